// Stand-in for the ZGDanmaku OpenGL danmaku renderer (not served; a renderer gets a plain stand-in
// that lets the app's danmaku code run): called members only, no drawing.
package app.base.lib.media.danmaku.engine.gl;

/** The global view and projection matrices, identity until the renderer sets them. */
public class MatrixState {
    public static float[] viewMatrix = identity();
    public static float[] projectionMatrix = identity();

    static float[] identity() {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        return m;
    }
}
