package app.shop;

import app.data.GameState;
import game.data.Character;
import game.data.EventScript;
import game.data.Machine;
import game.data.ScriptCommand;
import game.data.Stage;
import game.data.StageData;
import game.data.Unit;
import game.data.UnitData;
import game.unit.Board;
import game.unit.CharEntry;
import game.unit.Cell;
import java.util.Vector;
import ralrarex.android.ui.Screen;
import ralrarex.android.util.TextFormat;

/**
 * Shop screen state plus its key handling; one class serves many sub-screens, picked by mode, and
 * also acts as the dialog type held in pendingDialog.
 */
public final class ShopScreen extends BaseScene {
   private static final float[] PRICE_SCALES;
   public boolean dirty;
   public boolean hasAlert;
   public boolean confirmOpen;
   private Vector staffList;
   private Vector buyList;
   private Vector[] groups;
   private Vector entries2;
   private Vector[] sortedGroups;
   private Vector assignedList;
   public int quantity;
   private GameState game;
   private Screen input;
   private int pageIndex;
   /**
    * A dialog opened from this screen; it is read and cleared on the next frame, and its
    * activeSlot is -1 when it was cancelled.
    */
   private ShopScreen pendingDialog;
   private int pageCount;
   private int scrollOffset;
   private int baseValue;
   private int buttonY;
   private int animTick;
   public Stage currentAction;
   public Machine selectedItem;
   public Vector buildingList;
   public StageData shop;
   public UnitData[] slots;
   public Unit focusUnit;
   public int count;
   public UnitData currentItemType;
   public int level;
   public CharEntry selectedEntry;
   public Character player;
   public EventScript currentEvent;
   public ScriptCommand command;
   public Cell activeUnit;
   public int[] costs;
   public int[] costTable;
   public int anchorX = -1;
   public int selectedRow = -1;
   public int activeSlot;
   public boolean hasChanged;
   public int mode;
   public int cursor;

