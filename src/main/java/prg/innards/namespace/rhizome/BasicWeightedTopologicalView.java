/*
 * Adds a weight to each parent-to-child link and keeps the weights in a per-parent identity map
 * next to the inherited link maps. Adding a link sets its weight to 1 unless it already has one.
 * Removing a link drops its weight before the link itself is removed.
 */
package prg.innards.namespace.rhizome;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A BasicTopologicalView whose links carry weights; a new link weighs 1.
 */
public class BasicWeightedTopologicalView extends BasicTopologicalView implements iWeightedTopologicalView.WeightedMutable
{
    private static final long serialVersionUID = 1L;

    /**
     * Maps each parent, by identity, to a map from each of its children to that link's weight.
     */
    protected Map<Object, Map<Object, Float>> weights = new IdentityHashMap<Object, Map<Object, Float>>();

    public BasicWeightedTopologicalView(String name)
    {
        super(name);
    }

    public void addChild(Object parent, Object child)
    {
        super.addChild(parent, child);
        // putIfAbsent keeps an existing weight when a link is added again.
        weights.computeIfAbsent(parent, p -> new IdentityHashMap<Object, Float>()).putIfAbsent(child, 1f);
    }

    public boolean removeChild(Object parent, Object child)
    {
        if (weights.containsKey(parent))
            weights.get(parent).remove(child);
        return super.removeChild(parent, child);
    }

    public float getWeight(Object parent, Object child)
    {
        Map<Object, Float> w = weights.get(parent);
        // A pair that is not linked reads 0, while a newly added link reads 1.
        return w == null || !w.containsKey(child) ? 0 : w.get(child);
    }

    /**
     * Sets the weight of a link, linking child under parent first if need be.
     */
    public void setWeight(Object parent, Object child, float weight)
    {
        // Linking first makes sure the parent's weight map exists, so the get below is never null.
        // For example, setWeight(a, b, 0.5f) first stores 1 and then replaces it with 0.5.
        addChild(parent, child);
        weights.get(parent).put(child, weight);
    }
}
