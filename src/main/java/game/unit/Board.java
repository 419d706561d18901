/*
 * Holds one shop floor, built in a fixed order by loadMap from a text map. The map is parsed, then
 * cells and walk nodes are made and linked, special cells and fixtures are set, then standing
 * nodes, slots and neighbours are worked out, and finally the ways in and out, the straight aisle
 * runs and the fixture lookup. The static gameState is shared by every floor: it supplies
 * fixtures, the combinations, images and the other floors, which listUnits reads to decide whether
 * the stairs lead anywhere. Litter lives in a fixed table whose empty rows are marked by
 * Integer.MAX_VALUE. write and read must keep the same field order; read loads the map again
 * before restoring the state.
 */
package game.unit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.data.GameState;
import game.data.Machine;
import game.data.StageData;
import ralrarex.android.io.Assets;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.StreamUtil;

/**
 * One floor of the shop: its grid of cells, the walk graph its people route over, its special
 * cells (entrance, stairs, elevator, register, back room, event stage), the litter on its floor
 * and the state of the event or partner assigned to it.
 *
 * <p>Floors are numbered by {@link #priority}: 0 is the basement (B1F), 1 the street floor (1F,
 * the one with the entrance), 2..7 the floors above. The floor's layout comes from the map file
 * named by {@code StageData.mapFiles[stageId]} ({@link #loadMap}); the shop's save keeps only the
 * floor type and the state ({@link #write}/{@link #read}), the layout is read again on load.
 *
 * <h2>Map files (assets, UTF-8 text)</h2>
 * <pre>
 * # a comment line (outside the grid; blank lines are skipped everywhere)
 * size COLS ROWS          the grid size (8 8 or 10 10)
 * then ROWS lines of COLS characters, one per row of cells (row 0 first), each character one cell
 * (inside the grid every non-blank line is a row, even one starting with #):
 *   #   outside or wall: not part of the floor (cell side 2)
 *   -   aisle: people walk here; a walk node sits at the cell's centre
 *   .   spot for a 1x1 fixture (shelf, vending machine, ...)
 *   T   spot for a 2x2 tenant: four T cells in a square; the top-left one is the spot's main
 *       cell (width 2, height 2), the other three are linked to it (two squares may stand side
 *       by side or one above the other)
 *   E   entrance (fixture kind 20): walkable; where customers come in and leave (a floor
 *       without one lets its people come and go by the stairs)
 *   O   the way out beyond the entrance: walkable, active (Cell.active); a person who walks to it
 *       leaves the floor
 *   S   stairs (fixture kind 21): walkable; two S cells, the first one read is the stairs' main
 *       cell, the second is linked to it (its partner)
 *   V   elevator shaft: walkable; the elevator (kind 24) stands here once it is built
 *   R   register (fixture kind 37), placed by the loader
 *   B   back room (fixture kind 38, the stock room): walkable; staff come and go through it and
 *       take the litter there
 *   P   pillar (fixture kind 26)
 * node COL ROW KIND       gives the walk node of cell (COL, ROW) a kind (default 0):
 *   5  the stairs' way up, 6 the stairs' way down, 12 an entrance's doorstep from which a customer
 *   walks on to the 19 node (without one, the entrance's own node is its doorstep), 19 the first
 *   aisle node inside the entrance, 2 a node a route always keeps, 7 a node a wandering walk never
 *   ends on
 * </pre>
 * Cell (col, row) lies on the screen as an isometric diamond 60 wide and 30 high whose bounding
 * box starts at ({@link #ORIGIN_X} + (col - row) * 30, originY + (col + row) * 15); walk nodes are
 * the centres of the walkable cells (+30, +15), linked with their walkable neighbours in the four
 * grid directions, so every link runs along (6, 3) or (-6, 3) as RouteGraph expects. A fixture's
 * standing nodes ({@link Cell#targets}) are the walk nodes of the walkable cells next to it.
 */
public final class Board
{
	/**
	 * Shared by every Board and set by the first constructor that runs.
	 */
	private static GameState gameState;

	/** The floor names by floor number. */
	public static String[] sectionNames = { "B1F", "1F", "2F", "3F", "4F", "5F", "6F", "7F" };
	/** The floors an extension (増築) builds, in the order it builds them. */
	public static int[] ids = { 2, 3, 4, 5, 6, 7, 0 };

	/** Left x of cell (0, 0)'s bounding box is ORIGIN_X; x grows by 30 per column, falls per row. */
	public static final int ORIGIN_X = 90;
	/** Top y of cell (0, 0) on an 8x8 floor; a larger floor starts higher. */
	public static final int ORIGIN_Y = -20;
	/** The most litter a floor holds. */
	public static final int MAX_LITTER = 10;

	// ---------------------------------------------------------------------------------------------
	// Layout (from the map file)

	/** The cells by row, then column. */
	public Cell[][] cells;
	/** The walk graph. */
	public RouteGraph graph;
	/** Every walk node (where a wandering person may go). */
	public RouteNode[] nodes;
	/** Straight runs of aisle nodes, each a Vector of RouteNode from one end to the other. */
	public Vector[] walkRoutes;
	/** The entrance's doorstep nodes, where customers start and end their visit (the stairs' nodes
	 * on a floor without an entrance). */
	public RouteNode[] spawnNodes;
	/** The entrance's own nodes (the door). */
	public RouteNode[] unitNodes;
	/** The nodes of the stairs and the elevator shaft, where a wandering walk gives up. */
	public RouteNode[] roads;
	/** The stairs' way up (kind 5): where one leaves upwards and arrives from the floor above. */
	public RouteNode start;
	/** The stairs' way down (kind 6): where one leaves downwards and arrives from below. */
	public RouteNode end;
	/**
	 * The floor's ways in and out, where people come from and leave by: the back room first, then
	 * the way out beyond the entrance and the stairs while both floors they lead to are built.
	 */
	public Cell[] units;

