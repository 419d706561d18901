package app.shop;

import app.GameState;
import game.data.Character;
import game.data.Machine;
import game.data.Message;
import game.data.StageData;
import data.Tile;
import game.data.UnitData;
import game.unit.ArrayUtils;
import game.unit.Board;
import game.unit.Cell;
import unit.Unit;

import java.util.Vector;

import ralrarex.android.ui.Screen;

/**
 * Input-driven page of the shop UI. The integer in mode selects which branch of isSelectionValid
 * runs; several modes open a child ShopScreen as pendingDialog and read its activeSlot back on a
 * later call.
 */
public final class ShopScreen extends BasePage {
    private static final float[] scaleFactors = { 1.0E-5F, 1.0E-4F, 1.0F, 0.1F, 1.0F, 1000.0F, 50.0F, 1.0F, 10.0F, 20.0F, 20.0F, 100.0F, 100.0F, 1.0F };
    protected static final int[] cellSpans = { 2, 2, 6, 6, 2, 2 };
    public static int animFrame;
    // marks the last step reached while handling the screen
    public static int drawStep;
    private data.Unit[][][] cellGrid;
    public int mode;
    public int cursor;
    private int bankIndex;
    private int[][][] banks;
    private String[] labels2;
    public Message message;
    public Tile clothesInfo;
    public Cell activeRoom;
    public Machine selectedItem;
    public data.Unit currentItemType;
    private GameLoop detailPanel;
    private int pageCount;
    public UnitData shop;
    private int animTick;
    public Unit selectedStaff;
    public int level;
    private Vector staffList2;
    private Vector[] filterBuckets;
    public Vector entries2;
    public Character player;
    public int count;
    public int[][] grid;
    public int activeSlot;
    public boolean canSave;
    public boolean hasChanged;
    public boolean forecastChanged;
    public boolean confirmed;
    private int scrollOffset;
    private int blinkTick;
    private Screen input;
    private int pageIndex;
    private int cellIndex;
    private ShopScreen pendingDialog;
    private int rowIndex;
    private GameState game;
    public int firstIndex = -1;
    public int secondIndex = -1;
    public int thirdIndex = -1;

