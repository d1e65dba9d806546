/*
 * Blends a chosen region of a top texture with a bottom texture in one pass of the mix shader
 * pair. The full-quad coordinates drive the background, and a second coordinate set, narrowed by
 * updateTexCoords, drives sampling of the top texture. onInit must run before drawTwoTextures.
 * drawTwoTextures then sets the viewport and program and calls bindAndDrawTwo, which binds the
 * attributes and two texture units and runs the base draw hooks.
 */
package com.rentevo.mvlibrary.newmv.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.galviza.lannetro.mv.model.TextureInfo;
import com.rentevo.mvlibrary.utils.ShaderUtils;
import com.rentevo.mvlibrary.utils.TexCoordUtils;

import java.nio.FloatBuffer;

/**
 * 混合滤镜，将上层纹理的指定区域与底层纹理混合
 */
public class MixFilter extends BackgroundFilter {
    /**
     * A clone of the defaults, so the top texture is sampled in full until updateTexCoords narrows
     * it, and the shared array is never modified.
     */
    protected float[] texCoord2Array = TexCoordUtils.defaultTexCoords.clone();

    private int texCoord2Location;
    private int texture2Location;

    private FloatBuffer texCoord2Buffer;

    public MixFilter(Context context) {
        super(context, ShaderUtils.loadShader(context, "shader/vertex_mix.glsl"),
                ShaderUtils.loadShader(context, "shader/fragment_mix.glsl"));
        vertexBuffer = ShaderUtils.toFloatBuffer(vertexCoords);
        texCoord2Buffer = ShaderUtils.toFloatBuffer(texCoord2Array);
        textureBuffer = ShaderUtils.toFloatBuffer(textureCoords);
    }

    @Override
    public void onInit() {
        super.onInit();
        texCoord2Location = GLES30.glGetAttribLocation(program, "aTextureCoord2");
        texture2Location = GLES30.glGetUniformLocation(program, "inputTexture2");
    }

    /**
     * Returns early on a null info or a zero dimension, which keeps the old region and avoids
     * dividing by zero.
     */
    public void updateTexCoords(TextureInfo info, int textureWidth, int textureHeight) {
        if (info == null || textureWidth == 0 || textureHeight == 0) {
            return;
        }
        // 以左上角为起点
        float leftX = info.x * 1.0f / textureWidth;
        // Example: a 1280x720 texture with x=640, y=0, width 640 and height 360 gives left 0.5,
        // right 1.0, top 1.0 and bottom 0.5, which is the top-right quarter.
        float rightX = leftX + info.width * 1.0f / textureWidth;
        // 因为OpenGL的坐标系以左下角为原点，这里将info.y的坐标换成OpenGL坐标系
        float openglLeftY = 1.0f - info.y * 1.0f / textureHeight;
        float openglBottomY = openglLeftY - info.height * 1.0f / textureHeight;
        texCoord2Array = new float[]{
                leftX, openglBottomY,//左下角
                rightX, openglBottomY,//右下角
                leftX, openglLeftY,//左上角
                rightX, openglLeftY//右上角
        };
        // A new buffer is created on each call, and bindAndDrawTwo reads whichever buffer is
        // current at draw time.
        texCoord2Buffer = ShaderUtils.toFloatBuffer(texCoord2Array);
    }

    /**
     * Returns false without touching GL state when the filter is not initialized, the size is not
     * ready, or either texture id is -1.
     */
    public boolean drawTwoTextures(int bottomTexture, int topTexture) {
        if(!initialized || topTexture == -1 || bottomTexture == -1 || !sizeReady){
            return false;
        }
        GLES30.glViewport(0, 0, outputWidth, outputHeight);
        GLES30.glUseProgram(program);
        onPrepareDraw();
        bindAndDrawTwo(bottomTexture, topTexture);
        return true;
    }

    protected void bindAndDrawTwo(int bottomTexture, int topTexture) {
        vertexBuffer.position(0);
        GLES30.glVertexAttribPointer(positionLocation, coordsPerVertex, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(positionLocation);

        textureBuffer.position(0);
        GLES30.glVertexAttribPointer(textureCoordLocation, 2, GLES30.GL_FLOAT, false, 0, textureBuffer);
        GLES30.glEnableVertexAttribArray(textureCoordLocation);

        // 指定texCoord2顶点属性值
        texCoord2Buffer.position(0);
        GLES30.glVertexAttribPointer(texCoord2Location, 2, GLES30.GL_FLOAT, false, 0, texCoord2Buffer);
        GLES30.glEnableVertexAttribArray(texCoord2Location);

        // 绑定上层纹理
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        // The top texture uses unit 0 for inputTexture2 and the background uses unit 1 for the
        // base sampler; each uniform must match its bind.
        GLES30.glBindTexture(getTextureTarget(), topTexture);
        GLES30.glUniform1i(texture2Location, 0);
        // 绑定背景纹理
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureTarget(), bottomTexture);
        GLES30.glUniform1i(inputTextureLocation, 1);
        onDrawArraysPre();
        // 绘制
        drawArrays();
        onDrawArraysAfter();
        // 禁止顶点数组的句柄
        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(textureCoordLocation);
        // The extra aTextureCoord2 array is disabled along with the two base attributes, so it
        // does not stay enabled for the next draw.
        GLES30.glDisableVertexAttribArray(texCoord2Location);
        // 解绑纹理
        GLES30.glBindTexture(getTextureTarget(), 0);
        // 解绑program
        GLES30.glUseProgram(0);
    }
}
