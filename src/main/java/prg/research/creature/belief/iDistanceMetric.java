package prg.research.creature.belief;

/**
 * How far apart two beliefs are, for merging them; written with the belief system by its maker. Only a type in this tree.
 */
public interface iDistanceMetric
{
}
