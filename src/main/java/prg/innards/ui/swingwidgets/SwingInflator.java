/*
 * Builds Swing widgets on demand from a name and a window name, and reads values back from them so
 * that callers can ask for a value repeatedly, for example once per update. Every public method
 * first fetches that window's name-to-widget map through getWidgetMapFromWindow. If the name is
 * missing, it builds the widget, adds it to the window that ObjectRetainer returns for that name,
 * and stores it. It then checks the stored object's type, returning the widget's value or logging
 * and returning a default. The windows map is the only state shared between methods, and the first
 * call for a name fixes that widget's type, range and initial value.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;
import prg.innards.ui.ObjectRetainer;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.iInflatorImplementation;
import prg.innards.util.log.Log;

/**
 * SwingInflator exists to collect up the logic that maps a name string and a type signature to
 * an appropriate Swing widget in order to extract values entered by the user or listen to
 * trigger buttons.
 */
public class SwingInflator implements iInflatorImplementation, SwingWindow.SwingWindowCloseListener {


    // widgets by name, indexed by window name
    protected Map<String, Map<String, Object>> windows = new HashMap<>();

    /**
     * Does nothing, so a window's widget map stays in windows after the window closes, and later
     * calls for that window name get the same widgets back.
     */
    public void windowClosing(Object theSwingWindow) {
    }

    /**
     * Returns the slider object itself as a live iFloatProvider rather than a single reading.
     * Repeated calls with the same name return that same object.
     */
    public iFloatProvider getFloatProvider(String name, float min, float max, float initialValue, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);

