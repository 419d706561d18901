package app.shop;

import app.GameState;
import game.data.Character;
import game.data.EventScript;
import game.data.Machine;
import game.data.TaskNode;
import data.Tile;
import data.Unit;
import ralrarex.android.touch.TouchArgs;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.Lang;
import ralrarex.settings.GameConfig;
import app.overlay.ButtonRenderer;
import game.unit.Cell;

import java.util.Vector;

public final class ShopScreen extends BaseScene {
    public int mode;
    public int cursor;
    private int animTick;
    private int scrollOffset;
    private Vector staffList;
    private Vector filtered;
    private GameSettings detailPanel;
    private Screen input;
    private String message;
    public Machine selectedItem;
    public TaskNode focusUnit;
    public Character player;
    public Cell activeRoom;
    public Vector entries2;
    public EventScript selectedEntry;
    public Unit currentItemType;
    public int level;
    private int[][] choiceSets;
    private Tileset[] buttons;
    public Tile clothesInfo;
    private GameState game;
    public int selection;
    public int selectedRow = -1;
    public int anchorX = -1;
    public int dragIndex = -1;
    public int activeSlot;
    public static int animFrame;
    public static int drawStep;

    private int[] pollChoice() {
        animTick++;
        // The tick is capped at 3 here, so while input is polled the panel stays on its settled
        // frame.
        if (animTick > 3) animTick = 3;
        detailPanel.update();
        // Both steps wrap around through choiceSets.length. Adding length - 1 instead of
        // subtracting 1 keeps the result non-negative when cursor is 0.
        if (input.isRepeated(131072)) cursor = (cursor + choiceSets.length - 1) % choiceSets.length;
        if (input.isRepeated(524288)) cursor = (cursor + 1) % choiceSets.length;
        // The primary confirm flag always accepts. The second flag accepts only in modes 3, 4, 23,
        // 58, 59 and 66, the same mode set that accepts the extra cancel flag below.
        if (input.isPressed(1048576)
                || (((mode == 3 || mode == 4 || mode == 66 || mode == 23 || mode == 58 || mode == 59) && input.isPressed(262144)))) {
            animTick = 3; // skip straight to the settled frame
            detailPanel.update();
            // The whole choice set at the cursor is returned. A null return means either nothing
            // was chosen this frame or the choice was cancelled.
            return choiceSets[cursor];
        }
        if (GameState.checkCancel(3)
                || ((mode == 3 || mode == 4 || mode == 66 || mode == 23 || mode == 58 || mode == 59) && input.isPressed(65536))) {
            // On cancel, activeSlot is cleared to -1 before resetSlot runs, so resetSlot sees no
            // active slot.
            activeSlot = -1;
            resetSlot();
            return null;
        }
        return null;
    }

    private void drawBuyPanel(Graphics g) {
        String t = Lang.text("商品の買い付け");
        // The "n/m" position is added only when there is more than one entry. indexOf is
        // zero-based, so the first entry reads "1/3".
        if (entries2.size() > 1) {
            t = t + " " + (entries2.indexOf(selectedEntry) + 1) + "/" + entries2.size();
        }
        game.drawTitledBox(g, 222, 180, 25, t);
        game.drawFrame(g, 14, 78, 222, 199);
        // The page arrows appear only when there are other entries to switch to. Their x offset
        // cycles through 0 to 3 every 20 ticks: (animTick % 20) / 5.
        if (entries2.size() > 1) {
            ButtonRenderer.drawArrow(g, 1, 44 - animTick % 20 / 5, 49,
                    game.imageSetMain.parts[4], 3, 16);
            ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 193, 49,
                    game.imageSetMain.parts[4], 1, 18);
        }
        // The localized layout moves the icon and the name 12 pixels to the right.
        if (Lang.isLocalized()) {
            game.imageSetMain.parts[104].drawFrame(g, 34, 61, game.imageSetMain.image, selectedEntry.type);
            g.setColor(GameState.colorGray);
            g.drawString(selectedEntry.name, 55, 64, 1);
        } else {
            game.imageSetMain.parts[104].drawFrame(g, 22, 61, game.imageSetMain.image, selectedEntry.type);
            g.setColor(GameState.colorGray);
            g.drawString(selectedEntry.name, 43, 64, 1);
        }
        game.imageSetMain.parts[59].drawFrame(g, 161, 58, game.imageSetMain.image, 2);
        g.setColor(GameState.colorBlue);
        g.drawString("ﾒﾀﾞﾙ", 172, 64, 1);
        int c1 = Graphics.rgb(179, 217, 255);
        int c2 = Graphics.rgb(218, 228, 238);

