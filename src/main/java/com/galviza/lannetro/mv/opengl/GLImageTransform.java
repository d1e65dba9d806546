/*
 * Draws an input framebuffer's texture into a cached output framebuffer of the requested size,
 * applying a 2D transform, an alpha fade and projective texture mapping. Callers build the
 * transform with the update methods, which edit two 4x4 matrices in place, and multiplyMM folds
 * the second matrix into the first. drawFrameOffScreen then uploads that matrix, the orthographic
 * matrix and alpha as shader uniforms. On each draw it rebuilds the orthographic matrix, and the
 * quad's vertices unless corner pin is set, only when the output size has changed. It also derives
 * per-vertex texture coordinates from the quad's diagonals, so sampling across a non-rectangular
 * quad follows its perspective rather than each triangle separately.
 */
package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

import java.nio.FloatBuffer;
import java.nio.ReadOnlyBufferException;

public class GLImageTransform extends GLImageBase {
    static final String TAG = "GLImageTransform";

    /**
     * The orthographic array is written row by row while GLSL reads matrices column by column, so
     * multiplying the vector on its left applies the matrix as written, after transformMatrix.
     * aPosition receives two components per vertex, so its z is 0.
     */
    private static final String VERTEX_SHADER =
        "attribute vec4 aPosition;                                                          \n" +
        "attribute vec3 inputTextureCoordinate;                                             \n" +
        "uniform mat4 transformMatrix;                                                      \n" +
        "uniform mat4 orthographicMatrix;                                                   \n" +
        "varying vec3 textureCoordinate;                                                    \n" +
        "void main() {                                                                      \n" +
        "    gl_Position = transformMatrix * vec4(aPosition.xyz, 1.0) * orthographicMatrix; \n" +
        "    textureCoordinate = inputTextureCoordinate.xyz;                                \n" +
        "}                                                                                  \n";

    /**
     * Dividing xy by the per-vertex z undoes the q scaling from calculateTextureCoordinate. Both
     * colour and alpha are multiplied by alpha, so 0.5 halves every channel.
     */
    private static final String FRAGMENT_SHADER_2D =
        "precision mediump float;                                                           \n" +
        "varying vec3 textureCoordinate;                                                    \n" +
        "uniform sampler2D inputImageTexture;                                               \n" +
        "uniform float alpha;                                                               \n" +
        "void main() {                                                                      \n" +
        "    vec2 uv = textureCoordinate.xy / textureCoordinate.z;                          \n" +
        "    vec4 originalColor = texture2D(inputImageTexture, uv);                         \n" +
        "    gl_FragColor = vec4(originalColor.rgb * alpha, alpha * originalColor.a);       \n" +
        "}                                                                                  \n";

    /**
     * Replaced by updateOrthographicIfNeed whenever the output size changes, so it is not final.
     */
    private float[] mOrthographicMatrix = new float[16];
    /**
     * Uploaded as transformMatrix. The update methods multiply into it in place, and only
     * setIdentityM or multiplyMM rewrite it, so edits carry over from one draw to the next.
     */
    private final float[] mTranslateMatrix = new float[16];
    /**
     * Its updates reach a draw only after multiplyMM folds it into mTranslateMatrix.
     */
    private final float[] mNullLayerMatrix = new float[16];
    // Scratch copy of mTranslateMatrix for multiplyMM, whose result and input must not share an array.
    private final float[] mLayerMatrix = new float[16];

    private float mAlpha = 1.0f;

    private int muOrthographicMatrixLoc;
    private int muTranslateMatrixLoc;
    private int muAlphaLoc;
    private int mInputTextureHandle;
    private int maPositionLoc;
    private int maTextureCoordLoc;

    /**
     * Output size the orthographic matrix was last built for. Both start at 0, so the first draw
     * with a non-zero size builds it.
     */
    private int mTextureWidth;
    private int mTextureHeight;

    /**
     * When true, a size change keeps the quad's existing vertices instead of replacing them.
     */
    private boolean mCornerPin = false;

