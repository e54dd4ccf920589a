package prg.innards.ui.swingwidgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A SwingSlider that goes back to its snap-back value when the mouse lets go of it, like a
 * joystick.
 */
public class SwingSnapbackSlider extends SwingSlider
{
  protected double snapbackValue;

  public SwingSnapbackSlider(String name, double min, double max, double initial, double snapbackValue)
  {
    super(name, min, max, initial);
    this.snapbackValue = snapbackValue;
    slider.addMouseListener(new MouseAdapter()
      { public void mouseReleased(MouseEvent e)
        { setValue(SwingSnapbackSlider.this.snapbackValue); } });
  }
}
