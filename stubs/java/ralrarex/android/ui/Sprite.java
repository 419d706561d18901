package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the maker's image (ralrarex.android.ui.Sprite): an Android Bitmap. */
public class Sprite {

  private Bitmap bitmap;
  /** The animation step of an animated image, counted by advance(). */
  private int frame;

  protected Sprite(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  /** Decodes a PNG from the stream, which is closed. */
  public static Sprite create(InputStream in) throws IOException {
    try {
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      if (bitmap == null) {
        throw new IOException("not an image");
      }
      return new Sprite(bitmap);
    } finally {
      in.close();
    }
  }

  public static Sprite create(byte[] data) throws IOException {
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    if (bitmap == null) {
      throw new IOException("not an image");
    }
    return new Sprite(bitmap);
  }

  /** A blank image to draw into. */
  public static Sprite create(int width, int height) {
    return new Sprite(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
  }

  /** A blank image to draw into, in that pixel format (opaque when alpha is false). */
  public static Sprite create(int width, int height, boolean alpha, Bitmap.Config config) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, config);
    bitmap.setHasAlpha(alpha);
    return new Sprite(bitmap);
  }

  /** Steps an animated image on a frame. */
  public void advance() {
    frame = (frame + 1) % Integer.MAX_VALUE;
  }

  public int getFrame() {
    return frame;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public int getWidth() {
    return bitmap == null ? 0 : bitmap.getWidth();
  }

  public int getHeight() {
    return bitmap == null ? 0 : bitmap.getHeight();
  }

  public Graphics getGraphics() {
    return new Graphics(bitmap);
  }

  public void release() {
    bitmap = null;
  }
}
