/*
 * Label that shows a string inside a small empty border (1 pixel top and bottom, 2 left and right)
 * and lets other code read and replace its text through the string-value and iStringAcceptor
 * methods.
 */
package prg.innards.ui.swingwidgets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import prg.innards.provider.iStringAcceptor;

public class SwingTextLabel  extends JLabel implements iStringAcceptor{
      /**
    * Creates a new instance of SwingTextLabel
    */
   public SwingTextLabel(String l)
   {
      super(l);
      setBorder(BorderFactory.createEmptyBorder(1,2,1,2));
      SwingWidgetUtils.addToolTipStackTrace(this);
   }
   public SwingTextLabel(String l, float size)
   {
      super(l);
      setBorder(BorderFactory.createEmptyBorder(1,2,1,2));
      SwingWidgetUtils.addToolTipStackTrace(this);
      // Keeps the current font's family and style and changes only its size to the given value.
      setFont(getFont().deriveFont(size));
   }
   public void setStringValue(String newLabel){setText(newLabel);}
   public String stringValue(){return getText();}
   public void acceptString(String s){setText(s);}
   public void setFontSize(float size){setFont(getFont().deriveFont(size));}
}
