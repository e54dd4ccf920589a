/*
 * Lays out an optional label to the left of a component in one horizontal row, with its height
 * capped at the component's preferred height so that vertical box layouts don't stretch it.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SwingLabeledView extends JPanel
{
    /** give the view a label to its left */
    public SwingLabeledView(String label, Component v)
    {
        super();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setMaximumSize(new Dimension(Integer.MAX_VALUE,v.getPreferredSize().height));
        if (label!=null)
        {
            SwingTextLabel l = new SwingTextLabel(label);
            l.setToolTipText(null);
            add(l);
        }
        add(v);
    }
}
