package prg.innards.graphics.basic;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.QTVideo;

/**
 * Textures made from other sources than images.
 */
public class AdvancedTextures
{
    /**
     * Makes the texture's GL texture in the current context and uploads its pixels.
     */
    protected static void install(BasicTextures.BaseTexture t, int internalFormat, int w, int h, int format, int type, Buffer pixels)
    {
        GL gl = GL.getCurrentGL();
        // glGenTextures writes exactly one name, so a one-element buffer is enough.
        IntBuffer id = IntBuffer.allocate(1);
        gl.glGenTextures(1, id);
        // The name is recorded for the current context before anything else, so bind() finds it in
        // this same context on later draws.
        BasicContextIDManager.putId(t, id.get(0));
        gl.glBindTexture(t.textureTarget, id.get(0));
        // Level 0 and no border. pixels must hold w × h values of the given format and type,
        // starting at its position.
        gl.glTexImage2D(t.textureTarget, 0, internalFormat, w, h, 0, format, type, pixels);
        gl.glTexParameteri(t.textureTarget, GL.GL_TEXTURE_WRAP_S, t.gl_texture_wrap_s);
        gl.glTexParameteri(t.textureTarget, GL.GL_TEXTURE_WRAP_T, t.gl_texture_wrap_t);
        gl.glTexParameteri(t.textureTarget, GL.GL_TEXTURE_MAG_FILTER, t.gl_texture_mag_filter);
        gl.glTexParameteri(t.textureTarget, GL.GL_TEXTURE_MIN_FILTER, t.gl_texture_min_filter);
    }

    /**
     * Binds the texture for drawing, unless textures are off.
     *
     * @return whether it was bound
     */
    protected static boolean bind(BasicTextures.BaseTexture t)
    {
        if (!BasicTextures.BaseTexture.enableTextures)
            return false;
        GL gl = GL.getCurrentGL();
        gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, t.gl_texture_env_mode);
        gl.glBindTexture(t.textureTarget, BasicContextIDManager.getId(t));
        gl.glEnable(t.textureTarget);
        return true;
    }

    /**
     * A texture of one float a pixel (luminance), uploaded once and again after dirty().
     */
    public static class BaseFloatTexture extends BasicTextures.BaseTexture
    {
        protected FloatBuffer data;
        protected int w, h;
        protected boolean dirty = false;

        public BaseFloatTexture(FloatBuffer data, int w, int h)
        {
            this.data = data;
            this.w = w;
            this.h = h;
            // A rectangle texture is used unless the size is square and a power of two. 256 × 256
            // uses the plain target; 640 × 480 or 300 × 300 use the rectangle one. A side of 0
            // also counts as not a power of two.
            use_gl_texture_rectangle_ext(w != h || Integer.bitCount(w) != 1 || Integer.bitCount(h) != 1);
        }

        protected void setup()
        {
            // rewind() makes GL read from element 0, whatever the buffer's position was left at.
            install(this, GL.GL_LUMINANCE32F_ARB, w, h, GL.GL_LUMINANCE, GL.GL_FLOAT, data.rewind());
        }

        protected void pre()
        {
            // Uploads only when bound. With textures off, dirty stays set, so the data goes up on
            // the next draw that binds.
            if (bind(this) && dirty)
            {
                // Replaces the storage made in setup(), so w and h must still match it.
                GL.getCurrentGL().glTexSubImage2D(textureTarget, 0, 0, 0, w, h, GL.GL_LUMINANCE, GL.GL_FLOAT, data.rewind());
                dirty = false;
            }
        }

        protected void post()
        {
            GL.getCurrentGL().glDisable(textureTarget);
        }

        /**
         * The data has changed: upload it again when next drawn.
         */
        public void dirty()
        {
            dirty = true;
        }
    }

    /**
     * A movie as a texture: each time it is drawn, the movie is brought to the frame due now, and
     * a new frame is uploaded.
     */
    public static class FastQTVideoTexture extends BasicTextures.BaseTexture
    {
        protected QTVideo video;

        /**
         * @param fileName a resource name (see ResourceLocator) or a path
         */
        public FastQTVideoTexture(String fileName)
        {
            super(fileName);
            String path = ResourceLocator.getPathForResource(fileName);
            // When the locator finds nothing, the name is used as a path as it stands.
            video = new QTVideo(path == null ? fileName : path);
            int w = video.getWidth(), h = video.getHeight();
            use_gl_texture_rectangle_ext(w != h || Integer.bitCount(w) != 1 || Integer.bitCount(h) != 1);
        }

        public QTVideo getVideo()
        {
            return video;
        }

        protected void setup()
        {
            // The first frame is uploaded from whatever the movie's buffer holds now, in the same
            // layout pre() uses.
            install(this, GL.GL_RGBA, video.getWidth(), video.getHeight(), GL.GL_BGRA, GL.getNativeType(), video.getBuffer().rewind());
        }

        /**
         * A frame is uploaded only when the texture was bound and video.idle() returned nonzero.
         * With textures off, idle() is not called.
         */
        protected void pre()
        {
            // The movie's buffer holds A, R, G, B bytes, which GL_BGRA reads as the platform's
            // packed type.
            if (bind(this) && video.idle() != 0)
                GL.getCurrentGL().glTexSubImage2D(textureTarget, 0, 0, 0, video.getWidth(), video.getHeight(), GL.GL_BGRA, GL.getNativeType(), video.getBuffer().rewind());
        }

        protected void post()
        {
            GL.getCurrentGL().glDisable(textureTarget);
        }
    }
}
