/*
 * Supplies the shared base for the shop's scenes: money and price formatting helpers, yen tag
 * expansion for message text, a window layout helper, and settings that are read and written
 * through masked type codes. init caches the application, game state, screen and loop singletons
 * and the two panels from GameScene. setSetting, getSetting, layoutWindow, showWidget and
 * isActiveScene read those fields, so init must run before any of them. The draw and update here
 * only advance wrapping counters. Nested scenes are opened through showWidget or openDialog, which
 * pass them to GameLoop.openScene.
 */
package app.shop;

import java.io.IOException;

import app.data.GameState;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Asset;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.util.Flags;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.android.widget.Widget;
import app.overlay.ButtonRenderer;
import app.overlay.EffectManager;
import app.overlay.GameScene;
import app.overlay.StatusBarRenderer;

public class BaseScene extends Scene {
    protected GameLoop loop;
    protected IApplication app;
    protected GameState gameData;
    protected Screen uiManager;
    protected ButtonRenderer drawing;
    protected StatusBarRenderer transition;
    protected int lastIndex;
    /**
     * Advances only while layoutWindow draws a focused scene, and drives the bobbing of its
     * arrows.
     */
    protected int frameCounter2;
    protected ShopScreen dialog;
    /**
     * Allocated on the first layoutWindow call and reused afterwards, so every call returns the
     * same array; a caller that keeps values across calls must copy them.
     */
    private int[] bounds;
    /**
     * Wraps the same way as drawCount.
     */
    protected int updateCount;
    protected int drawCount;

    protected BaseScene(int id) {
        super(id);
    }

    /**
     * Builds the string right to left, putting a comma before each full group of three digits,
     * then adds a minus sign for negative input: 1234567 gives 1,234,567 and -1000 gives -1,000.
     */
    private static String formatThousands(long value) {
        boolean negative = value < 0L;
        String digits = String.valueOf(Math.abs(value));
        String result = "";

        int groupCount = 0;
        for (int index = digits.length() - 1; index >= 0; index--) {
            if (groupCount > 0 && groupCount % 3 == 0) {
                result = "," + result;
            }
            result = digits.charAt(index) + result;
            groupCount++;
        }

        return negative ? "-" + result : result;
    }

    public static String translate(String text) {
        return LocaleUtil.translate(text);
    }

    public static String format(String text, String values) {
        return StringUtil.format(text, values);
    }

    /**
     * The format depends on the unit and two switches, slot 17 and the locale. With 万円 or 万 and
     * dollars on, the value is read as tenths of a thousand, so 25 gives $2.5k and -25 gives
     * -$2.5k. Outside Japanese without dollars it is multiplied by ten, so 25 gives ¥250k. With 円
     * or a backslash and dollars on it is divided by 100, so 12345 gives $123. Japanese display
     * without dollars for 万円 or 円 falls through to the last line.
     */
    public static String formatMoney(String baseUnit, long amount) {
        // Settings slot 17 switches money display to dollars.
        boolean useDollars = GameState.getInstance().saveData.values[17] == 1;
        boolean negative = amount < 0L;

        if (baseUnit.equals("万円") || baseUnit.equals("万")) {
            if (useDollars) {
                // The sign is removed first so that the division and remainder below work on a
                // positive value and the minus goes before the dollar sign.
                long absValue = negative ? amount * -1L : amount;
                return (negative ? "-" : "") + "$" + formatThousands(absValue / 10L) + "." + absValue % 10L + "k";
            } else if (!LocaleUtil.isJapanese()) {
                return "¥" + formatThousands(amount * 10L) + "k";
            }
        } else if (baseUnit.equals("円")) {
            if (useDollars) {
                long absValue = negative ? amount * -1L : amount;
                return (negative ? "-" : "") + "$" + formatThousands(absValue / 100L);
            } else if (!LocaleUtil.isJapanese()) {
                return "¥" + formatThousands(amount);
            }
        } else if (baseUnit.equals("\\")) {
            if (useDollars) {
                long absValue = negative ? amount * -1L : amount;
                return (negative ? "-" : "") + "$" + formatThousands(absValue / 100L);
            } else if (LocaleUtil.isJapanese()) {
                long absValue = negative ? amount * -1L : amount;
                return (negative ? "-" : "") + "\\" + formatThousands(absValue);
            } else {
                return "¥" + formatThousands(amount);
            }
        }

        // Any other unit ends here: the number, divided by 100 when dollars are on, followed by
        // the unit itself. For example, 5000 gives 50 and the unit.
        return useDollars ? formatThousands(amount / 100L) + baseUnit : formatThousands(amount) + baseUnit;
    }

