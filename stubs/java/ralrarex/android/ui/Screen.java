package ralrarex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import ralrarex.android.g.Form;
import ralrarex.android.panel.Panel;
import ralrarex.android.scene.Scene;
import ralrarex.android.scene.SceneManager;
import ralrarex.android.view.Component;
import ralrarex.android.view.Container;
import ralrarex.android.widget.WidgetManager;

/**
 * Stand-in for the maker's screen (ralrarex.android.ui.Screen): the Android view the game draws
 * into, its frame buffer, and the key state. Each frame the container of panels draws on a Bitmap
 * of the view's size, which the view then shows. Keys are bit masks: 65536 left, 131072 up,
 * 262144 right, 524288 down, 1048576 select, 2097152 left soft key, 4194304 right soft key, and
 * 1 &lt;&lt; n for the digit n. isPressed and getKeys tell the keys held or pressed in this frame,
 * wasPressed a key that went down in it. While a Form is shown, keys, typed text and touches go to it.
 */
public class Screen {

  public static final int DIALOG_OPEN = 0x100000;
  private static Screen instance;
  private static String lastUrl;

  private final View view;
  private final WidgetManager widgets = new WidgetManager();
  private Container scene;
  private Bitmap buffer;
  private int held;
  private int pressed;
  private boolean locked;
  private boolean compact;
  private boolean enabled = true;
  private int option;
  private MessageDialog dialog;
  private Form form;

