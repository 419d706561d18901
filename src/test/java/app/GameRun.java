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
    activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
  }

  void frames(int count) {
    for (int i = 0; i < count; i++) {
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
    return kind.isInstance(GameLoop.getInstance().getCurrentScene());
  }

  void key(int keyCode) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    frames(1);
  }
}
