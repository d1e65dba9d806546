/*
 * Base for OpenGL ES 2.0 image filters. Each constructor compiles and links the two shader sources
 * into mProgramHandle, then asks the subclass for its geometry through getDrawable2d and for its
 * shader variable locations through getLocations, in that order. Subclasses render from an input
 * FrameBuffer either into a framebuffer taken from a FramebufferCache or onto the current target.
 */
package com.galviza.lannetro.mv.opengl;

import android.content.Context;
import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.Extensions;
import com.galviza.lannetro.tool.opengl.GlUtil;

public abstract  class GLImageBase {
    protected FrameBuffer mOutputFrameBuffer;
    protected boolean isMovieMode = false;
    protected int mProgramHandle;
    protected Drawable2d mDrawable2d;

    public GLImageBase(String vertexShader, String fragmentShader){
        mProgramHandle = GlUtil.createProgram(vertexShader, fragmentShader);
        mDrawable2d = getDrawable2d();
        // getLocations runs here, before any subclass field initializers, so subclass fields it
        // assigns must have no initializers of their own or they would be overwritten afterwards.
        getLocations();
    }

    public void release(){
        GLES20.glDeleteProgram(mProgramHandle);
        // -1 stands for a program that has been deleted.
        mProgramHandle = -1;
    }

    public GLImageBase(String vertexShader, String fragmentShader, boolean isMovieMode){
        this.isMovieMode = isMovieMode;
        mProgramHandle = GlUtil.createProgram(vertexShader, fragmentShader);
        mDrawable2d = getDrawable2d();
        getLocations();
    }

    public GLImageBase(Context context, int vertexShaderResourceId, int fragmentShaderResourceId){
        // This constructor delegates to the two-string constructor, so isMovieMode stays false.
        this(Extensions.readTextFileFromResource(context, vertexShaderResourceId), Extensions.readTextFileFromResource(context, fragmentShaderResourceId));
    }

    protected abstract void getLocations();

    protected abstract Drawable2d getDrawable2d();

    public abstract FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer frameBuffer, int mTextureWidth, int mTextureHeight, float[] mMvpMatrix);

    public abstract void drawFrameOnScreen(FrameBuffer mInputFrameBuffer, int mTextureWidth, int mTextureHeight, float[] mMvpMatrix);

    public void updateTexCoordArray(float[] texCoordArray) {
        mDrawable2d.updateTexCoordArray(texCoordArray);
    }

    public void updateVertexArray(float[] vertexArray) {
        mDrawable2d.updateVertexArray(vertexArray);
    }
}
