/*
 * Plays a new shop until its first sale and checks the first trophy's record. A shelf is placed
 * through the menus, and then frames run fast until playRecord.values[159] becomes non-zero,
 * closing any notice on the way. The trophy must then hold the year and month, be locked, and be
 * counted by countMissions. The game is then saved, the loop restarted and the shop continued from
 * the title, and the trophy must still be locked and counted.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import game.data.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrophyTest {

  /**
   * A new shop's first sale (a shelf placed as ShopDayTest does) wins はじめての売上 (trophy.txt row
   * 0): it keeps the year and month, is new (the trophy room's mark) and counts in ﾄﾛﾌｨｰ数; saved
   * and continued (続きから), the shop has it still.
   */
  @Test
  public void theFirstSaleWinsATrophyThatStaysWon() throws Exception {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    // These menu steps place a shelf, following the same sequence ShopDayTest uses.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(5);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    for (int i = 0; i < 5; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    Message trophy = game.trophies[0];
    // No trophy is counted before the first sale.
    assertEquals(0, game.countMissions());
    GameLoop.getInstance().setFrameRate(1000);
    // The run ends as soon as values[159] turns non-zero, or after 8000 frames; other scenes are
    // closed with select so the day keeps going.
    for (int i = 0; i < 8000 && game.playRecord.values[159] == 0; i++) {
      if (!(GameLoop.getInstance().getCurrentScene() instanceof GameScreen)) {
        run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      }
      run.frames(1);
    }
    assertTrue(game.playRecord.values[159] > 0);
    // Year and month are taken from playRecord.values[4] and values[5] at the moment of the win.
    assertEquals(game.playRecord.values[4], trophy.selectedRow);
    assertEquals(game.playRecord.values[5], trophy.selectedCol);
    assertTrue(trophy.locked);
    assertEquals(1, game.countMissions());

    game.saveGame();
    // Restarting the loop clears the scene stack, so the next boot goes back through the title.
    GameLoop.getInstance().restart();
    assertTrue(run.titleMenu());
    // Select on the title menu's first entry, 続きから, loads the saved game.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(run.until(GameScreen.class, 100));
    // The trophy is read again because continuing may replace the array entries.
    trophy = game.trophies[0];
    assertEquals(0, trophy.selectedRow);
    assertEquals(0, trophy.selectedCol);
    assertTrue(trophy.locked);
    assertEquals(1, game.countMissions());
  }
}
