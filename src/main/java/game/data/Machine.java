/*
 * Models a shop fixture: the parsing constructor fills its settings from one tab-separated data
 * line, and load, save and reset handle the run state that changes during play. The static tables
 * hold fixed offset pairs, the five symbol glyphs and the five place names. init ties each
 * instance to the GameState singleton and sizes every per-symbol array to symbols.length. The
 * parsing constructor snapshots enabled, armed and sticky into the saved* fields, and reset
 * restores them along with cleared tallies. countTargets, countHits and label read shared game
 * state: the units in game.clothes and the placed cells in game.activeObjects.
 */
package game.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.data.GameState;
import ralrarex.android.ui.Frame;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class Machine extends GameObject {
    /**
     * Five glyphs; symbolIds holds indexes into this array, and symbolAt turns a slot's id into
     * its glyph.
     */
    public static final String[] symbols;
    /**
     * Place names that label(int) returns, indexed 0 front edge, 1 column-0 wall, 2 row-0 wall, 3
     * where both meet, 4 elsewhere.
     */
    public static final String[] labels;
    /**
     * Indexed [row][entry] to give an {x, y} pair; along a row each entry adds 6 to x and 3 to y,
     * and each next row starts 6 lower in x and 3 higher in y, e.g. row 1 entry 2 is {36,9}.
     */
    public static final int[][][] gridTable;
    public static final int[][][] gridTableLow;
    public static final int[][][] gridTableNeg;
    public static final int[][][] gridTableWide;
    public static final int[][][] gridTableMixed;
    public static final int[][][] ladderTable;
    public static final int[][][] ladderTableNeg;
    public static final int[][][] ladderTableAlt;
    public static final int[][][] ladderTableAltNeg;
    public static final int[][][] shiftTable;
    public static final int[][][] shiftTableNeg;
    public static final int[][][] wideTable;
    public static final int[][] shiftRow;
    public static final int[][][] mixTable;
    public static final int[][][] mixTableNeg;
    public static final int[][] pairRow;
    public static final int[][] singleRow;
    public static final int[][] singleRowB;
    public static final int[][] pairRowB;
    public static final int[][] row54;
    public static final int[][] row24;
    public static final int[][] rowMixed;
    public static final int[] pairInts;
    /**
     * Where a rider leaves the elevator: offsets in the elevator cell (Cell.toPixelX/Y) of its walk
     * node, the centre of the 60 x 30 cell (Board puts a cell's walk node at posX + 30, posY + 15,
     * and RouteGraph.findNode matches it exactly). BattleController reads entry 0.
     */
    public static final int[][] entryPoints;
    /**
     * Integer.MAX_VALUE until the data line or a save sets it; draw adds extra sprites only for
     * kinds 25, 39, 51, 53, 55 and 69.
     */
    public int kind;
    public String label;
    /**
     * draw uses stageIndex to pick the image set and typeIndex to pick the sprite; currentPattern
     * also reads typeIndex.
     */
    public int stageIndex;
    public int typeIndex;
    /**
     * Restored from savedFlag by reset and also written to saves, unlike armed and sticky, which
     * only reset restores.
     */
    public boolean enabled;
    public int cost;
    public int rate;
    public int limit;
    public int minValue;
    public boolean armed;
    /**
     * countTargets and countHits count only while mode is 0; any other mode gives 0.
     */
    public int mode;
    public int phase;
    /**
     * Chooses which Unit slot the counts test against -1: 0 slotA, 1 slotB, 2 slotC, 3 slotD; any
     * other value counts nothing.
     */
    public int selector;
    public int countA;
    public int countB;
    public int countC;
    public int countD;
    public int countE;
    public int valueA;
    public int valueB;
    public int valueC;
    public int valueD;
    public int maxA;
    /**
     * Passed to game.findItem by waitAndReset.
     */
    public int delay;
    /**
     * Integer.MAX_VALUE when the data column holds -1.
     */
    public int cap;
    public int costA;
    public int costB;
    public int costC;
    public int costD;
    public int costE;
    public int costF;
    public int costG;
    public int costH;
    public int costI;
    public boolean sticky;
    public int bonusA;
    public int bonusB;
    public int bonusC;
    /**
     * Stays null unless the data line has more than the 50 fixed columns.
     */
    public int[] extras;
    /**
     * Eight values from data columns 23 to 30, counted from 0.
     */
    public int[] bonusStats;
    public String note;
    /**
     * Each of these four arrays has symbols.length (5) entries; the three from data are comma
     * lists in columns 31, 32 and 33.
     */
    public int[] symbolIds;
    public int[] symbolWeights;
    public int[] symbolPayouts;
    /**
     * Times each symbol slot was activated; only the first activation of a slot pays out (see
     * activate).
     */
    public int[] activeCounts;
    /**
     * tallyA and tallyB are saved as ints; tallyC to tallyH are saved as shorts, so a value
     * outside -32768..32767 comes back changed after a save and load.
     */
    public int tallyA;
    public int tallyB;
    public int tallyC;
    public int tallyD;
    public int tallyE;
    public int tallyF;
    public int tallyG;
    public int tallyH;
    /**
     * Eight entries after construction and reset; load replaces it with an array of the saved
     * length.
     */
    public int[] tallies;
    /**
     * Set once the fixture has stood on a floor (Cell.setMachine puts it there: bought and set up,
     * or part of a floor's map); saved. ShopScreen's new-product purchase shows its hint when the
     * fixture that product needs has never been set up.
     */
    public boolean cleared;
    /**
     * Snapshot of the data-line values taken at the end of the parsing constructor; the no-arg
     * constructor leaves all three false, so reset then clears the flags.
     */
    public boolean savedFlag;
    public boolean savedArmed;
    public boolean savedSticky;
    public static final String[] typeNames;
    /**
     * Pairs of sprite indexes; draw uses codeF[0] for kind 39.
     */
    public static final int[] codeA;
    public static final int[] codeB;
    public static final int[] codeC;
    public static final int[] codeD;
    public static final int[] codeE;
    public static final int[] codeF;
    public static final int[] codeG;
    
	static {
		// Built once when the class loads; entry 3 depends on the device locale at that moment.
		symbols = new String[] {
				"×",
				"△",
				"  ",
				LocaleUtil.isJapanese() ? "○" : "Good",
				"◎"
		};
		
		// Each name goes through LocaleUtil.translate once, when the class loads.
		labels = new String[] {
				LocaleUtil.translate("正面"),
				LocaleUtil.translate("壁際"),
				LocaleUtil.translate("窓際"),
				LocaleUtil.translate("店内奥"),
				LocaleUtil.translate("中央")
		};
		
		gridTable = new int[][][]{
				{
					{30,0},{36,3},{42,6},{48,9}, {54,12},{60,15}
				},{
					{24,3},{30,6},{36,9},{42,12},{48,15},{54,18}
				},{
					{18,6},{24,9},{30,12},{36,15},{42,18},{48,21}
				},{
					{12,9},{18,12},{24,15},{30,18},{36,21},{42,24}
				},{
					{6,12},{12,15},{18,18},{24,21},{30,24},{36,27}
				},{
					{0,15},{6,18},{12,21},{18,24},{24,27},{30,30}
				}
		};
		
		gridTableLow = new int[][][]{
			{
				{24,15},{36,21}
			},{
				{6,24},{18,30}
			}
		};
		
		// Each of the tables with Neg in the name holds the same {-24,12} pair in every slot.
		gridTableNeg = new int[][][]{
				{
					{-24,12},{-24,12}
				},{
					{-24,12},{-24,12}
				}
		};
		
		gridTableWide = new int[][][]{
				{
					{24,15},{36,21},{48,3},{60,9}
				},{
					{6,24},{18,30},{30,12},{42,18}
				}
		};
		
		gridTableMixed = new int[][][]{
				{
					{-24,12},{-24,12},{24,-12},{24,-12}
				},{
					{-24,12},{-24,12},{24,-12},{24,-12}
				}
		};
		
		ladderTable = new int[][][]{
			{{24,15}},{{6,24}}
		};
		
		ladderTableNeg = new int[][][]{
			{{-24,12}},{{-24,12}}
		};
		
		ladderTableAlt = new int[][][]{
			{{18,18}},{{6,24}}
		};
		
		ladderTableAltNeg = new int[][][]{
			{{-24,12}},{{-24,12}}
		};
		
		shiftTable = new int[][][]{
			{{6,12}},{{-6,18}}
		};
		
		shiftTableNeg = new int[][][]{
			{{-24,12}},{{-24,12}}
		};
		
		wideTable = new int[][][]{
			{{42,6},{54,12}},{{26,14},{38,18}}
		};
		
		shiftRow = new int[][]{
			{24,-12},{24,-12}
		};
		
		mixTable = new int[][][]{
			{{-6,0},{24,15}},{{-24,9},{6,24}}
		};
		
		mixTableNeg = new int[][][]{
			{{-24,12},{-24,12}},{{-24,12},{-24,12}}
		};
		
		pairRow = new int[][]{
			{54,12},{42,18}
		};
		
		singleRow = new int[][]{
			{42,18}
		};
		
		singleRowB = new int[][]{
			{54,12}
		};

		pairRowB  = new int[][]{
			{24,12},{24,12}
		};
		
		row54 = new int[][]{
			{54,24}
		};
		
		row24 = new int[][]{
			{24,12}
		};
		
		rowMixed = new int[][]{
			{36,9},{24,18}
		};
		
		pairInts = new int[]{42,18};

		entryPoints = new int[][]{
			{30,15}
		};
		
		typeNames = new String[]{"棚","ハンガー","ワゴン","ショーケース"};
		codeA = new int[]{22,23};
		codeB = new int[]{20,21};
		codeC = new int[]{24,25};
		codeD = new int[]{34,35};
		codeE = new int[]{26,27};
		codeF = new int[]{28,29};
		codeG = new int[]{30,31};
	}
	
    /**
     * Gives defaults only: kind is Integer.MAX_VALUE, the label is empty and all per-symbol arrays
     * are zeroed.
     */
    public Machine() {
        tallies = new int[8];
        init();
    }
    
    /**
     * Reads the columns strictly in order; a line with fewer than 50 columns throws
     * ArrayIndexOutOfBoundsException, and a non-numeric column throws NumberFormatException. A
     * boolean column counts as true only when it holds exactly 1.
     */
    public Machine(final String dataLine) {
        tallies = new int[8];
        init();
        int fieldIdx = 0;
        final String[] fields = StringUtil.split(dataLine, "\t", true);
        kind = Integer.parseInt(fields[fieldIdx++]);
        cost = Integer.parseInt(fields[fieldIdx++]);
        label = fields[fieldIdx++];
        stageIndex = Integer.parseInt(fields[fieldIdx++]);
        typeIndex = Integer.parseInt(fields[fieldIdx++]);
        this.enabled = (Integer.parseInt(fields[fieldIdx++]) == 1);
        note = fields[fieldIdx++];
        rate = Integer.parseInt(fields[fieldIdx++]);
        limit = Integer.parseInt(fields[fieldIdx++]);
        minValue = Integer.parseInt(fields[fieldIdx++]);
        armed = (Integer.parseInt(fields[fieldIdx++]) == 1);
        mode = Integer.parseInt(fields[fieldIdx++]);
        phase = Integer.parseInt(fields[fieldIdx++]);
        selector = Integer.parseInt(fields[fieldIdx++]);
        countA = Integer.parseInt(fields[fieldIdx++]);
        this.countB = Integer.parseInt(fields[fieldIdx++]);
        countC = Integer.parseInt(fields[fieldIdx++]);
        countD = Integer.parseInt(fields[fieldIdx++]);
        countE = Integer.parseInt(fields[fieldIdx++]);
        valueA = Integer.parseInt(fields[fieldIdx++]);
        valueB = Integer.parseInt(fields[fieldIdx++]);
        valueC = Integer.parseInt(fields[fieldIdx++]);
        this.valueD = Integer.parseInt(fields[fieldIdx++]);
        bonusStats[0] = Integer.parseInt(fields[fieldIdx++]);
        bonusStats[1] = Integer.parseInt(fields[fieldIdx++]);
        bonusStats[2] = Integer.parseInt(fields[fieldIdx++]);
        bonusStats[3] = Integer.parseInt(fields[fieldIdx++]);
        bonusStats[4] = Integer.parseInt(fields[fieldIdx++]);
        bonusStats[5] = Integer.parseInt(fields[fieldIdx++]);
        bonusStats[6] = Integer.parseInt(fields[fieldIdx++]);
        bonusStats[7] = Integer.parseInt(fields[fieldIdx++]);
        
        // The first five values of this comma list fill symbolIds; a list with fewer than five
        // values throws, and any values after the fifth are ignored.
        final String mcmp_symbolFreqsStr_split_0 = fields[fieldIdx++];
        for (int i = 0; i < this.symbolIds.length; ++i) {
            final String[] array = StringUtil.split(mcmp_symbolFreqsStr_split_0, ",", true);
            this.symbolIds[i] = Integer.parseInt(array[i]);
        }
        // Same rule for the weights in column 32.
        final String mcmp_symbolFreqsStr_split_1 = fields[fieldIdx++];
        for (int j = 0; j < this.symbolWeights.length; ++j) {
            final String[] array2 = StringUtil.split(mcmp_symbolFreqsStr_split_1, ",", true);
            this.symbolWeights[j] = Integer.parseInt(array2[j]);
        }
        // Same rule for the payouts in column 33; activate later passes these to
        // game.createNamedItem.
        final String mcmp_symbolFreqsStr_split_2 = fields[fieldIdx++];
        for (int k = 0; k < this.symbolPayouts.length; ++k) {
            final String[] array3 = StringUtil.split(mcmp_symbolFreqsStr_split_2, ",", true);
            this.symbolPayouts[k] = Integer.parseInt(array3[k]);
        }
        
        maxA = Integer.parseInt(fields[fieldIdx++]);
        delay = Integer.parseInt(fields[fieldIdx++]);
        // For example, a column holding 40 sets cap to 40, and a column holding -1 sets it to
        // Integer.MAX_VALUE.
        final int _tmpInt = Integer.parseInt(fields[fieldIdx++]);
        // -1 in the data means no cap
        cap = ( _tmpInt == -1 ) ? Integer.MAX_VALUE : _tmpInt;
        costA = Integer.parseInt(fields[fieldIdx++]);
        costB = Integer.parseInt(fields[fieldIdx++]);
        costC = Integer.parseInt(fields[fieldIdx++]);
        costD = Integer.parseInt(fields[fieldIdx++]);
        costE = Integer.parseInt(fields[fieldIdx++]);
        costF = Integer.parseInt(fields[fieldIdx++]);
        costG = Integer.parseInt(fields[fieldIdx++]);
        costH = Integer.parseInt(fields[fieldIdx++]);
        costI = Integer.parseInt(fields[fieldIdx++]);
        this.sticky = (Integer.parseInt(fields[fieldIdx++]) == 1);
        bonusA = Integer.parseInt(fields[fieldIdx++]);
        bonusB = Integer.parseInt(fields[fieldIdx++]);
        bonusC = Integer.parseInt(fields[fieldIdx++]);
        // columns after the fixed 50 are stored as extra values
        final int mcmp_trailingCount = fields.length - 50;
        if (mcmp_trailingCount > 0) {
            this.extras = new int[mcmp_trailingCount];
            // For example, a 53-column line gives extras {col50, col51, col52}.
            for (int l = 0, mcmp_fieldIdx = 50; l < mcmp_trailingCount; ++l, ++mcmp_fieldIdx) {
                this.extras[l] = Integer.parseInt(fields[mcmp_fieldIdx]);
            }
        }
        // Must run after all parsing, so that reset restores exactly the data values.
        this.savedFlag = this.enabled;
        this.savedArmed = this.armed;
        this.savedSticky = this.sticky;
    }
    
    /**
     * game is the inherited field; it is filled from the GameState singleton only when it is still
     * null. Sizing the arrays to symbols.length keeps every symbol index valid across them.
     */
    private void init() {
        if (game == null) {
            game = GameState.getInstance();
        }
        kind = Integer.MAX_VALUE;
        label = "";
        armed = false;
        bonusStats=new int[8];
        symbolIds = new int[symbols.length];
        symbolWeights = new int[symbols.length];
        symbolPayouts = new int[symbols.length];
        activeCounts = new int[symbols.length];
    }
    
    /**
     * Counts the units in game.clothes that are ready and have the slot chosen by this.selector
     * set (not -1). When the argument is true, units with a positive streak are skipped. For mode
     * 0, countTargets(false) equals countTargets(true) + countHits().
     */
    public final int countTargets(final boolean selector) {
        int count = 0;
        if (mode == 0) {
        	Unit targetUnit;
            for (int i = 0; i < game.clothes.length; i++) {
            	targetUnit = game.clothes[i];
                // The parameter shadows the field; this.selector below is the field.
                if (!selector || targetUnit.streak <= 0) {
                    if (this.selector == 0) {
                        if (targetUnit.slotA != -1 && targetUnit.ready ) {
                            count++;
                        }
                    } else if (this.selector == 1) {
                        if (targetUnit.slotB != -1&& targetUnit.ready) {
                            count++;
                        }
                    } else if (this.selector == 2) {
                        if (targetUnit.slotC != -1&& targetUnit.ready) {
                            count++;
                        }
                    } else if (this.selector == 3) {
                        if (targetUnit.slotD != -1&& targetUnit.ready) {
                            count++;
                        }
                    }
                }
          }
        }
        return count;
    }
    
    /**
     * index must be 0 to 4. The first activation of a slot creates an item named after label with
     * that slot's payout; each call, including the first, then adds one to the count.
     */
    public final void activate(final int index) {
        if (activeCounts[index] == 0) {
            game.createNamedItem(symbolPayouts[index], label);
        }
        final int[] activeCounts = this.activeCounts;
        final int n = index;
        ++activeCounts[n];
    }
    
    /**
     * Reads fields in exactly the order save writes them; any change must be made in both methods.
     * armed and sticky are not read, so they keep their current values.
     */
    public final void load(final InputStream inputStream) {
        kind = StreamUtil.readInt(inputStream);
        flags = StreamUtil.readInt(inputStream);
        this.enabled = StreamUtil.readBoolean(inputStream);
        tallyA = StreamUtil.readInt(inputStream);
        tallyB = StreamUtil.readInt(inputStream);
        tallyC = StreamUtil.readShort(inputStream);
        tallyD = StreamUtil.readShort(inputStream);
        tallyE = StreamUtil.readShort(inputStream);
        tallyF = StreamUtil.readShort(inputStream);
        tallyG = StreamUtil.readShort(inputStream);
        tallyH = StreamUtil.readShort(inputStream);
        // The length is one signed byte, so a saved length above 127 reads back negative and the
        // new array construction throws.
        int len = StreamUtil.readBytes(inputStream, 1)[0];
        tallies = new int[len];
        for (int i = 0; i < len; ++i) {
            tallies[i] = StreamUtil.readShort(inputStream);
        }
        len = StreamUtil.readBytes(inputStream, 1)[0];
        activeCounts = new int[len];
        for (int j = 0; j < len; ++j) {
            activeCounts[j] = StreamUtil.readShort(inputStream);
        }
        cleared = StreamUtil.readBoolean(inputStream);
    }
    
    /**
     * Mirror of load; each array length is written as a single byte before its entries.
     */
    public final void save(final OutputStream outputStream) throws IOException {
        StreamUtil.writeInt(outputStream, kind);
        StreamUtil.writeInt(outputStream, flags);
        StreamUtil.writeBoolean(outputStream, this.enabled);
        StreamUtil.writeInt(outputStream, tallyA);
        StreamUtil.writeInt(outputStream, tallyB);
        StreamUtil.writeShort(outputStream, (short)tallyC);
        StreamUtil.writeShort(outputStream, (short)tallyD);
        StreamUtil.writeShort(outputStream, (short)tallyE);
        StreamUtil.writeShort(outputStream, (short)tallyF);
        StreamUtil.writeShort(outputStream, (short)tallyG);
        StreamUtil.writeShort(outputStream, (short)tallyH);
        // Lengths are cast to byte, so at most 127 entries load back correctly.
        outputStream.write((byte)tallies.length);
        for (int i = 0; i < tallies.length; ++i) {
            StreamUtil.writeShort(outputStream, (short)tallies[i]);
        }
        outputStream.write((byte)activeCounts.length);
        for (int j = 0; j < activeCounts.length; ++j) {
            StreamUtil.writeShort(outputStream, (short)activeCounts[j]);
        }
        StreamUtil.writeBoolean(outputStream, cleared);
    }
    
    /**
     * n and n2 are the drawing position. For kind 25 only the base sprite is wrapped in
     * Frame.begin/end; the extra sprites for the listed kinds are drawn after it, on top.
     */
    public final void draw(final Graphics graphics, final int n, final int n2) {
        if (kind == 25) {
            Frame.begin();
        }
        GameState.drawSprite(graphics, n, n2, game.imageSetSub.sprites[typeIndex], game.imageSetSub.images[stageIndex], 0, 0);
        if (kind == 25) {
            Frame.end();
        }
        if (kind == 39) {
            game.imageSetSub.sprites[codeF[0]].draw(graphics, n, n2, game.imageSetSub.images, 0);
        }
        if (kind == 53) {
            game.imageSetSub.sprites[36].draw(graphics, n, n2, game.imageSetSub.images, 0, 0);
        }
        if (kind == 55) {
            game.imageSetSub.sprites[53].draw(graphics, n, n2, game.imageSetSub.images, 0, 0);
        }
        if (kind == 51) {
            game.imageSetSub.sprites[37].draw(graphics, n, n2, game.imageSetSub.images, 0, 0);
        }
        if (kind == 69) {
            game.imageSetSub.sprites[57].draw(graphics, n, n2, game.imageSetSub.images, 0);
        }
    }
    
    /**
     * index is a slot from 0 to 4; the id stored in that slot must itself be 0 to 4 to pick a
     * glyph.
     */
    public final String symbolAt(final int index) {
        final int n = symbolIds[index];
        return symbols[n];
    }
    
    public final int[] currentPattern() {
        return game.imageSetSub.sprites[typeIndex].getPattern();
    }
    
    /**
     * The name of the place (labels: 正面, 壁際, 窓際, 店内奥, 中央) where this fixture stands at
     * the given cell index (Cell.cellIndex = row * columns + column) of its floor, shown as 場所
     * on the shelf's panel. The floor is the one of the placed cell that holds this fixture at that
     * index. Along the back walls (row 0 / column 0, or beside a wall cell) it is 窓際 (the row-0
     * wall), 壁際 (the column-0 wall) or 店内奥 where both meet; on the front edge (last row or
     * column) 正面; anywhere else 中央. An index no placed cell of this fixture has gives 中央.
     */
    public final String label(int cellIndex) {
        // Finds the first placed cell that holds this fixture at this index; its board gives the
        // grid size and the neighbouring cells.
        game.unit.Board floor = null;
        if (game.activeObjects != null) {
            for (int i = 0; i < game.activeObjects.size(); i++) {
                Object o = game.activeObjects.elementAt(i);
                if (o instanceof game.unit.Cell) {
                    game.unit.Cell c = (game.unit.Cell) o;
                    if (c.machine == this && c.cellIndex == cellIndex && c.board != null) {
                        floor = c.board;
                        break;
                    }
                }
            }
        }
        if (floor == null || floor.cells.length == 0 || floor.cells[0].length == 0) {
            return labels[4];
        }
        int rows = floor.cells.length;
        int cols = floor.cells[0].length;
        // For example, with 8 columns, index 19 gives row 2, column 3.
        int row = cellIndex / cols;
        int col = cellIndex % cols;
        // The neighbour is read only when row (or col) is above 0; short-circuit evaluation keeps
        // index -1 from being used. Side 2 marks a wall cell.
        boolean backRow = row == 0 || floor.cells[row - 1][col].side == 2;
        boolean backCol = col == 0 || floor.cells[row][col - 1].side == 2;
        if (backRow && backCol) {
            return labels[3];
        }
        if (backRow) {
            return labels[2];
        }
        if (backCol) {
            return labels[1];
        }
        if (row == rows - 1 || col == cols - 1) {
            return labels[0];
        }
        return labels[4];
    }

    /**
     * Returns the new tallyA; decrement does the same in the other direction.
     */
    public final int increment() {
        this.tallyA++;
        return tallyA;
    }
    public final int decrement() {
        this.tallyA--;
        return tallyA;
    }
    /**
     * False while the meta-flag (GameObject.setFlag) is set: a hint (`delay`) waits to be shown
     * when the person `maxA` finishes using the fixture (Unit command 11 then calls waitAndReset).
     */
    public final boolean isReady() {
        return !hasFlag();
    }

    /**
     * Calls game.findItem with delay first, then GameObject.release.
     */
    public final void waitAndReset() {
        game.findItem(this.delay);
        super.release();
    }
    /**
     * Counts ready units with the selected slot set, like countTargets, but only those whose
     * streak is above 0.
     */
    public final int countHits() {
        int count = 0;
        if (mode == 0) {
            for (int i = 0; i < game.clothes.length; i++) {
            	final Unit targetUnit = game.clothes[i];
                if (selector == 0) {
                    if (targetUnit.slotA != -1 && targetUnit.ready&&targetUnit.streak>0) {
                        count++;
                    }
                } else if (selector == 1) {
                    if (targetUnit.slotB != -1&& targetUnit.ready&&targetUnit.streak>0) {
                        count++;
                    }
                } else if (selector == 2) {
                    if (targetUnit.slotC != -1&& targetUnit.ready&&targetUnit.streak>0) {
                        count++;
                    }
                } else if (selector == 3) {
                    if (targetUnit.slotD != -1&& targetUnit.ready&&targetUnit.streak>0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
    
    /**
     * Clears the run counters and restores the flags from the data-line snapshot; cleared and the
     * parsed settings stay as they are.
     */
    public final void reset() {
    	this.tallyA = 0;
    	this.tallyB = 0;
    	this.tallyC = 0;
    	this.tallyD = 0;
    	this.tallyE = 0;
    	this.tallyF = 0;
    	this.tallyG = 0;
    	this.tallyH=0;
    	this.tallies = new int[8];
        this.enabled = this.savedFlag;
        this.armed = this.savedArmed;
        this.sticky = this.savedSticky;
        // Fresh zeroed array, so every slot pays out again on its next first activation.
        this.activeCounts = new int[symbols.length];
    }
}
