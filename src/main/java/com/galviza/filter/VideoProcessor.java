package com.galviza.filter;

/**
 * Per-frame texture processing that the GL views, the renderer and the export decoder drive:
 * initialize and unInitialize on the GL thread, setSurfaceSize when the output size changes, and
 * draw for each frame, which returns the texture id to show next.
 */
public interface VideoProcessor {

    void initialize();

    void unInitialize();

    void setSurfaceSize(int width, int height);

    int draw(int texId, long timeStamp);

    int draw(int inputTexId, int outputTexId, long timeStamp);

    /**
     * Three inputs drawn into outputTexId at the given size. A processor that does not blend
     * several inputs hands the output texture back unchanged.
     */
    default int draw(int inputTexId, int inputTexId2, int inputTexId3, int outputTexId, int outputWidth, int outputHeight, long timeStamp) {
        return outputTexId;
    }
}
