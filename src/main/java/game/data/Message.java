package game.data;

import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

/**
 * Message row parsed from a tab separated line; selection fields start at -1, meaning nothing is
 * selected.
 */
public final class Message extends GameObject {
    public String text;
    public String altText;
    public int amount;
    public int slot;
    public int kind;
    public boolean removable;
    public boolean removed;
    public boolean locked;
    public int selectedRow;
    public int selectedCol;
    /**
     * Whether the trophy is listed in the trophy room (ShopScreen mode 46; it shows how to win
     * it, altText): every trophy from the start but a removable (secret) one, which starts
     * removed and is listed once won (GameState.checkTrophies).
     */
    public boolean unlocked;

    public Message() {
    }

    public Message(String data) {
        String[] fields = StringUtil.split(data, "\t", true);
        int field = 0;
        index = Integer.parseInt(fields[field++]);
        text = fields[field++];
        altText = fields[field++];
        amount = Integer.parseInt(fields[field++]);
        slot = Integer.parseInt(fields[field++]);
        kind = Integer.parseInt(fields[field++]);
        removable = Integer.parseInt(fields[field++]) == 1;
        // A removable message starts out removed.
        removed = removable;
        unlocked = !removed;
        selectedRow = -1;
        selectedCol = -1;
    }

    // Replaces yen amounts with dollar amounts when dollar display is on.
    private String localize(String text) {
        // Only messages 34 to 37 are rewritten, and only while settings slot 17 is 1; other text
        // is returned unchanged.
        if (game.saveData.values[17] == 1) {
            if (index == 34) {
                text = StringUtil.replace(text, "100\u4e07\u5186", "$10,000");
            } else if (index == 35) {
                text = StringUtil.replace(text, "1000\u4e07\u5186", "$100,000");
            } else if (index == 36) {
                text = StringUtil.replace(text, "1\u5104\u5186", "$1,000,000");
            } else if (index == 37) {
                text = StringUtil.replace(text, "10\u5104\u5186", "$10,000,000");
            }
        }
        return text;
    }

    public final void releaseSlot() {
        // A negative slot means the message holds no slot and nothing is released.
        if (slot >= 0) {
            game.release(slot);
        }
    }

    // Restores the state of the row: not won
    public final void reset() {
        removed = removable;
        unlocked = !removed;
        locked = false;
        selectedRow = -1;
        selectedCol = -1;
    }

    /**
     * Order is selectedRow, selectedCol, locked, removed, unlocked, which must match writeState.
     */
    public final void readState(InputStream inputStream) {
        selectedRow = StreamUtil.readInt(inputStream);
        selectedCol = StreamUtil.readInt(inputStream);
        locked = StreamUtil.readBoolean(inputStream);
        removed = StreamUtil.readBoolean(inputStream);
        unlocked = StreamUtil.readBoolean(inputStream);
    }

    // Writes the trophy's state: when it was won, and whether it is new and listed
    public final void writeState(OutputStream outputStream) {
        StreamUtil.writeInt(outputStream, selectedRow);
        StreamUtil.writeInt(outputStream, selectedCol);
        StreamUtil.writeBoolean(outputStream, locked);
        StreamUtil.writeBoolean(outputStream, removed);
        StreamUtil.writeBoolean(outputStream, unlocked);
    }

    public final String getText() {
        return localize(text);
    }

    public final String getAltText() {
        return localize(altText);
    }
}
