package game.unit;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.data.GameState;
import game.data.Machine;
import ralrarex.android.util.StreamUtil;

/**
 * One tile of a floor and the fixture standing on it: a shelf (machine category 0) with its
 * product, stock and sales, or a fixture customers or staff use (register, fitting room, stage,
 * elevator, ...), with the people using it, waiting at it and heading for it, its gauges, effects
 * and alerts. Board builds the cells of a floor from its map; the fixtures are placed with
 * {@link #setMachine}.
 *
 * <p>Geometry: the cell's diamond is 60 wide and 30 high; (posX, posY) is the top-left of its
 * bounding box, (screenX, screenY) the left end of its middle line (the touch box is
 * screenX, screenY - 15, 60, 30). A fixture 2x2 cells large stands on its main cell (width 2,
 * height 2); the three other cells are linked to it ({@link #linked}).
 *
 * <p>State ({@link #kind}): 0 idle, 6 working (its gauge fills), 7 in a timed job, 11 used by a
 * customer, 12 served by staff, 13 being restocked, 16 not a place (aisle, wall; not selectable).
 */
public final class Cell
{
	private static GameState gameState;

	/** How many stock a shelf holds for a product of tier 0; each tier up adds this much again. */
	public static final int STOCK_PER_TIER = 5;

	/** Hours until the pieces of a manual order (payCost) come in. */
	public static final int MANUAL_ORDER_HOURS = 3;

	/**
	 * Hours until the pieces of an automatic order (reorder) come in. GameScreen announces at 14:00
	 * and at 22:00 the orders still 18 hours or more away (商品 …分注文しました), so each order of the
	 * 8 hours before either is announced once.
	 */
	public static final int AUTO_ORDER_HOURS = 26;

	// ---------------------------------------------------------------------------------------------
	// Where

	/** The floor. */
	public Board board;
	public int col;
	public int row;
	public int posX;
	public int posY;
	public int screenX;
	public int screenY;
	/** The footprint of the spot, in cells. */
	public int width;
	public int height;
	/** The facing: 0 or 1 (mirrored); 2 = not part of the floor. */
	public int side;
	/** The main cell of the 2x2 spot this cell is part of; null on a main cell or a 1x1 spot. */
	public Cell linked;
	/** The cells the placed fixture covers (this one first); null while no fixture stands here. */
	public Cell[] subCells;
	/** The other cell of a two-cell fixture (the stairs); null when none. */
	public Cell partner;
	/** The fixture spots touching this one. */
	public Vector neighbors;
	/** The walk nodes people stand on to use the fixture (one line of people per node). */
	public RouteNode[] targets;
	/** The fixture as it was when a move began (see prepareSwap, linkTo, finishSwap). */
	public Cell tile;
	private Cell incoming;
	/** The index of the cell in its floor: row * columns + col. */
	public int cellIndex;

	// ---------------------------------------------------------------------------------------------
	// What

	/** The fixture (chips.txt row); null on an empty spot. */
	public Machine machine;
	/** The product on the shelf (clothes.txt row); null when none. */
	public game.data.Unit occupant;
	/** See the class comment. */
	public int kind;
	/** The fixture's upgrade level, 0 to 9. */
	public int level;
	/** Orders waiting for the fixture's staff. */
	public int waitCount;
	/** What the fixture is making (an idea room's item); null when nothing. */
	public Object item;
	/** Set once staff have finished the fixture's setup (its timed job). */
	public boolean locked;
	/** Set on a way out of the floor (map 'O'): a person who walks to it leaves the floor. */
	public boolean active;

	// ---------------------------------------------------------------------------------------------
	// Stock and sales

	/** Pieces on display. */
	public int displayStock;
	/** The most pieces the shelf displays. */
	public int displayCapacity;
	/** Pieces in the stock room for this shelf. */
	public int storeStock;
	/** Hours until ordered stock arrives; -1 when nothing is on order. */
	public int arrivalHours;
	/** Pieces on order. */
	public int arrivalAmount;
	/** Pieces received this month (capped by the play record's values[37]). */
	public int earned;
	/** Pieces sold this month. */
	public int salesCount;
	/** Pieces sold this year. */
	public int yearlyCount;
	/** Takings this year (yen). */
	public int yearlySales;
	/** Takings today (yen). */
	public int amount;
	/** Bonus yen from combinations and events this month. */
	public int bonus;
	/** Pieces that count as "on display" for the shop's total. */
	public int score;
	/** The price the player set (yen); 0 = the product's own price. */
	public int cost;
	/** 自動入荷 (ShopScreen mode 20): 0 on, ordering by quantity and levelAmount (reorder); 1 off. */
	public int baseAmount;
	/** Pieces ordered each time the shelf's stock runs low (own order setting). */
	public int quantity;
	/** The stock level (pieces left) at which the shelf orders (own order setting). */
	public int levelAmount;
	/** Sales this period, counted from phaseStart; and pieces handed out, from pendingStart. */
	public int phaseStart;
	public int phaseEnd;
	public int pendingStart;
	public int pendingEnd;
	/** The values shown last month: display, attraction, sales, price; null before the first. */
	public int[] previousStats;

	// ---------------------------------------------------------------------------------------------
	// Upgrade (ShopScreen: bought in mode 61, committed in mode 0x1E, dropped in mode 0x28)

	/** The fixture's place as the floor last committed it: kind, column, row, floor. */
	public final Marker marker = new Marker();
	/** Kind, column, row and floor of the fixture when an upgrade was bought; null when none waits. */
	public int[] savedState;
	/** 1 while a bought upgrade waits for its commit, 0 otherwise. */
	public int rebuildFlag;

	// ---------------------------------------------------------------------------------------------
	// People

	/** Staff at the fixture (a register's cashiers, the first one serving); customers are in buckets. */
	public Vector units;
	/** People heading for the fixture. */
	public Vector members;
	/** Customers of a tenant or an event inside the fixture. */
	public Vector visitors;
	/** People waiting for their turn. */
	public Vector waitList;
	/** Staff helping at the fixture. */
	public Vector extraList;
	/** The lines of people, one per standing node. */
	public Vector[] buckets;
	/** The placement combinations (combination.txt rows) the shelf takes part in. */
	public Vector mapEvents;

