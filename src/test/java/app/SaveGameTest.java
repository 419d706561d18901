/*
 * Saves a running shop with the floor's save key, then restarts the loop and continues from the
 * title. The continued shop's name, values and amounts must equal a snapshot taken at save time,
 * and saving again must write the same bytes. It then deletes the save through the title menu,
 * after which hasGame is false and continuing shows the no-data dialog.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import ralrarex.android.ui.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveGameTest {

  /** The floor's ｾｰﾌﾞ writes the shop; 続きから gives it back as saved; 削除する removes it. */
  @Test
  public void aSavedShopContinuesAsSavedUntilDeleted() throws Exception {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(60);
    // The left soft key is the floor's ｾｰﾌﾞ. Five frames pass before the file is read.
    run.key(KeyEvent.KEYCODE_SOFT_LEFT);
    run.frames(5);
    GameState game = GameState.getInstance();
    File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), GameState.GAME_FILE);
    byte[] written = Files.readAllBytes(saved.toPath());
    // The arrays are cloned because the shop keeps changing them during the next 100 frames.
    int[] values = game.playRecord.values.clone();
    long[] amounts = game.playRecord.amounts.clone();
    // Running on after the save moves the in-memory shop away from the file, so the later equality
    // can come only from loading.
    run.frames(100);

    GameLoop.getInstance().restart();
    assertTrue(run.titleMenu());
    // Select on the first title row is 続きから.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(run.until(GameScreen.class, 100));
    assertEquals("ﾌｧｯｼｮﾝ館", game.playRecord.names[0]);
    assertArrayEquals(values, game.playRecord.values);
    assertArrayEquals(amounts, game.playRecord.amounts);
    // Writing again must give the same bytes as the first save, so a save and load round trip is
    // exact.
    game.saveGame();
    assertArrayEquals(written, Files.readAllBytes(saved.toPath()));

    GameLoop.getInstance().restart();
    assertTrue(run.titleMenu());
    // Two downs and select reach 削除する. Left and select confirm the deletion.
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(10);
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(10);
    assertFalse(game.hasGame());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(3);
    assertEquals("セーブデータがありません", Screen.getInstance().getDialog().getMessage());
  }
}
