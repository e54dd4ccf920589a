/*
 * Builds a small hierarchy and shows it in a SwingTree through a HierarchyTreeTableModel, whose
 * getValueAt gives a node's name in column 0 and its child count in column 1. The test checks the
 * visible rows and cells, then changes the hierarchy and checks that refreshModel picks up a child
 * added and children removed.
 */
package prg.innards.ui.swingwidgets.treetable;

import static org.junit.Assert.assertEquals;

import javax.swing.JTree;

import org.junit.Test;

import prg.innards.ui.swingwidgets.SwingTree;
import prg.innards.util.Hierarchy;
import prg.innards.util.iHierarchy;

public class JTreeTableTest
{
    /**
     * A Hierarchy node that adds itself to its parent when it is made.
     */
    static class Node extends Hierarchy
    {
        final String name;

        Node(Node parent, String name)
        {
            super(parent);
            this.name = name;
            if (parent != null)
                parent.addChild(this);
        }
    }

    @Test
    public void showsAHierarchyAndFollowsItsChanges()
    {
        Node root = new Node(null, "root");
        Node a = new Node(root, "a");
        new Node(a, "a1");
        new Node(root, "b");
        HierarchyTreeTableModel model = new HierarchyTreeTableModel(root, new String[] { "name", "children" })
        {
            public Object getValueAt(iHierarchy node, int column)
            {
                // Column 0 is the name and any other column is the child count as a string.
                return column == 0 ? ((Node) node).name : "" + node.getNumChildren();
            }
        };
        SwingTree view = new SwingTree(model, 300, 200);
        JTreeTable table = view.getTreeTable();
        JTree tree = table.getTree();
        // Rows are root, a and b, so the root is a row of its own and starts expanded.
        assertEquals("the root opens with its children", 3, table.getRowCount());
        assertEquals("a", tree.convertValueToText(tree.getPathForRow(1).getLastPathComponent(), false, false, false, 1, false));
        // Row 1 (a) has one child; row 2 (b) has none.
        assertEquals("1", table.getValueAt(1, 1));
        assertEquals("0", table.getValueAt(2, 1));
        // Expanding a shows a1, giving 4 rows.
        tree.expandRow(1);
        assertEquals(4, table.getRowCount());

        // After c is added to the root and a's children are cleared, the refreshed rows are root,
        // a, b and c. That is still 4 rows, with c at row 3 and a showing 0 children.
        new Node(root, "c");
        a.clearChildren();
        model.refreshModel();
        assertEquals(4, table.getRowCount());
        assertEquals("c", model.getValueAt(tree.getPathForRow(3).getLastPathComponent(), 0));
        assertEquals("0", table.getValueAt(1, 1));
    }
}
