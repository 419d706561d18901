package ralrarex.android.ui;

/**
 * Stand-in for the maker's draw batching (ralrarex.android.ui.Frame). Drawing goes straight to
 * the canvas here, in the order it is called, so a batch needs no flushing; only its nesting is
 * kept.
 */
public final class Frame {

  private static int depth;

  private Frame() {
  }

  public static void begin() {
    depth++;
  }

  public static void end() {
    if (depth > 0) {
      depth--;
    }
  }

  public static boolean isBatching() {
    return depth > 0;
  }
}
