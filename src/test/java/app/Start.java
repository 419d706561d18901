/*
 * Runs the app under Robolectric as a scripted session that records screenshots. Events are read
 * from the input file into a map keyed by frame number. The saved files are copied in before the
 * activity is built. Each frame, that frame's events are delivered, the main looper is advanced
 * and, at the chosen interval, the screen bitmap is written as a PNG. At the end the files are
 * copied back, so the next run starts from them.
 */
package app;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import ralrarex.android.ui.Screen;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, as on a device, and runs it for a number of frames:
 * mvn test -Dtest=Start -Dstart.frames=N -Dstart.every=K -Dstart.input=FILE. The input file has a
 * line per event: the frame, then a key (UP, DOWN, LEFT, RIGHT, SELECT, SOFT_LEFT, SOFT_RIGHT,
 * a digit 0-9, DEL; KEYDOWN/KEYUP name to hold one), TOUCH x,y (a tap), DOWN x,y, MOVE x,y, UP x,y
 * (with a point they are touches; alone, DOWN and UP are the keys),
 * or TEXT characters (typed). The screen is written as PNG files to target/start/ every K frames
 * and at the end. The app's files are kept in target/start-files (start.files) between runs.
 * -Dstart.qualifiers=w320dp-h640dp gives the device another screen (Robolectric's qualifiers);
 * -Dstart.fps=1000 shortens the real-time wait of each frame (the frames and the game are the same).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  /**
   * Maps event names to Android key codes; the digits rely on KEYCODE_0 to KEYCODE_9 being
   * consecutive.
   */
  private static final Map<String, Integer> KEYS = new HashMap<String, Integer>();

  static {
    KEYS.put("UP", KeyEvent.KEYCODE_DPAD_UP);
    KEYS.put("DOWN", KeyEvent.KEYCODE_DPAD_DOWN);
    KEYS.put("LEFT", KeyEvent.KEYCODE_DPAD_LEFT);
    KEYS.put("RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT);
    KEYS.put("SELECT", KeyEvent.KEYCODE_DPAD_CENTER);
    KEYS.put("SOFT_LEFT", KeyEvent.KEYCODE_SOFT_LEFT);
    KEYS.put("SOFT_RIGHT", KeyEvent.KEYCODE_SOFT_RIGHT);
    KEYS.put("DEL", KeyEvent.KEYCODE_DEL);
    for (int i = 0; i <= 9; i++) {
      KEYS.put(String.valueOf(i), KeyEvent.KEYCODE_0 + i);
    }
  }

  @Test
  public void run() throws IOException, InterruptedException {
    // With no properties given, the run lasts 300 frames and saves an image every 100.
    int frames = Integer.getInteger("start.frames", 300);
    int every = Integer.getInteger("start.every", 100);
    Map<Integer, List<String>> events = read(System.getProperty("start.input"));
    File out = new File("target/start");
    out.mkdirs();
    // The app's files (its saves) are kept between runs, as on a device.
    File kept = new File(System.getProperty("start.files", "target/start-files"));
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    // The saves are copied in before the activity is built, so the app finds them when it starts.
    copy(kept, files);
    String qualifiers = System.getProperty("start.qualifiers");
    if (qualifiers != null) {
      // Qualifiers must be set before buildActivity, so the activity is created with that screen.
      RuntimeEnvironment.setQualifiers(qualifiers);
    }
    // setup() takes the activity through create, start and resume, so the game loop is running
    // when frames begin.
    ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
    // The loop waits out each frame in real time (20 a second); -Dstart.fps=1000 runs the same
    // frames with shorter waits, as the tests do.
    Integer fps = Integer.getInteger("start.fps");
    if (fps != null) {
      app.shop.GameLoop.getInstance().setFrameRate(fps);
    }
    View view = Screen.getInstance().getView();
    save(new File(out, "frame-00000.png"));
    long titleShown = 0;
    for (int frame = 1; frame <= frames; frame++) {
      List<String> now = events.get(frame);
      if (now != null) {
        for (String event : now) {
          deliver(activity, view, event);
        }
      }
      // The title's name form runs on its own thread, a frame every 50 ms of real time, and stays
      // on the screen half a second after its last frame; till then the frames keep that time, so
      // the form and the game take the keys at the frames given.
      if (app.shop.GameLoop.getInstance().getCurrentScene() instanceof app.shop.TitleForm) {
        // titleShown is renewed on every frame the title form is on top, so the paced window lasts
        // until 600 ms after it leaves.
        titleShown = System.currentTimeMillis();
      }
      // Without start.fps the loop's own real-time wait already paces the frames, so no sleep is
      // added.
      if (fps != null && System.currentTimeMillis() - titleShown < 600) {
        Thread.sleep(ralrarex.android.ui.IApplication.frameMillis);
      }
      // Advancing the paused main looper by 1 ms runs the tasks that have come due, which drives
      // the next game frame.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
      // Example: with every 100 and frames 250, images are saved at frames 100, 200 and 250.
      if (frame % every == 0 || frame == frames) {
        save(new File(out, String.format("frame-%05d.png", frame)));
      }
    }
    // The app's files are copied back, so the next run starts from this run's saves.
    copy(files, kept);
  }

  private static void copy(File from, File to) throws IOException {
    File[] names = from.listFiles();
    // listFiles returns null when the source folder does not exist, as on the first run, and then
    // nothing is copied.
    if (names == null) {
      return;
    }
    to.mkdirs();
    for (File name : names) {
      Files.copy(name.toPath(), new File(to, name.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    // Files in the target that the source lacks are deleted, so the target ends up mirroring the
    // source's top-level files.
    for (File name : to.listFiles()) {
      if (!new File(from, name.getName()).exists()) {
        name.delete();
      }
    }
  }

  private static Map<Integer, List<String>> read(String path) throws IOException {
    Map<Integer, List<String>> events = new HashMap<Integer, List<String>>();
    // Without an input file no events are scheduled and the run only takes screenshots.
    if (path == null) {
      return events;
    }
    BufferedReader in = new BufferedReader(new FileReader(path));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        line = line.trim();
        if (line.length() == 0) {
          continue;
        }
        int space = line.indexOf(' ');
        // Each line must be "frame event"; a line with no space makes substring throw, and a frame
        // that is not a number makes parseInt throw.
        int frame = Integer.parseInt(line.substring(0, space));
        List<String> list = events.get(frame);
        if (list == null) {
          // Several events on one frame are kept in file order and delivered in that order.
          list = new ArrayList<String>();
          events.put(frame, list);
        }
        list.add(line.substring(space + 1).trim());
      }
    } finally {
      in.close();
    }
    return events;
  }

  private static void deliver(ShopActivity activity, View view, String event) {
    String[] parts = event.split(" ", 2);
    String kind = parts[0];
    if (kind.equals("TEXT")) {
      // This constructor builds an ACTION_MULTIPLE event that carries the whole string as typed
      // characters.
      activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), parts[1], 0, 0));
    } else if (parts.length > 1 && (kind.equals("TOUCH") || kind.equals("DOWN") || kind.equals("MOVE") || kind.equals("UP"))) {
      String[] xy = parts[1].split(",");
      float x = Float.parseFloat(xy[0].trim());
      float y = Float.parseFloat(xy[1].trim());
      // TOUCH sends both down and up at the same point, which makes a tap.
      if (kind.equals("TOUCH") || kind.equals("DOWN")) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
      }
      if (kind.equals("MOVE")) {
        touch(view, MotionEvent.ACTION_MOVE, x, y);
      }
      if (kind.equals("TOUCH") || kind.equals("UP")) {
        touch(view, MotionEvent.ACTION_UP, x, y);
      }
      // The loop hands touches on while it waits out a frame; a frame with no wait left (a short
      // frame time, a slow host) gets them here, before it runs, as the wait would have.
      Screen.getInstance().getWidgetManager().update();
    } else {
      // KEYDOWN sends only the press and KEYUP only the release, so a key can be held across
      // frames; any other name sends both.
      boolean down = !kind.equals("KEYUP");
      boolean up = !kind.equals("KEYDOWN");
      String name = kind.equals("KEYDOWN") || kind.equals("KEYUP") ? parts[1] : kind;
      // An unknown key name gives null here, and unboxing it throws a NullPointerException.
      int code = KEYS.get(name);
      if (down) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      }
      if (up) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      }
    }
  }

  private static void touch(View view, int action, float x, float y) {
    long time = SystemClock.uptimeMillis();
    // The down time and the event time are the same and the meta state is 0, so each call is a
    // single fresh touch with no modifiers.
    MotionEvent motion = MotionEvent.obtain(time, time, action, x, y, 0);
    view.dispatchTouchEvent(motion);
    // The event is recycled after dispatch so the obtained object goes back to the pool.
    motion.recycle();
  }

  private static void save(File file) throws IOException {
    Bitmap frame = Screen.getInstance().getBitmap();
    // Before the screen has drawn there is no bitmap, so nothing is written.
    if (frame == null) {
      return;
    }
    FileOutputStream out = new FileOutputStream(file);
    try {
      // PNG is lossless, so the quality argument has no effect here.
      frame.compress(Bitmap.CompressFormat.PNG, 100, out);
    } finally {
      out.close();
    }
  }
}
