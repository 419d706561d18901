/*
 * Draws an on-screen keypad panel and turns touches on it into key presses for the game's input
 * state. onDraw picks one of three layouts by mode. It blits frames from three sprite sheets and
 * calls drawButtonFull for each button. drawButtonFull both paints a button and registers its
 * touch area, so the hit regions are rebuilt on every draw. handleEvent later receives those areas
 * and maps their actions to Screen key calls, mode switches, saves and particles. The mode is
 * shared by drawing, event handling and the save/load pair.
 */
package app.overlay;

import android.os.Build;
import android.provider.Settings;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import app.data.GameState;
import app.shop.GameLoop;
import game.HiddenMenuState;
import app.shop.ShopScreen;
import ralrarex.android.ad.AdManager;
import ralrarex.android.panel.HitShape;
import ralrarex.android.panel.Panel;
import ralrarex.android.panel.TouchArea;
import ralrarex.android.panel.TouchEvent;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Sprite;
import ralrarex.android.util.DataReader;
import ralrarex.android.util.ResourceLoader;
import ralrarex.android.util.LocaleUtil;
import ralrarex.settings.GameConfig;

/**
 * A single instance is shared through getInstance; drawing and event handling both read the static
 * slotTable and layouts tables.
 */
public final class StatusBarRenderer extends Panel {
    /**
     * Created on the first getInstance or load call.
     */
    protected static StatusBarRenderer instance;
    // Per button: {pad left, pad right, pad top, pad bottom, normal frame, pressed frame, disabled frame}
    protected static int[][] slotTable = {new int[]{10, -7, 10, 10, 4, 5, 6}, new int[]{-6, 10, 10, 10, 4, 5, 6}, new int[]{10, -7, 10, 10, 4, 5, 6}, new int[]{25, 29, 0, -9, 10, 10, -1}, new int[]{27, 27, -5, 20, 11, 11, -1}, new int[]{30, -8, 27, 27, 12, 12, -1}, new int[]{-7, 30, 25, 26, 13, 13, -1}, new int[]{-16, -15, -16, -15, 14, 14, -1}, new int[]{2, 2, 5, 5, 7, 8, 9}, new int[]{2, 2, 5, 5, 7, 8, 9}, new int[]{2, 2, 5, 5, 7, 8, 9}, new int[]{2, 2, 5, 5, 7, 8, 9}, new int[]{10, 10, 10, 10, 7, 8, 9}, new int[]{10, -7, 10, 10, 7, 8, 9}};
    /**
     * If the lowercased left soft-key label equals any of these, onDraw shows button 2 in place of
     * button 0.
     */
    protected static String[] keywords = {"ｻｲﾄ", "site", "web"};
    /**
     * One sprite per imageNames entry, filled by loadImages; layouts[i][0] indexes into this
     * array, so it must be loaded before any draw or click particle.
     */
    protected static Sprite[] images = null;
    protected static final String[] imageNames = {"keypad01.png", "keypad02.png", "battery.png"};
    /**
     * Nominal sheet widths that the layouts coordinates assume; drawSprite divides the real sprite
     * width by these to rescale source rectangles.
     */
    protected static final int[] imageSizes = {512, 404, 128};
    // Per frame: {image, offset x, offset y, source x, source y, width, height}
    protected static final int[][] layouts = {new int[]{0, 0, 0, 0, 0, 320, 160}, new int[]{1, 0, 0, 0, 0, 320, 65}, new int[]{1, 0, 0, 0, 67, 320, 50}, new int[]{1, 0, 0, 0, 117, 320, 90}, new int[]{0, 0, 0, 1, 161, 73, 37}, new int[]{0, -5, -7, 75, 161, 81, 47}, new int[]{0, -1, 1, 237, 161, 73, 34}, new int[]{0, 0, 0, 0, 198, 75, 20}, new int[]{0, -5, -2, 320, 230, 82, 22}, new int[]{0, -1, 0, 237, 196, 73, 17}, new int[]{0, 0, 0, 321, 1, 110, 57}, new int[]{0, 0, 0, 321, 59, 110, 57}, new int[]{0, 0, 0, 321, 117, 57, 109}, new int[]{0, 0, 0, 379, 117, 57, 109}, new int[]{0, 0, 0, 157, 161, 78, 78}, new int[]{0, 0, 0, 432, 13, 21, 19}, new int[]{0, 0, 0, 454, 13, 20, 19}, new int[]{0, 0, 0, 432, 0, 52, 12}, new int[]{0, 0, 0, 432, 53, 52, 12}, new int[]{0, 0, 0, 432, 65, 20, 12}, new int[]{0, 0, 0, 452, 65, 21, 12}, new int[]{1, -1, 0, 320, 0, 85, 46}, new int[]{1, 1, 0, 320, 46, 85, 46}, new int[]{2, 0, 0, 106, 1, 10, 5}, new int[]{2, 0, 0, 106, 7, 10, 5}, new int[]{2, 0, 0, 2, 1, 8, 10}, new int[]{2, 0, 0, 12, 1, 8, 10}, new int[]{2, 0, 0, 22, 1, 8, 10}, new int[]{2, 0, 0, 32, 1, 8, 10}, new int[]{2, 0, 0, 42, 1, 8, 10}, new int[]{2, 0, 0, 52, 1, 8, 10}, new int[]{2, 0, 0, 62, 1, 8, 10}, new int[]{2, 0, 0, 72, 1, 8, 10}, new int[]{2, 0, 0, 82, 1, 8, 10}, new int[]{2, 0, 0, 92, 1, 8, 10}, new int[]{2, 0, 0, 102, 1, 3, 10}, new int[]{2, 0, 0, 0, 15, 21, 11}, new int[]{2, 0, 0, 21, 15, 21, 11}, new int[]{2, 0, 0, 42, 15, 21, 11}, new int[]{2, 0, 0, 63, 15, 21, 11}, new int[]{2, 0, 0, 84, 15, 21, 11}, new int[]{2, 0, 0, 0, 27, 21, 11}, new int[]{2, 0, 0, 21, 27, 21, 11}, new int[]{2, 0, 0, 42, 27, 21, 11}, new int[]{2, 0, 0, 63, 27, 21, 11}, new int[]{2, 0, 0, 84, 27, 21, 11}, new int[]{2, 0, 0, 0, 39, 21, 11}, new int[]{2, 0, 0, 21, 39, 21, 11}, new int[]{2, 0, 0, 42, 39, 21, 11}, new int[]{2, 0, 0, 63, 39, 21, 11}, new int[]{2, 0, 0, 84, 39, 21, 11}};
    /**
     * Toggled by a click on touch area 11.
     */
    public boolean expanded = false;
    protected Screen inputState = Screen.getInstance();
    protected EffectManager taskQueue = EffectManager.getInstance();
    /**
     * Layout selector: 0 full keypad, 1 compact bar, 2 corner soft keys; touch areas 12 and 13 set
     * 0 and 1 and store it in save slot 18.
     */
    protected int mode = 0;
    /**
     * Time of the last action-0 event on area 2; 0 means no hold is being timed.
     */
    protected long touchStartTime = 0;
    /**
     * When true, the debug buttons 8, 10 and 11 are not drawn in mode 0, so they get no touch
     * areas.
     */
    protected boolean hidden = false;
    protected IApplication app = IApplication.getInstance();
    protected Font panel = new Font();

