package ralrarex.android.panel;

/**
 * Stand-in for the maker's touch event (ralrarex.android.panel.TouchEvent). Actions: 0 down on
 * an area, 5 click (up on the area it went down on), 6 up, 10 left the area or cancelled, 13
 * still held, sent every frame.
 */
public class TouchEvent {

  public static final int DOWN = 0;
  public static final int CLICK = 5;
  public static final int UP = 6;
  public static final int CANCEL = 10;
  public static final int HOLD = 13;

  public final TouchArea area;
  public final int action;
  /** Where the touch is, in the panel's design units. */
  public int x;
  public int y;
  /** The movement since the previous touch event, in design units (set on a move). */
  public float velocityX;
  public float velocityY;

  public TouchEvent(TouchArea area, int action) {
    this.area = area;
    this.action = action;
  }

  public TouchEvent(TouchArea area, int action, int x, int y) {
    this(area, action);
    this.x = x;
    this.y = y;
  }
}
