package prg.research.creature.belief;

/**
 * What a belief system holds about a percept over time, written with the belief system by its
 * maker. Only a type in this tree.
 */
public class Belief
{
}
