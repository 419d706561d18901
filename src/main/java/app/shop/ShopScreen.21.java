package app.shop;

import game.data.Entry;
import game.data.Item;
import game.data.Machine;
import game.data.StageData;
import game.unit.Room;
import game.unit.Unit;
import app.data.GameState;
import app.overlay.ButtonRenderer;
import java.util.Vector;

import ralrarex.android.ui.Effect;
import ralrarex.android.ui.FontStyle;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.TextFormat;
import ralrarex.android.util.Texts;

public final class ShopScreen extends BasePage {
    private Vector buildings;      // purchasable buildings
    public int mode2;                // sub-mode
    private GameState game;
    private String message;            // shop message text
    private int pageIndex;           // 0 = stats, 1 = price
    private SpriteSheet[] tabs;
    private int animTick;           // animation tick counter
    public int count;
    public Unit player;
    public Entry entry;
    public Room activeRoom;
    public int selection = -1;
    public int cursor;          // selected building

    private void drawSalesPage(Graphics g) {
        Machine mc = activeRoom.machine;

        game.drawTitle(g, 220, 180, 25, mc.name);
        game.drawPanel(g, 14, 62, 223, 219);

        // When the floor number is 0, the number is drawn in a different style, value 1 with
        // argument 20, instead of the floor number itself.
        if (activeRoom.floor.number == 0)
            GameState.drawNumber(g, game.numberSprites, 23, 20, 1L, 21, 45, 66, 4);
        else
            GameState.drawNumber(g, game.numberSprites, 23, Integer.MAX_VALUE, activeRoom.floor.number, 21, 37, 66, 4);
        Item ov = activeRoom.item;

        tabs[0].sprites[0].draw(g, 30.0F, 81.0F, tabs[0].palette, 0);
        tabs[0].sprites[5].draw(g, 84.0F, 84.0F, tabs[0].palette, 0);

        g.setColor(GameState.colorName);

        game.uiSprites.sprites[23].draw(g, 71.0F, 65.0F, game.uiSprites.palette, ov.icon);

        g.drawString(ov.name, 90.0F, 68.0F, 1);

        // The baseline is half the machine's bounds height plus 112. For example, a height of 40
        // gives 20+112=132.
        int by = mc.bounds()[3] / 2 + 108 - 10 + 14;
        mc.draw(g, 81, by);
        // Each machine kind takes its first sprite code from its own table and the palette from
        // the matching item field. Any other kind draws only the machine.
        if (mc.kind == 0) {
            int x = Machine.codeA[0];
            GameState.drawImage(g, 81, by, game.machineSprites.sprites[x], game.machineSprites.palette[ov.paletteA], 0);
        } else if (mc.kind == 1) {
            int x = Machine.codeB[0];
            GameState.drawImage(g, 81, by, game.machineSprites.sprites[x], game.machineSprites.palette[ov.paletteB], 0);
        } else if (mc.kind == 2) {
            int x = Machine.codeC[0];
            GameState.drawImage(g, 81, by, game.machineSprites.sprites[x], game.machineSprites.palette[ov.paletteC], 0);
        } else if (mc.kind == 3) {
            int x = Machine.codeD[0];
            GameState.drawImage(g, 81, by, game.machineSprites.sprites[x], game.machineSprites.palette[ov.paletteD], 0);
        }
        game.uiSprites.sprites[46].draw(g, 101.0F, 144.0F, game.uiSprites.palette, 0);

        // Ranks of 5 and above use a single sprite instead of a number.
        if (ov.rank >= 5)
            game.uiSprites.sprites[61].draw(g, 119.0F, 145.0F, game.uiSprites.palette, 0);
        else
            GameState.drawNumber(g, game.numberSprites, 8, Integer.MAX_VALUE, ov.rank, Integer.MAX_VALUE, 133, 144, 4);

        // animated sprites once the price animation has finished
        if (pageIndex == 1 && animTick >= 50) {
            // With animTick at 50 or more this cycles through frames 0..4, advancing every 5
            // ticks; for example, tick 63 gives 63/5=12, and 12%5=2.
            int anim = animTick / 5 % 5;
            game.uiSprites.sprites[95].draw(g, 169.0F, 152.0F, game.uiSprites.palette, anim, 2);
            game.uiSprites.sprites[95].draw(g, 169.0F, 152.0F, game.uiSprites.palette, anim, 0);
            game.uiSprites.sprites[96].draw(g, 187.0F, 152.0F, game.uiSprites.palette, anim, 2);
            game.uiSprites.sprites[96].draw(g, 187.0F, 152.0F, game.uiSprites.palette, anim, 0);
        } else {
            game.uiSprites.sprites[3].draw(g, 169.0F, 152.0F, game.uiSprites.palette, 0, 0);
            game.uiSprites.sprites[72].draw(g, 187.0F, 152.0F, game.uiSprites.palette, 0, 0);
        }

        Unit.draw(g, 54, 150, player.kind, player.frame, player.state, -1, 1, 1, 0);

        int c0, c1;
        {
            c0 = Graphics.rgb(209, 237, 254);
            c1 = Graphics.rgb(229, 246, 255);
        }

        if (pageIndex == 0) {
            // The bubble bobs between two y offsets, switching every 8 ticks.
            game.drawBubble(g, 55, 123 - animTick / 8 % 2, 58);

            // striped rows behind the stats
            for (int i = 0; i < 3; ++i) {
                if ((i % 2) == 0)
                    g.setColor(c0);
                else
                    g.setColor(c1);
                g.fillRect(17.0F, i * 17 + 163, 202.0F, 16.0F);
            }
            g.setColor(GameState.colorLabel);
            g.drawString("陳列数", 58.0F, 166.0F, 2);

            int dainsu = activeRoom.displayCount;
            int beforeScoreSold = activeRoom.displayMax() / 2;
            int beforeScore = activeRoom.displayPrevious();
            // When there are no previous stats, the change shown is the current count minus 5% of
            // half the maximum. For example, a max of 200 gives 100, and 100*5/100=5, so a count
            // of 30 shows 25.
            int change = dainsu - beforeScoreSold * 5 / 100;
            // Stored previous stats override the fallback. Index 0 is the display count, 1
            // attraction, 2 sales and 3 price.
            if (activeRoom.previousStats != null) {
                beforeScore = activeRoom.previousStats[0];
                change = dainsu - beforeScore;
                // A drop is shown as a positive value of half its size. For example, -7 becomes
                // 7/2=3 because integer division truncates.
                if (change < 0)
                    change = change * -1 / 2;
            }
            // The rows animate in sequence: rows start at tick 10, 20 and 30, each gets 10 ticks
            // of holding the old value, and then a 10-tick count-up.
            if (animTick >= 10 && animTick < 20) {
                GameState.drawNumber(g, game.numberSprites, 39, Integer.MAX_VALUE, beforeScore, Integer.MAX_VALUE, 116, 166, 4);
                // For the first 6 ticks of the hold phase, the change marker sits one pixel
                // higher, giving a small bounce.
                int yu = animTick - 10 < 6 ? -1 : 0;
                game.drawChange(g, change, 100, 0, 128, yu + 167, 1);
            } else if (animTick >= 20) {
                int _ps = animTick - 20;
                // Progress is clamped to the count-up length of 10, so the final value stays put
                // after the animation ends.
                if (_ps > 10) _ps = 10;
                game.drawCountUp(g, game.numberSprites, 39, beforeScore, dainsu, 116, 166, 4, _ps, 10);
                game.drawChange(g, change, 100, 0, 128, 167, 1);
                int id = GameState.displayRating(activeRoom.displayCount);
                game.uiSprites.sprites[109].draw(g, 174.0F, 166.0F, game.uiSprites.palette, id);
            }

            g.drawString("集客", 58.0F, 183.0F, 2);
            int iyu = activeRoom.attraction(false);
            int beforeScoreSoldY = activeRoom.attractionMax() / 2;
            int earlyScoreY = activeRoom.attractionPrevious();
            change = iyu - beforeScoreSoldY * 5 / 100;
            if (activeRoom.previousStats != null) {
                earlyScoreY = activeRoom.previousStats[1];
                change = iyu - earlyScoreY;
                if (change < 0)
                    change = change * -1 / 2;
            }
            if (animTick >= 20 && animTick < 30) {
                GameState.drawNumber(g, game.numberSprites, 39, Integer.MAX_VALUE, earlyScoreY, Integer.MAX_VALUE, 116, 183, 4);
                int yu = animTick - 20 < 6 ? -1 : 0;
                game.drawChange(g, change, 100, 0, 128, yu + 184, 1);
            } else if (animTick >= 30) {
                int _ps = animTick - 30;
                if (_ps > 10) _ps = 10;
                game.drawCountUp(g, game.numberSprites, 39, earlyScoreY, iyu, 116, 183, 4, _ps, 10);
                game.drawChange(g, change, 100, 0, 128, 184, 1);
                int id = GameState.rating(iyu);
                game.uiSprites.sprites[109].draw(g, 174.0F, 183.0F, game.uiSprites.palette, id);
            }

            g.drawString("売行", 58.0F, 200.0F, 2);
            int soldItemsRate = activeRoom.sales(false);
            int soldItemsPct = activeRoom.salesMax() / 2;
            int rateX = activeRoom.salesPrevious();
            change = soldItemsRate - soldItemsPct * 5 / 100;
            if (activeRoom.previousStats != null) {
                rateX = activeRoom.previousStats[2];
                change = soldItemsRate - rateX;
                if (change < 0)
                    change = change * -1 / 2;
            }
            if (animTick >= 30 && animTick < 40) {
                GameState.drawNumber(g, game.numberSprites, 39, Integer.MAX_VALUE, rateX, Integer.MAX_VALUE, 116, 200, 4);
                int yu = animTick - 30 < 6 ? -1 : 0;
                game.drawChange(g, change, 100, 0, 128, yu + 201, 1);
            } else if (animTick >= 40) {
                int _ps = animTick - 40;
                if (_ps > 10) _ps = 10;
                game.drawCountUp(g, game.numberSprites, 39, rateX, soldItemsRate, 116, 200, 4, _ps, 10);
                game.drawChange(g, change, 100, 0, 128, 201, 1);
                int id = GameState.rating(soldItemsRate);
                game.uiSprites.sprites[109].draw(g, 174.0F, 200.0F, game.uiSprites.palette, id);
            }

            // The stats page finishes its last count-up at tick 50, but the continue cue and
            // buttons appear from tick 40.
            if (animTick >= 40) {
                // The continue cue is hidden for 8 ticks out of every 64, which makes it blink.
                if ((animTick / 8) % 8 != 0)
                    game.uiSprites.sprites[10].draw(g, 211.0F, 207.0F, game.uiSprites.palette);

                ButtonRenderer.showButtons(2);
            }
        } else {
            // The bubble sprite appears only for ranks 0 and 1.
            if (ov.rank < 2) {
                game.uiSprites.sprites[67].draw(g, 55.0F, 123 - animTick / 8 % 2, game.uiSprites.palette, 0);
            }

            g.setColor(c0);
            g.fillRect(17.0F, 180.0F, 202.0F, 16.0F);
            g.setColor(GameState.colorLabel);
            g.drawString("価格", 34.0F, 183.0F, 2);

            int binCurPrice = activeRoom.price(false);
            // When no previous stats exist, the item's current price is used as the starting
            // value, so the change is measured against it.
            int n = ov.currentPrice();
            if (activeRoom.previousStats != null)
                n = activeRoom.previousStats[3];
            int baseItemPrice = ov.basePrice;
            int priceChange = binCurPrice - n;

            // The price page holds the old price up to tick 10, then counts up over 40 ticks,
            // reaching the new value at tick 50.
            if (animTick <= 10) {
                game.drawPrice(g, game.numberSprites, 39, Integer.MAX_VALUE, n, 45, 111, 183, 4, true);
                int yu = animTick < 6 ? -1 : 0;
                game.drawPriceChange(g, priceChange, 5000, 0, 122, yu + 184, 1, true);
            } else {
                int _ps = animTick - 10;
                // Clamped to the 40-tick count-up length.
                if (_ps > 40) _ps = 40;
                game.drawPriceCountUp(g, game.numberSprites, 39, Integer.MAX_VALUE, n, binCurPrice, 45, 111, 183, 4, _ps, 40, true);
                game.drawPriceChange(g, priceChange, 5000, 0, 122, 184, 1, true);
                int id = GameState.priceRating(binCurPrice);
                game.uiSprites.sprites[109].draw(g, 196.0F, 183.0F, game.uiSprites.palette, id);
            }

            // Ticks of 50 or more also trigger the animated sprites above the price, so the page
            // is finished at this point.
            if (animTick >= 50) {
                if ((animTick / 8) % 8 != 0)
                    game.uiSprites.sprites[10].draw(g, 211.0F, 207.0F, game.uiSprites.palette);

                ButtonRenderer.showButtons(2);
            }
        }
    }

