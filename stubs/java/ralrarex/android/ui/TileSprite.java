package ralrarex.android.ui;

/**
 * One sprite of a Tileset (stand-in for the maker's sprite data): a list of frames, each frame a
 * list of parts of seven shorts {dx, dy, w, h, image, sx, sy}: the w x h region at (sx, sy) of
 * images[image], drawn at (x + dx, y + dy).
 */
public class TileSprite {

  public short[][] frames;
  /** The frame that advance() steps and a draw without a frame shows. */
  public int current;

  public TileSprite(short[][] frames) {
    this.frames = frames;
  }

  public int getFrameCount() {
    return frames.length;
  }

  /** The parts of a frame; a frame the sprite does not have is empty. */
  public short[] getFrame(int frame) {
    return frame >= 0 && frame < frames.length ? frames[frame] : new short[0];
  }

  /** The bounds {x, y, w, h} of frame 0's parts, from the point the sprite is drawn at. */
  public int[] getPattern() {
    short[] parts = getFrame(0);
    if (parts.length < 7) {
      return new int[4];
    }
    int left = Integer.MAX_VALUE;
    int top = Integer.MAX_VALUE;
    int right = Integer.MIN_VALUE;
    int bottom = Integer.MIN_VALUE;
    for (int i = 0; i + 6 < parts.length; i += 7) {
      left = Math.min(left, parts[i]);
      top = Math.min(top, parts[i + 1]);
      right = Math.max(right, parts[i] + parts[i + 2]);
      bottom = Math.max(bottom, parts[i + 1] + parts[i + 3]);
    }
    return new int[] {left, top, right - left, bottom - top};
  }

  public void draw(Graphics g, float x, float y, Sprite[] images, int frame) {
    draw(g, x, y, images, frame, 0);
  }

  /** Draws the current frame. */
  public void draw(Graphics g, float x, float y, Sprite[] images) {
    draw(g, x, y, images, current, 0);
  }

  /** Steps the current frame on, back to the first after the last. */
  public void advance() {
    current = frames.length == 0 ? 0 : (current + 1) % frames.length;
  }

  /** Flip 1 mirrors the frame left to right around x. */
  public void draw(Graphics g, float x, float y, Sprite[] images, int frame, int flip) {
    short[] parts = getFrame(frame);
    for (int i = 0; i + 6 < parts.length; i += 7) {
      Sprite image = images[parts[i + 4]];
      drawPart(g, x, y, image, parts, i, flip);
    }
  }

  /** Draws every part of the frame from the one image given. */
  public void drawWith(Graphics g, float x, float y, Sprite image, int frame) {
    short[] parts = getFrame(frame);
    for (int i = 0; i + 6 < parts.length; i += 7) {
      drawPart(g, x, y, image, parts, i, 0);
    }
  }

  private static void drawPart(Graphics g, float x, float y, Sprite image, short[] parts, int i, int flip) {
    float dx = flip == 1 ? -parts[i] - parts[i + 2] : parts[i];
    g.drawRegion(image, x + dx, y + parts[i + 1], parts[i + 5], parts[i + 6], parts[i + 2], parts[i + 3]);
  }
}
