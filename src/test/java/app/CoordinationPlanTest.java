package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import app.shop.ShopScreen;
import game.data.Character;
import game.data.TaskNode;
import game.unit.Cell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoordinationPlanTest {

  /**
   * A customer's coordination plan accepted through 計画 (42, a shelved product chosen in 43,
   * confirmed in 72) sends the customer out dressed; when that ends, the plan ends with its
   * result, so it no longer blocks the other plans; the product on display counts again when
   * the shop is loaded.
   */
  @Test
  public void aCoordinationEndsItsPlanWithItsResult() throws Exception {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(20);
    GameState game = GameState.getInstance();
    GameLoop loop = GameLoop.getInstance();
    Cell shelf = game.floors[game.currentFloor].cells[3][3];
    shelf.setMachine(game.fixtures[0]);
    ShopScreen put = new ShopScreen(40);
    put.activeRoom = shelf;
    put.currentItemType = game.clothes[0];
    loop.openScene(loop.getCurrentScene(), put);
    run.frames(2);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    while (!(loop.getCurrentScene() instanceof GameScreen)) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // A customer offers it, as one does on the floor (Unit's code 34).
    TaskNode plan = game.plans[2];
    for (int i = 0; i < game.characters.length && !plan.running; i++) {
      if (game.characters[i].stateKind == 0 && game.characters[i].isLocked) {
        plan.tryStart(game.characters[i]);
      }
    }
    assertTrue(plan.running);
    Character customer = game.characters[plan.targetId];

    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The first time a hint comes over the coordination.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(42, ((ShopScreen) loop.getCurrentScene()).mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(72, ((ShopScreen) loop.getCurrentScene()).mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(3);
    assertEquals(customer.personId, game.playRecord.values[53]);

    for (int i = 0; i < 3000 && game.playRecord.values[53] != -1; i++) {
      if (!(loop.getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    assertEquals(-1, game.playRecord.values[53]);
    assertEquals(3, plan.state);
    assertEquals(customer.training.difficulty > 0 ? 1 : 0, plan.findLinkedGroup().counter);
    assertNull(customer.lastService);

    // A shop loaded as the app starts again (the products read afresh from the data, nothing
    // shown) counts the product on display again, so 43 still offers it after 続きから.
    game.saveGame();
    game.clothes[0].streak = 0;
    assertTrue(game.loadGame());
    assertEquals(1, game.clothes[0].streak);
  }
}
