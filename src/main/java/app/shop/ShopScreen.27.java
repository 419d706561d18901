package app.shop;

import game.data.Message;
import game.data.Mission;
import game.data.Task;

import java.io.IOException;
import java.util.Vector;
import ralrarex.android.text.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Label;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.Platform;
import ralrarex.android.util.TextUtil;

public final class ShopScreen extends BasePage {
    
    public static int animFrame;
    
    /** records how far loading got */
    public static int drawStep;
    
    private static Sprite bufferSprite;
    private static Graphics drawBuffer;
    
    private static final float[] scoreWeights = new float[] {0.00001f, 0.0001f, 1f, 0.1f, 1f, 1000f, 50f, 1f, 10f, 20f, 20f, 100f, 100f, 1f};
    
    /** score slots that hold the sums of the slots before them */
    private static final int[] totalIndices = new int[] {5, 14};
    
    protected static final int[] cellSpans = new int[] {2, 2, 6, 6, 2, 2};
    
    public boolean unitNotice;
    public boolean mapNotice;
    public boolean equipNotice;
    public boolean readyArmyNotice;
    public boolean staffNotice;
    public boolean staffRosterNotice;
    public boolean freeStaffNotice;
    public boolean staffTrainingNotice;
    public boolean missionNotice;
    public boolean buildingNotice;
    public boolean buildingStockNotice;
    public boolean infoNotice;
    public boolean areaNotice;
    public boolean tileNotice;
    private GameLoop detailPanel;
    private Vector[] filterBuckets;
    private Vector staffList2;
    private Vector[] buckets;
    private Vector assignedList;
    private game.data.Unit[][][] unitPages;
    public boolean eventNotice;
    public boolean[] rowChecked;
    public Label drawPanel;
    public int quantity;
    private app.data.GameState game;
    private Screen input;
    private int pageIndex;
    private int pageCount;
    private String[] labels;
    private long[] priceHistory;
    private long[] currentScores;
    private int bankIndex;
    private int[][][] banks;
    private int[] hourlyIncome;
    private String[] captions;
    private int currentIndex;
    private Label[] rowPanels;
    private int baseValue;
    private int buttonY;
    private int listOffset;
    private int animTick;
    private TextBox cursorWidget;
    private int[][] choiceSets;
    public Message message;
    public game.data.Machine selectedItem;
    public Vector entries;
    public game.data.UnitData shop;
    public Mission activeMission;
    public int count;
    public game.data.Unit selectedUnit;
    public int level;
    public game.unit.Unit selectedStaff;
    public game.data.Character selectedCharacter;
    public Task task;
    public game.unit.Cell activeRoom;
    public int[][] grid;
    public int[] costTable;
    public int[] counts;
    public int selectedRow = -1;
    public int focusCol = -1;
    public int anchorX = -1;
    public int offsetX = -1;
    public int dragIndex = -1;
    public int activeSlot;
    public boolean hasChanged;
    public int mode;
    
    /** select position */
    public int cursor;

