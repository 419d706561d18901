package ralrarex.android.ui;

import java.io.IOException;
import ralrarex.android.io.Assets;

/** Stand-in for the maker's loaded resource (ralrarex.android.ui.Asset): a named file's bytes. */
public class Asset {

  public final String name;
  public final byte[] data;

  private Asset(String name, byte[] data) {
    this.name = name;
    this.data = data;
  }

  /** The resource of that name, or null where there is none. */
  public static Asset load(String name) {
    try {
      return new Asset(name, Assets.load(name));
    } catch (IOException e) {
      return null;
    }
  }
}
