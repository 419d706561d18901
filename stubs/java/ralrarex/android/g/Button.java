package ralrarex.android.g;

/** Stand-in for the maker's form button (ralrarex.android.g.Button). */
public class Button extends Item {

  public final String label;

  public Button(String label) {
    this.label = label;
  }

  @Override
  public String getText() {
    return label;
  }
}
