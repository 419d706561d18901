package ralrarex.android.g;

import java.util.Vector;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;

/**
 * Stand-in for the maker's form (ralrarex.android.g.Form): items one under another, shown over
 * the game while its owner keeps calling update(). Up and down move the cursor between the items
 * that take it; typed characters edit the text field under the cursor (delete removes the last
 * one); select or a touch on a button calls onButtonPressed(button, 1).
 */
public abstract class Form {

  private final Vector<Item> items = new Vector<Item>();
  private final Vector<Object> input = new Vector<Object>();
  private int cursor = -1;
  private long shownAt;

  public void append(Item item) {
    items.addElement(item);
    if (cursor < 0 && item.isFocusable()) {
      cursor = items.size() - 1;
    }
  }

  public Item getFocused() {
    return cursor < 0 ? null : items.elementAt(cursor);
  }

  /** Called with event 1 when a button is pressed. */
  public abstract void onButtonPressed(Item item, int event);

  /** Takes a key mask, a typed text (String) or a touched item (Item) from the screen. */
  public void post(Object event) {
    synchronized (input) {
      input.addElement(event);
    }
  }

  /** Whether the form was updated within the last half second, and so is on screen. */
  public boolean isShown() {
    return System.currentTimeMillis() - shownAt < 500;
  }

  /** Shows the form and handles what was put in since the last update. */
  public void update() {
    shownAt = System.currentTimeMillis();
    Screen.getInstance().showForm(this);
    while (true) {
      Object event;
      synchronized (input) {
        if (input.isEmpty()) {
          return;
        }
        event = input.remove(0);
      }
      handle(event);
    }
  }

  private void handle(Object event) {
    Item focused = getFocused();
    if (event instanceof Item) {
      cursor = items.indexOf(event);
      if (event instanceof Button) {
        onButtonPressed((Item) event, 1);
      }
    } else if (event instanceof String) {
      if (focused instanceof TextField) {
        TextField field = (TextField) focused;
        String typed = (String) event;
        if (typed.equals("\b")) {
          if (field.text.length() > 0) {
            field.text = field.text.substring(0, field.text.length() - 1);
          }
        } else {
          field.text = field.text + typed;
        }
      }
    } else {
      int mask = (Integer) event;
      if (mask == 131072 || mask == 524288) {
        int step = mask == 131072 ? -1 : 1;
        for (int i = cursor + step; i >= 0 && i < items.size(); i += step) {
          if (items.elementAt(i).isFocusable()) {
            cursor = i;
            break;
          }
        }
      } else if (mask == 1048576 && focused instanceof Button) {
        onButtonPressed(focused, 1);
      }
    }
  }

  /** The item at a point of a screen of that size in pixels, or null. */
  public Item itemAt(int width, int height, float px, float py) {
    int scale = Math.max(100, Math.min(width, height) * 100 / 240);
    int row = (int) ((py * 100 / scale - 40) / 28);
    return row >= 0 && row < items.size() ? items.elementAt(row) : null;
  }

  public void draw(Graphics g, int width, int height) {
    int scale = Math.max(100, Math.min(width, height) * 100 / 240);
    g.setScale(scale);
    int w = width * 100 / scale;
    g.setColor(230, 236, 248);
    g.fillRect(0, 0, w, height * 100 / scale);
    Font font = new Font();
    font.setSize(12);
    g.setFont(font);
    for (int i = 0; i < items.size(); i++) {
      Item item = items.elementAt(i);
      int y = 40 + i * 28;
      if (item instanceof TextField) {
        g.setColor(i == cursor ? 40 : 120, i == cursor ? 90 : 120, i == cursor ? 200 : 120);
        g.fillRect(10, y, w - 20, 24);
        g.setColor(255, 255, 255);
        g.fillRect(12, y + 2, w - 24, 20);
      } else if (item instanceof Button) {
        g.setColor(i == cursor ? 40 : 90, i == cursor ? 90 : 110, i == cursor ? 200 : 140);
        g.fillRect(w / 2 - 50, y, 100, 24);
      }
      g.setColor(item instanceof Button ? 255 : 0, item instanceof Button ? 255 : 0, item instanceof Button ? 255 : 0);
      g.drawString(item.getText(), item instanceof Button ? w / 2 : 16, y + 12, item instanceof Button ? 34 : 33);
    }
    g.reset();
  }
}
