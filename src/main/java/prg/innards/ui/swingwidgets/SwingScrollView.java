/*
 * Wraps a component in a scroll pane whose preferred size is the given width (100 by default) and
 * height, with both scroll bars shown only when needed. isOpaque() returns false whatever
 * setIsOpaque stored.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

public class SwingScrollView extends JScrollPane
{
    public SwingScrollView(Component view, float initialHeight)
    {
        this(view,100,initialHeight);
    }
    public SwingScrollView(Component view, float initialWidth, float initialHeight)
    {
        super(view);
        setPreferredSize(new Dimension((int)initialWidth,(int)initialHeight));
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    public void setIsOpaque(boolean opaque)
    {
        this.opaque = opaque;
    }
    boolean opaque=true;
    public boolean isOpaque()
    {
        return false;
    }
}
