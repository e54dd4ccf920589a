package prg.innards.graphics.basic;

/**
 * Ready-made programs. Their vertex attributes are those of BasicGeometry's meshes: 0 the
 * position, 3 the colour (four floats), 8 the texture coordinates.
 */
public class BasicShaderLibrary
{
    /**
     * @return a program that takes positions as normalized device coordinates as they are, and
     *         colours each vertex by its colour times (r, g, b, a)
     */
    public BasicProgram.SimpleVertexProgram ndcWithVertexColor(float r, float g, float b, float a)
    {
        // The position is passed through untransformed, so the modelview and projection have no
        // effect on it.
        return new BasicProgram.SimpleVertexProgram("ndc with vertex color",
                "!!ARBvp1.0\n"
                + "MOV result.position, vertex.attrib[0];\n"
                + "MUL result.color, vertex.attrib[3], program.local[0];\n"
                + "MOV result.texcoord[0], vertex.attrib[8];\n"
                + "END\n", new float[] { r, g, b, a });
    }

    /**
     * Gives every vertex of the mesh the colour (r, g, b, a).
     */
    public static void allVertexColor(BasicGeometry.TriangleMesh mesh, float r, float g, float b, float a)
    {
        // Filling starts at the buffer's current position and advances it by four floats per
        // vertex.
        java.nio.FloatBuffer colours = mesh.aux(3, 4);
        for (int i = 0; i < mesh.numVertex(); i++)
            colours.put(new float[] { r, g, b, a });
    }
}
