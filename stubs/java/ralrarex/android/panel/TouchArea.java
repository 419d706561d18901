package ralrarex.android.panel;

import ralrarex.android.view.Animation;

/**
 * Stand-in for the maker's touch area (ralrarex.android.panel.TouchArea): a rectangle a panel
 * registers while it draws, in its design units, with the key mask it stands for. (x, y) is the
 * point that a touch effect starts from; Integer.MAX_VALUE for none.
 */
public class TouchArea implements Animation {

  public final int id;
  public final int keyMask;
  public final int left;
  public final int top;
  public final int width;
  public final int height;
  public final HitShape shape;
  public int x = Integer.MAX_VALUE;
  public int y = Integer.MAX_VALUE;
  /** An arrow's direction (0 up, 1 right, 2 down, 3 left); -1 for other areas. */
  public int direction = -1;

  public TouchArea(int id, int left, int top, int width, int height, int keyMask, HitShape shape) {
    this.id = id;
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    this.keyMask = keyMask;
    this.shape = shape == null ? HitShape.get(0) : shape;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public boolean contains(float px, float py) {
    return shape.contains(px, py, left, top, width, height);
  }

  /** A touch effect lasts 400 ms. */
  @Override
  public int getDuration() {
    return 400;
  }
}
