package app.shop;

import game.data.Message;
import game.data.Character;
import game.data.Shop;
import game.data.Unit;
import game.unit.Cell;
import app.data.GameState;
import app.overlay.ButtonRenderer;
import java.util.Vector;

import ralrarex.android.param.Params;
import ralrarex.android.ui.TextStyle;
import ralrarex.android.ui.TextBox;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.Template;
import ralrarex.android.util.TextUtil;

public final class ShopScreen extends BaseScene {

    private Vector flaggedItems;
    public int quantity;
    private GameState game;
    private int pageIndex;
    private int scrollOffset;
    private int tick;
    public Shop shop;
    public Unit[] slots;
    public int level;
    public Character player;
    public Cell activeRoom;
    public int selectedRow = -1;
    public int anchorX = -1;
    public int anchorHeight = -1;
    public int focusCol = -1;
    public int cursor;

    private void showAchievements(Graphics g) {
        int achieved = 0;
        // An entry counts as achieved once its selectedRow is set. -1 marks an entry that is not
        // yet achieved.
        for (int i = 0; i < flaggedItems.size(); i++) {
            if (((Message) flaggedItems.elementAt(i)).selectedRow != -1)
                achieved++;
        }
        game.drawTitledBox(g, 222, 180, 25,
                Template.format(TextUtil.convert("ﾄﾛﾌｨｰ一覧 <0>個達成"), String.valueOf(achieved)));
        game.drawFrame(g, 14, 61, 222, 202);
        int x0 = Graphics.rgb(255, 246, 214);
        int x1 = Graphics.rgb(222, 236, 234);
        g.setColor(x0);
        g.fillRect(18, 66, 199, 128);
        int yPos = 66;
        // at most four rows are visible, starting at the scroll offset
        for (int row = 0; row < flaggedItems.size(); row++) {
            if (row >= 4)
                break;
            int index = row + scrollOffset;
            g.setColor(x1);
            g.fillRect(19, yPos + 1, 198, 30);
            if (index >= flaggedItems.size()) {
                yPos += 32;
                continue;
            }
            Message obj = (Message) flaggedItems.elementAt(index);
            // The cursor is compared with the absolute list index, not the visible row. This keeps
            // the highlight on its entry while the list scrolls.
            if (index == cursor) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(18, yPos, 199, 32);
                g.setColor(GameState.colorGray);
                // Only the entry under the cursor shows its alternate text, in a fixed spot below
                // the list.
                g.drawString(obj.getAltText(), 120, 205, 2);
            }
            if (obj.selectedRow != -1) {
                game.imageSetMain.sprites[65].draw(g, 21, yPos, game.imageSetMain.image, 0);
                game.imageSetMain.sprites[1].draw(g, 29, yPos - 1, game.imageSetMain.image, obj.amount);
                if (obj.locked)
                    game.imageSetMain.sprites[120].draw(g, 21, yPos, game.imageSetMain.image, tick / 8 % 2);
                g.setColor(GameState.colorGray);
                g.drawString(Template.format(TextUtil.convert("<0>P"), String.valueOf(obj.kind)), 214, yPos + 18,
                        4);
                g.drawString("達成", 145, yPos + 18, 1);
                // Both stored values are zero-based, so one is added for display. A selectedRow of
                // 0 shows as 1.
                int year = obj.selectedRow + 1;
                int day = obj.selectedCol + 1;
                g.drawString(Template.format(TextUtil.convert("<0>年<1>月"), year + "\t" + day), 120, yPos + 18,
                        4);
            } else {
                game.imageSetMain.sprites[65].draw(g, 21, yPos, game.imageSetMain.image, 1);
                game.imageSetMain.sprites[1].draw(g, 28, yPos - 1, game.imageSetMain.image, 0);
                g.setColor(GameState.colorDisabled);
                g.drawString("―年―月", 120, yPos + 18, 4);
            }
            g.setColor(GameState.colorGray);
            g.drawString(obj.getText(), 130, yPos + 2, 2);
            // The button id puts the absolute index in the low bits, so a tap maps to the same
            // entry whatever the scroll offset.
            ButtonRenderer.addButton(g, 11, 18, yPos, 199, 32,
                    0x20000 | (scrollOffset + row));
            yPos += 32;
        }

