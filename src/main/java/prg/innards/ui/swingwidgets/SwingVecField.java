/*
 * Text field for a vector of floats written as "(x, y, z)", accepted only when Return is pressed.
 * Each setValue overload formats a vector into that text, and validate reparses typed text, checks
 * its count against numDimensions (-1 allows any count) and either rewrites it in canonical form
 * or restores the last accepted text. The constructors hook valueChanged into the base field's
 * string listener and, through setListener, pick a converter so each accepted text reaches the
 * caller's method as a Vec3, Vec2, float[], List or Vec. The getters parse the last accepted text,
 * not the text currently being typed.
 */
package prg.innards.ui.swingwidgets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iStringAcceptor;
import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

public class SwingVecField extends SwingTextField {

   /**
    * Required number of elements; -1 means any count, as the checks in the setters, getVec3,
    * getVec2 and validate treat it.
    */
   protected int numDimensions;

   /**
    * The caller's method and the object it is invoked on, both filled in by setListener.
    */
   private Method listenerMethod;
   private Object listenerTarget;

   /**
    * Order matters: setValue runs before any listener exists, so the initial text notifies no one;
    * setValue throws if numDimensions is neither 3 nor -1. Then the caller's method is resolved,
    * and finally the base setListener makes the field call valueChanged with each validated text.
    */
   public SwingVecField (int numDimensions, int fieldWidth, Vec3 initial, Object target, String methodName){
      super(fieldWidth, SwingTextField.VALID_AFTER_RETURN, false);
      this.numDimensions = numDimensions;
      setValue(initial);
      setListener(target, methodName);
      super.setListener(this, "valueChanged");
   }
   /**
    * Null target and method make setListener return at once, so no converter exists and
    * valueChanged does nothing.
    */
   public SwingVecField(int numDimensions, int fieldWidth, Vec3 initial){this(numDimensions, fieldWidth, initial, null, null);}

   public SwingVecField (int numDimensions, int fieldWidth, Vec2 initial, Object target, String methodName){
      super(fieldWidth, SwingTextField.VALID_AFTER_RETURN, false);
      this.numDimensions = numDimensions;
      setValue(initial);
      setListener(target, methodName);
      super.setListener(this, "valueChanged");
   }
   public SwingVecField(int numDimensions, int fieldWidth, Vec2 initial){this(numDimensions, fieldWidth, initial, null, null);}

   public SwingVecField (int numDimensions, int fieldWidth, List initial, Object target, String methodName){
      super(fieldWidth, SwingTextField.VALID_AFTER_RETURN, false);
      this.numDimensions = numDimensions;
      setValue(initial);
      setListener(target, methodName);
      super.setListener(this, "valueChanged");
   }
   public SwingVecField(int numDimensions, int fieldWidth, List initial){this(numDimensions, fieldWidth, initial, null, null);}

   public SwingVecField (int numDimensions, int fieldWidth, float[] initial, Object target, String methodName){
      super(fieldWidth, SwingTextField.VALID_AFTER_RETURN, false);
      this.numDimensions = numDimensions;
      setValue(initial);
      setListener(target, methodName);
      super.setListener(this, "valueChanged");
   }
   public SwingVecField(int numDimensions, int fieldWidth, float[] initial){this(numDimensions, fieldWidth, initial, null, null);}

   public SwingVecField (int numDimensions, int fieldWidth, Vec initial, Object target, String methodName){
      super(fieldWidth, SwingTextField.VALID_AFTER_RETURN, false);
      this.numDimensions = numDimensions;
      setValue(initial);
      setListener(target, methodName);
      super.setListener(this, "valueChanged");
   }
   public SwingVecField(int numDimensions, int fieldWidth, Vec initial){this(numDimensions, fieldWidth, initial, null, null);}

   /**
    * Drops parentheses, brackets, spaces, commas and tabs as delimiters, so "(1.0, 2.0)" and "1 2"
    * both yield exactly two number tokens.
    */
   protected StringTokenizer getTokenizer(String s){
      StringTokenizer tokenizer = new StringTokenizer(s, "()[] ,\t[]", false);
      return tokenizer;
   }

   /**
    * Converter built by setListener; stays null when no listener was given.
    */
   iStringAcceptor stringToVec;

   /**
    * Invoked reflectively by the base field after each accepted Return. The converters ignore s
    * and re-read the stored text through a getter, which holds the same validated string.
    */
   public void valueChanged(String s){
      if (stringToVec != null)
         stringToVec.acceptString(s);
   }

