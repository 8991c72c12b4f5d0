package net.brinevio.everlands.battle;

/**
 * An actor of the menu view with nothing of its own: TintedActor's fields only.
 */
public final class EffectActor extends TintedActor {
}
