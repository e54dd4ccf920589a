/*
 * Exercises the basic scene graph against TrivialGLContext, whose GL object counts calls by name
 * and keeps the data given to buffers and textures. Each display() runs the context's callback,
 * which makes this context current for id lookup and updates the scene, so every check of GL state
 * follows a display. Marker logs its setup, pre and post passes into order, which shows where a
 * node's passes fall relative to a mesh's draw.
 */
package prg.innards.graphics.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.sun.opengl.impl.GLContextImpl;

import prg.innards.graphics.Base;
import prg.innards.graphics.geometry.Plane;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.FrameBuffer;

public class SceneTest
{
    final BasicSceneList scene = new BasicSceneList("scene");
    /**
     * The lambda reads this.context when display runs, not when the field is built, so it sees the
     * assigned context.
     */
    final TrivialGLContext context = new TrivialGLContext(() -> {
        BasicContextIDManager.setCurrentContextFor(this.context);
        scene.update();
    });
    final GLContextImpl gl = (GLContextImpl) context.getView().getContext();
    final List<String> order = new ArrayList<String>();

    /** A texture that records its passes. */
    class Marker extends BasicUtilities.TwoPassElement
    {
        Marker() { super("marker", Base.pass_preRender, Base.pass_postRender); }
        protected void setup() { order.add("setup"); }
        protected void pre() { order.add("bind"); }
        protected void post() { order.add("unbind"); }
    }

    /**
     * Object ids are looked up per context, so the context is made current before each lookup.
     */
    int idOf(Object o)
    {
        BasicContextIDManager.setCurrentContextFor(context);
        return BasicContextIDManager.getId(o);
    }

    @Test
    public void meshesUploadTheirBuffersAndDrawBetweenTheirChildren()
    {
        BasicGeometry geometry = new BasicGeometry();
        Plane plane = new Plane(geometry, "plane", new BasicUtilities.Position(new Vec3(1f, 2f, 3f)), 2, 4)
        {
            protected void doPerformPass()
            {
                order.add("draw");
                super.doPerformPass();
            }
        };
        plane.addChild(new Marker());
        scene.addChild(geometry);
        // The plane has four vertices here, so its normals take 4 × 3 = 12 floats.
        assertEquals("normals are three floats a vertex", 12, plane.aux(2, 0).capacity());

        context.display();
        context.display();
        // setup is logged once, on the first display. Each display then binds the child, draws and
        // unbinds, so the mesh draws between its child's pre and post passes.
        assertEquals("[setup, bind, draw, unbind, bind, draw, unbind]", order.toString());
        assertEquals(2, gl.getCallCount("glDrawElements"));
        FloatBuffer vertices = (FloatBuffer) gl.getBufferData(idOf(plane));
        assertEquals(12, vertices.remaining());
        // Index 3 is the first coordinate of the second vertex.
        assertEquals(1f, vertices.get(3), 0);
        IntBuffer triangles = (IntBuffer) gl.getBufferData(idOf(plane.triangleIDKey));
        // Six indices make two triangles over the four vertices, both using the diagonal 0–3.
        assertArrayEquals(new int[] { 0, 1, 3, 0, 3, 2 }, new int[] { triangles.get(0), triangles.get(1), triangles.get(2), triangles.get(3), triangles.get(4), triangles.get(5) });

        int colours = idOf(plane.auxKeys.get(3));
        assertNotNull(gl.getBufferData(colours));
        // After the vertex count is rebuilt and aux 3 is asked for again, the next display leaves
        // no data under the old colour buffer's id.
        plane.rebuildVertex(4);
        plane.aux(3, 4);
        context.display();
        assertNull("a rebuild deletes the old aux buffers", gl.getBufferData(colours));
    }

