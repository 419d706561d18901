package ralrarex.android.view;

import ralrarex.android.ui.Graphics;

/**
 * Stand-in for the maker's screen component (ralrarex.android.view.Component): a rectangle on
 * the screen in pixels, with the scale in percent at which its design units are drawn.
 */
public abstract class Component {

  private int x;
  private int y;
  private int width;
  private int height;
  private int scale = 100;
  private boolean visible = true;

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getScale() {
    return scale;
  }

  public void setScale(int scale) {
    this.scale = scale;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public boolean isVisible() {
    return visible && width > 0 && height > 0;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean contains(int px, int py) {
    return px >= x && py >= y && px < x + width && py < y + height;
  }

  public void update() {
  }

  public abstract void draw(Graphics g);

  public void drawForeground(Graphics g) {
  }
}
