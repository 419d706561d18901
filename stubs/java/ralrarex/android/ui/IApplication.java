package ralrarex.android.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.Surface;

/**
 * Stand-in for the maker's application object (ralrarex.android.ui.IApplication): the running
 * Activity, its display, battery and orientation mode. The game's screen is laid out for a
 * 240-pixel-wide design; the scales below say how many percent of it the display holds.
 */
public class IApplication {

  private static IApplication instance;
  /** The frame time that waitFrames waits for each frame, in milliseconds. */
  public static int frameMillis = 50;

  protected final Activity activity;
  private final int defaultMode;
  private boolean active;

  public IApplication(Activity activity) {
    this.activity = activity;
    this.defaultMode = activity.getRequestedOrientation();
    instance = this;
  }

  public static IApplication getInstance() {
    return instance;
  }

  public String getPackageName() {
    return activity.getPackageName();
  }

  public Activity getActivity() {
    return activity;
  }

  public boolean isRotated() {
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
  }

  public int getDisplayWidth() {
    return activity.getResources().getDisplayMetrics().widthPixels;
  }

  public int getDisplayHeight() {
    return activity.getResources().getDisplayMetrics().heightPixels;
  }

  /** The screen height that the game may use. */
  public int getScreenHeight() {
    Screen screen = Screen.getInstance();
    return screen != null && screen.getScreenHeight() > 0 ? screen.getScreenHeight() : getDisplayHeight();
  }

  /** How many percent of the 240-pixel design the shorter side of the display holds. */
  public int getDisplayScale() {
    return Math.min(getDisplayWidth(), getDisplayHeight()) * 100 / 240;
  }

  public int getScalePercent() {
    return getDisplayScale();
  }

  public boolean isCharging() {
    Intent battery = batteryStatus();
    int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
  }

  /** The battery level from 0 to 100; a device that reports none counts as full. */
  public int getBatteryLevel() {
    Intent battery = batteryStatus();
    int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    return level < 0 || scale <= 0 ? 100 : level * 100 / scale;
  }

  private Intent batteryStatus() {
    return activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
  }

  public ContentResolver getContentResolver() {
    return activity.getContentResolver();
  }

  /** The mode is the requested screen orientation; -1 lets the device choose. */
  public void setMode(int mode) {
    activity.setRequestedOrientation(mode);
  }

  public int getDefaultMode() {
    return defaultMode;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /** Waits for the given number of frames. */
  public static void waitFrames(int frames) {
    try {
      Thread.sleep((long) frames * frameMillis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
