package ralrarex.android.device;

import android.content.res.Resources;
import ralrarex.android.ui.IApplication;

/** Stand-in for the maker's device facts (ralrarex.android.device.DeviceInfo). */
public final class DeviceInfo {

  private DeviceInfo() {
  }

  /** The system status bar's height in pixels, 0 where the device has none. */
  public static int getStatusBarHeight() {
    Resources resources = IApplication.getInstance().getActivity().getResources();
    int id = resources.getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? resources.getDimensionPixelSize(id) : 0;
  }
}
