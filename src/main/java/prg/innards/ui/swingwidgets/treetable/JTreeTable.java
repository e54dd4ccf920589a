package prg.innards.ui.swingwidgets.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose rows are the visible rows of a tree: the column of class TreeTableModel is drawn
 * by a JTree, showing getValueAt(node, 0) for each node, and the others by the table. A click left
 * of a node, or a double click on it, opens or closes it.
 */
public class JTreeTable extends JTable
{
	protected TreeTableModel treeTableModel;
	protected TreeColumnRenderer tree;

	public JTreeTable(TreeTableModel treeTableModel)
	{
		this.treeTableModel = treeTableModel;
		tree = new TreeColumnRenderer();
		// RowModel's constructor listens on the tree, so the tree must already exist.
		setModel(new RowModel());
		// The tree's rows must be as tall as the table's so that they line up; this copies the
		// height once.
		tree.setRowHeight(getRowHeight());
		setDefaultRenderer(TreeTableModel.class, tree);
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int row = rowAtPoint(e.getPoint()), column = columnAtPoint(e.getPoint());
				// Only clicks in the tree column toggle nodes.
				if (row < 0 || column < 0 || getColumnClass(column) != TreeTableModel.class)
					return;
				TreePath path = tree.getPathForRow(row);
				// x is measured from the cell's left edge, which is also the tree's, so it
				// compares directly with the node's bounds.
				int x = e.getX() - getCellRect(row, column, true).x;
				// A click left of the node's bounds lands on its indent or handle.
				if (e.getClickCount() == 2 || x < tree.getPathBounds(path).x)
				{
					if (tree.isExpanded(path))
						tree.collapsePath(path);
					else
						tree.expandPath(path);
				}
			}
		});
	}

	public JTree getTree()
	{
		return tree;
	}

	/**
	 * The tree, painted one row at a time into the tree column's cells.
	 */
	protected class TreeColumnRenderer extends JTree implements TableCellRenderer
	{
		protected int paintedRow;

		TreeColumnRenderer()
		{
			// The tree draws the same model as the table.
			super(treeTableModel);
		}

		public String convertValueToText(Object node, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			Object value = treeTableModel.getValueAt(node, 0);
			return value == null ? "" : value.toString();
		}

		public void setBounds(int x, int y, int w, int h)
		{
			// Always laid out as tall as the table, at y 0, so every row is laid out; paint shifts
			// the one row wanted into view.
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		public void paint(Graphics g)
		{
			// Moves the painted row to the cell's top: row 3 at a row height of 16 is shifted up
			// by 48.
			g.translate(0, -paintedRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			// Remembers the row for the paint call that follows.
			paintedRow = row;
			return this;
		}
	}

	/**
	 * The table's view of the tree: a row for each visible tree row.
	 */
	protected class RowModel extends AbstractTableModel implements TreeExpansionListener, TreeModelListener
	{
		RowModel()
		{
			tree.addTreeExpansionListener(this);
			treeTableModel.addTreeModelListener(this);
		}

		public int getRowCount()
		{
			// One table row for each visible tree row, so expanding or collapsing changes the
			// count.
			return tree.getRowCount();
		}

		public int getColumnCount()
		{
			return treeTableModel.getColumnCount();
		}

		public String getColumnName(int column)
		{
			return treeTableModel.getColumnName(column);
		}

		public Class getColumnClass(int column)
		{
			return treeTableModel.getColumnClass(column);
		}

		public Object getValueAt(int row, int column)
		{
			return treeTableModel.getValueAt(tree.getPathForRow(row).getLastPathComponent(), column);
		}

		/**
		 * Expanding or any model change can shift rows, so the whole table is refreshed.
		 */
		public void treeExpanded(TreeExpansionEvent e) { fireTableDataChanged(); }
		public void treeCollapsed(TreeExpansionEvent e) { fireTableDataChanged(); }
		public void treeNodesChanged(TreeModelEvent e) { fireTableDataChanged(); }
		public void treeNodesInserted(TreeModelEvent e) { fireTableDataChanged(); }
		public void treeNodesRemoved(TreeModelEvent e) { fireTableDataChanged(); }
		public void treeStructureChanged(TreeModelEvent e) { fireTableDataChanged(); }
	}
}
