package net.brinevio.everlands.battle;

/**
 * Effect life cycle as BattleScreen calls it: start, then update and isAlive each frame, and draw
 * each render.
 */
abstract class BaseRule {
    public abstract void onStart();

    public abstract void onUpdate();

    public abstract void onStop();

    public abstract boolean isBlocking();

    final void start() {
        onStart();
    }

    final void update() {
        onUpdate();
    }

    final boolean isAlive() {
        return isBlocking();
    }

    final void draw() {
        onStop();
    }
}
