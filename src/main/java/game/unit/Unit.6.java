package game.unit;

import app.data.GameState;
import app.shop.GameScreen;
import game.data.Character;
import game.data.Item;
import game.data.Machine;
import java.util.Vector;
import ralrarex.android.ui.Graphics;

/**
 * A unit on the map, with the code that draws it in the pose of its current action.
 */
public final class Unit {

	/**
	 * This is shared by every unit. It must be set before any unit is drawn.
	 */
	private static GameState world;
	public static int sharedValue;
	public static int STATE_IDLE = 0, STATE_MOVE = 1, STATE_ATTACK = 2, STATE_RETREAT = 4, STATE_HARVEST = 5;
	public static int PLAN_DEPTH = 3, MAX_MOVES = 6;
	// timing of the item counts that rise above a unit while it hands them over
	public static int baseTicks = 30, baseRadius = 20, firstTier = 2, firstStep = 3, colCount = 2, minLevel = 1, maxHeight = 16;
	/**
	 * Worked out: 6 + (16 - 2*3 - (6 - 2)*2) = 8. This is the show frame at which a rising count
	 * first reaches maxHeight: 6 px over frames 0-1, 8 px over frames 2-5, then 1 px per frame, so
	 * 14 + (8 - 6) = 16.
	 */
	public static int panelOffset = MAX_MOVES + (maxHeight - firstTier * firstStep - (MAX_MOVES - firstTier) * colCount);
	public Character board;
	public Unit linked, childUnit;

	public int action, animFrame, bodyIndex, capIndex, mode, mode2, animTime, delay, cityIndex, maxValue;
	public float posX, posY;
	public int facing, facing2;
	public RouteNode location, home;
	public Cell group;
	public Vector enemies, pending, pending2 = new Vector(), queue = new Vector();

