/*
 * Checks the shop-name entry that starts a new game. It clears the default name, then tries an
 * empty name, one with a forbidden character and one that is too long. Each check must show its
 * dialog and leave the entry open. A valid name then reaches the floor and is stored as
 * playRecord.names[0]. The confirm helper types the text, presses 決定, reads the dialog's message
 * and closes it, returning the cursor to the text field for the next try.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import ralrarex.android.ui.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameEntryTest {

  /** Each check of the shop's name shows its message and keeps the entry open; a good one starts the shop. */
  @Test
  public void nameChecksKeepTheEntryOpenUntilTheNameIsGood() {
    GameRun run = new GameRun();
    assertTrue(run.titleMenu());
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(10);
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(20);
    // One DEL for each character of the default name, which NewGameTest shows is ﾌｧｯｼｮﾝ館, leaves
    // the field empty.
    for (int i = 0; i < "ﾌｧｯｼｮﾝ館".length(); i++) {
      run.key(KeyEvent.KEYCODE_DEL);
    }
    assertEquals("名前を入力して下さい", confirm(run, ""));
    assertEquals("システムの都合上 / | < > \\ は使えません", confirm(run, "a/b"));
    // Three DELs remove the three characters of "a/b" before the next check.
    run.key(KeyEvent.KEYCODE_DEL);
    run.key(KeyEvent.KEYCODE_DEL);
    run.key(KeyEvent.KEYCODE_DEL);
    // The doubled name is fourteen Java characters and is refused for its length.
    assertEquals("全角7文字以内にして下さい", confirm(run, "ﾌｧｯｼｮﾝ館ﾌｧｯｼｮﾝ館"));
    for (int i = 0; i < "ﾌｧｯｼｮﾝ館ﾌｧｯｼｮﾝ館".length(); i++) {
      run.key(KeyEvent.KEYCODE_DEL);
    }
    run.text("ﾃｽﾄ店");
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // Waits up to 200 frames for the floor, which appears only once a name passes every check.
    assertTrue(run.until(GameScreen.class, 200));
    assertEquals("ﾃｽﾄ店", GameState.getInstance().playRecord.names[0]);
  }

  /** Types the text into the name, presses 決定 and gives the message shown, closing it. */
  private static String confirm(GameRun run, String text) {
    if (text.length() > 0) {
      run.text(text);
    }
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // Three frames let the dialog open before its message is read. Select then closes it, and up
    // returns the cursor to the text field.
    run.frames(3);
    String shown = Screen.getInstance().getDialog().getMessage();
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    return shown;
  }
}
