package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.data.Character;
import game.data.Product;
import game.unit.Cell;
import game.unit.Unit;
import ralrarex.android.common.Packer;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.FontSpec;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.Localization;
import ralrarex.android.util.TextFormat;

public final class ShopScreen extends BaseScene {
	private GameState game;
	
	public Cell activeRoom;
	public Character player;
	public int mode;
	public int cursor;
	private int pageCount;
	private int pageIndex;

	private int scrollOffset;
	private int animTick;
	public boolean forecastChanged;

	private int bonusAmount;
	private int bonusExtra;
	public Unit selectedStaff;
	public boolean confirmOpen;
	public Product currentItemType;
	
	private Tileset[] buttons;
	
	private void drawStorePanel(Graphics g) {
		game.drawTitledBox(g, 220, 180, 25, "棚の設置");
		game.drawFrame(g, 19, 62, 221, 198);
		int darkNavy = Graphics.rgb(164, 181, 204);
		int lightSky = Graphics.rgb(234, 244, 255);
		int paleCyan = Graphics.rgb(201, 240, 255);
		int softBlue = Graphics.rgb(192, 221, 255);
		g.pushClip(0, 66, DrawMode.solid, 62);
		buttons[0].parts[0].draw(g, 28, 66, buttons[0].image, 0);
		g.popClip();
		g.setColor(darkNavy);
		g.drawRect(22, 66, 191, 19);
		g.drawRect(22, 87, 191, 19);
		g.drawRect(22, 108, 191, 19);
		g.setColor(lightSky);
		// When values[1] is 1, the fills are drawn half-blended. Blending is switched off right
		// after each group so later drawing stays opaque.
		if (game.gameState.values[1] == 1)
			g.setBlend(1, 127, 128);
		g.fillRect(23, 67, 190, 18);
		g.fillRect(23, 88, 190, 18);
		g.fillRect(23, 109, 190, 18);
		if (this.game.gameState.values[1] == 1)
			g.setBlend(0, 255, 0);
		g.setColor(softBlue);
		if (game.gameState.values[1] == 1)
			g.setBlend(1, 127, 128);
		g.fillRect(23, 67, 49, 18);
		g.fillRect(23, 88, 49, 18);
		g.fillRect(23, 109, 49, 18);
		if (game.gameState.values[1] == 1)
			g.setBlend(0, 255, 0);
		g.setColor(paleCyan);
		g.fillRect(22, 172, 192, 20);
		g.fillRect(23, 173, 49, 18);
		g.setColor(GameState.colorBlue);
		g.drawString("場所", 45, 70, 2);
		g.drawString("洋服棚", 45, 91, 2);
		g.drawString("商品", 45, 112, 2);
		g.drawString("店員", 45, 176, 2);
		g.setColor(GameState.colorBlack);
		String roomLabel = activeRoom.room.label(activeRoom.cellIndex);
		g.drawString(roomLabel, 88, 70, 2);
		game.imageSetMain.parts[104].draw(g, 74, 110, game.imageSetMain.image, currentItemType.stage.cost);
		game.imageSetMain.parts[23].draw(g, 91, 110, game.imageSetMain.image, currentItemType.dodge);
		g.setClip(0, 0, DrawMode.solid, 191);
		int staffCount = 0;
		for (int slot = 0; slot < game.grid[activeRoom.slot.index].length; ++slot) {
			Unit staff = game.grid[activeRoom.slot.index][slot];
			// Staff flagged as looping are skipped, so they neither get a sprite nor count toward
			// the staff total. The x position still uses the slot index, which leaves gaps where
			// skipped staff would be.
			if (staff.looping) continue;
			Unit.drawUnitSprite(g, slot * 16 + 88, 200, staff.bodyIndex, staff.facing2, staff.capIndex, -1, 1, 1, 0);
			++staffCount;
		}
		g.clearClip();
		g.setColor(GameState.colorGray);
		g.drawString(TextFormat.format(Localization.translate("<0>人"), String.valueOf(staffCount)), 206, 176, 4);
		String roomName = activeRoom.room.name;
		g.setColor(GameState.colorGray);
		g.drawString(activeRoom.displayName(), 114, 70, 1);
		g.setColor(GameState.colorGray);
		g.drawString(roomName, 114, 91, 1);
		g.drawString(currentItemType.title, 114, 112, 1);
		g.setColor(GameState.colorBlack);
		int greenOutline = Graphics.rgb(128, 159, 98);
		int greenFill = Graphics.rgb(247, 255, 233);
		g.setColor(greenOutline);
		g.fillRect(24, 129, 189, 42);
		g.setColor(greenFill);
		g.fillRect(26, 131, 185, 38);
		int displayQty = currentItemType.tier;
		// Mode 61 previews the next tier, so the quantity and revenue figures are computed one
		// step above the current tier.
		if (mode == 61) displayQty++;
		int totalQty = activeRoom.computeQuantity(currentItemType, displayQty);
		long totalRevenue = Cell.computeRevenue(currentItemType, displayQty, currentItemType.totalA);
		g.setColor(GameState.colorGray);
		if (Localization.isOverseas()) {
			g.drawString(TextFormat.format(Localization.translate("<0> 個収納できそう"), String.valueOf(totalQty)), 185, 136, 4);
			g.setColor(GameState.colorGray);
			g.drawString(TextFormat.format(Localization.translate("<0> で販売できそう"), BaseScene.formatMoney("\\", totalRevenue)), 185, 152, 4);
		} else {
			g.drawString(TextFormat.format(Localization.translate("<0> 個収納できそう"), String.valueOf(totalQty)), 120, 136, 2);
			g.setColor(GameState.colorGray);
			g.drawString(TextFormat.format(Localization.translate("<0> で販売できそう"), BaseScene.formatMoney("\\", totalRevenue)), 120, 152, 2);
		}
		if (mode == 40) {
			g.setColor(GameState.colorGray);
			g.drawString("合計", 25, 203, 1);
			int roomCost = activeRoom.room.price;
			// Thirty units are added to the stock quantity before it is priced. Only this total
			// line uses the increased value, because the capacity text has already been drawn.
			totalQty += 30;
			// totalQty * getEffectiveMax() is int arithmetic, and the result is widened to long
			// only when roomCost is added.
			long totalCost = roomCost + totalQty * currentItemType.getEffectiveMax();
			// Overseas builds use the alternate money format unless saveData.values[17] is set;
			// all other cases show yen.
			if (Localization.isOverseas() && game.saveData.values[17] == 0) {
				g.drawString(GameState.formatMoneyA(totalCost), 127, 203, 4);
			} else {
				g.drawString(BaseScene.formatMoney("円", totalCost), 127, 203, 4);
			}
			g.setColor(GameState.buttonFill);
			g.fillRect(138, 201, 75, 16);
			g.setColor(GameState.colorGray);
			if (Localization.isOverseas()) {
				g.drawString("設置する", 155, 203, 1);
			} else {
				g.drawString("設置する", 159, 203, 1);
			}
		} else {
			g.setColor(GameState.colorGray);
			g.drawString("お金", 25, 203, 1);
			// The upgrade price is read at tier - 1, so tier must be at least 1 and no greater
			// than skills.length.
			long tierCost = currentItemType.skills[currentItemType.tier - 1];
			g.drawString(BaseScene.formatMoney("円", tierCost), 127, 203, 4);
			g.setColor(GameState.buttonFill);
			g.fillRect(138, 201, 75, 16);
			g.setColor(GameState.colorGray);
			g.drawString("商品強化", 155, 203, 1);
		}
		ButtonRenderer.drawButton(g, 2, 118, 181, 115, 56, 131072);
		game.imageSetMain.parts[6].draw(g, 212, 209, game.imageSetMain.image);
	}
	
