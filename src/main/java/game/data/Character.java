/*
 * Models one person in the game: their starting values come from a tab-separated record, they
 * change during play, and they are saved to and loaded from a binary stream. Everything that needs
 * lookups goes through the shared game state in game, for example jobs, talents, clothes,
 * coordinations, plans, the sprite tabs and activeObjects. The constructor parses the record,
 * derives the current stats from the skill entries, and keeps a snapshot that reset() later
 * restores. Current stats and totals are recomputed from assignments, the facility, growthLevel
 * and the extra* fields, and most results are capped at 999. write() and read() must handle the
 * same fields in the same order for each stateKind branch. Drawing stacks three sprite layers
 * chosen by direction, or draws a single icon sprite when iconIndex is above zero.
 */
package game.data;

import app.data.GameState;
import game.unit.CharEntry;
import game.unit.Cell;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class Character extends GameObject {

    /**
     * Holds four x,y pairs followed by a null fifth entry, so anything indexing this array with a
     * value of 4 gets null rather than an offset.
     */
    public static final int[][] directionOffsets = new int[][]{
            {-12, 6}, {-12, -6}, {12, -6}, {12, 6}, null
    };

    public static final String[] genderLabels = new String[]{"男", "女", "両方"};

    /**
     * The locale is checked once, when the class initialises, so the labels keep the language that
     * was active at that moment. In the English text, indexes 0 to 3 are the male age brackets and
     * 4 to 7 the female ones.
     */
    public static final String[] ageGroupLabels = new String[]{
            LocaleUtil.isJapanese() ? " 1〜20才 男性" : "Men  1 to 20",
            LocaleUtil.isJapanese() ? "21〜35才 男性" : "Men 21 to 35",
            LocaleUtil.isJapanese() ? "36〜45才 男性" : "Men 36 to 45",
            LocaleUtil.isJapanese() ? "46〜　才 男性" : "Men over 45",
            LocaleUtil.isJapanese() ? " 1〜20才 女性" : "Women  1 to 20",
            LocaleUtil.isJapanese() ? "21〜35才 女性" : "Women 21 to 35",
            LocaleUtil.isJapanese() ? "36〜45才 女性" : "Women 36 to 45",
            LocaleUtil.isJapanese() ? "46〜　才 女性" : "Women over 45"
    };

    /**
     * The drawing code indexes these tables by direction 0 to 3. bodyPalette picks the tabSide
     * sprite for the bottom layer, walkFrames the tabMenu sprite for the middle layer, and
     * shoePalette the tabInfo sprite for the top layer. shadowFrames replaces walkFrames for the
     * middle layer when stateKind or mode is 1.
     */
    public static final int[] walkFrames = new int[]{0, 2, 4, 6};
    public static final int[] walkFramesAlt = new int[]{1, 3, 5, 7};
    public static final int[] shadowFrames = new int[]{24, 25, 26, 27};
    public static final int[] sideFrames = new int[]{8, 9, 10, 11};
    public static final int[] backFrames = new int[]{28, 29, 30, 31};
    public static final int[] hairOffsets = new int[]{14, 14, 14, 14};
    public static final int[] hatOffsets = new int[]{16, 16, 16, 16};
    public static final int[] extraStats = new int[]{18, 18, 18, 18};
    public static final int[] clothFrames = new int[]{21, 21, 22, 22};
    public static final int[] topFrames = new int[]{32, 33, 34, 35};
    public static final int[] bottomFrames = new int[]{37, 36, 37, 36};
    public static final int[] bodyPalette = new int[]{0, 1, 2, 3};
    public static final int[] shoePalette = new int[]{0, 1, 2, 3};
    public static final int[] hairPalette = new int[]{4, 5, 6, 7};
    public static final int[] socksPalette = new int[]{10, 10, 10, 10};
    public static final int[] glovePalette = new int[]{12, 12, 12, 12};
    public static final int[] capPalette = new int[]{14, 14, 14, 14};
    public static final int[] sizeIndexes = new int[]{1, 1, 2, 2};
    public static final int[] faceIndexes = new int[]{0, 1, 2, 3};
    public static final int[] eyeFrames = new int[]{16, 16, 17, 17};
    public static final int[] mouthFrames = new int[]{19, 18, 19, 18};

    public static final String[] sizeLabels = new String[]{"小", "中", "大"};
    /**
     * There are three columns, the same count as sizeLabels. Every row is symmetric about its
     * middle value: {80, 100, 120} steps by 20, and {44, 45, 46} steps by 1.
     */
    public static final int[][] bodyStatsTable = new int[][]{
            {80, 100, 120}, {47, 60, 73}, {77, 85, 93}, {72, 90, 108}, {65, 80, 95},
            {38, 50, 62}, {68, 85, 102}, {44, 45, 46}, {72, 88, 104}, {44, 55, 66},
            {64, 78, 92}, {43, 52, 61}, {45, 48, 51}
    };

    public int initialLevel;
    public int classId;
    public String displayName;
    public String shortName;
    public String portraitPath;
    /**
     * These four are derived by clampStats() and reset() from the total skill level and the
     * matching max* field. read() overwrites them directly when stateKind is 1.
     */
    public int currentStrength;
    public int currentAgility;
    public int currentStamina;
    public int currentEndurance;
    public int vigor;
    public int baseVigor;
    public int baseFocus;
    public int baseCharm;
    public int baseWit;
    public int rating;
    public int activeCount;
    public int qualityBonus;
    public int healthBonus;
    /**
     * Stored in the save stream as its index and restored from game.coordinations; -1 in the
     * stream means none.
     */
    public UnitData activeItem;
    /**
     * setFacility() sets this to the facility held before the latest change, and that value can be
     * null.
     */
    public CharacterStats previousFacility;
    public Enemy training;
    public int extraStrength;
    public int extraAgility;
    public int extraStamina;
    public int extraEndurance;
    /**
     * This value and the next three fields are snapshots taken at the end of parseRecord().
     * reset() restores from them, together with savedFacility.
     */
    public int initialVigor;
    public boolean initialLocked;
    public boolean initialVisible;
    public Vector initialAssignments;
    public int personId;
    public CharacterStats savedFacility;
    public CharacterStats currentFacility;
    /**
     * Any value above zero replaces the three-layer figure with a single sprite from
     * game.imageSetMain.
     */
    public int iconIndex;

    /**
     * These cells are kept in descending getRank(true) order by addParticipant() and
     * rebuildParticipants().
     */
    public Vector eligibleParticipants = new Vector();

    public String lastName;
    public String firstName;
    public int age;
    /**
     * Passed to cell.getScore(); a cell whose score for this slot is zero or less is never listed
     * as a participant.
     */
    public int timeSlot;
    public int vigorBonus;
    public int focusBonus;
    public int charmBonus;
    public int witBonus;
    /**
     * savedFocus, savedCharm and savedWit are the image indexes currently drawn for the top,
     * middle and bottom layers. The *Bonus fields are the record's original values, used when
     * original is true.
     */
    public int savedFocus;
    public int savedCharm;
    public int savedWit;
    public boolean isLocked;
    public int fatigueProgress;
    public int fatigueLevel;
    /**
     * Selects which extra block read() and write() handle: 0, 1 or 4. Any other value saves only
     * the common header. A value of 1 also changes the drawing and getPerformance().
     */
    public int stateKind;
    public boolean isVisible;
    public int maxStrength;
    public int maxAgility;
    public int maxStamina;
    public int maxEndurance;
    public int baseHealth;
    public int baseMorale;
    public int displayLevel;
    public int visitCount;
    /**
     * Each element is an Object[] of {Unit message, Integer value, Integer time}. write() relies
     * on exactly this layout.
     */
    public Vector recentMessages;
    public int funds;
    /**
     * A list of CharEntry objects. The sum of their code values is the total skill level that
     * drives the current stats.
     */
    public Vector assignments;
    public int stage;
    public int level;
    public TaskNode lastService;
    public boolean isReady;
    public int currentHealth;
    public int currentMorale;
    /**
     * Progress toward the next growthLevel step, as used by addExperience(). Each growthLevel
     * point is added to all four getTotal* values for vigor, focus, charm and wit.
     */
    public int savedVigor;
    public int growthLevel;
    /**
     * A staff member's chance in percent of a pay rise at the next level-up (ShopScreen mode 28):
     * each level-up adds 5 before the roll, a hit grants the rise and sets it back to 0, so after
     * 20 levels without one the rise is certain. Saved with the staff's record; reset() sets it
     * back to 0.
     */
    public int bonusChance;

    public Character() {
    }

    public Character(String line) {
        // parseRecord looks up game.jobs and game.talents, so the shared game state must be
        // available before parsing.
        if (game == null) {
            game = GameState.getInstance();
        }

        // These defaults must be in place before parseRecord() runs, because parseRecord() appends
        // skill entries to assignments and so needs that Vector to exist.
        lastName = "";
        firstName = "";
        age = 0;
        timeSlot = 0;
        vigorBonus = 0;
        focusBonus = 0;
        charmBonus = 0;
        witBonus = 0;
        savedFocus = 0;
        savedCharm = 0;
        savedWit = 0;
        isLocked = false;
        fatigueProgress = 0;
        fatigueLevel = 0;
        stateKind = 0;
        isVisible = false;
        maxStrength = 0;
        maxAgility = 0;
        maxStamina = 0;
        maxEndurance = 0;
        baseHealth = 0;
        baseMorale = 0;
        displayLevel = 0;
        visitCount = 0;
        recentMessages = new Vector();
        funds = 0;
        assignments = new Vector();
        stage = 0;
        level = 1;
        lastService = null;
        isReady = true;

        parseRecord(line);
        // clampStats() needs both the max* fields and the skills loaded by parseRecord(), so it
        // has to run after parsing.
        clampStats();

        // These assignments match the start of reset(), so a freshly parsed character starts with
        // the same values that reset() would give it.
        currentHealth = baseHealth;
        currentMorale = baseMorale;
        savedVigor = 0;
        growthLevel = 0;
        displayLevel = initialLevel;
        savedFocus = focusBonus;
        savedCharm = charmBonus;
        savedWit = witBonus;
    }

    // Reads one tab-separated record; fields from index 32 on are skill ids.
    private void parseRecord(String line) {
        String[] fields = StringUtil.split(line, "\t", true);
        // The field order is: id, last name, first name, stateKind, facility id, locked, visible,
        // age, time slot, four bonuses, icon, two fatigue values, four maxima, vigor, health,
        // morale, four base stats, level, class, display name, short name and portrait path. Every
        // numeric field must parse as an int, otherwise the call throws.
        personId = Integer.parseInt(fields[0]);
        lastName = fields[1];
        firstName = fields[2];
        stateKind = Integer.parseInt(fields[3]);
        int facilityId = Integer.parseInt(fields[4]);
        // A negative facility id leaves currentFacility null. Any other id must be a valid index
        // into game.jobs.
        if (facilityId >= 0) {
            currentFacility = game.jobs[facilityId];
        }
        isLocked = Integer.parseInt(fields[5]) == 1;
        isVisible = Integer.parseInt(fields[6]) == 1;
        age = Integer.parseInt(fields[7]);
        timeSlot = Integer.parseInt(fields[8]);
        vigorBonus = Integer.parseInt(fields[9]);
        focusBonus = Integer.parseInt(fields[10]);
        charmBonus = Integer.parseInt(fields[11]);
        witBonus = Integer.parseInt(fields[12]);
        iconIndex = Integer.parseInt(fields[13]);
        fatigueProgress = Integer.parseInt(fields[14]);
        fatigueLevel = Integer.parseInt(fields[15]);
        maxStrength = Integer.parseInt(fields[16]);
        maxAgility = Integer.parseInt(fields[17]);
        maxStamina = Integer.parseInt(fields[18]);
        maxEndurance = Integer.parseInt(fields[19]);
        vigor = Integer.parseInt(fields[20]);
        baseHealth = Integer.parseInt(fields[21]);
        baseMorale = Integer.parseInt(fields[22]);
        baseVigor = Integer.parseInt(fields[23]);
        baseFocus = Integer.parseInt(fields[24]);
        baseCharm = Integer.parseInt(fields[25]);
        baseWit = Integer.parseInt(fields[26]);
        initialLevel = Integer.parseInt(fields[27]);
        classId = Integer.parseInt(fields[28]);
        displayName = fields[29];
        shortName = fields[30];
        portraitPath = fields[31];
        // For example, a record with 35 fields has three skill ids, taken from indexes 32, 33 and
        // 34. Each id must be a valid index into game.talents.
        int skillCount = fields.length - 32;
        if (skillCount > 0) {
            int fieldIndex = 32;
            int n = 0;
            while (n < skillCount) {
                int skillId = Integer.parseInt(fields[fieldIndex]);
                assignments.addElement(new CharEntry(game.talents[skillId]));
                n++;
                fieldIndex++;
            }
        }
        initialVigor = vigor;
        savedFacility = currentFacility;
        initialLocked = isLocked;
        initialVisible = isVisible;
        // The snapshot is a new Vector, so later additions to assignments don't change it. The
        // CharEntry objects themselves are shared between both lists, though, so changing an
        // entry's fields shows up in both.
        initialAssignments = new Vector();
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            initialAssignments.addElement(entry);
        }
    }

    /**
     * The figure is always drawn facing direction 1. frame / 4 % 4 advances the leg and body
     * animation once every four ticks and cycles through 0 to 3; for example, frame 13 gives step
     * 3. The top layer bobs down by frame / 4 % 2 pixels, which for frame 13 is 1 pixel.
     */
    public static void drawWalkingFigure(Graphics g, int topIndex, int middleIndex, int bottomIndex, int x, int y,
            int frame) {
        int bottomPart = bodyPalette[1];
        int middlePart = walkFrames[1];
        int topPart = shoePalette[1];
        GameState.drawSprite(g, x, y, game.tabSide.sprites[bottomPart], game.tabSide.images[bottomIndex],
                frame / 4 % 4);
        GameState.drawSprite(g, x, y, game.tabMenu.sprites[middlePart], game.tabMenu.images[middleIndex],
                frame / 4 % 4);
        GameState.drawSprite(g, x, y + frame / 4 % 2, game.tabInfo.sprites[topPart],
                game.tabInfo.images[topIndex], 0);
    }

    public static void drawAnimated(Graphics g, int x, int y, int newBottomIndex, int newMiddleIndex,
            int newTopIndex, int bottomIndex, int middleIndex, int topIndex, int direction, int mode, int timer) {
        // Spin through the directions during the first frames of the animation
        if (timer < 10) {
            // timer / 2 runs from 0 to 4, so the figure turns one step every two ticks and returns
            // to its starting direction at timer 8 and 9. For example, direction 2 at timer 3
            // gives (1 + 2 + 4) % 4 = 3.
            direction = (timer / 2 + direction + 4) % 4;
        }
        // From timer 0 to 4 the new* image indexes are drawn; from timer 5 on the other set is
        // used.
        if (timer <= 4) {
            topIndex = newTopIndex;
            middleIndex = newMiddleIndex;
            bottomIndex = newBottomIndex;
        }
        int bottomPart = bodyPalette[direction];
        int middlePart = walkFrames[direction];
        int middleFrame = mode == 1 ? shadowFrames[direction] : middlePart;
        int topPart = shoePalette[direction];
        // Mode 1 leaves out the bottom layer and uses shadowFrames for the middle layer.
        if (mode != 1) {
            GameState.drawSprite(g, x, y, game.tabSide.sprites[bottomPart],
                    game.tabSide.images[bottomIndex], 0);
        }
        GameState.drawSprite(g, x, y, game.tabMenu.sprites[middleFrame], game.tabMenu.images[middleIndex],
                0);
        GameState.drawSprite(g, x, y, game.tabInfo.sprites[topPart], game.tabInfo.images[topIndex], 0);
        // For timer 11 to 17, effect frame (timer - 10) / 2 runs from 0 to 3 and is drawn 18
        // pixels above y.
        if (timer > 10 && timer < 18) {
            int effectFrame = (timer - 10) / 2;
            game.imageSetMain.sprites[71].draw(g, x, y - 25 + 7, game.imageSetMain.images, effectFrame);
        }
    }

    /**
     * Restores the play state to what the constructor produced. Names, maxima, base stats,
     * iconIndex and timeSlot are left as they are.
     */
    public final void reset() {
        currentHealth = baseHealth;
        currentMorale = baseMorale;
        savedVigor = 0;
        growthLevel = 0;
        displayLevel = initialLevel;
        savedFocus = focusBonus;
        savedCharm = charmBonus;
        savedWit = witBonus;
        currentFacility = savedFacility;
        isLocked = initialLocked;
        isVisible = initialVisible;
        // A new Vector is built so that later calls to addSkill() grow this list and not the
        // initialAssignments snapshot.
        assignments = new Vector();
        for (int i = 0; i < initialAssignments.size(); i++) {
            CharEntry entry = (CharEntry) initialAssignments.elementAt(i);
            assignments.addElement(entry);
        }
        // The *ForLevel methods already cap at each maximum, so these four lines give the same
        // result as clampStats().
        int totalLevel = getTotalSkillLevel();
        currentStrength = strengthForLevel(totalLevel);
        currentAgility = agilityForLevel(totalLevel);
        currentStamina = staminaForLevel(totalLevel);
        currentEndurance = enduranceForLevel(totalLevel);
        vigor = initialVigor;
        rating = 0;
        visitCount = 0;
        recentMessages = new Vector();
        funds = 0;
        activeCount = 0;
        stage = 0;
        level = 1;
        qualityBonus = 0;
        healthBonus = 0;
        activeItem = null;
        previousFacility = null;
        lastService = null;
        training = null;
        extraStrength = 0;
        extraAgility = 0;
        extraStamina = 0;
        extraEndurance = 0;
        bonusChance = 0;
        isReady = true;
        eligibleParticipants = new Vector();
    }

    /**
     * Truncating percentage of the maximum, capped at the maximum. For example, maxStrength 80
     * with total 50 gives 40, and with total 150 gives 120, which is capped to 80.
     */
    public final int strengthForLevel(int totalLevel) {
        int value = maxStrength * totalLevel / 100;
        return value > maxStrength ? maxStrength : value;
    }

    /**
     * Nothing checks for duplicates, so the same skill can be added twice; indexOfSkill() then
     * returns the first match.
     */
    public final CharEntry addSkill(Stage skill) {
        CharEntry entry = new CharEntry(skill);
        assignments.addElement(entry);
        clampStats();
        return entry;
    }

    public final void addMessage(Unit message, int value, int time) {
        // Only the six most recent messages are kept
        if (recentMessages.size() >= 6) {
            recentMessages.removeElementAt(0);
        }
        // The order of this array is the layout that write() casts back when saving.
        Object[] entry = {message, new Integer(value), new Integer(time)};
        recentMessages.addElement(entry);
    }

    public final void startTraining(UnitData unit, int first, int second, int third, int fourth, int fifth) {
        // Replaces any training that is already running. write() saves training only when
        // stateKind is 0.
        training = new Enemy(this, unit, first, second, third, fourth, fifth);
    }

    /**
     * assignCount counts each assignment and is never decreased here. memberCount moves from the
     * old facility to the new one. Assigning the same facility again leaves memberCount unchanged
     * but still adds 1 to assignCount.
     */
    public final void setFacility(CharacterStats facility) {
        previousFacility = currentFacility;
        currentFacility = facility;
        if (facility != null) {
            currentFacility.assignCount++;
        }
        if (previousFacility != null) {
            previousFacility.memberCount--;
        }
        if (facility != null) {
            currentFacility.memberCount++;
        }
    }

    public final void removeParticipant(Cell cell) {
        // Removes the first matching cell, and does nothing if the cell is not in the list.
        eligibleParticipants.removeElement(cell);
    }

    /**
     * Reads the fields in exactly the order write() emits them. Fields that the given stateKind
     * does not cover keep whatever they held before the call.
     */
    public final void read(InputStream stream) {
        personId = StreamUtil.readShort(stream);
        isLocked = StreamUtil.readBoolean(stream);
        // The kind is read as a single signed byte, matching the one byte that write() stores.
        stateKind = StreamUtil.readBytes(stream, 1)[0];
        savedFocus = StreamUtil.readShort(stream);
        savedWit = StreamUtil.readShort(stream);
        savedCharm = StreamUtil.readShort(stream);
        isReady = StreamUtil.readBoolean(stream);
        // Each message id is looked up in game.clothes. Loaded messages are appended to
        // recentMessages, which is not cleared first.
        if (stateKind == 0) {
            short facilityId = StreamUtil.readShort(stream);
            // 32767 marks "no facility"
            if (facilityId != 32767) {
                currentFacility = game.jobs[facilityId];
            }
            currentHealth = StreamUtil.readShort(stream);
            currentMorale = StreamUtil.readShort(stream);
            baseVigor = StreamUtil.readShort(stream);
            baseFocus = StreamUtil.readShort(stream);
            baseCharm = StreamUtil.readShort(stream);
            baseWit = StreamUtil.readShort(stream);
            savedVigor = StreamUtil.readShort(stream);
            growthLevel = StreamUtil.readInt(stream);
            visitCount = StreamUtil.readInt(stream);
            short messageCount = StreamUtil.readShort(stream);
            for (int n = 0; n < messageCount; n++) {
                short messageId = StreamUtil.readShort(stream);
                short value = StreamUtil.readShort(stream);
                int time = StreamUtil.readInt(stream);
                Object[] entry = {game.clothes[messageId], new Integer(value), new Integer(time)};
                recentMessages.addElement(entry);
            }
            funds = StreamUtil.readInt(stream);
            level = StreamUtil.readShort(stream);
            activeCount = StreamUtil.readShort(stream);
            qualityBonus = StreamUtil.readShort(stream);
            healthBonus = StreamUtil.readShort(stream);
            short unitId = StreamUtil.readShort(stream);
            if (unitId != -1) {
                activeItem = game.coordinations[unitId];
            }
            short previousFacilityId = StreamUtil.readShort(stream);
            if (previousFacilityId != -1) {
                previousFacility = game.jobs[previousFacilityId];
            }
            short serviceId = StreamUtil.readShort(stream);
            if (serviceId != -1) {
                lastService = game.plans[serviceId];
            }
            // The training marker is 0 when training data follows and -1 when it does not.
            // Enemy.load must consume exactly the fields that write() emits after the 0.
            if (StreamUtil.readShort(stream) != -1) {
                training = new Enemy(this);
                training.load(stream);
            }
        }
        if (stateKind == 1) {
            isVisible = StreamUtil.readBoolean(stream);
            rating = StreamUtil.readShort(stream);
            displayLevel = StreamUtil.readInt(stream);
            currentStrength = StreamUtil.readShort(stream);
            currentAgility = StreamUtil.readShort(stream);
            currentStamina = StreamUtil.readShort(stream);
            currentEndurance = StreamUtil.readShort(stream);
            vigor = StreamUtil.readShort(stream);
            short entryCount = StreamUtil.readShort(stream);
            // Unlike recentMessages, the skill list is cleared before the saved entries are
            // loaded.
            assignments.removeAllElements();
            for (int i = 0; i < entryCount; i++) {
                CharEntry entry = new CharEntry();
                entry.readEntry(stream);
                assignments.addElement(entry);
            }
            extraStrength = StreamUtil.readShort(stream);
            extraAgility = StreamUtil.readShort(stream);
            extraStamina = StreamUtil.readShort(stream);
            extraEndurance = StreamUtil.readShort(stream);
            bonusChance = StreamUtil.readShort(stream);
        }
        if (stateKind == 4) {
            stage = StreamUtil.readShort(stream);
        }
    }

    public final void write(OutputStream stream) throws IOException {
        // Values cast to short must stay within -32768 to 32767, or they come back changed when
        // read.
        StreamUtil.writeShort(stream, (short) personId);
        StreamUtil.writeBoolean(stream, isLocked);
        stream.write((byte) stateKind);
        StreamUtil.writeShort(stream, (short) savedFocus);
        StreamUtil.writeShort(stream, (short) savedWit);
        StreamUtil.writeShort(stream, (short) savedCharm);
        StreamUtil.writeBoolean(stream, isReady);
        if (stateKind == 0) {
            // A null facility is written as the 32767 marker that read() checks for.
            if (currentFacility == null) {
                StreamUtil.writeShort(stream, (short) 32767);
            } else {
                StreamUtil.writeShort(stream, (short) currentFacility.index);
            }
            StreamUtil.writeShort(stream, (short) currentHealth);
            StreamUtil.writeShort(stream, (short) currentMorale);
            StreamUtil.writeShort(stream, (short) baseVigor);
            StreamUtil.writeShort(stream, (short) baseFocus);
            StreamUtil.writeShort(stream, (short) baseCharm);
            StreamUtil.writeShort(stream, (short) baseWit);
            StreamUtil.writeShort(stream, (short) savedVigor);
            StreamUtil.writeInt(stream, growthLevel);
            StreamUtil.writeInt(stream, visitCount);
            StreamUtil.writeShort(stream, (short) recentMessages.size());
            for (int n = 0; n < recentMessages.size(); n++) {
                Object[] entry = (Object[]) recentMessages.elementAt(n);
                Unit message = (Unit) entry[0];
                Integer value = (Integer) entry[1];
                Integer time = (Integer) entry[2];
                StreamUtil.writeShort(stream, (short) message.kind);
                StreamUtil.writeShort(stream, (short) value.intValue());
                StreamUtil.writeInt(stream, time.intValue());
            }
            StreamUtil.writeInt(stream, funds);
            StreamUtil.writeShort(stream, (short) level);
            StreamUtil.writeShort(stream, (short) activeCount);
            StreamUtil.writeShort(stream, (short) qualityBonus);
            StreamUtil.writeShort(stream, (short) healthBonus);
            if (activeItem != null) {
                StreamUtil.writeShort(stream, (short) activeItem.index);
            } else {
                StreamUtil.writeShort(stream, (short) -1);
            }
            if (previousFacility == null) {
                StreamUtil.writeShort(stream, (short) -1);
            } else {
                StreamUtil.writeShort(stream, (short) previousFacility.index);
            }
            if (lastService == null) {
                StreamUtil.writeShort(stream, (short) -1);
            } else {
                StreamUtil.writeShort(stream, (short) lastService.index);
            }
            // Training is written as a marker of 0 followed by eleven ints and the node table. The
            // table is stored as the row count, then each row's length followed by its values; for
            // example, {{1, 2}, {3}} is written as 2, 2, 1, 2, 1, 3.
            if (this.training == null) {
                StreamUtil.writeShort(stream, (short) -1);
            } else {
                StreamUtil.writeShort(stream, (short) 0);
                Enemy training = this.training;
                StreamUtil.writeInt(stream, training.route.index);
                StreamUtil.writeInt(stream, training.bodyFrame);
                StreamUtil.writeInt(stream, training.legFrame);
                StreamUtil.writeInt(stream, training.headFrame);
                StreamUtil.writeInt(stream, training.progress);
                StreamUtil.writeInt(stream, training.bonus);
                StreamUtil.writeInt(stream, training.timer);
                StreamUtil.writeInt(stream, training.speed);
                StreamUtil.writeInt(stream, training.difficulty);
                StreamUtil.writeInt(stream, training.state);
                StreamUtil.writeInt(stream, training.currentNode);
                StreamUtil.writeInt(stream, training.nodes.length);
                for (int row = 0; row < training.nodes.length; row++) {
                    StreamUtil.writeInt(stream, training.nodes[row].length);
                    for (int col = 0; col < training.nodes[row].length; col++) {
                        StreamUtil.writeInt(stream, training.nodes[row][col]);
                    }
                }
            }
        }
        if (stateKind == 1) {
            StreamUtil.writeBoolean(stream, isVisible);
            StreamUtil.writeShort(stream, (short) rating);
            StreamUtil.writeInt(stream, displayLevel);
            StreamUtil.writeShort(stream, (short) currentStrength);
            StreamUtil.writeShort(stream, (short) currentAgility);
            StreamUtil.writeShort(stream, (short) currentStamina);
            StreamUtil.writeShort(stream, (short) currentEndurance);
            StreamUtil.writeShort(stream, (short) vigor);
            StreamUtil.writeShort(stream, (short) assignments.size());
            // Each entry takes two bytes, the host index and then the code, so both must fit in a
            // byte to come back unchanged.
            for (int i = 0; i < assignments.size(); i++) {
                CharEntry entry = (CharEntry) assignments.elementAt(i);
                stream.write((byte) entry.host.index);
                stream.write((byte) entry.code);
            }
            StreamUtil.writeShort(stream, (short) extraStrength);
            StreamUtil.writeShort(stream, (short) extraAgility);
            StreamUtil.writeShort(stream, (short) extraStamina);
            StreamUtil.writeShort(stream, (short) extraEndurance);
            StreamUtil.writeShort(stream, (short) bonusChance);
        }
        if (stateKind == 4) {
            StreamUtil.writeShort(stream, (short) stage);
        }
    }

    public final void drawWalking(Graphics g, int frame) {
        int bottomIndex = getBottomIndex(false);
        int middleIndex = getMiddleIndex(false);
        // Always drawn at the fixed position 63, 161, using the current images rather than the
        // original ones.
        drawWalkingFigure(g, getTopIndex(false), middleIndex, bottomIndex, 63, 161, frame);
    }

    public final void draw(Graphics g, int x, int y) {
        drawCharacter(g, x, y, 2, false);
    }

    public final void drawFacing(Graphics g, int x, int y, int direction) {
        drawCharacter(g, x, y, direction, false);
    }

    /**
     * When original is true, the record's focusBonus, charmBonus and witBonus images are drawn.
     * Otherwise the saved* images are drawn, and the top layer can be overridden by the facility.
     * With an icon, any direction other than 2 draws the sprite flipped.
     */
    public final void drawCharacter(Graphics g, int x, int y, int direction, boolean original) {
        if (iconIndex > 0) {
            int flip = direction != 2 ? 1 : 0;
            game.imageSetMain.sprites[iconIndex].draw(g, x - 9, y + 2, game.imageSetMain.images, 0, flip);
        } else {
            int bottomPart = bodyPalette[direction];
            int middlePart = walkFrames[direction];
            int topPart = shoePalette[direction];
            int bottomIndex = getBottomIndex(original);
            int middleIndex = getMiddleIndex(original);
            int topIndex = getTopIndex(original);
            GameState.drawSprite(g, x, y, game.tabSide.sprites[bottomPart],
                    game.tabSide.images[bottomIndex], 0);
            GameState.drawSprite(g, x, y, game.tabMenu.sprites[middlePart],
                    game.tabMenu.images[middleIndex], 0);
            GameState.drawSprite(g, x, y, game.tabInfo.sprites[topPart], game.tabInfo.images[topIndex], 0);
        }
    }

    /**
     * A mode-0 machine counts only when its cell is busy and its kind is not 16, whatever busyOnly
     * is. Any other mode counts when the machine kind is not 39, and when busyOnly is true it also
     * needs the cell to be busy with kind not 16. In every case the machine must be armed.
     */
    public final boolean hasActiveParticipant(boolean busyOnly) {
        for (int i = 0; i < eligibleParticipants.size(); i++) {
            Cell cell = (Cell) eligibleParticipants.elementAt(i);
            if (cell.machine.armed && (!busyOnly || cell.isBusy() && cell.kind != 16)) {
                if (cell.machine.mode == 0) {
                    if (cell.isBusy() && cell.kind != 16) {
                        return true;
                    }
                } else if (cell.machine.kind != 39) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int agilityForLevel(int totalLevel) {
        int value = maxAgility * totalLevel / 100;
        return value > maxAgility ? maxAgility : value;
    }

    public final int indexOfSkill(Stage skill) {
        for (int i = 0; i < assignments.size(); i++) {
            if (((CharEntry) assignments.elementAt(i)).host == skill) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For example, with savedFocus 3 and a facility whose power is 7, the result is 7. With power
     * -1 or no facility, the result is 3.
     */
    public final int getTopIndex(boolean original) {
        int index = original ? focusBonus : savedFocus;
        return !original && currentFacility != null && currentFacility.power != -1
                ? currentFacility.power : index;
    }

    public final void addParticipant(Cell cell) {
        // The cell is removed first, so it is never listed twice. A cell that no longer meets the
        // conditions below is left out, which drops it from the list.
        eligibleParticipants.removeElement(cell);
        if (cell.machine != null && (cell.machine.kind != 27 || cell.board.limit != Integer.MAX_VALUE)
                && cell.machine.countB != 0 && cell.getScore(timeSlot) > 0) {
            // Keep the list sorted by rank, highest first
            boolean inserted = false;
            int rank = cell.getRank(true);
            for (int i = 0; i < eligibleParticipants.size(); i++) {
                // The comparison is strict, so a new cell goes after any cells of equal rank. For
                // example, ranks [9, 5, 5] with a new rank 7 put the cell at index 1; a new rank 5
                // goes to the end.
                if (rank > ((Cell) eligibleParticipants.elementAt(i)).getRank(true)) {
                    eligibleParticipants.insertElementAt(cell, i);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                eligibleParticipants.addElement(cell);
            }
        }
    }

    public final void drawDefault(Graphics g, int x, int y) {
        drawCharacter(g, x, y, 2, false);
    }

    public final void drawParts(Graphics g, int topIndex, int middleIndex, int bottomIndex, int x, int y,
            int direction) {
        int bottomPart = bodyPalette[direction];
        int middlePart = walkFrames[direction];
        int topPart = shoePalette[direction];
        int middleFrame = stateKind == 1 ? shadowFrames[direction] : middlePart;
        // A negative bottomIndex, or a stateKind of 1, skips the bottom layer.
        if (bottomIndex >= 0 && bottomIndex != -1 && stateKind != 1) {
            GameState.drawSprite(g, x, y, game.tabSide.sprites[bottomPart],
                    game.tabSide.images[bottomIndex], 0);
        }
        GameState.drawSprite(g, x, y, game.tabMenu.sprites[middleFrame], game.tabMenu.images[middleIndex],
                0);
        GameState.drawSprite(g, x, y, game.tabInfo.sprites[topPart], game.tabInfo.images[topIndex], 0);
    }

    public final int staminaForLevel(int totalLevel) {
        int value = maxStamina * totalLevel / 100;
        return value > maxStamina ? maxStamina : value;
    }

    public final int getBottomIndex(boolean original) {
        return original ? witBonus : savedWit;
    }

    /**
     * Called after parsing and after each addSkill(). With no skills the total is 0, so all four
     * current stats become 0.
     */
    public final void clampStats() {
        int totalLevel = getTotalSkillLevel();
        int strength = strengthForLevel(totalLevel);
        currentStrength = strength > maxStrength ? maxStrength : strength;
        int agility = agilityForLevel(totalLevel);
        currentAgility = agility > maxAgility ? maxAgility : agility;
        int stamina = staminaForLevel(totalLevel);
        currentStamina = stamina > maxStamina ? maxStamina : stamina;
        int endurance = enduranceForLevel(totalLevel);
        currentEndurance = endurance > maxEndurance ? maxEndurance : endurance;
    }

    public final void drawHead(Graphics g, int x, int y) {
        int topIndex = getTopIndex(false);
        int topPart = shoePalette[2];
        // The top layer is drawn facing direction 2, moved down 25 pixels.
        GameState.drawSprite(g, x, y + 25, game.tabInfo.sprites[topPart], game.tabInfo.images[topIndex], 0);
    }

    public final int getTotalSkillLevel() {
        int total = 0;
        for (int i = 0; i < assignments.size(); i++) {
            total += ((CharEntry) assignments.elementAt(i)).code;
        }
        return total;
    }

    public final int enduranceForLevel(int totalLevel) {
        int value = maxEndurance * totalLevel / 100;
        return value > maxEndurance ? maxEndurance : value;
    }

    public final int getMiddleIndex(boolean original) {
        return original ? charmBonus : savedCharm;
    }

    public final String getFullName() {
        // With a Japanese locale this gives last name then first name with no space. Otherwise a
        // first name containing '*' gives the last name alone, and any other gives "first last".
        return LocaleUtil.isJapanese() ? lastName + firstName
                : firstName.indexOf('*') != -1 ? lastName : firstName + " " + lastName;
    }

    /**
     * Progress wraps past 100 and adds one growth step. For example, 95 + 10 leaves 5 and adds 1
     * to growthLevel, while exactly 100 does not level up. Only one step is taken per call.
     */
    public final void addExperience(int amount) {
        if (savedVigor + amount > 100) {
            savedVigor = savedVigor + amount - 100;
            growthLevel++;
            game.addLevelUps(1);
        } else {
            savedVigor += amount;
        }
    }

    public final void addVisit() {
        // Checked before the increment, so the stage call runs only on the first visit.
        if (visitCount == 0) {
            game.startStage(91, null, new int[]{personId});
        }
        visitCount++;
        game.refresh();
    }

    /**
     * Only the upper end is capped, at 10; negative amounts can take vigor below zero.
     */
    public final void addVigor(int amount) {
        vigor += amount;
        if (vigor > 10) {
            vigor = 10;
        }
    }

    public final int sumSkillStrength() {
        int total = 0;
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            total += entry.host.scaleGapX(entry.code);
        }
        return total;
    }

    public final void addMorale(int amount) {
        if (currentMorale + amount > 999) {
            currentMorale = 999;
        } else {
            currentMorale += amount;
        }
    }

    public final int sumSkillAgility() {
        int total = 0;
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            total += entry.host.scaleGapY(entry.code);
        }
        return total;
    }

    /**
     * Adds host.frames for each entry whose host.cost equals type, ignoring code. getPerformance()
     * calls this with type 5.
     */
    public final int sumSkillValue(int type) {
        int total = 0;
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            if (entry.host.cost == type) {
                total += entry.host.frames;
            }
        }
        return total;
    }

    public final int sumSkillStamina() {
        int total = 0;
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            total += entry.host.scaleSpanX(entry.code);
        }
        return total;
    }

    public final int sumSkillEndurance() {
        int total = 0;
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            total += entry.host.scaleSpanY(entry.code);
        }
        return total;
    }

    /**
     * The whole list is rebuilt from game.activeObjects using the same rules as addParticipant. In
     * addition, a cell must be listed and its state must not be 16.
     */
    public final void rebuildParticipants() {
        eligibleParticipants.removeAllElements();
        for (int i = 0; i < game.activeObjects.size(); i++) {
            Cell cell = (Cell) game.activeObjects.elementAt(i);
            if (cell.machine != null && cell.machine.enabled && cell.kind != 16) {
                int rank = cell.getRank(true);
                if (cell.getScore(timeSlot) > 0 && (cell.machine.kind != 27 || cell.board.limit != Integer.MAX_VALUE)
                        && cell.machine.countB != 0) {
                    // Keep the list sorted by rank, highest first
                    boolean inserted = false;
                    for (int n = 0; n < eligibleParticipants.size(); n++) {
                        if (rank > ((Cell) eligibleParticipants.elementAt(n)).getRank(true)) {
                            eligibleParticipants.insertElementAt(cell, n);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        eligibleParticipants.addElement(cell);
                    }
                }
            }
        }
    }

    /**
     * For example, base 400 plus a facility attack of 50 plus growthLevel 3 gives 453. The result
     * is capped at 999, and with no facility only the base and growth are added.
     */
    public final int getTotalVigor() {
        int value = baseVigor;
        int total = (currentFacility != null ? value + currentFacility.attack : value) + growthLevel;
        return total >= 999 ? 999 : total;
    }

    public final int getTotalFocus() {
        int value = baseFocus;
        int total = (currentFacility != null ? value + currentFacility.defense : value) + growthLevel;
        return total >= 999 ? 999 : total;
    }

    public final int getTotalCharm() {
        int value = baseCharm;
        int total = (currentFacility != null ? value + currentFacility.magic : value) + growthLevel;
        return total >= 999 ? 999 : total;
    }

    public final int getTotalWit() {
        int value = baseWit;
        int total = (currentFacility != null ? value + currentFacility.stamina : value) + growthLevel;
        return total >= 999 ? 999 : total;
    }

    /**
     * Unlike the other totals, health has no cap.
     */
    public final int getTotalHealth() {
        int value = currentHealth + healthBonus;
        return currentFacility != null ? value + currentFacility.hp : value;
    }

    /**
     * This adds the current value, game.bonusStats[7], each skill's scaleGapX(code) and
     * extraStrength, then caps the result at 999. The three methods that follow do the same for
     * their own stat.
     */
    public final int getTotalStrength() {
        int value = currentStrength;
        int total = game.bonusStats[7] + value;
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            total += entry.host.scaleGapX(entry.code);
        }
        int result = extraStrength + total;
        return result > 999 ? 999 : result;
    }

    public final int getTotalAgility() {
        int value = currentAgility;
        int total = game.bonusStats[7] + value;
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            total += entry.host.scaleGapY(entry.code);
        }
        int result = extraAgility + total;
        return result > 999 ? 999 : result;
    }

    public final int getTotalStamina() {
        int value = currentStamina;
        int total = game.bonusStats[7] + value;
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            total += entry.host.scaleSpanX(entry.code);
        }
        int result = extraStamina + total;
        return result > 999 ? 999 : result;
    }

    public final int getTotalEndurance() {
        int value = currentEndurance;
        int total = game.bonusStats[7] + value;
        for (int i = 0; i < assignments.size(); i++) {
            CharEntry entry = (CharEntry) assignments.elementAt(i);
            total += entry.host.scaleSpanY(entry.code);
        }
        int result = extraEndurance + total;
        return result > 999 ? 999 : result;
    }

    public final int getPerformance() {
        int result;
        if (stateKind == 1) {
            int total = currentEndurance + sumSkillValue(5) + game.bonusStats[7] + extraEndurance;
            // The formula changes at 500. A total of 500 gives 170 + 180 = 350, while 501 gives
            // 109 + 351 = 460, so the result jumps at that point.
            result = total <= 500 ? (int) (total * 0.34F) + 180 : (int) (total * 0.218F) + 351;
        } else {
            // Outside stateKind 1, the facility's range takes precedence over currentEndurance.
            result = currentFacility != null ? currentFacility.range : currentEndurance;
        }
        return result;
    }

    public final int getTotalMorale() {
        // qualityBonus is added before the cap, so this never returns more than 100, even though
        // addMorale() allows values up to 999.
        int value = currentMorale + qualityBonus;
        return value <= 100 ? value : 100;
    }

    public final int incrementActiveCount() {
        activeCount++;
        return activeCount;
    }

    /**
     * Never goes below 0, so extra decrements have no effect.
     */
    public final int decrementActiveCount() {
        activeCount--;
        if (activeCount < 0) {
            activeCount = 0;
        }
        return activeCount;
    }

    public final int getCappedLevel() {
        return level <= 5 ? level : 5;
    }

    /**
     * Returns true as soon as any skill host has cost 1, and false for an empty list.
     */
    public final boolean hasSpecialSkill() {
        boolean found = false;
        for (int i = 0; i < assignments.size(); i++) {
            if (((CharEntry) assignments.elementAt(i)).host.cost == 1) {
                found = true;
                break;
            }
        }
        return found;
    }
}
