package prg.innards.graphics;

/**
 * Makers of scene content.
 */
public class Loading
{
    /**
     * Makes and removes geometry.
     */
    public interface iGeometryFactory
    {
        public Base.iGeometry newGeometry(String name, Base.iCoordinateFrameProvider provider);

        public void removeGeometry(Base.iGeometry geometry);
    }
}