	/** The entrance cell; on a floor without one, the stairs' main cell. */
	public Cell entry;
	/** The stairs' main cell. */
	public Cell rootCell;
	/** The elevator's cell, null while the floor has no elevator. */
	public Cell resourceData;
	/**
	 * The entrance (kind 20) of the floor, null on a floor without one: new customers walk to its
	 * doorstep with it as their group, which starts their visit (active), and leave by it.
	 */
	public Cell occupant;
	/** The back room (stock room): staff come in through it and take the litter there. */
	public Cell backCell;
	/** The event stage (kind 27) of the floor, null when none. */
	public Cell cell;

	// ---------------------------------------------------------------------------------------------
	// State

	/** The floor number (index in GameState.floors). */
	public int priority;
	/** The floor type: index in GameState.floorTypes (floor.txt) and StageData.mapFiles. */
	public int stageId;
	/** Whether the floor is built and open. */
	public boolean active;

	/** Litter on the floor: rows {frame, 0 or Integer.MAX_VALUE when the row is empty, x, y}. */
	public int[][] routes;

	/** The stage event (stage.txt card) running on the floor; Integer.MAX_VALUE when none. */
	public int cardIndex;
	/** The event's phase: 0 none, 1 announced, 2 running, 3 over. */
	public int phase;
	/** Seats of the event's audience left (Integer.MAX_VALUE: no audience is taken). */
	public int limit;
	/** Spectators so far. */
	public int counter;
	/** The audience's seats, by Card.table row and column. */
	public boolean[][] occupied;
	/** Set when the staff's timed job of this floor has finished its turn today. */
	public boolean turnOver;

	/** The partner (roster) assigned to the floor; Integer.MAX_VALUE when none. */
	public int memberId;
	/** The partner's stage: 0 arriving, 1 open, 2 closing, 3 visiting. */
	public int role;
	/** Visitors the partner brought today. */
	public int slotCount;
	/** Visitors served today. */
	public int currentAmount;
	/** The hour the partner's stage ends. */
	public int hourToStart;
	/** Whether a partner works on the floor (renamed from GameScreen's boolean `occupied`). */
	public boolean eventRunning;
	/** The partner's best result; Integer.MAX_VALUE when none yet. */
	public int bestCost;

	/** Whether today's schedule has an item on this floor. */
	public boolean isActive;
	/** The kind of today's schedule item: 1 an event. */
	public int scheduleKind;
	/** Today's schedule item, index in GameState.schedules. */
	public int targetIndex;
	/** Whether the elevator's car is on this floor. */
	public boolean hasRider;
	/** Picture laid over the floor while it is under construction; null when none. */
	public Object overlay;
	/**
	 * Fixture upgrades committed on this floor (ShopScreen mode 30 counts one each time a shelf's
	 * upgrade is committed and its figures are taken anew).
	 */
	public int statChanges;
	/**
	 * Set while the products on the floor's shelves have changed and the floor's combinations
	 * (配置相性, combination.txt) are not yet worked out again; see setChanged.
	 */
	public boolean changed;

	public Board()
	{
		if(gameState == null)
		{
			gameState = GameState.getInstance();
		}
		// An unbuilt floor starts with empty arrays, so drawing, refresh and write work on it
		// before any map is loaded; write saves it with type -1.
		this.cells = new Cell[0][0];
		this.graph = new RouteGraph();
		this.nodes = new RouteNode[0];
		this.walkRoutes = new Vector[0];
		this.spawnNodes = new RouteNode[0];
		this.unitNodes = new RouteNode[0];
		this.roads = new RouteNode[0];
		this.units = new Cell[0];
		this.routes = new int[MAX_LITTER][4];
		for(int i = 0; i < this.routes.length; i++)
		{
			// Every litter row starts empty.
			this.routes[i][1] = Integer.MAX_VALUE;
		}
		this.cardIndex = Integer.MAX_VALUE;
		this.limit = Integer.MAX_VALUE;
		this.occupied = new boolean[0][0];
		this.memberId = Integer.MAX_VALUE;
		this.bestCost = Integer.MAX_VALUE;
		this.hourToStart = Integer.MAX_VALUE;
	}

	// ---------------------------------------------------------------------------------------------
	// Loading the map

