package app.shop;

import game.unit.Board;
import game.unit.Cell;
import data.GameState;
import java.util.Vector;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.FontStyle;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Sprite;
import ralrarex.android.util.Localization;
import ralrarex.android.util.TextFormat;

public final class GameScreen extends BaseScene
{
	public static int screenWidth = 240;
	private boolean dragging;
	private int actionTicks;
	private Graphics subGraphics;
	public int mode3;
	public int frameCounter;
	public Vector entries;
	public int budget;
	public int lastMonth;
	public int attackCount;
	public int hoveredRow;
	public long lastMoney;
	public int dirtyFlags = 0;
	private int directionState = 0;
	private GameState gameState = GameState.getInstance();

	/**
	 * 情報パネル描画
	 */
	private void drawInfoPanel(Graphics g, int status)
	{
		int darkgray = Graphics.rgb(212, 212, 212);
		int gray = Graphics.rgb(233, 233, 233);
		int lightblue = Graphics.rgb(119, 152, 255);

		int green = Graphics.rgb(142, 204, 206);
		int lightgreen = Graphics.rgb(208, 234, 235);
		int red = Graphics.rgb(255, 179, 197);
		int lightpink = Graphics.rgb(255, 212, 222);
		Graphics.rgb(190, 255, 80);
		Graphics.rgb(255, 250, 198);

		int[] subColorTable = {Graphics.rgb(234, 232, 230), Graphics.rgb(247, 249, 251)};

		// パネル.
		g.setColor(darkgray);
		g.fillRect((float)(10 + 1), (float)(89 + 0), (float)(222), (float)(83));
		g.setColor(gray);
		g.fillRect((float)(10 + 2), (float)(89 + 1), (float)(222 - 2), (float)(83 - 2));
		g.setColor(lightblue);
		g.fillRect((float)(10 + 3), (float)(89 + 2), (float)(222 - 4), (float)(83 - 4));
		g.setClip((float)(10 + 4), (float)(89 + 3), (float)(222 - 6), (float)(83 - 6));
		for (int i = 4; i < 220 - 4; i += (44 - 8))
		{
			gameState.imageSetMain.frames[108].draw(g, (float)(i + 10), (float)(89 + 3),
				gameState.imageSetMain.images, 0);
		}
		g.clearClip();

		// パネルの表示内容.
		if (status == 0 || status == 1)
		{
			int height = status == 0 ? actionTicks : 20;

			//緑の線.
			g.setColor(green);

			g.drawLine(13.0f, 159.0f, 231.0f, 159.0f);

			// 月ごとの棒を立てる.

			// 基準幅を決める.

			long max = 10000;
			for (int i = 0; i < gameState.timers.length; ++i)
			{
				long value = gameState.timers[i];
				// Negative values count by magnitude, so losses and gains share one scale.
				if (value < 0) value *= -1;
				if (max < value) max = value;
			}

			// 月のそれぞれに対する処理.

			//棒の位置.
			int rx = 55;

			// This starts one month before counters[5], wrapped into 0..11. The loop increments
			// before drawing, so the first label is the current month and the labels then run
			// through twelve consecutive months. Example: counters[5]=0 gives a start of 11, and
			// the first label shows 0.
			int mszer = (gameState.playData.counters[5] + 12 - 1) % 12;
			for (int m = 0; m < 12; ++m)
			{
				g.setColor(lightgreen);
				g.fillRect((float)(rx), (float)(160), (float)(53 - 40), (float)(27 - 18));
				g.setColor(subColorTable[(m + 1) % 2]);
				g.fillRect((float)(rx + 1), (float)(160), (float)(51 - 40), (float)(27 - 18));
				mszer = (mszer + 1) % 12;
				gameState.fontSet.frames[33].draw(g, (float)(rx), (float)(160 + 1),
					gameState.fontSet.images, mszer);

				{
					int h = 0;

					// 棒を伸ばす.
					if (m != 0 && m - 1 < gameState.timers.length)
					{
						// 係数.
						long v = gameState.timers[m];
						int negative = 0;

						if (v < 0)
						{
							negative = 1;
							v *= -1;
						}

						// The bar height is scaled to 0..48 pixels against max, which is the
						// largest absolute timer value and never below 10000. Example: v=5000 and
						// max=10000 give 1000*5000/10000=500, then 500*48/1000=24 pixels.
						// Multiplying by 1000 first keeps precision that the integer division
						// would otherwise drop.
						long k = (1000 * v / max * 48L / 1000L);

						//高さ仮設定.
						h = (int)k;

						// A nonzero value that rounds down to 0 pixels still gets a 1-pixel bar,
						// so it stays distinguishable from zero.
						if (h == 0 && v > 0) h = 1;

						// 当月のばあい
						if (m == 11 && height < 20)
						{
							h = h * height / 20;
							v = v * height / 20;
						}

						// 棒の位置を決める.
						int gx = ((53 - 40) * m) + 40 + 15;
						// ＋はプラス. -はマイナス.
						if (negative == 1)
						{
							//マイナスの場合.
							GameState.drawLayered(g, 2 + gx, 159 - h,
								gameState.imageSetMain.frames[45],
								gameState.imageSetMain.images, 1,
								1000, (int)((v * 1000) / max));
						}
						else
						{
							//プラスの場合.
							GameState.drawLayered(g, 2 + gx, 159 - h,
								gameState.imageSetMain.frames[45],
								gameState.imageSetMain.images, 0,
								1000, (int)((v * 1000) / max));
						}
						if (m == 11)
						{
							// 当月の枠.
							long cur = gameState.timers[m];
							if (cur < 0) cur *= -1;
							// The current-month frame is short when the value is under 30% of max
							// and tall otherwise, so the frame stays close to the bar's height.
							if (((cur * 100) / max) < 30)
							{
								g.setColor(red);
								g.drawRect(rx - 1, 89 + 43, (56 - 40) - 3, 51 - 13);
								g.setColor(lightpink);
								g.drawRect(rx, 89 + 44, (54 - 40) - 3, 50 - 14);
							}
							else
							{
								g.setColor(red);
								g.drawRect(rx - 1, 89 + 20, (56 - 40) - 3, 78 - 17);
								g.setColor(lightpink);
								g.drawRect(rx, 89 + 21, (54 - 40) - 3, 77 - 18);
							}
						}
					}
				}
				rx += 53 - 40;
			}

			// 損益の固定部分.

			g.setColor(lightgreen);
			g.fillRect((float)(42), (float)(160), (float)(53 - 40), (float)(27 - 18));
			g.setColor(subColorTable[0]);
			g.fillRect((float)(42 + 1), (float)(160), (float)(51 - 40), (float)(27 - 18));
			gameState.fontSet.frames[33].draw(g, (float)(42), (float)(160 + 1),
				gameState.fontSet.images, 12 - 1 + 1);

			g.setColor(GameState.colorCaption);
			g.drawStyledString(FontStyle.parse("12, , -1"), "\u4eca\u6708\u5229\u76ca", 10 + 10, 89 + 5, 1);

			if ((gameState.getStatC() > 0 ? 1 : 0) == 1)
			{
				// The icon blinks: it is hidden for 4 ticks out of every 16.
				if ((actionTicks / 4) % 4 != 0)
				{
					gameState.imageSetMain.frames[73].draw(g, (float)(61 + 10), (float)(84 + 9),
						gameState.imageSetMain.images, 0);
				}
			}

			g.setColor(GameState.colorGray);
			if (!Localization.isEnabled() || gameState.saveData.counters[17] != 0)
			{
				g.drawStyledString(FontStyle.parse("12, , -1"),
					formatMoney("\u5186", gameState.getElapsed()),
					222, 89 + 5, 4);
			}
			else
			{
				g.drawStyledString(FontStyle.parse("12, , "),
					GameState.formatMoneyA(gameState.getElapsed()),
					222, 89 + 5, 4);
			}
		}

		if (status == 2 || status == 3)
		{
			// 気象.
			int baseColor = Graphics.rgb(204, 255, 154);
			int height = actionTicks;

			if (status == 3) height = 20;

			int th = 20;
			final int footTop = 89 + 27;

			// Height is clamped to th, so the slide never goes past one row.
			if (height > th) height = th;

			// 年月.
			int year = gameState.playData.counters[4] + 1;
			int month = gameState.playData.counters[5] + 1;
			g.setColor(GameState.colorGray);
			g.drawStyledString(FontStyle.parse("12, ,"),
				TextFormat.format(Localization.translate("<0>\u5e74\u76ee <1>\u6708"), year + "\t" + month),
				120, 89 + 5, 2);

			// Adding 12 before the modulo keeps the result in 0..11 when counters[5] is 0. Java's
			// % would otherwise give -1.
			int prevMonth = (gameState.playData.counters[5] - 1 + 12) % 12;
			int weatherN = gameState.baseRatings[prevMonth];
			int weatherN2 = gameState.baseRatings[gameState.playData.counters[5]];

			g.setColor(baseColor);
			if (!Localization.isEnabled())
			{
				g.fillRect(10 + 150, footTop, 62, 20);
			}
			else
			{
				g.fillRect(10 + 150, footTop, 58, 20);
			}

			g.setColor(GameState.colorLabel);
			if (!Localization.isEnabled())
			{
				g.drawStyledString(FontStyle.parse("9, , +1"),
					"\u5929\u6c17",
					121, footTop + 5, 1);
			}
			else
			{
				g.drawString("\u5929\u6c17",
					129, footTop + 5, 1);
			}

			// 前月の天気.
			int tempY = footTop + height;
			// The previous month's icon slides down and out as height grows from 0 to th. Its clip
			// covers only the part still inside the 20-pixel foot row, and it is skipped once
			// fully gone.
			if (th - height > 0)
			{
				g.clipRect(0, tempY, screenWidth, th - height);
				gameState.imageSetMain.frames[48].draw(g, (float)(153 + 10), (float)(tempY),
					gameState.imageSetMain.images, weatherN);
				g.setColor(GameState.labelColors[weatherN]);
				if (!Localization.isEnabled())
				{
					g.drawString(GameState.weatherLabels[weatherN], 176 + 9, tempY + 5, 1);
				}
				else
				{
					g.drawString(GameState.weatherLabels[weatherN], 176 + 10, tempY + 5, 1);
				}
				g.restoreClip();
			}

			// 今月の天気.
			tempY -= th;
			g.clipRect(0, footTop, screenWidth, th);
			gameState.imageSetMain.frames[48].draw(g, (float)(153 + 10), (float)(tempY), gameState.imageSetMain.images, weatherN2);
			g.setColor(GameState.labelColors[weatherN2]);
			if (!Localization.isEnabled())
			{
				g.drawString(GameState.weatherLabels[weatherN2], 176 + 9, tempY + 5, 1);
			}
			else
			{
				g.drawString(GameState.weatherLabels[weatherN2], 176 + 10, tempY + 5, 1);
			}
			g.restoreClip();

			// 景気.
			int badLoan = gameState.limits[prevMonth];
			int prosperity = gameState.limits[gameState.playData.counters[5]];

			g.setColor(baseColor);
			if (!Localization.isEnabled())
			{
				g.fillRect(10 + 45, footTop, 62, 20);
			}
			else
			{
				g.fillRect(10 + 45, footTop, 70, 20);
			}

			g.setColor(GameState.colorLabel);
			if (!Localization.isEnabled())
			{
				g.drawStyledString(FontStyle.parse("9, , +1"),
					"\u666f\u6c17",
					10 + 5, footTop + 5, 1);
			}
			else
			{
				g.drawString("\u666f\u6c17",
					10 + 12, footTop + 5, 1);
			}

			// 前月の景気.
			tempY = footTop + height;
			if (th - height > 0)
			{
				g.clipRect(0, tempY, screenWidth, th - height);
				gameState.imageSetMain.frames[47].draw(g, (float)(63 - 6), (float)(tempY),
					gameState.imageSetMain.images, badLoan);
				g.setColor(GameState.labelColors[badLoan]);
				if (!Localization.isEnabled())
				{
					g.drawString(GameState.economyLabels[badLoan], 92 - 14, tempY + 5, 1);
				}
				else
				{
					g.drawString(GameState.economyLabels[badLoan], 92 - 6, tempY + 5, 1);
				}
				g.restoreClip();
			}

			// 今月の景気.
			tempY -= th;
			g.clipRect(0, footTop, screenWidth, th);
			gameState.imageSetMain.frames[47].draw(g, (float)(63 - 6), (float)(tempY), gameState.imageSetMain.images, prosperity);
			g.setColor(GameState.labelColors[prosperity]);
			if (!Localization.isEnabled())
			{
				g.drawString(GameState.economyLabels[prosperity], 92 - 14, tempY + 5, 1);
			}
			else
			{
				g.drawString(GameState.economyLabels[prosperity], 92 - 6, tempY + 5, 1);
			}
			g.restoreClip();

			// イベント.
			g.setColor(GameState.colorCaption);
			g.drawString("\uff72\uff8d\uff9e\uff9d\uff84",
				10 + 24, 89 + 59, 2);

			String explain = null;
			int cnt = 0;

			for (int i2 = 0; i2 < gameState.battles.length; i2++)
			{
				if (gameState.battles[i2].isActive == false) continue;
				if (gameState.battles[i2].kind != 1) continue;

				if (explain == null)
				{
					explain = gameState.schedules[gameState.battles[i2].targetIndex].text;
				}
				cnt++;
			}
			// No active kind-1 battle means the default text is shown. When several are active,
			// only the first one's schedule text is shown, with a suffix added.
			if (cnt == 0)
			{
				explain = "本日の予定はありません";
			}
			else
			{
				if (cnt > 1)
				{
					explain = TextFormat.format(
						Localization.translate("<0>\u306a\u3069"),
						explain);
				}
			}

			g.setColor(GameState.colorGray);
			g.drawString(explain, 36 + 42, 89 + 59, 1);
		}

		// 順位表示.

		if ((status == 0 && actionTicks > 20) ||
			status != 0)
		{
			// 今月の順位.
			int cnt = gameState.getTimerPoints();

			// アイコン点滅の有無.
			int futurity = 0;
			if (gameState.getStatC() > 0)
			{
				futurity = 1;
			}

			// First place with no blinking icon draws nothing.
			if (cnt == 1 && futurity == 0) return;

			int bgColor = Graphics.rgb(255, 195, 83);
			int bgColor2 = Graphics.rgb(223, 169, 0);
			int white = Graphics.rgb(255, 215, 91);
			int lightred = Graphics.rgb(255, 99, 129);
			final int lightred2 = Graphics.rgb(255, 39, 51);
			final int darkred = Graphics.rgb(114, 0, 20);
			final int darkred2 = Graphics.rgb(95, 0, 4);

			g.setColor(bgColor);
			g.fillRect((float)(10 + 55), (float)(89 + -56), (float)(126 - 10), (float)(133 - 83));

			g.setColor(bgColor2);
			g.fillRect((float)(10 + 56), (float)(89 + -55), (float)((125 - 10) - 1), (float)(132 - 84));
			g.setColor(white);
			g.fillRect((float)(10 + 57), (float)(89 + -54), (float)((124 - 10) - 2), (float)((131 - 84) - 1));
			g.setColor(lightred);
			g.fillRect((float)(10 + 58), (float)(89 + -53), (float)((123 - 10) - 3), (float)((130 - 84) - 2));
			g.setColor(darkred);
			g.fillRect((float)(10 + 59), (float)(89 + -52), (float)((122 - 10) - 4), (float)((129 - 84) - 3));
			g.setColor(lightred2); //middle red.
			g.fillRect((float)(10 + 58), (float)(89 + -52), (float)((123 - 10) - 3), (float)(50 - 33));
			g.setColor(darkred2);
			g.fillRect((float)(10 + 59), (float)(89 + -52), (float)((122 - 10) - 4), (float)(49 - 32));

			g.setColor(Graphics.rgb(255, 255, 255));

			g.drawString(gameState.playData.names[0],
					10 + 110, 89 + -51, 2);
			g.drawString("\u4eca\u6708 ",
					10 + 65, 89 + -23, 1);
			GameState.drawNumber(g, gameState.fontSet, 23, Integer.MAX_VALUE, cnt, Integer.MAX_VALUE, 130 - 0, 60 - 0, 2);
			g.drawString("\u4f4d",
					10 + 150, 89 + -23, 1);

			if (futurity == 1)
			{
				if ((actionTicks / 4) % 4 != 0)
				{
					gameState.imageSetMain.frames[73].draw(g, (float)(10 + 60), (float)(89 + -25), gameState.imageSetMain.images, 0);
				}
			}
		}
	}

