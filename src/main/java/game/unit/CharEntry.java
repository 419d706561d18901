/*
 * Links a Stage from the shared GameState's talents table to a one-byte code; host starts as null
 * and code as 1 until set.
 */
package game.unit;

import game.data.Stage;

import java.io.InputStream;

import app.data.GameState;
import ralrarex.android.util.StreamUtil;

public final class CharEntry
{
    private static GameState table;
    public Stage host;
    public int code;
 
    public CharEntry()
    {
        initState();
    }

    public CharEntry(Stage stage)
    {
        initState();
        host = stage;
    }

    private void initState()
    {
        if (table == null)
            table = GameState.getInstance();

        host = null;
        code = 1;
    }

    
    /**
     * Reads two bytes in order: the first indexes talents to pick host, the second becomes code.
     */
    public final void readEntry(InputStream stream)
    {
        byte index = StreamUtil.readBytes(stream, 1)[0];
        host = table.talents[index];
        code = StreamUtil.readBytes(stream, 1)[0];
    }
}
