package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.data.Character;
import game.data.EventScript;
import game.data.Unit;
import game.data.UnitData;
import java.io.IOException;
import java.util.Vector;
import ralrarex.android.resource.ResourceLoader;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.FontLoader;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextBox;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.LangUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.settings.GameConfig;

/**
 * Shop screen: draws the shop panels (field grid, stars, stat bars, message box with choices) and
 * scores a candidate against the units placed in the slots.
 */
public final class ShopScreen extends BaseScene {
    private GameState state;
    private String message;
    private String[] entryFields;
    private int fieldIndex;
    private int cursorIndex;
    private String sourceName;
    private int entryCount;
    private int[] slotX;
    private int[] hourlyIncome;
    private int[] animOffsets;
    private int currentIndex;
    private Tileset[] buttons;
    private int animFrame2;
    private int animTick;
    private TextBox cursorWidget;
    private String[] choices;

    public Vector entries;
    public UnitData shop;
    public Unit[] slots;
    public Unit currentItemType;
    public Character player;
    public int[][] grid;
    public int mode;
    public int cursor;
    private int baseX;
    private int baseY;

    private void getField(Graphics g, int x, int y) {
        int borderColor = Graphics.rgb(229,252,255);
        g.setColor(Graphics.rgb(255,255,255));
        g.fillRect(x, y, 93.0F, 18.0F);
        g.fillRect(x + 98, y, 93.0F, 18.0F);
        g.fillRect(x, y + 19, 93.0F, 18.0F);
        g.fillRect(x + 98, y + 19, 93.0F, 18.0F);
        g.setColor(borderColor);
        g.fillRect(x, y + 1, 93.0F, 16.0F);
        g.fillRect(x + 98, y + 1, 93.0F, 16.0F);
        g.fillRect(x, y + 20, 93.0F, 16.0F);
        g.fillRect(x + 98, y + 20, 93.0F, 16.0F);
        state.imageSetMain.sprites[103].draw(g, x + 2, y + 1, state.imageSetMain.palette, 0);
        state.imageSetMain.sprites[103].draw(g, x + 2, y + 20, state.imageSetMain.palette, 2);
        state.imageSetMain.sprites[103].draw(g, x + 99, y + 1, state.imageSetMain.palette, 1);
        state.imageSetMain.sprites[103].draw(g, x + 99, y + 20, state.imageSetMain.palette, 3);
        g.setColor(state.colorGray);
        if (LangUtil.isJapanese()) {
            g.drawString("\uff76\uff7c\uff9e\uff6d\uff71\uff99", x + 19, y + 3, 1);
            g.drawString("渋さ", x + 19, y + 22, 1);
            g.drawString("高級", x + 116, y + 3, 1);
            g.drawString("ｾｸｼｰ", x + 116, y + 22, 1);
        } else {
            g.drawStringFont(FontLoader.load("9, , +1"), "\uff76\uff7c\uff9e\uff6d\uff71\uff99", x + 19, y + 3, 1);
            g.drawStringFont(FontLoader.load("9, , +1"), "渋さ", x + 19, y + 22, 1);
            g.drawStringFont(FontLoader.load("9, , +1"), "高級", x + 116, y + 3, 1);
            g.drawStringFont(FontLoader.load("9, , +1"), "ｾｸｼｰ", x + 116, y + 22, 1);
        }
    }

    private void drawStars(Graphics g, int count, int x, int y) {
        int i = 0;
        while (i < 5) {
            // Stars below count use frame 0 and the rest frame 1, so a count above 5 fills all
            // five and a count of 0 or less fills none.
            int frame = i < count ? 0 : 1;
            state.imageSetMain.sprites[86].draw(g, x + i * 16, y, state.imageSetMain.palette, frame);
            i++;
        }
    }

    private void drawValues(Graphics g, int topLeft, int bottomLeft, int topRight, int bottomRight) {
        state.drawPanel(g, 86, 90, state.iconIndex(topLeft));
        state.drawPanel(g, 86, 109, state.iconIndex(bottomLeft));
        state.drawPanel(g, 184, 90, state.iconIndex(topRight));
        state.drawPanel(g, 184, 109, state.iconIndex(bottomRight));
        g.setColor(state.colorText);
        // Numeric values are drawn only when GameConfig.online is set; the icons are always drawn.
        if (GameConfig.online) g.drawString(topLeft + "", 91.0F, 97.0F, 4);
        if (GameConfig.online) g.drawString(bottomLeft + "", 91.0F, 116.0F, 4);
        if (GameConfig.online) g.drawString(topRight + "", 189.0F, 97.0F, 4);
        if (GameConfig.online) g.drawString(bottomRight + "", 189.0F, 116.0F, 4);
    }

