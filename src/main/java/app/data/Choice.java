/*
 * Record of one option tied to the GameState it belongs to; kind starts at 1, text empty, and
 * cost, limit, bound and margin at Integer.MAX_VALUE.
 */
package app.data;

public final class Choice
{
    final GameState owner;
    public int index;
    public int kind;
    public String text;
    public int cost;
    public int limit;
    public int bound;
    public int margin;

    public Choice(GameState state)
    {
        owner = state;
        kind = 1;
        text = "";
        cost = 0x7fffffff;
        limit = 0x7fffffff;
        bound = 0x7fffffff;
        margin = 0x7fffffff;
    }
}
