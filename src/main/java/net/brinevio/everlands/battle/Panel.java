package net.brinevio.everlands.battle;

/**
 * A container made by BaseScreen.newPanel around one Button.
 */
public final class Panel extends Container {
}
