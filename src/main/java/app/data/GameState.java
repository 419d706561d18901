package app.data;

import app.shop.GameScreen;
import app.shop.TitleForm;
import game.data.Card;
import game.data.Character;
import game.data.CharacterStats;
import game.data.EventScript;
import game.data.GameObject;
import game.data.ItemData;
import game.data.Machine;
import game.data.MapEvent;
import game.data.Message;
import game.data.PrizeRecord;
import game.data.ScriptCommand;
import game.data.ScriptStep;
import game.data.Stage;
import game.data.StageData;
import game.data.TaskNode;
import game.data.UnitData;
import game.unit.BattleController;
import game.unit.Board;
import game.unit.Cell;
import game.unit.SaveData;
import game.unit.Unit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;
import ralrarex.android.scene.Scene;
import ralrarex.android.scene.SceneManager;
import ralrarex.android.storage.Storage;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TileAnimation;
import ralrarex.android.ui.TileSprite;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.DataReader;
import ralrarex.android.util.SaveRecord;
import ralrarex.android.util.StreamUtil;

/**
 * The game's central state: the tables loaded from the data archive, the tilesets, the system
 * record (settings, high scores) and the play record of the running shop, the floors with their
 * fixtures and people, and the drawing helpers that every scene and data class reaches through
 * getInstance(). The system record is saved in system.dat after the two panels' states; the
 * shop in game.dat.
 */
public final class GameState {

  private static GameState instance;
  private static final Random random = new Random();

  /** The system save file: the top panel's state, the keypad's, then the system record. */
  public static final String SYSTEM_FILE = "system.dat";
  /** The shop's save file. */
  public static final String GAME_FILE = "game.dat";
  /** The version the system record is written by; BootForm raises an older one to it. */
  public static final int VERSION = 112;

  // ---------------------------------------------------------------------------------------------
  // Static tables

  /** Soft-key labels by index; a scene shows two of them through setSceneParams. */
  public static String[] sceneParams = {"", "ﾒﾆｭｰ", "戻る", "決定", "閉じる", "次へ", "はい", "いいえ",
      "ｷｬﾝｾﾙ", "終了", "選択", "ｽｷｯﾌﾟ", "設定", "ﾍﾙﾌﾟ"};
  /** The keypad's labels that it treats apart: [3] is the "決定" of a dialog. */
  public static String[] softKeyLabels = sceneParams;
  /** Resource names by screen: [1][14] is the sound set. */
  public static String[][] menuItemNames = {{}, {"", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "sound.dat"}};
  /** Sound tracks that loop (the background music of each time of day). */
  public static int[] channelIds = {0, 1, 2, 3};
  /** Tracks that are playing from the start. */
  public static int[] activeChannelIds = {0};
  /** The last error text, for the update screen. */
  public static String lastError;
  /** talk.txt: the talks by id. */
  public static String[] cityNames;

  // ---------------------------------------------------------------------------------------------
  // Tables loaded by BootForm

  public String[] manualPages;
  public int[] newsValues;
  public String[] newsTitles;
  public String[] newsBodies;
  /** events.txt with conditions, and those without. */
  public ItemData[] baseStages;
  public ItemData[] extraItems;
  /** request.txt: the plans. */
  public TaskNode[] counters;
  /** ranking.txt: the contests. */
  public PrizeRecord[] groups2;
  /** stage.txt: the fashion shows and stages. */
  public Card[] agentRoutes;
  /** maker.txt: the makers. */
  public EventScript[] units;
  /** job.txt: the jobs. */
  public CharacterStats[] tiles;
  /** coordinate.txt: the coordinations. */
  public UnitData[] groups;
  /** trophy.txt: the trophies. */
  public Message[] armors;
  /** shop_event.txt: the shop events. */
  public ScriptStep[] levelOfRank;
  /** floor.txt: the floor types. */
  public StageData[] animations;
  /** item.txt: the strategy items. */
  public ScriptCommand[] effects;
  /** talent.txt: the talents. */
  public Stage[] events;
  /** character.txt: the people, by personId. */
  public Character[] agents;
  /** clothes.txt: the products, by kind. */
  public game.data.Unit[] armies;
  /** combination.txt: the combinations. */
  public MapEvent[] areas;
  /** chips.txt: the fixtures, by kind. */
  public Machine[] maps;
  /** evtmsgs.txt: the event texts by id. */
  public String[] commandTexts;

