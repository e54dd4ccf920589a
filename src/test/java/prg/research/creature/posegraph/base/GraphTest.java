/*
 * Checks a graph of named nodes that carry point payloads: A* routes by a caller's metric,
 * nearest-node searches by payload, closures and separate domains, node merging, and duplication
 * of nodes, payloads and links into a new graph. Every test starts from five nodes, a to d and a
 * far-off lone, added to a fresh graph and linked only as each test needs.
 */
package prg.research.creature.posegraph.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

import prg.innards.namespace.rhizome.BasicTopologicalView;
import prg.innards.namespace.rhizome.VirtualizedNamedGroup;
import prg.innards.namespace.rhizome.iTopologicalView;

public class GraphTest
{
    /** A point; the caller's payload. */
    static class Pt implements Graph.Duplicate
    {
        final float x, y;
        Pt(float x, float y) { this.x = x; this.y = y; }
        public Object duplicate() { return new Pt(x, y); }
        /**
         * Points hold no references to other payloads, so there is nothing to rewire.
         */
        public void rewireDuplicate(Object oldPayload, Map oldToNew) { }
        public String toString() { return x + "," + y; }
    }

    /** Straight-line distance; the caller's metric. */
    static final Metric EUCLID = new Metric()
    {
        public float distance(Graph.Node from, Object to)
        {
            Pt a = (Pt) from.getPayload(), b = (Pt) to;
            return (float) Math.hypot(a.x - b.x, a.y - b.y);
        }

        public float distance(List path)
        {
            float d = 0;
            // Sums the hop lengths between consecutive nodes; a path of one node or none gives 0.
            for (int i = 1; i < path.size(); i++)
                d += distance((Graph.Node) path.get(i - 1), ((Graph.Node) path.get(i)).getPayload());
            return d;
        }
    };

    Graph g = new Graph("map");
    /**
     * The coordinates give round distances: a to c is 5, c to d is 5 and a to b is 10.
     */
    Graph.Node a = node("a", 0, 0), b = node("b", 0, 10), c = node("c", 4, 3), d = node("d", 8, 0), lone = node("lone", 50, 50);

    Graph.Node node(String name, float x, float y)
    {
        Graph.Node n = g.new BaseNode(name, new Pt(x, y));
        g.addChild(n);
        return n;
    }

    void link(Graph.Node from, Graph.Node... to)
    {
        for (Graph.Node t : to)
            from.addChild(t);
    }

    @Test
    public void aStarFindsTheShortestRoute()
    {
        link(a, b, c);
        link(b, d);
        link(c, d);
        Vector route = new Vector();
        assertTrue(g.searchForRoute(a, d, EUCLID, route));
        // a→c→d costs 5 + 5 = 10, against about 10 + 12.8 for a→b→d; the route is listed from the
        // goal back to the start.
        assertEquals("[d, c, a]", names(route));
        assertFalse(g.searchForRoute(a, lone, EUCLID, route));
        assertTrue(route.isEmpty());
        link(d, a);
        assertTrue("a route back to the start", g.searchForRoute(a, a, EUCLID, route));
        // A start equal to the goal still needs a route, here the cycle a, c, d, a.
        assertEquals("[a, d, c, a]", names(route));
    }

    @Test
    public void searchesByPayload()
    {
        assertSame(c, g.searchForClosestToPayload(new Pt(5, 3), EUCLID));
        // The nearest point, c, is 1 away, beyond the 0.5 limit.
        assertSame(null, g.searchForClosestToPayload(new Pt(5, 3), EUCLID, 0.5));
        // The search skips a itself; its nearest other node, c, is 5 away, beyond the limit of 4.
        assertSame(null, g.searchForClosestNode(a, EUCLID, 4));
        assertSame(c, g.searchForClosestNode(a, EUCLID));
        // From (6,1), d is about 2.24 away, c about 2.83 and a about 6.08, listed nearest first.
        assertEquals("[d, c, a]", names(g.searchForNClosestToPayload(new Pt(6, 1), EUCLID, 3)));
        assertSame(d, g.searchForNextClosestToPayload(new Pt(5, 3), EUCLID, 100, c));
        assertSame(lone, g.findMinimum(n -> -((Pt) n.getPayload()).x));
    }

    @Test
    public void closureDomainsAndMerging()
    {
        link(a, b);
        link(b, c);
        link(d, lone);
        // The closure from a holds the nodes a reaches, b and c, but not a itself.
        assertEquals(new HashSet(List.of(b, c)), new HashSet(g.getClosureFrom(a)));
        assertEquals(5, g.getClosure().size());
        List domains = g.getSeperateDomainsList();
        assertEquals(2, domains.size());
        assertEquals(3, ((List) domains.get(0)).size());
        link(lone, c);
        assertEquals("d reaches the first domain through lone", 1, g.getSeperateDomainsList().size());

        // Merging b into c moves a's link over to c and removes b from the graph, leaving 4 nodes.
        g.merge(c, b);
        assertTrue(a.hasChild(c));
        assertFalse(a.hasChild(b));
        assertFalse(g.hasChild(b));
        assertEquals(4, g.getNumChildren());
    }

    /** A node class that duplicate() can make: a public (String, Object) constructor. */
    public static class PointNode extends VirtualizedNamedGroup implements Graph.Node
    {
        /**
         * Each PointNode reports this same static view as its default mutable view.
         */
        static final BasicTopologicalView LINKS = new BasicTopologicalView("points");
        final Object payload;

        public PointNode(String name, Object payload) { super(name); this.payload = payload; }
        public iTopologicalView.Mutable getDefaultMutableView() { return LINKS; }
        public Object getPayload() { return payload; }
        public int getModificationCount() { return 0; }
        public long getUID() { return System.identityHashCode(this); }
    }

    @Test
    public void duplicatesNodesLinksAndPayloads()
    {
        Graph source = new Graph("source");
        PointNode p = new PointNode("p", new Pt(1, 1)), q = new PointNode("q", new Pt(2, 2));
        source.addChild(p);
        source.addChild(q);
        p.addChild(q);
        q.addChild(p);
        Graph copy = new Graph("copy");
        source.duplicate(copy);
        assertEquals(2, copy.getNumChildren());
        // The duplication map is looked up on the source graph and maps each original to its copy.
        Graph.Node p2 = source.getDuplicationMap(p);
        assertEquals("c:p", p2.getName());
        assertNotSame(p.getPayload(), p2.getPayload());
        assertEquals("1.0,1.0", p2.getPayload().toString());
        assertSame(source.getDuplicationMap(q), p2.getChild(0));
        // The copied links form the same two-node cycle among the copies, not back to the
        // originals.
        assertSame(p2, ((Graph.Node) p2.getChild(0)).getChild(0));

        link(a, b);
        g.duplicate(new Graph("copy of base nodes"));
        assertSame(g.getDuplicationMap(b), g.getDuplicationMap(a).getChild(0));
    }

    static String names(List<?> nodes)
    {
        StringBuilder s = new StringBuilder("[");
        for (Object n : nodes)
            s.append(s.length() > 1 ? ", " : "").append(((Graph.Node) n).getName());
        return s.append("]").toString();
    }
}
