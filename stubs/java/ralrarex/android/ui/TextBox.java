package ralrarex.android.ui;

import java.util.Vector;

/**
 * Stand-in for the maker's text box (ralrarex.android.ui.TextBox): text with markup
 * (&lt;co=RRGGBB&gt;...&lt;/co&gt; colours a run, &lt;br&gt; and "\n" break a line), wrapped to a
 * width. A box shows its text a few characters a frame (update) until all of it shows; the static
 * forms draw at once.
 */
public class TextBox {

  /** Characters shown per update. */
  private static final int STEP = 2;

  private final boolean scrolling;
  private float width = 200;
  private float height = 100;
  private int align = 1;
  private int color;
  private int lineSpacing = 4;
  private int padding;
  private int fontSize = 12;
  private String text = "";
  private Vector<Run[]> lines = new Vector<Run[]>();
  private int shown;
  private int total;

  /** One run of a line: its text and colour. */
  private static final class Run {
    final String text;
    final int color;

    Run(String text, int color) {
      this.text = text;
      this.color = color;
    }
  }

  public TextBox(boolean scrolling) {
    this.scrolling = scrolling;
  }

  public void setSize(float width, float height) {
    this.width = width;
    this.height = height;
  }

  /** Back to an empty box that shows nothing yet. */
  public void reset() {
    text = "";
    lines = new Vector<Run[]>();
    shown = 0;
    total = 0;
  }

  /** 1 left, 2 centre, 4 right; lines align by it within the width. */
  public void setAlign(int align) {
    this.align = align;
  }

  public void setTextColor(int color) {
    this.color = color;
  }

  public void setLineSpacing(int lineSpacing) {
    this.lineSpacing = lineSpacing;
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
    layout();
    shown = 0;
  }

  /** Breaks the text into lines that fit the width, and shows all of it (a box drawn at once). */
  public void layout() {
    lines = wrap(text, width - 2 * padding, fontSize, color);
    total = 0;
    for (int i = 0; i < lines.size(); i++) {
      for (Run run : lines.elementAt(i)) {
        total += run.text.length();
      }
    }
    shown = total;
  }

  /** The height the laid-out lines take. */
  public int getHeight() {
    return lines.size() * (fontSize + lineSpacing) - (lines.isEmpty() ? 0 : lineSpacing) + 2 * padding;
  }

  /** Shows a few more characters. */
  public void update() {
    shown = Math.min(total, shown + STEP);
  }

  public void showAll() {
    shown = total;
  }

  public boolean isComplete() {
    return shown >= total;
  }

  public void draw(Graphics g, float x, float y) {
    drawScrolled(g, x, y, 0);
  }

  /** Draws from offset pixels down into the text, clipped to the box when it scrolls. */
  public void drawScrolled(Graphics g, float x, float y, int offset) {
    int left = shown;
    float lineY = y + padding - offset;
    for (int i = 0; i < lines.size() && left > 0; i++) {
      if (!scrolling || (lineY + fontSize > y && lineY < y + height)) {
        left = drawLine(g, lines.elementAt(i), x + padding, lineY, width - 2 * padding, align, fontSize, left);
      } else {
        for (Run run : lines.elementAt(i)) {
          left -= run.text.length();
        }
      }
      lineY += fontSize + lineSpacing;
    }
  }

  /** Draws wrapped text at once, lines lineGap apart; anchor 34 centres the block in the box. */
  public static void drawWrapped(Graphics g, String text, float x, float y, float w, float h, int color, int lineGap, int anchor) {
    draw(null, g, text, x, y, w, h, color, lineGap, anchor);
  }

  /** drawWrapped in a text style (its size and offset); null keeps the current font size. */
  public static void draw(TextStyle style, Graphics g, String text, float x, float y, float w, float h, int color, int lineGap, int anchor) {
    int size = style != null ? style.size : g.getFont().getSize();
    if (style != null) {
      x += style.dx;
      y += style.dy;
    }
    Vector<Run[]> lines = wrap(text == null ? "" : text, w, size, color);
    float blockHeight = lines.size() * (size + lineGap) - lineGap;
    float top = (anchor & 32) != 0 ? y + (h - blockHeight) / 2 : y;
    int align = (anchor & 2) != 0 ? 2 : (anchor & 4) != 0 ? 4 : 1;
    for (int i = 0; i < lines.size(); i++) {
      drawLine(g, lines.elementAt(i), x, top + i * (size + lineGap), w, align, size, Integer.MAX_VALUE);
    }
  }