	private void drawForecastPanel(Graphics g) {
		int month = game.gameState.values[5];
		game.drawTitledBox(g, 222, 180, 25, Localization.translate("専門家の予測") + " 1/2");
		game.drawFrame(g, 13, 62, 223, 201);
		// animTick % 20 / 5 runs 0..3, so the two arrows step in and out in opposite directions
		// over a 20-tick cycle.
		ButtonRenderer.drawArrow(g, 1, 44 - animTick % 20 / 5, 49, game.imageSetMain.parts[4], 3, 16);
		ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 193, 49, game.imageSetMain.parts[4], 1, 18);
		Font oldFont = g.getFont();
		oldFont.setSize(12);
		g.setFont(oldFont);
		g.setColor(GameState.colorBlue);
		g.drawString("景気予測", 53, 69, 1);
		g.drawString("天気予報", 139, 69, 1);
		GameState.showHelp(g);
		g.pushClip(0, 0, DrawMode.solid, 83);
		game.agents[3].drawFigure(g, 33, 92, 1, true);
		game.agents[43].drawFigure(g, 207, 92, 2, true);
		g.popClip();
		int white = Graphics.rgb(255, 255, 255);
		int lightPink = Graphics.rgb(255, 223, 223);
		int lightGray = Graphics.rgb(245, 245, 241);
		int lightOrange = Graphics.rgb(255, 242, 223);
		g.setColor(white);
		g.fillRect(16, 85, 203, 111);
		int row = 0;
		int y = 86;
		// once the row for month index 2 is drawn, the following rows stay empty
		boolean foundMonth = false;
		for (row = 0; row < 5; ++row) {
			// Five rows show the months after the current one; adding 12 keeps the sum
			// non-negative before the modulo. With month 10 and scrollOffset 0, the rows are 11,
			// 0, 1, 2, 3.
			int monthRow = (1 + row + scrollOffset + month + 12) % 12;
			// Odd month indices share one gray background, and even ones use orange for the data
			// cells and pink for the month cell, giving alternating stripes.
			int bgColor = (monthRow % 2 == 1) ? lightGray : lightOrange;
			int rowColor = (monthRow % 2 == 1) ? lightGray : lightPink;
			g.setColor(rowColor);
			g.fillRect(16, y, 32, 21);
			g.setColor(bgColor);
			g.fillRect(49, y, 84, 21);
			g.fillRect(134, y, 84, 21);
			// When the current month index is 2, every row keeps its background but no labels or
			// icons are drawn.
			if (this.game.gameState.values[5] == 2) {
				y += 22;
				continue;
			}
			if (foundMonth == true) {
				y += 22;
				continue;
			}
			// The row for month index 2 is still drawn in full; only the rows after it are left
			// blank.
			if (monthRow == 2 && foundMonth == false) {
				foundMonth = true;
			}
			g.setColor(GameState.colorAccent);
			// The row right after the current month is labelled as next month instead of with its
			// number; other rows show monthRow + 1 as a 1-based month.
			if (monthRow == month + 1) {
				g.drawString("来月", 42, y + 5, 4);
			} else {
				g.drawString(TextFormat.format(Localization.translate("<0>月"), String.valueOf(monthRow + 1)), 42, y + 5, 4);
			}
			// The business and weather values index the status, rate and colour tables and choose
			// the icon frame, so they must stay within those tables' bounds.
			int business = this.game.cooldowns[monthRow];
			g.setColor(GameState.statusColors[business]);
			g.drawString(GameState.statusLabels[business], 84, y + 5, 1);
			this.game.imageSetMain.parts[47].draw(g, 55, y, this.game.imageSetMain.image, business);
			int weather = this.game.counterC[monthRow];
			g.setColor(GameState.rateColors[weather]);
			g.drawString(GameState.rateLabels[weather], 169, y + 5, 1);
			this.game.imageSetMain.parts[48].draw(g, 138, y, this.game.imageSetMain.image, weather);
			y += 22;
		}
		
