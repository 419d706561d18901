/*
 * Stocks a shelf with a パーカー by keys, places a fitting room every customer is drawn to, and forces
 * the inspiration chance. It then runs the game fast until the job discovery screen (57) appears.
 * mode folds the top scene into one number, so the loop can press center on everything but the
 * floor and stop at 57. The final loop checks that 了解 leaves the discovery.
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
import game.unit.Cell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobDiscoveryTest {

  /**
   * A customer who takes a パーカー from the shelf tries it on in a fitting room (試着室) and may be
   * inspired to a new job, デザイナー (job.txt: its clothes include the パーカー; an inspired job):
   * the job is then discovered, and its discovery (職業の発見, 57) shows the customer, whom 了解
   * sends back to the floor.
   */
  @Test
  public void aCustomerInTheFittingRoomDiscoversAJob() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    // The same key path that places a shelf and opens its stocking picker.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(5);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    // The cell under the cursor is the new shelf, which is checked below by what it holds.
    Cell shelf = game.cursorCell;
    for (int i = 0; i < 4; i++) {
      // The third product of the list: パーカー.
      for (int r = 0; i == 3 && r < 2; r++) {
        run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
      }
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // After stocking, the shelf's occupant is of kind 3.
    assertEquals(3, shelf.occupant.kind);
    // Placed as 設置する places equipment: set up by the staff, and liked by the customers.
    Cell room = game.floors[game.currentFloor].cells[3][3];
    room.setMachine(game.fixtures[39]);
    room.setMode(11);
    for (Character customer : game.characters) {
      customer.addParticipant(room);
    }
    // The job's hidden flag starts false; the discovery sets it true, as checked after mode 57.
    assertTrue(!game.jobs[4].hidden);
    // The chance of the inspiration (job.txt field 22, 15%) made sure for the test.
    game.jobs[4].cooldown = 100;
    GameLoop.getInstance().setFrameRate(1000);
    // Up to 20000 frames. Center is pressed on every scene except the floor (mode -1), including
    // non-ShopScreen scenes (-2). The loop stops before pressing once 57 shows.
    for (int i = 0; i < 20000 && mode() != 57; i++) {
      if (mode() != -1) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    assertEquals(57, mode());
    Character customer = ((ShopScreen) GameLoop.getInstance().getCurrentScene()).player;
    // The discovering customer's currentFacility holds the discovered job.
    assertEquals(game.jobs[4], customer.currentFacility);
    assertTrue(game.jobs[4].hidden);
    // Center every five frames, up to 100 times, until the discovery gives way.
    for (int i = 0; i < 100 && mode() == 57; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    assertTrue(mode() != 57);
  }

  private static int mode() {
    Object top = GameLoop.getInstance().getCurrentScene();
    // The ShopScreen's mode, -1 for the floor, -2 for any other scene.
    return top instanceof ShopScreen ? ((ShopScreen) top).mode : top instanceof GameScreen ? -1 : -2;
  }
}
