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
public class AutoRestockTest {

  /**
   * 仕入れ設定 (20) of a shelf: 自動入荷 する, 倉庫が 30 個以下で 5 発注. At the first sale the stock
   * room (30 after the setup) is at the level: 5 pieces are ordered and paid at the purchase price.
   */
  @Test
  public void aSaleOrdersBySettingWhenTheStockIsLow() {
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
    for (int i = 0; i < 5 && !(GameLoop.getInstance().getCurrentScene() instanceof GameScreen); i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(50);
    }
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    while (((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode != 20) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    for (int i = 0; i < 30; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    }
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    for (int i = 0; i < 5; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    }
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    assertEquals(0, shelf.baseAmount);
    assertEquals(30, shelf.levelAmount);
    assertEquals(5, shelf.quantity);

    Cell register = null;
    for (Cell[] row : shelf.board.cells) {
      for (Cell c : row) {
        register = c.machine != null && c.machine.kind == 37 ? c : register;
      }
    }
    GameLoop.getInstance().setFrameRate(1000);
    long money = 0;
    for (int i = 0; i < 8000 && register.salesCount == 0; i++) {
      if (!(GameLoop.getInstance().getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      money = game.playRecord.amounts[0];
      run.frames(1);
    }
    assertEquals(5, shelf.arrivalAmount);
    assertEquals(Cell.AUTO_ORDER_HOURS, shelf.arrivalHours);
    assertEquals(money + register.amount - 5 * shelf.occupant.getEffectiveMax(), game.playRecord.amounts[0]);
  }
}
