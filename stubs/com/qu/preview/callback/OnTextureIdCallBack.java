// Stand-in for the Aliyun short-video SDK (proprietary, not served; the recording/editing engine is not rebuilt): preview texture hooks (return the texture to draw).
package com.qu.preview.callback;

public interface OnTextureIdCallBack {
    int onTextureIdBack(int textureId, int width, int height, float[] matrix);

    int onScaledIdBack(int textureId, int width, int height, float[] matrix);

    void onTextureDestroyed();
}