    /** Prepares the data shown for the current mode. */
    @Override
    public final boolean load() throws IOException {
        super.load();
        animFrame = 10000;
        drawStep = 10000;
        this.game = app.data.GameState.getInstance();
        this.input = Screen.getInstance();
        this.detailPanel = GameLoop.getInstance();
        this.input.clearInput();
        this.animTick = 0;
        this.currentIndex = -1;
        
        int a = screenBackgrounds[mode][0], b = screenBackgrounds[mode][1];
        loadBackground(app.data.GameState.backgrounds[(isSpecialBackground() ? 11 : a)], app.data.GameState.backgrounds[b]);
        
        if(mode == 3) {
            // The 240x42 buffer is created once and shared by every instance, then redrawn on each
            // load.
            if(bufferSprite == null)
                drawBuffer = (bufferSprite = Sprite.create(240, 42)).getGraphics();
            this.choiceSets = null;
            addHistory(3);
            addHistory(4);
            addHistory(5);
            addHistory(6);
            addHistory(7);
            addHistory(8);
            // notice flags of the menu entries
            this.unitNotice = false;
            this.mapNotice = false;
            this.equipNotice = false;
            this.readyArmyNotice = false;
            this.staffNotice = false;
            this.staffRosterNotice = false;
            this.freeStaffNotice = false;
            this.staffTrainingNotice = false;
            this.missionNotice = false;
            this.buildingNotice = false;
            this.buildingStockNotice = false;
            this.infoNotice = false;
            this.areaNotice = false;
            this.tileNotice = false;
            this.eventNotice = false;
            // A ready army with no streak raises the ready notice; an upgradable army with enough
            // stock, or an available unequipped and unlocked weapon, raises the equip notice.
            for(int i = 0; i < this.game.armies.length; i++) {
                if(this.game.armies[i].ready && this.game.armies[i].streak == 0) {
                    this.readyArmyNotice = true;
                }
                if(this.game.armies[i].weapon.available && !this.game.armies[i].ready
                        && this.game.armies[i].upgradable && !this.game.armies[i].isMaxLevel()
                        && this.game.armies[i].weapon.stock >= this.game.armies[i].upgradeCost) {
                    this.equipNotice = true;
                }
                if(this.game.armies[i].weapon.available && !this.game.armies[i].weapon.equipped
                        && !this.game.armies[i].weapon.isLocked()) {
                    this.equipNotice = true;
                }
            }
            for(int i = 0; i < this.game.maps.length; i++) {
                if(this.game.maps[i].active && this.game.maps[i].usageCount == 0) {
                    this.mapNotice = true;
                }
            }
            // The unit menu notice is raised when any of its sub-notices is.
            if(this.mapNotice || this.equipNotice || this.readyArmyNotice) {
                this.unitNotice = true;
            }
            // A type-1 active agent placed on no grid cell and still assignable counts as free
            // staff; the first one found is enough.
            for(int i = 0; i < this.game.agents.length; i++) {
                if(this.game.agents[i].type == 1 && this.game.agents[i].active) {
                    int found = 0;
                    for(int j = 0; j < this.game.grid.length; j++) {
                        for(int r = 0; r < this.game.grid[j].length; r++) {
                            if(this.game.agents[i] == this.game.grid[j][r].character) {
                                found = 1;
                                break;
                            }
                        }
                        if(found == 1) {
                            break;
                        }
                    }
                    if(found != 1 && this.game.agents[i].assignable) {
                        this.freeStaffNotice = true;
                        break;
                    }
                }
            }
            // The roster and training notices are reset above and never set here, so only free
            // staff can raise the staff notice.
            if(this.staffRosterNotice || this.freeStaffNotice || this.staffTrainingNotice) {
                this.staffNotice = true;
            }
            for(int i = 0; i < this.game.missions.length; i++) {
                Mission mission = this.game.missions[i];
                if(mission.state != 0 && mission.state != 3 && mission.open && mission.notified) {
                    this.missionNotice = true;
                    break;
                }
            }
            for(int i = 0; i < this.game.buildings.length; i++) {
                if(this.game.buildings[i].built && this.game.buildings[i].stock > 0 && this.game.buildings[i].alert) {
                    this.buildingStockNotice = true;
                    this.buildingNotice = true;
                    break;
                }
            }
            for(int i = 0; i < this.game.areas.length; i++) {
                if(this.game.areas[i].active && this.game.areas[i].alert) {
                    this.areaNotice = true;
                    this.infoNotice = true;
                    break;
                }
            }
            for(int i = 0; i < this.game.tiles.length; i++) {
                if(this.game.tiles[i].cleared && this.game.tiles[i].alert) {
                    this.tileNotice = true;
                    this.infoNotice = true;
                    break;
                }
            }
            for(int i = 0; i < this.game.events.length; i++) {
                if(this.game.events[i].active && this.game.events[i].alert) {
                    this.eventNotice = true;
                    this.infoNotice = true;
                    break;
                }
            }
            this.activeMission = null;
            // Kind-4 missions swap between state 2 and state 3 as switch 6 (subKind 4) or switch 7
            // (subKind 5) changes. The first mission left in state 2 becomes the active one.
            for(int i = 0; i < this.game.missions.length; i++) {
                Mission mission = this.game.missions[i];
                if(mission.kind == 4 && mission.state == 3) {
                    mission.refresh();
                    if(mission.subKind == 4) {
                        if(!this.game.switches[6].enabled) {
                            mission.state = 2;
                        }
                    }
                    else if(mission.subKind == 5 && !this.game.switches[7].enabled) {
                        mission.state = 2;
                    }
                }
                else if(mission.kind == 4 && mission.state == 2) {
                    mission.refresh();
                    if(mission.subKind == 4) {
                        if(this.game.switches[6].enabled) {
                            mission.state = 3;
                        }
                    }
                    else if(mission.subKind == 5 && this.game.switches[7].enabled) {
                        mission.state = 3;
                    }
                }
                if(this.game.missions[i].state == 2) {
                    this.activeMission = this.game.missions[i];
                    break;
                }
            }
            Graphics buffer = ShopScreen.drawBuffer;
            // When vars[1] is 1 the frame is tinted, and the tint is put back to plain green once
            // the frame is drawn.
            if(this.game.gameState.vars[1] == 1) {
                buffer.setRgb(1, 234, 21);
            }
            app.data.GameState.drawFrame(buffer, 0, 0, 240, -1, this.game.imageSetMain.parts[112], 0, 0, 0, -1, -1);
            if(this.game.gameState.vars[1] == 1) {
                buffer.setRgb(0, 255, 0);
            }
            buffer.setColor(Graphics.rgb(91, 240, 130));
            buffer.fillRect(1.0F, 2.0F, 74.0F, 39.0F);
            this.game.imageSetMain.parts[47].draw(buffer, 2.0F, 1.0F, this.game.imageSetMain.sheet, this.game.getMonthlyRank());
            this.game.imageSetMain.parts[48].draw(buffer, 2.0F, 21.0F, this.game.imageSetMain.sheet, this.game.getYearlyRank());
            buffer.setColor(app.data.GameState.textColor);
            // Wide layouts shift the rank names 3 pixels right.
            if(Platform.isWideLayout()) {
                buffer.drawString(app.data.GameState.monthlyRankNames[this.game.getMonthlyRank()], 27.0F, 6.0F, app.data.GameState.font);
                buffer.drawString(app.data.GameState.yearlyRankNames[this.game.getYearlyRank()], 27.0F, 25.0F, app.data.GameState.font);
            }
            else {
                buffer.drawString(app.data.GameState.monthlyRankNames[this.game.getMonthlyRank()], 24.0F, 6.0F, app.data.GameState.font);
                buffer.drawString(app.data.GameState.yearlyRankNames[this.game.getYearlyRank()], 24.0F, 25.0F, app.data.GameState.font);
            }
            buffer.drawString("\u4eca\u6708", 164.0F, 6.0F, app.data.GameState.font);
            buffer.drawString("\u5e74\u9593", 164.0F, 25.0F, app.data.GameState.font);
            // Monthly and yearly values are drawn right-aligned at x 237, in up to 8 digits.
            app.data.GameState.drawNumber(buffer, this.game.digitSprite, 8, Integer.MAX_VALUE, this.game.gameState.vars[29], 51, 237, 8, 4);
            app.data.GameState.drawNumber(buffer, this.game.digitSprite, 8, Integer.MAX_VALUE, this.game.gameState.vars[27], 51, 237, 27, 4);
            // The menu screen returns here and skips the common setup at the end.
            return true;
        }
        
        if(mode == 23) {
            this.choiceSets = null;
            addHistory(15);
            addHistory(17);
            addHistory(28);
            addHistory(27);
            addHistory(14);
        }
        else if(mode == 4) {
            this.choiceSets = null;
            addHistory(9);
            addHistory(10);
            addHistory(11);
            addHistory(12);
            addHistory(13);
        }
        else if(mode == 66) {
            this.choiceSets = null;
            addHistory(23);
            addHistory(24);
            addHistory(25);
        }
        else if(mode == 58) {
            this.choiceSets = null;
            addHistory(19);
            addHistory(18);
            addHistory(20);
        }
        else if(mode == 59) {
            this.choiceSets = null;
            addHistory(21);
            // Entry 16 appears only once vars[52] is set.
            if(this.game.gameState.vars[52] != 0) {
                addHistory(16);
            }
            addHistory(22);
        }
        else if(mode == 6) {
            this.rowPanels = new Label[4];
            this.hourlyIncome = new int[] {2};
            this.loadTile(0);
            this.cursorWidget = new TextBox(false);
            if (Platform.isCompactLayout()) {
                this.cursorWidget.setFontSize(10);
                this.cursorWidget.setSize(190.0F, 124.0F);
            } else {
                this.cursorWidget.setFontSize(12);
                this.cursorWidget.setSize(146.0F, 124.0F);
            }
            this.cursorWidget.setPadding(6);
            this.cursorWidget.setColor(Graphics.rgb(30, 30, 30));
            // The help text is taken from pageIndex, which is set before this screen loads.
            this.cursorWidget.setText((this.game.helpTexts[this.pageIndex]));
            this.cursorWidget.layout();
            
            this.staffList2 = new Vector();
            for (int i = 0; i < 5; ++i) {
                game.unit.Unit soldier = new game.unit.Unit();
                this.staffList2.addElement(soldier);
            }
        }
        else if(mode == 5) {
            
        }
        else if(mode == 7)
            this.setMessage("ゲームセーブ中", "");
        else if(mode == 9) {
            this.choiceSets = null;
            addHistory(0);
            addHistory(1);
            addHistory(2);
        }
        else if(mode == 10) {
            // Raw stat slots; slots 4 and 13 stay zero here and are filled with totals below.
            long[] arr = new long[14];
            this.labels = new String[14];
            this.priceHistory = new long[14];
            this.currentScores = new long[14];
            arr[0] = this.game.gameState.longVars[0];
            arr[1] = this.game.gameState.longVars[5];
            arr[5] = this.game.gameState.vars[63];
            arr[6] = this.game.gameState.vars[64];
            for(int i = 0; i < this.game.agents.length; i++) {
                if(this.game.agents[i].type == 0
                        && this.game.agents[i].employed) {
                    arr[12] += 1;
                    arr[2] += this.game.agents[i].wage;
                }
            }
            for(int i = 0; i < this.game.grid.length; i++) {
                for(int j = 0; j < this.game.grid[i].length; j++) {
                    arr[9] += this.game.grid[i][j].character.getStrength();
                }
            }
            for(int i = 0; i < this.game.armies.length; i++) {
                if(this.game.armies[i].ready) {
                    arr[10] += this.game.armies[i].tier;
                    arr[3] += this.game.armies[i].upkeep;
                }
            }
            for(int i = 0; i < this.game.tiles.length; i++) {
                if(this.game.tiles[i].cleared) {
                    ++arr[11];
                }
            }
            for(int i = 0; i < this.game.agents.length; i++) {
                if (this.game.agents[i].type == 0) {
                    arr[8] += this.game.agents[i].experience;
                }
            }
            for(int i = 0; i < this.game.areas.length; i++) {
                Message msg = this.game.areas[i];
                if(msg.holder != -1) {
                    arr[7] += msg.value;
                }
            }
            // Each raw stat is scaled by its weight before summing; a weight of 1000 on slot 5
            // turns 3 into 3000.
            for(int i = 0; i < arr.length; i++) {
                this.priceHistory[i] = (long)((float)arr[i] * scoreWeights[i]);
            }
            // Slot 4 sums the weighted slots 0 to 3, i.e. every slot below totalIndices[0]-1.
            for(int i = 0; i < totalIndices[0] - 1; i++) {
                arr[4] += this.priceHistory[i];
            }
            this.priceHistory[4] = arr[4];
            // Slot 13 sums the weighted slots 0 to 12 except slot 4, so the first subtotal is not
            // counted twice.
            for (int i = 0; i < totalIndices[1] - 1; i++) {
                if(i != 4) {
                    arr[13] += this.priceHistory[i];
                }
            }
            this.priceHistory[13] = arr[13];
            for(int i = 0; i < this.priceHistory.length; i++) {
                // Slots 0 and 1 hold money and get a currency format; the rest get thousands
                // separators.
                if(i != 0 && i != 1) {
                    this.labels[i] = TextUtil.format(Platform
                            .translate(statLabels[i][1]),
                        app.data.GameState.formatThousands(arr[i]));
                }
                else {
                    this.labels[i] = TextUtil.format(Platform
                            .translate(statLabels[i][1]), formatMoney("\u5186", arr[i]));
                }
            }
        }
        else if(mode == 11) {
            Vector[] refCounts = new Vector[3];
            this.rowChecked = new boolean[refCounts.length];
            for(int i = 0; i < refCounts.length; i++)
                refCounts[i] = new Vector();
            Vector bucket;
            for(int i = 0; i < this.game.maps.length; i++) {
                if(this.game.maps[i] != null) {
                    game.data.Machine machine = this.game.maps[i];
                    if(machine.active) {
                        bucket = null;
                        if (machine.side == 0)
                            bucket = refCounts[0];
                        else if (machine.side == 1)
                            bucket = refCounts[1];
                        else if (machine.side == 2)
                            bucket = refCounts[2];
                        if (bucket != null) {
                            // keep each list sorted by sort key
                            boolean added = false;
                            // Insert before the first entry with a larger sort key, so entries
                            // with equal keys keep their arrival order.
                            for(int j = 0; j < bucket.size(); j++) {
                                Integer mapIndex = (Integer)bucket.elementAt(j);
                                if (this.game.maps[mapIndex.intValue()].sortKey <=
                                        machine.sortKey) continue;
                                bucket.insertElementAt(new Integer(machine.index), j);
                                added = true;
                                break;
                            }
                            if (!added) {
                                bucket.addElement(new Integer(machine.index));
                            }
                        }
                    }
                }
            }
            this.banks = new int[refCounts.length][][];
            for(int i = 0; i < refCounts.length; i++) {
                this.banks[i] = new int[refCounts[i].size()][];
                for(int j = 0; j < refCounts[i].size(); j++) {
                    int mapIndex = ((Integer)refCounts[i].elementAt(j)).intValue();
                    game.data.Machine machine = this.game.maps[mapIndex];
                    // -1 means no active cell uses this machine, 1 means at least one does.
                    int refCount = -1;
                    for(int k = 0; k < this.game.activeObjects.size(); k++) {
                        game.unit.Cell row = (game.unit.Cell)this.game.activeObjects.elementAt(k);
                        if(row.machine == machine) {
                            refCount = 1;
                            break;
                        }
                    }
                    // Each entry holds the map index twice, followed by the in-use flag.
                    this.banks[i][j] = new int[] {mapIndex, mapIndex, refCount};
                }
            }
            // A bank is checked when at least one of its machines is not in use.
            for(int i = 0; i < this.banks.length; i++) {
                this.rowChecked[i] = false;
                for(int j = 0; j < this.banks[i].length; j++) {
                    if(this.banks[i][j][2] == -1) {
                        this.rowChecked[i] = true;
                        break;
                    }
                }
            }
            
            // Cells larger than one tile start on bank 2.
            if((this.game.activeUnit.width * this.game.activeUnit.height) > 1) {
                this.bankIndex = 2;
            }
        }
        else if(mode == 12 || mode == 43 || mode == 49 || mode == 65 || mode == 74) {
            // drawStep marks progress through this branch, so a failure can be traced to the last
            // step reached.
            drawStep = 10000;
            this.cursor = -1;
            int slotType;
            if(mode == 12 || mode == 74) {
                // Modes 12 and 74 read the active cell's machine, so without an active cell
                // nothing is built.
                if (this.game.activeUnit == null) return true;
                slotType = this.game.activeUnit.machine.slotType;
            }
            else
                slotType = Integer.MAX_VALUE;
            drawStep = 10010;
            int minus = 0;
            // Counts the units that pass this mode's filters: mode 43 wants ready units with a
            // streak, modes 12 and 74 ready units without one, mode 49 any ready unit. The slot
            // must also be filled for the active machine's slot type.
            for(int i = 0; i < this.game.armies.length; i++) {
                game.data.Unit soldier = this.game.armies[i];
                drawStep = 10030;
                if (mode != 43 || soldier.ready && soldier.streak > 0) {
                    drawStep = 10040;
                    if ((mode != 12 && mode != 74) || soldier.ready && soldier.streak <= 0) {
                        drawStep = 10050;
                        if (mode != 49 || soldier.ready) {
                            drawStep = 10060;
                            // With slot type 3 the unit needs slotD set. Any other value,
                            // including the MAX_VALUE used outside modes 12 and 74, lets every
                            // unit through.
                            if (slotType == 0 ? soldier.slotA != -1
                                    : slotType == 1 ? soldier.slotB != -1
                                    : slotType == 2 ? soldier.slotC != -1
                                    : slotType != 3 || soldier.slotD != -1) {
                                ++minus;
                            }
                            drawStep = 10070;
                        }
                    }
                }
            }
            drawStep = 10080;
            
            // No matching units: the screen finishes at once, and mode 12 posts one message the
            // first time and another after that, tracked by vars[54].
            if(minus == 0) {
                drawStep = 10090;
                this.finish();
                drawStep = 10100;
                if(mode == 12) {
                    drawStep = 10110;
                    if(this.game.gameState.vars[54] == 0) {
                        this.game.createNamedItem(35, this.game.activeUnit.machine.title);
                        this.game.gameState.vars[54] = 1;
                    }
                    else {
                        this.game.createNamedItem(36, this.game.activeUnit.machine.title);
                    }
                    drawStep = 10120;
                    // With no troop on the active cell, the cell is reset and every agent is
                    // offered it again.
                    if(this.game.activeUnit.troop == null) {
                        this.game.activeUnit.reset();
                        this.game.activeUnit.clearSlots();
                        this.game.activeUnit.setMachine((game.data.Machine)null);
                        this.game.activeUnit.update();
                        for(int i = 0; i < this.game.agents.length; i++)
                            this.game.agents[i].insertEligible(this.game.activeUnit);
                    }
                    drawStep = 10130;
                    this.activeSlot = -1;
                }
                else if(mode == 74) {
                    this.activeSlot = -1;
                    this.game.findItem(44);
                }
                else if(mode == 43)
                    this.activeSlot = Integer.MAX_VALUE;
                else if(mode == 49)
                    this.activeSlot = Integer.MAX_VALUE;
                drawStep = 10140;
            }
            else {
                if (mode == 74) {
                    this.game.findItem(43);
                }
            }
            drawStep = 10150;
            
            // Pages for the wide list: one page per two units minus one, e.g. 5 units give
            // (5+1)/2-1 = 2. Past 6 units the count becomes minus-6+2 instead, so 9 units give 5.
            this.pageCount = (minus+1)/2 - 1;
            if(minus > 6) {
                this.pageCount = minus - 6 + 2;
            }
            
            drawStep = 10160;
            // Number of 21-unit pages, rounded up: 22 units give 2 pages.
            int size = minus/21;
            size = (minus % 21 != 0 ? size+1 : size); // pages of 21 units
            drawStep = 10170;
            this.unitPages = new game.data.Unit[size][][];
            // Number of 7-unit columns across all pages, rounded up: 22 units give 4 columns,
            // split as 3 on page one and 1 on page two.
            size = minus/7;
            size = (minus % 7 != 0 ? size+1 : size); // columns of 7 units
            drawStep = 10180;
            for(int i = 0; i < this.unitPages.length; i++) {
                drawStep = 10190;
                // Each page takes at most 3 columns; the last page takes whatever columns are
                // left.
                this.unitPages[i] = (size -3 >= 0 ? new game.data.Unit[3][] : new game.data.Unit[size][]);
                drawStep = 10200;
                size -= this.unitPages[i].length;
                drawStep = 10210;
                for(int j = 0; j < this.unitPages[i].length; j++) {
                    // Each column takes at most 7 units; the last column takes the remainder, so
                    // the arrays exactly fit the count.
                    this.unitPages[i][j] = (minus -7 >= 0 ? new game.data.Unit[7] : new game.data.Unit[minus]);
                    minus -= this.unitPages[i][j].length;
                }
                drawStep = 10220;
            }
            drawStep = 10230;
            int ref = 0, column = 0, group = 0;
            // This pass must apply the same filters as the counting pass above, or units would
            // overflow or underfill the sized arrays.
            for(int x = 0; x < this.game.armies.length; x++) {
                drawStep = 10240;
                game.data.Unit soldier = this.game.armies[x];
                drawStep = 10250;
                if (mode != 43 || soldier.ready && soldier.streak > 0) {
                    drawStep = 10260;
                    if ((mode != 12 && mode != 74) || soldier.ready && soldier.streak <= 0) {
                        drawStep = 10270;
                        if (mode != 49 || soldier.ready) {
                            drawStep = 10280;
                            if (slotType == 0 ? soldier.slotA != -1
                                    : slotType == 1 ? soldier.slotB != -1
                                    : slotType == 2 ? soldier.slotC != -1
                                    : slotType != 3 || soldier.slotD != -1) {
                                drawStep = 10290;
                                this.unitPages[group][column][ref] = this.game.armies[x];
                                drawStep = 10300;
                                // Fill column by column, then move to the next page when its
                                // columns run out.
                                if(++ref >= this.unitPages[group][column].length) {
                                    ++column;
                                    ref = 0;
                                }
                                drawStep = 10310;
                                if(column >= this.unitPages[group].length) {
                                    ++group;
                                    column = 0;
                                }
                                drawStep = 10320;
                            }
                        }
                    }
                }
            }
            drawStep = 10330;
        }
        else if(mode == 14) {
            this.cursor = 0;
            this.staffList2 = new Vector();
            for(int i = 0; i < this.game.grid.length; i++) {
                for(int j = 0; j < this.game.grid[i].length; j++) {
                    game.unit.Unit unit = this.game.grid[i][j];
                    if(!unit.deployed) {
                        this.staffList2.addElement(unit);
                    }
                }
            }
        }
        else if(mode == 13 || mode == 48 || mode == 54) {
            this.buckets = new Vector[8];
            if(mode != 54) {
                this.count = 1;
            }
        }
        else if(mode == 15) {
            this.staffList2 = new Vector();
            for (int i = 0; i < this.game.agents.length; i++) {
                game.data.Character character = this.game.agents[i];
                if (character.type == 1 && character.active) {
                    int flag = 0;
                    for (int j = 0; j < this.game.grid.length; j++) {
                        for (int r = 0; r < this.game.grid[j].length; ++r) {
                            // Unlike the menu scan, this loop does not stop early; any matching
                            // cell sets the flag.
                            flag = this.game.grid[j][r].character == character ? 1 : flag;
                        }
                    }
                    if (flag != 1) {
                        game.unit.Unit soldier = new game.unit.Unit(this.game.agents[i]);
                        this.staffList2.addElement(soldier);
                    }
                }
            }
            if (this.selectedStaff == null) {
                // firstElement throws when the list is empty, so this screen needs at least one
                // free staff member.
                this.selectedStaff = ((game.unit.Unit)this.staffList2.firstElement());
            }
            this.game.startStage(70, "" + this.staffList2.size(), null);
        }
        else if(mode == 16) {
            this.cursor = 1;
        }
        else if(mode == 17) {
            this.rowPanels = new Label[4];
            this.loadTile(0);
            // hourlyIncome comes from an earlier mode 6 load; the level is the backlog as a
            // percentage of 15 entries.
            if(this.hourlyIncome[0] == 2) {
                this.level = this.game.backlog.size()*100/15;
            }
        }
        else if (mode == 18)
        {
            this.drawPanel = new Label();
            drawPanel = new Label();
            
            drawPanel.setFont(Font.get(1, 12));
        }
        else if (mode == 19) {

        }
        else if (mode == 20) {
            this.cursor = 4;
            this.baseValue = this.game.activeUnit.baseAmount;
            this.level = this.game.activeUnit.levelAmount;
            this.quantity = this.game.activeUnit.quantity;
        }
        else if (mode == 21) {
            game.unit.Cell roles = this.game.activeUnit;
            if (roles.bonusTurns > 0) {
                this.level = roles.bonusLevel;
            } else {
                this.level = roles.normalLevel;
            }
            this.assignedList = new Vector();
            for (int i = 0; i < this.game.activeObjects.size(); i++) {
                game.unit.Cell cell = (game.unit.Cell) this.game.activeObjects.elementAt(i);
                // Collects the active cells whose troop shares the active cell's group, and needs
                // roles.troop to be set.
                if (cell != null && cell.troop != null && cell.troop.groupId == roles.troop.groupId) {
                    this.assignedList.addElement(cell);
                }
            }
            this.cursor = 2;

            this.baseValue = 0;
            this.buttonY = -1;
        }
        else if (mode == 22) {

            if (mode == 22)
            {
                if (this.game.activeUnit.machine.side == 0)
                {
                    // The first visit to a side-0 machine posts a one-time message, tracked by
                    // vars[80].
                    if (this.game.gameState.vars[80] == 0)
                    {
                        this.game.findItem(31);
                        this.game.gameState.vars[80] = 1;
                    }
                    this.cursor = 1;
                }
                this.baseValue = 1;
            }
            this.assignedList = new Vector();
            for (int i = 0; i < this.game.activeObjects.size(); i++) {
                game.unit.Cell cell = (game.unit.Cell) this.game.activeObjects.elementAt(i);
                if (cell != null && cell.machine != null) {
                    // A count of -1 lists all side-0 machines; any other value lists the cells
                    // owned by that id, and such cells need an owner.
                    if (this.count == -1)
                    {
                        if (cell.machine.side == 0) {
                            this.assignedList.addElement(cell);
                        }
                    } else {
                        if (cell.owner.id == this.count)
                        {
                            this.assignedList.addElement(cell);
                        }
                    }
                }
            }
        }
        else if (mode == 56) {

        }
        else if (mode == 55) {
            this.filterBuckets = new Vector[8];
            for (int i = 0; i < this.filterBuckets.length; i++) {
                this.filterBuckets[i] = new Vector();
            }
            for (int i = 0; i < this.game.agents.length; i++) {
                game.data.Character agent = this.game.agents[i];
                if (agent.type == 0) {
                    // Buckets agents by branch, which must lie between 0 and 7.
                    this.filterBuckets[agent.branch].addElement(agent);
                }
            }
        }
        else {
            // Any mode not handled above falls back to the common setup.
            setupScreen();
        }
        return true;
    }

}
