package net.brinevio.everlands.battle;

/**
 * One board cell. index is -1 for a blocked cell, tile is null for an empty one, and x, y are the
 * cell centre in board pixels.
 */
public final class Cell {
    int index;
    MenuScreen tile;
    int owner;
    int health;
    int bonusHealth;
    int bonusPower;
    int x;
    int y;
    int pendingDamage;
    int state;
    /** Screen marks: 1 drawn by the combat animation, 2 the computer's pending placement. */
    int flags;
    int experience;
    int placedTurn;
    int damagedTurn;
    int blocksUsed;
    int attackFlags;
    int combatFlags;
    int abilityFlags;
    boolean strikesFirst;

    void copyFrom(Cell c) {
        index = c.index;
        tile = c.tile;
        owner = c.owner;
        health = c.health;
        bonusHealth = c.bonusHealth;
        bonusPower = c.bonusPower;
        x = c.x;
        y = c.y;
        pendingDamage = c.pendingDamage;
        state = c.state;
        flags = c.flags;
        experience = c.experience;
        placedTurn = c.placedTurn;
        damagedTurn = c.damagedTurn;
        blocksUsed = c.blocksUsed;
        attackFlags = c.attackFlags;
        combatFlags = c.combatFlags;
        abilityFlags = c.abilityFlags;
        strikesFirst = c.strikesFirst;
    }
}
