/*
 * Sets a music level through the current scene's settings and saves it. It then resets the
 * in-memory data to its defaults and reloads it from the file.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.GameState;
import app.shop.GameLoop;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

  /** A music level set through a scene's settings is saved in system.dat and read back from it. */
  @Test
  public void aSettingSurvivesARestart() throws Exception {
    GameRun run = new GameRun();
    assertTrue(run.titleMenu());
    GameState game = GameState.getInstance();
    GameLoop.getInstance().getCurrentScene().setSetting(524288, 2);
    game.saveData();
    // initSaveData puts values[3] back to 3, so reading 2 after loadData can only come from the
    // file.
    game.initSaveData();
    assertEquals(3, game.saveData.values[3]);
    assertTrue(game.loadData());
    assertEquals(2, game.saveData.values[3]);
  }
}
