/*
 * Starts a new game from the title with the default name and checks that the shop's clock advances
 * while the floor runs.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.GameState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGameTest {

  /** 最初から, its confirmation and the shop's name start a shop whose clock runs on the floor. */
  @Test
  public void newGameFromTheTitleRunsTheShopFloorClock() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    assertEquals("ﾌｧｯｼｮﾝ館", game.playRecord.names[0]);
    // The time of day is read right after the start and must be strictly greater after 100 frames.
    int start = game.getTimeOfDay();
    run.frames(100);
    assertTrue(game.getTimeOfDay() > start);
  }
}
