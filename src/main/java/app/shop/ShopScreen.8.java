package app.shop;

import core.GameState;
import data.Actor;
import data.Entry;
import game.data.Machine;
import data.Unit;
import java.util.Vector;
import ralrarex.android.input.Keys;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextBox;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.Display;
import ralrarex.android.util.TextFormat;
import app.overlay.ButtonRenderer;
import game.unit.Cell;
import unit.Figure;

public final class ShopScreen extends BaseScene  {

    private int cursorCount, pageIndex;
    private String[] titles;
    private String description;
    private Vector assignedList;
    public Tileset drawPanel;

    private TextBox cursorWidget;

    public int mode2;
    public int quantity;
    private GameState game;
    private String message;
    private int[] hourlyIncome;
    private int[] animOffsets;
    private Tileset[] buttons;
    private int baseValue;
    private int highlightState;
    private int animTick;
    private int blinkTick;
    private int[][] choiceSets;
    public Actor activeUnit;
    public Machine selectedItem;
    public Unit currentItemType;
    public int level;
    public Entry entry;
    public int[] primaryValues;
    public int[] secondaryValues;
    public int selectedIndex = -1;
    int[] rect;
    public int mode;
    public int cursor;
    private int baseX;
    private int baseY;

    // ================================================================
    // 商品画面 描画メインディスパッチ
    // ================================================================
    private void drawScreen(Graphics g) {
        g.getFont();

        // Each mode draws a different panel; any mode not listed here falls through to drawFrame,
        // including the mode 32 that create() sets.
        if (mode == 17) {
            // ---- イベント ----
            game.drawWindow(g, 222, 183, 25, uploadSave("イベント"));
            game.drawBox(g, 18, 61, 219, 198);
            // The entry for the current page picks one of four animation kinds (0 to 3), so
            // pageIndex must stay inside hourlyIncome.
            int gQ = hourlyIncome[pageIndex];
            // animTick counts frames since the page opened, and every timed effect below reads it.
            // It is bumped once per draw call, so the timing follows the redraw rate.
            animTick++;
            if (gQ == 0) {
                buttons[gQ].frames[0].draw(g, 29f, 70f, buttons[gQ].image, blinkTick);
                // blinkTick wraps at the frame count of the page's animation, so it always stays a
                // valid frame index.
                blinkTick = (blinkTick + 1) % buttons[gQ].frames[0].frameCount();
                // blinkTick / 2 % 15 moves the side frames at half the blink speed and loops them
                // over 15 patterns.
                game.imageSetMain.frames[97].draw(g, 48f, 147f, game.imageSetMain.image, blinkTick / 2 % 15);
                game.imageSetMain.frames[99].draw(g, 191f, 147f, game.imageSetMain.image, blinkTick / 2 % 15);
            } else if (gQ == 1) {
                buttons[gQ].frames[0].draw(g, 29f, 70f, buttons[gQ].image, blinkTick);
                blinkTick = (blinkTick + 1) % buttons[gQ].frames[0].frameCount();
                // blinkTick / 16 % 2 toggles the side frames between two patterns every 16 blink
                // steps.
                game.imageSetMain.frames[98].draw(g, 48f, 147f, game.imageSetMain.image, blinkTick / 16 % 2);
                game.imageSetMain.frames[100].draw(g, 191f, 147f, game.imageSetMain.image, blinkTick / 16 % 2);
            } else if (gQ == 2) {
                buttons[gQ].frames[0].draw(g, 29f, 70f, buttons[gQ].image, blinkTick);
            } else if (gQ == 3) {
                int xQ = animTick * 22;
                // The fade rises by 22 per frame and is capped at 255, so it reaches full after 12
                // frames (12 * 22 = 264). Any page after the first starts at full opacity with no
                // fade.
                if (xQ > 255 || pageIndex > 0) xQ = 255;
                // The blend mode is only set when flags[1] is 1, and the matching reset at the end
                // of this branch checks the same flag. The two checks must stay in step, or later
                // drawing stays blended.
                if (game.gameState.flags[1] == 1) g.setBlendMode(0, xQ, 0);
                buttons[gQ].frames[0].draw(g, 29f, 70f, buttons[gQ].image, blinkTick);
                buttons[gQ].frames[3].draw(g, 29f, 70f, buttons[gQ].image, 0);
                blinkTick = (blinkTick + 1) % buttons[gQ].frames[0].frameCount();
                game.imageSetMain.frames[65].draw(g, 103f, 92f, game.imageSetMain.image, 0);
                if (pageIndex == 0) {
                    game.imageSetMain.frames[3].drawTransformed(g, 177f, 148f, game.imageSetMain.image, 0, 0);
                    game.imageSetMain.frames[72].drawTransformed(g, 48f, 148f, game.imageSetMain.image, 0, 1);
                } else {
                    // All four side layers share one pattern that advances every 5 frames and
                    // loops over 5 patterns.
                    int patQ = animTick / 5 % 5;
                    game.imageSetMain.frames[95].drawTransformed(g, 177f, 148f, game.imageSetMain.image, patQ, 2);
                    game.imageSetMain.frames[95].drawTransformed(g, 177f, 148f, game.imageSetMain.image, patQ, 0);
                    game.imageSetMain.frames[96].drawTransformed(g, 48f, 148f, game.imageSetMain.image, patQ, 2);
                    game.imageSetMain.frames[96].drawTransformed(g, 48f, 148f, game.imageSetMain.image, patQ, 1);
                    int yQ;
                    // The bounce table has 12 entries and is only read while animTick < 12, so the
                    // index stays in range. From then on the sprite rests at y = 91.
                    if (animTick < 12 && pageIndex == 1) {
                        int[] dyQ = { -14, -9, -4, 1, 7, 9, 16, 20, 22, 22, 21, 21 };
                        // For example, at animTick 0 the sprite is at 70 - 14 = 56, and at
                        // animTick 8 it is at 92, near the resting value.
                        yQ = 70 + dyQ[animTick];
                    } else yQ = 91;
                    // The clip keeps the bouncing sprite inside the picture area, so it does not
                    // spill over the text box while it is above its resting spot.
                    g.setClip(0f, 70f, DrawMode.width, 80f);
                    game.imageSetMain.frames[1].draw(g, 111f, yQ, game.imageSetMain.image, activeUnit.amount);
                    g.clearClip();
                    // These are four overlapping sparkle bursts, each 16 frames long and stepping
                    // one pattern every 4 frames. They start at frames 22, 30, 50 and 62, and the
                    // last one ends before frame 78, which is when the confirm button appears.
                    if (animTick > 22) {
                        if (animTick < 38) game.imageSetMain.frames[71].draw(g, 120f, 115f, game.imageSetMain.image, (animTick - 22) / 4);
                        if (animTick > 30 && animTick < 46) game.imageSetMain.frames[71].draw(g, 110f, 125f, game.imageSetMain.image, (animTick - 30) / 4);
                        if (animTick > 50 && animTick < 66) game.imageSetMain.frames[71].draw(g, 130f, 110f, game.imageSetMain.image, (animTick - 50) / 4);
                        if (animTick > 62 && animTick < 78) game.imageSetMain.frames[71].draw(g, 115f, 110f, game.imageSetMain.image, (animTick - 62) / 4);
                    }
                }
                if (game.gameState.flags[1] == 1) g.setBlendMode(0, 255, 0);
            }

            // The text box is revealed downward at 3 px per frame. It is fully shown once the clip
            // height passes 44, which takes 15 frames.
            int heightQ = animTick * 3;
            g.setClip(24f, 150f, 192f, heightQ);
            g.setColor(GameState.colorGray);
            if (Display.isStandard())
                TextBox.drawText(g, titles[pageIndex], 28f, 150f, 182f, 44f, Graphics.rgb(37, 35, 54), 4, 34);
            else {
                TextBox acQ = new TextBox(false);
                acQ.setPadding(10); acQ.prepare(); acQ.setSize(192f, 44f); acQ.setAlignment(4);
                acQ.setColor(Graphics.rgb(37, 35, 54)); acQ.setText(titles[pageIndex]); acQ.finish();
                acQ.draw(g, 24f, 149f);
            }

            // From here on the clip limits the character and backlog drawing to the picture area.
            g.setClip(30f, 70f, 178f, 79f);
            if (gQ == 0 || gQ == 1) {
                int[] wQ;
                if (gQ == 0) {
                    wQ = new int[] { 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
                    // animTick * 3 is a multiple of 70 only when animTick is a multiple of 70. So
                    // every 70 frames all offsets go back to 0 and the wave restarts. The 34-step
                    // table, read at half speed, lasts 68 frames.
                    if (heightQ % 70 == 0) for (int i2Q = 0; i2Q < animOffsets.length; i2Q++) animOffsets[i2Q] = 0;
                } else {
                    wQ = new int[] { 0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3 };
                    // This is the same reset for the second table. It happens every 46 frames,
                    // while the 25-step table read at half speed would last 50 frames, so the last
                    // few steps are cut off.
                    if (heightQ % 46 == 0) for (int i2Q = 0; i2Q < animOffsets.length; i2Q++) animOffsets[i2Q] = 0;
                }
                for (int i2Q = 0; i2Q < animOffsets.length; i2Q++) {
                    int aQ = wQ[0];
                    if (animOffsets[i2Q] >= 0)
                        aQ = wQ.length > animOffsets[i2Q] / 2 ? wQ[animOffsets[i2Q] / 2] : wQ[wQ.length - 1];
                    if (gQ == 0) {
                        // Sprites are 48 px apart starting at x = 72. The table value is added to
                        // the base height, so each one bobs on its own offset.
                        buttons[gQ].frames[1].draw(g, i2Q * 48 + 72, (aQ + 85) + 12, buttons[gQ].image, i2Q);
                    } else {
                        buttons[gQ].frames[1].draw(g, i2Q * 48 + 72, (aQ + 90) + 12, buttons[gQ].image, i2Q);
                    }
                    animOffsets[i2Q]++;
                }
            } else if (gQ == 2) {
                GameState.drawNumber(g, game.fontSet, 1, Integer.MAX_VALUE, level, 49, 120, 77, 2);
                // At most 10 backlog entries are drawn. An empty backlog draws none.
                for (int i2Q = 0; i2Q < 10 && i2Q < game.backlog.size(); i2Q++) {
                    Figure entryQ = (Figure) game.backlog.elementAt(i2Q);
                    // Entries fan out from x = 110 in both directions. Odd indices go right and
                    // even ones go left: index 1 is at 128, index 2 at 92, index 3 at 146.
                    int xqQ = (i2Q + 1) / 2 * 18;
                    Figure.drawSpriteFrame(g, (i2Q % 2 == 1 ? 1 : -1) * xqQ + 110, 131,
                        entryQ.bodyIndex, entryQ.facing2, entryQ.capIndex, -1, 2, 0, 0);
                }
            }
            g.clearClip();

            if (gQ == 3) {
                if (pageIndex == 1) {
                    // On the second page of kind 3, the confirm button only appears after the last
                    // sparkle burst, at frame 78.
                    if (animTick >= 78) {
                        g.setColor(GameState.colorFill); g.fillRect(100f, 202f, 40f, 16f);
                        g.setColor(GameState.colorGray); g.drawString("了解", 120f, 204f, 2);
                        game.imageSetMain.frames[10].drawStill(g, 203f, 188f, game.imageSetMain.image);
                        game.imageSetMain.frames[6].drawStill(g, 143f, 210f, game.imageSetMain.image);
                        ButtonRenderer.setDefaultKey(2);
                    }
                } else if (animTick >= 17) {
                    game.imageSetMain.frames[10].drawStill(g, 203f, 188f, game.imageSetMain.image);
                    ButtonRenderer.setDefaultKey(2);
                }
            } else {
                if (animTick >= 17) {
                    game.imageSetMain.frames[10].drawStill(g, 203f, 188f, game.imageSetMain.image);
                    ButtonRenderer.setDefaultKey(2);
                }
                // The confirm button is only added on the last page. Earlier pages show just the
                // forward marker.
                if (animTick >= 17 && pageIndex >= hourlyIncome.length - 1) {
                    g.setColor(GameState.colorFill); g.fillRect(100f, 202f, 40f, 16f);
                    g.setColor(GameState.colorGray); g.drawString("了解", 120f, 204f, 2);
                    game.imageSetMain.frames[6].drawStill(g, 143f, 210f, game.imageSetMain.image);
                    ButtonRenderer.setDefaultKey(2);
                }
            }

        } else if (mode == 18) {
            // ---- キグルミ通信 ----
            Font fontMain = g.getFont();
            fontMain.setSize(12);
            g.setFont(fontMain);
            // triQ[4] gives the top of the list area that layoutSlots laid out. The scrolled text
            // below is placed against it.
            int[] triQ = layoutSlots(g, uploadSave("キグルミ通信"), 4, pageIndex, cursorCount);
            GameState.showHelp(g);
            g.setColor(GameState.colorBlue);
            drawPanel.frames[0].draw(g, 27f, 62f, drawPanel.image, 0);
            g.setColor(GameState.colorCream);
            if (Display.isStandard())
                g.drawString(description, 120f, 68f, 2);
            else
                g.drawScaledString(addMessage("9, , +1"), description, 120f, 68f, 2);
            // Each page scrolls the text by 6 lines of 18 px, so page 2 starts 216 px down.
            cursorWidget.drawScrolled(g, 41f, triQ[4] + 9, pageIndex * 18 * 6);
            ButtonRenderer.setKeys(Keys.of(2));
        } else if (mode == 19) {
            // ------------------------------------------------------------
            // モード19: 商品入れ替え確認
            // ------------------------------------------------------------
            game.drawWindow(g, 210, 132, 0, uploadSave("商品を入れ替え"));
            game.drawBox(g, 26, 95, 213, 158);
            if (game.depth == 0) {
                // A depth of 0 is drawn through a fixed call with the value 1 instead of using the
                // depth itself.
                GameState.drawNumber(g, game.fontSet, 23, 20, 1L, 21, 52, 79, 4);
            } else {
                GameState.drawNumber(g, game.fontSet, 23, Integer.MAX_VALUE, game.depth, 21, 52, 79, 4);
            }
            game.imageSetMain.frames[23].draw(g, 70f, 77f, game.imageSetMain.image, currentItemType.dodge);
            g.setColor(GameState.colorGray);
            g.drawString(currentItemType.title, 90f, 81f, 1);
            TextBox.drawText(g, uploadSave("商品を\n入れ替えますか？"), 26f, 100f, 187f, 58f,
                 Graphics.rgb(6, 6, 6), 6, 34);
            g.setColor(GameState.colorFill);
            g.fillRect(85f, 162f, 70f, 18f);
            g.setColor(GameState.colorGray);
            g.drawString("入れ替える", 120f, 165f, 2);

            ButtonRenderer.addButton(g, 2, 70, 150, 100, 40, 0);

        } else if (mode == 20) {
            // ------------------------------------------------------------
            // モード20: 商品の仕入れ設定
            // ------------------------------------------------------------
            game.drawWindow(g, 220, 180, 25, "商品の仕入れ設定");
            game.drawBox(g, 16, 78, 224, 203);

            Cell refQ = game.activeUnit;
            Machine devQ = refQ.machine;
            Unit aiQ = refQ.unit;
            if (refQ.target.count == 0) {
                GameState.drawNumber(g, game.fontSet, 23, 20, 1L, 21, 40, 62, 4);
            } else {
                GameState.drawNumber(g, game.fontSet, 23, Integer.MAX_VALUE, refQ.target.count, 21, 40, 62, 4);
            }

            int shadeQ = Graphics.rgb(211, 234, 255);
            int faceQ = Graphics.rgb(243, 249, 255);
            g.setColor(shadeQ); g.fillRect(24f, 83f, 64f, 60f);
            g.setColor(faceQ);  g.drawRect(25f, 84f, 61f, 57f);
            g.setColor(shadeQ); g.drawRect(24f, 144f, 190f, 54f);
            g.setColor(faceQ);  g.drawRect(25f, 145f, 188f, 52f);
            g.setColor(shadeQ); g.drawLine(24f, 163f, 214f, 163f);

            int accentQ = Graphics.rgb(164, 181, 204);
            int barOffQ = Graphics.rgb(234, 244, 255);
            int barOnQ = Graphics.rgb(192, 221, 255);
            // This value is computed and then discarded, so it has no effect on drawing.
            Graphics.rgb(145, 208, 249);
            g.setColor(accentQ);
            g.drawRect(90f, 84f, 124f, 18f);
            g.drawRect(90f, 102f, 124f, 18f);
            g.drawRect(90f, 120f, 124f, 18f);
            g.setColor(barOnQ);
            g.fillRect(91f, 85f, 47f, 16f);
            g.fillRect(91f, 103f, 47f, 16f);
            g.fillRect(91f, 121f, 47f, 16f);
            g.setColor(barOffQ);
            g.drawRect(91f, 85f, 47f, 16f);
            g.drawRect(91f, 103f, 47f, 16f);
            g.drawRect(91f, 121f, 47f, 16f);

            int[] pt0Q = devQ.currentPattern();
            // The machine is centred in the 64 px preview box using half its pattern width. For
            // example, a width of 30 gives x = 36 - 15 + 7 = 28.
            int x0Q = 36 - pt0Q[2] / 2 + 7;
            int y0Q = (pt0Q[3] / 2) + 97 + 7;
            devQ.draw(g, x0Q, y0Q);

            game.imageSetMain.frames[23].draw(g, 43f, 61f, game.imageSetMain.image, aiQ.dodge);

            if (cursor == 0) {
                g.setColor(GameState.colorFill); g.fillRect(60f, 62f, 76f, 15f);
            }
            g.setColor(GameState.colorGray);
            g.drawString(aiQ.title, 62f, 65f, 1);

            if (cursor == 0) game.imageSetMain.frames[6].drawStill(g, 139f, 70f, game.imageSetMain.image);

            game.imageSetMain.frames[104].draw(g, 154f, 61f, game.imageSetMain.image, aiQ.stage.type);
            game.imageSetMain.drawIcon(g, 171f, 64f, 34, 0);
            // Progress is in per-mille. It is shown full (1000) only once selected runs past the
            // last stage amount. Otherwise it is capped at 950, so a stage in progress never looks
            // complete.
            int grQ = 1000;
            if (aiQ.stage.selected < aiQ.stage.amounts.length) {
                // For example, 3 tries against an amount of 4 gives 750. 5 tries against 4 gives
                // 1250, which is then capped to 950.
                grQ = aiQ.stage.tries * 1000 / aiQ.stage.amounts[aiQ.stage.selected];
                if (grQ > 950) grQ = 950;
            }
            GameState.drawLayered(g, 171, 64, game.imageSetMain.frames[34], game.imageSetMain.image, 2, grQ, 1000);

            g.setColor(GameState.colorBlue);
            g.drawString("在庫", 113f, 87f, 2);
            g.drawString("価格", 113f, 105f, 2);
            g.drawString("仕入値", 113f, 123f, 2);

            // The first format argument changes when stock is 0, so an empty stock is drawn
            // differently from a counted one.
            int maxDigQ = refQ.stock == 0 ? 32 : 8;
            GameState.drawNumber(g, game.fontSet, maxDigQ, Integer.MAX_VALUE, refQ.stock, Integer.MAX_VALUE, 179, 88, 4);
            game.fontSet.frames[31].draw(g, 180f, 88f, game.fontSet.image, 0);
            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, refQ.cost, Integer.MAX_VALUE, 189, 88, 1);

            g.setColor(GameState.colorGray);
            g.drawString(formatMoney("円", refQ.getPrice(true)), 212f, 105f, 4);
            g.drawString(formatMoney("円", aiQ.getEffectiveMax()), 212f, 123f, 4);

            int moneyDigQ = GameState.glyphForStock(refQ.cost);
            game.imageSetMain.frames[109].draw(g, 141f, 87f, game.imageSetMain.image, moneyDigQ);
            int priceDigQ = GameState.glyphForPrice(refQ.getPrice(true));
            game.imageSetMain.frames[109].draw(g, 141f, 105f, game.imageSetMain.image, priceDigQ);
            int costDigQ = GameState.glyphForUnitCost(aiQ.getEffectiveMax());
            game.imageSetMain.frames[109].draw(g, 141f, 123f, game.imageSetMain.image, costDigQ);

            if (aiQ.canAct()) {
                ButtonRenderer.addButton(g, 3, 35, 47, 126, 40, 131072);
                if (Display.isStandard()) {
                    // The shared rect array is overwritten before each key button. Whatever holds
                    // rect when the call is made is the tap area used for that button.
                    rect[0] = 100; rect[1] = 146; rect[2] = 36; rect[3] = 16;
                    ButtonRenderer.addKeyButton(g, 3, 70, 131, 96, 30, 131073, Keys.of(256).withArea(rect));
                } else {
                    rect[0] = 122; rect[1] = 146; rect[2] = 36; rect[3] = 16;
                    ButtonRenderer.addKeyButton(g, 3, 93, 131, 96, 30, 131073, Keys.of(256).withArea(rect));
                }
                if (baseValue == 0) {
                    if (Display.isStandard()) {
                        rect[0] = 100; rect[1] = 164; rect[2] = 36; rect[3] = 16;
                        ButtonRenderer.addKeyButton(g, 3, 70, 160, 96, 20, 131074, Keys.of(256).withArea(rect));
                        // Only y changes here. The x, width and height set just above are reused
                        // for the second row.
                        rect[1] = 181;
                        ButtonRenderer.addKeyButton(g, 3, 70, 178, 96, 20, 131075, Keys.of(256).withArea(rect));
                    } else {
                        rect[0] = 122; rect[1] = 164; rect[2] = 36; rect[3] = 16;
                        ButtonRenderer.addKeyButton(g, 3, 93, 160, 96, 20, 131074, Keys.of(256).withArea(rect));
                        rect[1] = 181;
                        ButtonRenderer.addKeyButton(g, 3, 93, 178, 96, 20, 131075, Keys.of(256).withArea(rect));
                    }
                }
                if (Display.isStandard()) {
                    ButtonRenderer.addButton(g, 3, 40, 196, 76, 55, 131076);
                    ButtonRenderer.addButton(g, 3, 126, 196, 76, 55, 131077);
                } else {
                    ButtonRenderer.addButton(g, 3, 20, 196, 96, 55, 131076);
                    ButtonRenderer.addButton(g, 3, 126, 196, 96, 55, 131077);
                }

                // The label is picked by baseValue, so baseValue must be 0 or 1 here.
                String[] autoLblQ = { "する", "しない" };
                if (cursor == 1) {
                    g.setColor(GameState.colorFill);
                    if (Display.isStandard()) g.fillRect(100f, 146f, 36f, 16f);
                    else g.fillRect(122f, 146f, 36f, 16f);
                    if (Display.isStandard()) {
                        // animTick % 20 / 5 makes the arrows bob 0 to 3 px, stepping every 5
                        // frames. The left arrow moves outward, away from the value, as the right
                        // one does.
                        ButtonRenderer.addArrow(g, 18, 82 - animTick % 20 / 5, 154, game.imageSetMain.frames[4], 3, 16, Keys.of(4).withRepeat(60, 5, 20, 20));
                        ButtonRenderer.addArrow(g, 18, animTick % 20 / 5 + 146, 154, game.imageSetMain.frames[4], 1, 18, Keys.of(4).withRepeat(5, 60, 20, 20));
                    } else {
                        // The offsets add up to 110 - 6 = 104 and 175 - 6 = 181 on non-standard
                        // displays.
                        ButtonRenderer.addArrow(g, 18, 110 - animTick % 20 / 5 + 2 - 3 - 2 - 3, 154, game.imageSetMain.frames[4], 3, 16, Keys.of(4).withRepeat(60, 5, 20, 20));
                        ButtonRenderer.addArrow(g, 18, animTick % 20 / 5 + 175 + 2 - 3 - 2 - 3, 154, game.imageSetMain.frames[4], 1, 18, Keys.of(4).withRepeat(5, 60, 20, 20));
                    }
                }
                g.setColor(GameState.colorGray);
                g.drawString("自動入荷", 27f, 148f, 1);
                if (Display.isStandard()) g.drawString(autoLblQ[baseValue], 118f, 148f, 2);
                else g.drawString(autoLblQ[baseValue], 140f, 148f, 2);

                // The threshold and order rows are only drawn and made tappable while auto-restock
                // is on (baseValue 0).
                if (baseValue == 0) {
                    if (cursor != 1) {
                        if (cursor == 2) {
                            if (Display.isStandard()) { g.setColor(GameState.colorFill); g.fillRect(100f, 164f, 36f, 16f); }
                            else { g.setColor(GameState.colorFill); g.fillRect(122f, 164f, 36f, 16f); }
                        } else if (cursor == 3) {
                            if (Display.isStandard()) { g.setColor(GameState.colorFill); g.fillRect(100f, 181f, 36f, 16f); }
                            else { g.setColor(GameState.colorFill); g.fillRect(122f, 181f, 36f, 16f); }
                        }
                    }
                    if (Display.isStandard()) {
                        g.setColor(GameState.colorGray);
                        g.drawString("倉庫が", 27f, 166f, 1);
                        GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, level, Integer.MAX_VALUE, 129, 167, 4);
                        g.setColor(GameState.colorGray);
                        g.drawString("個以下で", 161f, 166f, 1);
                        GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, quantity, Integer.MAX_VALUE, 129, 184, 4);
                        g.setColor(GameState.colorGray);
                        g.drawString("発注", 161f, 183f, 1);
                    } else {
                        g.setColor(GameState.colorGray);
                        g.drawScaledString(addMessage("9, , +1"), "倉庫が", 27f, 166f, 1);
                        GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, level, Integer.MAX_VALUE, 151, 167, 4);
                        g.setColor(GameState.colorGray);
                        g.drawString("個以下で", 161f, 166f, 1);
                        GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, quantity, Integer.MAX_VALUE, 151, 185, 4);
                        g.setColor(GameState.colorGray);
                        g.drawStringWith(addMessage("9, , +1"), "発注", 188f, 183f, 1);
                    }
                    if (cursor != 1) {
                        if (cursor == 2) {
                            if (Display.isStandard()) {
                                ButtonRenderer.addArrow(g, 18, 80 - animTick % 20 / 5, 172, game.imageSetMain.frames[4], 3, 16, Keys.of(4).withRepeat(60, 5, 20, 20));
                                ButtonRenderer.addArrow(g, 18, animTick % 20 / 5 + 145, 172, game.imageSetMain.frames[4], 1, 18, Keys.of(4).withRepeat(5, 60, 20, 20));
                            } else {
                                ButtonRenderer.addArrow(g, 18, 110 - animTick % 20 / 5 + 2 - 3 - 2 - 3, 172, game.imageSetMain.frames[4], 3, 16, Keys.of(4).withRepeat(60, 5, 20, 20));
                                ButtonRenderer.addArrow(g, 18, animTick % 20 / 5 + 175 + 2 - 3 - 2 - 3, 172, game.imageSetMain.frames[4], 1, 18, Keys.of(4).withRepeat(5, 60, 20, 20));
                            }
                        } else if (cursor == 3) {
                            if (Display.isStandard()) {
                                // This row's arrows use a different last repeat argument (5) from
                                // the threshold row (20), so holding them behaves differently.
                                ButtonRenderer.addArrow(g, 18, 80 - animTick % 20 / 5, 188, game.imageSetMain.frames[4], 3, 16, Keys.of(4).withRepeat(60, 5, 20, 5));
                                ButtonRenderer.addArrow(g, 18, animTick % 20 / 5 + 145, 188, game.imageSetMain.frames[4], 1, 18, Keys.of(4).withRepeat(5, 60, 20, 5));
                            } else {
                                ButtonRenderer.addArrow(g, 18, 110 - animTick % 20 / 5 + 2 - 3 - 2 - 3, 189, game.imageSetMain.frames[4], 3, 16, Keys.of(4).withRepeat(60, 5, 20, 5));
                                ButtonRenderer.addArrow(g, 18, animTick % 20 / 5 + 175 + 2 - 3 - 2 - 3, 189, game.imageSetMain.frames[4], 1, 18, Keys.of(4).withRepeat(5, 60, 20, 5));
                            }
                        }
                    }
                } else {
                    g.setColor(GameState.colorDim);
                    g.drawString("自動注文を行っていません", 120f, 174f, 2);
                }

                g.setColor(GameState.colorFill);
                if (cursor == 4) {
                    if (Display.isStandard()) g.fillRect(40f, 204f, 76f, 16f);
                    else g.fillRect(20f, 204f, 96f, 16f);
                } else if (cursor == 5) {
                    if (Display.isStandard()) g.fillRect(126f, 204f, 76f, 16f);
                    else g.fillRect(126f, 204f, 96f, 16f);
                }
                g.setColor(GameState.colorGray);
                if (Display.isStandard()) {
                    g.drawString("追加注文", 78f, 206f, 2);
                    g.drawString("全体に適用", 164f, 206f, 2);
                } else {
                    g.drawString("追加注文", 68f, 206f, 2);
                    g.drawString("全体に適用", 174f, 206f, 2);
                }
            } else {
                // Items that can no longer act show only a close button, with the default key
                // bound to it. None of the edit controls are added.
                g.setColor(GameState.colorRed);
                g.drawString("製造中止中です", 120f, 174f, 2);
                g.setColor(GameState.colorFill); g.fillRect(92f, 204f, 56f, 16f);
                g.setColor(GameState.colorGray); g.drawString("閉じる", 120f, 206f, 2);
                ButtonRenderer.setDefaultKey(3);
            }

        } else if (mode == 21) {
            // ------------------------------------------------------------
            // モード21: 手動で注文
            // ------------------------------------------------------------
            game.drawWindow(g, 220, 135, 25, "手動で注文");
            game.drawBox(g, 18, 101, 219, 177);

            if (game.depth == 0) {
                GameState.drawNumber(g, game.fontSet, 23, 20, 1L, 21, 40, 85, 4);
            } else {
                GameState.drawNumber(g, game.fontSet, 23, Integer.MAX_VALUE, game.depth, 21, 40, 85, 4);
            }

            g.setColor(GameState.colorFill);
            if (cursor == 0) {
                // While highlightState is non-negative, the selected quantity is drawn in the
                // accent blue instead of the usual fill color.
                if (highlightState >= 0) g.setColor(Graphics.rgb(145, 208, 249));
                if (Display.isStandard()) g.fillRect(153f, 123f, 20f, 16f);
                else {
                    if (baseValue == 0) g.fillRect(157f, 123f, 26f, 16f);
                    else g.fillRect(158f, 123f, 20f, 16f);
                }
            } else if (cursor == 1) {
                if (Display.isStandard()) g.fillRect(80f, 179f, 82f, 16f);
                else g.fillRect(60f, 179f, 122f, 16f);
            } else if (cursor == 2) {
                g.fillRect(87f, 85f, 98f, 15f);
            }

            if (currentItemType != null) {
                if (baseValue == 0) {
                    game.imageSetMain.frames[23].draw(g, 69f, 84f, game.imageSetMain.image, currentItemType.dodge);
                    g.setColor(GameState.colorGray);
                    g.drawString(currentItemType.title, 89f, 87f, 1);
                } else {
                    game.imageSetMain.frames[104].draw(g, 69f, 84f, game.imageSetMain.image, currentItemType.stage.type);
                    g.setColor(GameState.colorGray);
                    if (Display.isStandard()) g.drawString(currentItemType.stage.name, 89f, 87f, 1);
                    else g.drawScaledString(addMessage("9, , +1"), currentItemType.stage.name, 89f, 87f, 1);
                }
            }

            g.setColor(GameState.colorBlue);
            int sumQ = 0, discQ = 0;
            if (baseValue == 0) {
                Font sf = g.getFont();
                sf.setSize(12);
                g.setFont(sf);
                g.drawString("仕入値", 55f, 107f, 1);
                int costDispQ = 0;
                // With no item type, the cost and total both stay 0, so the panel shows 0 yen and
                // no discount.
                if (currentItemType != null) { sumQ = currentItemType.getEffectiveMax() * level; costDispQ = currentItemType.getEffectiveMax(); }
                g.setColor(GameState.colorGray);
                if (Display.isStandard()) g.drawString(formatMoney("円", costDispQ), 185f, 107f, 4);
                else g.drawString(formatMoney("円", costDispQ), 180f, 107f, 4);
                g.setColor(GameState.colorBlue);
                g.drawString("注文数", 55f, 125f, 1);
                g.setColor(GameState.colorGray);
                if (Display.isStandard()) g.drawString(TextFormat.apply(uploadSave("<0>個"), String.valueOf(level)), 185f, 125f, 4);
                else g.drawString(TextFormat.apply(uploadSave("<0>個"), String.valueOf(level)), 180f, 125f, 4);
                GameState.showHelp(g);
                // The discount is 10% of the total, cut down to a whole yen. For example, a total
                // of 1234 gives 123 off.
                discQ = (int)(sumQ * 0.1);
            } else {
                if (Display.isStandard()) g.drawString("ﾒｰｶｰ設置済商品の一括発注", 120f, 107f, 2);
                else g.drawString("ﾒｰｶｰ設置済商品の一括発注", 117f, 107f, 2);
                g.setColor(GameState.colorBlue);
                if (Display.isStandard()) g.drawString(TextFormat.apply(uploadSave("注文 <0>商品"), String.valueOf(assignedList.size())), 55f, 125f, 1);
                else g.drawString(TextFormat.apply(uploadSave("注文 <0>商品"), String.valueOf(assignedList.size())), 35f, 125f, 1);
                g.setColor(GameState.colorGray);
                if (Display.isStandard()) {
                    g.drawString("" + level, 173f, 125f, 4);
                    g.drawString(TextFormat.apply(uploadSave("<0>個ずつ"), String.valueOf(level)), 209f, 125f, 4);
                } else {
                    g.drawString(TextFormat.apply(uploadSave("<0>個ずつ"), String.valueOf(level)), 202f, 125f, 4);
                }
                sumQ = 0;
                // In bulk mode the total and the discount cover every assigned cell at the same
                // quantity. An empty list gives 0 for both.
                for (int i3Q = 0; i3Q < assignedList.size(); i3Q++) {
                    Cell mItemQ = (Cell) assignedList.elementAt(i3Q);
                    sumQ += mItemQ.unit.getEffectiveMax() * level;
                    // The discount is cut down per item before it is added, so it can come out
                    // below 10% of the total. Two items at 15 yen each give 1 + 1 = 2, not 3.
                    discQ = (int)(mItemQ.unit.getEffectiveMax() * level * 0.1) + discQ;
                }
            }

            ButtonRenderer.addButton(g, 3, 62, 60, 148, 40, 131074);
            ButtonRenderer.addButton(g, 3, 103, 108, 90, 40, 131072);
            ButtonRenderer.addButton(g, 3, 60, 164, 120, 40, 131073);

            Font sf2 = g.getFont();
            sf2.setSize(12);
            g.setFont(sf2);
            g.setColor(GameState.colorBlue);
            Display.isStandard();
            g.drawString("割引", 55f, 143f, 1);
            // The discount is passed as a negative amount so that it is shown as a deduction.
            if (Display.isStandard()) g.drawString(formatMoney("円", -discQ), 185f, 143f, 4);
            else g.drawString(formatMoney("円", -discQ), 180f, 143f, 4);
            g.setColor(Graphics.rgb(164, 181, 204));
            g.drawLine(21f, 157f, 214f, 157f);
            g.setColor(GameState.colorGray);
            Display.isStandard();
            g.drawString("合計", 55f, 161f, 1);
            g.setColor(GameState.colorGray);
            if (baseValue == 0) {
                if (Display.isStandard()) g.drawString(formatMoney("円", sumQ - discQ), 185f, 161f, 4);
                else g.drawString(formatMoney("円", sumQ - discQ), 180f, 161f, 4);
            } else {
                if (Display.isStandard()) g.drawString(formatMoney("円", sumQ - discQ), 185f, 161f, 4);
                else g.drawString(formatMoney("円", sumQ - discQ), 180f, 161f, 4);
            }

            if (cursor == 0) {
                ButtonRenderer.addArrow(g, 18, 136 - animTick % 20 / 5, 130, game.imageSetMain.frames[4], 3, 16, Keys.of(4).withRepeat(60, 5, 20, 20));
                ButtonRenderer.addArrow(g, 18, animTick % 20 / 5 + 192, 130, game.imageSetMain.frames[4], 1, 18, Keys.of(4).withRepeat(5, 60, 20, 20));
            }
            g.setColor(GameState.colorGray);
            if (baseValue == 0) g.drawString("注文する", 120f, 182f, 2);
            else g.drawString("まとめて注文", 120f, 182f, 2);

            if (cursor == 0) {
                game.imageSetMain.frames[6].drawStill(g, 215f, 132f, game.imageSetMain.image);
            } else if (cursor == 1) {
                if (Display.isStandard()) game.imageSetMain.frames[6].drawStill(g, 159f, 188f, game.imageSetMain.image);
                else game.imageSetMain.frames[6].drawStill(g, 179f, 188f, game.imageSetMain.image);
            } else {
                game.imageSetMain.frames[6].drawStill(g, 203f, 94f, game.imageSetMain.image);
                ButtonRenderer.addArrow(g, 18, 58 - animTick % 20 / 5, 92, game.imageSetMain.frames[4], 3, 16, Keys.of(4).withRepeat(60, 5, 20, 20));
                ButtonRenderer.addArrow(g, 18, animTick % 20 / 5 + 186, 92, game.imageSetMain.frames[4], 1, 18, Keys.of(4).withRepeat(5, 60, 20, 20));
            }
            GameState.showHelp(g);

        } else if (mode == 22 || mode == 56) {
            // ------------------------------------------------------------
            // モード22/56: 情報表示 (22: 現在のセル, 56: selectedItem)
            // ------------------------------------------------------------
            Machine devX;
            // In mode 56 there is no cell, so refQ and aiQ stay null. Every use of them below is
            // guarded by a refQ null check or by mode == 22.
            Cell refQ;
            Unit aiQ;

            if (mode == 22) {
                refQ = game.activeUnit;
                devX = refQ.machine;
                aiQ = refQ.unit;
            } else {
                devX = selectedItem;
                refQ = null;
                aiQ = null;
            }

            game.drawWindow(g, 222, 180, 25, TextFormat.apply(uploadSave("<0>の情報"), devX.label));
            game.drawBox(g, 16, 78, 224, 219);

            if (mode == 22) {
                if (game.depth == 0) {
                    GameState.drawNumber(g, game.fontSet, 23, 20, 1L, 21, 40, 62, 4);
                } else {
                    GameState.drawNumber(g, game.fontSet, 23, Integer.MAX_VALUE, game.depth, 21, 40, 62, 4);
                }

                // The item row only appears for a machine in mode 0 that has a unit.
                if (devX.mode == 0 && aiQ != null) {
                    game.imageSetMain.frames[23].draw(g, 43f, 61f, game.imageSetMain.image, aiQ.dodge);
                    if (cursor == 2) {
                        g.setColor(GameState.colorFill); g.fillRect(60f, 62f, 76f, 15f);
                    }
                    g.setColor(GameState.colorGray);
                    g.drawString(aiQ.title, 63f, 64f, 1);
                    if (cursor == 2) game.imageSetMain.frames[6].drawStill(g, 139f, 70f, game.imageSetMain.image);
                    game.imageSetMain.frames[104].draw(g, 153f, 61f, game.imageSetMain.image, aiQ.stage.type);
                    game.imageSetMain.drawIcon(g, 171f, 64f, 34, 0);
                    int interQ = 1000;
                    if (aiQ.stage.selected < aiQ.stage.amounts.length) {
                        interQ = aiQ.stage.tries * 1000 / aiQ.stage.amounts[aiQ.stage.selected];
                        if (interQ > 950) interQ = 950;
                    }
                    GameState.drawLayered(g, 171, 64, game.imageSetMain.frames[34], game.imageSetMain.image, 2, interQ, 1000);
                    ButtonRenderer.addButton(g, 3, 40, 50, 100, 40, 131074);
                }
            }

            int absoPriceQ = 0;
            // With no cell, as in mode 56, the price stays 0. That hides the price rows and the
            // detail-page key button further down.
            if (refQ != null) {
                absoPriceQ = refQ.getPrice(true);
            }

            int lightQ = Graphics.rgb(211, 234, 255);
            int innerQ = Graphics.rgb(243, 249, 255);

            // Cells of kind 7, 11 or 12 show only the in-progress panel, with a single default
            // key, and skip both pages of stats.
            if (refQ != null && (refQ.kind == 7 || refQ.kind == 12 || refQ.kind == 11)) {
                g.setColor(lightQ); g.fillRect(88f, 83f, 64f, 60f);
                g.setColor(innerQ); g.drawRect(89f, 84f, 61f, 57f);
                g.setColor(lightQ); g.drawRect(24f, 144f, 191f, 55f);
                g.setColor(innerQ); g.drawRect(25f, 145f, 189f, 53f);
                int cDQ = game.imageSetSub.frames[Machine.codeE[0]].getBounds()[3] / 2 + 97 + 12 - 5;
                g.setClip(90f, 85f, 59f, 55f);
                game.imageSetSub.frames[Machine.codeE[0]].draw(g, 81f, cDQ, game.imageSetSub.image, 0);
                g.clearClip();
                TextBox.drawLabel(g, devX.note, 120, 170, GameState.colorGray, 34);
                g.setColor(GameState.colorGray);
                g.drawString("ただいま設置作業中", 120f, 202f, 2);
                ButtonRenderer.setDefaultKey(2);
            } else {
                if (pageIndex == 0) {
                    int accentQ = Graphics.rgb(164, 181, 204);
                    int barOffQ = Graphics.rgb(234, 244, 255);
                    int barOnQ = Graphics.rgb(192, 221, 255);
                    g.setColor(lightQ); g.fillRect(24f, 83f, 64f, 60f);
                    g.setColor(innerQ); g.drawRect(25f, 84f, 61f, 57f);

                    int[] pt0Q = devX.currentPattern();
                    int x0Q = 19;
                    int y0Q = (pt0Q[3] / 2) + 97 + 12 - 5;
                    // A machine whose two bonus fields are not both 1 is drawn 20 px further right
                    // and 7 px higher.
                    if (devX.bonusC != 1 || devX.bonusB != 1) { x0Q = 39; y0Q -= 7; }
                    g.setClip(26f, 85f, 59f, 55f);
                    devX.draw(g, x0Q, y0Q);
                    g.clearClip();
                    if (mode == 22 && devX.mode == 0) {
                        game.imageSetMain.frames[46].draw(g, 39f, 85f, game.imageSetMain.image, 0);
                        // aiQ is not null here, because this only runs in mode 22 with devX.mode
                        // 0, which means refQ.unit was read above.
                        if (aiQ.tier >= 5) {
                            // Tier 5 and above is shown as a fixed icon instead of a number.
                            game.imageSetMain.frames[61].draw(g, 57f, 86f, game.imageSetMain.image, 0);
                        } else {
                            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, aiQ.tier, Integer.MAX_VALUE, 71, 85, 4);
                        }
                    }

                    g.setColor(lightQ); g.drawRect(24f, 143f, 190f, 55f);
                    g.setColor(innerQ); g.drawRect(25f, 144f, 188f, 53f);
                    int vis0Q, gain0Q;
                    if (mode == 22) {
                        vis0Q = refQ.getVisitors(true);
                        gain0Q = refQ.getSales(true);
                    } else {
                        vis0Q = devX.countB;
                        gain0Q = devX.countC;
                    }
                    if (mode == 22 && devX.mode == 0) {
                        g.setColor(accentQ); g.drawRect(28f, 145f, 90f, 18f); g.drawRect(122f, 145f, 90f, 18f);
                        g.setColor(barOffQ); g.fillRect(29f, 146f, 38f, 17f); g.fillRect(123f, 146f, 38f, 17f);
                        g.setColor(barOnQ); g.fillRect(30f, 147f, 37f, 15f); g.fillRect(124f, 147f, 37f, 15f);
                        g.setColor(GameState.colorBlue);
                        if (Display.isStandard()) {
                            g.drawString("集客", 37f, 149f, 1);
                            GameState.drawNumber(g, game.fontSet, 1, Integer.MAX_VALUE, vis0Q, Integer.MAX_VALUE, 100, 150, 2);
                            g.drawString("売行", 131f, 149f, 1);
                            GameState.drawNumber(g, game.fontSet, 1, Integer.MAX_VALUE, gain0Q, Integer.MAX_VALUE, 194, 150, 2);
                        } else {
                            g.drawScaledString(addMessage("9, , +1"), "集客", 33f, 149f, 1);
                            GameState.drawNumber(g, game.fontSet, 1, Integer.MAX_VALUE, vis0Q, Integer.MAX_VALUE, 100, 150, 2);
                            g.drawScaledString(addMessage("9, , +1"), "売行", 124f, 149f, 1);
                            GameState.drawNumber(g, game.fontSet, 1, Integer.MAX_VALUE, gain0Q, Integer.MAX_VALUE, 194, 150, 2);
                        }
                        g.drawString(devX.note, 120f, 175f, 2);
                        int visGlyphQ = GameState.glyphForCount(vis0Q);
                        game.imageSetMain.frames[109].draw(g, 69f, 149f, game.imageSetMain.image, visGlyphQ);
                        int gainGlyphQ = GameState.glyphForCount(gain0Q);
                        game.imageSetMain.frames[109].draw(g, 163f, 149f, game.imageSetMain.image, gainGlyphQ);
                    } else {
                        TextBox.drawLabel(g, devX.note, 120, 170, GameState.colorGray, 34);
                    }

                    if (mode == 22 && devX.mode == 0) {
                        g.setColor(accentQ); g.drawRect(90f, 83f, 124f, 18f); g.drawRect(90f, 101f, 124f, 18f); g.drawRect(90f, 119f, 124f, 18f);
                        g.setColor(barOnQ); g.fillRect(91f, 84f, 47f, 16f); g.fillRect(91f, 102f, 47f, 16f); g.fillRect(91f, 120f, 47f, 16f);
                        g.setColor(barOffQ); g.drawRect(91f, 84f, 47f, 16f); g.drawRect(91f, 102f, 47f, 16f); g.drawRect(91f, 120f, 47f, 16f);
                        g.setColor(GameState.colorBlue);
                        g.drawString("陳列", 113f, 87f, 2); g.drawString("価格", 113f, 105f, 2); g.drawString("仕入値", 113f, 123f, 2);
                        int dCntQ = refQ.stock == 0 ? 32 : 8;
                        GameState.drawNumber(g, game.fontSet, dCntQ, Integer.MAX_VALUE, refQ.stock, Integer.MAX_VALUE, 179, 88, 4);
                        game.fontSet.frames[31].draw(g, 180f, 88f, game.fontSet.image, 0);
                        GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, refQ.cost, Integer.MAX_VALUE, 189, 88, 1);
                        g.setColor(GameState.colorGray);
                        g.drawString(formatMoney("円", absoPriceQ), 212f, 105f, 4);
                        g.drawString(formatMoney("円", aiQ.getEffectiveMax()), 212f, 123f, 4);
                        int costDigQ = GameState.glyphForStock(refQ.cost);
                        game.imageSetMain.frames[109].draw(g, 141f, 87f, game.imageSetMain.image, costDigQ);
                        int priceDigQ0 = GameState.glyphForPrice(absoPriceQ);
                        game.imageSetMain.frames[109].draw(g, 141f, 105f, game.imageSetMain.image, priceDigQ0);
                        int capDigQ = GameState.glyphForUnitCost(aiQ.getEffectiveMax());
                        game.imageSetMain.frames[109].draw(g, 141f, 123f, game.imageSetMain.image, capDigQ);
                    } else {
                        // Outside the sellable-cell case, the limit field is shown as the monthly
                        // upkeep.
                        int cRef3Q = devX.limit;
                        // The price and visitor rows are only shown for a positive price.
                        // Otherwise only the upkeep row is drawn.
                        if (absoPriceQ > 0) {
                            g.setColor(accentQ); g.drawRect(90f, 83f, 124f, 18f); g.drawRect(90f, 101f, 124f, 18f); g.drawRect(90f, 119f, 124f, 18f);
                            g.setColor(barOnQ); g.fillRect(91f, 84f, 47f, 16f); g.fillRect(91f, 102f, 47f, 16f); g.fillRect(91f, 120f, 47f, 16f);
                            g.setColor(barOffQ); g.drawRect(91f, 84f, 47f, 16f); g.drawRect(91f, 102f, 47f, 16f); g.drawRect(91f, 120f, 47f, 16f);
                            g.setColor(GameState.colorBlue);
                            g.drawString("価格", 113f, 87f, 2); g.drawString("維持/月", 113f, 105f, 2); g.drawString("集客", 113f, 123f, 2);
                            g.setColor(GameState.colorGray);
                            g.drawString(formatMoney("円", absoPriceQ), 212f, 87f, 4);
                            g.drawString(formatMoney("円", cRef3Q), 212f, 105f, 4);
                            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, vis0Q, Integer.MAX_VALUE, 211, 125, 4);
                            int visDig3Q = GameState.glyphForCount(vis0Q);
                            game.imageSetMain.frames[109].draw(g, 140f, 123f, game.imageSetMain.image, visDig3Q);
                        } else {
                            g.setColor(accentQ); g.drawRect(90f, 83f, 124f, 18f);
                            g.setColor(barOnQ); g.fillRect(91f, 84f, 47f, 16f);
                            g.setColor(barOffQ); g.drawRect(91f, 84f, 47f, 16f);
                            g.setColor(GameState.colorBlue);
                            g.drawString("維持/月", 113f, 87f, 2);
                            g.setColor(GameState.colorGray);
                            g.drawString(formatMoney("円", cRef3Q), 212f, 87f, 4);
                        }
                    }

                    if (mode == 22) {
                        if (devX.mode == 0) {
                            if (cursor != 2) {
                                g.setColor(GameState.colorFill);
                                if (cursor == 0) {
                                    if (Display.isStandard()) {
                                        g.fillRect(53f, 200f, 55f, 15f);
                                        game.imageSetMain.frames[6].drawStill(g, 113f, 208f, game.imageSetMain.image);
                                    } else {
                                        g.fillRect(25f, 200f, 91f, 15f);
                                        game.imageSetMain.frames[6].drawStill(g, 113f, 208f, game.imageSetMain.image);
                                    }
                                } else if (cursor == 1) {
                                    if (Display.isStandard()) {
                                        g.fillRect(137f, 200f, 55f, 15f);
                                        game.imageSetMain.frames[6].drawStill(g, 197f, 208f, game.imageSetMain.image);
                                    } else {
                                        g.fillRect(123f, 200f, 89f, 15f);
                                        game.imageSetMain.frames[6].drawStill(g, 218f, 208f, game.imageSetMain.image);
                                    }
                                }
                            }
                            g.setColor(GameState.colorGray);
                            if (Display.isStandard()) {
                                g.drawString("配置換え", 55f, 202f, 1);
                                g.drawString("商品強化", 141f, 202f, 1);
                            } else {
                                g.drawString("配置換え", 60f, 202f, 1);
                                g.drawString("商品強化", 145f, 202f, 1);
                            }
                            ButtonRenderer.addButton(g, 3, 40, 185, 80, 40, 131072);
                            ButtonRenderer.addButton(g, 3, 120, 185, 80, 40, 131073);
                        } else {
                            g.setColor(GameState.colorFill);
                            g.fillRect(83f, 200f, 72f, 15f);
                            g.setColor(GameState.colorGray);
                            g.drawString("配置換え", 120f, 202f, 2);
                            ButtonRenderer.addButton(g, 3, 70, 185, 100, 40, 131072);
                        }
                    } else {
                        g.setColor(GameState.colorFill); g.fillRect(83f, 200f, 72f, 15f);
                        g.setColor(GameState.colorGray); g.drawString("閉じる", 120f, 202f, 2);
                        ButtonRenderer.setDefaultKey(2);
                    }
                } else {
                    // Page 1 is the detail page. In mode 22 its values come from the cell, and in
                    // mode 56 from the machine itself.
                    int dvpQ, dvibQ, veanQ, vidsQ;
                    if (mode == 22) {
                        dvpQ = refQ.getCountD(); dvibQ = refQ.getValueA();
                        veanQ = refQ.getCountE(); vidsQ = refQ.getValueB();
                    } else {
                        dvpQ = devX.countD; dvibQ = devX.valueA;
                        veanQ = devX.countE; vidsQ = devX.valueB;
                    }
                    drawButtons(g, 22, 87);
                    drawValues(g, dvpQ, dvibQ, veanQ, vidsQ);
                    if (mode == 22) {
                        drawButtons(g, refQ.getSlotE(), 129);
                    } else {
                        drawButtons(g, devX.bonusStats, 129);
                    }
                }

                if (absoPriceQ > 0) {
                    // The page-switch key button is only added when the cell has a price. That
                    // means mode 56, which has no cell, cannot switch pages from this panel.
                    ButtonRenderer.addKeyButton(g, 12, 226, 79, 3, 139, 786432, Keys.ofAll(new int[] { 2, 1 }));
                }
            }

        } else {
            // ------------------------------------------------------------
            // その他のモード
            // ------------------------------------------------------------
            drawFrame(g);
        }
    }

    // ----------------------------------------------------------------
    // static factory
    // ----------------------------------------------------------------
    public static ShopScreen create(int ticketID, String msg) {
        GameState.getInstance();
        ShopScreen screen = new ShopScreen();
        // Mode 32 is not one of the panels handled in drawScreen, so this screen draws through
        // drawFrame.
        screen.mode = 32;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.message = msg;
        // The ticket id is kept in mode2.
        screen.mode2 = ticketID;
        return screen;
    }

    /** {値, 1} の組を末尾に追加 */
    private void addHistory(int bitField) {
        // A null list is treated as empty, so the first call creates a one-entry array.
        if (choiceSets == null) choiceSets = new int[0][];
        // The array grows by exactly one entry per call and every existing entry is copied, so
        // adding n entries costs O(n²) copies overall.
        int[][] tmp = new int[choiceSets.length + 1][];
        if (choiceSets.length > 0)
            System.arraycopy(choiceSets, 0, tmp, 0, choiceSets.length);
        // Each new entry is the given value paired with 1 and placed at the end. Earlier entries
        // keep their order.
        tmp[tmp.length - 1] = new int[] { bitField, 1 };
        choiceSets = tmp;
    }

}
