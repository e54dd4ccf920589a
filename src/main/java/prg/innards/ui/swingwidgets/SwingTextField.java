package prg.innards.ui.swingwidgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

import prg.innards.provider.iObjectProvider;
import prg.innards.util.ReflectionTools;

/**
 * underlying implementation of swingTextField widget.<br>
 * Each SwingTextField knows how to turn the text it contains into some object (actually, a string, but...)<br>
 * The style parameter in the constructor determines when that value is extracted.<br>
 */
public class SwingTextField extends JTextField
implements iObjectProvider
{
   static protected class InputStyle
      {
         protected String descriptor;
         public InputStyle(String _descriptor){descriptor = _descriptor;}
         public String toString(){return descriptor;}
      }

   /**
    *  if the style is chat, then the text is taken when the user hits return,
    *  and the field is cleared afterwards.
    */
   public static final InputStyle CHAT = new InputStyle("Chat Style");
   /**
    *  if the style is value always, then a value is always returned, even before and when the user types.<br>
    *  No input validation is performed.
    */
   public static final InputStyle VALID_ALWAYS = new InputStyle("Text Valid Always Style");
   /**
    *  if the style is valid after return, then a value is returned regardless, but it is only updated after the user has hit return
    */
   public static final InputStyle VALID_AFTER_RETURN = new InputStyle("Text Valid After Return Style");

   public static final InputStyle VALID_AFTER_EDITING = new InputStyle("Text Valid After Editing Style");

   /**
    *  this is the last validated text.<br>
    *  A programmatic setText() call may replace it.
    */
   protected String validText;

   protected boolean isListener = false;

   protected InputStyle style;
   protected boolean reportStringOnlyOnce = false;
   protected Method listenMethod = null;
   protected Object listener = null;
   protected boolean notifyListenersOnProgrammaticSet = false;
   protected boolean countProgrammaticTextAsNewInput = true;

   public void setNotifyListenersOnProgrammaticSet(boolean notify) {this.notifyListenersOnProgrammaticSet = notify;}
   public void setCountProgrammaticTextAsNewInput(boolean count) {this.countProgrammaticTextAsNewInput = count;}

   /**
    * Starts with an empty initial text; reportStringOnlyOnce makes evaluate() hand each value out
    * a single time and then report null.
    */
   public SwingTextField(int width, InputStyle _style, boolean reportStringOnlyOnce){this(width, _style, "", reportStringOnlyOnce);}
   public SwingTextField(int width, InputStyle _style, String initial, boolean reportStringOnce)
   {
      super(initial, width);
      style = _style;
      reportStringOnlyOnce = reportStringOnce;
      setEditable(true);
      setBorder(BorderFactory.createEtchedBorder());

      // Both lastAcceptedText and validText begin as the initial text, so evaluate() returns it
      // before any input and validate() has something to fall back to.
      super.setText(initial);
      SwingWidgetUtils.addToolTipStackTrace(this);
      lastAcceptedText = initial;
      validText = initial;

      // VALID_ALWAYS reads the live text in evaluate(), so it needs no return handling; every
      // other style takes its value only when an action event fires.
      if (style != VALID_ALWAYS)
      {
         addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  internalActionHappened();
                  selectAll();
               }
            });

      }
      // Only VALID_AFTER_EDITING also commits on focus loss, so tabbing away counts like pressing
      // return.
      if (style == VALID_AFTER_EDITING){
         addFocusListener(new FocusListener(){
            public void focusGained(FocusEvent e) {
            }
            public void focusLost(FocusEvent e) {
               internalActionHappened();
            }});
      }
   }
   
   /** in some TextFields we can be sure that if something has been entered, it should be allowed,
    * in most we need to see if it can be turned into some object */
   protected void internalActionHappened()
   {
      // Validation runs before the text is stored; validate() may return the previous accepted
      // text to reject the input, and the field then shows that instead.
      String s = getText();
      String validated = validate(s, lastAcceptedText);
      if (!validated.equals(s)) super.setText(validated);
      // validText is read and cleared under the same lock in evaluate(), so a value is never
      // half-updated or lost between commit and read.
      synchronized(this)
      {
         validText = validated;
         lastAcceptedText = validated;
      }
      // Chat style clears the visible field only after the text has been stored, so the entered
      // line is still reported.
      if (style == CHAT) super.setText("");
      // The listener gets the validated text, not the raw typed text.
      if (isListener)
      {
         notifyListener(validated);
      }
   }

   /**
    * even though it would be more logical to make these methods final, or to even return strings,
    * I leave the 'no loss' option open that a subclass may have more exotic 'evaluate' methods.
    */
   public Object evaluate(double time){return evaluate();}  // time irrelevant!

   public String stringValue(){return (String)evaluate();}

   /**
    * gets the appropriately stringify'd value, or NULL if there has been no action.
    */
   public Object evaluate(){
      // Returns null in two cases: reportStringOnlyOnce has already handed out the current value,
      // or no text has been committed since the last read.
      String s;
      if (style == VALID_ALWAYS)
      {
         s = getText();
         if (reportStringOnlyOnce)
         {
            // With VALID_ALWAYS and report-once, unchanged text yields null, so a caller polling
            // each frame sees a string only when it differs from the last one seen.
            if (s!=null && !s.equals(lastReported))
            {
               lastReported = s;
               return s;
            }
            else
            {
               lastReported = s;
               return null;
            }
         }
         else return s;
      }
      else  // else return stored valid text if there is one, then erase it.
      {
         synchronized(this)
         {
            s = validText;
            // Clearing here makes a committed value readable exactly once; the next call returns
            // null until another commit.
            if (reportStringOnlyOnce) validText = null;
         }
         return s;
      }
   }

   public void setStringValue(String newValue){setText(newValue);}
   /**
    * A programmatic set always becomes the new fallback for validate(), but it replaces the
    * reported value only when countProgrammaticTextAsNewInput is set, and reaches the listener
    * only if notifyListenersOnProgrammaticSet is also set.
    */
   public void setText(String s){
      super.setText(s);
      lastAcceptedText = s;
      if (countProgrammaticTextAsNewInput)
      {
         synchronized (this)
         {
            validText = s;
         }
         if (notifyListenersOnProgrammaticSet)
            if (isListener)
               notifyListener(s);
      }
   }


   private String lastAcceptedText;
   // subclasses override validate to check and reformat the input;
   // returning theLastAcceptedText rejects the new text.
   protected String validate(String newText, String theLastAcceptedText)
   {
      return newText;
   }

   protected String lastReported;

   /**
    * the listener is informed when there's a new valid text.
    */
   public void setListener(Object listener, String methodname)
   {
      Method m = ReflectionTools.getPublicMethodForNameAndParam(listener.getClass(), methodname, String.class);
      if (m!=null)
      {
         listenMethod = m;
         this.listener = listener;
         isListener = true;
      }
   }

   protected void notifyListener(String s)
   {
      try{
         listenMethod.invoke(listener, new Object[]{s});
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public void grayOut(boolean b)
   {
      setEditable(!b);
      setEnabled(!b);
   }

   /**
    * Commits the current text as if return had been pressed, running validation and notifying the
    * listener.
    */
   public void sync(){internalActionHappened();}
}
