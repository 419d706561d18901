/*
 * Holds the single shared game state that every scene reaches through getInstance(): the tables
 * and tilesets BootForm fills, the system record, the play record, the floors with their people
 * and fixtures, and the drawing, number and text helpers. A shop comes either from newGame or from
 * loadGame, and both rebuild the derived lists (placed fixtures, customers) that are never saved.
 * saveGame and loadGame must walk the same fields in the same order. Units are written as indexes
 * into floorPeople, so floorPeople is read before any unit array. Events, talks and messages reach
 * the screen as ShopScreen scenes pushed on GameLoop.
 */
package app.data;

import app.shop.GameScreen;
import app.shop.TitleForm;
import game.data.Card;
import game.data.Character;
import game.data.CharacterStats;
import game.data.Enemy;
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
import game.unit.ArrayUtils;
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
import ralrarex.android.ui.SoundPlayer;
import app.shop.BaseScene;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

/**
 * The game's central state: the tables loaded from the data archive, the tilesets, the system
 * record (settings, high scores) and the play record of the running shop, the floors with their
 * fixtures and people, and the drawing helpers that every scene and data class reaches through
 * getInstance(). The system record is saved in system.dat after the two panels' states; the
 * shop in game.dat.
 */
public final class GameState {

  /**
   * Created by the first getInstance call and then kept for the life of the process; nothing sets
   * it back to null.
   */
  private static GameState instance;
  /**
   * One generator is shared through randomInt, so the weather and economy plans, the forecasts and
   * the maker ranking all draw from the same sequence.
   */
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
  public static String[] sceneParams = {"", "選択", "閉じる", "戻る", "次へ", "はい", "いいえ", "ｾｰﾌﾞ",
      "ﾒﾆｭｰ", "ｷｬﾝｾﾙ", "ｽｷｯﾌﾟ", "終了", "撤去", "切替", "次の階", "決定", "削除", "詳細", "交渉", "ｻｲﾄ"};
  /** The keypad widens its right button when it shows [3], the back key. */
  public static String[] softKeyLabels = sceneParams;
  /** Resource names by screen: [1][14] is the sound set. */
  public static String[][] menuItemNames = {{}, {"", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "sound.dat"}};
  /** The music tracks, one for each music level; they loop, the rest play once. */
  public static int[] channelIds = {2, 3, 4, 5};
  /** The track playing from the start. */
  public static int[] activeChannelIds = {2};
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
  public TaskNode[] plans;
  /** ranking.txt: the contests. */
  public PrizeRecord[] contests;
  /** stage.txt: the fashion shows and stages. */
  public Card[] shows;
  /** maker.txt: the makers. */
  public EventScript[] makers;
  /** job.txt: the jobs. */
  public CharacterStats[] jobs;
  /** coordinate.txt: the coordinations. */
  public UnitData[] coordinations;
  /** trophy.txt: the trophies. */
  public Message[] trophies;
  /** shop_event.txt: the shop events. */
  public ScriptStep[] shopEvents;
  /** floor.txt: the floor types. */
  public StageData[] floorTypes;
  /** item.txt: the strategy items. */
  public ScriptCommand[] strategyItems;
  /** talent.txt: the talents. */
  public Stage[] talents;
  /** character.txt: the people, by personId. */
  public Character[] characters;
  /** clothes.txt: the products, by kind. */
  public game.data.Unit[] clothes;
  /** combination.txt: the combinations. */
  public MapEvent[] combinations;
  /** chips.txt: the fixtures, by kind. */
  public Machine[] fixtures;
  /** evtmsgs.txt: the event texts by id. */
  public String[] eventTexts;

  // Tilesets
  public Tileset imageSetMain;
  public Tileset tabBody;
  public Tileset imageSetSub;
  public Tileset tabSide;
  public Tileset tabMenu;
  public Tileset tabInfo;
  public Tileset fontSet;
  /**
   * The sound set: playSound indexes its ids array by sound id, and it plays nothing while this is
   * still null.
   */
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
  public SaveRecord playRecord;

  /** The first scene after loading: the title. */
  public Scene mainScene;
  public Scene titlePage;
  /** The shop floor. */
  public GameScreen mapView;

  // ---------------------------------------------------------------------------------------------
  // The shop

  /** The floors. */
  public Board[] floors;
  /** Every person on the floors. */
  public Vector floorPeople = new Vector();
  /** Queued events, shown one after another. */
  public Vector eventQueue = new Vector();
  /** The elevator. */
  public BattleController elevator;
  /** The bonus of each stat from fixtures and policy. */
  public int[] bonusStats = new int[8];
  /** The cleanliness of each floor, 0 to 100. */
  public int[] cleanliness = new int[8];
  /** The shop's charisma, from its fashion shows. */
  public long charisma;
  /** Products on display. */
  public int displayCount;

  /**
   * Builds the default system record, an empty play record and the title scene. The tables stay
   * null until BootForm fills them, so methods that walk them (saveGame, resetTables, newGame)
   * need the loading done first.
   */
  private GameState() {
    initSaveData();
    playRecord = newPlayRecord();
    titlePage = new TitleForm();
    mainScene = titlePage;
  }

  /**
   * The first call runs the constructor, which already creates the title scene; every later call
   * returns that same object.
   */
  public static GameState getInstance() {
    if (instance == null) {
      instance = new GameState();
    }
    return instance;
  }

  /**
   * Both newGame and loadGame start from a record made here, so the play record always has this
   * one shape, whichever save it was read from.
   */
  private static SaveRecord newPlayRecord() {
    return new SaveRecord(192, 48, 4, 8);
  }

  // ---------------------------------------------------------------------------------------------
  // Saving

  /** A fresh system record: default levels, the current version. */
  public void initSaveData() {
    // Replaces the whole record, so any levels and high scores read before are gone. The
    // constructor calls it, and any later caller puts the settings back to these defaults.
    saveData = new SaveRecord(32, 4, 4, 8);
    saveData.values[0] = VERSION;
    // Music and sound-effect levels start in the middle of their 0-5 range, and the next check
    // comes after 30 boots.
    saveData.values[3] = 3;
    saveData.values[4] = 3;
    saveData.values[5] = 30;
  }

  /** Loads system.dat; false where there is none, or it cannot be read. */
  public boolean loadData() {
    DataReader in = null;
    try {
      in = new DataReader(Storage.openInput(SYSTEM_FILE));
      // The order of the reads must match saveData's writes: the top panel's state, the keypad's,
      // then this record. Any exception, including a missing or short file, makes the result
      // false.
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
    // Everything is gathered in memory first and written in one go, so a failure while the panels
    // or the record are serialised leaves system.dat as it was.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    app.overlay.ButtonRenderer.getInstance().save(bytes);
    app.overlay.StatusBarRenderer.getInstance().save(bytes);
    saveData.write(bytes);
    writeFile(SYSTEM_FILE, bytes.toByteArray());
  }

  /**
   * The stream is closed even when the write throws, and the IOException still reaches the caller.
   */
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
    // Only the file goes; the shop held in memory is left as it is.
    Storage.delete(GAME_FILE);
  }

  /** Writes the shop to game.dat: the play record, then each table's state, the floors, people. */
  public void saveGame() throws IOException {
    // The order of the sections below is the file's format: loadGame reads them back in exactly
    // this order. The table loops write no count, because their lengths come from the loaded data,
    // so a save reads back only with tables of the same sizes. Any change here needs the same
    // change in loadGame.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    playRecord.write(out);
    for (int i = 0; i < shows.length; i++) {
      shows[i].write(out);
    }
    for (int i = 0; i < floorTypes.length; i++) {
      floorTypes[i].writeState(out);
    }
    for (int i = 0; i < coordinations.length; i++) {
      coordinations[i].writeTo(out);
    }
    for (int i = 0; i < strategyItems.length; i++) {
      strategyItems[i].writeState(out);
    }
    for (int i = 0; i < contests.length; i++) {
      contests[i].writeState(out);
    }
    for (int i = 0; i < plans.length; i++) {
      plans[i].writeState(out);
    }
    for (int i = 0; i < trophies.length; i++) {
      trophies[i].writeState(out);
    }
    for (int i = 0; i < fixtures.length; i++) {
      fixtures[i].save(out);
    }
    for (int i = 0; i < clothes.length; i++) {
      clothes[i].save(out);
    }
    for (int i = 0; i < characters.length; i++) {
      characters[i].write(out);
    }
    // Floors and people carry their count first, unlike the tables, because their number changes
    // during play.
    StreamUtil.writeInt(out, floors.length);
    for (int i = 0; i < floors.length; i++) {
      floors[i].write(out);
    }
    StreamUtil.writeInt(out, floorPeople.size());
    for (int i = 0; i < floorPeople.size(); i++) {
      ((Unit) floorPeople.elementAt(i)).writeState(out);
    }
    // These arrays are written as positions in floorPeople (writeUnits), so every unit they hold
    // must also be in floorPeople. A unit missing from it would be written as -1, and the load
    // would then fail.
    writeUnits(out, customerSlots);
    writeUnits(out, elevatorRiders);
    // Per-floor staff and passers-by follow, in floor order; loadGame sizes these arrays by the
    // floor count it has already read.
    for (int i = 0; i < floors.length; i++) {
      writeUnits(out, floorStaff[i]);
      writeUnits(out, floorPassersBy[i]);
    }
    // The elevator is there once one is built.
    StreamUtil.writeBoolean(out, elevator != null);
    if (elevator != null) {
      elevator.save(out);
    }
    StreamUtil.writeInt(out, eventQueue.size());
    for (int i = 0; i < eventQueue.size(); i++) {
      ((SaveData) eventQueue.elementAt(i)).write(out);
    }
    StreamUtil.writeInt(out, currentFloor);
    StreamUtil.writeBoolean(out, openedToday);
    for (int i = 0; i < cleanliness.length; i++) {
      StreamUtil.writeInt(out, cleanliness[i]);
    }
    // Twelve months, interleaved: month 0's profit, weather, economy, economy forecast and weather
    // forecast, then month 1's five values, and so on; loadGame reads the same interleaving.
    for (int i = 0; i < 12; i++) {
      StreamUtil.writeLong(out, monthlyProfits[i]);
      StreamUtil.writeInt(out, weatherPlan[i]);
      StreamUtil.writeInt(out, economyPlan[i]);
      StreamUtil.writeInt(out, economyForecast[i]);
      StreamUtil.writeInt(out, weatherForecast[i]);
    }
    // The history is written with its length first, because it holds from none up to twelve days.
    StreamUtil.writeInt(out, cleanlinessHistory.length);
    for (int i = 0; i < cleanlinessHistory.length; i++) {
      StreamUtil.writeInt(out, cleanlinessHistory[i]);
    }
    // The file is written only after the whole shop has been serialised without an error.
    writeFile(GAME_FILE, out.toByteArray());
  }

