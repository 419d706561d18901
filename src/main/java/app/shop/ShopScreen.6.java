package app.shop;

import core.GameState;
import java.util.Vector;

import ralrarex.android.input.Keys;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextBlock;
import ralrarex.android.util.Platform;
import ralrarex.android.util.Strings;
import ralrarex.settings.GameConfig;
import game.data.Character;
import model.Clothing;
import model.DataRecord;
import model.Material;
import game.data.StageData;
import model.Talent;
import game.data.UnitData;
import app.overlay.ButtonRenderer;
import game.unit.CharEntry;
import staff.Floors;
import staff.Staff;

/**
 * Screen that draws the shop's staff pages and clothes list, choosing the layout by mode on each
 * call.
 */
public final class ShopScreen extends BasePage {

	public int mode;
	public int cursor;
	private int animTick;
	private int blinkTick;
	private int pageIndex;
	public Clothing[] slots;
	public int count;
	private Vector staffList2;
	private Vector[] filterBuckets;
	public Staff selectedStaff;
	public Material clothesInfo;
	public Clothing currentItemType;
	public UnitData shop;
	private int baseValue;
	private Clothing[][][] cellGrid;
	private int rowIndex;
	private int cellIndex;
	public Character player;
	private GameState game;
	public DataRecord dataRecord;

	// last step reached while drawing the clothes list
	public static int drawStep;


