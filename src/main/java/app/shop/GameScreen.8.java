package app.shop;

import game.unit.Board;
import game.unit.Cell;
import game.unit.RouteGraph;

import java.io.IOException;
import java.util.Vector;

import app.data.GameState;
import ralrarex.android.event.UiComponent;
import ralrarex.android.event.UiEvent;
import ralrarex.android.geom.Geometry;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Sprite;
import ralrarex.android.util.ErrorLog;
import ralrarex.android.util.Platform;

public final class GameScreen extends BaseScene
{
	private static final int[][] SPRITE_FRAMES = { { 7, 8 },
			{ 14, 3 },
			{ 17, 3 },
			{ 14, 3 },
			{ 14, 3 },
			{ 0, 3 },
			{ 0, 0 },
			{ 0, 0 },
	};

	public static int SCREEN_HEIGHT = 215;
	public int mode3;
	public int goldCount = 0;

	private int animTimer = -1;

	public int cursor;

	public int frameCounter;

	public int cursorIndex = 0;
	public static int cursorX, cursorY;
	public int cursorX2 = 0, cursorY2 = 0;

	public int budget;

	public int lastMonth;

	public int attackCount;

	public int hoveredRow;

	private boolean dragging;

	public long lastMoney;

	private int actionCount;

	private Unit pendingCommand;

	public int tick;

	public int sideCount; // 表示倍率（％）

	public int dragTotalX = 0;
	public int dragTotalY = 0;
	public int bottomLimit = 0;
	public int dirtyFlags = 0;
	public int dragStartX;
	public int dragStartY;
	public int focusIndex = -1;

	private Unit focusCell;
	private Cell activeRoute;
	private int pressX, pressY;
	private int lastX, lastY;

	private int holdFrames;

	private int cooldownTimer;

	public Vector eventList;
	public Vector entries;
	private Vector customers = new Vector();

	private int[] attackTarget2 = new int[2];
	private int directionState = 0; // 触摸的方向
	private int leftPanelMode = -1;
	private int nextDir = -1;

	private GameState gameState = GameState.getInstance();
	private Screen keys = Screen.getInstance();
	private GameLoop menuHandler = GameLoop.getInstance();

	public boolean active2;
	public boolean gameOver;

