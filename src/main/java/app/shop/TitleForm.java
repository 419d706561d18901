/*
 * Runs the title as a state machine polled by update each frame. It waits for the select key,
 * opens ShopScreen mode 9 over itself, and once it is the current scene again reads the menu's
 * activeSlot and acts on it. The name form blocks, so it runs on its own thread. update polls that
 * thread and, when it ends, reads enteredName, the only field the two threads share, to start the
 * new game. draw repaints the title and registers the whole panel as the select button every
 * frame.
 */
package app.shop;

import app.screen.NameInputScreen;
import java.io.IOException;
import app.data.GameState;
import app.overlay.ButtonRenderer;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.MessageDialog;

/**
 * The title (scene 1): shows until a key is pressed, its left soft key ｻｲﾄ (the keypad's hidden
 * menu opens when that key is held five seconds over the title), then opens the title menu (ShopScreen mode 9: 続きから, 最初から, 削除する) and
 * acts on its result: continue loads the saved shop, new game asks for the shop's name and starts
 * a new shop, delete removes the save; then the shop floor takes over.
 */
public final class TitleForm extends BaseScene {

  private static final String DEFAULT_NAME = "ﾌｧｯｼｮﾝ館";

  private ShopScreen menu;
  private Thread nameEntry;
  private String enteredName;
  private boolean waiting;

  public TitleForm() {
    super(1);
  }

  @Override
  public boolean init() throws IOException {
    super.init();
    setSceneParams(GameState.sceneParams[19], GameState.sceneParams[0]);
    // Resetting the three flow fields makes each entry to the title start again from waiting for a
    // key.
    waiting = true;
    menu = null;
    nameEntry = null;
    return true;
  }

  @Override
  public boolean update() throws IOException, InterruptedException {
    super.update();
    // While the name form is open the title does nothing else, but frames go on.
    if (nameEntry != null) {
      if (nameEntry.isAlive()) {
        return true;
      }
      nameEntry = null;
      if (enteredName != null) {
        // A trailing backspace character is dropped from the entered name.
        String name = enteredName.endsWith("\b") ? enteredName.substring(0, enteredName.length() - 1) : enteredName;
        gameData.newGame(name);
        return loop.setScene(gameData.mapView);
      }
      return true;
    }
    if (waiting) {
      // 1048576 is the same value ButtonRenderer clicks as its select key, so a tap anywhere on
      // the title (enable in draw) ends the wait.
      waiting = !uiManager.isPressed(1048576);
      return true;
    }
    if (menu == null) {
      menu = new ShopScreen(9);
      return loop.openScene(this, menu);
    }
    // The menu is still open over the title; its choice is read only once the title is back on
    // top.
    if (loop.getCurrentScene() != this) {
      return true;
    }
    // A choice outside 0..2 does nothing, and because menu is now null the next update opens the
    // menu again.
    int choice = menu.activeSlot;
    menu = null;
    if (choice == 0) {
      // A missing save and a failed load both fall through to the message dialog.
      if (gameData.hasGame() && gameData.loadGame()) {
        return loop.setScene(gameData.mapView);
      }
      MessageDialog dialog = new MessageDialog(0, "ﾒｯｾｰｼﾞ");
      dialog.setMessage("セーブデータがありません");
      dialog.show();
    } else if (choice == 1) {
      startNameEntry();
    } else if (choice == 2) {
      gameData.deleteGame();
    }
    return true;
  }

  /** The name form waits for its buttons, so it runs beside the frames. */
  private void startNameEntry() {
    enteredName = null;
    // The thread's write to enteredName is visible to update because update reads it only after
    // isAlive has returned false for that thread.
    nameEntry = new Thread(new Runnable() {
      @Override
      public void run() {
        NameInputScreen form = new NameInputScreen("店の名前を入力して下さい", DEFAULT_NAME);
        enteredName = form.waitForResult(uiManager);
      }
    });
    nameEntry.start();
  }

  @Override
  public void draw(Graphics graphics) {
    super.draw(graphics);
    graphics.setColor(248, 232, 238);
    graphics.fillRect(0, 0, display.getWidth(), display.getHeight());
    // Centres the 240-unit-high layout vertically: a 320-unit display translates by 40.
    graphics.setTranslate(0, (display.getHeight() - 240) / 2);
    graphics.setColor(160, 40, 90);
    graphics.fillRect(20, 40, 200, 50);
    graphics.setColor(255, 255, 255);
    graphics.drawString("SHOP", 120, 65, 34);
    // Must be called every frame, because the panel rebuilds its list of areas each frame.
    ButtonRenderer.enable(2);
  }
}
