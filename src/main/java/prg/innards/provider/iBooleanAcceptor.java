package prg.innards.provider;

/**
 * some code that accepts a boolean
 */
public interface iBooleanAcceptor {
  /**
   * Receives one boolean per call; what it does with the value is up to the implementer.
   */
  public void set(boolean b);
}