        g.setColor(c1);
        g.drawLine(31, 81, 31, 194);
        g.drawLine(143, 81, 143, 194);
        g.drawLine(204, 81, 204, 194);
        g.setColor(c2);
        g.fillRect(145, 81, 58, 114);
        game.imageSetMain.parts[18].drawFrame(g, 28, 200, game.imageSetMain.image, 3);
        // The figure is clipped at y = 218 so its lower part does not cover the area below the
        // panel.
        g.setClip(0, 0, DrawMode.screenWidth, 218);
        int char_idx = selectedEntry.startFrame;
        game.agents[char_idx].drawFigureAtMode(g, 203, 226, 2);
        g.resetClip();

        // At most six rows are drawn, starting at scrollOffset, and the loop also stops at the end
        // of filtered, so a short or empty list draws no rows.
        for (int i = 0; i < 6 && i + scrollOffset < filtered.size(); ++i) {
            int y = 83 + i * 18;
            Unit u = (Unit) filtered.elementAt(i + scrollOffset);

            if (i + scrollOffset == cursor) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(33, y, 109, 16);
                g.fillRect(145, y, 58, 16);
                game.imageSetMain.parts[6].draw(g, 205, y + 8, game.imageSetMain.image);

                String msg;
                // Affinity is checked before medals, so an item that is both locked and too
                // expensive shows only the affinity message.
                if (selectedEntry.selected < u.slotH) {
                    msg = "もう少し親密になれたら…";
                    g.setColor(GameState.colorWarn);
                } else if (game.getStatD() < u.slotG) {
                    msg = "ﾒﾀﾞﾙがたりませんね…";
                    g.setColor(GameState.colorWarn);
                } else {
                    msg = "欲しい商品を教えてね";
                    g.setColor(GameState.colorGray);
                }
                g.drawString(msg, 113, 203, 2);
            }

            String nameStr;
            // The unlock test here matches the one in the message block: selected must be at least
            // slotH for the item's icon and title to show. Otherwise a dimmed placeholder shows
            // the required slotH value.
            if (selectedEntry.selected >= u.slotH) {
                game.imageSetMain.parts[23].drawFrame(g, 45, y, game.imageSetMain.image, u.dodge);
                nameStr = u.title;
                g.setColor(GameState.colorGray);
                g.drawString(nameStr, 65, y + 3, 1);
            } else {
                g.setColor(GameState.colorDim);
                g.fillRect(45, y, 16, 16);
                game.imageSetMain.parts[1].drawFrame(g, 45, y - 11, game.imageSetMain.image, 0);
                game.imageSetMain.parts[86].drawFrame(g, 63, y, game.imageSetMain.image, 0);
                int reqSlot = u.slotH;
                GameState.drawNumber(g, game.fontSet, 1,
                        Integer.MAX_VALUE, reqSlot, Integer.MAX_VALUE, 81, y + 4, 1);
            }

            int col = 8;
            // The price is drawn in a different style when the stat from getStatD is below the
            // price slotG. This uses the same test that picks the medal warning message.
            if (game.getStatD() < u.slotG) col = 32;
            GameState.drawNumber(g, game.fontSet, col,
                    Integer.MAX_VALUE, u.slotG, Integer.MAX_VALUE, 186, y + 4, 4);