	/**
	 * アイコンの描画
	 */
	private void drawStatusIcon(Graphics g, int cframe, int iconC)
	{
		int ox = g.getTranslateX();
		int oy = g.getTranslateY();

		// Drawing is done in untranslated coordinates, and the caller's translation is restored at
		// the end. dy is therefore always 0 here.
		g.setTranslate(0, 0);

		// 2147483647 is Integer.MAX_VALUE, which acts as the "no icon" marker.
		if (iconC != 2147483647)
		{
			int h = mode3 == 0 ? 45 : 27;
			int dy = -g.getTranslateY();
			gameState.imageSetMain.frames[55].draw(g, (float)(10 - 2), (float)(h - dy), gameState.imageSetMain.images, cframe);
			// frameCounter%12/4 cycles 0,1,2, so the two arrows on either side of frame cframe
			// pulse outward and back.
			gameState.imageSetMain.frames[56].draw(g, (float)((cframe * 13) + 10 - 2 - (frameCounter % 12 / 4)), (float)(h + 5 - dy), gameState.imageSetMain.images, 0);
			gameState.imageSetMain.frames[56].draw(g, (float)((cframe * 13) + 10 - 2 + 12 + (frameCounter % 12 / 4)), (float)(h + 5 - dy), gameState.imageSetMain.images, 1);
		}

		g.setTranslate(ox, oy);
	}

