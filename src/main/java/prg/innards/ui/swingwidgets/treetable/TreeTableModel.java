package prg.innards.ui.swingwidgets.treetable;

import javax.swing.tree.TreeModel;

/**
 * Extends the Swing tree model with column accessors, so one model can drive both the tree and the
 * table columns next to it.
 */
public interface TreeTableModel extends TreeModel
{

	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);
	void setValueAt(Object value, Object node, int column);
}