   /**
    * Overrides the base setListener, so the caller's method is resolved here. Signatures are tried
    * in order: Vec3 when numDimensions is 3, Vec2 when it is 2, then float[], List and Vec for any
    * dimension. The first public single-parameter match wins and decides which getter later feeds
    * it; if none matches, an IllegalArgumentException is thrown.
    */
   public void setListener(Object target, String methodName){
      // Only the case where both are null counts as no listener.
      if ((target == null) && (methodName == null)) return;
      // Every block is guarded by listenerMethod being null, so once one lookup succeeds the later
      // ones are skipped and its converter is kept.
      if ((numDimensions == 3) && (listenerMethod == null)){
         listenerMethod = ReflectionTools.getPublicMethodForNameAndParam(target.getClass(), methodName, Vec3.class);
         stringToVec = new iStringAcceptor(){
               public void acceptString(String s){
                  try {
                     listenerMethod.invoke(listenerTarget, getVec3());
                  } catch (Exception e){
                     e.printStackTrace();
                  }
               }
            };
      }
      if ((numDimensions == 2) && (listenerMethod == null)){
         listenerMethod = ReflectionTools.getPublicMethodForNameAndParam(target.getClass(), methodName, Vec2.class);
         stringToVec = new iStringAcceptor(){
               public void acceptString(String s){
                  try {
                     listenerMethod.invoke(listenerTarget, getVec2());
                  } catch (Exception e){
                     e.printStackTrace();
                  }
               }
            };
      }
      // Example: a 3-dimensional field whose target only has a float[] parameter fails the Vec3
      // lookup, skips the Vec2 block and matches here.
      if (listenerMethod == null){
         listenerMethod = ReflectionTools.getPublicMethodForNameAndParam(target.getClass(), methodName,
         (new float[] {} ).getClass());
         stringToVec = new iStringAcceptor(){
               public void acceptString(String s){
                  try {
                     // Wrapping the array in Object[] makes invoke receive it as the single
                     // argument.
                     listenerMethod.invoke(listenerTarget, new Object[] {getFloatArray() });
                  } catch (Exception e){
                     e.printStackTrace();
                  }
               }
            };
      }
      if (listenerMethod == null){
         listenerMethod = ReflectionTools.getPublicMethodForNameAndParam(target.getClass(), methodName, List.class);
         stringToVec = new iStringAcceptor(){
               public void acceptString(String s){
                  try {
                     listenerMethod.invoke(listenerTarget, getList());
                  } catch (Exception e){
                     e.printStackTrace();
                  }
               }
            };
      }
      if (listenerMethod == null){
         listenerMethod = ReflectionTools.getPublicMethodForNameAndParam(target.getClass(), methodName, Vec.class);
         stringToVec = new iStringAcceptor(){
               public void acceptString(String s){
                  try {
                     listenerMethod.invoke(listenerTarget, getVec());
                  } catch (Exception e){
                     e.printStackTrace();
                  }
               }
            };
      }

      // Reached only when every signature lookup came back null.
      if (listenerMethod == null)
         throw new IllegalArgumentException("Cannot find method \"" + methodName +
      "\" in class \"" + target.getClass() + "\"");
      // Stored only after a match was found; every converter invokes on this object.
      listenerTarget = target;
   }

   /**
    * Goes through the base setText, which skips validate, records the text as last accepted and,
    * by default, as the value the getters read; it notifies listeners only when
    * notifyListenersOnProgrammaticSet is on.
    */
   public void setValue(Vec3 v){

      if (numDimensions == 3 || numDimensions == -1){
         String s = "(" + v.getX() + ", " + v.getY() + ", " + v.getZ() + ")";
         super.setText(s);
      } else{
         throw new IllegalArgumentException("Cannot set vecfield to Vec3, it's dimension is " + numDimensions);
      }
   }

   public Vec3 getVec3(){
      // Reads the base field's stored value, which is the last accepted text.
      StringTokenizer t = getTokenizer((String)super.evaluate());
      // A fixed dimension of 3 passes at once; -1 passes only with exactly three tokens; any other
      // dimension throws.
      if (numDimensions != 3){
         if (numDimensions == -1 && t.countTokens() != 3)
            throw new IllegalArgumentException("Cannot get vecfield as Vec3, it's of arbitrary dimensionality and currently has " + t.countTokens() + " nums");
         else if (numDimensions != -1)
            throw new IllegalArgumentException("Cannot get vecfield as Vec3, it's dimension is " + numDimensions);
      }

      // Example: "(1.0, 2.0, 3.0)" gives Vec3(1, 2, 3); a non-numeric token throws
      // NumberFormatException.
      Vec3 v = new Vec3(Float.parseFloat(t.nextToken()),  //kludge
      Float.parseFloat(t.nextToken()),
      Float.parseFloat(t.nextToken()));
      return v;
   }

   /**
    * Writes "(x, y)" when the dimension is 2 or -1, otherwise throws.
    */
   public void setValue(Vec2 v){
      if (numDimensions == 2 || numDimensions == -1){
         String s = "(" + v.getX() + ", " + v.getY() + ")";
         super.setText(s);
      } else{
         throw new IllegalArgumentException("Cannot set vecfield to Vec2, it's dimension is " + numDimensions);
      }
   }

