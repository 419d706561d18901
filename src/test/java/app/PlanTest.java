/*
 * Drives the 計画 menu through three states. With no plans, selecting 計画 gives a notice. Once the
 * plans are offered, the fashion show is accepted, which starts it, charges flags2 and puts its
 * card index on the target floor. While it runs, accepting the request is refused with a notice
 * and the request stays offered. The mode() helper reads the top ShopScreen's mode after each key.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import app.shop.ShopScreen;
import game.data.TaskNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanTest {

  /**
   * Before 13:00 there is no plan to list; the plans offered at 13:00 are listed under 計画;
   * accepting the fashion show (an event) starts it on its floor and pays its fee; then accepting
   * another plan is refused while it runs.
   */
  @Test
  public void anAcceptedPlanStartsAndBlocksASecond() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(20);
    GameState game = GameState.getInstance();
    // No plan yet: 計画 closes its list and the menu, and says so.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // Mode 0 is the notice that no plan exists. Its select returns to the floor.
    assertEquals(0, mode());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(GameLoop.getInstance().getCurrentScene() instanceof GameScreen);
    // Offers every plan whose type is not 2 directly, so the list has entries without running the
    // clock to 13:00.
    for (TaskNode plan : game.plans) {
      if (plan.type != 2) {
        plan.tryStartNoArg();
      }
    }
    // The request and the show are taken by their index in game.plans, so the down key below
    // selects plans[1].
    TaskNode request = game.plans[0];
    TaskNode show = game.plans[1];
    long money = game.playRecord.amounts[0];
    // The menu keeps its row (計画); the list, and its first-time hint closed.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // Mode 25 is the plan list. Down and select open the show's detail, mode 34.
    assertEquals(25, mode());
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(34, mode());
    // 引き受ける, はい.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(3);
    assertTrue(GameLoop.getInstance().getCurrentScene() instanceof GameScreen);
    // State 2 marks the show as running. Its fee is flags2, taken from the money in full.
    assertEquals(2, show.state);
    assertEquals(money - show.flags2, game.playRecord.amounts[0]);
    // The floor at the show's target index must now carry the card index that the show finds.
    assertEquals(show.findTargetIndex(), game.floors[show.getTargetIndex()].cardIndex);

    // The menu keeps its row (計画); the request at the top of the list.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(34, mode());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The notice 他の計画を実行中です, closed by select; the request stays offered.
    assertEquals(1, mode());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(34, mode());
    assertEquals(1, request.state);
  }

  private static int mode() {
    return ((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode;
  }
}
