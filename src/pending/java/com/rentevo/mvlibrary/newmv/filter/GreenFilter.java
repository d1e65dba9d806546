/*
 * Draws a background texture and three more textures in one pass through the green shader pair,
 * using two sets of texture coordinates: the rotated set from getRotatedTexCoords feeds the main
 * attribute and the default set feeds aTextureCoord2. onInit must run before drawFourTextures so
 * that the extra attribute and sampler locations exist. drawFourTextures checks readiness, sets
 * the viewport and program, and then hands off to bindAndDrawFour, which wires the attributes and
 * four texture units around the base class's draw hooks.
 */
package com.rentevo.mvlibrary.newmv.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.galviza.lannetro.tool.utils.Rotation;
import com.rentevo.mvlibrary.utils.ShaderUtils;
import com.rentevo.mvlibrary.utils.TexCoordUtils;

import java.nio.FloatBuffer;

public class GreenFilter extends BackgroundFilter {
    protected float[] rotatedTexCoords = TexCoordUtils.getRotatedTexCoords(Rotation.ROTATION_180, true, false);
    protected float[] defaultTexCoords = TexCoordUtils.defaultTexCoords;
    private int texCoord2Location;
    private int texture1Location;
    private int texture2Location;
    private int texture3Location;
    /**
     * Built once from defaultTexCoords in the constructor and not changed afterwards, so the
     * second coordinate set always covers the whole texture.
     */
    private final FloatBuffer texCoord2Buffer;

    public GreenFilter(Context context) {
        super(context, ShaderUtils.loadShader(context, "shader/vertex_green.glsl"),
                ShaderUtils.loadShader(context, "shader/fragment_green.glsl"));
        vertexBuffer = ShaderUtils.toFloatBuffer(vertexCoords);
        texCoord2Buffer = ShaderUtils.toFloatBuffer(defaultTexCoords);
        textureBuffer = ShaderUtils.toFloatBuffer(rotatedTexCoords);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The locations are only valid for the program linked in super.onInit, so they must be
        // looked up after it runs.
        texCoord2Location = GLES30.glGetAttribLocation(program, "aTextureCoord2");
        texture1Location = GLES30.glGetUniformLocation(program, "mGLUniformTexture1");
        texture2Location = GLES30.glGetUniformLocation(program, "mGLUniformTexture2");
        texture3Location = GLES30.glGetUniformLocation(program, "mGLUniformTexture3");
    }

    public boolean drawFourTextures(int bottomTexture,int topTexture1, int topTexture2,int topTexture3) {
        // Returns false and draws nothing when the filter is not initialized, the output size is
        // not ready, or any texture id is -1, the value used here for no texture.
        if(!initialized || topTexture1 == -1 || bottomTexture == -1 || topTexture2 == -1  || topTexture3 == -1 || !sizeReady){
            return false;
        }
        GLES30.glViewport(0, 0, outputWidth, outputHeight);
        GLES30.glUseProgram(program);
        onPrepareDraw();
        bindAndDrawFour(bottomTexture, topTexture1, topTexture2,topTexture3);
        return true;
    }

    protected void bindAndDrawFour(int bottomTexture,int topTexture1, int topTexture2, int topTexture3) {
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

        //绿幕纹理1
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        // Units 0 to 2 hold the three green-screen textures and unit 3 holds the background. Each
        // sampler uniform is set to the number of its unit, so moving a bind without moving its
        // glUniform1i swaps the inputs the shader sees.
        GLES30.glBindTexture(getTextureTarget(), topTexture1);
        GLES30.glUniform1i(texture1Location, 0);

        //绿幕纹理2
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureTarget(), topTexture2);
        GLES30.glUniform1i(texture2Location, 1);

        //绿幕纹理3
        GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
        GLES30.glBindTexture(getTextureTarget(), topTexture3);
        GLES30.glUniform1i(texture3Location, 2);

        // 绑定背景纹理
        GLES30.glActiveTexture(GLES30.GL_TEXTURE3);
        GLES30.glBindTexture(getTextureTarget(), bottomTexture);
        GLES30.glUniform1i(inputTextureLocation, 3);
        // The pre-draw hook runs after every texture and attribute is bound while the program is
        // still active, so a subclass can set further uniforms there.
        onDrawArraysPre();
        // 绘制
        drawArrays();
        onDrawArraysAfter();
        // 禁止顶点数组的句柄
        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(textureCoordLocation);
        // 解绑纹理
        GLES30.glBindTexture(getTextureTarget(), 0);
        // 解绑program
        GLES30.glUseProgram(0);
    }
}