            // Each row registers a touch area whose value is 0x20000 with the absolute list index
            // (i + scrollOffset) in the low bits, so a tap on row 2 while scrolled by 4 reports
            // index 6.
            ButtonRenderer.addAreaWithArgs(g, 11, 29, y - 1, 179, 18, 0x20000 | (i + scrollOffset),
                    TouchArgs.single(16));
        }

        // The scroll strip is given the list size, the six visible rows and the same 0x20000 row
        // flag, so its results line up with the row areas above.
        ButtonRenderer.addAreaWithArgs(g, 12, 224, 78, 3, 121, 0x40000,
                TouchArgs.multi(new int[]{filtered.size(), 6, 0x20000}));
    }

    private void drawRevealPanel(Graphics g) {
        game.drawTitledBox(g, 220, 180, 25, "新発見");
        game.drawFrame(g, 18, 76, 220, 196);
        g.setColor(GameState.colorGray);
        String label = "";
        // Modes 33 and 62 show an item type, 51 shows a machine and 52 shows clothes. Any other
        // mode leaves the label empty. The same grouping picks the picture below.
        switch (mode) {
            case 33:
            case 62:
                label = currentItemType.title;
                break;
            case 51:
                label = selectedItem.label;
                break;
            case 52:
                label = clothesInfo.name;
                break;
        }
        g.drawString(label, 120, 63, 2);
        buttons[0].parts[0].drawFrame(g, 28, 81,
                buttons[0].image, 0);
        buttons[0].parts[5].drawFrame(g, 84, 85,
                buttons[0].image, 0);
        // Before tick 32 the two side figures are drawn still. After that they step through five
        // jump frames, one every 5 ticks; at tick 47 that is (47 - 32) / 5 % 5 = 3.
        if (animTick < 32) {
            game.imageSetMain.parts[3].drawFrameLayer(g, 177, 158,
                    game.imageSetMain.image, 0, 0);
            game.imageSetMain.parts[72].drawFrameLayer(g, 48, 158,
                    game.imageSetMain.image, 0, 1);
        } else {
            int jumpAnim = (animTick - 32) / 5 % 5;
            game.imageSetMain.parts[95].drawFrameLayer(g, 177, 158,
                    game.imageSetMain.image, jumpAnim, 2);
            game.imageSetMain.parts[95].drawFrameLayer(g, 177, 158,
                    game.imageSetMain.image, jumpAnim, 0);
            game.imageSetMain.parts[96].drawFrameLayer(g, 48, 158,
                    game.imageSetMain.image, jumpAnim, 2);
            game.imageSetMain.parts[96].drawFrameLayer(g, 48, 158,
                    game.imageSetMain.image, jumpAnim, 1);
        }
        switch (mode) {
            case 33:
            case 62:
                game.imageSetMain.parts[23].drawFrame(g, 112, 111,
                        game.imageSetMain.image, currentItemType.dodge);
                break;
            case 51:
                int[] pawnSize = selectedItem.getBounds();
                int dx = 81;
                // The machine is placed using half of its bounds height. Machines larger than 1x1
                // are moved 20 pixels right and 7 pixels up, and the drawing is clipped to a 64x64
                // box.
                int dy = 97 + pawnSize[3] / 2 + 18;
                if (selectedItem.sizeX != 1 || selectedItem.sizeY != 1) {
                    dx = 101;
                    dy -= 7;
                }
                g.setClip(88, 89, 64, 64);
                selectedItem.draw(g, dx, dy);
                g.resetClip();
                break;
            case 52:
                game.drawItemCard(g, 104, 111, clothesInfo);
                break;
        }
        game.drawPortrait(g, 120, 102 + animTick / 8 % 2, 106);
        // The sparkle plays over ticks 5 to 14 and moves to the next frame every 2 ticks, giving
        // frames 0 to 4.
        if (animTick >= 5 && animTick < 15) {
            int anim = (animTick - 5) / 2;
            game.imageSetMain.parts[71].drawFrame(g, 119, 124,
                    game.imageSetMain.image, anim);
        }
        if (animTick > 10) {
            int textAnimSpeed = animTick - 10;
            // The message is revealed one pixel row per tick by growing the clip. Once 32 rows are
            // shown, the clip is no longer set and the confirm button with its touch area becomes
            // active.
            if (textAnimSpeed < 32) {
                g.setClip(0, 0, DrawMode.screenWidth, 159 + textAnimSpeed);
            }
            TextLayout.drawText(g, message, 27, 159,
                    186, 36, GameState.colorGray, 4, 34);
            g.resetClip();
            if (textAnimSpeed >= 32) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(99, 201, 40, 16);
                g.setColor(GameState.colorGray);
                g.drawString("了解", 120, 203, 2);
                game.imageSetMain.parts[6].draw(g, 145, 209,
                        game.imageSetMain.image);
                ButtonRenderer.setActive(2);
            }
        }
    }

    private void drawJobPanel(Graphics g) {
        // drawStep is written as each stage of the job panel is reached. After a full draw it ends
        // at 150, so its last value shows how far the most recent draw got.
        animFrame = 1000;
        drawStep = 0;
        game.drawTitledBox(g, 220, 180, 25, "職業の発見");
        game.drawFrame(g, 18, 61, 220, 200);
        g.setColor(GameState.colorGray);
        drawStep = 10;
        buttons[0].parts[0].drawFrame(g, 28, 66,
                buttons[0].image, 0);
        if (animTick < 32) {
            game.imageSetMain.parts[3].drawFrameLayer(g, 177, 143,
                    game.imageSetMain.image, 0, 0);
            game.imageSetMain.parts[72].drawFrameLayer(g, 48, 143,
                    game.imageSetMain.image, 0, 1);
        } else {
            int anim2 = (animTick - 32) / 5 % 5;
            game.imageSetMain.parts[95].drawFrameLayer(g, 177, 143,
                    game.imageSetMain.image, anim2, 2);
            game.imageSetMain.parts[95].drawFrameLayer(g, 177, 143,
                    game.imageSetMain.image, anim2, 0);
            game.imageSetMain.parts[96].drawFrameLayer(g, 48, 143,
                    game.imageSetMain.image, anim2, 2);
            game.imageSetMain.parts[96].drawFrameLayer(g, 48, 143,
                    game.imageSetMain.image, anim2, 1);
        }
        drawStep = 20;
        if (animTick < 18) {
            buttons[0].parts[3].drawFrame(g, 28, 67,
                    buttons[0].image, 0);
        } else {
            g.setClip(0, 67, DrawMode.screenWidth, 80);
            // After tick 18 the banner moves up 24 pixels every 4 ticks inside an 80-pixel clip
            // band, so it scrolls out of view.
            int dy = 67 - (animTick - 18) / 4 * 24;
            buttons[0].parts[3].drawFrame(g, 28, dy,
                    buttons[0].image, 0);
            g.resetClip();
        }
        drawStep = 30;
        buttons[0].parts[4].drawFrame(g, 120, 67,
                buttons[0].image, 0);
        drawStep = 40;
        // Each target colour is taken from the first source that is not -1. For band and accent,
        // the style value comes first, then the getter, then the stored previous colour (anchorX
        // or selectedRow).
        int toBlue = player.getJobColor(false);
        if (toBlue == -1) toBlue = player.jobColor;
        int toBand = player.style.band;
        if (toBand == -1) toBand = player.getBandColor(false);
        if (toBand == -1) toBand = anchorX;
        int toAccent = player.style.accent;
        if (toAccent == -1) toAccent = player.getAccentColor(false);
        if (toAccent == -1) toAccent = selectedRow;
        drawStep = 50;
        // The previous colours are shown until tick 10, a transition is drawn until tick 20, and
        // after that the target colours are shown.
        if (animTick < 10) {
            drawStep = 60;
            player.drawWithColors(g, dragIndex, anchorX, selectedRow, 120, 134, 1);
            drawStep = 70;
        } else if (animTick < 20) {
            drawStep = 80;
            Character.drawTransition(g, 120, 134, selectedRow, anchorX,
                    dragIndex, toAccent, toBand, toBlue, 1, 0, animTick - 20);
            drawStep = 90;
        } else {
            drawStep = 100;
            player.drawWithColors(g, toBlue, toBand, toAccent, 120, 134, 1);
            drawStep = 110;
        }
        drawStep = 120;
        game.drawPortrait(g, 120, 107 + animTick / 8 % 2, GameState.levelLabels[level]);
        drawStep = 130;
        if (animTick >= 15 && animTick < 25) {
            int jumpAnim = (animTick - 15) / 2;
            game.imageSetMain.parts[71].drawFrame(g, 119, 109,
                    game.imageSetMain.image, jumpAnim);
        }
        drawStep = 140;
        if (animTick > 10) {
            int textAnim = animTick - 10;
            // This panel reveals 48 rows of text instead of 32, and the confirm button waits until
            // all 48 are visible.
            if (textAnim < 48) {
                g.setClip(0, 0, DrawMode.screenWidth, 159 + textAnim);
            }
            TextLayout.drawText(g, message, 27, 149,
                    186, 48, GameState.colorGray, 4, 34);
            g.resetClip();
            if (textAnim >= 48) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(99, 203, 40, 16);
                g.setColor(GameState.colorGray);
                g.drawString("了解", 120, 205, 2);
                game.imageSetMain.parts[6].draw(g, 143, 211,
                        game.imageSetMain.image);
                ButtonRenderer.setActive(2);
            }
        }
        drawStep = 150;
    }


    private void drawPlanDetail(Graphics g) {
        String title = Lang.text("計画の詳細");
        if (staffList.size() > 1) {
            title = title + " " + (staffList.indexOf(focusUnit) + 1) + "/" + staffList.size();
        }
        game.drawTitledBox(g, 222, 183, 25, title);
        game.drawFrame(g, 18, 78, 220, 201);
        Font bigFont = g.getFont();
        bigFont.setSize(12);
        g.setFont(bigFont);
        g.setColor(GameState.colorGray);
        g.drawString(focusUnit.getTitle(), 120, 63, 2);
        GameState.showHelp(g);
        g.setClip(0, 160, DrawMode.screenWidth, 35);
        buttons[0].parts[0].drawFrame(g, 30, 116,
                buttons[0].image, 0);
        g.resetClip();
        game.drawButtonFrame(g, 24, 87, 190, 72, 2);
        if (Lang.isLocalized()) {
            TextLayout.drawText(g, focusUnit.getDescription(), 27, 87,
                    186, 54, GameState.colorGray, 4, 34);
        } else {
            TextLayout.drawText(g, focusUnit.getDescription(), 53, 87,
                    134, 54, GameState.colorGray, 4, 34);
        }
        // targetId is used directly as an index into agents.
        Character joiner = this.game.agents[focusUnit.targetId];
        joiner.drawFigureAtMode(g, 118, 193, 1);
        if (GameConfig.online) {
            g.setColor(GameState.colorWarn);
            g.drawString(joiner.getName() + " " + focusUnit.code, 118, 170, 2);
        }
        // A fee is shown only for plans that are not in state 2. Types 4 and 6 show the
        // earliest-ready minimum in units of 10,000 with a trailing "〜". Other types show flags2
        // only when it is positive.
        if (focusUnit.state != 2) {
            if (focusUnit.type == 4 || focusUnit.type == 6) {
                int mn = this.game.findEarliestReady();
                // The fee is drawn in the warning colour when amounts[0] is less than the fee.
                if (this.game.gameState.amounts[0] < mn) {
                    g.setColor(GameState.colorWarn);
                } else {
                    g.setColor(GameState.colorBlue);
                }
                Font feeFont = g.getFont();
                feeFont.setSize(12);
                g.setFont(feeFont);
                g.drawString("費用", 56, 141, 1);
                g.drawString(BaseScene.formatMoney("万円", mn / 10000) + "〜", 180, 141, 4);
                GameState.showHelp(g);
            } else if (focusUnit.flags2 > 0) {
                if (this.game.gameState.amounts[0] < focusUnit.flags2) {
                    g.setColor(GameState.colorWarn);
                } else {
                    g.setColor(GameState.colorBlue);
                }
                Font feeFont2 = g.getFont();
                feeFont2.setSize(12);
                g.setFont(feeFont2);
                g.drawString("費用", 56, 141, 1);
                // The alternate money format is used only in localized mode when save flag 17 is
                // 0.
                if (Lang.isLocalized() && this.game.saveData.flags[17] == 0) {
                    g.drawString(GameState.formatMoneyA((long) focusUnit.flags2), 180, 141, 4);
                } else {
                    g.drawString(BaseScene.formatMoney("円", focusUnit.flags2), 180, 141, 4);
                }
                GameState.showHelp(g);
            }
        }
        if (Lang.isLocalized()) {
            g.setColor(GameState.colorHighlight);
            g.fillRect(83, 204, 72, 16);
        }
        String actionLabel;
        // A plan in state 2 shows a taken badge and no accept touch area. Any other state
        // registers the accept area with flag 131072.
        if (focusUnit.state == 2) {
            int border = Graphics.rgb(255, 221, 181);
            int fill = Graphics.rgb(254, 202, 212);
            int fill2 = Graphics.rgb(255, 234, 239);
            g.setColor(border);
            g.fillRect(46, 136, 148, 20);
            g.setColor(fill);
            g.fillRect(47, 137, 146, 18);
            g.setColor(fill2);
            g.fillRect(48, 138, 144, 16);
            g.setColor(GameState.colorBlue);
            g.drawString("引き受け済", 120, 141, 2);
            actionLabel = "実行中です";
            ButtonRenderer.setActive(2);
        } else {
            ButtonRenderer.addArea(g, 2, 40, 192, 160, 40, 131072);
            actionLabel = "引き受ける";
        }
        Font labelFont = g.getFont();
        labelFont.setSize(12);
        g.setFont(labelFont);
        if (Lang.isTouchMode()) {
            g.setColor(GameState.colorHighlight);
            // In touch mode the highlight is 20 pixels wider than the label and is centred on x =
            // 120.
            int lw = g.getFont().stringWidth(actionLabel) + 20;
            g.fillRect(120 - lw / 2, 205, lw, 16);
        }
        g.setColor(GameState.colorGray);
        g.drawString(actionLabel, 120, 207, 2);
        GameState.showHelp(g);
        if (staffList.size() > 1) {
            ButtonRenderer.drawArrow(g, 1, 44 - animTick % 20 / 5, 49,
                    this.game.imageSetMain.parts[4], 3, 16);
            ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 193, 49,
                    this.game.imageSetMain.parts[4], 1, 18);
        }
    }
}
