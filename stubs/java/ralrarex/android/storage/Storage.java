package ralrarex.android.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import android.content.Context;
import ralrarex.android.ui.IApplication;

/** Stand-in for the maker's save storage (ralrarex.android.storage.Storage): the app's files. */
public final class Storage {

  private Storage() {
  }

  private static Context context() {
    return IApplication.getInstance().getActivity();
  }

  public static InputStream openInput(String name) throws IOException {
    return context().openFileInput(name);
  }

  public static OutputStream openOutput(String name) throws IOException {
    return context().openFileOutput(name, Context.MODE_PRIVATE);
  }

  public static boolean exists(String name) {
    return context().getFileStreamPath(name).exists();
  }

  public static boolean delete(String name) {
    return context().deleteFile(name);
  }
}
