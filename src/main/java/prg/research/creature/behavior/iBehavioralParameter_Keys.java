package prg.research.creature.behavior;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;

public interface iBehavioralParameter_Keys extends iKeyInterfaces
{
  /**
   * Extends the inherited DataFields, so these keys sit beside the general data field keys under
   * one name.
   */
  interface DataFields extends iKeyInterfaces.DataFields
  {
    /** Urgency value for behavioral elements **/
    public static final Key URGENCY = new Key ("urgency");
    /**
     * The value propagated between layers.
     */
    public static final Key PROPOGATED_VALUE = new Key ("propogated value");
    /**
     * The action suggested to the behavior being addressed.
     */
    public static final Key SUGGESTED_ACTION  = new Key ("suggested action");

  }

}
