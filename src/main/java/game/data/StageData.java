/*
 * Holds one stage record parsed from a twelve-field tab-separated line. Only enabled changes at
 * run time: writeState and readState store just the index and enabled, in that order, and reset
 * returns enabled to the value loaded from the line, which is kept in defaultEnabled.
 */
package game.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class StageData
				extends GameObject
{
	public String name;

	public String description;

	public boolean enabled;

	public int thresholdPercent;

	public int costPercent;

	public int length;

	public int bonusPercent;

	public int maxScore;

	public int timeLimit;

	public int startCount;

	public int endCount;

	public boolean defaultEnabled;
	
	public StageData() {
	}
	
	public StageData(String line) {
		
		String[] fields = StringUtil.split(line, "\t", true);

		this.index = Integer.parseInt(fields[0]);
		this.name = fields[1];
		this.description = fields[2];
		// Only the value 1 enables the stage; any other number gives false.
		this.enabled = (Integer.parseInt(fields[3]) == 1);
		this.thresholdPercent = Integer.parseInt(fields[4]);
		this.costPercent = Integer.parseInt(fields[5]);
		this.length = Integer.parseInt(fields[6]);
		this.bonusPercent = Integer.parseInt(fields[7]);
		this.maxScore = Integer.parseInt(fields[8]);
		this.timeLimit = Integer.parseInt(fields[9]);
		this.startCount = Integer.parseInt(fields[10]);
		this.endCount = Integer.parseInt(fields[11]);

		this.defaultEnabled = this.enabled;
	}

	/**
	 * Reads the int and then the boolean, matching writeState; the stored index overwrites this
	 * object's own index. Every other field comes from the data line.
	 */
	public final void readState(InputStream inputstream) {
		this.index = StreamUtil.readInt(inputstream);
		this.enabled = StreamUtil.readBoolean(inputstream);
	}

	public final void writeState(OutputStream outputstream) throws IOException {
		StreamUtil.writeInt(outputstream, this.index);
		StreamUtil.writeBoolean(outputstream, this.enabled);
	}
	
	/**
	 * Restores the default enabled state
	 */
	public final void reset() {
		// Only enabled is touched here; every other loaded field stays as parsed.
		this.enabled = defaultEnabled;
	}
	
	public static final String mapFiles[] = new String[] { "map_06.map", "map_04_f.map", "map_06_f.map", "map_01_f.map", "map_02_f.map", "map_03_f.map", "map_05_f.map", "map_08_f.map", "map_09_f.map", "map_10.map", "map_07.map" };

	public static final String labels[] = { "\uff72\uff8d\uff9e\uff9d\uff84\u4f1a\u5834", "\u306a\u3057" };

	public static final int levels[] = { 1, 2, 11, 15, 12 };
}
