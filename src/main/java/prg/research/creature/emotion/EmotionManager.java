package prg.research.creature.emotion;

/**
 * A creature's emotions. Only a type in this tree: a creature holds one, and nothing is asked of
 * it.
 */
public class EmotionManager
{
}
