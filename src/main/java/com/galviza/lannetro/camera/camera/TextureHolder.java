/*
 * Owns the external OES texture and the SurfaceTexture that camera frames land in. onCreate builds
 * both once and forwards frame-available events to the listener. updateTexImage latches the newest
 * frame and copies its transform into mvpMatrix. onDestroy releases both and resets the id, so the
 * next onCreate starts over. The GL calls need the creating context to be current.
 */
package com.galviza.lannetro.camera.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.galviza.lannetro.tool.opengl.GlUtil;

public final class TextureHolder {
    /**
     * -1 means no texture exists. onCreate does nothing while a texture exists, so a listener
     * passed again before onDestroy is ignored.
     */
    private int mCameraTextureId = -1;
    private SurfaceTexture mSurfaceTexture;
    private final float[] mvpMatrix = new float[16];

    public void onCreate(SurfaceTexture.OnFrameAvailableListener listener) {
        if (this.mCameraTextureId == -1) {
            this.mCameraTextureId = GlUtil.getExternalOESTextureID();
            this.mSurfaceTexture = new SurfaceTexture(this.mCameraTextureId);
            this.mSurfaceTexture.setOnFrameAvailableListener(texture -> {
                // Notifies the listener on whatever thread the SurfaceTexture delivers callbacks.
                if (listener != null) {
                    listener.onFrameAvailable(texture);
                }
            });
        }
    }

    public void onDestroy() {
        if (this.mSurfaceTexture != null) {
            this.mSurfaceTexture.release();
            this.mSurfaceTexture = null;
        }
        if (this.mCameraTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.mCameraTextureId}, 0);
        }
        this.mCameraTextureId = -1;
    }

    public void updateTexImage() {
        try {
            if (this.mSurfaceTexture != null) {
                this.mSurfaceTexture.updateTexImage();
                this.mSurfaceTexture.getTransformMatrix(this.mvpMatrix);
            }
        } catch (Exception e) {
            Log.e("TextureHolder", "Exception updateTexImage");
        }
    }

    public int getCameraTextureId() {
        return this.mCameraTextureId;
    }

    /**
     * Returns the live array, whose values are overwritten by each updateTexImage.
     */
    public float[] getMvpMatrix() {
        return this.mvpMatrix;
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.mSurfaceTexture;
    }
}