    /**
     * Ignores the dollar setting. Japanese display shows the number and unit. Other locales show a
     * unit containing 万 as a tenfold amount with k, so 30 gives 300k, and any other unit as the
     * bare number.
     */
    public static String formatPrice(String baseUnit, long amount) {
        return LocaleUtil.isJapanese() ? formatThousands(amount) + baseUnit : baseUnit.contains("万") ? formatThousands(amount * 10L) + "k" : "" + formatThousands(amount);
    }

    public static Asset loadAsset(String name) {
        return Asset.load(name);
    }

    /**
     * The text is translated before the values are put into it.
     */
    public static String translateAndFormat(String value, String values) {
        return StringUtil.format(LocaleUtil.translate(value), values);
    }

    // Replaces yen tags in the text (or the referenced values) with formatted amounts.
    public static String[] splitYenTags(String text, String delimitedValues) {
        // Returns a pair: the rewritten text and the rewritten tab separated values, both
        // unchanged when no yen tag appears. Only one tag kind is handled per call, chosen in the
        // order YEN, MANYEN, CMANYEN, COKUYEN, and tags of the other kinds stay in the text. large
        // marks the two C kinds, which take their amounts from the text even when values are
        // given.
        boolean large = false;
        String tagEnd;
        String unit;

        if (text.indexOf("<COKUYEN>") == -1 && text.indexOf("<CMANYEN>") == -1 && text.indexOf("<MANYEN>") == -1 && text.indexOf("<YEN>") == -1) {
            return new String[]{text, delimitedValues};
        } else {
            String tagStart;
            if (text.indexOf("<YEN>") != -1) {
                unit = "円";
                tagStart = "<YEN>";
                tagEnd = "</YEN>";
            } else if (text.indexOf("<MANYEN>") != -1) {
                unit = "万円";
                tagStart = "<MANYEN>";
                tagEnd = "</MANYEN>";
            } else if (text.indexOf("<CMANYEN>") != -1) {
                large = true;
                unit = "万円";
                tagStart = "<CMANYEN>";
                tagEnd = "</CMANYEN>";
            } else {
                large = true;
                unit = "億円";
                tagStart = "<COKUYEN>";
                tagEnd = "</COKUYEN>";
            }

            if (delimitedValues != null && delimitedValues.length() > 0 && !large) {
                // Tags hold "<n>" references into the tab separated values.
                String[] delimited = StringUtil.split(delimitedValues, "\t", false);
                String[] segments = StringUtil.split(text, tagStart, false);

                int segmentIndex;
                int characterIndex;
                // Segment 0 is the text before the first tag and is skipped. In each later segment
                // the scan finds a < followed by a digit and collects the characters up to > as a
                // value index. For example, with values a, tab, 2500 and text x<YEN><1></YEN>,
                // index 1 is read and field 1 becomes formatMoney of 2500 in 円.
                for (segmentIndex = 1; segmentIndex < segments.length; segmentIndex++) {
                    for (characterIndex = 0; characterIndex < segments[segmentIndex].length(); characterIndex++) {
                        if (segments[segmentIndex].substring(characterIndex, characterIndex + 1).compareTo("<") == 0 && (characterIndex + 1 >= segments[segmentIndex].length() || Character.isDigit(segments[segmentIndex].charAt(characterIndex + 1)))) {
                            ++characterIndex;
                            break;
                        }
                    }

                    String number = "";
                    for (; characterIndex < segments[segmentIndex].length(); characterIndex++) {
                        if (segments[segmentIndex].substring(characterIndex, characterIndex + 1).compareTo(">") == 0) {
                            break;
                        }
                        number = number + segments[segmentIndex].substring(characterIndex, characterIndex + 1);
                    }

                    if (number.length() > 0) {
                        // The index must lie within the values, and the field must be a whole
                        // number once commas are removed; otherwise indexing or parsing throws.
                        int valueIndex = Integer.parseInt(number);
                        delimited[valueIndex] = formatMoney(unit, Long.parseLong(StringUtil.replace(delimited[valueIndex], ",", "")));
                    }
                }

                // unit is reused from here as the buffer that rejoins the fields with tabs, so it
                // no longer holds the unit.
                unit = "";

                for (segmentIndex = 0; segmentIndex < delimited.length; segmentIndex++) {
                    unit = unit + delimited[segmentIndex];
                    if (segmentIndex != delimited.length - 1) {
                        unit = unit + "\t";
                    }
                }

                delimitedValues = unit;
            } else {
                // Tags hold the amount directly in the text.
                String[] segments = StringUtil.split(text, tagStart, false);

                int segmentIndex;
                int characterIndex;
                for (segmentIndex = 1; segmentIndex < segments.length; segmentIndex++) {
                    String number = "";

                    // The amount is the run of characters after the tag start up to the next <.
                    // For example, <MANYEN>25</MANYEN> gives 25, which becomes $2.5k with dollars
                    // on.
                    for (characterIndex = 0; characterIndex < segments[segmentIndex].length(); characterIndex++) {
                        if (segments[segmentIndex].substring(characterIndex, characterIndex + 1).compareTo("<") == 0) {
                            break;
                        }
                        number = number + segments[segmentIndex].substring(characterIndex, characterIndex + 1);
                    }

                    if (number.length() > 0) {
                        long value = Long.parseLong(number);
                        // For 億円 with dollars off, the unit is appended after the number and
                        // nothing is formatted. With dollars on, the amount is scaled by 10000
                        // into 万円 units first, so 3 becomes 30000 and then $3,000.0k.
                        if (unit == "億円") {
                            if (GameState.getInstance().saveData.values[17] == 0) {
                                segments[segmentIndex] = StringUtil.replace(segments[segmentIndex], number, number + "億円");
                                continue;
                            }

                            if (GameState.getInstance().saveData.values[17] != 0) {
                                value *= 10000L;
                            }
                        }

                        segments[segmentIndex] = StringUtil.replace(segments[segmentIndex], number, "<999>");
                        segments[segmentIndex] = StringUtil.replace(segments[segmentIndex], "<999>", formatMoney(unit == "億円" ? "万円" : unit, value));
                    }
                }

                unit = "";

                for (segmentIndex = 0; segmentIndex < segments.length; segmentIndex++) {
                    unit = unit + segments[segmentIndex];
                }

                text = unit;
            }

            // Every start and end tag of the chosen kind is stripped, leaving the formatted
            // amounts in place.
            text = StringUtil.replace(text, tagStart, "");
            text = StringUtil.replace(text, tagEnd, "");
            return new String[]{text, delimitedValues};
        }
    }

