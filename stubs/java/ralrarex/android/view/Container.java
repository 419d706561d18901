package ralrarex.android.view;

import java.util.Vector;
import ralrarex.android.ui.Graphics;

/**
 * Stand-in for the maker's container (ralrarex.android.view.Container): components drawn in the
 * order they were added, each with a fresh graphics state.
 */
public class Container extends Component {

  public final Vector<Component> children = new Vector<Component>();

  @Override
  public void update() {
    for (int i = 0; i < children.size(); i++) {
      children.elementAt(i).update();
    }
  }

  @Override
  public void draw(Graphics g) {
    for (int i = 0; i < children.size(); i++) {
      Component child = children.elementAt(i);
      if (child.isVisible()) {
        g.setBase(0, 0);
        g.reset();
        child.draw(g);
      }
    }
    g.setBase(0, 0);
    g.reset();
  }

  @Override
  public void drawForeground(Graphics g) {
    for (int i = 0; i < children.size(); i++) {
      g.setBase(0, 0);
      g.reset();
      children.elementAt(i).drawForeground(g);
    }
    g.setBase(0, 0);
    g.reset();
  }
}
