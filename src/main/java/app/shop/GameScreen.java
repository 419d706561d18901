/*
 * Runs the main shop screen: each frame it advances the shop simulation held in the GameState
 * singleton and draws the floor board, the side panels and the overlays. update() runs
 * queueCommand once or twice per frame; queueCommand reads keys for the current mode3 (0 board, 2
 * item list, 5 customer list, 1/3/4 cell picking), then rebuilds per-frame totals, ticks every
 * unit and calls updateTime, which advances the clock and fires hourly and daily events. draw()
 * clamps the zoom percentage sideCount and calls drawScene, which renders the board into an
 * offscreen sprite and then composes the status bar, the sliding list panels and the popups.
 * Touches arrive in enterCell and become drag totals, which onFling and update turn into panel
 * slides ended by setState. The static panelWidth and SCREEN_HEIGHT and the cursorX/cursorY
 * progress markers are shared by all drawing methods, so each block that changes the two sizes
 * saves and restores them.
 */
package app.shop;

import game.data.Card;
import game.data.Character;
import game.data.EventScript;
import game.data.Machine;
import game.data.PrizeRecord;
import game.data.ScriptStep;
import game.data.StageData;
import game.data.TaskNode;
import game.unit.ArrayUtils;
import game.unit.Board;
import game.unit.Cell;
import game.unit.RouteGraph;
import game.unit.SaveData;
import game.unit.Unit;
import app.data.GameState.Roster;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import app.overlay.StatusBarRenderer;

import ralrarex.settings.GameConfig;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import ralrarex.android.geom.Geometry;
import ralrarex.android.panel.HitShape;
import ralrarex.android.panel.TouchArea;
import ralrarex.android.panel.TouchEvent;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.TextStyle;
import ralrarex.android.ui.Frame;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Sprite;
import ralrarex.android.util.DeviceUtil;
import ralrarex.android.util.ErrorLog;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

/**
 * Holds only screen-side state: modes, cursors, scroll offsets, drag, banner and fade timers. Shop
 * data is read and changed through the GameState singleton, keys through the Screen singleton and
 * scene changes through GameLoop, all captured in the constructor.
 */
public final class GameScreen extends BaseScene {
    /* fields */
    // Markers recording which update ran and how far it got, to locate a failure.
    public static int cursorX;
    // Progress marker, advanced step by step while the scene is drawn
    // progress marker of the current drawing step
    public static int cursorY;
    /**
     * One pair per mode3 value 0..7, read by setState as two indices into GameState.sceneParams
     * that are handed to setSceneParams. setState indexes it directly, so a mode outside 0..7
     * throws; modes 6 and 7 both map to {0, 0}.
     */
    private static final int[][] SPRITE_FRAMES = {{7, 8}, {14, 3}, {17, 3}, {14, 3}, {14, 3}, {0, 3}, {0, 0}, {0, 0}};
    /**
     * Width used by the list and panel drawers. drawScene overwrites it with the zoomed board
     * width or the physical display width while it draws and puts the saved value back afterwards,
     * so code reading it between frames sees the value it had before the frame.
     */
    public static int panelWidth = 240;
    /**
     * Height partner of panelWidth with the same save-and-restore rule. drawScene sets it to the
     * display height minus 25 before calling drawItemList and to the full display height before
     * calling drawCustomerList, and both size their rows and footers from it.
     */
    public static int SCREEN_HEIGHT = 215;
    public int dragStartX;
    public int dragStartY;
    private boolean dragging;
    private int cooldownTimer;
    private int actionTicks;
    private int actionCount;
    private int repeatCount;
    private ShopScreen pendingCommand;
    private ShopScreen focusCell;
    private Sprite offscreen;
    private Graphics canvas;
    private int lastListSize;
    private game.unit.Cell activeRoute;
    private int pressX;
    private int pressY;
    private int lastX;
    private int lastY;
    private int holdFrames;
    public int mode3;
    public int frameCounter;
    // each entry: {board, x, y, flag}
    public Vector entries;
    public int selectedRow;
    public int selectedCol;
    public int attackCount;
    public int hoverRow;
    public long lastTouchTime;
    public int cursor;
    public Vector eventList;
    public int sideCount; // 表示倍率（％）
    public int tick;
    public boolean active2;
    public boolean gameOver;
    public int bottomLimit;
    private Random random;
    private int animTimer;
    public int goldCount;
    public int cursorIndex;
    public int cursorX2;
    public int cursorY2;
    private int pendingMoves;
    private int accumulated;
    public int dragTotalX;
    public int dragTotalY;
    public int dirtyFlags;
    public int focusIndex;
    private int fadeTimer;
    private int fadeLevel;
    private boolean fadeEnabled;
    private int[] dateSlots;
    private Vector customers;
    private int[] attackTarget;
    private int directionState; // 触摸的方向
    private int leftPanelMode;
    private int nextDir;
    private GameState gameState;
    private ralrarex.android.ui.Screen keys;
    private GameLoop menuHandler;
    public int value;
    public Vector list;
    public int total;
    public boolean active;
    public int rank;
    public Vector entryList;
    public int selectedIndex;
    public int entryCount;
    public int scrollOffset;
    public long lastTime;
    public int scrollStep;
    public Vector pendingList;
    public int scrollLimit;
    public int listTop;
    public int glowTimer = 0;
    public int dragDelta = 0;
    public int downX;
    public int downY;

    public GameScreen() {
        super(2);
        this.random = new Random();
        this.animTimer = -1;
        this.goldCount = 0;
        this.cursorIndex = 0;
        this.cursorX2 = 0;
        this.cursorY2 = 0;
        this.pendingMoves = 0;
        this.accumulated = 0;
        this.dragTotalX = 0;
        this.dragTotalY = 0;
        this.dirtyFlags = 0;
        this.focusIndex = -1;
        this.fadeTimer = 40;
        this.fadeLevel = 185;
        this.fadeEnabled = true;
        this.dateSlots = new int[2];
        this.customers = new Vector();
        this.attackTarget = new int[2];
        this.directionState = 0;
        this.leftPanelMode = -1;
        this.nextDir = -1;
        this.gameState = GameState.getInstance();
        this.keys = ralrarex.android.ui.Screen.getInstance();
        this.menuHandler = GameLoop.getInstance();
    }

    private game.unit.Unit recruitUnit(game.unit.Cell cell) {
        game.unit.Unit invitedUnit = null;
        int size = gameState.potentialCustomers.size();
        if (size != 0) {
            // Starting index is skewed by squaring a random roll
            int roll = Math.abs(random.nextInt()) % (size * size);
            int index = ((int) (1.0F / (size * (size * size)) * (roll * roll)) - 1 + gameState.potentialCustomers.size()) % gameState.potentialCustomers.size();
            for (int count = 0; count < gameState.potentialCustomers.size(); count++) {
                index++;
                index = (index + gameState.potentialCustomers.size()) % gameState.potentialCustomers.size();
                game.data.Character toInvite = (game.data.Character) gameState.potentialCustomers.elementAt(index);
                // A character is invited only if it is locked, has eligible participants, the shop's
                // appeal to its age band (slotLevels) reaches its threshold, its pending count is
                // below its capped level, and it has an active eligible participant.
                if (toInvite.isLocked && toInvite.eligibleParticipants.size() != 0 && gameState.slotLevels[toInvite.timeSlot] >= toInvite.vigorBonus && toInvite.activeCount < toInvite.getCappedLevel() && toInvite.hasActiveParticipant(true)) {
                    toInvite.incrementActiveCount();
                    invitedUnit = new game.unit.Unit(toInvite);
                    invitedUnit.mode2 = 0;
                    invitedUnit.setState(2);
                    invitedUnit.enterCell(cell);
                    gameState.shopCustomers.addElement(invitedUnit);
                    gameState.moveToEnd(invitedUnit);
                    if (toInvite.classId >= 0) {
                        game.data.Character partner = gameState.characters[toInvite.classId];
                        if (partner.isLocked && GameState.randomInt(10) == 0) {
                            game.unit.Unit partnerUnit = new game.unit.Unit(partner);
                            partnerUnit.mode2 = 0;
                            partnerUnit.setState(2);
                            partner.incrementActiveCount();
                            invitedUnit.childUnit = partnerUnit;
                            partnerUnit.linked = invitedUnit;
                            gameState.shopCustomers.addElement(partnerUnit);
                            gameState.moveToEnd(partnerUnit);
                        }
                    }
                    return invitedUnit;
                }
            }
            return null;
        }
        return invitedUnit;
    }

    /**
     * Finds the next open cell from (col, row) in the given direction, wrapping around the board.
     */
    private game.unit.Cell findNeighborTile(game.unit.Board board, int col, int row, int dir) {
        game.unit.Cell bestMove = null;
        if (dir == 2) {
            // true when the hover cell has no open cell beyond it in this direction
            boolean hoverAtEdge;
            if (gameState.cursorCell != null) {
                int hoverCol = gameState.cursorCell.col;
                int hoverRow = gameState.cursorCell.row + 1;
                while (true) {
                    if (hoverRow >= board.cells.length) {
                        hoverAtEdge = true;
                        break;
                    }
                    // A cell counts as a target only when its side is not 2, its kind is not
                    // exactly 16, and isOpenCell accepts it; every scan in this method uses the
                    // same test.
                    if (board.cells[hoverRow][hoverCol].side != 2 && board.cells[hoverRow][hoverCol].kind != 16 && isOpenCell(board, hoverCol, hoverRow)) {
                        hoverAtEdge = false;
                        break;
                    }
                    hoverRow++;
                }
            } else {
                hoverAtEdge = false;
            }
            int targetRow = row + 1;
            while (true) {
                if (targetRow >= board.cells.length) {
                    bestMove = null;
                    break;
                }
                if (board.cells[targetRow][col].side == 2 || board.cells[targetRow][col].kind == 16 || !isOpenCell(board, col, targetRow)) {
                    targetRow++;
                    continue;
                }
                bestMove = board.cells[targetRow][col];
                if (bestMove.linked != null) {
                    bestMove = bestMove.linked;
                }
                break;
            }
            if (bestMove != null) {
                return bestMove;
            }
            if (!hoverAtEdge) {
                int wrappedCol = (col + 1 + board.cells[row].length) % board.cells[row].length;
                for (int candidateRow = row + 1; candidateRow < board.cells.length; candidateRow++) {
                    if (board.cells[candidateRow][wrappedCol].side != 2 && board.cells[candidateRow][wrappedCol].kind != 16 && isOpenCell(board, wrappedCol, candidateRow)) {
                        bestMove = board.cells[candidateRow][wrappedCol];
                        if (bestMove.linked != null) {
                            bestMove = bestMove.linked;
                        }
                        break;
                    }
                }
            } else {
                for (int candidateRow = 0; candidateRow < board.cells.length; candidateRow++) {
                    if (board.cells[candidateRow][col].side != 2 && board.cells[candidateRow][col].kind != 16 && isOpenCell(board, col, candidateRow) && candidateRow != row) {
                        bestMove = board.cells[candidateRow][col];
                        if (bestMove.linked != null) {
                            bestMove = bestMove.linked;
                        }
                        break;
                    }
                }
            }
            if (bestMove == null) {
                int scanCol = col;
                while (true) {
                    row++;
                    if (row >= board.cells.length) {
                        row = 0;
                    } else if (board.cells[row][scanCol].side != 2 && board.cells[row][scanCol].kind != 16 && isOpenCell(board, scanCol, row)) {
                        bestMove = board.cells[row][scanCol];
                        if (bestMove.linked != null) {
                            bestMove = bestMove.linked;
                        }
                    } else if (row < board.cells.length) {
                        continue;
                    }
                    if (bestMove != null) {
                        return bestMove;
                    }
                    scanCol++;
                    if (scanCol >= board.cells[row].length) {
                        scanCol = 0;
                    }
                    row--;
                    if (scanCol == col) {
                        return bestMove;
                    }
                }
            }
            return bestMove;
        }
        if (dir == 0) {
            boolean hoverAtEdge = false;
            if (gameState.cursorCell != null) {
                int hoverCol = gameState.cursorCell.col;
                int hoverRow = gameState.cursorCell.row - 1;
                while (true) {
                    if (hoverRow < 0) {
                        hoverAtEdge = true;
                        break;
                    }
                    if (board.cells[hoverRow][hoverCol].side != 2 && board.cells[hoverRow][hoverCol].kind != 16 && isOpenCell(board, hoverCol, hoverRow)) {
                        break;
                    }
                    hoverRow--;
                }
            }
            int targetRow = row - 1;
            while (true) {
                if (targetRow < 0) {
                    bestMove = null;
                    break;
                }
                if (board.cells[targetRow][col].side == 2 || board.cells[targetRow][col].kind == 16 || !isOpenCell(board, col, targetRow)) {
                    targetRow--;
                    continue;
                }
                bestMove = board.cells[targetRow][col];
                if (bestMove.linked != null) {
                    bestMove = bestMove.linked;
                }
                break;
            }
            if (bestMove == null) {
                if (!hoverAtEdge) {
                    int wrappedCol = (col - 1 + board.cells[row].length) % board.cells[row].length;
                    for (int candidateRow = row - 1; candidateRow >= 0; candidateRow--) {
                        if (board.cells[candidateRow][wrappedCol].side != 2 && board.cells[candidateRow][wrappedCol].kind != 16 && isOpenCell(board, wrappedCol, candidateRow)) {
                            bestMove = board.cells[candidateRow][wrappedCol];
                            if (bestMove.linked != null) {
                                bestMove = bestMove.linked;
                            }
                            break;
                        }
                    }
                } else {
                    for (int candidateRow = board.cells.length - 1; candidateRow >= 0; candidateRow--) {
                        if (board.cells[candidateRow][col].side != 2 && board.cells[candidateRow][col].kind != 16 && isOpenCell(board, col, candidateRow) && candidateRow != row) {
                            bestMove = board.cells[candidateRow][col];
                            if (bestMove.linked != null) {
                                bestMove = bestMove.linked;
                            }
                            break;
                        }
                    }
                }
                if (bestMove == null) {
                    int scanCol = col;
                    while (true) {
                        row--;
                        if (row < 0) {
                            row = board.cells.length - 1;
                        } else if (board.cells[row][scanCol].side != 2 && board.cells[row][scanCol].kind != 16 && isOpenCell(board, scanCol, row)) {
                            bestMove = board.cells[row][scanCol];
                            if (bestMove.linked != null) {
                                bestMove = bestMove.linked;
                            }
                        } else if (row >= 0) {
                            continue;
                        }
                        if (bestMove != null) {
                            return bestMove;
                        }
                        scanCol--;
                        if (scanCol < 0) {
                            scanCol = board.cells[row].length - 1;
                        }
                        row++;
                        if (scanCol == col) {
                            break;
                        }
                    }
                    return bestMove;
                }
            }
            return bestMove;
        }
        if (dir == 1) {
            boolean hoverAtEdge = true;
            if (gameState.cursorCell != null) {
                int hoverRow = gameState.cursorCell.row;
                for (int hoverCol = gameState.cursorCell.col + 1; hoverCol < board.cells[hoverRow].length; hoverCol++) {
                    if (board.cells[hoverRow][hoverCol].side != 2 && board.cells[hoverRow][hoverCol].kind != 16 && isOpenCell(board, hoverCol, hoverRow)) {
                        hoverAtEdge = false;
                        break;
                    }
                }
            } else {
                hoverAtEdge = false;
            }
            int targetCol = col + 1;
            while (targetCol < board.cells[row].length) {
                if (board.cells[row][targetCol].side == 2 || board.cells[row][targetCol].kind == 16 || !isOpenCell(board, targetCol, row)) {
                    targetCol++;
                    continue;
                }
                bestMove = board.cells[row][targetCol];
                if (bestMove.linked != null) {
                    bestMove = bestMove.linked;
                }
                break;
            }
            if (bestMove != null) {
                return bestMove;
            }
            if (!hoverAtEdge) {
                int wrappedRow = (row + 1 + board.cells.length) % board.cells.length;
                for (int candidateCol = col + 1; candidateCol < board.cells[wrappedRow].length; candidateCol++) {
                    if (board.cells[wrappedRow][candidateCol].side != 2 && board.cells[wrappedRow][candidateCol].kind != 16 && isOpenCell(board, candidateCol, wrappedRow)) {
                        bestMove = board.cells[wrappedRow][candidateCol];
                        if (bestMove.linked != null) {
                            bestMove = bestMove.linked;
                        }
                        break;
                    }
                }
            } else {
                for (int candidateCol = 0; candidateCol < board.cells[row].length; candidateCol++) {
                    if (board.cells[row][candidateCol].side != 2 && board.cells[row][candidateCol].kind != 16 && isOpenCell(board, candidateCol, row) && candidateCol != col) {
                        bestMove = board.cells[row][candidateCol];
                        if (bestMove.linked != null) {
                            bestMove = bestMove.linked;
                        }
                        break;
                    }
                }
            }
            if (bestMove == null) {
                int scanRow = row;
                while (true) {
                    col++;
                    if (col < board.cells[scanRow].length) {
                        if (board.cells[scanRow][col].side != 2 && board.cells[scanRow][col].kind != 16 && isOpenCell(board, col, scanRow)) {
                            bestMove = board.cells[scanRow][col];
                            if (bestMove.linked != null) {
                                bestMove = bestMove.linked;
                            }
                        } else if (col < board.cells[scanRow].length) {
                            continue;
                        }
                    }
                    if (bestMove != null) {
                        return bestMove;
                    }
                    scanRow++;
                    if (scanRow >= board.cells.length) {
                        scanRow = 0;
                    }
                    col = -1;
                    if (scanRow == row) {
                        break;
                    }
                }
                return bestMove;
            }
            return bestMove;
        }
        if (dir == 3) {
            boolean hoverAtEdge = false;
            if (gameState.cursorCell != null) {
                int hoverRow = gameState.cursorCell.row;
                int hoverCol = gameState.cursorCell.col - 1;
                while (true) {
                    if (hoverCol < 0) {
                        hoverAtEdge = true;
                        break;
                    }
                    if (board.cells[hoverRow][hoverCol].side != 2 && board.cells[hoverRow][hoverCol].kind != 16 && isOpenCell(board, hoverCol, hoverRow)) {
                        break;
                    }
                    hoverCol--;
                }
            }
            int targetCol = col - 1;
            while (true) {
                if (targetCol < 0) {
                    bestMove = null;
                    break;
                }
                if (board.cells[row][targetCol].side == 2 || board.cells[row][targetCol].kind == 16 || !isOpenCell(board, targetCol, row)) {
                    targetCol--;
                    continue;
                }
                bestMove = board.cells[row][targetCol];
                if (bestMove.linked != null) {
                    bestMove = bestMove.linked;
                }
                break;
            }
            if (bestMove == null) {
                if (!hoverAtEdge) {
                    int wrappedRow = (row - 1 + board.cells.length) % board.cells.length;
                    for (int candidateCol = col - 1; candidateCol >= 0; candidateCol--) {
                        if (board.cells[wrappedRow][candidateCol].side != 2 && board.cells[wrappedRow][candidateCol].kind != 16 && isOpenCell(board, candidateCol, wrappedRow)) {
                            bestMove = board.cells[wrappedRow][candidateCol];
                            if (bestMove.linked != null) {
                                bestMove = bestMove.linked;
                            }
                            break;
                        }
                    }
                } else {
                    for (int candidateCol = board.cells[row].length - 1; candidateCol >= 0; candidateCol--) {
                        if (board.cells[row][candidateCol].side != 2 && board.cells[row][candidateCol].kind != 16 && isOpenCell(board, candidateCol, row) && candidateCol != col) {
                            bestMove = board.cells[row][candidateCol];
                            if (bestMove.linked != null) {
                                bestMove = bestMove.linked;
                            }
                            break;
                        }
                    }
                }
                if (bestMove == null) {
                    int scanRow = row;
                    while (true) {
                        if (--col >= 0) {
                            if (board.cells[scanRow][col].side != 2 && board.cells[scanRow][col].kind != 16 && isOpenCell(board, col, scanRow)) {
                                bestMove = board.cells[scanRow][col];
                                if (bestMove.linked != null) {
                                    bestMove = bestMove.linked;
                                }
                            } else if (col >= 0) {
                                continue;
                            }
                        }
                        if (bestMove != null) {
                            return bestMove;
                        }
                        if (--scanRow < 0) {
                            scanRow = board.cells.length - 1;
                        }
                        col = board.cells[scanRow].length;
                        if (scanRow == row) {
                            break;
                        }
                    }
                    return bestMove;
                }
            }
            return bestMove;
        }
        return null;
    }

    private void onFling(float velocity) {
        if (this.mode3 == 0) {
            if (velocity < 0.0F) {
                this.leftPanelMode = -1;
                this.nextDir = 5;
                this.sortRoutes();
            } else if (velocity > 0.0F) {
                this.leftPanelMode = 2;
                this.nextDir = -1;
                this.detach();
            }
        } else if (this.mode3 == 2) {
            if (velocity < 0.0F) {
                this.leftPanelMode = -1;
                this.nextDir = 0;
            } else if (velocity > 0.0F) {
                this.leftPanelMode = 5;
                this.nextDir = -1;
                this.sortRoutes();
            }
        } else if (this.mode3 == 5) {
            if (velocity < 0.0F) {
                this.leftPanelMode = -1;
                this.nextDir = 2;
                this.detach();
            } else if (velocity > 0.0F) {
                this.leftPanelMode = 0;
                this.nextDir = -1;
            }
        }

        if (velocity < 0.0F) {
            this.dirtyFlags |= 2;
            this.directionState &= 3;
            this.directionState |= 8;
        } else if (velocity > 0.0F) {
            this.dirtyFlags |= 2;
            this.directionState &= 3;
            this.directionState |= 4;
        }
    }

    private static void clearMapState(game.unit.Board board) {
        if (board.bestCost != Integer.MAX_VALUE && board.phase == 2) {
            board.setStatus(3);
            board.normalize();
        }
    }

    private void swapTiles(game.unit.Cell cellA, game.unit.Cell cellB) {
        int agentIndex = 0;
        if (cellB.subCells == null) {
            cellA.prepareSwap();
            cellB.prepareSwap();
            cellA.clearLinks();
            cellA.refresh();
            cellA.linkTo(cellB, true);
            cellB.finishSwap();
            game.data.Unit unitA = cellA.occupant;
            cellA.clearOccupant();
            cellA.setMachine((game.data.Machine) null);
            cellB.occupant = unitA;
            if (cellB.occupant != null) {
                cellB.occupant.incrementStreak();
            }
        } else {
            cellA.prepareSwap();
            cellB.prepareSwap();
            cellA.clearLinks();
            cellB.clearLinks();
            cellA.refresh();
            cellB.refresh();
            game.data.Unit unitA = cellA.occupant;
            game.data.Unit unitB = cellB.occupant;
            game.unit.Cell tempCell = new game.unit.Cell();
            tempCell.tile = cellA.tile;
            cellA.linkTo(tempCell, false);
            cellA.clearOccupant();
            cellB.linkTo(cellA, true);
            cellB.clearOccupant();
            tempCell.linkTo(cellB, true);
            cellA.finishSwap();
            cellB.finishSwap();
            cellB.occupant = unitA;
            if (cellB.occupant != null) {
                cellB.occupant.incrementStreak();
            }

            cellA.occupant = unitB;
            if (cellA.occupant != null) {
                cellA.occupant.incrementStreak();
            }
        }

        for (; agentIndex < gameState.characters.length; agentIndex++) {
            gameState.characters[agentIndex].addParticipant(cellA);
            gameState.characters[agentIndex].addParticipant(cellB);
        }

        this.gameState.playSound(24);
    }

