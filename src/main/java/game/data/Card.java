/*
 * Holds one card parsed from a tab separated line, plus the parts saved with the game: index,
 * active and pending, which write and read handle in that order. reset returns active to its
 * parsed value and clears pending. All cards share one Random, created by whichever constructor
 * runs first.
 */
package game.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class Card extends GameObject {
    private static Random random;

    public String name;
    public String code;

    public boolean active;
    public int weight;
    public int[] slots;
    public int minValue;
    public int bonus;
    public int chance;

    public int rate;
    public int total;
    public int[] levels;
    public int extra;

    public int pending;
    public boolean defaultActive;

    /**
     * Three rows of eight pairs; along each row the second number rises by 5 at every step.
     */
    public static int[][][] table = {
            {{6, 3}, {16, 8}, {26, 13}, {36, 18}, {46, 23}, {56, 28}, {66, 33}, {76, 38}},
            {{-4, 6}, {4, 11}, {14, 16}, {24, 21}, {34, 26}, {44, 31}, {54, 36}, {64, 41}},
            {{-14, 9}, {-4, 14}, {4, 19}, {14, 24}, {24, 29}, {34, 34}, {44, 39}, {54, 44}}
    };

    public Card() {
        if (random == null) {
            random = new Random();
        }
    }

    public Card(String data) {
        if (random == null) {
            random = new Random();
        }
        parse(data);
    }

    /**
     * Field order is index, name, code, active (1 is true), weight, a comma list of slots,
     * minValue, bonus, chance, rate, eight levels and extra. A line therefore needs at least 19
     * fields, or reading past the end throws. total starts equal to rate.
     */
    private void parse(String data) {
        String[] fields = StringUtil.split(data, "\t", true);
        int field = 0;
        index = Integer.parseInt(fields[field++]);
        name = fields[field++];
        code = fields[field++];
        active = Integer.parseInt(fields[field++]) == 1;
        weight = Integer.parseInt(fields[field++]);

        String[] slotFields = StringUtil.split(fields[field++], ",", true);
        slots = new int[slotFields.length];
        for (int value = 0; value < slots.length; value++) {
            slots[value] = Integer.parseInt(slotFields[value]);
        }

        minValue = Integer.parseInt(fields[field++]);
        bonus = Integer.parseInt(fields[field++]);
        chance = Integer.parseInt(fields[field++]);
        rate = Integer.parseInt(fields[field++]);
        total = rate;

        levels = new int[8];
        for (int index = 0; index < levels.length; index++) {
            levels[index] = Integer.parseInt(fields[field++]);
        }

        extra = Integer.parseInt(fields[field++]);

        // Kept so that reset can restore the parsed flag.
        defaultActive = active;
    }

    public final void read(InputStream in) {
        index = StreamUtil.readInt(in);
        active = StreamUtil.readBoolean(in);
        pending = StreamUtil.readInt(in);
    }

    public final void write(OutputStream out) throws IOException {
        StreamUtil.writeInt(out, index);
        StreamUtil.writeBoolean(out, active);
        StreamUtil.writeInt(out, pending);
    }

    // Grants the bonus with a chance given in percent.
    public final int rollBonus() {
        // With chance 30, the bonus is returned when the random value mod 100 falls in 0 to 29; a
        // bonus of 0 or less always yields 0.
        if (bonus > 0 && Math.abs(random.nextInt()) % 100 < chance) {
            return bonus;
        }
        return 0;
    }

    public final void reset() {
        active = defaultActive;
        pending = 0;
    }
}
