package prg.research.creature.belief;

/**
 * Says which beliefs a belief system drops; written with the belief system by its maker. Only a type in this tree.
 */
public interface iCullPredicate
{
}
