package prg.innards.ui;

import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;
import prg.innards.util.log.Log;

/**
 *  walk-up UI wrapper around the platform inflator implementation.
 */
public class Inflator {

  /**
   * Window name used by every overload that takes no windowName, so all those widgets share one
   * window.
   */
  public static final String DEFAULT_WINDOW = "Inflatable";

  /**
   * the real worker...
   */
  protected static iInflatorImplementation theInstance = null;

  static {
    String className = null;

    // The implementation is chosen from the java.vendor string and loaded by name, so this class
    // refers to neither platform's UI classes directly.
    if (System.getProperty("java.vendor").contains("Android")) {
      className = "prg.interfaces.software.android.ui.AndroidInflator";
    } else {
      className = "prg.innards.ui.swingwidgets.SwingInflator";
    }

    Class<?> inflatorImplementationClass = null;
    try {
      // A class that is not found is only printed here; theInstance then stays null.
      inflatorImplementationClass = Class.forName(className);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (inflatorImplementationClass != null) {
      try {
        // Class.newInstance needs an accessible no-argument constructor on the implementation
        // class.
        theInstance = (iInflatorImplementation) inflatorImplementationClass.newInstance();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    // Errors are printed, not thrown, so the class still loads; with theInstance null, each later
    // call here throws a NullPointerException.
    if (theInstance == null) {
      new Exception("Inflator cannot initialize for this platform, could be trouble...").printStackTrace();
    }
  }

  /**
   * like the windowed version but in the default window
   */
  public static iFloatProvider getFloatProvider(String name, float min, float max, float initial) {
    // Every overload ends in theInstance; the short forms only fill in DEFAULT_WINDOW.
    return getFloatProvider(name, min, max, initial, DEFAULT_WINDOW);
  }

  /**
   * retrieve the param that was previously set. so, you must have previously invoked a version fo this method,
   * in OR out of a window.
   */
  public static iFloatProvider getFloatProvider(String name) {
    // Looks only in DEFAULT_WINDOW; a provider made in another named window is not found by this
    // overload, and the cast fails if the widget under this name is not an iFloatProvider.
    return (iFloatProvider) theInstance.getWidgetRep(name, DEFAULT_WINDOW);
  }

  public static iFloatProvider getFloatProvider(String name, float min, float max, float initial, String windowName) {
    return theInstance.getFloatProvider(name, min, max, initial, windowName);
  }

  public static float getSnapbackFloat(String name, float min, float max, float initial) {
    return getSnapbackFloat(name, min, max, initial, DEFAULT_WINDOW);
  }

  public static float getSnapbackFloat(String name, float min, float max, float initial, String windowName) {
    return theInstance.getSnapbackFloat(name, min, max, initial, windowName);
  }

  public static Vec3 getVec3(String name, Vec3 initial) {
    return getVec3(name, initial, DEFAULT_WINDOW);
  }

  public static Vec3 getVec3(String name, Vec3 initial, String windowName) {
    return theInstance.getVec3(name, initial, windowName);
  }

  public static float getFloat(String name, float min, float max, float initial) {
    return getFloat(name, min, max, initial, DEFAULT_WINDOW);
  }

  public static float getFloat(String name, float min, float max, float initial, String windowName) {
    return theInstance.getFloat(name, min, max, initial, windowName);
  }

  public static int getInt(String name, int min, int max, int initial) {
    return getInt(name, min, max, initial, DEFAULT_WINDOW);
  }

  public static int getInt(String name, int min, int max, int initial, String windowName) {
    return theInstance.getInt(name, min, max, initial, windowName);
  }

  public static boolean getBoolean(String name, boolean initial) {
    return getBoolean(name, initial, DEFAULT_WINDOW);
  }

  public static boolean getBoolean(String name, boolean initial, String windowName) {
    return theInstance.getBoolean(name, initial, windowName);
  }

  /**
   * this is a checkbox-ish control. basic marshalling is this. make it with some name. this boolean response isn't actually
   * set to true until you click on it. you can then use the boolean "true" in any routines you want until it's finally turned off.
   */
  public static boolean getBooleanImpulse(String name) {
    return getBooleanImpulse(name, DEFAULT_WINDOW);
  }

  /**
   * like the above, but in the named window.
   */
  public static boolean getBooleanImpulse(String name, String windowName) {
    return theInstance.getBooleanImpulse(name, windowName);
  }

  /**
   * a control on a gui will be made such that someone flipping it will set the state of whatever boolean we're handed.
   */
  public static iBooleanProvider getBooleanProvider(String name, boolean initial) {
    return getBooleanProvider(name, initial, DEFAULT_WINDOW);
  }

  public static iBooleanProvider getBooleanProvider(String name, boolean initial, String windowName) {
    return theInstance.getBooleanProvider(name, initial, windowName);
  }

  public static void setString(String name, String setTo, String windowName) {
    // Goes through getString first, with setTo as the initial value, so the named string widget is
    // requested before the implementation's setString runs.
    getString(name, setTo, windowName);
    theInstance.setString(name, setTo, windowName);
  }

  public static String getString(String name, String initial) {
    return getString(name, initial, DEFAULT_WINDOW);
  }

  public static String getString(String name, String initial, String windowName) {
    return theInstance.getString(name, initial, windowName);
  }

  /**
   * adds a param for a certain number of columns.
   */
  public static String getString(String name, String initial, String windowName, int windowSize) {
    return theInstance.getString(name, initial, windowName, windowSize);
  }

  public static Object getMultiChoice(String name) {
    return getMultiChoice(name, DEFAULT_WINDOW);
  }

  /**
   * retrieves a multi choice that was made earlier; logs and returns null if there is none.
   */
  public static Object getMultiChoice(String name, String windowName) {
    Object existing = theInstance.getWidgetRep(name, windowName);
    // A null widget means no multi choice was made here; returning early avoids asking the
    // implementation for one with null labels and choices.
    if (existing == null) {
      Log.println("Error, asked for inflatable multi choice named " + name + " in window " + windowName + " but there is none...");
      return null;
    }
    // Null labels, choices and initial mean fetch the existing choice rather than make a new one.
    return getMultiChoice(name, null, null, null, windowName);
  }

  public static Object getMultiChoice(String name, Enum[] choices, String windowName) {
    // The first enum becomes the initial choice; an empty array throws
    // ArrayIndexOutOfBoundsException here.
    return getMultiChoice(name, choices, choices[0], windowName);
  }

  /**
   * if you want to handle these as enums. else, look above.
   */
  public static Object getMultiChoice(String name, Enum[] choices, Enum initial, String windowName) {
    Object existing = theInstance.getWidgetRep(name, windowName);
    if (existing == null) {
      // Labels come from each enum's toString in array order, so labels[i] names choices[i].
      String[] labels = new String[choices.length];
      int labelIndex = 0;
      for (Enum choice : choices) {
        labels[labelIndex] = choices[labelIndex].toString();
        labelIndex++;
      }
      // initial is passed by its label, so it must be non-null and its toString should match one
      // of the labels.
      return getMultiChoice(name, labels, choices, initial.toString(), windowName);
    } else {
      // Once the widget exists, choices and initial are ignored and the existing widget is asked
      // for its pick.
      return getMultiChoice(name, null, null, null, windowName);
    }
  }

  /**
   * choices is an array of something unique that hold the spots of the different entries
   * in the multiselector. we return whichever choice got picked. if "choices" is null, the routine assume that the call
   * to makeMultiChoice already took effect.
   */
  public static Object getMultiChoice(String name, String[] labels, Object[] choices, String initial) {
    return getMultiChoice(name, labels, choices, initial, DEFAULT_WINDOW);
  }

  public static Object getMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName) {
    return theInstance.getMultiChoice(name, labels, choices, initial, windowName);
  }


  /**
   * makes a multi choice with no separate choice objects, in the default window.
   */
  public static void makeMultiChoice(String name, String[] labels, String initial) {
    makeMultiChoice(name, labels, null, initial, DEFAULT_WINDOW);
  }

  public static void makeMultiChoice(String name, String[] labels, Object[] choices, String initial) {
    makeMultiChoice(name, labels, choices, initial, DEFAULT_WINDOW);
  }

  public static void makeMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName) {
    // Null target and methodName make a choice with no method to call when it changes.
    makeMultiChoice(name, labels, choices, initial, windowName, null, null);
  }

  public static void makeMultiChoice(String name, String[] labels, Object[] choices, String initial, String windowName, Object target, String methodName) {
    theInstance.makeMultiChoice(name, labels, choices, initial, windowName, target, methodName);
  }

  /**
   * create a physical button
   */
  public static void makeTriggerButton(String name, Object target, String methodName, Object[] args, Class<?>[] argTypes) {
    makeTriggerButton(name, target, methodName, args, argTypes, DEFAULT_WINDOW);
  }

  public static void makeTriggerButton(String name, Object target, String methodName) {
    // args and argTypes stay null, for a target method that takes no parameters.
    makeTriggerButton(name, target, methodName, null, null, DEFAULT_WINDOW);
  }

  public static void makeTriggerButton(String name, Object target, String methodName, String windowName) {
    makeTriggerButton(name, target, methodName, null, null, windowName);
  }

  public static void makeTriggerButton(String name, Object target, String methodName, Object[] args, Class<?>[] argTypes, String windowName) {
    theInstance.makeTriggerButton(name, target, methodName, args, argTypes, windowName);
  }

  /**
   * returns the trigger button made earlier under this name.
   */
  public static Object getTriggerButton(String name, String windowName) {
    return theInstance.getTriggerButton(name, windowName);
  }

  /**
   * makes a button that calls one method when pressed and another when released.
   */
  public static void makeSpringLoadedButton(String name, Object target, String methodToCallOnClick, String methodToCalledOnRelease, String windowName) {
    theInstance.makeSpringLoadedButton(name, target, methodToCallOnClick, methodToCalledOnRelease, windowName);
  }

  public static boolean monitorBoolean(String name, boolean b) {
    return monitorBoolean(name, b, DEFAULT_WINDOW);
  }

  public static boolean monitorBoolean(String name, boolean b, String windowName) {
    return theInstance.monitorBoolean(name, b, windowName);
  }

  public static void makeBooleanMonitor(String name, Object toMonitorObject, String toMonitorFieldName) {
    makeBooleanMonitor(name, toMonitorObject, toMonitorFieldName, DEFAULT_WINDOW);
  }

  public static void makeBooleanMonitor(String name, Object toMonitorObject, String toMonitorFieldName, String windowName) {
    theInstance.makeBooleanMonitor(name, toMonitorObject, toMonitorFieldName, windowName);
  }

  public static void makeIntMonitor(String name, int min, int max, Object toMonitorObject, String toMonitorFieldName) {
    makeIntMonitor(name, min, max, toMonitorObject, toMonitorFieldName, DEFAULT_WINDOW);
  }

  public static void makeIntMonitor(String name, int min, int max, Object toMonitorObject, String toMonitorFieldName, String windowName) {
    theInstance.makeIntMonitor(name, min, max, toMonitorObject, toMonitorFieldName, windowName);
  }

  public static void makeFloatMonitor(String name, float min, float max, Object toMonitorObject, String toMonitorFieldName) {
    makeFloatMonitor(name, min, max, toMonitorObject, toMonitorFieldName, DEFAULT_WINDOW);
  }

  public static void makeFloatMonitor(String name, float min, float max, Object toMonitorObject, String toMonitorFieldName, String windowName) {
    theInstance.makeFloatMonitor(name, min, max, toMonitorObject, toMonitorFieldName, windowName);
  }

  public static int monitorInt(String name, int min, int max, int i) {
    return monitorInt(name, min, max, i, DEFAULT_WINDOW);
  }

  public static int monitorInt(String name, int min, int max, int i, String windowName) {
    return theInstance.monitorInt(name, min, max, i, windowName);
  }

  public static float monitorFloat(String name, float min, float max, float f) {
    return monitorFloat(name, min, max, f, DEFAULT_WINDOW);
  }

  public static float monitorFloat(String name, float min, float max, float f, String windowName) {
    return theInstance.monitorFloat(name, min, max, f, windowName);
  }

  public static void displayText(String name, String text) {
    displayText(name, text, DEFAULT_WINDOW);
  }

  public static void displayText(String name, String text, String windowName) {
    theInstance.displayText(name, text, windowName);
  }

  public static void displayVec3(String name, Vec3 vec) {
    displayVec3(name, vec, DEFAULT_WINDOW);
  }

  public static void displayVec3(String name, Vec3 vec, String windowName) {
    theInstance.displayVec3(name, vec, windowName);
  }

  public static Object getWidgetRep(String name, String windowName) {
    return theInstance.getWidgetRep(name, windowName);
  }

  public static Object getWindow(String windowName) {
    return theInstance.getWindow(windowName);
  }

}
