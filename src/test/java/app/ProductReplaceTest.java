/*
 * Places a shelf and checks its info window in two states. While the shelf is being set up, its
 * info shows only the setup message, and select closes it. Once set up, the product row leads to
 * the product list. Choosing another product and confirming 商品を入れ替え puts the new Unit on the shelf
 * with zero display and store stock, and the info stays open. mode() reports -1 for the floor and
 * the ShopScreen mode otherwise.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
public class ProductReplaceTest {

  /**
   * A set-up shelf's info (22), its product row (up) → the product list (74, under its talk) →
   * another product → 商品を入れ替え (19): the shelf holds the new product with no stock, and its
   * info stays open. A shelf still being set up (kind 7, 11 or 12: new, upgraded, or its display
   * sold out) shows only ただいま設置作業中 there, and select closes it.
   */
  @Test
  public void aShelfsProductIsReplaced() {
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
    // The Cell is kept so that its kind, occupant and stock can be read after each step.
    Cell shelf = game.cursorCell;
    for (int i = 0; i < 3; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    // While it waits for its setup, select closes its info.
    while (mode() != -1) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(50);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    while (mode() != 22) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // Kind 11 is one of the setup kinds. Its info holds only the setup message, so a single select
    // goes back to the floor.
    assertEquals(11, shelf.kind);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(-1, mode());
    // 戻る leaves the floor's cursor, and the shop runs again.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);

    GameLoop.getInstance().setFrameRate(1000);
    // The shelf is ready once it is locked and the floor is on top. Select closes anything in
    // between, and the 5000-frame cap keeps the test from hanging.
    for (int i = 0; i < 5000 && !(shelf.locked && mode() == -1); i++) {
      if (mode() != -1) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    // Kind 0 means the setup is over, so the product row is offered.
    assertEquals(0, shelf.kind);
    game.data.Unit old = shelf.occupant;
    while (mode() != 22) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // Up moves to the product row. The talk before the list is closed by the loop until mode 74.
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    while (mode() != 74) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // Right moves to the next product in the list, so chosen differs from the shelf's current
    // occupant.
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(19, mode());
    game.data.Unit chosen = ((ShopScreen) GameLoop.getInstance().getCurrentScene()).currentItemType;
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // Two frames let the replacement finish and the info (22) return to the top.
    run.frames(2);
    assertEquals(22, mode());
    assertNotSame(old, chosen);
    assertSame(chosen, shelf.occupant);
    assertEquals(0, shelf.displayStock + shelf.storeStock);
  }

  /** The top screen's mode; -1 on the floor. */
  private static int mode() {
    Object top = GameLoop.getInstance().getCurrentScene();
    return top instanceof GameScreen ? -1 : ((ShopScreen) top).mode;
  }
}
