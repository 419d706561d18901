/*
 * Drives the staff hiring flow and then checks the payroll. The candidate list is first cut down
 * to one character. The menu is walked to the hire screen, the greeting above it is closed, and
 * the candidate is hired onto floor 1. The test then compares the salary total with sumGridValue.
 * Finally it runs the game fast until the next month's morning and checks that the staff expense
 * for that month equals the same total.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import app.shop.ShopScreen;
import game.data.Character;
import game.unit.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffHireTest {

  /**
   * Menu 店員 → 雇用する: the only candidate left is hired onto the first floor, beside the member the
   * shop opens with; the next month's first morning charges both salaries as 人件費.
   */
  @Test
  public void aHireFillsASlotAndIsPaidAtMonthEnd() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    GameLoop loop = GameLoop.getInstance();
    run.frames(20);
    // One candidate left, so the hire empties the list the page draws by under the greeting.
    boolean kept = false;
    // The first matching character keeps isLocked true, since kept is still false; every later
    // match is set to false, so exactly one candidate is left.
    for (Character c : game.characters) {
      if (c.stateKind == 1 && c.isLocked && c != game.floorStaff[1][0].board) {
        c.isLocked = !kept;
        kept = true;
      }
    }
    // Soft right opens the menu; the next presses move to 店員 and then to 雇用する.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(5);
    // The hire screen sits one below the top of the scene stack, because its greeting is pushed
    // over it.
    ShopScreen hire = (ShopScreen) loop.getState(loop.getStateCount() - 2);
    assertEquals(15, hire.mode);
    Unit first = game.floorStaff[1][0];
    // The loop is bounded at 20 presses so that a greeting which never closes makes the assertions
    // fail instead of hanging the test.
    for (int i = 0; i < 20 && loop.getCurrentScene() != hire; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(5);
    // The hire appends to floorStaff[1], growing it from one member to two.
    assertEquals(2, game.floorStaff[1].length);
    Unit hired = game.floorStaff[1][1];
    assertEquals(1, hired.attackTicks);
    // Salaries are each member's displayLevel; with 1000 and 1500 both sides must equal 2500.
    long salaries = first.board.displayLevel + hired.board.displayLevel;
    assertEquals(salaries, game.sumGridValue());

    // The greeting and the hint close with select, the menus with 戻る.
    for (int i = 0; i < 20 && !(loop.getCurrentScene() instanceof GameScreen); i++) {
      run.key(((ShopScreen) loop.getCurrentScene()).isMainMenu() ? KeyEvent.KEYCODE_SOFT_RIGHT : KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    int month = game.playRecord.values[5];
    game.playRecord.values[6] = 3;
    // A high frame rate only shortens the real-time wait for each frame; the game still advances
    // one step per frame.
    loop.setFrameRate(1000);
    // The loop stops once the month has changed and the time of day has reached 8 * 3600 = 28800,
    // or after 8000 frames.
    for (int i = 0; i < 8000 && (game.playRecord.values[5] == month || game.getTimeOfDay() < 8 * 3600); i++) {
      // Any notice that appears on the way is closed with select so the day keeps running.
      if (!(loop.getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    // amounts[28]: this month's expense on staff (人件費).
    assertEquals(salaries, game.playRecord.amounts[28]);
  }
}
