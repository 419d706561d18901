package ralrarex.android.ad;

/** Stand-in for the maker's ad service (ralrarex.android.ad.AdManager): no ads are shown. */
public final class AdManager {

  private AdManager() {
  }

  /** The height the ad space takes: none. */
  public static int getAdHeight() {
    return 0;
  }
}
