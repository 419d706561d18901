package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.data.Character;
import game.data.CharacterStats;
import game.data.EventScript;
import game.data.Machine;
import game.data.Message;
import game.data.PrizeRecord;
import game.data.ScriptCommand;
import game.data.Stage;
import game.data.StageData;
import game.data.TaskNode;
import game.data.UnitData;
import game.unit.ArrayUtils;
import game.unit.Board;
import game.unit.Cell;
import game.unit.CharEntry;
import game.unit.SaveData;
import game.unit.Unit;
import game.data.MapEvent;
import ralrarex.android.scene.Scene;
import ralrarex.android.panel.TouchArea;
import ralrarex.android.panel.TouchEvent;
import app.overlay.Particle;
import ralrarex.android.ui.Screen;
import java.io.ByteArrayOutputStream;
import ralrarex.android.util.SaveRecord;
import ralrarex.android.util.StreamUtil;
import java.io.IOException;
import java.util.Vector;
import ralrarex.android.panel.HitShape;
import ralrarex.android.io.ResourcePack;
import ralrarex.android.ui.Effect;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextBox;
import ralrarex.android.ui.TextStyle;
import ralrarex.android.ui.TileSprite;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.Flags;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.settings.GameConfig;

public final class ShopScreen extends BaseScene {

    public static int animFrame;
    public static int stepCount;
    private static Sprite sprite;
    private static Graphics bufferGraphics;
    private static final int[][] iconLayout;
    private static final java.lang.String[] menuLabels;
    private static final float[] scaleFactors;
    private static final java.lang.String[][] statLabels;
    private static final int[] priceTable;
    private static final int[] indexRange;
    private static final int[] levelCounts;

    static {
        // Each row is a triple of small ints that is read elsewhere. Keep every row at exactly
        // three entries so positional reads stay in bounds.
        iconLayout = new int[][]{{0, 0, 13}, {0, 3, 13}, {0, 0, 13}, {7, 3, 3}, {11, 3, 3}, {0, 3, 13},
            {0, 3, 13}, {0, 3, 13}, {0, 0, 13}, {0, 3, 0}, {0, 0, 13}, {15, 3, 13}, {15, 3, 13}, {13, 3, 13},
            {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 0, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {12, 3, 13},
            {0, 3, 3}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 0, 13}, {0, 0, 13}, {0, 0, 13}, {0, 3, 13},
            {0, 3, 13}, {0, 0, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {18, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13},
            {0, 3, 13}, {16, 3, 13}, {15, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 0, 13}, {13, 3, 13},
            {15, 3, 13}, {0, 3, 13}, {0, 0, 13}, {0, 0, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13},
            {0, 3, 3}, {0, 3, 3}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {15, 3, 13}, {0, 3, 3},
            {0, 0, 13}, {0, 0, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {0, 3, 13}, {15, 3, 13}, {0, 3, 13}};

        menuLabels = new java.lang.String[]{"\u7d9a\u304d\u304b\u3089", "\u6700\u521d\u304b\u3089",
            "\u524a\u9664\u3059\u308b", "\u5546\u54c1", "\u5e97\u54e1", "\u8a08\u753b", "\u5e97\u8217", "\u60c5\u5831",
            "\uff7c\uff7d\uff83\uff91", "\u30bb\u30fc\u30d6", "\u8a2d\u5b9a\u5909\u66f4", "\u904a\u3073\u65b9",
            "\u30cf\u30a4\u30b9\u30b3\u30a2", "\uff79\uff9e\uff70\uff91\u7d42\u4e86", "\u304a\u5ba2\u4e00\u89a7",
            "\u5e97\u8217\u60c5\u5831", "\u6d41\u884c\u60c5\u5831", "\u9855\u5f70\u5ba4", "\u96c7\u7528\u3059\u308b",
            "\uff9a\uff8d\uff9e\uff99\uff71\uff6f\uff8c\uff9f", "\u5e97\u54e1\u4e00\u89a7",
            "\u6226\u7565\uff71\uff72\uff83\uff91", "\u5e97\u8217\u65b9\u91dd", "\u8a2d\u7f6e\u3059\u308b",
            "\u65b0\u5546\u54c1", "\u6d0b\u670d\u4e00\u89a7", "\uff80\uff72\uff84\uff99\u3078",
            "\u8077\u696d\u4e00\u89a7", "\u76f8\u6027\u8f9e\u5178"};

        // scaleFactors, statLabels and priceTable each hold 14 entries and share an index per
        // result line. Adding, removing or reordering a row in one of them means doing the same in
        // the other two.
        scaleFactors = new float[]{1e-05f, 0.0001f, 1.0f, 0.1f, 1.0f, 1000.0f, 50.0f, 1.0f, 10.0f, 20.0f, 20.0f,
            100.0f, 100.0f, 1.0f};

        // In each pair, the second string is a template whose <0> placeholder is replaced with the
        // formatted value. Any unit text follows the placeholder.
        statLabels = new java.lang.String[][]{{"\u6700\u7d42\u8cc7\u91d1", "<0>"},
            {"\u6708\u9593\u6700\u9ad8\u58f2\u4e0a", "<0>"}, {"\u7d2f\u8a08\u6765\u5ba2", "<0>\u4eba"},
            {"\u7d2f\u8a08\u5546\u54c1\u8ca9\u58f2", "<0>\u500b"}, {"\u5c0f\u8a08", "<0>P"},
            {"\u9023\u7d9a\u6700\u9ad8\u76ca", "<0>\u56de"}, {"\u9023\u7d9a\u9ed2\u5b57\u6708", "<0>\u56de"},
            {"\u7372\u5f97\uff84\uff9b\uff8c\uff68\uff70", "<0>P"}, {"\u5408\u8a08\uff75\uff7c\uff6c\uff9aLV", "<0>"},
            {"\u5408\u8a08\u5e97\u54e1LV", "<0>"}, {"\u767a\u898b\u3057\u305f\u5546\u54c1", "<0>\u500b"},
            {"\u767a\u898b\u3057\u305f\u8077\u696d ", "<0>\u500b"},
            {"\u767a\u898b\u3057\u305f\u9867\u5ba2", "<0>\u4eba"}, {"\u5408\u8a08", "<0>P !!"}};

        priceTable = new int[]{1000, 500, 100, 200, 400, 200, 200, 100, 100, 100, 100, 100, 100, 400};

        indexRange = new int[]{5, 14};

        // This table holds 13 entries, one fewer than the stat tables above, so it cannot be
        // indexed by the same stat index without a bounds check.
        levelCounts = new int[]{2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    }

    protected static final java.lang.String[] tabNames = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
        "\u52b9\u679c\u97f3"};
    /**
     * Each row matches the tab at the same position in tabNames. The last two tabs have empty
     * option lists, so any code that indexes them must handle a length of zero.
     */
    protected static final java.lang.String[][] optionLabels = {
        {"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
        {"\u9ad8\u901f", "\u666e\u901a"},
        new java.lang.String[0],
        new java.lang.String[0]
    };
    /**
     * optionModes, enabledFlags and cellSpans each hold six entries and are parallel by index.
     * Keep their lengths equal.
     */
    protected static final int[] optionModes = {393216, 458752, 524288, 589824, 655360, 720896};
    protected static final boolean[] enabledFlags = {true, true, false, false, false, false};
    protected static final int[] cellSpans = {2, 2, 6, 6, 2, 2};
    public boolean forceRedraw;
    public boolean hasRoute;
    public boolean hasMessage;
    public boolean hasChanged;
    public boolean confirmed;
    public boolean hasAnyEvent;
    public boolean canSave;
    public boolean hasAlert;
    public boolean hasNote;
    public boolean dirty;
    public boolean controlledPage;
    public boolean hasScroll;
    public boolean hasSeal;
    public boolean forecastChanged;
    private String[] labels;
    private Vector entries;
    private Vector staffList;
    private Vector flaggedItems;
    private Vector buyList;
    private Vector[] groups;
    private Vector buildingList;
    private Vector[] buckets;
    private Vector staffList2;
    private Vector[] filterBuckets;
    private Vector listedEntries;
    private Vector pendingEntries;
    private game.data.Unit[][][] unitGrid;
    private Vector historyEntries;
    private CharEntry charEntry;
    private Vector eventQueue;
    private int cursorCount;
    private int pageIndex;
    private int cursorIndex;
    private int dayCount;
    private int entryCount;
    private int rank;
    private int bonusLevel;
    public boolean confirmOpen;
    public boolean[] optionFlags;
    public int selectedIndex;
    public Tileset iconSet;
    public int menuCursor;
    public int screenType;
    public long startTime;
    private String message;
    private String subMessage;
    private String[] labels2;
    private int mode2;
    private int quantity;
    private int buttonY;
    private ShopScreen pendingDialog;
    private int rowIndex;
    private String title;
    private int cellIndex;
    private int bankCount;
    private int hoverIndex;
    private int coinCount;
    private String[] descriptions;
    private long[] priceHistory;
    private long[] currentScores;
    private int[] slotX;
    private int bankIndex;
    private int[][][] banks;
    private int[] hourlyIncome;
    private int[] animOffsets;
    private String[] titles;
    private int totalBonus;
    private Tileset[] buttons;
    private int baseX;
    private int baseY;
    private int hoverCount;
    private int listOffset;
    private int listSize;
    private int pageCount;
    private int animTick;
    private int waitTicks;
    private TextBox cursorWidget;
    private int[][] choiceSets;
    private String[] entryInfo;
    public Message activeUnit;
    public Machine selectedItem;
    public Vector entries2;
    public EventScript selectedEntry;
    public UnitData shop;
    public game.data.Unit[] slots;
    public PrizeRecord map;
    public TaskNode focusUnit;
    public int count;
    public game.data.Unit currentItemType;
    public int level;
    public Unit selectedStaff;
    public Character player;
    public Stage currentAction;
    public ScriptCommand clothesInfo;
    public Cell activeRoom;
    public SaveData menuState;
    public int[][] grid;
    public int[] costTable;
    public int[] costs;
    /**
     * A value of -1 means nothing is selected or anchored. Code that reads these fields must test
     * for it before using them as an index.
     */
    public int selectedRow = -1;
    public int anchorX = -1;
    public int anchorHeight = -1;
    public int focusCol = -1;
    public int dragIndex = -1;
    private final int gridColumns;
    private final int gridRows;
    private final int gridCells;
    private int scrollOffset;
    public int touchedIndex;
    public int lastTouchedIndex;
    int[] rect;
    public boolean firstFrame;
    public int mode;
    /** What the floor does once this screen is read: 105, the Lite version's last message, ends it. */
    public int type;
    public int cursor;
    private int pageY;
    private int listIndex;
    // stat gains shown on the level-up screen
    private int bonusExtra;
    private int bonusAffection;
    private int bonusStamina;
    private int bonusSupply;
    private int bonusSpeed;
    private int bonusAmount;
    private int fieldIndex;
    private String sourceName;
    private int currentIndex;
    private String[] choices;

	// Mode constants
	private static final int MODE_ENTRY = 18;
	private static final int ENTRY_ANIM_FRAMES = 34;
	private static final int ENTRY_ANIM_SPEED = 2;
	private static final int STAT_MAX_LEVEL = 50;
	private static final float SCALE_K = 0.07825f;
	private String description;
    public boolean hasStamp;
    public boolean hasBadge;
    public boolean hasCoin;
    public boolean confirmed2;
    private int blinkTick;
    private int choiceIndex;
    private int waitCount;
    public StageData shopData;
    private Vector buildings;      // purchasable buildings
    public int selection = -1;
    private Vector filtered;
    public int activeSlot;
  private int baseValue;
    private int subIndex;
    private int pendingSound;
    private int frameCount;
    public int dialogType;
    public boolean inputHandled;
    public Warp warp;
    /**
     * Where closing this page sends the player (read by dispose): the play record's values[16]
     * becomes flag, then the map mapId is entered at (x, y) facing direction. Nothing in the
     * game sets warp, so it stays null.
     */
    public static final class Warp {
        public int flag;
        public int mapId;
        public int x;
        public int y;
        public int direction;
    }
    public int firstIndex = -1;
    public int secondIndex = -1;
    public int thirdIndex = -1;
    private Vector[] sortedGroups;
    private int scrollMax;
    public long lastUpdateTime;
    public boolean[] rowChecked;
    private Vector assignedList;
    public Tileset drawPanel;
    private int highlightState;
    public int[] primaryValues;
    public int[] secondaryValues;
    public boolean ready;
    public boolean visible;
    public boolean pending;
    public boolean changed;
    public boolean locked;
    public boolean busy;
    public boolean done;
    public int counter;
    public int roomIndex;
    public int anchorY = -1;
    public int focusRow = -1;

    /**
     * Every constructor sets up the same fixed 7 by 3 grid, which gives 21 cells. Keep gridCells
     * equal to gridColumns times gridRows if either one changes.
     */
    public ShopScreen() {
        super(4);
        gridColumns = 7;
        gridRows = 3;
        gridCells = 21;
        scrollOffset = 0;
        // -1 means no cell has been touched yet. A real index is always 0 or greater.
        touchedIndex = -1;
        lastTouchedIndex = -1;
        rect = new int[4];
        firstFrame = true;
    }

    public ShopScreen(int mode) {
        super(4);
        gridColumns = 7;
        gridRows = 3;
        gridCells = 21;
        scrollOffset = 0;
        touchedIndex = -1;
        lastTouchedIndex = -1;
        rect = new int[4];
        this.mode = mode;
        cursor = 0;
        firstFrame = true;
    }

    /**
     * baseX and baseY are stored here unchecked, and the other constructors leave them at
     * 0.
     */
    public ShopScreen(int mode, int baseX, int baseY) {
        super(4);
        gridColumns = 7;
        gridRows = 3;
        gridCells = 21;
        scrollOffset = 0;
        touchedIndex = -1;
        lastTouchedIndex = -1;
        rect = new int[4];
        this.mode = mode;
        this.baseX = baseX;
        this.baseY = baseY;
        cursor = 0;
        firstFrame = true;
    }

    // Animated dialog shown when the maker intimacy level rises
    private void drawIntimacyDialog(Graphics g) {
        gameData.drawTitledBox(g, 222, 180, 25, "\u30e1\u30fc\u30ab\u30fc\u89aa\u5bc6\u5ea6\u30a2\u30c3\u30d7");
        gameData.drawFrame(g, 18, 61, 219, 198);
        buttons[0].sprites[0].draw(g, 29.0f, 65.0f, buttons[0].images, 0);
        buttons[0].sprites[5].draw(g, 84.0f, 68.0f, buttons[0].images, 0);
        if (animTick < 70) {
            gameData.imageSetMain.sprites[3].draw(g, 177.0f, 138.0f, gameData.imageSetMain.images, 0, 0);
            gameData.imageSetMain.sprites[72].draw(g, 48.0f, 138.0f, gameData.imageSetMain.images, 0, 1);
        } else {
            // Advances one effect frame every 5 ticks and cycles through 5 frames. For example,
            // tick 82 gives (12 / 5) % 5 = 2, and tick 95 wraps back to 0.
            int star_frame = (animTick - 70) / 5 % 5;
            gameData.imageSetMain.sprites[95].draw(g, 177.0f, 138.0f, gameData.imageSetMain.images, star_frame, 2);
            gameData.imageSetMain.sprites[95].draw(g, 177.0f, 138.0f, gameData.imageSetMain.images, star_frame, 0);
            gameData.imageSetMain.sprites[96].draw(g, 48.0f, 138.0f, gameData.imageSetMain.images, star_frame, 2);
            gameData.imageSetMain.sprites[96].draw(g, 48.0f, 138.0f, gameData.imageSetMain.images, star_frame, 1);
            gameData.drawPortrait(g, 55, 106, 56);
        }
        drawIcon(g, selectedEntry, 104, 87);
        if (animTick < 24) {
            drawStars(g, selectedEntry.selected - 1, 81, 113);
        }
        if (animTick < 30) {
            drawStars(g, selectedEntry.selected - 1, 81, 113);
        } else if (animTick >= 30 && animTick < 40) {
            // x counts 0 to 9 within the bounce phase. Each star i rises to y 112 while x < (i +
            // 1) * 2, so the stars settle left to right. At x = 3, star 0 has settled at 113 while
            // star 1 is still raised.
            int x = animTick - 30;
            for (int i = 0; i < 5; i++) {
                gameData.imageSetMain.sprites[86].draw(g, i * 16 + 81, 113.0f, gameData.imageSetMain.images, 1);
                if (i < selectedEntry.selected) {
                    int loadY = x < (i + 1) * 2 ? 112 : 113;
                    gameData.imageSetMain.sprites[86].draw(g, i * 16 + 81, loadY, gameData.imageSetMain.images, 0);
                }
            }
        } else if (animTick < 70) {
            // Flash phase. Filled stars use frame 2 for ticks 40 to 49, frame 0 for 50 to 59, and
            // frame 2 again from 60. Unfilled stars keep frame 1 the whole time.
            int selected = selectedEntry.selected;
            int x2 = animTick - 40;
            for (int i2 = 0; i2 < 5; i2++) {
                int star_frame2;
                if (i2 < selected) {
                    star_frame2 = i2 < selected ? 2 : 0;
                    if (x2 >= 20) {
                        star_frame2 = 2;
                    } else if (x2 >= 10) {
                        star_frame2 = 0;
                    }
                } else {
                    star_frame2 = 1;
                }
                gameData.imageSetMain.sprites[86].draw(g, i2 * 16 + 81, 113.0f, gameData.imageSetMain.images, star_frame2);
            }
        } else if (animTick >= 40) {
            drawStars(g, selectedEntry.selected, 81, 113);
        }
        // The translated strings can swap the roles of the placeholders. In that case the name
        // fills <1> and the amount fills <0>. The untranslated path uses <0> for the name and <1>
        // for the amount. The amount shown is the threshold for the previous level,
        // amounts[selected - 1].
        java.lang.String text = (ralrarex.android.util.LocaleUtil.useFontRendering() ? ralrarex.android.util.StringUtil.replace(ralrarex.android.util.LocaleUtil.translate("<co=0000FF><0></co>\u306e\u5546\u54c1\u3092\n"), "<1>", selectedEntry.name) + ralrarex.android.util.StringUtil.replace(ralrarex.android.util.LocaleUtil.translate("<1>\u7740\u8ca9\u58f2\u3057\u305f\u3053\u3068\u3067\u2026\n"), "<0>", GameState.formatThousands((long) selectedEntry.amounts[selectedEntry.selected - 1])) : ralrarex.android.util.StringUtil.replace(ralrarex.android.util.LocaleUtil.translate("<co=0000FF><0></co>\u306e\u5546\u54c1\u3092\n"), "<0>", selectedEntry.name) + ralrarex.android.util.StringUtil.replace(ralrarex.android.util.LocaleUtil.translate("<1>\u7740\u8ca9\u58f2\u3057\u305f\u3053\u3068\u3067\u2026\n"), "<1>", GameState.formatThousands((long) selectedEntry.amounts[selectedEntry.selected - 1]))) + ralrarex.android.util.LocaleUtil.translate("\u89aa\u5bc6\u5ea6\u304c\u30a2\u30c3\u30d7\u3057\u307e\u3057\u305f!!\n");
        // Fade overlay for the first 24 ticks. Its blend value rises by 2 per tick, from 147 at
        // tick 0 to 193 at tick 23.
        if (animTick < 24) {
            g.setClip(0.0f, 0.0f, GameScreen.panelWidth, animTick * 2 + 147);
        }
        TextBox.drawWrapped(g, text, 29.0f, 145.0f, 180.0f, 54.0f, GameState.colorGray, 4, 34);
        g.clearClip();
        // The confirm button only appears, and is only enabled for input, from tick 45 on, so the
        // dialog cannot be dismissed before the star animation has mostly played.
        if (animTick >= 45) {
            g.setColor(GameState.colorFill);
            g.fillRect(99.0f, 202.0f, 40.0f, 15.0f);
            g.setColor(GameState.colorGray);
            g.drawString("\u4e86\u89e3", 120.0f, 204.0f, 2);
            gameData.imageSetMain.sprites[6].draw(g, 143.0f, 210.0f, gameData.imageSetMain.images);
            ButtonRenderer.enable(2);
        }
    }

    /** Creates the mode-1 message dialog with tab-separated choices. */
    public static ShopScreen create(String title, String msg) {
        ShopScreen s = new ShopScreen();
        s.mode = 1;
        s.setMessage(title, msg);
        return s;
    }

    /** Builds a list screen from tab-separated "number&label" rows. */
    public static ShopScreen loadTable(String name, String separator) {
        GameState g = GameState.getInstance();
        String raw = g.formatName(name, separator);
        String[] rows = ralrarex.android.util.StringUtil.split(raw, "\t", true);
        ShopScreen s = new ShopScreen();
        // Both arrays are sized from the row count and filled at the same index, so hourlyIncome[i]
        // and titles[i] always describe the same row.
        s.hourlyIncome = new int[rows.length];
        s.titles = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            String[] cell = ralrarex.android.util.StringUtil.split(rows[i], "&", false);
            s.hourlyIncome[i] = Integer.parseInt(cell[0]);
            s.titles[i] = cell[1];
        }
        s.mode = 17;
        s.listIndex = 0;
        s.pageY = 0;
        s.cursor = 0;
        // Four scroll offsets, all starting at zero, with the list and cursor reset to the top.
        s.animOffsets = new int[4];
        return s;
    }

    /** Draws the yearly ranking registration page. */
    private void drawRegistration(Graphics g) {
        String regLabel = ralrarex.android.util.LocaleUtil.translate("年間ﾗﾝｷﾝｸﾞ登録");
        // The page counter shows only when there is more than one charEntry, so a single record gets a
        // bare title and no arrows. An empty list would fail at elementAt below, so callers must
        // supply at least one record.
        String title = entries.size() > 1
                ? regLabel + " " + (pageIndex + 1) + "/" + entries.size()
                : regLabel;
        this.gameData.drawTitledBox(g, 222, 180, 25, title);
        this.gameData.drawFrame(g, 14, 61, 222, 202);

        if (entries.size() > 1) {
            // The arrows pulse outward by 0 to 3 pixels over a 20-tick cycle; for example, tick 13
            // gives 13 % 20 / 5 = 2, so the left arrow sits at x 47 and the right one at x 190.
            int ax1 = 49 - this.animTick % 20 / 5;
            ButtonRenderer.drawArrow(g, 1, ax1, 49, this.gameData.imageSetMain.sprites[4], 3, 16);
            int ax2 = 188 + this.animTick % 20 / 5;
            ButtonRenderer.drawArrow(g, 1, ax2, 49, this.gameData.imageSetMain.sprites[4], 1, 18);
        }

        PrizeRecord p = (PrizeRecord) this.entries.elementAt(pageIndex);
        this.buttons[0].sprites[5].draw(g, 29.0F, 67.0F, this.buttons[0].images, 0);

        g.setColor(GameState.colorText);
        if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            g.drawString(p.name, 113.0F, 69.0F, 1);
        } else {
            g.drawString(p.name, 109.0F, 69.0F, 1);
        }

        g.drawString("前回", 155.0F, 87.0F, 4);
        // Integer.MAX_VALUE marks a record with no previous result, and that case shows "--" in
        // place of a rank.
        if (p.bestResult != 2147483647) {
            GameState.drawNumber(g, this.gameData.fontSet, 39, 2147483647, p.bestResult, 2147483647, 180, 87, 4);
            g.drawString("位", 193.0F, 87.0F, 4);
        } else {
            g.drawString("--位", 193.0F, 87.0F, 4);
        }

        int shadow = ralrarex.android.ui.Graphics.rgb(190, 190, 190);
        int bluePrimary = ralrarex.android.ui.Graphics.rgb(42, 172, 255);
        int blueShadow = ralrarex.android.ui.Graphics.rgb(0, 102, 138);
        int blueLight = ralrarex.android.ui.Graphics.rgb(0, 140, 238);

        // Three nested fills, each inset by one pixel, make a bordered blue panel: 100x37, then
        // 98x35, then 96x33.
        g.setColor(bluePrimary);
        g.fillRect(114.0F, 103.0F, 100.0F, 37.0F);
        g.setColor(blueShadow);
        g.fillRect(115.0F, 104.0F, 98.0F, 35.0F);
        g.setColor(blueLight);
        g.fillRect(116.0F, 105.0F, 96.0F, 33.0F);

        g.setColor(GameState.colorCream);
        g.drawString(PrizeRecord.labels[p.kind], 163.0F, 108.0F, 2);

        Font font = g.getFont();
        font.setSize(12);
        g.setFont(font);
        g.setColor(GameState.colorCream);
        g.drawString("" + p.formatValue(), 163.0F, 125.0F, 2);

        GameState.drawOverlay(g);
        g.setColor(shadow);
        g.drawLine(17.0F, 141.0F, 217.0F, 141.0F);

        g.setColor(GameState.colorText);
        TextBox.drawWrapped(g, p.text, 18.0F, 142.0F, 196.0F, 54.0F, GameState.colorText, 4, 34);

        this.gameData.imageSetMain.sprites[116].draw(g, 49.0F, 88.0F, this.gameData.imageSetMain.images, p.category);

        this.gameData.imageSetMain.sprites[3].draw(g, 94.0F, 140.0F, this.gameData.imageSetMain.images, 0, 0);
        this.gameData.imageSetMain.sprites[72].draw(g, 19.0F, 140.0F, this.gameData.imageSetMain.images, 0, 1);

        Font btnFont = g.getFont();
        btnFont.setSize(12);
        g.setFont(btnFont);
        g.setColor(GameState.colorFill);
        g.fillRect(79.0F, 203.0F, 80.0F, 16.0F);
        g.setColor(GameState.colorText);
        g.drawString("登録する", 120.0F, 205.0F, 2);
        GameState.drawOverlay(g);

        ButtonRenderer.addTouchArea(g, 2, 70, 190, 100, 40, 0);
    }

    /** Draws the level-up results with animated stat gains. */
    private void drawLabels(Graphics g) {
        this.gameData.drawTitledBox(g, 220, 180, 25, "レベルアップ");
        this.gameData.drawFrame(g, 18, 78, 220, 196);
        g.setClip(0.0F, 25.0F, GameScreen.panelWidth, 52.0F);
        Unit.drawSpriteLayers(g, 33, 88, this.selectedStaff.bodyIndex, this.selectedStaff.facing2, this.selectedStaff.capIndex, -1, 1, 1, 0);
        g.clearClip();
        Font nameFont = g.getFont();
        nameFont.setSize(12);
        g.setFont(nameFont);
        g.setColor(GameState.colorGray);
        String who = ralrarex.android.util.LocaleUtil.translate("<0>さん");
        who = ralrarex.android.util.StringUtil.format(who, this.player.getFullName());
        g.drawString(who, 45.0F, 64.0F, 1);

        GameState.drawOverlay(g);
        g.drawString("合計", 133.0F, 64.0F, 2);
        this.gameData.imageSetMain.sprites[46].draw(g, 164.0F, 65.0F, this.gameData.imageSetMain.images, 0);
        int curLevel = this.player.getTotalSkillLevel();
        // From tick 100 on, the total level includes the gain, which matches the class number
        // switching over below.
        if (this.animTick >= 100) {
            curLevel += this.bonusLevel;
        }
        GameState.drawNumber(g, this.gameData.fontSet, 1, 2147483647, curLevel, 2147483647, 198, 65, 4);
        this.gameData.imageSetMain.sprites[66].draw(g, 27.0F, 84.0F, this.gameData.imageSetMain.images, 0);
        Unit.drawSpriteLayers(g, 65, 132, this.selectedStaff.bodyIndex, this.selectedStaff.facing2, this.selectedStaff.capIndex, -1, 1, 1, 0);

        if (this.animTick < 40) {
            this.gameData.imageSetMain.drawFrame(g, 44.0F, 88.0F, 34, 0);
            GameState.drawGauge(g, 44, 88, this.gameData.imageSetMain.sprites[34],
                    this.gameData.imageSetMain.images, 2, this.animTick * 1000 / 36, 1000);
        } else if (this.animTick < 110) {
            this.gameData.imageSetMain.sprites[18].draw(g, 65.0F, 103 - this.animTick / 8 % 2, this.gameData.imageSetMain.images, 1);
            this.gameData.imageSetMain.sprites[63].draw(g, 44.0F, 86 - this.animTick / 8 % 2, this.gameData.imageSetMain.images, 0);
        } else {
            this.gameData.drawPortrait(g, 65, 103 - this.animTick / 8 % 2, 53);
        }

        // Between ticks 4 and 35 the overlay cycles through four frames, each held for 4 ticks:
        // (tick-4)/4 % 4.
        if (this.animTick >= 4 && this.animTick < 36) {
            this.gameData.imageSetMain.drawFrame(g, 65.0F, 134.0F, 70, (this.animTick - 4) / 4 % 4);
        }

        int shade = ralrarex.android.ui.Graphics.rgb(212, 212, 212);
        g.setColor(shade);
        g.fillRoundRect(23.0F, 136.0F, 87.0F, 37.0F);
        g.setColor(GameState.colorGray);
        g.drawString(this.charEntry.host.name, 66.0F, 140.0F, 2);
        this.gameData.imageSetMain.sprites[46].draw(g, 43.0F, 157.0F, this.gameData.imageSetMain.images, 0);

        int curClass = this.charEntry.code;
        if (this.animTick >= 100) {
            curClass += this.bonusLevel;
        }

        // Once the class passes the host's number of levels, from tick 96 on, a sprite replaces
        // the number.
        if (curClass > this.charEntry.host.extraValues.length && this.animTick >= 96) {
            this.gameData.imageSetMain.sprites[61].draw(g, 61.0F, 158.0F, this.gameData.imageSetMain.images, 0);
        } else {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, curClass, 2147483647, 75, 157, 4);
        }

        // each stat counts up during its own ten-frame window
        g.setColor(shade);
        g.fillRoundRect(119.0F, 84.0F, 95.0F, 89.0F);
        g.setColor(GameState.colorBlue);
        if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            g.drawString("ｾﾝｽ", 126.0F, 87.0F, 1);
        } else {
            String plus = "9, , +1";
            TextStyle plusStyle = TextStyle.parse(plus);
            g.drawStyledText(plusStyle, "ｾﾝｽ", 122.0F, 87.0F, 1);
        }

        // Each stat has a 10-tick counting window, running 42-52, 52-62, 62-72, 72-82 and 82-92 in
        // that order. After its window closes, the displayed value includes its bonus. A stat with
        // a zero bonus skips counting and shows the plain number.
        int speedVal = this.player.getTotalStamina();
        if (this.animTick >= 52) {
            speedVal += this.bonusSpeed;
        }
        // The count passes phase 0..9 out of 10 steps. Non-default fonts shift the number 8 pixels
        // right to make room for the styled label.
        if (this.animTick >= 42 && this.animTick < 52 && this.bonusSpeed > 0) {
            int phase = this.animTick - 42;
            if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, speedVal, speedVal + this.bonusSpeed, 182, 88, 4, phase, 10);
            } else {
                this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, speedVal, speedVal + this.bonusSpeed, 190, 88, 4, phase, 10);
            }
        } else if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, speedVal, 2147483647, 182, 88, 4);
        } else {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, speedVal, 2147483647, 190, 88, 4);
        }

        if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            g.drawString("ｶﾘｽﾏ", 126.0F, 105.0F, 1);
        } else {
            String plus = "9, , +1";
            TextStyle plusStyle = TextStyle.parse(plus);
            g.drawStyledText(plusStyle, "ｶﾘｽﾏ", 122.0F, 105.0F, 1);
        }

        int supplyVal = this.player.getTotalAgility();
        if (this.animTick >= 62) {
            supplyVal += this.bonusSupply;
        }
        if (this.animTick >= 52 && this.animTick < 62 && this.bonusSupply > 0) {
            int phase = this.animTick - 52;
            if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, supplyVal, supplyVal + this.bonusSupply, 182, 106, 4, phase, 10);
            } else {
                this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, supplyVal, supplyVal + this.bonusSupply, 190, 106, 4, phase, 10);
            }
        } else if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, supplyVal, 2147483647, 182, 106, 4);
        } else {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, supplyVal, 2147483647, 190, 106, 4);
        }

        if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            g.drawString("補充", 126.0F, 123.0F, 1);
        } else {
            String plus = "9, , +1";
            TextStyle plusStyle = TextStyle.parse(plus);
            g.drawStyledText(plusStyle, "補充", 122.0F, 123.0F, 1);
        }

        int staminaVal = this.player.getTotalStrength();
        if (this.animTick >= 72) {
            staminaVal += this.bonusStamina;
        }
        if (this.animTick >= 62 && this.animTick < 72 && this.bonusStamina > 0) {
            int phase = this.animTick - 62;
            if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, staminaVal, staminaVal + this.bonusStamina, 182, 124, 4, phase, 10);
            } else {
                this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, staminaVal, staminaVal + this.bonusStamina, 190, 124, 4, phase, 10);
            }
        } else if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, staminaVal, 2147483647, 182, 124, 4);
        } else {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, staminaVal, 2147483647, 190, 124, 4);
        }

        if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            g.drawString("速さ", 126.0F, 141.0F, 1);
        } else {
            String plus = "9, , +1";
            TextStyle plusStyle = TextStyle.parse(plus);
            g.drawStyledText(plusStyle, "速さ", 122.0F, 141.0F, 1);
        }

        int affectionVal = this.player.getTotalEndurance();
        if (this.animTick >= 82) {
            affectionVal += this.bonusAffection;
        }
        if (this.animTick >= 72 && this.animTick < 82 && this.bonusAffection > 0) {
            int phase = this.animTick - 72;
            if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, affectionVal, affectionVal + this.bonusAffection, 182, 142, 4, phase, 10);
            } else {
                this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, affectionVal, affectionVal + this.bonusAffection, 190, 142, 4, phase, 10);
            }
        } else if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, affectionVal, 2147483647, 182, 142, 4);
        } else {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, affectionVal, 2147483647, 190, 142, 4);
        }

        if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            g.drawString("愛情", 126.0F, 159.0F, 1);
        } else {
            String plus = "9, , +1";
            TextStyle plusStyle = TextStyle.parse(plus);
            g.drawStyledText(plusStyle, "愛情", 122.0F, 159.0F, 1);
        }

        int extraRaw = this.player.vigor;
        int extraVal = extraRaw;
        if (this.animTick >= 92) {
            extraVal += this.bonusExtra;
        }
        if (this.animTick >= 82 && this.animTick < 92) {
            // An affection of exactly 10 shows a sprite instead of a number, both during the
            // counting window and after it, and its bonus badge is suppressed below.
            if (extraRaw == 10) {
                this.gameData.imageSetMain.sprites[61].draw(g, 162.0F, 160.0F, this.gameData.imageSetMain.images, 0);
            } else {
                int phase = this.animTick - 82;
                if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                    this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, extraVal, extraVal + this.bonusExtra, 182, 160, 4, phase, 10);
                } else {
                    this.gameData.drawCountingNumber(g, this.gameData.fontSet, 8, extraVal, extraVal + this.bonusExtra, 190, 160, 4, phase, 10);
                }
            }
        } else if (extraRaw == 10) {
            this.gameData.imageSetMain.sprites[61].draw(g, 162.0F, 160.0F, this.gameData.imageSetMain.images, 0);
        } else if (ralrarex.android.util.LocaleUtil.isJapanese()) {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, extraVal, 2147483647, 182, 160, 4);
        } else {
            GameState.drawNumber(g, this.gameData.fontSet, 8, 2147483647, extraVal, 2147483647, 190, 160, 4);
        }

        // yShift is never reset between stats. Once a badge bumps up by one pixel during its first
        // two ticks, every later badge drawn in the same frame is raised as well.
        int yShift = 0;
        if (this.animTick >= 40) {
            if (this.animTick >= 42 && this.animTick < 44) {
                yShift = -1;
            }
            // Bonus badges appear two ticks before their stat starts counting. The level badge
            // appears at tick 40, next to the class number.
            this.gameData.drawChange(g, this.bonusLevel, 10, 0, 83, 157 + yShift, 1);
        }
        if (this.animTick >= 50) {
            if (this.animTick >= 52 && this.animTick < 54) {
                yShift = -1;
            }
            if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                this.gameData.drawChange(g, this.bonusSpeed, 10, 0, 187, 88 + yShift, 1);
            } else {
                this.gameData.drawChange(g, this.bonusSpeed, 10, 0, 195, 88 + yShift, 1);
            }
        }
        if (this.animTick >= 60) {
            if (this.animTick >= 62 && this.animTick < 64) {
                yShift = -1;
            }
            if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                this.gameData.drawChange(g, this.bonusSupply, 10, 0, 187, 106 + yShift, 1);
            } else {
                this.gameData.drawChange(g, this.bonusSupply, 10, 0, 195, 106 + yShift, 1);
            }
        }
        if (this.animTick >= 70) {
            if (this.animTick >= 72 && this.animTick < 74) {
                yShift = -1;
            }
            if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                this.gameData.drawChange(g, this.bonusStamina, 10, 0, 187, 124 + yShift, 1);
            } else {
                this.gameData.drawChange(g, this.bonusStamina, 10, 0, 195, 124 + yShift, 1);
            }
        }
        if (this.animTick >= 80) {
            if (this.animTick >= 82 && this.animTick < 84) {
                yShift = -1;
            }
            if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                this.gameData.drawChange(g, this.bonusAffection, 10, 0, 187, 142 + yShift, 1);
            } else {
                this.gameData.drawChange(g, this.bonusAffection, 10, 0, 195, 142 + yShift, 1);
            }
        }
        if (this.animTick >= 90 && this.player.vigor != 10) {
            if (this.animTick >= 92 && this.animTick < 94) {
                yShift = -1;
            }
            if (ralrarex.android.util.LocaleUtil.isJapanese()) {
                this.gameData.drawChange(g, this.bonusExtra, 10, 0, 187, 160 + yShift, 1);
            } else {
                this.gameData.drawChange(g, this.bonusExtra, 10, 0, 195, 160 + yShift, 1);
            }
        }

        if (this.animTick >= 110) {
            // The closing line becomes "これからも精進します" only when no amount was gained and the next
            // class does not reach the host's event level, or when that event is already recorded.
            // Otherwise it becomes "店長...お話があります".
            if (this.bonusAmount <= 0 && (this.charEntry.code + 1 != this.charEntry.host.rewardLevel
                    || this.player.indexOfSkill(this.gameData.talents[this.charEntry.host.rewardIndex]) != -1)) {
                String msg = "これからも精進します";
                g.drawString(msg, 120.0F, 178.0F, 2);
            } else {
                String msg = "店長...お話があります";
                g.drawString(msg, 120.0F, 178.0F, 2);
            }
        } else {
            String who2 = ralrarex.android.util.LocaleUtil.translate("<0>がﾚﾍﾞﾙｱｯﾌﾟします");
            who2 = ralrarex.android.util.StringUtil.format(who2, this.charEntry.host.name);
            g.drawString(who2, 120.0F, 178.0F, 2);
        }

        if (this.animTick >= 130) {
            g.setColor(GameState.colorFill);
            g.fillRect(99.0F, 199.0F, 40.0F, 16.0F);
            g.setColor(GameState.colorGray);
            String label = "了解";
            g.drawString(label, 120.0F, 201.0F, 2);

            // The arrow alternates between x 146 and 145 every four ticks.
            int arrowX = 146 + (this.animTick / 4 % 2) * -1;
            this.gameData.imageSetMain.sprites[6].draw(g, arrowX, 207.0F, this.gameData.imageSetMain.images);
            // Button 2 accepts input only after tick 130, so the results cannot be dismissed
            // before the animation finishes.
            ButtonRenderer.enable(2);
        }
    }

    /**
     * Builds a 172x60 text panel in the given text colour. A non-null subText sets its text,
     * and null leaves it empty.
     */
    private static TextBox createPanel(int textColor, String subText) {
        TextBox panel = new TextBox(false);
        panel.setSize(172.0F, 60.0F);
        panel.reset();
        panel.setTextColor(textColor);
        panel.setAlign(4);
        if (subText != null) {
            panel.setText(subText);
        }
        return panel;
    }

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
        gameData.imageSetMain.sprites[103].draw(g, x + 2, y + 1, gameData.imageSetMain.images, 0);
        gameData.imageSetMain.sprites[103].draw(g, x + 2, y + 20, gameData.imageSetMain.images, 2);
        gameData.imageSetMain.sprites[103].draw(g, x + 99, y + 1, gameData.imageSetMain.images, 1);
        gameData.imageSetMain.sprites[103].draw(g, x + 99, y + 20, gameData.imageSetMain.images, 3);
        g.setColor(gameData.colorGray);
        if (LocaleUtil.isJapanese()) {
            g.drawString("\uff76\uff7c\uff9e\uff6d\uff71\uff99", x + 19, y + 3, 1);
            g.drawString("渋さ", x + 19, y + 22, 1);
            g.drawString("高級", x + 116, y + 3, 1);
            g.drawString("ｾｸｼｰ", x + 116, y + 22, 1);
        } else {
            g.drawStyledText(TextStyle.parse("9, , +1"), "\uff76\uff7c\uff9e\uff6d\uff71\uff99", x + 19, y + 3, 1);
            g.drawStyledText(TextStyle.parse("9, , +1"), "渋さ", x + 19, y + 22, 1);
            g.drawStyledText(TextStyle.parse("9, , +1"), "高級", x + 116, y + 3, 1);
            g.drawStyledText(TextStyle.parse("9, , +1"), "ｾｸｼｰ", x + 116, y + 22, 1);
        }
    }

    private void drawStars(Graphics g, int count, int x, int y) {
        int i = 0;
        while (i < 5) {
            // Stars below count use frame 0 and the rest frame 1, so a count above 5 fills all
            // five and a count of 0 or less fills none.
            int frame = i < count ? 0 : 1;
            gameData.imageSetMain.sprites[86].draw(g, x + i * 16, y, gameData.imageSetMain.images, frame);
            i++;
        }
    }

    private void drawValues(Graphics g, int topLeft, int bottomLeft, int topRight, int bottomRight) {
        gameData.drawPanel(g, 86, 90, gameData.iconIndex(topLeft));
        gameData.drawPanel(g, 86, 109, gameData.iconIndex(bottomLeft));
        gameData.drawPanel(g, 184, 90, gameData.iconIndex(topRight));
        gameData.drawPanel(g, 184, 109, gameData.iconIndex(bottomRight));
        g.setColor(gameData.colorText);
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
            gameData.imageSetMain.sprites[104].draw(g, x + 8, y + 8, gameData.imageSetMain.images, script.type);
        }
    }

    private void drawMessage(Graphics g, Font font) {
        gameData.drawTitledBox(g, 210, 110, 25, "メッセージ");
        gameData.drawFrame(g, 26, 102, 213, 160);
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
                g.setColor(gameData.colorHighlight);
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
        g.setColor(gameData.colorGray);
        g.drawString("人気", 52.0F, baseY + 3, 2);
        g.setColor(gameData.colorBlue);
        g.drawString("男性", 112.0F, baseY + 3, 1);
        g.setClip(0.0F, baseY + 2, GameScreen.panelWidth, 14.0F);
        gameData.characters[1].drawFacing(g, 103, baseY + 29, 1);
        g.setColor(gameData.colorText);
        g.drawString("女性", 174.0F, baseY + 3, 1);
        gameData.characters[0].drawFacing(g, 165, baseY + 29, 1);
        g.clearClip();
        if (LocaleUtil.isJapanese()) {
            TextBox.drawRich(g, StringUtil.format(LocaleUtil.translate("<0><co=8F8F8F>才</co>"), " 1\u301c20"), 78, baseY + 23, gameData.colorGray, 4);
            TextBox.drawRich(g, StringUtil.format(LocaleUtil.translate("<0><co=8F8F8F>才</co>"), "21\u301c35"), 78, baseY + 39, gameData.colorGray, 4);
            TextBox.drawRich(g, StringUtil.format(LocaleUtil.translate("<0><co=8F8F8F>才</co>"), "36\u301c45"), 78, baseY + 55, gameData.colorGray, 4);
            TextBox.drawRich(g, StringUtil.format(LocaleUtil.translate("<0><co=8F8F8F>才</co>"), "46\u301c\u3000"), 78, baseY + 71, gameData.colorGray, 4);
        } else {
            TextBox.drawRich(g, StringUtil.format(LocaleUtil.translate("<0><co=8F8F8F>才</co>"), " 1 to 20"), 88, baseY + 23 - 1, gameData.colorGray, 4);
            TextBox.drawRich(g, StringUtil.format(LocaleUtil.translate("<0><co=8F8F8F>才</co>"), "21 to 35"), 88, baseY + 39 - 1, gameData.colorGray, 4);
            TextBox.drawRich(g, StringUtil.format(LocaleUtil.translate("<0><co=8F8F8F>才</co>"), "36 to 45"), 88, baseY + 55 - 1, gameData.colorGray, 4);
            TextBox.drawRich(g, StringUtil.format(LocaleUtil.translate("<0><co=8F8F8F>才</co>"), " over 45"), 88, baseY + 71 - 1, gameData.colorGray, 4);
        }
        int v = stats[0];
        // Capping at 999 keeps the number to three digits and the bar ratio at most 1000/1000.
        if (v > 999) v = 999;
        gameData.imageSetMain.drawFrame(g, 89.0F, baseY + 22, 82, 0);
        // Bar fill is scaled to 1000 from a value capped at 999, so 999 gives a full bar and 500
        // gives 500*1000/999 = 500.
        GameState.drawGauge(g, 89, baseY + 23, gameData.imageSetMain.sprites[82], gameData.imageSetMain.images, 1, v * 1000 / 999, 1000);
        GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 89 + 32, baseY + 23, 2);
        v = stats[1];
        if (v > 999) v = 999;
        gameData.imageSetMain.drawFrame(g, 89.0F, baseY + 38, 82, 0);
        GameState.drawGauge(g, 89, baseY + 39, gameData.imageSetMain.sprites[82], gameData.imageSetMain.images, 1, v * 1000 / 999, 1000);
        GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 89 + 32, baseY + 39, 2);
        v = stats[2];
        if (v > 999) v = 999;
        gameData.imageSetMain.drawFrame(g, 89.0F, baseY + 54, 82, 0);
        GameState.drawGauge(g, 89, baseY + 55, gameData.imageSetMain.sprites[82], gameData.imageSetMain.images, 1, v * 1000 / 999, 1000);
        GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 89 + 32, baseY + 55, 2);
        v = stats[3];
        if (v > 999) v = 999;
        gameData.imageSetMain.drawFrame(g, 89.0F, baseY + 70, 82, 0);
        GameState.drawGauge(g, 89, baseY + 71, gameData.imageSetMain.sprites[82], gameData.imageSetMain.images, 1, v * 1000 / 999, 1000);
        GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 89 + 32, baseY + 71, 2);
        v = stats[4];
        if (v > 999) v = 999;
        gameData.imageSetMain.drawFrame(g, 153.0F, baseY + 22, 82, 2);
        GameState.drawGauge(g, 89 + 64, baseY + 23, gameData.imageSetMain.sprites[82], gameData.imageSetMain.images, 3, v * 1000 / 999, 1000);
        GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 184, baseY + 23, 2);
        v = stats[5];
        if (v > 999) v = 999;
        gameData.imageSetMain.drawFrame(g, 153.0F, baseY + 38, 82, 2);
        GameState.drawGauge(g, 89 + 64, baseY + 39, gameData.imageSetMain.sprites[82], gameData.imageSetMain.images, 3, v * 1000 / 999, 1000);
        GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 184, baseY + 39, 2);
        v = stats[6];
        if (v > 999) v = 999;
        gameData.imageSetMain.drawFrame(g, 153.0F, baseY + 54, 82, 2);
        GameState.drawGauge(g, 89 + 64, baseY + 55, gameData.imageSetMain.sprites[82], gameData.imageSetMain.images, 3, v * 1000 / 999, 1000);
        GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 184, baseY + 55, 2);
        v = stats[7];
        if (v > 999) v = 999;
        gameData.imageSetMain.drawFrame(g, 153.0F, baseY + 70, 82, 2);
        GameState.drawGauge(g, 89 + 64, baseY + 71, gameData.imageSetMain.sprites[82], gameData.imageSetMain.images, 3, v * 1000 / 999, 1000);
        GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, v, Integer.MAX_VALUE, 184, baseY + 71, 2);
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
        gameData.drawTitledBox(g, 196, 180, 25, header);
        if (GameState.isFocused(this)) {
            // animFrame2 % 20 / 5 steps through 0..3, moving the two page arrows up to 3 px in
            // opposite directions.
            ButtonRenderer.drawArrow(g, 1, 38 - frameCounter2 % 20 / 5, 49, gameData.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.drawArrow(g, 1, 202 - 5 + frameCounter2 % 20 / 5, 49, gameData.imageSetMain.sprites[4], 1, 18);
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
        if (Flags.isSet(itemCount, 4)) {
            gameData.drawFrame(g, slotX[7], slotX[4], slotX[5], slotX[6]);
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
            game.data.Unit slot = slots[i];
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
            game.data.Unit slot = slots[i];
            if (slot != null) {
                // Full values are summed only when every filled slot's powerB is 2 or equals the
                // candidate's age and sameMode is 1; otherwise each value is cut to a hundredth,
                // e.g. 450 adds 4.
                if (allMatch == 1 && sameMode == 1) {
                    totalHp += slot.getSpeed(true);
                    totalAtk += slot.getMagic(true);
                    totalDef += slot.getHitRate(true);
                    totalSpd += slot.getEvade(true);
                } else {
                    totalHp += slot.getSpeed(true) / 100;
                    totalAtk += slot.getMagic(true) / 100;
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
        screen.entryInfo = StringUtil.split(data, "\t", true);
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
            nT.load(ResourcePack.readEntry(1, imgIdx));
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

	private void drawEntryPanel(Graphics g, Font f) {
		// ── Background ──
		gameData.drawTitledBox(g, 220, 180, 25, "才能習得");

		gameData.drawFrame(g, 18, 78, 220, 199);

		Unit chara = selectedStaff;
		Character spa = chara.board;

		// Name text
		g.setColor(GameState.colorGray);
		g.drawString(StringUtil.format(LocaleUtil.translate("<0>さん"),
				spa.getFullName()), 95, 64, 2);

		// Weight icon
		gameData.imageSetMain.sprites[46].draw(g, 164.0f, 65.0f, gameData.imageSetMain.images, 0);
		// Weight value
		GameState.drawNumber(g, gameData.fontSet, 1,
				Integer.MAX_VALUE, spa.getTotalSkillLevel(), Integer.MAX_VALUE, 198, 65, 4);
		// Sprite panel inner (x=78..158, y=96..136)
		g.setColor(Graphics.rgb(213, 175, 125));
		g.fillRect(78, 96, 80, 40);
		g.setClip(79, 97, 78, 37);
		// Sprite panel top bar, clipped to the panel
		gameData.imageSetMain.sprites[66].draw(g, 79.0f, 86.0f, gameData.imageSetMain.images, 0);
		// Clip is cleared so the unit sprite below can extend past the panel.
		g.clearClip();

		Unit.drawSpriteLayers(g, 118, 131,
				chara.bodyIndex, chara.facing2,
				chara.capIndex, -1, 1, 1, 0);


		if (pageIndex == 0) {
			// Bobs the portrait up by one pixel every other 8-tick span.
			gameData.drawPortrait(g, 120, 103 - (animTick / 8) % 2, 109);
		} else if (pageIndex == 2) {
			// A positive bonus takes precedence over a negative extra when choosing the portrait.
			if (bonusExtra > 0 || bonusAmount > 0) {
				gameData.drawPortrait(g, 120, 103 - (animTick / 8) % 2, 53);
			} else if (bonusExtra < 0) {
				gameData.drawPortrait(g, 120, 103 - (animTick / 8) % 2, 60);
			} else {
				gameData.drawPortrait(g, 120, 103 - (animTick / 8) % 2, 80);
			}
		}

		// Skill name text, revealed by a clip that grows with the animation
		int t = (animTick * ENTRY_ANIM_SPEED < ENTRY_ANIM_FRAMES)
				? animTick * ENTRY_ANIM_SPEED : ENTRY_ANIM_FRAMES;
		g.setClip(0, 149, GameScreen.panelWidth, t);

		g.setColor(GameState.colorBlue);
		if (LocaleUtil.isJapanese())
			g.drawString(currentAction.name, 120, 149, 2);
		int textWidth = f.stringWidth(currentAction.name);
		gameData.imageSetMain.sprites[105].draw(g, 120 - textWidth/2 - 20, 151, gameData.imageSetMain.images, currentAction.level);

		g.setColor(GameState.colorGray);
		if (LocaleUtil.isJapanese())
			g.drawString("の才能を覚えました", 120, 167, 2);
		else
			g.drawString("の才能を覚えました", 120, 167, 2);

		if (LocaleUtil.useFontRendering())
			g.drawString(currentAction.name, 120, 149, 2);

		g.clearClip();

		// 了解 button
		g.setColor(GameState.colorFill);
		g.fillRect(100, 202, 40, 16);
		g.setColor(GameState.colorGray);
		g.drawString("了解", 120, 204, 2);

		gameData.imageSetMain.sprites[6].draw(g, 143.0f, 210.0f, gameData.imageSetMain.images);

		ButtonRenderer.enable(2);

	}

	// ================================================================
	//  Shared helpers
	// ================================================================

	/** Value for the given level, scaled by the rarity; zero when no slot is filled. */
	private int calcStatAt(int level) {
		int totalCost = 0;
		boolean hasStaff = false;

		// Scans every slot; one non-null entry is enough for a nonzero result.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) hasStaff = true;
		}

		if (!hasStaff) return 0;

		// Quadratic in level and inversely scaled by rarity: rarity 1, level 10 gives 0.07825 *
		// 100 = 7.825, truncated to 7.
		totalCost = (int) (SCALE_K / shop.rarity * (level * level)) + 0;

		// The top level always yields exactly the rarity, whatever the formula gives.
		if (level == STAT_MAX_LEVEL) totalCost = shop.rarity;
		// Any positive level costs at least 1, so small levels never truncate to zero.
		if (level > 0 && totalCost == 0) totalCost = 1;
		return totalCost;
	}

	public static ShopScreen forSlot(int mode, String description) {
		String title;

		GameState st = GameState.getInstance();
		title = st.formatName(st.newsTitles[mode], description);

		ShopScreen screen = new ShopScreen();
		// Every screen from this factory starts in entry mode regardless of the slot passed in.
		screen.mode = MODE_ENTRY;
		screen.baseX = 0;
		screen.baseY = 0;
		screen.cursor = 0;
		screen.message = title;
		screen.cursorWidget = new TextBox(false);
		screen.cursorWidget.setSize(159.0f, 106.0f);
		screen.cursorWidget.reset();
		screen.cursorWidget.setTextColor(Graphics.rgb(37, 35, 54));
		screen.cursorWidget.setLineSpacing(6);
		screen.cursorWidget.setText(title);
		// Layout must run before getHeight below, or the page count uses a stale height.
		screen.cursorWidget.layout();
		screen.description = st.formatName(st.newsBodies[mode], null);

		screen.pageIndex = 0;
		// Number of pages, from the laid-out text height and the line height
		if (LocaleUtil.isJapanese()) {
			// Each line takes 18 px including spacing, so height + 6 counts lines, and pages hold
			// 6 lines rounded up: height 102 gives 6 lines and 1 page, height 120 gives 7 lines
			// and 2 pages.
			screen.cursorCount = ((screen.cursorWidget.getHeight() + 6) / 18 + 5) / 6;
		} else {
			// Same page count as above, with 16 px lines outside the default language.
			screen.cursorCount = ((screen.cursorWidget.getHeight() + 6) / 16 + 5) / 6;
		}
		return screen;
	}

	// ================================================================
	//  Factory methods
	// ================================================================

	public static ShopScreen fromName(String name) { return create(name, ""); }

	// ================================================================
	//  Cursor movement helper
	// ================================================================

	private void moveCursor(int count, int visible) {
		// With no entries the cursor and scroll offset are left untouched, avoiding a modulo by
		// zero.
		if (count > 0) {
			if (uiManager.isPressed(131072))
				cursor = (cursor - 1 + count) % count;
			else if (uiManager.isPressed(524288))
				cursor = (cursor + 1) % count;
			// Keeps the cursor inside the visible window of rows, scrolling just enough in either
			// direction.
			if (cursor >= scrollOffset + visible)
				scrollOffset = cursor - (visible - 1);
			if (cursor < scrollOffset)
				scrollOffset = cursor;
		}
	}

    private void drawRankingPage(final Graphics graphics) {
        this.gameData.drawTitledBox(graphics, 222, 180, 25, LocaleUtil.translate("\u30e1\u30fc\u30ab\u30fc\u4eba\u6c17\u30e9\u30f3\u30ad\u30f3\u30b0") + " 2/2");
        this.gameData.drawFrame(graphics, 13, 62, 223, 201);
        // The two side sprites drift by 0 to 3 pixels over a 20-tick cycle, moving in opposite
        // directions.
        ButtonRenderer.drawArrow(graphics, 1, 29 - this.animTick % 20 / 5, 49, this.gameData.imageSetMain.sprites[4], 3, 16);
        ButtonRenderer.drawArrow(graphics, 1, this.animTick % 20 / 5 + 208, 49, this.gameData.imageSetMain.sprites[4], 1, 18);
        graphics.setColor(GameState.colorBlue);
        // Wide layouts shift the year label and the right-hand header to different x positions.
        if (LocaleUtil.isWideMode()) {
            graphics.drawString(StringUtil.format(LocaleUtil.translate("<0>\u5e74\u76ee"), String.valueOf(this.gameData.getAdjustedLevel())), 51.0f, 69.0f, 4);
        }
        else {
            graphics.drawString(StringUtil.format(LocaleUtil.translate("<0>\u5e74\u76ee"), String.valueOf(this.gameData.getAdjustedLevel())), 54.0f, 69.0f, 4);
        }
        graphics.setColor(GameState.colorDarkText);
        graphics.drawString(StringUtil.format(LocaleUtil.translate("\u3053\u306e<0>\u306e\u6d41\u884c"), LocaleUtil.translate(GameState.seasonNames[this.gameData.getLevelLimit()])), 80.0f, 69.0f, 1);
        graphics.setColor(GameState.colorGray);
        if (LocaleUtil.isWideMode()) {
            graphics.drawString("\u524d\u56de", 191.0f, 69.0f, 1);
        }
        else {
            graphics.drawString("\u524d\u56de", 169.0f, 69.0f, 1);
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
                    graphics.drawStyledText(TextStyle.parse("12, , "), StringUtil.format(LocaleUtil.translate("<0>\u4f4d"), String.valueOf(i + 1)), 41.0f, rowY + 5, 4);
                    graphics.drawStyledText(TextStyle.parse("12, , "), StringUtil.format(LocaleUtil.translate("<0>\u4f4d"), String.valueOf(i + 1)), 41.0f, rowY + 5, GameState.colorCream, 4);
                    this.gameData.imageSetMain.sprites[104].draw(graphics, 55.0f, rowY + 2, this.gameData.imageSetMain.images, eventScript.type);
                    graphics.setColor(GameState.colorGray);
                    graphics.drawString(eventScript.name, 77.0f, rowY + 5, 1);
                    String rankText = "\u570f\u5916";
                    graphics.setColor(GameState.colorLabel);
                    // A best time of 5 or less shows as a place. Anything higher keeps the
                    // fallback text.
                    if (eventScript.bestTime <= 5) {
                        rankText = StringUtil.format(LocaleUtil.translate("<0>\u4f4d"), String.valueOf(eventScript.bestTime));
                    }
                    graphics.drawStyledText(TextStyle.parse("12, , "), rankText, 212.0f, rowY + 5, 4);
                    rowY += 22;
                }
            }
        }
        graphics.setColor(GameState.colorLabel);
        graphics.drawString("\u4e00\u6642\u7684\u306b\u4eba\u6c17\u304c\u3042\u304c\u308b\u304b\u3082", 120.0f, 205.0f, 2);
        graphics.setClip(0.0f, 0.0f, GameScreen.panelWidth, 219.0f);
        this.gameData.characters[3].drawCharacter(graphics, 33, 227, 1, true);
        this.gameData.characters[43].drawCharacter(graphics, 207, 227, 2, true);
        graphics.clearClip();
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
        // least three fields are needed, because field 0 of entryInfo feeds the first panel. A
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
            index = instance.playRecord.values[3];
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
        shopScreen.entryInfo = new String[fields.length - 2];
        System.arraycopy(fields, 2, shopScreen.entryInfo, 0, fields.length - 2);
        shopScreen.fieldIndex = 0;
        shopScreen.cursorWidget = createPanel(Graphics.rgb(7, 7, 7), shopScreen.entryInfo[shopScreen.fieldIndex]);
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
            index = instance.playRecord.values[3];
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
        shopScreen.entryInfo = new String[fields.length - 2];
        System.arraycopy(fields, 2, shopScreen.entryInfo, 0, fields.length - 2);
        shopScreen.fieldIndex = 0;
        shopScreen.cursorWidget = createPanel(Graphics.rgb(7, 7, 7), shopScreen.entryInfo[shopScreen.fieldIndex]);
        return shopScreen;
    }

    private void updateOffsets(final Character character) {
        // The previous anchor and row are saved before being overwritten, so the old values stay
        // available as focusCol and anchorHeight.
        this.focusCol = this.anchorX;
        this.anchorHeight = this.selectedRow;
        this.anchorX = character.getMiddleIndex(false);
        this.selectedRow = character.getBottomIndex(false);
        // Slot overrides apply in slot order, so the last non-null slot with a value other than -1
        // wins over the character's base charm and wit.
        for (int i = 0; i < this.slots.length; ++i) {
            final game.data.Unit unit = this.slots[i];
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

    private void setPage(final Cell cell, final game.data.Unit occupant, final boolean commit) {
        // Before a cell is reassigned, its accrued total, scaled by the item type's effective max,
        // is credited as coins and taken off the counters. This must happen before the accruals
        // are zeroed below.
        if (cell.occupant != null) {
            this.gameData.addCoins(this.currentItemType.getEffectiveMax() * (cell.displayStock + cell.storeStock));
            this.gameData.reduceCounters(this.currentItemType.getEffectiveMax() * (cell.displayStock + cell.storeStock));
            // Queued and pending work is dropped only when the change is committed.
            if (commit) {
                cell.clearQueued();
                cell.clearPending();
            }
        }
        cell.displayStock = 0;
        cell.storeStock = 0;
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
        for (int i = 0; i < this.gameData.characters.length; ++i) {
            this.gameData.characters[i].addParticipant(cell);
        }
        if (commit) {
            // The cost is (rate + 30) times the occupant's effective max. For example, rate 10
            // with max 2 spends 80 of type 1, and the machine rate is spent as type 6.
            this.gameData.chargeMoney(1, (rateFor + 30) * occupant.getEffectiveMax());
            this.gameData.chargeMoney(6, machine.rate);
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
        final int panelX = (g.getOriginX() + panelWidth > this.display.getWidth()) ? (this.display.getWidth() - panelWidth - g.getOriginX()) : 0;
        // The panel is drawn at its local origin (0,0) unless it would overflow. In that case it
        // is shifted by a negative amount, so that its far edge meets the drawing's edge.
        final int panelY = (g.getOriginY() + panelHeight > this.display.getHeight()) ? (this.display.getHeight() - panelHeight - g.getOriginY()) : 0;
        g.setColor(Graphics.rgb(51, 25, 18));
        // The panel grows over three ticks: each fill is scaled by animTick/3, so at animTick 1 an
        // 82-wide panel is drawn 27 wide, and at 3 or more it is full size.
        g.fillRect((float)panelX, (float)panelY, this.animTick * panelWidth / 3, this.animTick * panelHeight / 3 - 1);
        g.setColor(Graphics.rgb(108, 57, 46));
        g.fillRect((float)panelX, (float)panelY, (panelWidth - 1) * this.animTick / 3, (panelHeight - 1) * this.animTick / 3 - 1);
        g.setColor(Graphics.rgb(90, 43, 32));
        g.fillRect((float)panelX, (float)panelY, (panelWidth - 1) * this.animTick / 3, (panelHeight - 2) * this.animTick / 3 - 1);
        // The title strip is drawn only after the open animation has finished and a focus unit
        // exists.
        if (this.mode == 3 && this.focusUnit != null && this.animTick >= 3) {
            final int borderColor = Graphics.rgb(79, 79, 19);
            final int fillColor = Graphics.rgb(108, 57, 46);
            g.setColor(borderColor);
            g.fillRect(83.0f, 52.0f, 157.0f, 23.0f);
            g.setColor(fillColor);
            g.fillRect(84.0f, 52.0f, 156.0f, 22.0f);
            this.gameData.imageSetMain.sprites[115].draw(g, 86.0f, 53.0f, this.gameData.imageSetMain.images, 1);
            g.drawStyledText(TextStyle.parse("10, , +1"), this.focusUnit.getDisplayTitle(), 87.0f, 57.0f, 1);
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
            final short[] frameData = this.gameData.imageSetMain.sprites[9].getFrame(frame);
            GameState.drawAnimation(g, panelX + 1, panelY + 1 + i * 25, GameState.clampValue(scale, 0, 1000) * (panelWidth - 2) / 1000, GameState.clampValue(scale, 0, 1000) * 25 / 1000, this.gameData.imageSetMain.sprites[9], frame, -1, -1, GameState.clampValue(scale, 0, 1000) * frameData[2] / 1000, GameState.clampValue(scale, 0, 1000) * frameData[3] / 1000);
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
                GameState.drawFrames(g, iconX - 17, rowTop - ((i == this.cursor) ? 1 : 0), this.gameData.imageSetMain.sprites[21], iconFrame);
                textX = panelX + panelWidth / 2;
                // The button tag ORs the row index into 0x20000, so each row's hit area can be
                // told apart.
                ButtonRenderer.addTouchArea(g, 8, panelX, panelY + i * 25, panelWidth, 25, 0x20000 | i);
            }
            else {
                ButtonRenderer.addTouchArea(g, 9, panelX, i * 25 + panelY + 1, panelWidth, 25, 0x20000 | i);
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
                g.drawStyledText(TextStyle.parse("10, , +1"), menuLabels[choice[0]], textX + textOffset, textY + 1, anchor);
                g.setColor(GameState.colorHighlight);
                g.drawStyledText(TextStyle.parse("10, , +1"), menuLabels[choice[0]], textX + textOffset, textY, anchor);
            }
            else {
                g.setColor(GameState.colorShadow);
                g.drawStyledText(TextStyle.parse("10, , +1"), menuLabels[choice[0]], textX + textOffset, textY + 1, anchor);
                g.setColor(GameState.colorNormal);
                g.drawStyledText(TextStyle.parse("10, , +1"), menuLabels[choice[0]], textX + textOffset, textY, anchor);
            }
            if (i == this.cursor && GameState.isFocused(this)) {
                int arrowShift = 0;
                if (style == 2) {
                    arrowShift = 3;
                }
                // The arrow goes to the right of panels in the left half of the screen and to the
                // left of the others. This keeps it on screen. The term animFrame2/4%2*-2 moves it
                // back 2 pixels every other 4 frames, which gives it a nudge.
                if (panelX < 120) {
                    this.gameData.imageSetMain.sprites[6].draw(g, arrowShift + (panelX + 1 + panelWidth + 1) + this.frameCounter2 / 4 % 2 * -2, panelY + 5 + i * 25 + 8, this.gameData.imageSetMain.images, 0);
                }
                else {
                    this.gameData.imageSetMain.sprites[7].draw(g, panelX - 2 + this.frameCounter2 / 4 % 2 * -2, panelY + 5 + i * 25 + 8, this.gameData.imageSetMain.images, 0);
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
                    this.gameData.imageSetMain.sprites[120].draw(g, (float)(panelX - 1), panelY + 6 + i * 25, this.gameData.imageSetMain.images, this.blinkTick / 8 % 2);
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
                    this.gameData.imageSetMain.sprites[120].draw(g, (float)(panelX - 15), panelY + 5 + i * 25, this.gameData.imageSetMain.images, this.blinkTick / 8 % 2);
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
                    this.gameData.imageSetMain.sprites[120].draw(g, (float)(panelX - 15), panelY + 5 + i * 25, this.gameData.imageSetMain.images, this.blinkTick / 8 % 2);
                }
            }
            if (this.mode == 59) {
                boolean marked = false;
                if (choice[0] == 21 && this.confirmed) {
                    marked = true;
                }
                if (marked) {
                    this.gameData.imageSetMain.sprites[120].draw(g, (float)(panelX - 15), panelY + 5 + i * 25, this.gameData.imageSetMain.images, this.blinkTick / 8 % 2);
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
                    this.gameData.imageSetMain.sprites[120].draw(g, (float)(panelX - 15), panelY + 5 + i * 25, this.gameData.imageSetMain.images, this.blinkTick / 8 % 2);
                }
            }
        }
        // The stat readout below the rows appears only for the wide style in mode 3, and only once
        // the panel is fully open.
        if (this.mode == 3 && style == 0 && this.animTick >= 3) {
            this.gameData.imageSetMain.sprites[57].draw(g, (float)panelX, (float)(panelY + 4 + this.choiceSets.length * 25), this.gameData.imageSetMain.images, 0);
            GameState.drawNumber(g, this.gameData.fontSet, 39, Integer.MAX_VALUE, this.gameData.getStatD(), Integer.MAX_VALUE, panelX + 53, (panelY + 7) + this.choiceSets.length * 25, 4);
        }
    }

    private void showAchievements(Graphics g) {
        int achieved = 0;
        // An entry counts as achieved once its selectedRow is set. -1 marks an entry that is not
        // yet achieved.
        for (int i = 0; i < flaggedItems.size(); i++) {
            if (((Message) flaggedItems.elementAt(i)).selectedRow != -1)
                achieved++;
        }
        gameData.drawTitledBox(g, 222, 180, 25,
                StringUtil.format(LocaleUtil.translate("ﾄﾛﾌｨｰ一覧 <0>個達成"), String.valueOf(achieved)));
        gameData.drawFrame(g, 14, 61, 222, 202);
        int x0 = Graphics.rgb(255, 246, 214);
        int x1 = Graphics.rgb(222, 236, 234);
        g.setColor(x0);
        g.fillRect(18, 66, 199, 128);
        int yPos = 66;
        // at most four rows are visible, starting at the scroll offset
        for (int row = 0; row < flaggedItems.size(); row++) {
            if (row >= 4)
                break;
            int index = row + scrollOffset;
            g.setColor(x1);
            g.fillRect(19, yPos + 1, 198, 30);
            if (index >= flaggedItems.size()) {
                yPos += 32;
                continue;
            }
            Message obj = (Message) flaggedItems.elementAt(index);
            // The cursor is compared with the absolute list index, not the visible row. This keeps
            // the highlight on its entry while the list scrolls.
            if (index == cursor) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(18, yPos, 199, 32);
                g.setColor(GameState.colorGray);
                // Only the entry under the cursor shows its alternate text, in a fixed spot below
                // the list.
                g.drawString(obj.getAltText(), 120, 205, 2);
            }
            if (obj.selectedRow != -1) {
                gameData.imageSetMain.sprites[65].draw(g, 21, yPos, gameData.imageSetMain.images, 0);
                gameData.imageSetMain.sprites[1].draw(g, 29, yPos - 1, gameData.imageSetMain.images, obj.amount);
                if (obj.locked)
                    gameData.imageSetMain.sprites[120].draw(g, 21, yPos, gameData.imageSetMain.images, animTick / 8 % 2);
                g.setColor(GameState.colorGray);
                g.drawString(StringUtil.format(LocaleUtil.translate("<0>P"), String.valueOf(obj.kind)), 214, yPos + 18,
                        4);
                g.drawString("達成", 145, yPos + 18, 1);
                // Both stored values are zero-based, so one is added for display. A selectedRow of
                // 0 shows as 1.
                int year = obj.selectedRow + 1;
                int day = obj.selectedCol + 1;
                g.drawString(StringUtil.format(LocaleUtil.translate("<0>年<1>月"), year + "\t" + day), 120, yPos + 18,
                        4);
            } else {
                gameData.imageSetMain.sprites[65].draw(g, 21, yPos, gameData.imageSetMain.images, 1);
                gameData.imageSetMain.sprites[1].draw(g, 28, yPos - 1, gameData.imageSetMain.images, 0);
                g.setColor(GameState.colorDisabled);
                g.drawString("―年―月", 120, yPos + 18, 4);
            }
            g.setColor(GameState.colorGray);
            g.drawString(obj.getText(), 130, yPos + 2, 2);
            // The button id puts the absolute index in the low bits, so a tap maps to the same
            // entry whatever the scroll offset.
            ButtonRenderer.addTouchArea(g, 11, 18, yPos, 199, 32,
                    0x20000 | (scrollOffset + row));
            yPos += 32;
        }

        // The scroll bar gets the total entry count and the number of visible rows, 4.
        ButtonRenderer.addTouchArea(g, 12, 224, 63, 3, 135, 262144,
                HitShape.get(
                        new int[] { flaggedItems.size(), 4,
                                131072 }, 0));
    }

    private void showProfitTable(Graphics g) {
        String title = LocaleUtil.translate("本年度利益表")
                + " " + (pageIndex + 1) + "/2";
        gameData.drawTitledBox(g, 222, 180, 25, title);
        gameData.drawFrame(g, 16, 78, 222, 198);

        if (LocaleUtil.isJapanese()) {
            // animTick % 20 / 5 steps 0,1,2,3 over 20 ticks. The left arrow moves left and the right
            // arrow moves right by that amount, so both arrows pulse outward.
            ButtonRenderer.drawArrow(g, 1, 44 - animTick % 20 / 5, 49,
                    gameData.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 193, 49,
                    gameData.imageSetMain.sprites[4], 1, 18);
        } else {
            ButtonRenderer.drawArrow(g, 1, 34 - animTick % 20 / 5, 50,
                    gameData.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 203, 50,
                    gameData.imageSetMain.sprites[4], 1, 18);
        }
        Font font = g.getFont();
        font.setSize(12);
        g.setFont(font);
        g.setColor(GameState.colorGray);
        g.drawString(pageIndex == 0 ? "月間" : "年間", 40, 64, 1);
        g.drawString("収入", 115, 64, 1);
        g.drawString("支出", 175, 64, 1);

        int lineColor = Graphics.rgb(201, 255, 205);

        // Calculate monthly or yearly summary
        long income = 0L;
        long expense = 0L;
        // Page 0 reads ledger slots 18-29 and the other page reads 6-17. In each block the first
        // six are income and the next six are expense, in the same row order as the labels below.
        // Moving a label means moving its index in both the sum and the column.
        if (pageIndex == 0) {
            income += gameData.playRecord.amounts[18];
            income += gameData.playRecord.amounts[19];
            income += gameData.playRecord.amounts[20];
            income += gameData.playRecord.amounts[21];
            income += gameData.playRecord.amounts[22];
            income += gameData.playRecord.amounts[23];
            expense += gameData.playRecord.amounts[24];
            expense += gameData.playRecord.amounts[25];
            expense += gameData.playRecord.amounts[26];
            expense += gameData.playRecord.amounts[27];
            expense += gameData.playRecord.amounts[28];
            expense += gameData.playRecord.amounts[29];

        } else {
            income += gameData.playRecord.amounts[6];
            income += gameData.playRecord.amounts[7];
            income += gameData.playRecord.amounts[8];
            income += gameData.playRecord.amounts[9];
            income += gameData.playRecord.amounts[10];
            income += gameData.playRecord.amounts[11];
            expense += gameData.playRecord.amounts[12];
            expense += gameData.playRecord.amounts[13];
            expense += gameData.playRecord.amounts[14];
            expense += gameData.playRecord.amounts[15];
            expense += gameData.playRecord.amounts[16];
            expense += gameData.playRecord.amounts[17];
        }
        g.setColor(lineColor);
        g.drawLine(29, 94, 201, 94);
        g.drawLine(29, 110, 201, 110);
        g.drawLine(29, 126, 201, 126);
        g.drawLine(29, 142, 201, 142);
        g.drawLine(29, 158, 201, 158);
        g.drawLine(29, 174, 201, 174);
        g.drawLine(29, 190, 201, 190);
        g.setColor(GameState.colorBlue);

        g.drawString("商品", 29, 84, 1);
        g.drawString("設備", 29, 100, 1);
        g.drawString("ﾃﾅﾝﾄ", 29, 116, 1);
        g.drawString("ｲﾍﾞﾝﾄ", 29, 132, 1);
        g.drawString("人件費", 29, 148, 1);
        g.drawString("設置費", 29, 164, 1);
        g.drawString("合計", 29, 180, 1);
        g.setColor(GameState.colorIncome);

        // Income column values
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[18] / 10000L
                        : gameData.playRecord.amounts[6] / 10000L),
                149, 84, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[19] / 10000L
                        : gameData.playRecord.amounts[7] / 10000L),
                149, 100, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[20] / 10000L
                        : gameData.playRecord.amounts[8] / 10000L),
                149, 116, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[21] / 10000L
                        : gameData.playRecord.amounts[9] / 10000L),
                149, 132, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[22] / 10000L
                        : gameData.playRecord.amounts[10] / 10000L),
                149, 148, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[23] / 10000L
                        : gameData.playRecord.amounts[11] / 10000L),
                149, 164, 4);
        g.drawString(formatMoney("万", income / 10000L), 149, 180, 4);
        g.setColor(GameState.colorExpense);

        // Expense column values
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[24] / 10000L
                        : gameData.playRecord.amounts[12] / 10000L),
                209, 84, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[25] / 10000L
                        : gameData.playRecord.amounts[13] / 10000L),
                209, 100, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[26] / 10000L
                        : gameData.playRecord.amounts[14] / 10000L),
                209, 116, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[27] / 10000L
                        : gameData.playRecord.amounts[15] / 10000L),
                209, 132, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[28] / 10000L
                        : gameData.playRecord.amounts[16] / 10000L),
                209, 148, 4);
        g.drawString(formatMoney("万",
                pageIndex == 0 ? gameData.playRecord.amounts[29] / 10000L
                        : gameData.playRecord.amounts[17] / 10000L),
                209, 164, 4);
        g.drawString(formatMoney("万", expense / 10000L), 209, 180, 4);
        g.setColor(GameState.colorBlue);
        g.drawString("ﾒﾀﾞﾙ", 25, 205, 1);
        g.drawString(
                GameState
                        .formatThousands(pageIndex == 0 ? (long) gameData.playRecord.values[28]
                                : gameData.playRecord.values[26]),
                88, 205, 4);
        g.drawString("来客", 121, 205, 1);
        long cust = pageIndex == 0 ? (long) gameData.playRecord.values[29]
                : gameData.playRecord.values[27];
        g.drawString(StringUtil.format(LocaleUtil.translate("<0>人"), GameState.formatThousands(cust)), 215, 205,
                4);
        GameState.drawOverlay(g);
    }

    private void showCharacterSelect(Graphics g) {
        gameData.drawTitledBox(g, 220, 180, 25,
                StringUtil.format(LocaleUtil.translate("<0>さん  をｺｰﾃﾞｨﾈｰﾄ"),
                        player.getFullName()));
        gameData.drawFrame(g, 15, 62, 223, 200);
        gameData.drawButtonFrame(g, 15, 66, 203, 70, -1);

        int skinColor = Graphics.rgb(213, 175, 125);
        g.setColor(skinColor);
        g.fillRect(23, 77, 50, 50);
        gameData.imageSetMain.sprites[66].draw(g, 23, 77, gameData.imageSetMain.images, 1);
        // blend from the previous look to the new one for the first frames
        if (animTick < 18
                && (anchorX != focusCol || selectedRow != anchorHeight)) {
            int oldMale, oldPhase;
            // Before animTick 8 both sides of the blend use focusCol and anchorHeight. From animTick 8 the
            // old side switches to anchorX and selectedRow.
            if (animTick < 8) {
                oldMale = focusCol;
                oldPhase = anchorHeight;
            } else {
                oldMale = anchorX;
                oldPhase = selectedRow;
            }
            int newMale = focusCol;
            int newPhase = anchorHeight;
            int gen = player.getTopIndex(false);
            int nyu = player.getTopIndex(false);
            int pattern = 1;
            int skipLayer = 0;
            Character.drawAnimated(g, 48, 121, newPhase, newMale, gen,
                    oldPhase, oldMale, nyu, pattern, skipLayer, animTick);
        } else
            player.drawParts(g, player.getTopIndex(false), anchorX,
                    selectedRow, 48, 121, 1);

        // Level counts for at most 90, and the combined rate is capped at 98. A total of 100 is
        // therefore never shown.
        int clampedLevel = level > 90 ? 90 : level;
        int bonus = calcStatAt(quantity);
        int totalPower = clampedLevel + bonus;
        if (totalPower > 98)
            totalPower = 98;
        // Tiers split at 20, 40, 60 and 80. For example, 45 gives tier 2 and 98 gives tier 4.
        int tier = totalPower <= 20 ? 0
                : totalPower <= 40 ? 1
                : totalPower <= 60 ? 2
                : totalPower <= 80 ? 3 : 4;
        gameData.drawItemCard(g, 48, 87, GameState.tierCards[tier]);
        TextBox.drawWrapped(g, shop.description, 80, 78, 135, 32,
                GameState.colorGray, 4, 33);
        int mx0 = Graphics.rgb(164, 197, 255);
        int mx1 = Graphics.rgb(36, 114, 255);
        int mx2 = Graphics.rgb(235, 255, 239);
        int x0 = Graphics.rgb(196, 233, 244);
        int x2 = Graphics.rgb(255, 255, 255);
        int x3 = Graphics.rgb(152, 152, 152);
        g.setColor(mx0);
        g.fillRect(85, 111, 120, 18);
        g.setColor(mx1);
        g.fillRect(86, 112, 48, 16);
        g.setColor(mx2);
        g.fillRect(134, 112, 70, 16);
        g.setColor(GameState.colorCream);
        if (LocaleUtil.isJapanese())
            g.drawString("成功率", 112, 114, 2);
        else
            g.drawString("成功率", 110, 114, 2);
        // The rate is drawn right-aligned with the percent glyph placed just after it.
        GameState.drawNumber(g, gameData.fontSet, 39, Integer.MAX_VALUE, totalPower,
                Integer.MAX_VALUE, 176, 114, 4);
        gameData.fontSet.sprites[49].draw(g, 177, 115, gameData.fontSet.images, 0);
        g.setColor(x0);
        g.drawRect(22, 139, 187, 57);
        g.setColor(mx2);
        g.fillRect(23, 140, 64, 56);
        g.setColor(x2);
        g.fillRect(92, 140, 117, 56);
        g.setColor(x0);
        g.drawLine(87, 139, 87, 196);
        g.drawLine(91, 139, 91, 196);
        g.setColor(GameState.colorLabel);
        if (LocaleUtil.isJapanese()) {
            g.drawString("ｺｰﾃﾞｨﾈｰﾄ1", 58, 144, 2);
            g.drawString("ｺｰﾃﾞｨﾈｰﾄ2", 58, 162, 2);
            g.drawString("ﾒﾀﾞﾙ使用量", 58, 180, 2);
        } else {
            g.drawString("ｺｰﾃﾞｨﾈｰﾄ1", 55, 144, 2);
            g.drawString("ｺｰﾃﾞｨﾈｰﾄ2", 55, 162, 2);
            g.drawString("ﾒﾀﾞﾙ使用量", 55, 180, 2);
        }
        ButtonRenderer.addTouchArea(g, 2, 70, 200, 100, 30, 131075);
        int rowY = 140;
        // Each slot takes one 18-pixel row starting at 140. An empty slot shows a placeholder
        // label and a grey box instead of an icon.
        for (int slot = 0; slot < slots.length; slot++) {
            if (cursor == slot) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(93, rowY + 2, 114, 15);
            }
            game.data.Unit unit = slots[slot];
            String label;
            if (unit == null) {
                label = "指定なし";
                g.setColor(x3);
                g.fillRect(94, rowY + 1, 17, 17);
            } else {
                label = unit.title;
                gameData.imageSetMain.sprites[23].draw(g, 94, rowY + 2, gameData.imageSetMain.images,
                        unit.dodge);
            }
            g.setColor(GameState.colorGray);
            g.drawString(label, 114, rowY + 4, 1);
            if (cursor == slot)
                gameData.imageSetMain.sprites[6].draw(g, 210, rowY + 10, gameData.imageSetMain.images);
            // The slot index goes in the low bits of the button id, matching the cursor values
            // 0..slots.length-1.
            ButtonRenderer.addTouchArea(g, 3, 73, rowY - 2, 154, 20,
                    0x20000 | slot);
            rowY += 18;
        }
        // This row is drawn directly after the slots. Cursor value 2 selects it, which lines up
        // with the slot rows only when there are two slots.
        if (cursor == 2) {
            g.setColor(GameState.colorHighlight);
            g.fillRect(93, rowY + 2, 114, 15);
            // While this row is selected, the arrows replace the row button and adjust the
            // quantity. They use the same pulsing offset as the page arrows.
            ButtonRenderer.drawArrow(g, 18, 120 - animTick % 20 / 5, rowY + 4 + 5,
                    gameData.imageSetMain.sprites[4], 3, 16,
                    HitShape.get(0).setPadding(40, 5, 20, 20));
            ButtonRenderer.drawArrow(g, 18, animTick % 20 / 5 + 173, rowY + 4 + 5,
                    gameData.imageSetMain.sprites[4], 1, 18,
                    HitShape.get(0).setPadding(5, 40, 20, 20));
        } else
            ButtonRenderer.addTouchArea(g, 3, 73, rowY - 2, 154, 20,
                    131074);
        gameData.imageSetMain.sprites[59].draw(g, 137, 175, gameData.imageSetMain.images, 2);
        GameState.drawNumber(g, gameData.fontSet, 39, Integer.MAX_VALUE, quantity,
                Integer.MAX_VALUE, 160, 182, 2);
        // Cursor value 3 is the confirm button below the quantity row.
        if (cursor == 3) {
            g.setColor(GameState.colorHighlight);
            g.fillRect(88, 202, 62, 16);
            gameData.imageSetMain.sprites[6].draw(g, 155, 210, gameData.imageSetMain.images);
        }
        g.setColor(GameState.colorGray);
        g.drawStyledText(TextStyle.parse("12, , "), "決定する", 120, 205, 2);
    }
	
	private void drawStorePanel(Graphics g) {
		gameData.drawTitledBox(g, 220, 180, 25, "棚の設置");
		gameData.drawFrame(g, 19, 62, 221, 198);
		int darkNavy = Graphics.rgb(164, 181, 204);
		int lightSky = Graphics.rgb(234, 244, 255);
		int paleCyan = Graphics.rgb(201, 240, 255);
		int softBlue = Graphics.rgb(192, 221, 255);
		g.setClip(0, 66, GameScreen.panelWidth, 62);
		buttons[0].sprites[0].draw(g, 28, 66, buttons[0].images, 0);
		g.clearClip();
		g.setColor(darkNavy);
		g.drawRect(22, 66, 191, 19);
		g.drawRect(22, 87, 191, 19);
		g.drawRect(22, 108, 191, 19);
		g.setColor(lightSky);
		// When values[1] is 1, the fills are drawn half-blended. Blending is switched off right
		// after each group so later drawing stays opaque.
		if (gameData.playRecord.values[1] == 1)
			g.setBlend(1, 127, 128);
		g.fillRect(23, 67, 190, 18);
		g.fillRect(23, 88, 190, 18);
		g.fillRect(23, 109, 190, 18);
		if (this.gameData.playRecord.values[1] == 1)
			g.setBlend(0, 255, 0);
		g.setColor(softBlue);
		if (gameData.playRecord.values[1] == 1)
			g.setBlend(1, 127, 128);
		g.fillRect(23, 67, 49, 18);
		g.fillRect(23, 88, 49, 18);
		g.fillRect(23, 109, 49, 18);
		if (gameData.playRecord.values[1] == 1)
			g.setBlend(0, 255, 0);
		g.setColor(paleCyan);
		g.fillRect(22, 172, 192, 20);
		g.fillRect(23, 173, 49, 18);
		g.setColor(GameState.colorBlue);
		g.drawString("場所", 45, 70, 2);
		g.drawString("洋服棚", 45, 91, 2);
		g.drawString("商品", 45, 112, 2);
		g.drawString("店員", 45, 176, 2);
		g.setColor(GameState.colorGray);
		String roomLabel = activeRoom.machine.label(activeRoom.cellIndex);
		g.drawString(roomLabel, 88, 70, 2);
		gameData.imageSetMain.sprites[104].draw(g, 74, 110, gameData.imageSetMain.images, currentItemType.stage.type);
		gameData.imageSetMain.sprites[23].draw(g, 91, 110, gameData.imageSetMain.images, currentItemType.dodge);
		g.setClip(0, 0, GameScreen.panelWidth, 191);
		int staffCount = 0;
		for (int slot = 0; slot < gameData.floorStaff[activeRoom.board.priority].length; ++slot) {
			Unit staff = gameData.floorStaff[activeRoom.board.priority][slot];
			// Staff flagged as looping are skipped, so they neither get a sprite nor count toward
			// the staff total. The x position still uses the slot index, which leaves gaps where
			// skipped staff would be.
			if (staff.looping) continue;
			Unit.drawSpriteLayers(g, slot * 16 + 88, 200, staff.bodyIndex, staff.facing2, staff.capIndex, -1, 1, 1, 0);
			++staffCount;
		}
		g.clearClip();
		g.setColor(GameState.colorGray);
		g.drawString(StringUtil.format(LocaleUtil.translate("<0>人"), String.valueOf(staffCount)), 206, 176, 4);
		String roomName = activeRoom.machine.label;
		g.setColor(GameState.colorGray);
		g.drawString(activeRoom.displayName(), 114, 70, 1);
		g.setColor(GameState.colorGray);
		g.drawString(roomName, 114, 91, 1);
		g.drawString(currentItemType.title, 114, 112, 1);
		g.setColor(GameState.colorGray);
		int greenOutline = Graphics.rgb(128, 159, 98);
		int greenFill = Graphics.rgb(247, 255, 233);
		g.setColor(greenOutline);
		g.fillRect(24, 129, 189, 42);
		g.setColor(greenFill);
		g.fillRect(26, 131, 185, 38);
		int displayQty = currentItemType.tier;
		// Mode 61 previews the next tier, so the quantity and revenue figures are computed one
		// step above the current tier.
		if (mode == 61) displayQty++;
		int totalQty = activeRoom.rateFor(displayQty);
		long totalRevenue = Cell.computeRevenue(currentItemType, displayQty, currentItemType.totalA);
		g.setColor(GameState.colorGray);
		if (LocaleUtil.useFontRendering()) {
			g.drawString(StringUtil.format(LocaleUtil.translate("<0> 個収納できそう"), String.valueOf(totalQty)), 185, 136, 4);
			g.setColor(GameState.colorGray);
			g.drawString(StringUtil.format(LocaleUtil.translate("<0> で販売できそう"), BaseScene.formatMoney("\\", totalRevenue)), 185, 152, 4);
		} else {
			g.drawString(StringUtil.format(LocaleUtil.translate("<0> 個収納できそう"), String.valueOf(totalQty)), 120, 136, 2);
			g.setColor(GameState.colorGray);
			g.drawString(StringUtil.format(LocaleUtil.translate("<0> で販売できそう"), BaseScene.formatMoney("\\", totalRevenue)), 120, 152, 2);
		}
		if (mode == 40) {
			g.setColor(GameState.colorGray);
			g.drawString("合計", 25, 203, 1);
			int roomCost = activeRoom.machine.rate;
			// Thirty units are added to the stock quantity before it is priced. Only this total
			// line uses the increased value, because the capacity text has already been drawn.
			totalQty += 30;
			// totalQty * getEffectiveMax() is int arithmetic, and the result is widened to long
			// only when roomCost is added.
			long totalCost = roomCost + totalQty * currentItemType.getEffectiveMax();
			// Overseas builds use the alternate money format unless saveData.values[17] is set;
			// all other cases show yen.
			if (LocaleUtil.useFontRendering() && gameData.saveData.values[17] == 0) {
				g.drawString(GameState.formatMoneyA(totalCost), 127, 203, 4);
			} else {
				g.drawString(BaseScene.formatMoney("円", totalCost), 127, 203, 4);
			}
			g.setColor(GameState.colorFill);
			g.fillRect(138, 201, 75, 16);
			g.setColor(GameState.colorGray);
			if (LocaleUtil.useFontRendering()) {
				g.drawString("設置する", 155, 203, 1);
			} else {
				g.drawString("設置する", 159, 203, 1);
			}
		} else {
			g.setColor(GameState.colorGray);
			g.drawString("お金", 25, 203, 1);
			// The upgrade price is read at tier - 1, so tier must be at least 1 and no greater
			// than skills.length.
			long tierCost = currentItemType.skills[currentItemType.tier - 1];
			g.drawString(BaseScene.formatMoney("円", tierCost), 127, 203, 4);
			g.setColor(GameState.colorFill);
			g.fillRect(138, 201, 75, 16);
			g.setColor(GameState.colorGray);
			g.drawString("商品強化", 155, 203, 1);
		}
		ButtonRenderer.addTouchArea(g, 2, 118, 181, 115, 56, 131072);
		gameData.imageSetMain.sprites[6].draw(g, 212, 209, gameData.imageSetMain.images);
	}
	
	private void drawForecastPanel(Graphics g) {
		int month = gameData.playRecord.values[5];
		gameData.drawTitledBox(g, 222, 180, 25, LocaleUtil.translate("専門家の予測") + " 1/2");
		gameData.drawFrame(g, 13, 62, 223, 201);
		// animTick % 20 / 5 runs 0..3, so the two arrows step in and out in opposite directions
		// over a 20-tick cycle.
		ButtonRenderer.drawArrow(g, 1, 44 - animTick % 20 / 5, 49, gameData.imageSetMain.sprites[4], 3, 16);
		ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 193, 49, gameData.imageSetMain.sprites[4], 1, 18);
		Font oldFont = g.getFont();
		oldFont.setSize(12);
		g.setFont(oldFont);
		g.setColor(GameState.colorBlue);
		g.drawString("景気予測", 53, 69, 1);
		g.drawString("天気予報", 139, 69, 1);
		GameState.drawOverlay(g);
		g.setClip(0, 0, GameScreen.panelWidth, 83);
		gameData.characters[3].drawCharacter(g, 33, 92, 1, true);
		gameData.characters[43].drawCharacter(g, 207, 92, 2, true);
		g.clearClip();
		int white = Graphics.rgb(255, 255, 255);
		int lightPink = Graphics.rgb(255, 223, 223);
		int lightGray = Graphics.rgb(245, 245, 241);
		int lightOrange = Graphics.rgb(255, 242, 223);
		g.setColor(white);
		g.fillRect(16, 85, 203, 111);
		int row = 0;
		int y = 86;
		// once the row for month index 2 is drawn, the following rows stay empty
		boolean foundMonth = false;
		for (row = 0; row < 5; ++row) {
			// Five rows show the months after the current one; adding 12 keeps the sum
			// non-negative before the modulo. With month 10 and scrollOffset 0, the rows are 11,
			// 0, 1, 2, 3.
			int monthRow = (1 + row + scrollOffset + month + 12) % 12;
			// Odd month indices share one gray background, and even ones use orange for the data
			// cells and pink for the month cell, giving alternating stripes.
			int bgColor = (monthRow % 2 == 1) ? lightGray : lightOrange;
			int rowColor = (monthRow % 2 == 1) ? lightGray : lightPink;
			g.setColor(rowColor);
			g.fillRect(16, y, 32, 21);
			g.setColor(bgColor);
			g.fillRect(49, y, 84, 21);
			g.fillRect(134, y, 84, 21);
			// When the current month index is 2, every row keeps its background but no labels or
			// icons are drawn.
			if (this.gameData.playRecord.values[5] == 2) {
				y += 22;
				continue;
			}
			if (foundMonth == true) {
				y += 22;
				continue;
			}
			// The row for month index 2 is still drawn in full; only the rows after it are left
			// blank.
			if (monthRow == 2 && foundMonth == false) {
				foundMonth = true;
			}
			g.setColor(GameState.colorAccent);
			// The row right after the current month is labelled as next month instead of with its
			// number; other rows show monthRow + 1 as a 1-based month.
			if (monthRow == month + 1) {
				g.drawString("来月", 42, y + 5, 4);
			} else {
				g.drawString(StringUtil.format(LocaleUtil.translate("<0>月"), String.valueOf(monthRow + 1)), 42, y + 5, 4);
			}
			// The business and weather values index the status, rate and colour tables and choose
			// the icon frame, so they must stay within those tables' bounds.
			int business = this.gameData.economyForecast[monthRow];
			g.setColor(GameState.labelColors[business]);
			g.drawString(GameState.economyLabels[business], 84, y + 5, 1);
			this.gameData.imageSetMain.sprites[47].draw(g, 55, y, this.gameData.imageSetMain.images, business);
			int weather = this.gameData.weatherForecast[monthRow];
			g.setColor(GameState.labelColors[weather]);
			g.drawString(GameState.weatherLabels[weather], 169, y + 5, 1);
			this.gameData.imageSetMain.sprites[48].draw(g, 138, y, this.gameData.imageSetMain.images, weather);
			y += 22;
		}
		
		g.setColor(GameState.colorGray);
		g.drawString("確率", 23, 205, 1);
		g.drawString(StringUtil.format(LocaleUtil.translate("<0>%"), String.valueOf(this.gameData.playRecord.values[39])), 101, 205, 4);
		g.drawString(StringUtil.format(LocaleUtil.translate("<0>%"), String.valueOf(this.gameData.playRecord.values[38])), 188, 205, 4);
		
		// The page indicator shows "1 of 1" when pageCount is 0, and pageCount + 1 pages
		// otherwise.
		if (this.pageCount == 0) {
			ButtonRenderer.addTouchArea(g, 12, 225, 63, 3, 138, 262144, HitShape.get(new int[] { 1, 1, 262144 }, 0));
		} else {
			ButtonRenderer.addTouchArea(g, 12, 225, 63, 3, 138, 262144, HitShape.get(new int[] { pageCount + 1, 2, 262144 }, 0));
		}
	}
	
	private void drawSalaryPanel(Graphics g) {
		gameData.drawTitledBox(g, 220, 180, 25, "給料アップ");
		gameData.drawFrame(g, 18, 78, 220, 199);
		Unit target = selectedStaff;
		Character staff = target.board;
		g.setColor(GameState.colorGray);
		g.drawString(StringUtil.format(LocaleUtil.translate("<0>さん"), staff.getFullName()), 95, 64, 2);
		gameData.imageSetMain.sprites[46].draw(g, 164, 65, gameData.imageSetMain.images, 0);
		GameState.drawNumber(g, this.gameData.fontSet, 1, Integer.MAX_VALUE, staff.getTotalSkillLevel(), Integer.MAX_VALUE, 198, 65, 4);
		g.setColor(Graphics.rgb(213, 175, 125));
		g.fillRect(78, 96, 80, 40);
		g.setClip(79, 97, 78, 37);
		gameData.imageSetMain.sprites[66].draw(g, 79, 86, gameData.imageSetMain.images, 0);
		g.clearClip();
		Unit.drawSpriteLayers(g, 118, 131, target.bodyIndex, target.facing2, target.capIndex, -1, 1, 1, 0);
		// The portrait bobs one pixel every 8 ticks. On the result page it picks a frame by
		// outcome: any raise, affection loss, or no change.
		if(pageIndex == 0) gameData.drawPortrait(g, 120, 103-(animTick/8)%2, 109);
		else if(pageIndex == 2) {
			if(bonusExtra > 0 || bonusAmount > 0)
				gameData.drawPortrait(g, 120, 103-(animTick/8)%2, 53);
			else if(bonusExtra < 0)
				gameData.drawPortrait(g, 120, 103-(animTick/8)%2, 60);
			else gameData.drawPortrait(g, 120, 103-(animTick/8)%2, 80);
		}
		
		g.setColor(GameState.colorGray);
		g.drawString("月給", 72, 143, 1);
		
		if(pageIndex == 0) {
			g.drawString(BaseScene.formatMoney("円", staff.displayLevel), 154, 143, 4);
		}
		else if(pageIndex == 1 || pageIndex == 2) { // 給料アップ
			if(bonusAmount > 0) { // 給料アップ発生
				// For the first 24 ticks, the old and new salaries scroll up together through an
				// 11-pixel clip, moving half a pixel per tick.
				if(animTick < 24) { // 数値下スクロール演出
					g.setClip(0, 144, GameScreen.panelWidth, 11);
					g.drawString(BaseScene.formatMoney("円", staff.displayLevel), 154, 143-(animTick/2), 4);
					g.drawString(BaseScene.formatMoney("円", staff.displayLevel+bonusAmount), 154, 155-(animTick/2), 4);
					g.clearClip();
				}
				else g.drawString(BaseScene.formatMoney("円", staff.displayLevel+bonusAmount), 154, 143, 4);

				int raiseY = 143;
				// During the first 4 ticks, the raise amount is drawn one pixel higher as a small
				// hop.
				if(animTick < 4) raiseY = 142;

				if(LocaleUtil.useFontRendering()) { // 海外 給料アップ数値
					gameData.drawChange(g, bonusAmount, -1, 0, 165, raiseY, 1, true);
				}
				else { // 国内 給料アップ数値
					// The domestic display shows the change in hundreds. For example, going from
					// 1,950 to 2,010 gives 20 - 19 = 1, even though the actual raise is 60.
					int raiseHundreds = (staff.displayLevel+bonusAmount)/100-staff.displayLevel/100;
					gameData.drawChange(g, raiseHundreds, -1, 0, 165, raiseY, 1, false);
				}
			}
			else // 給料アップ無し
				g.drawString(BaseScene.formatMoney("円", staff.displayLevel), 154, 143, 4);
		}
		
		g.drawString("愛情", 65, 159, 2);
		int currentAffection = staff.vigor;
		int offset = 0;
		if(!LocaleUtil.useFontRendering()) offset = 3;
		
		// Ten hearts are drawn 10 pixels apart; domestic builds shift them 3 pixels to the right.
		for(int i = 0; i < 10; ++i) {
			// The topmost filled heart is shown empty when affection is falling, so the animation
			// below can drain it.
			if(i == currentAffection-1) {
				if(pageIndex == 0 || ((pageIndex > 0) && bonusExtra >= 0))
					gameData.imageSetMain.sprites[16].draw(g, i*10+82+offset, 161, gameData.imageSetMain.images, 0);
				else
					gameData.imageSetMain.sprites[16].draw(g, i*10+82+offset, 161, gameData.imageSetMain.images, 1);
			}
			else if(i < currentAffection)
				gameData.imageSetMain.sprites[16].draw(g, i*10+82+offset, 161, gameData.imageSetMain.images, 0);
			else
				gameData.imageSetMain.sprites[16].draw(g, i*10+82+offset, 161, gameData.imageSetMain.images, 1);
		}
		
		// 愛情アップ/低下
		if((pageIndex == 1 || pageIndex == 2) && bonusExtra != 0) {
			int shift;
			// For 20 ticks, the clip grows from the bottom by animTick / 2 pixels. A gain fills
			// the next heart upward, and a loss shrinks the top heart's visible part from 10
			// pixels down to 0.
			if(animTick < 20) {
				shift = animTick/2;
				if(bonusExtra > 0) {
					g.setClip(0, 171-shift, GameScreen.panelWidth, shift);
					gameData.imageSetMain.sprites[16].draw(g, currentAffection*10+82+offset, 161, gameData.imageSetMain.images, 0);
				}
				else {
					g.setClip(0, 171-(10-shift), GameScreen.panelWidth, 10-shift);
					gameData.imageSetMain.sprites[16].draw(g, (currentAffection-1)*10+82+offset, 161, gameData.imageSetMain.images, 0);
				}
				g.clearClip();
			}
			else {
				if(bonusExtra > 0)
					gameData.imageSetMain.sprites[16].draw(g, currentAffection*10+82+offset, 161, gameData.imageSetMain.images, 0);
				else
					gameData.imageSetMain.sprites[16].draw(g, (currentAffection-1)*10+82+offset, 161, gameData.imageSetMain.images, 1);
			}
			
			shift = 160;
			if(animTick < 4)
				shift = 159;
			
			// A negative affection change is drawn as its absolute value with the second glyph
			// range; a positive change uses the first range.
			if(bonusExtra < 0)
				GameState.drawNumber(g, this.gameData.fontSet, 32, 42, bonusExtra*-1, Integer.MAX_VALUE, 190, shift, 1);
			else
				GameState.drawNumber(g, this.gameData.fontSet, 1, 26, bonusExtra, Integer.MAX_VALUE, 190, shift, 1);
		}
		
		g.drawString("お給料をアップしますか？", 120, 175, 2);
		
		g.setColor(GameState.colorFill);
		// Page 0 asks yes or no, with the cursor choosing which button is highlighted. Page 2
		// shows only the acknowledge button.
		if(pageIndex == 0) {
			if(cursor == 0)
				g.fillRect(64, 202, 51, 16);
			else
				g.fillRect(124, 202, 51, 16);

			g.setColor(GameState.colorGray);

			if(LocaleUtil.useFontRendering()) {
				g.drawString("はい", 77, 205, 1);
				g.drawString("いいえ", 131, 205, 1);
			} else {
				g.drawStyledText(TextStyle.parse("11, , "), "はい", 80, 205, 1);
				g.drawStyledText(TextStyle.parse("11, , "), "いいえ", 141, 205, 1);
			}
			
			ButtonRenderer.addTouchArea(g, 2, 60, 195, 60, 36, 131072);
			ButtonRenderer.addTouchArea(g, 2, 120, 195, 60, 36, 131073);
		}
		else if(pageIndex == 2) {
			g.setColor(GameState.colorFill);
			g.fillRect(100, 202, 40, 16);
			g.setColor(GameState.colorGray);
			g.drawString("了解", 120, 204, 2);
			gameData.imageSetMain.sprites[6].draw(g, 143, 210, gameData.imageSetMain.images);
			ButtonRenderer.enable(2);
		}
	}

    /**
     * メッセージとタブ区切りの選択肢を設定します。選択肢が空なら「了解」のみになります。
     */
    private void setMessage(String text, String s2) {
        // Every new message restarts the choice, wait counter and cursor at zero.
        choiceIndex = 0;
        waitCount = 0;
        cursor = 0;
        this.message = text;
        // An empty choice string falls back to a single default choice, so choices always holds at
        // least one entry. A null s2 throws here.
        choices = StringUtil.split(s2.length() == 0 ? "\u4e86\u89e3" : s2, "\t", true);
    }

    /**
     * 登録確認ダイアログ（はい／いいえ）を描画します。
     */
    private void drawDialog(Graphics g) {
        gameData.drawTitledBox(g, 212, 141, 25, "\u30e1\u30c3\u30bb\u30fc\u30b8");
        gameData.drawFrame(g, 26, 86, 212, 172);

        int frameColor = Graphics.rgb(234, 167, 3);
        int innerColor = Graphics.rgb(120, 66, 1);

        g.setColor(frameColor);
        // The 36x36 frame is filled first, then the 34x34 inner box inset one pixel per side,
        // leaving a one-pixel border; the icon sits two pixels inside the frame.
        g.fillRect(98.0f, 98.0f, 36.0f, 36.0f);
        g.setColor(innerColor);
        g.fillRect(99.0f, 99.0f, 34.0f, 34.0f);
        gameData.imageSetMain.sprites[116].draw(g, (float) 100, (float) 100, gameData.imageSetMain.images, map.category);
        g.setColor(GameState.colorGray);

        g.drawString(StringUtil.format(LocaleUtil.translate("<0>\u306b\u767b\u9332\u3057\u307e\u3059"), map.name),
                (float) 120, (float) 150, 2);
        g.setColor(GameState.colorHighlight);
        // 選択中のボタンを強調表示
        if (cursor == 0) {
            // Each 48x16 highlight is centred on its label: 72+24=96 and 120+24=144.
            g.fillRect((float) 72, (float) 177, (float) 48, (float) 16);
        } else {
            g.fillRect((float) 120, (float) 177, (float) 48, (float) 16);
        }
        g.setColor(GameState.colorGray);
        g.drawString("\u306f\u3044", (float) 96, (float) 179, 2);
        g.drawString("\u3044\u3044\u3048", (float) 144, (float) 179, 2);

        // Both buttons are 60 wide and sit side by side at x 60 and 120; their ids differ by one.
        ButtonRenderer.addTouchArea(g, 2, 60, 169, 60, 36, 131072);
        ButtonRenderer.addTouchArea(g, 2, 120, 169, 60, 36, 131073);
    }

    // Creates the screen with the "no" button preselected.
    private static ShopScreen createChoice(String nameApp, String price2)
    {
        // Only cursor is changed after create, so a choice screen differs from a plain one just in
        // opening with the second button, "no", highlighted.
        ShopScreen s = create(nameApp, price2);
        s.cursor = 1;
        return s;
    }

    // Draws the completion message box with its yes/no buttons.
    private void drawScreen2(Graphics g)
    {
        // Starts at 1, so levels 21 to 40 keep icon 1 because neither branch below assigns it;
        // e.g. level 35 gives 1, 55 gives 2, 90 gives 4.
        int levelIndicator = 1;
        // Message box header
        gameData.drawTitledBox(g, 212, 141, 25, "\u30e1\u30c3\u30bb\u30fc\u30b8");

        gameData.drawFrame(g, 26, 86, 212, 172);
        g.setColor(Graphics.rgb(213, 175, 125));
        g.fillRect(93F, 91F, 50F, 50F);
        gameData.imageSetMain.sprites[66].draw(g, 93F, 91F, gameData.imageSetMain.images, 1);
        int font = player.getTopIndex(false);
        player.drawParts(g, font, anchorX, selectedRow, 118, 135, 1);

        // Level icon
        if(level <= 20)
            levelIndicator = 0;
        else if(level > 40)
            levelIndicator = level <= 60 ? 2 : level <= 80 ? 3 : 4;
        gameData.drawPortrait(g, 118, 101, GameState.levelIcons[levelIndicator]);

        g.setColor(GameState.colorGray);
        g.drawString(StringUtil.format(LocaleUtil.translate("<0>\u306e\uff7a\uff70\uff83\uff9e\uff68\uff88\uff70\uff84\u5b8c\u4e86"), player.getFullName()), 120F, 150F, 2);
        // Highlight behind the selected button
        g.setColor(GameState.colorHighlight);
        // Only 0 highlights the left button; any other cursor value, including negatives,
        // highlights the right one.
        if(cursor == 0)
            g.fillRect(72F, 177F, 48F, 16F);
        else
            g.fillRect(120F, 177F, 48F, 16F);
        // Reset after the highlight fill so the button labels are not drawn in the select color.
        g.setColor(GameState.colorGray);
        g.drawString("\u306F\u3044", 96F, 179F, 2);
        g.drawString("\u3044\u3044\u3048", 144F, 179F, 2);

        // Yes / no buttons
        ButtonRenderer.addTouchArea(g, 2, 60, 169, 60, 36, 0x20000);
        // Same size as the left button and placed 60 pixels to its right, so the two buttons sit
        // side by side.
        ButtonRenderer.addTouchArea(g, 2, 120, 169, 60, 36, 0x20001);
    }
	
	/**
	 * Draws the yearly ranking result panel as a timeline driven by animTick, so each element
	 * appears at a fixed tick and stays once reached.
	 */
	private void drawHeader(Graphics g) {
		gameData.drawTitledBox(g, 118 + 104, 61 + 119, 25, "年間ﾗﾝｷﾝｸﾞ結果");
		gameData.drawFrame(g, 14, 61, 222, 202);
		PrizeRecord pr = this.map;
		this.buttons[0].sprites[5].draw(g, 29, 67, this.buttons[0].images, 0);
		this.gameData.imageSetMain.sprites[116].draw(
			g, 49, 88, this.gameData.imageSetMain.images,
			pr.category
		);
		g.setColor(GameState.colorText);
		g.drawString("今回", 37 + 118, 87, 4);
		g.drawString("位", 75 + 118, 87, 4);
		if (LocaleUtil.isWideMode()) {
			g.drawString(pr.name, 113, 69, 1);
		} else {
			g.drawString(pr.name, 109, 69, 1);
		}
		// 結果表示枠の色と枠の表示。
		int clrWk1 = Graphics.rgb(190, 190, 190);
		int clrWk2 = Graphics.rgb( 42, 172, 255);
		int clrWk3 = Graphics.rgb(  0, 102, 138);
		int clrWk4 = Graphics.rgb(  0, 140, 238);
		{
			int x1 = 114;
			int y1 = 103;
			int w1 = 100;
			int h1 = 37;
			g.setColor(clrWk2);
			g.fillRect(x1, y1, w1, h1);
			g.setColor(clrWk3);
			g.fillRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2);
			g.setColor(clrWk4);
			g.fillRect(x1 + 2, y1 + 2, w1 - 4, h1 - 4);
		}
		// 枠内のテキストの表示。
		if (this.animTick >= 10) {
			g.setColor(GameState.colorCream);
			g.drawString(PrizeRecord.labels[pr.kind], 163, 108, 2);
		}
		if (this.animTick >= 20) {
			g.setColor(GameState.colorCream);
			g.drawString("" + pr.formatValue(), 163, 125, 2);
		}
		// 順位の数値カウントアップ演出
		if (this.animTick >= 30 && this.animTick < 60) {
			// The remaining tick count shrinks from 30 to 1 as animTick runs from 30 to 59,
			// handing drawNumberRangeNoFlag its progress for the count-up out of 30.
			int wk1 = 60 - this.animTick;
			this.gameData.drawCountingNumber(
				g, this.gameData.fontSet, 39, pr.result,
				999L, 180, 87, 4, wk1, 30
			);
		}
		// 順位数値の表示
		if (this.animTick >= 60) {
			GameState.drawNumber(
				g, this.gameData.fontSet, 39,
				Integer.MAX_VALUE, pr.result,
				Integer.MAX_VALUE, 180, 87,
				4
			);
			// 順位点滅表示
			if ((this.animTick / 10) % 2 == 0) {
				// The marker only appears when result is below minResult.
				if (this.map.result < this.map.minResult) {
					this.gameData.imageSetMain.sprites[73].draw(
						g, 125, 83,
						this.gameData.imageSetMain.images, 0
					);
				}
			}
		}
		// 枠のための線を表示。
		g.setColor(clrWk1);
		g.drawLine(17, 141, 217, 141);
		if (this.animTick >= 60) {
			// ウィンドウ - 展開演出用変数
			int x1 = 18;
			int y1 = 136;
			int w1 = 196;
			int h1 = 60;
			// The clip height grows 3 pixels per tick and caps at 60, so the reward window is
			// fully open 20 ticks after tick 60; at tick 70 the height is 30.
			int wWk1 = (this.animTick - 60) * 3;
			if (wWk1 < h1) {
				h1 = wWk1;
			}
			String msgBase1;
			if (pr.mode == 0) {
				msgBase1 = "賞金 <0>\n";
				msgBase1 = StringUtil.format(
					LocaleUtil.translate(msgBase1),
					formatMoney("円", pr.calcReward(pr.result))
				);
			} else {
				msgBase1 = "ﾒﾀﾞﾙ <0>枚\n";
				msgBase1 = StringUtil.format(
					LocaleUtil.translate(msgBase1),
					String.valueOf(pr.calcReward(pr.result))
				);
			}
			// 情報表示枠の表示。
			g.setColor(GameState.colorText);
			// The clip trims the text to the growing window; restoreClip below must follow before
			// later drawing.
			g.setClip(x1, y1, w1, h1);
			// 表示テキスト設定。
			if (LocaleUtil.isWideMode()) {
				TextBox.draw(
					TextStyle.parse("12"), g, msgBase1, x1, y1,
					w1, 54, GameState.colorText,
					4, 34
				);
			} else {
				TextBox.draw(
					TextStyle.parse("10"), g, msgBase1, x1, y1,
					w1, 54, GameState.colorText,
					4, 34
				);
			}
			g.clearClip();
		}
		// The second window starts 16 ticks after the first, 6 pixels lower, using the same
		// 3-pixels-per-tick reveal.
		if (this.animTick >= 76) {
			// ウィンドウ - 展開演出用変数
			int x1 = 18;
			int y1 = 136 + 6;
			int w1 = 196;
			int h1 = 60;
			int wWk1 = (this.animTick - 60 - 16) * 3;
			if (wWk1 < h1) {
				h1 = wWk1;
			}
			// 情報表示枠の表示。
			String msgBase1 = this.gameData.strategyItems[pr.slot].name;
			msgBase1 = StringUtil.format(
				LocaleUtil.translate("\n参加賞 <0>"), msgBase1
			);
			g.setColor(GameState.colorSubText);
			g.setClip(x1, y1, w1, h1);
			// 表示テキスト設定。
			if (LocaleUtil.isWideMode()) {
				TextBox.draw(
					TextStyle.parse("12"), g, msgBase1, x1, y1,
					w1, 54, GameState.colorSubText,
					4, 34
				);
			} else {
				TextBox.draw(
					TextStyle.parse("10"), g, msgBase1, x1, y1,
					w1, 54, GameState.colorSubText,
					4, 34
				);
			}
			g.clearClip();
		}
		if (this.animTick >= 92) {
			// 1位の演出。
			if (pr.result == 1) {
				int wAngle = this.animTick - 92;
				g.setClip(0, 40, GameScreen.panelWidth, 100.0f);
				int wWk2 = 0;
				// Per-tick vertical offsets for the first-place sprite; after the table's 12
				// entries it holds at the last value, 21, giving y = 62.
				int[] wAdjust = new int[] {
					-14, -9, -4, +1, 7,
					  9, 16, 20, 22, 22,
					 21, 21
				};
				if (wAngle < wAdjust.length) {
					wWk2 = 41 + wAdjust[wAngle];
				} else {
					wWk2 = 41 + 21;
				}
				this.gameData.imageSetMain.sprites[1].draw(
					g, 57, wWk2,
					this.gameData.imageSetMain.images,
					pr.baseValue
				);
				g.clearClip();
			}
			{
				// 装飾のアニメーション表示
				int wAngle = this.animTick - 92;
				int wTicksPer = 5;
				int wPatterns = 5;
				// The decoration pattern advances every 5 ticks and cycles through 5 patterns; at
				// tick 92 + 27, wIndex is 27 / 5 % 5 = 0.
				int wIndex = wAngle / wTicksPer;
				wIndex = wIndex % wPatterns;
				this.gameData.imageSetMain.sprites[95].draw(
					g, 94, 140,
					this.gameData.imageSetMain.images,
					wIndex, 2
				);
				this.gameData.imageSetMain.sprites[95].draw(
					g, 94, 140,
					this.gameData.imageSetMain.images,
					wIndex, 0
				);
				this.gameData.imageSetMain.sprites[96].draw(
					g, 19, 140,
					this.gameData.imageSetMain.images,
					wIndex, 2
				);
				this.gameData.imageSetMain.sprites[96].draw(
					g, 19, 140,
					this.gameData.imageSetMain.images,
					wIndex, 1
				);
			}
		} else {
			// 装飾の静止状態表示。
			this.gameData.imageSetMain.sprites[95].draw(
				g, 94, 140, this.gameData.imageSetMain.images, 0, 2
			);
			this.gameData.imageSetMain.sprites[95].draw(
				g, 94, 140, this.gameData.imageSetMain.images, 0, 0
			);
			this.gameData.imageSetMain.sprites[96].draw(
				g, 19, 140, this.gameData.imageSetMain.images, 0, 2
			);
			this.gameData.imageSetMain.sprites[96].draw(
				g, 19, 140, this.gameData.imageSetMain.images, 0, 1
			);
		}
		// 閉じるボタン準備処理。
		int wTicks1 = 92;
		// First place delays the close button by 12 ticks, the length of the offset table, so it
		// appears once the drop-in finishes.
		if (pr.result == 1) {
			wTicks1 = 92 + 12;
		}
		if (this.animTick >= wTicks1) {
			int x1 = 79;
			int y1 = 203;
			int w1 = 80;
			int h1 = 16;
			g.setColor(GameState.colorFill);
			g.fillRect(x1, y1, w1, h1);
			g.setColor(GameState.colorText);
			g.drawStyledText(TextStyle.parse("12"), "閉じる", x1 + 41, y1 + 2, 2);
			// The close button takes input only from the tick it is drawn onward.
			ButtonRenderer.enable(2);
		}
	}

    // --- Rendering ---

    private void paintResult(Graphics g) {
        gameData.drawTitledBox(g, 220, 180, 25, "アイテムの使用");
        gameData.drawFrame(g, 18, 78, 220, 196);
        g.setColor(GameState.colorGray);
        if (LocaleUtil.useFontRendering()) {
            g.drawStyledText(TextStyle.parse("12, ,"), clothesInfo.name, (120), 64, 2);
        } else {
            g.drawString(clothesInfo.name, (120), 64, 2);
        }

        buttons[0].sprites[0].draw(g, 28, 96, buttons[0].images, 0);
        // animTick drives a fixed timeline: card slides in from 10, effect sprite plays 18-27,
        // "成功" appears at 28, the gauge animates 48-57, and from 58 everything holds and the
        // confirm button shows.
        if (animTick < 58) {
            gameData.imageSetMain.sprites[3].draw(g, (120 + 57), 173, gameData.imageSetMain.images, 0, 0);
            gameData.imageSetMain.sprites[72].draw(g, 48, 173, gameData.imageSetMain.images, 0, 1);
        } else {
            // After tick 58 the two side sprites cycle through 5 frames, advancing every 5 ticks;
            // tick 83 gives frame 5 % 5 = 0, so the loop repeats every 25 ticks.
            int frame = (animTick - 58) / 5;
            int val = frame % 5;
            gameData.imageSetMain.sprites[95].draw(g, (120 + 57), 173, gameData.imageSetMain.images, val, 2);
            gameData.imageSetMain.sprites[95].draw(g, (120 + 57), 173, gameData.imageSetMain.images, val, 0);
            gameData.imageSetMain.sprites[96].draw(g, 48, 173, gameData.imageSetMain.images, val, 2);
            gameData.imageSetMain.sprites[96].draw(g, 48, 173, gameData.imageSetMain.images, val, 1);
        }

        if (animTick >= 28) {
            g.setColor(GameState.colorGray);
            g.drawStyledText(TextStyle.parse("12, ,"), "成功", 120, 83, 2);
        }

        String disp = "";
        g.setColor(Graphics.rgb(152, 255, 177));
        g.fillRect(21, 177, 195, 15);

        int delta = clothesInfo.amount;
        int target = 0;
        int current = 0;
        String disp2 = null;
        switch (clothesInfo.type) {
            case 0: disp = "いつもよりお客さんが来そうです"; break;
            case 1: disp = "いつもよりお客さんが来そうです"; break;
            case 2: disp = "速さ"; current = selectedStaff.board.getTotalEndurance(); break;
            case 3: disp = "補充"; current = selectedStaff.board.getTotalStrength(); break;
            case 4: disp = "ｶﾘｽﾏ"; current = selectedStaff.board.getTotalAgility(); break;
            case 5: disp = "ｾﾝｽ"; current = selectedStaff.board.getTotalStamina(); break;
            case 6:
                disp = "愛情";
                current = selectedStaff.board.vigor;
                // affection is capped at 10
                int max = 10;
                // Affection cannot exceed 10. With current 8 and amount 5, target is 10.
                target = current + delta > max ? max : current + delta;
                // When the cap cuts the gain, delta becomes the real gain (10 - 8 = 2). Otherwise
                // delta is set to current, not to the amount.
                delta = (target - current) < delta ? (target - current) : current;
                break;
            case 7: disp = "才能"; disp2 = StringUtil.format(LocaleUtil.translate("<0>を習得"), currentAction.name); break;
            case 8: disp = "倉庫"; current = gameData.playRecord.values[37]; break;
            // Types 9 and 25 set target without a cap here, and the later 999 clamp skips them, so
            // their target is current plus the full amount.
            case 9: disp = "価格"; current = activeRoom.price(true); target = current + delta; break;
            case 10: disp = "集客"; current = activeRoom.attraction(true); break;
            case 11: disp = "売行"; current = activeRoom.sales(true); break;
            case 12: disp = "ｶｼﾞｭｱﾙ"; current = activeRoom.getCasual(); break;
            case 13: disp = "高級"; current = activeRoom.getLuxury(); break;
            case 14: disp = "渋さ"; current = activeRoom.getUnderstated(); break;
            case 15: disp = "色気"; current = activeRoom.getSexy(); break;
            case 16: disp = LocaleUtil.isJapanese() ? "男性 1〜20" : "Men  1 to 20"; current = activeRoom.getScore(0); break;
            case 17: disp = LocaleUtil.isJapanese() ? "男性21〜35" : "Men 21 to 35"; current = activeRoom.getScore(1); break;
            case 18: disp = LocaleUtil.isJapanese() ? "男性36〜45" : "Men 36 to 45"; current = activeRoom.getScore(2); break;
            case 19: disp = LocaleUtil.isJapanese() ? "男性46〜" : "Men over 45"; current = activeRoom.getScore(3); break;
            case 20: disp = LocaleUtil.isJapanese() ? "女性 1〜20" : "Women  1 to 20"; current = activeRoom.getScore(4); break;
            case 21: disp = LocaleUtil.isJapanese() ? "女性21〜35" : "Women 21 to 35"; current = activeRoom.getScore(5); break;
            case 22: disp = LocaleUtil.isJapanese() ? "女性36〜45" : "Women 36 to 45"; current = activeRoom.getScore(6); break;
            case 23: disp = LocaleUtil.isJapanese() ? "女性46〜" : "Women over 45"; current = activeRoom.getScore(7); break;
            case 24: disp = "ピカピカになりました"; break;
            case 25: disp = "価格"; current = currentItemType.getMaxSp(); target = current + delta; break;
            case 26: disp = "集客"; current = currentItemType.getHpCap(); break;
            case 27: disp = "売行"; current = currentItemType.getSpCap(); break;
            case 28: disp = "ｶｼﾞｭｱﾙ"; current = currentItemType.getSpeed(true); break;
            case 29: disp = "高級"; current = currentItemType.getMagic(true); break;
            case 30: disp = "渋さ"; current = currentItemType.getHitRate(true); break;
            case 31: disp = "色気"; current = currentItemType.getEvade(true); break;
            case 32: disp = LocaleUtil.isJapanese() ? "男性 1〜20" : "Men  1 to 20"; current = currentItemType.getTotalStats()[0]; break;
            case 33: disp = LocaleUtil.isJapanese() ? "男性21〜35" : "Men 21 to 35"; current = currentItemType.getTotalStats()[1]; break;
            case 34: disp = LocaleUtil.isJapanese() ? "男性36〜45" : "Men 36 to 45"; current = currentItemType.getTotalStats()[2]; break;
            case 35: disp = LocaleUtil.isJapanese() ? "男性46〜" : "Men over 45"; current = currentItemType.getTotalStats()[3]; break;
            case 36: disp = LocaleUtil.isJapanese() ? "女性 1〜20" : "Women  1 to 20"; current = currentItemType.getTotalStats()[4]; break;
            case 37: disp = LocaleUtil.isJapanese() ? "女性21〜35" : "Women 21 to 35"; current = currentItemType.getTotalStats()[5]; break;
            case 38: disp = LocaleUtil.isJapanese() ? "女性36〜45" : "Women 36 to 45"; current = currentItemType.getTotalStats()[6]; break;
            case 39: disp = LocaleUtil.isJapanese() ? "女性46〜" : "Women over 45"; current = currentItemType.getTotalStats()[7]; break;
            case 40: disp = "来月 快晴になりそうです!!"; break;
            case 41: disp = "来月 バブルになりそうです!!"; break;
            case 42: disp = "予想確率"; current = gameData.playRecord.values[39]; break;
            case 43: disp = "予報確率"; current = gameData.playRecord.values[38]; break;
            case 44: disp = "ライバルへ攻撃" + "まだだよー"; break;
        }
        g.setColor(GameState.colorGray);
        // Message-only types are centred, types with a prefix label or number range are
        // left-aligned at 61, and the rest are right-aligned at 98 beside the gauge.
        if (clothesInfo.type == 40 || clothesInfo.type == 41 || clothesInfo.type == 0 || clothesInfo.type == 1 || clothesInfo.type == 24) {
            g.drawString(disp, (120), 179, 2);
        } else if (clothesInfo.type == 25 || clothesInfo.type == 9 || clothesInfo.type == 7) {
            g.drawString(disp, 61, 179, 1);
        } else {
            g.drawString(disp, 98, 179, 4);
        }
        if (animTick >= 48) {
            // A zero amount draws no gauge or number, which suits the message-only types that
            // carry no stat change.
            if (clothesInfo.amount != 0) {
                switch (clothesInfo.type) {
                    case 0:
                    case 1:
                    case 6:
                    case 9:
                    case 25:
                        break;
                    // Default stat targets are clamped to 999. Types 0 and 1 keep target 0, 6
                    // keeps its affection-capped target, and 9 and 25 keep the uncapped target set
                    // above.
                    default: target = current + delta > 999 ? 999 : current + delta; break;
                }
                int animFrame = animTick - 48;
                // Once the timeline reaches 58 the gauge is pinned at its last frame (10 of 10),
                // so it shows the final value instead of replaying.
                if (animTick >= 58) animFrame = 10;
                // Types 9 and 25 show a from-to number range instead of a gauge, with the amount
                // and its sprite shifted further right.
                if (clothesInfo.type != 9 && clothesInfo.type != 25) {
                    gameData.drawCountingNumber(g, gameData.fontSet, 39, current, target, 120, 179, 2, animFrame, 10);
                    GameState.drawNumber(g, gameData.fontSet, 1, 26, clothesInfo.amount, Integer.MAX_VALUE, 170, 181, 4);
                    gameData.imageSetMain.sprites[92].draw(g, 172, 179, gameData.imageSetMain.images, 1);
                } else {
                    gameData.drawCountingNumber(g, gameData.fontSet, 39, Integer.MAX_VALUE, current, target, 45, 120 + 20, 179, 4, animFrame, 10, true);
                    gameData.drawChange(g, clothesInfo.amount, -1, 0, 120 + 70, 181, 4, true);
                    gameData.imageSetMain.sprites[92].draw(g, 192, 179, gameData.imageSetMain.images, 1);
                }
            }
            if (disp2 != null) {
                g.drawString(disp2, 92, 179, 1);
            }
        }
        // ScriptCommand.categories picks the target drawn in the middle of the panel: 1 draws the
        // staff unit, 2 the room sprite, 3 the item sprite, and 0 draws nothing. The index is the
        // item type, so the table must cover every type in use.
        if (ScriptCommand.categories[clothesInfo.type] != 0) {
            if (ScriptCommand.categories[clothesInfo.type] == 1) {
                Unit.drawSpriteLayers(g, 120, 137 + 34, selectedStaff.bodyIndex, selectedStaff.facing2, selectedStaff.capIndex, -1, 1, 1, 0);
            } else if (ScriptCommand.categories[clothesInfo.type] == 2) {
                int[] sz = activeRoom.machine.currentPattern();
                int x = 78;
                int y;
                // Room sprites with more than one part are drawn 30 px further right and 10 px
                // higher. The vertical position is set by half of sz[3] from the base 137.
                if (activeRoom.width > 1) {
                    x = 108;
                    y = (137 + (sz[3] / 2)) - 10;
                } else {
                    y = 137 + (sz[3] / 2);
                }
                activeRoom.machine.draw(g, x, y);
            } else if (ScriptCommand.categories[clothesInfo.type] == 3) {
                gameData.imageSetMain.sprites[23].draw(g, 112, 152, gameData.imageSetMain.images, currentItemType.dodge);
            }
        }
        if (animTick >= 10) {
            int animFrame = animTick - 10;
            // The card rises 5 px every 2 ticks from y 134 and stops at 112. For example, tick 20
            // gives 134 - 5*5 = 109, which is clamped to 112, so the card is at rest from tick 18.
            int drawY = 134 - ((animFrame / 2) * 5);
            if (drawY < 112) drawY = 112;
            int cardX = 103;
            gameData.imageSetMain.sprites[65].draw(g, cardX, drawY, gameData.imageSetMain.images, 0);
            gameData.drawItemCard(g, cardX, drawY, clothesInfo);
        }
        if (animTick >= 18 && animTick < 28) {
            int animFrame = animTick - 18;
            // The effect sprite moves on one frame every 2 ticks, giving frames 0-4 over ticks
            // 18-27.
            int frame = animFrame / 2;
            gameData.imageSetMain.sprites[71].draw(g, 103 + 16, 128, gameData.imageSetMain.images, frame);
        }
        if (animTick >= 58) {
            g.setColor(GameState.colorFill);
            g.fillRect(99, 199, 40, 16);
            g.setColor(GameState.colorGray);
            g.drawStyledText(TextStyle.parse("12, ,"), "了解", 120, 199 + 3, 2);
            gameData.imageSetMain.sprites[6].draw(g, 120 + 23, 199 + 9, gameData.imageSetMain.images);
            // Button mode 2 is set only once the timeline has finished, so the result cannot be
            // dismissed before it has fully played.
            ButtonRenderer.enable(2);
        }
    }

    /**
     * Draws up to six rows of gameData.jobs, starting at scrollOffset. It registers one tap area per
     * row and one scroll area for the whole list.
     */
    private void drawJobList(Graphics g) {
        // Counts the tiles with hidden set. The rows below draw full details for exactly those
        // tiles, so this total matches the number of rows that show a name.
        int discovered = 0;

        for(int i = 0; i < this.gameData.jobs.length; ++i) {
            if (this.gameData.jobs[i].hidden) {
                ++discovered;
            }
        }

        this.gameData.drawTitledBox(g, 222, 180, 25,
                StringUtil.format(
                        LocaleUtil.translate("職業一覧 全<0>種"),
                        String.valueOf(discovered)
                )
        );
        this.gameData.drawFrame(g, 14, 78, 222, 202);
        int iconBackColor = Graphics.rgb(218, 228, 238);
        int separatorColor = Graphics.rgb(224, 230, 236);
        g.setColor(GameState.colorGray);
        Font headerFont = g.getFont();
        headerFont.setSize(12);
        g.setFont(headerFont);
        g.drawString("発見した職業", 29.0F, 64.0F, 1);
        GameState.drawOverlay(g);
        if (LocaleUtil.isJapanese()) {
            g.drawString("現在", 190.0F, 64.0F, 1);
        } else {
            g.drawString("現在", 178.0F, 64.0F, 1);
        }

        // Rows are 18 pixels apart, starting at y = 83, so row 5 sits at y = 173. The loop stops
        // early once index passes the end of the tiles array, so a short list draws fewer rows.
        int row = 0;

        for(int y = 83; row < 6; y += 18) {
            int index = this.scrollOffset + row;
            if (index >= this.gameData.jobs.length) {
                break;
            }

            g.setColor(separatorColor);
            g.drawLine(18.0F, (float)(y + 18), 216.0F, (float)(y + 18));
            g.setColor(iconBackColor);
            g.fillRect(18.0F, (float)(y + 1), 22.0F, 17.0F);
            CharacterStats stats = this.gameData.jobs[index];
            // The cursor highlight is drawn before the row contents so the icon and text paint
            // over it. The description line at y = 204 appears only for the row under the cursor.
            if (index == this.cursor) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(18.0F, (float)(y - 1), 199.0F, 19.0F);
                if (stats.hidden) {
                    g.setColor(GameState.colorGray);
                    g.drawString(stats.description, 120.0F, 204.0F, 2);
                } else {
                    g.setColor(GameState.colorNotice);
                    g.drawString("発見されていません…", 120.0F, 204.0F, 2);
                }
            }

            // The tap id is 131072 with the absolute tile index ORed into the low bits. The index
            // must stay below 131072, or it would run into the flag bit.
            ButtonRenderer.addTouchArea(g, 11, 18, y - 1, 199, 19, 131072 | this.scrollOffset + row);
            int owned;
            String label;
            // A tile with hidden set gets its portrait, owned count and name. Any other tile gets
            // a placeholder icon, "? ? ? ?" and a count of zero.
            if (stats.hidden) {
                int menuFrameIndex = Character.walkFrames[1];
                int infoFrameIndex = Character.shoePalette[1];
                // Keep the portrait inside its row
                g.setClip(0.0F, 0.0F, GameScreen.panelWidth, (float)(y + 17));
                TileSprite menuFrame = this.gameData.tabMenu.sprites[menuFrameIndex];
                Sprite[] menuSprites = this.gameData.tabMenu.images;
                // A sprite index of -1 means none was set, so the portrait falls back to cost here
                // and to price for the second layer.
                int menuSprite = stats.speed;
                if (menuSprite == -1) {
                    menuSprite = stats.cost;
                }

                // Both portrait layers are drawn at the same point while the clip is active, so
                // neither spills below y + 17 into the next row. The clip is reset before any text
                // is drawn.
                GameState.drawSprite(g, 29, y + 28, menuFrame, menuSprites[menuSprite], 0);
                TileSprite infoFrame = this.gameData.tabInfo.sprites[infoFrameIndex];
                Sprite[] infoSprites = this.gameData.tabInfo.images;
                int infoSprite = stats.power;
                if (infoSprite == -1) {
                    infoSprite = stats.price;
                }

                GameState.drawSprite(g, 29, y + 28, infoFrame, infoSprites[infoSprite], 0);
                g.clearClip();

                // Counts the locked agents whose rank is this same stats object. The match is by
                // reference, not by equal values.
                owned = 0;
                for(int i = 0; i < this.gameData.characters.length; ++i) {
                    if (this.gameData.characters[i].isLocked && this.gameData.characters[i].currentFacility == stats) {
                        ++owned;
                    }
                }

                g.setColor(GameState.colorGray);
                label = stats.name;
                if (stats.enabled) {
                    this.gameData.imageSetMain.sprites[74].draw(g, 160.0F, (float)(y + 6), this.gameData.imageSetMain.images, 0);
                }
            } else {
                // Placeholder rows use the same clip so their icon also stays inside the row.
                g.setClip(0.0F, 0.0F, GameScreen.panelWidth, (float)(y + 17));
                this.gameData.imageSetMain.sprites[31].draw(g, 22.0F, (float)(y + 2), this.gameData.imageSetMain.images, 0);
                g.clearClip();
                label = "  ? ? ? ?";
                g.setColor(GameState.valueColor);
                owned = 0;
            }

            Font rowFont = g.getFont();
            rowFont.setSize(12);
            g.setFont(rowFont);
            g.drawString(label, 44.0F, (float)(y + 4), 1);
            GameState.drawOverlay(g);

            GameState.drawNumber(
                    g, this.gameData.fontSet,
                    1, Integer.MAX_VALUE, owned,
                    50,
                    211, y + 5,
                    4);

            ++row;
        }

        // The packed values are the tile count, the six visible rows, and the base tap id used by
        // the row areas above. All three must agree with the loop, or scrolling and tapping drift
        // apart.
        ButtonRenderer.addTouchArea(g, 12, 224, 78, 3, 126, 262144, HitShape.get(new int[]{this.gameData.jobs.length, 6, 131072}, 0));
    }

    /**
     * Draws the selected item type. The header and progress bar are always shown. Page 0 shows
     * sales and rank bars, and any other page shows the four style values and buttons.
     */
    private void drawJobDetail(Graphics g) {
        this.gameData.drawTitledBox(g, 220, 180, 25, StringUtil.format(LocaleUtil.translate("<0>の情報"), this.currentItemType.title));
        this.gameData.drawFrame(g, 17, 78, 221, 219);
        this.gameData.imageSetMain.sprites[23].draw(g, 43.0F, 61.0F, this.gameData.imageSetMain.images, this.currentItemType.dodge);

        g.setColor(GameState.colorGray);
        g.drawString(this.currentItemType.title, 63.0F, 64.0F, 1);

        this.gameData.imageSetMain.sprites[104].draw(g, 153.0F, 61.0F, this.gameData.imageSetMain.images, this.currentItemType.stage.type);
        this.gameData.imageSetMain.drawFrame(g, 171.0F, 64.0F, 34, 0);

        // 1000 means a full bar. It is kept when defense has reached the end of the level array,
        // meaning there is no next threshold.
        int scale = 1000;

        // Progress toward the next threshold; shown full only after the last one
        if (this.currentItemType.stage.selected < this.currentItemType.stage.amounts.length) {
            // Progress is magic per mille of the next threshold. For example, 30 of 40 gives 750.
            // magic times 1000 must fit in an int, so magic has to stay below 2,147,483.
            scale = this.currentItemType.stage.tries * 1000 / this.currentItemType.stage.amounts[this.currentItemType.stage.selected];
            // Capped at 950 so the bar never looks full before the last threshold. For example, 39
            // of 40 would give 975 and is drawn as 950.
            if (scale > 950) {
                scale = 950;
            }
        }

        GameState.drawGauge(
                g,
                171,
                64,
                this.gameData.imageSetMain.sprites[34],
                this.gameData.imageSetMain.images,
                2,
                scale,
                1000
        );

        if (this.pageIndex == 0) {
            this.gameData.imageSetMain.sprites[23].draw(g, 83.0F, 89.0F, this.gameData.imageSetMain.images, this.currentItemType.dodge);
            this.gameData.imageSetMain.sprites[104].draw(g, 83.0F, 109.0F, this.gameData.imageSetMain.images, this.currentItemType.stage.type);
            g.setColor(GameState.colorGray);
            g.drawString(this.currentItemType.title, 103.0F, 91.0F, 1);
            g.drawString(this.currentItemType.stage.name, 103.0F, 111.0F, 1);
            g.drawString("累計販売数", 33.0F, 135.0F, 1);
            g.drawString(
                    StringUtil.format(LocaleUtil.translate("<0>着"), GameState.formatThousands((long)this.currentItemType.stage.tries)),
                    209.0F,
                    135.0F,
                    4
            );
            // Six labelled cells in two columns of three, 18 pixels tall. Each one gets an outer
            // border, a label fill, then an inner border drawn over the fill.
            int borderColor = Graphics.rgb(164, 181, 204);
            int innerBorderColor = Graphics.rgb(234, 244, 255);
            int labelBackColor = Graphics.rgb(192, 221, 255);
            int barColor = Graphics.rgb(104, 255, 57);
            g.setColor(borderColor);
            g.drawRect(30.0F, 155.0F, 90.0F, 18.0F);
            g.drawRect(30.0F, 173.0F, 90.0F, 18.0F);
            g.drawRect(30.0F, 191.0F, 90.0F, 18.0F);
            g.drawRect(124.0F, 155.0F, 90.0F, 18.0F);
            g.drawRect(124.0F, 173.0F, 90.0F, 18.0F);
            g.drawRect(124.0F, 191.0F, 90.0F, 18.0F);
            g.setColor(labelBackColor);
            g.fillRect(31.0F, 156.0F, 37.0F, 16.0F);
            g.fillRect(31.0F, 174.0F, 37.0F, 16.0F);
            g.fillRect(31.0F, 192.0F, 37.0F, 16.0F);
            g.fillRect(125.0F, 156.0F, 37.0F, 16.0F);
            g.fillRect(125.0F, 174.0F, 37.0F, 16.0F);
            g.fillRect(125.0F, 192.0F, 37.0F, 16.0F);
            g.setColor(innerBorderColor);
            g.drawRect(31.0F, 156.0F, 37.0F, 16.0F);
            g.drawRect(31.0F, 174.0F, 37.0F, 16.0F);
            g.drawRect(31.0F, 192.0F, 37.0F, 16.0F);
            g.drawRect(125.0F, 156.0F, 37.0F, 16.0F);
            g.drawRect(125.0F, 174.0F, 37.0F, 16.0F);
            g.drawRect(125.0F, 192.0F, 37.0F, 16.0F);
            g.setColor(GameState.labelColor);
            // Non-default languages draw the labels with a parsed style, so the same text fits the
            // cell with different metrics.
            if (LocaleUtil.isJapanese()) {
                g.drawString("性別", 49.0F, 159.0F, 2);
                g.drawString("価格", 49.0F, 177.0F, 2);
                g.drawString("集客", 49.0F, 195.0F, 2);
                g.drawString("在庫", 143.0F, 159.0F, 2);
                g.drawString("仕入値", 143.0F, 177.0F, 2);
                g.drawString("売行", 143.0F, 195.0F, 2);
            } else {
                g.drawStyledText(TextStyle.parse("9, +1, +1"), "性別", 49.0F, 159.0F, 2);
                g.drawStyledText(TextStyle.parse("9, +1, +1"), "価格", 49.0F, 177.0F, 2);
                g.drawStyledText(TextStyle.parse("9, +1, +1"), "集客", 49.0F, 195.0F, 2);
                g.drawStyledText(TextStyle.parse("9, +1, +1"), "在庫", 143.0F, 159.0F, 2);
                g.drawStyledText(TextStyle.parse("9, +1, +1"), "仕入値", 143.0F, 177.0F, 2);
                g.drawStyledText(TextStyle.parse("9, +1, +1"), "売行", 143.0F, 195.0F, 2);
            }
            g.setColor(GameState.valueColor);
            // powerB 0 means male and 1 means female. Any other value is shown as both.
            g.drawString(this.currentItemType.powerB == 0 ? "男性" : (
                            this.currentItemType.powerB == 1 ? "女性" : "男女"
                    ),
                    95.0F, 159.0F, 2
            );
            // Each stat produces a rank icon and a bar of up to 50 pixels. The raw number is
            // printed only when GameConfig.online is set.
            int stockRank = GameState.stockRank(this.currentItemType.shieldC);
            int stockBar = GameState.scaleByRatio(this.currentItemType.shieldC, 999, 50);
            g.setColor(barColor);
            g.fillRect(163.0F, 157.0F, stockBar, 15.0F);
            this.gameData.imageSetMain.sprites[109].draw(g, 180.0F, 159.0F, this.gameData.imageSetMain.images, stockRank);
            g.setColor(GameState.colorNotice);

            // The raw values are printed right-aligned, with anchor 4, against the right edge of
            // each cell.
            if (GameConfig.online) {
                g.drawString("" + GameState.formatRaw((long)this.currentItemType.shieldC), 119.0F, 162.0F, 4);
            }
            int priceRank = GameState.priceRank(this.currentItemType.getMaxSp());
            int priceBar = GameState.scaleByRatio(this.currentItemType.getMaxSp(), 15000, 50);
            g.setColor(barColor);
            g.fillRect(69.0F, 175.0F, priceBar, 15.0F);
            this.gameData.imageSetMain.sprites[109].draw(g, 87.0F, 177.0F, this.gameData.imageSetMain.images, priceRank);
            g.setColor(GameState.colorNotice);
            if (GameConfig.online) {
                g.drawString("" + GameState.formatRaw((long)this.currentItemType.getMaxSp()), 119.0F, 180.0F, 4);
            }
            int costRank = GameState.costRank(this.currentItemType.getEffectiveMax());
            // The cost bar uses reduceByRate rather than scaleByRatio, and its rank is shown as a
            // name from priceNames instead of an icon. costRank has to stay within that array.
            int costBar = GameState.reduceByRate(this.currentItemType.getEffectiveMax(), 50);
            g.setColor(barColor);
            g.fillRect(163.0F, 175.0F, costBar, 15.0F);
            g.setColor(GameState.colorGray);
            g.drawString(GameState.priceNames[costRank], 188.0F, 177.0F, 2);
            g.setColor(GameState.colorNotice);
            if (GameConfig.online) {
                g.drawString("" + GameState.formatRaw((long)this.currentItemType.getEffectiveMax()), 212.0F, 180.0F, 4);
            }
            int hpCap = this.currentItemType.getHpCap();
            int hpCapRank = GameState.demandRank(hpCap);
            int hpCapBar = GameState.scaleByRatio(hpCap, 200, 50);
            g.setColor(barColor);
            g.fillRect(69.0F, 193.0F, hpCapBar, 16.0F);
            this.gameData.imageSetMain.sprites[109].draw(g, 87.0F, 195.0F, this.gameData.imageSetMain.images, hpCapRank);
            g.setColor(GameState.colorNotice);
            if (GameConfig.online) {
                g.drawString("" + hpCap, 119.0F, 198.0F, 4);
            }
            int spCap = this.currentItemType.getSpCap();
            int spCapRank = GameState.demandRank(spCap);
            int spCapBar = GameState.scaleByRatio(spCap, 200, 50);
            g.setColor(barColor);
            g.fillRect(163.0F, 193.0F, spCapBar, 16.0F);
            this.gameData.imageSetMain.sprites[109].draw(g, 180.0F, 195.0F, this.gameData.imageSetMain.images, spCapRank);
            g.setColor(GameState.colorNotice);
            if (GameConfig.online) {
                g.drawString("" + spCap, 212.0F, 198.0F, 4);
            }
        } else {
            // Second page: four value cells. Each white fill is drawn one pixel taller than the
            // tinted fill, which leaves a light border at the top and bottom.
            int outerColor = Graphics.rgb(255, 255, 255);
            int innerColor = Graphics.rgb(229, 252, 255);
            g.setColor(outerColor);
            g.fillRect(22.0F, 87.0F, 93.0F, 18.0F);
            g.fillRect(124.0F, 87.0F, 93.0F, 18.0F);
            g.fillRect(22.0F, 106.0F, 93.0F, 18.0F);
            g.fillRect(124.0F, 106.0F, 93.0F, 18.0F);
            g.setColor(innerColor);
            g.fillRect(22.0F, 88.0F, 93.0F, 16.0F);
            g.fillRect(124.0F, 88.0F, 93.0F, 16.0F);
            g.fillRect(22.0F, 107.0F, 93.0F, 16.0F);
            g.fillRect(124.0F, 107.0F, 93.0F, 16.0F);
            this.gameData.imageSetMain.sprites[103].draw(g, 24.0F, 88.0F, this.gameData.imageSetMain.images, 0);
            this.gameData.imageSetMain.sprites[103].draw(g, 24.0F, 107.0F, this.gameData.imageSetMain.images, 2);
            this.gameData.imageSetMain.sprites[103].draw(g, 122.0F, 88.0F, this.gameData.imageSetMain.images, 1);
            this.gameData.imageSetMain.sprites[103].draw(g, 122.0F, 107.0F, this.gameData.imageSetMain.images, 3);
            g.setColor(GameState.colorGray);
            g.drawString("ｶｼﾞｭｱﾙ", 41.0F, 90.0F, 1);
            // The panels show the signed, formatted values, while the online-only lines below
            // print the same getters unformatted.
            this.gameData.drawPanel(g, 86, 90, GameState.iconIndex(this.currentItemType.getSpeed(true)));
            g.drawString("渋さ", 41.0F, 109.0F, 1);
            this.gameData.drawPanel(g, 86, 109, GameState.iconIndex(this.currentItemType.getHitRate(true)));
            g.drawString("高級", 139.0F, 90.0F, 1);
            this.gameData.drawPanel(g, 187, 90, GameState.iconIndex(this.currentItemType.getMagic(true)));
            g.drawString("ｾｸｼｰ", 139.0F, 109.0F, 1);
            this.gameData.drawPanel(g, 187, 109, GameState.iconIndex(this.currentItemType.getEvade(true)));
            g.setColor(GameState.colorNotice);
            if (GameConfig.online) {
                g.drawString("" + this.currentItemType.getSpeed(true), 91.0F, 97.0F, 4);
            }

            if (GameConfig.online) {
                g.drawString("" + this.currentItemType.getHitRate(true), 91.0F, 116.0F, 4);
            }

            if (GameConfig.online) {
                g.drawString("" + this.currentItemType.getMagic(true), 192.0F, 97.0F, 4);
            }

            if (GameConfig.online) {
                g.drawString("" + this.currentItemType.getEvade(true), 192.0F, 116.0F, 4);
            }

            this.drawStats(g, this.currentItemType.getTotalStats(), 130);
        }

        // Packed as two pages, one step and base id 786432. This lets a horizontal scroll switch
        // pageIndex between the two views.
        ButtonRenderer.addTouchArea(g, 12, 223, 78, 3, 130, 786432, HitShape.get(new int[]{2, 1, 786432}, 0));
    }

    private void drawSalesPage(Graphics g) {
        Machine mc = activeRoom.machine;

        gameData.drawTitledBox(g, 220, 180, 25, mc.label);
        gameData.drawFrame(g, 14, 62, 223, 219);

        // When the floor number is 0, the number is drawn in a different style, value 1 with
        // argument 20, instead of the floor number itself.
        if (activeRoom.board.priority == 0)
            GameState.drawNumber(g, gameData.fontSet, 23, 20, 1L, 21, 45, 66, 4);
        else
            GameState.drawNumber(g, gameData.fontSet, 23, Integer.MAX_VALUE, activeRoom.board.priority, 21, 37, 66, 4);
        game.data.Unit ov = activeRoom.occupant;

        buttons[0].sprites[0].draw(g, 30.0F, 81.0F, buttons[0].images, 0);
        buttons[0].sprites[5].draw(g, 84.0F, 84.0F, buttons[0].images, 0);

        g.setColor(GameState.colorName);

        gameData.imageSetMain.sprites[23].draw(g, 71.0F, 65.0F, gameData.imageSetMain.images, ov.dodge);

        g.drawString(ov.title, 90.0F, 68.0F, 1);

        // The baseline is half the machine's bounds height plus 112. For example, a height of 40
        // gives 20+112=132.
        int by = mc.currentPattern()[3] / 2 + 108 - 10 + 14;
        mc.draw(g, 81, by);
        // Each machine kind takes its first sprite code from its own table and the palette from
        // the matching item field. Any other kind draws only the machine.
        if (mc.kind == 0) {
            int x = Machine.codeA[0];
            GameState.drawSprite(g, 81, by, gameData.imageSetSub.sprites[x], gameData.imageSetSub.images[ov.slotA], 0);
        } else if (mc.kind == 1) {
            int x = Machine.codeB[0];
            GameState.drawSprite(g, 81, by, gameData.imageSetSub.sprites[x], gameData.imageSetSub.images[ov.slotB], 0);
        } else if (mc.kind == 2) {
            int x = Machine.codeC[0];
            GameState.drawSprite(g, 81, by, gameData.imageSetSub.sprites[x], gameData.imageSetSub.images[ov.slotC], 0);
        } else if (mc.kind == 3) {
            int x = Machine.codeD[0];
            GameState.drawSprite(g, 81, by, gameData.imageSetSub.sprites[x], gameData.imageSetSub.images[ov.slotD], 0);
        }
        gameData.imageSetMain.sprites[46].draw(g, 101.0F, 144.0F, gameData.imageSetMain.images, 0);

        // Ranks of 5 and above use a single sprite instead of a number.
        if (ov.tier >= 5)
            gameData.imageSetMain.sprites[61].draw(g, 119.0F, 145.0F, gameData.imageSetMain.images, 0);
        else
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, ov.tier, Integer.MAX_VALUE, 133, 144, 4);

        // animated sprites once the price animation has finished
        if (pageIndex == 1 && animTick >= 50) {
            // With animTick at 50 or more this cycles through frames 0..4, advancing every 5
            // ticks; for example, tick 63 gives 63/5=12, and 12%5=2.
            int anim = animTick / 5 % 5;
            gameData.imageSetMain.sprites[95].draw(g, 169.0F, 152.0F, gameData.imageSetMain.images, anim, 2);
            gameData.imageSetMain.sprites[95].draw(g, 169.0F, 152.0F, gameData.imageSetMain.images, anim, 0);
            gameData.imageSetMain.sprites[96].draw(g, 187.0F, 152.0F, gameData.imageSetMain.images, anim, 2);
            gameData.imageSetMain.sprites[96].draw(g, 187.0F, 152.0F, gameData.imageSetMain.images, anim, 0);
        } else {
            gameData.imageSetMain.sprites[3].draw(g, 169.0F, 152.0F, gameData.imageSetMain.images, 0, 0);
            gameData.imageSetMain.sprites[72].draw(g, 187.0F, 152.0F, gameData.imageSetMain.images, 0, 0);
        }

        Unit.drawSpriteLayers(g, 54, 150, selectedStaff.bodyIndex, selectedStaff.facing2, selectedStaff.capIndex, -1, 1, 1, 0);

        int c0, c1;
        {
            c0 = Graphics.rgb(209, 237, 254);
            c1 = Graphics.rgb(229, 246, 255);
        }

        if (pageIndex == 0) {
            // The bubble bobs between two y offsets, switching every 8 ticks.
            gameData.drawPortrait(g, 55, 123 - animTick / 8 % 2, 58);

            // striped rows behind the stats
            for (int i = 0; i < 3; ++i) {
                if ((i % 2) == 0)
                    g.setColor(c0);
                else
                    g.setColor(c1);
                g.fillRect(17.0F, i * 17 + 163, 202.0F, 16.0F);
            }
            g.setColor(GameState.colorLabel);
            g.drawString("陳列数", 58.0F, 166.0F, 2);

            int dainsu = activeRoom.displayStock;
            int beforeScoreSold = activeRoom.displayMax() / 2;
            int beforeScore = activeRoom.displayPrevious();
            // When there are no previous stats, the change shown is the current count minus 5% of
            // half the maximum. For example, a max of 200 gives 100, and 100*5/100=5, so a count
            // of 30 shows 25.
            int change = dainsu - beforeScoreSold * 5 / 100;
            // Stored previous stats override the fallback. Index 0 is the display count, 1
            // attraction, 2 sales and 3 price.
            if (activeRoom.previousStats != null) {
                beforeScore = activeRoom.previousStats[0];
                change = dainsu - beforeScore;
                // A drop is shown as a positive value of half its size. For example, -7 becomes
                // 7/2=3 because integer division truncates.
                if (change < 0)
                    change = change * -1 / 2;
            }
            // The rows animate in sequence: rows start at tick 10, 20 and 30, each gets 10 ticks
            // of holding the old value, and then a 10-tick count-up.
            if (animTick >= 10 && animTick < 20) {
                GameState.drawNumber(g, gameData.fontSet, 39, Integer.MAX_VALUE, beforeScore, Integer.MAX_VALUE, 116, 166, 4);
                // For the first 6 ticks of the hold phase, the change marker sits one pixel
                // higher, giving a small bounce.
                int yu = animTick - 10 < 6 ? -1 : 0;
                gameData.drawChange(g, change, 100, 0, 128, yu + 167, 1);
            } else if (animTick >= 20) {
                int _ps = animTick - 20;
                // Progress is clamped to the count-up length of 10, so the final value stays put
                // after the animation ends.
                if (_ps > 10) _ps = 10;
                gameData.drawCountingNumber(g, gameData.fontSet, 39, beforeScore, dainsu, 116, 166, 4, _ps, 10);
                gameData.drawChange(g, change, 100, 0, 128, 167, 1);
                int id = GameState.displayRating(activeRoom.displayStock);
                gameData.imageSetMain.sprites[109].draw(g, 174.0F, 166.0F, gameData.imageSetMain.images, id);
            }

            g.drawString("集客", 58.0F, 183.0F, 2);
            int iyu = activeRoom.attraction(false);
            int beforeScoreSoldY = activeRoom.attractionMax() / 2;
            int earlyScoreY = activeRoom.attractionPrevious();
            change = iyu - beforeScoreSoldY * 5 / 100;
            if (activeRoom.previousStats != null) {
                earlyScoreY = activeRoom.previousStats[1];
                change = iyu - earlyScoreY;
                if (change < 0)
                    change = change * -1 / 2;
            }
            if (animTick >= 20 && animTick < 30) {
                GameState.drawNumber(g, gameData.fontSet, 39, Integer.MAX_VALUE, earlyScoreY, Integer.MAX_VALUE, 116, 183, 4);
                int yu = animTick - 20 < 6 ? -1 : 0;
                gameData.drawChange(g, change, 100, 0, 128, yu + 184, 1);
            } else if (animTick >= 30) {
                int _ps = animTick - 30;
                if (_ps > 10) _ps = 10;
                gameData.drawCountingNumber(g, gameData.fontSet, 39, earlyScoreY, iyu, 116, 183, 4, _ps, 10);
                gameData.drawChange(g, change, 100, 0, 128, 184, 1);
                int id = GameState.rating(iyu);
                gameData.imageSetMain.sprites[109].draw(g, 174.0F, 183.0F, gameData.imageSetMain.images, id);
            }

            g.drawString("売行", 58.0F, 200.0F, 2);
            int soldItemsRate = activeRoom.sales(false);
            int soldItemsPct = activeRoom.salesMax() / 2;
            int rateX = activeRoom.salesPrevious();
            change = soldItemsRate - soldItemsPct * 5 / 100;
            if (activeRoom.previousStats != null) {
                rateX = activeRoom.previousStats[2];
                change = soldItemsRate - rateX;
                if (change < 0)
                    change = change * -1 / 2;
            }
            if (animTick >= 30 && animTick < 40) {
                GameState.drawNumber(g, gameData.fontSet, 39, Integer.MAX_VALUE, rateX, Integer.MAX_VALUE, 116, 200, 4);
                int yu = animTick - 30 < 6 ? -1 : 0;
                gameData.drawChange(g, change, 100, 0, 128, yu + 201, 1);
            } else if (animTick >= 40) {
                int _ps = animTick - 40;
                if (_ps > 10) _ps = 10;
                gameData.drawCountingNumber(g, gameData.fontSet, 39, rateX, soldItemsRate, 116, 200, 4, _ps, 10);
                gameData.drawChange(g, change, 100, 0, 128, 201, 1);
                int id = GameState.rating(soldItemsRate);
                gameData.imageSetMain.sprites[109].draw(g, 174.0F, 200.0F, gameData.imageSetMain.images, id);
            }

            // The stats page finishes its last count-up at tick 50, but the continue cue and
            // buttons appear from tick 40.
            if (animTick >= 40) {
                // The continue cue is hidden for 8 ticks out of every 64, which makes it blink.
                if ((animTick / 8) % 8 != 0)
                    gameData.imageSetMain.sprites[10].draw(g, 211.0F, 207.0F, gameData.imageSetMain.images);

                ButtonRenderer.enable(2);
            }
        } else {
            // The bubble sprite appears only for ranks 0 and 1.
            if (ov.tier < 2) {
                gameData.imageSetMain.sprites[67].draw(g, 55.0F, 123 - animTick / 8 % 2, gameData.imageSetMain.images, 0);
            }

            g.setColor(c0);
            g.fillRect(17.0F, 180.0F, 202.0F, 16.0F);
            g.setColor(GameState.colorLabel);
            g.drawString("価格", 34.0F, 183.0F, 2);

            int binCurPrice = activeRoom.price(false);
            // When no previous stats exist, the item's current price is used as the starting
            // value, so the change is measured against it.
            int n = ov.getMaxSp();
            if (activeRoom.previousStats != null)
                n = activeRoom.previousStats[3];
            int baseItemPrice = ov.spA;
            int priceChange = binCurPrice - n;

            // The price page holds the old price up to tick 10, then counts up over 40 ticks,
            // reaching the new value at tick 50.
            if (animTick <= 10) {
                gameData.drawNumber(g, gameData.fontSet, 39, Integer.MAX_VALUE, n, 45, 111, 183, 4, true);
                int yu = animTick < 6 ? -1 : 0;
                gameData.drawChange(g, priceChange, 5000, 0, 122, yu + 184, 1, true);
            } else {
                int _ps = animTick - 10;
                // Clamped to the 40-tick count-up length.
                if (_ps > 40) _ps = 40;
                gameData.drawCountingNumber(g, gameData.fontSet, 39, Integer.MAX_VALUE, n, binCurPrice, 45, 111, 183, 4, _ps, 40, true);
                gameData.drawChange(g, priceChange, 5000, 0, 122, 184, 1, true);
                int id = GameState.priceRating(binCurPrice);
                gameData.imageSetMain.sprites[109].draw(g, 196.0F, 183.0F, gameData.imageSetMain.images, id);
            }

            // Ticks of 50 or more also trigger the animated sprites above the price, so the page
            // is finished at this point.
            if (animTick >= 50) {
                if ((animTick / 8) % 8 != 0)
                    gameData.imageSetMain.sprites[10].draw(g, 211.0F, 207.0F, gameData.imageSetMain.images);

                ButtonRenderer.enable(2);
            }
        }
    }

    private void drawExpansionPage(Graphics g) {
        String dankai = LocaleUtil.translate("増築");
        // The "n/total" counter and the arrows are shown only when more than one building can be
        // picked.
        if ((buildings.size() > 1))
            dankai = dankai + " " + (cursor + 1) + "/" + buildings.size();
        gameData.drawTitledBox(g, 220, 180, 25, dankai);

        gameData.drawFrame(g, 17, 77, 220, 198);

        // cursor must be within 0..buildings.size()-1, or elementAt throws.
        StageData dan = (StageData) buildings.elementAt(cursor);
        if (buildings.size() > 1) {
            // The arrows slide 0..3 pixels outward over a 20-tick cycle, 5 ticks per step.
            ButtonRenderer.drawArrow(g, 1, 24 - animTick % 20 / 5, 67, gameData.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.drawArrow(g, 1, 208 + animTick % 20 / 5, 67, gameData.imageSetMain.sprites[4], 1, 18);
        }

        g.setColor(GameState.colorHeader);
        g.fillRect(45.0F, 60.0F, 153.0F, 16.0F);
        g.setColor(GameState.colorText);
        g.drawString(dan.name, 50.0F, 62.0F, 1);

        // price, marked when it cannot be afforded
        {
            // The first charEntry of funds is compared with the cost. Costs are shown in units of
            // 10000, so 1250000 shows as 125.
            if (gameData.playRecord.amounts[0] < dan.thresholdPercent)
                g.setColor(GameState.colorWarning);
            else
                g.setColor(GameState.colorLabel);
            g.drawString(BaseScene.formatMoney("万円", dan.thresholdPercent / 10000), 192.0F, 62.0F, 4);
        }

        // The clip limits the floor image, drawn at x 0, to the preview window. clearClip must
        // follow, or later drawing is cut off.
        g.setClip(39.0F, 84.0F, 160.0F, 68.0F);
        int overlayIndex = StageData.levels[dan.endCount];
        GameState.drawSprite(g, 0, 84, gameData.tabBody.sprites[1], gameData.tabBody.images[overlayIndex], 0);
        g.clearClip();

        {
            // ten grade markers, filled up to the building's grade
            int p3 = 62;
            for (int i = 0; i < 10; ++i) {
                // Markers with index below grade are drawn filled, using frame 0, and the rest are
                // drawn empty, using frame 1. A grade of 10 or more fills all ten.
                if (i < dan.costPercent)
                    gameData.imageSetMain.sprites[17].draw(g, p3, 138.0F, gameData.imageSetMain.images, 0);
                else
                    gameData.imageSetMain.sprites[17].draw(g, p3, 138.0F, gameData.imageSetMain.images, 1);
                p3 += 12;
            }
        }

        gameData.imageSetMain.sprites[128].draw(g, 63.0F, 125.0F, gameData.imageSetMain.images, 0);
        // A count of 0 is drawn the same special way as floor 0 above.
        if (count == 0)
            GameState.drawNumber(g, gameData.fontSet, 23, 20, 1L, 21, 22, 81, 1);
        else
            GameState.drawNumber(g, gameData.fontSet, 23, Integer.MAX_VALUE, count, 21, 22, 81, 1);

        // Compact text uses a narrower label box and a shifted value box. The x positions below
        // must be kept in step with these widths.
        int boxh2 = 36;
        if (LocaleUtil.useFontRendering())
            boxh2 = 30;

        int divx2 = 53;
        if (LocaleUtil.useFontRendering())
            divx2 = 58;

        {
            int slight = Graphics.rgb(217, 223, 231);
            int slight2 = Graphics.rgb(255, 255, 255);
            int slight3 = Graphics.rgb(236, 242, 248);
            int slight4 = Graphics.rgb(245, 245, 241);

            g.setColor(slight);
            g.fillRect(24.0F, 156.0F, 94.0F, 18.0F);
            g.fillRect(120.0F, 156.0F, 94.0F, 18.0F);
            g.fillRect(24.0F, 174.0F, 94.0F, 18.0F);
            g.fillRect(120.0F, 174.0F, 94.0F, 18.0F);

            g.setColor(slight2);
            g.fillRect(25.0F, 157.0F, 92.0F, 16.0F);
            g.fillRect(121.0F, 157.0F, 92.0F, 16.0F);
            g.fillRect(25.0F, 175.0F, 92.0F, 16.0F);
            g.fillRect(121.0F, 175.0F, 92.0F, 16.0F);

            g.setColor(slight3);
            g.fillRect(26.0F, 158.0F, boxh2, 14.0F);
            g.fillRect(122.0F, 158.0F, boxh2, 14.0F);
            g.fillRect(26.0F, 176.0F, boxh2, 14.0F);
            g.fillRect(122.0F, 176.0F, boxh2, 14.0F);

            g.setColor(slight4);
            if (LocaleUtil.useFontRendering()) {
                g.fillRect(58.0F, 158.0F, divx2, 14.0F);
                g.fillRect(154.0F, 158.0F, divx2, 14.0F);
                g.fillRect(58.0F, 176.0F, divx2, 14.0F);
                g.fillRect(154.0F, 176.0F, divx2, 14.0F);
            } else {
                g.fillRect(63.0F, 158.0F, divx2, 14.0F);
                g.fillRect(159.0F, 158.0F, divx2, 14.0F);
                g.fillRect(63.0F, 176.0F, divx2, 14.0F);
                g.fillRect(159.0F, 176.0F, divx2, 14.0F);
            }

            g.setColor(GameState.colorLabel);
            if (LocaleUtil.useFontRendering()) {
                g.drawString("棚", 29.0F, 159.0F, 1);
                g.drawString("店員", 125.0F, 159.0F, 1);
                g.drawString("ﾃﾅﾝﾄ", 29.0F, 177.0F, 1);
                g.drawString("特典", 125.0F, 177.0F, 1);
            } else {
                g.drawStyledText(TextStyle.parse("9, -1, +1"), "棚", 29.0F, 159.0F, 1);
                g.drawStyledText(TextStyle.parse("9, +4, +1"), "店員", 125.0F, 159.0F, 1);
                g.drawStyledText(TextStyle.parse("9, -2, +1"), "ﾃﾅﾝﾄ", 29.0F, 177.0F, 1);
                g.drawStyledText(TextStyle.parse("9, +1, +1"), "特典", 125.0F, 177.0F, 1);
            }

            g.setColor(GameState.colorText);
            // The value column x positions depend on the text mode and line up with the boxes
            // drawn above.
            if (LocaleUtil.useFontRendering()) {
                g.drawString(StringUtil.format(LocaleUtil.translate("<0>個"), String.valueOf(dan.length)), 86.0F, 159.0F, 2);
                g.drawString(StringUtil.format(LocaleUtil.translate("<0>人"), String.valueOf(dan.bonusPercent)), 180.0F, 159.0F, 2);
                g.drawString(StringUtil.format(LocaleUtil.translate("<0>個"), String.valueOf(dan.maxScore)), 86.0F, 177.0F, 2);
                g.drawString(StageData.labels[dan.timeLimit], 180.0F, 177.0F, 2);
            } else {
                g.drawString(StringUtil.format(LocaleUtil.translate("<0>個"), String.valueOf(dan.length)), 89.0F, 159.0F, 2);
                g.drawString(StringUtil.format(LocaleUtil.translate("<0>人"), String.valueOf(dan.bonusPercent)), 186.0F, 159.0F, 2);
                g.drawString(StringUtil.format(LocaleUtil.translate("<0>個"), String.valueOf(dan.maxScore)), 89.0F, 177.0F, 2);
                g.drawString(StageData.labels[dan.timeLimit], 186.0F, 177.0F, 2);
            }
        }

        g.setColor(GameState.colorNotice);
        g.drawString("フロアの種類を選んでください", 120.0F, 202.0F, 2);

        // The value 0x20000 is ORed into the cursor as a flag bit. The cursor index still sits in
        // the low bits.
        ButtonRenderer.addTouchArea(g, 2, 17, 104, 220, 198, cursor | 0x20000);
    }

    // message page
    private void drawMessagePage(Graphics g) {
        gameData.drawTitledBox(g, 212, 113, 25, "メッセージ");

        gameData.drawFrame(g, 19, 97, 220, 183);

        Tileset tab = buttons[0];
        tab.sprites[5].draw(g, 28.0F, 104.0F, tab.images, 0);

        // mode2 picks the figure drawn beside the message. Values 3 and 4 share one sprite, and
        // any value outside 0..5 draws none.
        if (mode2 == 0) {
            tab.sprites[2].draw(g, 62.0F, 143.0F, tab.images, 0);
        } else if (mode2 == 1) {
            gameData.imageSetMain.sprites[44].draw(g, 54.0F, 135.0F, gameData.imageSetMain.images, 0);
        } else if (mode2 == 2) {
            // In mode2 2 the bubble alternates every 4 ticks, twice as fast as in mode2 5.
            gameData.drawPortrait(g, 63, animTick / 4 % 2 + 133, 76);

            Effect.draw(g, animTick);
        } else if (mode2 == 3 || mode2 == 4) {
            gameData.imageSetMain.sprites[44].draw(g, 54.0F, 135.0F, gameData.imageSetMain.images, 0);
        } else if (mode2 == 5) {
            tab.sprites[2].draw(g, 62.0F, 143.0F, tab.images, 1);
            gameData.drawPortrait(g, 63, animTick / 8 % 2 + 126, 76);
        }

        g.setColor(GameState.colorText);
        TextBox.drawWrapped(g, message, 104.0F, 104.0F, 112.0F, 72.0F, GameState.colorText,
                4, 34);

        gameData.imageSetMain.sprites[10].draw(g, 209.0F, 173.0F, gameData.imageSetMain.images);

        ButtonRenderer.enable(2);
    }

    private int[] pollChoice() {
        animTick++;
        // The tick is capped at 3 here, so while input is polled the panel stays on its settled
        // frame.
        if (animTick > 3) animTick = 3;
        loop.requestRedraw();
        // Both steps wrap around through choiceSets.length. Adding length - 1 instead of
        // subtracting 1 keeps the result non-negative when cursor is 0.
        if (uiManager.isPressed(131072)) cursor = (cursor + choiceSets.length - 1) % choiceSets.length;
        if (uiManager.isPressed(524288)) cursor = (cursor + 1) % choiceSets.length;
        // The primary confirm flag always accepts. The second flag accepts only in modes 3, 4, 23,
        // 58, 59 and 66, the same mode set that accepts the extra cancel flag below.
        if (uiManager.isPressed(1048576)
                || (((mode == 3 || mode == 4 || mode == 66 || mode == 23 || mode == 58 || mode == 59) && uiManager.isPressed(262144)))) {
            animTick = 3; // skip straight to the settled frame
            loop.requestRedraw();
            // The whole choice set at the cursor is returned. A null return means either nothing
            // was chosen this frame or the choice was cancelled.
            return choiceSets[cursor];
        }
        if (GameState.isFlagSet(3)
                || ((mode == 3 || mode == 4 || mode == 66 || mode == 23 || mode == 58 || mode == 59) && uiManager.isPressed(65536))) {
            // On cancel, activeSlot is cleared to -1 before close runs, so close sees no
            // active slot.
            activeSlot = -1;
            loop.popState();
            return null;
        }
        return null;
    }

    private void drawBuyPanel(Graphics g) {
        String t = LocaleUtil.translate("商品の買い付け");
        // The "n/m" position is added only when there is more than one entry. indexOf is
        // zero-based, so the first entry reads "1/3".
        if (entries2.size() > 1) {
            t = t + " " + (entries2.indexOf(selectedEntry) + 1) + "/" + entries2.size();
        }
        gameData.drawTitledBox(g, 222, 180, 25, t);
        gameData.drawFrame(g, 14, 78, 222, 199);
        // The page arrows appear only when there are other entries to switch to. Their x offset
        // cycles through 0 to 3 every 20 ticks: (animTick % 20) / 5.
        if (entries2.size() > 1) {
            ButtonRenderer.drawArrow(g, 1, 44 - animTick % 20 / 5, 49,
                    gameData.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 193, 49,
                    gameData.imageSetMain.sprites[4], 1, 18);
        }
        // The localized layout moves the icon and the name 12 pixels to the right.
        if (LocaleUtil.useFontRendering()) {
            gameData.imageSetMain.sprites[104].draw(g, 34, 61, gameData.imageSetMain.images, selectedEntry.type);
            g.setColor(GameState.colorGray);
            g.drawString(selectedEntry.name, 55, 64, 1);
        } else {
            gameData.imageSetMain.sprites[104].draw(g, 22, 61, gameData.imageSetMain.images, selectedEntry.type);
            g.setColor(GameState.colorGray);
            g.drawString(selectedEntry.name, 43, 64, 1);
        }
        gameData.imageSetMain.sprites[59].draw(g, 161, 58, gameData.imageSetMain.images, 2);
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
        gameData.imageSetMain.sprites[18].draw(g, 28, 200, gameData.imageSetMain.images, 3);
        // The figure is clipped at y = 218 so its lower part does not cover the area below the
        // panel.
        g.setClip(0, 0, GameScreen.panelWidth, 218);
        int char_idx = selectedEntry.startFrame;
        gameData.characters[char_idx].drawFacing(g, 203, 226, 2);
        g.clearClip();

        // At most six rows are drawn, starting at scrollOffset, and the loop also stops at the end
        // of filtered, so a short or empty list draws no rows.
        for (int i = 0; i < 6 && i + scrollOffset < filtered.size(); ++i) {
            int y = 83 + i * 18;
            game.data.Unit u = (game.data.Unit) filtered.elementAt(i + scrollOffset);

            if (i + scrollOffset == cursor) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(33, y, 109, 16);
                g.fillRect(145, y, 58, 16);
                gameData.imageSetMain.sprites[6].draw(g, 205, y + 8, gameData.imageSetMain.images);

                String msg;
                // Affinity is checked before medals, so an item that is both locked and too
                // expensive shows only the affinity message.
                if (selectedEntry.selected < u.slotH) {
                    msg = "もう少し親密になれたら…";
                    g.setColor(GameState.colorWarn);
                } else if (gameData.getStatD() < u.slotG) {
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
                gameData.imageSetMain.sprites[23].draw(g, 45, y, gameData.imageSetMain.images, u.dodge);
                nameStr = u.title;
                g.setColor(GameState.colorGray);
                g.drawString(nameStr, 65, y + 3, 1);
            } else {
                g.setColor(GameState.colorDim);
                g.fillRect(45, y, 16, 16);
                gameData.imageSetMain.sprites[1].draw(g, 45, y - 11, gameData.imageSetMain.images, 0);
                gameData.imageSetMain.sprites[86].draw(g, 63, y, gameData.imageSetMain.images, 0);
                int reqSlot = u.slotH;
                GameState.drawNumber(g, gameData.fontSet, 1,
                        Integer.MAX_VALUE, reqSlot, Integer.MAX_VALUE, 81, y + 4, 1);
            }

            int col = 8;
            // The price is drawn in a different style when the stat from getStatD is below the
            // price slotG. This uses the same test that picks the medal warning message.
            if (gameData.getStatD() < u.slotG) col = 32;
            GameState.drawNumber(g, gameData.fontSet, col,
                    Integer.MAX_VALUE, u.slotG, Integer.MAX_VALUE, 186, y + 4, 4);

            // Each row registers a touch area whose value is 0x20000 with the absolute list index
            // (i + scrollOffset) in the low bits, so a tap on row 2 while scrolled by 4 reports
            // index 6.
            ButtonRenderer.addTouchArea(g, 11, 29, y - 1, 179, 18, 0x20000 | (i + scrollOffset),
                    HitShape.get(16));
        }

        // The scroll strip is given the list size, the six visible rows and the same 0x20000 row
        // flag, so its results line up with the row areas above.
        ButtonRenderer.addTouchArea(g, 12, 224, 78, 3, 121, 0x40000,
                HitShape.get(new int[]{filtered.size(), 6, 0x20000}, 0));
    }

    private void drawRevealPanel(Graphics g) {
        gameData.drawTitledBox(g, 220, 180, 25, "新発見");
        gameData.drawFrame(g, 18, 76, 220, 196);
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
        buttons[0].sprites[0].draw(g, 28, 81,
                buttons[0].images, 0);
        buttons[0].sprites[5].draw(g, 84, 85,
                buttons[0].images, 0);
        // Before tick 32 the two side figures are drawn still. After that they step through five
        // jump frames, one every 5 ticks; at tick 47 that is (47 - 32) / 5 % 5 = 3.
        if (animTick < 32) {
            gameData.imageSetMain.sprites[3].draw(g, 177, 158,
                    gameData.imageSetMain.images, 0, 0);
            gameData.imageSetMain.sprites[72].draw(g, 48, 158,
                    gameData.imageSetMain.images, 0, 1);
        } else {
            int jumpAnim = (animTick - 32) / 5 % 5;
            gameData.imageSetMain.sprites[95].draw(g, 177, 158,
                    gameData.imageSetMain.images, jumpAnim, 2);
            gameData.imageSetMain.sprites[95].draw(g, 177, 158,
                    gameData.imageSetMain.images, jumpAnim, 0);
            gameData.imageSetMain.sprites[96].draw(g, 48, 158,
                    gameData.imageSetMain.images, jumpAnim, 2);
            gameData.imageSetMain.sprites[96].draw(g, 48, 158,
                    gameData.imageSetMain.images, jumpAnim, 1);
        }
        switch (mode) {
            case 33:
            case 62:
                gameData.imageSetMain.sprites[23].draw(g, 112, 111,
                        gameData.imageSetMain.images, currentItemType.dodge);
                break;
            case 51:
                int[] pawnSize = selectedItem.currentPattern();
                int dx = 81;
                // The machine is placed using half of its bounds height. Machines larger than 1x1
                // are moved 20 pixels right and 7 pixels up, and the drawing is clipped to a 64x64
                // box.
                int dy = 97 + pawnSize[3] / 2 + 18;
                if (selectedItem.bonusB != 1 || selectedItem.bonusC != 1) {
                    dx = 101;
                    dy -= 7;
                }
                g.setClip(88, 89, 64, 64);
                selectedItem.draw(g, dx, dy);
                g.clearClip();
                break;
            case 52:
                gameData.drawItemCard(g, 104, 111, clothesInfo);
                break;
        }
        gameData.drawPortrait(g, 120, 102 + animTick / 8 % 2, 106);
        // The sparkle plays over ticks 5 to 14 and moves to the next frame every 2 ticks, giving
        // frames 0 to 4.
        if (animTick >= 5 && animTick < 15) {
            int anim = (animTick - 5) / 2;
            gameData.imageSetMain.sprites[71].draw(g, 119, 124,
                    gameData.imageSetMain.images, anim);
        }
        if (animTick > 10) {
            int textAnimSpeed = animTick - 10;
            // The message is revealed one pixel row per tick by growing the clip. Once 32 rows are
            // shown, the clip is no longer set and the confirm button with its touch area becomes
            // active.
            if (textAnimSpeed < 32) {
                g.setClip(0, 0, GameScreen.panelWidth, 159 + textAnimSpeed);
            }
            TextBox.drawWrapped(g, message, 27, 159,
                    186, 36, GameState.colorGray, 4, 34);
            g.clearClip();
            if (textAnimSpeed >= 32) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(99, 201, 40, 16);
                g.setColor(GameState.colorGray);
                g.drawString("了解", 120, 203, 2);
                gameData.imageSetMain.sprites[6].draw(g, 145, 209,
                        gameData.imageSetMain.images);
                ButtonRenderer.enable(2);
            }
        }
    }

    private void drawJobPanel(Graphics g) {
        // drawStep is written as each stage of the job panel is reached. After a full draw it ends
        // at 150, so its last value shows how far the most recent draw got.
        animFrame = 1000;
        stepCount = 0;
        gameData.drawTitledBox(g, 220, 180, 25, "職業の発見");
        gameData.drawFrame(g, 18, 61, 220, 200);
        g.setColor(GameState.colorGray);
        stepCount = 10;
        buttons[0].sprites[0].draw(g, 28, 66,
                buttons[0].images, 0);
        if (animTick < 32) {
            gameData.imageSetMain.sprites[3].draw(g, 177, 143,
                    gameData.imageSetMain.images, 0, 0);
            gameData.imageSetMain.sprites[72].draw(g, 48, 143,
                    gameData.imageSetMain.images, 0, 1);
        } else {
            int anim2 = (animTick - 32) / 5 % 5;
            gameData.imageSetMain.sprites[95].draw(g, 177, 143,
                    gameData.imageSetMain.images, anim2, 2);
            gameData.imageSetMain.sprites[95].draw(g, 177, 143,
                    gameData.imageSetMain.images, anim2, 0);
            gameData.imageSetMain.sprites[96].draw(g, 48, 143,
                    gameData.imageSetMain.images, anim2, 2);
            gameData.imageSetMain.sprites[96].draw(g, 48, 143,
                    gameData.imageSetMain.images, anim2, 1);
        }
        stepCount = 20;
        if (animTick < 18) {
            buttons[0].sprites[3].draw(g, 28, 67,
                    buttons[0].images, 0);
        } else {
            g.setClip(0, 67, GameScreen.panelWidth, 80);
            // After tick 18 the banner moves up 24 pixels every 4 ticks inside an 80-pixel clip
            // band, so it scrolls out of view.
            int dy = 67 - (animTick - 18) / 4 * 24;
            buttons[0].sprites[3].draw(g, 28, dy,
                    buttons[0].images, 0);
            g.clearClip();
        }
        stepCount = 30;
        buttons[0].sprites[4].draw(g, 120, 67,
                buttons[0].images, 0);
        stepCount = 40;
        // Each target colour is taken from the first source that is not -1. For band and accent,
        // the style value comes first, then the getter, then the stored previous colour (anchorX
        // or selectedRow).
        int toBlue = player.getTopIndex(false);
        if (toBlue == -1) toBlue = player.currentFacility.price;
        int toBand = player.currentFacility.speed;
        if (toBand == -1) toBand = player.getMiddleIndex(false);
        if (toBand == -1) toBand = anchorX;
        int toAccent = player.currentFacility.duration;
        if (toAccent == -1) toAccent = player.getBottomIndex(false);
        if (toAccent == -1) toAccent = selectedRow;
        stepCount = 50;
        // The previous colours are shown until tick 10, a transition is drawn until tick 20, and
        // after that the target colours are shown.
        if (animTick < 10) {
            stepCount = 60;
            player.drawParts(g, dragIndex, anchorX, selectedRow, 120, 134, 1);
            stepCount = 70;
        } else if (animTick < 20) {
            stepCount = 80;
            Character.drawAnimated(g, 120, 134, selectedRow, anchorX,
                    dragIndex, toAccent, toBand, toBlue, 1, 0, animTick - 20);
            stepCount = 90;
        } else {
            stepCount = 100;
            player.drawParts(g, toBlue, toBand, toAccent, 120, 134, 1);
            stepCount = 110;
        }
        stepCount = 120;
        gameData.drawPortrait(g, 120, 107 + animTick / 8 % 2, GameState.levelLabels[level]);
        stepCount = 130;
        if (animTick >= 15 && animTick < 25) {
            int jumpAnim = (animTick - 15) / 2;
            gameData.imageSetMain.sprites[71].draw(g, 119, 109,
                    gameData.imageSetMain.images, jumpAnim);
        }
        stepCount = 140;
        if (animTick > 10) {
            int textAnim = animTick - 10;
            // This panel reveals 48 rows of text instead of 32, and the confirm button waits until
            // all 48 are visible.
            if (textAnim < 48) {
                g.setClip(0, 0, GameScreen.panelWidth, 159 + textAnim);
            }
            TextBox.drawWrapped(g, message, 27, 149,
                    186, 48, GameState.colorGray, 4, 34);
            g.clearClip();
            if (textAnim >= 48) {
                g.setColor(GameState.colorHighlight);
                g.fillRect(99, 203, 40, 16);
                g.setColor(GameState.colorGray);
                g.drawString("了解", 120, 205, 2);
                gameData.imageSetMain.sprites[6].draw(g, 143, 211,
                        gameData.imageSetMain.images);
                ButtonRenderer.enable(2);
            }
        }
        stepCount = 150;
    }


    private void drawPlanDetail(Graphics g) {
        String title = LocaleUtil.translate("計画の詳細");
        if (staffList.size() > 1) {
            title = title + " " + (staffList.indexOf(focusUnit) + 1) + "/" + staffList.size();
        }
        gameData.drawTitledBox(g, 222, 183, 25, title);
        gameData.drawFrame(g, 18, 78, 220, 201);
        Font bigFont = g.getFont();
        bigFont.setSize(12);
        g.setFont(bigFont);
        g.setColor(GameState.colorGray);
        g.drawString(focusUnit.getDisplayTitle(), 120, 63, 2);
        GameState.drawOverlay(g);
        g.setClip(0, 160, GameScreen.panelWidth, 35);
        buttons[0].sprites[0].draw(g, 30, 116,
                buttons[0].images, 0);
        g.clearClip();
        gameData.drawButtonFrame(g, 24, 87, 190, 72, 2);
        if (LocaleUtil.useFontRendering()) {
            TextBox.drawWrapped(g, focusUnit.getDisplayText(), 27, 87,
                    186, 54, GameState.colorGray, 4, 34);
        } else {
            TextBox.drawWrapped(g, focusUnit.getDisplayText(), 53, 87,
                    134, 54, GameState.colorGray, 4, 34);
        }
        // targetId is used directly as an index into agents.
        Character joiner = this.gameData.characters[focusUnit.targetId];
        joiner.drawFacing(g, 118, 193, 1);
        if (GameConfig.online) {
            g.setColor(GameState.colorWarn);
            g.drawString(joiner.getFullName() + " " + focusUnit.index, 118, 170, 2);
        }
        // A fee is shown only for plans that are not in state 2. Types 4 and 6 show the
        // earliest-ready minimum in units of 10,000 with a trailing "〜". Other types show flags2
        // only when it is positive.
        if (focusUnit.state != 2) {
            if (focusUnit.type == 4 || focusUnit.type == 6) {
                int mn = this.gameData.findEarliestReady();
                // The fee is drawn in the warning colour when amounts[0] is less than the fee.
                if (this.gameData.playRecord.amounts[0] < mn) {
                    g.setColor(GameState.colorWarn);
                } else {
                    g.setColor(GameState.colorBlue);
                }
                Font feeFont = g.getFont();
                feeFont.setSize(12);
                g.setFont(feeFont);
                g.drawString("費用", 56, 141, 1);
                g.drawString(BaseScene.formatMoney("万円", mn / 10000) + "〜", 180, 141, 4);
                GameState.drawOverlay(g);
            } else if (focusUnit.flags2 > 0) {
                if (this.gameData.playRecord.amounts[0] < focusUnit.flags2) {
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
                if (LocaleUtil.useFontRendering() && this.gameData.saveData.values[17] == 0) {
                    g.drawString(GameState.formatMoneyA((long) focusUnit.flags2), 180, 141, 4);
                } else {
                    g.drawString(BaseScene.formatMoney("円", focusUnit.flags2), 180, 141, 4);
                }
                GameState.drawOverlay(g);
            }
        }
        if (LocaleUtil.useFontRendering()) {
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
            ButtonRenderer.enable(2);
        } else {
            ButtonRenderer.addTouchArea(g, 2, 40, 192, 160, 40, 131072);
            actionLabel = "引き受ける";
        }
        Font labelFont = g.getFont();
        labelFont.setSize(12);
        g.setFont(labelFont);
        if (LocaleUtil.isJapanese()) {
            g.setColor(GameState.colorHighlight);
            // In touch mode the highlight is 20 pixels wider than the label and is centred on x =
            // 120.
            int lw = g.getFont().stringWidth(actionLabel) + 20;
            g.fillRect(120 - lw / 2, 205, lw, 16);
        }
        g.setColor(GameState.colorGray);
        g.drawString(actionLabel, 120, 207, 2);
        GameState.drawOverlay(g);
        if (staffList.size() > 1) {
            ButtonRenderer.drawArrow(g, 1, 44 - animTick % 20 / 5, 49,
                    this.gameData.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 193, 49,
                    this.gameData.imageSetMain.sprites[4], 1, 18);
        }
    }

    private void drawPage(Graphics g) {
        gameData.drawTitledBox(g, 222, 180, 25, "店の情報");
        gameData.drawFrame(g, 14, 78, 222, 202);
        ButtonRenderer.addTouchArea(g, 12, 224, 78, 3, 125, 0x40000, HitShape.get(new int[]{pageCount + 4, 5}, 0));
        gameData.imageSetMain.sprites[104].draw(g, 21, 61, gameData.imageSetMain.images, 0);
        Font font = g.getFont();
        font.setSize(12);
        g.setFont(font);
        g.setColor(GameState.colorGray);
        g.drawString(gameData.playRecord.names[0], 38, 64, 1);
        g.drawString(StringUtil.format(LocaleUtil.translate("<0>年目"), String.valueOf(gameData.getAdjustedLevel())), 211, 64, 4);
        gameData.drawOverlay(g);
        String[] stringArray;
        int i;
        long balance;
        int i2;
        // scrollOffset selects the page: 0 is the summary, 1 the monthly chart, 2 the whole-shop
        // stats, and 3 or more one stats page per unlocked entry. Each branch returns on its own.
        if (scrollOffset == 0) {
            int frameColor;
            int cellColor;

            frameColor = Graphics.rgb(192, 220, 229);
            cellColor = Graphics.rgb(242, 252, 253);
            g.setColor(frameColor);
            g.fillRect(21, 124, 96, 18);
            g.fillRect(21, 141, 96, 18);
            g.fillRect(21, 158, 96, 18);
            g.fillRect(21, 175, 96, 18);
            g.fillRect(119, 124, 96, 18);
            g.fillRect(119, 141, 96, 18);
            g.fillRect(119, 158, 96, 18);
            g.fillRect(119, 175, 96, 18);
            g.setColor(cellColor);
            g.fillRect(22, 125, 94, 16);
            g.fillRect(22, 142, 94, 16);
            g.fillRect(22, 159, 94, 16);
            g.fillRect(22, 176, 94, 16);
            g.fillRect(120, 125, 94, 16);
            g.fillRect(120, 142, 94, 16);
            g.fillRect(120, 159, 94, 16);
            g.fillRect(120, 176, 94, 16);
            g.setColor(GameState.colorHighlight);
            // Cursor 0 is the wide profit/upkeep box at the top, and cursors 1 to 4 are the
            // right-hand rows. The box width follows LocaleUtil.isWideMode(), so it must stay in
            // step with the rect set for the button below.
            if (cursor == 0) {
                if (LocaleUtil.isWideMode()) {
                    g.fillRect(93, 85, 120, 16);
                } else {
                    g.fillRect(133, 85, 80, 16);
                }
                gameData.imageSetMain.sprites[6].draw(g, 218, 95, gameData.imageSetMain.images);
            } else {
                // Highlight rows are 17 px apart from y 126. For example, cursor 3 gives y = 2 *
                // 17 + 126 = 160.
                g.fillRect(174, (cursor - 1) * 17 + 126, 39, 14);
                gameData.imageSetMain.sprites[6].draw(g, 218, (cursor - 1) * 17 + 133, gameData.imageSetMain.images);
            }
            stringArray = new String[4];
            stringArray[0] = "住民発見";
            stringArray[1] = "職業発見";
            stringArray[2] = "商品発見";
            stringArray[3] = "ﾄﾛﾌｨｰ数";
            // rect is a shared buffer that is rewritten before each button is drawn. Its values
            // here must match the highlight drawn for cursor 0.
            if (LocaleUtil.isWideMode()) {
                rect[0] = 93;
                rect[1] = 85;
                rect[2] = 120;
                rect[3] = 16;
            } else {
                rect[0] = 133;
                rect[1] = 85;
                rect[2] = 80;
                rect[3] = 16;
            }
            ButtonRenderer.addTouchArea(g, 3, rect[0], rect[1], rect[2], rect[3], 0x20000, HitShape.get(0x100).withRect(rect));
            i2 = 0;
            while (i2 < 4) {
                rect[0] = 174;
                rect[1] = i2 * 17 + 126;
                rect[2] = 39;
                rect[3] = 14;
                // The id i2 + 1 (flagged 0x20000) lines up with cursor values 1 to 4. Cursor 0 is
                // the box button drawn above.
                ButtonRenderer.addTouchArea(g, 3, 119, i2 * 18 + 124, 96, 18, i2 + 1 | 0x20000, HitShape.get(0x100).withRect(rect));
                i2 += 1;
            }
            g.setColor(GameState.colorBlue);
            if (LocaleUtil.isWideMode()) {
                g.drawString("利益/年", 81, 88, 4);
                g.drawString("維持費/月", 81, 107, 4);
            } else {
                g.drawString("利益/年", 121, 88, 4);
                g.drawString("維持費/月", 121, 107, 4);
            }
            if (LocaleUtil.isWideMode()) {
                g.drawString("棚設置", 26, 127, 1);
                g.drawString("店員数", 26, 144, 1);
                g.drawString("ﾒｰｶｰ数", 26, 161, 1);
                g.drawString("清潔平均", 26, 178, 1);
                g.drawString("住民発見", 123, 127, 1);
                g.drawString("職業発見", 123, 144, 1);
                g.drawString("商品発見", 123, 161, 1);
                g.drawString("ﾄﾛﾌｨｰ数", 123, 178, 1);
            } else {
                g.drawStyledText(TextStyle.parse("9, , +1"), "棚設置", 26, 127, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "店員数", 26, 144, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "ﾒｰｶｰ数", 26, 161, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "清潔平均", 26, 178, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "住民発見", 123, 127, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "職業発見", 123, 144, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "商品発見", 123, 161, 1);
                g.drawStyledText(TextStyle.parse("9, , +1"), "ﾄﾛﾌｨｰ数", 123, 178, 1);
            }
            // Upkeep is the sum of the two game totals and is always drawn in gray, unlike the
            // balance.
            long upkeep = gameData.sumAllValues() + gameData.sumGridValue();
            // income entries 6..11 minus expense entries 12..17
            balance = 0;
            balance += gameData.playRecord.amounts[6];
            balance += gameData.playRecord.amounts[7];
            balance += gameData.playRecord.amounts[8];
            balance += gameData.playRecord.amounts[9];
            balance += gameData.playRecord.amounts[10];
            balance += gameData.playRecord.amounts[11];
            balance -= gameData.playRecord.amounts[12];
            balance -= gameData.playRecord.amounts[13];
            balance -= gameData.playRecord.amounts[14];
            balance -= gameData.playRecord.amounts[15];
            balance -= gameData.playRecord.amounts[16];
            balance -= gameData.playRecord.amounts[17];
            // A negative balance is drawn in red. The color is reset to gray right after.
            if (balance < 0) {
                g.setColor(GameState.colorRed);
            } else {
                g.setColor(GameState.colorGray);
            }
            g.drawString(BaseScene.formatMoney("円", balance), 208, 88, 4);
            g.setColor(GameState.colorGray);
            g.drawString(BaseScene.formatMoney("円", upkeep), 208, 107, 4);
            int makerCount;

            makerCount = 0;
            i2 = 0;
            // Counts only units whose active flag is set. An empty units array shows 0.
            while (i2 < gameData.makers.length) {
                makerCount = gameData.makers[i2].isRepeat ? makerCount + 1 : makerCount;
                i2 += 1;
            }
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, gameData.countIdleActors(), Integer.MAX_VALUE, 109, 128, 4);
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, gameData.countSquadMembers(), Integer.MAX_VALUE, 109, 145, 4);
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, makerCount, Integer.MAX_VALUE, 109, 162, 4);
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, gameData.getAverageSample(), Integer.MAX_VALUE, 109, 179, 4);
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, gameData.countActiveAgents(), Integer.MAX_VALUE, 207, 128, 4);
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, gameData.countItems(), Integer.MAX_VALUE, 207, 145, 4);
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, gameData.countRoutes(), Integer.MAX_VALUE, 207, 162, 4);
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, gameData.countMissions(), Integer.MAX_VALUE, 207, 179, 4);
            Font font2 = g.getFont();
            font2.setSize(12);
            g.setFont(font2);
            g.setColor(GameState.colorGray);
            g.drawTextMarkup("<co=0070c0>上下</co>で移動 <co=0070c0>決定ｷｰ</co>で情報", 120, 205, 2);
            gameData.drawOverlay(g);
            return;
        } else if (scrollOffset == 1) {
            int borderOuter;
            int borderInner;
            int borderBlue;
            int lineColor;
            int labelColor;
            int highlightOuter;
            int chartBackground;
            int stripeEven;

            borderOuter = Graphics.rgb(212, 212, 212);
            borderInner = Graphics.rgb(233, 233, 233);
            borderBlue = Graphics.rgb(119, 152, 255);
            lineColor = Graphics.rgb(142, 204, 206);
            labelColor = Graphics.rgb(208, 234, 235);
            highlightOuter = Graphics.rgb(255, 179, 197);
            int highlightInner = Graphics.rgb(255, 212, 222);
            chartBackground = Graphics.rgb(255, 250, 198);
            stripeEven = Graphics.rgb(234, 232, 230);
            int stripeOdd = Graphics.rgb(247, 249, 251);
            g.setColor(borderOuter);
            g.fillRect(28, 83, 182, 66);
            g.setColor(borderInner);
            g.fillRect(29, 84, 180, 64);
            g.setColor(borderBlue);
            g.fillRect(30, 85, 178, 62);
            g.setColor(chartBackground);
            g.fillRect(31, 86, 176, 60);
            g.setColor(lineColor);
            g.drawLine(30, 136, 207, 136);
            // largest absolute monthly value, at least 10000
            long maxValue = 10000;
            int index = 0;
            while (index < gameData.monthlyProfits.length) {
                long value = gameData.monthlyProfits[index];
                long larger;

                // Values are compared by magnitude, so losses and profits share one scale.
                if (value < 0) {
                    value *= -1;
                }
                larger = maxValue;
                if (maxValue < value) {
                    larger = value;
                }
                index += 1;
                maxValue = larger;
            }
            // This starts one month back because the loop increments before drawing. With dates[5]
            // = 3, month starts at 2 and the first column shows label 3. The next columns show 4,
            // 5, and so on, wrapping after 11 to 0.
            int month = (gameData.playRecord.values[5] + 11) % 12;
            int column = 0;
            int x = 49;
            // There are 12 columns, each 13 px wide, starting at x 49. barX is computed again from
            // column and always equals x.
            while (column < 12) {
                g.setColor(labelColor);
                g.fillRect(x, 137, 13, 9);
                // Stripes alternate so that column 0 gets stripeOdd and column 1 gets stripeEven.
                g.setColor(new int[]{stripeEven, stripeOdd}[(column + 1) % 2]);
                g.fillRect(x + 1, 137, 11, 9);
                month = (month + 1) % 12;
                gameData.fontSet.sprites[33].draw(g, x, 138, gameData.fontSet.images, month);
                long value = gameData.monthlyProfits[column];
                int negative = 0;
                if (value < 0) {
                    negative = 1;
                    value *= -1;
                }
                // Height is value/maxValue in thousandths, scaled to 48 px. For example, with
                // value 5000 and maxValue 20000: 1000 * 5000 / 20000 = 250, and 250 * 48 / 1000 =
                // 12 px. Bars grow upward from the baseline at y 136.
                int barHeight = (int) ((((1000 * value) / maxValue) * 48) / 1000);
                // Any nonzero month gets at least 1 px, so it still shows against an empty month.
                if (barHeight == 0 && value > 0) {
                    barHeight = 1;
                }
                int barX = column * 13 + 49;
                // Losses use draw variant 1 and profits variant 0. Both are drawn at the same
                // height, by magnitude.
                if (negative == 1) {
                    gameData.drawGauge(g, barX + 2, 136 - barHeight, gameData.imageSetMain.sprites[45], gameData.imageSetMain.images, 1, 1000, (int) ((1000 * value) / maxValue));
                } else {
                    gameData.drawGauge(g, barX + 2, 136 - barHeight, gameData.imageSetMain.sprites[45], gameData.imageSetMain.images, 0, 1000, (int) ((1000 * value) / maxValue));
                }
                if (column == cursor) {
                    long magnitude;

                    magnitude = gameData.monthlyProfits[column];
                    if (magnitude < 0) {
                        magnitude *= -1;
                    }
                    // Bars under 30% of the scale get a short highlight from y 108. Taller bars
                    // get the full-height box from y 85, so the frame always encloses the bar.
                    if (((100 * magnitude) / maxValue) < 30) {
                        g.setColor(highlightOuter);
                        g.drawRect(x - 1, 108, 13, 38);
                        g.setColor(highlightInner);
                        g.drawRect(x, 109, 11, 36);
                    } else {
                        g.setColor(highlightOuter);
                        g.drawRect(x - 1, 85, 13, 61);
                        g.setColor(highlightInner);
                        g.drawRect(x, 86, 11, 59);
                    }
                }
                // The month button id is 0x150000 ORed with the column index 0 to 11.
                ButtonRenderer.addTouchArea(g, 27, x, 55, 13, 120, 0x150000 | column);
                column += 1;
                x += 13;
            }
            g.setColor(labelColor);
            // This extra cell left of the first column uses stripeEven and label frame 12, outside
            // the 0 to 11 month range.
            g.fillRect(36, 137, 13, 9);
            g.setColor(new int[]{stripeEven, stripeOdd}[0]);
            g.fillRect(37, 137, 11, 9);
            gameData.fontSet.sprites[33].draw(g, 36, 138, gameData.fontSet.images, 12);
            g.setColor(GameState.colorBlue);
            // This matches the label of the cursor column: (dates[5] + cursor) % 12 is the same
            // value the loop drew for that column. The +1 below turns the 0-based index into a
            // calendar month.
            month = (gameData.playRecord.values[5] + cursor) % 12;
            if (LocaleUtil.isWideMode()) {
                g.drawStyledText(TextStyle.parse("12, ,"), StringUtil.format(LocaleUtil.translate("<0>月の利益"), String.valueOf(month + 1)), 97, 149, 4);
                g.drawStyledText(TextStyle.parse("12, ,"), "最高利益/月", 97, 165, 4);
                g.drawStyledText(TextStyle.parse("12, ,"), "ﾗﾝｷﾝｸﾞ", 97, 181, 4);
            } else {
                g.drawStyledText(TextStyle.parse("11, , +2"), StringUtil.format(LocaleUtil.translate("<0>月の利益"), String.valueOf(month + 1)), 130, 149, 4);
                g.drawStyledText(TextStyle.parse("11, , +2"), "最高利益/月", 130, 165, 4);
                g.drawStyledText(TextStyle.parse("11, , +2"), "ﾗﾝｷﾝｸﾞ", 130, 181, 4);
            }
            // The sign of the selected month decides red or gray, just as for the summary balance.
            if (gameData.monthlyProfits[cursor] < 0) {
                g.setColor(GameState.colorRed);
            } else {
                g.setColor(GameState.colorGray);
            }
            g.drawStyledText(TextStyle.parse("11, , +2"), BaseScene.formatMoney("円", gameData.monthlyProfits[cursor]), 210, 149, 4);
            g.setColor(GameState.colorGray);
            g.drawStyledText(TextStyle.parse("11, , +2"), BaseScene.formatMoney("円", gameData.getTotalCash()), 210, 165, 4);
            // Integer.MAX_VALUE marks that there is no rank, so 圏外 is shown in the disabled color
            // instead of a number.
            if (gameData.getTimerPoints() == Integer.MAX_VALUE) {
                g.setColor(GameState.colorDisabled);
                g.drawStyledText(TextStyle.parse("11, , +2"), "圏外", 210, 181, 4);
            } else {
                g.setColor(GameState.colorGray);
                g.drawStyledText(TextStyle.parse("11, , +2"), StringUtil.format(LocaleUtil.translate("<0>位"), GameState.formatThousands((long) gameData.getTimerPoints())), 210, 181, 4);
            }
            Font font2 = g.getFont();
            font2.setSize(12);
            g.setFont(font2);
            g.setColor(GameState.colorGray);
            g.drawTextMarkup("<co=0070c0>上下</co>で移動 <co=0070c0>左右</co>で月の変更", 120, 205, 2);
            gameData.drawOverlay(g);
            return;
        } else if (scrollOffset == 2) {
            g.setColor(GameState.colorBlue);
            g.drawStyledText(TextStyle.parse("12, ,"), "店舗全体の相性", 24, 88, 1);
            drawStats(g, costTable, 106);
            g.setColor(GameState.colorGray);
            Font font2 = g.getFont();
            font2.setSize(12);
            g.setFont(font2);
            g.drawTextMarkup("<co=0070c0>上下</co>で移動", 120, 205, 2);
            gameData.drawOverlay(g);
            return;
        } else {
            // pages from 3 on show the (scrollOffset - 3)-th unlocked entry; falls back to 0
            i2 = scrollOffset - 3;
            i = 0;
            while (true) {
                // If there are fewer unlocked entries than the page asks for, i resets to 0 and
                // entry 0 is shown whether it is unlocked or not.
                if (i >= gameData.floors.length) {
                    i = 0;
                    break;
                }
                if (gameData.floors[i].active && --i2 < 0) {
                    break;
                }
                i += 1;
            }
            g.setColor(GameState.colorBlue);
            Font font4 = g.getFont();
            font4.setSize(12);
            g.setFont(font4);
            // i also indexes Board.NAMES and grid, so both need at least as many entries as
            // gameData.floors.
            g.drawString(StringUtil.format(LocaleUtil.translate("<0>の相性"), Board.sectionNames[i]), 24, 88, 1);
            gameData.drawOverlay(g);
            drawStats(g, grid[i], 106);
            Font font4a = g.getFont();
            font4a.setSize(12);
            g.setFont(font4a);
            g.setColor(GameState.colorGray);
            g.drawTextMarkup("<co=0070c0>上下</co>で移動", 120, 205, 2);
            gameData.drawOverlay(g);
            return;
        }
    }

  private void drawPriceSummary(Graphics g) {
    gameData.drawTitledBox(g, 224, 202, 25, "クリアポイント");
    gameData.imageSetMain.sprites[3].draw(g, 195.0F, 78.0F, gameData.imageSetMain.images, 0, 0);
    gameData.imageSetMain.sprites[72].draw(g, 30.0F, 78.0F, gameData.imageSetMain.images, 0, 1);
    gameData.drawFrame(g, 20, 67, 219, 214);
    int i = Graphics.rgb(216, 240, 240);
    Graphics.rgb(243, 235, 222);
    g.setColor(Graphics.rgb(30, 30, 30));
    // The letter after the title is the page: pageIndex 0 gives 'A' (65), 1 gives 'B'.
    g.drawStyledText(TextStyle.parse("12, , -2"),
        LocaleUtil.translate("ｸﾘｱﾎﾟｲﾝﾄの計算") + " " + (char) (pageIndex + 65),
        120.0F, 55.0F, 2);
    g.setColor(i);
    // Four stripes 32 px apart, each 16 px tall, shade every other 16 px line, so a two-line row
    // spans one stripe and the line after it.
    for (int m = 0; m < 4; m++) {
      g.fillRect(23.0F, m * 32 + 77, 192.0F, 16.0F);
    }
    // The page's first row is where the previous page ended, so page 1 starts at row 5.
    int k = 0;
    if (pageIndex > 0) {
      k = indexRange[pageIndex - 1];
    }
    int m = 0;
    // Rows appear one at a time: only rows up to the cursor are drawn, so moving the cursor
    // forward reveals the next row.
    for (int n = k; (n <= cursor) && (n < indexRange[pageIndex]); n++) {
      // The last row of each page (index 4, then 13) is drawn as a single centred total at the
      // bottom instead of in the list.
      if (n == indexRange[pageIndex] - 1) {
        g.setColor(Graphics.rgb(30, 30, 30));
        g.drawStyledText(TextStyle.parse("12"), LocaleUtil.translate(statLabels[n][0]) + " " + labels[n], 120.0F, 217.0F, 2);
        break;
      }
      g.setColor(Graphics.rgb(60, 100, 200));
      // m counts text lines, not rows. Each line is 16 px, so line m sits at y = m*16 + 79.
      g.drawString(LocaleUtil.translate(statLabels[n][0]), 26.0F, m * 16 + 79);
      // A two-line row keeps its value right-aligned on the label line, and its "= points" part
      // goes on the next line.
      if (levelCounts[n] == 2) {
        g.drawString(labels[n], 214.0F, m * 16 + 79, 4);
      } else {
        g.drawString(labels[n], 138.0F, m * 16 + 79, 4);
      }
      if (levelCounts[n] == 2) {
        m++;
      }
      if (LocaleUtil.isWideMode()) {
        g.drawString("=", 145.0F, m * 16 + 79, 2);
        g.setColor(Graphics.rgb(0, 0, 60));
        g.drawString(" + " + GameState.formatThousands(currentScores[n]) + "P", 214.0F, m * 16 + 79, 4);
      } else {
        g.drawString("=", 145.0F, m * 16 + 79, 2);
        g.setColor(Graphics.rgb(0, 0, 60));
        g.drawString(GameState.formatThousands(currentScores[n]), 214.0F, m * 16 + 79, 4);
      }
      m++;
    }
    // When the cursor is one past the last row, every row of the page is shown, and the "next"
    // prompt gets the focus.
    if (cursor == indexRange[pageIndex]) {
      g.setColor(Graphics.rgb(255, 157, 187));
      g.fillRect(187.0F, 216.0F, 26.0F, 14.0F);
      g.setColor(Graphics.rgb(0, 0, 60));
      g.drawString("次へ", 188.0F, 217.0F);
      gameData.imageSetMain.sprites[6].draw(g, 222.0F, 223.0F, gameData.imageSetMain.images);
      ButtonRenderer.enable(2);
    }
  }

  private void drawCustomerInfo(Graphics g) {
    gameData.drawTitledBox(g, 222, 180, 25, LocaleUtil.translate("全お客情報 ") + (pageIndex + 1) + "/8");
    gameData.drawFrame(g, 14, 78, 222, 202);
    // animTick % 20 / 5 steps 0..3 and repeats every 20 ticks, so the arrows bob by up to 3 px.
    // Tick 47 gives 7 / 5 = 1.
    ButtonRenderer.drawArrow(g, 1, 44 - animTick % 20 / 5, 49, gameData.imageSetMain.sprites[4], 3, 16);
    ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 193, 49, gameData.imageSetMain.sprites[4], 1, 18);
    g.setColor(GameState.colorGray);
    Font font = g.getFont();
    font.setSize(12);
    g.setFont(font);
    g.drawString(Character.ageGroupLabels[pageIndex], 120.0F, 64.0F, 2);
    gameData.drawOverlay(g);
    int tint1 = Graphics.rgb(181, 228, 230);
    int tint2 = Graphics.rgb(190, 240, 241);
    int white = Graphics.rgb(255, 255, 255);
    int line1 = Graphics.rgb(199, 212, 213);
    int line2 = Graphics.rgb(208, 210, 212);
    int selOuter = Graphics.rgb(255, 173, 82);
    int selMid = Graphics.rgb(255, 190, 105);
    int selInner = Graphics.rgb(255, 216, 168);
    int baseX = 24;
    int j = 82;
    int k = 0;
    int m;
    int xPos;
    int n;
    int i2;
    // At most eight customers fit on one screen, in two columns of four rows.
    while ((k < buckets[pageIndex].size()) && (k < 8)) {
      // scrollOffset counts rows of two customers, so one scroll step skips two list entries.
      m = k + scrollOffset * 2;
      if (m >= buckets[pageIndex].size()) {
        break;
      }
      Character localCharacter = (Character) buckets[pageIndex].elementAt(m);
      // Even slots go in the left column and odd slots 98 px to the right.
      if (k % 2 == 0) {
        xPos = baseX;
      } else {
        xPos = baseX + 98;
      }
      g.setColor(GameState.colorHighlight);
      // The selection is baseValue rows down plus the cursor within the view, in the same
      // row-of-two units as scrollOffset.
      if (m == baseValue * 2 + cursor) {
        g.fillRect(xPos + 26, j, 70.0F, 27.0F);
      }
      // The touch id keeps the customer's list index in its low bits, so a tap selects that entry.
      ButtonRenderer.addTouchArea(g, 3, xPos, j, 96, 27, 917504 | m);
      // Only locked customers get a portrait. The others get a placeholder icon on grey.
      if (localCharacter.isLocked) {
        int colorOuter;
        int colorMid;
        int colorInner;
        // The selected cell reverses the three border shades, so the strongest orange ends up in
        // the middle.
        if (m == baseValue * 2 + cursor) {
          colorOuter = selInner;
          colorMid = selMid;
          colorInner = selOuter;
        } else {
          colorOuter = white;
          colorMid = tint2;
          colorInner = tint1;
        }
        g.setColor(colorInner);
        g.fillRect(xPos, j, 26.0F, 27.0F);
        g.setColor(colorMid);
        g.fillRect(xPos + 1, j + 1, 24.0F, 25.0F);
        g.setColor(colorOuter);
        g.fillRect(xPos + 2, j + 2, 22.0F, 23.0F);
        // The clip keeps the portrait inside its own row. restore() must follow before anything
        // else is drawn.
        g.setClip(0.0F, j - 4, 240.0F, 29.0F);
        n = localCharacter.getMiddleIndex(false);
        i2 = localCharacter.getBottomIndex(false);
        // A value of -1 in stageData means no override, and the character's own charm or wit is
        // used.
        if (localCharacter.currentFacility != null) {
          if (localCharacter.currentFacility.speed != -1) {
            n = localCharacter.currentFacility.speed;
          }
          if (localCharacter.currentFacility.duration != -1) {
            i2 = localCharacter.currentFacility.duration;
          }
        }
        localCharacter.drawParts(g, localCharacter.getTopIndex(false), n, i2, xPos + 14, j + 30, 1);
        g.clearClip();
      } else {
        g.setColor(line1);
        g.fillRect(xPos, j, 26.0F, 27.0F);
        g.setColor(line2);
        g.fillRect(xPos + 1, j + 1, 24.0F, 25.0F);
        gameData.imageSetMain.sprites[31].draw(g, xPos + 6, j + 6, gameData.imageSetMain.images, 0);
      }
      g.setColor(GameState.colorGray);
      font = g.getFont();
      font.setSize(12);
      g.setFont(font);
      g.drawString(StringUtil.format(LocaleUtil.translate("<0>回"), String.valueOf(localCharacter.visitCount)), xPos + 91,
          j + 2, 4);
      gameData.drawOverlay(g);
      gameData.imageSetMain.drawFrame(g, xPos + 28, j + 14, 34, 0);
      // fatigueProgress is scaled from 0..100 to the bar's 0..1000 range. For example, 37 becomes
      // 370.
      GameState.drawGauge(g, xPos + 28, j + 14, gameData.imageSetMain.sprites[34],
          gameData.imageSetMain.images, 2, localCharacter.fatigueProgress * 1000 / 100, 1000);
      // The row moves down 28 px only after the right-hand cell, so both cells of a row share y.
      if (k % 2 == 1) {
        j += 28;
      }
      k++;
    }
    g.setColor(GameState.colorGray);
    font = g.getFont();
    font.setSize(12);
    g.setFont(font);
    g.drawString("決定キーで情報を見れます", 120.0F, 206.0F, 2);
    gameData.drawOverlay(g);
  }

  private void drawStoreSettings(Graphics g) {
    gameData.drawTitledBox(g, 222, 181, 25, LocaleUtil.translate("店舗の設定") + " " + (pageIndex + 1) + "/3");
    gameData.drawFrame(g, 15, 78, 221, 220);
    int outerBorder = Graphics.rgb(207, 207, 239);
    int rowHighlight = Graphics.rgb(244, 199, 184);
    int white = Graphics.rgb(255, 255, 255);
    int infoTint = Graphics.rgb(218, 242, 255);
    int yPos = 85;
    if (pageIndex == 0) {
      // price settings
      if (cursor == GameState.priceOptions.length) {
        g.setColor(GameState.colorHighlight);
        g.fillRect(70.0F, 61.0F, 100.0F, 16.0F);
        gameData.imageSetMain.sprites[6].draw(g, 176.0F, 68.0F, gameData.imageSetMain.images);
      } else {
        ButtonRenderer.addTouchArea(g, 22, 40, 61, 160, 20, 131072 | GameState.priceOptions.length);
      }
      Font font = g.getFont();
      font.setSize(12);
      g.setFont(font);
      g.setColor(GameState.colorGray);
      g.drawString("商品の価格設定", 120.0F, 62.0F, 2);
      gameData.drawOverlay(g);
      for (int index = 0; index < GameState.priceOptions.length; index++) {
        // values[40] holds the chosen price option. Only that row gets the filled bar and markers.
        if (index == gameData.playRecord.values[40]) {
          if (cursor == GameState.priceOptions.length) {
            g.setColor(rowHighlight);
          } else {
            g.setColor(GameState.colorHighlight);
          }
          g.fillRect(47.0F, yPos - 2, 143.0F, 16.0F);
          gameData.imageSetMain.sprites[23]
              .draw(g, 50.0F, yPos - 2, gameData.imageSetMain.images, 2);
          gameData.imageSetMain.sprites[23]
              .draw(g, 172.0F, yPos - 2, gameData.imageSetMain.images, 2);
        }
        ButtonRenderer.addTouchArea(g, 22, 40, yPos - 2, 160, 20, 131072 | index);
        g.setColor(GameState.colorGray);
        g.drawString(GameState.priceOptions[index], 120.0F, yPos, 2);
        yPos += 18;
      }
    } else if (pageIndex == 1) {
      if (cursor == GameState.cleanerOptions.length) {
        g.setColor(GameState.colorHighlight);
        g.fillRect(70.0F, 61.0F, 100.0F, 16.0F);
        gameData.imageSetMain.sprites[6].draw(g, 176.0F, 68.0F, gameData.imageSetMain.images);
      } else {
        ButtonRenderer.addTouchArea(g, 22, 40, 61, 160, 20, 131072 | GameState.cleanerOptions.length);
      }
      g.setColor(GameState.colorGray);
      Font font = g.getFont();
      font.setSize(12);
      g.setFont(font);
      g.drawString("清掃業者の設定", 120.0F, 62.0F, 2);
      gameData.drawOverlay(g);
      for (int index = 0; index < GameState.cleanerOptions.length; index++) {
        // values[41] holds the chosen cleaner option.
        if (index == gameData.playRecord.values[41]) {
          if (cursor == GameState.cleanerOptions.length) {
            g.setColor(rowHighlight);
          } else {
            g.setColor(GameState.colorHighlight);
          }
          g.fillRect(47.0F, yPos - 2, 143.0F, 16.0F);
          gameData.imageSetMain.sprites[23].draw(g, 38.0F, yPos - 2, gameData.imageSetMain.images, 2);
          gameData.imageSetMain.sprites[23].draw(g, 184.0F, yPos - 2, gameData.imageSetMain.images, 2);
        }
        ButtonRenderer.addTouchArea(g, 22, 40, yPos, 160, 20, 131072 | index);
        g.setColor(GameState.colorGray);
        g.drawString(GameState.cleanerOptions[index], 120.0F, yPos, 2);
        yPos += 18;
      }
    } else if (pageIndex == 2) {
      // On this page the header button is always registered, and each row's button only when it is
      // not being edited.
      if (cursor == GameState.staffPolicyItems.length) {
        g.setColor(GameState.colorHighlight);
        g.fillRect(70.0F, 61.0F, 100.0F, 16.0F);
        gameData.imageSetMain.sprites[6].draw(g, 176.0F, 68.0F, gameData.imageSetMain.images);
      }
      g.setColor(GameState.colorGray);
      Font font = g.getFont();
      font.setSize(12);
      g.setFont(font);
      g.drawString("店員の方針", 120.0F, 62.0F, 2);
      gameData.drawOverlay(g);
      ButtonRenderer.addTouchArea(g, 22, 40, 61, 160, 20, 131072 | GameState.staffPolicyItems.length);
      for (int index = 0; index < GameState.staffPolicyItems.length; index++) {
        g.setColor(GameState.colorBlue);
        g.drawString(GameState.staffPolicyItems[index], 36.0F, yPos, 1);
        int xPos = 124;
        if (cursor != GameState.staffPolicyItems.length) {
          if (cursor == index) {
            gameData.imageSetMain.sprites[15].draw(g, 100 - animTick % 20 / 5, yPos,
                gameData.imageSetMain.images, 0);
            gameData.imageSetMain.sprites[15].draw(g, animTick % 20 / 5 + 205, yPos, gameData.imageSetMain.images, 1);
          }
        }
        g.setColor(GameState.colorGray);
        for (int type = 0; type < Character.sizeLabels.length; type++) {
          // The policy for item index is kept in values[42 + index]. Its label is boxed among the
          // choices, which sit 29 px apart from x = 124.
          if (gameData.playRecord.values[index + 42] == type) {
            if (cursor == GameState.staffPolicyItems.length) {
              g.setColor(rowHighlight);
            } else {
              g.setColor(GameState.colorHighlight);
            }
            if (LocaleUtil.isWideMode()) {
              g.fillRect(xPos - 3, yPos - 3, 18.0F, 16.0F);
            } else {
              g.fillRect(xPos - 3, yPos - 3, 28.0F, 16.0F);
            }
          }
          // Only the row under the cursor gets one touch button per choice, so a choice can be
          // tapped directly.
          if (cursor != GameState.staffPolicyItems.length) {
            if (cursor == index) {
              ButtonRenderer.addTouchArea(g, 23, xPos - 16, yPos - 5, 40, 20,
                  851968 | type, HitShape.get(4));
            }
          }
          g.setColor(GameState.colorGray);
          g.drawString(Character.sizeLabels[type], xPos, yPos, 1);
          xPos += 29;
        }
        // The other rows, or every row while the header is focused, get one wide button that
        // selects the row.
        if (cursor == GameState.staffPolicyItems.length || cursor != index) {
          ButtonRenderer.addTouchArea(g, 22, 30, yPos - 3, 180, 16, 131072 | index);
        }
        yPos += 18;
      }
    }
    ButtonRenderer.drawArrow(g, 1, 44 - animTick % 20 / 5, 49, gameData.imageSetMain.sprites[4], 3, 16);
    ButtonRenderer.drawArrow(g, 1, animTick % 20 / 5 + 193, 49, gameData.imageSetMain.sprites[4], 1, 18);
    g.setColor(white);
    g.fillRect(29.0F, 177.0F, 176.0F, 37.0F);
    g.setColor(infoTint);
    g.fillRect(30.0F, 178.0F, 174.0F, 35.0F);
    g.setColor(GameState.colorGray);
    int textY = 181;
    // Text with a <br> takes two lines, so the offset added for languages that need it is larger,
    // 15 instead of 10.
    int baseY = labels[0].indexOf("<br>") == -1 ? 10 : 15;
    if (LocaleUtil.useFontRendering()) {
      textY += baseY;
    }
    TextBox.drawRich(g, labels[0], 120, textY, GameState.colorGray, 2);
    g.setColor(outerBorder);
    g.drawLine(18.0F, 174.0F, 215.0F, 174.0F);
    // The clip keeps the two corner images at y 225 inside the strip from 195 to 216.
    g.setClip(0.0F, 195.0F, GameScreen.panelWidth, 21.0F);
    gameData.imageSetMain.sprites[72].draw(g, 19.0F, 225.0F, gameData.imageSetMain.images, 0, 1);
    gameData.imageSetMain.sprites[3].draw(g, 199.0F, 225.0F, gameData.imageSetMain.images, 0, 0);
    g.clearClip();
  }

  private void drawMemberInfo(Graphics g) {
    gameData.drawTitledBox(g, 222, 180, 25, "メーカー情報");
    gameData.drawFrame(g, 14, 78, 222, 220);
    g.setColor(GameState.colorGray);
    g.drawString("ﾒｰｶｰ名", 65.0F, 64.0F, 1);
    if (LocaleUtil.isWideMode()) {
      g.drawString("提供数", 174.0F, 64.0F, 1);
    } else {
      g.drawStyledText(TextStyle.parse("9, , +1"), "提供数", 170.0F, 64.0F, 1);
    }
    int headerBg = Graphics.rgb(218, 223, 182);
    int rowBg = Graphics.rgb(235, 255, 219);
    int rowAlt = Graphics.rgb(255, 229, 157);
    int selectEdge = Graphics.rgb(36, 255, 41);
    int selectInner = Graphics.rgb(187, 255, 190);
    g.setColor(headerBg);
    g.fillRect(23.0F, 82.0F, 189.0F, 133.0F);
    int yPos = 82;
    // Four maker rows are drawn, each 33 px tall. Slots past the end of the list still get their
    // background and empty stars.
    for (int i = 0; i < 4; i++) {
      int xPos = yPos + 1;
      g.setColor(rowBg);
      g.fillRect(24.0F, xPos, 187.0F, 32.0F);
      g.setColor(rowAlt);
      g.fillRect(24.0F, xPos + 16, 187.0F, 15.0F);
      drawStars(g, 0, 27, xPos);
      // scrollOffset here counts single makers, unlike the two-per-row customer list.
      int i4 = i + scrollOffset;
      if (i4 >= entries2.size()) {
        yPos += 33;
      } else {
        EventScript eventScript = (EventScript) entries2.elementAt(i4);
        Vector items = gameData.collectUnitsFor(eventScript);
        g.setColor(GameState.colorGray);
        g.drawString(eventScript.name, 65.0F, xPos + 3, 1);
        g.drawString(StringUtil.format(LocaleUtil.translate("<0>品"), String.valueOf(items.size())), 207.0F,
            xPos + 3, 4);
        gameData.imageSetMain.sprites[104].draw(g, 35.0F, xPos + 8, gameData.imageSetMain.images, eventScript.type);
        // Only makers with isRepeat show the affinity stars. The others show a not-contracted
        // note.
        if (eventScript.isRepeat) {
          g.setColor(GameState.colorPink);
          g.drawString("親密", 65.0F, xPos + 18, 1);
          if (LocaleUtil.isWideMode()) {
            drawStars(g, eventScript.selected, 123, xPos + 16);
          } else {
            drawStars(g, eventScript.selected, 118, xPos + 16);
          }
        } else {
          g.setColor(GameState.colorDim);
          g.drawString("契約してません", 65.0F, xPos + 18, 1);
        }
        if (i4 == cursor) {
          g.setColor(selectEdge);
          g.drawRect(23.0F, yPos, 189.0F, 33.0F);
          g.setColor(selectInner);
          g.drawRect(24.0F, yPos + 1, 187.0F, 31.0F);
          g.setColor(selectEdge);
          g.drawRect(25.0F, yPos + 2, 185.0F, 29.0F);
          gameData.imageSetMain.sprites[7].draw(g, 18.0F, yPos + 20, gameData.imageSetMain.images);
        }
        // The touch id carries the maker's list index, which matches the cursor numbering used at
        // the selection check above.
        ButtonRenderer.addTouchArea(g, 11, 23, yPos, 189, 33, 131072 | scrollOffset + i);
        yPos += 33;
      }
    }
    // The scroll bar is given the page count and four visible rows.
    ButtonRenderer.addTouchArea(g, 12, 224, 79, 3, 139, 262144, HitShape.get(new int[]{pageCount, 4, 131072}, 0));
  }
    private void drawTradeDetail(Graphics graphics)
    {
        // The title depends on isRepeat. The "n/m" page counter is added only when there is more
        // than one entry to page through.
        String tradeTitle = selectedEntry.isRepeat
                ? LocaleUtil.translate("メーカー詳細")
                : LocaleUtil.translate("ﾒｰｶｰと交渉");
        if (entries2.size() > 1)
            tradeTitle = tradeTitle + " " + (cursor + 1) + "/" + entries2.size();
        gameData.drawTitledBox(graphics, 222, 180, 25, tradeTitle);
        if (entries2.size() > 1)
        {
            // animTick % 20 / 5 steps through 0 to 3, so the two arrows move 3 pixels toward and
            // away from each other.
            ButtonRenderer.drawArrow(graphics, 1, 44 - animTick % 20 / 5, 49, gameData.imageSetMain.sprites[4], 3, 16);
            ButtonRenderer.drawArrow(graphics, 1, animTick % 20 / 5 + 193, 49, gameData.imageSetMain.sprites[4], 1, 18);
        }

        int white = Graphics.rgb(255, 255, 255);
        int lightBlue = Graphics.rgb(197, 219, 255);
        int paleYellow = Graphics.rgb(255, 233, 159);
        int darkGold = Graphics.rgb(156, 109, 7);

        if (selectedEntry.isRepeat)
        {
            gameData.drawFrame(graphics, 14, 78, 222, 141);
            gameData.drawFrame(graphics, 14, 142, 222, 200);
            Vector agents = gameData.collectUnitsFor(selectedEntry);
            gameData.imageSetMain.sprites[104].draw(graphics, 17.0F, 61.0F, gameData.imageSetMain.images, selectedEntry.type);
            graphics.setColor(GameState.colorGray);
            graphics.drawString(selectedEntry.name, 37.0F, 64.0F, 1);
            if (LocaleUtil.isWideMode())
                graphics.drawString(StringUtil.format(LocaleUtil.translate("提供 <0>品"), String.valueOf(agents.size())), 219.0F, 64.0F, 4);
            else
                graphics.drawString(StringUtil.format(LocaleUtil.translate("提供 <0>品"), String.valueOf(agents.size())), 211.0F, 64.0F, 4);
            // The clip limits the banner image to the 47-pixel strip starting at y 90. clearClip
            // must follow before anything else is drawn.
            graphics.setClip(0.0F, 90.0F, GameScreen.panelWidth, 47.0F);
            buttons[0].sprites[0].draw(graphics, 28.0F, 90.0F, buttons[0].images, 0);
            graphics.clearClip();
            // When playRecord.values[1] is 1, the white fill is drawn semi-transparently. Blending must be
            // reset right afterward, or every following draw would be blended too.
            if (gameData.playRecord.values[1] == 1)
                graphics.setBlend(1, 127, 128);
            graphics.setColor(white);
            graphics.fillRect(19.0F, 84.0F, 196.0F, 53.0F);
            if (gameData.playRecord.values[1] == 1)
                graphics.setBlend(0, 255, 0);
            gameData.drawBorder(graphics, 14, 84, 186, 39, -1, 1);
            graphics.setColor(GameState.colorGray);
            graphics.drawString(selectedEntry.names[0], 112.0F, 88.0F, 2);
            graphics.drawString(selectedEntry.names[1], 112.0F, 102.0F, 2);
            gameData.characters[selectedEntry.startFrame].draw(graphics, 209, 132);
            if (gameData.playRecord.values[1] == 1)
                graphics.setBlend(1, 127, 128);
            graphics.setColor(white);
            graphics.fillRect(200.0F, 128.0F, 16.0F, 9.0F);
            if (gameData.playRecord.values[1] == 1)
                graphics.setBlend(0, 255, 0);
            drawStars(graphics, selectedEntry.selected, 20, 122);
            // amounts has no entry past the last level, so the remaining count (amount minus
            // tries) is drawn only while selected is still a valid index.
            if (selectedEntry.selected < selectedEntry.amounts.length)
            {
                graphics.setColor(GameState.colorGray);
                if (LocaleUtil.isJapanese())
                {
                    graphics.drawString(GameState.formatThousands(selectedEntry.amounts[selectedEntry.selected] - selectedEntry.tries), 146.0F, 126.0F, 4);
                    gameData.imageSetMain.sprites[87].draw(graphics, 153.0F, 128.0F, gameData.imageSetMain.images, 0);
                }
                else
                {
                    graphics.drawString(GameState.formatThousands(selectedEntry.amounts[selectedEntry.selected] - selectedEntry.tries), 193.0F, 127.0F, 4);
                    gameData.imageSetMain.sprites[87].draw(graphics, 105.0F, 128.0F, gameData.imageSetMain.images, 0);
                    gameData.imageSetMain.sprites[87].draw(graphics, 196.0F, 128.0F, gameData.imageSetMain.images, 1);
                }
            }
            // Two entries per row, at most three rows, starting at the scrolled page
            int yPos = 148;
            int row = 0;
            // Each scroll page covers six entries (three rows of two), so page 2 starts at entry
            // 12.
            int idx = scrollOffset * 6;
            int x;
            for (; idx < agents.size(); idx += 2)
            {
                x = 21;
                // col advances inside the body while x advances in the header, so both columns
                // stay in step. A final odd entry fills only the left column.
                for (int col = 0; col < 2 && idx + col < agents.size(); x += 105)
                {
                    game.data.Unit agent = (game.data.Unit) agents.elementAt(idx + col);
                    String nameText;
                    // Entries that are not ready show a masked name and a dim square instead of
                    // their sprite.
                    if (agent.ready)
                    {
                        gameData.imageSetMain.sprites[23].draw(graphics, x, yPos, gameData.imageSetMain.images, agent.dodge);
                        nameText = agent.title;
                        graphics.setColor(GameState.colorGray);
                    }
                    else
                    {
                        nameText = " ?  ?  ?  ?";
                        graphics.setColor(GameState.colorDim);
                        graphics.fillRect(x + 1, yPos + 1, 14.0F, 14.0F);
                    }
                    graphics.drawString(nameText, x + 20, yPos + 3, 1);
                    col++;
                }
                yPos += 16;
                row++;
                if (row >= 3)
                    break;
            }
            // With nothing left in filtered, only the "all contracted" message is drawn and the
            // purchase button is skipped.
            if (filtered.size() == 0)
            {
                graphics.setColor(GameState.colorGray);
                if (LocaleUtil.isWideMode())
                    graphics.drawStyledText(TextStyle.parse("12, ,"), "全商品を契約済み", 120.0F, 205.0F, 2);
                else
                    graphics.drawString("全商品を契約済み", 120.0F, 205.0F, 2);
            }
            else
            {
                graphics.setColor(GameState.colorFill);
                graphics.fillRect(70.0F, 202.0F, 100.0F, 16.0F);
                graphics.setColor(GameState.colorGray);
                if (LocaleUtil.isWideMode())
                    graphics.drawStyledText(TextStyle.parse("12, ,"), "新商品の買い付け", 120.0F, 205.0F, 2);
                else
                    graphics.drawString("新商品の買い付け", 120.0F, 205.0F, 2);
                ButtonRenderer.addTouchArea(graphics, 2, 40, 195, 160, 40, 131072);
                // With fewer than two matching armies, the unused slots keep the array default of
                // 0, so sprite frame 0 is drawn there.
                int[] prevImages = new int[2];
                int prevCount = 0;
                for (int j = 0; j < gameData.clothes.length && prevCount < 2; j++)
                {
                    if (gameData.clothes[j].stage == selectedEntry)
                    {
                        prevImages[prevCount] = gameData.clothes[j].dodge;
                        prevCount++;
                    }
                }
                gameData.imageSetMain.sprites[23].draw(graphics, 50.0F, 202.0F, gameData.imageSetMain.images, prevImages[0]);
                gameData.imageSetMain.sprites[23].draw(graphics, 172.0F, 202.0F, gameData.imageSetMain.images, prevImages[1]);
            }
            ButtonRenderer.addTouchArea(graphics, 12, 224, 143, 3, 56, 262144, HitShape.get(new int[]{pageCount, 1, 131072}, 0));
        }
        else
        {
            gameData.drawFrame(graphics, 14, 78, 222, 200);
            gameData.imageSetMain.sprites[104].draw(graphics, 17.0F, 61.0F, gameData.imageSetMain.images, selectedEntry.type);
            int unitCount = 0;
            for (int i = 0; i < gameData.clothes.length; i++)
            {
                if (gameData.clothes[i].stage == selectedEntry)
                    unitCount++;
            }
            graphics.setColor(GameState.colorGray);
            graphics.drawString(selectedEntry.name, 37.0F, 64.0F, 1);
            if (LocaleUtil.isWideMode())
                graphics.drawString(StringUtil.format(LocaleUtil.translate("提供 <0>品"), String.valueOf(unitCount)), 219.0F, 64.0F, 4);
            else
                graphics.drawString(StringUtil.format(LocaleUtil.translate("提供 <0>品"), String.valueOf(unitCount)), 211.0F, 64.0F, 4);
            buttons[0].sprites[0].draw(graphics, 28.0F, 90.0F, buttons[0].images, 0);
            if (gameData.playRecord.values[1] == 1)
                graphics.setBlend(1, 127, 128);
            graphics.setColor(white);
            graphics.fillRect(19.0F, 84.0F, 196.0F, 39.0F);
            if (gameData.playRecord.values[1] == 1)
                graphics.setBlend(0, 255, 0);
            gameData.drawBorder(graphics, 18, 84, 196, 39, 2, 1);
            graphics.setColor(GameState.colorGray);
            graphics.drawString(selectedEntry.names[0], 120.0F, 88.0F, 2);
            graphics.drawString(selectedEntry.names[1], 120.0F, 102.0F, 2);
            Character actor = gameData.characters[selectedEntry.startFrame];
            // The clip cuts the figure off at y 140 so it does not spill into the product panel
            // below.
            graphics.setClip(0.0F, 0.0F, GameScreen.panelWidth, 140.0F);
            actor.draw(graphics, 195, 144);
            graphics.clearClip();
            graphics.setColor(lightBlue);
            graphics.fillRect(20.0F, 125.0F, 74.0F, 16.0F);
            graphics.setColor(paleYellow);
            graphics.fillRect(21.0F, 126.0F, 72.0F, 14.0F);
            graphics.setColor(darkGold);
            graphics.drawString("主力商品", 33.0F, 127.0F, 1);
            if (gameData.playRecord.values[1] == 1)
                graphics.setBlend(1, 159, 96);
            graphics.setColor(lightBlue);
            graphics.fillRect(20.0F, 140.0F, 196.0F, 37.0F);
            graphics.setColor(white);
            graphics.fillRect(21.0F, 141.0F, 194.0F, 35.0F);
            if (gameData.playRecord.values[1] == 1)
                graphics.setBlend(0, 255, 0);
            // There are four fixed slots in a 2×2 grid, so at most four matching units are listed.
            // The check after each match stops the loop before an index past 3.
            int[] spriteX = {25, 130, 25, 130};
            int[] spriteY = {142, 142, 158, 158};
            int drawn = 0;
            for (int i = 0; i < gameData.clothes.length; i++)
            {
                if (gameData.clothes[i].stage == selectedEntry)
                {
                    game.data.Unit agent = gameData.clothes[i];
                    gameData.imageSetMain.sprites[23].draw(graphics, spriteX[drawn], spriteY[drawn], gameData.imageSetMain.images, agent.dodge);
                    graphics.setColor(GameState.colorBlue);
                    graphics.drawString(agent.title, spriteX[drawn] + 21, spriteY[drawn] + 3, 1);
                    drawn++;
                }
                if (drawn >= 4)
                    break;
            }
            graphics.setColor(GameState.colorBlue);
            graphics.drawString("交渉費用", 48.0F, 182.0F, 1);
            // The cost turns red only when amounts[0] is below the price (endFrame). An exact
            // match stays in the normal color.
            if (gameData.playRecord.amounts[0] < selectedEntry.endFrame)
                graphics.setColor(GameState.colorRed);
            // The yen formatting from formatMoneyA is used only for Japanese with config flag 17
            // off. Every other case goes through formatCurrency.
            if (LocaleUtil.isJapanese() && gameData.saveData.values[17] == 0)
                graphics.drawString(GameState.formatMoneyA(selectedEntry.endFrame), 190.0F, 182.0F, 4);
            else
                graphics.drawString(formatMoney("円", selectedEntry.endFrame), 190.0F, 182.0F, 4);
            graphics.setColor(GameState.colorFill);
            graphics.fillRect(90.0F, 202.0F, 60.0F, 16.0F);
            graphics.setColor(GameState.colorGray);
            graphics.drawString("交渉する", 120.0F, 205.0F, 2);
            ButtonRenderer.addTouchArea(graphics, 2, 70, 182, 100, 56, 131072);
            // As in the repeat branch, slots without a matching army fall back to frame 0.
            int[] prevImages2 = new int[2];
            int prevCount2 = 0;
            for (int k = 0; k < gameData.clothes.length && prevCount2 < 2; k++)
            {
                if (gameData.clothes[k].stage == selectedEntry)
                {
                    prevImages2[prevCount2] = gameData.clothes[k].dodge;
                    prevCount2++;
                }
            }
            gameData.imageSetMain.sprites[23].draw(graphics, 70.0F, 202.0F, gameData.imageSetMain.images, prevImages2[0]);
            gameData.imageSetMain.sprites[23].draw(graphics, 150.0F, 202.0F, gameData.imageSetMain.images, prevImages2[1]);
        }
    }

    private void drawBonus(Graphics graphics)
    {
        gameData.drawTitledBox(graphics, 222, 180, 25, "メーカーボーナス");
        gameData.drawFrame(graphics, 19, 78, 219, 198);
        buttons[0].sprites[0].draw(graphics, 28.0F, 90.0F, buttons[0].images, 0);
        int mint = Graphics.rgb(223, 255, 230);
        int silver = Graphics.rgb(183, 183, 183);
        graphics.setColor(mint);
        graphics.fillRect(22.0F, 130.0F, 193.0F, 18.0F);
        graphics.setColor(silver);
        graphics.fillRect(76.0F, 152.0F, 87.0F, 16.0F);
        Font font = graphics.getFont();
        // The font returned by getFont is resized and set back on graphics, so the size of 12
        // persists for later drawing unless it is reset.
        font.setSize(12);
        graphics.setFont(font);
        graphics.setColor(GameState.colorGray);
        graphics.drawString(selectedEntry.name, 120.0F, 63.0F, 2);
        graphics.setClip(0.0F, 81.0F, GameScreen.panelWidth, 90.0F);
        // The icon slides down 4 pixels per tick from y 49 and then rests at 92. The last moving
        // frame, tick 11, is at 93, one pixel past the resting point.
        int baseY = (animTick < 12) ? (animTick * 4 + 49) : 92;
        drawIcon(graphics, selectedEntry, 104, baseY);
        graphics.clearClip();
        int price = gameData.getTotalFor(selectedEntry);
        long unitPrice = selectedEntry.maxValue;
        // Higher sales counts raise the bonus multiplier in tiers
        int multiplier;
        // Between 200 and 999 sales the multiplier is the hundreds digit: 450 sales gives 4, so
        // unitPrice is multiplied by 4. Below 200 the multiplier stays 1 and unitPrice is
        // unchanged.
        if (price >= 200 && price < 1000)
        {
            multiplier = price / 100;
            unitPrice *= (price / 100);
        }
        else if (price >= 1000 && price < 2000)
        {
            unitPrice *= 10L;
            multiplier = 10;
        }
        else if (price >= 2000 && price < 3000)
        {
            unitPrice *= 20L;
            multiplier = 20;
        }
        else if (price >= 3000)
        {
            unitPrice *= 30L;
            multiplier = 30;
        }
        else
        {
            multiplier = 1;
        }
        // Since unitPrice is a long, the product is computed in long. With 450 sales and a base
        // maxValue of 300, that is 450 * 1200 = 540000.
        long total = price * unitPrice;
        // The bonus breakdown appears in stages keyed to animTick: the sales count after 10, the
        // "×" after 20, the unit price after 30, a count-up from 40 and the final total from 70.
        if (animTick > 10)
        {
            String priceText = GameState.formatThousands(price);
            TextBox.drawRich(graphics,
                    StringUtil.format(LocaleUtil.translate("<0> <co=8F8F8F>着販売</co>"), priceText),
                    120, 133, GameState.colorGray, 4);
        }
        if (animTick > 20)
        {
            graphics.setColor(GameState.colorGray);
            graphics.drawString("×", 143.0F, 133.0F, 2);
        }
        if (animTick > 30)
        {
            graphics.setColor(GameState.colorGray);
            if (gameData.saveData.values[17] == 0)
            {
                graphics.drawString(((LocaleUtil.isJapanese()) ? "" : "\\") + unitPrice, 183.0F, 133.0F, 4);
                graphics.setColor(GameState.colorDim);
                if (LocaleUtil.isJapanese())
                    graphics.drawString("円", 186.0F, 133.0F, 1);
            }
            else
            {
                // Integer division drops the remainder, so a unitPrice of 250 is shown as $2.
                graphics.drawString("$" + unitPrice / 100L, 183.0F, 133.0F, 4);
            }
        }
        if (animTick >= 40 && animTick < 70)
            gameData.drawCountingNumber(graphics, gameData.fontSet, 8, Integer.MAX_VALUE, 0L, total, 46, 120, 155, 2, animTick - 40, 30, true);
        else if (animTick >= 70)
        {
            gameData.drawNumber(graphics, gameData.fontSet, 8, Integer.MAX_VALUE, total, 46, 120, 155, 2, true);
            // This blinks the caption, showing it for 8 ticks and hiding it for the next 8.
            if (animTick / 8 % 2 != 0)
            {
                graphics.setColor(GameState.colorGray);
                // With a multiplier of 1 no "×N" text is drawn and only the plain bonus caption is
                // shown.
                if (multiplier <= 1)
                    graphics.drawString("ボーナスを差し上げます", 120.0F, 179.0F, 2);
                else
                {
                    graphics.drawString("金額", 94.0F, 179.0F, 4);
                    graphics.drawString("倍ボーナス", 114.0F, 179.0F, 1);
                    GameState.drawNumber(graphics, gameData.fontSet, 2, Integer.MAX_VALUE, multiplier, Integer.MAX_VALUE, 112, 178, 4);
                }
            }
        }
        // The clip keeps the two corner figures from drawing below y 194, where they would overlap
        // the button row.
        graphics.setClip(0.0F, 0.0F, GameScreen.panelWidth, 194.0F);
        gameData.imageSetMain.sprites[3].draw(graphics, 191.0F, 204.0F, gameData.imageSetMain.images, 0, 0);
        gameData.imageSetMain.sprites[72].draw(graphics, 29.0F, 204.0F, gameData.imageSetMain.images, 0, 1);
        graphics.clearClip();
        // The receive button only shows and highlights once the total has settled, 5 ticks after
        // the count-up ends.
        if (animTick >= 75)
        {
            graphics.setColor(GameState.colorFill);
            graphics.fillRect(83.0F, 202.0F, 72.0F, 15.0F);
            graphics.setColor(GameState.colorGray);
            graphics.drawString("受け取る", 120.0F, 204.0F, 2);
            ButtonRenderer.enable(2);
        }
        gameData.drawOverlay(graphics);
    }

    @Override
    public final int getSetting(int tag, int step)
    {
        // Only the upper 16 bits select the value
        tag &= 0xFFFF0000;
        switch (tag)
        {
        case 0x20000:
            return cursor;
        case 0x40000:
            return scrollOffset;
        case 0x50000:
            return bankIndex;
        case 0xC0000:
            return pageIndex;
        case 0xD0000:
            return baseValue;
        // Combined position, two cursor slots per page: baseValue 3 with cursor 1 gives 7. This
        // assumes cursor stays at 0 or 1 here.
        case 0xE0000:
            return baseValue * 2 + cursor;
        // Only the masked tag is passed on, so valueSource never sees the original low 16 bits.
        case 0x100000:
            return gameData.mapView.getSetting(tag, step);
        case 0x110000:
            return rowIndex;
        case 0x120000:
            return pageCount;
        case 0x130000:
            return subIndex;
        default:
            return super.getSetting(tag, step);
        }
    }

    // Draws the page that belongs to the current mode.
    private void drawFrame(Graphics gfx) {
        Font font = gfx.getFont();
        if (this.mode == 24) {
            // Truncates the age down to a multiple of ten. For example, age 37 becomes 30 and age
            // 9 becomes 0.
            int ageRounded = 10 * (player.initialLevel / 10);
            String displayName = player.getFullName();
            if (buildingList.size() > 1) {
                // The "n/m" suffix uses the player's 1-based position in buildingList. If the
                // player is not in the list, indexOf returns -1 and the suffix reads "0/m".
                displayName = displayName + " " + (buildingList.indexOf(player) + 1) + "/" + buildingList.size();
            }
            gameData.drawTitledBox(gfx, 222, 180, 25, displayName);
            gameData.drawFrame(gfx, 14, 78, 222, 202);
            if (buildingList.size() > 1) {
                // The two arrows bob by animTick % 20 / 5, which gives 0..3 pixels over a 20-tick
                // cycle. The left arrow moves inward as the right one moves outward.
                ButtonRenderer.drawArrow(gfx, 1, 44 - animTick % 20 / 5, 49, gameData.imageSetMain.sprites[4], 3, 16);
                ButtonRenderer.drawArrow(gfx, 1, 193 + animTick % 20 / 5, 49, gameData.imageSetMain.sprites[4], 1, 18);
            }
            gfx.setColor(GameState.colorBlue);
            gfx.drawString("\u8077\u696d", 25.0F, 64.0F, 1);
            gfx.setColor(GameState.colorGray);
            gfx.drawString(player.currentFacility.name, 61.0F, 64.0F, 1);
            int frame;
            if (player.age == 0) {
                // Portrait frame follows the age decade: 10s→5, 20s→6, 30s→7, 40s→8. From the 50s
                // up it stays capped at 8.
                frame = 5 + (ageRounded / 10 - 1);
                // The same decade step is checked here, so ages 50 and over clamp to the last
                // frame instead of running past it.
                if (ageRounded / 10 - 1 > 3) {
                    frame = 8;
                }
            } else {
                // Same decade mapping as above, offset to frames 9..12 for the other gender.
                frame = 9 + (ageRounded / 10 - 1);
                if (ageRounded / 10 - 1 > 3) {
                    frame = 12;
                }
            }
            gameData.imageSetMain.sprites[107].draw(gfx, 189.0F, 63.0F, gameData.imageSetMain.images, frame);
            if (pageIndex == 0) {
                int accentColor = Graphics.rgb(211, 234, 255);
                int innerColor = Graphics.rgb(243, 249, 255);
                int borderColor = Graphics.rgb(164, 181, 204);
                int zebraColor = Graphics.rgb(234, 244, 255);
                int cellColor = Graphics.rgb(192, 221, 255);
                gfx.setColor(accentColor);
                gfx.fillRect(24.0F, 83.0F, 64.0F, 60.0F);
                gfx.setColor(innerColor);
                gfx.drawRect(25.0F, 84.0F, 61.0F, 57.0F);
                // Charm and wit supply the default hair and body colours. A job value other than
                // -1 overrides each one separately.
                int hairColor = player.getMiddleIndex(false);
                int bodyColor = player.getBottomIndex(false);
                // This null check happens after player.currentFacility.name has already been read above, so
                // by this point job is expected to be non-null.
                if (player.currentFacility != null) {
                    if (player.currentFacility.speed != -1) {
                        hairColor = player.currentFacility.speed;
                    }

                    if (player.currentFacility.duration != -1) {
                        bodyColor = player.currentFacility.duration;
                    }
                }

                Character.drawWalkingFigure(gfx, player.getTopIndex(false), hairColor, bodyColor, 55, 129, animTick);
                gfx.setColor(borderColor);
                gfx.drawRect(90.0F, 83.0F, 124.0F, 18.0F);
                gfx.drawRect(90.0F, 101.0F, 124.0F, 18.0F);
                gfx.drawRect(90.0F, 119.0F, 124.0F, 18.0F);
                gfx.setColor(cellColor);
                gfx.fillRect(91.0F, 84.0F, 47.0F, 16.0F);
                gfx.fillRect(91.0F, 102.0F, 47.0F, 16.0F);
                gfx.fillRect(91.0F, 120.0F, 47.0F, 16.0F);
                gfx.setColor(zebraColor);
                gfx.drawRect(91.0F, 84.0F, 47.0F, 16.0F);
                gfx.drawRect(91.0F, 102.0F, 47.0F, 16.0F);
                gfx.drawRect(91.0F, 120.0F, 47.0F, 16.0F);
                gfx.setColor(GameState.colorBlue);
                if (LocaleUtil.isJapanese()) {
                    gameData.imageSetMain.sprites[121].draw(gfx, 92.0F, 87.0F, gameData.imageSetMain.images, 0);
                } else {
                    gameData.imageSetMain.sprites[121].draw(gfx, 92.0F, 88.0F, gameData.imageSetMain.images, 0);
                }

                // The health value is mapped to a sprite frame by GameState.healthFrame, not drawn
                // as a number.
                frame = GameState.healthFrame(player.getTotalHealth());
                gameData.imageSetMain.sprites[109].draw(gfx, 168.0F, 87.0F, gameData.imageSetMain.images, frame);
                if (LocaleUtil.isJapanese()) {
                    gameData.imageSetMain.sprites[121].draw(gfx, 92.0F, 105.0F, gameData.imageSetMain.images, 1);
                } else {
                    gameData.imageSetMain.sprites[121].draw(gfx, 92.0F, 106.0F, gameData.imageSetMain.images, 1);
                }

                int moraleDisplay = player.getTotalMorale();
                // The icon row is capped at 100, so at most 5 icons are drawn (100 / 20). The
                // numeric morale drawn below still shows the uncapped value.
                if (moraleDisplay > 100) {
                    moraleDisplay = 100;
                }

                // One icon per full 20 points. For example, morale 59 draws 2 icons.
                for(int i = 0; i < moraleDisplay / 20; ++i) {
                    // animTick / 4 % 2 switches the icon frame every 4 ticks.
                    gameData.imageSetMain.sprites[127].draw(gfx, 158 + 10 * i, 105.0F, gameData.imageSetMain.images, animTick / 4 % 2, 0);
                }

                GameState.drawNumber(gfx, gameData.fontSet, 8, Integer.MAX_VALUE, player.getTotalMorale(), Integer.MAX_VALUE, 176, 105, 2);
                if (LocaleUtil.isJapanese()) {
                    gameData.imageSetMain.sprites[121].draw(gfx, 92.0F, 123.0F, gameData.imageSetMain.images, 2);
                } else {
                    gameData.imageSetMain.sprites[121].draw(gfx, 92.0F, 124.0F, gameData.imageSetMain.images, 2);
                }

                GameState.drawNumber(gfx, gameData.fontSet, 39, Integer.MAX_VALUE, player.fatigueLevel, Integer.MAX_VALUE, 150, 123, 2);
                gameData.imageSetMain.drawFrame(gfx, 166.0F, 123.0F, 34, 0);
                // The gauge is scaled to a range of 1000, so a fatigueProgress of 37 fills
                // 370/1000. The integer multiply happens before the divide, so precision is kept
                // down to single percent steps.
                GameState.drawGauge(gfx, 166, 123, gameData.imageSetMain.sprites[34], gameData.imageSetMain.images, 2, 1000 * player.fatigueProgress / 100, 1000);
                GameState.drawNumber(gfx, gameData.fontSet, 1, Integer.MAX_VALUE, player.fatigueProgress, Integer.MAX_VALUE, 193, 123, 2);
                Font tmp = gfx.getFont();
                // Font.setSize is applied to the Font object returned by getFont and then set
                // back, so the smaller size carries into every later draw in this frame.
                tmp.setSize(12);
                gfx.setFont(tmp);
                int paletteYellow = Graphics.rgb(229, 252, 255);
                gfx.setColor(Graphics.rgb(175, 207, 250));
                gfx.fillRect(21.0F, 144.0F, 195.0F, 15.0F);
                gfx.setColor(GameState.colorGray);
                gfx.drawString("好きなジャンル", 120.0F, 146.0F, 2);
                gfx.setColor(innerColor);
                gfx.fillRect(22.0F, 160.0F, 93.0F, 18.0F);
                gfx.fillRect(120.0F, 160.0F, 93.0F, 18.0F);
                gfx.fillRect(22.0F, 179.0F, 93.0F, 18.0F);
                gfx.fillRect(120.0F, 179.0F, 93.0F, 18.0F);
                gfx.setColor(paletteYellow);
                gfx.fillRect(22.0F, 161.0F, 93.0F, 16.0F);
                gfx.fillRect(120.0F, 161.0F, 93.0F, 16.0F);
                gfx.fillRect(22.0F, 180.0F, 93.0F, 16.0F);
                gfx.fillRect(120.0F, 180.0F, 93.0F, 16.0F);
                gameData.imageSetMain.sprites[103].draw(gfx, 24.0F, 161.0F, gameData.imageSetMain.images, 0);
                gameData.imageSetMain.sprites[103].draw(gfx, 24.0F, 180.0F, gameData.imageSetMain.images, 2);
                gameData.imageSetMain.sprites[103].draw(gfx, 122.0F, 161.0F, gameData.imageSetMain.images, 1);
                gameData.imageSetMain.sprites[103].draw(gfx, 122.0F, 180.0F, gameData.imageSetMain.images, 3);
                gfx.setColor(GameState.colorGray);
                gfx.drawString("ｶｼﾞｭｱﾙ", 41.0F, 163.0F, 1);
                GameState.drawNumber(gfx, gameData.fontSet, 1, Integer.MAX_VALUE, player.getTotalVigor(), Integer.MAX_VALUE, 112, 164, 4);
                gfx.drawString("渋さ", 41.0F, 182.0F, 1);
                GameState.drawNumber(gfx, gameData.fontSet, 1, Integer.MAX_VALUE, player.getTotalCharm(), Integer.MAX_VALUE, 112, 183, 4);
                gfx.drawString("高級", 139.0F, 163.0F, 1);
                GameState.drawNumber(gfx, gameData.fontSet, 1, Integer.MAX_VALUE, player.getTotalFocus(), Integer.MAX_VALUE, 210, 164, 4);
                gfx.drawString("ｾｸｼｰ", 139.0F, 182.0F, 1);
                GameState.drawNumber(gfx, gameData.fontSet, 1, Integer.MAX_VALUE, player.getTotalWit(), Integer.MAX_VALUE, 210, 183, 4);
                gfx.setColor(GameState.colorBlue);
                gfx.drawString("来店", 23.0F, 204.0F, 1);
                // The localized pattern puts the visit count in placeholder <0> and greys the
                // trailing unit text through the <co> tag.
                TextBox.drawRich(gfx, StringUtil.format(translate("<0><co=8F8F8F>\u56de</co>"), String.valueOf(player.visitCount)), 88, 204, GameState.colorGray, 4);
                gfx.setColor(GameState.colorBlue);
                gfx.drawString("最高", 98.0F, 204.0F, 1);
                gfx.setColor(GameState.colorGray);
                TextBox.drawRich(gfx, BaseScene.format(translate("<0><co=8F8F8F>\u8cfc\u5165</co>"), BaseScene.formatMoney("\u5186", player.funds)), 216, 204, GameState.colorGray, 4);
                GameState.drawOverlay(gfx);
            } else {
                int rowY = 86;
                // At most 6 purchase rows are shown, matching the "last 6 kinds" caption. A
                // shorter history just draws fewer rows.
                for (int i = 0; i < 6 && i < player.recentMessages.size(); i++) {
                    // Each history entry is an Object[] of {game.data.Unit, Integer quantity, Integer
                    // unit price}. The casts below rely on that layout.
                    Object[] entry = (Object[]) player.recentMessages.elementAt(i);
                    game.data.Unit product = (game.data.Unit) entry[0];
                    Integer quantity = (Integer) entry[1];
                    Integer unitPrice = (Integer) entry[2];
                    gameData.imageSetMain.sprites[23].draw(gfx, 23.0F, rowY - 4, gameData.imageSetMain.images, product.dodge);
                    gfx.setColor(GameState.colorGray);
                    gfx.drawString(product.title, 41.0F, rowY, 1);
                    gameData.drawSpriteRow(gfx, quantity.intValue(), 10, 1, 115, rowY, 1);
                    // The row total is unitPrice × quantity in int arithmetic. For example, 1200 ×
                    // 3 gives 3600.
                    int total = unitPrice.intValue() * quantity.intValue();
                    gameData.drawNumber(gfx, gameData.fontSet, 8, Integer.MAX_VALUE, total, 46, 213, rowY, 4, true);
                    // Rows are 18 px apart, starting at y = 86.
                    rowY += 18;
                }

                Font smallFont = gfx.getFont();
                smallFont.setSize(12);
                gfx.setFont(smallFont);
                gfx.setColor(GameState.colorBlue);
                gfx.drawString("直近6種類までの購入履歴", 120.0F, 204.0F, 2);
                GameState.drawOverlay(gfx);
            }

            // The last Options value, 786432, is also the base id passed to the area.
            ButtonRenderer.addTouchArea(gfx, 12, 224, 79, 3, 120, 786432, HitShape.get(new int[]{2, 1, 786432}, 0));
        } else if (this.mode == 25) {
            gameData.drawTitledBox(gfx, 222, 183, 25, "お店の計画");
            gameData.drawFrame(gfx, 12, 78, 222, 201);
            int white = Graphics.rgb(255, 255, 255);
            int outerBorder = Graphics.rgb(209, 197, 191);
            int orangeBorder = Graphics.rgb(255, 219, 175);
            Graphics.rgb(237, 173, 113);
            int panelColor = Graphics.rgb(240, 230, 223);
            int rowColor = Graphics.rgb(211, 189, 163);
            int markColor = Graphics.rgb(255, 234, 188);
            int textBackColor = Graphics.rgb(255, 252, 252);
            int selectGreen = Graphics.rgb(36, 255, 41);
            int selectPaleGreen = Graphics.rgb(187, 255, 190);
            gfx.setColor(outerBorder);
            gfx.fillRect(16.0F, 82.0F, 202.0F, 113.0F);
            gfx.setColor(orangeBorder);
            gfx.fillRect(17.0F, 83.0F, 200.0F, 111.0F);
            gfx.setColor(panelColor);
            gfx.fillRect(17.0F, 84.0F, 200.0F, 109.0F);
            Font headerFont = gfx.getFont();
            headerFont.setSize(12);
            gfx.setFont(headerFont);
            gfx.setColor(GameState.colorBlue);
            gfx.drawString("対応前の計画", 61.0F, 63.0F, 1);
            gfx.setColor(GameState.colorGray);
            gfx.drawString(StringUtil.format(translate("<0>\u4ef6"), String.valueOf(staffList.size())), 179.0F, 63.0F, 4);
            GameState.drawOverlay(gfx);
            int y = 82;

            // The list view always has three slots. Slots past the end of staffList still draw an
            // empty background and advance y by 37, but get no touch area.
            for(int i = 0; i < 3; ++i) {
                // scrollOffset is the index of the plan shown in the first visible slot.
                int index = i + scrollOffset;
                gfx.setColor(rowColor);
                gfx.fillRect(17.0F, (float)(y + 1), 200.0F, 38.0F);
                gfx.setColor(white);
                gfx.drawRect(18.0F, (float)(y + 2), 21.0F, 35.0F);
                gfx.setColor(textBackColor);
                gfx.fillRect(42.0F, (float)(y + 2), 173.0F, 35.0F);
                if (index == cursor) {
                    gfx.setColor(GameState.colorHighlight);
                    gfx.fillRect(20.0F, (float)(y + 4), 18.0F, 33.0F);
                    gfx.fillRect(43.0F, (float)(y + 4), 170.0F, 15.0F);
                } else {
                    gfx.setColor(markColor);
                    gfx.fillRect(20.0F, (float)(y + 4), 18.0F, 33.0F);
                }

                gfx.setColor(panelColor);
                gfx.drawRect(41.0F, (float)(y + 2), 173.0F, 35.0F);
                if (index >= staffList.size()) {
                    y += 37;
                } else {
                    TaskNode plan = (TaskNode)staffList.elementAt(index);
                    // Assumes plan.targetId is a valid index into gameData.characters.
                    Character owner = gameData.characters[plan.targetId];
                    // The clip keeps the owner's figure inside the 24×28 portrait box on the left
                    // of the row.
                    gfx.setClip(18.0F, (float)(y + 2), 24.0F, 28.0F);
                    owner.drawFacing(gfx, 30, y + 37, 1);
                    gfx.clearClip();
                    if (index == cursor) {
                        gfx.setColor(GameState.colorSelected);
                    } else {
                        gfx.setColor(GameState.colorBlue);
                    }

                    gfx.drawString(plan.getDisplayTitle(), 46.0F, (float)(y + 6), 1);
                    // refresh() runs before state, type and cost are read, so the price text
                    // reflects current values.
                    plan.refresh();
                    String priceText;
                    // A plan in state 2 shows the "running now" text in the shortage colour,
                    // whatever its cost.
                    if (plan.state == 2) {
                        priceText = "現在実行中です";
                        gfx.setColor(GameState.colorWarn);
                    } else if (plan.type != 4 && plan.type != 6) {
                        if (plan.flags2 > 0) {
                            // The price turns the shortage colour when amounts[0] is below the
                            // cost.
                            if (gameData.playRecord.amounts[0] < plan.flags2) {
                                gfx.setColor(GameState.colorWarn);
                            } else {
                                gfx.setColor(GameState.colorBlue);
                            }

                            // Compact money formatting applies only when LocaleUtil.useFontRendering() is
                            // true and save flag 17 is 0.
                            if (LocaleUtil.useFontRendering() && gameData.saveData.values[17] == 0) {
                                priceText = GameState.formatMoneyA((long)plan.flags2);
                            } else {
                                priceText = BaseScene.formatMoney("\u5186", plan.flags2);
                            }
                        } else {
                            // Plans with no positive cost show no price text.
                            priceText = "";
                        }
                    } else {
                        int baseCost = gameData.findEarliestReady();
                        if (gameData.playRecord.amounts[0] < baseCost) {
                            gfx.setColor(GameState.colorWarn);
                        } else {
                            gfx.setColor(GameState.colorBlue);
                        }

                        // This price is shown in units of 10,000 using integer division, followed
                        // by a trailing "〜". For example, 125000 is shown as 12.
                        priceText = BaseScene.formatMoney("\u4e07\u5186", baseCost / 10000) + "〜";
                    }

                    Font priceFont = gfx.getFont();
                    priceFont.setSize(12);
                    gfx.setFont(priceFont);
                    gfx.drawString(priceText, 208.0F, (float)(y + 21), 4);
                    GameState.drawOverlay(gfx);
                    // The touch id is the absolute plan index with bit 131072 (0x20000) set, so
                    // the handler can get the index back by masking.
                    ButtonRenderer.addTouchArea(gfx, 11, 16, y, 200, 38, scrollOffset + i | 131072);
                    y += 37;
                }
            }

            // selectedSlot is the cursor's visible slot (0..2). The highlight is placed at 82 + 37
            // × slot, so the cursor must stay inside the visible window for the frame to land on a
            // row.
            int selectedSlot = cursor - scrollOffset;
            gfx.drawRect(38.0F, (float)(82 + 37 * selectedSlot - 1), 179.0F, 41.0F);
            gfx.setColor(selectPaleGreen);
            gfx.drawRect(39.0F, (float)(82 + 37 * selectedSlot), 177.0F, 39.0F);
            gfx.setColor(selectGreen);
            gfx.drawRect(40.0F, (float)(82 + 37 * selectedSlot + 1), 175.0F, 37.0F);
            gameData.imageSetMain.sprites[6].draw(gfx, 211.0F, (float)(82 + 37 * selectedSlot + 12), gameData.imageSetMain.images);
            Font hintFont = gfx.getFont();
            hintFont.setSize(12);
            gfx.setFont(hintFont);
            gfx.setColor(GameState.colorBlue);
            gfx.drawString("タッチで詳細を確認", 120.0F, 207.0F, 2);
            GameState.drawOverlay(gfx);
            ButtonRenderer.addTouchArea(gfx, 12, 224, 79, 3, 122, 262144, HitShape.get(new int[]{listSize, 3, 131072}, 0));
        } else {
            if (this.mode == 26) {
                gameData.drawTitledBox(gfx, 220, 180, 25, "アイテム");
                gameData.drawFrame(gfx, 18, 61, 219, 182);
                int y = 73;
                int cursorX = 0;
                int cursorY = 0;
                int rowsDrawn = 0;

                // At most two item rows are drawn from scrollOffset onward. The break after
                // rowsDrawn reaches 2 stops the loop.
                for(int row = scrollOffset; row < groups.length; ++row) {
                    int x = 28;

                    // x moves on by 37 px for each card. col is incremented at the end of the
                    // body, not in the for header.
                    for(int col = 0; col < groups[row].size(); x += 37) {
                        if (row == rowIndex && col == cellIndex) {
                            gameData.imageSetMain.sprites[65].draw(gfx, (float)x, (float)y, gameData.imageSetMain.images, 0);
                            cursorY = y;
                            cursorX = x;
                        } else {
                            gameData.imageSetMain.sprites[65].draw(gfx, (float)x, (float)y, gameData.imageSetMain.images, 1);
                        }

                        ScriptCommand item = (ScriptCommand)groups[row].elementAt(col);
                        gameData.drawItemCard(gfx, x, y, item);
                        GameState.drawNumber(gfx, gameData.fontSet, 8, 41, item.count, Integer.MAX_VALUE, x + 34, y + 32, 4);
                        if (item.ready) {
                            gameData.imageSetMain.sprites[74].draw(gfx, (float)(x - 1), (float)(y - 8), gameData.imageSetMain.images, 0);
                        }

                        // The item area id packs 851968 | row << 8 | col. With 8 bits for col,
                        // this assumes fewer than 256 items per row.
                        ButtonRenderer.addTouchArea(gfx, 3, x, y, 32, 40, 851968 | row << 8 | col, HitShape.get(16));
                        ++col;
                    }

                    y += 57;
                    ++rowsDrawn;
                    if (rowsDrawn >= 2) {
                        break;
                    }
                }

                Font smallFont = gfx.getFont();
                smallFont.setSize(12);
                gfx.setFont(smallFont);
                // Assumes rowIndex and cellIndex point at an existing item. An empty group would
                // throw here.
                ScriptCommand selected = (ScriptCommand)groups[rowIndex].elementAt(cellIndex);
                // cursorX and cursorY are taken from the loop above. If the selected cell is
                // scrolled out of view, the pointer is drawn at 0,0 plus the offset.
                gameData.imageSetMain.sprites[6].draw(gfx, (float)(cursorX + 32), (float)(cursorY + 16), gameData.imageSetMain.images);
                gfx.setColor(GameState.colorBlue);
                gfx.drawString(selected.name, 120.0F, 186.0F, 2);
                gfx.setColor(GameState.colorGray);
                gfx.drawString(selected.text, 120.0F, 202.0F, 2);
                GameState.drawOverlay(gfx);
                ButtonRenderer.addTouchArea(gfx, 12, 221, 61, 3, 122, 262144, HitShape.get(new int[]{listSize, 2, 1114112}, 0));
            } else {
                if (this.mode == 27) {
                    // The 1-based position is added to the title only when there is more than one
                    // staff member.
                    int position = staffList2.indexOf(selectedStaff);
                    String title = translate("\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7");
                    if (staffList2.size() > 1) {
                        position += 1;
                        title = title + " " + position + "/" + staffList2.size();
                    }

                    gameData.drawTitledBox(gfx, 220, 180, 25, title);
                    gameData.drawFrame(gfx, 18, 78, 220, 179);
                    if (staffList2.size() > 1) {
                        ButtonRenderer.drawArrow(gfx, 1, 44 - animTick % 20 / 5, 49, gameData.imageSetMain.sprites[4], 3, 16);
                        ButtonRenderer.drawArrow(gfx, 1, 193 + animTick % 20 / 5, 49, gameData.imageSetMain.sprites[4], 1, 18);
                    }

                    Character owner = selectedStaff.board;
                    // The clip keeps the portrait inside the header band, 52 px tall starting at y
                    // = 25.
                    gfx.setClip(0.0F, 25.0F, GameScreen.panelWidth, 52.0F);
                    Unit.drawSpriteLayers(gfx, 33, 88, selectedStaff.bodyIndex, selectedStaff.facing2, selectedStaff.capIndex, -1, 1, 1, 0);
                    gfx.clearClip();
                    Font nameFont = gfx.getFont();
                    nameFont.setSize(12);
                    gfx.setFont(nameFont);
                    gfx.setColor(GameState.colorGray);
                    gfx.drawString(StringUtil.format(translate("<0>\u3055\u3093"), owner.lastName), 45.0F, 64.0F, 1);
                    GameState.drawOverlay(gfx);
                    if (LocaleUtil.isJapanese()) {
                        gameData.imageSetMain.sprites[46].draw(gfx, 140.0F, 65.0F, gameData.imageSetMain.images, 0);
                        gameData.imageSetMain.sprites[59].draw(gfx, 178.0F, 58.0F, gameData.imageSetMain.images, 2);
                        gfx.setColor(GameState.colorBlue);
                        gfx.drawString("消費", 189.0F, 64.0F, 1);
                    } else {
                        gameData.imageSetMain.sprites[46].draw(gfx, 135.0F, 65.0F, gameData.imageSetMain.images, 0);
                        gameData.imageSetMain.sprites[59].draw(gfx, 173.0F, 58.0F, gameData.imageSetMain.images, 2);
                        gfx.setColor(GameState.colorBlue);
                        gfx.drawStyledText(TextStyle.parse("9, , +1"), "消費", 184.0F, 64.0F, 1);
                    }

                    int boxColor = Graphics.rgb(255, 255, 255);
                    int boxBorder = Graphics.rgb(217, 223, 231);
                    int labelBack = Graphics.rgb(236, 242, 248);
                    gfx.setColor(boxColor);
                    gfx.fillRect(17.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(68.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(119.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(170.0F, 182.0F, 50.0F, 18.0F);
                    gfx.setColor(boxBorder);
                    gfx.drawRect(17.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(68.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(119.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(170.0F, 182.0F, 49.0F, 17.0F);
                    gfx.setColor(labelBack);
                    if (LocaleUtil.isJapanese()) {
                        gfx.fillRect(19.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(70.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(121.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(172.0F, 184.0F, 24.0F, 14.0F);
                    } else {
                        gfx.fillRect(19.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(70.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(121.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(172.0F, 184.0F, 47.0F, 10.0F);
                    }

                    gfx.setColor(GameState.colorBlue);
                    if (LocaleUtil.isJapanese()) {
                        gfx.drawString("ｾﾝｽ ", 20.0F, 185.0F, 1);
                        gfx.drawString("ｶﾘｽﾏ ", 70.0F, 185.0F, 1);
                        gfx.drawString("補充 ", 121.0F, 185.0F, 1);
                        gfx.drawString("速さ ", 172.0F, 185.0F, 1);
                    } else {
                        gfx.drawStyledText(TextStyle.parse("8, +1, +2"), "ｾﾝｽ ", 20.0F, 182.0F, 1);
                        gfx.drawStyledText(TextStyle.parse("8, +1, +2"), "ｶﾘｽﾏ ", 70.0F, 182.0F, 1);
                        gfx.drawStyledText(TextStyle.parse("8, +1, +2"), "補充 ", 121.0F, 182.0F, 1);
                        gfx.drawStyledText(TextStyle.parse("8, +1, +2"), "速さ ", 172.0F, 182.0F, 1);
                    }

                    ButtonRenderer.addTouchArea(gfx, 12, 223, 79, 3, 97, 262144, HitShape.get(new int[]{owner.assignments.size(), 5, 131072}, 0));

                    // Up to 5 talent rows are shown. The row index is i + scrollOffset, so
                    // scrollOffset must leave enough entries after it for every drawn row to
                    // exist.
                    for(int i = 0; i < owner.assignments.size() && i < 5; ++i) {
                        int index = i + scrollOffset;
                        CharEntry entry = (CharEntry)owner.assignments.elementAt(index);
                        Stage talent = entry.host;
                        int level = entry.code;
                        if (index == cursor) {
                            gfx.setColor(GameState.colorHighlight);
                            gfx.fillRect(21.0F, (float)(82 + i * 19), 194.0F, 18.0F);
                        }

                        // The touch id is the absolute index with bit 131072 set, the same as the
                        // plan list.
                        ButtonRenderer.addTouchArea(gfx, 11, 18, 82 + i * 19, 202, 18, 131072 | index, HitShape.get(16));
                        gameData.imageSetMain.sprites[105].draw(gfx, 23.0F, (float)(83 + 19 * i), gameData.imageSetMain.images, talent.level);
                        gfx.setColor(GameState.colorGray);
                        gfx.drawString(talent.name, 41.0F, (float)(85 + 19 * i), 1);
                        // A level one past the last entry of levelCosts means the maximum. For
                        // example, with 3 costs, level 4 shows "max" and levels 1..3 show
                        // levelCosts[level-1].
                        if (level == talent.extraValues.length + 1) {
                            gfx.setColor(GameState.colorMax);
                            gfx.drawString("最大", 131.0F, (float)(85 + 19 * i), 1);
                        } else {
                            GameState.drawNumber(gfx, gameData.fontSet, 39, Integer.MAX_VALUE, level, Integer.MAX_VALUE, 146, 85 + 19 * i, 2);
                            int cost = talent.extraValues[level - 1];
                            int costStyle = 8;
                            // Style 32 marks a cost the current talent points cannot cover. Style
                            // 8 is the normal colour.
                            if (gameData.getStatD() < cost) {
                                costStyle = 32;
                            }

                            GameState.drawNumber(gfx, gameData.fontSet, costStyle, Integer.MAX_VALUE, cost, Integer.MAX_VALUE, 190, 86 + 19 * i, 2);
                        }

                        // Stat bonuses and the description are drawn only for the cursor row. The
                        // Japanese and other layouts use different positions.
                        if (index == cursor) {
                            if (LocaleUtil.isJapanese()) {
                                gameData.drawStatBonus(gfx, 44, 186, talent.spanX);
                                gameData.drawStatBonus(gfx, 95, 185, talent.gapY);
                                gameData.drawStatBonus(gfx, 146, 185, talent.gapX);
                                gameData.drawStatBonus(gfx, 197, 185, talent.spanY);
                            } else {
                                gameData.drawStatBonus(gfx, 41, 193, talent.spanX);
                                gameData.drawStatBonus(gfx, 92, 193, talent.gapY);
                                gameData.drawStatBonus(gfx, 143, 193, talent.gapX);
                                gameData.drawStatBonus(gfx, 194, 193, talent.spanY);
                            }

                            gameData.imageSetMain.sprites[6].draw(gfx, 220.0F, (float)(i * 19 + 79 + 11), gameData.imageSetMain.images);
                            Font descFont = gfx.getFont();
                            descFont.setSize(12);
                            gfx.setFont(descFont);
                            gfx.setColor(GameState.colorBlue);
                            gfx.drawString(talent.icon, 120.0F, 205.0F, 2);
                            GameState.drawOverlay(gfx);
                        }
                    }
                } else if (this.mode == 50) {
                    gameData.drawTitledBox(gfx, 220, 180, 25, "才能一覧");
                    gameData.drawFrame(gfx, 18, 78, 220, 179);
                    Character owner = selectedStaff.board;
                    gfx.setClip(0.0F, 25.0F, GameScreen.panelWidth, 52.0F);
                    Unit.drawSpriteLayers(gfx, 33, 88, selectedStaff.bodyIndex, selectedStaff.facing2, selectedStaff.capIndex, -1, 1, 1, 0);
                    gfx.clearClip();
                    gfx.setColor(GameState.colorGray);
                    gfx.drawString(StringUtil.format(translate("<0>\u3055\u3093"), owner.lastName), 45.0F, 64.0F, 1);
                    gameData.imageSetMain.sprites[46].draw(gfx, 140.0F, 65.0F, gameData.imageSetMain.images, 0);
                    gfx.setColor(GameState.colorBlue);
                    if (LocaleUtil.isJapanese()) {
                        gameData.imageSetMain.sprites[59].draw(gfx, 178.0F, 58.0F, gameData.imageSetMain.images, 2);
                        gfx.drawString("消費", 189.0F, 64.0F, 1);
                    } else {
                        gameData.imageSetMain.sprites[59].draw(gfx, 175.0F, 58.0F, gameData.imageSetMain.images, 2);
                        gfx.drawStyledText(TextStyle.parse("9, -3, +1"), "消費", 189.0F, 64.0F, 1);
                    }

                    int boxColor = Graphics.rgb(255, 255, 255);
                    int boxBorder = Graphics.rgb(217, 223, 231);
                    int labelBack = Graphics.rgb(236, 242, 248);
                    gfx.setColor(boxColor);
                    gfx.fillRect(17.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(68.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(119.0F, 182.0F, 50.0F, 18.0F);
                    gfx.fillRect(170.0F, 182.0F, 50.0F, 18.0F);
                    gfx.setColor(boxBorder);
                    gfx.drawRect(17.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(68.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(119.0F, 182.0F, 49.0F, 17.0F);
                    gfx.drawRect(170.0F, 182.0F, 49.0F, 17.0F);
                    gfx.setColor(labelBack);
                    if (LocaleUtil.isJapanese()) {
                        gfx.fillRect(19.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(70.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(121.0F, 184.0F, 24.0F, 14.0F);
                        gfx.fillRect(172.0F, 184.0F, 24.0F, 14.0F);
                    } else {
                        gfx.fillRect(19.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(70.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(121.0F, 184.0F, 47.0F, 10.0F);
                        gfx.fillRect(172.0F, 184.0F, 47.0F, 10.0F);
                    }

                    gfx.setColor(GameState.colorBlue);
                    if (LocaleUtil.isJapanese()) {
                        gfx.drawString("ｾﾝｽ ", 20.0F, 185.0F, 1);
                        gfx.drawString("ｶﾘｽﾏ ", 70.0F, 185.0F, 1);
                        gfx.drawString("補充 ", 121.0F, 185.0F, 1);
                        gfx.drawString("速さ ", 172.0F, 185.0F, 1);
                    } else {
                        gfx.drawStyledText(TextStyle.parse("8, +1, +2"), "ｾﾝｽ ", 20.0F, 182.0F, 1);
                        gfx.drawStyledText(TextStyle.parse("8, +1, +2"), "ｶﾘｽﾏ ", 70.0F, 182.0F, 1);
                        gfx.drawStyledText(TextStyle.parse("8, +1, +2"), "補充 ", 121.0F, 182.0F, 1);
                        gfx.drawStyledText(TextStyle.parse("8, +1, +2"), "速さ ", 172.0F, 182.0F, 1);
                    }

                    ButtonRenderer.addTouchArea(gfx, 12, 223, 79, 3, 97, 262144, HitShape.get(new int[]{listedEntries.size(), 5, 131072}, 0));

                    // Same five-row window and scrollOffset rule as the level-up list, applied to
                    // listedEntries.
                    for(int i = 0; i < listedEntries.size() && i < 5; ++i) {
                        int index = i + scrollOffset;
                        Stage talent = (Stage)listedEntries.elementAt(index);
                        if (index == cursor) {
                            gfx.setColor(GameState.colorHighlight);
                            gfx.fillRect(21.0F, (float)(82 + i * 19), 194.0F, 18.0F);
                        }

                        ButtonRenderer.addTouchArea(gfx, 11, 21, 82 + i * 19, 194, 18, scrollOffset + i | 131072, HitShape.get(16));
                        gameData.imageSetMain.sprites[105].draw(gfx, 23.0F, (float)(83 + 19 * i), gameData.imageSetMain.images, talent.level);
                        gfx.setColor(GameState.colorGray);
                        gfx.drawString(talent.name, 41.0F, (float)(85 + 19 * i), 1);
                        if (index == cursor) {
                            if (LocaleUtil.isJapanese()) {
                                gameData.drawStatBonus(gfx, 44, 186, talent.spanX);
                                gameData.drawStatBonus(gfx, 95, 185, talent.gapY);
                                gameData.drawStatBonus(gfx, 146, 185, talent.gapX);
                                gameData.drawStatBonus(gfx, 197, 185, talent.spanY);
                            } else {
                                gameData.drawStatBonus(gfx, 41, 193, talent.spanX);
                                gameData.drawStatBonus(gfx, 92, 193, talent.gapY);
                                gameData.drawStatBonus(gfx, 143, 193, talent.gapX);
                                gameData.drawStatBonus(gfx, 194, 193, talent.spanY);
                            }

                            gameData.imageSetMain.sprites[6].draw(gfx, 220.0F, (float)(i * 19 + 79 + 11), gameData.imageSetMain.images);
                            gfx.setColor(GameState.colorBlue);
                            gfx.drawString(talent.icon, 120.0F, 205.0F, 2);
                        }
                    }
                } else if (this.mode == 28) {
                    drawLabels(gfx);
                } else if (this.mode == 29) {
                    paintResult(gfx);
                } else if (this.mode == 30) {
                    drawSalesPage(gfx);
                } else if (this.mode == 31) {
                    drawExpansionPage(gfx);
                } else if (this.mode == 32) {
                    drawMessagePage(gfx);
                } else if (this.mode == 33 || this.mode == 51 || this.mode == 52 || this.mode == 62) {
                    drawRevealPanel(gfx);
                } else if (this.mode == 57) {
                    drawJobPanel(gfx);
                } else if (this.mode == 34) {
                    drawPlanDetail(gfx);
                } else if (this.mode == 35) {
                    drawPage(gfx);
                } else if (this.mode == 36) {
                    drawMemberInfo(gfx);
                } else if (this.mode == 37) {
                    drawTradeDetail(gfx);
                } else if (this.mode == 38) {
                    drawBonus(gfx);
                } else if (this.mode == 39) {
                    drawIntimacyDialog(gfx);
                } else if (this.mode == 40 || this.mode == 61) {
                    drawStorePanel(gfx);
                } else if (this.mode == 41) {
                    drawForecastPanel(gfx);
                } else if (this.mode == 42) {
                    showCharacterSelect(gfx);
                } else if (this.mode == 44) {
                    drawRankingPage(gfx);
                } else if (this.mode == 45) {
                    showProfitTable(gfx);
                } else if (this.mode == 46) {
                    showAchievements(gfx);
                } else if (this.mode == 47) {
                    drawSalaryPanel(gfx);
                } else if (this.mode == 53) {
                    drawStoreSettings(gfx);
                } else if (this.mode == 10) {
                    drawPriceSummary(gfx);
                } else if (this.mode == 55) {
                    drawCustomerInfo(gfx);
                } else if (this.mode == 60) {
                    drawBuyPanel(gfx);
                } else if (this.mode == 63) {
                    drawJobList(gfx);
                } else if (this.mode == 64) {
                    drawJobDetail(gfx);
                } else if (this.mode == 67) {
                    drawRegistration(gfx);
                } else if (this.mode == 68) {
                    drawHeader(gfx);
                } else if (this.mode == 69) {
                    drawMessage(gfx, font);
                } else if (this.mode == 70) {
                    drawEntryPanel(gfx, font);
                } else if (this.mode == 71) {
                    drawDialog(gfx);
                } else if (this.mode == 72) {
                    drawScreen2(gfx);
                } else if (this.mode == 73) {
                    gameData.drawTitledBox(gfx, 220, 180, 25, "新発見");
                    gameData.drawFrame(gfx, 18, 76, 220, 196);
                    gfx.setColor(GameState.colorGray);
                    gfx.drawString("アイテム完成", 120.0F, 63.0F, 2);
                    buttons[0].sprites[0].draw(gfx, 28.0F, 81.0F, buttons[0].images, 0);
                    buttons[0].sprites[5].draw(gfx, 84.0F, 85.0F, buttons[0].images, 0);
                    Machine displayMachine = gameData.fixtures[60];
                    // The machine is placed relative to half its bounds height. bounds()[3] is
                    // used as the height here.
                    int baseY = displayMachine.currentPattern()[3] / 2 + 97 + 7 + 15;
                    int baseX;
                    // Machines with both bonusB and bonusC equal to 1 are drawn further left. The
                    // others sit 7 px higher and further right.
                    if (displayMachine.bonusC == 1 && displayMachine.bonusB == 1) {
                        baseX = 78;
                    } else {
                        baseY -= 7;
                        baseX = 98;
                    }

                    gfx.setClip(0.0F, 0.0F, 240.0F, 153.0F);
                    displayMachine.draw(gfx, baseX, baseY + 6);
                    gfx.clearClip();
                    gameData.imageSetMain.sprites[52].draw(gfx, (float)(baseX - 1 + 22), (float)(baseY - 18 - 12 + 6), gameData.imageSetMain.images, 0);
                    GameState.drawSprite(gfx, baseX + 29, baseY - 15 + 6, gameData.tabInfo.sprites[Character.shoePalette[2]], gameData.tabInfo.images[player.savedFocus], 0);
                    // Up to tick 32 a static pair of sprites is drawn. After that a 5-frame
                    // sparkle cycles every 5 ticks. For example, tick 47 gives frame (15 / 5) % 5
                    // = 3.
                    if (animTick < 32) {
                        gameData.imageSetMain.sprites[3].draw(gfx, 177.0F, 158.0F, gameData.imageSetMain.images, 0, 0);
                        gameData.imageSetMain.sprites[72].draw(gfx, 48.0F, 158.0F, gameData.imageSetMain.images, 0, 1);
                    } else {
                        int sparkleFrame = (animTick - 32) / 5 % 5;
                        gameData.imageSetMain.sprites[95].draw(gfx, 177.0F, 158.0F, gameData.imageSetMain.images, sparkleFrame, 2);
                        gameData.imageSetMain.sprites[95].draw(gfx, 177.0F, 158.0F, gameData.imageSetMain.images, sparkleFrame, 0);
                        gameData.imageSetMain.sprites[96].draw(gfx, 48.0F, 158.0F, gameData.imageSetMain.images, sparkleFrame, 2);
                        gameData.imageSetMain.sprites[96].draw(gfx, 48.0F, 158.0F, gameData.imageSetMain.images, sparkleFrame, 1);
                    }

                    gameData.imageSetMain.sprites[65].draw(gfx, 104.0F, 77.0F, gameData.imageSetMain.images, 0);
                    gameData.drawItemCard(gfx, 104, 77, clothesInfo);
                    // The flash plays during ticks 22..31, advancing one frame every 2 ticks,
                    // which gives frames 0..4.
                    if (animTick >= 22 && animTick < 32) {
                        int flashFrame = (animTick - 22) / 2;
                        gameData.imageSetMain.sprites[71].draw(gfx, 119.0F, 90.0F, gameData.imageSetMain.images, flashFrame);
                    }

                    // The text appears after tick 10. Its clip grows one line per tick until
                    // revealTick reaches 32.
                    if (animTick > 10) {
                        int revealTick = animTick - 10;
                        if (revealTick < 32) {
                            gfx.setClip(0.0F, 0.0F, GameScreen.panelWidth, 159 + revealTick);
                        }

                        gfx.setColor(GameState.colorGray);
                        // The order of placeholder arguments depends on locale, so the item name
                        // and room name swap lines when names come first.
                        if (LocaleUtil.useFontRendering()) {
                            gfx.drawString(StringUtil.format(translate("<0> アイデア室で"), clothesInfo.name), 120.0F, 163.0F, 2);
                            gfx.drawString(StringUtil.format(translate("ｱｲﾃﾑ<0>が完成"), Board.sectionNames[roomIndex]), 120.0F, 179.0F, 2);
                        } else {
                            gfx.drawString(StringUtil.format(translate("<0> アイデア室で"), Board.sectionNames[roomIndex]), 120.0F, 163.0F, 2);
                            gfx.drawString(StringUtil.format(translate("ｱｲﾃﾑ<0>が完成"), clothesInfo.name), 120.0F, 179.0F, 2);
                        }

                        gfx.clearClip();
                        // The confirm button and confirm mode are enabled only after the reveal
                        // has fully finished.
                        if (revealTick >= 32) {
                            gfx.setColor(GameState.colorHighlight);
                            gfx.fillRect(99.0F, 201.0F, 40.0F, 16.0F);
                            gfx.setColor(GameState.colorGray);
                            gfx.drawString("了解", 120.0F, 203.0F, 2);
                            gameData.imageSetMain.sprites[6].draw(gfx, 145.0F, 209.0F, gameData.imageSetMain.images);
                            ButtonRenderer.enable(2);
                        }
                    }
                } else if (this.mode == 75) {
                    gameData.drawTitledBox(gfx, 222, 180, 25, StringUtil.format(translate("配置相性図鑑 全<0>件"), String.valueOf(buyList.size())));
                    gameData.drawFrame(gfx, 13, 62, 222, 201);
                    ButtonRenderer.addTouchArea(gfx, 12, 225, 63, 3, 138, 262144, HitShape.get(new int[]{buyList.size(), 5, 131072}, 0));
                    int lineColor = Graphics.rgb(219, 227, 228);

                    for(int i = 0; i < 5; ++i) {
                        int rowY = 65 + i * 26;
                        gfx.setColor(lineColor);
                        gfx.drawLine(16.0F, (float)(rowY + 26), 213.0F, (float)(rowY + 26));
                        // The collection list shows 5 rows of 26 px. Rows past the end of buyList
                        // draw only the separator line.
                        int index = i + scrollOffset;
                        if (index < buyList.size()) {
                            MapEvent event = (MapEvent)buyList.elementAt(index);
                            int slotFrame = 0;
                            if (index != cursor) {
                                slotFrame = 1;
                            }

                            // Undiscovered entries always use frame 2, even on the cursor row, and
                            // their product names are hidden behind "？？？？？".
                            if (!event.enabled) {
                                slotFrame = 2;
                            }

                            gameData.imageSetMain.sprites[41].draw(gfx, 17.0F, (float)rowY, gameData.imageSetMain.images, slotFrame);
                            gameData.fontSet.sprites[16].draw(gfx, 46.0F, (float)(rowY + 9), gameData.fontSet.images, 0);
                            gameData.imageSetMain.sprites[41].draw(gfx, 57.0F, (float)rowY, gameData.imageSetMain.images, slotFrame);
                            if (event.enabled) {
                                // Uses the first id of each productIds pair to look up the game.data.Unit
                                // in gameData.clothes.
                                game.data.Unit first = gameData.clothes[event.positions[0][0]];
                                gameData.imageSetMain.sprites[23].draw(gfx, 22.0F, (float)(rowY + 6), gameData.imageSetMain.images, first.dodge);
                                game.data.Unit second = gameData.clothes[event.positions[1][0]];
                                gameData.imageSetMain.sprites[23].draw(gfx, 62.0F, (float)(rowY + 6), gameData.imageSetMain.images, second.dodge);
                                if (index == cursor) {
                                    gfx.setColor(GameState.colorBlue);
                                    gfx.drawString(first.title, 13.0F, 205.0F, 1);
                                    gfx.drawString(second.title, 121.0F, 205.0F, 1);
                                }
                            } else if (index == cursor) {
                                gfx.setColor(GameState.colorMuted);
                                gfx.drawString("？？？？？", 13.0F, 205.0F, 1);
                                gfx.drawString("？？？？？", 121.0F, 205.0F, 1);
                            }

                            gfx.setColor(GameState.colorBlue);
                            gfx.drawString(event.name, 87.0F, (float)(rowY + 7), 1);
                            if (event.active) {
                                gameData.imageSetMain.sprites[74].draw(gfx, 17.0F, (float)(rowY + 1), gameData.imageSetMain.images, 0);
                            }

                            // A non-negative costs[index] marks the entry as already placed. costs
                            // must be at least as long as buyList.
                            if (costs[index] >= 0) {
                                gfx.setColor(GameState.colorMuted);
                                gfx.drawString("設置済", 217.0F, (float)(rowY + 7), 4);
                            }

                            if (index == cursor) {
                                gameData.imageSetMain.sprites[6].draw(gfx, 219.0F, (float)(rowY + 15), gameData.imageSetMain.images);
                            }

                            ButtonRenderer.addTouchArea(gfx, 11, 16, rowY, 197, 26, 131072 | scrollOffset + i);
                        }
                    }
                }
            }
        }
    }

    // ================================================================
    // 商品画面 描画メインディスパッチ
    // ================================================================
    private void drawScreen(Graphics g) {
        g.getFont();

        // Each mode draws a different panel; any mode not listed here falls through to drawFrame,
        // including the mode 32 that create() sets.
        if (mode == 17) {
            // ---- イベント ----
            gameData.drawTitledBox(g, 222, 183, 25, translate("イベント"));
            gameData.drawFrame(g, 18, 61, 219, 198);
            // The entry for the current page picks one of four animation kinds (0 to 3), so
            // pageIndex must stay inside hourlyIncome.
            int gQ = hourlyIncome[pageIndex];
            // animTick counts frames since the page opened, and every timed effect below reads it.
            // It is bumped once per draw call, so the timing follows the redraw rate.
            animTick++;
            if (gQ == 0) {
                buttons[gQ].sprites[0].draw(g, 29f, 70f, buttons[gQ].images, blinkTick);
                // blinkTick wraps at the frame count of the page's animation, so it always stays a
                // valid frame index.
                blinkTick = (blinkTick + 1) % buttons[gQ].sprites[0].getFrameCount();
                // blinkTick / 2 % 15 moves the side frames at half the blink speed and loops them
                // over 15 patterns.
                gameData.imageSetMain.sprites[97].draw(g, 48f, 147f, gameData.imageSetMain.images, blinkTick / 2 % 15);
                gameData.imageSetMain.sprites[99].draw(g, 191f, 147f, gameData.imageSetMain.images, blinkTick / 2 % 15);
            } else if (gQ == 1) {
                buttons[gQ].sprites[0].draw(g, 29f, 70f, buttons[gQ].images, blinkTick);
                blinkTick = (blinkTick + 1) % buttons[gQ].sprites[0].getFrameCount();
                // blinkTick / 16 % 2 toggles the side frames between two patterns every 16 blink
                // steps.
                gameData.imageSetMain.sprites[98].draw(g, 48f, 147f, gameData.imageSetMain.images, blinkTick / 16 % 2);
                gameData.imageSetMain.sprites[100].draw(g, 191f, 147f, gameData.imageSetMain.images, blinkTick / 16 % 2);
            } else if (gQ == 2) {
                buttons[gQ].sprites[0].draw(g, 29f, 70f, buttons[gQ].images, blinkTick);
            } else if (gQ == 3) {
                int xQ = animTick * 22;
                // The fade rises by 22 per frame and is capped at 255, so it reaches full after 12
                // frames (12 * 22 = 264). Any page after the first starts at full opacity with no
                // fade.
                if (xQ > 255 || pageIndex > 0) xQ = 255;
                // The blend mode is only set when flags[1] is 1, and the matching reset at the end
                // of this branch checks the same flag. The two checks must stay in step, or later
                // drawing stays blended.
                if (gameData.playRecord.values[1] == 1) g.setBlend(0, xQ, 0);
                buttons[gQ].sprites[0].draw(g, 29f, 70f, buttons[gQ].images, blinkTick);
                buttons[gQ].sprites[3].draw(g, 29f, 70f, buttons[gQ].images, 0);
                blinkTick = (blinkTick + 1) % buttons[gQ].sprites[0].getFrameCount();
                gameData.imageSetMain.sprites[65].draw(g, 103f, 92f, gameData.imageSetMain.images, 0);
                if (pageIndex == 0) {
                    gameData.imageSetMain.sprites[3].draw(g, 177f, 148f, gameData.imageSetMain.images, 0, 0);
                    gameData.imageSetMain.sprites[72].draw(g, 48f, 148f, gameData.imageSetMain.images, 0, 1);
                } else {
                    // All four side layers share one pattern that advances every 5 frames and
                    // loops over 5 patterns.
                    int patQ = animTick / 5 % 5;
                    gameData.imageSetMain.sprites[95].draw(g, 177f, 148f, gameData.imageSetMain.images, patQ, 2);
                    gameData.imageSetMain.sprites[95].draw(g, 177f, 148f, gameData.imageSetMain.images, patQ, 0);
                    gameData.imageSetMain.sprites[96].draw(g, 48f, 148f, gameData.imageSetMain.images, patQ, 2);
                    gameData.imageSetMain.sprites[96].draw(g, 48f, 148f, gameData.imageSetMain.images, patQ, 1);
                    int yQ;
                    // The bounce table has 12 entries and is only read while animTick < 12, so the
                    // index stays in range. From then on the sprite rests at y = 91.
                    if (animTick < 12 && pageIndex == 1) {
                        int[] dyQ = { -14, -9, -4, 1, 7, 9, 16, 20, 22, 22, 21, 21 };
                        // For example, at animTick 0 the sprite is at 70 - 14 = 56, and at
                        // animTick 8 it is at 92, near the resting value.
                        yQ = 70 + dyQ[animTick];
                    } else yQ = 91;
                    // The clip keeps the bouncing sprite inside the picture area, so it does not
                    // spill over the text box while it is above its resting spot.
                    g.setClip(0f, 70f, GameScreen.panelWidth, 80f);
                    gameData.imageSetMain.sprites[1].draw(g, 111f, yQ, gameData.imageSetMain.images, activeUnit.amount);
                    g.clearClip();
                    // These are four overlapping sparkle bursts, each 16 frames long and stepping
                    // one pattern every 4 frames. They start at frames 22, 30, 50 and 62, and the
                    // last one ends before frame 78, which is when the confirm button appears.
                    if (animTick > 22) {
                        if (animTick < 38) gameData.imageSetMain.sprites[71].draw(g, 120f, 115f, gameData.imageSetMain.images, (animTick - 22) / 4);
                        if (animTick > 30 && animTick < 46) gameData.imageSetMain.sprites[71].draw(g, 110f, 125f, gameData.imageSetMain.images, (animTick - 30) / 4);
                        if (animTick > 50 && animTick < 66) gameData.imageSetMain.sprites[71].draw(g, 130f, 110f, gameData.imageSetMain.images, (animTick - 50) / 4);
                        if (animTick > 62 && animTick < 78) gameData.imageSetMain.sprites[71].draw(g, 115f, 110f, gameData.imageSetMain.images, (animTick - 62) / 4);
                    }
                }
                if (gameData.playRecord.values[1] == 1) g.setBlend(0, 255, 0);
            }

            // The text box is revealed downward at 3 px per frame. It is fully shown once the clip
            // height passes 44, which takes 15 frames.
            int heightQ = animTick * 3;
            g.setClip(24f, 150f, 192f, heightQ);
            g.setColor(GameState.colorGray);
            if (LocaleUtil.isJapanese())
                TextBox.drawWrapped(g, titles[pageIndex], 28f, 150f, 182f, 44f, Graphics.rgb(37, 35, 54), 4, 34);
            else {
                TextBox acQ = new TextBox(false);
                acQ.setPadding(10); acQ.reset(); acQ.setSize(192f, 44f); acQ.setAlign(4);
                acQ.setTextColor(Graphics.rgb(37, 35, 54)); acQ.setText(titles[pageIndex]); acQ.layout();
                acQ.draw(g, 24f, 149f);
            }

            // From here on the clip limits the character and backlog drawing to the picture area.
            g.setClip(30f, 70f, 178f, 79f);
            if (gQ == 0 || gQ == 1) {
                int[] wQ;
                if (gQ == 0) {
                    wQ = new int[] { 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
                    // animTick * 3 is a multiple of 70 only when animTick is a multiple of 70. So
                    // every 70 frames all offsets go back to 0 and the wave restarts. The 34-step
                    // table, read at half speed, lasts 68 frames.
                    if (heightQ % 70 == 0) for (int i2Q = 0; i2Q < animOffsets.length; i2Q++) animOffsets[i2Q] = 0;
                } else {
                    wQ = new int[] { 0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3 };
                    // This is the same reset for the second table. It happens every 46 frames,
                    // while the 25-step table read at half speed would last 50 frames, so the last
                    // few steps are cut off.
                    if (heightQ % 46 == 0) for (int i2Q = 0; i2Q < animOffsets.length; i2Q++) animOffsets[i2Q] = 0;
                }
                for (int i2Q = 0; i2Q < animOffsets.length; i2Q++) {
                    int aQ = wQ[0];
                    if (animOffsets[i2Q] >= 0)
                        aQ = wQ.length > animOffsets[i2Q] / 2 ? wQ[animOffsets[i2Q] / 2] : wQ[wQ.length - 1];
                    if (gQ == 0) {
                        // Sprites are 48 px apart starting at x = 72. The table value is added to
                        // the base height, so each one bobs on its own offset.
                        buttons[gQ].sprites[1].draw(g, i2Q * 48 + 72, (aQ + 85) + 12, buttons[gQ].images, i2Q);
                    } else {
                        buttons[gQ].sprites[1].draw(g, i2Q * 48 + 72, (aQ + 90) + 12, buttons[gQ].images, i2Q);
                    }
                    animOffsets[i2Q]++;
                }
            } else if (gQ == 2) {
                GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, level, 49, 120, 77, 2);
                // At most 10 backlog entries are drawn. An empty backlog draws none.
                for (int i2Q = 0; i2Q < 10 && i2Q < gameData.shopCustomers.size(); i2Q++) {
                    Unit entryQ = (Unit) gameData.shopCustomers.elementAt(i2Q);
                    // Entries fan out from x = 110 in both directions. Odd indices go right and
                    // even ones go left: index 1 is at 128, index 2 at 92, index 3 at 146.
                    int xqQ = (i2Q + 1) / 2 * 18;
                    Unit.drawSpriteLayers(g, (i2Q % 2 == 1 ? 1 : -1) * xqQ + 110, 131,
                        entryQ.bodyIndex, entryQ.facing2, entryQ.capIndex, -1, 2, 0, 0);
                }
            }
            g.clearClip();

            if (gQ == 3) {
                if (pageIndex == 1) {
                    // On the second page of kind 3, the confirm button only appears after the last
                    // sparkle burst, at frame 78.
                    if (animTick >= 78) {
                        g.setColor(GameState.colorFill); g.fillRect(100f, 202f, 40f, 16f);
                        g.setColor(GameState.colorGray); g.drawString("了解", 120f, 204f, 2);
                        gameData.imageSetMain.sprites[10].draw(g, 203f, 188f, gameData.imageSetMain.images);
                        gameData.imageSetMain.sprites[6].draw(g, 143f, 210f, gameData.imageSetMain.images);
                        ButtonRenderer.enable(2);
                    }
                } else if (animTick >= 17) {
                    gameData.imageSetMain.sprites[10].draw(g, 203f, 188f, gameData.imageSetMain.images);
                    ButtonRenderer.enable(2);
                }
            } else {
                if (animTick >= 17) {
                    gameData.imageSetMain.sprites[10].draw(g, 203f, 188f, gameData.imageSetMain.images);
                    ButtonRenderer.enable(2);
                }
                // The confirm button is only added on the last page. Earlier pages show just the
                // forward marker.
                if (animTick >= 17 && pageIndex >= hourlyIncome.length - 1) {
                    g.setColor(GameState.colorFill); g.fillRect(100f, 202f, 40f, 16f);
                    g.setColor(GameState.colorGray); g.drawString("了解", 120f, 204f, 2);
                    gameData.imageSetMain.sprites[6].draw(g, 143f, 210f, gameData.imageSetMain.images);
                    ButtonRenderer.enable(2);
                }
            }

        } else if (mode == 18) {
            // ---- キグルミ通信 ----
            Font fontMain = g.getFont();
            fontMain.setSize(12);
            g.setFont(fontMain);
            // triQ[4] gives the top of the list area that layoutSlots laid out. The scrolled text
            // below is placed against it.
            int[] triQ = layoutSlots(g, translate("キグルミ通信"), 4, pageIndex, cursorCount);
            GameState.drawOverlay(g);
            g.setColor(GameState.colorBlue);
            drawPanel.sprites[0].draw(g, 27f, 62f, drawPanel.images, 0);
            g.setColor(GameState.colorCream);
            if (LocaleUtil.isJapanese())
                g.drawString(description, 120f, 68f, 2);
            else
                g.drawStyledText(TextStyle.parse("9, , +1"), description, 120f, 68f, 2);
            // Each page scrolls the text by 6 lines of 18 px, so page 2 starts 216 px down.
            cursorWidget.drawScrolled(g, 41f, triQ[4] + 9, pageIndex * 18 * 6);
            ButtonRenderer.enable(2);
        } else if (mode == 19) {
            // ------------------------------------------------------------
            // モード19: 商品入れ替え確認
            // ------------------------------------------------------------
            gameData.drawTitledBox(g, 210, 132, 0, translate("商品を入れ替え"));
            gameData.drawFrame(g, 26, 95, 213, 158);
            if (gameData.currentFloor == 0) {
                // A depth of 0 is drawn through a fixed call with the value 1 instead of using the
                // depth itself.
                GameState.drawNumber(g, gameData.fontSet, 23, 20, 1L, 21, 52, 79, 4);
            } else {
                GameState.drawNumber(g, gameData.fontSet, 23, Integer.MAX_VALUE, gameData.currentFloor, 21, 52, 79, 4);
            }
            gameData.imageSetMain.sprites[23].draw(g, 70f, 77f, gameData.imageSetMain.images, currentItemType.dodge);
            g.setColor(GameState.colorGray);
            g.drawString(currentItemType.title, 90f, 81f, 1);
            TextBox.drawWrapped(g, translate("商品を\n入れ替えますか？"), 26f, 100f, 187f, 58f,
                 Graphics.rgb(6, 6, 6), 6, 34);
            g.setColor(GameState.colorFill);
            g.fillRect(85f, 162f, 70f, 18f);
            g.setColor(GameState.colorGray);
            g.drawString("入れ替える", 120f, 165f, 2);

            ButtonRenderer.addTouchArea(g, 2, 70, 150, 100, 40, 0);

        } else if (mode == 20) {
            // ------------------------------------------------------------
            // モード20: 商品の仕入れ設定
            // ------------------------------------------------------------
            gameData.drawTitledBox(g, 220, 180, 25, "商品の仕入れ設定");
            gameData.drawFrame(g, 16, 78, 224, 203);

            Cell refQ = gameData.cursorCell;
            Machine devQ = refQ.machine;
            game.data.Unit aiQ = refQ.occupant;
            if (refQ.board.priority == 0) {
                GameState.drawNumber(g, gameData.fontSet, 23, 20, 1L, 21, 40, 62, 4);
            } else {
                GameState.drawNumber(g, gameData.fontSet, 23, Integer.MAX_VALUE, refQ.board.priority, 21, 40, 62, 4);
            }

            int shadeQ = Graphics.rgb(211, 234, 255);
            int faceQ = Graphics.rgb(243, 249, 255);
            g.setColor(shadeQ); g.fillRect(24f, 83f, 64f, 60f);
            g.setColor(faceQ);  g.drawRect(25f, 84f, 61f, 57f);
            g.setColor(shadeQ); g.drawRect(24f, 144f, 190f, 54f);
            g.setColor(faceQ);  g.drawRect(25f, 145f, 188f, 52f);
            g.setColor(shadeQ); g.drawLine(24f, 163f, 214f, 163f);

            int accentQ = Graphics.rgb(164, 181, 204);
            int barOffQ = Graphics.rgb(234, 244, 255);
            int barOnQ = Graphics.rgb(192, 221, 255);
            // This value is computed and then discarded, so it has no effect on drawing.
            Graphics.rgb(145, 208, 249);
            g.setColor(accentQ);
            g.drawRect(90f, 84f, 124f, 18f);
            g.drawRect(90f, 102f, 124f, 18f);
            g.drawRect(90f, 120f, 124f, 18f);
            g.setColor(barOnQ);
            g.fillRect(91f, 85f, 47f, 16f);
            g.fillRect(91f, 103f, 47f, 16f);
            g.fillRect(91f, 121f, 47f, 16f);
            g.setColor(barOffQ);
            g.drawRect(91f, 85f, 47f, 16f);
            g.drawRect(91f, 103f, 47f, 16f);
            g.drawRect(91f, 121f, 47f, 16f);

            int[] pt0Q = devQ.currentPattern();
            // The machine is centred in the 64 px preview box using half its pattern width. For
            // example, a width of 30 gives x = 36 - 15 + 7 = 28.
            int x0Q = 36 - pt0Q[2] / 2 + 7;
            int y0Q = (pt0Q[3] / 2) + 97 + 7;
            devQ.draw(g, x0Q, y0Q);

            gameData.imageSetMain.sprites[23].draw(g, 43f, 61f, gameData.imageSetMain.images, aiQ.dodge);

            if (cursor == 0) {
                g.setColor(GameState.colorFill); g.fillRect(60f, 62f, 76f, 15f);
            }
            g.setColor(GameState.colorGray);
            g.drawString(aiQ.title, 62f, 65f, 1);

            if (cursor == 0) gameData.imageSetMain.sprites[6].draw(g, 139f, 70f, gameData.imageSetMain.images);

            gameData.imageSetMain.sprites[104].draw(g, 154f, 61f, gameData.imageSetMain.images, aiQ.stage.type);
            gameData.imageSetMain.drawFrame(g, 171f, 64f, 34, 0);
            // Progress is in per-mille. It is shown full (1000) only once selected runs past the
            // last stage amount. Otherwise it is capped at 950, so a stage in progress never looks
            // complete.
            int grQ = 1000;
            if (aiQ.stage.selected < aiQ.stage.amounts.length) {
                // For example, 3 tries against an amount of 4 gives 750. 5 tries against 4 gives
                // 1250, which is then capped to 950.
                grQ = aiQ.stage.tries * 1000 / aiQ.stage.amounts[aiQ.stage.selected];
                if (grQ > 950) grQ = 950;
            }
            GameState.drawGauge(g, 171, 64, gameData.imageSetMain.sprites[34], gameData.imageSetMain.images, 2, grQ, 1000);

            g.setColor(GameState.colorBlue);
            g.drawString("在庫", 113f, 87f, 2);
            g.drawString("価格", 113f, 105f, 2);
            g.drawString("仕入値", 113f, 123f, 2);

            // The first format argument changes when stock is 0, so an empty stock is drawn
            // differently from a counted one.
            int maxDigQ = refQ.storeStock == 0 ? 32 : 8;
            GameState.drawNumber(g, gameData.fontSet, maxDigQ, Integer.MAX_VALUE, refQ.storeStock, Integer.MAX_VALUE, 179, 88, 4);
            gameData.fontSet.sprites[31].draw(g, 180f, 88f, gameData.fontSet.images, 0);
            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, refQ.cost, Integer.MAX_VALUE, 189, 88, 1);

            g.setColor(GameState.colorGray);
            g.drawString(formatMoney("円", refQ.price(true)), 212f, 105f, 4);
            g.drawString(formatMoney("円", aiQ.getEffectiveMax()), 212f, 123f, 4);

            int moneyDigQ = GameState.stockRank(refQ.cost);
            gameData.imageSetMain.sprites[109].draw(g, 141f, 87f, gameData.imageSetMain.images, moneyDigQ);
            int priceDigQ = GameState.priceRank(refQ.price(true));
            gameData.imageSetMain.sprites[109].draw(g, 141f, 105f, gameData.imageSetMain.images, priceDigQ);
            int costDigQ = GameState.costRank(aiQ.getEffectiveMax());
            gameData.imageSetMain.sprites[109].draw(g, 141f, 123f, gameData.imageSetMain.images, costDigQ);

            if (aiQ.canAct()) {
                ButtonRenderer.addTouchArea(g, 3, 35, 47, 126, 40, 131072);
                if (LocaleUtil.isJapanese()) {
                    // The shared rect array is overwritten before each key button. Whatever holds
                    // rect when the call is made is the tap area used for that button.
                    rect[0] = 100; rect[1] = 146; rect[2] = 36; rect[3] = 16;
                    ButtonRenderer.addTouchArea(g, 3, 70, 131, 96, 30, 131073, HitShape.get(256).withRect(rect));
                } else {
                    rect[0] = 122; rect[1] = 146; rect[2] = 36; rect[3] = 16;
                    ButtonRenderer.addTouchArea(g, 3, 93, 131, 96, 30, 131073, HitShape.get(256).withRect(rect));
                }
                if (baseValue == 0) {
                    if (LocaleUtil.isJapanese()) {
                        rect[0] = 100; rect[1] = 164; rect[2] = 36; rect[3] = 16;
                        ButtonRenderer.addTouchArea(g, 3, 70, 160, 96, 20, 131074, HitShape.get(256).withRect(rect));
                        // Only y changes here. The x, width and height set just above are reused
                        // for the second row.
                        rect[1] = 181;
                        ButtonRenderer.addTouchArea(g, 3, 70, 178, 96, 20, 131075, HitShape.get(256).withRect(rect));
                    } else {
                        rect[0] = 122; rect[1] = 164; rect[2] = 36; rect[3] = 16;
                        ButtonRenderer.addTouchArea(g, 3, 93, 160, 96, 20, 131074, HitShape.get(256).withRect(rect));
                        rect[1] = 181;
                        ButtonRenderer.addTouchArea(g, 3, 93, 178, 96, 20, 131075, HitShape.get(256).withRect(rect));
                    }
                }
                if (LocaleUtil.isJapanese()) {
                    ButtonRenderer.addTouchArea(g, 3, 40, 196, 76, 55, 131076);
                    ButtonRenderer.addTouchArea(g, 3, 126, 196, 76, 55, 131077);
                } else {
                    ButtonRenderer.addTouchArea(g, 3, 20, 196, 96, 55, 131076);
                    ButtonRenderer.addTouchArea(g, 3, 126, 196, 96, 55, 131077);
                }

                // The label is picked by baseValue, so baseValue must be 0 or 1 here.
                String[] autoLblQ = { "する", "しない" };
                if (cursor == 1) {
                    g.setColor(GameState.colorFill);
                    if (LocaleUtil.isJapanese()) g.fillRect(100f, 146f, 36f, 16f);
                    else g.fillRect(122f, 146f, 36f, 16f);
                    if (LocaleUtil.isJapanese()) {
                        // animTick % 20 / 5 makes the arrows bob 0 to 3 px, stepping every 5
                        // frames. The left arrow moves outward, away from the value, as the right
                        // one does.
                        ButtonRenderer.drawArrow(g, 18, 82 - animTick % 20 / 5, 154, gameData.imageSetMain.sprites[4], 3, 16, HitShape.get(4).setPadding(60, 5, 20, 20));
                        ButtonRenderer.drawArrow(g, 18, animTick % 20 / 5 + 146, 154, gameData.imageSetMain.sprites[4], 1, 18, HitShape.get(4).setPadding(5, 60, 20, 20));
                    } else {
                        // The offsets add up to 110 - 6 = 104 and 175 - 6 = 181 on non-standard
                        // displays.
                        ButtonRenderer.drawArrow(g, 18, 110 - animTick % 20 / 5 + 2 - 3 - 2 - 3, 154, gameData.imageSetMain.sprites[4], 3, 16, HitShape.get(4).setPadding(60, 5, 20, 20));
                        ButtonRenderer.drawArrow(g, 18, animTick % 20 / 5 + 175 + 2 - 3 - 2 - 3, 154, gameData.imageSetMain.sprites[4], 1, 18, HitShape.get(4).setPadding(5, 60, 20, 20));
                    }
                }
                g.setColor(GameState.colorGray);
                g.drawString("自動入荷", 27f, 148f, 1);
                if (LocaleUtil.isJapanese()) g.drawString(autoLblQ[baseValue], 118f, 148f, 2);
                else g.drawString(autoLblQ[baseValue], 140f, 148f, 2);

                // The threshold and order rows are only drawn and made tappable while auto-restock
                // is on (baseValue 0).
                if (baseValue == 0) {
                    if (cursor != 1) {
                        if (cursor == 2) {
                            if (LocaleUtil.isJapanese()) { g.setColor(GameState.colorFill); g.fillRect(100f, 164f, 36f, 16f); }
                            else { g.setColor(GameState.colorFill); g.fillRect(122f, 164f, 36f, 16f); }
                        } else if (cursor == 3) {
                            if (LocaleUtil.isJapanese()) { g.setColor(GameState.colorFill); g.fillRect(100f, 181f, 36f, 16f); }
                            else { g.setColor(GameState.colorFill); g.fillRect(122f, 181f, 36f, 16f); }
                        }
                    }
                    if (LocaleUtil.isJapanese()) {
                        g.setColor(GameState.colorGray);
                        g.drawString("倉庫が", 27f, 166f, 1);
                        GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, level, Integer.MAX_VALUE, 129, 167, 4);
                        g.setColor(GameState.colorGray);
                        g.drawString("個以下で", 161f, 166f, 1);
                        GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, quantity, Integer.MAX_VALUE, 129, 184, 4);
                        g.setColor(GameState.colorGray);
                        g.drawString("発注", 161f, 183f, 1);
                    } else {
                        g.setColor(GameState.colorGray);
                        g.drawStyledText(TextStyle.parse("9, , +1"), "倉庫が", 27f, 166f, 1);
                        GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, level, Integer.MAX_VALUE, 151, 167, 4);
                        g.setColor(GameState.colorGray);
                        g.drawString("個以下で", 161f, 166f, 1);
                        GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, quantity, Integer.MAX_VALUE, 151, 185, 4);
                        g.setColor(GameState.colorGray);
                        g.drawStyledText(TextStyle.parse("9, , +1"), "発注", 188f, 183f, 1);
                    }
                    if (cursor != 1) {
                        if (cursor == 2) {
                            if (LocaleUtil.isJapanese()) {
                                ButtonRenderer.drawArrow(g, 18, 80 - animTick % 20 / 5, 172, gameData.imageSetMain.sprites[4], 3, 16, HitShape.get(4).setPadding(60, 5, 20, 20));
                                ButtonRenderer.drawArrow(g, 18, animTick % 20 / 5 + 145, 172, gameData.imageSetMain.sprites[4], 1, 18, HitShape.get(4).setPadding(5, 60, 20, 20));
                            } else {
                                ButtonRenderer.drawArrow(g, 18, 110 - animTick % 20 / 5 + 2 - 3 - 2 - 3, 172, gameData.imageSetMain.sprites[4], 3, 16, HitShape.get(4).setPadding(60, 5, 20, 20));
                                ButtonRenderer.drawArrow(g, 18, animTick % 20 / 5 + 175 + 2 - 3 - 2 - 3, 172, gameData.imageSetMain.sprites[4], 1, 18, HitShape.get(4).setPadding(5, 60, 20, 20));
                            }
                        } else if (cursor == 3) {
                            if (LocaleUtil.isJapanese()) {
                                // This row's arrows use a different last repeat argument (5) from
                                // the threshold row (20), so holding them behaves differently.
                                ButtonRenderer.drawArrow(g, 18, 80 - animTick % 20 / 5, 188, gameData.imageSetMain.sprites[4], 3, 16, HitShape.get(4).setPadding(60, 5, 20, 5));
                                ButtonRenderer.drawArrow(g, 18, animTick % 20 / 5 + 145, 188, gameData.imageSetMain.sprites[4], 1, 18, HitShape.get(4).setPadding(5, 60, 20, 5));
                            } else {
                                ButtonRenderer.drawArrow(g, 18, 110 - animTick % 20 / 5 + 2 - 3 - 2 - 3, 189, gameData.imageSetMain.sprites[4], 3, 16, HitShape.get(4).setPadding(60, 5, 20, 5));
                                ButtonRenderer.drawArrow(g, 18, animTick % 20 / 5 + 175 + 2 - 3 - 2 - 3, 189, gameData.imageSetMain.sprites[4], 1, 18, HitShape.get(4).setPadding(5, 60, 20, 5));
                            }
                        }
                    }
                } else {
                    g.setColor(GameState.colorDim);
                    g.drawString("自動注文を行っていません", 120f, 174f, 2);
                }

                g.setColor(GameState.colorFill);
                if (cursor == 4) {
                    if (LocaleUtil.isJapanese()) g.fillRect(40f, 204f, 76f, 16f);
                    else g.fillRect(20f, 204f, 96f, 16f);
                } else if (cursor == 5) {
                    if (LocaleUtil.isJapanese()) g.fillRect(126f, 204f, 76f, 16f);
                    else g.fillRect(126f, 204f, 96f, 16f);
                }
                g.setColor(GameState.colorGray);
                if (LocaleUtil.isJapanese()) {
                    g.drawString("追加注文", 78f, 206f, 2);
                    g.drawString("全体に適用", 164f, 206f, 2);
                } else {
                    g.drawString("追加注文", 68f, 206f, 2);
                    g.drawString("全体に適用", 174f, 206f, 2);
                }
            } else {
                // Items that can no longer act show only a close button, with the default key
                // bound to it. None of the edit controls are added.
                g.setColor(GameState.colorRed);
                g.drawString("製造中止中です", 120f, 174f, 2);
                g.setColor(GameState.colorFill); g.fillRect(92f, 204f, 56f, 16f);
                g.setColor(GameState.colorGray); g.drawString("閉じる", 120f, 206f, 2);
                ButtonRenderer.enable(3);
            }

        } else if (mode == 21) {
            // ------------------------------------------------------------
            // モード21: 手動で注文
            // ------------------------------------------------------------
            gameData.drawTitledBox(g, 220, 135, 25, "手動で注文");
            gameData.drawFrame(g, 18, 101, 219, 177);

            if (gameData.currentFloor == 0) {
                GameState.drawNumber(g, gameData.fontSet, 23, 20, 1L, 21, 40, 85, 4);
            } else {
                GameState.drawNumber(g, gameData.fontSet, 23, Integer.MAX_VALUE, gameData.currentFloor, 21, 40, 85, 4);
            }

            g.setColor(GameState.colorFill);
            if (cursor == 0) {
                // While highlightState is non-negative, the selected quantity is drawn in the
                // accent blue instead of the usual fill color.
                if (highlightState >= 0) g.setColor(Graphics.rgb(145, 208, 249));
                if (LocaleUtil.isJapanese()) g.fillRect(153f, 123f, 20f, 16f);
                else {
                    if (baseValue == 0) g.fillRect(157f, 123f, 26f, 16f);
                    else g.fillRect(158f, 123f, 20f, 16f);
                }
            } else if (cursor == 1) {
                if (LocaleUtil.isJapanese()) g.fillRect(80f, 179f, 82f, 16f);
                else g.fillRect(60f, 179f, 122f, 16f);
            } else if (cursor == 2) {
                g.fillRect(87f, 85f, 98f, 15f);
            }

            if (currentItemType != null) {
                if (baseValue == 0) {
                    gameData.imageSetMain.sprites[23].draw(g, 69f, 84f, gameData.imageSetMain.images, currentItemType.dodge);
                    g.setColor(GameState.colorGray);
                    g.drawString(currentItemType.title, 89f, 87f, 1);
                } else {
                    gameData.imageSetMain.sprites[104].draw(g, 69f, 84f, gameData.imageSetMain.images, currentItemType.stage.type);
                    g.setColor(GameState.colorGray);
                    if (LocaleUtil.isJapanese()) g.drawString(currentItemType.stage.name, 89f, 87f, 1);
                    else g.drawStyledText(TextStyle.parse("9, , +1"), currentItemType.stage.name, 89f, 87f, 1);
                }
            }

            g.setColor(GameState.colorBlue);
            int sumQ = 0, discQ = 0;
            if (baseValue == 0) {
                Font sf = g.getFont();
                sf.setSize(12);
                g.setFont(sf);
                g.drawString("仕入値", 55f, 107f, 1);
                int costDispQ = 0;
                // With no item type, the cost and total both stay 0, so the panel shows 0 yen and
                // no discount.
                if (currentItemType != null) { sumQ = currentItemType.getEffectiveMax() * level; costDispQ = currentItemType.getEffectiveMax(); }
                g.setColor(GameState.colorGray);
                if (LocaleUtil.isJapanese()) g.drawString(formatMoney("円", costDispQ), 185f, 107f, 4);
                else g.drawString(formatMoney("円", costDispQ), 180f, 107f, 4);
                g.setColor(GameState.colorBlue);
                g.drawString("注文数", 55f, 125f, 1);
                g.setColor(GameState.colorGray);
                if (LocaleUtil.isJapanese()) g.drawString(StringUtil.format(translate("<0>個"), String.valueOf(level)), 185f, 125f, 4);
                else g.drawString(StringUtil.format(translate("<0>個"), String.valueOf(level)), 180f, 125f, 4);
                GameState.drawOverlay(g);
                // The discount is 10% of the total, cut down to a whole yen. For example, a total
                // of 1234 gives 123 off.
                discQ = (int)(sumQ * 0.1);
            } else {
                if (LocaleUtil.isJapanese()) g.drawString("ﾒｰｶｰ設置済商品の一括発注", 120f, 107f, 2);
                else g.drawString("ﾒｰｶｰ設置済商品の一括発注", 117f, 107f, 2);
                g.setColor(GameState.colorBlue);
                if (LocaleUtil.isJapanese()) g.drawString(StringUtil.format(translate("注文 <0>商品"), String.valueOf(assignedList.size())), 55f, 125f, 1);
                else g.drawString(StringUtil.format(translate("注文 <0>商品"), String.valueOf(assignedList.size())), 35f, 125f, 1);
                g.setColor(GameState.colorGray);
                if (LocaleUtil.isJapanese()) {
                    g.drawString("" + level, 173f, 125f, 4);
                    g.drawString(StringUtil.format(translate("<0>個ずつ"), String.valueOf(level)), 209f, 125f, 4);
                } else {
                    g.drawString(StringUtil.format(translate("<0>個ずつ"), String.valueOf(level)), 202f, 125f, 4);
                }
                sumQ = 0;
                // In bulk mode the total and the discount cover every assigned cell at the same
                // quantity. An empty list gives 0 for both.
                for (int i3Q = 0; i3Q < assignedList.size(); i3Q++) {
                    Cell mItemQ = (Cell) assignedList.elementAt(i3Q);
                    sumQ += mItemQ.occupant.getEffectiveMax() * level;
                    // The discount is cut down per item before it is added, so it can come out
                    // below 10% of the total. Two items at 15 yen each give 1 + 1 = 2, not 3.
                    discQ = (int)(mItemQ.occupant.getEffectiveMax() * level * 0.1) + discQ;
                }
            }

            ButtonRenderer.addTouchArea(g, 3, 62, 60, 148, 40, 131074);
            ButtonRenderer.addTouchArea(g, 3, 103, 108, 90, 40, 131072);
            ButtonRenderer.addTouchArea(g, 3, 60, 164, 120, 40, 131073);

            Font sf2 = g.getFont();
            sf2.setSize(12);
            g.setFont(sf2);
            g.setColor(GameState.colorBlue);
            LocaleUtil.isJapanese();
            g.drawString("割引", 55f, 143f, 1);
            // The discount is passed as a negative amount so that it is shown as a deduction.
            if (LocaleUtil.isJapanese()) g.drawString(formatMoney("円", -discQ), 185f, 143f, 4);
            else g.drawString(formatMoney("円", -discQ), 180f, 143f, 4);
            g.setColor(Graphics.rgb(164, 181, 204));
            g.drawLine(21f, 157f, 214f, 157f);
            g.setColor(GameState.colorGray);
            LocaleUtil.isJapanese();
            g.drawString("合計", 55f, 161f, 1);
            g.setColor(GameState.colorGray);
            if (baseValue == 0) {
                if (LocaleUtil.isJapanese()) g.drawString(formatMoney("円", sumQ - discQ), 185f, 161f, 4);
                else g.drawString(formatMoney("円", sumQ - discQ), 180f, 161f, 4);
            } else {
                if (LocaleUtil.isJapanese()) g.drawString(formatMoney("円", sumQ - discQ), 185f, 161f, 4);
                else g.drawString(formatMoney("円", sumQ - discQ), 180f, 161f, 4);
            }

            if (cursor == 0) {
                ButtonRenderer.drawArrow(g, 18, 136 - animTick % 20 / 5, 130, gameData.imageSetMain.sprites[4], 3, 16, HitShape.get(4).setPadding(60, 5, 20, 20));
                ButtonRenderer.drawArrow(g, 18, animTick % 20 / 5 + 192, 130, gameData.imageSetMain.sprites[4], 1, 18, HitShape.get(4).setPadding(5, 60, 20, 20));
            }
            g.setColor(GameState.colorGray);
            if (baseValue == 0) g.drawString("注文する", 120f, 182f, 2);
            else g.drawString("まとめて注文", 120f, 182f, 2);

            if (cursor == 0) {
                gameData.imageSetMain.sprites[6].draw(g, 215f, 132f, gameData.imageSetMain.images);
            } else if (cursor == 1) {
                if (LocaleUtil.isJapanese()) gameData.imageSetMain.sprites[6].draw(g, 159f, 188f, gameData.imageSetMain.images);
                else gameData.imageSetMain.sprites[6].draw(g, 179f, 188f, gameData.imageSetMain.images);
            } else {
                gameData.imageSetMain.sprites[6].draw(g, 203f, 94f, gameData.imageSetMain.images);
                ButtonRenderer.drawArrow(g, 18, 58 - animTick % 20 / 5, 92, gameData.imageSetMain.sprites[4], 3, 16, HitShape.get(4).setPadding(60, 5, 20, 20));
                ButtonRenderer.drawArrow(g, 18, animTick % 20 / 5 + 186, 92, gameData.imageSetMain.sprites[4], 1, 18, HitShape.get(4).setPadding(5, 60, 20, 20));
            }
            GameState.drawOverlay(g);

        } else if (mode == 22 || mode == 56) {
            // ------------------------------------------------------------
            // モード22/56: 情報表示 (22: 現在のセル, 56: selectedItem)
            // ------------------------------------------------------------
            Machine devX;
            // In mode 56 there is no cell, so refQ and aiQ stay null. Every use of them below is
            // guarded by a refQ null check or by mode == 22.
            Cell refQ;
            game.data.Unit aiQ;

            if (mode == 22) {
                refQ = gameData.cursorCell;
                devX = refQ.machine;
                aiQ = refQ.occupant;
            } else {
                devX = selectedItem;
                refQ = null;
                aiQ = null;
            }

            gameData.drawTitledBox(g, 222, 180, 25, StringUtil.format(translate("<0>の情報"), devX.label));
            gameData.drawFrame(g, 16, 78, 224, 219);

            if (mode == 22) {
                if (gameData.currentFloor == 0) {
                    GameState.drawNumber(g, gameData.fontSet, 23, 20, 1L, 21, 40, 62, 4);
                } else {
                    GameState.drawNumber(g, gameData.fontSet, 23, Integer.MAX_VALUE, gameData.currentFloor, 21, 40, 62, 4);
                }

                // The item row only appears for a machine in mode 0 that has a unit.
                if (devX.mode == 0 && aiQ != null) {
                    gameData.imageSetMain.sprites[23].draw(g, 43f, 61f, gameData.imageSetMain.images, aiQ.dodge);
                    if (cursor == 2) {
                        g.setColor(GameState.colorFill); g.fillRect(60f, 62f, 76f, 15f);
                    }
                    g.setColor(GameState.colorGray);
                    g.drawString(aiQ.title, 63f, 64f, 1);
                    if (cursor == 2) gameData.imageSetMain.sprites[6].draw(g, 139f, 70f, gameData.imageSetMain.images);
                    gameData.imageSetMain.sprites[104].draw(g, 153f, 61f, gameData.imageSetMain.images, aiQ.stage.type);
                    gameData.imageSetMain.drawFrame(g, 171f, 64f, 34, 0);
                    int interQ = 1000;
                    if (aiQ.stage.selected < aiQ.stage.amounts.length) {
                        interQ = aiQ.stage.tries * 1000 / aiQ.stage.amounts[aiQ.stage.selected];
                        if (interQ > 950) interQ = 950;
                    }
                    GameState.drawGauge(g, 171, 64, gameData.imageSetMain.sprites[34], gameData.imageSetMain.images, 2, interQ, 1000);
                    ButtonRenderer.addTouchArea(g, 3, 40, 50, 100, 40, 131074);
                }
            }

            int absoPriceQ = 0;
            // With no cell, as in mode 56, the price stays 0. That hides the price rows and the
            // detail-page key button further down.
            if (refQ != null) {
                absoPriceQ = refQ.price(true);
            }

            int lightQ = Graphics.rgb(211, 234, 255);
            int innerQ = Graphics.rgb(243, 249, 255);

            // Cells of kind 7, 11 or 12 show only the in-progress panel, with a single default
            // key, and skip both pages of stats.
            if (refQ != null && (refQ.kind == 7 || refQ.kind == 12 || refQ.kind == 11)) {
                g.setColor(lightQ); g.fillRect(88f, 83f, 64f, 60f);
                g.setColor(innerQ); g.drawRect(89f, 84f, 61f, 57f);
                g.setColor(lightQ); g.drawRect(24f, 144f, 191f, 55f);
                g.setColor(innerQ); g.drawRect(25f, 145f, 189f, 53f);
                int cDQ = gameData.imageSetSub.sprites[Machine.codeE[0]].getPattern()[3] / 2 + 97 + 12 - 5;
                g.setClip(90f, 85f, 59f, 55f);
                gameData.imageSetSub.sprites[Machine.codeE[0]].draw(g, 81f, cDQ, gameData.imageSetSub.images, 0);
                g.clearClip();
                TextBox.drawLabel(g, devX.note, 120, 170, GameState.colorGray, 34);
                g.setColor(GameState.colorGray);
                g.drawString("ただいま設置作業中", 120f, 202f, 2);
                ButtonRenderer.enable(2);
            } else {
                if (pageIndex == 0) {
                    int accentQ = Graphics.rgb(164, 181, 204);
                    int barOffQ = Graphics.rgb(234, 244, 255);
                    int barOnQ = Graphics.rgb(192, 221, 255);
                    g.setColor(lightQ); g.fillRect(24f, 83f, 64f, 60f);
                    g.setColor(innerQ); g.drawRect(25f, 84f, 61f, 57f);

                    int[] pt0Q = devX.currentPattern();
                    int x0Q = 19;
                    int y0Q = (pt0Q[3] / 2) + 97 + 12 - 5;
                    // A machine whose two bonus fields are not both 1 is drawn 20 px further right
                    // and 7 px higher.
                    if (devX.bonusC != 1 || devX.bonusB != 1) { x0Q = 39; y0Q -= 7; }
                    g.setClip(26f, 85f, 59f, 55f);
                    devX.draw(g, x0Q, y0Q);
                    g.clearClip();
                    if (mode == 22 && devX.mode == 0) {
                        gameData.imageSetMain.sprites[46].draw(g, 39f, 85f, gameData.imageSetMain.images, 0);
                        // aiQ is not null here, because this only runs in mode 22 with devX.mode
                        // 0, which means refQ.occupant was read above.
                        if (aiQ.tier >= 5) {
                            // Tier 5 and above is shown as a fixed icon instead of a number.
                            gameData.imageSetMain.sprites[61].draw(g, 57f, 86f, gameData.imageSetMain.images, 0);
                        } else {
                            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, aiQ.tier, Integer.MAX_VALUE, 71, 85, 4);
                        }
                    }

                    g.setColor(lightQ); g.drawRect(24f, 143f, 190f, 55f);
                    g.setColor(innerQ); g.drawRect(25f, 144f, 188f, 53f);
                    int vis0Q, gain0Q;
                    if (mode == 22) {
                        vis0Q = refQ.attraction(true);
                        gain0Q = refQ.sales(true);
                    } else {
                        vis0Q = devX.countB;
                        gain0Q = devX.countC;
                    }
                    if (mode == 22 && devX.mode == 0) {
                        g.setColor(accentQ); g.drawRect(28f, 145f, 90f, 18f); g.drawRect(122f, 145f, 90f, 18f);
                        g.setColor(barOffQ); g.fillRect(29f, 146f, 38f, 17f); g.fillRect(123f, 146f, 38f, 17f);
                        g.setColor(barOnQ); g.fillRect(30f, 147f, 37f, 15f); g.fillRect(124f, 147f, 37f, 15f);
                        g.setColor(GameState.colorBlue);
                        if (LocaleUtil.isJapanese()) {
                            g.drawString("集客", 37f, 149f, 1);
                            GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, vis0Q, Integer.MAX_VALUE, 100, 150, 2);
                            g.drawString("売行", 131f, 149f, 1);
                            GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, gain0Q, Integer.MAX_VALUE, 194, 150, 2);
                        } else {
                            g.drawStyledText(TextStyle.parse("9, , +1"), "集客", 33f, 149f, 1);
                            GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, vis0Q, Integer.MAX_VALUE, 100, 150, 2);
                            g.drawStyledText(TextStyle.parse("9, , +1"), "売行", 124f, 149f, 1);
                            GameState.drawNumber(g, gameData.fontSet, 1, Integer.MAX_VALUE, gain0Q, Integer.MAX_VALUE, 194, 150, 2);
                        }
                        g.drawString(devX.note, 120f, 175f, 2);
                        int visGlyphQ = GameState.demandRank(vis0Q);
                        gameData.imageSetMain.sprites[109].draw(g, 69f, 149f, gameData.imageSetMain.images, visGlyphQ);
                        int gainGlyphQ = GameState.demandRank(gain0Q);
                        gameData.imageSetMain.sprites[109].draw(g, 163f, 149f, gameData.imageSetMain.images, gainGlyphQ);
                    } else {
                        TextBox.drawLabel(g, devX.note, 120, 170, GameState.colorGray, 34);
                    }

                    if (mode == 22 && devX.mode == 0) {
                        g.setColor(accentQ); g.drawRect(90f, 83f, 124f, 18f); g.drawRect(90f, 101f, 124f, 18f); g.drawRect(90f, 119f, 124f, 18f);
                        g.setColor(barOnQ); g.fillRect(91f, 84f, 47f, 16f); g.fillRect(91f, 102f, 47f, 16f); g.fillRect(91f, 120f, 47f, 16f);
                        g.setColor(barOffQ); g.drawRect(91f, 84f, 47f, 16f); g.drawRect(91f, 102f, 47f, 16f); g.drawRect(91f, 120f, 47f, 16f);
                        g.setColor(GameState.colorBlue);
                        g.drawString("陳列", 113f, 87f, 2); g.drawString("価格", 113f, 105f, 2); g.drawString("仕入値", 113f, 123f, 2);
                        int dCntQ = refQ.storeStock == 0 ? 32 : 8;
                        GameState.drawNumber(g, gameData.fontSet, dCntQ, Integer.MAX_VALUE, refQ.storeStock, Integer.MAX_VALUE, 179, 88, 4);
                        gameData.fontSet.sprites[31].draw(g, 180f, 88f, gameData.fontSet.images, 0);
                        GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, refQ.cost, Integer.MAX_VALUE, 189, 88, 1);
                        g.setColor(GameState.colorGray);
                        g.drawString(formatMoney("円", absoPriceQ), 212f, 105f, 4);
                        g.drawString(formatMoney("円", aiQ.getEffectiveMax()), 212f, 123f, 4);
                        int costDigQ = GameState.stockRank(refQ.cost);
                        gameData.imageSetMain.sprites[109].draw(g, 141f, 87f, gameData.imageSetMain.images, costDigQ);
                        int priceDigQ0 = GameState.priceRank(absoPriceQ);
                        gameData.imageSetMain.sprites[109].draw(g, 141f, 105f, gameData.imageSetMain.images, priceDigQ0);
                        int capDigQ = GameState.costRank(aiQ.getEffectiveMax());
                        gameData.imageSetMain.sprites[109].draw(g, 141f, 123f, gameData.imageSetMain.images, capDigQ);
                    } else {
                        // Outside the sellable-cell case, the limit field is shown as the monthly
                        // upkeep.
                        int cRef3Q = devX.limit;
                        // The price and visitor rows are only shown for a positive price.
                        // Otherwise only the upkeep row is drawn.
                        if (absoPriceQ > 0) {
                            g.setColor(accentQ); g.drawRect(90f, 83f, 124f, 18f); g.drawRect(90f, 101f, 124f, 18f); g.drawRect(90f, 119f, 124f, 18f);
                            g.setColor(barOnQ); g.fillRect(91f, 84f, 47f, 16f); g.fillRect(91f, 102f, 47f, 16f); g.fillRect(91f, 120f, 47f, 16f);
                            g.setColor(barOffQ); g.drawRect(91f, 84f, 47f, 16f); g.drawRect(91f, 102f, 47f, 16f); g.drawRect(91f, 120f, 47f, 16f);
                            g.setColor(GameState.colorBlue);
                            g.drawString("価格", 113f, 87f, 2); g.drawString("維持/月", 113f, 105f, 2); g.drawString("集客", 113f, 123f, 2);
                            g.setColor(GameState.colorGray);
                            g.drawString(formatMoney("円", absoPriceQ), 212f, 87f, 4);
                            g.drawString(formatMoney("円", cRef3Q), 212f, 105f, 4);
                            GameState.drawNumber(g, gameData.fontSet, 8, Integer.MAX_VALUE, vis0Q, Integer.MAX_VALUE, 211, 125, 4);
                            int visDig3Q = GameState.demandRank(vis0Q);
                            gameData.imageSetMain.sprites[109].draw(g, 140f, 123f, gameData.imageSetMain.images, visDig3Q);
                        } else {
                            g.setColor(accentQ); g.drawRect(90f, 83f, 124f, 18f);
                            g.setColor(barOnQ); g.fillRect(91f, 84f, 47f, 16f);
                            g.setColor(barOffQ); g.drawRect(91f, 84f, 47f, 16f);
                            g.setColor(GameState.colorBlue);
                            g.drawString("維持/月", 113f, 87f, 2);
                            g.setColor(GameState.colorGray);
                            g.drawString(formatMoney("円", cRef3Q), 212f, 87f, 4);
                        }
                    }

                    if (mode == 22) {
                        if (devX.mode == 0) {
                            if (cursor != 2) {
                                g.setColor(GameState.colorFill);
                                if (cursor == 0) {
                                    if (LocaleUtil.isJapanese()) {
                                        g.fillRect(53f, 200f, 55f, 15f);
                                        gameData.imageSetMain.sprites[6].draw(g, 113f, 208f, gameData.imageSetMain.images);
                                    } else {
                                        g.fillRect(25f, 200f, 91f, 15f);
                                        gameData.imageSetMain.sprites[6].draw(g, 113f, 208f, gameData.imageSetMain.images);
                                    }
                                } else if (cursor == 1) {
                                    if (LocaleUtil.isJapanese()) {
                                        g.fillRect(137f, 200f, 55f, 15f);
                                        gameData.imageSetMain.sprites[6].draw(g, 197f, 208f, gameData.imageSetMain.images);
                                    } else {
                                        g.fillRect(123f, 200f, 89f, 15f);
                                        gameData.imageSetMain.sprites[6].draw(g, 218f, 208f, gameData.imageSetMain.images);
                                    }
                                }
                            }
                            g.setColor(GameState.colorGray);
                            if (LocaleUtil.isJapanese()) {
                                g.drawString("配置換え", 55f, 202f, 1);
                                g.drawString("商品強化", 141f, 202f, 1);
                            } else {
                                g.drawString("配置換え", 60f, 202f, 1);
                                g.drawString("商品強化", 145f, 202f, 1);
                            }
                            ButtonRenderer.addTouchArea(g, 3, 40, 185, 80, 40, 131072);
                            ButtonRenderer.addTouchArea(g, 3, 120, 185, 80, 40, 131073);
                        } else {
                            g.setColor(GameState.colorFill);
                            g.fillRect(83f, 200f, 72f, 15f);
                            g.setColor(GameState.colorGray);
                            g.drawString("配置換え", 120f, 202f, 2);
                            ButtonRenderer.addTouchArea(g, 3, 70, 185, 100, 40, 131072);
                        }
                    } else {
                        g.setColor(GameState.colorFill); g.fillRect(83f, 200f, 72f, 15f);
                        g.setColor(GameState.colorGray); g.drawString("閉じる", 120f, 202f, 2);
                        ButtonRenderer.enable(2);
                    }
                } else {
                    // Page 1 is the detail page. In mode 22 its values come from the cell, and in
                    // mode 56 from the machine itself.
                    int casual, understated, luxury, sexy;
                    if (mode == 22) {
                        casual = refQ.getCasual(); understated = refQ.getUnderstated();
                        luxury = refQ.getLuxury(); sexy = refQ.getSexy();
                    } else {
                        casual = devX.countD; understated = devX.valueA;
                        luxury = devX.countE; sexy = devX.valueB;
                    }
                    getField(g, 22, 87);
                    drawValues(g, casual, understated, luxury, sexy);
                    if (mode == 22) {
                        drawStats(g, refQ.getSlotE(), 129);
                    } else {
                        drawStats(g, devX.bonusStats, 129);
                    }
                }

                if (absoPriceQ > 0) {
                    // The page-switch key button is only added when the cell has a price. That
                    // means mode 56, which has no cell, cannot switch pages from this panel.
                    ButtonRenderer.addTouchArea(g, 12, 226, 79, 3, 139, 786432, HitShape.get(new int[] { 2, 1 }, 0));
                }
            }

        } else {
            // ------------------------------------------------------------
            // その他のモード
            // ------------------------------------------------------------
            drawFrame(g);
        }
    }

    // ----------------------------------------------------------------
    // static factory
    // ----------------------------------------------------------------
    public static ShopScreen create(int ticketID, String msg) {
        GameState.getInstance();
        ShopScreen screen = new ShopScreen();
        // Mode 32 is not one of the panels handled in drawScreen, so this screen draws through
        // drawFrame.
        screen.mode = 32;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.message = msg;
        // The ticket id is kept in mode2.
        screen.mode2 = ticketID;
        return screen;
    }

    /**
     * Whether the left soft key shows the exit key (label 11) instead of the mode's own left label:
     * the main menu (mode 3) of the trial version (GameConfig.trial), which cannot save. Its left
     * label 7 opens the save screen (mode 7); with label 11 the key exits (mode 3 finishes the
     * activity on isFlagSet(11)), as the system submenu (mode 4) does.
     */
    private boolean isSpecialBackground() {
        return mode == 3 && GameConfig.trial;
    }

    /** {値, 1} の組を末尾に追加 */
    private void addHistory(int bitField) {
        // A null list is treated as empty, so the first call creates a one-entry array.
        if (choiceSets == null) choiceSets = new int[0][];
        // The array grows by exactly one entry per call and every existing entry is copied, so
        // adding n entries costs O(n²) copies overall.
        int[][] tmp = new int[choiceSets.length + 1][];
        if (choiceSets.length > 0)
            System.arraycopy(choiceSets, 0, tmp, 0, choiceSets.length);
        // Each new entry is the given value paired with 1 and placed at the end. Earlier entries
        // keep their order.
        tmp[tmp.length - 1] = new int[] { bitField, 1 };
        choiceSets = tmp;
    }

	/**
	 * Draws the page for the current mode. Modes 12, 43, 49, 65 and 74 take the clothes-grid
	 * branch at the bottom. Modes 14, 15 and 16 draw single-staff pages. Modes 13, 48 and 54 draw
	 * the floor's staff list. Any other mode falls through to drawScreen.
	 */
	private void drawOverlay(Graphics graphics) {
		graphics.getFont();
		if (mode != 12 && mode != 43 && mode != 49 && mode != 65 && mode != 74) {
			if (mode == 14)
			{
				// indexOf returns -1 if selectedStaff is not in staffList2, so the counter would
				// read 0/n in that case.
				int index = staffList2.indexOf(this.selectedStaff);

				String str = translate("\u5e97\u54e1\u60c5\u5831");
				// The "n/m" counter and the paging arrows only appear when there is more than one
				// staff member to page through.
				if (staffList2.size() > 1) {
					str = str + " " + (index + 1) + "/" + staffList2.size();
				}
				gameData.drawTitledBox(graphics, 220, 180, 25, str);

				gameData.drawFrame(graphics, 18, 78, 220, 199);

				if (staffList2.size() > 1) {
					// animTick % 20 / 5 steps through 0..3, so the two arrows bob outward and back
					// by up to 3 pixels on a 20-tick cycle.
					ButtonRenderer.drawArrow(graphics, 1, 44 - animTick % 20 / 5, 49,
							gameData.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.drawArrow(graphics, 1, animTick % 20 / 5 + 193, 49,
							gameData.imageSetMain.sprites[4], 1, 18);
				}

				// The key set depends on the talent count. More than 10 assignments needs a second
				// talent page, so key 3 is offered instead of 2.
				ButtonRenderer.addTouchArea(graphics, 12, 223, 77, 3, 123, 786432,
						HitShape.get(new int[] {
								this.selectedStaff.board.assignments.size() > 10 ? 3 : 2,
								1 }, 0));

				Unit staff = this.selectedStaff;
				Character profile = staff.board;

				// The clip keeps the sprite from drawing above y=25, which is the title bar area.
				graphics.setClip(0.0F, 25.0F, GameScreen.panelWidth, 52.0F);
				Unit.drawSpriteLayers(graphics, 33, 88,
						staff.bodyIndex, staff.facing2, staff.capIndex,
						-1, 1, 1, 0);
				graphics.clearClip();

				Font font = graphics.getFont();
				font.setSize(12);
				graphics.setFont(font);
				graphics.setColor(GameState.colorGray);
				graphics.drawString(profile.getFullName(), 95.0F, 64.0F, 2);
				GameState.drawOverlay(graphics);

				gameData.imageSetMain.sprites[46].draw(graphics, 164.0F,
						65.0F, gameData.imageSetMain.images, 0);
				GameState.drawNumber(graphics, gameData.fontSet, 1,
						Integer.MAX_VALUE, profile.getTotalSkillLevel(),
						Integer.MAX_VALUE, 198, 65, 4);

				// pageIndex 0 is the profile page. Every higher page lists ten talents, starting
				// at index (pageIndex - 1) * 10.
				if (pageIndex == 0)
				{
					graphics.setColor(Graphics.rgb(213, 175, 125));
					graphics.fillRect(25.0F, 82.0F, 80.0F, 40.0F);
					graphics.setClip(26.0F, 83.0F, 78.0F, 37.0F);

					gameData.imageSetMain.sprites[66].draw(graphics, 26.0F, 72.0F,
							gameData.imageSetMain.images, 0);
					graphics.clearClip();

					Unit.drawSpriteLayers(graphics, 65, 117,
							staff.bodyIndex, staff.facing2, staff.capIndex,
							-1, 1, 1, 0);

					font = graphics.getFont();
					font.setSize(12);
					graphics.setFont(font);
					graphics.setColor(GameState.colorBlue);
					graphics.drawString("月給", 119.0F, 90.0F, 1);
					graphics.drawString("担当", 119.0F, 108.0F, 1);
					graphics.drawString("才能", 119.0F, 126.0F, 1);

					graphics.setColor(GameState.colorGray);

					graphics.drawString(BaseScene.formatMoney("円", profile.displayLevel), 205.0F, 90.0F, 4);
					graphics.drawString(Board.sectionNames[staff.attackTicks], 205.0F, 108.0F, 4);

					graphics.drawString(StringUtil.format(translate(
							"<0>種"), String.valueOf(profile.assignments.size())), 205.0F, 126.0F, 4);
					GameState.drawOverlay(graphics);

					// The same five-layer stat box is drawn four times at 18-pixel row spacing:
					// outer box, label shadow, label fill, bar frame and bar background.
					int bgColor = Graphics.rgb(164, 181, 204);
					int shadowColor = Graphics.rgb(234, 244, 255);
					int barColor = Graphics.rgb(192, 221, 255);
					int barBgColor = Graphics.rgb(212, 221, 234);
					int textBgColor = Graphics.rgb(245, 245, 241);
					int barFillColor = Graphics.rgb(104, 255, 57);

					graphics.setColor(bgColor);
					graphics.fillRect(22.0F, 123.0F, 94.0F, 18.0F);
					graphics.fillRect(22.0F, 141.0F, 94.0F, 18.0F);
					graphics.fillRect(22.0F, 159.0F, 94.0F, 18.0F);
					graphics.fillRect(22.0F, 177.0F, 94.0F, 18.0F);

					graphics.setColor(shadowColor);
					graphics.fillRect(23.0F, 124.0F, 42.0F, 16.0F);
					graphics.fillRect(23.0F, 142.0F, 42.0F, 16.0F);
					graphics.fillRect(23.0F, 160.0F, 42.0F, 16.0F);
					graphics.fillRect(23.0F, 178.0F, 42.0F, 16.0F);

					graphics.setColor(barColor);
					graphics.fillRect(24.0F, 125.0F, 40.0F, 14.0F);
					graphics.fillRect(24.0F, 143.0F, 40.0F, 14.0F);
					graphics.fillRect(24.0F, 161.0F, 40.0F, 14.0F);
					graphics.fillRect(24.0F, 179.0F, 40.0F, 14.0F);

					graphics.setColor(barBgColor);
					graphics.fillRect(65.0F, 124.0F, 50.0F, 16.0F);
					graphics.fillRect(65.0F, 142.0F, 50.0F, 16.0F);
					graphics.fillRect(65.0F, 160.0F, 50.0F, 16.0F);
					graphics.fillRect(65.0F, 178.0F, 50.0F, 16.0F);

					graphics.setColor(textBgColor);
					graphics.fillRect(66.0F, 125.0F, 48.0F, 14.0F);
					graphics.fillRect(66.0F, 143.0F, 48.0F, 14.0F);
					graphics.fillRect(66.0F, 161.0F, 48.0F, 14.0F);
					graphics.fillRect(66.0F, 179.0F, 48.0F, 14.0F);

					graphics.setColor(GameState.colorBlue);
					// Plain-text platforms draw left-aligned labels at x=31. Other platforms draw
					// styled, centred labels at x=44.
					if (LocaleUtil.isJapanese()) {
						graphics.drawString("\uff7e\uff9d\uff7d", 31.0F, 126.0F, 1);
						graphics.drawString("ｶﾘｽﾏ", 31.0F, 144.0F, 1);
						graphics.drawString("補充", 31.0F, 162.0F, 1);
						graphics.drawString("速さ", 31.0F, 180.0F, 1);
					} else {
						graphics.drawStyledText(TextStyle.parse("9, ,+1"), "\uff7e\uff9d\uff7d", 44.0F, 126.0F, 2);
						graphics.drawStyledText(TextStyle.parse("9, ,+1"), "ｶﾘｽﾏ", 44.0F, 144.0F, 2);
						graphics.drawStyledText(TextStyle.parse("9, ,+1"), "補充", 44.0F, 162.0F, 2);
						graphics.drawStyledText(TextStyle.parse("9, ,+1"), "速さ", 44.0F, 180.0F, 2);
					}
					// Fill widths come from GameState.statBarWidth and start at x=66, inside the
					// 48-pixel bar background.
					graphics.setColor(barFillColor);
					graphics.fillRect(66.0F, 125.0F, GameState.statBarWidth(profile.getTotalStamina()), 14.0F);
					graphics.fillRect(66.0F, 143.0F, GameState.statBarWidth(profile.getTotalAgility()), 14.0F);
					graphics.fillRect(66.0F, 161.0F, GameState.statBarWidth(profile.getTotalStrength()), 14.0F);
					graphics.fillRect(66.0F, 179.0F, GameState.statBarWidth(profile.getTotalEndurance()), 14.0F);

					graphics.setColor(GameState.colorGray);
					graphics.drawString("" + profile.getTotalStamina(), 91.0F, 126.0F, 2);
					graphics.drawString("" + profile.getTotalAgility(), 91.0F, 144.0F, 2);
					graphics.drawString("" + profile.getTotalStrength(), 91.0F, 162.0F, 2);
					graphics.drawString("" + profile.getTotalEndurance(), 91.0F, 180.0F, 2);

					graphics.setColor(GameState.colorBlue);
					if (LocaleUtil.isJapanese()) {
						graphics.drawString("店への愛情", 35.0F, 205.0F, 1);
					} else {
						graphics.drawString("店への愛情", 25.0F, 205.0F, 1);
					}
					int loveScore = profile.vigor;

					// Ten love dots are drawn 10 pixels apart. Dots below loveScore use frame 0
					// and the rest use frame 1, so a score of 3 shows three filled dots and seven
					// empty ones. Scores above 10 still show only ten.
					int dotStartX = LocaleUtil.isJapanese() ? 102 : 112;
					int dotSpacing = 10;
					for (int k = 0; k < 10; k++) {
						if (k < loveScore) {
							gameData.imageSetMain.sprites[16].draw(graphics, k * dotSpacing + dotStartX,
									207.0F, gameData.imageSetMain.images, 0);
						} else {
							gameData.imageSetMain.sprites[16].draw(graphics, k * dotSpacing + dotStartX,
									207.0F, gameData.imageSetMain.images, 1);
						}
					}
					graphics.setColor(GameState.colorHighlight);
					// The cursor bar moves down 18 pixels per entry from y=140, lining up with the
					// three menu items at y=143, 161 and 179.
					graphics.fillRect(136.0F, this.cursor * 18 + 140, 60.0F, 16.0F);

					Font menuFont = graphics.getFont();
					menuFont.setSize(12);
					graphics.setFont(menuFont);

					graphics.setColor(GameState.colorGray);
					graphics.drawString("\uff9a\uff8d\uff9e\uff99\uff71\uff6f\uff8c\uff9f", 142.0F, 143.0F, 1);
					graphics.drawString("入れ替え", 142.0F, 161.0F, 1);
					graphics.drawString("解雇する", 142.0F, 179.0F, 1);
					GameState.drawOverlay(graphics);

					// The three touch areas carry ids 131072, 131073 and 131074, one for each menu
					// row, in the same order as the items above.
					ButtonRenderer.addTouchArea(graphics, 3, 120, 135, 90, 30, 131072);
					ButtonRenderer.addTouchArea(graphics, 3, 120, 152, 90, 30, 131073);
					ButtonRenderer.addTouchArea(graphics, 3, 120, 171, 90, 30, 131074);
				} else {
					graphics.setColor(GameState.colorBlue);

					Font titleFont = graphics.getFont();
					titleFont.setSize(12);
					graphics.setFont(titleFont);
					graphics.drawString("習得した才能", 120.0F, 84.0F, 2);
					GameState.drawOverlay(graphics);

					int rowBgColor = Graphics.rgb(235, 240, 246);
					int rowBorderColor = Graphics.rgb(238, 224, 239);
					// Example: pageIndex 2 starts at talent 10. It fills a 5-row by 2-column grid,
					// so talents 10 to 19 appear on that page.
					int storeId = (pageIndex - 1) * 10;
					int rowY = 100;
					for (int row = 0; row < 5; row++) {
						int rowX = 22;
						for (int col = 0; col < 2; col++, storeId += 1) {
							// The break only leaves the column loop. The row loop keeps going, but
							// every later check breaks straight away because storeId stays past
							// the end.
							if (storeId >= profile.assignments.size()) {
								break;
							}
							CharEntry entry = (CharEntry) profile.assignments.elementAt(storeId);
							Stage talent = entry.host;
							int level = entry.code;

							graphics.setColor(rowBgColor);
							graphics.fillRect(rowX, rowY, 96.0F, 16.0F);
							graphics.setColor(rowBorderColor);
							graphics.drawRect(rowX, rowY, 95.0F, 15.0F);

							graphics.setColor(GameState.colorGray);
							graphics.drawString(talent.name, rowX + 2, rowY + 2, 1);
							// A level above the number of talent extras is drawn with sprite 61
							// instead of a number.
							if (level > talent.extraValues.length) {
								gameData.imageSetMain.sprites[61].draw(graphics, rowX + 75, rowY + 4, gameData.imageSetMain.images, 0);
							} else {
								GameState.drawNumber(graphics, gameData.fontSet, 8, Integer.MAX_VALUE, level,
										Integer.MAX_VALUE, rowX + 80, rowY + 3, 1);
							}
							rowX += 97;
						}
						rowY += 18;
					}
				}
			}
			else if (mode == 15)
			{
				String str = translate("\u5e97\u54e1\u306e\u96c7\u7528");
				if (staffList2.size() > 1) {
					// In this mode the cursor, not selectedStaff, indexes staffList2. It must stay
					// within 0..size-1 or elementAt throws.
					str = str + " " + (this.cursor + 1) + "/" + staffList2.size();
				}
				gameData.drawTitledBox(graphics, 220, 180, 25, str);

				gameData.drawFrame(graphics, 18, 78, 220, 199);

				if (staffList2.size() > 1) {
					ButtonRenderer.drawArrow(graphics, 1, 44 - animTick % 20 / 5, 49,
							gameData.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.drawArrow(graphics, 1, animTick % 20 / 5 + 193, 49,
							gameData.imageSetMain.sprites[4], 1, 18);
				}
				// Once the last candidate is hired, the page shows none under the greeting.
				if (staffList2.isEmpty()) {
					return;
				}

				Unit staff = (Unit) staffList2.elementAt(this.cursor);
				Character profile = staff.board;
				// The isReady marker blinks by switching frames every 8 ticks.
				if (profile.isReady) {
					gameData.imageSetMain.sprites[120].draw(graphics, 17.0F, 63.0F,
							gameData.imageSetMain.images, (blinkTick / 8) % 2);
				}
				graphics.setColor(GameState.colorGray);

				graphics.drawStyledText(TextStyle.parse("11, ,"),
						StringUtil.format(translate("<0>さん"), profile.getFullName()), 95.0F, 64.0F, 2);

				gameData.imageSetMain.sprites[46].draw(graphics, 164.0F, 65.0F,
						gameData.imageSetMain.images, 0);
				GameState.drawNumber(graphics, gameData.fontSet, 1,
						Integer.MAX_VALUE, profile.getTotalSkillLevel(),
						Integer.MAX_VALUE, 198, 65, 4);

				graphics.setColor(Graphics.rgb(213, 175, 125));
				graphics.fillRect(23.0F, 82.0F, 50.0F, 50.0F);

				gameData.imageSetMain.sprites[66].draw(graphics, 23.0F, 82.0F,
						gameData.imageSetMain.images, 1);

				Unit.drawSpriteLayers(graphics, 48, 127,
						staff.bodyIndex, staff.facing2, staff.capIndex,
						-1, 1, 0, 0);

				// The class badge only shows during the first 64 animation ticks and only when
				// classId is non-negative. Its 1-pixel bob alternates every 8 ticks.
				if ((this.animTick < 64) && (staff.board.classId >= 0)) {
					gameData.imageSetMain.sprites[67].draw(graphics, 48.0F,
							102 - this.animTick / 8 % 2, gameData.imageSetMain.images,
							staff.board.classId);
				}
				gameData.drawButtonFrame(graphics, 73, 84, 141, 47, 3);

				TextBox.drawWrapped(graphics, profile.displayName, 84.0F, 93.0F,
						120.0F, 44.0F, GameState.colorGray, 4, 17);

				int bgColor = Graphics.rgb(164, 181, 204);
				int shadowColor = Graphics.rgb(234, 244, 255);
				int barColor = Graphics.rgb(192, 221, 255);
				int barBgColor = Graphics.rgb(212, 221, 234);
				int textBgColor = Graphics.rgb(245, 245, 241);
				int barFillColor = Graphics.rgb(104, 255, 57);

				graphics.setColor(bgColor);
				graphics.fillRect(24.0F, 137.0F, 94.0F, 18.0F);
				graphics.fillRect(24.0F, 155.0F, 94.0F, 18.0F);
				graphics.fillRect(119.0F, 137.0F, 94.0F, 18.0F);
				graphics.fillRect(119.0F, 155.0F, 94.0F, 18.0F);

				graphics.setColor(shadowColor);
				graphics.fillRect(25.0F, 138.0F, 42.0F, 16.0F);
				graphics.fillRect(25.0F, 156.0F, 42.0F, 16.0F);
				graphics.fillRect(120.0F, 138.0F, 42.0F, 16.0F);
				graphics.fillRect(120.0F, 156.0F, 42.0F, 16.0F);

				graphics.setColor(barColor);
				graphics.fillRect(26.0F, 139.0F, 40.0F, 14.0F);
				graphics.fillRect(26.0F, 157.0F, 40.0F, 14.0F);
				graphics.fillRect(121.0F, 139.0F, 40.0F, 14.0F);
				graphics.fillRect(121.0F, 157.0F, 40.0F, 14.0F);

				graphics.setColor(barBgColor);
				graphics.fillRect(67.0F, 138.0F, 50.0F, 16.0F);
				graphics.fillRect(67.0F, 156.0F, 50.0F, 16.0F);
				graphics.fillRect(162.0F, 138.0F, 50.0F, 16.0F);
				graphics.fillRect(162.0F, 156.0F, 50.0F, 16.0F);

				graphics.setColor(textBgColor);
				graphics.fillRect(68.0F, 139.0F, 48.0F, 14.0F);
				graphics.fillRect(68.0F, 157.0F, 48.0F, 14.0F);
				graphics.fillRect(163.0F, 139.0F, 48.0F, 14.0F);
				graphics.fillRect(163.0F, 157.0F, 48.0F, 14.0F);

				graphics.setColor(GameState.colorBlue);
				if (LocaleUtil.isJapanese()) {
					graphics.drawString("ｶﾘｽﾏ", 33.0F, 140.0F, 1);
					graphics.drawString("補充", 33.0F, 158.0F, 1);
					graphics.drawString("\uff7e\uff9d\uff7d", 129.0F, 140.0F, 1);
					graphics.drawString("速さ", 129.0F, 158.0F, 1);
				} else {
					graphics.drawStyledText(TextStyle.parse("9, , +1"), "ｶﾘｽﾏ", 26.0F, 140.0F, 1);
					graphics.drawStyledText(TextStyle.parse("9, , +1"), "補充", 28.0F, 158.0F, 1);
					graphics.drawStyledText(TextStyle.parse("9, , +1"), "\uff7e\uff9d\uff7d", 129.0F, 140.0F, 1);
					graphics.drawStyledText(TextStyle.parse("9, , +1"), "速さ", 128.0F, 158.0F, 1);
				}
				graphics.setColor(barFillColor);
				graphics.fillRect(68.0F, 139.0F, GameState.statBarWidth(profile.getTotalAgility()), 14.0F);
				graphics.fillRect(163.0F, 139.0F, GameState.statBarWidth(profile.getTotalStamina()), 14.0F);
				graphics.fillRect(68.0F, 157.0F, GameState.statBarWidth(profile.getTotalStrength()), 14.0F);
				graphics.fillRect(163.0F, 157.0F, GameState.statBarWidth(profile.getTotalEndurance()), 14.0F);

				graphics.setColor(GameState.colorGray);
				graphics.drawString("" + profile.getTotalAgility(), 93.0F, 140.0F, 2);
				graphics.drawString("" + profile.getTotalStrength(), 93.0F, 158.0F, 2);
				graphics.drawString("" + profile.getTotalStamina(), 189.0F, 140.0F, 2);
				graphics.drawString("" + profile.getTotalEndurance(), 189.0F, 158.0F, 2);

				graphics.setColor(GameState.colorGray);
				graphics.drawStyledText(TextStyle.parse("12, ,"), "月給", 79.0F, 179.0F, 1);
				graphics.drawStyledText(TextStyle.parse("12, ,"), BaseScene.formatMoney("円", profile.displayLevel), 166.0F, 179.0F, 4);

				graphics.setColor(GameState.colorHighlight);
				graphics.fillRect(90.0F, 202.0F, 60.0F, 16.0F);
				graphics.setColor(GameState.colorGray);
				graphics.drawStyledText(TextStyle.parse("12, ,"), "雇用する", 120.0F, 205.0F, 2);

				ButtonRenderer.addTouchArea(graphics, 2, 70, 190, 100, 40, 0);
			}
			else if (mode == 16)
			{
				gameData.drawTitledBox(graphics, 220, 180, 25, "店員の解雇");
				gameData.drawFrame(graphics, 18, 78, 220, 199);

				Unit staff = this.selectedStaff;
				Character profile = staff.board;
				graphics.setColor(GameState.colorGray);
				graphics.drawString(StringUtil.format(translate("<0>さん"), profile.getFullName()), 95.0F, 64.0F, 2);

				gameData.imageSetMain.sprites[46].draw(graphics, 164.0F, 65.0F,
						gameData.imageSetMain.images, 0);
				GameState.drawNumber(graphics, gameData.fontSet, 1,
						Integer.MAX_VALUE, profile.getTotalSkillLevel(),
						Integer.MAX_VALUE, 198, 65, 4);

				graphics.setColor(Graphics.rgb(213, 175, 125));
				graphics.fillRect(23.0F, 82.0F, 50.0F, 50.0F);

				gameData.imageSetMain.sprites[66].draw(graphics, 23.0F, 82.0F,
						gameData.imageSetMain.images, 1);

				Unit.drawSpriteLayers(graphics, 48, 127,
						staff.bodyIndex, staff.facing2, staff.capIndex,
						-1, 1, 1, 0);

				gameData.drawButtonFrame(graphics, 73, 84, 141, 47, 3);

				TextBox.drawWrapped(graphics, profile.displayName, 84.0F, 84.0F, 120.0F,
						44.0F, GameState.colorDim, 4, 33);

				graphics.setColor(GameState.colorGray);
				graphics.drawString(StringUtil.format(translate("<0>さんを解雇しますか？"), profile.getFullName()), 120.0F, 159.0F, 2);

				graphics.setClip(194.0F, 174.0F, 16.0F, 21.0F);
				gameData.imageSetMain.sprites[3].draw(graphics, 192.0F, 204.0F,
						gameData.imageSetMain.images, 0, 0);
				graphics.clearClip();

				graphics.setColor(GameState.colorHighlight);
				// Cursor 0 highlights the fire choice and any other value highlights the back
				// choice. The touch areas use 131072 and 131073 in the same order.
				if (this.cursor == 0)
					graphics.fillRect(64.0F, 202.0F, 51.0F, 16.0F);
				else {
					graphics.fillRect(124.0F, 202.0F, 51.0F, 16.0F);
				}
				graphics.setColor(GameState.colorGray);
				if (LocaleUtil.isJapanese()) {
					graphics.drawString("解雇", 77.0F, 205.0F, 1);
					graphics.drawString("もどる", 131.0F, 205.0F, 1);
				} else {
					graphics.drawString("解雇", 70.0F, 205.0F, 1);
					graphics.drawString("もどる", 138.0F, 205.0F, 1);
				}

				ButtonRenderer.addTouchArea(graphics, 3, 40, 180, 80, 50, 131072);
				ButtonRenderer.addTouchArea(graphics, 3, 120, 180, 80, 50, 131073);
			}
			else if ((mode == 13) || (mode == 48) || (mode == 54)) {
				// Counts opened floors to build the "floor/total" title and to decide whether the
				// paging arrows appear. The same count is worked out again below.
				int openCount = 0;
				for (int i = 0; i < this.gameData.floors.length; i++) {
					if (this.gameData.floors[i].active) {
						openCount++;
					}
				}
				// count indexes both Board.sectionNames and gameData.floors, so it must be a valid floor
				// index.
				String str = openCount > 1 ? translate("\u5e97\u54e1\u4e00\u89a7 ") + Board.sectionNames[this.count] + "/" + openCount : translate("\u5e97\u54e1\u4e00\u89a7 ") + Board.sectionNames[this.count];

				gameData.drawTitledBox(graphics, 220, 180, 25, str);

				gameData.drawFrame(graphics, 18, 78, 220, 199);

				int layoutIndex = this.gameData.floors[count].stageId;

				StageData layout = this.gameData.floorTypes[layoutIndex];

				openCount = 0;
				for (int j = 0; j < this.gameData.floors.length; j++) {
					if (this.gameData.floors[j].active) {
						openCount++;
					}
				}

				if (openCount > 1)
				{
					ButtonRenderer.drawArrow(graphics, 1, 44 - animTick % 20 / 5, 49,
							gameData.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.drawArrow(graphics, 1, animTick % 20 / 5 + 193, 49,
							gameData.imageSetMain.sprites[4], 1, 18);
				}

				// Floor 0 and the other floors pass different arguments to drawNumber, so its
				// header number is drawn differently.
				if (this.count == 0)
				{
					GameState.drawNumber(graphics, gameData.fontSet,
							23, 20, 1L, 21, 42, 62, 4);
				} else {
					GameState.drawNumber(graphics, gameData.fontSet,
							23, Integer.MAX_VALUE, this.count, 21, 34, 62, 4);
				}
				if (this.pageIndex == 0)
				{
					Font font = graphics.getFont();
					font.setSize(12);
					graphics.setFont(font);

					graphics.setColor(GameState.colorGray);
					graphics.drawString("名前", 68.0F, 64.0F, 1);
					graphics.drawString("Lv", 134.0F, 64.0F, 1);
					graphics.drawString("月給", 171.0F, 64.0F, 1);
					GameState.drawOverlay(graphics);

					if (this.mode == 48) {
						graphics.setColor(GameState.colorNotice);
						graphics.drawString("店員を選択してください", 120.0F, 205.0F, 2);
					}
					else if (this.mode == 54) {
						graphics.setColor(GameState.colorNotice);

						Font promptFont = graphics.getFont();
						promptFont.setSize(12);
						graphics.setFont(promptFont);
						graphics.drawString("入れ替え先を選択してください", 120.0F, 205.0F, 2);
						GameState.drawOverlay(graphics);
					}
					else
					{
						if (!LocaleUtil.isJapanese()) {
							Font smallFont = graphics.getFont();
							smallFont.setSize(11);
							graphics.setFont(smallFont);
						}

						graphics.setColor(GameState.colorBlue);
						graphics.drawString("現在", 28.0F, 205.0F, 1);
						graphics.setColor(GameState.colorGray);
						graphics.drawString(StringUtil.format(translate("<0>名"), String.valueOf(this.filterBuckets[this.count].size())), 80.0F, 205.0F, 4);

						graphics.setColor(GameState.colorBlue);
						graphics.drawString("計", 136.0F, 205.0F, 1);
						graphics.setColor(GameState.colorGray);

						// The wage total is a plain int sum of each staff member's displayLevel on
						// this floor.
						int totalWage = 0;
						for (int m = 0; m < this.filterBuckets[this.count].size(); m++) {
							totalWage += ((Unit) this.filterBuckets[this.count].elementAt(m)).board.displayLevel;
						}
						graphics.drawString(formatMoney("円", totalWage), 212.0F, 205.0F, 4);

						GameState.drawOverlay(graphics);
					}

					graphics.setColor(GameState.colorHighlight);
					graphics.fillRect(40.0F, this.cursor * 19 + 82, 171.0F, 16.0F);
					gameData.imageSetMain.sprites[6].draw(graphics, 220.0F,
							this.cursor * 19 + 82 + 11, gameData.imageSetMain.images);

					// The rows shown are capped by both the floor layout's seat count
					// (layout.bonusPercent) and the number of staff in the bucket.
					for (int i = 0; (i < layout.bonusPercent) && (i < this.filterBuckets[this.count].size()); i++)
					{
						Unit staff = (Unit) this.filterBuckets[this.count].elementAt(i);

						// the staff being swapped blinks
						if (this.mode != 54 || staff != this.selectedStaff || (this.animTick / 8) % 2 != 0) {
							Character profile = staff.board;

							graphics.setColor(GameState.colorGray);
							// The clip height grows with the row, so each row's sprite is cut off
							// above its own row.
							graphics.setClip(0.0F, 25.0F, GameScreen.panelWidth, i * 19 + 82 - 10);
							Unit.drawSpriteLayers(graphics, 30, i * 19 + 82 + 26,
									staff.bodyIndex, staff.facing2, staff.capIndex,
									-1, 1, 1, 0);
							graphics.clearClip();

							graphics.drawString(profile.getFullName(), 44.0F, i * 19 + 82 + 2, 1);

							GameState.drawNumber(graphics, gameData.fontSet, 8, Integer.MAX_VALUE, profile.getTotalSkillLevel(), Integer.MAX_VALUE, 147, i * 19 + 82 + 3, 4);

							graphics.drawString(formatMoney("円", profile.displayLevel), 210.0F, i * 19 + 82 + 2, 4);

							// The row's touch id is 131072 OR'd with the row index, so its low
							// bits hold the seat number.
							ButtonRenderer.addTouchArea(graphics, 11, 18, i * 19 + 82, 202, 16, 131072 | i, HitShape.get(16));
						}
					}

				}
				else if (this.pageIndex == 1)
				{
					graphics.setColor(GameState.colorGray);
					if (LocaleUtil.isJapanese()) {
						graphics.drawString("名前", 50.0F, 64.0F, 1);
						graphics.drawString("ｶﾘｽﾏ ", 92.0F, 64.0F, 1);
						graphics.drawString("\uff7e\uff9d\uff7d ", 121.0F, 64.0F, 1);
						graphics.drawString("速さ ", 152.0F, 64.0F, 1);
						graphics.drawString("補充 ", 182.0F, 64.0F, 1);
					} else {
						graphics.drawStyledText(TextStyle.parse("9, , +1"), "名前", 45.0F, 64.0F, 1);
						graphics.drawStyledText(TextStyle.parse("9, , +1"), "ｶﾘｽﾏ ", 79.0F, 64.0F, 1);
						graphics.drawStyledText(TextStyle.parse("9, , +1"), "\uff7e\uff9d\uff7d ", 123.0F, 64.0F, 1);
						graphics.drawStyledText(TextStyle.parse("9, , +1"), "速さ ", 151.0F, 64.0F, 1);
						graphics.drawStyledText(TextStyle.parse("9, , +1"), "補充 ", 181.0F, 64.0F, 1);
					}
					if (this.mode == 48) {
						graphics.setColor(GameState.colorNotice);
						graphics.drawString("店員を選択してください", 120.0F, 205.0F, 2);
					}
					else if (this.mode == 54) {
						graphics.setColor(GameState.colorNotice);

						Font promptFont = graphics.getFont();
						promptFont.setSize(12);
						graphics.setFont(promptFont);
						graphics.drawString("入れ替え先を選択してください", 120.0F, 205.0F, 2);
						GameState.drawOverlay(graphics);
					}
					else
					{
						graphics.drawString("決定ｷｰで店員情報をみます", 120.0F, 205.0F, 2);
					}
					graphics.setColor(GameState.colorHighlight);
					graphics.fillRect(40.0F, this.cursor * 19 + 82, 171.0F, 16.0F);
					gameData.imageSetMain.sprites[6].draw(graphics, 220.0F,
							this.cursor * 19 + 82 + 11, gameData.imageSetMain.images);

					for (int i = 0; (i < layout.bonusPercent) && (i < this.filterBuckets[this.count].size()); i++)
					{
						Unit staff = (Unit) this.filterBuckets[this.count].elementAt(i);

						if (this.mode != 54 || staff != this.selectedStaff || (this.animTick / 8) % 2 != 0) {
							Character profile = staff.board;

							graphics.setColor(GameState.colorGray);
							graphics.setClip(0.0F, 25.0F, GameScreen.panelWidth, i * 19 + 82 - 10);
							Unit.drawSpriteLayers(graphics, 30, i * 19 + 82 + 26,
									staff.bodyIndex, staff.facing2, staff.capIndex,
									-1, 1, 1, 0);
							graphics.clearClip();

							graphics.drawString(profile.lastName, 44.0F, i * 19 + 82 + 2, 1);

							GameState.drawNumber(graphics, gameData.fontSet, 8, Integer.MAX_VALUE, profile.getTotalAgility(), Integer.MAX_VALUE, 116, i * 19 + 82 + 3, 4);
							GameState.drawNumber(graphics, gameData.fontSet, 8, Integer.MAX_VALUE, profile.getTotalStamina(), Integer.MAX_VALUE, 146, i * 19 + 82 + 3, 4);
							GameState.drawNumber(graphics, gameData.fontSet, 8, Integer.MAX_VALUE, profile.getTotalEndurance(), Integer.MAX_VALUE, 176, i * 19 + 82 + 3, 4);
							GameState.drawNumber(graphics, gameData.fontSet, 8, Integer.MAX_VALUE, profile.getTotalStrength(), Integer.MAX_VALUE, 206, i * 19 + 82 + 3, 4);

							ButtonRenderer.addTouchArea(graphics, 11, 18, i * 19 + 82, 202, 16, 131072 | i, HitShape.get(16));
						}
					}
				}
				else if (this.pageIndex == 2)
				{
					graphics.setColor(GameState.colorGray);
					graphics.drawString("名前", 50.0F, 64.0F, 1);
					graphics.drawString("店への愛情", 116.0F, 64.0F, 1);
					if (this.mode == 48) {
						graphics.setColor(GameState.colorNotice);
						graphics.drawString("店員を選択してください", 120.0F, 205.0F, 2);
					}
					else if (this.mode == 54) {
						graphics.setColor(GameState.colorNotice);
						Font promptFont = graphics.getFont();
						promptFont.setSize(12);
						graphics.setFont(promptFont);
						graphics.drawString("入れ替え先を選択してください", 120.0F, 205.0F, 2);
						GameState.drawOverlay(graphics);
					}
					else
					{
						graphics.drawString("決定ｷｰで店員情報をみます", 120.0F, 205.0F, 2);
					}
					graphics.setColor(GameState.colorHighlight);
					graphics.fillRect(40.0F, this.cursor * 19 + 82, 171.0F, 16.0F);
					gameData.imageSetMain.sprites[6].draw(graphics, 220.0F,
							this.cursor * 19 + 82 + 11, gameData.imageSetMain.images);

					for (int i = 0; (i < layout.bonusPercent) && (i < this.filterBuckets[this.count].size()); i++)
					{
						Unit staff = (Unit) this.filterBuckets[this.count].elementAt(i);

						if (this.mode != 54 || staff != this.selectedStaff || (this.animTick / 8) % 2 != 0) {
							Character profile = staff.board;

							graphics.setColor(GameState.colorGray);
							graphics.setClip(0.0F, 25.0F, GameScreen.panelWidth, i * 19 + 82 - 10);
							Unit.drawSpriteLayers(graphics, 30, i * 19 + 82 + 26,
									staff.bodyIndex, staff.facing2, staff.capIndex,
									-1, 1, 1, 0);
							graphics.clearClip();

							graphics.drawString(profile.lastName, 44.0F, i * 19 + 82 + 2, 1);

							int love = profile.vigor;
							for (int n = 0; n < 10; n++) {
								if (n < love)
									gameData.imageSetMain.sprites[16].draw(graphics, n * 10 + 101,
											i * 19 + 82 + 4, gameData.imageSetMain.images, 0);
								else {
									gameData.imageSetMain.sprites[16].draw(graphics, n * 10 + 101,
											i * 19 + 82 + 4, gameData.imageSetMain.images, 1);
								}
							}
							ButtonRenderer.addTouchArea(graphics, 11, 18, i * 19 + 82, 202, 16, 131072 | i, HitShape.get(16));
						}
					}
				}
				int emptyColor = Graphics.rgb(228, 228, 228);
				graphics.setColor(GameState.colorDim);
				// Seats from the bucket size up to layout.bonusPercent are drawn as empty. Their grey
				// background is left off under the cursor so the cursor fill stays visible, and
				// they still take seat-numbered touch ids.
				for (int seat = filterBuckets[count].size(); seat < layout.bonusPercent; seat++) {
					if (this.cursor != seat) {
						graphics.setColor(emptyColor);
						graphics.fillRect(40.0F, seat * 19 + 82, 171.0F, 16.0F);
					}
					gameData.imageSetMain.sprites[14].draw(graphics, 23.0F,
							seat * 19 + 82 + 1, gameData.imageSetMain.images, 0);
					graphics.setColor(GameState.colorDim);
					graphics.drawString("空席", 127.0F, seat * 19 + 82 + 2, 2);
					ButtonRenderer.addTouchArea(graphics, 11, 18, seat * 19 + 82, 202, 16, 131072 | seat, HitShape.get(16));
				}
			}
			else {
				drawScreen(graphics);
			}
		}
		else
		{
			// stepCount records how far the clothes-list drawing got. If a draw throws, its last
			// value shows which step was running.
			stepCount = 20000;
			String str;
			if ((this.mode == 12) || (mode == 74)) {
				stepCount = 20010;
				// Modes 12 and 74 need an active unit holding an item. Without one, nothing is
				// drawn.
				if ((gameData.cursorCell == null) || (gameData.cursorCell.machine == null)) {
					return;
				}
				str = StringUtil.format(translate("<0>に置く洋服"), gameData.cursorCell.machine.label);
				stepCount = 20020;
			}
			else if (this.mode == 49) {
				str = StringUtil.format(translate("<0>を使う洋服"), this.clothesInfo.name);
			}
			else if (mode == 65) {
				str = translate("洋服一覧");
			}
			else {
				str = translate("衣類の選択");
			}
			stepCount = 20030;
			// unitGrid has one page of rows per entry. Its length is the page count shown as
			// "page/total".
			if (this.unitGrid.length > 1) {
				str = str + " " + (this.pageIndex + 1) + "/" + this.unitGrid.length;
			}
			stepCount = 20040;
			gameData.drawTitledBox(graphics, 220, 180, 25, str, 11);

			gameData.drawFrame(graphics, 19, 62, 221, 219);

			stepCount = 20050;
			if (this.unitGrid.length > 1)
			{
				if (LocaleUtil.isJapanese()) {
					ButtonRenderer.drawArrow(graphics, 1, 44 - animTick % 20 / 5, 49,
							gameData.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.drawArrow(graphics, 1, animTick % 20 / 5 + 193, 49,
							gameData.imageSetMain.sprites[4], 1, 18);
				} else {
					ButtonRenderer.drawArrow(graphics, 1, 23 - animTick % 20 / 5, 50,
							gameData.imageSetMain.sprites[4], 3, 16);
					ButtonRenderer.drawArrow(graphics, 1, animTick % 20 / 5 + 214, 50,
							gameData.imageSetMain.sprites[4], 1, 18);
				}
			}

			stepCount = 20060;

			int bgColor = Graphics.rgb(158, 169, 191);
			int shadowColor = Graphics.rgb(232, 232, 232);
			int borderColor = Graphics.rgb(243, 249, 255);
			int slotBgColor = Graphics.rgb(255, 241, 216);
			int barBgColor = Graphics.rgb(217, 224, 255);
			int barFillColor = Graphics.rgb(104, 255, 57);
			int statLabelColor = Graphics.rgb(71, 189, 0);

			stepCount = 20070;
			// Mode 43 draws buttons in place of the four stat boxes.
			if (this.mode == 43) {
				getField(graphics, 24, 179);
			} else {
				graphics.setColor(bgColor);
				graphics.fillRect(22.0F, 180.0F, 195.0F, 35.0F);

				graphics.setColor(slotBgColor);
				graphics.fillRect(23.0F, 181.0F, 37.0F, 16.0F);
				graphics.fillRect(23.0F, 197.0F, 37.0F, 16.0F);
				graphics.fillRect(120.0F, 181.0F, 37.0F, 16.0F);
				graphics.fillRect(120.0F, 197.0F, 37.0F, 16.0F);

				graphics.setColor(barBgColor);
				graphics.fillRect(61.0F, 181.0F, 59.0F, 16.0F);
				graphics.fillRect(61.0F, 197.0F, 59.0F, 16.0F);
				graphics.fillRect(158.0F, 181.0F, 56.0F, 16.0F);
				graphics.fillRect(158.0F, 197.0F, 56.0F, 16.0F);

				graphics.drawLine(22.0F, 161.0F, 209.0F, 161.0F);

				graphics.setColor(borderColor);
				graphics.drawRect(23.0F, 181.0F, 37.0F, 16.0F);
				graphics.drawRect(23.0F, 197.0F, 37.0F, 16.0F);
				graphics.drawRect(120.0F, 181.0F, 37.0F, 16.0F);
				graphics.drawRect(120.0F, 197.0F, 37.0F, 16.0F);

				graphics.setColor(shadowColor);
				graphics.drawRect(61.0F, 181.0F, 57.0F, 16.0F);
				graphics.drawRect(61.0F, 197.0F, 57.0F, 16.0F);
				graphics.drawRect(158.0F, 181.0F, 57.0F, 16.0F);
				graphics.drawRect(158.0F, 197.0F, 57.0F, 16.0F);

				graphics.setColor(GameState.colorBlue);
				if (LocaleUtil.isJapanese()) {
					graphics.drawString("単価", 29.0F, 184.0F, 1);
					graphics.drawString("集客", 29.0F, 200.0F, 1);
					graphics.drawString("仕入", 128.0F, 184.0F, 1);
					graphics.drawString("売行", 128.0F, 200.0F, 1);
				} else {
					graphics.drawStyledText(TextStyle.parse("9, , +1"), "単価", 31.0F, 184.0F, 1);
					graphics.drawStyledText(TextStyle.parse("9, , +1"), "集客", 27.0F, 200.0F, 1);
					graphics.drawStyledText(TextStyle.parse("9, , +1"), "仕入", 121.0F, 184.0F, 1);
					graphics.drawStyledText(TextStyle.parse("9, , +1"), "売行", 121.0F, 200.0F, 1);
				}
			}
			stepCount = 20080;

			stepCount = 20090;
			// Each page holds 3 rows of 7 cells, 21 in all, so the flat index is pageIndex*21 +
			// row*7 + col. Cells at or past gameData.clothes.length end that row.
			for (int row = 0; row < this.unitGrid[this.pageIndex].length; row++)
			{
				stepCount = 20100;
				for (int col = 0; col < this.unitGrid[this.pageIndex][row].length; col++)
				{
					stepCount = 20110;
					if (this.pageIndex * 21 + row * 7 + col >= this.gameData.clothes.length) {
						break;
					}
					stepCount = 20120;
					// The cells lie on a 26-pixel grid whose origin is (30, 66).
					int y = row * 26 + 66;
					int x = col * 26 + 30;
					game.data.Unit item = this.unitGrid[this.pageIndex][row][col];
					if (item != null) {
						stepCount = 20130;
						if ((row == this.rowIndex) && (col == this.cellIndex)) {
							stepCount = 20140;
							// A cell counts as available when its streak is positive in mode 43,
							// or when ready is set in any other mode.
							if (((this.mode == 43) && (item.streak > 0)) || ((this.mode != 43) && (item.ready))) {
								stepCount = 20150;

								this.gameData.imageSetMain.sprites[41].draw(graphics, x - 1, y,
										this.gameData.imageSetMain.images, 0);
								stepCount = 20160;
								graphics.setColor(GameState.colorGray);
								// item was already checked for null above, so this test always
								// passes.
								if (item != null) {
									stepCount = 20170;

									if (!LocaleUtil.isJapanese()) {
										Font font = graphics.getFont();
										font.setSize(11);
										graphics.setFont(font);
									}
									graphics.drawString(item.title, 120.0F, 147.0F, 2);
									GameState.drawOverlay(graphics);

									stepCount = 20180;
									// Sprite 0 marks items that have modeFlag 1 or whose stage has
									// marginTop 1.
									if ((item.modeFlag == 1) || item.stage.index3 == 1) {
										this.gameData.imageSetMain.sprites[0].draw(graphics, 30.0F, 146.0F,
												this.gameData.imageSetMain.images, 0);
									}
									stepCount = 20190;

									this.gameData.imageSetMain.sprites[46].draw(graphics, 173.0F, 146.0F,
											this.gameData.imageSetMain.images, 0);

									// A tier of 5 or more is shown as sprite 61 instead of a
									// number.
									if (item.tier >= 5) {
										this.gameData.imageSetMain.sprites[61].draw(graphics, 191.0F, 147.0F,
												this.gameData.imageSetMain.images, 0);
									} else {
										GameState.drawNumber(graphics, gameData.fontSet, 8, Integer.MAX_VALUE, item.tier, Integer.MAX_VALUE, 205, 146, 4);
									}
									stepCount = 20200;

									if (this.mode == 43)
									{
										stepCount = 20210;

										int sp = item.getSpeed(true);
										int mp = item.getMagic(true);
										int hitRate = item.getHitRate(true);
										int evade = item.getEvade(true);

										boolean sameSlot = false;
										// (baseValue + 3) % 2 gives the slot opposite baseValue's
										// parity. For example, baseValue 0 gives slot 1 and
										// baseValue 1 gives slot 0.
										int slot = (this.baseValue + 1 + 2) % 2;
										if ((this.slots[slot] != null) && (this.slots[slot].hpB == item.hpB)) {
											sameSlot = true;
										}
										// An item whose powerB is neither 2 nor equal to the
										// player's age has its four stats negated before the
										// comparison.
										if (item.powerB != 2 && this.player.age != item.powerB) {
											sp *= -1;
											mp *= -1;
											hitRate *= -1;
											evade *= -1;
										}

										// The current item's stats are subtracted when it fails
										// the same powerB test or sits in the same hpB slot.
										// Otherwise they are added. The totals are then clamped at
										// zero.
										if (this.currentItemType != null)
										{
											if (this.currentItemType.powerB != 2 && this.player.age != this.currentItemType.powerB || sameSlot)
											{
												sp -= this.currentItemType.getSpeed(true);
												mp -= this.currentItemType.getMagic(true);
												hitRate -= this.currentItemType.getHitRate(true);
												evade -= this.currentItemType.getEvade(true);
											} else {
												sp += this.currentItemType.getSpeed(true);
												mp += this.currentItemType.getMagic(true);
												hitRate += this.currentItemType.getHitRate(true);
												evade = this.currentItemType.getEvade(true) + evade;
											}
										}
										if (sp < 0)
											sp = 0;
										if (mp < 0)
											mp = 0;
										if (hitRate < 0) {
											hitRate = 0;
										}
										if (evade < 0) {
											evade = 0;
										}
										getField(graphics, 24, 179);

										this.gameData.imageSetMain.drawFrame(graphics, 82.0F, 181.0F, 122, 0);
										this.gameData.imageSetMain.drawFrame(graphics, 178.0F, 181.0F, 122, 0);
										this.gameData.imageSetMain.drawFrame(graphics, 82.0F, 200.0F, 122, 0);
										this.gameData.imageSetMain.drawFrame(graphics, 178.0F, 200.0F, 122, 0);

										int color1 = 1;
										// A bar uses colour 2 when its value falls below the
										// shop's matching requirement. The fill is value*1000/20
										// per mille, so 20 draws a full bar.
										if (sp < this.shop.level)
											color1 = 2;
										GameState.drawGauge(graphics, 82, 181, this.gameData.imageSetMain.sprites[122], this.gameData.imageSetMain.images, color1, sp * 1000 / 20, 1000);

										// Marks the shop requirement on the 30-pixel bar. Example:
										// level 10 gives 10*1000/20 = 500, and 500*30/1000 + 84 =
										// 99.
										int local_chaPlus = GameState.clampValue(this.shop.level * 1000 / 20, 0, 1000) * 30 / 1000 + 84;
										graphics.setColor(statLabelColor);
										graphics.drawLine(local_chaPlus, 182.0F, local_chaPlus, 191.0F);

										int color2 = 1;
										if (mp < this.shop.maxHp)
											color2 = 2;
										GameState.drawGauge(graphics, 178, 181, this.gameData.imageSetMain.sprites[122], this.gameData.imageSetMain.images, color2, mp * 1000 / 20, 1000);

										local_chaPlus = GameState.clampValue(this.shop.maxHp * 1000 / 20, 0, 1000) * 30 / 1000 + 180;
										graphics.setColor(statLabelColor);
										graphics.drawLine(local_chaPlus, 182.0F, local_chaPlus, 191.0F);

										int color3 = 1;
										if (hitRate < this.shop.attack)
											color3 = 2;
										GameState.drawGauge(graphics, 82, 200, this.gameData.imageSetMain.sprites[122], this.gameData.imageSetMain.images, color3, hitRate * 1000 / 20, 1000);

										local_chaPlus = GameState.clampValue(this.shop.attack * 1000 / 20, 0, 1000) * 30 / 1000 + 84;
										graphics.setColor(statLabelColor);
										graphics.drawLine(local_chaPlus, 202.0F, local_chaPlus, 211.0F);

										int color4 = 1;
										if (evade < this.shop.defense)
											color4 = 2;
										GameState.drawGauge(graphics, 178, 200, this.gameData.imageSetMain.sprites[122], this.gameData.imageSetMain.images, color4, evade * 1000 / 20, 1000);

										local_chaPlus = GameState.clampValue(this.shop.defense * 1000 / 20, 0, 1000) * 30 / 1000 + 180;
										graphics.setColor(statLabelColor);
										graphics.drawLine(local_chaPlus, 202.0F, local_chaPlus, 211.0F);

										stepCount = 20220;
									}
									else
									{
										stepCount = 20230;

										int maxSp = item.getMaxSp();
										int parts = GameState.priceRank(maxSp);
										// The price bar is scaled against 15000 over 57 pixels, so
										// 7500 draws about 28 pixels. The two cap bars below use
										// 200 as full scale.
										int barWidth = GameState.scaleByRatio(maxSp, 15000, 57);
										graphics.setColor(barFillColor);
										graphics.fillRect(61.0F, 182.0F, barWidth, 15.0F);

										stepCount = 20240;

										this.gameData.imageSetMain.sprites[109].draw(graphics, 82.0F, 184.0F,
												this.gameData.imageSetMain.images, parts);

										graphics.setColor(GameState.colorNotice);

										// The raw numbers are only printed when GameConfig.online
										// is true.
										if (GameConfig.online) {
											graphics.drawString("" + GameState.formatRaw((long) maxSp), 120.0F, 190.0F, 4);
										}
										stepCount = 20250;

										int pSP = GameState.costRank(item.getEffectiveMax());
										int pValueSP = GameState.reduceByRate(item.getEffectiveMax(), 57);
										graphics.setColor(barFillColor);
										graphics.fillRect(159.0F, 182.0F, pValueSP, 15.0F);

										stepCount = 20260;

										graphics.setColor(GameState.colorGray);
										graphics.drawString(GameState.priceNames[pSP], 188.0F, 184.0F, 2);

										graphics.setColor(GameState.colorNotice);
										if (GameConfig.online) {
											graphics.drawString("" + GameState.formatRaw((long) item.getEffectiveMax()), 219.0F, 190.0F, 4);
										}
										stepCount = 20270;

										int hpCap = item.getHpCap();
										int pHP = GameState.demandRank(hpCap);
										int pValueHP = GameState.scaleByRatio(hpCap, 200, 57);
										graphics.setColor(barFillColor);
										graphics.fillRect(61.0F, 198.0F, pValueHP, 15.0F);

										stepCount = 20280;

										this.gameData.imageSetMain.sprites[109].draw(graphics, 82.0F, 200.0F,
												this.gameData.imageSetMain.images, pHP);

										graphics.setColor(GameState.colorNotice);
										if (GameConfig.online) {
											graphics.drawString("" + hpCap, 120.0F, 206.0F, 4);
										}
										stepCount = 20290;

										int spCap = item.getSpCap();
										int pMP = GameState.demandRank(spCap);
										int pValueMP = GameState.scaleByRatio(spCap, 200, 57);
										graphics.setColor(barFillColor);
										graphics.fillRect(159.0F, 198.0F, pValueMP, 15.0F);

										stepCount = 20300;

										this.gameData.imageSetMain.sprites[109].draw(graphics, 180.0F, 200.0F,
												this.gameData.imageSetMain.images, pMP);

										graphics.setColor(GameState.colorNotice);
										if (GameConfig.online) {
											graphics.drawString("" + spCap, 219.0F, 206.0F, 4);
										}
										stepCount = 20310;
									}

								}

								stepCount = 20320;

								this.gameData.imageSetMain.sprites[104].draw(graphics, 26.0F, 163.0F,
										this.gameData.imageSetMain.images, item.stage.type);

								stepCount = 20330;
								String str2;
								// powerB 0 and 1 label single-gender items. Every other value, 2
								// included, is labelled as unisex.
								if (item.powerB == 0) {
									str2 = "男性専用";
								}
								else if (item.powerB == 1) {
									str2 = "女性専用";
								} else {
									str2 = "男女共用";
								}
								stepCount = 20340;

								graphics.setColor(GameState.colorGray);
								graphics.drawString(item.stage.name, 44.0F, 165.0F, 1);

								if (LocaleUtil.isJapanese())
									graphics.drawString(str2, 163.0F, 165.0F, 1);
								else {
									graphics.drawString(str2, 160.0F, 165.0F, 1);
								}
								stepCount = 20350;
								if ((this.mode != 43) && (!item.canAct())) {
									graphics.setColor(GameState.colorNotice);
									if (GameConfig.online) {
										graphics.drawString("製造中止中", 29.0F, 204.0F, 1);
									}
								}
								stepCount = 20360;
							}
							else {
								stepCount = 20370;

								this.gameData.imageSetMain.sprites[41].draw(graphics, x - 1, y,
									this.gameData.imageSetMain.images, 2);
								stepCount = 20380;
							}
							stepCount = 20390;
							// Sprite 7 is the cursor pointer, drawn only on the selected cell.
							this.gameData.imageSetMain.sprites[7].draw(graphics, x - 5, y + 13,
								this.gameData.imageSetMain.images);
							stepCount = 20400;
						}
						else {
							stepCount = 20410;
							if (((this.mode == 43) && (item.streak > 0)) || ((this.mode != 43) && (item.ready)))
							{
								this.gameData.imageSetMain.sprites[41].draw(graphics, x, y,
										this.gameData.imageSetMain.images, 1);
							} else {
								this.gameData.imageSetMain.sprites[41].draw(graphics, x - 1,
										y, this.gameData.imageSetMain.images, 2);
							}
							stepCount = 20420;
						}
						stepCount = 20430;
						// The badge sprite for an item uses item.dodge as its frame. Outside mode
						// 43, a ready item with a streak of 0 also gets sprite 74 on top.
						if (item.ready) {
							stepCount = 20440;
							if (((this.mode == 43) && (item.streak > 0)) || ((this.mode != 43) && (item.ready))) {
								this.gameData.imageSetMain.sprites[23].draw(graphics, x + 4, y + 6,
									this.gameData.imageSetMain.images, item.dodge);
							}

							stepCount = 20450;
							if ((this.mode != 43) && (item.streak == 0)) {
								this.gameData.imageSetMain.sprites[74].draw(graphics, x + 1, y,
									this.gameData.imageSetMain.images, 0);
							}
							stepCount = 20460;
						}
						// Every non-null cell gets a touch id of 131072 OR item.kind, not its grid
						// position.
						ButtonRenderer.addTouchArea(graphics, 3, x, y, 26, 26, 131072 | item.kind, HitShape.get(16));

						stepCount = 20470;
					}

				}
				stepCount = 20480;
			}
			stepCount = 20490;
		}
	}

    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);
        // A baseY of 0 means the window is centred vertically: height/2 - 120. For example, a
        // 480-pixel-high screen gives 120. Any non-zero baseY is used as given.
        int i = baseY;
        if (i == 0) {
            i = uiManager.getHeight() / 2 - 120;
        }
        graphics.setOrigin(baseX, i);
        try {
            // Both static fields are reset to 20000 on every draw, before any branch can return
            // early.
            animFrame = 20000;
            stepCount = 20000;
            // Nothing is drawn at all while hasChanged is set or rank is above 0.
            if (!hasChanged && rank <= 0) {
                // Another scene in front hides this one, unless it is a screen of this kind that lets it show
                if (!hasPrevious() && !GameState.isFocused(this)) {
                    Scene topScene = loop.getCurrentScene();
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
                    gameData.drawTitledBox(graphics, 210, 110, 25, "\u30e1\u30c3\u30bb\u30fc\u30b8");
                    gameData.drawFrame(graphics, 26, 102, 213, 160);
                    Font font = graphics.getFont();
                    font.setSize(12);
                    graphics.setFont(font);
                    if (LocaleUtil.useFontRendering()) {
                        TextBox.drawWrapped(graphics, message, 26, 117, 187, 32, Graphics.rgb(6, 6, 6), 6, 34);
                    } else if (message.indexOf('\n') != -1) {
                        TextBox.draw(null, graphics, message, 26, 114, 187, 36, Graphics.rgb(6, 6, 6), 3, 34);
                    } else {
                        TextBox.draw(null, graphics, message, 26, 117, 187, 32, Graphics.rgb(6, 6, 6), 3, 34);
                    }
                    GameState.drawOverlay(graphics);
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
                            GameState.drawOverlay(graphics);
                            // A single choice takes the whole screen as its hit area, so any tap
                            // confirms. Otherwise each button reports 0x20000 | its index.
                            if (choices.length == 1) {
                                ButtonRenderer.enable(2);
                            } else {
                                ButtonRenderer.addTouchArea(graphics, 2, (int) ((k - f1 / 2) - 5), 156, (int) (f1 + 10), 34, 0x20000 | j);
                            }
                        }
                    }
                } else if (mode == 23) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitShape.get(2));
                } else if (mode == 3) {
                    gameData.imageSetMain.sprites[30].draw(graphics, 0.0F, 0.0F, gameData.imageSetMain.images, 0);
                    drawPanel(graphics, 0);
                    graphics.drawSprite(sprite, uiManager.getHeight() - 67);
                    int j = uiManager.getHeight() - 67;
                    String businessTitle = null;
                    // The first rank entry with a positive amount supplies the title. If none has
                    // one, the title strip is not drawn.
                    for (int k = 0; k < gameData.shopEvents.length; k++) {
                        if (gameData.shopEvents[k].amount > 0) {
                            businessTitle = gameData.shopEvents[k].name;
                            break;
                        }
                    }
                    int k1 = Graphics.rgb(79, 79, 19);
                    int l1 = Graphics.rgb(108, 57, 46);
                    if (businessTitle != null) {
                        // English uses a narrower strip starting at x=101. Other languages use a
                        // wider strip from x=42, with the text centred at 140 instead of 170.
                        if (LocaleUtil.useFontRendering()) {
                            graphics.setColor(k1);
                            graphics.fillRect(101, j - 24, 138, 23);
                            graphics.setColor(l1);
                            graphics.fillRect(102, j - 24, 136, 22);
                            gameData.imageSetMain.sprites[115].draw(graphics, 102, j - 23, gameData.imageSetMain.images, 0);
                            graphics.drawStyledText(TextStyle.parse("10, , +1"), businessTitle, 170, j - 19, 2);
                        } else {
                            graphics.setColor(k1);
                            graphics.fillRect(42, j - 24, 197, 23);
                            graphics.setColor(l1);
                            graphics.fillRect(43, j - 24, 195, 22);
                            gameData.imageSetMain.sprites[115].draw(graphics, 43, j - 23, gameData.imageSetMain.images, 2);
                            graphics.drawStyledText(TextStyle.parse("10, , +1"), businessTitle, 140, j - 19, 2);
                        }
                    }
                    ButtonRenderer.addKey(22, HitShape.get(2));
                } else if (mode == 0) {
                    Character agent = gameData.characters[cursorIndex];
                    gameData.drawTitledBox(graphics, 204, 132, 25, "\u4f1a\u8a71\u30a6\u30a3\u30f3\u30c9\u30a6");
                    gameData.drawFrame(graphics, 26, 93, 213, 170);
                    gameData.imageSetMain.sprites[8].draw(graphics, 170.0F, 166.0F, gameData.imageSetMain.images);
                    graphics.setColor(GameState.colorGray);
                    cursorWidget.draw(graphics, 36.0F, 102.0F);
                    if (cursorWidget.isComplete()) {
                        gameData.imageSetMain.sprites[10].draw(graphics, 201.0F, 163.0F, gameData.imageSetMain.images);
                    }
                    graphics.setColor(GameState.colorGray);
                    if (LocaleUtil.useFontRendering()) {
                        graphics.drawString(agent.getFullName(), 120, 178, 2);
                    } else {
                        graphics.drawString(agent.getFullName(), 100, 178, 2);
                    }
                    // dragIndex -1 draws the agent in its default look. Otherwise the drag state
                    // selects a pose.
                    if (dragIndex == -1) {
                        agent.draw(graphics, 186, 191);
                    } else {
                        agent.drawParts(graphics, dragIndex, anchorX, selectedRow, 186, 191, 2);
                    }
                    ButtonRenderer.enable(2);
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
                            graphics.setColor(159, 189, 255);
                            if (LocaleUtil.useFontRendering()) {
                                graphics.fillRect(l - 1, j1 - 1, j2 + 2, 14.0F);
                            } else {
                                graphics.fillRect(l - 1, j1 - 1, 56, 14.0F);
                            }
                        }
                        int i3 = l + 30;
                        ButtonRenderer.addTouchArea(graphics, 6, -120, j1 - 6, i3 + 120, 24, 0x20000 | i2);
                        Font font2 = graphics.getFont();
                        font2.setSize(12);
                        graphics.setFont(font2);
                        graphics.setColor(30, 30, 30);
                        graphics.drawString(tabNames[i2], l, j1);
                        // This local `mode` shadows the field for the rest of the loop body, so
                        // the comparisons below test the stored option value, not the screen mode.
                        int mode = getSetting(optionModes[i2], 0);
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
                            ButtonRenderer.addTouchArea(graphics, 21, i3, j1 - 6, (k2 + 20) - i3, 24, 0x20000 | i2, HitShape.get(0).setLinkedId(0x10010));
                            ButtonRenderer.addTouchArea(graphics, 20, l2 - 20, j1 - 6, 240, 24, 0x20000 | i2, HitShape.get(0).setLinkedId(0x10012));
                            ButtonRenderer.addTouchArea(graphics, 19, k2 + 25, j1 - 6, l2 - k2 - 50, 24, optionModes[i2], HitShape.createRange(k2 + 25, l2 - k2 - 50).setStep(4).setLinkedId(0x20000 | i2));
                        } else {
                            for (int k3 = 0; k3 < optionLabels[i2].length; k3++) {
                                int aai1[] = gameData.computeIndex(k2, l2, k3);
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
                                    graphics.setColor(159, 189, 255);
                                    graphics.fillRect((aai1[0] + (aai1[1] - aai1[0]) / 2 - 26) - 1, j1 - 1, 54, 14.0F);
                                }
                                graphics.setColor(30, 30, 30);
                                // When saveData.values[12] is 0, label 0 of option 1 is greyed out
                                // here. No hit area is added for it below.
                                if (i2 == 1 && k3 == 0 && gameData.saveData.values[12] == 0) {
                                    graphics.setColor(128, 128, 128);
                                }
                                graphics.drawString(optionLabels[i2][k3], aai1[0] + (aai1[1] - aai1[0]) / 2, j1, 2);
                                if (i2 != 1 || k3 != 0 || gameData.saveData.values[12] != 0) {
                                    int mode2;
                                    if (i2 == 5) {
                                        if (k3 == 0) {
                                            mode2 = -1;
                                        } else {
                                            mode2 = app.getDefaultMode();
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
                                        ButtonRenderer.addTouchArea(graphics, 6, i3, j1 - 6, aai1[1] + 2 - i3, 24, optionModes[i2] | (short) mode2 & 0xffff, HitShape.get(0).setLinkedId(0x20000 | i2));
                                    } else {
                                        ButtonRenderer.addTouchArea(graphics, 6, aai1[0] - 2, j1 - 6, 240, 24, optionModes[i2] | (short) mode2 & 0xffff, HitShape.get(0).setLinkedId(0x20000 | i2));
                                    }
                                }
                            }
                            // Arrow bob offset: (frameCounter2 % 20) / 5 runs 0..3, moving the left
                            // arrow left and the right arrow right.
                            gameData.imageSetMain.drawFrame(graphics, (k2 - 7) - (frameCounter2 % 20) / 5, j1 + 4, 4, 3);
                            gameData.imageSetMain.drawFrame(graphics, l2 + 0 + (frameCounter2 % 20) / 5, j1 + 4, 4, 1);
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
                        graphics.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059", aai[7] + 15, l3 + 18);
                    } else if (cursor == 2 || cursor == 3) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", aai[7] + 15, l3, 17);
                        graphics.drawString("\u8a2d\u5b9a\u3057\u307e\u3059", aai[7] + 15, l3 + 18, 17);
                    } else if (cursor == 4) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u304a\u91d1\u306e\u8868\u8a18\u3092\u5909\u66f4\u3067\u304d\u307e\u3059", aai[7] + 15, l3, 17);
                        graphics.drawString("\\100 = $1\u3068\u3044\u3046\u30ec\u30fc\u30c8\u3067\u3059", aai[7] + 15, l3 + 18, 17);
                    }
                    GameState.drawOverlay(graphics);
                } else if (mode == 6) {
                    // Non-English help windows are 40 pixels wider, split evenly left and right
                    // through heraldP3 / 2.
                    int heraldP3 = LocaleUtil.useFontRendering() ? 0 : 40;
                    gameData.drawTitledBox(graphics, 180 + heraldP3, 180, 25, LocaleUtil.translate("\u904a\u3073\u65b9") + " " + (pageIndex + 1) + "/" + gameData.manualPages.length);
                    ButtonRenderer.drawArrow(graphics, 1, 44 - (animTick % 20) / 5 - heraldP3 / 2, 49, gameData.imageSetMain.sprites[4], 3, 16);
                    ButtonRenderer.drawArrow(graphics, 1, 193 + (animTick % 20) / 5 + heraldP3 / 2, 49, gameData.imageSetMain.sprites[4], 1, 18);
                    gameData.drawFrame(graphics, 37 - heraldP3 / 2, 67, 203 + heraldP3 / 2, 214);
                    // The last help page is a credits page: an animated clipped scene plus fixed
                    // text in place of the page text.
                    if (pageIndex == gameData.manualPages.length - 1) {
                        int i2 = Graphics.rgb(206, 199, 191);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066", 120, 82, 2);
                        graphics.setClip(40, 108, 159, 52);
                        buttons[2].sprites[0].draw(graphics, 28.0F, 87.0F, buttons[2].images, 0);
                        for (int j2 = 0; j2 < staffList2.size(); j2++) {
                            Unit bizman = (Unit) staffList2.elementAt(j2);
                            int k2 = bizman.facing;
                            // A figure scale of 0 is drawn as 1.
                            if (k2 == 0) {
                                k2 = 1;
                            }
                            Unit.drawSpriteAnimated(graphics, (int) bizman.posX, (int) bizman.posY, bizman.bodyIndex, bizman.facing2, bizman.capIndex, bizman.animFrame, k2, 0, bizman.animTime, 4);
                            if (bizman.anchorX != -1) {
                                gameData.drawPortrait(graphics, (int) bizman.posX, (int) bizman.posY - 23, bizman.anchorX);
                            }
                        }
                        // The clip must be cleared before the frame rectangle is drawn, because
                        // the rectangle lies on the clip edge.
                        graphics.clearClip();
                        graphics.setColor(i2);
                        graphics.drawRect(40, 108, 158, 51);
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawString(LocaleUtil.translate("\u30a2\u30d1\u30ec\u30eb\u6d0b\u54c1\u5e97") + " Lite", 120, 174, 2);
                        graphics.drawString("(C)\u30b5\u30f3\u30d7\u30eb\u5de5\u623f", 120, 190, 2);
                    } else {
                        cursorWidget.draw(graphics, 48 - heraldP3 / 2, 82);
                    }
                    if (pageIndex == 0) {
                        gameData.imageSetMain.sprites[23].draw(graphics, 150.0F, 81.0F, gameData.imageSetMain.images, 0x08);
                    }
                    ButtonRenderer.enable(2);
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
                            GameState.drawScaledFrame(graphics, l6 + 2, 32, gameData.imageSetMain.sprites[75], gameData.imageSetMain.images, 0, k6_, k6_, 65);
                            graphics.setColor(GameState.colorCream);
                        } else {
                            GameState.drawScaledFrame(graphics, l6 + 2, 32, gameData.imageSetMain.sprites[75], gameData.imageSetMain.images, 1, k6_, k6_, 65);
                            graphics.setColor(GameState.colorWhite);
                        }
                        graphics.drawString(as[j3], l6 + 32 + 1, 35, 2);
                        // Checked tabs blink their marker, switching frame every 8 ticks through
                        // (blinkTick / 8) % 2.
                        if (rowChecked[j3]) {
                            gameData.imageSetMain.sprites[120].draw(graphics, l6 + 44, 28, gameData.imageSetMain.images, (blinkTick / 8) % 2);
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
                        if (gameData.playRecord.values[1] == 1) {
                            graphics.setBlend(1, 234, 0x15);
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
                        if (gameData.playRecord.values[1] == 1) {
                            graphics.setBlend(0, 255, 0);
                        }
                        // Rows past the end of the bank keep their empty frame. Entries that are
                        // null, or whose first value is 0x7fffffff, are drawn as blank rows with
                        // no hit area.
                        if (j4 < banks[bankIndex].length) {
                            int i7 = 39 * (l6 + 1) + 28;
                            int aai2[] = banks[bankIndex][j4];
                            if (aai2 != null && aai2[0] != 0x7fffffff) {
                                Machine rforsale1 = gameData.fixtures[aai2[1]];
                                if (rforsale1 != null) {
                                    int ai1[] = rforsale1.currentPattern();
                                    int j7 = i7 + ai1[3] / 2 - 10;
                                    int k7 = 24;
                                    // Items larger than 1x1 are drawn 15 pixels further right.
                                    if (rforsale1.bonusC != 1 || rforsale1.bonusB != 1) {
                                        k7 = 39;
                                    }
                                    graphics.setClip(28, 50 + l6 * 39 + 3, animTick * 70 / 3, animTick * 35 / 3);
                                    rforsale1.draw(graphics, k7, j7);
                                    graphics.clearClip();
                                    // The first row's hit area starts 12 pixels lower, so it does
                                    // not overlap the tab buttons above it. The value reports the
                                    // absolute list index.
                                    ButtonRenderer.addTouchArea(graphics, 11, 0, 50 + l6 * 39 + (l6 != 0 ? 0 : 12), 221, 39, (scrollOffset + l6) | 0x20000);
                                    // A negative third value marks the entry with an extra overlay
                                    // frame.
                                    if (aai2[2] < 0) {
                                        gameData.imageSetMain.sprites[74].draw(graphics, 27.0F, 50 + l6 * 39 + 2, gameData.imageSetMain.images, 0);
                                    }
                                    if (rforsale1.mode == 0) {
                                        int stock1 = rforsale1.countHits();
                                        int posFlag1 = rforsale1.countTargets(false);
                                        // When the total has two or more digits, the placed/total
                                        // group moves 8 pixels left so it stays inside the cell.
                                        int k8 = posFlag1 < 10 ? 0 : -8;
                                        GameState.drawNumber(graphics, gameData.fontSet, 8, 0x7fffffff, stock1, 0x7fffffff, 86 + k8, 50 + l6 * 39 + 28, 4);
                                        gameData.fontSet.sprites[31].draw(graphics, 84 + k8, 50 + l6 * 39 + 28, gameData.fontSet.images, 0);
                                        GameState.drawNumber(graphics, gameData.fontSet, 8, 0x7fffffff, posFlag1, 0x7fffffff, 90 + k8, 50 + l6 * 39 + 28, 1);
                                    }
                                    // The price colour shows whether money[0] covers it.
                                    if (gameData.playRecord.amounts[0] >= rforsale1.cost) {
                                        graphics.setColor(GameState.colorLabel);
                                    } else {
                                        graphics.setColor(GameState.colorWarning);
                                    }
                                    graphics.drawString(rforsale1.label, 106, 50 + l6 * 39 + 6, 1);
                                    // The converted currency format is used only for English with
                                    // saveData.values[17] at 0. Otherwise the yen-style format is
                                    // used.
                                    if (LocaleUtil.useFontRendering() && gameData.saveData.values[17] == 0) {
                                        graphics.drawString(GameState.formatMoneyA((long) rforsale1.cost), 207, 50 + l6 * 39 + 24, 4);
                                    } else {
                                        graphics.drawString(formatMoney("\u5186", rforsale1.cost), 207, 50 + l6 * 39 + 24, 4);
                                    }
                                    // The marker blinks on rows whose area differs from the active
                                    // unit's area. It is hidden 1 tick in every 8 of the blinkTick
                                    // / 4 cycle.
                                    if (gameData.cursorCell.width * gameData.cursorCell.height != rforsale1.bonusB * rforsale1.bonusC && ((blinkTick / 4) % 8 != 0)) {
                                        gameData.imageSetMain.sprites[81].draw(graphics, 47.0F, 50 + 39 * l6 + 11, gameData.imageSetMain.images, 0);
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
                    gameData.imageSetMain.sprites[7].draw(graphics, 24.0f, 47 + i4_ * 39 + 22, gameData.imageSetMain.images);

                    // The scrollbar receives the total entry count, 4 visible rows and the 0x20000
                    // base for its reported index.
                    ButtonRenderer.addTouchArea(graphics, 12, 215, 51, 3, 156, 0x40000,
                            HitShape.get(new int[]{
                                banks[bankIndex].length, 4, 0x20000
                            }, 0));
                    for (int j3 = 0; j3 < 3; j3++) {
                        // Tab hit areas report 0x50000 | tab, and are padded 30 pixels downward to
                        // be easier to hit.
                        ButtonRenderer.addTouchArea(graphics, 3, j3 * 65 + 21 + 2, 32, 65, 20, 0x50000 | j3, HitShape.get(2).setPadding(0, 0, 30, 0));
                    }
                    ButtonRenderer.drawArrow(graphics, 18, 21 - (blinkTick % 20) / 5 + 5, 39, gameData.imageSetMain.sprites[4], 3, 16, HitShape.get(0).setPadding(40, 5, 40, 5));
                    ButtonRenderer.drawArrow(graphics, 18, 204 + (blinkTick % 20) / 5 + 5, 39, gameData.imageSetMain.sprites[4], 1, 18, HitShape.get(0).setPadding(5, 40, 40, 5));

                    // The info bar is shown only when the cursor points at a real entry. The
                    // header offsets are set to 0x7fffffff before drawing.
                    if (cursor < banks[bankIndex].length) {
                        gameData.header.offsetX = 0x7fffffff;
                        gameData.header.offsetY = 0x7fffffff;
                        int ai[] = banks[bankIndex][cursor];
                        Machine rforsale = gameData.fixtures[ai[1]];
                        int ai2[] = rforsale.currentPattern();
                        int categoryIndex = gameData.cursorCell.category();
                        // Type-0 items show a placement summary built from a tab-separated
                        // argument list for the <0>..<3> slots. Other types show their
                        // description.
                        if (rforsale.mode == 0) {
                            int placedCount = rforsale.countHits();
                            int totalCount = rforsale.countTargets(false);
                            String s = rforsale.symbolAt(gameData.cursorCell.category());
                            String s1 = LocaleUtil.translate(Machine.labels[gameData.cursorCell.category()]);
                            gameData.header.message = StringUtil.format(LocaleUtil.translate("<0>\u306e\u914d\u7f6e <1>    \u5168 <2>/<3>\u5546\u54c1"), (new StringBuilder()).append(s1).append("\t").append(s).append("\t").append(placedCount).append("\t").append(totalCount).toString());
                        } else {
                            gameData.header.message = rforsale.note;
                        }
                        gameData.drawInfoBar(graphics, 0, uiManager.getHeight() - 22 - graphics.getFontHeight(), gameData.header);
                    }
                } else if (mode == 4) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitShape.get(2));
                } else if (mode == 66) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitShape.get(2));
                } else if (mode == 0x3a) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitShape.get(2));
                } else if (mode == 0x3b) {
                    drawPanel(graphics, 1);
                    ButtonRenderer.addKey(22, HitShape.get(2));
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

    @Override
    public final boolean enterCell(TouchEvent event) {
        boolean handled = false;
        TouchArea target = event.area;
        switch (target.id) {
            case 1:
            case 18:
                switch (event.action) {
                    case 0:
                        {
                            Particle particle = drawing.addEffect(0, target.x, target.y, target.direction == 3 ? 2 : 3, target);
                            particle.vx = 10.0F;
                            // cells with id 16 send the particle the other way
                            if (target.keyMask == 16) {
                                particle.vx *= -1.0F;
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (mode == 11) {
            int bankStep;
            switch (target.id) {
                case 3:
                    // bank tabs carry 0x50000 in the upper bits and the bank number below
                    if ((target.keyMask & ~0xffff) == 327680) {
                        if (event.action != 1 && event.action != 2) {
                            bankStep = 0;
                        } else {
                            // The step is the signed distance from the current bank to the tapped
                            // tab's bank, so a tap on the current tab gives 0 and changes nothing.
                            bankStep = (target.keyMask & 0xffff) - this.bankIndex;
                        }
                        handled = false;
                        break;
                    }
                    bankStep = 0;
                    handled = true;
                    break;
                case 18:
                    if (event.action == 5) {
                        Particle particle = drawing.addEffect(0, target.x, target.y, target.keyMask == 16 ? 2 : 3, target);
                        if (target.keyMask == 16) {
                            particle.vx = -10.0F;
                        } else {
                            particle.vx = 10.0F;
                        }
                        return true;
                    }
                    bankStep = 0;
                    handled = true;
                    break;
                default:
                    bankStep = 0;
                    handled = true;
                    break;
            }
            if (bankStep != 0) {
                int previousBank = this.bankIndex;
                // Adding 3 before the modulo keeps the result in 0..2 when the step is negative;
                // from bank 0 a step of -1 gives (−1+0+3)%3 = 2, wrapping to the last bank. This
                // only holds for steps no lower than -3, because Java's % keeps the sign of a
                // negative left operand.
                this.bankIndex = (bankStep + this.bankIndex + 3) % 3;
                // The scroll range follows the new bank's length, and offset and cursor go back to
                // the top so they can't point past a shorter bank.
                scrollMax = banks[this.bankIndex].length - 1;
                scrollOffset = 0;
                this.cursor = 0;
                // The tab is looked up by the same 0x50000 tag that enterCell tests for, and it
                // only gets an effect when the lookup finds a component.
                TouchArea tab = drawing.findComponent(3, 0x50000 | this.bankIndex);
                if (tab != null) {
                    drawing.addEffect(1, tab.x, tab.y, -1, tab);
                }
            }
        } else if (mode != 12 && mode != 43 && mode != 49 && mode != 65 && mode != 74) {
            if (mode == 55) {
                switch (target.id) {
                    case 1:
                        switch (event.action) {
                            case 0:
                                if (target.keyMask == 16) {
                                    // Adding 8 before subtracting 1 keeps the index non-negative,
                                    // so page 0 steps back to page 7.
                                    pageIndex = (pageIndex + 8 - 1) % 8;
                                    return handled;
                                }
                                if (target.keyMask == 18) {
                                    pageIndex = (pageIndex + 8 + 1) % 8;
                                }
                                return handled;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                handled = true;
            } else {
                if (mode == 53) {
                    switch (target.id) {
                        case 1:
                            if (pageIndex == 0) {
                                // The cursor set to the option count stands for the extra entry
                                // after the last real option; case 22 tests for that same value.
                                this.cursor = GameState.priceOptions.length;
                            } else if (pageIndex == 1) {
                                this.cursor = GameState.cleanerOptions.length;
                            } else if (pageIndex == 2) {
                                this.cursor = GameState.staffPolicyItems.length;
                            }
                            return true;
                        case 22:
                            if (pageIndex == 0) {
                                if (this.cursor == GameState.priceOptions.length) {
                                    int length = GameState.priceOptions.length;
                                    // The description array has one more entry than the option
                                    // array, and the entry at index length is a template filled
                                    // with the current option's name.
                                    labels[0] = StringUtil.format(LocaleUtil.translate(GameState.firstDescriptions[length]),
                                            LocaleUtil.translate(GameState.priceOptions[gameData.playRecord.values[40]]));
                                    // Picking the extra entry clears slots 81 and 82 as well; the
                                    // second page's extra entry clears nothing.
                                    gameData.playRecord.values[81] = 0;
                                    gameData.playRecord.values[82] = 0;
                                } else {
                                    gameData.playRecord.values[40] = this.cursor;
                                    labels[0] = GameState.firstDescriptions[this.cursor];
                                }
                            } else if (pageIndex == 1) {
                                if (this.cursor == GameState.cleanerOptions.length) {
                                    int length = GameState.cleanerOptions.length;
                                    labels[0] = StringUtil.format(LocaleUtil.translate(GameState.secondDescriptions[length]),
                                            LocaleUtil.translate(GameState.cleanerOptions[gameData.playRecord.values[41]]));
                                } else {
                                    gameData.playRecord.values[41] = this.cursor;
                                    labels[0] = GameState.secondDescriptions[this.cursor];
                                }
                            } else if (pageIndex == 2) {
                                int selected = this.cursor;
                                String[] itemArray = GameState.staffPolicyItems;
                                labels[0] = GameState.thirdDescriptions[this.cursor];
                            }
                            return true;
                        case 23:
                            if (pageIndex == 2 && this.cursor != GameState.staffPolicyItems.length) {
                                // Each third-page option writes to its own slot from 42 upward.
                                // The extra entry, at cursor == length, writes nothing.
                                gameData.playRecord.values[this.cursor + 42] = baseValue;
                            }
                            return true;
                        default:
                            break;
                    }
                }
                handled = true;
            }
        } else {
            switch (target.id) {
                case 1:
                    switch (event.action) {
                        case 0:
                            if (target.keyMask == 16) {
                                // Adding the page count before subtracting keeps Java's %
                                // non-negative, so page 0 steps back to the last page.
                                pageIndex = (pageIndex + unitGrid.length - 1) % unitGrid.length;
                            } else if (target.keyMask == 18) {
                                pageIndex = (pageIndex + unitGrid.length + 1) % unitGrid.length;
                            }
                            // keep the row and cell inside the new page
                            if (rowIndex >= unitGrid[pageIndex].length) {
                                rowIndex = unitGrid[pageIndex].length - 1;
                            }
                            if (cellIndex >= unitGrid[pageIndex][rowIndex].length) {
                                cellIndex = unitGrid[pageIndex][rowIndex].length - 1;
                            }
                            return handled;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public final void setSetting(int property, int indexCurrent) {
        // The upper 16 bits pick the property and the low 16 bits are ignored here; a bank tab id
        // such as 0x50002 gives key 327680 (0x50000).
        int key = ~0xffff & property;
        switch (key) {
            case 131072:
                this.cursor = indexCurrent;
                break;
            case 262144:
                scrollOffset = indexCurrent;
                break;
            case 327680:
                bankIndex = indexCurrent;
                break;
            case 786432:
                pageIndex = indexCurrent;
                if (mode != 12 && mode != 43 && mode != 49 && mode != 65 && mode != 74) {
                    break;
                }
                // Page changes only clamp row and cell in the modes that use unitGrid, the same
                // list that enterCell routes to the grid branch.
                if (rowIndex >= unitGrid[pageIndex].length) {
                    rowIndex = unitGrid[pageIndex].length - 1;
                }
                if (cellIndex >= unitGrid[pageIndex][rowIndex].length) {
                    cellIndex = unitGrid[pageIndex][rowIndex].length - 1;
                }
                break;
            case 851968:
                baseValue = indexCurrent;
                break;
            case 917504:
                // the low bit selects the cursor, the rest is the base value
                this.cursor = indexCurrent % 2;
                baseValue = indexCurrent / 2;
                break;
            case 1048576:
                // The masked key is passed on, so the map view gets the property tag without its
                // low bits.
                gameData.mapView.setSetting(key, indexCurrent);
                break;
            case 1114112:
                rowIndex = indexCurrent;
                // In mode 26, if the new row is too short for the current cell, the code moves
                // back one row and clamps the cell to that row. With rowIndex at 0 this would
                // index row -1.
                if (mode == 26 && cellIndex >= groups[rowIndex].size()) {
                    rowIndex--;
                    if (cellIndex >= groups[rowIndex].size()) {
                        cellIndex = groups[rowIndex].size() - 1;
                    }
                }
                break;
            case 1179648:
                pageCount = indexCurrent;
                break;
            case 1245184:
                subIndex = indexCurrent;
                break;
            case 1376256:
                this.cursor = indexCurrent;
                break;
            default:
                // Keys not handled here go to the base page with the low bits already removed.
                super.setSetting(key, indexCurrent);
                break;
        }
    }


    /** Prepares the data shown for the current mode. */
    @Override
    public final boolean init() throws IOException {
        super.init();
        animFrame = 10000;
        stepCount = 10000;
        this.gameData = GameState.getInstance();
        this.uiManager = Screen.getInstance();
        this.loop = GameLoop.getInstance();
        this.uiManager.clearInput();
        this.animTick = 0;
        this.currentIndex = -1;
        
        int a = iconLayout[mode][0], b = iconLayout[mode][1];
        setSceneParams(GameState.sceneParams[(isSpecialBackground() ? 11 : a)], GameState.sceneParams[b]);
        
        if(mode == 3) {
            // The 240x42 buffer is created once and shared by every instance, then redrawn on each
            // load.
            if(sprite == null)
                bufferGraphics = (sprite = Sprite.create(240, 42)).getGraphics();
            this.choiceSets = null;
            addHistory(3);
            addHistory(4);
            addHistory(5);
            addHistory(6);
            addHistory(7);
            addHistory(8);
            // notice flags of the menu entries
            this.confirmOpen = false;
            this.forecastChanged = false;
            this.dirty = false;
            this.hasBadge = false;
            this.hasAlert = false;
            this.hasScroll = false;
            this.hasSeal = false;
            this.hasStamp = false;
            this.hasRoute = false;
            this.canSave = false;
            this.confirmed = false;
            this.hasAnyEvent = false;
            this.hasCoin = false;
            this.confirmed2 = false;
            this.hasMessage = false;
            // A product in the lineup on no shelf raises the clothes-list notice; a new product
            // that can be bought now (announced, from a contracted maker whose intimacy and the
            // medals reach its needs), or one whose offer is open and still in production, raises
            // the new-product notice.
            for(int i = 0; i < this.gameData.clothes.length; i++) {
                if(this.gameData.clothes[i].ready && this.gameData.clothes[i].streak == 0) {
                    this.hasBadge = true;
                }
                if(!this.gameData.clothes[i].ready && this.gameData.clothes[i].hidden
                        && this.gameData.clothes[i].stage.isRepeat && this.gameData.clothes[i].stage.selected >= this.gameData.clothes[i].slotH
                        && this.gameData.getStatD() >= this.gameData.clothes[i].slotG) {
                    this.dirty = true;
                }
                if(this.gameData.clothes[i].isActive() && !this.gameData.clothes[i].ready
                        && this.gameData.clothes[i].canAct()) {
                    this.dirty = true;
                }
            }
            for(int i = 0; i < this.gameData.fixtures.length; i++) {
                if(this.gameData.fixtures[i].enabled && this.gameData.fixtures[i].tallyA == 0) {
                    this.forecastChanged = true;
                }
            }
            // The unit menu notice is raised when any of its sub-notices is.
            if(this.forecastChanged || this.dirty || this.hasBadge) {
                this.confirmOpen = true;
            }
            // A type-1 active agent placed on no grid cell and still assignable counts as free
            // staff; the first one found is enough.
            for(int i = 0; i < this.gameData.characters.length; i++) {
                if(this.gameData.characters[i].stateKind == 1 && this.gameData.characters[i].isLocked) {
                    int found = 0;
                    for(int j = 0; j < this.gameData.floorStaff.length; j++) {
                        for(int r = 0; r < this.gameData.floorStaff[j].length; r++) {
                            if(this.gameData.characters[i] == this.gameData.floorStaff[j][r].board) {
                                found = 1;
                                break;
                            }
                        }
                        if(found == 1) {
                            break;
                        }
                    }
                    if(found != 1 && this.gameData.characters[i].isReady) {
                        this.hasSeal = true;
                        break;
                    }
                }
            }
            // The roster and training notices are reset above and never set here, so only free
            // staff can raise the staff notice.
            if(this.hasScroll || this.hasSeal || this.hasStamp) {
                this.hasAlert = true;
            }
            for(int i = 0; i < this.gameData.plans.length; i++) {
                TaskNode mission = this.gameData.plans[i];
                if(mission.state != 0 && mission.state != 3 && mission.running && mission.notified) {
                    this.hasRoute = true;
                    break;
                }
            }
            for(int i = 0; i < this.gameData.strategyItems.length; i++) {
                if(this.gameData.strategyItems[i].sent && this.gameData.strategyItems[i].count > 0 && this.gameData.strategyItems[i].ready) {
                    this.confirmed = true;
                    this.canSave = true;
                    break;
                }
            }
            for(int i = 0; i < this.gameData.trophies.length; i++) {
                if(this.gameData.trophies[i].selectedRow != -1 && this.gameData.trophies[i].locked) {
                    this.hasCoin = true;
                    this.hasAnyEvent = true;
                    break;
                }
            }
            for(int i = 0; i < this.gameData.jobs.length; i++) {
                if(this.gameData.jobs[i].hidden && this.gameData.jobs[i].enabled) {
                    this.confirmed2 = true;
                    this.hasAnyEvent = true;
                    break;
                }
            }
            for(int i = 0; i < this.gameData.combinations.length; i++) {
                if(this.gameData.combinations[i].enabled && this.gameData.combinations[i].active) {
                    this.hasMessage = true;
                    this.hasAnyEvent = true;
                    break;
                }
            }
            this.focusUnit = null;
            // Kind-4 missions swap between state 2 and state 3 as switch 6 (subKind 4) or switch 7
            // (subKind 5) changes. The first mission left in state 2 becomes the active one.
            for(int i = 0; i < this.gameData.plans.length; i++) {
                TaskNode mission = this.gameData.plans[i];
                if(mission.type == 4 && mission.state == 3) {
                    mission.refresh();
                    if(mission.subKind == 4) {
                        if(!this.gameData.floors[6].active) {
                            mission.state = 2;
                        }
                    }
                    else if(mission.subKind == 5 && !this.gameData.floors[7].active) {
                        mission.state = 2;
                    }
                }
                else if(mission.type == 4 && mission.state == 2) {
                    mission.refresh();
                    if(mission.subKind == 4) {
                        if(this.gameData.floors[6].active) {
                            mission.state = 3;
                        }
                    }
                    else if(mission.subKind == 5 && this.gameData.floors[7].active) {
                        mission.state = 3;
                    }
                }
                if(this.gameData.plans[i].state == 2) {
                    this.focusUnit = this.gameData.plans[i];
                    break;
                }
            }
            Graphics buffer = ShopScreen.bufferGraphics;
            // When vars[1] is 1 the frame is tinted, and the tint is put back to plain green once
            // the frame is drawn.
            if(this.gameData.playRecord.values[1] == 1) {
                buffer.setBlend(1, 234, 21);
            }
            GameState.drawAnimation(buffer, 0, 0, 240, -1, this.gameData.imageSetMain.animations[112], 0, 0, 0, -1, -1);
            if(this.gameData.playRecord.values[1] == 1) {
                buffer.setBlend(0, 255, 0);
            }
            buffer.setColor(Graphics.rgb(91, 240, 130));
            buffer.fillRect(1.0F, 2.0F, 74.0F, 39.0F);
            this.gameData.imageSetMain.sprites[47].draw(buffer, 2.0F, 1.0F, this.gameData.imageSetMain.images, this.gameData.getMonthlyRank());
            this.gameData.imageSetMain.sprites[48].draw(buffer, 2.0F, 21.0F, this.gameData.imageSetMain.images, this.gameData.getYearlyRank());
            buffer.setColor(GameState.colorGray);
            // Wide layouts shift the rank names 3 pixels right.
            if(LocaleUtil.isWideMode()) {
                buffer.drawString(GameState.economyLabels[this.gameData.getMonthlyRank()], 27.0F, 6.0F, GameState.font);
                buffer.drawString(GameState.weatherLabels[this.gameData.getYearlyRank()], 27.0F, 25.0F, GameState.font);
            }
            else {
                buffer.drawString(GameState.economyLabels[this.gameData.getMonthlyRank()], 24.0F, 6.0F, GameState.font);
                buffer.drawString(GameState.weatherLabels[this.gameData.getYearlyRank()], 24.0F, 25.0F, GameState.font);
            }
            buffer.drawString("\u4eca\u6708", 164.0F, 6.0F, GameState.font);
            buffer.drawString("\u5e74\u9593", 164.0F, 25.0F, GameState.font);
            // Monthly and yearly values are drawn right-aligned at x 237, in up to 8 digits.
            GameState.drawNumber(buffer, this.gameData.fontSet, 8, Integer.MAX_VALUE, this.gameData.playRecord.values[29], 51, 237, 8, 4);
            GameState.drawNumber(buffer, this.gameData.fontSet, 8, Integer.MAX_VALUE, this.gameData.playRecord.values[27], 51, 237, 27, 4);
            // The menu screen returns here and skips the common setup at the end.
            return true;
        }
        
        if(mode == 23) {
            this.choiceSets = null;
            addHistory(15);
            addHistory(17);
            addHistory(28);
            addHistory(27);
            addHistory(14);
        }
        else if(mode == 4) {
            this.choiceSets = null;
            addHistory(9);
            addHistory(10);
            addHistory(11);
            addHistory(12);
            addHistory(26);
            addHistory(13);
        }
        else if(mode == 66) {
            this.choiceSets = null;
            addHistory(23);
            addHistory(24);
            addHistory(25);
        }
        else if(mode == 58) {
            this.choiceSets = null;
            addHistory(19);
            addHistory(18);
            addHistory(20);
        }
        else if(mode == 59) {
            this.choiceSets = null;
            addHistory(21);
            // Entry 16 appears only once vars[52] is set.
            if(this.gameData.playRecord.values[52] != 0) {
                addHistory(16);
            }
            addHistory(22);
        }
        else if(mode == 6) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[] {2};
            this.loadTile(0);
            this.cursorWidget = new TextBox(false);
            if (LocaleUtil.useFontRendering()) {
                this.cursorWidget.setFontSize(10);
                this.cursorWidget.setSize(190.0F, 124.0F);
            } else {
                this.cursorWidget.setFontSize(12);
                this.cursorWidget.setSize(146.0F, 124.0F);
            }
            this.cursorWidget.setPadding(6);
            this.cursorWidget.setTextColor(Graphics.rgb(30, 30, 30));
            // The help text is taken from pageIndex, which is set before this screen loads.
            this.cursorWidget.setText((this.gameData.manualPages[this.pageIndex]));
            this.cursorWidget.layout();
            
            this.staffList2 = new Vector();
            for (int i = 0; i < 5; ++i) {
                game.unit.Unit soldier = new game.unit.Unit();
                this.staffList2.addElement(soldier);
            }
        }
        else if(mode == 5) {
            
        }
        else if(mode == 7)
            this.setMessage("ゲームセーブ中", "");
        else if(mode == 9) {
            this.choiceSets = null;
            addHistory(0);
            addHistory(1);
            addHistory(2);
        }
        else if(mode == 10) {
            // Raw stat slots; slots 4 and 13 stay zero here and are filled with totals below.
            long[] arr = new long[14];
            this.labels = new String[14];
            this.priceHistory = new long[14];
            this.currentScores = new long[14];
            arr[0] = this.gameData.playRecord.amounts[0];
            arr[1] = this.gameData.playRecord.amounts[5];
            arr[5] = this.gameData.playRecord.values[63];
            arr[6] = this.gameData.playRecord.values[64];
            for(int i = 0; i < this.gameData.characters.length; i++) {
                if(this.gameData.characters[i].stateKind == 0
                        && this.gameData.characters[i].isLocked) {
                    arr[12] += 1;
                    arr[2] += this.gameData.characters[i].visitCount;
                }
            }
            for(int i = 0; i < this.gameData.floorStaff.length; i++) {
                for(int j = 0; j < this.gameData.floorStaff[i].length; j++) {
                    arr[9] += this.gameData.floorStaff[i][j].board.getTotalSkillLevel();
                }
            }
            for(int i = 0; i < this.gameData.clothes.length; i++) {
                if(this.gameData.clothes[i].ready) {
                    arr[10] += this.gameData.clothes[i].tier;
                    arr[3] += this.gameData.clothes[i].totalA;
                }
            }
            for(int i = 0; i < this.gameData.jobs.length; i++) {
                if(this.gameData.jobs[i].hidden) {
                    ++arr[11];
                }
            }
            for(int i = 0; i < this.gameData.characters.length; i++) {
                if (this.gameData.characters[i].stateKind == 0) {
                    arr[8] += this.gameData.characters[i].growthLevel;
                }
            }
            for(int i = 0; i < this.gameData.trophies.length; i++) {
                Message msg = this.gameData.trophies[i];
                if(msg.selectedRow != -1) {
                    arr[7] += msg.kind;
                }
            }
            // Each raw stat is scaled by its weight before summing; a weight of 1000 on slot 5
            // turns 3 into 3000.
            for(int i = 0; i < arr.length; i++) {
                this.priceHistory[i] = (long)((float)arr[i] * scaleFactors[i]);
            }
            // Slot 4 sums the weighted slots 0 to 3, i.e. every slot below indexRange[0]-1.
            for(int i = 0; i < indexRange[0] - 1; i++) {
                arr[4] += this.priceHistory[i];
            }
            this.priceHistory[4] = arr[4];
            // Slot 13 sums the weighted slots 0 to 12 except slot 4, so the first subtotal is not
            // counted twice.
            for (int i = 0; i < indexRange[1] - 1; i++) {
                if(i != 4) {
                    arr[13] += this.priceHistory[i];
                }
            }
            this.priceHistory[13] = arr[13];
            for(int i = 0; i < this.priceHistory.length; i++) {
                // Slots 0 and 1 hold money and get a currency format; the rest get thousands
                // separators.
                if(i != 0 && i != 1) {
                    this.labels[i] = StringUtil.format(LocaleUtil.translate(statLabels[i][1]),
                        GameState.formatThousands(arr[i]));
                }
                else {
                    this.labels[i] = StringUtil.format(LocaleUtil.translate(statLabels[i][1]), formatMoney("\u5186", arr[i]));
                }
            }
        }
        else if(mode == 11) {
            Vector[] refCounts = new Vector[3];
            this.rowChecked = new boolean[refCounts.length];
            for(int i = 0; i < refCounts.length; i++)
                refCounts[i] = new Vector();
            Vector bucket;
            for(int i = 0; i < this.gameData.fixtures.length; i++) {
                if(this.gameData.fixtures[i] != null) {
                    game.data.Machine machine = this.gameData.fixtures[i];
                    if(machine.enabled) {
                        bucket = null;
                        if (machine.phase == 0)
                            bucket = refCounts[0];
                        else if (machine.phase == 1)
                            bucket = refCounts[1];
                        else if (machine.phase == 2)
                            bucket = refCounts[2];
                        if (bucket != null) {
                            // keep each list sorted by sort key
                            boolean added = false;
                            // Insert before the first entry with a larger sort key, so entries
                            // with equal keys keep their arrival order.
                            for(int j = 0; j < bucket.size(); j++) {
                                Integer mapIndex = (Integer)bucket.elementAt(j);
                                if (this.gameData.fixtures[mapIndex.intValue()].countA <=
                                        machine.countA) continue;
                                bucket.insertElementAt(new Integer(machine.kind), j);
                                added = true;
                                break;
                            }
                            if (!added) {
                                bucket.addElement(new Integer(machine.kind));
                            }
                        }
                    }
                }
            }
            this.banks = new int[refCounts.length][][];
            for(int i = 0; i < refCounts.length; i++) {
                this.banks[i] = new int[refCounts[i].size()][];
                for(int j = 0; j < refCounts[i].size(); j++) {
                    int mapIndex = ((Integer)refCounts[i].elementAt(j)).intValue();
                    game.data.Machine machine = this.gameData.fixtures[mapIndex];
                    // -1 means no active cell uses this machine, 1 means at least one does.
                    int refCount = -1;
                    for(int k = 0; k < this.gameData.activeObjects.size(); k++) {
                        game.unit.Cell row = (game.unit.Cell)this.gameData.activeObjects.elementAt(k);
                        if(row.machine == machine) {
                            refCount = 1;
                            break;
                        }
                    }
                    // Each entry holds the map index twice, followed by the in-use flag.
                    this.banks[i][j] = new int[] {mapIndex, mapIndex, refCount};
                }
            }
            // A bank is checked when at least one of its machines is not in use.
            for(int i = 0; i < this.banks.length; i++) {
                this.rowChecked[i] = false;
                for(int j = 0; j < this.banks[i].length; j++) {
                    if(this.banks[i][j][2] == -1) {
                        this.rowChecked[i] = true;
                        break;
                    }
                }
            }
            
            // Cells larger than one tile start on bank 2.
            if((this.gameData.cursorCell.width * this.gameData.cursorCell.height) > 1) {
                this.bankIndex = 2;
            }
        }
        else if(mode == 12 || mode == 43 || mode == 49 || mode == 65 || mode == 74) {
            // stepCount marks progress through this branch, so a failure can be traced to the last
            // step reached.
            stepCount = 10000;
            this.cursor = -1;
            int slotType;
            if(mode == 12 || mode == 74) {
                // Modes 12 and 74 read the active cell's machine, so without an active cell
                // nothing is built.
                if (this.gameData.cursorCell == null) return true;
                slotType = this.gameData.cursorCell.machine.selector;
            }
            else
                slotType = Integer.MAX_VALUE;
            stepCount = 10010;
            int minus = 0;
            // Counts the units that pass this mode's filters: mode 43 wants ready units with a
            // streak, modes 12 and 74 ready units without one, mode 49 any ready unit. The slot
            // must also be filled for the active machine's slot type.
            for(int i = 0; i < this.gameData.clothes.length; i++) {
                game.data.Unit soldier = this.gameData.clothes[i];
                stepCount = 10030;
                if (mode != 43 || soldier.ready && soldier.streak > 0) {
                    stepCount = 10040;
                    if ((mode != 12 && mode != 74) || soldier.ready && soldier.streak <= 0) {
                        stepCount = 10050;
                        if (mode != 49 || soldier.ready) {
                            stepCount = 10060;
                            // With slot type 3 the unit needs slotD set. Any other value,
                            // including the MAX_VALUE used outside modes 12 and 74, lets every
                            // unit through.
                            if (slotType == 0 ? soldier.slotA != -1
                                    : slotType == 1 ? soldier.slotB != -1
                                    : slotType == 2 ? soldier.slotC != -1
                                    : slotType != 3 || soldier.slotD != -1) {
                                ++minus;
                            }
                            stepCount = 10070;
                        }
                    }
                }
            }
            stepCount = 10080;
            
            // No matching units: the screen finishes at once, and mode 12 posts one message the
            // first time and another after that, tracked by vars[54].
            if(minus == 0) {
                stepCount = 10090;
                this.loop.popState();
                stepCount = 10100;
                if(mode == 12) {
                    stepCount = 10110;
                    if(this.gameData.playRecord.values[54] == 0) {
                        this.gameData.createNamedItem(35, this.gameData.cursorCell.machine.label);
                        this.gameData.playRecord.values[54] = 1;
                    }
                    else {
                        this.gameData.createNamedItem(36, this.gameData.cursorCell.machine.label);
                    }
                    stepCount = 10120;
                    // With no troop on the active cell, the cell is reset and every agent is
                    // offered it again.
                    if(this.gameData.cursorCell.occupant == null) {
                        this.gameData.cursorCell.reset();
                        this.gameData.cursorCell.clearLinks();
                        this.gameData.cursorCell.setMachine((game.data.Machine)null);
                        this.gameData.cursorCell.refresh();
                        for(int i = 0; i < this.gameData.characters.length; i++)
                            this.gameData.characters[i].addParticipant(this.gameData.cursorCell);
                    }
                    stepCount = 10130;
                    this.activeSlot = -1;
                }
                else if(mode == 74) {
                    this.activeSlot = -1;
                    this.gameData.findItem(44);
                }
                else if(mode == 43)
                    this.activeSlot = Integer.MAX_VALUE;
                else if(mode == 49)
                    this.activeSlot = Integer.MAX_VALUE;
                stepCount = 10140;
            }
            else {
                if (mode == 74) {
                    this.gameData.findItem(43);
                }
            }
            stepCount = 10150;
            
            // Pages for the wide list: one page per two units minus one, e.g. 5 units give
            // (5+1)/2-1 = 2. Past 6 units the count becomes minus-6+2 instead, so 9 units give 5.
            this.pageCount = (minus+1)/2 - 1;
            if(minus > 6) {
                this.pageCount = minus - 6 + 2;
            }
            
            stepCount = 10160;
            // Number of 21-unit pages, rounded up: 22 units give 2 pages.
            int size = minus/21;
            size = (minus % 21 != 0 ? size+1 : size); // pages of 21 units
            stepCount = 10170;
            this.unitGrid = new game.data.Unit[size][][];
            // Number of 7-unit columns across all pages, rounded up: 22 units give 4 columns,
            // split as 3 on page one and 1 on page two.
            size = minus/7;
            size = (minus % 7 != 0 ? size+1 : size); // columns of 7 units
            stepCount = 10180;
            for(int i = 0; i < this.unitGrid.length; i++) {
                stepCount = 10190;
                // Each page takes at most 3 columns; the last page takes whatever columns are
                // left.
                this.unitGrid[i] = (size -3 >= 0 ? new game.data.Unit[3][] : new game.data.Unit[size][]);
                stepCount = 10200;
                size -= this.unitGrid[i].length;
                stepCount = 10210;
                for(int j = 0; j < this.unitGrid[i].length; j++) {
                    // Each column takes at most 7 units; the last column takes the remainder, so
                    // the arrays exactly fit the count.
                    this.unitGrid[i][j] = (minus -7 >= 0 ? new game.data.Unit[7] : new game.data.Unit[minus]);
                    minus -= this.unitGrid[i][j].length;
                }
                stepCount = 10220;
            }
            stepCount = 10230;
            int ref = 0, column = 0, group = 0;
            // This pass must apply the same filters as the counting pass above, or units would
            // overflow or underfill the sized arrays.
            for(int x = 0; x < this.gameData.clothes.length; x++) {
                stepCount = 10240;
                game.data.Unit soldier = this.gameData.clothes[x];
                stepCount = 10250;
                if (mode != 43 || soldier.ready && soldier.streak > 0) {
                    stepCount = 10260;
                    if ((mode != 12 && mode != 74) || soldier.ready && soldier.streak <= 0) {
                        stepCount = 10270;
                        if (mode != 49 || soldier.ready) {
                            stepCount = 10280;
                            if (slotType == 0 ? soldier.slotA != -1
                                    : slotType == 1 ? soldier.slotB != -1
                                    : slotType == 2 ? soldier.slotC != -1
                                    : slotType != 3 || soldier.slotD != -1) {
                                stepCount = 10290;
                                this.unitGrid[group][column][ref] = this.gameData.clothes[x];
                                stepCount = 10300;
                                // Fill column by column, then move to the next page when its
                                // columns run out.
                                if(++ref >= this.unitGrid[group][column].length) {
                                    ++column;
                                    ref = 0;
                                }
                                stepCount = 10310;
                                if(column >= this.unitGrid[group].length) {
                                    ++group;
                                    column = 0;
                                }
                                stepCount = 10320;
                            }
                        }
                    }
                }
            }
            stepCount = 10330;
        }
        else if(mode == 14) {
            this.cursor = 0;
            this.staffList2 = new Vector();
            for(int i = 0; i < this.gameData.floorStaff.length; i++) {
                for(int j = 0; j < this.gameData.floorStaff[i].length; j++) {
                    game.unit.Unit unit = this.gameData.floorStaff[i][j];
                    if(!unit.looping) {
                        this.staffList2.addElement(unit);
                    }
                }
            }
        }
        else if(mode == 13 || mode == 48 || mode == 54) {
            this.filterBuckets = new Vector[8];
            for(int i = 0; i < this.filterBuckets.length; i++) {
                this.filterBuckets[i] = new Vector();
            }
            if(mode != 54) {
                this.count = 1;
            }
        }
        else if(mode == 15) {
            this.staffList2 = new Vector();
            for (int i = 0; i < this.gameData.characters.length; i++) {
                game.data.Character character = this.gameData.characters[i];
                if (character.stateKind == 1 && character.isLocked) {
                    int flag = 0;
                    for (int j = 0; j < this.gameData.floorStaff.length; j++) {
                        for (int r = 0; r < this.gameData.floorStaff[j].length; ++r) {
                            // Unlike the menu scan, this loop does not stop early; any matching
                            // cell sets the flag.
                            flag = this.gameData.floorStaff[j][r].board == character ? 1 : flag;
                        }
                    }
                    if (flag != 1) {
                        game.unit.Unit soldier = new game.unit.Unit(this.gameData.characters[i]);
                        this.staffList2.addElement(soldier);
                    }
                }
            }
            if (this.selectedStaff == null) {
                // firstElement throws when the list is empty, so this screen needs at least one
                // free staff member.
                this.selectedStaff = ((game.unit.Unit)this.staffList2.firstElement());
            }
            this.gameData.startStage(70, "" + this.staffList2.size(), null);
        }
        else if(mode == 16) {
            this.cursor = 1;
        }
        else if(mode == 17) {
            this.buttons = new Tileset[4];
            this.loadTile(0);
            // hourlyIncome comes from an earlier mode 6 load; the level is the backlog as a
            // percentage of 15 entries.
            if(this.hourlyIncome[0] == 2) {
                this.level = this.gameData.shopCustomers.size()*100/15;
            }
        }
        else if (mode == 18)
        {
            this.drawPanel = new Tileset();
            drawPanel = new Tileset();
            
            drawPanel.load(ResourcePack.readEntry(1, 12));
        }
        else if (mode == 19) {

        }
        else if (mode == 20) {
            this.cursor = 4;
            this.baseValue = this.gameData.cursorCell.baseAmount;
            this.level = this.gameData.cursorCell.levelAmount;
            this.quantity = this.gameData.cursorCell.quantity;
        }
        else if (mode == 21) {
            game.unit.Cell roles = this.gameData.cursorCell;
            if (roles.arrivalHours > 0) {
                this.level = roles.arrivalAmount;
            } else {
                this.level = roles.quantity;
            }
            this.assignedList = new Vector();
            for (int i = 0; i < this.gameData.activeObjects.size(); i++) {
                game.unit.Cell cell = (game.unit.Cell) this.gameData.activeObjects.elementAt(i);
                // Collects the active cells whose troop shares the active cell's group, and needs
                // roles.troop to be set.
                if (cell != null && cell.occupant != null && cell.occupant.stage == roles.occupant.stage) {
                    this.assignedList.addElement(cell);
                }
            }
            this.cursor = 2;

            this.baseValue = 0;
            this.buttonY = -1;
        }
        else if (mode == 22) {

            if (mode == 22)
            {
                if (this.gameData.cursorCell.machine.phase == 0)
                {
                    // The first visit to a side-0 machine posts a one-time message, tracked by
                    // vars[80].
                    if (this.gameData.playRecord.values[80] == 0)
                    {
                        this.gameData.findItem(31);
                        this.gameData.playRecord.values[80] = 1;
                    }
                    this.cursor = 1;
                }
                this.baseValue = 1;
            }
            this.assignedList = new Vector();
            for (int i = 0; i < this.gameData.activeObjects.size(); i++) {
                game.unit.Cell cell = (game.unit.Cell) this.gameData.activeObjects.elementAt(i);
                if (cell != null && cell.machine != null) {
                    // A count of -1 lists all side-0 machines; any other value lists the cells
                    // owned by that id, and such cells need an owner.
                    if (this.count == -1)
                    {
                        if (cell.machine.phase == 0) {
                            this.assignedList.addElement(cell);
                        }
                    } else {
                        if (cell.board.priority == this.count)
                        {
                            this.assignedList.addElement(cell);
                        }
                    }
                }
            }
        }
        else if (mode == 56) {

        }
        else if (mode == 55) {
            this.buckets = new Vector[8];
            for (int i = 0; i < this.buckets.length; i++) {
                this.buckets[i] = new Vector();
            }
            for (int i = 0; i < this.gameData.characters.length; i++) {
                game.data.Character agent = this.gameData.characters[i];
                if (agent.stateKind == 0) {
                    // Buckets agents by branch, which must lie between 0 and 7.
                    this.buckets[agent.timeSlot].addElement(agent);
                }
            }
        }
        else {
            // Any mode not handled above falls back to the common setup.
            setupScreen();
        }
        return true;
    }

    /**
     * Sets up the lists, page counts and one-time hints for the current mode. It always returns
     * true unless a mode hands off to enterCell, and mode 44 exits early with that same value.
     */
    private boolean setupScreen() throws IOException {
        boolean result = true;

        if (mode == 24) {
            this.buildingList = new Vector();
            for (int i = 0; i < this.gameData.characters.length; i++) {
                Character tmp = this.gameData.characters[i];
                if (tmp.stateKind == 0 && tmp.isLocked) {
                    this.buildingList.addElement(tmp);
                }
            }
        } else if (mode == 25) {
            this.staffList = new Vector();
            for (int i = 0; i < this.gameData.plans.length; i++) {
                TaskNode tmp = this.gameData.plans[i];
                if (tmp.state != 0 && tmp.state != 3 && tmp.running) {
                    this.staffList.addElement(tmp);
                    tmp.notified = false;
                }
            }
            // With no eligible counter the screen closes and only the hint for this case is shown.
            // pageCount is left unchanged.
            if (this.staffList.size() == 0) {
                loop.popState();
                this.gameData.findItem(27);
            } else {
                this.pageCount = this.staffList.size();
                // The flag makes this hint appear once; it is set right after the hint is shown.
                if (this.gameData.playRecord.values[73] == 0) {
                    this.gameData.findItem(26);
                    this.gameData.playRecord.values[73] = 1;
                }
            }
        } else if (mode == 26) {
            int ownedCount = 0;
            for (int i = 0; i < this.gameData.strategyItems.length; i++) {
                ScriptCommand tmp = this.gameData.strategyItems[i];
                if (tmp.sent && tmp.count > 0) {
                    ownedCount++;
                }
            }
            // Nothing to list, so this mode closes and passes control to enterCell with the
            // message instead of building empty pages.
            if (ownedCount == 0) {
                loop.popState();
                return loop.openScene(this, fromName("アイテムがありません。"));
            }

            if (this.gameData.playRecord.values[74] == 0) {
                this.gameData.findItem(28);
                this.gameData.playRecord.values[74] = 1;
            }
            // Ceiling division into pages of five; 12 owned items give 2 full pages plus 1, so 3.
            int totalPages = ownedCount / 5;
            if (ownedCount % 5 != 0) {
                totalPages++;
            }
            this.groups = new Vector[totalPages];
            for (int i = 0; i < this.groups.length; i++) {
                this.groups[i] = new Vector();
            }
            int index = 0;
            for (int i = 0; i < this.gameData.strategyItems.length; i++) {
                ScriptCommand tmp = this.gameData.strategyItems[i];
                if (tmp.sent && tmp.count != 0) {
                    this.groups[index].addElement(tmp);
                    // A page is full after its fifth element, and later items go to the next page.
                    if (this.groups[index].size() >= 5) {
                        index++;
                    }
                }
            }
            this.pageCount = totalPages;
            this.baseValue = -1;

        } else if (mode == 27) {
            this.staffList2 = new Vector();
            for (int i = 0; i < this.gameData.floorStaff.length; i++) {
                for (int j = 0; j < this.gameData.floorStaff[i].length; j++) {
                    if (!this.gameData.floorStaff[i][j].looping) {
                        this.staffList2.addElement(this.gameData.floorStaff[i][j]);
                    }
                }
            }
            if (this.selectedStaff == null) {
                // firstElement throws NoSuchElementException if every grid cell is looping, so at
                // least one non-looping cell is assumed here.
                this.selectedStaff = (game.unit.Unit) this.staffList2.firstElement();
            }
            if (this.gameData.playRecord.values[66] == 0) {
                this.gameData.findItem(95);
                this.gameData.playRecord.values[66] = 1;
            }
        } else if (mode == 50) {
            this.listedEntries = new Vector();
            for (int i = 0; i < this.gameData.talents.length; i++) {
                if (!this.gameData.talents[i].locked) {
                    boolean k = false;
                    // Skips events the selected staff already has a placement on, so each event is
                    // offered only once per staff.
                    for (int j = 0; j < this.selectedStaff.board.assignments.size(); j++) {
                        if (((CharEntry)this.selectedStaff.board.assignments.elementAt(j)).host == this.gameData.talents[i]) {
                            k = true;
                            break;
                        }
                    }
                    if (!k) {
                        this.listedEntries.addElement(this.gameData.talents[i]);
                    }
                }
            }
        } else if (mode == 28) {
            // Stat gains for the next level; each total is capped at 999.
            this.bonusLevel = 1;
            int level = this.player.getTotalSkillLevel() + this.bonusLevel;
            int position = this.charEntry.code + this.bonusLevel;
            Stage stage = this.charEntry.host;

            // The stage term is this position's integer share of spanX split into extras.length +
            // 1 parts. For example, spanX 10 with 2 extras gives 3 parts; position 2 gets 20/3 -
            // 10/3 = 6 - 3 = 3. Because it is a difference of floors, the shares for positions 1
            // to n+1 add up to exactly spanX.
            this.bonusSpeed = this.player.staminaForLevel(level) + this.player.sumSkillStamina() + (stage.spanX * position / (stage.extraValues.length + 1) - stage.spanX * (position - 1) / (stage.extraValues.length + 1)) + this.gameData.bonusStats[7] + this.player.extraStamina - this.player.getTotalStamina();
            // Growth is applied after the raw gain, in tenths. A raw gain of 12 with growthRate 8
            // gives 96/10 = 9, truncated. The 999 cap comes after this scaling, so the capped
            // value is never scaled again.
            this.bonusSpeed = this.bonusSpeed * this.player.vigor / 10;
            if (this.player.getTotalStamina() + this.bonusSpeed > 999) {
                this.bonusSpeed = 999 - this.player.getTotalStamina();
            }
            // Same share formula as speed, but over gapY.
            this.bonusSupply = this.player.agilityForLevel(level) + this.player.sumSkillAgility() + (stage.gapY * position / (stage.extraValues.length + 1) - stage.gapY * (position - 1) / (stage.extraValues.length + 1)) + this.gameData.bonusStats[7] + this.player.extraAgility - this.player.getTotalAgility();
            this.bonusSupply = this.bonusSupply * this.player.vigor / 10;
            if (this.player.getTotalAgility() + this.bonusSupply > 999) {
                this.bonusSupply = 999 - this.player.getTotalAgility();
            }
            // Same share formula as speed, but over gapX.
            this.bonusStamina = this.player.strengthForLevel(level) + this.player.sumSkillStrength() + (stage.gapX * position / (stage.extraValues.length + 1) - stage.gapX * (position - 1) / (stage.extraValues.length + 1)) + this.gameData.bonusStats[7] + this.player.extraStrength - this.player.getTotalStrength();
            this.bonusStamina = this.bonusStamina * this.player.vigor / 10;
            if (this.player.getTotalStrength() + this.bonusStamina > 999) {
                this.bonusStamina = 999 - this.player.getTotalStrength();
            }
            // Same share formula as speed, but over spanY.
            this.bonusAffection = this.player.enduranceForLevel(level) + this.player.sumSkillEndurance() + (stage.spanY * position / (stage.extraValues.length + 1) - stage.spanY * (position - 1) / (stage.extraValues.length + 1)) + this.gameData.bonusStats[7] + this.player.extraEndurance - this.player.getTotalEndurance();
            this.bonusAffection = this.bonusAffection * this.player.vigor / 10;
            if (this.player.getTotalEndurance() + this.bonusAffection > 999) {
                this.bonusAffection = 999 - this.player.getTotalEndurance();
            }
            // A 5% roll for bonusExtra. It is cancelled when growthRate is already 10 or more,
            // since the extra point would take the rate past 10.
            int r = GameState.randomInt(100);
            if (r < 5) {
                this.bonusExtra = 1;
                if (this.bonusExtra + this.player.vigor > 10) {
                    this.bonusExtra = 0;
                }
            }
            // The chance grows by 5 points on every call and drops to 0 only on a hit. After 20
            // misses it reaches 100, and randomInt(100) < 100 then always hits.
            this.player.bonusChance += 5;
            r = GameState.randomInt(100);
            if (r < this.player.bonusChance) {
                this.player.bonusChance = 0;
                // For example, 12,345 points gives 500 + 123 = 623.
                this.bonusAmount = 500 + this.player.displayLevel / 100;
            } else {
                this.bonusAmount = 0;
            }

            this.currentIndex = 18;
        } else if (mode == 29) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];
            loadTile(0);
        } else if (mode == 30) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            // The stats are captured before refresh so the snapshot holds the values from before
            // this update. It is skipped when no snapshot array exists.
            if (this.activeRoom.previousStats != null) {
                this.activeRoom.previousStats[0] = this.activeRoom.displayStock;
                this.activeRoom.previousStats[1] = this.activeRoom.attraction(false);
                this.activeRoom.previousStats[2] = this.activeRoom.sales(false);
                this.activeRoom.previousStats[3] = this.activeRoom.price(false);
                this.activeRoom.board.statChanges++;
                this.activeRoom.refresh();
            }
        } else if (mode == 31) {
            this.buildings = new Vector();
            for (int i = 0; i < this.gameData.floorTypes.length; i++) {
                if (this.gameData.floorTypes[i].enabled) {
                    boolean k = true;
                    for (int j = 0; j < this.gameData.floors.length; j++) {
                        // An animation is hidden while any active battle targets its id. The inner
                        // loop keeps scanning after a match, which does not change the result.
                        if (this.gameData.floors[j].active && this.gameData.floors[j].stageId == this.gameData.floorTypes[i].index) {
                            k = false;
                        }
                    }
                    if (k == true) {
                        this.buildings.addElement(this.gameData.floorTypes[i]);
                    }
                }
            }
            // The count is passed as a string argument.
            gameData.startStage(69, "" + this.buildings.size(), null);
        } else if (mode == 32) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
        } else if ((mode == 33) || (mode == 62)) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            String text = "";
            if (mode == 33) {
                text = LocaleUtil.translate("新商品を発見しました!") + "\n";
            } else {
                text = LocaleUtil.translate("新商品を入荷しました!") + "\n";
            }
            String s = "";
            if (this.currentItemType.slotA != -1) {
                s = s + StringUtil.format(LocaleUtil.translate("<co=0000FF><0></co>に設定できます。"), Machine.typeNames[0]);
            }

            // Each later slot is checked only while s is still empty, so the message names just
            // the first slot that is not -1.
            if (this.currentItemType.slotB != -1 && s.length() == 0) {
                s = s + StringUtil.format(LocaleUtil.translate("<co=0000FF><0></co>に設定できます。"), Machine.typeNames[1]);
            }

            if (this.currentItemType.slotC != -1 && s.length() == 0) {
                s = s + StringUtil.format(LocaleUtil.translate("<co=0000FF><0></co>に設定できます。"), Machine.typeNames[2]);
            }

            if (this.currentItemType.slotD != -1 && s.length() == 0) {
                s = s + StringUtil.format(LocaleUtil.translate("<co=0000FF><0></co>に設定できます。"), Machine.typeNames[3]);
            }

            this.message = text + s;
        } else if (mode == 51) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            this.message = LocaleUtil.translate("新しい設備を発見しました!") + "\n";
        } else if (mode == 52) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            this.message = LocaleUtil.translate("新しいアイテムを発見しました!") + "\n";
        } else if (mode == 34) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.staffList = new Vector();
            for (int i = 0; i < this.gameData.plans.length; i++) {
                TaskNode tmp = this.gameData.plans[i];
                if (tmp.state != 0 && tmp.state != 3 && tmp.running) {
                    this.staffList.addElement(tmp);
                }
            }
            if (this.focusUnit == null) {
                // As in mode 27, this needs at least one running counter, or firstElement throws.
                this.focusUnit = (TaskNode) this.staffList.firstElement();
            }
        } else if (mode == 35) {
            // These are the game's own arrays, not copies, so clamping them to 999 below changes
            // the stored values too.
            this.grid = this.gameData.bonusByUnit;
            this.costTable = this.gameData.slotLevels;
            for (int i = 0; i < this.costTable.length; i++) {
                if (this.costTable[i] > 999) {
                    this.costTable[i] = 999;
                }
            }
            for (int i = 0; i < this.grid.length; i++) {
                for (int j = 0; j < this.grid[i].length; j++) {
                    if (this.grid[i][j] > 999) {
                        this.grid[i][j] = 999;
                    }
                }
            }

            // Three fixed rows, plus one for each active battle.
            int slotCount = 3;
            for (int i = 0; i < this.gameData.floors.length; i++) {
                if (this.gameData.floors[i].active) {
                    slotCount++;
                }
            }
            this.scrollOffset = 0;
            this.pageCount = slotCount;
        } else if (mode == 36) {
            this.entries2 = new Vector();
            for (int i = 0; i < this.gameData.makers.length; i++) {
                if (this.gameData.makers[i].unlocked) {
                    this.entries2.addElement(this.gameData.makers[i]);
                }
            }

            this.pageCount = this.entries2.size();
            if (this.selectedEntry != null) {
                // indexOf gives -1 when the entry is not listed, and the cursor then points at no
                // row.
                this.cursor = this.entries2.indexOf(this.selectedEntry);
                // Scrolls so the cursor is the last of four visible rows. For example, cursor 6
                // gives offset 3, showing rows 3 to 6.
                if ((this.entries2.size() >= 4) && (this.cursor >= 4)) {
                    this.scrollOffset = (this.cursor - 3);
                }
            }

        } else if (mode == 37) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.entries2 = new Vector();
            for (int i = 0; i < this.gameData.makers.length; i++) {
                if (this.gameData.makers[i].unlocked) {
                    this.entries2.addElement(this.gameData.makers[i]);
                }
            }
            if (this.selectedEntry == null) {
                this.selectedEntry = (EventScript) this.entries2.firstElement();
            }
            Vector unitList = this.gameData.collectUnitsFor(this.selectedEntry);
            this.filtered = new Vector();
            for (int i = 0; i < unitList.size(); i++) {
                game.data.Unit unit = (game.data.Unit) unitList.elementAt(i);
                if (!unit.ready && unit.hidden)
                    this.filtered.addElement(unit);
            }
            // Ceiling division into pages of six; 13 units give 3 pages.
            this.pageCount = unitList.size() / 6 + (unitList.size() % 6 != 0 ? 1 : 0);
            this.cursor = this.selectedEntry.index;
        } else if (mode == 38) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
        } else if (mode == 39) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
        } else if ((mode == 40) || (mode == 61)) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
        } else if (mode == 41) {
            int progress = this.gameData.playRecord.values[5];
            if (progress >= 3) {
                // This equals 15 - progress. pageCount is set only when that is above 5; for
                // example, progress 4 gives 11 - 5 = 6. Otherwise pageCount keeps its earlier
                // value.
                int left = (12 - progress) + 3;
                if (left > 5) {
                    left -= 5;
                    this.pageCount = left;
                }
            } else {
                this.pageCount = 0;
            }
        } else if (mode == 42) {
            this.slots = new game.data.Unit[2];
            this.anchorX = this.player.getMiddleIndex(false);
            this.selectedRow = this.player.getBottomIndex(false);
            this.focusCol = this.player.getMiddleIndex(false);
            this.anchorHeight = this.player.getBottomIndex(false);
        } else if (mode == 44) {
            // Pick up to five entries with the lowest best score.
            this.entries2 = new Vector();
            Vector candidates = new Vector();
            for (int i = 0; i < this.gameData.makers.length; i++) {
                candidates.addElement(this.gameData.makers[i]);
            }
            for (int j = 0; j < 5; j++) {
                // Strict < keeps the earliest entry on ties. An entry whose bestScore is
                // Integer.MAX_VALUE is never chosen; once only such entries remain, the method
                // returns with fewer than five.
                int minScore = 2147483647;
                EventScript best = null;

                for (int i = 0; i < candidates.size(); i++) {
                    EventScript tmp = (EventScript) candidates.elementAt(i);
                    if (tmp.bestScore < minScore) {
                        minScore = tmp.bestScore;
                        best = tmp;
                    }
                }

                if (best == null) {
                    return result;
                }
                this.entries2.addElement(best);
                // Removing the winner stops it from being picked again on the next pass.
                candidates.removeElement(best);
            }
        } else if (mode == 46) {
            this.flaggedItems = new Vector();
            for (int i = 0; i < this.gameData.trophies.length; i++) {
                if (this.gameData.trophies[i].unlocked) {
                    this.flaggedItems.addElement(this.gameData.trophies[i]);
                }
            }
            if (this.flaggedItems.size() > 4) {
                // The number of start positions for a window of four. Six items give 3 positions;
                // four or fewer items need no scrolling.
                this.pageCount = this.flaggedItems.size() - 4 + 1;
            } else {
                this.pageCount = 0;
            }
        } else if (mode == 47) {
            this.bonusAmount = this.selectedStaff.board.displayLevel / 100 + 1000;
        } else if (mode == 53) {
            this.pageIndex = 0;
            // The cursor starts one past the last option code.
            this.cursor = GameState.priceOptions.length;
            this.labels = new String[2];
            this.labels[0] = GameState.cleaningMessages[pageIndex];
        } else if (mode == 57) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
            this.message = LocaleUtil.translate("<co=0000FF><0></co>が\n新しく閃いて\n<co=0000FF><1></co>になりました!!");
            this.message = StringUtil.format(this.message, this.player.getFullName() + "\t" + this.player.currentFacility.name);
            if (LocaleUtil.useFontRendering()) {
                // Collapses doubled breaks only in translated text.
                this.message = this.message.replaceAll("<br><br>", "<br>");
            }
            this.level = GameState.randomInt(GameState.levelLabels.length);

        } else if (mode == 60) {
            this.entries2 = new Vector();
            for (int i = 0; i < this.gameData.makers.length; i++) {
                if (this.gameData.makers[i].unlocked && this.gameData.makers[i].isRepeat) {
                    Vector found = new Vector();
                    for (int j = 0; j < this.gameData.clothes.length; j++) {
                        game.data.Unit tmp = this.gameData.clothes[j];
                        if ((!tmp.ready) && (tmp.stage == this.gameData.makers[i])
                                && (tmp.hidden == true)) {
                            found.addElement(tmp);
                        }
                    }
                    if (found.size() > 0) {
                        this.entries2.addElement(this.gameData.makers[i]);
                    }
                    if (this.gameData.makers[i] == this.selectedEntry) {
                        this.filtered = found;
                    }
                }
            }

        } else if (mode == 63) {
            if (this.gameData.playRecord.values[76] == 0) {
                this.gameData.findItem(30);
                this.gameData.playRecord.values[76] = 1;
            }
        } else if (mode == 67) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.entries = new Vector();
            for (int i = 0; i < this.gameData.contests.length; i++) {
                if (this.gameData.contests[i].flag && this.gameData.contests[i].baseValue <= this.gameData.contests[i].progress) {
                    this.entries.addElement(this.gameData.contests[i]);
                }
            }
        } else if (mode == 68) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
        } else if (mode == 69) {
            this.baseX = 0;
            this.baseY = 0;
            this.cursor = 0;
            this.message = "コーディネートを実行しますか？";
            this.choices = StringUtil.split("はい\tいいえ", "\t");
        } else if (mode == 73) {
            this.buttons = new Tileset[4];
            this.hourlyIncome = new int[1];

            loadTile(0);
            this.currentIndex = 17;
		} else if (mode == 75) {
			this.buyList = new Vector();
			for (int i = 0; i < this.gameData.combinations.length; i++) {
				if (this.gameData.combinations[i].unlocked) {
					this.buyList.addElement(this.gameData.combinations[i]);
				}
			}
			this.costs = new int[this.buyList.size()];
			for (int i = 0; i < this.buyList.size(); i++) {
				MapEvent map = (MapEvent) this.buyList.elementAt(i);
				int scriptIndex = -1;
				// Each cost holds the map's index within the first active cell that lists it, or
				// -1 when no cell does.
				for (int v = 0; v < this.gameData.activeObjects.size(); v++) {
					scriptIndex = ((Cell) this.gameData.activeObjects.elementAt(v)).mapEvents.indexOf(map);
					if (scriptIndex >= 0) {
						break;
					}
				}
				this.costs[i] = scriptIndex;
			}
			if (this.buyList.size() > 5) {
				// The number of start positions for a window of five, with at least one page even
				// for a short or empty list.
				this.pageCount = this.buyList.size() - 5 + 1;
			} else {
				this.pageCount = 1;
			}
		}
        return result;
    }

	/**
	 * Per-frame input handler for every mode this screen can take; the branch is chosen by mode.
	 * Returning true keeps the screen active for this frame. Modes not handled with an early
	 * return fall through to the shared close check at the end.
	 */
	private boolean handleInput2() {

		GameLoop page = GameLoop.getInstance();
		if (mode == 42) {

			// Taking the remainder by Integer.MAX_VALUE keeps the tick counter from going negative
			// when it passes the int limit.
			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// A non-null pendingDialog means a child screen was opened on an earlier frame and has now
			// returned. Its result is read once and the reference is then dropped.
			if (pendingDialog != null) {
				animTick = 0;
				int selected = pendingDialog.activeSlot;
				int setMode = pendingDialog.mode;

				pendingDialog = null;
				// Integer.MAX_VALUE from the child is treated as "no result" and skips all result
				// handling.
				if (selected != Integer.MAX_VALUE) {
					if (setMode == 43) {
						// 持ち主選択からの選択結果を取得
						slots[cursor] = gameData.clothes[selected];
					}// end if
					UnitData ud = shop;
					game.data.Unit[] dat = slots;
					// hitDead becomes 1 if any filled slot has a kind listed in the shop's minMax
					// and the shop's hitRate is not -1. This turns a success into result 2 instead
					// of 1.
					int hitDead  = 0;
					for (int i = 0; i < dat.length; i++) {
						game.data.Unit u = dat[i];
						if (u != null) {
							for (int j = 0; j < ud.minMax.length; j++) {
								if (u.kind == ud.minMax[j]) {
									if ( ud.hitRate != -1 ) hitDead = 1;
									break;
								}// end if
							}// end for
						}// end if
					}// end for

					// 作成確率の算出
					int sp = level;
					if (selected != Integer.MAX_VALUE) {
						updateOffsets(player);
						level = computeScore(player);
						sp = level + calcStatAt(quantity);
					}// end if

					// Only a confirmed result (0) from a child that is not the owner picker starts
					// training. An owner-picker result only refreshes the slots and the chance.
					if (setMode != 43 && selected == 0) {

						// randomInt(100) is compared against sp, so sp acts as a percent. For
						// example, sp 70 succeeds when the roll is 0 to 69.
						int chance = GameState.randomInt(100);
						int rData = 0;
						if (chance < sp) {
							if (hitDead == 1) rData = 2;
							else rData = 1;
						}// end if

						player.startTraining(shop, player.getTopIndex(false), anchorX, selectedRow, sp, rData);
						gameData.playRecord.values[53] = player.personId;
						gameData.reduceEnergy(quantity);
						gameData.setLevel(5);
						gameData.mapView.setState(0);
						activeSlot = selected;
						// The screen is closed before the stage starts, so the stage runs with
						// this form already gone.
						loop.popState();

						if (selected == 0) {
							// The chance picks the stage tier: 85 and above gives 53, 60 and above
							// gives 52, 40 and above gives 51, and anything lower gives 50.
							if (sp >= 85)
								gameData.startStage(53, "" + player.training.route.name, new int[] { player.personId, player.getTopIndex(false), selectedRow, anchorX });
							else if (sp >= 60)
								gameData.startStage(52, "" + player.training.route.name, new int[] { player.personId, player.getTopIndex(false), selectedRow, anchorX });
							else if (sp >= 40)
								gameData.startStage(51, "" + player.training.route.name, new int[] { player.personId, player.getTopIndex(false), selectedRow, anchorX });
							else
								gameData.startStage(50, "" + player.training.route.name, new int[] { player.personId, player.getTopIndex(false), selectedRow, anchorX });
						}// end if

						return true;

					}// end if
					gameData.playSound(19);
				}// end if
			}// end if

			// メイン操作
			if ( uiManager.isPressed(131072) )
				cursor = (cursor -1 + 4) % 4;
			if ( uiManager.isPressed(524288) )
				cursor = (cursor+1 + 4) % 4;
			// Only cursor row 2 adjusts the quantity with left and right.
			if ( uiManager.isPressed(65536)
					 &&
					 cursor == 2) {
				quantity--;
				if (quantity < 0) quantity = 0;
			}// end if
			if ( uiManager.isPressed(262144)
					 &&
					 cursor == 2) {
				quantity++;
				// Quantity is capped by gameData.getStatD() and then by 50, so the smaller of the two
				// limits applies. The lower bound is 0.
				if (quantity > gameData.getStatD()) quantity = gameData.getStatD();
				if (quantity > 50) quantity = 50;
			}// end if
			if ( uiManager.isPressed(1048576) ) {
				// Rows below slots.length are item slots and open the owner picker (mode 43) for
				// that slot. The picker also gets the neighbouring slot as selectedItem, wrapping
				// to slot 0 after the last one.
				if (cursor < slots.length) {
					// 作成物：持ち主選択画面
					pendingDialog = new ShopScreen(43);
					pendingDialog.shop = shop;
					pendingDialog.player = player;
					pendingDialog.slots = slots;
					pendingDialog.baseValue = cursor;
					pendingDialog.currentItemType
									  = slots[(cursor+1+slots.length)%slots.length];
					return loop.openScene(this, pendingDialog);
				}// end if

				// 作成：作成選択
				if (cursor != 2) {

					// アイテム未選択の場合はエラー
					game.data.Unit[] slots = this.slots;
					boolean b = false;
					for (int i = 0; i < slots.length; i++) {
						if (slots[i] != null) {
							b = true;
							break;
						}// end if
					}// end for
					if (b == false) {
						return loop.openScene(this, fromName("商品が選択されていません。"));
					}// end if

					// 作成確率の算出
					int sp = level;
					// The base chance is capped at 90 before the quantity bonus is added, and the
					// total is capped at 98. For example, level 95 with a bonus of 12 gives 90 +
					// 12 = 102, which becomes 98.
					if (sp > 90) sp = 90;
					sp += calcStatAt(quantity);
					if (sp > 98) sp = 98;

					// Mode 72 is a yes/no dialog. Its activeSlot of 0 or -1 comes back through the
					// pendingDialog handling above on a later frame.
					pendingDialog = new ShopScreen(72);
					pendingDialog.player = player;
					pendingDialog.anchorX = anchorX;
					pendingDialog.selectedRow = selectedRow;
					pendingDialog.level = sp;
					return loop.openScene(this, pendingDialog);
				}// end if
			}// end if

			// 作成物削除
			if ( GameState.isFlagSet(16)
					&&
					cursor < 2 ) {
				slots[cursor] = null;
				updateOffsets(player);
				level = computeScore(player);
				animTick = 0;
				gameData.playSound(19);
			}// end if
		}// end if
		else if (mode == 45) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;

			if (uiManager.isPressed(65536)) {
				pageIndex = (pageIndex-1 + 2) % 2;
			}// end if
			if (uiManager.isPressed(262144)) {
				pageIndex = (pageIndex+1 + 2) % 2;
			}// end if

		}// end if
		else if (mode == 46) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// カーソル処理
			moveCursor(flaggedItems.size(), 4);

			// 終了入力がされた場合は終了
			if ( GameState.isFlagSet(3) ) {
				for (int i = 0; i < flaggedItems.size(); i++) {
					((Message)flaggedItems.elementAt(i)).locked = false;
				}// end for
				activeSlot = -1;
				return loop.popState() != null;
			}// end if
			return true;
		}// end if
		else if (mode == 47) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;

			// On page 1, once more than 24 ticks have passed, the window is resized and the screen
			// moves to page 2.
			if (pageIndex == 1
				&&
				animTick > 24) {
				centerView( GameState.screenMetrics[0],

						  GameState.screenMetrics[3]);
				pageIndex++;
			}// end if

			// カーソル操作
			if (uiManager.isPressed(65536)) {
				cursor = (cursor-1+2) % 2;
			}// end if
			if (uiManager.isPressed(262144)) {
				cursor = (cursor+1+2) % 2;
			}// end if
			if ( uiManager.isPressed(1048576) ) {

				if (pageIndex == 0) {
					animTick = 0;
					if (cursor == 0) {
						bonusExtra = 1;
						// Choosing option 0 adds one to the board count, but only when the count
						// stays at 10 or below.
						if ( selectedStaff.board.vigor + bonusExtra > 10 ) bonusExtra = 0;
						pageIndex++;
					}// end if
					else {
						bonusAmount = 0;
						// The other option has an 80% chance of lowering the count by one, never
						// below 0. A lowered count shows page 1 first, and an unchanged one goes
						// straight to page 2.
						int chance = GameState.randomInt(100);
						if (chance < 80) {
							bonusExtra = -1;
							if (selectedStaff.board.vigor > 0) gameData.playSound(20);
							if ( selectedStaff.board.vigor + bonusExtra < 0) bonusExtra = 0;
						}// end if
						else bonusExtra = 0;

						if (bonusExtra < 0) {
							pageIndex = 1;
						}// end if
						else {
							pageIndex = 2;
						}// end if
					}// end if
				}// end if
				else if (pageIndex == 2) {

					// 増減分を計算
					selectedStaff.board.displayLevel += bonusAmount;
					selectedStaff.board.vigor += bonusExtra;
					int f;
					f = (cursor == 0) ? 77 : 78;
					gameData.startStage(f, null, new int[] { this.selectedStaff.board.personId, selectedStaff.capIndex, selectedStaff.bodyIndex, selectedStaff.facing2});
					return loop.popState() != null;
				}// end if
			}// end if
			return true;
		}// end if
		else if (mode == 53) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;

			if (pageIndex == 0) {
				// On each page, a cursor equal to that page's list length means the header row is
				// selected. Left and right there switch between pages 0, 1 and 2 in a cycle.
				if (cursor == GameState.priceOptions.length) {
					if (this.uiManager.isPressed(65536)) {
						cursor = GameState.staffPolicyItems.length;
						pageIndex = 2;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.uiManager.isPressed(262144)) {
						cursor = GameState.cleanerOptions.length;
						pageIndex = 1;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.uiManager.isPressed(1048576)
						||
						this.uiManager.isPressed(524288)
						||
						this.uiManager.isPressed(131072)) {
						// Leaving the header puts the cursor back on the choice stored in
						// flags[40]. Page 1 uses flags[41].
						cursor = gameData.playRecord.values[40];
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
				}// end if
				else {
					if (this.uiManager.isPressed(131072)) {
						cursor = (cursor-1+GameState.priceOptions.length) % GameState.priceOptions.length;
						gameData.playRecord.values[40] = cursor;
						labels[0] = GameState.firstDescriptions[cursor];

					}// end if
					if (this.uiManager.isPressed(524288)) {
						cursor = (cursor+1+GameState.priceOptions.length) % GameState.priceOptions.length;
						gameData.playRecord.values[40] = cursor;
						labels[0] = GameState.firstDescriptions[cursor];
					}// end if
					// 決定操作
					if ( GameState.isFlagSet(3, 1048576) ) {
						int len = GameState.priceOptions.length;
						this.labels[0] = StringUtil.format(
							LocaleUtil.translate(
								GameState.firstDescriptions[len]),
							LocaleUtil.translate(
								GameState.priceOptions[cursor])
						);
						cursor = GameState.priceOptions.length;
						gameData.playRecord.values[81] = 0;
						gameData.playRecord.values[82] = 0;
					}// end if
				}// end if
			}// end if
			else if (pageIndex == 1) {
				if (cursor == GameState.cleanerOptions.length) {
					if (this.uiManager.isPressed(65536)) {
						cursor = GameState.priceOptions.length;
						pageIndex = 0;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.uiManager.isPressed(262144)) {
						cursor = GameState.staffPolicyItems.length;
						pageIndex = 2;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.uiManager.isPressed(1048576)
							||
							this.uiManager.isPressed(524288)
							||
							this.uiManager.isPressed(131072)) {
						cursor = gameData.playRecord.values[41];
						labels[0] = GameState.secondDescriptions[cursor];
					}// end if
				}// end if
				else {
					if (this.uiManager.isPressed(131072)) {	// 逆順
						cursor = (cursor-1+GameState.cleanerOptions.length) % GameState.cleanerOptions.length;
						gameData.playRecord.values[41] = cursor;
						labels[0] = GameState.secondDescriptions[cursor];
					}// end if
					if (this.uiManager.isPressed(524288)) {
						cursor = (cursor+1+GameState.cleanerOptions.length) % GameState.cleanerOptions.length;
						gameData.playRecord.values[41] = cursor;
						labels[0] = GameState.secondDescriptions[cursor];
					}// end if

					if ( GameState.isFlagSet(3, 1048576)) {
						int len = GameState.cleanerOptions.length;
						this.labels[0] = StringUtil.format(
							LocaleUtil.translate(
								GameState.secondDescriptions[len]),
							LocaleUtil.translate(
								GameState.cleanerOptions[cursor])
						);
						cursor = GameState.cleanerOptions.length;
					}// end if
				}// end if
			}// end if
			else if (pageIndex == 2) {

				if (cursor == GameState.staffPolicyItems.length) {
					// On the header of page 2, the cursor cycles over the options plus the header
					// row itself. Each option's value is stored in flags[42 + index].
					int len = GameState.staffPolicyItems.length + 1;
					if (uiManager.isPressed(65536)) {
						cursor = GameState.cleanerOptions.length;
						pageIndex = 1;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (uiManager.isPressed(262144)) {
						cursor = GameState.priceOptions.length;
						pageIndex = 0;
						labels[0] = GameState.cleaningMessages[pageIndex];
					}// end if
					if (this.uiManager.isPressed(1048576)
							||
							this.uiManager.isPressed(524288)
							||
							this.uiManager.isPressed(131072)) {

						cursor = (cursor+1+len) % len;

						if (cursor != GameState.staffPolicyItems.length) {
							baseValue =
									gameData.playRecord.values[cursor + 42];
						}// end if
						labels[0] = GameState.thirdDescriptions[cursor];
					}// end if
				}// end if
				else {

					int length = GameState.staffPolicyItems.length;

					if (uiManager.isPressed(65536)) {	// 逆順
						// Each option value wraps within the length of Character.sizeLabels.
						baseValue = (baseValue-1 + Character.sizeLabels.length) % Character.sizeLabels.length;
						if (cursor != GameState.staffPolicyItems.length) {
							gameData.playRecord.values[cursor + 42] = baseValue;
						}// end if
					}// end if
					if (uiManager.isPressed(262144)) {
						baseValue = (baseValue+1 + Character.sizeLabels.length) % Character.sizeLabels.length;
						if (cursor != GameState.staffPolicyItems.length) {
							gameData.playRecord.values[cursor + 42] = baseValue;
						}// end if
					}// end if

					// 上下
					if (uiManager.isPressed(131072)) {
						cursor = (cursor-1+length) % length;
						baseValue = gameData.playRecord.values[cursor + 42];

					}// end if
					if (uiManager.isPressed(524288)) {
						cursor = (cursor+1+length) % length;
						baseValue = gameData.playRecord.values[cursor + 42];
					}// end if
					// 決定操作
					if ( GameState.isFlagSet(3, 1048576)) {
						cursor = GameState.staffPolicyItems.length;
					}// end if
					labels[0] = GameState.thirdDescriptions[cursor];
				}// end if

			}// end if
			// Select only moves between the header and the choices; the back key goes on to the
			// shared close below.
			if (!GameState.isFlagSet(3)) {
				return true;
			}// end if
		}// end if
		else if (mode == 55) {
			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// 2列表示の行数
			int rows = (buckets[pageIndex].size() + (buckets[pageIndex].size() % 2)) / 2;
			pageCount = rows - 4 + 1;
			if ( pageCount <= 0 ) pageCount = 1;
			// カーソル処理
			if (uiManager.isPressed(65536)) {
				// Moving past either column edge switches to the neighbouring bucket, out of 8,
				// and resets to the top row.
				cursor--;
				if (cursor < 0) {
					cursor = 1;
					pageIndex
						 = 
						 (pageIndex-1 + 8)%8;
					// 位置を最上位にリセット
					baseValue = 0;
					scrollOffset = 0;
				}// end if
			}else if (uiManager.isPressed(262144)) {
				cursor++;
				int ct = baseValue *2 + cursor;
				if (cursor >= 2
						||
						ct >= buckets[pageIndex].size()) {
					cursor = 0;
					pageIndex
						 = 
						 (pageIndex+1 + 8)%8;
					// 位置を最上位にリセット
					baseValue = 0;
					scrollOffset = 0;
				}// end if
			}
			else if (uiManager.isPressed(131072)) {
				// 上へ移動
				baseValue--;
				if (baseValue < 0) {
					rows--;
					baseValue = rows;
					scrollOffset = pageCount - 1;
					// When wrapping to the last row leaves no entry in this column, the selection
					// moves up one row.
					if (baseValue *2 + cursor >= buckets[pageIndex].size()) {
						baseValue--;
					}// end if
				}// end if
				if (pageCount > 1
						 &&
						 baseValue < scrollOffset) {
					scrollOffset--;
				}// end if
			}// end if
			else if (uiManager.isPressed(524288)) {
				// 下へ移動
				baseValue++;
				if (baseValue >= scrollOffset + 4 ) {
					scrollOffset++;
				}// end if
				if (baseValue >= rows) {
					baseValue = 0;
					scrollOffset = 0;
				}// end if
				// 存在しない人を選ばないよう位置調整
				if (baseValue *2 + cursor >= buckets[pageIndex].size()) {
					baseValue = 0;
					scrollOffset = 0;
				}// end if
			}// end if
			if (uiManager.isPressed(1048576) && baseValue *2 + cursor < buckets[pageIndex].size()) {
				int ct = baseValue *2 + cursor;
				Character u = (Character)buckets[pageIndex].elementAt(ct);
				// Only locked entries open the detail screen. flags[133] makes item 160 a one-time
				// find.
				if (u.isLocked) {

					if (gameData.playRecord.values[133] == 0) {
						gameData.findItem(160);
						gameData.playRecord.values[133] = 1;
					}// end if
					ShopScreen detailForm = new ShopScreen(24);
					detailForm.player = u;
					return loop.openScene(this, detailForm);
				}// end if
			}// end if
		}// end if
		else if (mode == 60) {
			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// イベント選択
			if (uiManager.isPressed(65536)) {
				if (entries2.size() > 0) {
					int pg;
					pg = entries2.indexOf(selectedEntry);
					pg = (pg -1 + entries2.size()) % entries2.size();
					selectedEntry = (EventScript)entries2
													 .elementAt(pg);
					cursor = scrollOffset = 0;
				}// end if
			}else if (uiManager.isPressed(262144) && entries2.size() > 0) {
				int pg;
				pg = entries2.indexOf(selectedEntry);
				pg = (pg +1 + entries2.size()) % entries2.size();
				selectedEntry = (EventScript)entries2
												 .elementAt(pg);
				cursor = scrollOffset = 0;
			}// end if
			filtered = new Vector();
			for (int i = 0; i < gameData.clothes.length; i++) {
				game.data.Unit k = gameData.clothes[i];
				// The list is rebuilt every frame from armies that are not ready, hidden, and
				// belong to the selected event. If it ends up empty, the screen closes with a
				// message.
				if (!k.ready && k.stage == selectedEntry && k.hidden) {
					filtered.addElement( k );
				}// end if
			}// end for
			if (filtered.size() == 0) {
				loop.popState();
				return loop.openScene(this, fromName("商品がありません。"));
			}// end if
			int fil = 6;
			if (filtered.size() <= fil) {
				pageCount = 1;
			}// end if
			else {
				pageCount = filtered.size() - fil + 1;
			}// end if

			// カーソル処理
			if (uiManager.isPressed(131072)) {
				cursor = (cursor - 1 + filtered.size()) % filtered.size();
				if (pageCount > 0) {
					if (cursor < scrollOffset) {
						scrollOffset = (scrollOffset - 1 + pageCount) % pageCount;
					}// end if
					// 末尾を選択した場合も自動で末尾へ
					if (cursor == filtered.size() - 1) {
						scrollOffset
							 = 
							 pageCount - 1;
					}// end if
				}// end if
			}// end if
			if (uiManager.isPressed(524288)) {
				cursor = (cursor + 1 + filtered.size()) % filtered.size();
				if (pageCount > 0
						&&
						cursor >= scrollOffset + fil) {
					scrollOffset = (scrollOffset + 1 + pageCount) % pageCount;
				}// end if
				if (cursor == 0) {
					scrollOffset = 0;
				}// end if
			}// end if
			if ( uiManager.isPressed(1048576) ) {
				game.data.Unit u = 
					(game.data.Unit)filtered.elementAt(cursor);

				Character owner = gameData.characters[u.stage.startFrame];
				// The selection is refused with stage 109 when the entry's selected value is below
				// slotH. Purchase also needs getStatD to be at least slotG; otherwise stage 108 is
				// shown.
				if ( selectedEntry.selected < u.slotH) {
					gameData.startStage(109, null, new int[] { owner.personId, owner.savedFocus,  owner.savedWit,  owner.savedCharm});
				}// end if
				else if ( gameData.getStatD() >= u.slotG ) {
					cursor = scrollOffset = 0;
					// The last remaining item closes this list before the result screen opens.
					if (filtered.size() == 1) {
						loop.popState();
					}// end if

					u.ready = true;

					gameData.reduceEnergy(u.slotG);

					ShopScreen subFormItem = new ShopScreen(62);

					subFormItem.currentItemType = u;
					loop.openScene(this, subFormItem);

					if (u.kind == 94
						&&
						!gameData.fixtures[36].cleared) {
						gameData.findItem( 164 );
					}// end if
					return true;

				}// end if
				else {
					gameData.startStage(108, null, new int[] { owner.personId, owner.savedFocus,  owner.savedWit,  owner.savedCharm});
				}// end if
			}// end if
			if ( GameState.isFlagSet(3) ) {
				for (int i = 0; i < loop.getStateCount(); i++) {
					// 呼び出し元のサブフォームを探す
					Scene bg;
					bg = loop.getState(i);
					// Forms are matched by their toString containing "SubForm". Only those in mode
					// 37 receive the chosen event and its position.
					if (bg.toString()
						  .indexOf("SubForm") != -1) {
						ShopScreen s
							 = (ShopScreen)bg;
						// 選択したイベントとカーソル位置を伝える
						if (s.mode == 37) {
							s.selectedEntry = selectedEntry;
							s.cursor = selectedEntry.index;
						}// end if
					}// end if
				}// end for
				return loop.popState() != null;
			}// end if
		}// end if
		else if (mode == 63) {

			moveCursor(this.gameData.jobs.length, 6);

			// 終了判断
			if ( GameState.isFlagSet(3) ) {
				for (int i = 0; i < gameData.jobs.length; i++) {
					// Closing clears the isNew mark, but only on available tiles.
					if (gameData.jobs[i].hidden && gameData.jobs[i].enabled) {
						gameData.jobs[i].enabled  = false;
					}// end if
				}// end for
				return loop.popState() != null;
			}// end if
			return true;

		}// end if
		else if (mode == 64) {
			if (uiManager.isPressed(131072)) {
				pageIndex = (pageIndex-1 + 2) % 2;
			}// end if
			if (uiManager.isPressed(524288)) {
				pageIndex = (pageIndex+1 + 2) % 2;
			}// end if
		}// end if
		// 大会
		else if (mode == 67) {
			if (pendingDialog != null) {
				int d = pendingDialog.activeSlot;
				pendingDialog = null;
				if (d == 0) {
					PrizeRecord r = (PrizeRecord)entries.elementAt(pageIndex);
					r.onRegistered();
					loop.popState();
					// flags[55] makes stage 55 play only the first time. Later entries use stage
					// 56.
					if (gameData.playRecord.values[55] == 0) {
						gameData.startStage(55, r.name, null);
						gameData.playRecord.values[55] = 1;
					}// end if
					else {
						gameData.startStage(56, r.name, null);
					}// end if
					return true;
				}// end if
			}// end if
			animTick = (animTick + 1) % Integer.MAX_VALUE;

			if ( uiManager.isPressed(65536) ) {
				pageIndex = (pageIndex -1 + entries.size()) % entries.size();
			}else if ( uiManager.isPressed(262144) ) {
				pageIndex = (pageIndex +1 + entries.size()) % entries.size();
			}// end if
			if ( uiManager.isPressed(1048576) ) {

				PrizeRecord r = (PrizeRecord)entries.elementAt(pageIndex);

				// Integer.MAX_VALUE in bestResult means no earlier result exists. Item 93 is found
				// when the new result is higher than the best.
				if (r.bestResult != Integer.MAX_VALUE
						&&
						r.result > r.bestResult) {
					gameData.findItem( 93 );
				}// end if

				// 詳細表示
				pendingDialog = new ShopScreen(71);
				pendingDialog.map = r;
				return loop.openScene(this, pendingDialog);
			}// end if

			if ( GameState.isFlagSet(3) ) {
				return true;
			}// end if
		}// end if
		else if (mode == 68) {

			animTick = (animTick + 1) % Integer.MAX_VALUE;

			if ( uiManager.isPressed(1048576) ) {
				int maxTick = 92;
				// Closing is blocked until the animation has run, which takes 104 ticks when the
				// result is 1 and 92 otherwise.
				if (map.result == 1) {
					maxTick = 104;
				}// end if
				if (animTick > maxTick) {
					map.grantReward();
					loop.popState();
				}// end if
			}// end if
		}// end if
		else if (mode == 69) {

			if ( uiManager.isPressed(1048576) ) {
				// 画面を終了
				loop.popState();
				if (cursor == 0) {
					ShopScreen staffForm = new ShopScreen(34);
					staffForm.focusUnit = 
								   (TaskNode)staffList
											  .elementAt(cursor);
					loop.openScene(this, staffForm);
				}// end if
			}// end if
		}// end if
		else if (mode == 70) {
			animTick = (animTick + 1) % Integer.MAX_VALUE;
		}// end if
		else if (mode == 71) {
			if ( uiManager.isPressed(65536) ) {
				cursor = (cursor -1 +2) % 2;
			}// end if
			if ( uiManager.isPressed(262144) ) {
				cursor = (cursor +1 +2) % 2;
			}// end if
			if ( uiManager.isPressed(1048576) ) {
				// 画面終了（親に選択結果を渡す）
				activeSlot = -1;
				// A cursor of 0 sends back 0 (yes), and anything else or cancel sends back -1. The
				// parent reads this through its pendingDialog.
				if (cursor == 0) {
					activeSlot = 0;
				}// end if
				return loop.popState() != null;
			}// end if
			if ( GameState.isFlagSet(3) ) {
				activeSlot = -1;
				return loop.popState() != null;
			}// end if
		}// end if
		else if (mode == 72) {

			// カーソル移動
			if ( uiManager.isPressed(65536) ) {
				cursor = (cursor -1 +2) % 2;
			}// end if
			if ( uiManager.isPressed(262144) ) {
				cursor = (cursor +1 +2) % 2;
			}// end if
			if ( uiManager.isPressed(1048576) ) {
				activeSlot = -1;
				if (cursor == 0) {
					activeSlot = 0;
				}// end if
				return loop.popState() != null;
			}// end if
			if ( GameState.isFlagSet(3)) {
				// 画面終了（親に選択結果を渡す）
				activeSlot = -1;
				return loop.popState() != null;
			}// end if
		}// end if
		else if (mode == 73) {
			animTick = (animTick + 1) % Integer.MAX_VALUE;
			// 一定時間経過後のみ終了できる
			if ( GameState.isFlagSet(3, 1048576)
					&&
					animTick > 32 ) {
				activeSlot = -1;
				loop.popState();
			}// end if
		}// end if
		// 商品選択
		else if (mode == 75) {

			moveCursor(buyList.size(), 5);

			if ( GameState.isFlagSet(3) ) {
				for (int i = 0; i < buyList.size(); i++) {
					((MapEvent)buyList.elementAt(i)).active = false;
				}// end for
				activeSlot = -1;
				return loop.popState() != null;
			}// end if
			return true;
		}// end if

		// Shared fallback: cancel or confirm in any mode that did not return earlier sends back -1
		// and closes the top form.
		if ( GameState.isFlagSet(3, 1048576) ) {
			activeSlot = -1;
			page.popState();
		}// end if

		return true;
	}

    // Handles one frame of input for the current screen mode.
    private boolean handleOtherKeys()
    {
        GameLoop gloop = GameLoop.getInstance();

        if(this.mode == 0x1A) {
            // The counter wraps to zero at 0x7FFFFFFF instead of overflowing to a negative value.
            // The timed checks below compare it with small thresholds, so it must stay
            // non-negative.
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.baseValue >= 0) {
                // baseValue packs the starting position: the low byte is the cell and the next
                // byte is the row, so 0x0203 starts at row 2, cell 3. Setting it to -1 afterwards
                // means the position is unpacked only once.
                this.cellIndex = this.baseValue & 0xFF;
                this.rowIndex = (this.baseValue & 0xFF00) >> 8;
                this.baseValue = -1;
            }

            if(this.uiManager.isPressed(0x10000))
                this.cellIndex = (this.cellIndex - 1 + this.groups[this.rowIndex].size()) % this.groups[this.rowIndex].size();
            else
            if(this.uiManager.isPressed(0x40000))
                this.cellIndex = (this.cellIndex + 1 + this.groups[this.rowIndex].size()) % this.groups[this.rowIndex].size();
            else
            if(this.uiManager.isPressed(0x20000)) {
                int lastPage;
                if(this.pageCount != 0)
                    lastPage = this.pageCount - 1;
                else
                    lastPage = 0;
                --this.rowIndex;
                if(this.rowIndex < this.scrollOffset)
                    --this.scrollOffset;
                if(this.scrollOffset < 0) {
                    if(lastPage != 0)
                        this.scrollOffset = lastPage - 1;
                    else
                        this.scrollOffset = 0;
                    // Moving up past the first visible row wraps to the last group. If that group
                    // is too short to hold the current cell, the row steps back one more.
                    this.rowIndex = this.groups.length - 1;
                    if(this.cellIndex >= this.groups[this.rowIndex].size())
                        --this.rowIndex;
                }

                // The cell is clamped after any row change because groups can hold fewer cells
                // than the one just left.
                if(this.cellIndex >= this.groups[this.rowIndex].size())
                    this.cellIndex = this.groups[this.rowIndex].size() - 1;
            }
            else
            if(this.uiManager.isPressed(0x80000)) {
                int lastPage;
                if(this.pageCount != 0)
                    lastPage = this.pageCount - 1;
                else
                    lastPage = 0;
                ++this.rowIndex;
                // Only two rows are visible at a time, so the window scrolls once the row reaches
                // scrollOffset + 2.
                if(this.rowIndex >= this.scrollOffset + 2)
                    ++this.scrollOffset;
                // Reaching the last page resets both the window and the row to the top, so moving
                // down wraps around.
                if(this.scrollOffset >= lastPage)
                    this.scrollOffset = this.rowIndex = 0;
                if(this.cellIndex >= this.groups[this.rowIndex].size())
                    this.cellIndex = this.groups[this.rowIndex].size() - 1;
            }
            // This assumes pages of three rows with seven cells each. For example, page 1, row 2,
            // cell 3 gives 21 + 14 + 3 = 38.
            this.cursor = this.pageIndex * 21 + this.rowIndex * 7 + this.cellIndex;
            if(this.uiManager.isPressed(0x100000)) {
                ScriptCommand cell = (ScriptCommand)this.groups[this.rowIndex].elementAt(this.cellIndex);
                // A cell with no count left shows a message instead of opening a screen.
                if(cell.count <= 0)
                    return this.loop.openScene(this, this.create("アイテムがありません。", ""));
                // The item's category picks the follow-up screen. Category 2 hands the item to the
                // map view and closes this screen instead of opening another.
                switch(ScriptCommand.categories[cell.type]) {
                case 0:
                    ShopScreen shop = new ShopScreen(0x1D);
                    cell.decrementCount();
                    shop.clothesInfo = cell;
                    return this.loop.openScene(this, shop);

                case 1:
                    this.gameData.findItem(0x53);
                    ShopScreen shop1 = new ShopScreen(48);
                    shop1.clothesInfo = cell;
                    // Kind 6 opens the follow-up screen on page 2, and every other kind in this
                    // category opens it on page 1.
                    if(cell.type == 6)
                        shop1.pageIndex = 2;
                    else
                        shop1.pageIndex = 1;
                    return this.loop.openScene(this, shop1);

                case 2:
                    this.gameData.chosenItem = cell;
                    this.gameData.mapView.setState(4);
                    this.loop.popState();
                    this.gameData.findItem(0x36);
                    break;

                case 3:
                    ShopScreen shop2 = new ShopScreen(49);
                    shop2.clothesInfo = cell;
                    return this.loop.openScene(this, shop2);
                }
            }
            if(GameState.isFlagSet(3))
                gloop.popState();
        } else
        if(this.mode == 0x1B) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.uiManager.isPressed(0x10000)) {
                // The staff list wraps in both directions. indexOf is taken before stepping, so
                // the selected staff must already be in staffList2.
                int index = this.staffList2.indexOf(this.selectedStaff) - 1;
                if(index < 0)
                    index = this.staffList2.size() - 1;
                this.selectedStaff = (Unit)this.staffList2.elementAt(index);
                // Changing staff resets the list position, because the new staff's assignment list
                // can be shorter.
                this.cursor = 0;
                this.scrollOffset = 0;
            }
            if(this.uiManager.isPressed(0x40000)) {
                int index = this.staffList2.indexOf(this.selectedStaff) + 1;
                if(index >= this.staffList2.size())
                    index = 0;
                this.selectedStaff = (Unit)this.staffList2.elementAt(index);
                this.cursor = 0;
                this.scrollOffset = 0;
            }
            if(this.uiManager.isPressed(0x20000)) {
                Character charData = this.selectedStaff.board;
                this.cursor = (this.cursor - 1 + charData.assignments.size()) % charData.assignments.size();
                if(this.cursor - this.scrollOffset < 0)
                    --this.scrollOffset;
                // When the cursor wraps from the top to the last entry, the five-row window is
                // moved so that the last entry is at its bottom. For example, with 8 entries,
                // scrollOffset becomes 3.
                if(this.cursor == charData.assignments.size() - 1 && charData.assignments.size() > 5)
                    this.scrollOffset = charData.assignments.size() - 5;
            }
            if(this.uiManager.isPressed(0x80000)) {
                Character charData = this.selectedStaff.board;
                this.cursor = (this.cursor + 1 + charData.assignments.size()) % charData.assignments.size();
                // The window shows five rows. Moving past the fifth visible row keeps the cursor
                // on the bottom row, so scrollOffset is cursor - 4.
                if(this.cursor - this.scrollOffset >= 5)
                    this.scrollOffset = this.cursor - 4;
                if(this.cursor == 0)
                    this.scrollOffset = 0;
            }
            if(this.uiManager.isPressed(0x100000)) {
                CharEntry entry = (CharEntry)this.selectedStaff.board.assignments.elementAt(this.cursor);
                // code is treated as a 1-based level, and costs[code - 1] is the price of the next
                // step. A code above the table length means the maximum level has been reached.
                if(entry.code > entry.host.extraValues.length)
                    return this.loop.openScene(this, this.create("レベルが最大です。", ""));
                int cost = entry.host.extraValues[entry.code - 1];
                // The cost is checked against getStatD before it is spent, so reduceEnergy only
                // runs when there is enough.
                if(cost > this.gameData.getStatD())
                    return this.loop.openScene(this, this.create("メダルが足りません。", ""));
                this.gameData.reduceEnergy(cost);
                ShopScreen shop = new ShopScreen(0x1C);
                shop.selectedStaff = this.selectedStaff;
                shop.player = this.selectedStaff.board;
                shop.charEntry = entry;
                return this.loop.openScene(this, shop);
            }
        } else
        if(this.mode == 0x32) {
            // The dialog's results are read and then dropped here, so a returning dialog does not
            // trigger anything in this mode.
            if(this.pendingDialog != null) {
                int slot = this.pendingDialog.activeSlot;
                int pendingMode = this.pendingDialog.mode;
                this.pendingDialog = null;
            }
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.uiManager.isPressed(0x20000)) {
                this.cursor = (this.cursor - 1 + this.listedEntries.size()) % this.listedEntries.size();
                if(this.cursor - this.scrollOffset < 0)
                    --this.scrollOffset;
                if(this.cursor == this.listedEntries.size() - 1 && this.listedEntries.size() > 5)
                    this.scrollOffset = this.listedEntries.size() - 5;
            }
            if(this.uiManager.isPressed(0x80000)) {
                this.cursor = (this.cursor + 1 + this.listedEntries.size()) % this.listedEntries.size();
                if(this.cursor - this.scrollOffset >= 5)
                    this.scrollOffset = this.cursor - 4;
                if(this.cursor == 0)
                    this.scrollOffset = 0;
            }
            if(this.uiManager.isPressed(0x100000)) {
                this.loop.popState();
                ShopScreen shop = new ShopScreen(0x1D);
                // decrementCount() runs before the item is handed to the use screen, matching how
                // category 0 items are opened above.
                this.clothesInfo.decrementCount();
                shop.clothesInfo = this.clothesInfo;
                shop.selectedStaff = this.selectedStaff;
                shop.currentAction = (Stage)this.listedEntries.elementAt(this.cursor);
                return this.loop.openScene(this, shop);
            }
        } else
        if(this.mode == 0x1C) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            // A returning 0x46 dialog finishes a reward. The bonus follow-up screen and its event
            // come first, then the reward is learned, and then the optional reward event is
            // triggered.
            if(this.pendingDialog != null) {
                int slot = this.pendingDialog.activeSlot;
                int pendingMode = this.pendingDialog.mode;
                this.pendingDialog = null;
                if(pendingMode == 0x46) {
                    this.loop.popState();
                    if(this.bonusAmount > 0) {
                        ShopScreen shop = new ShopScreen(0x2F);
                        shop.selectedStaff = this.selectedStaff;
                        this.loop.openScene(this, shop);
                        this.gameData.startStage(0x4C, null, new int[] { this.selectedStaff.board.personId, this.selectedStaff.capIndex, this.selectedStaff.bodyIndex, this.selectedStaff.facing2 });
                    }
                    this.player.addSkill(this.gameData.talents[this.charEntry.host.rewardIndex]);
                    if(this.charEntry.host.rewardEvent >= 0) {
                        Stage event = this.gameData.talents[this.charEntry.host.rewardIndex];
                        this.gameData.startStage(this.charEntry.host.rewardEvent, event.name, new int[] { this.player.personId, this.selectedStaff.capIndex, this.selectedStaff.bodyIndex, this.selectedStaff.facing2 });
                    }
                }
                return this.loop.popState() != null;
            }
            // Confirming is ignored until the animation reaches 0x82 frames. Until then the press
            // only returns true.
            if(this.animTick >= 0x82)
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
            if(GameState.isFlagSet(3, 0x100000)) {
                if(this.animTick >= 0x82) {
                    // The level bonus is applied before the reward check, so reaching rewardLevel
                    // through the bonus still grants the reward.
                    this.charEntry.code = this.charEntry.code + this.bonusLevel;
                    this.player.clampStats();
                    this.player.vigor += this.bonusExtra;
                    this.gameData.updateAverages();
                    // A reward is offered only once. It is skipped when the player already holds
                    // that event, which indexOf reports as not -1.
                    if(this.charEntry.host.rewardIndex != -1 && this.charEntry.code == this.charEntry.host.rewardLevel && this.player.indexOfSkill(this.gameData.talents[this.charEntry.host.rewardIndex]) == -1) {
                        // The dialog is kept in pendingDialog so that the next frame can finish
                        // the reward when it returns.
                        this.pendingDialog = new ShopScreen(0x46);
                        this.pendingDialog.selectedStaff = this.selectedStaff;
                        this.pendingDialog.currentAction = this.gameData.talents[this.charEntry.host.rewardIndex];
                        return this.loop.openScene(this, this.pendingDialog);
                    }
                    if(this.bonusAmount > 0) {
                        this.loop.popState();
                        ShopScreen shop = new ShopScreen(0x2F);
                        shop.selectedStaff = this.selectedStaff;
                        this.loop.openScene(this, shop);
                        this.gameData.startStage(0x4C, null, new int[] { this.selectedStaff.board.personId, this.selectedStaff.capIndex, this.selectedStaff.bodyIndex, this.selectedStaff.facing2 });
                    }
                    return this.loop.popState() != null;
                }
                return true;
            }
        } else
        if(this.mode == 0x1D) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            // The sound plays only on the first frames of the animation, while the counter is 0 or
            // 1.
            if(this.animTick <= 1)
                this.gameData.playSound(19);
            // Using the item is blocked until 58 frames have passed.
            if(this.uiManager.isPressed(0x100000) && this.animTick >= 58) {
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
                // Each category supplies a different target id: the item itself, the selected
                // staff, the room owner, or the current item type.
                if(ScriptCommand.categories[this.clothesInfo.type] == 0)
                    this.clothesInfo.executeFirst();
                else
                if(ScriptCommand.categories[this.clothesInfo.type] == 1) {
                    // Kind 7 also needs the chosen action's id, and the screen closes early once
                    // the last unit is used up.
                    if(this.clothesInfo.type == 7) {
                        this.clothesInfo.execute(new int[] { this.selectedStaff.board.personId, this.currentAction.index });
                        if(this.clothesInfo.count == 0)
                            this.loop.popState();
                    } else
                    {
                        this.clothesInfo.executeOne(this.selectedStaff.board.personId);
                    }
                } else
                if(ScriptCommand.categories[this.clothesInfo.type] == 2)
                    this.clothesInfo.executeOne(this.activeRoom.machine.kind);
                else
                if(ScriptCommand.categories[this.clothesInfo.type] == 3)
                    this.clothesInfo.executeOne(this.currentItemType.kind);
                return this.loop.popState() != null;
            }
            // The item is taken already: a key before then does not close the screen unused.
            return true;
        } else
        if(this.mode == 0x1E) {
            this.gameData.imageSetMain.images[10].advance();
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.pageIndex == 1 && this.animTick >= 50)
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
            if(GameState.isFlagSet(3, 0x100000))
                if(this.pageIndex == 0) {
                    // Page 0 advances to page 1 after 40 frames and restarts the counter. Page 1
                    // finishes after 50 more frames.
                    if(this.animTick >= 40) {
                        this.pageIndex++;
                        this.animTick = 0;
                    }
                } else
                if(this.pageIndex == 1 && this.animTick >= 50) {
                    // Clearing savedState and copying the room's current position and kind to the
                    // marker commits the rebuild.
                    this.activeRoom.savedState = null;
                    this.activeRoom.marker.setX(this.activeRoom.getX(false));
                    this.activeRoom.marker.setY(this.activeRoom.getY(false));
                    this.activeRoom.marker.setKind(this.activeRoom.kind);
                    this.activeRoom.marker.setLayer(this.activeRoom.getLayer(false));
                    gloop.popState();
                    if(this.gameData.mapView.mode3 == 2) {
                        this.gameData.mapView.detach();
                        if(this.gameData.cursorCell != null) {
                            int pos = this.gameData.mapView.entries.indexOf(this.gameData.cursorCell);
                            // If the active room comes before the focused room in the list, the
                            // cursor moves one past the focused room's position. goldCount then
                            // follows so that the cursor stays within 8 rows of it.
                            if(this.gameData.mapView.entries.indexOf(this.activeRoom) < pos) {
                                this.gameData.mapView.cursorIndex = pos + 1;
                                if(this.gameData.mapView.cursorIndex > this.gameData.mapView.goldCount + 8)
                                    this.gameData.mapView.goldCount = this.gameData.mapView.cursorIndex - 8;
                            }
                        }
                    }
                    // A rebuild and a first build each fire their own one-time event, guarded by
                    // flags 59 and 57.
                    if(this.activeRoom.rebuildFlag > 0) {
                        if(this.gameData.playRecord.values[59] == 0) {
                            this.gameData.startStage(0x52, null, new int[] { this.selectedStaff.board.personId, this.selectedStaff.capIndex, this.selectedStaff.bodyIndex, this.selectedStaff.facing2 });
                            this.gameData.playRecord.values[59] = 1;
                        }
                        this.activeRoom.rebuildFlag = 0;
                    } else
                    if(this.gameData.playRecord.values[57] == 0) {
                        this.gameData.startStage(0x50, null, new int[] { this.selectedStaff.board.personId, this.selectedStaff.capIndex, this.selectedStaff.bodyIndex, this.selectedStaff.facing2 });
                        this.gameData.playRecord.values[57] = 1;
                    }
                    return true;
                }
            // The page closes only by its commit above: the shared close below, on the same key,
            // would close it as page 0 turns, and the rebuild would never be committed.
            return true;
        } else
        if(this.mode == 0x1F) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            // The building is read before any input, so the cursor must already be a valid index
            // into buildings.
            StageData clothesData = (StageData)this.buildings.elementAt(this.cursor);
            if(this.pendingDialog != null) {
                int slot = this.pendingDialog.activeSlot;
                // Slot 0 is the first choice of the dialog.
                if(slot == 0) {
                    this.gameData.buildFloor = this.count;
                    this.gameData.buildFloorType = clothesData.index;
                    this.gameData.buildKind = 0;
                    // getTimeOfDay is in seconds, so dividing by 3600 gives the hour. extraD is 0
                    // before 8 o'clock and 1 after.
                    if(this.gameData.getTimeOfDay() / 3600 < 8)
                        this.gameData.buildCountdown = 0;
                    else
                        this.gameData.buildCountdown = 1;
                    this.gameData.addTask(this.gameData.tasks[8]);
                    this.gameData.chargeMoney(4, clothesData.thresholdPercent);
                    Character charData = this.gameData.characters[124];
                    this.gameData.startStage(0x55, null, new int[] { charData.personId, charData.getTopIndex(true), charData.getBottomIndex(true), charData.getMiddleIndex(true) });
                }
                this.pendingDialog = null;
                this.activeSlot = slot;
                return this.loop.popState() != null;
            }
            if(this.uiManager.isPressed(0x10000))
                this.cursor = (this.cursor - 1 + this.buildings.size()) % this.buildings.size();
            if(this.uiManager.isPressed(0x40000))
                this.cursor = (this.cursor + 1 + this.buildings.size()) % this.buildings.size();
            if(this.uiManager.isPressed(0x100000)) {
                // Money is checked before the confirmation dialog. The actual spend happens only
                // after slot 0 is chosen.
                if(this.gameData.playRecord.amounts[0] < clothesData.thresholdPercent)
                    return this.loop.openScene(this, this.create("お金が足りません。", ""));
                this.pendingDialog = this.create("増築を実行しますか。", "はい\t\u3044\u3044\u3048");
                return this.loop.openScene(this, this.pendingDialog);
            }
        } else
        if(this.mode == 0x20) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            this.gameData.imageSetMain.images[10].advance();
            if(this.uiManager.isPressed(0x100000) || GameState.isFlagSet(3)) {
                this.activeSlot = -1;
                if(this.mode2 == 2 && !this.player.currentFacility.hidden)
                    this.player.currentFacility.hidden = true;
                return this.loop.popState() != null;
            }
        } else
        if(this.mode == 0x21 || this.mode == 0x33 || this.mode == 0x34 || this.mode == 0x3E) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.animTick >= 0x2A)
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
            if(this.uiManager.isPressed(0x100000) && this.animTick >= 0x2A) {
                this.activeSlot = -1;
                gloop.popState();
                return true;
            }
            if(GameState.isFlagSet(3) && this.animTick >= 0x2A) {
                this.activeSlot = -1;
                gloop.popState();
                return true;
            }
        } else
        if(this.mode == 0x39) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.animTick >= 0x30)
                this.centerView(GameState.screenMetrics[0], GameState.screenMetrics[3]);
            if(GameState.isFlagSet(3, 0x100000) && this.animTick >= 0x30) {
                this.activeSlot = -1;
                gloop.popState();
                if(this.gameData.playRecord.values[138] == 0) {
                    this.gameData.findItem(0x5E);
                    this.gameData.playRecord.values[138] = 1;
                }
                return true;
            }
        } else
        if(this.mode == 0x23) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.uiManager.isPressed(0x20000)) {
                if(this.scrollOffset == 0) {
                    --this.cursor;
                    if(this.cursor < 0) {
                        this.cursor = 0;
                        // Page 0 is a five-entry menu and page 1 is the timer list. On page 1 the
                        // cursor jumps to the last timer.
                        this.scrollOffset = (this.scrollOffset - 1 + this.pageCount) % this.pageCount;
                    }
                } else
                {
                    this.scrollOffset = (this.scrollOffset - 1 + this.pageCount) % this.pageCount;
                    this.cursor = 4;
                }
                if(this.scrollOffset == 1)
                    this.cursor = this.gameData.monthlyProfits.length - 1;
            }
            if(this.uiManager.isPressed(0x80000)) {
                if(this.scrollOffset == 0) {
                    ++this.cursor;
                    if(this.cursor > 4) {
                        this.cursor = 0;
                        this.scrollOffset = (this.scrollOffset + 1 + this.pageCount) % this.pageCount;
                    }
                } else
                {
                    this.scrollOffset = (this.scrollOffset + 1 + this.pageCount) % this.pageCount;
                    this.cursor = 0;
                }
                if(this.scrollOffset == 1)
                    this.cursor = this.gameData.monthlyProfits.length - 1;
            }
            if(this.uiManager.isPressed(0x10000) && this.scrollOffset == 1)
                this.cursor = (this.cursor - 1 + this.gameData.monthlyProfits.length) % this.gameData.monthlyProfits.length;
            if(this.uiManager.isPressed(0x40000) && this.scrollOffset == 1)
                this.cursor = (this.cursor + 1 + this.gameData.monthlyProfits.length) % this.gameData.monthlyProfits.length;
            if(this.uiManager.isPressed(0x100000) && this.scrollOffset == 0) {
                if(this.cursor == 0)
                    return this.loop.openScene(this, new ShopScreen(45));
                if(this.cursor == 1)
                    return this.loop.openScene(this, new ShopScreen(0x37));
                if(this.cursor == 2)
                    return this.loop.openScene(this, new ShopScreen(0x3F));
                if(this.cursor == 3)
                    return this.loop.openScene(this, new ShopScreen(65));
                if(this.cursor == 4)
                    return this.loop.openScene(this, new ShopScreen(46));
            }
        } else
        if(this.mode == 0x24) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.uiManager.isPressed(0x20000)) {
                this.cursor = (this.cursor - 1 + this.pageCount) % this.pageCount;
                if(this.cursor - this.scrollOffset < 0)
                    --this.scrollOffset;
                else
                if(this.cursor == this.pageCount - 1) {
                    // When the cursor wraps to the bottom, the four-row window is aligned to the
                    // end. It is clamped at 0 when there are fewer than four entries.
                    this.scrollOffset = this.pageCount - 4;
                    if(this.scrollOffset < 0)
                        this.scrollOffset = 0;
                }
            }
            if(this.uiManager.isPressed(0x80000)) {
                this.cursor = (this.cursor + 1 + this.pageCount) % this.pageCount;
                if(this.cursor - this.scrollOffset >= 4)
                    this.scrollOffset = this.cursor - 3;
                if(this.cursor == 0)
                    this.scrollOffset = 0;
            }
            if(this.uiManager.isPressed(0x100000)) {
                EventScript event = (EventScript)this.entries2.elementAt(this.cursor);
                ShopScreen shop = new ShopScreen(0x25);
                shop.selectedEntry = event;
                this.loop.popState();
                return this.loop.openScene(this, shop);
            }
            if(GameState.isFlagSet(3))
                return this.loop.popState() != null;
        } else
        if(this.mode == 0x2C) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.uiManager.isPressed(0x10000) || this.uiManager.isPressed(0x40000)) {
                this.loop.popState();
                return this.loop.openScene(this, new ShopScreen(41));
            }
            if(GameState.isFlagSet(3))
                return this.loop.popState() != null;
        } else
        if(this.mode == 0x25) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.pendingDialog != null) {
                int slot = this.pendingDialog.activeSlot;
                this.pendingDialog = null;
                if(slot == 0) {
                    this.selectedEntry.isRepeat = true;
                    this.gameData.chargeMoney(4, this.selectedEntry.endFrame);
                    this.gameData.findItem(this.selectedEntry.interval);
                    ShopScreen shop = new ShopScreen(60);
                    shop.selectedEntry = this.selectedEntry;
                    return this.loop.openScene(this, shop);
                }
            }
            // The filtered list is rebuilt every frame from units that are not ready, are hidden,
            // and belong to the selected entry.
            this.filtered = new Vector();
            for(int i = 0; i < this.gameData.clothes.length; i++) {
                game.data.Unit unit = this.gameData.clothes[i];
                if(!unit.ready && unit.stage == this.selectedEntry && unit.hidden)
                    this.filtered.addElement(unit);
            }

            if(this.uiManager.isPressed(0x10000)) {
                // The current entry is deselected before the selection moves, so only one entry
                // stays selected.
                this.selectedEntry.deselect();
                this.cursor = (this.cursor - 1 + this.entries2.size()) % this.entries2.size();
                this.selectedEntry = (EventScript)this.entries2.elementAt(this.cursor);
                this.scrollOffset = 0;
            } else
            if(this.uiManager.isPressed(0x40000)) {
                this.selectedEntry.deselect();
                this.cursor = (this.cursor + 1 + this.entries2.size()) % this.entries2.size();
                this.selectedEntry = (EventScript)this.entries2.elementAt(this.cursor);
                this.scrollOffset = 0;
            }
            // An entry that is already contracted lets the page scroll. Confirming opens the unit
            // screen only when filtered units exist.
            if(this.selectedEntry.isRepeat) {
                if(this.uiManager.isPressed(0x20000))
                    this.scrollOffset = (this.scrollOffset - 1 + this.pageCount) % this.pageCount;
                if(this.uiManager.isPressed(0x80000))
                    this.scrollOffset = (this.scrollOffset + 1 + this.pageCount) % this.pageCount;
                if(this.uiManager.isPressed(0x100000)) {
                    if(this.filtered.size() > 0) {
                        ShopScreen shop = new ShopScreen(60);
                        shop.selectedEntry = this.selectedEntry;
                        return this.loop.openScene(this, shop);
                    }
                    return this.loop.popState() != null;
                }
            } else
            if(this.uiManager.isPressed(0x100000)) {
                // A new contract checks money before asking. Confirming with slot 0 marks the
                // entry as repeat, spends endFrame, and opens the result screen.
                if(this.gameData.playRecord.amounts[0] < this.selectedEntry.endFrame)
                    return this.loop.openScene(this, this.fromName("お金が足りません。"));
                this.pendingDialog = this.create("契約を結びますか？", "はい\t\u3044\u3044\u3048");
                return this.loop.openScene(this, this.pendingDialog);
            }
            if(GameState.isFlagSet(3)) {
                this.selectedEntry.deselect();
                return this.loop.popState() != null;
            }
            if(GameState.isFlagSet(18)) {
                this.loop.popState();
                ShopScreen shop = new ShopScreen(0x24);
                shop.selectedEntry = this.selectedEntry;
                return this.loop.openScene(this, shop);
            }
        } else
        if(this.mode == 38) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(GameState.isFlagSet(3, 0x100000) && this.animTick >= 75) {
                int totalFor = this.gameData.getTotalFor(this.selectedEntry);
                // reward is a long, so the products do not overflow an int.
                long reward = this.selectedEntry.maxValue;
                // The multiplier grows with totalFor. Between 200 and 999 it is totalFor / 100, so
                // 450 gives 4. From 1000 it is 10, from 2000 it is 20, and from 3000 it is 30.
                // Below 200 it stays 1.
                if(totalFor >= 200 && totalFor < 1000)
                    reward *= totalFor / 100;
                else
                if(totalFor >= 1000 && totalFor < 2000)
                    reward *= 10L;
                else
                if(totalFor >= 2000 && totalFor < 3000)
                    reward *= 20L;
                else
                if(totalFor >= 3000)
                    reward *= 30L;
                // The base reward is multiplied by totalFor once more. For example, maxValue 5 and
                // totalFor 450 give 5 × 4 × 450 = 9000.
                this.gameData.addMoney(4, reward * totalFor);
                return this.loop.popState() != null;
            }
        } else
        if(this.mode == 39) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(GameState.isFlagSet(3, 0x100000) && this.animTick >= 45) {
                this.loop.popState();
                Character agent = this.gameData.characters[this.selectedEntry.startFrame];
                ShopScreen shop = new ShopScreen(60);
                shop.selectedEntry = this.selectedEntry;
                this.loop.openScene(this, shop);
                this.gameData.startStage(0x56, null, new int[] { agent.personId, agent.getTopIndex(true), agent.getBottomIndex(true), agent.getMiddleIndex(true) });
                return true;
            }
        } else
        if(this.mode == 0x28 || this.mode == 0x3D) {
            if(this.uiManager.isPressed(0x100000)) {
                if(this.mode == 0x28) {
                    this.setPage(this.activeRoom, this.currentItemType, true);
                    // As when a product is taken off a shelf (mode 19): the floor's combinations
                    // are worked out again, which discovers a new one.
                    this.activeRoom.board.setChanged(true);
                    this.activeSlot = 0;
                    this.activeRoom.rebuildFlag = 0;
                    this.loop.popState();
                    if(this.gameData.playRecord.values[56] == 0) {
                        // If the room has no staff, the first staff of the last non-empty row is
                        // used instead. The event is skipped when there is no staff at all.
                        Unit staff = this.activeRoom.findStaff(false);
                        if(staff == null)
                            for(int i = 0; i < this.gameData.floorStaff.length; i++)
                                if(this.gameData.floorStaff[i].length > 0)
                                    staff = this.gameData.floorStaff[i][0];

                        if(staff != null) {
                            this.gameData.startStage(0x4F, null, new int[] { staff.board.personId, staff.capIndex, staff.bodyIndex, staff.facing2 });
                            this.gameData.playRecord.values[56] = 1;
                        }
                    } else
                    {
                        this.gameData.playSound(24);
                    }
                    return true;
                }
                // upgradeCosts is indexed by level - 1, so level must be at least 1.
                if(this.gameData.playRecord.amounts[0] >= this.currentItemType.skills[this.currentItemType.tier - 1]) {
                    this.activeRoom.clearQueued();
                    this.activeRoom.clearLinks();
                    this.activeRoom.clearAssignment();
                    this.activeRoom.clearAccrual();
                    this.activeRoom.waitCount = 0;
                    this.gameData.chargeMoney(6, this.currentItemType.skills[this.currentItemType.tier - 1]);
                    this.currentItemType.tier++;
                    this.activeRoom.refresh();
                    // The room's kind and position are stored before rebuildFlag is set, so that
                    // mode 0x1E can restore the marker later.
                    this.activeRoom.savedState = new int[4];
                    this.activeRoom.savedState[0] = this.activeRoom.kind;
                    this.activeRoom.savedState[1] = this.activeRoom.getX(false);
                    this.activeRoom.savedState[2] = this.activeRoom.getY(false);
                    this.activeRoom.savedState[3] = this.activeRoom.getLayer(false);
                    this.activeRoom.rebuildFlag = 1;
                    // The shelf waits for the staff's setup again, as a new one does; its end
                    // opens the result page (mode 0x1E), which commits the rebuild.
                    this.activeRoom.setMode(11);
                    this.activeSlot = 0;
                    this.loop.popState();
                    if(this.gameData.playRecord.values[58] == 0) {
                        Unit staff = this.activeRoom.findStaff(false);
                        if(staff == null)
                            for(int i = 0; i < this.gameData.floorStaff.length; i++)
                                if(this.gameData.floorStaff[i].length > 0)
                                    staff = this.gameData.floorStaff[i][0];

                        if(staff != null) {
                            this.gameData.startStage(0x51, null, new int[] { staff.board.personId, staff.capIndex, staff.bodyIndex, staff.facing2 });
                            this.gameData.playRecord.values[58] = 1;
                        }
                    } else
                    {
                        this.gameData.playSound(24);
                    }
                    return true;
                }
                return this.loop.openScene(this, this.fromName("お金が足りません。"));
            }
            if(GameState.isFlagSet(3)) {
                this.activeSlot = -1;
                return this.loop.popState() != null;
            }
        } else
        if(this.mode == 0x29) {
            this.animTick = (this.animTick + 1) % 0x7FFFFFFF;
            if(this.pageCount != 0) {
                if(this.uiManager.isPressed(0x20000))
                    this.scrollOffset = (this.scrollOffset - 1 + this.pageCount) % this.pageCount;
                if(this.uiManager.isPressed(0x80000))
                    this.scrollOffset = (this.scrollOffset + 1 + this.pageCount) % this.pageCount;
                // The scroll offset is clamped to the last page after wrapping.
                if(this.scrollOffset >= this.pageCount - 1)
                    this.scrollOffset = this.pageCount - 1;
                if(this.scrollOffset < 0)
                    this.scrollOffset = this.pageCount;
            }
            if(this.uiManager.isPressed(0x10000)) {
                this.loop.popState();
                return this.loop.openScene(this, new ShopScreen(44));
            }
            if(this.uiManager.isPressed(0x40000)) {
                this.loop.popState();
                return this.loop.openScene(this, new ShopScreen(44));
            }
        } else
        {
            return this.handleInput2();
        }
        // Modes that fall through clear activeSlot when the flag or input bit is set, which marks
        // the screen as cancelled.
        if(GameState.isFlagSet(3, 0x100000)) {
            this.activeSlot = -1;
            gloop.popState();
        }
        return true;
    }

   /**
    * Handles one frame of input for the current mode; returns the result of goBack or enterCell
    * when the screen changes, otherwise true.
    */
   private boolean handleKeys() {
      GameLoop loop = GameLoop.getInstance();
      if (this.mode == 19) {
         if (this.uiManager.isPressed(1048576)) {
            if (this.cursor == 0) {
               this.activeRoom.clearPending();
               if (this.activeRoom.occupant != null) {
                  this.activeRoom.clearQueued();
                  this.activeRoom.occupant.decrementStreak();
                  this.activeRoom.occupant = null;
               }

               this.setPage(this.activeRoom, this.currentItemType, false);
               this.currentItemType.countAction();
               this.activeRoom.board.setChanged(true);
            }

            return this.loop.popState() != null;
         }
      } else if (this.mode == 20) {
         // Stocking settings
         this.animTick = (this.animTick + 1) % 20;
         // Result of the apply-to-all dialog: any answer except cancel (-1) writes this setting to
         // every cell whose stage mode is 0, then leaves.
         if (this.pendingDialog != null) {
            int fb = this.pendingDialog.activeSlot;
            this.pendingDialog = null;
            if (fb != -1) {
               for (int i = 0; i < this.gameData.activeObjects.size(); i++) {
                  Cell btn = (Cell)this.gameData.activeObjects.elementAt(i);
                  if (btn.machine != null && btn.machine.mode == 0) {
                     if (this.baseValue == 1) {
                        btn.clearRange();
                     } else {
                        btn.setRange(this.quantity, this.level);
                     }
                  }
               }

               this.loop.popState();
               return true;
            }
         }

         if (this.uiManager.wasPressed(131072)) {
            if (this.baseValue == 0) {
               if (this.cursor > 4) {
                  this.cursor = 4;
               }

               // With baseValue 0 the cursor runs over rows 0..4. The cursor is first lowered from
               // 5 to 4, so the step back from 5 lands on 3.
               this.cursor = (this.cursor - 1 + 5) % 5;
            } else if (this.cursor == 0) {
               this.cursor = 4;
            } else if (this.cursor == 1) {
               this.cursor = 0;
            } else if (this.cursor == 4) {
               this.cursor = 1;
            }
         }

         if (this.uiManager.wasPressed(524288)) {
            if (this.baseValue == 0) {
               this.cursor = (this.cursor + 1 + 5) % 5;
            } else if (this.cursor == 0) {
               this.cursor = 1;
            } else if (this.cursor == 1) {
               this.cursor = 4;
            } else if (this.cursor == 4) {
               this.cursor = 0;
            }
         }

         if (this.uiManager.wasPressed(65536)) {
            if (this.cursor == 1) {
               // Toggles baseValue between 0 and 1. The +2 keeps the left operand from going
               // negative, so 0 - 1 + 2 = 1 and 1 - 1 + 2 = 2, and 2 % 2 = 0.
               this.baseValue = (this.baseValue - 1 + 2) % 2;
               if (this.baseValue == 1) {
                  this.gameData.cursorCell.clearRange();
               } else {
                  this.gameData.cursorCell.setRange(this.quantity, this.level);
               }

               // Clears input after the toggle, so the same press is not seen again in this frame.
               this.uiManager.clearInput();
            } else if (this.cursor == 2) {
               // Step size is 10 to the power buttonY; buttonY = 2 gives 100 per press.
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               if (this.cursor == 2) {
                  this.level += val;
                  // The upper limit is values[37]; a value set below the limit stays where it is.
                  if (this.level > this.gameData.playRecord.values[37]) {
                     this.level = this.gameData.playRecord.values[37];
                  }
               } else {
                  this.quantity += val;
                  if (this.quantity > this.gameData.playRecord.values[37]) {
                     this.quantity = this.gameData.playRecord.values[37];
                  }
               }
            } else if (this.cursor == 3) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               if (this.cursor == 2) {
                  this.level += val;
                  if (this.level > this.gameData.playRecord.values[37]) {
                     this.level = this.gameData.playRecord.values[37];
                  }
               } else {
                  this.quantity += val;
                  if (this.quantity > this.gameData.playRecord.values[37]) {
                     this.quantity = this.gameData.playRecord.values[37];
                  }
               }
            } else if (this.cursor == 4) {
               // Switches between rows 4 and 5; both act as confirm, with 4 for this item only and
               // 5 for all items.
               if (this.cursor == 4) {
                  this.cursor = 5;
               } else if (this.cursor == 5) {
                  this.cursor = 4;
               }
            }
         }

         if (this.uiManager.wasPressed(262144)) {
            if (this.cursor == 1) {
               this.baseValue = (this.baseValue + 1 + 2) % 2;
               if (this.baseValue == 1) {
                  this.gameData.cursorCell.clearRange();
               } else {
                  this.gameData.cursorCell.setRange(this.quantity, this.level);
               }

               this.uiManager.clearInput();
            } else if (this.cursor == 2) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               if (this.cursor == 2) {
                  this.level -= val;
                  // Values never go below zero; with level 30 and a step of 100 the result is 0,
                  // not -70.
                  if (this.level < 0) {
                     this.level = 0;
                  }
               } else {
                  this.quantity -= val;
                  if (this.quantity < 0) {
                     this.quantity = 0;
                  }
               }
            } else if (this.cursor == 3) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               if (this.cursor == 2) {
                  this.level -= val;
                  if (this.level < 0) {
                     this.level = 0;
                  }
               } else {
                  this.quantity -= val;
                  if (this.quantity < 0) {
                     this.quantity = 0;
                  }
               }
            } else if (this.cursor == 4) {
               if (this.cursor == 4) {
                  this.cursor = 5;
               } else if (this.cursor == 5) {
                  this.cursor = 4;
               }
            }
         }

         if (this.uiManager.isPressed(1048576)) {
            // While the unit is not full, confirm only leaves the screen.
            if (!this.gameData.cursorCell.occupant.canAct()) {
               return this.loop.popState() != null;
            }

            if (this.cursor == 0) {
               ShopScreen scr = new ShopScreen(74);
               scr.activeRoom = this.gameData.cursorCell;
               return this.loop.openScene(this, scr);
            }

            if (this.cursor == 4 || this.cursor == 5) {
               this.gameData.cursorCell.setRange(this.quantity, this.level);
               if (this.cursor == 4) {
                  ShopScreen scr = new ShopScreen(21);
                  scr.currentItemType = this.gameData.cursorCell.occupant;
                  this.loop.popState();
                  this.loop.openScene(this, scr);
                  // values[71] works as a one-time flag, so talk 22 is opened (findItem opens it)
                  // only the first time.
                  if (this.gameData.playRecord.values[71] == 0) {
                     this.gameData.findItem(22);
                     this.gameData.playRecord.values[71] = 1;
                  }

                  return true;
               }

               String template = LocaleUtil.translate("入荷設定を全商品に\n適用しますか？");
               if (LocaleUtil.useFontRendering()) {
                  template = template.replaceAll("<br><br>", "<br>");
               }

               // Rows 4 and 5 both store the range first; row 5 then asks before applying it to
               // all items.
               this.pendingDialog = create(template, "はい\tいいえ");
               return this.loop.openScene(this, this.pendingDialog);
            }
         }

         // Leaving the screen with flag 3 keeps the range only when baseValue is 0.
         if (this.gameData.isFlagSet(3)) {
            if (this.baseValue == 0) {
               this.gameData.cursorCell.setRange(this.quantity, this.level);
               return this.loop.popState() != null;
            }

            return this.loop.popState() != null;
         }
      } else if (this.mode == 21) {
         this.animTick = (this.animTick + 1) % 20;
         if (this.uiManager.wasPressed(65536)) {
            if (this.cursor == 0) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               this.level += val;
               if (this.level > this.gameData.playRecord.values[37]) {
                  this.level = this.gameData.playRecord.values[37];
               }
            } else if (this.cursor == 2) {
               this.baseValue = (this.baseValue + 1 + 2) % 2;
               this.uiManager.clearInput();
            }
         }

         if (this.uiManager.wasPressed(262144)) {
            if (this.cursor == 0) {
               int val = 1;

               for (int s = 0; s < this.buttonY; s++) {
                  val *= 10;
               }

               this.level -= val;
               if (this.level < 0) {
                  this.level = 0;
               }
            } else if (this.cursor == 2) {
               this.baseValue = (this.baseValue - 1 + 2) % 2;
               this.uiManager.clearInput();
            }
         }

         if (this.uiManager.wasPressed(131072)) {
            // The cursor wraps over the three rows 0..2; row 1 is the confirm button.
            this.cursor = (this.cursor - 1 + 3) % 3;
         }

         if (this.uiManager.wasPressed(524288)) {
            this.cursor = (this.cursor + 1 + 3) % 3;
         }

         if (this.uiManager.isPressed(1048576) && this.cursor == 1) {
            // A level of 0 or less confirms nothing and only leaves.
            if (this.level <= 0) {
               return this.loop.popState() != null;
            }

            if (this.baseValue == 0) {
               // A payCost result of 0 means the single payment did not go through.
               if (this.gameData.cursorCell.payCost(this.level) == 0) {
                  return this.loop.openScene(this, create("お金が足りません。", ""));
               }
            } else {
               // For all assigned cells, the whole cost is added up before anything is paid, so no
               // cell is paid when the money runs short. A cell counts toward the total when it has
               // its place on a floor (cellIndex >= 0), the same cells that are charged.
               long sum = 0L;

               for (int i = 0; i < this.assignedList.size(); i++) {
                  Cell b = (Cell)this.assignedList.elementAt(i);
                  if (b != null && b.occupant != null && b.cellIndex >= 0) {
                     // Per-cell cost is level (the pieces ordered for each) × (effectiveMax − 100);
                     // with level 3 and effectiveMax 150 that is 150.
                     sum += this.level * b.occupant.getEffectiveMax() - this.level * 100;
                  }
               }

               if (this.gameData.playRecord.amounts[0] < sum) {
                  return this.loop.openScene(this, create("お金が足りません。", ""));
               }

               for (int ix = 0; ix < this.assignedList.size(); ix++) {
                  Cell bx = (Cell)this.assignedList.elementAt(ix);
                  if (bx != null && bx.occupant != null) {
                     bx.payCost(this.level);
                  }
               }
            }

            // values[72] marks that item 23 has been shown once; after that item 24 is used.
            if (this.gameData.playRecord.values[72] == 0) {
               this.gameData.findItem(23);
               this.gameData.playRecord.values[72] = 1;
            } else {
               this.gameData.findItem(24);
            }

            return this.loop.popState() != null;
         }

         if (this.gameData.isFlagSet(3)) {
            return this.loop.popState() != null;
         }
      } else if (this.mode == 22) {
         // Menu for the selected facility
         if (this.gameData.cursorCell.kind != 7
            && this.gameData.cursorCell.kind != 12
            && this.gameData.cursorCell.kind != 11) {
            if (this.gameData.cursorCell.machine.mode == 0) {
               if (this.cursor == 0 || this.cursor == 1) {
                  if (this.uiManager.wasPressed(65536)) {
                     this.cursor = (this.cursor - 1 + 2) % 2;
                  }

                  if (this.uiManager.wasPressed(262144)) {
                     this.cursor = (this.cursor + 1 + 2) % 2;
                  }
               }

               if (this.uiManager.wasPressed(131072)) {
                  // Left from the first page's rows 0 or 1 goes to row 2 and stays on the page;
                  // other presses turn the page and set the cursor to row 2.
                  if (this.pageIndex == 0 && (this.cursor == 0 || this.cursor == 1)) {
                     this.cursor = 2;
                  } else {
                     this.pageIndex = (this.pageIndex - 1 + 2) % 2;
                     this.cursor = 2;
                  }
               }

               if (this.uiManager.wasPressed(524288)) {
                  if (this.pageIndex == 0 && this.cursor == 2) {
                     this.cursor = 0;
                  } else {
                     this.pageIndex = (this.pageIndex + 1 + 2) % 2;
                     this.cursor = 2;
                  }
               }
            } else {
               if (this.uiManager.wasPressed(131072)) {
                  this.pageIndex = (this.pageIndex - 1 + 2) % 2;
               }

               if (this.uiManager.wasPressed(524288)) {
                  this.pageIndex = (this.pageIndex + 1 + 2) % 2;
               }
            }

            // Stage kind 60 always stays on the first page, whatever the page keys did.
            if (this.gameData.cursorCell.machine.kind == 60) {
               this.pageIndex = 0;
            }

            if (this.uiManager.isPressed(1048576) && this.pageIndex == 0) {
               if (this.cursor == 0) {
                  Cell cell = this.gameData.cursorCell;
                  // Kinds 36 and 37 cannot be changed while they still hold a count or children.
                  if ((cell.machine.kind == 36 || cell.machine.kind == 37 || cell.machine.kind == 36)
                     && (cell.count() > 0 || cell.waitList.size() > 0)) {
                     return this.loop.openScene(this, create("接客中は\n変更できません。", ""));
                  }

                  boolean hasOtherSpecial = true;
                  // The last active kind 36 or 37 cell cannot be removed; countSpecialActors must
                  // be above 1.
                  if (cell.isBusy()
                     && (cell.machine.kind == 36 || cell.machine.kind == 37)
                     && this.gameData.countSpecialActors() <= 1) {
                     hasOtherSpecial = false;
                  }

                  if (!hasOtherSpecial) {
                     return this.loop.openScene(this, create("レジを壊せません。\nお店に１つは必要です。", ""));
                  }

                  if (this.pageIndex == 0) {
                     this.gameData.movingCell = this.gameData.cursorCell;
                     this.gameData.mapView.setState(3);
                     this.gameData.currentFloor = this.gameData.cursorCell.board.priority;
                     return this.loop.popState() != null;
                  }
               } else if (this.cursor == 1) {
                  this.loop.popState();
                  if (this.gameData.cursorCell.machine.mode == 0) {
                     boolean canLevelUp = this.gameData.cursorCell.occupant.tier < 5;
                     if (!canLevelUp) {
                        return this.loop.openScene(this, create("レベルが最大です。", ""));
                     }

                     ShopScreen scr = new ShopScreen(61);
                     scr.activeRoom = this.gameData.cursorCell;
                     scr.currentItemType = this.gameData.cursorCell.occupant;
                     return this.loop.openScene(this, scr);
                  }
               } else if (this.cursor == 2) {
                  ShopScreen scr = new ShopScreen(74);
                  scr.activeRoom = this.gameData.cursorCell;
                  return this.loop.openScene(this, scr);
               }
            }
         } else if (this.uiManager.isPressed(1048576)) {
            return this.loop.popState() != null;
         }

         // The removal path runs the same busy and last-register checks as moving before closing
         // the cell.
         if (this.gameData.isFlagSet(12)) {
            Cell cell = this.gameData.cursorCell;
            if (cell.machine.kind == 36 || cell.machine.kind == 37 || cell.machine.kind == 36) {
               if (cell.count() > 0 || cell.waitList.size() > 0) {
                  return this.loop.openScene(this, create("接客中は\n変更できません。", ""));
               }
            }

            boolean hasOtherSpecial = true;
            if (cell.isBusy()
               && (cell.machine.kind == 36 || cell.machine.kind == 37)
               && this.gameData.countSpecialActors() <= 1) {
               hasOtherSpecial = false;
            }

            if (!hasOtherSpecial) {
               return this.loop.openScene(this, create("レジを壊せません。\nお店に１つは必要です。", ""));
            }

            this.gameData.currentFloor = this.gameData.cursorCell.board.priority;
            this.gameData.cursorCell.close();
            for (int i = 0; i < this.gameData.characters.length; i++) {
               this.gameData.characters[i].addParticipant(this.gameData.cursorCell);
            }
            this.gameData.cursorCell.reset();
            this.gameData.mapView.setState(0);
            this.gameData.playSound(25);
            return this.loop.popState() != null;
         }
      } else if (this.mode == 56) {
         // Page switching only applies when the item has a minValue or a non-zero mode; kind 60
         // then forces page 0.
         if (this.selectedItem.minValue > 0 || this.selectedItem.mode != 0) {
            if (this.uiManager.wasPressed(131072)) {
               this.pageIndex = (this.pageIndex - 1 + 2) % 2;
            }

            if (this.uiManager.wasPressed(524288)) {
               this.pageIndex = (this.pageIndex + 1 + 2) % 2;
            }
         }

         if (this.selectedItem.kind == 60) {
            this.pageIndex = 0;
         }
      } else if (this.mode == 24) {
         this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
         if (this.uiManager.wasPressed(65536)) {
            // Wraps both ways over entries2, so pressing this on the first entry picks the last.
            // If player is not in entries2, indexOf gives -1 and i becomes size - 2. An empty list
            // divides by zero here.
            int i = (this.buildingList.indexOf(this.player) - 1 + this.buildingList.size()) % this.buildingList.size();
            this.player = (Character)this.buildingList.elementAt(i);
         } else if (this.uiManager.wasPressed(262144)) {
            int i = (this.buildingList.indexOf(this.player) + 1 + this.buildingList.size()) % this.buildingList.size();
            this.player = (Character)this.buildingList.elementAt(i);
         }

         if (this.uiManager.wasPressed(131072)) {
            this.pageIndex = (this.pageIndex - 1 + 2) % 2;
         }

         if (this.uiManager.wasPressed(524288)) {
            this.pageIndex = (this.pageIndex + 1 + 2) % 2;
         }

         if (this.gameData.isFlagSet(3, 1048576)) {
            return this.loop.popState() != null;
         }
      } else if (this.mode == 25) {
         if (this.pendingDialog != null) {
            int fb = this.pendingDialog.activeSlot;
            this.pendingDialog = null;
            if (fb != -1) {
               return this.loop.popState() != null;
            }
         }

         if (this.uiManager.wasPressed(131072)) {
            if (this.pageCount > 0) {
               this.cursor = (this.cursor - 1 + this.pageCount) % this.pageCount;
            }

            // Keeps a window of three rows visible; going up from row 0 wraps to the last row and
            // shows the last three.
            if (this.cursor - this.scrollOffset < 0) {
               this.scrollOffset--;
            } else if (this.cursor == this.pageCount - 1 && this.pageCount > 3) {
               this.scrollOffset = this.pageCount - 3;
            }
         }

         if (this.uiManager.wasPressed(524288)) {
            if (this.pageCount > 0) {
               this.cursor = (this.cursor + 1 + this.pageCount) % this.pageCount;
            }

            // Going down past the window moves it so that the cursor sits on its third row; a wrap
            // to row 0 moves it back to the top.
            if (this.cursor - this.scrollOffset >= 3) {
               this.scrollOffset = this.cursor - 2;
            }

            if (this.cursor == 0) {
               this.scrollOffset = 0;
            }
         }

         if (this.uiManager.isPressed(1048576)) {
            this.pendingDialog = new ShopScreen(34);
            // Opens the plan dialog for the row under the cursor; as a ShopScreen in mode 34 its
            // answer comes back through activeSlot.
            this.pendingDialog.focusUnit = (TaskNode)this.staffList.elementAt(this.cursor);
            return this.loop.openScene(this, this.pendingDialog);
         }

         if (this.gameData.isFlagSet(3)) {
            return this.loop.popState() != null;
         }
      } else {
         if (this.mode != 34) {
            return this.handleOtherKeys();
         }

         // Plan list
         this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
         if (this.pendingDialog != null) {
            // activeSlot 0 is the "yes" answer; any other answer closes the dialog and leaves this
            // screen open.
            if (this.pendingDialog.activeSlot == 0) {
               if (this.pendingDialog.mode == 42) {
                  this.focusUnit.begin();
               } else if (this.pendingDialog.mode == 31) {
                  this.focusUnit.begin();
               } else if (this.focusUnit.type == 1) {
                  int id = this.focusUnit.getTargetIndex();
                  int op = this.focusUnit.findTargetIndex();
                  this.focusUnit.begin();
                  // Reads the target indices before finish(), because finish may change them.
                  this.gameData.floors[id].setStage(op);
                  this.gameData.rebuildOrder(false);
               } else if (this.focusUnit.type == 6) {
                  this.focusUnit.begin();
                  this.gameData.buildFloor = this.focusUnit.getTargetIndex();
                  this.gameData.buildFloorType = this.focusUnit.findAltIndex();
                  this.gameData.buildKind = 1;
                  // getTimeOfDay is in seconds; before 8 hours (28800) extraD is 0.
                  if (this.gameData.getTimeOfDay() / 3600 < 8) {
                     this.gameData.buildCountdown = 0;
                  } else {
                     this.gameData.buildCountdown = 1;
                  }
               } else if (this.focusUnit.type == 5) {
                  this.focusUnit.state = 2;
                  if (this.focusUnit.flags2 > 0) {
                     // Type 5 is marked state 2 rather than finished, and its flags2 cost is spent
                     // when that is positive.
                     this.gameData.chargeMoney(4, (long)this.focusUnit.flags2);
                  }
               } else if (this.focusUnit.type == 3) {
                  this.focusUnit.begin();
               } else if (this.focusUnit.type == 0) {
                  this.focusUnit.begin();
                  this.focusUnit.stop(true);
               }

               this.pendingDialog = null;
               this.activeSlot = 0;
               return this.loop.popState() != null;
            }

            this.pendingDialog = null;
         }

         if (this.uiManager.wasPressed(65536)) {
            // Wraps over staffList the same way as the player list; an empty staffList divides by
            // zero.
            int i = (this.staffList.indexOf(this.focusUnit) - 1 + this.staffList.size()) % this.staffList.size();
            this.focusUnit = (TaskNode)this.staffList.elementAt(i);
         } else if (this.uiManager.wasPressed(262144)) {
            int i = (this.staffList.indexOf(this.focusUnit) + 1 + this.staffList.size()) % this.staffList.size();
            this.focusUnit = (TaskNode)this.staffList.elementAt(i);
         }

         if (this.uiManager.isPressed(1048576)) {
            if (this.focusUnit.state == 2) {
               return this.loop.popState() != null;
            }

            // Only one plan may run at a time; any plan that is running and in state 2 blocks the
            // rest.
            for (int ix = 0; ix < this.gameData.plans.length; ix++) {
               if (this.gameData.plans[ix].running && this.gameData.plans[ix].state == 2) {
                  return this.loop.openScene(this, create("他の計画を実行中です", ""));
               }
            }

            // A negative flags2 means no cost, so the money check is skipped.
            if (this.focusUnit.flags2 >= 0 && this.gameData.playRecord.amounts[0] < this.focusUnit.flags2) {
               return this.loop.openScene(this, create("お金が足りません。", ""));
            }

            if (this.focusUnit.type == 0) {
               this.pendingDialog = create("要望を引き受けますか。", "はい\tいいえ");
               return this.loop.openScene(this, this.pendingDialog);
            }

            int fb;
            if (this.focusUnit.type == 1) {
               fb = this.focusUnit.getTargetIndex();
               // Integer.MAX_VALUE in cardIndex marks a floor with no event running.
               if (this.gameData.floors[fb].cardIndex != Integer.MAX_VALUE) {
                  return this.loop.openScene(this, create("現在イベントを実行中です", ""));
               }

               this.pendingDialog = create("イベントを開催しますか。", "はい\tいいえ");
               return this.loop.openScene(this, this.pendingDialog);
            }

            if (this.focusUnit.type == 2) {
               UnitData rs = this.focusUnit.findLinkedGroup();
               if (rs.order != -1) {
                  Character pp = this.gameData.characters[this.focusUnit.targetId];
                  this.gameData.startStage(rs.order, null, new int[]{pp.personId, pp.getTopIndex(false), pp.getBottomIndex(false), pp.getMiddleIndex(false)});
               }

               this.pendingDialog = new ShopScreen(42);
               this.pendingDialog.shop = this.focusUnit.findLinkedGroup();
               this.pendingDialog.player = this.gameData.characters[this.focusUnit.targetId];
               return this.loop.openScene(this, this.pendingDialog);
            }

            if (this.focusUnit.type == 4) {
               // Integer.MAX_VALUE in bestDistance means no build is running; bestCost 0 means an
               // extension and anything else a rebuild.
               if (this.gameData.buildFloor != Integer.MAX_VALUE) {
                  return this.gameData.buildKind == 0 ? this.loop.openScene(this, create("現在増築中のため\n実行できません。", "")) : this.loop.openScene(this, create("現在改築中のため\n実行できません。", ""));
               }

               fb = -1;

               // First id on the board that is not yet labelled
               for (int ix = 0; ix < Board.ids.length; ix++) {
                  if (!this.gameData.floors[Board.ids[ix]].active) {
                     fb = Board.ids[ix];
                     break;
                  }
               }

               if (fb != -1) {
                  this.pendingDialog = new ShopScreen(31);
                  this.pendingDialog.count = fb;
                  return this.loop.openScene(this, this.pendingDialog);
               }

               // When every board id already has a label there is nothing to do, and the screen
               // stays open.
               return true;
            }

            if (this.focusUnit.type == 6) {
               if (this.gameData.buildFloor != Integer.MAX_VALUE) {
                  return this.gameData.buildKind == 0 ? this.loop.openScene(this, create("現在増築中のため\n実行できません。", "")) : this.loop.openScene(this, create("現在改築中のため\n実行できません。", ""));
               }

               this.pendingDialog = create("計画を実行しますか。", "はい\tいいえ");
               return this.loop.openScene(this, this.pendingDialog);
            }

            if (this.focusUnit.type == 5) {
               this.pendingDialog = create("エレベーターを\n設置しますか。", "はい\tいいえ");
               return this.loop.openScene(this, this.pendingDialog);
            }

            if (this.focusUnit.type == 3) {
               this.pendingDialog = create("通路を設置しますか。", "はい\tいいえ");
               return this.loop.openScene(this, this.pendingDialog);
            }
         }

         if (this.gameData.isFlagSet(3)) {
            // A level of -1 on leaving locks the focused unit and opens item 39.
            if (this.level == -1) {
               this.focusUnit.locked = true;
               this.gameData.findItem(39);
            }

            this.activeSlot = -1;
            return this.loop.popState() != null;
         }
      }

      // Shared exit: a cancel or confirm flag that no mode handled clears activeSlot and marks the
      // loop as idle.
      if (this.gameData.isFlagSet(3, 1048576)) {
         this.activeSlot = -1;
         loop.popState();
      }

      return true;
   }

    /**
     * Shows the soft-key labels sceneParams[left] and sceneParams[right]. The result windows
     * 28, 29, 30, 33, 47, 51 and 52 open with no label on the right key (iconLayout column 1 is
     * 0) while their animation runs; once it has run they (and 57, 62) call this each frame with
     * GameState.screenMetrics[0] and [3], and then accept isFlagSet(3, select): the right key
     * labelled sceneParams[3] closes them.
     */
    private void centerView(int left, int right) {
        setSceneParams(GameState.sceneParams[left], GameState.sceneParams[right]);
    }

    /**
     * Runs one input frame for the current mode and returns what close(), enterCell() or push()
     * returns, or true when the page stays open. A result from a child dialog is handled before
     * any new key press in the same call.
     */
    private boolean isSelectionValid() {
        // Set on every entry so drawStep names the last stage reached in this call; the 30xxx
        // values below grow in order through the grid branch.
        ShopScreen.animFrame = 30000;
        ShopScreen.stepCount = 30000;
        final GameLoop loop = GameLoop.getInstance();
        // Mode 11 is a list split into three banks of rows. A row whose first value is -1 means
        // "remove the current machine"; any other row names an entry in gameData.fixtures through its
        // second value.
        if (this.mode == 11) {
            // Coming back from the mode 12 child opened below. Any activeSlot other than -1 means
            // a choice was made there, so this page closes too.
            if (this.pendingDialog != null) {
                final int n = this.pendingDialog.activeSlot;
                this.pendingDialog = null;
                if (n != -1) {
                    return this.loop.popState() != null;
                }
            }
            this.loop.requestRedraw();
            // The modulo keeps the counter from wrapping negative when it passes
            // Integer.MAX_VALUE.
            this.blinkTick = (this.blinkTick + 1) % Integer.MAX_VALUE;
            // Keys are ignored until animTick reaches 3. Mode 11 never advances animTick itself,
            // so this rests on the value it had when mode 11 began.
            if (this.animTick >= 3) {
                int n2 = 0;
                // These keys switch banks (n2 = -1 or +1) and reset cursor; the bank change itself
                // is applied further down, after the row movement.
                if (this.uiManager.isPressed(65536)) {
                    this.cursor = 0;
                    n2 = -1;
                }
                if (this.uiManager.isPressed(262144)) {
                    this.cursor = 0;
                    n2 = 1;
                }
                // Moving up wraps the cursor. The visible window is 4 rows starting at
                // scrollOffset. Wrapping from row 0 to the last row of a 6-row bank moves the
                // window to rows 2..5 (6 - 4).
                if (this.uiManager.isPressed(131072) && this.banks[this.bankIndex].length > 0) {
                    // Adding length before the modulo keeps the result non-negative. For example,
                    // (0 - 1 + 6) % 6 = 5.
                    this.cursor = (this.cursor - 1 + this.banks[this.bankIndex].length) % this.banks[this.bankIndex].length;
                    if (this.cursor < this.scrollOffset) {
                        this.scrollOffset = (this.scrollOffset - 1 + this.banks[this.bankIndex].length) % this.banks[this.bankIndex].length;
                    }
                    if (this.banks[this.bankIndex].length > 4 && this.cursor == this.banks[this.bankIndex].length - 1) {
                        this.scrollOffset = this.banks[this.bankIndex].length - 4;
                    }
                }
                // Moving down past the last row wraps to 0 and resets the window to the top.
                if (this.uiManager.isPressed(524288) && this.banks[this.bankIndex].length > 0) {
                    this.cursor = (this.cursor + 1 + this.banks[this.bankIndex].length) % this.banks[this.bankIndex].length;
                    if (this.cursor >= this.scrollOffset + 4) {
                        this.scrollOffset = (this.scrollOffset + 1 + this.banks[this.bankIndex].length) % this.banks[this.bankIndex].length;
                    }
                    if (this.cursor == 0) {
                        this.scrollOffset = 0;
                    }
                }
                if (n2 != 0) {
                    // Wraps the bank among 0..2. For example, bank 0 with n2 = -1 gives (−1 + 0 +
                    // 3) % 3 = 2.
                    this.bankIndex = (n2 + this.bankIndex + 3) % 3;
                    this.pageCount = this.banks[this.bankIndex].length;
                    this.scrollOffset = 0;
                    this.cursor = 0;
                }
                // The bounds check guards against an empty bank, where cursor stays 0 and no row
                // exists.
                if (this.uiManager.isPressed(1048576) && this.cursor < this.banks[this.bankIndex].length) {
                    final int[] array = this.banks[this.bankIndex][this.cursor];
                    if (array[0] == -1) {
                        // Removal only applies when a machine is set. Otherwise a message is
                        // pushed and nothing changes.
                        if (this.gameData.cursorCell.machine != null) {
                            this.gameData.cursorCell.setMachine((Machine) null);
                            this.gameData.cursorCell.refresh();
                            this.gameData.rebuildOrder(false);
                            // Every agent is told about the changed cell after the order is
                            // rebuilt, so agents see the new state.
                            for (int i = 0; i < this.gameData.characters.length; ++i) {
                                this.gameData.characters[i].addParticipant(this.gameData.cursorCell);
                            }
                            return this.loop.popState() != null;
                        }
                        final ShopScreen create = create("\u58ca\u305b\u307e\u305b\u3093\u3002", "");
                        return this.loop.pushState(create);
                    }
                    else {
                        final long n3 = this.gameData.playRecord.amounts[0];
                        if (array.length >= 2) {
                            final Machine activeSlot = this.gameData.fixtures[array[1]];
                            // A price check against the first amount comes first, so no state
                            // changes when money is short.
                            if (activeSlot.rate > n3) {
                                final ShopScreen create2 = create("\u304a\u91d1\u304c\u8db3\u308a\u307e\u305b\u3093\u3002", "");
                                return this.loop.pushState(create2);
                            }
                            final Cell q = this.gameData.cursorCell;
                            // A cell holding an obstacle, or one whose width and height differ
                            // from the machine's bonusB and bonusC, gets the same message and no
                            // placement.
                            if (q.item != null) {
                                final ShopScreen create3 = create("\u8a2d\u7f6e\uff7b\uff72\uff7d\uff9e\u304c\u3042\u3044\u307e\u305b\u3093\u3002", "");
                                return this.loop.pushState(create3);
                            }
                            final int bonusB = activeSlot.bonusB;
                            final int bonusC = activeSlot.bonusC;
                            if (bonusB == q.width && bonusC == q.height) {
                                // The machine is set before the branch. In mode 0 the page hands
                                // over to a mode 12 child, and the charge below is not made in
                                // this call.
                                this.gameData.cursorCell.setMachine(activeSlot);
                                this.gameData.cursorCell.setMode(11);
                                if (activeSlot.mode == 0) {
                                    // flags[8] makes this named item a one-time event: it is
                                    // created only the first time and the flag is then set to 1.
                                    if (this.gameData.playRecord.values[8] == 0) {
                                        this.gameData.createNamedItem(47, activeSlot.countTargets(true) + "\t" + activeSlot.label);
                                        this.gameData.playRecord.values[8] = 1;
                                    }
                                    this.pendingDialog = new ShopScreen(12);
                                    return this.loop.openScene(this, this.pendingDialog);
                                }
                                this.gameData.cursorCell.refresh();
                                this.gameData.rebuildOrder(false);
                                for (int j = 0; j < this.gameData.characters.length; ++j) {
                                    this.gameData.characters[j].addParticipant(this.gameData.cursorCell);
                                }
                                // Money is spent only after the cell and the agents have been
                                // updated. The amount is the rate that was checked above.
                                this.gameData.chargeMoney(6, (long) activeSlot.rate);
                                this.gameData.playSound(24);
                                return this.loop.popState() != null;
                            }
                            else {
                                final ShopScreen create4 = create("\u8a2d\u7f6e\uff7b\uff72\uff7d\uff9e\u304c\u3042\u3044\u307e\u305b\u3093\u3002", "");
                                return this.loop.pushState(create4);
                            }
                        }
                    }
                }
                if (GameState.isFlagSet(15)) {
                    // Uses the second value of the row under the cursor. This lookup does not
                    // check for an empty bank or for a removal row with only one value.
                    final Machine activeSlot2 = this.gameData.fixtures[this.banks[this.bankIndex][this.cursor][1]];
                    final ShopScreen create5 = new ShopScreen(56);
                    create5.selectedItem = activeSlot2;
                    return this.loop.openScene(this, create5);
                }
                if (GameState.isFlagSet(3, 1048576)) {
                    this.activeSlot = -1;
                    loop.popState();
                    this.gameData.mapView.setState(1);
                }
            }
        }
        else if (this.mode != 12 && this.mode != 43 && this.mode != 49 && this.mode != 65 && this.mode != 74) {
            if (this.mode == 14) {
                this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
                if (this.uiManager.isPressed(65536)) {
                    // Staff paging wraps at both ends of staffList2. An indexOf result of -1 goes
                    // to the last element when moving left, or to index 0 when moving right.
                    int n4 = this.staffList2.indexOf(this.selectedStaff) - 1;
                    if (n4 < 0) {
                        n4 = this.staffList2.size() - 1;
                    }
                    this.selectedStaff = (Unit)this.staffList2.elementAt(n4);
                }
                if (this.uiManager.isPressed(262144)) {
                    int n5 = this.staffList2.indexOf(this.selectedStaff) + 1;
                    if (n5 >= this.staffList2.size()) {
                        n5 = 0;
                    }
                    this.selectedStaff = (Unit)this.staffList2.elementAt(n5);
                }
                if (this.uiManager.isPressed(131072)) {
                    // Page 0 holds three actions in cursor 0..2. Moving past them goes to page 1,
                    // or to page 2 when the staff member has more than 10 talents. The other pages
                    // step back toward page 0.
                    if (this.pageIndex == 0) {
                        this.cursor = (this.cursor - 1 + 4) % 4;
                        if (this.cursor > 2) {
                            this.pageIndex = 1;
                            if (this.selectedStaff.board.assignments.size() > 10) {
                                this.pageIndex = 2;
                            }
                        }
                        else {
                            this.pageIndex = 0;
                        }
                    }
                    else if (this.pageIndex == 1) {
                        this.cursor = 2;
                        this.pageIndex = 0;
                    }
                    else {
                        this.pageIndex = 1;
                    }
                }
                if (this.uiManager.isPressed(524288)) {
                    if (this.pageIndex == 0) {
                        this.cursor = (this.cursor + 1 + 4) % 4;
                        if (this.cursor > 2) {
                            this.pageIndex = 1;
                        }
                        else {
                            this.pageIndex = 0;
                        }
                    }
                    else if (this.pageIndex == 1) {
                        this.cursor = 0;
                        this.pageIndex = 0;
                        if (this.selectedStaff.board.assignments.size() > 10) {
                            this.pageIndex = 2;
                        }
                    }
                    else {
                        this.cursor = 0;
                        this.pageIndex = 0;
                    }
                }
                if (this.uiManager.isPressed(1048576)) {
                    if (this.pageIndex == 0) {
                        if (this.cursor == 0) {
                            final ShopScreen create6 = new ShopScreen(27);
                            create6.selectedStaff = this.selectedStaff;
                            // The current page is closed before the next one is entered, so the
                            // new page replaces this one rather than stacking on it.
                            this.loop.popState();
                            return this.loop.openScene(this, create6);
                        }
                        if (this.cursor == 1) {
                            final ShopScreen create7 = new ShopScreen(54);
                            create7.selectedStaff = this.selectedStaff;
                            create7.count = this.selectedStaff.attackTicks;
                            create7.cursor = ArrayUtils.indexOf(this.gameData.floorStaff[this.selectedStaff.attackTicks], this.selectedStaff);
                            this.loop.popState();
                            this.loop.openScene(this, create7);
                            // flags[69] shows the item-98 page only the first time the move screen
                            // opens, and it is entered on top of that screen.
                            if (this.gameData.playRecord.values[69] == 0) {
                                this.gameData.findItem(98);
                                this.gameData.playRecord.values[69] = 1;
                            }
                            return true;
                        }
                        if (this.cursor == 2) {
                            final ShopScreen create8 = new ShopScreen(16);
                            create8.selectedStaff = this.selectedStaff;
                            this.loop.popState();
                            return this.loop.openScene(this, create8);
                        }
                    }
                    return this.loop.popState() != null;
                }
            }
            else if (this.mode == 16) {
                this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
                if (this.uiManager.isPressed(65536)) {
                    this.cursor = (this.cursor - 1 + 2) % 2;
                }
                if (this.uiManager.isPressed(262144)) {
                    this.cursor = (this.cursor + 1 + 2) % 2;
                }
                if (this.uiManager.isPressed(1048576)) {
                    // Cursor 0 confirms a dismissal; cursor 1 just closes.
                    if (this.cursor == 0) {
                        // Counts the staff who would remain. Dismissing the last active staff
                        // member is refused with a message.
                        int n6 = 0;
                        for (int k = 0; k < this.gameData.floorStaff.length; ++k) {
                            for (int l = 0; l < this.gameData.floorStaff[k].length; ++l) {
                                final Unit unit = this.gameData.floorStaff[k][l];
                                if (unit != this.selectedStaff && !unit.looping) {
                                    ++n6;
                                }
                            }
                        }
                        if (n6 == 0) {
                            return this.loop.openScene(this, fromName("\u5e97\u54e1\u306e\u6570\u30920\u4eba\u306b\u3059\u308b\u3053\u3068\n\u306f\u3067\u304d\u307e\u305b\u3093"));
                        }
                        final Character board = this.selectedStaff.board;
                        // The cost is read from board before the unit is detached and cleared.
                        // board is kept in a local variable so the talk portrait below can still
                        // use personId.
                        this.gameData.chargeMoney(5, (long) board.displayLevel);
                        this.selectedStaff.looping = true;
                        this.selectedStaff.chainAttack();
                        this.selectedStaff.detach();
                        this.selectedStaff.clearHistory();
                        if (this.selectedStaff.active) {
                            this.selectedStaff.destroy();
                        }
                        this.gameData.updateAverages();
                        this.gameData.recomputeStats();
                        final int randomInt = GameState.randomInt(GameState.dismissalLines.length);
                        this.gameData.showTalk(GameState.dismissalLines[randomInt], null, new int[] { board.personId, this.selectedStaff.capIndex, this.selectedStaff.bodyIndex, this.selectedStaff.facing2 });
                    }
                    return this.loop.popState() != null;
                }
            }
            else if (this.mode == 15) {
                this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
                this.blinkTick = (this.blinkTick + 1) % Integer.MAX_VALUE;
                // The hired person's dialog has returned, so the page closes. flags[67] makes the
                // item-96 step happen once only.
                if (this.pendingDialog != null) {
                    final int n7 = this.pendingDialog.activeSlot;
                    this.pendingDialog = null;
                    this.loop.popState();
                    if (this.gameData.playRecord.values[67] == 0) {
                        this.gameData.findItem(96);
                        this.gameData.playRecord.values[67] = 1;
                    }
                    return true;
                }
                // The modulo on staffList2.size() assumes the list is not empty; a size of 0 would
                // cause division by zero.
                if (this.uiManager.isPressed(65536)) {
                    ((Unit)this.staffList2.elementAt(this.cursor)).board.isReady = false;
                    this.animTick = 0;
                    this.cursor = (this.cursor - 1 + this.staffList2.size()) % this.staffList2.size();
                    final Unit target = (Unit)this.staffList2.elementAt(this.cursor);
                }
                if (this.uiManager.isPressed(262144)) {
                    ((Unit)this.staffList2.elementAt(this.cursor)).board.isReady = false;
                    this.animTick = 0;
                    this.cursor = (this.cursor + 1) % this.staffList2.size();
                    final Unit target2 = (Unit)this.staffList2.elementAt(this.cursor);
                }
                if (this.uiManager.isPressed(1048576)) {
                    this.animTick = 0;
                    final Unit unit2 = (Unit)this.staffList2.elementAt(this.cursor);
                    this.gameData.hire(unit2);
                    // A negative count means no floor was chosen, so the first open floor with
                    // fewer staff than its stage cost is used. If none has room, n8 stays negative
                    // and the array index fails.
                    int n8 = this.count;
                    if (n8 < 0) {
                        for (int n9 = 0; n9 < this.gameData.floors.length; ++n9) {
                            final Board board2 = this.gameData.floors[n9];
                            if (board2.active) {
                                final StageData stageData = this.gameData.floorTypes[board2.stageId];
                                if (this.gameData.floorStaff[n9].length < stageData.bonusPercent) {
                                    n8 = n9;
                                    break;
                                }
                            }
                        }
                    }
                    this.gameData.floorStaff[n8] = ArrayUtils.appendUnit(this.gameData.floorStaff[n8], unit2);
                    unit2.setCombatMode(n8);
                    this.gameData.updateAverages();
                    this.gameData.recomputeStats();
                    // Whole hours of the time of day. For example, 30600 s / 3600 = 8, which is
                    // inside the 8..22 window in which the new hire appears at once unless dirty
                    // is set.
                    final int n10 = this.gameData.getTimeOfDay() / 3600;
                    if (this.gameData.openedToday || (n10 >= 8 && n10 <= 22)) {
                        unit2.spawn(0, true);
                    }
                    this.gameData.addMessage(StringUtil.format(LocaleUtil.translate("<co=0000FF><0>\u3055\u3093</co><1>\u306b\u914d\u5c5e\u3055\u308c\u307e\u3057\u305f"), unit2.board.lastName + "\t" + Board.sectionNames[n8]));
                    // The hire is removed from the candidate list before the greeting dialog
                    // opens, so it cannot be chosen twice; the cursor, which this page draws by
                    // under the greeting, stays on the list.
                    this.staffList2.removeElement(unit2);
                    this.cursor = Math.min(this.cursor, this.staffList2.size() - 1);
                    this.pendingDialog = createScreen(unit2.board.personId, unit2.board.shortName);
                    this.loop.openScene(this, this.pendingDialog);
                    return true;
                }
                if (GameState.isFlagSet(3)) {
                    ((Unit)this.staffList2.elementAt(this.cursor)).board.isReady = false;
                    return this.loop.popState() != null;
                }
            }
            else if (this.mode == 13 || this.mode == 48 || this.mode == 54) {
                this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
                if (this.pendingDialog != null) {
                    this.pendingDialog = null;
                    // After the child closes, the page stays open only while the item still has
                    // uses left.
                    if (this.clothesInfo.count == 0) {
                        return this.loop.popState() != null;
                    }
                }
                // The buckets are rebuilt every frame from grid, grouped by floor, skipping staff
                // marked looping. This keeps the indices in step with hires, dismissals and moves.
                for (int n11 = 0; n11 < this.filterBuckets.length; ++n11) {
                    this.filterBuckets[n11] = new Vector();
                }
                for (int n12 = 0; n12 < this.gameData.floorStaff.length; ++n12) {
                    for (int n13 = 0; n13 < this.gameData.floorStaff[n12].length; ++n13) {
                        final Unit unit3 = this.gameData.floorStaff[n12][n13];
                        if (!unit3.looping) {
                            this.filterBuckets[unit3.attackTicks].addElement(unit3);
                        }
                    }
                }
                final StageData stageData2 = this.gameData.floorTypes[this.gameData.floors[this.count].stageId];
                if (this.uiManager.isPressed(131072)) {
                    // The row range is the stage cost of the current floor, which means capacity;
                    // empty slots beyond the listed staff can also be selected.
                    this.cursor = (this.cursor - 1 + stageData2.bonusPercent) % stageData2.bonusPercent;
                }
                if (this.uiManager.isPressed(524288)) {
                    this.cursor = (this.cursor + 1) % stageData2.bonusPercent;
                }
                if (this.uiManager.isPressed(65536)) {
                    // Steps to the previous open floor among 8. If no floor is open this loop
                    // never ends.
                    do {
                        this.count = (this.count - 1 + 8) % 8;
                    } while (!this.gameData.floors[this.count].active);
                    final StageData stageData3 = this.gameData.floorTypes[this.gameData.floors[this.count].stageId];
                    // Clamps the cursor to the new floor's capacity. For example, a cursor of 5 on
                    // a floor with cost 4 becomes 3.
                    if (this.cursor >= stageData3.bonusPercent) {
                        this.cursor = stageData3.bonusPercent - 1;
                    }
                }
                if (this.uiManager.isPressed(262144)) {
                    do {
                        this.count = (this.count + 1) % 8;
                    } while (!this.gameData.floors[this.count].active);
                    final StageData stageData4 = this.gameData.floorTypes[this.gameData.floors[this.count].stageId];
                    if (this.cursor >= stageData4.bonusPercent) {
                        this.cursor = stageData4.bonusPercent - 1;
                    }
                }
                if (this.uiManager.isPressed(1048576)) {
                    if (this.mode == 13) {
                        ShopScreen create9;
                        if (this.cursor < this.filterBuckets[this.count].size()) {
                            create9 = new ShopScreen(14);
                            create9.selectedStaff = (Unit)this.filterBuckets[this.count].elementAt(this.cursor);
                        }
                        else {
                            // Counts hired agents that are not placed anywhere in grid. Only when
                            // at least one exists does the hiring page open for this floor.
                            int n14 = 0;
                            for (int n15 = 0; n15 < this.gameData.characters.length; ++n15) {
                                final Character character = this.gameData.characters[n15];
                                if (character.isLocked) {
                                    boolean b2 = false;
                                    for (int n16 = 0; n16 < this.gameData.floorStaff.length; ++n16) {
                                        for (int n17 = 0; n17 < this.gameData.floorStaff[n16].length; ++n17) {
                                            if (this.gameData.floorStaff[n16][n17].board == character) {
                                                b2 = true;
                                            }
                                        }
                                    }
                                    if (b2 != true) {
                                        ++n14;
                                    }
                                }
                            }
                            if (n14 > 0) {
                                create9 = new ShopScreen(15);
                                create9.count = this.count;
                            }
                            else {
                                create9 = fromName("\u96c7\u7528\u3067\u304d\u308b\u5e97\u54e1\u304c\u3044\u307e\u305b\u3093\u3002");
                            }
                        }
                        return this.loop.openScene(this, create9);
                    }
                    if (this.mode == 48) {
                        if (this.cursor < this.filterBuckets[this.count].size()) {
                            final Unit selectedStaff = (Unit)this.filterBuckets[this.count].elementAt(this.cursor);
                            if (selectedStaff != null) {
                                if (this.clothesInfo.type == 7) {
                                    if (selectedStaff.board.assignments.size() == this.gameData.talents.length) {
                                        return this.loop.openScene(this, fromName("\u3059\u3079\u3066\u306e\u624d\u80fd\u3092\u899a\u3048\u3066\u3044\u307e\u3059\u3002"));
                                    }
                                    this.gameData.findItem(84);
                                    (this.pendingDialog = new ShopScreen(50)).clothesInfo = this.clothesInfo;
                                    this.pendingDialog.selectedStaff = selectedStaff;
                                    return this.loop.openScene(this, this.pendingDialog);
                                }
                                this.pendingDialog = new ShopScreen(29);
                                this.clothesInfo.decrementCount();
                                this.pendingDialog.clothesInfo = this.clothesInfo;
                                this.pendingDialog.selectedStaff = selectedStaff;
                                return this.loop.openScene(this, this.pendingDialog);
                            }
                        }
                    }
                    else if (this.mode == 54) {
                        // Swapping within the same floor is refused.
                        if (this.count == this.selectedStaff.attackTicks) {
                            return this.loop.openScene(this, fromName("\u540c\u3058\u968e\u3067\u306f\u5165\u308c\u66ff\u3048\u3067\u304d\u307e\u305b\u3093"));
                        }
                        if (this.cursor < this.filterBuckets[this.count].size()) {
                            final Unit unit4 = (Unit)this.filterBuckets[this.count].elementAt(this.cursor);
                            final int z = this.selectedStaff.attackTicks;
                            // Swap: the selected staff member moves to the target floor and the
                            // chosen unit moves to the old floor. Both floor fields are updated to
                            // match their arrays.
                            this.gameData.floorStaff[z] = ArrayUtils.removeUnit(this.gameData.floorStaff[z], this.selectedStaff);
                            this.gameData.floorStaff[this.count] = ArrayUtils.appendUnit(this.gameData.floorStaff[this.count], this.selectedStaff);
                            this.selectedStaff.attackTicks = this.count;
                            this.gameData.floorStaff[this.count] = ArrayUtils.removeUnit(this.gameData.floorStaff[this.count], unit4);
                            this.gameData.floorStaff[z] = ArrayUtils.appendUnit(this.gameData.floorStaff[z], unit4);
                            unit4.attackTicks = z;
                            // The page below this one in the stack is pointed at the moved staff
                            // member's new floor and position before this page closes.
                            final ShopScreen shopScreen = (ShopScreen)this.loop.getState(this.loop.getStateCount() - 2);
                            shopScreen.count = this.count;
                            shopScreen.cursor = ArrayUtils.indexOf(this.gameData.floorStaff[this.count], this.selectedStaff);
                            return this.loop.popState() != null;
                        }
                        // An empty slot was chosen, so this is a one-way move with no swap.
                        final int z2 = this.selectedStaff.attackTicks;
                        this.gameData.floorStaff[z2] = ArrayUtils.removeUnit(this.gameData.floorStaff[z2], this.selectedStaff);
                        this.gameData.floorStaff[this.count] = ArrayUtils.appendUnit(this.gameData.floorStaff[this.count], this.selectedStaff);
                        this.selectedStaff.attackTicks = this.count;
                        final ShopScreen shopScreen2 = (ShopScreen)this.loop.getState(this.loop.getStateCount() - 2);
                        shopScreen2.count = this.count;
                        shopScreen2.cursor = ArrayUtils.indexOf(this.gameData.floorStaff[this.count], this.selectedStaff);
                        return this.loop.popState() != null;
                    }
                }
                if (GameState.isFlagSet(13)) {
                    // Cycles pageIndex through 0..2 on each press.
                    this.pageIndex = (this.pageIndex + 1 + 3) % 3;
                }
            }
            else {
                return this.handleKeys();
            }
        }
        else {
            ShopScreen.stepCount = 30010;
            this.animTick = (this.animTick + 1) % Integer.MAX_VALUE;
            ShopScreen.stepCount = 30020;
            if (this.uiManager.isPressed(65536)) {
                ShopScreen.stepCount = 30030;
                // Left and right walk cells across rows and wrap into the previous or next page.
                // rowIndex is clamped whenever the new page has fewer rows.
                --this.cellIndex;
                if (this.cellIndex < 0) {
                    --this.pageIndex;
                    if (this.pageIndex < 0) {
                        this.pageIndex = this.unitGrid.length - 1;
                    }
                    if (this.rowIndex >= this.unitGrid[this.pageIndex].length) {
                        this.rowIndex = this.unitGrid[this.pageIndex].length - 1;
                    }
                    this.cellIndex = this.unitGrid[this.pageIndex][this.rowIndex].length - 1;
                }
                ShopScreen.stepCount = 30040;
            }
            else if (this.uiManager.isPressed(262144)) {
                ShopScreen.stepCount = 30050;
                ++this.cellIndex;
                if (this.cellIndex >= this.unitGrid[this.pageIndex][this.rowIndex].length) {
                    ++this.pageIndex;
                    if (this.pageIndex >= this.unitGrid.length) {
                        this.pageIndex = 0;
                    }
                    if (this.rowIndex >= this.unitGrid[this.pageIndex].length) {
                        this.rowIndex = this.unitGrid[this.pageIndex].length - 1;
                    }
                    this.cellIndex = 0;
                }
                ShopScreen.stepCount = 30060;
            }
            else if (this.uiManager.isPressed(131072)) {
                ShopScreen.stepCount = 30070;
                --this.rowIndex;
                if (this.rowIndex < 0) {
                    this.rowIndex = this.unitGrid[this.pageIndex].length - 1;
                    // Rows can differ in length. If the last row is shorter than cellIndex, the
                    // previous row is used.
                    if (this.cellIndex >= this.unitGrid[this.pageIndex][this.rowIndex].length) {
                        --this.rowIndex;
                    }
                }
                ShopScreen.stepCount = 30080;
            }
            else if (this.uiManager.isPressed(524288)) {
                ShopScreen.stepCount = 30090;
                ++this.rowIndex;
                if (this.rowIndex >= this.unitGrid[this.pageIndex].length) {
                    this.rowIndex = 0;
                }
                else if (this.cellIndex >= this.unitGrid[this.pageIndex][this.rowIndex].length) {
                    this.rowIndex = 0;
                }
                ShopScreen.stepCount = 30100;
            }
            ShopScreen.stepCount = 30110;
            // A cursor other than -1 is a one-time request to select the cell whose kind matches
            // it. It is reset to -1 so later frames keep the user's position.
            if (this.cursor != -1) {
                for (int n18 = 0; n18 < this.unitGrid[this.pageIndex].length; ++n18) {
                    for (int n19 = 0; n19 < this.unitGrid[this.pageIndex][n18].length; ++n19) {
                        if (this.unitGrid[this.pageIndex][n18][n19].kind == this.cursor) {
                            this.rowIndex = n18;
                            this.cellIndex = n19;
                        }
                    }
                }
                this.cursor = -1;
            }
            if (this.mode == 12) {
                ShopScreen.stepCount = 30120;
                if (this.pendingDialog != null) {
                    ShopScreen.stepCount = 30130;
                    final int n20 = this.pendingDialog.activeSlot;
                    this.pendingDialog = null;
                    // Passes the child's choice up through this page's activeSlot.
                    if (this.mode == 12 && n20 != -1) {
                        this.activeSlot = n20;
                        return this.loop.popState() != null;
                    }
                    ShopScreen.stepCount = 30140;
                }
                ShopScreen.stepCount = 30150;
                if (this.uiManager.isPressed(1048576)) {
                    ShopScreen.stepCount = 30160;
                    final game.data.Unit unit5 = this.unitGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    ShopScreen.stepCount = 30170;
                    if (unit5.ready) {
                        this.pendingDialog = new ShopScreen(40);
                        this.pendingDialog.activeRoom = this.gameData.cursorCell;
                        this.pendingDialog.currentItemType = unit5;
                        return this.loop.openScene(this, this.pendingDialog);
                    }
                    ShopScreen.stepCount = 30180;
                }
                if (GameState.isFlagSet(3)) {
                    ShopScreen.stepCount = 30190;
                    // On cancel with nothing placed, the preview and the tentative machine are
                    // cleared. In every case activeSlot is set to -1.
                    if (this.gameData.cursorCell.occupant == null) {
                        ShopScreen.stepCount = 30200;
                        this.gameData.cursorCell.reset();
                        this.gameData.cursorCell.clearLinks();
                        this.gameData.cursorCell.setMachine((Machine) null);
                        this.gameData.cursorCell.refresh();
                        ShopScreen.stepCount = 30210;
                        ShopScreen.stepCount = 30220;
                    }
                    this.activeSlot = -1;
                    ShopScreen.stepCount = 30230;
                    return this.loop.popState() != null;
                }
            }
            else if (this.mode == 43) {
                if (this.uiManager.isPressed(1048576)) {
                    final game.data.Unit unit6 = this.unitGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    if (unit6.ready && unit6.streak > 0) {
                        this.activeSlot = unit6.kind;
                        return this.loop.popState() != null;
                    }
                }
                if (GameState.isFlagSet(3)) {
                    // Integer.MAX_VALUE marks a cancel in these modes, unlike the -1 used
                    // elsewhere.
                    this.activeSlot = Integer.MAX_VALUE;
                    return this.loop.popState() != null;
                }
            }
            else if (this.mode == 49) {
                if (this.pendingDialog != null) {
                    this.pendingDialog = null;
                    if (this.clothesInfo.count == 0) {
                        return this.loop.popState() != null;
                    }
                }
                if (this.uiManager.isPressed(1048576)) {
                    final game.data.Unit unit7 = this.unitGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    if (unit7.ready) {
                        this.pendingDialog = new ShopScreen(29);
                        this.clothesInfo.decrementCount();
                        this.pendingDialog.clothesInfo = this.clothesInfo;
                        this.pendingDialog.currentItemType = unit7;
                        return this.loop.openScene(this, this.pendingDialog);
                    }
                }
                if (GameState.isFlagSet(3)) {
                    this.activeSlot = Integer.MAX_VALUE;
                    return this.loop.popState() != null;
                }
            }
            else if (this.mode == 65) {
                if (this.uiManager.isPressed(1048576)) {
                    final game.data.Unit currentItemType = this.unitGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    if (currentItemType.ready) {
                        final ShopScreen create10 = new ShopScreen(64);
                        create10.currentItemType = currentItemType;
                        return this.loop.openScene(this, create10);
                    }
                }
            }
            else if (this.mode == 74) {
                if (this.pendingDialog != null) {
                    this.activeSlot = this.pendingDialog.activeSlot;
                    this.pendingDialog = null;
                    // A confirmed child dialog reports the kind of the highlighted cell, not its
                    // own slot value.
                    if (this.activeSlot != -1) {
                        this.activeSlot = this.unitGrid[this.pageIndex][this.rowIndex][this.cellIndex].kind;
                    }
                    return this.loop.popState() != null;
                }
                if (this.uiManager.isPressed(1048576)) {
                    final game.data.Unit currentItemType2 = this.unitGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                    (this.pendingDialog = new ShopScreen(19)).currentItemType = currentItemType2;
                    this.pendingDialog.activeRoom = this.activeRoom;
                    return this.loop.openScene(this, this.pendingDialog);
                }
            }
            if (GameState.isFlagSet(15)) {
                ShopScreen.stepCount = 30240;
                final game.data.Unit unit8 = this.unitGrid[this.pageIndex][this.rowIndex][this.cellIndex];
                ShopScreen.stepCount = 30250;
                if (unit8.ready) {
                    ShopScreen.stepCount = 30260;
                    final ShopScreen create11 = new ShopScreen(64);
                    create11.currentItemType = unit8;
                    ShopScreen.stepCount = 30270;
                    return this.loop.openScene(this, create11);
                }
                ShopScreen.stepCount = 30280;
            }
        }
        // Shared cancel: activeSlot is set to -1 and keys are reset so the same press is not
        // handled again.
        if (GameState.isFlagSet(3, 1048576)) {
            this.activeSlot = -1;
            loop.popState();
        }
        return true;
    }

    @Override
    public final boolean update() throws IOException, InterruptedException {
        boolean handled = true;
        int value = 0;
        super.update();
        this.gameData.helpBar.update();
        this.gameData.helpBar.reset();
        GameLoop manager = GameLoop.getInstance();
        inputHandled = false;
        // While rank is positive, each frame only ticks the page manager and counts rank down.
        // Input is handled again only on the frame rank reaches zero, so rank 3 skips two frames.
        if (rank > 0) {
            loop.requestRedraw();
            rank--;
            if (rank > 0) {
                return handled;
            }
        }
        // Clear the keys when more than one direction is held at once.
        int heldCount;
        if (uiManager.isPressed(131072)) {
            heldCount = 1;
        } else {
            heldCount = 0;
        }
        if (uiManager.isPressed(524288)) {
            heldCount++;
        }
        if (uiManager.isPressed(65536)) {
            heldCount++;
        }
        // The four direction keys are counted here; two or more held together count as no input
        // this frame.
        if ((uiManager.isPressed(262144) ? heldCount + 1 : heldCount) > 1) {
            uiManager.clearInput();
        }
        // Wraps before overflow, so the counter stays non-negative; the same applies to blinkTick
        // below.
        frameCount = (frameCount + 1) % Integer.MAX_VALUE;
        if (pendingSound != -1) {
            this.gameData.playSound(pendingSound);
        }
        // Cleared after every frame, so a sound queued by setting pendingSound plays exactly once,
        // on the next update.
        pendingSound = -1;
        this.gameData.imageSetMain.sprites[6].advance();
        this.gameData.imageSetMain.sprites[7].advance();
        // Form types 1 and 2 are plain choice lists and use the cursor handling at the end. Every
        // other type is handled in this branch.
        if (mode != 1 && mode != 2) {
            if (mode == 3) {
                blinkTick = (blinkTick + 1) % Integer.MAX_VALUE;
                // The child form's result is read once and the child is dropped. A cancelled child
                // (-1) ends this frame's input so the menu does not react to the same key.
                if (pendingDialog != null) {
                    int answer = pendingDialog.activeSlot;
                    pendingDialog = null;
                    if (answer == -1) {
                        return GameState.finishInput();
                    }
                }
                int[] choice = pollChoice();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 7) {
                        // Submenus open beside this menu, 83 pixels right and 25 pixels lower per
                        // cursor row, and inherit the flags they show.
                        ShopScreen form = new ShopScreen(23, baseX + 83, baseY + cursor * 25 + 1);
                        form.hasCoin = hasCoin;
                        form.confirmed2 = confirmed2;
                        form.hasMessage = hasMessage;
                        return loop.openScene(this, form);
                    }
                    if (command == 3) {
                        ShopScreen form = new ShopScreen(66, baseX + 83, baseY + cursor * 25 + 1);
                        form.forecastChanged = forecastChanged;
                        form.dirty = dirty;
                        form.hasBadge = hasBadge;
                        return loop.openScene(this, form);
                    }
                    if (command == 5) {
                        // Here the new form is opened and this menu closes. Every other command
                        // keeps the menu open under its submenu.
                        loop.openScene(this, new ShopScreen(25));
                        return loop.popState() != null;
                    }
                    if (command == 4) {
                        ShopScreen form = new ShopScreen(58, baseX + 83, baseY + cursor * 25 + 1);
                        form.hasStamp = hasStamp;
                        form.hasSeal = hasSeal;
                        form.hasScroll = hasScroll;
                        return loop.openScene(this, form);
                    }
                    if (command == 6) {
                        ShopScreen form = new ShopScreen(59, baseX + 83, baseY + cursor * 25 + 1);
                        form.confirmed = confirmed;
                        return loop.openScene(this, form);
                    }
                    if (command == 8) {
                        return loop.openScene(this, new ShopScreen(4, baseX + 83, baseY + cursor * 25 + 1));
                    }
                    return GameState.finishInput();
                }
                if (GameState.isFlagSet(7)) {
                    return loop.openScene(this, new ShopScreen(7));
                }
                if (GameState.isFlagSet(11)) {
                    app.getActivity().finish();
                }
            } else if (mode == 23) {
                blinkTick = (blinkTick + 1) % Integer.MAX_VALUE;
                if (pendingDialog != null) {
                    int answer = pendingDialog.activeSlot;
                    pendingDialog = null;
                    if (answer == -1) {
                        return GameState.finishInput();
                    }
                }
                int[] choice = pollChoice();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 15) {
                        loop.openScene(this, new ShopScreen(35));
                    } else if (command == 17) {
                        // playRecord.values[68], [134], [137] and [75] are one-time flags. The help
                        // page is shown only while the flag is 0, then the flag is set so it is
                        // not shown again.
                        if (this.gameData.playRecord.values[68] == 0) {
                            this.gameData.findItem(97);
                            this.gameData.playRecord.values[68] = 1;
                        }
                        loop.openScene(this, new ShopScreen(46));
                    } else if (command == 28) {
                        if (this.gameData.playRecord.values[134] == 0) {
                            this.gameData.findItem(161);
                            this.gameData.playRecord.values[134] = 1;
                        }
                        loop.openScene(this, new ShopScreen(75));
                    } else if (command == 27) {
                        loop.openScene(this, new ShopScreen(63));
                    } else if (command == 14) {
                        loop.openScene(this, new ShopScreen(55));
                    }
                    return GameState.finishInput();
                }
            } else if (mode == 66) {
                blinkTick = (blinkTick + 1) % Integer.MAX_VALUE;
                if (pendingDialog != null) {
                    int answer = pendingDialog.activeSlot;
                    pendingDialog = null;
                    if (answer == -1) {
                        return GameState.finishInput();
                    }
                }
                int[] choice = pollChoice();
                if (choice != null) {
                    int command = choice[0];
                    // This menu closes before its command runs, so anything the command opens
                    // replaces it rather than stacking on it.
                    loop.popState();
                    if (command == 23) {
                        // Help 46 is shown on every use while playRecord.values[8] is 0, because
                        // nothing here sets that flag.
                        if (this.gameData.playRecord.values[8] == 0) {
                            this.gameData.findItem(46);
                        }
                        this.gameData.mapView.setState(1);
                    } else if (command == 24) {
                        loop.openScene(this, new ShopScreen(37));
                    } else if (command == 25) {
                        loop.openScene(this, new ShopScreen(65));
                    }
                    return GameState.finishInput();
                }
            } else if (mode == 58) {
                blinkTick = (blinkTick + 1) % Integer.MAX_VALUE;
                if (pendingDialog != null) {
                    int answer = pendingDialog.activeSlot;
                    pendingDialog = null;
                    if (answer == -1) {
                        return GameState.finishInput();
                    }
                }
                int[] choice = pollChoice();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 18) {
                        // Count hired staff that are not assigned anywhere yet.
                        int idleCount = 0;
                        for (int s = 0; s < this.gameData.characters.length; s++) {
                            Character candidate = this.gameData.characters[s];
                            if (candidate.isLocked) {
                                int assigned = 0;
                                for (int f = 0; f < this.gameData.floorStaff.length; f++) {
                                    for (int slot = 0; slot < this.gameData.floorStaff[f].length; slot++) {
                                        assigned = this.gameData.floorStaff[f][slot].board == candidate ? 1 : assigned;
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
                                if (index < this.gameData.floors.length) {
                                    Board facility = this.gameData.floors[index];
                                    if (!facility.active) {
                                        index++;
                                        continue;
                                    }
                                    StageData type = this.gameData.floorTypes[facility.stageId];
                                    if (this.gameData.floorStaff[index].length >= type.bonusPercent) {
                                        index++;
                                        continue;
                                    }
                                    value = 1;
                                }
                                if (value == 1) {
                                    form = new ShopScreen(15);
                                    form.count = -1;
                                    break;
                                }
                                form = create("\u3053\u308c\u4ee5\u4e0a\u96c7\u3048\u307e\u305b\u3093\u3002", "");
                                break;
                            }
                        } else {
                            form = create("\u96c7\u7528\u3067\u304d\u308b\u5e97\u54e1\u304c\u3044\u307e\u305b\u3093\u3002", "");
                        }
                        loop.openScene(this, form);
                    } else if (command == 19) {
                        loop.openScene(this, new ShopScreen(27));
                    } else if (command == 20) {
                        loop.openScene(this, new ShopScreen(13));
                    }
                    return GameState.finishInput();
                }
            } else if (mode == 59) {
                blinkTick = (blinkTick + 1) % Integer.MAX_VALUE;
                if (pendingDialog != null) {
                    int answer = pendingDialog.activeSlot;
                    pendingDialog = null;
                    if (answer == -1) {
                        return GameState.finishInput();
                    }
                }
                int[] choice = pollChoice();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 21) {
                        loop.openScene(this, new ShopScreen(26));
                    } else if (command == 16) {
                        if (this.gameData.playRecord.values[137] == 0) {
                            this.gameData.findItem(163);
                            this.gameData.playRecord.values[137] = 1;
                        }
                        loop.openScene(this, new ShopScreen(41));
                    } else if (command == 22) {
                        if (this.gameData.playRecord.values[75] == 0) {
                            this.gameData.findItem(29);
                            this.gameData.playRecord.values[75] = 1;
                        }
                        loop.openScene(this, new ShopScreen(53));
                    }
                    return GameState.finishInput();
                }
            } else if (mode == 4) {
                if (pendingDialog != null) {
                    // Result 0 is the "yes" of the quit dialog. A dialog of type 99 finishes the
                    // activity directly; any other dialog exits through the page manager.
                    if (pendingDialog.activeSlot == 0) {
                        if (pendingDialog.dialogType != 99) {
                            return loop.exitGame();
                        }
                        pendingDialog = null;
                        app.getActivity().finish();
                    }
                    pendingDialog = null;
                }
                int[] choice = pollChoice();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 9) {
                        loop.openScene(this, new ShopScreen(7));
                    } else if (command == 10) {
                        loop.openScene(this, new ShopScreen(5));
                    } else if (command == 11) {
                        loop.openScene(this, new ShopScreen(6));
                    } else {
                        if (command == 12) {
                            return loop.openScene(this, createScreen(0,
                                    "\u30cf\u30a4\u30b9\u30b3\u30a2\u306f<br>\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!"));
                        }
                        if (command == 13) {
                            pendingDialog = createChoice("\u30b2\u30fc\u30e0\u3092\u7d42\u4e86\u3057\u307e\u3059",
                                    "\u306f\u3044\t\u3044\u3044\u3048");
                            return loop.openScene(this, pendingDialog);
                        }
                        if (command == 26) {
                            this.gameData.resetToTitle();
                            return loop.setScene(this.gameData.titlePage);
                        }
                    }
                    return GameState.finishInput();
                }
                if (GameState.isFlagSet(11)) {
                    app.getActivity().finish();
                }
            } else if (mode == 0) {
                // The confirm key first reveals the whole message still being typed. Only a second
                // press moves to the next message, and the form closes after the last one.
                cursorWidget.update();
                this.gameData.imageSetMain.sprites[10].advance();
                if (uiManager.isPressed(1048576)) {
                    if (cursorWidget.isComplete()) {
                        fieldIndex++;
                        if (fieldIndex >= entryInfo.length) {
                            return loop.popState() != null;
                        }
                        cursorWidget.setText(entryInfo[fieldIndex]);
                    } else {
                        cursorWidget.showAll();
                    }
                }
            } else if (mode == 5) {
                animTick = (animTick + 1) % 20;
                if (uiManager.isPressed(131072)) {
                    cursor = (cursor - 1 + tabNames.length) % tabNames.length;
                }
                if (uiManager.isPressed(524288)) {
                    cursor = (cursor + 1) % tabNames.length;
                }
                // For enabled entries the stored value is flipped between 0 and 1, so the
                // displayed column order is the reverse of the stored one. The same flip is
                // applied again before saving.
                int stored = getSetting(optionModes[cursor], 0);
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
                // The speed entry cannot be changed while systemData.values[12] is 0.
                if (cursor == 1 && this.gameData.saveData.values[12] == 0) {
                    next = value;
                } else {
                    if (uiManager.isPressed(65536)) {
                        // Left and right wrap within cellSpans[cursor] columns. With a span of 2,
                        // moving left from 0 gives (0 - 1 + 2) % 2 = 1.
                        next = (value - 1 + cellSpans[cursor]) % cellSpans[cursor];
                    } else {
                        next = value;
                    }
                    if (uiManager.isPressed(262144)) {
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
                            next = app.getDefaultMode();
                        }
                    }
                    setSetting(optionModes[cursor], next);
                }
                // Options are written to storage only when this form closes. A save failure is
                // ignored and the form closes anyway.
                if (GameState.isFlagSet(3)) {
                    try {
                        this.gameData.saveData();
                    } catch (Exception e) {}
                    return loop.popState() != null;
                }
            } else if (mode == 6) {
                animTick = (animTick + 1) % 20;
                blinkTick = (blinkTick + 1) % Integer.MAX_VALUE;
                int previousPage = this.pageIndex;
                // Confirm or right moves to the next manual page and left moves back, both
                // wrapping. The text is reset only when the page actually changed.
                if (uiManager.isPressed(1048576) || uiManager.isPressed(262144)) {
                    this.pageIndex = (this.pageIndex + 1) % this.gameData.manualPages.length;
                }
                if (uiManager.isPressed(65536)) {
                    this.pageIndex = (this.pageIndex - 1 + this.gameData.manualPages.length) % this.gameData.manualPages.length;
                }
                if (previousPage != this.pageIndex) {
                    cursorWidget.setText(this.gameData.manualPages[this.pageIndex]);
                    cursorWidget.showAll();
                }
                // On the last page staff walk across the bottom of the screen.
                if (this.pageIndex == this.gameData.manualPages.length - 1) {
                    for (int index = 0; index < staffList2.size(); index++) {
                        int[][] points = {{0, 150}, {240, 150}, {0, 155}, {240, 155}};
                        int[] emotes = {5, 39, 86, 87};
                        Unit mover = (Unit) staffList2.elementAt(index);
                        // A walker in state 0 has finished its route and is given a new one. Its
                        // staff member is the first one at or after a random start whose status is
                        // 0 and who is available; if none qualifies, the walker keeps its previous
                        // staff.
                        if (mover.historyCount == 0) {
                            mover.animTime = 0;
                            int staffIndex = GameState.randomInt(this.gameData.characters.length);
                            for (int tries = 0; tries < this.gameData.characters.length; tries++) {
                                staffIndex++;
                                staffIndex = (staffIndex + this.gameData.characters.length) % this.gameData.characters.length;
                                if (this.gameData.characters[staffIndex].stateKind == 0 && this.gameData.characters[staffIndex].isVisible) {
                                    mover.setTile(this.gameData.characters[staffIndex]);
                                    break;
                                }
                            }
                            // The start delay grows by 10 frames for each walker index, so walkers
                            // do not all set off together.
                            mover.setPosition(0, GameState.randomInt(40) + index * 10);
                            int start = GameState.randomInt(points.length);
                            int speedRoll = GameState.randomInt(10);
                            // The roll covers four times the emote count, so an emote is picked
                            // about a quarter of the time.
                            int emoteRoll = GameState.randomInt(emotes.length * 4);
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
                                mover.setBounds(22, emote, 20, GameState.randomInt(100) + 50);
                            }
                            mover.posX = points[start][0];
                            mover.posY = points[start][1];
                            // Points come in pairs, left edge then right edge on the same lane. An
                            // even start walks to the next point and an odd start to the previous
                            // one, so every walk crosses the full 240-pixel width.
                            if (start % 2 == 0) {
                                int targetX = points[start + 1][0];
                                start++;
                                mover.setBounds(14, targetX, points[start][1], speed);
                            } else {
                                int targetX = points[start - 1][0];
                                start--;
                                mover.setBounds(14, targetX, points[start][1], speed);
                            }
                        } else {
                            mover.update();
                        }
                    }
                    // Upper lane first, so the lower lane is drawn in front.
                    Vector sorted = new Vector<>();
                    for (int index = 0; index < staffList2.size(); index++) {
                        Unit mover = (Unit) staffList2.elementAt(index);
                        if (mover.posY < 155.0F) {
                            sorted.addElement(mover);
                        }
                    }
                    // This loop reuses value as its index. It is 0 here only because cursor 5 is
                    // not a manual-page path; a non-zero value would skip walkers.
                    for (; value < staffList2.size(); value++) {
                        Unit mover = (Unit) staffList2.elementAt(value);
                        if (mover.posY > 154.0F) {
                            sorted.addElement(mover);
                        }
                    }
                    staffList2 = sorted;
                }
                if (GameState.isFlagSet(3, 1048576)) {
                    return loop.popState() != null;
                }
            } else if (mode == 7) {
                // The save runs one frame after the form opens, so the form is drawn once before
                // the save begins.
                if (dayCount == 0) {
                    dayCount = 1;
                } else if (dayCount == 1) {
                    try {
                        this.gameData.saveGame();
                        message = "\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u5b8c\u4e86";
                    } catch (Exception e) {
                        message = "\u30bb\u30fc\u30d6\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
                    }
                    dayCount = 2;
                } else if (dayCount == 2) {
                    if (GameState.isFlagSet(3, 1048576)) {
                        return loop.popState() != null;
                    }
                }
            } else if (mode == 8) {
                // Form 8 closes itself after quantity frames.
                quantity--;
                if (quantity <= 0) {
                    return loop.popState() != null;
                }
            } else if (mode == 9) {
                if (pendingDialog != null) {
                    if (pendingDialog.activeSlot == 0) {
                        return loop.popState() != null;
                    }
                    pendingDialog = null;
                }
                int[] choice = pollChoice();
                if (choice != null) {
                    int command = choice[0];
                    if (command == 0) {
                        // Command 0 closes at once. Commands 1 and 2 first ask for confirmation,
                        // and the form closes only when that dialog answers 0.
                        this.activeSlot = 0;
                        return loop.popState() != null;
                    }
                    if (command == 1) {
                        this.activeSlot = 1;
                        pendingDialog = createChoice("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306b\n\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059",
                                "\u306f\u3044\t\u3044\u3044\u3048");
                        return loop.openScene(this, pendingDialog);
                    }
                    if (command == 2) {
                        this.activeSlot = 2;
                        pendingDialog = createChoice("\u4eca\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f\n\u6d88\u3048\u3066\u3057\u307e\u3044\u307e\u3059",
                                "\u306f\u3044\t\u3044\u3044\u3048");
                        return loop.openScene(this, pendingDialog);
                    }
                }
            } else {
                if (mode == 10) {
                    animTick = (animTick + 1) % Integer.MAX_VALUE;
                    if (animTick % 4 == 0) {
                        this.gameData.imageSetMain.sprites[6].advance();
                    }
                    // Count each result value up to its target, one row at a time.
                    if (cursor < indexRange[this.pageIndex]) {
                        currentScores[cursor] = GameState.limit(currentScores[cursor] + priceTable[cursor], priceHistory[cursor]);
                        if (currentScores[cursor] < priceHistory[cursor] && !uiManager.isPressed(1048576)) {
                            return handled;
                        }
                        currentScores[cursor] = priceHistory[cursor];
                        cursor++;
                        return handled;
                    }
                    if (uiManager.isPressed(1048576)) {
                        this.pageIndex++;
                        // After the second result page the record is stored. A new high score also
                        // copies the current name into system data and is reported as event 102
                        // instead of 103.
                        if (this.pageIndex >= 2) {
                            int eventId = 103;
                            if (this.gameData.getTotalScore() < priceHistory[13]) {
                                this.gameData.setTotalScore(priceHistory[13]);
                                this.gameData.saveData.names[0] = this.gameData.playRecord.names[0];
                                eventId = 102;
                            }
                            this.gameData.report(eventId, this.gameData.playRecord.names[0] + "\t" + GameState.formatThousands(priceHistory[13]), null);
                            SaveRecord systemData = this.gameData.saveData;
                            ByteArrayOutputStream staffStream = new ByteArrayOutputStream();
                            int staffCount = 0;
                            for (int s = 0; s < this.gameData.characters.length; s++) {
                                if (this.gameData.characters[s].stateKind == 1) {
                                    staffCount++;
                                }
                            }
                            // Each blob begins with a count that must match the records written
                            // after it. Staff and products are counted in a separate first pass
                            // over the same filter used when writing.
                            StreamUtil.write(staffStream, staffCount);
                            for (int s = 0; s < this.gameData.characters.length; s++) {
                                if (this.gameData.characters[s].stateKind == 1) {
                                    StreamUtil.write(staffStream, this.gameData.characters[s].personId);
                                    // Stats are written as shorts and skill counts, ids and levels
                                    // as single bytes. Larger values are truncated without
                                    // warning.
                                    StreamUtil.write(staffStream, (short) this.gameData.characters[s].currentStrength);
                                    StreamUtil.write(staffStream, (short) this.gameData.characters[s].currentAgility);
                                    StreamUtil.write(staffStream, (short) this.gameData.characters[s].currentStamina);
                                    StreamUtil.write(staffStream, (short) this.gameData.characters[s].currentEndurance);
                                    staffStream.write((byte) this.gameData.characters[s].assignments.size());
                                    for (int n = 0; n < this.gameData.characters[s].assignments.size(); n++) {
                                        CharEntry entry = (CharEntry) this.gameData.characters[s].assignments.elementAt(n);
                                        staffStream.write((byte) entry.host.index);
                                        staffStream.write((byte) entry.code);
                                    }
                                }
                            }
                            systemData.blobs[0] = staffStream.toByteArray();
                            staffStream.close();
                            ByteArrayOutputStream itemStream = new ByteArrayOutputStream();
                            StreamUtil.write(itemStream, this.gameData.strategyItems.length);
                            for (int n = 0; n < this.gameData.strategyItems.length; n++) {
                                ScriptCommand entry = this.gameData.strategyItems[n];
                                StreamUtil.write(itemStream, entry.index);
                                itemStream.write((byte) entry.level);
                                int stock = entry.count;
                                // Negative stock is stored as 0.
                                if (stock < 0) {
                                    stock = 0;
                                }
                                StreamUtil.write(itemStream, stock);
                            }
                            systemData.blobs[1] = itemStream.toByteArray();
                            itemStream.close();
                            int productCount = 0;
                            for (int n = 0; n < this.gameData.clothes.length; n++) {
                                if (this.gameData.clothes[n].modeFlag == 0) {
                                    productCount++;
                                }
                            }
                            ByteArrayOutputStream productStream = new ByteArrayOutputStream();
                            StreamUtil.write(productStream, productCount);
                            for (int n = 0; n < this.gameData.clothes.length; n++) {
                                game.data.Unit entry = this.gameData.clothes[n];
                                if (entry.modeFlag == 0) {
                                    StreamUtil.write(productStream, entry.kind);
                                    StreamUtil.write(productStream, entry.bonusD);
                                    StreamUtil.write(productStream, (short) entry.bonusE);
                                    StreamUtil.write(productStream, (short) entry.bonusF);
                                    StreamUtil.write(productStream, (short) entry.bonusG);
                                    StreamUtil.write(productStream, (short) entry.bonusH);
                                    StreamUtil.write(productStream, (short) entry.bonusI);
                                    StreamUtil.write(productStream, (short) entry.bonusJ);
                                    productStream.write((byte) entry.growth.length);
                                    for (int h = 0; h < entry.growth.length; h++) {
                                        StreamUtil.write(productStream, (short) entry.growth[h]);
                                    }
                                }
                            }
                            // Products go to blob 3 and projects to blob 2; the blob index does
                            // not follow the writing order.
                            systemData.blobs[3] = productStream.toByteArray();
                            productStream.close();
                            ByteArrayOutputStream projectStream = new ByteArrayOutputStream();
                            StreamUtil.write(projectStream, this.gameData.plans.length);
                            for (int n = 0; n < this.gameData.plans.length; n++) {
                                TaskNode entry = this.gameData.plans[n];
                                StreamUtil.write(projectStream, entry.index);
                                projectStream.write((byte) entry.state);
                                StreamUtil.write(projectStream, entry.hitCount);
                                StreamUtil.write(projectStream, (short) entry.selectedIndex);
                                StreamUtil.write(projectStream, (short) entry.targetId);
                                StreamUtil.write(projectStream, (short) entry.flags2);
                                StreamUtil.write(projectStream, (short) entry.priority);
                                StreamUtil.write(projectStream, (short) entry.successId);
                                StreamUtil.write(projectStream, (short) entry.type);
                                projectStream.write((byte) entry.params.length);
                                for (int h = 0; h < entry.params.length; h++) {
                                    StreamUtil.write(projectStream, (short) entry.params[h]);
                                }
                            }
                            systemData.blobs[2] = projectStream.toByteArray();
                            projectStream.close();
                            ByteArrayOutputStream awardStream = new ByteArrayOutputStream();
                            StreamUtil.write(awardStream, this.gameData.trophies.length);
                            for (int n = 0; n < this.gameData.trophies.length; n++) {
                                Message entry = this.gameData.trophies[n];
                                StreamUtil.write(awardStream, entry.index);
                                StreamUtil.write(awardStream, entry.selectedRow);
                            }
                            systemData.blobs[4] = awardStream.toByteArray();
                            awardStream.close();
                            ByteArrayOutputStream visitorStream = new ByteArrayOutputStream();
                            StreamUtil.write(visitorStream, this.gameData.characters.length);
                            for (int n = 0; n < this.gameData.characters.length; n++) {
                                Character entry = this.gameData.characters[n];
                                StreamUtil.write(visitorStream, entry.personId);
                                StreamUtil.write(visitorStream, entry.visitCount);
                            }
                            systemData.blobs[5] = visitorStream.toByteArray();
                            visitorStream.close();
                            ByteArrayOutputStream materialStream = new ByteArrayOutputStream();
                            StreamUtil.write(materialStream, this.gameData.strategyItems.length);
                            for (int n = 0; n < this.gameData.strategyItems.length; n++) {
                                ScriptCommand entry = this.gameData.strategyItems[n];
                                StreamUtil.write(materialStream, entry.index);
                                StreamUtil.write(materialStream, entry.amount);
                            }
                            systemData.blobs[6] = materialStream.toByteArray();
                            materialStream.close();
                            int bonusCount = 0;
                            // This counter also reuses value, which is still 0 on this path.
                            for (; value < this.gameData.activeObjects.size(); value++) {
                                Cell entry = (Cell) this.gameData.activeObjects.elementAt(value);
                                if (entry != null && entry.machine != null && entry.isAvailable() && entry.machine.kind == 61) {
                                    bonusCount++;
                                }
                            }
                            // Each visible actor of data type 61 lowers the stored value by 30,
                            // with 50 as the minimum. For example, 200 with 6 such actors gives
                            // 200 - 180 = 20, which is raised to 50.
                            systemData.values[13] = this.gameData.playRecord.values[37] - bonusCount * 30;
                            if (systemData.values[13] < 50) {
                                systemData.values[13] = 50;
                            }
                            systemData.values[15] = this.gameData.playRecord.values[39];
                            systemData.values[15] = this.gameData.playRecord.values[39];
                            this.gameData.report(104, null, null);
                            this.gameData.saveData();
                            return loop.popState() != null;
                        }
                    }
                    return handled;
                }
                if (mode == 17) {
                    int kind = hourlyIncome[this.pageIndex];
                    // A tutorial page accepts confirm only once animTick reaches 17. For kind
                    // 3, page 1 also waits until 78.
                    if (animTick >= 17) {
                        this.gameData.imageSetMain.sprites[10].advance();
                        if (uiManager.isPressed(1048576)) {
                            if (kind == 3) {
                                if (this.pageIndex == 1 && animTick < 78) {
                                    return handled;
                                }
                                animTick = 0;
                            } else {
                                animTick = 0;
                            }
                            this.pageIndex++;
                            if (this.pageIndex < hourlyIncome.length) {
                                try {
                                    // If a tutorial page fails to load, the form closes.
                                    loadTile(this.pageIndex);
                                } catch (Exception e) {
                                    return loop.popState() != null;
                                }
                                if (kind == 3 && this.pageIndex == 1) {
                                    pendingSound = 8;
                                }
                                return handled;
                            }
                            return loop.popState() != null;
                        }
                    }
                    return handled;
                }
                if (mode != 18) {
                    return isSelectionValid();
                }
                animTick = (animTick + 1) % 20;
                cursorWidget.update();
                this.gameData.imageSetMain.sprites[10].advance();
                if (uiManager.isPressed(65536)) {
                    this.pageIndex = (this.pageIndex - 1 + cursorCount) % cursorCount;
                }
                if (uiManager.isPressed(262144)) {
                    // Confirm steps forward and closes after the last page. Left and right wrap
                    // around instead.
                    this.pageIndex = (this.pageIndex + 1 + cursorCount) % cursorCount;
                }
                if (uiManager.isPressed(1048576)) {
                    this.pageIndex++;
                    if (this.pageIndex >= cursorCount) {
                        return loop.popState() != null;
                    }
                }
                if (GameState.isFlagSet(3)) {
                    return loop.popState() != null;
                }
            }
        } else if (uiManager.isPressed(262144)) {
            cursor = (cursor + 1) % choices.length;
        } else if (uiManager.isPressed(65536)) {
            cursor = (cursor - 1 + choices.length) % choices.length;
        } else if (uiManager.isPressed(1048576)) {
            // The choice is stored before the form closes so the parent can read it. In form 2,
            // choice 0 ends the app.
            this.activeSlot = cursor;
            manager.popState();
            if (mode == 2 && this.activeSlot == 0) {
                app.getActivity().finish();
            }
        } else {
            if (GameState.isFlagSet(3)) {
                this.activeSlot = -1;
                manager.popState();
            }
        }
        // The cancel key sets the result to -1, which parents treat as "cancelled"; only a form
        // still open takes it, so one closed above keeps its answer and closes once.
        if (manager.getCurrentScene() == this && GameState.isFlagSet(3, 1048576)) {
            this.activeSlot = -1;
            manager.popState();
        }
        return handled;
    }

    @Override
    public final boolean pause() {
        return super.pause();
    }

    @Override
    public final boolean dispose() {
        boolean ok = false;
        super.dispose();
        // Closing form 26 marks every visible notice as read.
        if (mode == 26) {
            for (int i = 0; i < gameData.strategyItems.length; i++) {
                if (gameData.strategyItems[i].sent) {
                    gameData.strategyItems[i].ready = false;
                }
            }
        }
        if (mode == 60) {
            // Closing form 60 starts every unlocked project for this item that is not done, not
            // already active and within the item's level.
            for (int i = 0; i < gameData.clothes.length; i++) {
                if (gameData.clothes[i].stage == selectedEntry && !gameData.clothes[i].ready && gameData.clothes[i].hidden
                        && !gameData.clothes[i].isActive() && selectedEntry.selected >= gameData.clothes[i].slotH) {
                    gameData.clothes[i].start();
                }
            }
        }
        if (buttons != null) {
            // Entries are cleared even when they are null, so no texture is reachable after
            // dispose.
            for (int i = buttons.length - 1; i >= 0; i--) {
                if (buttons[i] != null) {
                    buttons[i].release();
                }
                buttons[i] = null;
            }
            buttons = null;
        }
        if (drawPanel != null) {
            drawPanel.release();
            drawPanel = null;
        }
        if (warp != null) {
            // Warp only when some open page is not of type 4.
            int i = 0;
            while (true) {
                int allType4;
                if (i < loop.getStateCount()) {
                    if (loop.getState(i).getId() == 4) {
                        i++;
                        continue;
                    }
                    allType4 = 0;
                } else {
                    allType4 = 1;
                }
                if (allType4 == 0) {
                    gameData.playRecord.values[16] = warp.flag;
                    try {
                        gameData.enterMap(gameData.getMap(warp.mapId), warp.x, warp.y, warp.direction, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return ok;
                    }
                }
                break;
            }
        }
        if (gameData != null && gameData.helpBar != null) {
            gameData.helpBar.reset();
        }
        return true;
    }

    public final boolean isMainMenu() {
        // These are the menu form types that submenus open from.
        return mode == 3 || mode == 4 || mode == 66 || mode == 23 || mode == 58 || mode == 59;
    }

    @Override
    public final String toString() {
        return "SubForm:" + mode + "," + animFrame + "," + stepCount;
    }
}
