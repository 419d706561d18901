package game.data;

/**
 * One row of character data parsed from a tab-separated line; the no-argument constructor leaves
 * every field at its default except enabled.
 */
public final class CharacterStats extends GameObject {
    public int sortOrder;
    public int rank;
    public boolean enabled;
    public String name;
    public String description;
    public int price;
    public int cost;
    public int duration;
    public int power;
    public int speed;
    public int hp;
    public int attack;
    public int defense;
    public int magic;
    public int stamina;
    public int agility;
    public int critical;
    public int range;
    public boolean hidden;
    public int weight;
    public int level;
    public int maxCount;
    public int slots;
    public int[] skillIds;
    public int cooldown;
    // job.txt field 23: 1 = an inspired job: taking it also opens talk 40 and event 25, the job's
    // discovery (Unit command 32, ShopScreen mode 57).
    public int turns;
    public boolean unlocked;
    /**
     * The event shown the first time someone takes this job in the shop (Unit command 32, after
     * the fitting room changed a customer's job; GameState.isAvailable tells whether it was shown).
     * job.txt field 24; -1 (none) when the row has no such field.
     */
    public int eventId;
    // Characters who ever took this job; only grows (Character.setFacility).
    public int assignCount;
    // Characters holding this job now; moves with Character.setFacility.
    public int memberCount;

    public CharacterStats() {
        this.enabled = true;
        this.eventId = -1;
    }

    public CharacterStats(String str) {
        this.enabled = true;
        // Fields 0 to 23 must all be present and numeric where parsed, otherwise the index lookup
        // or Integer.parseInt throws and no object is built.
        String[] lines = ralrarex.android.util.StringUtil.split(str, "\t", true);
        this.index = Integer.parseInt(lines[0]);
        this.name = lines[1];
        this.description = lines[2];
        this.price = Integer.parseInt(lines[3]);
        this.cost = Integer.parseInt(lines[4]);
        this.duration = Integer.parseInt(lines[5]);
        this.power = Integer.parseInt(lines[6]);
        this.speed = Integer.parseInt(lines[7]);
        this.hp = Integer.parseInt(lines[8]);
        this.attack = Integer.parseInt(lines[9]);
        this.defense = Integer.parseInt(lines[10]);
        this.magic = Integer.parseInt(lines[11]);
        this.stamina = Integer.parseInt(lines[12]);
        this.agility = Integer.parseInt(lines[13]);
        this.critical = Integer.parseInt(lines[14]);
        this.range = Integer.parseInt(lines[15]);
        // Only the value 1 counts as hidden; any other number reads as false.
        this.hidden = Integer.parseInt(lines[16]) == 1;
        this.weight = Integer.parseInt(lines[17]);
        this.level = Integer.parseInt(lines[18]);
        this.maxCount = Integer.parseInt(lines[19]);
        this.slots = Integer.parseInt(lines[20]);
        // Field 21 is a comma-separated id list; each entry must parse as an integer.
        String[] specialLines = ralrarex.android.util.StringUtil.split(lines[21], ",", true);
        this.skillIds = new int[specialLines.length];
        for (int i = 0; i < specialLines.length; ++i) {
            this.skillIds[i] = Integer.parseInt(specialLines[i]);
        }
        this.cooldown = Integer.parseInt(lines[22]);
        this.turns = Integer.parseInt(lines[23]);
        this.eventId = lines.length > 24 ? Integer.parseInt(lines[24]) : -1;
        // Starts unlocked exactly when the row is marked hidden.
        this.unlocked = this.hidden;
    }
}
