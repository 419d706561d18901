/*
 * Links two RouteNodes in ends, with cost starting at Integer.MAX_VALUE; both constructors share
 * init, so ends always has two slots.
 */
package game.unit;

public final class Segment
{
	public int cost;
	public RouteNode[] ends;
	public int lengthA;
	public int lengthB;

	public Segment()
	{
		this.init();
	}

	public Segment(RouteNode first, RouteNode second)
	{
		this.init();
		this.ends[0] = first;
		this.ends[1] = second;
	}

	private void init()
	{
		this.cost = Integer.MAX_VALUE;
		this.ends = new RouteNode[2];
	}
}
