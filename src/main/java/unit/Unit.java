package unit;

import app.data.GameState;
import game.data.Card;
import game.data.Character;
import game.data.CharacterStats;
import game.data.Machine;
import data.Order;
import java.util.Random;
import java.util.Vector;
import ralrarex.android.engine.base.Vector2;
import ralrarex.android.ui.Graphics;

public final class Unit {
   public static int sharedValue;
   public static int STATE_IDLE = 0;
   public static int STATE_MOVE = 1;
   public static int STATE_ATTACK = 2;
   public static int STATE_WAIT = 3;
   public static int STATE_RETREAT = 4;
   public static int STATE_HARVEST = 5;
   public static int DISPLAY_WIDTH = 230;
   public static float scaleX = 1.0F;
   public static float scaleY = 1.0F;
   public static int baseTicks = 30;
   public static int baseRadius = 20;
   public static int firstTier = 2;
   public static int MAX_MOVES = 6;
   public static int slotSize = 20;
   public static int firstStep = 3;
   public static int colCount = 2;
   public static int minLevel = 1;
   public static int maxHeight = 16;
   /**
    * Worked out from the constants above: 6 + (16 - 2*3 - (6 - 2)*2) = 6 + 2 = 8. Changing any of
    * MAX_VALUE, maxHeight, firstTier, firstStep or colCount moves it, and it is computed only
    * once, when the class loads.
    */
   public static int panelOffset = MAX_MOVES + (maxHeight - firstTier * firstStep - (MAX_MOVES - firstTier) * colCount);
   public Character board;
   public int mode;
   public int moveCooldown;
   public int action;
   public int waitTicks;
   public int mode2;
   public int animTime;
   public int animFrame;
   public int cooldown;
   public int[] commandLines;
   private int idleTicks;
   public int facing2;
   public int bodyFrame;
   public int slotCooldown;
   public Unit targetUnit;
   public Unit linked;
   public RouteNode location;
   public RouteNode goal;
   public int cityIndex;
   public Cell group;
   public RouteNode home;
   public Vector queue;
   public Vector enemies;
   public boolean active;
   public int attackTimer;
   public int hp;
   public Vector pending2;
   public int[] actionKinds;
   public int[] actionArgs;
   public int[] actionExtras;
   public int maxValue;
   public int carried;
   public int historyCount;
   public boolean finished;
   public Vector pending;
   public boolean looping;
   public Vector animations;
   public int cargo;
   public int cooldown2;
   public int delay;
   public float posX;
   public float posY;
   public int bodyIndex;
   public int capIndex;
   /**
    * Indexed by a bubble kind. The order of the seven entries matters to anything indexing it.
    */
   public static final int[] bubbleSizes = new int[]{24, 50, 24, 54, 12, 40, 20};
   /**
    * Each of the 32 history entries holds four ints.
    */
   public int commandLog[][] = new int[32][4];
   /**
    * This is a percentage compared against a 0..99 roll in applyAction. At 100 the kind 39 branch
    * almost always queues the extra command 29, and at 0 it never does.
    */
   public static int aggression = 100;
   private static GameState world;
   private static Random random;
   private static Vector2 scratchPoint = new Vector2();

   public Unit() {
      this.pending2 = new Vector();
      this.animations = new Vector();
      this.init();
   }

   /**
    * Same setup as the no-argument constructor, then binds the character through setTile after
    * init has run.
    */
   public Unit(Character board) {
      this.pending2 = new Vector();
      this.animations = new Vector();
      this.init();
      this.setTile(board);
   }

   /**
    * Picks the first stats entry in world.tiles that could answer this order. Its slots must equal
    * this unit's age or be 2, it must not be the unit's own stats, and its maxCount must be within
    * 2 of ours: with our maxCount 10, only 8..12 pass. It must also list command.kind among its
    * skillIds and win a roll against its cooldown, which acts as a chance in percent. Returns null
    * when nothing qualifies, so callers must check.
    */
   private CharacterStats findTargetFor(Order command) {
      for(int index = 0; index < world.tiles.length; ++index) {
         CharacterStats candidate = world.tiles[index];
         if ((candidate.slots == this.board.age || candidate.slots == 2) && candidate != this.board.stats && candidate.maxCount >= this.board.stats.maxCount - 2 && candidate.maxCount <= this.board.stats.maxCount + 2) {
            for(int j = 0; j < candidate.skillIds.length; ++j) {
               // The roll is made anew for every matching skill id. A candidate listing the same
               // kind twice gets two chances.
               if (command.kind == candidate.skillIds[j] && Math.abs(random.nextInt()) % 100 < candidate.cooldown) {
                  return candidate;
               }
            }
         }
      }

      return null;
   }

