package prg.innards.graphics.basic;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import prg.innards.graphics.gl.GL;

/**
 * Textures made from other sources than images.
 */
public class AdvancedTextures
{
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
            use_gl_texture_rectangle_ext(w != h || Integer.bitCount(w) != 1 || Integer.bitCount(h) != 1);
        }

        protected void setup()
        {
            GL gl = GL.getCurrentGL();
            IntBuffer id = IntBuffer.allocate(1);
            gl.glGenTextures(1, id);
            BasicContextIDManager.putId(this, id.get(0));
            gl.glBindTexture(textureTarget, id.get(0));
            data.rewind();
            gl.glTexImage2D(textureTarget, 0, GL.GL_LUMINANCE32F_ARB, w, h, 0, GL.GL_LUMINANCE, GL.GL_FLOAT, data);
            gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_S, gl_texture_wrap_s);
            gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_T, gl_texture_wrap_t);
            gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_MAG_FILTER, gl_texture_mag_filter);
            gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_MIN_FILTER, gl_texture_min_filter);
        }

        protected void pre()
        {
            GL gl = GL.getCurrentGL();
            if (!enableTextures)
                return;
            gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, gl_texture_env_mode);
            gl.glBindTexture(textureTarget, BasicContextIDManager.getId(this));
            gl.glEnable(textureTarget);
            if (dirty)
            {
                data.rewind();
                gl.glTexSubImage2D(textureTarget, 0, 0, 0, w, h, GL.GL_LUMINANCE, GL.GL_FLOAT, data);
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
}
