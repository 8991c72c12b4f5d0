package net.brinevio.everlands.battle;

/**
 * Attack modifiers of one side of a queued attack, filled by BoardSolver.processQueue.
 */
final class ScoreDelta {
    int powerBonus;
    int armor;
    int blockLimit;
    int blockDirections;
}
