/*
 * Runs one figure on the floors held by gameState. update() is called once per tick: it advances
 * the timers of the branch picked by mode2 and action, then hands control to executeScript().
 * executeScript() works through commandLog, a buffer of four-int rows holding an opcode and up to
 * three arguments, with Integer.MAX_VALUE meaning "no argument". Planners such as planMove,
 * planTurn, applyAction and arriveAtTarget only append or insert rows, and executeScript carries
 * them out over later ticks, using findRoute to fill animations and moveToward to step posX/posY.
 * A four-slot action queue holds timed rewards that popCommand pays out and drawStatusIcon shows.
 * writeState and readState keep one field order that depends on mode2, and gameState and random
 * are static and shared by every instance.
 */
package game.unit;

import app.data.GameState;
import app.shop.GameScreen;
import game.data.Card;
import game.data.Character;
import game.data.CharacterStats;
import game.data.Machine;
import game.data.Stage;
import game.data.TaskNode;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;
import ralrarex.android.math.geom.Vector2;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

/**
 * Movement state for one unit: a fixed-length action queue, a route through the nodes of its
 * battle, a command log and an anchor countdown; gameState and random are shared by every instance.
 */
// Turn planning and target selection for a unit.
/**
 * A unit on the map, with the code that draws it in the pose of its current action.
 */
public final class Unit {
	/**
	 * Shared by all units. It is filled lazily by init() on the first construction, and the static
	 * drawing helpers read it too, so they need at least one Unit to have been built first.
	 */
	private static GameState gameState;
	/**
	 * Shared generator behind every roll in this class. Most rolls take Math.abs(random.nextInt())
	 * % n to get 0..n-1. The bare random.nextInt() % n tests for 0 land close to 1 in n, because
	 * the remainders run from -(n-1) to n-1.
	 */
	private static Random random;
	/**
	 * Scratch vector that moveToward overwrites on every call to normalise the step direction. It
	 * holds nothing between calls.
	 */
	private static Vector2 fVector = new Vector2();
	/**
	 * Character data behind this figure. board.getPerformance() is the walking speed passed to
	 * most move commands, board.age picks between paired sprite variants, and the top, middle and
	 * bottom indexes feed capIndex, facing2 and bodyIndex.
	 */
	public Character board;
	/**
	 * Holds one of the STATE_* or PLAN_DEPTH values, or -1 after reset(). takeTurn and update's
	 * action-36 branch roll it. Commands 29 and 33 set STATE_RETREAT and STATE_HARVEST, and
	 * drawUnit reads it to pick poses for actions 5, 6, 36 and 38.
	 */
	public int mode;
	/**
	 * Number of rows of commandLog in use. Row 0 is the one executeScript runs; setBounds appends
	 * at this index and playAnim inserts before it.
	 */
	public int historyCount;
	/** 單位目前所佔用的地圖格 */
	public Cell group;
	/** 有元素時，其首個元素優先於 group */
	public Vector queue, enemies;
	/**
	 * location is the route node the unit last reached or stands on. goal is the next node it
	 * walks to. findRoute sets both, and the walk commands move location forward to goal on each
	 * arrival.
	 */
	public RouteNode location, goal;
	/**
	 * mode2 chooses the update branch and which optional blocks readState/writeState carry.
	 * Branches exist for 0, 1, 2, 3 and 4, and 5 only changes how command 1 ends a walk. facing is
	 * a 0..3 index into Character.directionOffsets and the per-facing palette tables.
	 */
	public int mode2, facing;
	/**
	 * cooldown2 counts down the ticks left in a random idle choice made by takeTurn or the
	 * action-36 branch. animTime counts ticks since the last setState. action is the current state
	 * code that update and drawUnit switch on.
	 */
	public int cooldown2, animTime, action;
	/**
	 * Pixel position. It is float so moveToward can advance by fractional steps; it is cast to int
	 * when compared with node positions.
	 */
	public float posX, posY;
	/**
	 * Route row taken from a Board's routes (or rebuilt by readState through getAt). planTurn
	 * reads path[1], path[2] and path[3] as board index, x and y. chooseRoute compares paths by
	 * identity to see whether another staff member already holds a route.
	 */
	public int[] path;
	/**
	 * bodyIndex, facing2 and capIndex are image indexes into the tabSide, tabMenu and tabInfo
	 * images; drawUnit returns without drawing when a needed one is -1. animFrame is an
	 * imageSetMain overlay sprite, -1 for none. anchorX, anchorY and anchorH are the balloon id,
	 * remaining show ticks and start delay driven by tickCooldown.
	 */
	public int bodyIndex, capIndex, facing2, animFrame, anchorX, anchorY, anchorH;

	/**
	 * Index of the floor this unit belongs to. spawn starts it at that floor's start node.
	 * planTurn first walks it back whenever cityIndex differs from it, and the value is saved as
	 * one byte.
	 */
	public int attackTicks;
	/**
	 * pending holds cells this unit has committed to, and planMove uses it to avoid visiting the
	 * same kind of fixture twice. animations holds the route nodes still to walk, with the next
	 * goal as its last element.
	 */
	public Vector pending, animations = new Vector(), pending2 = new Vector();

    // queued actions: kind, argument and countdown until the action runs
	public int[] actionKinds, actionArgs, actionExtras;

	/**
	 * Index into gameState.floors of the floor the unit is on now. previousStage and nextStage
	 * move it by one, and writeState stores it as a single byte.
	 */
	public int cityIndex;

	/**
	 * Values compared with mode, not with action. PLAN_DEPTH is just a fourth mode value used by
	 * takeTurn and drawUnit's action-38 branch.
	 */
	public static int STATE_IDLE = 0, STATE_MOVE = 1, STATE_ATTACK = 2, PLAN_DEPTH = 3;

   public static int sharedValue;
   public static int STATE_RETREAT = 4;
   public static int STATE_HARVEST = 5;
   public static int DISPLAY_WIDTH = 230;
   public static float scaleX = 1.0F;
   public static float scaleY = 1.0F;
	// timing of the item counts that rise above a unit while it hands them over
   public static int baseTicks = 30;
   /**
    * Added to the end of action 11 as baseRadius / group.speed ticks; with speed 5 that is 4 extra
    * ticks. drawUnit also uses it to decide how long a risen count stays on screen.
    */
   public static int baseRadius = 20;
   /**
    * firstTier, firstStep, colCount, MAX_MOVES, minLevel and maxHeight together shape how far a
    * count rises in drawUnit's action-11 branch. For frames 0 and 1 it rises firstStep (3) pixels
    * per frame. Up to frame 5 it rises colCount (2) per frame, reaching 14. After that it rises
    * minLevel (1) per frame, capped at maxHeight (16) pixels.
    */
   public static int firstTier = 2;
   /**
    * With the defaults, panelOffset is 6 + (16 - 2*3 - (6 - 2)*2) = 6 + 2 = 8 ticks.
    */
   public static int MAX_MOVES = 6;
   public static int slotSize = 20;
   public static int firstStep = 3;
   public static int colCount = 2;
   public static int minLevel = 1;
   public static int maxHeight = 16;
    // extra ticks added after the last transfer before the unit moves on
   public static int panelOffset = MAX_MOVES + (maxHeight - firstTier * firstStep - (MAX_MOVES - firstTier) * colCount);
   public int moveCooldown;
   /**
    * Number of shelf or fixture targets planMove has picked for this visit. The higher it is, the
    * smaller the chance that planMove lets the unit stay for another pick.
    */
   public int waitTicks;
   /**
    * Failure counter for planning. planMove adds one per failed plan and forces 100 to end a
    * visit. A value above 5 sends the unit to pay or leave, and values 1..99 also force stairs
    * instead of the elevator.
    */
   public int cooldown;
   public int[] commandLines;
   /**
    * Ticks since the unit was built or last reset. After hour 22, update resets a unit once this
    * passes 2400 (4800 at the elevator).
    */
   private int idleTicks;
   public int bodyFrame;
   public int slotCooldown;
   /**
    * Another unit this one is drawn beside. While it is set, update returns before doing anything,
    * and drawUnit shifts the sprite the opposite way from a unit with a childUnit.
    */
   public Unit targetUnit;
   public Unit linked;
   /**
    * Final node of the current route. findRoute sets it to the destination, and command 1 compares
    * arrivals against it.
    */
   public RouteNode home;
   /**
    * For mode2 0 this is set when the unit steps in through the floor entry (location kind other
    * than 2) and cleared when it walks out over a kind-2 node. mode2 1 units with active false and
    * looping true are skipped by update.
    */
   public boolean active;
   public int attackTimer;
   public int hp;
   /**
    * Duration in ticks of action 20, computed when that action starts. It is also the divisor of
    * the gauge drawUnit shows for action 20.
    */
   public int maxValue;
   /**
    * Amount moved to the shelf on the latest restock tick of action 13. It is reset to 0 when
    * restocking ends.
    */
   public int carried;
   /**
    * The balloon (imageSetMain animation, drawn by GameState.drawPortrait) that rises over a
    * restocking staff member (action 13) after each transfer to the shelf: one of
    * GameState.effectIds, the balloons over a product, picked at each transfer; -1 none.
    */
   public int effectId = -1;
   /**
    * While true, update returns before ticking anything, so the unit is frozen. Action 10 sets it
    * when the cell has no staff, and action 11 sets it when the staff leaves the serving states. A
    * staff unit in action 8 or 14 clears it through group.getUnit().
    */
   public boolean finished;
   /**
    * Read only together with active in the mode2-1 branch of update, and saved for mode2 1.
    */
   public boolean looping;
   /**
    * Counts arrivals at cells whose machine kind is 36 or 37, for mode2 0 units.
    */
   public int cargo;
   /**
    * Tick counter of action 21. It is drawn as the gauge bar, and update acts once it passes 2000.
    */
   public int delay;
   /**
    * Starting countdown for each action-queue kind. Command 21 passes bubbleSizes[kind] to
    * enqueueSlot, and drawStatusIcon measures elapsed ticks as that same number minus
    * actionExtras[0]: kind 0 uses 24, kind 1 uses 50, kind 3 uses 54.
    */
   public static final int[] bubbleSizes = new int[]{24, 50, 24, 54, 12, 40, 20};
   /**
    * Command script of 32 rows. Column 0 is the opcode and columns 1..3 the arguments, with
    * Integer.MAX_VALUE for unused ones. readState swaps in a 128-row array when a saved script is
    * longer than 32 rows.
    */
   public int commandLog[][] = new int[32][4];
   /**
    * Percent chance used in applyAction's kind-39 branch for queuing command 29, which swaps the
    * outfit to the one picked from the unit's transfers.
    */
   public static int aggression = 100;
    /**
     * Facing given to a freshly spawned unit.
     */
    private static final int DIR_DOWN=2;
    /**
     * Reset only when setState switches to a different state, unlike animTime, which every
     * setState call resets.
     */
    private int stateTicks;
    /**
     * Unit that copies this one's action, animTime, group, floor, facing, active flag and position
     * at the end of every update.
     */
    public Unit childUnit;
	public int			targetIndex;
	public int			waitCount;
	public float		animSpeed;
	public Vector		attackCells	= new Vector<>();
    public int modeStep;
    public static int debugStep;
    public int slotIndex;
    public int tickCount;
    public int tickLimit;
    public Vector entries = new Vector<>();
	/**
	 * Draws a figure in three layers: a tabSide body that is skipped when personal is 1, a tabMenu
	 * layer and a tabInfo head. Callers pass bodyIndex, facing2, capIndex, animFrame, facing,
	 * mode2 and the frame in that order, so sock is the facing that indexes the Character palette
	 * tables.
	 */
	public static void drawSpriteLayers(Graphics g, int posX, int posY, int armor, int shoes, int weapon,
			int hair, int sock, int personal, int skill) {
		int bodyPalette = Character.bodyPalette[sock];
		int sideFrame = Character.sideFrames[sock];
		int back = Character.backFrames[sock];
		// With personal (mode2) equal to 1 the back-frame table replaces the side-frame table for
		// the middle layer.
		int side2 = personal == 1 ? back : sideFrame;
		// Any overlay (hair not -1) switches the middle layer to the alternate walk frames.
		int backPalette = hair != -1 ? Character.walkFramesAlt[sock] : side2;
		int socksPalette = Character.shoePalette[sock];
		// Overlays are drawn behind the body for facings 0 and 3 and in front of it for facings 1
		// and 2. Sprites 110 and 111 are left out here so they can be drawn in front in every
		// facing.
		if (hair != -1 && (sock == 0 || sock == 3) && hair != 110 && hair != 111)
			gameState.imageSetMain.sprites[hair].draw(g, posX, posY, gameState.imageSetMain.images, sock);
		if (personal != 1)
			GameState.drawSprite(g, posX, posY, gameState.tabSide.sprites[bodyPalette], gameState.tabSide.images[armor], 0);
		GameState.drawSprite(g, posX, posY, gameState.tabMenu.sprites[backPalette], gameState.tabMenu.images[shoes], 0);
		GameState.drawSprite(g, posX, posY, gameState.tabInfo.sprites[socksPalette], gameState.tabInfo.images[weapon], 0);
		// Front pass: the ordinary overlay for facings 1 and 2, or sprites 110/111 in any facing.
		// The latter take an extra frame argument that flips every 4 ticks (skill / 4 % 2).
		if ((hair != -1 && (sock == 1 || sock == 2)) || hair == 110 || hair == 111)
			if (hair != 110 && hair != 111)
				gameState.imageSetMain.sprites[hair].draw(g, posX, posY, gameState.imageSetMain.images, sock);
			else
				gameState.imageSetMain.sprites[hair].draw(g, posX, posY, gameState.imageSetMain.images, skill / 4 % 2, sock);
	}
	/**
	 * Walking variant of drawSpriteLayers. The animation step is skill / steel: the body and
	 * middle layers cycle through frames 0..3 and the head and overlay bob one pixel on odd steps.
	 * For frame 9 with steel 4 the step is 2, giving frame 2 and no bob.
	 */
	public static void drawSpriteAnimated(Graphics g, int posX, int posY, int armor, int shoes, int weapon,
			int hair, int sock, int personal, int skill, int steel) {
		int bodyPalette = Character.bodyPalette[sock];
		int sideFrame = Character.sideFrames[sock];
		int back = Character.backFrames[sock];
		// The order of the two choices differs from drawSpriteLayers: here mode2 1 takes the back
		// frames even when an overlay is present.
		int side2 = hair != -1 ? Character.walkFramesAlt[sock] : sideFrame;
		int backPalette = personal == 1 ? back : side2;
		int socksPalette = Character.shoePalette[sock];
		if (hair != -1 && (sock == 0 || sock == 3) && hair != 110 && hair != 111)
			gameState.imageSetMain.sprites[hair].draw(g, posX, posY + skill / steel % 2,
					gameState.imageSetMain.images, sock);
		if (personal != 1)
			GameState.drawSprite(g, posX, posY, gameState.tabSide.sprites[bodyPalette], gameState.tabSide.images[armor],
					skill / steel % 4);
		GameState.drawSprite(g, posX, posY, gameState.tabMenu.sprites[backPalette], gameState.tabMenu.images[shoes],
				skill / steel % 4);
		GameState.drawSprite(g, posX, posY + skill / steel % 2,
				gameState.tabInfo.sprites[socksPalette],
				gameState.tabInfo.images[weapon], 0);
		if ((hair != -1 && (sock == 1 || sock == 2)) || hair == 110 || hair == 111)
			if (hair != 110 && hair != 111)
				gameState.imageSetMain.sprites[hair].draw(g, posX, posY + skill / steel % 2,
						gameState.imageSetMain.images, sock);
			else
				gameState.imageSetMain.sprites[hair].draw(g, posX, posY + skill / steel % 2,
						gameState.imageSetMain.images, skill / steel % 2, sock);
	}
	/**
	 * Steps posX/posY one increment toward (sx, sy) and returns true once the unit stands on
	 * it. The delta is source minus target, so the offset grows toward sx, sy. The first check
	 * truncates to int, so a gap below one pixel on both axes snaps straight onto the destination.
	 */
	private boolean moveToward(float tx, float ty, float sx, float sy, int amount) {
		// Stays false while the unit is still in transit; it is set once the unit is placed on
		// (sx, sy).
		boolean b = false;
		// The int casts let a gap below one pixel on both axes count as zero, which falls to the
		// else branch and snaps the unit onto the target.
		if ((int) Math.abs(tx - sx) != 0 || (int) Math.abs(ty - sy) != 0) {
			float f1 = sx - tx;
			float f2 = sy - ty;
			// The gap is normalised, so the step length comes from amount alone. With amount 230 a
			// diagonal step is about 2.3 pixels split across both axes.
			fVector.set(f1, f2);
			fVector.normalize();
			float m = 0;
			// purely horizontal moves take a larger step
			if (f2 == 0)
				m = fVector.x * ((float) amount / 80.0F);
			else
				m = fVector.x * ((float) amount / 100.0F);
			// A purely horizontal gap divides amount by 80 instead of 100, so amount 230 moves
			// 2.875 pixels per tick along x.
			float m2 = fVector.y * ((float) amount / 100.0F);
			// The position moves before the arrival test, and f1/f2 still hold the gap measured
			// before this step.
			posX += m;
			posY += m2;
			// These four tests overlap on zero gaps, and the last one that matches wins. For f1 =
			// 0 and f2 > 0 the first test sets facing 1, but the fourth then sets 2.
			if (f1 >= 0 && f2 >= 0)
				facing = 1;
			if (f1 <= 0 && f2 <= 0)
				facing = 3;
			if (f1 >= 0 && f2 <= 0)
				facing = 0;
			if (f1 <= 0 && f2 >= 0)
				facing = 2;
			// Snaps onto the target once the gap measured before this step fits inside one step on
			// both axes, so the unit lands exactly instead of passing the point.
			if (posX != sx || posY != sy) {
				if (Math.abs(f1) <= Math.abs(m) && Math.abs(f2) <= Math.abs(m2)) {
					posX = sx;
					posY = sy;
					b = true;
				}
			} else
				b = true;
		} else {
			posX = sx;
			posY = sy;
			b = true;
		}
		return b;
	}
	/**
	 * Plans a walk to the route node at (i, j) on stage's graph and queues the work done there.
	 * Returns false when findRoute fails, and in that case no commands are queued.
	 */
	private boolean attackTile(Board stage, int i, int j, boolean b) {
		boolean b2 = false;
		// findRoute's result decides everything below. On success animations, location, goal and
		// home already point along the new route.
		RouteNode rn = stage.graph.findNode(i, j);
		b2 = findRoute(location, rn);
		if (b2) {
			group = null;
			// b is true when called from command 30, which chains one route after another.
			if (b) {
				// This chained version walks at a fixed 330, runs command 19 on arrival, waits 20
				// ticks, then queues command 30 again with 20 as its argument, so the next route
				// is picked after this one.
				setPosition(1, 330);
				// About half the time it also shows an idle balloon for 20 ticks with no start
				// delay.
				if (Math.abs(random.nextInt()) % 2 == 0) {
					int r3 = Math.abs(random.nextInt()) % GameState.idleSprites.length;
					setBounds(22, GameState.idleSprites[r3], 20, 0);
				}
				queueCommand(19);
				setPosition(0, 20);
				setPosition(30, 20);
			} else {
				// The planTurn path first drops the current cell and script.
				release();
				clearHistory();
				// Enters state 34 and walks at the character's own speed. A balloon shows after
				// 5..34 ticks, then the unit waits 60 ticks, command 24 clears the cell at the
				// node's coordinates and raises the rate, and command 25 plans again.
				setState(34);
				setPosition(1, board.getPerformance());
				int r3 = Math.abs(random.nextInt()) % GameState.idleSprites.length;
				int r2 = Math.abs(random.nextInt()) % 30 + 5;
				setBounds(22, GameState.idleSprites[r3], 20, r2);
				queueCommand3(0, 60, 0);
				queueCommand3(24, rn.posX, rn.posY);
				setPosition(16, 1);
				queueCommand(25);
			}
		}
		return b2;
	}
	/**
	 * Looks for a usable route row on stage, trying row 1 before row 0. It returns the row it took
	 * and stores it in path, or null when none works.
	 */
	private int[] chooseRoute(Board stage, boolean b) {
		if (stage.count() > 0) {
			for (int i = 1; i >= 0; i--) {
				// A row whose second entry is Integer.MAX_VALUE is empty and is skipped.
				if (stage.routes[i][1] == Integer.MAX_VALUE)
					continue;
				int k = stage.routes[i][2];
				int l = stage.routes[i][3];
				boolean b2 = false;
				// a route already taken by another unit is skipped
				if (!b)
					for (int i2 = 0; i2 < gameState.floorStaff.length; i2++)
						for (int j2 = 0; j2 < gameState.floorStaff[i2].length; j2++) {
							Unit c = gameState.floorStaff[i2][j2];
							// Paths are compared by identity, so a row is only taken by one staff
							// unit at a time when b is false.
							if (c != this && c.path == stage.routes[i])
								b2 = true;
						}
				if (b2 == true)
					continue;
				// When the board is not this unit's home board, the unit first walks to that
				// board's root cell. The route is claimed now, and the tile work is started later
				// by planTurn once the unit arrives.
				if (stage.priority != attackTicks) {
					release();
					clearHistory();
					queue.addElement(stage.rootCell);
					queueCommand(3);
					path = stage.routes[i];
					return stage.routes[i];
				}
				// On the home board the tile work starts at once. If no route to the tile exists,
				// stage.clearCell(k, l) drops the tile and the loop tries the other row.
				if (attackTile(stage, k, l, b)) {
					path = stage.routes[i];
					return stage.routes[i];
				}
				stage.clearCell(k, l);
			}
		}
		return null;
	}
	/**
	 * Sends the unit to the cell found by findNearbyUnit for its current floor. It clears the
	 * script and cell first, so anything queued earlier is lost.
	 */
	private void addUnitCommand() {
		clearHistory();
		release();
		Cell cell = findNearbyUnit(cityIndex);
		queue.addElement(cell);
		queueCommand(3);
	}
	/**
	 * Puts a freshly built unit into a neutral state: off screen at (-100, -100), on floor 1 (and
	 * home floor 1 through attackTicks), with no outfit indexes, overlay or balloon, and with
	 * every action-queue kind set to Integer.MAX_VALUE so all four slots count as empty.
	 */
	private void init() {
		// gameState and random are static and set only once, so later units reuse the same
		// instances.
		if (gameState == null)
			gameState = GameState.getInstance();
		if (random == null) {
			random = new Random();
		}
		posX = -100;
		posY = -100;
		board = null;
		cityIndex = 1;
		animTime = -1;
		action = 0;
		anchorX = -1;
		anchorY = -1;
		anchorH = -1;
		bodyIndex = -1;
		facing2 = -1;
		capIndex = -1;
		animFrame = -1;
		enemies = new Vector();
		queue = new Vector();
		actionKinds = new int[4];
		actionArgs = new int[4];
		actionExtras = new int[4];
		// actionExtras starts at -1 while the kinds are Integer.MAX_VALUE; popCommand only looks
		// at slot 0 and returns at once while its kind is empty.
		for (int i = 0; i < actionKinds.length; i++) {
			actionKinds[i] = Integer.MAX_VALUE;
			actionArgs[i] = 0;
			actionExtras[i] = -1;
		}
		attackTicks = 1;
		pending = new Vector();
	}
	/**
	 * Callers must keep cityIndex above zero; at zero the decrement indexes floors[-1].
	 */
	private void previousStage() {
		// The unit appears at the start node of the lower floor. nextStage puts it at the end node
		// of the higher floor, so each pair of nodes works as a stair between neighbouring floors.
		cityIndex--;
		location = gameState.floors[cityIndex].start;
		posX = location.posX;
		posY = location.posY;
		facing = 1;
		// State 30 draws nothing in drawUnit, so the unit is hidden until the next state is set.
		setState(30);
	}
	/**
	 * Callers must keep cityIndex below the last floor index, because the increment is used as an
	 * index right away.
	 */
	private void nextStage() {
		cityIndex++;
		location = gameState.floors[cityIndex].end;
		posX = location.posX;
		posY = location.posY;
		facing = 1;
		setState(30);
	}
	// shifts later entries down one row to make room at index r2
	public final void playAnim(int i, int k, int l, int n, int r2) {
		// The copy starts at row historyCount, one past the last used row, so the rows from r2
		// onward all move down by one. The log must have a spare row.
		for (int m2 = historyCount; m2 >= r2; m2--) {
			commandLog[m2 + 1][0] = commandLog[m2][0];
			commandLog[m2 + 1][1] = commandLog[m2][1];
			commandLog[m2 + 1][2] = commandLog[m2][2];
			commandLog[m2 + 1][3] = commandLog[m2][3];
		}
		// With r2 = 0 the new row runs before everything already queued. planMove, arriveAtTarget
		// and chainAttack use this to push a move in front of the pending script.
		commandLog[r2][0] = i;
		commandLog[r2][1] = k;
		commandLog[r2][2] = l;
		commandLog[r2][3] = n;
		historyCount++;
	}	
	/**
	 * Draws only the middle and head layers, without a body, using the palette entries for index 2
	 * whatever the facing. Actions 9 and 25 use it.
	 */
	private static void drawPair(Graphics g, int posX, int posY, int weapon, int shoes) {
		int color = Character.hairOffsets[2];
		int sockcolor = Character.socksPalette[2];
		GameState.drawSprite(g, posX, posY, gameState.tabMenu.sprites[color], gameState.tabMenu.images[weapon], 0);
		GameState.drawSprite(g, posX, posY, gameState.tabInfo.sprites[sockcolor], gameState.tabInfo.images[shoes], 0);
	}
	/**
	 * Draws a unit holding up a product. When its cell shows no stock but has an occupant, sprite
	 * 23 with the occupant's dodge frame floats 24 or 25 pixels above the head, moving with frame
	 * % 2.
	 */
	private void drawUnitBody(Graphics g, int posX, int posY, int armor, int shoes, int weapon, int sock,
			int personal, int frame) {
		if (group != null && group.displayStock == 0 && group.occupant != null) {
			gameState.imageSetMain.sprites[23].draw(g, posX, posY - (24 + frame % 2),
					gameState.imageSetMain.images, group.occupant.dodge);
		}
		int bodyPalette = Character.bodyPalette[sock];
		int sideFrame = Character.sideFrames[sock];
		int back = Character.backFrames[sock];
		// mode2 1 takes the back frames for the middle layer and skips the body layer, as in the
		// other helpers.
		int side2 = personal == 1 ? back : sideFrame;
		int backPalette = Character.hairPalette[sock];
		if (personal != 1)
			GameState.drawSprite(g, posX, posY, gameState.tabSide.sprites[bodyPalette], gameState.tabSide.images[armor], 0);
		// The middle layer alternates between two frames with frame % 2, and the head shifts down
		// one pixel on even frames.
		GameState.drawSprite(g, posX, posY, gameState.tabMenu.sprites[side2], gameState.tabMenu.images[shoes],
				frame % 2);
		GameState.drawSprite(g, posX, posY + (1 - (frame % 2)), gameState.tabInfo.sprites[backPalette],
				gameState.tabInfo.images[weapon], 0);
	}
	/**
	 * Like drawSpriteLayers without an overlay, but the middle layer and head bob one pixel every
	 * 8 ticks (skill / 8 % 2). takeTurn's STATE_MOVE and the action-36 branch use it.
	 */
	private static void drawUnitLayers(Graphics g, int posX, int posY, int armor, int shoes, int weapon,
			int hair, int sock, int personal, int skill) {
		int bodyPalette = Character.bodyPalette[sock];
		int sideFrame = Character.sideFrames[sock];
		int back = Character.backFrames[sock];
		int side2 = personal == 1 ? back : sideFrame;
		int backPalette = hair != -1 ? Character.walkFramesAlt[sock] : side2;
		int socksPalette = Character.shoePalette[sock];
		if (personal != 1)
			GameState.drawSprite(g, posX, posY, gameState.tabSide.sprites[bodyPalette], gameState.tabSide.images[armor], 0);
		GameState.drawSprite(g, posX, posY + skill / 8 % 2, gameState.tabMenu.sprites[backPalette],
				gameState.tabMenu.images[shoes],
				0);
		GameState.drawSprite(g, posX, posY + skill / 8 % 2,
				gameState.tabInfo.sprites[socksPalette],
				gameState.tabInfo.images[weapon], 0);
	}
	/**
	 * Writes into the first action-queue slot whose kind is empty (Integer.MAX_VALUE) or negative.
	 * When all four slots hold entries, the new entry is dropped without notice.
	 */
	private void enqueueSlot(int i1, int i2, int i3) {
		for (int i = 0; i < actionKinds.length; i++)
			if (actionKinds[i] == Integer.MAX_VALUE || actionKinds[i] < 0) {
				actionKinds[i] = i1;
				actionArgs[i] = i2;
				actionExtras[i] = i3;
				break;
			}
	}
	/**
	 * Appends one command row at historyCount. Only a non-MAX opcode writes the row, but the
	 * counter grows either way, and no check stops it at the end of the array.
	 */
	public final void setBounds(int i, int k, int l, int n) {
		if (i != Integer.MAX_VALUE)
			commandLog[historyCount][0] = i;
		if (i != Integer.MAX_VALUE)
			commandLog[historyCount][1] = k;
		if (i != Integer.MAX_VALUE)
			commandLog[historyCount][2] = l;
		if (i != Integer.MAX_VALUE)
			commandLog[historyCount][3] = n;
		historyCount++;
	}
	/**
	 * Draws icon sprite 25, frame 1, beside a unit in action 12 or 24. With cell side 0 it slides
	 * one pixel left and down every 3 frames, with side 1 one pixel left and down as well from
	 * another base. Other sides keep the raw position.
	 */
	private void drawSelectionIcon(Graphics g, int posX, int posY, int frame) {
		if (group.side == 0) {
			posX = posX + 15 - 5 - frame / 3;
			posY = posY - 9 + 3 + frame / 3;
		} else if (group.side == 1) {
			posX = posX + 11 + 2 - frame / 3;
			posY = posY - 8 - 2 + frame / 3;
		}
		gameState.imageSetMain.sprites[25].draw(g, posX, posY, gameState.imageSetMain.images, 1, 0);
	}
	/**
	 * Draws icon sprite 25 with the given frame at a fixed offset by cell side. Action 11 passes
	 * frame 0 and action 27 frame 1.
	 */
	private void drawStatusIcon(Graphics g, int posX, int posY, int frame) {
		if (group.side == 0) {
			posX = posX + 9;
			posY = posY - 6;
		} else if (group.side == 1) {
			posX = posX + 13;
			posY = posY - 6;
		}
		gameState.imageSetMain.sprites[25].draw(g, posX, posY, gameState.imageSetMain.images, frame, 0);
	}
	/**
	 * Returns the occupant cell of floor i when it has one. Otherwise it returns the first active
	 * floor with an occupant scanning downward from i - 1, then upward from cityIndex + 1, or null
	 * when there is none.
	 */
	private Cell findNearbyUnit(int i) {
		if (gameState.floors[i].occupant == null) {
			for (int k = i - 1; k >= 0; k--)
				if (gameState.floors[k].active && gameState.floors[k].occupant != null)
					return gameState.floors[k].occupant;
			// The upward scan starts from cityIndex rather than i; callers pass cityIndex, so the
			// two agree in the shown calls.
			for (int k = cityIndex + 1; k < gameState.floors.length; k++)
				if (gameState.floors[k].active && gameState.floors[k].occupant != null)
					return gameState.floors[k].occupant;
		} else
			return gameState.floors[i].occupant;
		return null;
	}

	/**
	 * The register of one floor, where a shopper carrying items goes to pay: null when the floor is
	 * closed or has no register. planMove asks the shopper's own floor first, then the floors
	 * below, then those above.
	 */
	private Cell findCellInCity(Board city) {
		// Putting city.active in the loop condition makes a closed floor return null at once. The
		// first cell in row-major order with machine kind 36 or 37 wins.
		for (int i = 0; city.active && i < city.cells.length; i++)
			for (int k = 0; k < city.cells[i].length; k++)
				if (city.cells[i][k].machine != null && (city.cells[i][k].machine.kind == 36 || city.cells[i][k].machine.kind == 37))
					return city.cells[i][k];
		return null;
	}

