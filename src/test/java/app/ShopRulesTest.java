/*
 * Checks two shop rules end to end through the screens a player would use, starting from a new
 * game. First, a product is placed on a shelf through mode 40, and the money spent is compared
 * with a cost worked out from the shelf and the product. Then a coordination screen (mode 42) is
 * driven by key presses to dress the plan's target in that product. It finally checks the capped
 * success rate shown on the confirm screen. Both parts act on the shared GameState and GameLoop
 * singletons, so the order of key presses and frames matters.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import game.data.TaskNode;
import game.unit.Cell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopRulesTest {

  /**
   * A product put on a shelf (mode 40) stands there and costs (the shelf's stock for its tier +
   * 30) pieces plus the shelf's own rate; a coordination (mode 42) then dressed in it shows a
   * success rate of its score (at most 90) plus the medal bonus, at most 98.
   */
  @Test
  public void aShelvedProductDressesACoordinationWhoseRateIsCapped() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    // Fifty frames let the new game's opening run before the test writes to the floor and the
    // data.
    run.frames(50);
    GameState game = GameState.getInstance();
    GameLoop loop = GameLoop.getInstance();
    Cell shelf = game.floors[game.currentFloor].cells[3][3];
    // The shelf.machine check means only the first fixture kind with mode 0 is set; later matches
    // are skipped.
    for (game.data.Machine kind : game.fixtures) {
      if (kind != null && kind.mode == 0 && shelf.machine == null) {
        shelf.setMachine(kind);
      }
    }
    assertNotNull(shelf.machine);
    game.data.Unit product = null;
    // There is no break, so the last ready unit with streak 0 is the one kept; if none matches,
    // product stays null and the placement assertions fail.
    for (game.data.Unit unit : game.clothes) {
      if (unit != null && unit.ready && unit.streak == 0) {
        product = unit;
      }
    }
    long money = game.playRecord.amounts[0];
    ShopScreen put = new ShopScreen(40);
    put.activeRoom = shelf;
    put.currentItemType = product;
    // The shelf screen is pushed over whatever scene is on top and takes the next keys.
    loop.openScene(loop.getCurrentScene(), put);
    run.frames(2);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertSame(product, shelf.occupant);
    assertEquals(1, product.streak);
    // Cost example: rateFor(tier) 20, getEffectiveMax() 5 and machine rate 100 lower amounts[0] by
    // (20 + 30) * 5 + 100 = 350.
    assertEquals(money - (shelf.rateFor(product.tier) + 30) * product.getEffectiveMax() - shelf.machine.rate,
        game.playRecord.amounts[0]);

    TaskNode plan = game.plans[2];
    ShopScreen coordination = new ShopScreen(42);
    // Plan 2 supplies both the group shown and the character, picked by its targetId, who is
    // dressed.
    coordination.shop = plan.findLinkedGroup();
    coordination.player = game.characters[plan.targetId];
    loop.openScene(loop.getCurrentScene(), coordination);
    run.frames(2);
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(1, ((ShopScreen) loop.getCurrentScene()).mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(43, ((ShopScreen) loop.getCurrentScene()).mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(2);
    // Slot 0 is where the shelved product lands once the item list closes.
    assertSame(product, coordination.slots[0]);
    assertTrue(coordination.level > 0);
    game.addMedals(50);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    // The final rate is read back from coordination.shop.rarity, so the assertion holds however
    // many of these presses the row accepts.
    for (int i = 0; i < 60; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    }
    // Setting level above 90 exercises the cap: with rarity 5 the rate is min(98, 90 + 5) = 95;
    // with rarity 10 it is min(98, 100) = 98.
    coordination.level = 95;
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    ShopScreen confirm = (ShopScreen) loop.getCurrentScene();
    assertEquals(72, confirm.mode);
    assertEquals(Math.min(98, 90 + coordination.shop.rarity), confirm.level);
  }
}
