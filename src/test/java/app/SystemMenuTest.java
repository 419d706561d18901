/*
 * Drives the system menu from a running shop and then checks that a new game starts from fresh
 * data. The game state is first altered in ways a new game must undo: a plan's state, a
 * character's lock, a monthly profit and the cleanliness history. The menu is then walked to raise
 * the BGM level and to cancel the quit. Finally it returns to the title, starts a new game and
 * checks that each change is gone. The data objects are singletons shared with the screens, so the
 * test writes to them directly.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import app.shop.TitleForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemMenuTest {

  private static int top() {
    return ((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode;
  }

  /**
   * From the floor's 店舗 key: ｼｽﾃﾑ, 設定変更 raises the BGM level, ｹﾞｰﾑ終了's いいえ keeps the
   * system menu open, and ﾀｲﾄﾙへ goes back to the title, from where a new shop starts with the
   * plans and the people as the data gives them, and with no profit or cleanliness history.
   */
  @Test
  public void theSystemMenuSetsTheMusicCancelsTheQuitAndReturnsToTheTitle() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    // The lock flag is flipped rather than set, so the reset is detected whatever its loaded value
    // is.
    boolean locked = game.characters[0].isLocked;
    game.plans[0].state = 2;
    game.characters[0].isLocked = !locked;
    game.monthlyProfits[11] = 12345;
    game.cleanlinessHistory = new int[] {80};
    run.frames(50);
    // Soft right opens the menu (mode 3); up and select then open ｼｽﾃﾑ (mode 4), and down and
    // select open 設定変更 (mode 5).
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    assertEquals(3, top());
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(4, top());
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(5, top());
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    // Right on the third row raises the BGM level, stored in saveData.values[3], to 4.
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    assertEquals(4, GameState.getInstance().saveData.values[3]);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    assertEquals(4, top());
    // Four presses down from the top reach ｹﾞｰﾑ終了, whose confirmation is mode 1.
    for (int i = 0; i < 4; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(1, top());
    // Select on the confirmation's first choice, いいえ, returns to the system menu, mode 4.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(2);
    assertEquals(4, top());
    // Up from ｹﾞｰﾑ終了 reaches ﾀｲﾄﾙへ, which leaves a TitleForm at the bottom of the stack.
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(2);
    assertTrue(GameLoop.getInstance().getState(0) instanceof TitleForm);
    assertTrue(run.newGame());
    assertEquals(0, game.plans[0].state);
    assertEquals(locked, game.characters[0].isLocked);
    assertEquals(0, game.monthlyProfits[11]);
    // A new game starts with an empty cleanliness history, not the single entry set above.
    assertEquals(0, game.cleanlinessHistory.length);
  }
}
