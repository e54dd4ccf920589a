package prg.innards.namespace.context;

/**
 * A short name for ContextTree: the same statics, the same store.
 */
public class CTree extends ContextTree
{
}
