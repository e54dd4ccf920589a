/*
 * Ties an on/off button to a boolean field of another object, read and written through reflection.
 * The constructor resolves the field and syncs the button to it. update copies the field into the
 * button, and each click copies the button state back into the field.
 */
package prg.innards.ui.swingwidgets;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import prg.innards.appcore.iUpdateable;
import prg.innards.util.ReflectionTools;

public class SwingBooleanMonitorOnOffButton extends SwingOnOffButton implements iUpdateable
{
    Object toMonitorObject;
    Field toMonitorField;

    public SwingBooleanMonitorOnOffButton(String name,
                                   Object toMonitorObject, String toMonitorFieldName)
    {
        super(name, false);
        this.toMonitorObject = toMonitorObject;
        toMonitorField = ReflectionTools.getField(toMonitorObject.getClass(), toMonitorFieldName);
        // Only a primitive boolean field passes; a Boolean wrapper is rejected, so getBoolean and
        // setBoolean below always match the field type.
        if (toMonitorField == null || (toMonitorField.getType() != boolean.class))
            throw new RuntimeException("Field \"" + toMonitorFieldName + "\" cannot be found in object:" + toMonitorObject + " as type boolean");
        toMonitorField.setAccessible(true);
        update();
    }

    public void update()
    {
        try
        {
            boolean b = toMonitorField.getBoolean(toMonitorObject);
            super.setState(b);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The superclass handles the event first, so on() is read afterwards.
        super.actionPerformed(e);
        try
        {
            toMonitorField.setBoolean(toMonitorObject, on());
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
    }

}
