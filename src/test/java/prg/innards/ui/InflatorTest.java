/*
 * Checks that Inflator makes a named widget in window W the first time it is asked for one and
 * returns the default, and that later calls return the widget's live value. Each test drives the
 * real Swing parts and then reads back through Inflator. These parts are sliders, text fields,
 * toggles, impulse, trigger and spring-loaded buttons, and radio choices. It also covers callbacks
 * by method name into this object, monitors that follow the caller until the user edits, field
 * monitors refreshed by the Launcher, and text labels. Widgets are reached by walking the
 * component tree.
 */
package prg.innards.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Test;

import prg.innards.appcore.Launcher;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.swingwidgets.SwingIntSlider;
import prg.innards.ui.swingwidgets.SwingRadioButtons;
import prg.innards.ui.swingwidgets.SwingTextLabel;

public class InflatorTest
{
    /**
     * Every widget goes into the one window with this name; the tests do not reuse widget names.
     */
    static final String W = "inflator test";

    /**
     * Callback targets append here, so the order of callbacks can be asserted.
     */
    public List<Object> calls = new ArrayList<Object>();
    /**
     * Public so the float monitor can read and write it by the name "level".
     */
    public float level = 0.25f;

    /**
     * These are reached by method name from buttons and choices. Each records what it was given: a
     * fixed word, the chosen value, or the number.
     */
    public void pressed(Object o) { calls.add("down"); }
    public void released(Object o) { calls.add("up"); }
    public void fire() { calls.add("fire"); }
    public void chose(Object o) { calls.add(o); }
    public void number(double d) { calls.add(d); }

    /**
     * Depth-first search that also tests c itself. It returns the first component of the type, or
     * null if there is none, because the component Inflator returns may be a panel that wraps the
     * slider or field.
     */
    static <T> T find(Component c, Class<T> type)
    {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
            {
                T t = find(child, type);
                if (t != null)
                    return t;
            }
        return null;
    }

    /**
     * Also asserts that the named widget sits inside window W.
     */
    static Component widget(String name)
    {
        Component c = (Component) Inflator.getWidgetRep(name, W);
        assertSame("each widget is in its named window", Inflator.getWindow(W), SwingUtilities.getWindowAncestor(c));
        return c;
    }

    /** Edits the field's text as typing does; Return commits it. */
    static JTextField edit(String name, String text) throws Exception
    {
        // Replacing the document's text changes the field without firing its action. As the
        // "greeting" check shows, Inflator does not pick up the text until Return is pressed.
        JTextField f = find(widget(name), JTextField.class);
        Document d = f.getDocument();
        d.remove(0, d.getLength());
        d.insertString(0, text, null);
        return f;
    }

    static void type(String name, String text) throws Exception
    {
        // postActionEvent acts like pressing Return, which is what commits the text.
        edit(name, text).postActionEvent();
    }

