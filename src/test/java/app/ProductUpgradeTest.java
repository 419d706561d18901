/*
 * Places a shelf, waits until it is set up, then upgrades its product from the shelf's info. It
 * checks the payment, the tier rise and the rebuild that follows. The display must fill to the new
 * tier's capacity, savedState must be cleared and values[59] must count the upgrade. It then
 * forces the top tier to check that a second upgrade is refused at no cost. The tap helper closes
 * whatever covers the floor and runs one frame, and onFloor and top report which scene is current.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import app.shop.ShopScreen;
import game.unit.Cell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductUpgradeTest {

  /**
   * 商品強化 from a set-up shelf's info (22 → 61): the money falls by the cost, the product's tier
   * rises by one and the staff set the shelf up again; its display fills to the new tier's
   * capacity and the result page (30) commits the rebuild.
   */
  @Test
  public void aShelfsProductIsUpgradedAndSetUpAgain() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(5);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    Cell shelf = game.cursorCell;
    for (int i = 0; i < 3; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    GameLoop.getInstance().setFrameRate(1000);
    // Waits for the first setup to end, which is when the shelf is locked and the floor is
    // showing. The wait is capped at 5000 frames.
    for (int i = 0; i < 5000 && !(shelf.locked && onFloor()); i++) {
      tap(run);
    }
    // The floor's cursor on the shelf, its info (22, with its first hint) on 商品強化.
    for (int i = 0; i < 4; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    assertEquals(61, top().mode);
    game.data.Unit product = shelf.occupant;
    int tier = product.tier;
    // The cost is skills[tier - 1]. At tier 1 this is skills[0], and the expected money is that
    // cost below the current amount.
    long money = game.playRecord.amounts[0] - product.skills[tier - 1];
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(tier + 1, product.tier);
    assertEquals(money, game.playRecord.amounts[0]);
    // Kind 11 marks the shelf as being set up again.
    assertEquals(11, shelf.kind);
    // After the first upgrade's talk, 戻る leaves the floor's cursor, and the shop runs again.
    for (int i = 0; i < 50 && !onFloor(); i++) {
      tap(run);
    }
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    int shown = 0;
    // rebuildFlag is nonzero for the whole rebuild. The highest display stock seen during it must
    // equal rateFor at the new tier.
    for (int i = 0; i < 5000 && shelf.rebuildFlag != 0; i++) {
      tap(run);
      shown = Math.max(shown, shelf.displayStock);
    }
    assertEquals(shelf.rateFor(tier + 1), shown);
    assertNull(shelf.savedState);
    assertEquals(1, game.playRecord.values[59]);

    // At the top tier 商品強化 is refused, and nothing is paid.
    product.tier = 5;
    // Selects until the info (22) is on top, in at most 20 presses. onFloor is checked first so
    // that top() is never cast on the floor.
    for (int i = 0; i < 20 && (onFloor() || top().mode != 22); i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    money = game.playRecord.amounts[0];
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals("レベルが最大です。", message(top()));
    assertEquals(5, product.tier);
    assertEquals(money, game.playRecord.amounts[0]);
  }

  private static String message(ShopScreen screen) {
    try {
      java.lang.reflect.Field field = ShopScreen.class.getDeclaredField("message");
      field.setAccessible(true);
      return (String) field.get(screen);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** A frame, after a key for what is open over the floor. */
  private static void tap(GameRun run) {
    if (!onFloor()) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    run.frames(1);
  }

  private static boolean onFloor() {
    return GameLoop.getInstance().getCurrentScene() instanceof GameScreen;
  }

  private static ShopScreen top() {
    return (ShopScreen) GameLoop.getInstance().getCurrentScene();
  }
}
