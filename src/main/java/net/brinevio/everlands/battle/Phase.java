package net.brinevio.everlands.battle;

import mojo.DataReader;

/**
 * Unit supply: units[i] is available counts[i] times. STANDARD lists every unit type in the order
 * that LevelData.cellData indexes.
 */
public final class Phase extends mojo.Resource {
    static Phase STANDARD;
    MenuScreen[] units;
    int[] counts;
    String[] names;

    @Override
    public final void readFrom(DataReader reader) {
        int count = reader.readShort();
        units = new MenuScreen[count];
        counts = new int[count];
        for (int i = 0; i < count; i++) {
            units[i] = (MenuScreen) reader.readObject();
            counts[i] = reader.readByte();
        }
        names = reader.readStringArray();
    }

    int indexOf(MenuScreen unit) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] == unit) {
                return i;
            }
        }
        return -1;
    }

    int countOf(MenuScreen unit) {
        int i = indexOf(unit);
        return i == -1 ? 0 : counts[i];
    }

    // Copies the arrays, so taking from this supply leaves the source untouched.
    void copyFrom(Phase source) {
        units = source.units.clone();
        counts = source.counts.clone();
    }
}
