package prg.innards.graphics;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Map;

import prg.innards.debug.Debug;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

/**
 * The scene graph's basic types: scene elements, geometry, poses and transforms, and the passes a
 * scene list runs over its elements each frame.
 */
public class Base
{
    /**
     * A stage of drawing a frame: pre-render binds state, render draws, post-render unbinds.
     */
    public static final class Pass
    {
        private final String name;

        /**
         * Private, so the three passes below are the only ones and passes compare by identity.
         */
        private Pass(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }

    public static final Pass pass_preRender = new Pass("pre render");
    public static final Pass pass_render = new Pass("render");
    public static final Pass pass_postRender = new Pass("post render");

    /**
     * Reports a failed check, whether or not assertions are enabled.
     */
    public static void assertStub(boolean condition)
    {
        // The program goes on after a failed check.
        Debug.doAssert(condition, "graphics check failed");
    }

    /**
     * An element of a scene list, with children of its own.
     */
    public interface iSceneListElement
    {
        public String getName();

        public int getNumChildren();

        public Object getChild(int index);

        public void addChild(iSceneListElement child);

        public iSceneListElement removeChild(iSceneListElement child);

        /**
         * Runs the element's part of the pass; null runs all of it.
         */
        public void performPass(Pass pass);
    }

    /**
     * Vertices, triangles (index triples) and per-vertex aux buffers (attribute id to floats).
     */
    public interface iGeometry extends iSceneListElement
    {
        public FloatBuffer vertex();

        public IntBuffer triangle();

        public int numVertex();

        public int numTriangle();

        public Map auxBuffers();

        public FloatBuffer aux(int auxId, int elementSize);

        public boolean hasAux(int auxId);

        public iGeometry rebuildTriangle(int numTriangles);

        public iGeometry rebuildVertex(int numVertex);
    }

    /**
     * A geometry made from another.
     */
    public interface iInputOuputGeometry
    {
        public iGeometry getInput();

        public iGeometry getOutput();
    }

    /**
     * Gives a pose.
     */
    public interface iCoordinateFrameProvider
    {
        /**
         * Writes the current pose into the frame given.
         */
        public void get(CoordinateFrame into);
    }

    /**
     * A transform: a translation and a rotation that take points and directions from its local
     * space to the world.
     */
    public interface iTransform
    {
        /**
         * These write into out rather than returning a new vector.
         */
        public void getCurrentTranslation(Vec3 out);

        public void getCurrentRotation(Quaternion out);

        public void setTranslation(Vec3 translation);

        public void setRotation(Quaternion rotation);

        public void transformPtLocalToWorld(Vec3 in, Vec3 out);

        public void transformPtWorldToLocal(Vec3 in, Vec3 out);

        public void transformDirLocalToWorld(Vec3 in, Vec3 out);

        public void transformDirWorldToLocal(Vec3 in, Vec3 out);
    }
}
