/*
 * Provides a button that reports whether it is being held down. It listens to its own model and,
 * on each change of the armed state, reflectively calls the listener's down or up method with
 * itself as the argument. on() reads the armed flag, and evaluate and provideBoolean expose it as
 * 1.0 or 0.0 and as a boolean.
 */
package prg.innards.ui.swingwidgets;

import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;
import prg.innards.util.ReflectionTools;

public class SwingSpringLoadedButton extends JButton implements ChangeListener, iFloatProvider, iBooleanProvider
{
  protected boolean shouldAssumeFocusOnClick = false;

  public SwingSpringLoadedButton assumeFocusOnClick()
  {
    shouldAssumeFocusOnClick = true;
    setFocusable(true);
    return this;
  }

  public SwingSpringLoadedButton(String name, Object target, String dowmMethodName, String upMethodName)
  {
    super(name);
    setFocusable(false);
    SwingWidgetUtils.addToolTipStackTrace(this);
    if (target!=null)
    { setListener(target,dowmMethodName,upMethodName); }
    this.addChangeListener(this);
  }

  public SwingSpringLoadedButton(String name)
  { this(name,null,null,null); }

  protected boolean currentState=false;

  /**
   * Model change events also fire for rollover and other state changes; comparing with
   * currentState makes down and up run only when the armed state actually flips.
   */
  public void stateChanged(ChangeEvent e)
  {
    boolean newState = on();
    if (newState!=currentState)
    {
      if (newState)
      { down(); }
      else
      { up(); }
    }
    currentState = newState;
  }

  public float evaluate()
  {
    if (on())
    { return 1.0f;}
    else
    { return 0.0f; }
  }

  public boolean provideBoolean()
  { return on(); }

  public boolean on()
  {
    // Armed is true while the button is pressed with the pointer over it, so dragging off the
    // button reports up while the mouse is still held.
    return this.getModel().isArmed();
  }

  Method downListenMethod;
  Method upListenMethod;
  Object listener;

  /**
   * Each name is looked up as a public method taking one Object; a name that is not found leaves
   * that callback unset, and the listener is stored only if at least one is found.
   */
  public void setListener(Object listener, String downMethodName, String upMethodName)
  {
    Method m = ReflectionTools.getPublicMethodForNameAndParam(listener.getClass(),downMethodName,Object.class);
    if (m!=null)
    {
      downListenMethod=m;
      this.listener=listener;
    }

    m = ReflectionTools.getPublicMethodForNameAndParam(listener.getClass(),upMethodName,Object.class);
    if (m!=null)
    {
      upListenMethod=m;
      this.listener=listener;
    }
  }

  protected void down()
  {
    if (downListenMethod!=null)
    {
      try
      { downListenMethod.invoke(listener, new Object[] {this}); }
      catch (Exception ex)
      { ex.printStackTrace(); }
    }
  }

  public void up()
  {
    if (upListenMethod!=null)
    {
      try
      { upListenMethod.invoke(listener, new Object[] {this}); }
      catch (Exception ex)
      { ex.printStackTrace(); }
    }
  }

  public void grayOut(boolean gray)
  {
    if (gray)
    { setEnabled(false); }
    else
    { setEnabled(true); }
  }
}
