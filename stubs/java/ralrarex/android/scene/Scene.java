package ralrarex.android.scene;

import java.io.IOException;
import ralrarex.android.ui.Graphics;
import ralrarex.android.widget.Widget;

/**
 * Stand-in for the maker's scene (ralrarex.android.scene.Scene): one screen of the game with its
 * id, its life cycle (init, update each frame, draw, pause, dispose), its settings and the two
 * soft-key labels the keypad shows while it is on top. A scene opened over another has that one
 * as its previous scene.
 */
public abstract class Scene extends Widget {

  private static final Display DISPLAY = new Display();

  private final int id;
  /** The drawing area of every scene. */
  protected final Display display = DISPLAY;
  private String leftLabel = "";
  private String rightLabel = "";
  Scene previous;

  protected Scene(int id) {
    this.id = id;
  }

  public static Display getDisplay() {
    return DISPLAY;
  }

  public int getId() {
    return id;
  }

  public boolean init() throws IOException {
    return true;
  }

  /** One frame; false ends the program. */
  public boolean update() throws IOException, InterruptedException {
    return true;
  }

  public void draw(Graphics g) {
  }

  public boolean pause() {
    return true;
  }

  public boolean dispose() {
    return true;
  }

  public boolean onPause() {
    return true;
  }

  public boolean onResume() {
    return true;
  }

  /**
   * A touch on an area this scene registered through the top panel while it drew: false when the
   * scene took the touch itself; true lets the area do its own action (its key, its setting).
   */
  public boolean enterCell(ralrarex.android.panel.TouchEvent event) {
    return true;
  }

  public int getSetting(int type, int value) {
    return 0;
  }

  public void setSetting(int type, int value) {
  }

  /** The soft-key labels, left and right. */
  public void setSceneParams(String left, String right) {
    leftLabel = left == null ? "" : left;
    rightLabel = right == null ? "" : right;
  }

  public String getLeftLabel() {
    return leftLabel;
  }

  public String getRightLabel() {
    return rightLabel;
  }

  public boolean hasPrevious() {
    return previous != null;
  }

  public Scene getPrevious() {
    return previous;
  }
}