	// ---------------------------------------------------------------------------------------------
	// Work, gauges, effects

	/** The animation frame of the fixture. */
	public int frame;
	/** Ticks of a work step. */
	public int step;
	/** Pieces handled in the current work (the worker repeats its 22-tick move that often). */
	public int repeatCount;
	/** The fixture's shape variant (shelf type 0 to 3), index in the Machine offset tables. */
	public int typeIndex;
	/** A countdown the fixture's animations run on. */
	public int timer;
	/** The speed the fixture's staff work at (6 = normal, at most 30). */
	public float speed;
	/** Ticks until the fixture can be used again. */
	public int cooldown;
	/** Failed uses today. */
	public int retries;
	/** Ticks the timed job lasts. */
	public int limit;
	/** Gauge: its bounds, the value shown and the value it moves to. */
	public int minValue;
	public int maxValue;
	public int shownValue;
	public int targetValue;
	/** The alert shown over the fixture (Integer.MAX_VALUE: none) and its ticks left. */
	public int alertId;
	public int alertTime;
	/** Running effects: kind, ticks left, value. */
	public int[] effectTypes;
	public int[] effectTimers;
	public int[] effectValues;
	/** Extra stat changes (int[2] {stat, amount}) from items and combinations. */
	public Vector modifiers;

	public Cell()
	{
		if(gameState == null)
		{
			gameState = GameState.getInstance();
		}
		this.width = 1;
		this.height = 1;
		this.neighbors = new Vector();
		this.targets = new RouteNode[0];
		this.units = new Vector();
		this.members = new Vector();
		this.visitors = new Vector();
		this.waitList = new Vector();
		this.extraList = new Vector();
		this.buckets = new Vector[] { new Vector() };
		this.mapEvents = new Vector();
		this.arrivalHours = -1;
		this.baseAmount = 1;
		this.speed = 6.0F;
		this.step = 1;
		this.alertId = Integer.MAX_VALUE;
		this.limit = Integer.MAX_VALUE;
		this.effectTypes = new int[] { -1 };
		this.effectTimers = new int[1];
		this.effectValues = new int[1];
		this.modifiers = new Vector();
	}

	/** One line of people per standing node (Board calls this once the nodes are known). */
	final void makeSlots()
	{
		int n = this.targets.length > 0 ? this.targets.length : 1;
		this.buckets = new Vector[n];
		for(int i = 0; i < n; i++)
		{
			this.buckets[i] = new Vector();
		}
		if(this.board != null && this.board.cells.length > 0)
		{
			this.cellIndex = this.row * this.board.cells[0].length + this.col;
		}
	}

	/** Puts subCells back after loading. */
	final void relink()
	{
		this.subCells = this.machine == null || this.linked != null ? null : footprint();
	}

	private Cell[] footprint()
	{
		Vector parts = new Vector();
		parts.addElement(this);
		if(this.board != null && (this.width > 1 || this.height > 1))
		{
			for(int r = this.row; r < this.row + this.height && r < this.board.cells.length; r++)
			{
				for(int c = this.col; c < this.col + this.width && c < this.board.cells[r].length; c++)
				{
					if(this.board.cells[r][c].linked == this)
					{
						parts.addElement(this.board.cells[r][c]);
					}
				}
			}
		}
		Cell[] a = new Cell[parts.size()];
		parts.copyInto(a);
		return a;
	}

	/** Map x of a point given from the cell's top-left corner. */
	public final int toPixelX(int x)
	{
		return this.posX + x;
	}

	/** Map y of a point given from the cell's top-left corner. */
	public final int toPixelY(int y)
	{
		return this.posY + y;
	}

	/**
	 * The place of the spot on its floor, an index in Machine.labels (正面, 壁際, 窓際, 店内奥,
	 * 中央), by the rule Machine.label names a placed fixture's place with: the fixture picker
	 * (ShopScreen mode 11) shows it for the empty spot a fixture is about to stand on.
	 */
	public final int category()
	{
		boolean backRow = row == 0 || board.cells[row - 1][col].side == 2;
		boolean backCol = col == 0 || board.cells[row][col - 1].side == 2;
		if (backRow || backCol)
		{
			return backRow && backCol ? 3 : backRow ? 2 : 1;
		}
		return row == board.cells.length - 1 || col == board.cells[0].length - 1 ? 0 : 4;
	}

	// ---------------------------------------------------------------------------------------------
	// Placing and moving the fixture

	/** Stands the fixture on the cell (null: takes it away). */
	public final void setMachine(Machine machine)
	{
		this.machine = machine;
		if(machine != null)
		{
			machine.cleared = true;
		}
		this.subCells = machine == null ? null : footprint();
		if(this.kind != 16)
		{
			this.kind = 0;
		}
		this.level = 0;
		this.waitCount = 0;
		this.item = null;
		this.locked = false;
		this.cooldown = 0;
		this.retries = 0;
		this.frame = 0;
		this.timer = 0;
		this.alertId = Integer.MAX_VALUE;
		this.alertTime = 0;
		refresh();
		if(this.board != null)
		{
			this.board.refresh();
		}
		// The shop's lists of placed fixtures follow, once its floors are there.
		if(gameState.floors != null)
		{
			gameState.refreshPlaced();
		}
	}

	/** Keeps the fixture as it is now, to be handed on by linkTo. */
	public final void prepareSwap()
	{
		Cell t = new Cell();
		copyFixture(this, t);
		this.tile = t;
	}

	/** Lets go of everybody at the fixture: using it, heading for it, waiting for it. */
	public final void clearLinks()
	{
		this.units.removeAllElements();
		this.members.removeAllElements();
		this.visitors.removeAllElements();
		this.waitList.removeAllElements();
		this.extraList.removeAllElements();
		for(int i = 0; i < this.buckets.length; i++)
		{
			this.buckets[i].removeAllElements();
		}
	}

