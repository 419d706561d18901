/*
 * Checks that a touch on the keypad's left area, carrying key mask 65536, shows as that key
 * pressed on the Screen for as long as it is held. It also checks that the key is no longer
 * pressed once the touch is let go and a frame has been rendered. GameRunAccess.start() must run
 * first so that the keypad and the Screen singletons exist.
 */
package app.overlay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameRunAccess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import ralrarex.android.panel.TouchArea;
import ralrarex.android.panel.TouchEvent;
import ralrarex.android.ui.Screen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadTest {

  /** The keypad's left button holds the left key while it is touched, and lets it go after. */
  @Test
  public void aKeypadPressReachesTheSceneAsItsKey() {
    GameRunAccess.start();
    // The area is built directly with id 5, a 40 by 40 rectangle at the origin, key mask 65536 and
    // no shape. The test hands it to handleEvent itself, so no touch coordinates are involved.
    TouchArea left = new TouchArea(5, 0, 0, 40, 40, 65536, null);
    StatusBarRenderer keypad = StatusBarRenderer.getInstance();
    keypad.handleEvent(new TouchEvent(left, TouchEvent.DOWN));
    assertTrue(Screen.getInstance().isPressed(65536));
    keypad.handleEvent(new TouchEvent(left, TouchEvent.UP));
    // One render runs between the UP event and the check that the key is released, and the final
    // assertion relies on that order.
    Screen.getInstance().render();
    assertFalse(Screen.getInstance().isPressed(65536));
  }
}