	/**
	 * 情報パネル描画
	 */
	private void drawInfoPanel(Graphics g, int status)
	{
		int darkgray = Graphics.rgb(212, 212, 212);
		int gray = Graphics.rgb(233, 233, 233);
		int lightblue = Graphics.rgb(119, 152, 255);

		int green = Graphics.rgb(142, 204, 206);
		int lightgreen = Graphics.rgb(208, 234, 235);
		int red = Graphics.rgb(255, 179, 197);
		int lightpink = Graphics.rgb(255, 212, 222);
		Graphics.rgb(190, 255, 80);
		Graphics.rgb(255, 250, 198);

		int[] subColorTable = {Graphics.rgb(234, 232, 230), Graphics.rgb(247, 249, 251)};

		// パネル.
		g.setColor(darkgray);
		g.fillRect((float)(10 + 1), (float)(89 + 0), (float)(222), (float)(83));
		g.setColor(gray);
		g.fillRect((float)(10 + 2), (float)(89 + 1), (float)(222 - 2), (float)(83 - 2));
		g.setColor(lightblue);
		g.fillRect((float)(10 + 3), (float)(89 + 2), (float)(222 - 4), (float)(83 - 4));
		g.setClip((float)(10 + 4), (float)(89 + 3), (float)(222 - 6), (float)(83 - 6));
		for (int i = 4; i < 220 - 4; i += (44 - 8))
		{
			gameState.imageSetMain.sprites[108].draw(g, (float)(i + 10), (float)(89 + 3),
				gameState.imageSetMain.images, 0);
		}
		g.clearClip();

		// パネルの表示内容.
		if (status == 0 || status == 1)
		{
			int height = status == 0 ? actionTicks : 20;

			//緑の線.
			g.setColor(green);

			g.drawLine(13.0f, 159.0f, 231.0f, 159.0f);

			// 月ごとの棒を立てる.

			// 基準幅を決める.

			long max = 10000;
			for (int i = 0; i < gameState.monthlyProfits.length; ++i)
			{
				long value = gameState.monthlyProfits[i];
				if (value < 0) value *= -1;
				if (max < value) max = value;
			}

			// 月のそれぞれに対する処理.

			//棒の位置.
			int rx = 55;

			// This starts one month before values[5], wrapped into 0..11. The loop increments
			// before drawing, so the first label is the current month and the labels then run
			// through twelve consecutive months. Example: values[5]=0 gives a start of 11, and
			// the first label shows 0.
			int mszer = (gameState.playRecord.values[5] + 12 - 1) % 12;
			for (int m = 0; m < 12; ++m)
			{
				g.setColor(lightgreen);
				g.fillRect((float)(rx), (float)(160), (float)(53 - 40), (float)(27 - 18));
				g.setColor(subColorTable[(m + 1) % 2]);
				g.fillRect((float)(rx + 1), (float)(160), (float)(51 - 40), (float)(27 - 18));
				mszer = (mszer + 1) % 12;
				gameState.fontSet.sprites[33].draw(g, (float)(rx), (float)(160 + 1),
					gameState.fontSet.images, mszer);

				{
					int h = 0;

					// 棒を伸ばす.
					if (m != 0 && m - 1 < gameState.monthlyProfits.length)
					{
						// 係数.
						long v = gameState.monthlyProfits[m];
						int negative = 0;

						if (v < 0)
						{
							negative = 1;
							v *= -1;
						}

						long k = (1000 * v / max * 48L / 1000L);

						//高さ仮設定.
						h = (int)k;

						if (h == 0 && v > 0) h = 1;

						// 当月のばあい
						if (m == 11 && height < 20)
						{
							h = h * height / 20;
							v = v * height / 20;
						}

						// 棒の位置を決める.
						int gx = ((53 - 40) * m) + 40 + 15;
						// ＋はプラス. -はマイナス.
						if (negative == 1)
						{
							//マイナスの場合.
							GameState.drawGauge(g, 2 + gx, 159 - h,
								gameState.imageSetMain.sprites[45],
								gameState.imageSetMain.images, 1,
								1000, (int)((v * 1000) / max));
						}
						else
						{
							//プラスの場合.
							GameState.drawGauge(g, 2 + gx, 159 - h,
								gameState.imageSetMain.sprites[45],
								gameState.imageSetMain.images, 0,
								1000, (int)((v * 1000) / max));
						}
						if (m == 11)
						{
							// 当月の枠.
							long cur = gameState.monthlyProfits[m];
							if (cur < 0) cur *= -1;
							if (((cur * 100) / max) < 30)
							{
								g.setColor(red);
								g.drawRect(rx - 1, 89 + 43, (56 - 40) - 3, 51 - 13);
								g.setColor(lightpink);
								g.drawRect(rx, 89 + 44, (54 - 40) - 3, 50 - 14);
							}
							else
							{
								g.setColor(red);
								g.drawRect(rx - 1, 89 + 20, (56 - 40) - 3, 78 - 17);
								g.setColor(lightpink);
								g.drawRect(rx, 89 + 21, (54 - 40) - 3, 77 - 18);
							}
						}
					}
				}
				rx += 53 - 40;
			}

			// 損益の固定部分.

			g.setColor(lightgreen);
			g.fillRect((float)(42), (float)(160), (float)(53 - 40), (float)(27 - 18));
			g.setColor(subColorTable[0]);
			g.fillRect((float)(42 + 1), (float)(160), (float)(51 - 40), (float)(27 - 18));
			gameState.fontSet.sprites[33].draw(g, (float)(42), (float)(160 + 1),
				gameState.fontSet.images, 12 - 1 + 1);

			g.setColor(GameState.colorCaption);
			g.drawStyledText(TextStyle.parse("12, , -1"), "\u4eca\u6708\u5229\u76ca", 10 + 10, 89 + 5, 1);

			if ((gameState.getStatC() > 0 ? 1 : 0) == 1)
			{
				if ((actionTicks / 4) % 4 != 0)
				{
					gameState.imageSetMain.sprites[73].draw(g, (float)(61 + 10), (float)(84 + 9),
						gameState.imageSetMain.images, 0);
				}
			}

			g.setColor(GameState.colorGray);
			if (!LocaleUtil.useFontRendering() || gameState.saveData.values[17] != 0)
			{
				g.drawStyledText(TextStyle.parse("12, , -1"),
					formatMoney("\u5186", gameState.getMonthlyBalance()),
					222, 89 + 5, 4);
			}
			else
			{
				g.drawStyledText(TextStyle.parse("12, , "),
					GameState.formatMoneyA(gameState.getMonthlyBalance()),
					222, 89 + 5, 4);
			}
		}

		if (status == 2 || status == 3)
		{
			// 気象.
			int baseColor = Graphics.rgb(204, 255, 154);
			int height = actionTicks;

			if (status == 3) height = 20;

			int th = 20;
			final int footTop = 89 + 27;

			if (height > th) height = th;

			// 年月.
			int year = gameState.playRecord.values[4] + 1;
			int month = gameState.playRecord.values[5] + 1;
			g.setColor(GameState.colorGray);
			g.drawStyledText(TextStyle.parse("12, ,"),
				StringUtil.format(LocaleUtil.translate("<0>\u5e74\u76ee <1>\u6708"), year + "\t" + month),
				120, 89 + 5, 2);

			// Adding 12 before the modulo keeps the result in 0..11 when values[5] is 0. Java's
			// % would otherwise give -1.
			int prevMonth = (gameState.playRecord.values[5] - 1 + 12) % 12;
			int weatherN = gameState.weatherPlan[prevMonth];
			int weatherN2 = gameState.weatherPlan[gameState.playRecord.values[5]];

			g.setColor(baseColor);
			if (!LocaleUtil.useFontRendering())
			{
				g.fillRect(10 + 150, footTop, 62, 20);
			}
			else
			{
				g.fillRect(10 + 150, footTop, 58, 20);
			}

			g.setColor(GameState.colorLabel);
			if (!LocaleUtil.useFontRendering())
			{
				g.drawStyledText(TextStyle.parse("9, , +1"),
					"\u5929\u6c17",
					121, footTop + 5, 1);
			}
			else
			{
				g.drawString("\u5929\u6c17",
					129, footTop + 5, 1);
			}

			// 前月の天気.
			int tempY = footTop + height;
			if (th - height > 0)
			{
				g.clipRect(0, tempY, panelWidth, th - height);
				gameState.imageSetMain.sprites[48].draw(g, (float)(153 + 10), (float)(tempY),
					gameState.imageSetMain.images, weatherN);
				g.setColor(GameState.labelColors[weatherN]);
				if (!LocaleUtil.useFontRendering())
				{
					g.drawString(GameState.weatherLabels[weatherN], 176 + 9, tempY + 5, 1);
				}
				else
				{
					g.drawString(GameState.weatherLabels[weatherN], 176 + 10, tempY + 5, 1);
				}
				g.restoreClip();
			}

			// 今月の天気.
			tempY -= th;
			g.clipRect(0, footTop, panelWidth, th);
			gameState.imageSetMain.sprites[48].draw(g, (float)(153 + 10), (float)(tempY), gameState.imageSetMain.images, weatherN2);
			g.setColor(GameState.labelColors[weatherN2]);
			if (!LocaleUtil.useFontRendering())
			{
				g.drawString(GameState.weatherLabels[weatherN2], 176 + 9, tempY + 5, 1);
			}
			else
			{
				g.drawString(GameState.weatherLabels[weatherN2], 176 + 10, tempY + 5, 1);
			}
			g.restoreClip();

			// 景気.
			int badLoan = gameState.economyPlan[prevMonth];
			int prosperity = gameState.economyPlan[gameState.playRecord.values[5]];

			g.setColor(baseColor);
			if (!LocaleUtil.useFontRendering())
			{
				g.fillRect(10 + 45, footTop, 62, 20);
			}
			else
			{
				g.fillRect(10 + 45, footTop, 70, 20);
			}

			g.setColor(GameState.colorLabel);
			if (!LocaleUtil.useFontRendering())
			{
				g.drawStyledText(TextStyle.parse("9, , +1"),
					"\u666f\u6c17",
					10 + 5, footTop + 5, 1);
			}
			else
			{
				g.drawString("\u666f\u6c17",
					10 + 12, footTop + 5, 1);
			}

			// 前月の景気.
			tempY = footTop + height;
			if (th - height > 0)
			{
				g.clipRect(0, tempY, panelWidth, th - height);
				gameState.imageSetMain.sprites[47].draw(g, (float)(63 - 6), (float)(tempY),
					gameState.imageSetMain.images, badLoan);
				g.setColor(GameState.labelColors[badLoan]);
				if (!LocaleUtil.useFontRendering())
				{
					g.drawString(GameState.economyLabels[badLoan], 92 - 14, tempY + 5, 1);
				}
				else
				{
					g.drawString(GameState.economyLabels[badLoan], 92 - 6, tempY + 5, 1);
				}
				g.restoreClip();
			}

			// 今月の景気.
			tempY -= th;
			g.clipRect(0, footTop, panelWidth, th);
			gameState.imageSetMain.sprites[47].draw(g, (float)(63 - 6), (float)(tempY), gameState.imageSetMain.images, prosperity);
			g.setColor(GameState.labelColors[prosperity]);
			if (!LocaleUtil.useFontRendering())
			{
				g.drawString(GameState.economyLabels[prosperity], 92 - 14, tempY + 5, 1);
			}
			else
			{
				g.drawString(GameState.economyLabels[prosperity], 92 - 6, tempY + 5, 1);
			}
			g.restoreClip();

			// イベント.
			g.setColor(GameState.colorCaption);
			g.drawString("\uff72\uff8d\uff9e\uff9d\uff84",
				10 + 24, 89 + 59, 2);

			String explain = null;
			int cnt = 0;

			for (int i2 = 0; i2 < gameState.floors.length; i2++)
			{
				if (gameState.floors[i2].isActive == false) continue;
				if (gameState.floors[i2].scheduleKind != 1) continue;

				if (explain == null)
				{
					explain = gameState.shopEvents[gameState.floors[i2].targetIndex].message;
				}
				cnt++;
			}
			if (cnt == 0)
			{
				explain = "本日の予定はありません";
			}
			else
			{
				if (cnt > 1)
				{
					explain = StringUtil.format(
						LocaleUtil.translate("<0>\u306a\u3069"),
						explain);
				}
			}

			g.setColor(GameState.colorGray);
			g.drawString(explain, 36 + 42, 89 + 59, 1);
		}

		// 順位表示.

		if ((status == 0 && actionTicks > 20) ||
			status != 0)
		{
			// 今月の順位.
			int cnt = gameState.getTimerPoints();

			// アイコン点滅の有無.
			int futurity = 0;
			if (gameState.getStatC() > 0)
			{
				futurity = 1;
			}

			if (cnt == 1 && futurity == 0) return;

			int bgColor = Graphics.rgb(255, 195, 83);
			int bgColor2 = Graphics.rgb(223, 169, 0);
			int white = Graphics.rgb(255, 215, 91);
			int lightred = Graphics.rgb(255, 99, 129);
			final int lightred2 = Graphics.rgb(255, 39, 51);
			final int darkred = Graphics.rgb(114, 0, 20);
			final int darkred2 = Graphics.rgb(95, 0, 4);

			g.setColor(bgColor);
			g.fillRect((float)(10 + 55), (float)(89 + -56), (float)(126 - 10), (float)(133 - 83));

			g.setColor(bgColor2);
			g.fillRect((float)(10 + 56), (float)(89 + -55), (float)((125 - 10) - 1), (float)(132 - 84));
			g.setColor(white);
			g.fillRect((float)(10 + 57), (float)(89 + -54), (float)((124 - 10) - 2), (float)((131 - 84) - 1));
			g.setColor(lightred);
			g.fillRect((float)(10 + 58), (float)(89 + -53), (float)((123 - 10) - 3), (float)((130 - 84) - 2));
			g.setColor(darkred);
			g.fillRect((float)(10 + 59), (float)(89 + -52), (float)((122 - 10) - 4), (float)((129 - 84) - 3));
			g.setColor(lightred2); //middle red.
			g.fillRect((float)(10 + 58), (float)(89 + -52), (float)((123 - 10) - 3), (float)(50 - 33));
			g.setColor(darkred2);
			g.fillRect((float)(10 + 59), (float)(89 + -52), (float)((122 - 10) - 4), (float)(49 - 32));

			g.setColor(Graphics.rgb(255, 255, 255));

			g.drawString(gameState.playRecord.names[0],
					10 + 110, 89 + -51, 2);
			g.drawString("\u4eca\u6708 ",
					10 + 65, 89 + -23, 1);
			GameState.drawNumber(g, gameState.fontSet, 23, Integer.MAX_VALUE, cnt, Integer.MAX_VALUE, 130 - 0, 60 - 0, 2);
			g.drawString("\u4f4d",
					10 + 150, 89 + -23, 1);

			if (futurity == 1)
			{
				if ((actionTicks / 4) % 4 != 0)
				{
					gameState.imageSetMain.sprites[73].draw(g, (float)(10 + 60), (float)(89 + -25), gameState.imageSetMain.images, 0);
				}
			}
		}
	}

	/**
	 * アイコンの描画
	 */
	private void drawStatusIcon(Graphics g, int cframe, int iconC)
	{
		int ox = g.getTranslateX();
		int oy = g.getTranslateY();

		g.setTranslate(0, 0);

		if (iconC != 2147483647)
		{
			int h = mode3 == 0 ? 45 : 27;
			int dy = -g.getTranslateY();
			gameState.imageSetMain.sprites[55].draw(g, (float)(10 - 2), (float)(h - dy), gameState.imageSetMain.images, cframe);
			gameState.imageSetMain.sprites[56].draw(g, (float)((cframe * 13) + 10 - 2 - (frameCounter % 12 / 4)), (float)(h + 5 - dy), gameState.imageSetMain.images, 0);
			gameState.imageSetMain.sprites[56].draw(g, (float)((cframe * 13) + 10 - 2 + 12 + (frameCounter % 12 / 4)), (float)(h + 5 - dy), gameState.imageSetMain.images, 1);
		}

		g.setTranslate(ox, oy);
	}

	/**
	 * セルが空いているか、条件を満たすユニットがいればtrue
	 */
	private static boolean isOpenCell(Board board, int col, int row)
	{
		return
		board.cells[row][col].machine == null ||
		(board.cells[row][col].machine.armed &&
		board.cells[row][col].waitCount <= 2 && board.cells[row][col].level <= 9);
	}

	/**
	 * entriesの中でcurの次にあるセルを返す. 無ければnull
	 */
	private Cell queueUnitCommands(Cell cur)
	{
		boolean searchEndCell = false;
		Cell selectUnit = null;

		for (int i = 0; i < entries.size(); i++)
		{
			int[] state = (int[])(entries.elementAt(i));
			int battle = state[0];
			int col = state[1];
			int row = state[2];

			if (searchEndCell == true)
			{
				selectUnit = gameState.floors[battle].cells[row][col];
				break;
			}
			else if (gameState.floors[battle].cells[row][col] == cur)
			{
				searchEndCell = true;
			}
		}

		return selectUnit;
	}

	private void updateDirection(float dir)
	{
		// 上位2ビットを残し, 下位2ビットに向きを設定する.
		if (dir < 0)
		{
			dirtyFlags |= 0x01;
			directionState &= (8 | 4);
			directionState |= (1 | 0);
		}
		else if (dir > 0)
		{
			dirtyFlags |= 0x01;
			directionState &= (8 | 4);
			directionState |= (2 | 0);
		}
	}

	/**
	 * 画面最上部に表示されるステータスバー
	 */
	private void drawStatusBar(Graphics g)
	{
		int ox = g.getTranslateX();
		int oy = g.getTranslateY();

		g.setTranslate(ox, 0);

		// 背景の描画.
		if (dragging)
		{
			dragging = false;

			gameState.imageSetMain.sprites[13].draw(g, (float)(0), (float)(0), gameState.imageSetMain.images);

			gameState.fontSet.sprites[12].draw(g, (float)(10 + 13), (float)(5), gameState.fontSet.images, 0);
			gameState.fontSet.sprites[12].draw(g, (float)(10 + 45), (float)(5), gameState.fontSet.images, 1);
		}

		Sprite image = gameState.imageSetMain.images[gameState.imageSetMain.animations[13].getFrame(0, 0)[1]];

		// 年目.

		if (selectedRow != gameState.playRecord.values[4])
		{
			g.drawRegion(
				image,
				1,
				8,
				1,
				8,
				22, 10);

			GameState.drawNumber(
				g, gameState.fontSet, 9, Integer.MAX_VALUE,
				gameState.playRecord.values[4] + 1, Integer.MAX_VALUE,
				21, 8,
				4);

			selectedRow = gameState.playRecord.values[4];
		}

		// 月.

		if (selectedCol != gameState.playRecord.values[5])
		{
			g.drawRegion(
				image,
				33,
				4,
				33,
				4,
				22, 14);

			GameState.drawNumber(
				g, gameState.fontSet, 10, Integer.MAX_VALUE,
				gameState.playRecord.values[5] + 1, Integer.MAX_VALUE,
				33 + 20, 4,
				4);

			selectedCol = gameState.playRecord.values[5];
		}

		// 何時・分.

		int time = gameState.getTimeOfDay();

		int hour = time / 60 / 60;
		int minute = time / 60 % 60 / 10 * 10;

		// x, y, srcx, srcy, w, h
		if (attackCount != hour)
		{
			g.drawRegion(
				image,
				92,
				9,
				92,
				9,
				15, 9);

			GameState.drawCounter(g, gameState.fontSet, hour, 82 + 10);

			attackCount = hour;
		}

		if (hoverRow != minute)
		{
			g.drawRegion(
				image,
				110,
				9,
				110,
				9,
				15, 9);

			GameState.drawCounter(g, gameState.fontSet, minute, 100 + 10);

			hoverRow = minute;
		}

		// 金表示.

		if (lastTouchTime != gameState.playRecord.amounts[0])
		{
			g.drawRegion(
				image,
				129,
				5,
				129,
				5,
				96, 14);

			// saveData.values[17] selects the money style. Zero uses drawMoney, and any other
			// value draws a yen string with an icon.
			if (gameState.saveData.values[17] == 0)
			{
				Font _ft = g.getFont();

				_ft.setSize(12);
				g.setFont(_ft);

				gameState.drawMoney(g, gameState.fontSet, gameState.playRecord.amounts[0], 235 - 11);

				GameState.drawOverlay(g);
			}
			else
			{
				Font _ft = g.getFont();

				_ft.setSize(12);
				g.setFont(_ft);

				g.drawRegion(image, 225, 7, 214, 7, 11, 11);

				g.drawString(formatMoney("\u5186", gameState.playRecord.amounts[0]),
					235 - 1, 6,
					4);

				GameState.drawOverlay(g);
			}

			lastTouchTime = gameState.playRecord.amounts[0];
		}

		g.setTranslate(ox, oy);
	}