	/**
	 * Common tail queued after reaching most fixtures. It credits the cell's count through command
	 * 23, shows the cell's icon balloon for 20 ticks after 20 ticks, and waits 40 ticks. It then
	 * queues the attack bonus as action-queue kind 0, which popCommand pays through
	 * gameState.addMedals, and the defense bonus as kind 2, paid through board.addMorale.
	 */
	private void queueUnitCommands(Cell card) {
		// getCount(true) is called twice, once for the test and once for the argument.
		if (card.getCount(true) > 0)
			setPosition(23, card.getCount(true));
		int img = card.getIconIndex();
		if (img != -1)
			setBounds(22, img, 20, 20);
		queueCommand3(0, 40, 0);
		int k = card.getAttackBonus();
		if (k > 0)
			queueCommand3(21, 0, k);
		k = card.getDefenseBonus();
		if (k > 0)
			queueCommand3(21, 2, k);
	}
	/**
	 * Returns the index of a random floor that is active and has an occupant. With one or no such
	 * floor it returns 1. For three qualifying floors and a roll of 2, the loop counts down 2, 1,
	 * 0 and returns the third qualifying index.
	 */
	private static int pickRandomActiveUnit() {
		int count = 0;
		for (int i = 0; i < gameState.floors.length; i++)
			if (gameState.floors[i].active && gameState.floors[i].occupant != null)
				count++;
		if (count > 1) {
			int r1 = Math.abs(random.nextInt()) % count;
			for (int i = 0; i < gameState.floors.length; i++)
				if (gameState.floors[i].active && gameState.floors[i].occupant != null) {
					r1--;
					if (r1 < 0)
						return i;
				}
		}
		return 1;
	}

	/**
	 * GameScreen cursor values mark how far this turn got. Only action 38 runs the AI block before
	 * the script executes.
	 */
	private void takeTurn() {
		// Each cursor value is a progress marker for the error trace, not a screen position.
		GameScreen.cursorX = 1400;
		GameScreen.cursorY = 10;

		// The AI below runs only in action 38. Any other action goes straight to executeScript.
		if (action == 38) {
			int w = 0;
			GameScreen.cursorY = 20;
			gameState.getTimeOfDay();
			Board stage = gameState.floors[cityIndex];
			GameScreen.cursorY = 30;
			// Phase 2 of the floor's show drives the idle behaviour. In any other phase the unit
			// is set to STATE_IDLE and its choice timer is cleared.
			if (stage.phase == 2) {
				GameScreen.cursorY = 40;
				// The card for the running show; its rate code chooses the balloons and the
				// behaviour.
				Card ai = gameState.shows[stage.cardIndex];
				if (ai.rate != 102) {
					GameScreen.cursorY = 70;
					if (ai.rate == 104) {
						// Only the floor's first passer-by starts this exchange, on ticks where
						// animTime is a multiple of 20 but not of 30 (20, 40, 80, 100 and so on).
						// It shows a cheer balloon over itself and a jump balloon over the second
						// passer-by after 5 ticks.
						if (gameState.floorPassersBy[cityIndex][0] == this && animTime % 20 == 0 && animTime % 30 != 0) {
							w = Math.abs(random.nextInt()) % GameState.cheerSprites.length;
							setBounds(22, GameState.cheerSprites[w], 15, 0);
							w = Math.abs(random.nextInt()) % GameState.jumpSprites.length;
							gameState.floorPassersBy[cityIndex][1].setBounds(22, GameState.jumpSprites[w], 15, 5);
						}
					} else if (
							ai.rate == 101 ||
									ai.rate == 103 ||
									ai.rate == 105) {
						// Rates 101, 103 and 105 each pick from their own balloon list on the same
						// tick pattern as above. Any other rate shows no balloon here.
						if (animTime % 20 == 0 && animTime % 30 != 0) {
							int[] sprites = null;
							if (ai.rate == 101) {
								sprites = GameState.lightSprites;
							} else if (ai.rate == 103) {
								sprites = GameState.smokeSprites;
							} else if (ai.rate == 105) {
								sprites = GameState.steamSprites;
							}
							w = Math.abs(random.nextInt()) % sprites.length;
							setBounds(22, sprites[w], 15, 0);
						}
					}
					// Once the previous choice has run out, the unit picks STATE_ATTACK for 16
					// ticks or STATE_MOVE for 1..20 ticks, each about half the time.
					if (cooldown2 <= 0) {
						if (random.nextInt() % 2 == 0) {
							mode = STATE_ATTACK;
							cooldown2 = 8 * 2;
						} else {
							mode = STATE_MOVE;
							cooldown2 = Math.abs(random.nextInt()) % 20 + 1;
						}
					}
					cooldown2--;
					GameScreen.cursorY = 80;
				} else {
					GameScreen.cursorY = 50;
					// Rate 102 holds facing 2 and only makes a new choice when the script is
					// empty, so queued moves finish first.
					facing = 2;
					if (cooldown2 <= 0) {
						if (historyCount == 0) {
							int r2 = Math.abs(random.nextInt()) % 3;
							// After a PLAN_DEPTH choice the next choice is always STATE_ATTACK,
							// because r2 is forced to 0.
							if (mode == PLAN_DEPTH)
								r2 = 0;
							if (r2 == 0) {
								animTime = 0;
								mode = STATE_ATTACK;
								cooldown2 = 16;
								int r3 = Math.abs(random.nextInt()) % GameState.attackSprites.length;
								setBounds(22, GameState.attackSprites[r3], 15, 0);
							} else if (r2 == 1) {
								animTime = 0;
								mode = STATE_MOVE;
								cooldown2 = Math.abs(random.nextInt()) % 20 + 1;
								int r3 = Math.abs(random.nextInt()) % GameState.attackSprites.length;
								setBounds(22, GameState.attackSprites[r3], 15, 0);
							} else {
								animTime = 0;
								mode = PLAN_DEPTH;
								int r3 = Math.abs(random.nextInt()) % GameState.attackSprites.length;
								// PLAN_DEPTH shows a balloon after 6 ticks and then steps 18
								// pixels sideways and 9 pixels along y at speed 150. It steps away
								// from the node when standing to its right, otherwise toward the
								// positive side.
								setBounds(22, GameState.attackSprites[r3], 15, 6);
								if (location.posX != (int) posX || location.posY != (int) posY) {
									if (location.posX < posX) {
										setBounds(14, location.posX - 18, location.posY - 9, 150);
									} else {
										setBounds(14, location.posX + 18, location.posY + 9, 150);
									}
								} else {
									setBounds(14, location.posX + 18, location.posY + 9, 150);
								}
							}
						}
					}
					cooldown2--;
					GameScreen.cursorY = 60;
				}
				GameScreen.cursorY = 90;
			} else {
				GameScreen.cursorY = 100;
				mode = STATE_IDLE;
				cooldown2 = 0;
				GameScreen.cursorY = 110;
			}
		}

		GameScreen.cursorY = 120;
		// Runs the script every tick in action 38 as well, so queued moves and balloons play out
		// between choices.
		executeScript();
		GameScreen.cursorY = 130;
		// In PLAN_DEPTH the facing turns through 3, 2, 1, 0, changing every 4 ticks: animTime / 4
		// % 4 + 1 runs 1..4 and 4 minus that runs 3..0.
		if (action == 38 && mode == PLAN_DEPTH)
			facing = 4 - (animTime / 4 % 4 + 1);
		GameScreen.cursorY = 140;
	}


   /**
    * The fields set here are already set by their declarations; init() then fills in the rest.
    */
   public Unit() {
      this.pending2 = new Vector();
      this.animations = new Vector();
      this.init();
   }

   /**
    * setTile needs random, which init() has just created.
    */
   public Unit(Character board) {
      this.pending2 = new Vector();
      this.animations = new Vector();
      this.init();
      this.setTile(board);
   }

   /**
    * Picks the first stats entry in gameState.jobs that could answer this order. Its slots must equal
    * this unit's age or be 2, it must not be the unit's own stats, and its maxCount must be within
    * 2 of ours: with our maxCount 10, only 8..12 pass. It must also list command.kind among its
    * skillIds and win a roll against its cooldown, which acts as a chance in percent. Returns null
    * when nothing qualifies, so callers must check.
    */
   private CharacterStats findTargetFor(game.data.Unit command) {
      // Candidates are tried in array order, and the chance roll happens per matching skill id, so
      // a candidate that lists a kind twice gets two rolls.
      for(int index = 0; index < gameState.jobs.length; ++index) {
         CharacterStats candidate = gameState.jobs[index];
         if ((candidate.slots == this.board.age || candidate.slots == 2) && candidate != this.board.currentFacility && candidate.maxCount >= this.board.currentFacility.maxCount - 2 && candidate.maxCount <= this.board.currentFacility.maxCount + 2) {
            for(int j = 0; j < candidate.skillIds.length; ++j) {
               if (command.kind == candidate.skillIds[j] && Math.abs(random.nextInt()) % 100 < candidate.cooldown) {
                  return candidate;
               }
            }
         }
      }

      return null;
   }

   /**
    * Returns the candidate with the lowest getPriority(), ignoring cells of kinds 7, 11 and 12.
    * Ties keep the first one found, and an empty vector or a vector with only ignored kinds gives
    * null.
    */
   private static Cell pickClosest(Vector candidates) {
      Cell found = null;
      if (candidates.size() != 0) {
         int lowScore = Integer.MAX_VALUE;

         for(int index = 0; index < candidates.size(); ++index) {
            Cell cur = (Cell)candidates.elementAt(index);
            if (cur.kind != 7 && cur.kind != 12 && cur.kind != 11) {
               int curScore = cur.getPriority();
               if (curScore < lowScore) {
                  lowScore = curScore;
                  found = cur;
               }
            }
         }
      }

      return found;
   }

   /**
    * Queues what the unit does after it reaches cell o at route node tile. The checks run in a
    * fixed order and the first match returns. The branch is chosen by mode2, by special cells of
    * the floor (entry and back cell), by machine kind, and last by machine mode. Nothing runs here
    * directly; every effect is a queued command.
    */
   private void applyAction(Cell o, RouteNode tile) {
      // reported together with the stack trace when something fails
      int stage = 10;

      // Any exception is printed together with the last stage reached. The commands queued before
      // it remain in the log.
      try {
         // A staff unit at an armed fixture of kind 12 sets it up when its priority is 0.
         // Otherwise it just plans its next turn.
         if (this.mode2 == 1 && o.machine.armed && o.kind == 12) {
            if (o.getPriority() == 0) {
               // Command 10 registers the unit with the cell before it walks to the setup point.
               this.queueCommand(10);
               this.setPosition(16, 2);
               int v1;
               int v2;
               // The setup point is a pixel offset from the cell, and it depends on which side the
               // cell faces.
               if (o.side == 0) {
                  v1 = o.toPixelX(30);
                  v2 = o.toPixelY(21);
               } else {
                  v1 = o.toPixelX(12);
                  v2 = o.toPixelY(24);
               }

               // Commands 17 (face 0) are queued around the walk, so the unit faces direction 0
               // both before and after it.
               this.setPosition(17, 0);
               this.setBounds(14, v1, v2, this.board.getPerformance());
               this.setPosition(17, 0);
               this.setPosition(16, 20);
               // Enters state 20 (the setup action in update) with a balloon from codeF that shows
               // for 20 ticks after 10 ticks.
               int r = Math.abs(random.nextInt()) % GameState.codeF.length;
               this.setBounds(22, GameState.codeF[r], 20, 10);
            } else {
               this.queueCommand(25);
            }

            return;
         }

         stage = 20;
         // Shoppers replan with command 3 and staff with command 25 when the cell is not
         // available. The two checks are kept apart because they queue different planners.
         if (this.mode2 == 0 && !o.isAvailable()) {
            this.queueCommand(3);
            return;
         }

         stage = 30;
         if (this.mode2 == 1 && !o.isAvailable()) {
            this.queueCommand(25);
            return;
         }

         stage = 40;
         // Machine kind 24 only needs registering (10) and lining up (9); arriveAtTarget handles
         // the waiting there.
         if (o.machine.kind == 24) {
            this.queueCommand(10);
            this.queueCommand(9);
            return;
         }

         // A cell that is its own board's back cell gives a 15-tick pause, then state 2 and a new
         // plan.
         if (o == o.board.backCell) {
            this.queueCommand3(0, 15, 0);
            this.setPosition(16, 2);
            this.queueCommand(3);
            return;
         }

         // At the floor entry only an active shopper does anything. It registers, lines up, takes
         // command 8 to find a neighbouring kind-2/3 node, walks there, takes command 7 to pick a
         // random fixture, and walks on.
         if (o == gameState.floors[this.cityIndex].entry) {
            if (!this.active || this.mode2 == 1) {
               return;
            }

            this.queueCommand(10);
            this.queueCommand(9);
            this.queueCommand(8);
            this.setPosition(1, this.board.getPerformance());
            this.queueCommand(7);
            this.setPosition(1, this.board.getPerformance());
            return;
         }

         // Reaching the current floor's back cell ends the visit: the unit turns inactive and goes
         // to state 0, which drawUnit does not draw.
         if (o == gameState.floors[this.cityIndex].backCell) {
            this.active = false;
            this.setPosition(16, 0);
            return;
         }

         // Staff at kind 36, 37 or 38 move to a free slot node when the cell does not accept the
         // current node. They face 2 and wait in state 14, which update handles.
         if (this.mode2 == 1 && (o.machine.kind == 36 || o.machine.kind == 37 || o.machine.kind == 38)) {
            if (!o.canAccept(tile)) {
               int l = o.findFreeSlot(this);
               RouteNode anchor = o.targets[l];
               this.setBounds(14, anchor.posX, anchor.posY, this.board.getPerformance());
               this.queueCommand3(15, 2, 0);
            }

            this.setPosition(16, 14);
            return;
         }

         int i2;
         int r;
         // Every branch inside handles cells other than a kind-38 machine visited by a shopper.
         // That combination skips to the block after this if.
         if (this.mode2 != 0 || o.machine.kind != 38) {
            // Machine mode 0 is a stocked shelf. Shoppers register and line up, show the shelf's
            // icon, enter state 3 and take items with command 13, with a bonus slot and command 11
            // to finish. Staff switch to state 13 and restock, which update drives.
            if (o.machine.mode == 0) {
               if (this.mode2 == 0) {
                  this.queueCommand(10);
                  this.queueCommand(9);
                  r = o.getIconIndex();
                  if (r != -1) {
                     this.setBounds(22, r, 15, 10);
                  }

                  this.setPosition(16, 3);
                  this.queueCommand(13);
                  i2 = o.getAttackBonus();
                  if (i2 > 0) {
                     this.queueCommand3(21, 0, i2);
                  }

                  this.queueCommand(11);
               } else {
                  // The staff branch sets mode 0 and state 13 and queues no planner; update's
                  // action-13 branch queues command 25 itself when restocking ends.
                  this.mode = 0;
                  this.setPosition(16, 13);
                  r = Math.abs(random.nextInt());
                  int i = GameState.codeG.length;
                  r %= i;
                  this.setBounds(22, GameState.codeG[r], 15, 0);
               }

               return;
            }

            // Kind 39 is where a shopper may swap outfits. Staff just replan.
            if (o.machine.kind == 39) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               // The outfit worn now is saved so command 32 can report the old and new indexes
               // later.
               int savedCap = this.capIndex;
               int savedFacing = this.facing2;
               int savedBody = this.bodyIndex;
               int nextFacing = this.facing2;
               int nextBody = this.bodyIndex;
               game.data.Unit facingOrder = null;
               game.data.Unit bodyOrder = null;

               // Each transfer whose item carries an outfit index different from both the current
               // pick and the worn one replaces the pick, so the last such entry wins. For worn
               // index 3 and items 5, 6, 5 the pick ends as 5.
               for(int i = 0; i < this.enemies.size(); ++i) {
                  Transfer order = (Transfer)this.enemies.elementAt(i);
                  if (order.target.powerC != -1 && order.target.powerC != nextFacing && order.target.powerC != this.facing2) {
                     nextFacing = order.target.powerC;
                     facingOrder = order.target;
                  }

                  if (order.target.hpA != -1 && order.target.hpA != nextBody && order.target.hpA != this.bodyIndex) {
                     nextBody = order.target.hpA;
                     bodyOrder = order.target;
                  }
               }

               // The upper-index choice is tried first. findTargetFor may also pick a whole new
               // job stats entry, in which case command 33 applies it.
               CharacterStats found = null;
               if (facingOrder != null) {
                  found = this.findTargetFor(facingOrder);
               }

               if (found == null && bodyOrder != null) {
                  found = this.findTargetFor(bodyOrder);
               }

               // Walk point is the cell's rowMixed offset for its side. Cells with side 0 or 1
               // also turn to facing 1 and then 2 once there; others do not turn.
               int ex = o.toPixelX(Machine.rowMixed[o.side][0]);
               int ey = o.toPixelY(Machine.rowMixed[o.side][1]);
               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 2);
               this.setBounds(14, ex, ey, this.board.getPerformance());
               this.setPosition(16, 1);
               if (o.side != 0 && o.side != 1) {
                  this.setPosition(16, 4);
                  this.queueCommand3(0, 20, 0);
                  // The cell's icon balloon shows only when no job change was found.
                  if (found == null) {
                     i2 = o.getIconIndex();
                     if (i2 != -1) {
                        this.setBounds(22, i2, 20, 20);
                     }
                  }

                  this.setPosition(16, 5);
                  // With a job change, command 33 applies the stats and sets STATE_HARVEST. After
                  // 96 ticks command 32 reports the change with the saved indexes. drawUnit's
                  // action 5 shows the harvest sprite between frames 72 and 95.
                  if (found != null) {
                     this.setPosition(33, found.index);
                     this.queueCommand3(0, 96, 0);
                     this.setPosition(16, 6);
                     this.setBounds(32, savedBody, savedFacing, savedCap);
                  } else {
                     this.queueCommand3(0, 60, 0);
                     this.setPosition(16, 6);
                     // Without a job change, an aggression roll below the static aggression value
                     // (100 by default) queues command 29. That command adopts the picked outfit
                     // and sets STATE_RETREAT, which drawUnit's action 6 animates after frame 20.
                     int aggro = Math.abs(random.nextInt()) % 100;
                     if (aggro < this.aggression) {
                        this.queueCommand3(0, 20, 0);
                        this.queueCommand3(29, nextFacing, nextBody);
                        this.queueCommand3(0, 30, 0);
                     } else {
                        this.queueCommand3(0, 20, 0);
                     }

                     i2 = o.getAttackBonus();
                     if (i2 > 0) {
                        this.queueCommand3(21, 0, i2);
                     }
                  }

                  // Both side variants end by walking back to tile, releasing the cell with
                  // command 11 and planning again with command 3.
                  this.setPosition(16, 2);
                  this.setBounds(14, tile.posX, tile.posY, this.board.getPerformance());
                  this.queueCommand(11);
                  this.queueCommand(3);
               } else {
                  this.queueCommand3(15, 1, 0);
                  this.queueCommand3(15, 2, 0);
                  this.setPosition(16, 4);
                  this.queueCommand3(0, 20, 0);
                  if (found == null) {
                     i2 = o.getIconIndex();
                     if (i2 != -1) {
                        this.setBounds(22, i2, 20, 20);
                     }
                  }

                  this.setPosition(16, 5);
                  if (found != null) {
                     this.setPosition(33, found.index);
                     this.queueCommand3(0, 96, 0);
                     this.setPosition(16, 6);
                     this.setBounds(32, savedBody, savedFacing, savedCap);
                  } else {
                     this.queueCommand3(0, 60, 0);
                     this.setPosition(16, 6);
                     int aggro = Math.abs(random.nextInt()) % 100;
                     if (aggro < this.aggression) {
                        this.queueCommand3(0, 20, 0);
                        this.queueCommand3(29, nextFacing, nextBody);
                        this.queueCommand3(0, 30, 0);
                     } else {
                        this.queueCommand3(0, 20, 0);
                     }

                     i2 = o.getAttackBonus();
                     if (i2 > 0) {
                        this.queueCommand3(21, 0, i2);
                     }
                  }

                  this.setPosition(16, 2);
                  this.setBounds(14, tile.posX, tile.posY, this.board.getPerformance());
                  this.queueCommand(11);
                  this.queueCommand(3);
               }

               return;
            }

            // Kind 60: a shopper drops its route and position data and goes to state 16, so
            // update's selectTarget snaps it to the nearest node. A staff member, when the cell's
            // priority is 0, lines up, shows a balloon, enters state 21 and remembers the cell in
            // pending.
            if (o.machine.kind == 60) {
               if (this.mode2 != 1) {
                  this.clearHistory();
                  this.goal = null;
                  this.home = null;
                  this.location = null;
                  this.setState(16);
                  return;
               }

               if (o.getPriority() == 0) {
                  this.queueCommand(10);
                  this.queueCommand(9);
                  r = o.getIconIndex();
                  if (r != -1) {
                     this.setBounds(22, r, 20, 20);
                  }

                  this.setPosition(16, 21);
                  this.pending.addElement(o);
                  return;
               }

               this.queueCommand(25);
               return;
            }

            if (o.machine.kind == 27) {
               // A board with no limit set gives no seat, and nothing is queued.
               if (o.board.limit == Integer.MAX_VALUE) {
                  return;
               }

               // The seat search starts at a random row and column of Card.table and wraps across
               // team.occupied.
               r = Math.abs(random.nextInt()) % Card.table.length;
               int startColumn = Math.abs(random.nextInt()) % Card.table[r].length;
               boolean found = false;
               Board team = o.board;
               i2 = startColumn;

               // look for a free seat, starting at a random row and column and wrapping around
               for(int s1 = 0; s1 < team.occupied.length; ++s1) {
                  // The column restarts at startColumn for each new row. Adding the length before
                  // the modulo keeps the index non-negative.
                  i2 = startColumn;
                  for(int s2 = 0; s2 < team.occupied[s1].length; ++s2) {
                     if (!team.occupied[r][i2]) {
                        team.occupied[r][i2] = true;
                        found = true;
                        break;
                     }

                     i2 = (i2 + 1 + team.occupied[s1].length) % team.occupied[s1].length;
                  }

                  if (found) {
                     break;
                  }

                  r = (r + 1 + team.occupied.length) % team.occupied.length;
               }

               // Every seat taken: the unit clears its script and plans something else.
               if (!found) {
                  this.clearHistory();
                  this.queueCommand(3);
                  return;
               }

               // The seat position is the unit's node plus the table offset for that row and
               // column.
               int ex = this.location.posX + Card.table[r][i2][0];
               int ey = this.location.posY + Card.table[r][i2][1];
               this.setBounds(14, ex, ey, this.board.getPerformance());
               this.queueCommand3(15, 0, 0);
               // State 36 is the audience action. The endless wait is removed by update's
               // action-36 branch once the board's phase reaches 3, and then the unit walks back
               // and plans again.
               this.setPosition(16, 36);
               this.queueCommand3(0, Integer.MAX_VALUE, 0);
               this.setPosition(16, 2);
               this.setBounds(14, this.location.posX, this.location.posY, this.board.getPerformance());
               this.queueCommand(3);
               // The board's counter grows by one for each seated unit.
               ++team.counter;
               return;
            }

            // Kind 62: the unit faces 0, waits 4 ticks, goes to state 30 (drawn as nothing) for 40
            // ticks, faces 2, then takes the common fixture tail.
            if (o.machine.kind == 62) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand3(15, 0, 0);
               this.queueCommand3(0, 4, 0);
               // Uses state 30 here as well, the same state previousStage and nextStage use to
               // hide the unit.
               this.setPosition(16, 30);
               this.queueCommand3(0, 40, 0);
               this.queueCommand3(15, 2, 0);
               this.queueUnitCommands(o);
               this.queueCommand(3);
               return;
            }

            // Kind 69: the unit stands 12 pixels right and 6 up from the tile in state 37, takes
            // the common tail and walks back to home.
            if (o.machine.kind == 69) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               // r and i2 are reused here as the pixel target.
               r = tile.posX + 12;
               i2 = tile.posY - 6;
               this.setPosition(16, 2);
               this.setBounds(14, r, i2, this.board.getPerformance());
               this.setPosition(16, 37);
               this.queueUnitCommands(o);
               this.setPosition(16, 2);
               this.setBounds(14, this.home.posX, this.home.posY, this.board.getPerformance());
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            // Kind 51 offsets differ by side. Sides 0 and 1 stand 12 to the right on the node's
            // row, other sides 6 left and 3 up. The turn afterwards is facing 2 for sides 0/1 and
            // facing 1 for the rest.
            if (o.machine.kind == 51) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               if (o.side != 0 && o.side != 1) {
                  r = tile.posX - 6;
                  i2 = tile.posY - 3;
               } else {
                  r = tile.posX + 6 + 6;
                  i2 = tile.posY - 3 + 3;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 2);
               this.setBounds(14, r, i2, this.board.getPerformance());
               if (o.getCount(true) > 0) {
                  this.setPosition(23, o.getCount(true));
               }

               r = o.getIconIndex();
               if (r != -1) {
                  this.setBounds(22, r, 20, 20);
               }

               // State 31 draws the fixture's animated sprite at the cell while the 40-tick wait
               // runs.
               this.setPosition(16, 31);
               this.queueCommand3(0, 40, 0);
               if (o.side != 0 && o.side != 1) {
                  this.queueCommand3(15, 1, 0);
               } else {
                  this.queueCommand3(15, 2, 0);
               }

               i2 = o.getAttackBonus();
               if (i2 > 0) {
                  this.queueCommand3(21, 0, i2);
               }