    @Test
    public void lineListsAndInstancesDraw()
    {
        BasicGeometry geometry = new BasicGeometry();
        BasicGeometry.LineList lines = new BasicGeometry.LineList("lines", new BasicUtilities.Position(new Vec3()));
        // The rebuild calls return the mesh, so they chain; here the triangle count is set before
        // the vertex count.
        lines.rebuildTriangle(3).rebuildVertex(3);
        lines.singleLine();
        geometry.addChild(lines);
        BasicGeometry.TriangleMesh mesh = (BasicGeometry.TriangleMesh) geometry.newGeometry("mesh", new BasicUtilities.Position(new Vec3()));
        mesh.rebuildTriangle(1).rebuildVertex(3);
        geometry.addChild(new BasicGeometry.Instance("copy", mesh, new BasicUtilities.Position(new Vec3(5f, 0f, 0f))));
        scene.addChild(geometry);
        context.display();
        assertEquals(1, gl.getCallCount("glLineWidth"));
        // Three draws are expected, one each for the line list, the mesh and its instance, with
        // only one vertex array generated and one line width set.
        assertEquals(3, gl.getCallCount("glDrawElements"));
        assertEquals(1, gl.getCallCount("glGenVertexArraysAPPLE"));
        IntBuffer segments = (IntBuffer) gl.getBufferData(idOf(lines.triangleIDKey));
        // The sixth index written after singleLine is expected to be vertex 0.
        assertEquals(0, segments.get(5));
    }

    @Test
    public void texturesUploadOnceAndAgainWhenDirty() throws Exception
    {
        FrameBuffer pixels = new FrameBuffer(4, 2);
        // In a 4-wide buffer, column 3 of row 1 sits at index 1 × 4 + 3 = 7, which is where the
        // texture image is read below.
        pixels.set(3, 1, FrameBuffer.colour((byte) 255, (byte) 0, (byte) 128));
        BasicTextures.FrameBufferTexture texture = new BasicTextures.FrameBufferTexture("t", 4, 2, pixels.data);
        scene.addChild(texture);
        context.display();
        context.display();
        assertEquals(1, gl.getCallCount("glTexImage2D"));
        assertEquals(0xFFFF0080, ((IntBuffer) gl.getTextureImage(idOf(texture))).get(7));
        pixels.set(0, 0, 0xFF00FF00);
        // The texture was given pixels.data, and the change made through pixels is expected in the
        // re-upload after dirty(). The two displays that follow give one sub-image upload, not a
        // second full one.
        texture.dirty();
        context.display();
        context.display();
        assertEquals(1, gl.getCallCount("glTexSubImage2D"));
        assertEquals(0xFF00FF00, ((IntBuffer) gl.getTextureImage(idOf(texture))).get(0));

        File png = File.createTempFile("image", ".png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        // In a 3-wide image, column 2 of row 1 is index 1 × 3 + 2 = 5, which is read back from the
        // texture below. The ARGB type gives four samples per pixel.
        image.setRGB(2, 1, 0x80102030);
        ImageIO.write(image, "png", png);
        BasicTextures.FrameBufferTexture fromFile = BasicTextures.FrameBufferTexture.getTexture(png.getPath());
        assertEquals(3, fromFile.getWidth());
        BasicTextures.TextureFromQTImage still = BasicTextures.TextureFromQTImage.getTexture(png.getPath());
        assertEquals(4, still.getImage().samplesPerPixel());
        scene.addChild(still);
        context.display();
        assertEquals(0x80102030, ((IntBuffer) gl.getTextureImage(idOf(still))).get(5));
    }

    @Test
    public void theOrthographicCameraProjectsAndUnprojects()
    {
        Camera2D camera = new Camera2D();
        camera.setFrame(-1, 1, -1, 1);
        // With a frame of -1..1 on both axes and a 200 × 100 viewport, x 0.5 maps to (0.5 + 1) / 2
        // × 200 = 150 and y -0.5 maps to (-0.5 + 1) / 2 × 100 = 25. unProject(150, 25) is expected
        // to give the point back.
        camera.setViewport(0, 0, 200, 100);
        // The pass and both projections run while the context's focus is locked.
        context.lockFocus();
        camera.performPass();
        Vec2 window = camera.project(new Vec3(0.5f, -0.5f, 0f));
        Vec3 world = camera.unProject(150, 25);
        context.unlockFocus();
        assertEquals(150, window.x(), 1e-3);
        assertEquals(25, window.y(), 1e-3);
        assertEquals(0.5f, world.x(), 1e-4);
        assertEquals(-0.5f, world.y(), 1e-4);
    }
}
