package game.data;

import ralrarex.android.util.StringUtil;

/**
 * Event definition parsed from a tab-separated line of at least 20 fields, with runtime selection
 * state kept beside it.
 */
public final class EventScript extends GameObject {
    public String name;
    public String[] names;
    public boolean isMulti;
    public boolean isRepeat;
    public int type;
    public int target;
    public int minValue;
    public int maxValue;
    public int[] amounts;
    public int[] weights;
    public int startFrame;
    public int endFrame;
    public int interval;
    public int repeatCount;
    public int delay;
    public boolean wasMulti;
    public boolean wasRepeat;
    public int selected;
    public int tries;
    public int bestScore;
    public int bestTime;
    public int remaining;
    public int index3;
    public int limit;
    public int mode;
    public int total;
    public int cost;
    /**
     * Events of the maker award (GameScreen, month 7, the best maker): startEventId is started
     * before the award screen, endEventId after it, both with {rep agent, its top, middle and bottom
     * looks}. maker.txt fields 25 and 26; -1 (none) when the row has no such field.
     */
    public int startEventId = -1;
    public int endEventId = -1;
    /**
     * Whether the maker is listed in the maker list (ShopScreen modes 36, 37 and 60): a maker
     * contracted from the start (isRepeat), or one the shop knows a product of (in the lineup or
     * announced as a new product: game.data.Unit calls unlock when it reads such a product).
     */
    public boolean unlocked;
    /**
     * Set when the maker becomes listed (unlock) and cleared once the player has looked at it in the
     * maker detail and moved on (deselect).
     */
    public boolean isNew;

    public EventScript() {
    }

    public EventScript(String str) {
        String[] fields = StringUtil.split(str, "\t", true);
        this.index = Integer.parseInt(fields[0]);
        this.name = fields[1];
        // Fields 2 and 3 become the two entries of names.
        this.names = new String[]{fields[2], fields[3]};
        this.isMulti = Integer.parseInt(fields[4]) == 1;
        this.isRepeat = Integer.parseInt(fields[5]) == 1;
        this.type = Integer.parseInt(fields[6]);
        this.target = Integer.parseInt(fields[7]);
        this.minValue = Integer.parseInt(fields[8]);
        this.maxValue = Integer.parseInt(fields[9]);
        this.amounts = new int[5];
        this.weights = new int[5];
        int i = 0;
        // Pairs start at field 10, so amount i is field 10+2i and weight i is field 11+2i; the
        // frame fields then follow from field 20.
        int idx = 10;
        // five interleaved amount/weight pairs
        while (i < 5) {
            this.amounts[i] = Integer.parseInt(fields[idx++]);
            this.weights[i] = Integer.parseInt(fields[idx++]);
            ++i;
        }
        this.startFrame = Integer.parseInt(fields[idx++]);
        this.endFrame = Integer.parseInt(fields[idx++]);
        this.interval = Integer.parseInt(fields[idx++]);
        this.repeatCount = Integer.parseInt(fields[idx++]);
        this.delay = Integer.parseInt(fields[idx++]);
        this.startEventId = fields.length > idx ? Integer.parseInt(fields[idx]) : -1;
        idx++;
        this.endEventId = fields.length > idx ? Integer.parseInt(fields[idx]) : -1;
        idx++;
        // Copies of the parsed flags, kept so the originals stay available after isMulti or
        // isRepeat change.
        this.wasMulti = this.isMulti;
        this.wasRepeat = this.isRepeat;
        this.selected = 0;
        this.tries = 0;
        // MAX_VALUE marks "no best yet", so any real score or time compares lower.
        this.bestScore = Integer.MAX_VALUE;
        this.bestTime = Integer.MAX_VALUE;
        this.index3 = 0;
        if (this.isRepeat) {
            unlock();
        }
    }

    /** Lists the maker in the maker list; a maker listed for the first time is new (isNew). */
    public final void unlock() {
        if (!this.unlocked) {
            this.unlocked = true;
            this.isNew = true;
        }
    }

    /**
     * The player leaves the maker's detail (ShopScreen mode 37: paging to another maker, or
     * closing): the maker is no longer new.
     */
    public final void deselect() {
        this.isNew = false;
    }

    /**
     * The argument is 1-based: selecting 1 reads weights[0], and 0 or anything above 5 throws.
     */
    public final void selectIndex(int i) {
        this.selected = i;
        // The intimacy-up screen (ShopScreen mode 39), under the event's talk that shows first.
        app.shop.ShopScreen screen = new app.shop.ShopScreen(39);
        screen.selectedEntry = this;
        app.shop.GameLoop.getInstance().pushState(screen);
        game.startStage(92, null, new int[]{this.index});
        int weightVal = this.weights[this.selected - 1];
        // A negative weight means no follow-up event is queued.
        if (weightVal >= 0) {
            game.queueEvent(weightVal);
        }
    }
}
