/*
 * Six int weights for scoring a cell, as one of the three sets a Layer reads.
 */
package net.brinevio.everlands.battle;

import mojo.DataReader;

/**
 * Weights of BoardSolver.scoreCell, read inline as part of a Layer.
 */
final class ScoreWeights {
    final int base;
    final int perHealth;
    final int perPower;
    final int perOpenReach;
    final int perReach;
    final int specialBonus;

    /**
     * The six ints are read in field order, so that order is the data layout.
     */
    ScoreWeights(DataReader reader) {
        base = reader.readInt();
        perHealth = reader.readInt();
        perPower = reader.readInt();
        perOpenReach = reader.readInt();
        perReach = reader.readInt();
        specialBonus = reader.readInt();
    }
}
