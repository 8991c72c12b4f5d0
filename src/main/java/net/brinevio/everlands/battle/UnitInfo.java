package net.brinevio.everlands.battle;

import mojo.DataReader;

/**
 * Kind names and descriptions for the unit info panel, indexed by MenuScreen.kind.
 */
public final class UnitInfo extends mojo.Resource {
    static UnitInfo instance;
    String[] names;
    String[] descriptions;

    public UnitInfo() {
        instance = this;
    }

    @Override
    public final void readFrom(DataReader reader) {
        names = reader.readStringArray();
        descriptions = reader.readStringArray();
    }
}
