package prg.innards.namespace.factory;

/**
 * Something that makes objects on demand (only a type in this tree).
 */
public interface iProduction
{
}
