package net.brinevio.everlands.battle;

/**
 * Level definition read from serialized data: board layout, tile supplies,
 * AI strategy layers and win conditions.
 */
public final class LevelData extends mojo.Resource {
    public String title;
    public String[] labels;
    public byte mode;
    public boolean hintsEnabled = true;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public short mapId;
    public Layer strategyEasy;
    public Layer strategyHard;
    public Phase startState;
    public Phase goalState;
    /**
     * Turn the game shall start on after loading the level:
     * <ul>
     * <li>0: Player 1</li>
     * <li>1: Player 2</li>
     * </ul>
     */
    public short startTurn;
    public short winPercent;
    public short[] specialTiles;
    public String[] introText;
    public String[] victoryText;
    public String[] defeatText;
    /**
     * One byte per cell in row-major order: -1 is blocked, 0 is empty, and any other value encodes
     * a tile type and owner.
     */
    public byte[] cellData;
    // Set by LevelSequence on its final section.
    public boolean isLast;

    @Override
    public final void readFrom(mojo.DataReader reader) {
        // Fields must be read in exactly the serialized order.
        this.title = reader.readString();
        this.labels = reader.readStringArray();
        this.mode = (byte) reader.readByte();
        // Stored doubled. For example, a serialized 5 becomes 10.
        this.offsetX = (short) (reader.readShort() * 2);
        this.offsetY = (short) (reader.readShort() * 2);
        this.width = (short) reader.readShort();
        this.height = (short) reader.readShort();
        this.mapId = (short) reader.readShort();
        this.strategyEasy = (Layer) reader.readObject();
        this.strategyHard = (Layer) reader.readObject();
        this.startState = (Phase) reader.readObject();
        this.goalState = (Phase) reader.readObject();
        // Read as a byte. load() flips it with XOR, so it must be 0 or 1.
        this.startTurn = (short) reader.readByte();
        // Compared with an integer percentage of player 0's tiles in evaluate().
        this.winPercent = (short) reader.readByte();
        this.specialTiles = reader.readShortArray();
        // The value is read and discarded. The read keeps the following fields aligned.
        reader.readShortArray();
        this.introText = reader.readStringArray();
        this.victoryText = reader.readStringArray();
        this.defeatText = reader.readStringArray();
        this.cellData = reader.readByteArray();
    }
}
