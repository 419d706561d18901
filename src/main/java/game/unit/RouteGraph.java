/*
 * Keeps a graph of RouteNode points joined by undirected Segment edges and finds routes between
 * two nodes. findRoute resets every node's distance and queue slot, advances the epoch, and calls
 * findPath, which relaxes distances from the start through a circular queue and stamps each
 * reached edge and visited node with that epoch. findRoute then walks back from the goal over
 * stamped edges, picking the closest stamped neighbor with a turn penalty, and returns the nodes
 * goal first. The queue, epoch and counters are static, so they are shared by every RouteGraph,
 * and each constructor call replaces the queue array.
 */
package game.unit;

import app.data.GameState;

import java.util.Vector;

public final class RouteGraph
{
    public RouteNode nodes[];
    public int nodeCount;
    public Segment edges[];
    public int edgeCount;
    public static int visitCount;
    public static int scanCount;
    public static int pendingCount;
    public static int routeCount;
    public static int relaxCount;
    public static int shiftCount;
    public static int epoch;
    public static RouteNode heap[];
    public static int heapHead;
    public static int heapSize;
    public static int heapTail;

    public RouteGraph()
    {
        nodes = new RouteNode[512];
        nodeCount = 0;
        edges = new Segment[768];
        edgeCount = 0;
        // Reallocates the shared static queue with the same capacity as the node array, 512.
        heap = new RouteNode[512];
        heapHead = 0;
        heapSize = 0;
        heapTail = 0;
        visitCount = 0;
        scanCount = 0;
    }

    /**
     * Appends the node at the tail slot of the circular queue, stores that slot in node.heapIndex
     * for heapRemove, and returns the advanced tail, which wraps to 0 after the last slot.
     */
    private static int heapPush(RouteNode node)
    {
        heap[heapTail] = node;
        node.heapIndex = heapTail;
        heapTail = (heapTail + 1 + heap.length) % heap.length;
        heapSize++;
        return heapTail;
    }

