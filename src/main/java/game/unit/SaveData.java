package game.unit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.m;
import ralrarex.android.util.n;

/**
 * Save slot record; read and write must keep the same field order.
 */
public final class SaveData
{
	public int chapter;
	public int turn;
	public int phase;
	public int markedTurn;
	public int slot;
	public String name;
	public int[] values;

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
		this.markedTurn = -1;
		this.slot = slot;
		this.name = name;
		// A copy of values is kept, so later changes to the caller's array do not reach it.
		this.values = null;
		if(values != null)
		{
			this.values = new int[values.length];
			System.arraycopy(values, 0, this.values, 0, this.values.length);
		}

	}

	public final void read(InputStream stream)
	{
		this.chapter = m.e(stream);
		this.turn = m.e(stream);
		this.phase = m.e(stream);
		this.markedTurn = m.e(stream);
		this.slot = m.e(stream);
		this.name = n.a(m.a(stream));
		// The value count comes before the values; write emits 0 for null, which reads back as an
		// empty array, not null.
		this.values = new int[m.e(stream)];

		for(int index = 0; index < this.values.length; ++index)
		{
			this.values[index] = m.e(stream);
		}

	}

	public final void write(OutputStream stream) throws IOException
	{
		m.a(stream, this.chapter);
		m.a(stream, this.turn);
		m.a(stream, this.phase);
		m.a(stream, this.markedTurn);
		m.a(stream, this.slot);
		// A null name is written as the empty string.
		m.a(stream, this.name == null ? "" : this.name);
		if(this.values == null)
		{
			m.a(stream, 0);
		}
		else
		{
			m.a(stream, this.values.length);

			for(int index = 0; index < this.values.length; ++index)
			{
				m.a(stream, this.values[index]);
			}
		}

	}
}
