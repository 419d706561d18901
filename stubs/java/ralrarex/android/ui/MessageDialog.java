package ralrarex.android.ui;

/**
 * Stand-in for the maker's message box (ralrarex.android.ui.MessageDialog): a title and a message
 * shown over the whole screen until a key or a touch closes it. While one is open the screen's
 * flag 0x100000 is set and input goes to it, not to the game.
 */
public class MessageDialog {

  public final int type;
  public final String title;
  private String message = "";

  public MessageDialog(int type, String title) {
    this.type = type;
    this.title = title;
  }

  public void setMessage(String message) {
    this.message = message == null ? "" : message;
  }

  public String getMessage() {
    return message;
  }

  /** Shows this box in place of any other; it stays until closed. */
  public void show() {
    Screen.getInstance().showDialog(this);
  }

  /** Draws the box centred on a screen of that size in pixels. */
  public void draw(Graphics g, int width, int height) {
    int scale = Math.max(100, Math.min(width, height) * 100 / 240);
    g.setScale(scale);
    int w = width * 100 / scale;
    int h = height * 100 / scale;
    String[] lines = message.split("\n");
    int boxH = 40 + lines.length * 16;
    int top = (h - boxH) / 2;
    g.setBlend(1, 160, 95);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, w, h);
    g.setBlend(0, 255, 0);
    g.setColor(255, 255, 255);
    g.fillRect(10, top, w - 20, boxH);
    g.setColor(40, 60, 140);
    g.fillRect(10, top, w - 20, 20);
    Font font = new Font();
    font.setSize(12);
    g.setFont(font);
    g.setColor(255, 255, 255);
    g.drawString(title, w / 2, top + 10, 34);
    g.setColor(0, 0, 0);
    for (int i = 0; i < lines.length; i++) {
      g.drawString(lines[i], w / 2, top + 32 + i * 16, 34);
    }
    g.reset();
  }
}
