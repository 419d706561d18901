/*
 * Static helpers for two kinds of object array. Fixed-capacity arrays carry a separate live count,
 * and clear, put and remove return the updated count. Exact-length typed arrays are replaced with
 * a copy one slot longer or shorter. Every lookup compares by identity (==), not equals.
 */
package game.unit;

public final class ArrayUtils
{
	/**
	 * Nulls the first count slots and returns 0, which is the new count for the caller to store.
	 */
	public static int clear(Object[] array, int count)
	{
		for(int index = 0; index < count; ++index)
		{
			array[index] = null;
		}

		return 0;
	}

	public static int indexOf(Object[] array, Object value)
	{
		int index;
		for(index = 0; index < array.length; ++index)
		{
			if(array[index] == value)
			{
				return index;
			}
		}

		index = -1;
		return index;
	}

	/**
	 * Returns index + 1, so count = put(array, value, count) appends and advances the count in one
	 * step.
	 */
	public static int put(Object[] array, Object value, int index)
	{
		array[index] = value;
		return index + 1;
	}

	public static int[] prepend(int[] array, int value)
	{
		if(array.length < 0)
		{
			return array;
		}

		int[] result = new int[array.length + 1];
		result[0] = value;

		for(int index = 0; index < array.length; ++index)
		{
			result[index + 1] = array[index];
		}

		return result;
	}

	public static Unit[] appendUnit(Unit[] array, Unit value)
	{
		return (Unit[])append(array, new Unit[array.length + 1], value);
	}

	public static Cell[] appendItem(Cell[] array, Cell value)
	{
		return (Cell[])append(array, new Cell[array.length + 1], value);
	}

	public static Segment[] appendNode(Segment[] array, Segment value)
	{
		return (Segment[])append(array, new Segment[array.length + 1], value);
	}

	public static RouteNode[] appendLink(RouteNode[] array, RouteNode value)
	{
		return (RouteNode[])append(array, new RouteNode[array.length + 1], value);
	}

	/**
	 * Callers size target one longer than source; the elements are copied to the front and value
	 * goes in the last slot, so [a, b] plus c gives [a, b, c].
	 */
	private static Object[] append(Object[] source, Object[] target, Object value)
	{
		for(int index = 0; index < source.length; ++index)
		{
			target[index] = source[index];
		}

		target[target.length - 1] = value;
		return target;
	}

	// Removes value from the first count slots, shifting the rest down; returns the new count.
	public static int remove(Object[] array, Object value, int count)
	{
		// indexOf scans the whole array, not just the first count slots; when value is absent the
		// count comes back unchanged.
		int found = indexOf(array, value);
		if(found != -1)
		{
			for(int index = found; index + 1 < count; ++index)
			{
				array[index] = array[index + 1];
			}

			--count;
			array[count] = null;
		}

		return count;
	}

	public static Unit[] removeUnit(Unit[] array, Unit value)
	{
		if(array.length == 0)
		{
			return array;
		}
		else
		{
			Unit[] result = new Unit[array.length - 1];
			return (Unit[])removeFrom(array, result, value);
		}
	}

	public static Segment[] removeNode(Segment[] array, Segment value)
	{
		Segment[] result = new Segment[array.length - 1];
		return (Segment[])removeFrom(array, result, value);
	}

	private static Object[] removeFrom(Object[] source, Object[] target, Object value)
	{
		// When value is absent, the untouched source is returned and the prepared target is
		// discarded; otherwise each element that isn't value is copied to target in order.
		int found = indexOf(source, value);
		int next;
		if(found != -1)
		{
			next = 0;

			for(int index = 0; index < source.length; ++index)
			{
				if(source[index] != value)
				{
					target[next] = source[index];
					++next;
				}
			}

			source = target;
		}

		return source;
	}
}
