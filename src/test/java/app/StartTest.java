/*
 * Boots the app to the title menu and checks that the shipped data has loaded and that the boot
 * counter works. Tables must be non-empty and the image and font sets present. The top scene must
 * be the mode 9 menu, with a TitleForm at the bottom of the stack. The boot counter in
 * saveData.values[5] is then set to 1 and saved. A second boot must take it to 0 and reset it to
 * 30.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
public class StartTest {

  /**
   * The start loads every table of the shipped data and the title menu opens over the title.
   * Each boot counts down the system data's boot counter; the boot that brings it to 0 asks the
   * server for the newest version and sets it back to 30.
   */
  @Test
  public void loadingReadsEveryTableThenTheTitleMenuOpens() throws Exception {
    GameRun run = new GameRun();
    assertTrue(run.titleMenu());
    GameState game = GameState.getInstance();
    assertTrue(game.manualPages.length > 0);
    assertTrue(game.characters.length > 0 && game.clothes.length > 0 && game.fixtures.length > 0);
    assertTrue(game.plans.length > 0 && game.contests.length > 0 && game.talents.length > 0);
    assertNotNull(game.imageSetMain);
    assertNotNull(game.fontSet);
    ShopScreen menu = (ShopScreen) GameLoop.getInstance().getCurrentScene();
    // Mode 9 is the title menu, pushed over the TitleForm that sits at stack index 0.
    assertEquals(9, menu.mode);
    assertTrue(GameLoop.getInstance().getState(0) instanceof TitleForm);
    // A first boot from fresh data counts the stored value down from 30 to 29.
    assertEquals(29, game.saveData.values[5]);
    // Setting 1 and saving makes the next boot the one that brings the counter to 0.
    game.saveData.values[5] = 1;
    game.saveData();
    assertTrue(new GameRun().titleMenu());
    // After that boot the counter reads 30 again, not 0.
    assertEquals(30, game.saveData.values[5]);
  }
}
