package ralrarex.android.g;

/** Stand-in for the maker's form item (ralrarex.android.g.Item): one line of a Form. */
public abstract class Item {

  /** Whether the cursor can rest on the item. */
  public boolean isFocusable() {
    return true;
  }

  /** The text the item shows. */
  public abstract String getText();
}
