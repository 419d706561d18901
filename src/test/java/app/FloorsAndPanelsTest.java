/*
 * Plays one new game by keys and swipes to check the floor's side panels and a floor opened by an
 * extension. GameRun sends each key and advances the main looper. settle and close press center
 * through anything pushed over the GameScreen until the floor stays on top. swipe feeds the
 * activity a five-step drag. All state is shared through the GameState and GameLoop singletons, so
 * the steps must run in this order: each assertion reads what the earlier keys left.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import app.data.GameState;
import app.shop.GameLoop;
import app.shop.GameScreen;
import app.shop.ShopScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorsAndPanelsTest {

  /**
   * With a shelf placed (商品 → 設置する), LEFT opens the product list, whose row opens the shelf's
   * stocking settings (20); once customers are in, RIGHT opens the customer list, whose row opens
   * the customer's card (24). A paid extension of 2F as カジュアルフロア (as the plan's payment
   * leaves it) opens the floor on its map at 23:00; the up key and a downward swipe go up to it,
   * the down key and an upward swipe back; a save and 続きから keep it open.
   */
  @Test
  public void thePanelsRowsOpenTheirScreensAndAnExtendedFloorOpens() throws Exception {
    GameRun run = new GameRun();
    assertTrue(run.newGame());
    GameState game = GameState.getInstance();
    run.frames(20);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(5);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    // Each of the four centers gets five frames to take effect before the next key.
    for (int i = 0; i < 4; i++) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
      run.frames(5);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The talk read, the product list and the picker close.
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    run.frames(20);
    settle(run);
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    settle(run);
    // The map view's mode3 tells which panel shows here: 2 after LEFT, 5 after two RIGHTs, 0 once
    // LEFT closes the card's panel.
    assertEquals(2, game.mapView.mode3);
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    MakerTest.close(run);
    assertEquals(20, top().mode);
    run.key(KeyEvent.KEYCODE_SOFT_RIGHT);
    settle(run);
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    run.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    settle(run);
    assertEquals(5, game.mapView.mode3);
    // At 1000 frames a second each frame waits almost nothing, so the thousands of frames spent
    // waiting for a customer pass quickly.
    GameLoop.getInstance().setFrameRate(1000);
    // A customer who came may leave again while the panel settles; then the next one is awaited.
    for (int tries = 0; tries < 10 && (tries == 0 || game.activeCount == 0); tries++) {
      // Each pass waits up to 6000 frames for activeCount to rise above zero.
      for (int i = 0; i < 6000 && game.activeCount == 0; i++) {
        close(run);
      }
      settle(run);
    }
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    MakerTest.close(run);
    assertEquals(24, top().mode);
    settle(run);
    run.key(KeyEvent.KEYCODE_DPAD_LEFT);
    assertEquals(0, game.mapView.mode3);

    // Writing the build fields directly puts the game where the paid extension would: floor 2,
    // type 5, kind 0, no countdown left.
    game.buildFloor = 2;
    game.buildFloorType = 5;
    game.buildKind = 0;
    game.buildCountdown = 0;
    // 22 * 3600 + 50 * 60 = 82200 seconds is 22:50, ten game minutes before the 23:00 opening.
    game.playRecord.values[7] = 22 * 3600 + 50 * 60;
    // Runs up to 3000 frames, closing whatever comes over the floor, until floors[2] turns active.
    for (int i = 0; i < 3000 && !game.floors[2].active; i++) {
      close(run);
    }
    assertTrue(game.floors[2].active);
    assertEquals(5, game.floors[2].stageId);
    // The opened floor carries Integer.MAX_VALUE in memberId.
    assertEquals(Integer.MAX_VALUE, game.floors[2].memberId);
    settle(run);
    run.key(KeyEvent.KEYCODE_DPAD_UP);
    assertEquals(2, game.currentFloor);
    settle(run);
    run.key(KeyEvent.KEYCODE_DPAD_DOWN);
    assertEquals(1, game.currentFloor);
    // Touches are handed on while a frame waits out its time (none at 1000 frames a second).
    GameLoop.getInstance().setFrameRate(20);
    // A drag from y 200 down to y 300 goes up to floor 2; the reverse drag from 300 to 200 comes
    // back to floor 1.
    swipe(run, 60, 200, 60, 300);
    assertEquals(2, game.currentFloor);
    swipe(run, 60, 300, 60, 200);
    assertEquals(1, game.currentFloor);

    // The save is written, the loop restarted to the title, and center on the menu's first row
    // (続きから) loads it. This shows the floor's state survived the save.
    game.saveGame();
    GameLoop.getInstance().restart();
    assertTrue(run.titleMenu());
    run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(run.until(GameScreen.class, 100));
    assertTrue(game.floors[2].active);
    assertEquals(5, game.floors[2].stageId);
  }

  /**
   * The cast fails when the floor itself is on top, so call this only while a ShopScreen shows.
   */
  private static ShopScreen top() {
    return (ShopScreen) GameLoop.getInstance().getCurrentScene();
  }

  /** Closes what came over the floor (a first-time hint) and lets the panel slide in. */
  private static void settle(GameRun run) {
    // calm counts frames in a row with GameScreen on top, and any other scene resets it to 0. The
    // loop ends after 30 calm frames or 3000 frames in all.
    for (int i = 0, calm = 0; i < 3000 && calm < 30; i++) {
      calm = GameLoop.getInstance().getCurrentScene() instanceof GameScreen ? calm + 1 : 0;
      close(run);
    }
  }

  /**
   * Presses center only when something other than the floor is on top, so calling it while the
   * floor shows just runs a frame.
   */
  private static void close(GameRun run) {
    if (!(GameLoop.getInstance().getCurrentScene() instanceof GameScreen)) {
      run.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }
    run.frames(1);
  }

  /** A finger drawn from one point to the other over five frames. */
  private static void swipe(GameRun run, int x0, int y0, int x1, int y1) {
    // Every event of the gesture shares t as its down time, which ties them into one touch.
    long t = SystemClock.uptimeMillis();
    touch(run, t, MotionEvent.ACTION_DOWN, x0, y0);
    for (int i = 1; i <= 5; i++) {
      // Integer steps: from y 200 to 300 the moves land at 220, 240, 260, 280 and 300.
      touch(run, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
    }
    touch(run, t, MotionEvent.ACTION_UP, x1, y1);
    // Ten more frames let the floor change play out before the caller checks currentFloor.
    run.frames(10);
  }

  private static void touch(GameRun run, long down, int action, int x, int y) {
    // The same event object is dispatched and then recycled, with metaState 0.
    MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    run.activity.dispatchTouchEvent(e);
    e.recycle();
    run.frames(1);
  }
}