	/**
	 * セルが空いているか、条件を満たすユニットがいればtrue
	 */
	private static boolean isOpenCell(Board board, int col, int row)
	{
		return
		board.cells[row][col].unit == null ||
		(board.cells[row][col].unit.looping &&
		board.cells[row][col].status <= 2 && board.cells[row][col].level <= 9);
	}

	/**
	 * entriesの中でcurの次にあるセルを返す. 無ければnull
	 */
	private Cell queueUnitCommands(Cell cur)
	{
		boolean searchEndCell = false;
		Cell selectUnit = null;

		for (int i = 0; i < entries.size(); i++)
		{
			int[] state = (int[])(entries.elementAt(i));
			int battle = state[0];
			int col = state[1];
			int row = state[2];

			if (searchEndCell == true)
			{
				selectUnit = gameState.battles[battle].cells[row][col];
				break;
			}
			else if (gameState.battles[battle].cells[row][col] == cur)
			{
				searchEndCell = true;
			}
		}

		return selectUnit;
	}

	private void updateDirection(float dir)
	{
		// 上位2ビットを残し, 下位2ビットに向きを設定する.
		if (dir < 0)
		{
			// Bit 0x01 marks the direction as changed.
			dirtyFlags |= 0x01;
			directionState &= (8 | 4);
			directionState |= (1 | 0);
		}
		else if (dir > 0)
		{
			dirtyFlags |= 0x01;
			directionState &= (8 | 4);
			directionState |= (2 | 0);
		}
	}

