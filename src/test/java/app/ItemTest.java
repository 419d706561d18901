/*
 * Uses three strategy items through the store menu and checks each item's effect. The cleaner sets
 * cleanliness to 100, the brand tag adds its amount to a product's bonusD, and the price sticker
 * adds its amount to a fixture's tallyB. The items are granted by setting their fields, and the
 * target shelf is placed directly. Every use goes through the use screen (29), which needs its
 * animation to run before the key applies the item.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import game.unit.Cell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemTest {

  /**
   * 戦略ｱｲﾃﾑ: a cleaner used now makes the shop spotless, a brand tag raises the price of the
   * product it is used on, a price sticker the price of the fixture picked on the floor.
   */
  @Test
  public void anItemChangesItsTargetAsItsTypeSays() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(20);
    GameState game = GameState.getInstance();
    // Marking items 9, 24 and 25 as sent with a count lists them on the item screen. As the uses
    // below show, 9 is the sticker, 24 the cleaner and 25 the brand tag.
    for (int item : new int[] {9, 24, 25}) {
      game.strategyItems[item].sent = true;
      game.strategyItems[item].count = 1;
    }
    // One price sticker left after this use keeps the floor picking (the last one's use ends it).
    game.strategyItems[9].count = 2;
    // A shelf placed directly in cell [3][3] is the sticker's target later.
    Cell shelf = game.floors[game.currentFloor].cells[3][3];
    shelf.setMachine(game.fixtures[0]);
    // Starting at 50 makes the cleaner's jump to 100 visible.
    game.setCleanliness(50);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    // 店舗 → 戦略ｱｲﾃﾑ, and its first-time hint closed.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(26, mode());

    // One RIGHT moves to the cleaner.
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    use(run);
    assertEquals(100, game.getCleanliness());
    // Its first-use and 清潔度が100% notices.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);

    assertEquals(26, mode());
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The brand tag asks for a product first (49); center picks the first one, clothes[0].
    assertEquals(49, mode());
    int price = game.clothes[0].bonusD;
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    use(run);
    // For example, a bonusD of 1000 and an amount of 200 must read 1200 after the use.
    assertEquals(price + game.strategyItems[25].amount, game.clothes[0].bonusD);

    assertEquals(26, mode());
    // The sticker hands the floor its picking (mode 4): the list closes, its hint, then the
    // store menu and the menu are closed by their back key.
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    // mode3 4 is the floor's picking state handed over by the sticker.
    assertEquals(4, game.mapView.mode3);
    // The floor's current unit is set to the shelf directly instead of steering the cursor there.
    game.setCurrentUnit(shelf);
    int shelfPrice = shelf.machine.tallyB;
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    use(run);
    assertEquals(shelfPrice + game.strategyItems[9].amount, shelf.machine.tallyB);
  }

  /**
   * The use screen (29) takes the key once its animation has run, and applies the item; a key
   * before that leaves it open.
   */
  private static void use(GameRun run) {
    assertEquals(29, mode());
    // This first center lands during the animation and is ignored, which the next line checks.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(29, mode());
    // After 60 frames the second center applies the item; three frames let the screen close.
    run.frames(60);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(3);
  }

  /**
   * The cast fails if the floor is on top; callers use it only while a ShopScreen shows.
   */
  private static int mode() {
    return ((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode;
  }
}
