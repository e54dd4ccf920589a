package prg.content.mds.coremds;

/**
 * Keeps track of where things are for a creature. Only a type in this tree: a creature holds one,
 * and nothing is asked of it.
 */
public class LocationManager
{
}