        // Only on this first call are min, max and initialValue used; later calls with other
        // numbers get the existing slider unchanged.
        if (widget == null) {

            widget = new SwingSlider(name, min, max, initialValue);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingSlider) widget);
            widgets.put(name, widget);
        }

        // Reached when another kind of widget already holds this name, for example an on/off
        // button made by getBoolean; the caller then gets null instead of a provider.
        if (!(widget instanceof SwingSlider)) {
            Log.println("Error, asked for inflatable iFloatProvider named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place!...");
            return null;
        }

        return (iFloatProvider) widget;

    }

    /**
     * Builds a snapback slider, passing initialValue for two of the constructor's arguments, and
     * returns its current evaluation on every call; a name already used by another widget type
     * yields 0f.
     */
    public float getSnapbackFloat(String name, float min, float max, float initialValue, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingSnapbackSlider(name, min, max, initialValue, initialValue);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            // Cast to plain Component for addView, where the sibling methods cast to the widget's
            // own class.
            win.addView((Component) widget);
            widgets.put(name, widget);
        }
        if (!(widget instanceof SwingSnapbackSlider)) {
            Log.println("Error, asked for inflatable float named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in place...");
            return 0f;
        }

        return ((SwingSnapbackSlider) widget).evaluate();

    }

    /**
     * Getting a Vec3 means instantiating and putting in a labeled set of text fields.
     */
    public Vec3 getVec3(String name, Vec3 initial, String windowName) {
        // The map stores the inner SwingVecField, not the labeled wrapper added to the window. The
        // type check below and getWidgetRep therefore both see the field itself.
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingVecField(3, 20, initial);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            // The name goes into the label of the wrapper, because the vector field is built
            // without one.
            SwingLabeledView labeled = new SwingLabeledView(name, (SwingVecField) widget);
            win.addView(labeled);
            widgets.put(name, widget);
        }
        if (!(widget instanceof SwingVecField)) {
            Log.println("Error, asked for inflatable vec field named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return null;
        }
        return ((SwingVecField) widget).getVec3();
    }

    /**
     * Float values are handled by a slider.
     */
    public float getFloat(String name, float min, float max, float initialValue, String windowName) {

        // Uses the same SwingSlider class as getFloatProvider and monitorFloat, so those three can
        // share one name and whichever runs first fixes the range. Example:
        // getFloatProvider("gain", 0, 1, 0.5, "w") followed by getFloat("gain", 0, 10, 5, "w")
        // returns the existing slider's value within 0..1.
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);

        if (widget == null) {
            widget = new SwingSlider(name, min, max, initialValue);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingSlider) widget);
            widgets.put(name, widget);
        }

        if (!(widget instanceof SwingSlider)) {
            Log.println("Error, asked for inflatable float named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return 0f;
        }

        // else there is one already, so just return the evaluation!
        return ((SwingSlider) widget).evaluate();

    }

    /*
     * Int values are handled by an int slider.
    */
    public int getInt(String name, int min, int max, int initialValue, String windowName) {

        // Shares SwingIntSlider with monitorInt, so an int slider made by either is read here
        // under the same name.
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);

        if (widget == null) {
            widget = new SwingIntSlider(name, min, max, initialValue);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingIntSlider) widget);
            widgets.put(name, widget);
        }

        // A float slider or other widget under this name fails this check and the caller gets 0,
        // which cannot be told apart from a real zero.
        if (!(widget instanceof SwingIntSlider)) {
            Log.println("Error, asked for inflatable int named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return 0;
        }
        // else there is one already, so just return the evaluation!
        return ((SwingIntSlider) widget).getIntValue();

    }

    /**
     * Fills the windows map and is the path every public method takes first. The raw HashMap cast
     * holds because only HashMap instances are put into windows. If ObjectRetainer knows no window
     * of this name, a new SwingWindow is constructed. This class keeps no reference to it; each
     * caller looks its window up again through ObjectRetainer by name.
     */
    protected HashMap getWidgetMapFromWindow(String windowName) {
        HashMap widgets = (HashMap) windows.get(windowName);
        if (widgets == null) {
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            if (win == null) {
                win = new SwingWindow(windowName);
            }
            // The map is created once per window name, and that instance is reused afterwards.
            // Because of this, a widget stored by makeMultiChoice is visible to getMultiChoice
            // when it reads the map again.
            widgets = new HashMap();
            windows.put(windowName, widgets);
            // The close listener is registered only when the map is first created, so repeated
            // requests for a window do not add this listener more than once.
            win.addCloseListener(this);
        }
        return widgets;
    }


    /**
     * Shares SwingOnOffButton with getBooleanProvider and monitorBoolean; initial only matters
     * when the button is created.
     */
    public boolean getBoolean(String name, boolean initial, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingOnOffButton(name, initial);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingOnOffButton) widget);
            widgets.put(name, widget);
        }
        if (!(widget instanceof SwingOnOffButton)) {
            Log.println("Error, asked for inflatable boolean named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return false;
        }

        return ((SwingOnOffButton) widget).on();
    }

    /**
     * The widget stored under this name is an anonymous iBooleanProvider, not the button. The
     * trigger button sets its flag, and each read clears it. A press is therefore reported as true
     * to just one later call: one press followed by two calls gives true, then false. Several
     * presses between two calls also collapse into a single true.
     */
    public boolean getBooleanImpulse(String name, String windowName) {
        // initialized to false, put in a trigger button, and wrapped with an anonymous iBooleanProvider

        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new iBooleanProvider() {
                // Set by press and cleared by provideBoolean; stays false until the trigger button
                // fires.
                boolean pressed;

                public void press() {
                    pressed = true;
                }

                public boolean provideBoolean() {
                    // The value is read before the flag is reset so that this call can still
                    // report the press it is consuming.
                    boolean r = pressed;
                    pressed = false;
                    return r;
                }
            };
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            // The trigger button receives this provider and the method name "press" as a string,
            // so renaming press above also needs this string changed. The button itself goes into
            // the window but not into the map, so later lookups of this name find the provider.
            win.addView(new SwingTriggerButton(name, widget, "press"));
            widgets.put(name, widget);
        }
        // getBooleanProvider returns a SwingOnOffButton as an iBooleanProvider, so an on/off
        // button already stored under this name passes this check, and its provideBoolean is
        // returned.
        if (!(widget instanceof iBooleanProvider)) {
            Log.println("Error, asked for inflatable boolean named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...(should be an iBooleanProvider wrapper listening to a trigger button)");
            return false;
        }
        return ((iBooleanProvider) widget).provideBoolean();
    }

    /**
     * Returns the on/off button itself, typed as iBooleanProvider, so the caller can keep polling
     * the live button.
     */
    public iBooleanProvider getBooleanProvider(String name, boolean initial, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingOnOffButton(name, initial);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingOnOffButton) widget);
            widgets.put(name, widget);
        }
        if (!(widget instanceof SwingOnOffButton)) {
            Log.println("Error, asked for inflatable boolean named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return null;
        }
        return (SwingOnOffButton) widget;
    }

    /**
     * Never creates a widget and only updates an existing SwingTextField under this name. A
     * missing name or another widget type is just logged, with the class printed as null when
     * nothing is stored. The window's widget map is still created as a side effect.
     */
    public void setString(String name, String setTo, String windowName) {
        Object widget;
        HashMap widgets = getWidgetMapFromWindow(windowName);
        widget = widgets.get(name);
        if (widget != null && widget instanceof SwingTextField)
            ((SwingTextField) widget).setText(setTo);
        else {
            Log.println("Error, asked for inflatable text named " + name + " in window " + windowName + " but there is " + widget + " of class " + (widget == null ? null : widget.getClass()) + " in its place...");
        }
    }


    /**
     * Creates a labeled text field 12 wide on first use. The name may instead refer to a
     * SwingRadioButtons made by makeMultiChoice, in which case the selected choice is returned if
     * it is a String. Any other outcome returns the literal "broken!" rather than null, so callers
     * never get null from this method.
     */
    public String getString(String name, String initial, String windowName) {

        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);

        if (widget == null) {
            widget = new SwingTextField(12, SwingTextField.VALID_AFTER_EDITING, initial, false);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView(new SwingLabeledView(name, (SwingTextField) widget));
            widgets.put(name, widget);
        }

        if (widget instanceof SwingTextField)
            return (String) ((SwingTextField) widget).evaluate();

        if (widget instanceof SwingRadioButtons) {
            // The radio buttons are evaluated once for the type test and again for the returned
            // value or the logged class.
            if (((SwingRadioButtons) widget).evaluate() instanceof String)
                return (String) ((SwingRadioButtons) widget).evaluate();
            else Log.println("Error - Objects of inflatable multichoice " + name + " in window " + windowName + "are not Strings, but " + ((SwingRadioButtons) widget).evaluate().getClass());
        } else {
            Log.println("Error, asked for inflatable text named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
        }

        // else...
        return "broken!";

    }

    /**
     * Same lookup as the four-argument getString, but windowSize sets the text field width; it is
     * only used when the field is first created.
     */
    public String getString(String name, String initial, String windowName, int windowSize) {
        // create it with the specified window size
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);

        if (widget == null) {
            widget = new SwingTextField(windowSize, SwingTextField.VALID_AFTER_EDITING, initial, false);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView(new SwingLabeledView(name, (SwingTextField) widget));
            widgets.put(name, widget);
        }

        if (widget instanceof SwingTextField)
            return (String) ((SwingTextField) widget).evaluate();

        if (widget instanceof SwingRadioButtons) {
            if (((SwingRadioButtons) widget).evaluate() instanceof String)
                return (String) ((SwingRadioButtons) widget).evaluate();
            else Log.println("Error - Objects of inflatable multichoice " + name + " in window " + windowName + "are not Strings, but " + ((SwingRadioButtons) widget).evaluate().getClass());
        } else {
            Log.println("Error, asked for inflatable text named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
        }

        // else...
        return "broken!";

    }

    /**
     * Uses 5 columns of radio buttons when the caller does not give a count.
     */
    public Object getMultiChoice(String name, String labels[], Object choices[], String initial, String windowName) {
        return getMultiChoice(name, labels, choices, initial, windowName, 5);
    }

    /**
     * Five-column form of makeMultiChoice that also passes a target and method name to the radio
     * buttons.
     */
    public void makeMultiChoice(String name, String labels[], Object choices[], String initial, String windowName, Object target, String methodname) {

        makeMultiChoice(name, labels, choices, initial, windowName, target, methodname, 5);
    }

    /**
     * Creation is delegated to makeMultiChoice with a null target and method name. Only the
     * current choice, from evaluate, is returned, or null when the name holds another widget type.
     */
    public Object getMultiChoice(String name, String labels[], Object choices[], String initial, String windowName, int numColumns) {

        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);

        if (widget == null) {
            makeMultiChoice(name, labels, choices, initial, windowName, null, null, numColumns);
            // Read again from the same map because makeMultiChoice stores the new widget there
            // rather than returning it.
            widget = widgets.get(name);

        }

        // The choice returned comes from the choices array passed at creation, which is why
        // getString checks that it is a String.
        if (widget instanceof SwingRadioButtons) return ((SwingRadioButtons) widget).evaluate();
        else {
            Log.println("Error, asked for inflatable multi-choice named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return null;
        }

    }

    /**
     * Creates the radio buttons only when the name is free. If the name is taken by any widget,
     * this silently does nothing and does no type check, so a later target or method name cannot
     * replace the first one.
     */
    public void makeMultiChoice(String name, String labels[], Object choices[], String initial, String windowName, Object target, String methodname, int columns) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);

        if (widget == null) {
            widget = new SwingRadioButtons(name, labels, choices, initial, target, methodname, columns);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingRadioButtons) widget);
            widgets.put(name, widget);
        }

    }

    /**
     * A null args picks the three-argument button constructor, and argTypes is then ignored. An
     * existing button under the name is left as it is; only a different widget type is logged.
     */
    public void makeTriggerButton(String name, Object targ, String methodName, Object args[], Class argTypes[], String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            if (args == null) widget = new SwingTriggerButton(name, targ, methodName);
            else widget = new SwingTriggerButton(name, targ, methodName, args, argTypes);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingTriggerButton) widget);
            widgets.put(name, widget);
        }

        if (!(widget instanceof SwingTriggerButton)) {
            Log.println("Error, asked for inflatable to make trigger button " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
        }

    }

    /**
     * Gives access to the trigger button object itself, e.g. in order to alter its labels.
     *
     * @return null for any of the problems with the search below!
     */
    public Object getTriggerButton(String name, String windowName) {
        // Never creates anything and returns null when the name is missing or holds another type.
        // A name made by getBooleanImpulse holds the provider rather than its trigger button, so
        // it also yields null here.
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            Log.println("Error, asked for inflatable multi choice named " + name + " in window " + windowName + " but there is none...");
            return null;
        }

        if (widget instanceof SwingTriggerButton) return widget;
        else {
            Log.println("Error, asked for inflatable multi-choice named " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return null;
        }
    }

    /**
     * The button is given the target and both method names at creation; a later call with other
     * methods leaves the first button in place.
     */
    public void makeSpringLoadedButton(String name, Object targ, String downmethod, String upmethod, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingSpringLoadedButton(name, targ, downmethod, upmethod);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingSpringLoadedButton) widget);
            widgets.put(name, widget);
        }

        if (!(widget instanceof SwingSpringLoadedButton)) {
            Log.println("Error, asked for inflatable to make trigger button " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
        }
    }

    /**
     * Returns the button state if the user changed it since the last evaluation,
     * otherwise sets the button to b and returns b.
     * The range and initial state are fixed upon creation.
     */

    public boolean monitorBoolean(String name, boolean b, String windowName) {

        // The user's last action wins over the program's value. If the button reports a UI change
        // since its last evaluation, its state is returned and b is ignored. Otherwise b is
        // returned and the button is moved to b when it differs. Example: the button is on, the
        // caller passes false, and there was no click, so setState(false) runs and false is
        // returned.
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingOnOffButton(name, b);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingOnOffButton) widget);
            widgets.put(name, widget);

        }
        // Returns the caller's b unchanged when the name holds another widget type, so the
        // caller's value passes through untouched.
        if (!(widget instanceof SwingOnOffButton)) {
            Log.println("Error, asked for inflatable to monitor boolean " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return b;
        }

        SwingOnOffButton s = (SwingOnOffButton) widget;

        if (s.uiHappenedSinceLastEvaluate()) return s.on();
        else {
            if (s.on() != b) s.setState(b);
            return b;
        }
    }

    /**
     * Creates a monitor button and registers it as an iUpdateable.
     * May only be made once per name; a second call throws.
     */

    public void makeBooleanMonitor(String name, Object object, String fieldname, String windowName) {
        // Builds a button tied to a field named by fieldname on object, adds it to the window and
        // registers it with the Launcher for updates. Any existing widget under this name, of any
        // type, makes the call throw. Because closing a window does not clear its map, reopening
        // it does not free the name.
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingBooleanMonitorOnOffButton(name, object, fieldname);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingBooleanMonitorOnOffButton) widget);
            widgets.put(name, widget);
            // Registration happens inside the creation branch, so each monitor is registered
            // exactly once.
            Launcher.getLauncher().registerUpdateable((iUpdateable) widget);

            if (!(widget instanceof SwingBooleanMonitorOnOffButton)) {
                Log.println("Error, asked for inflatable to make boolean monitor " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            }
            return;
        }

        // else
        throw new IllegalArgumentException("ERROR, tried to makeBooleanMonitor \"" + name + "\" but it already exists - unlike most inflatable calls, makeBooleanMonitor will not work if called from multiple places or times");
    }

    /**
     * Same once-only pattern as makeBooleanMonitor, using a slider over min..max tied to the int
     * field named by fieldname.
     */
    public void makeIntMonitor(String name, int min, int max, Object object, String fieldname, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingIntMonitorSlider(name, min, max, object, fieldname);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingIntMonitorSlider) widget);
            widgets.put(name, widget);
            // The throw below for an existing name is what keeps this registration to one per name
            // and window.
            Launcher.getLauncher().registerUpdateable((iUpdateable) widget);

            if (!(widget instanceof SwingIntMonitorSlider)) {
                Log.println("Error, asked for inflatable to make int monitor " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            }
            return;
        }

        // else
        throw new IllegalArgumentException("ERROR, tried to makeIntMonitor \"" + name + "\" but it already exists - unlike most inflatable calls, makeIntMonitor will not work if called from multiple places or times");
    }

    /**
     * Same once-only pattern for a float field, using a slider over min..max.
     */
    public void makeFloatMonitor(String name, float min, float max, Object object, String fieldname, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingFloatMonitorSlider(name, min, max, object, fieldname);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingFloatMonitorSlider) widget);
            widgets.put(name, widget);
            Launcher.getLauncher().registerUpdateable((iUpdateable) widget);

            if (!(widget instanceof SwingFloatMonitorSlider)) {
                Log.println("Error, asked for inflatable to make float monitor " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            }
            return;
        }

        // else
        throw new IllegalArgumentException("ERROR, tried to makeFloatMonitor \"" + name + "\" but it already exists - unlike most inflatable calls, makeFloatMonitor will not work if called from multiple places or times");
    }

    /**
     * Follows the monitorBoolean rule with an int slider: a user move returns the slider's value,
     * otherwise i is pushed into the slider and returned. Example: the slider shows 3, i is 5 and
     * nothing was touched, so setValue(5) runs and 5 is returned.
     */
    public int monitorInt(String name, int min, int max, int i, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingIntSlider(name, min, max, i);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingIntSlider) widget);
            widgets.put(name, widget);
        }
        if (!(widget instanceof SwingIntSlider)) {
            Log.println("Error, asked for inflatable to monitor int " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return i;
        }

        SwingIntSlider s = (SwingIntSlider) widget;

        if (s.uiHappenedSinceLastEvaluate()) return s.getIntValue();
        else {
            // The int comparison is done in float, which matches i exactly for values up to 2^24
            // in magnitude.
            if ((float) s.getIntValue() != i) s.setValue(i);
            return i;
        }
    }

    /**
     * Same monitor rule for floats, sharing SwingSlider with getFloat and getFloatProvider. The
     * value is compared with exact float inequality, so any difference at all causes setValue.
     */
    public float monitorFloat(String name, float min, float max, float f, String windowName) {

        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            widget = new SwingSlider(name, min, max, f);
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingSlider) widget);
            widgets.put(name, widget);
        }
        if (!(widget instanceof SwingSlider)) {
            Log.println("Error, asked for inflatable to monitor float " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return f;
        }

        SwingSlider s = (SwingSlider) widget;

        if (s.uiHappenedSinceLastEvaluate()) return s.evaluate();
        else {
            if (s.evaluate() != f) s.setValue(f);
            return f;
        }
    }

    /**
     * Shows "name:text" on a label, creating the label on first use and updating its text on every
     * call. Example: displayText("fps", "60", "w") leaves the label reading "fps:60".
     */
    public void displayText(String name, String text, String windowName) {

        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        if (widget == null) {
            // padded initial text reserves room in the layout
            widget = new SwingTextLabel(name + ": " + text + "--------------------------------------------");
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingTextLabel) widget);
            ((SwingTextLabel) widget).setStringValue(name + ": " + text);
            widgets.put(name, widget);
        }
        // A name taken by another widget type is logged and left unchanged.
        if (!(widget instanceof SwingTextLabel)) {
            Log.println("Error, asked for inflatable to display text " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return;
        }

        SwingTextLabel s = (SwingTextLabel) widget;
        String b = name + ":" + text;
        s.setStringValue(b);
    }

    public void displayVec3(String name, Vec3 vec, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        // Formatted before the lookup and used for both creation and update. A null vec throws a
        // NullPointerException here, before any widget is made. Each %8f prints six decimals with
        // a minimum width of 8, so 1.5 becomes "1.500000".
        String text = String.format(name + ":" + "( %8f, %8f, %8f)", vec.x(), vec.y(), vec.z());
        if (widget == null) {
            // The padding of zeros gives the label extra width when it is first laid out. It is
            // replaced by the real text two lines later.
            widget = new SwingTextLabel(text + ":" + "000000000000000000000000000000000000000");
            SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
            win.addView((SwingTextLabel) widget);
            ((SwingTextLabel) widget).setStringValue(text);
            widgets.put(name, widget);
        }
        if (!(widget instanceof SwingTextLabel)) {
            Log.println("Error, asked for inflatable to display text " + name + " in window " + windowName + " but there is " + widget + " of class " + widget.getClass() + " in its place...");
            return;
        }

        SwingTextLabel s = (SwingTextLabel) widget;

        s.setStringValue(text);
    }

    /**
     * Returns whatever is stored under the name, or null. For getVec3 this is the inner vector
     * field, and for getBooleanImpulse it is the provider rather than a visible component. The
     * window's map is created as a side effect.
     */
    public Object getWidgetRep(String name, String windowName) {
        HashMap widgets = getWidgetMapFromWindow(windowName);
        Object widget = widgets.get(name);
        return widget;
    }

    /**
     * Unlike getWidgetMapFromWindow, this never builds a window and returns whatever
     * ObjectRetainer holds for the name, which may be null.
     */
    public Object getWindow(String windowName) {
        SwingWindow win = ObjectRetainer.getRetainer().getWindowNamed(windowName);
        return win;
    }

}
