/*
 * Turns a camera texture into a portrait mask. OpenGLRender shrinks the frame into an RGBA8888
 * buffer, and PortraitMatting segments it. detectMatting draws the mask through the renderer.
 * detectPortraitMatting instead copies the mask into the alpha byte of a reused array and uploads
 * it as a GL texture. The renderer is initialized lazily on the first detect call, the alpha
 * texture is created on the first upload, and release clears both so they are rebuilt.
 */
package com.galviza.lannetro.effect.detect;

import android.content.Context;
import android.opengl.GLES20;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.PortraitMatting;
import com.galviza.lannetro.effect.render.OpenGLRender;
import com.galviza.lannetro.effect.utils.ResourceHelper;

import java.nio.ByteBuffer;

public class PortraitMattingWrapper {
    /**
     * Guards a one-time renderer init, which uses the size of the first frame seen.
     */
    private boolean isInitOpenGLRender = false;

    private OpenGLRender mOpenGLRender;
    private PortraitMatting mPortraitMatting;
    private Context mContext;

    private byte[] mAlphaByte;
    /**
     * -1 means no alpha texture exists yet. It is an array because glGenTextures writes into one.
     */
    private int[] mAlphaTextureId = new int[]{-1};

    public PortraitMattingWrapper(Context context) {
        mContext = context;
        mOpenGLRender = new OpenGLRender(context);
        mPortraitMatting = new PortraitMatting();
    }

    private void checkOpenGLRender(int width,int height){
        // Later changes in frame size are not picked up until release clears the flag.
        if(!isInitOpenGLRender){
            isInitOpenGLRender = true;
            mOpenGLRender.init(width, height);
        }
    }

    public int detectMatting(int textureId, int width, int height, BytedEffectConstants.Rotation rotate) {
        checkOpenGLRender(width,height);
        // With the 0.1 ratio set in initPortraitMatting, a 1280x720 frame becomes 128x72 with a
        // row stride of 4*128 = 512 bytes, since RGBA8888 uses four bytes per pixel.
        float scale = mOpenGLRender.getResizeRatio();
        int outputWidth = (int) (width * scale);
        int outputHeight = (int) (height * scale);

        ByteBuffer resizeBuffer = mOpenGLRender.getResizeOutputTextureBuffer(textureId);
        // Rewinds the buffer so detection reads from the first pixel.
        resizeBuffer.position(0);
        PortraitMatting.MattingMask mask = mPortraitMatting.detectMatting(resizeBuffer,
                BytedEffectConstants.PixlFormat.RGBA8888, outputWidth, outputHeight, 4 * outputWidth, rotate, false);
        if (mask != null) {
            // This variant draws the mask with the renderer and returns the input texture id.
            mOpenGLRender.drawMattingMask(mask,textureId);
        }

        return textureId;
    }

    /**
     * Returns the alpha texture id. That id is -1 until a first mask is uploaded, and it keeps the
     * previous upload when this frame yields no mask.
     */
    public int detectPortraitMatting(int textureId,int width,int height, BytedEffectConstants.Rotation rotate,int[] maskWidth,int[] maskHeight) {
        checkOpenGLRender(width,height);
        float scale = mOpenGLRender.getResizeRatio();
        int outputWidth = (int) (width * scale);
        int outputHeight = (int) (height * scale);

        ByteBuffer resizeBuffer = mOpenGLRender.getResizeOutputTextureBuffer(textureId);
        resizeBuffer.position(0);
        PortraitMatting.MattingMask mask = mPortraitMatting.detectMatting(resizeBuffer,
                BytedEffectConstants.PixlFormat.RGBA8888, outputWidth, outputHeight, 4 * outputWidth, rotate, false);
        if (mask != null) {

            int w = mask.getWidth();
            int h = mask.getHeight();
            int length = mask.getBuffer().length;
            maskWidth[0] = w;
            maskHeight[0] = h;

            // Sized by the mask (w*h*4), reallocated when a larger mask arrives and reused otherwise.
            // Only byte 3 of each pixel, the alpha, is written, so the RGB bytes stay zero.
            if(mAlphaByte == null || mAlphaByte.length < w*h*4){
                mAlphaByte = new byte[w*h*4];
            }

            byte[] dada = mAlphaByte;

            int index = 0;
             outterloop:
            for (int y = 0; y < h; y++){
                for (int x = 0; x < w; x++){
                    // For a 128x72 mask, the pixel at x=2, y=1 has index 130, so its alpha goes to
                    // byte 523. Indices past the end of the mask buffer get alpha 0.
                    index = y*w+x;
                    try {
                        if (index < length)
                            dada[index*4+3] = mask.getBuffer()[index];
                        else
                            dada[index*4+3] = 0;
                    }catch (Exception e) {
                        e.printStackTrace();
                        break outterloop;
                    }

                }
            }

            ByteBuffer buffer = ByteBuffer.wrap(dada);
            buffer.position(0);

            // The texture and its linear-filter and clamp parameters are set up once. Later frames
            // only rebind it.
            if(mAlphaTextureId[0] == -1){
                GLES20.glGenTextures(1,mAlphaTextureId,0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,mAlphaTextureId[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

            }else{
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mAlphaTextureId[0]);
            }

            // Storage is re-specified every frame at this mask's size, reading w*h*4 bytes from
            // the start of the possibly larger reused array.
            GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_RGBA,
                    w,
                    h,
                    0,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    buffer);
        }

        return mAlphaTextureId[0];
    }

    public int initPortraitMatting() {
        // The resize ratio is set before the model loads, so detection runs on frames scaled to a
        // tenth of each side. The SDK's init result is returned as is.
        mOpenGLRender.setResizeRatio(0.1F);
        String modelPath = ResourceHelper.getPortraitmattingModelPath(mContext);
        int result = mPortraitMatting.init(mContext, modelPath, BytedEffectConstants.PortraitMatting.BEF_PORTAITMATTING_SMALL_MODEL,
                ResourceHelper.getLicensePath(mContext));

        return result;
    }
    public void release(){
        // Clearing the flag makes the next detect call initialize the renderer again at the size
        // of that frame. Resetting the id makes the next upload create a new texture. These GL
        // calls need the context that created the texture.
        isInitOpenGLRender = false;
        mPortraitMatting.release();
        mOpenGLRender.destroy();

        if (mAlphaTextureId[0] != -1){
            GLES20.glDeleteTextures(1, mAlphaTextureId,0);
        }
        mAlphaTextureId[0] = -1;
    }

}
