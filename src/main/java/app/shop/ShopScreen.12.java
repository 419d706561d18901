package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.data.Machine;
import game.data.PrizeRecord;
import game.data.Unit;
import game.unit.Cell;

import ralrarex.android.ui.Fonts;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextBox;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.StringUtil;
import ralrarex.android.util.TextUtil;

public final class ShopScreen extends BasePage {
	private int[] hourlyIncome;
	private Tileset[] buttons;
	private String[] titles;
	private GameState game;
	private int bankIndex;
	public Machine selectedItem;
	public Unit[] slots;
	public PrizeRecord map;
	public Cell activeRoom;
	public int count;
	public int level;
	public int[] costs;
	private int animTick;
	
	/**
	 * Draws the yearly ranking result panel as a timeline driven by animTick, so each element
	 * appears at a fixed tick and stays once reached.
	 */
	private void drawHeader(Graphics g) {
		game.drawTitledBox(g, 118 + 104, 61 + 119, 25, "年間ﾗﾝｷﾝｸﾞ結果");
		game.drawFrame(g, 14, 61, 222, 202);
		PrizeRecord pr = this.map;
		this.buttons[0].sprites[5].draw(g, 29, 67, this.buttons[0].image, 0);
		this.game.imageSetMain.sprites[116].draw(
			g, 49, 88, this.game.imageSetMain.image,
			pr.category
		);
		g.setColor(GameState.colorText);
		g.drawString("今回", 37 + 118, 87, 4);
		g.drawString("位", 75 + 118, 87, 4);
		if (TextUtil.isWide()) {
			g.drawString(pr.name, 113, 69, 1);
		} else {
			g.drawString(pr.name, 109, 69, 1);
		}
		// 結果表示枠の色と枠の表示。
		int clrWk1 = Graphics.rgb(190, 190, 190);
		int clrWk2 = Graphics.rgb( 42, 172, 255);
		int clrWk3 = Graphics.rgb(  0, 102, 138);
		int clrWk4 = Graphics.rgb(  0, 140, 238);
		{
			int x1 = 114;
			int y1 = 103;
			int w1 = 100;
			int h1 = 37;
			g.setColor(clrWk2);
			g.fillRect(x1, y1, w1, h1);
			g.setColor(clrWk3);
			g.fillRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2);
			g.setColor(clrWk4);
			g.fillRect(x1 + 2, y1 + 2, w1 - 4, h1 - 4);
		}
		// 枠内のテキストの表示。
		if (this.animTick >= 10) {
			g.setColor(GameState.colorCream);
			g.drawString(PrizeRecord.labels[pr.kind], 163, 108, 2);
		}
		if (this.animTick >= 20) {
			g.setColor(GameState.colorCream);
			g.drawString("" + pr.formatValue(), 163, 125, 2);
		}
		// 順位の数値カウントアップ演出
		if (this.animTick >= 30 && this.animTick < 60) {
			// The remaining tick count shrinks from 30 to 1 as animTick runs from 30 to 59,
			// handing drawNumberRangeNoFlag its progress for the count-up out of 30.
			int wk1 = 60 - this.animTick;
			this.game.drawNumberRangeNoFlag(
				g, this.game.fontSet, 39, pr.result,
				999L, 180, 87, 4, wk1, 30
			);
		}
		// 順位数値の表示
		if (this.animTick >= 60) {
			GameState.drawNumber(
				g, this.game.fontSet, 39,
				Integer.MAX_VALUE, pr.result,
				Integer.MAX_VALUE, 180, 87,
				4
			);
			// 順位点滅表示
			if ((this.animTick / 10) % 2 == 0) {
				// The marker only appears when result is below minResult.
				if (this.map.result < this.map.minResult) {
					this.game.imageSetMain.sprites[73].draw(
						g, 125, 83,
						this.game.imageSetMain.image, 0
					);
				}
			}
		}
		// 枠のための線を表示。
		g.setColor(clrWk1);
		g.drawLine(17, 141, 217, 141);
		if (this.animTick >= 60) {
			// ウィンドウ - 展開演出用変数
			int x1 = 18;
			int y1 = 136;
			int w1 = 196;
			int h1 = 60;
			// The clip height grows 3 pixels per tick and caps at 60, so the reward window is
			// fully open 20 ticks after tick 60; at tick 70 the height is 30.
			int wWk1 = (this.animTick - 60) * 3;
			if (wWk1 < h1) {
				h1 = wWk1;
			}
			String msgBase1;
			if (pr.mode == 0) {
				msgBase1 = "賞金 <0>\n";
				msgBase1 = StringUtil.format(
					TextUtil.localize(msgBase1),
					formatAmount("円", pr.calcReward(pr.result))
				);
			} else {
				msgBase1 = "ﾒﾀﾞﾙ <0>枚\n";
				msgBase1 = StringUtil.format(
					TextUtil.localize(msgBase1),
					String.valueOf(pr.calcReward(pr.result))
				);
			}
			// 情報表示枠の表示。
			g.setColor(GameState.colorText);
			// The clip trims the text to the growing window; restoreClip below must follow before
			// later drawing.
			g.setClip(x1, y1, w1, h1);
			// 表示テキスト設定。
			if (TextUtil.isWide()) {
				TextBox.draw(
					Fonts.get("12"), g, msgBase1, x1, y1,
					w1, 54, GameState.colorText,
					4, 34
				);
			} else {
				TextBox.draw(
					Fonts.get("10"), g, msgBase1, x1, y1,
					w1, 54, GameState.colorText,
					4, 34
				);
			}
			g.restoreClip();
		}
		// The second window starts 16 ticks after the first, 6 pixels lower, using the same
		// 3-pixels-per-tick reveal.
		if (this.animTick >= 76) {
			// ウィンドウ - 展開演出用変数
			int x1 = 18;
			int y1 = 136 + 6;
			int w1 = 196;
			int h1 = 60;
			int wWk1 = (this.animTick - 60 - 16) * 3;
			if (wWk1 < h1) {
				h1 = wWk1;
			}
			// 情報表示枠の表示。
			String msgBase1 = this.game.effects[pr.slot].name;
			msgBase1 = StringUtil.format(
				TextUtil.localize("\n参加賞 <0>"), msgBase1
			);
			g.setColor(GameState.colorSubText);
			g.setClip(x1, y1, w1, h1);
			// 表示テキスト設定。
			if (TextUtil.isWide()) {
				TextBox.draw(
					Fonts.get("12"), g, msgBase1, x1, y1,
					w1, 54, GameState.colorSubText,
					4, 34
				);
			} else {
				TextBox.draw(
					Fonts.get("10"), g, msgBase1, x1, y1,
					w1, 54, GameState.colorSubText,
					4, 34
				);
			}
			g.restoreClip();
		}
		if (this.animTick >= 92) {
			// 1位の演出。
			if (pr.result == 1) {
				int wAngle = this.animTick - 92;
				g.setClip(0, 40, ScreenBase.width, 100.0f);
				int wWk2 = 0;
				// Per-tick vertical offsets for the first-place sprite; after the table's 12
				// entries it holds at the last value, 21, giving y = 62.
				int[] wAdjust = new int[] {
					-14, -9, -4, +1, 7,
					  9, 16, 20, 22, 22,
					 21, 21
				};
				if (wAngle < wAdjust.length) {
					wWk2 = 41 + wAdjust[wAngle];
				} else {
					wWk2 = 41 + 21;
				}
				this.game.imageSetMain.sprites[1].draw(
					g, 57, wWk2,
					this.game.imageSetMain.image,
					pr.baseValue
				);
				g.endClip();
			}
			{
				// 装飾のアニメーション表示
				int wAngle = this.animTick - 92;
				int wTicksPer = 5;
				int wPatterns = 5;
				// The decoration pattern advances every 5 ticks and cycles through 5 patterns; at
				// tick 92 + 27, wIndex is 27 / 5 % 5 = 0.
				int wIndex = wAngle / wTicksPer;
				wIndex = wIndex % wPatterns;
				this.game.imageSetMain.sprites[95].drawPart(
					g, 94, 140,
					this.game.imageSetMain.image,
					wIndex, 2
				);
				this.game.imageSetMain.sprites[95].drawPart(
					g, 94, 140,
					this.game.imageSetMain.image,
					wIndex, 0
				);
				this.game.imageSetMain.sprites[96].drawPart(
					g, 19, 140,
					this.game.imageSetMain.image,
					wIndex, 2
				);
				this.game.imageSetMain.sprites[96].drawPart(
					g, 19, 140,
					this.game.imageSetMain.image,
					wIndex, 1
				);
			}
		} else {
			// 装飾の静止状態表示。
			this.game.imageSetMain.sprites[95].drawPart(
				g, 94, 140, this.game.imageSetMain.image, 0, 2
			);
			this.game.imageSetMain.sprites[95].drawPart(
				g, 94, 140, this.game.imageSetMain.image, 0, 0
			);
			this.game.imageSetMain.sprites[96].drawPart(
				g, 19, 140, this.game.imageSetMain.image, 0, 2
			);
			this.game.imageSetMain.sprites[96].drawPart(
				g, 19, 140, this.game.imageSetMain.image, 0, 1
			);
		}
		// 閉じるボタン準備処理。
		int wTicks1 = 92;
		// First place delays the close button by 12 ticks, the length of the offset table, so it
		// appears once the drop-in finishes.
		if (pr.result == 1) {
			wTicks1 = 92 + 12;
		}
		if (this.animTick >= wTicks1) {
			int x1 = 79;
			int y1 = 203;
			int w1 = 80;
			int h1 = 16;
			g.setColor(GameState.colorButton);
			g.fillRect(x1, y1, w1, h1);
			g.setColor(GameState.colorText);
			g.drawText(Fonts.get("12"), "閉じる", x1 + 41, y1 + 2, 2);
			// The close button takes input only from the tick it is drawn onward.
			ButtonRenderer.enable(2);
		}
	}
}
