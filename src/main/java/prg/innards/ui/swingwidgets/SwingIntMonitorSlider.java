/*
 * Binds an integer slider to an int or long field of another object, reading and writing it by
 * reflection. The constructor finds the field, rejects any other type, and pulls its value in once
 * through update(). Each later update() copies the field into the slider. Moves made by the user
 * reach valueChanged(), which writes them back into the field. Sets made by update() never call
 * valueChanged(), so polling does not echo the value back.
 */
package prg.innards.ui.swingwidgets;

import java.lang.reflect.Field;

import prg.innards.appcore.iUpdateable;
import prg.innards.util.ReflectionTools;

public class SwingIntMonitorSlider extends SwingIntSlider implements iUpdateable
{
    Object toMonitorObject;
    Field toMonitorField;
    boolean isInt = true;

    public SwingIntMonitorSlider(String name, int min, int max, Object toMonitorObject, String toMonitorFieldName)
    {
        // The initial value min is only a placeholder, because the update() call at the end
        // replaces it with the field's value.
        super(name, min, max, min);
        this.toMonitorObject = toMonitorObject;

        toMonitorField = ReflectionTools.getField(toMonitorObject.getClass(), toMonitorFieldName);
        // The same message is used when the field exists but has another type, so a float field
        // also throws here.
        if (toMonitorField == null || (toMonitorField.getType()!=Integer.TYPE && toMonitorField.getType()!=Long.TYPE)) throw new RuntimeException("Field \""+toMonitorFieldName+"\" cannot be found in object:"+toMonitorObject);
        toMonitorField.setAccessible(true);
        isInt = (toMonitorField.getType() == Integer.TYPE);
        notifyListenersOnProgrammaticSet = false;
        update();
    }


    public void update()
    {
        try
        {
            long monitored;
            if (isInt) monitored = toMonitorField.getInt(toMonitorObject);
            else monitored = toMonitorField.getLong(toMonitorObject);
            // monitored is a long, so this resolves to setValue(double), which rounds and then
            // calls the int overload below. If the field holds 150 and max is 100, the slider
            // clamps to 100, and every update sets it again.
            if (monitored != slider.getValue()) setValue(monitored);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

    }
    public void setValue(int v)
    {
        // Forced false on every set so that programmatic moves never reach valueChanged().
        notifyListenersOnProgrammaticSet = false;
        super.setValue(v);
    }
    protected void valueChanged()
    {
        try
        {
            // Reached when the user moves the slider or edits the number box; the rounded value is
            // written back into the monitored field.
            if (isInt) toMonitorField.setInt(toMonitorObject, (int) Math.round(value));
            else toMonitorField.setLong(toMonitorObject, Math.round(value));
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

    }


}
