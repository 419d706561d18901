package app.shop;

import app.overlay.ButtonRenderer;
import app.data.GameState;
import game.data.Character;
import game.data.Machine;
import game.data.Stage;
import game.unit.Cell;
import game.unit.Unit;
import java.util.Vector;
import ralrarex.android.input.HitOption;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextPanel;
import ralrarex.android.ui.TextStyle;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.Lang;
import ralrarex.android.util.TextFormat;

// Scene that draws message dialogs, the settings page, the help pages and the item list.
public final class ShopScreen extends BaseScene {
    private GameState game;
    public int mode;
    public int cursor;
    public int rank;
    private int pageIndex;
    private int cursorIndex;
    private int scrollOffset;
    public int selectedRow = -1;
    public int anchorX = -1;
    public int dragIndex = -1;
    private TextPanel cursorWidget;
    private String message;
    private String[] choices;
    private int dayCount;
    private int bankIndex;
    private int[][][] banks;
    private int[] animOffsets;
    private String[] titles;
    private int currentIndex;
    private Tileset[] buttons;
    public long lastUpdateTime;
    private GameLoop detailPanel;
    public static int animFrame;
    public static int drawStep;
    public int count;
    public int[][] grid;
    public game.data.Unit slots[];
    private Vector staffList2;
    public Vector entries2;
    private int baseX;
    private int baseY;
    private int animFrame2;
    private int animTick;
    private int blinkTick;
    public boolean canSave;
    public boolean confirmed;
    public boolean confirmOpen;
    public game.data.Unit currentItemType;
    public Cell activeRoom;
    public Stage currentAction;
    public Unit selectedStaff;
    public Character player;
    public boolean hasChanged;
    public int level;
    public boolean[] rowChecked;
    protected static final String tabNames[] = {
        "\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM", "\u52b9\u679c\u97f3"
    };
    protected static final String optionLabels[][] = {
        {
            "\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"
        }, {
            "\u9ad8\u901f", "\u666e\u901a"
        }, new String[0], new String[0]
    };
    protected static final int optionModes[] = {
        393216, 0x70000, 0x80000, 0x90000, 0xa0000, 0xb0000
    };
    protected static final boolean enabledFlags[] = {
        true, true, false, false, false, false
    };
    private static Sprite fontImage;

    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);
        // A baseY of 0 means the window is centred vertically: height/2 - 120. For example, a
        // 480-pixel-high screen gives 120. Any non-zero baseY is used as given.
        int i = baseY;
        if (i == 0) {
            i = screen.getHeight() / 2 - 120;
        }
        graphics.setOrigin(baseX, i);
        try {
            // Both static fields are reset to 20000 on every draw, before any branch can return
            // early.
            animFrame = 20000;
            drawStep = 20000;
            // Nothing is drawn at all while hasChanged is set or rank is above 0.
            if (!hasChanged && rank <= 0) {
                // Another scene in front hides this one, unless it is a screen of this kind that lets it show
                if (!hasPrevious() && !GameState.isTopScene(this)) {
                    Scene topScene = detailPanel.getTopScene();
                    if (topScene.getId() != 4) {
                        return;
                    }
                    ShopScreen other = (ShopScreen) topScene;
                    // A covering ShopScreen lets this one stay visible only when it has a previous
                    // scene or shows the same mode. Any other top scene hides this one.
                    if (!other.hasPrevious() && other.mode != mode) {
                        return;
                    }
                }
                graphics.getFont();
                if (mode == 1 || mode == 7 || mode == 2) {
                    game.drawTitledWindow(graphics, 210, 110, 25, "\u30e1\u30c3\u30bb\u30fc\u30b8");
                    game.drawBox(graphics, 26, 102, 213, 160);
                    Font font = graphics.getFont();
                    font.setSize(12);
                    graphics.setFont(font);
                    if (Lang.isEnglish()) {
                        TextPanel.drawWrapped(graphics, message, 26, 117, 187, 32, Graphics.rgb(6, 6, 6), 6, 34);
                    } else if (message.indexOf('\n') != -1) {
                        TextPanel.drawWrappedWith(null, graphics, message, 26, 114, 187, 36, Graphics.rgb(6, 6, 6), 3, 34);
                    } else {
                        TextPanel.drawWrappedWith(null, graphics, message, 26, 117, 187, 32, Graphics.rgb(6, 6, 6), 3, 34);
                    }
                    GameState.restoreFont(graphics);
                    // In mode 7 the choice buttons appear only when dayCount is 2. The other
                    // message modes always show them.
                    if (mode != 7 || dayCount == 2) {
                        float f1 = 0;
                        for (int j = 0; j < choices.length; j++) {
                            try {
                                // All buttons share the widest choice width plus 10, then plus 2
                                // more. A choice whose width can't be measured is logged and
                                // skipped, not fatal.
                                float f2 = font.stringWidth(choices[j]) + 10;
                                if (f1 < f2) {
                                    f1 = f2;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                        f1 += 2;
                        for (int j = 0; j < choices.length; j++) {
                            // Choices are spaced 65 apart and centred on x=120, using integer
                            // division. Two choices land at 88 and 153; three at 55, 120 and 185.
                            int k = (120 - ((choices.length - 1) * 65) / 2) + (j * 65);
                            // The highlight is two overlapping rectangles, one 1 pixel taller and
                            // 4 pixels wider on each side, giving a stepped rounded look.
                            if (j == cursor) {
                                graphics.setColor(GameState.colorHighlight);
                                graphics.fillRect((k - f1 / 2) - 5, 166, f1 + 10, 14);
                                graphics.fillRect(((k - f1 / 2) - 5) - 4, 165, f1 + 10 + 8, 16);
                            }
                            Font fontA = graphics.getFont();
                            fontA.setSize(12);
                            graphics.setFont(fontA);
                            graphics.setColor(Graphics.rgb(7, 7, 7));
                            graphics.drawString(choices[j], k, 167, 2);
                            GameState.restoreFont(graphics);
                            // A single choice takes the whole screen as its hit area, so any tap
                            // confirms. Otherwise each button reports 0x20000 | its index.
                            if (choices.length == 1) {
                                ButtonRenderer.addFullScreen(2);
                            } else {
                                ButtonRenderer.addArea(graphics, 2, (int) ((k - f1 / 2) - 5), 156, (int) (f1 + 10), 34, 0x20000 | j);
                            }
                        }
                    }
                } else if (mode == 23) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitOption.createWithMode(2));
                } else if (mode == 3) {
                    game.imageSetMain.frames[30].draw(graphics, 0.0F, 0.0F, game.imageSetMain.image, 0);
                    drawPanel(graphics, 0);
                    graphics.drawSprite(fontImage, screen.getHeight() - 67);
                    int j = screen.getHeight() - 67;
                    String businessTitle = null;
                    // The first rank entry with a positive amount supplies the title. If none has
                    // one, the title strip is not drawn.
                    for (int k = 0; k < game.levelOfRank.length; k++) {
                        if (game.levelOfRank[k].amount > 0) {
                            businessTitle = game.levelOfRank[k].name;
                            break;
                        }
                    }
                    int k1 = Graphics.rgb(79, 79, 19);
                    int l1 = Graphics.rgb(108, 57, 46);
                    if (businessTitle != null) {
                        // English uses a narrower strip starting at x=101. Other languages use a
                        // wider strip from x=42, with the text centred at 140 instead of 170.
                        if (Lang.isEnglish()) {
                            graphics.setColor(k1);
                            graphics.fillRect(101, j - 24, 138, 23);
                            graphics.setColor(l1);
                            graphics.fillRect(102, j - 24, 136, 22);
                            game.imageSetMain.frames[115].draw(graphics, 102, j - 23, game.imageSetMain.image, 0);
                            graphics.drawStyledString(TextStyle.parse("10, , +1"), businessTitle, 170, j - 19, 2);
                        } else {
                            graphics.setColor(k1);
                            graphics.fillRect(42, j - 24, 197, 23);
                            graphics.setColor(l1);
                            graphics.fillRect(43, j - 24, 195, 22);
                            game.imageSetMain.frames[115].draw(graphics, 43, j - 23, game.imageSetMain.image, 2);
                            graphics.drawStyledString(TextStyle.parse("10, , +1"), businessTitle, 140, j - 19, 2);
                        }
                    }
                    ButtonRenderer.addKey(22, HitOption.createWithMode(2));
                } else if (mode == 0) {
                    Character agent = game.agents[cursorIndex];
                    game.drawTitledWindow(graphics, 204, 132, 25, "\u4f1a\u8a71\u30a6\u30a3\u30f3\u30c9\u30a6");
                    game.drawBox(graphics, 26, 93, 213, 170);
                    game.imageSetMain.frames[8].drawDefault(graphics, 170.0F, 166.0F, game.imageSetMain.image);
                    graphics.setColor(GameState.gray);
                    cursorWidget.draw(graphics, 36.0F, 102.0F);
                    if (cursorWidget.isFinished()) {
                        game.imageSetMain.frames[10].drawDefault(graphics, 201.0F, 163.0F, game.imageSetMain.image);
                    }
                    graphics.setColor(GameState.black);
                    if (Lang.isEnglish()) {
                        graphics.drawString(agent.getName(), 120, 178, 2);
                    } else {
                        graphics.drawString(agent.getName(), 100, 178, 2);
                    }
                    // dragIndex -1 draws the agent in its default look. Otherwise the drag state
                    // selects a pose.
                    if (dragIndex == -1) {
                        agent.draw(graphics, 186, 191);
                    } else {
                        agent.drawPose(graphics, dragIndex, anchorX, selectedRow, 186, 191, 2);
                    }
                    ButtonRenderer.addFullScreen(2);
                } else if (mode == 5) {
                    Font font1 = graphics.getFont();
                    font1.setSize(12);
                    graphics.setFont(font1);
                    int aai[] = layoutWindow(graphics, 210, 190, "\u8a2d\u5b9a", 4, 4, 39);
                    int l = aai[7] + 10;
                    int j1 = aai[4] + 22;
                    int k2 = l + 65;
                    int l2 = aai[5] - 15;
                    for (int i2 = 0; i2 < 4; i2++) {
                        int j2 = 36;
                        if (i2 == 2 || i2 == 3) {
                            j2 = 54;
                        } else if (i2 == 4 || i2 == 5) {
                            j2 = 48;
                        }
                        if (cursor == i2) {
                            graphics.setColorRGB(159, 189, 255);
                            if (Lang.isEnglish()) {
                                graphics.fillRect(l - 1, j1 - 1, j2 + 2, 14.0F);
                            } else {
                                graphics.fillRect(l - 1, j1 - 1, 56, 14.0F);
                            }
                        }
                        int i3 = l + 30;
                        ButtonRenderer.addArea(graphics, 6, -120, j1 - 6, i3 + 120, 24, 0x20000 | i2);
                        Font font2 = graphics.getFont();
                        font2.setSize(12);
                        graphics.setFont(font2);
                        graphics.setColorRGB(30, 30, 30);
                        graphics.drawText(tabNames[i2], l, j1);
                        // This local `mode` shadows the field for the rest of the loop body, so
                        // the comparisons below test the stored option value, not the screen mode.
                        int mode = getOption(optionModes[i2], 0);
                        // For flagged options the stored value is inverted before display: stored
                        // 0 highlights label 1, and stored 1 highlights label 0.
                        if (enabledFlags[i2]) {
                            mode = (mode + 1) % 2;
                        }
                        if (i2 == 2 || i2 == 3) {
                            graphics.setColor(Graphics.rgb(30, 30, 30));
                            // Options 2 and 3 are numeric. They show the number and get a
                            // decrement area, an increment area and a slider in 4-unit steps
                            // between them.
                            graphics.drawNumber((long) mode, (float) (k2 - 12), (float) j1);
                            ButtonRenderer.addAreaWithOption(graphics, 21, i3, j1 - 6, (k2 + 20) - i3, 24, 0x20000 | i2, HitOption.create().setLinkedId(0x10010));
                            ButtonRenderer.addAreaWithOption(graphics, 20, l2 - 20, j1 - 6, 240, 24, 0x20000 | i2, HitOption.create().setLinkedId(0x10012));
                            ButtonRenderer.addAreaWithOption(graphics, 19, k2 + 25, j1 - 6, l2 - k2 - 50, 24, optionModes[i2], HitOption.createRange(k2 + 25, l2 - k2 - 50).setStep(4).setLinkedId(0x20000 | i2));
                        } else {
                            for (int k3 = 0; k3 < optionLabels[i2].length; k3++) {
                                int aai1[] = game.computeIndex(k2, l2, k3);
                                boolean flag = false;
                                if (i2 == 5) {
                                    if (k3 == 0 && mode == -1) {
                                        flag = true;
                                    }
                                    if (k3 == 1 && mode != -1) {
                                        flag = true;
                                    }
                                } else if (mode == k3) {
                                    flag = true;
                                }
                                if (flag) {
                                    graphics.setColorRGB(159, 189, 255);
                                    graphics.fillRect((aai1[0] + (aai1[1] - aai1[0]) / 2 - 26) - 1, j1 - 1, 54, 14.0F);
                                }
                                graphics.setColorRGB(30, 30, 30);
                                // When saveData.flags[12] is 0, label 0 of option 1 is greyed out
                                // here. No hit area is added for it below.
                                if (i2 == 1 && k3 == 0 && game.saveData.flags[12] == 0) {
                                    graphics.setColorRGB(128, 128, 128);
                                }
                                graphics.drawString(optionLabels[i2][k3], aai1[0] + (aai1[1] - aai1[0]) / 2, j1, 2);
                                if (i2 != 1 || k3 != 0 || game.saveData.flags[12] != 0) {
                                    int mode2;
                                    if (i2 == 5) {
                                        if (k3 == 0) {
                                            mode2 = -1;
                                        } else {
                                            mode2 = config.getCurrentValue();
                                        }
                                    } else if (enabledFlags[i2]) {
                                        // This is the same inversion in the other direction, so
                                        // tapping label k3 stores (k3+1)%2 and redraws with k3
                                        // highlighted.
                                        mode2 = (k3 + 1) % 2;
                                    } else {
                                        mode2 = k3;
                                    }
                                    if (k3 == 0) {
                                        // The hit value packs the option key with the chosen value
                                        // in the low 16 bits, e.g. 393216 (0x60000) | 1 = 0x60001.
                                        // Because & binds tighter than |, a value of -1 becomes
                                        // 0xffff rather than sign-extending over the key.
                                        ButtonRenderer.addAreaWithOption(graphics, 6, i3, j1 - 6, aai1[1] + 2 - i3, 24, optionModes[i2] | (short) mode2 & 0xffff, HitOption.create().setLinkedId(0x20000 | i2));
                                    } else {
                                        ButtonRenderer.addAreaWithOption(graphics, 6, aai1[0] - 2, j1 - 6, 240, 24, optionModes[i2] | (short) mode2 & 0xffff, HitOption.create().setLinkedId(0x20000 | i2));
                                    }
                                }
                            }
                            // Arrow bob offset: (animFrame2 % 20) / 5 runs 0..3, moving the left
                            // arrow left and the right arrow right.
                            game.imageSetMain.drawFrame(graphics, (k2 - 7) - (animFrame2 % 20) / 5, j1 + 4, 4, 3);
                            game.imageSetMain.drawFrame(graphics, l2 + 0 + (animFrame2 % 20) / 5, j1 + 4, 4, 1);
                        }
                        j1 += 24;
                    }
                    int l3 = aai[6] + 4;
                    if (cursor == 0) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084", aai[7] + 15, l3, 17);
                        graphics.drawString("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", aai[7] + 15, l3 + 18, 17);
                    } else if (cursor == 1) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059", aai[7] + 15, l3, 17);
                        graphics.setColor(Graphics.rgb(200, 0, 0));
                        graphics.drawText("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059", aai[7] + 15, l3 + 18);
                    } else if (cursor == 2 || cursor == 3) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", aai[7] + 15, l3, 17);
                        graphics.drawString("\u8a2d\u5b9a\u3057\u307e\u3059", aai[7] + 15, l3 + 18, 17);
                    } else if (cursor == 4) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u304a\u91d1\u306e\u8868\u8a18\u3092\u5909\u66f4\u3067\u304d\u307e\u3059", aai[7] + 15, l3, 17);
                        graphics.drawString("\\100 = $1\u3068\u3044\u3046\u30ec\u30fc\u30c8\u3067\u3059", aai[7] + 15, l3 + 18, 17);
                    }
                    GameState.restoreFont(graphics);
                } else if (mode == 6) {
                    // Non-English help windows are 40 pixels wider, split evenly left and right
                    // through heraldP3 / 2.
                    int heraldP3 = Lang.isEnglish() ? 0 : 40;
                    game.drawTitledWindow(graphics, 180 + heraldP3, 180, 25, Lang.translate("\u904a\u3073\u65b9") + " " + (pageIndex + 1) + "/" + game.pageList.length);
                    ButtonRenderer.addImageArea(graphics, 1, 44 - (animTick % 20) / 5 - heraldP3 / 2, 49, game.imageSetMain.frames[4], 3, 16);
                    ButtonRenderer.addImageArea(graphics, 1, 193 + (animTick % 20) / 5 + heraldP3 / 2, 49, game.imageSetMain.frames[4], 1, 18);
                    game.drawBox(graphics, 37 - heraldP3 / 2, 67, 203 + heraldP3 / 2, 214);
                    // The last help page is a credits page: an animated clipped scene plus fixed
                    // text in place of the page text.
                    if (pageIndex == game.pageList.length - 1) {
                        int i2 = Graphics.rgb(206, 199, 191);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066", 120, 82, 2);
                        graphics.setClip(40, 108, 159, 52);
                        buttons[2].frames[0].draw(graphics, 28.0F, 87.0F, buttons[2].image, 0);
                        for (int j2 = 0; j2 < staffList2.size(); j2++) {
                            Unit bizman = (Unit) staffList2.elementAt(j2);
                            int k2 = bizman.scale;
                            // A figure scale of 0 is drawn as 1.
                            if (k2 == 0) {
                                k2 = 1;
                            }
                            Unit.drawFigure(graphics, (int) bizman.x, (int) bizman.y, bizman.bodyType, bizman.direction, bizman.motion, bizman.colorIndex, k2, 0, bizman.flip, 4);
                            if (bizman.balloon != -1) {
                                game.drawPortrait(graphics, (int) bizman.x, (int) bizman.y - 23, bizman.balloon);
                            }
                        }
                        // The clip must be cleared before the frame rectangle is drawn, because
                        // the rectangle lies on the clip edge.
                        graphics.clearClip();
                        graphics.setColor(i2);
                        graphics.drawRect(40, 108, 158, 51);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(Lang.translate("\u30a2\u30d1\u30ec\u30eb\u6d0b\u54c1\u5e97") + " Lite", 120, 174, 2);
                        graphics.drawString("(C)\u30b5\u30f3\u30d7\u30eb\u5de5\u623f", 120, 190, 2);
                    } else {
                        cursorWidget.draw(graphics, 48 - heraldP3 / 2, 82);
                    }
                    if (pageIndex == 0) {
                        game.imageSetMain.frames[23].draw(graphics, 150.0F, 81.0F, game.imageSetMain.image, 0x08);
                    }
                    ButtonRenderer.addDefault(HitOption.createWithMode(2));
                } else if (mode == 8) {
                    // nothing is drawn in this mode
                } else if (mode == 9) {
                    drawPanel(graphics, 1);
                } else if (mode == 11) {
                    int i3 = Graphics.rgb(98, 87, 86);
                    int k3 = Graphics.rgb(233, 167, 192);
                    int i4 = Graphics.rgb(202, 136, 161);
                    int l4 = Graphics.rgb(239, 216, 223);
                    int i5 = Graphics.rgb(199, 185, 191);
                    int j5 = Graphics.rgb(255, 230, 195);
                    int k5 = Graphics.rgb(254, 254, 254);
                    int l5 = Graphics.rgb(153, 248, 248);
                    int i6 = Graphics.rgb(214, 252, 252);
                    int j6 = Graphics.rgb(0, 209, 8);
                    int k6 = Graphics.rgb(130, 255, 200);
                    // animTick climbs to 3 and stays there. Every size below is scaled by
                    // animTick/3, so the panel grows in over three frames. For example, frame 1
                    // draws the outer width 0xca as 67.
                    animTick++;
                    if (animTick > 3) {
                        animTick = 3;
                    }
                    graphics.setColor(i3);
                    graphics.drawRect(19.0F, 28.0F, animTick * 0xca / 3, animTick * 0xb9 / 3);
                    graphics.drawRect(19.0F, 28.0F, animTick * 0xc9 / 3, animTick * 0xb8 / 3);
                    graphics.setColor(k3);
                    graphics.fillRect(20, 29, animTick * 0xc8 / 3, animTick * 0x15 / 3);
                    graphics.fillRect(20, 50, animTick * 5 / 3, animTick * 0x9e / 3);
                    graphics.fillRect(212, 50, animTick * 8 / 3, animTick * 0x9e / 3);
                    graphics.fillRect(20, 207, animTick * 0xc8 / 3, animTick * 5 / 3);
                    String as[] = {
                        "\u6d0b\u670d\u68da", "\u8a2d\u5099", "\uff83\uff85\uff9d\uff84"
                    };
                    for (int j3 = 0; j3 < 3; j3++) {
                        int k6_ = animTick * 0x3e8 / 3;
                        int l6 = j3 * 65 + 21;
                        if (j3 == bankIndex) {
                            GameState.drawScaledFrame(graphics, l6 + 2, 32, game.imageSetMain.frames[75], game.imageSetMain.image, 0, k6_, k6_, 65);
                            graphics.setColor(GameState.colorCream);
                        } else {
                            GameState.drawScaledFrame(graphics, l6 + 2, 32, game.imageSetMain.frames[75], game.imageSetMain.image, 1, k6_, k6_, 65);
                            graphics.setColor(GameState.colorWhite);
                        }
                        graphics.drawString(as[j3], l6 + 32 + 1, 35, 2);
                        // Checked tabs blink their marker, switching frame every 8 ticks through
                        // (blinkTick / 8) % 2.
                        if (rowChecked[j3]) {
                            game.imageSetMain.frames[120].draw(graphics, l6 + 44, 28, game.imageSetMain.image, (blinkTick / 8) % 2);
                        }
                    }
                    for (int l6 = 0; l6 < 4; l6++) {
                        // Four rows are visible. j4 is the list index shown in row l6, counted
                        // from scrollOffset.
                        int j4 = scrollOffset + l6;
                        graphics.setColor(i4);
                        graphics.drawRect(25, 50 + l6 * 39, animTick * 75 / 3, animTick * 39 / 3);
                        graphics.drawRect(100, 50 + l6 * 39, animTick * 112 / 3, animTick * 39 / 3);
                        graphics.setColor(l4);
                        graphics.drawRect(26, 50 + l6 * 39 + 1, animTick * 73 / 3, animTick * 37 / 3);
                        graphics.drawRect(100 + 1, 50 + l6 * 39 + 1, animTick * 110 / 3, animTick * 37 / 3);
                        graphics.setColor(i5);
                        graphics.drawRect(27, 50 + l6 * 39 + 2, animTick * 71 / 3, animTick * 35 / 3);
                        graphics.drawRect(100 + 2, 50 + l6 * 39 + 2, animTick * 108 / 3, animTick * 35 / 3);
                        // The translucent blend is set just for the two row fills and restored to
                        // opaque right after. It stays balanced only while flags[1] does not
                        // change between the two checks.
                        if (game.gameState.flags[1] == 1) {
                            graphics.setBlendMode(1, 234, 0x15);
                        }
                        if (j4 == cursor) {
                            graphics.setColor(l5);
                        } else {
                            graphics.setColor(j5);
                        }
                        graphics.fillRect(28, 50 + l6 * 39 + 3, animTick * 70 / 3, animTick * 34 / 3);
                        if (j4 == cursor) {
                            graphics.setColor(i6);
                        } else {
                            graphics.setColor(k5);
                        }
                        graphics.fillRect(100 + 3, 50 + l6 * 39 + 3, animTick * 107 / 3, animTick * 34 / 3);
                        if (game.gameState.flags[1] == 1) {
                            graphics.setBlendMode(0, 255, 0);
                        }
                        // Rows past the end of the bank keep their empty frame. Entries that are
                        // null, or whose first value is 0x7fffffff, are drawn as blank rows with
                        // no hit area.
                        if (j4 < banks[bankIndex].length) {
                            int i7 = 39 * (l6 + 1) + 28;
                            int aai2[] = banks[bankIndex][j4];
                            if (aai2 != null && aai2[0] != 0x7fffffff) {
                                Machine rforsale1 = game.maps[aai2[1]];
                                if (rforsale1 != null) {
                                    int ai1[] = rforsale1.getBounds();
                                    int j7 = i7 + ai1[3] / 2 - 10;
                                    int k7 = 24;
                                    // Items larger than 1x1 are drawn 15 pixels further right.
                                    if (rforsale1.sizeY != 1 || rforsale1.sizeX != 1) {
                                        k7 = 39;
                                    }
                                    graphics.setClip(28, 50 + l6 * 39 + 3, animTick * 70 / 3, animTick * 35 / 3);
                                    rforsale1.draw(graphics, k7, j7);
                                    graphics.clearClip();
                                    // The first row's hit area starts 12 pixels lower, so it does
                                    // not overlap the tab buttons above it. The value reports the
                                    // absolute list index.
                                    ButtonRenderer.addArea(graphics, 11, 0, 50 + l6 * 39 + (l6 != 0 ? 0 : 12), 221, 39, (scrollOffset + l6) | 0x20000);
                                    // A negative third value marks the entry with an extra overlay
                                    // frame.
                                    if (aai2[2] < 0) {
                                        game.imageSetMain.frames[74].draw(graphics, 27.0F, 50 + l6 * 39 + 2, game.imageSetMain.image, 0);
                                    }
                                    if (rforsale1.type == 0) {
                                        int stock1 = rforsale1.getPlacedCount();
                                        int posFlag1 = rforsale1.getTotalCount(false);
                                        // When the total has two or more digits, the placed/total
                                        // group moves 8 pixels left so it stays inside the cell.
                                        int k8 = posFlag1 < 10 ? 0 : -8;
                                        GameState.drawDigits(graphics, game.fontSet, 8, 0x7fffffff, stock1, 0x7fffffff, 86 + k8, 50 + l6 * 39 + 28, 4);
                                        game.fontSet.frames[31].draw(graphics, 84 + k8, 50 + l6 * 39 + 28, game.fontSet.image, 0);
                                        GameState.drawDigits(graphics, game.fontSet, 8, 0x7fffffff, posFlag1, 0x7fffffff, 90 + k8, 50 + l6 * 39 + 28, 1);
                                    }
                                    // The price colour shows whether money[0] covers it.
                                    if (game.gameState.money[0] >= rforsale1.price) {
                                        graphics.setColor(GameState.colorAffordable);
                                    } else {
                                        graphics.setColor(GameState.colorUnaffordable);
                                    }
                                    graphics.drawString(rforsale1.name, 106, 50 + l6 * 39 + 6, 1);
                                    // The converted currency format is used only for English with
                                    // saveData.flags[17] at 0. Otherwise the yen-style format is
                                    // used.
                                    if (Lang.isEnglish() && game.saveData.flags[17] == 0) {
                                        graphics.drawString(GameState.formatMoneyA((long) rforsale1.price), 207, 50 + l6 * 39 + 24, 4);
                                    } else {
                                        graphics.drawString(formatMoney("\u5186", rforsale1.price), 207, 50 + l6 * 39 + 24, 4);
                                    }
                                    // The marker blinks on rows whose area differs from the active
                                    // unit's area. It is hidden 1 tick in every 8 of the blinkTick
                                    // / 4 cycle.
                                    if (game.activeUnit.sizeX * game.activeUnit.sizeY != rforsale1.sizeX * rforsale1.sizeY && ((blinkTick / 4) % 8 != 0)) {
                                        game.imageSetMain.frames[81].draw(graphics, 47.0F, 50 + 39 * l6 + 11, game.imageSetMain.image, 0);
                                    }
                                }
                            }
                        }
                    }
                    // The cursor frame assumes the cursor lies inside the four visible rows. An
                    // offset outside 0..3 draws it off the list.
                    int i4_ = cursor - scrollOffset;
                    graphics.setColor(j6);
                    graphics.fillRect(23.0F, 50 + i4_ * 39, 192.0F, 3.0F);
                    graphics.fillRect(23.0F, 50 + i4_ * 39 + 38, 192.0F, 3.0F);
                    graphics.fillRect(23.0F, 50 + i4_ * 39, 3.0F, 38.0F);
                    graphics.fillRect(212.0F, 50 + i4_ * 39, 3.0F, 38.0F);
                    graphics.setColor(k6);
                    graphics.drawRect(24, 50 + i4_ * 39 + 1, 189, 38);
                    game.imageSetMain.frames[7].drawDefault(graphics, 24.0f, 47 + i4_ * 39 + 22, game.imageSetMain.image);

                    // The scrollbar receives the total entry count, 4 visible rows and the 0x20000
                    // base for its reported index.
                    ButtonRenderer.addAreaWithOption(graphics, 12, 215, 51, 3, 156, 0x40000,
                            HitOption.createScroll(new int[]{
                                banks[bankIndex].length, 4, 0x20000
                            }));
                    for (int j3 = 0; j3 < 3; j3++) {
                        // Tab hit areas report 0x50000 | tab, and are padded 30 pixels downward to
                        // be easier to hit.
                        ButtonRenderer.addAreaWithOption(graphics, 3, j3 * 65 + 21 + 2, 32, 65, 20, 0x50000 | j3, HitOption.createWithMode(2).setPadding(0, 0, 30, 0));
                    }
                    ButtonRenderer.addImageAreaWithOption(graphics, 18, 21 - (blinkTick % 20) / 5 + 5, 39, game.imageSetMain.frames[4], 3, 16, HitOption.create().setPadding(40, 5, 40, 5));
                    ButtonRenderer.addImageAreaWithOption(graphics, 18, 204 + (blinkTick % 20) / 5 + 5, 39, game.imageSetMain.frames[4], 1, 18, HitOption.create().setPadding(5, 40, 40, 5));

                    // The info bar is shown only when the cursor points at a real entry. The
                    // header offsets are set to 0x7fffffff before drawing.
                    if (cursor < banks[bankIndex].length) {
                        game.header.offsetX = 0x7fffffff;
                        game.header.offsetY = 0x7fffffff;
                        int ai[] = banks[bankIndex][cursor];
                        Machine rforsale = game.maps[ai[1]];
                        int ai2[] = rforsale.shape;
                        int categoryIndex = game.activeUnit.category;
                        // Type-0 items show a placement summary built from a tab-separated
                        // argument list for the <0>..<3> slots. Other types show their
                        // description.
                        if (rforsale.type == 0) {
                            int placedCount = rforsale.getPlacedCount();
                            int totalCount = rforsale.getTotalCount(false);
                            String s = rforsale.getLabel(game.activeUnit.category);
                            String s1 = Lang.translate(Machine.labels[game.activeUnit.category]);
                            game.header.text = TextFormat.format(Lang.translate("<0>\u306e\u914d\u7f6e <1>    \u5168 <2>/<3>\u5546\u54c1"), (new StringBuilder()).append(s1).append("\t").append(s).append("\t").append(placedCount).append("\t").append(totalCount).toString());
                        } else {
                            game.header.text = rforsale.description;
                        }
                        game.drawInfoBar(graphics, 0, screen.getHeight() - 22 - graphics.getFontHeight(), game.header);
                    }
                } else if (mode == 4) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitOption.createWithMode(2));
                } else if (mode == 66) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitOption.createWithMode(2));
                } else if (mode == 0x3a) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitOption.createWithMode(2));
                } else if (mode == 0x3b) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitOption.createWithMode(2));
                } else {
                    drawOverlay(graphics);
                }
            }
        } catch (Exception exception1) {
            // The exception is rethrown unchanged. The catch only exists so the finally block runs
            // before it propagates.
            throw exception1;
        } finally {
            // The origin is reset in finally, so the early returns for hidden scenes and any
            // exception still leave the next drawer at (0,0).
            graphics.setOrigin(0, 0);
            // Input guard: if lastUpdateTime was set less than 500 ms ago, every hit area
            // registered during this frame is cancelled. This keeps a tap that just changed the
            // state from also landing on the freshly drawn controls. A value of 0 turns the guard
            // off.
            if (lastUpdateTime != 0L && System.currentTimeMillis() - lastUpdateTime < 500L) {
                ButtonRenderer.getInstance().cancel();
            }
        }
    }
}
