/*
 * Keeps one prototype menu bar on a placeholder frame and copies every menu change onto the menu
 * bar of each registered window. Each menu-changing call applies the change to the prototype
 * first, then walks the weakly held window list, dropping cleared references and repeating the
 * change for each live window. A newly registered window gets a copy of the prototype built by
 * copyMenuToWindow and fillMenuUp, and the copy shares the prototype's action listeners.
 * Visibility callbacks count the visible registered windows and show the placeholder only when
 * none are visible. Items are addressed by a path of texts: the first names a top-level menu, the
 * middle ones name nested menus, and the last names the item.
 */
package prg.innards.appcore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import prg.innards.provider.iObjectAcceptor;
import prg.innards.ui.BaseWindow;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

/**
 * Implements the visibility callback so that each registered window can report when it is shown or
 * hidden, which drives whether the placeholder frame is displayed.
 */
public class SwingMenuManager extends MenuManager
    implements BaseWindow.iCareAboutWindowVisibility
{
    /**
     * Weak references keep the manager from holding registered windows alive. Cleared entries are
     * not removed when their window is collected, but later, by the next loop that walks the list.
     */
    protected LinkedList<WeakReference<BaseWindow>> windows = new LinkedList<WeakReference<BaseWindow>>();

    /**
     * Its menu bar is the prototype. New windows are copied from it, and the boolean results of
     * setEnabled, removeMenu and setCheckboxMenuState come only from it.
     */
    protected JFrame secretWindow;

    Object debug;

    public SwingMenuManager()
    {
        // On Mac OS X the screen menu bar property shows a frame's JMenuBar at the top of the
        // screen, so an undecorated frame placed far off screen with zero size can still carry the
        // menus.
        if (System.getProperty( "os.name" ).equals( "Mac OS X" ))
        {
            System.setProperty( "apple.laf.useScreenMenuBar", "true" );
            secretWindow = new JFrame( "Off Screen Window To Maintain Menus" );

            secretWindow.setUndecorated( true );
            secretWindow.setLocation( -100000, -100000 );
            secretWindow.setSize( 0, 0 );
        }
        else
        {
            // On other platforms a small frame is shown instead. Its setVisible override ignores
            // requests to hide, so once shown it stays on screen even where the code below asks
            // for it to be hidden.
            secretWindow = new JFrame( "c6 main menu" )
            {
                @Override
                public void setVisible( boolean b )
                {
                    if (b)
                        super.setVisible( b );
                }
            };
            secretWindow.setSize( 300, 70 );
            secretWindow.add( new SwingTextLabel( "Close this window or ctrl-c to quit c6." ) );
            secretWindow.addWindowListener( new WindowListener()
            {
                @Override
                public void windowOpened( WindowEvent e )
                {
                }

                @Override
                public void windowClosing( WindowEvent e )
                {
                    // Closing this frame shuts down the whole application through the launcher
                    // rather than just hiding the frame.
                    Launcher.getLauncher().shutdown();
                }

                @Override
                public void windowClosed( WindowEvent e )
                {
                }

                @Override
                public void windowIconified( WindowEvent e )
                {
                    // Iconifying the placeholder iconifies every live registered window. Cleared
                    // references are skipped here but not removed.
                    for( WeakReference<BaseWindow> wr: windows)
                    {
                        BaseWindow w = wr.get();
                        if (w != null)
                            w.setExtendedState( Frame.ICONIFIED );
                    }
                }

                @Override
                public void windowDeiconified( WindowEvent e )
                {
                    // Restoring uses Frame.NORMAL, which also takes a maximized window out of its
                    // maximized state.
                    for( WeakReference<BaseWindow> wr: windows)
                    {
                        BaseWindow w = wr.get();
                        if (w != null)
                            w.setExtendedState( Frame.NORMAL );
                    }
                }

                @Override
                public void windowActivated( WindowEvent e )
                {
                }

                @Override
                public void windowDeactivated( WindowEvent e )
                {
                }
            } );
        }

        // The empty bar installed here becomes the prototype, and every add, remove and lookup
        // below assumes it is present.
        secretWindow.setVisible( true );
        secretWindow.setJMenuBar( new JMenuBar() );
        secretWindow.toFront();
    }

    @Override
    public void registerWindowWithMenuManager( Object registerMeWindow )
    {
        // Throws ClassCastException if the argument is not a BaseWindow.
        BaseWindow registerMe = (BaseWindow) registerMeWindow;

        // hide the secret window while we've got a window that needs displaying
        if (secretWindow.isVisible() && registerMe.isVisible())
            secretWindow.setVisible( false );

        // The loop does not stop at a match, so it also prunes every cleared reference while
        // checking for a duplicate registration.
        boolean alreadyHaveIt = false;
        for( Iterator<WeakReference<BaseWindow>> it = windows.iterator(); it.hasNext(); )
        {
            WeakReference<BaseWindow> ref = it.next();
            BaseWindow w = ref.get();
            if (w == null)
            {
                it.remove();
                continue;
            }

            if (w == registerMe)
                // already know about it
                alreadyHaveIt = true;
        }

        // Only a new window gets a menu copy and a visibility listener. Registering the same
        // window again changes nothing, so the listener is never added twice.
        if (!alreadyHaveIt)
        {
            windows.add( new WeakReference<BaseWindow>( registerMe ) );
            copyMenuToWindow( registerMe );
            registerMe.registerVisibilityListener( this );
        }
    }

    /**
     * Returns whether the item was found in the prototype. Results for individual windows are
     * ignored, so a window whose copy lacks the item does not affect the result.
     */
    @Override
    public boolean setEnabled( String[] menuPath, boolean enable )
    {
        boolean enabledSuccessfully = enableMenuForOneWindow( secretWindow.getJMenuBar(), menuPath, enable );

        for( Iterator<WeakReference<BaseWindow>> it = windows.iterator(); it.hasNext(); )
        {
            WeakReference<BaseWindow> ref = it.next();
            BaseWindow w = ref.get();
            if (w == null)
            {
                it.remove();
                continue;
            }
            enableMenuForOneWindow( w.getJMenuBar(), menuPath, enable );
        }

        return enabledSuccessfully;
    }

    @Override
    public boolean removeMenu( String[] menuPath )
    {
        // Removing the last item of a menu also removes that menu, and any ancestors left empty,
        // through cleanEmptyMenus.
        boolean removedSuccessfully = removeMenuFromOneWindow( secretWindow.getJMenuBar(), menuPath );
        for( Iterator<WeakReference<BaseWindow>> it = windows.iterator(); it.hasNext(); )
        {
            WeakReference<BaseWindow> ref = it.next();
            BaseWindow w = ref.get();
            if (w == null) 
            {
                it.remove();
                continue;
            }
            removeMenuFromOneWindow( w.getJMenuBar(), menuPath );
        }

        return removedSuccessfully;
    }

    @Override
    public boolean setCheckboxMenuState( String[] menuPath, boolean newState )
    {
        boolean setSuccessfully = setCheckboxMenuStateForOneWindow( secretWindow.getJMenuBar(), menuPath, newState );
        for( Iterator<WeakReference<BaseWindow>> it = windows.iterator(); it.hasNext(); )
        {
            WeakReference<BaseWindow> ref = it.next();
            BaseWindow w = ref.get();
            if (w == null)
            {
                it.remove();
                continue;
            }
            setCheckboxMenuStateForOneWindow( w.getJMenuBar(), menuPath, newState );
        }

        return setSuccessfully;
    }

    /**
     * No duplicate check is made. Adding the same path twice yields two items with equal text, and
     * the lookups below find only the first. If the reflective target cannot be resolved, the
     * exception thrown for the prototype stops the call before any window is changed.
     */
    @Override
    public void addMenu( String[] menuPath, Object target, String methodName, Object methodArg )
    {
        addMenuToOneWindow( secretWindow.getJMenuBar(), menuPath, target, methodName, methodArg );
        secretWindow.validate();
        for( Iterator<WeakReference<BaseWindow>> it = windows.iterator(); it.hasNext(); )
        {
            WeakReference<BaseWindow> ref = it.next();
            BaseWindow w = ref.get();
            if (w == null)
            {
                it.remove();
                continue;
            }
            addMenuToOneWindow( w.getJMenuBar(), menuPath, target, methodName, methodArg );
        }
    }

    @Override
    public void addCheckboxMenu( String[] menuPath, Object target, String methodName, boolean initialState )
    {
        addCheckboxMenuToOneWindow( secretWindow.getJMenuBar(), menuPath, target, methodName, initialState );
        secretWindow.validate();
        for( Iterator<WeakReference<BaseWindow>> it = windows.iterator(); it.hasNext(); )
        {
            WeakReference<BaseWindow> ref = it.next();
            BaseWindow w = ref.get();
            if (w == null)
            {
                it.remove();
                continue;
            }
            addCheckboxMenuToOneWindow( w.getJMenuBar(), menuPath, target, methodName, initialState );
            w.validate();
        }
    }

    /**
     * Find the parent JMenu object for a JMenuItem at end of menupath
     *
     * @param mb JMenuBar to search for JMenu
     * @param menuPath Path of menu names to traverse
     * @param createIntermediaries If any nexted menu of menuPath doesn't exist, create it?
     * @return the menu, or null if it's not found and createIntermediaries was false
     */
    protected JMenu findParent(JMenuBar mb, String[] menuPath, boolean createIntermediaries)
    {
        // Example: for the path File, Export, PNG, the top-level File menu is found or created,
        // the loop runs once (pathIndex 1) to find or create Export, and Export is returned. PNG
        // is left for the caller. For a one-element path the loop does not run and the top-level
        // menu itself is returned. The path must have at least one element.
        JMenu m = null;

        // go through JMenuBar items to find top level
        for (int mIndex = 0; mIndex < mb.getMenuCount(); mIndex++)
        {
            JMenu aMenu = mb.getMenu( mIndex );
            if (aMenu.getText().equals( menuPath[0] ))
            {
                m = aMenu;
                break;
            }
        }
        if (m == null)
        {
            if (createIntermediaries)
            {
                m = new JMenu( menuPath[0] );
                mb.add( m );
            }
            else
                return null;
        }

        for( int pathIndex = 1; pathIndex < menuPath.length - 1; pathIndex++ )
        {
            JMenu nextChild = null;
            // Entries that are plain JMenuItems are passed over. Any sub-element that is neither a
            // JMenu nor a JMenuItem aborts the lookup with IllegalArgumentException.
            MenuElement child[] = m.getPopupMenu().getSubElements();
            for( MenuElement child1 : child )
            {
                // Only submenus are matched, and the first with equal text wins. A plain item with
                // the same text does not count, so a new submenu would be created next to it.
                if (child1 instanceof JMenu)
                {
                    if (((JMenu) child1).getText().equals( menuPath[pathIndex] ))
                    {
                        nextChild = (JMenu) child1;
                        break;
                    }
                }
                else if (!(child1 instanceof JMenuItem))
                {
                    throw new IllegalArgumentException( "Error adding to menu, got item " + child1 + " which isn't JMenu or JMenuItem, it's of type:" + (child1 == null ? "null" : child1.getClass()) );
                }
            }

            if (nextChild == null)
            {
                if (createIntermediaries)
                {
                    nextChild = new JMenu( menuPath[pathIndex] );
                    m.add( nextChild );
                }
                else
                    return null;
            }

            m = nextChild;
        }
        return m;
    }

    /**
     * Any missing intermediate menus are created by findParent before the acceptor is looked up,
     * so they stay in place even if the lookup fails and the exception is thrown.
     */
    protected void addMenuToOneWindow(JMenuBar mb, final String[] menuPath, Object target, String methodName, Object methodArg)
    {
        JMenu m = findParent(mb, menuPath, true);

        JMenuItem item = new JMenuItem( menuPath[menuPath.length - 1] );
        // The parameter type for the reflective lookup is the runtime class of methodArg, or null
        // when methodArg is null.
        final iObjectAcceptor oacc = ReflectionTools.getObjectAcceptor( target, methodName, (methodArg == null ? null : methodArg.getClass()), true);
        if (oacc == null)
            throw new IllegalArgumentException( "Error making Object Acceptor for target \"" + target + "\", methodname \"" + methodName + "\" with argument \"" + methodArg + "\"" );
        item.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent actionEvent )
            {
                // Every click passes the same methodArg object that was given when the item was
                // added.
                oacc.set( methodArg );
            }
        } );
        debug = m;
        m.add( item );
    }

    protected void addCheckboxMenuToOneWindow( JMenuBar mb, final String[] menuPath, Object target, String methodName, boolean initialState )
    {
        JMenu m = findParent( mb, menuPath, true );
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem( menuPath[menuPath.length - 1], initialState );
        // The acceptor is resolved for a Boolean argument, matching the selection state passed on
        // each click.
        final iObjectAcceptor oacc = ReflectionTools.getObjectAcceptor( target, methodName, Boolean.class, true );
        if (oacc == null)
            throw new IllegalArgumentException( "Error making Object Acceptor for target \"" + target + "\", methodname \"" + methodName + "\" with boolean or Boolean argument" );
        item.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                // The new state is read from the clicked item, which may be the prototype's or any
                // window's copy, since copies share this listener. setCheckboxMenuState then syncs
                // the prototype and every window. Selecting an item in code does not fire action
                // events, so this does not recurse.
                boolean isSelected = ((JCheckBoxMenuItem) actionEvent.getSource()).isSelected();
                setCheckboxMenuState( menuPath, isSelected );
                oacc.set( isSelected );
            }
        });
        debug = m;
        m.add(item);
    }

    protected boolean enableMenuForOneWindow(JMenuBar mb, String[] menuPath, boolean enable)
    {
        // A lookup only: a missing menu on the path yields false rather than being created. JMenu
        // is a JMenuItem too, so a submenu whose text matches the last path element can be enabled
        // or disabled here, and only the first match changes.
        JMenu m = findParent(mb, menuPath, false);
        if (m == null)
            // didn't find the menu
            return false;

        MenuElement child[] = m.getPopupMenu().getSubElements();
        for( MenuElement child1 : child )
            // hunt for the menu we are supposed to change state of
            if (child1 instanceof JMenuItem && ((JMenuItem) child1).getText().equals( menuPath[menuPath.length - 1] ))
            {
                ((JMenuItem) child1).setEnabled( enable );

                return true;
            }
        return false;
    }

    protected boolean removeMenuFromOneWindow(JMenuBar mb, String[] menuPath)
    {
        JMenu m = findParent(mb, menuPath, false);
        if (m == null)
            // didn't find the menu
            return false;

        MenuElement child[] = m.getPopupMenu().getSubElements();
        for( MenuElement child1 : child )
            // hunt for the menu item we are supposed to remove
            if (child1 instanceof JMenuItem && ((JMenuItem) child1).getText().equals( menuPath[menuPath.length - 1] ))
            {
                // As with enabling, the first child with matching text is removed, and it may be a
                // whole submenu. Example: removing the only item under File, Export leaves Export
                // empty, so Export is removed, then File as well if nothing else is in it.
                m.remove( (JMenuItem) child1 );
                cleanEmptyMenus( m );
                return true;
            }
        return false;
    }

    protected boolean setCheckboxMenuStateForOneWindow( JMenuBar mb, String[] menuPath, boolean newState )
    {
        JMenu m = findParent( mb, menuPath, false );
        if (m == null)
            // didn't find the menu
            return false;

        // Unlike the two methods above, only checkbox items match, so a plain item with the same
        // text is skipped.
        MenuElement child[] = m.getPopupMenu().getSubElements();
        for( MenuElement child1 : child )
            // hunt for the menu item we are supposed to set state on
            if (child1 instanceof JCheckBoxMenuItem && ((JCheckBoxMenuItem)child1).getText().equals( menuPath[menuPath.length - 1] ))
            {
                ((JCheckBoxMenuItem)child1).setSelected( newState );
                return true;
            }
        return false;
    }

    /**
     * Recurses up aJMenu's containment hierarchy until it finds anything with elements left inside them. If it doesn't
     * find anything on the way to the JMenuBar, removes this empty menu.
     *
     * @param m Menu to remove from containment parent, if it's empty, and if its parent is similarly empty.
     */
    protected void cleanEmptyMenus(JMenu m)
    {
        // A top-level menu's parent is the JMenuBar. A nested menu's parent is the popup of its
        // enclosing menu, whose invoker is that enclosing JMenu. Recursion climbs through the
        // invokers and stops at the first menu that still has children.
        if (m.getPopupMenu().getSubElements().length == 0)
        {
            // nothing left after removing desired menu item, therefore check ancestors for menu items, and remove if we find nothing
            Container p = m.getParent();
            if (p instanceof JMenuBar)
                // ended up at JMenuBar, just remove self and bail
                p.remove(m);
            else if (p instanceof JPopupMenu)
            {
                // need to get this JMenu's parent in the hierarchy so we can recurse up to top to find anything on any of the menus we pass through

                Component c = ((JPopupMenu) p).getInvoker();
                // The parent is recursed into only after this menu has been removed, so the
                // parent's emptiness check counts what is left without it.
                if (c instanceof JMenu)
                {
                    // found parent, can remove self now
                    ((JMenu) c).remove(m);
                    cleanEmptyMenus((JMenu) c);
                }
                else if (c instanceof JMenuBar)
                {
                    ((JMenuBar)c).remove(m);
                }
            }
            else
                throw new IllegalArgumentException("MenuManager.cleanEmptyMenus is confused, got " + p + " of type " + (p == null ? "null" : p.getClass() + " expecting JMenuBar or JPopupMenu as parent of " + m));
        }
    }

    /**
     * Installs a copy of the prototype menu bar into the given window.
     *
     * @param w to install this menu into
     */
    protected void copyMenuToWindow(BaseWindow w)
    {
        // The window's existing bar is only logged here; it is still replaced at the end of this
        // method.
        if (w.getJMenuBar() != null)
            Log.println( "MenuManager.copyMenuToWindow says, " + w + " has a JMenuBar already, it shouldn't" );

        JMenuBar newMenuBar = new JMenuBar();
        JMenuBar prototypeMenu = secretWindow.getJMenuBar();

        // add a new JMenu for each top level JMenu
        for( int mIndex = 0; mIndex < prototypeMenu.getMenuCount(); mIndex++ )
        {
            JMenu pMenu = prototypeMenu.getMenu( mIndex );
            // Top-level menus copy only their text. Enabled state is carried over from the next
            // level down, in fillMenuUp.
            JMenu n = new JMenu( pMenu.getText() );
            newMenuBar.add( n );
            fillMenuUp( pMenu, n );
        }
        w.setJMenuBar( newMenuBar );
    }

    protected void fillMenuUp(JMenu sourceMenu, JMenu targetMenu)
    {
        // for each JMenuItem copy each ActionListener to new JMenuItem, add new to targetMenu
        //     for each JMenu call fillMenu recursively
        for (MenuElement sourceElement : sourceMenu.getPopupMenu().getSubElements())
            if (sourceElement instanceof JMenu)
            {
                // Nested menus are copied recursively with their text and enabled state, so the
                // copy has the same depth as the prototype.
                JMenu n = new JMenu(((JMenu)sourceElement).getText());
                n.setEnabled(((JMenu)sourceElement).isEnabled());
                targetMenu.add(n);
                fillMenuUp((JMenu)sourceElement, n);
            }
            else
            {
                // The checkbox test must come before the plain JMenuItem test, because a
                // JCheckBoxMenuItem is also a JMenuItem and would otherwise be copied as a plain
                // item. The copy shares the original listeners, so a click on it reaches the same
                // acceptor as the prototype.
                if (sourceElement instanceof JCheckBoxMenuItem)
                {
                    // Text, selection and enabled state are copied. Other item properties are not.
                    JCheckBoxMenuItem n = new JCheckBoxMenuItem( ((JCheckBoxMenuItem)sourceElement).getText(), ((JCheckBoxMenuItem)sourceElement).isSelected() );
                    n.setEnabled(((JMenuItem)sourceElement).isEnabled());
                    for (ActionListener actionListener : ((JMenuItem)sourceElement).getActionListeners())
                        // no need to replace since this is a new menu item
                        n.addActionListener(actionListener);
                    targetMenu.add(n);
                }
                else if (sourceElement instanceof JMenuItem)
                {
                    JMenuItem n = new JMenuItem(((JMenuItem)sourceElement).getText());
                    n.setEnabled(((JMenuItem)sourceElement).isEnabled());
                    for (ActionListener actionListener : ((JMenuItem)sourceElement).getActionListeners())
                        // no need to replace since this is a new menu item
                        n.addActionListener(actionListener);
                    targetMenu.add(n);
                }
                else
                    throw new IllegalArgumentException( "Error cloning menu, got item " + sourceElement + " which isn't JMenu or JMenuItem, it's of type:" + (sourceElement == null ? "null" : sourceElement.getClass()) );
            }
    }

    @Override
    public void windowHasChangedVisibility( BaseWindow window, boolean visibility )
    {
        // Visible windows are recounted across the whole live list. Example: with two registered
        // windows, hiding one leaves a count of 1, so the placeholder is hidden. Hiding the other
        // gives 0, so it is shown.
        int numVisibleWindows = 0;
        for( Iterator<WeakReference<BaseWindow>> it = windows.iterator(); it.hasNext(); )
        {
            WeakReference<BaseWindow> ref = it.next();
            BaseWindow w = ref.get();
            if (w == null)
            {
                it.remove();
                continue;
            }

            if (w.isVisible())
                numVisibleWindows++;
        }

        if (numVisibleWindows == 0)
        {
            if (!secretWindow.isVisible())
            {
                secretWindow.setVisible( true );
                Log.println( "showing secret window" );
            }

            // Once no registered window is visible, the placeholder is also raised if it lacks
            // focus, so that its menus are the ones reachable.
            if (!secretWindow.isFocused())
            {
                secretWindow.toFront();
                Log.println( "focusing secret window" );
            }
        }
        else
            if (secretWindow.isVisible())
                secretWindow.setVisible( false );
    }
}
