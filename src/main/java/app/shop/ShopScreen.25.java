package app.shop;

import java.util.Vector;

import data.GameState;
import ralrarex.android.pack.Packer;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.FontStyle;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ImageSet;
import ralrarex.android.ui.RichText;
import ralrarex.android.util.Lang;
import ralrarex.android.util.TextFormat;
import game.unit.CharEntry;
import game.data.Character;
import game.data.EventScript;
import app.overlay.ButtonRenderer;

public final class ShopScreen extends BasePage
{
    private void drawTradeDetail(Graphics graphics)
    {
        // The title depends on isRepeat. The "n/m" page counter is added only when there is more
        // than one entry to page through.
        String tradeTitle = selectedEntry.isRepeat
                ? Lang.translate("メーカー詳細")
                : Lang.translate("ﾒｰｶｰと交渉");
        if (entries2.size() > 1)
            tradeTitle = tradeTitle + " " + (cursor + 1) + "/" + entries2.size();
        game.drawTitledBox(graphics, 222, 180, 25, tradeTitle);
        if (entries2.size() > 1)
        {
            // animTick % 20 / 5 steps through 0 to 3, so the two arrows move 3 pixels toward and
            // away from each other.
            ButtonRenderer.drawArrow(graphics, 1, 44 - animTick % 20 / 5, 49, game.imageSetMain.images[4], 3, 16);
            ButtonRenderer.drawArrow(graphics, 1, animTick % 20 / 5 + 193, 49, game.imageSetMain.images[4], 1, 18);
        }

        int white = Graphics.rgb(255, 255, 255);
        int lightBlue = Graphics.rgb(197, 219, 255);
        int paleYellow = Graphics.rgb(255, 233, 159);
        int darkGold = Graphics.rgb(156, 109, 7);

        if (selectedEntry.isRepeat)
        {
            game.drawFrame(graphics, 14, 78, 222, 141);
            game.drawFrame(graphics, 14, 142, 222, 200);
            Vector agents = game.collectUnitsFor(selectedEntry);
            game.imageSetMain.images[104].draw(graphics, 17.0F, 61.0F, game.imageSetMain.sheet, selectedEntry.type);
            graphics.setColor(GameState.colorGray);
            graphics.drawString(selectedEntry.name, 37.0F, 64.0F, 1);
            if (Lang.useWideLayout())
                graphics.drawString(TextFormat.format(Lang.translate("提供 <0>品"), String.valueOf(agents.size())), 219.0F, 64.0F, 4);
            else
                graphics.drawString(TextFormat.format(Lang.translate("提供 <0>品"), String.valueOf(agents.size())), 211.0F, 64.0F, 4);
            // The clip limits the banner image to the 47-pixel strip starting at y 90. clearClip
            // must follow before anything else is drawn.
            graphics.setClip(0.0F, 90.0F, DrawMode.fillColor, 47.0F);
            buttons[0].images[0].draw(graphics, 28.0F, 90.0F, buttons[0].sheet, 0);
            graphics.clearClip();
            // When flags[1] is 1, the white fill is drawn semi-transparently. Blending must be
            // reset right afterward, or every following draw would be blended too.
            if (game.saveData.flags[1] == 1)
                graphics.setBlend(1, 127, 128);
            graphics.setColor(white);
            graphics.fillRect(19.0F, 84.0F, 196.0F, 53.0F);
            if (game.saveData.flags[1] == 1)
                graphics.setBlend(0, 255, 0);
            game.drawBorder(graphics, 14, 84, 186, 39, -1, 1);
            graphics.setColor(GameState.colorGray);
            graphics.drawString(selectedEntry.names[0], 112.0F, 88.0F, 2);
            graphics.drawString(selectedEntry.names[1], 112.0F, 102.0F, 2);
            game.characters[selectedEntry.startFrame].drawFigureAt(graphics, 209, 132);
            if (game.saveData.flags[1] == 1)
                graphics.setBlend(1, 127, 128);
            graphics.setColor(white);
            graphics.fillRect(200.0F, 128.0F, 16.0F, 9.0F);
            if (game.saveData.flags[1] == 1)
                graphics.setBlend(0, 255, 0);
            drawStars(graphics, selectedEntry.selected, 20, 122);
            // amounts has no entry past the last level, so the remaining count (amount minus
            // tries) is drawn only while selected is still a valid index.
            if (selectedEntry.selected < selectedEntry.amounts.length)
            {
                graphics.setColor(GameState.colorGray);
                if (Lang.isJapanese())
                {
                    graphics.drawString(GameState.formatThousands(selectedEntry.amounts[selectedEntry.selected] - selectedEntry.tries), 146.0F, 126.0F, 4);
                    game.imageSetMain.images[87].draw(graphics, 153.0F, 128.0F, game.imageSetMain.sheet, 0);
                }
                else
                {
                    graphics.drawString(GameState.formatThousands(selectedEntry.amounts[selectedEntry.selected] - selectedEntry.tries), 193.0F, 127.0F, 4);
                    game.imageSetMain.images[87].draw(graphics, 105.0F, 128.0F, game.imageSetMain.sheet, 0);
                    game.imageSetMain.images[87].draw(graphics, 196.0F, 128.0F, game.imageSetMain.sheet, 1);
                }
            }
            // Two entries per row, at most three rows, starting at the scrolled page
            int yPos = 148;
            int row = 0;
            // Each scroll page covers six entries (three rows of two), so page 2 starts at entry
            // 12.
            int idx = scrollOffset * 6;
            int x;
            for (; idx < agents.size(); idx += 2)
            {
                x = 21;
                // col advances inside the body while x advances in the header, so both columns
                // stay in step. A final odd entry fills only the left column.
                for (int col = 0; col < 2 && idx + col < agents.size(); x += 105)
                {
                    CharEntry agent = (CharEntry) agents.elementAt(idx + col);
                    String nameText;
                    // Entries that are not ready show a masked name and a dim square instead of
                    // their sprite.
                    if (agent.ready)
                    {
                        game.imageSetMain.images[23].draw(graphics, x, yPos, game.imageSetMain.sheet, agent.dodge);
                        nameText = agent.title;
                        graphics.setColor(GameState.colorGray);
                    }
                    else
                    {
                        nameText = " ?  ?  ?  ?";
                        graphics.setColor(GameState.colorDim);
                        graphics.fillRect(x + 1, yPos + 1, 14.0F, 14.0F);
                    }
                    graphics.drawString(nameText, x + 20, yPos + 3, 1);
                    col++;
                }
                yPos += 16;
                row++;
                if (row >= 3)
                    break;
            }
            // With nothing left in filtered, only the "all contracted" message is drawn and the
            // purchase button is skipped.
            if (filtered.size() == 0)
            {
                graphics.setColor(GameState.colorGray);
                if (Lang.useWideLayout())
                    graphics.drawStyledString(FontStyle.parse("12, ,"), "全商品を契約済み", 120.0F, 205.0F, 2);
                else
                    graphics.drawString("全商品を契約済み", 120.0F, 205.0F, 2);
            }
            else
            {
                graphics.setColor(GameState.colorPanel);
                graphics.fillRect(70.0F, 202.0F, 100.0F, 16.0F);
                graphics.setColor(GameState.colorGray);
                if (Lang.useWideLayout())
                    graphics.drawStyledString(FontStyle.parse("12, ,"), "新商品の買い付け", 120.0F, 205.0F, 2);
                else
                    graphics.drawString("新商品の買い付け", 120.0F, 205.0F, 2);
                ButtonRenderer.drawBox(graphics, 2, 40, 195, 160, 40, 131072);
                // With fewer than two matching armies, the unused slots keep the array default of
                // 0, so sprite frame 0 is drawn there.
                int[] prevImages = new int[2];
                int prevCount = 0;
                for (int j = 0; j < game.armies.length && prevCount < 2; j++)
                {
                    if (game.armies[j].stage == selectedEntry)
                    {
                        prevImages[prevCount] = game.armies[j].dodge;
                        prevCount++;
                    }
                }
                game.imageSetMain.images[23].draw(graphics, 50.0F, 202.0F, game.imageSetMain.sheet, prevImages[0]);
                game.imageSetMain.images[23].draw(graphics, 172.0F, 202.0F, game.imageSetMain.sheet, prevImages[1]);
            }
            ButtonRenderer.drawFramedButton(graphics, 12, 224, 143, 3, 56, 262144, Packer.pack(new int[]{buttonState, 1, 131072}));
        }
        else
        {
            game.drawFrame(graphics, 14, 78, 222, 200);
            game.imageSetMain.images[104].draw(graphics, 17.0F, 61.0F, game.imageSetMain.sheet, selectedEntry.type);
            int unitCount = 0;
            for (int i = 0; i < game.armies.length; i++)
            {
                if (game.armies[i].stage == selectedEntry)
                    unitCount++;
            }
            graphics.setColor(GameState.colorGray);
            graphics.drawString(selectedEntry.name, 37.0F, 64.0F, 1);
            if (Lang.useWideLayout())
                graphics.drawString(TextFormat.format(Lang.translate("提供 <0>品"), String.valueOf(unitCount)), 219.0F, 64.0F, 4);
            else
                graphics.drawString(TextFormat.format(Lang.translate("提供 <0>品"), String.valueOf(unitCount)), 211.0F, 64.0F, 4);
            buttons[0].images[0].draw(graphics, 28.0F, 90.0F, buttons[0].sheet, 0);
            if (game.saveData.flags[1] == 1)
                graphics.setBlend(1, 127, 128);
            graphics.setColor(white);
            graphics.fillRect(19.0F, 84.0F, 196.0F, 39.0F);
            if (game.saveData.flags[1] == 1)
                graphics.setBlend(0, 255, 0);
            game.drawBorder(graphics, 18, 84, 196, 39, 2, 1);
            graphics.setColor(GameState.colorGray);
            graphics.drawString(selectedEntry.names[0], 120.0F, 88.0F, 2);
            graphics.drawString(selectedEntry.names[1], 120.0F, 102.0F, 2);
            Character actor = game.characters[selectedEntry.startFrame];
            // The clip cuts the figure off at y 140 so it does not spill into the product panel
            // below.
            graphics.setClip(0.0F, 0.0F, DrawMode.fillColor, 140.0F);
            actor.drawFigureAt(graphics, 195, 144);
            graphics.clearClip();
            graphics.setColor(lightBlue);
            graphics.fillRect(20.0F, 125.0F, 74.0F, 16.0F);
            graphics.setColor(paleYellow);
            graphics.fillRect(21.0F, 126.0F, 72.0F, 14.0F);
            graphics.setColor(darkGold);
            graphics.drawString("主力商品", 33.0F, 127.0F, 1);
            if (game.saveData.flags[1] == 1)
                graphics.setBlend(1, 159, 96);
            graphics.setColor(lightBlue);
            graphics.fillRect(20.0F, 140.0F, 196.0F, 37.0F);
            graphics.setColor(white);
            graphics.fillRect(21.0F, 141.0F, 194.0F, 35.0F);
            if (game.saveData.flags[1] == 1)
                graphics.setBlend(0, 255, 0);
            // There are four fixed slots in a 2×2 grid, so at most four matching units are listed.
            // The check after each match stops the loop before an index past 3.
            int[] spriteX = {25, 130, 25, 130};
            int[] spriteY = {142, 142, 158, 158};
            int drawn = 0;
            for (int i = 0; i < game.armies.length; i++)
            {
                if (game.armies[i].stage == selectedEntry)
                {
                    CharEntry agent = game.armies[i];
                    game.imageSetMain.images[23].draw(graphics, spriteX[drawn], spriteY[drawn], game.imageSetMain.sheet, agent.dodge);
                    graphics.setColor(GameState.colorBlue);
                    graphics.drawString(agent.title, spriteX[drawn] + 21, spriteY[drawn] + 3, 1);
                    drawn++;
                }
                if (drawn >= 4)
                    break;
            }
            graphics.setColor(GameState.colorBlue);
            graphics.drawString("交渉費用", 48.0F, 182.0F, 1);
            // The cost turns red only when counters[0] is below the price (endFrame). An exact
            // match stays in the normal color.
            if (game.saveData.counters[0] < selectedEntry.endFrame)
                graphics.setColor(GameState.colorRed);
            // The yen formatting from formatMoneyA is used only for Japanese with config flag 17
            // off. Every other case goes through formatCurrency.
            if (Lang.isJapanese() && game.config.flags[17] == 0)
                graphics.drawString(GameState.formatMoneyA(selectedEntry.endFrame), 190.0F, 182.0F, 4);
            else
                graphics.drawString(formatCurrency("円", selectedEntry.endFrame), 190.0F, 182.0F, 4);
            graphics.setColor(GameState.colorPanel);
            graphics.fillRect(90.0F, 202.0F, 60.0F, 16.0F);
            graphics.setColor(GameState.colorGray);
            graphics.drawString("交渉する", 120.0F, 205.0F, 2);
            ButtonRenderer.drawBox(graphics, 2, 70, 182, 100, 56, 131072);
            // As in the repeat branch, slots without a matching army fall back to frame 0.
            int[] prevImages2 = new int[2];
            int prevCount2 = 0;
            for (int k = 0; k < game.armies.length && prevCount2 < 2; k++)
            {
                if (game.armies[k].stage == selectedEntry)
                {
                    prevImages2[prevCount2] = game.armies[k].dodge;
                    prevCount2++;
                }
            }
            game.imageSetMain.images[23].draw(graphics, 70.0F, 202.0F, game.imageSetMain.sheet, prevImages2[0]);
            game.imageSetMain.images[23].draw(graphics, 150.0F, 202.0F, game.imageSetMain.sheet, prevImages2[1]);
        }
    }

