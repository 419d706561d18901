/*
 * Holds one step row from a tab-separated table with two command grids: effects is only searched
 * for opcodes in column 1, while rewards is run through game.runCommands. prepare runs the rewards
 * unfinished, reserves ten times amount and queues nextId; finishStep runs them finished, releases
 * the same amount and counts a repeat; run moves to phase 2, queues bonusId and shows the message.
 */
package game.data;

import ralrarex.android.util.StringUtil;

public final class ScriptStep extends GameObject {
    public String name;
    public int cost;
    public int amount;
    public boolean isSpecial;
    public int rank;
    public int kind;
    public int[][] effects;
    public int[][] rewards;
    public int nextId;
    public int bonusId;
    public int prevIndex;
    public String message;
    public int phase;
    public int repeatCount;

    public ScriptStep() {
    }

    public ScriptStep(String str) {
        String[] fields = StringUtil.split(str, "\t", true);
        this.index = Integer.parseInt(fields[0]);
        this.name = fields[1];
        this.cost = Integer.parseInt(fields[2]);
        this.amount = Integer.parseInt(fields[3]);
        this.isSpecial = Integer.parseInt(fields[4]) != 0;
        this.rank = Integer.parseInt(fields[5]);
        this.kind = Integer.parseInt(fields[6]);
        this.effects = ItemData.parseGrid(fields[7]);
        this.rewards = ItemData.parseGrid(fields[8]);
        this.nextId = Integer.parseInt(fields[9]);
        this.bonusId = Integer.parseInt(fields[10]);
        this.message = fields[11];
    }

    private void playEffects(boolean finished) {
        game.runCommands(this.rewards, null, null, 0, finished);
    }

    /**
     * prevIndex holds cost from here until finishStep zeroes it; finishStep is the pair of this
     * call, releasing the same amount * 10 reserved here.
     */
    public final void prepare() {
        this.phase = 0;
        this.playEffects(false);
        this.prevIndex = this.cost;
        game.reserve(this.amount * 10);
        // A negative nextId means no event.
        if (this.nextId >= 0) {
            game.queueEvent(this.nextId);
        }
    }

    public final void finishStep() {
        this.playEffects(true);
        this.prevIndex = 0;
        game.release(this.amount * 10);
        ++this.repeatCount;
    }

    /**
     * Column 2 is one-based: a row {x, 46, 3} gives 2; -1 when no row has opcode 46 or there are
     * no effects.
     */
    public final int findSeqIndex() {
        if (this.effects != null) {
            for (int i = 0; i < this.effects.length; ++i) {
                if (this.effects[i][1] != 46) continue;
                return this.effects[i][2] - 1;
            }
            return -1;
        }
        return -1;
    }

    public final int findCode3Index() {
        if (this.effects != null) {
            for (int i = 0; i < this.effects.length; ++i) {
                if (this.effects[i][1] != 3) continue;
                return this.effects[i][2] - 1;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Opcodes 40 to 43 map to 0 to 3 for the first row carrying any of them; rows with other
     * opcodes are skipped.
     */
    public final int classifyOpcode() {
        if (this.effects != null) {
            for (int i = 0; i < this.effects.length; ++i) {
                switch (this.effects[i][1]) {
                    case 40: {
                        return 0;
                    }
                    case 41: {
                        return 1;
                    }
                    case 42: {
                        return 2;
                    }
                    case 43: {
                        return 3;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    public final void run() {
        // one-time event for the first step carrying opcode 66
        if (game.playRecord.values[132] == 0 && this.effects != null) {
            boolean found = false;
            for (int i = 0; i < this.effects.length; ++i) {
                if (this.effects[i][1] != 66) continue;
                found = true;
                break;
            }
            // playRecord.values[132] records that event 159 was queued, so it is queued only once
            // per record.
            if (found) {
                game.queueEvent(159);
                game.playRecord.values[132] = 1;
            }
        }
        this.phase = 2;
        if (this.bonusId != -1) {
            game.queueEvent(this.bonusId);
        }
        game.showMessage(this.message);
    }
}
