package prg.research.creature.perception;

/**
 * Receives notifications from percepts. Percept.addChild calls perceptDidAddChild after the child
 * is added, once per registration, in registration order.
 */
public interface iPerceptDelegate {
	/**
	 * Sends a message to the delegates letting them know that a percept
	 * has added a child percept to its set of children
	 * 
	 * @param parentPercept
	 *            the percept to which the child was added.
	 * @param childPercept
	 *            the percept that was just added as a child of parentPercept.
	 */
	public abstract void perceptDidAddChild(Percept parentPercept, Percept childPercept);

	/**
	 * Percept itself never calls this method.
	 */
	public void modelPerceptDidAddExample(Percept percept, String label,
			                              Object example,
			                              float startTime, float endTime);
}
