/*
 * Places an idea room in a floor cell as an unset fixture, then runs the game fast until the staff
 * have set it up and a member has found an item. Each frame sums the counts of four talent items.
 * Center is pressed whenever another scene covers the floor, so talks and notices never stall the
 * run.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import game.unit.Cell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeaRoomTest {

  /**
   * An idea room (アイデアルーム) is set up by the staff like any fixture (without a product it has
   * no result page); with nobody in it, it is work for the staff: a member goes in, and after a
   * while finds an item of one of the member's talents (talent.txt), which is then owned.
   */
  @Test
  public void theStaffFindItemsInAnIdeaRoom() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(20);
    GameState game = GameState.getInstance();
    // Placed as 設置する places a fixture: it waits for the staff's setup first.
    Cell room = game.floors[game.currentFloor].cells[3][3];
    room.setMachine(game.fixtures[60]);
    room.setMode(11);
    // At 1000 frames a second the 12000-frame wait passes quickly.
    GameLoop.getInstance().setFrameRate(1000);
    int owned = 0;
    for (int i = 0; i < 12000 && owned == 0; i++) {
      if (!(GameLoop.getInstance().getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
      // The first member's talents: 接客上手 finds 話し方の本 and ショップ袋, きれい好き ピカピカ洗剤
      // and 生け花.
      for (int item : new int[] {4, 26, 24, 23}) {
        // An item adds its count only once its sent flag is true.
        owned += game.strategyItems[item].sent ? game.strategyItems[item].count : 0;
      }
    }
    // owned is never reset, but the loop stops at the first frame where it is nonzero, so it holds
    // that frame's sum. Exactly 1 means a single piece was found.
    assertEquals(1, owned);
  }
}
