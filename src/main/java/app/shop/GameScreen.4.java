package app.shop;

import game.data.Card;
import game.data.Character;
import game.data.Machine;
import game.data.StageData;
import game.unit.Board;
import game.unit.Cell;
import game.unit.Unit;
import app.data.GameState;
import app.overlay.ButtonRenderer;
import app.overlay.StatusBarRenderer;

import android.graphics.Bitmap;

import java.util.Random;
import java.util.Vector;
import ralrarex.android.res.Style;
import ralrarex.android.ui.Frame;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.Device;

public final class GameScreen extends BaseScene {

    public static int currentX;
    // Progress marker, advanced step by step while the scene is drawn
    public static int currentY;
    public static int PANEL_WIDTH = 240;
    public static int PANEL_HEIGHT = 215;
    public int cooldownTimer;
    public int rank;
    private boolean dragging;
    private int actionTicks;
    private int tick;
    private int actionCount;
    private ShopScreen focusCell;
    private Sprite offscreen;
    private Graphics canvas;
    public int mode3;
    public int frameCounter;
    public Vector entryList;
    public int selectedIndex;
    public int entryCount;
    public int scrollOffset;
    public long lastTime;
    public int scrollStep;
    public Vector pendingList;
    public int scrollLimit;
    public int listTop;
    private Random random = new Random();
    private int animTimer = -1;
    public int glowTimer = 0;
    public int dragStartX = 0;
    public int dragStartY = 0;
    public int dragTotalX = 0;
    public int dragTotalY = 0;
    public int dragDelta = 0;
    public int cursor = -1;
    private int fadeTimer = 40;
    private int fadeLevel = 185;
    private boolean fadeEnabled = true;
    private Vector customers = new Vector<>();
    private int leftPanelMode = -1;
    private int nextDir = -1;
    private GameState gameState = GameState.getInstance();
    private Screen keys = Screen.getInstance();
    private GameLoop menuHandler = GameLoop.getInstance();