  /** Reads game.dat in the order saveGame wrote it; false where there is no shop saved. */
  public boolean loadGame() {
    // Any exception (no file, a short or foreign file, a unit index out of range) gives false. By
    // that point the tables and the play record may already hold part of the save, because they
    // are reset and then overwritten as the reading goes on.
    InputStream in = null;
    try {
      in = new DataReader(Storage.openInput(GAME_FILE));
      // The tables are reset before their saved state is read over them, so nothing is left over
      // from the shop played before.
      resetTables();
      playRecord = newPlayRecord();
      playRecord.read(in);
      for (int i = 0; i < shows.length; i++) {
        shows[i].read(in);
      }
      for (int i = 0; i < floorTypes.length; i++) {
        floorTypes[i].readState(in);
      }
      for (int i = 0; i < coordinations.length; i++) {
        coordinations[i].readFrom(in);
      }
      for (int i = 0; i < strategyItems.length; i++) {
        strategyItems[i].readState(in);
      }
      for (int i = 0; i < contests.length; i++) {
        contests[i].readState(in);
      }
      for (int i = 0; i < plans.length; i++) {
        plans[i].readState(in);
      }
      for (int i = 0; i < trophies.length; i++) {
        trophies[i].readState(in);
      }
      for (int i = 0; i < fixtures.length; i++) {
        fixtures[i].load(in);
      }
      for (int i = 0; i < clothes.length; i++) {
        clothes[i].load(in);
      }
      for (int i = 0; i < characters.length; i++) {
        characters[i].read(in);
      }
      // floors is replaced by an array sized from the file; the per-floor unit arrays below are
      // sized by this count.
      floors = new Board[StreamUtil.readInt(in)];
      for (int i = 0; i < floors.length; i++) {
        floors[i] = new Board();
        floors[i].read(in);
      }
      // floorPeople must be complete before the first readUnits, because every unit array below is
      // read as indexes into it.
      floorPeople = new Vector();
      int people = StreamUtil.readInt(in);
      for (int i = 0; i < people; i++) {
        Unit unit = new Unit();
        unit.readState(in);
        floorPeople.addElement(unit);
      }
      customerSlots = readUnits(in);
      elevatorRiders = readUnits(in);
      floorStaff = new Unit[floors.length][];
      floorPassersBy = new Unit[floors.length][];
      for (int i = 0; i < floors.length; i++) {
        floorStaff[i] = readUnits(in);
        floorPassersBy[i] = readUnits(in);
      }
      // Cleared first, so a shop saved without an elevator does not keep the one from the shop
      // played before.
      elevator = null;
      if (StreamUtil.readBoolean(in)) {
        elevator = new BattleController();
        elevator.load(in);
      }
      eventQueue = new Vector();
      int queued = StreamUtil.readInt(in);
      for (int i = 0; i < queued; i++) {
        SaveData event = new SaveData();
        event.read(in);
        eventQueue.addElement(event);
      }
      currentFloor = StreamUtil.readInt(in);
      openedToday = StreamUtil.readBoolean(in);
      for (int i = 0; i < cleanliness.length; i++) {
        cleanliness[i] = StreamUtil.readInt(in);
      }
      for (int i = 0; i < 12; i++) {
        monthlyProfits[i] = StreamUtil.readLong(in);
        weatherPlan[i] = StreamUtil.readInt(in);
        economyPlan[i] = StreamUtil.readInt(in);
        economyForecast[i] = StreamUtil.readInt(in);
        weatherForecast[i] = StreamUtil.readInt(in);
      }
      cleanlinessHistory = new int[StreamUtil.readInt(in)];
      for (int i = 0; i < cleanlinessHistory.length; i++) {
        cleanlinessHistory[i] = StreamUtil.readInt(in);
      }
      // The lists derived from the floors are not in the file, so they are built here. The new
      // GameScreen then shows the shop just loaded.
      rebuildLists();
      mapView = new GameScreen();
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

  /** Writes the units as their places among everyone on the floors. */
  private void writeUnits(OutputStream out, Unit[] units) {
    // Each unit becomes its index in floorPeople, so the same Unit can appear in several arrays
    // and still be one person. Example: units {b, a} with floorPeople [a, b, c] write the length
    // 2, then 1, then 0.
    StreamUtil.writeInt(out, units.length);
    for (int i = 0; i < units.length; i++) {
      StreamUtil.writeInt(out, floorPeople.indexOf(units[i]));
    }
  }

  /**
   * The inverse of writeUnits: each index picks a unit already read into floorPeople, so the
   * arrays share their objects with it. An index out of range throws, and the whole load fails.
   */
  private Unit[] readUnits(InputStream in) {
    Unit[] units = new Unit[StreamUtil.readInt(in)];
    for (int i = 0; i < units.length; i++) {
      units[i] = (Unit) floorPeople.elementAt(StreamUtil.readInt(in));
    }
    return units;
  }

  /**
   * Rebuilds what follows from the floors after a load: the fixtures placed, those that show a
   * gauge, the open floors of each type, and the people who come as customers.
   */
  private void rebuildLists() {
    // It must run first, because rebuildParticipants below works out each customer's fixtures from
    // the lists it builds.
    refreshPlaced();
    // Customers inside the shop and the cells with stock on order are not saved, so a loaded shop
    // starts with none of either.
    shopCustomers = new Vector();
    cellQueue = new Vector();
    potentialCustomers = new Vector();
    for (int i = 0; i < characters.length; i++) {
      // Only customers (stateKind 0) with isLocked set go into the list; staff are stateKind 1, as
      // newGame's hiring loop reads them.
      if (characters[i].stateKind == 0 && characters[i].isLocked) {
        // The fixtures a customer likes are not saved: they are worked out from the placed ones.
        characters[i].rebuildParticipants();
        potentialCustomers.addElement(characters[i]);
      }
    }
  }

  /**
   * Lists the placed fixtures again (on a load, or when one is placed or taken away): those that
   * show a gauge, the open floors of each type, and the lists the people walk by.
   */
  public void refreshPlaced() {
    // Each list is replaced by a new object rather than cleared, so a caller still holding the old
    // Vector keeps the old contents.
    activeObjects = new Vector();
    cellLists = new Vector[floors.length];
    cooldowns2 = new int[floors.length];
    kindCounts = new int[floorTypes.length];
    // The loop stops at the first null floor, so floors must be filled from index 0 up for all of
    // them to be listed.
    for (int i = 0; i < floors.length && floors[i] != null; i++) {
      cellLists[i] = new Vector();
      if (floors[i].active) {
        // kindCounts counts open floors by floor type (stageId). Example: open floors of types 0
        // and 2 give kindCounts[0] = 1 and kindCounts[2] = 1, and every other entry stays 0.
        kindCounts[floors[i].stageId]++;
      }
      for (int row = 0; floors[i].cells != null && row < floors[i].cells.length; row++) {
        for (int col = 0; col < floors[i].cells[row].length; col++) {
          Cell cell = floors[i].cells[row][col];
          // Only cells that hold a fixture and have no linked cell are listed; cells linked to
          // another cell are left out.
          if (cell.machine != null && cell.linked == null) {
            activeObjects.addElement(cell);
            // A maxValue above 0 marks a fixture with a gauge, and such fixtures also go into
            // their floor's cellLists.
            if (cell.maxValue > 0) {
              cellLists[i].addElement(cell);
            }
          }
        }
      }
    }
    // The walking lists are built from activeObjects, so this call must come after it is complete.
    rebuildFixtureLists();
  }

  /** Puts every table's play state back to the state its row gave. */
  private void resetTables() {
    // Called by loadGame, newGame and resetToTitle before the next shop's state is set up, so each
    // of these tables starts from its row.
    for (int i = 0; i < shows.length; i++) {
      shows[i].reset();
    }
    for (int i = 0; i < floorTypes.length; i++) {
      floorTypes[i].reset();
    }
    for (int i = 0; i < strategyItems.length; i++) {
      strategyItems[i].reset();
    }
    for (int i = 0; i < fixtures.length; i++) {
      fixtures[i].reset();
    }
    for (int i = 0; i < plans.length; i++) {
      plans[i].reset();
    }
    for (int i = 0; i < characters.length; i++) {
      characters[i].reset();
    }
    for (int i = 0; i < trophies.length; i++) {
      trophies[i].reset();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Helpers

  /** A random number from 0 to n - 1. */
  public static int randomInt(int n) {
    // An n of 0 or less gives 0 where Random.nextInt would throw, and randomInt(1) always gives 0.
    return n <= 0 ? 0 : random.nextInt(n);
  }

  /** The rows sorted by index, lowest first; rows of the same index keep their order. */
  public static Object[] sort(Object[] rows) {
    // An insertion sort on a copy: the array passed in keeps its order. The strict > keeps rows of
    // equal index in their order. Example: indexes [3, 1, 3, 0] give [0, 1, 3, 3], with the two 3s
    // as they came. Every row must be a GameObject, or the cast throws.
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
    // Compares the cross products of the two direction vectors in long, so coordinates near the
    // int range cannot overflow. Example: (0,0)-(2,4) and (1,1)-(2,3) give 2 * 2 == 4 * 1, so they
    // are parallel. A line of zero length counts as parallel to every line.
    return (long) (x2 - x1) * (y4 - y3) == (long) (y2 - y1) * (x4 - x3);
  }

  /**
   * A plain stand-in for the game's server, which is not here: it takes what is sent and answers
   * that the newest version is this one (the answer's second line, as the loading scene reads it).
   */
  public static byte[] fetchResponse(String user, String score) throws IOException {
    // The answer is the bytes of two lines, "0" and VERSION; user and score are not read.
    return ("0\n" + VERSION).getBytes();
  }

  public static String getNetworkErrorMessage() {
    return "通信に失敗しました。\n電波の良い所で\n再度お試し下さい。";
  }

  /** Whether the scene is the one on top, with no message box over it. */
  public static boolean isFocused(Scene scene) {
    // Any screen flag other than 0 counts as a box over the scene; with no Screen yet, only the
    // top scene is compared.
    SceneManager manager = SceneManager.current();
    Screen screen = Screen.getInstance();
    return manager != null && manager.getCurrentScene() == scene && (screen == null || screen.getFlags() == 0);
  }

  // ---------------------------------------------------------------------------------------------
  // Drawing

  /** The default text of every scene: 12 pixels, black. */
  public static void drawOverlay(Graphics g) {
    // Scenes call this before their text, so every scene starts from the same size and colour.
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
    // Each part is seven shorts (x, y, width, height, image index, source x, source y), as this
    // code reads them, and only the drawn width is cut. With max 0 or less nothing is drawn, and
    // value is held within 0..max. Example: a 40-pixel part at value 30 of max 120 draws 10
    // pixels.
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
    // For a mirrored draw the frame is copied with every part's image index set to 0, so the
    // one-image array serves every part. The copy is then drawn as frame 0 of a new TileSprite
    // with flag 1.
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
    // Only the image index of part 0 (its entry [1]) is read; the region and the size come from
    // the caller.
    int[] part = animation.getFrame(frame, 0);
    g.drawImage(getInstance().imageSetMain.images[part[1]], x, y, w, h, sx, sy, sw, sh);
  }

  /**
   * A window w x h centred on the 240 x 240 screen and lowered by y / 2, with its title on a bar
   * at the top (its callers draw the title's arrows at top + 7 and their lines from top + 18).
   */
  public void drawTitledBox(Graphics g, int w, int h, int y, String title) {
    // Example: w 200, h 100, y 20 give left 20 and top 80. The dark bar is the 18 pixels above the
    // light body, which starts at top + 18, and the title is centred on x 120 at top + 9.
    int left = 120 - w / 2;
    int top = 120 - h / 2 + y / 2;
    g.setColor(40, 60, 140);
    g.fillRect(left, top, w, h);
    g.setColor(250, 246, 232);
    g.fillRect(left + 2, top + 18, w - 4, h - 20);
    g.setColor(255, 255, 255);
    g.drawString(title, 120, top + 9, 34);
  }

  /** A framed panel from (x1, y1) to (x2, y2). */
  public void drawFrame(Graphics g, int x1, int y1, int x2, int y2) {
    // A one-pixel border: the dark rectangle, then the light one inset by 1 on every side. x2 - x1
    // and y2 - y1 must be at least 2 for the inside to have any size.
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
    // The sign is dropped, and only the last `digits` digits are kept: 12345 with digits 3 draws
    // 345. Example with anchor 4 at x 100: the three digits start at 79, and the glyphs sit at 79,
    // 86 and 93.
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

  // ---------------------------------------------------------------------------------------------
  // The shop floor: people, fixtures and the selection

  /** The floor on show. */
  public int currentFloor;
  /** The cell under the floor's cursor, or null. */
  public Cell cursorCell;
  /** The fixture being moved (floor mode 3), or null. */
  public Cell movingCell;
  /** The cell whose hint card shows, or null. */
  public Cell tooltipCell;
  /** The cell the floor's view keeps in sight, or null. */
  public Cell targetCell;
  /** The staff of each floor. */
  public Unit[][] floorStaff;
  /** Per floor, the one who rides the elevator there. */
  public Unit[] elevatorRiders;
  /** Per floor, the pair of passers-by who idle and cheer there. */
  public Unit[][] floorPassersBy;
  /** The passers-by of the street floor, reused one after another; each idle at action 0. */
  public Unit[] customerSlots;
  /** Customers on their way in or in the shop. */
  public Vector shopCustomers = new Vector();
  /** Every placed fixture, in the order they were placed. */
  public Vector activeObjects = new Vector();
  /** The people who may come to the shop as customers. */
  public Vector potentialCustomers = new Vector();
  /** Cells with stock on order. */
  public Vector cellQueue = new Vector();
  /** Per floor, the fixtures that show a gauge. */
  public Vector[] cellLists;
  /** Open floors of each floor type. */
  public int[] kindCounts;
  /** Totals of the last frame's step: customers in the shop, and per floor. */
  public int activeCount;
  /**
   * One entry per floor; refreshPlaced makes it anew, all zero, whenever it lists the fixtures.
   */
  public int[] cooldowns2;
  /** Whether the shop opened today (set at 10:00, cleared at night). */
  public boolean openedToday;
  /** The night dimming of the floor, the opacity the outside is drawn with: 255 by day, 128 at night. */
  public int brightness = 255;

  /** Sets the cell under the floor's cursor; null clears it. */
  public void setCurrentUnit(Cell cell) {
    cursorCell = cell;
  }

  /** Shows the hint card of the cell; null hides it. */
  public void updateTooltip(Cell cell) {
    tooltipCell = cell;
  }

  /** Keeps the cell in sight on the floor. */
  public void setTarget(Cell cell) {
    targetCell = cell;
  }

  /** Puts the unit last among everyone on the floors, so it draws and moves after the others. */
  public void moveToEnd(Unit unit) {
    // Removing and adding again shifts the index of every unit that came after it. Anything
    // holding a floorPeople index then points elsewhere; writeUnits looks the indexes up afresh at
    // each save.
    floorPeople.removeElement(unit);
    floorPeople.addElement(unit);
  }

  /** Takes the unit off every list of people. */
  public void removeUnit(Unit unit) {
    // Only floorPeople loses the unit, and the unit arrays are not touched. writeUnits needs every
    // unit those arrays hold to be in floorPeople.
    floorPeople.removeElement(unit);
  }

  /** The index of the unit among everyone on the floors, -1 when it is not there. */
  public int indexOfTarget(Unit unit) {
    return floorPeople.indexOf(unit);
  }

  /** The registers placed in the shop (fixture kinds 36 and 37). */
  public int countSpecialActors() {
    // Counts over activeObjects as refreshPlaced last built it. Kinds 36 and 37 are also the ones
    // rebuildFixtureLists files under cellsB.
    int count = 0;
    for (int i = 0; i < activeObjects.size(); i++) {
      Cell cell = (Cell) activeObjects.elementAt(i);
      if (cell.machine != null && (cell.machine.kind == 36 || cell.machine.kind == 37)) {
        count++;
      }
    }
    return count;
  }

  /** The floors that are open. */
  public int openBattleCount() {
    // Every entry of floors must be set here. checkTrophies reads more than one open floor as a
    // floor added beside the street floor.
    int count = 0;
    for (int i = 0; i < floors.length; i++) {
      if (floors[i].active) {
        count++;
      }
    }
    return count;
  }

  /** The shelves placed (棚設置 in the shop info): fixtures of the shelf tab (phase 0). */
  public int countIdleActors() {
    // phase is the fixture's buy-list tab, as sumUpkeep also reads it, and tab 0 holds the
    // shelves.
    int count = 0;
    for (int i = 0; i < activeObjects.size(); i++) {
      Cell cell = (Cell) activeObjects.elementAt(i);
      if (cell.machine != null && cell.machine.phase == 0) {
        count++;
      }
    }
    return count;
  }

  /** The staff of every floor (店員数 in the shop info). */
  public int countSquadMembers() {
    // Every floor's staff array must be set. newGame gives each floor an empty one, and loadGame
    // reads one per floor.
    int count = 0;
    for (int i = 0; i < floorStaff.length; i++) {
      count += floorStaff[i].length;
    }
    return count;
  }

  /** The products of a maker. */
  public Vector collectUnitsFor(EventScript maker) {
    // Products are matched to the maker by identity (==), in the order of clothes.
    Vector products = new Vector();
    for (int i = 0; i < clothes.length; i++) {
      if (clothes[i].stage == maker) {
        products.addElement(clothes[i]);
      }
    }
    return products;
  }

  /** The jobs found (職業発見 in the shop info, as the clear points count them). */
  public int countItems() {
    // Counts the jobs whose hidden flag is set.
    int count = 0;
    for (int i = 0; i < jobs.length; i++) {
      if (jobs[i].hidden) {
        count++;
      }
    }
    return count;
  }

  /** The products found (商品発見 in the shop info): those in the lineup. */
  public int countRoutes() {
    int count = 0;
    for (int i = 0; i < clothes.length; i++) {
      if (clothes[i].ready) {
        count++;
      }
    }
    return count;
  }

  /** The trophies won (ﾄﾛﾌｨｰ数 in the shop info): those with a date. */
  public int countMissions() {
    // selectedRow holds the year a trophy was won (set by checkTrophies) and is -1 until then.
    int count = 0;
    for (int i = 0; i < trophies.length; i++) {
      if (trophies[i].selectedRow != -1) {
        count++;
      }
    }
    return count;
  }

  /**
   * Wins each trophy whose rule (trophy.txt, by row) the shop now meets: 0 a piece sold (the
   * pieces sold, values[159]), 1 a hundred visits (累計来客: the customers' visits), 2 money of
   * ten million yen, 3 a floor opened beside the street floor (増築). A trophy won keeps its year
   * and month (selectedRow, selectedCol), is new (locked) until the trophy room is left, and a
   * secret one is listed from then on. Run at each sale and visit, and once a game hour.
   */
  public void checkTrophies() {
    // Only customers (stateKind 0) add their visits; staff visits are not counted.
    int visits = 0;
    for (int i = 0; i < characters.length; i++) {
      visits += characters[i].stateKind == 0 ? characters[i].visitCount : 0;
    }
    // met[r] tells whether rule r holds now, and each trophy reads the entry of its own rule
    // index. Example: money of 12,000,000 yen with one open floor and nothing sold meets rule 2
    // only.
    boolean[] met = {playRecord.values[159] > 0, visits >= 100, playRecord.amounts[0] >= 10000000L, openBattleCount() > 1};
    for (int i = 0; i < trophies.length; i++) {
      // A trophy is won once: -1 means not yet won, and winning sets selectedRow to the year, so
      // the test fails from then on.
      if (trophies[i].selectedRow == -1 && met[trophies[i].index]) {
        trophies[i].selectedRow = playRecord.values[4];
        trophies[i].selectedCol = playRecord.values[5];
        trophies[i].locked = true;
        trophies[i].removed = false;
        trophies[i].unlocked = true;
        trophies[i].releaseSlot();
      }
    }
  }

  /** The customers found (住民発見 in the shop info, as the clear points count them). */
  public int countActiveAgents() {
    int count = 0;
    for (int i = 0; i < characters.length; i++) {
      if (characters[i].stateKind == 0 && characters[i].isLocked) {
        count++;
      }
    }
    return count;
  }

  /** The mean cleanliness (清潔平均 in the shop info). */
  public int getAverageSample() {
    return getCleanliness();
  }


  // ---------------------------------------------------------------------------------------------
  // Economy: the clock, money and the ledger, the shop's scales, ratings and the month's end
  //
  // Where the play record keeps them (playRecord.values / playRecord.amounts):
  //   values  [4] year (0 = the first), [5] month 0-11 (0 = January), [6] day 0-3, [7] seconds of
  //           the day, [9] the year-15 end has been shown, [17] background-music level, [19] info
  //           panel phase (-1 none), [26]/[28] medals earned this (fiscal) year / this month,
  //           [27]/[29] visitors this year / this month, [37] warehouse size, [38]/[39] accuracy
  //           of the weather / economy forecast in percent, [41] cleaner option, [52] 店舗 lists
  //           流行情報 (set when the first month closes), [53] agent in training (-1 none);
  //           and, kept by these members only: [150] medals owned, [151] brand, [152] popularity,
  //           [153] penalty (the three 0..1000), [154] the hour count the cleaning crew stays to,
  //           [155] the customer bonus of running shop events, [156] staff level-ups, [157] the
  //           month the monthly ledger belongs to (year * 12 + month + 1; 0 = not yet set), [158]
  //           the year-15 end has been counted in the high-score record.
  //   amounts [0] money, [5] this month's balance, [6..11] this year's income and [12..17] this
  //           year's expense, [18..23] this month's income and [24..29] this month's expense, by
  //           row 0 商品, 1 設備, 2 ﾃﾅﾝﾄ, 3 ｲﾍﾞﾝﾄ, 4 人件費, 5 設置費 (the profit table's rows),
  //           [30] the best month's balance.
  // A money kind k (1..6) of addMoney/chargeMoney is ledger row k - 1; kind 0 moves money only.
  // The fiscal year starts in April (month 3): resetCounters clears the year's columns then.

  private static final int V_MEDALS = 150;
  private static final int V_BRAND = 151;
  private static final int V_POPULARITY = 152;
  private static final int V_PENALTY = 153;
  private static final int V_CLEANING_UNTIL = 154;
  private static final int V_EVENT_BONUS = 155;
  private static final int V_LEVEL_UPS = 156;
  private static final int V_LEDGER_MONTH = 157;
  private static final int V_FINISH_COUNTED = 158;
  private static final int A_MONTH_BALANCE = 5;
  private static final int A_YEAR_INCOME = 6;
  private static final int A_YEAR_EXPENSE = 12;
  private static final int A_MONTH_INCOME = 18;
  private static final int A_MONTH_EXPENSE = 24;
  private static final int A_BEST_MONTH = 30;
  /** Each of the three shop scales (brand, popularity, penalty) runs from 0 to this. */
  private static final int SCALE_MAX = 1000;
  /** Hours the cleaning crew stays after it is called. */
  private static final int CREW_HOURS = 2;

  /** Seconds the clock moves per update in 7-9, 9-12, 12-17, 17-20, 20-22 and the other hours. */
  public static final int morningSeconds = 20;
  public static final int noonSeconds = 10;
  public static final int afternoonSeconds = 10;
  public static final int eveningSeconds = 10;
  public static final int nightSeconds = 20;
  public static final int lateSeconds = 120;
  /** The most customer slots busy at once in each of the same periods. */
  public static final int morningCustomerCap = 2;
  public static final int noonCustomerCap = 4;
  public static final int afternoonCustomerCap = 6;
  public static final int eveningCustomerCap = 5;
  public static final int nightCustomerCap = 2;
  public static final int lateCustomerCap = 0;
  /** Percent chance per update that a free customer slot is filled. */
  public static final int customerSpawnChance = 20;

  /**
   * The cleanliness under which the cleaning crew is called at 8:00 and 17:00, by cleaner option
   * (values[41]; one entry per GameState.cleanerOptions): never, under 30, under 50, under 70.
   */
  public static final int[] rateThresholds = {0, 30, 50, 70};
  /** The season of each month (0 spring .. 3 winter), as getLevelLimit gives it; assignRanks. */
  public static final int[] itemTypes = {3, 3, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3};
  /** Percent odds of 快晴, 晴れ, くもり, 雨 in each season, for the weather plan. */
  private static final int[][] WEATHER_ODDS = {{25, 35, 25, 15}, {30, 30, 15, 25}, {30, 35, 20, 15},
      {15, 35, 30, 20}};

  /** Profit of the last twelve months, the oldest first: [11] is the month that ended last. */
  public long[] monthlyProfits = new long[12];
  /** The weather of each month of this year: 0 快晴, 1 晴れ, 2 くもり, 3 雨. */
  public int[] weatherPlan = new int[12];
  /** The economy of each month of this year: 0 バブル, 1 好景気, 2 ふつう, 3 不景気. */
  public int[] economyPlan = new int[12];
  /** The forecast of economyPlan shown in the experts' forecast (right as often as values[39] says). */
  public int[] economyForecast = new int[12];
  /** The forecast of weatherPlan (right as often as values[38] says). */
  public int[] weatherForecast = new int[12];
  /** The shop's cleanliness taken each day at 17:00, the newest first, at most twelve. */
  public int[] cleanlinessHistory = new int[0];
  /** The background-music track that is playing, -1 before the first. */
  private int musicTrack = -1;

  // Clock

  /**
   * Seconds since midnight (values[7]). The clock's reader also closes the month once the clock
   * has passed into a new one, so the month is closed before anything reads the new month.
   */
  public int getTimeOfDay() {
    closeMonthIfDue();
    return playRecord.values[7];
  }

  /** The late period, from 22:00 to 7:00, when the clock runs fast. */
  public boolean isNight() {
    // Example: 79,200 seconds (22:00) gives hour 22, which is night; 25,200 seconds (7:00) gives
    // hour 7, which is day.
    int hour = getTimeOfDay() / 3600;
    return hour >= 22 || hour < 7;
  }

  /** The season of the current month: 0 spring (March-May), 1 summer, 2 autumn, 3 winter. */
  public int getLevelLimit() {
    return seasonOf(playRecord.values[5]);
  }

  private static int seasonOf(int month) {
    // Shifts the months so that March comes first, then takes quarters of the year. Example: month
    // 2 (March) gives 12 % 12 / 3 = 0, spring; month 11 gives 21 % 12 / 3 = 3, winter; month 0
    // gives 10 / 3 = 3, winter as well.
    return (month + 10) % 12 / 3;
  }

  /** The year the shop is in, counted from 1 ("<n>年目"). */
  public int getAdjustedLevel() {
    return playRecord.values[4] + 1;
  }

  /** Hours since the shop opened, counting 4 days a month and 12 months a year. */
  private int absoluteHour() {
    int[] v = playRecord.values;
    // A month has 4 days here, so the hour count keeps climbing across days, months and years.
    // Example: year 0, month 1, day 2 at 9:00 gives ((0 + 1) * 4 + 2) * 24 + 9 = 153.
    return ((v[4] * 12 + v[5]) * 4 + v[6]) * 24 + v[7] / 3600;
  }

  // Weather, ranks and panels

  /** This month's weather as the shop floor shows it: 0 快晴 .. 3 雨, and 4 雪 for rain in winter. */
  public int getStatA() {
    // Reads this month's plan. Snow is never stored in weatherPlan: it exists only in this
    // reading, so forecasts and labels still use 0..3.
    int weather = weatherPlan[playRecord.values[5]];
    if (weather == 3 && getLevelLimit() == 3) {
      return 4;
    }
    return weather;
  }

  /** The contests the shop is registered in this round; the rank badge blinks while any are. */
  public int getStatC() {
    // pending marks a contest the shop is entered in this round.
    int count = 0;
    for (int i = 0; i < contests.length; i++) {
      if (contests[i].pending) {
        count++;
      }
    }
    return count;
  }

  /** The medals the shop owns. */
  public int getStatD() {
    return playRecord.values[V_MEDALS];
  }

  /** The phase of the morning info panel (values[19]): -1 closed, 0..3 its pages. */
  public int getStatF() {
    return playRecord.values[19];
  }

  /**
   * The shop's best place this round among the contests it is registered in;
   * Integer.MAX_VALUE (圏外) while it has no place.
   */
  public int getTimerPoints() {
    // result is the shop's place, and lower is better. MAX_VALUE stays when no pending contest has
    // a lower one.
    int best = Integer.MAX_VALUE;
    for (int i = 0; i < contests.length; i++) {
      if (contests[i].pending && contests[i].result < best) {
        best = contests[i].result;
      }
    }
    return best;
  }

  // Sound

  /** The background-music level of the shop (values[17]). */
  public int getLevel() {
    return playRecord.values[17];
  }

  /** Sets the background-music level and starts its track. */
  public void setLevel(int level) {
    // The level is stored and then passed to playSound as a sound id, so a level is itself an id
    // of the sound set; only the ids listed in channelIds play as looping music.
    playRecord.values[17] = level;
    playSound(level);
  }

  /**
   * Plays sound id of the sound set. A looping track (one of channelIds: the background music)
   * keeps playing: it is started only when it is not the track already playing, so the shop
   * floor can ask for its music every frame. Any other id is a sound effect and plays each time.
   */
  public void playSound(int id) {
    // Example: ids 2 then 2 start track 2 once, 3 then switches to track 3, and 2 afterwards
    // starts 2 again. A sound effect leaves musicTrack as it is. A negative id, or one beyond the
    // set's ids, plays nothing, though a music id is still recorded first.
    boolean music = false;
    for (int i = 0; i < channelIds.length; i++) {
      if (channelIds[i] == id) {
        music = true;
      }
    }
    if (music) {
      if (id == musicTrack) {
        return;
      }
      musicTrack = id;
    }
    if (sound != null && id >= 0 && id < sound.ids.length) {
      SoundPlayer.getInstance().play(sound.ids[id]);
    }
  }

  // Money and the ledger

  /** Money earned: money grows and the income of kind's row (kind 0: none) is booked. */
  public void addMoney(int kind, long amount) {
    // Money changes for every kind; only kinds 1-6 reach the ledger, through book. A negative
    // amount lowers both the money and the booked income.
    playRecord.amounts[0] += amount;
    book(A_MONTH_INCOME, A_YEAR_INCOME, kind, amount);
  }

  /** Money spent: money shrinks and the expense of kind's row (kind 0: none) is booked. */
  public void chargeMoney(int kind, long amount) {
    playRecord.amounts[0] -= amount;
    book(A_MONTH_EXPENSE, A_YEAR_EXPENSE, kind, amount);
  }

  /** Money given back (the stock of a product taken off a shelf); the ledger is not touched. */
  public void addCoins(long amount) {
    playRecord.amounts[0] += amount;
  }

  /** Takes a refund off this month's and this year's product expense (row 商品). */
  public void reduceCounters(long amount) {
    // Books a negative expense on kind 1 (row 商品). Example: a refund of 500 lowers this month's
    // and this year's product expense by 500, so the month's balance rises by 500.
    book(A_MONTH_EXPENSE, A_YEAR_EXPENSE, 1, -amount);
  }

  /**
   * Kind k lands in slot base + k - 1. Example: chargeMoney(5, 80000) adds 80,000 to amounts[28]
   * and amounts[16], the 人件費 row. The month is closed first, so the entry lands in the new month.
   * The balance is then summed afresh from the month's twelve columns rather than adjusted.
   */
  private void book(int monthBase, int yearBase, int kind, long amount) {
    if (kind < 1 || kind > 6) {
      return;
    }
    closeMonthIfDue();
    playRecord.amounts[monthBase + kind - 1] += amount;
    playRecord.amounts[yearBase + kind - 1] += amount;
    long balance = 0;
    for (int i = 0; i < 6; i++) {
      balance += playRecord.amounts[A_MONTH_INCOME + i] - playRecord.amounts[A_MONTH_EXPENSE + i];
    }
    playRecord.amounts[A_MONTH_BALANCE] = balance;
  }

  /** This month's income less this month's expense (今月収支). */
  public long getMonthlyBalance() {
    closeMonthIfDue();
    return playRecord.amounts[A_MONTH_BALANCE];
  }

  /** The best month's balance so far (最高利益/月). */
  public long getTotalCash() {
    return playRecord.amounts[A_BEST_MONTH];
  }

  /**
   * Closes the month once the calendar has moved on: its balance joins the twelve months of
   * profit, the best month and the best money before the year-15 end are kept, and the month's
   * ledger, medals and visitors start again from 0; 店舗 lists 流行情報 from then on.
   */
  private void closeMonthIfDue() {
    int[] v = playRecord.values;
    // The key counts months from 1 so that 0 can mean not set. Example: year 2, month 4 gives 2 *
    // 12 + 4 + 1 = 29. The first call of a shop only records the key; a later call with a new key
    // closes the month once.
    int key = v[4] * 12 + v[5] + 1;
    if (v[V_LEDGER_MONTH] == key) {
      return;
    }
    if (v[V_LEDGER_MONTH] != 0) {
      long[] a = playRecord.amounts;
      // The twelve-month window moves left by one place, dropping the oldest month, and [11]
      // becomes the month just closed.
      System.arraycopy(monthlyProfits, 1, monthlyProfits, 0, monthlyProfits.length - 1);
      monthlyProfits[monthlyProfits.length - 1] = a[A_MONTH_BALANCE];
      if (a[A_MONTH_BALANCE] > a[A_BEST_MONTH]) {
        a[A_BEST_MONTH] = a[A_MONTH_BALANCE];
      }
      // Before the year-15 end (values[9] is 0), the best money in the system record is raised;
      // after it, the end is counted once in saveData.amounts[2], with values[158] guarding
      // against a second count.
      if (v[9] == 0) {
        if (a[0] > saveData.amounts[1]) {
          saveData.amounts[1] = a[0];
        }
      } else if (v[V_FINISH_COUNTED] == 0) {
        v[V_FINISH_COUNTED] = 1;
        saveData.amounts[2]++;
      }
      // Only this month's columns are cleared; the year's columns wait for resetCounters.
      for (int i = 0; i < 6; i++) {
        a[A_MONTH_INCOME + i] = 0;
        a[A_MONTH_EXPENSE + i] = 0;
      }
      a[A_MONTH_BALANCE] = 0;
      v[28] = 0;
      v[29] = 0;
      v[52] = 1;
    }
    v[V_LEDGER_MONTH] = key;
  }

  /** The start of the fiscal year (April): this year's columns of the ledger, medals, visitors. */
  public void resetCounters() {
    // The month is not checked here. Money and this month's columns are left untouched.
    for (int i = 0; i < 6; i++) {
      playRecord.amounts[A_YEAR_INCOME + i] = 0;
      playRecord.amounts[A_YEAR_EXPENSE + i] = 0;
    }
    playRecord.values[26] = 0;
    playRecord.values[27] = 0;
  }

  // Medals and the other counters

  /** Medals won: owned, earned this month and earned this year. */
  public void addMedals(int count) {
    playRecord.values[V_MEDALS] += count;
    playRecord.values[28] += count;
    playRecord.values[26] += count;
  }

  /** Medals paid (the callers check getStatD first); never below 0. */
  public void reduceEnergy(int count) {
    // Example: 3 owned and 5 paid leave 0, not -2. The counts of medals earned this month and this
    // year are not lowered.
    playRecord.values[V_MEDALS] = Math.max(0, playRecord.values[V_MEDALS] - count);
  }

  /** A bigger warehouse (values[37]), at most 999. */
  public void addExperience(int amount) {
    // Example: 990 plus 20 stops at 999.
    playRecord.values[37] = Math.min(999, playRecord.values[37] + amount);
  }

  /** Counts the staff's growth levels. */
  public void addLevelUps(int count) {
    playRecord.values[V_LEVEL_UPS] += count;
  }

  /** A shop event starts: its customer bonus (percent points of getTimeBonus) is added. */
  public void reserve(int bonus) {
    playRecord.values[V_EVENT_BONUS] += bonus;
  }

  /** A shop event ends: its customer bonus is taken back, never below 0. */
  public void release(int bonus) {
    // Held at 0, so an event ended twice, or ended after a reset, cannot leave a negative bonus.
    playRecord.values[V_EVENT_BONUS] = Math.max(0, playRecord.values[V_EVENT_BONUS] - bonus);
  }

  // The shop's scales: brand (funds), popularity (happiness) and penalty, each 0..1000

  public void addFunds(int amount) {
    moveScale(V_BRAND, amount);
  }

  public void spendFunds(int amount) {
    moveScale(V_BRAND, -amount);
  }

  public void addHappiness(int amount) {
    moveScale(V_POPULARITY, amount);
  }

  public void spendHappiness(int amount) {
    moveScale(V_POPULARITY, -amount);
  }

  public void addPenalty(int amount) {
    moveScale(V_PENALTY, amount);
  }

  public void reducePenalty(int amount) {
    moveScale(V_PENALTY, -amount);
  }

  private void moveScale(int index, int amount) {
    // Every scale change goes through here. Example: brand 980 plus 50 stops at 1000, and a
    // penalty of 20 less 50 stops at 0.
    playRecord.values[index] = Math.max(0, Math.min(SCALE_MAX, playRecord.values[index] + amount));
  }

  /** The shop's brand (ブランド), 0..1000: moved by the price policy and events (funds). */
  public int getBrand() {
    return playRecord.values[V_BRAND];
  }

  /**
   * The shop's popularity (話題性), 0..1000: follows the appeal of the fixtures and the price
   * policy (happiness).
   */
  public int getPopularity() {
    return playRecord.values[V_POPULARITY];
  }

  // Cleanliness and the cleaning crew

  /** The shop's cleanliness (清潔度), 0..100: the mean of the open floors' cleanliness. */
  public int getCleanliness() {
    // Floors beyond the eight entries of cleanliness are ignored, and with no open floor the shop
    // counts as fully clean (100). Example: open floors at 80 and 61 give 141 / 2 = 70.
    int sum = 0;
    int count = 0;
    for (int i = 0; floors != null && i < floors.length && i < cleanliness.length; i++) {
      if (floors[i].active) {
        sum += cleanliness[i];
        count++;
      }
    }
    return count == 0 ? 100 : sum / count;
  }

  /** Litter lying on the open floors. */
  public int sumBuildingOutput() {
    // Each open floor's Board.count is summed; resolveTurn clears the same floors, and beginDefeat
    // checks this total for zero.
    int total = 0;
    for (int i = 0; i < floors.length; i++) {
      if (floors[i].active) {
        total += floors[i].count();
      }
    }
    return total;
  }

  /** Whether the cleaning crew is at work: no litter is dropped and it is not called again. */
  public boolean isFinished() {
    // Compares absolute hours, so the crew's stay runs across midnight and across month ends. A
    // value of 0 (beginDefeat, or a new record) is never ahead of the clock.
    return absoluteHour() < playRecord.values[V_CLEANING_UNTIL];
  }

  /**
   * The cleaning crew comes (its fee is charged by the caller): it clears the litter of every
   * open floor, leaves them spotless and stays CREW_HOURS.
   */
  public void resolveTurn() {
    // Example: called at hour 153, the crew stays until 155, so isFinished is true through hours
    // 153 and 154.
    for (int i = 0; i < floors.length; i++) {
      if (floors[i].active) {
        floors[i].clear();
        if (i < cleanliness.length) {
          cleanliness[i] = 100;
        }
      }
    }
    playRecord.values[V_CLEANING_UNTIL] = absoluteHour() + CREW_HOURS;
  }

  /**
   * The cleaning is over (the crew was called with nothing to clear, or the staff cleared the
   * last litter): the crew leaves, and with no litter left the open floors are spotless.
   */
  public void beginDefeat() {
    // The floors keep their cleanliness while any litter is left anywhere; only with none left are
    // the open ones set to 100.
    playRecord.values[V_CLEANING_UNTIL] = 0;
    if (sumBuildingOutput() == 0) {
      for (int i = 0; i < floors.length && i < cleanliness.length; i++) {
        if (floors[i].active) {
          cleanliness[i] = 100;
        }
      }
    }
  }

  // Customers

  /**
   * Frames between two invitations at a time bonus of 100: 20 in a バブル, 30, 40, and 50 in a
   * 不景気 (the caller divides by getTimeBonus / 100).
   */
  public int computeRating() {
    // Reads this month's economy level (0..3), so the wait grows by 10 frames for each level.
    return 20 + 10 * economyPlan[playRecord.values[5]];
  }

  /**
   * The pull of the shop in percent: 50, plus a tenth of the popularity, a twentieth of the brand
   * and the bonus of the running shop events.
   */
  public int getTimeBonus() {
    // Example: popularity 600, brand 400 and no events give 50 + 60 + 20 = 130, so a rating of 40
    // frames becomes 40 * 100 / 130, about 30.
    return 50 + getPopularity() / 10 + getBrand() / 20 + playRecord.values[V_EVENT_BONUS];
  }

  /**
   * Rebuilds the list of customers who may be invited (potentialCustomers): the customers who come to
   * the shop (stateKind 0, isLocked) and like some cell, the keenest first (by their best cell's
   * rank). With all, each customer's cells are rebuilt first from the placed fixtures.
   */
  public void rebuildOrder(boolean all) {
    // An insertion into a list kept in falling rank: a new customer goes before the first one of
    // lower rank, and after those of equal rank, so among equal ranks the earlier character stays
    // first. Example: with ranks 5 and 3 listed, a new 4 goes between them.
    potentialCustomers.removeAllElements();
    for (int i = 0; i < characters.length; i++) {
      Character agent = characters[i];
      if (agent == null || agent.stateKind != 0) {
        continue;
      }
      if (all) {
        agent.rebuildParticipants();
      }
      // A customer with no liked cell is left out, because the first element of that list is read
      // below.
      if (!agent.isLocked || agent.eligibleParticipants.size() == 0) {
        continue;
      }
      // Only the first liked cell's rank decides; eligibleParticipants is taken with the best cell
      // first.
      int rank = ((Cell) agent.eligibleParticipants.firstElement()).getRank(true);
      int at = potentialCustomers.size();
      for (int j = 0; j < potentialCustomers.size(); j++) {
        Character other = (Character) potentialCustomers.elementAt(j);
        if (rank > ((Cell) other.eligibleParticipants.firstElement()).getRank(true)) {
          at = j;
          break;
        }
      }
      potentialCustomers.insertElementAt(agent, at);
    }
  }

  // Upkeep

  /** Monthly upkeep (維持/月) of the placed fixtures of buy-list tab 0, the clothes shelves. */
  public long sumValueType0() {
    return sumUpkeep(0);
  }

  /** Monthly upkeep of the fixtures of tab 1, the equipment. */
  public long sumValueType1() {
    return sumUpkeep(1);
  }

  /** Monthly upkeep of the fixtures of tab 2, the tenants. */
  public long sumValueType2() {
    return sumUpkeep(2);
  }

  /** Monthly upkeep of every placed fixture. */
  public long sumAllValues() {
    return sumUpkeep(-1);
  }

  /** The upkeep of the placed fixtures of one buy-list tab (-1 all); a fixture counts once. */
  private long sumUpkeep(int tab) {
    // A cell with no link, or one linked to itself, counts; limit is read as the monthly upkeep,
    // and tab is matched against the fixture's phase.
    long total = 0;
    for (int i = 0; i < activeObjects.size(); i++) {
      Cell cell = (Cell) activeObjects.elementAt(i);
      if (cell.machine != null && (cell.linked == null || cell.linked == cell)
          && (tab == -1 || cell.machine.phase == tab)) {
        total += cell.machine.limit;
      }
    }
    return total;
  }

  /** The staff's monthly pay (人件費): each employed member's salary. */
  public long sumGridValue() {
    // Members that are looping, or have no board, draw no pay; the board's displayLevel is read as
    // the salary.
    long total = 0;
    for (int row = 0; row < floorStaff.length; row++) {
      for (int col = 0; col < floorStaff[row].length; col++) {
        Unit member = floorStaff[row][col];
        if (member != null && member.board != null && !member.looping) {
          total += member.board.displayLevel;
        }
      }
    }
    return total;
  }

  /** The cheapest floor type that can be built (増築, 改築: "<n>万円〜"); 0 when there is none. */
  public int findEarliestReady() {
    // thresholdPercent is read as a floor type's price, and only enabled types take part.
    int cheapest = Integer.MAX_VALUE;
    for (int i = 0; i < floorTypes.length; i++) {
      if (floorTypes[i].enabled && floorTypes[i].thresholdPercent < cheapest) {
        cheapest = floorTypes[i].thresholdPercent;
      }
    }
    return cheapest == Integer.MAX_VALUE ? 0 : cheapest;
  }

  // Makers

  /** Pieces of the maker's clothes sold since the last maker award (month 7). */
  public int getTotalFor(EventScript maker) {
    int total = 0;
    for (int i = 0; i < clothes.length; i++) {
      if (clothes[i] != null && clothes[i].stage == maker) {
        total += clothes[i].totalB;
      }
    }
    return total;
  }

  /** After the maker award: every product's count of pieces sold starts again. */
  public void updateAllCities() {
    for (int i = 0; i < clothes.length; i++) {
      if (clothes[i] != null) {
        clothes[i].resetTotalB();
      }
    }
  }

  /**
   * The makers' popularity ranking for the new quarter (メーカー人気ランキング): a maker scores
   * its on-sale clothes of the season (each worth 1 + its in-season bonus) and a tenth of its
   * pieces sold, plus a little luck; bestTime keeps the previous place, bestScore the new one.
   */
  public void assignRanks(int season) {
    // A product counts for every maker it matches by identity, scoring 1 + slotF when it is on
    // sale (ready and not hidden) in that season (slotE).
    int[] scores = new int[makers.length];
    for (int i = 0; i < clothes.length; i++) {
      game.data.Unit product = clothes[i];
      if (product != null && product.ready && !product.hidden && product.slotE == season) {
        for (int m = 0; m < makers.length; m++) {
          if (makers[m] == product.stage) {
            scores[m] += 1 + product.slotF;
          }
        }
      }
    }
    for (int m = 0; m < makers.length; m++) {
      // Luck adds 0 to 4. Example: three in-season products with slotF 1 and 250 pieces sold score
      // 3 * 2 + 25 = 31, plus luck.
      scores[m] += getTotalFor(makers[m]) / 10 + randomInt(5);
    }
    for (int m = 0; m < makers.length; m++) {
      int place = 1;
      for (int n = 0; n < makers.length; n++) {
        // A place is 1 plus the number of makers scoring more, and a tie goes to the earlier
        // maker, so the places run 1..n with none shared. Example: scores 10, 12, 10 give places
        // 2, 1, 3.
        if (scores[n] > scores[m] || scores[n] == scores[m] && n < m) {
          place++;
        }
      }
      makers[m].bestTime = makers[m].bestScore;
      makers[m].bestScore = place;
    }
  }

  // Weather, economy and their forecasts

  /**
   * Plans the weather of the year by the odds of each month's season. Without all, the current
   * month keeps the weather already shown.
   */
  public void rebuildPlanA(boolean all) {
    // Each month rolls 0..99 and walks its season's odds, taking each away until the roll falls
    // inside one; the last level takes whatever is left. Example in spring {25, 35, 25, 15}: roll
    // 70 passes 25 (45 left), passes 35 (10 left) and lands on くもり (2).
    for (int m = 0; m < 12; m++) {
      if (!all && m == playRecord.values[5]) {
        continue;
      }
      int[] odds = WEATHER_ODDS[seasonOf(m)];
      int roll = randomInt(100);
      int weather = 0;
      while (weather < odds.length - 1 && roll >= odds[weather]) {
        roll -= odds[weather];
        weather++;
      }
      weatherPlan[m] = weather;
    }
  }

  /**
   * Plans the economy of the next twelve months as a walk of one level at most a month, from
   * the current month's (or from ふつう with all, which also sets the current month).
   */
  public void rebuildPlanB(boolean all) {
    // Each step falls a level with odds 1 in 4, rises with 1 in 4 and stays with 2 in 4, held
    // within 0..3. The walk wraps past December. Example: from month 10 it fills months 11, 0, 1
    // and on to 9, and leaves month 10 as it is unless all is set.
    int month = playRecord.values[5];
    if (all) {
      economyPlan[month] = 2;
    }
    int level = economyPlan[month];
    for (int step = 1; step < 12; step++) {
      int roll = randomInt(4);
      if (roll == 0 && level > 0) {
        level--;
      } else if (roll == 1 && level < 3) {
        level++;
      }
      economyPlan[(month + step) % 12] = level;
    }
  }

  /** The weather forecast: each month other than this one is right as often as values[38] says. */
  public void setStatFromFlagA(int month) {
    forecast(weatherPlan, weatherForecast, playRecord.values[38], month);
  }

  /** The economy forecast: each month other than this one is right as often as values[39] says. */
  public void setStatFromFlagB(int month) {
    forecast(economyPlan, economyForecast, playRecord.values[39], month);
  }

  /**
   * A wrong forecast is always another level, because adding 1 to 3 and wrapping by 4 never comes
   * back to the plan's own. Example: plan 2 with an extra 2 gives (2 + 1 + 2) % 4 = 1. The given
   * month is always right.
   */
  private static void forecast(int[] plan, int[] forecast, int accuracy, int month) {
    for (int m = 0; m < plan.length; m++) {
      if (m == month || randomInt(100) < accuracy) {
        forecast[m] = plan[m];
      } else {
        forecast[m] = (plan[m] + 1 + randomInt(3)) % 4;
      }
    }
  }

  // Training

  /**
   * The timed effects of a frame: the notices count down, and once the training of the agent in
   * values[53] is done (its stage ends in state 9, which starts event 89; the floor moves the
   * training on) no agent is in training.
   */
  public void advanceTimedEffects() {
    // The notices count down first, so they age even when no one is in training.
    countDownNotices();
    int trainee = playRecord.values[53];
    if (trainee < 0 || trainee >= characters.length) {
      return;
    }
    Character agent = characters[trainee];
    // A trainee whose training is gone, or whose stage has reached state 9, is cleared. An index
    // outside characters leaves values[53] as it is.
    if (agent.training == null || agent.training.state == 9) {
      playRecord.values[53] = -1;
    }
  }

  // The high-score record (system record: amounts [0] best clear points, [1] best money before
  // the year-15 end, [2] shops that reached the year-15 end, [3] times the high score was beaten)

  /** The best clear points (最高クリアポイント). */
  public long getTotalScore() {
    return saveData.amounts[0];
  }

  /** A new best clear points; counts the times the high score was beaten. */
  public void setTotalScore(long score) {
    // The old best is not compared here, and each call adds one to the count of times the high
    // score was beaten.
    saveData.amounts[0] = score;
    saveData.amounts[3]++;
  }

  /** The best money up to the year-15 end (15年までの最高資金). */
  public long getTotalTime() {
    return saveData.amounts[1];
  }

  /** The shops that reached the year-15 end. */
  public long getTotalCount() {
    return saveData.amounts[2];
  }

  /** The times the high score was beaten. */
  public long getTotalWon() {
    return saveData.amounts[3];
  }

  // ---------------------------------------------------------------------------------------------
  // Colours (Graphics.rgb values). Text colours are dark and fills light, so that text stays
  // readable on the light placeholder panels; colorCream and colorWhite are the two light text
  // colours, drawn on the dark fills the scenes paint themselves (blue plates, tabs).

  /** Main text: names, values, button labels. (textColor, colorBlack as text.) */
  public static int colorGray = Graphics.rgb(48, 48, 48);
  /** Body text of messages and descriptions. */
  public static int colorText = Graphics.rgb(24, 24, 24);
  /** Darkest text (a season's trend, a contest's rank). */
  public static int colorDarkText = Graphics.rgb(16, 16, 16);
  /** Values next to their labels (gender, medals owned). */
  public static int valueColor = Graphics.rgb(32, 32, 32);
  /** A product's name over its card. */
  public static int colorName = Graphics.rgb(32, 32, 32);
  /** A menu label that is not selected (drawn over colorShadow). */
  public static int colorNormal = Graphics.rgb(40, 40, 40);
  /** The one-pixel shadow under a menu label that is not selected. */
  public static int colorShadow = Graphics.rgb(176, 176, 176);
  /** Labels of value rows: 場所, 商品, ﾒﾀﾞﾙ, stat names. */
  public static int colorBlue = Graphics.rgb(36, 76, 160);
  /** The selected row's text where the others are colorBlue. */
  public static int colorSelected = Graphics.rgb(200, 70, 0);
  /** Captions: 天気, 景気, a price the shop can pay. (colorAffordable.) */
  public static int colorLabel = Graphics.rgb(96, 64, 32);
  /** Captions of the status panels: 今月利益, ｲﾍﾞﾝﾄ. */
  public static int colorCaption = Graphics.rgb(72, 52, 32);
  /** Labels of the product page's value cells. */
  public static int labelColor = Graphics.rgb(60, 60, 110);
  /** Hints under a list and the raw numbers shown online. (subColor, colorHint.) */
  public static int colorNotice = Graphics.rgb(0, 104, 112);
  /** A second colour for body text (the older of two descriptions). */
  public static int colorSubText = Graphics.rgb(88, 88, 88);
  /** Dimmed text and the box of a locked entry: 契約してません. */
  public static int colorDim = Graphics.rgb(128, 128, 128);
  /** Muted text: ？？？？？, 設置済. */
  public static int colorMuted = Graphics.rgb(140, 140, 140);
  /** Text of an entry that is not available: ―年―月, 圏外. */
  public static int colorDisabled = Graphics.rgb(150, 150, 150);
  /** Month labels of the forecast rows. */
  public static int colorAccent = Graphics.rgb(120, 40, 120);
  /** 最大: a talent at its last level. */
  public static int colorMax = Graphics.rgb(210, 60, 0);
  /** 親密: a maker the shop is close to. */
  public static int colorPink = Graphics.rgb(220, 60, 130);
  /** Income column of the accounts. */
  public static int colorIncome = Graphics.rgb(30, 90, 200);
  /** Expense column of the accounts. */
  public static int colorExpense = Graphics.rgb(200, 40, 60);
  /** A warning line under the cursor (もう少し親密になれたら…). */
  public static int colorWarn = Graphics.rgb(200, 40, 40);
  /** A price the shop cannot pay. (colorUnaffordable.) */
  public static int colorWarning = Graphics.rgb(210, 30, 30);
  /** 製造中止中です, a cost above the funds. */
  public static int colorRed = Graphics.rgb(220, 0, 0);
  /** お客がいません and the other alerts of the floor panel. */
  public static int colorAlert = Graphics.rgb(200, 40, 40);
  /** A negative monthly balance. */
  public static int negativeColor = Graphics.rgb(220, 30, 30);
  /** Light text on the scenes' own dark plates (prize labels, the selected tab). */
  public static int colorCream = Graphics.rgb(255, 248, 220);
  /** Light text of a tab that is not selected. */
  public static int colorWhite = Graphics.rgb(255, 255, 255);
  /** Fill of a button under its dark label (了解, 交渉する). (colorDark, colorPanel.) */
  public static int colorFill = Graphics.rgb(255, 236, 170);
  /**
   * The cursor: fill of the selected row or button under dark text, and the text of a selected
   * menu label over colorHighlightShadow. (colorCursor, cursorColor, selectColor, colorBlack as a
   * fill, colorWhite as a fill.)
   */
  public static int colorHighlight = Graphics.rgb(255, 178, 102);
  /** The one-pixel shadow under a selected menu label. */
  public static int colorHighlightShadow = Graphics.rgb(120, 56, 0);
  /** The selected customer row of the floor's list. */
  public static int colorRow = Graphics.rgb(255, 214, 160);
  /** Column headers of the floor's list and the header bar of a floor type. */
  public static int colorHeader = Graphics.rgb(110, 150, 215);

  // ---------------------------------------------------------------------------------------------
  // Label tables

  /** The seasons, by getLevelLimit(). */
  public static String[] seasonNames = {"春", "夏", "秋", "冬"};
  /** The weather of a month by its level (sprite 48's frame): 0 best. (rateLabels.) */
  public static String[] weatherLabels = {"快晴", "晴れ", "くもり", "雨"};
  /** The economy of a month by its level (sprite 47's frame): 0 best. (statusLabels.) */
  public static String[] economyLabels = {"バブル", "好景気", "ふつう", "不景気"};
  /** The colour of a weather or economy label by its level. (statusColors, rateColors.) */
  public static int[] labelColors = {Graphics.rgb(225, 70, 40), Graphics.rgb(220, 120, 0),
      Graphics.rgb(70, 110, 70), Graphics.rgb(50, 90, 200)};
  /**
   * The price policy (playRecord.values[40]): 0 and 1 sell dearer (growthTable adds to the take,
   * values[129] climbs to +20 / +10), 2 is the list price, 3 and 4 sell cheaper.
   */
  public static String[] priceOptions = {"2割高く売る", "1割高く売る", "定価で売る", "1割安く売る", "2割安く売る"};
  /**
   * The cleaner policy (playRecord.values[41], the row of rateThresholds): how dirty the shop may
   * get before a cleaner is called at 8:00 and 17:00 (30,000円 a call).
   */
  public static String[] cleanerOptions = {"呼ばない", "かなり汚れたら", "汚れたら", "少し汚れたら"};
  /** The staff policies, each 小/中/大 (Character.sizeLabels) in playRecord.values[42 + i]. */
  public static String[] staffPolicyItems = {"品出し", "掃除", "休憩", "呼び込み", "接客"};
  /**
   * The description of each price option; the entry after the last is shown on the header row,
   * with <0> the option in force.
   */
  public static String[] firstDescriptions = {"定価の2割増しで売ります。\n儲けは増えますが売れにくくなります。",
      "定価の1割増しで売ります。\n少し売れにくくなります。", "定価で売ります。",
      "定価の1割引きで売ります。\n少し売れやすくなります。", "定価の2割引きで売ります。\n儲けは減りますが売れやすくなります。",
      "今の価格設定は「<0>」です。"};
  /** The description of each cleaner option, then the header row's (<0> the option in force). */
  public static String[] secondDescriptions = {"清掃員を呼びません。\nお金はかかりません。",
      "かなり汚れたら清掃員を呼びます。", "汚れたら清掃員を呼びます。",
      "少しでも汚れたら清掃員を呼びます。\n1回3万円かかります。", "今の清掃設定は「<0>」です。"};
  /** The description of each staff policy, then the header row's. */
  public static String[] thirdDescriptions = {"商品を棚に補充する量です。", "店内を掃除する量です。",
      "店員が休憩を取る量です。", "お客を呼び込む量です。", "お客に声をかける量です。",
      "店員の働き方を決めます。"};
  /** The purchase-price classes, by costRank. */
  public static String[] priceNames = {"安い", "やや安い", "ふつう", "やや高い", "高い"};
  /**
   * The balloon shown over a coordinated customer by the success rate's fifth (0 to 20, 21 to 40,
   * ... 81 and over): drawPortrait ids.
   */
  public static int[] levelIcons = {60, 80, 109, 53, 106};
  /**
   * The balloon shown over a recoloured customer by the coordination level (its index): 0 to 10,
   * drawPortrait ids.
   */
  public static int[] levelLabels = {60, 60, 80, 80, 109, 109, 109, 53, 53, 106, 106};
  /** The item card by success tier (0 to 4): drawItemCard frames after the 44 item types. */
  public static int[] tierCards = {44, 45, 46, 47, 48};

  // ---------------------------------------------------------------------------------------------
  // Keys

  /**
   * Whether game key `key` was pressed this frame. A game key is a soft key's job: key n is the
   * soft key whose label, as the top scene shows it through setSceneParams, is sceneParams[n]
   * (GameScreen's mode 0 shows {7, 8}: 7 opens the menu, 8 the shop's window; modes 1-5 show
   * 3 on the right: back). So it is the left soft key (2097152) or the right one (4194304), gone
   * down this frame while that key carries the label of `key`.
   */
  public static boolean isFlagSet(int key) {
    // The pressed key's current label is compared with sceneParams[key], so one physical key means
    // a different game key from scene to scene. An index outside sceneParams gives false. Example:
    // with labels 7 and 8 on the soft keys, a left press makes isFlagSet(7) true and isFlagSet(8)
    // false.
    Screen screen = Screen.getInstance();
    if (screen == null || key < 0 || key >= sceneParams.length) {
      return false;
    }
    String label = sceneParams[key];
    return screen.wasPressed(2097152) && label.equals(screen.getLeftLabel())
        || screen.wasPressed(4194304) && label.equals(screen.getRightLabel());
  }

  /** isFlagSet(key), or a key of mask (Screen masks, 1048576 the select key) went down this frame. */
  public static boolean isFlagSet(int key, int mask) {
    Screen screen = Screen.getInstance();
    // mask is any set of Screen key bits, tested only when the soft-key test fails.
    return isFlagSet(key) || screen != null && screen.wasPressed(mask);
  }

  // ---------------------------------------------------------------------------------------------
  // Numbers and ranks

  /** value held within min..max. */
  public static int clampValue(int value, int min, int max) {
    // With min above max, a value below min gives min and anything else gives max.
    return value < min ? min : value > max ? max : value;
  }

  /** Groups digits from the right: 1234567 gives "1,234,567", -1200 gives "-1,200". */
  public static String formatThousands(long value) {
    // A comma goes before digit i when the digits left from i are a multiple of three. Example:
    // 1234567 puts commas before the 2 (six left) and before the 5 (three left). The sign is cut
    // from the text, so Long.MIN_VALUE also prints.
    String digits = String.valueOf(value);
    boolean negative = value < 0L;
    if (negative) {
      digits = digits.substring(1);
    }
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < digits.length(); i++) {
      if (i > 0 && (digits.length() - i) % 3 == 0) {
        result.append(',');
      }
      result.append(digits.charAt(i));
    }
    return negative ? "-" + result : result.toString();
  }

  /**
   * Yen in the Japanese way, with 億 and 万: 1250000 gives "125万円", 1234567 "123万4,567円",
   * 320000000 "3億2,000万円", 980 "980円".
   */
  public static String formatMoneyA(long value) {
    // Zero parts are left out, except that 0 itself prints as 0円. Example: 100,000,005 gives oku
    // 1, man 0 and yen 5, which prints as 1億5円. The man part is grouped too, up to 9,999万.
    boolean negative = value < 0L;
    long amount = Math.abs(value);
    long oku = amount / 100000000L;
    long man = amount / 10000L % 10000L;
    long yen = amount % 10000L;
    String text = "";
    if (oku > 0) {
      text += formatThousands(oku) + "億";
    }
    if (man > 0) {
      text += formatThousands(man) + "万";
    }
    if (yen > 0 || text.length() == 0) {
      text += formatThousands(yen);
    }
    return (negative ? "-" : "") + text + "円";
  }

  /** The plain digits of a value, as the online builds print the raw stats: 15000 gives "15000". */
  public static String formatRaw(long value) {
    return String.valueOf(value);
  }

  /** The length of a bar `length` long for value on a scale of 0..max, held within 0..length. */
  public static int scaleByRatio(int value, int max, int length) {
    // The multiplication is done in long, so value * length cannot overflow; values below 0 or
    // beyond max are held at 0 or length. Example: 500 of 999 on 48 pixels gives 24000 / 999 = 24.
    if (max <= 0) {
      return 0;
    }
    return clampValue((int) ((long) value * length / max), 0, length);
  }

  /**
   * The bar of a purchase price: the price takes the share value / (value + 5000) of the bar, so
   * 1,200円 gives a fifth and 16,000円 three quarters; it never quite fills.
   */
  public static int reduceByRate(int value, int length) {
    // Example: 1,200 gives 1200 * length / 6200, about 0.19 of the bar. The bar is half full at
    // 5,000.
    if (value <= 0) {
      return 0;
    }
    return (int) ((long) value * length / (value + 5000L));
  }

  /** The bar of a staff stat (0..999) in the 48-pixel bars of the staff pages. */
  public static int statBarWidth(int value) {
    // Example: 999 fills all 48 pixels, and 250 gives 12000 / 999 = 12.
    return scaleByRatio(value, 999, 48);
  }

  /** A rank 0 (lowest) to 4 from value on the steps given (the first step reached and beyond). */
  private static int rankOf(int value, int step1, int step2, int step3, int step4) {
    // The steps are tested from the highest, so they must rise. Example with stockRank: 650
    // reaches 600 but not 800, rank 3; 199 is rank 0.
    return value >= step4 ? 4 : value >= step3 ? 3 : value >= step2 ? 2 : value >= step1 ? 1 : 0;
  }

  /** The rank glyph (imageSetMain sprite 109's frame, 0 lowest) of a product's stock (0..999). */
  public static int stockRank(int stock) {
    return rankOf(stock, 200, 400, 600, 800);
  }

  /** The rank glyph of a product's shop price (単価, yen). */
  public static int priceRank(int price) {
    return rankOf(price, 3000, 6000, 9000, 12000);
  }

  /** The class of a purchase price (仕入値, yen), an index of priceNames. */
  public static int costRank(int cost) {
    return rankOf(cost, 1500, 3000, 6000, 10000);
  }

  /** The rank glyph of a product's pull or sell-through (集客, 売行: 0..200). */
  public static int demandRank(int demand) {
    return rankOf(demand, 40, 80, 120, 160);
  }

  /** The rank glyph of the number of products a shelf displays (陳列数). */
  public static int displayRating(int count) {
    return rankOf(count, 5, 10, 20, 30);
  }

  /** The rank glyph of a shelf's pull or sell-through (集客, 売行: 0..200). */
  public static int rating(int value) {
    return rankOf(value, 40, 80, 120, 160);
  }

  /** The rank glyph of a shelf's price (yen). */
  public static int priceRating(int price) {
    return rankOf(price, 3000, 6000, 9000, 12000);
  }

  /**
   * The glyph of a genre value (ｶｼﾞｭｱﾙ, 渋さ, 高級, ｾｸｼｰ: 0..20, negative where it works against
   * the customer): 5 for a negative value, else 0 (none) to 4 by fifths.
   */
  public static int iconIndex(int value) {
    // Example: 0 gives 0, 5 gives 1, 6 gives 2, 16 and above give 4, and -3 gives 5.
    if (value < 0) {
      return 5;
    }
    return rankOf(value, 1, 6, 11, 16);
  }

  // ---------------------------------------------------------------------------------------------
  // Numbers drawn with a number style: sprite `style` of the tileset given (fontSet), frame d the
  // digit d, frame 10 the comma, 11 the minus, 12 the plus. A prefix or suffix is another sprite
  // of the same tileset, drawn in its frame 0 (Integer.MAX_VALUE: none). Glyphs sit with their
  // top at y and follow each other GLYPH_GAP pixels apart; anchor 1 puts the first at x, 2 centres
  // the row on x, 4 ends the row at x.

  /** The frame of a number style that draws the comma. */
  private static final int FRAME_COMMA = 10;
  /** The frame that draws the minus sign. */
  private static final int FRAME_MINUS = 11;
  /** The frame that draws the plus sign. */
  private static final int FRAME_PLUS = 12;
  /** Pixels between two glyphs of a number. */
  private static final int GLYPH_GAP = 1;
  /** fontSet styles of a change: up, a big rise (at least its threshold), down. */
  private static final int STYLE_UP = 3;
  private static final int STYLE_UP_BIG = 4;
  private static final int STYLE_DOWN = 5;
  /** fontSet glyph sprites: 円 after an amount of money, 円 after a price, × before a count. */
  private static final int GLYPH_YEN = 46;
  private static final int GLYPH_PRICE_YEN = 45;
  private static final int GLYPH_TIMES = 41;

  /** The width of a frame of a sprite: from its leftmost part's left edge to the rightmost's right. */
  private static int frameWidth(TileSprite sprite, int frame) {
    // Parts may start at a negative x, so the width is the span from the leftmost edge, not the
    // right edge. A frame with no parts gives 0. Example: parts at x -2 width 6 and x 5 width 3
    // span -2..8, a width of 10.
    short[] parts = sprite.getFrame(frame);
    int left = Integer.MAX_VALUE;
    int right = Integer.MIN_VALUE;
    for (int i = 0; i + 6 < parts.length; i += 7) {
      left = Math.min(left, parts[i]);
      right = Math.max(right, parts[i] + parts[i + 2]);
    }
    return right < left ? 0 : right - left;
  }

  /** The height of a frame of a sprite, top part to bottom part. */
  private static int frameHeight(TileSprite sprite, int frame) {
    // Works like frameWidth, on y and height.
    short[] parts = sprite.getFrame(frame);
    int top = Integer.MAX_VALUE;
    int bottom = Integer.MIN_VALUE;
    for (int i = 0; i + 6 < parts.length; i += 7) {
      top = Math.min(top, parts[i + 1]);
      bottom = Math.max(bottom, parts[i + 1] + parts[i + 3]);
    }
    return bottom < top ? 0 : bottom - top;
  }

  /**
   * The glyphs of a number as pairs {sprite, frame}: the prefix, the minus, the digits (a comma
   * before each group of three when grouped), the suffix.
   */
  private static int[][] numberGlyphs(int style, int prefix, long value, int suffix, boolean grouped, int sign) {
    // A sign frame from the caller replaces the minus that a negative value would get; drawChange
    // passes the absolute value with its own sign. Example: -1234 grouped gives the prefix, minus,
    // 1, comma, 2, 3, 4, then the suffix.
    Vector glyphs = new Vector();
    if (prefix != Integer.MAX_VALUE) {
      glyphs.addElement(new int[] {prefix, 0});
    }
    if (sign != 0) {
      glyphs.addElement(new int[] {style, sign});
    } else if (value < 0L) {
      glyphs.addElement(new int[] {style, FRAME_MINUS});
    }
    String digits = String.valueOf(value);
    if (value < 0L) {
      digits = digits.substring(1);
    }
    for (int i = 0; i < digits.length(); i++) {
      if (grouped && i > 0 && (digits.length() - i) % 3 == 0) {
        glyphs.addElement(new int[] {style, FRAME_COMMA});
      }
      glyphs.addElement(new int[] {style, digits.charAt(i) - '0'});
    }
    if (suffix != Integer.MAX_VALUE) {
      glyphs.addElement(new int[] {suffix, 0});
    }
    int[][] list = new int[glyphs.size()][];
    glyphs.copyInto(list);
    return list;
  }

  /** Draws glyphs {sprite, frame} of set in a row at (x, y) placed by anchor. */
  private static void drawGlyphs(Graphics g, Tileset set, int[][] glyphs, int x, int y, int anchor) {
    // The width is summed first, with GLYPH_GAP only between glyphs, so anchors 2 and 4 can place
    // the row before it is drawn. Anchor bit 4 is tested before bit 2. Example: three glyphs 5
    // pixels wide make 17, so anchor 4 at x 100 starts at 83.
    int width = 0;
    for (int i = 0; i < glyphs.length; i++) {
      width += frameWidth(set.sprites[glyphs[i][0]], glyphs[i][1]) + (i > 0 ? GLYPH_GAP : 0);
    }
    int left = (anchor & 4) != 0 ? x - width : (anchor & 2) != 0 ? x - width / 2 : x;
    for (int i = 0; i < glyphs.length; i++) {
      TileSprite sprite = set.sprites[glyphs[i][0]];
      sprite.draw(g, left, y, set.images, glyphs[i][1]);
      left += frameWidth(sprite, glyphs[i][1]) + GLYPH_GAP;
    }
  }

  /**
   * Draws value in number style `style` of set, with the glyph sprites prefix and suffix around it
   * (Integer.MAX_VALUE: none): drawNumber(g, fontSet, 23, 20, 1, 21, ...) draws "B1F".
   */
  public static void drawNumber(Graphics g, Tileset set, int style, int prefix, long value, int suffix, int x, int y, int anchor) {
    drawNumber(g, set, style, prefix, value, suffix, x, y, anchor, false);
  }

  /** drawNumber, the digits grouped by three with commas when grouped (amounts of money). */
  public static void drawNumber(Graphics g, Tileset set, int style, int prefix, long value, int suffix, int x, int y, int anchor, boolean grouped) {
    drawGlyphs(g, set, numberGlyphs(style, prefix, value, suffix, grouped, 0), x, y, anchor);
  }

  /**
   * A number counting from `from` to `to`: at tick of ticks it shows
   * from + (to - from) * tick / ticks (tick held within 0..ticks).
   */
  public static void drawCountingNumber(Graphics g, Tileset set, int style, long from, long to, int x, int y, int anchor, int tick, int ticks) {
    drawCountingNumber(g, set, style, Integer.MAX_VALUE, from, to, Integer.MAX_VALUE, x, y, anchor, tick, ticks, false);
  }

  /** drawCountingNumber with a prefix, a suffix and comma grouping, as drawNumber. */
  public static void drawCountingNumber(Graphics g, Tileset set, int style, int prefix, long from, long to, int suffix, int x, int y, int anchor, int tick, int ticks, boolean grouped) {
    // With ticks 0 or less, the final value shows at once. Example: 0 to 1,000 over 20 ticks shows
    // 250 at tick 5, and any tick past 20 shows 1,000.
    long shown = to;
    if (ticks > 0) {
      int step = clampValue(tick, 0, ticks);
      shown = from + (to - from) * step / ticks;
    }
    drawNumber(g, set, style, prefix, shown, suffix, x, y, anchor, grouped);
  }

  /**
   * A change next to a value: "+N" in fontSet style STYLE_UP (STYLE_UP_BIG when it is at least
   * big; big -1: never), "-N" in STYLE_DOWN; nothing when value equals zero, the value that
   * means no change (the change drawn is value - zero).
   */
  public void drawChange(Graphics g, int value, int big, int zero, int x, int y, int anchor) {
    drawChange(g, value, big, zero, x, y, anchor, false);
  }

  /** drawChange; an amount of money when money (grouped, with 円 after it). */
  public void drawChange(Graphics g, int value, int big, int zero, int x, int y, int anchor, boolean money) {
    // The difference is taken in long, so value - zero cannot overflow int. Example: zero 100 and
    // big 50: value 120 draws +20 in STYLE_UP, 180 draws +80 in STYLE_UP_BIG, and 90 draws -10 in
    // STYLE_DOWN.
    long change = (long) value - zero;
    if (change == 0L) {
      return;
    }
    int style = change < 0L ? STYLE_DOWN : big >= 0 && change >= big ? STYLE_UP_BIG : STYLE_UP;
    int sign = change < 0L ? FRAME_MINUS : FRAME_PLUS;
    int suffix = money ? GLYPH_PRICE_YEN : Integer.MAX_VALUE;
    // The absolute value goes in with its own sign frame, so numberGlyphs adds no second minus.
    drawGlyphs(g, fontSet, numberGlyphs(style, Integer.MAX_VALUE, Math.abs(change), suffix, money, sign), x, y, anchor);
  }

  /** A talent's stat bonus at its last level: "+N" from x, or a plain 0 (style 1) when none. */
  public void drawStatBonus(Graphics g, int x, int y, int value) {
    // big -1 keeps any rise in STYLE_UP, and anchor 1 starts the row at x.
    if (value == 0) {
      drawNumber(g, fontSet, 1, Integer.MAX_VALUE, 0L, Integer.MAX_VALUE, x, y, 1);
    } else {
      drawChange(g, value, -1, 0, x, y, 1);
    }
  }

  /** A two-digit field of the status bar's clock (hour, minute), zero-padded, from x at y 9. */
  public static void drawCounter(Graphics g, Tileset set, int value, int x) {
    // Only the last two digits show, both in style 1 of set. Example: 7 gives 07, and 123 gives
    // 23.
    int shown = Math.abs(value) % 100;
    int[][] glyphs = {{1, shown / 10}, {1, shown % 10}};
    drawGlyphs(g, set, glyphs, x, 9, 1);
  }

  /** The shop's funds in the status bar: grouped digits ending at x (y 8), 円 after them. */
  public void drawMoney(Graphics g, Tileset set, long money, int x) {
    // The digits end at x and the 円 starts 2 pixels to its right, so a longer amount grows
    // leftward while the yen mark stays in place.
    drawNumber(g, set, 1, Integer.MAX_VALUE, money, Integer.MAX_VALUE, x, 8, 4, true);
    set.sprites[GLYPH_YEN].draw(g, x + 2, 8, set.images, 0);
  }

  /** A number of the floor panel's bottom row (陳列数: y 226), in style 1, ending at x. */
  public void drawDisplayCount(Graphics g, Tileset set, int value, int x) {
    drawNumber(g, set, 1, Integer.MAX_VALUE, value, Integer.MAX_VALUE, x, 226, 4);
  }

  /** A product sold rising from its shelf: its icon (imageSetMain sprite 23, frame) and "×amount". */
  public void drawBanner(Graphics g, int amount, int frame, int x, int y) {
    // The × glyph and the count sit 17 pixels right of the icon and 4 pixels down.
    imageSetMain.sprites[23].draw(g, x, y, imageSetMain.images, frame);
    drawNumber(g, fontSet, 8, GLYPH_TIMES, amount, Integer.MAX_VALUE, x + 17, y + 4, 1);
  }

  // ---------------------------------------------------------------------------------------------
  // Boxes and pictures

  /** Draws frame `frame` of an imageSetMain sprite at (x, y). */
  public static void drawFrames(Graphics g, int x, int y, TileSprite sprite, int frame) {
    sprite.draw(g, x, y, getInstance().imageSetMain.images, frame);
  }

  /**
   * Frame `frame` of sprite scaled to scaleX / 1000 of its width and scaleY / 1000 of its height
   * (each held at most 1000) about its centre, and never wider than maxWidth: the tabs growing
   * open.
   */
  public static void drawScaledFrame(Graphics g, int x, int y, TileSprite sprite, Sprite[] images, int frame, int scaleX, int scaleY, int maxWidth) {
    // The scale is held within 0..1000 and then lowered to fit when the frame would exceed
    // maxWidth. Example: a 120-wide frame at 1000 with maxWidth 60 drops to 500. Each part's
    // offset from the frame's own centre is scaled, so the frame shrinks toward its middle.
    short[] parts = sprite.getFrame(frame);
    int sx = clampValue(scaleX, 0, 1000);
    int sy = clampValue(scaleY, 0, 1000);
    int width = frameWidth(sprite, frame);
    if (width > 0 && width * sx / 1000 > maxWidth) {
      sx = maxWidth * 1000 / width;
    }
    int left = Integer.MAX_VALUE;
    int top = Integer.MAX_VALUE;
    for (int i = 0; i + 6 < parts.length; i += 7) {
      left = Math.min(left, parts[i]);
      top = Math.min(top, parts[i + 1]);
    }
    float cx = x + left + width / 2.0F;
    float cy = y + top + frameHeight(sprite, frame) / 2.0F;
    for (int i = 0; i + 6 < parts.length; i += 7) {
      float px = cx + (x + parts[i] - cx) * sx / 1000.0F;
      float py = cy + (y + parts[i + 1] - cy) * sy / 1000.0F;
      g.drawRegion(images[parts[i + 4]], px, py, parts[i + 2] * sx / 1000.0F, parts[i + 3] * sy / 1000.0F,
          parts[i + 5], parts[i + 6], parts[i + 2], parts[i + 3]);
    }
  }

  /**
   * Fills the w x h area at (x, y) with frame `frame` of an imageSetMain sprite, tile after tile
   * (a tile is the frame's size), the first one shifted by (offsetX, offsetY); columns and rows
   * -1 cover the area, else that many tiles.
   */
  public static void drawSprites(Graphics g, int x, int y, int w, int h, TileSprite sprite, int frame, int offsetX, int offsetY, int columns, int rows) {
    // A tile is the frame's bounding size, and an empty frame draws nothing. The images always
    // come from imageSetMain, so the sprite must belong to it. With -1, one column or row more
    // than needed is drawn. Example: w 100, tile 32, offset 0 give (100 + 31) / 32 + 1 = 5
    // columns.
    int tileW = frameWidth(sprite, frame);
    int tileH = frameHeight(sprite, frame);
    if (tileW <= 0 || tileH <= 0) {
      return;
    }
    Sprite[] images = getInstance().imageSetMain.images;
    int across = columns < 0 ? (w - offsetX + tileW - 1) / tileW + 1 : columns;
    int down = rows < 0 ? (h - offsetY + tileH - 1) / tileH + 1 : rows;
    for (int row = 0; row < down; row++) {
      for (int col = 0; col < across; col++) {
        sprite.draw(g, x + offsetX + col * tileW, y + offsetY + row * tileH, images, frame);
      }
    }
  }

  /**
   * The outline of a speech box, thickness pixels wide in colorGray, with its tail: -1 none, 0 on
   * the left side, 1 on the top, 2 under the box near its right end, 3 on the right side.
   */
  public void drawBorder(Graphics g, int x, int y, int w, int h, int tail, int thickness) {
    // Each step of thickness draws a rectangle one pixel further in, and a thickness of 0 or less
    // still draws one.
    g.setColor(colorGray);
    for (int i = 0; i < Math.max(1, thickness); i++) {
      g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
    }
    drawTail(g, x, y, w, h, tail);
  }

  /** A tail of six pixels out of a box's side (as drawBorder), in the colour in force. */
  private static void drawTail(Graphics g, int x, int y, int w, int h, int tail) {
    // Six lines, each narrower the further out it sits: the first is 11 pixels long (half 5) and
    // the last 1. Tail 2 sits below the bottom edge, centred 24 pixels in from the right.
    for (int i = 0; i < 6; i++) {
      int half = 5 - i;
      if (tail == 0) {
        g.drawLine(x - 1 - i, y + h / 2 - half, x - 1 - i, y + h / 2 + half);
      } else if (tail == 1) {
        g.drawLine(x + w / 2 - half, y - 1 - i, x + w / 2 + half, y - 1 - i);
      } else if (tail == 2) {
        g.drawLine(x + w - 24 - half, y + h + i, x + w - 24 + half, y + h + i);
      } else if (tail == 3) {
        g.drawLine(x + w + i, y + h / 2 - half, x + w + i, y + h / 2 + half);
      }
    }
  }

  /** A filled text box (cream, framed in colorGray) with a tail as drawBorder's (-1 none). */
  public void drawButtonFrame(Graphics g, int x, int y, int w, int h, int tail) {
    // The tail is drawn after the fill, in the colour still set for it, and the border last, so it
    // lies over both.
    g.setColor(Graphics.rgb(255, 252, 240));
    g.fillRect(x, y, w, h);
    drawTail(g, x, y, w, h, tail);
    g.setColor(colorGray);
    g.drawRect(x, y, w - 1, h - 1);
  }

  /**
   * A genre value's cell: a 28 x 16 box at (x, y - 2) with the glyph `icon` (iconIndex) of
   * imageSetMain sprite 109 in its middle.
   */
  public void drawPanel(Graphics g, int x, int y, int icon) {
    // The glyph is centred on (x + 14, y + 6), the middle of the 28 x 16 box that starts at y - 2.
    g.setColor(Graphics.rgb(255, 255, 255));
    g.fillRect(x, y - 2, 28, 16);
    g.setColor(colorDim);
    g.drawRect(x, y - 2, 27, 15);
    TileSprite glyph = imageSetMain.sprites[109];
    glyph.draw(g, x + 14 - frameWidth(glyph, icon) / 2, y + 6 - frameHeight(glyph, icon) / 2, imageSetMain.images, icon);
  }

  /**
   * A balloon (a face, a mark or an effect over a person), id an animation of imageSetMain: its
   * frames play in turn (durations in frames of 50 ms), each part {duration, image, sx, sy, w, h,
   * dx, dy} drawn at (x + dx, y + dy), (x, y) the balloon's centre.
   */
  public void drawPortrait(Graphics g, int x, int y, int id) {
    // The frame is picked from the wall clock rather than a frame counter, so every balloon of the
    // same id is in step. A frame's duration is the first value of its part 0, at least 1; a frame
    // with no parts lasts 1.
    if (id < 0 || id >= imageSetMain.animations.length) {
      return;
    }
    TileAnimation animation = imageSetMain.animations[id];
    int count = animation.getFrameCount();
    if (count == 0) {
      return;
    }
    int total = 0;
    for (int f = 0; f < count; f++) {
      total += animation.frames[f].length > 0 ? Math.max(1, animation.getFrame(f, 0)[0]) : 1;
    }
    // Example: durations 4 and 6 total 10 ticks (500 ms). At tick 7 the first frame's 4 are
    // passed, leaving 3, which is under 6, so frame 1 shows.
    int tick = (int) (System.currentTimeMillis() / 50L % total);
    int frame = 0;
    while (frame < count - 1) {
      int duration = animation.frames[frame].length > 0 ? Math.max(1, animation.getFrame(frame, 0)[0]) : 1;
      if (tick < duration) {
        break;
      }
      tick -= duration;
      frame++;
    }
    for (int part = 0; part < animation.frames[frame].length; part++) {
      int[] p = animation.getFrame(frame, part);
      g.drawRegion(imageSetMain.images[p[1]], x + p[6], y + p[7], p[2], p[3], p[4], p[5]);
    }
  }

  /** An item's card: its type's frame of the card sprite, with its top-left at (x, y). */
  public void drawItemCard(Graphics g, int x, int y, ScriptCommand item) {
    drawItemCard(g, x, y, item.type);
  }

  /**
   * A card (32 x 32): frame `card` of imageSetMain sprite CARD_SPRITE: frames 0-43 the item types,
   * 44-48 the success tiers (tierCards).
   */
  public void drawItemCard(Graphics g, int x, int y, int card) {
    imageSetMain.sprites[CARD_SPRITE].draw(g, x, y, imageSetMain.images, card);
  }

  /** The imageSetMain sprite of the item cards. */
  private static final int CARD_SPRITE = 102;

  /**
   * The info bar at the foot of the floor view: a 240 x 22 plate at (x, y) with the alert's icon
   * (imageSetMain sprite 55, frame iconId; Integer.MAX_VALUE none) and its message.
   */
  public void drawInfoBar(Graphics g, int x, int y, Alert alert) {
    // The plate is drawn even with no alert, so the bar keeps its place when it is empty.
    g.setColor(Graphics.rgb(250, 246, 232));
    g.fillRect(x, y, 240, 22);
    g.setColor(colorDim);
    g.drawLine(x, y, x + 239, y);
    if (alert == null) {
      return;
    }
    if (alert.iconId != Integer.MAX_VALUE) {
      imageSetMain.sprites[55].draw(g, x + 4, y + 4, imageSetMain.images, alert.iconId);
    }
    if (alert.message != null) {
      g.setColor(colorGray);
      g.drawString(alert.message, x + 22, y + 5, 1);
    }
  }

  /** drawTitledBox with the title in a font of titleSize pixels (the default size after it). */
  public void drawTitledBox(Graphics g, int w, int h, int y, String title, int titleSize) {
    // The size is set back afterwards, so text drawn after the box keeps the caller's size.
    Font font = g.getFont();
    int size = font.getSize();
    font.setSize(titleSize);
    g.setFont(font);
    drawTitledBox(g, w, h, y, title);
    font.setSize(size);
    g.setFont(font);
  }

  // ---------------------------------------------------------------------------------------------
  // The message list (popups: Alert lines, kept and aged by addMessage, addTask and
  // advanceTimedEffects)

  /**
   * Draws the lines of the message list in the panel at x, from the panel's height upwards (the
   * newest lowest), each on a plate 194 x 18: the icon (imageSetMain sprite 55, frame iconId;
   * Integer.MAX_VALUE none), the hour for a timed line ("9時"), the text. A line whose delay is
   * not out yet is not shown.
   */
  public void drawPopups(Graphics g, int x, int height) {
    // Lines are walked newest first, each 20 pixels above the last, while y stays above -20. A
    // delayed line takes no space. Example: height 200 puts the newest line at 176 and the next at
    // 156.
    int y = height - 24;
    for (int i = popups.size() - 1; i >= 0 && y > -20; i--) {
      Alert line = (Alert) popups.elementAt(i);
      if (line.delay > 0) {
        continue;
      }
      g.setColor(colorFill);
      g.fillRect(x + 23, y, 194, 18);
      g.setColor(colorGray);
      g.drawRect(x + 23, y, 193, 17);
      int textX = x + 27;
      if (line.iconId != Integer.MAX_VALUE) {
        imageSetMain.sprites[55].draw(g, textX, y + 2, imageSetMain.images, line.iconId);
        textX += 16;
      }
      String text = line.message == null ? "" : line.message;
      if (line.count != Integer.MAX_VALUE) {
        text = line.count + "時 " + text;
      }
      g.drawTextMarkup(text, textX, y + 3, 1);
      y -= 20;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Depth-sorted drawing of the floor: GameScreen adds a record for each fixture, person and
  // balloon, then drawCommands draws them from the lowest depth up (records of one depth in the
  // order they came). A record is {type, id, depth, side, frame, x, y}.

  private int[][] records = new int[256][];
  /**
   * The array keeps its size between frames, and only the first recordCount entries count.
   */
  private int recordCount;

  /** Empties the records of the frame. */
  public void resetBuffer() {
    // The old records are only forgotten, not cleared; the array is reused for the next frame.
    recordCount = 0;
  }

  /**
   * Adds a record. Types: 0 and 11 a balloon (drawPortrait id = frame); 1 the customer
   * shopCustomers[id]; 2 the fixture of cell id (floor << 16 | col << 8 | row) facing side (1 mirrored)
   * in its frame; 4 imageSetMain sprite `side` in its frame; 5 and 8 imageSetSub sprite `side` in
   * its frame (a stage's decorations, the elevator); 6 the unit customerSlots[id]; 7 the staff
   * floorStaff[id >> 8][id & 255]; 9 the rider elevatorRiders[id]; 10 the helper
   * floorPassersBy[id >> 8][id & 255]. A person is drawn with drawUnit(g, x, y, frame).
   */
  public void addRecord(int type, int id, int depth, int side, int frame, int x, int y) {
    // The store doubles when full (256, then 512 ...) and keeps that size. Example of a type 2 id:
    // floor 2, column 5, row 3 gives 2 << 16 | 5 << 8 | 3 = 132355.
    if (recordCount == records.length) {
      int[][] more = new int[records.length * 2][];
      System.arraycopy(records, 0, more, 0, recordCount);
      records = more;
    }
    records[recordCount++] = new int[] {type, id, depth, side, frame, x, y};
  }

  /** Draws the records from the lowest depth to the highest. */
  public void drawCommands(Graphics g) {
    // An insertion sort on a copy, with a strict >, so records of one depth keep the order they
    // were added, and later ones draw over earlier ones.
    int[][] sorted = new int[recordCount][];
    System.arraycopy(records, 0, sorted, 0, recordCount);
    for (int i = 1; i < sorted.length; i++) {
      int[] record = sorted[i];
      int j = i - 1;
      while (j >= 0 && sorted[j][2] > record[2]) {
        sorted[j + 1] = sorted[j];
        j--;
      }
      sorted[j + 1] = record;
    }
    for (int i = 0; i < sorted.length; i++) {
      drawRecord(g, sorted[i]);
    }
  }

  private void drawRecord(Graphics g, int[] record) {
    int id = record[1];
    int side = record[3];
    int frame = record[4];
    int x = record[5];
    int y = record[6];
    // Type 3, and any type not listed, draws nothing.
    switch (record[0]) {
      case 0:
      case 11:
        drawPortrait(g, x, y, frame);
        break;
      case 1:
        ((Unit) shopCustomers.elementAt(id)).drawUnit(g, x, y, frame);
        break;
      case 2:
        // The id unpacks as floor id >> 16, row id & 0xFF and column id >> 8 & 0xFF, so rows and
        // columns must stay below 256.
        drawFixture(g, floors[id >> 16].cells[id & 0xFF][id >> 8 & 0xFF], side, frame, x, y);
        break;
      case 4:
        imageSetMain.sprites[side].draw(g, x, y, imageSetMain.images, frame);
        break;
      case 5:
      case 8:
        imageSetSub.sprites[side].draw(g, x, y, imageSetSub.images, frame);
        break;
      case 6:
        customerSlots[id].drawUnit(g, x, y, frame);
        break;
      case 7:
        // The floor is in the id's high bits and the member's place in its low 8 bits. Example:
        // floor 3, member 1 is 3 << 8 | 1 = 769.
        floorStaff[id >> 8][id & 0xFF].drawUnit(g, x, y, frame);
        break;
      case 9:
        elevatorRiders[id].drawUnit(g, x, y, frame);
        break;
      case 10:
        floorPassersBy[id >> 8][id & 0xFF].drawUnit(g, x, y, frame);
        break;
      default:
        break;
    }
  }

  /**
   * The fixture of a cell (the armed machine of the cell it belongs to, else its own) in frame
   * `frame` of its sprite (held within its frames), mirrored within its own box when side is 1.
   */
  private void drawFixture(Graphics g, Cell cell, int side, int frame, int x, int y) {
    // A cell that belongs to an armed fixture shows that fixture; when the fixture it belongs to
    // is not armed, the cell shows its own machine.
    Machine machine = cell.machine;
    if (cell.linked != null && cell.linked.machine != null && cell.linked.machine.armed) {
      machine = cell.linked.machine;
    }
    if (machine == null) {
      return;
    }
    TileSprite sprite = imageSetSub.sprites[machine.typeIndex];
    int count = sprite.getFrameCount();
    // Any frame number, negative or too large, wraps into the sprite's frames: 7 of 5 frames shows
    // 2.
    int shown = count > 0 ? Math.abs(frame) % count : 0;
    if (side == 1) {
      short[] parts = sprite.getFrame(shown);
      int left = Integer.MAX_VALUE;
      for (int i = 0; i + 6 < parts.length; i += 7) {
        left = Math.min(left, parts[i]);
      }
      // The mirrored frame is drawn from x + 2 * left + width. Example: left 4 and width 20 shift
      // it by 28.
      int at = left == Integer.MAX_VALUE ? x : x + 2 * left + frameWidth(sprite, shown);
      drawSprite(g, at, y, sprite, imageSetSub.images[machine.stageIndex], shown, 1);
    } else {
      sprite.drawWith(g, x, y, imageSetSub.images[machine.stageIndex], shown);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // A new shop

  /** The money a new shop starts with, in yen. */
  public static final long START_MONEY = 5000000L;
  /** The customers the floors hold at once. */
  public static final int CUSTOMER_SLOTS = 30;
  /** The floor type of the street floor of a new shop (floor.txt row 0). */
  public static final int FIRST_FLOOR_TYPE = 0;

  /**
   * Starts a new shop of that name: year 1, the first day of the first month at 7:00, the
   * starting money, the street floor open on its map, no staff yet, every table back to its row's
   * state; the shop floor is the scene that shows it.
   */
  public void newGame(String name) {
    // The order matters. Tables are reset before the new record. Floors come before people. Every
    // unit is in floorPeople before rebuildLists and the first hire. The stats and plans are set
    // last, once floors and fixtures exist.
    resetTables();
    playRecord = newPlayRecord();
    playRecord.names[0] = name;
    // The clock starts at 7:00, the first daytime period of the clock table.
    playRecord.values[7] = 7 * 3600;
    playRecord.amounts[0] = START_MONEY;
    // Music level 2, no info panel, no trainee, forecasts right half the time, a warehouse of 100,
    // and brand and popularity at the middle of their 0..1000 scales.
    playRecord.values[17] = 2;
    playRecord.values[19] = -1;
    playRecord.values[53] = -1;
    playRecord.values[38] = 50;
    playRecord.values[39] = 50;
    playRecord.values[37] = 100;
    playRecord.values[151] = 500;
    playRecord.values[152] = 500;
    // One board per section name; floor 1 is the street floor, laid out with floor type 0, and the
    // view starts on it.
    floors = new Board[Board.sectionNames.length];
    for (int i = 0; i < floors.length; i++) {
      floors[i] = new Board();
      floors[i].priority = i;
    }
    floors[1].loadMap(FIRST_FLOOR_TYPE);
    floors[1].active = true;
    currentFloor = 1;
    monthlyProfits = new long[12];
    cleanlinessHistory = new int[0];
    for (int i = 0; i < cleanliness.length; i++) {
      cleanliness[i] = 100;
    }
    floorPeople = new Vector();
    eventQueue = new Vector();
    // Every floor starts with an empty staff array, which countSquadMembers and sumGridValue read
    // without a null test.
    floorStaff = new Unit[floors.length][0];
    elevatorRiders = new Unit[floors.length];
    floorPassersBy = new Unit[floors.length][2];
    for (int i = 0; i < floors.length; i++) {
      // Each floor gets its rider and two passers-by, all standing for characters[0] and all in
      // floorPeople, so that writeUnits can save them.
      elevatorRiders[i] = new Unit(characters[0]);
      floorPassersBy[i][0] = new Unit(characters[0]);
      floorPassersBy[i][1] = new Unit(characters[0]);
      floorPeople.addElement(elevatorRiders[i]);
      floorPeople.addElement(floorPassersBy[i][0]);
      floorPeople.addElement(floorPassersBy[i][1]);
    }
    // Every unit stands for a person from the start (an idle one is the secretary's), since a
    // unit's save names its person.
    customerSlots = new Unit[CUSTOMER_SLOTS];
    for (int i = 0; i < customerSlots.length; i++) {
      customerSlots[i] = new Unit(characters[0]);
      floorPeople.addElement(customerSlots[i]);
    }
    rebuildLists();
    // The shop opens with one member of staff (the staff can never be fewer): the first who can be
    // hired, on the first floor.
    for (int i = 0; i < characters.length; i++) {
      if (characters[i].stateKind == 1 && characters[i].isLocked) {
        Unit staff = new Unit(characters[i]);
        hire(staff);
        // hire has already put the unit in floorPeople before it joins floor 1's staff, keeping
        // every saved unit findable by writeUnits.
        floorStaff[1] = ArrayUtils.appendUnit(floorStaff[1], staff);
        staff.setCombatMode(1);
        break;
      }
    }
    updateAverages();
    recomputeStats();
    elevator = null;
    // Both plans are drawn fresh, the economy starting at ふつう, and the forecasts are then made
    // with the current month told right.
    rebuildPlanA(true);
    rebuildPlanB(true);
    setStatFromFlagA(playRecord.values[5]);
    setStatFromFlagB(playRecord.values[5]);
    mapView = new GameScreen();
  }

  // ---------------------------------------------------------------------------------------------
  // Events, talks and messages
  //
  // Three tables of texts, three ways to show them, all through ShopScreen's scenes opened over
  // the open ones (GameLoop.pushState; a scene opened later shows first):
  // - events (evtmsgs.txt, eventTexts[id], "<0>", "<1>" filled from TAB-separated args):
  //   startStage(id, args, values) shows one now in a talk window (ShopScreen.createScreen, mode 0)
  //   spoken by the person of the values, or by the default speaker; runEvent(id) and
  //   createNamedItem(id, args) show one on the message page (ShopScreen.create(0, text),
  //   mode 32); queueEvent(id) and triggerEvent(..., true) put one on eventQueue (SaveData:
  //   chapter = the id, turn = the delay it was queued with, phase = frames left, slot = the id,
  //   name = args, values = values), which the shop floor counts down frame by frame and hands
  //   back to triggerEvent(getItemCounts(chapter), name, values, turn, false) when due.
  // - talks (talk.txt, cityNames[id]): findItem(id) opens one (ShopScreen.loadEntry, mode 0).
  // - plain texts: showMessage(text) opens a message box (ShopScreen.fromName, mode 1);
  //   addMessage / addTimedMessage put a line in the message list (popups) that the shop floor's
  //   message panel shows; tasks[] are its fixed notices (addTask, hasTask), header the bottom
  //   bar's card of the selected cell.
  // Every event and talk id shown is marked seen in the play record (playRecord.blobs[0], one bit
  // an id, saved with the record); isAvailable(id) reads the mark.
  //
  // The grids (ItemData.parseGrid: rows "a,b,c,d" joined by "&"): every row is
  // [flag, opcode, arg1, arg2]; column 1 is the opcode, as TaskNode and ScriptStep read it.
  // Conditions (checkConditions: events.txt field 4, request.txt conditions and actions,
  // shop_event.txt effects); every row must hold; a row whose column 0 is not 0 holds when its
  // test fails (negation); rows shorter than two values are skipped. The tests read the date
  // given in args ({month 0-11, year from 0}, as the shop floor passes a shop event's target
  // date) when args has two or more values, else the play record's date (values[5], values[4]).
  //    1  values[arg1] >= arg2                                   (data-key proposal)
  //    2  the shop's cleanliness (getCleanliness: the mean of the open floors) >= arg1
  //                                                              (data-key proposal)
  //    3  the year (0 = the first) >= arg1 - 1; arg1 -1: any     (ScriptStep.findCode3Index,
  //                                                               GameScreen: year >= step year)
  //   40-43 the season of the month is opcode - 40 (0 spring Mar-May, 1 summer, 2 autumn,
  //         3 winter Dec-Feb)                                    (ScriptStep.classifyOpcode)
  //   46  the month is arg1 - 1 (arg1 is 1-based)                (ScriptStep.findSeqIndex)
  //   45  a plan's coordination: arg2 = coordinate row           (TaskNode.findLinkedGroup)
  //   47  a plan's stage event: arg1 = stage.txt card, arg2 = floor
  //                                                              (TaskNode.findTargetIndex,
  //                                                               getTargetIndex)
  //   49  a plan's target: arg1                                   (TaskNode.getTargetIndex)
  //   53  a plan's rebuild: arg1 = floor type, arg2 = floor      (TaskNode.findAltIndex)
  //   66  the lucky-bag season marker                             (ScriptStep.run: event 159)
  //   45, 47, 49, 53, 66 and any other opcode carry data that TaskNode and ScriptStep read for
  //   themselves: as a test they hold.
  // Effects (runCommands: shop_event.txt rewards, combination.txt commands, events.txt field 5):
  // the opcode is an item type (item.txt, ScriptCommand.execute types 0-43; MapEvent puts the
  // order's action in column 1), arg1 the amount, arg2 the target (a record, member or product
  // index as the item type takes it; -1 or no column: the default target)   (data-key proposal)
  // ---------------------------------------------------------------------------------------------

  /** Frames a line stays in the message list unless it says otherwise (20 frames a second). */
  private static final int MESSAGE_FRAMES = 100;
  /** The most lines the message list keeps; the oldest leaves first. */
  private static final int MESSAGE_LINES = 8;
  /** Frames of the shop floor between two queued events. */
  private static final int QUEUE_GAP = 20;
  /** The block of the play record that holds the seen mark of every event and talk id. */
  private static final int SEEN_BLOB = 0;
  /** The items' first-use flags that ScriptCommand.execute sets: values[83] to values[124]. */
  private static final int FIRST_USE_FIRST = 83;
  private static final int FIRST_USE_LAST = 124;
  /** Level 0 of the weather (快晴) and of the economy (バブル). */
  private static final int BEST_LEVEL = 0;

  /**
   * The texts of the fixed notices, by number: 0, 14, 15 the bottom bar's hints of the floor's
   * cursor modes 1, 3 (moving a fixture) and 4 (using an item); 2 the upkeep (its text is set when
   * it is charged); 8 an extension begun; 9 an extension done; 10 no stock on any shelf; 11 a plan
   * running; 13 a rebuild done; 5 has no text (only its timing is used).
   */
  private static final String[] ALERT_TEXTS = {"場所を選んでください", "", "", "", "", "", "", "",
      "増築を始めました", "増築が完了しました", "商品の在庫がありません", "計画を実行中です", "",
      "改築が完了しました", "移動先を選んでください", "アイテムを使う場所を選んでください"};

  /**
   * A notice: a line of the message list (popups) or a card of the shop floor's bottom bar.
   * delay and expiry both count down a frame at a time from when it is set up: it shows once its
   * delay is out and goes when its expiry is out.
   */
  public static final class Alert {
    /** The text (TextBox markup). */
    public String message;
    /** The icon frame shown with it; Integer.MAX_VALUE: none. */
    public int iconId = Integer.MAX_VALUE;
    /** Frames before it shows. */
    public int delay;
    /** Frames before it goes (counted with the delay); Integer.MAX_VALUE: until taken down. */
    public int expiry;
    /** A number shown with it (the hour of a timed line, the header's count); MAX_VALUE: none. */
    public int count = Integer.MAX_VALUE;
    /** The point of the floor it points at; Integer.MAX_VALUE: none. */
    public int offsetX = Integer.MAX_VALUE;
    public int offsetY = Integer.MAX_VALUE;

    public Alert(String message) {
      this.message = message;
    }
  }

  /** The fixed notices, by number (see ALERT_TEXTS). */
  public Alert[] tasks = createAlerts();
  /** The bottom bar's card of the selected cell; its count is Integer.MAX_VALUE while empty. */
  public Alert header = new Alert("");
  /** The lines of the message list, oldest first (Alert); the message panel draws them. */
  public Vector popups = new Vector();
  /** The values of the last event shown, for a talk that asks for them (pollIntArray). */
  private int[] pendingValues;
  /** The event of a fixture's setup done by staff (Unit action 20). */
  private static final int SETUP_DONE = 90;
  /** The event of a customer's change to an inspired job (Unit code 32, job.txt field 23 = 1). */
  private static final int JOB_FOUND = 25;
  /** Set while runCommands does an item's work: no first-use notice shows meanwhile. */
  private boolean applyingEffects;

  /**
   * One Alert per entry of ALERT_TEXTS, so tasks[n] is notice n; entries with empty text are still
   * created.
   */
  private static Alert[] createAlerts() {
    Alert[] alerts = new Alert[ALERT_TEXTS.length];
    for (int i = 0; i < alerts.length; i++) {
      alerts[i] = new Alert(ALERT_TEXTS[i]);
    }
    return alerts;
  }

  // ---------------------------------------------------------------------------------------------
  // Events

  /**
   * Shows event id (eventTexts[id]) now, in a talk window over the open scenes, its
   * placeholders filled from the TAB-separated args. values are the event's numbers: the callers
   * that name who speaks pass {person, top, middle, bottom look[, plan]} (four or five values,
   * the first an index of characters): that person speaks, wearing the look of values[1], values[2],
   * values[3] as ShopScreen.loadEntry takes them (the secretary 0 and the senior manager 1 keep
   * their own); other values (an item, a maker, a stage's options) leave the default speaker
   * (values[3] of the play record, or the secretary). The values are kept for a talk that asks
   * for them (pollIntArray). The id counts as seen even when it has no text; a negative id
   * (none) does nothing. The end of a fixture's setup (SETUP_DONE, from the staff's job: the job
   * class, the floor, the fixture's cell index and the staff member's index in floorPeople) opens the
   * fixture's result page (ShopScreen mode 30) under its talk, which the secretary speaks. A
   * customer's change to an inspired job (JOB_FOUND: the customer, the old look) opens the job's
   * discovery (ShopScreen mode 57).
   */
  public void startStage(int id, String args, int[] values) {
    if (id < 0) {
      return;
    }
    // The seen mark comes before the special cases, so even an id that opens a page, or has no
    // text, counts as seen.
    markEventSeen(id);
    if (id == SETUP_DONE && values != null && values.length == 4) {
      Board floor = floors[values[1]];
      ShopScreen result = new ShopScreen(30);
      // values[2] is a cell index counted across the floor's rows. Example: with 6 columns, 14 is
      // row 2, column 2.
      result.activeRoom = floor.cells[values[2] / floor.cells[0].length][values[2] % floor.cells[0].length];
      result.selectedStaff = (Unit) floorPeople.elementAt(values[3]);
      openEventScene(result);
      // values are dropped once the page opens, so the talk that follows has the default speaker,
      // and pollIntArray gives none.
      values = null;
    }
    if (id == JOB_FOUND && values != null && values.length == 4) {
      ShopScreen found = new ShopScreen(57);
      found.player = characters[values[0]];
      found.dragIndex = values[1];
      found.selectedRow = values[2];
      found.anchorX = values[3];
      openEventScene(found);
      values = null;
    }
    // Set even when the event has no text, so a talk opened later can still poll them.
    pendingValues = values;
    String text = eventText(id, args);
    if (text != null) {
      showTalk(text, null, values);
    }
  }

  /**
   * Shows a text in a talk window over the open scenes, its placeholders filled from the
   * TAB-separated args; the speaker as startStage takes it from the values.
   */
  public void showTalk(String text, String args, int[] values) {
    if (args != null) {
      text = StringUtil.format(text, args);
    }
    // Four or five values with a first entry inside characters name the speaker. Speakers 0 and 1
    // keep their own look; anyone else wears values[1] to values[3].
    boolean person = values != null && (values.length == 4 || values.length == 5) && values[0] >= 0
        && characters != null && values[0] < characters.length;
    int speaker = person ? values[0] : defaultSpeaker();
    ShopScreen talk = ShopScreen.createScreen(speaker, text);
    if (person && speaker != 0 && speaker != 1) {
      talk.dragIndex = values[1];
      talk.selectedRow = values[2];
      talk.anchorX = values[3];
    }
    openEventScene(talk);
  }

  /**
   * Shows event id on the message page, with nothing to fill in: the items' first-use notices
   * (110-151), an item's or a combination's follow-up event, the ranking and tax notices. While
   * runCommands does an item's work nothing shows. The id counts as seen.
   */
  public void runEvent(int id) {
    // applyingEffects is true only while runCommands runs an effect, so an item's notices from
    // that work are not shown.
    if (id < 0 || applyingEffects) {
      return;
    }
    showEventMessage(id, null);
  }

  /**
   * Shows event id on the message page with its placeholders filled from the TAB-separated
   * args (the name of what was placed, found or won, the numbers of a tax). The id counts as seen.
   */
  public void createNamedItem(int id, String args) {
    if (id < 0) {
      return;
    }
    showEventMessage(id, args);
  }

  /** Queues event id (see triggerEvent) to show QUEUE_GAP frames after the one queued before. */
  public void queueEvent(int id) {
    // A negative id is dropped here, and the event is queued with no args or values.
    if (id >= 0) {
      triggerEvent(id, null, null, nextQueueDelay(), true);
    }
  }

  /**
   * Shows event id now as startStage does, or, with queue, puts it on eventQueue with its args and
   * values, to show after delay frames of the shop floor (the floor counts them down while it is
   * the scene on top, so queued events wait for the menus to close and come one after another).
   */
  public void triggerEvent(int id, String args, int[] values, int delay, boolean queue) {
    if (queue) {
      // The id is queued as it is; getItemCounts checks it only when the entry comes due.
      eventQueue.addElement(new SaveData(id, delay, delay, id, args, values));
    } else {
      startStage(id, args, values);
    }
  }

  /**
   * The event a queued entry shows: the queue keeps event ids (SaveData.chapter); an id the
   * loaded texts do not hold (a save made with other data) shows nothing (-1).
   */
  public int getItemCounts(int id) {
    boolean known = id >= 0 && eventTexts != null && id < eventTexts.length && eventTexts[id] != null;
    return known ? id : -1;
  }

  /**
   * Starts scenario event id of the rows (events.txt, ItemData by index): does the effects of its
   * row (field 5, see runCommands) and shows it as startStage does. An id that no row holds is
   * shown all the same, with no effects.
   */
  public void startStageFromArray(int id, ItemData[] rows, int[] values) {
    for (int i = 0; rows != null && i < rows.length; i++) {
      if (rows[i] != null && rows[i].index == id) {
        // With no cell and target 0, each effect row uses its own target, or 0 when it has none.
        runCommands(rows[i].targets, values, null, 0, false);
        break;
      }
    }
    startStage(id, null, values);
  }

  /** Whether event or talk id has been shown in this shop (so that a one-time one is not again). */
  public boolean isAvailable(int id) {
    // One bit per id, eight ids per byte, low bit first: id 19 is bit 3 of byte 2. An id past the
    // stored bytes reads as not seen.
    byte[] seen = playRecord.blobs[SEEN_BLOB];
    return id >= 0 && id / 8 < seen.length && (seen[id / 8] & (1 << (id % 8))) != 0;
  }

  private void markEventSeen(int id) {
    byte[] seen = playRecord.blobs[SEEN_BLOB];
    // The block grows only as far as the largest id marked, keeping what it held. Example: 3 bytes
    // and id 40 grow it to 6 bytes.
    if (id / 8 >= seen.length) {
      byte[] grown = new byte[id / 8 + 1];
      System.arraycopy(seen, 0, grown, 0, seen.length);
      seen = grown;
      playRecord.blobs[SEEN_BLOB] = seen;
    }
    seen[id / 8] |= (byte) (1 << (id % 8));
  }

  /** The text of event id, its yen tags and placeholders filled from args; null when none. */
  private String eventText(int id, String args) {
    // id is used as an index, so callers drop negative ids before this.
    if (eventTexts == null || id >= eventTexts.length || eventTexts[id] == null) {
      return null;
    }
    // parts[0] is taken as the text and parts[1] as the args for formatName.
    String[] parts = BaseScene.splitYenTags(eventTexts[id], args);
    return formatName(parts[0], parts[1]);
  }

  private void showEventMessage(int id, String args) {
    markEventSeen(id);
    String text = eventText(id, args);
    if (text != null) {
      openEventScene(ShopScreen.create(0, text));
    }
  }

  /** The person who speaks an event without one of its own: values[3], else the secretary. */
  private int defaultSpeaker() {
    // Falls back to characters[0] when values[3] is negative or too large, or when no characters
    // are loaded.
    int speaker = playRecord.values[3];
    return speaker < 0 || characters == null || speaker >= characters.length ? 0 : speaker;
  }

  /**
   * A new entry waits QUEUE_GAP frames after the latest one queued. Example: entries with 10 and
   * 35 frames left give max(20, 30, 55) = 55.
   */
  private int nextQueueDelay() {
    int delay = QUEUE_GAP;
    for (int i = 0; i < eventQueue.size(); i++) {
      delay = Math.max(delay, ((SaveData) eventQueue.elementAt(i)).phase + QUEUE_GAP);
    }
    return delay;
  }

  private static void openEventScene(Scene scene) {
    GameLoop.getInstance().pushState(scene);
  }

  /**
   * The values of the last event shown (startStage), for a talk whose speaker is
   * Integer.MAX_VALUE: [0] the speaker, [1] to [3] the look, as ShopScreen.loadEntry reads them;
   * at least four entries, -1 where the event gave none. Taking them clears them.
   */
  public int[] pollIntArray() {
    // Example: last values {4, 2} give {4, 2, -1, -1}, and no values give four -1s. A second poll
    // always gives the -1s.
    int[] values = pendingValues;
    pendingValues = null;
    int[] polled = new int[values == null || values.length < 4 ? 4 : values.length];
    for (int i = 0; i < polled.length; i++) {
      polled[i] = values != null && i < values.length ? values[i] : -1;
    }
    return polled;
  }

  /**
   * A text of the tables in the player's language, its placeholders <0>, <1>, ... filled from the
   * TAB-separated values; with no values (null or empty) the text stays as it is.
   */
  public String formatName(String text, String values) {
    // The text is translated before the placeholders are filled, so the args themselves are not
    // translated.
    String translated = LocaleUtil.translate(text);
    if (values == null || values.length() == 0) {
      return translated;
    }
    return StringUtil.format(translated, values);
  }

  // ---------------------------------------------------------------------------------------------
  // Grids

  /** Whether every row of the conditions holds (see the opcodes above); no rows: true. */
  public boolean checkConditions(int[][] conditions, int[] args) {
    // An empty grid also gives true, and the first failing row ends the check. Example: rows
    // [0,40,0,0] and [1,46,4,0] hold in spring except April: the season must be spring, and month
    // 3 is negated away.
    if (conditions == null) {
      return true;
    }
    for (int i = 0; i < conditions.length; i++) {
      int[] row = conditions[i];
      if (row.length < 2) {
        continue;
      }
      boolean holds = conditionHolds(row, args);
      if (row[0] != 0) {
        holds = !holds;
      }
      if (!holds) {
        return false;
      }
    }
    return true;
  }

  private boolean conditionHolds(int[] row, int[] args) {
    int arg1 = row.length > 2 ? row[2] : 0;
    int arg2 = row.length > 3 ? row[3] : 0;
    // Only a date of two or more values replaces the record's; a one-value args is ignored.
    boolean dated = args != null && args.length >= 2;
    int month = dated ? args[0] : playRecord.values[5];
    int year = dated ? args[1] : playRecord.values[4];
    switch (row[1]) {
      case 1:
        // An index outside the values reads as false.
        return arg1 >= 0 && arg1 < playRecord.values.length && playRecord.values[arg1] >= arg2;
      case 2:
        return getCleanliness() >= arg1;
      case 3:
        // Example: arg1 3 holds from year index 2, the shop's third year.
        return arg1 == -1 || year >= arg1 - 1;
      case 40:
      case 41:
      case 42:
      case 43:
        return seasonOf(month) == row[1] - 40;
      case 46:
        return month == arg1 - 1;
      default:
        return true;
    }
  }

  /**
   * Does the effects of a grid: each row [flag, type, amount, target] does the work of an item of
   * that type (ScriptCommand.execute) with the row's amount, on the row's target when it has one
   * that is not negative; else, for a shelf row (types 9-23) or a product row (25-39) with a cell
   * given, on that cell's fixture kind or product kind; else on target. values[1], when given,
   * is the second index an item takes (the talent of type 7). With undo the amounts are taken
   * back (a shop event's rewards hold while it runs: ScriptStep does them when it starts and
   * undoes them when it ends); the types with no amount to take back (0, 1, 7, 24, 40, 41) are
   * done only when not undoing. Rows of fewer than three values are skipped. This is not the
   * player's use of an item: no first-use notice shows and the first-use flags stay as they were.
   */
  public void runCommands(int[][] effects, int[] values, Cell cell, int target, boolean undo) {
    if (effects == null) {
      return;
    }
    for (int i = 0; i < effects.length; i++) {
      int[] row = effects[i];
      if (row.length < 3) {
        continue;
      }
      int type = row[1];
      if (undo && (type == 0 || type == 1 || type == 7 || type == 24 || type == 40 || type == 41)) {
        continue;
      }
      int who = target;
      if (row.length > 3 && row[3] >= 0) {
        who = row[3];
      } else if (cell != null && type >= 9 && type <= 23 && cell.machine != null) {
        who = cell.machine.kind;
      } else if (cell != null && type >= 25 && type <= 39 && cell.occupant != null) {
        who = cell.occupant.kind;
      }
      // A fresh command per row, with no follow-up event (nextEvent -1) and an empty name.
      ScriptCommand command = new ScriptCommand();
      command.type = type;
      command.amount = undo ? -row[2] : row[2];
      command.nextEvent = -1;
      command.name = "";
      // The first-use flags are copied before the command and written back in finally, so even an
      // effect that throws leaves them as they were, and applyingEffects is cleared either way.
      int[] flags = new int[FIRST_USE_LAST - FIRST_USE_FIRST + 1];
      System.arraycopy(playRecord.values, FIRST_USE_FIRST, flags, 0, flags.length);
      applyingEffects = true;
      try {
        command.execute(new int[] {who, values != null && values.length > 1 ? values[1] : 0});
      } finally {
        applyingEffects = false;
        System.arraycopy(flags, 0, playRecord.values, FIRST_USE_FIRST, flags.length);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Talks and messages

  /**
   * Opens talk id (talk.txt, cityNames[id]) over the open scenes and gives its scene back; the talk
   * counts as seen (isAvailable). An id with no talk opens nothing and gives null.
   */
  public ShopScreen findItem(int id) {
    if (id < 0 || cityNames == null || id >= cityNames.length || cityNames[id] == null) {
      return null;
    }
    // Talks and events share the same seen bits, so a talk and an event with the same id share one
    // mark.
    markEventSeen(id);
    ShopScreen talk = ShopScreen.loadEntry(id, null);
    openEventScene(talk);
    return talk;
  }

  /** Opens a message box (ShopScreen's notice dialog, with its OK button) with the text. */
  public void showMessage(String text) {
    openEventScene(ShopScreen.fromName(text));
  }

  /** Puts a line in the message list, with no icon. */
  public void addMessage(String text) {
    addMessage(text, Integer.MAX_VALUE);
  }

  /** Puts a line in the message list with the icon frame (an item's, a product's). */
  public void addMessage(String text, int iconId) {
    // A line shows at once (delay 0) and goes after MESSAGE_FRAMES, five seconds at 20 frames a
    // second.
    Alert line = new Alert(text);
    line.iconId = iconId;
    line.expiry = MESSAGE_FRAMES;
    addPopup(line);
  }

  /** Puts a line in the message list with the icon frame and the hour of the day it happened. */
  public void addTimedMessage(String text, int iconId) {
    Alert line = new Alert(text);
    line.iconId = iconId;
    // The hour comes straight from values[7], so unlike getTimeOfDay this does not close the
    // month. Example: 52,000 seconds gives 14, shown as 14時.
    line.count = playRecord.values[7] / 3600;
    line.expiry = MESSAGE_FRAMES;
    addPopup(line);
  }

  /** Whether the message list holds a line with this text. */
  public boolean hasMessage(String text) {
    // text must not be null; lines whose message is null never match.
    for (int i = 0; i < popups.size(); i++) {
      if (text.equals(((Alert) popups.elementAt(i)).message)) {
        return true;
      }
    }
    return false;
  }

  /** Whether the notice is up in the message list. */
  public boolean hasTask(Alert alert) {
    // A notice still listed with expiry 0 does not count as up.
    return popups.contains(alert) && alert.expiry > 0;
  }

  /**
   * Puts the notice up in the message list (once), for the expiry it was given, or for
   * MESSAGE_FRAMES after its delay when it has none.
   */
  public void addTask(Alert alert) {
    // Example: delay 40 and no expiry give 140 frames in all, 40 hidden and 100 shown. Calling
    // again while it is up changes nothing, since its expiry is above 0 and it is already listed.
    if (alert.expiry <= 0) {
      alert.expiry = alert.delay + MESSAGE_FRAMES;
    }
    if (!popups.contains(alert)) {
      addPopup(alert);
    }
  }

  /**
   * Example: with eight lines up, a ninth pushes out the oldest, even a fixed notice.
   */
  private void addPopup(Alert line) {
    popups.addElement(line);
    while (popups.size() > MESSAGE_LINES) {
      popups.removeElementAt(0);
    }
  }

  /**
   * One frame of the notices: the delay and the expiry of every fixed notice and every line count
   * down (Integer.MAX_VALUE stays); a line whose expiry is out leaves the message list. It runs
   * in advanceTimedEffects, which the shop floor calls each frame while its message panel is up.
   */
  private void countDownNotices() {
    // Fixed notices are counted down once here, even when they are not listed.
    for (int i = 0; i < tasks.length; i++) {
      countDownAlert(tasks[i]);
    }
    // Walks backwards, so removing a line does not skip the next. A fixed notice is not counted
    // down a second time, but it still leaves the list once its expiry is out.
    for (int i = popups.size() - 1; i >= 0; i--) {
      Alert line = (Alert) popups.elementAt(i);
      boolean fixed = false;
      for (int j = 0; j < tasks.length; j++) {
        fixed |= tasks[j] == line;
      }
      if (!fixed) {
        countDownAlert(line);
      }
      if (line.expiry <= 0) {
        popups.removeElementAt(i);
      }
    }
  }

  /**
   * An expiry of MAX_VALUE never counts down, so such a notice stays until taken down; the delay
   * has no such exception.
   */
  private static void countDownAlert(Alert alert) {
    if (alert.delay > 0) {
      alert.delay--;
    }
    if (alert.expiry > 0 && alert.expiry != Integer.MAX_VALUE) {
      alert.expiry--;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // What the items and events change

  /**
   * Makes the month's weather 快晴 and its forecast say so (item type 40: "来月 快晴になりそうです!!";
   * ScriptCommand wraps the month by the length of the months' weather, its weatherPlan).
   */
  public void selectPrimaryOption(int month) {
    weatherPlan[month] = BEST_LEVEL;
    weatherForecast[month] = BEST_LEVEL;
  }

  /**
   * Makes the month's economy バブル and its forecast say so (item type 41: "来月 バブルになりそうです!!";
   * ScriptCommand wraps the month by the length of the months' economy, its economyPlan).
   */
  public void selectSecondaryOption(int month) {
    economyPlan[month] = BEST_LEVEL;
    economyForecast[month] = BEST_LEVEL;
  }

  /** Raises the economy forecast's accuracy (values[39], 予想確率, percent) by amount. */
  public void applyBoost(int amount) {
    // Example: 90 plus 20 stops at 100, and 10 less 30 stops at 0.
    playRecord.values[39] = Math.max(0, Math.min(100, playRecord.values[39] + amount));
  }

  /** Raises the weather forecast's accuracy (values[38], 予報確率, percent) by amount. */
  public void applyBonus(int amount) {
    playRecord.values[38] = Math.max(0, Math.min(100, playRecord.values[38] + amount));
  }

  /** Sets the cleanliness of every floor (0 to 100). */
  public void setCleanliness(int value) {
    // All eight entries are set, those of closed floors too.
    int clean = Math.max(0, Math.min(100, value));
    for (int i = 0; i < cleanliness.length; i++) {
      cleanliness[i] = clean;
    }
  }

  /** The shop floor's status bar draws its fields anew (after a value it shows has changed). */
  public void updateStatus() {
    if (mapView != null) {
      mapView.refresh();
    }
  }

  /**
   * A customer has come into the shop (Character.addVisit): counts the visit among this month's
   * and this year's visitors (values[29], values[27]: the profit table, the ranking page and the
   * visitors' contest read them).
   */
  public void refresh() {
    // The counters stop at Integer.MAX_VALUE instead of wrapping, and every visit also runs
    // checkTrophies.
    if (playRecord.values[29] < Integer.MAX_VALUE) {
      playRecord.values[29]++;
    }
    if (playRecord.values[27] < Integer.MAX_VALUE) {
      playRecord.values[27]++;
    }
    checkTrophies();
  }

  /** After a talent is learned (item type 7): every staff member's stats follow their talents. */
  public void refreshMembers() {
    // Only staff (stateKind 1) are clamped, and null entries are skipped.
    for (int i = 0; characters != null && i < characters.length; i++) {
      if (characters[i] != null && characters[i].stateKind == 1) {
        characters[i].clampStats();
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Autosave

  /**
   * Saves the shop (game.dat) and the system record (system.dat): at the end of the fifteenth
   * year, whose mark is a system value (saveData.values[12]). A failure shows a message box and
   * stays in lastError.
   */
  public void save() {
    // game.dat is written first; when it fails, system.dat is not tried.
    try {
      saveGame();
      saveData();
    } catch (IOException e) {
      autosaveFailed(e);
    }
  }

  /**
   * The monthly autosave of the shop (game.dat); with notify a line of the message list says it is
   * done. A failure shows a message box and stays in lastError.
   */
  public void save(boolean notify) {
    // Only game.dat is written; the system record is not.
    try {
      saveGame();
      if (notify) {
        addMessage("ゲームセーブ完了");
      }
    } catch (IOException e) {
      autosaveFailed(e);
    }
  }

  private void autosaveFailed(IOException e) {
    // The exception text is kept for the update screen, and a message box is pushed over the
    // scenes already open.
    lastError = e.toString();
    showMessage("セーブに失敗しました");
  }

  // ---------------------------------------------------------------------------------------------
  // The shop floor's totals of the frame, and what it keeps between frames

  /** The text shown for two seconds before the Lite version starts over. */
  public static String label = "体験版はここまでです。";
  /**
   * The sums over the armed fixtures of their casual, luxury, understated and sexy values (the
   * floor rebuilds them every frame), and the largest of each.
   */
  public int casualTotal;
  public int luxuryTotal;
  public int understatedTotal;
  public int sexyTotal;
  public int casualMax;
  public int luxuryMax;
  public int understatedMax;
  public int sexyMax;
  /** The sum of the fixtures' attraction, and how many fixtures were armed in the last frame. */
  public int attractionTotal;
  public int armedCount;
  /** The stock on the shelves that are ready. */
  public int readyStock;
  /** The largest of the staff's four bounds. */
  public int staffMaxEndurance;
  public int staffMaxStrength;
  public int staffMaxAgility;
  public int staffMaxStamina;
  /** Per age band, the fixtures' pull; per floor and band, likewise. */
  public int[] slotLevels = new int[8];
  public int[][] bonusByUnit = new int[8][8];
  /** Marks of the frame, cleared at its start. */
  public boolean[] flags = new boolean[8];
  /** The trainings in progress, each advanced a frame at a time. */
  public Enemy[] trainings = new Enemy[0];
  /** The weather overlay's animation counter, 0 to 39. */
  public int weatherFrame;
  /** The item chosen to use on a fixture (floor mode 4). */
  public ScriptCommand chosenItem;
  /** Transfers under way, {kind (0 happiness, 1 penalty, 2 funds), what is left}. */
  public Vector pairs = new Vector();
  /**
   * A floor being built: the floor, its floor type, and 0 for one bought, 1 for one that a plan
   * builds; MAX_VALUE for none.
   */
  public int buildFloor = Integer.MAX_VALUE;
  public int buildFloorType = Integer.MAX_VALUE;
  public int buildKind = Integer.MAX_VALUE;
  /** The days until it opens. */
  public int buildCountdown;
  /** Per floor event member, its party. */
  public Roster[] rosters = {new Roster(2), new Roster(3), new Roster(4), new Roster(5)};

  /** The party of a floor event: how many come, and how often it came. */
  public static final class Roster {
    public int headcount;
    public int visits;

    public Roster(int headcount) {
      this.headcount = headcount;
    }
  }

  /** Sets the phase of the morning info panel: -1 closed, 0 to 3 its pages. */
  public void onPhaseChanged(int phase) {
    playRecord.values[19] = phase;
  }

  /** The floor's frame step has a beat here at which the state needs nothing. */
  public void doNothing() {
  }

  // ---------------------------------------------------------------------------------------------
  // Balloons and the people's own lists

  /** Balloons (imageSetMain animations drawn by drawPortrait) of idle people chatting. */
  public static int[] idleSprites = {45, 53, 56, 58};
  /** Balloons of the two passers-by who cheer at an event, one each. */
  public static int[] cheerSprites = {60, 62};
  public static int[] jumpSprites = {64, 66};
  /** Effects of the stage cards' lights, smoke and steam. */
  public static int[] lightSprites = {68, 69, 70};
  public static int[] smokeSprites = {71, 72, 73};
  public static int[] steamSprites = {74, 77, 78};
  /** Balloons of the crowd at a stage event. */
  public static int[] attackSprites = {79, 80, 81};
  /** Balloons of people taking up and finishing an action. */
  public static int[] codeF = {82, 83};
  public static int[] codeG = {84, 85};
  /** Balloons of a person who leaves, by the way they leave. */
  public static int[] respawnTargets = {86, 87, 88};
  /** Balloons of the floor's passers-by. */
  public static int[] ambientEffects = {89, 90, 91};
  /** Balloons over a product's buyer. */
  public static int[] effectIds = {92, 93};
  /** Faces of a customer's mood. */
  public static int[] faceIds = {94, 95, 96, 97};
  /** Balloons of a staff member's call to the customers. */
  public static int[] bcTable = {98, 99, 100};
  /** Two-line chats: [i][0] said by one, [i][1] by the other. */
  public static int[][] positionTable = {{101, 102}, {103, 104}};
  /** Replies, two sets. */
  public static int[][] altTable = {{105, 107}, {108, 110}};
  /** Balloons of a staff member coming to work. */
  public static int[] sizeLabels = {111, 112};
  /** A customer's balloon on coming in, by season. */
  public static int[][] socksPalette = {{113, 114}, {115, 116}, {117, 118}, {119, 120}};
  /** The percent that the price policy (values[40]) adds to a sale's takings. */
  public static int[] growthTable = {20, 10, 0, -10, -20};

  /** The usual length of a job, by the job's class. */
  public int[] avgCost = new int[16];
  /** Per floor, the fixtures placed there; and the registers. */
  public Vector[] cellsA = new Vector[0];
  public Vector[] cellsB = new Vector[0];
  /** Per floor, the fixtures a customer who has paid may go on to. */
  public Vector[] drops = new Vector[0];
  /** The fixtures that are work for the staff now (Cell.tick files them; kind 0: free). */
  public Vector events3 = new Vector();

  /** Files the placed fixtures of every floor into the lists the people walk by. */
  public void rebuildFixtureLists() {
    // Every listed cell goes to its floor's cellsA, and to exactly one of cellsB (kinds 36 and 37)
    // or drops. cell.board.priority is read as the floor index, which newGame sets to each floor's
    // position; events3 starts empty each time.
    cellsA = new Vector[floors.length];
    cellsB = new Vector[floors.length];
    drops = new Vector[floors.length];
    events3 = new Vector();
    for (int i = 0; i < floors.length; i++) {
      cellsA[i] = new Vector();
      cellsB[i] = new Vector();
      drops[i] = new Vector();
    }
    for (int i = 0; i < activeObjects.size(); i++) {
      Cell cell = (Cell) activeObjects.elementAt(i);
      int floor = cell.board.priority;
      cellsA[floor].addElement(cell);
      if (cell.machine.kind == 36 || cell.machine.kind == 37) {
        cellsB[floor].addElement(cell);
      } else {
        drops[floor].addElement(cell);
      }
    }
  }

  /** Every open floor gains cleanliness, up to 100. */
  public void addRate(int amount) {
    // Example: amount 15 takes 92 to 100, not 107. Closed floors are left as they are.
    for (int i = 0; i < floors.length; i++) {
      if (floors[i].active) {
        cleanliness[i] = Math.min(100, cleanliness[i] + amount);
      }
    }
  }

  /** Litter dropped: every open floor loses a point of cleanliness, down to 0. */
  public void consumeRate() {
    // One point for each open floor on every call, and a floor at 0 stays at 0.
    for (int i = 0; i < floors.length; i++) {
      if (floors[i].active && cleanliness[i] > 0) {
        cleanliness[i]--;
      }
    }
  }

  /** The cleanliness that the cleaning policy (values[43]) adds to each clean-up. */
  public int rateBonus() {
    // Example: policy level 2 adds 4.
    return playRecord.values[43] * 2;
  }

  /** Whether the shop is closed today: staff keep to their own work, without chats or plans. */
  public boolean localBoard() {
    return !openedToday;
  }

  /** The takings of sales this month (a tally: the money itself is booked by addMoney). */
  public void addCash(long amount) {
    // amounts[31] is a tally apart from the ledger and adds to no balance.
    playRecord.amounts[31] += amount;
  }

  /** The pieces sold this month (a tally). */
  public void addBonus(long pieces) {
    // The long is cast to int before it is added, and trophy rule 0 reads values[159] straight
    // away.
    playRecord.values[159] += (int) pieces;
    checkTrophies();
  }

  /** A news line about a person, with the icon frame. */
  public void addValueLabel(String text, int personId, int iconId) {
    // personId is not read: the line is the same as one from addMessage with an icon.
    Alert line = new Alert(text);
    line.iconId = iconId;
    line.expiry = MESSAGE_FRAMES;
    addPopup(line);
  }

  // ---------------------------------------------------------------------------------------------
  // For the menus

  /** The soft-key labels of a result window: [0] none on the left, [3] back on the right. */
  public static int[] screenMetrics = {0, 1, 2, 3};
  /** The anchor of the banner's texts: left and top. */
  public static int font = 17;
  /** The help line of each store-settings page: price, cleaning, staff policy. */
  public static String[] cleaningMessages = {"商品の値段の付け方を決めます。", "お店の掃除を業者に頼めます。",
      "店員の働き方を決めます。"};
  /** What staff say when they leave the shop. */
  public static String[] dismissalLines = {"今までお世話になりました。", "このお店で働けてよかったです。",
      "また会う日まで、お元気で!"};

  /** The frame of imageSetMain sprite 109 for a customer's health, 0 to 100: 0 best, 5 worst. */
  public static int healthFrame(int health) {
    // Example: 100 gives 0, 55 gives 5 - 2 = 3, and 0 gives 5. Above 100 still gives 0, and below
    // 0 still gives 5.
    return Math.max(0, Math.min(5, 5 - health / 20));
  }

  /** A count-up step: the value, but no more than the target. */
  public static long limit(long value, long max) {
    return Math.min(value, max);
  }

  /** The menu has handled this frame's keys: they are spent, so no scene under it sees them. */
  public static boolean finishInput() {
    // Always gives true, so a menu can end its key handling with return finishInput().
    Screen.getInstance().resetInput();
    return true;
  }

  /** This month's economy level (sprite 47's frame). */
  public int getMonthlyRank() {
    return economyPlan[playRecord.values[5]];
  }

  /** This month's weather level (sprite 48's frame). */
  public int getYearlyRank() {
    return weatherPlan[playRecord.values[5]];
  }

  /** The usual job length of each job class: the job's own length, in frames. */
  public void updateAverages() {
    // The cooldown times ten is kept, in frames, for as many classes as both arrays hold. Example:
    // cooldown 12 gives 120.
    for (int c = 0; c < avgCost.length && c < jobs.length; c++) {
      avgCost[c] = jobs[c].cooldown * 10;
    }
  }

  /** The stat bonuses of the shop: the sum of its placed fixtures' bonuses. */
  public void recomputeStats() {
    // Rebuilt from zero on every call, so a fixture taken away stops counting once refreshPlaced
    // has run. Every listed cell has a machine, since refreshPlaced lists only those.
    for (int i = 0; i < bonusStats.length; i++) {
      bonusStats[i] = 0;
    }
    for (int i = 0; i < activeObjects.size(); i++) {
      Cell cell = (Cell) activeObjects.elementAt(i);
      for (int s = 0; s < bonusStats.length; s++) {
        bonusStats[s] += cell.machine.bonusStats[s];
      }
    }
  }

  /** A new member of staff joins the people on the floors. */
  public void hire(Unit unit) {
    // Hiring the same unit again leaves floorPeople unchanged.
    if (!floorPeople.contains(unit)) {
      floorPeople.addElement(unit);
    }
  }

  /** Leaves the running shop for the title: its people and floors go; the tables are as loaded. */
  public void resetToTitle() {
    // The floors, the unit arrays and the play record stay in memory until a later newGame or
    // loadGame replaces them.
    resetTables();
    floorPeople = new Vector();
    shopCustomers = new Vector();
    activeObjects = new Vector();
    eventQueue = new Vector();
    popups = new Vector();
    mapView = null;
  }

  /** Sends a score to the ranking server; where that fails, says why. */
  public void report(int eventId, String text, Object extra) {
    // Only the event id and the text are passed on, and the answer is not read; lastError is set
    // only when the call fails.
    try {
      fetchResponse(String.valueOf(eventId), text);
    } catch (IOException e) {
      lastError = getNetworkErrorMessage();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Last members the menus ask for

  /** The floor's placing hint: the mode shown (-1 none) and for how many frames. */
  public HelpBar helpBar = new HelpBar();

  /** A hint strip of the floor that a menu asks for. */
  public static final class HelpBar {
    /**
     * mode -1 means no hint; frames counts up from show until reset.
     */
    public int mode = -1;
    public int frames;

    /** Asks for the hint of that floor mode. */
    public void show(int mode) {
      this.mode = mode;
      frames = 0;
    }

    /** A frame more of the hint, while one is asked for. */
    public void update() {
      if (mode >= 0) {
        frames++;
      }
    }

    /** The hint starts its frames over. */
    public void reset() {
      frames = 0;
    }
  }

  /**
   * The left and right x of a column of option labels: the span from left to right is cut into
   * two equal columns, each option having two labels.
   */
  public int[] computeIndex(int left, int right, int column) {
    // Example: left 20, right 220 and column 1 give {120, 220}; column 0 gives {20, 120}.
    int width = right - left;
    return new int[] {left + width * column / 2, left + width * (column + 1) / 2};
  }

  /** The floor of that number, as a place to go to. */
  public Board getMap(int id) {
    return floors[id];
  }

  /** Goes to the floor: it becomes the one on show, with its cell at (x, y) under the cursor. */
  public void enterMap(Board floor, int x, int y, int direction, boolean keep) {
    // direction and keep are not read, and a position outside the floor leaves the cursor where it
    // was.
    currentFloor = floor.priority;
    if (floor.cells != null && y >= 0 && y < floor.cells.length && x >= 0 && x < floor.cells[y].length) {
      setCurrentUnit(floor.cells[y][x]);
    }
  }

  /** Draws part 0 of a sprite frame from the region (sx, sy, sw, sh) stretched to w x h. */
  public static void drawAnimation(Graphics g, int x, int y, int w, int h, TileSprite sprite, int frame, int sx, int sy, int sw, int sh) {
    // Only part 0's image index (entry 4) is read, and a frame with no part draws nothing.
    short[] parts = sprite.getFrame(frame);
    if (parts.length >= 7) {
      g.drawImage(getInstance().imageSetMain.images[parts[4]], x, y, w, h, sx, sy, sw, sh);
    }
  }
}
