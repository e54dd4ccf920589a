package prg.innards.ui.swingwidgets;

import java.text.ParseException;

/**
 * Usage example:
 * createView(){
 *
 * 	SwingIntSlider s = new SwingIntSlider("bang",0,100,50,
 * 		this,"setBang");
 * 	return s;
 * }
 *
 * public void setBang(int val)
 * {
 * 	panel.setBang(val); {or whatever}
 * }
 *
 * Same as SwingSlider but formats as an int.
 *
 *
 *
 **/

public class SwingIntSlider extends SwingSlider
{

    /** create a slider without a listener */
    public SwingIntSlider(String name, int min, int max, int initial)
    {
        this(name,min,max,initial,null,null);
    }
    public SwingIntSlider(String name, int min, int max, int initial, Object target, String methodName)
    {
        super(name,min,max,initial,target,methodName);
    }

    protected void initComponents()
    {
        super.initComponents();
        // Zero fraction digits, so the number box shows whole numbers only, e.g. 3.0 as "3".
        numberFormat.setMaximumFractionDigits(0);
    }

    public void setMinMax(double min, double max)
    {
        setMinValue((int)Math.round(min));
        setMaxValue((int)Math.round(max));
    }

    protected void sliderValueChanged()
    {
        synchronized(this)
        {
            // Set under the lock so uiHappened agrees with value for readers that synchronize on
            // this; moves made by setValue are not user input.
            if(!doingProgrammaticSet) uiHappened = true;
            value = slider.getValue();
            val.setText(numberFormat.format(value));
            // Slider moves made by setValue raise doingProgrammaticSet, so only real user drags
            // reach valueChanged here.
            if(!doingProgrammaticSet) valueChanged();
        }
    }
    protected void numBoxValueChanged()
    {
        synchronized(this)
        {
            uiHappened = true;
            try {
                int temp = numberFormat.parse(val.getText()).intValue();

		// Typed values are clamped to the slider range, e.g. 150 with max 100 becomes 100.
		if (temp < slider.getMinimum()) temp = slider.getMinimum();
		else if (temp > slider.getMaximum()) temp = slider.getMaximum();

		// Shows the clamped value in the text box.
		val.setText(numberFormat.format(temp));

		value = temp;
		// Raised around slider.setValue so sliderValueChanged does not call valueChanged a second
		// time; valueChanged is then called once, below.
		doingProgrammaticSet = true;
		slider.setValue((int)value);
		doingProgrammaticSet = false;
		valueChanged();
	    }
	    catch (ParseException e)
	    {
		System.err.println("SwingIntSlider could not parse entry:"+val.getText());
		setValue(value); // format the text the way we want.
	    }

        }
    }
    /** if you are getting this you're doing something funny */
    public int getIntValue()
    {
        return Math.round(evaluate());
    }

   public void setValue(double v)
    {
        setValue((int)Math.round(v));
    }

    public void setValue(int v)
    {
	// Clamps to the slider's current range before the text box, the slider and value are updated,
	// so all three agree.
	if (v < slider.getMinimum()) v = slider.getMinimum();
	else if (v > slider.getMaximum()) v = slider.getMaximum();
	val.setText(numberFormat.format(v));
	doingProgrammaticSet = true;
	slider.setValue(v);
	doingProgrammaticSet = false;
	value = v;
	if (notifyListenersOnProgrammaticSet) valueChanged();
    }
    public int getMinValue()
    {
        return slider.getMinimum();
    }
    public int getMaxValue()
    {
        return  slider.getMaximum();
    }

    protected void setMinValue(int min)
    {
        minvalue = min;
        slider.setMinimum(min);
    }
    protected void setMaxValue(int max)
    {
        maxvalue = max;
        slider.setMaximum(max);
    }
    public void set(float val)
    {
    	setValue(Math.round(val));
    }
}
