/*
 * Runs the boot screen. init prepares save data on a first run, loads the loading-screen tileset
 * and starts a background thread running run(), while update() and draw() on the scene side read
 * the phase, gauge and message fields that the thread writes. On the thread, phase 0 updates save
 * counters and picks either a server check (phase 3) or asset loading (phase 2). Phase 2 parses
 * text tables from an archive into gameData and loads tilesets, advancing a 30-step gauge. A
 * caught failure sets phase 4 with an error message; success waits briefly and sets phase 5, where
 * update() compares the server's version with GameState.VERSION and either switches to the main
 * scene or moves to phase 6. These fields are plain instance fields shared by both threads.
 */
package app.shop;

import app.data.GameState;
import game.data.Card;
import game.data.Character;
import game.data.CharacterStats;
import game.data.EventScript;
import game.data.ItemData;
import game.data.Machine;
import game.data.MapEvent;
import game.data.PrizeRecord;
import game.data.ScriptCommand;
import game.data.ScriptStep;
import game.data.Stage;
import game.data.StageData;
import game.data.TaskNode;
import game.data.UnitData;
import game.data.Message;
import game.unit.BattleController;
import game.unit.Board;
import game.unit.Cell;
import game.unit.CharEntry;
import game.unit.RouteGraph;
import game.unit.RouteNode;
import game.unit.SaveData;
import game.unit.Segment;
import game.unit.Unit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import ralrarex.android.io.Assets;
import ralrarex.android.io.NetworkState;
import ralrarex.android.io.ResourcePack;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.MessageDialog;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Tileset;
import ralrarex.android.ui.UiElement;
import ralrarex.android.util.Archive;
import ralrarex.android.util.DeviceUtil;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.settings.GameConfig;

/**
 * Implements Runnable so that the same instance is the body of loaderThread, which is how the
 * loader and the scene callbacks see the same fields.
 */
public final class BootForm extends BaseScene implements Runnable {
    /**
     * One row per phase, 0 to 6. setPhase reads a row's two values as indexes into
     * GameState.sceneParams, so any new phase number needs a row here or setPhase throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[][] progressSteps = new int[][]
            {{0,0}, {0,0}, {0,0}, {0,0}, {0,0}, {0,0}, {0,0}};
    /**
     * Static, so it outlives any one BootForm; loadAll fills it only while it is null.
     */
    private static Vector scenes;
    /**
     * Boot step, written by run and update and read by draw and update: 0 start, 2 asset load, 3
     * server check, 4 failure, 5 finished, 6 update launch. draw and run also handle 1.
     */
    private int phase;
    /**
     * Cycles 0 to 15 in update and is reset by each setPhase; draw turns it into a count of dots.
     */
    private int animTick;
    /**
     * Cleared by run when it exits, whether it succeeds or fails.
     */
    private Thread loaderThread;
    /**
     * Gauge total. It is 30 during asset loading; at 0, drawLoadingText draws no gauge.
     */
    private int progressMax;
    /**
     * Gauge progress, raised once per loaded table or tileset.
     */
    private int loadStep2;
    /**
     * Set together with phase 4. update either shows it in a dialog or passes it to
     * ShopScreen.fromName.
     */
    private String errorMessage;
    /**
     * Raw server reply from phase 3, whose second line is read as a version number. It stays null
     * when no check ran this boot.
     */
    private byte[] responseData;
    /**
     * Screen opened from phase 4; once it is set, update stops opening another.
     */
    private ShopScreen resultObject;
    private GameLoop controller;
    private Tileset loadingView;
    private Screen screenManager;
    /**
     * Counts calls to drawLoadingText and picks the spinner frame.
     */
    private int frameCount;
    /**
     * Remaining 50 ms waits at the end of run. While it is above zero, draw shows a still spinner
     * frame and stops adding dots.
     */
    private int waitFrames;
    /**
     * Spinner frame held still during that wait.
     */
    private int animIndex;
    /**
     * Failure caught by run, shown by update when key bit 2048 is held in phase 4.
     */
    private Exception loadError;

    public BootForm() {
        super(0);
    }

    /**
     * Called from both the loader thread and update. Resetting animTick restarts the dots for the
     * new phase.
     */
    private void setPhase(int newPhase)
    {
        int[] steps = progressSteps[newPhase];
        setSceneParams(GameState.sceneParams[steps[0]], GameState.sceneParams[steps[1]]);
        this.phase = newPhase;
        this.animTick = 0;
    }