    @Test
    public void slidersGiveTheirLiveValues()
    {
        // Float sliders run 0 to 10000 across the range, so 7500 over 0 to 2 gives 0.75 × 2 = 1.5.
        assertEquals(0.5f, Inflator.getFloat("speed", 0, 2, 0.5f, W), 1e-6);
        find(widget("speed"), JSlider.class).setValue(7500);
        assertEquals(1.5f, Inflator.getFloat("speed", 0, 2, 0.5f, W), 1e-4);
        assertEquals(1.5f, Inflator.getFloatProvider("speed", 0, 2, 0.5f, W).evaluate(), 1e-4);

        // Integer sliders use the integer values directly, so setting 7 reads back as 7.
        assertEquals(3, Inflator.getInt("count", 0, 10, 3, W));
        find(widget("count"), JSlider.class).setValue(7);
        assertEquals(7, Inflator.getInt("count", 0, 10, 3, W));

        // Over -1 to 1, position 10000 is the top end, 1. Releasing the mouse puts the slider back
        // to its default of 0.
        assertEquals(0f, Inflator.getSnapbackFloat("stick", -1, 1, 0, W), 1e-6);
        JSlider stick = find(widget("stick"), JSlider.class);
        stick.setValue(10000);
        assertEquals(1f, Inflator.getSnapbackFloat("stick", -1, 1, 0, W), 1e-4);
        // Dispatching a synthetic release reaches the slider's mouse listeners just as a real
        // release would.
        stick.dispatchEvent(new MouseEvent(stick, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        assertEquals(0f, Inflator.getSnapbackFloat("stick", -1, 1, 0, W), 1e-4);
    }

    @Test
    public void textFieldsCountAfterReturn() throws Exception
    {
        assertEquals(new Vec3(1, 2, 3), Inflator.getVec3("where", new Vec3(1, 2, 3), W));
        type("where", "4 5 6");
        assertEquals(new Vec3(4, 5, 6), Inflator.getVec3("where", new Vec3(1, 2, 3), W));
        // With only two numbers the text is rejected and the last good Vec3 is kept.
        type("where", "4 5");
        assertEquals("a wrong count keeps the last value", new Vec3(4, 5, 6), Inflator.getVec3("where", new Vec3(1, 2, 3), W));

        assertEquals("hello", Inflator.getString("greeting", "hello", W));
        edit("greeting", "typing");
        assertEquals("hello", Inflator.getString("greeting", "hello", W));
        type("greeting", "bye");
        assertEquals("bye", Inflator.getString("greeting", "hello", W));
        // setString takes effect at once, without any Return.
        Inflator.setString("greeting", "set", W);
        assertEquals("set", Inflator.getString("greeting", "hello", W));
    }

    @Test
    public void buttonsAndChoices()
    {
        // Clicking the toggle flips it. Both the getter and the provider read the same widget.
        assertFalse(Inflator.getBoolean("lights", false, W));
        ((AbstractButton) widget("lights")).doClick();
        assertTrue(Inflator.getBoolean("lights", false, W));
        assertTrue(Inflator.getBooleanProvider("lights", false, W).provideBoolean());

        // The impulse reads true after a click, and the read uses it up, so the next read is
        // false.
        assertFalse(Inflator.getBooleanImpulse("bang", W));
        for (AbstractButton b : buttons())
            if (b.getText().equals("bang"))
                b.doClick();
        assertTrue(Inflator.getBooleanImpulse("bang", W));
        assertFalse("an impulse is true once", Inflator.getBooleanImpulse("bang", W));

        Inflator.makeTriggerButton("go", this, "fire", W);
        ((AbstractButton) Inflator.getTriggerButton("go", W)).doClick();
        // Arming the model calls pressed and disarming calls released, which stands in for a press
        // and a release. The log's order then shows the trigger first, then down, then up.
        Inflator.makeSpringLoadedButton("hold", this, "pressed", "released", W);
        AbstractButton hold = (AbstractButton) widget("hold");
        hold.getModel().setArmed(true);
        hold.getModel().setArmed(false);
        assertEquals("[fire, down, up]", calls.toString());

        calls.clear();
        // Labels map to values by position, so "slow" is 1 and "fast" is 2. Making the widget with
        // its default does not call chose, so after the click the log holds only 2.
        Inflator.makeMultiChoice("mode", new String[] { "slow", "fast" }, new Object[] { 1, 2 }, "slow", W, this, "chose");
        assertEquals(1, Inflator.getMultiChoice("mode", W));
        for (AbstractButton b : buttons())
            if (b instanceof JToggleButton && b.getText().equals("fast"))
                b.doClick();
        assertEquals(2, Inflator.getMultiChoice("mode", W));
        assertEquals("[2]", calls.toString());
    }

    /**
     * Every button at any depth under window W, not counting the window itself.
     */
    static List<AbstractButton> buttons()
    {
        List<AbstractButton> all = new ArrayList<AbstractButton>();
        collect((Container) Inflator.getWindow(W), all);
        return all;
    }

    static void collect(Container c, List<AbstractButton> all)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton)
                all.add((AbstractButton) child);
            if (child instanceof Container)
                collect((Container) child, all);
        }
    }

    @Test
    public void monitorsFollowTheCallerUntilTheUserEdits()
    {
        // While the user has not edited, each call returns the value the caller passes in, here 0
        // to 3.
        for (int i = 0; i < 4; i++)
            assertEquals(i, Inflator.monitorInt("tick", 0, 10, i, W));
        find(widget("tick"), JSlider.class).setValue(9);
        // The user's 9 is returned once, in place of the 5 passed in; the next call goes back to
        // following the caller.
        assertEquals("a user edit wins once", 9, Inflator.monitorInt("tick", 0, 10, 5, W));
        assertEquals(6, Inflator.monitorInt("tick", 0, 10, 6, W));

        assertEquals(0.3f, Inflator.monitorFloat("gain", 0, 1, 0.3f, W), 1e-6);
        // 5000 over 0 to 1 is 0.5. It is returned once, and then the caller's 0.3 comes back.
        find(widget("gain"), JSlider.class).setValue(5000);
        assertEquals(0.5f, Inflator.monitorFloat("gain", 0, 1, 0.3f, W), 1e-4);
        assertEquals(0.3f, Inflator.monitorFloat("gain", 0, 1, 0.3f, W), 1e-6);

        // The click's false is returned once; after that the caller's true is returned again.
        assertTrue(Inflator.monitorBoolean("armed", true, W));
        ((AbstractButton) widget("armed")).doClick();
        assertFalse(Inflator.monitorBoolean("armed", true, W));
        assertTrue(Inflator.monitorBoolean("armed", true, W));
    }

    @Test
    public void widgetsTakeProgrammaticAndTypedValues() throws Exception
    {
        // Made directly, without Inflator. Typing 12 is clamped to the maximum of 10, and number
        // is called once with 10.0. The log starts empty, so construction itself does not call the
        // target.
        SwingIntSlider n = new SwingIntSlider("n", 0, 10, 3, this, "number");
        JTextField box = find(n, JTextField.class);
        box.getDocument().remove(0, box.getDocument().getLength());
        box.getDocument().insertString(0, "12", null);
        box.postActionEvent();
        assertEquals("typing calls the target once, with the clamped value", "[10.0]", calls.toString());
        assertEquals(10, n.getIntValue());

        SwingRadioButtons r = new SwingRadioButtons("r", new String[] { "a", "b" }, new Object[] { 1, 2 }, "a");
        // selectButton works by label or by index, and evaluate returns the value mapped to the
        // selected button.
        r.setNotifyListenersOnProgramaticSet(false);
        r.selectButton("b");
        assertEquals(2, r.evaluate());
        r.selectButton(0);
        assertEquals(1, r.evaluate());
    }

    @Test
    public void fieldMonitorsAreRefreshedByTheLauncher()
    {
        // Launcher updates keep the field and the slider in step. A field of 0.75 moves the slider
        // to 7500, and a user setting of 2000 writes 0.2 back into level.
        Inflator.makeFloatMonitor("level", 0, 1, this, "level", W);
        JSlider slider = find(widget("level"), JSlider.class);
        level = 0.75f;
        Launcher.getLauncher().update();
        assertEquals(7500, slider.getValue());
        slider.setValue(2000);
        Launcher.getLauncher().update();
        assertEquals("a user edit writes the field", 0.2f, level, 1e-4);
        try
        {
            // Making a second monitor with the same name throws IllegalArgumentException.
            Inflator.makeFloatMonitor("level", 0, 1, this, "level", W);
            fail("a monitor is made once");
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    @Test
    public void displaysText()
    {
        // The label shows "name:text", and a later call replaces the earlier text.
        Inflator.displayText("status", "ok", W);
        Inflator.displayText("status", "done", W);
        assertEquals("status:done", ((SwingTextLabel) widget("status")).getText());
        Inflator.displayVec3("pos", new Vec3(1.5f, 0, 0), W);
        assertEquals("pos:( 1.500000, 0.000000, 0.000000)", ((SwingTextLabel) widget("pos")).getText());
    }
}
