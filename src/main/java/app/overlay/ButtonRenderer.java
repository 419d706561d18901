package app.overlay;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import app.data.GameState;
import app.shop.GameLoop;
import ralrarex.android.panel.HitShape;
import ralrarex.android.panel.Panel;
import ralrarex.android.panel.TouchArea;
import ralrarex.android.panel.TouchEvent;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.TileSprite;
import ralrarex.android.util.DataReader;
import ralrarex.android.util.StreamUtil;

/**
 * The top panel of the game screen: it draws the open scenes, from the bottom of the stack to the
 * top, and holds the touch areas, arrows and buttons that the top scene registers while it draws.
 *
 * <p>A touch on one of those areas goes to the top scene's {@code enterCell(TouchEvent)} with the
 * event's x and y in the panel's design units. The scene answers true to let the area do its own
 * action, false when it took the touch itself. The own action of an area follows its value:
 * <ul>
 * <li>an arrow (drawn by {@link #drawArrow}) holds the key {@code 1 << id} down from the touch
 * until the finger lets go, as the keypad's arrow buttons do (ids 16 left, 17 up, 18 right, 19
 * down);</li>
 * <li>a scroll bar (an area whose shape carries {total, visible[, cursor key]}) sets the scene's
 * scroll offset (its value) as the finger drags, and keeps the cursor (the third value) inside the
 * rows shown;</li>
 * <li>a slider (a shape with a range) sets the scene's value from the finger's x;</li>
 * <li>any other area acts on a tap: value 0 clicks the select key; a value with a setting in its
 * upper 16 bits sets that setting of the scene to the signed lower 16 bits
 * ({@code scene.setSetting(value, (short) value)}); buttons, menu rows and shapes of kind bit 16
 * then click the select key at once, list rows and cells click it when they already hold the
 * value (a second tap on the chosen row confirms it); a shape's linked id is set first in the same
 * way.</li>
 * </ul>
 * Besides the panel's own events (0 down, 5 click, 6 up, 10 cancel, 13 hold) the scene gets
 * {@link #PRESS} when an area fires (an arrow when it goes down, others when tapped) and
 * {@link #MOVE} each time the finger moves while it holds an area, with velocityX and velocityY
 * set to the movement since the touch event before (a fling is a large one).
 */
public final class ButtonRenderer extends Panel {

  /** The action sent to the scene when an area fires: an arrow going down, another area tapped. */
  public static final int PRESS = 1;
  /** The action sent to the scene when the finger moves while it holds an area. */
  public static final int MOVE = 8;

  /** The version of this panel's part of system.dat. */
  private static final int VERSION = 1;
  /** The select key. */
  private static final int SELECT = 1048576;
  /** Extra width each side of a scroll bar's touch area, in design units (bars are 3-4 wide). */
  private static final int BAR_MARGIN = 6;
  /** Kind bit of a shape: the area keeps the touch while the finger moves away (the map). */
  private static final int KEEPS_TOUCH = 2;
  /** Kind bit of a shape: a tap on the area confirms (select) at once. */
  private static final int CONFIRMS = 16;

  private static ButtonRenderer instance;

  /** One area registered by the top scene, with what its own action needs. */
  private static final class Entry {
    TouchArea area;
    HitShape shape;
    /** Its rectangle without padding, in the panel's design units. */
    int x;
    int y;
    int w;
    int h;
    /** Where the caller's point (0, 0) lands, and the design units of one of the caller's. */
    float offsetX;
    float offsetY;
    float scale;
    /** The arrow's sprite; null for areas that are not arrows. */
    TileSprite sprite;
    /** True for a panel-wide area that clicks the key in its value. */
    boolean key;
  }

  /** The areas of the frame being drawn; null while no scene that takes touches is drawing. */
  private Vector<Entry> building;
  /** The areas of the last frame drawn, which touches are tried on (the last one is on top). */
  private Vector<Entry> shown = new Vector<Entry>();
  /** The panel's size in design units, as of the last frame. */
  private int designWidth = 240;
  private int designHeight = 240;

  /** The area the finger holds, from its down event to its up or cancel. */
  private Entry held;
  /** The key an arrow holds down, 0 for none. */
  private int heldKey;
  /** The last touch point, in design units. */
  private float touchX;
  private float touchY;
  /** The movement of the last touch event, in design units. */
  private float velocityX;
  private float velocityY;
  /** A scroll bar's drag: the finger's y and the offset it started from. */
  private float scrollY;
  private int scrollOffset;

