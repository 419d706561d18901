package game.data;

import ralrarex.android.util.StringUtil;

/**
 * Event placed on a map, loaded from one tab-separated line; enabled can change at run time while
 * defaultEnabled keeps the loaded value.
 */
public final class MapEvent
				extends GameObject
{
	public String name;

	public boolean enabled;

	public String text;

	public int eventId;

	public int[][] commands;

	public int[][] positions;

	public boolean defaultEnabled;

	public boolean active;

	/**
	 * Whether the combination is listed in the combination dictionary (ShopScreen mode 75; the
	 * products of one not yet discovered are shown as ？？？？？ there): from the start once every
	 * product of it is in the shop's lineup (clothes.txt ready), and from the day two shelves side
	 * by side first show it (Board.findCombinations).
	 */
	public boolean unlocked;
	
	public MapEvent() {
		this.active = true;
	}
	
	public MapEvent(String line) {
		this();

		// Fields 0 to 6 must all be present; a missing field or a non-numeric numeric field makes
		// this constructor throw.
		String[] fields = StringUtil.split(line, "\t", true);

		this.index = Integer.parseInt(fields[0]);
		this.name = fields[1];
		this.enabled = (Integer.parseInt(fields[2]) == 1);
		this.text = fields[3];
		this.eventId = Integer.parseInt(fields[4]);
		this.commands = ItemData.parseGrid(fields[5]);

		// Positions are groups split by ",", each group split by "\r" into integers, so each row
		// can hold a different number of values.
		String[] parts = StringUtil.split(fields[6], ",", true);

		this.positions = new int[parts.length][];

		for (int i = 0; i < parts.length; i++) {
			String[] values = StringUtil.split(parts[i], "\r", true);
			this.positions[i] = new int[values.length];

			for (int j = 0; j < values.length; j++) {
				this.positions[i][j] = Integer.parseInt(values[j]);
			}
		}

		this.defaultEnabled = this.enabled;
		this.unlocked = this.enabled || inLineup();
	}

	/** Whether every product of the combination is in the shop's lineup (ready). */
	private boolean inLineup()
	{
		if (game.clothes == null)
		{
			return false;
		}
		for (int i = 0; i < this.positions.length; i++)
		{
			for (int j = 0; j < this.positions[i].length; j++)
			{
				int kind = this.positions[i][j];
				if (kind < 0 || kind >= game.clothes.length || game.clothes[kind] == null || !game.clothes[kind].ready)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Whether the clothes kind is one of the combination's products on the given side (0 the
	 * first product, 1 the second: positions[side]).
	 */
	public boolean holds(int side, int kind)
	{
		if (side >= this.positions.length)
		{
			return false;
		}
		for (int j = 0; j < this.positions[side].length; j++)
		{
			if (this.positions[side][j] == kind)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts the order's action into every command with at least three values
	 * and runs the commands
	 * 
	 * @param order
	 *            Order whose action is used
	 */
	public void apply(game.unit.Unit order, boolean animate) {
		if (order != null) {

			for (int i = 0; i < this.commands.length; ++i) {
				if (this.commands[i].length >= 3) {
					this.commands[i][1] = order.action;
				}
			}

			game.runCommands(this.commands, null, null, 0, animate);
		}
	}

	/**
	 * Runs the linked event, if one is set
	 */
	public void trigger() {
		// A negative eventId means no linked event.
		if (this.eventId >= 0) {
			game.runEvent(this.eventId);
		}
	}
}
