package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.data.Character;
import game.data.EventScript;
import game.data.Machine;
import game.data.TaskNode;
import game.data.Unit;
import game.unit.Cell;
import java.util.Vector;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextSpec;
import ralrarex.android.ui.Widget;
import ralrarex.android.util.Localizer;
import ralrarex.android.util.StringUtil;

public final class ShopScreen extends BasePage
{
    public Vector entries2;
    private GameState game;
    public int rank;
    public int dragIndex = -1;
    public int anchorHeight = -1;
    public int selectedRow = -1;
    public int focusCol = -1;
    private int cursorIndex;
    public int cursor;
    private int[][] choiceSets;
    public int mode;
    public boolean confirmed;
    public boolean hasStamp;
    public boolean hasSeal;
    public boolean hasScroll;
    public boolean confirmOpen;
    public boolean hasRoute;
    public boolean hasAnyEvent;
    public boolean hasAlert;
    public boolean hasBadge;
    public boolean hasCoin;
    public boolean forecastChanged;
    public boolean dirty;
    public boolean confirmed2;
    public boolean hasMessage;
    public boolean canSave;
    public TaskNode focusUnit;
    private int animTick;
    private int blinkTick;
    private int baseX;
    private int baseY;
    private int entryCount;
    private String[] entryFields;
    private int fieldIndex;
    private String sourceName;
    private int animFrame2;
    public Unit[] slots;
    public Unit currentItemType;
    private Widget cursorWidget;
    public int anchorX = -1;

    private void drawRankingPage(final Graphics graphics) {
        this.game.drawTitledBox(graphics, 222, 180, 25, Localizer.localize("\u30e1\u30fc\u30ab\u30fc\u4eba\u6c17\u30e9\u30f3\u30ad\u30f3\u30b0") + " 2/2");
        this.game.drawFrame(graphics, 13, 62, 223, 201);
        // The two side sprites drift by 0 to 3 pixels over a 20-tick cycle, moving in opposite
        // directions.
        ButtonRenderer.drawSprite(graphics, 1, 29 - this.animTick % 20 / 5, 49, this.game.imageSetMain.sprites[4], 3, 16);
        ButtonRenderer.drawSprite(graphics, 1, this.animTick % 20 / 5 + 208, 49, this.game.imageSetMain.sprites[4], 1, 18);
        graphics.setColor(GameState.colorBlue);
        // Wide layouts shift the year label and the right-hand header to different x positions.
        if (Localizer.isWideLayout()) {
            graphics.drawText(StringUtil.fill(Localizer.localize("<0>\u5e74\u76ee"), String.valueOf(this.game.getAdjustedLevel())), 51.0f, 69.0f, 4);
        }
        else {
            graphics.drawText(StringUtil.fill(Localizer.localize("<0>\u5e74\u76ee"), String.valueOf(this.game.getAdjustedLevel())), 54.0f, 69.0f, 4);
        }
        graphics.setColor(GameState.colorDarkText);
        graphics.drawText(StringUtil.fill(Localizer.localize("\u3053\u306e<0>\u306e\u6d41\u884c"), Localizer.localize(GameState.seasonNames[this.game.getLevelLimit()])), 80.0f, 69.0f, 1);
        graphics.setColor(GameState.colorGray);
        if (Localizer.isWideLayout()) {
            graphics.drawText("\u524d\u56de", 191.0f, 69.0f, 1);
        }
        else {
            graphics.drawText("\u524d\u56de", 169.0f, 69.0f, 1);
        }
        graphics.setColor(Graphics.rgb(255, 255, 255));
        graphics.fillRect(16.0f, 85.0f, 203.0f, 111.0f);
        final int rankShade = Graphics.rgb(255, 223, 223);
        final int oddShade = Graphics.rgb(245, 245, 241);
        final int bodyShade = Graphics.rgb(255, 242, 223);
        int rowY = 86;
        for (int i = 0; i < 5; ++i) {
            int bodyColor;
            int rankColor;
            // Odd rows share one shade for both the rank and body cells. Even rows use separate
            // rank and body shades.
            if (i % 2 == 1) {
                bodyColor = oddShade;
                rankColor = oddShade;
            }
            else {
                bodyColor = bodyShade;
                rankColor = rankShade;
            }
            graphics.setColor(rankColor);
            graphics.fillRect(16.0f, rowY, 32.0f, 21.0f);
            graphics.setColor(bodyColor);
            graphics.fillRect(49.0f, rowY, 169.0f, 21.0f);
            // Five rows are always drawn and each advances by 22 pixels. Rows without an entry, or
            // with a null entry, stay blank.
            if (i >= this.entries2.size()) {
                rowY += 22;
            }
            else {
                final EventScript eventScript = (EventScript)this.entries2.elementAt(i);
                if (eventScript == null) {
                    rowY += 22;
                }
                else {
                    graphics.setColor(GameState.colorDarkText);
                    // The rank label is drawn twice at the same spot, once as a spec label and
                    // once in cream.
                    graphics.drawSpecLabel(TextSpec.parse("12, , "), StringUtil.fill(Localizer.localize("<0>\u4f4d"), String.valueOf(i + 1)), 41.0f, rowY + 5, 4);
                    graphics.drawColoredText(TextSpec.parse("12, , "), StringUtil.fill(Localizer.localize("<0>\u4f4d"), String.valueOf(i + 1)), 41.0f, rowY + 5, GameState.colorCream, 4);
                    this.game.imageSetMain.sprites[104].draw(graphics, 55.0f, rowY + 2, this.game.imageSetMain.palette, eventScript.type);
                    graphics.setColor(GameState.colorGray);
                    graphics.drawText(eventScript.name, 77.0f, rowY + 5, 1);
                    String rankText = "\u570f\u5916";
                    graphics.setColor(GameState.colorLabel);
                    // A best time of 5 or less shows as a place. Anything higher keeps the
                    // fallback text.
                    if (eventScript.bestTime <= 5) {
                        rankText = StringUtil.fill(Localizer.localize("<0>\u4f4d"), String.valueOf(eventScript.bestTime));
                    }
                    graphics.drawSpecLabel(TextSpec.parse("12, , "), rankText, 212.0f, rowY + 5, 4);
                    rowY += 22;
                }
            }
        }
        graphics.setColor(GameState.colorLabel);
        graphics.drawText("\u4e00\u6642\u7684\u306b\u4eba\u6c17\u304c\u3042\u304c\u308b\u304b\u3082", 120.0f, 205.0f, 2);
        graphics.drawImage(0.0f, 0.0f, DrawMode.background, 219.0f);
        this.game.agents[3].drawFigure(graphics, 33, 227, 1, true);
        this.game.agents[43].drawFigure(graphics, 207, 227, 2, true);
        graphics.flush();
    }

