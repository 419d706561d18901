/*
 * Passes 5 to the Scene constructor and adds nothing else, so all its behaviour comes from Scene.
 */
package game;

import ralrarex.android.scene.Scene;

/**
 * The hidden menu that a long press on the keypad opens over the title. Nothing is asked of it
 * but to be a scene: it stays open, drawing nothing of its own, until the keypad's back press
 * closes it.
 */
public final class HiddenMenuState extends Scene {

  public HiddenMenuState() {
    super(5);
  }
}
