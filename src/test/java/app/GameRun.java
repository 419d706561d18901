/*
 * Wraps a ShopActivity built by Robolectric and advances the game by idling the main looper one
 * millisecond at a time. Every test here counts time in these frames. key and text dispatch events
 * to the activity and then run one frame. until polls the GameLoop's current scene. titleMenu and
 * newGame chain these into the menu paths from launch. Each GameRun builds a fresh activity.
 */
package app;

import android.os.Looper;
import android.view.KeyEvent;
import app.shop.GameLoop;
import java.time.Duration;
import org.robolectric.Robolectric;
import ralrarex.android.scene.Scene;

import static org.robolectric.Shadows.shadowOf;

/** Runs the program under Robolectric frame by frame, as the start does, for the tests. */
final class GameRun {

  final ShopActivity activity;

  GameRun() {
    // setup drives the activity through its create, start and resume steps, so the game is running
    // when the constructor returns.
    activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
  }

  void frames(int count) {
    for (int i = 0; i < count; i++) {
      // Idling the paused main looper for 1 ms runs whatever the game posted that falls due in
      // that time.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }
  }

  /** Runs frames until the top scene is of that class; false when it never came. */
  boolean until(Class<? extends Scene> kind, int most) {
    for (int i = 0; i < most; i++) {
      if (kind.isInstance(GameLoop.getInstance().getCurrentScene())) {
        return true;
      }
      frames(1);
    }
    // One last check after the final frame, so a scene that arrives on that frame still counts.
    return kind.isInstance(GameLoop.getInstance().getCurrentScene());
  }

  /** From the start: the title, a key, and the title menu opens. */
  boolean titleMenu() {
    if (!until(app.shop.TitleForm.class, 2000)) {
      return false;
    }
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    return until(app.shop.ShopScreen.class, 100);
  }

  /** From the start: the title menu's 最初から, its confirmation's はい, the name form's 決定. */
  boolean newGame() {
    if (!titleMenu()) {
      return false;
    }
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The frames(10) and frames(20) waits give the confirmation and the name form time to open
    // before their keys.
    frames(10);
    key(KeyEvent.KEYCODE_DPAD_LEFT);
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    frames(20);
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    return until(app.shop.GameScreen.class, 200);
  }

  /** Types the characters, as a keyboard does. */
  void text(String characters) {
    // This KeyEvent constructor makes an ACTION_MULTIPLE event that carries the whole string
    // rather than a key code.
    activity.dispatchKeyEvent(new KeyEvent(android.os.SystemClock.uptimeMillis(), characters, 0, 0));
    frames(1);
  }

  void key(int keyCode) {
    // A down and then an up, so handlers that act on either one see a full press.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    frames(1);
  }
}
