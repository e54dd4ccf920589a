package prg.innards.provider;

/**
 * some target for a float.
 */
public interface iFloatAcceptor {
  /**
   * Receives one float per call; each call replaces any earlier value.
   */
  public void set(float x);
}