    public GLImageTransform() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        Matrix.setIdentityM(mOrthographicMatrix, 0);
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.setIdentityM(mNullLayerMatrix, 0);
    }

    /**
     * Reads four x,y pairs in strip order, so vertices 0 and 3 form diagonal A-C and vertices 1
     * and 2 form diagonal B-D. Hence vertex 2 takes D's q and vertex 3 takes C's. Each u and v is
     * multiplied by its vertex's q, and q becomes the third component. texture is read at stride 3
     * and its z entries are ignored.
     */
    private float[] calculateTextureCoordinate(float[] vertex, float[] texture) {
        float[] textureZValue = calculateTextureZvalue(vertex[0], vertex[1], vertex[2],
                vertex[3], vertex[6], vertex[7], vertex[4], vertex[5]);

        return new float[] {
                texture[0] * textureZValue[0], texture[1] * textureZValue[0], textureZValue[0],
                texture[3] * textureZValue[1], texture[4] * textureZValue[1], textureZValue[1],
                texture[6] * textureZValue[3], texture[7] * textureZValue[3], textureZValue[3],
                texture[9] * textureZValue[2], texture[10] * textureZValue[2], textureZValue[2]
        };
    }

    /**
     * Each vertex's q is its diagonal's full length divided by the distance from the opposite end
     * to the intersection. For a rectangle the diagonals bisect each other, so all four are 2 and
     * the mapping stays affine. If A is 1 from the intersection and C is 3, A gets 4/3 and C gets
     * 4.
     */
    private float[] calculateTextureZvalue(float ax, float ay,
                                           float bx, float by,
                                           float cx, float cy,
                                           float dx, float dy) {
        float[] intersect = calculateIntersect(ax, ay, bx, by, cx, cy, dx, dy);
        // All-ones fallback: u and v stay unchanged and the mapping is plain affine.
        float[] textureZValue = {1.0f, 1.0f, 1.0f, 1.0f};
        if (intersect != null) {
            float Ir = distance(ax, ay, intersect[0], intersect[1]);
            float Jr = distance(bx, by, intersect[0], intersect[1]);
            float Kr = distance(cx, cy, intersect[0], intersect[1]);
            float Lr = distance(dx, dy, intersect[0], intersect[1]);
            // A vertex sitting on the intersection would cause a division by zero below, so the
            // fallback is returned.
            if (Ir == 0 || Jr == 0 || Kr == 0 || Lr == 0) {
                Log.e(TAG, "calculateTextureZvalue: distance d data is erro!");
                return textureZValue;
            }
            textureZValue[0] = (Ir + Kr) / Kr;
            textureZValue[1] = (Jr + Lr) / Lr;
            textureZValue[2] = (Ir + Kr) / Ir;
            textureZValue[3] = (Jr + Lr) / Jr;
        } else {
            Log.e(TAG, "calculateTextureZvalue: data is null!");
        }
        return textureZValue;
    }

    // Intersection of line A-C with line B-D, or null if they are parallel.
    private float[] calculateIntersect(float ax, float ay,
                                       float bx, float by,
                                       float cx, float cy,
                                       float dx, float dy) {
        // Writes line A-C as a1*x - b1*y = c1, and B-D the same way, then solves the pair by
        // Cramer's rule. Example: A(0,0), C(2,2), B(2,0), D(0,2) give det -8 and intersection
        // (1,1).
        float a1 = cy - ay;
        float b1 = cx - ax;
        float c1 = ax * a1 - ay * b1;

        float a2 = dy - by;
        float b2 = dx - bx;
        float c2 = bx * a2 - by * b2;
        float det = a1 * b2 - a2 * b1;

        if(det == 0){
            return null;
        } else {
            return new float[]{(b2 * c1 - b1 * c2) / det, (c1 * a2 - c2 * a1) / det};
        }
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Supplies the quad whose vertex and texture arrays drawFrameOffScreen and getNewTextureData
     * read.
     */
    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    }

    /**
     * Example: 1920x1080 gives ratio 0.5625. The projection then spans x -1..1 and y
     * -0.5625..0.5625, and the vertices span x 0..1 and y 0..0.5625.
     */
    private void updateOrthographicIfNeed(int outputWidth, int outputHeight) {
        if ((mTextureWidth != outputWidth) || (mTextureHeight != outputHeight)) {
            mTextureWidth = outputWidth;
            mTextureHeight = outputHeight;
            float ratio = outputHeight / (float) outputWidth;
            // With fixedOffset, x maps to 2x-1 and y to y*2/ratio-1, which stretches the vertex
            // range over the full -1..1 clip square.
            mOrthographicMatrix = orthographicMatrix(-1.0f, 1.0f, -1.0f * ratio, 1.0f * ratio, -1.0f, 1.0f, true);
            if (mCornerPin == false) {
                updateVertexArray(normalizedImageVerticesForAspectRatio(ratio, true));
            }
        }
    }

    /**
     * The true case lists the y=ratio row first over the box (0,0)-(1,ratio). The other case lists
     * the y=-ratio row first over a box centred on the origin.
     */
    private float[] normalizedImageVerticesForAspectRatio(float ratio, boolean horizontallyFlip) {
        if (horizontallyFlip) {
            return new float[]{
                    0.0f, ratio,
                    1.0f, ratio,
                    0.0f, 0.0f,
                    1.0f, 0.0f,
            };
        }
        return new float[]{
                -1.0f, -ratio,
                1.0f, -ratio,
                -1.0f, ratio,
                1.0f, ratio,
        };
    }

    // With fixedOffset the scale is doubled and the x and y offsets are fixed at -1.
    private float[] orthographicMatrix(float left, float right, float bottom, float top, float near, float far, boolean fixedOffset) {
        // Entries are written row by row with translation in the last column, matching the
        // shader's left-side multiply. Without fixedOffset this is the usual orthographic
        // projection.
        float r_l = right - left;
        float t_b = top - bottom;
        float n_f = far - near;
        float tx = -(right + left) / r_l;
        float ty = -(top + bottom) / t_b;
        float tz = -(far + near) / n_f;
        float m03 = -1.0f;
        float scale;
        if (fixedOffset) {
            scale = 4.0f;
            ty = -1.0f;
        } else {
            m03 = tx;
            scale = 2.0f;
        }
        float[] matrix = new float[]{
                scale / r_l,
                0.0f,
                0.0f,
                m03,
                0.0f,
                scale / t_b,
                0.0f,
                ty,
                0.0f,
                0.0f,
                scale / n_f,
                tz,
                0.0f,
                0.0f,
                0.0f,
                1.0f,
        };

        return matrix;
    }

    @Override
    public void drawFrameOnScreen(FrameBuffer inputFrameBuffer,
                                  int outputWidth, int outputHeight, float[] vertexs) {
    }

    @Override
    public FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache,
                                          FrameBuffer inputFrameBuffer,
                                          int outputWidth, int outputHeight, float[] vertexs) {
        GlUtil.checkGlError("draw start");
        // The output is locked here and returned still locked; only the input is unlocked at the
        // end.
        mOutputFrameBuffer = framebufferCache.requestFramebufferWithProperties(
                outputWidth, outputHeight, false);
        mOutputFrameBuffer.lock();

        GlUtil.checkGlError("glBindFramebuffer");
        mOutputFrameBuffer.activateFramebufferForRendering();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Must come before the uniforms and attributes are set, because it can replace
        // mOrthographicMatrix and the vertex array read below.
        updateOrthographicIfNeed(outputWidth, outputHeight);
        GlUtil.checkGlError("updateOrthographicIfNeed");
        //draw to cache
        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        // The input goes on texture unit 0, matching the sampler value set next.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputFrameBuffer.getTextureId());
        GLES20.glUniform1i(mInputTextureHandle, 0);
        GlUtil.checkGlError("glBindTexture");

        GLES20.glUniform1f(muAlphaLoc, mAlpha);
        GlUtil.checkGlError("glUniform1f");
        GLES20.glUniformMatrix4fv(muTranslateMatrixLoc, 1, false, mTranslateMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");
        GLES20.glUniformMatrix4fv(muOrthographicMatrixLoc, 1, false, mOrthographicMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maPositionLoc, 2,
                GLES20.GL_FLOAT, false, 8,
                mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // Projective coordinates are rebuilt into a new buffer on every draw from the current
        // vertices, three floats (12 bytes) per vertex.
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 3,
                GLES20.GL_FLOAT, false, 12,
                getNewTextureData(mDrawable2d.getTexCoordArray(), mDrawable2d.getVertexArray()));
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");

        // Leaves the default framebuffer, no texture and no program bound for whatever draws next.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        inputFrameBuffer.unlock();

        return mOutputFrameBuffer;
    }

    @Override
    protected void getLocations() {
        // Names must match the shader sources; the shader's transformMatrix location is kept in
        // muTranslateMatrixLoc.
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");

        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
        GlUtil.checkLocation(maTextureCoordLoc, "inputTextureCoordinate");

        muOrthographicMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "orthographicMatrix");
        GlUtil.checkLocation(muOrthographicMatrixLoc, "orthographicMatrix");

        muTranslateMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "transformMatrix");
        GlUtil.checkLocation(muTranslateMatrixLoc, "transformMatrix");

        muAlphaLoc = GLES20.glGetUniformLocation(mProgramHandle, "alpha");
        GlUtil.checkLocation(muAlphaLoc, "alpha");

        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
    }
    /**
     * Widens the four u,v pairs into u,v,1 triples, copies the vertex positions and hands both to
     * calculateTextureCoordinate. Absolute get calls leave both buffers' positions unchanged.
     * Either caught exception makes it return null.
     */
    public FloatBuffer getNewTextureData(FloatBuffer textureDataBuffer, FloatBuffer vertexDataBuffer) {
        try {
            float[] textureData = new float[12];
            textureData[0] = textureDataBuffer.get(0);
            textureData[1] = textureDataBuffer.get(1);
            textureData[2] = 1.0f;

            textureData[3] = textureDataBuffer.get(2);
            textureData[4] = textureDataBuffer.get(3);
            textureData[5] = 1.0f;

            textureData[6] = textureDataBuffer.get(4);
            textureData[7] = textureDataBuffer.get(5);
            textureData[8] = 1.0f;

            textureData[9] = textureDataBuffer.get(6);
            textureData[10] = textureDataBuffer.get(7);
            textureData[11] = 1.0f;

            float[] vertexData = new float[8];
            // Copies as many floats as remain, starting at index 0; any slots past that stay 0.
            for (int i = 0; i < vertexDataBuffer.remaining(); i++) {
                vertexData[i] = vertexDataBuffer.get(i);
            }

            return GlUtil.createFloatBuffer(calculateTextureCoordinate(vertexData, textureData));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error!!! IllegalArgumentException");
            return null;
        } catch (ReadOnlyBufferException e) {
            Log.e(TAG, "Error!!! ReadOnlyBufferException");
            return null;
        }
    }

    public void setCornerPin(boolean cornerPin) {
        mCornerPin = cornerPin;
    }

    public void updateAlpha(float alpha) {
        mAlpha = alpha;
    }

    /**
     * translateM, rotateM and scaleM multiply on the right, so the last update called is the first
     * one applied to a vertex. Calling translate and then scale scales the quad before moving it.
     */
    public void updateTranslate(float tx, float ty) {
        Matrix.translateM(mTranslateMatrix, 0, tx, ty, 0.0f);
    }

    /**
     * angle is in degrees, about the axis (x, y, z).
     */
    public void updateRotate(float angle, float x, float y, float z) {
        Matrix.rotateM(mTranslateMatrix, 0, angle, x, y, z);
    }

    public void updateScale(float sx, float sy) {
        Matrix.scaleM(mTranslateMatrix, 0, sx, sy, 1.0f);
    }

    /**
     * Resets both matrices; this is the only way to drop updates that have accumulated.
     */
    public void setIdentityM() {
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.setIdentityM(mNullLayerMatrix, 0);
    }

    /**
     * values[0] and values[1] are the x and y offsets; null leaves the matrix unchanged.
     */
    public void updateNullLayerTranslate(float[] values) {
        if (values != null) {
            Matrix.translateM(mNullLayerMatrix, 0, values[0], values[1], 0.0f);
        }
    }

    public void updateNullLayerRotate(float angle, float x, float y, float z) {
        Matrix.rotateM(mNullLayerMatrix, 0, angle, x, y, z);
    }

    public void updateNullLayerScale(float[] values) {
        if (values != null) {
            Matrix.scaleM(mNullLayerMatrix, 0, values[0], values[1], 1.0f);
        }
    }

    /**
     * Sets mTranslateMatrix to mNullLayerMatrix times itself, so the null-layer transform is
     * applied after the layer's own. Each call multiplies the null-layer matrix in again.
     */
    public void multiplyMM() {
        System.arraycopy(mTranslateMatrix, 0, mLayerMatrix, 0, 16);
        Matrix.multiplyMM(mTranslateMatrix, 0, mNullLayerMatrix, 0, mLayerMatrix, 0);
    }
}
