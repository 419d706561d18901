package ralrarex.android.panel;

import java.util.Vector;
import ralrarex.android.ui.Graphics;
import ralrarex.android.view.Component;

/**
 * Stand-in for the maker's touch panel (ralrarex.android.panel.Panel). While it draws, a panel
 * registers its touch areas in design units from its own top-left corner; a touch in pixels is
 * taken back into those units and handed to handleEvent as the area's events.
 */
public abstract class Panel extends Component {

  private Vector<TouchArea> areas = new Vector<TouchArea>();
  private Vector<TouchArea> drawing = new Vector<TouchArea>();
  private TouchArea pressed;

  public boolean isFocusable() {
    return true;
  }

  protected abstract void handleEvent(TouchEvent event);

  public abstract void onDraw(Graphics g);

  public void onHide() {
  }

  /** Whether the area with that id is held down now. */
  public boolean isPressed(int id) {
    return pressed != null && pressed.id == id;
  }

  public TouchArea addTouchArea(int id, int x, int y, int w, int h, int keyMask, HitShape shape) {
    TouchArea area = new TouchArea(id, x, y, w, h, keyMask, shape);
    drawing.addElement(area);
    return area;
  }

  @Override
  public final void draw(Graphics g) {
    drawing = new Vector<TouchArea>();
    onDraw(g);
    areas = drawing;
  }

  /** A held area gets its hold event once a frame (the screen asks each frame). */
  public void hold() {
    if (pressed != null) {
      handleEvent(new TouchEvent(pressed, TouchEvent.HOLD));
    }
  }

  protected float toDesignX(float px) {
    return (px - getX()) * 100.0f / getScale();
  }

  protected float toDesignY(float py) {
    return (py - getY()) * 100.0f / getScale();
  }

  /** The area under a point in pixels; the last one drawn is on top. */
  public TouchArea areaAt(float px, float py) {
    float x = toDesignX(px);
    float y = toDesignY(py);
    for (int i = areas.size() - 1; i >= 0; i--) {
      if (areas.elementAt(i).contains(x, y)) {
        return areas.elementAt(i);
      }
    }
    return null;
  }

  /**
   * A touch in pixels: action 0 down, 1 up, 2 move, 3 cancel (MotionEvent's numbers). Returns
   * whether the panel took it.
   */
  public boolean touch(int action, float px, float py) {
    TouchArea area = areaAt(px, py);
    if (action == 0) {
      if (area == null) {
        return false;
      }
      pressed = area;
      handleEvent(new TouchEvent(area, TouchEvent.DOWN));
      return true;
    }
    if (pressed == null) {
      return false;
    }
    TouchArea was = pressed;
    if (action == 2) {
      if (area == null || area.id != was.id) {
        pressed = null;
        handleEvent(new TouchEvent(was, TouchEvent.CANCEL));
      }
    } else if (action == 1) {
      pressed = null;
      if (area != null && area.id == was.id) {
        handleEvent(new TouchEvent(was, TouchEvent.CLICK));
      }
      handleEvent(new TouchEvent(was, TouchEvent.UP));
    } else {
      pressed = null;
      handleEvent(new TouchEvent(was, TouchEvent.CANCEL));
    }
    return true;
  }
}
