package ralrarex.android.g;

/** Stand-in for the maker's label item (ralrarex.android.g.StringItem). */
public class StringItem extends Item {

  public final String label;

  public StringItem(String label) {
    this.label = label;
  }

  @Override
  public boolean isFocusable() {
    return false;
  }

  @Override
  public String getText() {
    return label;
  }
}
