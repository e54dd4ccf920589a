package prg.research.creature.belief;

/**
 * Is told about a belief system's changes; written with the belief system by its maker. Only a type in this tree.
 */
public interface iBeliefSystemDelegate
{
}
