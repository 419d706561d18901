/*
 * Walks the menu windows that show information. 商品 → 洋服一覧 opens the first product's two-page
 * information. 店舗 → 流行情報 opens the forecast, and left and right switch between the forecast and
 * the maker ranking. 店舗方針 then changes the price policy by one step. MakerTest's close and top
 * helpers read the top window and close first-time talk.
 */
package app;

import static app.MakerTest.close;
import static app.MakerTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductAndTrendInfoTest {

  /**
   * Menu 商品 → 洋服一覧 (65): a product of the lineup opens its information (64, two pages). Then
   * 店舗 → 流行情報 (listed once values[52] is set): the experts' forecast (41); right and left
   * turn to the maker popularity ranking (44) and back; then 店舗方針 (53).
   */
  @Test
  public void theClothesListAndTheTrends() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(20);
    GameState game = GameState.getInstance();
    // 流行情報 appears in 店舗 only when values[52] is set. Setting it here avoids waiting for the month
    // end that MonthEndTest runs.
    game.playRecord.values[52] = 1;
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(65, top().mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(64, top().mode);
    // The first row of the list opens game.clothes[0], which is held as the screen's
    // currentItemType.
    assertEquals(game.clothes[0], top().currentItemType);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.frames(5);
    // Two back keys go from the product information through the list to the menu, mode 3.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    assertEquals(3, top().mode);
    // Three downs and select open 店舗. Down and select pick 流行情報.
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    close(run);
    assertEquals(41, top().mode);
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.frames(10);
    assertEquals(44, top().mode);
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.frames(10);
    assertEquals(41, top().mode);
    // Back in 店舗: 店舗方針 (53), its first-time hint read. Select takes the cursor from its
    // header into the price choices, down picks the next one, select takes it back to the
    // header; the screen stays open until its back key.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    close(run);
    assertEquals(59, top().mode);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    close(run);
    assertEquals(53, top().mode);
    // values[40] holds the price policy. One down in its choices must raise it by exactly one.
    int price = game.playRecord.values[40];
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    close(run);
    // The policy screen stays open after the choice is made. Only the back key returns to 59.
    assertEquals(53, top().mode);
    assertEquals(price + 1, game.playRecord.values[40]);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    close(run);
    assertEquals(59, top().mode);
  }
}
