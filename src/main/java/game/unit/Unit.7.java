package game.unit;

import game.data.Character;
import app.data.GameState;
import java.util.Random;
import java.util.Vector;

/**
 * Movement state for one unit: a fixed-length action queue, a route through the nodes of its
 * battle, a command log and an anchor countdown; world and random are shared by every instance.
 */
public final class Unit {
    private static GameState world;

    private static Random random;


    public static int STATE_MOVE = 1;
    public static int STATE_ATTACK = 2;


    // Command
    public int historyCount = 0;

    
    // queued actions: kind, argument and countdown until the action runs
    public int[] actionKinds;
    public int[] actionArgs;
    public int[] actionExtras;

    
    // body parameters
    public Character board;
    public int mode2;
    public int cityIndex;
    public float posX;
    public float posY;
    public int animTime;
    public int facing2;
    public int bodyIndex;
    public int capIndex;
    public int animFrame;
    public int anchorX;
    public int anchorY;
    public int anchorH;
    public RouteNode location;
    public RouteNode goal;                
    public RouteNode home;                



    public Cell group;
    public Vector queue;

    // runtime
    public int attackTicks;
    public Vector animations = new Vector();

    // command history
    public int[][] commandLog;

    // ----------------------------------------------------------------------
    public final void popCommand(boolean complete) {
        int j;

        // Integer.MAX_VALUE in actionKinds marks an empty slot, so an empty head makes this a
        // no-op.
        if (this.actionKinds[0] == Integer.MAX_VALUE) {
            return;
        }

        // actionExtras[0] is the head's countdown; the head only resolves once it drops below
        // zero, so a countdown of 2 takes three calls.
        this.actionExtras[0]--;
        if (this.actionExtras[0] >= 0) {
            return;
        }

        // Only a completed action applies its effect and shifts the queue forward; otherwise the
        // head is blanked in place and the later entries stay where they are.
        if (complete) {
            if (this.actionKinds[0] == 0) {
                world.addEnergy(this.actionArgs[0]);
            } else if (this.actionKinds[0] == 1) {
                this.board.addFatigue(this.actionArgs[0]);
            } else if (this.actionKinds[0] == 2) {
                this.board.addMorale(this.actionArgs[0]);
            } else {
                int[] arrayKind = this.actionKinds;
            }

            // Shift every entry one slot toward the front, so the next action becomes the head.
            j = 0;
            while (j + 1 < this.actionKinds.length) {
                this.actionKinds[j] = this.actionKinds[j + 1];
                this.actionArgs[j] = this.actionArgs[j + 1];
                this.actionExtras[j] = this.actionExtras[j + 1];
                j++;
            }

            // The freed tail slot is blanked with the same MAX_VALUE sentinel.
            this.actionKinds[this.actionKinds.length - 1] = Integer.MAX_VALUE;
            this.actionArgs[this.actionArgs.length - 1] = Integer.MAX_VALUE;
            this.actionExtras[this.actionExtras.length - 1] = Integer.MAX_VALUE;
        } else {
            this.actionKinds[0] = Integer.MAX_VALUE;
            this.actionArgs[0] = Integer.MAX_VALUE;
            this.actionExtras[0] = Integer.MAX_VALUE;
        }
    }
    // ----------------------------------------------------------------------
    public final boolean findRoute(RouteNode start, RouteNode destination) {
        this.animations.removeAllElements();
        RouteNode from = null;
        boolean found;

        // starting
        if(start == null) {
            if(this.mode2 == 0) {
                // Math.abs of a remainder keeps the index in [0, length); the cell and node arrays
                // must be non-empty or the modulo throws.
                int cellId = Math.abs(random.nextInt() % world.battles[this.cityIndex].cells.length);
                Cell curr_cell = world.battles[this.cityIndex].cells[cellId];
                int nodeId = Math.abs(random.nextInt() % curr_cell.nodes.length);
                RouteNode node = curr_cell.nodes[nodeId];
                from = node;
            } else {
                // In mode2 1 a unit always starts on a random node of the first cell.
                Cell curr_cell = world.battles[this.cityIndex].cells[0];
                RouteNode firstCellNode = curr_cell.nodes[Math.abs(random.nextInt() % curr_cell.nodes.length)];
                from = firstCellNode;
            }

            // The position snaps to the chosen start node only when no start was given.
            this.posX = from.posX;
            this.posY = from.posY;
        } else {
            from = start;
        }

        // no destination: pick another random node of the battle
        if(destination == null) {
            if(this.mode2 == 0) {
                int cellId = Math.abs(random.nextInt() % world.battles[this.cityIndex].cells.length);
                Cell curr_cell = world.battles[this.cityIndex].cells[cellId];
                int nodeId = Math.abs(random.nextInt() % curr_cell.nodes.length);
                RouteNode randomNode = curr_cell.nodes[nodeId];
                // With no destination, the random node replaces from while destination stays null.
                from = randomNode;
            } else {
                found = false;
                return found;
            }
        }

        // A route to the same node is reported as not found.
        if(from == destination) {
            found = false;
            return found;
        } else{
              
            // build path
            world.displaySlots[this.cityIndex].findPath(from, destination, this.animations, true);

              // The path is read from its end: the last element is the node the unit stands on and
              // the one before it is the next step.
              if(this.animations.size() > 1) {
                RouteNode lastNode = (RouteNode) this.animations.lastElement();
                int nextIndex = this.animations.size() - 2;
                RouteNode nextNode = (RouteNode) this.animations.elementAt(nextIndex);

                if(this.mode2 == 1 && this.goal != null) {
                  // In mode2 1 the current leg is kept only when the new first step runs parallel
                  // to it and points the same way on both axes (products of the deltas not
                  // negative); otherwise goal is set to location and the starting node stays in
                  // animations.
                  if(GameState.areParallel(this.location.posX, this.location.posY
                  , this.goal.posX, this.goal.posY, lastNode.posX, lastNode.posY, nextNode.posX, nextNode
                  .posY) && (this.goal .posX - this.location.posX) * (nextNode.posX - lastNode.posX) >= 0
                  && (this.goal.posY - this.location.posY) * (nextNode.posY - lastNode.posY) >= 0) {
                    this.location = lastNode;
                    this.animations.removeElement(this.location);
                    this.goal = nextNode;
                  } else {
                    this.location = lastNode;
                    this.goal = this.location;
                  }
                } else {
                  this.location = lastNode;
                  this.animations.removeElement(this.location);
                  this.goal = nextNode;
                }

                this.home = destination;
                found = true;
                return found;
            } else {
                found = false;
            }
        }

        return found;
    }

