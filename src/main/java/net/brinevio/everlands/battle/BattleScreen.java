/*
 * Runs one battle on a hex board. start(level) loads the board, map, images, labels and hit areas;
 * after that, update() steps an integer state machine once per frame, and render() draws the map,
 * units, effects, shop bar, buttons, info panel and banner from the same fields. Touch handlers
 * act only in the idle state 1 or in the press and drag states 2 to 5 they enter. A tap becomes a
 * tentative placement, tracked by pendingIndex and pendingBackup, until confirm commits it through
 * finishMove. Committed moves then play out the board's attack queue as states 7 to 10, and
 * advanceRound either starts the next turn or, once evaluate reports a winner, begins the unit
 * count and outcome banner. start must run before update or render, since both read what it sets
 * up.
 */
package net.brinevio.everlands.battle;

import mojo.App;
import mojo.Colors;
import mojo.Display;
import mojo.Event;
import mojo.Font;
import mojo.FxU;
import mojo.Image;
import mojo.Label;
import mojo.MainScreen;
import mojo.MoveCurve;
import mojo.Resources;
import mojo.Sprite;
import mojo.TextBuffer;
import mojo.TextUtil;

public final class BattleScreen extends MainScreen {
    /**
     * Set by the constructor to the most recently built screen.
     */
    static BattleScreen instance;
    /**
     * Frame counter advanced once per update(). Timers such as hintReadyFrame, touchFrame and the
     * banner fades compare against it, and pulse curves index it modulo their length.
     */
    static int frame;
    /**
     * Single-slot array that getWithFallback fills and returns when a level has no text, so each
     * fallback call overwrites the line returned by the previous one.
     */
    private static final String[] fallbackText = new String[1];
    private Image mapImage;
    private int mapOffsetX;
    private int mapOffsetY;
    /**
     * Frame of the last touch move; a release within 2 frames of it turns the last move delta into
     * fling velocity.
     */
    private int touchFrame;
    private int touchX;
    private int touchY;
    /**
     * dragDeltaX/Y hold the last move's distance in 16.16 fixed point (dx * 65536); only the x
     * part is used, as fling velocity.
     */
    private int dragDeltaX;
    private int dragDeltaY;
    private int boardX;
    private int boardY;
    private int columns;
    private int rows;
    /**
     * Row-major grid of columns * rows cells shared with the board; a cell whose index is -1 is a
     * hole that is not drawn, tapped or counted.
     */
    private Cell[] cells;
    private int shopScroll;
    private int shopWidth;
    private int barHeight;
    private int maxShopScroll;
    /**
     * Shop fling speed in 16.16 pixels per frame, decayed in state 1 the same way as
     * cameraVelocityX.
     */
    private int shopVelocity;
    private MenuScreen selectedUnit;
    private Image barImage;
    private int hintButtonX;
    private int hintButtonY;
    private Image hintImage;
    private Image backImage;
    private Image confirmImage;
    /**
     * These fields drive state 14: populateIndex is the next cell to inspect, populateTeam the
     * owner whose units are counted, populateColor and populateSprite the burst shown per counted
     * unit, and populateTimer the frames since the last one.
     */
    private int populateIndex;
    private int populateColor;
    private int populateSprite;
    private int populateTeam;
    /**
     * Nonzero once a result is reached; set by beginPopulate or advanceRound and reset by start.
     */
    private int winner;
    private int populateTimer;
    private Label percentLabel;
    private int effectCount;
    /**
     * Banner phases: 0 hidden, 1 load the next line, 3 fade in over 8 frames, 2 hold, 4 fade out
     * over 8 frames and then back to 1. render advances 3 to 2 and 4 to 1, and onTouchUp forces 4
     * or 0.
     */
    private int bannerState;
    private int bannerStateFrame;
    private int bannerStartFrame;
    /**
     * Index of the next line to load, so while the first line is up it equals 1.
     */
    private int bannerLine;
    private Font bannerFont;
    private String[] bannerLines;
    private Label bannerLabel;
    private int bannerTitleColor;
    private Label bannerTitleLabel;
    private Image bannerImage;
    private boolean infoVisible;
    private Label infoNameLabel;
    private Label infoTypeLabel;
    private Label infoTextLabel;
    private Label healthLabel;
    private Label attackLabel;
    private Label[] numberLabels;
    private Phase shop;
    private int shopTeam;
    private boolean autoPlay;
    /**
     * Cell holding the tentative placement, or -1; pendingBackup keeps that cell's earlier
     * contents so the placement can be undone by copying them back.
     */
    private int pendingIndex;
    /**
     * True during a follow-up placement started by beginPlacement; finishMove then ends the move
     * instead of chaining another one.
     */
    private boolean freePlacement;
    private Cell placedCell;
    /**
     * Frames spent in the current timed state (0, 6, 9, 10, 11), reset on each of their
     * transitions.
     */
    private int stateTimer;
    private boolean showShop;
    private boolean showConfirm;
    private boolean showHint;
    private boolean showBack;
    private boolean showPercent;
    /**
     * Frame after which the hint button is drawn and accepts taps; set 90 frames into each turn.
     */
    private int hintReadyFrame;
    /**
     * unitTotal counts every occupied cell of both owners when counting starts; unitsCounted
     * counts the populateTeam units shown so far, giving the percentage and the tie test in
     * showOutcome.
     */
    public int unitTotal;
    public int unitsCounted;
    private int screenWidth;
    private int screenHeight;
    /**
     * Screen states: 0 pause before the first round, 1 idle, 2 camera drag, 3 board press, 4 shop
     * drag, 5 shop press, 6 pause after a move, 7 to 10 attack queue and its animation, 11
     * computer placement on show, 12 intro banner, 13 outcome banner, 14 unit count.
     */
    private int state;
    private LevelData level;
    private int cameraX;
    private int cameraY;
    private int viewWidth;
    private int viewHeight;
    private int viewX;
    private int maxCameraX;
    private int viewY;
    private int maxCameraY;
    /**
     * Camera fling speed in 16.16 pixels per frame. update moves the camera by its integer part
     * and pulls it toward zero by at most 0.5 pixel (32768) per frame.
     */
    private int cameraVelocityX;
    private int barImageHeight;
    private UnitInfo unitInfo;
    private BoardSolver board = new BoardSolver();
    private final Cell infoCell = new Cell();
    private Matrix labelTransform = new Matrix();
    /**
     * Contents of the pending cell from before its tentative placement.
     */
    private final Cell pendingBackup = new Cell();
    private Sprite[] teamSprites = new Sprite[2];
    private TextBuffer textBuffer = new TextBuffer();
    /**
     * Touch regions by id: 1 hint, 2 back, 3 confirm, 4 board, 5 shop bar, 6 info panel, 7
     * full-screen banner area. hitTest returns the id under a point.
     */
    private final HitAreaList hitAreas = new HitAreaList(16);
    private Matrix unitTransform = new Matrix();
    private Matrix infoTransform = new Matrix();
    private Matrix percentTransform = new Matrix();
    /**
     * Live effects occupy effects[0..effectCount), at most 16; update drops finished ones and
     * returns each to the pool in its owner field.
     */
    private final Rule[] effects = new Rule[16];
    private final EffectPool burstPool = new EffectPool();
    private final EffectPool popupPool = new EffectPool();
    private Matrix bannerTransform = new Matrix();