               this.setPosition(16, 2);
               this.setBounds(14, tile.posX, tile.posY, this.board.getPerformance());
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            // Machine modes 1, 3, 4, 2 and 6 differ only in the state shown while the common tail
            // runs: 28, 17, 29, 1 and 32 (then 1).
            if (o.machine.mode == 1) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 28);
               this.queueUnitCommands(o);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.machine.mode == 3) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 17);
               this.queueUnitCommands(o);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.machine.mode == 4) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 29);
               this.queueUnitCommands(o);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.machine.mode == 2) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 1);
               this.queueUnitCommands(o);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            if (o.machine.mode == 6) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               this.setPosition(16, 32);
               this.queueUnitCommands(o);
               this.setPosition(16, 1);
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            // Mode 7 stands 6 pixels to the side of the tile, turns by cell side, uses state 33,
            // and walks back to home.
            if (o.machine.mode == 7) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               if (o.side != 0 && o.side != 1) {
                  r = tile.posX - 6;
                  i2 = tile.posY - 3;
               } else {
                  r = tile.posX + 6;
                  i2 = tile.posY - 3;
               }

               this.setPosition(16, 2);
               this.setBounds(14, r, i2, this.board.getPerformance());
               this.setPosition(16, 1);
               if (o.side != 0 && o.side != 1) {
                  this.queueCommand3(15, 1, 0);
               } else {
                  this.queueCommand3(15, 2, 0);
               }

               this.setPosition(16, 33);
               this.queueUnitCommands(o);
               this.setPosition(16, 2);
               this.setBounds(14, this.home.posX, this.home.posY, this.board.getPerformance());
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            // Mode 8 uses the same layout as kind 69 but shows state 39.
            if (o.machine.mode == 8) {
               if (this.mode2 == 1) {
                  this.queueCommand(25);
                  return;
               }

               this.queueCommand(10);
               this.queueCommand(9);
               r = tile.posX + 12;
               i2 = tile.posY - 6;
               this.setPosition(16, 2);
               this.setBounds(14, r, i2, this.board.getPerformance());
               this.setPosition(16, 39);
               this.queueUnitCommands(o);
               this.setPosition(16, 2);
               this.setBounds(14, this.home.posX, this.home.posY, this.board.getPerformance());
               this.queueCommand(11);
               this.queueCommand(3);
               return;
            }

            // Kind 36/37 at the end of the chain: a shopper with no transfers has nothing to pay
            // for, so it leaves the cell's member list, sets action -1 and replans.
            if (o.machine.kind == 36 || o.machine.kind == 37) {
               o.members.removeElement(this);
               if (this.enemies.size() == 0) {
                  this.action = -1;
                  this.queueCommand(3);
                  return;
               }
            }

            // Default for the remaining cells: register, line up, release, replan.
            this.queueCommand(10);
            this.queueCommand(9);
            this.queueCommand(11);
            this.queueCommand(3);
            return;
         }

         // Shopper at a kind-38 machine. It leaves the member list and runs states 23, 27 and 24
         // for 10, 20 and 10 ticks with the cell's icon balloon. It then gets the attack bonus,
         // and about half the time an experience slot of 1..9 lasting 50 ticks (the remainder of
         // nextInt() % 5 lies in -4..4).
         o.members.removeElement(this);
         this.queueCommand(10);
         this.queueCommand(9);
         this.setPosition(16, 23);
         this.queueCommand3(0, 10, 0);
         i2 = o.getIconIndex();
         if (i2 != -1) {
            this.setBounds(22, i2, 20, 20);
         }

         this.setPosition(16, 27);
         this.queueCommand3(0, 20, 0);
         this.setPosition(16, 24);
         this.queueCommand3(0, 10, 0);
         i2 = o.getAttackBonus();
         if (i2 > 0) {
            this.queueCommand3(21, 0, i2);
         }

         if (random.nextInt() % 2 == 0) {
            this.enqueueSlot(1, random.nextInt() % 5 + 5, 50);
         }

         this.queueCommand(11);
         this.queueCommand(3);
      } catch (Exception e) {
         // Only printed; the unit keeps the commands queued before the failure.
         e.printStackTrace();
         System.out.println("trace:" + stage);
      }

   }

   /**
    * Draws the live action-queue slot above the unit. For each kind the elapsed time is the kind's
    * bubbleSizes start minus actionExtras[0].
    */
   private void drawStatusIcon(Graphics g, int x, int y) {
      if (this.actionKinds[0] != Integer.MAX_VALUE) {
         if (this.actionKinds[0] == 0) {
            // Kind 0 rises one pixel per tick for its first 14 ticks while its frame steps every 2
            // ticks, then holds frame 6. The value is printed on it.
            int timeLeft = 24 - this.actionExtras[0];
            int dy = y - 50;
            int frame;
            if (timeLeft < 14) {
               frame = timeLeft / 2;
               dy += 14 - timeLeft;
            } else {
               frame = 6;
            }

            gameState.imageSetMain.sprites[59].draw(g, x, dy, gameState.imageSetMain.images, frame);
            gameState.drawSpriteRow(g, this.actionArgs[0], 10, 3, x + 4, dy + 10, 1);
         } else {
            int deathIndex;
            int size;
            int offset2;
            if (this.actionKinds[0] == 1) {
               // Kind 1 fills a gauge. offset2 is the part of the value shown: 0 up to elapsed 10,
               // then growing linearly to the full value at 30. For a value of 40 at elapsed 20
               // that is 40 * 10 / 20 = 20.
               deathIndex = 50 - this.actionExtras[0];
               offset2 = deathIndex <= 10 ? 0 : (deathIndex >= 30 ? this.actionArgs[0] : this.actionArgs[0] * (deathIndex - 10) / 20);
               // A sum over 100 wraps by 100, and offset becomes the elapsed tick at which the bar
               // reaches 100. For progress 80 and value 40: (100 - 80) / 40 * 20 + 10 = 20.
               size = this.board.fatigueProgress + offset2;
               int offset;
               if (size > 100) {
                  offset = (int)((100.0F - this.board.fatigueProgress) / this.actionArgs[0] * 20.0F) + 10;
                  size -= 100;
               } else if (size == 100) {
                  offset = (int)((100.0F - this.board.fatigueProgress) / this.actionArgs[0] * 20.0F) + 10;
               } else {
                  // Integer.MAX_VALUE keeps the level-up sprite below hidden when the bar does not
                  // reach 100.
                  offset = Integer.MAX_VALUE;
               }

               gameState.imageSetMain.drawFrame(g, x - 18, y - 45, 83, 0);
               GameState.drawGauge(g, x - 18, y - 45 + 14, gameState.imageSetMain.sprites[83], gameState.imageSetMain.images, 1, size * 1000 / 100, 1000);
               // The number shown counts down from the value toward 0 between elapsed 10 and 40
               // and disappears at 44. For value 40 at elapsed 25 it shows 40 - 40 * 15 / 30 = 20.
               if (deathIndex < 44) {
                  int loss = this.actionArgs[0];
                  if (deathIndex > 10) {
                     loss -= this.actionArgs[0] * (deathIndex - 10) / 30 > 0 ? this.actionArgs[0] * (deathIndex - 10) / 30 : 0;
                  }

                  if (loss >= 0) {
                     GameState.drawNumber(g, gameState.fontSet, 8, 27, loss, Integer.MAX_VALUE, x + 19 - 24, y - 43, 1);
                  }
               }

               // Sprite 126 plays for 16 ticks from the tick the bar reaches 100. Its frame
               // advances every 2 ticks and its height runs 0, -2, -4, -2, 0, so it hops 4 pixels
               // and settles.
               if (deathIndex >= offset && deathIndex < offset + 16) {
                  offset2 = (deathIndex - offset) / 2;
                  int dy2 = offset2 < 2 ? 0 - offset2 * 2 : (offset2 < 4 ? (offset2 - 2) * 2 - 4 : 0);
                  gameState.imageSetMain.sprites[126].draw(g, x - 27, y - 54 + dy2, gameState.imageSetMain.images, offset2 % 2);
               }
            } else if (this.actionKinds[0] == 2) {
               // Kind 2 shows sprite 127, blinking every 4 ticks. Its frame is the level plus the
               // value, capped at 100 and divided by 25, so 0..4.
               deathIndex = 24 - this.actionExtras[0];
               offset2 = this.board.fatigueLevel + this.actionArgs[0];
               size = offset2 > 100 ? 100 : offset2;
               gameState.imageSetMain.sprites[127].draw(g, x, y - 35, gameState.imageSetMain.images, deathIndex / 4 % 2, size / 25);
            } else if (this.actionKinds[0] == 3) {
               // Kind 3 shows the strategy item card from elapsed 4 to 29. The card rises a pixel
               // per tick until elapsed 12 and then holds, with sprite 71 playing over elapsed 12
               // to 19.
               deathIndex = 54 - this.actionExtras[0];
               if (deathIndex >= 4) {
                  if (deathIndex < 30) {
                     offset2 = y - 62;
                     offset2 = deathIndex < 12 ? offset2 - deathIndex : offset2 - 12;
                     gameState.drawItemCard(g, x - 15, offset2, gameState.strategyItems[this.actionArgs[0]]);
                  }

                  if (deathIndex >= 12 && deathIndex < 20) {
                     deathIndex -= 12;
                     gameState.imageSetMain.sprites[71].draw(g, x, y - 60, gameState.imageSetMain.images, deathIndex);
                  }

                  if (deathIndex >= 34 && deathIndex < 44) {
                     gameState.drawPortrait(g, x + 3, y - 40, 45);
                  }
               }
            } else if (this.actionKinds[0] == 4) {
               // Kind 4 blinks sprite 94 every 4 ticks for its 12-tick life.
               gameState.imageSetMain.sprites[94].draw(g, x, y - 25, gameState.imageSetMain.images, this.actionExtras[0] / 4 % 2);
            } else if (this.actionKinds[0] == 5) {
               // Kind 5 plays sprite 79 through ten frames, one every 4 ticks, over its 40 ticks.
               deathIndex = 40 - this.actionExtras[0];
               gameState.imageSetMain.sprites[79].draw(g, x - 12, y - 25, gameState.imageSetMain.images, deathIndex / 4 % 10);
            } else if (this.actionKinds[0] == 6) {
               // Kind 6 prints its value and lifts it 20 pixels as its countdown runs from 20 to
               // 0.
               offset2 = this.actionExtras[0];
               deathIndex = y - 15;
               int yOffset = deathIndex - (20 - offset2);
               gameState.drawNumber(g, gameState.fontSet, 1, 0, this.actionArgs[0], Integer.MAX_VALUE, x, yOffset, 2, true);
            }
         }
      }

   }

   /**
    * Counterpart of the 4-argument icon for actions 10 and 23. It moves right and up as activeSide
    * grows, one pixel every 3 steps, and draws the given frame of sprite 25.
    */
   private void drawSelectionIcon(Graphics g, int x, int y, int activeSide, int cycleFrame) {
      if (this.group.side == 0) {
         x = x + 8 - 2 + activeSide / 3;
         y = y - 4 + 1 - activeSide / 3;
      } else if (this.group.side == 1) {
         x = x + 4 + 4 + activeSide / 3;
         y = y - 1 - 1 - activeSide / 3;
      }

      gameState.imageSetMain.sprites[25].draw(g, x, y, gameState.imageSetMain.images, cycleFrame, 0);
   }

   /**
    * Callers pass bodyIndex, facing2, capIndex, facing, mode2 and frame, in that order. The middle
    * layer switches frame every 8 ticks and the head sits one pixel higher on those ticks.
    */
   private static void drawLayeredSprite(Graphics g, int x, int y, int cycleFrame, int activeIndex, int slot, int kind, int facing, int selected) {
      int body = Character.bodyPalette[kind];
      int head = Character.sideFrames[kind];
      int nex = Character.hairPalette[kind];
      // facing here is mode2: value 1 takes the back frames and skips the body, as in the other
      // helpers.
      int back = facing == 1 ? Character.backFrames[kind] : head;
      if (facing != 1) {
         GameState.drawSprite(g, x, y, gameState.tabSide.sprites[body], gameState.tabSide.images[cycleFrame], 0);
      }

      GameState.drawSprite(g, x, y, gameState.tabMenu.sprites[back], gameState.tabMenu.images[activeIndex], selected / 8 % 2);
      GameState.drawSprite(g, x, y + 1 - selected / 8 % 2, gameState.tabInfo.sprites[nex], gameState.tabInfo.images[slot], 0);
   }

    public final void setState(int state)
    {
        // animTime restarts on every call, even when the state does not change. Commands that
        // depend on animTime being 0 (13, for example) rely on a command 16 just before them.
        animTime=0;
        if(state!=action)
            stateTicks=0;
        action = state;
    }

    /**
     * Whatever their names, executeScript gives these opcodes their effect. 0 waits args[1] ticks.
     * 5 routes to a spawn node of the floor found by findNearbyUnit. 10 registers with the cell, 9
     * lines up, and 8 heads for a neighbouring kind-2/3 node. 22 shows a balloon, and 26 queues a
     * given cell.
     */
    private static final int COMMAND_TYPE_GOTO = 0;
    private static final int COMMAND_OP_WAIT = 5;
    private static final int COMMAND_OP_NOACTION = 10;
    private static final int COMMAND_OP_IDLE = 9;
    private static final int COMMAND_OP_DEACTIVATE = 8;

    private static final int COMMAND_OP_TRANSFER = 22;

    private static final int COMMAND_OP_RETURN = 26;

    /**
     * Queues a one-argument command: (16, s) sets state s, (1, speed) walks the current route, (0,
     * n) waits n ticks and (17, f) turns to facing f.
     */
    public final void setPosition(int x, int y)
    {
        setBounds(x, y, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Balloon state read by tickCooldown and drawn via anchorX: id, show ticks and start delay.
     * setAnchor(-1, -1, -1) clears it.
     */
    public final void setAnchor(int x, int y,int z)
    {
        anchorX=x;
        anchorY=y;
        anchorH=z;
    }

    /**
     * Places the unit at the start node of its home floor and starts a fresh script. It waits
     * territoryType ticks, shows a balloon after 5..24 ticks (61 when forced, otherwise a random
     * size label), enters state 2 and plans its turn. reset() calls it for mode2 1 units.
     */
    public final void spawn(int territoryType,boolean forced)
    {
        location=Unit.gameState.floors[attackTicks].start;
        posX=location.posX;
        posY=location.posY;
        facing=DIR_DOWN;
        active=true;
        cityIndex=attackTicks;

        // Releasing and clearing first makes the new script start from row 0.
        release();
        clearHistory();

        queueCommand3(COMMAND_TYPE_GOTO,territoryType,0);

        int delay=Math.abs(random.nextInt()) % 20 + 5;
        if(forced)
        {
            setBounds(COMMAND_OP_TRANSFER,61,20,delay);
        } else {
            int size = GameState.sizeLabels[Math.abs(Unit.random.nextInt()) % GameState.sizeLabels.length];
            setBounds(COMMAND_OP_TRANSFER,size,20,delay);
        }
        setPosition(16,2);
        queueCommand(25);
    }

    /**
     * Binds the unit to a character and picks its outfit indexes. The character's middle and
     * bottom indexes are the default. The current facility's speed and duration override them when
     * not -1. Without an override, a random entry of recentMessages supplies them through its
     * powerC and hpA.
     */
    public final void setTile(Character character)
    {
        this.board=character;
        // The default is taken before the overrides, so it stays in place when no override
        // applies.
        facing2=this.board.getMiddleIndex(false);
        bodyIndex=this.board.getBottomIndex(false);
        boolean isSet=false;
        if(this.board.currentFacility!=null)
        {
            if(this.board.currentFacility.speed!=-1)
            {
                facing2=this.board.currentFacility.speed;
                isSet=true;
            }
            if(this.board.currentFacility.duration!=-1)
            {
                bodyIndex = this.board.currentFacility.duration;
                isSet=true;
            }
        }
        if(!isSet)
        {
            if(this.board.recentMessages.size()>0)
            {
                int seed = this.board.recentMessages.size();
                seed=Math.abs(Unit.random.nextInt()) % seed;
                // Each recentMessages element is an Object[] whose first entry is the item unit; a
                // -1 index on it falls back to the character's own default.
                game.data.Unit cloner=(game.data.Unit )((Object[] )this.board.recentMessages.elementAt(seed))[0];
                if(cloner.powerC!=-1)
                    facing2=cloner.powerC;
                else
                    facing2=this.board.getMiddleIndex(false);
                if(cloner.hpA!=-1)
                    bodyIndex = cloner.hpA;
                else
                    bodyIndex=this.board.getBottomIndex(false);
            }
        }
        // capIndex always comes from the character's top index, whatever happened above.
        capIndex=this.board.getTopIndex(false);
    }

    /**
     * Starts a shopper's visit on a random floor that has an occupant. The script walks to a spawn
     * node, registers, lines up, moves to a neighbouring kind-2/3 node and walks on, optionally
     * queues agent's cell with command 26, and then plans.
     */
    public final void enterCell(Cell agent)
    {
        cityIndex =pickRandomActiveUnit();
        // In stat mode 3 the unit gets overlay 111 when age is 0 and 110 otherwise; the same rule
        // appears in resetState, command 7 and the entry arrival.
        if(Unit.gameState.getStatA()==3)
        {
            if(board.age==0) animFrame = 111;
            else animFrame = 110;
        }
        queueCommand(COMMAND_OP_WAIT);
        setPosition(1,board.getPerformance());
        queueCommand(COMMAND_OP_NOACTION);
        queueCommand(COMMAND_OP_IDLE);
        queueCommand(COMMAND_OP_DEACTIVATE);
        setPosition(1,board.getPerformance());
        if(agent!=null)
        {
            // Stores the cell as board priority, column and row; command 26 reads them back in
            // that order.
            setBounds(COMMAND_OP_RETURN,agent.board.priority,agent.col,agent.row);
        }
        queueCommand(3);

        // About half the time a random balloon from the level's palette list shows after 10..49
        // ticks.
        if(Math.abs(Unit.random.nextInt()) % 2 == 0)
        {
            int livery = Unit.gameState.getLevelLimit();
            int sliderPos = Math.abs(Unit.random.nextInt());
            int size = GameState.socksPalette[livery][sliderPos % GameState.socksPalette[livery].length];
            int delay = Math.abs(Unit.random.nextInt()) % 40 + 10;
            setBounds(COMMAND_OP_TRANSFER,size,20,delay);
        }
    }

    /**
     * Reads what writeState wrote, in the same order. Sections present only for some mode2 values
     * are read under the same tests, so mode2 must be read before them.
     */
    public final void readState(InputStream in)
    {
        int a,b,x,y;
        try {
            // The first value is the character's personId, used as an index into
            // gameState.characters.
            int cityIndex2=StreamUtil.readShort(in);
            // setTile sets the outfit indexes, and the saved values read below overwrite them.
            setTile(gameState.characters[cityIndex2]);
            mode2=StreamUtil.readBytes(in,1)[0];
            cityIndex=StreamUtil.readBytes(in,1)[0];
            int battle=StreamUtil.readBytes(in,1)[0];
            // One byte for the home floor, as written from attackTicks.
            attackTicks = battle;
            // Positions are float bit patterns stored as ints.
            posX=Float.intBitsToFloat(StreamUtil.readInt(in));
            posY=Float.intBitsToFloat(StreamUtil.readInt(in));
            facing=StreamUtil.readBytes(in,1)[0];

            action=StreamUtil.readShort(in);
            animTime=StreamUtil.readInt(in);
            active=StreamUtil.readBoolean(in);
            facing2 = StreamUtil.readShort(in);
            bodyIndex = StreamUtil.readShort(in);
            capIndex = StreamUtil.readShort(in);
            animFrame=StreamUtil.readShort(in);
            anchorX=StreamUtil.readShort(in);
            anchorY = StreamUtil.readShort(in);
            anchorH=StreamUtil.readShort(in);

            // Each node is saved as its pixel coordinates, with Integer.MAX_VALUE for none, and
            // looked up again on the graph of the floor just read.
            battle=StreamUtil.readInt(in);
            x=StreamUtil.readInt(in);
            if(battle!=Integer.MAX_VALUE && x!=Integer.MAX_VALUE)
                location=gameState.floors[cityIndex].graph.findNode(battle,x);

            battle=StreamUtil.readInt(in);
            x=StreamUtil.readInt(in);
            if(battle!=Integer.MAX_VALUE && x!=Integer.MAX_VALUE)
                goal=gameState.floors[cityIndex].graph.findNode(battle,x);

            battle=StreamUtil.readInt(in);
            x=StreamUtil.readInt(in);
            if(battle!=Integer.MAX_VALUE && x!=Integer.MAX_VALUE)
                home=gameState.floors[cityIndex].graph.findNode(battle,x);

            battle=StreamUtil.readBytes(in,1)[0];
            x=StreamUtil.readBytes(in,1)[0];
            y=StreamUtil.readBytes(in,1)[0];
            // writeState writes 0xFF for a missing group, and the test against -1 skips the lookup
            // for it.
            if(x!=-1 && y!=-1)
                group=gameState.floors[battle].cells[y][x];

            // Queue cells are three bytes each: board priority, column and row. Cells are indexed
            // [row][column].
            battle=StreamUtil.readBytes(in,1)[0];
            for(x=0;x<battle;x++)
            {
                a=StreamUtil.readBytes(in,1)[0];
                b=StreamUtil.readBytes(in,1)[0];
                y=StreamUtil.readBytes(in,1)[0];
                Cell newQueue;
                newQueue=gameState.floors[a].cells[y][b];
                queue.addElement(newQueue);
            }

            x=StreamUtil.readBytes(in,1)[0];
            // Each animation node is two shorts of pixel position. Nodes that no longer resolve
            // are skipped.
            animations = new Vector();
            for(int i=0;i<x;i++)
            {
                y=StreamUtil.readShort(in);
                b=StreamUtil.readShort(in);
                RouteNode neighbour=gameState.floors[cityIndex].graph.findNode(y,b);
                if(neighbour!=null){
                    animations.addElement(neighbour);
                }
            }
            cooldown = StreamUtil.readInt(in);
            finished = StreamUtil.readBoolean(in);

            a=StreamUtil.readShort(in);
            // The count was written from historyCount. More rows than the default 32 get a fresh
            // 128-row log.
            if(a>commandLog.length)
            {
                commandLog=new int[128][4];
            }

            for(int i=0;i<a;i++)
            {
                x=StreamUtil.readShort(in);
                int tmp[]=new int[x];
                for(int j=0;j<tmp.length;j++)
                    tmp[j]=StreamUtil.readInt(in);
                // Rows are appended through setBounds, so the saved script is rebuilt after
                // whatever rows the log already held.
                setBounds(tmp[0],tmp[1],tmp[2],tmp[3]);
            }

            // Only the leading non-empty action slots were written; the remaining slots keep their
            // initial empty values.
            b=StreamUtil.readByte(in);

            for(int i=0;i<b;i++)
            {
                actionKinds[i] = StreamUtil.readByte(in);
                actionArgs[i] = StreamUtil.readInt(in);
                actionExtras[i] = StreamUtil.readInt(in);
            }
            if(mode2==0){

                // Transfers are rebuilt from item indexes into gameState.clothes, and entries that
                // resolve to null are dropped.
                b=StreamUtil.readByte(in);

                for(int i=0;i<b;i++)
                {
                    a=StreamUtil.readShort(in);
                    x=StreamUtil.readShort(in);
                    y=StreamUtil.readInt(in);
                    game.data.Unit army=gameState.clothes[a];
                    if(army!=null)
                        enemies.addElement(new Transfer(this,army, x,y));
                }
                a=StreamUtil.readShort(in);
                // writeState saves a missing link as (short) Integer.MAX_VALUE, which is -1, so
                // the range test leaves linked null.
                if( a>=0 && a<gameState.floorPeople.size() )
                    linked = (Unit )gameState.floorPeople.elementAt(a);
                a=StreamUtil.readShort(in);
                if( a>=0 && a<gameState.floorPeople.size() )
                    childUnit = (Unit )gameState.floorPeople.elementAt(a);
                cargo = StreamUtil.readByte(in);
                maxValue=StreamUtil.readInt(in);
            }
            if(mode2==0 || mode2==1 || mode2==4){
                mode=StreamUtil.readByte(in);

                delay=StreamUtil.readShort(in);
            }
            if(mode2==0 || mode2==1)
            {
                a=StreamUtil.readShort(in);
                for(int i=0;i<a;i++)
                {
                    // battle index, column and row packed into one int
                    int packed=StreamUtil.readInt(in);
                    // Unpacks a cell saved as (priority << 16) | (column << 8) | row. For board 2,
                    // column 5, row 7 that is 0x020507, which gives cells[7][5] on floor 2.
                    Cell neighbour=gameState.floors [(packed>>16)&255].cells [packed&255][(packed>>8)&255];
                    pending.addElement(neighbour);
                }
            }
            if(mode2==1)
            {
                carried = StreamUtil.readInt(in);
                effectId = StreamUtil.readInt(in);
                looping = StreamUtil.readBoolean(in);
                waitTicks = StreamUtil.readInt(in);
                idleTicks = StreamUtil.readInt(in);
            }
            if(mode2==1 || mode2==3)
            {
                // The first int is the path length, or Integer.MAX_VALUE for none.
                x=StreamUtil.readInt(in);
                if(x!=Integer.MAX_VALUE)
                {
                    // Skips path[0] and reads path[1..3]. The row is looked up again through getAt
                    // instead of copying it, so path is the board's own array.
                    StreamUtil.readInt(in);
                    a=StreamUtil.readInt(in);
                    b=StreamUtil.readInt(in);
                    y=StreamUtil.readInt(in);
                    // A board index of Integer.MAX_VALUE or below zero leaves path as it is.
                    if(a!=Integer.MAX_VALUE && a>=0)
                        path = gameState.floors[a].getAt(b, y);
                }
            }

            // mode2 3 units are dressed as characters[2]. mode2 1 units take the fixed middle
            // index 80 or 81 by age and no body, as in setCombatMode.
            if(mode2==3)
            {
                capIndex = gameState.characters[2].getTopIndex(false);
                facing2 = gameState.characters[2].getMiddleIndex(false);
                bodyIndex = gameState.characters[2].getBottomIndex(false);
            }
            else if(mode2==1){
                if(board.age == 0) facing2 = 80;
                else facing2 = 81;
                bodyIndex = -1;
                capIndex = board.getTopIndex(true);
            }
            return;
        } catch (Exception e) {
            // Rethrows unchanged, so a partly read stream leaves the unit with whatever fields
            // were filled so far.
            throw e;
        }
    }

    /**
     * Writes the unit's state in the exact order readState expects. Bytes and shorts are
     * truncating casts, so floor indexes, coordinates and counts must fit those widths.
     */
    public final void writeState(OutputStream out)
            throws IOException
    {

        int i,a,b;

        StreamUtil.writeShort(out,(short )board.personId);
        out.write((byte)mode2);
        out.write((byte)cityIndex);
        out.write((byte)attackTicks);

        // Written as the float's bit pattern, which readState turns back with
        // Float.intBitsToFloat.
        StreamUtil.writeFloat(out,posX);
        StreamUtil.writeFloat(out,posY);
        out.write((byte)facing);
        StreamUtil.writeShort(out,(short )action);
        StreamUtil.writeInt(out, animTime);
        StreamUtil.writeBoolean(out, active);
        StreamUtil.writeShort(out, (short )facing2);
        StreamUtil.writeShort(out, (short )bodyIndex);
        StreamUtil.writeShort(out, (short )(capIndex));
        StreamUtil.writeShort(out,(short )animFrame);
        StreamUtil.writeShort(out,(short )anchorX);
        StreamUtil.writeShort(out,(short )anchorY);
        StreamUtil.writeShort(out,(short )anchorH);
        // Nodes are saved by pixel position, with Integer.MAX_VALUE for null.
        StreamUtil.writeInt(out,location==null? Integer.MAX_VALUE : location.posX);
        StreamUtil.writeInt(out,location==null? Integer.MAX_VALUE : location.posY);
        StreamUtil.writeInt(out,goal==null? Integer.MAX_VALUE : goal.posX);
        StreamUtil.writeInt(out,goal==null? Integer.MAX_VALUE : goal.posY);
        StreamUtil.writeInt(out,home==null? Integer.MAX_VALUE : home.posX);
        StreamUtil.writeInt(out,home==null? Integer.MAX_VALUE : home.posY);
        if(group!=null)
        {
            out.write((byte)group.board.priority);
            out.write((byte)group.col);
            out.write((byte)group.row);
        }
        else
        {
            // Three 0xFF bytes mark "no group" for readState.
            out.write(0xFF);
            out.write(0xFF);
            out.write(0xFF);
        }
        out.write((byte)queue.size());
        for(i=0;i<queue.size();i++)
        {
            Cell neighbour=(Cell )queue.elementAt(i);
            out.write((byte)neighbour.board.priority);
            out.write((byte)neighbour.col);
            out.write((byte)neighbour.row);
        }
        out.write((byte)animations.size());
        {
            for(i=0;i<animations.size();i++)
            {
                RouteNode n=(RouteNode )animations.elementAt(i);
                StreamUtil.writeShort(out,(short )n.posX);
                StreamUtil.writeShort(out,(short )n.posY);
            }
        }
        StreamUtil.writeInt(out, cooldown);
        StreamUtil.writeBoolean(out, finished);
        // Saves the whole row length for each row, 4 with the arrays built here.
        StreamUtil.writeShort(out,(short )historyCount);
        for(a=0;a<historyCount;a++)
        {
            int tmp[]=commandLog[a];
            StreamUtil.writeShort(out,(short )tmp.length);
            for(b=0;b<tmp.length;b++)
                StreamUtil.writeInt(out,tmp[b]);
        }
        // Counts the slots up to the first empty one, so an empty slot in front hides any filled
        // slots behind it.
        a=0;
        for(i=0;i<actionKinds.length;i++)
        {
            if(actionKinds[i]!=Integer.MAX_VALUE)
                a++;
            else break;
        }
        out.write((byte)a);
        for(i=0;i<a;i++)
        {
            out.write((byte)actionKinds[i]);
            StreamUtil.writeInt(out,actionArgs[i]);
            StreamUtil.writeInt(out,actionExtras[i]);
        }
        if(mode2==0)
        {

            out.write((byte)enemies.size());
            for(i=0;i<enemies.size();i++)
            {
                Transfer e=(Transfer )enemies.elementAt(i);
                StreamUtil.writeShort(out,(short )e.target.kind);
                StreamUtil.writeShort(out,(short )e.amount);
                StreamUtil.writeInt(out,e.delay);
            }
            // A missing unit is written as (short) Integer.MAX_VALUE, which is -1.
            StreamUtil.writeShort(out, (short )(linked==null? Integer.MAX_VALUE : gameState.indexOfTarget(linked)));
            StreamUtil.writeShort(out, (short )(childUnit==null? Integer.MAX_VALUE : gameState.indexOfTarget(childUnit)));
            out.write((byte)cargo);
            StreamUtil.writeInt(out,maxValue);
        }
        if(mode2==0 || mode2==1 || mode2==4)
        {
            out.write((byte)mode);
            StreamUtil.writeShort(out,(short )delay);
        }
        if(mode2==0 || mode2==1){

            // Each pending cell is one packed int, as unpacked by readState.
            StreamUtil.writeShort(out,(short )pending.size());
            for(i=0;i<pending.size();i++)
            {
                Cell nem=(Cell )pending.elementAt(i);
                // battle index, column and row packed into one int
                StreamUtil.writeInt(out,(nem.board.priority<<16) | (nem.col<<8) | nem.row);
            }
        }

        if(mode2==1)
        {
            StreamUtil.writeInt(out,carried);
            StreamUtil.writeInt(out,effectId);
            StreamUtil.writeBoolean(out,looping);
            StreamUtil.writeInt(out,waitTicks);
            StreamUtil.writeInt(out,idleTicks);
        }
        if(mode2==1 || mode2==3)
        {
            // A missing path is one Integer.MAX_VALUE; otherwise the length and every element
            // follow.
            if(path==null)
                StreamUtil.writeInt(out,Integer.MAX_VALUE);

            else
            {
                StreamUtil.writeInt(out,path.length);

                for(i=0;i<path.length;i++)
                {
                    StreamUtil.writeInt(out,path[i]);
                }
            }

        }
    }


    // ----------------------------------------------------------------------
    public final void popCommand(boolean complete) {
        int j;

        // An empty slot 0 means the queue is idle.
        if (this.actionKinds[0] == Integer.MAX_VALUE) {
            return;
        }

        // actionExtras[0] is the countdown. An entry started at 50 ticks pays out on the 51st
        // call, when the value drops below 0.
        this.actionExtras[0]--;
        if (this.actionExtras[0] >= 0) {
            return;
        }

        // update always passes true. Kinds 0, 1 and 2 pay medals, experience and morale; other
        // kinds only expire.
        if (complete) {
            if (this.actionKinds[0] == 0) {
                gameState.addMedals(this.actionArgs[0]);
            } else if (this.actionKinds[0] == 1) {
                this.board.addExperience(this.actionArgs[0]);
            } else if (this.actionKinds[0] == 2) {
                this.board.addMorale(this.actionArgs[0]);
            } else {
                int[] arrayKind = this.actionKinds;
            }

            // Shifts every slot forward by one so the next entry becomes live, then empties the
            // last slot.
            j = 0;
            while (j + 1 < this.actionKinds.length) {
                this.actionKinds[j] = this.actionKinds[j + 1];
                this.actionArgs[j] = this.actionArgs[j + 1];
                this.actionExtras[j] = this.actionExtras[j + 1];
                j++;
            }

            this.actionKinds[this.actionKinds.length - 1] = Integer.MAX_VALUE;
            this.actionArgs[this.actionArgs.length - 1] = Integer.MAX_VALUE;
            this.actionExtras[this.actionExtras.length - 1] = Integer.MAX_VALUE;
        } else {
            // Without completion only slot 0 is emptied, and the rest are not shifted.
            this.actionKinds[0] = Integer.MAX_VALUE;
            this.actionArgs[0] = Integer.MAX_VALUE;
            this.actionExtras[0] = Integer.MAX_VALUE;
        }
    }
    // ----------------------------------------------------------------------
    public final boolean findRoute(RouteNode start, RouteNode destination) {
        // The route is rebuilt from scratch every call, and the old route nodes are dropped.
        this.animations.removeAllElements();
        RouteNode from = null;
        boolean found;

        // starting
        if(start == null) {
            // With no start, a shopper starts at a random target node of a random unit cell on its
            // floor; others start at a random target of the first unit cell. The unit is placed
            // there at once.
            if(this.mode2 == 0) {
                int cellId = Math.abs(random.nextInt() % gameState.floors[this.cityIndex].units.length);
                Cell curr_cell = gameState.floors[this.cityIndex].units[cellId];
                int nodeId = Math.abs(random.nextInt() % curr_cell.targets.length);
                RouteNode node = curr_cell.targets[nodeId];
                from = node;
            } else {
                Cell curr_cell = gameState.floors[this.cityIndex].units[0];
                RouteNode firstCellNode = curr_cell.targets[Math.abs(random.nextInt() % curr_cell.targets.length)];
                from = firstCellNode;
            }

            this.posX = from.posX;
            this.posY = from.posY;
        } else {
            from = start;
        }

        // no destination: pick another random node of the battle
        if(destination == null) {
            // With no destination, a shopper replaces its start with another random node. Other
            // units fail at once.
            if(this.mode2 == 0) {
                int cellId = Math.abs(random.nextInt() % gameState.floors[this.cityIndex].units.length);
                Cell curr_cell = gameState.floors[this.cityIndex].units[cellId];
                int nodeId = Math.abs(random.nextInt() % curr_cell.targets.length);
                RouteNode randomNode = curr_cell.targets[nodeId];
                from = randomNode;
            } else {
                found = false;
                return found;
            }
        }

        // Start and destination being the same node counts as no route.
        if(from == destination) {
            found = false;
            return found;
        } else{
              
            // build path
            gameState.floors[this.cityIndex].graph.findRoute(from, destination, this.animations, true);

              // graph.findRoute fills animations from destination back to start, so the last
              // element is the start and the one before it is the first step. A single-node result
              // counts as failure.
              if(this.animations.size() > 1) {
                RouteNode lastNode = (RouteNode) this.animations.lastElement();
                int nextIndex = this.animations.size() - 2;
                RouteNode nextNode = (RouteNode) this.animations.elementAt(nextIndex);

                // A staff unit that is already between location and goal keeps walking when the
                // new route's first segment runs along the same line in the same direction.
                // Otherwise goal becomes the start node, so the unit first walks back onto it
                // before following the route.
                if(this.mode2 == 1 && this.goal != null) {
                  if(GameState.areParallel(this.location.posX, this.location.posY
                  , this.goal.posX, this.goal.posY, lastNode.posX, lastNode.posY, nextNode.posX, nextNode
                  .posY) && (this.goal .posX - this.location.posX) * (nextNode.posX - lastNode.posX) >= 0
                  && (this.goal.posY - this.location.posY) * (nextNode.posY - lastNode.posY) >= 0) {
                    this.location = lastNode;
                    this.animations.removeElement(this.location);
                    this.goal = nextNode;
                  } else {
                    this.location = lastNode;
                    this.goal = this.location;
                  }
                } else {
                  // Other units drop the start node and head straight for the second node from
                  // wherever they stand.
                  this.location = lastNode;
                  this.animations.removeElement(this.location);
                  this.goal = nextNode;
                }

                // home is set only on success, to the route's final node.
                this.home = destination;
                found = true;
                return found;
            } else {
                found = false;
            }
        }

        return found;
    }

    // ----------------------------------------------------------------------
    public final void destroy() {
        // State 2 is set before the script is rebuilt below, so the unit is drawn walking.
        this.setState(2);

        // Removes this unit from the unit list of every cell in cellsA and cellsB. The break
        // leaves only the inner loop, so each cell is checked.
        for(int row = 0; row < gameState.cellsA.length; row++) {
            for(int col = 0; col < gameState.cellsA[row].size(); col++) {
                Cell cell = (Cell)gameState.cellsA[row].elementAt(col);
                    for(int element_cell = 0; element_cell < cell.units.size(); ++element_cell) {
                        if((Unit)cell.units.elementAt(element_cell) == this) {
                            cell.units.removeElement(this);
                        break;
                    }
                }
            }
        }

        for(int row = 0; row < gameState.cellsB.length; row++) {
            for(int col = 0; col < gameState.cellsB[row].size(); col++) {
                Cell cell = (Cell) gameState.cellsB[row].elementAt(col);
                for(int element_cell = 0; element_cell < cell.units.size();element_cell++) {
                    if((Unit) cell.units.elementAt(element_cell) == this) {
                        cell.units.removeElement(this);
                    break;
                    }
                }
            }
        }

        // Clears the script and the current cell before the unit is sent back to the floor entry.
        this.clearHistory();
        this.release();

        // 重生
        this.queue.addElement(gameState.floors[this.cityIndex].entry);
        // A balloon from respawnTargets shows for 20 ticks after 10..39 ticks.
        int Ticks = Math.abs(random.nextInt()) % 30 + 10;
        int route_id = Math.abs(random.nextInt()) % GameState.respawnTargets.length;
        this.setBounds(22, GameState.respawnTargets[route_id], 20, Ticks);
        // If the unit stands off its node, it first walks back onto it at no less than speed 460,
        // then plans the trip to the queued entry.
        if(this.location.posX != (int) this.posX || this.location.posY != (int) this.posY) {
            int energy = this.board.getPerformance();
            if(energy < 460) {
                energy = 460;
            }

            this.setBounds(14, this.location.posX, this.location.posY, energy);
        }

        this.queueCommand(3);
    }

    /**
     * Appends an opcode with no arguments; Integer.MAX_VALUE fills the argument columns.
     */
    public final void queueCommand(int cmd) {
        this.setBounds(cmd, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Inserts an argument-less opcode at row arg1 instead of appending; with arg1 0 it runs next.
     */
    public final void queueTimedCommand(int cmd, int arg1) {
        this.playAnim(cmd, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, arg1);
    }

    /**
     * Appends an opcode with two arguments and no third.
     */
    public final void queueCommand3(int cmd, int arg1, int arg2) {
        this.setBounds(cmd, arg1, arg2, Integer.MAX_VALUE);
    }

    /**
     * Inserts a three-argument opcode at row arg3.
     */
    public final void queueCommand4(int cmd, int arg1, int arg2, int arg3) {
        this.playAnim(cmd, arg1, arg2, Integer.MAX_VALUE, arg3);
    }

    /**
     * Runs the balloon timer once per update. While anchorH is above 0 it counts down the delay.
     * After that, anchorY counts down once per tick, and when it falls below 0 the balloon is
     * cleared. setAnchor(97, 20, 0) therefore shows balloon 97 for 21 ticks.
     */
    public final void tickCooldown(boolean advance) {
        if (this.anchorX == -1) {
            return;
        }

        // With advance false the delay holds, but the show time still runs once the delay is over.
        if (advance && this.anchorH > 0) {
            this.anchorH--;
        }

        if (this.anchorH <= 0) {
            this.anchorY--;
            if (this.anchorY < 0) {
                this.setAnchor(-1, -1, -1);
            }
        }
    }

    /**
     * Restarts a unit on a random floor with an occupant. Command 4 drops it at the end of a
     * random walk route and routes it to the start of that route, and command 2 walks it there.
     */
    public final void resetState() {
        this.cityIndex = pickRandomActiveUnit();
        this.animFrame = -1;

        if (gameState.getStatA() == 3) {
            if (this.board.age == 0) {
                this.animFrame = 111;
            } else {
                this.animFrame = 110;
            }
        }

        // Both are appended, so any script still queued runs before them.
        this.queueCommand(4);
        this.queueCommand(2);
    }

    /**
     * Turns the unit into a mode2-1 unit based on floor city. It takes the fixed middle sprite 80
     * or 81 by age, no body sprite, and the character's alternate top index, and marks the
     * character not ready.
     */
    public final void setCombatMode(int city) {
        this.mode2 = 1;
        cityIndex = city;
        this.attackTicks = cityIndex;

        if (this.board.age == 0) {
            this.facing2 = 80;
        } else {
            this.facing2 = 81;
        }

        this.bodyIndex = -1;
        this.capIndex = this.board.getTopIndex(true);
        this.board.isReady = false;
    }

    /**
     * Inserts a one-argument command at row arg2; the third and fourth columns are left empty.
     */
    public final void queueCommandTriple(int cmd, int arg1, int arg2) {
        this.playAnim(cmd, arg1, Integer.MAX_VALUE, Integer.MAX_VALUE, arg2);
    }

    /**
     * Empties only the rows in use. Rows past historyCount keep their old values until setBounds
     * overwrites them.
     */
    public final void clearHistory() {
        for(int i = 0; i < this.historyCount; i++) {
            for(int i2 = 0; i2 < this.commandLog[i].length; i2++) {
                this.commandLog[i][i2] = Integer.MAX_VALUE;
            }
        }

        this.historyCount = 0;
    }

    public final void removeFirstHistory() {
        if(this.historyCount > 0) {
            int i;

            // Reads one row past the last used row, so the log must have that row.
            for(i = 0; i < this.historyCount; ++i) {
                this.commandLog[i][0] = this.commandLog[i + 1][0];
                this.commandLog[i][1] = this.commandLog[i + 1][1];
                this.commandLog[i][2] = this.commandLog[i + 1][2];
                this.commandLog[i][3] = this.commandLog[i + 1][3];
            }

            i = this.historyCount - 1;
            this.commandLog[i][0] = Integer.MAX_VALUE;
            this.commandLog[i][1] = Integer.MAX_VALUE;
            this.commandLog[i][2] = Integer.MAX_VALUE;
            this.commandLog[i][3] = Integer.MAX_VALUE;
            --this.historyCount;
        }

    }

    // ----------------------------------------------------------------------

	public final void release() {
		// Staff also drop their anchor, action slots, path and cell hold through detach before the
		// queue and cell are released.
		if(this.mode2 == 1) {
			this.detach();
		}
		// Empties the queue before detaching from the group, and the group is dropped whether or
		// not it was set.
		this.queue.removeAllElements();
		if(this.group != null) {
			this.group.removeUnit(this);
		}
		this.group = null;
	}

	public final void detach() {
		// Empties the balloon and all four action slots with Integer.MAX_VALUE.
		this.setAnchor(-1, -1, -1);
		for(int i = 0; i < this.actionKinds.length; i++) {
			this.actionKinds[i] = Integer.MAX_VALUE;
			this.actionArgs[i] = Integer.MAX_VALUE;
			this.actionExtras[i] = Integer.MAX_VALUE;
		}

		this.path = null;

		// The cell to release is the first queued cell when the queue is not empty, otherwise the
		// current group.
		Cell targetCell = this.group;
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell != null) {
			Machine machine = targetCell.machine;
			targetCell.removeUnit(this);

			// Cells of kinds 11, 12 and 7 go back to mode 11 (waiting for a setup), so another
			// staff member can claim them in planTurn.
			if(targetCell.kind == 11 || targetCell.kind == 12 || targetCell.kind == 7) {
				targetCell.setMode(11);
			} else if(machine != null) {
				// Machines 36, 37 and 38 are set to mode 0, and the unit is also taken out of the
				// member list so later arrivals do not count it.
				if(machine.kind == 36 || machine.kind == 37 || machine.kind == 38) {
					targetCell.setMode(0);
					// 從格子的單位列表與保留列表中移除本單位
					int idx = targetCell.units.indexOf(this);
					if(idx != -1) targetCell.units.removeElementAt(idx);
					if(targetCell.members != null) {
						idx = targetCell.members.indexOf(this);
						if(idx != -1) targetCell.members.removeElementAt(idx);
					}
				} else {
					targetCell.setMode(0);
				}
			}

			// Clearing group and queue here means release() finds nothing left to remove.
			this.group = null;
			this.queue.removeAllElements();

			if(machine != null && !machine.armed) {
			}
		}
	}

	/**
	 * Releases the cell only when it is of kind 7 or 12, setting it back to mode 11. Other cells
	 * keep this unit.
	 */
	public final void abort() {
		Cell targetCell = this.group;
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell != null && (targetCell.kind == 7 || targetCell.kind == 12)) {
			targetCell.removeUnit(this);
			targetCell.setMode(11);
			this.group = null;
			this.queue.removeAllElements();
		}
	}

	/**
	 * Releases a mode-0 machine cell, but only one of cell kind 13 or 5.
	 */
	public final void finish() {
		Cell targetCell = this.group;
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell != null && targetCell.machine != null && targetCell.machine.mode == 0) {
			if(targetCell.kind == 13 || targetCell.kind == 5) {
				targetCell.removeUnit(this);
				targetCell.setMode(0);
				this.group = null;
				this.queue.removeAllElements();
			}
		}
	}

	/**
	 * Resets the machine mode of a kind-36/37/38 cell. At a 36/37 cell the next unit in line may
	 * take over this unit's place.
	 */
	public final void chainAttack() {
		Cell targetCell = this.group;
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell == null || targetCell.machine == null) return;

		if(targetCell.machine.kind == 36 || targetCell.machine.kind == 37) {
			// The machine goes back to mode 0 whatever happens below.
			targetCell.setMode(0);
			if(this.action == 7 || this.action == 8 || this.action == 9) {
				// 本單位排在首位時，由第二個單位接續動作
				if(targetCell.units.firstElement() == this && targetCell.countUnits() != 0 && targetCell.units.size() > 1) {
					// The second unit, when in state 7, 8 or 9, is set to state 2. It then walks
					// at speed 230 to this unit's node, turns (2 for cell kinds 0/1, otherwise 1)
					// and enters state 8. All three rows are inserted at the head of its script in
					// order.
					Unit nextUnit = (Unit)targetCell.units.elementAt(1);
					if(nextUnit.action == 7 || nextUnit.action == 8 || nextUnit.action == 9) {
						nextUnit.setState(2);
						nextUnit.playAnim(14, this.location.posX, this.location.posY, 230, 0);
						if(targetCell.kind == 0 || targetCell.kind == 1) {
							nextUnit.queueCommand4(15, 2, 0, 1);
						} else {
							nextUnit.queueCommand4(15, 1, 0, 1);
						}
						nextUnit.queueCommandTriple(16, 8, 2);
					}
				}
			}
		} else if(targetCell.machine.kind == 38) {
			// Kind 38 needs no hand-over; only its mode is reset.
			targetCell.setMode(0);
		}
	}

	/**
	 * Resets the machine mode of the current or first queued cell, and leaves that cell's unit
	 * list only when in action 21.
	 */
	public final void confirm() {
		Cell targetCell = this.group;
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell != null && targetCell.machine != null) {
			targetCell.setMode(0);
			if(this.action == 21) {
				targetCell.removeUnit(this);
			}
		}
	}

	/**
	 * Returns the unit to an idle, empty state. mode2 1 units are respawned at once through
	 * spawn(0, false).
	 */
	public final void reset() {
		this.detach();
		this.setState(0);
		this.clearHistory();

		// mode -1 matches none of the STATE_* values, so drawUnit's mode-dependent extras are off.
		this.mode = -1;
		this.active = false;
		this.cooldown = 0;
		this.cargo = 0;
		this.waitTicks = 0;
		this.targetIndex = -1;
		this.waitCount = 0;

		this.pending.removeAllElements();

		if(this.mode2 == 1) {
			this.spawn(0, false);
		}
	}


    // Runs the commands at the head of commandLog until one of them has to wait for a later tick.
    // GameScreen.cursorY records the last step that was reached.
    public final void executeScript()
    {
        // X marks executeScript in the trace pair, and each Y value marks the step reached.
        GameScreen.cursorX = 1700;
        GameScreen.cursorY = 10;
        GameScreen.cursorY = 20;
        // Commands that finish at once use continue to run the next row in the same tick; commands
        // that need more ticks use break.
        while(historyCount > 0)
        {
            GameScreen.cursorY = 30;
            // args aliases the live row, so the decrements below change the stored command.
            int args[] = commandLog[0];
            GameScreen.cursorY = 40;
            // Command 0 waits. With args[2] equal to 1 it also holds animTime at 0 for every
            // waiting tick.
            if(args[0] == 0)
            {
                GameScreen.cursorY = 50;
                if(args[2] == 1)
                {
                    animTime = 0;
                }
                // A wait of 40 ends on its 40th tick, and the next row runs in that same tick. The
                // Integer.MAX_VALUE wait queued for seats only ends when another branch removes
                // the row.
                args[1]--;
                if(args[1] <= 0)
                {
                    removeFirstHistory();
                    continue;
                }
                break;
            }
            // Code 2 walks node by node using board.getPerformance() as the speed; animations holds
            // the nodes still to visit and its last element is always the next goal.
            if(args[0] == 2)
            {
                GameScreen.cursorY = 60;
                // Walks toward goal at the character's speed and advances to the next node on each
                // arrival. The unit goes to state 0 when the route runs out.
                if(moveToward(posX, posY, goal.posX, goal.posY, board.getPerformance()))
                {
                    GameScreen.cursorY = 70;
                    location = goal;
                    animations.removeElement(location);
                    if(animations.size() == 0)
                    {
                        setState(0);
                        removeFirstHistory();
                    } else
                    {
                        goal = (RouteNode)animations.lastElement();
                    }
                    GameScreen.cursorY = 80;
                }
                GameScreen.cursorY = 90;
                break;
            }
            // Command 3 calls planMove. On failure the row stays, the cell is released and
            // cooldown grows, so planning is tried again next tick.
            if(args[0] == 3)
            {
                GameScreen.cursorY = 100;
                if(!planMove())
                {
                    GameScreen.cursorY = 110;
                    release();
                    cooldown++;
                    GameScreen.cursorY = 120;
                } else
                {
                    GameScreen.cursorY = 130;
                    // After a successful plan, a shopper with an empty action queue may get
                    // extras. With a child unit it gets, about half the time, a kind-4 slot
                    // inserted at the head, or otherwise balloon 96 for 20 ticks. Morale over 80
                    // adds a kind-5 slot.
                    if(mode2 == 0 && actionKinds[0] == 0x7fffffff)
                    {
                        if(childUnit != null)
                        {
                            if(Math.abs(random.nextInt()) % 2 == 0)
                            {
                                queueCommandTriple(21, 4, 0);
                            } else
                            {
                                setAnchor(96, 20, 0);
                            }
                        }
                        if(board.getTotalMorale() > 80)
                        {
                            queueCommandTriple(21, 5, 0);
                        }
                    }
                    GameScreen.cursorY = 140;
                }
                GameScreen.cursorY = 150;
                // The inserted commands run from the next tick on.
                break;
            }
            if(args[0] == 5)
            {
                GameScreen.cursorY = 160;
                // Command 5 routes to a random spawn node of the floor holding the cell
                // findNearbyUnit returns. When the route is found, that cell becomes the group.
                // When it fails, the row stays for the next tick.
                Cell tmpGroup = findNearbyUnit(cityIndex);
                int roll = Math.abs(random.nextInt() % gameState.floors[tmpGroup.board.priority].spawnNodes.length);
                RouteNode tmpLocation = gameState.floors[tmpGroup.board.priority].spawnNodes[roll];
                GameScreen.cursorY = 170;
                if(findRoute(location, tmpLocation))
                {
                    group = tmpGroup;
                    removeFirstHistory();
                    // A unit below y = 240 is turned to facing 0, stepped 5 pixels that way, and
                    // given an inserted move back onto its node.
                    if(posY > 240F)
                    {
                        facing = 0;
                        playAnim(14, location.posX, location.posY, board.getPerformance(), 0);
                        posX += Character.directionOffsets[facing][0] * 5;
                        posY += Character.directionOffsets[facing][1] * 5;
                    }
                }
                GameScreen.cursorY = 180;
                break;
            }
            if(args[0] == 4)
            {
                GameScreen.cursorY = 190;
                // Command 4 starts the unit at the last node of a random walk route and routes it
                // to the first node; location is cleared so findRoute treats the last node as a
                // given start.
                location = null;
                int roll2 = Math.abs(random.nextInt() % gameState.floors[cityIndex].walkRoutes.length);
                GameScreen.cursorY = 195;
                RouteNode routeLast = (RouteNode)gameState.floors[cityIndex].walkRoutes[roll2].lastElement();
                GameScreen.cursorY = 200;
                RouteNode routeFirst = (RouteNode)gameState.floors[cityIndex].walkRoutes[roll2].firstElement();
                GameScreen.cursorY = 205;
                posX = routeLast.posX;
                posY = routeLast.posY;
                if(findRoute(routeLast, routeFirst))
                {
                    setState(2);
                    if(posY > 240F)
                    {
                        facing = 0;
                        playAnim(14, location.posX, location.posY, board.getPerformance(), 1);
                        posX += Character.directionOffsets[facing][0] * 5;
                        posY += Character.directionOffsets[facing][1] * 5;
                    }
                }
                // The row is removed whether or not a route was found; the caller has to queue the
                // walk itself.
                removeFirstHistory();
                GameScreen.cursorY = 210;
                break;
            }
            // Command 1 walks the route at speed args[1]. On arrival at each node it checks what
            // the node and the target cell require. The labelled block lets the cases leave early.
            if(args[0] == 1) {
                GameScreen.cursorY = 220;
                int speed = args[1];
                arrival:
                try {
                    // A walk with no goal gives up and replans: command 25 for staff, command 3
                    // for others.
                    if(goal == null) {
                        clearHistory();
                        release();
                        if(mode2 == 1) {
                            queueCommand(25);
                        } else {
                            queueCommand(3);
                        }
                    } else if(moveToward(posX, posY, goal.posX, goal.posY, speed)) {
                        location = goal;
                        animations.removeElement(goal);
                        // mode2 5 just walks the route node by node and ends the command.
                        if(mode2 == 5) {
                            if(animations.size() == 0) {
                                removeFirstHistory();
                            } else {
                                goal = (RouteNode)animations.lastElement();
                            }
                        } else {
                            // In mode2 0 an active unit drops an item on about 8 of every 100
                            // arrivals while the game is not finished; gameState.consumeRate() runs on
                            // each such roll, even when nothing is placed.
                            if(mode2 == 0 && !gameState.isFinished() && active && Math.abs(random.nextInt()) % 100 < 8) {
                                // The item lands on the unit's node only when the floor has no
                                // item there yet and holds fewer than 10 - cleanliness / 10 items:
                                // at cleanliness 50 that is fewer than 5.
                                Board tmpBoard = gameState.floors[cityIndex];
                                if(tmpBoard.getAt(location.posX, location.posY) == null) {
                                    int limit = 10 - gameState.getCleanliness() / 10;
                                    if(tmpBoard.count() < limit) {
                                        tmpBoard.addAt(location.posX, location.posY);
                                    }
                                }
                                gameState.consumeRate();
                            }
                            // Arrival checks start once one node is left. Some cases act while the
                            // final node is still ahead; most wait until animations is empty.
                            if(animations.size() == 0 || animations.size() == 1) {
                                if(animations.size() == 0) {
                                    // An empty route puts the unit on home and clears goal.
                                    goal = null;
                                    location = home;
                                } else
                                if(animations.size() == 1) {
                                    goal = (RouteNode)animations.lastElement();
                                }
                                // mode2 3 and 4, state 34 and walks to kind-9/10 nodes with no
                                // target cell just end the command.
                                if(mode2 == 3) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                    }
                                } else
                                if(mode2 == 4) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                    }
                                } else
                                if(action == 34) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                    }
                                } else
                                if(group == null && (home.kind == 9 || home.kind == 10)) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                    }
                                } else
                                if(home.kind == 19 && mode2 == 0) {
                                    // A shopper arriving at a kind-19 node applies its cell at
                                    // once, without the general arrival handling below.
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                        setState(1);
                                        applyAction(group, home);
                                    }
                                } else
                                if(group == null) {
                                    // With no target cell, the unit plans its next turn when the
                                    // route ends.
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                        setState(1);
                                        queueCommand(25);
                                    }
                                } else
                                if(group.active) {
                                    // An active cell ends the visit here. The counters are reset,
                                    // and a unit facing 2 whose character state kind is 0 or 2
                                    // backs off 4 pixels against its facing before entering state
                                    // 0. Others just stop in state 0.
                                    if(animations.size() == 0) {
                                        cooldown = 0;
                                        cooldown2 = 0;
                                        waitTicks = 0;
                                        mode = -1;
                                        modeStep = 0;
                                        pending.removeAllElements();
                                        if(facing == 2 && (board.stateKind == 0 || board.stateKind == 2)) {
                                            float curX = posX;
                                            float curY = posY;
                                            float backX = curX - Character.directionOffsets[facing][0] * 4;
                                            float backY = curY - Character.directionOffsets[facing][1] * 4;
                                            clearHistory();
                                            setBounds(14, (int)backX, (int)backY, board.getPerformance());
                                            setPosition(16, 0);
                                        } else {
                                            setState(0);
                                            clearHistory();
                                        }
                                    }
                                } else
                                if(group == gameState.floors[cityIndex].backCell) {
                                    // The floor's back cell is applied as soon as the route ends.
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                        applyAction(group, location);
                                    }
                                } else {
                                    // stop stays true while the unit still has to walk or the arrival was handled already
                                    boolean stop = true;
                                    // A staff unit at a kind-12 cell stops early when home has at
                                    // most one edge, even before the route is used up.
                                    if(mode2 == 1 && group.kind == 12) {
                                        if(home.edges.length <= 1 || animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(mode2 == 1 && (group.machine.kind == 36 || group.machine.kind == 37 || group.machine.kind == 38)) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(mode2 == 1 && group == gameState.floors[cityIndex].entry) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(mode2 == 1 && group.kind == 5) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(group.machine.kind == 62) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(group.machine.kind == 21) {
                                        // Stair fixtures move the unit to another floor when the
                                        // route ends. Kind 21 goes to the lower floor when home is
                                        // the board's end node, otherwise the upper floor; kinds
                                        // 22 and 23 always go down and up.
                                        if(animations.size() == 0) {
                                            removeFirstHistory();
                                            if(home == group.board.end) {
                                                previousStage();
                                            } else {
                                                nextStage();
                                            }
                                            applyAction(group, location);
                                        }
                                    } else
                                    if(group.machine.kind == 22) {
                                        if(animations.size() == 0) {
                                            removeFirstHistory();
                                            previousStage();
                                            applyAction(group, location);
                                        }
                                    } else
                                    if(group.machine.kind == 23) {
                                        if(animations.size() == 0) {
                                            removeFirstHistory();
                                            nextStage();
                                            applyAction(group, location);
                                        }
                                    } else
                                    if(group.machine.kind == 24) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(group.machine.kind == 27) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(group == gameState.floors[cityIndex].entry) {
                                        // An inactive unit reaching the entry with one node left
                                        // is turned away with command 20 when the character has no
                                        // active participant or it is hour 20 or later.
                                        if(animations.size() == 1 && !active) {
                                            if(!board.hasActiveParticipant(false)) {
                                                clearHistory();
                                                release();
                                                queueCommand(20);
                                                break arrival;
                                            }
                                            int hour = gameState.getTimeOfDay() / 3600;
                                            if(hour >= 20) {
                                                clearHistory();
                                                release();
                                                queueCommand(20);
                                                break arrival;
                                            }
                                            stop = false;
                                        } else {
                                            if(animations.size() == 0) {
                                                stop = false;
                                            }
                                        }
                                    } else
                                    if(animations.size() == 0) {
                                        stop = false;
                                    }
                                    // Leaves the block while the unit still has to walk or its
                                    // arrival was already handled.
                                    if(stop) {
                                        break arrival;
                                    }
                                    // The cell's cost at the home tile is read before the cell is
                                    // applied. When the machine has a cap and the cost exceeds it,
                                    // the script is replaced by a new plan.
                                    int mapLevel = 0;
                                    int idx = group.indexOfTile(home);
                                    if(idx != -1) {
                                        mapLevel = group.costAt(idx);
                                    }
                                    // The route is dropped, so later commands start from home.
                                    animations.removeAllElements();
                                    goal = null;
                                    location = home;
                                    removeFirstHistory();
                                    applyAction(group, location);
                                    if(group.machine.cap != 0x7fffffff && mapLevel > group.machine.cap) {
                                        clearHistory();
                                        queueCommand(3);
                                    } else
                                    if(group == gameState.floors[cityIndex].entry) {
                                        // At the entry, a kind-2 node marks the way out: an active
                                        // unit turns inactive and, in stat mode 3, gets the age
                                        // overlay.
                                        if(location.kind == 2) {
                                            if(active) {
                                                active = false;
                                                if(gameState.getStatA() == 3) {
                                                    if(board.age == 0) {
                                                        animFrame = 111;
                                                    } else {
                                                        animFrame = 110;
                                                    }
                                                }
                                            }
                                        } else
                                        if(!active) {
                                            // Any other entry node starts a visit: the unit turns
                                            // active and the character counts a visit. One time in
                                            // three a random ambient balloon shows after 20..89
                                            // ticks.
                                            active = true;
                                            board.addVisit();
                                            if(Math.abs(random.nextInt()) % 3 == 0) {
                                                int delay = Math.abs(random.nextInt()) % 70 + 20;
                                                int effectRoll = Math.abs(random.nextInt()) % GameState.ambientEffects.length;
                                                setBounds(22, GameState.ambientEffects[effectRoll], 20, delay);
                                            }
                                        }
                                        // Kind-10 cells get 20 more timer ticks when below 20, and
                                        // kind-2 cells take one step for the cell's side. The kind
                                        // != 1 test adds nothing to kind == 2.
                                        if(group.kind == 10) {
                                            if(group.timer < 20) {
                                                group.timer += 20;
                                            }
                                        } else
                                        if(group.kind != 1 && group.kind == 2) {
                                            group.applyStep(1, group.side);
                                        }
                                    }
                                }
                            } else {
                                goal = (RouteNode)animations.lastElement();
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Any failure in the walk resets the unit.
                    ex.printStackTrace();
                    reset();
                }
                GameScreen.cursorY = 230;
                // Command 1 always ends the tick, arrived or not.
                break;
            }
            // Command 8 heads for the first neighbouring node of kind 2 or 3 that differs in kind
            // from the current node, making it goal and home. The next command (usually a walk)
            // follows in the same tick.
            if(args[0] == 8) {
                GameScreen.cursorY = 240;
                RouteNode tmpLastLocation = location;
                RouteNode newTarget = null;
                // Take the first neighbour of kind 2 or 3 whose kind differs from the current node
                for(int i = 0; i < tmpLastLocation.edges.length; i++)
                {
                    // Each segment lists its two end nodes, and the other end is whichever is not
                    // the current node.
                    Segment edge = tmpLastLocation.edges[i];
                    RouteNode other;
                    if(edge.ends[0] == tmpLastLocation) {
                        other = edge.ends[1];
                    } else {
                        other = edge.ends[0];
                    }
                    if((other.kind == 3 || other.kind == 2) && tmpLastLocation.kind != other.kind) {
                        newTarget = other;
                        break;
                    }
                }
                animations.removeAllElements();
                animations.addElement(newTarget);
                home = newTarget;
                goal = newTarget;
                removeFirstHistory();
                setState(2);
                GameScreen.cursorY = 250;
                // The next row runs in the same tick, so a following walk command starts at once.
                continue;
            }
            if(args[0] == 9)
            {
                GameScreen.cursorY = 260;
                // Code 9 stays at the head until arriveAtTarget() reports it is done, and then the
                // next command runs in the same tick.
                if(arriveAtTarget())
                    continue;
                // arriveAtTarget inserts its own moves and turns at the head of the script. They
                // run first, and command 9 is checked again after them.
                break;
            }
            if(args[0] == 10)
            {
                GameScreen.cursorY = 270;
                // Command 10 registers the unit with its cell at the index of the home tile.
                // Without a cell the script is replaced by a new plan.
                if(group != null)
                {
                    GameScreen.cursorY = 280;
                    int index2 = group.indexOfTile(home);
                    group.applyTo(index2, this);
                    removeFirstHistory();
                    GameScreen.cursorY = 290;
                } else
                {
                    GameScreen.cursorY = 300;
                    clearHistory();
                    queueCommand(3);
                    GameScreen.cursorY = 310;
                }
                GameScreen.cursorY = 320;
                continue;
            }
            if(args[0] == 11)
            {
                GameScreen.cursorY = 330;
                // Command 11 first releases the machine when it is not ready and this unit's
                // character holds it (maxA equals personId), then finishes with the cell.
                if(!group.machine.isReady() && group.machine.maxA == board.personId)
                    group.machine.waitAndReset();
                group.finishWith(this);
                removeFirstHistory();
                GameScreen.cursorY = 340;
                continue;
            }
            if(args[0] == 13)
            {
                GameScreen.cursorY = 350;
                // Command 13 takes items from a shelf, but only while the machine is in phase 0;
                // any other phase cancels the visit.
                if(group.machine.phase == 0)
                {
                    GameScreen.cursorY = 360;
                    // The command 16 queued right before this one resets animTime to 0 in the same
                    // tick, so this branch runs once on entry and the waiting branch runs
                    // afterwards.
                    if(animTime == 0)
                    {
                        GameScreen.cursorY = 370;
                        // An empty shelf shows balloon 97 for 21 ticks, and the unit walks off
                        // with a release and a new plan.
                        if(group.displayStock == 0)
                        {
                            GameScreen.cursorY = 380;
                            setAnchor(97, 20, 0);
                            setState(2);
                            clearHistory();
                            queueCommand(11);
                            queueCommand(3);
                            GameScreen.cursorY = 390;
                        } else
                        {
                            GameScreen.cursorY = 400;
                            int statC = gameState.getCleanliness();
                            if(statC <= 0)
                                statC = 1;
                            int statB = gameState.getStatA();
                            // The multiplier adds one per full hundred of attraction and of score,
                            // plus two base points, plus the character's total health. For
                            // attraction 150, score 250 and health 1 that is 2 + 3 + 1 = 6; stat
                            // mode 2 adds 2 and stat mode 0 adds 1.
                            int bonus = (group.attraction(true) + 1) / 100 + 1 + 0 + ((group.getScore(board.timeSlot) + 1) / 100 + 1) + board.getTotalHealth();
                            if(statB == 2)
                                bonus += 2;
                            else
                            if(statB == 0)
                                bonus++;
                            // At cleanliness 50 and multiplier 8, resValue is 50 * 8 / 100 = 4. It
                            // is never less than 1, and one or two earlier transfers add up to 2.
                            int resValue = statC * bonus / 100;
                            if(resValue <= 0)
                                resValue = 1;
                            if(enemies.size() > 0)
                            {
                                int extra = enemies.size();
                                if(extra > 2)
                                    extra = 2;
                                resValue += extra;
                            }
                            // The base amount is 1..resValue. Staff on the floor add 1..staff
                            // count, and the total is capped at the shelf's display stock.
                            int amount = Math.abs(random.nextInt() % resValue) + 1;
                            if(gameState.floorStaff[cityIndex].length > 0)
                                amount += Math.abs(random.nextInt() % gameState.floorStaff[cityIndex].length) + 1;
                            if(amount > group.displayStock)
                                amount = group.displayStock;
                            // The unit price is taken now and stored in the transfer, so action 11
                            // later pays price times amount.
                            int power = group.price(true);
                            board.addMessage(group.occupant, amount, power);
                            group.deductCost(amount);
                            enemies.addElement(new Transfer(this, group.occupant, amount, power));
                            // Overlay 19 marks a unit carrying goods.
                            animFrame = 19;
                            GameScreen.cursorY = 410;
                        }
                        GameScreen.cursorY = 420;
                    } else
                    {
                        GameScreen.cursorY = 430;
                        // Waits 6 ticks per item taken plus 20 before releasing the shelf and
                        // planning again: 38 ticks for 3 items.
                        int waitLimit = ((Transfer)enemies.lastElement()).amount * 6 + 20;
                        if(animTime > waitLimit)
                        {
                            setState(2);
                            removeFirstHistory();
                            queueCommand(11);
                            queueCommand(3);
                        }
                        GameScreen.cursorY = 440;
                    }
                    GameScreen.cursorY = 450;
                } else
                {
                    GameScreen.cursorY = 460;
                    clearHistory();
                    queueCommand(11);
                    queueCommand(3);
                    GameScreen.cursorY = 470;
                }
                GameScreen.cursorY = 480;
                break;
            }
            if(args[0] == 7)
            {
                GameScreen.cursorY = 490;
                // An empty units or targets array would throw here on the division by zero; if the
                // route fails the command stays and the tick ends, so it is retried on the next tick.
                int unitRoll = Math.abs(random.nextInt() % gameState.floors[cityIndex].units.length);
                Cell group2 = gameState.floors[cityIndex].units[unitRoll];
                int targetRoll = Math.abs(random.nextInt() % group2.targets.length);
                RouteNode tgt = group2.targets[targetRoll];
                // Command 7 routes to a random target node of a random unit cell on the floor. On
                // success that cell becomes the group and the unit switches to state 2, and in
                // stat mode 3 it also gets the age overlay.
                if(findRoute(location, tgt))
                {
                    GameScreen.cursorY = 500;
                    group = group2;
                    setState(2);
                    removeFirstHistory();
                    if(gameState.getStatA() == 3)
                    {
                        if(board.age == 0)
                            animFrame = 111;
                        else
                            animFrame = 110;
                    }
                    GameScreen.cursorY = 510;
                    continue;
                }
                GameScreen.cursorY = 520;
                break;
            }
            if(args[0] == 14)
            {
                GameScreen.cursorY = 530;
                // Command 14 walks to the pixel point (args[1], args[2]) at speed args[3]. The
                // next row follows in the same tick once the point is reached.
                int speed = args[3];
                if(moveToward(posX, posY, args[1], args[2], speed))
                {
                    removeFirstHistory();
                    GameScreen.cursorY = 540;
                    continue;
                }
                GameScreen.cursorY = 550;
                break;
            }
            if(args[0] == 15)
            {
                GameScreen.cursorY = 560;
                // Command 15 turns to facing args[1] after args[2] ticks. With args[2] 0 or 1 it
                // turns on its first tick, but it always ends the tick.
                args[2]--;
                if(args[2] > 0)
                {
                    GameScreen.cursorY = 570;
                } else
                {
                    facing = args[1];
                    removeFirstHistory();
                    GameScreen.cursorY = 580;
                }
                break;
            }
            if(args[0] == 16)
            {
                GameScreen.cursorY = 590;
                // Command 16 sets the state and goes on at once, which also restarts animTime for
                // the following rows.
                setState(args[1]);
                removeFirstHistory();
                GameScreen.cursorY = 600;
                GameScreen.cursorY = 1040;
                continue;
            }
            if(args[0] == 17)
            {
                GameScreen.cursorY = 610;
                // Command 17 sets the facing and goes on at once.
                facing = args[1];
                removeFirstHistory();
                GameScreen.cursorY = 620;
                continue;
            }
            if(args[0] == 18)
            {
                GameScreen.cursorY = 630;
                // Command 18 clears the floor. When no active floor has anything left, or
                // cleanliness is 99 or more, the game starts its defeat sequence.
                gameState.floors[cityIndex].clear();
                removeFirstHistory();
                GameScreen.cursorY = 640;
                boolean anyLeft = false;
                for(int i = 0; i < gameState.floors.length; i++)
                    if(gameState.floors[i].active && gameState.floors[i].count() > 0)
                    {
                        anyLeft = true;
                        break;
                    }

                GameScreen.cursorY = 650;
                if(!anyLeft || gameState.getCleanliness() >= 99)
                    gameState.beginDefeat();
                GameScreen.cursorY = 660;
                continue;
            }
            if(args[0] == 19)
            {
                GameScreen.cursorY = 670;
                Board battle = gameState.floors[cityIndex];
                // Command 19 shares the missing cleanliness between the open battles: with
                // cleanliness 40 and 3 open it adds 60 / 3 = 20. With one or none open,
                // cleanliness goes straight to 100.
                int openCount = gameState.openBattleCount();
                int remaining = 100 - gameState.getCleanliness();
                if(openCount <= 1)
                {
                    gameState.setCleanliness(100);
                } else
                {
                    int share = remaining / openCount;
                    gameState.addRate(share);
                }
                // The cell is cleared at the unit's pixel position, and path is dropped so
                // chooseRoute can hand the route out again.
                battle.clearCell((int)posX, (int)posY);
                path = null;
                removeFirstHistory();
                GameScreen.cursorY = 680;
                continue;
            }
            if(args[0] == 20)
            {
                GameScreen.cursorY = 690;
                // Command 20 sends a unit out of the map. After hour 20, with no pending cells,
                // balloon 105 runs first: it is inserted at the head and shown for 20 ticks.
                removeFirstHistory();
                int hour = gameState.getTimeOfDay() / 3600;
                if(pending.size() == 0)
                    if(hour >= 20)
                        playAnim(22, 105, 20, 0, 0);
                // A unit facing 2 walks 240 pixels left and 120 down, one facing 0 the opposite
                // way, each then going to state 0. Any other facing picks a random fixture with
                // command 7 and walks there.
                if(facing == 2)
                {
                    setBounds(14, (int)posX - 240, (int)posY + 120, board.getPerformance());
                    setPosition(16, 0);
                } else
                if(facing == 0)
                {
                    setBounds(14, (int)posX + 240, (int)posY - 120, board.getPerformance());
                    setPosition(16, 0);
                } else
                {
                    queueCommand(7);
                    setPosition(1, board.getPerformance());
                }
                GameScreen.cursorY = 700;
                continue;
            }
            if(args[0] == 21)
            {
                GameScreen.cursorY = 710;
                // bubbleSizes is indexed by args[1], so the value must be in 0..6.
                enqueueSlot(args[1], args[2], bubbleSizes[args[1]]);
                removeFirstHistory();
                GameScreen.cursorY = 720;
                continue;
            }
            if(args[0] == 22)
            {
                GameScreen.cursorY = 70;
                // Command 22 starts a balloon: id, show ticks and delay.
                setAnchor(args[1], args[2], args[3]);
                removeFirstHistory();
                GameScreen.cursorY = 740;
                continue;
            }
            if(args[0] == 23)
            {
                GameScreen.cursorY = 750;
                // Command 23 sets the cell timer and credits money. Stat index 3 is used for kind
                // 27 or machine phase 2, index 2 for phase 1, otherwise 0.
                group.setTimer(args[1]);
                int statIndex = 0;
                if(group.machine.kind == 27)
                    statIndex = 3;
                else
                if(group.machine.phase == 2)
                    statIndex = 3;
                else
                if(group.machine.phase == 1)
                    statIndex = 2;
                int statValue = args[1];
                // Adds playRecord.values[40] percent on top: 200 with values[40] = 10 becomes 220.
                statValue += gameState.playRecord.values[40] * statValue / 100;
                gameState.addMoney(statIndex, statValue);
                removeFirstHistory();
                GameScreen.cursorY = 760;
                continue;
            }
            if(args[0] == 24)
            {
                GameScreen.cursorY = 770;
                int openCount = gameState.openBattleCount();
                // Command 24 clears the cell at (args[1], args[2]). It raises cleanliness by
                // rateBonus + 4 + the character's skill 0, but holds it at 99 while any battle is
                // open.
                gameState.floors[cityIndex].clearCell(args[1], args[2]);
                int bonus = gameState.rateBonus();
                int gain = bonus + 4;
                gain += board.sumSkillValue(0);
                if(gameState.getCleanliness() + gain >= 100 && openCount > 0)
                    gameState.setCleanliness(99);
                else
                    gameState.addRate(gain);
                // path is dropped so the route can be handed out again.
                path = null;
                removeFirstHistory();
                GameScreen.cursorY = 780;
                continue;
            }
            if(args[0] == 25)
            {
                GameScreen.cursorY = 790;
                // Command 25 plans with planTurn and is not removed here. Any planTurn path that
                // queues nothing leaves it in place, so planning runs again next tick.
                planTurn();
                GameScreen.cursorY = 800;
                break;
            }
            if(args[0] == 26)
            {
                GameScreen.cursorY = 810;
                int slotBoard = args[1];
                int slotCol = args[2];
                int slotRow = args[3];
                // Command 26 drops the current cell and queues cell [row][column] of floor
                // args[1], in the order enterCell wrote them.
                release();
                queue.addElement(gameState.floors[slotBoard].cells[slotRow][slotCol]);
                removeFirstHistory();
                GameScreen.cursorY = 820;
                continue;
            }
            if(args[0] == 27)
            {
                GameScreen.cursorY = 830;
                // Commands 27 and 28 mark the strategy item as sent and count one more waiting. 27
                // always starts stage 58; 28 starts it only when it is not already available. Both
                // end the tick.
                gameState.strategyItems[args[1]].sent = true;
                gameState.strategyItems[args[1]].addWaiting(1);
                gameState.startStage(58, null, new int[] {
                    args[1], board.personId, cityIndex
                });
                removeFirstHistory();
                GameScreen.cursorY = 840;
                break;
            }
            if(args[0] == 28)
            {
                GameScreen.cursorY = 850;
                gameState.strategyItems[args[1]].sent = true;
                gameState.strategyItems[args[1]].addWaiting(1);
                if(!gameState.isAvailable(58))
                {
                    gameState.startStage(58, null, new int[] {
                        args[1], board.personId, cityIndex
                    });
                }
                removeFirstHistory();
                GameScreen.cursorY = 860;
                break;
            }
            if(args[0] == 29)
            {
                GameScreen.cursorY = 870;
                // Command 29 puts on the outfit chosen in applyAction and sets STATE_RETREAT for
                // drawUnit's action 6.
                facing2 = args[1];
                bodyIndex = args[2];
                mode = STATE_RETREAT;
                removeFirstHistory();
                GameScreen.cursorY = 880;
                continue;
            }
            if(args[0] == 30)
            {
                GameScreen.cursorY = 890;
                int route[] = null;
                // Command 30 chains route work. When no route is found, the unit heads for the
                // first target of the floor's back cell and queues command 18. If that walk cannot
                // be routed, it only queues 18 and stays in state 0.
                if(gameState.floors[cityIndex].count() > 0)
                    route = chooseRoute(gameState.floors[cityIndex], true);
                GameScreen.cursorY = 900;
                if(route == null)
                {
                    RouteNode startNode = gameState.floors[cityIndex].graph.nodeAt((int)posX, (int)posY);
                    RouteNode hubNode = gameState.floors[cityIndex].backCell.targets[0];
                    if(!findRoute(startNode, hubNode))
                    {
                        queueCommand(18);
                        setState(0);
                    } else
                    {
                        queueCommand(18);
                        setPosition(1, 330);
                        setPosition(16, 0);
                    }
                    removeFirstHistory();
                    break;
                }
                // On success attackTile has already queued the tile work and the next command 30,
                // so this row is simply removed.
                removeFirstHistory();
                GameScreen.cursorY = 910;
                continue;
            }
            if(args[0] == 31)
            {
                GameScreen.cursorY = 920;
                animFrame = args[1];
                removeFirstHistory();
                GameScreen.cursorY = 930;
                continue;
            }
            if(args[0] == 32)
            {
                GameScreen.cursorY = 935;
                GameScreen.cursorY = 940;
                // Command 32 reports a job change. An event stage starts when the facility's turns
                // value is 1, and the facility's own event starts when set and not yet available.
                // A translated label is built from the character's full name and the facility
                // name.
                if(board.currentFacility.turns == 1)
                {
                    gameState.findItem(40);
                    gameState.startStage(25, null, new int[] {
                        board.personId, args[1], args[2], args[3]
                    });
                }
                GameScreen.cursorY = 950;
                if(board.currentFacility.eventId >= 0 && !gameState.isAvailable(board.currentFacility.eventId))
                {
                    gameState.startStage(board.currentFacility.eventId, null, new int[] {
                        board.personId, capIndex, bodyIndex, facing2
                    });
                }
                GameScreen.cursorY = 960;
                gameState.addValueLabel(StringUtil.format(LocaleUtil.translate("<co=000080><0></co>\u304C<1>\u306B\u5909\u66F4"), (new StringBuilder()).append(board.getFullName()).append("\t").append(board.currentFacility.name).toString()), board.personId, 76);
                removeFirstHistory();
                GameScreen.cursorY = 970;
                GameScreen.cursorY = 1040;
                continue;
            }
            if(args[0] == 33)
            {
                GameScreen.cursorY = 980;
                // Command 33 applies the job stats from findTargetFor, marks them hidden, and
                // takes its outfit indexes where they are not -1.
                CharacterStats effectInfo = gameState.jobs[args[1]];
                board.setFacility(effectInfo);
                effectInfo.hidden = true;
                capIndex = board.getTopIndex(false);
                if(effectInfo.cost != -1)
                    facing2 = effectInfo.cost;
                if(effectInfo.duration != -1)
                    bodyIndex = effectInfo.duration;
                mode = STATE_HARVEST;
                removeFirstHistory();
                GameScreen.cursorY = 990;
                GameScreen.cursorY = 1040;
                continue;
            }
            if(args[0] == 34)
            {
                GameScreen.cursorY = 1000;
                // Command 34 lets every plan of type 2 try to start for this character, but only
                // while playRecord.values[53] is -1.
                if(gameState.playRecord.values[53] == -1)
                {
                    for(int k = 0; k < gameState.plans.length; k++)
                    {
                        TaskNode info = gameState.plans[k];
                        if(info.type == 2)
                            info.tryStart(board);
                    }

                }
                removeFirstHistory();
                GameScreen.cursorY = 1010;
                GameScreen.cursorY = 1040;
                continue;
            }
            GameScreen.cursorY = 1020;
            // Any unknown opcode empties the script.
            clearHistory();
            GameScreen.cursorY = 1030;
            break;
        }
        GameScreen.cursorY = 1050;
    }


    // Decides what this computer-controlled unit does on its turn and queues
    // the matching commands. GameScreen.cursorY records how far planning got.
    private void planTurn()
    {
        // Markers for the error trace, as elsewhere.
        int debugLocation = 1600;
        GameScreen.cursorX = debugLocation;
        int debugFlow = 10;
        GameScreen.cursorY = debugFlow;
        // A unit away from its home floor first returns. Without a route it queues the home
        // floor's occupant cell and plans a move there. With a route it starts the tile work
        // stored in path.
        if (cityIndex != attackTicks)
        {
            GameScreen.cursorY = 20;
            if (path == null)
            {
                GameScreen.cursorY = 50;

                Board targetBoard = gameState.floors[this.attackTicks];
                Cell targetCell = targetBoard.occupant;
                clearHistory();
                queue.addElement(targetCell);
                queueCommand(3);
                setState(2);
                GameScreen.cursorY = 60;
            }
            else
            {
                GameScreen.cursorY = 30;

                // path[1..3] are read as floor index, x and y; a bad entry drops the route so the
                // next call goes home instead.
                int attackCity = path[1];
                int attackX    = path[2];
                int attackY    = path[3];
                if ( (attackCity >= 0 && attackCity < gameState.floors.length) &&
                     (attackX != Integer.MAX_VALUE && attackY != Integer.MAX_VALUE) )
                {
                    boolean attackSuccess = attackTile(gameState.floors[attackCity], attackX, attackY, false);
                    if (!attackSuccess) {
                        // the attack could not be made, so give up on it.
                        this.path = null;
                    }
                }
                else
                {
                    this.path = null;
                }
                GameScreen.cursorY = 40;
            }
        }
        else
        {
            GameScreen.cursorY = 70;
            // No node under the unit: state 16 makes update call selectTarget, which snaps it to
            // the nearest node.
            if (location == null)
            {
                clearSelection();
                setState(16);
                GameScreen.cursorY = 80;
            }
            else
            {
                if (location.edges.length != 0)
                {
                    GameScreen.cursorY = 100;
                    // When cleanliness is at or below this threshold, taken from the table by
                    // playRecord.values[45], the unit tries route work before anything else,
                    // except on a local board.
                    int genType = gameState.playRecord.values[45];
                    int chanceToGetConstantNewGeneral = Character.bodyStatsTable[9][genType];

                    GameScreen.cursorY = 110;
                    int rate = gameState.getCleanliness();
                    if (rate <= chanceToGetConstantNewGeneral && !gameState.localBoard())
                    {
                        boolean foundOccupancy = false;
                        if (cityIndex == attackTicks)
                        {
                            // Standing on kind-6 or kind-5 nodes skips the route work.
                            if (location.kind != 6 &&
                                location.kind != 5)
                            {
                                // chooseRoute queues the commands itself when it returns a route,
                                // so this method only has to return.
                                int[] route = chooseRoute(gameState.floors[attackTicks], false);
                                if (route != null)
                                {
                                    foundOccupancy = true;
                                }

                                // otherwise try any other board that has no units on it.
                                if (!foundOccupancy)
                                {
                                    for (int i = 0; i < gameState.floors.length; i++)
                                    {
                                        if (i == attackTicks) { continue; }

                                        // Only boards with no units in gameState.floorStaff are tried as
                                        // alternatives.
                                        if (gameState.floorStaff[i].length > 0) { continue; }

                                        // Boards listed with staff of their own are left to that
                                        // staff.
                                        route = chooseRoute(gameState.floors[i], false);
                                        if (route != null)
                                        {
                                            foundOccupancy = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (foundOccupancy)
                        {
                            return;
                        }
                    }

                    GameScreen.cursorY = 120;

                    // A fixture waiting for its setup (kind 11) is claimed first (kind 12), one on
                    // the own floor before one elsewhere; applyAction starts the setup on arrival.
                    Cell waiting = null;
                    // The last kind-11 cell in the list wins unless a later one of another floor
                    // follows one of the own floor. The test accepts any kind-11 cell while none
                    // is picked and afterwards only own-floor cells.
                    for (int i = 0; i < gameState.events3.size(); i++)
                    {
                        Cell cell = (Cell) gameState.events3.elementAt(i);
                        if (cell.kind == 11 && (waiting == null || cell.board.priority == cityIndex))
                        {
                            waiting = cell;
                        }
                    }
                    if (waiting != null)
                    {
                        release();
                        // Setting mode 12 claims the fixture, so other staff skip it.
                        waiting.setMode(12);
                        queue.addElement(waiting);
                        clearHistory();
                        setState(1);
                        queueCommand(3);
                        return;
                    }

                    int movement = gameState.playRecord.values[48];
                    int disposition = gameState.playRecord.values[46];
                    // The move weight comes from table row 7 by playRecord.values[48]. The attack
                    // weight comes from row 11 with at most 10 active units, otherwise row 12, by
                    // playRecord.values[46].
                    int chanceToMoveAtAll = Character.bodyStatsTable[7][movement];
                    int chanceToAttackVsGetMove = 0;
                    if (gameState.activeCount <= 10)
                    {
                        chanceToAttackVsGetMove = Character.bodyStatsTable[11][disposition];
                    }
                    else
                    {
                        chanceToAttackVsGetMove = Character.bodyStatsTable[12][disposition];
                    }
                    GameScreen.cursorY = 130;
                    // Rolls 0..sum-1 over both weights. For 30 and 20 that is 0..49, and 30 of the
                    // 50 results are 20 or more.
                    int decisionScoreAttackAttempt = Math.abs(random.nextInt()) %
                                                     (chanceToMoveAtAll + chanceToAttackVsGetMove);

                    // With no free cells listed, or cells still pending, the roll is forced to 0
                    // and pending is emptied.
                    if (gameState.events3.size() == 0 || pending.size() > 0)
                    {
                        pending.removeAllElements();
                        decisionScoreAttackAttempt = 0;
                    }

                    GameScreen.cursorY = 140;

                    // Without the special skill the unit always looks for free cells first.
                    boolean allianceConflict = board.hasSpecialSkill();

                    GameScreen.cursorY = 150;

                    if (decisionScoreAttackAttempt >= chanceToAttackVsGetMove || !allianceConflict)
                    {
                        GameScreen.cursorY = 210;
                        // first choice: a free cell owned by another board.
                        Cell nastyCell = null;
                        for (int i = 0; i < gameState.events3.size(); i++)
                        {
                            Cell cell = (Cell) gameState.events3.elementAt(i);

                            // The first free cell (kind 0) on another floor is taken at once and
                            // its delay grows by 15.
                            if (cell.board.priority != cityIndex &&
                                cell.kind == 0)
                            {
                                release();
                                queue.addElement(cell);
                                clearHistory();
                                setState(1);
                                queueCommand(3);
                                cell.addDelay(15);
                                return;
                            }
                        }

                        GameScreen.cursorY = 220;

                        // otherwise the free cell whose owner is nearest.
                        for (int i = 0; i < gameState.events3.size(); i++)
                        {
                            Cell cell = (Cell) gameState.events3.elementAt(i);

                            if (cell.kind == 0)
                            {
                                // The first loop has already returned on any free cell of another
                                // floor, so only own-floor cells reach this one. Their differences
                                // are all 0, so the first such cell listed is the one taken.
                                if (nastyCell == null ||
                                    (cell.board.priority - cityIndex) <
                                    (nastyCell.board.priority - cityIndex))
                                {
                                    nastyCell = cell;
                                }
                            }
                        }

                        GameScreen.cursorY = 230;

                        if (nastyCell != null)
                        {
                            release();
                            queue.addElement(nastyCell);
                            clearHistory();
                            setState(1);
                            queueCommand(3);
                            nastyCell.addDelay(15);

                            GameScreen.cursorY = 240;
                            return;
                        }

                        GameScreen.cursorY = 250;
                    }
                    else
                    {
                        GameScreen.cursorY = 160;

                        // Picks a random node of the home floor. It is skipped when any staff
                        // member's location or home is that node, or when two or more staff stand
                        // on kind-9 nodes.
                        Board currentBoard = gameState.floors[attackTicks];
                        if (currentBoard.nodes.length > 0)
                        {
                            GameScreen.cursorY = 170;
                            int count = Math.abs(random.nextInt()) % currentBoard.nodes.length;
                            RouteNode targetSpot = currentBoard.nodes[count];

                            boolean someoneThere = false;
                            int magiciansAnnoyed = 0;
                            if (this.location == targetSpot)
                            {
                                someoneThere = true;
                            }
                            else
                            {
                                // check whether another unit stands on the spot and
                                // count the units standing on spots of kind 9.
                                for (int i = 0; i < gameState.floorStaff[attackTicks].length; i++)
                                {
                                    Unit thing = gameState.floorStaff[attackTicks][i];
                                    if (thing.location != null && thing.home != null)
                                    {
                                        if (thing.location == targetSpot || thing.home == targetSpot)
                                        {
                                            someoneThere = true;
                                        }

                                        if (thing.location.kind == 9 ||
                                            thing.home.kind    == 9)
                                        {
                                            magiciansAnnoyed++;
                                        }
                                    }
                                }
                            }

                            GameScreen.cursorY = 180;

                            if (someoneThere == false && magiciansAnnoyed < 2)
                            {
                                if (findRoute(this.location, targetSpot))
                                {
                                    release();
                                    clearHistory();
                                    setState(2);
                                    // The unit walks there, turns to 1 or 2 at random, shows state
                                    // 17, waits 300 ticks and plans again.
                                    setPosition(1, this.board.getPerformance());
                                    if (random.nextInt() % 2 == 0) {
                                        queueCommand3(15, 1, 0);
                                    } else {
                                        queueCommand3(15, 2, 0);
                                    }
                                    setPosition(16, 17);
                                    queueCommand3(0, 300, 0);
                                    queueCommand(25);
                                    return;
                                }
                            }

                            GameScreen.cursorY = 190;
                        }

                        GameScreen.cursorY = 200;
                    }

                    GameScreen.cursorY = 260;

                    // walk a few steps away along segments of the same kind.
                    int stepCount = random.nextInt() % 3 + 5;
                    // The stroll starts along a random edge of the current node, taking the node
                    // at its far end.
                    RouteNode destination = location;
                    // random.nextInt() % 3 lies in -2..2, so the stroll is 3..7 steps long.
                    int start = Math.abs(random.nextInt() % destination.edges.length);
                    Segment segment = destination.edges[start];
                    // Later steps prefer another edge with the same lengthB, so the stroll follows
                    // one kind of segment.
                    int segmentLengthB = segment.lengthB;

                    GameScreen.cursorY = 270;

                    destination = (segment.ends[0] == destination) ? segment.ends[1] : segment.ends[0];

                    GameScreen.cursorY = 280;

                    while (stepCount > 0)
                    {
                        // give up on the spots listed by the board and on spots of kind 7.
                        Board currentBoard = gameState.floors[this.cityIndex];
                        boolean lethalDefense = false;
                        // Reaching a road node, a spawn node or a kind-7 node ends planning with
                        // nothing queued, so command 25 runs planTurn again next tick.
                        int elementIndex = ArrayUtils.indexOf(currentBoard.roads, destination);
                        if (elementIndex != -1)
                        {
                            lethalDefense = true;
                        }
                        elementIndex = ArrayUtils.indexOf(currentBoard.spawnNodes, destination);
                        if (elementIndex != -1)
                        {
                            lethalDefense = true;
                        }
                        if (destination.kind == 7)
                        {
                            lethalDefense = true;
                        }
                        if (lethalDefense) {
                            return;
                        }

                        Segment toUse = segment;
                        for (int i = 0; i < destination.edges.length; i++)
                        {
                            Segment check = destination.edges[i];
                            // The edge used to arrive here is excluded, so the walk does not turn
                            // straight back.
                            if (check.lengthB == segmentLengthB && check != segment)
                            {
                                toUse = check;
                                break;
                            }
                        }
                        segment = toUse;

                        // only step onto spots of kind 0.
                        RouteNode targetSpot;
                        // Only kind-0 nodes are stepped onto; any other kind ends the stroll where
                        // it is.
                        if (segment.ends[0] == destination)
                        {
                            if (segment.ends[1].kind == 0)
                            {
                                targetSpot = segment.ends[1];
                            }
                            else
                            {
                                break;
                            }
                        }
                        else
                        {
                            if (segment.ends[0].kind == 0)
                            {
                                targetSpot = segment.ends[0];
                            }
                            else
                            {
                                break;
                            }
                        }

                        destination = targetSpot;
                        stepCount--;
                    }

                    GameScreen.cursorY = 290;

                    // A failed route leaves command 25 in place, and planning is tried again next
                    // tick.
                    if (findRoute(this.location, destination))
                    {
                        GameScreen.cursorY = 300;

                        release();
                        clearHistory();

                        int chatDecider = Math.abs(random.nextInt()) % 100;
                        // Outside local boards a unit cleans instead of strolling when cleanliness
                        // is at or below the threshold, or on an 8% roll while it is below 100.
                        if (!gameState.localBoard() &&
                            (rate <= chanceToGetConstantNewGeneral ||
                             rate != 100 && chatDecider < 8))
                        {
                            GameScreen.cursorY = 310;

                            // State 34, a walk at 150 and an idle balloon after 5..34 ticks. After
                            // a 60-tick pause command 24 clears the cell at the destination node,
                            // with a 3% chance of a kind-0 slot worth 1.
                            setState(34);
                            setPosition(1, 150);
                            int phrase = Math.abs(random.nextInt()) % GameState.idleSprites.length;
                            int sound = Math.abs(random.nextInt()) % 30 + 5;
                            setBounds(22, GameState.idleSprites[phrase], 20, sound);
                            queueCommand3(0, 60, 0);
                            queueCommand3(24, destination.posX, destination.posY);
                            if (Math.abs(random.nextInt()) % 100 < 3) {
                                queueCommand3(21, 0, 1);
                            }
                            setPosition(16, 1);
                            queueCommand(25);
                            GameScreen.cursorY = 320;
                        }
                        else
                        {
                            GameScreen.cursorY = 330;
                            // Plain stroll: state 2, a walk at 150, state 17 with a 40-tick pause,
                            // then a new plan.
                            setState(2);
                            setPosition(1, 150);
                            setPosition(16, 17);
                            setPosition(0, 40);
                            queueCommand(25);
                            GameScreen.cursorY = 340;
                        }

                        GameScreen.cursorY = 350;
                    }

                    GameScreen.cursorY = 360;
                    GameScreen.cursorY = 370;
                }
                else
                {
                    // A node with no edges gives nowhere to go, so state 16 snaps the unit to a
                    // node next tick.
                    clearSelection();
                    setState(16);
                    GameScreen.cursorY = 90;
                }
            }
        }
    }

    /**
     * Drops the cell and every route node, so findRoute and planTurn start from nothing.
     */
    private void clearSelection()
    {
        this.group = null;
        this.goal = null;
        this.home = null;
        this.location = null;
    }

    private void selectTarget()
    {
        // Snaps the route state to the node graph.nodeAt reports for the current pixel. The unit
        // then walks there and plans again.
        RouteNode dock = gameState.floors[this.cityIndex].graph.nodeAt((int) this.posX, (int) this.posY);

        animations.removeAllElements();
        this.location = dock;
        this.home = dock;
        this.goal = dock;

        // The unit turns toward the node's diagonal quadrant. A gap of exactly zero on either axis
        // keeps the old facing.
        int x = (int) this.posX;
        int y = (int) this.posY;
        int facingX = this.facing;
        float dx = this.home.posX - x;
        float dy = this.home.posY - y;
        // face the diagonal quadrant the target lies in.
        if (dx > 0 && dy > 0) {
            facingX = 1;
        }
        else if (dx < 0 && dy < 0) {
            facingX = 3;
        }
        else if (dx > 0 && dy < 0) {
            facingX = 0;
        }
        else if (dx < 0 && dy > 0) {
            facingX = 2;
        }
        this.facing = facingX;
        setBounds(14, this.home.posX, this.home.posY, this.board.getPerformance());
        // State 40 draws the walking pose while the move to the node runs.
        setState(40);
        if (this.mode2 == 1)
        {
            queueCommand(25);
        }
        else
        {
            queueCommand(3);
        }
    }

    // Picks the next target cell and starts moving towards it. GameScreen.cursorY marks how far
    // planning got; false means no move was planned this time.
    private boolean planMove() {
        RouteNode enemyPort;
        try {
            GameScreen.cursorX = 1800;
            GameScreen.cursorY = 10;
            Cell targetCell = null;
            GameScreen.cursorY = 20;

            // The queue is read from its end. For cross-floor trips the final target is queued
            // first and the floor root cells after it, so the nearest step comes out first.
            if (this.queue.size() > 0) {
                GameScreen.cursorY = 30;
                targetCell = (Cell) this.queue.lastElement();
                this.queue.removeElementAt(this.queue.size() - 1);
                GameScreen.cursorY = 40;
                // A cell without a machine cannot be used, and the plan fails.
                if (targetCell.machine == null) {
                    this.cooldown++;
                    GameScreen.cursorY = 45;
                    return false;
                }
            } else {
                GameScreen.cursorY = 50;

                // A shopper standing on a kind-12 node walks to node 19 of its floor with the
                // entry as its cell; it goes to state 16 when that cannot be routed.
                if (this.location != null && this.location.kind == 12 && this.mode2 == 0) {
                    GameScreen.cursorY = 60;
                    Cell cell = gameState.floors[this.cityIndex].entry;
                    RouteNode tile = gameState.floors[this.cityIndex].nodeAt(19);
                    GameScreen.cursorY = 70;

                    if (findRoute(this.location, tile)) {
                        GameScreen.cursorY = 80;
                        this.group = cell;
                        setState(2);
                        removeFirstHistory();
                        setPosition(1, this.board.getPerformance());
                        GameScreen.cursorY = 90;
                    } else {
                        GameScreen.cursorY = 100;
                        clearHistory();
                        setState(16);
                        GameScreen.cursorY = 110;
                    }

                    GameScreen.cursorY = 120;
                    return true;
                } else if (this.mode2 != 0) {
                    GameScreen.cursorY = 320;
                    clearHistory();
                    setState(1);
                    queueCommand(25);
                    GameScreen.cursorY = 330;
                    return true;
                } else {
                    GameScreen.cursorY = 130;

                    GameScreen.cursorY = 140;
                    // Each earlier pick lowers the chance to keep shopping. Setting cooldown 100
                    // ends the visit.
                    if (this.waitTicks > 0) {
                        int roll = Math.abs(random.nextInt()) % 100;
                        // Morale gives up to 20 extra points: morale 50 gives 10.
                        int attackChance = (this.board.getTotalMorale() * 20) / 100;
                        if (attackChance > 20) {
                            attackChance = 20;
                        }

                        // After one pick the unit stays when the roll is below 70 plus the morale
                        // bonus, after two below 40 plus it, after three below 10 plus it, and
                        // after four below 1 plus it. After five picks it leaves.
                        if (this.waitTicks == 1) {
                            attackChance += 70;
                            if (roll >= attackChance) {
                                this.cooldown = 100;
                            }
                        } else if (this.waitTicks == 2) {
                            attackChance += 40;
                            if (roll >= attackChance) {
                                this.cooldown = 100;
                            }
                        } else if (this.waitTicks == 3) {
                            attackChance += 10;
                            if (roll >= attackChance) {
                                this.cooldown = 100;
                            }
                        } else if (this.waitTicks == 4) {
                            attackChance++;
                            if (roll >= attackChance) {
                                this.cooldown = 100;
                            }
                        } else {
                            this.cooldown = 100;
                        }
                    }

                    GameScreen.cursorY = 150;
                    // Late hours, no eligible fixtures or too many failures end the visit.
                    if (this.gameState.getTimeOfDay() / 3600 >= 21
                            || this.board.eligibleParticipants.size() == 0
                            || this.cooldown > 5) {
                        GameScreen.cursorY = 160;
                        // Carrying items, the unit goes to a register: its own floor first, then
                        // lower floors from the nearest, then upper floors.
                        if (this.active && this.enemies.size() > 0) {
                            GameScreen.cursorY = 170;
                            int cityId = this.cityIndex;
                            Cell enemyCell = findCellInCity(this.gameState.floors[this.cityIndex]);

                            if (enemyCell == null) {
                                int i = this.cityIndex - 1;
                                boolean found = false;

                                while (i >= 0 && !found) {
                                    Cell nearby = findCellInCity(this.gameState.floors[i]);
                                    if (nearby != null) {
                                        enemyCell = nearby;
                                        found = true;
                                    } else {
                                        i--;
                                    }
                                }

                                // When no floor has a register, targetCell stays null.
                                if (!found) {
                                    int j = this.cityIndex + 1;
                                    while (j < this.gameState.floors.length && !found) {
                                        Cell nearby = findCellInCity(this.gameState.floors[j]);
                                        if (nearby != null) {
                                            enemyCell = nearby;
                                            found = true;
                                        }
                                        j++;
                                    }
                                }
                            }

                            targetCell = enemyCell;

                            GameScreen.cursorY = 180;

                            GameScreen.cursorY = 230;
                        } else if (this.active && this.enemies.size() == 0) {
                            GameScreen.cursorY = 190;
                            // Active with nothing bought, the unit heads to the nearest occupant
                            // cell.
                            release();
                            clearHistory();
                            addUnitCommand();
                            GameScreen.cursorY = 200;
                            return true;
                        } else {
                            GameScreen.cursorY = 210;
                            // An inactive unit picks a random fixture with command 7 and walks
                            // there.
                            release();
                            clearHistory();
                            queueCommand(7);
                            setPosition(1, this.board.getPerformance());
                            GameScreen.cursorY = 220;
                            return true;
                        }
                    } else {
                        GameScreen.cursorY = 240;
                        // About one time in five a shopper joins a staff member in state 17 who
                        // stands on a kind-9 node. It walks to the kind-10 neighbour of that node
                        // and switches to state 18, where update pairs the two.
                        if (random.nextInt() % 5 == 0) {
                            for (int i = 0; i < this.gameState.floorStaff[this.cityIndex].length; i++) {
                                Unit ally = this.gameState.floorStaff[this.cityIndex][i];
                                if (ally.location != null
                                        && ally.action == 17
                                        && ally.location.kind == 9) {
                                    int j = 0;
                                    RouteNode oasis = null;

                                    while (j < ally.location.edges.length) {
                                        Segment segment = ally.location.edges[j];
                                        RouteNode node;

                                        if (segment.ends[0] == ally.location) {
                                            node = segment.ends[1];
                                        } else {
                                            node = segment.ends[0];
                                        }

                                        if (node.kind == 10) {
                                            oasis = node;
                                            // Setting j to the edge count ends the search after
                                            // the first kind-10 neighbour.
                                            j = ally.location.edges.length;
                                        }

                                        j++;
                                    }

                                    if (oasis != null && findRoute(this.location, oasis)) {
                                        release();
                                        removeFirstHistory();
                                        setState(2);
                                        setPosition(1, this.board.getPerformance());
                                        setPosition(16, 18);
                                        return true;
                                    }
                                }
                            }
                        }

                        GameScreen.cursorY = 250;
                        int participantsCount = this.board.eligibleParticipants.size();

                        // No eligible fixtures ends the visit.
                        if (participantsCount == 0) {
                            this.cooldown = 100;
                            return false;
                        }

                        // Squared roll: later entries of the list are picked more often.
                        int n = Math.abs(random.nextInt()) % (participantsCount * participantsCount);
                        // n runs 0..p*p-1 and the index is n*n / p^3, truncated. For p = 3 the
                        // index is 0 for n 0..5, 1 for n 6..7 and 2 for n 8.
                        int strategyIndex = (int) ((1.0f / (participantsCount * (participantsCount * participantsCount))) * (n * n));

                        GameScreen.cursorY = 260;
                        Cell firstCandidate = (Cell) this.board.eligibleParticipants.elementAt(strategyIndex);
                        Cell candidate;
                        // From the rolled index the scan moves forward, wrapping to 0, until a
                        // candidate passes; coming back to the start fails the plan.
                        int idx = strategyIndex;
                        boolean done = false;

                        do {
                            candidate = (Cell) this.board.eligibleParticipants.elementAt(idx);
                            boolean skip = false;

                            // Kind 39 is useless without transfers, kind 62 is refused while
                            // linked, and kind 38 is always refused.
                            if (candidate.machine.kind == 39 && this.enemies.size() == 0) {
                                skip = true;
                            }

                            if (candidate.machine.kind == 62 && this.linked != null) {
                                skip = true;
                            }

                            if (candidate.machine.kind == 38) {
                                skip = true;
                            }

                            // On the first pick of a visit only enabled machines count.
                            if (this.waitTicks == 0 && !candidate.machine.enabled) {
                                skip = true;
                            }

                            if (!skip) {
                                // Unarmed machines and registers pass. An armed machine must sit
                                // on a kind-0 cell, must not already be pending, and must not
                                // share its kind with a pending machine that is not in mode 0.
                                if (!candidate.machine.armed
                                        || candidate.machine.kind == 36
                                        || candidate.machine.kind == 37
                                        || candidate.machine.kind == 38) {
                                    skip = false;
                                } else {
                                    if (candidate.kind != 0) {
                                        skip = true;
                                    } else {
                                        boolean blocked = false;

                                        int k = 0;
                                        while (k < this.pending.size()) {
                                            Cell pendingCell = (Cell) this.pending.elementAt(k);
                                            if (pendingCell == candidate) {
                                                k = this.pending.size();
                                                blocked = true;
                                            } else if (pendingCell.machine != null
                                                    && pendingCell.machine.mode != 0
                                                    && pendingCell.machine.kind == candidate.machine.kind) {
                                                k = this.pending.size();
                                                blocked = true;
                                            }
                                            k++;
                                        }

                                        if (blocked) {
                                            skip = true;
                                        } else {
                                            // A mode-0 shelf is also skipped when its product is
                                            // already among the unit's transfers.
                                            if (candidate.machine != null && candidate.machine.mode == 0) {
                                                for (int j = 0; j < this.enemies.size(); j++) {
                                                    if (((Transfer) this.enemies.elementAt(j)).target == candidate.occupant) {
                                                        j = this.enemies.size();
                                                        blocked = true;
                                                    }
                                                }
                                            }

                                            if (blocked) {
                                                skip = true;
                                            }
                                        }
                                    }
                                }
                            }

                            if (!skip) {
                                // A mode-0 shelf must have display stock, and the first pick must
                                // be clear and not of kind 16; kind-27 machines are refused here.
                                if (candidate.machine.mode == 0) {
                                    if (candidate.displayStock == 0
                                            || !firstCandidate.isClear()
                                            || firstCandidate.kind == 16) {
                                        skip = true;
                                    }
                                } else if (candidate.machine.kind == 27) {
                                    skip = true;
                                }
                            }

                            // Machines with valueC 0 are refused whatever else holds.
                            if (candidate.machine.valueC == 0) {
                                skip = true;
                            }

                            if (skip == true) {
                                idx++;
                                if (idx >= this.board.eligibleParticipants.size()) {
                                    idx = 0;
                                }
                                if (idx == strategyIndex) {
                                    this.cooldown++;
                                    return false;
                                }
                            } else {
                                done = true;
                            }
                        } while (!done);

                        GameScreen.cursorY = 270;
                        if (candidate == null) {
                            this.cooldown = 100;
                            GameScreen.cursorY = 280;
                            return false;
                        } else {
                            GameScreen.cursorY = 290;
                            // Kind 60 counts as a failure here.
                            if (candidate.machine.kind == 60) {
                                this.cooldown++;
                                GameScreen.cursorY = 300;
                                return false;
                            } else {
                                // The pick is counted before the route is tried.
                                this.waitTicks++;
                                targetCell = candidate;
                                GameScreen.cursorY = 310;
                            }
                        }
                    }

                    GameScreen.cursorY = 340;
                }
            }

            GameScreen.cursorY = 350;
            // On the same floor the approach node depends on the target.
            if (targetCell.board.priority == this.cityIndex) {
                GameScreen.cursorY = 360;

                if ((targetCell.machine.kind == 36 || targetCell.machine.kind == 37 || targetCell.machine.kind == 37 || targetCell.machine.kind == 38)
                        && targetCell.kind != 12
                        && this.mode2 == 1) {
                    GameScreen.cursorY = 370;
                    // Staff at a register or kind-38 machine use the slot findFreeSlot assigns, or
                    // the cell's first target when that slot has no edges.
                    int baseSlot = targetCell.findFreeSlot(this);
                    enemyPort = targetCell.targets[baseSlot];

                    if (enemyPort.edges.length == 0) {
                        enemyPort = targetCell.targets[0];
                    }

                    GameScreen.cursorY = 380;
                } else if (targetCell == targetCell.board.rootCell) {
                    GameScreen.cursorY = 390;

                    // A root cell means changing floors: use the start node when the next queued
                    // cell is on a lower floor, otherwise the end node.
                    if (((Cell) this.queue.firstElement()).board.priority < this.cityIndex) {
                        enemyPort = targetCell.board.start;
                    } else {
                        enemyPort = targetCell.board.end;
                    }

                    GameScreen.cursorY = 400;
                } else if (targetCell == this.gameState.floors[this.cityIndex].entry && this.active) {
                    GameScreen.cursorY = 410;
                    // An active unit returning to the entry stops at a random spawn node.
                    int idx = Math.abs(random.nextInt() % this.gameState.floors[this.cityIndex].spawnNodes.length);
                    enemyPort = this.gameState.floors[this.cityIndex].spawnNodes[idx];
                    GameScreen.cursorY = 420;
                } else if (this.mode2 == 1 && targetCell.machine.mode == 0) {
                    GameScreen.cursorY = 430;
                    enemyPort = targetCell.targets[0];
                    GameScreen.cursorY = 440;
                } else if (targetCell.machine.kind == 62) {
                    GameScreen.cursorY = 450;
                    // Kind 62 uses target 0 for age 0 and target 1 otherwise.
                    if (this.board.age == 0) {
                        enemyPort = targetCell.targets[0];
                    } else {
                        enemyPort = targetCell.targets[1];
                    }
                    GameScreen.cursorY = 460;
                } else if (targetCell.machine.kind == 27) {
                    GameScreen.cursorY = 470;
                    enemyPort = targetCell.targets[0];
                    GameScreen.cursorY = 480;
                } else {
                    GameScreen.cursorY = 490;
                    // Other fixtures use a random target node.
                    int idx = Math.abs(random.nextInt() % targetCell.targets.length);
                    enemyPort = targetCell.targets[idx];
                    GameScreen.cursorY = 500;
                }
            } else {
                GameScreen.cursorY = 510;

                boolean routeMode = false;

                // Stair machines, or a cooldown between 1 and 99, rule out the elevator.
                if (targetCell.machine.kind == 21 || targetCell.machine.kind == 23 || targetCell.machine.kind == 22) {
                    routeMode = true;
                }

                GameScreen.cursorY = 520;
                if (this.cooldown < 100 && this.cooldown > 0) {
                    routeMode = true;
                }

                boolean useStation = false;
                GameScreen.cursorY = 530;
                // The elevator is used only for a single remaining target and only while its users
                // plus the units already riding fit in its capacity. Then it is chosen about half
                // the time.
                if (this.gameState.elevator != null
                        && this.queue.size() == 0
                        && !routeMode
                        && this.gameState.floors[this.cityIndex].resourceData.count()
                           + this.gameState.elevator.activeUnits.size()
                           <= this.gameState.floors[this.cityIndex].resourceData.machine.cap) {
                    useStation = random.nextInt() >= 0;
                }

                GameScreen.cursorY = 540;
                if (useStation) {
                    GameScreen.cursorY = 570;
                    // The real target is queued behind the elevator cell, and the unit routes to
                    // the elevator's first target.
                    this.queue.addElement(targetCell);

                    targetCell = this.gameState.floors[this.cityIndex].resourceData;
                    enemyPort = this.gameState.floors[this.cityIndex].resourceData.targets[0];
                    GameScreen.cursorY = 580;
                } else {
                    GameScreen.cursorY = 550;
                    // For stairs, the target goes into the queue and the unit heads for its
                    // floor's end node (target below) or start node (target above). Its cell
                    // becomes the floor's root cell.
                    if (targetCell != targetCell.board.rootCell) {
                        this.queue.addElement(targetCell);
                    }

                    if (this.cityIndex > targetCell.board.priority) {
                        enemyPort = this.gameState.floors[this.cityIndex].end;
                        for (int i = targetCell.board.priority; i > this.cityIndex; i++) {
                            this.queue.addElement(this.gameState.floors[i].rootCell);
                        }
                    } else {
                        enemyPort = this.gameState.floors[this.cityIndex].start;
                        for (int i = targetCell.board.priority; i < this.cityIndex; i--) {
                            this.queue.addElement(this.gameState.floors[i].rootCell);
                        }
                    }

                    targetCell = this.gameState.floors[this.cityIndex].rootCell;
                    GameScreen.cursorY = 560;
                }
            }

            GameScreen.cursorY = 590;
            // No approach node means the plan failed.
            if (enemyPort == null) {
                this.cooldown++;
                GameScreen.cursorY = 600;
                return false;
            }

            GameScreen.cursorY = 610;
            // Already standing on the approach node: act without walking.
            if (this.location == enemyPort) {
                GameScreen.cursorY = 620;

                if (targetCell == this.gameState.floors[this.cityIndex].entry) {
                    GameScreen.cursorY = 630;
                    // An active unit at the entry leaves: staff are destroyed and respawned, and
                    // shoppers turn inactive and walk to a random fixture.
                    if (this.active) {
                        removeFirstHistory();
                        if (this.mode2 == 1) {
                            destroy();
                        } else {
                            this.active = false;
                            clearHistory();
                            queueCommand(7);
                            setPosition(1, this.board.getPerformance());
                        }
                        GameScreen.cursorY = 640;
                        return true;
                    } else {
                        GameScreen.cursorY = 650;
                    }
                } else if (targetCell == this.gameState.floors[this.cityIndex].resourceData) {
                    // Waiting at the elevator node is treated as a failed plan, so planning
                    // repeats next tick.
                    this.cooldown++;
                    GameScreen.cursorY = 660;
                    return false;
                } else if (targetCell != this.gameState.floors[this.cityIndex].rootCell) {
                    GameScreen.cursorY = 890;
                    // A normal target is applied at once with the node as home.
                    this.group = targetCell;
                    this.home = enemyPort;
                    removeFirstHistory();
                    applyAction(targetCell, enemyPort);
                    GameScreen.cursorY = 900;
                    return true;
                } else {
                    GameScreen.cursorY = 670;

                    // A kind-5 node steps up a floor and a kind-6 node down. The move happens once
                    // the unit stands exactly on the node; before that a move onto it is inserted
                    // at the head of the script. Any other node kind fails the plan.
                    if (this.location.kind == 5) {
                        GameScreen.cursorY = 680;

                        if (this.queue.size() <= 0) {
                            GameScreen.cursorY = 710;
                            if (this.location.posX == this.posX && this.location.posY == this.posY) {
                                GameScreen.cursorY = 730;
                                removeFirstHistory();
                                nextStage();

                                if (this.queue.size() == 0) {
                                    this.group = null;
                                    applyAction(targetCell, this.location);
                                    GameScreen.cursorY = 740;
                                    return true;
                                }

                                GameScreen.cursorY = 750;
                            } else {
                                GameScreen.cursorY = 720;
                                playAnim(14, this.location.posX, this.location.posY,
                                        this.board.getPerformance(), 0);
                            }

                            GameScreen.cursorY = 760;
                            return true;
                        }

                        GameScreen.cursorY = 690;
                        // With queued cells still ahead, the unit changes floor toward the floor
                        // of the first queued cell.
                        if (((Cell) this.queue.firstElement()).board.priority > this.cityIndex) {
                            nextStage();
                            removeFirstHistory();
                            applyAction(targetCell, this.location);
                            GameScreen.cursorY = 700;
                            return true;
                        }
                    } else {
                        if (this.location.kind != 6) {
                            GameScreen.cursorY = 880;
                            this.cooldown++;
                            return false;
                        }

                        GameScreen.cursorY = 770;

                        if (this.queue.size() <= 0) {
                            GameScreen.cursorY = 810;
                            if (this.location.posX == this.posX && this.location.posY == this.posY) {
                                GameScreen.cursorY = 830;
                                removeFirstHistory();
                                previousStage();

                                if (this.queue.size() == 0) {
                                    this.group = null;
                                    applyAction(targetCell, this.location);
                                    GameScreen.cursorY = 840;
                                    return true;
                                }

                                GameScreen.cursorY = 860;
                            } else {
                                GameScreen.cursorY = 820;
                                playAnim(14, this.location.posX, this.location.posY,
                                        this.board.getPerformance(), 0);
                            }

                            GameScreen.cursorY = 870;
                            return true;
                        }

                        GameScreen.cursorY = 780;
                        if (((Cell) this.queue.firstElement()).board.priority < this.cityIndex) {
                            previousStage();
                            removeFirstHistory();
                            applyAction(targetCell, this.location);
                            GameScreen.cursorY = 790;
                            return true;
                        }

                        GameScreen.cursorY = 800;
                    }
                }

                GameScreen.cursorY = 910;
            }

            GameScreen.cursorY = 920;
            // Routing from the current node to the approach node decides success.
            boolean routeReady = findRoute(this.location, enemyPort);
            GameScreen.cursorY = 930;

            if (routeReady) {
                GameScreen.cursorY = 940;
                // Armed targets are remembered so later picks avoid the same machine.
                if (this.mode2 == 0 && targetCell.machine.armed) {
                    this.pending.addElement(targetCell);
                }

                GameScreen.cursorY = 950;
                this.group = targetCell;
                setState(2);
                removeFirstHistory();

                int speed = this.board.getPerformance();

                // Kind-20 targets are walked to at speed 460 or more.
                if (this.group.machine.kind == 20 && speed < 460) {
                    speed = 460;
                }

                setPosition(1, speed);

                // Shoppers bound for a register join its member list once.
                if (this.mode2 == 0
                        && (targetCell.machine.kind == 36
                        || targetCell.machine.kind == 37
                        || targetCell.machine.kind == 37)
                        && targetCell.members.indexOf(this) == -1) {
                    targetCell.members.addElement(this);
                }

                GameScreen.cursorY = 960;
            } else {
                GameScreen.cursorY = 970;

                // When routing fails, staff release the cell at once. Shoppers release a register
                // or kind-38 cell, and lose their transfers and overlay when they were in one of
                // the paying states.
                if (this.mode2 == 1) {
                    this.group = targetCell;
                    detach();
                } else if (this.mode2 == 0) {
                    this.group = targetCell;

                    if (this.group != null
                            && this.group.machine != null
                            && (this.group.machine.kind == 36
                            || this.group.machine.kind == 37
                            || this.group.machine.kind == 38)) {
                        if (this.action == 10 || this.action == 11
                                || this.action == 23 || this.action == 24
                                || this.action == 27) {
                            this.enemies.removeAllElements();
                            this.animFrame = -1;
                        }

                        this.group.members.removeElement(this);
                        this.group = null;
                        this.queue.removeAllElements();
                    }
                }

                GameScreen.cursorY = 980;
                // The first five failures are retried; after that the unit snaps to a node through
                // state 16.
                if (this.cooldown < 5) {
                    this.cooldown++;
                    GameScreen.cursorY = 990;
                    return false;
                }

                clearHistory();
                setState(16);
                GameScreen.cursorY = 1000;
            }

            GameScreen.cursorY = 1010;
            return true;
        } catch (Exception ex) {
            // Any failure resets the unit but counts as planned, so command 3 is removed.
            ex.printStackTrace();
            reset();
            return true;
        }
    }

    // Walks the unit onto its place at the target cell and starts the cell's action once it stands there.
    private boolean arriveAtTarget() {
        boolean didApply = false;
        // level is the home tile's index in the cell, -1 when home is not one of its tiles.
        int level = this.group.indexOfTile(this.home);

        // A home outside the cell means the target moved, so the unit replans.
        if (level == -1) {
            setState(2);
            clearHistory();
            queueCommand(3);
        } else {
            if ((this.group.machine.kind == 36 || this.group.machine.kind == 37) && this.mode2 == 0) {
                this.cargo++;
            }

            // resolveStep returns the unit's place in the cell's line, 0 meaning front.
            setState(1);
            int queuedLevel = this.group.resolveStep(level, this);

            // Facing when standing in line: at the entry 2 or 3 on a kind-2 node (by place) and 1
            // elsewhere. Kind 24 takes 3, valueC 1, 3 or 4 takes 0, and machine mode 2 takes 0.
            if (this.group.machine.mode != 2) {
                if (this.group == this.gameState.floors[this.cityIndex].entry) {
                    if (this.home.kind == 2) {
                        if (queuedLevel > 1) {
                            this.facing = 2;
                        } else {
                            this.facing = 3;
                        }
                    } else {
                        this.facing = 1;
                    }
                } else if (this.group.machine.kind == 24) {
                    this.facing = 3;
                } else if (this.group.machine.valueC == 4
                        || this.group.machine.valueC == 1
                        || this.group.machine.valueC == 3) {
                    this.facing = 0;
                }
            } else {
                this.facing = 0;
            }

            // Acting requires being first in line and standing exactly on home.
            if (queuedLevel == 0 && this.posX == this.home.posX && this.posY == this.home.posY) {
                if (this.group == this.gameState.floors[this.cityIndex].entry) {
                    // At the entry the unit faces 3 on one of the floor's unit nodes, otherwise 1.
                    int idx = ArrayUtils.indexOf(this.gameState.floors[this.cityIndex].unitNodes, this.home);

                    if (idx != -1) {
                        this.facing = 3;
                    } else {
                        this.facing = 1;
                    }
                } else if (this.group.machine.kind == 36 || this.group.machine.kind == 37) {
                    // At a register with units waiting, each unit the cell contains goes to state
                    // 7, and this unit clears its script and enters state 10, the paying action
                    // update drives.
                    if (this.group.hasUnits()) {
                        for (int i = 0; i < this.group.units.size(); i++) {
                            Unit occupant = (Unit) this.group.units.elementAt(i);

                            if (this.group.containsUnit(occupant)) {
                                occupant.setState(7);
                            }
                        }

                        clearHistory();
                        setState(10);
                    }
                } else if (this.group.machine.kind == 38) {
                    // At a kind-38 machine each contained unit gets a fixed script. It turns (2
                    // for type 0/1, else 1), enters state 14, waits 10, switches to state 26,
                    // waits 20, switches to state 25 with a random balloon, waits 10 and returns
                    // to state 14.
                    if (this.group.hasUnits()) {
                        for (int i = 0; i < this.group.units.size(); i++) {
                            Unit occupant = (Unit) this.group.units.elementAt(i);

                            if (this.group.containsUnit(occupant)) {
                                occupant.clearHistory();

                                int anim = 1;
                                if (this.group.typeIndex == 0 || this.group.typeIndex == 1) {
                                    anim = 2;
                                }

                                occupant.queueCommand3(15, anim, 0);
                                occupant.setPosition(16, 14);
                                occupant.queueCommand3(0, 10, 0);
                                occupant.setPosition(16, 26);
                                occupant.queueCommand3(0, 20, 0);
                                occupant.setPosition(16, 25);

                                int idx = Math.abs(random.nextInt()) % GameState.effectIds.length;
                                occupant.setBounds(22, GameState.effectIds[idx], 15, 0);
                                occupant.queueCommand3(0, 10, 0);
                                occupant.setPosition(16, 14);
                            }
                        }

                        // This unit then heads to the nearest occupant cell, and command 9 is
                        // done.
                        Cell enemyCell = findNearbyUnit(this.cityIndex);
                        this.queue.addElement(enemyCell);
                        removeFirstHistory();
                        didApply = true;
                    }
                } else {
                    int useRootAnim;

                    // A shopper at a stocked shelf on a kind-0 cell faces 0, or, for valueC-2
                    // shelves, 2 when standing right of the shelf's middle column. The next
                    // command follows.
                    if (this.group.machine.mode == 0 && this.mode2 != 1) {
                        if (this.group.displayStock != 0 && this.group.kind == 0) {
                            if (this.group.machine.valueC != 2) {
                                useRootAnim = 0;
                            } else {
                                int xOffset = this.group.level
                                        + Machine.gridTableWide[this.group.typeIndex][2][0];

                                if (this.location.posX < xOffset) {
                                    useRootAnim = 0;
                                } else {
                                    useRootAnim = 2;
                                }
                            }

                            this.facing = useRootAnim;
                            removeFirstHistory();
                            didApply = true;
                        } else {
                            // Otherwise, at an empty or unsuitable shelf, the unit gives up:
                            // balloon 97 when the shelf is empty, then release and replan.
                            setState(2);
                            clearHistory();
                            if (this.group.displayStock == 0) {
                                setBounds(22, 97, 15, 0);
                            }

                            queueCommand(11);
                            queueCommand(3);
                            didApply = true;
                        }
                    } else {
                        removeFirstHistory();
                        didApply = true;
                    }
                }
            } else {
                int targetX;
                int targetY;
                int useDir;

                // Kind 25 lines units up along its unit nodes. The front place is home itself and
                // the second place one step in direction 3. Places further back add (place - 1)
                // steps in direction 2: place 3 stands one step in direction 3 and two in
                // direction 2.
                if (this.group.machine.kind == 25) {
                    int cargoIdx = ArrayUtils.indexOf(this.gameState.floors[this.cityIndex].unitNodes, this.home);

                    if (cargoIdx != -1) {
                        int useRootAnim = Integer.MAX_VALUE;
                        useDir = Integer.MAX_VALUE;
                        int queueX;
                        int queueY;

                        if (queuedLevel == 0) {
                            targetX = this.home.posX;
                            targetY = this.home.posY;
                        } else {
                            targetX = this.home.posX + 1 * Character.directionOffsets[3][0];
                            targetY = this.home.posY + 1 * Character.directionOffsets[3][1];
                        }

                        if (queuedLevel > 1) {
                            queueX = this.home.posX
                                    + 1 * Character.directionOffsets[3][0]
                                    + (queuedLevel - 1) * Character.directionOffsets[2][0];
                            queueY = this.home.posY
                                    + 1 * Character.directionOffsets[3][1]
                                    + (queuedLevel - 1) * Character.directionOffsets[2][1];
                            useRootAnim = queueX;
                            useDir = queueY;
                        } else {
                            queueX = targetX;
                            queueY = targetY;
                        }

                        if (this.posX != queueX || this.posY != queueY) {
                            setState(2);

                            // Moves are inserted at the head at speed 230, followed by a turn, so
                            // command 9 runs again once the unit is in its place.
                            if (useRootAnim != Integer.MAX_VALUE) {
                                playAnim(14, targetX, targetY, 230, 0);
                                playAnim(14, useRootAnim, useDir, 230, 1);
                                queueCommandTriple(17, 2, 2);
                            } else {
                                playAnim(14, targetX, targetY, 230, 0);
                                queueCommandTriple(17, 3, 1);
                            }
                        }
                    } else {
                        // Away from the unit nodes the line extends in direction 1.
                        int queueX = this.home.posX + queuedLevel * Character.directionOffsets[1][0];
                        int queueY = this.home.posY + queuedLevel * Character.directionOffsets[1][1];

                        if (this.posX == queueX && this.posY == queueY) {
                            this.facing = 1;
                        } else {
                            setState(2);
                            playAnim(14, queueX, queueY, 230, 0);
                            queueCommandTriple(17, 1, 1);
                        }
                    }
                } else if (this.group.machine.kind != 24
                        && this.group.machine.kind != 21
                        && this.group.machine.kind != 22
                        && this.group.machine.kind != 23) {
                    targetX = this.group.typeIndex;

                    // Other fixtures line up in direction 0, or 2 for valueC-2 fixtures when
                    // standing right of the middle column. At most two steps back is used.
                    if (this.group.machine.valueC != 2) {
                        useDir = 0;
                    } else {
                        int xOffset = this.group.level
                                + Machine.gridTableWide[this.group.typeIndex][2][0];

                        if (this.location.posX < xOffset) {
                            useDir = 0;
                        } else {
                            useDir = 2;
                        }
                    }

                    if (queuedLevel > 2) {
                        queuedLevel = 2;
                    }

                    targetX = this.home.posX + queuedLevel * Character.directionOffsets[useDir][0];
                    targetY = this.home.posY + queuedLevel * Character.directionOffsets[useDir][1];

                    if (this.posX == targetX && this.posY == targetY) {
                        // Waiting at an empty shelf ends the visit.
                        if (this.group.machine.mode == 0 && this.group.displayStock <= 0) {
                            this.cooldown++;
                            clearHistory();
                            queueCommand(11);
                            queueCommand(3);
                        }
                    } else {
                        setState(2);
                        playAnim(14, targetX, targetY, 230, 0);
                        queueCommandTriple(17, useDir, 1);
                    }
                } else {
                    // Stair and elevator kinds line up in direction 3, at most two steps back.
                    if (queuedLevel > 2) {
                        queuedLevel = 2;
                    }

                    targetX = this.home.posX + queuedLevel * Character.directionOffsets[3][0];
                    targetY = this.home.posY + queuedLevel * Character.directionOffsets[3][1];

                    if (this.posX != targetX || this.posY != targetY) {
                        setState(2);
                        playAnim(14, targetX, targetY, 230, 0);
                        queueCommandTriple(17, 3, 1);
                    }
                }
            }
        }

        return didApply;
    }


    public final void update() {
        GameScreen.cursorX = 1100;
        GameScreen.cursorY = 10;

        // A mode2-3 unit in state 17 stops everything when playRecord.values[49] is 0.
        if (mode2 == 3 &&
                gameState.playRecord.values[49] == 0 &&
                action == 17) {
            clearHistory();
            release();
            setState(0);
        }

        // Frozen units (see finished) and linked followers do no work at all.
        if (finished){
            return ;
        }
        GameScreen.cursorY = 20;

        if (linked != null){
            return ;
        }
        GameScreen.cursorY = 30;
        // The modulo keeps the counters from going negative if they ever reach Integer.MAX_VALUE.
        animTime = (animTime + 1) % Integer.MAX_VALUE;
        idleTicks = (idleTicks + 1) % Integer.MAX_VALUE;
        // The action queue and the balloon timer advance on every tick the unit is not frozen.
        popCommand(true);
        GameScreen.cursorY = 40;
        tickCooldown(true);
        GameScreen.cursorY = 50;
        // Hour of day from a clock counted in seconds.
        int hour = gameState.getTimeOfDay() / 3600;
        // mode2 2 only runs its script.
        if (mode2 == 2) {
            GameScreen.cursorY = 60;
            GameScreen.cursorX = 1200;
            GameScreen.cursorY = 10;

            executeScript();
            GameScreen.cursorY = 20;

            GameScreen.cursorY = 70;
        } else if (mode2 == 1) {
            GameScreen.cursorY = 80;
            // Inactive looping staff skip the whole branch.
            if (!active && looping) {
                return;
            }

            GameScreen.cursorX = 1500;
            GameScreen.cursorY = 10;

            dispatch:
            {
                // State 7 faces the customer: 2 for cell kinds 0/1, 1 otherwise.
                if (action == 7) {
                    GameScreen.cursorY = 20;
                    if (group.kind == 0 || group.kind == 1) {
                        facing = 2;
                    } else {
                        facing = 1;
                    }
                    GameScreen.cursorY = 30;
                    // On its first tick, alone at a multi-target cell and off target 0, the unit
                    // walks there, faces 2 and enters state 8. Otherwise a cell with no leader
                    // sends it to state 14.
                    if (animTime == 1 && group.units.size() == 1 && group.targets.length > 1
                            && ((int) posX != group.targets[0].posX ||
                            (int) posY != group.targets[0].posY)) {
                        setState(2);

                        playAnim(14, group.targets[0].posX, group.targets[0].posY,
                                board.getPerformance(), 0);
                        queueCommand4(15, 2, 0, 1);
                        queueCommandTriple(16, 8, 2);
                    } else {
                        GameScreen.cursorY = 40;

                        if (group.leaderCount() == 0) {
                            setState(14);
                        }
                        GameScreen.cursorY = 50;
                        GameScreen.cursorY = 290;

                        executeScript();
                        GameScreen.cursorY = 300;
                    }

                } else if (action == 8) {
                    // State 8 keeps the leader unfrozen while serving.
                    if (group.leaderCount() != 0) {
                        group.getUnit().finished = false;
                    }

                    GameScreen.cursorY = 290;

                    executeScript();
                    GameScreen.cursorY = 300;

                } else if (action == 9) {
                    GameScreen.cursorY = 60;
                    // On the first tick of state 9 the first unit in line on the floor being
                    // viewed plays sound 10.
                    if (animTime == 1) {
                        int position = group.indexOf(this);

                        if (gameState.currentFloor == cityIndex && position == 0) {
                            gameState.playSound(10);
                        }
                    } else {
                        // progress runs speed / 6 times faster than animTime, but never slower:
                        // group speed 12 reaches 20 at animTime 10.
                        float speedFactor = group.speed / 6.0F;
                        int progress = (int) ((speedFactor < 1.0F ? 1.0F : speedFactor) * animTime);
                        if (progress >= 10) {
                            if (progress < 20) {
                                // nextInt() % 2 can be -1, 0 or 1, so testing for 0 gives about
                                // half. A face is only played when anchorX is -1.
                                if (anchorX == -1 && random.nextInt() % 2 == 0) {
                                    // A random face shows for 15 ticks after a 5-tick delay.
                                    int faceIndex = Math.abs(random.nextInt()) % GameState.faceIds.length;
                                    setAnchor(GameState.faceIds[faceIndex],
                                            15, 5);
                                }
                            } else {
                                // At progress 20 state 9 ends in state 14.
                                setState(14);
                            }
                        }
                    }
                    GameScreen.cursorY = 70;

                    GameScreen.cursorY = 290;
                    executeScript();
                    GameScreen.cursorY = 300;

                } else if (action == 13) {
                    GameScreen.cursorY = 80;
                    if (animTime <= 1) {
                        // Restocking: with no store stock the unit gives up at once and replans.
                        if (group.storeStock <= 0) {
                            group.addUnit(this);
                            setState(1);
                            queueCommand(25);
                            break dispatch;
                        }
                        if (group.kind == 0 || group.kind == 1) {
                            facing = 0;
                        } else {
                            facing = 3;
                        }

                        // The cell shows the restock mode while the unit works.
                        group.setMode(13);
                    } else if (animTime >= 24 && (animTime - 24) % 22 == 0) {
                        // Every 22 ticks from animTime 24 (24, 46, 68 ...) one load is moved,
                        // matching the 22-tick arm cycle drawUnit plays for action 13.
                        if (group.storeStock <= 0 || group.displayStock == group.displayCapacity) {
                            carried = 0;
                            effectId = -1;
                            group.addUnit(this);
                            group.setMode(0);
                            setState(1);
                            queueCommand(25);
                            break dispatch;
                        }
                        if (group.displayStock != group.displayCapacity) {
                            // A load is strength / 10 + 1 items, cut to the free display space and
                            // to what the store holds. Strength 45 with 3 free spaces moves 3.
                            int amount = board.getTotalStrength() / 10 + 1;
                            if (group.displayStock + amount > group.displayCapacity) {
                                amount = group.displayCapacity - group.displayStock;
                            }
                            if (group.storeStock - amount < 0) {
                                amount = group.storeStock;
                            }

                            group.consume(amount);
                            group.displayStock += amount;
                            carried = amount;
                            // A random balloon from effectIds rises over the shelf for this load.
                            effectId = GameState.effectIds[Math.abs(random.nextInt()) % GameState.effectIds.length];
                        }
                    }
                    GameScreen.cursorY = 90;

                    GameScreen.cursorY = 290;

                    executeScript();
                    GameScreen.cursorY = 300;

                } else if (action == 16) {
                    GameScreen.cursorY = 100;
                    // State 16 snaps to a node and replans.
                    selectTarget();
                    GameScreen.cursorY = 110;
                    GameScreen.cursorY = 290;

                    executeScript();
                    GameScreen.cursorY = 300;

                } else {
                    if (action == 14) {
                        GameScreen.cursorY = 120;
                        int slotCount = 0;

                        // Inactive units are dropped from every bucket. slotCount counts each
                        // entry seen, including the ones just dropped.
                        for (int slot = 0; slot < group.buckets.length; slot++) {
                            Vector slotUnits = group.buckets[slot];

                            for (int index = slotUnits.size() - 1; index >= 0; index--) {
                                if (!((Unit) slotUnits.elementAt(index)).active) {
                                    slotUnits.removeElementAt(index);
                                }

                                slotCount++;
                            }
                        }

                        int position = group.indexOf(this);
                        GameScreen.cursorY = 130;
                        // With nobody served, the unit leaves unless it is first while others
                        // still wait; it then releases the cell and plans again.
                        if (slotCount == 0) {
                            if (position != 0 || group.units.size() <= 1 && group.waitList.size() <= 0) {
                                group.setMode(0);
                                group.units.removeElement(this);
                                setState(1);
                                queueCommand(25);
                                group = null;
                            }
                        } else if (position == 0) {
                            // The first staff member follows its leader when the leader finishes:
                            // the leader's state 10, 11 or 12 becomes 7, 8 or 9 here. Clearing
                            // finished unfreezes the leader.
                            Unit leader = group.getUnit();
                            if (leader != null && leader.finished) {
                                leader.finished = false;
                                animTime = 0;
                                if (leader.action == 10) {
                                    setState(7);
                                    break dispatch;
                                }
                                if (leader.action == 11) {
                                    setState(8);
                                    break dispatch;
                                }
                                if (leader.action == 12) {
                                    setState(9);
                                }
                                break dispatch;
                            }
                        }

                        GameScreen.cursorY = 140;

                    } else if (action == 20) {
                        GameScreen.cursorY = 150;
                        // State 20 sets the machine up. Its length is power * 100 / cost, with
                        // cost at least 30: power 60 and cost 20 give 6000 / 30 = 200 ticks.
                        if (animTime == 1) {
                            GameScreen.cursorY = 160;
                            group.setMode(7);
                            int power = group.totalPower();
                            int cost = gameState.avgCost[board.classId] / 10;

                            maxValue = power * 100 / (cost < 30 ? 30 : cost);
                            group.limit = maxValue;
                            GameScreen.cursorY = 170;
                        } else {
                            // The setup runs until animTime passes maxValue.
                            if (animTime <= maxValue) {
                                break dispatch;
                            }
                            GameScreen.cursorY = 180;
                            // The group is refilled to capacity with 30 remaining only when it has
                            // no retries and no cooldown, and its product's maker is not in phase 1
                            // (EventScript.index3: its countdown runs).
                            if (group.retries == 0 &&
                                    group.cooldown == 0 &&
                                    !(group.occupant != null &&
                                    group.occupant.stage != null &&
                                    group.occupant.stage.index3 == 1)) {
                                group.displayStock = group.displayCapacity;
                                group.storeStock = 30;
                            }

                            // Afterwards the unit returns to its node, plans again, and the cell
                            // is reset, scheduled, locked and the floor's turn ended.
                            group.addUnit(this);
                            setPosition(16, 2);
                            setBounds(14,
                                    location.posX, location.posY,
                                    board.getPerformance());
                            setPosition(16, 1);
                            queueCommand(25);

                            // A fixture without a product (equipment, a tenant) has no result
                            // page to show.
                            if (group.occupant != null && group.occupant.modeFlag == 0 && group.cooldown == 0) {
                                gameState.startStage(90, null,
                                        new int[]{board.classId, group.board.priority, group.cellIndex, gameState.indexOfTarget(this)});
                            }

                            group.setMode(0);
                            // Schedules the cell at step 0 with no limit, using code 26, before it
                            // is locked.
                            group.scheduleAt(0, Integer.MAX_VALUE, 26);
                            group.setLocked(true);
                            gameState.floors[cityIndex].setTurnOver(true);

                            GameScreen.cursorY = 190;
                        }

                        GameScreen.cursorY = 200;

                    } else if (action == 21) {
                        GameScreen.cursorY = 210;
                        // State 21 waits for delay, drawn as a gauge that fills at 2000.
                        delay = (delay + 1) % Integer.MAX_VALUE;
                        // delay wraps at Integer.MAX_VALUE and only triggers after more than
                        // 2000 ticks. It is reset to 0 after each attempt.
                        if (delay > 2000) {
                            GameScreen.cursorY = 220;
                            // Starts at a random assignment and tries each once.
                            int entryIndex = Math.abs(random.nextInt()) % board.assignments.size();
                            GameScreen.cursorY = 230;
                            int found = Integer.MAX_VALUE;
                            int lastActive = Integer.MAX_VALUE;
                            int picked = Integer.MAX_VALUE;

                            for (int tries = 0; tries < board.assignments.size(); tries++) {
                                // Each assignment's host stage lists strategy items (offsetXs),
                                // weights (offsetYs) and percent chances (delays).
                                Stage stage = ((CharEntry) board.assignments.elementAt(entryIndex)).host;
                                int totalWeight = 0;

                                for (int n = 0; n < stage.offsetXs.length; n++) {
                                    totalWeight += stage.offsetYs[n];
                                }

                                if (totalWeight != 0) {
                                    // The roll picks entry n with probability
                                    // offsetYs[n]/totalWeight. Hitting an active effect ends
                                    // the search with found. Otherwise delays[n] percent of
                                    // the time the effect is picked.
                                    int roll = Math.abs(random.nextInt()) % totalWeight;
                                    int weightSum = 0;

                                    for (int n = 0; n < stage.offsetXs.length; n++) {
                                        int effectId = stage.offsetXs[n];
                                        // lastActive remembers the last sent item seen while
                                        // scanning.
                                        if (gameState.strategyItems[effectId].sent) {
                                            lastActive = effectId;
                                        }

                                        if (roll < stage.offsetYs[n] + weightSum) {
                                            if (gameState.strategyItems[effectId].sent) {
                                                found = stage.offsetXs[n];
                                                break;
                                            }

                                            if (Math.abs(random.nextInt()) % 100 < stage.delays[n]) {
                                                picked = effectId;
                                                break;
                                            }
                                        }

                                        weightSum += stage.offsetYs[n];
                                    }
                                }

                                // The scan stops at the first assignment that gives a found or a
                                // picked item.
                                if (found != Integer.MAX_VALUE || picked != Integer.MAX_VALUE) {
                                    break;
                                }

                                entryIndex = (entryIndex + 1 + board.assignments.size()) % board.assignments.size();
                            }

                            GameScreen.cursorY = 240;
                            // When either result is missing, found is replaced by the last sent
                            // item seen.
                            if (found == Integer.MAX_VALUE || picked == Integer.MAX_VALUE) {
                                found = lastActive;
                            }

                            // A newly picked item plays state 35: a kind-3 slot with the item card
                            // for 54 ticks, a 54-tick wait, then command 27.
                            if (picked != Integer.MAX_VALUE) {
                                setState(35);
                                queueCommand3(21, 3, gameState.strategyItems[picked].index);
                                setPosition(0, 54);
                                setPosition(27, picked);
                            } else {
                                // Otherwise a sent item is resent through command 28. The unit
                                // releases the machine and plans again.
                                if (found != Integer.MAX_VALUE) {
                                    group.setMode(0);
                                    setPosition(28, found);
                                }

                                queueCommand(11);
                                queueCommand(25);
                                setState(1);
                            }

                            delay = 0;
                            GameScreen.cursorY = 250;
                        }

                        GameScreen.cursorY = 260;

                    } else if (action == 35) {
                        GameScreen.cursorY = 270;
                        // State 35 ends after 54 ticks, the same length as the card slot and the
                        // wait.
                        if (animTime > 54) {
                            group.setMode(0);
                            queueCommand(11);
                            queueCommand(25);
                            setState(1);
                        }

                        GameScreen.cursorY = 280;
                    }
                    GameScreen.cursorY = 290;
                    executeScript();
                    GameScreen.cursorY = 300;
                }
            }
            GameScreen.cursorY = 90;

            // Late at night, with no active units, idle staff are reset.
            if (hour >= 22 && idleTicks > 2400 &&
                    gameState.activeCount <= 0) {
                reset();
                idleTicks = 0;
            }
        } else if (mode2 == 0) {
            GameScreen.cursorY = 100;
            GameScreen.cursorX = 1400;
            GameScreen.cursorY = 10;
            dispatch:
            {
                // Shopper branch of update.
                if (action == 0) {
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 1) {
                    // In state 1 the script runs only while the unit has no cell or its cell is
                    // busy. A free cell is given mode 11 and the unit replans.
                    if (group == null || group.isBusy()) {
                        GameScreen.cursorY = 200;

                        executeScript();
                        GameScreen.cursorY = 210;

                    } else {
                        group.setMode(11);
                        clearHistory();
                        release();
                        queueCommand(3);
                    }
                } else if (action == 10) {

                    GameScreen.cursorY = 20;
                    // In state 10, on its first ticks, the branch returns early unless finished is
                    // set.
                    if (animTime <= 1) {
                        if (!finished) {
                            break dispatch;
                        }
                        group.refill();
                        if (waitTicks > 500 &&
                                gameState.playRecord.values[77] == 0) {
                            gameState.findItem(13);
                            gameState.playRecord.values[77] = 1;
                        }
                    } else {
                        float speedFactor = group.speed / 6.0F;
                        // Once progress reaches 10 the paying starts. An unstaffed register
                        // freezes the unit (finished, animTime 0) until a staff member in state 8
                        // or 14 clears the flag.
                        if ((int) ((speedFactor < 1.0F ? 1.0F : speedFactor) * animTime) >= 10) {
                            if (group.units.size() == 0) {
                                finished = true;
                                animTime = 0;
                                break dispatch;
                            }
                            // The register moves to mode 6, the unit to state 11 and every
                            // contained staff member to state 8.
                            group.setMode(6);
                            group.refill();
                            // The group speed is capped at 30. This keeps baseTicks / speed
                            // at 1 or more when the default baseTicks of 30 is used.
                            if (group.speed > 30.0F) {
                                group.speed = 30.0F;
                            }
                            setState(11);

                            for (int index = 0; index < group.units.size(); index++) {
                                Unit member = (Unit) group.units.elementAt(index);
                                if (group.containsUnit(member)) {
                                    member.setState(8);
                                }
                            }
                        }
                    }
                    GameScreen.cursorY = 30;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 11) {
                    GameScreen.cursorY = 40;

                    // The integer cast truncates. A group speed above baseTicks gives 0, and
                    // the modulo below would then throw ArithmeticException.
                    int interval = (int) (baseTicks / group.speed);
                    if (this.enemies.size() > 0) {
                        // One transfer is paid every interval ticks, counted from animTime 1.
                        if ((animTime - 1) % interval == 0) {
                            // Without staff, or when the first staff member leaves the serving
                            // states, the unit freezes and animTime is stepped back so the same
                            // tick repeats once it resumes.
                            if (group.units.size() == 0) {
                                finished = true;
                                animTime--;
                                break dispatch;
                            }
                            Unit first = (Unit) group.units.firstElement();
                            if (first.action != 8 &&
                                    first.action != 14 &&
                                    first.action != 7) {
                                finished = true;
                                animTime--;
                                break dispatch;
                            }
                            // step is the transfer being paid: with interval 5, animTime 1, 6 and
                            // 11 give 0, 1 and 2. Interval 1 counts from animTime 1.
                            int step = animTime / interval;
                            if (interval == 1) {
                                step = animTime - 1;
                            }

                            if (step >= 0) {
                                if (step < this.enemies.size()) {
                                    Transfer transfer = (Transfer) this.enemies.elementAt(step);
                                    int amount = transfer.amount;
                                    // reward is price times amount. Staff endurance of 1700 or
                                    // more multiplies it by 8 and finds item 165 once.
                                    int reward = transfer.delay * transfer.amount;
                                    int endurance = 0;

                                    for (int index = 0; index < group.units.size(); index++) {
                                        endurance += ((Unit) group.units.elementAt(index))
                                                .board.getTotalEndurance();
                                    }

                                    if (endurance >= 1700) {
                                        reward *= 8;
                                        if (!gameState.isAvailable(165)) {
                                            gameState.findItem(165);
                                        }
                                    }

                                    // The growth percent is added in whole hundreds: reward 1000
                                    // with growth 15 adds 15 * 1000 / 100 / 100 * 100 = 100.
                                    int total = reward + GameState.growthTable[gameState.playRecord.values[40]]
                                            * reward / 100 / 100 * 100;
                                    group.addCargo(amount);
                                    group.setReward(total);
                                    gameState.addMoney(1, (long) total);
                                    gameState.addCash((long) total);
                                    gameState.addBonus((long) amount);
                                    transfer.target.gainExp(amount);

                                    // The pending shelf that sold this product is reordered.
                                    int cellIndex = 0;
                                    Cell cell;
                                    while (true) {
                                        if (cellIndex >= pending.size()) {
                                            cell = null;
                                            break;
                                        }
                                        cell = (Cell) pending.elementAt(cellIndex);
                                        if (cell.occupant == transfer.target) {
                                            break;
                                        }
                                        cellIndex++;
                                    }

                                    if (cell != null) {
                                        cell.reorder();
                                    }

                                    if (cityIndex == gameState.currentFloor) {
                                        // On the floor being viewed each transfer plays a rising
                                        // sound, with the last one repeated from the sixth
                                        // transfer on.
                                        int[] sounds = {11, 12, 13, 14, 15, 16};
                                        int soundIndex = step >= sounds.length ? sounds.length - 1 : step;
                                        gameState.playSound(sounds[soundIndex]);
                                    }
                                } else if (step == this.enemies.size()) {
                                    // One step past the last transfer the group's phase and
                                    // pending markers catch up.
                                    group.phaseStart = group.phaseEnd;
                                    group.pendingStart = group.pendingEnd;
                                }
                            }
                        }

                        GameScreen.cursorY = 50;
                        // The unit leaves this state only once the last transfer's slot,
                        // panelOffset, the path term and two spare ticks have all passed. For
                        // example, with 3 transfers, interval 5, speed 4 and baseRadius 20,
                        // animTime must exceed 2*5 + panelOffset + 5 + 2.
                        if ((this.enemies.size() - 1) * interval + panelOffset + (int) (baseRadius / group.speed) + 2 < animTime) {
                            // The visit's total is price times amount over all transfers. The
                            // character's funds are raised to it when higher.
                            group.phaseStart = group.phaseEnd;
                            group.pendingStart = group.pendingEnd;
                            Vector transfers = this.enemies;
                            int index = transfers.size() - 1;
                            int sum = 0;

                            for (; index >= 0; index--) {
                                Transfer transfer = (Transfer) transfers.elementAt(index);
                                int delay = transfer.delay;
                                sum = transfer.amount * delay + sum;
                            }

                            if (sum >= board.funds) {
                                board.funds = sum;
                            }

                            this.enemies.removeAllElements();
                            // Paying ends in state 12 for this unit and state 9 for every
                            // contained staff member.
                            setState(12);

                            for (int unitIndex = 0; unitIndex < group.units.size(); unitIndex++) {
                                Unit member = (Unit) group.units.elementAt(unitIndex);
                                if (group.containsUnit(member)) {
                                    member.setState(9);
                                }
                            }
                        }

                        GameScreen.cursorY = 60;
                        GameScreen.cursorY = 200;

                        executeScript();
                        GameScreen.cursorY = 210;

                    } else {
                        // Nothing to pay: straight to state 12.
                        setState(12);

                        for (int index = 0; index < group.units.size(); index++) {
                            Unit member = (Unit) group.units.elementAt(index);
                            if (group.containsUnit(member)) {
                                member.setState(9);
                            }
                        }
                        GameScreen.cursorY = 200;

                        executeScript();
                        GameScreen.cursorY = 210;

                    }
                } else if (action == 12) {

                    GameScreen.cursorY = 70;
                    float speedFactor = group.speed / 6.0F;
                    int progress = (int) ((speedFactor < 1.0F ? 1.0F : speedFactor) * animTime);
                    GameScreen.cursorY = 80;
                    // State 12 acts once, when progress passes 10 and animTime reaches 20.
                    if (progress >= 10 && progress != 10 && animTime >= 20) {
                        int stamina = 0;
                        int charm = 0;
                        int endurance = 0;
                        int wit = 0;

                        // Sums the four style scores of every pending shelf that has a product.
                        for (int index = 0; index < pending.size(); index++) {
                            Cell cell = (Cell) pending.elementAt(index);
                            if (cell.occupant != null) {
                                endurance += cell.getCasual();
                                stamina += cell.getUnderstated();
                                wit += cell.getLuxury();
                                charm += cell.getSexy();
                            }
                        }

                        // Each gain is the summed score minus waitTicks / 50 minus the character's
                        // matching stat, clamped to 0..10. Casual 25, waitTicks 100 and vigor 15
                        // give 8.
                        int penalty = waitTicks / 50;
                        int enduranceGain = endurance - penalty - board.getTotalVigor();
                        int staminaGain = stamina - penalty - board.getTotalFocus();
                        int witGain = wit - penalty - board.getTotalCharm();
                        int charmGain = charm - penalty - board.getTotalWit();
                        if (enduranceGain < 0) {
                            enduranceGain = 0;
                        } else if (enduranceGain > 10) {
                            enduranceGain = 10;
                        }

                        if (staminaGain < 0) {
                            staminaGain = 0;
                        } else if (staminaGain > 10) {
                            staminaGain = 10;
                        }

                        if (witGain < 0) {
                            witGain = 0;
                        } else if (witGain > 10) {
                            witGain = 10;
                        }

                        if (charmGain < 0) {
                            charmGain = 0;
                        } else if (charmGain > 10) {
                            charmGain = 10;
                        }

                        int statGain = witGain + (staminaGain + enduranceGain) + charmGain;
                        int bonus = 0;

                        for (int index = 0; index < group.units.size(); index++) {
                            bonus += ((Unit) group.units.elementAt(index)).board.sumSkillValue(4);
                        }

                        // An experience slot of the summed gains, the staff's skill 4 and 1 pays
                        // out after 50 ticks.
                        int slotValue = statGain + bonus + 1;
                        if (slotValue > 0) {
                            enqueueSlot(1, slotValue, 50);
                        }

                        // The unit leaves the wait list, the register resets and empties its
                        // queue, and staff go to state 14.
                        group.waitList.removeElement(this);
                        group.setMode(0);
                        group.clearQueue();

                        for (int index = 0; index < group.units.size(); index++) {
                            Unit member = (Unit) group.units.elementAt(index);
                            if (group.containsUnit(member)) {
                                member.setState(14);
                            }
                        }

                        int currentHour = gameState.getTimeOfDay() / 3600;
                        int chance = random.nextInt() % 3;
                        Cell dropCell;
                        int useDrop;
                        // Before hour 22, about one time in three, a random drop cell of the floor
                        // is chosen when it is busy and not of kind 16.
                        if (currentHour < 22 &&
                                gameState.drops[cityIndex].size() > 0 &&
                                chance == 0) {
                            int dropIndex = Math.abs(random.nextInt()) % gameState.drops[cityIndex].size();
                            dropCell = (Cell) gameState.drops[cityIndex].elementAt(dropIndex);
                            if (dropCell.isBusy() && dropCell.kind != 16) {
                                useDrop = 1;
                            } else {
                                useDrop = 0;
                            }
                        } else {
                            dropCell = null;
                            useDrop = 0;
                        }

                        // Command 11 is inserted at the head. addUnitCommand clears the script
                        // first, so on that path only the move and command 34 remain.
                        queueTimedCommand(11, 0);
                        animFrame = 20;
                        if (useDrop == 1) {
                            queue.addElement(dropCell);
                            queueCommand(3);
                        } else {
                            addUnitCommand();
                        }

                        // Command 34 goes to the very head, so plan starts run before anything
                        // else.
                        queueTimedCommand(34, 0);
                        int decline = 0;
                        int period;
                        // period is 40 when playRecord.values[40] is 1 or 3, otherwise 20.
                        if (gameState.playRecord.values[40] != 0) {
                            if (gameState.playRecord.values[40] == 1) {
                                period = 40;
                            } else if (gameState.playRecord.values[40] == 3) {
                                period = 40;
                            } else {
                                int[] values = gameState.playRecord.values;
                                period = 20;
                            }
                        } else {
                            period = 20;
                        }

                        // Whenever values[81] is a multiple of period, values[129] and values[130]
                        // move one step toward a bound picked by values[40]: up to 20 for 0, up to
                        // 10 for 1, down to -10 for 3, down to -20 for 4, and toward 0 otherwise.
                        // Each step also advances its counter.
                        if (gameState.playRecord.values[81] % period == 0) {
                            if (gameState.playRecord.values[81] != Integer.MAX_VALUE) {
                                if (gameState.playRecord.values[40] == 0) {
                                    if (gameState.playRecord.values[129] < 20) {
                                        gameState.playRecord.values[129]++;
                                        gameState.playRecord.values[81]++;
                                    } else {
                                        // period -1 marks a bound reached, which skips the
                                        // adjustment below.
                                        period = -1;
                                    }
                                } else if (gameState.playRecord.values[40] == 1) {
                                    if (gameState.playRecord.values[129] < 10) {
                                        gameState.playRecord.values[129]++;
                                        gameState.playRecord.values[81]++;
                                    } else {
                                        period = -1;
                                    }
                                } else if (gameState.playRecord.values[40] == 3) {
                                    if (gameState.playRecord.values[129] > -10) {
                                        gameState.playRecord.values[129]--;
                                        gameState.playRecord.values[81]++;
                                    } else {
                                        period = -1;
                                    }
                                } else if (gameState.playRecord.values[40] == 4) {
                                    if (gameState.playRecord.values[129] > -20) {
                                        gameState.playRecord.values[129]--;
                                        gameState.playRecord.values[81]++;
                                    } else {
                                        period = -1;
                                    }
                                } else if (gameState.playRecord.values[129] == 0) {
                                    period = -1;
                                } else if (gameState.playRecord.values[129] > 0) {
                                    gameState.playRecord.values[129]--;
                                    gameState.playRecord.values[81]++;
                                } else if (gameState.playRecord.values[129] < 0) {
                                    gameState.playRecord.values[129]++;
                                    gameState.playRecord.values[81]++;
                                    // Stepping up from a negative value marks a decline.
                                    decline = 1;
                                }
                            }

                            if (gameState.playRecord.values[82] != Integer.MAX_VALUE) {
                                if (gameState.playRecord.values[40] == 0) {
                                    if (gameState.playRecord.values[130] < 20) {
                                        gameState.playRecord.values[130]++;
                                        gameState.playRecord.values[82]++;
                                    }
                                } else if (gameState.playRecord.values[40] == 1) {
                                    if (gameState.playRecord.values[130] < 10) {
                                        gameState.playRecord.values[130]++;
                                        gameState.playRecord.values[82]++;
                                    }
                                } else if (gameState.playRecord.values[40] == 3) {
                                    if (gameState.playRecord.values[130] > -10) {
                                        gameState.playRecord.values[130]--;
                                        gameState.playRecord.values[82]++;
                                    }
                                } else if (gameState.playRecord.values[40] == 4) {
                                    if (gameState.playRecord.values[130] > -20) {
                                        gameState.playRecord.values[130]--;
                                        gameState.playRecord.values[82]++;
                                    }
                                } else if (gameState.playRecord.values[130] == 0) {
                                    period = -1;
                                } else if (gameState.playRecord.values[130] > 0) {
                                    gameState.playRecord.values[130]--;
                                    gameState.playRecord.values[82]++;
                                } else if (gameState.playRecord.values[130] < 0) {
                                    gameState.playRecord.values[130]++;
                                    gameState.playRecord.values[82]++;
                                    decline = 1;
                                }
                            }

                            // While values[81] / period is 20 or less, brand and popularity change
                            // by 10 within 50..950. For values[40] 2 the direction follows
                            // decline, other values outside 0 and 1 raise them, and 0 and 1 lower
                            // them.
                            if (period != -1 && gameState.playRecord.values[81] / period <= 20) {
                                if (gameState.playRecord.values[40] == 2) {
                                    if (decline == 0) {
                                        if (gameState.getBrand() < 950) {
                                            gameState.addFunds(10);
                                        }

                                        if (gameState.getPopularity() < 950) {
                                            gameState.addHappiness(10);
                                        }
                                    } else {
                                        if (gameState.getBrand() > 50) {
                                            gameState.spendFunds(10);
                                        }

                                        if (gameState.getPopularity() > 50) {
                                            gameState.spendHappiness(10);
                                        }
                                    }
                                } else if (gameState.playRecord.values[40] != 0 && gameState.playRecord.values[40] != 1) {
                                    if (gameState.getBrand() < 950) {
                                        gameState.addFunds(10);
                                    }

                                    if (gameState.getPopularity() < 950) {
                                        gameState.addHappiness(10);
                                    }
                                } else {
                                    if (gameState.getBrand() > 50) {
                                        gameState.spendFunds(10);
                                    }

                                    if (gameState.getPopularity() > 50) {
                                        gameState.spendHappiness(10);
                                    }
                                }
                            }
                        }
                    }
                    GameScreen.cursorY = 90;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 16) {
                    GameScreen.cursorY = 100;

                    selectTarget();

                    GameScreen.cursorY = 110;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 18) {
                    GameScreen.cursorY = 120;
                    // On its first tick state 18 looks for a staff member in state 17 whose kind-9
                    // node shares an edge with this unit's node.
                    if (animTime == 1) {
                        GameScreen.cursorY = 130;
                        Unit partner = null;
                        for (int index = 0; index < gameState.floorStaff[cityIndex].length; index++) {
                            Unit candidate = gameState.floorStaff[cityIndex][index];
                            if (candidate.action == 17 && candidate.location.kind == 9) {
                                int edgeIndex = 0;
                                int touching;
                                while (true) {
                                    if (edgeIndex >= candidate.location.edges.length) {
                                        touching = 0;
                                        break;
                                    }
                                    Segment edge = candidate.location.edges[edgeIndex];
                                    if (edge.ends[0] == location ||
                                            edge.ends[1] == location) {
                                        touching = 1;
                                        partner = candidate;
                                        break;
                                    }
                                    edgeIndex++;
                                }

                                if (touching == 1) {
                                    break;
                                }
                            }
                        }

                        GameScreen.cursorY = 140;
                        // Without a partner the unit replans.
                        if (partner == null) {
                            clearHistory();
                            setPosition(16, 1);
                            queueCommand(3);
                        } else {
                            RouteNode own = location;
                            RouteNode other = partner.location;
                            int direction = 0;
                            // The unit faces the partner's diagonal quadrant and the partner faces
                            // back: 0 with 2 and 1 with 3.
                            if (own.posX < other.posX &&
                                    own.posY > other.posY) {
                                direction = 0;
                            } else if (own.posX < other.posX &&
                                    own.posY < other.posY) {
                                direction = 1;
                            } else if (own.posX > other.posX &&
                                    own.posY < other.posY) {
                                direction = 2;
                            } else if (own.posX > other.posX &&
                                    own.posY > other.posY) {
                                direction = 3;
                            }

                            facing = direction;
                            if (direction == 0) {
                                partner.facing = 2;
                            } else if (direction == 2) {
                                partner.facing = 0;
                            } else if (direction == 1) {
                                partner.facing = 3;
                            } else {
                                partner.facing = 1;
                            }

                            // The partner is told its lines: two balloons from positionTable with
                            // 20- and 60-tick waits, then state 1 and a new plan.
                            partner.clearHistory();
                            partner.setState(18);
                            int lineIndex = Math.abs(random.nextInt()) % GameState.positionTable.length;
                            partner.setBounds(22,
                                    GameState.positionTable[lineIndex][0], 15, 0);
                            partner.setPosition(0, 20);
                            partner.setBounds(22,
                                    GameState.positionTable[lineIndex][1], 15, 0);
                            partner.setPosition(0, 60);
                            partner.setPosition(16, 1);
                            partner.queueCommand(25);
                            // The reply comes after 40 ticks. Roll 0 (1 in 6) uses altTable[1] and
                            // gives no reward; rolls 1..5 use altTable[0] and give a kind-0 slot
                            // of that size.
                            setPosition(0, 40);
                            int roll = Math.abs(random.nextInt()) % 6 + 0;
                            int table;
                            if (roll == 0) {
                                table = 1;
                            } else {
                                table = 0;
                            }

                            int replyIndex = Math.abs(random.nextInt()) % GameState.altTable[table].length;
                            setBounds(22,
                                    GameState.altTable[table][replyIndex], 15, 0);
                            setPosition(0, 20);
                            if (roll > 0) {
                                queueCommand3(21, 0, roll);
                            }

                            setPosition(0, 20);
                            queueCommand(34);
                            queueCommand(3);
                        }

                        GameScreen.cursorY = 150;
                    } else {
                        int currentTime = animTime;
                    }

                    GameScreen.cursorY = 160;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 36) {
                    GameScreen.cursorY = 170;
                    gameState.getTimeOfDay();
                    Board player = gameState.floors[cityIndex];
                    GameScreen.cursorY = 180;
                    // Phase 3 ends the show for a seated unit. The endless wait is removed and the
                    // card's minimum value is credited at the head through commands 23 and 21. A
                    // rolled bonus follows in the next free place.
                    if (player.phase == 3) {
                        setAnchor(-1, -1, -1);
                        setState(1);
                        removeFirstHistory();
                        int slot = gameState.floors[cityIndex].cardIndex;
                        Card card = gameState.shows[slot];
                        int bonusSlot = 0;
                        if (card.minValue > 0) {
                            queueCommandTriple(23, card.minValue, 0);
                            queueCommand4(21, 6, card.minValue, 1);
                            bonusSlot = 2;
                        }

                        int bonus = card.rollBonus();
                        if (bonus > 0) {
                            queueCommand4(21, 0, bonus, bonusSlot);
                        }
                    } else if (player.phase == 2) {
                        // Each action lasts for cooldown2 ticks. One in twenty choices plays an
                        // attack animation for 30 ticks, and the rest walk for 1 to 20 ticks.
                        if (cooldown2 <= 0) {
                            if (random.nextInt() % 20 == 0) {
                                int param = Math.abs(random.nextInt()) % 100;
                                int soundIndex = Math.abs(random.nextInt()) % GameState.bcTable.length;
                                setAnchor(GameState.bcTable[soundIndex], 30, param);
                                mode = STATE_ATTACK;
                                cooldown2 = 30;
                            } else {
                                mode = STATE_MOVE;
                                cooldown2 = Math.abs(random.nextInt()) % 20 + 1;
                            }
                        }
                        cooldown2--;
                    } else {
                        mode = STATE_IDLE;
                        cooldown2 = 0;
                    }
                    GameScreen.cursorY = 190;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 21 || action == 35) {
                    // States 21 and 35 are staff work, so a shopper found in them drops everything
                    // and snaps to a node.
                    clearHistory();
                    release();
                    group = null;
                    goal = null;
                    home = null;
                    location = null;
                    setState(16);

                } else {
                    GameScreen.cursorY = 200;
                    executeScript();
                    GameScreen.cursorY = 210;
                }
            }

            GameScreen.cursorY = 110;

            if (hour >= 22) {
                int longStay = 0;
                // A unit at the elevator (fixture kind 24) is allowed twice the idle time (4800
                // ticks) after hour 22 before being reset.
                if (group != null &&
                        group.machine != null &&
                        group.machine.kind == 24) {
                    // longStay selects the 4800-tick limit.
                    longStay = 1;
                }

                if (longStay == 0 && idleTicks > 2400 ||
                        longStay == 1 && idleTicks > 4800) {
                    reset();
                    idleTicks = 0;
                }
            }
        } else if (mode2 == 3) {
            GameScreen.cursorY = 120;
            GameScreen.cursorX = 1300;
            GameScreen.cursorY = 10;

            executeScript();
            GameScreen.cursorY = 20;

            GameScreen.cursorY = 130;

            // mode2 3 units idle for more than 2400 ticks clear their floor with command 18 and
            // reset.
            if (idleTicks > 2400 && action != 0) {
                queueCommand(18);
                executeScript();
                reset();
                setState(0);
                idleTicks = 0;
            }
        } else if (mode2 == 4) {
            GameScreen.cursorY = 140;

            takeTurn();
            GameScreen.cursorY = 150;

            // mode2 4 units follow the same night rule as staff, but only outside state 0.
            if (hour >= 22 && action != 0 && idleTicks > 2400 &&
                    gameState.activeCount <= 0) {
                reset();
                idleTicks = 0;
            }
        }
        GameScreen.cursorY = 160;

        // mirror this unit's state onto the linked child unit
        if (childUnit != null) {
            // In the paying and serving states the child is shown in state 1 from tick 0;
            // otherwise it copies the state and timer.
            if (action != 3 &&
                    action != 10 &&
                    action != 11 &&
                    action != 12 &&
                    action != 23 &&
                    action != 24 &&
                    action != 27) {
                childUnit.action = action;
                childUnit.animTime = animTime;
            } else {
                childUnit.action = 1;
                childUnit.animTime = 0;
            }

            // The child also copies the cell, floor, facing, active flag and position.
            childUnit.group = group;
            childUnit.cityIndex = cityIndex;
            childUnit.facing = facing;
            childUnit.active = active;
            childUnit.posX = posX;
            childUnit.posY = posY;
        }

        GameScreen.cursorY = 170;
    }

	/**
	 * Draws the unit at screen point (x, y) for its current action. frame is the caller's tick
	 * count, and cursorY records the action for the error trace.
	 */
	public final void drawUnit(Graphics canvas, int x, int y, int frame) {
		try {
			GameScreen.cursorX = 1000;
			GameScreen.cursorY = this.action;
			// Shoppers need all three outfit indexes; staff have no body index and need only the
			// other two.
			if (this.mode2 == 0) {
				if (this.bodyIndex == -1 || this.facing2 == -1 || this.capIndex == -1) {
					return;
				}
			} else if (this.mode2 == 1 && (this.facing2 == -1 || this.capIndex == -1)) {
				return;
			}
			// A unit with a child and a unit with a link are shifted 5 by 2 pixels in opposite
			// directions along their facing, so the pair stands side by side.
			if (this.childUnit != null) {
				if (this.facing == 0) {
					x -= 5;
					y -= 2;
				} else if (this.facing == 2) {
					x += 5;
					y += 2;
				} else if (this.facing == 3) {
					x -= 5;
					y += 2;
				} else if (this.facing == 1) {
					x += 5;
					y -= 2;
				}
			}
			if (this.linked != null) {
				if (this.facing == 0) {
					x += 5;
					y += 2;
				} else if (this.facing == 2) {
					x -= 5;
					y -= 2;
				} else if (this.facing == 3) {
					x += 5;
					y -= 2;
				} else if (this.facing == 1) {
					x -= 5;
					y += 2;
				}
			}
			// States 30 and 0 are not drawn.
			if (this.action == 30 || this.action == 0) {
				return;
			}
			// Walking poses: states 2, 16 and 40 bob every 4 frames.
			if (this.action == 2 || this.action == 16 || this.action == 40) {
				drawSpriteAnimated(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame, 4);
			} else if (this.action == 3) {
				int baseBodyIndex = this.bodyIndex, baseCapIndex = this.facing2, baseHatIndex = this.capIndex, baseFacing = this.facing, baseMode2 = this.mode2;
				Transfer transfer = null;
				game.data.Unit target = null;
				// State 3 shows the goods being taken. Item i appears at frame 5*i and rises 2
				// pixels per frame for 6 frames. It is hidden once the next one has risen, except
				// for the last. With 3 items at frame 12 only items 1 and 2 show.
				if (this.enemies.size() > 0) {
					transfer = (Transfer) this.enemies.lastElement();
					target = transfer.target;
					int x2 = Integer.MAX_VALUE, y2 = Integer.MAX_VALUE;
					// Facings 0 and 3 draw the items before the body, so they appear behind it.
					if (baseFacing == 0) {
						y2 = y - 23;
						x2 = x;
					}
					if (baseFacing == 3) {
						y2 = y - 23;
						x2 = x - 20;
					}
					if (x2 != Integer.MAX_VALUE) {
						for (int i = 0; i < transfer.amount; i++) {
							int showFrame;
							if (i * 5 <= frame && (i + 1 >= transfer.amount || frame - ((i + 1) * 5) < 6)) {
								showFrame = frame - (i * 5);
								if (showFrame > 6) {
									showFrame = 6;
								}
								gameState.imageSetMain.sprites[23].draw(canvas, x2, y2 - (2 * showFrame), gameState.imageSetMain.images, target.dodge);
							}
						}
					}
				}
				int maleShirt = Character.bodyPalette[baseFacing];
				int maleBody = Character.sideFrames[baseFacing];
				int maleBelt = Character.hairPalette[baseFacing];
				if (baseMode2 == 1) {
					maleBody = Character.backFrames[baseFacing];
				}
				if (baseMode2 != 1) {
					GameState.drawSprite(canvas, x, y, gameState.tabSide.sprites[maleShirt], gameState.tabSide.images[baseBodyIndex], 0);
				}
				GameState.drawSprite(canvas, x, y, gameState.tabMenu.sprites[maleBody], gameState.tabMenu.images[baseCapIndex], frame < 8 ? 0 : 1);
				GameState.drawSprite(canvas, x, y, gameState.tabInfo.sprites[maleBelt], gameState.tabInfo.images[baseHatIndex], 0);
				// Facings 1 and 2 draw the items after the body, so they appear in front.
				if (this.enemies.size() > 0) {
					int x2 = Integer.MAX_VALUE, y2 = Integer.MAX_VALUE;
					if (baseFacing == 1) {
						x2 = x + 5;
						y2 = y - 21;
					} else if (baseFacing == 2) {
						x2 = (x - 20) + 2;
						y2 = y - 21;
					}
					if (x2 != Integer.MAX_VALUE) {
						for (int i = 0; i < transfer.amount; i++) {
							int showFrame;
							if (i * 5 <= frame && (i + 1 >= transfer.amount || frame - ((i + 1) * 5) < 6)) {
								showFrame = frame - (i * 5);
								if (showFrame > 6) {
									showFrame = 6;
								}
								gameState.imageSetMain.sprites[23].draw(canvas, x2, y2 - (2 * showFrame), gameState.imageSetMain.images, target.dodge);
							}
						}
					}
				}
			} else if (this.action == 10) {
				float rate = this.group.speed / 6.0F;
				if (rate < 1.0F) {
					rate = 1.0F;
				}
				// The icon moves with the same speed-scaled progress as update's action 10.
				int amount = (int) (rate * frame);
				drawSelectionIcon(canvas, x, y, amount, 0);
				drawUnitBody(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, 1);
			} else if (this.action == 7) {
				drawUnitBody(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, 0);
			} else if (this.action == 11) {
				drawStatusIcon(canvas, x, y, 0);
				drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
				for (int i = 0; i < this.enemies.size(); i++) {
					int startX, startY;

					// Each transfer's count rises from the shoulder (x + 20 on sides 0/1, x + 4
					// otherwise) starting interval ticks after the previous one, in step with the
					// payouts in update.
					if (this.group.side == 0 || this.group.side == 1) {
						startX = x + 20;
					} else {
						startX = x + 4;
					}
					startY = y - 20;
					Transfer transfer = (Transfer) this.enemies.elementAt(i);
					int showFrame, displayFrame = (int) (baseTicks / this.group.speed) * i;
					if (displayFrame < frame) {
						showFrame = frame - displayFrame;
						// Rises 3 pixels per frame for 2 frames, then 2 per frame, then 1 per
						// frame. After frame 5 it has risen 14 pixels.
						if (showFrame < firstTier) {
							startY -= firstStep * showFrame;
						} else if (showFrame < MAX_MOVES) {
							startY -= (firstStep * firstTier) + ((showFrame - firstTier) * colCount);
						} else {
							startY -= (firstStep * firstTier) + (colCount * (MAX_MOVES - firstTier)) + (showFrame - MAX_MOVES) * minLevel;
							// Once above maxHeight the count is held there until panelOffset +
							// baseRadius / speed frames, then hidden.
							if (startY < (y - 20) - maxHeight) {
								if (showFrame < panelOffset + (baseRadius / this.group.speed)) {
									startY = (y - 20) - maxHeight;
								} else {
									startX = startY = Integer.MAX_VALUE;
								}
							}
						}
						if (startY != Integer.MAX_VALUE)
							gameState.drawBanner(canvas, transfer.amount, transfer.target.dodge, startX, startY);
					}
				}
			} else if (this.action == 8) {
				drawLayeredSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, frame);
			} else if (this.action == 12) {
				float rate = this.group.speed / 6.0F;
				if (rate < 1.0F) {
					rate = 1.0F;
				}
				int amount = (int) (rate * frame);
				// State 12 shows the sliding icon while progress is under 10, then the normal pose
				// with its overlay.
				if (amount < 10) {
					drawSelectionIcon(canvas, x, y, amount);
					drawUnitBody(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, 0);
				} else {
					drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, 0);
				}
			} else if (this.action == 9) {
				float rate = this.group.speed / 6.0F;
				if (rate < 1.0F) {
					rate = 1.0F;
				}
				int amount = (int) (rate * frame);
				if (amount < 10) {
					drawUnitBody(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, 1);
				} else {
					drawPair(canvas, x, y, this.facing2, this.capIndex);
				}
			} else if (this.action == 13) {
				int facing2 = this.facing2, hatIndex = this.capIndex, facing = this.facing, shirtColor = Character.hatOffsets[facing], pantsColor = Character.glovePalette[facing];

				gameState.imageSetMain.sprites[35].draw(canvas, x, y, gameState.imageSetMain.images, facing);
				// The arm level climbs 0..5 over the first 24 frames. It then cycles 6..9 every 22
				// frames for repeatCount cycles and ends at 10.
				int phase = (frame - 24) % 22, level;
				if (frame < 24) {
					level = frame / 4;
				} else if (frame < 24 + (22 * this.group.repeatCount)) {
					if (phase < 4) level = 6;
					else if (phase < 8) level = 7;
					else if (phase < 12) level = 8;
					else level = 9;
				} else {
					level = 10;
				}
				// At levels 7 and 8 the product sprite is held at a hand offset for the facing.
				if (this.group != null && this.group.occupant != null && (level == 7 || level == 8)) {
					int x1, y1;
					if (facing == 0 || facing == 1) {
						if (level == 7) {
							y1 = y - 19;
							x1 = x + 4;
						} else {
							y1 = y - 24;
							x1 = x + 1;
						}
						if (facing == 0) {
							gameState.imageSetMain.sprites[23].draw(canvas, x1, y1, gameState.imageSetMain.images, this.group.occupant.dodge);
						} else if (facing == 1) {
							gameState.imageSetMain.sprites[23].draw(canvas, x1, y1, gameState.imageSetMain.images, this.group.occupant.dodge);
						}
					}
					if (facing == 3 || facing == 2) {
						if (level == 7) {
							y1 = y - 19;
							x1 = x - 22;
						} else {
							y1 = y - 24;
							x1 = x - 19;
						}
						if (facing == 3) {
							gameState.imageSetMain.sprites[23].draw(canvas, x1, y1, gameState.imageSetMain.images, this.group.occupant.dodge);
						} else if (facing == 2) {
							gameState.imageSetMain.sprites[23].draw(canvas, x1, y1, gameState.imageSetMain.images, this.group.occupant.dodge);
						}
					}
				}
				GameState.drawSprite(canvas, x, y, gameState.tabMenu.sprites[shirtColor], gameState.tabMenu.images[facing2], level);
				GameState.drawSprite(canvas, x, y, gameState.tabInfo.sprites[pantsColor], gameState.tabInfo.images[hatIndex], level);
			} else if (this.action == 20) {
				int hatIndex = this.capIndex, facing = this.facing;
				int shorts = Character.extraStats[facing], shirtColor = Character.capPalette[facing];
				// State 20 plays a 15-frame loop, one frame per 4 ticks. The gauge reaches 1000
				// when frame equals maxValue, the tick at which update ends the setup.
				GameState.drawSprite(canvas, x, y, gameState.tabMenu.sprites[shorts], gameState.tabMenu.images[this.facing2], (frame / 4) % 15);

				gameState.tabMenu.sprites[40].draw(canvas, x, y, gameState.tabMenu.images, (frame / 4) % 15);
				GameState.drawSprite(canvas, x, y, gameState.tabInfo.sprites[shirtColor], gameState.tabInfo.images[hatIndex], (frame / 4) % 15);
				int index = (frame / 4) % 15;
				int phase = (frame / 4) % 5;
				if (phase < 3) {
					if (index >= 0 && index <= 5) {
						gameState.imageSetMain.sprites[119].draw(canvas, x - 11, y - 31, gameState.imageSetMain.images, phase);
					} else {
						gameState.imageSetMain.sprites[119].draw(canvas, x - 8, y - 26, gameState.imageSetMain.images, phase);
					}
				}

				if (frame > 0) {
					gameState.imageSetMain.drawFrame(canvas, x - 23, y - 35, 34, 0);
					GameState.drawGauge(canvas, x - 23, y - 35, gameState.imageSetMain.sprites[34], gameState.imageSetMain.images, 2, frame * 1000 / this.maxValue, 1000);
				}
			} else if (this.action == 21 || this.action == 35) {
				int hairIndex, hatIndex;
				int amount, max = 0;
				if (this.group.machine.kind == 60) {
					hairIndex = 2;
					hatIndex = y - 15;
					amount = x + 5;
				} else {
					hairIndex = 1;
					hatIndex = y - 8 - 8 - 6;
					amount = x - 13 - 8 + 15;
				}
				int box = 1;
				int bar;
				// The bar is delay for state 21, 0 for state 35 and the frame otherwise. 50 * bar
				// / 100 reaches the gauge's 1000 when delay hits 2000, the tick at which update
				// makes its pick.
				if (this.action == 21) {
					bar = this.delay;
				} else if (this.action == 35) {
					box = 0;
					bar = 0;
				} else {
					bar = frame;
				}
				int shirtColor = Character.shoePalette[hairIndex];
				int transfer = -1, temp = -1, lift = 0;
				// From bar 20 on, the arm alternates every 4 ticks and the effect grows one step
				// per 20 ticks, up to 2.
				if (bar >= 20) {
					max = ((bar / 4) % 2) + 1;
					transfer = (bar / 4) % 2;
					temp = (bar - 20) / 20;
					if (temp > 2)
						temp = 2;
					lift = transfer;
				}
				if (this.group.side == 0) {
					gameState.imageSetMain.sprites[52].draw(canvas, amount - 8 + 7, hatIndex - 15 - 3, gameState.imageSetMain.images, max);
					GameState.drawSprite(canvas, amount + 6 + 1, hatIndex + lift - 3, gameState.tabInfo.sprites[shirtColor], gameState.tabInfo.images[this.capIndex], 0);
					if (transfer >= 0) {
						gameState.imageSetMain.sprites[49].draw(canvas, amount - 16 + 6, hatIndex - 13 - 3, gameState.imageSetMain.images, transfer);
					}
					if (temp >= 0) {
						gameState.imageSetMain.sprites[51].draw(canvas, amount - 2 + 6, hatIndex + 2 - 4, gameState.imageSetMain.images, temp);
					}

					if (box == 1) {
						gameState.imageSetMain.drawFrame(canvas, amount-23, hatIndex-40, 34, 0);
						GameState.drawGauge(canvas, amount-23, hatIndex-40, gameState.imageSetMain.sprites[34], gameState.imageSetMain.images, 5, 50*bar/100, 1000);
					}
				} else {
					gameState.imageSetMain.sprites[52].draw(canvas, amount - 6 + 7, hatIndex - 15 - 3, gameState.imageSetMain.images, max);
					GameState.drawSprite(canvas, amount + 9, hatIndex + lift - 3, gameState.tabInfo.sprites[shirtColor], gameState.tabInfo.images[this.capIndex], 0);
					if (transfer >= 0) {
						gameState.imageSetMain.sprites[49].draw(canvas, amount - 8, hatIndex - 13 - 4, gameState.imageSetMain.images, transfer);
					}
					if (temp >= 0) {
						gameState.imageSetMain.sprites[51].draw(canvas, amount - 10 + 16, hatIndex + 2 - 5, gameState.imageSetMain.images, temp);
					}
					if (box == 1) {
						gameState.imageSetMain.drawFrame(canvas, amount-23, hatIndex-40, 34, 0);
						GameState.drawGauge(canvas, amount-23, hatIndex-40, gameState.imageSetMain.sprites[34], gameState.imageSetMain.images, 5, 50*bar/100, 1000);
					}
				}
			} else if (this.action == 22) {
				int hatIndex = this.capIndex, facing = this.facing;
				int shirt = Character.topFrames[facing], face = Character.faceIndexes[facing];
				GameState.drawSprite(canvas, x, y, gameState.tabMenu.sprites[shirt], gameState.tabMenu.images[facing2], (frame / 4) % 4);
				GameState.drawSprite(canvas, x, y + ((frame / 4) % 2), gameState.tabInfo.sprites[face], gameState.tabInfo.images[hatIndex], 0);
			} else if (this.action == 23) {
				int bodyIndex = this.bodyIndex, facing2 = this.facing2, hatIndex = this.capIndex;
				drawSelectionIcon(canvas, x, y, frame, 1);
				drawUnitBody(canvas, x, y, bodyIndex, facing2, hatIndex, this.facing, this.mode2, 1);
			} else if (this.action == 24) {
				int bodyIndex = this.bodyIndex, facing2 = this.facing2, hatIndex = this.capIndex;
				drawSelectionIcon(canvas, x, y, frame);
				drawUnitBody(canvas, x, y, bodyIndex, facing2, hatIndex, this.facing, this.mode2, 1);
			} else if (this.action == 25) {
				drawPair(canvas, x, y, this.facing2, this.capIndex);
			} else if (this.action == 27) {
				int startY, startX;
				// State 27 lowers icon sprite 25 one pixel per animTime tick.
				if (this.group.side == 0) {
					startY = (y - 24) + this.animTime;
					startX = x + 6;
				} else if (this.group.side == 1) {
					startY = (y - 24) + this.animTime;
					startX = x + 10;
				} else {
					startY = y;
					startX = x;
				}
				gameState.imageSetMain.sprites[25].draw(canvas, startX, startY, gameState.imageSetMain.images, 2, 0);
				drawStatusIcon(canvas, x, y, 1);
				drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
			} else if (this.action == 26) {
				if (this.animTime < 10) {
					drawLayeredSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, frame);
				} else {
					drawUnitBody(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, 1);
				}
			} else if (this.action == 28) {
				drawUnitBody(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, 1);
			} else if (this.action == 29) {
				drawLayeredSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, frame);
			} else if (this.action == 31) {
				drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				Cell group = this.group;
				if (linked != null) {
					group = this.linked.group;
				}
				if (group != null) {
					int level = 1;
					// The fixture sprite shows level 0 during frames 8..31 and level 1 otherwise.
					if (frame >= 8 && frame < 8 + 24) {
						level = 0;
					}
					gameState.imageSetSub.sprites[37].draw(canvas, group.posX, group.posY, gameState.imageSetSub.images, level, group.side);
				}
			} else if (this.action == 32) {

				Cell group = this.group;
				if (linked != null) {
					group = this.linked.group;
				}
				int bodyIndex = this.bodyIndex, hatIndex = this.capIndex, machine = group.machine.costI, facing = this.facing, mode = this.mode2, level = 0;
				// The level alternates every 8 frames until frame 16, then holds at 1. The fixture
				// sprite follows the machine's costI.
				level = (frame / 8) % 2;
				if ((frame / 8) > 1)
					level = 1;
				gameState.imageSetMain.sprites[80].draw(canvas, x + 4, y - 19 - level, gameState.imageSetMain.images, level, machine);

				int shirtColor = Character.bodyPalette[facing], maleBody = Character.sideFrames[facing], maleFace = Character.eyeFrames[facing];

				if (mode == 1)
					maleBody = Character.backFrames[facing];
				if (mode != 1) {
					GameState.drawSprite(canvas, x, y, gameState.tabSide.sprites[shirtColor], gameState.tabSide.images[bodyIndex], 0);
				}
				GameState.drawSprite(canvas, x, y, gameState.tabMenu.sprites[maleBody], gameState.tabMenu.images[facing2], level);
				GameState.drawSprite(canvas, x, y, gameState.tabInfo.sprites[maleFace], gameState.tabInfo.images[hatIndex], level);
			} else if (this.action == 33) {
				int bodyIndex = this.bodyIndex, hatIndex = this.capIndex, facing = this.facing;
				int shirt = Character.bodyPalette[facing];
				int hair = Character.bottomFrames[facing];
				int eye = Character.mouthFrames[facing];
				GameState.drawSprite(canvas, x, y, gameState.tabSide.sprites[shirt], gameState.tabSide.images[bodyIndex], 0);
				if (facing == 0 || facing == 3) {
					GameState.drawSprite(canvas, x, y, gameState.tabInfo.sprites[eye], gameState.tabInfo.images[hatIndex], 0);
				}
				GameState.drawSprite(canvas, x, y, gameState.tabMenu.sprites[hair], gameState.tabMenu.images[facing2], 0);
				if (facing == 1 || facing == 2) {
					GameState.drawSprite(canvas, x, y, gameState.tabInfo.sprites[eye], gameState.tabInfo.images[hatIndex], 0);
				}
			} else if (this.action == 34) {
				// State 34 shows walking until the unit reaches home, then the working pose.
				if (location != home) {
					drawSpriteAnimated(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame, 4);
				} else {
					int hatIndex = this.capIndex, facing = this.facing;
					int clothes = Character.clothFrames[facing];
					int eye = Character.sizeIndexes[facing];

					GameState.drawSprite(canvas, x, y, gameState.tabMenu.sprites[clothes], gameState.tabMenu.images[facing2], (frame / 8) % 2);
					GameState.drawSprite(canvas, x, y - ((frame / 8) % 2), gameState.tabInfo.sprites[eye], gameState.tabInfo.images[hatIndex], 0);
				}
			} else if (this.action == 17) {
				int tag = 0;
				int bodyIndex = this.bodyIndex, facing2 = this.facing2, hatIndex = this.capIndex, facing = this.facing, mode = this.mode2;
				int shirt = Character.bodyPalette[facing];
				int maleShirt = Character.walkFrames[facing];
				int shoeFacing;
				int shoeColor;
				try {
					if (mode == 1) {
						maleShirt = Character.shadowFrames[facing];
					}
					if (this.animFrame != -1) {
						maleShirt = Character.walkFramesAlt[facing];
					}
					tag = 10;
					// The shoe facing flips for the first 10 of every 80 frames, giving a step.
					tag = (frame / 10) % 8;
					if (facing == 0) {
						shoeFacing = tag == 0 ? 3 : 0;
					} else if (facing == 3) {
						shoeFacing = tag == 0 ? 0 : 3;
					} else if (facing == 1) {
						shoeFacing = tag == 0 ? 2 : 1;
					} else if (facing == 2) {
						shoeFacing = tag == 0 ? 1 : 2;
					} else {
						shoeFacing = facing;
					}
					tag = 20;
					shoeColor = Character.shoePalette[shoeFacing];
					tag = 30;
					if (this.animFrame != -1) {
						if (facing == 0 || facing == 3) {
							gameState.imageSetMain.sprites[this.animFrame].draw(canvas, x, y, gameState.imageSetMain.images, facing);
						}
					}
					tag = 40;
					if (mode != 1) {
						GameState.drawSprite(canvas, x, y, gameState.tabSide.sprites[shirt], gameState.tabSide.images[bodyIndex], 0);
					}
					tag = 50;
					GameState.drawSprite(canvas, x, y, gameState.tabMenu.sprites[maleShirt], gameState.tabMenu.images[facing2], 0);
					tag = 60;
					GameState.drawSprite(canvas, x, y, gameState.tabInfo.sprites[shoeColor], gameState.tabInfo.images[hatIndex], 0);
					tag = 70;
					if (this.animFrame != -1) {
						if (facing == 1 || facing == 2) {
							gameState.imageSetMain.sprites[this.animFrame].draw(canvas, x, y, gameState.imageSetMain.images, facing);
						}
					}
				} catch (Exception e) {
					// Prints the last drawing step reached and keeps the frame going.
					System.out.println("trace:" + mode + "\t" + tag + "\t" + bodyIndex + "\t" + shirt);
				}
			} else if (this.action == 4) {
				drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
			} else if (this.action == 5) {
				drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
				// The harvest sparkle shows during frames 72..95 after a job change.
				if (mode == STATE_HARVEST) {
					if (frame >= 72 && frame < 96) {
						int phase = (frame - 72) / 4;
						gameState.imageSetMain.sprites[118].draw(canvas, x, y - 20, gameState.imageSetMain.images, phase);
					}
				}
			} else if (this.action == 6) {
				drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
				// After a command-29 outfit change the character's own animation plays from frame
				// 20.
				if (mode == STATE_RETREAT) {
					if (frame >= 20) {
						board.drawAnimated(canvas, x, y, bodyIndex, facing2, capIndex, bodyIndex, facing2, capIndex, facing, mode2, frame - 20);
					}
				}

			} else if (this.action == 36) {
				if (mode == STATE_IDLE) {
					drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				} else if (mode == STATE_MOVE) {
					drawUnitLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				} else {
					drawLayeredSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, frame);
				}
			} else if (this.action == 37) {
				drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				gameState.imageSetSub.sprites[57].draw(canvas, this.group.posX, this.group.posY, gameState.imageSetSub.images, this.group.side);
			} else if (this.action == 39) {
				drawSpriteAnimated(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame, 2);
			} else if (this.action == 38) {
				if (mode == STATE_MOVE) {
					drawUnitLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				} else if (mode == STATE_IDLE) {
					drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				} else if (mode == STATE_ATTACK) {
					drawLayeredSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, frame);
				} else if (mode == PLAN_DEPTH) {
					drawSpriteAnimated(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, 1, 4);
				}
			} else {
				drawSpriteLayers(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
			}

			// Fixture effects are drawn only for units not linked to another.
			if (this.linked == null) {
				// State 4 plays the fixture's sprite forward, one level every 2 ticks up to 3;
				// state 6 plays it backwards.
				if (this.action == 4) {
					int phase = this.animTime, level = 0;
					level = phase / 2;
					if (level > 3)
						level = 3;
					if (this.group != null) {
						gameState.imageSetSub.sprites[Machine.codeF[this.group.side]].draw(canvas, this.group.posX, this.group.posY, gameState.imageSetSub.images, level);
					}
				}
				if (this.action == 5) {
					if (this.group != null) {
						// State 5 blinks the fixture every 8 ticks, and the harvest sparkle shows
						// during frames 20..51.
						gameState.imageSetSub.sprites[Machine.codeG[this.group.side]].draw(canvas, this.group.posX, this.group.posY, gameState.imageSetSub.images, (this.animTime / 8) % 2);
						if (mode == STATE_HARVEST) {
							if (frame >= 20 && frame < 52) {
								int phase = (frame - 20) / 4;
								if (phase > 3)
									phase = 3;
								gameState.imageSetMain.sprites[117].draw(canvas, x, y - 20, gameState.imageSetMain.images, phase);
							}
						}
					}
				}
				if (this.action == 6) {
					if (this.group != null) {
						int phase = this.animTime, level = 0;
						level = phase / 2;
						if (level > 3)
							level = 3;
						level = 3 - level;
						gameState.imageSetSub.sprites[Machine.codeF[this.group.side]].draw(canvas, this.group.posX, this.group.posY, gameState.imageSetSub.images, level);
					}
				}
				// The action-queue bubble is drawn last so it sits above everything else.
				drawStatusIcon(canvas, x, y);
			}
		} catch (Exception e) {
			// Drawing errors are only printed, so one bad unit does not stop the frame.
			System.out.println("error" + mode2 + "\t" + this.capIndex + "\t" + this.facing2);
		}
	}
}
