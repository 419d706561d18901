/*
 * Runs a full year of contests by setting the clock fields directly. December's 16:00 ranks the
 * contests and opens registration, and the shop enters the money contest. March's results pay the
 * prize into this month's event income. The end of the period brings the clear points, sets the
 * speed option and leaves a positive total score. The until helper runs frames and closes other
 * windows until the wanted mode is on top.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import ralrarex.android.scene.Scene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingTest {

  /**
   * Returns -1 for any scene that is not a ShopScreen, so that until() never presses keys on the
   * floor.
   */
  private static int top() {
    Scene scene = GameLoop.getInstance().getCurrentScene();
    return scene instanceof ShopScreen ? ((ShopScreen) scene).mode : -1;
  }

  /** Runs the shop until the window of that mode is on top, closing the notices before it. */
  private static boolean until(GameRun run, int mode) {
    // At most 600 frames. Select is pressed only when a ShopScreen other than the wanted one is on
    // top.
    for (int i = 0; i < 600 && top() != mode; i++) {
      run.frames(1);
      if (top() >= 0 && top() != mode) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
    }
    return top() == mode;
  }

  /**
   * December's 16:00 ranks each contest by its kind's value (the most money ever held ranks
   * first, no sales ranks out of the prizes) and opens the registration; the shop enters the
   * money contest (71's はい), and March's results (68) pay its prize. At the end of the game's
   * period (year 16, April) the clear points (10) come, their total kept as the high score, and
   * speed can be chosen from then on.
   */
  @Test
  public void aRegisteredContestPaysItsPrizeAndTheEndOfThePeriodCountsThePoints() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    GameLoop.getInstance().setFrameRate(1000);
    // Month 11 is December. values[7] is set to 15 * 3600 + 3000 = 57000 seconds, which is 15:50,
    // ten minutes before the 16:00 ranking.
    game.playRecord.values[5] = 11;
    game.playRecord.values[7] = 15 * 3600 + 3000;
    // 60,000,000 as money makes the shop rank first in contest 1, whose kind ranks by the most
    // money ever held.
    game.playRecord.amounts[0] = 60000000L;
    assertTrue(until(run, 67));
    assertEquals(1, game.contests[1].result);
    // Contest 2 is not qualified because the shop has made no sales.
    assertFalse(game.contests[2].qualified);
    // Right and select on the registration (67) open 71. Its はい marks contest 1 as pending.
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(2);
    assertEquals(71, top());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(2);
    assertTrue(game.contests[1].pending);

    game.playRecord.values[4] = 1;
    // Month 2 is March, and the time is again 15:50 so that the results (68) open within the wait.
    game.playRecord.values[5] = 2;
    game.playRecord.values[7] = 15 * 3600 + 3000;
    // amounts[21]: this month's income of kind 4 (イベント), where the prize is booked.
    long income = game.playRecord.amounts[21];
    assertTrue(until(run, 68));
    // 110 frames pass before the select that closes the results and books the prize.
    run.frames(110);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The prize for first place is calcReward(1), and the whole increase in amounts[21] must be
    // that prize.
    assertEquals(game.contests[1].calcReward(1), game.playRecord.amounts[21] - income);

    // Year value 15 and month 3 reach the end of the period, year 16 April, where the clear points
    // window (10) opens.
    game.playRecord.values[4] = 15;
    game.playRecord.values[5] = 3;
    assertTrue(until(run, 10));
    assertEquals(1, game.saveData.values[12]);
    // Selects through the points pages, at most 100 presses, until window 10 is gone.
    for (int i = 0; i < 100 && top() == 10; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    assertTrue(game.getTotalScore() > 0);
  }
}