    /**
     * The ranking screen is built with page 8 and stores the requested rank.
     */
    public static ShopScreen forRank(final int rank) {
        final ShopScreen screen = new ShopScreen(8);
        screen.rank = rank;
        return screen;
    }

    public static ShopScreen loadEntry(final int cityIndex, final String source) {
        final String name = GameState.cityNames[cityIndex];
        final GameState instance = GameState.getInstance();
        final String[] parts = splitYenTags(name, source);
        final String text = parts[0];
        final String extra = parts[1];
        String line = text;
        // The line is run through formatName only when the split produced a second part. That part
        // is also kept as sourceName.
        if (extra != null) {
            line = instance.formatName(text, extra);
        }
        // The expected line format is index, tab, entry count, tab, then the entry fields. At
        // least three fields are needed, because field 0 of entryFields feeds the first panel. A
        // non-numeric index or count makes parseInt throw.
        final String[] fields = StringUtil.split(line, "\t", true);
        int index = Integer.parseInt(fields[0]);
        int drag;
        int row;
        int anchor;
        // Integer.MAX_VALUE means the index and positions are taken from the game state
        if (index == Integer.MAX_VALUE) {
            final int[] polled = instance.pollIntArray();
            index = polled[0];
            if (index == 0 || index == 1) {
                drag = (row = (anchor = -1));
            }
            else {
                drag = polled[1];
                row = polled[2];
                anchor = polled[3];
            }
        }
        else {
            anchor = (row = (drag = -1));
        }
        // An index of -1 falls back to game state value 3. If that is also -1, index 0 is used, so
        // cursorIndex is never -1.
        if (index == -1) {
            index = instance.gameState.values[3];
        }
        if (index == -1) {
            index = 0;
        }
        final ShopScreen shopScreen = new ShopScreen();
        shopScreen.sourceName = extra;
        shopScreen.mode = 0;
        shopScreen.baseX = 0;
        shopScreen.baseY = 0;
        shopScreen.cursor = 0;
        shopScreen.cursorIndex = index;
        shopScreen.dragIndex = drag;
        shopScreen.selectedRow = row;
        shopScreen.anchorX = anchor;
        shopScreen.entryCount = Integer.parseInt(fields[1]);
        // The fields after the first two are copied out as the entries. For example, 5 split
        // fields give 3 entries.
        shopScreen.entryFields = new String[fields.length - 2];
        System.arraycopy(fields, 2, shopScreen.entryFields, 0, fields.length - 2);
        shopScreen.fieldIndex = 0;
        shopScreen.cursorWidget = createPanel(Graphics.rgb(7, 7, 7), shopScreen.entryFields[shopScreen.fieldIndex]);
        return shopScreen;
    }

