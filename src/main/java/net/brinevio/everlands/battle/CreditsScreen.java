/*
 * An ExitScreen with nothing added: it shows its read lines and closes on any tap.
 */
package net.brinevio.everlands.battle;

public final class CreditsScreen extends ExitScreen {
}