    // ----------------------------------------------------------------------
    public final void destroy() {
        this.setState(2);

        for(int row = 0; row < world.cellsA.length; row++) {
            for(int col = 0; col < world.cellsA[row].size(); col++) {
                Cell cell = (Cell)world.cellsA[row].elementAt(col);
                    for(int element_cell = 0; element_cell < cell.units.size(); ++element_cell) {
                        if((Unit)cell.units.elementAt(element_cell) == this) {
                            // The inner loop breaks right after removal, so the shifted list is
                            // not walked further.
                            cell.units.removeElement(this);
                        break;
                    }
                }
            }
        }

        for(int row = 0; row < world.cellsB.length; row++) {
            for(int col = 0; col < world.cellsB[row].size(); col++) {
                Cell cell = (Cell) world.cellsB[row].elementAt(col);
                for(int element_cell = 0; element_cell < cell.units.size();element_cell++) {
                    if((Unit) cell.units.elementAt(element_cell) == this) {
                        cell.units.removeElement(this);
                    break;
                    }
                }
            }
        }

        this.clearHistory();
        this.release();

        // 重生
        this.queue.addElement(world.battles[this.cityIndex].entry);
        // The random delay falls in 10..39 ticks.
        int Ticks = Math.abs(random.nextInt()) % 30 + 10;
        int route_id = Math.abs(random.nextInt()) % GameState.respawnTargets.length;
        this.setBounds(22, GameState.respawnTargets[route_id], 20, Ticks);
        // The position is truncated to int before comparing, so a unit is moved back to its
        // location only when off it by a whole unit.
        if(this.location.posX != (int) this.posX || this.location.posY != (int) this.posY) {
            int energy = this.board.computeCost();
            // The cost of this move is never below 460.
            if(energy < 460) {
                energy = 460;
            }

            this.setBounds(14, this.location.posX, this.location.posY, energy);
        }

        this.queueCommand(3);
    }

