package app.shop;

import game.data.Character;
import game.data.PrizeRecord;
import game.unit.CharEntry;
import game.unit.Unit;
import app.data.GameState;
import app.overlay.ButtonRenderer;

import java.util.Vector;

import ralrarex.android.ui.FontSpec;
import ralrarex.android.ui.TextBox;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Tileset;

/**
 * Screen whose drawing and state depend on mode; the factories below set mode 1 for level-up
 * results and 17 for the table list.
 */
public final class ShopScreen extends BasePage {
    public int mode;
    private Vector entries;
    public Vector entries2;
    private int pageIndex;

    private GameState game;
    private int pageY;
    private int listIndex;

    public Character player;

    // animation frame counter
    private int animTick;
    // stat gains shown on the level-up screen
    private int bonusExtra;
    private int bonusAffection;
    private int bonusStamina;
    private int bonusSupply;
    private int bonusSpeed;
    private int bonusLevel;
    private int bonusAmount;
    public Unit selectedStaff;
    private CharEntry entry;

    private int[] hakenPrice;
    private String[] hakenName;
    public int cursor;
    private int[] pageOffset;
    private Tileset[] hakenLabel;

    /** Creates the level-up results screen. */
    public static ShopScreen create(String title, String msg) {
        ShopScreen s = new ShopScreen();
        s.mode = 1;
        s.setMessage(title, msg);
        return s;
    }