	/**
	 * Builds the floor of type stageId from its map file: the cells, the walk graph, the special
	 * cells and nodes, and the fixtures the map places (entrance, stairs, register, back room,
	 * pillars). The floor number must be set before (cells keep a reference to this board).
	 */
	public final void loadMap(int stageId)
	{
		this.stageId = stageId;
		String text;
		try
		{
			// A missing or unreadable asset becomes an IllegalStateException that keeps the cause.
			text = new String(Assets.load(StageData.mapFiles[stageId]), "UTF-8");
		}
		catch(IOException e)
		{
			throw new IllegalStateException("map " + StageData.mapFiles[stageId], e);
		}
		int cols = 0;
		int rows = 0;
		Vector gridLines = new Vector();
		Vector kindLines = new Vector();
		// trim also removes a carriage return, so files with CRLF line ends parse the same way.
		String[] lines = text.split("\n");
		for(int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			if(line.length() == 0)
			{
				continue;
			}
			// This check comes before the comment check so that grid rows beginning with '#', the
			// wall character, are still taken as rows once the size is known.
			if(cols > 0 && gridLines.size() < rows)
			{
				// inside the grid every line is a row of cells
				gridLines.addElement(line);
				continue;
			}
			if(line.startsWith("#"))
			{
				continue;
			}
			if(line.startsWith("size "))
			{
				String[] f = line.split("\\s+");
				cols = Integer.parseInt(f[1]);
				rows = Integer.parseInt(f[2]);
			}
			else if(line.startsWith("node "))
			{
				String[] f = line.split("\\s+");
				// Stored as {col, row, kind} and applied only after the walk nodes exist.
				kindLines.addElement(new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]) });
			}
		}
		// The grid must have exactly `rows` rows, each exactly `cols` characters long; otherwise
		// the map is rejected.
		boolean wellFormed = cols > 0 && gridLines.size() == rows;
		for(int i = 0; wellFormed && i < rows; i++)
		{
			wellFormed = ((String) gridLines.elementAt(i)).length() == cols;
		}
		if(!wellFormed)
		{
			throw new IllegalStateException("map " + StageData.mapFiles[stageId] + ": bad grid");
		}
		// Larger floors start higher: a 10-row floor gives -20 - 2 * 15 = -50.
		int originY = ORIGIN_Y - (rows - 8) * 15;

		this.graph = new RouteGraph();
		this.cells = new Cell[rows][cols];
		char[][] chars = new char[rows][];
		RouteNode[][] walk = new RouteNode[rows][cols];
		for(int row = 0; row < rows; row++)
		{
			chars[row] = ((String) gridLines.elementAt(row)).toCharArray();
			for(int col = 0; col < cols; col++)
			{
				Cell c = new Cell();
				c.board = this;
				c.col = col;
				c.row = row;
				// Example on an 8x8 floor: cell (col 2, row 1) has its box at x 90 + 30 = 120 and
				// y -20 + 45 = 25.
				c.posX = ORIGIN_X + (col - row) * 30;
				c.posY = originY + (col + row) * 15;
				c.screenX = c.posX;
				c.screenY = c.posY + 15;
				// Walls are side 2; the other cells are side 0 on or right of the diagonal (col >=
				// row) and side 1 below it.
				c.side = chars[row][col] == '#' ? 2 : (col >= row ? 0 : 1);
				this.cells[row][col] = c;
				if(isWalkable(chars[row][col]))
				{
					// Walkable cells ask the graph for the node at their diamond's centre.
					walk[row][col] = this.graph.nodeAt(c.posX + 30, c.posY + 15);
				}
			}
		}
		for(int i = 0; i < kindLines.size(); i++)
		{
			int[] k = (int[]) kindLines.elementAt(i);
			// A node line on a cell that is not walkable is ignored.
			if(walk[k[1]][k[0]] != null)
			{
				walk[k[1]][k[0]].kind = k[2];
			}
		}
		// links in the four grid directions
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < cols; col++)
			{
				if(walk[row][col] == null)
				{
					continue;
				}
				// Only right and down links are made, so each neighbouring pair is connected once.
				if(col + 1 < cols && walk[row][col + 1] != null)
				{
					this.graph.connect(walk[row][col], walk[row][col + 1]);
				}
				if(row + 1 < rows && walk[row + 1][col] != null)
				{
					this.graph.connect(walk[row][col], walk[row + 1][col]);
				}
			}
		}

		// spots, fixtures and special cells
		this.entry = null;
		this.rootCell = null;
		this.resourceData = null;
		this.occupant = null;
		this.backCell = null;
		this.cell = null;
		Vector spawn = new Vector();
		Vector door = new Vector();
		Vector stairs = new Vector();
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < cols; col++)
			{
				Cell c = this.cells[row][col];
				char ch = chars[row][col];
				c.width = 1;
				c.height = 1;
				// Kind 16 marks non-spot cells: aisles, the way out, shafts (reset below) and
				// walls. Entrance, stairs, back room and fixture spots start at 0.
				c.kind = isWalkable(ch) && ch != 'E' && ch != 'S' && ch != 'B' ? 16 : 0;
				c.active = ch == 'O';
				if(ch == '#')
				{
					c.kind = 16;
				}
				else if(ch == 'T')
				{
					// For the T cells at (0,0), (1,0), (0,1), (1,1): (0,0) becomes the main cell
					// with width 2. (1,0) is linked through `left`. (0,1) is linked through `up`,
					// since the cell above has width 2. (1,1) is linked to (0,0) through the
					// linked cell above it, whose row is row - 1. A third T at (2,0) sees a linked
					// cell on its left, so it starts a new square.
					boolean left = col > 0 && chars[row][col - 1] == 'T' && this.cells[row][col - 1].linked == null && this.cells[row][col - 1].width == 2;
					boolean up = row > 0 && chars[row - 1][col] == 'T' && (this.cells[row - 1][col].width == 2 || this.cells[row - 1][col].linked != null && this.cells[row - 1][col].linked.row == row - 1);
					if(left)
					{
						c.linked = this.cells[row][col - 1];
					}
					else if(up)
					{
						Cell above = this.cells[row - 1][col];
						c.linked = above.linked != null ? above.linked : above;
					}
					else
					{
						c.width = 2;
						c.height = 2;
					}
				}
				else if(ch == 'E')
				{
					this.entry = c;
					place(c, 20);
					if(walk[row][col] != null)
					{
						door.addElement(walk[row][col]);
						if(walk[row][col].kind == 12)
						{
							spawn.addElement(walk[row][col]);
						}
					}
				}
				else if(ch == 'S')
				{
					// The first S in row-major order becomes the stairs' main cell and carries the
					// fixture.
					if(this.rootCell == null)
					{
						this.rootCell = c;
						place(c, 21);
					}
					else
					{
						// The second S is linked to the main cell and partnered with it both ways.
						c.linked = this.rootCell;
						c.partner = this.rootCell;
						this.rootCell.partner = c;
					}
					if(walk[row][col] != null)
					{
						stairs.addElement(walk[row][col]);
					}
				}
				else if(ch == 'V')
				{
					if(walk[row][col] != null)
					{
						stairs.addElement(walk[row][col]);
					}
					// Setting the kind back to 0 makes the shaft a spot, lighter in drawBase and
					// listed among its neighbours' spots, while its node stays in the stairs list.
					c.kind = 0;
				}
				else if(ch == 'R')
				{
					place(c, 37);
				}
				else if(ch == 'B')
				{
					this.backCell = c;
					place(c, 38);
				}
				else if(ch == 'P')
				{
					place(c, 26);
				}
			}
		}
		// a floor without an entrance: people come and go by the stairs
		if(door.size() == 0)
		{
			door = stairs;
		}
		if(spawn.size() == 0)
		{
			spawn = door;
		}
		if(this.entry == null)
		{
			this.entry = this.rootCell;
		}
		this.spawnNodes = toNodes(spawn);
		this.unitNodes = toNodes(door);
		this.roads = toNodes(stairs);
		this.start = null;
		this.end = null;
		// The first node of each kind in the graph's order is used.
		for(int i = 0; i < this.graph.nodeCount; i++)
		{
			RouteNode n = this.graph.nodes[i];
			if(n.kind == 5 && this.start == null)
			{
				this.start = n;
			}
			if(n.kind == 6 && this.end == null)
			{
				this.end = n;
			}
		}
		// Without a kind 5 node the first stairs or shaft node is used; `end` falls back to
		// `start`, so both stay null on a floor with neither.
		if(this.start == null && this.roads.length > 0)
		{
			this.start = this.roads[0];
		}
		if(this.end == null)
		{
			this.end = this.start;
		}
		// Only the first nodeCount entries of the graph's array are nodes, so only those are
		// copied.
		this.nodes = new RouteNode[this.graph.nodeCount];
		System.arraycopy(this.graph.nodes, 0, this.nodes, 0, this.graph.nodeCount);

		// standing nodes: the walk nodes next to each cell (and next to each part of a 2x2 spot)
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < cols; col++)
			{
				Cell c = this.cells[row][col];
				// Nodes are collected on the main cell, so a 2x2 spot gets the walk nodes around
				// all four of its parts.
				Cell main = c.linked != null ? c.linked : c;
				// people pass the entrance, nobody lines up at it (its line had nothing to let it go)
				if(chars[main.row][main.col] == 'E')
				{
					continue;
				}
				int[][] around = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
				for(int d = 0; d < around.length; d++)
				{
					int r = row + around[d][1];
					int k = col + around[d][0];
					// The indexOf check keeps a node shared by two parts of a spot from being
					// added twice.
					if(r >= 0 && r < rows && k >= 0 && k < cols && walk[r][k] != null && ArrayUtils.indexOf(main.targets, walk[r][k]) == -1)
					{
						main.targets = ArrayUtils.appendLink(main.targets, walk[r][k]);
					}
				}
				// A walkable cell also counts its own node.
				if(walk[row][col] != null && ArrayUtils.indexOf(main.targets, walk[row][col]) == -1)
				{
					main.targets = ArrayUtils.appendLink(main.targets, walk[row][col]);
				}
			}
		}
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < cols; col++)
			{
				Cell c = this.cells[row][col];
				// Slots are made only after every main cell's targets are complete.
				c.makeSlots();
			}
		}
		// neighbours: the fixture spots touching each spot
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < cols; col++)
			{
				Cell c = this.cells[row][col];
				// Walls get no neighbours. Neighbours are main cells other than the spot itself
				// and never of kind 16, so aisles and walls are left out.
				if(c.side == 2)
				{
					continue;
				}
				Cell main = c.linked != null ? c.linked : c;
				int[][] around = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
				for(int d = 0; d < around.length; d++)
				{
					int r = row + around[d][1];
					int k = col + around[d][0];
					if(r >= 0 && r < rows && k >= 0 && k < cols)
					{
						Cell o = this.cells[r][k].linked != null ? this.cells[r][k].linked : this.cells[r][k];
						if(o != main && o.kind != 16 && main.neighbors.indexOf(o) == -1)
						{
							main.neighbors.addElement(o);
						}
					}
				}
			}
		}

		// Reads `priority` and the other floors, which is why the floor number must be set before
		// loadMap.
		listUnits();

		// straight runs of aisle nodes, along rows and along columns
		Vector runs = new Vector();
		for(int pass = 0; pass < 2; pass++)
		{
			int outer = pass == 0 ? rows : cols;
			int inner = pass == 0 ? cols : rows;
			for(int a = 0; a < outer; a++)
			{
				Vector run = new Vector();
				// b runs one past the end with a null, so the last run of every row or column is
				// flushed; runs shorter than 3 are dropped. A row "---#--" yields one run of 3 and
				// drops the run of 2.
				for(int b = 0; b <= inner; b++)
				{
					RouteNode n = b < inner ? (pass == 0 ? walk[a][b] : walk[b][a]) : null;
					if(n != null)
					{
						run.addElement(n);
					}
					else
					{
						if(run.size() >= 3)
						{
							runs.addElement(run);
						}
						run = new Vector();
					}
				}
			}
		}
		this.walkRoutes = new Vector[runs.size()];
		runs.copyInto(this.walkRoutes);
		// Finds the entrance, elevator and stage among the fixtures just placed and lists the ways
		// in and out again.
		refresh();
	}

	private static boolean isWalkable(char ch)
	{
		return ch == '-' || ch == 'E' || ch == 'O' || ch == 'S' || ch == 'V' || ch == 'B';
	}

	private static RouteNode[] toNodes(Vector v)
	{
		RouteNode[] a = new RouteNode[v.size()];
		v.copyInto(a);
		return a;
	}

	/** Stands the fixture of the given kind (chips.txt) on the cell. */
	private void place(Cell c, int kind)
	{
		// The loaded fixture of that kind is used when there is one; otherwise a bare Machine
		// carrying only the kind stands in.
		if(gameState.fixtures != null && kind < gameState.fixtures.length && gameState.fixtures[kind] != null)
		{
			c.setMachine(gameState.fixtures[kind]);
		}
		else
		{
			Machine m = new Machine();
			m.kind = kind;
			c.setMachine(m);
		}
	}

	/**
	 * Finds the floor's fixtures again after one was placed, moved or removed: the entrance, the
	 * elevator, the event stage.
	 */
	public final void refresh()
	{
		this.occupant = null;
		this.resourceData = null;
		this.cell = null;
		for(int row = 0; row < this.cells.length; row++)
		{
			for(int col = 0; col < this.cells[row].length; col++)
			{
				Cell c = this.cells[row][col];
				// Linked parts are skipped, so a 2x2 fixture is seen once, at its main cell.
				if(c.linked != null || c.machine == null)
				{
					continue;
				}
				int kind = c.machine.kind;
				// The first fixture of each kind in row-major order wins.
				if(kind == 20 && this.occupant == null)
				{
					this.occupant = c;
				}
				else if(kind == 24 && this.resourceData == null)
				{
					this.resourceData = c;
				}
				else if(kind == 27 && this.cell == null)
				{
					this.cell = c;
				}
			}
		}
		listUnits();
		// The elevator's stops (kind 24) are run by the shop's one elevator, made with the first.
		if(this.resourceData != null && gameState.elevator == null)
		{
			gameState.elevator = new BattleController();
		}
	}

	/** Lists the floor's ways in and out (see units). */
	private void listUnits()
	{
		Vector list = new Vector();
		if(this.backCell != null)
		{
			list.addElement(this.backCell);
		}
		for(int row = 0; row < this.cells.length; row++)
		{
			for(int col = 0; col < this.cells[row].length; col++)
			{
				Cell c = this.cells[row][col];
				// The stairs count as a way in and out only while both the floor below and the
				// floor above are built; for floor 2 that means floors 1 and 3.
				if(c.active || c == this.rootCell && isBuilt(this.priority - 1) && isBuilt(this.priority + 1))
				{
					list.addElement(c);
				}
			}
		}
		this.units = new Cell[list.size()];
		list.copyInto(this.units);
	}

	/** Whether floor i is there and built (read or loaded with its map). */
	private static boolean isBuilt(int i)
	{
		// A floor counts as built once it has cells, that is once its map has been loaded.
		return i >= 0 && i < gameState.floors.length && gameState.floors[i] != null && gameState.floors[i].cells.length > 0;
	}

	// ---------------------------------------------------------------------------------------------
	// Cells and nodes

	/** The cell whose diamond holds the map point (x, y); null off the floor. */
	public final Cell cellAt(int x, int y)
	{
		// Searched from the last row and column backwards, so where diamonds overlap at their
		// edges the cell drawn later wins.
		for(int row = this.cells.length - 1; row >= 0; row--)
		{
			for(int col = this.cells[row].length - 1; col >= 0; col--)
			{
				Cell c = this.cells[row][col];
				if(c.side == 2)
				{
					continue;
				}
				int dx = Math.abs(x - (c.posX + 30));
				int dy = Math.abs(y - (c.posY + 15));
				// The test keeps points with |dx| / 30 + |dy| / 15 <= 1, the diamond itself: 20
				// right and 5 down of the centre gives 300 + 150 = 450, just inside.
				if(dx * 15 + dy * 30 <= 450)
				{
					return c;
				}
			}
		}
		return null;
	}

	/** The first walk node of the given kind (see the map format); null when there is none. */
	public final RouteNode nodeAt(int kind)
	{
		// Returns the first node in the graph's order.
		for(int i = 0; i < this.graph.nodeCount; i++)
		{
			if(this.graph.nodes[i].kind == kind)
			{
				return this.graph.nodes[i];
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Litter

	/** The pieces of litter on the floor. */
	public final int count()
	{
		int n = 0;
		for(int i = 0; i < this.routes.length; i++)
		{
			if(this.routes[i][1] != Integer.MAX_VALUE)
			{
				n++;
			}
		}
		return n;
	}

	/** The litter row at (x, y); null when there is none. */
	public final int[] getAt(int x, int y)
	{
		for(int i = 0; i < this.routes.length; i++)
		{
			if(this.routes[i][1] != Integer.MAX_VALUE && this.routes[i][2] == x && this.routes[i][3] == y)
			{
				return this.routes[i];
			}
		}
		return null;
	}

	/** Drops a piece of litter at (x, y), when the floor has room for it. */
	public final void addAt(int x, int y)
	{
		for(int i = 0; i < this.routes.length; i++)
		{
			if(this.routes[i][1] == Integer.MAX_VALUE)
			{
				// The row gets a frame from GameState.randomInt(4). On a full floor, with no empty
				// row, the litter is silently dropped.
				this.routes[i][0] = GameState.randomInt(4);
				this.routes[i][1] = 0;
				this.routes[i][2] = x;
				this.routes[i][3] = y;
				return;
			}
		}
	}

	/**
	 * Picks up the litter at (x, y). The rows behind move up, so the oldest litter stays in the
	 * first rows (the ones staff look at first).
	 */
	public final void clearCell(int x, int y)
	{
		for(int i = 0; i < this.routes.length; i++)
		{
			if(this.routes[i][1] != Integer.MAX_VALUE && this.routes[i][2] == x && this.routes[i][3] == y)
			{
				// The removed row's array is moved to the end and marked empty, so the table
				// always keeps MAX_LITTER arrays. With litter in rows 0..2, picking up row 1 moves
				// row 2 up and makes the old array the empty last row.
				int[] row = this.routes[i];
				for(int j = i; j < this.routes.length - 1; j++)
				{
					this.routes[j] = this.routes[j + 1];
				}
				row[1] = Integer.MAX_VALUE;
				this.routes[this.routes.length - 1] = row;
				return;
			}
		}
	}

	/** Picks up all the litter. */
	public final void clear()
	{
		for(int i = 0; i < this.routes.length; i++)
		{
			this.routes[i][1] = Integer.MAX_VALUE;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Events and partners

	/** Starts the stage event (stage.txt card) on the floor: seats for the audience, phase 1. */
	public final void setStage(int cardIndex)
	{
		this.cardIndex = cardIndex;
		this.phase = 1;
		this.counter = 0;
		// One seat per entry of Card.table, and limit starts at the total: rows of 3 and 4 give 7
		// seats.
		this.occupied = new boolean[game.data.Card.table.length][];
		for(int i = 0; i < this.occupied.length; i++)
		{
			this.occupied[i] = new boolean[game.data.Card.table[i].length];
		}
		int seats = 0;
		for(int i = 0; i < this.occupied.length; i++)
		{
			seats += this.occupied[i].length;
		}
		this.limit = seats;
	}

	/** Marks the staff's timed job of this floor as done (or not) for the day. */
	public final void setTurnOver(boolean turnOver)
	{
		this.turnOver = turnOver;
	}

	/** Assigns the partner (roster index) to the floor; Integer.MAX_VALUE takes it away. */
	public final void assignMember(int memberId)
	{
		this.memberId = memberId;
		if(memberId == Integer.MAX_VALUE)
		{
			// Taking the partner away also ends any event, through normalize.
			normalize();
		}
		else
		{
			// A new partner starts with today's counts cleared and the event phase at 0.
			this.role = 0;
			this.slotCount = 0;
			this.currentAmount = 0;
			this.bestCost = Integer.MAX_VALUE;
			this.phase = 0;
		}
	}

	/** Moves the partner on to the given stage (role). */
	public final void spawnAt(int role)
	{
		this.role = role;
		if(role == 2)
		{
			this.phase = 2;
			// bestCost keeps the lowest currentAmount seen at closing: days of 12 then 8 give 8,
			// and a later 15 leaves it at 8.
			if(this.currentAmount < this.bestCost || this.bestCost == Integer.MAX_VALUE)
			{
				this.bestCost = this.currentAmount;
			}
		}
	}

	/** Opens the partner's day: today's counts start again. */
	public final void open()
	{
		this.currentAmount = 0;
		this.eventRunning = true;
	}

	/**
	 * Marks the products on the floor's shelves as changed (a product put on or taken off a
	 * shelf): the floor's combinations are then worked out again at once (findCombinations), which
	 * clears the mark.
	 */
	public final void setChanged(boolean changed)
	{
		this.changed = changed;
		if(changed)
		{
			// Passing true recomputes at once and leaves the flag false; passing false only stores
			// it.
			findCombinations();
		}
	}

	/**
	 * Works out the floor's combinations (配置相性): two shelves side by side whose products are
	 * the two products of a combination (MapEvent.positions: the clothes kinds of its first and of
	 * its second product). Each shelf keeps the combinations it takes part in (Cell.mapEvents,
	 * which the combination dictionary reads as 設置済). A combination found for the first time is
	 * discovered (enabled), listed in the dictionary (unlocked) and marked NEW there (active).
	 */
	public final void findCombinations()
	{
		for(int row = 0; row < this.cells.length; row++)
		{
			for(int col = 0; col < this.cells[row].length; col++)
			{
				// Every cell's list is emptied first, so pairs that no longer stand side by side
				// vanish; with no combinations loaded the lists stay empty.
				this.cells[row][col].mapEvents.removeAllElements();
			}
		}
		if(gameState.combinations != null)
		{
			for(int row = 0; row < this.cells.length; row++)
			{
				for(int col = 0; col < this.cells[row].length; col++)
				{
					Cell c = shelfAt(row, col);
					if(c == null)
					{
						continue;
					}
					// each pair of neighbours once: the one to the right and the one below
					pairUp(c, shelfAt(row, col + 1));
					pairUp(c, shelfAt(row + 1, col));
				}
			}
		}
		this.changed = false;
	}

	/** The shelf with a product that covers the cell at (row, col) (its main cell); null if none. */
	private Cell shelfAt(int row, int col)
	{
		if(row < 0 || row >= this.cells.length || col < 0 || col >= this.cells[row].length)
		{
			return null;
		}
		Cell c = this.cells[row][col];
		if(c.linked != null)
		{
			c = c.linked;
		}
		// A shelf here is a main cell that has both a fixture and a product.
		return c.machine != null && c.occupant != null ? c : null;
	}

	/** Records every combination that the products of the two neighbouring shelves make. */
	private void pairUp(Cell a, Cell b)
	{
		// Two parts of the same 2x2 shelf resolve to the same main cell and are skipped.
		if(b == null || b == a)
		{
			return;
		}
		for(int i = 0; i < gameState.combinations.length; i++)
		{
			game.data.MapEvent combo = gameState.combinations[i];
			if(combo.positions.length < 2)
			{
				continue;
			}
			// The two products may stand in either order.
			boolean made = combo.holds(0, a.occupant.kind) && combo.holds(1, b.occupant.kind)
					|| combo.holds(1, a.occupant.kind) && combo.holds(0, b.occupant.kind);
			if(!made)
			{
				continue;
			}
			if(a.mapEvents.indexOf(combo) == -1)
			{
				a.mapEvents.addElement(combo);
			}
			if(b.mapEvents.indexOf(combo) == -1)
			{
				b.mapEvents.addElement(combo);
			}
			// The NEW mark is set only on the first discovery; unlocked is set on every match.
			if(!combo.enabled)
			{
				combo.enabled = true;
				combo.active = true;
			}
			combo.unlocked = true;
		}
	}

	/** Sets the event's phase. */
	public final void setStatus(int phase)
	{
		this.phase = phase;
	}

	/** Ends the partner's and the event's business on the floor: everything back to none. */
	public final void normalize()
	{
		this.memberId = Integer.MAX_VALUE;
		this.role = 0;
		this.slotCount = 0;
		this.currentAmount = 0;
		this.hourToStart = Integer.MAX_VALUE;
		this.eventRunning = false;
		this.bestCost = Integer.MAX_VALUE;
		this.cardIndex = Integer.MAX_VALUE;
		this.phase = 0;
		this.limit = Integer.MAX_VALUE;
		this.counter = 0;
		// turnOver, the schedule fields and the litter are left as they are.
		this.occupied = new boolean[0][0];
	}

	// ---------------------------------------------------------------------------------------------
	// Drawing

	/** Draws the floor: the diamonds of the cells that belong to it, spots a shade lighter. */
	public final void drawBase(Graphics g)
	{
		for(int row = 0; row < this.cells.length; row++)
		{
			for(int col = 0; col < this.cells[row].length; col++)
			{
				Cell c = this.cells[row][col];
				if(c.side == 2)
				{
					continue;
				}
				// Aisles and other kind 16 cells without a fixture get the darker shade; spots and
				// fixture cells get the lighter one.
				if(c.kind == 16 && c.machine == null)
				{
					g.setColor(214, 200, 178);
				}
				else
				{
					g.setColor(232, 222, 204);
				}
				int x = c.posX;
				int y = c.posY;
				// Fills the diamond with horizontal lines from the top and bottom points inwards:
				// line i is 2 * i to each side of the centre, so i = 15 spans the full 60 units at
				// mid height.
				for(int i = 0; i <= 15; i++)
				{
					int half = i * 2;
					g.drawLine(x + 30 - half, y + i, x + 30 + half, y + i);
					g.drawLine(x + 30 - half, y + 30 - i, x + 30 + half, y + 30 - i);
				}
				// Only the two upper edges are outlined.
				g.setColor(180, 166, 140);
				g.drawLine(x, y + 15, x + 30, y);
				g.drawLine(x + 30, y, x + 60, y + 15);
			}
		}
	}

	/** Draws what lies on the floor over the fixtures' feet: the litter. */
	public final void drawLayers(Graphics g)
	{
		for(int i = 0; i < this.routes.length; i++)
		{
			if(this.routes[i][1] == Integer.MAX_VALUE)
			{
				continue;
			}
			int x = this.routes[i][2];
			int y = this.routes[i][3];
			int frame = this.routes[i][0];
			// Uses sprite 24 of imageSetMain when the set has it; otherwise a plain 6 by 4 mark is
			// drawn around the point.
			if(gameState.imageSetMain != null && gameState.imageSetMain.sprites != null && gameState.imageSetMain.sprites.length > 24)
			{
				gameState.imageSetMain.sprites[24].draw(g, x, y, gameState.imageSetMain.images, frame);
			}
			else
			{
				g.setColor(120, 110, 96);
				g.fillRect(x - 3, y - 2, 6, 4);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Saving

	/** Writes the floor: its type (-1 without a map) and number, its state, then each cell row by row. */
	public final void write(OutputStream out)
	{
		// -1: a floor not built yet, with no map
		StreamUtil.writeInt(out, this.cells.length > 0 ? this.stageId : -1);
		// Every field below must be written in the same order that read reads it.
		StreamUtil.writeInt(out, this.priority);
		StreamUtil.writeBoolean(out, this.active);
		for(int i = 0; i < this.routes.length; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				StreamUtil.writeInt(out, this.routes[i][j]);
			}
		}
		StreamUtil.writeInt(out, this.cardIndex);
		StreamUtil.writeInt(out, this.phase);
		StreamUtil.writeInt(out, this.limit);
		StreamUtil.writeInt(out, this.counter);
		StreamUtil.writeInt(out, this.occupied.length);
		for(int i = 0; i < this.occupied.length; i++)
		{
			StreamUtil.writeInt(out, this.occupied[i].length);
			for(int j = 0; j < this.occupied[i].length; j++)
			{
				StreamUtil.writeBoolean(out, this.occupied[i][j]);
			}
		}
		StreamUtil.writeBoolean(out, this.turnOver);
		StreamUtil.writeInt(out, this.memberId);
		StreamUtil.writeInt(out, this.role);
		StreamUtil.writeInt(out, this.slotCount);
		StreamUtil.writeInt(out, this.currentAmount);
		StreamUtil.writeInt(out, this.hourToStart);
		StreamUtil.writeBoolean(out, this.eventRunning);
		StreamUtil.writeInt(out, this.bestCost);
		StreamUtil.writeBoolean(out, this.isActive);
		StreamUtil.writeInt(out, this.scheduleKind);
		StreamUtil.writeInt(out, this.targetIndex);
		StreamUtil.writeBoolean(out, this.hasRider);
		StreamUtil.writeInt(out, this.statChanges);
		// The grid size is written so that read can check it against the map loaded again.
		StreamUtil.writeInt(out, this.cells.length);
		StreamUtil.writeInt(out, this.cells.length > 0 ? this.cells[0].length : 0);
		for(int row = 0; row < this.cells.length; row++)
		{
			for(int col = 0; col < this.cells[row].length; col++)
			{
				this.cells[row][col].write(out);
			}
		}
	}

	/**
	 * Reads what write wrote: builds the floor again from its map file, then puts the state and
	 * each cell's state back. The cells' people are put back by the people themselves.
	 */
	public final void read(InputStream in)
	{
		int type = StreamUtil.readInt(in);
		this.priority = StreamUtil.readInt(in);
		// The map is loaded before the state is read, so the cells exist for the cell data below;
		// type -1 leaves the floor without cells. priority is read first because loadMap needs it.
		if(type >= 0)
		{
			loadMap(type);
		}
		this.active = StreamUtil.readBoolean(in);
		for(int i = 0; i < this.routes.length; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				this.routes[i][j] = StreamUtil.readInt(in);
			}
		}
		this.cardIndex = StreamUtil.readInt(in);
		this.phase = StreamUtil.readInt(in);
		this.limit = StreamUtil.readInt(in);
		this.counter = StreamUtil.readInt(in);
		this.occupied = new boolean[StreamUtil.readInt(in)][];
		for(int i = 0; i < this.occupied.length; i++)
		{
			this.occupied[i] = new boolean[StreamUtil.readInt(in)];
			for(int j = 0; j < this.occupied[i].length; j++)
			{
				this.occupied[i][j] = StreamUtil.readBoolean(in);
			}
		}
		this.turnOver = StreamUtil.readBoolean(in);
		this.memberId = StreamUtil.readInt(in);
		this.role = StreamUtil.readInt(in);
		this.slotCount = StreamUtil.readInt(in);
		this.currentAmount = StreamUtil.readInt(in);
		this.hourToStart = StreamUtil.readInt(in);
		this.eventRunning = StreamUtil.readBoolean(in);
		this.bestCost = StreamUtil.readInt(in);
		this.isActive = StreamUtil.readBoolean(in);
		this.scheduleKind = StreamUtil.readInt(in);
		this.targetIndex = StreamUtil.readInt(in);
		this.hasRider = StreamUtil.readBoolean(in);
		this.statChanges = StreamUtil.readInt(in);
		int rows = StreamUtil.readInt(in);
		int cols = StreamUtil.readInt(in);
		// A saved grid that does not match the map's size stops the read instead of misplacing
		// cell data.
		if(rows != this.cells.length || rows > 0 && cols != this.cells[0].length)
		{
			throw new IllegalStateException("floor " + this.priority + ": saved grid " + cols + "x" + rows + " does not match its map");
		}
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < cols; col++)
			{
				this.cells[row][col].read(in);
			}
		}
		// a 2x2 fixture's parts follow their main cell again
		for(int row = 0; row < rows; row++)
		{
			for(int col = 0; col < cols; col++)
			{
				// Runs only after every cell has been read, so each part finds its main cell with
				// its state already restored.
				this.cells[row][col].relink();
			}
		}
		// loadMap already ran these once, before the saved fixtures and products were back;
		// running them again finds the restored entrance, elevator, stage and combinations.
		refresh();
		findCombinations();
	}
}