    private void drawLoadingText(Graphics graphics, String text, int done, int total) {
        // The modulo keeps the count from going negative: Integer.MAX_VALUE - 1 plus 1 wraps to 0.
        this.frameCount = (this.frameCount + 1) % Integer.MAX_VALUE;
        this.loadingView.draw(graphics, 0.0f, 0.0f, 0);
        // The gauge is scaled to 1000. For example, done 15 of total 30 gives 15 * 1000 / 30 =
        // 500, half full.
        if (total > 0) {
            this.loadingView.drawFrame(graphics, 78.0f, 128.0f, 1, 0);
            GameState.drawGauge(graphics, 78, 130, this.loadingView.sprites[1], this.loadingView.images, 1, (done * 1000) / total, 1000);
        }
        // The text is drawn twice, first in a light colour one pixel lower and then in a dark
        // colour, so the light copy shows as an edge under it.
        graphics.setColor(Graphics.rgb(154, 211, 223));
        graphics.drawString(text, 80.0f, 110.0f);
        graphics.setColor(Graphics.rgb(17, 36, 115));
        graphics.drawString(text, 80.0f, 109.0f);
        // During the final wait the spinner holds animIndex. Otherwise it steps through frames 0
        // to 17, each lasting 4 calls.
        if (this.waitFrames > 0) {
            this.loadingView.drawFrame(graphics, 55.0f, 120.0f, 3, 1);
            this.loadingView.drawFrame(graphics, 168.0f, 115.0f, 2, this.animIndex);
        } else {
            this.loadingView.drawFrame(graphics, 55.0f, 120.0f, 3, 0);
            this.loadingView.drawFrame(graphics, 168.0f, 115.0f, 2, (this.frameCount / 4) % 18);
        }
    }

    // Keeps one instance of each of these classes in a static list.
    private static void loadAll() {
        // The null check means repeated calls add nothing while the list exists.
        if (scenes == null) {
            scenes = new Vector();
            scenes.addElement(new ShopScreen());
            scenes.addElement(new RankForm());
            scenes.addElement(new Character());
            scenes.addElement(new Machine());
            scenes.addElement(new game.data.Unit());
            scenes.addElement(new MapEvent());
            scenes.addElement(new UnitData());
            scenes.addElement(new UiElement());
            scenes.addElement(new ItemData());
            scenes.addElement(new StageData());
            scenes.addElement(new ScriptCommand());
            scenes.addElement(new CharacterStats());
            scenes.addElement(new EventScript());
            scenes.addElement(new PrizeRecord());
            scenes.addElement(new TaskNode());
            scenes.addElement(new ScriptStep());
            scenes.addElement(new Card());
            scenes.addElement(new Stage());
            scenes.addElement(new Message());
            scenes.addElement(new Unit());
            scenes.addElement(new Board());
            scenes.addElement(new Cell());
            scenes.addElement(new BattleController());
            scenes.addElement(new SaveData());
            scenes.addElement(new Segment());
            scenes.addElement(new RouteGraph());
            scenes.addElement(new RouteNode());
            scenes.addElement(new CharEntry());
        }
    }

