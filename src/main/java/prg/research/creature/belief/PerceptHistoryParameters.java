package prg.research.creature.belief;

/**
 * How a belief system keeps a percept's history, written with the belief system by its maker. Only
 * a type in this tree.
 */
public class PerceptHistoryParameters
{
}
