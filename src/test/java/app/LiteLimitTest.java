/*
 * Sets the calendar near the Lite period's end and runs the game fast until the activity finishes.
 * It counts only the messages read at 23:00 or later, and checks that a store page was opened.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import ralrarex.android.ui.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiteLimitTest {

  /**
   * The Lite version's period runs out in the third month of the second year: late that night
   * its four closing messages show, and once they are read the game ends and the store's page
   * of the full version is opened.
   */
  @Test
  public void theLiteVersionEndsAfterItsPeriod() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    GameLoop loop = GameLoop.getInstance();
    loop.setFrameRate(1000);
    // values[5] is the month (as MakerSalesTest uses it). Setting values[4] to 1 and values[5] to
    // 2 brings the period's end within the run.
    game.playRecord.values[4] = 1;
    game.playRecord.values[5] = 2;
    int messages = 0;
    // Up to 8000 frames, stopping once the activity is finishing.
    for (int i = 0; i < 8000 && !run.activity.isFinishing(); i++) {
      if (!(loop.getCurrentScene() instanceof GameScreen)) {
        // getTimeOfDay() / 3600 is the hour: 23:10 is 83400 s, giving 23, which counts. Notices
        // before 23:00 are closed without counting.
        messages += game.getTimeOfDay() / 3600 > 22 ? 1 : 0;
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    assertTrue(run.activity.isFinishing());
    assertEquals(4, messages);
    // getLastUrl reports the page the game last opened; only its prefix is checked.
    assertTrue(Screen.getLastUrl().startsWith("market://details?id="));
  }
}
