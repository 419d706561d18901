package app.shop;

import core.Game;

import data.Award;
import data.FacilityType;
import data.Item;
import data.Material;
import data.Product;
import data.Project;
import data.Shop;
import data.Staff;
import data.Tool;
import data.Visitor;

import world.Actor;
import world.Facility;
import world.SkillEntry;
import world.Walker;
import world.Warp;

import ralrarex.android.ui.AppCanvas;
import ralrarex.android.ui.TextBox;
import ralrarex.android.ui.Texture;
import ralrarex.android.util.SaveRecord;
import ralrarex.android.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

// Sub form: menus, confirmation dialogs, option settings, manual pages,
// saving and the final result display. The kind of form is chosen by formType.
public final class ShopScreen extends BasePage {
    // Step by which each result value counts up towards its target.
    private static final int[] priceTable = { 1000, 500, 100, 200, 400, 200, 200,
            100, 100, 100, 100, 100, 100, 400 };

    private static final float[] scaleFactors = { 0.00001f, 0.0001f, 1.0f, 0.1f,
            1.0f, 1000.0f, 50.0f, 1.0f, 10.0f, 20.0f, 20.0f, 100.0f, 100.0f, 1.0f };

    public static int animFrame;

    public static int drawStep;

    // Number of result values shown on each result page.
    private static final int[] indexRange = { 5, 14 };

    protected static final String[] tabNames = { "画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音" };

    protected static final String[][] optionLabels = {
            { "描画優先", "速度優先" },
            { "高速", "普通" },
            {},
            {} };

    protected static final int[] optionModes = { 0x60000, 0x70000, 0x80000, 0x90000, 0xa0000, 0xb0000 };

    protected static final boolean[] enabledFlags = { true, true, false, false, false,
            false };

    protected static final int[] cellSpans = { 2, 2, 6, 6, 2, 2 };

    public boolean forecastChanged;

    public boolean dirty;

    public boolean hasBadge;

    public boolean hasAlert;

    public boolean hasTicket;

    public boolean hasSeal;

    public boolean hasScroll;

    public boolean canSave;

    public boolean confirmed;

    public boolean hasAnyEvent;

    public boolean hasCoin;

    public boolean confirmed2;

    private PageManager pageManager;

    private Vector staffList2;

    public boolean hasMessage;

    public int mode2;

    public Texture drawPanel;

    public int quantity;

    public int rank;

    private Game game;
    private AppCanvas canvas;
    private String statusText;
    private String[] messages;
    private int messageIndex;
    private int pageCount;
    private int pageIndex;
    private ShopScreen childForm;
    private int saveStep;
    private long[] resultTargets;
    private long[] resultValues;
    private int[] tutorialKinds;
    private int pendingSound;
    private Texture[] textures;
    private int frameCount;
    private int animCounter;
    private int menuTimer;
    private TextBox textBox;
    private String[] choices;
    public Visitor visitor;
    public Product product;
    public Vector entries;
    public Item item;
    public Shop shop;
    public int selectedIndex;
    public Project project;
    public Walker walker;
    public Staff staffMember;
    public Tool tool;
    public Actor actor;
    public Warp warp;
    public int[][] grid;
    public int[] values;
    public int[] indices;
    public int selectedId = -1;
    public int selectedSubId = -1;
    public int dialogType;
    public int result;
    public boolean inputHandled;
    public int formType;
    public int cursor;
    private int baseX;
    private int baseY;

