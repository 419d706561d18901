package app.shop;

import java.util.Random;
import java.util.Vector;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Sprite;

public final class GameScreen extends BasePage {
    public static int cursorX;
    public static int cursorY;
    private static final int[][] SPRITE_FRAMES = {{7, 8}, {14, 3}, {17, 3}, {14, 3}, {14, 3}, {0, 3}, {0, 0}, {0, 0}};
    public static int panelWidth = 240;
    public static int SCREEN_HEIGHT = 215;
    public int dragStartX;
    public int dragStartY;
    private boolean dragging;
    private int cooldownTimer;
    private int actionTicks;
    private int actionCount;
    private int repeatCount;
    private Unit pendingCommand;
    private Unit focusCell;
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
    public Vector entries;
    public int budget;
    public int lastMonth;
    public int attackCount;
    public int hoveredRow;
    public long lastMoney;
    public int cursor;
    public Vector eventList;
    public int sideCount;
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
    private int directionState;
    private int leftPanelMode;
    private int nextDir;
    private app.data.GameState gameState;
    private ralrarex.android.ui.Screen keys;
    private GameSettings menuHandler;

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
        this.gameState = app.data.GameState.getInstance();
        this.keys = ralrarex.android.ui.Screen.getInstance();
        this.menuHandler = GameSettings.getInstance();
    }

    private game.unit.Unit recruitUnit(game.unit.Cell cell) {
        game.unit.Unit invitedUnit = null;
        int size = gameState.dialogList.size();
        if (size != 0) {
            // Starting index is skewed by squaring a random roll
            int roll = Math.abs(random.nextInt()) % (size * size);
            // With roll in [0, size*size), roll*roll/size^3 ranges over [0, size), so the start
            // favours low indices; e.g. size 4, roll 15 gives 225/64 = 3, minus 1 gives 2. The
            // extra size before the modulo keeps index non-negative when the product truncates to
            // 0.
            int index = ((int) (1.0F / (size * (size * size)) * (roll * roll)) - 1 + gameState.dialogList.size()) % gameState.dialogList.size();
            for (int count = 0; count < gameState.dialogList.size(); count++) {
                // Index is advanced before the first read, so the first candidate checked is one
                // past the computed start; each entry is visited once per call.
                index++;
                index = (index + gameState.dialogList.size()) % gameState.dialogList.size();
                game.data.Character toInvite = (game.data.Character) gameState.dialogList.elementAt(index);
                // A character is invited only if it is locked, has eligible participants, its time
                // slot has capacity for its stamina gain, its pending count is below its capped
                // level, and it has an active eligible participant.
                if (toInvite.isLocked && toInvite.eligibleParticipants.size() != 0 && gameState.capacities[toInvite.timeSlot] >= toInvite.staminaGain && toInvite.pendingCount < toInvite.cappedLevel() && toInvite.hasActiveEligible(true)) {
                    // Pending is incremented before the unit is built, so the character's pending
                    // count matches the units placed in the backlog.
                    toInvite.incrementPending();
                    invitedUnit = new game.unit.Unit(toInvite);
                    invitedUnit.mode2 = 0;
                    invitedUnit.setState(2);
                    invitedUnit.enterCell(cell);
                    gameState.backlog.addElement(invitedUnit);
                    gameState.moveToEnd(invitedUnit);
                    // A non-negative agilityGain is used as an index into agents to pick a partner
                    // who may join, with a one in ten chance when the partner is locked.
                    if (toInvite.agilityGain >= 0) {
                        game.data.Character partner = gameState.agents[toInvite.agilityGain];
                        if (partner.isLocked && app.data.GameState.randomInt(10) == 0) {
                            game.unit.Unit partnerUnit = new game.unit.Unit(partner);
                            partnerUnit.mode2 = 0;
                            partnerUnit.setState(2);
                            partner.incrementPending();
                            // The partner is linked both ways with the invited unit and also
                            // queued in the backlog, but only the invited unit is returned.
                            invitedUnit.childUnit = partnerUnit;
                            partnerUnit.linked = invitedUnit;
                            gameState.backlog.addElement(partnerUnit);
                            gameState.moveToEnd(partnerUnit);
                        }
                    }
                    return invitedUnit;
                }
            }
            // Every entry was checked and none qualified; an empty list also yields null.
            return null;
        }
        return invitedUnit;
    }

    /**
     * Finds the next open cell from (col, row) in the given direction, wrapping around the board.
     */
    private game.unit.Cell findNeighborTile(game.unit.Board board, int col, int row, int dir) {
        game.unit.Cell bestMove = null;
        // Direction 2 scans down rows, 0 up rows, 1 right along columns and 3 left; any other
        // value returns null.
        if (dir == 2) {
            // true when the hover cell has no open cell beyond it in this direction
            boolean hoverAtEdge;
            if (gameState.hover != null) {
                int hoverCol = gameState.hover.col;
                int hoverRow = gameState.hover.row + 1;
                while (true) {
                    // hoverAtEdge decides the fallback: if the hover cell still has an open cell
                    // below it, the search wraps to the next column; otherwise it restarts from
                    // the top of the same column.
                    if (hoverRow >= board.grid.length) {
                        hoverAtEdge = true;
                        break;
                    }
                    // A cell counts as a target only when its kind is not 2, its flags are not
                    // exactly 16, and isOpenCell accepts it; every scan in this method uses the
                    // same test.
                    if (board.grid[hoverRow][hoverCol].kind != 2 && board.grid[hoverRow][hoverCol].flags != 16 && isOpenCell(board, hoverCol, hoverRow)) {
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
                if (targetRow >= board.grid.length) {
                    bestMove = null;
                    break;
                }
                if (board.grid[targetRow][col].kind == 2 || board.grid[targetRow][col].flags == 16 || !isOpenCell(board, col, targetRow)) {
                    targetRow++;
                    continue;
                }
                bestMove = board.grid[targetRow][col];
                // When a cell has a linked cell, the linked one is returned in its place, in every
                // branch of this method.
                if (bestMove.linked != null) {
                    bestMove = bestMove.linked;
                }
                break;
            }
            if (bestMove != null) {
                return bestMove;
            }
            if (!hoverAtEdge) {
                // Adding the row length before the modulo keeps the wrap non-negative; the last
                // column wraps to column 0.
                int wrappedCol = (col + 1 + board.grid[row].length) % board.grid[row].length;
                for (int candidateRow = row + 1; candidateRow < board.grid.length; candidateRow++) {
                    if (board.grid[candidateRow][wrappedCol].kind != 2 && board.grid[candidateRow][wrappedCol].flags != 16 && isOpenCell(board, wrappedCol, candidateRow)) {
                        bestMove = board.grid[candidateRow][wrappedCol];
                        if (bestMove.linked != null) {
                            bestMove = bestMove.linked;
                        }
                        break;
                    }
                }
            } else {
                for (int candidateRow = 0; candidateRow < board.grid.length; candidateRow++) {
                    // The current row is excluded so the search does not return the starting cell.
                    if (board.grid[candidateRow][col].kind != 2 && board.grid[candidateRow][col].flags != 16 && isOpenCell(board, col, candidateRow) && candidateRow != row) {
                        bestMove = board.grid[candidateRow][col];
                        if (bestMove.linked != null) {
                            bestMove = bestMove.linked;
                        }
                        break;
                    }
                }
            }
            if (bestMove == null) {
                // Final fallback: walk each column downward from the row after the start, wrapping
                // to row 0, and step to the next column until the scan returns to the starting
                // column.
                int scanCol = col;
                while (true) {
                    row++;
                    if (row >= board.grid.length) {
                        row = 0;
                    } else if (board.grid[row][scanCol].kind != 2 && board.grid[row][scanCol].flags != 16 && isOpenCell(board, scanCol, row)) {
                        bestMove = board.grid[row][scanCol];
                        if (bestMove.linked != null) {
                            bestMove = bestMove.linked;
                        }
                    } else if (row < board.grid.length) {
                        continue;
                    }
                    if (bestMove != null) {
                        return bestMove;
                    }
                    scanCol++;
                    if (scanCol >= board.grid[row].length) {
                        scanCol = 0;
                    }
                    // Row is stepped back so the next pass's pre-increment starts the new column
                    // at the same row.
                    row--;
                    if (scanCol == col) {
                        return bestMove;
                    }
                }
            }
            return bestMove;
        }
        if (dir == 0) {
            // Unlike direction 2, hoverAtEdge starts false and stays false when there is no hover
            // cell.
            boolean hoverAtEdge = false;
            if (gameState.hover != null) {
                int hoverCol = gameState.hover.col;
                int hoverRow = gameState.hover.row - 1;
                while (true) {
                    if (hoverRow < 0) {
                        hoverAtEdge = true;
                        break;
                    }
                    if (board.grid[hoverRow][hoverCol].kind != 2 && board.grid[hoverRow][hoverCol].flags != 16 && isOpenCell(board, hoverCol, hoverRow)) {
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
                if (board.grid[targetRow][col].kind == 2 || board.grid[targetRow][col].flags == 16 || !isOpenCell(board, col, targetRow)) {
                    targetRow--;
                    continue;
                }
                bestMove = board.grid[targetRow][col];
                if (bestMove.linked != null) {
                    bestMove = bestMove.linked;
                }
                break;
            }
            if (bestMove == null) {
                if (!hoverAtEdge) {
                    // Subtracting one and adding the row length wraps column 0 to the last column
                    // without a negative modulo.
                    int wrappedCol = (col - 1 + board.grid[row].length) % board.grid[row].length;
                    for (int candidateRow = row - 1; candidateRow >= 0; candidateRow--) {
                        if (board.grid[candidateRow][wrappedCol].kind != 2 && board.grid[candidateRow][wrappedCol].flags != 16 && isOpenCell(board, wrappedCol, candidateRow)) {
                            bestMove = board.grid[candidateRow][wrappedCol];
                            if (bestMove.linked != null) {
                                bestMove = bestMove.linked;
                            }
                            break;
                        }
                    }
                } else {
                    // Scans from the bottom row up so the wrapped search begins at the far edge.
                    for (int candidateRow = board.grid.length - 1; candidateRow >= 0; candidateRow--) {
                        if (board.grid[candidateRow][col].kind != 2 && board.grid[candidateRow][col].flags != 16 && isOpenCell(board, col, candidateRow) && candidateRow != row) {
                            bestMove = board.grid[candidateRow][col];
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
                            row = board.grid.length - 1;
                        } else if (board.grid[row][scanCol].kind != 2 && board.grid[row][scanCol].flags != 16 && isOpenCell(board, scanCol, row)) {
                            bestMove = board.grid[row][scanCol];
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
                            // Moving left past column 0 wraps to the last column; row is then
                            // restored for the next pass's pre-decrement.
                            scanCol = board.grid[row].length - 1;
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
            // Here hoverAtEdge starts true, so with a hover cell and no open cell to its right the
            // fallback restarts from the left of the same row.
            boolean hoverAtEdge = true;
            if (gameState.hover != null) {
                int hoverRow = gameState.hover.row;
                for (int hoverCol = gameState.hover.col + 1; hoverCol < board.grid[hoverRow].length; hoverCol++) {
                    if (board.grid[hoverRow][hoverCol].kind != 2 && board.grid[hoverRow][hoverCol].flags != 16 && isOpenCell(board, hoverCol, hoverRow)) {
                        hoverAtEdge = false;
                        break;
                    }
                }
            } else {
                hoverAtEdge = false;
            }
            int targetCol = col + 1;
            while (targetCol < board.grid[row].length) {
                if (board.grid[row][targetCol].kind == 2 || board.grid[row][targetCol].flags == 16 || !isOpenCell(board, targetCol, row)) {
                    targetCol++;
                    continue;
                }
                bestMove = board.grid[row][targetCol];
                if (bestMove.linked != null) {
                    bestMove = bestMove.linked;
                }
                break;
            }
            if (bestMove != null) {
                return bestMove;
            }
            if (!hoverAtEdge) {
                // Wrapping past the last row goes to row 0; the wrapped row is searched only to
                // the right of the current column.
                int wrappedRow = (row + 1 + board.grid.length) % board.grid.length;
                for (int candidateCol = col + 1; candidateCol < board.grid[wrappedRow].length; candidateCol++) {
                    if (board.grid[wrappedRow][candidateCol].kind != 2 && board.grid[wrappedRow][candidateCol].flags != 16 && isOpenCell(board, candidateCol, wrappedRow)) {
                        bestMove = board.grid[wrappedRow][candidateCol];
                        if (bestMove.linked != null) {
                            bestMove = bestMove.linked;
                        }
                        break;
                    }
                }
            } else {
                for (int candidateCol = 0; candidateCol < board.grid[row].length; candidateCol++) {
                    if (board.grid[row][candidateCol].kind != 2 && board.grid[row][candidateCol].flags != 16 && isOpenCell(board, candidateCol, row) && candidateCol != col) {
                        bestMove = board.grid[row][candidateCol];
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
                    if (col < board.grid[scanRow].length) {
                        if (board.grid[scanRow][col].kind != 2 && board.grid[scanRow][col].flags != 16 && isOpenCell(board, col, scanRow)) {
                            bestMove = board.grid[scanRow][col];
                            if (bestMove.linked != null) {
                                bestMove = bestMove.linked;
                            }
                        } else if (col < board.grid[scanRow].length) {
                            continue;
                        }
                    }
                    if (bestMove != null) {
                        return bestMove;
                    }
                    scanRow++;
                    if (scanRow >= board.grid.length) {
                        scanRow = 0;
                    }
                    // Col is reset to -1 so the pre-increment starts the next row at column 0; the
                    // scan stops once it returns to the starting row.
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
            if (gameState.hover != null) {
                int hoverRow = gameState.hover.row;
                int hoverCol = gameState.hover.col - 1;
                while (true) {
                    if (hoverCol < 0) {
                        hoverAtEdge = true;
                        break;
                    }
                    if (board.grid[hoverRow][hoverCol].kind != 2 && board.grid[hoverRow][hoverCol].flags != 16 && isOpenCell(board, hoverCol, hoverRow)) {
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
                if (board.grid[row][targetCol].kind == 2 || board.grid[row][targetCol].flags == 16 || !isOpenCell(board, targetCol, row)) {
                    targetCol--;
                    continue;
                }
                bestMove = board.grid[row][targetCol];
                if (bestMove.linked != null) {
                    bestMove = bestMove.linked;
                }
                break;
            }
            if (bestMove == null) {
                if (!hoverAtEdge) {
                    // Wrapping above row 0 goes to the last row; only columns left of the current
                    // one are searched there.
                    int wrappedRow = (row - 1 + board.grid.length) % board.grid.length;
                    for (int candidateCol = col - 1; candidateCol >= 0; candidateCol--) {
                        if (board.grid[wrappedRow][candidateCol].kind != 2 && board.grid[wrappedRow][candidateCol].flags != 16 && isOpenCell(board, candidateCol, wrappedRow)) {
                            bestMove = board.grid[wrappedRow][candidateCol];
                            if (bestMove.linked != null) {
                                bestMove = bestMove.linked;
                            }
                            break;
                        }
                    }
                } else {
                    for (int candidateCol = board.grid[row].length - 1; candidateCol >= 0; candidateCol--) {
                        if (board.grid[row][candidateCol].kind != 2 && board.grid[row][candidateCol].flags != 16 && isOpenCell(board, candidateCol, row) && candidateCol != col) {
                            bestMove = board.grid[row][candidateCol];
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
                            if (board.grid[scanRow][col].kind != 2 && board.grid[scanRow][col].flags != 16 && isOpenCell(board, col, scanRow)) {
                                bestMove = board.grid[scanRow][col];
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
                            scanRow = board.grid.length - 1;
                        }
                        // Col is set to the row length so the pre-decrement starts the new row at
                        // its last column.
                        col = board.grid[scanRow].length;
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
        // A fling changes panel state only in modes 0, 2 and 5; a zero velocity changes nothing.
        if (this.mode3 == 0) {
            if (velocity < 0.0F) {
                this.leftPanelMode = -1;
                this.nextDir = 5;
                this.clearSelection();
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
                this.clearSelection();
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

        // Bits 0 and 1 of directionState are kept and the direction bits are replaced: 8 for a
        // negative fling, 4 for a positive one.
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
        // Only a board in state 2 with a cost other than Integer.MAX_VALUE is moved to status 3
        // and normalized.
        if (board.bestCost != Integer.MAX_VALUE && board.state == 2) {
            board.setStatus(3);
            board.normalize();
        }
    }

    private void swapTiles(game.unit.Cell cellA, game.unit.Cell cellB) {
        int agentIndex = 0;
        // Without sub-cells, cellA's occupant moves to cellB and cellA is left empty with no
        // machine.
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
            // A temporary cell carrying cellA's tile joins the links as A to temp, B to A, temp to
            // B, so each cell takes the other's tile without one link overwriting the other.
            game.unit.Cell tempCell = new game.unit.Cell();
            tempCell.tile = cellA.tile;
            cellA.linkTo(tempCell, false);
            cellA.clearOccupant();
            cellB.linkTo(cellA, true);
            cellB.clearOccupant();
            tempCell.linkTo(cellB, true);
            cellA.finishSwap();
            cellB.finishSwap();
            // Occupants are exchanged after both cells finish the swap, and each non-null
            // occupant's streak is incremented.
            cellB.occupant = unitA;
            if (cellB.occupant != null) {
                cellB.occupant.incrementStreak();
            }

            cellA.occupant = unitB;
            if (cellA.occupant != null) {
                cellA.occupant.incrementStreak();
            }
        }

        // Every agent re-registers both cells as eligible because their occupants have changed.
        for (; agentIndex < gameState.agents.length; agentIndex++) {
            gameState.agents[agentIndex].insertEligible(cellA);
            gameState.agents[agentIndex].insertEligible(cellB);
        }

        this.gameState.playSound2(24);
    }
}