	public final void setState(final int mode) {
		final int[] tiles = SPRITE_FRAMES[mode];
		if (tiles != null) {
			final int downTile = tiles[0];
			final int holdTile = tiles[1];
			setImages(GameState.backgrounds[downTile], GameState.backgrounds[holdTile]);
		}

		if ((mode == 1 || mode == 3 || mode == 4) && gameState.battles[1].overlay == null) {
			primaryImage = GameState.backgrounds[0];
			Screen.getInstance().setImages(primaryImage, secondaryImage);
		}

		frameCounter = 0;
		pendingCommand = null;
		mode3 = mode;
		actionCount = 0;
		cursorIndex = 0;

		cooldownTimer = 0;

		for (int i = 0; i < gameState.activeObjects.size(); i++) {
			final Cell battleCell = (Cell) gameState.activeObjects.elementAt(i);
			battleCell.reset();

		}

		if (mode3 == 5) {

			if (gameState.gameState.flags[128] == 0) {
				try {
					gameState.findItem(155);
					gameState.gameState.flags[128] = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (mode3 == 2) {

			if (gameState.gameState.flags[125] == 0) {
				try {
					gameState.findItem(152);
					gameState.gameState.flags[125] = 1;
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			if (gameState.gameState.flags[126] == 0) {
				boolean found = false;
				for (int i = 0; i < gameState.areas.length; i++) {
					if (gameState.areas[i].unlocked) {
						found = true;
						break;
					}
				}

				if (found == true) {
					try {
						gameState.findItem(153);
						gameState.gameState.flags[126] = 1;
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	@Override
	public final void render(Graphics g2) {
		super.render(g2);

		int actualH = GameState.clampValue(sideCount, planMove(), 240);
		if (actualH != sideCount) {
			attackTarget2[0] = planMove();
			attackTarget2[1] = 200;
			actualH = GameState.clampValue(actualH, attackTarget2[0], attackTarget2[1]);
			if (actualH != sideCount) {
				applyAction();
				getPercentY();

				sideCount = actualH;
				release();
			}
		}

		try {
			drawScene(g2);
		} catch (Exception e) {
			ErrorLog.report(null, e);
			String eStr = "##errLine_" + cursorY;
		}
	}

	@Override
	public final boolean update() throws IOException {
		super.update();
		keys.resetKeys();
		sideCount = 100;
		tick = 120;
		focusCell = new Unit(3, 0, 25);

		release();
		setState(0);
		eventList = new Vector();
		gameState.setLevel(gameState.gameState.flags[17]);
		if (Platform.isSupported())
			gameState.saveData.flags[17] = 0;
		else
			gameState.saveData.flags[17] = 1;

		return true;
	}

	@Override
	public final boolean handleEvent(final UiEvent e) {

		final UiComponent event = e.source;

		if (e.source.type == 17) {
			// マウス座標から座標を算出
			int x_ = e.x * 100 / sideCount;
			int y_ = e.y * 100 / sideCount
					- (manager.getHeight() - 240) / 2;
			final float spx = e.velocityX * 100.0F / sideCount;
			final float spy = e.velocityY * 100.0F / sideCount;

			switch (e.action) {
			case 0: {
				pressX = x_;
				pressY = y_;

				break;
			}

			case 5: {
				if (dirtyFlags == 0) {
					final Cell touched = gameState.battles[gameState.depth].cellAt(x_, y_);
					if (touched != null) {
						if (mode3 == 0) {
							gameState.setCurrentUnit(touched);
							gameState.updateTooltip(touched);
							gameState.setTarget(touched);
							keys.triggerKey(1048576);
							activeRoute = touched;
							break;
						}
						if (mode3 != 1 && mode3 != 3 && mode3 != 4) {
							break;
						}
						gameState.setCurrentUnit(touched);
						gameState.updateTooltip(touched);
						gameState.setTarget(touched);
						// 選択中のセルか関連するセルを再びタップした場合
						if (activeRoute != null && (activeRoute == touched
								|| activeRoute.partner == touched
								|| activeRoute.neighbors.indexOf(touched) != -1
								|| touched.neighbors.indexOf(activeRoute) != -1
								|| touched.neighbors.indexOf(activeRoute.partner) != -1)) {
							keys.triggerKey(1048576);
						}
						activeRoute = touched;
						break;
					}
					if (mode3 == 0) {
						// 空いているマスをタップしたか判定
						final Board board = gameState.battles[gameState.depth];
						final int size = board.kind != 10 && board.kind != 11 ? 8 : 10;
						boolean hit = false;
						for (int row = 2; row < size; row++) {
							for (int col = 2; col < size; col++) {
								final Cell cell = board.cells[row][col];
								if (cell != null && cell.occupant == null
										&& Geometry.contains(x_, y_, cell.screenX, cell.screenY - 15, 60, 30)) {
									keys.triggerKey(1048576);
									hit = true;
									break;
								}
							}
							if (hit) {
								break;
							}
						}
					}
				}
				break;
			}

			case 6: {
				if (dirtyFlags != 0) {
					if (holdFrames > 4) {
						if (dragTotalX < 0) {
							dirtyFlags |= 1 << 1;
							if (Math.abs(dragTotalX) < 80) {
								directionState = 1 << 2;
							} else {
								directionState = 1 << 3;
							}
						} else {
							dirtyFlags |= 1 << 1;
							if (Math.abs(dragTotalX) >= 80) {
								directionState = 1 << 2;
							} else {
								directionState = 1 << 3;
							}
						}
					}

					// 同時に
					if ((dirtyFlags & (1 << 1)) != 0
							&& (dirtyFlags & 1) != 0) {
						if (Math.abs(pressX - x_) >= Math
								.abs(pressY - y_)) {
							dragTotalY = 0;
							dirtyFlags &= ~1;
						} else {
							dragTotalX = 0;
							dirtyFlags &= ~(1 << 1);
						}
					}

					if (dragTotalX != 0) {
						bottomLimit = 0;
						dirtyFlags = 1 << 2;
					} else {
						if (dragTotalY < 0) {
							nextStage();
							focusIndex = 1;
							dragStartY = 0;
						} else if (dragTotalY > 0) {
							takeTurn();
							focusIndex = 0;
							dragStartY = 0;
						}

						abort();
					}

				}
				break;
			}

			case 8: {
				final int dx = Math.abs(pressX - x_);
				final int dy = Math.abs(pressY - y_);

				if (mode3 == 0 || mode3 == 2 || mode3 == 5) {

					if (dirtyFlags == 0) {
						if (Math.abs(spx) > 15 || (spx != 0 && dx > 20)) {
							onFling(spx);
							dragTotalX += spx;
						}

						if (mode3 == 0) {
							if (Math.abs(spy) > 15 || (spy != 0 && dy > 20)) {

								if ((spy > 0 && !findNearbyUnit(gameState.depth))
										|| (spy < 0 && !setCombatMode(gameState.depth))) {
									updateDirection(spy);
									dragTotalY += spy;
								} else {
									abort();
								}

							}
						}

					} else {
						if ((dirtyFlags & (1 << 1)) != 0) {
							if (spx < 0) {
								directionState &= 3;
								directionState |= (1 << 3);

							} else if (spx > 0) {
								directionState &= 3;
								directionState |= (1 << 2);
							}

							if ((directionState & (1 << 3)) != 0
									&& dragTotalX + spx < 0
									&& nextDir == -1) {
								onFling(spx);
							} else if ((directionState & (1 << 2)) != 0
									&& dragTotalX + spx > 0
									&& leftPanelMode == -1) {
								onFling(spx);
							}

							dragTotalX += spx;

						}

						if (mode3 == 0) {
							if ((dirtyFlags & 1) != 0) {

								if (dragTotalY + spy > 0
										|| dragTotalY + spy < 0) {
									updateDirection(spy);
								}
								dragTotalY += spy;

								if (dragTotalY < -60) {
									dragTotalY = -60;
								} else if (dragTotalY > 60) {
									dragTotalY = 60;
								}

							} else {
								if (mode3 == 0) {
									if (Math.abs(spy) > 15
											|| (spy != 0 && dy > 20)) {
										if ((spy > 0 && !findNearbyUnit(gameState.depth))
												|| (spy < 0 && !setCombatMode(gameState.depth))) {
											updateDirection(spy);
											dragTotalY += spy;
										}
									}
								}
							}
						}
					}

					dragStartX = 60;
				}

				if (mode3 == 1 || mode3 == 3 || mode3 == 4) {
					Cell unit_ = gameState.activeUnit;
					final Cell uch = gameState.battles[gameState.depth].cellAt(x_, y_);
					if (uch != null)
						unit_ = uch;

					gameState.setCurrentUnit(unit_);

					if (unit_ != null) {
						gameState.updateTooltip(unit_);
						gameState.setTarget(unit_);
					}

					actionCount++;
				}

				break;
			}
			}

			if (e.action == 8) {
				// 4ドット以上動いたら静止フレーム数をリセット
				if (x_ < lastX - 4 || x_ > lastX + 4 || y_ < lastY - 4 || y_ > lastY + 4) {
					holdFrames = 0;
				}

				lastX = x_;
				lastY = y_;

			}
			return false;
		}
		else if (e.source.type == 25 || e.source.type == 26) {
			if (mode3 == 1 || mode3 == 3 || mode3 == 4) {
				if (e.action == 1) {
					int sel = 0;
					if (event.id == 17) {
						takeTurn();

					} else if (event.id == 19) {
						nextStage();
						sel = 2;
					}

					manager.openPopup(4, event.anchorX, event.anchorY, -1, event).args = new Object[] { sel };
				}

				return false;

			} else {
				if (e.action == 1) {

					int sel = 0;
					if (event.id == 17) {
						sel = 0;
					} else if (event.id == 18) {
						sel = 1;
					} else if (event.id == 19) {
						sel = 2;
					} else if (event.id == 16) {
						sel = 3;
					}
					manager.openPopup(4, event.anchorX, event.anchorY, -1, event).args = new Object[] { sel };

					return true;
				}
			}
		}

		return true;
	}

	// 時計を描画
	public final void drawClock(Graphics g, int x, int y, float scale) {
		Sprite s_ = gameState.imageSetMain.sprites[gameState.imageSetMain.animations[13].getFrame(0, 0)[1]];
		final int hpRate = gameState.getTimeOfDay();

		g.drawImage(s_, 67 * scale, 2 * scale, 22 * scale,
				21 * scale, 67, 2, 22, 21); // Clock bg:67,2,22,21

		float cx = 78 * scale + x;
		float cy = 12 * scale + y;

		// 時間
		int deg = (hpRate / 3600 % 12) * 30;

		deg += 90;
		deg %= 360;
		double rad = deg * (Math.PI / 180);

		float h = (float) (cx - Math.ceil(Math.cos(rad) * 5 * scale));
		float hy = (float) (cy - Math.ceil(Math.sin(rad) * 5 * scale));

		g.setColor(Graphics.rgb(0, 0, 0));
		g.drawLine(cx, cy, h, hy);

		// 分
		deg = (hpRate / 60 % 60) * 6;

		deg += 90;
		deg %= 360;
		rad = deg * (Math.PI / 180);

		h = (float) (cx - Math.ceil(Math.cos(rad) * 8 * scale));
		hy = (float) (cy - Math.ceil(Math.sin(rad) * 8 * scale));

		g.setColor(Graphics.rgb(0, 0, 0));
		g.drawLine(cx, cy, h, hy);
	}

	@Override
	public final boolean destroy() throws IOException, InterruptedException {
		super.destroy();

		boolean val = true;

		if(this.pendingCommand!=null&&this.pendingCommand.type == 105){
			// 评价
			menuHandler.chainAttack();
			final String pkgName = IApplication.getInstance()
					.getPackageName();
			Screen.openUrl(
					"market://details?id="
							+ pkgName.substring(0,
									pkgName.length() - 1));
		} else {
			cursorX = 200;
			cursorY = 0;

			int loopCount = gameState.gameState.flags[2] == 1 ? 2 : 1;

			if (mode3 != 0) {
				loopCount = 1;
			}

			if (active2) {
				loopCount = 1;
			}

			active2 = false;

			if (GameState.isFlagSet(8)) {
				val = enterCell(focusCell);
			} else if (GameState.isFlagSet(7)) {
				val = enterCell(new Unit(7));
			} else {
				cursorY = 10;

				cursorY = 20;

				holdFrames++;

				if (dirtyFlags == 4) {
					// スワイプ後、切り替え位置まで加速して移動
					bottomLimit++;
					final int k = bottomLimit * 4;
					final int amt = k <= 20 ? k : 20;

					if ((directionState & (1 << 2)) != 0) {
						dragTotalX += amt * amt;
					}

					if ((directionState & (1 << 3)) != 0) {
						dragTotalX -= amt * amt;
					}

					if ((directionState & (1 << 3)) != 0
							&& nextDir != -1
							&& dragTotalX <= -240
							|| ((directionState & (1 << 3)) != 0
									&& leftPanelMode != -1 && dragTotalX <= 0)) {
						if ((directionState & (1 << 3)) != 0 && nextDir != -1
								&& dragTotalX <= -240) {
							setState(nextDir);
						}
					} else if (((directionState & (1 << 2)) != 0
							&& leftPanelMode != -1 && dragTotalX >= 240)
							|| (((directionState & (1 << 2)) != 0)
									&& nextDir != -1
									&& dragTotalX >= 0)) {
						if ((directionState & (1 << 2)) != 0
								&& leftPanelMode != -1 && dragTotalX >= 240) {
							setState(leftPanelMode);
						}
					}

					if (((directionState & (1 << 3)) != 0
							&& nextDir != -1 && dragTotalX <= -240)
							|| ((directionState & (1 << 3)) != 0
									&& leftPanelMode != -1 && dragTotalX <= 0)
							|| ((directionState & (1 << 2)) != 0
									&& leftPanelMode != -1 && dragTotalX >= 240)
							|| (((directionState & (1 << 2)) != 0)
									&& nextDir != -1 && dragTotalX >= 0)) {

						dragTotalX = 0;
						dragTotalY = 0;

						dirtyFlags = 0;
						leftPanelMode = -1;
						nextDir = -1;
						directionState = 0;
					}

				}

				for (int n = 0; n < loopCount; n++) {
					queueCommand(n);
				}

				if (gameOver) {
					gameState.save(true);
					gameOver = false;
				}

				cursorY = 30;
			}
		}
		return val;
	}

	@Override
	public final boolean pause() {
		return super.pause();
	}

	@Override
	public final boolean resume() {
		super.resume();
		return true;
	}

	@Override
	public final void queueTimedCommand(final int process, int count) {
		final int motion = process & 0xffff0000;
		switch (motion) {
		case 131072:
			cursorIndex = count;
			break;
		case 851968:
			cursorY2 = count;
			break;
		case 983040:
			// 選択ユニット変更
			final int index = count;
			if (index >= 0 && index < entries.size()) {

				if (count >= entries.size()) {
					count = entries.size() - 1;
				}

				final int[] value = (int[]) entries.elementAt(count);

				final int dx = value[1];
				final int dy = value[2];
				final int depth = value[0];
				final Cell battleCell = gameState.battles[depth].cells[dy][dx];

				gameState.setCurrentUnit(battleCell);

				cursorIndex = count;

			} else { // 範囲外
				gameState.setCurrentUnit(null);
				cursorIndex = 0;
			}
			break;
		case 1048576:

			if (mode3 == 2) {
				goldCount = count;
			} else if (mode3 == 5) {
				cursorX2 = count;
			}

			break;
		default:
			super.queueTimedCommand(motion, count);
		}

	}

	@Override
	public final int setPosition(final int process, final int def) {
		final int motion = process & 0xffff0000;
		switch (motion) {
		case 131072:
			return cursorIndex;
		case 851968:
			return cursorY2;
		case 1048576:
			if (mode3 == 2) {
				return goldCount;
			} else if (mode3 == 5) {
				return cursorX2;
			}
			// それ以外のモードは選択ユニットの位置を返す
		case 983040:
			if (gameState.activeUnit != null) {
				for (int i = 0; i < entries.size(); i++) {
					final int[] value = (int[]) entries
							.elementAt(i);
					final int depth = value[0];
					final int x = value[1];
					final int y = value[2];

					if (gameState.activeUnit.board.index == depth
							&& x == gameState.activeUnit.column
							&& y == gameState.activeUnit.row) {
						return i;
					}
				}
			}
			return -1;
		}

		return super.setPosition(motion, def);
	}

	private Cell addUnitCommand() {
		Cell unit = null;

		if (entries.size() > 0) {
			final int[] value = (int[]) entries.elementAt(0);
			final int depth = value[0];
			final int x = value[1];
			final int y = value[2];
			unit = gameState.battles[depth].cells[y][x];
		}

		return unit;
	}

	private Cell planTurn() {
		Cell unit = null;
		final int last = entries.size() - 1;
		if (last >= 0) {
			final int[] value = (int[]) entries.elementAt(last);
			final int depth = value[0];
			final int x = value[1];
			final int y = value[2];
			unit = gameState.battles[depth].cells[y][x];
		}

		return unit;
	}

	// 表示中のルートを優先度の高い順に並べる
	private void sortRoutes() {
		customers.removeAllElements();
		for (int i = 0; i < gameState.routes.size(); i++) {
			final RouteGraph route = (RouteGraph) gameState.routes.elementAt(i);
			if (route.visible && customers.indexOf(route) == -1) {
				boolean inserted = false;
				for (int j = 0; j < customers.size(); j++) {
					final RouteGraph other = (RouteGraph) customers.elementAt(j);
					if (route.owner.priority > other.owner.priority) {
						customers.insertElementAt(route, j);
						inserted = true;
						break;
					}
				}
				if (!inserted) {
					customers.addElement(route);
				}
			}
		}
	}

	private void selectTarget() {
		if (eventList.size() > 0) {
			final int[] event = eventList.size() == 0 ? null : (int[]) eventList
					.firstElement();
			if (event[0] == 1) {

				final Unit unit = Unit.create(event[1]);
				enterCell(unit);

				eventList.removeElementAt(0);
			} else if (event[0] == 0) {

				gameState.startStageFromArray(event[1], gameState.gameState.params[0], null);
				eventList.removeElementAt(0);
			}
		}
	}

	private int planMove() {
		return manager.getWidth() > 240 ? 75 : 60;
	}

	private int applyAction() {
		return (manager.getWidth() + 0) * 100 / sideCount;
	}

	private int getPercentY() {
		return (manager.getHeight() - 25) * 100 / sideCount;
	}

	public final void release() {
		dragging = true;
		budget = -1;
		lastMonth = -1;
		attackCount = -1;
		hoveredRow = -1;
		lastMoney = -1;
		cursor = -1;
	}

	/**
	 * ユニット一覧を作り直し、選択位置を合わせる
	 */
	public final void detach() {

		entries = new Vector();

		for (int depth = 0; depth < gameState.battles.length; depth++) {
			final Board bd = gameState.battles[depth];
			if (bd.active) {
				int ind = 0;
				for (int y = 0; y < bd.cells.length; y++) {
					for (int x = 0; x < bd.cells[y].length; x++) {
						final Cell battleCell = bd.cells[y][x];
						if (battleCell.occupant != null) {
							if (battleCell.occupant.owner == 0
									&& battleCell.job != 16
							) {

								entries.addElement(new int[] {
										battleCell.board.index,
										battleCell.column,
										battleCell.row,
										ind
								});
								ind++;
							}

						}
					}
				}
			}
		}

		int swap = 0;
		for (int i = 0; i < entries.size(); i++) {
			final int[] value = (int[]) entries.elementAt(i);
			final Cell battleCell ;
			battleCell = gameState.battles[value[0]].cells[value[2]][value[1]];
			boolean yes_;
			if ((gameState.activeUnit != null)
					&& (gameState.activeUnit.occupant != null)
					&& (gameState.activeUnit.occupant.owner == 0)) {
				yes_ = battleCell == gameState.activeUnit ;
			} else {
				if(battleCell.board.index==gameState.depth){
					yes_ = true;
				}else{
					yes_ = false;
				}
			}
			if (yes_) {
				final int lines_ = (manager.getHeight() - 95) % 16;
				final int cmdNum_ = ((manager.getHeight() - 95) - lines_)
						/ 16;
				cursorIndex = i;
				if (cursorIndex > goldCount + (cmdNum_ - 1)
						|| cursorIndex < goldCount) {
					goldCount = cursorIndex;

					if (goldCount > entries.size() - cmdNum_)
						goldCount = entries.size() - cmdNum_;
				}

				if (goldCount < 0)
					goldCount = 0;
				gameState.setCurrentUnit(battleCell);
				swap = 1;
				break;
			}
		}

		if (swap == 0) {
			gameState.activeUnit = addUnitCommand();
			final int unitIndex = indexOfEntry(gameState.activeUnit);
			cursorIndex = unitIndex;
			goldCount = 0;
		}
	}

	public final void executeScript() {
		release();
	}

	public final void removeFirstHistory() {
		release();
	}

	public final void abort() {
		dragTotalX = 0;
		dragTotalY = 0;
		dirtyFlags = 0;
		leftPanelMode = -1;
		nextDir = -1;
		directionState = 0;
	}

	public final void finish() {
		animTimer = -1;

		entries = null;
		goldCount = 0;
		cursorIndex = 0;
		cursorX2 = 0;
		cursorY2 = 0;
		gameOver = false;
		dragTotalX = 0;
		dragTotalY = 0;
		bottomLimit = 0;
		dirtyFlags = 0;
		dragStartX = 0;
		dragStartY = 0;
		focusIndex = -1;
		directionState = 0;
		activeRoute = null;
		pressX = 0;
		pressY = 0;
		lastX = 0;
		lastY = 0;
		holdFrames = 0;
		leftPanelMode = -1;
		nextDir = -1;
		release();
		release();
	}

	@Override
	public String toString(){
		
		return "GamemForm:"+mode3+","+cursorX+","+cursorY;
	}
}