    public static ShopScreen loadEntryAt(final int cityIndex, final String source, int fallbackIndex, final int drag, final int row, final int anchor) {
        final String name = GameState.cityNames[cityIndex];
        final GameState instance = GameState.getInstance();
        final String[] parts = splitYenTags(name, source);
        final String text = parts[0];
        final String extra = parts[1];
        String line = text;
        if (extra != null) {
            line = instance.formatName(text, extra);
        }
        final String[] fields = StringUtil.split(line, "\t", true);
        final int parsedIndex = Integer.parseInt(fields[0]);
        int index;
        int dragValue;
        int rowValue;
        int anchorValue;
        // Integer.MAX_VALUE in the source line makes the caller-supplied index and positions
        // apply. For any other index, the positions are reset to -1.
        if (parsedIndex == Integer.MAX_VALUE) {
            index = fallbackIndex;
            dragValue = drag;
            rowValue = row;
            anchorValue = anchor;
        }
        else {
            index = parsedIndex;
            dragValue = -1;
            rowValue = -1;
            anchorValue = -1;
        }
        if (index == -1) {
            index = instance.gameState.values[3];
        }
        if (index == -1) {
            index = 0;
        }
        final ShopScreen shopScreen = new ShopScreen();
        shopScreen.sourceName = extra;
        shopScreen.mode = 0;
        shopScreen.baseX = 0;
        shopScreen.baseY = 0;
        shopScreen.cursor = 0;
        shopScreen.cursorIndex = index;
        shopScreen.dragIndex = dragValue;
        shopScreen.selectedRow = rowValue;
        shopScreen.anchorX = anchorValue;
        shopScreen.entryCount = Integer.parseInt(fields[1]);
        shopScreen.entryFields = new String[fields.length - 2];
        System.arraycopy(fields, 2, shopScreen.entryFields, 0, fields.length - 2);
        shopScreen.fieldIndex = 0;
        shopScreen.cursorWidget = createPanel(Graphics.rgb(7, 7, 7), shopScreen.entryFields[shopScreen.fieldIndex]);
        return shopScreen;
    }

    private void updateOffsets(final Character character) {
        // The previous anchor and row are saved before being overwritten, so the old values stay
        // available as focusCol and anchorHeight.
        this.focusCol = this.anchorX;
        this.anchorHeight = this.selectedRow;
        this.anchorX = character.effectiveCharm(false);
        this.selectedRow = character.effectiveWit(false);
        // Slot overrides apply in slot order, so the last non-null slot with a value other than -1
        // wins over the character's base charm and wit.
        for (int i = 0; i < this.slots.length; ++i) {
            final Unit unit = this.slots[i];
            if (unit != null) {
                if (unit.powerC != -1) {
                    this.anchorX = unit.powerC;
                }
                if (unit.hpA != -1) {
                    this.selectedRow = unit.hpA;
                }
            }
        }
    }

