/*
 * Holds one saved record of chapter, turn, phase, marked turn, slot, name and an int array, and
 * moves it to and from a stream in a field order that read and write share. The numbers default to
 * -1 when unset, except turn and phase, which default to 0.
 */
package game.unit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

public final class SaveData
{
	public int chapter;
	public int turn;
	public int phase;
	public int markedTurn;
	public int slot;
	public String name;
	public int[] values;

	/**
	 * values stays null here; write then stores length 0, and a later read yields an empty array
	 * instead.
	 */
	public SaveData()
	{
		this.chapter = -1;
		this.turn = 0;
		this.phase = 0;
		this.markedTurn = -1;
		this.slot = -1;
		this.name = "";
	}

	public SaveData(int chapter, int turn, int phase, int slot, String name, int[] values)
	{
		this.chapter = chapter;
		this.turn = turn;
		this.phase = phase;
		// markedTurn starts at -1 whatever the other arguments are.
		this.markedTurn = -1;
		this.slot = slot;
		this.name = name;
		this.values = null;
		// The array is copied, so later changes to the caller's array do not reach this record.
		if(values != null)
		{
			this.values = new int[values.length];
			System.arraycopy(values, 0, this.values, 0, this.values.length);
		}

	}

	public final void read(InputStream stream)
	{
		this.chapter = StreamUtil.readInt(stream);
		this.turn = StreamUtil.readInt(stream);
		this.phase = StreamUtil.readInt(stream);
		this.markedTurn = StreamUtil.readInt(stream);
		this.slot = StreamUtil.readInt(stream);
		this.name = StreamUtil.readString(stream);
		// The length prefix sizes the array before its elements are read.
		this.values = new int[StreamUtil.readInt(stream)];

		for(int index = 0; index < this.values.length; ++index)
		{
			this.values[index] = StreamUtil.readInt(stream);
		}

	}

	public final void write(OutputStream stream) throws IOException
	{
		StreamUtil.write(stream, this.chapter);
		StreamUtil.write(stream, this.turn);
		StreamUtil.write(stream, this.phase);
		StreamUtil.write(stream, this.markedTurn);
		StreamUtil.write(stream, this.slot);
		// A null name is written as an empty string and null values as length 0, so a round trip
		// gives non-null fields.
		StreamUtil.write(stream, this.name == null ? "" : this.name);
		if(this.values == null)
		{
			StreamUtil.write(stream, 0);
		}
		else
		{
			StreamUtil.write(stream, this.values.length);

			for(int index = 0; index < this.values.length; ++index)
			{
				StreamUtil.write(stream, this.values[index]);
			}
		}

	}
}
