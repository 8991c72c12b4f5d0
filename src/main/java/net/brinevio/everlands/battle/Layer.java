package net.brinevio.everlands.battle;

import mojo.DataReader;

/**
 * AI strategy: earlyWeights while less than fillPercent of the board is filled, then aheadWeights
 * or behindWeights by who holds more units.
 */
public final class Layer extends mojo.Resource {
    int fillPercent;
    ScoreWeights earlyWeights;
    ScoreWeights aheadWeights;
    ScoreWeights behindWeights;

    @Override
    public final void readFrom(DataReader reader) {
        fillPercent = reader.readShort();
        earlyWeights = new ScoreWeights(reader);
        aheadWeights = new ScoreWeights(reader);
        behindWeights = new ScoreWeights(reader);
    }
}