   /**
    * Same checks as getVec3, but for a count of 2.
    */
   public Vec2 getVec2(){
      StringTokenizer t = getTokenizer((String)super.evaluate());
      if (numDimensions != 2){
         if (numDimensions == -1 && t.countTokens() != 2)
            throw new IllegalArgumentException("Cannot get vecfield as Vec2, it's of arbitrary dimensionality and currently has " + t.countTokens() + " nums");
         else if (numDimensions != -1)
            throw new IllegalArgumentException("Cannot get vecfield as Vec2, it's dimension is " + numDimensions);
      }
      Vec2 v = new Vec2(Float.parseFloat(t.nextToken()),  //kludge
      Float.parseFloat(t.nextToken()));
      return v;
   }

   /**
    * Each element must be a Number and is written as its float value, so the list [1, 2] becomes
    * "(1.0, 2.0)".
    */
   public void setValue(List l){
      if (numDimensions != l.size() && numDimensions != -1)
         throw new IllegalArgumentException("Cannot set vecfield to list of size " + l.size() + ", it's dimension is " + numDimensions);
      Iterator ii = l.iterator();
      String s = "(";
      boolean first = true;
      while (ii.hasNext()){
         if (!first) s+= ", ";
         s += ((Number)ii.next()).floatValue();
         first = false;
      }
      s += ")";
      super.setText(s);
   }

   /**
    * Returns one Float per token without checking numDimensions; a non-numeric token throws
    * NumberFormatException.
    */
   public List getList(){
      StringTokenizer t = getTokenizer((String)super.evaluate());
      List l = new ArrayList();
      while (t.hasMoreTokens()) l.add(new Float(t.nextToken()));
      return l;
   }

   /**
    * The size must equal numDimensions unless that is -1; elements are appended in index order.
    */
   public void setValue(Vec v){
      if (numDimensions != v.size() && numDimensions != -1)
         throw new IllegalArgumentException("Cannot set vec field to Vec of size " + v.size() + ", it's dimension is " + numDimensions);
      String s = "(";
      boolean first = true;
      for (int i=0; i < v.size(); i++){
         if (!first) s+= ", ";
         s += v.get(i);
         first = false;
      }
      s += ")";
      super.setText(s);
   }

   /**
    * The length follows the token count, so an empty field gives a zero-length Vec.
    */
   public Vec getVec(){
      StringTokenizer t = getTokenizer((String)super.evaluate());
      Vec v = new Vec(t.countTokens());
      for (int i=0; i < v.size(); i++)
         v.set(i, Float.parseFloat(t.nextToken()));
      return v;
   }


   /**
    * Same text format as the other setters; the array length must equal numDimensions unless that
    * is -1.
    */
   public void setValue(float[] v){
      if (numDimensions != v.length && numDimensions != -1)
         throw new IllegalArgumentException("Cannot set vec field to Vec of size " + v.length + ", it's dimension is " + numDimensions);
      String s = "(";
      boolean first = true;
      for (int i=0; i < v.length; i++){
         if (!first) s+= ", ";
         s += v[i];
         first = false;
      }
      s += ")";
      super.setText(s);
   }

   /**
    * One float per token, with no dimension check.
    */
   public float[] getFloatArray(){
      StringTokenizer t = getTokenizer((String)super.evaluate());
      float[] f = new float[t.countTokens()];
      for (int i=0; i < f.length; i++){
         f[i] = Float.parseFloat(t.nextToken());
      }
      return f;
   }

   /**
    * Called by the base field on Return; whatever it returns is put back into the box and becomes
    * the value the getters read.
    */
   protected String validate(String newText, String theLastAcceptedText)
   {
      try{
         StringTokenizer t = getTokenizer(newText);
         int nt = t.countTokens();
         // With numDimensions 3, "1 2 3" has three tokens and is rewritten to "(1.0, 2.0, 3.0)";
         // "1 2" has two and falls to the else branch.
         if (numDimensions == -1 || nt == numDimensions){ // ok, has the right number of vec elems

            // reformat the parsed numbers into the canonical text form
            float[] f = new float[nt];
            int index = 0;
            while (t.hasMoreTokens()){
               f[index++] = Float.parseFloat(t.nextToken());
            }
            String s = "(";
            boolean first = true;
            for (int i=0; i < f.length; i++){
               if (!first) s+= ", ";
               s += f[i];
               first = false;
            }
            s += ")";
            return s;
         } else{
            // Returning the previous text rejects the entry, and the base field shows that text
            // again.
            Log.println("Wrong number of numbers. going back to last entry");
            return theLastAcceptedText;
         }
      } catch (Exception ex){
         // there was some input that did not parse as correct vec elems.
         // go back to last text.
         Log.println("Could not validate "+newText+", keeping old text:"+theLastAcceptedText);
         // Reached when Float.parseFloat rejects a token, for example "1 x 3".
         return theLastAcceptedText;
      }
   }
}