	/**
	 * Hands the fixture kept by prepareSwap on to the target cell, which takes it on finishSwap.
	 * With keepState the target also takes the fixture's work state and counters as they are.
	 */
	public final void linkTo(Cell target, boolean keepState)
	{
		if(this.tile == null)
		{
			prepareSwap();
		}
		Cell t = new Cell();
		copyFixture(this.tile, t);
		if(!keepState)
		{
			t.kind = 0;
			t.timer = 0;
			t.cooldown = 0;
		}
		target.incoming = t;
	}

	/** Takes the fixture handed on by linkTo, with the stock it has on order. */
	public final void finishSwap()
	{
		if(this.incoming != null)
		{
			copyFixture(this.incoming, this);
			this.incoming = null;
		}
		this.subCells = this.machine == null ? null : footprint();
		this.tile = null;
		refresh();
		if(this.board != null)
		{
			this.board.refresh();
		}
		if(this.arrivalHours >= 0 && gameState.cellQueue.indexOf(this) == -1)
		{
			gameState.cellQueue.addElement(this);
		}
	}

	private static void copyFixture(Cell from, Cell to)
	{
		to.machine = from.machine;
		to.side = from.side == 2 ? to.side : from.side;
		to.kind = from.kind;
		to.level = from.level;
		to.waitCount = from.waitCount;
		to.item = from.item;
		to.locked = from.locked;
		to.displayStock = from.displayStock;
		to.displayCapacity = from.displayCapacity;
		to.storeStock = from.storeStock;
		to.arrivalHours = from.arrivalHours;
		to.arrivalAmount = from.arrivalAmount;
		to.earned = from.earned;
		to.salesCount = from.salesCount;
		to.yearlyCount = from.yearlyCount;
		to.yearlySales = from.yearlySales;
		to.amount = from.amount;
		to.bonus = from.bonus;
		to.score = from.score;
		to.cost = from.cost;
		to.baseAmount = from.baseAmount;
		to.quantity = from.quantity;
		to.levelAmount = from.levelAmount;
		to.phaseStart = from.phaseStart;
		to.phaseEnd = from.phaseEnd;
		to.pendingStart = from.pendingStart;
		to.pendingEnd = from.pendingEnd;
		to.previousStats = from.previousStats;
		to.timer = from.timer;
		to.cooldown = from.cooldown;
		to.retries = from.retries;
		to.limit = from.limit;
		to.speed = from.speed;
		to.typeIndex = from.typeIndex;
		to.modifiers = from.modifiers;
	}

	/** Takes the product off the shelf, with its stock and its sales. */
	public final void clearOccupant()
	{
		this.occupant = null;
		this.displayStock = 0;
		this.storeStock = 0;
		this.arrivalHours = -1;
		this.arrivalAmount = 0;
		this.earned = 0;
		this.salesCount = 0;
		this.phaseStart = 0;
		this.phaseEnd = 0;
		this.pendingStart = 0;
		this.pendingEnd = 0;
		this.score = 0;
		this.cost = 0;
	}

	/** Cancels the stock on order. */
	public final void clearQueued()
	{
		this.arrivalHours = -1;
		this.arrivalAmount = 0;
		gameState.cellQueue.removeElement(this);
	}

	/** Sends away the people heading for the fixture and waiting at it. */
	public final void clearPending()
	{
		this.members.removeAllElements();
		this.waitList.removeAllElements();
		for(int i = 0; i < this.buckets.length; i++)
		{
			this.buckets[i].removeAllElements();
		}
	}

	/** Starts the product's counts again: received and sold pieces, the period's sales. */
	public final void clearAccrual()
	{
		this.earned = 0;
		this.salesCount = 0;
		this.phaseStart = 0;
		this.phaseEnd = 0;
		this.pendingStart = 0;
		this.pendingEnd = 0;
		this.amount = 0;
	}

	/** Forgets the settings made for the outgoing product: its price, its order, last month. */
	public final void clearAssignment()
	{
		this.cost = 0;
		clearRange();
		this.previousStats = null;
		this.score = 0;
	}

	// ---------------------------------------------------------------------------------------------
	// Every frame

	/** Moves the gauge, counts the alert, effects, cooldown and animation down. */
	public final void tick()
	{
		if(this.shownValue < this.targetValue)
		{
			this.shownValue++;
		}
		else if(this.shownValue > this.targetValue)
		{
			this.shownValue--;
		}
		if(this.alertTime > 0 && this.alertTime != Integer.MAX_VALUE)
		{
			this.alertTime--;
			if(this.alertTime == 0)
			{
				this.alertId = Integer.MAX_VALUE;
			}
		}
		for(int i = 0; i < this.effectTimers.length; i++)
		{
			if(this.effectTypes[i] != -1 && this.effectTimers[i] > 0)
			{
				this.effectTimers[i]--;
				if(this.effectTimers[i] == 0)
				{
					this.effectTypes[i] = -1;
					this.effectValues[i] = 0;
				}
			}
		}
		if(this.cooldown > 0)
		{
			this.cooldown--;
		}
		if(this.timer > 0)
		{
			this.timer--;
		}
		if(this.kind == 6 || this.kind == 7 || this.kind == 13)
		{
			this.frame = (this.frame + 1) % 4;
		}
		int at = gameState.events3.indexOf(this);
		if(needsStaff() && at == -1)
		{
			if(this.machine.kind == 36 || this.machine.kind == 37)
			{
				gameState.events3.insertElementAt(this, 0);
			}
			else
			{
				gameState.events3.addElement(this);
			}
		}
		else if(!needsStaff() && at != -1)
		{
			gameState.events3.removeElementAt(at);
		}
	}