		g.setColor(GameState.colorGray);
		g.drawString("確率", 23, 205, 1);
		g.drawString(TextFormat.format(Localization.translate("<0>%"), String.valueOf(this.game.gameState.values[39])), 101, 205, 4);
		g.drawString(TextFormat.format(Localization.translate("<0>%"), String.valueOf(this.game.gameState.values[38])), 188, 205, 4);
		
		// The page indicator shows "1 of 1" when pageCount is 0, and pageCount + 1 pages
		// otherwise.
		if (this.pageCount == 0) {
			ButtonRenderer.drawChoice(g, 12, 225, 63, 3, 138, 262144, Packer.pack(new int[] { 1, 1, 262144 }));
		} else {
			ButtonRenderer.drawChoice(g, 12, 225, 63, 3, 138, 262144, Packer.pack(new int[] { pageCount + 1, 2, 262144 }));
		}
	}
	
	private void drawSalaryPanel(Graphics g) {
		game.drawTitledBox(g, 220, 180, 25, "給料アップ");
		game.drawFrame(g, 18, 78, 220, 199);
		Unit target = selectedStaff;
		Character staff = target.board;
		g.setColor(GameState.colorGray);
		g.drawString(TextFormat.format(Localization.translate("<0>さん"), staff.fullDisplayName()), 95, 64, 2);
		game.imageSetMain.parts[46].draw(g, 164, 65, game.imageSetMain.image, 0);
		GameState.drawNumber(g, this.game.fontSet, 1, Integer.MAX_VALUE, staff.getWeeklyPay(), Integer.MAX_VALUE, 198, 65, 4);
		g.setColor(Graphics.rgb(213, 175, 125));
		g.fillRect(78, 96, 80, 40);
		g.setClip(79, 97, 78, 37);
		game.imageSetMain.parts[66].draw(g, 79, 86, game.imageSetMain.image, 0);
		g.clearClip();
		Unit.drawUnitSprite(g, 118, 131, target.bodyIndex, target.facing2, target.capIndex, -1, 1, 1, 0);
		// The portrait bobs one pixel every 8 ticks. On the result page it picks a frame by
		// outcome: any raise, affection loss, or no change.
		if(pageIndex == 0) game.drawPortrait(g, 120, 103-(animTick/8)%2, 109);
		else if(pageIndex == 2) {
			if(bonusExtra > 0 || bonusAmount > 0)
				game.drawPortrait(g, 120, 103-(animTick/8)%2, 53);
			else if(bonusExtra < 0)
				game.drawPortrait(g, 120, 103-(animTick/8)%2, 60);
			else game.drawPortrait(g, 120, 103-(animTick/8)%2, 80);
		}
		
		g.setColor(GameState.colorGray);
		g.drawString("月給", 72, 143, 1);
		
		if(pageIndex == 0) {
			g.drawString(BaseScene.formatMoney("円", staff.displayLevel), 154, 143, 4);
		}
		else if(pageIndex == 1 || pageIndex == 2) { // 給料アップ
			if(bonusAmount > 0) { // 給料アップ発生
				// For the first 24 ticks, the old and new salaries scroll up together through an
				// 11-pixel clip, moving half a pixel per tick.
				if(animTick < 24) { // 数値下スクロール演出
					g.pushClip(0, 144, DrawMode.solid, 11);
					g.drawString(BaseScene.formatMoney("円", staff.displayLevel), 154, 143-(animTick/2), 4);
					g.drawString(BaseScene.formatMoney("円", staff.displayLevel+bonusAmount), 154, 155-(animTick/2), 4);
					g.popClip();
				}
				else g.drawString(BaseScene.formatMoney("円", staff.displayLevel+bonusAmount), 154, 143, 4);

				int raiseY = 143;
				// During the first 4 ticks, the raise amount is drawn one pixel higher as a small
				// hop.
				if(animTick < 4) raiseY = 142;

				if(Localization.isOverseas()) { // 海外 給料アップ数値
					game.drawIncrease(g, bonusAmount, -1, 0, 165, raiseY, 1, true);
				}
				else { // 国内 給料アップ数値
					// The domestic display shows the change in hundreds. For example, going from
					// 1,950 to 2,010 gives 20 - 19 = 1, even though the actual raise is 60.
					int raiseHundreds = (staff.displayLevel+bonusAmount)/100-staff.displayLevel/100;
					game.drawIncrease(g, raiseHundreds, -1, 0, 165, raiseY, 1, false);
				}
			}
			else // 給料アップ無し
				g.drawString(BaseScene.formatMoney("円", staff.displayLevel), 154, 143, 4);
		}
		
		g.drawString("愛情", 65, 159, 2);
		int currentAffection = staff.affection;
		int offset = 0;
		if(!Localization.isOverseas()) offset = 3;
		
		// Ten hearts are drawn 10 pixels apart; domestic builds shift them 3 pixels to the right.
		for(int i = 0; i < 10; ++i) {
			// The topmost filled heart is shown empty when affection is falling, so the animation
			// below can drain it.
			if(i == currentAffection-1) {
				if(pageIndex == 0 || ((pageIndex > 0) && bonusExtra >= 0))
					game.imageSetMain.parts[16].draw(g, i*10+82+offset, 161, game.imageSetMain.image, 0);
				else
					game.imageSetMain.parts[16].draw(g, i*10+82+offset, 161, game.imageSetMain.image, 1);
			}
			else if(i < currentAffection)
				game.imageSetMain.parts[16].draw(g, i*10+82+offset, 161, game.imageSetMain.image, 0);
			else
				game.imageSetMain.parts[16].draw(g, i*10+82+offset, 161, game.imageSetMain.image, 1);
		}
		
		// 愛情アップ/低下
		if((pageIndex == 1 || pageIndex == 2) && bonusExtra != 0) {
			int shift;
			// For 20 ticks, the clip grows from the bottom by animTick / 2 pixels. A gain fills
			// the next heart upward, and a loss shrinks the top heart's visible part from 10
			// pixels down to 0.
			if(animTick < 20) {
				shift = animTick/2;
				if(bonusExtra > 0) {
					g.pushClip(0, 171-shift, DrawMode.solid, shift);
					game.imageSetMain.parts[16].draw(g, currentAffection*10+82+offset, 161, game.imageSetMain.image, 0);
				}
				else {
					g.pushClip(0, 171-(10-shift), DrawMode.solid, 10-shift);
					game.imageSetMain.parts[16].draw(g, (currentAffection-1)*10+82+offset, 161, game.imageSetMain.image, 0);
				}
				g.popClip();
			}
			else {
				if(bonusExtra > 0)
					game.imageSetMain.parts[16].draw(g, currentAffection*10+82+offset, 161, game.imageSetMain.image, 0);
				else
					game.imageSetMain.parts[16].draw(g, (currentAffection-1)*10+82+offset, 161, game.imageSetMain.image, 1);
			}
			
			shift = 160;
			if(animTick < 4)
				shift = 159;
			
			// A negative affection change is drawn as its absolute value with the second glyph
			// range; a positive change uses the first range.
			if(bonusExtra < 0)
				GameState.drawNumber(g, this.game.fontSet, 32, 42, bonusExtra*-1, Integer.MAX_VALUE, 190, shift, 1);
			else
				GameState.drawNumber(g, this.game.fontSet, 1, 26, bonusExtra, Integer.MAX_VALUE, 190, shift, 1);
		}
		
		g.drawString("お給料をアップしますか？", 120, 175, 2);
		
		g.setColor(GameState.buttonFill);
		// Page 0 asks yes or no, with the cursor choosing which button is highlighted. Page 2
		// shows only the acknowledge button.
		if(pageIndex == 0) {
			if(cursor == 0)
				g.fillRect(64, 202, 51, 16);
			else
				g.fillRect(124, 202, 51, 16);

			g.setColor(GameState.colorGray);

			if(Localization.isOverseas()) {
				g.drawString("はい", 77, 205, 1);
				g.drawString("いいえ", 131, 205, 1);
			} else {
				g.drawText(FontSpec.parse("11, , "), "はい", 80, 205, 1);
				g.drawText(FontSpec.parse("11, , "), "いいえ", 141, 205, 1);
			}
			
			ButtonRenderer.drawButton(g, 2, 60, 195, 60, 36, 131072);
			ButtonRenderer.drawButton(g, 2, 120, 195, 60, 36, 131073);
		}
		else if(pageIndex == 2) {
			g.setColor(GameState.buttonFill);
			g.fillRect(100, 202, 40, 16);
			g.setColor(GameState.colorGray);
			g.drawString("了解", 120, 204, 2);
			game.imageSetMain.parts[6].draw(g, 143, 210, game.imageSetMain.image);
			ButtonRenderer.flash(2);
		}
	}
}
