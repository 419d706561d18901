package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the maker's data archive (ralrarex.android.util.Archive): a zip file held in
 * memory, whose entries open by name.
 */
public final class Archive {

  private HashMap<String, byte[]> entries = new HashMap<String, byte[]>();

  public Archive(byte[] data) throws IOException {
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
    ZipEntry entry;
    while ((entry = zip.getNextEntry()) != null) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int count;
      while ((count = zip.read(buffer)) != -1) {
        bytes.write(buffer, 0, count);
      }
      entries.put(entry.getName(), bytes.toByteArray());
    }
    zip.close();
  }

  public InputStream open(String name) throws IOException {
    byte[] data = entries == null ? null : entries.get(name);
    if (data == null) {
      throw new IOException("no entry " + name);
    }
    return new ByteArrayInputStream(data);
  }

  public void close() {
    entries = null;
  }
}