    @Override
    public final void draw(Graphics graphics) {
        // Font size is 10 on small screens and 12 otherwise; it is set to 12 again below before
        // any text is drawn.
        super.draw(graphics);
        if (DeviceUtil.isSmallScreen()) {
            Font font = graphics.getFont();
            font.setSize(10);
            graphics.setFont(font);
        } else {
            Font font2 = graphics.getFont();
            font2.setSize(12);
            graphics.setFont(font2);
        }
        graphics.setColor(Graphics.rgb(251, 208, 219));
        // Fills the whole display first, so areas the tiles leave uncovered keep this colour.
        graphics.fillRect(0.0f, 0.0f, display.getWidth(), display.getHeight());
        int i = 0;
        // frame[2] is the step between tiles, so it must be positive or the loop below never ends.
        short[] frame = this.loadingView.sprites[4].getFrame(0);
        // Tile the background strip across the screen width
        while (i < display.getWidth()) {
            // Each column is drawn in three slices of images[4]: rows 189 to 329 pinned to the
            // bottom, rows 0 to 147 clipped to the top half, and rows 148 to 188 placed just above
            // the middle.
            graphics.setTranslate(0, display.getHeight() - 141);
            graphics.drawRegion(this.loadingView.images[4], i, 0.0f, 0, 189, 20, 141);
            graphics.setTranslate(0, 0);
            graphics.setClip(0.0f, 0.0f, display.getWidth(), display.getHeight() / 2);
            graphics.drawRegion(this.loadingView.images[4], i, 0.0f, 0, 0, 20, 148);
            graphics.clearClip();
            graphics.setTranslate(0, (display.getHeight() / 2) - 20);
            graphics.drawRegion(this.loadingView.images[4], i, 0.0f, 0, 148, 20, 41);
            i += frame[2];
        }
        // Centres a 240-pixel-high layout vertically; on a 320-pixel display this shifts
        // everything down by 40.
        graphics.setTranslate(0, (display.getHeight() - 240) / 2);
        Font font3 = graphics.getFont();
        font3.setSize(12);
        graphics.setFont(font3);
        // In phase 0 only the background and overlay are drawn.
        if (this.phase != 0) {
            if (this.phase == 1) {
                String str = LocaleUtil.translate("\u521d\u56de\u8d77\u52d5\u4e2d");
                // Dots grow with animTick: values 0 to 4 give none, 5 to 8 one, 9 to 12 two and 13
                // to 15 three.
                for (int dots = 4; dots < this.animTick; dots += 4) {
                    str = str + ".";
                }
                drawLoadingText(graphics, str, this.loadStep2, this.progressMax);
            } else if (this.phase == 3) {
                String str2 = LocaleUtil.translate("\u8a8d\u8a3c\u4e2d");
                // The dots stop once the final wait begins, so the label stays still while the
                // spinner is held.
                for (int dots = 4; dots < this.animTick && this.waitFrames == 0; dots += 4) {
                    str2 = str2 + ".";
                }
                // Total 0 means no gauge while the server check runs.
                drawLoadingText(graphics, str2, 0, 0);
            } else if (this.phase == 5) {
                // Phase 5 keeps the full gauge but no label.
                drawLoadingText(graphics, "", this.loadStep2, this.progressMax);
            } else {
                // Phases 2, 4 and 6 all use this label and the gauge.
                String str3 = LocaleUtil.translate("\uff71\uff8c\uff9f\uff98\u8d77\u52d5\u4e2d");
                for (int dots = 4; dots < this.animTick && this.waitFrames == 0; dots += 4) {
                    str3 = str3 + ".";
                }
                drawLoadingText(graphics, str3, this.loadStep2, this.progressMax);
            }
        }
        // Drawn last so it lies over the loading view.
        GameState.drawOverlay(graphics);
    }

    @Override
    public final boolean init() throws IOException {
        super.init();
        this.screenManager = Screen.getInstance();
        this.controller = GameLoop.getInstance();
        // Input is locked while save data may be created and written, then unlocked and cleared,
        // so presses made during that time are dropped.
        this.screenManager.lockInput();
        // When no save data can be loaded, pack 0 is opened and stepped through, then default save
        // data is built and written.
        if (!this.gameData.loadData()) {
            ResourcePack.prepare();
            ResourcePack pack = null;
            try {
                pack = ResourcePack.open(0);
                pack.skip();
                ResourcePack.reset();
                ResourcePack.sync();
                pack.skip();
                pack.skip();
                pack.skip();
                pack.skip();
            } finally {
                if (pack != null) {
                    ResourcePack.close();
                }
            }
            this.gameData.initSaveData();
            this.gameData.saveData();
        }
        this.screenManager.unlockInput();
        this.screenManager.clearInput();
        this.loadingView = new Tileset();
        // The loading-screen tileset must be ready before the thread starts, because draw uses it
        // from the first frame.
        this.loadingView.load(Assets.load("load.dat"));
        this.frameCount = 0;
        this.waitFrames = 0;
        // Set before the thread starts, so run always begins from phase 0.
        setPhase(0);
        this.errorMessage = null;
        this.responseData = null;
        this.loaderThread = new Thread(this);
        this.loaderThread.start();
        return true;
    }

