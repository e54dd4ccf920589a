/*
 * Opens the DataDispatcher visualizer from a window's Visualizers menu and reads every table cell
 * in its component tree. It checks that providers and handlers are listed and that a provider
 * registered later appears after a launcher tick.
 */
package prg.innards.input.datadispatcher;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;

import org.junit.Test;

import prg.innards.appcore.Launcher;
import prg.innards.input.datadispatcher.PublisherPeer.Greeting;
import prg.innards.ui.ObjectRetainer;
import prg.innards.ui.SwingWindow;

public class DataDispatcherVisualizerTest
{
    /**
     * Walks the component tree depth first, collecting each JTable's cells as strings. A JTable is
     * itself a Container, so its own children are searched too.
     */
    static List<String> cells(Container c)
    {
        List<String> all = new ArrayList<String>();
        for (Component child : c.getComponents())
        {
            if (child instanceof JTable)
            {
                JTable t = (JTable) child;
                for (int row = 0; row < t.getRowCount(); row++)
                    for (int column = 0; column < t.getColumnCount(); column++)
                        all.add("" + t.getValueAt(row, column));
            }
            if (child instanceof Container)
                all.addAll(cells((Container) child));
        }
        return all;
    }

    @Test
    public void theMenuItemOpensTreesThatFollowTheDispatcher()
    {
        DataDispatcher d = DataDispatcher.getDataDispatcher();
        d.registerDataProvider(new DataProvider<Greeting>("first") {}, Greeting.class);
        d.subscribeDataHandler(new DataDispatcherTest.Recorder(), Greeting.class);

        JMenuBar bar = new SwingWindow("visualizer test", false).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
        {
            JMenu m = bar.getMenu(i);
            if (m.getText().equals("Visualizers"))
                m.getItem(0).doClick();
        }
        // The visualizer window is found by name through the ObjectRetainer.
        SwingWindow w = ObjectRetainer.getRetainer().getWindowNamed("DataDispatcher Visualizer");
        assertTrue(w.isVisible());

        // A launcher tick is run before each read of the tables.
        Launcher.getLauncher().update();
        List<String> shown = cells(w);
        assertTrue(shown.toString(), shown.contains("Provider name: first"));
        assertTrue(shown.toString(), shown.contains(DataDispatcherTest.Recorder.class.getName()));

        d.registerDataProvider(new DataProvider<Greeting>("second") {}, Greeting.class);
        Launcher.getLauncher().update();
        assertTrue(cells(w).contains("Provider name: second"));
    }
}
