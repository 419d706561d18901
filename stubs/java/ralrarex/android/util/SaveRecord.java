package ralrarex.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the maker's save record (ralrarex.android.util.SaveRecord): numbered ints, longs,
 * texts and byte blocks, written to a stream and read back in the same order.
 */
public class SaveRecord {

  public int[] values;
  public long[] amounts;
  public String[] names;
  public byte[][] blobs;

  public SaveRecord(int values, int amounts, int names, int blobs) {
    this.values = new int[values];
    this.amounts = new long[amounts];
    this.names = new String[names];
    this.blobs = new byte[blobs][];
    for (int i = 0; i < names; i++) {
      this.names[i] = "";
    }
    for (int i = 0; i < blobs; i++) {
      this.blobs[i] = new byte[0];
    }
  }

  public void write(OutputStream out) throws IOException {
    StreamUtil.writeInt(out, values.length);
    for (int i = 0; i < values.length; i++) {
      StreamUtil.writeInt(out, values[i]);
    }
    StreamUtil.writeInt(out, amounts.length);
    for (int i = 0; i < amounts.length; i++) {
      StreamUtil.writeLong(out, amounts[i]);
    }
    StreamUtil.writeInt(out, names.length);
    for (int i = 0; i < names.length; i++) {
      StreamUtil.write(out, names[i] == null ? "" : names[i]);
    }
    StreamUtil.writeInt(out, blobs.length);
    for (int i = 0; i < blobs.length; i++) {
      byte[] blob = blobs[i] == null ? new byte[0] : blobs[i];
      StreamUtil.writeInt(out, blob.length);
      out.write(blob);
    }
  }

  /** Reads what write wrote; a record saved with fewer entries keeps the rest as they are. */
  public void read(InputStream in) {
    int count = StreamUtil.readInt(in);
    for (int i = 0; i < count; i++) {
      int value = StreamUtil.readInt(in);
      if (i < values.length) {
        values[i] = value;
      }
    }
    count = StreamUtil.readInt(in);
    for (int i = 0; i < count; i++) {
      long value = StreamUtil.readLong(in);
      if (i < amounts.length) {
        amounts[i] = value;
      }
    }
    count = StreamUtil.readInt(in);
    for (int i = 0; i < count; i++) {
      String value = StreamUtil.readString(in);
      if (i < names.length) {
        names[i] = value;
      }
    }
    count = StreamUtil.readInt(in);
    for (int i = 0; i < count; i++) {
      byte[] blob = StreamUtil.readBytes(in, StreamUtil.readInt(in));
      if (i < blobs.length) {
        blobs[i] = blob;
      }
    }
  }
}
