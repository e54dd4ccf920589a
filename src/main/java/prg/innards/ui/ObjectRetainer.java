package prg.innards.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;

import prg.innards.util.log.Log;

/**
 * a class that memory manages stuff for windows, keeping objects alive as long as their window wants them.
 */
public class ObjectRetainer {

  /**
   * Maps each window to the Set of objects it retains, and each object back to its one window;
   * these strong references are what keep the objects alive.
   */
  private HashMap windowsToObjectSet = null;
  private HashMap objectToWindow = null;

  private boolean registered = false;

  private static ObjectRetainer instance = null;

  public static ObjectRetainer getRetainer () {
    // Made on the first call; every caller shares this one instance.
    if (instance == null) {
      instance = new ObjectRetainer();
    }
    return instance;
  }

  private ObjectRetainer () {
    windowsToObjectSet = new HashMap();
    objectToWindow = new HashMap();
  }

  /**
   * let it know about an object we wanna keep around, given a window we wanna know about.
   * keeps track of each window's children objects in the windowsToObjectSet hashmap - each window has a HashSet that
   * keeps its objects,
   * and remembers what window associates to the object.
   *
   * @param o the object we want to keep around, even though nobody else is keeping it
   */
  public void retainReferenceToObjectUntilWindowCloses (Object o, JFrame window) {
    // Only logs on the first call; the flag has no other use here.
    if (!registered) {
      Log.println("registering");
      registered = true;
    }

    Set set = (Set) windowsToObjectSet.get(window);
    if (set == null) {
      windowsToObjectSet.put(window, set = new HashSet());
      // once the window is disposed, its objects are let go
      window.addWindowListener(new WindowAdapter() {
        public void windowClosed (WindowEvent e) {
          handleWindowClose(e.getWindow());
        }
      });
    }

    set.add(o);

    // remove the object from the set of whatever window the object used to belong to
    Object oldWindow = objectToWindow.put(o, window);

    // put returned the object's previous window; removing the object from that window's set keeps
    // it in only one window's set.
    if (oldWindow != null && oldWindow != window) {
      ((Set) windowsToObjectSet.get(oldWindow)).remove(o);
    }

  }

  /**
   * stop retaining every object of the window o, and the window itself.
   */
  public void handleWindowClose (Object o) {
    Set set = (Set) windowsToObjectSet.remove(o);
    if (set != null) {
      objectToWindow.keySet().removeAll(set);
    }
  }

  /**
   * stop retaining the object, so it can be garbage collected.
   */
  public void allowGC (Object o) {
    // An object that was never retained gives a null key, which finds no set, so the call does
    // nothing.
    Set set = (Set) windowsToObjectSet.get(objectToWindow.remove(o)); // this gets the HashSet bound to the window the object was connected to
    if (set != null) {
      set.remove(o);//take the object away, link from window to object.
    }
  }

  /**
   * loop over the retained objects of every window whose title is the given name, returning the first SwingWindow found
   */
  public SwingWindow getWindowNamed(String name) {
    // HashMap order is unspecified, so when several windows share a title, any of them may be the
    // one returned.
    Iterator windowIterator = windowsToObjectSet.keySet().iterator();

    while (windowIterator.hasNext()) {
      JFrame window = (JFrame) windowIterator.next();
      if (window.getTitle() != null && window.getTitle().equals(name)) {
        // find the swingwindow if we can
        Set objects = (Set) windowsToObjectSet.get(window);
        Iterator objectIterator = objects.iterator();
        while (objectIterator.hasNext()) {
          Object o = objectIterator.next();
          if (o instanceof SwingWindow) {
            return (SwingWindow) o;
          }
        }
      }

    }

    // Null when no window has this title or none of its retained objects is a SwingWindow.
    return null;
  }


}