    protected static boolean isJapanese() {
        return LocaleUtil.isJapanese();
    }

    @Override
    public int getSetting(int type, int value) {
        int result = 0;
        // The low 16 bits of type are masked off, so only the upper part picks the setting: 393216
        // is 6 << 16 and 720896 is 11 << 16. Unknown types return 0.
        switch (~0xFFFF & type) {
            case 393216:
                result = gameData.playRecord.values[1];
                break;
            case 458752:
                result = gameData.playRecord.values[2];
                break;
            case 524288:
                result = gameData.saveData.values[3];
                break;
            case 589824:
                result = gameData.saveData.values[4];
                break;
            case 655360:
                result = gameData.saveData.values[17];
                break;
            case 720896:
                result = gameData.saveData.values[16];
        }

        return result;
    }

    @Override
    public void draw(Graphics graphics) {
        // Wraps to 0 when it would reach Integer.MAX_VALUE, so the count never turns negative.
        drawCount = (drawCount + 1) % Integer.MAX_VALUE;
    }

    @Override
    public boolean init() throws IOException {
        // Caches the singletons and the top and bottom panels that the other instance methods rely
        // on.
        app = IApplication.getInstance();
        gameData = GameState.getInstance();
        uiManager = Screen.getInstance();
        loop = GameLoop.getInstance();
        drawing = GameScene.topPanel;
        transition = GameScene.bottomPanel;
        lastIndex = -1;
        uiManager.resetInput();
        // Drops any effects still attached to the top panel; onResume does the same on return.
        EffectManager.getInstance().removeBySprite(drawing);
        return true;
    }

    /** Opens the widget, a scene, over this one. */
    public boolean showWidget(Widget widget) {
        // The widget must also be a Scene or the cast throws; the result is whatever
        // GameLoop.openScene returns.
        return loop.openScene(this, (Scene) widget);
    }

