package ralrarex.android.io;

/**
 * Stand-in for the maker's network check (ralrarex.android.io.NetworkState). The game runs here
 * without a network, so the state is always that of a device without a connection.
 */
public final class NetworkState {

  private NetworkState() {
  }

  /** -1: no connection. */
  public static int getStatus() {
    return -1;
  }
}
