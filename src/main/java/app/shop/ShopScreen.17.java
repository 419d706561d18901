package app.shop;

import core.GameState;
import data.CharacterData;
import game.data.EventScript;
import game.data.Machine;
import game.data.Message;
import game.data.PrizeRecord;
import game.data.Stage;
import game.data.StageData;
import data.Tile;
import data.Unit;
import game.data.UnitData;
import java.util.Vector;
import game.unit.CharEntry;
import game.unit.Cell;
import unit.Staff;

public final class ShopScreen extends BaseScene {
    public static int drawStep;
    private static final float[] scaleFactors
        = { 1.0E-5F, 1.0E-4F, 1.0F, 0.1F, 1.0F, 1000.0F, 50.0F, 1.0F, 10.0F, 20.0F, 20.0F, 100.0F, 100.0F, 1.0F };
    public boolean dirty;
    public boolean canSave;
    public boolean confirmed2;
    private Vector buyList;
    private Vector[] groups;
    private Vector buildingList;
    private Vector[] buckets;
    private Vector staffList2;
    private Vector buildings;
    private Vector filtered;
    private CharEntry placement;
    private Vector listedEntries;
    private int bonusLevel;
    private int bonusExtra;
    private int bonusAmount;
    public boolean hasMessage;
    public int mode2;
    public int quantity;
    private GameState game;
    private ralrarex.android.ui.a_2 input;
    private int pageIndex;
    private ShopScreen pendingDialog;
    private int pageCount;
    private int scrollOffset;
    private int baseValue;
    private int rowIndex;
    private int cellIndex;
    private int animTick;
    public Message activeUnit;
    public Machine selectedItem;
    public Vector entries2;
    public EventScript selectedEntry;
    public UnitData shop;
    public Unit[] slots;
    public PrizeRecord map;
    public int count;
    public Unit currentItemType;
    public int level;
    public Staff selectedStaff;
    public CharacterData player;
    public Stage currentAction;
    public Tile clothesInfo;
    public Cell activeRoom;
    public int[][] grid;
    public int[] costTable;
    public int[] costs;
    public int selectedRow = -1;
    public int anchorX = -1;
    public int anchorHeight = -1;
    public int focusCol = -1;
    public int activeSlot;
    public boolean hasChanged;
    public int mode;
    public int cursor;

