/*
 * Checks two things on a freshly made game. First, a route found on floor 1 from its start node to
 * its first spawn node is a real path: it has more than one node and each pair of neighbours
 * shares an edge. Second, the first customer slot's Unit survives a write, read and write cycle
 * byte for byte.
 */
package game.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.data.GameState;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorTest {

  /**
   * On the street floor of a new shop a route runs from the stairs to the doorstep, link by link;
   * a person written by the save code reads back the same.
   */
  @Test
  public void routeRunsAcrossTheFloorsGraphAndAUnitSurvivesItsSave() throws Exception {
    app.GameRunAccess.newGame();
    Board floor = GameState.getInstance().floors[1];
    // The route is a Vector of RouteNode. It is called with an empty Vector and false as the last
    // two arguments.
    Vector route = floor.graph.findRoute(floor.start, floor.spawnNodes[0], new Vector(), false);
    assertTrue(route.size() > 1);
    for (int i = 1; i < route.size(); i++) {
      RouteNode from = (RouteNode) route.elementAt(i - 1);
      RouteNode to = (RouteNode) route.elementAt(i);
      boolean linked = false;
      // An edge links the two nodes when either of its two ends is the next node, so the direction
      // an edge was stored in does not matter.
      for (int e = 0; e < from.edges.length; e++) {
        linked |= from.edges[e].ends[0] == to || from.edges[e].ends[1] == to;
      }
      assertTrue(linked);
    }

    Unit walker = GameState.getInstance().customerSlots[0];
    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    // The unit is written, read into a fresh Unit, and that Unit is written again. Comparing the
    // two byte arrays catches any field that is written but not read back, or read into the wrong
    // place, without needing an equals on Unit.
    walker.writeState(saved);
    Unit read = new Unit();
    read.readState(new ByteArrayInputStream(saved.toByteArray()));
    ByteArrayOutputStream again = new ByteArrayOutputStream();
    read.writeState(again);
    assertArrayEquals(saved.toByteArray(), again.toByteArray());
  }
}
