package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.data.CharacterStats;
import game.data.Character;
import game.data.Unit;

import ralrarex.settings.GameConfig;

import ralrarex.android.bits.BitPacker;
import ralrarex.android.ui.TextStyle;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.Frame;
import ralrarex.android.util.Localizer;
import ralrarex.android.util.StringUtil;

/**
 * Shop page that draws either the scrolling list of job entries or the detail view of the selected
 * item type. The current page is chosen by pageIndex.
 */
public final class ShopScreen extends BasePage {
    private GameState game;
    private int pageIndex;
    private int scrollOffset;
    public int count;
    public Unit currentItemType;
    public Character player;
    public int[] costs;
    public int cursor;

    /**
     * Draws up to six rows of game.tiles, starting at scrollOffset. It registers one tap area per
     * row and one scroll area for the whole list.
     */
    private void drawJobList(Graphics g) {
        // Counts the tiles with hidden set. The rows below draw full details for exactly those
        // tiles, so this total matches the number of rows that show a name.
        int discovered = 0;

        for(int i = 0; i < this.game.tiles.length; ++i) {
            if (this.game.tiles[i].hidden) {
                ++discovered;
            }
        }

        this.game.drawTitledBox(g, 222, 180, 25,
                StringUtil.format(
                        Localizer.translate("職業一覧 全<0>種"),
                        String.valueOf(discovered)
                )
        );
        this.game.drawFrame(g, 14, 78, 222, 202);
        int iconBackColor = Graphics.rgb(218, 228, 238);
        int separatorColor = Graphics.rgb(224, 230, 236);
        g.setColor(GameState.textColor);
        Font headerFont = g.getFont();
        headerFont.setSize(12);
        g.setFont(headerFont);
        g.drawString("発見した職業", 29.0F, 64.0F, 1);
        GameState.showHelp(g);
        if (Localizer.isDefaultLanguage()) {
            g.drawString("現在", 190.0F, 64.0F, 1);
        } else {
            g.drawString("現在", 178.0F, 64.0F, 1);
        }

        // Rows are 18 pixels apart, starting at y = 83, so row 5 sits at y = 173. The loop stops
        // early once index passes the end of the tiles array, so a short list draws fewer rows.
        int row = 0;

        for(int y = 83; row < 6; y += 18) {
            int index = this.scrollOffset + row;
            if (index >= this.game.tiles.length) {
                break;
            }

            g.setColor(separatorColor);
            g.drawLine(18.0F, (float)(y + 18), 216.0F, (float)(y + 18));
            g.setColor(iconBackColor);
            g.fillRect(18.0F, (float)(y + 1), 22.0F, 17.0F);
            CharacterStats stats = this.game.tiles[index];
            // The cursor highlight is drawn before the row contents so the icon and text paint
            // over it. The description line at y = 204 appears only for the row under the cursor.
            if (index == this.cursor) {
                g.setColor(GameState.cursorColor);
                g.fillRect(18.0F, (float)(y - 1), 199.0F, 19.0F);
                if (stats.hidden) {
                    g.setColor(GameState.textColor);
                    g.drawString(stats.description, 120.0F, 204.0F, 2);
                } else {
                    g.setColor(GameState.subColor);
                    g.drawString("発見されていません…", 120.0F, 204.0F, 2);
                }
            }

            // The tap id is 131072 with the absolute tile index ORed into the low bits. The index
            // must stay below 131072, or it would run into the flag bit.
            ButtonRenderer.addArea(g, 11, 18, y - 1, 199, 19, 131072 | this.scrollOffset + row);
            int owned;
            String label;
            // A tile with hidden set gets its portrait, owned count and name. Any other tile gets
            // a placeholder icon, "? ? ? ?" and a count of zero.
            if (stats.hidden) {
                int menuFrameIndex = Character.walkFrames[1];
                int infoFrameIndex = Character.shoePalette[1];
                // Keep the portrait inside its row
                g.clipRect(0.0F, 0.0F, DrawMode.lineWidth, (float)(y + 17));
                Frame menuFrame = this.game.tabMenu.frames[menuFrameIndex];
                Sprite[] menuSprites = this.game.tabMenu.sprites;
                // A sprite index of -1 means none was set, so the portrait falls back to cost here
                // and to price for the second layer.
                int menuSprite = stats.speed;
                if (menuSprite == -1) {
                    menuSprite = stats.cost;
                }

                // Both portrait layers are drawn at the same point while the clip is active, so
                // neither spills below y + 17 into the next row. The clip is reset before any text
                // is drawn.
                GameState.drawTiles(g, 29, y + 28, menuFrame, menuSprites[menuSprite], 0);
                Frame infoFrame = this.game.tabInfo.frames[infoFrameIndex];
                Sprite[] infoSprites = this.game.tabInfo.sprites;
                int infoSprite = stats.power;
                if (infoSprite == -1) {
                    infoSprite = stats.price;
                }

                GameState.drawTiles(g, 29, y + 28, infoFrame, infoSprites[infoSprite], 0);
                g.resetClip();

                // Counts the locked agents whose rank is this same stats object. The match is by
                // reference, not by equal values.
                owned = 0;
                for(int i = 0; i < this.game.agents.length; ++i) {
                    if (this.game.agents[i].isLocked && this.game.agents[i].rank == stats) {
                        ++owned;
                    }
                }

                g.setColor(GameState.textColor);
                label = stats.name;
                if (stats.enabled) {
                    this.game.imageSetMain.frames[74].draw(g, 160.0F, (float)(y + 6), this.game.imageSetMain.sprites, 0);
                }
            } else {
                // Placeholder rows use the same clip so their icon also stays inside the row.
                g.clipRect(0.0F, 0.0F, DrawMode.lineWidth, (float)(y + 17));
                this.game.imageSetMain.frames[31].draw(g, 22.0F, (float)(y + 2), this.game.imageSetMain.sprites, 0);
                g.resetClip();
                label = "  ? ? ? ?";
                g.setColor(GameState.valueColor);
                owned = 0;
            }

            Font rowFont = g.getFont();
            rowFont.setSize(12);
            g.setFont(rowFont);
            g.drawString(label, 44.0F, (float)(y + 4), 1);
            GameState.showHelp(g);

            GameState.drawNumber(
                    g, this.game.fontSet,
                    1, Integer.MAX_VALUE, owned,
                    50,
                    211, y + 5,
                    4);

            ++row;
        }

        // The packed values are the tile count, the six visible rows, and the base tap id used by
        // the row areas above. All three must agree with the loop, or scrolling and tapping drift
        // apart.
        ButtonRenderer.addScrollArea(g, 12, 224, 78, 3, 126, 262144, BitPacker.pack(new int[]{this.game.tiles.length, 6, 131072}));
    }

