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

  /** The start loads every table of the shipped data and the title menu opens over the title. */
  @Test
  public void loadingReadsEveryTableThenTheTitleMenuOpens() {
    GameRun run = new GameRun();
    assertTrue(run.titleMenu());
    GameState game = GameState.getInstance();
    assertTrue(game.manualPages.length > 0);
    assertTrue(game.agents.length > 0 && game.armies.length > 0 && game.maps.length > 0);
    assertTrue(game.counters.length > 0 && game.groups2.length > 0 && game.events.length > 0);
    assertNotNull(game.imageSetMain);
    assertNotNull(game.fontSet);
    ShopScreen menu = (ShopScreen) GameLoop.getInstance().getCurrentScene();
    assertEquals(9, menu.mode);
    assertTrue(GameLoop.getInstance().getState(0) instanceof TitleForm);
  }
}