  public Screen(Context context) {
    view = new View(context) {
      @Override
      protected void onDraw(Canvas canvas) {
        Bitmap shown = buffer;
        if (shown != null) {
          canvas.drawBitmap(shown, 0, 0, null);
        }
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();
        widgets.post(new Runnable() {
          @Override
          public void run() {
            touch(action, x, y);
          }
        });
        return true;
      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
        Form shown = shownForm();
        if (shown != null && (keyCode == KeyEvent.KEYCODE_DEL || event.getUnicodeChar() >= ' ')) {
          shown.post(keyCode == KeyEvent.KEYCODE_DEL ? "\b" : String.valueOf((char) event.getUnicodeChar()));
          return true;
        }
        int mask = maskOf(keyCode);
        if (mask == 0) {
          return super.onKeyDown(keyCode, event);
        }
        pressKey(mask);
        return true;
      }

      @Override
      public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        Form shown = shownForm();
        if (shown != null && event.getCharacters() != null) {
          shown.post(event.getCharacters());
          return true;
        }
        return super.onKeyMultiple(keyCode, count, event);
      }

      @Override
      public boolean onKeyUp(int keyCode, KeyEvent event) {
        int mask = maskOf(keyCode);
        if (mask == 0) {
          return super.onKeyUp(keyCode, event);
        }
        releaseKey(mask);
        return true;
      }
    };
    view.setFocusable(true);
    view.setFocusableInTouchMode(true);
    instance = this;
  }

  public static Screen getInstance() {
    return instance;
  }

  public View getView() {
    return view;
  }

  /** The key mask of an Android key code, 0 for a key the game does not use. */
  public static int maskOf(int keyCode) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        return 65536;
      case KeyEvent.KEYCODE_DPAD_UP:
        return 131072;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        return 262144;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        return 524288;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        return 1048576;
      case KeyEvent.KEYCODE_SOFT_LEFT:
      case KeyEvent.KEYCODE_MENU:
        return 2097152;
      case KeyEvent.KEYCODE_SOFT_RIGHT:
        return 4194304;
      default:
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
          return 1 << (keyCode - KeyEvent.KEYCODE_0);
        }
        return 0;
    }
  }

  public void setScene(Container scene) {
    this.scene = scene;
  }

  public WidgetManager getWidgetManager() {
    return widgets;
  }

  public void lockInput() {
    locked = true;
  }

  public void unlockInput() {
    locked = false;
  }

  public void clearInput() {
    held = 0;
    pressed = 0;
  }

  public void resetInput() {
    clearInput();
  }

  /** Whether the key is down now, or was pressed and let go within this frame. */
  public boolean isPressed(int mask) {
    return (getKeys() & mask) != 0;
  }

  /** Whether the key went down in this frame. */
  public boolean wasPressed(int mask) {
    return (pressed & mask) != 0;
  }

  public int getKeys() {
    return held | pressed;
  }

  public void pressKey(int mask) {
    Form shown = shownForm();
    if (shown != null && dialog == null) {
      shown.post(Integer.valueOf(mask));
      return;
    }
    if (dialog != null) {
      dialog = null;
      return;
    }
    if (!locked) {
      held |= mask;
      pressed |= mask;
    }
  }

  public void releaseKey(int mask) {
    held &= ~mask;
  }

  /** A key pressed and let go at once. */
  public void clickKey(int mask) {
    if (dialog != null) {
      dialog = null;
      return;
    }
    if (!locked) {
      pressed |= mask;
    }
  }

  private Scene top() {
    SceneManager manager = SceneManager.current();
    return manager == null ? null : manager.getCurrentScene();
  }

  public String getLeftLabel() {
    Scene top = top();
    return top == null ? "" : top.getLeftLabel();
  }

  public String getRightLabel() {
    Scene top = top();
    return top == null ? "" : top.getRightLabel();
  }

  public int getFlags() {
    return dialog != null ? DIALOG_OPEN : 0;
  }

  void showDialog(MessageDialog dialog) {
    this.dialog = dialog;
  }

  public MessageDialog getDialog() {
    return dialog;
  }

  /** Shows the form over the game for as long as its owner keeps updating it. */
  public void showForm(Form form) {
    this.form = form;
  }

  private Form shownForm() {
    Form shown = form;
    return shown != null && shown.isShown() ? shown : null;
  }

  /** The width of the game's drawing area, in design units (240 the design's width). */
  public int getWidth() {
    return ralrarex.android.scene.Scene.getDisplay().getWidth();
  }

  /** The height of the game's drawing area, in design units. */
  public int getHeight() {
    return ralrarex.android.scene.Scene.getDisplay().getHeight();
  }

  /** The screen's height in pixels. */
  public int getScreenHeight() {
    return view.getHeight();
  }

  /** The screen's width in pixels. */
  public static int getScreenWidth() {
    return instance.view.getWidth();
  }

  /** The height of the system's bar over the game's area: none here. */
  public int getBarHeight() {
    return 0;
  }

  public boolean isCompact() {
    return compact;
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  /** The option bits of the screen (the game sets one bit a choice). */
  public void setOption(int option) {
    this.option = option;
  }

  public int getOption() {
    return option;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /** Starts drawing into an offscreen image's graphics: it comes back with a fresh state. */
  public Graphics begin(Graphics offscreen) {
    offscreen.reset();
    return offscreen;
  }

  /** Ends drawing into an offscreen image: its state goes back to a fresh one. */
  public void end(Graphics offscreen) {
    offscreen.reset();
  }

  /** Shows a text over the whole screen, as a message box without a title. */
  public static void show(String text) {
    MessageDialog dialog = new MessageDialog(0, "");
    dialog.setMessage(text);
    dialog.show();
  }

  /** Would open the page at that address in a browser or the store; there is none here. */
  public static void openUrl(String url) {
    lastUrl = url;
  }

  /** The last address openUrl was asked for. */
  public static String getLastUrl() {
    return lastUrl;
  }

  /** Asks for the view to be shown anew. */
  public static void refresh() {
    if (instance != null) {
      instance.view.postInvalidate();
    }
  }

  /** Would open the store page of a newer version; there is no store here. */
  public static void launchUpdate() {
  }

  private void touch(int action, float x, float y) {
    Form shown = shownForm();
    if (shown != null && dialog == null) {
      if (action == MotionEvent.ACTION_UP) {
        Object item = shown.itemAt(view.getWidth(), view.getHeight(), x, y);
        if (item != null) {
          shown.post(item);
        }
      }
      return;
    }
    if (dialog != null) {
      if (action == MotionEvent.ACTION_UP) {
        dialog = null;
      }
      return;
    }
    if (scene == null) {
      return;
    }
    for (int i = scene.children.size() - 1; i >= 0; i--) {
      Component child = scene.children.elementAt(i);
      if (child instanceof Panel && child.isVisible() && ((Panel) child).touch(action, x, y)) {
        return;
      }
    }
  }

  /** Draws one frame into the buffer and shows it; the keys pressed in it are then spent. */
  public void render() {
    int width = view.getWidth();
    int height = view.getHeight();
    if (scene == null || width <= 0 || height <= 0) {
      return;
    }
    Bitmap next = buffer;
    if (next == null || next.getWidth() != width || next.getHeight() != height) {
      next = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    next.eraseColor(android.graphics.Color.BLACK);
    Graphics g = new Graphics(next);
    scene.update();
    for (int i = 0; i < scene.children.size(); i++) {
      if (scene.children.elementAt(i) instanceof Panel) {
        ((Panel) scene.children.elementAt(i)).hold();
      }
    }
    scene.draw(g);
    scene.drawForeground(g);
    Form shown = shownForm();
    if (shown != null) {
      shown.draw(g, width, height);
    }
    if (dialog != null) {
      dialog.draw(g, width, height);
    }
    buffer = next;
    pressed = 0;
    view.invalidate();
  }

  /** The last frame drawn. */
  public Bitmap getBitmap() {
    return buffer;
  }
}