    public final void queueCommand(int cmd) {
        this.recordCommand(cmd, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public final void queueTimedCommand(int cmd, int arg1) {
        this.insertCommand(cmd, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, arg1);
    }

    public final void queueCommand3(int cmd, int arg1, int arg2) {
        this.recordCommand(cmd, arg1, arg2, Integer.MAX_VALUE);
    }

    public final void queueCommand4(int cmd, int arg1, int arg2, int arg3) {
        this.insertCommand(cmd, arg1, arg2, Integer.MAX_VALUE, arg3);
    }

    /**
     * A no-op while anchorX is -1. anchorH counts down first; once it is at zero, each call lowers
     * anchorY, and the anchor is cleared when anchorY goes below zero.
     */
    public final void tickCooldown(boolean advance) {
        if (this.anchorX == -1) {
            return;
        }

        if (advance && this.anchorH > 0) {
            this.anchorH--;
        }

        if (this.anchorH <= 0) {
            this.anchorY--;
            if (this.anchorY < 0) {
                this.setAnchor(-1, -1, -1);
            }
        }
    }

    public final void resetState() {
        // animFrame stays -1 unless getStatA() returns 3, in which case board.age picks 111 or
        // 110.
        this.cityIndex = pickRandomActiveUnit();
        this.animFrame = -1;

        if (world.getStatA() == 3) {
            if (this.board.age == 0) {
                this.animFrame = 111;
            } else {
                this.animFrame = 110;
            }
        }

        // Command 4 is queued before command 2.
        this.queueCommand(4);
        this.queueCommand(2);
    }

    public final void setCombatMode(int city) {
        this.mode2 = 1;
        cityIndex = city;
        // attackTicks starts from the same value as the city index.
        this.attackTicks = cityIndex;

        if (this.board.age == 0) {
            this.facing2 = 80;
        } else {
            this.facing2 = 81;
        }

        this.bodyIndex = -1;
        this.capIndex = this.board.effectiveFocus(true);
        this.board.isReady = false;
    }

    public final void queueCommandTriple(int cmd, int arg1, int arg2) {
        this.insertCommand(cmd, arg1, Integer.MAX_VALUE, Integer.MAX_VALUE, arg2);
    }

    /**
     * Blanks only the first historyCount rows of commandLog.
     */
    public final void clearHistory() {
        for(int i = 0; i < this.historyCount; i++) {
            for(int i2 = 0; i2 < this.commandLog[i].length; i2++) {
                this.commandLog[i][i2] = Integer.MAX_VALUE;
            }
        }

        this.historyCount = 0;
    }

    public final void removeFirstHistory() {
        if(this.historyCount > 0) {
            int i;

            // Each row takes the values of the row below it, so commandLog needs more than
            // historyCount rows, or the last pass reads past the end.
            for(i = 0; i < this.historyCount; ++i) {
                this.commandLog[i][0] = this.commandLog[i + 1][0];
                this.commandLog[i][1] = this.commandLog[i + 1][1];
                this.commandLog[i][2] = this.commandLog[i + 1][2];
                this.commandLog[i][3] = this.commandLog[i + 1][3];
            }

            i = this.historyCount - 1;
            this.commandLog[i][0] = Integer.MAX_VALUE;
            this.commandLog[i][1] = Integer.MAX_VALUE;
            this.commandLog[i][2] = Integer.MAX_VALUE;
            this.commandLog[i][3] = Integer.MAX_VALUE;
            --this.historyCount;
        }

    }

    // ----------------------------------------------------------------------
}