        // The scroll bar gets the total entry count and the number of visible rows, 4.
        ButtonRenderer.addButton(g, 12, 224, 63, 3, 135, 262144,
                Params.of(
                        new int[] { flaggedItems.size(), 4,
                                131072 }));
    }

    private void showProfitTable(Graphics g) {
        String title = TextUtil.convert("本年度利益表")
                + " " + (pageIndex + 1) + "/2";
        game.drawTitledBox(g, 222, 180, 25, title);
        game.drawFrame(g, 16, 78, 222, 198);

        if (TextUtil.isAltLayout()) {
            // tick % 20 / 5 steps 0,1,2,3 over 20 ticks. The left arrow moves left and the right
            // arrow moves right by that amount, so both arrows pulse outward.
            ButtonRenderer.addSpriteButton(g, 1, 44 - tick % 20 / 5, 49,
                    game.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.addSpriteButton(g, 1, tick % 20 / 5 + 193, 49,
                    game.imageSetMain.sprites[4], 1, 18);
        } else {
            ButtonRenderer.addSpriteButton(g, 1, 34 - tick % 20 / 5, 50,
                    game.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.addSpriteButton(g, 1, tick % 20 / 5 + 203, 50,
                    game.imageSetMain.sprites[4], 1, 18);
        }
        Font font = g.getFont();
        font.setSize(12);
        g.setFont(font);
        g.setColor(GameState.colorGray);
        g.drawString(pageIndex == 0 ? "月間" : "年間", 40, 64, 1);
        g.drawString("収入", 115, 64, 1);
        g.drawString("支出", 175, 64, 1);

        int lineColor = Graphics.rgb(201, 255, 205);

        // Calculate monthly or yearly summary
        long income = 0L;
        long expense = 0L;
        // Page 0 reads ledger slots 18-29 and the other page reads 6-17. In each block the first
        // six are income and the next six are expense, in the same row order as the labels below.
        // Moving a label means moving its index in both the sum and the column.
        if (pageIndex == 0) {
            income += game.gameState.ledger[18];
            income += game.gameState.ledger[19];
            income += game.gameState.ledger[20];
            income += game.gameState.ledger[21];
            income += game.gameState.ledger[22];
            income += game.gameState.ledger[23];
            expense += game.gameState.ledger[24];
            expense += game.gameState.ledger[25];
            expense += game.gameState.ledger[26];
            expense += game.gameState.ledger[27];
            expense += game.gameState.ledger[28];
            expense += game.gameState.ledger[29];

        } else {
            income += game.gameState.ledger[6];
            income += game.gameState.ledger[7];
            income += game.gameState.ledger[8];
            income += game.gameState.ledger[9];
            income += game.gameState.ledger[10];
            income += game.gameState.ledger[11];
            expense += game.gameState.ledger[12];
            expense += game.gameState.ledger[13];
            expense += game.gameState.ledger[14];
            expense += game.gameState.ledger[15];
            expense += game.gameState.ledger[16];
            expense += game.gameState.ledger[17];
        }
        g.setColor(lineColor);
        g.drawLine(29, 94, 201, 94);
        g.drawLine(29, 110, 201, 110);
        g.drawLine(29, 126, 201, 126);
        g.drawLine(29, 142, 201, 142);
        g.drawLine(29, 158, 201, 158);
        g.drawLine(29, 174, 201, 174);
        g.drawLine(29, 190, 201, 190);
        g.setColor(GameState.colorBlue);

        g.drawString("商品", 29, 84, 1);
        g.drawString("設備", 29, 100, 1);
        g.drawString("ﾃﾅﾝﾄ", 29, 116, 1);
        g.drawString("ｲﾍﾞﾝﾄ", 29, 132, 1);
        g.drawString("人件費", 29, 148, 1);
        g.drawString("設置費", 29, 164, 1);
        g.drawString("合計", 29, 180, 1);
        g.setColor(GameState.colorIncome);

        // Income column values
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[18] / 10000L
                        : game.gameState.ledger[6] / 10000L),
                149, 84, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[19] / 10000L
                        : game.gameState.ledger[7] / 10000L),
                149, 100, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[20] / 10000L
                        : game.gameState.ledger[8] / 10000L),
                149, 116, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[21] / 10000L
                        : game.gameState.ledger[9] / 10000L),
                149, 132, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[22] / 10000L
                        : game.gameState.ledger[10] / 10000L),
                149, 148, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[23] / 10000L
                        : game.gameState.ledger[11] / 10000L),
                149, 164, 4);
        g.drawString(formatMoney("万", income / 10000L), 149, 180, 4);
        g.setColor(GameState.colorExpense);

        // Expense column values
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[24] / 10000L
                        : game.gameState.ledger[12] / 10000L),
                209, 84, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[25] / 10000L
                        : game.gameState.ledger[13] / 10000L),
                209, 100, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[26] / 10000L
                        : game.gameState.ledger[14] / 10000L),
                209, 116, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[27] / 10000L
                        : game.gameState.ledger[15] / 10000L),
                209, 132, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[28] / 10000L
                        : game.gameState.ledger[16] / 10000L),
                209, 148, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? game.gameState.ledger[29] / 10000L
                        : game.gameState.ledger[17] / 10000L),
                209, 164, 4);
        g.drawString(formatMoney("万", expense / 10000L), 209, 180, 4);
        g.setColor(GameState.colorBlue);
        g.drawString("ﾒﾀﾞﾙ", 25, 205, 1);
        g.drawString(
                GameState
                        .formatThousands(pageIndex == 0 ? (long) game.gameState.counters[28]
                                : game.gameState.counters[26]),
                88, 205, 4);
        g.drawString("来客", 121, 205, 1);
        long cust = pageIndex == 0 ? (long) game.gameState.counters[29]
                : game.gameState.counters[27];
        g.drawString(Template.format(TextUtil.convert("<0>人"), GameState.formatThousands(cust)), 215, 205,
                4);
        GameState.showHelp(g);
    }

    private void showCharacterSelect(Graphics g) {
        game.drawTitledBox(g, 220, 180, 25,
                Template.format(TextUtil.convert("<0>さん  をｺｰﾃﾞｨﾈｰﾄ"),
                        player.fullDisplayName()));
        game.drawFrame(g, 15, 62, 223, 200);
        game.drawButtonFrame(g, 15, 66, 203, 70, -1);

        int skinColor = Graphics.rgb(213, 175, 125);
        g.setColor(skinColor);
        g.fillRect(23, 77, 50, 50);
        game.imageSetMain.sprites[66].draw(g, 23, 77, game.imageSetMain.image, 1);
        // blend from the previous look to the new one for the first frames
        if (tick < 18
                && (anchorX != focusCol || selectedRow != anchorHeight)) {
            int oldMale, oldPhase;
            // Before tick 8 both sides of the blend use focusCol and anchorHeight. From tick 8 the
            // old side switches to anchorX and selectedRow.
            if (tick < 8) {
                oldMale = focusCol;
                oldPhase = anchorHeight;
            } else {
                oldMale = anchorX;
                oldPhase = selectedRow;
            }
            int newMale = focusCol;
            int newPhase = anchorHeight;
            int gen = player.effectiveFocus(false);
            int nyu = player.effectiveFocus(false);
            int pattern = 1;
            int skipLayer = 0;
            Character.drawAvatarLayers(g, 48, 121, newPhase, newMale, gen,
                    oldPhase, oldMale, nyu, pattern, skipLayer, tick);
        } else
            player.drawPalettes(g, player.effectiveFocus(false), anchorX,
                    selectedRow, 48, 121, 1);

        // Level counts for at most 90, and the combined rate is capped at 98. A total of 100 is
        // therefore never shown.
        int clampedLevel = level > 90 ? 90 : level;
        int bonus = calcStatAt(quantity);
        int totalPower = clampedLevel + bonus;
        if (totalPower > 98)
            totalPower = 98;
        // Tiers split at 20, 40, 60 and 80. For example, 45 gives tier 2 and 98 gives tier 4.
        int tier = totalPower <= 20 ? 0
                : totalPower <= 40 ? 1
                : totalPower <= 60 ? 2
                : totalPower <= 80 ? 3 : 4;
        game.drawItemCard(g, 48, 87, GameState.tierCards[tier]);
        TextBox.drawWrapped(g, shop.description, 80, 78, 135, 32,
                GameState.colorGray, 4, 33);
        int mx0 = Graphics.rgb(164, 197, 255);
        int mx1 = Graphics.rgb(36, 114, 255);
        int mx2 = Graphics.rgb(235, 255, 239);
        int x0 = Graphics.rgb(196, 233, 244);
        int x2 = Graphics.rgb(255, 255, 255);
        int x3 = Graphics.rgb(152, 152, 152);
        g.setColor(mx0);
        g.fillRect(85, 111, 120, 18);
        g.setColor(mx1);
        g.fillRect(86, 112, 48, 16);
        g.setColor(mx2);
        g.fillRect(134, 112, 70, 16);
        g.setColor(GameState.colorCream);
        if (TextUtil.isAltLayout())
            g.drawString("成功率", 112, 114, 2);
        else
            g.drawString("成功率", 110, 114, 2);
        // The rate is drawn right-aligned with the percent glyph placed just after it.
        GameState.drawNumber(g, game.fontSet, 39, Integer.MAX_VALUE, totalPower,
                Integer.MAX_VALUE, 176, 114, 4);
        game.fontSet.sprites[49].draw(g, 177, 115, game.fontSet.image, 0);
        g.setColor(x0);
        g.drawRect(22, 139, 187, 57);
        g.setColor(mx2);
        g.fillRect(23, 140, 64, 56);
        g.setColor(x2);
        g.fillRect(92, 140, 117, 56);
        g.setColor(x0);
        g.drawLine(87, 139, 87, 196);
        g.drawLine(91, 139, 91, 196);
        g.setColor(GameState.colorLabel);
        if (TextUtil.isAltLayout()) {
            g.drawString("ｺｰﾃﾞｨﾈｰﾄ1", 58, 144, 2);
            g.drawString("ｺｰﾃﾞｨﾈｰﾄ2", 58, 162, 2);
            g.drawString("ﾒﾀﾞﾙ使用量", 58, 180, 2);
        } else {
            g.drawString("ｺｰﾃﾞｨﾈｰﾄ1", 55, 144, 2);
            g.drawString("ｺｰﾃﾞｨﾈｰﾄ2", 55, 162, 2);
            g.drawString("ﾒﾀﾞﾙ使用量", 55, 180, 2);
        }
        ButtonRenderer.addButton(g, 2, 70, 200, 100, 30, 131075);
        int rowY = 140;
        // Each slot takes one 18-pixel row starting at 140. An empty slot shows a placeholder
        // label and a grey box instead of an icon.
        for (int slot = 0; slot < slots.length; slot++) {
            if (cursor == slot) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(93, rowY + 2, 114, 15);
            }
            Unit unit = slots[slot];
            String label;
            if (unit == null) {
                label = "指定なし";
                g.setColor(x3);
                g.fillRect(94, rowY + 1, 17, 17);
            } else {
                label = unit.title;
                game.imageSetMain.sprites[23].draw(g, 94, rowY + 2, game.imageSetMain.image,
                        unit.dodge);
            }
            g.setColor(GameState.colorGray);
            g.drawString(label, 114, rowY + 4, 1);
            if (cursor == slot)
                game.imageSetMain.sprites[6].draw(g, 210, rowY + 10, game.imageSetMain.image);
            // The slot index goes in the low bits of the button id, matching the cursor values
            // 0..slots.length-1.
            ButtonRenderer.addButton(g, 3, 73, rowY - 2, 154, 20,
                    0x20000 | slot);
            rowY += 18;
        }
        // This row is drawn directly after the slots. Cursor value 2 selects it, which lines up
        // with the slot rows only when there are two slots.
        if (cursor == 2) {
            g.setColor(GameState.colorHighlight);
            g.fillRect(93, rowY + 2, 114, 15);
            // While this row is selected, the arrows replace the row button and adjust the
            // quantity. They use the same pulsing offset as the page arrows.
            ButtonRenderer.addSpriteButton(g, 18, 120 - tick % 20 / 5, rowY + 4 + 5,
                    game.imageSetMain.sprites[4], 3, 16,
                    Params.obtain().set(40, 5, 20, 20));
            ButtonRenderer.addSpriteButton(g, 18, tick % 20 / 5 + 173, rowY + 4 + 5,
                    game.imageSetMain.sprites[4], 1, 18,
                    Params.obtain().set(5, 40, 20, 20));
        } else
            ButtonRenderer.addButton(g, 3, 73, rowY - 2, 154, 20,
                    131074);
        game.imageSetMain.sprites[59].draw(g, 137, 175, game.imageSetMain.image, 2);
        GameState.drawNumber(g, game.fontSet, 39, Integer.MAX_VALUE, quantity,
                Integer.MAX_VALUE, 160, 182, 2);
        // Cursor value 3 is the confirm button below the quantity row.
        if (cursor == 3) {
            g.setColor(GameState.colorHighlight);
            g.fillRect(88, 202, 62, 16);
            game.imageSetMain.sprites[6].draw(g, 155, 210, game.imageSetMain.image);
        }
        g.setColor(GameState.colorGray);
        g.drawStyledString(TextStyle.parse("12, , "), "決定する", 120, 205, 2);
    }
}
