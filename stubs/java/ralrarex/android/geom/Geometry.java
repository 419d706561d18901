package ralrarex.android.geom;

/** Stand-in for the maker's geometry helpers (ralrarex.android.geom.Geometry). */
public final class Geometry {

  private Geometry() {
  }

  /** Whether the point lies in the rectangle. */
  public static boolean contains(int px, int py, int x, int y, int w, int h) {
    return px >= x && py >= y && px < x + w && py < y + h;
  }
}
