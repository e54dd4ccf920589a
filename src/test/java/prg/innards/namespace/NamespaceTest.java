/*
 * Checks depth-first traversal and searches by name and by key over NamedGroup trees. It also
 * checks rhizome nodes that take their links from a swappable topological view, so one node can
 * have several parents and different children in each view.
 */
package prg.innards.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.innards.Key;
import prg.innards.NamedGroup;
import prg.innards.NamedObject;
import prg.innards.iNamedObject;
import prg.innards.namespace.rhizome.BasicTopologicalView;
import prg.innards.namespace.rhizome.BasicWeightedTopologicalView;
import prg.innards.namespace.rhizome.VirtualizedNamedGroup;
import prg.innards.namespace.rhizome.iTopologicalView;

public class NamespaceTest
{
    @Test
    public void traversalsAndSearchesFindNodes()
    {
        NamedGroup root = new NamedGroup("root"), a = new NamedGroup("a");
        NamedObject b = new NamedObject("b"), twin = new NamedObject("b");
        root.addChild(a);
        a.addChild(b);
        root.addChild(twin);

        final List<String> seen = new ArrayList<String>();
        assertTrue(new BaseTraversalAction()
        {
            protected boolean actionImplementation(iNamedObject node)
            {
                seen.add(node.getName());
                // Returning true lets the traversal go on, and applyAction is expected to return
                // true after visiting every node.
                return true;
            }
        }.applyAction(root));
        assertEquals("depth first", "[root, a, b, b]", seen.toString());

        // findFirst returns the b under a, not twin, because a's subtree is visited first.
        assertSame(b, FindByName.findFirst("b", root));
        assertNull(FindByName.findFirst("c", root));
        assertSame("keys are told apart by identity", twin, new FindByKey(twin.getKey()).findFirst(root));
        // A new key with the same text finds nothing.
        assertNull(new FindByKey(new Key("b")).findFirst(root));
        assertTrue("a null tree is empty", new FindByKey(b.getKey()).applyAction(null));
    }

    static class Node extends VirtualizedNamedGroup
    {
        /**
         * Changing this field changes which links the node reports.
         */
        iTopologicalView.Mutable view;

        Node(String name, iTopologicalView.Mutable view)
        {
            super(name);
            this.view = view;
        }

        public iTopologicalView.Mutable getDefaultMutableView()
        {
            return view;
        }
    }

    @Test
    public void rhizomeNodesHaveSeveralParentsAndViewsKeepTheirOwnLinks()
    {
        BasicTopologicalView family = new BasicTopologicalView("family");
        Node mum = new Node("mum", family), dad = new Node("dad", family), kid = new Node("kid", family);
        mum.addChild(kid);
        dad.addChild(kid);
        // The second add of the same child is ignored, which leaves dad with one child.
        dad.addChild(kid);
        assertTrue(mum.hasChild(kid) && dad.hasChild(kid));
        assertEquals(1, dad.getNumChildren());
        assertEquals("[mum, dad]", names(kid.getParentList()));

        BasicWeightedTopologicalView work = new BasicWeightedTopologicalView("work");
        mum.view = work;
        // work has no links yet, so mum has no children in it.
        assertEquals(0, mum.getNumChildren());
        mum.addChild(dad);
        work.setWeight(mum, dad, 0.25f);
        assertEquals(0.25f, work.getWeight(mum, dad), 0);
        // Weights are directed: mum to dad is 0.25, while dad to mum was never set and reads 0.
        assertEquals(0, work.getWeight(dad, mum), 0);
        assertEquals("[mum]", names(work.getParents(dad)));
        mum.view = family;
        assertEquals("[kid]", names(mum.getChildrenList()));
        // Links made in work do not show in family.
        assertEquals("[]", names(family.getParents(dad)));

        assertSame(kid, dad.removeChild(kid));
        // A second removal returns null because the child is already gone.
        assertNull(dad.removeChild(kid));
        assertEquals("[mum]", names(kid.getParentList()));
        assertSame("cycles are walked once", kid, FindByName.findFirst("kid", mum));
        kid.addChild(mum);
        // kid now links back to mum, forming a cycle, and the search for an absent name must still
        // end and return null.
        assertNull(FindByName.findFirst("nobody", mum));
    }

    static String names(List<?> nodes)
    {
        List<String> n = new ArrayList<String>();
        for (Object o : nodes)
            n.add(((iNamedObject) o).getName());
        return n.toString();
    }
}