    /**
     * Draws the selected item type. The header and progress bar are always shown. Page 0 shows
     * sales and rank bars, and any other page shows the four style values and buttons.
     */
    private void drawJobDetail(Graphics g) {
        this.game.drawTitledBox(g, 220, 180, 25, StringUtil.format(Localizer.translate("<0>の情報"), this.currentItemType.title));
        this.game.drawFrame(g, 17, 78, 221, 219);
        this.game.imageSetMain.frames[23].draw(g, 43.0F, 61.0F, this.game.imageSetMain.sprites, this.currentItemType.dodge);

        g.setColor(GameState.textColor);
        g.drawString(this.currentItemType.title, 63.0F, 64.0F, 1);

        this.game.imageSetMain.frames[104].draw(g, 153.0F, 61.0F, this.game.imageSetMain.sprites, this.currentItemType.stage.duration);
        this.game.imageSetMain.draw(g, 171.0F, 64.0F, 34, 0);

        // 1000 means a full bar. It is kept when defense has reached the end of the level array,
        // meaning there is no next threshold.
        int scale = 1000;

        // Progress toward the next threshold; shown full only after the last one
        if (this.currentItemType.stage.defense < this.currentItemType.stage.level.length) {
            // Progress is magic per mille of the next threshold. For example, 30 of 40 gives 750.
            // magic times 1000 must fit in an int, so magic has to stay below 2,147,483.
            scale = this.currentItemType.stage.magic * 1000 / this.currentItemType.stage.level[this.currentItemType.stage.defense];
            // Capped at 950 so the bar never looks full before the last threshold. For example, 39
            // of 40 would give 975 and is drawn as 950.
            if (scale > 950) {
                scale = 950;
            }
        }

        GameState.drawLayered(
                g,
                171,
                64,
                this.game.imageSetMain.frames[34],
                this.game.imageSetMain.sprites,
                2,
                scale,
                1000
        );

        if (this.pageIndex == 0) {
            this.game.imageSetMain.frames[23].draw(g, 83.0F, 89.0F, this.game.imageSetMain.sprites, this.currentItemType.dodge);
            this.game.imageSetMain.frames[104].draw(g, 83.0F, 109.0F, this.game.imageSetMain.sprites, this.currentItemType.stage.duration);
            g.setColor(GameState.textColor);
            g.drawString(this.currentItemType.title, 103.0F, 91.0F, 1);
            g.drawString(this.currentItemType.stage.name, 103.0F, 111.0F, 1);
            g.drawString("累計販売数", 33.0F, 135.0F, 1);
            g.drawString(
                    StringUtil.format(Localizer.translate("<0>着"), GameState.formatNumber((long)this.currentItemType.stage.magic)),
                    209.0F,
                    135.0F,
                    4
            );
            // Six labelled cells in two columns of three, 18 pixels tall. Each one gets an outer
            // border, a label fill, then an inner border drawn over the fill.
            int borderColor = Graphics.rgb(164, 181, 204);
            int innerBorderColor = Graphics.rgb(234, 244, 255);
            int labelBackColor = Graphics.rgb(192, 221, 255);
            int barColor = Graphics.rgb(104, 255, 57);
            g.setColor(borderColor);
            g.drawRect(30.0F, 155.0F, 90.0F, 18.0F);
            g.drawRect(30.0F, 173.0F, 90.0F, 18.0F);
            g.drawRect(30.0F, 191.0F, 90.0F, 18.0F);
            g.drawRect(124.0F, 155.0F, 90.0F, 18.0F);
            g.drawRect(124.0F, 173.0F, 90.0F, 18.0F);
            g.drawRect(124.0F, 191.0F, 90.0F, 18.0F);
            g.setColor(labelBackColor);
            g.fillRect(31.0F, 156.0F, 37.0F, 16.0F);
            g.fillRect(31.0F, 174.0F, 37.0F, 16.0F);
            g.fillRect(31.0F, 192.0F, 37.0F, 16.0F);
            g.fillRect(125.0F, 156.0F, 37.0F, 16.0F);
            g.fillRect(125.0F, 174.0F, 37.0F, 16.0F);
            g.fillRect(125.0F, 192.0F, 37.0F, 16.0F);
            g.setColor(innerBorderColor);
            g.drawRect(31.0F, 156.0F, 37.0F, 16.0F);
            g.drawRect(31.0F, 174.0F, 37.0F, 16.0F);
            g.drawRect(31.0F, 192.0F, 37.0F, 16.0F);
            g.drawRect(125.0F, 156.0F, 37.0F, 16.0F);
            g.drawRect(125.0F, 174.0F, 37.0F, 16.0F);
            g.drawRect(125.0F, 192.0F, 37.0F, 16.0F);
            g.setColor(GameState.labelColor);
            // Non-default languages draw the labels with a parsed style, so the same text fits the
            // cell with different metrics.
            if (Localizer.isDefaultLanguage()) {
                g.drawString("性別", 49.0F, 159.0F, 2);
                g.drawString("価格", 49.0F, 177.0F, 2);
                g.drawString("集客", 49.0F, 195.0F, 2);
                g.drawString("在庫", 143.0F, 159.0F, 2);
                g.drawString("仕入値", 143.0F, 177.0F, 2);
                g.drawString("売行", 143.0F, 195.0F, 2);
            } else {
                g.drawStyledString(TextStyle.parse("9, +1, +1"), "性別", 49.0F, 159.0F, 2);
                g.drawStyledString(TextStyle.parse("9, +1, +1"), "価格", 49.0F, 177.0F, 2);
                g.drawStyledString(TextStyle.parse("9, +1, +1"), "集客", 49.0F, 195.0F, 2);
                g.drawStyledString(TextStyle.parse("9, +1, +1"), "在庫", 143.0F, 159.0F, 2);
                g.drawStyledString(TextStyle.parse("9, +1, +1"), "仕入値", 143.0F, 177.0F, 2);
                g.drawStyledString(TextStyle.parse("9, +1, +1"), "売行", 143.0F, 195.0F, 2);
            }
            g.setColor(GameState.valueColor);
            // powerB 0 means male and 1 means female. Any other value is shown as both.
            g.drawString(this.currentItemType.powerB == 0 ? "男性" : (
                            this.currentItemType.powerB == 1 ? "女性" : "男女"
                    ),
                    95.0F, 159.0F, 2
            );
            // Each stat produces a rank icon and a bar of up to 50 pixels. The raw number is
            // printed only when GameConfig.online is set.
            int stockRank = GameState.stockRank(this.currentItemType.shieldC);
            int stockBar = GameState.scaleByRatio(this.currentItemType.shieldC, 999, 50);
            g.setColor(barColor);
            g.fillRect(163.0F, 157.0F, stockBar, 15.0F);
            this.game.imageSetMain.frames[109].draw(g, 180.0F, 159.0F, this.game.imageSetMain.sprites, stockRank);
            g.setColor(GameState.subColor);

            // The raw values are printed right-aligned, with anchor 4, against the right edge of
            // each cell.
            if (GameConfig.online) {
                g.drawString("" + GameState.formatRaw((long)this.currentItemType.shieldC), 119.0F, 162.0F, 4);
            }
            int priceRank = GameState.priceRank(this.currentItemType.getMaxSp());
            int priceBar = GameState.scaleByRatio(this.currentItemType.getMaxSp(), 15000, 50);
            g.setColor(barColor);
            g.fillRect(69.0F, 175.0F, priceBar, 15.0F);
            this.game.imageSetMain.frames[109].draw(g, 87.0F, 177.0F, this.game.imageSetMain.sprites, priceRank);
            g.setColor(GameState.subColor);
            if (GameConfig.online) {
                g.drawString("" + GameState.formatRaw((long)this.currentItemType.getMaxSp()), 119.0F, 180.0F, 4);
            }
            int costRank = GameState.costRank(this.currentItemType.getEffectiveMax());
            // The cost bar uses reduceByRate rather than scaleByRatio, and its rank is shown as a
            // name from priceNames instead of an icon. costRank has to stay within that array.
            int costBar = GameState.reduceByRate(this.currentItemType.getEffectiveMax(), 50);
            g.setColor(barColor);
            g.fillRect(163.0F, 175.0F, costBar, 15.0F);
            g.setColor(GameState.textColor);
            g.drawString(GameState.priceNames[costRank], 188.0F, 177.0F, 2);
            g.setColor(GameState.subColor);
            if (GameConfig.online) {
                g.drawString("" + GameState.formatRaw((long)this.currentItemType.getEffectiveMax()), 212.0F, 180.0F, 4);
            }
            int hpCap = this.currentItemType.getHpCap();
            int hpCapRank = GameState.demandRank(hpCap);
            int hpCapBar = GameState.scaleByRatio(hpCap, 200, 50);
            g.setColor(barColor);
            g.fillRect(69.0F, 193.0F, hpCapBar, 16.0F);
            this.game.imageSetMain.frames[109].draw(g, 87.0F, 195.0F, this.game.imageSetMain.sprites, hpCapRank);
            g.setColor(GameState.subColor);
            if (GameConfig.online) {
                g.drawString("" + hpCap, 119.0F, 198.0F, 4);
            }
            int spCap = this.currentItemType.getSpCap();
            int spCapRank = GameState.demandRank(spCap);
            int spCapBar = GameState.scaleByRatio(spCap, 200, 50);
            g.setColor(barColor);
            g.fillRect(163.0F, 193.0F, spCapBar, 16.0F);
            this.game.imageSetMain.frames[109].draw(g, 180.0F, 195.0F, this.game.imageSetMain.sprites, spCapRank);
            g.setColor(GameState.subColor);
            if (GameConfig.online) {
                g.drawString("" + spCap, 212.0F, 198.0F, 4);
            }
        } else {
            // Second page: four value cells. Each white fill is drawn one pixel taller than the
            // tinted fill, which leaves a light border at the top and bottom.
            int outerColor = Graphics.rgb(255, 255, 255);
            int innerColor = Graphics.rgb(229, 252, 255);
            g.setColor(outerColor);
            g.fillRect(22.0F, 87.0F, 93.0F, 18.0F);
            g.fillRect(124.0F, 87.0F, 93.0F, 18.0F);
            g.fillRect(22.0F, 106.0F, 93.0F, 18.0F);
            g.fillRect(124.0F, 106.0F, 93.0F, 18.0F);
            g.setColor(innerColor);
            g.fillRect(22.0F, 88.0F, 93.0F, 16.0F);
            g.fillRect(124.0F, 88.0F, 93.0F, 16.0F);
            g.fillRect(22.0F, 107.0F, 93.0F, 16.0F);
            g.fillRect(124.0F, 107.0F, 93.0F, 16.0F);
            this.game.imageSetMain.frames[103].draw(g, 24.0F, 88.0F, this.game.imageSetMain.sprites, 0);
            this.game.imageSetMain.frames[103].draw(g, 24.0F, 107.0F, this.game.imageSetMain.sprites, 2);
            this.game.imageSetMain.frames[103].draw(g, 122.0F, 88.0F, this.game.imageSetMain.sprites, 1);
            this.game.imageSetMain.frames[103].draw(g, 122.0F, 107.0F, this.game.imageSetMain.sprites, 3);
            g.setColor(GameState.textColor);
            g.drawString("ｶｼﾞｭｱﾙ", 41.0F, 90.0F, 1);
            // The panels show the signed, formatted values, while the online-only lines below
            // print the same getters unformatted.
            this.game.drawPanel(g, 86, 90, GameState.formatSigned(this.currentItemType.getSpeed(true)));
            g.drawString("渋さ", 41.0F, 109.0F, 1);
            this.game.drawPanel(g, 86, 109, GameState.formatSigned(this.currentItemType.getHitRate(true)));
            g.drawString("高級", 139.0F, 90.0F, 1);
            this.game.drawPanel(g, 187, 90, GameState.formatSigned(this.currentItemType.getMp(true)));
            g.drawString("ｾｸｼｰ", 139.0F, 109.0F, 1);
            this.game.drawPanel(g, 187, 109, GameState.formatSigned(this.currentItemType.getEvade(true)));
            g.setColor(GameState.subColor);
            if (GameConfig.online) {
                g.drawString("" + this.currentItemType.getSpeed(true), 91.0F, 97.0F, 4);
            }

            if (GameConfig.online) {
                g.drawString("" + this.currentItemType.getHitRate(true), 91.0F, 116.0F, 4);
            }

            if (GameConfig.online) {
                g.drawString("" + this.currentItemType.getMp(true), 192.0F, 97.0F, 4);
            }

            if (GameConfig.online) {
                g.drawString("" + this.currentItemType.getEvade(true), 192.0F, 116.0F, 4);
            }

            this.drawButtons(g, this.currentItemType.getTotalStats(), 130);
        }

        // Packed as two pages, one step and base id 786432. This lets a horizontal scroll switch
        // pageIndex between the two views.
        ButtonRenderer.addScrollArea(g, 12, 223, 78, 3, 130, 786432, BitPacker.pack(new int[]{2, 1, 786432}));
    }
}
