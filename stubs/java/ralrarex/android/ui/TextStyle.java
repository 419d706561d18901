package ralrarex.android.ui;

/**
 * Stand-in for the maker's text style (ralrarex.android.ui.TextStyle): a size and an offset,
 * written as "size, dx, dy" (an empty field keeps its default: 12, 0, 0; "+2" is 2).
 */
public final class TextStyle {

  public final int size;
  public final int dx;
  public final int dy;

  private TextStyle(int size, int dx, int dy) {
    this.size = size;
    this.dx = dx;
    this.dy = dy;
  }

  public static TextStyle parse(String spec) {
    String[] fields = spec.split(",", -1);
    return new TextStyle(field(fields, 0, 12), field(fields, 1, 0), field(fields, 2, 0));
  }

  private static int field(String[] fields, int index, int empty) {
    if (index >= fields.length) {
      return empty;
    }
    String text = fields[index].trim();
    if (text.startsWith("+")) {
      text = text.substring(1);
    }
    return text.length() == 0 ? empty : Integer.parseInt(text);
  }
}