    /**
     * Draws a layout frame at its own width and height from the table.
     */
    private static void drawFrame(Graphics g, float x, float y, int layoutIndex) {
        int[] l = layouts[layoutIndex];
        drawSprite(g, x, y, l[5], l[6], layoutIndex);
    }

    /**
     * The destination is x,y plus the frame's offsets, sized w by h in unscaled units, and the
     * source rectangle is scaled and rounded to the loaded sheet. For example, a 1024-wide
     * keypad01.png gives scale 2.0, so frame 4's source (1,161,73,37) becomes (2,322,146,74).
     */
    private static void drawSprite(Graphics g, float x, float y, float w, float h, int layoutIndex) {
        int[] l = layouts[layoutIndex];
        Sprite image = images[l[0]];
        float scale = (float) image.getWidth() / imageSizes[l[0]];
        g.drawRegion(image, l[1] + x, l[2] + y, w, h, (int) ((l[3] * scale) + 0.5f), (int) ((l[4] * scale) + 0.5f), (int) ((l[5] * scale) + 0.5f), (int) ((l[6] * scale) + 0.5f));
    }

    private void drawButton(Graphics g, int x, int y, int index) {
        drawButtonAt(g, x, y, index, 0);
    }

    /**
     * Draws the button as enabled and passes event through to addTouchArea.
     */
    private void drawButtonAt(Graphics g, int x, int y, int index, int event) {
        drawButtonFull(g, x, y, index, event, true);
    }

