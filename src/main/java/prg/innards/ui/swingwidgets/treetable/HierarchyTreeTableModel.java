/*
 * Adapts an iHierarchy data tree to a tree-table model by mirroring it in a parallel tree of
 * HierarchyWrapper nodes. Those wrappers are the nodes the view works with, and subclasses supply
 * only the cell value for each wrapped data node. The wrapper tree is built once in the
 * constructor. After the data changes, refreshModel or refreshModelStructureOnly must be called to
 * rebind wrappers to data nodes by child position and to fire insert or remove events for the
 * difference.
 */
package prg.innards.ui.swingwidgets.treetable;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

import prg.innards.util.Hierarchy;
import prg.innards.util.iHierarchy;

public abstract class HierarchyTreeTableModel extends AbstractTreeTableModel
{
    protected iHierarchy dataRoot;
    protected String [] columnNames;

    /**
     * Tree node that holds a data node. Its data can be swapped with setData, so a refresh can
     * reuse a wrapper at the same position.
     */
    public static class HierarchyWrapper extends Hierarchy
    {
        protected iHierarchy data;

        public HierarchyWrapper(iHierarchy data)
        {
            super(null);
            this.data = data;
        }

        public iHierarchy getData()
        {
            return data;
        }

        public void setData(iHierarchy data)
        {
            this.data = data;
        }

    }


    public HierarchyTreeTableModel(iHierarchy dataRoot, String[] columnNames)
    {
        // The root wrapper passed to the superclass is the one cast back from root below, so
        // createDataWrapper fills the tree under that same node.
        super(new HierarchyWrapper(dataRoot));
        this.dataRoot = dataRoot;
        this.columnNames = columnNames;
        createDataWrapper(this.dataRoot, (HierarchyWrapper)root);
    }

    protected void createDataWrapper(iHierarchy dataRoot, HierarchyWrapper wrapperRoot)
    {
        // Recursively adds one wrapper per data child, in the same order, so wrapper indices match
        // data indices.
        for ( int i = 0; i <  dataRoot.getNumChildren(); i++)
        {
            iHierarchy dataNode = (iHierarchy)dataRoot.getChildAt(i);
            HierarchyWrapper wrapperNode = new HierarchyWrapper(dataNode);
            wrapperRoot.addChild(wrapperNode);
            if (dataNode instanceof iHierarchy)
            {
                createDataWrapper(dataNode, wrapperNode);
            }
        }
    }

    @Override
    public Object getValueAt(Object node, int column)
    {
        // Nodes handed in by the view are wrappers, so the cell value is taken from the data node
        // each one holds.
        return getValueAt(((HierarchyWrapper)node).getData() , column);
    }
    public abstract Object getValueAt(iHierarchy dataNode, int column);


    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    @Override
    public int getChildCount(Object parent)
    {
        if ( !(parent instanceof iHierarchy))
            return 0;

        return ((iHierarchy)parent).getNumChildren();
    }

    @Override
    public Object getChild(Object parent, int index)
    {
        return ((iHierarchy)parent).getChildAt(index);
    }

    @Override
    public Class getColumnClass(int column)
    {
       // Column 0 reports TreeTableModel.class to mark it as the column that draws the tree. Every
       // other column is shown as String.
       if ( column == 0)
           return TreeTableModel.class;
       else
           return  String.class;
    }

    public void refreshModel()
    {
        refreshModelStructureOnly();

        // After the structure is synced, a change event on the root path makes the view repaint
        // the existing rows.
        fireTreeNodesChanged(new TreeModelEvent(this, new TreePath(root)));
    }


    public void refreshModelStructureOnly()
    {
        // Starts from the root with events enabled, so the view is told about every insertion and
        // removal.
        refreshModelStructure(new TreePath(root), dataRoot, (HierarchyWrapper)root, true);
    }

    protected void refreshModelStructure(TreePath path, iHierarchy dataNode, HierarchyWrapper wrapperNode, boolean fireEvents)
    {
        // Children are matched by index only. For example, with 5 data children and 3 wrappers,
        // the first 3 wrappers are rebound and walked recursively, and 2 new wrappers are added at
        // indices 3 and 4.
        int dataNodeChildCount = getChildCount(dataNode);
        int wrapperNodeChildCount = wrapperNode.getNumChildren();
        int childrenInCommon = Math.min(dataNodeChildCount, wrapperNodeChildCount);

        for ( int i = 0; i < childrenInCommon; i ++)
        {
            iHierarchy dataChild = (iHierarchy) dataNode.getChildAt(i);
            HierarchyWrapper wrapperChild = (HierarchyWrapper)wrapperNode.getChildAt(i);
            wrapperChild.setData(dataChild);
            // Rebound children are walked recursively with events on, so changes deeper in the
            // tree fire their own events.
            refreshModelStructure(path.pathByAddingChild(wrapperChild), dataChild, wrapperChild , true);
        }

        if ( dataNodeChildCount > childrenInCommon)
        {
            Object [] insertedNodes = new Object [dataNodeChildCount - childrenInCommon];
            int [] insertedNodeIndices = new int [insertedNodes.length];

            for ( int i = childrenInCommon; i<dataNodeChildCount; i++)
            {
                iHierarchy dataChild = (iHierarchy) dataNode.getChildAt(i);
                HierarchyWrapper wrapperChild = new HierarchyWrapper(dataChild);
                wrapperNode.addChild(wrapperChild);
                insertedNodes[i - childrenInCommon] = wrapperChild;
                insertedNodeIndices[i - childrenInCommon] = i;

                // A new subtree is filled with events off, since the single insertion event below
                // already covers it.
                refreshModelStructure(path.pathByAddingChild(wrapperChild), dataChild, wrapperChild, false);
            }


            if ( fireEvents)
                fireTreeNodesInserted(new TreeModelEvent(this, path, insertedNodeIndices, insertedNodes));

        }
        else if ( wrapperNodeChildCount > childrenInCommon)
        {

            // With 2 data children and 4 wrappers, the wrappers at indices 2 and 3 are dropped.
            // Their indices are recorded before removal, so the event reports positions as they
            // were before deletion.
            iHierarchy[] removedNodes = new iHierarchy[wrapperNodeChildCount - childrenInCommon];
            int[] removedNodeIndices = new int[removedNodes.length];

            for (int i = childrenInCommon; i < wrapperNodeChildCount; i++)
            {
                HierarchyWrapper wrapperChild = (HierarchyWrapper) wrapperNode.getChildAt(i);

                removedNodes[i - childrenInCommon] = wrapperChild;
                removedNodeIndices[i - childrenInCommon] = i;

            }

            // delete wrapper nodes
            for (iHierarchy nodeToRemove : removedNodes)
                wrapperNode.removeChild(nodeToRemove);

            if ( fireEvents)
                fireTreeNodesRemoved(new TreeModelEvent(this, path, removedNodeIndices, removedNodes));

        }


    }



}
