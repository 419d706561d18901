package ralrarex.android.ui;

import android.graphics.Paint;

/** Stand-in for the maker's font (ralrarex.android.ui.Font): a text size in design pixels. */
public class Font {

  private int size = 12;

  public void setSize(int size) {
    this.size = size;
  }

  public int getSize() {
    return size;
  }

  public int stringWidth(String text) {
    Paint paint = new Paint();
    paint.setTextSize(size);
    return (int) Math.ceil(paint.measureText(text));
  }

  public int getHeight() {
    return size;
  }
}