  private ButtonRenderer() {
  }

  public static ButtonRenderer getInstance() {
    if (instance == null) {
      instance = new ButtonRenderer();
    }
    return instance;
  }

  // ---------------------------------------------------------------------------------------------
  // Drawing

  /**
   * Draws every open scene, the bottom one first, each in this panel's area and scale; a scene
   * under a dialog stays visible (each scene decides itself whether it draws). Only the top
   * scene's touch areas are kept, since touches go to it.
   */
  @Override
  public void onDraw(Graphics g) {
    GameLoop loop = GameLoop.getInstance();
    designWidth = getWidth() * 100 / getScale();
    designHeight = getHeight() * 100 / getScale();
    Scene.getDisplay().setSize(designWidth, designHeight);
    Vector<Entry> frame = new Vector<Entry>();
    try {
      int count = loop.getStateCount();
      for (int i = 0; i < count; i++) {
        Scene scene = loop.getState(i);
        g.reset();
        g.setBase(getX(), getY());
        g.setScale(getScale());
        g.setClip(0.0f, 0.0f, designWidth, designHeight);
        building = i == count - 1 ? frame : null;
        scene.draw(g);
      }
    } finally {
      building = null;
      shown = frame;
      // The next panel draws from the screen's corner again.
      g.reset();
      g.setBase(0, 0);
    }
  }

  /**
   * Registers a touch area of the top scene, in the coordinates g is drawing in (its origin,
   * translation and scale included).
   *
   * @param type the area's kind, which the scene sees as {@code area.id} (17 the map, 11 a list
   *     row, 12 and 24 scroll bars, ...)
   * @param value what the area stands for (a setting with its value, a key; 0 the select key),
   *     which the scene sees as {@code area.keyMask}
   * @param shape its shape and options (null a plain rectangle)
   */
  public static TouchArea addTouchArea(Graphics g, int type, int x, int y, int w, int h, int value,
      HitShape shape) {
    Entry entry = getInstance().register(g, type, x, y, w, h, value, shape, null);
    return entry == null ? null : entry.area;
  }

  /** A plain rectangle: {@link #addTouchArea(Graphics, int, int, int, int, int, int, HitShape)}. */
  public static TouchArea addTouchArea(Graphics g, int type, int x, int y, int w, int h, int value) {
    return addTouchArea(g, type, x, y, w, h, value, null);
  }

  /**
   * Draws frame {@code dir} of an arrow sprite (of imageSetMain) at (x, y) and registers the
   * frame's area, which holds the key {@code 1 << id} down while it is touched.
   *
   * @param dir 0 up, 1 right, 2 down, 3 left (the sprite's frame; the area's direction)
   * @param id the key's bit: 16 left, 17 up, 18 right, 19 down (the area's value)
   */
  public static void drawArrow(Graphics g, int type, int x, int y, TileSprite sprite, int dir, int id) {
    drawArrow(g, type, x, y, sprite, dir, id, null);
  }

  /** {@link #drawArrow(Graphics, int, int, int, TileSprite, int, int)} with a shape (padding). */
  public static void drawArrow(Graphics g, int type, int x, int y, TileSprite sprite, int dir, int id,
      HitShape shape) {
    sprite.draw(g, x, y, GameState.getInstance().imageSetMain.images, dir);
    // The area is the frame's bounds: parts of {dx, dy, w, h, image, sx, sy}.
    short[] parts = sprite.getFrame(dir);
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    for (int i = 0; i + 6 < parts.length; i += 7) {
      if (i == 0 || parts[i] < left) {
        left = parts[i];
      }
      if (i == 0 || parts[i + 1] < top) {
        top = parts[i + 1];
      }
      if (i == 0 || parts[i] + parts[i + 2] > right) {
        right = parts[i] + parts[i + 2];
      }
      if (i == 0 || parts[i + 1] + parts[i + 3] > bottom) {
        bottom = parts[i + 1] + parts[i + 3];
      }
    }
    ButtonRenderer panel = getInstance();
    Entry entry = panel.register(g, type, x + left, y + top, right - left, bottom - top, id, shape, sprite);
    if (entry != null) {
      entry.area.direction = dir;
      // Effects start from the point the arrow is drawn at.
      entry.area.setPosition(Math.round(entry.offsetX + x * entry.scale),
          Math.round(entry.offsetY + y * entry.scale));
    }
  }

