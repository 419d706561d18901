package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.data.Character;
import game.data.EventScript;
import game.data.Machine;
import game.data.Message;
import game.data.PrizeRecord;
import game.data.ScriptCommand;
import game.data.Stage;
import game.data.TaskNode;
import game.data.UnitData;
import game.unit.CharEntry;
import game.unit.Cell;
import game.unit.SaveData;
import game.unit.Unit;
import java.util.Vector;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextBox;
import ralrarex.android.ui.Tileset;

public final class ShopScreen extends BasePage {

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
    private GameLoop detailPanel;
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
    private GameState game;
    private Screen screen;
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
    public int cursor;
    private int rangeStart;
    private int rangeEnd;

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
     * rangeStart and rangeEnd are stored here unchecked, and the other constructors leave them at
     * 0.
     */
    public ShopScreen(int mode, int rangeStart, int rangeEnd) {
        super(4);
        gridColumns = 7;
        gridRows = 3;
        gridCells = 21;
        scrollOffset = 0;
        touchedIndex = -1;
        lastTouchedIndex = -1;
        rect = new int[4];
        this.mode = mode;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        cursor = 0;
        firstFrame = true;
    }

    // Animated dialog shown when the maker intimacy level rises
    private void drawIntimacyDialog(Graphics g) {
        game.drawTitledBox(g, 222, 180, 25, "\u30e1\u30fc\u30ab\u30fc\u89aa\u5bc6\u5ea6\u30a2\u30c3\u30d7");
        game.drawFrame(g, 18, 61, 219, 198);
        buttons[0].frames[0].draw(g, 29.0f, 65.0f, buttons[0].image, 0);
        buttons[0].frames[5].draw(g, 84.0f, 68.0f, buttons[0].image, 0);
        if (animTick < 70) {
            game.imageSetMain.frames[3].draw(g, 177.0f, 138.0f, game.imageSetMain.image, 0, 0);
            game.imageSetMain.frames[72].draw(g, 48.0f, 138.0f, game.imageSetMain.image, 0, 1);
        } else {
            // Advances one effect frame every 5 ticks and cycles through 5 frames. For example,
            // tick 82 gives (12 / 5) % 5 = 2, and tick 95 wraps back to 0.
            int star_frame = (animTick - 70) / 5 % 5;
            game.imageSetMain.frames[95].draw(g, 177.0f, 138.0f, game.imageSetMain.image, star_frame, 2);
            game.imageSetMain.frames[95].draw(g, 177.0f, 138.0f, game.imageSetMain.image, star_frame, 0);
            game.imageSetMain.frames[96].draw(g, 48.0f, 138.0f, game.imageSetMain.image, star_frame, 2);
            game.imageSetMain.frames[96].draw(g, 48.0f, 138.0f, game.imageSetMain.image, star_frame, 1);
            game.drawPortrait(g, 55, 106, 56);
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
                game.imageSetMain.frames[86].draw(g, i * 16 + 81, 113.0f, game.imageSetMain.image, 1);
                if (i < selectedEntry.selected) {
                    int loadY = x < (i + 1) * 2 ? 112 : 113;
                    game.imageSetMain.frames[86].draw(g, i * 16 + 81, loadY, game.imageSetMain.image, 0);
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
                game.imageSetMain.frames[86].draw(g, i2 * 16 + 81, 113.0f, game.imageSetMain.image, star_frame2);
            }
        } else if (animTick >= 40) {
            drawStars(g, selectedEntry.selected, 81, 113);
        }
        // The translated strings can swap the roles of the placeholders. In that case the name
        // fills <1> and the amount fills <0>. The untranslated path uses <0> for the name and <1>
        // for the amount. The amount shown is the threshold for the previous level,
        // amounts[selected - 1].
        java.lang.String text = (ralrarex.android.util.Localizer.isTranslated() ? ralrarex.android.util.StringUtil.replace(ralrarex.android.util.Localizer.translate("<co=0000FF><0></co>\u306e\u5546\u54c1\u3092\n"), "<1>", selectedEntry.name) + ralrarex.android.util.StringUtil.replace(ralrarex.android.util.Localizer.translate("<1>\u7740\u8ca9\u58f2\u3057\u305f\u3053\u3068\u3067\u2026\n"), "<0>", GameState.formatThousands((long) selectedEntry.amounts[selectedEntry.selected - 1])) : ralrarex.android.util.StringUtil.replace(ralrarex.android.util.Localizer.translate("<co=0000FF><0></co>\u306e\u5546\u54c1\u3092\n"), "<0>", selectedEntry.name) + ralrarex.android.util.StringUtil.replace(ralrarex.android.util.Localizer.translate("<1>\u7740\u8ca9\u58f2\u3057\u305f\u3053\u3068\u3067\u2026\n"), "<1>", GameState.formatThousands((long) selectedEntry.amounts[selectedEntry.selected - 1]))) + ralrarex.android.util.Localizer.translate("\u89aa\u5bc6\u5ea6\u304c\u30a2\u30c3\u30d7\u3057\u307e\u3057\u305f!!\n");
        // Fade overlay for the first 24 ticks. Its blend value rises by 2 per tick, from 147 at
        // tick 0 to 193 at tick 23.
        if (animTick < 24) {
            g.drawImage(0.0f, 0.0f, DrawMode.blendMode, animTick * 2 + 147);
        }
        TextBox.drawWrapped(g, text, 29.0f, 145.0f, 180.0f, 54.0f, GameState.colorGray, 4, 34);
        g.restore();
        // The confirm button only appears, and is only enabled for input, from tick 45 on, so the
        // dialog cannot be dismissed before the star animation has mostly played.
        if (animTick >= 45) {
            g.setColor(GameState.colorMain);
            g.fillRect(99.0f, 202.0f, 40.0f, 15.0f);
            g.setColor(GameState.colorGray);
            g.drawString("\u4e86\u89e3", 120.0f, 204.0f, 2);
            game.imageSetMain.frames[6].draw(g, 143.0f, 210.0f, game.imageSetMain.image);
            ButtonRenderer.enable(2);
        }
    }

}
