package net.brinevio.everlands.battle;

import mojo.DataReader;
import mojo.Sprite;

/**
 * Unit type. kind picks the rules BoardSolver applies, and directions has one bit per attack
 * direction (0 up, then clockwise). sprites holds one sprite per team.
 */
public final class MenuScreen extends mojo.Resource {
    String name;
    int kind;
    int maxHealth;
    int power;
    int directions;
    boolean removedOnDeath;
    final Sprite[] sprites = new Sprite[2];

    @Override
    public final void readFrom(DataReader reader) {
        name = reader.readString();
        kind = reader.readByte();
        maxHealth = reader.readByte();
        power = reader.readByte();
        directions = reader.readByte();
        removedOnDeath = reader.readBoolean();
        sprites[0] = Sprite.get(reader.readShort());
        sprites[1] = Sprite.get(reader.readShort());
    }
}