  /**
   * Makes the whole panel a button of that kind from here on (the areas the scene registers after
   * it lie over it): a tap clicks the select key. A dialog shows it with its only button ("OK",
   * "close"), so any tap closes the dialog; the map shows it while a message covers it.
   */
  public static void enable(int mode) {
    getInstance().registerKey(mode, SELECT, null, false);
  }

  /**
   * Makes the rest of the panel, under every area the scene registers, click the key
   * {@code 1 << key}: with 22, the right soft key, a tap beside a menu closes it.
   */
  public static void addKey(int key, HitShape shape) {
    getInstance().registerKey(key, 1 << key, shape, true);
  }

  /** Drops every area registered in the frame being drawn (a scene that has just changed). */
  public void cancel() {
    if (building != null) {
      building.removeAllElements();
    }
  }

  /**
   * The scene moved its list itself: a scroll bar being dragged goes on from the scene's offset
   * as it is now and the finger's point as it is now.
   */
  public static void resetScroll() {
    ButtonRenderer panel = getInstance();
    Scene top = GameLoop.getInstance().getCurrentScene();
    if (panel.held != null && panel.held.shape.values != null && top != null) {
      panel.scrollOffset = top.getSetting(panel.held.area.keyMask, 0);
      panel.scrollY = panel.touchY;
    }
  }

  /** The area of that kind and value among those shown, null if there is none. */
  public TouchArea findComponent(int type, int value) {
    for (int i = shown.size() - 1; i >= 0; i--) {
      TouchArea area = shown.elementAt(i).area;
      if (area.id == type && area.keyMask == value) {
        return area;
      }
    }
    return null;
  }

  /**
   * Starts a touch effect on this panel at (x, y) in design units, which lasts as long as the area
   * shows its touch (see Particle's types). For a ghost image (type 0) frame is the frame of the
   * area's arrow sprite to show, whose first part gives the image; -1 for none.
   *
   * @return the effect, whose speed and payload the caller may still set
   */
  public Particle addEffect(int type, int x, int y, int frame, TouchArea area) {
    Object payload = null;
    float px = x;
    float py = y;
    if (type == Particle.BLDG_BUILD && frame >= 0) {
      GameState state = GameState.getInstance();
      // The arrows of the shop's pages are imageSetMain's sprite 4.
      Entry entry = held != null && held.area == area ? held : find(area);
      TileSprite sprite = entry != null && entry.sprite != null ? entry.sprite : state.imageSetMain.sprites[4];
      short[] parts = sprite.getFrame(frame);
      if (parts.length >= 7) {
        // {w, h, source x, source y, source w, source h}, as GameScene draws the ghost.
        payload = new Object[] {state.imageSetMain.images[parts[4]],
            new float[] {parts[2], parts[3], parts[5], parts[6], parts[2], parts[3]}};
        px += parts[0];
        py += parts[1];
      }
    }
    Particle effect = new Particle(this, type, px, py, area, payload);
    EffectManager.getInstance().add(effect);
    return effect;
  }

  private Entry register(Graphics g, int type, int x, int y, int w, int h, int value, HitShape shape,
      TileSprite sprite) {
    if (building == null) {
      return null;
    }
    // A caller point c lands on pixel panel + (origin + translate + c) * g.scale / 100, which is
    // design unit (origin + translate + c) * g.scale / panel scale of this panel.
    float scale = (float) g.getScale() / getScale();
    float offsetX = (g.getOriginX() + g.getTranslateX()) * scale;
    float offsetY = (g.getOriginY() + g.getTranslateY()) * scale;
    Entry entry = new Entry();
    entry.shape = shape == null ? HitShape.get(0) : shape;
    entry.x = Math.round(offsetX + x * scale);
    entry.y = Math.round(offsetY + y * scale);
    entry.w = Math.round(w * scale);
    entry.h = Math.round(h * scale);
    entry.offsetX = offsetX;
    entry.offsetY = offsetY;
    entry.scale = scale;
    entry.sprite = sprite;
    int padLeft = Math.round(entry.shape.padLeft * scale);
    int padRight = Math.round(entry.shape.padRight * scale);
    int padTop = Math.round(entry.shape.padTop * scale);
    int padBottom = Math.round(entry.shape.padBottom * scale);
    if (entry.shape.values != null) {
      padLeft += BAR_MARGIN;
      padRight += BAR_MARGIN;
    }
    entry.area = new TouchArea(type, entry.x - padLeft, entry.y - padTop, entry.w + padLeft + padRight,
        entry.h + padTop + padBottom, value, entry.shape);
    entry.area.direction = -1;
    if (entry.shape.rect != null) {
      entry.area.setPosition(Math.round(offsetX + entry.shape.rect[0] * scale),
          Math.round(offsetY + entry.shape.rect[1] * scale));
    } else {
      entry.area.setPosition(entry.x, entry.y);
    }
    building.addElement(entry);
    return entry;
  }

