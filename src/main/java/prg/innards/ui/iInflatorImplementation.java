/*
 * Backend contract for building named widgets. get methods take a starting value, often with a
 * range and description, and return a value of the widget's type. The Provider variants return
 * provider objects instead of plain values. make methods take a target object plus method names as
 * strings and return nothing. monitor methods take the current value to show and return a value of
 * the same type.
 */
package prg.innards.ui;

import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;

public interface iInflatorImplementation {
    // main
    public Object getWidgetRep(String type, String name);

    //===================
    // Windows
    //====================

    public Object getWindow(String name);

    // Simple Widgets, additionalInfo is description
        public float getFloat(String label, float val, float min, float max, String description);

        /**
         * Same arguments as getFloat, but it returns an iFloatProvider rather than a float.
         */
        public iFloatProvider getFloatProvider(String label, float val, float min, float max, String description);

        public float getSnapbackFloat(String name, float val, float min, float max, String description);

        public Vec3 getVec3(String name, Vec3 vec, String description);

        public int getInt(String name, int val, int min, int max, String description);

        public boolean getBoolean(String name, boolean val, String description);

        public iBooleanProvider getBooleanProvider(String name, boolean val, String description);

        /**
         * Unlike getBoolean, it takes no starting value.
         */
        public boolean getBooleanImpulse(String name, String description);

        public void setString(String name, String val, String description);

        public String getString(String name, String val, String description);

        /**
         * Overload of getString that adds a rows count.
         */
        public String getString(String name, String val, String description, int rows);

        // options and additionalinfo is description
        public void makeMultiChoice(String name, String[] labels, Object[] options, String selectedOption, String additionalInfo, Object target, String methodName);

        /**
         * Counterpart of makeMultiChoice without a target or method name; it returns an Object
         * drawn from the options type.
         */
        public Object getMultiChoice(String name, String[] labels, Object[] options, String selectedOption, String additionalInfo);

        public void makeTriggerButton(String label, Object target, String methodname, Object[] args, Class<?>[] argTypes, String description);
        /**
         * Counterpart of makeTriggerButton without a target, method name or arguments.
         */
        public Object getTriggerButton(String label, String description);

        // default for additionalInfo is description
        public void makeSpringLoadedButton(String label, Object target, String setter, String getter, String additionalInfo);

        public void makeBooleanMonitor(String name, Object target, String methodName, String description);

        public void makeIntMonitor(String name, int min, int max, Object target, String methodName, String description);

        public void makeFloatMonitor(String name, float min, float max, Object target, String methodName, String additionalInfo);

        public boolean monitorBoolean(String name, boolean state, String description);
        public int monitorInt(String name, int min, int max, int current, String description);
        public float monitorFloat(String name, float min, float max, float current, String description);


		public void displayText(String name, String text, String description);

	public void displayVec3(String description, Vec3 data, String panelname);

}
