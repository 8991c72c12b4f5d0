package net.brinevio.everlands.battle;

/**
 * Hex board rules: tile placement, queued attacks between neighbouring
 * cells, neighbour bonuses, and an AI move search that simulates candidate
 * moves on a copy of the board.
 *
 * Uses pre-allocated arrays for the search.
 */
public final class BoardSolver {
    /**
     * Board size in cells; cells are stored row-major, so a cell at (col, row) has index col + row
     * * width.
     */
    int width;
    int height;
    Cell[] cells;
    int turn;
    Phase currentCounts;
    /**
     * Attacker and target of the queue entry last returned by processQueue(); both are null once
     * the queue is drained.
     */
    Cell selectedCell;
    Cell targetCell;
    /** Increments each turn. Cells compare against this to detect newly placed tiles. */
    private int generation;
    /**
     * True while findBestMove() simulates moves, so that no screen effects are played.
     */
    private boolean suppressNotify;

    // Current level being simulated
    private LevelData level;

    // Tile type table
    private Phase phase;

    // Per-player tile supplies copied from the level, indexed by turn
    private Phase[] tileCountPair;

    // Board copy used while simulating a move
    private Cell[] cellsBackup;

    /**
     * Queue cursor saved before each simulated move and put back afterwards.
     */
    private int savedQueueCount;

    private int savedQueueHead;
    // Number of playable (non-blocked) cells
    private int playableCellCount;
    // Attack steps resolved since the last placement
    private int resolvedSteps;
    // Attack queue
    private int queueCount;

    /**
     * Next entry to process. Entries from queueHead up to queueCount are still pending.
     */
    private int queueHead;

    /**
     * Parallel arrays that share one index; the queue holds at most 16 entries and restarts at 0
     * once drained.
     */
    private final Cell[] queueFrom = new Cell[16];
    private final Cell[] queueTo = new Cell[16];
    private final int[] queueDir = new int[16];
    private final int[] queueFlags = new int[16];
    /**
     * Copies of the live queue, taken before each simulated move in findBestMove().
     */
    private final Cell[] savedFrom = new Cell[16];
    private final Cell[] savedTo = new Cell[16];
    private final int[] savedDir = new int[16];
    private final int[] savedFlags = new int[16];
    /**
     * The same instance is filled in and returned by every findBestMove() call.
     */
    private Cell bestMove = new Cell();

    // Top-K scored moves: {score, tileIndex, targetCellIndex}
    private int[] topScores = new int[9];
    /**
     * Single-entry supply that useTileType() points currentCounts at.
     */
    private Phase moveBuffer = new Phase();
    public BoardSolver() {
        moveBuffer.units = new MenuScreen[1];
        moveBuffer.counts = new int[1];
    }

    // Scratch attack modifiers for the attacker and the target
    private static final ScoreDelta scratchLeft = new ScoreDelta();
    /**
     * Static, so all instances share these two scratch objects with processQueue().
     */
    private static final ScoreDelta scratchRight = new ScoreDelta();

    // --- Board State Management ---

