/*
 * Drives a new game through the keys alone, the way a player would. It accepts the walkway plan
 * from the plan list and checks that its cost is paid at once. It then runs frames until the plan
 * leaves state 2, and checks that this happens at hour 22 with the plan in state 3 and locked. The
 * test reads state through the shared GameState and GameLoop singletons while GameRun feeds keys
 * and frames, so every check depends on the exact order of presses and frames.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import game.data.TaskNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkwayPlanTest {

  /** A walkway accepted through 計画 is paid for, and carried out at 22:00 (done for good). */
  @Test
  public void anAcceptedWalkwayIsCarriedOutAtTenAtNight() {
    // The new game must start (newGame answers true), and 20 frames pass before anything is read
    // or pressed. This lets the first screen settle so that the key presses below land on it.
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(20);
    GameState game = GameState.getInstance();
    GameLoop loop = GameLoop.getInstance();
    // Every plan except those of type 2 has tryStartNoArg called before the keys are pressed. This
    // changes what the list holds when the walkway is later picked by its row.
    for (TaskNode plan : game.plans) {
      if (plan.type != 2) {
        plan.tryStartNoArg();
      }
    }
    TaskNode walkway = game.plans[3];
    // The money before acceptance is kept so that the payment can be checked as a difference. For
    // example, with 1,000,000 before and a flags2 of 300,000, the check below expects 700,000.
    long money = game.playRecord.amounts[0];
    // Each key reaches the game in turn. One press more or fewer lands on another menu or row, and
    // the state and money checks below then fail.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The third row of the list (the request, the show, the walkway), 引き受ける, はい.
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // Three frames let the acceptance take effect before the plan's state and the money are read.
    run.frames(3);
    assertEquals(2, walkway.state);
    assertEquals(money - walkway.flags2, game.playRecord.amounts[0]);

    // The loop stops as soon as the walkway leaves state 2, or after 20,000 frames. Whenever a
    // scene other than GameScreen is on top, it gets the center key so that play goes on.
    loop.setFrameRate(1000);
    for (int i = 0; i < 20000 && walkway.state == 2; i++) {
      if (!(loop.getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    // Integer division by 3600 gives the hour, so any time of day from 79200 to 82799 passes as
    // 22.
    assertEquals(22, game.getTimeOfDay() / 3600);
    assertEquals(3, walkway.state);
    assertTrue(walkway.locked);
  }
}
