package com.galviza.lannetro.mv.decoder;

/**
 * Decoder callbacks: readiness, a negative failure code, and each decoded frame's microsecond
 * timestamp with its frame index.
 */
public interface OnDecodeListener {

    void onPrepared();

    void onFailed(int errorCode);

    void setCurrentFramePts(long bufferInfo,int frameIndex);
}
