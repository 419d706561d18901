package ralrarex.android.util;

/** Stand-in for the maker's bit test (ralrarex.android.util.Flags). */
public final class Flags {

  private Flags() {
  }

  /** Whether any bit of mask is set in value. */
  public static boolean isSet(int value, int mask) {
    return (value & mask) != 0;
  }
}
