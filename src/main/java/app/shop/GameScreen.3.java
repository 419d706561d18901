package app.shop;

import game.data.Machine;
import game.unit.ArrayUtils;
import game.unit.Board;
import game.unit.Cell;
import game.unit.RouteGraph;
import game.unit.SaveData;
import unit.Unit;

import state.GameState;

import ralrarex.settings.GameConfig;

import java.io.IOException;
import java.util.Vector;
import ralrarex.android.ui.Screen;

/**
 * Screen that runs one frame of shop play per call. mode3 selects the sub-mode: 1, 3 and 4 move a
 * cursor over the current floor's board, while 0, 2 and 5 handle the main view and the two list
 * panels.
 */
public final class GameScreen extends BaseScene {
	/* fields */
	public static int cursorX;
	public static int cursorY;
	public int dragStartY;
	private int cooldownTimer;
	private int actionTicks;
	private int actionCount;
	private int repeatCount;
	private ShopScreen pendingCommand;
	private ShopScreen savedScreen;
	public int mode3;
	public int frameCounter;
	public Vector entries;
	public int value;
	public Vector list;
	public int total;
	public boolean active;
	private int animTimer = -1;
	public int goldCount = 0;
	public int cursorIndex = 0;
	public int cursorX2 = 0;
	public int cursorY2 = 0;
	private int accumulated = 0;
	public int dragTotalX = 0;
	public int dirtyFlags = 0;
	public int focusIndex = -1;
	private int fadeTimer = 40;
	private int fadeLevel = 185;
	private boolean fadeEnabled = true;
	private Vector customers = new Vector();
	private int directionState = 0;
	private int leftPanelMode = -1;
	private int nextDir = -1;
	private GameState gameState = GameState.getInstance();
	private Screen keys = Screen.getInstance();
	private GameLoop menuHandler = GameLoop.getInstance();
	
