package prg.innards.ui.swingwidgets.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of the tree-table models: keeps the root and the listeners, and gives the TreeModel
 * methods that follow from getChildCount and getChild. Cells are read-only.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
	/**
	 * Set once, by the constructor.
	 */
	protected Object root;
	protected EventListenerList listeners = new EventListenerList();

	public AbstractTreeTableModel(Object root)
	{
		this.root = root;
	}

	public Object getRoot()
	{
		return root;
	}

	public boolean isLeaf(Object node)
	{
		// A node with no children right now counts as a leaf.
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		// Compares by identity, not equals, and costs one getChild call per earlier sibling; -1
		// when child is not one of parent's children.
		for (int i = 0; i < getChildCount(parent); i++)
			if (getChild(parent, i) == child)
				return i;
		return -1;
	}

	/**
	 * Does nothing: the model is read-only.
	 */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	public boolean isCellEditable(Object node, int column)
	{
		return false;
	}

	public void setValueAt(Object value, Object node, int column)
	{
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(TreeModelListener.class, l);
	}

	protected void fireTreeNodesChanged(TreeModelEvent e)
	{
		// Listeners are called in the order they were added.
		for (TreeModelListener l : listeners.getListeners(TreeModelListener.class))
			l.treeNodesChanged(e);
	}

	protected void fireTreeNodesInserted(TreeModelEvent e)
	{
		for (TreeModelListener l : listeners.getListeners(TreeModelListener.class))
			l.treeNodesInserted(e);
	}

	protected void fireTreeNodesRemoved(TreeModelEvent e)
	{
		for (TreeModelListener l : listeners.getListeners(TreeModelListener.class))
			l.treeNodesRemoved(e);
	}
}
