/*
 * Holds one contest row read from a tab-separated table together with the player's standing in it.
 * During a round updateMax keeps the largest figure of the contest's kind, computeResult turns a
 * figure into a rank from 1 (best) to 999 through the twenty limits, and grantReward pays money or
 * medals for that rank. finishRound then keeps the rank as bestResult if the round was entered
 * through onRegistered, and clears the round. readState and writeState carry the per-round fields
 * in one fixed order, and resetAll returns them to a new game's values.
 */
package game.data;

import app.shop.BaseScene;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class PrizeRecord extends GameObject {
    public String name;
    public boolean flag;
    public int kind;
    public String text;
    public int category;
    public int baseValue;
    public int index4;
    public int mode;
    public float ratio;
    public int slot;
    public int sequence;
    /**
     * Parsed from the comma list of field 12, which must hold at least twenty numbers; any beyond
     * the twentieth are ignored.
     */
    public long[] limits;
    public boolean initialFlag;

    /**
     * Integer.MAX_VALUE until computeResult runs in a round; finishRound and resetAll put it back.
     */
    public int result = Integer.MAX_VALUE;
    /**
     * Rank of the last round the player entered, copied by finishRound; kind 3 uses it to hold
     * back a new rank.
     */
    public int bestResult = Integer.MAX_VALUE;
    /**
     * Lowest rank ever computed; grantReward sets it to 0 after the first-place event, and as
     * ranks are at least 1 it then stays 0 until resetAll.
     */
    public int minResult = Integer.MAX_VALUE;
    public boolean pending = false;
    /**
     * The entered round's last computed result placed within the prizes (result <= sequence, the
     * number of prize places): set by computeResult (GameScreen runs it for every contest in month
     * 11 and counts the entered ones that placed), cleared with the round by finishRound. The winner's
     * screen of month 2 opens for a contest that is pending and qualified. Saved with the round.
     */
    public boolean qualified = false;
    /**
     * The figure ranked: updateMax raises it for kinds 1, 2, 4, 5 and 6, and computeResult sets it
     * for kinds 0 and 3.
     */
    public long value;
    /**
     * Rounds of the contest held so far (finishRound counts each); the contest is offered for entry
     * (ShopScreen mode 67) once this reaches baseValue (ranking.txt field 6). Saved; resetAll
     * starts it again.
     */
    public int progress;

    private final int[] costTable = new int[]{0, 222222, 444444, 666666, 888888, 1111111, 1333333, 1555555, 1777777, 1999999};

    public static final String[] labels = new String[]{"平均清潔度", "最高資金", "月間売上", "月間利益", "店員カリスマ", "年間来客", " 陳列数 "};
    public static final int[] thresholds = new int[]{999, 900, 750, 500, 300, 100, 50, 10, 0};

    /**
     * Shared by all records; rankOf reads it digit by digit and as the factor of its fallback
     * curve.
     */
    public static long unitValue = 10;

    public PrizeRecord() {
    }

    public PrizeRecord(String str) {
        String[] fields = StringUtil.split(str, "\t", true);
        this.index = Integer.parseInt(fields[0]);
        this.name = fields[1];
        this.flag = Integer.parseInt(fields[2]) == 1;
        this.kind = Integer.parseInt(fields[3]);
        this.text = fields[4];
        this.text = this.text.replace('\r', '\n');
        this.category = Integer.parseInt(fields[5]);
        this.baseValue = Integer.parseInt(fields[6]);
        this.index4 = Integer.parseInt(fields[7]);
        this.mode = Integer.parseInt(fields[8]);
        this.ratio = Float.parseFloat(fields[9]);
        this.slot = Integer.parseInt(fields[10]);
        this.sequence = Integer.parseInt(fields[11]);
        String[] limitFields = StringUtil.split(fields[12], ",", true);
        this.limits = new long[20];
        for (int i = 0; i < this.limits.length; ++i) {
            this.limits[i] = Long.parseLong(limitFields[i]);
        }
        this.initialFlag = this.flag;
    }

    // Ranks 1..21 come from the limit table; values below the lowest limit get ranks from a fitted curve, capped at 999.
    private int rankOf(long n) {
        int rank;
        // Table branch: the first limit that n falls short of, at i, gives 21 - i, so n between
        // limits[0] and limits[1] is rank 20, and n at or above every limit keeps rank 1.
        if (n >= this.limits[0]) {
            rank = 1;
            for (int i = 0; i < this.limits.length; ++i) {
                if (n >= this.limits[i]) continue;
                rank = 21 - i;
                break;
            }
        } else {
            // Below limits[0] a divisor is built from each decimal digit of unitValue through
            // costTable; with unitValue 10 and limits[0] 5000000 the scale is 10 / (50000000 /
            // 5000000) = 1, digit 0 adds nothing and digit 1 adds 222222 * 10 = 2222220.
            long remaining = unitValue;
            long divisor = 0L;
            long place = 1L;
            while (remaining > 0L) {
                long digit = remaining % 10L;
                divisor += (long) this.costTable[(int) digit] / (10.0f / (float) (50000000L / this.limits[0])) * place;
                remaining /= 10L;
                place *= 10L;
            }
            long step = this.limits[0] / 10000L;
            // Held at 1 so the curve never divides by zero, as when limits[0] exceeds 50000000 and
            // every term truncates to 0.
            if (divisor == 0L) {
                divisor = 1L;
            }
            // Rank is 1021 - i at the first i where n is below unitValue * i^4 / divisor + i *
            // step; in the example (step 500) n = 50000 clears i = 99 (432 + 49500) but not i =
            // 100 (450 + 50000), giving 921, and n past all 1000 points keeps 21.
            rank = 21;
            for (int i = 0; i < 1000; ++i) {
                if ((float) n >= unitValue * i * i * i * i / divisor + i * step) continue;
                rank = 1021 - i;
                break;
            }
        }
        if (rank > 999) {
            rank = 999;
        }
        return rank;
    }

    public final int computeResult(boolean limitToNine) {
        int rank = 999;
        if (this.kind == 0) {
            // The first nine entries when limitToNine, else all; an empty cleanliness array would
            // make count 0 and the division fail.
            int n = limitToNine ? 9 : game.cleanliness.length;
            int count = 0;
            int sum = 0;
            for (int i = 0; i < game.cleanliness.length && i < n; ++i) {
                sum += game.cleanliness[i];
                ++count;
            }
            int average = sum / count;
            // Unlike rankOf, the first limit the average does not exceed, at i, gives 21 - i: an
            // average at or below limits[0] is rank 21, one above every limit is rank 1.
            rank = 1;
            int i = 0;
            while (i < this.limits.length) {
                if (average > this.limits[i]) {
                    ++i;
                    continue;
                }
                rank = 21 - i;
                break;
            }
            this.value = average;
        } else if (this.kind == 1) {
            rank = this.rankOf(this.value);
        } else if (this.kind == 2) {
            rank = this.rankOf(this.value);
        } else if (this.kind == 3) {
            this.value = game.playRecord.amounts[5];
            rank = this.rankOf(game.playRecord.amounts[5]);
            // tier of the previous best and of the new rank; 0 when no tier matches
            int i = 0;
            for (i = 0; i < thresholds.length && this.bestResult <= thresholds[i]; ++i) {
            }
            if (i == thresholds.length) {
                i = 0;
            }
            int j = 0;
            for (j = 0; j < thresholds.length && rank <= thresholds[j]; ++j) {
            }
            if (j == thresholds.length) {
                j = 0;
            }
            // A rank in a better tier than the previous best is held to thresholds[i]: a best of
            // 120 (i = 5) and a rank of 40 (j = 7) give 100, one tier up; with no best yet i is 0,
            // so any rank becomes 999.
            if (j - i > 0) {
                rank = thresholds[i];
            }
        } else if (this.kind == 4) {
            // Kind 4 ranks the current charisma, not the stored maximum.
            rank = this.rankOf(game.charisma);
        } else if (this.kind == 5) {
            rank = this.rankOf(this.value);
        } else if (this.kind == 6) {
            rank = this.rankOf(this.value);
        }
        if (rank > 999) {
            rank = 999;
        }
        this.result = rank;
        this.qualified = this.result <= this.sequence;
        if (this.result < this.minResult) {
            this.minResult = this.result;
        }
        return rank;
    }

    /**
     * The distance of n from one past the last prize place is squared, multiplied by ratio squared
     * and divided by 100, then 50000 is added for mode 0 (money) or 5 otherwise (medals); sequence
     * 10, n 1 and ratio 2 give 100 * 4 / 100 = 4, so 50004.
     */
    public final long calcReward(int n) {
        long reward = (long) Math.ceil((float) (this.sequence + 1 - n));
        reward = (long) ((float) reward * (float) reward * (this.ratio * this.ratio)) / 100L;
        if (this.mode == 0) {
            reward += 50000L;
            if (reward < 50000L) {
                reward = 50000L;
            }
        } else {
            reward += 5L;
            if (reward < 5L) {
                reward = 5L;
            }
        }
        return reward;
    }

    /**
     * Must read in the exact order writeState writes; the table's own fields are not part of the
     * saved state.
     */
    public final void readState(InputStream inputStream) {
        this.index = StreamUtil.readInt(inputStream);
        this.flag = StreamUtil.readBoolean(inputStream);
        this.result = StreamUtil.readInt(inputStream);
        this.bestResult = StreamUtil.readInt(inputStream);
        this.minResult = StreamUtil.readInt(inputStream);
        this.pending = StreamUtil.readBoolean(inputStream);
        this.value = StreamUtil.readLong(inputStream);
        this.qualified = StreamUtil.readBoolean(inputStream);
        this.progress = StreamUtil.readInt(inputStream);
    }

    public final void writeState(OutputStream outputStream) throws IOException {
        StreamUtil.writeInt(outputStream, this.index);
        StreamUtil.writeBoolean(outputStream, this.flag);
        StreamUtil.writeInt(outputStream, this.result);
        StreamUtil.writeInt(outputStream, this.bestResult);
        StreamUtil.writeInt(outputStream, this.minResult);
        StreamUtil.writeBoolean(outputStream, this.pending);
        StreamUtil.writeLong(outputStream, this.value);
        StreamUtil.writeBoolean(outputStream, this.qualified);
        StreamUtil.writeInt(outputStream, this.progress);
    }

    /**
     * Keeps value at the largest figure seen this round; kinds 0 and 3 are set by computeResult
     * instead.
     */
    public final void updateMax() {
        if (this.kind == 0) {
            return;
        }
        if (this.kind == 1) {
            if (game.playRecord.amounts[0] > this.value) {
                this.value = game.playRecord.amounts[0];
            }
        } else if (this.kind == 2) {
            long total = 0L;
            total += game.playRecord.amounts[18];
            total += game.playRecord.amounts[19];
            total += game.playRecord.amounts[20];
            total += game.playRecord.amounts[21];
            total += game.playRecord.amounts[22];
            if (total > this.value) {
                this.value = total;
            }
        } else if (this.kind == 3) {
        } else if (this.kind == 4) {
            long charisma = game.charisma;
            if (charisma > this.value) {
                this.value = charisma;
            }
        } else if (this.kind == 5) {
            if (game.playRecord.values[27] > this.value) {
                this.value = game.playRecord.values[27];
            }
        } else if (this.kind == 6 && (long) game.displayCount > this.value) {
            this.value = game.displayCount;
        }
    }

    public final void onRegistered() {
        this.pending = true;
        String str = StringUtil.format(LocaleUtil.translate("<0>に登録しました"), this.name);
        game.showMessage(str);
    }

    /**
     * Pays for the current result, so computeResult must have run this round; event index4 fires
     * only on the first rank of 1 since resetAll, and each call adds one waiting entry to the
     * strategy item at slot, sending it first if it was not yet sent.
     */
    public final void grantReward() {
        long reward = this.calcReward(this.result);
        String msg;
        if (this.mode == 0) {
            game.addMoney(4, reward);
            msg = StringUtil.format(LocaleUtil.translate("賞金 <co=0000FF><0></co> 獲得しました"), BaseScene.formatMoney("円", reward));
        } else {
            game.addMedals((int) reward);
            msg = StringUtil.format(LocaleUtil.translate("メダル <co=0000FF><0>枚</co> 獲得しました"), String.valueOf(reward));
        }
        game.showMessage(msg);
        if (this.result == 1 && this.minResult > 0) {
            game.queueEvent(this.index4);
            this.minResult = 0;
        }
        if (!game.strategyItems[this.slot].sent) {
            game.strategyItems[this.slot].sendOnce();
        }
        game.strategyItems[this.slot].addWaiting(1);
    }

    /**
     * Only an entered round updates bestResult, but every round counts in progress.
     */
    public final void finishRound() {
        if (this.pending) {
            this.bestResult = this.result;
        }
        this.result = Integer.MAX_VALUE;
        this.pending = false;
        this.qualified = false;
        this.value = 0L;
        this.progress++;
    }

    /**
     * Kinds 1 to 3 show money, 5 and 6 a count with its unit, 0 and 4 a plain number; any other
     * kind gives an empty string.
     */
    public final String formatValue() {
        String str = "";
        if (this.kind == 0) {
            str = this.value + "";
        } else if (this.kind == 1) {
            str = BaseScene.formatMoney("円", this.value);
        } else if (this.kind == 2) {
            str = BaseScene.formatMoney("円", this.value);
        } else if (this.kind == 3) {
            str = BaseScene.formatMoney("円", this.value);
        } else if (this.kind == 4) {
            str = this.value + "";
        } else if (this.kind == 5) {
            str = StringUtil.format(LocaleUtil.translate("<0>人"), String.valueOf(this.value));
        } else if (this.kind == 6) {
            str = StringUtil.format(LocaleUtil.translate("<0>個"), String.valueOf(this.value));
        }
        return str;
    }

    /**
     * Unlike finishRound it also clears bestResult, minResult and progress and restores flag from
     * initialFlag.
     */
    public final void resetAll() {
        this.result = Integer.MAX_VALUE;
        this.bestResult = Integer.MAX_VALUE;
        this.minResult = Integer.MAX_VALUE;
        this.pending = false;
        this.qualified = false;
        this.value = 0L;
        this.progress = 0;
        this.flag = this.initialFlag;
    }
}
