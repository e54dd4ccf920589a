/*
 * Scroll view whose content is a JTreeTable built from the given tree-table model; the table stays
 * reachable for direct use, and column widths are set through its column model.
 */
package prg.innards.ui.swingwidgets;

import prg.innards.ui.swingwidgets.treetable.JTreeTable;
import prg.innards.ui.swingwidgets.treetable.TreeTableModel;

public class SwingTree  extends SwingScrollView {

   protected JTreeTable treeTable;

   public SwingTree(TreeTableModel dataModel, int widthInPixels, int heightInPixels){
      super(null, widthInPixels, heightInPixels);
      treeTable = new JTreeTable(dataModel);
      setViewportView (treeTable);
   }

   public JTreeTable getTreeTable(){return treeTable;}

   /**
    * sets the preferred width of a column.
    */
   public void setColumnWidth(int columnIndex, int widthInPixels) {
      // Sets only the preferred width, so the table's layout may still resize the column.
      treeTable.getColumnModel().getColumn(columnIndex).setPreferredWidth(widthInPixels);
   }
}