  // Tilesets
  public Tileset imageSetMain;
  public Tileset tabBody;
  public Tileset imageSetSub;
  public Tileset tabSide;
  public Tileset tabMenu;
  public Tileset tabInfo;
  public Tileset fontSet;
  public Tileset sound;

  // ---------------------------------------------------------------------------------------------
  // Records

  /**
   * The system record: values [0] version, [3] music level 0-5, [4] sound-effect level 0-5,
   * [5] boots left until the next check, [16] app mode, [17] dollar display, [18] keypad mode;
   * names [0], [1] the high-score holders, amounts [0], [1] their scores.
   */
  public SaveRecord saveData;
  /**
   * The play record of the shop: values (flags and counters: [1] draw priority, [2] speed, [4]
   * year, [5] month, [6] day, [7] seconds of the day, ...), amounts (money [0] and the ledger),
   * names ([0] the shop's name).
   */
  public SaveRecord gameState;

  /** The first scene after loading: the title. */
  public Scene mainScene;
  public Scene titlePage;
  /** The shop floor. */
  public GameScreen mapView;

  // ---------------------------------------------------------------------------------------------
  // The shop

  /** The floors. */
  public Board[] battles;
  /** Every person on the floors. */
  public Vector events2 = new Vector();
  /** Every placed fixture. */
  public Vector cells = new Vector();
  /** Queued events, shown one after another. */
  public Vector eventQueue = new Vector();
  /** The elevator. */
  public BattleController config;
  /** The bonus of each stat from fixtures and policy. */
  public int[] bonusStats = new int[8];
  /** The cleanliness of each floor, 0 to 100. */
  public int[] cleanliness = new int[8];
  /** The shop's charisma, from its fashion shows. */
  public long charisma;
  /** Products on display. */
  public int displayCount;

  private GameState() {
    initSaveData();
    gameState = newPlayRecord();
    titlePage = new TitleForm();
    mainScene = titlePage;
  }

  public static GameState getInstance() {
    if (instance == null) {
      instance = new GameState();
    }
    return instance;
  }

  private static SaveRecord newPlayRecord() {
    return new SaveRecord(160, 40, 4, 8);
  }

  // ---------------------------------------------------------------------------------------------
  // Saving

  /** A fresh system record: default levels, the current version. */
  public void initSaveData() {
    saveData = new SaveRecord(32, 4, 4, 8);
    saveData.values[0] = VERSION;
    saveData.values[3] = 3;
    saveData.values[4] = 3;
    saveData.values[5] = 30;
  }

  /** Loads system.dat; false where there is none, or it cannot be read. */
  public boolean loadData() {
    DataReader in = null;
    try {
      in = new DataReader(Storage.openInput(SYSTEM_FILE));
      app.overlay.ButtonRenderer.load(in);
      app.overlay.StatusBarRenderer.load(in);
      saveData.read(in);
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /** Writes system.dat. */
  public void saveData() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    app.overlay.ButtonRenderer.getInstance().save(bytes);
    app.overlay.StatusBarRenderer.getInstance().save(bytes);
    saveData.write(bytes);
    writeFile(SYSTEM_FILE, bytes.toByteArray());
  }

  private static void writeFile(String name, byte[] data) throws IOException {
    OutputStream out = Storage.openOutput(name);
    try {
      out.write(data);
    } finally {
      out.close();
    }
  }

  public boolean hasGame() {
    return Storage.exists(GAME_FILE);
  }

  public void deleteGame() {
    Storage.delete(GAME_FILE);
  }

  /** Writes the shop to game.dat: the play record, then each table's state, the floors, people. */
  public void saveGame() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gameState.write(out);
    for (int i = 0; i < agentRoutes.length; i++) {
      agentRoutes[i].write(out);
    }
    for (int i = 0; i < animations.length; i++) {
      animations[i].writeState(out);
    }
    for (int i = 0; i < groups.length; i++) {
      groups[i].writeTo(out);
    }
    for (int i = 0; i < effects.length; i++) {
      effects[i].writeState(out);
    }
    for (int i = 0; i < groups2.length; i++) {
      groups2[i].writeState(out);
    }
    for (int i = 0; i < counters.length; i++) {
      counters[i].writeState(out);
    }
    for (int i = 0; i < maps.length; i++) {
      maps[i].save(out);
    }
    for (int i = 0; i < armies.length; i++) {
      armies[i].save(out);
    }
    for (int i = 0; i < agents.length; i++) {
      agents[i].write(out);
    }
    StreamUtil.writeInt(out, battles.length);
    for (int i = 0; i < battles.length; i++) {
      battles[i].write(out);
    }
    StreamUtil.writeInt(out, events2.size());
    for (int i = 0; i < events2.size(); i++) {
      ((Unit) events2.elementAt(i)).write(out);
    }
    config.save(out);
    StreamUtil.writeInt(out, eventQueue.size());
    for (int i = 0; i < eventQueue.size(); i++) {
      ((SaveData) eventQueue.elementAt(i)).write(out);
    }
    writeFile(GAME_FILE, out.toByteArray());
  }

