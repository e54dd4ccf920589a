/*
 * Static GL helpers: getError asks a replaceable provider for the current error code, and two
 * toMatrix overloads turn a CoordinateFrame's orientation quaternion and origin into a 4x4 matrix
 * of 16 floats, in an array or a FloatBuffer. The provider is created lazily on the first getError
 * unless setGLProvider has installed one, and both conversions share static scratch objects that
 * each call overwrites.
 */
package prg.innards.graphics.gl;

import java.nio.FloatBuffer;

import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

public class GenericGL {

    /**
     * Null until setGLProvider or the first getError; init() fills it only while it is still null.
     */
    private static iGenericGL glProvider;
    
    /**
     * Replaces any current provider, the default included; passing null makes the next getError
     * install the default again.
     */
    public static void setGLProvider(iGenericGL genericGL){
        glProvider = genericGL;
    }
    
    public static int getError(){
        init();
        return glProvider.getError();
    }

    private static void init(){
        // The default provider returns 0 when GL.getCurrentGL() is null, so getError can be called
        // with no current context.
        if(glProvider == null){glProvider = new iGenericGL(){

            public int getError() {
                GL gl = GL.getCurrentGL();
                if(gl == null) return 0;
                return gl.glGetError();
        }};}
    }

    /**
     * Scratch holders filled by getOrientation and getOrigin on every toMatrix call, so a
     * conversion allocates only a missing output.
     */
    static Quaternion _toMatrix_q = new Quaternion();
    static Vec3 _toMatrix_v = new Vec3();
    /**
     * Writes column-major: indices 0-2, 4-6 and 8-10 hold the rotation columns and 12-14 the
     * origin. Example: quaternion (0,0,0,1) with origin (1,2,3) gives zero cross terms, 1s on the
     * diagonal and 1, 2, 3 at 12-14. A null argument gets a new array.
     */
    public static float[] toMatrix(CoordinateFrame c, float[] _committedStorage) {
        if (_committedStorage == null) {
            _committedStorage = new float[16];
        }
        c.getOrientation(_toMatrix_q);
        c.getOrigin(_toMatrix_v);
        // s folds the formula's factor of 2 with a division by mag(); a zero quaternion makes s
        // infinite and the products NaN.
        float s = (float) (2.0 / _toMatrix_q.mag());
        float xs = s * _toMatrix_q.x();
        float ys = s * _toMatrix_q.y();
        float zs = s * _toMatrix_q.z();
        float wx = _toMatrix_q.w() * xs;
        float wy = _toMatrix_q.w() * ys;
        float wz = _toMatrix_q.w() * zs;
        float xx = _toMatrix_q.x() * xs;
        float xy = _toMatrix_q.x() * ys;
        float xz = _toMatrix_q.x() * zs;
        float yy = _toMatrix_q.y() * ys;
        float yz = _toMatrix_q.y() * zs;
        float zz = _toMatrix_q.z() * zs;
        // Indices 3, 7 and 11 are set to 0 too, so a reused array keeps nothing of what it held.
        _committedStorage[0] = (float) (1.0 - (yy + zz)) * 1;
        _committedStorage[1] = (xy + wz) * 1;
        _committedStorage[2] = (xz - wy) * 1;
        _committedStorage[3] = 0;

        _committedStorage[4] = (xy - wz) * 1;
        _committedStorage[5] = (float) (1.0 - (xx + zz)) * 1;
        _committedStorage[6] = (yz + wx) * 1;
        _committedStorage[7] = 0;

        _committedStorage[8] = (xz + wy) * 1;
        _committedStorage[9] = (yz - wx) * 1;
        _committedStorage[10] = (float) (1.0 - (xx + yy)) * 1;
        _committedStorage[11] = 0;

        _committedStorage[12] = _toMatrix_v.x();
        _committedStorage[13] = _toMatrix_v.y();
        _committedStorage[14] = _toMatrix_v.z();
        _committedStorage[15] = 1;
        return _committedStorage;
    }
    /**
     * Same values as the array overload; absolute put(index, value) needs a supplied buffer with a
     * limit of at least 16.
     */
    public static FloatBuffer toMatrix(CoordinateFrame c, FloatBuffer _committedStorage) {
        if (_committedStorage == null) {
            // Absolute put(index, value) calls below leave the buffer's position unchanged. 3, 7
            // and 11 are set to 0 here too.
            _committedStorage = FloatBuffer.allocate(16);
        }
        c.getOrientation(_toMatrix_q);
        c.getOrigin(_toMatrix_v);
        float s = (float) (2.0 / _toMatrix_q.mag());
        float xs = s * _toMatrix_q.x();
        float ys = s * _toMatrix_q.y();
        float zs = s * _toMatrix_q.z();
        float wx = _toMatrix_q.w() * xs;
        float wy = _toMatrix_q.w() * ys;
        float wz = _toMatrix_q.w() * zs;
        float xx = _toMatrix_q.x() * xs;
        float xy = _toMatrix_q.x() * ys;
        float xz = _toMatrix_q.x() * zs;
        float yy = _toMatrix_q.y() * ys;
        float yz = _toMatrix_q.y() * zs;
        float zz = _toMatrix_q.z() * zs;
        _committedStorage.put(0, (float) (1.0 - (yy + zz)) * 1);
        _committedStorage.put(1, (xy + wz) * 1);
        _committedStorage.put(2, (xz - wy) * 1);
        _committedStorage.put(3, 0);
        
        _committedStorage.put(4, (xy - wz) * 1);
        _committedStorage.put(5, (float) (1.0 - (xx + zz)) * 1);
        _committedStorage.put(6, (yz + wx) * 1);
        _committedStorage.put(7, 0);
        
        _committedStorage.put(8, (xz + wy) * 1);
        _committedStorage.put(9, (yz - wx) * 1);
        _committedStorage.put(10, (float) (1.0 - (xx + yy)) * 1);
        _committedStorage.put(11, 0);
        
        _committedStorage.put(12, _toMatrix_v.x());
        _committedStorage.put(13, _toMatrix_v.y());
        _committedStorage.put(14, _toMatrix_v.z());
        _committedStorage.put(15, 1);
        return _committedStorage;
    }
    
    public static interface iGenericGL{
        public int getError();
    }

}
