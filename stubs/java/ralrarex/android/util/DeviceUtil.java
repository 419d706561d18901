package ralrarex.android.util;

import ralrarex.android.ui.IApplication;

/** Stand-in for the maker's device helpers (ralrarex.android.util.DeviceUtil). */
public final class DeviceUtil {

  private DeviceUtil() {
  }

  /** A display whose shorter side holds less than the 240-pixel design. */
  public static boolean isSmallScreen() {
    return IApplication.getInstance().getDisplayScale() < 100;
  }

  /** A display at least half as tall again as it is wide. */
  public static boolean isTall() {
    IApplication app = IApplication.getInstance();
    return app.getDisplayHeight() * 2 >= app.getDisplayWidth() * 3;
  }
}
