package app.shop;

import core.GameState;
import game.data.Character;
import data.DataRecord;
import game.data.Machine;
import game.data.MapEvent;
import data.Product;
import game.data.ScriptCommand;
import game.data.Stage;
import game.data.TaskNode;
import java.util.Vector;
import ralrarex.android.args.Options;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.RichText;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.LocaleInfo;
import ralrarex.android.util.TextFormat;
import app.overlay.ButtonRenderer;
import game.unit.Board;
import game.unit.CharEntry;
import unit.Placement;
import unit.Unit;

/**
 * Screen object whose drawFrame picks one page to paint from the mode field. Its lists, cursor and
 * scroll offset describe whichever page is current.
 */
public final class ShopScreen extends BasePage {
    public boolean ready;
    public boolean visible;
    public boolean pending;
    public boolean changed;
    public boolean locked;
    public boolean busy;
    public boolean done;
    private Vector staffList;
    private Vector buyList;
    private Vector[] groups;
    private Vector buildingList;
    private Vector staffList2;
    private Vector listedEntries;
    public int counter;
    private GameState game;
    private int pageIndex;
    private int listSize;
    private int scrollOffset;
    private int pageCount;
    private int[][][] banks;
    private int[] animOffsets;
    private String[] titles;
    private Tileset[] buttons;
    private int rowIndex;
    private int cellIndex;
    private int animTick;
    public DataRecord record;
    public Machine machine;
    public Vector duesList;
    public Product[] products;
    public int roomIndex;
    public Product selectedProduct;
    public int selectedRow;
    public Unit selectedStaff;
    public Character player;
    public ScriptCommand clothesInfo;
    public Placement placement;
    public int[][] grid;
    public int[] costTable;
    public int[] costs;
    public int anchorX = -1;
    public int anchorY = -1;
    public int focusCol = -1;
    public int focusRow = -1;
    public int anchorHeight = -1;
    private int dragIndex;
    public int mode;
    public int cursor;

