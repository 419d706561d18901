package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.unit.Cell;
import game.unit.Unit;
import java.util.Vector;
import ralrarex.android.ui.ab;
import ralrarex.android.ui.o;
import ralrarex.android.ui.p;
import ralrarex.android.util.h;
import ralrarex.android.util.n;

public final class GameScreen extends BaseScene
{
	private GameState gameState = GameState.getInstance();

	public int frameCounter;

	public int dirtyFlags = 0;

	public int goldCount = 0;

	private Vector customers = new Vector();

	public int hoveredRow;

	private int lastListSize;

	public int cursorX2 = 0;

	public int cursorY2 = 0;

	/**
	 * True for board 0, or when the board before index is unlocked. Index must be in
	 * 0..battles.length-1.
	 */
	private boolean setCombatMode(int index)
	{
		return index == 0 || !this.gameState.battles[index - 1].locked;
	}

	/**
	 * Returns the position in entries whose board cell is this exact Cell, compared by identity,
	 * or -1 if there is none.
	 */
	private int indexOfEntry(Cell cell)
	{
		for (int i = 0; i < this.entries.size(); ++i)
		{
			int[] entry = (int[]) this.entries.elementAt(i);
			int board = entry[0];
			int x = entry[1];
			int y = entry[2];
			if (this.gameState.battles[board].cells[y][x] == cell)
			{
				return i;
			}
		}

		return -1;
	}

	public static int panelWidth = 240;

	public static int SCREEN_HEIGHT = 163 + 52;

	public static int cursorX;

	// progress marker of the current drawing step
	public static int cursorY;

	private int statusIconIndex;

	// each entry: {board, x, y, flag}
	public Vector entries;

