/*
 * Binds a slider to a float or double field of another object, read and written through
 * reflection. update pulls the field into the slider, and valueChanged pushes the slider's value
 * back into the field. When toMonitorObject is itself a Class, the field is looked up on that
 * class rather than on Class.
 */
package prg.innards.ui.swingwidgets;

import java.lang.reflect.Field;

import prg.innards.appcore.iUpdateable;
import prg.innards.util.ReflectionTools;

public class SwingFloatMonitorSlider extends SwingSlider implements iUpdateable
{
    Object toMonitorObject;
    Field toMonitorField;
    boolean isFloat = true;

    public SwingFloatMonitorSlider(String name, double min, double max,
                                   Object toMonitorObject, String toMonitorFieldName)
    {
        // Starts at min; the update call at the end of the constructor then moves it to the
        // field's current value.
        super(name, min, max, min);
        this.toMonitorObject = toMonitorObject;
        Class toMonitorClass = (toMonitorObject instanceof Class) ? (Class) toMonitorObject : toMonitorObject.getClass();
        toMonitorField = ReflectionTools.getField(toMonitorClass, toMonitorFieldName);
        if (toMonitorField == null || ((toMonitorField.getType() != float.class) && (toMonitorField.getType() != double.class)))
            throw new RuntimeException("Field \"" + toMonitorFieldName + "\" cannot be found in object:" + toMonitorObject);
        toMonitorField.setAccessible(true);
        // Chooses the float or the double accessor for every later read and write.
        isFloat = (toMonitorField.getType() == float.class);
        notifyListenersOnProgrammaticSet = false;
        update();
    }

    public void update()
    {
        try
        {
            double f;
            if (isFloat)
                f = toMonitorField.getFloat(toMonitorObject);
            else
                f = toMonitorField.getDouble(toMonitorObject);
            // A float field is widened to double before the compare, so an unchanged field skips
            // setValue and repeated updates do nothing.
            if (f != evaluate())
                setValue(f);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    public void setValue(double v)
    {
        // Reset on every programmatic set, so the flag stays false even if other code set it to
        // true.
        notifyListenersOnProgrammaticSet = false;
        super.setValue(v);
    }

    @Override
    protected void valueChanged()
    {
        try
        {
            if (isFloat)
                toMonitorField.setFloat(toMonitorObject, (float) value);
            else
                toMonitorField.setDouble(toMonitorObject, value);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

}
