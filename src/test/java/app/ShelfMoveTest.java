package app;

import static app.FixtureInfoTest.closeAll;
import static app.FixtureInfoTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import game.unit.Cell;
import game.unit.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfMoveTest {

  /**
   * A shelf set up, with stock on order, is moved (配置換え) to the empty spot beside it: at the
   * next hour the pieces come into the stock room of the shelf where it now stands.
   */
  @Test
  public void aMovedShelfTakesItsOrderAlong() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    // 商品 → 設置する, the spot below the first, the first shelf with the first product.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(5);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    Cell shelf = game.cursorCell;
    for (int i = 0; i < 4; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    // Set up by the staff (kinds 11, 12 and 7 until then), and no one at it (before 10:00).
    GameLoop.getInstance().setFrameRate(1000);
    for (int i = 0; i < 3000
        && (shelf.kind == 7 || shelf.kind == 11 || shelf.kind == 12 || heldBy(game.floorPeople, shelf)); i++) {
      closeAll(run);
      run.frames(1);
    }
    closeAll(run);
    shelf.assign(3, 1);

    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertSame(shelf, game.cursorCell);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // A shelf's first info brings a hint (talk 31) over it; the info opens on レベルアップ.
    MakerTest.close(run);
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(3, game.mapView.mode3);
    keys(run, KeyEvent.KEYCODE_DPAD_RIGHT);
    Cell moved = game.cursorCell;
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertNull(shelf.machine);
    assertEquals(3, moved.arrivalAmount);
    int stock = 0;
    for (int i = 0; i < 2000 && moved.arrivalHours != -1; i++) {
      if (GameLoop.getInstance().getCurrentScene() != game.mapView) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      stock = moved.storeStock;
      run.frames(1);
    }
    assertEquals(stock + 3, moved.storeStock);
  }

  /** Whether one of the people is at the cell or on the way to it. */
  private static boolean heldBy(java.util.Vector people, Cell cell) {
    for (int i = 0; i < people.size(); i++) {
      Unit unit = (Unit) people.elementAt(i);
      if (unit.group == cell || unit.queue.contains(cell)) {
        return true;
      }
    }
    return false;
  }
}
