package prg.innards.namespace.rhizome;

/**
 * A topological view whose links carry weights.
 */
public interface iWeightedTopologicalView extends iTopologicalView
{
    /**
     * @return the weight of the link, or 0 when there is none
     */
    public float getWeight(Object parent, Object child);

    /**
     * The changeable form of a weighted view; setWeight sets one parent-to-child link's weight.
     */
    public interface WeightedMutable extends iWeightedTopologicalView, iTopologicalView.Mutable
    {
        public void setWeight(Object parent, Object child, float weight);
    }
}
