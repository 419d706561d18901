package ralrarex.android.ui;

/**
 * Stand-in for the maker's screen effect (ralrarex.android.ui.Effect): a sparkle that pulses
 * with the frame count, drawn where the current translation puts the origin.
 */
public final class Effect {

  private Effect() {
  }

  public static void draw(Graphics g, int tick) {
    int size = 2 + tick / 3 % 4;
    int saved = g.getColor();
    g.setColor(255, 230, 120);
    g.fillRect(-size / 2.0f, -size * 2, size, size * 4);
    g.fillRect(-size * 2, -size / 2.0f, size * 4, size);
    g.setColor(saved);
  }
}