	/**
	 * Draws the page for the current mode. Modes 12, 43, 49, 65 and 74 take the clothes-grid
	 * branch at the bottom. Modes 14, 15 and 16 draw single-staff pages. Modes 13, 48 and 54 draw
	 * the floor's staff list. Any other mode falls through to drawScreen.
	 */
	private void drawOverlay(Graphics graphics) {
		graphics.getFont();
		if (mode != 12 && mode != 43 && mode != 49 && mode != 65 && mode != 74) {
			if (mode == 14)
			{
				// indexOf returns -1 if selectedStaff is not in staffList2, so the counter would
				// read 0/n in that case.
				int index = staffList2.indexOf(this.selectedStaff);

				String str = uploadSave("\u5e97\u54e1\u60c5\u5831");
				// The "n/m" counter and the paging arrows only appear when there is more than one
				// staff member to page through.
				if (staffList2.size() > 1) {
					str = str + " " + (index + 1) + "/" + staffList2.size();
				}
				game.drawTitledBox(graphics, 220, 180, 25, str);

				game.drawFrame(graphics, 18, 78, 220, 199);

				if (staffList2.size() > 1) {
					// animTick % 20 / 5 steps through 0..3, so the two arrows bob outward and back
					// by up to 3 pixels on a 20-tick cycle.
					ButtonRenderer.addArrow(graphics, 1, 44 - animTick % 20 / 5, 49,
							game.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.addArrow(graphics, 1, animTick % 20 / 5 + 193, 49,
							game.imageSetMain.sprites[4], 1, 18);
				}

				// The key set depends on the talent count. More than 10 assignments needs a second
				// talent page, so key 3 is offered instead of 2.
				ButtonRenderer.addKeyButton(graphics, 12, 223, 77, 3, 123, 786432,
						Keys.ofAll(new int[] {
								this.selectedStaff.board.assignments.size() > 10 ? 3 : 2,
								1 }));

				Staff staff = this.selectedStaff;
				Character profile = staff.board;

				// The clip keeps the sprite from drawing above y=25, which is the title bar area.
				graphics.pushClip(0.0F, 25.0F, GameScreen.panelWidth, 52.0F);
				Staff.drawSpriteAnimated(graphics, 33, 88,
						staff.bodyIndex, staff.facing2, staff.capIndex,
						-1, 1, 1, 0);
				graphics.popClip();

				Font font = graphics.getFont();
				font.setSize(12);
				graphics.setFont(font);
				graphics.setColor(GameState.colorGray);
				graphics.drawString(profile.fullDisplayName(), 95.0F, 64.0F, 2);
				GameState.showHelp(graphics);

				game.imageSetMain.sprites[46].drawFrame(graphics, 164.0F,
						65.0F, game.imageSetMain.sheet, 0);
				GameState.drawNumber(graphics, game.fontSet, 1,
						Integer.MAX_VALUE, profile.totalAssignedWeight(),
						Integer.MAX_VALUE, 198, 65, 4);

				// pageIndex 0 is the profile page. Every higher page lists ten talents, starting
				// at index (pageIndex - 1) * 10.
				if (pageIndex == 0)
				{
					graphics.setColor(Graphics.rgb(213, 175, 125));
					graphics.fillRect(25.0F, 82.0F, 80.0F, 40.0F);
					graphics.pushClip(26.0F, 83.0F, 78.0F, 37.0F);

					game.imageSetMain.sprites[66].drawFrame(graphics, 26.0F, 72.0F,
							game.imageSetMain.sheet, 0);
					graphics.popClip();

					Staff.drawSpriteAnimated(graphics, 65, 117,
							staff.bodyIndex, staff.facing2, staff.capIndex,
							-1, 1, 1, 0);

					font = graphics.getFont();
					font.setSize(12);
					graphics.setFont(font);
					graphics.setColor(GameState.colorBlue);
					graphics.drawString("月給", 119.0F, 90.0F, 1);
					graphics.drawString("担当", 119.0F, 108.0F, 1);
					graphics.drawString("才能", 119.0F, 126.0F, 1);

					graphics.setColor(GameState.colorGray);

					graphics.drawString(BasePage.formatMoney("円", profile.displayLevel), 205.0F, 90.0F, 4);
					graphics.drawString(Floors.names[staff.floor], 205.0F, 108.0F, 4);

					graphics.drawString(Strings.fill(uploadSave(
							"<0>種"), String.valueOf(profile.assignments.size())), 205.0F, 126.0F, 4);
					GameState.showHelp(graphics);

					// The same five-layer stat box is drawn four times at 18-pixel row spacing:
					// outer box, label shadow, label fill, bar frame and bar background.
					int bgColor = Graphics.rgb(164, 181, 204);
					int shadowColor = Graphics.rgb(234, 244, 255);
					int barColor = Graphics.rgb(192, 221, 255);
					int barBgColor = Graphics.rgb(212, 221, 234);
					int textBgColor = Graphics.rgb(245, 245, 241);
					int barFillColor = Graphics.rgb(104, 255, 57);

					graphics.setColor(bgColor);
					graphics.fillRect(22.0F, 123.0F, 94.0F, 18.0F);
					graphics.fillRect(22.0F, 141.0F, 94.0F, 18.0F);
					graphics.fillRect(22.0F, 159.0F, 94.0F, 18.0F);
					graphics.fillRect(22.0F, 177.0F, 94.0F, 18.0F);

					graphics.setColor(shadowColor);
					graphics.fillRect(23.0F, 124.0F, 42.0F, 16.0F);
					graphics.fillRect(23.0F, 142.0F, 42.0F, 16.0F);
					graphics.fillRect(23.0F, 160.0F, 42.0F, 16.0F);
					graphics.fillRect(23.0F, 178.0F, 42.0F, 16.0F);

					graphics.setColor(barColor);
					graphics.fillRect(24.0F, 125.0F, 40.0F, 14.0F);
					graphics.fillRect(24.0F, 143.0F, 40.0F, 14.0F);
					graphics.fillRect(24.0F, 161.0F, 40.0F, 14.0F);
					graphics.fillRect(24.0F, 179.0F, 40.0F, 14.0F);

					graphics.setColor(barBgColor);
					graphics.fillRect(65.0F, 124.0F, 50.0F, 16.0F);
					graphics.fillRect(65.0F, 142.0F, 50.0F, 16.0F);
					graphics.fillRect(65.0F, 160.0F, 50.0F, 16.0F);
					graphics.fillRect(65.0F, 178.0F, 50.0F, 16.0F);

					graphics.setColor(textBgColor);
					graphics.fillRect(66.0F, 125.0F, 48.0F, 14.0F);
					graphics.fillRect(66.0F, 143.0F, 48.0F, 14.0F);
					graphics.fillRect(66.0F, 161.0F, 48.0F, 14.0F);
					graphics.fillRect(66.0F, 179.0F, 48.0F, 14.0F);

					graphics.setColor(GameState.colorBlue);
					// Plain-text platforms draw left-aligned labels at x=31. Other platforms draw
					// styled, centred labels at x=44.
					if (Platform.isPlainText()) {
						graphics.drawString("\uff7e\uff9d\uff7d", 31.0F, 126.0F, 1);
						graphics.drawString("ｶﾘｽﾏ", 31.0F, 144.0F, 1);
						graphics.drawString("補充", 31.0F, 162.0F, 1);
						graphics.drawString("速さ", 31.0F, 180.0F, 1);
					} else {
						graphics.drawStyledString(addMessage("9, ,+1"), "\uff7e\uff9d\uff7d", 44.0F, 126.0F, 2);
						graphics.drawStyledString(addMessage("9, ,+1"), "ｶﾘｽﾏ", 44.0F, 144.0F, 2);
						graphics.drawStyledString(addMessage("9, ,+1"), "補充", 44.0F, 162.0F, 2);
						graphics.drawStyledString(addMessage("9, ,+1"), "速さ", 44.0F, 180.0F, 2);
					}
					// Fill widths come from GameState.statBarWidth and start at x=66, inside the
					// 48-pixel bar background.
					graphics.setColor(barFillColor);
					graphics.fillRect(66.0F, 125.0F, GameState.statBarWidth(profile.staminaValue()), 14.0F);
					graphics.fillRect(66.0F, 143.0F, GameState.statBarWidth(profile.agilityValue()), 14.0F);
					graphics.fillRect(66.0F, 161.0F, GameState.statBarWidth(profile.strengthValue()), 14.0F);
					graphics.fillRect(66.0F, 179.0F, GameState.statBarWidth(profile.enduranceValue()), 14.0F);

					graphics.setColor(GameState.colorGray);
					graphics.drawString("" + profile.staminaValue(), 91.0F, 126.0F, 2);
					graphics.drawString("" + profile.agilityValue(), 91.0F, 144.0F, 2);
					graphics.drawString("" + profile.strengthValue(), 91.0F, 162.0F, 2);
					graphics.drawString("" + profile.enduranceValue(), 91.0F, 180.0F, 2);

					graphics.setColor(GameState.colorBlue);
					if (Platform.isPlainText()) {
						graphics.drawString("店への愛情", 35.0F, 205.0F, 1);
					} else {
						graphics.drawString("店への愛情", 25.0F, 205.0F, 1);
					}
					int loveScore = profile.loveScore;

					// Ten love dots are drawn 10 pixels apart. Dots below loveScore use frame 0
					// and the rest use frame 1, so a score of 3 shows three filled dots and seven
					// empty ones. Scores above 10 still show only ten.
					int dotStartX = Platform.isPlainText() ? 102 : 112;
					int dotSpacing = 10;
					for (int k = 0; k < 10; k++) {
						if (k < loveScore) {
							game.imageSetMain.sprites[16].drawFrame(graphics, k * dotSpacing + dotStartX,
									207.0F, game.imageSetMain.sheet, 0);
						} else {
							game.imageSetMain.sprites[16].drawFrame(graphics, k * dotSpacing + dotStartX,
									207.0F, game.imageSetMain.sheet, 1);
						}
					}
					graphics.setColor(GameState.colorCursor);
					// The cursor bar moves down 18 pixels per entry from y=140, lining up with the
					// three menu items at y=143, 161 and 179.
					graphics.fillRect(136.0F, this.cursor * 18 + 140, 60.0F, 16.0F);

					Font menuFont = graphics.getFont();
					menuFont.setSize(12);
					graphics.setFont(menuFont);

					graphics.setColor(GameState.colorGray);
					graphics.drawString("\uff9a\uff8d\uff9e\uff99\uff71\uff6f\uff8c\uff9f", 142.0F, 143.0F, 1);
					graphics.drawString("入れ替え", 142.0F, 161.0F, 1);
					graphics.drawString("解雇する", 142.0F, 179.0F, 1);
					GameState.showHelp(graphics);

					// The three touch areas carry ids 131072, 131073 and 131074, one for each menu
					// row, in the same order as the items above.
					ButtonRenderer.addButton(graphics, 3, 120, 135, 90, 30, 131072);
					ButtonRenderer.addButton(graphics, 3, 120, 152, 90, 30, 131073);
					ButtonRenderer.addButton(graphics, 3, 120, 171, 90, 30, 131074);
				} else {
					graphics.setColor(GameState.colorBlue);

					Font titleFont = graphics.getFont();
					titleFont.setSize(12);
					graphics.setFont(titleFont);
					graphics.drawString("習得した才能", 120.0F, 84.0F, 2);
					GameState.showHelp(graphics);

					int rowBgColor = Graphics.rgb(235, 240, 246);
					int rowBorderColor = Graphics.rgb(238, 224, 239);
					// Example: pageIndex 2 starts at talent 10. It fills a 5-row by 2-column grid,
					// so talents 10 to 19 appear on that page.
					int storeId = (pageIndex - 1) * 10;
					int rowY = 100;
					for (int row = 0; row < 5; row++) {
						int rowX = 22;
						for (int col = 0; col < 2; col++, storeId += 1) {
							// The break only leaves the column loop. The row loop keeps going, but
							// every later check breaks straight away because storeId stays past
							// the end.
							if (storeId >= profile.assignments.size()) {
								break;
							}
							CharEntry entry = (CharEntry) profile.assignments.elementAt(storeId);
							Talent talent = entry.host;
							int level = entry.code;

							graphics.setColor(rowBgColor);
							graphics.fillRect(rowX, rowY, 96.0F, 16.0F);
							graphics.setColor(rowBorderColor);
							graphics.drawRect(rowX, rowY, 95.0F, 15.0F);

							graphics.setColor(GameState.colorGray);
							graphics.drawString(talent.name, rowX + 2, rowY + 2, 1);
							// A level above the number of talent extras is drawn with sprite 61
							// instead of a number.
							if (level > talent.extras.length) {
								game.imageSetMain.sprites[61].drawFrame(graphics, rowX + 75, rowY + 4, game.imageSetMain.sheet, 0);
							} else {
								GameState.drawNumber(graphics, game.fontSet, 8, Integer.MAX_VALUE, level,
										Integer.MAX_VALUE, rowX + 80, rowY + 3, 1);
							}
							rowX += 97;
						}
						rowY += 18;
					}
				}
			}
			else if (mode == 15)
			{
				String str = uploadSave("\u5e97\u54e1\u306e\u96c7\u7528");
				if (staffList2.size() > 1) {
					// In this mode the cursor, not selectedStaff, indexes staffList2. It must stay
					// within 0..size-1 or elementAt throws.
					str = str + " " + (this.cursor + 1) + "/" + staffList2.size();
				}
				game.drawTitledBox(graphics, 220, 180, 25, str);

				game.drawFrame(graphics, 18, 78, 220, 199);

				if (staffList2.size() > 1) {
					ButtonRenderer.addArrow(graphics, 1, 44 - animTick % 20 / 5, 49,
							game.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.addArrow(graphics, 1, animTick % 20 / 5 + 193, 49,
							game.imageSetMain.sprites[4], 1, 18);
				}

				Staff staff = (Staff) staffList2.elementAt(this.cursor);
				Character profile = staff.board;
				// The isReady marker blinks by switching frames every 8 ticks.
				if (profile.isReady) {
					game.imageSetMain.sprites[120].drawFrame(graphics, 17.0F, 63.0F,
							game.imageSetMain.sheet, (blinkTick / 8) % 2);
				}
				graphics.setColor(GameState.colorGray);

				graphics.drawStyledString(addMessage("11, ,"),
						Strings.fill(uploadSave("<0>さん"), profile.fullDisplayName()), 95.0F, 64.0F, 2);

				game.imageSetMain.sprites[46].drawFrame(graphics, 164.0F, 65.0F,
						game.imageSetMain.sheet, 0);
				GameState.drawNumber(graphics, game.fontSet, 1,
						Integer.MAX_VALUE, profile.totalAssignedWeight(),
						Integer.MAX_VALUE, 198, 65, 4);

				graphics.setColor(Graphics.rgb(213, 175, 125));
				graphics.fillRect(23.0F, 82.0F, 50.0F, 50.0F);

				game.imageSetMain.sprites[66].drawFrame(graphics, 23.0F, 82.0F,
						game.imageSetMain.sheet, 1);

				Staff.drawSpriteAnimated(graphics, 48, 127,
						staff.bodyIndex, staff.facing2, staff.capIndex,
						-1, 1, 0, 0);

				// The class badge only shows during the first 64 animation ticks and only when
				// classId is non-negative. Its 1-pixel bob alternates every 8 ticks.
				if ((this.animTick < 64) && (staff.board.classId >= 0)) {
					game.imageSetMain.sprites[67].drawFrame(graphics, 48.0F,
							102 - this.animTick / 8 % 2, game.imageSetMain.sheet,
							staff.board.classId);
				}
				game.drawButtonFrame(graphics, 73, 84, 141, 47, 3);

				TextBlock.draw(graphics, profile.displayName, 84.0F, 93.0F,
						120.0F, 44.0F, GameState.colorGray, 4, 17);

				int bgColor = Graphics.rgb(164, 181, 204);
				int shadowColor = Graphics.rgb(234, 244, 255);
				int barColor = Graphics.rgb(192, 221, 255);
				int barBgColor = Graphics.rgb(212, 221, 234);
				int textBgColor = Graphics.rgb(245, 245, 241);
				int barFillColor = Graphics.rgb(104, 255, 57);

				graphics.setColor(bgColor);
				graphics.fillRect(24.0F, 137.0F, 94.0F, 18.0F);
				graphics.fillRect(24.0F, 155.0F, 94.0F, 18.0F);
				graphics.fillRect(119.0F, 137.0F, 94.0F, 18.0F);
				graphics.fillRect(119.0F, 155.0F, 94.0F, 18.0F);

				graphics.setColor(shadowColor);
				graphics.fillRect(25.0F, 138.0F, 42.0F, 16.0F);
				graphics.fillRect(25.0F, 156.0F, 42.0F, 16.0F);
				graphics.fillRect(120.0F, 138.0F, 42.0F, 16.0F);
				graphics.fillRect(120.0F, 156.0F, 42.0F, 16.0F);

				graphics.setColor(barColor);
				graphics.fillRect(26.0F, 139.0F, 40.0F, 14.0F);
				graphics.fillRect(26.0F, 157.0F, 40.0F, 14.0F);
				graphics.fillRect(121.0F, 139.0F, 40.0F, 14.0F);
				graphics.fillRect(121.0F, 157.0F, 40.0F, 14.0F);

				graphics.setColor(barBgColor);
				graphics.fillRect(67.0F, 138.0F, 50.0F, 16.0F);
				graphics.fillRect(67.0F, 156.0F, 50.0F, 16.0F);
				graphics.fillRect(162.0F, 138.0F, 50.0F, 16.0F);
				graphics.fillRect(162.0F, 156.0F, 50.0F, 16.0F);

				graphics.setColor(textBgColor);
				graphics.fillRect(68.0F, 139.0F, 48.0F, 14.0F);
				graphics.fillRect(68.0F, 157.0F, 48.0F, 14.0F);
				graphics.fillRect(163.0F, 139.0F, 48.0F, 14.0F);
				graphics.fillRect(163.0F, 157.0F, 48.0F, 14.0F);

				graphics.setColor(GameState.colorBlue);
				if (Platform.isPlainText()) {
					graphics.drawString("ｶﾘｽﾏ", 33.0F, 140.0F, 1);
					graphics.drawString("補充", 33.0F, 158.0F, 1);
					graphics.drawString("\uff7e\uff9d\uff7d", 129.0F, 140.0F, 1);
					graphics.drawString("速さ", 129.0F, 158.0F, 1);
				} else {
					graphics.drawStyledString(addMessage("9, , +1"), "ｶﾘｽﾏ", 26.0F, 140.0F, 1);
					graphics.drawStyledString(addMessage("9, , +1"), "補充", 28.0F, 158.0F, 1);
					graphics.drawStyledString(addMessage("9, , +1"), "\uff7e\uff9d\uff7d", 129.0F, 140.0F, 1);
					graphics.drawStyledString(addMessage("9, , +1"), "速さ", 128.0F, 158.0F, 1);
				}
				graphics.setColor(barFillColor);
				graphics.fillRect(68.0F, 139.0F, GameState.statBarWidth(profile.staminaValue()), 14.0F);
				graphics.fillRect(163.0F, 139.0F, GameState.statBarWidth(profile.agilityValue()), 14.0F);
				graphics.fillRect(68.0F, 157.0F, GameState.statBarWidth(profile.strengthValue()), 14.0F);
				graphics.fillRect(163.0F, 157.0F, GameState.statBarWidth(profile.enduranceValue()), 14.0F);

				graphics.setColor(GameState.colorGray);
				graphics.drawString("" + profile.staminaValue(), 93.0F, 140.0F, 2);
				graphics.drawString("" + profile.agilityValue(), 93.0F, 158.0F, 2);
				graphics.drawString("" + profile.strengthValue(), 189.0F, 140.0F, 2);
				graphics.drawString("" + profile.enduranceValue(), 189.0F, 158.0F, 2);

				graphics.setColor(GameState.colorGray);
				graphics.drawStyledString(addMessage("12, ,"), "月給", 79.0F, 179.0F, 1);
				graphics.drawStyledString(addMessage("12, ,"), BasePage.formatMoney("円", profile.displayLevel), 166.0F, 179.0F, 4);

				graphics.setColor(GameState.colorCursor);
				graphics.fillRect(90.0F, 202.0F, 60.0F, 16.0F);
				graphics.setColor(GameState.colorGray);
				graphics.drawStyledString(addMessage("12, ,"), "雇用する", 120.0F, 205.0F, 2);

				ButtonRenderer.addButton(graphics, 2, 70, 190, 100, 40, 0);
			}
			else if (mode == 16)
			{
				game.drawTitledBox(graphics, 220, 180, 25, "店員の解雇");
				game.drawFrame(graphics, 18, 78, 220, 199);

				Staff staff = this.selectedStaff;
				Character profile = staff.board;
				graphics.setColor(GameState.colorGray);
				graphics.drawString(Strings.fill(uploadSave("<0>さん"), profile.fullDisplayName()), 95.0F, 64.0F, 2);

				game.imageSetMain.sprites[46].drawFrame(graphics, 164.0F, 65.0F,
						game.imageSetMain.sheet, 0);
				GameState.drawNumber(graphics, game.fontSet, 1,
						Integer.MAX_VALUE, profile.totalAssignedWeight(),
						Integer.MAX_VALUE, 198, 65, 4);

				graphics.setColor(Graphics.rgb(213, 175, 125));
				graphics.fillRect(23.0F, 82.0F, 50.0F, 50.0F);

				game.imageSetMain.sprites[66].drawFrame(graphics, 23.0F, 82.0F,
						game.imageSetMain.sheet, 1);

				Staff.drawSpriteAnimated(graphics, 48, 127,
						staff.bodyIndex, staff.facing2, staff.capIndex,
						-1, 1, 1, 0);

				game.drawButtonFrame(graphics, 73, 84, 141, 47, 3);

				TextBlock.draw(graphics, profile.title, 84.0F, 84.0F, 120.0F,
						44.0F, GameState.colorDim, 4, 33);

				graphics.setColor(GameState.colorGray);
				graphics.drawString(Strings.fill(uploadSave("<0>さんを解雇しますか？"), profile.fullDisplayName()), 120.0F, 159.0F, 2);

				graphics.setClip(194.0F, 174.0F, 16.0F, 21.0F);
				game.imageSetMain.sprites[3].drawCell(graphics, 192.0F, 204.0F,
						game.imageSetMain.sheet, 0, 0);
				graphics.clearClip();

				graphics.setColor(GameState.colorCursor);
				// Cursor 0 highlights the fire choice and any other value highlights the back
				// choice. The touch areas use 131072 and 131073 in the same order.
				if (this.cursor == 0)
					graphics.fillRect(64.0F, 202.0F, 51.0F, 16.0F);
				else {
					graphics.fillRect(124.0F, 202.0F, 51.0F, 16.0F);
				}
				graphics.setColor(GameState.colorGray);
				if (Platform.isPlainText()) {
					graphics.drawString("解雇", 77.0F, 205.0F, 1);
					graphics.drawString("もどる", 131.0F, 205.0F, 1);
				} else {
					graphics.drawString("解雇", 70.0F, 205.0F, 1);
					graphics.drawString("もどる", 138.0F, 205.0F, 1);
				}

				ButtonRenderer.addButton(graphics, 3, 40, 180, 80, 50, 131072);
				ButtonRenderer.addButton(graphics, 3, 120, 180, 80, 50, 131073);
			}
			else if ((mode == 13) || (mode == 48) || (mode == 54)) {
				// Counts opened floors to build the "floor/total" title and to decide whether the
				// paging arrows appear. The same count is worked out again below.
				int openCount = 0;
				for (int i = 0; i < this.game.battles.length; i++) {
					if (this.game.battles[i].opened) {
						openCount++;
					}
				}
				// count indexes both Floors.names and game.battles, so it must be a valid floor
				// index.
				String str = openCount > 1 ? uploadSave("\u5e97\u54e1\u4e00\u89a7 ") + Floors.names[this.count] + "/" + openCount : uploadSave("\u5e97\u54e1\u4e00\u89a7 ") + Floors.names[this.count];

				game.drawTitledBox(graphics, 220, 180, 25, str);

				game.drawFrame(graphics, 18, 78, 220, 199);

				int layoutIndex = this.game.battles[count].layoutIndex;

				StageData layout = this.game.animations[layoutIndex];

				openCount = 0;
				for (int j = 0; j < this.game.battles.length; j++) {
					if (this.game.battles[j].opened) {
						openCount++;
					}
				}

				if (openCount > 1)
				{
					ButtonRenderer.addArrow(graphics, 1, 44 - animTick % 20 / 5, 49,
							game.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.addArrow(graphics, 1, animTick % 20 / 5 + 193, 49,
							game.imageSetMain.sprites[4], 1, 18);
				}

				// Floor 0 and the other floors pass different arguments to drawNumber, so its
				// header number is drawn differently.
				if (this.count == 0)
				{
					GameState.drawNumber(graphics, game.fontSet,
							23, 20, 1L, 21, 42, 62, 4);
				} else {
					GameState.drawNumber(graphics, game.fontSet,
							23, Integer.MAX_VALUE, this.count, 21, 34, 62, 4);
				}
				if (this.pageIndex == 0)
				{
					Font font = graphics.getFont();
					font.setSize(12);
					graphics.setFont(font);

					graphics.setColor(GameState.colorGray);
					graphics.drawString("名前", 68.0F, 64.0F, 1);
					graphics.drawString("Lv", 134.0F, 64.0F, 1);
					graphics.drawString("月給", 171.0F, 64.0F, 1);
					GameState.showHelp(graphics);

					if (this.mode == 48) {
						graphics.setColor(GameState.colorNotice);
						graphics.drawString("店員を選択してください", 120.0F, 205.0F, 2);
					}
					else if (this.mode == 54) {
						graphics.setColor(GameState.colorNotice);

						Font promptFont = graphics.getFont();
						promptFont.setSize(12);
						graphics.setFont(promptFont);
						graphics.drawString("入れ替え先を選択してください", 120.0F, 205.0F, 2);
						GameState.showHelp(graphics);
					}
					else
					{
						if (!Platform.isPlainText()) {
							Font smallFont = graphics.getFont();
							smallFont.setSize(11);
							graphics.setFont(smallFont);
						}

						graphics.setColor(GameState.colorBlue);
						graphics.drawString("現在", 28.0F, 205.0F, 1);
						graphics.setColor(GameState.colorGray);
						graphics.drawString(Strings.fill(uploadSave("<0>名"), String.valueOf(this.filterBuckets[this.count].size())), 80.0F, 205.0F, 4);

						graphics.setColor(GameState.colorBlue);
						graphics.drawString("計", 136.0F, 205.0F, 1);
						graphics.setColor(GameState.colorGray);

						// The wage total is a plain int sum of each staff member's displayLevel on
						// this floor.
						int totalWage = 0;
						for (int m = 0; m < this.filterBuckets[this.count].size(); m++) {
							totalWage += ((Staff) this.filterBuckets[this.count].elementAt(m)).board.displayLevel;
						}
						graphics.drawString(formatMoney("円", totalWage), 212.0F, 205.0F, 4);

						GameState.showHelp(graphics);
					}

					graphics.setColor(GameState.colorCursor);
					graphics.fillRect(40.0F, this.cursor * 19 + 82, 171.0F, 16.0F);
					game.imageSetMain.sprites[6].draw(graphics, 220.0F,
							this.cursor * 19 + 82 + 11, game.imageSetMain.sheet);

					// The rows shown are capped by both the floor layout's seat count
					// (layout.cost) and the number of staff in the bucket.
					for (int i = 0; (i < layout.cost) && (i < this.filterBuckets[this.count].size()); i++)
					{
						Staff staff = (Staff) this.filterBuckets[this.count].elementAt(i);

						// the staff being swapped blinks
						if (this.mode != 54 || staff != this.selectedStaff || (this.animTick / 8) % 2 != 0) {
							Character profile = staff.board;

							graphics.setColor(GameState.colorGray);
							// The clip height grows with the row, so each row's sprite is cut off
							// above its own row.
							graphics.pushClip(0.0F, 25.0F, GameScreen.panelWidth, i * 19 + 82 - 10);
							Staff.drawSpriteAnimated(graphics, 30, i * 19 + 82 + 26,
									staff.bodyIndex, staff.facing2, staff.capIndex,
									-1, 1, 1, 0);
							graphics.popClip();

							graphics.drawString(profile.fullDisplayName(), 44.0F, i * 19 + 82 + 2, 1);

							GameState.drawNumber(graphics, game.fontSet, 8, Integer.MAX_VALUE, profile.totalAssignedWeight(), Integer.MAX_VALUE, 147, i * 19 + 82 + 3, 4);

							graphics.drawString(formatMoney("円", profile.displayLevel), 210.0F, i * 19 + 82 + 2, 4);

							// The row's touch id is 131072 OR'd with the row index, so its low
							// bits hold the seat number.
							ButtonRenderer.addKeyButton(graphics, 11, 18, i * 19 + 82, 202, 16, 131072 | i, Keys.of(16));
						}
					}

				}
				else if (this.pageIndex == 1)
				{
					graphics.setColor(GameState.colorGray);
					if (Platform.isPlainText()) {
						graphics.drawString("名前", 50.0F, 64.0F, 1);
						graphics.drawString("ｶﾘｽﾏ ", 92.0F, 64.0F, 1);
						graphics.drawString("\uff7e\uff9d\uff7d ", 121.0F, 64.0F, 1);
						graphics.drawString("速さ ", 152.0F, 64.0F, 1);
						graphics.drawString("補充 ", 182.0F, 64.0F, 1);
					} else {
						graphics.drawStyledString(addMessage("9, , +1"), "名前", 45.0F, 64.0F, 1);
						graphics.drawStyledString(addMessage("9, , +1"), "ｶﾘｽﾏ ", 79.0F, 64.0F, 1);
						graphics.drawStyledString(addMessage("9, , +1"), "\uff7e\uff9d\uff7d ", 123.0F, 64.0F, 1);
						graphics.drawStyledString(addMessage("9, , +1"), "速さ ", 151.0F, 64.0F, 1);
						graphics.drawStyledString(addMessage("9, , +1"), "補充 ", 181.0F, 64.0F, 1);
					}
					if (this.mode == 48) {
						graphics.setColor(GameState.colorNotice);
						graphics.drawString("店員を選択してください", 120.0F, 205.0F, 2);
					}
					else if (this.mode == 54) {
						graphics.setColor(GameState.colorNotice);

						Font promptFont = graphics.getFont();
						promptFont.setSize(12);
						graphics.setFont(promptFont);
						graphics.drawString("入れ替え先を選択してください", 120.0F, 205.0F, 2);
						GameState.showHelp(graphics);
					}
					else
					{
						graphics.drawString("決定ｷｰで店員情報をみます", 120.0F, 205.0F, 2);
					}
					graphics.setColor(GameState.colorCursor);
					graphics.fillRect(40.0F, this.cursor * 19 + 82, 171.0F, 16.0F);
					game.imageSetMain.sprites[6].draw(graphics, 220.0F,
							this.cursor * 19 + 82 + 11, game.imageSetMain.sheet);

					for (int i = 0; (i < layout.cost) && (i < this.filterBuckets[this.count].size()); i++)
					{
						Staff staff = (Staff) this.filterBuckets[this.count].elementAt(i);

						if (this.mode != 54 || staff != this.selectedStaff || (this.animTick / 8) % 2 != 0) {
							Character profile = staff.board;

							graphics.setColor(GameState.colorGray);
							graphics.pushClip(0.0F, 25.0F, GameScreen.panelWidth, i * 19 + 82 - 10);
							Staff.drawSpriteAnimated(graphics, 30, i * 19 + 82 + 26,
									staff.bodyIndex, staff.facing2, staff.capIndex,
									-1, 1, 1, 0);
							graphics.popClip();

							graphics.drawString(profile.lastName, 44.0F, i * 19 + 82 + 2, 1);

							GameState.drawNumber(graphics, game.fontSet, 8, Integer.MAX_VALUE, profile.agilityValue(), Integer.MAX_VALUE, 116, i * 19 + 82 + 3, 4);
							GameState.drawNumber(graphics, game.fontSet, 8, Integer.MAX_VALUE, profile.staminaValue(), Integer.MAX_VALUE, 146, i * 19 + 82 + 3, 4);
							GameState.drawNumber(graphics, game.fontSet, 8, Integer.MAX_VALUE, profile.enduranceValue(), Integer.MAX_VALUE, 176, i * 19 + 82 + 3, 4);
							GameState.drawNumber(graphics, game.fontSet, 8, Integer.MAX_VALUE, profile.strengthValue(), Integer.MAX_VALUE, 206, i * 19 + 82 + 3, 4);

							ButtonRenderer.addKeyButton(graphics, 11, 18, i * 19 + 82, 202, 16, 131072 | i, Keys.of(16));
						}
					}
				}
				else if (this.pageIndex == 2)
				{
					graphics.setColor(GameState.colorGray);
					graphics.drawString("名前", 50.0F, 64.0F, 1);
					graphics.drawString("店への愛情", 116.0F, 64.0F, 1);
					if (this.mode == 48) {
						graphics.setColor(GameState.colorNotice);
						graphics.drawString("店員を選択してください", 120.0F, 205.0F, 2);
					}
					else if (this.mode == 54) {
						graphics.setColor(GameState.colorNotice);
						Font promptFont = graphics.getFont();
						promptFont.setSize(12);
						graphics.setFont(promptFont);
						graphics.drawString("入れ替え先を選択してください", 120.0F, 205.0F, 2);
						GameState.showHelp(graphics);
					}
					else
					{
						graphics.drawString("決定ｷｰで店員情報をみます", 120.0F, 205.0F, 2);
					}
					graphics.setColor(GameState.colorCursor);
					graphics.fillRect(40.0F, this.cursor * 19 + 82, 171.0F, 16.0F);
					game.imageSetMain.sprites[6].draw(graphics, 220.0F,
							this.cursor * 19 + 82 + 11, game.imageSetMain.sheet);

					for (int i = 0; (i < layout.cost) && (i < this.filterBuckets[this.count].size()); i++)
					{
						Staff staff = (Staff) this.filterBuckets[this.count].elementAt(i);

						if (this.mode != 54 || staff != this.selectedStaff || (this.animTick / 8) % 2 != 0) {
							Character profile = staff.board;

							graphics.setColor(GameState.colorGray);
							graphics.pushClip(0.0F, 25.0F, GameScreen.panelWidth, i * 19 + 82 - 10);
							Staff.drawSpriteAnimated(graphics, 30, i * 19 + 82 + 26,
									staff.bodyIndex, staff.facing2, staff.capIndex,
									-1, 1, 1, 0);
							graphics.popClip();

							graphics.drawString(profile.lastName, 44.0F, i * 19 + 82 + 2, 1);

							int love = profile.loveScore;
							for (int n = 0; n < 10; n++) {
								if (n < love)
									game.imageSetMain.sprites[16].drawFrame(graphics, n * 10 + 101,
											i * 19 + 82 + 4, game.imageSetMain.sheet, 0);
								else {
									game.imageSetMain.sprites[16].drawFrame(graphics, n * 10 + 101,
											i * 19 + 82 + 4, game.imageSetMain.sheet, 1);
								}
							}
							ButtonRenderer.addKeyButton(graphics, 11, 18, i * 19 + 82, 202, 16, 131072 | i, Keys.of(16));
						}
					}
				}
				int emptyColor = Graphics.rgb(228, 228, 228);
				graphics.setColor(GameState.colorDim);
				// Seats from the bucket size up to layout.cost are drawn as empty. Their grey
				// background is left off under the cursor so the cursor fill stays visible, and
				// they still take seat-numbered touch ids.
				for (int seat = filterBuckets[count].size(); seat < layout.cost; seat++) {
					if (this.cursor != seat) {
						graphics.setColor(emptyColor);
						graphics.fillRect(40.0F, seat * 19 + 82, 171.0F, 16.0F);
					}
					game.imageSetMain.sprites[14].drawFrame(graphics, 23.0F,
							seat * 19 + 82 + 1, game.imageSetMain.sheet, 0);
					graphics.setColor(GameState.colorDim);
					graphics.drawString("空席", 127.0F, seat * 19 + 82 + 2, 2);
					ButtonRenderer.addKeyButton(graphics, 11, 18, seat * 19 + 82, 202, 16, 131072 | seat, Keys.of(16));
				}
			}
			else {
				drawScreen(graphics);
			}
		}
		else
		{
			// drawStep records how far the clothes-list drawing got. If a draw throws, its last
			// value shows which step was running.
			drawStep = 20000;
			String str;
			if ((this.mode == 12) || (mode == 74)) {
				drawStep = 20010;
				// Modes 12 and 74 need an active unit holding an item. Without one, nothing is
				// drawn.
				if ((game.activeUnit == null) || (game.activeUnit.item == null)) {
					return;
				}
				str = Strings.fill(uploadSave("<0>に置く洋服"), game.activeUnit.item.name);
				drawStep = 20020;
			}
			else if (this.mode == 49) {
				str = Strings.fill(uploadSave("<0>を使う洋服"), this.clothesInfo.name);
			}
			else if (mode == 65) {
				str = uploadSave("洋服一覧");
			}
			else {
				str = uploadSave("衣類の選択");
			}
			drawStep = 20030;
			// cellGrid has one page of rows per entry. Its length is the page count shown as
			// "page/total".
			if (this.cellGrid.length > 1) {
				str = str + " " + (this.pageIndex + 1) + "/" + this.cellGrid.length;
			}
			drawStep = 20040;
			game.drawTitledBoxSized(graphics, 220, 180, 25, str, 11);

			game.drawFrame(graphics, 19, 62, 221, 219);

			drawStep = 20050;
			if (this.cellGrid.length > 1)
			{
				if (Platform.isPlainText()) {
					ButtonRenderer.addArrow(graphics, 1, 44 - animTick % 20 / 5, 49,
							game.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.addArrow(graphics, 1, animTick % 20 / 5 + 193, 49,
							game.imageSetMain.sprites[4], 1, 18);
				} else {
					ButtonRenderer.addArrow(graphics, 1, 23 - animTick % 20 / 5, 50,
							game.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.addArrow(graphics, 1, animTick % 20 / 5 + 214, 50,
							game.imageSetMain.sprites[4], 1, 18);
				}
			}

			drawStep = 20060;

			int bgColor = Graphics.rgb(158, 169, 191);
			int shadowColor = Graphics.rgb(232, 232, 232);
			int borderColor = Graphics.rgb(243, 249, 255);
			int slotBgColor = Graphics.rgb(255, 241, 216);
			int barBgColor = Graphics.rgb(217, 224, 255);
			int barFillColor = Graphics.rgb(104, 255, 57);
			int statLabelColor = Graphics.rgb(71, 189, 0);

			drawStep = 20070;
			// Mode 43 draws buttons in place of the four stat boxes.
			if (this.mode == 43) {
				drawButtons(graphics, 24, 179);
			} else {
				graphics.setColor(bgColor);
				graphics.fillRect(22.0F, 180.0F, 195.0F, 35.0F);

				graphics.setColor(slotBgColor);
				graphics.fillRect(23.0F, 181.0F, 37.0F, 16.0F);
				graphics.fillRect(23.0F, 197.0F, 37.0F, 16.0F);
				graphics.fillRect(120.0F, 181.0F, 37.0F, 16.0F);
				graphics.fillRect(120.0F, 197.0F, 37.0F, 16.0F);

				graphics.setColor(barBgColor);
				graphics.fillRect(61.0F, 181.0F, 59.0F, 16.0F);
				graphics.fillRect(61.0F, 197.0F, 59.0F, 16.0F);
				graphics.fillRect(158.0F, 181.0F, 56.0F, 16.0F);
				graphics.fillRect(158.0F, 197.0F, 56.0F, 16.0F);

				graphics.drawLine(22.0F, 161.0F, 209.0F, 161.0F);

				graphics.setColor(borderColor);
				graphics.drawRect(23.0F, 181.0F, 37.0F, 16.0F);
				graphics.drawRect(23.0F, 197.0F, 37.0F, 16.0F);
				graphics.drawRect(120.0F, 181.0F, 37.0F, 16.0F);
				graphics.drawRect(120.0F, 197.0F, 37.0F, 16.0F);

				graphics.setColor(shadowColor);
				graphics.drawRect(61.0F, 181.0F, 57.0F, 16.0F);
				graphics.drawRect(61.0F, 197.0F, 57.0F, 16.0F);
				graphics.drawRect(158.0F, 181.0F, 57.0F, 16.0F);
				graphics.drawRect(158.0F, 197.0F, 57.0F, 16.0F);

				graphics.setColor(GameState.colorBlue);
				if (Platform.isPlainText()) {
					graphics.drawString("単価", 29.0F, 184.0F, 1);
					graphics.drawString("集客", 29.0F, 200.0F, 1);
					graphics.drawString("仕入", 128.0F, 184.0F, 1);
					graphics.drawString("売行", 128.0F, 200.0F, 1);
				} else {
					graphics.drawStyledString(addMessage("9, , +1"), "単価", 31.0F, 184.0F, 1);
					graphics.drawStyledString(addMessage("9, , +1"), "集客", 27.0F, 200.0F, 1);
					graphics.drawStyledString(addMessage("9, , +1"), "仕入", 121.0F, 184.0F, 1);
					graphics.drawStyledString(addMessage("9, , +1"), "売行", 121.0F, 200.0F, 1);
				}
			}
			drawStep = 20080;

			drawStep = 20090;
			// Each page holds 3 rows of 7 cells, 21 in all, so the flat index is pageIndex*21 +
			// row*7 + col. Cells at or past game.armies.length end that row.
			for (int row = 0; row < this.cellGrid[this.pageIndex].length; row++)
			{
				drawStep = 20100;
				for (int col = 0; col < this.cellGrid[this.pageIndex][row].length; col++)
				{
					drawStep = 20110;
					if (this.pageIndex * 21 + row * 7 + col >= this.game.armies.length) {
						break;
					}
					drawStep = 20120;
					// The cells lie on a 26-pixel grid whose origin is (30, 66).
					int y = row * 26 + 66;
					int x = col * 26 + 30;
					Clothing item = this.cellGrid[this.pageIndex][row][col];
					if (item != null) {
						drawStep = 20130;
						if ((row == this.rowIndex) && (col == this.cellIndex)) {
							drawStep = 20140;
							// A cell counts as available when its streak is positive in mode 43,
							// or when ready is set in any other mode.
							if (((this.mode == 43) && (item.streak > 0)) || ((this.mode != 43) && (item.ready))) {
								drawStep = 20150;

								this.game.imageSetMain.sprites[41].drawFrame(graphics, x - 1, y,
										this.game.imageSetMain.sheet, 0);
								drawStep = 20160;
								graphics.setColor(GameState.colorGray);
								// item was already checked for null above, so this test always
								// passes.
								if (item != null) {
									drawStep = 20170;

									if (!Platform.isPlainText()) {
										Font font = graphics.getFont();
										font.setSize(11);
										graphics.setFont(font);
									}
									graphics.drawString(item.title, 120.0F, 147.0F, 2);
									GameState.showHelp(graphics);

									drawStep = 20180;
									// Sprite 0 marks items that have modeFlag 1 or whose stage has
									// marginTop 1.
									if ((item.modeFlag == 1) || item.stage.marginTop == 1) {
										this.game.imageSetMain.sprites[0].drawFrame(graphics, 30.0F, 146.0F,
												this.game.imageSetMain.sheet, 0);
									}
									drawStep = 20190;

									this.game.imageSetMain.sprites[46].drawFrame(graphics, 173.0F, 146.0F,
											this.game.imageSetMain.sheet, 0);

									// A tier of 5 or more is shown as sprite 61 instead of a
									// number.
									if (item.tier >= 5) {
										this.game.imageSetMain.sprites[61].drawFrame(graphics, 191.0F, 147.0F,
												this.game.imageSetMain.sheet, 0);
									} else {
										GameState.drawNumber(graphics, game.fontSet, 8, Integer.MAX_VALUE, item.tier, Integer.MAX_VALUE, 205, 146, 4);
									}
									drawStep = 20200;

									if (this.mode == 43)
									{
										drawStep = 20210;

										int sp = item.getSpeed(true);
										int mp = item.getMp(true);
										int hitRate = item.getHitRate(true);
										int evade = item.getEvade(true);

										boolean sameSlot = false;
										// (baseValue + 3) % 2 gives the slot opposite baseValue's
										// parity. For example, baseValue 0 gives slot 1 and
										// baseValue 1 gives slot 0.
										int slot = (this.baseValue + 1 + 2) % 2;
										if ((this.slots[slot] != null) && (this.slots[slot].hpB == item.hpB)) {
											sameSlot = true;
										}
										// An item whose powerB is neither 2 nor equal to the
										// player's age has its four stats negated before the
										// comparison.
										if (item.powerB != 2 && this.player.age != item.powerB) {
											sp *= -1;
											mp *= -1;
											hitRate *= -1;
											evade *= -1;
										}

										// The current item's stats are subtracted when it fails
										// the same powerB test or sits in the same hpB slot.
										// Otherwise they are added. The totals are then clamped at
										// zero.
										if (this.currentItemType != null)
										{
											if (this.currentItemType.powerB != 2 && this.player.age != this.currentItemType.powerB || sameSlot)
											{
												sp -= this.currentItemType.getSpeed(true);
												mp -= this.currentItemType.getMp(true);
												hitRate -= this.currentItemType.getHitRate(true);
												evade -= this.currentItemType.getEvade(true);
											} else {
												sp += this.currentItemType.getSpeed(true);
												mp += this.currentItemType.getMp(true);
												hitRate += this.currentItemType.getHitRate(true);
												evade = this.currentItemType.getEvade(true) + evade;
											}
										}
										if (sp < 0)
											sp = 0;
										if (mp < 0)
											mp = 0;
										if (hitRate < 0) {
											hitRate = 0;
										}
										if (evade < 0) {
											evade = 0;
										}
										drawButtons(graphics, 24, 179);

										this.game.imageSetMain.drawImage(graphics, 82.0F, 181.0F, 122, 0);
										this.game.imageSetMain.drawImage(graphics, 178.0F, 181.0F, 122, 0);
										this.game.imageSetMain.drawImage(graphics, 82.0F, 200.0F, 122, 0);
										this.game.imageSetMain.drawImage(graphics, 178.0F, 200.0F, 122, 0);

										int color1 = 1;
										// A bar uses colour 2 when its value falls below the
										// shop's matching requirement. The fill is value*1000/20
										// per mille, so 20 draws a full bar.
										if (sp < this.shop.level)
											color1 = 2;
										GameState.drawLayered(graphics, 82, 181, this.game.imageSetMain.sprites[122], this.game.imageSetMain.sheet, color1, sp * 1000 / 20, 1000);

										// Marks the shop requirement on the 30-pixel bar. Example:
										// level 10 gives 10*1000/20 = 500, and 500*30/1000 + 84 =
										// 99.
										int local_chaPlus = GameState.clampValue(this.shop.level * 1000 / 20, 0, 1000) * 30 / 1000 + 84;
										graphics.setColor(statLabelColor);
										graphics.drawLine(local_chaPlus, 182.0F, local_chaPlus, 191.0F);

										int color2 = 1;
										if (mp < this.shop.maxHp)
											color2 = 2;
										GameState.drawLayered(graphics, 178, 181, this.game.imageSetMain.sprites[122], this.game.imageSetMain.sheet, color2, mp * 1000 / 20, 1000);

										local_chaPlus = GameState.clampValue(this.shop.maxHp * 1000 / 20, 0, 1000) * 30 / 1000 + 180;
										graphics.setColor(statLabelColor);
										graphics.drawLine(local_chaPlus, 182.0F, local_chaPlus, 191.0F);

										int color3 = 1;
										if (hitRate < this.shop.attack)
											color3 = 2;
										GameState.drawLayered(graphics, 82, 200, this.game.imageSetMain.sprites[122], this.game.imageSetMain.sheet, color3, hitRate * 1000 / 20, 1000);

										local_chaPlus = GameState.clampValue(this.shop.attack * 1000 / 20, 0, 1000) * 30 / 1000 + 84;
										graphics.setColor(statLabelColor);
										graphics.drawLine(local_chaPlus, 202.0F, local_chaPlus, 211.0F);

										int color4 = 1;
										if (evade < this.shop.defense)
											color4 = 2;
										GameState.drawLayered(graphics, 178, 200, this.game.imageSetMain.sprites[122], this.game.imageSetMain.sheet, color4, evade * 1000 / 20, 1000);

										local_chaPlus = GameState.clampValue(this.shop.defense * 1000 / 20, 0, 1000) * 30 / 1000 + 180;
										graphics.setColor(statLabelColor);
										graphics.drawLine(local_chaPlus, 202.0F, local_chaPlus, 211.0F);

										drawStep = 20220;
									}
									else
									{
										drawStep = 20230;

										int maxSp = item.getMaxSp();
										int parts = GameState.priceRank(maxSp);
										// The price bar is scaled against 15000 over 57 pixels, so
										// 7500 draws about 28 pixels. The two cap bars below use
										// 200 as full scale.
										int barWidth = GameState.scaleByRatio(maxSp, 15000, 57);
										graphics.setColor(barFillColor);
										graphics.fillRect(61.0F, 182.0F, barWidth, 15.0F);

										drawStep = 20240;

										this.game.imageSetMain.sprites[109].drawFrame(graphics, 82.0F, 184.0F,
												this.game.imageSetMain.sheet, parts);

										graphics.setColor(GameState.colorNotice);

										// The raw numbers are only printed when GameConfig.online
										// is true.
										if (GameConfig.online) {
											graphics.drawString("" + GameState.toDisplay((long) maxSp), 120.0F, 190.0F, 4);
										}
										drawStep = 20250;

										int pSP = GameState.stockRank(item.getEffectiveMax());
										int pValueSP = GameState.scaleByRank(item.getEffectiveMax(), 57);
										graphics.setColor(barFillColor);
										graphics.fillRect(159.0F, 182.0F, pValueSP, 15.0F);

										drawStep = 20260;

										graphics.setColor(GameState.colorGray);
										graphics.drawString(GameState.priceNames[pSP], 188.0F, 184.0F, 2);

										graphics.setColor(GameState.colorNotice);
										if (GameConfig.online) {
											graphics.drawString("" + GameState.toDisplay((long) item.getEffectiveMax()), 219.0F, 190.0F, 4);
										}
										drawStep = 20270;

										int hpCap = item.getHpCap();
										int pHP = GameState.rateRank(hpCap);
										int pValueHP = GameState.scaleByRatio(hpCap, 200, 57);
										graphics.setColor(barFillColor);
										graphics.fillRect(61.0F, 198.0F, pValueHP, 15.0F);

										drawStep = 20280;

										this.game.imageSetMain.sprites[109].drawFrame(graphics, 82.0F, 200.0F,
												this.game.imageSetMain.sheet, pHP);

										graphics.setColor(GameState.colorNotice);
										if (GameConfig.online) {
											graphics.drawString("" + hpCap, 120.0F, 206.0F, 4);
										}
										drawStep = 20290;

										int spCap = item.getSpCap();
										int pMP = GameState.rateRank(spCap);
										int pValueMP = GameState.scaleByRatio(spCap, 200, 57);
										graphics.setColor(barFillColor);
										graphics.fillRect(159.0F, 198.0F, pValueMP, 15.0F);

										drawStep = 20300;

										this.game.imageSetMain.sprites[109].drawFrame(graphics, 180.0F, 200.0F,
												this.game.imageSetMain.sheet, pMP);

										graphics.setColor(GameState.colorNotice);
										if (GameConfig.online) {
											graphics.drawString("" + spCap, 219.0F, 206.0F, 4);
										}
										drawStep = 20310;
									}

								}

								drawStep = 20320;

								this.game.imageSetMain.sprites[104].drawFrame(graphics, 26.0F, 163.0F,
										this.game.imageSetMain.sheet, item.stage.cost);

								drawStep = 20330;
								String str2;
								// powerB 0 and 1 label single-gender items. Every other value, 2
								// included, is labelled as unisex.
								if (item.powerB == 0) {
									str2 = "男性専用";
								}
								else if (item.powerB == 1) {
									str2 = "女性専用";
								} else {
									str2 = "男女共用";
								}
								drawStep = 20340;

								graphics.setColor(GameState.colorGray);
								graphics.drawString(item.stage.name, 44.0F, 165.0F, 1);

								if (Platform.isPlainText())
									graphics.drawString(str2, 163.0F, 165.0F, 1);
								else {
									graphics.drawString(str2, 160.0F, 165.0F, 1);
								}
								drawStep = 20350;
								if ((this.mode != 43) && (!item.canAct())) {
									graphics.setColor(GameState.colorNotice);
									if (GameConfig.online) {
										graphics.drawString("製造中止中", 29.0F, 204.0F, 1);
									}
								}
								drawStep = 20360;
							}
							else {
								drawStep = 20370;

								this.game.imageSetMain.sprites[41].drawFrame(graphics, x - 1, y,
									this.game.imageSetMain.sheet, 2);
								drawStep = 20380;
							}
							drawStep = 20390;
							// Sprite 7 is the cursor pointer, drawn only on the selected cell.
							this.game.imageSetMain.sprites[7].draw(graphics, x - 5, y + 13,
								this.game.imageSetMain.sheet);
							drawStep = 20400;
						}
						else {
							drawStep = 20410;
							if (((this.mode == 43) && (item.streak > 0)) || ((this.mode != 43) && (item.ready)))
							{
								this.game.imageSetMain.sprites[41].drawFrame(graphics, x, y,
										this.game.imageSetMain.sheet, 1);
							} else {
								this.game.imageSetMain.sprites[41].drawFrame(graphics, x - 1,
										y, this.game.imageSetMain.sheet, 2);
							}
							drawStep = 20420;
						}
						drawStep = 20430;
						// The badge sprite for an item uses item.dodge as its frame. Outside mode
						// 43, a ready item with a streak of 0 also gets sprite 74 on top.
						if (item.ready) {
							drawStep = 20440;
							if (((this.mode == 43) && (item.streak > 0)) || ((this.mode != 43) && (item.ready))) {
								this.game.imageSetMain.sprites[23].drawFrame(graphics, x + 4, y + 6,
									this.game.imageSetMain.sheet, item.dodge);
							}

							drawStep = 20450;
							if ((this.mode != 43) && (item.streak == 0)) {
								this.game.imageSetMain.sprites[74].drawFrame(graphics, x + 1, y,
									this.game.imageSetMain.sheet, 0);
							}
							drawStep = 20460;
						}
						// Every non-null cell gets a touch id of 131072 OR item.kind, not its grid
						// position.
						ButtonRenderer.addKeyButton(graphics, 3, x, y, 26, 26, 131072 | item.kind, Keys.of(16));

						drawStep = 20470;
					}

				}
				drawStep = 20480;
			}
			drawStep = 20490;
		}
	}
}