	public final void drawUnit(Graphics canvas, int x, int y, int frame) {
		try {
			// The cursor is set before the early returns, so it holds this unit's action even when
			// nothing is drawn.
			GameScreen.cursorX = 1000;
			GameScreen.cursorY = this.action;
			if (this.mode2 == 0) {
				// -1 marks a part that is not set. Mode 0 needs body, facing2 and cap. Mode 1 does
				// not need the body because the body layer is skipped in that mode.
				if (this.bodyIndex == -1 || this.facing2 == -1 || this.capIndex == -1) {
					return;
				}
			} else if (this.mode2 == 1 && (this.facing2 == -1 || this.capIndex == -1)) {
				return;
			}
			// childUnit and linked shift the sprite by 5,2 in opposite directions for each facing.
			// If both are set, the shifts cancel.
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
			// Actions 30 and 0 draw nothing and also skip the status icon below.
			if (this.action == 30 || this.action == 0) {
				return;
			}
			if (this.action == 2 || this.action == 16 || this.action == 40) {
				drawSpriteAnimated(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame, 4);
			} else if (this.action == 3) {
				int baseBodyIndex = this.bodyIndex, baseCapIndex = this.facing2, baseHatIndex = this.capIndex, baseFacing = this.facing, baseMode2 = this.mode2;
				Transfer transfer = null;
				Item target = null;
				// transfer and target are set only in this branch. The second item loop is guarded
				// by the same size check, so it never sees them null.
				if (this.enemies.size() > 0) {
					transfer = (Transfer) this.enemies.lastElement();
					target = transfer.target;
					int x2 = Integer.MAX_VALUE, y2 = Integer.MAX_VALUE;
					// For facings 0 and 3 the items are drawn before the body, so they appear
					// behind it. For facings 1 and 2 they are drawn after it.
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
							// Item i appears at frame i*5 and rises 2 px per frame, stopping at 12
							// px. It disappears once the next item has been up for 6 frames,
							// except the last item, which stays.
							if (i * 5 <= frame && (i + 1 >= transfer.amount || frame - ((i + 1) * 5) < 6)) {
								showFrame = frame - (i * 5);
								if (showFrame > 6) {
									showFrame = 6;
								}
								world.imageSetMain.frames[23].draw(canvas, x2, y2 - (2 * showFrame), world.imageSetMain.atlas, target.dodge);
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
				// In mode 1 the body layer is left out, matching the check at the top that lets
				// bodyIndex be -1.
				if (baseMode2 != 1) {
					GameState.drawTiles(canvas, x, y, world.tabSide.frames[maleShirt], world.tabSide.atlas[baseBodyIndex], 0);
				}
				// The middle layer uses tile 0 for the first 8 frames and tile 1 after that.
				GameState.drawTiles(canvas, x, y, world.tabMenu.frames[maleBody], world.tabMenu.atlas[baseCapIndex], frame < 8 ? 0 : 1);
				GameState.drawTiles(canvas, x, y, world.tabInfo.frames[maleBelt], world.tabInfo.atlas[baseHatIndex], 0);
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
								world.imageSetMain.frames[23].draw(canvas, x2, y2 - (2 * showFrame), world.imageSetMain.atlas, target.dodge);
							}
						}
					}
				}
			} else if (this.action == 10) {
				// The speed is rate / 6 but never below 1, so amount is at least frame. With rate
				// 12 and frame 5, amount is 10.
				float rate = this.group.rate / 6.0F;
				if (rate < 1.0F) {
					rate = 1.0F;
				}
				int amount = (int) (rate * frame);
				drawSelectionIcon(canvas, x, y, amount, 0);
				drawUnitBody(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, 1);
			} else if (this.action == 7) {
				drawUnitBody(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, 0);
			} else if (this.action == 11) {
				drawUnderlay(canvas, x, y, 0);
				drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
				for (int i = 0; i < this.enemies.size(); i++) {
					int startX, startY;

					if (this.group.kind == 0 || this.group.kind == 1) {
						startX = x + 20;
					} else {
						startX = x + 4;
					}
					startY = y - 20;
					Transfer transfer = (Transfer) this.enemies.elementAt(i);
					// Each handed-over count starts (int)(baseTicks / rate) frames after the one
					// before. With rate 3 that is 10 frames apart.
					int showFrame, displayFrame = (int) (baseTicks / this.group.rate) * i;
					if (displayFrame < frame) {
						showFrame = frame - displayFrame;
						// The rise is piecewise: firstStep px per frame for the first firstTier
						// frames, colCount px per frame until MAX_MOVES, then minLevel px per
						// frame.
						if (showFrame < firstTier) {
							startY -= firstStep * showFrame;
						} else if (showFrame < MAX_MOVES) {
							startY -= (firstStep * firstTier) + ((showFrame - firstTier) * colCount);
						} else {
							startY -= (firstStep * firstTier) + (colCount * (MAX_MOVES - firstTier)) + (showFrame - MAX_MOVES) * minLevel;
							if (startY < (y - 20) - maxHeight) {
								// A count that has reached maxHeight is held there until
								// panelOffset + baseRadius / rate frames have passed. After that,
								// the MAX_VALUE sentinel hides it.
								if (showFrame < panelOffset + (baseRadius / this.group.rate)) {
									startY = (y - 20) - maxHeight;
								} else {
									startX = startY = Integer.MAX_VALUE;
								}
							}
						}
						if (startY != Integer.MAX_VALUE)
							world.drawBanner(canvas, transfer.amount, transfer.target.dodge, startX, startY);
					}
				}
			} else if (this.action == 8) {
				drawLayeredSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, frame);
			} else if (this.action == 12) {
				float rate = this.group.rate / 6.0F;
				if (rate < 1.0F) {
					rate = 1.0F;
				}
				int amount = (int) (rate * frame);
				// Once amount reaches 10 the pose switches from icon plus body to the plain sprite
				// stack.
				if (amount < 10) {
					drawOverlayIcon(canvas, x, y, amount);
					drawUnitBody(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, 0);
				} else {
					drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, 0);
				}
			} else if (this.action == 9) {
				float rate = this.group.rate / 6.0F;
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

				world.imageSetMain.frames[35].draw(canvas, x, y, world.imageSetMain.atlas, facing);
				// The first 24 frames step level 0-5, one level per 4 frames. Then each of
				// group.count rounds of 22 frames runs levels 6-9, and level 10 holds after the
				// last round.
				int phase = (frame - 24) % 22, level;
				if (frame < 24) {
					level = frame / 4;
				} else if (frame < 24 + (22 * this.group.count)) {
					if (phase < 4) level = 6;
					else if (phase < 8) level = 7;
					else if (phase < 12) level = 8;
					else level = 9;
				} else {
					level = 10;
				}
				// The carried item is shown only at levels 7 and 8, one tile lower and further out
				// at 7 than at 8.
				if (this.group != null && this.group.unit != null && (level == 7 || level == 8)) {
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
							world.imageSetMain.frames[23].draw(canvas, x1, y1, world.imageSetMain.atlas, this.group.unit.dodge);
						} else if (facing == 1) {
							world.imageSetMain.frames[23].draw(canvas, x1, y1, world.imageSetMain.atlas, this.group.unit.dodge);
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
							world.imageSetMain.frames[23].draw(canvas, x1, y1, world.imageSetMain.atlas, this.group.unit.dodge);
						} else if (facing == 2) {
							world.imageSetMain.frames[23].draw(canvas, x1, y1, world.imageSetMain.atlas, this.group.unit.dodge);
						}
					}
				}
				GameState.drawTiles(canvas, x, y, world.tabMenu.frames[shirtColor], world.tabMenu.atlas[facing2], level);
				GameState.drawTiles(canvas, x, y, world.tabInfo.frames[pantsColor], world.tabInfo.atlas[hatIndex], level);
			} else if (this.action == 20) {
				int hatIndex = this.capIndex, facing = this.facing;
				int shorts = Character.extraStats[facing], shirtColor = Character.capPalette[facing];
				GameState.drawTiles(canvas, x, y, world.tabMenu.frames[shorts], world.tabMenu.atlas[this.facing2], (frame / 4) % 15);

				// This is a 15-pose cycle, 4 frames per pose. Every layer uses the same index so
				// the layers stay in step.
				world.tabMenu.frames[40].draw(canvas, x, y, world.tabMenu.atlas, (frame / 4) % 15);
				GameState.drawTiles(canvas, x, y, world.tabInfo.frames[shirtColor], world.tabInfo.atlas[hatIndex], (frame / 4) % 15);
				int index = (frame / 4) % 15;
				int phase = (frame / 4) % 5;
				// The spark shows on the first 3 of every 5 poses. Its position depends on whether
				// the main cycle is in poses 0-5.
				if (phase < 3) {
					if (index >= 0 && index <= 5) {
						world.imageSetMain.frames[119].draw(canvas, x - 11, y - 31, world.imageSetMain.atlas, phase);
					} else {
						world.imageSetMain.frames[119].draw(canvas, x - 8, y - 26, world.imageSetMain.atlas, phase);
					}
				}

				if (frame > 0) {
					world.imageSetMain.draw(canvas, x - 23, y - 35, 34, 0);
					// The progress bar is drawn in per-mille: frame * 1000 / maxValue. Frame 50
					// with maxValue 200 gives 250.
					GameState.drawLayered(canvas, x - 23, y - 35, world.imageSetMain.frames[34], world.imageSetMain.atlas, 2, frame * 1000 / this.maxValue, 1000);
				}
			} else if (this.action == 21 || this.action == 35) {
				int hairIndex, hatIndex;
				int amount, max = 0;
				// Machine kind 60 puts the operator at a different offset and uses shoe palette
				// entry 2 instead of 1.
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
				// Action 21 is driven by delay. Action 35 uses 0 and no progress box, so it shows
				// only the resting pose.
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
				// The effects start at bar 20. max and transfer toggle every 4 ticks, and temp
				// climbs one step every 20 ticks up to 2. With bar 45: max 2, transfer 1, temp 1,
				// lift 1.
				if (bar >= 20) {
					max = ((bar / 4) % 2) + 1;
					transfer = (bar / 4) % 2;
					temp = (bar - 20) / 20;
					if (temp > 2)
						temp = 2;
					lift = transfer;
				}
				// Kind 0 and the other kinds differ only in pixel offsets. Keep both branches in
				// step when moving a layer.
				if (this.group.kind == 0) {
					world.imageSetMain.frames[52].draw(canvas, amount - 8 + 7, hatIndex - 15 - 3, world.imageSetMain.atlas, max);
					GameState.drawTiles(canvas, amount + 6 + 1, hatIndex + lift - 3, world.tabInfo.frames[shirtColor], world.tabInfo.atlas[this.capIndex], 0);
					if (transfer >= 0) {
						world.imageSetMain.frames[49].draw(canvas, amount - 16 + 6, hatIndex - 13 - 3, world.imageSetMain.atlas, transfer);
					}
					if (temp >= 0) {
						world.imageSetMain.frames[51].draw(canvas, amount - 2 + 6, hatIndex + 2 - 4, world.imageSetMain.atlas, temp);
					}

					if (box == 1) {
						world.imageSetMain.draw(canvas, amount-23, hatIndex-40, 34, 0);
						// 50 * bar / 100 is bar / 2 in integer maths, so bar 45 gives 22.
						GameState.drawLayered(canvas, amount-23, hatIndex-40, world.imageSetMain.frames[34], world.imageSetMain.atlas, 5, 50*bar/100, 1000);
					}
				} else {
					world.imageSetMain.frames[52].draw(canvas, amount - 6 + 7, hatIndex - 15 - 3, world.imageSetMain.atlas, max);
					GameState.drawTiles(canvas, amount + 9, hatIndex + lift - 3, world.tabInfo.frames[shirtColor], world.tabInfo.atlas[this.capIndex], 0);
					if (transfer >= 0) {
						world.imageSetMain.frames[49].draw(canvas, amount - 8, hatIndex - 13 - 4, world.imageSetMain.atlas, transfer);
					}
					if (temp >= 0) {
						world.imageSetMain.frames[51].draw(canvas, amount - 10 + 16, hatIndex + 2 - 5, world.imageSetMain.atlas, temp);
					}
					if (box == 1) {
						world.imageSetMain.draw(canvas, amount-23, hatIndex-40, 34, 0);
						GameState.drawLayered(canvas, amount-23, hatIndex-40, world.imageSetMain.frames[34], world.imageSetMain.atlas, 5, 50*bar/100, 1000);
					}
				}
			} else if (this.action == 22) {
				int hatIndex = this.capIndex, facing = this.facing;
				int shirt = Character.topFrames[facing], face = Character.faceIndexes[facing];
				GameState.drawTiles(canvas, x, y, world.tabMenu.frames[shirt], world.tabMenu.atlas[facing2], (frame / 4) % 4);
				GameState.drawTiles(canvas, x, y + ((frame / 4) % 2), world.tabInfo.frames[face], world.tabInfo.atlas[hatIndex], 0);
			} else if (this.action == 23) {
				int bodyIndex = this.bodyIndex, facing2 = this.facing2, hatIndex = this.capIndex;
				drawSelectionIcon(canvas, x, y, frame, 1);
				drawUnitBody(canvas, x, y, bodyIndex, facing2, hatIndex, this.facing, this.mode2, 1);
			} else if (this.action == 24) {
				int bodyIndex = this.bodyIndex, facing2 = this.facing2, hatIndex = this.capIndex;
				drawOverlayIcon(canvas, x, y, frame);
				drawUnitBody(canvas, x, y, bodyIndex, facing2, hatIndex, this.facing, this.mode2, 1);
			} else if (this.action == 25) {
				drawPair(canvas, x, y, this.facing2, this.capIndex);
			} else if (this.action == 27) {
				int startY, startX;
				if (this.group.kind == 0) {
					startY = (y - 24) + this.animTime;
					startX = x + 6;
				} else if (this.group.kind == 1) {
					startY = (y - 24) + this.animTime;
					startX = x + 10;
				} else {
					startY = y;
					startX = x;
				}
				world.imageSetMain.frames[25].draw(canvas, startX, startY, world.imageSetMain.atlas, 2, 0);
				drawUnderlay(canvas, x, y, 1);
				drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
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
				drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				Cell group = this.group;
				// A linked unit shows the effect on its partner's cell rather than its own.
				if (linked != null) {
					group = this.linked.group;
				}
				if (group != null) {
					int level = 1;
					// The cell overlay uses level 0 only from frame 8 up to frame 32, and level 1
					// at all other times.
					if (frame >= 8 && frame < 8 + 24) {
						level = 0;
					}
					world.imageSetSub.frames[37].draw(canvas, group.posX, group.posY, world.imageSetSub.atlas, level, group.kind);
				}
			} else if (this.action == 32) {

				Cell group = this.group;
				if (linked != null) {
					group = this.linked.group;
				}
				int bodyIndex = this.bodyIndex, hatIndex = this.capIndex, machine = group.machine.costI, facing = this.facing, mode = this.mode2, level = 0;
				// The level alternates every 8 frames for the first 16 frames, then stays at 1.
				level = (frame / 8) % 2;
				if ((frame / 8) > 1)
					level = 1;
				world.imageSetMain.frames[80].draw(canvas, x + 4, y - 19 - level, world.imageSetMain.atlas, level, machine);

				int shirtColor = Character.bodyPalette[facing], maleBody = Character.sideFrames[facing], maleFace = Character.eyeFrames[facing];

				if (mode == 1)
					maleBody = Character.backFrames[facing];
				if (mode != 1) {
					GameState.drawTiles(canvas, x, y, world.tabSide.frames[shirtColor], world.tabSide.atlas[bodyIndex], 0);
				}
				GameState.drawTiles(canvas, x, y, world.tabMenu.frames[maleBody], world.tabMenu.atlas[facing2], level);
				GameState.drawTiles(canvas, x, y, world.tabInfo.frames[maleFace], world.tabInfo.atlas[hatIndex], level);
			} else if (this.action == 33) {
				int bodyIndex = this.bodyIndex, hatIndex = this.capIndex, facing = this.facing;
				int shirt = Character.bodyPalette[facing];
				int hair = Character.bottomFrames[facing];
				int eye = Character.mouthFrames[facing];
				GameState.drawTiles(canvas, x, y, world.tabSide.frames[shirt], world.tabSide.atlas[bodyIndex], 0);
				// The face goes under the hair for facings 0 and 3 and over it for facings 1 and
				// 2, so exactly one of these two draws runs.
				if (facing == 0 || facing == 3) {
					GameState.drawTiles(canvas, x, y, world.tabInfo.frames[eye], world.tabInfo.atlas[hatIndex], 0);
				}
				GameState.drawTiles(canvas, x, y, world.tabMenu.frames[hair], world.tabMenu.atlas[facing2], 0);
				if (facing == 1 || facing == 2) {
					GameState.drawTiles(canvas, x, y, world.tabInfo.frames[eye], world.tabInfo.atlas[hatIndex], 0);
				}
			} else if (this.action == 34) {
				// Away from home the unit plays the walking animation. At home it bobs, with the
				// face moving opposite to the body every 8 frames.
				if (location != home) {
					drawSpriteAnimated(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame, 4);
				} else {
					int hatIndex = this.capIndex, facing = this.facing;
					int clothes = Character.clothFrames[facing];
					int eye = Character.sizeIndexes[facing];

					GameState.drawTiles(canvas, x, y, world.tabMenu.frames[clothes], world.tabMenu.atlas[facing2], (frame / 8) % 2);
					GameState.drawTiles(canvas, x, y - ((frame / 8) % 2), world.tabInfo.frames[eye], world.tabInfo.atlas[hatIndex], 0);
				}
			} else if (this.action == 17) {
				int tag = 0;
				int bodyIndex = this.bodyIndex, facing2 = this.facing2, hatIndex = this.capIndex, facing = this.facing, mode = this.mode2;
				int shirt = Character.bodyPalette[facing];
				int maleShirt = Character.walkFrames[facing];
				int shoeFacing;
				int shoeColor;
				// tag records how far drawing got before an exception. The log then shows the
				// failing step, and the rest of this pose is skipped.
				try {
					if (mode == 1) {
						maleShirt = Character.shadowFrames[facing];
					}
					if (this.animFrame != -1) {
						maleShirt = Character.walkFramesAlt[facing];
					}
					tag = 10;
					// tag is 0 for the first 10 frames of every 80. During that time the shoe
					// layer uses the opposite facing.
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
						// The extra frame goes behind the body for facings 0 and 3 and in front of
						// it for facings 1 and 2.
						if (facing == 0 || facing == 3) {
							world.imageSetMain.frames[this.animFrame].draw(canvas, x, y, world.imageSetMain.atlas, facing);
						}
					}
					tag = 40;
					if (mode != 1) {
						GameState.drawTiles(canvas, x, y, world.tabSide.frames[shirt], world.tabSide.atlas[bodyIndex], 0);
					}
					tag = 50;
					GameState.drawTiles(canvas, x, y, world.tabMenu.frames[maleShirt], world.tabMenu.atlas[facing2], 0);
					tag = 60;
					GameState.drawTiles(canvas, x, y, world.tabInfo.frames[shoeColor], world.tabInfo.atlas[hatIndex], 0);
					tag = 70;
					if (this.animFrame != -1) {
						if (facing == 1 || facing == 2) {
							world.imageSetMain.frames[this.animFrame].draw(canvas, x, y, world.imageSetMain.atlas, facing);
						}
					}
				} catch (Exception e) {
					System.out.println("trace:" + mode + "\t" + tag + "\t" + bodyIndex + "\t" + shirt);
				}
			} else if (this.action == 4) {
				drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
			} else if (this.action == 5) {
				drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
				// mode is the unit's own state field, compared against the STATE_ constants, not
				// against mode2.
				if (mode == STATE_HARVEST) {
					// The harvest effect runs for frames 72-95 in 6 phases of 4 frames.
					if (frame >= 72 && frame < 96) {
						int phase = (frame - 72) / 4;
						world.imageSetMain.frames[118].draw(canvas, x, y - 20, world.imageSetMain.atlas, phase);
					}
				}
			} else if (this.action == 6) {
				drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame);
				if (mode == STATE_RETREAT) {
					// From frame 20 the board draws the avatar layers over the stack, with the
					// frame restarted from 0.
					if (frame >= 20) {
						board.drawAvatarLayers(canvas, x, y, bodyIndex, facing2, capIndex, bodyIndex, facing2, capIndex, facing, mode2, frame - 20);
					}
				}

			} else if (this.action == 36) {
				if (mode == STATE_IDLE) {
					drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				} else if (mode == STATE_MOVE) {
					drawMovingSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				} else {
					drawLayeredSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, frame);
				}
			} else if (this.action == 37) {
				drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				world.imageSetSub.frames[57].draw(canvas, this.group.posX, this.group.posY, world.imageSetSub.atlas, this.group.kind);
			} else if (this.action == 39) {
				drawSpriteAnimated(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, -1, this.facing, this.mode2, frame, 2);
			} else if (this.action == 38) {
				if (mode == STATE_MOVE) {
					drawMovingSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				} else if (mode == STATE_IDLE) {
					drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
				} else if (mode == STATE_ATTACK) {
					drawLayeredSprite(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.facing, this.mode2, frame);
				} else if (mode == PLAN_DEPTH) {
					drawSpriteAnimated(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, 1, 4);
				}
			} else {
				drawSpriteStack(canvas, x, y, this.bodyIndex, this.facing2, this.capIndex, this.animFrame, this.facing, this.mode2, frame);
			}

			// Cell overlays and the status icon are drawn only for units that are not linked, so a
			// linked pair draws them once.
			if (this.linked == null) {
				if (this.action == 4) {
					int phase = this.animTime, level = 0;
					// The level rises one step every 2 animTime ticks and stops at 3.
					level = phase / 2;
					if (level > 3)
						level = 3;
					if (this.group != null) {
						world.imageSetSub.frames[Machine.codeF[this.group.kind]].draw(canvas, this.group.posX, this.group.posY, world.imageSetSub.atlas, level);
					}
				}
				if (this.action == 5) {
					if (this.group != null) {
						world.imageSetSub.frames[Machine.codeG[this.group.kind]].draw(canvas, this.group.posX, this.group.posY, world.imageSetSub.atlas, (this.animTime / 8) % 2);
						if (mode == STATE_HARVEST) {
							// The harvest marker runs from frame 20 for 32 frames. It uses 4
							// phases of 4 frames and holds the last phase.
							if (frame >= 20 && frame < 52) {
								int phase = (frame - 20) / 4;
								if (phase > 3)
									phase = 3;
								world.imageSetMain.frames[117].draw(canvas, x, y - 20, world.imageSetMain.atlas, phase);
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
						// Action 6 plays the action 4 sequence backwards, counting down from 3 to
						// 0.
						level = 3 - level;
						world.imageSetSub.frames[Machine.codeF[this.group.kind]].draw(canvas, this.group.posX, this.group.posY, world.imageSetSub.atlas, level);
					}
				}
				drawStatusIcon(canvas, x, y);
			}
		} catch (Exception e) {
			System.out.println("error" + mode2 + "\t" + this.capIndex + "\t" + this.facing2);
		}
	}
}
