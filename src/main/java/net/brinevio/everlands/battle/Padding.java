package net.brinevio.everlands.battle;

/**
 * Made and dropped by OptionsScreen; it keeps nothing.
 */
public final class Padding {
	public Padding(int size, int sides) {
	}
}
