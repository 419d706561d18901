package ralrarex.android.io;

import java.io.IOException;
import java.io.InputStream;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.StreamUtil;

/** Stand-in for the maker's resource files (ralrarex.android.io.Assets): the app's assets. */
public final class Assets {

  private Assets() {
  }

  public static InputStream open(String name) throws IOException {
    return IApplication.getInstance().getActivity().getAssets().open(name);
  }

  public static byte[] load(String name) throws IOException {
    InputStream in = open(name);
    try {
      return StreamUtil.readAll(in);
    } finally {
      in.close();
    }
  }
}
