package prg.innards.provider;

/**
 * something that provides access to a changeable boolean
 */
public interface iBooleanProvider {
  /**
   * The value can change between calls, so ask again each time rather than caching.
   */
  public boolean provideBoolean();
}