    private void drawScene(Graphics graphics) {
        currentX = 100;
        currentY = 0;
        // The offscreen buffer is larger than the display by a factor of 100/60, plus one pixel.
        // For example, a 480-wide display gives 480*100/60+1 = 801.
        int bufferWidth = Display.getWidth() * 100 / 60 + 1;
        int bufferHeight = Display.getHeight() * 100 / 60 + 1;
        // The buffer is rebuilt only when it is missing or its size no longer matches. On other
        // frames the existing sprite and its graphics are reused.
        if (offscreen == null
                || offscreen.getWidth() != bufferWidth
                || offscreen.getHeight() != bufferHeight) {
            // The old canvas is disposed before its sprite is released, and both happen before the
            // replacement is created. This way only one buffer is held at a time.
            if (offscreen != null) {
                canvas.dispose();
                offscreen.release();
            }

            offscreen = Sprite.create(bufferWidth, bufferHeight, false, Bitmap.Config.RGB_565);
            canvas = offscreen.getGraphics();
            // The script runs only when the buffer has just been created or resized, not on every
            // frame.
            executeScript();
        }

        drawStatusBar(graphics);
        currentY = 10;
        ButtonRenderer.draw(graphics, 17, 0, 25, Display.getWidth(), Display.getHeight() - 25, 0,
                Style.getInstance().get(2));
        if (mode3 == 0 || mode3 == 1 || mode3 == 3 || mode3 == 4 || mode3 == 2 || mode3 == 5) {
            // PANEL_WIDTH and PANEL_HEIGHT are static and are overwritten while the board is
            // drawn. Their saved values are written back before this block ends, so other drawing
            // code sees the sizes it expects.
            int savedPanelWidth = PANEL_WIDTH;
            int savedHeight = PANEL_HEIGHT;
            Graphics buffer = keys.begin(canvas);
            PANEL_WIDTH = applyAction();
            PANEL_HEIGHT = getPercentY();
            // This offset centres a 240-pixel-high board vertically. For example, a 480-high
            // display gives (480-240)/2 = 120.
            buffer.setOrigin(0, (Display.getHeight() - 240) / 2);
            currentY = 20;
            gameState.isNight();
            currentY = 30;
            Board board = gameState.battles[gameState.depth];
            StageData stageData = gameState.animations[board.stageId];
            currentY = 40;
            buffer.resetClip();
            // The clip top is -originY+25 so that, after the origin shift, the clip starts at
            // absolute y 25, just below the status bar.
            buffer.setClip(0.0F, -buffer.getOriginY() + 25, PANEL_WIDTH, PANEL_HEIGHT);
            int originX = buffer.getOriginX();
            int originY = buffer.getOriginY();
            buffer.setColor(Graphics.rgb(255, 255, 255));
            buffer.fillRect(0.0F, 25.0F, PANEL_WIDTH, PANEL_HEIGHT);
            currentY = 50;
            // Background tiles are drawn with a vertical origin of 0 and then the centred origin
            // is restored. The ground layers are anchored to the screen top rather than the board
            // origin.
            buffer.setOrigin(originX, 0);
            // Each setBlendMode with gameState.alpha is paired with a reset to full opacity (255).
            // Without the reset, every later draw would stay tinted.
            if (gameState.gameState.flags[1] == 1) {
                buffer.setBlendMode(0, gameState.alpha, 0);
            }

            if (gameState.depth == 0) {
                GameState.drawTiles(buffer, 0, 25, gameState.tabBody.frames[9], gameState.tabBody.sprites[9], 0);
            } else if (gameState.depth == 1) {
                int groundTile = gameState.getLevelLimit() == 3 ? 17 : 8;
                GameState.drawTiles(buffer, 0, 25, gameState.tabBody.frames[9], gameState.tabBody.sprites[groundTile],
                        0);
            } else {
                GameState.drawTiles(buffer, 0, 25, gameState.tabBody.frames[9], gameState.tabBody.sprites[10], 0);
            }

            if (gameState.gameState.flags[1] == 1) {
                buffer.setBlendMode(0, 255, 0);
            }

            buffer.setOrigin(originX, originY);
            currentY = 60;
            // The 196 tint on the level tile and board base applies only when the state is not
            // dirty and flag 1 is set.
            if (!gameState.dirty && gameState.gameState.flags[1] == 1) {
                buffer.setBlendMode(0, 196, 0);
            }

            int levelTile = StageData.levels[stageData.endCount];
            GameState.drawTiles(buffer, 0, 25, gameState.tabBody.frames[1], gameState.tabBody.sprites[levelTile], 0);
            board.drawBase(buffer);
            if (!gameState.dirty && gameState.gameState.flags[1] == 1) {
                buffer.setBlendMode(0, 255, 0);
            }

            currentY = 70;
            if (gameState.gameState.flags[1] == 1) {
                buffer.setBlendMode(0, gameState.alpha, 0);
            }

            if (gameState.depth == 1) {
                int overlayTile = gameState.depth == 1 && gameState.getLevelLimit() == 3 ? 16 : 3;
                GameState.drawTiles(buffer, 0, 25, gameState.tabBody.frames[5], gameState.tabBody.sprites[overlayTile],
                        0);
            } else if (gameState.battles[gameState.depth].stageId != 9
                    && gameState.battles[gameState.depth].stageId != 10
                    && gameState.battles[gameState.depth].stageId != 11) {
                if (gameState.battles[gameState.depth].commander == null) {
                    if (gameState.depth == 0) {
                        GameState.drawTiles(buffer, 0, 25, gameState.tabBody.frames[5], gameState.tabBody.sprites[6],
                                0);
                    } else {
                        GameState.drawTiles(buffer, 0, 25, gameState.tabBody.frames[5], gameState.tabBody.sprites[7],
                                0);
                    }
                } else {
                    GameState.drawTiles(buffer, 0, 25, gameState.tabBody.frames[5], gameState.tabBody.sprites[13], 0);
                }
            }

            currentY = 80;
            if (gameState.gameState.flags[1] == 1) {
                buffer.setBlendMode(0, 255, 0);
            }

            gameState.resetBuffer();
            currentY = 90;
            currentY = 100;

            for (int row = 0; row < board.cells.length; row++) {
                for (int col = 0; col < board.cells[row].length; col++) {
                    Cell cell = board.cells[row][col];
                    Machine machine = cell.machine;
                    // An armed machine on the occupant takes the place of the cell's own machine
                    // for drawing.
                    if (cell.occupant != null && cell.occupant.machine != null && cell.occupant.machine.armed) {
                        machine = cell.occupant.machine;
                    }

                    // In mode 3 the extra character, and any cell it occupies, blinks. It is
                    // skipped while frameCounter/10 is even, so it is shown for 10 frames and
                    // hidden for 10.
                    if (machine != null && (mode3 != 3
                            || cell != gameState.extraChar && cell.occupant != gameState.extraChar
                            || frameCounter / 10 % 2 != 0)) {
                        // The record id packs board, column and row into one int. For example,
                        // board 1, col 2, row 3 gives 0x010203 = 66051. The ids stay distinct only
                        // while col and row are below 256.
                        int recordId = cell.board.boardId << 16
                                | col << 8
                                | row;
                        // depthOffset nudges the sort key so the sprites of a cell layer correctly
                        // against units standing on it. Cells of kind 11 or 12 use fixed offsets
                        // of 7 or 2.
                        int depthOffset = 0;
                        if (cell.kind != 12 && cell.kind != 11) {
                            if (cell.side == 0) {
                                depthOffset = 4;
                            } else if (cell.side == 1) {
                                depthOffset = -4;
                                if (cell.machine.mode == 0) {
                                    depthOffset = -2;
                                }
                            }

                            // A cell with members or an occupant is pushed 2 further back so that
                            // the units sort in front of it.
                            if (cell.members.size() > 0 || cell.occupant != null) {
                                depthOffset -= 2;
                            }
                        } else if (cell.side == 0) {
                            depthOffset = 7;
                        } else {
                            depthOffset = 2;
                        }

                        if (machine.kind != 25 && machine.kind != 26) {
                            if (machine.kind == 20) {
                                // For kind 20 the key is posY-12 plus the offset. For example,
                                // posY 100 with side 0 and no members gives 104-12 = 92.
                                int depthY = depthOffset + (cell.posY - 7 - 5);
                                gameState.addRecord(2, recordId, depthY, cell.side, 0, cell.posX, cell.posY);
                            } else if (machine.kind == 27) {
                                if (cell.occupant == null) {
                                    gameState.addRecord(2, recordId, 0, cell.side, cell.spriteOffset(), cell.posX,
                                            cell.posY);
                                } else {
                                    gameState.addRecord(2, recordId, 0, cell.occupant.side, cell.spriteOffset(),
                                            cell.occupant.posX, cell.occupant.posY);
                                }
                            } else if (cell.occupant != null) {
                                int depthY = depthOffset + cell.posY;
                                if (cell.occupant.kind == 7) {
                                    gameState.addRecord(2, recordId, depthY, cell.occupant.side, cell.spriteOffset(),
                                            cell.occupant.posX, cell.occupant.posY);
                                } else if (cell.occupant.kind != 12 && cell.occupant.kind != 11) {
                                    gameState.addRecord(2, recordId, depthY, cell.occupant.side, cell.spriteOffset(),
                                            cell.occupant.posX, cell.occupant.posY);
                                } else {
                                    gameState.addRecord(2, recordId, depthY, cell.occupant.side, cell.spriteOffset(),
                                            cell.posX, cell.posY);
                                }
                            } else if (cell.members.size() > 0 && cell.side == 0) {
                                int depthY = depthOffset + (cell.posY - 7);
                                int frame = cell.frame;
                                gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX, cell.posY);
                            } else if (machine.kind == 24) {
                                int depthY = depthOffset + (cell.posY - 7);
                                // Kind 24 adds two records of type 8. The second sits 12 deeper
                                // and shows the selected value only on the configured depth;
                                // elsewhere it shows frame 0.
                                gameState.addRecord(8, recordId, depthY, 10, 0, cell.posX, cell.posY);
                                if (gameState.depth == gameState.config.selectedIndex) {
                                    depthY += 12;
                                    gameState.addRecord(8, recordId, depthY, 9, gameState.config.selectedValue,
                                            cell.posX, cell.posY);
                                } else {
                                    depthY += 12;
                                    gameState.addRecord(8, recordId, depthY, 9, 0, cell.posX, cell.posY);
                                }
                            } else {
                                if (cell.machine.kind == 36) {
                                    depthOffset += 2;
                                }

                                int frame = cell.frame;
                                if (cell.side == 1) {
                                    if (cell.machine.kind != 39 && cell.machine.kind != 43) {
                                        int depthY = depthOffset + (cell.posY + 6);
                                        gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX,
                                                cell.posY);
                                    } else {
                                        int depthY = depthOffset + (cell.posY + 3);
                                        gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX,
                                                cell.posY);
                                    }
                                } else if (cell.members.size() > 0) {
                                    int depthY = depthOffset + (cell.posY - 15);
                                    gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX, cell.posY);
                                } else {
                                    int depthY = depthOffset + (cell.posY - 7);
                                    gameState.addRecord(2, recordId, depthY, cell.side, frame, cell.posX, cell.posY);
                                }
                            }
                        } else {
                            int depthY = depthOffset + (cell.posY + 7 - 5);
                            gameState.addRecord(2, recordId, depthY, cell.side, cell.spriteOffset(), cell.posX,
                                    cell.posY);
                        }

                        // Integer.MAX_VALUE in cardIndex means no card is set, so no overlay
                        // records are added.
                        if (machine.kind == 27 && cell.occupant == null && board.cardIndex != Integer.MAX_VALUE) {
                            Card card = gameState.agentRoutes[board.cardIndex];
                            if (card.rate == 101) {
                                gameState.addRecord(5, recordId, 1, 43, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 48, 0, cell.posX, cell.posY);
                            } else if (card.rate == 102) {
                                gameState.addRecord(5, recordId, 10, 51, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 44, 0, cell.posX, cell.posY);
                            } else if (card.rate == 103) {
                                gameState.addRecord(5, recordId, 1, 46, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 44, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 47, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 45, 0, cell.posX, cell.posY);
                            } else if (card.rate == 104) {
                                gameState.addRecord(5, recordId, 1, 43, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 5, 49, 0, cell.posX, cell.posY);
                                gameState.addRecord(5, recordId, 10, 50, 0, cell.posX, cell.posY);
                            } else if (card.rate == 105) {
                                gameState.addRecord(5, recordId, 10, 52, 0, cell.posX, cell.posY);
                            }
                        }

                        if (cell.alertId != Integer.MAX_VALUE && cell.alertTime > 0) {
                            // Alert icons use depth 240 to sort above the board. Their y moves by
                            // one pixel every 8 frames to make them bob.
                            gameState.addRecord(0, cell.alertId, 240, Integer.MAX_VALUE,
                                    cell.alertId, cell.posX + 30 + 5, cell.posY - 15 + frameCounter / 8 % 2);
                        }
                    }
                }
            }

            currentY = 110;
            if (board.commander != null && board.commander.firstTier[0] == 6) {
                // remaining is 20 minus the commander's slot size. The frame is capped at 4 when
                // remaining is over 8, and is otherwise remaining/2. For example, slot size 15
                // gives remaining 5 and frame 2.
                int remaining = 20 - board.commander.slotSize[0];
                int frame = remaining > 8 ? 4 : remaining / 2;
                gameState.addRecord(4, Integer.MAX_VALUE, 240, 90, frame, board.commander.posX + 30,
                        board.commander.posY - 25);
            }

            currentY = 120;

            for (int i = 0; i < gameState.backlog.size(); i++) {
                Unit unit = (Unit) gameState.backlog.elementAt(i);
                if (unit.cityIndex == gameState.depth && unit.action != 0) {
                    Unit base;
                    int depthY;
                    // A linked unit sorts by the position of the unit it is linked to, so the pair
                    // stays in the same layer.
                    if (unit.linked != null) {
                        base = unit.linked;
                        depthY = (int) base.posY;
                    } else {
                        depthY = (int) unit.posY;
                        base = unit;
                    }

                    if (base.group != null && base.group.machine != null) {
                        if (base.group.machine.category != 8 && base.group.machine.kind != 69) {
                            if ((base.group.machine.kind == 39 || base.group.machine.kind == 43)
                                    && base.group.getUnit() == base) {
                                depthY += 5;
                            }
                        } else if (unit.group.getUnit() == base) {
                            depthY += 7;
                        }
                    }

                    if (unit.linked != null) {
                        if (unit.facing == 0) {
                            depthY++;
                        } else if (unit.facing == 2) {
                            depthY += 0;
                        } else if (unit.facing == 3) {
                            depthY += 0;
                        } else if (unit.facing == 1) {
                            depthY++;
                        }
                    }

                    if (unit.childUnit != null) {
                        if (unit.facing == 0) {
                            depthY += 0;
                        } else if (unit.facing == 2) {
                            depthY++;
                        } else if (unit.facing == 3) {
                            depthY++;
                        } else if (unit.facing == 1) {
                            depthY += 0;
                        }
                    }

                    // The record id here is the index into backlog, so backlog must not be
                    // reordered between building the records and drawing them.
                    gameState.addRecord(1, i, depthY, 0, unit.animTime, (int) unit.posX, (int) unit.posY);
                    if (unit.anchorX != -1 && unit.anchorH <= 0) {
                        gameState.addRecord(0, unit.anchorX, (int) unit.posY + 15, Integer.MAX_VALUE, unit.anchorX,
                                (int) unit.posX, (int) unit.posY - 23);
                    }
                }
            }

            currentY = 130;

            for (int row = 0; row < gameState.grid.length; row++) {
                for (int col = 0; col < gameState.grid[row].length; col++) {
                    Unit unit = gameState.grid[row][col];
                    if (unit.cityIndex == gameState.depth && unit.action != 0) {
                        // Grid units pack row<<8|col, which keeps ids unique only for fewer than
                        // 256 columns.
                        int recordId = row << 8 | col;
                        if (unit.group != null && unit.group.machine != null
                                && unit.group.machine.kind == 36 && unit.group.units.indexOf(unit) == 1) {
                            gameState.addRecord(7, recordId, (int) unit.posY - 7 - 4, 0, unit.animTime,
                                    (int) unit.posX, (int) unit.posY);
                        } else {
                            if (unit.location != null && unit.location.kind == 7) {
                                gameState.addRecord(7, recordId, (int) unit.posY - 7, 0, unit.animTime,
                                        (int) unit.posX, (int) unit.posY);
                            }

                            if (unit.action == 13) {
                                gameState.addRecord(7, recordId, (int) unit.posY, 0, unit.animTime, (int) unit.posX,
                                        (int) unit.posY);
                                // Action 13 follows a fixed timeline. Ticks 0 to 23 use poses 0 to
                                // 5 (animTime/4). Then come repeatCount cycles of 22 ticks, with
                                // poses 6, 7 and 8 for 4 ticks each and pose 9 for the remaining
                                // 10. After that the pose stays at 10. For example, animTime 30
                                // gives phase 6, which is pose 7.
                                int phase = (unit.animTime - 24) % 22;
                                int pose;
                                if (unit.animTime < 24) {
                                    pose = unit.animTime / 4;
                                } else if (unit.animTime < unit.group.repeatCount * 22 + 24) {
                                    if (phase < 4) {
                                        pose = 6;
                                    } else if (phase < 8) {
                                        pose = 7;
                                    } else if (phase < 12) {
                                        pose = 8;
                                    } else {
                                        pose = 9;
                                    }
                                } else {
                                    pose = 10;
                                }

                                // phase is negative while animTime is below 24, but poses 7 and 8
                                // occur only after that point. The effect therefore always rises
                                // from posY-10 as phase grows.
                                if (pose == 7 || pose == 8) {
                                    int effectX = (int) unit.posX + 13;
                                    int effectY = (int) unit.posY - 10 - phase;
                                    gameState.addRecord(11, recordId, (int) unit.posY + 15, Integer.MAX_VALUE,
                                            unit.effectId, effectX, effectY);
                                }
                            } else if (unit.action == 21) {
                                gameState.addRecord(7, recordId, (int) unit.posY + 5, 0, unit.animTime,
                                        (int) unit.posX, (int) unit.posY);
                            } else {
                                gameState.addRecord(7, recordId, (int) unit.posY, 0, unit.animTime, (int) unit.posX,
                                        (int) unit.posY);
                            }

                            if (unit.anchorX != -1 && unit.anchorH <= 0) {
                                if (unit.action == 21) {
                                    gameState.addRecord(0, unit.anchorX, (int) unit.posY + 15, Integer.MAX_VALUE,
                                            unit.anchorX, (int) unit.posX + 14, (int) unit.posY - 43);
                                } else {
                                    gameState.addRecord(0, unit.anchorX, (int) unit.posY + 15, Integer.MAX_VALUE,
                                            unit.anchorX, (int) unit.posX, (int) unit.posY - 23);
                                }
                            }
                        }
                    }
                }
            }

            currentY = 140;
            if (gameState.depth == 1) {
                for (int i = 0; i < gameState.levelOfScore.length; i++) {
                    Unit unit = gameState.levelOfScore[i];
                    if (unit.action != 0) {
                        gameState.addRecord(6, i, (int) unit.posY, 0, unit.animTime, (int) unit.posX,
                                (int) unit.posY);
                    }
                }
            }

            currentY = 150;

            for (int row = 0; row < gameState.backupSquads.length; row++) {
                for (int col = 0; col < gameState.backupSquads[row].length; col++) {
                    Unit unit = gameState.backupSquads[row][col];
                    if (unit.cityIndex == gameState.depth && unit.action != 0) {
                        int recordId = row << 8 | col;
                        Card[] cards = gameState.agentRoutes;
                        int cardIndex = board.cardIndex;
                        // Backup squads use a fixed sort key of 4, or 6 for columns after the
                        // first, instead of their y position.
                        int depthY = 4;
                        if (col != 0) {
                            depthY = 6;
                        }

                        gameState.addRecord(10, recordId, depthY, 0, unit.animTime, (int) unit.posX, (int) unit.posY);
                        if (unit.anchorX != -1 && unit.anchorH <= 0) {
                            gameState.addRecord(0, unit.anchorX, (int) unit.posY + 15, Integer.MAX_VALUE,
                                    unit.anchorX, (int) unit.posX, (int) unit.posY - 23);
                        }
                    }
                }
            }

            currentY = 160;
            if (gameState.battles[gameState.depth].hasRider) {
                Unit rider = gameState.activeUnits[gameState.depth];
                int riderIndex = gameState.depth;
                gameState.addRecord(9, riderIndex, (int) rider.posY - 2, 0, rider.animTime,
                        (int) rider.posX, (int) rider.posY);
                if (rider.anchorX != -1 && rider.anchorH <= 0) {
                    gameState.addRecord(0, rider.anchorX, (int) rider.posY + 15, Integer.MAX_VALUE, rider.anchorX,
                            (int) rider.posX, (int) rider.posY - 23);
                }
            }

            currentY = 170;
            gameState.drawCommands(buffer);
            if (StatusBarRenderer.getInstance().expanded) {
                gameState.battles[gameState.depth].drawLayers(buffer);
            }

            currentY = 180;
            if (gameState.depth == 1) {
                if (gameState.gameState.flags[1] == 1) {
                    buffer.setBlendMode(0, gameState.alpha, 0);
                }

                int frontTile = gameState.depth == 1 && gameState.getLevelLimit() == 3 ? 18 : 4;
                GameState.drawTiles(buffer, 0, 25, gameState.tabBody.frames[0], gameState.tabBody.sprites[frontTile],
                        0);
                if (gameState.gameState.flags[1] == 1) {
                    buffer.setBlendMode(0, 255, 0);
                }
            }

            currentY = 190;
            if (gameState.depth == 1) {
                // Time of day is in seconds, so dividing by 3600 gives the hour. Hours 20 to 23
                // and 0 to 6 count as night for the overlay.
                int hour = gameState.getTimeOfDay() / 3600;
                if ((hour >= 20 || hour < 7) && gameState.gameState.flags[1] == 1) {
                    buffer.setBlendMode(1, 218, 255);
                    int panelWidth = PANEL_WIDTH;
                    int panelHeight = PANEL_HEIGHT;
                    Frame.beginBatch();
                    gameState.imageSetMain.frames[101].draw(buffer, 0.0F, 25.0F, gameState.imageSetMain.sprites);
                    Frame.flush();
                    buffer.setBlendMode(0, 255, 0);
                }
            }

            currentY = 200;
            if (mode3 == 0) {
                int hour = gameState.getTimeOfDay() / 3600;
                int effectTile = Integer.MAX_VALUE;
                // This is true when the state is not dirty, or when the hour is a multiple of 3.
                if (!gameState.dirty || gameState.dirty && hour % 3 == 0) {
                    int stat = gameState.getStatA();
                    if (stat == 3 || stat == 4) {
                        effectTile = 80;
                        if (stat == 4) {
                            effectTile = 81;
                        }
                    }
                }

                // During hours 7 to 20, a positive flag 30 replaces any weather tile with tile 82.
                if (hour >= 7 && hour < 21 && gameState.gameState.flags[30] > 0) {
                    effectTile = 82;
                }

                if (effectTile != Integer.MAX_VALUE) {
                    GameState.drawTiles(buffer, 0, (215 - PANEL_HEIGHT) / 2, gameState.imageSetMain.frames[91],
                            gameState.imageSetMain.sprites[effectTile], gameState.rank / 4);
                    // The second layer runs half a 40-step cycle ahead of the first. For example,
                    // rank 0 gives frame 0 for the first layer and 60%40/4 = 5 for the second.
                    int phase = (gameState.rank + 20 + 40) % 40;
                    GameState.drawTiles(buffer, 0, (215 - PANEL_HEIGHT) / 2, gameState.imageSetMain.frames[91],
                            gameState.imageSetMain.sprites[effectTile], phase / 4);
                }
            }

            currentY = 210;
            if (mode3 == 1 || mode3 == 3 || mode3 == 4) {
                buffer.setBlendMode(1, 160, 85);

                for (int row = 0; row < board.cells.length; row++) {
                    for (int col = 0; col < board.cells[row].length; col++) {
                        Cell cell = board.cells[row][col];
                        // A marker is drawn only on cells that are not side 2 or kind 16 and are
                        // unoccupied and not the active cell. The cell must also have either no
                        // machine, or an armed one with waitCount at most 2 and level at most 9.
                        if (cell != null && cell.side != 2 && cell.kind != 16
                                && (cell.machine == null
                                        || cell.machine.armed && cell.waitCount <= 2 && cell.level <= 9)
                                && cell != gameState.activeUnit && cell.occupant == null) {
                            int markerTile = 38;
                            if (cell.members.size() > 0) {
                                markerTile = 39;
                            }

                            gameState.imageSetMain.frames[markerTile]
                                    .draw(buffer, cell.posX, cell.posY, gameState.imageSetMain.sprites, cell.side);
                        }
                    }
                }

                buffer.setBlendMode(0, 255, 0);
            }

            if ((mode3 == 1 || mode3 == 3 || mode3 == 4) && gameState.activeUnit != null) {
                Cell selected = gameState.activeUnit;
                int cursorTile = selected.members.size() > 0 ? 37 : 36;
                buffer.setBlendMode(1, 160, 85);
                gameState.imageSetMain.frames[cursorTile].draw(buffer, selected.posX, selected.posY,
                        gameState.imageSetMain.sprites, frameCounter / 8 % 2 + selected.side * 2);
                buffer.setBlendMode(0, 255, 0);
                if (selected.side == 0) {
                    gameState.imageSetMain.frames[26].draw(buffer, selected.posX + 30 + 10, selected.posY - 25,
                            gameState.imageSetMain.sprites, frameCounter / 8 % 2);
                } else {
                    gameState.imageSetMain.frames[26].draw(buffer, selected.posX + 30, selected.posY - 25,
                            gameState.imageSetMain.sprites, frameCounter / 8 % 2);
                }
            }

            currentY = 220;
            buffer.setOrigin(0, 0);
            // The side gauges are drawn only outside the placement modes 1, 3 and 4. Each matching
            // kind-6 cell takes one 16-pixel line starting at y 25.
            if (mode3 != 1 && mode3 != 3 && mode3 != 4) {
                int lineIndex = 0;

                for (int i = 0; i < gameState.cellLists[gameState.depth].size(); i++) {
                    Cell cell = (Cell) gameState.cellLists[gameState.depth].elementAt(i);
                    if (cell.board.boardId == gameState.depth) {
                        int size = cell.units.size();
                        if (size > 0) {
                            int totalPower;
                            // Power is summed only when a cell holds two or more units. A single
                            // unit leaves it at 0, so the 1700 badge never shows for a lone unit.
                            if (size >= 2) {
                                totalPower = 0;
                                for (int unitIndex = 0; unitIndex < cell.units.size(); unitIndex++) {
                                    totalPower += ((Unit) cell.units.elementAt(unitIndex)).board.getPower();
                                }
                            } else {
                                totalPower = 0;
                            }

                            if (cell.kind == 6) {
                                int lineY = lineIndex * 16 + 25;
                                if (gameState.gameState.flags[1] == 1) {
                                    buffer.setBlendMode(1, 192, 63);
                                }

                                gameState.imageSetMain.frames[33].draw(buffer, 120.0F, lineY,
                                        gameState.imageSetMain.sprites, 0);
                                if (gameState.gameState.flags[1] == 1) {
                                    buffer.setBlendMode(0, 255, 0);
                                }

                                int gaugeValue = cell.minValue == 1 ? 1 : cell.maxValue;
                                // steps is baseTicks divided by the cell's step. stepIndex is
                                // (frame-1) mod steps, clamped at 0 when frame is 0. fill grows
                                // three times as fast and is capped at steps-1. For example, steps
                                // 12 and frame 3 give stepIndex 2 and fill 6.
                                int steps = (int) (Unit.baseTicks / cell.step);
                                int stepIndex = (cell.frame - 1) % steps;
                                if (stepIndex < 0) {
                                    stepIndex = 0;
                                }

                                int fill = stepIndex * 3;
                                if (fill > steps - 1) {
                                    fill = steps - 1;
                                }

                                // While fill is at most a third of steps, the gauge sits one pixel
                                // higher. With steps 12 this applies to fill 0 to 4.
                                int shift = fill <= steps / 3 ? -1 : 0;
                                // When the minimum equals the maximum, the gauge is shown full
                                // with no shift.
                                if (cell.minValue == cell.maxValue) {
                                    fill = steps - 1;
                                    shift = 0;
                                }

                                int gaugeX = Device.isCompact() ? 150 : 157;
                                gameState.addRecord(buffer, gameState.fontSet, 1, gaugeValue, cell.minValue, gaugeX,
                                        shift + lineY + 3, 4, fill, steps - 1);
                                gameState.fontSet.frames[24].draw(buffer, 151.0F, lineY + 2,
                                        gameState.fontSet.sprites, 0);
                                // Once the shown value has caught up with the target, the number
                                // is drawn as full.
                                if (cell.shownValue == cell.targetValue) {
                                    fill = steps - 1;
                                }

                                if (fill < (steps - 1) / 2) {
                                    gameState.drawNumberRange(buffer, gameState.fontSet, 8, Integer.MAX_VALUE,
                                            cell.targetValue, cell.shownValue, 25, 236, lineY + 3, 4, 0, steps - 1,
                                            true);
                                } else {
                                    gameState.drawNumberRange(buffer, gameState.fontSet, 8, Integer.MAX_VALUE,
                                            cell.targetValue, cell.shownValue, 25, 236, lineY + 3, 4, fill, steps - 1,
                                            true);
                                }

                                if (totalPower >= 1700) {
                                    gameState.imageSetMain.frames[129].draw(buffer, 87.0F,
                                            lineY + 1 + frameCounter / 8 % 2, gameState.imageSetMain.sprites, 0);
                                }

                                // getUnit is called only when the cell holds at least one unit.
                                Unit leader = cell.getUnit();
                                if (leader.childUnit != null) {
                                    leader.childUnit.board.drawIcon(buffer, 116, lineY + 2);
                                }

                                leader.board.drawIcon(buffer, 128, lineY + 2);
                                lineIndex++;
                            }
                        }
                    }
                }
            }

            keys.end(buffer);
            graphics.setOrigin(0, 0);
            PANEL_WIDTH = Display.getWidth();
            PANEL_HEIGHT = Display.getHeight();
            int shakeY = 0;
            // Cursor 0 or 1 shifts the copied board down or up by 2 pixels and draws the matching
            // edge frame.
            if (cursor == 0) {
                shakeY = 2;
            } else if (cursor == 1) {
                shakeY = -2;
            }

            graphics.resetClip();
            graphics.setClip(0.0F, 25.0F, PANEL_WIDTH, PANEL_HEIGHT);
            shakeY += 25;
            // Only the region below the 25-pixel status bar is copied from the offscreen buffer to
            // the screen.
            graphics.drawImage(offscreen, 0.0F, shakeY, PANEL_WIDTH, PANEL_HEIGHT, 0, 25, PANEL_WIDTH, PANEL_HEIGHT);
            if (cursor == 0) {
                gameState.imageSetMain.frames[131].draw(graphics, 0.0F, -75.0F, gameState.imageSetMain.sprites, 1);
            } else if (cursor == 1) {
                gameState.imageSetMain.frames[131].draw(graphics, 0.0F, PANEL_HEIGHT + 100,
                        gameState.imageSetMain.sprites, 0);
            }

            if (mode3 == 0) {
                // While dragging vertically, the edge frame slides in by the drag distance from
                // the top (positive) or the bottom (negative).
                if (dragTotalY > 0) {
                    short[] frameRect = gameState.imageSetMain.frames[131].getFrameRect(0);
                    gameState.imageSetMain.frames[131].draw(graphics, 0.0F, 25 - frameRect[3] + dragTotalY,
                            gameState.imageSetMain.sprites, 1);
                } else if (dragTotalY < 0) {
                    short[] frameRect = gameState.imageSetMain.frames[131].getFrameRect(1);
                    gameState.imageSetMain.frames[131].draw(graphics, 0.0F, frameRect[3] + PANEL_HEIGHT + dragTotalY,
                            gameState.imageSetMain.sprites, 0);
                }
            }

            PANEL_WIDTH = savedPanelWidth;
            PANEL_HEIGHT = savedHeight;
            currentY = 230;
            gameState.imageSetMain.frames[57].draw(graphics, 0.0F, 25.0F, gameState.imageSetMain.sprites, 0);
            GameState.drawNumber(graphics, gameState.fontSet, 39, Integer.MAX_VALUE, gameState.getStatD(),
                    Integer.MAX_VALUE, 53, 29, 4);
            currentY = 240;
            currentY = 250;
            if (!gameState.dirty) {
                gameState.imageSetMain.frames[27].draw(graphics, PANEL_WIDTH - 52, 25.0F,
                        gameState.imageSetMain.sprites, 0);
            }

            currentY = 260;
            if (mode3 == 1) {
                if (actionCount <= 0) {
                    gameState.drawItemCard(graphics, 0, Display.getHeight() - 22, gameState.alerts[0]);
                } else if (gameState.activeUnit != null && gameState.activeUnit.kind != 16
                        && gameState.header.count != Integer.MAX_VALUE) {
                    gameState.drawItemCard(graphics, 0, Display.getHeight() - 22, gameState.header);
                }
            } else if (mode3 == 3) {
                gameState.drawItemCard(graphics, 0, Display.getHeight() - 22, gameState.alerts[14]);
            } else if (mode3 == 4) {
                gameState.drawItemCard(graphics, 0, Display.getHeight() - 22, gameState.alerts[15]);
            }

            graphics.setClip(0.0F, 25.0F, PANEL_WIDTH, PANEL_HEIGHT);
            if (menuHandler.currentScreen() == this && animTimer >= 0) {
                int bannerY;
                // While animTimer is above 18, the banner rests at y 25. After that it moves up
                // one pixel per tick. For example, animTimer 10 gives y 17.
                if (100 - animTimer < 82) {
                    bannerY = 25;
                } else {
                    bannerY = 25 - (18 - animTimer) * 1;
                }

                gameState.imageSetMain.frames[29].draw(graphics, 0.0F, bannerY, gameState.imageSetMain.sprites, 0);
                if (gameState.depth == 0) {
                    // Depth 0 always shows the number 1 in the banner.
                    GameState.drawNumber(graphics, gameState.fontSet, 23, 20, 1L, 21, 30, bannerY + 2, 4);
                } else {
                    GameState.drawNumber(graphics, gameState.fontSet, 23, Integer.MAX_VALUE, gameState.depth, 21, 30,
                            bannerY + 2, 4);
                }

                int cooldown = gameState.cooldowns2[gameState.depth];
                GameState.drawNumber(graphics, gameState.fontSet, 8, Integer.MAX_VALUE, cooldown, 22, 60,
                        bannerY + 5, 4);
            }

            graphics.clearClip();
            currentY = 270;
            graphics.setOrigin(originX, originY);
            PANEL_WIDTH = savedPanelWidth;
            PANEL_HEIGHT = savedHeight;
            graphics.clearClip();
            currentY = 280;
        }

        fadeEnabled = true;
        BaseScene scene = (BaseScene) menuHandler.currentScreen();
        if (scene instanceof ShopScreen) {
            // These shop modes hide the bottom panel and its fade, and reset the fade to 40 and
            // 185.
            switch (((ShopScreen) scene).mode) {
                case 3:
                case 4:
                case 9:
                case 23:
                case 58:
                case 59:
                case 66:
                    fadeEnabled = false;
                    fadeTimer = 40;
                    fadeLevel = 185;
                    break;
                default:
                    break;
            }
        }

        if (mode3 == 2 || mode3 == 5) {
            fadeTimer = 40;
            fadeLevel = 185;
        }

        // A flags[53] value other than -1 selects an agent. Selecting one ends the fade timer and,
        // outside mode 0, sets the fade level to 191, which suppresses the fade drawing.
        if (gameState.gameState.flags[53] != -1 && fadeTimer != 0) {
            fadeTimer = 0;
            if (mode3 != 0) {
                fadeLevel = 191;
            }
        }

        // The list panels also draw while they are the left or right neighbour during a swipe.
        // They are offset by one panel width from the drag position.
        if (mode3 == 2 || leftPanelMode == 2 || nextDir == 2) {
            currentY = 1000;
            int panelX = dragTotalX;
            if (leftPanelMode == 2) {
                panelX = dragTotalX - PANEL_WIDTH + 1;
            }

            if (nextDir == 2) {
                panelX = dragTotalX + PANEL_WIDTH - 1;
            }

            int savedWidth = PANEL_WIDTH;
            int savedHeight = PANEL_HEIGHT;
            PANEL_WIDTH = Display.getWidth();
            PANEL_HEIGHT = Display.getHeight() - 25;
            int originX = graphics.getOriginX();
            int originY = graphics.getOriginY();
            graphics.setOrigin(panelX, 0);
            drawItemList(graphics);
            graphics.setOrigin(originX, originY);
            PANEL_WIDTH = savedWidth;
            PANEL_HEIGHT = savedHeight;
        }

        if (mode3 == 5 || leftPanelMode == 5 || nextDir == 5) {
            currentY = 1300;
            int panelX = dragTotalX;
            if (leftPanelMode == 5) {
                panelX = dragTotalX - PANEL_WIDTH + 1;
            }

            if (nextDir == 5) {
                panelX = dragTotalX + PANEL_WIDTH;
            }

            int savedWidth = PANEL_WIDTH;
            int savedHeight = PANEL_HEIGHT;
            PANEL_WIDTH = Display.getWidth();
            PANEL_HEIGHT = Display.getHeight();
            int originX = graphics.getOriginX();
            int originY = graphics.getOriginY();
            graphics.setOrigin(panelX, 0);
            drawCustomerList(graphics);
            graphics.setOrigin(originX, originY);
            PANEL_WIDTH = savedWidth;
            PANEL_HEIGHT = savedHeight;
            currentY = 1310;
            drawStatusIcon(graphics, 2, actionTicks);
            currentY = 1320;
            currentY = 1330;
        }

        int panelBottom;
        if (fadeEnabled && (mode3 == 0 || leftPanelMode == 0 || nextDir == 0)) {
            int originX = graphics.getOriginX();
            int originY = graphics.getOriginY();
            int savedWidth = PANEL_WIDTH;
            int savedHeight = PANEL_HEIGHT;
            PANEL_WIDTH = applyAction();
            PANEL_HEIGHT = Display.getHeight() - 240;
            int panelX = dragTotalX;
            if (leftPanelMode == 0) {
                panelX = dragTotalX - PANEL_WIDTH;
            }

            if (nextDir == 0) {
                panelX = dragTotalX + PANEL_WIDTH;
            }

            Character agent = null;
            int lift = 0;
            if (gameState.gameState.flags[53] != -1) {
                if (gameState.gameState.flags[53] != -1) {
                    agent = gameState.agents[gameState.gameState.flags[53]];
                    int amount = agent.training.amount;
                    if (agent.training.kind != 9) {
                        if (agent.training.kind == 0) {
                            // For training kind 0 the panel drops by twice the amount. For kind 8
                            // it rises by 2*amount-24, so amount 12 gives 0. Other kinds draw no
                            // panel.
                            lift = -amount * 2;
                        } else if (agent.training.kind == 8) {
                            lift = amount * 2 - 24;
                        } else {
                            agent = null;
                        }
                    } else {
                        agent = null;
                    }
                }

                if (agent != null) {
                    graphics.setOrigin(panelX, Display.getHeight() - (lift + 240));
                    drawBottomPanel(graphics);
                    graphics.setOrigin(originX, originY);
                } else {
                    // When the agent draws no panel, lift is -26, which puts panelBottom 24 pixels
                    // above the screen bottom.
                    lift = -26;
                }
            } else {
                graphics.setOrigin(panelX, Display.getHeight() - 240);
                drawBottomPanel(graphics);
                graphics.setOrigin(originX, originY);
                lift = 0;
            }

            // panelBottom limits the popup clip. It is 0 whenever the bottom panel is not drawn,
            // which leaves no room for those popups.
            panelBottom = Display.getHeight() - 50 - lift;
            PANEL_WIDTH = savedWidth;
            PANEL_HEIGHT = savedHeight;
        } else {
            panelBottom = 0;
        }

        if (mode3 == 0 || mode3 == 2 || mode3 == 5) {
            currentY = 1340;
            int originX = graphics.getOriginX();
            int originY = graphics.getOriginY();
            int savedWidth = PANEL_WIDTH;
            int savedHeight = PANEL_HEIGHT;
            graphics.setOrigin(0, (getPercentY() - 215) / 2);
            int infoIndex = gameState.gameState.flags[19];
            if (infoIndex != -1 && menuHandler.currentScreen() == this) {
                drawInfoPanel(graphics, infoIndex);
            }

            graphics.setOrigin(originX, originY);
            PANEL_WIDTH = savedWidth;
            PANEL_HEIGHT = savedHeight;
        }

        if (fadeEnabled) {
            int originX = graphics.getOriginX();
            int originY = graphics.getOriginY();
            int savedWidth = PANEL_WIDTH;
            int savedHeight = PANEL_HEIGHT;
            if (mode3 == 0 || mode3 == 2 || mode3 == 5) {
                graphics.resetClip();
                // Pending batched frames are flushed before the popups are drawn, so they do not
                // draw over the popups.
                Frame.flush();
                if (mode3 == 0 || leftPanelMode == 0 || nextDir == 0) {
                    int panelX = dragTotalX;
                    if (leftPanelMode == 0) {
                        panelX = dragTotalX - PANEL_WIDTH;
                    }

                    if (nextDir == 0) {
                        panelX = dragTotalX + PANEL_WIDTH;
                    }

                    graphics.setOrigin(0, 0);
                    int agentY = Display.getHeight() - 50;
                    Character agent = null;
                    if (gameState.gameState.flags[53] != -1) {
                        agent = gameState.agents[gameState.gameState.flags[53]];
                        if (agent.training.kind != 9) {
                            // For kind 0 the agent sits 24-2*amount below baseY. For kind 8 it
                            // sits 2*amount below baseY. For example, kind 0 with amount 12 sits
                            // at baseY.
                            int baseY = Display.getHeight() - 24;
                            int amount = agent.training.amount;
                            if (agent.training.kind == 0) {
                                agentY = baseY + (24 - amount * 2);
                            } else {
                                agentY = agent.training.kind == 8 ? baseY + amount * 2 : baseY;
                            }
                        } else {
                            agent = null;
                        }
                    }

                    if (menuHandler.currentScreen() == this) {
                        drawStatusIcon(graphics, 1, actionTicks);
                    }

                    graphics.setClip(panelX, 0.0F, PANEL_WIDTH, panelBottom);
                    gameState.drawPopups(graphics, panelX, panelBottom);
                    graphics.clearClip();
                    if (agent != null) {
                        agent.training.drawAt(graphics, panelX, agentY, agent.training.amount);
                    }
                }

                if (mode3 == 2 || leftPanelMode == 2 || nextDir == 2) {
                    int panelX = dragTotalX;
                    if (leftPanelMode == 2) {
                        panelX = dragTotalX - PANEL_WIDTH;
                    }

                    if (nextDir == 2) {
                        panelX = dragTotalX + PANEL_WIDTH;
                    }

                    graphics.setOrigin(0, 0);
                    int popupHeight = Display.getHeight() - 50;
                    graphics.setClip(panelX, 0.0F, PANEL_WIDTH, popupHeight);
                    gameState.drawPopups(graphics, panelX, popupHeight);
                    graphics.clearClip();
                }

                if (mode3 == 5 || leftPanelMode == 5 || nextDir == 5) {
                    int panelX = dragTotalX;
                    if (leftPanelMode == 5) {
                        panelX = dragTotalX - PANEL_WIDTH;
                    }

                    if (nextDir == 5) {
                        panelX = dragTotalX + PANEL_WIDTH;
                    }

                    graphics.setOrigin(0, 0);
                    int popupHeight = Display.getHeight();
                    graphics.setClip(panelX, 0.0F, PANEL_WIDTH, popupHeight);
                    gameState.drawPopups(graphics, panelX, popupHeight);
                    graphics.clearClip();
                }

                currentY = 1350;
            }

            graphics.setOrigin(originX, originY);
        }

        if (fadeEnabled && Device.isTall() && mode3 != 2 && mode3 != 5 && mode3 != 1 && mode3 != 3
                && mode3 != 4) {
            for (int i = 0; i < gameState.battles.length; i++) {
                boolean hasRider = gameState.battles[i].hasRider;
            }

            if (fadeLevel < 191) {
                int originX = graphics.getOriginX();
                int originY = graphics.getOriginY();
                int savedWidth = PANEL_WIDTH;
                int savedHeight = PANEL_HEIGHT;
                PANEL_WIDTH = applyAction();
                PANEL_HEIGHT = Display.getHeight() - 240;
                int panelX = dragTotalX;
                if (leftPanelMode == 0) {
                    panelX = dragTotalX - PANEL_WIDTH;
                }

                if (nextDir == 0) {
                    panelX = dragTotalX + PANEL_WIDTH;
                }

                graphics.setOrigin(panelX, Display.getHeight() - 240);
                // The alpha is 255 at fade level 191 and 0 at 185. For example, 188 gives 127. The
                // fade is drawn only while the level is below 191.
                int alpha = (int) ((6.0F - (191.0F - fadeLevel)) / 6.0F * 255.0F);
                graphics.setBlendMode(1, 255 - alpha, alpha);
                gameState.imageSetMain.frames[133].draw(graphics, 23.0F, fadeLevel, gameState.imageSetMain.sprites,
                        0);
                graphics.setBlendMode(0, 255, 0);
                graphics.setOrigin(originX, originY);
            }
        }

        // cooldownTimer counts down once per drawn frame. While it is positive, the buttons use
        // style 25 and also appear in modes 1, 3 and 4.
        if (cooldownTimer > 0) {
            cooldownTimer--;
        }

        if (cooldownTimer <= 0 && mode3 != 1 && mode3 != 3 && mode3 != 4) {
            if (mode3 == 0 || mode3 == 2 || mode3 == 5) {
                int originX = graphics.getOriginX();
                int originY = graphics.getOriginY();
                graphics.setOrigin(0, 25);
                if (mode3 == 0) {
                    ButtonRenderer.draw(graphics, 26, 0, getPercentY() / 2, gameState.imageSetMain.frames[132], 3, 16,
                            Style.of(1));
                    ButtonRenderer.draw(graphics, 26, applyAction(), getPercentY() / 2,
                            gameState.imageSetMain.frames[132], 1, 18, Style.of(1));
                } else {
                    ButtonRenderer.draw(graphics, 26, 0, getPercentY() / 2, gameState.imageSetMain.frames[132], 3, 16,
                            Style.of(1));
                    ButtonRenderer.draw(graphics, 26, applyAction(), getPercentY() / 2,
                            gameState.imageSetMain.frames[132], 1, 18, Style.of(1));
                }

                if (mode3 == 0) {
                    // The top and bottom buttons are hidden whenever the matching check on the
                    // current depth returns true.
                    if (!findNearbyUnit(gameState.depth)) {
                        ButtonRenderer.draw(graphics, 26, applyAction() / 2, 0, gameState.imageSetMain.frames[132], 0,
                                17);
                    }

                    if (!setCombatMode(gameState.depth)) {
                        ButtonRenderer.draw(graphics, 26, applyAction() / 2, getPercentY(),
                                gameState.imageSetMain.frames[132], 2, 19);
                    }
                }

                graphics.setOrigin(originX, originY);
            }
        } else {
            int originX = graphics.getOriginX();
            int originY = graphics.getOriginY();
            graphics.setOrigin(0, 25);
            if (mode3 == 0 || mode3 == 2 || mode3 == 5) {
                ButtonRenderer.draw(graphics, 25, 0, getPercentY() / 2, gameState.imageSetMain.frames[132], 3, 16,
                        Style.of(1));
                ButtonRenderer.draw(graphics, 25, applyAction(), getPercentY() / 2,
                        gameState.imageSetMain.frames[132], 1, 18, Style.of(1));
            }

            if (mode3 == 0 || mode3 == 1 || mode3 == 3 || mode3 == 4) {
                if (!findNearbyUnit(gameState.depth)) {
                    ButtonRenderer.draw(graphics, 25, applyAction() / 2, 0, gameState.imageSetMain.frames[132], 0,
                            17);
                }

                if (!setCombatMode(gameState.depth)) {
                    ButtonRenderer.draw(graphics, 25, applyAction() / 2, getPercentY(),
                            gameState.imageSetMain.frames[132], 2, 19);
                }
            }

            graphics.setOrigin(originX, originY);
        }
    }
}