	/**
	 * Whether the fixture is work for the staff now (GameState.events3, the list planTurn takes
	 * work from; an empty list lets them walk about): waiting for its setup, or free and not
	 * claimed (addDelay) while a register has customers in line and nobody serving, or an idea
	 * room (kind 60) has nobody in it (the member works there and finds items: Unit's action 21),
	 * or a shelf shows less than it holds and its stock room has more. Never the back room they
	 * come in by.
	 */
	private boolean needsStaff()
	{
		if(this.machine == null || !this.machine.armed || this == this.board.backCell)
		{
			return false;
		}
		if(this.kind == 11)
		{
			return true;
		}
		if(this.kind != 0 || this.cooldown > 0)
		{
			return false;
		}
		if(this.machine.kind == 36 || this.machine.kind == 37)
		{
			return count() > 0 && this.units.size() == 0;
		}
		if(this.machine.kind == 60)
		{
			return getPriority() == 0;
		}
		return this.machine.mode == 0 && this.occupant != null && this.storeStock > 0
				&& this.displayStock < this.displayCapacity;
	}

	/** Clears the mark of a way out (GameScreen clears it on the placed fixtures, which are none). */
	public final void reset()
	{
		this.active = false;
	}

	/** Works out again what follows from the fixture and the product: the shelf's capacity. */
	public final void refresh()
	{
		if(this.machine != null && this.machine.mode == 0 && this.occupant != null)
		{
			this.displayCapacity = rateFor(this.occupant.tier);
		}
		else
		{
			this.displayCapacity = this.machine != null && this.machine.cap > 0 ? this.machine.cap : 0;
		}
		if(this.displayStock > this.displayCapacity && this.displayCapacity > 0)
		{
			this.storeStock += this.displayStock - this.displayCapacity;
			this.displayStock = this.displayCapacity;
		}
		this.score = this.occupant != null ? this.displayStock : 0;
	}

	/** Makes the cell a way out of the floor (or not). */
	public final void setActive(boolean active)
	{
		this.active = active;
	}

	/** Sets the state (see the class comment) and starts its animation again. */
	public final void setMode(int kind)
	{
		this.kind = kind;
		this.frame = 0;
		if(kind == 0)
		{
			this.minValue = 0;
			this.shownValue = 0;
			this.targetValue = 0;
		}
	}

	/** The ordered stock will not come (the product is out of production): cancels the order. */
	public final void nextStage()
	{
		this.arrivalHours = -1;
		this.arrivalAmount = 0;
	}

	/** Starts an effect of the given kind and value, shown for 15 ticks. */
	public final void applyEffect(int kind, int value)
	{
		applyEffect(kind, value, 15);
	}

	/** Starts an effect of the given kind and value lasting the given ticks. */
	public final void applyEffect(int kind, int value, int ticks)
	{
		this.effectTypes[0] = kind;
		this.effectValues[0] = value;
		this.effectTimers[0] = ticks;
	}

	/** Shows the alert for the given ticks (Integer.MAX_VALUE: until it is replaced), after delay. */
	public final void scheduleAt(int delay, int ticks, int alertId)
	{
		this.alertId = alertId;
		this.alertTime = ticks;
		this.timer = delay;
	}

	/** Locks the fixture (no one uses it) or frees it. */
	public final void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	/** Sets the animation countdown. */
	public final void setTimer(int ticks)
	{
		this.timer = ticks;
	}

	/** Claims the fixture for the given ticks. */
	public final void addDelay(int ticks)
	{
		this.cooldown += ticks;
	}

	/** The frame offset of the fixture's picture: its state's pose, then the animation frame. */
	public final int spriteOffset()
	{
		int base;
		if(this.kind == 6 || this.kind == 7 || this.kind == 13)
		{
			base = 2;
		}
		else if(this.kind == 11 || this.kind == 12)
		{
			base = 1;
		}
		else
		{
			base = 0;
		}
		if(this.machine != null && this.machine.mode == 0 && this.occupant != null && this.displayStock == 0)
		{
			base = 3;
		}
		return base * 2 + this.side % 2;
	}

	// ---------------------------------------------------------------------------------------------
	// People

	/** Puts the person among those using the fixture (at the end of the line). */
	public final void addUnit(Unit unit)
	{
		if(this.units.indexOf(unit) == -1)
		{
			this.units.addElement(unit);
		}
	}

	/** Takes the person off every list of the fixture. */
	public final void removeUnit(Unit unit)
	{
		this.units.removeElement(unit);
		this.members.removeElement(unit);
		this.visitors.removeElement(unit);
		this.waitList.removeElement(unit);
		this.extraList.removeElement(unit);
		for(int i = 0; i < this.buckets.length; i++)
		{
			this.buckets[i].removeElement(unit);
		}
	}

	/** Everybody standing in the lines (the elevator: everybody waiting for it). */
	public final int count()
	{
		int n = 0;
		for(int i = 0; i < this.buckets.length; i++)
		{
			n += this.buckets[i].size();
		}
		return n;
	}

	/**
	 * Whether the staff member listed here stands at the fixture serving (actions 7, 8, 9, 14, as
	 * a paying customer's action 11 reads them): one still on the way, listed when planMove gave it
	 * its slot, is left alone by the customers' calls.
	 */
	public final boolean containsUnit(Unit unit)
	{
		return this.units.indexOf(unit) != -1 && unit.group == this
				&& (unit.action == 7 || unit.action == 8 || unit.action == 9 || unit.action == 14);
	}

	/** The person's place among those using the fixture; -1 when not there. */
	public final int indexOf(Unit unit)
	{
		return this.units.indexOf(unit);
	}

	/** The person's place in the given line; -1 when not in it. */
	public final int indexOfUnit(int line, Unit unit)
	{
		if(line < 0 || line >= this.buckets.length)
		{
			return -1;
		}
		return this.buckets[line].indexOf(unit);
	}

	/** Whether anybody uses the fixture. */
	public final boolean hasUnits()
	{
		return this.units.size() > 0;
	}

	/** The staff member looking after the fixture: the first staff at it, else on the way to it. */
	public final Unit findStaff(boolean workingOnly)
	{
		for(int i = 0; i < this.extraList.size(); i++)
		{
			Unit u = (Unit) this.extraList.elementAt(i);
			if(u.mode2 == 1)
			{
				return u;
			}
		}
		for(int i = 0; i < this.units.size(); i++)
		{
			Unit u = (Unit) this.units.elementAt(i);
			if(u.mode2 == 1)
			{
				return u;
			}
		}
		if(!workingOnly)
		{
			for(int i = 0; i < this.members.size(); i++)
			{
				Unit u = (Unit) this.members.elementAt(i);
				if(u.mode2 == 1)
				{
					return u;
				}
			}
		}
		return null;
	}

