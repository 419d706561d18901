package ralrarex.android.math.geom;

/** Stand-in for the maker's 2D vector (ralrarex.android.math.geom.Vector2). */
public class Vector2 {

  public float x;
  public float y;

  public void set(float x, float y) {
    this.x = x;
    this.y = y;
  }

  /** Scales the vector to length 1; the zero vector stays as it is. */
  public void normalize() {
    float length = (float) Math.sqrt(x * x + y * y);
    if (length > 0) {
      x /= length;
      y /= length;
    }
  }
}