    // Draws the page that belongs to the current mode.
    private void drawFrame(Graphics gfx) {
        Font font = gfx.getFont();
        if (this.mode == 24) {
            // Truncates the age down to a multiple of ten. For example, age 37 becomes 30 and age
            // 9 becomes 0.
            int ageRounded = 10 * (player.age / 10);
            String displayName = player.fullDisplayName();
            if (buildingList.size() > 1) {
                // The "n/m" suffix uses the player's 1-based position in buildingList. If the
                // player is not in the list, indexOf returns -1 and the suffix reads "0/m".
                displayName = displayName + " " + (buildingList.indexOf(player) + 1) + "/" + buildingList.size();
            }
            game.drawTitledBox(gfx, 222, 180, 25, displayName);
            game.drawFrame(gfx, 14, 78, 222, 202);
            if (buildingList.size() > 1) {
                // The two arrows bob by animTick % 20 / 5, which gives 0..3 pixels over a 20-tick
                // cycle. The left arrow moves inward as the right one moves outward.
                ButtonRenderer.addArrowButton(gfx, 1, 44 - animTick % 20 / 5, 49, game.imageSetMain.sprites[4], 3, 16);
                ButtonRenderer.addArrowButton(gfx, 1, 193 + animTick % 20 / 5, 49, game.imageSetMain.sprites[4], 1, 18);
            }
            gfx.setColor(GameState.colorBlue);
            gfx.drawString("\u8077\u696d", 25.0F, 64.0F, 1);
            gfx.setColor(GameState.colorGray);
            gfx.drawString(player.job.title, 61.0F, 64.0F, 1);
            int frame;
            if (player.gender == 0) {
                // Portrait frame follows the age decade: 10s→5, 20s→6, 30s→7, 40s→8. From the 50s
                // up it stays capped at 8.
                frame = 5 + (ageRounded / 10 - 1);
                // The same decade step is checked here, so ages 50 and over clamp to the last
                // frame instead of running past it.
                if (ageRounded / 10 - 1 > 3) {
                    frame = 8;
                }
            } else {
                // Same decade mapping as above, offset to frames 9..12 for the other gender.
                frame = 9 + (ageRounded / 10 - 1);
                if (ageRounded / 10 - 1 > 3) {
                    frame = 12;
                }
            }
            game.imageSetMain.sprites[107].drawFrame(gfx, 189.0F, 63.0F, game.imageSetMain.image, frame);
            if (pageIndex == 0) {
                int accentColor = Graphics.rgb(211, 234, 255);
                int innerColor = Graphics.rgb(243, 249, 255);
                int borderColor = Graphics.rgb(164, 181, 204);
                int zebraColor = Graphics.rgb(234, 244, 255);
                int cellColor = Graphics.rgb(192, 221, 255);
                gfx.setColor(accentColor);
                gfx.fillRect(24.0F, 83.0F, 64.0F, 60.0F);
                gfx.setColor(innerColor);
                gfx.drawRect(25.0F, 84.0F, 61.0F, 57.0F);
                // Charm and wit supply the default hair and body colours. A job value other than
                // -1 overrides each one separately.
                int hairColor = player.effectiveCharm(false);
                int bodyColor = player.effectiveWit(false);
                // This null check happens after player.job.title has already been read above, so
                // by this point job is expected to be non-null.
                if (player.job != null) {
                    if (player.job.hairColor != -1) {
                        hairColor = player.job.hairColor;
                    }

                    if (player.job.bodyColor != -1) {
                        bodyColor = player.job.bodyColor;
                    }
                }

                Character.drawBodyLayers(gfx, player.effectiveFocus(false), hairColor, bodyColor, 55, 129, animTick);
                gfx.setColor(borderColor);
                gfx.drawRect(90.0F, 83.0F, 124.0F, 18.0F);
                gfx.drawRect(90.0F, 101.0F, 124.0F, 18.0F);
                gfx.drawRect(90.0F, 119.0F, 124.0F, 18.0F);
                gfx.setColor(cellColor);
                gfx.fillRect(91.0F, 84.0F, 47.0F, 16.0F);
                gfx.fillRect(91.0F, 102.0F, 47.0F, 16.0F);
                gfx.fillRect(91.0F, 120.0F, 47.0F, 16.0F);
                gfx.setColor(zebraColor);
                gfx.drawRect(91.0F, 84.0F, 47.0F, 16.0F);
                gfx.drawRect(91.0F, 102.0F, 47.0F, 16.0F);
                gfx.drawRect(91.0F, 120.0F, 47.0F, 16.0F);
                gfx.setColor(GameState.colorBlue);
                if (LocaleInfo.isJapanese()) {
                    game.imageSetMain.sprites[121].drawFrame(gfx, 92.0F, 87.0F, game.imageSetMain.image, 0);
                } else {
                    game.imageSetMain.sprites[121].drawFrame(gfx, 92.0F, 88.0F, game.imageSetMain.image, 0);
                }

                // The health value is mapped to a sprite frame by GameState.healthFrame, not drawn
                // as a number.
                frame = GameState.healthFrame(player.healthValue());
                game.imageSetMain.sprites[109].drawFrame(gfx, 168.0F, 87.0F, game.imageSetMain.image, frame);
                if (LocaleInfo.isJapanese()) {
                    game.imageSetMain.sprites[121].drawFrame(gfx, 92.0F, 105.0F, game.imageSetMain.image, 1);
                } else {
                    game.imageSetMain.sprites[121].drawFrame(gfx, 92.0F, 106.0F, game.imageSetMain.image, 1);
                }

                int moraleDisplay = player.moraleValue();
                // The icon row is capped at 100, so at most 5 icons are drawn (100 / 20). The
                // numeric morale drawn below still shows the uncapped value.
                if (moraleDisplay > 100) {
                    moraleDisplay = 100;
                }

                // One icon per full 20 points. For example, morale 59 draws 2 icons.
                for(int i = 0; i < moraleDisplay / 20; ++i) {
                    // animTick / 4 % 2 switches the icon frame every 4 ticks.
                    game.imageSetMain.sprites[127].drawFrameTransformed(gfx, 158 + 10 * i, 105.0F, game.imageSetMain.image, animTick / 4 % 2, 0);
                }

                GameState.drawNumber(gfx, game.fontSet, 8, Integer.MAX_VALUE, player.moraleValue(), Integer.MAX_VALUE, 176, 105, 2);
                if (LocaleInfo.isJapanese()) {
                    game.imageSetMain.sprites[121].drawFrame(gfx, 92.0F, 123.0F, game.imageSetMain.image, 2);
                } else {
                    game.imageSetMain.sprites[121].drawFrame(gfx, 92.0F, 124.0F, game.imageSetMain.image, 2);
                }

                GameState.drawNumber(gfx, game.fontSet, 39, Integer.MAX_VALUE, player.fatigueLevel, Integer.MAX_VALUE, 150, 123, 2);
                game.imageSetMain.drawSprite(gfx, 166.0F, 123.0F, 34, 0);
                // The gauge is scaled to a range of 1000, so a fatigueProgress of 37 fills
                // 370/1000. The integer multiply happens before the divide, so precision is kept
                // down to single percent steps.
                GameState.drawGauge(gfx, 166, 123, game.imageSetMain.sprites[34], game.imageSetMain.image, 2, 1000 * player.fatigueProgress / 100, 1000);
                GameState.drawNumber(gfx, game.fontSet, 1, Integer.MAX_VALUE, player.fatigueProgress, Integer.MAX_VALUE, 193, 123, 2);
                Font tmp = gfx.getFont();
                // Font.setSize is applied to the Font object returned by getFont and then set
                // back, so the smaller size carries into every later draw in this frame.
                tmp.setSize(12);
                gfx.setFont(tmp);
                int paletteYellow = Graphics.rgb(229, 252, 255);
                gfx.setColor(Graphics.rgb(175, 207, 250));
                gfx.fillRect(21.0F, 144.0F, 195.0F, 15.0F);
                gfx.setColor(GameState.colorGray);
                gfx.drawString("好きなジャンル", 120.0F, 146.0F, 2);
                gfx.setColor(innerColor);
                gfx.fillRect(22.0F, 160.0F, 93.0F, 18.0F);
                gfx.fillRect(120.0F, 160.0F, 93.0F, 18.0F);
                gfx.fillRect(22.0F, 179.0F, 93.0F, 18.0F);
                gfx.fillRect(120.0F, 179.0F, 93.0F, 18.0F);
                gfx.setColor(paletteYellow);
                gfx.fillRect(22.0F, 161.0F, 93.0F, 16.0F);
                gfx.fillRect(120.0F, 161.0F, 93.0F, 16.0F);
                gfx.fillRect(22.0F, 180.0F, 93.0F, 16.0F);
                gfx.fillRect(120.0F, 180.0F, 93.0F, 16.0F);
                game.imageSetMain.sprites[103].drawFrame(gfx, 24.0F, 161.0F, game.imageSetMain.image, 0);
                game.imageSetMain.sprites[103].drawFrame(gfx, 24.0F, 180.0F, game.imageSetMain.image, 2);
                game.imageSetMain.sprites[103].drawFrame(gfx, 122.0F, 161.0F, game.imageSetMain.image, 1);
                game.imageSetMain.sprites[103].drawFrame(gfx, 122.0F, 180.0F, game.imageSetMain.image, 3);
                gfx.setColor(GameState.colorGray);
                gfx.drawString("ｶｼﾞｭｱﾙ", 41.0F, 163.0F, 1);
                GameState.drawNumber(gfx, game.fontSet, 1, Integer.MAX_VALUE, player.totalVigor(), Integer.MAX_VALUE, 112, 164, 4);
                gfx.drawString("渋さ", 41.0F, 182.0F, 1);
                GameState.drawNumber(gfx, game.fontSet, 1, Integer.MAX_VALUE, player.totalCharm(), Integer.MAX_VALUE, 112, 183, 4);
                gfx.drawString("高級", 139.0F, 163.0F, 1);
                GameState.drawNumber(gfx, game.fontSet, 1, Integer.MAX_VALUE, player.totalFocus(), Integer.MAX_VALUE, 210, 164, 4);
                gfx.drawString("ｾｸｼｰ", 139.0F, 182.0F, 1);
                GameState.drawNumber(gfx, game.fontSet, 1, Integer.MAX_VALUE, player.totalWit(), Integer.MAX_VALUE, 210, 183, 4);
                gfx.setColor(GameState.colorBlue);
                gfx.drawString("来店", 23.0F, 204.0F, 1);
                // The localized pattern puts the visit count in placeholder <0> and greys the
                // trailing unit text through the <co> tag.
                RichText.draw(gfx, TextFormat.format(localize("<0><co=8F8F8F>\u56de</co>"), String.valueOf(player.visitCount)), 88, 204, GameState.colorGray, 4);
                gfx.setColor(GameState.colorBlue);
                gfx.drawString("最高", 98.0F, 204.0F, 1);
                gfx.setColor(GameState.colorGray);
                RichText.draw(gfx, BasePage.fillPlaceholder(localize("<0><co=8F8F8F>\u8cfc\u5165</co>"), BasePage.withUnit("\u5186", player.funds)), 216, 204, GameState.colorGray, 4);
                GameState.showHelp(gfx);
            } else {
                int rowY = 86;
                // At most 6 purchase rows are shown, matching the "last 6 kinds" caption. A
                // shorter history just draws fewer rows.
                for (int i = 0; i < 6 && i < player.recentMessages.size(); i++) {
                    // Each history entry is an Object[] of {Product, Integer quantity, Integer
                    // unit price}. The casts below rely on that layout.
                    Object[] entry = (Object[]) player.recentMessages.elementAt(i);
                    Product product = (Product) entry[0];
                    Integer quantity = (Integer) entry[1];
                    Integer unitPrice = (Integer) entry[2];
                    game.imageSetMain.sprites[23].drawFrame(gfx, 23.0F, rowY - 4, game.imageSetMain.image, product.iconIndex);
                    gfx.setColor(GameState.colorGray);
                    gfx.drawString(product.title, 41.0F, rowY, 1);
                    game.drawSpriteRow(gfx, quantity.intValue(), 10, 1, 115, rowY, 1);
                    // The row total is unitPrice × quantity in int arithmetic. For example, 1200 ×
                    // 3 gives 3600.
                    int total = unitPrice.intValue() * quantity.intValue();
                    game.drawNumberPadded(gfx, game.fontSet, 8, Integer.MAX_VALUE, total, 46, 213, rowY, 4, true);
                    // Rows are 18 px apart, starting at y = 86.
                    rowY += 18;
                }

                Font smallFont = gfx.getFont();
                smallFont.setSize(12);
                gfx.setFont(smallFont);
                gfx.setColor(GameState.colorBlue);
                gfx.drawString("直近6種類までの購入履歴", 120.0F, 204.0F, 2);
                GameState.showHelp(gfx);
            }

            // The last Options value, 786432, is also the base id passed to the area.
            ButtonRenderer.addArea(gfx, 12, 224, 79, 3, 120, 786432, Options.of(new int[]{2, 1, 786432}));
        } else if (this.mode == 25) {
            game.drawTitledBox(gfx, 222, 183, 25, "お店の計画");
            game.drawFrame(gfx, 12, 78, 222, 201);
            int white = Graphics.rgb(255, 255, 255);
            int outerBorder = Graphics.rgb(209, 197, 191);
            int orangeBorder = Graphics.rgb(255, 219, 175);
            Graphics.rgb(237, 173, 113);
            int panelColor = Graphics.rgb(240, 230, 223);
            int rowColor = Graphics.rgb(211, 189, 163);
            int markColor = Graphics.rgb(255, 234, 188);
            int textBackColor = Graphics.rgb(255, 252, 252);
            int selectGreen = Graphics.rgb(36, 255, 41);
            int selectPaleGreen = Graphics.rgb(187, 255, 190);
            gfx.setColor(outerBorder);
            gfx.fillRect(16.0F, 82.0F, 202.0F, 113.0F);
            gfx.setColor(orangeBorder);
            gfx.fillRect(17.0F, 83.0F, 200.0F, 111.0F);
            gfx.setColor(panelColor);
            gfx.fillRect(17.0F, 84.0F, 200.0F, 109.0F);
            Font headerFont = gfx.getFont();
            headerFont.setSize(12);
            gfx.setFont(headerFont);
            gfx.setColor(GameState.colorBlue);
            gfx.drawString("対応前の計画", 61.0F, 63.0F, 1);
            gfx.setColor(GameState.colorGray);
            gfx.drawString(TextFormat.format(localize("<0>\u4ef6"), String.valueOf(staffList.size())), 179.0F, 63.0F, 4);
            GameState.showHelp(gfx);
            int y = 82;

            // The list view always has three slots. Slots past the end of staffList still draw an
            // empty background and advance y by 37, but get no touch area.
            for(int i = 0; i < 3; ++i) {
                // scrollOffset is the index of the plan shown in the first visible slot.
                int index = i + scrollOffset;
                gfx.setColor(rowColor);
                gfx.fillRect(17.0F, (float)(y + 1), 200.0F, 38.0F);
                gfx.setColor(white);
                gfx.drawRect(18.0F, (float)(y + 2), 21.0F, 35.0F);
                gfx.setColor(textBackColor);
                gfx.fillRect(42.0F, (float)(y + 2), 173.0F, 35.0F);
                if (index == cursor) {
                    gfx.setColor(GameState.colorHighlight);
                    gfx.fillRect(20.0F, (float)(y + 4), 18.0F, 33.0F);
                    gfx.fillRect(43.0F, (float)(y + 4), 170.0F, 15.0F);
                } else {
                    gfx.setColor(markColor);
                    gfx.fillRect(20.0F, (float)(y + 4), 18.0F, 33.0F);
                }

                gfx.setColor(panelColor);
                gfx.drawRect(41.0F, (float)(y + 2), 173.0F, 35.0F);
                if (index >= staffList.size()) {
                    y += 37;
                } else {
                    TaskNode plan = (TaskNode)staffList.elementAt(index);
                    // Assumes plan.targetId is a valid index into game.agents.
                    Character owner = game.agents[plan.targetId];
                    // The clip keeps the owner's figure inside the 24×28 portrait box on the left
                    // of the row.
                    gfx.setClip(18.0F, (float)(y + 2), 24.0F, 28.0F);
                    owner.draw(gfx, 30, y + 37, 1);
                    gfx.clearClip();
                    if (index == cursor) {
                        gfx.setColor(GameState.colorSelected);
                    } else {
                        gfx.setColor(GameState.colorBlue);
                    }

                    gfx.drawString(plan.title(), 46.0F, (float)(y + 6), 1);
                    // refresh() runs before state, type and cost are read, so the price text
                    // reflects current values.
                    plan.refresh();
                    String priceText;
                    // A plan in state 2 shows the "running now" text in the shortage colour,
                    // whatever its cost.
                    if (plan.state == 2) {
                        priceText = "現在実行中です";
                        gfx.setColor(GameState.colorShortage);
                    } else if (plan.type != 4 && plan.type != 6) {
                        if (plan.cost > 0) {
                            // The price turns the shortage colour when amounts[0] is below the
                            // cost.
                            if (game.gameState.amounts[0] < plan.cost) {
                                gfx.setColor(GameState.colorShortage);
                            } else {
                                gfx.setColor(GameState.colorBlue);
                            }

                            // Compact money formatting applies only when usesCompactPrice() is
                            // true and save flag 17 is 0.
                            if (usesCompactPrice() && game.saveData.flags[17] == 0) {
                                priceText = GameState.formatMoneyShort((long)plan.cost);
                            } else {
                                priceText = BasePage.withUnit("\u5186", plan.cost);
                            }
                        } else {
                            // Plans with no positive cost show no price text.
                            priceText = "";
                        }
                    } else {
                        int baseCost = game.findEarliestReady();
                        if (game.gameState.amounts[0] < baseCost) {
                            gfx.setColor(GameState.colorShortage);
                        } else {
                            gfx.setColor(GameState.colorBlue);
                        }

                        // This price is shown in units of 10,000 using integer division, followed
                        // by a trailing "〜". For example, 125000 is shown as 12.
                        priceText = BasePage.withUnit("\u4e07\u5186", baseCost / 10000) + "〜";
                    }

                    Font priceFont = gfx.getFont();
                    priceFont.setSize(12);
                    gfx.setFont(priceFont);
                    gfx.drawString(priceText, 208.0F, (float)(y + 21), 4);
                    GameState.showHelp(gfx);
                    // The touch id is the absolute plan index with bit 131072 (0x20000) set, so
                    // the handler can get the index back by masking.
                    ButtonRenderer.addTouchArea(gfx, 11, 16, y, 200, 38, scrollOffset + i | 131072);
                    y += 37;
                }
            }

            // selectedSlot is the cursor's visible slot (0..2). The highlight is placed at 82 + 37
            // × slot, so the cursor must stay inside the visible window for the frame to land on a
            // row.
            int selectedSlot = cursor - scrollOffset;
            gfx.drawRect(38.0F, (float)(82 + 37 * selectedSlot - 1), 179.0F, 41.0F);
            gfx.setColor(selectPaleGreen);
            gfx.drawRect(39.0F, (float)(82 + 37 * selectedSlot), 177.0F, 39.0F);
            gfx.setColor(selectGreen);
            gfx.drawRect(40.0F, (float)(82 + 37 * selectedSlot + 1), 175.0F, 37.0F);
            game.imageSetMain.sprites[6].draw(gfx, 211.0F, (float)(82 + 37 * selectedSlot + 12), game.imageSetMain.image);
            Font hintFont = gfx.getFont();
            hintFont.setSize(12);
            gfx.setFont(hintFont);
            gfx.setColor(GameState.colorBlue);
            gfx.drawString("タッチで詳細を確認", 120.0F, 207.0F, 2);
            GameState.showHelp(gfx);
            ButtonRenderer.addArea(gfx, 12, 224, 79, 3, 122, 262144, Options.of(new int[]{listSize, 3, 131072}));
        } else {
            if (this.mode == 26) {
                game.drawTitledBox(gfx, 220, 180, 25, "アイテム");
                game.drawFrame(gfx, 18, 61, 219, 182);
                int y = 73;
                int cursorX = 0;
                int cursorY = 0;
                int rowsDrawn = 0;

                // At most two item rows are drawn from scrollOffset onward. The break after
                // rowsDrawn reaches 2 stops the loop.
                for(int row = scrollOffset; row < groups.length; ++row) {
                    int x = 28;

                    // x moves on by 37 px for each card. col is incremented at the end of the
                    // body, not in the for header.
                    for(int col = 0; col < groups[row].size(); x += 37) {
                        if (row == rowIndex && col == cellIndex) {
                            game.imageSetMain.sprites[65].drawFrame(gfx, (float)x, (float)y, game.imageSetMain.image, 0);
                            cursorY = y;
                            cursorX = x;
                        } else {
                            game.imageSetMain.sprites[65].drawFrame(gfx, (float)x, (float)y, game.imageSetMain.image, 1);
                        }

                        ScriptCommand item = (ScriptCommand)groups[row].elementAt(col);
                        game.drawItemCard(gfx, x, y, item);
                        GameState.drawNumber(gfx, game.fontSet, 8, 41, item.count, Integer.MAX_VALUE, x + 34, y + 32, 4);
                        if (item.isNew) {
                            game.imageSetMain.sprites[74].drawFrame(gfx, (float)(x - 1), (float)(y - 8), game.imageSetMain.image, 0);
                        }

                        // The item area id packs 851968 | row << 8 | col. With 8 bits for col,
                        // this assumes fewer than 256 items per row.
                        ButtonRenderer.addArea(gfx, 3, x, y, 32, 40, 851968 | row << 8 | col, Options.flag(16));
                        ++col;
                    }

                    y += 57;
                    ++rowsDrawn;
                    if (rowsDrawn >= 2) {
                        break;
                    }
                }

                Font smallFont = gfx.getFont();
                smallFont.setSize(12);
                gfx.setFont(smallFont);
                // Assumes rowIndex and cellIndex point at an existing item. An empty group would
                // throw here.
                ScriptCommand selected = (ScriptCommand)groups[rowIndex].elementAt(cellIndex);
                // cursorX and cursorY are taken from the loop above. If the selected cell is
                // scrolled out of view, the pointer is drawn at 0,0 plus the offset.
                game.imageSetMain.sprites[6].draw(gfx, (float)(cursorX + 32), (float)(cursorY + 16), game.imageSetMain.image);
                gfx.setColor(GameState.colorBlue);
                gfx.drawString(selected.name, 120.0F, 186.0F, 2);
                gfx.setColor(GameState.colorGray);
                gfx.drawString(selected.description, 120.0F, 202.0F, 2);
                GameState.showHelp(gfx);
                ButtonRenderer.addArea(gfx, 12, 221, 61, 3, 122, 262144, Options.of(new int[]{listSize, 2, 1114112}));
            } else {
                if (this.mode == 27) {
                    // The 1-based position is added to the title only when there is more than one
                    // staff member.
                    int position = staffList2.indexOf(selectedStaff);
                    String title = localize("\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7");
                    if (staffList2.size() > 1) {
                        position += 1;
                        title = title + " " + position + "/" + staffList2.size();
                    }

                    game.drawTitledBox(gfx, 220, 180, 25, title);
                    game.drawFrame(gfx, 18, 78, 220, 179);
                    if (staffList2.size() > 1) {
                        ButtonRenderer.addArrowButton(gfx, 1, 44 - animTick % 20 / 5, 49, game.imageSetMain.sprites[4], 3, 16);
                        ButtonRenderer.addArrowButton(gfx, 1, 193 + animTick % 20 / 5, 49, game.imageSetMain.sprites[4], 1, 18);
                    }

                    Character owner = selectedStaff.board;
                    // The clip keeps the portrait inside the header band, 52 px tall starting at y
                    // = 25.
                    gfx.pushClip(0.0F, 25.0F, DrawMode.screenWidth, 52.0F);
                    Unit.drawPortrait(gfx, 33, 88, selectedStaff.bodyIndex, selectedStaff.facing2, selectedStaff.capIndex, -1, 1, 1, 0);
                    gfx.popClip();
                    Font nameFont = gfx.getFont();
                    nameFont.setSize(12);
                    gfx.setFont(nameFont);
                    gfx.setColor(GameState.colorGray);
                    gfx.drawString(TextFormat.format(localize("<0>\u3055\u3093"), owner.lastName), 45.0F, 64.0F, 1);
                    GameState.showHelp(gfx);
                    if (LocaleInfo.isJapanese()) {
                        game.imageSetMain.sprites[46].drawFrame(gfx, 140.0F, 65.0F, game.imageSetMain.image, 0);
                        game.imageSetMain.sprites[59].drawFrame(gfx, 178.0F, 58.0F, game.imageSetMain.image, 2);
                        gfx.setColor(GameState.colorBlue);
                        gfx.drawString("消費", 189.0F, 64.0F, 1);
                    } else {
                        game.imageSetMain.sprites[46].drawFrame(gfx, 135.0F, 65.0F, game.imageSetMain.image, 0);
                        game.imageSetMain.sprites[59].drawFrame(gfx, 173.0F, 58.0F, game.imageSetMain.image, 2);
                        gfx.setColor(GameState.colorBlue);
                        gfx.drawStringOffset(offsetSpec("9, , +1"), "消費", 184.0F, 64.0F, 1);
                    }

                    int boxColor = Graphics.rgb(255, 255, 255);
                    int boxBorder = Graphics.rgb(217, 223, 231);
                    int labelBack = Graphics.rgb(236, 242, 248);
                    gfx.setColor(boxColor);
                    gfx.fillRect(17.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(68.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(119.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(170.0F, 182.0F, 50.0F, 18.0F);
                    gfx.setColor(boxBorder);
                    gfx.drawRect(17.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(68.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(119.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(170.0F, 182.0F, 49.0F, 17.0F);
                    gfx.setColor(labelBack);
                    if (LocaleInfo.isJapanese()) {
                        gfx.fillRect(19.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(70.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(121.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(172.0F, 184.0F, 24.0F, 14.0F);
                    } else {
                        gfx.fillRect(19.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(70.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(121.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(172.0F, 184.0F, 47.0F, 10.0F);
                    }

                    gfx.setColor(GameState.colorBlue);
                    if (LocaleInfo.isJapanese()) {
                        gfx.drawString("ｾﾝｽ ", 20.0F, 185.0F, 1);
                        gfx.drawString("ｶﾘｽﾏ ", 70.0F, 185.0F, 1);
                        gfx.drawString("補充 ", 121.0F, 185.0F, 1);
                        gfx.drawString("速さ ", 172.0F, 185.0F, 1);
                    } else {
                        gfx.drawStringOffset(offsetSpec("8, +1, +2"), "ｾﾝｽ ", 20.0F, 182.0F, 1);
                        gfx.drawStringOffset(offsetSpec("8, +1, +2"), "ｶﾘｽﾏ ", 70.0F, 182.0F, 1);
                        gfx.drawStringOffset(offsetSpec("8, +1, +2"), "補充 ", 121.0F, 182.0F, 1);
                        gfx.drawStringOffset(offsetSpec("8, +1, +2"), "速さ ", 172.0F, 182.0F, 1);
                    }

                    ButtonRenderer.addArea(gfx, 12, 223, 79, 3, 97, 262144, Options.of(new int[]{owner.assignments.size(), 5, 131072}));

                    // Up to 5 talent rows are shown. The row index is i + scrollOffset, so
                    // scrollOffset must leave enough entries after it for every drawn row to
                    // exist.
                    for(int i = 0; i < owner.assignments.size() && i < 5; ++i) {
                        int index = i + scrollOffset;
                        CharEntry entry = (CharEntry)owner.assignments.elementAt(index);
                        Stage talent = entry.host;
                        int level = entry.code;
                        if (index == cursor) {
                            gfx.setColor(GameState.colorHighlight);
                            gfx.fillRect(21.0F, (float)(82 + i * 19), 194.0F, 18.0F);
                        }

                        // The touch id is the absolute index with bit 131072 set, the same as the
                        // plan list.
                        ButtonRenderer.addArea(gfx, 11, 18, 82 + i * 19, 202, 18, 131072 | index, Options.flag(16));
                        game.imageSetMain.sprites[105].drawFrame(gfx, 23.0F, (float)(83 + 19 * i), game.imageSetMain.image, talent.iconIndex);
                        gfx.setColor(GameState.colorGray);
                        gfx.drawString(talent.name, 41.0F, (float)(85 + 19 * i), 1);
                        // A level one past the last entry of levelCosts means the maximum. For
                        // example, with 3 costs, level 4 shows "max" and levels 1..3 show
                        // levelCosts[level-1].
                        if (level == talent.levelCosts.length + 1) {
                            gfx.setColor(GameState.colorMax);
                            gfx.drawString("最大", 131.0F, (float)(85 + 19 * i), 1);
                        } else {
                            GameState.drawNumber(gfx, game.fontSet, 39, Integer.MAX_VALUE, level, Integer.MAX_VALUE, 146, 85 + 19 * i, 2);
                            int cost = talent.levelCosts[level - 1];
                            int costStyle = 8;
                            // Style 32 marks a cost the current talent points cannot cover. Style
                            // 8 is the normal colour.
                            if (game.getTalentPoints() < cost) {
                                costStyle = 32;
                            }

                            GameState.drawNumber(gfx, game.fontSet, costStyle, Integer.MAX_VALUE, cost, Integer.MAX_VALUE, 190, 86 + 19 * i, 2);
                        }

                        // Stat bonuses and the description are drawn only for the cursor row. The
                        // Japanese and other layouts use different positions.
                        if (index == cursor) {
                            if (LocaleInfo.isJapanese()) {
                                game.drawStatBonus(gfx, 44, 186, talent.sense);
                                game.drawStatBonus(gfx, 95, 185, talent.charisma);
                                game.drawStatBonus(gfx, 146, 185, talent.supply);
                                game.drawStatBonus(gfx, 197, 185, talent.speed);
                            } else {
                                game.drawStatBonus(gfx, 41, 193, talent.sense);
                                game.drawStatBonus(gfx, 92, 193, talent.charisma);
                                game.drawStatBonus(gfx, 143, 193, talent.supply);
                                game.drawStatBonus(gfx, 194, 193, talent.speed);
                            }

                            game.imageSetMain.sprites[6].draw(gfx, 220.0F, (float)(i * 19 + 79 + 11), game.imageSetMain.image);
                            Font descFont = gfx.getFont();
                            descFont.setSize(12);
                            gfx.setFont(descFont);
                            gfx.setColor(GameState.colorBlue);
                            gfx.drawString(talent.description, 120.0F, 205.0F, 2);
                            GameState.showHelp(gfx);
                        }
                    }
                } else if (this.mode == 50) {
                    game.drawTitledBox(gfx, 220, 180, 25, "才能一覧");
                    game.drawFrame(gfx, 18, 78, 220, 179);
                    Character owner = selectedStaff.board;
                    gfx.pushClip(0.0F, 25.0F, DrawMode.screenWidth, 52.0F);
                    Unit.drawPortrait(gfx, 33, 88, selectedStaff.bodyIndex, selectedStaff.facing2, selectedStaff.capIndex, -1, 1, 1, 0);
                    gfx.popClip();
                    gfx.setColor(GameState.colorGray);
                    gfx.drawString(TextFormat.format(localize("<0>\u3055\u3093"), owner.lastName), 45.0F, 64.0F, 1);
                    game.imageSetMain.sprites[46].drawFrame(gfx, 140.0F, 65.0F, game.imageSetMain.image, 0);
                    gfx.setColor(GameState.colorBlue);
                    if (LocaleInfo.isJapanese()) {
                        game.imageSetMain.sprites[59].drawFrame(gfx, 178.0F, 58.0F, game.imageSetMain.image, 2);
                        gfx.drawString("消費", 189.0F, 64.0F, 1);
                    } else {
                        game.imageSetMain.sprites[59].drawFrame(gfx, 175.0F, 58.0F, game.imageSetMain.image, 2);
                        gfx.drawStringOffset(offsetSpec("9, -3, +1"), "消費", 189.0F, 64.0F, 1);
                    }

                    int boxColor = Graphics.rgb(255, 255, 255);
                    int boxBorder = Graphics.rgb(217, 223, 231);
                    int labelBack = Graphics.rgb(236, 242, 248);
                    gfx.setColor(boxColor);
                    gfx.fillRect(17.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(68.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(119.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(170.0F, 182.0F, 50.0F, 18.0F);
                    gfx.setColor(boxBorder);
                    gfx.drawRect(17.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(68.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(119.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(170.0F, 182.0F, 49.0F, 17.0F);
                    gfx.setColor(labelBack);
                    if (LocaleInfo.isJapanese()) {
                        gfx.fillRect(19.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(70.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(121.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(172.0F, 184.0F, 24.0F, 14.0F);
                    } else {
                        gfx.fillRect(19.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(70.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(121.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(172.0F, 184.0F, 47.0F, 10.0F);
                    }

                    gfx.setColor(GameState.colorBlue);
                    if (LocaleInfo.isJapanese()) {
                        gfx.drawString("ｾﾝｽ ", 20.0F, 185.0F, 1);
                        gfx.drawString("ｶﾘｽﾏ ", 70.0F, 185.0F, 1);
                        gfx.drawString("補充 ", 121.0F, 185.0F, 1);
                        gfx.drawString("速さ ", 172.0F, 185.0F, 1);
                    } else {
                        gfx.drawStringOffset(offsetSpec("8, +1, +2"), "ｾﾝｽ ", 20.0F, 182.0F, 1);
                        gfx.drawStringOffset(offsetSpec("8, +1, +2"), "ｶﾘｽﾏ ", 70.0F, 182.0F, 1);
                        gfx.drawStringOffset(offsetSpec("8, +1, +2"), "補充 ", 121.0F, 182.0F, 1);
                        gfx.drawStringOffset(offsetSpec("8, +1, +2"), "速さ ", 172.0F, 182.0F, 1);
                    }

                    ButtonRenderer.addArea(gfx, 12, 223, 79, 3, 97, 262144, Options.of(new int[]{listedEntries.size(), 5, 131072}));

                    // Same five-row window and scrollOffset rule as the level-up list, applied to
                    // listedEntries.
                    for(int i = 0; i < listedEntries.size() && i < 5; ++i) {
                        int index = i + scrollOffset;
                        Stage talent = (Stage)listedEntries.elementAt(index);
                        if (index == cursor) {
                            gfx.setColor(GameState.colorHighlight);
                            gfx.fillRect(21.0F, (float)(82 + i * 19), 194.0F, 18.0F);
                        }

                        ButtonRenderer.addArea(gfx, 11, 21, 82 + i * 19, 194, 18, scrollOffset + i | 131072, Options.flag(16));
                        game.imageSetMain.sprites[105].drawFrame(gfx, 23.0F, (float)(83 + 19 * i), game.imageSetMain.image, talent.iconIndex);
                        gfx.setColor(GameState.colorGray);
                        gfx.drawString(talent.name, 41.0F, (float)(85 + 19 * i), 1);
                        if (index == cursor) {
                            if (LocaleInfo.isJapanese()) {
                                game.drawStatBonus(gfx, 44, 186, talent.sense);
                                game.drawStatBonus(gfx, 95, 185, talent.charisma);
                                game.drawStatBonus(gfx, 146, 185, talent.supply);
                                game.drawStatBonus(gfx, 197, 185, talent.speed);
                            } else {
                                game.drawStatBonus(gfx, 41, 193, talent.sense);
                                game.drawStatBonus(gfx, 92, 193, talent.charisma);
                                game.drawStatBonus(gfx, 143, 193, talent.supply);
                                game.drawStatBonus(gfx, 194, 193, talent.speed);
                            }

                            game.imageSetMain.sprites[6].draw(gfx, 220.0F, (float)(i * 19 + 79 + 11), game.imageSetMain.image);
                            gfx.setColor(GameState.colorBlue);
                            gfx.drawString(talent.description, 120.0F, 205.0F, 2);
                        }
                    }
                } else if (this.mode == 28) {
                    drawMode28(gfx);
                } else if (this.mode == 29) {
                    drawMode29(gfx);
                } else if (this.mode == 30) {
                    drawMode30(gfx);
                } else if (this.mode == 31) {
                    drawMode31(gfx);
                } else if (this.mode == 32) {
                    drawMode32(gfx);
                } else if (this.mode == 33 || this.mode == 51 || this.mode == 52 || this.mode == 62) {
                    drawMode33(gfx);
                } else if (this.mode == 57) {
                    drawMode57(gfx);
                } else if (this.mode == 34) {
                    drawMode34(gfx);
                } else if (this.mode == 35) {
                    drawMode35(gfx);
                } else if (this.mode == 36) {
                    drawMode36(gfx);
                } else if (this.mode == 37) {
                    drawMode37(gfx);
                } else if (this.mode == 38) {
                    drawMode38(gfx);
                } else if (this.mode == 39) {
                    drawMode39(gfx);
                } else if (this.mode == 40 || this.mode == 61) {
                    drawMode40(gfx);
                } else if (this.mode == 41) {
                    drawMode41(gfx);
                } else if (this.mode == 42) {
                    drawMode42(gfx);
                } else if (this.mode == 44) {
                    drawMode44(gfx);
                } else if (this.mode == 45) {
                    drawMode45(gfx);
                } else if (this.mode == 46) {
                    drawMode46(gfx);
                } else if (this.mode == 47) {
                    drawMode47(gfx);
                } else if (this.mode == 53) {
                    drawMode53(gfx);
                } else if (this.mode == 10) {
                    drawMode10(gfx);
                } else if (this.mode == 55) {
                    drawMode55(gfx);
                } else if (this.mode == 60) {
                    drawMode60(gfx);
                } else if (this.mode == 63) {
                    drawMode63(gfx);
                } else if (this.mode == 64) {
                    drawMode64(gfx);
                } else if (this.mode == 67) {
                    drawMode67(gfx);
                } else if (this.mode == 68) {
                    drawMode68(gfx);
                } else if (this.mode == 69) {
                    drawMode69(gfx, font);
                } else if (this.mode == 70) {
                    drawMode70(gfx, font);
                } else if (this.mode == 71) {
                    drawMode71(gfx);
                } else if (this.mode == 72) {
                    drawMode72(gfx);
                } else if (this.mode == 73) {
                    game.drawTitledBox(gfx, 220, 180, 25, "新発見");
                    game.drawFrame(gfx, 18, 76, 220, 196);
                    gfx.setColor(GameState.colorGray);
                    gfx.drawString("アイテム完成", 120.0F, 63.0F, 2);
                    buttons[0].sprites[0].drawFrame(gfx, 28.0F, 81.0F, buttons[0].image, 0);
                    buttons[0].sprites[5].drawFrame(gfx, 84.0F, 85.0F, buttons[0].image, 0);
                    Machine displayMachine = game.maps[60];
                    // The machine is placed relative to half its bounds height. bounds()[3] is
                    // used as the height here.
                    int baseY = displayMachine.bounds()[3] / 2 + 97 + 7 + 15;
                    int baseX;
                    // Machines with both bonusB and bonusC equal to 1 are drawn further left. The
                    // others sit 7 px higher and further right.
                    if (displayMachine.bonusC == 1 && displayMachine.bonusB == 1) {
                        baseX = 78;
                    } else {
                        baseY -= 7;
                        baseX = 98;
                    }

                    gfx.pushClip(0.0F, 0.0F, 240.0F, 153.0F);
                    displayMachine.draw(gfx, baseX, baseY + 6);
                    gfx.popClip();
                    game.imageSetMain.sprites[52].drawFrame(gfx, (float)(baseX - 1 + 22), (float)(baseY - 18 - 12 + 6), game.imageSetMain.image, 0);
                    GameState.drawTinted(gfx, baseX + 29, baseY - 15 + 6, game.tabInfo.parts[Character.shoePalette[2]], game.tabInfo.palettes[player.savedFocus], 0);
                    // Up to tick 32 a static pair of sprites is drawn. After that a 5-frame
                    // sparkle cycles every 5 ticks. For example, tick 47 gives frame (15 / 5) % 5
                    // = 3.
                    if (animTick < 32) {
                        game.imageSetMain.sprites[3].drawFrameTransformed(gfx, 177.0F, 158.0F, game.imageSetMain.image, 0, 0);
                        game.imageSetMain.sprites[72].drawFrameTransformed(gfx, 48.0F, 158.0F, game.imageSetMain.image, 0, 1);
                    } else {
                        int sparkleFrame = (animTick - 32) / 5 % 5;
                        game.imageSetMain.sprites[95].drawFrameTransformed(gfx, 177.0F, 158.0F, game.imageSetMain.image, sparkleFrame, 2);
                        game.imageSetMain.sprites[95].drawFrameTransformed(gfx, 177.0F, 158.0F, game.imageSetMain.image, sparkleFrame, 0);
                        game.imageSetMain.sprites[96].drawFrameTransformed(gfx, 48.0F, 158.0F, game.imageSetMain.image, sparkleFrame, 2);
                        game.imageSetMain.sprites[96].drawFrameTransformed(gfx, 48.0F, 158.0F, game.imageSetMain.image, sparkleFrame, 1);
                    }

                    game.imageSetMain.sprites[65].drawFrame(gfx, 104.0F, 77.0F, game.imageSetMain.image, 0);
                    game.drawItemCard(gfx, 104, 77, clothesInfo);
                    // The flash plays during ticks 22..31, advancing one frame every 2 ticks,
                    // which gives frames 0..4.
                    if (animTick >= 22 && animTick < 32) {
                        int flashFrame = (animTick - 22) / 2;
                        game.imageSetMain.sprites[71].drawFrame(gfx, 119.0F, 90.0F, game.imageSetMain.image, flashFrame);
                    }

                    // The text appears after tick 10. Its clip grows one line per tick until
                    // revealTick reaches 32.
                    if (animTick > 10) {
                        int revealTick = animTick - 10;
                        if (revealTick < 32) {
                            gfx.setClip(0.0F, 0.0F, DrawMode.screenWidth, 159 + revealTick);
                        }

                        gfx.setColor(GameState.colorGray);
                        // The order of placeholder arguments depends on locale, so the item name
                        // and room name swap lines when names come first.
                        if (LocaleInfo.isNameFirst()) {
                            gfx.drawString(TextFormat.format(localize("<0> アイデア室で"), clothesInfo.name), 120.0F, 163.0F, 2);
                            gfx.drawString(TextFormat.format(localize("ｱｲﾃﾑ<0>が完成"), Board.roomNames[roomIndex]), 120.0F, 179.0F, 2);
                        } else {
                            gfx.drawString(TextFormat.format(localize("<0> アイデア室で"), Board.roomNames[roomIndex]), 120.0F, 163.0F, 2);
                            gfx.drawString(TextFormat.format(localize("ｱｲﾃﾑ<0>が完成"), clothesInfo.name), 120.0F, 179.0F, 2);
                        }

                        gfx.clearClip();
                        // The confirm button and confirm mode are enabled only after the reveal
                        // has fully finished.
                        if (revealTick >= 32) {
                            gfx.setColor(GameState.colorHighlight);
                            gfx.fillRect(99.0F, 201.0F, 40.0F, 16.0F);
                            gfx.setColor(GameState.colorGray);
                            gfx.drawString("了解", 120.0F, 203.0F, 2);
                            game.imageSetMain.sprites[6].draw(gfx, 145.0F, 209.0F, game.imageSetMain.image);
                            ButtonRenderer.setConfirmMode(2);
                        }
                    }
                } else if (this.mode == 75) {
                    game.drawTitledBox(gfx, 222, 180, 25, TextFormat.format(localize("配置相性図鑑 全<0>件"), String.valueOf(buyList.size())));
                    game.drawFrame(gfx, 13, 62, 222, 201);
                    ButtonRenderer.addArea(gfx, 12, 225, 63, 3, 138, 262144, Options.of(new int[]{buyList.size(), 5, 131072}));
                    int lineColor = Graphics.rgb(219, 227, 228);

                    for(int i = 0; i < 5; ++i) {
                        int rowY = 65 + i * 26;
                        gfx.setColor(lineColor);
                        gfx.drawLine(16.0F, (float)(rowY + 26), 213.0F, (float)(rowY + 26));
                        // The collection list shows 5 rows of 26 px. Rows past the end of buyList
                        // draw only the separator line.
                        int index = i + scrollOffset;
                        if (index < buyList.size()) {
                            MapEvent event = (MapEvent)buyList.elementAt(index);
                            int slotFrame = 0;
                            if (index != cursor) {
                                slotFrame = 1;
                            }

                            // Undiscovered entries always use frame 2, even on the cursor row, and
                            // their product names are hidden behind "？？？？？".
                            if (!event.discovered) {
                                slotFrame = 2;
                            }

                            game.imageSetMain.sprites[41].drawFrame(gfx, 17.0F, (float)rowY, game.imageSetMain.image, slotFrame);
                            game.fontSet.sprites[16].drawFrame(gfx, 46.0F, (float)(rowY + 9), game.fontSet.image, 0);
                            game.imageSetMain.sprites[41].drawFrame(gfx, 57.0F, (float)rowY, game.imageSetMain.image, slotFrame);
                            if (event.discovered) {
                                // Uses the first id of each productIds pair to look up the Product
                                // in game.armies.
                                Product first = game.armies[event.productIds[0][0]];
                                game.imageSetMain.sprites[23].drawFrame(gfx, 22.0F, (float)(rowY + 6), game.imageSetMain.image, first.iconIndex);
                                Product second = game.armies[event.productIds[1][0]];
                                game.imageSetMain.sprites[23].drawFrame(gfx, 62.0F, (float)(rowY + 6), game.imageSetMain.image, second.iconIndex);
                                if (index == cursor) {
                                    gfx.setColor(GameState.colorBlue);
                                    gfx.drawString(first.title, 13.0F, 205.0F, 1);
                                    gfx.drawString(second.title, 121.0F, 205.0F, 1);
                                }
                            } else if (index == cursor) {
                                gfx.setColor(GameState.colorMuted);
                                gfx.drawString("？？？？？", 13.0F, 205.0F, 1);
                                gfx.drawString("？？？？？", 121.0F, 205.0F, 1);
                            }

                            gfx.setColor(GameState.colorBlue);
                            gfx.drawString(event.name, 87.0F, (float)(rowY + 7), 1);
                            if (event.isNew) {
                                game.imageSetMain.sprites[74].drawFrame(gfx, 17.0F, (float)(rowY + 1), game.imageSetMain.image, 0);
                            }

                            // A non-negative costs[index] marks the entry as already placed. costs
                            // must be at least as long as buyList.
                            if (costs[index] >= 0) {
                                gfx.setColor(GameState.colorMuted);
                                gfx.drawString("設置済", 217.0F, (float)(rowY + 7), 4);
                            }

                            if (index == cursor) {
                                game.imageSetMain.sprites[6].draw(gfx, 219.0F, (float)(rowY + 15), game.imageSetMain.image);
                            }

                            ButtonRenderer.addTouchArea(gfx, 11, 16, rowY, 197, 26, 131072 | scrollOffset + i);
                        }
                    }
                }
            }
        }
    }
}