	/**
	 * 画面最上部に表示されるステータスバー
	 */
	private void drawStatusBar(Graphics g)
	{
		int ox = g.getTranslateX();
		int oy = g.getTranslateY();

		// The status bar is always drawn at y 0 whatever the vertical scroll is, while the
		// horizontal offset is kept.
		g.setTranslate(ox, 0);

		// 背景の描画.
		if (dragging)
		{
			// The full background is drawn only once per dragging request, and the flag is cleared
			// so later frames draw only the fields that changed.
			dragging = false;

			gameState.imageSetMain.frames[13].drawAll(g, (float)(0), (float)(0), gameState.imageSetMain.images);

			gameState.fontSet.frames[12].draw(g, (float)(10 + 13), (float)(5), gameState.fontSet.images, 0);
			gameState.fontSet.frames[12].draw(g, (float)(10 + 45), (float)(5), gameState.fontSet.images, 1);
		}

		Sprite image = gameState.imageSetMain.images[gameState.imageSetMain.frames[13].getPart(0, 0)[1]];

		// 年目.

		if (budget != gameState.playData.counters[4])
		{
			g.drawRegion(
				image,
				1,
				8,
				1,
				8,
				22, 10);

			GameState.drawNumber(
				g, gameState.fontSet, 9, Integer.MAX_VALUE,
				gameState.playData.counters[4] + 1, Integer.MAX_VALUE,
				21, 8,
				4);

			budget = gameState.playData.counters[4];
		}

		// 月.

		if (lastMonth != gameState.playData.counters[5])
		{
			g.drawRegion(
				image,
				33,
				4,
				33,
				4,
				22, 14);

			GameState.drawNumber(
				g, gameState.fontSet, 10, Integer.MAX_VALUE,
				gameState.playData.counters[5] + 1, Integer.MAX_VALUE,
				33 + 20, 4,
				4);

			lastMonth = gameState.playData.counters[5];
		}

		// 何時・分.

		int time = gameState.getTimeOfDay();

		int hour = time / 60 / 60;
		// Minutes are rounded down to tens, so the field redraws at most every ten minutes.
		// Example: time 3725 seconds gives 1 hour and 2 minutes, which shows as 00.
		int minute = time / 60 % 60 / 10 * 10;

		// x, y, srcx, srcy, w, h
		if (attackCount != hour)
		{
			g.drawRegion(
				image,
				92,
				9,
				92,
				9,
				15, 9);

			GameState.drawCounter(g, gameState.fontSet, hour, 82 + 10);

			attackCount = hour;
		}

		if (hoveredRow != minute)
		{
			g.drawRegion(
				image,
				110,
				9,
				110,
				9,
				15, 9);

			GameState.drawCounter(g, gameState.fontSet, minute, 100 + 10);

			hoveredRow = minute;
		}

		// 金表示.

		if (lastMoney != gameState.playData.money[0])
		{
			g.drawRegion(
				image,
				129,
				5,
				129,
				5,
				96, 14);

			// saveData.counters[17] selects the money style. Zero uses drawMoney, and any other
			// value draws a yen string with an icon.
			if (gameState.saveData.counters[17] == 0)
			{
				Font _ft = g.getFont();

				_ft.setSize(12);
				g.setFont(_ft);

				gameState.drawMoney(g, gameState.fontSet, gameState.playData.money[0], 235 - 11);

				GameState.showHelp(g);
			}
			else
			{
				Font _ft = g.getFont();

				_ft.setSize(12);
				g.setFont(_ft);

				g.drawRegion(image, 225, 7, 214, 7, 11, 11);

				g.drawString(formatMoney("\u5186", gameState.playData.money[0]),
					235 - 1, 6,
					4);

				GameState.showHelp(g);
			}

			lastMoney = gameState.playData.money[0];
		}

		g.setTranslate(ox, oy);
	}

}