	/**
	* Runs one frame of the screen; cursorY records how far the frame got.
	*/
	private boolean queueCommand(int pass) throws IOException, InterruptedException {
		// cursorY is a progress marker. Each stage overwrites it, so after an exception it shows
		// the last stage reached. cursorX is set to the same value on every frame.
		boolean result = true;        cursorX = 210;cursorY = 0;
		
		
		
		// With focus held in mode 0, focus is dropped and abort() is called once more than four
		// frames have passed. dragStartY is not reset here.
		if (mode3 == 0 && focusIndex != -1) {
			dragStartY++;
			if (dragStartY > 4) {
				focusIndex = -1;
				abort();
			}
		}        cursorY = 10;if (pendingCommand != null) {
			if (pass > 0) {
				return result; 
			}
			try {
				// Kind 105 is set only on the last Lite-version message further down. The label is
				// shown for two seconds and then the game restarts.
				if (pendingCommand.nextFormKind == 105) {
					Screen.show(GameState.label);
					Thread.sleep(2000);
					this.menuHandler.restart();
					return result;
				}
			} finally {
				this.pendingCommand = null;
			}
		}        gameState.playSound(gameState.getLevel());        cursorY = 20;
		
		
		// The modulo keeps these counters non-negative. Integer.MAX_VALUE - 1 plus one gives 0
		// rather than overflowing.
		this.frameCounter = (this.frameCounter + 1) % Integer.MAX_VALUE;
		this.actionTicks = (this.actionTicks + 1) % Integer.MAX_VALUE;
		// Phase 2 moves on to phase 3 by itself 20 frames after actionTicks was reset. The
		// confirm-key handlers below reset actionTicks when they enter phase 2.
		if (gameState.getStatF() == 2 && this.actionTicks >= 20) {
			gameState.onPhaseChanged(3);
		}
		// cooldownTimer counts 0..101 and then parks at Integer.MAX_VALUE. After that it never
		// changes until something outside this method resets it.
		if (this.cooldownTimer != Integer.MAX_VALUE) {
			this.cooldownTimer = (this.cooldownTimer + 1) % Integer.MAX_VALUE;
			if (this.cooldownTimer > 100) {
				this.cooldownTimer = Integer.MAX_VALUE;
			}
		}        cursorY = 30;int hour = gameState.getTimeOfDay() / 3600;
		// With the dirty flag set, statA 3 or 4 counts only in hours divisible by 3. Daytime hours
		// 7..20 with values[30] > 0 count on their own. rank wraps within 0..39.
		boolean flag = false;if( !gameState.dirty || gameState.dirty && hour%3 == 0 ){
			int stat = gameState.getStatA();
			if (stat == 3 || stat == 4) {
				flag = true;
			}
		}if( (hour >= 7 && hour < 21 && gameState.gameState.values[30] > 0 ) ){
			
			flag = true;
		}if(flag == true){
			gameState.rank = (gameState.rank + 1) % 40;
		}        cursorY = 40;gameState.doNothing();
		cursorY = 50;
		// On a repeat pass, once another screen has taken over, the frame reports false and skips
		// all simulation.
		if (pass > 0 && this.menuHandler.getScreen() != this) {
			result = false;
			
		} else {
			animTimer--;
			// While animTimer is non-negative it drops by two per frame. Below zero it drops by
			// one.
			if (animTimer >= 0) animTimer--;
			cursorY = 60;
			
			if (this.mode3 != 0 && this.mode3 != 2 && this.mode3 != 5) {
				if (this.mode3 == 1 || this.mode3 == 3 || this.mode3 == 4) {
					cursorY = 770;
					// Cursor movement and selection are read only on the first pass of a frame.
					if (pass == 0) {
						cursorY = 780;
						Board tb = gameState.battles[gameState.depth];
						cursorY = 790;
						// The cursor is reset when no cell is active or the active cell belongs to
						// another floor. The scan takes the first cell of each row whose status is
						// not 2, so it checks at most one cell per row. That cell is selected only
						// if it is empty or holds an armed machine with no item, width <= 2 and
						// col <= 9.
						if (gameState.activeUnit == null || gameState.depth != gameState.activeUnit.unit.board) {
							cursorY = 800;
							gameState.setCurrentUnit(null);
							for (int y = 0; y < tb.cells.length; y++) {
								for (int x = 0; x < tb.cells[y].length; x++) {
									Cell cell = tb.cells[y][x];
									if (cell.status == 2) continue;
									if (cell.machine == null || (cell.machine.armed && cell.item == null && cell.width <= 2 && cell.col <= 9)) {
										gameState.setCurrentUnit(cell);
									}
									break;
								}
								if (gameState.activeUnit != null) break;
							}
							cursorY = 810;
						}
						// Holding a direction key auto-repeats: one step every 5 frames for the
						// first 20 frames, then one every 2. The direction handled by 524288 moves
						// on every frame, and it does not advance repeatCount.
						cursorY = 820;if( keys.isPressed(131072) ){
							cursorY = 830;this.actionCount = (this.actionCount + 1) % Integer.MAX_VALUE;repeatCount++;
							boolean step = false;
							if (repeatCount < 20) {
								if (repeatCount % 5 == 0) step = true;
							} else {
								if (repeatCount % 2 == 0) step = true;
							}
							if (step == true) {
								// These movement branches read activeUnit.col without a null
								// check. They depend on the scan above having found a cell.
								Cell cell = this.findNeighborTile(tb, gameState.activeUnit.col, gameState.activeUnit.row, 0);
								if (cell != null) {
									gameState.setCurrentUnit(cell);
									gameState.updateTooltip(cell);
									gameState.setTarget(cell);
								}
							}
							cursorY = 840;
						} else if (keys.isPressed(524288)) {
							cursorY = 850;this.actionCount = (this.actionCount + 1) % Integer.MAX_VALUE;
							Cell cell = this.findNeighborTile(tb, gameState.activeUnit.col, gameState.activeUnit.row, 2);
							if (cell != null) {
								gameState.setCurrentUnit(cell);
								gameState.updateTooltip(cell);
								gameState.setTarget(cell);
							}
							cursorY = 860;
						} else if (keys.isPressed(262144)) {
							cursorY = 870;this.actionCount = (this.actionCount + 1) % Integer.MAX_VALUE;repeatCount++;
							boolean step = false;
							if (repeatCount < 20) {
								if (repeatCount % 5 == 0) step = true;
							} else {
								if (repeatCount % 2 == 0) step = true;
							}
							if (step == true) {
								Cell cell =  this.findNeighborTile(tb, gameState.activeUnit.col, gameState.activeUnit.row, 1);
								if (cell != null) {
									gameState.setCurrentUnit(cell);
									gameState.updateTooltip(cell);
									gameState.setTarget(cell);
								}
							}
							cursorY = 880;
						} else if (keys.isPressed(65536)) {
							cursorY = 890;this.actionCount = (this.actionCount + 1) % Integer.MAX_VALUE;repeatCount++;
							boolean step = false;
							if (repeatCount < 20) {
								if (repeatCount % 5 == 0) step = true;
							} else {
								if (repeatCount % 2 == 0) step = true;
							}
							if (step == true) {
								Cell cell = this.findNeighborTile(tb, gameState.activeUnit.col, gameState.activeUnit.row, 3);
								if (cell != null) {
									gameState.setCurrentUnit(cell);
									gameState.updateTooltip(cell);
									gameState.setTarget(cell);
								}
							}
							cursorY = 900;
						} else if (keys.wasPressed(1048576)) {
							// Pressing confirm resets the key-repeat counter. Type code 16 cells
							// never accept a selection.
							cursorY = 910;repeatCount = 0;
							if (gameState.activeUnit != null) {
								cursorY = 920;
								Machine machine = gameState.activeUnit.machine;
								if (gameState.activeUnit.typeCode != 16) {
									// In mode 1, an empty cell leaves cursor mode before screen 11
									// opens. A cell with a machine opens screen 22 and the mode
									// stays the same.
									if( this.mode3 == 1 ){
										cursorY = 930;
										if( machine == null ){
											this.setState( 0 );
											return this.enterCell( new ShopScreen(11) );
										} else {
											return this.enterCell( new ShopScreen(22) );
										}
									}
									if (this.mode3 == 3) {
										cursorY = 940;
										// A move needs the same footprint area at both ends. For
										// example, 1x4 and 2x2 both give 4 and count as a match.
										if (gameState.movingCell.width * gameState.movingCell.height != gameState.activeUnit.width * gameState.activeUnit.height) {
											return this.enterCell( ShopScreen.fromName("設置ｻｲｽﾞが合いません。") );
										}
										cursorY = 950;
										
										// registerCount counts how many of the two swapped cells
										// hold kind 36 or 37. A register can be moved only when
										// more of them exist than the swap involves.
										int registerCount = 0;
										if (gameState.activeUnit.machine != null && (gameState.activeUnit.machine.kind == 36 || gameState.activeUnit.machine.kind == 37)) {
											registerCount++;
										}
										
										if (gameState.movingCell.machine != null && (gameState.movingCell.machine.kind == 36 || gameState.movingCell.machine.kind == 37)) {
											registerCount++;
										}
										// Confirming on the cell that is being moved does nothing
										// and leaves move mode active.
										if (gameState.movingCell != gameState.activeUnit) {
											
											if (!gameState.activeUnit.isReady()) {
												return this.enterCell( ShopScreen.fromName("設置中です。") );
											}
											
											if (gameState.activeUnit.machine != null) {
												if( (gameState.activeUnit.machine.kind == 36 || gameState.activeUnit.machine.kind == 37) ){
													if( gameState.countSpecialActors() <= registerCount ){
														return this.enterCell( ShopScreen.fromName("レジを移動できません。") );
													} else if(gameState.activeUnit.getVisitorCount() > 0 || gameState.activeUnit.visitors.size() > 0){
														return this.enterCell( ShopScreen.fromName("人がいるときに\nレジを移動できません。") );
													}
												}
												if(gameState.activeUnit.machine.kind == 36) {
													if (gameState.activeUnit.getVisitorCount() > 0 || gameState.activeUnit.visitors.size() > 0) {
														return this.enterCell( ShopScreen.fromName("人がいるときに\nｻｰﾋﾞｽｶｳﾝﾀｰを移動できません。") );
													}
												}
											}
											
											
											this.swapTiles(gameState.movingCell, gameState.activeUnit);
											gameState.movingCell = null;
											this.setState(0);
										}
										cursorY = 960;
									} else if( this.mode3 == 4 ){
										cursorY = 970;
										
										if (gameState.activeUnit.typeCode != 16 && gameState.activeUnit.machine != null) {
											cursorY = 980;
											
											// Item slots with cost 25, 26 or 27 are refused on
											// every machine. Machines not in mode 0 refuse items
											// if they are kind 36–38, or if the slot has cost 9
											// and the machine has a minValue of 0.
											if( gameState.lastSlot.cost == 25 || gameState.lastSlot.cost == 26 || gameState.lastSlot.cost == 27 ){
												return this.enterCell( ShopScreen.fromName("アイテムを利用できない設備です") );
											}
											
											if (gameState.activeUnit.machine.mode != 0) {
												if( gameState.activeUnit.machine.kind == 36 || gameState.activeUnit.machine.kind == 37 || gameState.activeUnit.machine.kind == 38 ){
													return this.enterCell( ShopScreen.fromName("アイテムを利用できない設備です") );
													
												} else if( gameState.lastSlot.cost == 9 ){
													if( gameState.activeUnit.machine.minValue == 0 ){
														return this.enterCell( ShopScreen.fromName("アイテムを利用できない設備です") );
													}
												}
											}
											
											ShopScreen screen = new ShopScreen(29);
											screen.clothesInfo = gameState.lastSlot;
											screen.activeRoom = gameState.activeUnit;
											// The item screen is queued before the stock is
											// adjusted. If increment() makes minValue 0, cursor
											// mode ends and screen 26 is queued after it.
											this.enterCell(screen);
											gameState.lastSlot.increment();
											if (gameState.lastSlot.minValue == 0) {
												
												this.setState(0);
												this.enterCell( new ShopScreen(26) );
											}
											cursorY = 990;
										}
										cursorY = 1000;
									}
								}
							} else {
								gameState.updateTooltip(null);
							}
							cursorY = 1010;
						} else {
							// Flag 14 moves to the next enabled floor and wraps past the last one.
							// If no other floor is enabled, the loop comes back to the current
							// one, so at least one floor must be enabled or it never ends.
							if (GameState.isFlagSet(14)) {
								// repeatCount is set to -1, so the first increment on the next key
								// hold gives 0. Since 0 % 5 == 0, that first frame moves
								// immediately.
								this.repeatCount = -1;
								int floor = gameState.depth;
								while (true) {
									floor++;floor = (floor + this.gameState.battles.length) % this.gameState.battles.length;
									if (this.gameState.battles[floor].enabled) {
										break;
									}
								}  if (floor != this.gameState.depth) {
									this.gameState.setCurrentUnit(null);
									this.gameState.depth = floor;
								}
								this.animTimer = 100;
								this.gameState.updateTooltip(null);
								
							} else if (GameState.isFlagSet(3)) {
								if (this.mode3 == 4) {
									this.enterCell( new ShopScreen(26) );
								}
								this.repeatCount = -1;
								this.setState(0);
								this.gameState.updateTooltip(null);
								
							} else {
								this.repeatCount = -1;
							}
						}
						cursorY = 1020;cursorY = 1030;
					}
					// These cells and units are reset on every frame in cursor modes, including
					// repeat passes.
					cursorY = 1040;for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
						Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
						cell.setActive(false);
						cell.reset();
						cell.refresh();
					}
					cursorY = 1050;for (int u2 = 0; u2 < this.gameState.events2.size(); u2++) {
						Unit unit = (Unit) this.gameState.events2.elementAt(u2);
						unit.popCommand(false);
						unit.tickCooldown(false);
					}
					cursorY = 1060;
					
				}
				
			} else {
				// Key handling for the main and list modes runs only on pass 0. The shared
				// simulation below runs on every pass.
				if(pass == 0){
					cursorY = 70;if( this.mode3 == 0 ){
					cursorY = 80;
					if (keys.wasPressed(131072)) {
						cursorY = 90;
						this.takeTurn();
					} else if (keys.wasPressed(524288)) {
						cursorY = 110;
						this.nextStage();
					} else if (keys.wasPressed(262144)) {
						// From mode 0 this branch always enters mode 5. The other cases can't be
						// reached here because the enclosing check requires mode3 == 0.
						cursorY = 130;
						if( this.mode3 == 0 ){
							this.setState(5);
							this.clearSelection();
						} else if( this.mode3 == 5 ){
							this.setState(2);
							this.detach();
						} else if( this.mode3 == 2 ){
							this.setState(0);
						}
						cursorY = 140;
					} else if (keys.wasPressed(65536)) {
						cursorY = 150;
						if (this.mode3 == 5) {
							this.setState(0);
						} else if( this.mode3 == 2 ){
							this.setState(5);
						} else {
							this.setState(2);
							this.detach();
						}
						cursorY = 160;
					} else if( keys.wasPressed(1048576) ){
						// A running phase (not -1) moves 0→1→2→3 and then wraps to -1. Reaching
						// phase 2 resets actionTicks so the 20-frame auto-advance starts from
						// zero. With no phase running, confirm enters cursor mode 1.
						cursorY = 170;int phase = gameState.getStatF();
						if( phase != -1 ){
							phase++;if (phase > 3) {
								this.actionTicks = 0;
								phase = -1;
							}
							if (phase == 2) {
								this.actionTicks = 0;
							}
							
							this.gameState.onPhaseChanged(phase);
						} else {
							if(gameState.gameState.values[8] == 0){
								gameState.findItem(46);
							}
							this.setState(1);
						}
						if (this.gameState.activeUnit == null) {
							cursorY = 800;
							Board tb = this.gameState.battles[this.gameState.depth];
							for (int y = 0; y < tb.cells.length; y++) {
								for (int x = 0; x < tb.cells[y].length; x++) {
									Cell cell = tb.cells[y][x];
									if (cell.status == 2) continue;
									if (cell.machine == null || (cell.machine.armed && cell.item == null && cell.width <= 2 && cell.col <= 9)) {
										this.gameState.setCurrentUnit(cell);
									}
									break;
								}
								if (this.gameState.activeUnit != null) break;
							}
							cursorY = 810;
						}
						cursorY = 180;
					}
					// These toggles work only when the online config flag is set.
					cursorY = 190;if (GameConfig.online) {
						if( keys.wasPressed(128) ){
							GameConfig.logging = !GameConfig.logging;
							GameConfig.trial = !GameConfig.trial;
						}
						if( keys.wasPressed(256) ){
							GameConfig.secure = !GameConfig.secure;
						}
						if( keys.wasPressed(512) ){
							GameConfig.preview = !GameConfig.preview;
						}
					}
					if(GameConfig.online){
						if( keys.wasPressed(2) ){
							GameConfig.network = !GameConfig.network;
						}
					}
					if( GameState.isFlagSet(8) ){
						return this.enterCell( savedScreen );
					} else if( GameState.isFlagSet(7) ){
						return this.enterCell( new ShopScreen(7) );
					}
					cursorY = 200;
					
				} else if( this.mode3 == 2 ){
					cursorY = 210;int lineHeight = 16;int y = 95;
					// visibleRows is the whole number of 16-pixel rows between y=95 and the touch
					// Y. For example, touch Y 200 gives (200-95-9)/16 = 6.
					int visibleRows = (drawing.getTouchY() - y) % lineHeight;
					visibleRows = (drawing.getTouchY() - y - visibleRows) / lineHeight;
					if (keys.isPressed(131072) && this.dirtyFlags == 0) {
						cursorY = 220;
						Cell cell = this.findNextItem(gameState.activeUnit);
						if( cell != null ){
							gameState.setCurrentUnit(cell);
							cursorIndex--;
							
						} else {
							cell = this.planTurn();
							gameState.setCurrentUnit(cell);
							cursorIndex = this.indexOfEntry( gameState.activeUnit );
							goldCount = (entries.size() - visibleRows);
						}
						// goldCount is the first visible row. Moving up scrolls one row when the
						// cursor goes above it, and the value is kept at or above zero.
						if (cursorIndex - goldCount < 0) {
							goldCount--;
						}
						
						if( goldCount < 0 ){
							goldCount = 0;
						}
						cursorY = 230;
					} else if( keys.isPressed(524288) && dirtyFlags == 0){
						cursorY = 240;
						if (cursorIndex == this.entries.size() - 1) {
							Cell cell = this.addUnitCommand();
							gameState.setCurrentUnit(cell);
							cursorIndex = this.indexOfEntry( gameState.activeUnit );
							goldCount = 0;
						} else {
							Cell cell = this.queueUnitCommands(this.gameState.activeUnit);
							if(cell != null){
								gameState.setCurrentUnit(cell);
								cursorIndex++;
								
							} else {
								
								cell = this.addUnitCommand();
								gameState.setCurrentUnit(cell);
								cursorIndex = this.indexOfEntry( gameState.activeUnit );
							}
						}
						// Moving down keeps the cursor inside the window of visibleRows rows. For
						// example, cursorIndex 7 with 6 rows gives goldCount 2.
						if (goldCount < cursorIndex - (visibleRows - 1)) {
							
							goldCount = cursorIndex - (visibleRows - 1);
						}
						if( goldCount < 0 ){
							goldCount = 0;
						}
						cursorY = 250;
					} else if( keys.wasPressed(262144) ){
						cursorY = 260;this.setState(0);
						if( this.gameState.activeUnit != null && this.gameState.depth != this.gameState.activeUnit.unit.board ){
							this.gameState.setCurrentUnit(null);
						}
						cursorY = 270;
					} else if(keys.wasPressed(65536)){
						cursorY = 280;this.setState(5);
						this.clearSelection();
						this.cursorIndex = 0;
						this.goldCount = 0;
						cursorY = 290;
					} else if (keys.wasPressed(1048576) && this.dirtyFlags == 0) {
						cursorY = 300;int phase = gameState.getStatF();
						if (phase != -1) {
							phase++;if (phase > 3) {
								this.actionTicks = 0;
								phase = -1;
							}
							if (phase == 2) {
								this.actionTicks = 0;
							}
							
							this.gameState.onPhaseChanged(phase);
						} else {
							if (this.gameState.activeUnit != null && this.gameState.activeUnit.typeCode != 16) {
								if( this.gameState.gameState.values[70] == 0 ){
									gameState.findItem(99);
									this.gameState.gameState.values[70] = 1;
								}
								
								pendingCommand = new ShopScreen(20);
								return this.enterCell( pendingCommand );
							}
						}
						cursorY = 310;
					}
					// The scroll offset is clamped so the window never runs past the end of the
					// list. If the list is shorter than the window, it is pinned to 0.
					cursorY = 320;if( goldCount + visibleRows > entries.size() ){
						goldCount = entries.size() - visibleRows;
					}
					if (this.goldCount < 0) {
						this.goldCount = 0;
					}
					if (GameState.isFlagSet(17) && this.dirtyFlags == 0) {
						if (this.gameState.activeUnit != null && this.gameState.activeUnit.typeCode != 16) {
							return this.enterCell( new ShopScreen(22) );
						}
					}
					cursorY = 330;if( GameState.isFlagSet(3) ){
						this.setState(0);
						if( this.gameState.activeUnit != null && this.gameState.depth != this.gameState.activeUnit.unit.board ){
							this.gameState.setCurrentUnit(null);
						}
					}
					cursorY = 340;
					
				} else if( this.mode3 == 5 ){
					cursorY = 350;int rowHeight = 18;int top = 18 + 52;
					int visibleRows = (drawing.getTouchY() - top) % rowHeight;
					visibleRows = (drawing.getTouchY() - top - visibleRows) / rowHeight;
					this.clearSelection();
					if (this.cursorY2 >= this.customers.size()) {
						this.cursorY2 = this.customers.size() - 1;
						// visibleRows must be non-zero here, or this division fails. It is 0 when
						// the touch Y is within 18 pixels below top=70.
						if( this.cursorX2 > this.customers.size()/visibleRows ){
							this.cursorX2--;
						}
						if (this.cursorY2 < 0) {
							this.cursorY2 = this.customers.size() - 1;
							this.cursorX2 = 0;
							if( this.customers.size() > visibleRows ){
								this.cursorX2 = this.customers.size() - visibleRows;
							}
						} else if (this.cursorY2 - this.cursorX2 < 0) {
							this.cursorX2--;
						}
					} else if (this.cursorY2 < 0 && this.customers.size() > 0) {
						this.cursorY2 = 0;
					}
					cursorY = 360;if( keys.isPressed(131072) && this.dirtyFlags == 0){
						cursorY = 370;this.cursorY2--;
						if (this.cursorY2 < 0) {
							this.cursorY2 = this.customers.size() - 1;
							this.cursorX2 = 0;
							if( this.customers.size() > visibleRows ){
								this.cursorX2 = this.customers.size() - visibleRows;
							}
						} else {
							if (this.cursorY2 - this.cursorX2 < 0) {
								this.cursorX2--;
							}
							if (this.cursorX2 < 0) {
								this.cursorX2 = 0;
							}
						}
						cursorY = 380;
					} else if( keys.isPressed(524288) && dirtyFlags == 0){
						cursorY = 390;
						if (this.customers.size() == 0) {
							this.cursorX2 = 0;
							this.cursorY2 = -1;
						} else {
							// Down wraps from the last customer back to the first. An empty list
							// parks the cursor at -1.
							this.cursorY2 = (this.cursorY2 + 1 + this.customers.size()) % this.customers.size();
							if (this.cursorY2 - this.cursorX2 >= visibleRows) {
								this.cursorX2 = this.cursorY2 - (visibleRows - 1);
							} else {
								this.cursorX2 = 0;
							}
						}
						cursorY = 400;
					} else if( keys.wasPressed(262144) ){
						cursorY = 410;
						this.customers.removeAllElements();
						this.setState(2);
						this.detach();
						cursorY = 420;
					} else if (keys.wasPressed(65536)) {
						cursorY = 430;this.customers.removeAllElements();
						this.setState(0);
						cursorY = 440;
					} else if (keys.wasPressed(1048576) && this.dirtyFlags == 0) {
						cursorY = 450;int phase = this.gameState.getStatF();
						if( phase != -1 ){cursorY = 460;
							phase++;if (phase > 3) {
								this.actionTicks = 0;
								phase = -1;
							}
							if (phase == 2) {
								this.actionTicks = 0;
							}
							this.gameState.onPhaseChanged(phase);cursorY = 470;
						} else {cursorY = 480;
							if( this.customers.size() > 0 ){
								ShopScreen screen = new ShopScreen(24);
								// The customer list must not change between the cursor clamp above
								// and this lookup. Otherwise cursorY2 could be out of range.
								screen.player = ((Unit) this.customers.elementAt(this.cursorY2)).board;
								return this.enterCell( screen );
							}cursorY = 490;
						}cursorY = 500;
					}cursorY = 510;if( GameState.isFlagSet(3) ){
						this.customers.removeAllElements();
						this.setState(0);
					}
					cursorY = 520;
					
				}}
				if (this.leftPanelMode == 5 || this.nextDir == 5) {
					this.clearSelection();
				}
				if (this.leftPanelMode == 2 || this.nextDir == 2) {
					int lineHeight = 16;int y = 95;
					int visibleRows = (drawing.getTouchY() - y) % lineHeight;
					visibleRows = (drawing.getTouchY() - y - visibleRows) / lineHeight;
					if (goldCount + visibleRows > entries.size()) {
						goldCount = entries.size() - visibleRows;
					}
					if (goldCount < 0) {
						goldCount = 0;
					}
					
				}
				cursorY = 530;if (GameConfig.debug) {
					cursorY = 540;
					for (int i = 0; i < this.gameState.baseStages.length; i++) {
						if( this.gameState.baseStages[i] != null ){
							
							if( this.gameState.baseStages[i].kind == 2 || !this.gameState.isAvailable(this.gameState.baseStages[i].stageId) ){
								if( this.gameState.baseStages[i].conditions.length > 0 ){
									
									if( this.gameState.checkConditions(this.gameState.baseStages[i].conditions, null) ){
										this.gameState.startStageFromArray(this.gameState.baseStages[i].stageId, this.gameState.baseStages, null);
										return false;
									}
								}
							}
						}
					}
					cursorY = 550;
				}
				// This one-shot milestone is guarded by values[9]. It is marked, saved and started
				// once, and then the frame ends.
				cursorY = 560;if( this.gameState.gameState.values[9] == 0 && this.gameState.gameState.values[4] >= 15 && this.gameState.gameState.values[5] >= 3 ){
					this.gameState.gameState.values[9] = 1;
					this.gameState.saveData.values[12] = 1;
					this.gameState.save();
					this.gameState.startStage(101, this.gameState.gameState.names[0]+"\t16", null);
					return this.enterCell( new ShopScreen(10) );
					
				}
				cursorY = 570;this.selectTarget();
				cursorY = 580;
				int size = this.gameState.eventQueue.size();
				for (int i = 0; i < size; i++) {
					SaveData queued = (SaveData) this.gameState.eventQueue.elementAt(i);
					// Events tied to a marked hour wait until that hour. After that they count
					// down per frame like the rest.
					if (queued.markedTurn != -1) {
						if (hour != queued.markedTurn) continue;
						
						queued.markedTurn = -1;
					}
					queued.phase--;
					if (queued.phase <= 0) {
						this.gameState.eventQueue.removeElementAt(i);
						this.gameState.gameState.values[16] = queued.slot;
						int itemCount = this.gameState.getItemCounts(queued.chapter);
						this.gameState.triggerEvent(itemCount, queued.name, queued.values, queued.turn, false);
						// After removing element i, the index and the cached size are both reduced
						// so the shifted next element is not skipped.
						i--;
						size--;
						
					}
				}
				cursorY = 590;cursorY = 600;
				
				RouteGraph.frameCount = 0;Unit.debugStep = 0;
				// The totals are zeroed and then rebuilt from every armed machine below. focusX is
				// kept first, because happiness changes by the difference between the old and new
				// averages.
				this.gameState.timerA = 0;this.gameState.frameCounter = 0;this.gameState.comboCount = 0;this.gameState.gold = 0;this.gameState.researchA = 0;this.gameState.focusIndex = 0;this.gameState.maxCustomers = 0;this.gameState.pendingCount = 0;
				int previousTotal = this.gameState.focusX;
				this.gameState.focusX = 0;
				cursorY = 610;for (int i = 0; i < this.gameState.slotLevels.length; i++) {
					this.gameState.slotLevels[i] = 0;
				}
				cursorY = 620;for (int y = 0; y < this.gameState.bonusByUnit.length; y++) {
					for (int x = 0; x < this.gameState.bonusByUnit[y].length; x++) {
						this.gameState.bonusByUnit[y][x] = 0;
					}
				}
				cursorY = 630;
				GameConfig.lastSync = 0L;
				GameConfig.lastUpdate = 0L;
				
				for (int i = 0; i < this.gameState.flags.length; i++) {
					this.gameState.flags[i] = false;
				}
				this.gameState.pendingHits = 0;
				int count = 0;
				for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
					Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
					cell.tick();
					if (cell.machine != null) {
						
						if (cell.machine.mode == 0 && cell.isReady() ) {
							if(cell.typeCode != 16){
								this.gameState.pendingHits += cell.amount;
							}
						}
						if( cell.machine.armed ){
							int powerA = cell.getPowerA();
							int powerB = cell.getPowerB();
							int powerC = cell.getPowerC();
							int powerD = cell.getPowerD();
							this.gameState.timerA += powerA;
							
							this.gameState.frameCounter += powerB;
							this.gameState.comboCount += powerC;
							this.gameState.gold += powerD;
							if( powerA > this.gameState.researchA ){
								this.gameState.researchA = powerA;
							}
							if (powerB > this.gameState.focusIndex) {
								this.gameState.focusIndex = powerB;
							}
							if( powerC > this.gameState.maxCustomers ){
								this.gameState.maxCustomers = powerC;
							}
							if (powerD > this.gameState.pendingCount) {
								this.gameState.pendingCount = powerD;
							}
							this.gameState.focusX += cell.getValue(true);
							for (int j = 0; j < this.gameState.slotLevels.length; j++) {
								int stat = cell.getStat(j);
								this.gameState.bonusByUnit[cell.unit.board][j] += stat;
								int[] slotLevels = this.gameState.slotLevels;
								slotLevels[j] += stat;
							}
							count++;
						}
					}
				}
				// previousTotal and activeCount2 come from the previous frame. Both divisions
				// guard against zero. For example, an old total of 90 over 3 and a new one of 80
				// over 4 gives 30 vs 20, so 10 happiness is spent.
				if (count == 0) {
					if (this.gameState.activeCount2 != 0) {
						this.gameState.spendHappiness(previousTotal / this.gameState.activeCount2);
					}
				} else {
					int previousAverage = 0;
					if (this.gameState.activeCount2 != 0) {
						previousAverage = previousTotal / this.gameState.activeCount2;
					}
					int currentAverage = 0;
					if (count != 0) {
						currentAverage = this.gameState.focusX / count;
					}
					if (previousAverage > currentAverage) {
						this.gameState.spendHappiness(previousAverage - currentAverage);
					} else {
						this.gameState.addHappiness(currentAverage - previousAverage);
					}
				}
				this.gameState.activeCount2 = count;
				cursorY = 640;
				boolean hasAlert = this.gameState.hasAction(this.gameState.alerts[10]);
				// Alert 10 stays up with no expiry while no ready machine has stock. When stock
				// returns, it switches to icon 74 and expires after 80 frames.
				if( this.gameState.pendingHits == 0 ){
					if( !hasAlert ){
						this.gameState.alerts[10].expiry = Integer.MAX_VALUE;
						this.gameState.showAlert(this.gameState.alerts[10]);
					}
					
				} else if( hasAlert ){
					if( this.gameState.alerts[10].expiry == Integer.MAX_VALUE ){
						this.gameState.alerts[10].iconId = 74;
						this.gameState.alerts[10].expiry = 80;
					}
				}
				cursorY = 650;if( this.gameState.config != null ){
					this.gameState.config.refresh();
				}
				cursorY = 660;for( int i = 0; i < this.gameState.activeUnits.length; i++ ){
					this.gameState.activeUnits[i].update();
				}
				cursorY = 670;for( int j = 0; j < this.gameState.backupSquads.length; j++ ){
					for( int k = 0; k < this.gameState.backupSquads[j].length; k++ ){
						this.gameState.backupSquads[j][k].update();
					}
				}
				cursorY = 680;
				this.gameState.populationA = 0;
				this.gameState.populationB = 0;
				this.gameState.bonusA = 0;
				 this.gameState.bonusB = 0;
				for (int m = 0; m < this.gameState.grid.length; m++) {
					for (int n = 0; n < this.gameState.grid[m].length; n++) {
						this.gameState.grid[m][n].update();
						
						int boundA = this.gameState.grid[m][n].board.getBoundA();
						int boundB = this.gameState.grid[m][n].board.getBoundB();
						int boundC = this.gameState.grid[m][n].board.getBoundC();
						int boundD = this.gameState.grid[m][n].board.getBoundD();
						
						if( boundA > this.gameState.populationA ){
							this.gameState.populationA = boundA;
						}
						if( boundB > this.gameState.populationB ){
							this.gameState.populationB = boundB;
						}
						
						if (boundC > this.gameState.bonusA) {
							this.gameState.bonusA = boundC;
						}
						
						if( boundD > this.gameState.bonusB ){
							this.gameState.bonusB = boundD;
						}
					}
				}
				cursorY = 690;for( int i = 0; i < this.gameState.cooldowns2.length; i++ ){
					this.gameState.cooldowns2[i] = 0;
				}
				this.gameState.activeCount = 0;
				// Iteration runs backwards so that removing the current unit does not skip the
				// next one. Units whose action is 0 are taken off their board and out of the
				// backlog. Active ones are counted per city.
				cursorY = 700;for (int i = this.gameState.backlog.size() - 1; i >= 0; i--) {
					Unit unit = (Unit) this.gameState.backlog.elementAt(i);
					unit.update();
					if (unit.action == 0) {
						unit.board.removeFromBoard();
						this.gameState.removeUnit(unit);
						this.gameState.backlog.removeElement(unit);
					} else if( unit.active ){
						this.gameState.cooldowns2[unit.cityIndex]++;
						this.gameState.activeCount++;
					}
				}
				// The grid rows shrink as looping inactive units are removed. Walking each row
				// from its end keeps the remaining indices valid.
				cursorY = 710;for (int o = this.gameState.grid.length - 1; o >= 0; o--) {
					for (int p = this.gameState.grid[o].length - 1; p >= 0; p--) {
						Unit unit = this.gameState.grid[o][p];
						if( unit.looping && !unit.active ){
							this.gameState.removeUnit(this.gameState.grid[o][p]);
							this.gameState.grid[o] = ArrayUtils.removeUnit(this.gameState.grid[o], this.gameState.grid[o][p]);
						}
					}
				}
				cursorY = 720;for (int i = 0; i < this.gameState.timers.length; i++) {
					this.gameState.timers[i].update();
				}
				cursorY = 730;for (int q = 0; q < this.gameState.groups2.length; q++) {
					this.gameState.groups2[q].process();
				}
				cursorY = 740;this.pickRandomActiveUnit();
				int currentHour = this.gameState.getTimeOfDay() / 3600;
				if (this.gameState.gameState.values[4] > 0 && this.gameState.gameState.values[5] >= 2 ) {
					
					// In the Lite version, after the thresholds are met, late hours queue the
					// closing messages. The last message is marked 105 so the next frame restarts
					// the game.
					if( currentHour > 22 && currentHour != 24 ){
						
						this.enterCell( ShopScreen.createScreen(0, "おつかれさまでした。\nここでLite版は終了となります") );
						this.enterCell( ShopScreen.createScreen(0, "なお製品版では年数制限なく心ゆくまでゲームが遊べ、素敵な洋品店を経営できます。" ) );
						this.enterCell( ShopScreen.createScreen(0, "このあと正式版のサイトにアクセスすることが出来ます。") );
						pendingCommand = ShopScreen.createScreen(0, "それではまた会いましょう。");
						pendingCommand.nextFormKind = 105;
						return this.enterCell( pendingCommand );
					}
				}
				cursorY = 750;if (this.mode3 == 0 || this.mode3 == 2 || this.mode3 == 5) {
					if (this.gameState.gameState.values[53] != -1) {
						this.gameState.agents[this.gameState.gameState.values[53]].route.clear();
					}
					this.gameState.advanceTimedEffects();
				}
				cursorY = 760;
				
				
				
				
			}
			
