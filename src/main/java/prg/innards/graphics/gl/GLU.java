/*
 * An empty subclass that makes JOGL's GLU class available under this package name.
 */
package prg.innards.graphics.gl;

public class GLU extends javax.media.opengl.glu.GLU{
}
