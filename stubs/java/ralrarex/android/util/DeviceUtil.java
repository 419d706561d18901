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
}
