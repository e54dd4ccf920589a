package prg.research.creature.action.tuplecontext;

/**
 * A condition of an action tuple (a trigger or a do-until), written by the tuple's maker.
 */
public interface iTupleContext
{
}
