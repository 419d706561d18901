package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Stand-in for the maker's drawing surface (ralrarex.android.ui.Graphics), drawing for real on an
 * android.graphics.Canvas. Coordinates are design units: a point (x, y) lands on the canvas at
 * base + (origin + translate + (x, y)) * scale / 100, where the base is the pixel corner of the
 * panel being drawn and the origin a design-unit offset a scene sets. A clip is taken in the
 * coordinates in force when it is set. Text anchors: 1 left, 2 centre, 4 right; 16 top, 32 middle, 64 bottom
 * (left and top when none is given).
 */
public class Graphics {

  private final Canvas canvas;
  private final Paint paint = new Paint();
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Font font = new Font();
  private int color = 0xFF000000;
  private int alpha = 255;
  private int baseX;
  private int baseY;
  private int originX;
  private int originY;
  private int translateX;
  private int translateY;
  private int scale = 100;
  private RectF clip;
  private final java.util.Vector<RectF> clips = new java.util.Vector<RectF>();

  public Graphics(Canvas canvas) {
    this.canvas = canvas;
    canvas.save();
  }

  public Graphics(Bitmap bitmap) {
    this(new Canvas(bitmap));
  }

  public Canvas getCanvas() {
    return canvas;
  }

  public static int rgb(int r, int g, int b) {
    return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
  }

  /** The pixel corner of the panel being drawn. */
  public void setBase(int x, int y) {
    baseX = x;
    baseY = y;
    apply();
  }

  /** A design-unit offset under the translation, kept until reset. */
  public void setOrigin(int x, int y) {
    originX = x;
    originY = y;
    apply();
  }

  public int getOriginX() {
    return originX;
  }

  public int getOriginY() {
    return originY;
  }

  public void setColor(int rgb) {
    color = 0xFF000000 | (rgb & 0xFFFFFF);
  }

  public void setColor(int r, int g, int b) {
    setColor(rgb(r, g, b));
  }

  public int getColor() {
    return color & 0xFFFFFF;
  }

