/*
 * Checks the on-screen keypad shown below the game on a tall 320x640 screen. Taps are sent
 * straight to the screen view as down and up pairs at pixel points. Each tap is followed by two
 * frames, so that the widgets and the game react before the next assertion. The taps open the
 * menu, move its cursor, and open a submenu. A last tap switches the keypad to its small mode,
 * which must also be stored in the save data.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.data.GameState;
import app.overlay.StatusBarRenderer;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import ralrarex.android.ui.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h640dp")
public class StatusBarTest {

  private static int top() {
    // The cast fails the test if the top scene is not a ShopScreen.
    return ((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode;
  }

  /** A tap on the screen at those pixels, as a finger gives it. */
  private static void tap(GameRun run, float x, float y) {
    // Down and up share one timestamp and point, so the view receives them as a single tap.
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      long time = SystemClock.uptimeMillis();
      MotionEvent motion = MotionEvent.obtain(time, time, action, x, y, 0);
      Screen.getInstance().getView().dispatchTouchEvent(motion);
      motion.recycle();
    }
    // Two frames let the widget manager pass the tap on and the game act on it.
    run.frames(2);
  }

  /**
   * On a screen with room below the game (320x640) the keypad shows in full (mode 0): its right
   * soft key opens the menu, its down arrow moves the menu's cursor and its centre key opens the
   * chosen submenu (情報); its switch button shrinks it to the soft keys alone (mode 1), a choice
   * kept in saveData.values[18].
   */
  @Test
  public void theFullKeypadDrivesTheMenuAndItsSwitchKeepsTheSmallOne() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(20);
    StatusBarRenderer keypad = StatusBarRenderer.getInstance();
    assertEquals(0, keypad.getMode());
    // This point is the full keypad's right soft key; it opens the menu, mode 3.
    tap(run, 275, 483);
    assertEquals(3, top());
    for (int i = 0; i < 4; i++) {
      // Four taps on the down arrow move the cursor from 0 to 4.
      tap(run, 160, 600);
    }
    assertEquals(4, ((ShopScreen) GameLoop.getInstance().getCurrentScene()).cursor);
    tap(run, 160, 538);
    assertEquals(23, top());
    // This point is the keypad's switch button, which shrinks it to mode 1.
    tap(run, 40, 597);
    run.frames(2);
    assertEquals(1, keypad.getMode());
    assertEquals(1, GameState.getInstance().saveData.values[18]);
  }
}
