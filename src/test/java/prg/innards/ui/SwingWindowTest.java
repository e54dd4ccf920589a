/*
 * Tests SwingWindow, with JUnit calling public methods on this class as menu targets. It checks
 * that views are laid out in rows and that the Window menu's check item follows the window's
 * visibility. It also checks that closedness is remembered through InnardsDefaults and that a
 * window holding a stretchy view starts at its maximum size. Further checks cover a window's
 * retention by name until it is disposed, and menus from MenuManager and the Launcher appearing in
 * every window's menu bar.
 */
package prg.innards.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.MenuManager;
import prg.innards.appcore.iUpdateable;

public class SwingWindowTest
{
    public int shown, updated;

    /**
     * Target of the Tools > Show item; each click adds one.
     */
    public void show() { shown++; }

    /**
     * Finds an item by its menu's text and its own text, and returns null if there is none.
     */
    static JMenuItem item(JMenuBar bar, String menu, String item)
    {
        for (int i = 0; i < bar.getMenuCount(); i++)
        {
            JMenu m = bar.getMenu(i);
            if (m.getText().equals(menu))
                for (int j = 0; j < m.getItemCount(); j++)
                    if (m.getItem(j).getText().equals(item))
                        return m.getItem(j);
        }
        return null;
    }

    /**
     * Converts to root-pane coordinates, so views inside different row panels can be compared.
     */
    static Point at(Component c, SwingWindow w)
    {
        return SwingUtilities.convertPoint(c.getParent(), c.getLocation(), w.getRootPane());
    }

    @Test
    public void laysOutViewsInRowsAndHasAWindowMenuItem()
    {
        SwingWindow w = new SwingWindow("layout test", false);
        JButton a = new JButton("a"), b = new JButton("b"), c = new JButton("c");
        // addView starts a new row, so b ends up below a. addViewToRight puts c in b's row, at the
        // same y and further right.
        w.addView(a);
        w.addView(b);
        w.addViewToRight(c);
        // Layout must run before positions are read; otherwise they would still be unset.
        w.validate();
        Point pa = at(a, w), pb = at(b, w), pc = at(c, w);
        assertTrue(pb.y > pa.y);
        assertEquals(pb.y, pc.y);
        assertTrue(pc.x > pb.x);
        assertTrue(w.isVisible());

        // Each window has a check item named after it in the Window menu, selected while the
        // window is visible.
        JCheckBoxMenuItem check = (JCheckBoxMenuItem) item(w.getJMenuBar(), "Window", "layout test");
        assertTrue(check.isSelected());
        w.close();
        assertFalse(w.isVisible());
        assertFalse("the item follows the window", check.isSelected());
        // Closing stores the key "SwingWindow <name> hidden" as true.
        assertTrue(InnardsDefaults.getBooleanProperty("SwingWindow layout test hidden", false));
        check.doClick();
        assertTrue("choosing the item shows the window", w.isVisible());
    }

    @Test
    public void aStretchyViewsWindowStartsWithinItsMaximumWidthAndOnScreen() throws Exception
    {
        SwingWindow[] made = new SwingWindow[1];
        // Built on the event thread, and waited for, so that the size read afterwards is final.
        SwingUtilities.invokeAndWait(() -> {
            made[0] = new SwingWindow("stretchy test", false);
            made[0].addViewFullWidthAndStretchy(new JButton("stretchy"));
        });
        SwingWindow w = made[0];
        assertEquals(SwingWindow.maxInitWidth, w.getWidth());
        assertEquals(SwingWindow.maxInitHeight, w.getHeight());
        assertTrue(w.getX() >= 0);
    }

    @Test
    public void hideModeDropsTheMenuItemAndClosedWindowsStayClosed()
    {
        // In HIDE mode, closing removes the window's Window menu item.
        SwingWindow w = new SwingWindow("hidden test", false, SwingWindow.HIDE);
        w.close();
        assertNull(item(w.getJMenuBar(), "Window", "hidden test"));
        // A new window with the same name starts hidden, because the closing was remembered. After
        // setRemembersClosedness(false), the next one starts visible.
        SwingWindow again = new SwingWindow("hidden test", false, SwingWindow.HIDE);
        assertFalse("closed last time, so it starts hidden", again.isVisible());
        again.setRemembersClosedness(false);
        assertTrue(new SwingWindow("hidden test", false, SwingWindow.HIDE).isVisible());
    }

    @Test
    public void aDisposedWindowIsNoLongerRetained() throws Exception
    {
        SwingWindow w = new SwingWindow("disposed test", false, SwingWindow.CLOSE);
        // A window is retained under its name while it is open.
        assertEquals(w, ObjectRetainer.getRetainer().getWindowNamed("disposed test"));
        w.close();
        // Runs nothing but waits, so any work that close queued on the event thread has finished
        // before the check.
        SwingUtilities.invokeAndWait(() -> {});
        assertNull(ObjectRetainer.getRetainer().getWindowNamed("disposed test"));
    }

    @Test
    public void menusReachEveryWindow()
    {
        SwingWindow first = new SwingWindow("menu test one", false);
        // The menu is added after the first window exists, yet it reaches both windows, and each
        // click calls show.
        MenuManager.getMenuManager().addMenu(new String[] { "Tools", "Show" }, this, "show", null);
        SwingWindow later = new SwingWindow("menu test two", false);
        item(first.getJMenuBar(), "Tools", "Show").doClick();
        item(later.getJMenuBar(), "Tools", "Show").doClick();
        assertEquals(2, shown);
        assertNotNull(item(first.getJMenuBar(), "Window", "menu test two"));
        // A window made after setEnabled(false) still shows the item as disabled.
        MenuManager.getMenuManager().setEnabled(new String[] { "Tools", "Show" }, false);
        assertFalse(item(new SwingWindow("menu test three", false).getJMenuBar(), "Tools", "Show").isEnabled());

        // Removing the menu takes the item out of every existing window.
        MenuManager.getMenuManager().removeMenu(new String[] { "Tools", "Show" });
        assertNull(item(first.getJMenuBar(), "Tools", "Show"));
        assertNull(item(later.getJMenuBar(), "Tools", "Show"));
    }

    @Test
    public void launcherMenuItemsCallTheirTargetAndUpdateIt()
    {
        // A local updateable with its own counters, kept separate from the test's fields.
        class Panel implements iUpdateable
        {
            int shown, updated;
            public void show() { shown++; }
            public void update() { updated++; }
        }
        Panel p = new Panel();
        Launcher.getLauncher().addMenuItem("Visualizers", "Panel", p, "show", 2);
        SwingWindow w = new SwingWindow("launcher menu test", false);
        item(w.getJMenuBar(), "Visualizers", "Panel").doClick();
        // With the 2 passed to addMenuItem and four Launcher updates after the click, the target
        // is shown once and updated twice.
        for (int i = 0; i < 4; i++)
            Launcher.getLauncher().update();
        assertEquals(1, p.shown);
        assertEquals(2, p.updated);
        // Deregistering stops later Launcher updates in other tests from reaching this panel.
        Launcher.getLauncher().deregisterUpdateable(p);
    }
}
