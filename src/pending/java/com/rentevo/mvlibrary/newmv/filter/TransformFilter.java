/*
 * Draws a texture into its own framebuffer with a model transform made of rotation and
 * translation, an orthographic projection that corrects for the output aspect, a texture matrix
 * and an alpha value. Callers reset the matrices, then call updateProjection, then accumulate
 * rotations and translations and set alpha. onDrawArraysPre multiplies projection by model and
 * uploads the matrices and alpha just before each draw. renderToTexture clears the framebuffer to
 * transparent first, so anything outside the moved quad stays see-through.
 */
package com.rentevo.mvlibrary.newmv.filter;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.rentevo.mvlibrary.utils.ShaderUtils;

import java.nio.FloatBuffer;

/**
 * 旋转平移+透明度滤镜，将纹理绘制到帧缓冲区，并且能够调节透明度
 */
public class TransformFilter extends BackgroundFilter {
    protected int textureMatrixLocation;
    protected int vertexMatrixLocation;
    private int alphaLocation;

    /**
     * Set in onOutputSizeChanged from the texture size and the output size.
     */
    protected float widthRatio;
    protected float heightRatio;
    protected float aspectRatio;

    /**
     * Holds projection times model, recomputed just before each draw.
     */
    protected float[] vertexMatrix = new float[16];
    protected float[] projectionMatrix = new float[16];
    protected float[] modelMatrix = new float[16];
    /**
     * Identity from the constructor on; it is uploaded as transformMatrix2 on every draw, and
     * resetMatrices does not touch it.
     */
    protected float[] textureMatrix = new float[16];
    /**
     * Defaults to fully opaque until setAlpha is called.
     */
    private float alpha = 1f;

    public TransformFilter(Context context) {
        super(context, ShaderUtils.loadShader(context, "shader/vertex_transfrom.glsl"),
                ShaderUtils.loadShader(context, "shader/fragment_transform.glsl"));

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(textureMatrix, 0);
    }

    @Override
    public int renderToTexture(int inputTexture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Skips the pass and returns the input unchanged if the filter is not ready or the input
        // is this filter's own framebuffer texture, because a pass must not read from the texture
        // it writes to.
        if (inputTexture != -1 && frameBuffers != null && initialized && sizeReady && inputTexture != frameBufferTextures[0]) {
            GLES30.glViewport(0, 0, frameWidth, frameHeight);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
            GLES30.glUseProgram(program);
            // 以全透明清空帧缓冲区
            GLES30.glClearColor(0, 0, 0, 0);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
            onPrepareDraw();
            onDraw(inputTexture, vertexBuffer, textureBuffer);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            // After the pass, callers receive the framebuffer texture in place of the input.
            inputTexture = frameBufferTextures[0];
        }
        return inputTexture;
    }

    @Override
    public void onInit() {
        super.onInit();
        vertexMatrixLocation = GLES30.glGetUniformLocation(program, "transformMatrix");
        textureMatrixLocation = GLES30.glGetUniformLocation(program, "transformMatrix2");
        alphaLocation = GLES30.glGetUniformLocation(program, "alpha");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The ratios are recomputed only on a real size change, and they read textureWidth and
        // textureHeight, so setTextureSize must be called first. Example: a 720x1280 texture into
        // a 1080x1920 output gives widthRatio and heightRatio of about 0.667 and an aspectRatio of
        // 0.5625.
        if (outputWidth != width || outputHeight != height) {
            aspectRatio = width * 1.0f / height;
            widthRatio = textureWidth * 1.0f / width;
            heightRatio = textureHeight * 1.0f / height;
        }
        super.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // vertexMatrix is projection times model, so vertices go through the model transform first
        // and the projection second.
        Matrix.multiplyMM(vertexMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES30.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES30.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);
        GLES30.glUniform1f(alphaLocation, alpha);
    }

    //设置纹理尺寸
    public void setTextureSize(int width, int height) {
        this.textureWidth = width;
        this.textureHeight = height;
    }


    //设置顶点坐标
    public void setVertexSize(float width, float height) {
        // Writes a quad centred on the origin with half-extents width and height, in the corner
        // order bottom-left, bottom-right, top-left, top-right; for example, 0.5 and 0.5 span -0.5
        // to 0.5 on each axis.
        vertexCoords[0] = -width;
        vertexCoords[1] = -height;
        vertexCoords[2] = width;
        vertexCoords[3] = -height;
        vertexCoords[4] = -width;
        vertexCoords[5] = height;
        vertexCoords[6] = width;
        vertexCoords[7] = height;
        // clear sets the position to 0 so that put overwrites the existing buffer from the start.
        vertexBuffer.clear();
        vertexBuffer.put(vertexCoords);
    }

    //重置变化矩阵
    public void resetMatrices() {
        // The projection becomes identity again here, so updateProjection must run after this call
        // to restore the aspect correction.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(vertexMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    //更新投影矩阵，按输出高宽比设置y方向的范围
    public void updateProjection() {
        // Example: for a 1080x1920 output, adjSize is about 1.78, so y spans -1.78 to 1.78 while x
        // spans -1 to 1, and a square in model space stays square on screen.
        float adjSize = outputHeight * 1.0f / outputWidth;
        Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -adjSize, adjSize, -1f, 1f);
    }

    //设置透明度
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    //设置旋转，绕z轴旋转
    public void setRotation(float angle, float x, float y, float k) {
        // Rotates about the z axis by angle degrees; rotateM post-multiplies modelMatrix, so
        // rotations add up until resetMatrices.
        Matrix.rotateM(modelMatrix, 0, angle, 0.0f, 0.0f, 1.0f);
    }

    //设置移动
    public void setTranslation(float translateX, float translateY) {
        // Also accumulates into modelMatrix; because translateM post-multiplies, a translation
        // applied after a rotation moves along the rotated axes.
        Matrix.translateM(modelMatrix, 0, translateX, translateY, 0.0f);
    }
}