    public BattleScreen() {
        instance = this;
    }

    @Override
    public final void onEvent(Event event) {
    }

    @Override
    protected final void onBack() {
        // Also reached by tapping region 2 in the idle state.
        GameUtil.playSound(153);
        GameMain.instance.setScreen(MainMenuScreen.instance);
    }

    @Override
    public final void onTouchDown(int x, int y) {
        // Any new touch stops both flings, even outside state 1.
        cameraVelocityX = 0;
        shopVelocity = 0;
        // A press only begins a board or shop gesture from the idle state. The press position is
        // kept so onTouchMove can measure the drag and onTouchUp can resolve a tap.
        if (state == 1) {
            switch (hitAreas.hitTest(x, y)) {
                case 4:
                    // board pressed
                    state = 3;
                    touchX = x;
                    touchY = y;
                    dragDeltaX = 0;
                    dragDeltaY = 0;
                    break;
                case 5:
                    // shop bar pressed
                    state = 5;
                    touchX = x;
                    touchY = y;
                    dragDeltaX = 0;
                    dragDeltaY = 0;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onTouchMove(int x, int y) {
        // In states 3 and 5, touchX is still the press point, so dx is the total drag; in states 2
        // and 4 it is reset on each move, so dx is the step since the last move.
        int dx = x - touchX;
        int dy = y - touchY;
        touchFrame = frame;
        dragDeltaX = dx * 65536;
        dragDeltaY = dy * 65536;
        switch (state) {
            case 2:
                touchX = x;
                touchY = y;
                cameraX = GameUtil.clamp(cameraX - dx, 0, maxCameraX);
                break;
            case 3:
                // A horizontal move of more than 16 pixels turns a board press into a camera drag,
                // but only when the map is wider than the screen; otherwise the release still
                // counts as a tap.
                if (maxCameraX > 0 && Math.abs(dx) > 16) {
                    state = 2;
                }
                break;
            case 4:
                touchX = x;
                touchY = y;
                shopScroll = GameUtil.clamp(shopScroll - dx, 0, maxShopScroll);
                break;
            case 5:
                // The same 16-pixel threshold turns a shop press into a scroll, but only when the
                // bar has room to scroll.
                if (maxShopScroll > 0 && Math.abs(dx) > 16) {
                    state = 4;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTouchUp(int x, int y) {
        // While a banner is up, every release goes to it. With the confirm button shown, a tap on
        // it closes the whole banner; any other tap fades the current line out so the next one
        // loads.
        int hit = hitAreas.hitTest(x, y);
        if (bannerState != 0) {
            if (hit == 3 && showConfirm) {
                GameUtil.playSound(153);
                bannerState = 0;
            } else {
                bannerStateFrame = frame;
                bannerState = 4;
            }
        } else {
            // Button ids are handled only from the idle state; other hits fall through to
            // finishing the gesture started in onTouchDown.
            if (state == 1) {
                switch (hit) {
                    case 1:
                        // The hint button does nothing until 90 frames into the turn, which
                        // matches when render starts drawing it.
                        if (frame > hintReadyFrame) {
                            GameUtil.playSound(153);
                            // Undo the previous tentative placement, so at most one cell differs
                            // from the committed board, and the confirm it offered.
                            if (pendingIndex != -1) {
                                cells[pendingIndex].copyFrom(pendingBackup);
                                pendingIndex = -1;
                                showConfirm = freePlacement;
                            }
                            // The board suggests a move (with argument 1, while autoPlace passes 1
                            // to 3). The camera and shop scroll follow it, and its unit becomes
                            // selected.
                            Cell suggestion = board.findBestMove(1);
                            Cell target = cells[suggestion.index];
                            centerCameraOn(target);
                            selectedUnit = suggestion.tile;
                            int shopIndex = shop.indexOf(selectedUnit);
                            if (shopIndex != -1) {
                                // Scrolls so the suggested slot's center, at index * 143 + 91,
                                // sits mid-screen. For example, index 3 on an 800-pixel screen
                                // gives 3 * 143 + 91 - 400 = 120, then clamped to
                                // 0..maxShopScroll.
                                shopScroll = GameUtil.clamp(shopIndex * 143 + 91 - screenWidth / 2, 0, maxShopScroll);
                            }
                            // The suggestion is placed tentatively only when it changes the target
                            // cell; if the cell already holds that unit, only the selection
                            // changes.
                            if (target.tile != suggestion.tile) {
                                showConfirm = true;
                                pendingIndex = target.index;
                                pendingBackup.copyFrom(target);
                                board.assignCell(target, suggestion.tile, suggestion.owner);
                                return;
                            }
                        }
                        return;
                    case 2:
                        onBack();
                        return;
                    case 3:
                        if (showConfirm) {
                            // With nothing pending, as when a follow-up placement was left unused,
                            // finishMove gets null and just ends the move.
                            finishMove(pendingIndex != -1 ? cells[pendingIndex] : null);
                            GameUtil.playSound(165);
                        }
                        return;
                    case 6:
                        infoVisible = false;
                        hitAreas.remove(6);
                        return;
                    default:
                        break;
                }
            }
            switch (state) {
                case 2:
                    state = 1;
                    // A release within 2 frames of the last move keeps that move's speed as a
                    // fling; a slower release stops dead.
                    if (frame - touchFrame < 2) {
                        cameraVelocityX = dragDeltaX;
                    }
                    break;
                case 3:
                    {
                        state = 1;
                        // Converts the release point to board pixels by undoing the board offset
                        // and the camera scroll.
                        int px = x - boardX + cameraX;
                        int py = y - boardY + cameraY;
                        // pixel position to rounded cube coordinates of the hex grid
                        int qx = (px << 16) / 116;
                        int qy = (py << 16) / 128;
                        // qx and qy are columns and rows in 16.16 fixed point, at 116 and 128
                        // pixels per step; the three cube values sum to zero before rounding.
                        int cubeZ = -qx / 2 - qy;
                        int cubeY = -qx / 2 + qy;
                        // Each coordinate is rounded by flooring value plus 0.5. If the rounded
                        // three no longer sum to zero, the one with the largest rounding error is
                        // corrected, which keeps the nearest hex.
                        int roundX = FxU.floor(32768 + qx);
                        int roundY = FxU.floor(32768 + cubeY);
                        int roundZ = FxU.floor(32768 + cubeZ);
                        int sum = roundX + roundY + roundZ;
                        if (sum != 0) {
                            int diffX = FxU.abs(roundX - qx);
                            int diffY = FxU.abs(roundY - cubeY);
                            int diffZ = FxU.abs(roundZ - cubeZ);
                            if (diffX >= diffY && diffX >= diffZ) {
                                roundX -= sum;
                            } else if (diffY >= diffX && diffY >= diffZ) {
                                roundY -= sum;
                            } else {
                                roundZ -= sum;
                            }
                        }
                        // Example: px 116 and py 128 give qx 1.0, qy 1.0, cubeY 0.5 and cubeZ
                        // -1.5. Rounding gives 1, 1 and -1 with sum 1, and the Y error of 0.5 wins
                        // its tie with Z, so roundY becomes 0. Then col = 1 and row = (0 + 1 + 0)
                        // / 2 = 0.
                        int col = roundX >> 16;
                        // Odd and even columns are offset by half a row, which is added through 1
                        // - col % 2 before halving.
                        int row = ((roundY >> 16) - (roundZ >> 16) + (1 - col % 2)) / 2;
                        int tileIndex;
                        // Points outside the grid give -1, and the tap then does nothing.
                        if (col >= 0 && col < columns) {
                            if (row >= 0 && row < rows) {
                                tileIndex = row * columns + col;
                            } else {
                                tileIndex = -1;
                            }
                        } else {
                            tileIndex = -1;
                        }
                        if (tileIndex != -1) {
                            Cell tapped = cells[tileIndex];
                            if (tapped.index != -1) {
                                // health includes bonusHealth, so canHeal applies to a kind-7
                                // selection on a cell whose total health is 1 or 2.
                                int health = tapped.health + tapped.bonusHealth;
                                boolean isEmpty = tapped.tile == null;
                                boolean canBuy = selectedUnit != null && shop.countOf(selectedUnit) > 0;
                                boolean canHeal = canBuy && selectedUnit.kind == 7 && health > 0 && health <= 2;
                                // A tap on an occupied cell replaces instead of inspecting only in
                                // two cases. It is the pending cell with a different unit
                                // selected, and any kind-7 occupant there stands on a cell that
                                // was empty or the current turn's before the placement; or canHeal
                                // holds.
                                boolean replacing = tileIndex == pendingIndex && tapped.tile != selectedUnit
                                        && (tapped.tile.kind != 7 || pendingBackup.tile == null
                                        || pendingBackup.owner == board.turn)
                                        || canHeal;
                                // Otherwise a tap on an occupied cell opens that unit's info
                                // panel.
                                if (!isEmpty && !replacing) {
                                    showUnitInfo(tapped.tile, tapped.owner);
                                    GameUtil.playSound(153);
                                    break;
                                }
                                // Placing first undoes the earlier tentative cell, so only one
                                // cell differs from the committed board at a time. Without stock
                                // of the selected unit, the tap does nothing.
                                if (canBuy) {
                                    if (pendingIndex != -1) {
                                        cells[pendingIndex].copyFrom(pendingBackup);
                                    }
                                    showConfirm = true;
                                    pendingIndex = tileIndex;
                                    pendingBackup.copyFrom(tapped);
                                    board.assignCell(tapped, selectedUnit, board.turn);
                                    GameUtil.playSound(161);
                                    // clearSelection only hides the info panel; selectedUnit stays
                                    // chosen for further taps.
                                    if (isEmpty) {
                                        clearSelection();
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 4:
                    state = 1;
                    if (frame - touchFrame < 2) {
                        shopVelocity = dragDeltaX;
                    }
                    break;
                case 5:
                    {
                        state = 1;
                        // Slots are 143 pixels wide, starting 20 pixels from the left. For
                        // example, shopScroll 0 and x 300 give (300 - 20) / 143 = slot 1, and taps
                        // past the last slot clamp to it.
                        int slot = GameUtil.clamp((shopScroll + x - 20) / 143, 0, shop.units.length - 1);
                        MenuScreen tappedUnit = shop.units[slot];
                        // Tapping the unit that is already selected opens its info; choosing
                        // another one only refreshes the panel if it is already open.
                        if (selectedUnit == tappedUnit) {
                            showUnitInfo(selectedUnit, shopTeam);
                        } else {
                            selectedUnit = shop.units[slot];
                            if (infoVisible) {
                                showUnitInfo(selectedUnit, shopTeam);
                            }
                        }
                        GameUtil.playSound(154);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Commits cell, if any, with board.placeCell. A kind-17 unit (while resource 9's unit is in
     * stock) or a kind 19 or 20 unit starts one follow-up placement while the board is incomplete.
     * Otherwise the turn UI is reset and state 6 runs the attack queue after 20 frames.
     */
    private void finishMove(Cell cell) {
        if (cell != null) {
            centerCameraOn(cell);
            board.placeCell(cell, true);
            int type = cell.tile.kind;
            // beginPlacement sets freePlacement, so the move that finishes a follow-up placement
            // skips both checks, and follow-ups do not chain.
            if (!freePlacement && type == 17 && shop.countOf((MenuScreen) Resources.get(9)) > 0 && !board.isComplete()) {
                beginPlacement(cell.tile);
                placedCell = null;
                return;
            }
            if (!freePlacement && (type == 19 || type == 20) && !board.isComplete()) {
                beginPlacement((MenuScreen) Resources.get(type == 19 ? 12 : 13));
                placedCell = null;
                return;
            }
        }
        freePlacement = false;
        placedCell = null;
        pendingIndex = -1;
        showShop = false;
        showConfirm = false;
        showHint = false;
        showBack = false;
        clearSelection();
        state = 6;
        stateTimer = 0;
    }

    /**
     * Moves the camera only when the cell's screen x is within 132 pixels of either edge. For
     * example, on an 800-pixel screen a cell at screen x 700 sets cameraX to cell.x - 400, clamped
     * to 0..maxCameraX.
     */
    private void centerCameraOn(Cell cell) {
        int screenX = boardX - cameraX + cell.x;
        if (screenX < 132 || screenX > screenWidth - 132) {
            cameraX = GameUtil.clamp(cell.x - screenWidth / 2, 0, maxCameraX);
        }
    }

    /**
     * After useTileType(unit), switches the shop to the board's counts, selects unit and offers
     * confirm with nothing pending, so confirming without placing ends the move. For
     * computer-controlled team 1, the placement is made at once.
     */
    private void beginPlacement(MenuScreen unit) {
        board.useTileType(unit);
        shopScroll = 0;
        selectedUnit = unit;
        shop = board.currentCounts;
        freePlacement = true;
        showConfirm = true;
        pendingIndex = -1;
        state = 1;
        if (autoPlay && shopTeam == 1) {
            showConfirm = false;
            autoPlace();
        }
    }

    /**
     * A winner starts the unit count, or in a mode 2 level with a next one the outcome directly.
     * Otherwise the next turn starts with selection and tentative placement cleared.
     */
    private void advanceRound() {
        int result = board.evaluate();
        if (result != 0) {
            if (level.mode == 2) {
                if (LevelSequence.instance.hasNext()) {
                    winner = result;
                    showOutcome(result);
                } else {
                    beginPopulate(result);
                }
            } else {
                beginPopulate(result);
            }
        } else {
            board.advance();
            shop = board.currentCounts;
            shopTeam = board.turn;
            showShop = true;
            int unitCount = shop.units.length;
            pendingIndex = -1;
            // The backup is cleared along with pendingIndex so nothing from the previous turn can
            // be copied back.
            Cell backup = this.pendingBackup;
            backup.tile = null;
            backup.owner = 0;
            backup.health = 0;
            backup.experience = 0;
            selectedUnit = null;
            state = 1;
            shopScroll = 0;
            shopVelocity = 0;
            // Each slot takes 143 pixels, and the extra 20 in maxShopScroll matches the left inset
            // used by the slot hit test. For example, 8 units on an 800-pixel screen give a width
            // of 1144 and a maximum scroll of 364.
            shopWidth = unitCount * 143;
            maxShopScroll = Math.max(0, shopWidth - screenWidth + 20);
            cameraVelocityX = 0;
            showConfirm = false;
            showBack = true;
            showHint = level.hintsEnabled;
            hintReadyFrame = frame + 90;
            // In auto-play levels, team 1 places immediately instead of waiting for touch.
            if (autoPlay && shopTeam == 1) {
                autoPlace();
            }
        }
    }

    /**
     * Prepares state 14, which bursts one unit of populateTeam every 10 frames and shows the
     * running percentage. populateTeam is 0 unless a mode-3 level was not won by team 1.
     */
    private void beginPopulate(int winner) {
        if (percentLabel == null) {
            percentLabel = Font.get(2).createLabel();
        }
        percentLabel.setText("0%", 0);
        populateIndex = 0;
        // Starting at 10 makes the first unit count on the next update rather than 10 frames
        // later.
        populateTimer = 10;
        this.winner = winner;
        unitTotal = 0;
        unitsCounted = 0;
        showShop = false;
        showPercent = true;
        // unitTotal includes both owners while only populateTeam's units are counted, so the
        // percentage is that side's share; for example, 6 of 10 occupied cells shows 60%.
        int cellCount = columns * rows;
        for (int i = 0; i < cellCount; i++) {
            Cell cell = cells[i];
            if (cell.index != -1 && cell.tile != null) {
                unitTotal++;
            }
        }
        populateTeam = 0;
        if (winner == 1) {
            GameUtil.playSound(156);
            populateColor = -16662992;
            populateSprite = 17;
        } else {
            if (level.mode == 3) {
                populateTeam = 1;
            }
            populateColor = -1632794;
            populateSprite = 17;
        }
        state = 14;
        cameraX = maxCameraX / 2;
    }

    /**
     * Enters state 13 and opens a banner whose text and title depend on mode and winner; a mode-1
     * win also records the level in ScoreTable and saves.
     */
    private void showOutcome(int winner) {
        state = 13;
        if (level.mode == 3) {
            if (winner == 1) {
                // The result is Tied when the counted side holds exactly half the occupied cells,
                // for example 5 of 10.
                String result = unitsCounted * 2 == unitTotal ? "Tied" : "Victory";
                startBanner(getWithFallback(level.victoryText, 169), result, -4456704);
                GameUtil.playSound(157);
            } else {
                startBanner(getWithFallback(level.defeatText, 168), "Victory", -65281);
                GameUtil.playSound(155);
            }
        } else if (winner == 1) {
            if (level.mode == 1) {
                ScoreTable.instance.onLevelFinished(level);
                GameMain.saveState();
            }
            startBanner(level.victoryText, "Victory", -4456704);
            GameUtil.playSound(157);
        } else {
            startBanner(getWithFallback(level.defeatText, 166), "Defeat", -65281);
            GameUtil.playSound(155);
        }
    }

    // Falls back to a random line of the given text resource when the level has no text
    private static String[] getWithFallback(String[] lines, int resourceId) {
        if (lines == null || lines.length == 0) {
            lines = fallbackText;
            String[] options = ((ExitScreen) Resources.get(resourceId)).lines;
            lines[0] = options[GameUtil.randomUpTo(options.length - 1)];
        }
        return lines;
    }

    // Auto-place a suggested unit for the computer side
    private void autoPlace() {
        // Unlike the hint button's fixed 1, a random value from 1 to 3 goes to findBestMove. The
        // placement stays on show for 40 frames in state 11 with flag bit 2 set, and then
        // finishMove commits it.
        int choice = GameUtil.randomInt(1, 3);
        Cell suggestion = board.findBestMove(choice);
        Cell target = cells[suggestion.index];
        board.assignCell(target, suggestion.tile, suggestion.owner);
        GameUtil.playSound(153);
        target.flags |= 2;
        pendingIndex = target.index;
        state = 11;
        stateTimer = 0;
        showHint = false;
        showBack = false;
    }

    /**
     * The selected shop unit is kept; only the panel and its touch region go.
     */
    private void clearSelection() {
        infoVisible = false;
        infoCell.tile = null;
        hitAreas.remove(6);
    }

    /**
     * Fills infoCell from the unit alone, so the panel shows full maxHealth and no bonuses even
     * when it is opened from a damaged board cell.
     */
    private void showUnitInfo(MenuScreen unit, int team) {
        infoVisible = true;
        infoCell.tile = unit;
        infoCell.owner = team;
        infoCell.health = unit.maxHealth;
        infoCell.bonusHealth = 0;
        infoCell.bonusPower = 0;
        infoCell.state = 0;
        Font font = Font.get(4);
        Image panel = GameUtil.loadImage(3);
        MenuScreen shown = infoCell.tile;
        infoNameLabel.setColor(-96756);
        infoNameLabel.setText(shown.name, 0);
        int type = shown.kind;
        String typeName = unitInfo.names[type];
        String description = unitInfo.descriptions[type];
        infoTypeLabel.setColor(-7061760);
        infoTypeLabel.setText(typeName, 0);
        String wrapped = font.wrap(Math.min(screenWidth, panel.width()) - 60, description);
        infoTextLabel.setColor(-16777216);
        infoTextLabel.setText(wrapped, 0);
        // Panel height grows with the wrapped description. For example, a 20-pixel type line and
        // 60-pixel text give 296, which against a 148-pixel image is a vertical scale of 2.0
        // (131072).
        int panelHeight = infoTypeLabel.height() + 176 + infoTextLabel.height() + 40;
        int imageHeight = panel.height();
        // Horizontal scale is capped at 1.0, so the panel shrinks on narrow screens but does not
        // stretch wider than its image.
        int scaleX = Math.min((screenWidth << 16) / panel.width(), 65536);
        int scaleY = (panelHeight << 16) / imageHeight;
        infoTransform.setScale(scaleX, scaleY);
        hitAreas.remove(6);
        // Region 6 goes in with addFirst and matches the panel drawn at y 80, so a tap on the
        // panel closes it in onTouchUp.
        hitAreas.addFirst(6, 0, 80, screenWidth, panelHeight);
    }

    @Override
    public final void onHide() {
    }

    /**
     * Reloads the current level from scratch through start.
     */
    public final void restart() {
        start(level);
    }

    // A level is loaded and its outcome not reached. winner is set when it is, and start() clears it.
    boolean inProgress() {
        return level != null && winner == 0;
    }

    /**
     * Resets all battle state for newLevel. The board and images load before layout, which reads
     * the board size and the image sizes; labels are created only on the first call and reused
     * after that.
     */
    public final void start(LevelData newLevel) {
        level = newLevel;
        unitInfo = UnitInfo.instance;
        barImageHeight = GameUtil.loadImage(2).height();
        board.load(newLevel);
        columns = board.width;
        rows = board.height;
        cells = board.cells;
        if (mapImage != null) {
            mapImage.dispose();
        }
        mapImage = GameUtil.loadMap(newLevel.mapId);
        teamSprites[0] = Sprite.get(29);
        teamSprites[1] = Sprite.get(28);
        hintImage = GameUtil.loadImage(0);
        backImage = GameUtil.loadImage(16);
        confirmImage = GameUtil.loadImage(17);
        barImage = GameUtil.loadImage(2);
        barHeight = barImage.height();
        showShop = false;
        shop = null;
        hitAreas.clear();
        if (level.hintsEnabled) {
            hitAreas.add(1);
        }
        hitAreas.add(2);
        hitAreas.add(3);
        hitAreas.add(5);
        hitAreas.add(4);
        layout();
        if (numberLabels == null) {
            Font numberFont = Font.get(3);
            numberLabels = new Label[10];
            for (int i = 0; i < numberLabels.length; i++) {
                Label label = numberFont.createLabel();
                textBuffer.clear();
                TextUtil.appendInt(textBuffer, i);
                label.setText(textBuffer, 0);
                numberLabels[i] = label;
            }
            infoNameLabel = Font.get(1).createLabel();
            infoTypeLabel = Font.get(4).createLabel();
            infoTextLabel = Font.get(4).createLabel();
            healthLabel = Font.get(4).createLabel();
            attackLabel = Font.get(4).createLabel();
            healthLabel.setText("Health", 0);
            healthLabel.setColor(-5076375);
            attackLabel.setText("Attack", 0);
            attackLabel.setColor(-5076375);
        }
        freePlacement = false;
        placedCell = null;
        effectCount = 0;
        // autoPlace plays team 1 in every mode except 3, where both sides are placed by touch and
        // both shops are drawn.
        autoPlay = newLevel.mode != 3;
        showConfirm = false;
        showHint = false;
        showBack = false;
        showPercent = false;
        clearSelection();
        effectCount = 0;
        // The same buffer also builds the number labels and the percentage text.
        PopupText.textBuffer = textBuffer;
        stateTimer = 0;
        state = 0;
        winner = 0;
        bannerState = 0;
        // With intro text, the intro banner runs first (state 12) and the first round begins when
        // it closes; otherwise state 0 waits 30 frames.
        if (newLevel.introText.length > 0) {
            startBanner(newLevel.introText, "", 0);
            state = 12;
        }
    }

    private void layout() {
        this.screenWidth = App.width;
        this.screenHeight = App.height;
        shopScroll = 0;
        viewWidth = this.screenWidth;
        viewHeight = this.screenHeight - barImageHeight;
        viewX = 0;
        viewY = 0;
        maxCameraX = Math.max(mapImage.width() - this.screenWidth, 0);
        maxCameraY = Math.max(mapImage.height() - this.screenHeight, 0);
        // When the screen is wider than the map, mapOffsetX centers the map; otherwise the map
        // starts at the left edge.
        mapOffsetX = Math.max((this.screenWidth - mapImage.width()) / 2, 0);
        mapOffsetY = 0;
        // Columns step 116 pixels and rows 128, less 132 and 128. For example, 7 columns and a
        // 1000-pixel map with zero level offsets give a width of 680 and boardX = (1000 - 680) / 2
        // = 160.
        int boardWidth = board.width * 116 - 132;
        int boardHeight = board.height * 128 - 128;
        boardX = mapOffsetX + level.offsetX + (mapImage.width() - boardWidth) / 2;
        boardY = level.offsetY;
        // The camera starts centered on the board. With boardX 160, width 680 and an 800-pixel
        // screen, cameraX = (680 - 800) / 2 + 160 = 100, clamped to 0..maxCameraX.
        cameraX = GameUtil.clamp((boardWidth - viewWidth) / 2 + boardX, 0, maxCameraX);
        cameraY = GameUtil.clamp(boardY + (boardHeight - viewHeight) / 2, 0, maxCameraY);
        hintButtonX = this.screenWidth / 2;
        hintButtonY = 0;
        int hintWidth = hintImage.width() + 16;
        int hintHeight = hintImage.height() + 16;
        hitAreas.updateRect(1, hintButtonX, 0, hintWidth, hintHeight);
        int backWidth = backImage.width() + 16;
        int backHeight = backImage.height() + 16;
        hitAreas.updateRect(2, 0, 0, backWidth, backHeight);
        int confirmWidth = confirmImage.width() + 16;
        int confirmHeight = confirmImage.height() + 16;
        hitAreas.updateRect(3, this.screenWidth - confirmWidth, 0, confirmWidth, confirmHeight);
        int width = this.screenWidth;
        int barImageH = barImage.height();
        hitAreas.updateRect(5, 0, this.screenHeight - barImageH, width, barImageH);
        hitAreas.updateRect(4, 0, 0, this.screenWidth, this.screenHeight);
        hitAreas.updateRect(7, 0, 0, this.screenWidth, this.screenHeight);
    }

    @Override
    public final void onResize(int width, int height) {
        // layout also resets the shop scroll and recenters the camera, so a resize discards the
        // current scroll position.
        Display.surface.refresh();
        layout();
    }

    @Override
    public final void update() {
        // Loads the next banner line, wrapped to the panel width less 60, and starts its fade-in.
        // When the lines run out the banner closes, which states 12 and 13 wait for.
        if (bannerState == 1) {
            if (bannerLine >= bannerLines.length) {
                bannerState = 0;
            } else {
                int wrapWidth = Math.min(screenWidth, bannerImage.width()) - 60;
                String text = bannerFont.wrap(wrapWidth, bannerLines[bannerLine]);
                bannerLabel.setText(text, 16);
                bannerStateFrame = frame;
                bannerState = 3;
                bannerLine++;
                if (frame - bannerStartFrame > 50) {
                    bannerStartFrame = frame;
                }
            }
        }
        int count = this.effectCount;
        int kept = 0;
        // Compacts live effects to the front, keeping their order, and returns finished ones to
        // their pool.
        for (int i = 0; i < count; i++) {
            Rule effect = this.effects[i];
            effect.update();
            if (effect.isAlive()) {
                this.effects[kept++] = effect;
            } else {
                effect.owner.release(effect);
            }
        }
        this.effectCount = kept;
        // frame advances after the effects update but before the state step.
        frame++;
        switch (state) {
            case 0:
                // State 0 is a 30-frame pause before the first round.
                stateTimer++;
                if (stateTimer > 30) {
                    advanceRound();
                }
                break;
            case 1:
                // In the idle state both flings apply, each losing up to 0.5 pixel per frame. For
                // example, a 10-pixel fling moves 10, 9, 9, 8, 8 ... 1, 1 pixels and stops after
                // 20 frames.
                cameraX = GameUtil.clamp(cameraX - (cameraVelocityX >> 16), 0, maxCameraX);
                shopScroll = GameUtil.clamp(shopScroll - (shopVelocity >> 16), 0, maxShopScroll);
                shopVelocity += GameUtil.clamp(-shopVelocity, -32768, 32768);
                cameraVelocityX += GameUtil.clamp(-cameraVelocityX, -32768, 32768);
                break;
            case 6:
                stateTimer++;
                // State 6 waits 20 frames after a move before its attack queue runs.
                if (stateTimer > 20) {
                    state = 7;
                    stateTimer = 0;
                }
                break;
            case 7:
                {
                    // State 7 takes the next attack from the board queue. When the queue is empty
                    // the round advances; otherwise flag bit 1 hides the attacker from the normal
                    // drawing pass while state 9 animates it.
                    if (!board.processQueue()) {
                        advanceRound();
                        break;
                    }
                    Cell attacker = board.selectedCell;
                    attacker.flags |= 1;
                    state = 9;
                    stateTimer = 0;
                    centerCameraOn(attacker);
                    break;
                }
            case 8:
                {
                    // State 8 unhides both cells, lets the board resolve the step, and then
                    // fetches the next one.
                    Cell attacker = board.selectedCell;
                    Cell defender = board.targetCell;
                    attacker.flags &= ~1;
                    defender.flags &= ~1;
                    board.resolveStep();
                    state = 7;
                    break;
                }
            case 9:
                {
                    // wait until running bursts are finished
                    boolean bursting = false;
                    for (int i = 0; i < this.effectCount; i++) {
                        if (this.effects[i] instanceof ImageButton) {
                            bursting = true;
                            break;
                        }
                    }
                    if (!bursting) {
                        // Only ImageButton bursts hold the animation back; popups do not.
                        stateTimer++;
                        if (stateTimer == 8) {
                            GameUtil.playSound(158);
                        }
                        // At the end of the 24 frames the defender is hidden from the normal pass
                        // and shaken in state 10. Pending damage above zero also gets a burst, a
                        // sound and a number popup at its screen position, reusing pooled popups.
                        if (stateTimer > 24) {
                            state = 10;
                            stateTimer = 0;
                            Cell attacker = board.selectedCell;
                            Cell defender = board.targetCell;
                            attacker.flags &= ~1;
                            defender.flags |= 1;
                            int damage = defender.pendingDamage;
                            if (damage > 0) {
                                spawnEffect(defender, 21, -1, 65536);
                                int originX = boardX - cameraX;
                                int popupX = defender.x + originX;
                                int originY = boardY - cameraY;
                                int popupY = defender.y + originY;
                                PopupText popup = (PopupText) popupPool.acquire();
                                if (popup == null) {
                                    popup = new PopupText();
                                    popup.owner = popupPool;
                                }
                                popup.setup(damage, popupX, popupY);
                                addEffect(popup);
                                GameUtil.playSound(159);
                            }
                        }
                    }
                    break;
                }
            case 10:
                stateTimer++;
                // State 10 unhides the defender after 8 frames of shaking, and state 8 then
                // resolves the step.
                if (stateTimer > 8) {
                    board.targetCell.flags &= ~1;
                    state = 8;
                    stateTimer = 0;
                }
                break;
            case 11:
                stateTimer++;
                // State 11 keeps the computer's placement visible for 40 frames before it is
                // committed.
                if (stateTimer > 40) {
                    Cell pending = cells[pendingIndex];
                    pending.flags &= ~2;
                    finishMove(pending);
                }
                break;
            case 12:
                // State 12: when the intro banner closes, its full-screen region is removed and
                // the first round starts.
                if (bannerState == 0) {
                    hitAreas.remove(7);
                    state = 1;
                    advanceRound();
                }
                break;
            case 13:
                // State 13: after the outcome banner, a mode-2 level moves to the next level on a
                // win and replays on a loss; other modes go back to the previous screen.
                if (bannerState == 0) {
                    hitAreas.remove(7);
                    state = 1;
                    if (level.mode == 2) {
                        if (winner == 1) {
                            LevelSequence.instance.next();
                            break;
                        }
                        start(level);
                        break;
                    }
                    GameMain.instance.goBack(backScreen);
                }
                break;
            case 14:
                // Every 10 frames, state 14 skips holes, empty cells and the other owner's cells,
                // bursts the next counted unit and updates the percentage; after the last cell the
                // outcome banner starts. unitTotal is at least 1 whenever the division runs, since
                // a matching occupied cell was just found.
                populateTimer++;
                if (populateTimer >= 10) {
                    populateTimer = 0;
                    int cellCount = columns * rows;
                    Cell cell;
                    do {
                        if (populateIndex >= cellCount) {
                            showOutcome(this.winner);
                            return;
                        }
                        cell = cells[populateIndex++];
                    } while (cell.index == -1 || cell.tile == null || cell.owner != populateTeam);
                    spawnEffect(cell, populateSprite, populateColor, 131072);
                    unitsCounted++;
                    textBuffer.clear();
                    TextUtil.appendInt(textBuffer, unitsCounted * 100 / unitTotal);
                    textBuffer.append('%');
                    percentLabel.setText(textBuffer, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * These public hooks add a burst at a cell's current screen position, plus a sound. They go
     * through spawnEffect, so they add nothing while 16 effects are live.
     */
    public final void playHitEffect(Cell cell) {
        if (cell.owner == 1) {
            GameUtil.playSound(162);
            spawnEffect(cell, 22, -16662992, 131072);
        } else {
            GameUtil.playSound(160);
            spawnEffect(cell, 22, -1632794, 131072);
        }
    }

    public final void playCaptureEffect(Cell cell) {
        spawnEffect(cell, 20, -1, 65536);
        GameUtil.playSoundTimes(151, 2);
    }

    public final void playBuildEffect(Cell cell) {
        spawnEffect(cell, 23, -1, 65536);
        GameUtil.playSoundTimes(163, 2);
    }

    /**
     * Draws in layers: map, hex tiles for non-hole cells, units not hidden by flag bit 1, the
     * animated attacker or defender, effects, and then the UI on top.
     */
    @Override
    public final void render() {
        mapImage.draw(mapOffsetX - cameraX, -cameraY, 0);
        Sprite tile = Sprite.get(27);
        int index = 0;
        int originX = boardX - cameraX;
        int originY = boardY - cameraY;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                Cell cell = cells[index++];
                if (cell.index != -1) {
                    tile.drawAt(cell.x + originX, cell.y + originY);
                }
            }
        }
        index = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // The pending cell is drawn pulsing as selected.
                boolean selected = pendingIndex == index;
                Cell cell = cells[index++];
                if (cell.index != -1 && cell.tile != null && (cell.flags & 1) == 0) {
                    drawUnit(cell, selected, cell.x + originX, cell.y + originY);
                }
            }
        }
        if (state == 9) {
            // attacker moving towards the defender
            Cell attacker = board.selectedCell;
            Cell defender = board.targetCell;
            int fromX = attacker.x + originX;
            int fromY = attacker.y + originY;
            int toX = defender.x + originX;
            int toY = originY + defender.y;
            // The curve value at stateTimer is halved before interpolating from the attacker's
            // position toward the defender's.
            int progress = ((MoveCurve) Resources.get(61)).valuesAt(stateTimer)[0] / 2;
            drawUnit(attacker, false, GameUtil.lerp(fromX, toX, progress), GameUtil.lerp(fromY, toY, progress));
        }
        if (state == 10) {
            // defender shaking after the hit
            Cell defender = board.targetCell;
            int px = originX + defender.x;
            int py = originY + defender.y;
            // Shake offsets from curve 62 are 16.16 values, shifted down to whole pixels.
            int[] offset = ((MoveCurve) Resources.get(62)).valuesAt(stateTimer);
            drawUnit(defender, false, px + (offset[0] >> 16), (offset[1] >> 16) + py);
        }
        int count = this.effectCount;
        for (int i = 0; i < count; i++) {
            effects[i].draw();
        }
        // The shop shows on team 0's turns, and on either team's turn in mode 3.
        if (showShop && shop != null && (level.mode == 3 || shopTeam == 0)) {
            Image bar = barImage;
            // The bar image is tiled every 858 pixels, and Java's remainder keeps the first barX
            // at or below 0. For example, shopScroll 100 on an 800-pixel screen draws at -196 and
            // 662.
            int barX = (-96 - shopScroll) % 858;
            bar.draw(barX, this.screenHeight, 9);
            while (barX + 858 < screenWidth) {
                barX += 858;
                bar.draw(barX, this.screenHeight, 9);
            }
            Sprite slotSprite = teamSprites[board.turn];
            int slotY = this.screenHeight - 76;
            int[] counts = shop.counts;
            MenuScreen[] units = shop.units;
            MoveCurve pulse = (MoveCurve) Resources.get(63);
            int pulseScale = pulse.valuesAt(frame % pulse.length())[0];
            int slot = 0;
            // Slot centers start at 91 and step 143, the same layout the tap test and the hint
            // scroll use.
            int slotX = 91;
            while (slot < units.length) {
                int x = slotX - shopScroll;
                int y = slotY;
                if (isVisibleX(x)) {
                    MenuScreen unit = units[slot];
                    int available = counts[slot];
                    boolean selected = selectedUnit == unit;
                    int spriteFrame = 0;
                    int scale = 65536;
                    if (selected) {
                        spriteFrame = 1;
                        scale = pulseScale;
                    }
                    unitTransform.setScale(scale);
                    unitTransform.setTranslation(x << 16, y << 16);
                    slotSprite.setFrame(spriteFrame);
                    slotSprite.draw(unitTransform);
                    // Units out of stock are drawn at half alpha.
                    int color = available > 0 ? -1 : Colors.alpha(128);
                    Sprite unitSprite = unit.sprites[board.turn];
                    unitSprite.setColor(color);
                    unitSprite.draw(unitTransform);
                    drawUnitSprite(unit, unit.maxHealth, unit.power, unitTransform, 0);
                    int countValue = counts[slot];
                    // counts index numberLabels, which hold only the digits 0 to 9.
                    Label countLabel = numberLabels[countValue];
                    countLabel.setColor(-16777216);
                    countLabel.draw(x - 66, this.screenHeight - 24, 24);
                }
                slot++;
                slotX += 143;
            }
        }
        if (showBack) {
            backImage.draw(8, 8, 5);
        }
        if (showHint && frame > hintReadyFrame) {
            // The hint button fades in over 30 frames once it is ready.
            int color = Colors.alpha(GameUtil.ramp(0, 255, Math.min(30, frame - hintReadyFrame), 30));
            hintImage.setColor(color);
            hintImage.draw(hintButtonX, 8, 20);
        }
        if (showConfirm) {
            confirmImage.draw(screenWidth - 8, 8, 6);
        }
        if (infoVisible) {
            MenuScreen unit = infoCell.tile;
            int health = infoCell.health + infoCell.bonusHealth;
            int attack = unit.power + infoCell.bonusPower;
            Image panel = GameUtil.loadImage(3);
            // The panel is centered horizontally at y 80, the same rectangle region 6 covers, and
            // is scaled by infoTransform from showUnitInfo.
            int panelX = Math.max((screenWidth - panel.width()) / 2, 0);
            panel.setColor(-1);
            panel.draw(panelX, 80, 5, infoTransform);
            int textX = panelX + 180;
            infoNameLabel.draw(textX, 110, 5);
            int statsY = infoNameLabel.height() + 110;
            int badgeY = statsY + healthLabel.height() / 2;
            healthLabel.draw(textX, statsY, 5);
            int healthX = healthLabel.width() + 24 + textX;
            drawBadge(healthX, badgeY, 6, health, -16711936);
            int attackX = healthX + 32;
            attackLabel.draw(attackX, statsY, 5);
            drawBadge(attackX + (attackLabel.width() + 24), badgeY, 6, attack, -256);
            unitTransform.setScale(65536);
            unitTransform.setTranslation(panelX + 92 << 16, 172 << 16);
            Sprite teamSprite = teamSprites[infoCell.owner];
            Sprite unitSprite = unit.sprites[infoCell.owner];
            teamSprite.draw(unitTransform);
            unitSprite.setColor(-1);
            unitSprite.draw(unitTransform);
            drawUnitSprite(unit, health, attack, unitTransform, 0);
            int descriptionX = panelX + 24;
            infoTypeLabel.draw(descriptionX, 256, 5);
            int descriptionY = infoTypeLabel.height() + 256;
            infoTextLabel.draw(descriptionX, descriptionY, 5);
            infoTextLabel.height();
        }
        banner: {
            if (bannerState != 0) {
                int alpha = 255;
                // Fades use frames elapsed since bannerStateFrame. After the fade-out the state
                // returns to 1, and nothing is drawn until update loads the next line.
                int elapsed = frame - bannerStateFrame;
                switch (bannerState) {
                    case 1:
                        break banner;
                    case 2:
                        if (elapsed >= 1000000) {
                            bannerStateFrame = frame;
                            bannerState = 4;
                        }
                        break;
                    case 3:
                        alpha = GameUtil.ramp(0, 255, elapsed, 8);
                        if (elapsed >= 8) {
                            bannerStateFrame = frame;
                            bannerState = 2;
                        }
                        break;
                    case 4:
                        alpha = GameUtil.ramp(255, 0, elapsed, 8);
                        if (elapsed >= 8) {
                            bannerStateFrame = frame;
                            bannerState = 1;
                            break banner;
                        }
                        break;
                    default:
                        break;
                }
                // The title shows only with the first line, and only when a title color was given;
                // the intro banner passes 0.
                boolean hasTitle = bannerTitleColor != 0 && bannerLine == 1;
                Image panel = this.bannerImage;
                int panelWidth = panel.width();
                int panelHeight = panel.height();
                int textHeight = bannerLabel.height();
                int titleHeight = bannerTitleLabel.height();
                if (!hasTitle) {
                    titleHeight = 8;
                }
                int gap = titleHeight / 4;
                // Panel height fits the title, the text and three gaps, but does not go below the
                // image height. For example, text 60 and title 32 give gap 8 and 116, so a
                // 148-pixel image stays at 148.
                int height = Math.max(textHeight + titleHeight + gap * 3, panelHeight);
                int centerX = screenWidth / 2;
                int centerY = this.screenHeight - 10 - height / 2;
                int scaleY = (height << 16) / panelHeight;
                int scaleX = Math.min((screenWidth << 16) / panelWidth, 65536);
                bannerTransform.setScale(scaleX, scaleY);
                panel.setColor(Colors.alpha(alpha));
                panel.draw(centerX, centerY, 48, bannerTransform);
                int textY = centerY - textHeight / 2;
                if (hasTitle) {
                    int titleY = centerY - height / 2 + gap;
                    // The title keeps its RGB and takes the fade alpha as its top byte.
                    int titleColor = Colors.color(alpha << 24 | bannerTitleColor & 0xffffff, 0);
                    bannerTitleLabel.setColor(titleColor);
                    bannerTitleLabel.draw(centerX, titleY, 20);
                    textY = titleY + (titleHeight + gap);
                }
                bannerLabel.setColor(alpha << 24);
                bannerLabel.draw(centerX, textY, 20);
            }
        }
        if (showPercent) {
            this.percentTransform.setScale(65536);
            // The percentage pulses with curve 60 while the outcome banner is up.
            if (bannerState != 0) {
                MoveCurve pulse = (MoveCurve) Resources.get(60);
                int[] values = pulse.valuesAt(frame % pulse.length());
                this.percentTransform.setScale(values[0], values[0]);
            }
            percentLabel.draw(screenWidth / 2, 360, 24, this.percentTransform);
        }
    }

    /**
     * Skips cells that are off screen horizontally; directions the board does not allow for the
     * cell are passed on as dimmed bits.
     */
    private void drawUnit(Cell cell, boolean selected, int x, int y) {
        if (isVisibleX(x)) {
            int scale = 65536;
            int dimmed = ~board.allowedDirections(cell);
            int spriteFrame;
            if (selected) {
                spriteFrame = 1;
                MoveCurve pulse = (MoveCurve) Resources.get(63);
                scale = pulse.valuesAt(frame % pulse.length())[0];
            } else {
                spriteFrame = 0;
            }
            unitTransform.setScale(scale);
            unitTransform.setTranslation(x << 16, y << 16);
            Sprite teamSprite = teamSprites[cell.owner];
            teamSprite.setFrame(spriteFrame);
            teamSprite.draw(unitTransform);
            Sprite unitSprite = cell.tile.sprites[cell.owner];
            unitSprite.setColor(-1);
            unitSprite.draw(unitTransform);
            MenuScreen unit = cell.tile;
            int health = cell.bonusHealth + cell.health;
            int attack = cell.tile.power;
            drawUnitSprite(unit, health, cell.bonusPower + attack, unitTransform, dimmed);
        }
    }

    private boolean isVisibleX(int x) {
        // The 70-pixel margin lets units that are partly off either edge still draw.
        return x >= -70 && x <= screenWidth + 70;
    }

    /**
     * Each of the six low bits of unit.directions draws one icon frame, at alpha 96 when that bit
     * is also set in dimmed. The health and attack numbers go left and right of center in
     * transform space.
     */
    private void drawUnitSprite(MenuScreen unit, int health, int attack, Matrix transform, int dimmed) {
        Sprite icons = Sprite.get(26);
        int abilities = unit.directions;
        for (int bit = 0; bit < 6; bit++) {
            int mask = 1 << bit;
            if ((abilities & mask) != 0) {
                int color = -1;
                if ((mask & dimmed) != 0) {
                    color = Colors.alpha(96);
                }
                icons.setColor(color);
                icons.setFrame(bit);
                icons.draw(transform);
            }
        }
        drawNumberAt(transform, -48, 0, health, -16711936);
        drawNumberAt(transform, 46, 0, attack, -256);
    }

    /**
     * transformX returns a 16.16 x and leaves the matching y in lastY; the label is centered on
     * that point by subtracting half its size in 16.16. value must be 0 to 9 to index
     * numberLabels.
     */
    private void drawNumberAt(Matrix transform, int offsetX, int offsetY, int value, int color) {
        int x = transform.transformX(offsetX << 16, 0);
        int y = transform.lastY;
        Label label = numberLabels[value];
        label.setColor(color);
        int left = x - label.width() * 65536 / 2;
        int top = y - label.height() * 65536 / 2;
        labelTransform.setTranslation(left, top);
        label.draw(labelTransform);
    }

    private void drawBadge(int x, int y, int anchor, int value, int color) {
        GameUtil.loadImage(6).draw(x, y, 48);
        Label label = numberLabels[value];
        label.setColor(color);
        label.draw(x, y - 12, 20);
    }

    /**
     * Reuses a pooled burst when one is free; a new one is tied to burstPool so update can return
     * it when it ends.
     */
    private void spawnEffect(Cell cell, int sprite, int color, int scale) {
        int originX = boardX - cameraX;
        int x = cell.x + originX;
        int originY = boardY - cameraY;
        int y = cell.y + originY;
        ImageButton burst = (ImageButton) burstPool.acquire();
        if (burst == null) {
            burst = new ImageButton();
            burst.owner = burstPool;
        }
        burst.setSprite(x, y, sprite, color, scale);
        addEffect(burst);
    }

    /**
     * When all 16 slots are taken, the effect is neither started nor stored.
     */
    private void addEffect(Rule effect) {
        if (effectCount != effects.length) {
            effect.start();
            effects[effectCount++] = effect;
        }
    }

    /**
     * Hides the turn UI and keeps the confirm button, which skips the banner, except in mode 2. A
     * fresh full-screen region 7 sends every tap to the banner, and bannerState 1 makes the next
     * update load the first line.
     */
    private void startBanner(String[] lines, String title, int titleColor) {
        showHint = false;
        showBack = false;
        showShop = false;
        showConfirm = level.mode != 2;
        if (bannerLabel == null) {
            bannerFont = UiTheme.messageFont;
            bannerLabel = bannerFont.createLabel();
            bannerTitleLabel = Font.get(1).createLabel();
        }
        this.bannerTitleColor = titleColor;
        bannerTitleLabel.setText(title, 0);
        bannerImage = GameUtil.loadImage(3);
        hitAreas.remove(7);
        hitAreas.addRect(7, 0, 0, screenWidth, screenHeight);
        this.bannerLines = lines;
        bannerLine = 0;
        bannerState = 1;
        bannerStartFrame = frame - 1000;
    }
}
