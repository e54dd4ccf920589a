package prg.research.speech;

/**
 * A creature's speech. Only a type in this tree: a creature holds one, and nothing is asked of it.
 */
public class SpeechManager
{
}
