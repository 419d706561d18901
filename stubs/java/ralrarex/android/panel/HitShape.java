package ralrarex.android.panel;

import java.util.HashMap;

/**
 * Stand-in for the maker's touch-area options (ralrarex.android.panel.HitShape): the shape and
 * the behaviour of an area. Kind 1 is the ellipse inside the area's rectangle, every other kind
 * the rectangle; kind bit 2 keeps the touch while the finger moves away, bit 16 makes a tap
 * confirm at once. A scroll bar carries its values {total, visible[, setting]}, a slider its range;
 * the builders return changed copies and never touch the shared shapes that get(kind) gives.
 */
public final class HitShape {

  private static final HashMap<Integer, HitShape> SHARED = new HashMap<Integer, HitShape>();

  public final int kind;
  /** A scroll bar's {total, visible[, cursor setting]}; null for other areas. */
  public int[] values;
  /** A setting the same tap also sets; 0 for none. */
  public int linkedId;
  /** A slider's range, in the caller's units; width 0 for none. */
  public int rangeStart;
  public int rangeWidth;
  /** Levels between the ends of a slider. */
  public int step;
  /** Hit padding around the drawn rectangle. */
  public int padLeft;
  public int padRight;
  public int padTop;
  public int padBottom;
  /** Where the touch effect starts {x, y, w, h}; null for the area's own rectangle. */
  public int[] rect;

  private HitShape(int kind) {
    this.kind = kind;
  }

  public static HitShape get(int kind) {
    synchronized (SHARED) {
      HitShape shape = SHARED.get(kind);
      if (shape == null) {
        shape = new HitShape(kind);
        SHARED.put(kind, shape);
      }
      return shape;
    }
  }

  /** A scroll bar of that kind over values {total, visible[, cursor setting]}. */
  public static HitShape get(int[] values, int kind) {
    HitShape shape = new HitShape(kind);
    shape.values = values.clone();
    return shape;
  }

  /** A slider over [start, start + width). */
  public static HitShape createRange(int start, int width) {
    HitShape shape = new HitShape(0);
    shape.rangeStart = start;
    shape.rangeWidth = width;
    return shape;
  }

  private HitShape copy() {
    HitShape shape = new HitShape(kind);
    shape.values = values;
    shape.linkedId = linkedId;
    shape.rangeStart = rangeStart;
    shape.rangeWidth = rangeWidth;
    shape.step = step;
    shape.padLeft = padLeft;
    shape.padRight = padRight;
    shape.padTop = padTop;
    shape.padBottom = padBottom;
    shape.rect = rect;
    return shape;
  }

  public HitShape setStep(int step) {
    HitShape shape = copy();
    shape.step = step;
    return shape;
  }

  public HitShape setLinkedId(int linkedId) {
    HitShape shape = copy();
    shape.linkedId = linkedId;
    return shape;
  }

  public HitShape setPadding(int left, int right, int top, int bottom) {
    HitShape shape = copy();
    shape.padLeft = left;
    shape.padRight = right;
    shape.padTop = top;
    shape.padBottom = bottom;
    return shape;
  }

  public HitShape withRect(int[] rect) {
    HitShape shape = copy();
    shape.rect = rect.clone();
    return shape;
  }

  public boolean contains(float px, float py, int x, int y, int w, int h) {
    if (px < x || py < y || px >= x + w || py >= y + h) {
      return false;
    }
    if (kind != 1) {
      return true;
    }
    float dx = (px - x - w / 2.0f) / (w / 2.0f);
    float dy = (py - y - h / 2.0f) / (h / 2.0f);
    return dx * dx + dy * dy <= 1.0f;
  }
}