    private void drawBonus(Graphics graphics)
    {
        game.drawTitledBox(graphics, 222, 180, 25, "メーカーボーナス");
        game.drawFrame(graphics, 19, 78, 219, 198);
        buttons[0].images[0].draw(graphics, 28.0F, 90.0F, buttons[0].sheet, 0);
        int mint = Graphics.rgb(223, 255, 230);
        int silver = Graphics.rgb(183, 183, 183);
        graphics.setColor(mint);
        graphics.fillRect(22.0F, 130.0F, 193.0F, 18.0F);
        graphics.setColor(silver);
        graphics.fillRect(76.0F, 152.0F, 87.0F, 16.0F);
        Font font = graphics.getFont();
        // The font returned by getFont is resized and set back on graphics, so the size of 12
        // persists for later drawing unless it is reset.
        font.setSize(12);
        graphics.setFont(font);
        graphics.setColor(GameState.colorGray);
        graphics.drawString(selectedEntry.name, 120.0F, 63.0F, 2);
        graphics.setClip(0.0F, 81.0F, DrawMode.fillColor, 90.0F);
        // The icon slides down 4 pixels per tick from y 49 and then rests at 92. The last moving
        // frame, tick 11, is at 93, one pixel past the resting point.
        int baseY = (animTick < 12) ? (animTick * 4 + 49) : 92;
        drawIcon(graphics, selectedEntry, 104, baseY);
        graphics.clearClip();
        int price = game.getTotalFor(selectedEntry);
        long unitPrice = selectedEntry.maxValue;
        // Higher sales counts raise the bonus multiplier in tiers
        int multiplier;
        // Between 200 and 999 sales the multiplier is the hundreds digit: 450 sales gives 4, so
        // unitPrice is multiplied by 4. Below 200 the multiplier stays 1 and unitPrice is
        // unchanged.
        if (price >= 200 && price < 1000)
        {
            multiplier = price / 100;
            unitPrice *= (price / 100);
        }
        else if (price >= 1000 && price < 2000)
        {
            unitPrice *= 10L;
            multiplier = 10;
        }
        else if (price >= 2000 && price < 3000)
        {
            unitPrice *= 20L;
            multiplier = 20;
        }
        else if (price >= 3000)
        {
            unitPrice *= 30L;
            multiplier = 30;
        }
        else
        {
            multiplier = 1;
        }
        // Since unitPrice is a long, the product is computed in long. With 450 sales and a base
        // maxValue of 300, that is 450 * 1200 = 540000.
        long total = price * unitPrice;
        // The bonus breakdown appears in stages keyed to animTick: the sales count after 10, the
        // "×" after 20, the unit price after 30, a count-up from 40 and the final total from 70.
        if (animTick > 10)
        {
            String priceText = GameState.formatThousands(price);
            RichText.draw(graphics,
                    TextFormat.format(Lang.translate("<0> <co=8F8F8F>着販売</co>"), priceText),
                    120, 133, GameState.colorGray, 4);
        }
        if (animTick > 20)
        {
            graphics.setColor(GameState.colorGray);
            graphics.drawString("×", 143.0F, 133.0F, 2);
        }
        if (animTick > 30)
        {
            graphics.setColor(GameState.colorGray);
            if (game.config.flags[17] == 0)
            {
                graphics.drawString(((Lang.isJapanese()) ? "" : "\\") + unitPrice, 183.0F, 133.0F, 4);
                graphics.setColor(GameState.colorDim);
                if (Lang.isJapanese())
                    graphics.drawString("円", 186.0F, 133.0F, 1);
            }
            else
            {
                // Integer division drops the remainder, so a unitPrice of 250 is shown as $2.
                graphics.drawString("$" + unitPrice / 100L, 183.0F, 133.0F, 4);
            }
        }
        if (animTick >= 40 && animTick < 70)
            game.drawNumberRange(graphics, game.fontSet, 8, Integer.MAX_VALUE, 0L, total, 46, 120, 155, 2, animTick - 40, 30, true);
        else if (animTick >= 70)
        {
            game.drawNumber(graphics, game.fontSet, 8, Integer.MAX_VALUE, total, 46, 120, 155, 2, true);
            // This blinks the caption, showing it for 8 ticks and hiding it for the next 8.
            if (animTick / 8 % 2 != 0)
            {
                graphics.setColor(GameState.colorGray);
                // With a multiplier of 1 no "×N" text is drawn and only the plain bonus caption is
                // shown.
                if (multiplier <= 1)
                    graphics.drawString("ボーナスを差し上げます", 120.0F, 179.0F, 2);
                else
                {
                    graphics.drawString("金額", 94.0F, 179.0F, 4);
                    graphics.drawString("倍ボーナス", 114.0F, 179.0F, 1);
                    GameState.drawDigits(graphics, game.fontSet, 2, Integer.MAX_VALUE, multiplier, Integer.MAX_VALUE, 112, 178, 4);
                }
            }
        }
        // The clip keeps the two corner figures from drawing below y 194, where they would overlap
        // the button row.
        graphics.setClip(0.0F, 0.0F, DrawMode.fillColor, 194.0F);
        game.imageSetMain.images[3].drawTransformed(graphics, 191.0F, 204.0F, game.imageSetMain.sheet, 0, 0);
        game.imageSetMain.images[72].drawTransformed(graphics, 29.0F, 204.0F, game.imageSetMain.sheet, 0, 1);
        graphics.clearClip();
        // The receive button only shows and highlights once the total has settled, 5 ticks after
        // the count-up ends.
        if (animTick >= 75)
        {
            graphics.setColor(GameState.colorPanel);
            graphics.fillRect(83.0F, 202.0F, 72.0F, 15.0F);
            graphics.setColor(GameState.colorGray);
            graphics.drawString("受け取る", 120.0F, 204.0F, 2);
            ButtonRenderer.highlightButton(2);
        }
        game.showHelp(graphics);
    }