    /**
     * Runs one input frame for the current mode and returns what close(), enterCell() or push()
     * returns, or true when the page stays open. A result from a child dialog is handled before
     * any new key press in the same call.
     */
    private boolean isSelectionValid() {
        // Set on every entry so drawStep names the last stage reached in this call; the 30xxx
        // values below grow in order through the grid branch.
        ShopScreen.animFrame = 30000;
        ShopScreen.drawStep = 30000;
        final GameLoop loop = GameLoop.getInstance();
        // Mode 11 is a list split into three banks of rows. A row whose first value is -1 means
        // "remove the current machine"; any other row names an entry in game.maps through its
        // second value.
        if (this.mode == 11) {
            // Coming back from the mode 12 child opened below. Any activeSlot other than -1 means
            // a choice was made there, so this page closes too.
            if (this.pendingDialog != null) {
                final int n = this.pendingDialog.activeSlot;
                this.pendingDialog = null;
                if (n != -1) {
                    return this.close();
                }
            }
            this.detailPanel.update();
            // The modulo keeps the counter from wrapping negative when it passes
            // Integer.MAX_VALUE.
            this.blinkTick = (this.blinkTick + 1) % Integer.MAX_VALUE;
            // Keys are ignored until animTick reaches 3. Mode 11 never advances animTick itself,
            // so this rests on the value it had when mode 11 began.
            if (this.animTick >= 3) {
                int n2 = 0;
                // These keys switch banks (n2 = -1 or +1) and reset cursor; the bank change itself
                // is applied further down, after the row movement.
                if (this.input.isPressed(65536)) {
                    this.cursor = 0;
                    n2 = -1;
                }
                if (this.input.isPressed(262144)) {
                    this.cursor = 0;
                    n2 = 1;
                }
                // Moving up wraps the cursor. The visible window is 4 rows starting at
                // scrollOffset. Wrapping from row 0 to the last row of a 6-row bank moves the
                // window to rows 2..5 (6 - 4).
                if (this.input.isRepeated(131072) && this.banks[this.bankIndex].length > 0) {
                    // Adding length before the modulo keeps the result non-negative. For example,
                    // (0 - 1 + 6) % 6 = 5.
                    this.cursor = (this.cursor - 1 + this.banks[this.bankIndex].length) % this.banks[this.bankIndex].length;
                    if (this.cursor < this.scrollOffset) {
                        this.scrollOffset = (this.scrollOffset - 1 + this.banks[this.bankIndex].length) % this.banks[this.bankIndex].length;
                    }
                    if (this.banks[this.bankIndex].length > 4 && this.cursor == this.banks[this.bankIndex].length - 1) {
                        this.scrollOffset = this.banks[this.bankIndex].length - 4;
                    }
                }
                // Moving down past the last row wraps to 0 and resets the window to the top.
                if (this.input.isRepeated(524288) && this.banks[this.bankIndex].length > 0) {
                    this.cursor = (this.cursor + 1 + this.banks[this.bankIndex].length) % this.banks[this.bankIndex].length;
                    if (this.cursor >= this.scrollOffset + 4) {
                        this.scrollOffset = (this.scrollOffset + 1 + this.banks[this.bankIndex].length) % this.banks[this.bankIndex].length;
                    }
                    if (this.cursor == 0) {
                        this.scrollOffset = 0;
                    }
                }
                if (n2 != 0) {
                    // Wraps the bank among 0..2. For example, bank 0 with n2 = -1 gives (−1 + 0 +
                    // 3) % 3 = 2.
                    this.bankIndex = (n2 + this.bankIndex + 3) % 3;
                    this.pageCount = this.banks[this.bankIndex].length;
                    this.scrollOffset = 0;
                    this.cursor = 0;
                }
                // The bounds check guards against an empty bank, where cursor stays 0 and no row
                // exists.
                if (this.input.isPressed(1048576) && this.cursor < this.banks[this.bankIndex].length) {
                    final int[] array = this.banks[this.bankIndex][this.cursor];
                    if (array[0] == -1) {
                        // Removal only applies when a machine is set. Otherwise a message is
                        // pushed and nothing changes.
                        if (this.game.activeUnit.machine != null) {
                            this.game.activeUnit.removeMachine();
                            this.game.activeUnit.refresh();
                            this.game.rebuildOrder(false);
                            // Every agent is told about the changed cell after the order is
                            // rebuilt, so agents see the new state.
                            for (int i = 0; i < this.game.agents.length; ++i) {
                                this.game.agents[i].updateCell(this.game.activeUnit);
                            }
                            return this.close();
                        }
                        final ShopScreen create = create("\u58ca\u305b\u307e\u305b\u3093\u3002", "");
                        return this.detailPanel.push(create);
                    }
                    else {
                        final long n3 = this.game.gameState.amounts[0];
                        if (array.length >= 2) {
                            final Machine activeSlot = this.game.maps[array[1]];
                            // A price check against the first amount comes first, so no state
                            // changes when money is short.
                            if (activeSlot.rate > n3) {
                                final ShopScreen create2 = create("\u304a\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093\u3002", "");
                                return this.detailPanel.push(create2);
                            }
                            final Cell q = this.game.activeUnit;
                            // A cell holding an obstacle, or one whose width and height differ
                            // from the machine's bonusB and bonusC, gets the same message and no
                            // placement.
                            if (q.obstacle != null) {
                                final ShopScreen create3 = create("\u8a2d\u7f6e\uff7b\uff72\uff7d\uff9e\u304c\u3042\u3044\u307e\u305b\u3093\u3002", "");
                                return this.detailPanel.push(create3);
                            }
                            final int bonusB = activeSlot.bonusB;
                            final int bonusC = activeSlot.bonusC;
                            if (bonusB == q.width && bonusC == q.height) {
                                // The machine is set before the branch. In mode 0 the page hands
                                // over to a mode 12 child, and the charge below is not made in
                                // this call.
                                this.game.activeUnit.setMachine(activeSlot);
                                this.game.activeUnit.setState(11);
                                if (activeSlot.mode == 0) {
                                    // flags[8] makes this named item a one-time event: it is
                                    // created only the first time and the flag is then set to 1.
                                    if (this.game.gameState.flags[8] == 0) {
                                        this.game.createNamedItem(47, activeSlot.countTargets(true) + "\t" + activeSlot.label);
                                        this.game.gameState.flags[8] = 1;
                                    }
                                    this.pendingDialog = new ShopScreen(12);
                                    return this.enterCell(this.pendingDialog);
                                }
                                this.game.activeUnit.refresh();
                                this.game.rebuildOrder(false);
                                for (int j = 0; j < this.game.agents.length; ++j) {
                                    this.game.agents[j].updateCell(this.game.activeUnit);
                                }
                                // Money is spent only after the cell and the agents have been
                                // updated. The amount is the rate that was checked above.
                                this.game.spendByType(6, (long) activeSlot.rate);
                                this.game.playSound2(24);
                                return this.close();
                            }
                            else {
                                final ShopScreen create4 = create("\u8a2d\u7f6e\uff7b\uff72\uff7d\uff9e\u304c\u3042\u3044\u307e\u305b\u3093\u3002", "");
                                return this.detailPanel.push(create4);
                            }
                        }
                    }
                }
                if (GameState.isFlagSet(15)) {
                    // Uses the second value of the row under the cursor. This lookup does not
                    // check for an empty bank or for a removal row with only one value.
                    final Machine activeSlot2 = this.game.maps[this.banks[this.bankIndex][this.cursor][1]];
                    final ShopScreen create5 = new ShopScreen(56);
                    create5.selectedItem = activeSlot2;
                    return this.enterCell(create5);
                }
                if (GameState.isFlagSet(3, 1048576)) {
                    this.activeSlot = -1;
                    loop.resetKeys();
                    this.game.mapView.setMode(1);
                }
            }
        }
        else if (this.mode != 12 && this.mode != 43 && this.mode != 49 && this.mode != 65 && this.mode != 74) {
            if (this.mode == 14) {
                this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
                if (this.input.isPressed(65536)) {
                    // Staff paging wraps at both ends of staffList2. An indexOf result of -1 goes
                    // to the last element when moving left, or to index 0 when moving right.
                    int n4 = this.staffList2.indexOf(this.selectedStaff) - 1;
                    if (n4 < 0) {
                        n4 = this.staffList2.size() - 1;
                    }
                    this.selectedStaff = (Unit)this.staffList2.elementAt(n4);
                }
                if (this.input.isPressed(262144)) {
                    int n5 = this.staffList2.indexOf(this.selectedStaff) + 1;
                    if (n5 >= this.staffList2.size()) {
                        n5 = 0;
                    }
                    this.selectedStaff = (Unit)this.staffList2.elementAt(n5);
                }
                if (this.input.isRepeated(131072)) {
                    // Page 0 holds three actions in cursor 0..2. Moving past them goes to page 1,
                    // or to page 2 when the staff member has more than 10 talents. The other pages
                    // step back toward page 0.
                    if (this.pageIndex == 0) {
                        this.cursor = (this.cursor - 1 + 4) % 4;
                        if (this.cursor > 2) {
                            this.pageIndex = 1;
                            if (this.selectedStaff.board.talents.size() > 10) {
                                this.pageIndex = 2;
                            }
                        }
                        else {
                            this.pageIndex = 0;
                        }
                    }
                    else if (this.pageIndex == 1) {
                        this.cursor = 2;
                        this.pageIndex = 0;
                    }
                    else {
                        this.pageIndex = 1;
                    }
                }
                if (this.input.isRepeated(524288)) {
                    if (this.pageIndex == 0) {
                        this.cursor = (this.cursor + 1 + 4) % 4;
                        if (this.cursor > 2) {
                            this.pageIndex = 1;
                        }
                        else {
                            this.pageIndex = 0;
                        }
                    }
                    else if (this.pageIndex == 1) {
                        this.cursor = 0;
                        this.pageIndex = 0;
                        if (this.selectedStaff.board.talents.size() > 10) {
                            this.pageIndex = 2;
                        }
                    }
                    else {
                        this.cursor = 0;
                        this.pageIndex = 0;
                    }
                }
                if (this.input.isPressed(1048576)) {
                    if (this.pageIndex == 0) {
                        if (this.cursor == 0) {
                            final ShopScreen create6 = new ShopScreen(27);
                            create6.selectedStaff = this.selectedStaff;
                            // The current page is closed before the next one is entered, so the
                            // new page replaces this one rather than stacking on it.
                            this.close();
                            return this.enterCell(create6);
                        }
                        if (this.cursor == 1) {
                            final ShopScreen create7 = new ShopScreen(54);
                            create7.selectedStaff = this.selectedStaff;
                            create7.count = this.selectedStaff.floor;
                            create7.cursor = ArrayUtils.indexOfObject(this.game.grid[this.selectedStaff.floor], this.selectedStaff);
                            this.close();
                            this.enterCell(create7);
                            // flags[69] shows the item-98 page only the first time the move screen
                            // opens, and it is entered on top of that screen.
                            if (this.game.gameState.flags[69] == 0) {
                                final ShopScreen a = this.game.findItem(98);
                                this.game.gameState.flags[69] = 1;
                                this.enterCell(a);
                            }
                            return true;
                        }
                        if (this.cursor == 2) {
                            final ShopScreen create8 = new ShopScreen(16);
                            create8.selectedStaff = this.selectedStaff;
                            this.close();
                            return this.enterCell(create8);
                        }
                    }
                    return this.close();
                }
            }
            else if (this.mode == 16) {
                this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
                if (this.input.isPressed(65536)) {
                    this.cursor = (this.cursor - 1 + 2) % 2;
                }
                if (this.input.isPressed(262144)) {
                    this.cursor = (this.cursor + 1 + 2) % 2;
                }
                if (this.input.isPressed(1048576)) {
                    // Cursor 0 confirms a dismissal; cursor 1 just closes.
                    if (this.cursor == 0) {
                        // Counts the staff who would remain. Dismissing the last active staff
                        // member is refused with a message.
                        int n6 = 0;
                        for (int k = 0; k < this.game.grid.length; ++k) {
                            for (int l = 0; l < this.game.grid[k].length; ++l) {
                                final Unit unit = this.game.grid[k][l];
                                if (unit != this.selectedStaff && !unit.looping) {
                                    ++n6;
                                }
                            }
                        }
                        if (n6 == 0) {
                            return this.enterCell(fromName("\u5e97\u54e1\u306e\u6570\u30920\u4eba\u306b\u3059\u308b\u3053\u3068\n\u306f\u3067\u304d\u307e\u305b\u3093"));
                        }
                        final Character board = this.selectedStaff.board;
                        // The cost is read from board before the unit is detached and cleared.
                        // board is kept in a local variable so the talk portrait below can still
                        // use personId.
                        this.game.spendByType(5, (long) board.displayLevel);
                        this.selectedStaff.looping = true;
                        this.selectedStaff.chainAttack();
                        this.selectedStaff.detach();
                        this.selectedStaff.clearHistory();
                        if (this.selectedStaff.active) {
                            this.selectedStaff.destroy();
                        }
                        this.game.updateAverages();
                        this.game.recomputeStats();
                        final int randomInt = GameState.randomInt(GameState.dismissalLines.length);
                        this.game.showTalk(GameState.dismissalLines[randomInt], null, new int[] { board.personId, this.selectedStaff.capIndex, this.selectedStaff.bodyIndex, this.selectedStaff.facing2 });
                    }
                    return this.close();
                }
            }
            else if (this.mode == 15) {
                this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
                this.blinkTick = (this.blinkTick + 1) % Integer.MAX_VALUE;
                // The hired person's dialog has returned, so the page closes. flags[67] makes the
                // item-96 step happen once only.
                if (this.pendingDialog != null) {
                    final int n7 = this.pendingDialog.activeSlot;
                    this.pendingDialog = null;
                    this.close();
                    if (this.game.gameState.flags[67] == 0) {
                        this.game.findItem(96);
                        this.game.gameState.flags[67] = 1;
                    }
                    return true;
                }
                // The modulo on staffList2.size() assumes the list is not empty; a size of 0 would
                // cause division by zero.
                if (this.input.isRepeated(65536)) {
                    ((Unit)this.staffList2.elementAt(this.cursor)).board.isReady = false;
                    this.animTick = 0;
                    this.cursor = (this.cursor - 1 + this.staffList2.size()) % this.staffList2.size();
                    final Unit target = (Unit)this.staffList2.elementAt(this.cursor);
                }
                if (this.input.isRepeated(262144)) {
                    ((Unit)this.staffList2.elementAt(this.cursor)).board.isReady = false;
                    this.animTick = 0;
                    this.cursor = (this.cursor + 1) % this.staffList2.size();
                    final Unit target2 = (Unit)this.staffList2.elementAt(this.cursor);
                }
                if (this.input.isPressed(1048576)) {
                    this.animTick = 0;
                    final Unit unit2 = (Unit)this.staffList2.elementAt(this.cursor);
                    this.game.hire(unit2);
                    // A negative count means no floor was chosen, so the first open floor with
                    // fewer staff than its stage cost is used. If none has room, n8 stays negative
                    // and the array index fails.
                    int n8 = this.count;
                    if (n8 < 0) {
                        for (int n9 = 0; n9 < this.game.battles.length; ++n9) {
                            final Board board2 = this.game.battles[n9];
                            if (board2.open) {
                                final StageData stageData = this.game.animations[board2.stageIndex];
                                if (this.game.grid[n9].length < stageData.cost) {
                                    n8 = n9;
                                    break;
                                }
                            }
                        }
                    }
                    this.game.grid[n8] = ArrayUtils.appendUnit(this.game.grid[n8], unit2);
                    unit2.setFloor(n8);
                    this.game.updateAverages();
                    this.game.recomputeStats();
                    // Whole hours of the time of day. For example, 30600 s / 3600 = 8, which is
                    // inside the 8..22 window in which the new hire appears at once unless dirty
                    // is set.
                    final int n10 = this.game.getTimeOfDay() / 3600;
                    if (this.game.dirty || (n10 >= 8 && n10 <= 22)) {
                        unit2.spawn(0, true);
                    }
                    this.game.addMessage(ralrarex.android.util.StringFormat.format(ralrarex.android.util.Localization.get("<co=0000FF><0>\u3055\u3093</co><1>\u306b\u914d\u5c5e\u3055\u308c\u307e\u3057\u305f"), unit2.board.lastName + "\t" + Board.floorNames[n8]));
                    // The hire is removed from the candidate list before the greeting dialog
                    // opens, so it cannot be chosen twice.
                    this.staffList2.removeElement(unit2);
                    this.pendingDialog = createScreen(unit2.board.personId, unit2.board.shortName);
                    this.enterCell(this.pendingDialog);
                    return true;
                }
                if (GameState.isFlagSet(3)) {
                    ((Unit)this.staffList2.elementAt(this.cursor)).board.isReady = false;
                    return this.close();
                }
            }
            else if (this.mode == 13 || this.mode == 48 || this.mode == 54) {
                this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
                if (this.pendingDialog != null) {
                    this.pendingDialog = null;
                    // After the child closes, the page stays open only while the item still has
                    // uses left.
                    if (this.clothesInfo.remaining == 0) {
                        return this.close();
                    }
                }
                // The buckets are rebuilt every frame from grid, grouped by floor, skipping staff
                // marked looping. This keeps the indices in step with hires, dismissals and moves.
                for (int n11 = 0; n11 < this.filterBuckets.length; ++n11) {
                    this.filterBuckets[n11] = new Vector();
                }
                for (int n12 = 0; n12 < this.game.grid.length; ++n12) {
                    for (int n13 = 0; n13 < this.game.grid[n12].length; ++n13) {
                        final Unit unit3 = this.game.grid[n12][n13];
                        if (!unit3.looping) {
                            this.filterBuckets[unit3.floor].addElement(unit3);
                        }
                    }
                }
                final StageData stageData2 = this.game.animations[this.game.battles[this.count].stageIndex];
                if (this.input.isRepeated(131072)) {
                    // The row range is the stage cost of the current floor, which means capacity;
                    // empty slots beyond the listed staff can also be selected.
                    this.cursor = (this.cursor - 1 + stageData2.cost) % stageData2.cost;
                }
                if (this.input.isRepeated(524288)) {
                    this.cursor = (this.cursor + 1) % stageData2.cost;
                }
                if (this.input.isPressed(65536)) {
                    // Steps to the previous open floor among 8. If no floor is open this loop
                    // never ends.
                    do {
                        this.count = (this.count - 1 + 8) % 8;
                    } while (!this.game.battles[this.count].open);
                    final StageData stageData3 = this.game.animations[this.game.battles[this.count].stageIndex];
                    // Clamps the cursor to the new floor's capacity. For example, a cursor of 5 on
                    // a floor with cost 4 becomes 3.
                    if (this.cursor >= stageData3.cost) {
                        this.cursor = stageData3.cost - 1;
                    }
                }
                if (this.input.isRepeated(262144)) {
                    do {
                        this.count = (this.count + 1) % 8;
                    } while (!this.game.battles[this.count].open);
                    final StageData stageData4 = this.game.animations[this.game.battles[this.count].stageIndex];
                    if (this.cursor >= stageData4.cost) {
                        this.cursor = stageData4.cost - 1;
                    }
                }
                if (this.input.isPressed(1048576)) {
                    if (this.mode == 13) {
                        ShopScreen create9;
                        if (this.cursor < this.filterBuckets[this.count].size()) {
                            create9 = new ShopScreen(14);
                            create9.selectedStaff = (Unit)this.filterBuckets[this.count].elementAt(this.cursor);
                        }
                        else {
                            // Counts hired agents that are not placed anywhere in grid. Only when
                            // at least one exists does the hiring page open for this floor.
                            int n14 = 0;
                            for (int n15 = 0; n15 < this.game.agents.length; ++n15) {
                                final Character character = this.game.agents[n15];
                                if (character.hired) {
                                    boolean b2 = false;
                                    for (int n16 = 0; n16 < this.game.grid.length; ++n16) {
                                        for (int n17 = 0; n17 < this.game.grid[n16].length; ++n17) {
                                            if (this.game.grid[n16][n17].board == character) {
                                                b2 = true;
                                            }
                                        }
                                    }
                                    if (b2 != true) {
                                        ++n14;
                                    }
                                }
                            }
                            if (n14 > 0) {
                                create9 = new ShopScreen(15);
                                create9.count = this.count;
                            }
                            else {
                                create9 = fromName("\u96c7\u7528\u3067\u304d\u308b\u5e97\u54e1\u304c\u3044\u307e\u305b\u3093\u3002");
                            }
                        }
                        return this.enterCell(create9);
                    }
                    if (this.mode == 48) {
                        if (this.cursor < this.filterBuckets[this.count].size()) {
                            final Unit selectedStaff = (Unit)this.filterBuckets[this.count].elementAt(this.cursor);
                            if (selectedStaff != null) {
                                if (this.clothesInfo.type == 7) {
                                    if (selectedStaff.board.talents.size() == this.game.events.length) {
                                        return this.enterCell(fromName("\u3059\u3079\u3066\u306e\u624d\u80fd\u3092\u899a\u3048\u3066\u3044\u307e\u3059\u3002"));
                                    }
                                    this.game.findItem(84);
                                    (this.pendingDialog = new ShopScreen(50)).clothesInfo = this.clothesInfo;
                                    this.pendingDialog.selectedStaff = selectedStaff;
                                    return this.enterCell(this.pendingDialog);
                                }
                                this.pendingDialog = new ShopScreen(29);
                                this.clothesInfo.consume();
                                this.pendingDialog.clothesInfo = this.clothesInfo;
                                this.pendingDialog.selectedStaff = selectedStaff;
                                return this.enterCell(this.pendingDialog);
                            }
                        }
                    }
                    else if (this.mode == 54) {
                        // Swapping within the same floor is refused.
                        if (this.count == this.selectedStaff.floor) {
                            return this.enterCell(fromName("\u540c\u3058\u968e\u3067\u306f\u5165\u308c\u66ff\u3048\u3067\u304d\u307e\u305b\u3093"));
                        }
                        if (this.cursor < this.filterBuckets[this.count].size()) {
                            final Unit unit4 = (Unit)this.filterBuckets[this.count].elementAt(this.cursor);
                            final int z = this.selectedStaff.floor;
                            // Swap: the selected staff member moves to the target floor and the
                            // chosen unit moves to the old floor. Both floor fields are updated to
                            // match their arrays.
                            this.game.grid[z] = ArrayUtils.removeUnit(this.game.grid[z], this.selectedStaff);
                            this.game.grid[this.count] = ArrayUtils.appendUnit(this.game.grid[this.count], this.selectedStaff);
                            this.selectedStaff.floor = this.count;
                            this.game.grid[this.count] = ArrayUtils.removeUnit(this.game.grid[this.count], unit4);
                            this.game.grid[z] = ArrayUtils.appendUnit(this.game.grid[z], unit4);
                            unit4.floor = z;
                            // The page below this one in the stack is pointed at the moved staff
                            // member's new floor and position before this page closes.
                            final ShopScreen shopScreen = (ShopScreen)this.detailPanel.get(this.detailPanel.size() - 2);
                            shopScreen.count = this.count;
                            shopScreen.cursor = ArrayUtils.indexOfObject(this.game.grid[this.count], this.selectedStaff);
                            return this.close();
                        }
                        // An empty slot was chosen, so this is a one-way move with no swap.
                        final int z2 = this.selectedStaff.floor;
                        this.game.grid[z2] = ArrayUtils.removeUnit(this.game.grid[z2], this.selectedStaff);
                        this.game.grid[this.count] = ArrayUtils.appendUnit(this.game.grid[this.count], this.selectedStaff);
                        this.selectedStaff.floor = this.count;
                        final ShopScreen shopScreen2 = (ShopScreen)this.detailPanel.get(this.detailPanel.size() - 2);
                        shopScreen2.count = this.count;
                        shopScreen2.cursor = ArrayUtils.indexOfObject(this.game.grid[this.count], this.selectedStaff);
                        return this.close();
                    }
                }
                if (GameState.isFlagSet(13)) {
                    // Cycles pageIndex through 0..2 on each press.
                    this.pageIndex = (this.pageIndex + 1 + 3) % 3;
                }
            }
            else {
                return this.handleInput();
            }
        }
        else {
            ShopScreen.drawStep = 30010;
            this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
            ShopScreen.drawStep = 30020;
            if (this.input.isRepeated(65536)) {
                ShopScreen.drawStep = 30030;
                // Left and right walk cells across rows and wrap into the previous or next page.
                // rowIndex is clamped whenever the new page has fewer rows.
                --this.cellIndex;
                if (this.cellIndex < 0) {
                    --this.pageIndex;
                    if (this.pageIndex < 0) {
                        this.pageIndex = this.cellGrid.length - 1;
                    }
                    if (this.rowIndex >= this.cellGrid[this.pageIndex].length) {
                        this.rowIndex = this.cellGrid[this.pageIndex].length - 1;
                    }
                    this.cellIndex = this.cellGrid[this.pageIndex][this.rowIndex].length - 1;
                }
                ShopScreen.drawStep = 30040;
            }
            else if (this.input.isRepeated(262144)) {
                ShopScreen.drawStep = 30050;
                ++this.cellIndex;
                if (this.cellIndex >= this.cellGrid[this.pageIndex][this.rowIndex].length) {
                    ++this.pageIndex;
                    if (this.pageIndex >= this.cellGrid.length) {
                        this.pageIndex = 0;
                    }
                    if (this.rowIndex >= this.cellGrid[this.pageIndex].length) {
                        this.rowIndex = this.cellGrid[this.pageIndex].length - 1;
                    }
                    this.cellIndex = 0;
                }
                ShopScreen.drawStep = 30060;
            }
            else if (this.input.isRepeated(131072)) {
                ShopScreen.drawStep = 30070;
                --this.rowIndex;
                if (this.rowIndex < 0) {
                    this.rowIndex = this.cellGrid[this.pageIndex].length - 1;
                    // Rows can differ in length. If the last row is shorter than cellIndex, the
                    // previous row is used.
                    if (this.cellIndex >= this.cellGrid[this.pageIndex][this.rowIndex].length) {
                        --this.rowIndex;
                    }
                }
                ShopScreen.drawStep = 30080;
            }
            else if (this.input.isRepeated(524288)) {
                ShopScreen.drawStep = 30090;
                ++this.rowIndex;
                if (this.rowIndex >= this.cellGrid[this.pageIndex].length) {
                    this.rowIndex = 0;
                }
                else if (this.cellIndex >= this.cellGrid[this.pageIndex][this.rowIndex].length) {
                    this.rowIndex = 0;
                }
                ShopScreen.drawStep = 30100;
            }
            ShopScreen.drawStep = 30110;
            // A cursor other than -1 is a one-time request to select the cell whose kind matches
            // it. It is reset to -1 so later frames keep the user's position.
            if (this.cursor != -1) {
                for (int n18 = 0; n18 < this.cellGrid[this.pageIndex].length; ++n18) {
                    for (int n19 = 0; n19 < this.cellGrid[this.pageIndex][n18].length; ++n19) {
                        if (this.cellGrid[this.pageIndex][n18][n19].kind == this.cursor) {
                            this.rowIndex = n18;
                            this.cellIndex = n19;
                        }
                    }
                }
                this.cursor = -1;
            }
            if (this.mode == 12) {
                ShopScreen.drawStep = 30120;
                if (this.pendingDialog != null) {
                    ShopScreen.drawStep = 30130;
                    final int n20 = this.pendingDialog.activeSlot;
                    this.pendingDialog = null;
                    // Passes the child's choice up through this page's activeSlot.
                    if (this.mode == 12 && n20 != -1) {
                        this.activeSlot = n20;
                        return this.close();
                    }
                    ShopScreen.drawStep = 30140;
                }
                ShopScreen.drawStep = 30150;
                if (this.input.isPressed(1048576)) {
                    ShopScreen.drawStep = 30160;
                    final data.Unit unit5 = this.cellGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    ShopScreen.drawStep = 30170;
                    if (unit5.ready) {
                        this.pendingDialog = new ShopScreen(40);
                        this.pendingDialog.activeRoom = this.game.activeUnit;
                        this.pendingDialog.currentItemType = unit5;
                        return this.enterCell(this.pendingDialog);
                    }
                    ShopScreen.drawStep = 30180;
                }
                if (GameState.isFlagSet(3)) {
                    ShopScreen.drawStep = 30190;
                    // On cancel with nothing placed, the preview and the tentative machine are
                    // cleared. In every case activeSlot is set to -1.
                    if (this.game.activeUnit.placement == null) {
                        ShopScreen.drawStep = 30200;
                        this.game.activeUnit.undoPlacement();
                        this.game.activeUnit.resetPreview();
                        this.game.activeUnit.setMachine((Machine) null);
                        this.game.activeUnit.refresh();
                        ShopScreen.drawStep = 30210;
                        ShopScreen.drawStep = 30220;
                    }
                    this.activeSlot = -1;
                    ShopScreen.drawStep = 30230;
                    return this.close();
                }
            }
            else if (this.mode == 43) {
                if (this.input.isPressed(1048576)) {
                    final data.Unit unit6 = this.cellGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    if (unit6.ready && unit6.streak > 0) {
                        this.activeSlot = unit6.kind;
                        return this.close();
                    }
                }
                if (GameState.isFlagSet(3)) {
                    // Integer.MAX_VALUE marks a cancel in these modes, unlike the -1 used
                    // elsewhere.
                    this.activeSlot = Integer.MAX_VALUE;
                    return this.close();
                }
            }
            else if (this.mode == 49) {
                if (this.pendingDialog != null) {
                    this.pendingDialog = null;
                    if (this.clothesInfo.remaining == 0) {
                        return this.close();
                    }
                }
                if (this.input.isPressed(1048576)) {
                    final data.Unit unit7 = this.cellGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    if (unit7.ready) {
                        this.pendingDialog = new ShopScreen(29);
                        this.clothesInfo.consume();
                        this.pendingDialog.clothesInfo = this.clothesInfo;
                        this.pendingDialog.currentItemType = unit7;
                        return this.enterCell(this.pendingDialog);
                    }
                }
                if (GameState.isFlagSet(3)) {
                    this.activeSlot = Integer.MAX_VALUE;
                    return this.close();
                }
            }
            else if (this.mode == 65) {
                if (this.input.isPressed(1048576)) {
                    final data.Unit currentItemType = this.cellGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    if (currentItemType.ready) {
                        final ShopScreen create10 = new ShopScreen(64);
                        create10.currentItemType = currentItemType;
                        return this.enterCell(create10);
                    }
                }
            }
            else if (this.mode == 74) {
                if (this.pendingDialog != null) {
                    this.activeSlot = this.pendingDialog.activeSlot;
                    this.pendingDialog = null;
                    // A confirmed child dialog reports the kind of the highlighted cell, not its
                    // own slot value.
                    if (this.activeSlot != -1) {
                        this.activeSlot = this.cellGrid[this.pageIndex][this.rowIndex][this.cellIndex].kind;
                    }
                    return this.close();
                }
                if (this.input.isPressed(1048576)) {
                    final data.Unit currentItemType2 = this.cellGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    (this.pendingDialog = new ShopScreen(19)).currentItemType = currentItemType2;
                    this.pendingDialog.activeRoom = this.activeRoom;
                    return this.enterCell(this.pendingDialog);
                }
            }
            if (GameState.isFlagSet(15)) {
                ShopScreen.drawStep = 30240;
                final data.Unit unit8 = this.cellGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                ShopScreen.drawStep = 30250;
                if (unit8.ready) {
                    ShopScreen.drawStep = 30260;
                    final ShopScreen create11 = new ShopScreen(64);
                    create11.currentItemType = unit8;
                    ShopScreen.drawStep = 30270;
                    return this.enterCell(create11);
                }
                ShopScreen.drawStep = 30280;
            }
        }
        // Shared cancel: activeSlot is set to -1 and keys are reset so the same press is not
        // handled again.
        if (GameState.isFlagSet(3, 1048576)) {
            this.activeSlot = -1;
            loop.resetKeys();
        }
        return true;
    }
}
