package app.shop;

import app.data.GameState;
import game.data.Character;
import game.data.EventScript;
import game.data.Machine;
import game.data.MapEvent;
import game.data.Stage;
import game.data.TaskNode;
import game.data.Tile;
import game.data.Unit;
import game.unit.Cell;
import game.unit.CharEntry;
import java.io.IOException;
import java.util.Vector;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.Localization;
import ralrarex.android.util.StringUtil;

public final class ShopScreen extends BaseScene {
    private GameState game;
    public int mode;
    private int baseX, baseY;
    public int cursor;
    private Vector entries;
    private Vector staffList;
    private Vector[] groups;
    private int pageCount;
    private int pageIndex;
    private String message;
    private Tileset[] buttons;
    private int[] hourlyIncome;
    private int currentIndex;
    private String[] labels;
    public TaskNode focusUnit;
    private int scrollOffset;
    public int[][] grid;
    public int[] costTable;
    private String[] choices;
    private int bonusExtra;
    private int bonusAmount;
    private int bonusLevel;
    private int bonusSpeed;
    private int bonusSupply;
    private int bonusStamina;
    private int bonusAffection;
    public int count;
    public EventScript selectedEntry;
    private int baseValue;
    public Cell activeRoom;
    public int[] costs;
    public Vector entries2;
    public int anchorX = -1;
    public int anchorHeight = -1;
    public int selectedRow = -1;
    private Vector buyList;
    private Vector flaggedItems;
    private CharEntry placement;
    public game.unit.Unit selectedStaff;
    private Vector listedEntries;
    public Unit[] slots;
    public int focusCol = -1;
    private Vector buildingList;
    public Character character;
    public Unit currentItemType;
    public Tile clothesInfo;
    private Vector staffList2;
    private Vector buildings;
    public int level;

