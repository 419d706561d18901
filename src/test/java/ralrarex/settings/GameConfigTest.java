/*
 * Checks that convertResourceName maps the .gif and .mld resource extensions to .png and .ogg.
 */
package ralrarex.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

  /** Resource names take Android's extensions, at every place they stand. */
  @Test
  public void resourceNamesTakeAndroidExtensions() {
    assertEquals("title.png", GameConfig.convertResourceName("title.gif"));
    assertEquals("bgm.ogg", GameConfig.convertResourceName("bgm.mld"));
    // "a.gif.gif" becoming "a.png.png" shows that every occurrence is replaced, not only the last
    // extension.
    assertEquals("a.png.png", GameConfig.convertResourceName("a.gif.gif"));
  }
}