   /**
    * Returns the candidate with the lowest getPriority, skipping types 7, 11 and 12. Ties keep the
    * earliest one in the vector. Returns null for an empty vector or when every entry is skipped.
    */
   private static Cell pickClosest(Vector candidates) {
      Cell found = null;
      if (candidates.size() != 0) {
         int lowScore = Integer.MAX_VALUE;

         for(int index = 0; index < candidates.size(); ++index) {
            Cell cur = (Cell)candidates.elementAt(index);
            if (cur.type != 7 && cur.type != 12 && cur.type != 11) {
               int curScore = cur.getPriority();
               if (curScore < lowScore) {
                  lowScore = curScore;
                  found = cur;
               }
            }
         }
      }

      return found;
   }

   /**
    * Turns arriving at cell o, reached from tile, into a queued script of commands. The checks run
    * in a fixed order and the first match returns. Moving a branch therefore changes which one
    * wins: the armed type 12 case and the availability checks must stay ahead of the base, front
    * and back cells. Any exception is caught here and only printed, so a failure leaves whatever
    * was already queued.
    */
   private void applyAction(Cell o, RouteNode tile) {
      // reported together with the stack trace when something fails
      int stage = 10;

      try {
         // Only an armed type 12 cell reached with mode2 == 1 gets here. It acts only when its
         // priority is 0, and otherwise queues command 25.
         if (this.mode2 == 1 && o.template.armed && o.type == 12) {
            if (o.getPriority() == 0) {
               this.queueCommand(10);
               this.setPosition(16, 2);
               int v1;
               int v2;
               // Side 0 uses a different offset pair than every other side.
               if (o.side == 0) {
                  v1 = o.offsetX(30);
                  v2 = o.offsetY(21);
               } else {
                  v1 = o.offsetX(12);
                  v2 = o.offsetY(24);
               }

               this.setPosition(17, 0);
               this.setBounds(14, v1, v2, this.board.computeCost());
               this.setPosition(17, 0);
               this.setPosition(16, 20);
               // Picks one entry of GameState.codeF at random. An empty table would make this
               // modulo throw.
               int r = Math.abs(random.nextInt()) % GameState.codeF.length;
               this.setBounds(22, GameState.codeF[r], 20, 10);
            } else {
               this.queueCommand(25);
            }

            return;
         }

         stage = 20;
         if (this.mode2 == 0 && !o.isAvailable()) {
            this.queueCommand(3);
            return;
         }

         stage = 30;
         if (this.mode2 == 1 && !o.isAvailable()) {
            this.queueCommand(25);
            return;
         }

         stage = 40;
         if (o.template.kind == 24) {
            this.queueCommand(10);
            this.queueCommand(9);
            return;
         }

         // Reaching the owner's own base cell is handled before the battle cells are checked.
         if (o == o.owner.baseCell) {
            this.queueCommand3(0, 15, 0);
            this.setPosition(16, 2);
            this.queueCommand(3);
            return;
         }

         // The front cell of this unit's battle does nothing when the unit is inactive or mode2 is
         // 1.
         if (o == world.battles[this.cityIndex].frontCell) {
            if (!this.active || this.mode2 == 1) {
               return;
            }

            this.queueCommand(10);
            this.queueCommand(9);
            this.queueCommand(8);
            this.setPosition(1, this.board.computeCost());
            this.queueCommand(7);
            this.setPosition(1, this.board.computeCost());
            return;
         }

         // Reaching the back cell clears active. That is what makes a later front-cell arrival
         // return early.
         if (o == world.battles[this.cityIndex].backCell) {
            this.active = false;
            this.setPosition(16, 0);
            return;
         }

         // Kinds 36 to 38 with mode2 == 1 only move the unit to a free slot when the cell will not
         // take the tile directly.
         if (this.mode2 == 1 && (o.template.kind == 36 || o.template.kind == 37 || o.template.kind == 38)) {
            if (!o.canAccept(tile)) {
               int l = o.findFreeSlot(this);
               RouteNode anchor = o.slots[l];
               this.setBounds(14, anchor.posX, anchor.posY, this.board.computeCost());
               this.queueCommand3(15, 2, 0);
            }

            this.setPosition(16, 14);
            return;
         }

         int i2;
         int r;
         // Everything inside this block runs unless mode2 is 0 and the kind is 38. That one
         // combination falls through to the generic sequence near the end.
         if (this.mode2 != 0 || o.template.kind != 38) {
            if (o.template.mode == 0) {
               if (this.mode2 == 0) {
                  this.queueCommand(10);
                  this.queueCommand(9);
                  r = o.nextSlotId();
                  if (r != -1) {
                     this.setBounds(22, r, 15, 10);
                  }

                  this.setPosition(16, 3);
                  this.queueCommand(13);
                  i2 = o.countBonus();
                  if (i2 > 0) {
                     this.queueCommand3(21, 0, i2);
                  }

                  this.queueCommand(11);
               } else {
                  this.mode = 0;
                  this.setPosition(16, 13);
                  r = Math.abs(random.nextInt());
                  int i = GameState.codeG.length;
                  r %= i;
                  this.setBounds(22, GameState.codeG[r], 15, 0);
               }

               return;
            }

            if (o.template.kind == 39) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               // Snapshot taken before the loop so the later command 32 can restore the original
               // body, facing and cap.
               int savedCap = this.capIndex;
               int savedFacing = this.facing2;
               int savedBody = this.bodyIndex;
               int nextFacing = this.facing2;
               int nextBody = this.bodyIndex;
               Order facingOrder = null;
               Order bodyOrder = null;

               // Scans the transfers for a facing and a body that differ both from the current
               // ones and from the previous pick. The last qualifying transfer wins each. -1 means
               // the transfer offers no change.
               for(int i = 0; i < this.enemies.size(); ++i) {
                  Transfer order = (Transfer)this.enemies.elementAt(i);
                  if (order.target.powerC != -1 && order.target.powerC != nextFacing && order.target.powerC != this.facing2) {
                     nextFacing = order.target.powerC;
                     facingOrder = order.target;
                  }

                  if (order.target.hpA != -1 && order.target.hpA != nextBody && order.target.hpA != this.bodyIndex) {
                     nextBody = order.target.hpA;
                     bodyOrder = order.target;
                  }
               }

               // The facing order is tried first, and the body order only when that finds no
               // match. found stays null when neither order exists.
               CharacterStats found = null;
               if (facingOrder != null) {
                  found = this.findTargetFor(facingOrder);
               }

               if (found == null && bodyOrder != null) {
                  found = this.findTargetFor(bodyOrder);
               }

               int ex = o.offsetX(Machine.rowMixed[o.side][0]);
               int ey = o.offsetY(Machine.rowMixed[o.side][1]);
               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 2);
               this.setBounds(14, ex, ey, this.board.computeCost());
               this.setPosition(16, 1);
               // Sides 0 and 1 first queue the two command 15 steps. Every other side skips them.
               // After that, both paths queue the same script.
               if (o.side != 0 && o.side != 1) {
                  this.setPosition(16, 4);
                  this.queueCommand3(0, 20, 0);
                  // The slot claim is made only when no matching stats were found.
                  if (found == null) {
                     i2 = o.nextSlotId();
                     if (i2 != -1) {
                        this.setBounds(22, i2, 20, 20);
                     }
                  }

                  this.setPosition(16, 5);
                  // With a match, its portrait is shown and the saved look is restored. Without
                  // one, the aggression roll decides whether the new facing and body are applied
                  // through command 29.
                  if (found != null) {
                     this.setPosition(33, found.portraitId);
                     this.queueCommand3(0, 96, 0);
                     this.setPosition(16, 6);
                     this.setBounds(32, savedBody, savedFacing, savedCap);
                  } else {
                     this.queueCommand3(0, 60, 0);
                     this.setPosition(16, 6);
                     int aggro = Math.abs(random.nextInt()) % 100;
                     if (aggro < this.aggression) {
                        this.queueCommand3(0, 20, 0);
                        this.queueCommand3(29, nextFacing, nextBody);
                        this.queueCommand3(0, 30, 0);
                     } else {
                        this.queueCommand3(0, 20, 0);
                     }

                     i2 = o.countBonus();
                     if (i2 > 0) {
                        this.queueCommand3(21, 0, i2);
                     }
                  }

                  this.setPosition(16, 2);
                  this.setBounds(14, tile.posX, tile.posY, this.board.computeCost());
                  this.queueCommand(11);
                  this.queueCommand(3);
               } else {
                  this.queueCommand3(15, 1, 0);
                  this.queueCommand3(15, 2, 0);
                  this.setPosition(16, 4);
                  this.queueCommand3(0, 20, 0);
                  if (found == null) {
                     i2 = o.nextSlotId();
                     if (i2 != -1) {
                        this.setBounds(22, i2, 20, 20);
                     }
                  }

                  this.setPosition(16, 5);
                  if (found != null) {
                     this.setPosition(33, found.portraitId);
                     this.queueCommand3(0, 96, 0);
                     this.setPosition(16, 6);
                     this.setBounds(32, savedBody, savedFacing, savedCap);
                  } else {
                     this.queueCommand3(0, 60, 0);
                     this.setPosition(16, 6);
                     int aggro = Math.abs(random.nextInt()) % 100;
                     if (aggro < this.aggression) {
                        this.queueCommand3(0, 20, 0);
                        this.queueCommand3(29, nextFacing, nextBody);
                        this.queueCommand3(0, 30, 0);
                     } else {
                        this.queueCommand3(0, 20, 0);
                     }

                     i2 = o.countBonus();
                     if (i2 > 0) {
                        this.queueCommand3(21, 0, i2);
                     }
                  }

                  this.setPosition(16, 2);
                  this.setBounds(14, tile.posX, tile.posY, this.board.computeCost());
                  this.queueCommand(11);
                  this.queueCommand(3);
               }

               return;
            }

            if (o.template.kind == 60) {
               // Any mode2 other than 1 drops the whole route and history and switches to state 16
               // straight away.
               if (this.mode2 != 1) {
                  this.clearHistory();
                  this.goal = null;
                  this.home = null;
                  this.location = null;
                  this.setState(16);
                  return;
               }

               if (o.getPriority() == 0) {
                  this.queueCommand(10);
                  this.queueCommand(9);
                  r = o.nextSlotId();
                  if (r != -1) {
                     this.setBounds(22, r, 20, 20);
                  }

                  this.setPosition(16, 21);
                  // The cell stays in pending after this, so it can be handled again later.
                  this.pending.addElement(o);
                  return;
               }

               this.queueCommand(25);
               return;
            }

            if (o.template.kind == 27) {
               // Integer.MAX_VALUE in limit marks an owner whose seats are not used.
               if (o.owner.limit == Integer.MAX_VALUE) {
                  return;
               }

               r = Math.abs(random.nextInt()) % Card.table.length;
               int startColumn = Math.abs(random.nextInt()) % Card.table[r].length;
               boolean found = false;
               Board team = o.owner;
               i2 = startColumn;

               // look for a free seat, starting at a random row and column and wrapping around
               for(int s1 = 0; s1 < team.occupied.length; ++s1) {
                  i2 = startColumn;
                  for(int s2 = 0; s2 < team.occupied[s1].length; ++s2) {
                     if (!team.occupied[r][i2]) {
                        team.occupied[r][i2] = true;
                        found = true;
                        break;
                     }

                     i2 = (i2 + 1 + team.occupied[s1].length) % team.occupied[s1].length;
                  }

                  if (found) {
                     break;
                  }

                  r = (r + 1 + team.occupied.length) % team.occupied.length;
               }

               // No free seat: history is cleared and only command 3 is queued.
               if (!found) {
                  this.clearHistory();
                  this.queueCommand(3);
                  return;
               }

               int ex = this.location.posX + Card.table[r][i2][0];
               int ey = this.location.posY + Card.table[r][i2][1];
               this.setBounds(14, ex, ey, this.board.computeCost());
               this.queueCommand3(15, 0, 0);
               this.setPosition(16, 36);
               // Integer.MAX_VALUE makes this wait step last until something else ends it.
               this.queueCommand3(0, Integer.MAX_VALUE, 0);
               this.setPosition(16, 2);
               this.setBounds(14, this.location.posX, this.location.posY, this.board.computeCost());
               this.queueCommand(3);
               // Counts one more seated unit for the team, only after a seat was claimed.
               ++team.counter;
               return;
            }

            if (o.template.kind == 62) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand3(15, 0, 0);
               this.queueCommand3(0, 4, 0);
               this.setPosition(16, 30);
               this.queueCommand3(0, 40, 0);
               this.queueCommand3(15, 2, 0);
               this.queueUnitCommands(o);
               this.queueCommand(3);
               return;
            }

