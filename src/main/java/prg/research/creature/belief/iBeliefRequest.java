package prg.research.creature.belief;

/**
 * A query a belief system answers; written with the belief system by its maker. Only a type in this tree.
 */
public interface iBeliefRequest
{
}
