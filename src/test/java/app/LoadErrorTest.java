/*
 * Builds a copy of the app's resource archive in which the nested data archive assets/pack1/0
 * lacks trophy.txt. The copy is swapped into the asset manager before the activity starts, and the
 * test checks that loading stops on the boot scene with an error dialog. without rewrites the
 * nested zip; the test method rewrites the outer one.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import app.shop.BootForm;
import app.shop.GameLoop;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import ralrarex.android.ui.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadErrorTest {

  /** The zip's bytes with the entry of that name left out. */
  private static byte[] without(InputStream in, String name) throws Exception {
    // Each kept entry gets a fresh ZipEntry with only its name, so the output stream picks sizes
    // and compression anew. A name not present copies everything. The try closes both streams,
    // which writes the zip's directory before toByteArray.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipInputStream zip = new ZipInputStream(in); ZipOutputStream out = new ZipOutputStream(bytes)) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        if (!entry.getName().equals(name)) {
          out.putNextEntry(new ZipEntry(entry.getName()));
          // Copies the current entry's bytes up to its end.
          zip.transferTo(out);
          out.closeEntry();
        }
      }
    }
    return bytes.toByteArray();
  }

  /**
   * When the data archive lacks a table (this test's own copy of the app, its data without
   * trophy.txt), the loading scene stays and says 読み込みに失敗しました。 in an error box.
   */
  @Test
  public void dataLackingATableShowsTheLoadError() throws Exception {
    File apk = File.createTempFile("broken", ".ap_");
    apk.deleteOnExit();
    // Reads target/resources.ap_ relative to the working directory, so the build must have
    // produced it first.
    try (ZipInputStream in = new ZipInputStream(new FileInputStream("target/resources.ap_"));
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
      for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        ZipEntry copy = new ZipEntry(entry.getName());
        // Only the nested archive is rewritten; every other entry is copied byte for byte.
        byte[] data = entry.getName().equals("assets/pack1/0") ? without(new ByteArrayInputStream(in.readAllBytes()), "trophy.txt") : in.readAllBytes();
        // ZipOutputStream throws for a STORED entry whose size and CRC are not set before
        // putNextEntry. Deflated entries have theirs computed.
        if (entry.getMethod() == ZipEntry.STORED) {
          CRC32 crc = new CRC32();
          crc.update(data);
          copy.setMethod(ZipEntry.STORED);
          copy.setSize(data.length);
          copy.setCrc(crc.getValue());
        }
        out.putNextEntry(copy);
        out.write(data);
        out.closeEntry();
      }
    }
    AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
    ApkAssets[] loaded = assets.getApkAssets();
    // The last loaded ApkAssets is replaced by the copy before the activity is built, so the
    // game's loading reads the altered data.
    loaded[loaded.length - 1] = ApkAssets.loadFromPath(apk.getPath());
    assets.setApkAssets(loaded, true);

    GameRun run = new GameRun();
    // 200 frames give the load time to fail.
    run.frames(200);
    assertTrue(GameLoop.getInstance().getCurrentScene() instanceof BootForm);
    assertEquals("読み込みに失敗しました。", Screen.getInstance().getDialog().getMessage());
  }
}
