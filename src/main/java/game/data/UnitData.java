/*
 * Holds one unit record parsed from a 24-field tab-separated line. Most fields are single
 * integers; fields 10 and 11 form the two-entry minMax pair, and field 21 is a comma-separated
 * skills list. Only enabled and counter change at run time, and readFrom and writeTo store them
 * with the index as int, boolean, int.
 */
package game.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class UnitData
				extends GameObject
{
	public String name;

	public String description;

	public boolean enabled;

	public int level;

	public int maxHp;

	public int attack;

	public int defense;

	public int speed;

	public int magic;

	// min/max
	public int[] minMax;

	public int rarity;

	public int cost;

	public int hitRate;

	public int evasion;

	public int critRate;

	public int exp;

	public int gold;

	public int weight;

	public int element;

	public int[] skills;

	public int order;

	public int icon;

	public int counter;
	
	public UnitData() {
	}
	
	public UnitData(String line) {
		
		String[] fields = StringUtil.split(line, "\t", true);

		this.index = Integer.parseInt(fields[0]);
		this.name = fields[1];
		this.description = fields[2];
		// Only the value 1 counts as enabled; any other number gives false.
		this.enabled = (Integer.parseInt(fields[3]) == 1);
		this.level = Integer.parseInt(fields[4]);
		this.maxHp = Integer.parseInt(fields[5]);
		this.attack = Integer.parseInt(fields[6]);
		this.defense = Integer.parseInt(fields[7]);
		this.speed = Integer.parseInt(fields[8]);
		this.magic = Integer.parseInt(fields[9]);
		this.minMax = new int[2];
		this.minMax[0] = Integer.parseInt(fields[10]);
		this.minMax[1] = Integer.parseInt(fields[11]);
		this.rarity = Integer.parseInt(fields[12]);
		this.cost = Integer.parseInt(fields[13]);
		this.hitRate = Integer.parseInt(fields[14]);
		this.evasion = Integer.parseInt(fields[15]);
		this.critRate = Integer.parseInt(fields[16]);
		this.exp = Integer.parseInt(fields[17]);
		this.gold = Integer.parseInt(fields[18]);
		this.weight = Integer.parseInt(fields[19]);
		this.element = Integer.parseInt(fields[20]);

		// Example: "3,7,12" gives skills {3, 7, 12}; a non-numeric entry throws
		// NumberFormatException.
		String[] parts = StringUtil.split(fields[21], ",", true);
		this.skills = new int[parts.length];

		for (int i = 0; i < parts.length; i++) {
			this.skills[i] = Integer.parseInt(parts[i]);
		}

		this.order = Integer.parseInt(fields[22]);
		this.icon = Integer.parseInt(fields[23]);
	}
	
	/**
	 * Must read in the order writeTo writes; the stored index overwrites this object's own index,
	 * and the stats and skills come from the data line instead.
	 */
	public final void readFrom(InputStream inputstream) {
		this.index = StreamUtil.readInt(inputstream);
		this.enabled = StreamUtil.readBoolean(inputstream);
		// counter is not in the data line: it starts at 0, is restored here, and is set back to 0
		// by resetCounter.
		this.counter = StreamUtil.readInt(inputstream);
	}

	public final void writeTo(OutputStream outputstream) throws IOException {
		StreamUtil.writeInt(outputstream, this.index);
		StreamUtil.writeBoolean(outputstream, this.enabled);
		StreamUtil.writeInt(outputstream, this.counter);
	}
	
	/**
	 * Clears the counter
	 */
	public final void resetCounter() {
		this.counter = 0;
	}
	
	public static final int stageIds[] = new int[] { 4, 5, 6, 7, 8, 9, 10 };

	public static final int defaultSlots[] = new int[] { 1, 3 };
}
