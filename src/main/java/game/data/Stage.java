package game.data;

import ralrarex.android.util.StringUtil;

/**
 * Layout data for one stage, parsed from a tab separated line whose first eighteen columns are
 * fixed.
 */
public final class Stage extends GameObject {
    public String name;
    public int level;
    public String icon;
    public boolean locked;
    public int cost;
    public int frames;
    public int columns;
    public int rows;
    public int gapX;
    public int gapY;
    public int spanX;
    public int spanY;
    /**
     * The talent this talent leads to (index into GameState.talents, -1 none): when a staff member
     * takes this talent to level rewardLevel and does not have that talent yet, the level-up
     * result says "店長...お話があります" and the staff member learns it (ShopScreen modes 28/0x46),
     * with the event rewardEvent (-1 none; its <0> is the new talent's name). talent.txt field 13.
     */
    public int rewardIndex;
    /** The level of this talent at which rewardIndex is learned. talent.txt field 14. */
    public int rewardLevel;
    /** The event shown when rewardIndex is learned, -1 none. talent.txt field 15. */
    public int rewardEvent;
    public int marginRight;
    public int padding;
    public int[] offsetXs;
    public int[] offsetYs;
    public int[] delays;
    public int[] extraValues = new int[0];

    public Stage() {
        rewardIndex = -1;
        rewardEvent = -1;
    }

    public Stage(String data) {
        String[] fields = StringUtil.split(data, "\t", true);
        int field = 0;
        index = Integer.parseInt(fields[field++]);
        name = fields[field++];
        level = Integer.parseInt(fields[field++]);
        icon = fields[field++];
        locked = Integer.parseInt(fields[field++]) == 1;
        cost = Integer.parseInt(fields[field++]);
        frames = Integer.parseInt(fields[field++]);
        columns = Integer.parseInt(fields[field++]);
        rows = Integer.parseInt(fields[field++]);
        gapX = Integer.parseInt(fields[field++]);
        gapY = Integer.parseInt(fields[field++]);
        spanX = Integer.parseInt(fields[field++]);
        spanY = Integer.parseInt(fields[field++]);
        rewardIndex = Integer.parseInt(fields[field++]);
        rewardLevel = Integer.parseInt(fields[field++]);
        rewardEvent = Integer.parseInt(fields[field++]);
        marginRight = Integer.parseInt(fields[field++]);
        padding = Integer.parseInt(fields[field++]);

        // Triples of x offset, y offset and delay.
        String[] offsetFields = StringUtil.split(fields[field++], ",", true);
        // Integer division drops a trailing incomplete triple, so 7 values give 2 points.
        offsetXs = new int[offsetFields.length / 3];
        offsetYs = new int[offsetFields.length / 3];
        delays = new int[offsetFields.length / 3];

        for (int point = 0; point < offsetXs.length; point++) {
            offsetXs[point] = Integer.parseInt(offsetFields[point * 3]);
            offsetYs[point] = Integer.parseInt(offsetFields[point * 3 + 1]);
            delays[point] = Integer.parseInt(offsetFields[point * 3 + 2]);
        }

        // Any remaining columns are optional extra values.
        int extraCount = fields.length - field;
        if (extraCount > 0) {
            extraValues = new int[extraCount];
            for (int item = 0; item < extraCount; item++) {
                extraValues[item] = Integer.parseInt(fields[field++]);
            }
        }
    }

    /**
     * With 3 extra values the divisor is 4, so gapX 8 at frame 2 gives 4; with none it is 1.
     */
    public final int scaleGapX(int frame) {
        return gapX * frame / (extraValues.length + 1);
    }

    /**
     * Same divisor rule as scaleGapX.
     */
    public final int scaleGapY(int frame) {
        return gapY * frame / (extraValues.length + 1);
    }

    /**
     * Same divisor rule as scaleGapX.
     */
    public final int scaleSpanX(int frame) {
        return spanX * frame / (extraValues.length + 1);
    }

    /**
     * Same divisor rule as scaleGapX.
     */
    public final int scaleSpanY(int frame) {
        return spanY * frame / (extraValues.length + 1);
    }
}