    /**
     * xRight is the button's left edge, despite the name. The columns of slotTable[index] drive
     * everything here: def[4] is the normal frame, def[5] is the pressed frame and the hit-area
     * basis, and def[6] is the disabled frame. A null g skips painting but still registers the
     * touch area.
     */
    private void drawButtonFull(Graphics g, int xRight, int y, int index, int event, boolean enabled) {
        int x = xRight;
        int[] def = slotTable[index];
        int[] l = layouts[def[4]];
        int img = def[4];
        int x0 = 0;
        int y0 = 0;
        // Adds the current translation to the position and zeroes it, so frames and the touch area
        // use the same absolute coordinates; the finally block restores it.
        if (g != null) {
            x0 = g.getTranslateX();
            y0 = g.getTranslateY();
            x += x0;
            y += y0;
            g.setTranslate(0, 0);
        }
        try {
            if (g != null) {
                switch (index) {
                    // Buttons 3 to 7 have no normal frame of their own and rely on the background
                    // frame 0; only their pressed overlay is drawn.
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (enabled && isPressed(index) && def[5] != -1) {
                            drawFrame(g, x, y, def[5]);
                            break;
                        }
                        break;
                    default:
                        if (enabled) {
                            drawFrame(g, x, y, img);
                            if (isPressed(index) && def[5] != -1) {
                                drawFrame(g, x, y, def[5]);
                            }
                            String text = null;
                            if (index == 0 || index == 2) {
                                text = this.inputState.getLeftLabel();
                            } else if (index == 1) {
                                text = this.inputState.getRightLabel();
                            } else if (index == 8) {
                                text = "debug";
                            } else if (index == 9) {
                                text = "skip";
                            } else if (index == 10) {
                                text = "dialog";
                            } else if (index == 11) {
                                text = "hittest";
                            }
                            // Buttons 12 and 13 get an extra icon, frame 19 or 20, drawn 26 right
                            // and 4 down from the button.
                            if (index == 12) {
                                drawFrame(g, x + 26, y + 4, 19);
                            } else if (index == 13) {
                                drawFrame(g, x + 26, y + 4, 20);
                            }
                            if (text != null) {
                                // Centres the label in the normal frame. For button 0 (frame 4:
                                // width 73, offset 0, height 37), the label goes at x+35, y+17.
                                int tx = x + ((l[5] + l[1]) / 2) + (-1);
                                int ty = y + ((l[6] + l[2]) / 2) + (-1);
                                if (index == 2) {
                                    // Alternates frames 15 and 16 every 400 ms over an 800 ms
                                    // cycle, and moves the label 12 right to make room.
                                    long tick = System.currentTimeMillis() % 800;
                                    drawFrame(g, tx - 27, ty - 10, tick < 400 ? 15 : 16);
                                    tx += 12;
                                }
                                g.setColor(0, 0, 0);
                                g.drawString(LocaleUtil.translate(text), tx, ty, 34);
                                break;
                            }
                        } else if ((index != 2 && index != 8 && index != 9 && index != 10 && index != 11) || this.mode != 0) {
                            if (def[6] != -1) {
                                drawFrame(g, x, y, def[6]);
                                break;
                            }
                        }
                        break;
                }
            }
            // Disabled buttons register no touch area, so they cannot be pressed. handleEvent
            // indexes slotTable by the area id, so ids given here must stay valid slotTable rows.
            if (enabled && def[5] != -1) {
                int[] exl = layouts[def[5]];
                // The pads widen the pressed frame, and negative pads shrink it. For button 0 at
                // (5,7) with frame 5 (offsets -5,-7, size 81x47), w = 10-7+81+5 = 89, h =
                // 10+10+47+7 = 74, and the origin is (-10,-10).
                int w = (def[0] + def[1] + exl[5]) - exl[1];
                int h = (def[2] + def[3] + exl[6]) - exl[2];
                int x2 = (x - def[0]) + exl[1];
                int y2 = (y - def[2]) + exl[2];
                HitShape hg = null;
                // Buttons 3 to 6 and 10, and button 9 in mode 0, use HitShape 1; the rest pass
                // null.
                if (index == 3 || index == 4 || index == 5 || index == 6 || index == 10) {
                    hg = HitShape.get(1);
                }
                if (index == 9 && this.mode == 0) {
                    hg = HitShape.get(1);
                }
                String s = this.inputState.getRightLabel();
                Scene gameState = GameLoop.getInstance().getCurrentScene();
                // In mode 2, when the right label equals softKeyLabels[3] and the scene id is 3 or
                // 4, the right soft key's area grows 10 left and 30 up.
                if (this.mode == 2 && index == 1 && s.equals(GameState.softKeyLabels[3]) && (gameState.getId() == 4 || gameState.getId() == 3)) {
                    x2 -= 10;
                    w += 10;
                    y2 -= 30;
                    h += 30;
                }
                TouchArea input = addTouchArea(index, x2, y2, w, h, event, hg);
                if (input != null) {
                    input.setPosition(x, y);
                }
            }
        } finally {
            // The translation is restored even if drawing or registration throws.
            if (g != null) {
                g.setTranslate(x0, y0);
            }
        }
    }

