/*
 * Combines three video textures in one pass of the video2 fragment shader, bound to texture units
 * 0, 1 and 2 with the rotated coordinate set. The same bindAndDraw serves two targets.
 * drawToScreen renders into whatever framebuffer is currently bound, sized to the output.
 * drawToFbo renders into the filter's own framebuffer, sized to the frame, and returns that
 * framebuffer's texture. onInit must run first so that the three sampler locations are set.
 */
package com.rentevo.mvlibrary.newmv.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.galviza.lannetro.tool.utils.Rotation;
import com.rentevo.mvlibrary.utils.ShaderUtils;
import com.rentevo.mvlibrary.utils.TexCoordUtils;

/**
 * 将三个视频纹理混合绘制
 */
public class MultiVideoFilter extends BackgroundFilter {
    protected float[] rotatedTexCoords = TexCoordUtils.getRotatedTexCoords(Rotation.ROTATION_180, true, false);

    private int texture1Location;
    private int texture2Location;
    private int texture3Location;

    public MultiVideoFilter(Context context) {
        super(context, ShaderUtils.loadShader(context, "shader/vertex_normal.glsl"), ShaderUtils.loadShader(context, "shader/fragment_video2.glsl"));
        vertexBuffer = ShaderUtils.toFloatBuffer(vertexCoords);
        textureBuffer = ShaderUtils.toFloatBuffer(rotatedTexCoords);
    }

    @Override
    public void onInit() {
        super.onInit();
        texture1Location = GLES30.glGetUniformLocation(program, "mGLUniformTexture1");
        texture2Location = GLES30.glGetUniformLocation(program, "mGLUniformTexture2");
        texture3Location = GLES30.glGetUniformLocation(program, "mGLUniformTexture3");
    }

    public boolean drawToScreen(int videoTexture1, int videoTexture2, int videoTexture3) {
        // Returns false when the filter is not initialized, the size is not ready, or any of the
        // three texture ids is -1.
        if (!initialized || videoTexture1 == -1 || videoTexture2 == -1 || videoTexture3 == -1 || !sizeReady) {
            return false;
        }
        GLES30.glViewport(0, 0, outputWidth, outputHeight);
        GLES30.glUseProgram(program);
        onPrepareDraw();
        bindAndDraw(videoTexture1, videoTexture2, videoTexture3);
        return true;
    }

    public int drawToFbo(int videoTexture1, int videoTexture2, int videoTexture3) {
        if (!initialized || videoTexture1 == -1 || videoTexture2 == -1 || videoTexture3 == -1 || !sizeReady) {
            // If the filter is not ready, the first input is returned unchanged, so a caller can
            // still pass the result down the chain as though this pass had not run.
            return videoTexture1;
        }
        GLES30.glViewport(0, 0, frameWidth, frameHeight);
        // Binding frameBuffers[0] sends the draw into frameBufferTextures[0] at the frame size;
        // the default framebuffer is restored afterwards so later draws go back to the screen.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES30.glUseProgram(program);
        onPrepareDraw();
        bindAndDraw(videoTexture1, videoTexture2, videoTexture3);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return frameBufferTextures[0];
    }

    protected void bindAndDraw(int videoTexture1, int videoTexture2, int videoTexture3) {
        vertexBuffer.position(0);
        GLES30.glVertexAttribPointer(positionLocation, coordsPerVertex, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(positionLocation);

        textureBuffer.position(0);
        GLES30.glVertexAttribPointer(textureCoordLocation, 2, GLES30.GL_FLOAT, false, 0, textureBuffer);
        GLES30.glEnableVertexAttribArray(textureCoordLocation);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(getTextureTarget(), videoTexture1);
        // Each sampler uniform is given the number of the unit its texture was just bound to (0, 1
        // and 2), which ties the three inputs to their shader samplers.
        GLES30.glUniform1i(texture1Location, 0);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureTarget(), videoTexture2);
        GLES30.glUniform1i(texture2Location, 1);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
        GLES30.glBindTexture(getTextureTarget(), videoTexture3);
        GLES30.glUniform1i(texture3Location, 2);

        // Draw
        onDrawArraysPre();
        drawArrays();
        onDrawArraysAfter();

        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(textureCoordLocation);

        GLES30.glBindTexture(getTextureTarget(), 0);
        // 解绑program
        GLES30.glUseProgram(0);
    }
}
