/*
 * Holds one touch over the title at 320×640 dp and checks two things: the hidden menu replaces the
 * title, and only after more than five seconds of wall time. The touches go straight to the
 * Screen's view rather than through the activity.
 */
package app;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.shop.GameLoop;
import app.shop.TitleForm;
import game.HiddenMenuState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import ralrarex.android.ui.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h640dp")
public class HiddenMenuTest {

  /** Over the title, the keypad's ｻｲﾄ key held five seconds opens the hidden menu. */
  @Test
  public void theSiteKeyHeldOverTheTitleOpensTheHiddenMenu() {
    GameRun run = new GameRun();
    assertTrue(run.until(TitleForm.class, 2000));
    // The hold is measured in real time, so the wall clock is read before the press.
    long start = System.currentTimeMillis();
    touch(MotionEvent.ACTION_DOWN);
    run.frames(2);
    // Two frames after the press the title is still on top, so a short tap does not open the menu.
    assertTrue(GameLoop.getInstance().getCurrentScene() instanceof TitleForm);
    // The press stays down for up to 5000 frames, ending as soon as the hidden menu is on top.
    for (int i = 0; i < 5000 && !(GameLoop.getInstance().getCurrentScene() instanceof HiddenMenuState); i++) {
      run.frames(1);
    }
    touch(MotionEvent.ACTION_UP);
    assertTrue(GameLoop.getInstance().getCurrentScene() instanceof HiddenMenuState);
    assertTrue(System.currentTimeMillis() - start > 5000);
  }

  private static void touch(int action) {
    long time = SystemClock.uptimeMillis();
    // Down and up land on the same point, with metaState 0.
    MotionEvent motion = MotionEvent.obtain(time, time, action, 40, 483, 0);
    Screen.getInstance().getView().dispatchTouchEvent(motion);
    motion.recycle();
  }
}
