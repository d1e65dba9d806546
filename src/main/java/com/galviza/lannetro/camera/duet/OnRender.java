package com.galviza.lannetro.camera.duet;

/**
 * render
 * 合拍渲染
 */
public interface OnRender {
    /**
     * @param textureID camera data
     * @return final texture id
     */
    int onDrawFrame(int textureID);

    /**
     * init GPU resource
     */
    void onInitGL();

    /**
     * release GPU resource
     */
    void onReleaseGL();

    /**
     * Changes the layout and output size, which videoWidth and videoHeight then report.
     */
    void setDuetMode(int duetMode);

}
