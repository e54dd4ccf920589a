/*
 * Runs every held action tuple on each tick without choosing between them. update forwards to each
 * tuple's own update, and apply visits the tuples in insertion order to start, continue or stop
 * each one from its trigger and do-until values. Tuples can be active side by side, since no
 * tuple's state affects another's.
 */
package prg.research.creature.action.group;

import java.util.List;
import java.util.Vector;

import prg.research.creature.action.Action;
import prg.research.creature.action.iActionGroup;
import prg.research.creature.action.iActionTuple;

public class UnarbitratedActionGroup
	extends Action
	implements iActionGroup
{   
    public UnarbitratedActionGroup(String name)
    {
        super(name);
    }
    
    Vector actionTuples = new Vector();

    public void  addActionTuple(iActionTuple at)
    {
        actionTuples.add(at);
    }

    public void removeActionTuple(iActionTuple at)
    {
        actionTuples.remove(at);
    }

    public List getActionTuples()
    {
        // Returns the live Vector, so a caller that adds or removes through it changes what apply
        // and update visit.
        return actionTuples;
    }

    public void apply()
    {
		 for (int i = 0; i < actionTuples.size(); i++)
		 {
			 iActionTuple at = (iActionTuple)actionTuples.elementAt(i);            

			 if (at.isActive())
			 {
				 // Values at or below 1e-08 count as zero, so an active tuple keeps running while
				 // either value is positive; for example, trigger 0 with do-until 0.3 still
				 // applies.
				 if (at.evaluateTrigger() > 1e-08f || at.evaluateDoUntil() > 1e-08f)
				 {
					 at.apply();
				 }
				 else
				 {
					 // this tuple is no longer essentially true
					at.deactivate();
				 }
			 }
			 else
			 {
				 // inactive tuple: activate it if its trigger fires
				 if (at.evaluateTrigger() > 1e-08f)
				 {
					// Activated before apply, so the tuple runs in the same tick its trigger
					// fires.
					at.activate();
					at.apply();
				 }
			 }
		 }		 
    }
	

    public void update()
    {
		 for (int i = 0; i < actionTuples.size(); i++)
		 {
			 ((iActionTuple)actionTuples.get(i)).update();
		 }	
    }


}
