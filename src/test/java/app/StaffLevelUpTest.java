package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.ShopScreen;
import game.data.Character;
import game.data.Stage;
import game.unit.CharEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffLevelUpTest {

  /**
   * Menu 店員 → ﾚﾍﾞﾙｱｯﾌﾟ: without medals the first talent is refused; with them its level goes up
   * by one, its cost in medals is spent, the member's stats rise, the talent it leads to is
   * learned and an accepted salary raise is paid.
   */
  @Test
  public void aLevelUpSpendsMedalsAndRaisesTheStats() {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    GameLoop loop = GameLoop.getInstance();
    run.frames(20);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(5);
    ShopScreen levelUp = (ShopScreen) loop.getState(loop.getStateCount() - 2);
    assertEquals(27, levelUp.mode);
    for (int i = 0; i < 20 && loop.getCurrentScene() != levelUp; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    Character staff = game.floorStaff[1][0].board;
    CharEntry talent = (CharEntry) staff.assignments.elementAt(0);
    int level = talent.code;
    int cost = talent.host.extraValues[level - 1];
    int stats = staff.getTotalStamina() + staff.getTotalAgility() + staff.getTotalStrength() + staff.getTotalEndurance();
    assertEquals(0, game.getStatD());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(1, ((ShopScreen) loop.getCurrentScene()).mode);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(level, talent.code);

    game.addMedals(cost + 3);
    staff.bonusChance = 100;
    int pay = staff.displayLevel;
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(28, ((ShopScreen) loop.getCurrentScene()).mode);
    assertEquals(3, game.getStatD());
    run.frames(140);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(level + 1, talent.code);
    assertTrue(staff.getTotalStamina() + staff.getTotalAgility() + staff.getTotalStrength() + staff.getTotalEndurance() > stats);

    // 接客上手 at level 2 teaches カリスマ店員 (才能習得); the salary raise (給料アップ) follows,
    // accepted with はい and its 了解.
    assertEquals(70, ((ShopScreen) loop.getCurrentScene()).mode);
    for (int i = 0; i < 20 && loop.getCurrentScene() != levelUp; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(30);
    }
    assertTrue(staff.indexOfSkill(game.talents[talent.host.rewardIndex]) != -1);
    assertEquals(pay + pay / 100 + 1000, staff.displayLevel);
  }

  /**
   * A talent line may end after its points, with no level costs: the talent has one level, whose
   * stat gains come whole.
   */
  @Test
  public void aTalentWithoutLevelCostsGivesItsGainsAtOnce() {
    Stage talent = new Stage("0\tT\t0\ti\t0\t0\t0\t0\t0\t8\t0\t0\t0\t-1\t0\t-1\t0\t0\t0,0,0");
    assertEquals(16, talent.scaleGapX(2));
  }
}