    private void setPage(final Cell cell, final Unit occupant, final boolean commit) {
        // Before a cell is reassigned, its accrued total, scaled by the item type's effective max,
        // is credited as coins and taken off the counters. This must happen before the accruals
        // are zeroed below.
        if (cell.occupant != null) {
            this.game.addCoins(this.currentItemType.getEffectiveMax() * (cell.accrualA + cell.accrualB));
            this.game.reduceCounters(this.currentItemType.getEffectiveMax() * (cell.accrualA + cell.accrualB));
            // Queued and pending work is dropped only when the change is committed.
            if (commit) {
                cell.clearQueued();
                cell.clearPending();
            }
        }
        cell.accrualA = 0;
        cell.accrualB = 0;
        cell.clearAccrual();
        // The streak of the outgoing occupant is decremented before the new occupant is assigned
        // and incremented.
        if (cell.occupant != null) {
            cell.clearAssignment();
            cell.occupant.decrementStreak();
        }
        cell.occupant = occupant;
        if (cell.occupant != null) {
            occupant.incrementStreak();
        }
        final Machine machine = cell.machine;
        // occupant is dereferenced here even when it is null, so callers must pass a non-null
        // occupant.
        final int rateFor = cell.rateFor(occupant.tier);
        cell.refresh();
        // Every agent re-evaluates eligibility for the changed cell.
        for (int i = 0; i < this.game.agents.length; ++i) {
            this.game.agents[i].insertEligible(cell);
        }
        if (commit) {
            // The cost is (rate + 30) times the occupant's effective max. For example, rate 10
            // with max 2 spends 80 of type 1, and the machine rate is spent as type 6.
            this.game.spendByType(1, (rateFor + 30) * occupant.getEffectiveMax());
            this.game.spendByType(6, machine.rate);
        }
    }


