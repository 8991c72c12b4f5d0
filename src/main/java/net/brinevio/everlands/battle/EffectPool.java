package net.brinevio.everlands.battle;

/**
 * Finished effects kept for reuse. At most 16 effects live at once, so 16 slots hold every one.
 */
final class EffectPool {
    private final Rule[] free = new Rule[16];
    private int count;

    // A released effect, or null when none is left.
    Rule acquire() {
        return count == 0 ? null : free[--count];
    }

    void release(Rule effect) {
        free[count++] = effect;
    }
}
