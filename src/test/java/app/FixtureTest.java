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
public class FixtureTest {

  /**
   * Menu 商品 → 設置する, then a spot on the floor and the fixture picker: a tenant (2x2) does not
   * fit a 1x1 spot, a shelf is refused while money is short, then the first shelf (木の棚) with a
   * product stands there and its cost is paid; stock ordered for it arrives in its stock room;
   * the staff set the shelf up and customers take clothes from it.
   */
  @Test
  public void aShelfPlacedThroughTheMenuIsPaidForAndTheChecksRefuse() {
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
    assertTrue(GameLoop.getInstance().getCurrentScene() instanceof GameScreen);
    assertEquals(1, game.mapView.mode3);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    Cell spot = game.cursorCell;
    assertNull(spot.machine);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(5);
    assertEquals(11, ((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode);

    long money = game.playRecord.amounts[0];
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    refused(run, spot, money);
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    game.playRecord.amounts[0] = 100;
    refused(run, spot, 100);

    game.playRecord.amounts[0] = money;
    // The shelf, then the first time a hint over the product list, the product and 設置する.
    for (int i = 0; i < 3; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals("木の棚", spot.machine.label);
    assertTrue(spot.occupant != null);
    // amounts[29]: this month's expense on fixtures (設備).
    assertEquals(spot.machine.rate, game.playRecord.amounts[29]);
    assertTrue(game.playRecord.amounts[0] < money - spot.machine.rate);

    // An order (as the register places one for the pieces it sold) comes into the stock room.
    run.frames(10);
    for (int i = 0; i < 5 && !(GameLoop.getInstance().getCurrentScene() instanceof GameScreen); i++) {
      look();
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(50);
    }
    GameLoop.getInstance().setFrameRate(1000);
    spot.assign(5, 1);
    for (int i = 0; i < 2000 && spot.arrivalHours != -1; i++) {
      run.frames(1);
      look();
    }
    // The staff may have moved them on to the display already.
    assertTrue(spot.getCount(false) >= 5);

    // A member of staff sets the new shelf up (its display filled, its result page shown), then
    // customers take from it.
    int shown = until(run, spot, 0);
    assertTrue(shown > 0);
    assertTrue(resultShown);
    assertTrue(until(run, spot, shown) < shown);
  }

  private static boolean resultShown;

  /** Notes whether the fixture's result page (mode 30) is among the open scenes. */
  private static void look() {
    for (int s = 0; s < GameLoop.getInstance().getStateCount(); s++) {
      Object scene = GameLoop.getInstance().getState(s);
      resultShown |= scene instanceof ShopScreen && ((ShopScreen) scene).mode == 30;
    }
  }

  /** Runs the day, closing any notice, until the shelf's display is no longer at that count. */
  private static int until(GameRun run, Cell spot, int count) {
    for (int i = 0; i < 6000 && spot.getCount(true) == count; i++) {
      look();
      if (!(GameLoop.getInstance().getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    look();
    return spot.getCount(true);
  }

  /** Confirming the picker's row shows a message, closed by select; nothing is placed or paid. */
  private static void refused(GameRun run, Cell spot, long money) {
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(1, ((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(11, ((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode);
    assertNull(spot.machine);
    assertEquals(money, GameState.getInstance().playRecord.amounts[0]);
  }
}