    /**
     * Sets up the lists, page counts and one-time hints for the current mode. It always returns
     * true unless a mode hands off to enterCell, and mode 44 exits early with that same value.
     */
    private boolean setupScreen() throws IOException {
        boolean result = true;

        if (mode == 24) {
            this.buildingList = new Vector();
            for (int i = 0; i < this.game.agents.length; i++) {
                Character tmp = this.game.agents[i];
                if (tmp.stateKind == 0 && tmp.isLocked) {
                    this.buildingList.addElement(tmp);
                }
            }
        } else if (mode == 25) {
            this.staffList = new Vector();
            for (int i = 0; i < this.game.counters.length; i++) {
                TaskNode tmp = this.game.counters[i];
                if (tmp.state != 0 && tmp.state != 3 && tmp.running) {
                    this.staffList.addElement(tmp);
                    tmp.done = false;
                }
            }
            // With no eligible counter the screen closes and only the hint for this case is shown.
            // pageCount is left unchanged.
            if (this.staffList.size() == 0) {
                closeScreen();
                this.game.findItem(27);
            } else {
                this.pageCount = this.staffList.size();
                // The flag makes this hint appear once; it is set right after the hint is shown.
                if (this.game.gameState.flags[73] == 0) {
                    this.game.findItem(26);
                    this.game.gameState.flags[73] = 1;
                }
            }
        } else if (mode == 26) {
            int ownedCount = 0;
            for (int i = 0; i < this.game.effects.length; i++) {
                Tile tmp = this.game.effects[i];
                if (tmp.owned && tmp.quantity > 0) {
                    ownedCount++;
                }
            }
            // Nothing to list, so this mode closes and passes control to enterCell with the
            // message instead of building empty pages.
            if (ownedCount == 0) {
                closeScreen();
                return enterCell(fromName("アイテムがありません。"));
            }

            if (this.game.gameState.flags[74] == 0) {
                this.game.findItem(28);
                this.game.gameState.flags[74] = 1;
            }
            // Ceiling division into pages of five; 12 owned items give 2 full pages plus 1, so 3.
            int totalPages = ownedCount / 5;
            if (ownedCount % 5 != 0) {
                totalPages++;
            }
            this.groups = new Vector[totalPages];
            for (int i = 0; i < this.groups.length; i++) {
                this.groups[i] = new Vector();
            }
            int index = 0;
            for (int i = 0; i < this.game.effects.length; i++) {
                Tile tmp = this.game.effects[i];
                if (tmp.owned && tmp.quantity != 0) {
                    this.groups[index].addElement(tmp);
                    // A page is full after its fifth element, and later items go to the next page.
                    if (this.groups[index].size() >= 5) {
                        index++;
                    }
                }
            }
            this.pageCount = totalPages;
            this.baseValue = -1;

        } else if (mode == 27) {
            this.staffList2 = new Vector();
            for (int i = 0; i < this.game.grid.length; i++) {
                for (int j = 0; j < this.game.grid[i].length; j++) {
                    if (!this.game.grid[i][j].looping) {
                        this.staffList2.addElement(this.game.grid[i][j]);
                    }
                }
            }
            if (this.selectedStaff == null) {
                // firstElement throws NoSuchElementException if every grid cell is looping, so at
                // least one non-looping cell is assumed here.
                this.selectedStaff = (game.unit.Unit) this.staffList2.firstElement();
            }
            if (this.game.gameState.flags[66] == 0) {
                this.game.findItem(95);
                this.game.gameState.flags[66] = 1;
            }
        } else if (mode == 50) {
            this.listedEntries = new Vector();
            for (int i = 0; i < this.game.events.length; i++) {
                if (this.game.events[i].unlocked) {
                    boolean k = false;
                    // Skips events the selected staff already has a placement on, so each event is
                    // offered only once per staff.
                    for (int j = 0; j < this.selectedStaff.profile.placements.size(); j++) {
                        if (((CharEntry)this.selectedStaff.profile.placements.elementAt(j)).host == this.game.events[i]) {
                            k = true;
                            break;
                        }
                    }
                    if (!k) {
                        this.listedEntries.addElement(this.game.events[i]);
                    }
                }
            }
        } else if (mode == 28) {
            // Stat gains for the next level; each total is capped at 999.
            this.bonusLevel = 1;
            int level = this.character.getLevel() + this.bonusLevel;
            int position = this.placement.code + this.bonusLevel;
            Stage stage = this.placement.host;

            // The stage term is this position's integer share of spanX split into extras.length +
            // 1 parts. For example, spanX 10 with 2 extras gives 3 parts; position 2 gets 20/3 -
            // 10/3 = 6 - 3 = 3. Because it is a difference of floors, the shares for positions 1
            // to n+1 add up to exactly spanX.
            this.bonusSpeed = this.character.speedAtLevel(level) + this.character.speedModifier() + (stage.spanX * position / (stage.extras.length + 1) - stage.spanX * (position - 1) / (stage.extras.length + 1)) + this.game.scores[7] + this.character.speedBoost - this.character.getSpeed();
            // Growth is applied after the raw gain, in tenths. A raw gain of 12 with growthRate 8
            // gives 96/10 = 9, truncated. The 999 cap comes after this scaling, so the capped
            // value is never scaled again.
            this.bonusSpeed = this.bonusSpeed * this.character.growthRate / 10;
            if (this.character.getSpeed() + this.bonusSpeed > 999) {
                this.bonusSpeed = 999 - this.character.getSpeed();
            }
            // Same share formula as speed, but over gapY.
            this.bonusSupply = this.character.supplyAtLevel(level) + this.character.supplyModifier() + (stage.gapY * position / (stage.extras.length + 1) - stage.gapY * (position - 1) / (stage.extras.length + 1)) + this.game.scores[7] + this.character.supplyBoost - this.character.getSupply();
            this.bonusSupply = this.bonusSupply * this.character.growthRate / 10;
            if (this.character.getSupply() + this.bonusSupply > 999) {
                this.bonusSupply = 999 - this.character.getSupply();
            }
            // Same share formula as speed, but over gapX.
            this.bonusStamina = this.character.staminaAtLevel(level) + this.character.staminaModifier() + (stage.gapX * position / (stage.extras.length + 1) - stage.gapX * (position - 1) / (stage.extras.length + 1)) + this.game.scores[7] + this.character.staminaBoost - this.character.getStamina();
            this.bonusStamina = this.bonusStamina * this.character.growthRate / 10;
            if (this.character.getStamina() + this.bonusStamina > 999) {
                this.bonusStamina = 999 - this.character.getStamina();
            }
            // Same share formula as speed, but over spanY.
            this.bonusAffection = this.character.affectionAtLevel(level) + this.character.affectionModifier() + (stage.spanY * position / (stage.extras.length + 1) - stage.spanY * (position - 1) / (stage.extras.length + 1)) + this.game.scores[7] + this.character.affectionBoost - this.character.getAffection();
            this.bonusAffection = this.bonusAffection * this.character.growthRate / 10;
            if (this.character.getAffection() + this.bonusAffection > 999) {
                this.bonusAffection = 999 - this.character.getAffection();
            }
            // A 5% roll for bonusExtra. It is cancelled when growthRate is already 10 or more,
            // since the extra point would take the rate past 10.
            int r = GameState.randomInt(100);
            if (r < 5) {
                this.bonusExtra = 1;
                if (this.bonusExtra + this.character.growthRate > 10) {
                    this.bonusExtra = 0;
                }
            }
            // The chance grows by 5 points on every call and drops to 0 only on a hit. After 20
            // misses it reaches 100, and randomInt(100) < 100 then always hits.
            this.character.bonusChance += 5;
            r = GameState.randomInt(100);
            if (r < this.character.bonusChance) {
                this.character.bonusChance = 0;
                // For example, 12,345 points gives 500 + 123 = 623.
                this.bonusAmount = 500 + this.character.points / 100;
            } else {
                this.bonusAmount = 0;
            }

            this.currentIndex = 18;
        } else if (mode == 29) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];
            loadTile(0);
        } else if (mode == 30) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            // The stats are captured before refresh so the snapshot holds the values from before
            // this update. It is skipped when no snapshot array exists.
            if (this.activeRoom.statSnapshot != null) {
                this.activeRoom.statSnapshot[0] = this.activeRoom.level;
                this.activeRoom.statSnapshot[1] = this.activeRoom.power(false);
                this.activeRoom.statSnapshot[2] = this.activeRoom.guard(false);
                this.activeRoom.statSnapshot[3] = this.activeRoom.agility(false);
                this.activeRoom.owner.statChanges++;
                this.activeRoom.refresh();
            }
        } else if (mode == 31) {
            this.buildings = new Vector();
            for (int i = 0; i < this.game.animations.length; i++) {
                if (this.game.animations[i].unlocked) {
                    boolean k = true;
                    for (int j = 0; j < this.game.battles.length; j++) {
                        // An animation is hidden while any active battle targets its id. The inner
                        // loop keeps scanning after a match, which does not change the result.
                        if (this.game.battles[j].active && this.game.battles[j].targetId == this.game.animations[i].id) {
                            k = false;
                        }
                    }
                    if (k == true) {
                        this.buildings.addElement(this.game.animations[i]);
                    }
                }
            }
            // The count is passed as a string argument.
            game.startStage(69, "" + this.buildings.size(), null);
        } else if (mode == 32) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
        } else if ((mode == 33) || (mode == 62)) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            String text = "";
            if (mode == 33) {
                text = Localization.get("新商品を発見しました!") + "\n";
            } else {
                text = Localization.get("新商品を入荷しました!") + "\n";
            }
            String s = "";
            if (this.currentItemType.slotA != -1) {
                s = s + StringUtil.format(Localization.get("<co=0000FF><0></co>に設定できます。"), Machine.typeNames[0]);
            }

            // Each later slot is checked only while s is still empty, so the message names just
            // the first slot that is not -1.
            if (this.currentItemType.slotB != -1 && s.length() == 0) {
                s = s + StringUtil.format(Localization.get("<co=0000FF><0></co>に設定できます。"), Machine.typeNames[1]);
            }

            if (this.currentItemType.slotC != -1 && s.length() == 0) {
                s = s + StringUtil.format(Localization.get("<co=0000FF><0></co>に設定できます。"), Machine.typeNames[2]);
            }

            if (this.currentItemType.slotD != -1 && s.length() == 0) {
                s = s + StringUtil.format(Localization.get("<co=0000FF><0></co>に設定できます。"), Machine.typeNames[3]);
            }

            this.message = text + s;
        } else if (mode == 51) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            this.message = Localization.get("新しい設備を発見しました!") + "\n";
        } else if (mode == 52) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            this.message = Localization.get("新しいアイテムを発見しました!") + "\n";
        } else if (mode == 34) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.staffList = new Vector();
            for (int i = 0; i < this.game.counters.length; i++) {
                TaskNode tmp = this.game.counters[i];
                if (tmp.state != 0 && tmp.state != 3 && tmp.running) {
                    this.staffList.addElement(tmp);
                }
            }
            if (this.focusUnit == null) {
                // As in mode 27, this needs at least one running counter, or firstElement throws.
                this.focusUnit = (TaskNode) this.staffList.firstElement();
            }
        } else if (mode == 35) {
            // These are the game's own arrays, not copies, so clamping them to 999 below changes
            // the stored values too.
            this.grid = this.game.bonusByUnit;
            this.costTable = this.game.slotLevels;
            for (int i = 0; i < this.costTable.length; i++) {
                if (this.costTable[i] > 999) {
                    this.costTable[i] = 999;
                }
            }
            for (int i = 0; i < this.grid.length; i++) {
                for (int j = 0; j < this.grid[i].length; j++) {
                    if (this.grid[i][j] > 999) {
                        this.grid[i][j] = 999;
                    }
                }
            }

            // Three fixed rows, plus one for each active battle.
            int slotCount = 3;
            for (int i = 0; i < this.game.battles.length; i++) {
                if (this.game.battles[i].active) {
                    slotCount++;
                }
            }
            this.scrollOffset = 0;
            this.pageCount = slotCount;
        } else if (mode == 36) {
            this.entries2 = new Vector();
            for (int i = 0; i < this.game.units.length; i++) {
                if (this.game.units[i].unlocked) {
                    this.entries2.addElement(this.game.units[i]);
                }
            }

            this.pageCount = this.entries2.size();
            if (this.selectedEntry != null) {
                // indexOf gives -1 when the entry is not listed, and the cursor then points at no
                // row.
                this.cursor = this.entries2.indexOf(this.selectedEntry);
                // Scrolls so the cursor is the last of four visible rows. For example, cursor 6
                // gives offset 3, showing rows 3 to 6.
                if ((this.entries2.size() >= 4) && (this.cursor >= 4)) {
                    this.scrollOffset = (this.cursor - 3);
                }
            }

        } else if (mode == 37) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.entries2 = new Vector();
            for (int i = 0; i < this.game.units.length; i++) {
                if (this.game.units[i].unlocked) {
                    this.entries2.addElement(this.game.units[i]);
                }
            }
            if (this.selectedEntry == null) {
                this.selectedEntry = (EventScript) this.entries2.firstElement();
            }
            Vector unitList = this.game.collectUnitsFor(this.selectedEntry);
            // Ceiling division into pages of six; 13 units give 3 pages.
            this.pageCount = unitList.size() / 6 + (unitList.size() % 6 != 0 ? 1 : 0);
            this.cursor = this.selectedEntry.index;
        } else if (mode == 38) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
        } else if (mode == 39) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
        } else if ((mode == 40) || (mode == 61)) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
        } else if (mode == 41) {
            int progress = this.game.gameState.flags[5];
            if (progress >= 3) {
                // This equals 15 - progress. pageCount is set only when that is above 5; for
                // example, progress 4 gives 11 - 5 = 6. Otherwise pageCount keeps its earlier
                // value.
                int left = (12 - progress) + 3;
                if (left > 5) {
                    left -= 5;
                    this.pageCount = left;
                }
            } else {
                this.pageCount = 0;
            }
        } else if (mode == 42) {
            this.slots = new Unit[2];
            this.anchorX = this.character.column(false);
            this.selectedRow = this.character.row(false);
            this.focusCol = this.character.column(false);
            this.anchorHeight = this.character.row(false);
        } else if (mode == 44) {
            // Pick up to five entries with the lowest best score.
            this.entries2 = new Vector();
            Vector candidates = new Vector();
            for (int i = 0; i < this.game.units.length; i++) {
                candidates.addElement(this.game.units[i]);
            }
            for (int j = 0; j < 5; j++) {
                // Strict < keeps the earliest entry on ties. An entry whose bestScore is
                // Integer.MAX_VALUE is never chosen; once only such entries remain, the method
                // returns with fewer than five.
                int minScore = 2147483647;
                EventScript best = null;

                for (int i = 0; i < candidates.size(); i++) {
                    EventScript tmp = (EventScript) candidates.elementAt(i);
                    if (tmp.bestScore < minScore) {
                        minScore = tmp.bestScore;
                        best = tmp;
                    }
                }

                if (best == null) {
                    return result;
                }
                this.entries2.addElement(best);
                // Removing the winner stops it from being picked again on the next pass.
                candidates.removeElement(best);
            }
        } else if (mode == 46) {
            this.flaggedItems = new Vector();
            for (int i = 0; i < this.game.armors.length; i++) {
                if (this.game.armors[i].unlocked) {
                    this.flaggedItems.addElement(this.game.armors[i]);
                }
            }
            if (this.flaggedItems.size() > 4) {
                // The number of start positions for a window of four. Six items give 3 positions;
                // four or fewer items need no scrolling.
                this.pageCount = this.flaggedItems.size() - 4 + 1;
            } else {
                this.pageCount = 0;
            }
        } else if (mode == 47) {
            this.bonusAmount = this.selectedStaff.profile.points / 100 + 1000;
        } else if (mode == 53) {
            this.pageIndex = 0;
            // The cursor starts one past the last option code.
            this.cursor = GameState.optionCodes.length;
            this.labels = new String[2];
            this.labels[0] = GameState.optionTitles[pageIndex];
        } else if (mode == 57) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            this.message = Localization.get("<co=0000FF><0></co>が\n新しく閃いて\n<co=0000FF><1></co>になりました!!");
            this.message = StringUtil.format(this.message, this.character.getName() + "\t" + this.character.learnedSkill.name);
            if (Localization.isTranslated()) {
                // Collapses doubled breaks only in translated text.
                this.message = this.message.replaceAll("<br><br>", "<br>");
            }
            this.level = GameState.randomInt(GameState.flashPatterns.length);

        } else if (mode == 60) {
            this.entries2 = new Vector();
            for (int i = 0; i < this.game.units.length; i++) {
                if (this.game.units[i].unlocked && this.game.units[i].selectable) {
                    Vector matches = new Vector();
                    for (int j = 0; j < this.game.armies.length; j++) {
                        Unit tmp = this.game.armies[j];
                        if ((!tmp.ready) && (tmp.stage == this.selectedEntry)
                                && (tmp.hidden == true)) {
                            matches.addElement(tmp);
                        }
                    }
                    if (matches.size() > 0) {
                        this.entries2.addElement(this.game.units[i]);
                    }
                }
            }

        } else if (mode == 63) {
            if (this.game.gameState.flags[76] == 0) {
                this.game.findItem(30);
                this.game.gameState.flags[76] = 1;
            }
        } else if (mode == 67) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.entries = new Vector();
            for (int i = 0; i < this.game.groups2.length; i++) {
                if (this.game.groups2[i].unlocked && this.game.groups2[i].requirement <= this.game.groups2[i].progress) {
                    this.entries.addElement(this.game.groups2[i]);
                }
            }
        } else if (mode == 68) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
        } else if (mode == 69) {
            this.baseX = 0;
            this.baseY = 0;
            this.cursor = 0;
            this.message = "コーディネートを実行しますか？";
            this.choices = StringUtil.split("はい\tいいえ", "\t");
        } else if (mode == 73) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
		} else if (mode == 75) {
			this.buyList = new Vector();
			for (int i = 0; i < this.game.areas.length; i++) {
				if (this.game.areas[i].unlocked) {
					this.buyList.addElement(this.game.areas[i]);
				}
			}
			this.costs = new int[this.buyList.size()];
			for (int i = 0; i < this.buyList.size(); i++) {
				MapEvent map = (MapEvent) this.buyList.elementAt(i);
				int scriptIndex = -1;
				// Each cost holds the map's index within the first active cell that lists it, or
				// -1 when no cell does.
				for (int v = 0; v < this.game.activeObjects.size(); v++) {
					scriptIndex = ((Cell) this.game.activeObjects.elementAt(v)).mapEvents.indexOf(map);
					if (scriptIndex >= 0) {
						break;
					}
				}
				this.costs[i] = scriptIndex;
			}
			if (this.buyList.size() > 5) {
				// The number of start positions for a window of five, with at least one page even
				// for a short or empty list.
				this.pageCount = this.buyList.size() - 5 + 1;
			} else {
				this.pageCount = 1;
			}
		}
        return result;
    }

}
