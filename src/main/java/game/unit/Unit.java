package game.unit;

import app.data.GameState;
import app.debug.Checkpoint;
import game.data.Card;
import game.data.Character;
import java.util.Random;
import java.util.Vector;
import ralrarex.android.math.geom.Vector2;
import ralrarex.android.ui.Graphics;

public final class Unit {
	private static GameState gameState;
	private static Random random;
	private static Vector2 fVector = new Vector2();
	public Character board;
	public int mode;
	public int[][] commandLog;
	public int historyCount;
	public Cell group;
	public Vector queue, enemies;
	public RouteNode location, goal;
	public int mode2, facing;
	public int cooldown2, animTime, action;
	public float f_posX, f_posY;
	public int[] path;
	public int bodyIndex, capIndex, facing2, animFrame, anchorX, anchorY, anchorH;

	public int attackTicks;
	public Vector pending, animations = new Vector(), pending2 = new Vector();

	public int[] actionKinds, actionArgs, actionExtras;

	public int cityIndex;

	public static int STATE_IDLE = 0, STATE_WANDER = 1, STATE_ATTACK = 2, PLAN_DEPTH = 3;
	/**
	 * hair -1 means no head layer. Heads for sock 0 and 3 draw under the body, those for 1 and 2
	 * over it. Frames 110 and 111 always draw last and alternate sub-frame every 4 ticks of skill.
	 */
	public static void drawSpriteLayers(Graphics g, int posX, int posY, int armor, int shoes, int weapon,
			int hair, int sock, int personal, int skill) {
		int bodyPalette = Character.bodyPalette[sock];
		int sideFrame = Character.sideFrames[sock];
		int back = Character.backFrames[sock];
		int side2 = personal == 1 ? back : sideFrame;
		int backPalette = hair != -1 ? Character.walkFramesAlt[sock] : side2;
		int socksPalette = Character.shoePalette[sock];
		if (hair != -1 && (sock == 0 || sock == 3) && hair != 110 && hair != 111)
			gameState.imageSetMain.frames[hair].draw(g, posX, posY, gameState.imageSetMain.palette, sock);
		if (personal != 1)
			GameState.drawTiles(g, posX, posY, gameState.tabSide.images[bodyPalette], gameState.tabSide.offsets[armor], 0);
		GameState.drawTiles(g, posX, posY, gameState.tabMenu.images[backPalette], gameState.tabMenu.offsets[shoes], 0);
		GameState.drawTiles(g, posX, posY, gameState.tabInfo.images[socksPalette], gameState.tabInfo.offsets[weapon], 0);
		if ((hair != -1 && (sock == 1 || sock == 2)) || hair == 110 || hair == 111)
			if (hair != 110 && hair != 111)
				gameState.imageSetMain.frames[hair].draw(g, posX, posY, gameState.imageSetMain.palette, sock);
			else
				gameState.imageSetMain.frames[hair].draw(g, posX, posY, gameState.imageSetMain.palette, skill / 4 % 2, sock);
	}
	/**
	 * Same layering as drawSpriteLayers, but animated by skill / steel. steel must be non-zero.
	 * Example: skill 12 with steel 4 gives frame 3 % 4 = 3 and a bob of 3 % 2 = 1.
	 */
	public static void drawSpriteAnimated(Graphics g, int posX, int posY, int armor, int shoes, int weapon,
			int hair, int sock, int personal, int skill, int steel) {
		int bodyPalette = Character.bodyPalette[sock];
		int sideFrame = Character.sideFrames[sock];
		int back = Character.backFrames[sock];
		// The order of the hair and personal tests is swapped here compared with drawSpriteLayers,
		// so personal == 1 takes precedence.
		int side2 = hair != -1 ? Character.walkFramesAlt[sock] : sideFrame;
		int backPalette = personal == 1 ? back : side2;
		int socksPalette = Character.shoePalette[sock];
		if (hair != -1 && (sock == 0 || sock == 3) && hair != 110 && hair != 111)
			gameState.imageSetMain.frames[hair].draw(g, posX, posY + skill / steel % 2,
					gameState.imageSetMain.palette, sock);
		if (personal != 1)
			GameState.drawTiles(g, posX, posY, gameState.tabSide.images[bodyPalette], gameState.tabSide.offsets[armor],
					skill / steel % 4);
		GameState.drawTiles(g, posX, posY, gameState.tabMenu.images[backPalette], gameState.tabMenu.offsets[shoes],
				skill / steel % 4);
		GameState.drawTiles(g, posX, posY + skill / steel % 2,
				gameState.tabInfo.images[socksPalette],
				gameState.tabInfo.offsets[weapon], 0);
		if ((hair != -1 && (sock == 1 || sock == 2)) || hair == 110 || hair == 111)
			if (hair != 110 && hair != 111)
				gameState.imageSetMain.frames[hair].draw(g, posX, posY + skill / steel % 2,
						gameState.imageSetMain.palette, sock);
			else
				gameState.imageSetMain.frames[hair].draw(g, posX, posY + skill / steel % 2,
						gameState.imageSetMain.palette, skill / steel % 2, sock);
	}
	/**
	 * Steps f_posX/f_posY one increment toward (sx, sy) and returns true once the unit stands on
	 * it. The delta is source minus target, so the offset grows toward sx, sy. The first check
	 * truncates to int, so a gap below one pixel on both axes snaps straight onto the destination.
	 */
	private boolean moveToward(float tx, float ty, float sx, float sy, int amount) {
		boolean b = false;
		if ((int) Math.abs(tx - sx) != 0 || (int) Math.abs(ty - sy) != 0) {
			float f1 = sx - tx;
			float f2 = sy - ty;
			fVector.set(f1, f2);
			fVector.normalize();
			float m = 0;
			// purely horizontal moves take a larger step
			if (f2 == 0)
				m = fVector.x * ((float) amount / 80.0F);
			else
				m = fVector.x * ((float) amount / 100.0F);
			float m2 = fVector.y * ((float) amount / 100.0F);
			f_posX += m;
			f_posY += m2;
			// The four quadrant checks overlap on zero deltas; the last matching one wins, so a
			// purely vertical or horizontal move ends with whichever assignment comes later.
			if (f1 >= 0 && f2 >= 0)
				facing = 1;
			if (f1 <= 0 && f2 <= 0)
				facing = 3;
			if (f1 >= 0 && f2 <= 0)
				facing = 0;
			if (f1 <= 0 && f2 >= 0)
				facing = 2;
			if (f_posX != sx || f_posY != sy) {
				// Snaps onto the destination when the remaining offset on each axis is no larger
				// than this step, so the next call cannot overshoot and oscillate.
				if (Math.abs(f1) <= Math.abs(m) && Math.abs(f2) <= Math.abs(m2)) {
					f_posX = sx;
					f_posY = sy;
					b = true;
				}
			} else
				b = true;
		} else {
			f_posX = sx;
			f_posY = sy;
			b = true;
		}
		return b;
	}
	/**
	 * Applies the action from location to the node at (i, j). On success group is dropped and a
	 * command sequence is queued; b picks the short branch or the long one that resets history and
	 * motion first.
	 */
	private boolean attackTile(Board stage, int i, int j, boolean b) {
		boolean b2 = false;
		RouteNode rn = stage.graph.findNode(i, j);
		b2 = applyAction(location, rn);
		if (b2) {
			group = null;
			if (b) {
				addEvent(1, 330);
				// Math.abs of Integer.MIN_VALUE stays negative, so these modulo picks can in rare
				// cases give a negative index.
				if (Math.abs(random.nextInt()) % 2 == 0) {
					int r3 = Math.abs(random.nextInt()) % GameState.idleSprites.length;
					setBounds(22, GameState.idleSprites[r3], 20, 0);
				}
				queueCommand(19);
				addEvent(0, 20);
				addEvent(30, 20);
			} else {
				release();
				clearHistory();
				setMotion(34);
				addEvent(1, board.computeCost());
				int r3 = Math.abs(random.nextInt()) % GameState.idleSprites.length;
				int r2 = Math.abs(random.nextInt()) % 30 + 5;
				setBounds(22, GameState.idleSprites[r3], 20, r2);
				queueCommand3(0, 60, 0);
				queueCommand3(24, rn.posX, rn.posY);
				addEvent(16, 1);
				queueCommand(25);
			}
		}
		return b2;
	}
	/**
	 * Scans routes 1 then 0 and returns the first usable one, also storing it in path. A route
	 * whose second entry is Integer.MAX_VALUE is treated as empty. Returns null when no route
	 * qualifies.
	 */
	private int[] chooseRoute(Board stage, boolean b) {
		if (stage.routeCount() > 0) {
			for (int i = 1; i >= 0; i--) {
				if (stage.routes[i][1] == Integer.MAX_VALUE)
					continue;
				int k = stage.routes[i][2];
				int l = stage.routes[i][3];
				boolean b2 = false;
				// a route already taken by another unit is skipped
				if (!b)
					for (int i2 = 0; i2 < gameState.grid.length; i2++)
						for (int j2 = 0; j2 < gameState.grid[i2].length; j2++) {
							Unit c = gameState.grid[i2][j2];
							// Routes are compared by array identity, so only a unit holding this
							// exact row blocks it, not an equal copy.
							if (c != this && c.path == stage.routes[i])
								b2 = true;
						}
				if (b2 == true)
					continue;
				// When the stage side differs from attackTicks, the unit only queues the stage
				// label and command 3 instead of acting on the tile.
				if (stage.side != attackTicks) {
					release();
					clearHistory();
					queue.addElement(stage.label);
					queueCommand(3);
					path = stage.routes[i];
					return stage.routes[i];
				}
				if (attackTile(stage, k, l, b)) {
					path = stage.routes[i];
					return stage.routes[i];
				}
				// A failed attack clears the target cell before the next route is tried.
				stage.clearCell(k, l);
			}
		}
		return null;
	}
	private void addUnitCommand() {
		clearHistory();
		release();
		Cell cell = findNearbyUnit(cityIndex);
		queue.addElement(cell);
		queueCommand(3);
	}
	/**
	 * Static gameState and random are created lazily, so the first unit shares them with every
	 * later one. Position -100, -100 keeps a new unit off screen until it is placed.
	 */
	private void init() {
		if (gameState == null)
			gameState = GameState.getInstance();
		if (random == null) {
			random = new Random();
		}
		f_posX = -100;
		f_posY = -100;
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
		for (int i = 0; i < actionKinds.length; i++) {
			actionKinds[i] = Integer.MAX_VALUE;
			actionArgs[i] = 0;
			actionExtras[i] = -1;
		}
		attackTicks = 1;
		pending = new Vector();
	}
	/**
	 * Callers must keep cityIndex above zero; at zero the decrement indexes battles[-1].
	 */
	private void previousStage() {
		cityIndex--;
		location = gameState.battles[cityIndex].start;
		f_posX = location.posX;
		f_posY = location.posY;
		facing = 1;
		setMotion(30);
	}
	/**
	 * Callers must keep cityIndex below the last stage index, or battles is overrun.
	 */
	private void nextStage() {
		cityIndex++;
		location = gameState.battles[cityIndex].end;
		f_posX = location.posX;
		f_posY = location.posY;
		facing = 1;
		setMotion(30);
	}
	// shifts later entries down one row to make room at index r2
	private void insertCommand(int i, int k, int l, int n, int r2) {
		for (int m2 = historyCount; m2 >= r2; m2--) {
			commandLog[m2 + 1][0] = commandLog[m2][0];
			commandLog[m2 + 1][1] = commandLog[m2][1];
			commandLog[m2 + 1][2] = commandLog[m2][2];
			commandLog[m2 + 1][3] = commandLog[m2][3];
		}
		commandLog[r2][0] = i;
		commandLog[r2][1] = k;
		commandLog[r2][2] = l;
		commandLog[r2][3] = n;
		historyCount++;
	}	
	private static void drawPair(Graphics g, int posX, int posY, int weapon, int shoes) {
		int color = Character.hairOffsets[2];
		int sockcolor = Character.socksPalette[2];
		GameState.drawTiles(g, posX, posY, gameState.tabMenu.images[color], gameState.tabMenu.offsets[weapon], 0);
		GameState.drawTiles(g, posX, posY, gameState.tabInfo.images[sockcolor], gameState.tabInfo.offsets[shoes], 0);
	}
	private void drawUnitBody(Graphics g, int posX, int posY, int armor, int shoes, int weapon, int sock,
			int personal, int frame) {
		// The weapon floats above a group with zero health, bobbing one pixel with frame.
		if (group != null && group.stats.health == 0 && group.weapon != null) {
			gameState.imageSetMain.frames[23].draw(g, posX, posY - (24 + frame % 2),
					gameState.imageSetMain.palette, group.weapon.frame);
		}
		int bodyPalette = Character.bodyPalette[sock];
		int sideFrame = Character.altSideFrames[sock];
		int back = Character.altBackFrames[sock];
		int side2 = personal == 1 ? back : sideFrame;
		int backPalette = Character.hairPalette[sock];
		if (personal != 1)
			GameState.drawTiles(g, posX, posY, gameState.tabSide.images[bodyPalette], gameState.tabSide.offsets[armor], 0);
		GameState.drawTiles(g, posX, posY, gameState.tabMenu.images[side2], gameState.tabMenu.offsets[shoes],
				frame % 2);
		GameState.drawTiles(g, posX, posY + (1 - (frame % 2)), gameState.tabInfo.images[backPalette],
				gameState.tabInfo.offsets[weapon], 0);
	}
	private static void drawUnitLayers(Graphics g, int posX, int posY, int armor, int shoes, int weapon,
			int hair, int sock, int personal, int skill) {
		int bodyPalette = Character.bodyPalette[sock];
		int sideFrame = Character.sideFrames[sock];
		int back = Character.backFrames[sock];
		int side2 = personal == 1 ? back : sideFrame;
		int backPalette = hair != -1 ? Character.walkFramesAlt[sock] : side2;
		int socksPalette = Character.shoePalette[sock];
		if (personal != 1)
			GameState.drawTiles(g, posX, posY, gameState.tabSide.images[bodyPalette], gameState.tabSide.offsets[armor], 0);
		// One-pixel bob toggles every 8 ticks of skill, e.g. skill 8 to 15 draws one pixel lower.
		GameState.drawTiles(g, posX, posY + skill / 8 % 2, gameState.tabMenu.images[backPalette],
				gameState.tabMenu.offsets[shoes],
				0);
		GameState.drawTiles(g, posX, posY + skill / 8 % 2,
				gameState.tabInfo.images[socksPalette],
				gameState.tabInfo.offsets[weapon], 0);
	}
	/**
	 * Fills the first slot that is free (Integer.MAX_VALUE) or negative. When all four slots are
	 * taken the request is dropped silently.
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
	 * The Integer.MAX_VALUE marker leaves the row untouched but still advances historyCount,
	 * reserving an empty slot.
	 */
	private void recordCommand(int i, int k, int l, int n) {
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
	private void drawSelectionIcon(Graphics g, int posX, int posY, int frame) {
		if (group.variant == 0) {
			// The icon drifts diagonally one pixel per 3 frames; variants other than 0 and 1 draw
			// at the unmodified spot.
			posX = posX + 15 - 5 - frame / 3;
			posY = posY - 9 + 3 + frame / 3;
		} else if (group.variant == 1) {
			posX = posX + 11 + 2 - frame / 3;
			posY = posY - 8 - 2 + frame / 3;
		}
		gameState.imageSetMain.frames[25].draw(g, posX, posY, gameState.imageSetMain.palette, 1, 0);
	}
	private void drawStatusIcon(Graphics g, int posX, int posY, int frame) {
		if (group.variant == 0) {
			posX = posX + 9;
			posY = posY - 6;
		} else if (group.variant == 1) {
			posX = posX + 13;
			posY = posY - 6;
		}
		gameState.imageSetMain.frames[25].draw(g, posX, posY, gameState.imageSetMain.palette, frame, 0);
	}
	/**
	 * Looks in order for an occupant at i, then below i, then above cityIndex. The upward scan
	 * starts from cityIndex, not from i, so for i differing from cityIndex it can skip or repeat
	 * stages. Returns null if no active stage holds an occupant.
	 */
	private Cell findNearbyUnit(int i) {
		if (gameState.battles[i].occupant == null) {
			for (int k = i - 1; k >= 0; k--)
				if (gameState.battles[k].isActive && gameState.battles[k].occupant != null)
					return gameState.battles[k].occupant;
			for (int k = cityIndex + 1; k < gameState.battles.length; k++)
				if (gameState.battles[k].isActive && gameState.battles[k].occupant != null)
					return gameState.battles[k].occupant;
		} else
			return gameState.battles[i].occupant;
		return null;
	}

	private void queueUnitCommands(Cell card) {
		if (card.getCount(true) > 0)
			addEvent(23, card.getCount(true));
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
	 * Picks an active occupied stage uniformly at random. With zero or one candidate it returns 1,
	 * whether or not stage 1 is occupied.
	 */
	private static int pickRandomActiveUnit() {
		int count = 0;
		for (int i = 0; i < gameState.battles.length; i++)
			if (gameState.battles[i].isActive && gameState.battles[i].occupant != null)
				count++;
		if (count > 1) {
			int r1 = Math.abs(random.nextInt()) % count;
			for (int i = 0; i < gameState.battles.length; i++)
				if (gameState.battles[i].isActive && gameState.battles[i].occupant != null) {
					r1--;
					// r1 runs from 0 to count-1 and counts down per candidate, so reaching below
					// zero lands on the (r1+1)-th active stage.
					if (r1 < 0)
						return i;
				}
		}
		return 1;
	}

	/**
	 * Checkpoint cursor values mark how far this turn got. Only action 38 runs the AI block before
	 * the script executes.
	 */
	private void takeTurn() {
		Checkpoint.cursorX = 1400;
		Checkpoint.cursorY = 10;

		if (action == 38) {
			int w = 0;
			Checkpoint.cursorY = 20;
			gameState.getTimeOfDay();
			Board stage = gameState.battles[cityIndex];
			Checkpoint.cursorY = 30;
			if (stage.phase == 2) {
				Checkpoint.cursorY = 40;
				Card ai = gameState.agentRoutes[stage.cardIndex];
				if (ai.rate != 102) {
					Checkpoint.cursorY = 70;
					if (ai.rate == 104) {
						// animTime % 20 == 0 and % 30 != 0 fires at 20, 40, 80 and so on but skips
						// multiples of 60.
						if (gameState.backupSquads[cityIndex][0] == this && animTime % 20 == 0 && animTime % 30 != 0) {
							w = Math.abs(random.nextInt()) % GameState.cheerSprites.length;
							setBounds(22, GameState.cheerSprites[w], 15, 0);
							w = Math.abs(random.nextInt()) % GameState.jumpSprites.length;
							gameState.backupSquads[cityIndex][1].setBounds(22, GameState.jumpSprites[w], 15, 5);
						}
					} else if (
							ai.rate == 101 ||
									ai.rate == 103 ||
									ai.rate == 105) {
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
					if (cooldown2 <= 0) {
						// nextInt() % 2 is -1, 0 or 1 without abs, so attack comes up about half
						// the time.
						if (random.nextInt() % 2 == 0) {
							mode = STATE_ATTACK;
							cooldown2 = 8 * 2;
						} else {
							mode = STATE_WANDER;
							cooldown2 = Math.abs(random.nextInt()) % 20 + 1;
						}
					}
					cooldown2--;
					Checkpoint.cursorY = 80;
				} else {
					Checkpoint.cursorY = 50;
					facing = 2;
					if (cooldown2 <= 0) {
						if (historyCount == 0) {
							int r2 = Math.abs(random.nextInt()) % 3;
							// Once in PLAN_DEPTH the next pick is forced to attack, so planning
							// never repeats back to back.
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
								mode = STATE_WANDER;
								cooldown2 = Math.abs(random.nextInt()) % 20 + 1;
								int r3 = Math.abs(random.nextInt()) % GameState.attackSprites.length;
								setBounds(22, GameState.attackSprites[r3], 15, 0);
							} else {
								animTime = 0;
								mode = PLAN_DEPTH;
								int r3 = Math.abs(random.nextInt()) % GameState.attackSprites.length;
								setBounds(22, GameState.attackSprites[r3], 15, 6);
								if (location.posX != (int) f_posX || location.posY != (int) f_posY) {
									if (location.posX < f_posX) {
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
					Checkpoint.cursorY = 60;
				}
				Checkpoint.cursorY = 90;
			} else {
				Checkpoint.cursorY = 100;
				mode = STATE_IDLE;
				cooldown2 = 0;
				Checkpoint.cursorY = 110;
			}
		}

		Checkpoint.cursorY = 120;
		executeScript();
		Checkpoint.cursorY = 130;
		if (action == 38 && mode == PLAN_DEPTH)
			facing = 4 - (animTime / 4 % 4 + 1);
		Checkpoint.cursorY = 140;
	}

}