    private void drawExpansionPage(Graphics g) {
        String dankai = Texts.get("増築");
        // The "n/total" counter and the arrows are shown only when more than one building can be
        // picked.
        if ((buildings.size() > 1))
            dankai = dankai + " " + (cursor + 1) + "/" + buildings.size();
        game.drawTitle(g, 220, 180, 25, dankai);

        game.drawPanel(g, 17, 77, 220, 198);

        // cursor must be within 0..buildings.size()-1, or elementAt throws.
        StageData dan = (StageData) buildings.elementAt(cursor);
        if (buildings.size() > 1) {
            // The arrows slide 0..3 pixels outward over a 20-tick cycle, 5 ticks per step.
            ButtonRenderer.drawArrow(g, 1, 24 - animTick % 20 / 5, 67, game.uiSprites.sprites[4], 3, 16);
            ButtonRenderer.drawArrow(g, 1, 208 + animTick % 20 / 5, 67, game.uiSprites.sprites[4], 1, 18);
        }

        g.setColor(GameState.colorHeader);
        g.fillRect(45.0F, 60.0F, 153.0F, 16.0F);
        g.setColor(GameState.colorText);
        g.drawString(dan.name, 50.0F, 62.0F, 1);

        // price, marked when it cannot be afforded
        {
            // The first entry of funds is compared with the cost. Costs are shown in units of
            // 10000, so 1250000 shows as 125.
            if (game.account.funds[0] < dan.cost)
                g.setColor(GameState.colorWarning);
            else
                g.setColor(GameState.colorLabel);
            g.drawString(BasePage.formatAmount("万円", dan.cost / 10000), 192.0F, 62.0F, 4);
        }

        // The clip limits the floor image, drawn at x 0, to the preview window. clearClip must
        // follow, or later drawing is cut off.
        g.setClip(39.0F, 84.0F, 160.0F, 68.0F);
        int overlayIndex = StageData.levels[dan.type];
        GameState.drawImage(g, 0, 84, game.floorSprites.sprites[1], game.floorSprites.palette[overlayIndex], 0);
        g.clearClip();

        {
            // ten grade markers, filled up to the building's grade
            int p3 = 62;
            for (int i = 0; i < 10; ++i) {
                // Markers with index below grade are drawn filled, using frame 0, and the rest are
                // drawn empty, using frame 1. A grade of 10 or more fills all ten.
                if (i < dan.grade)
                    game.uiSprites.sprites[17].draw(g, p3, 138.0F, game.uiSprites.palette, 0);
                else
                    game.uiSprites.sprites[17].draw(g, p3, 138.0F, game.uiSprites.palette, 1);
                p3 += 12;
            }
        }

        game.uiSprites.sprites[128].draw(g, 63.0F, 125.0F, game.uiSprites.palette, 0);
        // A count of 0 is drawn the same special way as floor 0 above.
        if (count == 0)
            GameState.drawNumber(g, game.numberSprites, 23, 20, 1L, 21, 22, 81, 1);
        else
            GameState.drawNumber(g, game.numberSprites, 23, Integer.MAX_VALUE, count, 21, 22, 81, 1);

        // Compact text uses a narrower label box and a shifted value box. The x positions below
        // must be kept in step with these widths.
        int boxh2 = 36;
        if (Texts.isCompact())
            boxh2 = 30;

        int divx2 = 53;
        if (Texts.isCompact())
            divx2 = 58;

        {
            int slight = Graphics.rgb(217, 223, 231);
            int slight2 = Graphics.rgb(255, 255, 255);
            int slight3 = Graphics.rgb(236, 242, 248);
            int slight4 = Graphics.rgb(245, 245, 241);

            g.setColor(slight);
            g.fillRect(24.0F, 156.0F, 94.0F, 18.0F);
            g.fillRect(120.0F, 156.0F, 94.0F, 18.0F);
            g.fillRect(24.0F, 174.0F, 94.0F, 18.0F);
            g.fillRect(120.0F, 174.0F, 94.0F, 18.0F);

            g.setColor(slight2);
            g.fillRect(25.0F, 157.0F, 92.0F, 16.0F);
            g.fillRect(121.0F, 157.0F, 92.0F, 16.0F);
            g.fillRect(25.0F, 175.0F, 92.0F, 16.0F);
            g.fillRect(121.0F, 175.0F, 92.0F, 16.0F);

            g.setColor(slight3);
            g.fillRect(26.0F, 158.0F, boxh2, 14.0F);
            g.fillRect(122.0F, 158.0F, boxh2, 14.0F);
            g.fillRect(26.0F, 176.0F, boxh2, 14.0F);
            g.fillRect(122.0F, 176.0F, boxh2, 14.0F);

            g.setColor(slight4);
            if (Texts.isCompact()) {
                g.fillRect(58.0F, 158.0F, divx2, 14.0F);
                g.fillRect(154.0F, 158.0F, divx2, 14.0F);
                g.fillRect(58.0F, 176.0F, divx2, 14.0F);
                g.fillRect(154.0F, 176.0F, divx2, 14.0F);
            } else {
                g.fillRect(63.0F, 158.0F, divx2, 14.0F);
                g.fillRect(159.0F, 158.0F, divx2, 14.0F);
                g.fillRect(63.0F, 176.0F, divx2, 14.0F);
                g.fillRect(159.0F, 176.0F, divx2, 14.0F);
            }

            g.setColor(GameState.colorLabel);
            if (Texts.isCompact()) {
                g.drawString("棚", 29.0F, 159.0F, 1);
                g.drawString("店員", 125.0F, 159.0F, 1);
                g.drawString("ﾃﾅﾝﾄ", 29.0F, 177.0F, 1);
                g.drawString("特典", 125.0F, 177.0F, 1);
            } else {
                g.drawStyledString(FontStyle.parse("9, -1, +1"), "棚", 29.0F, 159.0F, 1);
                g.drawStyledString(FontStyle.parse("9, +4, +1"), "店員", 125.0F, 159.0F, 1);
                g.drawStyledString(FontStyle.parse("9, -2, +1"), "ﾃﾅﾝﾄ", 29.0F, 177.0F, 1);
                g.drawStyledString(FontStyle.parse("9, +1, +1"), "特典", 125.0F, 177.0F, 1);
            }

            g.setColor(GameState.colorText);
            // The value column x positions depend on the text mode and line up with the boxes
            // drawn above.
            if (Texts.isCompact()) {
                g.drawString(TextFormat.fill(Texts.get("<0>個"), String.valueOf(dan.shelfCount)), 86.0F, 159.0F, 2);
                g.drawString(TextFormat.fill(Texts.get("<0>人"), String.valueOf(dan.staffCount)), 180.0F, 159.0F, 2);
                g.drawString(TextFormat.fill(Texts.get("<0>個"), String.valueOf(dan.tentCount)), 86.0F, 177.0F, 2);
                g.drawString(StageData.labels[dan.bonusType], 180.0F, 177.0F, 2);
            } else {
                g.drawString(TextFormat.fill(Texts.get("<0>個"), String.valueOf(dan.shelfCount)), 89.0F, 159.0F, 2);
                g.drawString(TextFormat.fill(Texts.get("<0>人"), String.valueOf(dan.staffCount)), 186.0F, 159.0F, 2);
                g.drawString(TextFormat.fill(Texts.get("<0>個"), String.valueOf(dan.tentCount)), 89.0F, 177.0F, 2);
                g.drawString(StageData.labels[dan.bonusType], 186.0F, 177.0F, 2);
            }
        }

        g.setColor(GameState.colorHint);
        g.drawString("フロアの種類を選んでください", 120.0F, 202.0F, 2);

        // The value 0x20000 is ORed into the cursor as a flag bit. The cursor index still sits in
        // the low bits.
        ButtonRenderer.drawSelection(g, 2, 17, 104, 220, 198, cursor | 0x20000);
    }

