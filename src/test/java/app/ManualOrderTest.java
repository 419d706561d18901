/*
 * Plays a shop through key presses with GameRun and checks the GameState singleton. It places a
 * shelf, opens the floor's list, and places a manual order for that shelf's product. It then runs
 * the clock until the pieces reach the shelf's stock room. Last, it repeats the order with almost
 * no money to check that the order is refused. The order helper keeps pressing select until the
 * right window is on top, so the key sequence still works the first time, when talk windows cover
 * the target windows.
 */
package app;

import static org.junit.Assert.assertEquals;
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
public class ManualOrderTest {

  /**
   * A shelf's product in the floor's list (mode 2) → 仕入れ設定 (20) → 追加注文 (21): three pieces
   * are ordered at the purchase price less a tenth and come into its stock room three hours later;
   * with the money short nothing is ordered.
   */
  @Test
  public void aManualOrderIsPaidAndRefusedWithoutMoney() {
    // Every later key and frame goes through this one GameRun, and newGame must succeed before
    // GameState.getInstance() holds the shop being tested.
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
    // The cell under the floor's cursor after the down key is the new shelf. Keeping the Cell lets
    // the test read its stock and arrival fields directly afterwards.
    Cell shelf = game.cursorCell;
    for (int i = 0; i < 3; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    // Closes whatever windows are still open over the floor, at most five presses with 50 frames
    // each, so the test cannot spin forever if the floor never returns.
    for (int i = 0; i < 5 && !(GameLoop.getInstance().getCurrentScene() instanceof GameScreen); i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(50);
    }
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The left and select keys must have left the floor's list in mode 2, or order() would start
    // from the wrong window.
    assertEquals(2, game.mapView.mode3);
    long money = game.playRecord.amounts[0];
    order(run);
    // Worked example: an effective max of 990 gives a cost of 2970. A tenth off by integer
    // division is 297, so the money falls by 2673.
    int cost = shelf.occupant.getEffectiveMax() * 3;
    assertEquals(money - (cost - cost / 10), game.playRecord.amounts[0]);
    assertEquals(3, shelf.arrivalAmount);
    // The order sets both the piece count and the hours to wait, so arrivalHours counts down from
    // Cell.MANUAL_ORDER_HOURS.
    assertEquals(Cell.MANUAL_ORDER_HOURS, shelf.arrivalHours);

    // There is no bound here: it presses select until the map view is the current scene again.
    while (GameLoop.getInstance().getCurrentScene() != game.mapView) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // Three hours on, the pieces come into the shelf's stock room.
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    // The wait below is capped at 3000 frames, and the frame rate is raised first so that the
    // three game hours pass within that cap.
    GameLoop.getInstance().setFrameRate(1000);
    int stock = 0;
    // The loop ends once arrivalHours drops below zero. Stock is read before each frame, so at the
    // exit it still holds the count from just before the delivering frame, and the delivery shows
    // as exactly three more.
    for (int i = 0; i < 3000 && shelf.arrivalHours >= 0; i++) {
      if (GameLoop.getInstance().getCurrentScene() != game.mapView) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      stock = shelf.storeStock;
      run.frames(1);
    }
    assertEquals(stock + 3, shelf.storeStock);

    while (GameLoop.getInstance().getCurrentScene() != game.mapView) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    // Setting the money to 100 directly makes the three-piece order unaffordable. The order must
    // then leave the money and arrivalAmount untouched.
    game.playRecord.amounts[0] = 100;
    order(run);
    // The refusal appears only in ShopScreen's private message, which is read by reflection.
    assertEquals("お金が足りません。", message(top()));
    assertEquals(0, shelf.arrivalAmount);
    assertEquals(100, game.playRecord.amounts[0]);
  }

  /** From the list's product: 20, its 追加注文 row, three pieces and the order button of 21. */
  private static void order(GameRun run) {
    // The list takes the key once its slide has settled; the first time talk 99 comes before 20.
    for (int i = 0; i < 20 && !(GameLoop.getInstance().getCurrentScene() instanceof ShopScreen && top().mode == 20); i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    // Select on the 追加注文 row opens 21.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The first time talk 22 (typed out by now) comes over 21, once: one key closes it.
    run.frames(200);
    // The second time through, the talk does not appear, and pressing here would act on 21 itself.
    if (top().mode != 21) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // Two ups and three lefts bring the amount to the three pieces that the caller asserts. Down
    // then reaches the order button.
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    for (int i = 0; i < 3; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    }
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
  }

  /**
   * The cast throws ClassCastException if the floor is on top, so callers use it only while a
   * ShopScreen is showing.
   */
  private static ShopScreen top() {
    return (ShopScreen) GameLoop.getInstance().getCurrentScene();
  }

  /**
   * Wraps any reflection failure in an AssertionError, so a renamed field fails the test instead
   * of needing a checked exception.
   */
  private static String message(ShopScreen screen) {
    try {
      java.lang.reflect.Field field = ShopScreen.class.getDeclaredField("message");
      field.setAccessible(true);
      return (String) field.get(screen);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
