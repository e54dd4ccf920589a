package prg.research.creature.action;

import prg.innards.NamedGroup;

public abstract class  Action
    extends NamedGroup
    implements iAction
{

	public Action(String name) 
	{
        super(name);
	}

	
	/**
	 *   Action matching
	 */
	 public  float match(Action act)
	 {
		 // Identity match: an action fully matches only itself (1.0) and matches anything else at
		 // 0.0, including an equal-named copy.
		 return (this == act) ? 1.0f : 0.0f;
	 }
	 /** static method for symetric match */
	 public static float match(Action act1, Action act2)
	 {
		 // Takes the larger of both directions, so a subclass that overrides match on one side is
		 // still honored; act1 and act2 must be non-null.
		 float first  = act1.match(act2);
		 float second = act2.match(act1);
		 return (first > second) ? first : second;
	 }
	 


	 public void activate()    {  /** nothing by default */ }
	 public void deactivate()  {  /** nothing by default */ }


}
