package ralrarex.android.widget;

import java.util.Vector;

/**
 * Stand-in for the maker's widget manager (ralrarex.android.widget.WidgetManager): the screen's
 * queue of input events, handed on, in the order they came, each time update() runs.
 */
public class WidgetManager {

  private final Vector<Runnable> pending = new Vector<Runnable>();
  private boolean dirty;

  /** Queues work from the input side; update() runs it. */
  public void post(Runnable event) {
    pending.addElement(event);
  }

  public void update() {
    while (!pending.isEmpty()) {
      pending.remove(0).run();
    }
  }

  /** Marks the layout for renewal at the next frame. */
  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public boolean isDirty() {
    return dirty;
  }
}
