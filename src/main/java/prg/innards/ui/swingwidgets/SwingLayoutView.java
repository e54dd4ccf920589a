package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import prg.innards.ui.iAddable;

/** reasonably intelligent swing view which lets you add components into it */
public class SwingLayoutView extends JPanel implements iAddable
{
    // todo: see if i can get the layout manager to do all this for me.

	LinkedList<Component> stuff = new LinkedList<Component>();
    /**
     * Recorded by addViewFullWidthAndStretchy and cleared by removeView.
     */
    Component theVariableHeightFullWidthView = null;
    float theVariableHeightFullWidthViewInitialHeight = 0;

    JPanel latestLeftRightPanel = null;

    boolean bottomToTop = false;

    public SwingLayoutView()
    {
        super();
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    }

    /** bottom to top mode means that all components will be stacked from the bottom of the panel, towards the top.
     * This is distinct from rotating all of the components and having them layed out from left to right.
     *
     * by default a view stacks its components from the top.
     *
     * Setting bottom to top mode changes this.
        **/
    public void setBottomToTopMode(boolean stackComponentsBottomToTop)
    {
        bottomToTop = stackComponentsBottomToTop;
    }

    /** add a view to the right of the LAST view added with a regular "view" adding mechanism
     * <br> todo - this is not so adaptable to bottom-to-top mode.
     */
    public void addViewToRight(Component view)
    {
        innerAddView(view, false);
    }

    /** this adds the view to this vertical layout view, keeping it below the LAST view added with a regular "add view" mechanism */
    public void addViewBelow(Component view)
    {
        addView(view);
    }


    /** usual method to add a view; it starts a new row. */
    public void addView(Component view)
    {
        innerAddView(view, true);
    }

    /** add a view which is full width and resizes vertically with the container being resized */
    public void addViewFullWidthAndStretchy(Component view)
    {
        innerAddView(view,true);
        view.setMaximumSize(new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE));
        // Forces a very large preferred size so this view takes all spare space in the box.
        view.setPreferredSize(new Dimension(3000,3000));
        latestLeftRightPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE));
        latestLeftRightPanel.revalidate();
        theVariableHeightFullWidthView = view;
    }


    protected void innerAddView(Component view, boolean below)
    {
        stuff.add(view);

        // The view is pinned to its preferred size so BoxLayout neither stretches nor squeezes it;
        // addViewFullWidthAndStretchy then lifts the maximum.
        view.setMaximumSize(view.getPreferredSize());
        view.setMinimumSize(view.getPreferredSize());

        // add the view

        if (below || latestLeftRightPanel == null)
        {
            latestLeftRightPanel = new JPanel();
            latestLeftRightPanel.setLayout(new BoxLayout(latestLeftRightPanel,BoxLayout.X_AXIS));
            latestLeftRightPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,view.getPreferredSize().height));

            // In bottom-to-top mode each new row is inserted at index 0, so the newest row sits at
            // the top and the first row added ends at the bottom.
            if (bottomToTop) add(latestLeftRightPanel, 0);
            else add(latestLeftRightPanel);
        }
        int currentHeight = latestLeftRightPanel.getMaximumSize().height;
        // A row grows to its tallest child and never shrinks, even after that child is removed.
        if (currentHeight < view.getPreferredSize().getHeight())
            latestLeftRightPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,view.getPreferredSize().height));
        latestLeftRightPanel.add(view);
        latestLeftRightPanel.revalidate();
    }



    public Dimension getSizeOfWidgets(boolean expandStretchy)
    {
        // not implemented, always returns an empty size
        return new Dimension(0,0);
    }

    /** this will allow you to remove any view from anywhere in this layout manager. */
    public void removeView(Component v)
    {
        stuff.remove(v);

        if (v==theVariableHeightFullWidthView) theVariableHeightFullWidthView=null;

        JPanel enclosingLeftRightView = null;
        outer:
        for(Component c: this.getComponents())
        {
            // Assumes every direct child is a row JPanel made by innerAddView; a component added
            // to this panel in another way would throw ClassCastException here.
            JPanel leftRightView = (JPanel)c;
            for(Component subComponent: leftRightView.getComponents())
                {
                    if (subComponent==v)
                    {
                        enclosingLeftRightView = leftRightView;
                        break outer;
                    }
                }
        }
        if (enclosingLeftRightView==null)
        {
            (new Exception("SwingLayoutView: couldn't find component to remove: "+v)).printStackTrace();
            return ;
        }
        enclosingLeftRightView.remove(v);
        if (enclosingLeftRightView.getComponentCount()>0)
        {
            enclosingLeftRightView.revalidate();
        }
        else
        {
            // An emptied row is removed; if it was the current row, the next addViewToRight starts
            // a fresh row.
            remove(enclosingLeftRightView);
            revalidate();
            if (enclosingLeftRightView==latestLeftRightPanel)
                latestLeftRightPanel = null;
        }
    }
}