   /**
    * Handles one frame of input for the current mode; returns the result of goBack or enterCell
    * when the screen changes, otherwise true.
    */
   private boolean handleKeys() {
      GameLoop loop = GameLoop.getInstance();
      if (this.mode == 19) {
         if (this.input.isDown(1048576)) {
            if (this.cursor == 0) {
               this.activeUnit.clearPending();
               if (this.activeUnit.unit != null) {
                  this.activeUnit.flush();
                  this.activeUnit.unit.decrementStreak();
                  this.activeUnit.unit = null;
               }

               this.setPage(this.activeUnit, this.currentItemType, false);
               this.currentItemType.countAction();
               this.activeUnit.team.setChanged(true);
            }

            return this.goBack();
         }
      } else if (this.mode == 20) {
         // Stocking settings
         this.animTick = (this.animTick + 1) % 20;
         // Result of the apply-to-all dialog: any answer except cancel (-1) writes this setting to
         // every cell whose stage mode is 0, then leaves.
         if (this.pendingDialog != null) {
            int fb = this.pendingDialog.activeSlot;
            this.pendingDialog = null;
            if (fb != -1) {
               for (int i = 0; i < this.game.activeObjects.size(); i++) {
                  Cell btn = (Cell)this.game.activeObjects.elementAt(i);
                  if (btn.stage != null && btn.stage.mode == 0) {
                     if (this.baseValue == 1) {
                        btn.clearRange();
                     } else {
                        btn.setRange(this.quantity, this.level);
                     }
                  }
               }

               this.goBack();
               return true;
            }
         }

         if (this.input.wasPressed(131072)) {
            if (this.baseValue == 0) {
               if (this.cursor > 4) {
                  this.cursor = 4;
               }

               // With baseValue 0 the cursor runs over rows 0..4. The cursor is first lowered from
               // 5 to 4, so the step back from 5 lands on 3.
               this.cursor = (this.cursor - 1 + 5) % 5;
            } else if (this.cursor == 0) {
               this.cursor = 4;
            } else if (this.cursor == 1) {
               this.cursor = 0;
            } else if (this.cursor == 4) {
               this.cursor = 1;
            }
         }

         if (this.input.wasPressed(524288)) {
            if (this.baseValue == 0) {
               this.cursor = (this.cursor + 1 + 5) % 5;
            } else if (this.cursor == 0) {
               this.cursor = 1;
            } else if (this.cursor == 1) {
               this.cursor = 4;
            } else if (this.cursor == 4) {
               this.cursor = 0;
            }
         }

         if (this.input.wasPressed(65536)) {
            if (this.cursor == 1) {
               // Toggles baseValue between 0 and 1. The +2 keeps the left operand from going
               // negative, so 0 - 1 + 2 = 1 and 1 - 1 + 2 = 2, and 2 % 2 = 0.
               this.baseValue = (this.baseValue - 1 + 2) % 2;
               if (this.baseValue == 1) {
                  this.game.activeUnit.clearRange();
               } else {
                  this.game.activeUnit.setRange(this.quantity, this.level);
               }

               // Clears input after the toggle, so the same press is not seen again in this frame.
               this.input.clear();
            } else if (this.cursor == 2) {
               // Step size is 10 to the power buttonY; buttonY = 2 gives 100 per press.
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               if (this.cursor == 2) {
                  this.level += val;
                  // The upper limit is values[37]; a value set below the limit stays where it is.
                  if (this.level > this.game.gameState.values[37]) {
                     this.level = this.game.gameState.values[37];
                  }
               } else {
                  this.quantity += val;
                  if (this.quantity > this.game.gameState.values[37]) {
                     this.quantity = this.game.gameState.values[37];
                  }
               }
            } else if (this.cursor == 3) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               if (this.cursor == 2) {
                  this.level += val;
                  if (this.level > this.game.gameState.values[37]) {
                     this.level = this.game.gameState.values[37];
                  }
               } else {
                  this.quantity += val;
                  if (this.quantity > this.game.gameState.values[37]) {
                     this.quantity = this.game.gameState.values[37];
                  }
               }
            } else if (this.cursor == 4) {
               // Switches between rows 4 and 5; both act as confirm, with 4 for this item only and
               // 5 for all items.
               if (this.cursor == 4) {
                  this.cursor = 5;
               } else if (this.cursor == 5) {
                  this.cursor = 4;
               }
            }
         }

         if (this.input.wasPressed(262144)) {
            if (this.cursor == 1) {
               this.baseValue = (this.baseValue + 1 + 2) % 2;
               if (this.baseValue == 1) {
                  this.game.activeUnit.clearRange();
               } else {
                  this.game.activeUnit.setRange(this.quantity, this.level);
               }

               this.input.clear();
            } else if (this.cursor == 2) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               if (this.cursor == 2) {
                  this.level -= val;
                  // Values never go below zero; with level 30 and a step of 100 the result is 0,
                  // not -70.
                  if (this.level < 0) {
                     this.level = 0;
                  }
               } else {
                  this.quantity -= val;
                  if (this.quantity < 0) {
                     this.quantity = 0;
                  }
               }
            } else if (this.cursor == 3) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               if (this.cursor == 2) {
                  this.level -= val;
                  if (this.level < 0) {
                     this.level = 0;
                  }
               } else {
                  this.quantity -= val;
                  if (this.quantity < 0) {
                     this.quantity = 0;
                  }
               }
            } else if (this.cursor == 4) {
               if (this.cursor == 4) {
                  this.cursor = 5;
               } else if (this.cursor == 5) {
                  this.cursor = 4;
               }
            }
         }

         if (this.input.isDown(1048576)) {
            // While the unit is not full, confirm only leaves the screen.
            if (!this.game.activeUnit.unit.isFull()) {
               return this.goBack();
            }

            if (this.cursor == 0) {
               ShopScreen scr = new ShopScreen(74);
               scr.activeUnit = this.game.activeUnit;
               return this.enterCell(scr);
            }

            if (this.cursor == 4 || this.cursor == 5) {
               this.game.activeUnit.setRange(this.quantity, this.level);
               if (this.cursor == 4) {
                  ShopScreen scr = new ShopScreen(21);
                  scr.currentItemType = this.game.activeUnit.unit;
                  this.goBack();
                  this.enterCell(scr);
                  // values[71] works as a one-time flag, so item 22 is opened only the first time.
                  if (this.game.gameState.values[71] == 0) {
                     ShopScreen scrx = this.game.findItem(22);
                     this.game.gameState.values[71] = 1;
                     this.enterCell(scrx);
                  }

                  return true;
               }

               String template = TextFormat.convert("入荷設定を全商品に\n適用しますか？");
               if (TextFormat.isCompact()) {
                  template = template.replaceAll("<br><br>", "<br>");
               }

               // Rows 4 and 5 both store the range first; row 5 then asks before applying it to
               // all items.
               this.pendingDialog = create(template, "はい\tいいえ");
               return this.enterCell(this.pendingDialog);
            }
         }

         // Leaving the screen with flag 3 keeps the range only when baseValue is 0.
         if (this.game.isFlagSet(3)) {
            if (this.baseValue == 0) {
               this.game.activeUnit.setRange(this.quantity, this.level);
               return this.goBack();
            }

            return this.goBack();
         }
      } else if (this.mode == 21) {
         this.animTick = (this.animTick + 1) % 20;
         if (this.input.wasPressed(65536)) {
            if (this.cursor == 0) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               this.level += val;
               if (this.level > this.game.gameState.values[37]) {
                  this.level = this.game.gameState.values[37];
               }
            } else if (this.cursor == 2) {
               this.baseValue = (this.baseValue + 1 + 2) % 2;
               this.input.clear();
            }
         }

         if (this.input.wasPressed(262144)) {
            if (this.cursor == 0) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               this.level -= val;
               if (this.level < 0) {
                  this.level = 0;
               }
            } else if (this.cursor == 2) {
               this.baseValue = (this.baseValue - 1 + 2) % 2;
               this.input.clear();
            }
         }

         if (this.input.wasPressed(131072)) {
            // The cursor wraps over the three rows 0..2; row 1 is the confirm button.
            this.cursor = (this.cursor - 1 + 3) % 3;
         }

         if (this.input.wasPressed(524288)) {
            this.cursor = (this.cursor + 1 + 3) % 3;
         }

         if (this.input.isDown(1048576) && this.cursor == 1) {
            // A level of 0 or less confirms nothing and only leaves.
            if (this.level <= 0) {
               return this.goBack();
            }

            if (this.baseValue == 0) {
               // A payCost result of 0 means the single payment did not go through.
               if (this.game.activeUnit.payCost(this.level) == 0) {
                  return this.enterCell(create("お金が足りません。", ""));
               }
            } else {
               // For all assigned cells, the whole cost is added up before anything is paid, so no
               // cell is paid when the money runs short. A cell counts toward the total only when
               // slot >= 0, but every non-null cell is charged.
               long sum = 0L;

               for (int i = 0; i < this.assignedList.size(); i++) {
                  Cell b = (Cell)this.assignedList.elementAt(i);
                  if (b != null && b.unit != null && b.slot >= 0) {
                     // Per-cell cost is weight × (effectiveMax − 100); with weight 3 and
                     // effectiveMax 150 that is 150.
                     sum += b.weight * b.unit.getEffectiveMax() - b.weight * 100;
                  }
               }

               if (this.game.gameState.amounts[0] < sum) {
                  return this.enterCell(create("お金が足りません。", ""));
               }

               for (int ix = 0; ix < this.assignedList.size(); ix++) {
                  Cell bx = (Cell)this.assignedList.elementAt(ix);
                  if (bx != null && bx.unit != null) {
                     bx.payCost(this.level);
                  }
               }
            }

            // values[72] marks that item 23 has been shown once; after that item 24 is used.
            if (this.game.gameState.values[72] == 0) {
               this.game.findItem(23);
               this.game.gameState.values[72] = 1;
            } else {
               this.game.findItem(24);
            }

            return this.goBack();
         }

         if (this.game.isFlagSet(3)) {
            return this.goBack();
         }
      } else if (this.mode == 22) {
         // Menu for the selected facility
         if (this.game.activeUnit.typeId != 7
            && this.game.activeUnit.typeId != 12
            && this.game.activeUnit.typeId != 11) {
            if (this.game.activeUnit.stage.mode == 0) {
               if (this.cursor == 0 || this.cursor == 1) {
                  if (this.input.wasPressed(65536)) {
                     this.cursor = (this.cursor - 1 + 2) % 2;
                  }

                  if (this.input.wasPressed(262144)) {
                     this.cursor = (this.cursor + 1 + 2) % 2;
                  }
               }

               if (this.input.wasPressed(131072)) {
                  // Left from the first page's rows 0 or 1 goes to row 2 and stays on the page;
                  // other presses turn the page and set the cursor to row 2.
                  if (this.pageIndex == 0 && (this.cursor == 0 || this.cursor == 1)) {
                     this.cursor = 2;
                  } else {
                     this.pageIndex = (this.pageIndex - 1 + 2) % 2;
                     this.cursor = 2;
                  }
               }

               if (this.input.wasPressed(524288)) {
                  if (this.pageIndex == 0 && this.cursor == 2) {
                     this.cursor = 0;
                  } else {
                     this.pageIndex = (this.pageIndex + 1 + 2) % 2;
                     this.cursor = 2;
                  }
               }
            } else {
               if (this.input.wasPressed(131072)) {
                  this.pageIndex = (this.pageIndex - 1 + 2) % 2;
               }

               if (this.input.wasPressed(524288)) {
                  this.pageIndex = (this.pageIndex + 1 + 2) % 2;
               }
            }

            // Stage kind 60 always stays on the first page, whatever the page keys did.
            if (this.game.activeUnit.stage.kind == 60) {
               this.pageIndex = 0;
            }

            if (this.input.isDown(1048576) && this.pageIndex == 0) {
               if (this.cursor == 0) {
                  Cell cell = this.game.activeUnit;
                  // Kinds 36 and 37 cannot be changed while they still hold a count or children.
                  if ((cell.stage.kind == 36 || cell.stage.kind == 37 || cell.stage.kind == 36)
                     && (cell.getCount() > 0 || cell.children.size() > 0)) {
                     return this.enterCell(create("接客中は\n変更できません。", ""));
                  }

                  boolean hasOtherSpecial = true;
                  // The last active kind 36 or 37 cell cannot be removed; countSpecialActors must
                  // be above 1.
                  if (cell.isActive()
                     && (cell.stage.kind == 36 || cell.stage.kind == 37)
                     && this.game.countSpecialActors() <= 1) {
                     hasOtherSpecial = false;
                  }

                  if (!hasOtherSpecial) {
                     return this.enterCell(create("レジを壊せません。\nお店に１つは必要です。", ""));
                  }

                  if (this.pageIndex == 0) {
                     this.game.extraChar = this.game.activeUnit;
                     this.game.screens.open(3);
                     this.game.depth = this.game.activeUnit.team.board;
                     return this.goBack();
                  }
               } else if (this.cursor == 1) {
                  this.goBack();
                  if (this.game.activeUnit.stage.mode == 0) {
                     boolean canLevelUp = this.game.activeUnit.unit.tier < 5;
                     if (!canLevelUp) {
                        return this.enterCell(create("レベルが最大です。", ""));
                     }

                     ShopScreen scr = new ShopScreen(61);
                     scr.activeUnit = this.game.activeUnit;
                     scr.currentItemType = this.game.activeUnit.unit;
                     return this.enterCell(scr);
                  }
               } else if (this.cursor == 2) {
                  ShopScreen scr = new ShopScreen(74);
                  scr.activeUnit = this.game.activeUnit;
                  return this.enterCell(scr);
               }
            }
         } else if (this.input.isDown(1048576)) {
            return this.goBack();
         }

         // The removal path runs the same busy and last-register checks as moving before closing
         // the cell.
         if (this.game.isFlagSet(12)) {
            Cell cell = this.game.activeUnit;
            if (cell.stage.kind == 36 || cell.stage.kind == 37 || cell.stage.kind == 36) {
               if (cell.getCount() > 0 || cell.children.size() > 0) {
                  return this.enterCell(create("接客中は\n変更できません。", ""));
               }
            }

            boolean hasOtherSpecial = true;
            if (cell.isActive()
               && (cell.stage.kind == 36 || cell.stage.kind == 37)
               && this.game.countSpecialActors() <= 1) {
               hasOtherSpecial = false;
            }

            if (!hasOtherSpecial) {
               return this.enterCell(create("レジを壊せません。\nお店に１つは必要です。", ""));
            }

            this.game.depth = this.game.activeUnit.team.board;
            this.game.activeUnit.close();
            this.game.activeUnit.reset();
            this.game.screens.open(0);
            this.game.playSound2(25);
            return this.goBack();
         }
      } else if (this.mode == 56) {
         // Page switching only applies when the item has a minValue or a non-zero mode; kind 60
         // then forces page 0.
         if (this.selectedItem.minValue > 0 || this.selectedItem.mode != 0) {
            if (this.input.wasPressed(131072)) {
               this.pageIndex = (this.pageIndex - 1 + 2) % 2;
            }

            if (this.input.wasPressed(524288)) {
               this.pageIndex = (this.pageIndex + 1 + 2) % 2;
            }
         }

         if (this.selectedItem.kind == 60) {
            this.pageIndex = 0;
         }
      } else if (this.mode == 24) {
         this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
         if (this.input.wasPressed(65536)) {
            // Wraps both ways over entries2, so pressing this on the first entry picks the last.
            // If player is not in entries2, indexOf gives -1 and i becomes size - 2. An empty list
            // divides by zero here.
            int i = (this.entries2.indexOf(this.player) - 1 + this.entries2.size()) % this.entries2.size();
            this.player = (Character)this.entries2.elementAt(i);
         } else if (this.input.wasPressed(262144)) {
            int i = (this.entries2.indexOf(this.player) + 1 + this.entries2.size()) % this.entries2.size();
            this.player = (Character)this.entries2.elementAt(i);
         }

         if (this.input.wasPressed(131072)) {
            this.pageIndex = (this.pageIndex - 1 + 2) % 2;
         }

         if (this.input.wasPressed(524288)) {
            this.pageIndex = (this.pageIndex + 1 + 2) % 2;
         }

         if (this.game.isFlagSet(3, 1048576)) {
            return this.goBack();
         }
      } else if (this.mode == 25) {
         if (this.pendingDialog != null) {
            int fb = this.pendingDialog.activeSlot;
            this.pendingDialog = null;
            if (fb != -1) {
               return this.goBack();
            }
         }

         if (this.input.wasPressed(131072)) {
            if (this.pageCount > 0) {
               this.cursor = (this.cursor - 1 + this.pageCount) % this.pageCount;
            }

            // Keeps a window of three rows visible; going up from row 0 wraps to the last row and
            // shows the last three.
            if (this.cursor - this.scrollOffset < 0) {
               this.scrollOffset--;
            } else if (this.cursor == this.pageCount - 1 && this.pageCount > 3) {
               this.scrollOffset = this.pageCount - 3;
            }
         }

         if (this.input.wasPressed(524288)) {
            if (this.pageCount > 0) {
               this.cursor = (this.cursor + 1 + this.pageCount) % this.pageCount;
            }

            // Going down past the window moves it so that the cursor sits on its third row; a wrap
            // to row 0 moves it back to the top.
            if (this.cursor - this.scrollOffset >= 3) {
               this.scrollOffset = this.cursor - 2;
            }

            if (this.cursor == 0) {
               this.scrollOffset = 0;
            }
         }

         if (this.input.isDown(1048576)) {
            this.pendingDialog = new ShopScreen(34);
            // Opens the plan dialog for the row under the cursor; as a ShopScreen in mode 34 its
            // answer comes back through activeSlot.
            this.pendingDialog.focusUnit = (Unit)this.staffList.elementAt(this.cursor);
            return this.enterCell(this.pendingDialog);
         }

         if (this.game.isFlagSet(3)) {
            return this.goBack();
         }
      } else {
         if (this.mode != 34) {
            return this.handleOtherKeys();
         }

         // Plan list
         this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
         if (this.pendingDialog != null) {
            // activeSlot 0 is the "yes" answer; any other answer closes the dialog and leaves this
            // screen open.
            if (this.pendingDialog.activeSlot == 0) {
               if (this.pendingDialog.mode == 42) {
                  this.focusUnit.finish();
               } else if (this.pendingDialog.mode == 31) {
                  this.focusUnit.finish();
               } else if (this.focusUnit.type == 1) {
                  int id = this.focusUnit.getTargetIndex();
                  int op = this.focusUnit.findTargetIndex();
                  this.focusUnit.finish();
                  // Reads the target indices before finish(), because finish may change them.
                  this.game.battles[id].setStage(op);
                  this.game.rebuildOrder(false);
               } else if (this.focusUnit.type == 6) {
                  this.focusUnit.finish();
                  this.game.bestDistance = this.focusUnit.getTargetIndex();
                  this.game.bestTime = this.focusUnit.findAltIndex();
                  this.game.bestCost = 1;
                  // getTimeOfDay is in seconds; before 8 hours (28800) extraD is 0.
                  if (this.game.getTimeOfDay() / 3600 < 8) {
                     this.game.extraD = 0;
                  } else {
                     this.game.extraD = 1;
                  }
               } else if (this.focusUnit.type == 5) {
                  this.focusUnit.state = 2;
                  if (this.focusUnit.flags2 > 0) {
                     // Type 5 is marked state 2 rather than finished, and its flags2 cost is spent
                     // when that is positive.
                     this.game.spendByType(4, (long)this.focusUnit.flags2);
                  }
               } else if (this.focusUnit.type == 3) {
                  this.focusUnit.finish();
               } else if (this.focusUnit.type == 0) {
                  this.focusUnit.finish();
                  this.focusUnit.stop(true);
               }

               this.pendingDialog = null;
               this.activeSlot = 0;
               return this.goBack();
            }

            this.pendingDialog = null;
         }

         if (this.input.wasPressed(65536)) {
            // Wraps over staffList the same way as the player list; an empty staffList divides by
            // zero.
            int i = (this.staffList.indexOf(this.focusUnit) - 1 + this.staffList.size()) % this.staffList.size();
            this.focusUnit = (Unit)this.staffList.elementAt(i);
         } else if (this.input.wasPressed(262144)) {
            int i = (this.staffList.indexOf(this.focusUnit) + 1 + this.staffList.size()) % this.staffList.size();
            this.focusUnit = (Unit)this.staffList.elementAt(i);
         }

         if (this.input.isDown(1048576)) {
            if (this.focusUnit.state == 2) {
               return this.goBack();
            }

            // Only one plan may run at a time; any agent that is done and in state 2 blocks the
            // rest.
            for (int ix = 0; ix < this.game.agents.length; ix++) {
               if (this.game.agents[ix].done && this.game.agents[ix].state == 2) {
                  return this.enterCell(create("他の計画を実行中です", ""));
               }
            }

            // A negative flags2 means no cost, so the money check is skipped.
            if (this.focusUnit.flags2 >= 0 && this.game.gameState.amounts[0] < this.focusUnit.flags2) {
               return this.enterCell(create("お金が足りません。", ""));
            }

            if (this.focusUnit.type == 0) {
               this.pendingDialog = create("要望を引き受けますか。", "はい\tいいえ");
               return this.enterCell(this.pendingDialog);
            }

            int fb;
            if (this.focusUnit.type == 1) {
               fb = this.focusUnit.getTargetIndex();
               // Integer.MAX_VALUE in lastSlot marks a battle slot that is free.
               if (this.game.battles[fb].lastSlot != Integer.MAX_VALUE) {
                  return this.enterCell(create("現在イベントを実行中です", ""));
               }

               this.pendingDialog = create("イベントを開催しますか。", "はい\tいいえ");
               return this.enterCell(this.pendingDialog);
            }

            if (this.focusUnit.type == 2) {
               StageData rs = this.focusUnit.findLinkedGroup();
               if (rs.order != -1) {
                  Character pp = this.game.characters[this.focusUnit.targetId];
                  this.game.startStage(rs.order, null, new int[]{pp.personId, pp.effectiveFocus(false), pp.effectiveWit(false), pp.effectiveCharm(false)});
               }

               this.pendingDialog = new ShopScreen(42);
               this.pendingDialog.shop = this.focusUnit.findLinkedGroup();
               this.pendingDialog.player = this.game.characters[this.focusUnit.targetId];
               return this.enterCell(this.pendingDialog);
            }

            if (this.focusUnit.type == 4) {
               // Integer.MAX_VALUE in bestDistance means no build is running; bestCost 0 means an
               // extension and anything else a rebuild.
               if (this.game.bestDistance != Integer.MAX_VALUE) {
                  return this.game.bestCost == 0 ? this.enterCell(create("現在増築中のため\n実行できません。", "")) : this.enterCell(create("現在改築中のため\n実行できません。", ""));
               }

               fb = -1;

               // First id on the board that is not yet labelled
               for (int ix = 0; ix < Board.ids.length; ix++) {
                  if (!this.game.battles[Board.ids[ix]].label) {
                     fb = Board.ids[ix];
                     break;
                  }
               }

               if (fb != -1) {
                  this.pendingDialog = new ShopScreen(31);
                  this.pendingDialog.count = fb;
                  return this.enterCell(this.pendingDialog);
               }

               // When every board id already has a label there is nothing to do, and the screen
               // stays open.
               return true;
            }

            if (this.focusUnit.type == 6) {
               if (this.game.bestDistance != Integer.MAX_VALUE) {
                  return this.game.bestCost == 0 ? this.enterCell(create("現在増築中のため\n実行できません。", "")) : this.enterCell(create("現在改築中のため\n実行できません。", ""));
               }

               this.pendingDialog = create("計画を実行しますか。", "はい\tいいえ");
               return this.enterCell(this.pendingDialog);
            }

            if (this.focusUnit.type == 5) {
               this.pendingDialog = create("エレベーターを\n設置しますか。", "はい\tいいえ");
               return this.enterCell(this.pendingDialog);
            }

            if (this.focusUnit.type == 3) {
               this.pendingDialog = create("通路を設置しますか。", "はい\tいいえ");
               return this.enterCell(this.pendingDialog);
            }
         }

         if (this.game.isFlagSet(3)) {
            // A level of -1 on leaving locks the focused unit and opens item 39.
            if (this.level == -1) {
               this.focusUnit.isLocked = true;
               this.game.findItem(39);
            }

            this.activeSlot = -1;
            return this.goBack();
         }
      }

      // Shared exit: a cancel or confirm flag that no mode handled clears activeSlot and marks the
      // loop as idle.
      if (this.game.isFlagSet(3, 1048576)) {
         this.activeSlot = -1;
         loop.markIdle();
      }

      return true;
   }

   static {
      // Scale factor for each price index, looked up by index.
      PRICE_SCALES = new float[]{1.0E-5F, 1.0E-4F, 1.0F, 0.1F, 1.0F, 1000.0F, 50.0F, 1.0F, 10.0F, 20.0F, 20.0F, 100.0F, 100.0F, 1.0F};
   }
}
