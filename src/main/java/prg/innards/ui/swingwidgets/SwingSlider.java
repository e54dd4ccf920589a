/*
 * Provides a labeled horizontal slider paired with a numeric text field, both editing one double
 * value clamped to minvalue and maxvalue. The slider works on integer positions from 0 to
 * SLIDER_RESOLUTION, which internalSetSliderValue and internalGetSliderValue map linearly onto the
 * range. A user edit in either widget updates value, syncs the other widget, sets uiHappened and
 * calls valueChanged, which reflectively invokes the target method chosen by setTarget.
 * doingProgrammaticSet stops the slider's change listener from treating the code's own slider
 * moves as user input. evaluate and floatValue return the value and clear uiHappened, so a poller
 * can tell whether the user changed it.
 */
package prg.innards.ui.swingwidgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import prg.innards.provider.iFloatAcceptor;
import prg.innards.provider.iFloatProvider;
import prg.innards.util.log.Log;

public class SwingSlider extends JPanel implements iFloatProvider, iFloatAcceptor
{
  /**
   * Slider positions per full range; with a range of 0 to 2 one position is 0.0002.
   */
  final protected static int SLIDER_RESOLUTION = 10000;

  protected JSlider slider;
  protected JTextField val;
  protected Object target = null;
  protected Method method = null;
  protected boolean useFloat = false;
  protected String name;
  protected NumberFormat numberFormat;
  protected String type;
  /**
   * Set by user edits in either widget and cleared by evaluate.
   */
  protected boolean uiHappened = false;

  protected double value;
  protected double minvalue;
  protected double maxvalue;

  protected int theTag;

  public SwingSlider(String name, double min, double max, double initial)
  { this(name,min,max,initial,null,null); }

  public SwingSlider(String name, double min, double max, double initial, Object target, String methodName)
  {
    this.name = name;

    doingProgrammaticSet = true;
    initComponents();
    // Limits are set before the value because minvalue and maxvalue start at 0, which would
    // otherwise clamp the initial value to 0.
    setMinMax(min, max);
    setValue(initial);
    doingProgrammaticSet = false;

    // The target is attached last, so the valueChanged call inside the initial setValue finds no
    // method and invokes nothing.
    setTarget(target,methodName);
  }

  public SwingSlider assumeFocusOnClick()
  {
    slider.setFocusable(true);
    return this;
  }