	/**
	* Runs one frame of the screen; cursorY records how far the frame got.
	*/
	private boolean queueCommand(int pass) throws IOException, InterruptedException {
		boolean result = true;        cursorX = 210;cursorY = 0;
		
		
		
		if (mode3 == 0 && focusIndex != -1) {
			dragStartY++;
			if (dragStartY > 4) {
				focusIndex = -1;
				abort();
			}
		}        cursorY = 10;if (pendingCommand != null) {
			if (pass > 0) {
				return result; 
			}
			try {
				if (pendingCommand.type == 105) {
					Screen.show(GameState.label);
					Thread.sleep(2000);
					this.menuHandler.restart();
					return result;
				}
			} finally {
				this.pendingCommand = null;
			}
		}        gameState.playSound(gameState.getLevel());        cursorY = 20;
		
		
		this.frameCounter = (this.frameCounter + 1) % Integer.MAX_VALUE;
		this.actionTicks = (this.actionTicks + 1) % Integer.MAX_VALUE;
		if (gameState.getStatF() == 2 && this.actionTicks >= 20) {
			gameState.onPhaseChanged(3);
		}
		if (this.cooldownTimer != Integer.MAX_VALUE) {
			this.cooldownTimer = (this.cooldownTimer + 1) % Integer.MAX_VALUE;
			if (this.cooldownTimer > 100) {
				this.cooldownTimer = Integer.MAX_VALUE;
			}
		}        cursorY = 30;int hour = gameState.getTimeOfDay() / 3600;
		boolean flag = false;if( !gameState.openedToday || gameState.openedToday && hour%3 == 0 ){
			int stat = gameState.getStatA();
			if (stat == 3 || stat == 4) {
				flag = true;
			}
		}if( (hour >= 7 && hour < 21 && gameState.playRecord.values[30] > 0 ) ){
			
			flag = true;
		}if(flag == true){
			gameState.weatherFrame = (gameState.weatherFrame + 1) % 40;
		}        cursorY = 40;gameState.doNothing();
		cursorY = 50;
		if (pass > 0 && this.menuHandler.getCurrentScene() != this) {
			result = false;
			
		} else {
			animTimer--;
			if (animTimer >= 0) animTimer--;
			cursorY = 60;
			
			if (this.mode3 != 0 && this.mode3 != 2 && this.mode3 != 5) {
				if (this.mode3 == 1 || this.mode3 == 3 || this.mode3 == 4) {
					cursorY = 770;
					if (pass == 0) {
						cursorY = 780;
						Board tb = gameState.floors[gameState.currentFloor];
						cursorY = 790;
						if (gameState.cursorCell == null || gameState.currentFloor != gameState.cursorCell.board.priority) {
							cursorY = 800;
							gameState.setCurrentUnit(null);
							for (int y = 0; y < tb.cells.length; y++) {
								for (int x = 0; x < tb.cells[y].length; x++) {
									Cell cell = tb.cells[y][x];
									if (cell.side == 2) continue;
									if (cell.machine == null || (cell.machine.armed && cell.item == null && cell.waitCount <= 2 && cell.level <= 9)) {
										gameState.setCurrentUnit(cell);
									}
									break;
								}
								if (gameState.cursorCell != null) break;
							}
							cursorY = 810;
						}
						cursorY = 820;if( keys.isPressed(131072) ){
							cursorY = 830;this.actionCount = (this.actionCount + 1) % Integer.MAX_VALUE;repeatCount++;
							boolean step = false;
							if (repeatCount < 20) {
								if (repeatCount % 5 == 0) step = true;
							} else {
								if (repeatCount % 2 == 0) step = true;
							}
							if (step == true) {
								Cell cell = this.findNeighborTile(tb, gameState.cursorCell.col, gameState.cursorCell.row, 0);
								if (cell != null) {
									gameState.setCurrentUnit(cell);
									gameState.updateTooltip(cell);
									gameState.setTarget(cell);
								}
							}
							cursorY = 840;
						} else if (keys.isPressed(524288)) {
							cursorY = 850;this.actionCount = (this.actionCount + 1) % Integer.MAX_VALUE;
							Cell cell = this.findNeighborTile(tb, gameState.cursorCell.col, gameState.cursorCell.row, 2);
							if (cell != null) {
								gameState.setCurrentUnit(cell);
								gameState.updateTooltip(cell);
								gameState.setTarget(cell);
							}
							cursorY = 860;
						} else if (keys.isPressed(262144)) {
							cursorY = 870;this.actionCount = (this.actionCount + 1) % Integer.MAX_VALUE;repeatCount++;
							boolean step = false;
							if (repeatCount < 20) {
								if (repeatCount % 5 == 0) step = true;
							} else {
								if (repeatCount % 2 == 0) step = true;
							}
							if (step == true) {
								Cell cell =  this.findNeighborTile(tb, gameState.cursorCell.col, gameState.cursorCell.row, 1);
								if (cell != null) {
									gameState.setCurrentUnit(cell);
									gameState.updateTooltip(cell);
									gameState.setTarget(cell);
								}
							}
							cursorY = 880;
						} else if (keys.isPressed(65536)) {
							cursorY = 890;this.actionCount = (this.actionCount + 1) % Integer.MAX_VALUE;repeatCount++;
							boolean step = false;
							if (repeatCount < 20) {
								if (repeatCount % 5 == 0) step = true;
							} else {
								if (repeatCount % 2 == 0) step = true;
							}
							if (step == true) {
								Cell cell = this.findNeighborTile(tb, gameState.cursorCell.col, gameState.cursorCell.row, 3);
								if (cell != null) {
									gameState.setCurrentUnit(cell);
									gameState.updateTooltip(cell);
									gameState.setTarget(cell);
								}
							}
							cursorY = 900;
						} else if (keys.wasPressed(1048576)) {
							cursorY = 910;repeatCount = 0;
							if (gameState.cursorCell != null) {
								cursorY = 920;
								Machine machine = gameState.cursorCell.machine;
								if (gameState.cursorCell.kind != 16) {
									if( this.mode3 == 1 ){
										cursorY = 930;
										if( machine == null ){
											this.setState( 0 );
											return this.showWidget( new ShopScreen(11) );
										} else {
											return this.showWidget( new ShopScreen(22) );
										}
									}
									if (this.mode3 == 3) {
										cursorY = 940;
										if (gameState.movingCell.width * gameState.movingCell.height != gameState.cursorCell.width * gameState.cursorCell.height) {
											return this.showWidget( ShopScreen.fromName("設置ｻｲｽﾞが合いません。") );
										}
										cursorY = 950;
										
										int registerCount = 0;
										if (gameState.cursorCell.machine != null && (gameState.cursorCell.machine.kind == 36 || gameState.cursorCell.machine.kind == 37)) {
											registerCount++;
										}
										
										if (gameState.movingCell.machine != null && (gameState.movingCell.machine.kind == 36 || gameState.movingCell.machine.kind == 37)) {
											registerCount++;
										}
										if (gameState.movingCell != gameState.cursorCell) {
											
											if (gameState.cursorCell.kind == 7 || gameState.cursorCell.kind == 11 || gameState.cursorCell.kind == 12) {
												return this.showWidget( ShopScreen.fromName("設置中です。") );
											}
											
											if (gameState.cursorCell.machine != null) {
												if( (gameState.cursorCell.machine.kind == 36 || gameState.cursorCell.machine.kind == 37) ){
													if( gameState.countSpecialActors() <= registerCount ){
														return this.showWidget( ShopScreen.fromName("レジを移動できません。") );
													} else if(gameState.cursorCell.getVisitorCount() > 0 || gameState.cursorCell.visitors.size() > 0){
														return this.showWidget( ShopScreen.fromName("人がいるときに\nレジを移動できません。") );
													}
												}
												if(gameState.cursorCell.machine.kind == 36) {
													if (gameState.cursorCell.getVisitorCount() > 0 || gameState.cursorCell.visitors.size() > 0) {
														return this.showWidget( ShopScreen.fromName("人がいるときに\nｻｰﾋﾞｽｶｳﾝﾀｰを移動できません。") );
													}
												}
											}
											
											
											this.swapTiles(gameState.movingCell, gameState.cursorCell);
											gameState.movingCell = null;
											this.setState(0);
										}
										cursorY = 960;
									} else if( this.mode3 == 4 ){
										cursorY = 970;
										
										if (gameState.cursorCell.kind != 16 && gameState.cursorCell.machine != null) {
											cursorY = 980;
											
											if( gameState.chosenItem.type == 25 || gameState.chosenItem.type == 26 || gameState.chosenItem.type == 27 ){
												return this.showWidget( ShopScreen.fromName("アイテムを利用できない設備です") );
											}
											
											if (gameState.cursorCell.machine.mode != 0) {
												if( gameState.cursorCell.machine.kind == 36 || gameState.cursorCell.machine.kind == 37 || gameState.cursorCell.machine.kind == 38 ){
													return this.showWidget( ShopScreen.fromName("アイテムを利用できない設備です") );
													
												} else if( gameState.chosenItem.type == 9 ){
													if( gameState.cursorCell.machine.minValue == 0 ){
														return this.showWidget( ShopScreen.fromName("アイテムを利用できない設備です") );
													}
												}
											}
											
											ShopScreen screen = new ShopScreen(29);
											screen.clothesInfo = gameState.chosenItem;
											screen.activeRoom = gameState.cursorCell;
											this.showWidget(screen);
											gameState.chosenItem.decrementCount();
											if (gameState.chosenItem.count == 0) {
												
												this.setState(0);
												this.showWidget( new ShopScreen(26) );
											}
											cursorY = 990;
										}
										cursorY = 1000;
									}
								}
							} else {
								gameState.updateTooltip(null);
							}
							cursorY = 1010;
						} else {
							if (GameState.isFlagSet(14)) {
								this.repeatCount = -1;
								int floor = gameState.currentFloor;
								while (true) {
									floor++;floor = (floor + this.gameState.floors.length) % this.gameState.floors.length;
									if (this.gameState.floors[floor].active) {
										break;
									}
								}  if (floor != this.gameState.currentFloor) {
									this.gameState.setCurrentUnit(null);
									this.gameState.currentFloor = floor;
								}
								this.animTimer = 100;
								this.gameState.updateTooltip(null);
								
							} else if (GameState.isFlagSet(3)) {
								if (this.mode3 == 4) {
									this.showWidget( new ShopScreen(26) );
								}
								this.repeatCount = -1;
								this.setState(0);
								this.gameState.updateTooltip(null);
								
							} else {
								this.repeatCount = -1;
							}
						}
						cursorY = 1020;cursorY = 1030;
					}
					cursorY = 1040;for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
						Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
						cell.setActive(false);
						cell.reset();
						cell.refresh();
					}
					cursorY = 1050;for (int u2 = 0; u2 < this.gameState.floorPeople.size(); u2++) {
						Unit unit = (Unit) this.gameState.floorPeople.elementAt(u2);
						unit.popCommand(false);
						unit.tickCooldown(false);
					}
					cursorY = 1060;
					
				}
				
			} else {
				if(pass == 0){
					cursorY = 70;if( this.mode3 == 0 ){
					cursorY = 80;
					if (keys.wasPressed(131072)) {
						cursorY = 90;
						this.takeTurn();
					} else if (keys.wasPressed(524288)) {
						cursorY = 110;
						this.nextStage();
					} else if (keys.wasPressed(262144)) {
						cursorY = 130;
						if( this.mode3 == 0 ){
							this.setState(5);
							this.sortRoutes();
						} else if( this.mode3 == 5 ){
							this.setState(2);
							this.detach();
						} else if( this.mode3 == 2 ){
							this.setState(0);
						}
						cursorY = 140;
					} else if (keys.wasPressed(65536)) {
						cursorY = 150;
						if (this.mode3 == 5) {
							this.setState(0);
						} else if( this.mode3 == 2 ){
							this.setState(5);
						} else {
							this.setState(2);
							this.detach();
						}
						cursorY = 160;
					} else if( keys.wasPressed(1048576) ){
						cursorY = 170;int phase = gameState.getStatF();
						if( phase != -1 ){
							phase++;if (phase > 3) {
								this.actionTicks = 0;
								phase = -1;
							}
							if (phase == 2) {
								this.actionTicks = 0;
							}
							
							this.gameState.onPhaseChanged(phase);
						} else {
							if(gameState.playRecord.values[8] == 0){
								gameState.findItem(46);
							}
							this.setState(1);
						}
						if (this.gameState.cursorCell == null) {
							cursorY = 800;
							Board tb = this.gameState.floors[this.gameState.currentFloor];
							for (int y = 0; y < tb.cells.length; y++) {
								for (int x = 0; x < tb.cells[y].length; x++) {
									Cell cell = tb.cells[y][x];
									if (cell.side == 2) continue;
									if (cell.machine == null || (cell.machine.armed && cell.item == null && cell.waitCount <= 2 && cell.level <= 9)) {
										this.gameState.setCurrentUnit(cell);
									}
									break;
								}
								if (this.gameState.cursorCell != null) break;
							}
							cursorY = 810;
						}
						cursorY = 180;
					}
					cursorY = 190;if (GameConfig.online) {
						if( keys.wasPressed(128) ){
							GameConfig.logging = !GameConfig.logging;
							GameConfig.trial = !GameConfig.trial;
						}
						if( keys.wasPressed(256) ){
							GameConfig.secure = !GameConfig.secure;
						}
						if( keys.wasPressed(512) ){
							GameConfig.preview = !GameConfig.preview;
						}
					}
					if(GameConfig.online){
						if( keys.wasPressed(2) ){
							GameConfig.network = !GameConfig.network;
						}
					}
					if( GameState.isFlagSet(8) ){
						return this.showWidget( focusCell );
					} else if( GameState.isFlagSet(7) ){
						return this.showWidget( new ShopScreen(7) );
					}
					cursorY = 200;
					
				} else if( this.mode3 == 2 ){
					cursorY = 210;int lineHeight = 16;int y = 95;
					int visibleRows = (display.getHeight() - y) % lineHeight;
					visibleRows = (display.getHeight() - y - visibleRows) / lineHeight;
					if (keys.isPressed(131072) && this.dirtyFlags == 0) {
						cursorY = 220;
						Cell cell = this.findNextItem(gameState.cursorCell);
						if( cell != null ){
							gameState.setCurrentUnit(cell);
							cursorIndex--;
							
						} else {
							cell = this.planTurn();
							gameState.setCurrentUnit(cell);
							cursorIndex = this.indexOfEntry( gameState.cursorCell );
							goldCount = (entries.size() - visibleRows);
						}
						if (cursorIndex - goldCount < 0) {
							goldCount--;
						}
						
						if( goldCount < 0 ){
							goldCount = 0;
						}
						cursorY = 230;
					} else if( keys.isPressed(524288) && dirtyFlags == 0){
						cursorY = 240;
						if (cursorIndex == this.entries.size() - 1) {
							Cell cell = this.addUnitCommand();
							gameState.setCurrentUnit(cell);
							cursorIndex = this.indexOfEntry( gameState.cursorCell );
							goldCount = 0;
						} else {
							Cell cell = this.queueUnitCommands(this.gameState.cursorCell);
							if(cell != null){
								gameState.setCurrentUnit(cell);
								cursorIndex++;
								
							} else {
								
								cell = this.addUnitCommand();
								gameState.setCurrentUnit(cell);
								cursorIndex = this.indexOfEntry( gameState.cursorCell );
							}
						}
						if (goldCount < cursorIndex - (visibleRows - 1)) {
							
							goldCount = cursorIndex - (visibleRows - 1);
						}
						if( goldCount < 0 ){
							goldCount = 0;
						}
						cursorY = 250;
					} else if( keys.wasPressed(262144) ){
						cursorY = 260;this.setState(0);
						if( this.gameState.cursorCell != null && this.gameState.currentFloor != this.gameState.cursorCell.board.priority ){
							this.gameState.setCurrentUnit(null);
						}
						cursorY = 270;
					} else if(keys.wasPressed(65536)){
						cursorY = 280;this.setState(5);
						this.sortRoutes();
						this.cursorIndex = 0;
						this.goldCount = 0;
						cursorY = 290;
					} else if (keys.wasPressed(1048576) && this.dirtyFlags == 0) {
						cursorY = 300;int phase = gameState.getStatF();
						if (phase != -1) {
							phase++;if (phase > 3) {
								this.actionTicks = 0;
								phase = -1;
							}
							if (phase == 2) {
								this.actionTicks = 0;
							}
							
							this.gameState.onPhaseChanged(phase);
						} else {
							if (this.gameState.cursorCell != null && this.gameState.cursorCell.kind != 16) {
								if( this.gameState.playRecord.values[70] == 0 ){
									gameState.findItem(99);
									this.gameState.playRecord.values[70] = 1;
								}
								
								pendingCommand = new ShopScreen(20);
								return this.showWidget( pendingCommand );
							}
						}
						cursorY = 310;
					}
					cursorY = 320;if( goldCount + visibleRows > entries.size() ){
						goldCount = entries.size() - visibleRows;
					}
					if (this.goldCount < 0) {
						this.goldCount = 0;
					}
					if (GameState.isFlagSet(17) && this.dirtyFlags == 0) {
						if (this.gameState.cursorCell != null && this.gameState.cursorCell.kind != 16) {
							return this.showWidget( new ShopScreen(22) );
						}
					}
					cursorY = 330;if( GameState.isFlagSet(3) ){
						this.setState(0);
						if( this.gameState.cursorCell != null && this.gameState.currentFloor != this.gameState.cursorCell.board.priority ){
							this.gameState.setCurrentUnit(null);
						}
					}
					cursorY = 340;
					
				} else if( this.mode3 == 5 ){
					cursorY = 350;int rowHeight = 18;int top = 18 + 52;
					int visibleRows = (display.getHeight() - top) % rowHeight;
					visibleRows = (display.getHeight() - top - visibleRows) / rowHeight;
					this.sortRoutes();
					if (this.cursorY2 >= this.customers.size()) {
						this.cursorY2 = this.customers.size() - 1;
						if( this.cursorX2 > this.customers.size()/visibleRows ){
							this.cursorX2--;
						}
						if (this.cursorY2 < 0) {
							this.cursorY2 = this.customers.size() - 1;
							this.cursorX2 = 0;
							if( this.customers.size() > visibleRows ){
								this.cursorX2 = this.customers.size() - visibleRows;
							}
						} else if (this.cursorY2 - this.cursorX2 < 0) {
							this.cursorX2--;
						}
					} else if (this.cursorY2 < 0 && this.customers.size() > 0) {
						this.cursorY2 = 0;
					}
					cursorY = 360;if( keys.isPressed(131072) && this.dirtyFlags == 0){
						cursorY = 370;this.cursorY2--;
						if (this.cursorY2 < 0) {
							this.cursorY2 = this.customers.size() - 1;
							this.cursorX2 = 0;
							if( this.customers.size() > visibleRows ){
								this.cursorX2 = this.customers.size() - visibleRows;
							}
						} else {
							if (this.cursorY2 - this.cursorX2 < 0) {
								this.cursorX2--;
							}
							if (this.cursorX2 < 0) {
								this.cursorX2 = 0;
							}
						}
						cursorY = 380;
					} else if( keys.isPressed(524288) && dirtyFlags == 0){
						cursorY = 390;
						if (this.customers.size() == 0) {
							this.cursorX2 = 0;
							this.cursorY2 = -1;
						} else {
							this.cursorY2 = (this.cursorY2 + 1 + this.customers.size()) % this.customers.size();
							if (this.cursorY2 - this.cursorX2 >= visibleRows) {
								this.cursorX2 = this.cursorY2 - (visibleRows - 1);
							} else if (this.cursorY2 < this.cursorX2) {
								this.cursorX2 = 0;
							}
						}
						cursorY = 400;
					} else if( keys.wasPressed(262144) ){
						cursorY = 410;
						this.customers.removeAllElements();
						this.setState(2);
						this.detach();
						cursorY = 420;
					} else if (keys.wasPressed(65536)) {
						cursorY = 430;this.customers.removeAllElements();
						this.setState(0);
						cursorY = 440;
					} else if (keys.wasPressed(1048576) && this.dirtyFlags == 0) {
						cursorY = 450;int phase = this.gameState.getStatF();
						if( phase != -1 ){cursorY = 460;
							phase++;if (phase > 3) {
								this.actionTicks = 0;
								phase = -1;
							}
							if (phase == 2) {
								this.actionTicks = 0;
							}
							this.gameState.onPhaseChanged(phase);cursorY = 470;
						} else {cursorY = 480;
							if( this.customers.size() > 0 ){
								ShopScreen screen = new ShopScreen(24);
								screen.player = ((Unit) this.customers.elementAt(this.cursorY2)).board;
								return this.showWidget( screen );
							}cursorY = 490;
						}cursorY = 500;
					}cursorY = 510;if( GameState.isFlagSet(3) ){
						this.customers.removeAllElements();
						this.setState(0);
					}
					cursorY = 520;
					
				}}
				if (this.leftPanelMode == 5 || this.nextDir == 5) {
					this.sortRoutes();
				}
				if (this.leftPanelMode == 2 || this.nextDir == 2) {
					int lineHeight = 16;int y = 95;
					int visibleRows = (display.getHeight() - y) % lineHeight;
					visibleRows = (display.getHeight() - y - visibleRows) / lineHeight;
					if (goldCount + visibleRows > entries.size()) {
						goldCount = entries.size() - visibleRows;
					}
					if (goldCount < 0) {
						goldCount = 0;
					}
					
				}
				cursorY = 530;if (GameConfig.debug) {
					cursorY = 540;
					for (int i = 0; i < this.gameState.baseStages.length; i++) {
						if( this.gameState.baseStages[i] != null ){
							
							if( this.gameState.baseStages[i].kind == 2 || !this.gameState.isAvailable(this.gameState.baseStages[i].index) ){
								if( this.gameState.baseStages[i].effects.length > 0 ){
									
									if( this.gameState.checkConditions(this.gameState.baseStages[i].effects, null) ){
										this.gameState.startStageFromArray(this.gameState.baseStages[i].index, this.gameState.baseStages, null);
										return false;
									}
								}
							}
						}
					}
					cursorY = 550;
				}
				cursorY = 560;if( this.gameState.playRecord.values[9] == 0 && this.gameState.playRecord.values[4] >= 15 && this.gameState.playRecord.values[5] >= 3 ){
					this.gameState.playRecord.values[9] = 1;
					this.gameState.saveData.values[12] = 1;
					this.gameState.save();
					this.gameState.startStage(101, this.gameState.playRecord.names[0]+"\t16", null);
					return this.showWidget( new ShopScreen(10) );
					
				}
				cursorY = 570;this.selectTarget();
				cursorY = 580;
				int size = this.gameState.eventQueue.size();
				for (int i = 0; i < size; i++) {
					SaveData queued = (SaveData) this.gameState.eventQueue.elementAt(i);
					if (queued.markedTurn != -1) {
						if (hour != queued.markedTurn) continue;
						
						queued.markedTurn = -1;
					}
					queued.phase--;
					if (queued.phase <= 0) {
						this.gameState.eventQueue.removeElementAt(i);
						this.gameState.playRecord.values[16] = queued.slot;
						int itemCount = this.gameState.getItemCounts(queued.chapter);
						this.gameState.triggerEvent(itemCount, queued.name, queued.values, queued.turn, false);
						i--;
						size--;
						
					}
				}
				cursorY = 590;cursorY = 600;
				
				RouteGraph.routeCount = 0;Unit.debugStep = 0;
				// The totals are zeroed and then rebuilt from every armed machine below. attractionTotal is
				// kept first, because happiness changes by the difference between the old and new
				// averages.
				this.gameState.casualTotal = 0;this.gameState.luxuryTotal = 0;this.gameState.understatedTotal = 0;this.gameState.sexyTotal = 0;this.gameState.casualMax = 0;this.gameState.luxuryMax = 0;this.gameState.understatedMax = 0;this.gameState.sexyMax = 0;
				int previousTotal = this.gameState.attractionTotal;
				this.gameState.attractionTotal = 0;
				cursorY = 610;for (int i = 0; i < this.gameState.slotLevels.length; i++) {
					this.gameState.slotLevels[i] = 0;
				}
				cursorY = 620;for (int y = 0; y < this.gameState.bonusByUnit.length; y++) {
					for (int x = 0; x < this.gameState.bonusByUnit[y].length; x++) {
						this.gameState.bonusByUnit[y][x] = 0;
					}
				}
				cursorY = 630;
				GameConfig.lastSync = 0L;
				GameConfig.lastUpdate = 0L;
				
				for (int i = 0; i < this.gameState.flags.length; i++) {
					this.gameState.flags[i] = false;
				}
				this.gameState.readyStock = 0;
				int count = 0;
				for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
					Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
					cell.tick();
					if (cell.machine != null) {
						
						if (cell.machine.mode == 0 && cell.isReady() ) {
							if(cell.kind != 16){
								this.gameState.readyStock += cell.displayStock;
							}
						}
						if( cell.machine.armed ){
							int casual = cell.getCasual();
							int luxury = cell.getLuxury();
							int understated = cell.getUnderstated();
							int sexy = cell.getSexy();
							this.gameState.casualTotal += casual;
							
							this.gameState.luxuryTotal += luxury;
							this.gameState.understatedTotal += understated;
							this.gameState.sexyTotal += sexy;
							if( casual > this.gameState.casualMax ){
								this.gameState.casualMax = casual;
							}
							if (luxury > this.gameState.luxuryMax) {
								this.gameState.luxuryMax = luxury;
							}
							if( understated > this.gameState.understatedMax ){
								this.gameState.understatedMax = understated;
							}
							if (sexy > this.gameState.sexyMax) {
								this.gameState.sexyMax = sexy;
							}
							this.gameState.attractionTotal += cell.attraction(true);
							for (int j = 0; j < this.gameState.slotLevels.length; j++) {
								int stat = cell.getScore(j);
								this.gameState.bonusByUnit[cell.board.priority][j] += stat;
								int[] slotLevels = this.gameState.slotLevels;
								slotLevels[j] += stat;
							}
							count++;
						}
					}
				}
				// previousTotal and armedCount come from the previous frame. Both divisions
				// guard against zero. For example, an old total of 90 over 3 and a new one of 80
				// over 4 gives 30 vs 20, so 10 happiness is spent.
				if (count == 0) {
					if (this.gameState.armedCount != 0) {
						this.gameState.spendHappiness(previousTotal / this.gameState.armedCount);
					}
				} else {
					int previousAverage = 0;
					if (this.gameState.armedCount != 0) {
						previousAverage = previousTotal / this.gameState.armedCount;
					}
					int currentAverage = 0;
					if (count != 0) {
						currentAverage = this.gameState.attractionTotal / count;
					}
					if (previousAverage > currentAverage) {
						this.gameState.spendHappiness(previousAverage - currentAverage);
					} else {
						this.gameState.addHappiness(currentAverage - previousAverage);
					}
				}
				this.gameState.armedCount = count;
				cursorY = 640;
				boolean hasAlert = this.gameState.hasTask(this.gameState.tasks[10]);
				if( this.gameState.readyStock == 0 ){
					if( !hasAlert ){
						this.gameState.tasks[10].expiry = Integer.MAX_VALUE;
						this.gameState.addTask(this.gameState.tasks[10]);
					}
					
				} else if( hasAlert ){
					if( this.gameState.tasks[10].expiry == Integer.MAX_VALUE ){
						this.gameState.tasks[10].iconId = 74;
						this.gameState.tasks[10].expiry = 80;
					}
				}
				cursorY = 650;if( this.gameState.elevator != null ){
					this.gameState.elevator.tick();
				}
				cursorY = 660;for( int i = 0; i < this.gameState.elevatorRiders.length; i++ ){
					this.gameState.elevatorRiders[i].update();
				}
				for (int i = 0; i < this.gameState.customerSlots.length; i++) {
					this.gameState.customerSlots[i].update();
				}
				cursorY = 670;for( int j = 0; j < this.gameState.floorPassersBy.length; j++ ){
					for( int k = 0; k < this.gameState.floorPassersBy[j].length; k++ ){
						this.gameState.floorPassersBy[j][k].update();
					}
				}
				cursorY = 680;
				this.gameState.staffMaxEndurance = 0;
				this.gameState.staffMaxStrength = 0;
				this.gameState.staffMaxAgility = 0;
				 this.gameState.staffMaxStamina = 0;
				for (int m = 0; m < this.gameState.floorStaff.length; m++) {
					for (int n = 0; n < this.gameState.floorStaff[m].length; n++) {
						this.gameState.floorStaff[m][n].update();
						
						int endurance = this.gameState.floorStaff[m][n].board.getTotalEndurance();
						int strength = this.gameState.floorStaff[m][n].board.getTotalStrength();
						int agility = this.gameState.floorStaff[m][n].board.getTotalAgility();
						int stamina = this.gameState.floorStaff[m][n].board.getTotalStamina();
						
						if( endurance > this.gameState.staffMaxEndurance ){
							this.gameState.staffMaxEndurance = endurance;
						}
						if( strength > this.gameState.staffMaxStrength ){
							this.gameState.staffMaxStrength = strength;
						}
						
						if (agility > this.gameState.staffMaxAgility) {
							this.gameState.staffMaxAgility = agility;
						}
						
						if( stamina > this.gameState.staffMaxStamina ){
							this.gameState.staffMaxStamina = stamina;
						}
					}
				}
				cursorY = 690;for( int i = 0; i < this.gameState.cooldowns2.length; i++ ){
					this.gameState.cooldowns2[i] = 0;
				}
				this.gameState.activeCount = 0;
				cursorY = 700;for (int i = this.gameState.shopCustomers.size() - 1; i >= 0; i--) {
					Unit unit = (Unit) this.gameState.shopCustomers.elementAt(i);
					unit.update();
					if (unit.action == 0) {
						unit.board.decrementActiveCount();
						this.gameState.removeUnit(unit);
						this.gameState.shopCustomers.removeElement(unit);
					} else if( unit.active ){
						this.gameState.cooldowns2[unit.cityIndex]++;
						this.gameState.activeCount++;
					}
				}
				cursorY = 710;for (int o = this.gameState.floorStaff.length - 1; o >= 0; o--) {
					for (int p = this.gameState.floorStaff[o].length - 1; p >= 0; p--) {
						Unit unit = this.gameState.floorStaff[o][p];
						if( unit.looping && !unit.active ){
							this.gameState.removeUnit(this.gameState.floorStaff[o][p]);
							this.gameState.floorStaff[o] = ArrayUtils.removeUnit(this.gameState.floorStaff[o], this.gameState.floorStaff[o][p]);
						}
					}
				}
				cursorY = 720;for (int i = 0; i < this.gameState.trainings.length; i++) {
					this.gameState.trainings[i].update();
				}
				cursorY = 730;for (int q = 0; q < this.gameState.contests.length; q++) {
					this.gameState.contests[q].updateMax();
				}
				cursorY = 740;this.updateTime();
				int currentHour = this.gameState.getTimeOfDay() / 3600;
				if (this.gameState.playRecord.values[4] > 0 && this.gameState.playRecord.values[5] >= 2 ) {
					
					if( currentHour > 22 && currentHour != 24 ){
						
						this.showWidget( ShopScreen.createScreen(0, "おつかれさまでした。\nここでLite版は終了となります") );
						this.showWidget( ShopScreen.createScreen(0, "なお製品版では年数制限なく心ゆくまでゲームが遊べ、素敵な洋品店を経営できます。" ) );
						this.showWidget( ShopScreen.createScreen(0, "このあと正式版のサイトにアクセスすることが出来ます。") );
						pendingCommand = ShopScreen.createScreen(0, "それではまた会いましょう。");
						pendingCommand.type = 105;
						return this.showWidget( pendingCommand );
					}
				}
				cursorY = 750;if (this.mode3 == 0 || this.mode3 == 2 || this.mode3 == 5) {
					if (this.gameState.playRecord.values[53] != -1) {
						this.gameState.characters[this.gameState.playRecord.values[53]].training.update();
					}
					this.gameState.advanceTimedEffects();
				}
				cursorY = 760;
				
				
				
				
			}
			