  /** Reads game.dat in the order saveGame wrote it; false where there is no shop saved. */
  public boolean loadGame() {
    InputStream in = null;
    try {
      in = new DataReader(Storage.openInput(GAME_FILE));
      resetTables();
      gameState = newPlayRecord();
      gameState.read(in);
      for (int i = 0; i < agentRoutes.length; i++) {
        agentRoutes[i].read(in);
      }
      for (int i = 0; i < animations.length; i++) {
        animations[i].readState(in);
      }
      for (int i = 0; i < groups.length; i++) {
        groups[i].readFrom(in);
      }
      for (int i = 0; i < effects.length; i++) {
        effects[i].readState(in);
      }
      for (int i = 0; i < groups2.length; i++) {
        groups2[i].readState(in);
      }
      for (int i = 0; i < counters.length; i++) {
        counters[i].readState(in);
      }
      for (int i = 0; i < maps.length; i++) {
        maps[i].load(in);
      }
      for (int i = 0; i < armies.length; i++) {
        armies[i].load(in);
      }
      for (int i = 0; i < agents.length; i++) {
        agents[i].read(in);
      }
      battles = new Board[StreamUtil.readInt(in)];
      for (int i = 0; i < battles.length; i++) {
        battles[i] = new Board();
        battles[i].read(in);
      }
      events2 = new Vector();
      int people = StreamUtil.readInt(in);
      for (int i = 0; i < people; i++) {
        Unit unit = new Unit();
        unit.read(in);
        events2.addElement(unit);
      }
      config = new BattleController();
      config.load(in);
      eventQueue = new Vector();
      int queued = StreamUtil.readInt(in);
      for (int i = 0; i < queued; i++) {
        SaveData event = new SaveData();
        event.read(in);
        eventQueue.addElement(event);
      }
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // nothing left to read
        }
      }
    }
  }

  /** Puts every table's play state back to the state its row gave. */
  private void resetTables() {
    for (int i = 0; i < agentRoutes.length; i++) {
      agentRoutes[i].reset();
    }
    for (int i = 0; i < animations.length; i++) {
      animations[i].reset();
    }
    for (int i = 0; i < effects.length; i++) {
      effects[i].reset();
    }
    for (int i = 0; i < maps.length; i++) {
      maps[i].reset();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Helpers

  /** A random number from 0 to n - 1. */
  public static int randomInt(int n) {
    return n <= 0 ? 0 : random.nextInt(n);
  }

  /** The rows sorted by index, lowest first; rows of the same index keep their order. */
  public static Object[] sort(Object[] rows) {
    Object[] sorted = rows.clone();
    for (int i = 1; i < sorted.length; i++) {
      Object row = sorted[i];
      int j = i - 1;
      while (j >= 0 && ((GameObject) sorted[j]).index > ((GameObject) row).index) {
        sorted[j + 1] = sorted[j];
        j--;
      }
      sorted[j + 1] = row;
    }
    return sorted;
  }

  /** Whether the line (x1,y1)-(x2,y2) runs parallel to the line (x3,y3)-(x4,y4). */
  public static boolean areParallel(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
    return (long) (x2 - x1) * (y4 - y3) == (long) (y2 - y1) * (x4 - x3);
  }

  /** Asks the game's server; there is no network here, so it fails as without a connection. */
  public static byte[] fetchResponse(String user, String score) throws IOException {
    throw new IOException(getNetworkErrorMessage());
  }

  public static String getNetworkErrorMessage() {
    return "通信に失敗しました。\n電波の良い所で\n再度お試し下さい。";
  }

  /** Whether the scene is the one on top, with no message box over it. */
  public static boolean isFocused(Scene scene) {
    SceneManager manager = SceneManager.current();
    Screen screen = Screen.getInstance();
    return manager != null && manager.getCurrentScene() == scene && (screen == null || screen.getFlags() == 0);
  }

  // ---------------------------------------------------------------------------------------------
  // Drawing

  /** The default text of every scene: 12 pixels, black. */
  public static void drawOverlay(Graphics g) {
    Font font = g.getFont();
    font.setSize(12);
    g.setFont(font);
    g.setColor(0, 0, 0);
  }

  /**
   * Draws a frame of the gauge sprite cut at value / max of its width, from the left: frame
   * `frame` of sprite, whose parts come from images.
   */
  public static void drawGauge(Graphics g, int x, int y, TileSprite sprite, Sprite[] images, int frame, int value, int max) {
    short[] parts = sprite.getFrame(frame);
    if (max <= 0) {
      return;
    }
    int shown = Math.max(0, Math.min(value, max));
    for (int i = 0; i + 6 < parts.length; i += 7) {
      int w = parts[i + 2] * shown / max;
      if (w > 0) {
        g.drawRegion(images[parts[i + 4]], x + parts[i], y + parts[i + 1], parts[i + 5], parts[i + 6], w, parts[i + 3]);
      }
    }
  }

  /** Draws frame `frame` of the sprite with every part taken from the one image. */
  public static void drawSprite(Graphics g, int x, int y, TileSprite sprite, Sprite image, int frame) {
    sprite.drawWith(g, x, y, image, frame);
  }

  /** drawSprite, mirrored left to right when flip is 1. */
  public static void drawSprite(Graphics g, int x, int y, TileSprite sprite, Sprite image, int frame, int flip) {
    if (flip == 1) {
      Sprite[] one = {image};
      short[] parts = sprite.getFrame(frame);
      short[] own = parts.clone();
      for (int i = 4; i < own.length; i += 7) {
        own[i] = 0;
      }
      new TileSprite(new short[][] {own}).draw(g, x, y, one, 0, 1);
    } else {
      sprite.drawWith(g, x, y, image, frame);
    }
  }

  /** Draws part 0 of an animation frame from the region (sx, sy, sw, sh) stretched to w x h. */
  public static void drawAnimation(Graphics g, int x, int y, int w, int h, TileAnimation animation, int frame, int sx, int sy, int sw, int sh) {
    int[] part = animation.getFrame(frame, 0);
    g.drawImage(getInstance().imageSetMain.images[part[1]], x, y, w, h, sx, sy, sw, sh);
  }

  /** A window w x h centred on the 240 x 240 screen, with its title on a bar at the top. */
  public void drawTitledBox(Graphics g, int w, int h, int y, String title) {
    int left = 120 - w / 2;
    int top = 120 - h / 2 + y;
    g.setColor(40, 60, 140);
    g.fillRect(left, top, w, h);
    g.setColor(250, 246, 232);
    g.fillRect(left + 2, top + 18, w - 4, h - 20);
    g.setColor(255, 255, 255);
    g.drawString(title, 120, top + 9, 34);
  }

  /** A framed panel from (x1, y1) to (x2, y2). */
  public void drawFrame(Graphics g, int x1, int y1, int x2, int y2) {
    g.setColor(120, 110, 90);
    g.fillRect(x1, y1, x2 - x1, y2 - y1);
    g.setColor(255, 252, 240);
    g.fillRect(x1 + 1, y1 + 1, x2 - x1 - 2, y2 - y1 - 2);
  }

  /**
   * Draws value with the digit frames (frame = digit) of imageSetMain's sprite, at most `digits`
   * digits, each `step` pixels apart, from x leftwards when anchor is 4, else rightwards.
   */
  public void drawSpriteRow(Graphics g, int value, int sprite, int digits, int x, int y, int anchor) {
    String text = String.valueOf(Math.abs(value));
    if (text.length() > digits) {
      text = text.substring(text.length() - digits);
    }
    int step = 7;
    int start = anchor == 4 ? x - text.length() * step : x;
    for (int i = 0; i < text.length(); i++) {
      imageSetMain.sprites[sprite].draw(g, start + i * step, y, imageSetMain.images, text.charAt(i) - '0');
    }
  }
}
