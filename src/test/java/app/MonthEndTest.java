/*
 * Runs a new shop from the last day of a month through to 8:00 of the next month's first morning.
 * It checks that the month counter wraps, that the upkeep equals the sum of the four upkeep sums,
 * and that the notice task is added. It then opens the forecast through the store menu, using
 * MakerTest's close and top helpers.
 */
package app;

import static app.MakerTest.close;
import static app.MakerTest.top;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthEndTest {

  /**
   * The last day of a month runs out at midnight and the next month begins; at 8:00 its first
   * morning charges the upkeep of fixtures and staff, and says so in a notice. From then on 店舗
   * (59) lists 流行情報, which opens the experts' forecast (41).
   */
  @Test
  public void theMonthEndsAndItsFirstMorningChargesUpkeep() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    GameLoop loop = GameLoop.getInstance();
    int month = game.playRecord.values[5];
    game.playRecord.values[6] = 3;
    loop.setFrameRate(1000);
    // The upkeep is summed before the clock runs, so the charge can be compared with the shop's
    // fixtures and staff as they stood before the month changed.
    long upkeep = game.sumValueType0() + game.sumValueType1() + game.sumValueType2() + game.sumGridValue();
    long before = 0;
    // Runs until the month has changed and the time of day has reached 8 * 3600 = 28800 seconds.
    // The money is read before each frame, so at the exit it holds the amount from just before the
    // charging frame.
    for (int i = 0; i < 8000 && (game.playRecord.values[5] == month || game.getTimeOfDay() < 8 * 3600); i++) {
      before = game.playRecord.amounts[0];
      if (!(loop.getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    // The month counter wraps with % 12, so month 11 is followed by 0.
    assertEquals((month + 1) % 12, game.playRecord.values[5]);
    assertEquals(0, game.playRecord.values[6]);
    assertTrue(upkeep > 0);
    assertEquals(before - upkeep, game.playRecord.amounts[0]);
    assertTrue(game.hasTask(game.tasks[2]));
    // Closes the notices that follow the charge, up to ten tries with ten frames between each,
    // until the floor is the current scene.
    for (int i = 0; i < 10 && !(loop.getCurrentScene() instanceof GameScreen); i++) {
      run.frames(10);
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // The menu, three downs and select open 店舗. Down and select then pick its 流行情報 row.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    for (int i = 0; i < 3; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    close(run);
    assertEquals(41, top().mode);
  }
}