  /** A panel-wide area that clicks the key in its value; under all the scene's areas or here. */
  private void registerKey(int type, int value, HitShape shape, boolean under) {
    if (building == null) {
      return;
    }
    Entry entry = new Entry();
    entry.shape = shape == null ? HitShape.get(0) : shape;
    entry.w = designWidth;
    entry.h = designHeight;
    entry.scale = 1.0f;
    entry.key = true;
    entry.area = new TouchArea(type, 0, 0, designWidth, designHeight, value, entry.shape);
    entry.area.direction = -1;
    if (under) {
      building.insertElementAt(entry, 0);
    } else {
      building.addElement(entry);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Touches

  /** The area under a point in pixels; an area that keeps the touch keeps it wherever it goes. */
  @Override
  public TouchArea areaAt(float px, float py) {
    if (held != null && keepsTouch(held)) {
      return held.area;
    }
    float x = toDesignX(px);
    float y = toDesignY(py);
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.elementAt(i).area.contains(x, y)) {
        return shown.elementAt(i).area;
      }
    }
    return null;
  }

  /** Follows the finger, for the events' points and the movement of each event. */
  @Override
  public boolean touch(int action, float px, float py) {
    float x = toDesignX(px);
    float y = toDesignY(py);
    if (action == 0) {
      velocityX = 0.0f;
      velocityY = 0.0f;
      // A touch whose end never came is over.
      release();
    } else {
      velocityX = x - touchX;
      velocityY = y - touchY;
    }
    touchX = x;
    touchY = y;
    boolean taken = super.touch(action, px, py);
    if (action == 2 && held != null) {
      Scene top = GameLoop.getInstance().getCurrentScene();
      if (top != null && send(top, held.area, MOVE)) {
        if (held.shape.values != null) {
          dragScroll(top, held);
        } else if (held.shape.rangeWidth > 0) {
          slide(top, held);
        }
      }
    }
    return taken;
  }

  @Override
  protected void handleEvent(TouchEvent event) {
    Scene top = GameLoop.getInstance().getCurrentScene();
    if (top == null) {
      return;
    }
    Entry entry = held != null && held.area == event.area ? held : find(event.area);
    if (entry == null) {
      return;
    }
    boolean own = send(top, event.area, event.action);
    switch (event.action) {
      case TouchEvent.DOWN:
        held = entry;
        if (entry.sprite != null) {
          if (own && entry.area.keyMask >= 0 && entry.area.keyMask < 31) {
            heldKey = 1 << entry.area.keyMask;
            Screen.getInstance().pressKey(heldKey);
          }
          send(top, entry.area, PRESS);
        } else if (entry.shape.values != null) {
          if (own) {
            startScroll(top, entry);
          }
        } else if (entry.shape.rangeWidth > 0) {
          if (own) {
            slide(top, entry);
          }
        }
        break;
      case TouchEvent.CLICK:
        if (entry.sprite == null && entry.shape.values == null && entry.shape.rangeWidth <= 0) {
          if (own) {
            act(top, entry);
          }
          send(top, entry.area, PRESS);
        }
        break;
      case TouchEvent.UP:
      case TouchEvent.CANCEL:
        release();
        break;
      default:
        break;
    }
  }

  private void release() {
    if (heldKey != 0) {
      Screen.getInstance().releaseKey(heldKey);
      heldKey = 0;
    }
    held = null;
  }

  /** Hands the scene an event on the area at the finger's point; its answer: do the own action. */
  private boolean send(Scene top, TouchArea area, int action) {
    TouchEvent event = new TouchEvent(area, action, Math.round(touchX), Math.round(touchY));
    if (action == MOVE) {
      event.velocityX = velocityX;
      event.velocityY = velocityY;
    }
    return top.enterCell(event);
  }

