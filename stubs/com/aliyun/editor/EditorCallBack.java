// Stand-in for the Aliyun short-video SDK (proprietary, not served; the editing engine is not rebuilt): editor playback events; no-ops unless overridden.
package com.aliyun.editor;

public abstract class EditorCallBack {
    public int onTextureRender(int texture, int width, int height) {
        return texture;
    }

    public int onCustomRender(int texture, int width, int height) {
        return texture;
    }

    public void onPlayProgress(long progress, long duration) {
    }

    public void onEnd(int status) {
    }

    public void onError(int errorCode) {
    }

    public void onDataReady() {
    }
}
