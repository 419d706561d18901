/*
 * Holds one product, parsed from a tab-separated data line. It combines fixed data columns with
 * run state that changes during play: peaks, streak, totals, bonuses, growth and the offer flag.
 * stage points to a maker's EventScript from game.makers; gainExp and the power getters read and
 * change it, so it must be set before they are called. save and load persist the run state in a
 * fixed field order, and resetAll returns it to the data-line snapshot (savedReady, savedHidden).
 * Fixtures read ready, streak and slotA–slotD when they count which products are on show.
 */
package game.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class Unit extends GameObject {
    public static String[] colorNames;

    public int peakA;
    public int peakB;
    public int peakC;
    public int peakD;
    /**
     * Raised and lowered through incrementStreak/decrementStreak; Machine.countHits counts only
     * units whose streak is above 0.
     */
    public int streak;
    public int actions;
    /**
     * gainExp raises totalA, totalB and totalC together and holds each at no more than
     * Integer.MAX_VALUE - 1.
     */
    public int totalA;
    public int totalB;
    public int totalC;
    public int baseA;

    public int baseB;
    public int baseC;
    /**
     * Subtracted in getEffectiveMax; resetAll clears it, and save does not write it.
     */
    public int penalty;
    public int bonusD;
    public int bonusE;
    public int bonusF;
    public int bonusG;
    public int bonusH;
    public int bonusI;
    public int bonusJ;
    public int modeFlag;
    public int extraA;
    /**
     * Starts at 1 and returns to 1 on resetAll; it is saved as one byte.
     */
    public int tier;
    /**
     * Eight data columns (19 to 26); getTotalStats adds growth and equipBonus to them entry by
     * entry.
     */
    public int[] stats;
    public int[] equipBonus;
    public int[] growth;
    public int kind;
    public String title;
    /**
     * The maker's EventScript, taken from game.makers by data column 2; gainExp, getAttackPower,
     * getMagicPower, getDefensePower and canAct read it without a null check.
     */
    public EventScript stage;
    public int powerA;
    public int powerB;
    public int powerC;
    public int hpA;
    public int hpB;
    public int spA;
    public int maxHpBase;
    public boolean ready;
    public int levelB;
    public int attack;
    public int defense;
    public int speedBase;
    public int magicBase;
    public int shieldA;
    public int shieldB;
    public int shieldC;
    public int dodge;
    /**
     * -1 means unset; Machine's counts test one of slotA to slotD, chosen by its selector, against
     * -1.
     */
    public int slotA;
    public int slotB;
    public int slotC;
    public int slotD;
    /**
     * slotE is compared with game.getLevelLimit(); slotF is the extra attack power added when they
     * match.
     */
    public int slotE;
    public int slotF;
    public int slotG;
    public int slotH;
    public boolean hidden;
    public int[] skills;
    /**
     * Data-line values copied at construction; resetAll restores ready and hidden from them.
     */
    public boolean savedReady;
    public boolean savedHidden;
    /**
     * Whether the maker's offer of this new product is open: set (start) when the player closes
     * the maker's new-product screen (ShopScreen mode 60) while the maker intimacy reaches the
     * product's requirement (slotH) and the product is announced (hidden) but not yet bought
     * (ready). The main menu's 新商品 notice stays up while an open offer is not taken. Saved.
     */
    public boolean offerOpen;
    
	static {
		Unit.colorNames = new String[] {
		"赤","緑","青","黄色","白","黒"
		};
	}
    
    /**
     * Without a data line, stage stays null and slotA–slotD are -1; slotE to slotH stay 0.
     */
    public Unit() {
        equipBonus = new int[8];
        growth = new int[8];
        tier = 1;
        initDefaults();
    }
    
    /**
     * Columns are read strictly in order; stage is looked up in game.makers, so game must be set
     * and the index in range before this runs.
     */
    public Unit(final String dataLine) {
        equipBonus = new int[8];
        growth = new int[8];
        tier = 1;
        initDefaults();
        int fieldIdx = 0;
        final String[] fields = StringUtil.split(dataLine, "\t", true);
        // Column order: kind, title, maker index, then numbers up to the 8 stats at columns 19–26,
        // dodge, slotA–slotH at 28–35, hidden at 36 and 4 skills at 37–40.
        kind = Integer.parseInt(fields[fieldIdx++]);
        title = fields[fieldIdx++];
        stage = game.makers[Integer.parseInt(fields[fieldIdx++])];
        powerA = Integer.parseInt(fields[fieldIdx++]);
        powerB = Integer.parseInt(fields[fieldIdx++]);
        this.powerC = Integer.parseInt(fields[fieldIdx++]);
        hpA = Integer.parseInt(fields[fieldIdx++]);
        hpB = Integer.parseInt(fields[fieldIdx++]);
        spA = Integer.parseInt(fields[fieldIdx++]);
        maxHpBase = Integer.parseInt(fields[fieldIdx++]);
        ready = (Integer.parseInt(fields[fieldIdx++]) == 1);
        levelB = Integer.parseInt(fields[fieldIdx++]);
        attack = Integer.parseInt(fields[fieldIdx++]);
        defense = Integer.parseInt(fields[fieldIdx++]);
        speedBase = Integer.parseInt(fields[fieldIdx++]);
        this.magicBase = Integer.parseInt(fields[fieldIdx++]);
        shieldA = Integer.parseInt(fields[fieldIdx++]);
        shieldB = Integer.parseInt(fields[fieldIdx++]);
        shieldC = Integer.parseInt(fields[fieldIdx++]);
        stats[0] = Integer.parseInt(fields[fieldIdx++]);
        stats[1] = Integer.parseInt(fields[fieldIdx++]);
        stats[2] = Integer.parseInt(fields[fieldIdx++]);
        stats[3] = Integer.parseInt(fields[fieldIdx++]);
        stats[4] = Integer.parseInt(fields[fieldIdx++]);
        stats[5] = Integer.parseInt(fields[fieldIdx++]);
        stats[6] = Integer.parseInt(fields[fieldIdx++]);
        stats[7] = Integer.parseInt(fields[fieldIdx++]);
        dodge = Integer.parseInt(fields[fieldIdx++]);
        slotA = Integer.parseInt(fields[fieldIdx++]);
        this.slotB = Integer.parseInt(fields[fieldIdx++]);
        slotC = Integer.parseInt(fields[fieldIdx++]);
        slotD = Integer.parseInt(fields[fieldIdx++]);
        slotE = Integer.parseInt(fields[fieldIdx++]);
        slotF = Integer.parseInt(fields[fieldIdx++]);
        slotG = Integer.parseInt(fields[fieldIdx++]);
        slotH = Integer.parseInt(fields[fieldIdx++]);
        hidden = (Integer.parseInt(fields[fieldIdx++]) == 1);
        skills = new int[4];
        for (int i = 0; i < skills.length; ++i) {
            skills[i] = Integer.parseInt(fields[fieldIdx++]);
        }
        savedReady = ready;
        savedHidden = hidden;
        // A product that is ready or hidden unlocks its maker's script.
        if ((ready || hidden) && stage != null) {
            stage.unlock();
        }
    }
    
    /**
     * equipBonus and growth are created by the constructors before this runs, and slotE to slotH
     * are not touched.
     */
    private void initDefaults() {
        title = "";
        stage = null;
        spA = 0;
        maxHpBase = 0;
        ready = false;
        levelB = 0;
        attack = 0;
        defense = 0;
        speedBase = 0;
        magicBase = 0;
        shieldA = 0;
        shieldB = 0;
        shieldC = 0;
        stats = new int[8];
        dodge = 0;
        slotA = -1;
        slotB = -1;
        slotC = -1;
        slotD = -1;
        peakA = 0;
        peakB = 0;
        peakC = 0;
        peakD = 0;
        streak = 0;
        actions = 0;
        totalA = 0;
        totalB = 0;
        totalC = 0;
        modeFlag = 0;
    }
    
    /**
     * speedBase, plus bonusG when the flag is true; getMagic, getHitRate and getEvade follow the
     * same pattern with bonusH, bonusI and bonusJ.
     */
    public final int getSpeed(boolean flag) {
        return speedBase + (flag?bonusG:0);
    }
    
    /**
     * Also adds to the maker's tries and moves its selected index up one step once tries reach
     * amounts[selected]. For example, with tries 100, amount 50 and a threshold of 120, tries
     * becomes 150 and selected goes up by 1. It moves at most one step per call, even when several
     * thresholds are passed.
     */
    public final void gainExp(final int amount) {
        this.totalA += amount;
        if (this.totalA >= Integer.MAX_VALUE - 1) {
            this.totalA = Integer.MAX_VALUE - 1;
        }
        this.totalB += amount;
        if (this.totalB >= Integer.MAX_VALUE - 1) {
            this.totalB = Integer.MAX_VALUE - 1;
        }
        this.totalC += amount;
        if (this.totalC >= Integer.MAX_VALUE - 1) {
            this.totalC = Integer.MAX_VALUE - 1;
        }
        // the positive check skips additions that would overflow
        if (stage.tries + amount < Integer.MAX_VALUE && stage.tries + amount > 0) {
            final EventScript stage = this.stage;
            stage.tries += amount;
        }
        // The bound check keeps amounts from being read past its end once the last step is
        // selected.
        if (stage.selected < stage.amounts.length && stage.tries >= stage.amounts[stage.selected]) {
            stage.selectIndex(stage.selected + 1);
        }
    }
    
    public final void load(final InputStream inputStream) {
        // The shelves showing it count again as the floors are read (Cell.read).
        streak = 0;
        // Fields must be read in save's order. The growth count comes from one byte and fills the
        // existing array, so it must not exceed growth.length (8).
        kind = StreamUtil.readShort(inputStream);
        flags = StreamUtil.readInt(inputStream);
        ready = StreamUtil.readBoolean(inputStream);
        maxHpBase = StreamUtil.readInt(inputStream);
        hidden = StreamUtil.readBoolean(inputStream);
        peakA = StreamUtil.readShort(inputStream);
        peakB = StreamUtil.readShort(inputStream);
        peakC = StreamUtil.readShort(inputStream);
        peakD = StreamUtil.readInt(inputStream);
        actions = StreamUtil.readInt(inputStream);
        totalA = StreamUtil.readInt(inputStream);
        totalB = StreamUtil.readInt(inputStream);
        totalC = StreamUtil.readInt(inputStream);
        baseA = StreamUtil.readInt(inputStream);
        baseB = StreamUtil.readShort(inputStream);
        baseC = StreamUtil.readShort(inputStream);
        modeFlag = StreamUtil.readBytes(inputStream, 1)[0];
        bonusD = StreamUtil.readInt(inputStream);
        bonusE = StreamUtil.readShort(inputStream);
        bonusF = StreamUtil.readShort(inputStream);
        bonusG = StreamUtil.readShort(inputStream);
        bonusH = StreamUtil.readShort(inputStream);
        bonusI = StreamUtil.readShort(inputStream);
        bonusJ = StreamUtil.readShort(inputStream);
        final int len = StreamUtil.readBytes(inputStream, 1)[0];
        for (int i = 0; i < len; ++i) {
            growth[i] = StreamUtil.readShort(inputStream);
        }
        tier = StreamUtil.readBytes(inputStream, 1)[0];
        offerOpen = StreamUtil.readBoolean(inputStream);
        // Repeats the constructor's unlock rule on the loaded ready and hidden values.
        if ((ready || hidden) && stage != null) {
            stage.unlock();
        }
    }
    
    /**
     * kind, peakA–peakC, baseB, baseC and the bonuses are written as shorts, so only values from
     * -32768 to 32767 read back unchanged; modeFlag and tier are written as single bytes.
     */
    public final void save(final OutputStream outputStream) throws IOException {
        StreamUtil.writeShort(outputStream, (short)kind);
        StreamUtil.writeInt(outputStream, flags);
        StreamUtil.writeBoolean(outputStream, ready);
        StreamUtil.writeInt(outputStream, maxHpBase);
        StreamUtil.writeBoolean(outputStream, hidden);
        StreamUtil.writeShort(outputStream, (short)peakA);
        StreamUtil.writeShort(outputStream, (short)peakB);
        StreamUtil.writeShort(outputStream, (short)peakC);
        StreamUtil.writeInt(outputStream, peakD);
        StreamUtil.writeInt(outputStream, actions);
        StreamUtil.writeInt(outputStream, totalA);
        StreamUtil.writeInt(outputStream, totalB);
        StreamUtil.writeInt(outputStream, totalC);
        StreamUtil.writeInt(outputStream, baseA);
        StreamUtil.writeShort(outputStream, (short)baseB);
        StreamUtil.writeShort(outputStream, (short)baseC);
        outputStream.write((byte)modeFlag);
        StreamUtil.writeInt(outputStream, bonusD);
        StreamUtil.writeShort(outputStream, (short)bonusE);
        StreamUtil.writeShort(outputStream, (short)bonusF);
        StreamUtil.writeShort(outputStream, (short)bonusG);
        StreamUtil.writeShort(outputStream, (short)bonusH);
        StreamUtil.writeShort(outputStream, (short)bonusI);
        StreamUtil.writeShort(outputStream, (short)bonusJ);
        outputStream.write((byte)growth.length);
        for (int i = 0; i < growth.length; ++i) {
            StreamUtil.writeShort(outputStream, (short)growth[i]);
        }
        outputStream.write((byte)tier);
        StreamUtil.writeBoolean(outputStream, offerOpen);
    }

    /** Whether the maker's offer of this new product is open (see offerOpen). */
    public final boolean isActive() {
        return offerOpen;
    }

    /** Opens the maker's offer of this new product (see offerOpen). */
    public final void start() {
        offerOpen = true;
    }
    
    public final int getMagic(boolean flag) {
        return magicBase + (flag?bonusH:0);
    }
    
    /**
     * Keeps the largest value seen so far; updatePeakB, updatePeakC and updatePeakD do the same
     * for their peaks.
     */
    public final void updatePeakA(final int value) {
        if (value > peakA) {
            peakA = value;
        }
    }
    
    public final int incrementStreak() {
        this.streak++;
        return streak;
    }
    
    public final int getHitRate(boolean flag) {
        return shieldA + (flag?bonusI:0);
    }
    
    public final void updatePeakB(final int value) {
        if (value > peakB) {
            peakB = value;
        }
    }
    
    public final int decrementStreak() {
        this.streak--;
        return streak;
    }
    
    public final int getEvade(boolean flag) {
        return shieldB + (flag?bonusJ:0);
    }
    
    public final void updatePeakC(final int value) {
        if (value > peakC) {
            peakC = value;
        }
    }
    
    public final void countAction() {
        ++this.actions;
    }
    
    public final void updatePeakD(final int value) {
        if (value > peakD) {
            peakD = value;
        }
    }
    
    public final void resetTotalB() {
        this.totalB = 0;
    }

    /**
     * For example, with baseB 10, stage.remaining 5 and slotF 3, the result is 18 when slotE
     * equals the level limit and 15 otherwise.
     */
    public final int getAttackPower() {
        if (game.getLevelLimit() == slotE){
            return 0 + baseB + stage.remaining + slotF;
        }else{
            return 0 + baseB + stage.remaining;
        }
    }
    
    public final int getMagicPower() {
            return 0 + baseC + stage.mode;
    }
    
    public final int getDefensePower() {
            return 0 + baseA + stage.total;
    }
    
    /**
     * Integer percent: attack 250 gives 12 plus bonusE. getSpCap does the same with defense and
     * bonusF.
     */
    public final int getHpCap() {
        return attack*5/100 + bonusE;
    }
    
    public final int getSpCap() {
        return defense*5/100 + bonusF;
    }
    
    /**
     * Half of spA, rounded down, plus bonusD; spA 7 gives 3 + bonusD.
     */
    public final int getMaxSp() {
        return spA*50/100 + bonusD;
    }
    
    /**
     * True only when the maker script's index3 is 0 and modeFlag is 0.
     */
    public final boolean canAct() {
        if(stage.index3==0&&modeFlag==0){
            return true;
        }else{
            return false;
        }
    }
    
    public final int getAttack() {
        return attack;
    }
    
    public final int getDefense() {
        return defense;
    }
    
    /**
     * Returns a new array, so callers may change it; stats, growth and equipBonus must each hold
     * at least 8 entries.
     */
    public final int[] getTotalStats() {
        final int[] totals = new int[8];
        for (int i = 0; i < totals.length; ++i) {
            totals[i] = this.stats[i] + this.growth[i] + this.equipBonus[i];
        }
        return totals;
    }
    
    /**
     * The trend of the product's maker in the makers' ranking (GameState.assignRanks, every third
     * month): its previous place (bestTime) less its new place (bestScore), so positive when it
     * rose and negative when it fell. 0 until the maker has been ranked twice (both places start
     * at Integer.MAX_VALUE, and the first ranking has no earlier place to compare with).
     */
    public final int getRankChange() {
        if (stage == null || stage.bestTime == Integer.MAX_VALUE || stage.bestScore == Integer.MAX_VALUE) {
            return 0;
        }
        // For example, a previous place of 5 and a new place of 3 give 2, a rise of two places.
        return stage.bestTime - stage.bestScore;
    }

    /**
     * How the demand for the product moves with the seasons (slotE = its season, clothes.txt field
     * 32; getLevelLimit = the current one): 1 while its season is the next one (demand rising),
     * -1 in the season after its own (falling), 0 otherwise. In its own season the product list
     * shows the in-season mark instead.
     */
    public final int getDemandChange() {
        int season = game.getLevelLimit();
        // For example, in season 3 a product with slotE 0 gives 1, because (3+1)%4 is 0, and one
        // with slotE 2 gives -1, because (3+3)%4 is 2.
        if (slotE == (season + 1) % 4) {
            return 1;
        }
        if (slotE == (season + 3) % 4) {
            return -1;
        }
        return 0;
    }

    public final int getEffectiveMax() {
        // For example, maxHpBase 200 with penalty 195 gives 5; that is below 10 (5% of 200), so
        // the result is 10.
        int max = maxHpBase - penalty;
        // the penalty never takes the value below 5% of the base
        if (max < maxHpBase*5/100) {
            max = maxHpBase*5/100;
        }
        return max;
    }
    
    /**
     * Clears all run state, restores ready and hidden from the data snapshot, and closes the
     * offer. Data columns such as stats, the slots and stage are left as they are.
     */
    public final void resetAll() {
        peakA = 0;
        peakB = 0;
        peakC = 0;
        peakD = 0;
        streak = 0;
        actions = 0;
        totalA = 0;
        totalB = 0;
        totalC = 0;
        baseA = 0;
        baseB = 0;
        baseC = 0;
        penalty = 0;
        equipBonus = new int[8];
        bonusD = 0;
        bonusE = 0;
        bonusF = 0;
        bonusG = 0;
        bonusH = 0;
        bonusI = 0;
        bonusJ = 0;
        growth = new int[8];
        modeFlag = 0;
        extraA = 0;
        tier = 1;
        ready = savedReady;
        hidden = savedHidden;
        offerOpen = false;
    }
}
