package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorExtensionTest {

  /**
   * 計画 → お店の増築 (34) → the floor types (31): the first (広いフロア, 500万円) is refused with 450万円; the
   * fourth (カジュアルフロア, 400万円) is paid on はい and the build of the next floor begins.
   */
  @Test
  public void aFloorExtensionIsPaidAndBegins() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    // The extension plan is on offer (its conditions hold).
    game.plans[4].state = 1;
    game.plans[4].running = true;
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(25, top().mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(34, top().mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(31, top().mode);
    game.playRecord.amounts[0] = 4500000;
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals("お金が足りません。", message(top()));
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    for (int i = 0; i < 3; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(2);
    assertEquals(500000, game.playRecord.amounts[0]);
    assertEquals(2, game.buildFloor);
    assertEquals(5, game.buildFloorType);
  }

  private static ShopScreen top() {
    return (ShopScreen) GameLoop.getInstance().getCurrentScene();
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
}
