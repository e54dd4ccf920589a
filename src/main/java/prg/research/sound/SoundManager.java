package prg.research.sound;

/**
 * A creature's sounds. Only a type in this tree: a creature holds one, and nothing is asked of it.
 */
public class SoundManager
{
}