	/** How many people stand in the lines (the customers the staff serve). */
	public final int leaderCount()
	{
		return count();
	}

	/** How many people wait for their turn. */
	public final int countUnits()
	{
		return this.waitList.size();
	}

	/** The person being served: the front of the first line; null when nobody stands in one. */
	public final Unit getUnit()
	{
		for(int i = 0; i < this.buckets.length; i++)
		{
			if(this.buckets[i].size() > 0)
			{
				return (Unit) this.buckets[i].firstElement();
			}
		}
		return null;
	}

	/** The people using or waiting for the fixture: lower is the better choice, 0 = free. */
	public final int getPriority()
	{
		return this.units.size() + this.waitList.size() + count();
	}

	/** Lets everybody waiting go. */
	public final void clearQueue()
	{
		this.waitList.removeAllElements();
	}

	/** Customers inside (a tenant, the event stage). */
	public final int getVisitorCount()
	{
		return this.visitors.size();
	}

	/** The index of the standing node in targets; -1 when it is not one of this fixture's. */
	public final int indexOfTile(RouteNode node)
	{
		return ArrayUtils.indexOf(this.targets, node);
	}

	/** Whether nobody stands in the line of the standing node. */
	public final boolean canAccept(RouteNode node)
	{
		int i = indexOfTile(node);
		return i != -1 && i < this.buckets.length && this.buckets[i].size() == 0;
	}

	/** Takes the staff member on at the fixture and gives it the standing node with the shortest line. */
	public final int findFreeSlot(Unit unit)
	{
		addUnit(unit);
		int best = 0;
		for(int i = 0; i < this.buckets.length; i++)
		{
			if(this.buckets[i].indexOf(unit) != -1)
			{
				return i;
			}
			if(this.buckets[i].size() < this.buckets[best].size())
			{
				best = i;
			}
		}
		return best;
	}

	/** The length of the line at the given standing node. */
	public final int costAt(int line)
	{
		return line >= 0 && line < this.buckets.length ? this.buckets[line].size() : 0;
	}

	/** The person's place in the line of the given node, joining its end if not in it yet. */
	public final int resolveStep(int line, Unit unit)
	{
		if(line < 0 || line >= this.buckets.length)
		{
			line = 0;
		}
		if(this.buckets[line].indexOf(unit) == -1)
		{
			this.buckets[line].addElement(unit);
		}
		return this.buckets[line].indexOf(unit);
	}

	/** The person joins the line of the given standing node (units are the fixture's staff). */
	public final void applyTo(int line, Unit unit)
	{
		if(line >= 0 && line < this.buckets.length && this.buckets[line].indexOf(unit) == -1)
		{
			this.buckets[line].addElement(unit);
		}
	}

	/** The person is done with the fixture: it leaves every line, and the fixture counts a use. */
	public final void finishWith(Unit unit)
	{
		removeUnit(unit);
		this.pendingEnd++;
	}

	/** Advances the fixture's animation by the given frames; dir mirrors it. */
	public final void applyStep(int frames, int dir)
	{
		this.frame = (this.frame + frames) % 4;
		this.side = dir == 2 ? this.side : dir;
	}

	// ---------------------------------------------------------------------------------------------
	// Stock

	/** Whether the fixture can be used now: placed, a place (a staff claim, addDelay, does not bar it). */
	public final boolean isAvailable()
	{
		return this.machine != null && this.kind != 16;
	}

	/** Whether the fixture serves: a shelf while it shows its product, anything else while armed. */
	public final boolean isBusy()
	{
		if(this.machine == null)
		{
			return false;
		}
		if(this.machine.mode == 0)
		{
			return this.occupant != null && this.displayStock > 0;
		}
		return this.machine.armed;
	}

	/** Whether a product is set on the shelf. */
	public final boolean isReady()
	{
		return this.occupant != null;
	}

	/** Whether nobody uses or waits for the fixture. */
	public final boolean isClear()
	{
		return this.units.size() == 0 && this.waitList.size() == 0;
	}

	/** Takes pieces from the stock room (to put them on display). */
	public final void consume(int pieces)
	{
		this.storeStock -= pieces;
		if(this.storeStock < 0)
		{
			this.storeStock = 0;
		}
	}

	/** A customer takes pieces off the display. */
	public final void deductCost(int pieces)
	{
		this.displayStock -= pieces;
		if(this.displayStock < 0)
		{
			this.displayStock = 0;
		}
		this.repeatCount = pieces;
		this.score = this.occupant != null ? this.displayStock : 0;
	}

	/** Counts pieces sold. */
	public final void addCargo(int pieces)
	{
		this.salesCount += pieces;
		this.yearlyCount += pieces;
		this.phaseEnd += pieces;
	}

	/** Counts takings (yen). */
	public final void setReward(int yen)
	{
		this.amount += yen;
		this.yearlySales += yen;
	}

	/** Orders pieces that arrive in the given hours (adds to an order already running). */
	public final void assign(int pieces, int hours)
	{
		if(pieces <= 0)
		{
			return;
		}
		this.arrivalAmount += pieces;
		if(this.arrivalHours < 0 || hours < this.arrivalHours)
		{
			this.arrivalHours = hours;
		}
		if(gameState.cellQueue.indexOf(this) == -1)
		{
			gameState.cellQueue.addElement(this);
		}
	}

