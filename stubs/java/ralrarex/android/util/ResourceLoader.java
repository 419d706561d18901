package ralrarex.android.util;

import java.io.IOException;
import java.io.InputStream;
import android.content.res.AssetManager;

/** Stand-in for the maker's resource loader (ralrarex.android.util.ResourceLoader): app assets. */
public class ResourceLoader {

  private final AssetManager assets;

  public ResourceLoader(AssetManager assets) {
    this.assets = assets;
  }

  public InputStream open(String name) throws IOException {
    return assets.open(name);
  }
}