    /**
     * The first failing load ends the loop silently, and the remaining entries stay null.
     */
    public static void loadImages(ResourceLoader loader) {
        try {
            images = new Sprite[imageNames.length];
            for (int i = 0; i < images.length; i++) {
                images[i] = Sprite.create(loader.open(imageNames[i]));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Charging shows frame 50; otherwise the battery level picks one of frames 36 and up.
     */
    private void drawWifiIcon(Graphics g, float x, float y) {
        if (this.app.isCharging()) {
            drawFrame(g, x, y, 50);
            return;
        }
        // Level 50 gives 700/100 + 36 = frame 43, level 0 gives frame 36, and level 100 gives
        // frame 50, the same frame used while charging.
        int strength = this.app.getBatteryLevel() * 14;
        drawFrame(g, x, y, (strength / 100) + 36);
    }

    /**
     * Draws right to left from x: the AM/PM mark at x-81, the hour digits, a separator (frame 35)
     * and two minute digits. Digit d uses frame 25+d.
     */
    private void drawClock(Graphics g, float x, float y) {
        Calendar c = Calendar.getInstance();
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE.
        int hours = c.get(11);
        int minutes = c.get(12);
        String timeFormat = Settings.System.getString(this.app.getContentResolver(), "time_12_24");
        // When the system setting is missing or "12", frame 23 (before noon) or frame 24 (shifted
        // 5 down) is drawn, and hours are reduced modulo 12.
        if (timeFormat == null || timeFormat.equals("12")) {
            if (hours < 12) {
                drawFrame(g, x - 81.0f, y, 23);
            } else {
                drawFrame(g, (-81.0f) + x, y + 5.0f, 24);
            }
            hours %= 12;
        }
        // The ones digit goes at x-61 and the tens digit at x-70, but only when hours is 10 or
        // more. So 15:07 in 12-hour form draws a single "3".
        for (int i = 0; i < 2; i++) {
            drawFrame(g, ((-63.0f) + x) + 2.0f - (i * 9), y, (hours % 10) + 25);
            hours /= 10;
            if (hours <= 0) {
                break;
            }
        }
        drawFrame(g, (-54.0f) + x + 2.0f, y, 35);
        // Minutes always get two digits: 7 draws "7" at x-38 and "0" at x-47.
        for (int i2 = 0; i2 < 2; i2++) {
            drawFrame(g, ((-40.0f) + x) + 2.0f - (i2 * 9), y, (minutes % 10) + 25);
            minutes /= 10;
        }
    }

    /**
     * The integer scale maps the 320-unit-wide keypad onto the width displayScale implies. For
     * example, displayScale 200 gives 480*100/320 = 150.
     */
    private StatusBarRenderer() {
        setScale(((this.app.getDisplayScale() * 240) / 100) * 100 / 320);
        this.panel.setSize(14);
        this.mode = 0;
        int dpad = (Build.VERSION.SDK_INT < 11 || Build.VERSION.SDK_INT > 13) ? 0 : 3;
        // On SDK 11 to 13 this zeroes the left pad of button 5 and the right pad of button 6 in
        // the static table, which narrows those hit areas for the rest of the process.
        if (dpad == 3) {
            slotTable[5][0] = 0;
            slotTable[6][1] = 0;
        }
    }

    /**
     * Lazily constructs the single instance.
     */
    public static StatusBarRenderer getInstance() {
        if (instance == null) {
            instance = new StatusBarRenderer();
        }
        return instance;
    }

    @Override // ralrarex.android.panel.Panel
    public final boolean isFocusable() {
        return false;
    }

    @Override // ralrarex.android.panel.Panel
    protected final void handleEvent(TouchEvent event) {
        TouchArea fi = event.area;
        int id = event.area.id;
        int action = event.action;
        switch (id) {
            // The left soft key with the blinking icon clicks its key on action 5, and it also
            // times how long it is held.
            case 2:
                if (action == 5) {
                    this.inputState.clickKey(fi.keyMask);
                }
                GameLoop game = GameLoop.getInstance();
                Scene state = game.getCurrentScene();
                if (action == 0) {
                    this.touchStartTime = System.currentTimeMillis();
                }
                // Holding this key for more than five seconds opens a hidden state
                if (action == 13 && this.touchStartTime > 0 && isPressed(id)) {
                    if (state.getId() == 1 && System.currentTimeMillis() - this.touchStartTime > 5000) {
                        // Zeroing the start time makes the hidden state open once per hold, not on
                        // every later action 13.
                        this.touchStartTime = 0L;
                        game.pushState(new HiddenMenuState());
                    }
                }
                if (action == 10 || action == 6) {
                    this.touchStartTime = 0L;
                    break;
                }
                break;
            // Direction keys and button 9 hold their key from action 0 until action 6 or 10.
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
                if (action == 0) {
                    this.inputState.pressKey(fi.keyMask);
                }
                if (action == 6 || action == 10) {
                    this.inputState.releaseKey(fi.keyMask);
                    break;
                }
                break;
            // Besides its own key, this also presses and clicks 1048576, the key given to button
            // 7. On action 13 it repeats that and pops a state, but only while more than one state
            // is stacked.
            case 10:
                if (action == 0) {
                    this.inputState.pressKey(fi.keyMask);
                    this.inputState.pressKey(1048576);
                    this.inputState.clickKey(1048576);
                }
                if (action == 13) {
                    GameLoop game2 = GameLoop.getInstance();
                    if (game2.getStateCount() > 1) {
                        this.inputState.pressKey(fi.keyMask);
                        this.inputState.pressKey(1048576);
                        this.inputState.clickKey(1048576);
                        game2.popState();
                    }
                }
                if (action == 6 || action == 10) {
                    this.inputState.releaseKey(fi.keyMask);
                    this.inputState.releaseKey(1048576);
                    break;
                }
                break;
            case 11:
                if (action == 5) {
                    this.expanded = !this.expanded;
                    break;
                }
                break;
            // Areas 12 and 13 switch the mode to 0 or 1 and persist it in save slot 18; a failed
            // save is ignored, and the mode stays changed in memory.
            case 12:
                if (action == 5) {
                    GameState state3 = GameState.getInstance();
                    this.mode = 0;
                    state3.saveData.values[18] = 0;
                    try {
                        state3.saveData();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
                break;
            case 13:
                if (action == 5) {
                    GameState state4 = GameState.getInstance();
                    this.mode = 1;
                    state4.saveData.values[18] = 1;
                    try {
                        state4.saveData();
                        break;
                    } catch (Exception e2) {
                        break;
                    }
                }
                break;
            default:
                if (action == 5) {
                    this.inputState.clickKey(fi.keyMask);
                    break;
                }
                break;
        }
        // fi.x equal to Integer.MAX_VALUE skips the particle.
        if (action == 5 && fi.x != Integer.MAX_VALUE && slotTable[id][5] != -1 && id != 12 && id != 13) {
            int[] exl = layouts[slotTable[id][5]];
            float scale = (float) images[exl[0]].getWidth() / imageSizes[exl[0]];
            // The particle gets the sheet and {width, height, scaled source x, y, width, height}
            // of the pressed frame, placed at the touch point plus the frame offsets.
            Particle p = new Particle(this, 0, fi.x + exl[1], fi.y + exl[2], fi, new Object[]{images[exl[0]], new float[]{exl[5], exl[6], exl[3] * scale, exl[4] * scale, exl[5] * scale, exl[6] * scale}});
            this.taskQueue.add(p);
        }
    }

    @Override // ralrarex.android.panel.Panel
    public final void onDraw(Graphics g) {
        Panel upper = GameScene.topPanel;
        GameLoop game = GameLoop.getInstance();
        try {
            g.setClip(getX(), getY(), getWidth(), getHeight());
            g.setScale(getScale());
            g.setFont(this.panel);
            Screen.getInstance();
            IApplication app = IApplication.getInstance();
            // The keypad fits when the screen, minus the ad height and the top area's height, is
            // at least 160 rows at this scale. For example, 800-50-480 = 270 is at least 240 at
            // scale 150, so the fit check passes.
            int adHeight = AdManager.getAdHeight();
            int sh = app.getScreenHeight() - adHeight;
            int visibleHeight = sh - ((app.getDisplayScale() * 240) / 100);
            int visibleHeight2 = (getScale() * 160) / 100;
            boolean ads = visibleHeight >= visibleHeight2;
            String keyword = this.inputState.getLeftLabel().toLowerCase();
            boolean autoCallButton = false;
            int i = 0;
            // Linear search over keywords; the loop stops at the first match.
            while (true) {
                if (i >= keywords.length) {
                    break;
                }
                if (!keywords[i].equals(keyword)) {
                    i++;
                } else {
                    autoCallButton = true;
                    break;
                }
            }
            // Panel width and height in unscaled units, obtained by dividing by scale/100.
            int w = (getWidth() * 100) / getScale();
            int h2 = (getHeight() * 100) / getScale();
            // h3 is the gap above the top panel and h5 the gap below it, both unscaled.
            int h3 = ((upper.getY() - getY()) * 100) / getScale();
            int h4 = ((getY() + getHeight()) - (upper.getY() + upper.getHeight())) * 100;
            int h5 = h4 / getScale();
            // Strip frame 2 is stretched to fill a gap at least as tall as the frame; a shorter
            // gap shows only the frame's bottom part, drawn from h3-50.
            if (h3 > 0) {
                int frameH = layouts[2][6];
                if (frameH <= h3) {
                    drawSprite(g, 0.0f, 0.0f, layouts[2][5], h3, 2);
                } else {
                    drawSprite(g, 0.0f, h3 - frameH, layouts[2][5], frameH, 2);
                }
            }
            // Full keypad: background frame 0, direction buttons, soft keys, clock and battery,
            // plus debug buttons in debug builds.
            if (this.mode == 0) {
                g.setTranslate(0, h2 - h5);
                drawFrame(g, 0.0f, 0.0f, 0);
                drawButtonAt(g, 104, 0, 3, 131072);
                drawButtonAt(g, 106, 107, 4, 524288);
                drawButtonAt(g, 79, 27, 5, 65536);
                drawButtonAt(g, 186, 25, 6, 262144);
                drawButtonAt(g, 121, 41, 7, 1048576);
                if (GameConfig.debug && !this.hidden) {
                    drawButtonAt(g, 5, 80, 8, 1);
                    drawButtonAt(g, 243, 90, 10, 64);
                    drawButton(g, 243, 64, 11);
                }
                if (autoCallButton) {
                    drawButtonAt(g, 5, 7, 2, 2097152);
                    drawButtonFull(g, 243, 7, 1, 4194304, inputState.getRightLabel().length() <= 0 ? false : true);
                    if (LocaleUtil.isJapanese()) {
                        drawFrame(g, 15.0f, 48.0f, 17);
                    } else {
                        drawFrame(g, 15.0f, 48.0f, 18);
                    }
                } else {
                    drawButtonFull(g, 5, 7, 0, 2097152, inputState.getLeftLabel().length() <= 0 ? false : true);
                    drawButtonFull(g, 243, 7, 1, 4194304, inputState.getRightLabel().length() <= 0 ? false : true);
                }
                drawClock(g, 320.0f, 143.0f);
                drawWifiIcon(g, 292.0f, 142.0f);
                // The switch to mode 1 (button 13) is offered only when the full keypad fits.
                if (ads) {
                    drawButton(g, 5, h5 - 28, 13);
                }
            } else if (this.mode == 1) {
                g.setTranslate(0, h2 - h5);
                if (h5 > 0) {
                    int frameH2 = layouts[3][6];
                    if (frameH2 <= h5) {
                        drawSprite(g, 0.0f, 0.0f, layouts[3][5], h5, 3);
                    } else {
                        drawSprite(g, 0.0f, 0.0f, layouts[3][5], frameH2, 3);
                    }
                }
                if (autoCallButton) {
                    drawButtonAt(g, 5, 7, 2, 2097152);
                    drawButtonFull(g, 243, 7, 1, 4194304, inputState.getRightLabel().length() <= 0 ? false : true);
                    if (LocaleUtil.isJapanese()) {
                        drawFrame(g, 15.0f, 48.0f, 17);
                    } else {
                        drawFrame(g, 15.0f, 48.0f, 18);
                    }
                } else {
                    drawButtonFull(g, 5, 7, 0, 2097152, inputState.getLeftLabel().length() <= 0 ? false : true);
                    drawButtonFull(g, 243, 7, 1, 4194304, inputState.getRightLabel().length() <= 0 ? false : true);
                }
                if (ads) {
                    // Button 12, which restores mode 0, is shown only if the full keypad would
                    // also fit at the top panel's scale.
                    int visibleHeight3 = this.app.getScreenHeight() - ((upper.getScale() * 240) / 100);
                    int visibleHeight4 = (getScale() * 160) / 100;
                    if (visibleHeight3 >= visibleHeight4) {
                        drawButton(g, 122, h5 - 28, 12);
                    }
                }
            } else if (this.mode == 2) {
                int ofsX = w - 85;
                int ofsY2 = h2 - 46;
                drawFrame(g, 0.0f, ofsY2, 21);
                drawFrame(g, ofsX, ofsY2, 22);
                int ofsX2 = ofsX + 9;
                int ofsY3 = ofsY2 + 7;
                if (autoCallButton) {
                    drawButtonAt(g, 3, ofsY3, 2, 2097152);
                    drawButtonFull(g, ofsX2, ofsY3, 1, 4194304, inputState.getRightLabel().length() <= 0 ? false : true);
                    if (LocaleUtil.isJapanese()) {
                        drawFrame(g, 13.0f, ofsY3 - 20, 17);
                    } else {
                        drawFrame(g, 13.0f, ofsY3 - 20, 18);
                    }
                } else {
                    drawButtonFull(g, 3, ofsY3, 0, 2097152, inputState.getLeftLabel().length() <= 0 ? false : true);
                    drawButtonFull(g, ofsX2, ofsY3, 1, 4194304, inputState.getRightLabel().length() <= 0 ? false : true);
                }
                Scene state = game.getCurrentScene();
                // Only scene id 4 is cast to ShopScreen; the clock and battery then sit just above
                // the right plate, aligned to the right edge since drawClock draws leftward.
                if (state.getId() == 4) {
                    ShopScreen shop = (ShopScreen) state;
                    if (shop.hasPrevious()) {
                        drawClock(g, w + 2, ofsY3 + (-20) + 1);
                        drawWifiIcon(g, (w + 2) - 28, ofsY3 - 20);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            g.setScale(100);
            g.reset();
        }
    }

    @Override // ralrarex.android.panel.Panel
    public final void onHide() {
    }

    /** Reads the keypad's display mode from system.dat, after the top panel's state. */
    public static void load(DataReader in) throws IOException {
        // Goes through getInstance, so loading can create the panel before its first draw.
        getInstance().mode = in.readInt();
    }

    /** Writes what load reads. */
    public final void save(OutputStream out) throws IOException {
        // Writes the mode as a four-byte big-endian int.
        new DataOutputStream(out).writeInt(this.mode);
    }

    /**
     * No range check: a value other than 0, 1 or 2 makes onDraw draw only the strip above the top
     * panel.
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return this.mode;
    }
}