    @Override
    public final boolean update() throws IOException, InterruptedException {
        boolean handled = true;
        int value = 0;
        super.update();
        this.game.helpBar.update();
        this.game.helpBar.reset();
        PageManager manager = PageManager.getInstance();
        inputHandled = false;
        // While rank is positive, each frame only ticks the page manager and counts rank down.
        // Input is handled again only on the frame rank reaches zero, so rank 3 skips two frames.
        if (rank > 0) {
            pageManager.tick();
            rank--;
            if (rank > 0) {
                return handled;
            }
        }
        // Clear the keys when more than one direction is held at once.
        int heldCount;
        if (canvas.isDown(131072)) {
            heldCount = 1;
        } else {
            heldCount = 0;
        }
        if (canvas.isDown(524288)) {
            heldCount++;
        }
        if (canvas.isDown(65536)) {
            heldCount++;
        }
        // The four direction keys are counted here; two or more held together count as no input
        // this frame.
        if ((canvas.isDown(262144) ? heldCount + 1 : heldCount) > 1) {
            canvas.clearKeys();
        }
        // Wraps before overflow, so the counter stays non-negative; the same applies to menuTimer
        // below.
        frameCount = (frameCount + 1) % Integer.MAX_VALUE;
        if (pendingSound != -1) {
            this.game.playSound(pendingSound);
        }
        // Cleared after every frame, so a sound queued by setting pendingSound plays exactly once,
        // on the next update.
        pendingSound = -1;
        this.game.sprites.frames[6].advance();
        this.game.sprites.frames[7].advance();
        // Form types 1 and 2 are plain choice lists and use the cursor handling at the end. Every
        // other type is handled in this branch.
        if (formType != 1 && formType != 2) {
            if (formType == 3) {
                menuTimer = (menuTimer + 1) % Integer.MAX_VALUE;
                // The child form's result is read once and the child is dropped. A cancelled child
                // (-1) ends this frame's input so the menu does not react to the same key.
                if (childForm != null) {
                    int answer = childForm.result;
                    childForm = null;
                    if (answer == -1) {
                        return Game.finishInput();
                    }
                }
                int[] choice = pollSelection();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 7) {
                        // Submenus open beside this menu, 83 pixels right and 25 pixels lower per
                        // cursor row, and inherit the flags they show.
                        ShopScreen form = new ShopScreen(23, baseX + 83, baseY + cursor * 25 + 1);
                        form.hasCoin = hasCoin;
                        form.confirmed2 = confirmed2;
                        form.hasMessage = hasMessage;
                        return open(form);
                    }
                    if (command == 3) {
                        ShopScreen form = new ShopScreen(66, baseX + 83, baseY + cursor * 25 + 1);
                        form.forecastChanged = forecastChanged;
                        form.dirty = dirty;
                        form.hasBadge = hasBadge;
                        return open(form);
                    }
                    if (command == 5) {
                        // Here the new form is opened and this menu closes. Every other command
                        // keeps the menu open under its submenu.
                        open(new ShopScreen(25));
                        return close();
                    }
                    if (command == 4) {
                        ShopScreen form = new ShopScreen(58, baseX + 83, baseY + cursor * 25 + 1);
                        form.hasTicket = hasTicket;
                        form.hasSeal = hasSeal;
                        form.hasScroll = hasScroll;
                        return open(form);
                    }
                    if (command == 6) {
                        ShopScreen form = new ShopScreen(59, baseX + 83, baseY + cursor * 25 + 1);
                        form.confirmed = confirmed;
                        return open(form);
                    }
                    if (command == 8) {
                        return open(new ShopScreen(4, baseX + 83, baseY + cursor * 25 + 1));
                    }
                    return Game.finishInput();
                }
                if (Game.isKeyPressed(7)) {
                    return open(new ShopScreen(7));
                }
                if (Game.isKeyPressed(11)) {
                    AppCanvas.finish(Game.activity);
                }
            } else if (formType == 23) {
                menuTimer = (menuTimer + 1) % Integer.MAX_VALUE;
                if (childForm != null) {
                    int answer = childForm.result;
                    childForm = null;
                    if (answer == -1) {
                        return Game.finishInput();
                    }
                }
                int[] choice = pollSelection();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 15) {
                        open(new ShopScreen(35));
                    } else if (command == 17) {
                        // gameState.ints[68], [134], [137] and [75] are one-time flags. The help
                        // page is shown only while the flag is 0, then the flag is set so it is
                        // not shown again.
                        if (this.game.gameState.ints[68] == 0) {
                            this.game.showHelp(97);
                            this.game.gameState.ints[68] = 1;
                        }
                        open(new ShopScreen(46));
                    } else if (command == 28) {
                        if (this.game.gameState.ints[134] == 0) {
                            this.game.showHelp(161);
                            this.game.gameState.ints[134] = 1;
                        }
                        open(new ShopScreen(75));
                    } else if (command == 27) {
                        open(new ShopScreen(63));
                    } else if (command == 14) {
                        open(new ShopScreen(55));
                    }
                    return Game.finishInput();
                }
            } else if (formType == 66) {
                menuTimer = (menuTimer + 1) % Integer.MAX_VALUE;
                if (childForm != null) {
                    int answer = childForm.result;
                    childForm = null;
                    if (answer == -1) {
                        return Game.finishInput();
                    }
                }
                int[] choice = pollSelection();
                if (choice != null) {
                    int command = choice[0];
                    // This menu closes before its command runs, so anything the command opens
                    // replaces it rather than stacking on it.
                    close();
                    if (command == 23) {
                        // Help 46 is shown on every use while gameState.ints[8] is 0, because
                        // nothing here sets that flag.
                        if (this.game.gameState.ints[8] == 0) {
                            this.game.showHelp(46);
                        }
                        this.game.helpBar.show(1);
                    } else if (command == 24) {
                        open(new ShopScreen(37));
                    } else if (command == 25) {
                        open(new ShopScreen(65));
                    }
                    return Game.finishInput();
                }
            } else if (formType == 58) {
                menuTimer = (menuTimer + 1) % Integer.MAX_VALUE;
                if (childForm != null) {
                    int answer = childForm.result;
                    childForm = null;
                    if (answer == -1) {
                        return Game.finishInput();
                    }
                }
                int[] choice = pollSelection();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 18) {
                        // Count hired staff that are not assigned anywhere yet.
                        int idleCount = 0;
                        for (int s = 0; s < this.game.staff.length; s++) {
                            Staff candidate = this.game.staff[s];
                            if (candidate.hired) {
                                int assigned = 0;
                                for (int f = 0; f < this.game.assignments.length; f++) {
                                    for (int slot = 0; slot < this.game.assignments[f].length; slot++) {
                                        assigned = this.game.assignments[f][slot].staff == candidate ? 1 : assigned;
                                    }
                                }
                                if (assigned != 1) {
                                    idleCount++;
                                }
                            }
                        }
                        ShopScreen form;
                        if (idleCount > 0) {
                            int index = 0;
                            // The loop looks for an open facility whose assignment list is shorter
                            // than its type's capacity. It sets value to 1 when it finds one;
                            // otherwise it falls through to the "cannot hire more" message.
                            while (true) {
                                if (index < this.game.facilities.length) {
                                    Facility facility = this.game.facilities[index];
                                    if (!facility.open) {
                                        index++;
                                        continue;
                                    }
                                    FacilityType type = this.game.facilityTypes[facility.typeIndex];
                                    if (this.game.assignments[index].length >= type.capacity) {
                                        index++;
                                        continue;
                                    }
                                    value = 1;
                                }
                                if (value == 1) {
                                    form = new ShopScreen(15);
                                    form.selectedIndex = -1;
                                    break;
                                }
                                form = createMessage("\u3053\u308c\u4ee5\u4e0a\u96c7\u3048\u307e\u305b\u3093\u3002", "");
                                break;
                            }
                        } else {
                            form = createMessage("\u96c7\u7528\u3067\u304d\u308b\u5e97\u54e1\u304c\u3044\u307e\u305b\u3093\u3002", "");
                        }
                        open(form);
                    } else if (command == 19) {
                        open(new ShopScreen(27));
                    } else if (command == 20) {
                        open(new ShopScreen(13));
                    }
                    return Game.finishInput();
                }
            } else if (formType == 59) {
                menuTimer = (menuTimer + 1) % Integer.MAX_VALUE;
                if (childForm != null) {
                    int answer = childForm.result;
                    childForm = null;
                    if (answer == -1) {
                        return Game.finishInput();
                    }
                }
                int[] choice = pollSelection();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 21) {
                        open(new ShopScreen(26));
                    } else if (command == 16) {
                        if (this.game.gameState.ints[137] == 0) {
                            this.game.showHelp(163);
                            this.game.gameState.ints[137] = 1;
                        }
                        open(new ShopScreen(41));
                    } else if (command == 22) {
                        if (this.game.gameState.ints[75] == 0) {
                            this.game.showHelp(29);
                            this.game.gameState.ints[75] = 1;
                        }
                        open(new ShopScreen(53));
                    }
                    return Game.finishInput();
                }
            } else if (formType == 4) {
                if (childForm != null) {
                    // Result 0 is the "yes" of the quit dialog. A dialog of type 99 finishes the
                    // activity directly; any other dialog exits through the page manager.
                    if (childForm.result == 0) {
                        if (childForm.dialogType != 99) {
                            return pageManager.exitGame();
                        }
                        childForm = null;
                        AppCanvas.finish(Game.activity);
                    }
                    childForm = null;
                }
                int[] choice = pollSelection();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 9) {
                        open(new ShopScreen(7));
                    } else if (command == 10) {
                        open(new ShopScreen(5));
                    } else if (command == 11) {
                        open(new ShopScreen(6));
                    } else {
                        if (command == 12) {
                            return open(createNotice(0,
                                    "\u30cf\u30a4\u30b9\u30b3\u30a2\u306f<br>\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!"));
                        }
                        if (command == 13) {
                            childForm = createConfirm("\u30b2\u30fc\u30e0\u3092\u7d42\u4e86\u3057\u307e\u3059",
                                    "\u306f\u3044\t\u3044\u3044\u3048");
                            return open(childForm);
                        }
                        if (command == 26) {
                            this.game.resetToTitle();
                            return pageManager.changeTo(this.game.titlePage);
                        }
                    }
                    return Game.finishInput();
                }
                if (Game.isKeyPressed(11)) {
                    AppCanvas.finish(Game.activity);
                }
            } else if (formType == 0) {
                // The confirm key first reveals the whole message still being typed. Only a second
                // press moves to the next message, and the form closes after the last one.
                textBox.update();
                this.game.sprites.frames[10].advance();
                if (canvas.isPressed(1048576)) {
                    if (textBox.isComplete()) {
                        messageIndex++;
                        if (messageIndex >= messages.length) {
                            return close();
                        }
                        textBox.setText(messages[messageIndex]);
                    } else {
                        textBox.showAll();
                    }
                }
            } else if (formType == 5) {
                animCounter = (animCounter + 1) % 20;
                if (canvas.isRepeated(131072)) {
                    cursor = (cursor - 1 + tabNames.length) % tabNames.length;
                }
                if (canvas.isRepeated(524288)) {
                    cursor = (cursor + 1) % tabNames.length;
                }
                // For enabled entries the stored value is flipped between 0 and 1, so the
                // displayed column order is the reverse of the stored one. The same flip is
                // applied again before saving.
                int stored = getOption(optionModes[cursor], 0);
                if (enabledFlags[cursor]) {
                    stored++;
                    stored %= 2;
                }
                // Entry 5 stores -1 for off and any other value for on; it is shown as column 0 or
                // 1.
                if (cursor == 5) {
                    if (stored != -1) {
                        value = 1;
                    }
                } else {
                    value = stored;
                }
                int next;
                // The speed entry cannot be changed while systemData.ints[12] is 0.
                if (cursor == 1 && this.game.systemData.ints[12] == 0) {
                    next = value;
                } else {
                    if (canvas.isRepeated(65536)) {
                        // Left and right wrap within cellSpans[cursor] columns. With a span of 2,
                        // moving left from 0 gives (0 - 1 + 2) % 2 = 1.
                        next = (value - 1 + cellSpans[cursor]) % cellSpans[cursor];
                    } else {
                        next = value;
                    }
                    if (canvas.isRepeated(262144)) {
                        next++;
                        next %= cellSpans[cursor];
                    }
                }
                if (value != next) {
                    if (enabledFlags[cursor]) {
                        next++;
                        next %= 2;
                    }
                    if (cursor == 5) {
                        if (next == 0) {
                            next = -1;
                        } else {
                            next = Device.getDefaultValue();
                        }
                    }
                    setOption(optionModes[cursor], next);
                }
                // Options are written to storage only when this form closes. A save failure is
                // ignored and the form closes anyway.
                if (Game.isKeyPressed(3)) {
                    try {
                        this.game.saveSystemData();
                    } catch (Exception e) {}
                    return close();
                }
            } else if (formType == 6) {
                animCounter = (animCounter + 1) % 20;
                menuTimer = (menuTimer + 1) % Integer.MAX_VALUE;
                int previousPage = this.pageIndex;
                // Confirm or right moves to the next manual page and left moves back, both
                // wrapping. The text is reset only when the page actually changed.
                if (canvas.isPressed(1048576) || canvas.isRepeated(262144)) {
                    this.pageIndex = (this.pageIndex + 1) % this.game.manualPages.length;
                }
                if (canvas.isRepeated(65536)) {
                    this.pageIndex = (this.pageIndex - 1 + this.game.manualPages.length) % this.game.manualPages.length;
                }
                if (previousPage != this.pageIndex) {
                    textBox.setText(this.game.manualPages[this.pageIndex]);
                    textBox.showAll();
                }
                // On the last page staff walk across the bottom of the screen.
                if (this.pageIndex == this.game.manualPages.length - 1) {
                    for (int index = 0; index < staffList2.size(); index++) {
                        int[][] points = {{0, 150}, {240, 150}, {0, 155}, {240, 155}};
                        int[] emotes = {5, 39, 86, 87};
                        Walker mover = (Walker) staffList2.elementAt(index);
                        // A walker in state 0 has finished its route and is given a new one. Its
                        // staff member is the first one at or after a random start whose status is
                        // 0 and who is available; if none qualifies, the walker keeps its previous
                        // staff.
                        if (mover.state == 0) {
                            mover.frame = 0;
                            int staffIndex = Game.random(this.game.staff.length);
                            for (int tries = 0; tries < this.game.staff.length; tries++) {
                                staffIndex++;
                                staffIndex = (staffIndex + this.game.staff.length) % this.game.staff.length;
                                if (this.game.staff[staffIndex].status == 0 && this.game.staff[staffIndex].available) {
                                    mover.setStaff(this.game.staff[staffIndex]);
                                    break;
                                }
                            }
                            // The start delay grows by 10 frames for each walker index, so walkers
                            // do not all set off together.
                            mover.setTimer(0, Game.random(40) + index * 10);
                            int start = Game.random(points.length);
                            int speedRoll = Game.random(10);
                            // The roll covers four times the emote count, so an emote is picked
                            // about a quarter of the time.
                            int emoteRoll = Game.random(emotes.length * 4);
                            int speed;
                            if (speedRoll < 7) {
                                speed = 130;
                            } else {
                                speed = 200;
                            }
                            int emote;
                            if (emoteRoll < emotes.length) {
                                emote = emotes[emoteRoll];
                            } else {
                                emote = -1;
                            }
                            if (emote >= 0) {
                                mover.addAction(22, emote, 20, Game.random(100) + 50);
                            }
                            mover.x = points[start][0];
                            mover.y = points[start][1];
                            // Points come in pairs, left edge then right edge on the same lane. An
                            // even start walks to the next point and an odd start to the previous
                            // one, so every walk crosses the full 240-pixel width.
                            if (start % 2 == 0) {
                                int targetX = points[start + 1][0];
                                start++;
                                mover.addAction(14, targetX, points[start][1], speed);
                            } else {
                                int targetX = points[start - 1][0];
                                start--;
                                mover.addAction(14, targetX, points[start][1], speed);
                            }
                        } else {
                            mover.update();
                        }
                    }
                    // Upper lane first, so the lower lane is drawn in front.
                    Vector sorted = new Vector<>();
                    for (int index = 0; index < staffList2.size(); index++) {
                        Walker mover = (Walker) staffList2.elementAt(index);
                        if (mover.y < 155.0F) {
                            sorted.addElement(mover);
                        }
                    }
                    // This loop reuses value as its index. It is 0 here only because cursor 5 is
                    // not a manual-page path; a non-zero value would skip walkers.
                    for (; value < staffList2.size(); value++) {
                        Walker mover = (Walker) staffList2.elementAt(value);
                        if (mover.y > 154.0F) {
                            sorted.addElement(mover);
                        }
                    }
                    staffList2 = sorted;
                }
                if (Game.checkKeys(3, 1048576)) {
                    return close();
                }
            } else if (formType == 7) {
                // The save runs one frame after the form opens, so the form is drawn once before
                // the save begins.
                if (saveStep == 0) {
                    saveStep = 1;
                } else if (saveStep == 1) {
                    try {
                        this.game.saveGame();
                        statusText = "\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u5b8c\u4e86";
                    } catch (Exception e) {
                        statusText = "\u30bb\u30fc\u30d6\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
                    }
                    saveStep = 2;
                } else if (saveStep == 2) {
                    if (Game.checkKeys(3, 1048576)) {
                        return close();
                    }
                }
            } else if (formType == 8) {
                // Form 8 closes itself after quantity frames.
                quantity--;
                if (quantity <= 0) {
                    return close();
                }
            } else if (formType == 9) {
                if (childForm != null) {
                    if (childForm.result == 0) {
                        return close();
                    }
                    childForm = null;
                }
                int[] choice = pollSelection();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 0) {
                        // Command 0 closes at once. Commands 1 and 2 first ask for confirmation,
                        // and the form closes only when that dialog answers 0.
                        this.result = 0;
                        return close();
                    }
                    if (command == 1) {
                        this.result = 1;
                        childForm = createConfirm("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b\n\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059",
                                "\u306f\u3044\t\u3044\u3044\u3048");
                        return open(childForm);
                    }
                    if (command == 2) {
                        this.result = 2;
                        childForm = createConfirm("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f\n\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059",
                                "\u306f\u3044\t\u3044\u3044\u3048");
                        return open(childForm);
                    }
                }
            } else {
                if (formType == 10) {
                    animCounter = (animCounter + 1) % Integer.MAX_VALUE;
                    if (animCounter % 4 == 0) {
                        this.game.sprites.frames[6].advance();
                    }
                    // Count each result value up to its target, one row at a time.
                    if (cursor < indexRange[this.pageIndex]) {
                        resultValues[cursor] = Game.limit(resultValues[cursor] + priceTable[cursor], resultTargets[cursor]);
                        if (resultValues[cursor] < resultTargets[cursor] && !canvas.isPressed(1048576)) {
                            return handled;
                        }
                        resultValues[cursor] = resultTargets[cursor];
                        cursor++;
                        return handled;
                    }
                    if (canvas.isPressed(1048576)) {
                        this.pageIndex++;
                        // After the second result page the record is stored. A new high score also
                        // copies the current name into system data and is reported as event 102
                        // instead of 103.
                        if (this.pageIndex >= 2) {
                            int eventId = 103;
                            if (this.game.getHighScore() < resultTargets[13]) {
                                this.game.setHighScore(resultTargets[13]);
                                this.game.systemData.texts[0] = this.game.gameState.texts[0];
                                eventId = 102;
                            }
                            this.game.report(eventId, this.game.gameState.texts[0] + "\t" + Game.formatNumber(resultTargets[13]), null);
                            SaveRecord systemData = this.game.systemData;
                            ByteArrayOutputStream staffStream = new ByteArrayOutputStream();
                            int staffCount = 0;
                            for (int s = 0; s < this.game.staff.length; s++) {
                                if (this.game.staff[s].status == 1) {
                                    staffCount++;
                                }
                            }
                            // Each blob begins with a count that must match the records written
                            // after it. Staff and products are counted in a separate first pass
                            // over the same filter used when writing.
                            StreamUtil.write(staffStream, staffCount);
                            for (int s = 0; s < this.game.staff.length; s++) {
                                if (this.game.staff[s].status == 1) {
                                    StreamUtil.write(staffStream, this.game.staff[s].id);
                                    // Stats are written as shorts and skill counts, ids and levels
                                    // as single bytes. Larger values are truncated without
                                    // warning.
                                    StreamUtil.write(staffStream, (short) this.game.staff[s].power);
                                    StreamUtil.write(staffStream, (short) this.game.staff[s].technique);
                                    StreamUtil.write(staffStream, (short) this.game.staff[s].service);
                                    StreamUtil.write(staffStream, (short) this.game.staff[s].stamina);
                                    staffStream.write((byte) this.game.staff[s].skills.size());
                                    for (int n = 0; n < this.game.staff[s].skills.size(); n++) {
                                        SkillEntry entry = (SkillEntry) this.game.staff[s].skills.elementAt(n);
                                        staffStream.write((byte) entry.skill.id);
                                        staffStream.write((byte) entry.level);
                                    }
                                }
                            }
                            systemData.blobs[0] = staffStream.toByteArray();
                            staffStream.close();
                            ByteArrayOutputStream itemStream = new ByteArrayOutputStream();
                            StreamUtil.write(itemStream, this.game.items.length);
                            for (int n = 0; n < this.game.items.length; n++) {
                                Item entry = this.game.items[n];
                                StreamUtil.write(itemStream, entry.id);
                                itemStream.write((byte) entry.level);
                                int stock = entry.stock;
                                // Negative stock is stored as 0.
                                if (stock < 0) {
                                    stock = 0;
                                }
                                StreamUtil.write(itemStream, stock);
                            }
                            systemData.blobs[1] = itemStream.toByteArray();
                            itemStream.close();
                            int productCount = 0;
                            for (int n = 0; n < this.game.products.length; n++) {
                                if (this.game.products[n].state == 0) {
                                    productCount++;
                                }
                            }
                            ByteArrayOutputStream productStream = new ByteArrayOutputStream();
                            StreamUtil.write(productStream, productCount);
                            for (int n = 0; n < this.game.products.length; n++) {
                                Product entry = this.game.products[n];
                                if (entry.state == 0) {
                                    StreamUtil.write(productStream, entry.id);
                                    StreamUtil.write(productStream, entry.value);
                                    StreamUtil.write(productStream, (short) entry.price);
                                    StreamUtil.write(productStream, (short) entry.cost);
                                    StreamUtil.write(productStream, (short) entry.quality);
                                    StreamUtil.write(productStream, (short) entry.popularity);
                                    StreamUtil.write(productStream, (short) entry.appeal);
                                    StreamUtil.write(productStream, (short) entry.sales);
                                    productStream.write((byte) entry.history.length);
                                    for (int h = 0; h < entry.history.length; h++) {
                                        StreamUtil.write(productStream, (short) entry.history[h]);
                                    }
                                }
                            }
                            // Products go to blob 3 and projects to blob 2; the blob index does
                            // not follow the writing order.
                            systemData.blobs[3] = productStream.toByteArray();
                            productStream.close();
                            ByteArrayOutputStream projectStream = new ByteArrayOutputStream();
                            StreamUtil.write(projectStream, this.game.projects.length);
                            for (int n = 0; n < this.game.projects.length; n++) {
                                Project entry = this.game.projects[n];
                                StreamUtil.write(projectStream, entry.id);
                                projectStream.write((byte) entry.state);
                                StreamUtil.write(projectStream, entry.value);
                                StreamUtil.write(projectStream, (short) entry.progress);
                                StreamUtil.write(projectStream, (short) entry.points);
                                StreamUtil.write(projectStream, (short) entry.cost);
                                StreamUtil.write(projectStream, (short) entry.time);
                                StreamUtil.write(projectStream, (short) entry.bonus);
                                StreamUtil.write(projectStream, (short) entry.rank);
                                projectStream.write((byte) entry.history.length);
                                for (int h = 0; h < entry.history.length; h++) {
                                    StreamUtil.write(projectStream, (short) entry.history[h]);
                                }
                            }
                            systemData.blobs[2] = projectStream.toByteArray();
                            projectStream.close();
                            ByteArrayOutputStream awardStream = new ByteArrayOutputStream();
                            StreamUtil.write(awardStream, this.game.awards.length);
                            for (int n = 0; n < this.game.awards.length; n++) {
                                Award entry = this.game.awards[n];
                                StreamUtil.write(awardStream, entry.id);
                                StreamUtil.write(awardStream, entry.count);
                            }
                            systemData.blobs[4] = awardStream.toByteArray();
                            awardStream.close();
                            ByteArrayOutputStream visitorStream = new ByteArrayOutputStream();
                            StreamUtil.write(visitorStream, this.game.visitors.length);
                            for (int n = 0; n < this.game.visitors.length; n++) {
                                Visitor entry = this.game.visitors[n];
                                StreamUtil.write(visitorStream, entry.id);
                                StreamUtil.write(visitorStream, entry.visits);
                            }
                            systemData.blobs[5] = visitorStream.toByteArray();
                            visitorStream.close();
                            ByteArrayOutputStream materialStream = new ByteArrayOutputStream();
                            StreamUtil.write(materialStream, this.game.materials.length);
                            for (int n = 0; n < this.game.materials.length; n++) {
                                Material entry = this.game.materials[n];
                                StreamUtil.write(materialStream, entry.id);
                                StreamUtil.write(materialStream, entry.amount);
                            }
                            systemData.blobs[6] = materialStream.toByteArray();
                            materialStream.close();
                            int bonusCount = 0;
                            // This counter also reuses value, which is still 0 on this path.
                            for (; value < this.game.actors.size(); value++) {
                                Actor entry = (Actor) this.game.actors.elementAt(value);
                                if (entry != null && entry.data != null && entry.isVisible() && entry.data.type == 61) {
                                    bonusCount++;
                                }
                            }
                            // Each visible actor of data type 61 lowers the stored value by 30,
                            // with 50 as the minimum. For example, 200 with 6 such actors gives
                            // 200 - 180 = 20, which is raised to 50.
                            systemData.ints[13] = this.game.gameState.ints[37] - bonusCount * 30;
                            if (systemData.ints[13] < 50) {
                                systemData.ints[13] = 50;
                            }
                            systemData.ints[15] = this.game.gameState.ints[39];
                            systemData.ints[15] = this.game.gameState.ints[39];
                            this.game.report(104, null, null);
                            this.game.saveSystemData();
                            return close();
                        }
                    }
                    return handled;
                }
                if (formType == 17) {
                    int kind = tutorialKinds[this.pageIndex];
                    // A tutorial page accepts confirm only once animCounter reaches 17. For kind
                    // 3, page 1 also waits until 78.
                    if (animCounter >= 17) {
                        this.game.sprites.frames[10].advance();
                        if (canvas.isPressed(1048576)) {
                            if (kind == 3) {
                                if (this.pageIndex == 1 && animCounter < 78) {
                                    return handled;
                                }
                                animCounter = 0;
                            } else {
                                animCounter = 0;
                            }
                            this.pageIndex++;
                            if (this.pageIndex < tutorialKinds.length) {
                                try {
                                    // If a tutorial page fails to load, the form closes.
                                    loadTutorialPage(this.pageIndex);
                                } catch (Exception e) {
                                    return close();
                                }
                                if (kind == 3 && this.pageIndex == 1) {
                                    pendingSound = 8;
                                }
                                return handled;
                            }
                            return close();
                        }
                    }
                    return handled;
                }
                if (formType != 18) {
                    return updateOther();
                }
                animCounter = (animCounter + 1) % 20;
                textBox.update();
                this.game.sprites.frames[10].advance();
                if (canvas.isPressed(65536)) {
                    this.pageIndex = (this.pageIndex - 1 + pageCount) % pageCount;
                }
                if (canvas.isPressed(262144)) {
                    // Confirm steps forward and closes after the last page. Left and right wrap
                    // around instead.
                    this.pageIndex = (this.pageIndex + 1 + pageCount) % pageCount;
                }
                if (canvas.isPressed(1048576)) {
                    this.pageIndex++;
                    if (this.pageIndex >= pageCount) {
                        return close();
                    }
                }
                if (Game.isKeyPressed(3)) {
                    return close();
                }
            }
        } else if (canvas.isRepeated(262144)) {
            cursor = (cursor + 1) % choices.length;
        } else if (canvas.isRepeated(65536)) {
            cursor = (cursor - 1 + choices.length) % choices.length;
        } else if (canvas.isPressed(1048576)) {
            // The choice is stored before the form closes so the parent can read it. In form 2,
            // choice 0 ends the app.
            this.result = cursor;
            manager.closeTop();
            if (formType == 2 && this.result == 0) {
                AppCanvas.finish(Game.activity);
            }
        } else {
            if (Game.isKeyPressed(3)) {
                manager.closeTop();
            }
        }
        // The cancel key sets the result to -1, which parents treat as "cancelled".
        if (Game.checkKeys(3, 1048576)) {
            this.result = -1;
            manager.closeTop();
        }
        return handled;
    }

    @Override
    public final boolean refresh() {
        return super.refresh();
    }

    @Override
    public final boolean dispose() {
        boolean ok = false;
        super.dispose();
        // Closing form 26 marks every visible notice as read.
        if (formType == 26) {
            for (int i = 0; i < game.notices.length; i++) {
                if (game.notices[i].visible) {
                    game.notices[i].unread = false;
                }
            }
        }
        if (formType == 60) {
            // Closing form 60 starts every unlocked project for this item that is not done, not
            // already active and within the item's level.
            for (int i = 0; i < game.projects.length; i++) {
                if (game.projects[i].item == item && !game.projects[i].done && game.projects[i].unlocked
                        && !game.projects[i].isActive() && item.level >= game.projects[i].requiredLevel) {
                    game.projects[i].start();
                }
            }
        }
        if (textures != null) {
            // Entries are cleared even when they are null, so no texture is reachable after
            // dispose.
            for (int i = textures.length - 1; i >= 0; i--) {
                if (textures[i] != null) {
                    textures[i].dispose();
                }
                textures[i] = null;
            }
            textures = null;
        }
        if (drawPanel != null) {
            drawPanel.dispose();
            drawPanel = null;
        }
        if (warp != null) {
            // Warp only when some open page is not of type 4.
            int i = 0;
            while (true) {
                int allType4;
                if (i < pageManager.size()) {
                    if (pageManager.get(i).getType() == 4) {
                        i++;
                        continue;
                    }
                    allType4 = 0;
                } else {
                    allType4 = 1;
                }
                if (allType4 == 0) {
                    game.gameState.ints[16] = warp.flag;
                    try {
                        game.enterMap(game.getMap(warp.mapId), warp.x, warp.y, warp.direction, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return ok;
                    }
                }
                break;
            }
        }
        if (game != null && game.helpBar != null) {
            game.helpBar.reset();
        }
        return true;
    }

    public final boolean isMainMenu() {
        // These are the menu form types that submenus open from.
        return formType == 3 || formType == 4 || formType == 66 || formType == 23 || formType == 58 || formType == 59;
    }

    @Override
    public final String toString() {
        return "SubForm:" + formType + "," + animFrame + "," + drawStep;
    }
}