  /** A line with markup, anchored at (x, y) like drawString; "\n" and <br> start another below. */
  public static void drawRich(Graphics g, String text, int x, int y, int color, int anchor) {
    int size = g.getFont().getSize();
    Vector<Run[]> lines = wrap(text == null ? "" : text, Float.MAX_VALUE, size, color);
    for (int i = 0; i < lines.size(); i++) {
      Run[] line = lines.elementAt(i);
      float w = width(line, size);
      float left = (anchor & 2) != 0 ? x - w / 2 : (anchor & 4) != 0 ? x - w : x;
      float top = (anchor & 32) != 0 ? y - size / 2.0f : (anchor & 64) != 0 ? y - size : y;
      drawLine(g, line, left, top + i * size, w, 1, size, Integer.MAX_VALUE);
    }
  }

  /** One line of plain text. */
  public static void drawLabel(Graphics g, String text, int x, int y, int color, int anchor) {
    int saved = g.getColor();
    g.setColor(color);
    g.drawString(text == null ? "" : text, x, y, anchor);
    g.setColor(saved);
  }

  private static int drawLine(Graphics g, Run[] line, float x, float y, float w, int align, int size, int left) {
    Font saved = g.getFont();
    Font font = new Font();
    font.setSize(size);
    g.setFont(font);
    int savedColor = g.getColor();
    float lineWidth = width(line, size);
    float cx = align == 2 ? x + (w - lineWidth) / 2 : align == 4 ? x + w - lineWidth : x;
    for (Run run : line) {
      if (left <= 0) {
        break;
      }
      String part = run.text.length() > left ? run.text.substring(0, left) : run.text;
      left -= run.text.length();
      g.setColor(run.color);
      g.drawString(part, cx, y, 0);
      cx += font.stringWidth(run.text);
    }
    g.setColor(savedColor);
    g.setFont(saved);
    return left;
  }

  private static float width(Run[] line, int size) {
    Font font = new Font();
    font.setSize(size);
    float w = 0;
    for (Run run : line) {
      w += font.stringWidth(run.text);
    }
    return w;
  }

  /** The runs of a text with markup; line breaks stay as "\n" runs. */
  private static Run[] runs(String text, int color) {
    Vector<Run> runs = new Vector<Run>();
    String marked = text.replace("<br>", "\n").replace("\r", "\n");
    int current = color;
    int i = 0;
    StringBuilder run = new StringBuilder();
    while (i < marked.length()) {
      if (marked.startsWith("<co=", i) && marked.indexOf('>', i) == i + 10) {
        if (run.length() > 0) {
          runs.addElement(new Run(run.toString(), current));
          run.setLength(0);
        }
        current = Integer.parseInt(marked.substring(i + 4, i + 10), 16);
        i += 11;
      } else if (marked.startsWith("</co>", i)) {
        if (run.length() > 0) {
          runs.addElement(new Run(run.toString(), current));
          run.setLength(0);
        }
        current = color;
        i += 5;
      } else {
        run.append(marked.charAt(i++));
      }
    }
    if (run.length() > 0) {
      runs.addElement(new Run(run.toString(), current));
    }
    return runs.toArray(new Run[runs.size()]);
  }

  /** The text's runs broken into lines at "\n" and where a line would pass the width. */
  private static Vector<Run[]> wrap(String text, float w, int size, int color) {
    Font font = new Font();
    font.setSize(size);
    Vector<Run[]> lines = new Vector<Run[]>();
    Vector<Run> line = new Vector<Run>();
    float used = 0;
    for (Run run : runs(text, color)) {
      StringBuilder part = new StringBuilder();
      for (int i = 0; i < run.text.length(); i++) {
        char c = run.text.charAt(i);
        float cw = font.stringWidth(String.valueOf(c));
        if (c == '\n' || (used + cw > w && used > 0)) {
          if (part.length() > 0) {
            line.addElement(new Run(part.toString(), run.color));
            part.setLength(0);
          }
          lines.addElement(line.toArray(new Run[line.size()]));
          line = new Vector<Run>();
          used = 0;
          if (c == '\n') {
            continue;
          }
        }
        part.append(c);
        used += cw;
      }
      if (part.length() > 0) {
        line.addElement(new Run(part.toString(), run.color));
      }
    }
    if (!line.isEmpty() || lines.isEmpty()) {
      lines.addElement(line.toArray(new Run[line.size()]));
    }
    return lines;
  }
}