  /**
   * What follows is drawn with opacity a of 255 over what is there (the destination keeps the
   * rest); (0, 255, 0) draws opaque again.
   */
  public void setBlend(int mode, int a, int b) {
    alpha = Math.max(0, Math.min(255, a));
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public void setTranslate(int x, int y) {
    translateX = x;
    translateY = y;
    apply();
  }

  public int getTranslateX() {
    return translateX;
  }

  public int getTranslateY() {
    return translateY;
  }

  public void setScale(int percent) {
    scale = percent;
    apply();
  }

  public int getScale() {
    return scale;
  }

  public void setClip(float x, float y, float w, float h) {
    float s = scale / 100.0f;
    float left = baseX + (originX + translateX + x) * s;
    float top = baseY + (originY + translateY + y) * s;
    clip = new RectF(left, top, left + w * s, top + h * s);
    apply();
  }

  /** Narrows the clip to the rectangle within it, until restoreClip. */
  public void clipRect(int x, int y, int w, int h) {
    RectF outer = clip;
    clips.addElement(outer);
    setClip(x, y, w, h);
    if (outer != null && !clip.intersect(outer)) {
      clip.setEmpty();
    }
    apply();
  }

  /** Goes back to the clip before the last clipRect. */
  public void restoreClip() {
    clip = clips.isEmpty() ? null : clips.remove(clips.size() - 1);
    apply();
  }

  /** Lets go of the canvas's saved states; the graphics is not drawn with again. */
  public void dispose() {
    canvas.restoreToCount(1);
  }

  public void clearClip() {
    clip = null;
    apply();
  }

  /** Back to the state of a new frame: no origin, translation, clip or blend, scale 100. */
  public void reset() {
    originX = 0;
    originY = 0;
    translateX = 0;
    translateY = 0;
    scale = 100;
    clip = null;
    alpha = 255;
    apply();
  }

  private void apply() {
    canvas.restore();
    canvas.save();
    if (clip != null) {
      canvas.clipRect(clip);
    }
    Matrix matrix = new Matrix();
    matrix.setTranslate(baseX, baseY);
    matrix.preScale(scale / 100.0f, scale / 100.0f);
    matrix.preTranslate(originX + translateX, originY + translateY);
    canvas.concat(matrix);
  }

  private Paint fill() {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    paint.setAlpha(alpha);
    return paint;
  }

  public void fillRect(float x, float y, float w, float h) {
    canvas.drawRect(x, y, x + w, y + h, fill());
  }

  public void drawRect(float x, float y, float w, float h) {
    Paint p = fill();
    p.setStyle(Paint.Style.STROKE);
    canvas.drawRect(x, y, x + w, y + h, p);
  }

  /** A filled rectangle with rounded corners. */
  public void fillRoundRect(float x, float y, float w, float h) {
    canvas.drawRoundRect(new RectF(x, y, x + w, y + h), 4, 4, fill());
  }

  public int getFontHeight() {
    return font.getHeight();
  }

  /** A line with colour markup, in the current colour where none is given. */
  public void drawTextMarkup(String text, int x, int y, int anchor) {
    TextBox.drawRich(this, text, x, y, getColor(), anchor);
  }

  /** A number as text. */
  public void drawNumber(long value, float x, float y) {
    drawString(String.valueOf(value), x, y);
  }

  /** An image centred across the 240-wide design, its top at y. */
  public void drawSprite(Sprite image, int y) {
    if (image != null) {
      drawImage(image, (240 - image.getWidth()) / 2.0f, y);
    }
  }

  public void drawLine(float x1, float y1, float x2, float y2) {
    canvas.drawLine(x1, y1, x2, y2, fill());
  }

  public void drawString(String text, float x, float y) {
    drawString(text, x, y, 0);
  }

  public void drawString(String text, float x, float y, int anchor) {
    textPaint.setColor(color);
    textPaint.setAlpha(alpha);
    textPaint.setTextSize(font.getSize());
    float width = textPaint.measureText(text);
    if ((anchor & 2) != 0) {
      x -= width / 2;
    } else if ((anchor & 4) != 0) {
      x -= width;
    }
    Paint.FontMetrics metrics = textPaint.getFontMetrics();
    if ((anchor & 32) != 0) {
      y -= (metrics.ascent + metrics.descent) / 2;
    } else if ((anchor & 64) != 0) {
      y -= metrics.descent;
    } else {
      y -= metrics.ascent;
    }
    canvas.drawText(text, x, y, textPaint);
  }

  /** Draws the w x h region of image at (sx, sy) at (dx, dy) in its own size. */
  public void drawRegion(Sprite image, float dx, float dy, int sx, int sy, int w, int h) {
    drawRegion(image, dx, dy, w, h, sx, sy, w, h);
  }

  /**
   * Text in a style: its size, drawn shifted by the style's offset.
   */
  public void drawStyledText(TextStyle style, String text, float x, float y, int anchor) {
    Font saved = font;
    Font sized = new Font();
    sized.setSize(style.size);
    font = sized;
    drawString(text, x + style.dx, y + style.dy, anchor);
    font = saved;
  }

  /** Text in a style and a colour. */
  public void drawStyledText(TextStyle style, String text, float x, float y, int rgb, int anchor) {
    int saved = getColor();
    setColor(rgb);
    drawStyledText(style, text, x, y, anchor);
    setColor(saved);
  }

  /** Draws the sw x sh region of image at (sx, sy) stretched to w x h at (dx, dy). */
  public void drawRegion(Sprite image, float dx, float dy, float w, float h, int sx, int sy, int sw, int sh) {
    if (image == null || image.getBitmap() == null) {
      return;
    }
    Paint p = new Paint();
    p.setAlpha(alpha);
    canvas.drawBitmap(image.getBitmap(), new Rect(sx, sy, sx + sw, sy + sh), new RectF(dx, dy, dx + w, dy + h), p);
  }

  public void drawImage(Sprite image, float x, float y, float w, float h, int sx, int sy, int sw, int sh) {
    drawRegion(image, x, y, w, h, sx, sy, sw, sh);
  }

  public void drawImage(Sprite image, float x, float y) {
    if (image != null) {
      drawRegion(image, x, y, image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight());
    }
  }
}
