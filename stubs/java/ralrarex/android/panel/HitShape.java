package ralrarex.android.panel;

/**
 * Stand-in for the maker's touch shapes (ralrarex.android.panel.HitShape): shape 0 is the
 * area's rectangle, shape 1 the ellipse inside it.
 */
public final class HitShape {

  private static final HitShape[] SHAPES = {new HitShape(0), new HitShape(1)};
  public final int kind;

  private HitShape(int kind) {
    this.kind = kind;
  }

  public static HitShape get(int kind) {
    return SHAPES[kind];
  }

  public boolean contains(float px, float py, int x, int y, int w, int h) {
    if (px < x || py < y || px >= x + w || py >= y + h) {
      return false;
    }
    if (kind == 0) {
      return true;
    }
    float dx = (px - x - w / 2.0f) / (w / 2.0f);
    float dy = (py - y - h / 2.0f) / (h / 2.0f);
    return dx * dx + dy * dy <= 1.0f;
  }
}