	/**
	 * A manual order (ShopScreen mode 21, 手動で注文): pieces of the shelf's product at its purchase
	 * price (仕入値, getEffectiveMax) less the manual-order discount of a tenth (cut to whole yen,
	 * as the order panel shows it), paid now as product expense; the pieces come in like any order,
	 * MANUAL_ORDER_HOURS hours later (talk 24: 注文した商品は数時間後に入荷します).
	 * Returns the yen paid; 0 when nothing was ordered (no product, no pieces, or the money is
	 * short, in which case nothing is charged).
	 */
	public final int payCost(int pieces)
	{
		if(this.occupant == null || pieces <= 0)
		{
			return 0;
		}
		int total = this.occupant.getEffectiveMax() * pieces;
		int cost = total - (int)(total * 0.1);
		if(gameState.playRecord.amounts[0] < cost)
		{
			return 0;
		}
		gameState.chargeMoney(1, (long)cost);
		assign(pieces, MANUAL_ORDER_HOURS);
		return cost;
	}

	/** Auto-restock on: quantity pieces when its stock falls to level. */
	public final void setRange(int quantity, int level)
	{
		this.baseAmount = 0;
		this.quantity = quantity;
		this.levelAmount = level;
	}

	/** Auto-restock off. */
	public final void clearRange()
	{
		this.baseAmount = 1;
		this.quantity = 0;
		this.levelAmount = 0;
	}

	/**
	 * After a sale of the shelf's product (Unit, a customer paying at the register): with 自動入荷
	 * on, when the stock room and the pieces on order hold levelAmount pieces or fewer, orders
	 * quantity pieces at the purchase price (仕入値, getEffectiveMax), paid now as product expense;
	 * nothing when the money is short.
	 */
	public final void reorder()
	{
		int cost = this.occupant.getEffectiveMax() * this.quantity;
		if(this.baseAmount == 0 && this.storeStock + this.arrivalAmount <= this.levelAmount && gameState.playRecord.amounts[0] >= cost)
		{
			gameState.chargeMoney(1, (long)cost);
			assign(this.quantity, AUTO_ORDER_HOURS);
		}
	}

	/** The staff's pace again: 6 for the first helper, 3 more for each further one. */
	public final void refill()
	{
		int helpers = this.extraList.size() + this.members.size();
		this.speed = 6.0F + (helpers > 1 ? (helpers - 1) * 3.0F : 0.0F);
		this.shownValue = 0;
	}

	/** How many pieces the shelf displays of a product of the given tier. */
	public final int rateFor(int tier)
	{
		return STOCK_PER_TIER * (tier + 1);
	}

	/** The takings for selling the pieces at the product's shop price. */
	public static long computeRevenue(game.data.Unit product, int pieces, int sold)
	{
		return (long) product.getMaxSp() * pieces;
	}

	// ---------------------------------------------------------------------------------------------
	// Values (fixture plus product)

	/** The price a piece sells at: the player's price, or the product's own (current false). */
	public final int price(boolean current)
	{
		if(this.occupant == null)
		{
			return 0;
		}
		if(current && this.cost > 0)
		{
			return this.cost;
		}
		return this.occupant.getMaxSp();
	}

	/** 集客: how many customers the shelf draws. */
	public final int attraction(boolean current)
	{
		int v = this.machine != null ? this.machine.countB : 0;
		if(this.occupant != null)
		{
			v += this.occupant.getHpCap();
		}
		v += modifier(1);
		if(current && this.cost > 0 && this.occupant != null && this.occupant.getMaxSp() > 0)
		{
			// cheaper than the list price draws more, dearer draws fewer
			v = v * this.occupant.getMaxSp() / this.cost;
		}
		return v < 0 ? 0 : v;
	}

	/** 売行: how readily the shelf's product sells. */
	public final int sales(boolean current)
	{
		int v = this.machine != null ? this.machine.countC : 0;
		if(this.occupant != null)
		{
			v += this.occupant.getSpCap();
		}
		v += modifier(2);
		if(current && this.cost > 0 && this.occupant != null && this.occupant.getMaxSp() > 0)
		{
			v = v * this.occupant.getMaxSp() / this.cost;
		}
		return v < 0 ? 0 : v;
	}

	/** The top of the attraction gauge. */
	public final int attractionMax()
	{
		return 400;
	}

	/** The top of the sales gauge. */
	public final int salesMax()
	{
		return 400;
	}

	/** The top of the display gauge. */
	public final int displayMax()
	{
		return this.displayCapacity > 0 ? this.displayCapacity * 2 : 2;
	}

	/** Last month's display count (0 before the first month). */
	public final int displayPrevious()
	{
		return this.previousStats != null ? this.previousStats[0] : 0;
	}

	/** Last month's attraction. */
	public final int attractionPrevious()
	{
		return this.previousStats != null ? this.previousStats[1] : 0;
	}

	/** Last month's sales. */
	public final int salesPrevious()
	{
		return this.previousStats != null ? this.previousStats[2] : 0;
	}

	/** ｶｼﾞｭｱﾙ (casual). */
	public final int getCasual()
	{
		return (this.machine != null ? this.machine.countD : 0) + (this.occupant != null ? this.occupant.getSpeed(true) : 0) + modifier(3);
	}

	/** 高級 (luxury). */
	public final int getLuxury()
	{
		return (this.machine != null ? this.machine.countE : 0) + (this.occupant != null ? this.occupant.getMagic(true) : 0) + modifier(4);
	}

	/** 渋さ (understated). */
	public final int getUnderstated()
	{
		return (this.machine != null ? this.machine.valueA : 0) + (this.occupant != null ? this.occupant.getHitRate(true) : 0) + modifier(5);
	}

	/** 色気 (sexy). */
	public final int getSexy()
	{
		return (this.machine != null ? this.machine.valueB : 0) + (this.occupant != null ? this.occupant.getEvade(true) : 0) + modifier(6);
	}

	/** Popularity with the customers of the age band (0-3 men, 4-7 women). */
	public final int getScore(int band)
	{
		int v = 0;
		if(this.machine != null && this.machine.bonusStats != null && band >= 0 && band < this.machine.bonusStats.length)
		{
			v += this.machine.bonusStats[band];
		}
		if(this.occupant != null && this.occupant.stats != null && band >= 0 && band < this.occupant.stats.length)
		{
			v += this.occupant.stats[band];
		}
		return v + modifier(10 + band);
	}

