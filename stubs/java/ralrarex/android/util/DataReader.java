package ralrarex.android.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's record reader (ralrarex.android.util.DataReader): a data stream over a
 * save file whose close() throws nothing.
 */
public class DataReader extends DataInputStream {

  public DataReader(InputStream in) {
    super(in);
  }

  @Override
  public void close() {
    try {
      super.close();
    } catch (IOException e) {
      // a file that cannot be closed is left to the system
    }
  }
}
