/*
 * Starts the game when Android creates the Activity. It builds the framework's application and
 * screen over this Activity and shows the screen's view. It then loads the keypad images and
 * prepares GameScene before posting the loop start with BootForm as the first scene. The lifecycle
 * callbacks switch the application's active flag and end the loop.
 */
package app;

import android.app.Activity;
import android.os.Bundle;
import app.overlay.GameScene;
import app.overlay.StatusBarRenderer;
import app.shop.BootForm;
import app.shop.GameLoop;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.util.ResourceLoader;

/**
 * The start of the program: sets up the framework's application and screen over this Activity's
 * view, loads the keypad's images, builds the two panels and runs the frame loop with the loading
 * scene first.
 */
public final class ShopActivity extends Activity {

  private IApplication application;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    application = new IApplication(this);
    Screen screen = new Screen(this);
    setContentView(screen.getView());
    // With focus, the view receives key events, which the framework's Screen holds for the scenes
    // to poll.
    screen.getView().requestFocus();
    StatusBarRenderer.loadImages(new ResourceLoader(getAssets()));
    GameScene.initialize();
    // The frames start once the view is on its window, ready to be drawn.
    screen.getView().post(new Runnable() {
      @Override
      public void run() {
        GameLoop loop = GameLoop.getInstance();
        loop.setScene(new BootForm());
        loop.begin();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    application.setActive(true);
  }

  @Override
  protected void onPause() {
    // Cleared before super.onPause, the reverse of onResume, which sets the flag after
    // super.onResume.
    application.setActive(false);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // The loop is ended before the Activity is torn down, so no further frame is started for it.
    GameLoop.getInstance().end();
    super.onDestroy();
  }
}