	private void drawItemList(p g)
	{
		int listBottomY = SCREEN_HEIGHT + 25;
		int modalActive = this.gameState.gameState.values[19];
		// Row touch areas are added only when no modal is open (values[19] is -1) and dirtyFlags
		// is 0.
		int touchEnabled = modalActive == -1 && this.dirtyFlags == 0 ? 1 : 0;
		int itemBgFill = p.a(255, 213, 202);
		int itemBgShade = p.a(255, 187, 173);
		int countNumColor = p.a(255, 255, 255);
		int summaryBgColor = p.a(255, 239, 207);
		int summaryTextColor = p.a(203, 168, 159);
		int outlinePanelColor = p.a(241, 214, 181);
		// When values[1] is 1, g.d(1, ...) is called before each block of plain fills and g.d(0,
		// 255, 0) after it. Keep these calls paired around any fills added here.
		if (this.gameState.gameState.values[1] == 1)
		{
			g.d(1, 223, 32);
		}

		int cursorAnimPhase;
		int cursorBarWidth;
		int controlsStartX;
		int[] entry;

		g.a(summaryBgColor);
		g.g((float) 27, (float) 41, (float) 107, (float) (SCREEN_HEIGHT - 50));
		g.g((float) 163, (float) 41, (float) 29, (float) (SCREEN_HEIGHT - 50));
		g.g((float) 221, (float) 41, (float) 18, (float) (SCREEN_HEIGHT - 50));
		g.a(summaryTextColor);
		g.e((float) 0, (float) 25, (float) (panelWidth - 1), (float) (listBottomY - 1));
		g.e((float) 1, (float) 26, (float) 1, (float) (listBottomY - 2));
		g.a(itemBgShade);
		g.g((float) 2, (float) 26, (float) 237, (float) 15);
		g.a(itemBgFill);
		g.g((float) 2, (float) 26, (float) 25, (float) 15);
		g.g((float) 135, (float) 26, (float) 28, (float) 15);
		g.g((float) 193, (float) 26, (float) 28, (float) 15);
		if (this.gameState.gameState.values[1] == 1)
		{
			g.d(0, 255, 0);
		}

		if (!h.a())
		{
			o font = g.h();
			font.a(10);
			g.a(font);
		}

		g.a(GameState.colorHeader);
		g.a("商品名", (float) 66, (float) 29, 1);
		g.a("売上", (float) 137, (float) 29, 1);
		g.a("陳列 ", (float) 166, (float) 29, 1);
		if (h.a())
		{
			g.a("倉庫 ", (float) 196, (float) 29, 1);
		}
		else
		{
			g.a("倉庫 ", (float) 194, (float) 29, 1);
		}

		if (this.gameState.gameState.values[1] == 1)
		{
			g.d(1, 223, 32);
		}

		g.a(countNumColor);
		g.g((float) 3, (float) 41, (float) 24, (float) (SCREEN_HEIGHT - 50));
		g.g((float) 135, (float) 41, (float) 28, (float) (SCREEN_HEIGHT - 50));
		g.g((float) 193, (float) 41, (float) 28, (float) (SCREEN_HEIGHT - 50));
		g.a(outlinePanelColor);
		g.c((float) 2, (float) 41, (float) 2, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.c((float) 27, (float) 41, (float) 27, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.c((float) 134, (float) 41, (float) 134, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.c((float) 163, (float) 41, (float) 163, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.c((float) 192, (float) 41, (float) 192, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		g.c((float) 221, (float) 41, (float) 221, (float) (SCREEN_HEIGHT + 25 - 50 - 1));
		if (this.gameState.gameState.values[1] == 1)
		{
			g.d(0, 255, 0);
		}

		// Each cursorY value marks the step just reached, so a stack trace can be matched to the
		// drawing stage.
		cursorY = 1010;
		// The footer always has a selected cell when entries exist: the first call lazily picks
		// one via addUnitCommand. It may still be null afterwards, so each footer use checks it.
		if (gameState.activeUnit == null)
		{
			gameState.activeUnit = this.addUnitCommand();
		}

		// Rows are 16 pixels high; usable height is the screen height minus 95, rounded down to a
		// whole row. A height of 320 gives 225, phase 1, bar width 224 and 14 visible rows.
		cursorAnimPhase = (drawing.t() - 95) % 16;
		cursorBarWidth = drawing.t() - 95 - cursorAnimPhase;
		controlsStartX = cursorBarWidth / 16;
		// Scrollbar touch area. It is keyed 1048576 and carries the entry count, visible row count
		// and the 983040 row-key base, so scrolling maps back to rows.
		ButtonRenderer.addTouchArea(g, 24, panelWidth - 10, 43, 4, cursorBarWidth, 1048576,
		                            ralrarex.android.h.h.a(new int[] {this.entries.size(), controlsStartX, 983040}, 17));
		cursorY = 1020;
		int rowY = 42;
		int cursorAnimFrame = this.goldCount;
		int rowCount = 0;

		// Each pass draws one entry row and falls through to the next. The footer block inside
		// drawRow runs once, after the last row, and returns; that return is the only way out of
		// this loop.
		while (true)
		{
			drawRow:
			{
				// goldCount is the first entry shown, so it acts as the list's scroll offset. If
				// it is at or past entries.size(), no rows are drawn and only the footer appears.
				if (cursorAnimFrame < this.entries.size())
				{
					cursorY = 1030;
					entry = (int[]) this.entries.elementAt(cursorAnimFrame);
					// rowCount starts at 0 and is always below controlsStartX here, so any row
					// that exists is drawn. The footer is reached only when entries run out or the
					// visible row count is filled.
					if (rowCount < controlsStartX)
					{
						break drawRow;
					}
				}

				cursorY = 1160;
				int footerColor = p.a(24, 118, 43);
				int cellB = p.a(160, 255, 140);
				int cellG = p.a(200, 210, 164);
				int cellR = p.a(255, 255, 254);
				int cellA = p.a(13, 32, 23);
				cursorY = 1170;
				if (this.gameState.gameState.values[1] == 1)
				{
					g.d(1, 223, 32);
				}

				g.a(footerColor);
				g.g((float) 0, (float) (SCREEN_HEIGHT + 25 - 51), (float) panelWidth, (float) 51);
				g.a(cellB);
				g.g((float) 0, (float) (SCREEN_HEIGHT + 25 - 51), (float) 239, (float) 35);
				g.a(cellG);
				g.g((float) 53, (float) (SCREEN_HEIGHT + 25 - 51), (float) 185, (float) 35);
				g.a(cellR);
				g.g((float) 54, (float) (SCREEN_HEIGHT + 25 - 51 + 1), (float) 64, (float) 16);
				g.g((float) 54, (float) (SCREEN_HEIGHT + 25 - 51 + 18), (float) 64, (float) 16);
				g.g((float) 121, (float) (SCREEN_HEIGHT + 25 - 51 + 1), (float) 117, (float) 16);
				g.g((float) 121, (float) (SCREEN_HEIGHT + 25 - 51 + 18), (float) 117, (float) 16);
				g.a(cellA);
				g.c((float) 0, (float) (listBottomY - 16), (float) 240, (float) (listBottomY - 16));
				if (this.gameState.gameState.values[1] == 1)
				{
					g.d(0, 255, 0);
				}

				cursorY = 1180;
				g.a(GameState.colorBlue);
				g.a("年間売上", (float) 3, (float) (listBottomY - 48), 1);
				g.a(GameState.colorGray);
				if (gameState.activeUnit != null)
				{
					String countText = GameState.formatThousands((long) gameState.activeUnit.yearlyCount);
					if (h.a())
					{
						g.a(countText, (float) 98, (float) (listBottomY - 48), 4);
					}
					else
					{
						g.a(countText, (float) 86, (float) (listBottomY - 48), 4);
					}
				}

				g.a("個", (float) 113, (float) (listBottomY - 48), 4);
				cursorY = 1190;
				g.a(GameState.colorGray);
				if (gameState.activeUnit != null)
				{
					g.a(BaseScene.formatMoney("\u5186", (long) gameState.activeUnit.yearlySales), (float) 232, (float) (listBottomY - 48), 4);
				}
				else
				{
					g.a(BaseScene.formatMoney("\u5186", 0L), (float) 232, (float) (listBottomY - 48), 4);
				}

				cursorY = 1200;
				g.a(GameState.colorBlue);
				g.a("価格", (float) 3, (float) (listBottomY - 31), 1);
				if (gameState.activeUnit != null)
				{
					int priceBefore = gameState.activeUnit.getPrice(false);
					int priceNow = gameState.activeUnit.getPrice(true);
					int arrowFrame = Integer.MAX_VALUE;
					// The arrow frame is 1 for a price rise and 0 for a drop. Integer.MAX_VALUE
					// means no change, and no arrow is drawn.
					if (priceNow > priceBefore)
					{
						arrowFrame = 1;
					}
					else if (priceNow < priceBefore)
					{
						arrowFrame = 0;
					}

					if (arrowFrame != Integer.MAX_VALUE)
					{
						gameState.imageSetMain.parts[92].renderFrame(g, (float) 29, listBottomY - 32, gameState.imageSetMain.image, arrowFrame);
					}

					GameState.formatThousands((long) priceNow);
					if (priceNow > priceBefore)
					{
						g.a(GameState.colorBlue);
					}
					else
					{
						g.a(GameState.colorGray);
					}

					g.a(BaseScene.formatMoney("\u5186", (long) priceNow), (float) 113, (float) (listBottomY - 31), 4);
				}

				cursorY = 1210;
				g.a(GameState.colorBlue);
				g.a("仕入値", (float) 128, (float) (listBottomY - 31), 1);
				g.a(GameState.colorGray);
				if (gameState.activeUnit != null)
				{
					g.a(BaseScene.formatMoney("\u5186", gameState.activeUnit.product.getCostPrice()), (float) 232, (float) (listBottomY - 31), 4);
				}
				else
				{
					g.a(BaseScene.formatMoney("\u5186", 0L), (float) 232, (float) (listBottomY - 31), 4);
				}

				cursorY = 1220;
				if (gameState.activeUnit != null)
				{
					Cell selected = gameState.activeUnit;
					int cursorOverrodeX;
					if (!selected.product.isInProduction())
					{
						g.a(GameState.colorAlert);
						if (h.b())
						{
							cursorOverrodeX = listBottomY - 14;
							g.b(ab.a("9, , +2"), "製造中止中", (float) 238, (float) cursorOverrodeX, 4);
						}
						else
						{
							g.a("製造中止中", (float) 238, (float) (listBottomY - 14), 4);
						}
					}
					else if (selected.arrivalAmount > 0 && selected.arrivalHours >= 0)
					{
						g.a(GameState.colorCream);
						String arrivalText = n.a(h.b("<0>時間後に <1>個 入荷"),
						                         selected.arrivalHours + "\t" + selected.arrivalAmount);
						if (h.b())
						{
							cursorOverrodeX = listBottomY - 14;
							g.b(ab.a("9, , +2"), arrivalText, (float) 238, (float) cursorOverrodeX, 4);
						}
						else
						{
							g.a(arrivalText, (float) 238, (float) (listBottomY - 14), 4);
						}
					}

					gameState.imageSetMain.parts[104].renderFrame(g, (float) 6, listBottomY - 16, gameState.imageSetMain.image, selected.product.category.iconFrame);
					g.a(GameState.colorCream);
					if (h.b())
					{
						cursorOverrodeX = listBottomY - 14;
						g.b(ab.a("9, , +2"), selected.product.category.name, (float) 24, (float) cursorOverrodeX, 1);
					}
					else
					{
						g.a(selected.product.category.name, (float) 24, (float) (listBottomY - 14), 1);
					}
				}

				cursorY = 1230;
				this.drawStatusIcon(g, 0, this.statusIconIndex);
				cursorY = 1240;
				if (modalActive != -1)
				{
					ButtonRenderer.applyMode(2);
				}

				cursorY = 1250;
				return;
			}

			cursorY = 1040;
			int cellBoard = entry[0];
			int cellX = entry[1];
			int cellY = entry[2];
			int entryFlag = entry[3];
			cursorY = 1050;
			Cell cell = this.gameState.battles[cellBoard].cells[cellY][cellX];
			if (cell == this.gameState.activeUnit)
			{
				g.a(p.a(249, 145, 156));
				g.g((float) 28, (float) rowY, (float) 194, (float) 16);
				gameState.imageSetMain.parts[6].render(
					g, this.frameCounter / 4 % 2 * -2 + 232, rowY + 16 / 2, gameState.imageSetMain.image);
			}

			if (touchEnabled != 0)
			{
				// The touch key is 983040 ORed with the entry index, so the handler can recover
				// which row was touched. Index values must stay below the base's low bits.
				ButtonRenderer.addTouchArea(g, 11, 28, rowY, 194, 16, 983040 | cursorAnimFrame, ralrarex.android.h.h.a(17));
			}

			cursorY = 1060;
			if (entryFlag == 0)
			{
				if (cellBoard == 0)
				{
					GameState.drawNumber(g, gameState.fontSet, 1, 30, 1L, 29, 4, rowY + 1, 1);
				}
				else
				{
					GameState.drawNumber(g, gameState.fontSet, 1, Integer.MAX_VALUE, (long) cellBoard, 29, 9, rowY + 1, 1);
				}
			}

			cursorY = 1070;
			gameState.imageSetMain.parts[23].renderFrame(g, (float) 30, rowY, gameState.imageSetMain.image,
			                                             cell.product.iconIndex);
			cursorY = 1080;
			g.a(GameState.colorGray);
			if (cell.modifiers.size() > 0)
			{
				g.a(GameState.colorBlue);
			}

			g.a(cell.product.name, (float) 48, (float) (rowY + 3), 1);
			cursorY = 1090;
			GameState.drawNumber(g, gameState.fontSet, 8, Integer.MAX_VALUE, (long) cell.salesCount, Integer.MAX_VALUE, 161,
			                     rowY + 4, 4);
			if (cell.effectTypes[0] == 3)
			{
				int numberY = rowY + 4;
				// The timer counts down from 15, so phase rises 0..14. The number moves up by
				// 0..4, back down by 5..1, then rests for phases 10..14.
				int phase = 15 - cell.effectTimers[0];
				// short bounce of the number while the effect is fresh
				if (phase < 5)
				{
					numberY -= phase;
				}
				else if (phase < 10)
				{
					numberY -= 10 - phase;
				}

				GameState.drawNumber(g, gameState.fontSet, 1, 26, (long) cell.effectValues[0], Integer.MAX_VALUE, 158, numberY, 1);
			}

			cursorY = 1100;
			int numberStyle = 8;
			// Style 32 marks an item with nothing left on display or in the store.
			if (cell.displayStock <= 0 && cell.storeStock <= 0)
			{
				numberStyle = 32;
			}

			GameState.drawNumber(g, gameState.fontSet, numberStyle, Integer.MAX_VALUE, (long) cell.displayStock, Integer.MAX_VALUE, 190, rowY + 4,
			                     4);
			cursorY = 1110;
			int gaugeBackColor = p.a(255, 160, 223);
			int gaugeLightColor = p.a(82, 255, 12);
			int gaugeDarkColor = p.a(23, 187, 0);
			// Integer percent first, then scaled to the 26-pixel gauge: 7 of 20 gives 35, then
			// 35*26/100 = 9 pixels. A displayCapacity of 0 throws ArithmeticException here, and
			// unlike drawCustomerList this method has no catch.
			int gaugeWidth = cell.displayStock * 100 / cell.displayCapacity * 26 / 100;
			if (this.gameState.gameState.values[1] == 1)
			{
				g.d(1, 223, 32);
			}

			g.a(gaugeBackColor);
			g.g((float) 165, (float) (rowY + 14), (float) 26, (float) 2);
			if (gaugeWidth > 0)
			{
				g.a(gaugeLightColor);
				g.c((float) 165, (float) (rowY + 14), (float) (gaugeWidth + 165), (float) (rowY + 14));
				g.a(gaugeDarkColor);
				g.c((float) 165, (float) (rowY + 15), (float) (gaugeWidth + 165), (float) (rowY + 15));
			}

			if (this.gameState.gameState.values[1] == 1)
			{
				g.d(0, 255, 0);
			}

			cursorY = 1120;
			int stockStyle = 8;
			if (cell.arrivalHours >= 0)
			{
				stockStyle = 1;
			}

			GameState.drawNumber(g, gameState.fontSet, stockStyle, Integer.MAX_VALUE, (long) cell.storeStock, Integer.MAX_VALUE, 219, rowY + 4, 4);
			cursorY = 1130;
			// the trend mark blinks
			if (this.frameCounter % 20 < 10)
			{
				int levelLimit = this.gameState.getLevelLimit();
				int rankChange = cell.product.getRankChange();
				int demandChange = cell.product.getDemandChange();
				int rankFrame = Integer.MAX_VALUE;
				// Precedence runs max level, then rank rise, then demand rise, then any fall. A
				// product at the level limit always shows frame 5, whatever its trend.
				if (cell.product.level == levelLimit)
				{
					rankFrame = 5;
				}
				else if (rankChange > 0)
				{
					rankFrame = 3;
				}
				else if (demandChange > 0)
				{
					rankFrame = 1;
				}
				else if (rankChange < 0 || demandChange < 0)
				{
					rankFrame = 0;
				}

				if (rankFrame != Integer.MAX_VALUE)
				{
					gameState.imageSetMain.parts[92].renderFrame(g, (float) 26, rowY + 3, gameState.imageSetMain.image, rankFrame);
				}
			}

			cursorY = 1140;
			if (!cell.product.isInProduction())
			{
				gameState.imageSetMain.parts[0].renderFrame(g, (float) 109, rowY + 3, gameState.imageSetMain.image, 0);
			}

			rowY += 16;
			++rowCount;
			cursorY = 1150;
			++cursorAnimFrame;
		}
	}

	/**
	 * True for the last board, or when the board after index is unlocked.
	 */
	private boolean findNearbyUnit(int index)
	{
		return index == this.gameState.battles.length - 1 || !this.gameState.battles[index + 1].locked;
	}

	private void drawCustomerList(p g)
	{
		cursorX = 400;
		try
		{
			cursorY = 10;
			g.a((float) 0, (float) 25, (float) panelWidth, (float) SCREEN_HEIGHT);
			if (this.gameState.gameState.values[1] == 1)
			{
				g.d(1, 159, 96);
			}

			int hF = drawing.t() - 25;
			GameState.drawSprites(g, 0, 25, panelWidth, hF, this.gameState.imageSetMain.parts[28], 0, 0, 0, -1, -1);
			g.b();
			if (this.gameState.gameState.values[1] == 1)
			{
				g.d(0, 255, 0);
			}

			cursorY = 20;
			g.a(GameState.colorGray);
			o iF = g.h();
			iF.a(12);
			g.a(iF);
			String tS;
			if (h.a())
			{
				tS = "来客 全<0>人";
				tS = n.a(h.b(tS), String.valueOf(this.gameState.activeCount));
				g.a(tS, (float) 120, (float) 29, 2);
				tS = "\uff75\uff7c\uff6c\uff9a\uff79\uff9e\uff70\uff7c\uff9e";
				g.a(tS, (float) 228, (float) 29, 4);
			}
			else
			{
				tS = "来客 全<0>人";
				tS = n.a(h.b(tS), String.valueOf(this.gameState.activeCount));
				g.a(tS, (float) 120, (float) 31, 2);
				tS = "\uff75\uff7c\uff6c\uff9a\uff79\uff9e\uff70\uff7c\uff9e";
				g.a(tS, (float) 228, (float) 31, 4);
			}

			if (!h.a())
			{
				iF = g.h();
				iF.a(10);
				g.a(iF);
			}

			cursorY = 30;
			if (this.gameState.gameState.values[1] == 1)
			{
				g.d(1, 159, 96);
			}

			gameState.drawFrame(g, 9, 44, 230, SCREEN_HEIGHT - 18);
			if (this.gameState.gameState.values[1] == 1)
			{
				g.d(0, 255, 0);
			}

			cursorY = 40;
			int rowHeight = 18;
			int listTop = 44 + 8;
			// The row count comes from the space below the list top, with one row height held back
			// and the result rounded down to whole 18-pixel rows. A height of 320 gives 250,
			// remainder 16, and 13 visible rows.
			int remainder = (drawing.t() - rowHeight - listTop) % rowHeight;
			int usableHeight = drawing.t() - rowHeight - listTop - remainder;
			int visibleRows = usableHeight / rowHeight;
			int size = this.customers.size();
			// keep the scroll position and selection inside a shrunken list
			if (size < this.lastListSize)
			{
				// Both the scroll offset and the selection shift back by the number of removed
				// customers and are floored at 0. Removing 3 from 10 with the offset at 5 leaves
				// it at 2.
				this.cursorX2 -= this.lastListSize - size;
				this.cursorY2 -= this.lastListSize - size;
				if (this.cursorX2 < 0)
				{
					this.cursorX2 = 0;
				}

				if (this.cursorY2 < 0)
				{
					this.cursorY2 = 0;
				}

				ButtonRenderer.resetScroll();
			}

			// This must be stored after the shrink check, or the next frame would see no change in
			// size.
			this.lastListSize = size;
			if (this.customers.size() > 0)
			{
				cursorY = 50;
				int rowY = 52;

				for (int row = 0; row < visibleRows; ++row)
				{
					cursorY = 60;
					// cursorX2 is the first visible customer and cursorY2 is the highlighted one.
					// The break stops drawing when the list ends before the visible rows are
					// filled.
					int index = row + this.cursorX2;
					if (index >= this.customers.size())
					{
						break;
					}

					cursorY = 70;
					g.a(GameState.colorRow);
					if (index == this.cursorY2)
					{
						g.g((float) 12, (float) (rowY - 2), (float) 214, (float) rowHeight);
					}

					if (this.dirtyFlags == 0)
					{
						// The touch key is 851968 ORed with the customer index. It matches the
						// 851968 base passed to the scrollbar below.
						ButtonRenderer.addTouchArea(g, 11, 12, rowY - 2, 214, rowHeight, 851968 | index, ralrarex.android.h.h.a(17));
					}

					cursorY = 80;
					Unit u = (Unit) this.customers.elementAt(index);
					cursorY = 90;
					// Clips to the row strip so the customer sprite, drawn lower at rowY+26, does
					// not spill into neighbouring rows. The clip is reset with g.c() right after.
					g.a((float) 0, (float) (rowY - 4), (float) 240, (float) 20);
					u.board.drawSprite(g, u.attackCount, u.facing2, u.bodyIndex, 24, rowY + 24 + 2, 2);
					g.c();
					cursorY = 100;
					if (h.b())
					{
						g.a((float) 36, (float) (rowY + 2), (float) 70, (float) (g.h().f() + 5));
					}

					g.a(GameState.colorGray);
					g.b(ab.a("9, , +1"), u.board.getName(), (float) 36, (float) (rowY + 2), 1);

					if (h.b())
					{
						g.a((float) 112, (float) (rowY + 2), (float) 62, (float) (g.h().f() + 5));
					}

					if (h.a())
					{
						g.a(u.board.group.name, (float) 112, (float) (rowY + 2), 1);
					}
					else
					{
						g.b(ab.a("9, , +1"), u.board.group.name, (float) 112, (float) (rowY + 2), 1);
					}

					if (h.b())
					{
						g.c();
					}

					cursorY = 110;
					gameState.imageSetMain.drawPart(g, (float) 179, rowY + 2, 34, 0);
					GameState.drawLayered(g, 179, rowY + 2, this.gameState.imageSetMain.parts[34], this.gameState.imageSetMain.image, 2,
					                      u.board.stylishness * 1000 / 100, 1000);
					cursorY = 120;
					rowY += 18;
				}

				cursorY = 130;
				cursorY = 140;
			}
			else
			{
				cursorY = 150;
				g.a(GameState.colorAlert);
				g.a("お客がいません", (float) 120, (float) 54, 2);
				cursorY = 160;
			}

			// With fewer customers than rows, the scrollbar gets the customer count for both
			// values, so it shows as full. Otherwise it gets the total and the visible row count.
			int scrollTotal = this.customers.size() > visibleRows ? this.customers.size() : visibleRows;
			int scrollShown = this.customers.size() < visibleRows ? this.customers.size() : scrollTotal;
			ButtonRenderer.addTouchArea(g, 24, 233, 44, 3, SCREEN_HEIGHT - 18 - 44, 1048576,
			                            ralrarex.android.h.h.a(new int[]
			                            {
				                            scrollShown, visibleRows, 851968
			                            }, 3));
			cursorY = 170;
			iF = g.h();
			iF.a(12);
			g.a(iF);
			g.a(GameState.colorGray);
			g.a("タッチで情報を見れます", (float) 120, (float) (SCREEN_HEIGHT - 18 + 2), 2);
			cursorY = 180;
			if (this.gameState.gameState.values[19] != -1)
			{
				ButtonRenderer.applyMode(2);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
