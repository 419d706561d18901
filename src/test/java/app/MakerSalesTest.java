/*
 * Checks two maker paths, starting from a new game with the floor showing. First, a product's
 * sales raise the maker's intimacy, which shows a talk, the intimacy-up screen (39) and the
 * maker's new products (60). Second, at month 7, just before 19:00, the maker bonus (38) pays the
 * best maker's sold pieces at four times the unit price. close and top come from MakerTest;
 * close60 backs out of the product list. Sales are set through product fields rather than played.
 */
package app;

import static app.MakerTest.close;
import static app.MakerTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import game.data.EventScript;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerSalesTest {

  /**
   * Sales of a maker's products raise its intimacy: the event's talk, then the intimacy-up screen
   * (39), whose 了解 opens its new products (60). The maker bonus (38) of the best maker pays its
   * products' sales times the maker's unit price.
   */
  @Test
  public void salesRaiseIntimacyAndPayTheMakerBonus() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    EventScript maker = game.makers[0];
    // Gaining the maker's first amount on clothes[0] moves its selected from 0 to 1.
    game.clothes[0].gainExp(maker.amounts[0]);
    assertEquals(1, maker.selected);
    run.frames(1);
    // close reads the event's talk (mode 0) through to the intimacy-up screen.
    close(run);
    assertEquals(39, top().mode);
    // 50 frames pass before 了解, so the screen takes the key.
    run.frames(50);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    close(run);
    assertEquals(60, top().mode);
    assertEquals(maker, top().selectedEntry);
    close60(run);

    // Month 7 (values[5]), just before 19:00: the maker with the most pieces sold gets the bonus.
    game.clothes[1].totalB = 450;
    game.playRecord.values[5] = 7;
    // 19 * 3600 - 60 = 68340 s is 18:59, one game minute before the bonus.
    game.playRecord.values[7] = 19 * 3600 - 60;
    // Up to 500 frames, reading anything shown, until a ShopScreen in mode 38 is on top.
    for (int i = 0; i < 500 && !(GameLoop.getInstance().getCurrentScene() instanceof ShopScreen
        && top().mode == 38); i++) {
      run.frames(1);
      close(run);
    }
    assertEquals(38, top().mode);
    assertEquals(maker, top().selectedEntry);
    // 80 frames before the key, so the screen takes it.
    run.frames(80);
    long money = game.playRecord.amounts[0];
    int sold = game.getTotalFor(maker);
    assertTrue(sold >= 450 && sold < 500);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // 400 to 499 pieces: four times the unit price (maxValue 100) for each piece.
    assertEquals(money + sold * 4 * 100, game.playRecord.amounts[0]);
  }

  /** Closes the product list and anything over the floor. */
  private static void close60(GameRun run) {
    // Up to ten rounds of back plus talk reading, until no ShopScreen is on top.
    for (int i = 0; i < 10 && GameLoop.getInstance().getCurrentScene() instanceof ShopScreen; i++) {
      run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
      close(run);
    }
  }
}