    /**
     * Loads level data and initializes board state.
     */
    public final void load(LevelData data) {
        level = data;
        Phase startTiles = data.startState;
        Phase goalTiles = data.goalState;
        width = data.width;
        height = data.height;

        // The cells array is reused when it is large enough, so it may be longer than width *
        // height. Loops are bounded by the board size, not cells.length.
        int cellCount = width * height;
        if (cells == null || cells.length < cellCount) {
            cells = new Cell[cellCount];
            for (int i = 0; i < cellCount; i++) cells[i] = new Cell();
        }

        // This must run before the layout pass below. It restores the index of a reused cell that
        // a previous level had marked blocked (-1).
        for (int i = 0; i < cellCount; i++) {
            Cell cell = cells[i];
            int col = i % width;
            int row = i / width;
            cell.index = i;
            // Odd columns are shifted down half a row. For example, col 3, row 2 gives x = 348, y
            // = 256 + 64 = 320.
            cell.x = col * 116;
            cell.y = row * 128 + (col & 1) * 128 / 2;
        }

        if (tileCountPair == null) {
            tileCountPair = new Phase[2];
            tileCountPair[0] = new Phase();
            tileCountPair[1] = new Phase();
        }
        // Slot 0 is player 0's supply (startState) and slot 1 is player 1's (goalState). Both are
        // indexed by turn.
        tileCountPair[0].copyFrom(startTiles);
        tileCountPair[1].copyFrom(goalTiles);
        phase = Phase.STANDARD;
        generation = 0;
        // Points at the level's own startState until the first advance() selects
        // tileCountPair[turn].
        currentCounts = startTiles;
        turn = data.startTurn ^ 1; // advance() will flip this back
        byte[] raw = data.cellData;
        int idx = 0;

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Cell cell = cells[idx++];
                // idx was already incremented, so idx - 1 is this cell's byte in the same
                // row-major order.
                byte encoded = raw[idx - 1];
                if (encoded == -1) { // blocked cell
                    // Index -1 marks a blocked cell. Every loop over the board tests for it.
                    cell.index = -1;
                    cell.tile = null;
                } else if (encoded == 0) { // empty cell
                    // Only the tile is cleared. The other fields of a reused cell keep their old
                    // values until assignCell() runs.
                    cell.tile = null;
                } else { // tile cell: type in upper bits, player in lowest bit
                    // For example, encoded 5 gives tile type index 1 and player 1, and encoded 2
                    // gives type index 0 and player 0.
                    int tileTypeIndex = (encoded >> 1) - 1;
                    int playerId = encoded & 1;
                    // generation is 0 here, so preset tiles count as placed on generation 0.
                    assignCell(cell, phase.units[tileTypeIndex], playerId);
                }
            }
        }

        // Counts playable cells, empty or not. playableCellCount becomes the denominator of the
        // fill percentage in findBestMove().
        int playableCells = 0;
        int ix = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (cells[ix++].index != -1) playableCells++;
            }
        }
        playableCellCount = playableCells;
    }

    /**
     * Advances to the next generation/turn.
     * Alternates between player 0 and player 1.
     */
    public final void advance() {
        // After this, tiles placed on the previous turn no longer match generation and stop
        // counting as placed this turn.
        generation++;
        selectedCell = null;
        targetCell = null;
        queueCount = 0;
        queueHead = 0;
        // startTurn must be 0 or 1, because the turn is flipped with XOR and used as an array
        // index.
        turn ^= 1;
        currentCounts = tileCountPair[turn];
        // Recomputes bonuses that depend on the generation, such as the kind 3 bonus that starts
        // once the tile is older than the current generation.
        updateCells();
    }

    /**
     * Restricts available tiles to a specific type (one copy).
     */
    public final void useTileType(MenuScreen tile) {
        // Stays in effect until the next advance(). placeCell() subtracts from tileCountPair,
        // never from this buffer.
        moveBuffer.units[0] = tile;
        moveBuffer.counts[0] = 1;
        currentCounts = moveBuffer;
    }

    /**
     * Evaluates the board.
     * <p>
     * Returns 0 while playable cells are still empty. On a full board it
     * returns 2 if player 0 holds less than the level's {@code winPercent}
     * of all placed tiles, or if player 1 still holds a tile of one of the
     * level's special tile types; otherwise 1.
     */
    public final int evaluate() {
        int result = 0;
        int i;
        if (isComplete()) {
            int myTiles = countTiles(0);
            int oppTiles = countTiles(1);
            // Integer percentage, truncated. For example, 2 of 3 tiles gives 66, which is then
            // compared with winPercent.
            int tilePercent = myTiles * 100 / (myTiles + oppTiles);

            if (tilePercent < level.winPercent) {
                result = 2;
            } else {
                short[] specialTileIds = level.specialTiles;
                if (specialTileIds.length == 0) {
                    result = 1;
                } else {
                    int trapCount = 0;
                    for (i = 0; i < specialTileIds.length; i++) {
                        MenuScreen specialTile = (MenuScreen) mojo.Resource.find(specialTileIds[i]);
                        int ix = 0;
                        for (int y = 0; y < height; y++) {
                            for (int x = 0; x < width; x++) {
                                Cell cell = cells[ix++];
                                // A single player-1 tile of any special type is enough to make the
                                // result 2.
                                if (cell.index != -1 && cell.tile == specialTile && cell.owner == 1) {
                                    trapCount++;
                                }
                            }
                        }
                    }
                    result = trapCount == 0 ? 1 : 2;
                }
            }
        }
        return result;
    }

    public final boolean isComplete() {
        boolean filled = true;
        int idx = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Cell cell = cells[idx++];
                if (cell.index != -1 && cell.tile == null) {
                    filled = false;
                    // Only leaves the inner loop. filled stays false, so the result is the same.
                    break;
                }
            }
        }
        return filled;
    }

    /**
     * Counts the placed tiles owned by the given player.
     */
    private int countTiles(int player) {
        int total = 0;
        int idx = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Cell cell = cells[idx++];
                if (cell.index != -1 && cell.tile != null && cell.owner == player) {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Returns bitmask of open directions for a cell.
     * A direction with a neighbour is closed if:
     * <ul>
     *   <li>The neighbour is empty (no tile placed)</li>
     *   <li>The neighbour belongs to the other player and either it or this
     *       cell was placed this turn</li>
     * </ul>
     */
    public final int allowedDirections(Cell cell) {
        // Bits 0 to 5 stand for the six directions. A direction with no neighbour (board edge or
        // blocked cell) stays open.
        int mask = 63;
        int neighborCount = neighbours(cell, cellIndexBuf, dirIndexBuf, false);
        for (int i = 0; i < neighborCount; i++) {
            int idx = cellIndexBuf[i];
            int dir = dirIndexBuf[i];
            Cell neighbor = cells[idx];

            if (neighbor.tile == null) { // neighbor empty
                mask &= ~(1 << dir);
            }

            // An empty neighbour also reaches this check, but its bit is already cleared.
            if (neighbor.owner != cell.owner) { // neighbor is enemy
                // Block if the neighbour was placed this turn
                if (neighbor.placedTurn == generation) {
                    mask &= ~(1 << dir);
                }
                // Block if this cell was placed this turn
                else if (cell.placedTurn == generation) {
                    mask &= ~(1 << dir);
                }
            }
        }

        return mask;
    }

    /**
     * Places a tile on a cell. Updates generation marker and optionally removes
     * one copy of the tile from the current player's supply. Queues attacks.
     */
    public final void placeCell(Cell cell, boolean subtractFromSupply) {
        // Marks the tile as placed this turn. allowedDirections(), updateCells() and
        // processQueue() compare against this.
        cell.placedTurn = generation;

        if (subtractFromSupply) {
            // Subtracts from the mover's own supply, not from currentCounts. A tile that is not in
            // that supply is not subtracted.
            int idx = turn;
            MenuScreen tile = cell.tile;
            Phase counts = tileCountPair[idx];

            int tileIndex = counts.indexOf(tile);
            if (tileIndex != -1) {
                counts.counts[tileIndex]--;
            }
        }

        // Kind 5 healing in updateCells() applies only while resolvedSteps is 0, which means before
        // any attack step of this placement has been resolved.
        resolvedSteps = 0;
        // Must run before the strikesFirst test below. assignCell() resets strikesFirst, and only
        // updateCells() sets it again (kinds 1 and 10).
        updateCells();
        // Counterattacks from enemies pointing at the cell are queued before the cell's own
        // attacks. A strike-first cell queues its own attacks first, with flag 2.
        if (!cell.strikesFirst) {
            spreadBack(cell, 0);
            spreadFrom(cell, 0);
        } else {
            spreadFrom(cell, 2);
            spreadBack(cell, 0);
        }
    }

    /**
     * Processes one step of the attack queue. Returns true if
     * a resolvable entry was processed (selectedCell/targetCell are set),
     * false if the queue is empty.
     */
    public final boolean processQueue() {
        // Skipped entries do not return, so one call consumes stale entries until it reaches one
        // that resolves.
        while (queueHead < queueCount) {
            Cell from = queueFrom[queueHead];
            Cell to = queueTo[queueHead];
            int dir = queueDir[queueHead];
            int flags = queueFlags[queueHead];
            queueFrom[queueHead] = null;
            queueTo[queueHead] = null;
            queueHead++;
            boolean found = false;
            // An entry is dropped when either cell has been emptied, when both now share an owner,
            // or when the attacker's owner differs from the one recorded in bit 0 at queue time.
            if (to.tile == null || from.tile == null) {
            } else if (to.owner == from.owner) {
            } else if (from.owner != (flags & 1)) {
            } else {
                // resolveStep() reads attackFlags bit 4 to decide whether the target is captured.
                from.attackFlags = flags;
                // A capture entry deals no damage. resolveStep() hands the target over unless its
                // health has already run out.
                if ((flags & 4) != 0) {
                    found = true;
                } else {
                    ScoreDelta left = scratchLeft;
                    ScoreDelta right = scratchRight;
                    String[] phaseNames = phase.names;
                    int fromTile = from.tile.kind;
                    int toTile = to.tile.kind;
                    int leftFlags = 0;
                    int leftBonus = 0;
                    switch (fromTile) {
                        case 15:
                            // Kind 15 gains +1 power only against a target below its maximum
                            // health, counting bonusHealth.
                            if (to.health + to.bonusHealth < to.tile.maxHealth) {
                                leftFlags |= 1 << fromTile;
                                leftBonus = 1;
                            }
                            break;
                    }
                    left.powerBonus = leftBonus;
                    left.armor = 0;
                    left.blockLimit = 0;
                    left.blockDirections = 0;
                    from.combatFlags = leftFlags;
                    int rightFlags = 0;
                    int blockDirections = 0;
                    int blockLimit = 0;
                    int armor = 0;
                    // The fields are used as follows. armor is subtracted from the incoming
                    // damage. blockDirections is a bitmask of directions the target can block
                    // from. blockLimit caps blocksUsed.
                    switch (toTile) {
                        case 4:
                            rightFlags |= 1 << toTile;
                            // -1 sets every direction bit, so a kind 4 tile placed this turn
                            // blocks attacks from every direction.
                            if (generation == to.placedTurn) {
                                blockDirections = -1;
                                blockLimit = 10000;
                            }
                            break;
                        case 6:
                            rightFlags |= 1 << toTile;
                            armor = 1;
                            break;
                        case 14:
                            rightFlags |= 1 << toTile;
                            // Kind 14 blocks attacks arriving from the directions its own tile
                            // points at.
                            blockDirections = to.tile.directions;
                            blockLimit = 10000;
                            break;
                    }
                    right.powerBonus = 0;
                    right.armor = armor;
                    right.blockLimit = blockLimit;
                    right.blockDirections = blockDirections;
                    to.combatFlags = rightFlags;
                    // Kind 12 gains +1 power against a target whose power total is exactly 1.
                    // right.powerBonus is always 0 at this point.
                    if (fromTile == 12) {
                        int targetPower = to.tile.power + to.bonusPower + right.powerBonus;
                        if (targetPower == 1) {
                            left.powerBonus++;
                        }
                    }
                    if ((flags & 2) != 0 && !suppressNotify) {
                        BattleScreen.instance.playBuildEffect(to);
                    }
                    // scratchLeft and scratchRight are the same objects as left and right.
                    if (scratchLeft.powerBonus > 0) {
                        notifyCell(from);
                    }
                    if (scratchRight.powerBonus > 0 || scratchRight.armor > 0) {
                        notifyCell(to);
                    }
                    int attackPower = from.tile.power + from.bonusPower;
                    // For example, power 3 + bonusPower 1 + attacker bonus 1 - armor 1 = 4. The
                    // result is clamped so it never goes below 0.
                    int damage = Math.max(0, attackPower + scratchLeft.powerBonus - scratchRight.armor);
                    // A zero-damage hit is still reported, so the caller runs resolveStep() for
                    // it.
                    if (damage == 0) {
                        found = true;
                    } else {
                        // Parsed as 1 << ((dir + 3) % 6), which is the bit of the target's side
                        // that faces the attacker. For example, dir 1 gives bit 4.
                        int facingBit = 1 << (dir + 3) % 6;
                        if ((facingBit & scratchRight.blockDirections) != 0 && to.blocksUsed < scratchRight.blockLimit) {
                            to.blocksUsed++;
                            notifyCell(to);
                            found = true;
                        } else {
                            to.damagedTurn = generation;
                            // Damage accumulates here and is applied in resolveStep().
                            to.pendingDamage += damage;
                            found = true;
                        }
                    }
                }
            }
            if (found) {
                selectedCell = from;
                targetCell = to;
                return true;
            }
        }
        // When the queue is drained, both cursors return to 0 so the arrays are reused from the
        // start.
        selectedCell = null;
        targetCell = null;
        queueCount = 0;
        queueHead = 0;
        return false;
    }

    /**
     * Applies the pending damage of the current target. The target is removed
     * or handed over when its health runs out, and taken over by the attacker
     * on a capturing attack. Then all cell bonuses are recomputed.
     */
    public final void resolveStep() {
        // Precondition: processQueue() has just returned true, so targetCell and selectedCell are
        // set.
        int remainingHealth = targetCell.health - targetCell.pendingDamage;
        targetCell.attackFlags = 0;
        targetCell.pendingDamage = 0;
        targetCell.health = remainingHealth;

        // bonusHealth counts toward survival, while health itself may stay negative.
        if (remainingHealth + targetCell.bonusHealth <= 0) {
            clearCell(targetCell);
        } else if ((selectedCell.attackFlags & 4) != 0) {
            if (!suppressNotify) {
                BattleScreen.instance.playHitEffect(targetCell);
            }
            targetCell.owner = selectedCell.owner;
        }
        // From here on, kind 5 healing is off until the next placement.
        resolvedSteps++;
        updateCells();
    }

    /**
     * Destroys a cell. If the tile is removed on death, clears the cell;
     * otherwise reassigns the tile to the other player with a clean slate.
     */
    private void clearCell(Cell cell) {
        if (!suppressNotify) {
            BattleScreen.instance.playHitEffect(cell);
        }
        if (cell.tile.removedOnDeath) {
            cell.tile = null;
        } else {
            // assignCell() stamps placedTurn with the current generation, so the flipped tile
            // counts as placed this turn.
            assignCell(cell, cell.tile, cell.owner ^ 1);
        }
    }

    /**
     * Assigns a tile to a cell with a clean slate (no accumulated HP/buffs).
     */
    public final void assignCell(Cell cell, MenuScreen tile, int playerId) {
        cell.tile = tile;
        cell.owner = playerId;
        cell.health = tile.maxHealth;
        // Every assigned tile counts as placed in the current generation.
        cell.placedTurn = generation;
        cell.state = 0;
        cell.bonusHealth = 0;
        cell.bonusPower = 0;
        cell.strikesFirst = false;
        cell.pendingDamage = 0;
        cell.damagedTurn = 0;
        cell.blocksUsed = 0;
        cell.attackFlags = 0;
        cell.combatFlags = 0;
        cell.abilityFlags = 0;
        // Also drops screen marks left by a battle restarted mid-animation.
        cell.flags = 0;
    }

    /**
     * Recomputes every placed cell's bonuses and ability flags from its own
     * tile and its neighbours, plays effects for newly gained abilities and
     * removes cells whose health has run out.
     */
    private void updateCells() {
        int idx = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Cell cell = cells[idx++];
                // Cells are updated in order, and clearCell() can change the board mid-loop, so
                // later cells see earlier removals.
                if (cell.index != -1 && cell.tile != null) {
                    boolean strikesFirst = false;
                    int powerBonus = 0;
                    // One bit per tile kind whose effect applies to this cell. It is stored as
                    // abilityFlags and compared on the next update to detect gains.
                    int pendingChecks = 0;
                    int healthBonus = 0;
                    int usageFlags = 0;

                    MenuScreen tile = cell.tile;
                    int tileId = tile.kind;

                    // Self checks
                    switch (tileId) {
                        case 1:
                        case 10:
                            strikesFirst = true;
                            pendingChecks |= 1 << tileId;
                            break;
                        case 3:
                            // Kind 3 gains +2 power only once it was placed on an earlier
                            // generation.
                            if (generation > cell.placedTurn) {
                                powerBonus = 2;
                                pendingChecks |= 1 << tileId;
                            }
                            break;
                        case 9:
                            // Kind 9 gains +1 power while it is below maximum health.
                            if (cell.health < tile.maxHealth) {
                                powerBonus = 1;
                                pendingChecks |= 1 << tileId;
                            }
                            break;
                        case 18:
                            pendingChecks |= 1 << tileId;
                            break;
                    }

                    // Only occupied neighbours are listed, so neighbor.tile below is never null.
                    int neighbourCount = neighbours(cell, cellIndexBuf, dirIndexBuf, true);
                    int friendlyKind11Count = 0;

                    for (int i = 0; i < neighbourCount; i++) {
                        int nIdx = cellIndexBuf[i];
                        Cell neighbor = cells[nIdx];
                        int neighborId = neighbor.tile.kind;
                        // Kinds 2, 8 and 13 apply at most once per cell, however many such
                        // neighbours there are.
                        boolean checkUsed = (1 << neighborId & usageFlags) != 0;
                        boolean friendly = neighbor.owner == cell.owner;
                        switch (neighborId) {
                            case 2 -> {
                                if (friendly && !checkUsed) {
                                    usageFlags |= 1 << neighborId;
                                    pendingChecks |= 1 << neighborId;
                                    healthBonus++;
                                }
                            }
                            case 5 -> {
                                // Heals by 2 up to maximum health, at most once per placement. For
                                // example, health 3 with maximum 4 becomes 4.
                                if (friendly && generation == neighbor.placedTurn && resolvedSteps == 0) {
                                    int newHp = Math.min(cell.health + 2, tile.maxHealth);
                                    if (cell.health != newHp) {
                                        cell.health = newHp;
                                        pendingChecks |= 1 << neighborId;
                                    }
                                }
                            }
                            case 8 -> {
                                if (friendly && !checkUsed) {
                                    pendingChecks |= 1 << neighborId;
                                    powerBonus++;
                                    usageFlags |= 1 << neighborId;
                                }
                            }
                            case 11 -> {
                                // Each friendly kind 11 neighbour of a kind 11 tile adds one
                                // power, and the total is capped at 2 below.
                                if (tileId == 11) { // only between two tiles of this kind
                                    if (friendly) {
                                        friendlyKind11Count++;
                                        pendingChecks |= 1 << neighborId;
                                    }
                                }
                            }
                            case 13 -> { // enemy neighbour
                                // Applies only to an enemy neighbour.
                                if ((!friendly && !checkUsed)) {
                                    pendingChecks |= 1 << neighborId;
                                    usageFlags |= 1 << neighborId;
                                }
                            }
                        }
                    }

                    // For example, three friendly kind 11 neighbours still give only +2.
                    powerBonus += Math.min(friendlyKind11Count, 2);

                    // An adjacent enemy tile of kind 13 lowers the power bonus while power exceeds 1
                    if ((pendingChecks & (1 << 13)) != 0 && cell.tile.power + powerBonus > 1) {
                        // This can only lower a total above 1, so it never brings the total below
                        // 1. For example, power 2 with bonus 0 ends at total 1.
                        powerBonus--;
                    }

                    // Trigger effects for state gains
                    if (!suppressNotify) {
                        int lastFlags = cell.abilityFlags;
                        if (lastFlags != pendingChecks) {
                            // & binds tighter than ^, so this keeps the bits in pendingChecks that
                            // were not in lastFlags. For example, pending 1100 and last 0110 give
                            // 1000.
                            int gained = pendingChecks ^ lastFlags & pendingChecks;
                            boolean flagGain = false;
                            boolean buildGain = false;
                            while (gained != 0) {
                                // Takes the lowest set bit each round until none are left.
                                int flagBit = Integer.numberOfTrailingZeros(gained);
                                gained &= ~(1 << flagBit);
                                switch (flagBit) {
                                    case 2:
                                    case 3:
                                    case 5:
                                    case 8:
                                    case 9:
                                    case 11:
                                        flagGain = true;
                                        break;
                                    case 13:
                                        buildGain = true;
                                        break;
                                }
                            }
                            if (flagGain) {
                                BattleScreen.instance.playCaptureEffect(cell);
                            }
                            if (buildGain) {
                                BattleScreen.instance.playBuildEffect(cell);
                            }
                        }
                    }

                    cell.strikesFirst = strikesFirst;
                    cell.bonusHealth = healthBonus;
                    cell.bonusPower = powerBonus;
                    // Attack modifiers set by processQueue() last only until the next recompute.
                    cell.combatFlags = 0;
                    cell.abilityFlags = pendingChecks;

                    // A cell that lost its bonusHealth can run out here. clearCell() then either
                    // empties it or flips it to the other player with full health.
                    if (cell.health + cell.bonusHealth <= 0) {
                        clearCell(cell);
                    }
                }
            }
        }
    }

    // Hex neighbor offsets: 6 directions x (dx, dy, oddColumnShift)
    // where oddColumnShift is 1, dy grows by one in odd columns
    private static final int[] neighbourOffsets = {
        0, -1, 0, // up
        1, -1, 1, // up-right
        1, 0, 1, // down-right
        0, 1, 0, // down
        -1, 0, 1, // down-left
        -1, -1, 1 // up-left
    };

    // Reusable buffers for neighbours()
    private static final int[] cellIndexBuf = new int[6];
    /**
     * Shared by all instances and overwritten by each neighbours() call, so results must be read
     * before the next call.
     */
    private static final int[] dirIndexBuf = new int[6];

    /**
     * Finds all valid neighbors of a cell using hex grid offsets.
     *
     * @param cell             execution starting cell
     * @param cellIndexBuf     out parameter, storing neighbours cell indexes in order listed in dirIndexBuf
     * @param dirIndexBuf      out parameter, storing the direction index of each found neighbour
     * @param ignoreEmptyCells if true, empty cells are skipped.
     * @return {@code int} number of neighbours.
     */
    private int neighbours(Cell cell, int[] cellIndexBuf, int[] dirIndexBuf, boolean ignoreEmptyCells) {
        int neighborCount = 0;
        int cellIdx = cell.index;
        // Precondition: cell.index is not -1. A blocked cell would give a wrong position.
        int cellY = cellIdx / width;
        int cellX = cellIdx % width;

        for (int dir = 0; dir < 6; dir++) {
            int baseOff = dir * 3;
            int xOffset = neighbourOffsets[baseOff + 0];
            int yOffset = neighbourOffsets[baseOff + 1];
            // The shift applies only in odd columns. For example, up-right from (2, 3) is (3, 2),
            // but from (3, 3) it is (4, 3). Direction d and (d + 3) % 6 are always opposite.
            int oddColumnShift = neighbourOffsets[baseOff + 2];
            // Hex offset depends on column parity
            int targetY = yOffset + cellY + (oddColumnShift & cellX);
            int targetX = xOffset + cellX;

            // Off-board and blocked positions are never listed.
            if (targetX >= 0 && targetX < width && targetY >= 0 && targetY < height) {
                int targetIndex = targetX + targetY * width;
                Cell neighbor = cells[targetIndex];
                if (neighbor.index != -1) {
                    if (!ignoreEmptyCells || neighbor.tile != null) {
                        cellIndexBuf[neighborCount] = targetIndex;
                        dirIndexBuf[neighborCount] = dir;
                        neighborCount++;
                    }
                }
            }
        }
        return neighborCount;
    }

    /**
     * Queues attacks from this cell into enemy neighbours lying in its tile's
     * attack directions. A tile of kind 18 also attacks enemy tiles of kind 22
     * in any direction, with the capture flag set.
     * Returns true if any attack was queued.
     */
    private boolean spreadFrom(Cell cell, int additionalFlags) {
        boolean capturesKind22 = cell.tile.kind == 18;
        // Bitmask of the directions this tile attacks in.
        int attackDirections = cell.tile.directions;
        int directionCount = neighbours(cell, cellIndexBuf, dirIndexBuf, true);
        boolean hasAttackSpread = false;
        for (int i = 0; i < directionCount; i++) {
            int idx = cellIndexBuf[i];
            Cell neighbor = cells[idx];
            if (neighbor.owner != cell.owner) {
                int dir = dirIndexBuf[i];
                // Kind 18 against kind 22 queues a capture (flag 4) whatever the tile's attack
                // directions.
                boolean capture = capturesKind22 && neighbor.tile.kind == 22;
                boolean inAttackDirection = (1 << dir & attackDirections) != 0;
                if (capture) {
                    enqueue(cell, neighbor, dir, additionalFlags | 4);
                    hasAttackSpread = true;
                } else if (inAttackDirection) {
                    enqueue(cell, neighbor, dir, additionalFlags);
                    hasAttackSpread = true;
                }
            }
        }
        return hasAttackSpread;
    }

    /**
     * Queues attacks of enemy neighbours whose tiles point at this cell.
     * Returns true if any attack was queued.
     */
    private boolean spreadBack(Cell cell, int additionalFlags) {
        int directionCount = neighbours(cell, cellIndexBuf, dirIndexBuf, true);
        boolean hasAttackSpread = false;
        for (int i = 0; i < directionCount; i++) {
            int idx = cellIndexBuf[i];
            Cell neighbor = cells[idx];
            if (neighbor.owner != cell.owner) {
                // Direction from the neighbour back to this cell
                int dir = (dirIndexBuf[i] + 3) % 6;
                // dir is the direction from the neighbour to this cell. For example, a neighbour
                // found in direction 1 reaches this cell through direction 4.
                boolean pointsAtCell = (neighbor.tile.directions & 1 << dir) != 0;
                if (pointsAtCell) {
                    enqueue(neighbor, cell, dir, 0);
                    hasAttackSpread = true;
                }
            }
        }
        return hasAttackSpread;
    }

    private void enqueue(Cell from, Cell to, int dir, int attackFlags) {
        queueFrom[queueCount] = from;
        queueTo[queueCount] = to;
        queueDir[queueCount] = dir;
        // Bit 0 records the attacker's owner at queue time, so owner ids must be 0 or 1. Bit 1
        // marks a strike-first attack, and bit 2 marks a capture.
        queueFlags[queueCount] = from.owner | attackFlags;
        queueCount++;
    }

    private void notifyCell(Cell cell) {
        if (!suppressNotify) {
            BattleScreen.instance.playCaptureEffect(cell);
        }
    }

    /**
     * AI move finder. Simulates every available tile on every empty cell
     * (tiles of kind 7 also on occupied cells with 1 or 2 health left),
     * resolving all attacks, and scores the resulting board with the
     * level's strategy weights. The board and attack queue are restored
     * after each simulation.
     *
     * Keeps the best {@code difficulty} moves and returns one of them
     * picked by {@link GameUtil#pickIndex(int)}.
     */
    public final Cell findBestMove(int difficulty) {
        // Stays set for the whole search so simulated moves play no effects. It is cleared before
        // returning.
        suppressNotify = true;

        Layer layer;
        if (turn == 0) {
            layer = level.strategyEasy;
        } else {
            layer = level.strategyHard;
        }

        int i;
        int remainingCells = 0;
        int ix = 0;
        for (i = 0; i < height; i++) {
            for (int x = 0; x < width; x++) {
                Cell cell = cells[ix++];
                if (cell.index != -1 && cell.tile == null) {
                    remainingCells++;
                }
            }
        }
        ScoreWeights scoring;
        // For example, with 20 playable cells and 5 empty, 75 is compared with fillPercent.
        if ((playableCellCount - remainingCells) * 100 / playableCellCount < layer.fillPercent) {
            scoring = layer.earlyWeights;
        } else if (countTiles(turn) > countTiles(turn ^ 1)) {
            scoring = layer.aheadWeights;
        } else {
            scoring = layer.behindWeights;
        }
        // Holds the lowest kept score. It stays at MIN_VALUE until every slot is filled, so the
        // first difficulty candidates are always kept.
        int lowestKeptScore = Integer.MIN_VALUE;
        int resultCount = 0;

        // topScores holds three slots of {score, tile, cell}, so difficulty must be between 1 and
        // 3.
        for (i = 0; i < difficulty; i++) {
            topScores[i * 3] = Integer.MIN_VALUE;
        }

        MenuScreen[] tiles = currentCounts.units;
        int[] tileCounts = currentCounts.counts;
        for (int t = 0; t < tiles.length; t++) {
            if (tileCounts[t] == 0) continue;
            MenuScreen tileType = tiles[t];
            boolean isArtifact = tileType.kind == 7;
            int cellIx = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    Cell cell = cells[cellIx++];
                    boolean isBlocked = cell.index == -1;
                    boolean isEmpty = cell.tile == null;

                    int cellHp = cell.health + cell.bonusHealth;
                    // Kind 7 may also target occupied cells of either owner whose total health is
                    // 1 or 2.
                    boolean shouldTestArtifacts = isArtifact && cellHp > 0 && cellHp <= 2;
                    if (isBlocked || (!isEmpty && !shouldTestArtifacts)) continue;

                    // Backup cell array
                    int cellsLength = width * height;
                    if (cellsBackup == null || cellsBackup.length < cellsLength) {
                        cellsBackup = new Cell[cellsLength];
                        for (int j = 0; j < cellsLength; j++) cellsBackup[j] = new Cell();
                    }
                    for (int j = 0; j < cellsLength; j++) cellsBackup[j].copyFrom(cells[j]);

                    // Backup queue
                    savedQueueCount = queueCount;
                    savedQueueHead = queueHead;
                    mojo.ArrayUtil.copy(queueFrom, 0, savedFrom, 0, savedQueueCount);
                    mojo.ArrayUtil.copy(queueTo, 0, savedTo, 0, savedQueueCount);
                    mojo.ArrayUtil.copy(queueDir, 0, savedDir, 0, savedQueueCount);
                    mojo.ArrayUtil.copy(queueFlags, 0, savedFlags, 0, savedQueueCount);

                    // Simulate the move
                    resolvedSteps = 0;
                    // Only this move's attacks are resolved. The live queue is put back
                    // afterwards.
                    queueCount = 0;
                    queueHead = 0;
                    // Overwrites any tile already on the cell, which the kind 7 case relies on.
                    assignCell(cell, tileType, turn);

                    // false leaves the supply untouched during simulation.
                    placeCell(cell, false);
                    while (processQueue()) {
                        resolveStep();
                    }

                    // Single-cell scoring
                    int myScore = 0;
                    int enemyScore = 0;
                    int cellIndex = 0;
                    for (int scoreRow = 0; scoreRow < height; scoreRow++) {
                        for (int scoreCol = 0; scoreCol < width; scoreCol++) {
                            Cell scored = cells[cellIndex++];
                            // Blocked cells have no tile after load(), so they are never scored.
                            if (scored.tile != null) {
                                if (scored.owner == turn) {
                                    myScore += scoreCell(scored, scoring);
                                } else {
                                    enemyScore += scoreCell(scored, scoring);
                                }
                            }
                        }
                    }

                    int moveScore = myScore - enemyScore;

                    // Restore cell array
                    int restoreLen = width * height;
                    for (int j = 0; j < restoreLen; j++) {
                        cells[j].copyFrom(cellsBackup[j]);
                    }
                    // Restore queue
                    queueCount = savedQueueCount;
                    queueHead = savedQueueHead;
                    mojo.ArrayUtil.copy(savedFrom, 0, queueFrom, 0, savedQueueCount);
                    mojo.ArrayUtil.copy(savedTo, 0, queueTo, 0, savedQueueCount);
                    mojo.ArrayUtil.copy(savedDir, 0, queueDir, 0, savedQueueCount);
                    mojo.ArrayUtil.copy(savedFlags, 0, queueFlags, 0, savedQueueCount);

                    // Replace the lowest kept score with this move
                    if (moveScore > lowestKeptScore) {
                        // Counts insertions and caps the pick below when fewer moves than
                        // difficulty were kept.
                        resultCount++;
                        int targetCellNumber = cell.index;
                        int lowestSlot = 0;
                        int lowestScore = Integer.MAX_VALUE;
                        for (int s = 0; s < difficulty; s++) {
                            int slotScore = topScores[s * 3];
                            if (slotScore < lowestScore) {
                                lowestSlot = s;
                                lowestScore = slotScore;
                            }
                        }
                        int insertAt = lowestSlot * 3;
                        topScores[insertAt] = moveScore;
                        topScores[insertAt + 1] = t;
                        topScores[insertAt + 2] = targetCellNumber;
                        // Recompute the lowest kept score
                        lowestKeptScore = Integer.MAX_VALUE;
                        for (int s = 0; s < difficulty; s++) {
                            if (topScores[s * 3] < lowestKeptScore) {
                                lowestKeptScore = topScores[s * 3];
                            }
                        }
                    }
                }
            }
        }

        // Pick one of the kept moves
        int selected = GameUtil.pickIndex(Math.min(resultCount, difficulty) - 1) * 3;
        // Slots are unsorted, so a slot number is not a rank. index is a cell index into cells,
        // not a screen position.
        bestMove.tile = tiles[topScores[selected + 1]];
        bestMove.index = topScores[selected + 2];
        bestMove.owner = turn;

        suppressNotify = false;
        return bestMove;
    }

    /**
     * Score a single cell using the strategy weight layer.
     */
    private int scoreCell(Cell cell, ScoreWeights weights) {
        MenuScreen tileType = cell.tile;
        int totalCellHealth = cell.health + cell.bonusHealth;
        int totalPower = tileType.power + cell.bonusPower;

        int cellType = cell.tile.kind;
        int attackDirections = tileType.directions;
        // Empty neighbours are included so they can be counted as open reach.
        int directionCount = neighbours(cell, cellIndexBuf, dirIndexBuf, false);

        int reach = 0;
        int openReach = 0;

        for (int i = 0; i < directionCount; i++) {
            int nIdx = cellIndexBuf[i];
            int dir = dirIndexBuf[i];
            boolean isDirEmpty = cells[nIdx].tile == null;

            // For example, 3 reached neighbours with 1 empty gives reach 3 and open reach 1.
            boolean spreadsIntoThisCell = (1 << dir & attackDirections) != 0;
            if (spreadsIntoThisCell) {
                reach++;
                if (isDirEmpty) {
                    openReach++;
                }
            }
        }

        // Base value plus health and power terms
        int cellScore = weights.base
            + totalCellHealth * weights.perHealth
            + totalPower * weights.perPower;

        cellScore += openReach * weights.perOpenReach;
        cellScore += reach * weights.perReach;

        if (cellType == 19 || cellType == 20) {
            cellScore += weights.specialBonus;
        }
        return cellScore;
    }
}