    @Override
    public final int getField(int tag, int step)
    {
        // Only the upper 16 bits select the value
        tag &= 0xFFFF0000;
        switch (tag)
        {
        case 0x20000:
            return cursor;
        case 0x40000:
            return scrollOffset;
        case 0x50000:
            return tabIndex;
        case 0xC0000:
            return bankIndex;
        case 0xD0000:
            return pageIndex;
        // Combined position, two cursor slots per page: pageIndex 3 with cursor 1 gives 7. This
        // assumes cursor stays at 0 or 1 here.
        case 0xE0000:
            return pageIndex * 2 + cursor;
        // Only the masked tag is passed on, so valueSource never sees the original low 16 bits.
        case 0x100000:
            return game.valueSource.getValue(tag, step);
        case 0x110000:
            return rowIndex;
        case 0x120000:
            return pageCount;
        case 0x130000:
            return subIndex;
        default:
            return super.getField(tag, step);
        }
    }

    public int anchorHeight = -1;
    public Character player;
    private GameState game;
    public int focusCol = -1;
    private int pageIndex;
    private int bankIndex;
    private int buttonState;
    private int scrollOffset;
    private ImageSet[] buttons;
    private Vector filtered;
    public Vector entries2;
    private int rowIndex;
    private int tabIndex;
    private int subIndex;
    public EventScript selectedEntry;
    public int cursor;
    private int animTick;
    private int pageCount;
}