    private void drawPanel(final Graphics g, final int style) {
        // Each choice row is 25 pixels tall, plus 3 for the border. For example, 4 choices give a
        // height of 103.
        final int panelHeight = this.choiceSets.length * 25 + 3;
        // The style picks the width, and it must be 0, 1 or 2, or the array lookup throws. The
        // sprite frame is style*2, with one added for the row under the cursor.
        final int panelWidth = new int[] { 82, 75, 42 }[style];
        // shift the panel back inside the screen when it would run past the right or bottom edge
        final int panelX = (g.getOriginX() + panelWidth > this.drawing.getWidth()) ? (this.drawing.getWidth() - panelWidth - g.getOriginX()) : 0;
        // The panel is drawn at its local origin (0,0) unless it would overflow. In that case it
        // is shifted by a negative amount, so that its far edge meets the drawing's edge.
        final int panelY = (g.getOriginY() + panelHeight > this.drawing.getHeight()) ? (this.drawing.getHeight() - panelHeight - g.getOriginY()) : 0;
        g.setColor(Graphics.rgb(51, 25, 18));
        // The panel grows over three ticks: each fill is scaled by animTick/3, so at animTick 1 an
        // 82-wide panel is drawn 27 wide, and at 3 or more it is full size.
        g.fillBox((float)panelX, (float)panelY, this.animTick * panelWidth / 3, this.animTick * panelHeight / 3 - 1);
        g.setColor(Graphics.rgb(108, 57, 46));
        g.fillBox((float)panelX, (float)panelY, (panelWidth - 1) * this.animTick / 3, (panelHeight - 1) * this.animTick / 3 - 1);
        g.setColor(Graphics.rgb(90, 43, 32));
        g.fillBox((float)panelX, (float)panelY, (panelWidth - 1) * this.animTick / 3, (panelHeight - 2) * this.animTick / 3 - 1);
        // The title strip is drawn only after the open animation has finished and a focus unit
        // exists.
        if (this.mode == 3 && this.focusUnit != null && this.animTick >= 3) {
            final int borderColor = Graphics.rgb(79, 79, 19);
            final int fillColor = Graphics.rgb(108, 57, 46);
            g.setColor(borderColor);
            g.fillRect(83.0f, 52.0f, 157.0f, 23.0f);
            g.setColor(fillColor);
            g.fillRect(84.0f, 52.0f, 156.0f, 22.0f);
            this.game.imageSetMain.sprites[115].draw(g, 86.0f, 53.0f, this.game.imageSetMain.palette, 1);
            g.drawSpecText(TextSpec.parse("10, , +1"), this.focusUnit.getDisplayTitle(), 87.0f, 57.0f, 1);
        }
        for (int i = 0; i < this.choiceSets.length; ++i) {
            final int[] choice = this.choiceSets[i];
            // The scale runs from 0 to 1000 in thousandths of full size. At animTick 2 it is 666,
            // which is clamped to 1000 before it scales the row width, the row height and the
            // frame size.
            final int scale = this.animTick * 1000 / 3;
            int frame = style * 2;
            if (i == this.cursor) {
                ++frame;
            }
            final short[] frameData = this.game.imageSetMain.sprites[9].getFrameData(frame);
            GameState.drawSprites(g, panelX + 1, panelY + 1 + i * 25, GameState.clampValue(scale, 0, 1000) * (panelWidth - 2) / 1000, GameState.clampValue(scale, 0, 1000) * 25 / 1000, this.game.imageSetMain.sprites[9], frame, -1, -1, GameState.clampValue(scale, 0, 1000) * frameData[2] / 1000, GameState.clampValue(scale, 0, 1000) * frameData[3] / 1000);
            int iconX = panelX + 10;
            if (style == 0) {
                iconX += 10;
            }
            final int rowTop = i * 25 + (panelY + 5);
            int textY = rowTop + 3;
            int textX;
            if (this.mode == 3) {
                // Choice ids 3 to 8 map to icon frames 0 to 5. Any other id falls back to frame 0.
                int iconFrame = 0;
                if (choice[0] == 3) {
                    iconFrame = 0;
                }
                if (choice[0] == 4) {
                    iconFrame = 1;
                }
                if (choice[0] == 5) {
                    iconFrame = 2;
                }
                if (choice[0] == 6) {
                    iconFrame = 3;
                }
                if (choice[0] == 7) {
                    iconFrame = 4;
                }
                if (choice[0] == 8) {
                    iconFrame = 5;
                }
                // In mode 3 the icon moves up one pixel on the cursor row, matching the one-pixel
                // lift of the text.
                GameState.drawFrames(g, iconX - 17, rowTop - ((i == this.cursor) ? 1 : 0), this.game.imageSetMain.sprites[21], iconFrame);
                textX = panelX + panelWidth / 2;
                // The button tag ORs the row index into 0x20000, so each row's hit area can be
                // told apart.
                ButtonRenderer.drawButton(g, 8, panelX, panelY + i * 25, panelWidth, 25, 0x20000 | i);
            }
            else {
                ButtonRenderer.drawButton(g, 9, panelX, i * 25 + panelY + 1, panelWidth, 25, 0x20000 | i);
                textX = panelX + 8;
            }
            if (i == this.cursor) {
                --textY;
            }
            int anchor = 0;
            int textOffset;
            if (this.mode == 3) {
                anchor = 2;
                textOffset = 12;
            }
            else {
                textOffset = 0;
            }
            if (i == this.cursor) {
                g.setColor(GameState.colorHighlightShadow);
                g.drawSpecText(TextSpec.parse("10, , +1"), menuLabels[choice[0]], textX + textOffset, textY + 1, anchor);
                g.setColor(GameState.colorHighlight);
                g.drawSpecText(TextSpec.parse("10, , +1"), menuLabels[choice[0]], textX + textOffset, textY, anchor);
            }
            else {
                g.setColor(GameState.colorShadow);
                g.drawSpecText(TextSpec.parse("10, , +1"), menuLabels[choice[0]], textX + textOffset, textY + 1, anchor);
                g.setColor(GameState.colorNormal);
                g.drawSpecText(TextSpec.parse("10, , +1"), menuLabels[choice[0]], textX + textOffset, textY, anchor);
            }
            if (i == this.cursor && GameState.enterCell(this)) {
                int arrowShift = 0;
                if (style == 2) {
                    arrowShift = 3;
                }
                // The arrow goes to the right of panels in the left half of the screen and to the
                // left of the others. This keeps it on screen. The term animFrame2/4%2*-2 moves it
                // back 2 pixels every other 4 frames, which gives it a nudge.
                if (panelX < 120) {
                    this.game.imageSetMain.sprites[6].draw(g, arrowShift + (panelX + 1 + panelWidth + 1) + this.animFrame2 / 4 % 2 * -2, panelY + 5 + i * 25 + 8, this.game.imageSetMain.palette, 0);
                }
                else {
                    this.game.imageSetMain.sprites[7].draw(g, panelX - 2 + this.animFrame2 / 4 % 2 * -2, panelY + 5 + i * 25 + 8, this.game.imageSetMain.palette, 0);
                }
            }
            if (this.mode == 3) {
                boolean marked = false;
                if (choice[0] == 3 && this.confirmOpen) {
                    marked = true;
                }
                if (choice[0] == 4 && this.hasAlert) {
                    marked = true;
                }
                if (choice[0] == 5 && this.hasRoute) {
                    marked = true;
                }
                if (choice[0] == 6 && this.canSave) {
                    marked = true;
                }
                if (choice[0] == 7 && this.hasAnyEvent) {
                    marked = true;
                }
                if (marked) {
                    // Every mark sprite switches frames every 8 blink ticks. In mode 3 it sits
                    // just left of the panel, and in the other modes 15 pixels further out.
                    this.game.imageSetMain.sprites[120].draw(g, (float)(panelX - 1), panelY + 6 + i * 25, this.game.imageSetMain.palette, this.blinkTick / 8 % 2);
                }
            }
            if (this.mode == 66) {
                boolean marked = false;
                if (choice[0] == 23 && this.forecastChanged) {
                    marked = true;
                }
                if (choice[0] == 24 && this.dirty) {
                    marked = true;
                }
                if (choice[0] == 25 && this.hasBadge) {
                    marked = true;
                }
                if (marked) {
                    this.game.imageSetMain.sprites[120].draw(g, (float)(panelX - 15), panelY + 5 + i * 25, this.game.imageSetMain.palette, this.blinkTick / 8 % 2);
                }
            }
            if (this.mode == 58) {
                boolean marked = false;
                if (choice[0] == 19 && this.hasStamp) {
                    marked = true;
                }
                if (choice[0] == 18 && this.hasSeal) {
                    marked = true;
                }
                if (choice[0] == 20 && this.hasScroll) {
                    marked = true;
                }
                if (marked) {
                    this.game.imageSetMain.sprites[120].draw(g, (float)(panelX - 15), panelY + 5 + i * 25, this.game.imageSetMain.palette, this.blinkTick / 8 % 2);
                }
            }
            if (this.mode == 59) {
                boolean marked = false;
                if (choice[0] == 21 && this.confirmed) {
                    marked = true;
                }
                if (marked) {
                    this.game.imageSetMain.sprites[120].draw(g, (float)(panelX - 15), panelY + 5 + i * 25, this.game.imageSetMain.palette, this.blinkTick / 8 % 2);
                }
            }
            if (this.mode == 23) {
                boolean marked = false;
                if (choice[0] == 17) {
                    if (this.hasCoin) {
                        marked = true;
                    }
                }
                else if (choice[0] == 27) {
                    if (this.confirmed2) {
                        marked = true;
                    }
                }
                else if (choice[0] == 28 && this.hasMessage) {
                    marked = true;
                }
                if (marked) {
                    this.game.imageSetMain.sprites[120].draw(g, (float)(panelX - 15), panelY + 5 + i * 25, this.game.imageSetMain.palette, this.blinkTick / 8 % 2);
                }
            }
        }
        // The stat readout below the rows appears only for the wide style in mode 3, and only once
        // the panel is fully open.
        if (this.mode == 3 && style == 0 && this.animTick >= 3) {
            this.game.imageSetMain.sprites[57].draw(g, (float)panelX, (float)(panelY + 4 + this.choiceSets.length * 25), this.game.imageSetMain.palette, 0);
            GameState.drawNumber(g, this.game.fontSet, 39, Integer.MAX_VALUE, this.game.getStatD(), Integer.MAX_VALUE, panelX + 53, (panelY + 7) + this.choiceSets.length * 25, 4);
        }
    }

}
