/*
 * Plays one shop day at a high frame rate. It places and stocks a shelf, then watches for the
 * first sale at the register. The takings must equal the shelf's price times the pieces sold plus
 * the 20 percent policy markup rounded down to hundreds, and the money must rise by that amount.
 * The staff must restock the display and the empty-display notice must go. The paying customer
 * must leave before 20:00. After a save and a restart, the register must record new sales. Each
 * wait is capped by a frame bound and closes any window over the floor.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import game.unit.Cell;
import game.unit.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopDayTest {

  /**
   * A shelf placed through the menu (as FixtureTest does) is set up, over the time the staff take; a customer who took clothes
   * from it comes in line at the register (レジ), a member of staff serves and the customer pays:
   * the shop's money rises by the takings, the shelf's price for each piece sold and, at the
   * price policy 2割高く売る (店舗方針, values[40] 0), a fifth more (in whole hundreds). The staff
   * member refills the shelf's display from
   * its stock room, and the notice that nothing is on display goes. The customer who paid leaves
   * the floor before night (the way out beyond the door). Continued from its save, the shop gets
   * customers who buy again.
   */
  @Test
  public void aCustomerPaysAtTheRegisterForTheClothesTakenAndLeaves() throws Exception {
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
    // Four selects with frames between them place the shelf. The fifth select picks the product,
    // and the shelf must then have an occupant.
    for (int i = 0; i < 4; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(shelf.occupant != null);
    // The talk read, the product list and the picker close.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(20);
    Cell register = null;
    // The register is the cell whose machine has kind 37. If several match, the last one scanned
    // is kept.
    for (Cell[] row : shelf.board.cells) {
      for (Cell c : row) {
        register = c.machine != null && c.machine.kind == 37 ? c : register;
      }
    }
    // Policy 0 is 2割高く売る, which sets the 20 percent markup checked below.
    game.playRecord.values[40] = 0;
    GameLoop.getInstance().setFrameRate(1000);
    long money = game.playRecord.amounts[0];
    long after = money;
    long takings = 0;
    int sold = 0;
    boolean restocked = false;
    boolean noticeGone = false;
    int settingUp = 0;
    Unit payer = null;
    // Runs until a sale has happened and a restock has been seen, capped at 8000 frames.
    for (int i = 0; i < 8000 && (sold == 0 || !restocked); i++) {
      if (!(GameLoop.getInstance().getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      // Stock, display and money are read before each frame. The money stops updating once a sale
      // is seen, so it holds the amount from just before the sale frame.
      int stock = shelf.storeStock;
      int shown = shelf.displayStock;
      money = sold == 0 ? game.playRecord.amounts[0] : money;
      run.frames(1);
      // Counts the frames in which the first staff member is in action 20. Their number measures
      // how long the setup takes.
      settingUp += game.floorStaff[1][0].action == 20 ? 1 : 0;
      if (sold == 0 && register.salesCount > 0) {
        sold = register.salesCount;
        takings = register.amount;
        after = game.playRecord.amounts[0];
        for (Object o : game.shopCustomers) {
          // The payer is a customer whose group is the register and whose action is 11. The last
          // such customer in the list is kept.
          payer = ((Unit) o).group == register && ((Unit) o).action == 11 ? (Unit) o : payer;
        }
      }
      // A restock shows as store stock falling and display stock rising within one frame.
      restocked |= shelf.storeStock < stock && shelf.displayStock > shown;
      noticeGone |= shelf.displayStock > 0 && !(game.hasTask(game.tasks[10]) && game.tasks[10].expiry == Integer.MAX_VALUE);
    }
    // The setting up takes the time the staff's strength gives it (Unit action 20).
    assertTrue(settingUp > 20);
    assertTrue(sold > 0);
    long list = shelf.price(true) * sold;
    // Worked example: a list total of 1050 gives 1050 * 20 / 100 = 210, rounded down to hundreds
    // as 200, so the takings are 1250.
    assertEquals(list + list * 20 / 100 / 100 * 100, takings);
    assertEquals(money + takings, after);
    assertTrue(restocked);
    // The notice that no shelf has clothes (alert 10) goes while clothes are on display.
    assertTrue(noticeGone);
    // Waits until the payer has left the customer list or the clock reaches 20 * 3600 = 72000
    // seconds, which is 20:00.
    for (int i = 0; i < 20000 && game.shopCustomers.contains(payer) && game.playRecord.values[7] < 20 * 3600; i++) {
      if (!(GameLoop.getInstance().getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    assertTrue(payer != null);
    assertFalse(game.shopCustomers.contains(payer));
    // The payer must hold no enemies when it leaves.
    assertEquals(0, payer.enemies.size());

    // The shop saved and continued (続きから) gets its customers again, who buy.
    game.saveGame();
    GameLoop.getInstance().restart();
    assertTrue(run.titleMenu());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(run.until(GameScreen.class, 100));
    // The register is searched for again because the restart rebuilds the floors from the save, so
    // the Cell found before is not the one now in use.
    for (Cell[] row : game.floors[game.currentFloor].cells) {
      for (Cell c : row) {
        register = c.machine != null && c.machine.kind == 37 ? c : register;
      }
    }
    int before = register.salesCount;
    GameLoop.getInstance().setFrameRate(1000);
    for (int i = 0; i < 6000 && register.salesCount == before; i++) {
      if (!(GameLoop.getInstance().getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    assertTrue(register.salesCount > before);
  }
}