    /** Builds a list screen from tab-separated "number&label" rows. */
    public static ShopScreen loadTable(String name, String separator) {
        GameState g = GameState.getInstance();
        String raw = g.formatName(name, separator);
        String[] rows = ralrarex.android.util.StringUtil.split(raw, "\t", true);
        ShopScreen s = new ShopScreen();
        // Both arrays are sized from the row count and filled at the same index, so hakenPrice[i]
        // and hakenName[i] always describe the same row.
        s.hakenPrice = new int[rows.length];
        s.hakenName = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            String[] cell = ralrarex.android.util.StringUtil.split(rows[i], "&", false);
            s.hakenPrice[i] = Integer.parseInt(cell[0]);
            s.hakenName[i] = cell[1];
        }
        s.mode = 17;
        s.listIndex = 0;
        s.pageY = 0;
        s.cursor = 0;
        // Four scroll offsets, all starting at zero, with the list and cursor reset to the top.
        s.pageOffset = new int[4];
        return s;
    }

    /** Draws the yearly ranking registration page. */
    private void drawRegistration(Graphics g) {
        String regLabel = ralrarex.android.util.Texts.translate("年間ﾗﾝｷﾝｸﾞ登録");
        // The page counter shows only when there is more than one entry, so a single record gets a
        // bare title and no arrows. An empty list would fail at elementAt below, so callers must
        // supply at least one record.
        String title = entries.size() > 1
                ? regLabel + " " + (pageIndex + 1) + "/" + entries.size()
                : regLabel;
        this.game.drawTitledBox(g, 222, 180, 25, title);
        this.game.drawFrame(g, 14, 61, 222, 202);

        if (entries.size() > 1) {
            // The arrows pulse outward by 0 to 3 pixels over a 20-tick cycle; for example, tick 13
            // gives 13 % 20 / 5 = 2, so the left arrow sits at x 47 and the right one at x 190.
            int ax1 = 49 - this.animTick % 20 / 5;
            ButtonRenderer.drawArrow(g, 1, ax1, 49, this.game.imageSetMain.sprites[4], 3, 16);
            int ax2 = 188 + this.animTick % 20 / 5;
            ButtonRenderer.drawArrow(g, 1, ax2, 49, this.game.imageSetMain.sprites[4], 1, 18);
        }

        PrizeRecord p = (PrizeRecord) this.entries.elementAt(pageIndex);
        this.hakenLabel[0].sprites[5].draw(g, 29.0F, 67.0F, this.hakenLabel[0].image, 0);

        g.setColor(GameState.colorText);
        if (ralrarex.android.util.Texts.useDefaultFont()) {
            g.drawString(p.name, 113.0F, 69.0F, 1);
        } else {
            g.drawString(p.name, 109.0F, 69.0F, 1);
        }

        g.drawString("前回", 155.0F, 87.0F, 4);
        // Integer.MAX_VALUE marks a record with no previous result, and that case shows "--" in
        // place of a rank.
        if (p.bestResult != 2147483647) {
            GameState.drawNumber(g, this.game.fontSet, 39, 2147483647, p.bestResult, 2147483647, 180, 87, 4);
            g.drawString("位", 193.0F, 87.0F, 4);
        } else {
            g.drawString("--位", 193.0F, 87.0F, 4);
        }

        int shadow = ralrarex.android.ui.Graphics.rgb(190, 190, 190);
        int bluePrimary = ralrarex.android.ui.Graphics.rgb(42, 172, 255);
        int blueShadow = ralrarex.android.ui.Graphics.rgb(0, 102, 138);
        int blueLight = ralrarex.android.ui.Graphics.rgb(0, 140, 238);

        // Three nested fills, each inset by one pixel, make a bordered blue panel: 100x37, then
        // 98x35, then 96x33.
        g.setColor(bluePrimary);
        g.fillRect(114.0F, 103.0F, 100.0F, 37.0F);
        g.setColor(blueShadow);
        g.fillRect(115.0F, 104.0F, 98.0F, 35.0F);
        g.setColor(blueLight);
        g.fillRect(116.0F, 105.0F, 96.0F, 33.0F);

        g.setColor(GameState.colorCream);
        g.drawString(PrizeRecord.labels[p.kind], 163.0F, 108.0F, 2);

        Font font = g.getFont();
        font.setSize(12);
        g.setFont(font);
        g.setColor(GameState.colorCream);
        g.drawString("" + p.formatValue(), 163.0F, 125.0F, 2);

        GameState.showHelp(g);
        g.setColor(shadow);
        g.drawLine(17.0F, 141.0F, 217.0F, 141.0F);

        g.setColor(GameState.colorText);
        TextBox.drawWrapped(g, p.text, 18.0F, 142.0F, 196.0F, 54.0F, GameState.colorText, 4, 34);

        this.game.imageSetMain.sprites[116].draw(g, 49.0F, 88.0F, this.game.imageSetMain.image, p.category);

        this.game.imageSetMain.sprites[3].draw(g, 94.0F, 140.0F, this.game.imageSetMain.image, 0, 0);
        this.game.imageSetMain.sprites[72].draw(g, 19.0F, 140.0F, this.game.imageSetMain.image, 0, 1);

        Font btnFont = g.getFont();
        btnFont.setSize(12);
        g.setFont(btnFont);
        g.setColor(GameState.colorButton);
        g.fillRect(79.0F, 203.0F, 80.0F, 16.0F);
        g.setColor(GameState.colorText);
        g.drawString("登録する", 120.0F, 205.0F, 2);
        GameState.showHelp(g);

        ButtonRenderer.addButton(g, 2, 70, 190, 100, 40, 0);
    }

    /** Draws the level-up results with animated stat gains. */
    private void drawLabels(Graphics g) {
        this.game.drawTitledBox(g, 220, 180, 25, "レベルアップ");
        this.game.drawFrame(g, 18, 78, 220, 196);
        g.setClip(0.0F, 25.0F, DrawMode.screenWidth, 52.0F);
        Unit.drawFigure(g, 33, 88, this.selectedStaff.bodyIndex, this.selectedStaff.facing2, this.selectedStaff.capIndex, -1, 1, 1, 0);
        g.clearClip();
        Font nameFont = g.getFont();
        nameFont.setSize(12);
        g.setFont(nameFont);
        g.setColor(GameState.colorGray);
        String who = ralrarex.android.util.Texts.translate("<0>さん");
        who = ralrarex.android.util.StringUtil.format(who, this.player.name);
        g.drawString(who, 45.0F, 64.0F, 1);

        GameState.showHelp(g);
        g.drawString("合計", 133.0F, 64.0F, 2);
        this.game.imageSetMain.sprites[46].draw(g, 164.0F, 65.0F, this.game.imageSetMain.image, 0);
        int curLevel = this.player.getTotalLevel();
        // From tick 100 on, the total level includes the gain, which matches the class number
        // switching over below.
        if (this.animTick >= 100) {
            curLevel += this.bonusLevel;
        }
        GameState.drawNumber(g, this.game.fontSet, 1, 2147483647, curLevel, 2147483647, 198, 65, 4);
        this.game.imageSetMain.sprites[66].draw(g, 27.0F, 84.0F, this.game.imageSetMain.image, 0);
        Unit.drawFigure(g, 65, 132, this.selectedStaff.bodyIndex, this.selectedStaff.facing2, this.selectedStaff.capIndex, -1, 1, 1, 0);

        if (this.animTick < 40) {
            this.game.imageSetMain.draw(g, 44.0F, 88.0F, 34, 0);
            GameState.drawProgress(g, 44, 88, this.game.imageSetMain.sprites[34],
                    this.game.imageSetMain.image, 2, this.animTick * 1000 / 36, 1000);
        } else if (this.animTick < 110) {
            this.game.imageSetMain.sprites[18].draw(g, 65.0F, 103 - this.animTick / 8 % 2, this.game.imageSetMain.image, 1);
            this.game.imageSetMain.sprites[63].draw(g, 44.0F, 86 - this.animTick / 8 % 2, this.game.imageSetMain.image, 0);
        } else {
            this.game.drawPortrait(g, 65, 103 - this.animTick / 8 % 2, 53);
        }

        // Between ticks 4 and 35 the overlay cycles through four frames, each held for 4 ticks:
        // (tick-4)/4 % 4.
        if (this.animTick >= 4 && this.animTick < 36) {
            this.game.imageSetMain.draw(g, 65.0F, 134.0F, 70, (this.animTick - 4) / 4 % 4);
        }

        int shade = ralrarex.android.ui.Graphics.rgb(212, 212, 212);
        g.setColor(shade);
        g.fillRoundRect(23.0F, 136.0F, 87.0F, 37.0F);
        g.setColor(GameState.colorGray);
        g.drawString(this.entry.host.name, 66.0F, 140.0F, 2);
        this.game.imageSetMain.sprites[46].draw(g, 43.0F, 157.0F, this.game.imageSetMain.image, 0);

        int curClass = this.entry.code;
        if (this.animTick >= 100) {
            curClass += this.bonusLevel;
        }

        // Once the class passes the host's number of levels, from tick 96 on, a sprite replaces
        // the number.
        if (curClass > this.entry.host.levels.length && this.animTick >= 96) {
            this.game.imageSetMain.sprites[61].draw(g, 61.0F, 158.0F, this.game.imageSetMain.image, 0);
        } else {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, curClass, 2147483647, 75, 157, 4);
        }

        // each stat counts up during its own ten-frame window
        g.setColor(shade);
        g.fillRoundRect(119.0F, 84.0F, 95.0F, 89.0F);
        g.setColor(GameState.colorBlue);
        if (ralrarex.android.util.Texts.useDefaultFont()) {
            g.drawString("ｾﾝｽ", 126.0F, 87.0F, 1);
        } else {
            String plus = "9, , +1";
            plus = FontSpec.resolve(plus);
            g.drawStyledString(plus, "ｾﾝｽ", 122.0F, 87.0F, 1);
        }

        // Each stat has a 10-tick counting window, running 42-52, 52-62, 62-72, 72-82 and 82-92 in
        // that order. After its window closes, the displayed value includes its bonus. A stat with
        // a zero bonus skips counting and shows the plain number.
        int speedVal = this.player.getSense();
        if (this.animTick >= 52) {
            speedVal += this.bonusSpeed;
        }
        // The count passes phase 0..9 out of 10 steps. Non-default fonts shift the number 8 pixels
        // right to make room for the styled label.
        if (this.animTick >= 42 && this.animTick < 52 && this.bonusSpeed > 0) {
            int phase = this.animTick - 42;
            if (ralrarex.android.util.Texts.useDefaultFont()) {
                this.game.drawCountingNumber(g, this.game.fontSet, 8, speedVal, speedVal + this.bonusSpeed, 182, 88, 4, phase, 10);
            } else {
                this.game.drawCountingNumber(g, this.game.fontSet, 8, speedVal, speedVal + this.bonusSpeed, 190, 88, 4, phase, 10);
            }
        } else if (ralrarex.android.util.Texts.useDefaultFont()) {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, speedVal, 2147483647, 182, 88, 4);
        } else {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, speedVal, 2147483647, 190, 88, 4);
        }

        if (ralrarex.android.util.Texts.useDefaultFont()) {
            g.drawString("ｶﾘｽﾏ", 126.0F, 105.0F, 1);
        } else {
            String plus = "9, , +1";
            plus = FontSpec.resolve(plus);
            g.drawStyledString(plus, "ｶﾘｽﾏ", 122.0F, 105.0F, 1);
        }

        int supplyVal = this.player.getCharisma();
        if (this.animTick >= 62) {
            supplyVal += this.bonusSupply;
        }
        if (this.animTick >= 52 && this.animTick < 62 && this.bonusSupply > 0) {
            int phase = this.animTick - 52;
            if (ralrarex.android.util.Texts.useDefaultFont()) {
                this.game.drawCountingNumber(g, this.game.fontSet, 8, supplyVal, supplyVal + this.bonusSupply, 182, 106, 4, phase, 10);
            } else {
                this.game.drawCountingNumber(g, this.game.fontSet, 8, supplyVal, supplyVal + this.bonusSupply, 190, 106, 4, phase, 10);
            }
        } else if (ralrarex.android.util.Texts.useDefaultFont()) {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, supplyVal, 2147483647, 182, 106, 4);
        } else {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, supplyVal, 2147483647, 190, 106, 4);
        }

        if (ralrarex.android.util.Texts.useDefaultFont()) {
            g.drawString("補充", 126.0F, 123.0F, 1);
        } else {
            String plus = "9, , +1";
            plus = FontSpec.resolve(plus);
            g.drawStyledString(plus, "補充", 122.0F, 123.0F, 1);
        }

        int staminaVal = this.player.getSupply();
        if (this.animTick >= 72) {
            staminaVal += this.bonusStamina;
        }
        if (this.animTick >= 62 && this.animTick < 72 && this.bonusStamina > 0) {
            int phase = this.animTick - 62;
            if (ralrarex.android.util.Texts.useDefaultFont()) {
                this.game.drawCountingNumber(g, this.game.fontSet, 8, staminaVal, staminaVal + this.bonusStamina, 182, 124, 4, phase, 10);
            } else {
                this.game.drawCountingNumber(g, this.game.fontSet, 8, staminaVal, staminaVal + this.bonusStamina, 190, 124, 4, phase, 10);
            }
        } else if (ralrarex.android.util.Texts.useDefaultFont()) {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, staminaVal, 2147483647, 182, 124, 4);
        } else {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, staminaVal, 2147483647, 190, 124, 4);
        }

        if (ralrarex.android.util.Texts.useDefaultFont()) {
            g.drawString("速さ", 126.0F, 141.0F, 1);
        } else {
            String plus = "9, , +1";
            plus = FontSpec.resolve(plus);
            g.drawStyledString(plus, "速さ", 122.0F, 141.0F, 1);
        }

        int affectionVal = this.player.getSpeed();
        if (this.animTick >= 82) {
            affectionVal += this.bonusAffection;
        }
        if (this.animTick >= 72 && this.animTick < 82 && this.bonusAffection > 0) {
            int phase = this.animTick - 72;
            if (ralrarex.android.util.Texts.useDefaultFont()) {
                this.game.drawCountingNumber(g, this.game.fontSet, 8, affectionVal, affectionVal + this.bonusAffection, 182, 142, 4, phase, 10);
            } else {
                this.game.drawCountingNumber(g, this.game.fontSet, 8, affectionVal, affectionVal + this.bonusAffection, 190, 142, 4, phase, 10);
            }
        } else if (ralrarex.android.util.Texts.useDefaultFont()) {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, affectionVal, 2147483647, 182, 142, 4);
        } else {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, affectionVal, 2147483647, 190, 142, 4);
        }

        if (ralrarex.android.util.Texts.useDefaultFont()) {
            g.drawString("愛情", 126.0F, 159.0F, 1);
        } else {
            String plus = "9, , +1";
            plus = FontSpec.resolve(plus);
            g.drawStyledString(plus, "愛情", 122.0F, 159.0F, 1);
        }

        int extraRaw = this.player.affection;
        int extraVal = extraRaw;
        if (this.animTick >= 92) {
            extraVal += this.bonusExtra;
        }
        if (this.animTick >= 82 && this.animTick < 92) {
            // An affection of exactly 10 shows a sprite instead of a number, both during the
            // counting window and after it, and its bonus badge is suppressed below.
            if (extraRaw == 10) {
                this.game.imageSetMain.sprites[61].draw(g, 162.0F, 160.0F, this.game.imageSetMain.image, 0);
            } else {
                int phase = this.animTick - 82;
                if (ralrarex.android.util.Texts.useDefaultFont()) {
                    this.game.drawCountingNumber(g, this.game.fontSet, 8, extraVal, extraVal + this.bonusExtra, 182, 160, 4, phase, 10);
                } else {
                    this.game.drawCountingNumber(g, this.game.fontSet, 8, extraVal, extraVal + this.bonusExtra, 190, 160, 4, phase, 10);
                }
            }
        } else if (extraRaw == 10) {
            this.game.imageSetMain.sprites[61].draw(g, 162.0F, 160.0F, this.game.imageSetMain.image, 0);
        } else if (ralrarex.android.util.Texts.useDefaultFont()) {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, extraVal, 2147483647, 182, 160, 4);
        } else {
            GameState.drawNumber(g, this.game.fontSet, 8, 2147483647, extraVal, 2147483647, 190, 160, 4);
        }

        // yShift is never reset between stats. Once a badge bumps up by one pixel during its first
        // two ticks, every later badge drawn in the same frame is raised as well.
        int yShift = 0;
        if (this.animTick >= 40) {
            if (this.animTick >= 42 && this.animTick < 44) {
                yShift = -1;
            }
            // Bonus badges appear two ticks before their stat starts counting. The level badge
            // appears at tick 40, next to the class number.
            this.game.drawBonus(g, this.bonusLevel, 10, 0, 83, 157 + yShift, 1);
        }
        if (this.animTick >= 50) {
            if (this.animTick >= 52 && this.animTick < 54) {
                yShift = -1;
            }
            if (ralrarex.android.util.Texts.useDefaultFont()) {
                this.game.drawBonus(g, this.bonusSpeed, 10, 0, 187, 88 + yShift, 1);
            } else {
                this.game.drawBonus(g, this.bonusSpeed, 10, 0, 195, 88 + yShift, 1);
            }
        }
        if (this.animTick >= 60) {
            if (this.animTick >= 62 && this.animTick < 64) {
                yShift = -1;
            }
            if (ralrarex.android.util.Texts.useDefaultFont()) {
                this.game.drawBonus(g, this.bonusSupply, 10, 0, 187, 106 + yShift, 1);
            } else {
                this.game.drawBonus(g, this.bonusSupply, 10, 0, 195, 106 + yShift, 1);
            }
        }
        if (this.animTick >= 70) {
            if (this.animTick >= 72 && this.animTick < 74) {
                yShift = -1;
            }
            if (ralrarex.android.util.Texts.useDefaultFont()) {
                this.game.drawBonus(g, this.bonusStamina, 10, 0, 187, 124 + yShift, 1);
            } else {
                this.game.drawBonus(g, this.bonusStamina, 10, 0, 195, 124 + yShift, 1);
            }
        }
        if (this.animTick >= 80) {
            if (this.animTick >= 82 && this.animTick < 84) {
                yShift = -1;
            }
            if (ralrarex.android.util.Texts.useDefaultFont()) {
                this.game.drawBonus(g, this.bonusAffection, 10, 0, 187, 142 + yShift, 1);
            } else {
                this.game.drawBonus(g, this.bonusAffection, 10, 0, 195, 142 + yShift, 1);
            }
        }
        if (this.animTick >= 90 && this.player.affection != 10) {
            if (this.animTick >= 92 && this.animTick < 94) {
                yShift = -1;
            }
            if (ralrarex.android.util.Texts.useDefaultFont()) {
                this.game.drawBonus(g, this.bonusExtra, 10, 0, 187, 160 + yShift, 1);
            } else {
                this.game.drawBonus(g, this.bonusExtra, 10, 0, 195, 160 + yShift, 1);
            }
        }

        if (this.animTick >= 110) {
            // The closing line becomes "これからも精進します" only when no amount was gained and the next
            // class does not reach the host's event level, or when that event is already recorded.
            // Otherwise it becomes "店長...お話があります".
            if (this.bonusAmount <= 0 && (this.entry.code + 1 != this.entry.host.eventLevel
                    || this.player.findEvent(this.game.events[this.entry.host.eventIndex]) != -1)) {
                String msg = "これからも精進します";
                g.drawString(msg, 120.0F, 178.0F, 2);
            } else {
                String msg = "店長...お話があります";
                g.drawString(msg, 120.0F, 178.0F, 2);
            }
        } else {
            String who2 = ralrarex.android.util.Texts.translate("<0>がﾚﾍﾞﾙｱｯﾌﾟします");
            who2 = ralrarex.android.util.StringUtil.format(who2, this.entry.host.name);
            g.drawString(who2, 120.0F, 178.0F, 2);
        }

        if (this.animTick >= 130) {
            g.setColor(GameState.colorButton);
            g.fillRect(99.0F, 199.0F, 40.0F, 16.0F);
            g.setColor(GameState.colorGray);
            String label = "了解";
            g.drawString(label, 120.0F, 201.0F, 2);

            // The arrow alternates between x 146 and 145 every four ticks.
            int arrowX = 146 + (this.animTick / 4 % 2) * -1;
            this.game.imageSetMain.sprites[6].draw(g, arrowX, 207.0F, this.game.imageSetMain.image);
            // Button 2 accepts input only after tick 130, so the results cannot be dismissed
            // before the animation finishes.
            ButtonRenderer.enable(2);
        }
    }

    /**
     * Builds a 172x60 text panel from a string id. A non-null subText replaces the loaded text,
     * and null keeps it.
     */
    private static TextBox createPanel(int strId, String subText) {
        TextBox panel = new TextBox(false);
        panel.setSize(172.0F, 60.0F);
        panel.reset();
        panel.loadText(strId);
        panel.setAlign(4);
        if (subText != null) {
            panel.setText(subText);
        }
        return panel;
    }
}
