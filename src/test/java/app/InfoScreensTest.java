/*
 * Walks menu 情報 by keys and checks each screen through the mode of the ShopScreen on top. close,
 * borrowed from MakerTest, reads through any talk (mode 0) a screen opens with on its first visit.
 */
package app;

import static app.MakerTest.close;
import static app.MakerTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoScreensTest {

  /**
   * Menu 情報 (23): 店舗情報 (35) turns through its pages (the summary, the months, the shop's and
   * the one floor's affinity) back to the summary, whose 利益/年 opens the profit table (45, two
   * pages) and whose ﾄﾛﾌｨｰ数 opens the trophies (46); then 顕彰室, 相性辞典 (75), 職業一覧 (63)
   * and お客一覧 (55), where a customer opens its card (24, two pages).
   */
  @Test
  public void theInformationMenu() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(20);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    // Four downs from the menu's first row reach 情報.
    for (int i = 0; i < 4; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(23, top().mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(35, top().mode);
    // Five downs leave the summary's cursor at 11; three more land on 利益/年.
    for (int i = 0; i < 5; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    assertEquals(11, top().cursor);
    for (int i = 0; i < 3; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(45, top().mode);
    // RIGHT turns the profit table to its second page; back returns to the summary.
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    assertEquals(35, top().mode);
    for (int i = 0; i < 4; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(46, top().mode);
    // Two backs leave the trophies and then the summary, ending at the menu (23).
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    assertEquals(23, top().mode);
    // The rows below 店舗情報 in order. 顕彰室 opens mode 46, the same screen as the trophies.
    int[] modes = {46, 75, 63, 55};
    for (int i = 0; i < modes.length; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_DOWN);
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      close(run);
      assertEquals(modes[i], top().mode);
      if (modes[i] == 55) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
        close(run);
        assertEquals(24, top().mode);
        // The card's customer has stateKind 0; DOWN turns to the card's second page before back.
        assertEquals(0, top().player.stateKind);
        run.key(KeyEvent.KEYCODE_DPAD_DOWN);
      }
      // Back, then close for any talk, leaves the cursor ready for the next row's DOWN.
      run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
      close(run);
    }
  }
}
