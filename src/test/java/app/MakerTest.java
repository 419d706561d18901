/*
 * Walks the maker screens by keys: the first maker's detail (37), its new products (60), refusals
 * shown as talks (mode 0 or 1) and the purchase notice (62). Medals and money change only through
 * GameState, and the checks read getStatD, the products' ready flags and the makers' isRepeat. The
 * static close and top helpers are shared with other tests in this package.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import game.data.EventScript;
import game.data.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerTest {

  /**
   * Menu 商品 → 新商品 opens the first maker's detail; 新商品の買い付け lists its new products.
   * Without medals the first one is refused; with them it is bought: the medals are spent, the
   * product is in the lineup and its notice shows. The next maker's product needs more intimacy:
   * it is refused and nothing is spent. A contract is paid for, or refused while money is short.
   */
  @Test
  public void buyingWithMedalsAndTheIntimacyCheck() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    // 商品, then its second row 新商品, opens the first maker's detail.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(37, top().mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(60, top().mode);

    // clothes[6] is the product the list offers first.
    Unit coat = game.clothes[6];
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // With no medals the purchase is refused as a talk (mode 0) and ready stays false.
    assertEquals(0, top().mode);
    assertFalse(coat.ready);
    close(run);
    assertEquals(60, top().mode);

    game.addMedals(7);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(coat.ready);
    // getStatD reads 2 after 7 medals were added, so the coat took 5 of them.
    assertEquals(2, game.getStatD());
    assertEquals(62, top().mode);
    assertEquals(coat, top().currentItemType);
    // The notice takes the key after 60 frames.
    run.frames(60);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // Its last new product bought, the list closed: back in the maker's detail.
    assertEquals(37, top().mode);

    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(60, top().mode);
    Unit jacket = game.clothes[7];
    // The list's selectedEntry is the jacket's stage.
    assertEquals(jacket.stage, top().selectedEntry);
    game.addMedals(20);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(0, top().mode);
    assertFalse(jacket.ready);
    // 2 + 20 = 22: the refused jacket spent nothing.
    assertEquals(22, game.getStatD());

    // Back in the detail, two makers on: ノワール's contract (5,000,000) takes all the money; then
    // エレガンス・ミュウ's (3,000,000) is refused.
    close(run);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    EventScript noir = game.makers[3];
    assertEquals(noir, top().selectedEntry);
    // isRepeat is false before the contract and true once it is paid.
    assertFalse(noir.isRepeat);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(10);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(2);
    assertTrue(noir.isRepeat);
    // The contract leaves the money at 0.
    assertEquals(0, game.playRecord.amounts[0]);
    // Up to ten rounds of reading talks until the detail (37) is back on top.
    for (int i = 0; i < 10 && top().mode != 37; i++) {
      run.frames(10);
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    // One LEFT moves to makers[2]. Its contract is refused with mode 1 and isRepeat still false,
    // since the money is 0.
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(1, top().mode);
    assertFalse(game.makers[2].isRepeat);

    // 商品の買い付け pages only through the contracted makers with products left to buy: in
    // ストリートK's the right key stays there, past ノワール (contracted, nothing left).
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    assertEquals(60, top().mode);
    // RIGHT stays on makers[1], past makers[3], whose products are all bought.
    assertEquals(game.makers[1], top().selectedEntry);
  }

  /** Reads the talk through to its end. */
  static void close(GameRun run) {
    // Presses center only while a ShopScreen in mode 0 is on top, waiting 10 frames before each
    // press, at most ten times. On any other scene it does nothing.
    for (int i = 0; i < 10 && GameLoop.getInstance().getCurrentScene() instanceof ShopScreen
        && top().mode == 0; i++) {
      run.frames(10);
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
  }

  /**
   * The cast fails if the floor is on top; callers use it only while a ShopScreen shows.
   */
  static ShopScreen top() {
    return (ShopScreen) GameLoop.getInstance().getCurrentScene();
  }
}