	/** The order customers prefer fixtures in: attraction, plus sales for a shelf. */
	public final int getRank(boolean current)
	{
		int v = attraction(current);
		if(this.machine != null && this.machine.mode == 0)
		{
			v += sales(current);
		}
		return v;
	}

	/** Popularity with each age band (getScore of bands 0 to 7), for the 人気 chart. */
	public final int[] getSlotE()
	{
		int[] bands = new int[8];
		for(int i = 0; i < bands.length; i++)
		{
			bands[i] = getScore(i);
		}
		return bands;
	}

	private int modifier(int stat)
	{
		int v = 0;
		for(int i = 0; i < this.modifiers.size(); i++)
		{
			int[] m = (int[]) this.modifiers.elementAt(i);
			if(m[0] == stat)
			{
				v += m[1];
			}
		}
		return v;
	}

	/** The pieces shown in a customer's bubble: what is on display. */
	public final int getCount(boolean current)
	{
		return current ? this.displayStock : this.displayStock + this.storeStock;
	}

	/** The icon of the shelf's product (clothes icon frame), of the fixture otherwise. */
	public final int getIconIndex()
	{
		if(this.occupant != null)
		{
			return this.occupant.dodge;
		}
		return this.machine != null ? this.machine.kind : 0;
	}

	/** The bonus a customer's visit gives: the attraction, in hundreds. */
	public final int getAttackBonus()
	{
		return attraction(true) / 100;
	}

	/** The bonus a purchase gives: the sales, in hundreds. */
	public final int getDefenseBonus()
	{
		return sales(true) / 100;
	}

	/** The staff's strength at the fixture: the sum of its helpers' and setters-up's strength. */
	public final int totalPower()
	{
		int v = 0;
		for(int i = 0; i < this.extraList.size(); i++)
		{
			Unit u = (Unit) this.extraList.elementAt(i);
			if(u.board != null)
			{
				v += u.board.getTotalStrength();
			}
		}
		for(int i = 0; i < this.units.size(); i++)
		{
			Unit u = (Unit) this.units.elementAt(i);
			if(u.board != null && u.mode2 == 1 && this.extraList.indexOf(u) == -1)
			{
				v += u.board.getTotalStrength();
			}
		}
		// the staff setting it up (action 20), who join its units only once done
		Unit[] staff = gameState.floorStaff[this.board.priority];
		for(int i = 0; i < staff.length; i++)
		{
			if(staff[i].group == this && staff[i].action == 20 && staff[i].board != null && this.units.indexOf(staff[i]) == -1 && this.extraList.indexOf(staff[i]) == -1)
			{
				v += staff[i].board.getTotalStrength();
			}
		}
		return v;
	}

	/** The cell's name: the product's title on a shelf, else the fixture's name. */
	public final String displayName()
	{
		if(this.occupant != null)
		{
			return this.occupant.title;
		}
		return this.machine != null ? this.machine.label : "";
	}

	// ---------------------------------------------------------------------------------------------
	// Upgrade

	/** The fixture's column: as kept when the upgrade was bought (saved), else as it stands now. */
	public final int getX(boolean saved)
	{
		return saved && this.savedState != null ? this.savedState[1] : this.col;
	}

	/** The fixture's row: as kept when the upgrade was bought (saved), else as it stands now. */
	public final int getY(boolean saved)
	{
		return saved && this.savedState != null ? this.savedState[2] : this.row;
	}

	/** The fixture's floor: as kept when the upgrade was bought (saved), else as it stands now. */
	public final int getLayer(boolean saved)
	{
		if(saved && this.savedState != null)
		{
			return this.savedState[3];
		}
		return this.board != null ? this.board.priority : 0;
	}

	/**
	 * Takes the fixture away from the floor: everybody lets go of it, the stock on order is
	 * cancelled, the product comes off with its stock and settings, and the spot is left empty.
	 */
	public final void close()
	{
		clearLinks();
		clearQueued();
		clearOccupant();
		clearAssignment();
		setMachine((Machine) null);
	}

	/** The place of a fixture as the floor keeps it (see marker). */
	public static final class Marker
	{
		public int x;
		public int y;
		public int kind;
		public int layer;

		public void setX(int x)
		{
			this.x = x;
		}

		public void setY(int y)
		{
			this.y = y;
		}

		public void setKind(int kind)
		{
			this.kind = kind;
		}

