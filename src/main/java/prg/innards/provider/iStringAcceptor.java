package prg.innards.provider;

/**
 * mark something as something I can accept a string into
 */
public interface iStringAcceptor {
  /**
   * Receives one string per call; what it does with it is up to the implementer.
   */
  public void acceptString(String s);
}