    @Override
    public final boolean update() throws IOException, InterruptedException {
        super.update();
        // Each update where key 2 counts as pressed flips the online flag.
        if (this.screenManager.isPressed(2)) {
            GameConfig.online = !GameConfig.online;
        }
        this.animTick = (this.animTick + 1) % 16;
        boolean updated = true;
        // Phase 4 is the failure state and stays until the controller stops running.
        if (this.phase == 4) {
            if (this.resultObject != null) {
                // Key bit 2048 shows the stored exception as text.
                if ((this.screenManager.getKeys() & 2048) != 0) {
                    this.gameData.showMessage("ERR[" + this.loadError + "]");
                }
                updated = this.controller.isRunning();
            } else if (this.gameData.imageSetMain == null) {
                if (NetworkState.getStatus() == -1) {
                    MessageDialog dialog = new MessageDialog(0, "\uff74\uff97\uff70");
                    dialog.setMessage(this.errorMessage);
                    dialog.show();
                } else {
                    MessageDialog dialog2 = new MessageDialog(0, "\uff74\uff97\uff70");
                    dialog2.setMessage(this.errorMessage);
                    dialog2.show();
                }
                updated = this.controller.isRunning();
            } else {
                // With images loaded, the message is opened as a ShopScreen once; resultObject
                // then blocks a second open.
                this.resultObject = ShopScreen.fromName(this.errorMessage);
                updated = this.controller.openScene(null, this.resultObject);
            }
        } else if (this.phase == 6) {
            // Phase 6 calls launchUpdate on every update until the controller stops.
            Screen.launchUpdate();
            updated = this.controller.isRunning();
        } else {
            if (this.phase == 5) {
                if (this.responseData == null) {
                    this.controller.setScene(this.gameData.mainScene);
                } else if (Integer.parseInt(StringUtil.split(new String(this.responseData), "\n")[1]) > GameState.VERSION) {
                    // Setting the counter to 1 makes the next boot decrement it to 0, which sends
                    // run to the server check again.
                    this.gameData.saveData.values[5] = 1;
                    this.gameData.saveData();
                    this.controller.openScene(null, ShopScreen.fromName("\uff71\uff8c\uff9f\uff98\u306e\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d\uff71\uff6f\uff8c\uff9f\u3092\u884c\u3044\u307e\u3059"));
                    // Moving to phase 6 keeps phase 5 from repeating this branch.
                    setPhase(6);
                } else {
                    this.controller.setScene(this.gameData.mainScene);
                }
            }
            // Every phase other than 4 and 6 sleeps 50 ms per update, which sets the pace of
            // animTick and the dots.
            Thread.sleep(50);
        }
        // In phases 4 and 6, and after opening the scene, the result comes from the controller;
        // otherwise it stays true.
        return updated;
    }

    @Override
    public final boolean pause() {
        return super.pause();
    }

    @Override
    public final boolean dispose() {
        // The tileset is released and nulled so a later dispose or draw does not reuse a released
        // tileset.
        super.dispose();
        if (this.loadingView != null) {
            this.loadingView.release();
        }
        this.loadingView = null;
        return true;
    }