		public void setLayer(int layer)
		{
			this.layer = layer;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Saving

	/** Writes the fixture, the product and their state (the people are saved by themselves). */
	public final void write(OutputStream out)
	{
		StreamUtil.writeInt(out, this.machine != null ? this.machine.kind : -1);
		StreamUtil.writeInt(out, this.occupant != null ? this.occupant.kind : -1);
		StreamUtil.writeInt(out, this.side);
		StreamUtil.writeInt(out, this.kind);
		StreamUtil.writeInt(out, this.level);
		StreamUtil.writeInt(out, this.waitCount);
		StreamUtil.writeBoolean(out, this.locked);
		StreamUtil.writeInt(out, this.displayStock);
		StreamUtil.writeInt(out, this.displayCapacity);
		StreamUtil.writeInt(out, this.storeStock);
		StreamUtil.writeInt(out, this.arrivalHours);
		StreamUtil.writeInt(out, this.arrivalAmount);
		StreamUtil.writeInt(out, this.earned);
		StreamUtil.writeInt(out, this.salesCount);
		StreamUtil.writeInt(out, this.yearlyCount);
		StreamUtil.writeInt(out, this.yearlySales);
		StreamUtil.writeInt(out, this.amount);
		StreamUtil.writeInt(out, this.bonus);
		StreamUtil.writeInt(out, this.score);
		StreamUtil.writeInt(out, this.cost);
		StreamUtil.writeInt(out, this.baseAmount);
		StreamUtil.writeInt(out, this.quantity);
		StreamUtil.writeInt(out, this.levelAmount);
		StreamUtil.writeInt(out, this.phaseStart);
		StreamUtil.writeInt(out, this.phaseEnd);
		StreamUtil.writeInt(out, this.pendingStart);
		StreamUtil.writeInt(out, this.pendingEnd);
		StreamUtil.writeBoolean(out, this.previousStats != null);
		if(this.previousStats != null)
		{
			StreamUtil.writeInt(out, this.previousStats.length);
			for(int i = 0; i < this.previousStats.length; i++)
			{
				StreamUtil.writeInt(out, this.previousStats[i]);
			}
		}
		StreamUtil.writeInt(out, this.typeIndex);
		StreamUtil.writeInt(out, this.timer);
		StreamUtil.writeInt(out, (int) (this.speed * 100));
		StreamUtil.writeInt(out, this.cooldown);
		StreamUtil.writeInt(out, this.retries);
		StreamUtil.writeInt(out, this.limit);
		StreamUtil.writeInt(out, this.minValue);
		StreamUtil.writeInt(out, this.maxValue);
		StreamUtil.writeInt(out, this.targetValue);
		StreamUtil.writeInt(out, this.alertId);
		StreamUtil.writeInt(out, this.alertTime);
		StreamUtil.writeInt(out, this.effectTypes[0]);
		StreamUtil.writeInt(out, this.effectTimers[0]);
		StreamUtil.writeInt(out, this.effectValues[0]);
		StreamUtil.writeInt(out, this.modifiers.size());
		for(int i = 0; i < this.modifiers.size(); i++)
		{
			int[] m = (int[]) this.modifiers.elementAt(i);
			StreamUtil.writeInt(out, m[0]);
			StreamUtil.writeInt(out, m[1]);
		}
		StreamUtil.writeInt(out, this.rebuildFlag);
		StreamUtil.writeBoolean(out, this.savedState != null);
		if(this.savedState != null)
		{
			for(int i = 0; i < 4; i++)
			{
				StreamUtil.writeInt(out, this.savedState[i]);
			}
		}
		StreamUtil.writeInt(out, this.marker.x);
		StreamUtil.writeInt(out, this.marker.y);
		StreamUtil.writeInt(out, this.marker.kind);
		StreamUtil.writeInt(out, this.marker.layer);
	}

	/** Reads what write wrote, in the same order. */
	public final void read(InputStream in)
	{
		int machineKind = StreamUtil.readInt(in);
		int productKind = StreamUtil.readInt(in);
		this.machine = machineKind >= 0 && gameState.fixtures != null && machineKind < gameState.fixtures.length ? gameState.fixtures[machineKind] : null;
		this.occupant = productKind >= 0 && gameState.clothes != null && productKind < gameState.clothes.length ? gameState.clothes[productKind] : null;
		if(this.occupant != null)
		{
			this.occupant.incrementStreak();
		}
		this.side = StreamUtil.readInt(in);
		this.kind = StreamUtil.readInt(in);
		this.level = StreamUtil.readInt(in);
		this.waitCount = StreamUtil.readInt(in);
		this.locked = StreamUtil.readBoolean(in);
		this.displayStock = StreamUtil.readInt(in);
		this.displayCapacity = StreamUtil.readInt(in);
		this.storeStock = StreamUtil.readInt(in);
		this.arrivalHours = StreamUtil.readInt(in);
		this.arrivalAmount = StreamUtil.readInt(in);
		this.earned = StreamUtil.readInt(in);
		this.salesCount = StreamUtil.readInt(in);
		this.yearlyCount = StreamUtil.readInt(in);
		this.yearlySales = StreamUtil.readInt(in);
		this.amount = StreamUtil.readInt(in);
		this.bonus = StreamUtil.readInt(in);
		this.score = StreamUtil.readInt(in);
		this.cost = StreamUtil.readInt(in);
		this.baseAmount = StreamUtil.readInt(in);
		this.quantity = StreamUtil.readInt(in);
		this.levelAmount = StreamUtil.readInt(in);
		this.phaseStart = StreamUtil.readInt(in);
		this.phaseEnd = StreamUtil.readInt(in);
		this.pendingStart = StreamUtil.readInt(in);
		this.pendingEnd = StreamUtil.readInt(in);
		if(StreamUtil.readBoolean(in))
		{
			this.previousStats = new int[StreamUtil.readInt(in)];
			for(int i = 0; i < this.previousStats.length; i++)
			{
				this.previousStats[i] = StreamUtil.readInt(in);
			}
		}
		else
		{
			this.previousStats = null;
		}
		this.typeIndex = StreamUtil.readInt(in);
		this.timer = StreamUtil.readInt(in);
		this.speed = StreamUtil.readInt(in) / 100.0F;
		this.cooldown = StreamUtil.readInt(in);
		this.retries = StreamUtil.readInt(in);
		this.limit = StreamUtil.readInt(in);
		this.minValue = StreamUtil.readInt(in);
		this.maxValue = StreamUtil.readInt(in);
		this.targetValue = StreamUtil.readInt(in);
		this.shownValue = this.targetValue;
		this.alertId = StreamUtil.readInt(in);
		this.alertTime = StreamUtil.readInt(in);
		this.effectTypes[0] = StreamUtil.readInt(in);
		this.effectTimers[0] = StreamUtil.readInt(in);
		this.effectValues[0] = StreamUtil.readInt(in);
		this.modifiers = new Vector();
		int n = StreamUtil.readInt(in);
		for(int i = 0; i < n; i++)
		{
			this.modifiers.addElement(new int[] { StreamUtil.readInt(in), StreamUtil.readInt(in) });
		}
		this.rebuildFlag = StreamUtil.readInt(in);
		if(StreamUtil.readBoolean(in))
		{
			this.savedState = new int[4];
			for(int i = 0; i < 4; i++)
			{
				this.savedState[i] = StreamUtil.readInt(in);
			}
		}
		else
		{
			this.savedState = null;
		}
		this.marker.setX(StreamUtil.readInt(in));
		this.marker.setY(StreamUtil.readInt(in));
		this.marker.setKind(StreamUtil.readInt(in));
		this.marker.setLayer(StreamUtil.readInt(in));
		this.subCells = null;
		if(this.arrivalHours >= 0 && gameState.cellQueue.indexOf(this) == -1)
		{
			gameState.cellQueue.addElement(this);
		}
	}
}