    // message page
    private void drawMessagePage(Graphics g) {
        game.drawTitle(g, 212, 113, 25, "メッセージ");

        game.drawPanel(g, 19, 97, 220, 183);

        SpriteSheet tab = tabs[0];
        tab.sprites[5].draw(g, 28.0F, 104.0F, tab.palette, 0);

        // mode2 picks the figure drawn beside the message. Values 3 and 4 share one sprite, and
        // any value outside 0..5 draws none.
        if (mode2 == 0) {
            tab.sprites[2].draw(g, 62.0F, 143.0F, tab.palette, 0);
        } else if (mode2 == 1) {
            game.uiSprites.sprites[44].draw(g, 54.0F, 135.0F, game.uiSprites.palette, 0);
        } else if (mode2 == 2) {
            // In mode2 2 the bubble alternates every 4 ticks, twice as fast as in mode2 5.
            game.drawBubble(g, 63, animTick / 4 % 2 + 133, 76);

            Effect.draw(g, animTick);
        } else if (mode2 == 3 || mode2 == 4) {
            game.uiSprites.sprites[44].draw(g, 54.0F, 135.0F, game.uiSprites.palette, 0);
        } else if (mode2 == 5) {
            tab.sprites[2].draw(g, 62.0F, 143.0F, tab.palette, 1);
            game.drawBubble(g, 63, animTick / 8 % 2 + 126, 76);
        }

        g.setColor(GameState.colorText);
        TextBox.draw(g, message, 104.0F, 104.0F, 112.0F, 72.0F, GameState.colorText,
                4, 34);

        game.uiSprites.sprites[10].draw(g, 209.0F, 173.0F, game.uiSprites.palette);

        ButtonRenderer.showButtons(2);
    }
}
