/*
 * Wraps an ARB vertex program as a scene element. setup() creates the program in the current GL
 * context and records its name there. pre() then enables and binds it before the children draw,
 * and post() disables vertex programs after them.
 */
package prg.innards.graphics.basic;

import java.nio.IntBuffer;

import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GL;

/**
 * GPU programs as scene elements.
 */
public class BasicProgram
{
    /**
     * An ARB vertex program bound around its children, with four numbers given to it as
     * program.local[0].
     */
    public static class SimpleVertexProgram extends BasicUtilities.TwoPassElement
    {
        protected String source;
        protected float[] local;

        public SimpleVertexProgram(String name, String source, float[] local)
        {
            super(name, Base.pass_preRender, Base.pass_postRender);
            this.source = source;
            this.local = local;
        }

        protected void setup()
        {
            GL gl = GL.getCurrentGL();
            IntBuffer id = IntBuffer.allocate(1);
            gl.glGenProgramsARB(1, id);
            BasicContextIDManager.putId(this, id.get(0));
            gl.glBindProgramARB(GL.GL_VERTEX_PROGRAM_ARB, id.get(0));
            gl.glProgramStringARB(GL.GL_VERTEX_PROGRAM_ARB, GL.GL_PROGRAM_FORMAT_ASCII_ARB, source.length(), source);
        }

        protected void pre()
        {
            GL gl = GL.getCurrentGL();
            gl.glEnable(GL.GL_VERTEX_PROGRAM_ARB);
            // This reads the name that setup() stored for the current context, and TwoPassElement
            // runs setup() before the first pre() in each context.
            gl.glBindProgramARB(GL.GL_VERTEX_PROGRAM_ARB, BasicContextIDManager.getId(this));
            // local needs at least four floats. The array is held, not copied, so later changes to
            // it take effect on the next pre().
            gl.glProgramLocalParameter4fARB(GL.GL_VERTEX_PROGRAM_ARB, 0, local[0], local[1], local[2], local[3]);
        }

        protected void post()
        {
            GL.getCurrentGL().glDisable(GL.GL_VERTEX_PROGRAM_ARB);
        }
    }
}
