/*
 * Holds one plan row from a tab-separated table and moves it through states 0 (idle), 1 (offered),
 * 2 (under way) and 3 (finished). tryStart checks the conditions grid and, on success, activate
 * offers the plan; begin charges its fee and sets state 2; tryComplete checks the actions grid and
 * stop closes it. Type 2 plans bind a character, type 1 a floor index kept in selectedIndex, type
 * 4 tracks floor opening through refresh, and the rest check the grids with no argument. readState
 * and writeState save the changing fields in one order, and reset readies the plan again.
 */
package game.data;

import app.data.GameState;
import game.unit.Board;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class TaskNode extends GameObject {
    public String title;
    public String description;
    /**
     * For type 2 the chosen character's personId, which also indexes game.characters; -1 after a
     * type-2 success, which reset turns into Integer.MAX_VALUE.
     */
    public int targetId;
    public int type;
    /**
     * Money charged by begin when positive.
     */
    public int flags2;
    public int priority;
    public int[] params;
    public boolean repeatable;
    public int[][] conditions;
    public int[][] actions;
    /**
     * failId, successId and tailId are event or stage ids, negative for none.
     */
    public int failId;
    public int successId;
    public int tailId;
    public boolean running;
    public int state;
    /**
     * Times stop has run since the last reset, success or not; activate starts the tail stage only
     * while it is 0.
     */
    public int hitCount;
    /**
     * Type 1: floor index; type 2: the character's personId; -1 after a success.
     */
    public int selectedIndex;
    public boolean done;
    /**
     * Set when a plan that is not repeatable has succeeded (stop(true)): it stays finished (state
     * 3) instead of being put back to 0 at midnight with the others. Saved.
     */
    public boolean locked;
    /**
     * The plan notice: set when the plan is offered (activate), cleared when the player opens the
     * list of plans to deal with (ShopScreen mode 25). While a running plan still has it, the
     * menu marks 計画 (ShopScreen's notice flags). Saved.
     */
    public boolean notified;
    /**
     * The step an extension plan (type 4) stands at: the place in Board.ids (the order in which
     * floors are added) of the first floor not open yet, Board.ids.length when all are open; -1
     * for other plans. Worked out again by refresh() from the floors, so not saved.
     */
    public int subKind = -1;
    /**
     * One array shared by all plans to pass the single argument to checkConditions; it is
     * overwritten before each call.
     */
    private static int[] argBuffer = new int[1];

    public TaskNode() {
        this.running = false;
        this.done = false;
    }

    public TaskNode(String str) {
        this.running = false;
        this.done = false;
        String[] fields = StringUtil.split(str, "\t", true);
        this.index = Integer.parseInt(fields[0]);
        this.title = fields[1];
        this.description = fields[2];
        this.description = this.description.replace('\r', '\n');
        this.targetId = Integer.parseInt(fields[3]);
        this.type = Integer.parseInt(fields[4]);
        this.flags2 = Integer.parseInt(fields[5]);
        this.priority = Integer.parseInt(fields[6]);
        String[] params = StringUtil.split(fields[7], ",", true);
        this.params = new int[params.length];
        for (int i = 0; i < params.length; ++i) {
            this.params[i] = Integer.parseInt(params[i]);
        }
        this.repeatable = Integer.parseInt(fields[8]) != 0;
        this.conditions = ItemData.parseGrid(fields[9]);
        this.actions = ItemData.parseGrid(fields[10]);
        this.failId = Integer.parseInt(fields[11]);
        this.successId = Integer.parseInt(fields[12]);
        this.tailId = Integer.parseInt(fields[13]);
        if (game == null) {
            game = GameState.getInstance();
        }
        this.running = false;
        this.state = 0;
    }

    /**
     * Must read in the order writeState writes.
     */
    public final void readState(InputStream in) {
        this.running = StreamUtil.readBoolean(in);
        this.targetId = StreamUtil.readInt(in);
        this.state = StreamUtil.readInt(in);
        this.hitCount = StreamUtil.readInt(in);
        this.selectedIndex = StreamUtil.readInt(in);
        this.done = StreamUtil.readBoolean(in);
        this.locked = StreamUtil.readBoolean(in);
        this.notified = StreamUtil.readBoolean(in);
    }

    public final void writeState(OutputStream out) throws IOException {
        StreamUtil.writeBoolean(out, this.running);
        StreamUtil.writeInt(out, this.targetId);
        StreamUtil.writeInt(out, this.state);
        StreamUtil.writeInt(out, this.hitCount);
        StreamUtil.writeInt(out, this.selectedIndex);
        StreamUtil.writeBoolean(out, this.done);
        StreamUtil.writeBoolean(out, this.locked);
        StreamUtil.writeBoolean(out, this.notified);
    }

    public final boolean tryStart(Character character) {
        boolean ok = false;
        // Only a plan that is not running and in state 0 starts, and a repeatable one also needs
        // hitCount at or below 0; character is read only for type 2, so tryStartNoArg suits the
        // other types.
        if (!this.running && (!this.repeatable || this.hitCount <= 0) && this.state == 0) {
            if (this.type == 2) {
                UnitData unit = this.findLinkedGroup();
                if (unit == null) {
                    return false;
                }
                // A type-2 candidate must have stateKind 0, be locked, be in no plan already
                // (lastService, which activate sets) and not hold the linked group as its active
                // item.
                if (character.stateKind != 0) {
                    return false;
                }
                if (!character.isLocked) {
                    return false;
                }
                if (character.lastService != null) {
                    return false;
                }
                if (character.activeItem == unit) {
                    return false;
                }
                // only characters whose item is not already listed by the unit qualify
                boolean special = true;
                for (int i = 0; i < unit.skills.length; ++i) {
                    if (character.currentFacility.index != unit.skills[i]) continue;
                    special = false;
                    break;
                }
                // Besides the unit's skills, its cost and hitRate values also rule out the
                // character's current facility.
                if (special) {
                    if (character.currentFacility.index == unit.cost) {
                        special = false;
                    }
                    if (character.currentFacility.index == unit.hitRate) {
                        special = false;
                    }
                }
                if (special) {
                    argBuffer[0] = character.personId;
                    ok = game.checkConditions(this.conditions, argBuffer);
                    if (ok) {
                        this.selectedIndex = character.personId;
                        this.targetId = character.personId;
                    }
                } else {
                    ok = false;
                }
            } else if (this.type == 1) {
                // try every section once, starting at a random one
                int start = GameState.randomInt(game.floors.length);
                for (int i = 0; i < game.floors.length; ++i) {
                    argBuffer[0] = start;
                    ok = game.checkConditions(this.conditions, argBuffer);
                    if (ok) {
                        this.selectedIndex = start;
                        break;
                    }
                    // Wraps round: with five floors and start 3 the order is 3, 4, 0, 1, 2.
                    start = (++start + game.floors.length) % game.floors.length;
                }
            } else {
                ok = game.checkConditions(this.conditions, null);
            }
            if (ok) {
                this.activate();
            } else {
                this.running = false;
            }
        }
        return ok;
    }

    public final void jumpToFail() {
        if (this.failId >= 0) {
            game.queueEvent(this.failId);
        }
    }

    /**
     * Column 2 of the first opcode-47 action, or -1.
     */
    public final int findTargetIndex() {
        for (int i = 0; i < this.actions.length; ++i) {
            if (this.actions[i][1] != 47) continue;
            return this.actions[i][2];
        }
        return -1;
    }

    public final UnitData findLinkedGroup() {
        int gi = -1;
        for (int i = 0; i < this.actions.length; ++i) {
            if (this.actions[i][1] != 45) continue;
            gi = this.actions[i][3];
            break;
        }
        // Column 3 of the first opcode-45 action indexes game.coordinations.
        return gi == -1 ? null : game.coordinations[gi];
    }

    public final int findAltIndex() {
        for (int i = 0; i < this.actions.length; ++i) {
            if (this.actions[i][1] != 53) continue;
            return this.actions[i][2];
        }
        return -1;
    }

    public final boolean tryStartNoArg() {
        return this.tryStart((Character) null);
    }

    public final void activate() {
        this.running = true;
        this.state = 1;
        this.notified = true;
        // The tail stage runs only on the first offer (hitCount 0) and reads
        // game.characters[targetId], so targetId must index it here; it gets the character, its
        // top, bottom and middle looks and this plan's index.
        if (this.tailId >= 0 && this.hitCount == 0) {
            int tid = this.targetId;
            Character character = game.characters[tid];
            game.startStage(this.tailId, null, new int[]{tid, character.getTopIndex(false), character.getBottomIndex(false), character.getMiddleIndex(false), this.index});
        }
        // Task 11 is added once, whichever plan is offered.
        if (!game.hasTask(game.tasks[11])) {
            game.addTask(game.tasks[11]);
        }
        // Marks the character as busy, so tryStart turns it away from other plans until stop.
        if (this.type == 2) {
            game.characters[this.targetId].lastService = this;
        }
    }

    /**
     * Completes only from state 2, set by begin; the actions grid is checked with the character,
     * the floor or no argument, by type.
     */
    public final boolean tryComplete() {
        boolean ok = false;
        if (this.running && this.state == 2) {
            if (this.type == 2) {
                argBuffer[0] = this.targetId;
                ok = game.checkConditions(this.actions, argBuffer);
            } else if (this.type == 1) {
                argBuffer[0] = this.selectedIndex;
                ok = game.checkConditions(this.actions, argBuffer);
            } else {
                ok = game.checkConditions(this.actions, null);
            }
            if (ok) {
                this.stop(true);
            }
        }
        return ok;
    }

    /**
     * Runs on success and failure alike: either way the plan ends in state 3, hitCount rises and a
     * type-2 character is freed.
     */
    public final void stop(boolean ok) {
        if (ok && this.successId >= 0) {
            game.queueEvent(this.successId);
        }
        if (this.type == 2) {
            game.characters[this.targetId].lastService = null;
        }
        if (ok) {
            // On success the linked group's counter rises, and its gold event is queued only when
            // the counter was 0 and the id is not negative.
            if (this.type == 2) {
                UnitData unit = this.findLinkedGroup();
                if (unit.counter == 0 && unit.gold >= 0) {
                    game.queueEvent(unit.gold);
                }
                ++unit.counter;
                this.targetId = -1;
            }
            this.selectedIndex = -1;
            // Only success locks a non-repeatable plan; a failed one can be reset.
            if (!this.repeatable) {
                this.locked = true;
            }
        }
        this.running = false;
        this.state = 3;
        ++this.hitCount;
    }

    /**
     * selectedIndex must still name the character or floor, so this serves a plan not yet closed
     * by stop(true), which sets it to -1.
     */
    public final String getDisplayTitle() {
        String ret = this.title;
        if (this.type == 2) {
            ret = StringUtil.format(LocaleUtil.translate(ret), game.characters[this.selectedIndex].getFullName());
        } else if (this.type == 1) {
            int idx = this.selectedIndex;
            ret = StringUtil.format(LocaleUtil.translate(ret), Board.sectionNames[idx]);
        }
        return ret;
    }

    public final String getDisplayText() {
        String ret = this.description;
        if (this.type == 1) {
            int idx = this.selectedIndex;
            ret = StringUtil.format(LocaleUtil.translate(ret), Board.sectionNames[idx]);
        }
        return ret;
    }

    /**
     * Type 1 returns the floor; otherwise the first action row with opcode 47 or 53 gives column 3
     * and one with 49 gives column 2, while findTargetIndex takes column 2 of opcode 47.
     */
    public final int getTargetIndex() {
        if (this.type == 1) {
            return this.selectedIndex;
        }
        for (int j = 0; j < this.actions.length; ++j) {
            if (this.actions[j][1] == 47) {
                return this.actions[j][3];
            }
            if (this.actions[j][1] == 53) {
                return this.actions[j][3];
            }
            if (this.actions[j][1] != 49) continue;
            return this.actions[j][2];
        }
        return -1;
    }

    /**
     * Charges flags2 through game.chargeMoney with 4 when positive and, for every type but 3,
     * queues failId.
     */
    public final void begin() {
        this.state = 2;
        if (this.flags2 > 0) {
            game.chargeMoney(4, (long) this.flags2);
        }
        if (this.type != 3) {
            this.jumpToFail();
        }
    }

    /** Works out again what follows from the shop for this plan: subKind. */
    public final void refresh() {
        // With Board.ids {2, 5, 7} and floors 2 and 5 open but 7 not, subKind is 2; with all three
        // open it is 3.
        this.subKind = -1;
        if (this.type == 4) {
            this.subKind = Board.ids.length;
            for (int ix = 0; ix < Board.ids.length; ix++) {
                if (!game.floors[Board.ids[ix]].active) {
                    this.subKind = ix;
                    break;
                }
            }
        }
    }

    /**
     * locked is left as is, and a targetId of -1 from a type-2 success becomes Integer.MAX_VALUE
     * while any other value is kept.
     */
    public final void reset() {
        this.running = false;
        this.state = 0;
        this.hitCount = 0;
        this.selectedIndex = 0;
        this.done = false;
        this.notified = false;
        if (this.targetId == -1) {
            this.targetId = Integer.MAX_VALUE;
        }
    }
}
