/*
 * Button that, when clicked, calls a named public method on a given target object by reflection
 * and passes it a stored argument array. Each constructor first calls init, which registers the
 * button as its own action listener, and then setupTarget, which looks up the method by name and
 * parameter types. A failed lookup leaves the method null, so a later click only logs a message
 * instead of throwing.
 */
package prg.innards.ui.swingwidgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.swing.JButton;

import prg.innards.util.log.Log;

/**
 *  does not use the cocoa target-action pattern, etc., rather, targets and methods are passed in as
 *  params <br>
 */
public class SwingTriggerButton extends JButton implements ActionListener
{

   /**
    * Resolved in setupTarget; stays null when the target is null or no matching method was found.
    */
   Method method;
   public Object target;
   /**
    * Passed to every invoke; the array reference is stored as given, so setArguments or later
    * changes to that array affect the calls made by later clicks.
    */
   Object[] arguments;

   public SwingTriggerButton(String text, Object target, String methodName,
                             Object[] arguments, Class[] argumentClasses){

      init(text);
      setupTarget(target, methodName, arguments, argumentClasses);
   }

   /**
    * Empty argument and type arrays bind this button to a public method that takes no arguments.
    */
   public SwingTriggerButton(String text, Object target, String methodName){

      init(text);
      setupTarget(target, methodName, new Object[] {} , new Class[] {} );

   }
   
   /**
    * Undoes the setFocusable(false) from init and returns this so the call can be chained.
    */
   public SwingTriggerButton assumeFocusOnClick() {
      setFocusable(true);
      return this;
   }

   /**
    * Any exception from access or from the invoked method is caught, logged together with the
    * target class and the method's modifiers, and printed, so a failing callback never propagates
    * into the Swing event handling.
    */
   public void actionPerformed(ActionEvent e){
      if (method != null){
         try {
            method.invoke(target, arguments);
         } catch (Exception ex){
            Log.println("failed to execute method \"" +method.getName() + "\" for SwingTriggerButton. class:"+target.getClass()+" public?"+Modifier.isPublic(target.getClass().getModifiers())+" object:"+target+" access is public?"+Modifier.isPublic(method.getModifiers())+" access is private?"+Modifier.isPrivate(method.getModifiers())+" access is protected?"+Modifier.isProtected(method.getModifiers()));
            ex.printStackTrace();
         }
      } else{
         Log.println("You clicked a trigger button that has no method attached.  maybe the method signature is wrong?");
      }
   }

   /**
    * Fires the action without a click; actionPerformed never reads its event, so passing null is
    * fine.
    */
   public void go(){actionPerformed(null);}

   protected void init(String text){
      addActionListener(this);
      setText(text);
      setFocusable(false);
      SwingWidgetUtils.addToolTipStackTrace(this);
   }

   /**
    * getMethod finds only public methods, inherited ones included, whose parameter types exactly
    * match argumentClasses; a null target skips the lookup entirely.
    */
   protected void setupTarget(Object target, String methodName, Object[] arguments, Class[] argumentClasses){
      if (target != null){
         this.target = target;
         this.arguments = arguments;
         try {
            method = target.getClass().getMethod(methodName, argumentClasses);
            method.setAccessible(true);
         } catch (Exception ex){
            Log.println("passed an invalid methodname to CocoaTriggerButton.\n"+
            "There is no method \"" + methodName
            +"\" in \"" + target.getClass().getName() +"\"that takes a these args.");
         }
      }
   }

   public void addMenuItem(String name, Object target, String methodName){
      SwingWidgetUtils.addPopupMenuItem(this, name, target, methodName);
   }

   public void addMenuItem (String name, Object target, String methodName, Object[] arguments, Class<?>[] argumentClasses){
      SwingWidgetUtils.addPopupMenuItem(this, name, target, methodName, arguments, argumentClasses);
   }

   public void setArguments(Object[] arguments){
      this.arguments = arguments;
   }

   public Object[] getArguments(){return arguments;}

}
