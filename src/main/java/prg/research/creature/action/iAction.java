package prg.research.creature.action;

import prg.innards.iNamedObject;

/**
 *  iAction is the interface for the minimal elements
 *  of behavior in the agent.  These are the basic elements
 *  that have an affect on the world.
 */

public interface iAction 
    extends iNamedObject
{
   /**
    * Called every tick by the action system after all updateable children have been updated.
    */
   public void apply();        // the effector interface to the agent

   /**
    * The action system calls this once, on its first tick.
    */
   public void activate();     // called when the action becomes active
   public void deactivate();   // called when the action becomes inactive
}