  private Entry find(TouchArea area) {
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.elementAt(i).area == area) {
        return shown.elementAt(i);
      }
    }
    return null;
  }

  private static boolean keepsTouch(Entry entry) {
    return (entry.shape.kind & KEEPS_TOUCH) != 0 || entry.shape.values != null
        || entry.shape.rangeWidth > 0;
  }

  /** The own action of a tapped area (not an arrow, scroll bar or slider). */
  private void act(Scene top, Entry entry) {
    Screen screen = Screen.getInstance();
    int value = entry.area.keyMask;
    if (entry.key) {
      screen.clickKey(value);
      return;
    }
    if (entry.shape.linkedId != 0) {
      top.setSetting(entry.shape.linkedId, (short) entry.shape.linkedId);
    }
    if (value == 0) {
      screen.clickKey(SELECT);
    } else if ((value & 0xFFFF0000) == 0) {
      screen.clickKey(value);
    } else {
      int index = (short) value;
      int type = entry.area.id;
      if (type == 2 || type == 8 || type == 9 || (entry.shape.kind & CONFIRMS) != 0) {
        // Buttons and menu rows: choose and confirm.
        top.setSetting(value, index);
        screen.clickKey(SELECT);
      } else if (type == 3 || type == 11 || type == 22) {
        // Cells and list rows: the first tap chooses, a tap on the chosen one confirms.
        if (top.getSetting(value, -1) == index) {
          screen.clickKey(SELECT);
        } else {
          top.setSetting(value, index);
        }
      } else {
        top.setSetting(value, index);
      }
    }
  }

  /**
   * A scroll bar shows {total, visible} rows; its value is the scene's scroll offset. A touch on
   * the thumb drags it from there, a touch beside it first centres it on the finger.
   */
  private void startScroll(Scene top, Entry entry) {
    int[] values = entry.shape.values;
    int offset = top.getSetting(entry.area.keyMask, 0);
    if (values.length >= 2 && values[0] > 0 && entry.h > 0) {
      float thumbTop = entry.y + (float) offset * entry.h / values[0];
      float thumbHeight = (float) values[1] * entry.h / values[0];
      if (touchY < thumbTop || touchY >= thumbTop + thumbHeight) {
        offset = scrollTo(top, entry,
            Math.round((touchY - entry.y) * values[0] / entry.h - values[1] / 2.0f));
      }
    }
    scrollOffset = offset;
    scrollY = touchY;
  }

  private void dragScroll(Scene top, Entry entry) {
    int[] values = entry.shape.values;
    if (values.length >= 2 && values[0] > 0 && entry.h > 0) {
      scrollTo(top, entry, scrollOffset + Math.round((touchY - scrollY) * values[0] / entry.h));
    }
  }

  /** Sets the offset, kept in 0..total-visible, and keeps the cursor key inside the rows shown. */
  private int scrollTo(Scene top, Entry entry, int offset) {
    int[] values = entry.shape.values;
    int max = values[0] - values[1];
    if (offset > max) {
      offset = max;
    }
    if (offset < 0) {
      offset = 0;
    }
    int value = entry.area.keyMask;
    if (top.getSetting(value, 0) != offset) {
      top.setSetting(value, offset);
    }
    if (values.length >= 3) {
      int cursor = top.getSetting(values[2], 0);
      if (cursor < offset) {
        top.setSetting(values[2], offset);
      } else if (cursor > offset + values[1] - 1) {
        top.setSetting(values[2], offset + values[1] - 1);
      }
    }
    return offset;
  }

  /**
   * A slider over its range: the finger's x gives a level from 0 at the range's start to
   * step + 1 at its end (step is the number of levels between the ends).
   */
  private void slide(Scene top, Entry entry) {
    HitShape shape = entry.shape;
    float start = entry.offsetX + shape.rangeStart * entry.scale;
    float width = shape.rangeWidth * entry.scale;
    int levels = shape.step + 1;
    int level = Math.round((touchX - start) * levels / width);
    if (level < 0) {
      level = 0;
    }
    if (level > levels) {
      level = levels;
    }
    if (shape.linkedId != 0) {
      top.setSetting(shape.linkedId, (short) shape.linkedId);
    }
    if (top.getSetting(entry.area.keyMask, 0) != level) {
      top.setSetting(entry.area.keyMask, level);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // system.dat

  /**
   * Reads this panel's part of system.dat, which {@link #save} wrote: its version. Nothing of the
   * panel outlives the program, so there is nothing more; another number means the file is not
   * one this version wrote.
   */
  public static void load(DataReader in) throws IOException {
    int version = in.readInt();
    if (version != VERSION) {
      throw new IOException("system.dat: top panel version " + version);
    }
  }

  /** Writes this panel's part of system.dat: its version. */
  public void save(OutputStream out) {
    StreamUtil.writeInt(out, VERSION);
  }
}
