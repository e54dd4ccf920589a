package prg.research.creature.action.tuplecontext;

/**
 * The object an action tuple acts on, written by the tuple's maker.
 */
public interface iTupleObjectContext
{
}
