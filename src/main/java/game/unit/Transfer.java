/*
 * Holds an amount and a delay from an owner, this package's Unit, to a target of game.data.Unit;
 * owner cannot be reassigned.
 */
package game.unit;

public final class Transfer
{
	final Unit owner;
	public game.data.Unit target;
	public int amount;
	public int delay;

	public Transfer(Unit owner, game.data.Unit target, int amount, int delay)
	{
		this.owner = owner;
		this.target = target;
		this.amount = amount;
		this.delay = delay;
	}
}