    // Shortest-path search over the ring-buffer queue; reached edges and nodes get the current epoch.
    private static boolean findPath(RouteNode current, RouteNode goal)
    {
        RouteNode best;

        try
        {
            // The queue is reset for each search; the start node is its only initial entry, and
            // best stays null until some edge reaches the goal.
            heapTail = 0;
            heapHead = 0;
            heapSize = 0;
            heapPush(current);
            best = null;
            // Runs while the queue holds nodes; once it empties, the loop ends with true only if
            // the goal was reached, otherwise the return below yields false.
            while(heapSize != 0 || best == null) 
            {
                current.visitStamp = epoch;
                for(int j = 0; j < current.edges.length; j++)
                {
                    visitCount++;
                    Segment edge = current.edges[j];
                    // Edges whose ends were cleared are skipped and never stamped.
                    if(edge.ends == null)
                        continue;
                    // Stamping lengthA marks the edge as explored in this epoch; findRoute's walk
                    // back only follows edges carrying the current epoch.
                    edge.lengthA = epoch;
                    RouteNode other;
                    if(edge.ends[0] == current)
                        other = edge.ends[1];
                    else
                        other = edge.ends[0];
                    int oldDistance = other.distance;
                    int newDistance = edge.cost + current.distance;
                    // The goal is never queued, so its own edges are not expanded; its distance
                    // takes the value from the edge that just reached it, and best is set to it.
                    if(other == goal)
                    {
                        other.distance = newDistance;
                        other.visitStamp = epoch;
                        if(best != null && best.distance <= other.distance)
                            other = best;
                    } else
                    {
                        // A shorter distance moves the neighbor to the back of the queue: it
                        // leaves its current slot if queued, then is re-appended. Example: a node
                        // at 40 reached through an edge of cost 15 from a node at 20 drops to 35.
                        if(newDistance < oldDistance)
                        {
                            heapRemove(other);
                            other.distance = newDistance;
                            heapPush(other);
                        }
                        other = best;
                    }
                    best = other;
                }

                // The front of the queue, not the smallest distance, is expanded next, so a node
                // is expanded again whenever its distance drops after an earlier expansion.
                heapRemove(current);
                if(heapSize > 0)
                    current = heap[heapHead];
                else
                if(best == null)
                    return false;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return true;
    }

    /**
     * Returns Integer.MAX_VALUE when the node is not queued or the queue is empty; otherwise
     * closes the gap by shifting entries and returns the slot the node held.
     */
    private static int heapRemove(RouteNode node)
    {
        int result = -1;
        try
        {
            int index = node.heapIndex;
            if(index == 0x7fffffff)
            {
                result = 0x7fffffff;
            } else
            {
                int end = (heapTail - 1 + heap.length) % heap.length;
                if(heapSize == 0)
                {
                    result = 0x7fffffff;
                } else
                {
                    // step +1 pulls later entries toward the gap and frees the tail; step -1 pulls
                    // earlier entries toward it and frees the head. Example: with head 0 and slots
                    // 0 to 4 filled, removing slot 1 gives 1 - 0 < 4 - 1, so only slot 0 moves and
                    // head becomes 1.
                    int step = 1;
                    int pos = index;
                    if(heapHead > heapTail - 1)
                    {
                        if(heapHead - end + index < end - index)
                        {
                            end = heapHead;
                            step = -1;
                        }
                    } else
                    if(index - heapHead < end - index)
                    {
                        end = heapHead;
                        step = -1;
                    }
                    while(pos != end) 
                    {
                        shiftCount++;
                        int nextPos = (pos + step + heap.length) % heap.length;
                        heap[pos] = heap[nextPos];
                        // Each moved node gets its new slot, so later removals still find it.
                        heap[pos].heapIndex = pos;
                        pos = nextPos;
                    }
                    heap[end] = null;
                    node.heapIndex = 0x7fffffff;
                    if(step > 0)
                        heapTail = (heapTail - 1 + heap.length) % heap.length;
                    else
                        heapHead = (heapHead + 1 + heap.length) % heap.length;
                    heapSize--;
                    result = index;
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the existing edge between the two nodes, or creates one: cost is the truncated
     * straight-line distance, e.g. nodes at (0,0) and (3,4) give 5, and lengthB is 1 when
     * GameState.areParallel, given (0,0), (6,3) and the two node positions, returns true, else 0.
     * A new edge is registered in edges and attached to both nodes.
     */
    public final Segment connect(RouteNode first, RouteNode second)
    {
        Segment edge = null;
        for(int i = 0; i < edgeCount; i++)
        {
            edge = edges[i];
            // Matches either orientation, so connect(a, b) and connect(b, a) share one edge.
            if(edge.ends != null && edge.ends[0] == first && edge.ends[1] == second || edge.ends != null && edge.ends[0] == second && edge.ends[1] == first)
                break;
            edge = null;
        }

        if(edge == null)
        {
            edge = new Segment(first, second);
            int dx = first.posX - second.posX;
            int dy = first.posY - second.posY;
            edge.cost = (int)Math.sqrt(dx * dx + dy * dy);
            if(GameState.areParallel(0, 0, 6, 3, first.posX, first.posY, second.posX, second.posY))
                edge.lengthB = 1;
            else
                edge.lengthB = 0;
            edgeCount = ArrayUtils.put(edges, edge, edgeCount);
            first.attachEdge(edge);
            second.attachEdge(edge);
        }
        return edge;
    }

    /**
     * Returns the node at exactly (x, y), creating and registering an edgeless one if none exists,
     * so repeated calls with the same point return the same node.
     */
    public final RouteNode nodeAt(int x, int y)
    {
        RouteNode node = findNode(x, y);
        if(node == null)
        {
            node = new RouteNode();
            node.posX = x;
            node.posY = y;
            nodeCount = ArrayUtils.put(nodes, node, nodeCount);
        }
        return node;
    }

    /**
     * Returns the route as nodes from goal to start: an empty vector when either end is null or
     * the search fails, or null when the walk back reaches a node with no eligible neighbor. With
     * dropStraight, a middle node between two moves of the same lengthB flag is removed unless its
     * kind is 2.
     */
    public final Vector findRoute(RouteNode start, RouteNode goal, Vector vector, boolean dropStraight)
    {
        routeCount++;
        vector.removeAllElements();

        if(start != null && goal != null)
        {
            visitCount = 0;
            scanCount = 0;
            pendingCount = 0;
            relaxCount = 0;
            shiftCount = 6;
            // Resetting every node keeps distances and queue slots from a previous search out of
            // this one.
            for(int i = 0; i < nodeCount; i++)
            {
                visitCount++;
                nodes[i].distance = 0x7fffffff;
                nodes[i].heapIndex = 0x7fffffff;
            }

            start.distance = 0;
            // A fresh epoch makes stamps left by earlier searches stale; on overflow it restarts
            // at 0.
            if(++epoch < 0)
                epoch = 0;
            
            if(!findPath(start, goal))
                return vector;
            
            int step = 0x7fffffff;
            int prevDir = 0x7fffffff;
            RouteNode prev = null;
            RouteNode current = goal;
            // walk back from the goal to the start along the stamped edges
            while (current != null)
            {
                // Removes the last added node (prev) when the move into it and the move out of it
                // share a lengthB flag, held in step and prevDir; for example moves flagged 1 then
                // 1 through a node of kind 0 drop that node.
                if(dropStraight && step != 0x7fffffff && current != goal && prev != goal && prevDir == step && prev.kind != 2)
                    vector.removeElementAt(vector.size() - 1);
                vector.addElement(current);

                if (current == start) {
                    return vector;
                }

                RouteNode next = null;
                Segment move = null;
                for (int i = 0; i < current.edges.length; i++)
                {
                    scanCount++;
                    Segment seg = current.edges[i];
                    if (seg.lengthA != epoch) {
                        continue;
                    }

                    RouteNode node;
                    if (seg.ends[0] == current) {
                        node = seg.ends[1];
                    } else {
                        node = seg.ends[0];
                    }

                    // Only neighbors visited in this search with a finite distance are candidates,
                    // and the node just left is excluded.
                    if(node.visitStamp != epoch || prev == node || node.distance == Integer.MAX_VALUE)
                        continue;
                    
                    // A segment whose flag differs from the previous move adds a third of its cost
                    // to the neighbor's distance, e.g. cost 30 adds 10, favoring moves that keep
                    // the same flag; the addition stays on the node until the next reset.
                    if(prevDir != seg.lengthB)
                        node.distance += seg.cost / 3;
                    
                    if(next == null) {
                        move = seg;
                        next = node;
                    }
                    else if(next.distance > node.distance) {
                        move = seg;
                        next = node;
                    }
                    // Clearing the stamp keeps this neighbor from being considered again later in
                    // the walk, whether or not it was picked.
                    node.visitStamp = -1;
                }
                
                int dir;
                if (move != null) {
                    dir = move.lengthB;
                } else {
                    dir = prevDir;
                    prevDir = step;
                }
                
                // Shifts the flags: step takes the previous move's flag and prevDir the one just
                // taken, for the dropStraight check at the next node.
                prev = current;
                current = next;
                step = prevDir;
                prevDir = dir;
            }
            return null;
        }
        return vector;
    }

    /**
     * Removes the segment from the graph's edge array through ArrayUtils and updates edgeCount;
     * nodes holding it are not changed here.
     */
    public final void addEdge(Segment edge)
    {
        edgeCount = ArrayUtils.remove(edges, edge, edgeCount);
    }

    public final void removeNode(RouteNode node)
    {
        if(node != null)
        {
            // Each edge is detached from the opposite end and dropped from the graph; the removed
            // node's own edge array is left as is.
            for(int i = node.edges.length - 1; i >= 0; i--)
            {
                Segment edge = node.edges[i];
                RouteNode first = edge.ends[0];
                RouteNode second = edge.ends[1];
                if(first == node)
                    second.detachEdge(edge);
                else
                    first.detachEdge(edge);
                addEdge(edge);
            }

            nodeCount = ArrayUtils.remove(nodes, node, nodeCount);
        }
    }

    /**
     * Linear search for exact coordinates; returns null when no node matches.
     */
    public final RouteNode findNode(int x, int y)
    {
        for(int k = 0; k < nodeCount; k++)
        {
            RouteNode node = nodes[k];
            if(node.posX == x && node.posY == y)
                return node;
        }

        return null;
    }

    /**
     * Considers only nodes with at least one edge and compares squared distances; the first of
     * equally close nodes wins, and null is returned when no node has edges.
     */
    public final RouteNode nearestNode(int x, int y)
    {
        int best = 0x7fffffff;
        RouteNode nearest = null;
        for(int l = 0; l < nodeCount; l++)
        {
            RouteNode node = nodes[l];
            if(node.edges.length != 0)
            {
                int dx = node.posX - x;
                int dy = node.posY - y;
                int dist = dx * dx + dy * dy;
                if(dist < best)
                {
                    best = dist;
                    nearest = node;
                }
            }
        }

        return nearest;
    }

}
