/*
 * Builds one item record from a tab-separated data line: index, name, kind and rarity become plain
 * fields, and fields 4 and 5 become the effects and targets integer grids through parseGrid.
 */
package game.data;

import ralrarex.android.util.StringUtil;

public final class ItemData
				extends GameObject
{
	public String name;

	public int kind;

	public int rarity;

	public int[][] effects;

	public int[][] targets;
	
	public ItemData() {
	}
	
	public ItemData(String line) {
		
		String[] fields = StringUtil.split(line, "\t", true);

		this.index = Integer.parseInt(fields[0]);
		this.name = fields[1];
		this.kind = Integer.parseInt(fields[2]);
		this.rarity = Integer.parseInt(fields[3]);
		this.effects = ItemData.parseGrid(fields[4]);
		this.targets = ItemData.parseGrid(fields[5]);
	}

	// Rows are separated by "&", values within a row by ","
	public static int[][] parseGrid(String text) {
		// Null or empty text gives a zero-row array instead of null, so loops over effects or
		// targets simply do nothing. Example: "1,2&3" gives {{1,2},{3}}.
		if ((text != null) && (text.length() != 0)) {
			String[] parts = StringUtil.split(text, "&", true);
			int[][] grid = new int[parts.length][];

			for (int i = 0; i < parts.length; i++) {
				String[] values = StringUtil.split(parts[i], ",", true);
				grid[i] = new int[values.length];

				for (int j = 0; j < values.length; j++) {
					grid[i][j] = Integer.parseInt(values[j]);
				}
			}

			return grid;
		} else {
			return new int[0][];
		}
	}

	public static String[] names;
}
