package game.unit;

public final class Cell
{
}
