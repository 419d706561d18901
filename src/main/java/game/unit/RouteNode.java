/*
 * Holds a graph point's position, kind and attached segments, plus the per-search state (visit
 * stamp, distance, queue slot) that RouteGraph writes during a route search.
 */
package game.unit;

public final class RouteNode
{
    public int posX;
    public int posY;
    public int kind;
    public Segment edges[];
    public int visitStamp;
    public int distance;
    public int heapIndex;

    public RouteNode()
    {
        // distance starts at Integer.MAX_VALUE, meaning unreached; the edge array starts empty and
        // is replaced on each attach or detach.
        heapIndex = -1;
        edges = new Segment[0];
        distance = 0x7fffffff;
    }

    /**
     * Ignores an edge already attached; otherwise the other end's relative position picks a slot:
     * 0 at greater x and smaller y, 1 at greater x and y, 2 at smaller x and greater y, 3 at
     * smaller x and y, 4 when x or y is equal.
     */
    public final void attachEdge(Segment edge)
    {
        if(ArrayUtils.indexOf((Object []) edges, (Object) edge) == -1)
        {
            RouteNode other = edge.ends[0];
            if(edge.ends[0] == this)
                other = edge.ends[1];
            // edges are kept ordered by the direction of the other end
            int slot = 0;
            if(posX < other.posX && posY > other.posY)
                slot = 0;
            else
            if(posX < other.posX && posY < other.posY)
                slot = 1;
            else
            if(posX > other.posX && posY < other.posY)
                slot = 2;
            else
            if(posX > other.posX && posY > other.posY)
                slot = 3;
            else
                slot = 4;
            // The slot is used as an index only when it lies inside the current array; e.g. with
            // one edge held, slot 0 inserts in front while slot 3 just appends.
            if(edges.length > slot)
            {
                Segment oldEdges[] = edges;
                Segment newEdges[] = new Segment[oldEdges.length + 1];
                for(int j = 0; j < slot; j++)
                    newEdges[j] = oldEdges[j];

                newEdges[slot] = edge;
                for(int k = slot; k < oldEdges.length; k++)
                    newEdges[k + 1] = oldEdges[k];

                edges = newEdges;
            } else
            {
                edges = ArrayUtils.appendNode(edges, edge);
            }
        }
    }

    /**
     * Does nothing when the edge is not attached.
     */
    public final void detachEdge(Segment edge)
    {
        int i = ArrayUtils.indexOf((Object []) edges, (Object) edge);
        if(i != -1)
            edges = ArrayUtils.removeNode(edges, edge);
    }
}
