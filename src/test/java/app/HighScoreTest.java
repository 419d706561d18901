/*
 * Checks that the speed setting stays locked until a clear flag is set, and that the floor's clock
 * then advances more than 1.5 times as fast. clock measures game seconds across a run of frames
 * from the day and second-of-day fields. The settings screen is reached by keys, the clear flag is
 * written directly, and the high-score screen is pushed onto the loop and closed by its back key.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import app.shop.RankForm;
import app.shop.ShopScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighScoreTest {

  /** Game seconds that pass on the floor in that many frames. */
  private static int clock(GameRun run, int frames) {
    // Elapsed game seconds across a day change: from day 1 at 86390 s to day 2 at 10 s gives (2 -
    // 1) * 86400 + 10 - 86390 = 20.
    GameState game = GameState.getInstance();
    int day = game.playRecord.values[6];
    int time = game.playRecord.values[7];
    run.frames(frames);
    return (game.playRecord.values[6] - day) * 86400 + game.playRecord.values[7] - time;
  }

  /**
   * Speed (高速, the settings' second row) stays at ふつう until the game has been cleared
   * (saveData.values[12]); once it is chosen the floor's clock runs faster (two steps a frame). The
   * high-score screen (RankForm), opened over the floor, turns its page and closes on 戻る.
   */
  @Test
  public void speedWaitsForTheClearAndRunsTheClockTwiceAsFast() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    // Up to five centers, 50 frames apart, close whatever shows over the floor at the start.
    for (int i = 0; i < 5 && !(GameLoop.getInstance().getCurrentScene() instanceof GameScreen); i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(50);
    }
    int normal = clock(run, 40);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(5, ((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    // playRecord.values[2] holds the speed. The first RIGHT leaves it 0 while saveData.values[12]
    // is still 0.
    assertEquals(0, game.playRecord.values[2]);
    game.saveData.values[12] = 1;
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    assertEquals(1, game.playRecord.values[2]);
    // Three back presses close the settings and the menus down to the floor.
    for (int i = 0; i < 3; i++) {
      run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    }
    assertTrue(GameLoop.getInstance().getCurrentScene() instanceof GameScreen);
    // Two steps a frame should roughly double the clock. The check asks for more than 1.5 times:
    // if normal was 40 s, this run must exceed 60.
    assertTrue(clock(run, 40) > normal * 3 / 2);

    // Pushed straight onto the loop's scene stack, over the floor.
    GameLoop.getInstance().pushState(new RankForm());
    run.frames(5);
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.frames(5);
    assertTrue(GameLoop.getInstance().getCurrentScene() instanceof RankForm);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    assertTrue(GameLoop.getInstance().getCurrentScene() instanceof GameScreen);
  }
}
