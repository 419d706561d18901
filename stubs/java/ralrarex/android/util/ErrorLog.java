package ralrarex.android.util;

import android.util.Log;

/** Stand-in for the maker's error report (ralrarex.android.util.ErrorLog): the system log. */
public final class ErrorLog {

  private ErrorLog() {
  }

  public static void report(Object where, Exception error) {
    Log.e(String.valueOf(where), "error", error);
  }
}
