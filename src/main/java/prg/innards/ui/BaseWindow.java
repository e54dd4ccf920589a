package prg.innards.ui;

import java.awt.HeadlessException;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedList;

import javax.swing.JFrame;

import prg.innards.appcore.MenuManager;

/**
 * This is a base class to use in place of plain JFrame-based windows. it adds an external
 * visibility notification system.
 */
public class BaseWindow extends JFrame {
  /**
   * the listeners to be notified when this window's visibility changes.
   */
  protected LinkedList<iCareAboutWindowVisibility> visibilityListeners = new LinkedList<iCareAboutWindowVisibility>();

  /**
   * constructor - calls super and registers the window with the menu manager.
   */
  public BaseWindow (String title) throws HeadlessException {
    super(title);
    // Every BaseWindow is registered with the menu manager as it is built, before it is shown.
    MenuManager.getMenuManager().registerWindowWithMenuManager(this);

    // see when this window opens, closes or is iconified, and let the visibility listeners know.
    super.addWindowListener(new WindowListener() {

      // Open, close, iconify and deiconify all go through one check, which drops repeats.
      public void windowOpened(WindowEvent windowEvent) {
        notifyListenersOfVisibilityChange();
      }

      // Closing is not reported; the check runs on windowClosed instead, once the window is gone.
      public void windowClosing (WindowEvent windowEvent) {
      }

      public void windowClosed (WindowEvent windowEvent) {
        notifyListenersOfVisibilityChange();
      }

      public void windowIconified (WindowEvent windowEvent) {
        notifyListenersOfVisibilityChange();
      }

      public void windowDeiconified (WindowEvent windowEvent) {
        notifyListenersOfVisibilityChange();
      }

      public void windowActivated (WindowEvent windowEvent) {
      }

      public void windowDeactivated (WindowEvent windowEvent) {
      }
    });

  }

  /**
   * somebody wants to know about this window's visibility changing. let's save it.
   */
  public void registerVisibilityListener(iCareAboutWindowVisibility listener) {
    // Each listener is kept only once, compared with equals.
    if (!visibilityListeners.contains(listener)) {
      visibilityListeners.add(listener);
    }
  }

  /**
   * Starts false, so a window that is never shown sends no notice, and the first notice always
   * reports true.
   */
  private boolean lastVisibilityNotify = false;

  /**
   * if the visibility changed since the last notification, tell the listeners.
   */
  protected void notifyListenersOfVisibilityChange() {
    boolean nowVisible = isVisible();

    // setVisible and windowOpened both report the same showing; this comparison keeps listeners to
    // one call per change.
    if (nowVisible != lastVisibilityNotify) {
      lastVisibilityNotify = nowVisible;
      // Listeners run on the calling thread in registration order; registering one from inside a
      // callback would make this LinkedList iterator throw ConcurrentModificationException.
      for (iCareAboutWindowVisibility visibilityListener : visibilityListeners) {
        visibilityListener.windowHasChangedVisibility(this, nowVisible);
      }
    }
  }

  /**
   * something wants to set a window either visible or not. filter it.
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // This is checked after super.setVisible, so isVisible already reports the new state.
    notifyListenersOfVisibilityChange();
  }

  /**
   * some guy that will let us know if a window is now visible or not.
   */
  public static interface iCareAboutWindowVisibility {
    abstract void windowHasChangedVisibility(BaseWindow window, boolean isVisible);
  }

}
