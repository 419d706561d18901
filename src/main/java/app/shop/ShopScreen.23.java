package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.data.Character;
import game.unit.Board;
import ralrarex.android.input.HitArea;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextStyle;
import ralrarex.android.util.Localization;
import ralrarex.android.util.StringUtil;

public final class ShopScreen extends BaseScene {
    private GameState game;
    private int pageCount;
    private int scrollOffset;
    public Character player;
    public int[][] grid;
    public int[] costTable;
    int[] rect;
    public int cursor;

    private void drawPage(Graphics g) {
        game.drawTitledBox(g, 222, 180, 25, "店の情報");
        game.drawFrame(g, 14, 78, 222, 202);
        ButtonRenderer.draw(g, 12, 224, 78, 3, 125, 0x40000, HitArea.of(new int[]{pageCount + 4, 5}));
        game.imageSetMain.parts[104].draw(g, 21, 61, game.imageSetMain.sheet, 0);
        Font font = g.getFont();
        font.setSize(12);
        g.setFont(font);
        g.setColor(GameState.colorGray);
        g.drawText(game.shopInfo.names[0], 38, 64, 1);
        g.drawText(StringUtil.format(Localization.text("<0>年目"), String.valueOf(game.getAdjustedLevel())), 211, 64, 4);
        game.showHelp(g);
        String[] stringArray;
        int i;
        long balance;
        int i2;
        // scrollOffset selects the page: 0 is the summary, 1 the monthly chart, 2 the whole-shop
        // stats, and 3 or more one stats page per unlocked entry. Each branch returns on its own.
        if (scrollOffset == 0) {
            int frameColor;
            int cellColor;

            frameColor = Graphics.rgb(192, 220, 229);
            cellColor = Graphics.rgb(242, 252, 253);
            g.setColor(frameColor);
            g.fillRect(21, 124, 96, 18);
            g.fillRect(21, 141, 96, 18);
            g.fillRect(21, 158, 96, 18);
            g.fillRect(21, 175, 96, 18);
            g.fillRect(119, 124, 96, 18);
            g.fillRect(119, 141, 96, 18);
            g.fillRect(119, 158, 96, 18);
            g.fillRect(119, 175, 96, 18);
            g.setColor(cellColor);
            g.fillRect(22, 125, 94, 16);
            g.fillRect(22, 142, 94, 16);
            g.fillRect(22, 159, 94, 16);
            g.fillRect(22, 176, 94, 16);
            g.fillRect(120, 125, 94, 16);
            g.fillRect(120, 142, 94, 16);
            g.fillRect(120, 159, 94, 16);
            g.fillRect(120, 176, 94, 16);
            g.setColor(GameState.colorBlack);
            // Cursor 0 is the wide profit/upkeep box at the top, and cursors 1 to 4 are the
            // right-hand rows. The box width follows Localization.isWide(), so it must stay in
            // step with the rect set for the button below.
            if (cursor == 0) {
                if (Localization.isWide()) {
                    g.fillRect(93, 85, 120, 16);
                } else {
                    g.fillRect(133, 85, 80, 16);
                }
                game.imageSetMain.parts[6].draw(g, 218, 95, game.imageSetMain.sheet);
            } else {
                // Highlight rows are 17 px apart from y 126. For example, cursor 3 gives y = 2 *
                // 17 + 126 = 160.
                g.fillRect(174, (cursor - 1) * 17 + 126, 39, 14);
                game.imageSetMain.parts[6].draw(g, 218, (cursor - 1) * 17 + 133, game.imageSetMain.sheet);
            }
            stringArray = new String[4];
            stringArray[0] = "住民発見";
            stringArray[1] = "職業発見";
            stringArray[2] = "商品発見";
            stringArray[3] = "ﾄﾛﾌｨｰ数";
            // rect is a shared buffer that is rewritten before each button is drawn. Its values
            // here must match the highlight drawn for cursor 0.
            if (Localization.isWide()) {
                rect[0] = 93;
                rect[1] = 85;
                rect[2] = 120;
                rect[3] = 16;
            } else {
                rect[0] = 133;
                rect[1] = 85;
                rect[2] = 80;
                rect[3] = 16;
            }
            ButtonRenderer.draw(g, rect, HitArea.of(0x100).withRect(rect));
            i2 = 0;
            while (i2 < 4) {
                rect[0] = 174;
                rect[1] = i2 * 17 + 126;
                rect[2] = 39;
                rect[3] = 14;
                // The id i2 + 1 (flagged 0x20000) lines up with cursor values 1 to 4. Cursor 0 is
                // the box button drawn above.
                ButtonRenderer.draw(g, 3, 119, i2 * 18 + 124, 96, 18, i2 + 1 | 0x20000, HitArea.of(0x100).withRect(rect));
                i2 += 1;
            }
            g.setColor(GameState.colorBlue);
            if (Localization.isWide()) {
                g.drawText("利益/年", 81, 88, 4);
                g.drawText("維持費/月", 81, 107, 4);
            } else {
                g.drawText("利益/年", 121, 88, 4);
                g.drawText("維持費/月", 121, 107, 4);
            }
            if (Localization.isWide()) {
                g.drawText("棚設置", 26, 127, 1);
                g.drawText("店員数", 26, 144, 1);
                g.drawText("ﾒｰｶｰ数", 26, 161, 1);
                g.drawText("清潔平均", 26, 178, 1);
                g.drawText("住民発見", 123, 127, 1);
                g.drawText("職業発見", 123, 144, 1);
                g.drawText("商品発見", 123, 161, 1);
                g.drawText("ﾄﾛﾌｨｰ数", 123, 178, 1);
            } else {
                g.drawStyledText(TextStyle.parse("9, , +1"), "棚設置", 26, 127, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "店員数", 26, 144, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "ﾒｰｶｰ数", 26, 161, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "清潔平均", 26, 178, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "住民発見", 123, 127, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "職業発見", 123, 144, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "商品発見", 123, 161, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "ﾄﾛﾌｨｰ数", 123, 178, 1);
            }
            // Upkeep is the sum of the two game totals and is always drawn in gray, unlike the
            // balance.
            long upkeep = game.sumAllValues() + game.sumGridValue();
            // income entries 6..11 minus expense entries 12..17
            balance = 0;
            balance += game.shopInfo.ledger[6];
            balance += game.shopInfo.ledger[7];
            balance += game.shopInfo.ledger[8];
            balance += game.shopInfo.ledger[9];
            balance += game.shopInfo.ledger[10];
            balance += game.shopInfo.ledger[11];
            balance -= game.shopInfo.ledger[12];
            balance -= game.shopInfo.ledger[13];
            balance -= game.shopInfo.ledger[14];
            balance -= game.shopInfo.ledger[15];
            balance -= game.shopInfo.ledger[16];
            balance -= game.shopInfo.ledger[17];
            // A negative balance is drawn in red. The color is reset to gray right after.
            if (balance < 0) {
                g.setColor(GameState.colorRed);
            } else {
                g.setColor(GameState.colorGray);
            }
            g.drawText(BaseScene.formatMoney("円", balance), 208, 88, 4);
            g.setColor(GameState.colorGray);
            g.drawText(BaseScene.formatMoney("円", upkeep), 208, 107, 4);
            int makerCount;

            makerCount = 0;
            i2 = 0;
            // Counts only units whose active flag is set. An empty units array shows 0.
            while (i2 < game.units.length) {
                makerCount = game.units[i2].active ? makerCount + 1 : makerCount;
                i2 += 1;
            }
            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, game.countIdleActors(), Integer.MAX_VALUE, 109, 128, 4);
            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, game.countSquadMembers(), Integer.MAX_VALUE, 109, 145, 4);
            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, makerCount, Integer.MAX_VALUE, 109, 162, 4);
            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, game.getAverageSample(), Integer.MAX_VALUE, 109, 179, 4);
            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, game.countActiveAgents(), Integer.MAX_VALUE, 207, 128, 4);
            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, game.countItems(), Integer.MAX_VALUE, 207, 145, 4);
            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, game.countRoutes(), Integer.MAX_VALUE, 207, 162, 4);
            GameState.drawNumber(g, game.fontSet, 8, Integer.MAX_VALUE, game.countMissions(), Integer.MAX_VALUE, 207, 179, 4);
            Font font2 = g.getFont();
            font2.setSize(12);
            g.setFont(font2);
            g.setColor(GameState.colorGray);
            g.drawTextMarkup("<co=0070c0>上下</co>で移動 <co=0070c0>決定ｷｰ</co>で情報", 120, 205, 2);
            game.showHelp(g);
            return;
        } else if (scrollOffset == 1) {
            int borderOuter;
            int borderInner;
            int borderBlue;
            int lineColor;
            int labelColor;
            int highlightOuter;
            int chartBackground;
            int stripeEven;

            borderOuter = Graphics.rgb(212, 212, 212);
            borderInner = Graphics.rgb(233, 233, 233);
            borderBlue = Graphics.rgb(119, 152, 255);
            lineColor = Graphics.rgb(142, 204, 206);
            labelColor = Graphics.rgb(208, 234, 235);
            highlightOuter = Graphics.rgb(255, 179, 197);
            int highlightInner = Graphics.rgb(255, 212, 222);
            chartBackground = Graphics.rgb(255, 250, 198);
            stripeEven = Graphics.rgb(234, 232, 230);
            int stripeOdd = Graphics.rgb(247, 249, 251);
            g.setColor(borderOuter);
            g.fillRect(28, 83, 182, 66);
            g.setColor(borderInner);
            g.fillRect(29, 84, 180, 64);
            g.setColor(borderBlue);
            g.fillRect(30, 85, 178, 62);
            g.setColor(chartBackground);
            g.fillRect(31, 86, 176, 60);
            g.setColor(lineColor);
            g.drawLine(30, 136, 207, 136);
            // largest absolute monthly value, at least 10000
            long maxValue = 10000;
            int index = 0;
            while (index < game.timers.length) {
                long value = game.timers[index];
                long larger;

                // Values are compared by magnitude, so losses and profits share one scale.
                if (value < 0) {
                    value *= -1;
                }
                larger = maxValue;
                if (maxValue < value) {
                    larger = value;
                }
                index += 1;
                maxValue = larger;
            }
            // This starts one month back because the loop increments before drawing. With dates[5]
            // = 3, month starts at 2 and the first column shows label 3. The next columns show 4,
            // 5, and so on, wrapping after 11 to 0.
            int month = (game.shopInfo.dates[5] + 11) % 12;
            int column = 0;
            int x = 49;
            // There are 12 columns, each 13 px wide, starting at x 49. barX is computed again from
            // column and always equals x.
            while (column < 12) {
                g.setColor(labelColor);
                g.fillRect(x, 137, 13, 9);
                // Stripes alternate so that column 0 gets stripeOdd and column 1 gets stripeEven.
                g.setColor(new int[]{stripeEven, stripeOdd}[(column + 1) % 2]);
                g.fillRect(x + 1, 137, 11, 9);
                month = (month + 1) % 12;
                game.fontSet.parts[33].draw(g, x, 138, game.fontSet.sheet, month);
                long value = game.timers[column];
                int negative = 0;
                if (value < 0) {
                    negative = 1;
                    value *= -1;
                }
                // Height is value/maxValue in thousandths, scaled to 48 px. For example, with
                // value 5000 and maxValue 20000: 1000 * 5000 / 20000 = 250, and 250 * 48 / 1000 =
                // 12 px. Bars grow upward from the baseline at y 136.
                int barHeight = (int) ((((1000 * value) / maxValue) * 48) / 1000);
                // Any nonzero month gets at least 1 px, so it still shows against an empty month.
                if (barHeight == 0 && value > 0) {
                    barHeight = 1;
                }
                int barX = column * 13 + 49;
                // Losses use draw variant 1 and profits variant 0. Both are drawn at the same
                // height, by magnitude.
                if (negative == 1) {
                    game.drawLayered(g, barX + 2, 136 - barHeight, game.imageSetMain.parts[45], game.imageSetMain.sheet, 1, 1000, (int) ((1000 * value) / maxValue));
                } else {
                    game.drawLayered(g, barX + 2, 136 - barHeight, game.imageSetMain.parts[45], game.imageSetMain.sheet, 0, 1000, (int) ((1000 * value) / maxValue));
                }
                if (column == cursor) {
                    long magnitude;

                    magnitude = game.timers[column];
                    if (magnitude < 0) {
                        magnitude *= -1;
                    }
                    // Bars under 30% of the scale get a short highlight from y 108. Taller bars
                    // get the full-height box from y 85, so the frame always encloses the bar.
                    if (((100 * magnitude) / maxValue) < 30) {
                        g.setColor(highlightOuter);
                        g.drawBox(x - 1, 108, 13, 38);
                        g.setColor(highlightInner);
                        g.drawBox(x, 109, 11, 36);
                    } else {
                        g.setColor(highlightOuter);
                        g.drawBox(x - 1, 85, 13, 61);
                        g.setColor(highlightInner);
                        g.drawBox(x, 86, 11, 59);
                    }
                }
                // The month button id is 0x150000 ORed with the column index 0 to 11.
                ButtonRenderer.draw(g, 27, x, 55, 13, 120, 0x150000 | column);
                column += 1;
                x += 13;
            }
            g.setColor(labelColor);
            // This extra cell left of the first column uses stripeEven and label frame 12, outside
            // the 0 to 11 month range.
            g.fillRect(36, 137, 13, 9);
            g.setColor(new int[]{stripeEven, stripeOdd}[0]);
            g.fillRect(37, 137, 11, 9);
            game.fontSet.parts[33].draw(g, 36, 138, game.fontSet.sheet, 12);
            g.setColor(GameState.colorBlue);
            // This matches the label of the cursor column: (dates[5] + cursor) % 12 is the same
            // value the loop drew for that column. The +1 below turns the 0-based index into a
            // calendar month.
            month = (game.shopInfo.dates[5] + cursor) % 12;
            if (Localization.isWide()) {
                g.drawStyledText(TextStyle.parse("12, ,"), StringUtil.format(Localization.text("<0>月の利益"), String.valueOf(month + 1)), 97, 149, 4);
                g.drawStyledText(TextStyle.parse("12, ,"), "最高利益/月", 97, 165, 4);
                g.drawStyledText(TextStyle.parse("12, ,"), "ﾗﾝｷﾝｸﾞ", 97, 181, 4);
            } else {
                g.drawStyledText(TextStyle.parse("11, , +2"), StringUtil.format(Localization.text("<0>月の利益"), String.valueOf(month + 1)), 130, 149, 4);
                g.drawStyledText(TextStyle.parse("11, , +2"), "最高利益/月", 130, 165, 4);
                g.drawStyledText(TextStyle.parse("11, , +2"), "ﾗﾝｷﾝｸﾞ", 130, 181, 4);
            }
            // The sign of the selected month decides red or gray, just as for the summary balance.
            if (game.timers[cursor] < 0) {
                g.setColor(GameState.colorRed);
            } else {
                g.setColor(GameState.colorGray);
            }
            g.drawStyledText(TextStyle.parse("11, , +2"), BaseScene.formatMoney("円", game.timers[cursor]), 210, 149, 4);
            g.setColor(GameState.colorGray);
            g.drawStyledText(TextStyle.parse("11, , +2"), BaseScene.formatMoney("円", game.getTotalCash()), 210, 165, 4);
            // Integer.MAX_VALUE marks that there is no rank, so 圏外 is shown in the disabled color
            // instead of a number.
            if (game.getTimerPoints() == Integer.MAX_VALUE) {
                g.setColor(GameState.colorDisabled);
                g.drawStyledText(TextStyle.parse("11, , +2"), "圏外", 210, 181, 4);
            } else {
                g.setColor(GameState.colorGray);
                g.drawStyledText(TextStyle.parse("11, , +2"), StringUtil.format(Localization.text("<0>位"), GameState.formatThousands((long) game.getTimerPoints())), 210, 181, 4);
            }
            Font font2 = g.getFont();
            font2.setSize(12);
            g.setFont(font2);
            g.setColor(GameState.colorGray);
            g.drawTextMarkup("<co=0070c0>上下</co>で移動 <co=0070c0>左右</co>で月の変更", 120, 205, 2);
            game.showHelp(g);
            return;
        } else if (scrollOffset == 2) {
            g.setColor(GameState.colorBlue);
            g.drawStyledText(TextStyle.parse("12, ,"), "店舗全体の相性", 24, 88, 1);
            drawStats(g, costTable, 106);
            g.setColor(GameState.colorGray);
            Font font2 = g.getFont();
            font2.setSize(12);
            g.setFont(font2);
            g.drawTextMarkup("<co=0070c0>上下</co>で移動", 120, 205, 2);
            game.showHelp(g);
            return;
        } else {
            // pages from 3 on show the (scrollOffset - 3)-th unlocked entry; falls back to 0
            i2 = scrollOffset - 3;
            i = 0;
            while (true) {
                // If there are fewer unlocked entries than the page asks for, i resets to 0 and
                // entry 0 is shown whether it is unlocked or not.
                if (i >= game.battles.length) {
                    i = 0;
                    break;
                }
                if (game.battles[i].unlocked && --i2 < 0) {
                    break;
                }
                i += 1;
            }
            g.setColor(GameState.colorBlue);
            Font font4 = g.getFont();
            font4.setSize(12);
            g.setFont(font4);
            // i also indexes Board.NAMES and grid, so both need at least as many entries as
            // game.battles.
            g.drawText(StringUtil.format(Localization.text("<0>の相性"), Board.NAMES[i]), 24, 88, 1);
            game.showHelp(g);
            drawStats(g, grid[i], 106);
            Font font4a = g.getFont();
            font4a.setSize(12);
            g.setFont(font4a);
            g.setColor(GameState.colorGray);
            g.drawTextMarkup("<co=0070c0>上下</co>で移動", 120, 205, 2);
            game.showHelp(g);
            return;
        }
    }
}