    // Bounds layout: 0 top, 1 right, 2 bottom, 3 left, 4..7 inner top, right, bottom, left.
    protected final int[] layoutWindow(Graphics graphics, int width, int height, String text, int horizontalOffset, int topOffset, int bottomOffset) {
        if (bounds == null) {
            bounds = new int[8];
        }

        gameData.drawTitledBox(graphics, width, height, 0, text);
        // The arrows bob by up to 3 pixels, since frameCounter2 % 20 / 5 runs from 0 to 3: the
        // left arrow moves between x 34 and 31, and the right one between 203 and 206.
        if (GameState.isFocused(this)) {
            frameCounter2 = (frameCounter2 + 1) % Integer.MAX_VALUE;

            if (Flags.isSet(4, 1)) {
                ButtonRenderer.drawArrow(graphics, 1, 34 - frameCounter2 % 20 / 5, (240 - height) / 2 + 7, gameData.imageSetMain.sprites[4], 3, 16);
            }

            if (Flags.isSet(4, 2)) {
                ButtonRenderer.drawArrow(graphics, 1, frameCounter2 % 20 / 5 + 203, (240 - height) / 2 + 7, gameData.imageSetMain.sprites[4], 1, 18);
            }
        }

        // The box is centred on 120. With width 200 and height 100, top is 120 - 50 + 16 = 86,
        // left 20, right 220 and bottom 86 + 84 = 170. The inner edges move in by horizontalOffset
        // at the sides and by topOffset and bottomOffset at top and bottom.
        bounds[0] = 120 - height / 2 + 16;
        bounds[3] = 120 - width / 2;
        bounds[1] = bounds[3] + width;
        bounds[2] = bounds[0] + height - 16;
        bounds[7] = bounds[3] + horizontalOffset;
        bounds[5] = bounds[1] - horizontalOffset;
        bounds[4] = bounds[0] + topOffset;
        bounds[6] = bounds[2] - bottomOffset;
        if (Flags.isSet(4, 4)) {
            gameData.drawFrame(graphics, bounds[7], bounds[4], bounds[5], bounds[6]);
        }

        return bounds;
    }

    @Override
    public void setSetting(int type, int value) {
        SoundPlayer player = SoundPlayer.getInstance();
        // Uses the same masked codes as getSetting, plus 65536 (1 << 16), which sets screen option
        // bit 1 << value, so value 3 sets 8.
        switch (~0xFFFF & type) {
            case 65536:
                uiManager.setOption(1 << value);
                return;
            case 393216:
                gameData.playRecord.values[1] = value;
                // Value 1 enables the screen; any other value disables it.
                uiManager.setEnabled(value == 1);
                gameData.mapView.refresh();
                loop.requestRedraw();
                return;
            case 458752:
                gameData.playRecord.values[2] = value;
                return;
            case 524288:
                // The sound changes only when the value differs from the stored one. Volume is
                // value times 51, so 5 gives 255, and 0 also mutes.
                if (gameData.saveData.values[3] != value) {
                    gameData.saveData.values[3] = value;
                    player.setVolume(0, gameData.saveData.values[3] * 51);
                    player.setMuted(0, gameData.saveData.values[3] == 0);
                    player.apply();
                }
                break;
            case 589824:
                if (gameData.saveData.values[4] != value) {
                    gameData.saveData.values[4] = value;
                    player.setVolume(1, gameData.saveData.values[4] * 51);
                    player.setMuted(1, gameData.saveData.values[4] == 0);
                    player.apply();
                    // After applying the new level, the player plays gameData.sound.ids[19].
                    player.play(gameData.sound.ids[19]);
                }
                break;
            case 655360:
                // Changing slot 17 clears the map view's selection, hover and last touch time,
                // then asks for a redraw.
                gameData.saveData.values[17] = value;
                gameData.mapView.selectedRow = -1;
                gameData.mapView.selectedCol = -1;
                gameData.mapView.hoverRow = -1;
                gameData.mapView.lastTouchTime = -1L;
                gameData.mapView.selectedIndex = -1;
                loop.requestRedraw();
                break;
            case 720896:
                gameData.saveData.values[16] = value;
                // Value -1 sets application mode -1, and any other value restores the default
                // mode. The widget manager is marked dirty only when one exists.
                if (value == -1) {
                    app.setMode(-1);
                } else {
                    app.setMode(app.getDefaultMode());
                }

                gameData.mapView.refresh();
                loop.requestRedraw();
                if (uiManager.getWidgetManager() != null) {
                    uiManager.getWidgetManager().setDirty(true);
                    return;
                }
        }

    }

    @Override
    public boolean update() throws IOException, InterruptedException {
        updateCount = (updateCount + 1) % Integer.MAX_VALUE;
        return true;
    }

    protected final boolean openDialog(String title, String message) {
        // The dialog stays in the field after it opens; the return value is showWidget's.
        dialog = ShopScreen.create(title, message);
        return showWidget(dialog);
    }

    @Override
    public boolean onPause() {
        return true;
    }

    @Override
    public boolean onResume() {
        EffectManager.getInstance().removeBySprite(drawing);
        return true;
    }

    protected final boolean isActiveScene() {
        // True only when this scene is the loop's current scene and the application reports itself
        // active.
        return this == GameLoop.getInstance().getCurrentScene() && app.isActive();
    }
}