    private void drawIcon(Graphics g, EventScript script, int x, int y) {
        int iconBorder = Graphics.rgb(237,173,113);
        int iconInner = Graphics.rgb(220,212,185);
        g.setColor(Graphics.rgb(231,248,255));
        g.fillRect(x, y, 32.0F, 32.0F);
        g.setColor(iconBorder);
        g.drawRect(x, y, 31.0F, 31.0F);
        g.setColor(iconInner);
        g.drawRect(x + 1, y + 1, 29.0F, 29.0F);
        // A null script leaves an empty framed cell with no icon.
        if (script != null) {
            state.imageSetMain.sprites[104].draw(g, x + 8, y + 8, state.imageSetMain.palette, script.icon);
        }
    }

    private void drawMessage(Graphics g, Font font) {
        state.drawTitledBox(g, 210, 110, 25, "メッセージ");
        state.drawFrame(g, 26, 102, 213, 160);
        TextBox.drawWrapped(g, message, 26.0F, 117.0F, 187.0F, 32.0F, Graphics.rgb(6,6,6), 6, 34);
        int maxW = 0;
        int i = 0;
        while (i < choices.length) {
            try {
                int w = font.stringWidth(choices[i]);
                if (maxW < w) maxW = w;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            i++;
        }
        // The highlight width comes from the widest choice so every selected box is the same size;
        // a choice whose width cannot be measured is skipped.
        int boxW = maxW + 2;
        i = 0;
        while (i < choices.length) {
            // Choices are spaced 48 px apart and centred on x 120, e.g. three choices sit at 72,
            // 120 and 168.
            int baseX = 120 - (choices.length - 1) * 48 / 2 + i * 48;
            if (i == cursor) {
                g.setColor(state.colorSelect);
                g.fillRect(baseX - boxW / 2 - 5, 166.0F, boxW + 10, 14.0F);
            }
            g.setColor(Graphics.rgb(7,7,7));
            g.drawString(choices[i], baseX, 167.0F, 2);
            i++;
        }
    }

    /**
     * Draws the popularity panel: male values in stats[0..3] on the left column, female values in
     * stats[4..7] on the right, one row per age band; stats needs at least 8 entries.
     */
    private void drawStats(Graphics g, int[] stats, int baseY) {
        int outerColor = Graphics.rgb(171,217,227);
        int lightColor = Graphics.rgb(234,244,255);
        int midColor = Graphics.rgb(194,240,255);
        int paleColor = Graphics.rgb(229,252,255);
        g.setColor(outerColor);
        g.fillRect(22.0F, baseY, 194.0F, 18.0F);
        g.setColor(lightColor);
        g.fillRect(23.0F, baseY + 1, 62.0F, 16.0F);
        g.setColor(midColor);
        g.fillRect(24.0F, baseY + 2, 60.0F, 14.0F);
        g.setColor(paleColor);
        g.fillRect(85.0F, baseY + 1, 130.0F, 16.0F);
        g.setColor(midColor);
        g.drawRect(86.0F, baseY + 1, 63.0F, 15.0F);
        g.drawRect(151.0F, baseY + 1, 63.0F, 15.0F);
        g.setColor(state.colorGray);
        g.drawString("人気", 52.0F, baseY + 3, 2);
        g.setColor(state.colorBlue);
        g.drawString("男性", 112.0F, baseY + 3, 1);
        g.drawBar(0.0F, baseY + 2, DrawMode.panelWidth, 14.0F);
        state.agents[1].draw(g, 103, baseY + 29, 1);
        g.setColor(state.colorText);
        g.drawString("女性", 174.0F, baseY + 3, 1);
        state.agents[0].draw(g, 165, baseY + 29, 1);
        g.resetClip();
        if (LangUtil.isJapanese()) {
            TextBox.drawRich(g, StringUtil.combine(LangUtil.localize("<0><co=8F8F8F>才</co>"), " 1\u301c20"), 78, baseY + 23, state.colorGray, 4);
            TextBox.drawRich(g, StringUtil.combine(LangUtil.localize("<0><co=8F8F8F>才</co>"), "21\u301c35"), 78, baseY + 39, state.colorGray, 4);
            TextBox.drawRich(g, StringUtil.combine(LangUtil.localize("<0><co=8F8F8F>才</co>"), "36\u301c45"), 78, baseY + 55, state.colorGray, 4);
            TextBox.drawRich(g, StringUtil.combine(LangUtil.localize("<0><co=8F8F8F>才</co>"), "46\u301c\u3000"), 78, baseY + 71, state.colorGray, 4);
        } else {
            TextBox.drawRich(g, StringUtil.combine(LangUtil.localize("<0><co=8F8F8F>才</co>"), " 1 to 20"), 88, baseY + 23 - 1, state.colorGray, 4);
            TextBox.drawRich(g, StringUtil.combine(LangUtil.localize("<0><co=8F8F8F>才</co>"), "21 to 35"), 88, baseY + 39 - 1, state.colorGray, 4);
            TextBox.drawRich(g, StringUtil.combine(LangUtil.localize("<0><co=8F8F8F>才</co>"), "36 to 45"), 88, baseY + 55 - 1, state.colorGray, 4);
            TextBox.drawRich(g, StringUtil.combine(LangUtil.localize("<0><co=8F8F8F>才</co>"), " over 45"), 88, baseY + 71 - 1, state.colorGray, 4);
        }
        int v = stats[0];
        // Capping at 999 keeps the number to three digits and the bar ratio at most 1000/1000.
        if (v > 999) v = 999;
        state.imageSetMain.drawAt(g, 89.0F, baseY + 22, 82, 0);
        // Bar fill is scaled to 1000 from a value capped at 999, so 999 gives a full bar and 500
        // gives 500*1000/999 = 500.
        GameState.drawLayered(g, 89, baseY + 23, state.imageSetMain.sprites[82], state.imageSetMain.palette, 1, v * 1000 / 999, 1000);
        GameState.drawNumber(g, state.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 89 + 32, baseY + 23, 2);
        v = stats[1];
        if (v > 999) v = 999;
        state.imageSetMain.drawAt(g, 89.0F, baseY + 38, 82, 0);
        GameState.drawLayered(g, 89, baseY + 39, state.imageSetMain.sprites[82], state.imageSetMain.palette, 1, v * 1000 / 999, 1000);
        GameState.drawNumber(g, state.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 89 + 32, baseY + 39, 2);
        v = stats[2];
        if (v > 999) v = 999;
        state.imageSetMain.drawAt(g, 89.0F, baseY + 54, 82, 0);
        GameState.drawLayered(g, 89, baseY + 55, state.imageSetMain.sprites[82], state.imageSetMain.palette, 1, v * 1000 / 999, 1000);
        GameState.drawNumber(g, state.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 89 + 32, baseY + 55, 2);
        v = stats[3];
        if (v > 999) v = 999;
        state.imageSetMain.drawAt(g, 89.0F, baseY + 70, 82, 0);
        GameState.drawLayered(g, 89, baseY + 71, state.imageSetMain.sprites[82], state.imageSetMain.palette, 1, v * 1000 / 999, 1000);
        GameState.drawNumber(g, state.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 89 + 32, baseY + 71, 2);
        v = stats[4];
        if (v > 999) v = 999;
        state.imageSetMain.drawAt(g, 153.0F, baseY + 22, 82, 2);
        GameState.drawLayered(g, 89 + 64, baseY + 23, state.imageSetMain.sprites[82], state.imageSetMain.palette, 3, v * 1000 / 999, 1000);
        GameState.drawNumber(g, state.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 184, baseY + 23, 2);
        v = stats[5];
        if (v > 999) v = 999;
        state.imageSetMain.drawAt(g, 153.0F, baseY + 38, 82, 2);
        GameState.drawLayered(g, 89 + 64, baseY + 39, state.imageSetMain.sprites[82], state.imageSetMain.palette, 3, v * 1000 / 999, 1000);
        GameState.drawNumber(g, state.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 184, baseY + 39, 2);
        v = stats[6];
        if (v > 999) v = 999;
        state.imageSetMain.drawAt(g, 153.0F, baseY + 54, 82, 2);
        GameState.drawLayered(g, 89 + 64, baseY + 55, state.imageSetMain.sprites[82], state.imageSetMain.palette, 3, v * 1000 / 999, 1000);
        GameState.drawNumber(g, state.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 184, baseY + 55, 2);
        v = stats[7];
        if (v > 999) v = 999;
        state.imageSetMain.drawAt(g, 153.0F, baseY + 70, 82, 2);
        GameState.drawLayered(g, 89 + 64, baseY + 71, state.imageSetMain.sprites[82], state.imageSetMain.palette, 3, v * 1000 / 999, 1000);
        GameState.drawNumber(g, state.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 184, baseY + 71, 2);
    }

    /**
     * Lays out the list frame and returns the shared slotX array, which is reused and overwritten
     * on every call, so callers must not keep it across calls.
     */
    private int[] layoutSlots(Graphics g, String title, int itemCount, int startIdx, int rows) {
        if (slotX == null) {
            slotX = new int[8];
        }
        String header = title;
        if (rows > 0) {
            // The page counter shows startIdx one-based, e.g. startIdx 0 with 3 rows gives "title
            // 1/3".
            header = title + " " + (startIdx + 1) + "/" + rows;
        }
        // With more than one page, itemCount is forced to 7, which has flag 4 set, so the inner
        // frame is always drawn.
        if (rows > 1) {
            itemCount = 7;
        }
        state.drawTitledBox(g, 196, 180, 25, header);
        if (GameState.enterCell(this)) {
            // animFrame2 % 20 / 5 steps through 0..3, moving the two page arrows up to 3 px in
            // opposite directions.
            ButtonRenderer.drawButton(g, 1, 38 - animFrame2 % 20 / 5, 49, state.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.drawButton(g, 1, 202 - 5 + animFrame2 % 20 / 5, 49, state.imageSetMain.sprites[4], 1, 18);
        }
        slotX[0] = 46;
        slotX[3] = 23;
        int right = slotX[3] + 194;
        slotX[1] = right;
        // slotX holds edges: 0 top, 1 right, 2 bottom, 3 left; 4..7 are the inner frame edges
        // inset by 8 px, with 4 inset 48 px from the top.
        int bottom = slotX[0] + 180 - 16;
        slotX[2] = bottom;
        int arrowH = 0;
        slotX[7] = slotX[3] + 8;
        slotX[5] = slotX[1] - 8;
        slotX[4] = slotX[0] + 48;
        slotX[6] = slotX[2] + arrowH + 8;
        if (BitUtil.hasFlag(itemCount, 4)) {
            state.drawFrame(g, slotX[7], slotX[4], slotX[5], slotX[6]);
        }
        return slotX;
    }

    private int computeScore(Character candidate) {
        int totalHp = 0;
        int totalAtk = 0;
        int totalDef = 0;
        int totalSpd = 0;
        int score = 0;
        int allMatch = 1;
        int filled = 0;
        int i = 0;
        while (i < slots.length) {
            Unit slot = slots[i];
            if (slot != null) {
                // powerB 2 matches any age; any other value must equal the candidate's age or
                // full-value summing is turned off.
                if (slot.powerB != 2 && slot.powerB != candidate.age) {
                    allMatch = 0;
                }
                filled++;
                i++;
            } else {
                i++;
            }
        }
        // sameMode is 0 only when exactly two slots are filled and both share the same hpB; with
        // any other fill count it stays 1, so slots[0] and slots[1] are read only when filled is
        // 2.
        int sameMode = filled == 2 ? (slots[0].hpB == slots[1].hpB ? 0 : 1) : 1;
        int hasPreferredGender = 0;
        int hasRequired = 0;
        i = 0;
        while (i < slots.length) {
            Unit slot = slots[i];
            if (slot != null) {
                // Full values are summed only when every filled slot's powerB is 2 or equals the
                // candidate's age and sameMode is 1; otherwise each value is cut to a hundredth,
                // e.g. 450 adds 4.
                if (allMatch == 1 && sameMode == 1) {
                    totalHp += slot.getSpeed(true);
                    totalAtk += slot.getMp(true);
                    totalDef += slot.getHitRate(true);
                    totalSpd += slot.getEvade(true);
                } else {
                    totalHp += slot.getSpeed(true) / 100;
                    totalAtk += slot.getMp(true) / 100;
                    totalDef += slot.getHitRate(true) / 100;
                    totalSpd += slot.getEvade(true) / 100;
                }
                int j = 0;
                while (j < shop.minMax.length) {
                    if (slot.kind == shop.minMax[j]) {
                        int dummy = shop.hitRate;
                        // Only the first kind match per slot counts because of the break: 10
                        // points when minMax holds one entry, 5 when it holds several.
                        score += shop.minMax.length == 1 ? 10 : 5;
                        break;
                    }
                    j++;
                }
                if (slot.powerA == shop.speed) {
                    hasPreferredGender = 1;
                }
                if (slot.slotE == shop.magic) {
                    hasRequired = 1;
                }
                i++;
            } else {
                i++;
            }
        }
        if (hasPreferredGender == 1) {
            score += 5;
        }
        if (hasRequired == 1) {
            score += 5;
        }
        // Each total is capped at its shop limit, so no single stat can add more than its share of
        // 100, e.g. level 50 and a total of 80 both add 50*100/obj.
        if (totalHp > shop.level) totalHp = shop.level;
        if (totalAtk > shop.maxHp) totalAtk = shop.maxHp;
        if (totalDef > shop.attack) totalDef = shop.attack;
        if (totalSpd > shop.defense) totalSpd = shop.defense;
        // obj is the sum of the four caps; if all four are 0 the divisions below throw
        // ArithmeticException.
        int obj = shop.level + 0 + shop.maxHp + shop.attack + shop.defense;
        score += totalHp * 100 / obj;
        score += totalAtk * 100 / obj;
        score += totalDef * 100 / obj;
        score += totalSpd * 100 / obj;
        // With at least one slot filled, a score under 10 is raised to a random 1..9 when that
        // draw beats it; an empty slot set keeps its score, possibly 0.
        if (filled != 0 && score < 10) {
            int r = GameState.randomInt(9) + 1;
            if (r > score) {
                score = r;
            }
        }
        return score;
    }

    /**
     * Builds a screen from tab-separated data; any name tag split off by splitYenTags is formatted
     * into the text and kept as sourceName.
     */
    public static ShopScreen createScreen(int idx, String data) {
        GameState gs = GameState.getInstance();
        String[] sep = splitYenTags(data, null);
        data = sep[0];
        String name = sep[1];
        if (name != null) {
            data = gs.formatName(data, name);
        }
        ShopScreen screen = new ShopScreen();
        screen.sourceName = name;
        screen.mode = 0;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.cursorIndex = idx;
        // entryCount -1 marks that the entries have not been counted yet.
        screen.entryCount = -1;
        screen.entryFields = StringUtil.split(data, "\t", true);
        screen.fieldIndex = 0;
        screen.cursorWidget = createPanel(Graphics.rgb(7,7,7), data);
        return screen;
    }

    /**
     * Loads the tileset for the slot that hourlyIncome maps damageType to; nothing happens if that
     * slot is already loaded.
     */
    private void loadTile(int damageType) throws IOException {
        int idx = hourlyIncome[damageType];
        if (buttons[idx] == null) {
            // Every loaded tileset is released first, so at most one tileset is held at a time.
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null) {
                    buttons[i].release();
                }
                buttons[i] = null;
            }
            if (buttons[idx] != null) {
                buttons[idx].release();
                buttons[idx] = null;
            }
            int imgIdx;
            // Slots 0 and 3 and any other index share image 5; only slots 1 and 2 use their own
            // images.
            switch (idx) {
                case 0: imgIdx = 5; break;
                case 1: imgIdx = 6; break;
                case 2: imgIdx = 7; break;
                case 3: imgIdx = 5; break;
                default: imgIdx = 5; break;
            }
            Tileset nT = new Tileset();
            nT.load(ResourceLoader.open(1, imgIdx));
            buttons[idx] = nT;
            // Animation state is reset only after a new tileset loads, so a new set always starts
            // from frame 0.
            animTick = 0;
            if (animOffsets != null) {
                for (int i = 0; i < animOffsets.length; i++) {
                    animOffsets[i] = 0;
                }
            }
            // In mode 17 the selection jumps to 8 for tileset 0 and to 9 for tileset 1.
            if (mode == 17) {
                if (idx == 0) currentIndex = 8;
                if (idx == 1) currentIndex = 9;
            }
        }
    }
}