  protected void initComponents()
  {
    numberFormat = NumberFormat.getInstance();
    numberFormat.setMaximumFractionDigits(5);

    setLayout(new BoxLayout(this,BoxLayout.X_AXIS));

    JLabel titleLabel = new JLabel(name);
    add(titleLabel);
    // The panel is fixed at the label's width plus 265 pixels and 30 pixels high, for the slider
    // and the five-column field.
    setPreferredSize(new Dimension((int)titleLabel.getPreferredSize().getWidth()+265,30));
    setMaximumSize(new Dimension((int)titleLabel.getPreferredSize().getWidth()+265,30));

    slider = new JSlider(0,SLIDER_RESOLUTION);
    add(slider);
    slider.setPreferredSize(new Dimension(150,20));
    slider.addChangeListener(new ChangeListener()
      { public void stateChanged(ChangeEvent e)
        { sliderStateChanged(e); } });
    // The slider does not take focus on click unless assumeFocusOnClick is called.
    slider.setFocusable(false);
    SwingWidgetUtils.addToolTipStackTrace(slider,this);
    SwingWidgetUtils.addPopupMenuItem(slider,"Set Limits...",this,"showLimitsDialog");

    val = new JTextField(5);
    add(val);
    val.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent evt)
        { valActionPerformed(evt); } });

    // custom tweaking for slider widget
    Border b = BorderFactory.createEmptyBorder(2,2,2,2);
    setBorder(b);
  }

  /**
   * Looks up a one-argument method by name, trying Double, then double, then Float, then float;
   * the first found wins, and the float variants set useFloat so valueChanged boxes a Float. A
   * null target changes nothing.
   */
  public void setTarget(Object target, String methodName)
  {
    if (target!=null)
    {
      useFloat = false;
      this.target = target;
      try
      {
        try
        {
          method = target.getClass().getMethod(methodName,new Class[] {Double.class});
        }
        catch(Exception ex)
        {
          try
          {
            method = target.getClass().getMethod(methodName,new Class[] {double.class});
          }
          catch(Exception ex2)
          {
            useFloat = true;
            try
            {
              method = target.getClass().getMethod(methodName,new Class[] {Float.class});
            }
            catch(Exception ex3)
            {
              method = target.getClass().getMethod(methodName,new Class[] {float.class});
            }
          }
        }
      }
      catch(Exception ex)
      {
        Log.println("passed an invalid methodname to SwingSlider.\n"+
                            "There is no method \""+methodName+"\" in \""+target.getClass().getName()+"\".");
      }
    }
  }

  protected boolean doingProgrammaticSet = false;
  protected boolean notifyListenersOnProgrammaticSet = true;

  public void setNotifyListenersOnProgrammaticSet(boolean notify)
  { notifyListenersOnProgrammaticSet = notify; }

  /**
   * Opens a non-modal dialog prefilled with the current limits; OK, or Enter through the default
   * button, applies them.
   */
  public void showLimitsDialog()
  {
    final JTextField minField = new JTextField(4);
    minField.setText(""+minvalue);

    final JTextField maxField = new JTextField(4);
    maxField.setText(""+maxvalue);

    final JDialog dialog = new JDialog();
    dialog.setTitle("Enter new Slider Min Max Values");
    dialog.setModal(false);
    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent evt)
        { acceptDialogInput(minField.getText(), maxField.getText()); dialog.dispose(); } } );

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent evt)
        { dialog.dispose(); } } );

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(cancelButton);
    buttonPanel.add(okButton);

    JPanel valuePanel = new JPanel();
    valuePanel.add(new JLabel("Min: "));
    valuePanel.add(minField);
    valuePanel.add(new JLabel("Max: "));
    valuePanel.add(maxField);

    dialog.getContentPane().add(valuePanel,BorderLayout.CENTER);
    dialog.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
    dialog.setSize(220,120);
    dialog.getRootPane().setDefaultButton(okButton);

    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  private void acceptDialogInput(String min, String max)
  {
    setMinMax(Double.parseDouble(min), Double.parseDouble(max) );
    // Re-applying the current value clamps it into the new limits and repositions the slider; a
    // value of 8 with a new maximum of 5 becomes 5.
    setValue(value);
  }


  public void setMinMax(double min, double max)
  {
    setMinValue(min);
    setMaxValue(max);
  }


  protected void valActionPerformed(ActionEvent e)
  { numBoxValueChanged(); }

  protected void sliderStateChanged(ChangeEvent e)
  { sliderValueChanged(); }

  protected void sliderValueChanged()
  {
    synchronized(this)
    {
      // Slider moves made by internalSetSliderValue arrive here with the flag set and are ignored.
      if (!doingProgrammaticSet)
      {
        uiHappened = true;

        value = internalGetSliderValue();
        val.setText(  numberFormat.format(value));
        valueChanged();
      }
    }
  }

  protected void numBoxValueChanged()
  {
    synchronized(this)
    {
      uiHappened = true;

      try
      {
        // Parsing uses the locale's number format; with limits 0 to 1, typing 3 clamps to 1 and
        // the field is rewritten to show 1.
        double temp = (numberFormat.parse(val.getText())).doubleValue();

        if (temp<minvalue)
        { temp=minvalue; }
        else
        if (temp>maxvalue)
        { temp=maxvalue; }

        value = temp;
        val.setText( numberFormat.format(value));
        // The flag keeps the slider move from re-entering sliderValueChanged and notifying the
        // target twice.
        doingProgrammaticSet = true;
        internalSetSliderValue(value);
        doingProgrammaticSet = false;
        valueChanged();
      }
      catch (ParseException e)
      {
        System.err.println("SwingSlider could not parse entry:" + val.getText());
        // On a parse failure, restores the text box to the last good value, focused as it is.
        setValue(value);
        val.setText(numberFormat.format(value));
      }
    }
  }

  /**
   * Programmatic set: clamps to the limits, moves the slider without counting as user input, and
   * notifies the target only when notifyListenersOnProgrammaticSet is true; uiHappened is left
   * unchanged.
   */
  public void setValue(double v)
  {
    if (v<minvalue)
    { v=minvalue; }
    else
    if (v>maxvalue)
    { v=maxvalue; }

    value = v;

    doingProgrammaticSet = true;
    internalSetSliderValue(value);
    doingProgrammaticSet = false;
    // Text the user is currently editing is not overwritten.
    if (!val.isFocusOwner())
    { val.setText(numberFormat.format(value)); }

    if (notifyListenersOnProgrammaticSet)
    { valueChanged(); }
  }

  public int tag()
  {
    return theTag;
  }

  public void setTag(int tag)
  {
    this.theTag = tag;
  }

  protected void setMinValue(double min)
  {
    minvalue=min;
  }

  protected void setMaxValue(double max)
  {
    maxvalue=max;
  }


  protected void internalSetSliderValue(double val)
  {
    double range = maxvalue-minvalue;

    // A range below the threshold, including a maximum below the minimum, puts the slider at
    // position 0 and avoids dividing by zero.
    if (range < 0.00000001f) // (i.e. min==max, so we have to be at 0th position.)
    { slider.setValue(0); }
    else
    {
      // With limits 0 to 2, a value of 0.5 gives portion 0.25 and slider position 2500.
      double portion = (val - minvalue)/range;
      slider.setValue((int)(portion*SLIDER_RESOLUTION));
    }
  }

  protected double internalGetSliderValue()
  {
    double range = maxvalue-minvalue;

    double portion = slider.getValue()/((double)SLIDER_RESOLUTION);

    // Inverse of internalSetSliderValue: position 2500 of 10000 with limits 0 to 2 gives 0.5; when
    // the limits are equal the result is always the minimum.
    return minvalue+(portion*range);
  }

  public void grayOut(boolean gray)
  {
    if (gray)
    {
      val.setEnabled(false);
      val.setEditable(false);
      slider.setEnabled(false);
    }
    else
    {
      val.setEnabled(true);
      val.setEditable(true);
      slider.setEnabled(true);
    }
  }

  /**
   * Synchronized with the UI handlers, so reading the value and clearing uiHappened happen
   * together.
   */
  public float evaluate()
  {
    synchronized(this)
    {
      this.uiHappened = false;

      return (float)value;
    }
  }

  public boolean uiHappenedSinceLastEvaluate()
  {
    synchronized(this)
    {
      return this.uiHappened;
    }
  }

  protected void valueChanged()
  {
    if (method!=null)
    {
      try
      {
        // Turns off Java language access checks for this call, so the invocation is not refused
        // because the target's class is not public.
        method.setAccessible(true);

        if (useFloat)
        {
          method.invoke(target,new Object[] { new Float(value) });
        }
        else
        {
          method.invoke(target,new Object[] { new Double(value) });
        }
      }
      catch (Exception ex)
      {
        Log.println("failed to execute method " + "\"" +
                            method.getName() + "\" for SwingSlider.");
        ex.printStackTrace();
      }
    }
  }

  public void set(float val)
  { setValue(val); }

  public void addMenuItem(String name, Object target, String methodName)
  {
    SwingWidgetUtils.addPopupMenuItem(slider,name,target,methodName);
  }


  public void addMenuItem(String name, Object target, String methodName, Object []arguments, Class<?> []argumentClasses)
  {
    SwingWidgetUtils.addPopupMenuItem(slider,name,target,methodName,arguments,argumentClasses);
  }

  public void setFloatValue(float val)
  {
    setValue(val);
  }

  public float floatValue()
  {
    return evaluate();
  }
}
