/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GL (the OpenGL renderer cannot run here): the
 * OpenGL constants that this project uses, with OpenGL's values. GLImpl holds the calls.
 */
package javax.media.opengl;

/**
 * Holds only the constants, with OpenGL's values, and declares none of JOGL's GL methods; GLImpl
 * has them as its own public methods.
 */
public interface GL
{
    int GL_NO_ERROR = 0;
    int GL_LINES = 1;
    int GL_TRIANGLES = 4;
    int GL_DEPTH_BUFFER_BIT = 256;
    int GL_SRC_ALPHA = 770;
    int GL_ONE_MINUS_SRC_ALPHA = 771;
    int GL_LINE_SMOOTH = 2848;
    int GL_DEPTH_TEST = 2929;
    int GL_VIEWPORT = 2978;
    int GL_MODELVIEW_MATRIX = 2982;
    int GL_PROJECTION_MATRIX = 2983;
    int GL_BLEND = 3042;
    int GL_UNPACK_ALIGNMENT = 3317;
    int GL_TEXTURE_2D = 3553;
    int GL_UNSIGNED_BYTE = 5121;
    int GL_UNSIGNED_INT = 5125;
    int GL_FLOAT = 5126;
    int GL_MODELVIEW = 5888;
    int GL_PROJECTION = 5889;
    int GL_RGB = 6407;
    int GL_RGBA = 6408;
    int GL_LUMINANCE = 6409;
    int GL_MODULATE = 8448;
    int GL_TEXTURE_ENV_MODE = 8704;
    int GL_TEXTURE_ENV = 8960;
    int GL_NEAREST = 9728;
    int GL_TEXTURE_MAG_FILTER = 10240;
    int GL_TEXTURE_MIN_FILTER = 10241;
    int GL_TEXTURE_WRAP_S = 10242;
    int GL_TEXTURE_WRAP_T = 10243;
    int GL_REPEAT = 10497;
    int GL_COLOR_BUFFER_BIT = 16384;
    int GL_LUMINANCE8 = 32832;
    int GL_RGB8 = 32849;
    int GL_RGBA8 = 32856;
    int GL_VERTEX_ARRAY = 32884;
    int GL_BGRA = 32993;
    int GL_UNSIGNED_INT_8_8_8_8_REV = 33639;
    int GL_TEXTURE_RECTANGLE_EXT = 34037;
    int GL_VERTEX_PROGRAM_ARB = 34336;
    int GL_ELEMENT_ARRAY_APPLE = 34664;
    int GL_LUMINANCE32F_ARB = 34840;
    int GL_PROGRAM_FORMAT_ASCII_ARB = 34933;
    int GL_ARRAY_BUFFER_ARB = 34962;
    int GL_ELEMENT_ARRAY_BUFFER = 34963;
    int GL_STATIC_DRAW_ARB = 35044;
}
