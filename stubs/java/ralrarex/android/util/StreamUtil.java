package ralrarex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the maker's stream helpers (ralrarex.android.util.StreamUtil): big-endian ints,
 * shorts, longs, booleans and strings, as java.io.DataOutput writes them. The read side throws no
 * checked exception, as its callers expect: a stream that ends early or fails fails as an
 * IllegalStateException. Writing throws none either, since some save code declares none.
 */
public final class StreamUtil {

  private StreamUtil() {
  }

  private static DataInputStream in(InputStream in) {
    return in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
  }

  private static DataOutputStream out(OutputStream out) {
    return out instanceof DataOutputStream ? (DataOutputStream) out : new DataOutputStream(out);
  }

  public static int readInt(InputStream in) {
    try {
      return in(in).readInt();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static short readShort(InputStream in) {
    try {
      return in(in).readShort();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static long readLong(InputStream in) {
    try {
      return in(in).readLong();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static boolean readBoolean(InputStream in) {
    try {
      return in(in).readBoolean();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static String readString(InputStream in) {
    try {
      return in(in).readUTF();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Reads one signed byte. */
  public static int readByte(InputStream in) {
    try {
      return in(in).readByte();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Reads exactly count bytes. */
  public static byte[] readBytes(InputStream in, int count) {
    byte[] bytes = new byte[count];
    try {
      in(in).readFully(bytes);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes;
  }

  /** Reads the stream to its end. */
  public static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int count;
    while ((count = in.read(buffer)) != -1) {
      bytes.write(buffer, 0, count);
    }
    return bytes.toByteArray();
  }

  public static void writeInt(OutputStream out, int value) {
    try {
      out(out).writeInt(value);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void writeShort(OutputStream out, short value) {
    try {
      out(out).writeShort(value);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void writeShort(OutputStream out, int value) {
    try {
      out(out).writeShort(value);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void writeLong(OutputStream out, long value) {
    try {
      out(out).writeLong(value);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void writeBoolean(OutputStream out, boolean value) {
    try {
      out(out).writeBoolean(value);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Writes a float as the int of its bits, as readInt and Float.intBitsToFloat read it back. */
  public static void writeFloat(OutputStream out, float value) {
    writeInt(out, Float.floatToIntBits(value));
  }

  public static void write(OutputStream out, int value) {
    writeInt(out, value);
  }

  public static void write(OutputStream out, short value) {
    writeShort(out, value);
  }

  public static void write(OutputStream out, String value) {
    try {
      out(out).writeUTF(value);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