    @Override
    public final void run() {
        try {
            // Builds the static list on the first boot.
            loadAll();
            // Zeroing the gauge hides it until asset loading sets the total.
            this.progressMax = 0;
            this.loadStep2 = 0;
            if (this.phase == 0) {
                try {
                    // Raises turn[0] to at least this version, the same threshold used for the
                    // response check.
                    if (this.gameData.saveData.values[0] < GameState.VERSION) {
                        this.gameData.saveData.values[0] = GameState.VERSION;
                        this.gameData.saveData();
                    }
                    // values[5] counts down one per boot; at 0 or below, this boot runs the server
                    // check.
                    this.gameData.saveData.values[5]--;
                    this.gameData.saveData();
                    int[] turns = this.gameData.saveData.values;
                    setPhase(turns[5] <= 0 ? 3 : 2);
                } catch (Exception e) {
                    this.loadError = e;
                    this.errorMessage = "\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002";
                    setPhase(4);
                    this.loaderThread = null;
                    return;
                }
            }
            // Phase 1 only moves on to asset loading.
            if (this.phase == 1) {
                try {
                    setPhase(2);
                } catch (Exception e) {
                    this.loadError = e;
                    this.errorMessage = GameState.getNetworkErrorMessage();
                    setPhase(4);
                    this.loaderThread = null;
                    return;
                }
            }
            if (this.phase == 3) {
                try {
                    // On success the counter is reset to 30, so the next check comes when later
                    // boots have decremented it to 0 again, then assets load. A failed fetch ends
                    // in phase 4 with the network error text.
                    this.responseData = GameState.fetchResponse("-1", "0");
                    this.gameData.saveData.values[5] = 30;
                    this.gameData.saveData();
                    setPhase(2);
                } catch (Exception e) {
                    this.loadError = e;
                    this.errorMessage = GameState.getNetworkErrorMessage();
                    setPhase(4);
                    this.loaderThread = null;
                    return;
                }
            }
            if (this.phase == 2) {
                try {
                    // The total equals the 30 increments below, so the gauge reaches 1000 only
                    // after the last tileset is loaded.
                    this.progressMax = 30;
                    this.loadStep2 = 0;
                    // The old main image set is released before reloading.
                    if (this.gameData.imageSetMain != null) {
                        this.gameData.imageSetMain.release();
                    }
                    // Entry 0 of pack 1 is the archive of text tables; the pack is closed before
                    // parsing.
                    ResourcePack pack = ResourcePack.open(1);
                    byte[] zipData = pack.read(0);
                    ResourcePack.close();
                    this.loadStep2++;
                    Archive zip = null;
                    try {
                        zip = new Archive(zipData);
                        InputStream is = null;
                        try {
                            is = zip.open("manual.txt");
                            byte[] raw = StreamUtil.readAll(is);
                            // Pages are separated by "|".
                            this.gameData.manualPages = StringUtil.split(new String(raw), "|");
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                        this.loadStep2++;
                        is = null;
                        try {
                            is = zip.open("talk.txt");
                            byte[] raw2 = StreamUtil.readAll(is);
                            // Records are separated by "|" and fields by "~": the id, then the
                            // text. A record with fewer than two fields or a non-numeric id
                            // throws, which the outer catch turns into phase 4.
                            String[] parts = StringUtil.split(new String(raw2), "|");
                            String[][] rows = new String[parts.length][];
                            int maxId = -1;
                            for (int i = 0; i < rows.length; i++) {
                                rows[i] = StringUtil.split(parts[i], "~");
                                int id = Integer.parseInt(rows[i][0]);
                                if (maxId < id) {
                                    maxId = id;
                                }
                            }
                            // Sized by the largest id, so ids need not be contiguous. For ids 0
                            // and 3 the array has length 4 with slots 1 and 2 null. A repeated id
                            // keeps the later text.
                            GameState.cityNames = new String[maxId + 1];
                            for (int i = 0; i < rows.length; i++) {
                                GameState.cityNames[Integer.parseInt(rows[i][0])] = rows[i][1];
                            }
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                        this.loadStep2++;
                        is = null;
                        try {
                            is = zip.open("news.txt");
                            byte[] raw3 = StreamUtil.readAll(is);
                            String[] parts2 = StringUtil.split(new String(raw3), "|");
                            String[][] rows2 = new String[parts2.length][];
                            int maxId2 = -1;
                            for (int i = 0; i < rows2.length; i++) {
                                // Fields are tab-separated: id, integer value, title, body, so
                                // each record needs four fields.
                                rows2[i] = StringUtil.split(parts2[i], "\t");
                                int id2 = Integer.parseInt(rows2[i][0]);
                                if (maxId2 < id2) {
                                    maxId2 = id2;
                                }
                            }
                            // Three arrays share the id as their index, with gaps null or 0 like
                            // the table above.
                            this.gameData.newsValues = new int[maxId2 + 1];
                            this.gameData.newsTitles = new String[maxId2 + 1];
                            this.gameData.newsBodies = new String[maxId2 + 1];
                            for (int i = 0; i < rows2.length; i++) {
                                int id3 = Integer.parseInt(rows2[i][0]);
                                this.gameData.newsValues[id3] = Integer.parseInt(rows2[i][1]);
                                this.gameData.newsTitles[id3] = rows2[i][2];
                                this.gameData.newsBodies[id3] = rows2[i][3];
                            }
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                        this.loadStep2++;
                        is = null;
                        try {
                            is = zip.open("strtbl.txt");
                            byte[] raw4 = StreamUtil.readAll(is);
                            // One string per line, indexed by line number.
                            ItemData.names = StringUtil.split(new String(raw4), "\n");
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                        this.loadStep2++;
                        // Events with no effects go to extraItems and events with effects to
                        // baseStages, each sorted afterwards by GameState.sort.
                        Vector baseList = new Vector();
                        Vector extraList = new Vector();
                        String[] eventLines = StringUtil.readLines(zip, "events.txt");
                        for (int i = 0; i < eventLines.length; i++) {
                            ItemData event = new ItemData(eventLines[i]);
                            if (event.effects.length == 0) {
                                baseList.addElement(event);
                            } else {
                                extraList.addElement(event);
                            }
                        }
                        this.gameData.baseStages = new ItemData[extraList.size()];
                        for (int i = 0; i < extraList.size(); i++) {
                            ItemData extra = (ItemData)extraList.elementAt(i);
                            this.gameData.baseStages[i] = extra;
                        }
                        this.gameData.extraItems = new ItemData[baseList.size()];
                        for (int i = 0; i < baseList.size(); i++) {
                            ItemData base = (ItemData)baseList.elementAt(i);
                            this.gameData.extraItems[i] = base;
                        }
                        this.gameData.baseStages = (ItemData[])GameState.sort(this.gameData.baseStages);
                        this.gameData.extraItems = (ItemData[])GameState.sort(this.gameData.extraItems);
                        this.loadStep2++;
                        // From here on, each table builds one object per line in file order, so an
                        // object's index is its line number.
                        String[] taskLines = StringUtil.readLines(zip, "request.txt");
                        this.gameData.plans = new TaskNode[taskLines.length];
                        for (int i = 0; i < taskLines.length; i++) {
                            this.gameData.plans[i] = new TaskNode(taskLines[i]);
                        }
                        this.loadStep2++;
                        String[] rankLines = StringUtil.readLines(zip, "ranking.txt");
                        this.gameData.contests = new PrizeRecord[rankLines.length];
                        for (int i = 0; i < rankLines.length; i++) {
                            this.gameData.contests[i] = new PrizeRecord(rankLines[i]);
                        }
                        this.loadStep2++;
                        String[] stageLines = StringUtil.readLines(zip, "stage.txt");
                        this.gameData.shows = new Card[stageLines.length];
                        for (int i = 0; i < stageLines.length; i++) {
                            this.gameData.shows[i] = new Card(stageLines[i]);
                        }
                        this.loadStep2++;
                        String[] makerLines = StringUtil.readLines(zip, "maker.txt");
                        this.gameData.makers = new EventScript[makerLines.length];
                        for (int i = 0; i < makerLines.length; i++) {
                            this.gameData.makers[i] = new EventScript(makerLines[i]);
                        }
                        this.loadStep2++;
                        String[] jobLines = StringUtil.readLines(zip, "job.txt");
                        this.gameData.jobs = new CharacterStats[jobLines.length];
                        for (int i = 0; i < jobLines.length; i++) {
                            this.gameData.jobs[i] = new CharacterStats(jobLines[i]);
                        }
                        this.loadStep2++;
                        String[] coordLines = StringUtil.readLines(zip, "coordinate.txt");
                        this.gameData.coordinations = new UnitData[coordLines.length];
                        for (int i = 0; i < coordLines.length; i++) {
                            this.gameData.coordinations[i] = new UnitData(coordLines[i]);
                        }
                        this.loadStep2++;
                        String[] trophyLines = StringUtil.readLines(zip, "trophy.txt");
                        this.gameData.trophies = new Message[trophyLines.length];
                        for (int i = 0; i < trophyLines.length; i++) {
                            this.gameData.trophies[i] = new Message(trophyLines[i]);
                        }
                        this.loadStep2++;
                        String[] shopLines = StringUtil.readLines(zip, "shop_event.txt");
                        this.gameData.shopEvents = new ScriptStep[shopLines.length];
                        for (int i = 0; i < shopLines.length; i++) {
                            this.gameData.shopEvents[i] = new ScriptStep(shopLines[i]);
                        }
                        this.loadStep2++;
                        String[] floorLines = StringUtil.readLines(zip, "floor.txt");
                        this.gameData.floorTypes = new StageData[floorLines.length];
                        for (int i = 0; i < floorLines.length; i++) {
                            this.gameData.floorTypes[i] = new StageData(floorLines[i]);
                        }
                        this.loadStep2++;
                        String[] itemLines = StringUtil.readLines(zip, "item.txt");
                        this.gameData.strategyItems = new ScriptCommand[itemLines.length];
                        for (int i = 0; i < itemLines.length; i++) {
                            this.gameData.strategyItems[i] = new ScriptCommand(itemLines[i]);
                        }
                        this.loadStep2++;
                        String[] talentLines = StringUtil.readLines(zip, "talent.txt");
                        this.gameData.talents = new Stage[talentLines.length];
                        for (int i = 0; i < talentLines.length; i++) {
                            this.gameData.talents[i] = new Stage(talentLines[i]);
                        }
                        this.loadStep2++;
                        String[] charLines = StringUtil.readLines(zip, "character.txt");
                        this.gameData.characters = new Character[charLines.length];
                        // Characters are stored at their own personId, so every id must be between
                        // 0 and the line count minus 1. A repeated id overwrites the earlier one
                        // and leaves another slot null.
                        for (int i = 0; i < this.gameData.characters.length; i++) {
                            Character agent = new Character(charLines[i]);
                            this.gameData.characters[agent.personId] = agent;
                        }
                        this.loadStep2++;
                        String[] clothLines = StringUtil.readLines(zip, "clothes.txt");
                        // Stored by kind, under the same range rule as characters.
                        this.gameData.clothes = new game.data.Unit[clothLines.length];
                        for (int i = 0; i < this.gameData.clothes.length; i++) {
                            game.data.Unit cloth = new game.data.Unit(clothLines[i]);
                            this.gameData.clothes[cloth.kind] = cloth;
                        }
                        this.loadStep2++;
                        String[] comboLines = StringUtil.readLines(zip, "combination.txt");
                        this.gameData.combinations = new MapEvent[comboLines.length];
                        for (int i = 0; i < comboLines.length; i++) {
                            this.gameData.combinations[i] = new MapEvent(comboLines[i]);
                        }
                        this.loadStep2++;
                        String[] maplist = StringUtil.readLines(zip, "chips.txt");
                        // Fixtures are also stored by kind, under the same range rule.
                        this.gameData.fixtures = new Machine[maplist.length];
                        for (int i = 0; i < this.gameData.fixtures.length; i++) {
                            Machine machine = new Machine(maplist[i]);
                            this.gameData.fixtures[machine.kind] = machine;
                        }
                        this.loadStep2++;
                        is = null;
                        try {
                            is = zip.open("evtmsgs.txt");
                            byte[] raw5 = StreamUtil.readAll(is);
                            // Same "|" and "~" record format and id-indexed array as talk.txt.
                            String[] sects = StringUtil.split(new String(raw5), "|");
                            String[][] rows3 = new String[sects.length][];
                            int maxId3 = -1;
                            for (int i = 0; i < rows3.length; i++) {
                                rows3[i] = StringUtil.split(sects[i], "~");
                                int id4 = Integer.parseInt(rows3[i][0]);
                                if (maxId3 < id4) {
                                    maxId3 = id4;
                                }
                            }
                            this.gameData.eventTexts = new String[maxId3 + 1];
                            for (int i = 0; i < rows3.length; i++) {
                                this.gameData.eventTexts[Integer.parseInt(rows3[i][0])] = rows3[i][1];
                            }
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                        this.loadStep2++;
                    } catch (Throwable failure) {
                        // Close the archive before passing the failure on
                        if (zip != null) {
                            zip.close();
                        }
                        throw failure;
                    }
                    // Reached only when parsing succeeded; the failure path closed the archive
                    // itself.
                    zip.close();
                    // Each tileset is released before being replaced, so a reload after an earlier
                    // boot does not keep the old one.
                    if (this.gameData.imageSetMain != null) {
                        this.gameData.imageSetMain.release();
                    }
                    this.gameData.imageSetMain = new Tileset();
                    this.gameData.imageSetMain.load(ResourcePack.readEntry(1, 1));
                    this.loadStep2++;
                    if (this.gameData.tabBody != null) {
                        this.gameData.tabBody.release();
                    }
                    this.gameData.tabBody = new Tileset();
                    this.gameData.tabBody.load(ResourcePack.readEntry(1, 11));
                    this.loadStep2++;
                    if (this.gameData.imageSetSub != null) {
                        this.gameData.imageSetSub.release();
                    }
                    this.gameData.imageSetSub = new Tileset();
                    this.gameData.imageSetSub.load(ResourcePack.readEntry(1, 9));
                    this.loadStep2++;
                    if (this.gameData.tabSide != null) {
                        this.gameData.tabSide.release();
                    }
                    this.gameData.tabSide = new Tileset();
                    this.gameData.tabSide.load(ResourcePack.readEntry(1, 3));
                    this.loadStep2++;
                    if (this.gameData.tabMenu != null) {
                        this.gameData.tabMenu.release();
                    }
                    this.gameData.tabMenu = new Tileset();
                    this.gameData.tabMenu.load(ResourcePack.readEntry(1, 2));
                    this.loadStep2++;
                    if (this.gameData.tabInfo != null) {
                        this.gameData.tabInfo.release();
                    }
                    this.gameData.tabInfo = new Tileset();
                    this.gameData.tabInfo.load(ResourcePack.readEntry(1, 4));
                    this.loadStep2++;
                    if (this.gameData.fontSet != null) {
                        this.gameData.fontSet.release();
                    }
                    this.gameData.fontSet = new Tileset();
                    this.gameData.fontSet.load(ResourcePack.readEntry(1, 8));
                    this.loadStep2++;
                    if (this.gameData.sound != null) {
                        this.gameData.sound.release();
                    }
                    this.gameData.sound = null;
                    this.gameData.sound = new Tileset();
                    // The sound set is loaded from a name held in GameState.menuItemNames rather
                    // than from a pack entry.
                    this.gameData.sound.load(GameState.menuItemNames[1][14]);
                    // Every id in channelIds gets loop count -1 and state 0, then the ids in
                    // activeChannelIds are set to state 1. Both lists must be valid indexes into
                    // animations.
                    for (int i = 0; i < GameState.channelIds.length; i++) {
                        this.gameData.sound.animations[GameState.channelIds[i]].setLoopCount(-1);
                        this.gameData.sound.animations[GameState.channelIds[i]].setState(0);
                    }
                    for (int i = 0; i < GameState.activeChannelIds.length; i++) {
                        this.gameData.sound.animations[GameState.activeChannelIds[i]].setState(1);
                    }
                    this.loadStep2++;
                    // The list is emptied once loading has finished.
                    scenes.removeAllElements();
                    loadAll();
                } catch (Exception e) {
                    this.loadError = e;
                    this.errorMessage = "\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002";
                    setPhase(4);
                    this.loaderThread = null;
                    return;
                }
            }
            // Short wait before the boot finishes; a key press ends it early
            try {
                // Five waits of 50 ms, about a quarter of a second.
                this.waitFrames = 5;
                // Holds the spinner on the last frame of its current group of six. For frameCount
                // 50: 50 / 4 = 12, 12 % 18 = 12, 12 / 6 = 2, (2 + 1) * 6 - 1 = 17. The possible
                // values are 5, 11 and 17.
                this.animIndex = ((this.frameCount / 4) % 18 / 6 + 1) * 6 - 1;
                // Skips the wait when the server's version is above this one, because update()
                // will go to phase 6 instead.
                if (this.responseData != null && Integer.parseInt(StringUtil.split(new String(this.responseData), "\n")[1]) > GameState.VERSION) {
                    this.waitFrames = 0;
                }
            } catch (Exception e) {
                // If the reply cannot be parsed, the wait is skipped.
                this.waitFrames = 0;
            }
            while (this.waitFrames > 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                this.waitFrames--;
                // Key bit 1048576 ends the wait at once.
                if (this.screenManager.isPressed(1048576)) {
                    this.waitFrames = 0;
                }
            }
            // Phase 5 hands the next step to update, which reads responseData.
            setPhase(5);
        }
        finally {
            // Runs on every exit, including the early returns, so the field is null whenever the
            // thread is done.
            this.loaderThread = null;
        }
    }

    @Override
    public final String toString() {
        // Gives the class name and current phase, for example "BootForm:2".
        return "BootForm:" + this.phase;
    }

}