			if (this.fadeEnabled) {
				this.fadeTimer--;
				if( this.fadeTimer < 0 ){
					this.fadeTimer = 0;
				}
				if( this.fadeTimer == 0 ){
					
					this.fadeLevel += 2;
					if( this.fadeLevel > 191 ){
						this.fadeLevel = 191;
					}
				}
			}
			cursorY = 1070;
			
		}
		
		return result;
	}
	
	/**
	* Returns the cell listed in entries just before the given one, or null.
	*/
	private Cell findNextItem(Cell cell) {
		boolean found = false;
		for (int i = entries.size() - 1; i >= 0; i--) {
			int[] entry = (int[]) entries.elementAt(i);
			int floor = entry[0];
			int x = entry[1];
			int y = entry[2];
			if (found) {
				return this.gameState.floors[floor].cells[y][x];
			}
			if (this.gameState.floors[floor].cells[y][x] == cell) {
				found = true;
			}
		}
		return null;
	}

    private void drawScene(Graphics graphics) {
        cursorX = 100;
        cursorY = 0;
        int bufferWidth = display.getWidth() * 100 / 60 + 1;
        int bufferHeight = display.getHeight() * 100 / 60 + 1;
        if (offscreen == null
                || offscreen.getWidth() != bufferWidth
                || offscreen.getHeight() != bufferHeight) {
            if (offscreen != null) {
                canvas.dispose();
                offscreen.release();
            }

            offscreen = Sprite.create(bufferWidth, bufferHeight, false, Bitmap.Config.RGB_565);
            canvas = offscreen.getGraphics();
            executeScript();
        }

        drawStatusBar(graphics);
        cursorY = 10;
        ButtonRenderer.addTouchArea(graphics, 17, 0, 25, display.getWidth(), display.getHeight() - 25, 0,
                HitShape.get(2));
        if (mode3 == 0 || mode3 == 1 || mode3 == 3 || mode3 == 4 || mode3 == 2 || mode3 == 5) {
            // panelWidth and SCREEN_HEIGHT are static and are overwritten while the board is
            // drawn. Their saved values are written back before this block ends, so other drawing
            // code sees the sizes it expects.
            int savedPanelWidth = panelWidth;
            int savedHeight = SCREEN_HEIGHT;
            Graphics buffer = keys.begin(canvas);
            panelWidth = applyAction();
            SCREEN_HEIGHT = getPercentY();
            buffer.setTranslate(0, (display.getHeight() - 240) / 2);
            cursorY = 20;
            gameState.isNight();
            cursorY = 30;
            Board board = gameState.floors[gameState.currentFloor];
            StageData stageData = gameState.floorTypes[board.stageId];
            cursorY = 40;
            buffer.clearClip();
            buffer.setClip(0.0F, -buffer.getTranslateY() + 25, panelWidth, SCREEN_HEIGHT);
            int originX = buffer.getTranslateX();
            int originY = buffer.getTranslateY();
            buffer.setColor(Graphics.rgb(255, 255, 255));
            buffer.fillRect(0.0F, 25.0F, panelWidth, SCREEN_HEIGHT);
            cursorY = 50;
            buffer.setTranslate(originX, 0);
            // Each setBlend with gameState.brightness is paired with a reset to full opacity (255).
            // Without the reset, every later draw would stay tinted.
            if (gameState.playRecord.values[1] == 1) {
                buffer.setBlend(0, gameState.brightness, 0);
            }

            if (gameState.currentFloor == 0) {
                GameState.drawSprite(buffer, 0, 25, gameState.tabBody.sprites[9], gameState.tabBody.images[9], 0);
            } else if (gameState.currentFloor == 1) {
                int groundTile = gameState.getLevelLimit() == 3 ? 17 : 8;
                GameState.drawSprite(buffer, 0, 25, gameState.tabBody.sprites[9], gameState.tabBody.images[groundTile],
                        0);
            } else {
                GameState.drawSprite(buffer, 0, 25, gameState.tabBody.sprites[9], gameState.tabBody.images[10], 0);
            }

            if (gameState.playRecord.values[1] == 1) {
                buffer.setBlend(0, 255, 0);
            }

            buffer.setTranslate(originX, originY);
            cursorY = 60;
            if (!gameState.openedToday && gameState.playRecord.values[1] == 1) {
                buffer.setBlend(0, 196, 0);
            }

            int levelTile = StageData.levels[stageData.endCount];
            GameState.drawSprite(buffer, 0, 25, gameState.tabBody.sprites[1], gameState.tabBody.images[levelTile], 0);
            board.drawBase(buffer);
            if (!gameState.openedToday && gameState.playRecord.values[1] == 1) {
                buffer.setBlend(0, 255, 0);
            }

            cursorY = 70;
            if (gameState.playRecord.values[1] == 1) {
                buffer.setBlend(0, gameState.brightness, 0);
            }

            if (gameState.currentFloor == 1) {
                int overlayTile = gameState.currentFloor == 1 && gameState.getLevelLimit() == 3 ? 16 : 3;
                GameState.drawSprite(buffer, 0, 25, gameState.tabBody.sprites[5], gameState.tabBody.images[overlayTile],
                        0);
            } else if (gameState.floors[gameState.currentFloor].stageId != 9
                    && gameState.floors[gameState.currentFloor].stageId != 10
                    && gameState.floors[gameState.currentFloor].stageId != 11) {
                if (gameState.floors[gameState.currentFloor].cell == null) {
                    if (gameState.currentFloor == 0) {
                        GameState.drawSprite(buffer, 0, 25, gameState.tabBody.sprites[5], gameState.tabBody.images[6],
                                0);
                    } else {
                        GameState.drawSprite(buffer, 0, 25, gameState.tabBody.sprites[5], gameState.tabBody.images[7],
                                0);
                    }
                } else {
                    GameState.drawSprite(buffer, 0, 25, gameState.tabBody.sprites[5], gameState.tabBody.images[13], 0);
                }
            }

            cursorY = 80;
            if (gameState.playRecord.values[1] == 1) {
                buffer.setBlend(0, 255, 0);
            }

            gameState.resetBuffer();
            cursorY = 90;
            cursorY = 100;

            for (int row = 0; row < board.cells.length; row++) {
                for (int col = 0; col < board.cells[row].length; col++) {
                    Cell cell = board.cells[row][col];
                    Machine machine = cell.machine;
                    // An armed machine on the linked takes the place of the cell's own machine
                    // for drawing.
                    if (cell.linked != null && cell.linked.machine != null && cell.linked.machine.armed) {
                        machine = cell.linked.machine;
                    }

                    if (machine != null && (mode3 != 3
                            || cell != gameState.movingCell && cell.linked != gameState.movingCell
                            || frameCounter / 10 % 2 != 0)) {
                        int recordId = cell.board.priority << 16
                                | col << 8
                                | row;
                        int depthOffset = 0;
                        if (cell.kind != 12 && cell.kind != 11) {
                            if (cell.side == 0) {
                                depthOffset = 4;
                            } else if (cell.side == 1) {
                                depthOffset = -4;
                                if (cell.machine.mode == 0) {
                                    depthOffset = -2;
                                }
                            }

                            // A cell with members or an linked is pushed 2 further back so that
                            // the units sort in front of it.
                            if (cell.members.size() > 0 || cell.linked != null) {
                                depthOffset -= 2;
                            }
                        } else if (cell.side == 0) {
                            depthOffset = 7;
                        } else {
                            depthOffset = 2;
                        }

                        if (machine.kind != 25 && machine.kind != 26) {
                            if (machine.kind == 20) {
                                int depthY = depthOffset + (cell.posY - 7 - 5);
                                gameState.addRecord(2, recordId, depthY, cell.side, 0, cell.posX, cell.posY);
                            } else if (machine.kind == 27) {
                                if (cell.linked == null) {
                                    gameState.addRecord(2, recordId, 0, cell.side, cell.spriteOffset(), cell.posX,
                                            cell.posY);
                                } else {
                                    gameState.addRecord(2, recordId, 0, cell.linked.side, cell.spriteOffset(),
                                            cell.linked.posX, cell.linked.posY);
                                }
                            } else if (cell.linked != null) {
                                int depthY = depthOffset + cell.posY;
                                if (cell.linked.kind == 7) {
                                    gameState.addRecord(2, recordId, depthY, cell.linked.side, cell.spriteOffset(),
                                            cell.linked.posX, cell.linked.posY);
                                } else if (cell.linked.kind != 12 && cell.linked.kind != 11) {
                                    gameState.addRecord(2, recordId, depthY, cell.linked.side, cell.spriteOffset(),
                                            cell.linked.posX, cell.linked.posY);
                                } else {
                                    gameState.addRecord(2, recordId, depthY, cell.linked.side, cell.spriteOffset(),
                                            cell.posX, cell.posY);
                                }
                            } else if (cell.members.size() > 0 && cell.side == 0) {
                                int depthY = depthOffset + (cell.posY - 7);
                                int frame = cell.frame;
                                gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX, cell.posY);
                            } else if (machine.kind == 24) {
                                int depthY = depthOffset + (cell.posY - 7);
                                gameState.addRecord(8, recordId, depthY, 10, 0, cell.posX, cell.posY);
                                if (gameState.currentFloor == gameState.elevator.cursor) {
                                    depthY += 12;
                                    gameState.addRecord(8, recordId, depthY, 9, gameState.elevator.stepIndex,
                                            cell.posX, cell.posY);
                                } else {
                                    depthY += 12;
                                    gameState.addRecord(8, recordId, depthY, 9, 0, cell.posX, cell.posY);
                                }
                            } else {
                                if (cell.machine.kind == 36) {
                                    depthOffset += 2;
                                }

                                int frame = cell.frame;
                                if (cell.side == 1) {
                                    if (cell.machine.kind != 39 && cell.machine.kind != 43) {
                                        int depthY = depthOffset + (cell.posY + 6);
                                        gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX,
                                                cell.posY);
                                    } else {
                                        int depthY = depthOffset + (cell.posY + 3);
                                        gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX,
                                                cell.posY);
                                    }
                                } else if (cell.members.size() > 0) {
                                    int depthY = depthOffset + (cell.posY - 15);
                                    gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX, cell.posY);
                                } else {
                                    int depthY = depthOffset + (cell.posY - 7);
                                    gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX, cell.posY);
                                }
                            }
                        } else {
                            int depthY = depthOffset + (cell.posY + 7 - 5);
                            gameState.addRecord(2, recordId, depthY, cell.side, cell.spriteOffset(), cell.posX,
                                    cell.posY);
                        }

                        if (machine.kind == 27 && cell.linked == null && board.cardIndex != Integer.MAX_VALUE) {
                            Card card = gameState.shows[board.cardIndex];
                            if (card.rate == 101) {
                                gameState.addRecord(5, recordId, 1, 43, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 48, 0, cell.posX, cell.posY);
                            } else if (card.rate == 102) {
                                gameState.addRecord(5, recordId, 10, 51, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 44, 0, cell.posX, cell.posY);
                            } else if (card.rate == 103) {
                                gameState.addRecord(5, recordId, 1, 46, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 44, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 47, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 45, 0, cell.posX, cell.posY);
                            } else if (card.rate == 104) {
                                gameState.addRecord(5, recordId, 1, 43, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 5, 49, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 50, 0, cell.posX, cell.posY);
                            } else if (card.rate == 105) {
                                gameState.addRecord(5, recordId, 10, 52, 0, cell.posX, cell.posY);
                            }
                        }

                        if (cell.alertId != Integer.MAX_VALUE && cell.alertTime > 0) {
                            gameState.addRecord(0, cell.alertId, 240, Integer.MAX_VALUE,
                                    cell.alertId, cell.posX + 30 + 5, cell.posY - 15 + frameCounter / 8 % 2);
                        }
                    }
                }
            }

            cursorY = 110;
            if (board.cell != null && board.cell.effectTypes[0] == 6) {
                int remaining = 20 - board.cell.effectTimers[0];
                int frame = remaining > 8 ? 4 : remaining / 2;
                gameState.addRecord(4, Integer.MAX_VALUE, 240, 90, frame, board.cell.posX + 30,
                        board.cell.posY - 25);
            }

            cursorY = 120;

            for (int i = 0; i < gameState.shopCustomers.size(); i++) {
                Unit unit = (Unit) gameState.shopCustomers.elementAt(i);
                if (unit.cityIndex == gameState.currentFloor && unit.action != 0) {
                    Unit base;
                    int depthY;
                    if (unit.linked != null) {
                        base = unit.linked;
                        depthY = (int) base.posY;
                    } else {
                        depthY = (int) unit.posY;
                        base = unit;
                    }

                    if (base.group != null && base.group.machine != null) {
                        if (base.group.machine.mode != 8 && base.group.machine.kind != 69) {
                            if ((base.group.machine.kind == 39 || base.group.machine.kind == 43)
                                    && base.group.getUnit() == base) {
                                depthY += 5;
                            }
                        } else if (unit.group.getUnit() == base) {
                            depthY += 7;
                        }
                    }

                    if (unit.linked != null) {
                        if (unit.facing == 0) {
                            depthY++;
                        } else if (unit.facing == 2) {
                            depthY += 0;
                        } else if (unit.facing == 3) {
                            depthY += 0;
                        } else if (unit.facing == 1) {
                            depthY++;
                        }
                    }

                    if (unit.childUnit != null) {
                        if (unit.facing == 0) {
                            depthY += 0;
                        } else if (unit.facing == 2) {
                            depthY++;
                        } else if (unit.facing == 3) {
                            depthY++;
                        } else if (unit.facing == 1) {
                            depthY += 0;
                        }
                    }

                    gameState.addRecord(1, i, depthY, 0, unit.animTime, (int) unit.posX, (int) unit.posY);
                    if (unit.anchorX != -1 && unit.anchorH <= 0) {
                        gameState.addRecord(0, unit.anchorX, (int) unit.posY + 15, Integer.MAX_VALUE, unit.anchorX,
                                (int) unit.posX, (int) unit.posY - 23);
                    }
                }
            }

            cursorY = 130;

            for (int row = 0; row < gameState.floorStaff.length; row++) {
                for (int col = 0; col < gameState.floorStaff[row].length; col++) {
                    Unit unit = gameState.floorStaff[row][col];
                    if (unit.cityIndex == gameState.currentFloor && unit.action != 0) {
                        int recordId = row << 8 | col;
                        if (unit.group != null && unit.group.machine != null
                                && unit.group.machine.kind == 36 && unit.group.units.indexOf(unit) == 1) {
                            gameState.addRecord(7, recordId, (int) unit.posY - 7 - 4, 0, unit.animTime,
                                    (int) unit.posX, (int) unit.posY);
                        } else {
                            if (unit.location != null && unit.location.kind == 7) {
                                gameState.addRecord(7, recordId, (int) unit.posY - 7, 0, unit.animTime,
                                        (int) unit.posX, (int) unit.posY);
                            }

                            if (unit.action == 13) {
                                gameState.addRecord(7, recordId, (int) unit.posY, 0, unit.animTime, (int) unit.posX,
                                        (int) unit.posY);
                                int phase = (unit.animTime - 24) % 22;
                                int pose;
                                if (unit.animTime < 24) {
                                    pose = unit.animTime / 4;
                                } else if (unit.animTime < unit.group.repeatCount * 22 + 24) {
                                    if (phase < 4) {
                                        pose = 6;
                                    } else if (phase < 8) {
                                        pose = 7;
                                    } else if (phase < 12) {
                                        pose = 8;
                                    } else {
                                        pose = 9;
                                    }
                                } else {
                                    pose = 10;
                                }

                                if (pose == 7 || pose == 8) {
                                    int effectX = (int) unit.posX + 13;
                                    int effectY = (int) unit.posY - 10 - phase;
                                    gameState.addRecord(11, recordId, (int) unit.posY + 15, Integer.MAX_VALUE,
                                            unit.effectId, effectX, effectY);
                                }
                            } else if (unit.action == 21) {
                                gameState.addRecord(7, recordId, (int) unit.posY + 5, 0, unit.animTime,
                                        (int) unit.posX, (int) unit.posY);
                            } else {
                                gameState.addRecord(7, recordId, (int) unit.posY, 0, unit.animTime, (int) unit.posX,
                                        (int) unit.posY);
                            }

                            if (unit.anchorX != -1 && unit.anchorH <= 0) {
                                if (unit.action == 21) {
                                    gameState.addRecord(0, unit.anchorX, (int) unit.posY + 15, Integer.MAX_VALUE,
                                            unit.anchorX, (int) unit.posX + 14, (int) unit.posY - 43);
                                } else {
                                    gameState.addRecord(0, unit.anchorX, (int) unit.posY + 15, Integer.MAX_VALUE,
                                            unit.anchorX, (int) unit.posX, (int) unit.posY - 23);
                                }
                            }
                        }
                    }
                }
            }

            cursorY = 140;
            if (gameState.currentFloor == 1) {
                for (int i = 0; i < gameState.customerSlots.length; i++) {
                    Unit unit = gameState.customerSlots[i];
                    if (unit.action != 0) {
                        gameState.addRecord(6, i, (int) unit.posY, 0, unit.animTime, (int) unit.posX,
                                (int) unit.posY);
                    }
                }
            }

            cursorY = 150;

            for (int row = 0; row < gameState.floorPassersBy.length; row++) {
                for (int col = 0; col < gameState.floorPassersBy[row].length; col++) {
                    Unit unit = gameState.floorPassersBy[row][col];
                    if (unit.cityIndex == gameState.currentFloor && unit.action != 0) {
                        int recordId = row << 8 | col;
                        Card[] cards = gameState.shows;
                        int cardIndex = board.cardIndex;
                        int depthY = 4;
                        if (col != 0) {
                            depthY = 6;
                        }

                        gameState.addRecord(10, recordId, depthY, 0, unit.animTime, (int) unit.posX, (int) unit.posY);
                        if (unit.anchorX != -1 && unit.anchorH <= 0) {
                            gameState.addRecord(0, unit.anchorX, (int) unit.posY + 15, Integer.MAX_VALUE,
                                    unit.anchorX, (int) unit.posX, (int) unit.posY - 23);
                        }
                    }
                }
            }

            cursorY = 160;
            if (gameState.floors[gameState.currentFloor].hasRider) {
                Unit rider = gameState.elevatorRiders[gameState.currentFloor];
                int riderIndex = gameState.currentFloor;
                gameState.addRecord(9, riderIndex, (int) rider.posY - 2, 0, rider.animTime,
                        (int) rider.posX, (int) rider.posY);
                if (rider.anchorX != -1 && rider.anchorH <= 0) {
                    gameState.addRecord(0, rider.anchorX, (int) rider.posY + 15, Integer.MAX_VALUE, rider.anchorX,
                            (int) rider.posX, (int) rider.posY - 23);
                }
            }

            cursorY = 170;
            gameState.drawCommands(buffer);
            if (StatusBarRenderer.getInstance().expanded) {
                gameState.floors[gameState.currentFloor].drawLayers(buffer);
            }

            cursorY = 180;
            if (gameState.currentFloor == 1) {
                if (gameState.playRecord.values[1] == 1) {
                    buffer.setBlend(0, gameState.brightness, 0);
                }

                int frontTile = gameState.currentFloor == 1 && gameState.getLevelLimit() == 3 ? 18 : 4;
                GameState.drawSprite(buffer, 0, 25, gameState.tabBody.sprites[0], gameState.tabBody.images[frontTile],
                        0);
                if (gameState.playRecord.values[1] == 1) {
                    buffer.setBlend(0, 255, 0);
                }
            }

            cursorY = 190;
            if (gameState.currentFloor == 1) {
                int hour = gameState.getTimeOfDay() / 3600;
                if ((hour >= 20 || hour < 7) && gameState.playRecord.values[1] == 1) {
                    buffer.setBlend(1, 218, 255);
                    int panelWidth = GameScreen.panelWidth;
                    int panelHeight = SCREEN_HEIGHT;
                    Frame.begin();
                    gameState.imageSetMain.sprites[101].draw(buffer, 0.0F, 25.0F, gameState.imageSetMain.images);
                    Frame.end();
                    buffer.setBlend(0, 255, 0);
                }
            }

            cursorY = 200;
            if (mode3 == 0) {
                int hour = gameState.getTimeOfDay() / 3600;
                int effectTile = Integer.MAX_VALUE;
                if (!gameState.openedToday || gameState.openedToday && hour % 3 == 0) {
                    int stat = gameState.getStatA();
                    if (stat == 3 || stat == 4) {
                        effectTile = 80;
                        if (stat == 4) {
                            effectTile = 81;
                        }
                    }
                }

                // During hours 7 to 20, a positive values[30] replaces any weather tile with tile 82.
                if (hour >= 7 && hour < 21 && gameState.playRecord.values[30] > 0) {
                    effectTile = 82;
                }

                if (effectTile != Integer.MAX_VALUE) {
                    GameState.drawSprite(buffer, 0, (215 - SCREEN_HEIGHT) / 2, gameState.imageSetMain.sprites[91],
                            gameState.imageSetMain.images[effectTile], gameState.weatherFrame / 4);
                    int phase = (gameState.weatherFrame + 20 + 40) % 40;
                    GameState.drawSprite(buffer, 0, (215 - SCREEN_HEIGHT) / 2, gameState.imageSetMain.sprites[91],
                            gameState.imageSetMain.images[effectTile], phase / 4);
                }
            }

            cursorY = 210;
            if (mode3 == 1 || mode3 == 3 || mode3 == 4) {
                buffer.setBlend(1, 160, 85);

                for (int row = 0; row < board.cells.length; row++) {
                    for (int col = 0; col < board.cells[row].length; col++) {
                        Cell cell = board.cells[row][col];
                        if (cell != null && cell.side != 2 && cell.kind != 16
                                && (cell.machine == null
                                        || cell.machine.armed && cell.waitCount <= 2 && cell.level <= 9)
                                && cell != gameState.cursorCell && cell.linked == null) {
                            int markerTile = 38;
                            if (cell.members.size() > 0) {
                                markerTile = 39;
                            }

                            gameState.imageSetMain.sprites[markerTile]
                                    .draw(buffer, cell.posX, cell.posY, gameState.imageSetMain.images, cell.side);
                        }
                    }
                }

                buffer.setBlend(0, 255, 0);
            }

            if ((mode3 == 1 || mode3 == 3 || mode3 == 4) && gameState.cursorCell != null) {
                Cell selected = gameState.cursorCell;
                int cursorTile = selected.members.size() > 0 ? 37 : 36;
                buffer.setBlend(1, 160, 85);
                gameState.imageSetMain.sprites[cursorTile].draw(buffer, selected.posX, selected.posY,
                        gameState.imageSetMain.images, frameCounter / 8 % 2 + selected.side * 2);
                buffer.setBlend(0, 255, 0);
                if (selected.side == 0) {
                    gameState.imageSetMain.sprites[26].draw(buffer, selected.posX + 30 + 10, selected.posY - 25,
                            gameState.imageSetMain.images, frameCounter / 8 % 2);
                } else {
                    gameState.imageSetMain.sprites[26].draw(buffer, selected.posX + 30, selected.posY - 25,
                            gameState.imageSetMain.images, frameCounter / 8 % 2);
                }
            }

            cursorY = 220;
            buffer.setTranslate(0, 0);
            if (mode3 != 1 && mode3 != 3 && mode3 != 4) {
                int lineIndex = 0;

                for (int i = 0; i < gameState.cellLists[gameState.currentFloor].size(); i++) {
                    Cell cell = (Cell) gameState.cellLists[gameState.currentFloor].elementAt(i);
                    if (cell.board.priority == gameState.currentFloor) {
                        int size = cell.units.size();
                        if (size > 0) {
                            int totalPower;
                            if (size >= 2) {
                                totalPower = 0;
                                for (int unitIndex = 0; unitIndex < cell.units.size(); unitIndex++) {
                                    totalPower += ((Unit) cell.units.elementAt(unitIndex)).board.getTotalAgility();
                                }
                            } else {
                                totalPower = 0;
                            }

                            if (cell.kind == 6) {
                                int lineY = lineIndex * 16 + 25;
                                if (gameState.playRecord.values[1] == 1) {
                                    buffer.setBlend(1, 192, 63);
                                }

                                gameState.imageSetMain.sprites[33].draw(buffer, 120.0F, lineY,
                                        gameState.imageSetMain.images, 0);
                                if (gameState.playRecord.values[1] == 1) {
                                    buffer.setBlend(0, 255, 0);
                                }

                                int gaugeValue = cell.minValue == 1 ? 1 : cell.maxValue;
                                int steps = Unit.baseTicks / cell.step;
                                int stepIndex = (cell.frame - 1) % steps;
                                if (stepIndex < 0) {
                                    stepIndex = 0;
                                }

                                int fill = stepIndex * 3;
                                if (fill > steps - 1) {
                                    fill = steps - 1;
                                }

                                int shift = fill <= steps / 3 ? -1 : 0;
                                if (cell.minValue == cell.maxValue) {
                                    fill = steps - 1;
                                    shift = 0;
                                }

                                int gaugeX = DeviceUtil.isSmallScreen() ? 150 : 157;
                                gameState.drawCountingNumber(buffer, gameState.fontSet, 1, gaugeValue, cell.minValue, gaugeX,
                                        shift + lineY + 3, 4, fill, steps - 1);
                                gameState.fontSet.sprites[24].draw(buffer, 151.0F, lineY + 2,
                                        gameState.fontSet.images, 0);
                                if (cell.shownValue == cell.targetValue) {
                                    fill = steps - 1;
                                }

                                if (fill < (steps - 1) / 2) {
                                    gameState.drawCountingNumber(buffer, gameState.fontSet, 8, Integer.MAX_VALUE,
                                            cell.targetValue, cell.shownValue, 25, 236, lineY + 3, 4, 0, steps - 1,
                                            true);
                                } else {
                                    gameState.drawCountingNumber(buffer, gameState.fontSet, 8, Integer.MAX_VALUE,
                                            cell.targetValue, cell.shownValue, 25, 236, lineY + 3, 4, fill, steps - 1,
                                            true);
                                }

                                if (totalPower >= 1700) {
                                    gameState.imageSetMain.sprites[129].draw(buffer, 87.0F,
                                            lineY + 1 + frameCounter / 8 % 2, gameState.imageSetMain.images, 0);
                                }

                                Unit leader = cell.getUnit();
                                if (leader.childUnit != null) {
                                    leader.childUnit.board.drawHead(buffer, 116, lineY + 2);
                                }

                                leader.board.drawHead(buffer, 128, lineY + 2);
                                lineIndex++;
                            }
                        }
                    }
                }
            }

            keys.end(buffer);
            graphics.setTranslate(0, 0);
            panelWidth = display.getWidth();
            SCREEN_HEIGHT = display.getHeight();
            int shakeY = 0;
            // focusIndex 0 or 1 shifts the copied board down or up by 2 pixels and draws the matching
            // edge frame.
            if (focusIndex == 0) {
                shakeY = 2;
            } else if (focusIndex == 1) {
                shakeY = -2;
            }

            graphics.clearClip();
            graphics.setClip(0.0F, 25.0F, panelWidth, SCREEN_HEIGHT);
            shakeY += 25;
            graphics.drawImage(offscreen, 0.0F, shakeY, panelWidth, SCREEN_HEIGHT, 0, 25, panelWidth, SCREEN_HEIGHT);
            if (focusIndex == 0) {
                gameState.imageSetMain.sprites[131].draw(graphics, 0.0F, -75.0F, gameState.imageSetMain.images, 1);
            } else if (focusIndex == 1) {
                gameState.imageSetMain.sprites[131].draw(graphics, 0.0F, SCREEN_HEIGHT + 100,
                        gameState.imageSetMain.images, 0);
            }

            if (mode3 == 0) {
                if (dragTotalY > 0) {
                    short[] frameRect = gameState.imageSetMain.sprites[131].getFrame(0);
                    gameState.imageSetMain.sprites[131].draw(graphics, 0.0F, 25 - frameRect[3] + dragTotalY,
                            gameState.imageSetMain.images, 1);
                } else if (dragTotalY < 0) {
                    short[] frameRect = gameState.imageSetMain.sprites[131].getFrame(1);
                    gameState.imageSetMain.sprites[131].draw(graphics, 0.0F, frameRect[3] + SCREEN_HEIGHT + dragTotalY,
                            gameState.imageSetMain.images, 0);
                }
            }

            panelWidth = savedPanelWidth;
            SCREEN_HEIGHT = savedHeight;
            cursorY = 230;
            gameState.imageSetMain.sprites[57].draw(graphics, 0.0F, 25.0F, gameState.imageSetMain.images, 0);
            GameState.drawNumber(graphics, gameState.fontSet, 39, Integer.MAX_VALUE, gameState.getStatD(),
                    Integer.MAX_VALUE, 53, 29, 4);
            cursorY = 240;
            cursorY = 250;
            if (!gameState.openedToday) {
                gameState.imageSetMain.sprites[27].draw(graphics, panelWidth - 52, 25.0F,
                        gameState.imageSetMain.images, 0);
            }

            cursorY = 260;
            if (mode3 == 1) {
                if (actionCount <= 0) {
                    gameState.drawInfoBar(graphics, 0, display.getHeight() - 22, gameState.tasks[0]);
                } else if (gameState.cursorCell != null && gameState.cursorCell.kind != 16
                        && gameState.header.count != Integer.MAX_VALUE) {
                    gameState.drawInfoBar(graphics, 0, display.getHeight() - 22, gameState.header);
                }
            } else if (mode3 == 3) {
                gameState.drawInfoBar(graphics, 0, display.getHeight() - 22, gameState.tasks[14]);
            } else if (mode3 == 4) {
                gameState.drawInfoBar(graphics, 0, display.getHeight() - 22, gameState.tasks[15]);
            }

            graphics.setClip(0.0F, 25.0F, panelWidth, SCREEN_HEIGHT);
            if (menuHandler.getCurrentScene() == this && animTimer >= 0) {
                int bannerY;
                if (100 - animTimer < 82) {
                    bannerY = 25;
                } else {
                    bannerY = 25 - (18 - animTimer) * 1;
                }

                gameState.imageSetMain.sprites[29].draw(graphics, 0.0F, bannerY, gameState.imageSetMain.images, 0);
                if (gameState.currentFloor == 0) {
                    GameState.drawNumber(graphics, gameState.fontSet, 23, 20, 1L, 21, 30, bannerY + 2, 4);
                } else {
                    GameState.drawNumber(graphics, gameState.fontSet, 23, Integer.MAX_VALUE, gameState.currentFloor, 21, 30,
                            bannerY + 2, 4);
                }

                int cooldown = gameState.cooldowns2[gameState.currentFloor];
                GameState.drawNumber(graphics, gameState.fontSet, 8, Integer.MAX_VALUE, cooldown, 22, 60,
                        bannerY + 5, 4);
            }

            graphics.clearClip();
            cursorY = 270;
            graphics.setTranslate(originX, originY);
            panelWidth = savedPanelWidth;
            SCREEN_HEIGHT = savedHeight;
            graphics.clearClip();
            cursorY = 280;
        }

        fadeEnabled = true;
        BaseScene scene = (BaseScene) menuHandler.getCurrentScene();
        if (scene instanceof ShopScreen) {
            switch (((ShopScreen) scene).mode) {
                case 3:
                case 4:
                case 9:
                case 23:
                case 58:
                case 59:
                case 66:
                    fadeEnabled = false;
                    fadeTimer = 40;
                    fadeLevel = 185;
                    break;
                default:
                    break;
            }
        }

        if (mode3 == 2 || mode3 == 5) {
            fadeTimer = 40;
            fadeLevel = 185;
        }

        // A values[53] value other than -1 selects an agent. Selecting one ends the fade timer and,
        // outside mode 0, sets the fade level to 191, which suppresses the fade drawing.
        if (gameState.playRecord.values[53] != -1 && fadeTimer != 0) {
            fadeTimer = 0;
            if (mode3 != 0) {
                fadeLevel = 191;
            }
        }

        if (mode3 == 2 || leftPanelMode == 2 || nextDir == 2) {
            cursorY = 1000;
            int panelX = dragTotalX;
            if (leftPanelMode == 2) {
                panelX = dragTotalX - panelWidth + 1;
            }

            if (nextDir == 2) {
                panelX = dragTotalX + panelWidth - 1;
            }

            int savedWidth = panelWidth;
            int savedHeight = SCREEN_HEIGHT;
            panelWidth = display.getWidth();
            SCREEN_HEIGHT = display.getHeight() - 25;
            int originX = graphics.getTranslateX();
            int originY = graphics.getTranslateY();
            graphics.setTranslate(panelX, 0);
            drawItemList(graphics);
            graphics.setTranslate(originX, originY);
            panelWidth = savedWidth;
            SCREEN_HEIGHT = savedHeight;
        }

        if (mode3 == 5 || leftPanelMode == 5 || nextDir == 5) {
            cursorY = 1300;
            int panelX = dragTotalX;
            if (leftPanelMode == 5) {
                panelX = dragTotalX - panelWidth + 1;
            }

            if (nextDir == 5) {
                panelX = dragTotalX + panelWidth;
            }

            int savedWidth = panelWidth;
            int savedHeight = SCREEN_HEIGHT;
            panelWidth = display.getWidth();
            SCREEN_HEIGHT = display.getHeight();
            int originX = graphics.getTranslateX();
            int originY = graphics.getTranslateY();
            graphics.setTranslate(panelX, 0);
            drawCustomerList(graphics);
            graphics.setTranslate(originX, originY);
            panelWidth = savedWidth;
            SCREEN_HEIGHT = savedHeight;
            cursorY = 1310;
            drawStatusIcon(graphics, 2, actionTicks);
            cursorY = 1320;
            cursorY = 1330;
        }

        int panelBottom;
        if (fadeEnabled && (mode3 == 0 || leftPanelMode == 0 || nextDir == 0)) {
            int originX = graphics.getTranslateX();
            int originY = graphics.getTranslateY();
            int savedWidth = panelWidth;
            int savedHeight = SCREEN_HEIGHT;
            panelWidth = applyAction();
            SCREEN_HEIGHT = display.getHeight() - 240;
            int panelX = dragTotalX;
            if (leftPanelMode == 0) {
                panelX = dragTotalX - panelWidth;
            }

            if (nextDir == 0) {
                panelX = dragTotalX + panelWidth;
            }

            Character agent = null;
            int lift = 0;
            if (gameState.playRecord.values[53] != -1) {
                if (gameState.playRecord.values[53] != -1) {
                    agent = gameState.characters[gameState.playRecord.values[53]];
                    int amount = agent.training.timer;
                    if (agent.training.state != 9) {
                        if (agent.training.state == 0) {
                            lift = -amount * 2;
                        } else if (agent.training.state == 8) {
                            lift = amount * 2 - 24;
                        } else {
                            agent = null;
                        }
                    } else {
                        agent = null;
                    }
                }

                if (agent != null) {
                    graphics.setTranslate(panelX, display.getHeight() - (lift + 240));
                    drawStatus(graphics);
                    graphics.setTranslate(originX, originY);
                } else {
                    lift = -26;
                }
            } else {
                graphics.setTranslate(panelX, display.getHeight() - 240);
                drawStatus(graphics);
                graphics.setTranslate(originX, originY);
                lift = 0;
            }

            panelBottom = display.getHeight() - 50 - lift;
            panelWidth = savedWidth;
            SCREEN_HEIGHT = savedHeight;
        } else {
            panelBottom = 0;
        }

        if (mode3 == 0 || mode3 == 2 || mode3 == 5) {
            cursorY = 1340;
            int originX = graphics.getTranslateX();
            int originY = graphics.getTranslateY();
            int savedWidth = panelWidth;
            int savedHeight = SCREEN_HEIGHT;
            graphics.setTranslate(0, (getPercentY() - 215) / 2);
            int infoIndex = gameState.playRecord.values[19];
            if (infoIndex != -1 && menuHandler.getCurrentScene() == this) {
                drawInfoPanel(graphics, infoIndex);
            }

            graphics.setTranslate(originX, originY);
            panelWidth = savedWidth;
            SCREEN_HEIGHT = savedHeight;
        }

        if (fadeEnabled) {
            int originX = graphics.getTranslateX();
            int originY = graphics.getTranslateY();
            int savedWidth = panelWidth;
            int savedHeight = SCREEN_HEIGHT;
            if (mode3 == 0 || mode3 == 2 || mode3 == 5) {
                graphics.clearClip();
                Frame.end();
                if (mode3 == 0 || leftPanelMode == 0 || nextDir == 0) {
                    int panelX = dragTotalX;
                    if (leftPanelMode == 0) {
                        panelX = dragTotalX - panelWidth;
                    }

                    if (nextDir == 0) {
                        panelX = dragTotalX + panelWidth;
                    }

                    graphics.setTranslate(0, 0);
                    int agentY = display.getHeight() - 50;
                    Character agent = null;
                    if (gameState.playRecord.values[53] != -1) {
                        agent = gameState.characters[gameState.playRecord.values[53]];
                        if (agent.training.state != 9) {
                            int baseY = display.getHeight() - 24;
                            int amount = agent.training.timer;
                            if (agent.training.state == 0) {
                                agentY = baseY + (24 - amount * 2);
                            } else {
                                agentY = agent.training.state == 8 ? baseY + amount * 2 : baseY;
                            }
                        } else {
                            agent = null;
                        }
                    }

                    if (menuHandler.getCurrentScene() == this) {
                        drawStatusIcon(graphics, 1, actionTicks);
                    }

                    graphics.setClip(panelX, 0.0F, panelWidth, panelBottom);
                    gameState.drawPopups(graphics, panelX, panelBottom);
                    graphics.clearClip();
                    if (agent != null) {
                        agent.training.draw(graphics, panelX, agentY, agent.training.timer);
                    }
                }

                if (mode3 == 2 || leftPanelMode == 2 || nextDir == 2) {
                    int panelX = dragTotalX;
                    if (leftPanelMode == 2) {
                        panelX = dragTotalX - panelWidth;
                    }

                    if (nextDir == 2) {
                        panelX = dragTotalX + panelWidth;
                    }

                    graphics.setTranslate(0, 0);
                    int popupHeight = display.getHeight() - 50;
                    graphics.setClip(panelX, 0.0F, panelWidth, popupHeight);
                    gameState.drawPopups(graphics, panelX, popupHeight);
                    graphics.clearClip();
                }

                if (mode3 == 5 || leftPanelMode == 5 || nextDir == 5) {
                    int panelX = dragTotalX;
                    if (leftPanelMode == 5) {
                        panelX = dragTotalX - panelWidth;
                    }

                    if (nextDir == 5) {
                        panelX = dragTotalX + panelWidth;
                    }

                    graphics.setTranslate(0, 0);
                    int popupHeight = display.getHeight();
                    graphics.setClip(panelX, 0.0F, panelWidth, popupHeight);
                    gameState.drawPopups(graphics, panelX, popupHeight);
                    graphics.clearClip();
                }

                cursorY = 1350;
            }

            graphics.setTranslate(originX, originY);
        }

        if (fadeEnabled && DeviceUtil.isTall() && mode3 != 2 && mode3 != 5 && mode3 != 1 && mode3 != 3
                && mode3 != 4) {
            for (int i = 0; i < gameState.floors.length; i++) {
                boolean hasRider = gameState.floors[i].hasRider;
            }

            if (fadeLevel < 191) {
                int originX = graphics.getTranslateX();
                int originY = graphics.getTranslateY();
                int savedWidth = panelWidth;
                int savedHeight = SCREEN_HEIGHT;
                panelWidth = applyAction();
                SCREEN_HEIGHT = display.getHeight() - 240;
                int panelX = dragTotalX;
                if (leftPanelMode == 0) {
                    panelX = dragTotalX - panelWidth;
                }

                if (nextDir == 0) {
                    panelX = dragTotalX + panelWidth;
                }

                graphics.setTranslate(panelX, display.getHeight() - 240);
                int alpha = (int) ((6.0F - (191.0F - fadeLevel)) / 6.0F * 255.0F);
                graphics.setBlend(1, 255 - alpha, alpha);
                gameState.imageSetMain.sprites[133].draw(graphics, 23.0F, fadeLevel, gameState.imageSetMain.images,
                        0);
                graphics.setBlend(0, 255, 0);
                graphics.setTranslate(originX, originY);
            }
        }

        if (cooldownTimer > 0) {
            cooldownTimer--;
        }

        if (cooldownTimer <= 0 && mode3 != 1 && mode3 != 3 && mode3 != 4) {
            if (mode3 == 0 || mode3 == 2 || mode3 == 5) {
                int originX = graphics.getTranslateX();
                int originY = graphics.getTranslateY();
                graphics.setTranslate(0, 25);
                if (mode3 == 0) {
                    ButtonRenderer.drawArrow(graphics, 26, 0, getPercentY() / 2, gameState.imageSetMain.sprites[132], 3, 16,
                            HitShape.get(1));
                    ButtonRenderer.drawArrow(graphics, 26, applyAction(), getPercentY() / 2,
                            gameState.imageSetMain.sprites[132], 1, 18, HitShape.get(1));
                } else {
                    ButtonRenderer.drawArrow(graphics, 26, 0, getPercentY() / 2, gameState.imageSetMain.sprites[132], 3, 16,
                            HitShape.get(1));
                    ButtonRenderer.drawArrow(graphics, 26, applyAction(), getPercentY() / 2,
                            gameState.imageSetMain.sprites[132], 1, 18, HitShape.get(1));
                }

                if (mode3 == 0) {
                    if (!findNearbyUnit(gameState.currentFloor)) {
                        ButtonRenderer.drawArrow(graphics, 26, applyAction() / 2, 0, gameState.imageSetMain.sprites[132], 0,
                                17);
                    }

                    if (!setCombatMode(gameState.currentFloor)) {
                        ButtonRenderer.drawArrow(graphics, 26, applyAction() / 2, getPercentY(),
                                gameState.imageSetMain.sprites[132], 2, 19);
                    }
                }

                graphics.setTranslate(originX, originY);
            }
        } else {
            int originX = graphics.getTranslateX();
            int originY = graphics.getTranslateY();
            graphics.setTranslate(0, 25);
            if (mode3 == 0 || mode3 == 2 || mode3 == 5) {
                ButtonRenderer.drawArrow(graphics, 25, 0, getPercentY() / 2, gameState.imageSetMain.sprites[132], 3, 16,
                        HitShape.get(1));
                ButtonRenderer.drawArrow(graphics, 25, applyAction(), getPercentY() / 2,
                        gameState.imageSetMain.sprites[132], 1, 18, HitShape.get(1));
            }

            if (mode3 == 0 || mode3 == 1 || mode3 == 3 || mode3 == 4) {
                if (!findNearbyUnit(gameState.currentFloor)) {
                    ButtonRenderer.drawArrow(graphics, 25, applyAction() / 2, 0, gameState.imageSetMain.sprites[132], 0,
                            17);
                }

                if (!setCombatMode(gameState.currentFloor)) {
                    ButtonRenderer.drawArrow(graphics, 25, applyAction() / 2, getPercentY(),
                            gameState.imageSetMain.sprites[132], 2, 19);
                }
            }

            graphics.setTranslate(originX, originY);
        }
    }

	/**
	 * True for board 0, or when the board before index is not active. Index must be in
	 * 0..battles.length-1.
	 */
	private boolean setCombatMode(int index)
	{
		return index == 0 || !this.gameState.floors[index - 1].active;
	}

	private int indexOfEntry(Cell cell)
	{
		for (int i = 0; i < this.entries.size(); ++i)
		{
			int[] entry = (int[]) this.entries.elementAt(i);
			int board = entry[0];
			int x = entry[1];
			int y = entry[2];
			if (this.gameState.floors[board].cells[y][x] == cell)
			{
				return i;
			}
		}

		return -1;
	}

	private void drawItemList(Graphics g)
	{
		int listBottomY = SCREEN_HEIGHT + 25;
		int modalActive = this.gameState.playRecord.values[19];
		int touchEnabled = modalActive == -1 && this.dirtyFlags == 0 ? 1 : 0;
		int itemBgFill = Graphics.rgb(255, 213, 202);
		int itemBgShade = Graphics.rgb(255, 187, 173);
		int countNumColor = Graphics.rgb(255, 255, 255);
		int summaryBgColor = Graphics.rgb(255, 239, 207);
		int summaryTextColor = Graphics.rgb(203, 168, 159);
		int outlinePanelColor = Graphics.rgb(241, 214, 181);
		// When values[1] is 1, g.setBlend(1, ...) is called before each block of plain fills and g.setBlend(0,
		// 255, 0) after it. Keep these calls paired around any fills added here.
		if (this.gameState.playRecord.values[1] == 1)
		{
			g.setBlend(1, 223, 32);
		}

		int cursorAnimPhase;
		int cursorBarWidth;
		int controlsStartX;
		int[] entry;

		g.setColor(summaryBgColor);
		g.fillRect((float) 27, (float) 41, (float) 107, (float) (SCREEN_HEIGHT - 50));
		g.fillRect((float) 163, (float) 41, (float) 29, (float) (SCREEN_HEIGHT - 50));
		g.fillRect((float) 221, (float) 41, (float) 18, (float) (SCREEN_HEIGHT - 50));
		g.setColor(summaryTextColor);
		g.drawRect((float) 0, (float) 25, (float) (panelWidth - 1), (float) (listBottomY - 1));
		g.drawRect((float) 1, (float) 26, (float) 1, (float) (listBottomY - 2));
		g.setColor(itemBgShade);
		g.fillRect((float) 2, (float) 26, (float) 237, (float) 15);
		g.setColor(itemBgFill);
		g.fillRect((float) 2, (float) 26, (float) 25, (float) 15);
		g.fillRect((float) 135, (float) 26, (float) 28, (float) 15);
		g.fillRect((float) 193, (float) 26, (float) 28, (float) 15);
		if (this.gameState.playRecord.values[1] == 1)
		{
			g.setBlend(0, 255, 0);
		}

		if (!LocaleUtil.isWideMode())
		{
			Font font = g.getFont();
			font.setSize(10);
			g.setFont(font);
		}

		g.setColor(GameState.colorHeader);
		g.drawString("商品名", (float) 66, (float) 29, 1);
		g.drawString("売上", (float) 137, (float) 29, 1);
		g.drawString("陳列 ", (float) 166, (float) 29, 1);
		if (LocaleUtil.isWideMode())
		{
			g.drawString("倉庫 ", (float) 196, (float) 29, 1);
		}
		else
		{
			g.drawString("倉庫 ", (float) 194, (float) 29, 1);
		}

		if (this.gameState.playRecord.values[1] == 1)
		{
			g.setBlend(1, 223, 32);
		}

		g.setColor(countNumColor);
		g.fillRect((float) 3, (float) 41, (float) 24, (float) (SCREEN_HEIGHT - 50));
		g.fillRect((float) 135, (float) 41, (float) 28, (float) (SCREEN_HEIGHT - 50));
		g.fillRect((float) 193, (float) 41, (float) 28, (float) (SCREEN_HEIGHT - 50));
		g.setColor(outlinePanelColor);
		g.drawLine((float) 2, (float) 41, (float) 2, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.drawLine((float) 27, (float) 41, (float) 27, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.drawLine((float) 134, (float) 41, (float) 134, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.drawLine((float) 163, (float) 41, (float) 163, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.drawLine((float) 192, (float) 41, (float) 192, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.drawLine((float) 221, (float) 41, (float) 221, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		if (this.gameState.playRecord.values[1] == 1)
		{
			g.setBlend(0, 255, 0);
		}

		cursorY = 1010;
		if (gameState.cursorCell == null)
		{
			gameState.cursorCell = this.addUnitCommand();
		}

		cursorAnimPhase = (display.getHeight() - 95) % 16;
		cursorBarWidth = display.getHeight() - 95 - cursorAnimPhase;
		controlsStartX = cursorBarWidth / 16;
		ButtonRenderer.addTouchArea(g, 24, panelWidth - 10, 43, 4, cursorBarWidth, 1048576,
		                            HitShape.get(new int[] {this.entries.size(), controlsStartX, 983040}, 17));
		cursorY = 1020;
		int rowY = 42;
		int cursorAnimFrame = this.goldCount;
		int rowCount = 0;

		while (true)
		{
			drawRow:
			{
				if (cursorAnimFrame < this.entries.size())
				{
					cursorY = 1030;
					entry = (int[]) this.entries.elementAt(cursorAnimFrame);
					if (rowCount < controlsStartX)
					{
						break drawRow;
					}
				}

				cursorY = 1160;
				int footerColor = Graphics.rgb(24, 118, 43);
				int cellB = Graphics.rgb(160, 255, 140);
				int cellG = Graphics.rgb(200, 210, 164);
				int cellR = Graphics.rgb(255, 255, 254);
				int cellA = Graphics.rgb(13, 32, 23);
				cursorY = 1170;
				if (this.gameState.playRecord.values[1] == 1)
				{
					g.setBlend(1, 223, 32);
				}

				g.setColor(footerColor);
				g.fillRect((float) 0, (float) (SCREEN_HEIGHT + 25 - 51), (float) panelWidth, (float) 51);
				g.setColor(cellB);
				g.fillRect((float) 0, (float) (SCREEN_HEIGHT + 25 - 51), (float) 239, (float) 35);
				g.setColor(cellG);
				g.fillRect((float) 53, (float) (SCREEN_HEIGHT + 25 - 51), (float) 185, (float) 35);
				g.setColor(cellR);
				g.fillRect((float) 54, (float) (SCREEN_HEIGHT + 25 - 51 + 1), (float) 64, (float) 16);
				g.fillRect((float) 54, (float) (SCREEN_HEIGHT + 25 - 51 + 18), (float) 64, (float) 16);
				g.fillRect((float) 121, (float) (SCREEN_HEIGHT + 25 - 51 + 1), (float) 117, (float) 16);
				g.fillRect((float) 121, (float) (SCREEN_HEIGHT + 25 - 51 + 18), (float) 117, (float) 16);
				g.setColor(cellA);
				g.drawLine((float) 0, (float) (listBottomY - 16), (float) 240, (float) (listBottomY - 16));
				if (this.gameState.playRecord.values[1] == 1)
				{
					g.setBlend(0, 255, 0);
				}

				cursorY = 1180;
				g.setColor(GameState.colorBlue);
				g.drawString("年間売上", (float) 3, (float) (listBottomY - 48), 1);
				g.setColor(GameState.colorGray);
				if (gameState.cursorCell != null)
				{
					String countText = GameState.formatThousands((long) gameState.cursorCell.yearlyCount);
					if (LocaleUtil.isWideMode())
					{
						g.drawString(countText, (float) 98, (float) (listBottomY - 48), 4);
					}
					else
					{
						g.drawString(countText, (float) 86, (float) (listBottomY - 48), 4);
					}
				}

				g.drawString("個", (float) 113, (float) (listBottomY - 48), 4);
				cursorY = 1190;
				g.setColor(GameState.colorGray);
				if (gameState.cursorCell != null)
				{
					g.drawString(BaseScene.formatMoney("\u5186", (long) gameState.cursorCell.yearlySales), (float) 232, (float) (listBottomY - 48), 4);
				}
				else
				{
					g.drawString(BaseScene.formatMoney("\u5186", 0L), (float) 232, (float) (listBottomY - 48), 4);
				}

				cursorY = 1200;
				g.setColor(GameState.colorBlue);
				g.drawString("価格", (float) 3, (float) (listBottomY - 31), 1);
				if (gameState.cursorCell != null)
				{
					int priceBefore = gameState.cursorCell.price(false);
					int priceNow = gameState.cursorCell.price(true);
					int arrowFrame = Integer.MAX_VALUE;
					if (priceNow > priceBefore)
					{
						arrowFrame = 1;
					}
					else if (priceNow < priceBefore)
					{
						arrowFrame = 0;
					}

					if (arrowFrame != Integer.MAX_VALUE)
					{
						gameState.imageSetMain.sprites[92].draw(g, (float) 29, listBottomY - 32, gameState.imageSetMain.images, arrowFrame);
					}

					GameState.formatThousands((long) priceNow);
					if (priceNow > priceBefore)
					{
						g.setColor(GameState.colorBlue);
					}
					else
					{
						g.setColor(GameState.colorGray);
					}

					g.drawString(BaseScene.formatMoney("\u5186", (long) priceNow), (float) 113, (float) (listBottomY - 31), 4);
				}

				cursorY = 1210;
				g.setColor(GameState.colorBlue);
				g.drawString("仕入値", (float) 128, (float) (listBottomY - 31), 1);
				g.setColor(GameState.colorGray);
				if (gameState.cursorCell != null)
				{
					g.drawString(BaseScene.formatMoney("\u5186", gameState.cursorCell.occupant.getEffectiveMax()), (float) 232, (float) (listBottomY - 31), 4);
				}
				else
				{
					g.drawString(BaseScene.formatMoney("\u5186", 0L), (float) 232, (float) (listBottomY - 31), 4);
				}

				cursorY = 1220;
				if (gameState.cursorCell != null)
				{
					Cell selected = gameState.cursorCell;
					int cursorOverrodeX;
					if (!selected.occupant.ready)
					{
						g.setColor(GameState.colorAlert);
						if (LocaleUtil.isJapanese())
						{
							cursorOverrodeX = listBottomY - 14;
							g.drawStyledText(TextStyle.parse("9, , +2"), "製造中止中", (float) 238, (float) cursorOverrodeX, 4);
						}
						else
						{
							g.drawString("製造中止中", (float) 238, (float) (listBottomY - 14), 4);
						}
					}
					else if (selected.arrivalAmount > 0 && selected.arrivalHours >= 0)
					{
						g.setColor(GameState.colorCream);
						String arrivalText = StringUtil.format(LocaleUtil.translate("<0>時間後に <1>個 入荷"),
						                         selected.arrivalHours + "\t" + selected.arrivalAmount);
						if (LocaleUtil.isJapanese())
						{
							cursorOverrodeX = listBottomY - 14;
							g.drawStyledText(TextStyle.parse("9, , +2"), arrivalText, (float) 238, (float) cursorOverrodeX, 4);
						}
						else
						{
							g.drawString(arrivalText, (float) 238, (float) (listBottomY - 14), 4);
						}
					}

					gameState.imageSetMain.sprites[104].draw(g, (float) 6, listBottomY - 16, gameState.imageSetMain.images, selected.occupant.stage.type);
					g.setColor(GameState.colorCream);
					if (LocaleUtil.isJapanese())
					{
						cursorOverrodeX = listBottomY - 14;
						g.drawStyledText(TextStyle.parse("9, , +2"), selected.occupant.stage.name, (float) 24, (float) cursorOverrodeX, 1);
					}
					else
					{
						g.drawString(selected.occupant.stage.name, (float) 24, (float) (listBottomY - 14), 1);
					}
				}

				cursorY = 1230;
				this.drawStatusIcon(g, 0, this.actionTicks);
				cursorY = 1240;
				if (modalActive != -1)
				{
					ButtonRenderer.enable(2);
				}

				cursorY = 1250;
				return;
			}

			cursorY = 1040;
			int cellBoard = entry[0];
			int cellX = entry[1];
			int cellY = entry[2];
			int entryFlag = entry[3];
			cursorY = 1050;
			Cell cell = this.gameState.floors[cellBoard].cells[cellY][cellX];
			if (cell == this.gameState.cursorCell)
			{
				g.setColor(Graphics.rgb(249, 145, 156));
				g.fillRect((float) 28, (float) rowY, (float) 194, (float) 16);
				gameState.imageSetMain.sprites[6].draw(
					g, this.frameCounter / 4 % 2 * -2 + 232, rowY + 16 / 2, gameState.imageSetMain.images);
			}

			if (touchEnabled != 0)
			{
				ButtonRenderer.addTouchArea(g, 11, 28, rowY, 194, 16, 983040 | cursorAnimFrame, HitShape.get(17));
			}

			cursorY = 1060;
			if (entryFlag == 0)
			{
				if (cellBoard == 0)
				{
					GameState.drawNumber(g, gameState.fontSet, 1, 30, 1L, 29, 4, rowY + 1, 1);
				}
				else
				{
					GameState.drawNumber(g, gameState.fontSet, 1, Integer.MAX_VALUE, (long) cellBoard, 29, 9, rowY + 1, 1);
				}
			}

			cursorY = 1070;
			gameState.imageSetMain.sprites[23].draw(g, (float) 30, rowY, gameState.imageSetMain.images,
			                                             cell.occupant.dodge);
			cursorY = 1080;
			g.setColor(GameState.colorGray);
			if (cell.modifiers.size() > 0)
			{
				g.setColor(GameState.colorBlue);
			}

			g.drawString(cell.occupant.title, (float) 48, (float) (rowY + 3), 1);
			cursorY = 1090;
			GameState.drawNumber(g, gameState.fontSet, 8, Integer.MAX_VALUE, (long) cell.salesCount, Integer.MAX_VALUE, 161,
			                     rowY + 4, 4);
			if (cell.effectTypes[0] == 3)
			{
				int numberY = rowY + 4;
				int phase = 15 - cell.effectTimers[0];
				// short bounce of the number while the effect is fresh
				if (phase < 5)
				{
					numberY -= phase;
				}
				else if (phase < 10)
				{
					numberY -= 10 - phase;
				}

				GameState.drawNumber(g, gameState.fontSet, 1, 26, (long) cell.effectValues[0], Integer.MAX_VALUE, 158, numberY, 1);
			}

			cursorY = 1100;
			int numberStyle = 8;
			if (cell.displayStock <= 0 && cell.storeStock <= 0)
			{
				numberStyle = 32;
			}

			GameState.drawNumber(g, gameState.fontSet, numberStyle, Integer.MAX_VALUE, (long) cell.displayStock, Integer.MAX_VALUE, 190, rowY + 4,
			                     4);
			cursorY = 1110;
			int gaugeBackColor = Graphics.rgb(255, 160, 223);
			int gaugeLightColor = Graphics.rgb(82, 255, 12);
			int gaugeDarkColor = Graphics.rgb(23, 187, 0);
			int gaugeWidth = cell.displayStock * 100 / cell.displayCapacity * 26 / 100;
			if (this.gameState.playRecord.values[1] == 1)
			{
				g.setBlend(1, 223, 32);
			}

			g.setColor(gaugeBackColor);
			g.fillRect((float) 165, (float) (rowY + 14), (float) 26, (float) 2);
			if (gaugeWidth > 0)
			{
				g.setColor(gaugeLightColor);
				g.drawLine((float) 165, (float) (rowY + 14), (float) (gaugeWidth + 165), (float) (rowY + 14));
				g.setColor(gaugeDarkColor);
				g.drawLine((float) 165, (float) (rowY + 15), (float) (gaugeWidth + 165), (float) (rowY + 15));
			}

			if (this.gameState.playRecord.values[1] == 1)
			{
				g.setBlend(0, 255, 0);
			}

			cursorY = 1120;
			int stockStyle = 8;
			if (cell.arrivalHours >= 0)
			{
				stockStyle = 1;
			}

			GameState.drawNumber(g, gameState.fontSet, stockStyle, Integer.MAX_VALUE, (long) cell.storeStock, Integer.MAX_VALUE, 219, rowY + 4, 4);
			cursorY = 1130;
			// the trend mark blinks
			if (this.frameCounter % 20 < 10)
			{
				int levelLimit = this.gameState.getLevelLimit();
				int rankChange = cell.occupant.getRankChange();
				int demandChange = cell.occupant.getDemandChange();
				int rankFrame = Integer.MAX_VALUE;
				if (cell.occupant.slotE == levelLimit)
				{
					rankFrame = 5;
				}
				else if (rankChange > 0)
				{
					rankFrame = 3;
				}
				else if (demandChange > 0)
				{
					rankFrame = 1;
				}
				else if (rankChange < 0 || demandChange < 0)
				{
					rankFrame = 0;
				}

				if (rankFrame != Integer.MAX_VALUE)
				{
					gameState.imageSetMain.sprites[92].draw(g, (float) 26, rowY + 3, gameState.imageSetMain.images, rankFrame);
				}
			}

			cursorY = 1140;
			if (!cell.occupant.ready)
			{
				gameState.imageSetMain.sprites[0].draw(g, (float) 109, rowY + 3, gameState.imageSetMain.images, 0);
			}

			rowY += 16;
			++rowCount;
			cursorY = 1150;
			++cursorAnimFrame;
		}
	}

	/**
	 * True for the last board, or when the board after index is not active.
	 */
	private boolean findNearbyUnit(int index)
	{
		return index == this.gameState.floors.length - 1 || !this.gameState.floors[index + 1].active;
	}

	private void drawCustomerList(Graphics g)
	{
		cursorX = 400;
		try
		{
			cursorY = 10;
			g.setClip((float) 0, (float) 25, (float) panelWidth, (float) SCREEN_HEIGHT);
			if (this.gameState.playRecord.values[1] == 1)
			{
				g.setBlend(1, 159, 96);
			}

			int hF = display.getHeight() - 25;
			GameState.drawSprites(g, 0, 25, panelWidth, hF, this.gameState.imageSetMain.sprites[28], 0, 0, 0, -1, -1);
			g.clearClip();
			if (this.gameState.playRecord.values[1] == 1)
			{
				g.setBlend(0, 255, 0);
			}

			cursorY = 20;
			g.setColor(GameState.colorGray);
			Font iF = g.getFont();
			iF.setSize(12);
			g.setFont(iF);
			String tS;
			if (LocaleUtil.isWideMode())
			{
				tS = "来客 全<0>人";
				tS = StringUtil.format(LocaleUtil.translate(tS), String.valueOf(this.gameState.activeCount));
				g.drawString(tS, (float) 120, (float) 29, 2);
				tS = "\uff75\uff7c\uff6c\uff9a\uff79\uff9e\uff70\uff7c\uff9e";
				g.drawString(tS, (float) 228, (float) 29, 4);
			}
			else
			{
				tS = "来客 全<0>人";
				tS = StringUtil.format(LocaleUtil.translate(tS), String.valueOf(this.gameState.activeCount));
				g.drawString(tS, (float) 120, (float) 31, 2);
				tS = "\uff75\uff7c\uff6c\uff9a\uff79\uff9e\uff70\uff7c\uff9e";
				g.drawString(tS, (float) 228, (float) 31, 4);
			}

			if (!LocaleUtil.isWideMode())
			{
				iF = g.getFont();
				iF.setSize(10);
				g.setFont(iF);
			}

			cursorY = 30;
			if (this.gameState.playRecord.values[1] == 1)
			{
				g.setBlend(1, 159, 96);
			}

			gameState.drawFrame(g, 9, 44, 230, SCREEN_HEIGHT - 18);
			if (this.gameState.playRecord.values[1] == 1)
			{
				g.setBlend(0, 255, 0);
			}

			cursorY = 40;
			int rowHeight = 18;
			int listTop = 44 + 8;
			int remainder = (display.getHeight() - rowHeight - listTop) % rowHeight;
			int usableHeight = display.getHeight() - rowHeight - listTop - remainder;
			int visibleRows = usableHeight / rowHeight;
			int size = this.customers.size();
			// keep the scroll position and selection inside a shrunken list
			if (size < this.lastListSize)
			{
				this.cursorX2 -= this.lastListSize - size;
				this.cursorY2 -= this.lastListSize - size;
				if (this.cursorX2 < 0)
				{
					this.cursorX2 = 0;
				}

				if (this.cursorY2 < 0)
				{
					this.cursorY2 = 0;
				}

				ButtonRenderer.resetScroll();
			}

			this.lastListSize = size;
			if (this.customers.size() > 0)
			{
				cursorY = 50;
				int rowY = 52;

				for (int row = 0; row < visibleRows; ++row)
				{
					cursorY = 60;
					int index = row + this.cursorX2;
					if (index >= this.customers.size())
					{
						break;
					}

					cursorY = 70;
					g.setColor(GameState.colorRow);
					if (index == this.cursorY2)
					{
						g.fillRect((float) 12, (float) (rowY - 2), (float) 214, (float) rowHeight);
					}

					if (this.dirtyFlags == 0)
					{
						ButtonRenderer.addTouchArea(g, 11, 12, rowY - 2, 214, rowHeight, 851968 | index, HitShape.get(17));
					}

					cursorY = 80;
					Unit u = (Unit) this.customers.elementAt(index);
					cursorY = 90;
					// Clips to the row strip so the customer sprite, drawn lower at rowY+26, does
					// not spill into neighbouring rows. The clip is reset with g.clearClip() right after.
					g.setClip((float) 0, (float) (rowY - 4), (float) 240, (float) 20);
					u.board.drawParts(g, u.capIndex, u.facing2, u.bodyIndex, 24, rowY + 24 + 2, 2);
					g.clearClip();
					cursorY = 100;
					if (LocaleUtil.isJapanese())
					{
						g.setClip((float) 36, (float) (rowY + 2), (float) 70, (float) (g.getFont().getHeight() + 5));
					}

					g.setColor(GameState.colorGray);
					g.drawStyledText(TextStyle.parse("9, , +1"), u.board.getFullName(), (float) 36, (float) (rowY + 2), 1);

					if (LocaleUtil.isJapanese())
					{
						g.setClip((float) 112, (float) (rowY + 2), (float) 62, (float) (g.getFont().getHeight() + 5));
					}

					if (LocaleUtil.isWideMode())
					{
						g.drawString(u.board.currentFacility.name, (float) 112, (float) (rowY + 2), 1);
					}
					else
					{
						g.drawStyledText(TextStyle.parse("9, , +1"), u.board.currentFacility.name, (float) 112, (float) (rowY + 2), 1);
					}

					if (LocaleUtil.isJapanese())
					{
						g.clearClip();
					}

					cursorY = 110;
					gameState.imageSetMain.drawFrame(g, (float) 179, rowY + 2, 34, 0);
					GameState.drawGauge(g, 179, rowY + 2, this.gameState.imageSetMain.sprites[34], this.gameState.imageSetMain.images, 2,
					                      u.board.fatigueProgress * 1000 / 100, 1000);
					cursorY = 120;
					rowY += 18;
				}

				cursorY = 130;
				cursorY = 140;
			}
			else
			{
				cursorY = 150;
				g.setColor(GameState.colorAlert);
				g.drawString("お客がいません", (float) 120, (float) 54, 2);
				cursorY = 160;
			}

			int scrollTotal = this.customers.size() > visibleRows ? this.customers.size() : visibleRows;
			int scrollShown = this.customers.size() < visibleRows ? this.customers.size() : scrollTotal;
			ButtonRenderer.addTouchArea(g, 24, 233, 44, 3, SCREEN_HEIGHT - 18 - 44, 1048576,
			                            HitShape.get(new int[]
			                            {
				                            scrollShown, visibleRows, 851968
			                            }, 3));
			cursorY = 170;
			iF = g.getFont();
			iF.setSize(12);
			g.setFont(iF);
			g.setColor(GameState.colorGray);
			g.drawString("タッチで情報を見れます", (float) 120, (float) (SCREEN_HEIGHT - 18 + 2), 2);
			cursorY = 180;
			if (this.gameState.playRecord.values[19] != -1)
			{
				ButtonRenderer.enable(2);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    private void drawStatus(Graphics graphics) {
        if (!LocaleUtil.isWideMode()) {
            Font font = graphics.getFont();
            font.setSize(10);
            graphics.setFont(font);
        }
        graphics.setColor(1, 159, 96);
        gameState.imageSetMain.sprites[54].draw(graphics, 0.0f, 190.0f, gameState.imageSetMain.images, 0);
        graphics.setColor(0, 255, 0);
        // These clamps keep values[79] in step with depth so the six-row window below always
        // includes the current board; board 6 needs at least 1, board 7 needs 2.
        if (gameState.currentFloor == 6 && gameState.playRecord.values[79] <= 0) {
            gameState.playRecord.values[79] = 1;
        }
        if (gameState.currentFloor == 7 && gameState.playRecord.values[79] < 2) {
            gameState.playRecord.values[79] = 2;
        }
        if (gameState.currentFloor == 1 && gameState.playRecord.values[79] > 1) {
            gameState.playRecord.values[79] = 1;
        }
        if (gameState.currentFloor == 0 && gameState.playRecord.values[79] > 0) {
            gameState.playRecord.values[79] = 0;
        }
        int row = 0;
        for (int i = 0; i < 6; i++) {
            int index = (gameState.floors.length - 1) - (2 - gameState.playRecord.values[79]) - i;
            Board board = gameState.floors[index];
            if (board.active) {
                row++;
                int frameId1;
                int frameId2;
                if (index == gameState.currentFloor) {
                    frameId1 = 38;
                    gameState.fontSet.sprites[40].draw(graphics, 0.0f, (row * 8) + 183, gameState.fontSet.images, 0);
                    frameId2 = 36;
                } else {
                    frameId1 = 37;
                    frameId2 = 35;
                }
                gameState.fontSet.sprites[34].draw(graphics, 1.0f, (row * 8) + 183, gameState.fontSet.images, board.stageId);
                int valueX;
                if (LocaleUtil.isWideMode()) {
                    valueX = 46;
                    gameState.fontSet.sprites[frameId1].draw(graphics, 52.0f, (row * 8) + 184, gameState.fontSet.images, 0);
                } else {
                    valueX = 61;
                }
                GameState.drawNumber(graphics, gameState.fontSet, frameId2, Integer.MAX_VALUE, gameState.kindCounts[board.stageId], Integer.MAX_VALUE, valueX, (row * 8) + 184, 4);
            }
        }
        graphics.setColor(GameState.colorGray);
        graphics.drawString("\u4eca\u6708\u53ce\u652f", LocaleUtil.isWideMode() ? 77.0f : 69.0f, 193.0f);
        long cost = gameState.getMonthlyBalance();
        if (cost < 0) {
            graphics.setColor(GameState.negativeColor);
        }
        graphics.drawString(formatMoney("\u5186", cost), LocaleUtil.isWideMode() ? 227.0f : 232.0f, 194.0f, 4);

        graphics.setColor(GameState.colorGray);
        graphics.drawString("\u30d6\u30e9\u30f3\u30c9", LocaleUtil.isWideMode() ? 77.0f : 69.0f, 209.0f);
        GameState.drawNumber(graphics, gameState.fontSet, 1, Integer.MAX_VALUE, gameState.getBrand(), Integer.MAX_VALUE, LocaleUtil.isWideMode() ? 155 : 141, 210, 4);

        int bunretsuNum = 0;
        for (int shopIndex = 0; shopIndex < gameState.activeObjects.size(); shopIndex++) {
            Cell cell = (Cell) gameState.activeObjects.elementAt(shopIndex);
            // Only shelves (fixture category 0) count, and kinds 7, 11, 12 and 16 are left out of
            // the total.
            if (cell.machine.mode == 0
                    && cell.kind != 7 && cell.kind != 12 && cell.kind != 11 && cell.kind != 16) {
                bunretsuNum += cell.score;
            }
        }
        graphics.drawString("\u9673\u5217\u6570", LocaleUtil.isWideMode() ? 77.0f : 69.0f, 225.0f);
        gameState.drawDisplayCount(graphics, gameState.fontSet, bunretsuNum, LocaleUtil.isWideMode() ? 155 : 141);

        // 話題性・清潔度
        if (LocaleUtil.isWideMode()) {
            graphics.drawString("\u8a71\u984c\u6027", 164.0f, 209.0f);
            GameState.drawNumber(graphics, gameState.fontSet, 1, Integer.MAX_VALUE, gameState.getPopularity(), Integer.MAX_VALUE, 227, 210, 4);

            graphics.drawString("\u6e05\u6f54\u5ea6", 164.0f, 225.0f);
            GameState.drawNumber(graphics, gameState.fontSet, 1, Integer.MAX_VALUE, gameState.getCleanliness(), Integer.MAX_VALUE, 227, 226, 4);
        } else {
            graphics.drawString("\u8a71\u984c\u6027", 153.0f, 209.0f);
            GameState.drawNumber(graphics, gameState.fontSet, 1, Integer.MAX_VALUE, gameState.getPopularity(), Integer.MAX_VALUE, 234, 210, 4);

            graphics.drawString("\u6e05\u6f54\u5ea6", 153.0f, 225.0f);
            GameState.drawNumber(graphics, gameState.fontSet, 1, Integer.MAX_VALUE, gameState.getCleanliness(), Integer.MAX_VALUE, 234, 226, 4);
        }
    }

    private void nextStage() {
        // Clamped at 0, so on the first board idx equals depth and nothing changes.
        int idx = gameState.currentFloor - 1;
        if (idx < 0) idx = 0;
        if (gameState.floors[idx].active && idx != gameState.currentFloor) {
            gameState.currentFloor = idx;
            animTimer = 100;
            gameState.setCurrentUnit(null);
            abort();
        }
    }

    private void takeTurn() {
        int idx = gameState.currentFloor + 1;
        if (idx >= 8) idx = 8 - 1;
        if (gameState.floors[idx].active && idx != gameState.currentFloor) {
            gameState.currentFloor = idx;
            animTimer = 100;
            gameState.setCurrentUnit(null);
            abort();
        }
        if (gameState.playRecord.values[65] == 0) {
            try {
                gameState.findItem(87);
            } catch (Exception e) {
                e.printStackTrace();
            }
            gameState.playRecord.values[65] = 1;
        }
    }

    private void updateTime() throws IOException {
        cursorX = 300;
        cursorY = 0;
        int prevMonth = this.gameState.playRecord.values[5];
        int prevHour = this.gameState.getTimeOfDay() / 3600;

        int timePeriod = 0;
        boolean isNight = false;
        cursorY = 10;
        if (prevHour >= 7 && prevHour < 9) {
            timePeriod = GameState.morningSeconds;
        } else if (prevHour >= 9 && prevHour < 12) {
            timePeriod = GameState.noonSeconds;
        } else if (prevHour >= 12 && prevHour < 17) {
            timePeriod = GameState.afternoonSeconds;
        } else if (prevHour >= 17 && prevHour < 20) {
            timePeriod = GameState.eveningSeconds;
        } else if (prevHour >= 20 && prevHour < 22) {
            timePeriod = GameState.nightSeconds;
        } else {
            timePeriod = GameState.lateSeconds;
            isNight = true;
        }

        cursorY = 20;
        if (!(isNight == true && this.gameState.activeCount > 0) && (prevHour != 10 || this.gameState.openedToday)) {
            int[] values = this.gameState.playRecord.values;
            values[7] = timePeriod + values[7];

            while (this.gameState.playRecord.values[7] >= 86400) {
                this.gameState.playRecord.values[6]++;
                this.gameState.playRecord.values[7] -= 86400;
                if (this.gameState.playRecord.values[6] >= 4) {
                    this.gameState.playRecord.values[6] = 0;
                    this.gameState.playRecord.values[5]++;
                    if (this.gameState.playRecord.values[5] >= 12) {
                        this.gameState.playRecord.values[5] = 0;
                        this.gameState.playRecord.values[4]++;
                    }
                }
            }
        }

        cursorY = 30;
        int year = this.gameState.playRecord.values[4];
        int month = this.gameState.playRecord.values[5];
        int hour = this.gameState.getTimeOfDay() / 3600;
        // Raised here and never cleared in this method; whoever reads gameOver is expected to
        // reset it.
        if (month != prevMonth) {
            this.gameOver = true;
        }

        int busyCount = 0;
        cursorY = 40;
        int customerCap;
        if (hour >= 7 && hour < 9) {
            customerCap = GameState.morningCustomerCap;
        } else if (hour >= 9 && hour < 12) {
            customerCap = GameState.noonCustomerCap;
        } else if (hour >= 12 && hour < 17) {
            customerCap = GameState.afternoonCustomerCap;
        } else if (hour >= 17 && hour < 20) {
            customerCap = GameState.eveningCustomerCap;
        } else if (hour >= 20 && hour < 22) {
            customerCap = GameState.nightCustomerCap;
        } else {
            customerCap = GameState.lateCustomerCap;
        }

        cursorY = 50;

        for (int i = 0; i < this.gameState.customerSlots.length; i++) {
            Unit slot = this.gameState.customerSlots[i];
            if (slot != null && slot.action != 0) {
                busyCount++;
            }
        }

        cursorY = 60;

        if (busyCount < customerCap && this.gameState.shopCustomers.size() < 10 && Math.abs(this.random.nextInt()) % 100 < GameState.customerSpawnChance) {
            for (int i = 0; i < this.gameState.customerSlots.length; i++) {
                Unit slot = this.gameState.customerSlots[i];
                if (slot.action == 0) {
                    int agentIndex = Math.abs(this.random.nextInt()) % this.gameState.characters.length;
                    Character agent;
                    while (true) {
                        agent = this.gameState.characters[agentIndex];
                        if (agent.isVisible) {
                            break;
                        }
                        agentIndex++;
                        if (agentIndex >= this.gameState.characters.length) {
                            agentIndex = 0;
                        }
                    }

                    if (agent != null) {
                        slot.setTile(agent);
                        slot.resetState();
                        break;
                    }
                }
            }
        }

        cursorY = 70;
        if (hour >= 7 && hour <= 20) {
            int timeBonus = this.gameState.getTimeBonus();
            if (timeBonus != 0) {
                // The spawn interval in frames is the rating times 100 divided by the time bonus.
                // For example, a rating of 3 with a bonus of 50 gives an interval of 6, so
                // recruitUnit runs every 6th frame. An interval of 0 is skipped to avoid a modulo
                // by zero.
                int interval = this.gameState.computeRating() * 100 / timeBonus;
                if (interval != 0 && this.frameCounter % interval == 0) {
                    this.recruitUnit((Cell) null);
                }
            }
        }

        cursorY = 80;
        if (isNight == true) {
            cursorY = 90;
            int activeTotal = this.gameState.activeCount;

            for (int i = 0; i < this.gameState.floors.length; i++) {
                if (this.gameState.floors[i].eventRunning && this.gameState.floors[i].cell != null) {
                    activeTotal += this.gameState.floors[i].cell.getVisitorCount();
                }
            }

            cursorY = 100;
            if (activeTotal == 0) {
                cursorY = 110;
                if (this.gameState.openedToday) {
                    if (this.gameState.playRecord.values[53] == -1) {
                        this.gameState.setLevel(2);
                    }

                    this.gameState.openedToday = false;

                    for (int i = 0; i < this.gameState.floors.length; i++) {
                        Cell cell = this.gameState.floors[i].cell;
                        if (cell != null) {
                            cell.setMode(3);
                        }
                    }
                }

                cursorY = 120;

                for (int row = 0; row < this.gameState.floorStaff.length; row++) {
                    for (int col = 0; col < this.gameState.floorStaff[row].length; col++) {
                        Unit unit = this.gameState.floorStaff[row][col];
                        if (unit.action != 0) {
                            Cell target = unit.group;
                            if (target == null || target.machine.kind != 24) {
                                if (unit.queue.size() > 0) {
                                    target = (Cell) unit.queue.firstElement();
                                }

                                if ((target == null || target.machine.kind != 20)
                                        && unit.path != null
                                        && unit.action != 30
                                        && unit.action != 16
                                        && unit.action != 40
                                        && unit.active
                                        && (unit.action != 20 || unit.animTime < unit.maxValue * 70 / 100)) {
                                    unit.detach();
                                    unit.abort();
                                    unit.finish();
                                    unit.confirm();
                                    unit.setState(2);
                                    unit.destroy();
                                }
                            }
                        }
                    }
                }

                cursorY = 130;
            }

            cursorY = 140;
        }

        cursorY = 150;
        if (hour == 8) {
            for (int row = 0; row < this.gameState.floorStaff.length; row++) {
                for (int col = 0; col < this.gameState.floorStaff[row].length; col++) {
                    Unit unit = this.gameState.floorStaff[row][col];
                    if (!unit.looping) {
                        if (unit.action == 0) {
                            unit.spawn(col * 10, false);
                        } else {
                            if (!unit.active) {
                                unit.active = true;
                            }

                            Cell target = unit.group;
                            if (unit.queue.size() > 0) {
                                target = (Cell) unit.queue.firstElement();
                            }

                            if (target != null && target.machine != null && target.machine.kind == 20) {
                                unit.detach();
                                unit.setPosition(16, 2);
                                unit.queueCommand(25);
                            }
                        }
                    }
                }
            }
        }

        cursorY = 160;
        if (hour == 10 && !this.gameState.openedToday) {
            cursorY = 170;

            for (int i = 0; i < this.gameState.floors.length; i++) {
                Cell cell = this.gameState.floors[i].cell;
                if (cell != null) {
                    cell.applyEffect(4, 30);
                    cell.applyEffect(6, Integer.MAX_VALUE, 20);
                }
            }

            this.gameState.openedToday = true;
            cursorY = 180;

            for (int i = 0; i < this.gameState.floors.length; i++) {
                if (this.gameState.floors[i].memberId != Integer.MAX_VALUE
                        && (this.gameState.floors[i].role == 1 || this.gameState.floors[i].role == 2)) {
                    this.gameState.floors[i].open();
                }
            }

            cursorY = 190;
        }

        cursorY = 200;
        if (hour >= 18 && hour < 20) {
            int minutes = this.gameState.getTimeOfDay() / 60 % 120;
            this.gameState.brightness = 255 - (int) (minutes * 1.0666667F);
        }

        cursorY = 210;
        if (hour == 7) {
            int minutes = this.gameState.getTimeOfDay() / 60 % 60;
            if (minutes < 30) {
                this.gameState.brightness = ((int) (minutes * 4.266667F) + 128) % 256;
            }
        }

        cursorY = 220;
        if (hour >= 12) {
            cursorY = 230;

            for (int i = 0; i < this.gameState.floors.length; i++) {
                if (this.gameState.floors[i].memberId != Integer.MAX_VALUE
                        && this.gameState.floors[i].role == 1
                        && this.gameState.floors[i].currentAmount > this.gameState.floors[i].slotCount / 3) {
                    this.gameState.floors[i].spawnAt(2);
                    this.gameState.floors[i].hourToStart = hour + 4;
                    if (this.gameState.floors[i].hourToStart > 21) {
                        this.gameState.floors[i].hourToStart = 21;
                    }

                    for (int j = 0; j < this.gameState.floorPassersBy[i].length; j++) {
                        this.gameState.floorPassersBy[i][j].setState(38);
                    }
                }
            }

            cursorY = 240;

            for (int i = 0; i < this.gameState.floors.length; i++) {
                if (this.gameState.floors[i].eventRunning && this.gameState.floors[i].role == 2
                        && hour >= this.gameState.floors[i].hourToStart) {
                    clearMapState(this.gameState.floors[i]);
                }
            }

            cursorY = 250;
        }

        cursorY = 260;
        if (hour != prevHour) {
            cursorY = 270;
            this.gameState.checkTrophies();
            int received = 0;
            int lastPrice = 0;

            for (int i = this.gameState.cellQueue.size() - 1; i >= 0; i--) {
                Cell cell = (Cell) this.gameState.cellQueue.elementAt(i);
                if (cell != null) {
                    // A cell that has lost its machine or its occupant leaves the queue.
                    if (cell.machine == null) {
                        this.gameState.cellQueue.removeElementAt(i);
                        continue;
                    }

                    if (cell.occupant == null) {
                        this.gameState.cellQueue.removeElementAt(i);
                        continue;
                    }

                    cell.arrivalHours--;
                    if (cell.arrivalHours <= 0) {
                        cell.arrivalHours = -1;
                        if (cell.arrivalAmount <= 0) {
                            cell.nextStage();
                        } else if (!cell.occupant.ready) {
                            cell.nextStage();
                        } else {
                            received += cell.arrivalAmount;
                            cell.occupant.getEffectiveMax();
                            lastPrice = cell.occupant.dodge;
                            cell.storeStock += cell.arrivalAmount;
                            // The arrived pieces go to the shelf's stock room (storeStock, which
                            // the staff restock from), which holds at most values[37]. Any excess
                            // is paid back through counter 1 at the purchase price per piece.
                            if (cell.storeStock > this.gameState.playRecord.values[37]) {
                                this.gameState.addMoney(1, (long) (cell.occupant.getEffectiveMax() * (cell.storeStock - this.gameState.playRecord.values[37])));
                                cell.storeStock = this.gameState.playRecord.values[37];
                            }

                            cell.arrivalAmount = 0;
                            this.gameState.cellQueue.removeElementAt(i);
                        }
                    }
                }
            }

            cursorY = 280;
            if (received > 0) {
                this.gameState.addTimedMessage(StringUtil.format(translate("商品を<co=0000FF><0>個</co>入荷しました。"), String.valueOf(received)), lastPrice);
            }

            cursorY = 290;

            for (int i = this.gameState.pairs.size() - 1; i >= 0; i--) {
                int[] pair = (int[]) this.gameState.pairs.elementAt(i);
                if (pair[0] == 0) {
                    if (pair[1] > 0) {
                        this.gameState.spendHappiness(10);
                        pair[1] -= 10;
                        if (pair[1] < 0) {
                            pair[1] = 0;
                        }
                    } else if (pair[1] < 0) {
                        this.gameState.addHappiness(10);
                        pair[1] += 10;
                        if (pair[1] > 0) {
                            pair[1] = 0;
                        }
                    }
                } else if (pair[0] == 2) {
                    if (pair[1] > 0) {
                        this.gameState.spendFunds(10);
                        pair[1] -= 10;
                        if (pair[1] < 0) {
                            pair[1] = 0;
                        }
                    } else if (pair[1] < 0) {
                        this.gameState.addFunds(10);
                        pair[1] += 10;
                        if (pair[1] > 0) {
                            pair[1] = 0;
                        }
                    }
                } else if (pair[0] == 1) {
                    if (pair[1] > 0) {
                        this.gameState.reducePenalty(10);
                        pair[1] -= 10;
                        if (pair[1] < 0) {
                            pair[1] = 0;
                        }
                    } else if (pair[1] < 0) {
                        this.gameState.addPenalty(10);
                        pair[1] += 10;
                        if (pair[1] > 0) {
                            pair[1] = 0;
                        }
                    }
                }

                if (pair[1] == 0) {
                    this.gameState.pairs.removeElementAt(i);
                }
            }

            cursorY = 300;
            cursorY = 310;
            if (hour == 0) {
                cursorY = 320;
                this.actionTicks = 0;
                this.gameState.onPhaseChanged(0);
                cursorY = 330;

                for (int i = 0; i < this.gameState.floors.length; i++) {
                    if (this.gameState.floors[i].memberId != Integer.MAX_VALUE) {
                        if (this.gameState.floors[i].role == 3) {
                            this.gameState.rosters[this.gameState.floors[i].role].visits++;
                            this.gameState.floors[i].assignMember(Integer.MAX_VALUE);
                        } else if (this.gameState.floors[i].role == 0) {
                            this.gameState.floors[i].spawnAt(1);
                        }
                    }
                }

                cursorY = 340;

                for (int i = 0; i < this.gameState.plans.length; i++) {
                    TaskNode node = this.gameState.plans[i];
                    // At midnight, state 3 (finished) is cleared back to 0 unless the plan is locked
                    // (a plan that is not repeatable and has succeeded).
                    if (node.state == 3 && !node.locked) {
                        node.state = 0;
                    }
                }

                cursorY = 350;

                for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
                    Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
                    if (cell.buckets != null) {
                        for (int j = 0; j < cell.buckets.length; j++) {
                            Vector slotList = cell.buckets[j];

                            for (int k = slotList.size() - 1; k >= 0; k--) {
                                Unit unit = (Unit) slotList.elementAt(k);
                                if (unit != null && !unit.active) {
                                    slotList.removeElementAt(k);
                                }
                            }
                        }
                    }

                    if (cell.extraList != null) {
                        Vector extraList = cell.extraList;

                        for (int j = extraList.size() - 1; j >= 0; j--) {
                            Unit unit = (Unit) extraList.elementAt(j);
                            if (unit != null && !unit.active) {
                                extraList.removeElementAt(j);
                            }
                        }
                    }

                    if (cell.waitList != null) {
                        Vector waitList = cell.waitList;

                        for (int j = waitList.size() - 1; j >= 0; j--) {
                            Unit unit = (Unit) waitList.elementAt(j);
                            if (unit != null && !unit.active) {
                                waitList.removeElementAt(j);
                            }
                        }
                    }
                }
            } else if (hour == 4) {
                cursorY = 360;
                if (this.gameState.getStatF() == 0) {
                    this.actionTicks = 0;
                    this.gameState.onPhaseChanged(1);
                }

                cursorY = 370;
            } else if (hour == 6) {
                cursorY = 380;
                if (this.gameState.getStatF() == 1) {
                    this.actionTicks = 0;
                    this.gameState.onPhaseChanged(2);
                }

                cursorY = 390;
            } else if (hour == 7) {
                cursorY = 400;
                boolean anyOpen = false;

                for (int i = 0; i < this.gameState.floors.length; i++) {
                    if (this.gameState.floors[i].memberId != Integer.MAX_VALUE && this.gameState.floors[i].role == 1) {
                        anyOpen = true;
                    }
                }

                cursorY = 410;
                if (anyOpen) {
                    this.gameState.rebuildOrder(true);

                    for (int i = 0; i < this.gameState.floors.length; i++) {
                        this.gameState.floors[i].slotCount = 0;
                        if (this.gameState.floors[i].memberId != Integer.MAX_VALUE && this.gameState.floors[i].memberId != Integer.MAX_VALUE) {
                            Roster roster = this.gameState.rosters[this.gameState.floors[i].memberId];
                            int delay = 0;

                            for (int j = 0; j < roster.headcount; j++) {
                                Unit unit = this.recruitUnit(this.gameState.floors[i].entry);
                                if (unit != null) {
                                    unit.queueCommandTriple(0, delay, 0);
                                    this.gameState.floors[i].slotCount++;
                                }

                                delay += 5;
                            }
                        }
                    }
                }

                this.gameState.rebuildOrder(false);
                cursorY = 420;
            } else if (hour == 8) {
                cursorY = 430;
                this.gameState.onPhaseChanged(-1);
                cursorY = 440;
                long cost0 = this.gameState.sumValueType0();
                long cost1 = this.gameState.sumValueType1();
                long cost2 = this.gameState.sumValueType2();
                long gridCost = this.gameState.sumGridValue();
                long totalCost = cost0 + cost1 + cost2 + gridCost;
                this.gameState.chargeMoney(1, cost0);
                this.gameState.chargeMoney(2, cost1);
                this.gameState.chargeMoney(3, cost2);
                this.gameState.chargeMoney(5, gridCost);
                if (!this.gameState.hasTask(this.gameState.tasks[2])) {
                    this.gameState.tasks[5].delay = 12;
                    this.gameState.tasks[5].expiry = this.gameState.tasks[5].delay + 40;
                    this.gameState.tasks[2].message = StringUtil.format(translate("維持費  <co=FF0000><0></co>引かれました"), BaseScene.formatMoney("円", totalCost));
                    this.gameState.addTask(this.gameState.tasks[2]);
                }

                cursorY = 450;
                int preparedAmount = 0;
                int preparedCount = 0;

                for (int i = 0; i < this.gameState.shopEvents.length; i++) {
                    ScriptStep step = this.gameState.shopEvents[i];
                    if (step.phase != 0) {
                        step.phase--;
                        if (step.phase == 0) {
                            step.prepare();
                            preparedCount++;
                            preparedAmount += step.amount;
                        }
                    }
                }

                cursorY = 460;
                if (this.gameState.playRecord.values[78] == 0) {
                    ScriptStep chosen = null;

                    for (int i = 0; i < this.gameState.shopEvents.length; i++) {
                        ScriptStep step = this.gameState.shopEvents[i];
                        if (step.prevIndex <= 0) {
                            if (month % 3 == 1 && chosen == null) {
                                int season = (step.classifyOpcode() - 1 + 4) % 4;
                                if (this.gameState.getLevelLimit() == season) {
                                    chosen = step;
                                }
                            } else if ((month % 2 != 0 || step.rank != 2) && (month % 2 != 1 || step.rank != 3)) {
                                if (step.rank == 1) {
                                    if (chosen == null) {
                                        int startMonth = (step.findSeqIndex() - 2 + 12) % 12;
                                        int startYear = step.findCode3Index();
                                        if (startYear != -2) {
                                            if (startMonth == 11) {
                                                startYear--;
                                            }

                                            if (startMonth == month && year >= startYear) {
                                                chosen = step;
                                            }
                                        } else if (startMonth == month) {
                                            chosen = step;
                                        }
                                    }
                                } else if (step.rank == 4) {
                                    continue;
                                }

                                if ((!step.isSpecial || step.repeatCount <= 0) && chosen != null) {
                                    if (GameState.randomInt(100) < chosen.kind) {
                                        this.dateSlots[0] = (month + 2 + 12) % 12;
                                        if (this.dateSlots[0] <= 1) {
                                            this.dateSlots[1] = year + 1;
                                        } else {
                                            this.dateSlots[1] = year;
                                        }

                                        if (this.gameState.checkConditions(chosen.effects, this.dateSlots) && chosen.effects.length > 0) {
                                            break;
                                        }
                                    }

                                    chosen = null;
                                }
                            }
                        }
                    }

                    if (chosen != null) {
                        chosen.run();
                        this.gameState.playRecord.values[78] = 1;
                    }
                }

                cursorY = 470;
                if (preparedCount == 0) {
                    if (this.gameState.getStatA() == 4) {
                        if (this.gameState.playRecord.values[53] == -1) {
                            this.gameState.setLevel(3);
                        }
                    } else if (this.gameState.playRecord.values[53] == -1) {
                        this.gameState.setLevel(2);
                    }
                } else {
                    if (preparedAmount > 0 && this.gameState.playRecord.values[53] == -1) {
                        this.gameState.setLevel(4);
                    }

                    this.gameState.rebuildOrder(false);
                }

                cursorY = 480;
            } else if (hour == 9) {
                cursorY = 490;
                boolean anyOpen = false;

                for (int i = 0; i < this.gameState.floors.length; i++) {
                    if (this.gameState.floors[i].memberId != Integer.MAX_VALUE && this.gameState.floors[i].role == 1) {
                        anyOpen = true;
                    }
                }

                if (anyOpen && this.gameState.shopCustomers.size() > 5) {
                    this.gameState.startStage(63, (String) null, (int[]) null);
                }

                cursorY = 500;
            } else if (hour == 10) {
                cursorY = 510;

                for (int i = 0; i < this.gameState.clothes.length; i++) {
                    if (this.gameState.clothes[i].modeFlag == 1) {
                        this.gameState.clothes[i].extraA--;
                        if (this.gameState.clothes[i].extraA < 0) {
                            this.gameState.clothes[i].modeFlag = 2;
                        }
                    }
                }

                cursorY = 520;

                for (int i = 0; i < this.gameState.makers.length; i++) {
                    if (this.gameState.makers[i].index3 == 1) {
                        this.gameState.makers[i].limit--;
                        if (this.gameState.makers[i].limit < 0) {
                            this.gameState.makers[i].index3 = 2;
                        }
                    }
                }

                cursorY = 530;

                for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
                    Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
                    if (cell != null && cell.machine != null && cell.occupant != null) {
                        if (cell.occupant.stage.remaining != 0) {
                            cell.applyEffect(13, cell.occupant.stage.remaining, 28);
                        }

                        if (cell.occupant.stage.mode != 0) {
                            cell.applyEffect(5, cell.occupant.stage.mode, 28);
                        }

                        if (cell.occupant.stage.total != 0) {
                            cell.applyEffect(12, cell.occupant.stage.total, 28);
                        }
                    }
                }
            } else if (hour == 13) {
                cursorY = 540;

                for (int i = 0; i < this.gameState.plans.length; i++) {
                    TaskNode node = this.gameState.plans[i];
                    // At 13:00 plans are offered (tryStart) unless they are of type 2 (started by
                    // a customer) or of schedule (priority, request.txt field 6) 4. Schedule 0 is
                    // offered only in months divisible by 4, 2 only in odd months, 3 only in even
                    // months.
                    if (node.type != 2
                            && (month % 4 == 0 || node.priority != 0)
                            && (month % 2 != 0 || node.priority != 2)
                            && (month % 2 != 1 || node.priority != 3)
                            && node.priority != 4) {
                        node.tryStartNoArg();
                    }
                }

                cursorY = 550;
            } else if (hour == 16) {
                cursorY = 560;
                if (month == 2) {
                    cursorY = 570;
                    PrizeRecord winner = null;

                    for (int i = 0; i < this.gameState.contests.length; i++) {
                        if (this.gameState.contests[i].pending && this.gameState.contests[i].qualified) {
                            winner = this.gameState.contests[i];
                            break;
                        }
                    }

                    if (winner != null) {
                        this.gameState.createNamedItem(61, winner.name);
                        ShopScreen event = new ShopScreen(68);
                        event.map = winner;
                        this.showWidget(event);
                        this.gameState.runEvent(62);
                    }

                    cursorY = 580;
                } else if (month == 3) {
                    cursorY = 590;

                    for (int i = 0; i < this.gameState.contests.length; i++) {
                        if (this.gameState.contests[i].kind != 3) {
                            this.gameState.contests[i].finishRound();
                        }
                    }

                    cursorY = 600;
                } else if (month == 11) {
                    cursorY = 610;
                    int passed = 0;

                    for (int i = 0; i < this.gameState.contests.length; i++) {
                        if (this.gameState.contests[i].kind != 3) {
                            this.gameState.contests[i].computeResult(true);
                            // A contest counts as passed when it is held (flag) and its result is
                            // at or below its sequence; the shop registers for it after this (67).
                            if (this.gameState.contests[i].flag && this.gameState.contests[i].result <= this.gameState.contests[i].sequence) {
                                passed++;
                            }
                        }
                    }

                    if (passed == 0) {
                        this.gameState.runEvent(42);
                    } else {
                        this.gameState.createNamedItem(41, passed + "");
                        this.showWidget(new ShopScreen(67));
                    }

                    cursorY = 620;
                }
            } else if (hour == 21) {
                cursorY = 630;

                for (int i = 0; i < this.gameState.shopEvents.length; i++) {
                    ScriptStep step = this.gameState.shopEvents[i];
                    if (step.prevIndex > 0) {
                        step.prevIndex--;
                        if (step.prevIndex <= 0) {
                            step.finishStep();
                        }
                    }
                }

                if (this.gameState.playRecord.values[17] == 4) {
                    if (this.gameState.getStatA() == 4) {
                        if (this.gameState.playRecord.values[53] == -1) {
                            this.gameState.setLevel(3);
                        }
                    } else if (this.gameState.playRecord.values[53] == -1) {
                        this.gameState.setLevel(2);
                    }
                }

                cursorY = 640;
            } else if (hour == 23) {
                cursorY = 650;
                // Integer.MAX_VALUE in buildFloor or buildFloorType means no pending build. When
                // buildCountdown runs out, floor buildFloor is built as floor type buildFloorType
                // and opens, and all three fields are cleared.
                if (this.gameState.buildFloor != Integer.MAX_VALUE && this.gameState.buildFloorType != Integer.MAX_VALUE) {
                    this.gameState.buildCountdown--;
                    if (this.gameState.buildCountdown < 0) {
                        Board board = this.gameState.floors[this.gameState.buildFloor];
                        board.loadMap(this.gameState.buildFloorType);
                        board.active = true;
                        if (this.gameState.buildKind == 0) {
                            this.gameState.startStage(57, Board.sectionNames[this.gameState.buildFloor], null);
                            this.gameState.tasks[9].delay = 0;
                            this.gameState.addTask(this.gameState.tasks[9]);
                        } else {
                            this.gameState.startStage(59, Board.sectionNames[this.gameState.buildFloor], null);
                            this.gameState.addTask(this.gameState.tasks[13]);
                        }

                        this.gameState.buildFloor = Integer.MAX_VALUE;
                        this.gameState.buildFloorType = Integer.MAX_VALUE;
                        this.gameState.buildKind = Integer.MAX_VALUE;
                        this.gameState.setCurrentUnit(null);
                    }
                }

                cursorY = 660;
            }

            cursorY = 670;
            if (hour == 14 || hour == 22) {
                cursorY = 680;
                int orderPrice = 0;
                int ordered = 0;
                long orderTotal = 0L;

                for (int i = 0; i < this.gameState.cellQueue.size(); i++) {
                    Cell cell = (Cell) this.gameState.cellQueue.elementAt(i);
                    if (cell.occupant.ready && cell.arrivalHours >= 18) {
                        ordered += cell.arrivalAmount;
                        orderTotal += (long) (cell.arrivalAmount * cell.occupant.getEffectiveMax());
                        orderPrice = cell.occupant.dodge;
                    }
                }

                if (ordered > 0) {
                    this.gameState.addTimedMessage(StringUtil.format(translate("商品 <co=FF0000><0></co>分注文しました"), BaseScene.formatMoney("円", orderTotal)), orderPrice);
                }

                cursorY = 690;
            }

            cursorY = 700;
            // Every hour the plans' goals are checked (tryComplete), except type-2 plans, accepted
            // (state 2) type-3 plans and type-5 plans. At 22:00 accepted type-3 and type-5 plans
            // are instead checked.
            if (hour != 22) {
                for (int i = 0; i < this.gameState.plans.length; i++) {
                    TaskNode node = this.gameState.plans[i];
                    if (node.type != 2 && (node.state != 2 || node.type != 3) && node.type != 5) {
                        node.tryComplete();
                    }
                }
            }

            if (hour == 22) {
                for (int i = 0; i < this.gameState.plans.length; i++) {
                    TaskNode node = this.gameState.plans[i];
                    if (node.state == 2 && node.type == 3) {
                        node.tryComplete();
                    }

                    if (node.state == 2 && node.type == 5) {
                        node.tryComplete();
                    }
                }
            }

            cursorY = 710;
            if (hour == 17) {
                cursorY = 720;
                if (this.gameState.cleanlinessHistory.length < 12) {
                    this.gameState.cleanlinessHistory = ArrayUtils.prepend(this.gameState.cleanlinessHistory, this.gameState.getCleanliness());
                } else {
                    for (int i = this.gameState.cleanlinessHistory.length - 2; i >= 0; i--) {
                        this.gameState.cleanlinessHistory[i + 1] = this.gameState.cleanlinessHistory[i];
                    }

                    this.gameState.cleanlinessHistory[0] = this.gameState.getCleanliness();
                }

                cursorY = 730;
            }

            cursorY = 740;
            if (hour == 8 || hour == 17) {
                cursorY = 750;
                int rank = this.gameState.playRecord.values[41];
                int threshold = GameState.rateThresholds[rank];
                if (this.gameState.getCleanliness() < threshold && !this.gameState.isFinished()) {
                    this.gameState.chargeMoney(4, 30000L);
                    if (this.gameState.sumBuildingOutput() > 0) {
                        this.gameState.resolveTurn();
                    } else {
                        this.gameState.beginDefeat();
                    }
                }

                cursorY = 760;
            }

            cursorY = 770;
            if (month % 3 == 0) {
                cursorY = 780;
                if (hour == 0) {
                    this.gameState.playRecord.values[78] = 0;
                } else if (hour == 1) {
                    cursorY = 790;
                    this.gameState.assignRanks(GameState.itemTypes[month]);
                    cursorY = 800;
                }
            }

            cursorY = 810;
            if (month == 2) {
                if (hour == 1) {
                    if (this.gameState.playRecord.amounts[0] >= 10000000L) {
                        int taxBase = 0;
                        int taxedCount = 0;

                        for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
                            Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
                            if (cell != null && cell.machine != null && cell.machine.mode == 0) {
                                int bonus = cell.bonus;
                                int total = cell.storeStock + bonus;
                                if (total > 100) {
                                    taxBase += total;
                                    taxedCount++;
                                }
                            }
                        }

                        if (taxedCount > 0) {
                            if (this.gameState.playRecord.values[135] == 0) {
                                if (this.gameState.playRecord.values[131] == 0) {
                                    this.gameState.runEvent(156);
                                    this.gameState.playRecord.values[131] = 1;
                                }

                                this.gameState.playRecord.values[135] = 1;
                            } else {
                                this.gameState.chargeMoney(4, (long) (taxBase * 5000));
                                if (!isJapanese() && this.gameState.saveData.values[17] == 0) {
                                    this.gameState.addMessage(StringUtil.format(translate("税金で<co=FF0000><0></co>引かれました"), GameState.formatMoneyA((long) (taxBase * 5000))));
                                } else {
                                    this.gameState.addMessage(StringUtil.format(translate("税金で<co=FF0000><0></co>引かれました"), BaseScene.formatMoney("円", taxBase * 5000)));
                                }

                                this.gameState.createNamedItem(158, taxedCount + "\t" + taxBase + "\t5000\t" + GameState.formatThousands((long) (taxBase * 5000)));
                            }
                        }
                    } else if (this.gameState.playRecord.values[135] == 1) {
                        this.gameState.runEvent(157);
                    }
                }
            } else if (month == 3) {
                if (hour == 1) {
                    cursorY = 820;
                    this.gameState.rebuildPlanB(false);
                    this.gameState.rebuildPlanA(false);
                    this.gameState.setStatFromFlagB(month);
                    this.gameState.setStatFromFlagA(month);
                    this.gameState.resetCounters();
                    cursorY = 830;
                }
            } else if (month == 7) {
                cursorY = 840;
                if (hour == 19) {
                    cursorY = 850;
                    int bestTotal = 0;
                    EventScript best = null;

                    for (int i = 0; i < this.gameState.makers.length; i++) {
                        EventScript script = this.gameState.makers[i];
                        int total = this.gameState.getTotalFor(script);
                        if (total > bestTotal) {
                            bestTotal = total;
                            best = script;
                        }
                    }

                    cursorY = 860;
                    if (best != null) {
                        cursorY = 870;
                        if (best.startEventId != -1) {
                            Character agent = this.gameState.characters[best.startFrame];
                            this.gameState.startStage(best.startEventId, best.name, new int[]{best.startFrame, agent.getTopIndex(false), agent.getMiddleIndex(false), agent.getBottomIndex(false)});
                        }

                        cursorY = 880;
                        ShopScreen event = new ShopScreen(38);
                        event.selectedEntry = best;
                        this.showWidget(event);
                        if (best.endEventId != -1) {
                            Character agent = this.gameState.characters[best.startFrame];
                            this.gameState.startStage(best.endEventId, null, new int[]{best.startFrame, agent.getTopIndex(false), agent.getMiddleIndex(false), agent.getBottomIndex(false)});
                        }

                        cursorY = 890;
                    }

                    cursorY = 900;
                } else if (hour == 20) {
                    this.gameState.updateAllCities();
                }

                cursorY = 910;
            }

            cursorY = 940;
        }
    }

	public final void setState(final int mode) {
		final int[] tiles = SPRITE_FRAMES[mode];
		if (tiles != null) {
			final int downTile = tiles[0];
			final int holdTile = tiles[1];
			setSceneParams(GameState.sceneParams[downTile], GameState.sceneParams[holdTile]);
		}

		if ((mode == 1 || mode == 3 || mode == 4) && gameState.floors[1].overlay == null) {
			setSceneParams(GameState.sceneParams[0], getRightLabel());
		}

		frameCounter = 0;
		pendingCommand = null;
		mode3 = mode;
		actionCount = 0;
		cursorIndex = 0;

		cooldownTimer = 0;

		for (int i = 0; i < gameState.activeObjects.size(); i++) {
			final Cell battleCell = (Cell) gameState.activeObjects.elementAt(i);
			battleCell.reset();

		}

		if (mode3 == 5) {

			if (gameState.playRecord.values[128] == 0) {
				try {
					gameState.findItem(155);
					gameState.playRecord.values[128] = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (mode3 == 2) {

			if (gameState.playRecord.values[125] == 0) {
				try {
					gameState.findItem(152);
					gameState.playRecord.values[125] = 1;
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			if (gameState.playRecord.values[126] == 0) {
				boolean found = false;
				for (int i = 0; i < gameState.combinations.length; i++) {
					if (gameState.combinations[i].enabled) {
						found = true;
						break;
					}
				}

				if (found == true) {
					try {
						gameState.findItem(153);
						gameState.playRecord.values[126] = 1;
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	@Override
	public final void draw(Graphics g2) {
		super.draw(g2);

		int actualH = GameState.clampValue(sideCount, planMove(), 240);
		if (actualH != sideCount) {
			attackTarget[0] = planMove();
			attackTarget[1] = 200;
			actualH = GameState.clampValue(actualH, attackTarget[0], attackTarget[1]);
			if (actualH != sideCount) {
				applyAction();
				getPercentY();

				sideCount = actualH;
				refresh();
			}
		}

		try {
			drawScene(g2);
		} catch (Exception e) {
			ErrorLog.report(null, e);
			String eStr = "##errLine_" + cursorY;
		}
	}

	@Override
	public final boolean init() throws IOException {
		super.init();
		keys.resetInput();
		sideCount = 100;
		tick = 120;
		focusCell = new ShopScreen(3, 0, 25);

		refresh();
		setState(0);
		eventList = new Vector();
		gameState.setLevel(gameState.playRecord.values[17]);
		if (LocaleUtil.isJapanese())
			gameState.saveData.values[17] = 0;
		else
			gameState.saveData.values[17] = 1;

		return true;
	}

	@Override
	public final boolean enterCell(final TouchEvent e) {

		final TouchArea event = e.area;

		if (e.area.id == 17) {
			// マウス座標から座標を算出
			int x_ = e.x * 100 / sideCount;
			int y_ = e.y * 100 / sideCount
					- (display.getHeight() - 240) / 2;
			final float spx = e.velocityX * 100.0F / sideCount;
			final float spy = e.velocityY * 100.0F / sideCount;

			switch (e.action) {
			case 0: {
				pressX = x_;
				pressY = y_;

				break;
			}

			case 5: {
				if (dirtyFlags == 0) {
					final Cell touched = gameState.floors[gameState.currentFloor].cellAt(x_, y_);
					if (touched != null) {
						if (mode3 == 0) {
							gameState.setCurrentUnit(touched);
							gameState.updateTooltip(touched);
							gameState.setTarget(touched);
							keys.clickKey(1048576);
							activeRoute = touched;
							break;
						}
						if (mode3 != 1 && mode3 != 3 && mode3 != 4) {
							break;
						}
						gameState.setCurrentUnit(touched);
						gameState.updateTooltip(touched);
						gameState.setTarget(touched);
						// 選択中のセルか関連するセルを再びタップした場合
						if (activeRoute != null && (activeRoute == touched
								|| activeRoute.partner == touched
								|| activeRoute.neighbors.indexOf(touched) != -1
								|| touched.neighbors.indexOf(activeRoute) != -1
								|| touched.neighbors.indexOf(activeRoute.partner) != -1)) {
							keys.clickKey(1048576);
						}
						activeRoute = touched;
						break;
					}
					if (mode3 == 0) {
						// 空いているマスをタップしたか判定
						final Board board = gameState.floors[gameState.currentFloor];
						final int size = board.stageId != 10 && board.stageId != 11 ? 8 : 10;
						boolean hit = false;
						for (int row = 2; row < size; row++) {
							for (int col = 2; col < size; col++) {
								final Cell cell = board.cells[row][col];
								if (cell != null && cell.occupant == null
										&& Geometry.contains(x_, y_, cell.screenX, cell.screenY - 15, 60, 30)) {
									keys.clickKey(1048576);
									hit = true;
									break;
								}
							}
							if (hit) {
								break;
							}
						}
					}
				}
				break;
			}

			case 6: {
				if (dirtyFlags != 0) {
					if (holdFrames > 4) {
						if (dragTotalX < 0) {
							dirtyFlags |= 1 << 1;
							if (Math.abs(dragTotalX) < 80) {
								directionState = 1 << 2;
							} else {
								directionState = 1 << 3;
							}
						} else {
							dirtyFlags |= 1 << 1;
							if (Math.abs(dragTotalX) >= 80) {
								directionState = 1 << 2;
							} else {
								directionState = 1 << 3;
							}
						}
					}

					// 同時に
					if ((dirtyFlags & (1 << 1)) != 0
							&& (dirtyFlags & 1) != 0) {
						if (Math.abs(pressX - x_) >= Math
								.abs(pressY - y_)) {
							dragTotalY = 0;
							dirtyFlags &= ~1;
						} else {
							dragTotalX = 0;
							dirtyFlags &= ~(1 << 1);
						}
					}

					if (dragTotalX != 0) {
						bottomLimit = 0;
						dirtyFlags = 1 << 2;
					} else {
						if (dragTotalY < 0) {
							nextStage();
							focusIndex = 1;
							dragStartY = 0;
						} else if (dragTotalY > 0) {
							takeTurn();
							focusIndex = 0;
							dragStartY = 0;
						}

						abort();
					}

				}
				break;
			}

			case 8: {
				final int dx = Math.abs(pressX - x_);
				final int dy = Math.abs(pressY - y_);

				if (mode3 == 0 || mode3 == 2 || mode3 == 5) {

					if (dirtyFlags == 0) {
						if (Math.abs(spx) > 15 || (spx != 0 && dx > 20)) {
							onFling(spx);
							dragTotalX += spx;
						}

						if (mode3 == 0) {
							if (Math.abs(spy) > 15 || (spy != 0 && dy > 20)) {

								if ((spy > 0 && !findNearbyUnit(gameState.currentFloor))
										|| (spy < 0 && !setCombatMode(gameState.currentFloor))) {
									updateDirection(spy);
									dragTotalY += spy;
								} else {
									abort();
								}

							}
						}

					} else {
						if ((dirtyFlags & (1 << 1)) != 0) {
							if (spx < 0) {
								directionState &= 3;
								directionState |= (1 << 3);

							} else if (spx > 0) {
								directionState &= 3;
								directionState |= (1 << 2);
							}

							if ((directionState & (1 << 3)) != 0
									&& dragTotalX + spx < 0
									&& nextDir == -1) {
								onFling(spx);
							} else if ((directionState & (1 << 2)) != 0
									&& dragTotalX + spx > 0
									&& leftPanelMode == -1) {
								onFling(spx);
							}

							dragTotalX += spx;

						}

						if (mode3 == 0) {
							if ((dirtyFlags & 1) != 0) {

								if (dragTotalY + spy > 0
										|| dragTotalY + spy < 0) {
									updateDirection(spy);
								}
								dragTotalY += spy;

								if (dragTotalY < -60) {
									dragTotalY = -60;
								} else if (dragTotalY > 60) {
									dragTotalY = 60;
								}

							} else {
								if (mode3 == 0) {
									if (Math.abs(spy) > 15
											|| (spy != 0 && dy > 20)) {
										if ((spy > 0 && !findNearbyUnit(gameState.currentFloor))
												|| (spy < 0 && !setCombatMode(gameState.currentFloor))) {
											updateDirection(spy);
											dragTotalY += spy;
										}
									}
								}
							}
						}
					}

					dragStartX = 60;
				}

				if (mode3 == 1 || mode3 == 3 || mode3 == 4) {
					Cell unit_ = gameState.cursorCell;
					final Cell uch = gameState.floors[gameState.currentFloor].cellAt(x_, y_);
					if (uch != null)
						unit_ = uch;

					gameState.setCurrentUnit(unit_);

					if (unit_ != null) {
						gameState.updateTooltip(unit_);
						gameState.setTarget(unit_);
					}

					actionCount++;
				}

				break;
			}
			}

			if (e.action == 8) {
				// 4ドット以上動いたら静止フレーム数をリセット
				if (x_ < lastX - 4 || x_ > lastX + 4 || y_ < lastY - 4 || y_ > lastY + 4) {
					holdFrames = 0;
				}

				lastX = x_;
				lastY = y_;

			}
			return false;
		}
		else if (e.area.id == 25 || e.area.id == 26) {
			if (mode3 == 1 || mode3 == 3 || mode3 == 4) {
				if (e.action == 1) {
					int sel = 0;
					if (event.keyMask == 17) {
						takeTurn();

					} else if (event.keyMask == 19) {
						nextStage();
						sel = 2;
					}

					drawing.addEffect(4, event.x, event.y, -1, event).payload = new Object[] { sel };
				}

				return false;

			} else {
				if (e.action == 1) {

					int sel = 0;
					if (event.keyMask == 17) {
						sel = 0;
					} else if (event.keyMask == 18) {
						sel = 1;
					} else if (event.keyMask == 19) {
						sel = 2;
					} else if (event.keyMask == 16) {
						sel = 3;
					}
					drawing.addEffect(4, event.x, event.y, -1, event).payload = new Object[] { sel };

					return true;
				}
			}
		}

		return true;
	}

	// 時計を描画
	public final void drawClock(Graphics g, int x, int y, float scale) {
		Sprite s_ = gameState.imageSetMain.images[gameState.imageSetMain.animations[13].getFrame(0, 0)[1]];
		final int hpRate = gameState.getTimeOfDay();

		g.drawImage(s_, 67 * scale, 2 * scale, 22 * scale,
				21 * scale, 67, 2, 22, 21); // Clock bg:67,2,22,21

		float cx = 78 * scale + x;
		float cy = 12 * scale + y;

		// 時間
		int deg = (hpRate / 3600 % 12) * 30;

		deg += 90;
		deg %= 360;
		double rad = deg * (Math.PI / 180);

		float h = (float) (cx - Math.ceil(Math.cos(rad) * 5 * scale));
		float hy = (float) (cy - Math.ceil(Math.sin(rad) * 5 * scale));

		g.setColor(Graphics.rgb(0, 0, 0));
		g.drawLine(cx, cy, h, hy);

		// 分
		deg = (hpRate / 60 % 60) * 6;

		deg += 90;
		deg %= 360;
		rad = deg * (Math.PI / 180);

		h = (float) (cx - Math.ceil(Math.cos(rad) * 8 * scale));
		hy = (float) (cy - Math.ceil(Math.sin(rad) * 8 * scale));

		g.setColor(Graphics.rgb(0, 0, 0));
		g.drawLine(cx, cy, h, hy);
	}

	@Override
	public final boolean update() throws IOException, InterruptedException {
		super.update();

		boolean val = true;

		if(this.pendingCommand!=null&&this.pendingCommand.type == 105){
			// 评价
			menuHandler.exitGame();
			final String pkgName = IApplication.getInstance()
					.getPackageName();
			Screen.openUrl(
					"market://details?id="
							+ pkgName.substring(0,
									pkgName.length() - 1));
		} else {
			cursorX = 200;
			cursorY = 0;

			int loopCount = gameState.playRecord.values[2] == 1 ? 2 : 1;

			if (mode3 != 0) {
				loopCount = 1;
			}

			if (active2) {
				loopCount = 1;
			}

			active2 = false;

			if (GameState.isFlagSet(8)) {
				val = showWidget(focusCell);
			} else if (GameState.isFlagSet(7)) {
				val = showWidget(new ShopScreen(7));
			} else {
				cursorY = 10;

				cursorY = 20;

				holdFrames++;

				if (dirtyFlags == 4) {
					// スワイプ後、切り替え位置まで加速して移動
					bottomLimit++;
					final int k = bottomLimit * 4;
					final int amt = k <= 20 ? k : 20;

					if ((directionState & (1 << 2)) != 0) {
						dragTotalX += amt * amt;
					}

					if ((directionState & (1 << 3)) != 0) {
						dragTotalX -= amt * amt;
					}

					if ((directionState & (1 << 3)) != 0
							&& nextDir != -1
							&& dragTotalX <= -240
							|| ((directionState & (1 << 3)) != 0
									&& leftPanelMode != -1 && dragTotalX <= 0)) {
						if ((directionState & (1 << 3)) != 0 && nextDir != -1
								&& dragTotalX <= -240) {
							setState(nextDir);
						}
					} else if (((directionState & (1 << 2)) != 0
							&& leftPanelMode != -1 && dragTotalX >= 240)
							|| (((directionState & (1 << 2)) != 0)
									&& nextDir != -1
									&& dragTotalX >= 0)) {
						if ((directionState & (1 << 2)) != 0
								&& leftPanelMode != -1 && dragTotalX >= 240) {
							setState(leftPanelMode);
						}
					}

					if (((directionState & (1 << 3)) != 0
							&& nextDir != -1 && dragTotalX <= -240)
							|| ((directionState & (1 << 3)) != 0
									&& leftPanelMode != -1 && dragTotalX <= 0)
							|| ((directionState & (1 << 2)) != 0
									&& leftPanelMode != -1 && dragTotalX >= 240)
							|| (((directionState & (1 << 2)) != 0)
									&& nextDir != -1 && dragTotalX >= 0)) {

						dragTotalX = 0;
						dragTotalY = 0;

						dirtyFlags = 0;
						leftPanelMode = -1;
						nextDir = -1;
						directionState = 0;
					}

				}

				for (int n = 0; n < loopCount; n++) {
					queueCommand(n);
				}

				if (gameOver) {
					gameState.save(true);
					gameOver = false;
				}

				cursorY = 30;
			}
		}
		return val;
	}

	@Override
	public final boolean onPause() {
		return super.onPause();
	}

	@Override
	public final boolean onResume() {
		super.onResume();
		return true;
	}

	@Override
	public final void setSetting(final int process, int count) {
		final int motion = process & 0xffff0000;
		switch (motion) {
		case 131072:
			cursorIndex = count;
			break;
		case 851968:
			cursorY2 = count;
			break;
		case 983040:
			// 選択ユニット変更
			final int index = count;
			if (index >= 0 && index < entries.size()) {

				if (count >= entries.size()) {
					count = entries.size() - 1;
				}

				final int[] value = (int[]) entries.elementAt(count);

				final int dx = value[1];
				final int dy = value[2];
				final int depth = value[0];
				final Cell battleCell = gameState.floors[depth].cells[dy][dx];

				gameState.setCurrentUnit(battleCell);

				cursorIndex = count;

			} else { // 範囲外
				gameState.setCurrentUnit(null);
				cursorIndex = 0;
			}
			break;
		case 1048576:

			if (mode3 == 2) {
				goldCount = count;
			} else if (mode3 == 5) {
				cursorX2 = count;
			}

			break;
		default:
			super.setSetting(motion, count);
		}

	}

	@Override
	public final int getSetting(final int process, final int def) {
		final int motion = process & 0xffff0000;
		switch (motion) {
		case 131072:
			return cursorIndex;
		case 851968:
			return cursorY2;
		case 1048576:
			if (mode3 == 2) {
				return goldCount;
			} else if (mode3 == 5) {
				return cursorX2;
			}
			// それ以外のモードは選択ユニットの位置を返す
		case 983040:
			if (gameState.cursorCell != null) {
				for (int i = 0; i < entries.size(); i++) {
					final int[] value = (int[]) entries
							.elementAt(i);
					final int depth = value[0];
					final int x = value[1];
					final int y = value[2];

					if (gameState.cursorCell.board.priority == depth
							&& x == gameState.cursorCell.col
							&& y == gameState.cursorCell.row) {
						return i;
					}
				}
			}
			return -1;
		}

		return super.getSetting(motion, def);
	}

	private Cell addUnitCommand() {
		Cell unit = null;

		if (entries.size() > 0) {
			final int[] value = (int[]) entries.elementAt(0);
			final int depth = value[0];
			final int x = value[1];
			final int y = value[2];
			unit = gameState.floors[depth].cells[y][x];
		}

		return unit;
	}

	private Cell planTurn() {
		Cell unit = null;
		final int last = entries.size() - 1;
		if (last >= 0) {
			final int[] value = (int[]) entries.elementAt(last);
			final int depth = value[0];
			final int x = value[1];
			final int y = value[2];
			unit = gameState.floors[depth].cells[y][x];
		}

		return unit;
	}

	// 表示中のルートを優先度の高い順に並べる
	private void sortRoutes() {
		customers.removeAllElements();
		for (int i = 0; i < gameState.shopCustomers.size(); i++) {
			final Unit route = (Unit) gameState.shopCustomers.elementAt(i);
			if (route.active && customers.indexOf(route) == -1) {
				boolean inserted = false;
				for (int j = 0; j < customers.size(); j++) {
					final Unit other = (Unit) customers.elementAt(j);
					if (route.board.fatigueLevel > other.board.fatigueLevel) {
						customers.insertElementAt(route, j);
						inserted = true;
						break;
					}
				}
				if (!inserted) {
					customers.addElement(route);
				}
			}
		}
	}

	private void selectTarget() {
		if (eventList.size() > 0) {
			final int[] event = eventList.size() == 0 ? null : (int[]) eventList
					.firstElement();
			if (event[0] == 1) {

				final ShopScreen unit = new ShopScreen(event[1]);
				showWidget(unit);

				eventList.removeElementAt(0);
			} else if (event[0] == 0) {

				gameState.startStageFromArray(event[1], gameState.baseStages, null);
				eventList.removeElementAt(0);
			}
		}
	}

	private int planMove() {
		return display.getWidth() > 240 ? 75 : 60;
	}

	private int applyAction() {
		return (display.getWidth() + 0) * 100 / sideCount;
	}

	private int getPercentY() {
		return (display.getHeight() - 25) * 100 / sideCount;
	}

	public final void refresh() {
		dragging = true;
		selectedRow = -1;
		selectedCol = -1;
		attackCount = -1;
		hoverRow = -1;
		lastTouchTime = -1;
		cursor = -1;
	}

	/**
	 * ユニット一覧を作り直し、選択位置を合わせる
	 */
	public final void detach() {

		entries = new Vector();

		for (int depth = 0; depth < gameState.floors.length; depth++) {
			final Board bd = gameState.floors[depth];
			if (bd.active) {
				int ind = 0;
				for (int y = 0; y < bd.cells.length; y++) {
					for (int x = 0; x < bd.cells[y].length; x++) {
						final Cell battleCell = bd.cells[y][x];
						if (battleCell.occupant != null) {
							if (battleCell.machine.mode == 0
									&& battleCell.kind != 16
							) {

								entries.addElement(new int[] {
										battleCell.board.priority,
										battleCell.col,
										battleCell.row,
										ind
								});
								ind++;
							}

						}
					}
				}
			}
		}

		int swap = 0;
		for (int i = 0; i < entries.size(); i++) {
			final int[] value = (int[]) entries.elementAt(i);
			final Cell battleCell ;
			battleCell = gameState.floors[value[0]].cells[value[2]][value[1]];
			boolean yes_;
			if ((gameState.cursorCell != null)
					&& (gameState.cursorCell.occupant != null)
					&& (gameState.cursorCell.machine.mode == 0)) {
				yes_ = battleCell == gameState.cursorCell ;
			} else {
				if(battleCell.board.priority==gameState.currentFloor){
					yes_ = true;
				}else{
					yes_ = false;
				}
			}
			if (yes_) {
				final int lines_ = (display.getHeight() - 95) % 16;
				final int cmdNum_ = ((display.getHeight() - 95) - lines_)
						/ 16;
				cursorIndex = i;
				if (cursorIndex > goldCount + (cmdNum_ - 1)
						|| cursorIndex < goldCount) {
					goldCount = cursorIndex;

					if (goldCount > entries.size() - cmdNum_)
						goldCount = entries.size() - cmdNum_;
				}

				if (goldCount < 0)
					goldCount = 0;
				gameState.setCurrentUnit(battleCell);
				swap = 1;
				break;
			}
		}

		if (swap == 0) {
			gameState.cursorCell = addUnitCommand();
			final int unitIndex = indexOfEntry(gameState.cursorCell);
			cursorIndex = unitIndex;
			goldCount = 0;
		}
	}

	public final void executeScript() {
		refresh();
	}

	public final void removeFirstHistory() {
		refresh();
	}

	public final void abort() {
		dragTotalX = 0;
		dragTotalY = 0;
		dirtyFlags = 0;
		leftPanelMode = -1;
		nextDir = -1;
		directionState = 0;
	}

	public final void finish() {
		animTimer = -1;

		entries = null;
		goldCount = 0;
		cursorIndex = 0;
		cursorX2 = 0;
		cursorY2 = 0;
		gameOver = false;
		dragTotalX = 0;
		dragTotalY = 0;
		bottomLimit = 0;
		dirtyFlags = 0;
		dragStartX = 0;
		dragStartY = 0;
		focusIndex = -1;
		directionState = 0;
		activeRoute = null;
		pressX = 0;
		pressY = 0;
		lastX = 0;
		lastY = 0;
		holdFrames = 0;
		leftPanelMode = -1;
		nextDir = -1;
		refresh();
		refresh();
	}

	@Override
	public String toString(){
		
		return "GamemForm:"+mode3+","+cursorX+","+cursorY;
	}
}
