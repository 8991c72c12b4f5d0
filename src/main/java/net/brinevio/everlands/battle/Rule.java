/*
 * A rule whose start, update and stop hooks do nothing, and which never reports itself as
 * blocking.
 */
package net.brinevio.everlands.battle;

public class Rule extends BaseRule {
    EffectPool owner;

    public void onStart() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onStop() {
    }

    public boolean isBlocking() {
        return false;
    }


}
