/*
 * Base for blends of two textures. The constructor compiles the program and then calls the
 * getDrawable2d and getLocations hooks, so both run before any subclass field initializer or
 * constructor body. The Context overload first loads both shaders as text from resource ids.
 */
package com.galviza.lannetro.mv.blend;

import android.content.Context;
import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.Extensions;
import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * @Description 作为两个纹理的合成基类
 */
public abstract class GLImageBlendBase {

    protected int mProgramHandle;
    /**
     * The last output a subclass drew into; each draw overwrites it.
     */
    protected FrameBuffer mOutputFrameBuffer;
    /**
     * Set from getDrawable2d; the update methods change only this quad.
     */
    protected Drawable2d mDrawable2d;

    public GLImageBlendBase(String vertexShaderCode, String fragmentShaderCode){
        mProgramHandle = GlUtil.createProgram(vertexShaderCode,fragmentShaderCode);
        mDrawable2d = getDrawable2d();
        getLocations();
    }

    protected abstract Drawable2d getDrawable2d();

    protected abstract void getLocations();

    public abstract FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer supFrameBuffer, FrameBuffer subFrameBuffer,
                                                   int width, int height, float[] matrix);

    public void updateTexCoordArray(float[] texCoords){
        mDrawable2d.updateTexCoordArray(texCoords);
    }

    public void updateVertexArray(float[] vertex){
        mDrawable2d.updateVertexArray(vertex);
    }


    /**
     * Deletes only the program; mDrawable2d and mOutputFrameBuffer are left as they are.
     */
    public void release(){
        GLES20.glDeleteProgram(mProgramHandle);
        mProgramHandle = -1;
    }

    public GLImageBlendBase(Context context, int vertexShader, int fragmentShader){
        this(Extensions.readTextFileFromResource(context, vertexShader),
                Extensions.readTextFileFromResource(context, fragmentShader));
    }
}
