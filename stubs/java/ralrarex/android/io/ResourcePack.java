package ralrarex.android.io;

import java.io.IOException;

/**
 * Stand-in for the maker's resource packs (ralrarex.android.io.ResourcePack). Pack p is the asset
 * folder "pack" + p, entry e its file "e". One pack is open at a time; skip() passes over its
 * next entry and read(e) gives an entry's bytes.
 */
public final class ResourcePack {

  private static ResourcePack current;
  private final int pack;
  private int position;

  private ResourcePack(int pack) {
    this.pack = pack;
  }

  /** Readies the packs before the first one is opened. */
  public static void prepare() {
    current = null;
  }

  public static ResourcePack open(int pack) {
    current = new ResourcePack(pack);
    return current;
  }

  /** Rewinds the open pack to its first entry. */
  public static void reset() {
    if (current != null) {
      current.position = 0;
    }
  }

  /** The packs are read straight from the assets, so nothing is pending. */
  public static void sync() {
  }

  public static void close() {
    current = null;
  }

  public static byte[] readEntry(int pack, int entry) throws IOException {
    return Assets.load(name(pack, entry));
  }

  private static String name(int pack, int entry) {
    return "pack" + pack + "/" + entry;
  }

  public void skip() {
    position++;
  }

  public byte[] read(int entry) throws IOException {
    position = entry + 1;
    return readEntry(pack, entry);
  }
}