    // Handles one frame of input for the current screen mode.
    private boolean handleKeys()
    {
        GameLoop gloop = GameLoop.getInstance();

        if(this.mode == 0x1A) {
            // The counter wraps to zero at 0x7FFFFFFF instead of overflowing to a negative value.
            // The timed checks below compare it with small thresholds, so it must stay
            // non-negative.
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.baseValue >= 0) {
                // baseValue packs the starting position: the low byte is the cell and the next
                // byte is the row, so 0x0203 starts at row 2, cell 3. Setting it to -1 afterwards
                // means the position is unpacked only once.
                this.cellIndex = this.baseValue & 0xFF;
                this.rowIndex = (this.baseValue & 0xFF00) >> 8;
                this.baseValue = -1;
            }

            if(this.input.c(0x10000))
                this.cellIndex = (this.cellIndex - 1 + this.groups[this.rowIndex].size()) % this.groups[this.rowIndex].size();
            else
            if(this.input.c(0x40000))
                this.cellIndex = (this.cellIndex + 1 + this.groups[this.rowIndex].size()) % this.groups[this.rowIndex].size();
            else
            if(this.input.c(0x20000)) {
                int lastPage;
                if(this.pageCount != 0)
                    lastPage = this.pageCount - 1;
                else
                    lastPage = 0;
                --this.rowIndex;
                if(this.rowIndex < this.scrollOffset)
                    --this.scrollOffset;
                if(this.scrollOffset < 0) {
                    if(lastPage != 0)
                        this.scrollOffset = lastPage - 1;
                    else
                        this.scrollOffset = 0;
                    // Moving up past the first visible row wraps to the last group. If that group
                    // is too short to hold the current cell, the row steps back one more.
                    this.rowIndex = this.groups.length - 1;
                    if(this.cellIndex >= this.groups[this.rowIndex].size())
                        --this.rowIndex;
                }

                // The cell is clamped after any row change because groups can hold fewer cells
                // than the one just left.
                if(this.cellIndex >= this.groups[this.rowIndex].size())
                    this.cellIndex = this.groups[this.rowIndex].size() - 1;
            }
            else
            if(this.input.c(0x80000)) {
                int lastPage;
                if(this.pageCount != 0)
                    lastPage = this.pageCount - 1;
                else
                    lastPage = 0;
                ++this.rowIndex;
                // Only two rows are visible at a time, so the window scrolls once the row reaches
                // scrollOffset + 2.
                if(this.rowIndex >= this.scrollOffset + 2)
                    ++this.scrollOffset;
                // Reaching the last page resets both the window and the row to the top, so moving
                // down wraps around.
                if(this.scrollOffset >= lastPage)
                    this.scrollOffset = this.rowIndex = 0;
                if(this.cellIndex >= this.groups[this.rowIndex].size())
                    this.cellIndex = this.groups[this.rowIndex].size() - 1;
            }
            // This assumes pages of three rows with seven cells each. For example, page 1, row 2,
            // cell 3 gives 21 + 14 + 3 = 38.
            this.cursor = this.pageIndex * 21 + this.rowIndex * 7 + this.cellIndex;
            if(this.input.b(0x100000)) {
                Tile cell = (Tile)this.groups[this.rowIndex].elementAt(this.cellIndex);
                // A cell with no count left shows a message instead of opening a screen.
                if(cell.count <= 0)
                    return this.enterCell(this.create("アイテムがありません。", ""));
                // The item's category picks the follow-up screen. Category 2 hands the item to the
                // map view and closes this screen instead of opening another.
                switch(Tile.categories[cell.kind]) {
                case 0:
                    ShopScreen shop = new ShopScreen(0x1D);
                    cell.prepare();
                    shop.clothesInfo = cell;
                    return this.enterCell(shop);

                case 1:
                    this.enterCell(this.game.findItem(0x53));
                    ShopScreen shop1 = new ShopScreen(48);
                    shop1.clothesInfo = cell;
                    // Kind 6 opens the follow-up screen on page 2, and every other kind in this
                    // category opens it on page 1.
                    if(cell.kind == 6)
                        shop1.pageIndex = 2;
                    else
                        shop1.pageIndex = 1;
                    return this.enterCell(shop1);

                case 2:
                    this.game.lastSlot = cell;
                    this.game.mapView.setState(4);
                    this.closeScreen();
                    this.game.findItem(0x36);
                    break;

                case 3:
                    ShopScreen shop2 = new ShopScreen(49);
                    shop2.clothesInfo = cell;
                    return this.enterCell(shop2);
                }
            }
            if(GameState.isFlagSet(3))
                gloop.resetTimer();
        } else
        if(this.mode == 0x1B) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.input.b(0x10000)) {
                // The staff list wraps in both directions. indexOf is taken before stepping, so
                // the selected staff must already be in staffList2.
                int index = this.staffList2.indexOf(this.selectedStaff) - 1;
                if(index < 0)
                    index = this.staffList2.size() - 1;
                this.selectedStaff = (Staff)this.staffList2.elementAt(index);
                // Changing staff resets the list position, because the new staff's assignment list
                // can be shorter.
                this.cursor = 0;
                this.scrollOffset = 0;
            }
            if(this.input.b(0x40000)) {
                int index = this.staffList2.indexOf(this.selectedStaff) + 1;
                if(index >= this.staffList2.size())
                    index = 0;
                this.selectedStaff = (Staff)this.staffList2.elementAt(index);
                this.cursor = 0;
                this.scrollOffset = 0;
            }
            if(this.input.c(0x20000)) {
                CharacterData charData = this.selectedStaff.board;
                this.cursor = (this.cursor - 1 + charData.assignments.size()) % charData.assignments.size();
                if(this.cursor - this.scrollOffset < 0)
                    --this.scrollOffset;
                // When the cursor wraps from the top to the last entry, the five-row window is
                // moved so that the last entry is at its bottom. For example, with 8 entries,
                // scrollOffset becomes 3.
                if(this.cursor == charData.assignments.size() - 1 && charData.assignments.size() > 5)
                    this.scrollOffset = charData.assignments.size() - 5;
            }
            if(this.input.c(0x80000)) {
                CharacterData charData = this.selectedStaff.board;
                this.cursor = (this.cursor + 1 + charData.assignments.size()) % charData.assignments.size();
                // The window shows five rows. Moving past the fifth visible row keeps the cursor
                // on the bottom row, so scrollOffset is cursor - 4.
                if(this.cursor - this.scrollOffset >= 5)
                    this.scrollOffset = this.cursor - 4;
                if(this.cursor == 0)
                    this.scrollOffset = 0;
            }
            if(this.input.b(0x100000)) {
                CharEntry entry = (CharEntry)this.selectedStaff.board.assignments.elementAt(this.cursor);
                // code is treated as a 1-based level, and costs[code - 1] is the price of the next
                // step. A code above the table length means the maximum level has been reached.
                if(entry.code > entry.host.costs.length)
                    return this.enterCell(this.create("レベルが最大です。", ""));
                int cost = entry.host.costs[entry.code - 1];
                // The cost is checked against getStatD before it is spent, so reduceEnergy only
                // runs when there is enough.
                if(cost > this.game.getStatD())
                    return this.enterCell(this.create("メダルが足りません。", ""));
                this.game.reduceEnergy(cost);
                ShopScreen shop = new ShopScreen(0x1C);
                shop.selectedStaff = this.selectedStaff;
                shop.player = this.selectedStaff.board;
                shop.placement = entry;
                return this.enterCell(shop);
            }
        } else
        if(this.mode == 0x32) {
            // The dialog's results are read and then dropped here, so a returning dialog does not
            // trigger anything in this mode.
            if(this.pendingDialog != null) {
                int slot = this.pendingDialog.activeSlot;
                int pendingMode = this.pendingDialog.mode;
                this.pendingDialog = null;
            }
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.input.c(0x20000)) {
                this.cursor = (this.cursor - 1 + this.listedEntries.size()) % this.listedEntries.size();
                if(this.cursor - this.scrollOffset < 0)
                    --this.scrollOffset;
                if(this.cursor == this.listedEntries.size() - 1 && this.listedEntries.size() > 5)
                    this.scrollOffset = this.listedEntries.size() - 5;
            }
            if(this.input.c(0x80000)) {
                this.cursor = (this.cursor + 1 + this.listedEntries.size()) % this.listedEntries.size();
                if(this.cursor - this.scrollOffset >= 5)
                    this.scrollOffset = this.cursor - 4;
                if(this.cursor == 0)
                    this.scrollOffset = 0;
            }
            if(this.input.b(0x100000)) {
                this.closeScreen();
                ShopScreen shop = new ShopScreen(0x1D);
                // prepare() runs before the item is handed to the use screen, matching how
                // category 0 items are opened above.
                this.clothesInfo.prepare();
                shop.clothesInfo = this.clothesInfo;
                shop.selectedStaff = this.selectedStaff;
                shop.currentAction = (Stage)this.listedEntries.elementAt(this.cursor);
                return this.enterCell(shop);
            }
        } else
        if(this.mode == 0x1C) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            // A returning 0x46 dialog finishes a reward. The bonus follow-up screen and its event
            // come first, then the reward is learned, and then the optional reward event is
            // triggered.
            if(this.pendingDialog != null) {
                int slot = this.pendingDialog.activeSlot;
                int pendingMode = this.pendingDialog.mode;
                this.pendingDialog = null;
                if(pendingMode == 0x46) {
                    this.closeScreen();
                    if(this.bonusAmount > 0) {
                        ShopScreen shop = new ShopScreen(0x2F);
                        shop.selectedStaff = this.selectedStaff;
                        this.enterCell(shop);
                        this.game.triggerEvent(0x4C, null, new int[] { this.selectedStaff.board.personId, this.selectedStaff.x, this.selectedStaff.y, this.selectedStaff.layer });
                    }
                    this.player.learn(this.game.events[this.placement.host.rewardIndex]);
                    if(this.placement.host.rewardEvent >= 0) {
                        Stage event = this.game.events[this.placement.host.rewardIndex];
                        this.game.triggerEvent(this.placement.host.rewardEvent, event.label, new int[] { this.player.personId, this.selectedStaff.x, this.selectedStaff.y, this.selectedStaff.layer });
                    }
                }
                return this.closeScreen();
            }
            // Confirming is ignored until the animation reaches 0x82 frames. Until then the press
            // only returns true.
            if(this.animTick >= 0x82)
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
            if(GameState.isEitherFlagSet(3, 0x100000)) {
                if(this.animTick >= 0x82) {
                    // The level bonus is applied before the reward check, so reaching rewardLevel
                    // through the bonus still grants the reward.
                    this.placement.code = this.placement.code + this.bonusLevel;
                    this.player.refresh();
                    this.player.extraPoints += this.bonusExtra;
                    this.game.updateAverages();
                    // A reward is offered only once. It is skipped when the player already holds
                    // that event, which indexOf reports as not -1.
                    if(this.placement.host.rewardIndex != -1 && this.placement.code == this.placement.host.rewardLevel && this.player.indexOf(this.game.events[this.placement.host.rewardIndex]) == -1) {
                        // The dialog is kept in pendingDialog so that the next frame can finish
                        // the reward when it returns.
                        this.pendingDialog = new ShopScreen(0x46);
                        this.pendingDialog.selectedStaff = this.selectedStaff;
                        this.pendingDialog.currentAction = this.game.events[this.placement.host.rewardIndex];
                        return this.enterCell(this.pendingDialog);
                    }
                    if(this.bonusAmount > 0) {
                        this.closeScreen();
                        ShopScreen shop = new ShopScreen(0x2F);
                        shop.selectedStaff = this.selectedStaff;
                        this.enterCell(shop);
                        this.game.triggerEvent(0x4C, null, new int[] { this.selectedStaff.board.personId, this.selectedStaff.x, this.selectedStaff.y, this.selectedStaff.layer });
                    }
                    return this.closeScreen();
                }
                return true;
            }
        } else
        if(this.mode == 0x1D) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            // The sound plays only on the first frames of the animation, while the counter is 0 or
            // 1.
            if(this.animTick <= 1)
                this.game.playSound2(19);
            // Using the item is blocked until 58 frames have passed.
            if(this.input.b(0x100000) && this.animTick >= 58) {
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
                // Each category supplies a different target id: the item itself, the selected
                // staff, the room owner, or the current item type.
                if(Tile.categories[this.clothesInfo.kind] == 0)
                    this.clothesInfo.use();
                else
                if(Tile.categories[this.clothesInfo.kind] == 1) {
                    // Kind 7 also needs the chosen action's id, and the screen closes early once
                    // the last unit is used up.
                    if(this.clothesInfo.kind == 7) {
                        this.clothesInfo.useWith(new int[] { this.selectedStaff.board.personId, this.currentAction.id });
                        if(this.clothesInfo.count == 0)
                            this.closeScreen();
                    } else
                    {
                        this.clothesInfo.useOn(this.selectedStaff.board.personId);
                    }
                } else
                if(Tile.categories[this.clothesInfo.kind] == 2)
                    this.clothesInfo.useOn(this.activeRoom.owner.personId);
                else
                if(Tile.categories[this.clothesInfo.kind] == 3)
                    this.clothesInfo.useOn(this.currentItemType.id);
                return this.closeScreen();
            }
        } else
        if(this.mode == 0x1E) {
            this.game.imageSetMain.images[10].advance();
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.pageIndex == 1 && this.animTick >= 50)
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
            if(GameState.isEitherFlagSet(3, 0x100000))
                if(this.pageIndex == 0) {
                    // Page 0 advances to page 1 after 40 frames and restarts the counter. Page 1
                    // finishes after 50 more frames.
                    if(this.animTick >= 40) {
                        this.pageIndex++;
                        this.animTick = 0;
                    }
                } else
                if(this.pageIndex == 1 && this.animTick >= 50) {
                    // Clearing savedState and copying the room's current position and kind to the
                    // marker commits the rebuild.
                    this.activeRoom.savedState = null;
                    this.activeRoom.marker.setX(this.activeRoom.getX(false));
                    this.activeRoom.marker.setY(this.activeRoom.getY(false));
                    this.activeRoom.marker.setKind(this.activeRoom.kind);
                    this.activeRoom.marker.setLayer(this.activeRoom.getLayer(false));
                    gloop.resetTimer();
                    if(this.game.mapView.mode3 == 2) {
                        this.game.mapView.detach();
                        if(this.game.focusedRoom != null) {
                            int pos = this.game.mapView.entries.indexOf(this.game.focusedRoom);
                            // If the active room comes before the focused room in the list, the
                            // cursor moves one past the focused room's position. goldCount then
                            // follows so that the cursor stays within 8 rows of it.
                            if(this.game.mapView.entries.indexOf(this.activeRoom) < pos) {
                                this.game.mapView.cursorIndex = pos + 1;
                                if(this.game.mapView.cursorIndex > this.game.mapView.goldCount + 8)
                                    this.game.mapView.goldCount = this.game.mapView.cursorIndex - 8;
                            }
                        }
                    }
                    // A rebuild and a first build each fire their own one-time event, guarded by
                    // flags 59 and 57.
                    if(this.activeRoom.rebuildFlag > 0) {
                        if(this.game.gameState.flags[59] == 0) {
                            this.game.triggerEvent(0x52, null, new int[] { this.selectedStaff.board.personId, this.selectedStaff.x, this.selectedStaff.y, this.selectedStaff.layer });
                            this.game.gameState.flags[59] = 1;
                        }
                        this.activeRoom.rebuildFlag = 0;
                    } else
                    if(this.game.gameState.flags[57] == 0) {
                        this.game.triggerEvent(0x50, null, new int[] { this.selectedStaff.board.personId, this.selectedStaff.x, this.selectedStaff.y, this.selectedStaff.layer });
                        this.game.gameState.flags[57] = 1;
                    }
                    return true;
                }
        } else
        if(this.mode == 0x1F) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            // The building is read before any input, so the cursor must already be a valid index
            // into buildings.
            StageData clothesData = (StageData)this.buildings.elementAt(this.cursor);
            if(this.pendingDialog != null) {
                int slot = this.pendingDialog.activeSlot;
                // Slot 0 is the first choice of the dialog.
                if(slot == 0) {
                    this.game.bestDistance = this.count;
                    this.game.bestTime = clothesData.id;
                    this.game.bestCost = 0;
                    // getTimeOfDay is in seconds, so dividing by 3600 gives the hour. extraD is 0
                    // before 8 o'clock and 1 after.
                    if(this.game.getTimeOfDay() / 3600 < 8)
                        this.game.extraD = 0;
                    else
                        this.game.extraD = 1;
                    this.game.showAlert(this.game.alerts[8]);
                    this.game.spendByType(4, clothesData.threshold);
                    CharacterData charData = this.game.agents[124];
                    this.game.triggerEvent(0x55, null, new int[] { charData.personId, charData.getX(true), charData.getY(true), charData.getLayer(true) });
                }
                this.pendingDialog = null;
                this.activeSlot = slot;
                return this.closeScreen();
            }
            if(this.input.b(0x10000))
                this.cursor = (this.cursor - 1 + this.buildings.size()) % this.buildings.size();
            if(this.input.b(0x40000))
                this.cursor = (this.cursor + 1 + this.buildings.size()) % this.buildings.size();
            if(this.input.b(0x100000)) {
                // Money is checked before the confirmation dialog. The actual spend happens only
                // after slot 0 is chosen.
                if(this.game.gameState.money[0] < clothesData.threshold)
                    return this.enterCell(this.create("お金が足りません。", ""));
                this.pendingDialog = this.create("増築を実行しますか。", "はい\t\u3044\u3044\u3048");
                return this.enterCell(this.pendingDialog);
            }
        } else
        if(this.mode == 0x20) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            this.game.imageSetMain.images[10].advance();
            if(this.input.b(0x100000) || GameState.isFlagSet(3)) {
                this.activeSlot = -1;
                if(this.mode2 == 2 && !this.player.info.seen)
                    this.player.info.seen = true;
                return this.closeScreen();
            }
        } else
        if(this.mode == 0x21 || this.mode == 0x33 || this.mode == 0x34 || this.mode == 0x3E) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.animTick >= 0x2A)
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
            if(this.input.b(0x100000) && this.animTick >= 0x2A) {
                this.activeSlot = -1;
                gloop.resetTimer();
                return true;
            }
            if(GameState.isFlagSet(3) && this.animTick >= 0x2A) {
                this.activeSlot = -1;
                gloop.resetTimer();
                return true;
            }
        } else
        if(this.mode == 0x39) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.animTick >= 0x30)
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
            if(GameState.isEitherFlagSet(3, 0x100000) && this.animTick >= 0x30) {
                this.activeSlot = -1;
                gloop.resetTimer();
                if(this.game.gameState.flags[138] == 0) {
                    this.game.findItem(0x5E);
                    this.game.gameState.flags[138] = 1;
                }
                return true;
            }
        } else
        if(this.mode == 0x23) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.input.c(0x20000)) {
                if(this.scrollOffset == 0) {
                    --this.cursor;
                    if(this.cursor < 0) {
                        this.cursor = 0;
                        // Page 0 is a five-entry menu and page 1 is the timer list. On page 1 the
                        // cursor jumps to the last timer.
                        this.scrollOffset = (this.scrollOffset - 1 + this.pageCount) % this.pageCount;
                    }
                } else
                {
                    this.scrollOffset = (this.scrollOffset - 1 + this.pageCount) % this.pageCount;
                    this.cursor = 4;
                }
                if(this.scrollOffset == 1)
                    this.cursor = this.game.timers.length - 1;
            }
            if(this.input.c(0x80000)) {
                if(this.scrollOffset == 0) {
                    ++this.cursor;
                    if(this.cursor > 4) {
                        this.cursor = 0;
                        this.scrollOffset = (this.scrollOffset + 1 + this.pageCount) % this.pageCount;
                    }
                } else
                {
                    this.scrollOffset = (this.scrollOffset + 1 + this.pageCount) % this.pageCount;
                    this.cursor = 0;
                }
                if(this.scrollOffset == 1)
                    this.cursor = this.game.timers.length - 1;
            }
            if(this.input.b(0x10000) && this.scrollOffset == 1)
                this.cursor = (this.cursor - 1 + this.game.timers.length) % this.game.timers.length;
            if(this.input.b(0x40000) && this.scrollOffset == 1)
                this.cursor = (this.cursor + 1 + this.game.timers.length) % this.game.timers.length;
            if(this.input.b(0x100000) && this.scrollOffset == 0) {
                if(this.cursor == 0)
                    return this.enterCell(new ShopScreen(45));
                if(this.cursor == 1)
                    return this.enterCell(new ShopScreen(0x37));
                if(this.cursor == 2)
                    return this.enterCell(new ShopScreen(0x3F));
                if(this.cursor == 3)
                    return this.enterCell(new ShopScreen(65));
                if(this.cursor == 4)
                    return this.enterCell(new ShopScreen(46));
            }
        } else
        if(this.mode == 0x24) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.input.c(0x20000)) {
                this.cursor = (this.cursor - 1 + this.pageCount) % this.pageCount;
                if(this.cursor - this.scrollOffset < 0)
                    --this.scrollOffset;
                else
                if(this.cursor == this.pageCount - 1) {
                    // When the cursor wraps to the bottom, the four-row window is aligned to the
                    // end. It is clamped at 0 when there are fewer than four entries.
                    this.scrollOffset = this.pageCount - 4;
                    if(this.scrollOffset < 0)
                        this.scrollOffset = 0;
                }
            }
            if(this.input.c(0x80000)) {
                this.cursor = (this.cursor + 1 + this.pageCount) % this.pageCount;
                if(this.cursor - this.scrollOffset >= 4)
                    this.scrollOffset = this.cursor - 3;
                if(this.cursor == 0)
                    this.scrollOffset = 0;
            }
            if(this.input.b(0x100000)) {
                EventScript event = (EventScript)this.entries2.elementAt(this.cursor);
                ShopScreen shop = new ShopScreen(0x25);
                shop.selectedEntry = event;
                this.closeScreen();
                return this.enterCell(shop);
            }
            if(GameState.isFlagSet(3))
                return this.closeScreen();
        } else
        if(this.mode == 0x2C) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.input.b(0x10000) || this.input.b(0x40000)) {
                this.closeScreen();
                return this.enterCell(new ShopScreen(41));
            }
            if(GameState.isFlagSet(3))
                return this.closeScreen();
        } else
        if(this.mode == 0x25) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.pendingDialog != null) {
                int slot = this.pendingDialog.activeSlot;
                this.pendingDialog = null;
                if(slot == 0) {
                    this.selectedEntry.isRepeat = true;
                    this.game.spendByType(4, this.selectedEntry.endFrame);
                    this.game.findItem(this.selectedEntry.interval);
                    ShopScreen shop = new ShopScreen(60);
                    shop.selectedEntry = this.selectedEntry;
                    return this.enterCell(shop);
                }
            }
            // The filtered list is rebuilt every frame from units that are not ready, are hidden,
            // and belong to the selected entry.
            this.filtered = new Vector();
            for(int i = 0; i < this.game.armies.length; i++) {
                Unit unit = this.game.armies[i];
                if(!unit.ready && unit.stage == this.selectedEntry && unit.hidden)
                    this.filtered.addElement(unit);
            }

            if(this.input.c(0x10000)) {
                // The current entry is deselected before the selection moves, so only one entry
                // stays selected.
                this.selectedEntry.deselect();
                this.cursor = (this.cursor - 1 + this.entries2.size()) % this.entries2.size();
                this.selectedEntry = (EventScript)this.entries2.elementAt(this.cursor);
                this.scrollOffset = 0;
            } else
            if(this.input.c(0x40000)) {
                this.selectedEntry.deselect();
                this.cursor = (this.cursor + 1 + this.entries2.size()) % this.entries2.size();
                this.selectedEntry = (EventScript)this.entries2.elementAt(this.cursor);
                this.scrollOffset = 0;
            }
            // An entry that is already contracted lets the page scroll. Confirming opens the unit
            // screen only when filtered units exist.
            if(this.selectedEntry.isRepeat) {
                if(this.input.c(0x20000))
                    this.scrollOffset = (this.scrollOffset - 1 + this.pageCount) % this.pageCount;
                if(this.input.c(0x80000))
                    this.scrollOffset = (this.scrollOffset + 1 + this.pageCount) % this.pageCount;
                if(this.input.b(0x100000)) {
                    if(this.filtered.size() > 0) {
                        ShopScreen shop = new ShopScreen(60);
                        shop.selectedEntry = this.selectedEntry;
                        return this.enterCell(shop);
                    }
                    return this.closeScreen();
                }
            } else
            if(this.input.b(0x100000)) {
                // A new contract checks money before asking. Confirming with slot 0 marks the
                // entry as repeat, spends endFrame, and opens the result screen.
                if(this.game.gameState.money[0] < this.selectedEntry.endFrame)
                    return this.enterCell(this.fromName("お金が足りません。"));
                this.pendingDialog = this.create("契約を結びますか？", "はい\t\u3044\u3044\u3048");
                return this.enterCell(this.pendingDialog);
            }
            if(GameState.isFlagSet(3)) {
                this.selectedEntry.deselect();
                return this.closeScreen();
            }
            if(GameState.isFlagSet(18)) {
                this.closeScreen();
                ShopScreen shop = new ShopScreen(0x24);
                shop.selectedEntry = this.selectedEntry;
                return this.enterCell(shop);
            }
        } else
        if(this.mode == 38) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(GameState.isEitherFlagSet(3, 0x100000) && this.animTick >= 75) {
                int totalFor = this.game.getTotalFor(this.selectedEntry);
                // reward is a long, so the products do not overflow an int.
                long reward = this.selectedEntry.maxValue;
                // The multiplier grows with totalFor. Between 200 and 999 it is totalFor / 100, so
                // 450 gives 4. From 1000 it is 10, from 2000 it is 20, and from 3000 it is 30.
                // Below 200 it stays 1.
                if(totalFor >= 200 && totalFor < 1000)
                    reward *= totalFor / 100;
                else
                if(totalFor >= 1000 && totalFor < 2000)
                    reward *= 10L;
                else
                if(totalFor >= 2000 && totalFor < 3000)
                    reward *= 20L;
                else
                if(totalFor >= 3000)
                    reward *= 30L;
                // The base reward is multiplied by totalFor once more. For example, maxValue 5 and
                // totalFor 450 give 5 × 4 × 450 = 9000.
                this.game.earnByType(4, reward * totalFor);
                return this.closeScreen();
            }
        } else
        if(this.mode == 39) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(GameState.isEitherFlagSet(3, 0x100000) && this.animTick >= 45) {
                this.closeScreen();
                CharacterData agent = this.game.agents[this.selectedEntry.startFrame];
                ShopScreen shop = new ShopScreen(60);
                shop.selectedEntry = this.selectedEntry;
                this.enterCell(shop);
                this.game.triggerEvent(0x56, null, new int[] { agent.personId, agent.getX(true), agent.getY(true), agent.getLayer(true) });
                return true;
            }
        } else
        if(this.mode == 0x28 || this.mode == 0x3D) {
            if(this.input.b(0x100000)) {
                if(this.mode == 0x28) {
                    this.setPage(this.activeRoom, this.currentItemType, true);
                    this.activeSlot = 0;
                    this.activeRoom.rebuildFlag = 0;
                    this.closeScreen();
                    if(this.game.gameState.flags[56] == 0) {
                        // If the room has no staff, the first staff of the last non-empty row is
                        // used instead. The event is skipped when there is no staff at all.
                        Staff staff = this.activeRoom.findStaff(false);
                        if(staff == null)
                            for(int i = 0; i < this.game.staffRows.length; i++)
                                if(this.game.staffRows[i].length > 0)
                                    staff = this.game.staffRows[i][0];

                        if(staff != null) {
                            this.game.triggerEvent(0x4F, null, new int[] { staff.board.personId, staff.x, staff.y, staff.layer });
                            this.game.gameState.flags[56] = 1;
                        }
                    } else
                    {
                        this.game.playSound2(24);
                    }
                    return true;
                }
                // upgradeCosts is indexed by level - 1, so level must be at least 1.
                if(this.game.gameState.money[0] >= this.currentItemType.upgradeCosts[this.currentItemType.level - 1]) {
                    this.activeRoom.resetItems();
                    this.activeRoom.resetLinks();
                    this.activeRoom.resetLayout();
                    this.activeRoom.resetCounters();
                    this.activeRoom.usage = 0;
                    this.game.spendByType(6, this.currentItemType.upgradeCosts[this.currentItemType.level - 1]);
                    // The room's kind and position are stored before rebuildFlag is set, so that
                    // mode 0x1E can restore the marker later.
                    this.activeRoom.savedState = new int[4];
                    this.activeRoom.savedState[0] = this.activeRoom.kind;
                    this.activeRoom.savedState[1] = this.activeRoom.getX(false);
                    this.activeRoom.savedState[2] = this.activeRoom.getY(false);
                    this.activeRoom.savedState[3] = this.activeRoom.getLayer(false);
                    this.activeRoom.rebuildFlag = 1;
                    this.activeSlot = 0;
                    this.closeScreen();
                    if(this.game.gameState.flags[58] == 0) {
                        Staff staff = this.activeRoom.findStaff(false);
                        if(staff == null)
                            for(int i = 0; i < this.game.staffRows.length; i++)
                                if(this.game.staffRows[i].length > 0)
                                    staff = this.game.staffRows[i][0];

                        if(staff != null) {
                            this.game.triggerEvent(0x51, null, new int[] { staff.board.personId, staff.x, staff.y, staff.layer });
                            this.game.gameState.flags[58] = 1;
                        }
                    } else
                    {
                        this.game.playSound2(24);
                    }
                    return true;
                }
                return this.enterCell(this.fromName("お金が足りません。"));
            }
            if(GameState.isFlagSet(3)) {
                this.activeSlot = -1;
                return this.closeScreen();
            }
        } else
        if(this.mode == 0x29) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.pageCount != 0) {
                if(this.input.c(0x20000))
                    this.scrollOffset = (this.scrollOffset - 1 + this.pageCount) % this.pageCount;
                if(this.input.c(0x80000))
                    this.scrollOffset = (this.scrollOffset + 1 + this.pageCount) % this.pageCount;
                // The scroll offset is clamped to the last page after wrapping.
                if(this.scrollOffset >= this.pageCount - 1)
                    this.scrollOffset = this.pageCount - 1;
                if(this.scrollOffset < 0)
                    this.scrollOffset = this.pageCount;
            }
            if(this.input.b(0x10000)) {
                this.closeScreen();
                return this.enterCell(new ShopScreen(44));
            }
            if(this.input.b(0x40000)) {
                this.closeScreen();
                return this.enterCell(new ShopScreen(44));
            }
        } else
        {
            return this.handleInput2();
        }
        // Modes that fall through clear activeSlot when the flag or input bit is set, which marks
        // the screen as cancelled.
        if(GameState.isEitherFlagSet(3, 0x100000)) {
            this.activeSlot = -1;
            gloop.resetTimer();
        }
        return true;
    }

}
