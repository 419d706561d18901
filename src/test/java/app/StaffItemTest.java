/*
 * Uses two strategy items on the first floor's staff member through the 店舗 menu and checks their
 * effects. Items 2 and 7 are given one copy each. The menu is walked to the item list (mode 26);
 * each item leads to the staff list (48), and for the book also to the talent list (50), before
 * the use screen (29) applies it. The member's extraEndurance and the size of their assignments
 * list are recorded first and compared afterwards. The helpers read the mode of the top ShopScreen
 * and step through the use animation.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import game.data.Character;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffItemTest {

  /**
   * 戦略ｱｲﾃﾑ on staff: the list of staff (48) takes a sports drink for the member picked, whose
   * 速さ rises by its amount; a talent book (才能の書) goes through the talent list (50), and the
   * member learns the talent picked there.
   */
  @Test
  public void anItemOnStaffRaisesAStatOrTeachesATalent() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    run.frames(20);
    GameState game = GameState.getInstance();
    // Each item becomes available with a count of one, so a single use empties it; index 2 is the
    // drink whose amount is checked below.
    for (int item : new int[] {2, 7}) {
      game.strategyItems[item].sent = true;
      game.strategyItems[item].count = 1;
    }
    Character staff = game.floorStaff[1][0].board;
    // Baselines are recorded before any key is pressed.
    int speed = staff.extraEndurance;
    int talents = staff.assignments.size();
    // Soft right opens the menu; three presses down reach 店舗.
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    // 店舗 → 戦略ｱｲﾃﾑ, and its first-time hint closed.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(26, mode());

    // The drink: its hint, then the member on the first row.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(48, mode());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    use(run);
    // Example: with extraEndurance 10 and an amount of 5, the member ends at 15.
    assertEquals(speed + game.strategyItems[2].amount, staff.extraEndurance);
    // Its first-use notice; the list closes with the last drink.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(3);

    assertEquals(26, mode());
    // Right moves the item cursor from the drink to the next item, the talent book.
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(48, mode());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The talent list's hint.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(50, mode());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    use(run);
    // One talent is learned, so the list grows by exactly one entry.
    assertEquals(talents + 1, staff.assignments.size());
  }

  /** The use screen (29) applies the item once its animation has run. */
  private static void use(GameRun run) {
    assertEquals(29, mode());
    // Sixty frames let the use animation finish before select applies the item.
    run.frames(60);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(3);
  }

  /**
   * The cast throws if the top scene is not a ShopScreen, which fails the test at the step that
   * went wrong.
   */
  private static int mode() {
    return ((ShopScreen) GameLoop.getInstance().getCurrentScene()).mode;
  }
}
