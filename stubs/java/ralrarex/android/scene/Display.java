package ralrarex.android.scene;

/** The area a scene draws in, in design units (stand-in for the maker's scene display). */
public class Display {

  private int width = 240;
  private int height = 240;

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
