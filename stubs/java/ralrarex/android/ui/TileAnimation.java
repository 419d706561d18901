package ralrarex.android.ui;

/**
 * One animation of a Tileset (stand-in for the maker's animation data): frames of parts of eight
 * ints {duration, image, sx, sy, w, h, dx, dy}, with a loop count and a play state (0 stopped,
 * 1 playing) for the sets that are played rather than drawn.
 */
public class TileAnimation {

  public int[][][] frames;
  private int loopCount = 1;
  private int state;

  public TileAnimation(int[][][] frames) {
    this.frames = frames;
  }

  public int[] getFrame(int frame, int part) {
    return frames[frame][part];
  }

  public int getFrameCount() {
    return frames.length;
  }

  /** -1 loops without end. */
  public void setLoopCount(int loopCount) {
    this.loopCount = loopCount;
  }

  public int getLoopCount() {
    return loopCount;
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getState() {
    return state;
  }
}
