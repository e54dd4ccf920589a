/*
 * Builds a group of toggle buttons, one per label, in a ButtonGroup so that at most one is
 * selected. Each label maps to a value taken from objects, or to the label itself when objects is
 * null. A click stores that value and passes it to a target method found by reflection. The lookup
 * tries a parameter of the array's component type first, then Object, then String. Buttons are
 * laid out through addView and addViewToRight, with a new row every columns buttons.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

import prg.innards.provider.iObjectAcceptor;
import prg.innards.provider.iObjectProvider;
import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

public class SwingRadioButtons extends SwingBox implements iObjectProvider, iObjectAcceptor
{
    protected ButtonGroup buttonGroup;



    /**
     * Stays null until initialChoice matches a label or a button is selected.
     */
    protected Object selectedObject;
    protected int numButtons;
    protected Object[] objects;
    protected String[] labels;
    /**
     * Both maps are keyed by label. With duplicate labels the later entry overwrites the earlier
     * one, so either button resolves to the last object.
     */
    protected HashMap<String, AbstractButton> buttonMap = new HashMap<String, AbstractButton>();
    protected HashMap<String, Object> objectMap = new HashMap<String, Object>();
    protected Method method= null;
    protected Object target = null;
    /**
     * True when the String lookup was reached. The value passed is then selectedObject.toString().
     */
    protected boolean sendAsString = false;

    /**
     * When false, selectButton changes the selection without invoking the target method.
     */
    boolean notifyListenersOnProgramaticSet = true;
    public void setNotifyListenersOnProgramaticSet(boolean notify)
    {
        notifyListenersOnProgramaticSet = notify;
    }

    public SwingRadioButtons(String name, String[] labels, Object[] objects,
        String initialChoice)
    {
        // Using labels.length as the column count puts every button in one row.
        this(name, labels,objects,initialChoice,null,null,labels.length);
    }

    public SwingRadioButtons(String name, String[] labels, Object[] objects,
        String initialChoice, int columns)
    {
        this(name, labels,objects,initialChoice,null,null,columns);
    }

    public SwingRadioButtons(String name, String[] labels, Object[] objects,
        String initialChoice, Object target, String methodName)
    {
        this(name, labels,objects,initialChoice,target,methodName,labels.length);
    }
    public SwingRadioButtons(String name, String[] labels, Object[] objects,
        String initialChoice, Object target, String methodName, int columns)
    {
        this(name, labels,objects,initialChoice,target,methodName,columns,0);
    }

    /**
     * A fontSize of 0 keeps the buttons' default font.
     */
    public SwingRadioButtons(String name, String[] labels, Object[] objects,
        String initialChoice, Object target, String methodName, int columns, int fontSize)
    {
        super(name);

        if (target!=null)
        {
            this.target = target;
            // see if we're using objects
            Class arrayType = null;
            if (objects!=null)
            {
		// For example, an Integer[] array makes the first lookup search for a method taking an
		// Integer.
		arrayType=objects.getClass().getComponentType();
                method = ReflectionTools.getPublicMethodForNameAndParam(target.getClass(),
                    methodName, arrayType); //get the component type
            }
            if (method==null)
            {
            method = ReflectionTools.getPublicMethodForNameAndParam(target.getClass(),
                    methodName, Object.class); // use object
            }
            if (method == null)
            {
                // use a string
                method = ReflectionTools.getPublicMethodForNameAndParam(target.getClass(),
                        methodName, String.class);
                sendAsString = true;
            }
            if (method==null)
            {
                // Construction continues without a callback; a later click only logs that the
                // callback is missing.
                Log.println("passed an invalid methodname to SwingRadioButtons.\nThere is no method with args Object or String or classtype of array ("+arrayType+")\""+
                    methodName+"\" in \"" + target.getClass().getName()+"\".");

            }

            // A public method of an anonymous class still sits in a non-public class, so without
            // setAccessible the reflective invoke would throw IllegalAccessException.
            if (method!=null && target.getClass().isAnonymousClass())
                method.setAccessible(true);
        }

        if (objects==null) this.objects = labels;
        else this.objects = objects;
        this.labels = labels;
        // objects must have at least as many entries as labels; otherwise the indexing in the loop
        // below throws.
        numButtons = labels.length;

        buttonGroup = new ButtonGroup();
        int i;

        Dimension maxSize = new Dimension(0,0);
        for (i = 0; i < numButtons; i++)
        {
            AbstractButton button = new JToggleButton(this.labels[i]);
            // The label doubles as the action command, which buttonClicked uses as its map key.
            button.setActionCommand(this.labels[i]);
            button.setFocusable(false);
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    buttonClicked(e.getActionCommand());
                }
            });
            // The initial selection only sets selectedObject and never calls the target method.
            if (this.labels[i].equals(initialChoice))
            {
                button.setSelected(true);
                selectedObject = this.objects[i];
            }
            buttonGroup.add(button);
            buttonMap.put(this.labels[i], button);
            objectMap.put(this.labels[i], this.objects[i]);
            if (fontSize!=0)
                button.setFont(button.getFont().deriveFont((float)fontSize));
            // Keeps the whole preferred size of the widest button, so its height is used as well.
            if (button.getPreferredSize().width>maxSize.width)
                maxSize = button.getPreferredSize();
        }
        for (i = 0; i < numButtons; i++)
        {
            // Every button gets the widest width and that button's height minus 8 pixels.
            buttonMap.get(this.labels[i]).setPreferredSize(new Dimension(maxSize.width,maxSize.height-8));
            // With 5 labels and 2 columns the rows are [0,1], [2,3], [4]. A columns value of 0
            // would throw ArithmeticException here.
            if (i%columns==0)
                addView(buttonMap.get(this.labels[i]));
            else
                addViewToRight(buttonMap.get(this.labels[i]));
        }
    }
    protected void buttonClicked(String buttonLabel)
    {
        synchronized(this)
        {
            // The value is null for a label that is not in the map.
            selectedObject = objectMap.get(buttonLabel);

            if (method!=null)
            {
                try
                {
                    method.invoke(target,sendAsString ? selectedObject.toString() : selectedObject);
                }
                catch (Exception ex)
                {
                    Log.println("failed to execute method \""+
                        method.getName()+"\" for SwingRadioButtons.");
                    ex.printStackTrace();
                }
            }
            else if (target!=null)
            {
                Log.println("Error, SwingRadioButtons was passed a target (listener) but we failed to init the callback");
            }
        }

    }

    /**
     * Only a String is accepted, and it is treated as a button label.
     */
    public void set(Object o)
    {
        if (o instanceof String) selectButton((String)o);
        else throw new IllegalArgumentException("I only can use strings");
    }

    public void selectButton(String button)
    {
        if (buttonMap.containsKey(button))
        {
            // Selecting inside the ButtonGroup deselects the others but fires no action listener,
            // so the callback only runs through the explicit buttonClicked call.
            buttonMap.get(button).setSelected(true);
            if (notifyListenersOnProgramaticSet) buttonClicked(button);
            else selectedObject = objectMap.get(button);
        }
        else Log.println("someone tried to select button \""+button+"\" progamatically, but there is no such button here");
    }
        public void selectButton(int which)
        {
            // Indexes follow label order, so 0 selects the first label.
            if (which >=0 && which < labels.length){
            buttonMap.get(labels[which]).setSelected(true);
            if (notifyListenersOnProgramaticSet) buttonClicked(labels[which]);
            else selectedObject = objectMap.get(labels[which]);
            }
            else Log.println("someone tried to select button "+which+" progamatically, but there is no such button here");
          }


        public Object evaluate()
        {
            // Reads under the same lock that buttonClicked holds while writing selectedObject.
            synchronized(this)
            {
                return selectedObject;
            }
        }

        public void grayOut(boolean gray)
        {
            for (AbstractButton button : buttonMap.values())
            {
                button.setEnabled(!gray);
            }
        }
    }