			// After a 40-frame delay the fade level rises by 2 per frame and stops at 191.
			if (this.fadeEnabled) {
				this.fadeTimer--;
				if( this.fadeTimer < 0 ){
					this.fadeTimer = 0;
				}
				if( this.fadeTimer == 0 ){
					
					this.fadeLevel += 2;
					if( this.fadeLevel > 191 ){
						this.fadeLevel = 191;
					}
				}
			}
			cursorY = 1070;
			
		}
		
		// The result is false only when a repeat pass finds this screen no longer current. The
		// debug stage start also returns false.
		return result;
	}
	
	/**
	* Returns the cell listed in entries just before the given one, or null.
	*/
	private Cell findNextItem(Cell cell) {
		boolean found = false;
		// The scan runs from the end, so the match sets found and the next element visited is the
		// previous entry. Each entry holds a floor, x and y. If nothing matches or the match is
		// the first entry, the result is null.
		for (int i = entries.size() - 1; i >= 0; i--) {
			int[] entry = (int[]) entries.elementAt(i);
			int floor = entry[0];
			int x = entry[1];
			int y = entry[2];
			if (found) {
				return this.gameState.battles[floor].cells[y][x];
			}
			if (this.gameState.battles[floor].cells[y][x] == cell) {
				found = true;
			}
		}
		return null;
	}
	
}
