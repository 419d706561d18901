package game.unit;

public final class Board
{
}
