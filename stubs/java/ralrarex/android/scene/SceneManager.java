package ralrarex.android.scene;

import android.os.Handler;
import android.os.Looper;
import java.util.Vector;
import ralrarex.android.ui.Screen;

/**
 * Stand-in for the maker's scene manager (ralrarex.android.scene.SceneManager): a stack of
 * scenes, the top one updated each frame, all of them drawn bottom to top by the screen's
 * panel. begin() starts the frames on the main thread, one after another.
 */
public abstract class SceneManager {

  private static SceneManager current;
  private final Vector<Scene> stack = new Vector<Scene>();
  private boolean running;
  private Handler handler;
  private Scene updating;
  private boolean updatingClosed;
  private final Runnable frame = new Runnable() {
    @Override
    public void run() {
      if (running) {
        update();
        Screen screen = Screen.getInstance();
        if (screen != null) {
          screen.render();
        }
        if (running) {
          handler.postDelayed(this, 1);
        }
      }
    }
  };

  protected SceneManager() {
    current = this;
  }

  public static SceneManager current() {
    return current;
  }

  public void begin() {
    if (!running) {
      running = true;
      handler = new Handler(Looper.getMainLooper());
      handler.post(frame);
    }
  }

  /** Stops the frames, as when the program ends. */
  public void end() {
    running = false;
  }

  public boolean isRunning() {
    return running;
  }

  protected void onSceneChanged() {
  }

  /** One frame of the top scene; a scene that answers false ends the program. */
  protected void update() {
    Scene top = getCurrentScene();
    if (top == null) {
      return;
    }
    updating = top;
    updatingClosed = false;
    try {
      if (!top.update()) {
        end();
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      updating = null;
      updatingClosed = false;
    }
  }

  public Scene getCurrentScene() {
    return stack.isEmpty() ? null : stack.lastElement();
  }

  public int getStateCount() {
    return stack.size();
  }

  /** The scene at that place in the stack, 0 the bottom. */
  public Scene getState(int index) {
    return stack.elementAt(index);
  }

  /** Ends every open scene and starts this one alone. */
  public boolean setScene(Scene scene) {
    while (!stack.isEmpty()) {
      stack.remove(stack.size() - 1).dispose();
    }
    return start(scene, null);
  }

  /**
   * Opens the scene right over its parent, with parent as its previous scene; over the open ones
   * when the parent is the top or closed. So a scene that opens a hint and then its screen shows
   * the hint over the screen, and talks opened one after another come in that order.
   */
  public boolean openScene(Scene parent, Scene scene) {
    Scene top = getCurrentScene();
    if (top != null && (top == parent || !stack.contains(parent))) {
      top.onPause();
    }
    return start(scene, parent);
  }

  public boolean pushState(Scene scene) {
    return openScene(getCurrentScene(), scene);
  }

  /**
   * Closes the top scene; the one under it goes on. Called in a scene's update, it closes that
   * scene, also when the update opened others over it (a notice it shows as it closes).
   */
  public Scene popState() {
    // A scene closes once: closing it again in the update that closed it does nothing.
    if (updatingClosed) {
      return updating;
    }
    if (stack.isEmpty()) {
      return null;
    }
    Scene top = updating != null && stack.contains(updating) ? updating : stack.lastElement();
    stack.remove(top);
    updatingClosed = top == updating;
    top.dispose();
    Scene under = getCurrentScene();
    if (under != null) {
      under.onResume();
    }
    onSceneChanged();
    return top;
  }

  private boolean start(Scene scene, Scene parent) {
    scene.previous = parent;
    int at = parent == null ? -1 : stack.indexOf(parent);
    stack.insertElementAt(scene, at == -1 ? stack.size() : at + 1);
    // A scene that closes itself in its init closes itself, not the scene whose update opened it.
    Scene opener = updating;
    boolean openerClosed = updatingClosed;
    updating = scene;
    updatingClosed = false;
    try {
      scene.init();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      updating = opener;
      updatingClosed = openerClosed;
    }
    onSceneChanged();
    return true;
  }
}
