package prg.innards.ui.swingwidgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JCheckBox;

import prg.innards.provider.iBooleanAcceptor;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;
import prg.innards.util.ReflectionTools;

/**
 * A checkbox that reports its state as a boolean or as 1/0, and passes each click to a public
 * boolean-taking method on a listener found by reflection. The uiHappened flag is set after each
 * action event and cleared by every on() read, including evaluate() and provideBoolean().
 * uiHappenedSinceLastEvaluate() therefore tells whether a click came in since the last read. The
 * checkbox is unfocusable unless assumeFocusOnClick() is called.
 */
public class SwingOnOffButton extends JCheckBox implements ActionListener, iFloatProvider, iBooleanProvider, iBooleanAcceptor
{
    protected boolean shouldAssumeFocusOnClick = false;
    Method listenMethod;
    Object listener;

    /**
     * Returns this so the call can be chained onto a constructor.
     */
    public SwingOnOffButton assumeFocusOnClick()
    {
        shouldAssumeFocusOnClick = true;
        setFocusable(true);
        return this;
    }

    public SwingOnOffButton(String name, boolean initialState, Object target, String methodName)
    {
        super(name);
        addActionListener(this);
        setSelected(initialState);
        setFocusable(false);
        SwingWidgetUtils.addToolTipStackTrace(this);

        if (target!=null) setListener(target, methodName);
    }
    public SwingOnOffButton(String name, boolean initialState)
    {
        this(name, initialState, null, null);
    }
    public SwingOnOffButton(String name)
    {
        this(name,false);
    }
    /**
     * Each call goes through on(), so it also clears the uiHappened flag.
     */
    public float evaluate()
    {
        if (on()) return 1;
        return 0;
    }

    /**
     * setSelected fires no ActionEvent, so a programmatic set neither calls the listener nor marks
     * uiHappened.
     */
    public void setState(boolean b)
    {
        setSelected(b);
    }

    public void set(boolean b)
    {
        setState(b);
    }

    public boolean provideBoolean()
    {
        return on();
    }

    public boolean on()
    {
        // Clearing here makes every read consume the pending click flag.
        uiHappened = false;
        return isSelected();
    }

    public void setListener(Object listener, String methodName)
    {
        // Only a public method whose single parameter is a primitive boolean matches. When none is
        // found, any earlier listener is kept.
        Method m = ReflectionTools.getPublicMethodForNameAndParam(listener.getClass(), methodName, Boolean.TYPE);
        if (m != null)
        {
            listenMethod = m;
            this.listener = listener;
        }
        else
        {
            (new Exception("SwingOnOffButtonError - listener method "+methodName+" not found!")).printStackTrace();
        }
   }

    public void actionPerformed(ActionEvent e)
    {
        if (listenMethod!=null)
        {
            try
            {
                // on() clears uiHappened, so the assignment after this block must come later, or a
                // click would leave the flag false.
                listenMethod.invoke(listener, new Boolean(on()));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        uiHappened= true;
    }

    public void grayOut(boolean gray)
    {
        if (gray) setEnabled(false);
        else setEnabled(true);
    }

    public boolean uiHappenedSinceLastEvaluate()
    {
        synchronized(this)
        {
            return uiHappened;
        }
    }
    boolean uiHappened = false;
}
