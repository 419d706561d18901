package ralrarex.android.g;

/** Stand-in for the maker's text entry (ralrarex.android.g.TextField): the text typed so far. */
public class TextField extends Item {

  public String text;

  public TextField(String text) {
    this.text = text == null ? "" : text;
  }

  @Override
  public String getText() {
    return text;
  }
}