            if (o.template.kind == 69) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               r = tile.posX + 12;
               i2 = tile.posY - 6;
               this.setPosition(16, 2);
               this.setBounds(14, r, i2, this.board.computeCost());
               this.setPosition(16, 37);
               this.queueUnitCommands(o);
               this.setPosition(16, 2);
               this.setBounds(14, this.home.posX, this.home.posY, this.board.computeCost());
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.template.kind == 51) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               // Sides 0 and 1 stand 12 to the right at the tile's height. Other sides stand 6
               // left and 3 up. For example, tile (100, 50) gives (112, 50) against (94, 47).
               if (o.side != 0 && o.side != 1) {
                  r = tile.posX - 6;
                  i2 = tile.posY - 3;
               } else {
                  r = tile.posX + 6 + 6;
                  i2 = tile.posY - 3 + 3;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 2);
               this.setBounds(14, r, i2, this.board.computeCost());
               // countEligible is called twice. Both calls must agree for the shown count to match
               // the test.
               if (o.countEligible(true) > 0) {
                  this.setPosition(23, o.countEligible(true));
               }

               r = o.nextSlotId();
               if (r != -1) {
                  this.setBounds(22, r, 20, 20);
               }

               this.setPosition(16, 31);
               this.queueCommand3(0, 40, 0);
               if (o.side != 0 && o.side != 1) {
                  this.queueCommand3(15, 1, 0);
               } else {
                  this.queueCommand3(15, 2, 0);
               }

               i2 = o.countBonus();
               if (i2 > 0) {
                  this.queueCommand3(21, 0, i2);
               }

               this.setPosition(16, 2);
               this.setBounds(14, tile.posX, tile.posY, this.board.computeCost());
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            // Categories 1, 2, 3, 4 and 6 share one script shape and differ only in the position
            // code given to command 16.
            if (o.template.category == 1) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 28);
               this.queueUnitCommands(o);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.template.category == 3) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 17);
               this.queueUnitCommands(o);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.template.category == 4) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 29);
               this.queueUnitCommands(o);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.template.category == 2) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 1);
               this.queueUnitCommands(o);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.template.category == 6) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 32);
               this.queueUnitCommands(o);
               this.setPosition(16, 1);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.template.category == 7) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               if (o.side != 0 && o.side != 1) {
                  r = tile.posX - 6;
                  i2 = tile.posY - 3;
               } else {
                  r = tile.posX + 6;
                  i2 = tile.posY - 3;
               }

               this.setPosition(16, 2);
               this.setBounds(14, r, i2, this.board.computeCost());
               this.setPosition(16, 1);
               if (o.side != 0 && o.side != 1) {
                  this.queueCommand3(15, 1, 0);
               } else {
                  this.queueCommand3(15, 2, 0);
               }

               this.setPosition(16, 33);
               this.queueUnitCommands(o);
               this.setPosition(16, 2);
               this.setBounds(14, this.home.posX, this.home.posY, this.board.computeCost());
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.template.category == 8) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               r = tile.posX + 12;
               i2 = tile.posY - 6;
               this.setPosition(16, 2);
               this.setBounds(14, r, i2, this.board.computeCost());
               this.setPosition(16, 39);
               this.queueUnitCommands(o);
               this.setPosition(16, 2);
               this.setBounds(14, this.home.posX, this.home.posY, this.board.computeCost());
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            // Kinds 36 and 37 leave the member list here. With no enemies left, action is reset to
            // -1 and only command 3 follows.
            if (o.template.kind == 36 || o.template.kind == 37) {
               o.members.removeElement(this);
               if (this.enemies.size() == 0) {
                  this.action = -1;
                  this.queueCommand(3);
                  return;
               }
            }

            this.queueCommand(10);
            this.queueCommand(9);
            this.queueCommand(11);
            this.queueCommand(3);
            return;
         }

         // Reached only when mode2 is 0 and the kind is 38. The unit leaves the cell's member list
         // before its script is queued.
         o.members.removeElement(this);
         this.queueCommand(10);
         this.queueCommand(9);
         this.setPosition(16, 23);
         this.queueCommand3(0, 10, 0);
         i2 = o.nextSlotId();
         if (i2 != -1) {
            this.setBounds(22, i2, 20, 20);
         }

         this.setPosition(16, 27);
         this.queueCommand3(0, 20, 0);
         this.setPosition(16, 24);
         this.queueCommand3(0, 10, 0);
         i2 = o.countBonus();
         if (i2 > 0) {
            this.queueCommand3(21, 0, i2);
         }

         // Taken for about half of the values, when the random int is even.
         if (random.nextInt() % 2 == 0) {
            this.enqueueSlot(1, random.nextInt() % 5 + 5, 50);
         }

         this.queueCommand(11);
         this.queueCommand(3);
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("trace:" + stage);
      }

   }

   /**
    * Draws the first queued status effect. The kind in actionKinds[0] picks the effect, and
    * Integer.MAX_VALUE means there is none, so nothing is drawn. actionExtras[0] counts down, so
    * each "N - extras" is the time elapsed since the effect started.
    */
   private void drawStatusIcon(Graphics g, int x, int y) {
      if (this.actionKinds[0] != Integer.MAX_VALUE) {
         if (this.actionKinds[0] == 0) {
            int timeLeft = 24 - this.actionExtras[0];
            int dy = y - 50;
            int frame;
            // For the first 14 ticks the icon rises into place while the frame advances every 2
            // ticks. For example, with 4 elapsed the frame is 2 and the icon sits 10 lower. From
            // 14 onward it holds frame 6.
            if (timeLeft < 14) {
               frame = timeLeft / 2;
               dy += 14 - timeLeft;
            } else {
               frame = 6;
            }

            world.imageSetMain.sprites[59].draw(g, x, dy, world.imageSetMain.frames, frame);
            world.drawSpriteRow(g, this.actionArgs[0], 10, 3, x + 4, dy + 10, 1);
         } else {
            int deathIndex;
            int size;
            int offset2;
            if (this.actionKinds[0] == 1) {
               // The gain eases in between elapsed ticks 10 and 30. With a gain of 40 at 20
               // elapsed, the bar shows 40 * 10 / 20 = 20 of it.
               deathIndex = 50 - this.actionExtras[0];
               offset2 = deathIndex <= 10 ? 0 : (deathIndex >= 30 ? this.actionArgs[0] : this.actionArgs[0] * (deathIndex - 10) / 20);
               size = this.board.fatigueProgress + offset2;
               int offset;
               // A bar passing 100 wraps to the remainder. offset is the elapsed tick at which it
               // reached 100: with fatigue 80 and a gain of 40, (20 / 40) * 20 + 10 = 20. Below
               // 100 no burst is shown.
               if (size > 100) {
                  offset = (int)((100.0F - this.board.fatigueProgress) / this.actionArgs[0] * 20.0F) + 10;
                  size -= 100;
               } else if (size == 100) {
                  offset = (int)((100.0F - this.board.fatigueProgress) / this.actionArgs[0] * 20.0F) + 10;
               } else {
                  offset = Integer.MAX_VALUE;
               }

               world.imageSetMain.draw(g, x - 18, y - 45, 83, 0);
               // Width is given in thousandths, so a size of 100 fills the bar.
               GameState.drawSprite(g, x - 18, y - 45 + 14, world.imageSetMain.sprites[83], world.imageSetMain.frames, 1, size * 1000 / 100, 1000);
               if (deathIndex < 44) {
                  int loss = this.actionArgs[0];
                  // The shown number counts down over ticks 10 to 40. With a gain of 30 at 25
                  // elapsed, it shows 30 - 15 = 15. It disappears from tick 44.
                  if (deathIndex > 10) {
                     loss -= this.actionArgs[0] * (deathIndex - 10) / 30 > 0 ? this.actionArgs[0] * (deathIndex - 10) / 30 : 0;
                  }

                  if (loss >= 0) {
                     GameState.drawNumber(g, world.fontSet, 8, 27, loss, Integer.MAX_VALUE, x + 19 - 24, y - 43, 1);
                  }
               }

               // The burst sprite plays for 16 ticks starting at the wrap point. It steps every 2
               // ticks and bobs 0, -2, -4, -2, then sits at 0.
               if (deathIndex >= offset && deathIndex < offset + 16) {
                  offset2 = (deathIndex - offset) / 2;
                  int dy2 = offset2 < 2 ? 0 - offset2 * 2 : (offset2 < 4 ? (offset2 - 2) * 2 - 4 : 0);
                  world.imageSetMain.sprites[126].draw(g, x - 27, y - 54 + dy2, world.imageSetMain.frames, offset2 % 2);
               }
            } else if (this.actionKinds[0] == 2) {
               deathIndex = 24 - this.actionExtras[0];
               offset2 = this.board.fatigueLevel + this.actionArgs[0];
               // Capped at 100 so size / 25 stays within 0..4.
               size = offset2 > 100 ? 100 : offset2;
               world.imageSetMain.sprites[127].draw(g, x, y - 35, world.imageSetMain.frames, deathIndex / 4 % 2, size / 25);
            } else if (this.actionKinds[0] == 3) {
               deathIndex = 54 - this.actionExtras[0];
               // The portrait appears after 4 ticks, rises 1 pixel per tick for 12 ticks, then
               // holds until tick 30.
               if (deathIndex >= 4) {
                  if (deathIndex < 30) {
                     offset2 = y - 62;
                     offset2 = deathIndex < 12 ? offset2 - deathIndex : offset2 - 12;
                     world.drawPortrait(g, x - 15, offset2, world.effects[this.actionArgs[0]]);
                  }

                  if (deathIndex >= 12 && deathIndex < 20) {
                     deathIndex -= 12;
                     world.imageSetMain.sprites[71].draw(g, x, y - 60, world.imageSetMain.frames, deathIndex);
                  }

                  if (deathIndex >= 34 && deathIndex < 44) {
                     world.drawPortrait(g, x + 3, y - 40, 45);
                  }
               }
            } else if (this.actionKinds[0] == 4) {
               world.imageSetMain.sprites[94].draw(g, x, y - 25, world.imageSetMain.frames, this.actionExtras[0] / 4 % 2);
            } else if (this.actionKinds[0] == 5) {
               deathIndex = 40 - this.actionExtras[0];
               world.imageSetMain.sprites[79].draw(g, x - 12, y - 25, world.imageSetMain.frames, deathIndex / 4 % 10);
            } else if (this.actionKinds[0] == 6) {
               offset2 = this.actionExtras[0];
               deathIndex = y - 15;
               // The number climbs 1 pixel per tick as the counter runs down, ending 15 above y
               // when it reaches 20 below its start.
               int yOffset = deathIndex - (20 - offset2);
               world.drawNumber(g, world.fontSet, 1, 0, this.actionArgs[0], Integer.MAX_VALUE, x, yOffset, 2, true);
            }
         }
      }

   }

   /**
    * Only sides 0 and 1 shift the icon. Each 3 steps of activeSide move it one pixel right and one
    * up. Other sides draw at x, y unchanged.
    */
   private void drawSelectionIcon(Graphics g, int x, int y, int activeSide, int cycleFrame) {
      if (this.group.side == 0) {
         x = x + 8 - 2 + activeSide / 3;
         y = y - 4 + 1 - activeSide / 3;
      } else if (this.group.side == 1) {
         x = x + 4 + 4 + activeSide / 3;
         y = y - 1 - 1 - activeSide / 3;
      }

      world.imageSetMain.sprites[25].draw(g, x, y, world.imageSetMain.frames, cycleFrame, 0);
   }

   /**
    * Layers body, then head or back, then hair. Facing 1 draws the back frame and skips the body
    * layer. Every 8 steps of selected toggle a one-pixel bob: the head takes frame 1 while the
    * hair moves up one pixel.
    */
   private static void drawLayeredSprite(Graphics g, int x, int y, int cycleFrame, int activeIndex, int slot, int kind, int facing, int selected) {
      int body = Character.bodyPalette[kind];
      int head = Character.sideFrames[kind];
      int nex = Character.hairPalette[kind];
      int back = facing == 1 ? Character.backFrames[kind] : head;
      if (facing != 1) {
         GameState.drawSprite(g, x, y, world.tabSide.sprites[body], world.tabSide.palettes[cycleFrame], 0);
      }

      GameState.drawSprite(g, x, y, world.tabMenu.sprites[back], world.tabMenu.palettes[activeIndex], selected / 8 % 2);
      GameState.drawSprite(g, x, y + 1 - selected / 8 % 2, world.tabInfo.sprites[nex], world.tabInfo.palettes[slot], 0);
   }
}
