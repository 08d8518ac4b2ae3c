/*
 * Holds a text bitmap and the GL handles and data needed to draw it as a textured quad. The
 * constructor records the bitmap size and builds a model matrix: identity, shifted 2 units along
 * x, then premultiplied by the global view and projection matrices. viewWidth and viewHeight must
 * be set before updateBuffers, which sizes the quad as a fraction of the view. With a null bitmap,
 * no matrix is created, the sizes stay 0, and updateBuffers does nothing.
 */
package app.danmaku.render;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import app.base.lib.media.danmaku.engine.gl.MatrixState;
import app.base.lib.media.danmaku.engine.gl.ModelMatrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 精灵类，存放位图、变换矩阵和顶点数据等。
 */
public class TextSprite {
    public int visibleFlag;
    public String fontName;
    public int slot = -1;// 默认为 -1

    public String text;
    public int textureId;
    public int vertexCount = 4;
    public ModelMatrix matrix;
    public Bitmap bitmap;
    public boolean dirty = false;
    public int viewWidth;
    public int viewHeight;
    public float scaleX;
    public float scaleY;
    public float posX;
    public float posY;
    public int bitmapWidth;
    public int bitmapHeight;
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    public int positionHandle;
    public int texCoordHandle;
    public int programHandle;
    public int matrixHandle;
    public int samplerHandle;
    public int colorHandle;
    public int alphaHandle;

    public TextSprite(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap == null) return;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
        matrix = new ModelMatrix();
        Matrix.setIdentityM(matrix.values, 0);
        // 右移 2 个单位
        Matrix.translateM(matrix.values, 0, 2f, 0f, 0f);
        // 依次左乘两个全局矩阵
        float[] temp = new float[16];
        Matrix.multiplyMM(temp, 0, MatrixState.viewMatrix, 0, matrix.values, 0);
        // The result is projection × view × translation. temp is needed because multiplyMM's
        // result must not overlap its input arrays.
        Matrix.multiplyMM(matrix.values, 0, MatrixState.projectionMatrix, 0, temp, 0);
    }

    /**
     * 根据位图和视图尺寸重新生成顶点坐标与纹理坐标缓冲。
     */
    public void updateBuffers() {
        if (bitmap == null) return;
        // This is the quad height in normalized device units, where the full view spans 2. For
        // example, a 100 px bitmap in a 1000 px view gives 0.2. A viewHeight of 0 yields Infinity.
        float top = (float) bitmap.getHeight() / viewHeight * 2;
        float right = (float) bitmap.getWidth() / viewWidth * 2;
        // 四个顶点（两个三角形），z 轴为 0
        float[] vertexData = new float[]{
                // X     Y     Z
                -1, +1, 0f,
                -1 + right, +1, 0f,
                -1, +1 - top, 0f,
                -1 + right, +1 - top, 0f
        };

        // The quad's top-left corner sits at (-1, +1), the view's top-left. Its vertices run
        // top-left, top-right, bottom-left, bottom-right, which forms two triangles when drawn as
        // a strip. Each float takes 4 bytes in native order.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexData.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertexData);
        // put advanced the position, so it is rewound to let reads start at the first vertex.
        vertexBuffer.position(0);

        // 定义纹理坐标数据
        float[] texCoords = new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };

        // These coordinates follow the vertex order, with t = 0 paired to the quad's top edge.
        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }
}
