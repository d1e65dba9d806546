/*
 * Video variant of BaseDecoder that decodes straight onto a caller-supplied Surface, which its
 * check step requires to be non-null. From the track format it reads width and height, the
 * duration in whole seconds and the frame rate, falling back to 25 fps. Because the codec is
 * configured with the surface, frameAvailable in the base class renders each non-empty output
 * buffer onto it.
 */
package com.galviza.lannetro.media.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.galviza.lannetro.media.extractor.IExtractor;
import com.galviza.lannetro.media.extractor.VideoExtractor;
import com.galviza.lannetro.media.utils.RenderEnum;
import com.galviza.lannetro.effect.log.LogHelper;

import java.nio.ByteBuffer;

public class VideoDecoder extends BaseDecoder {

    private final String TAG = "VideoDecoder";
    /**
     * 视频要渲染的屏幕
     */
    private final Surface mOutputSurface;

    public VideoDecoder(Surface surface,IDecoderListener decoderListener, String path, RenderEnum render) {
        super(decoderListener, path, render);

        mOutputSurface = surface;
    }

    @Override
    IExtractor initExtractor(String path) {
        LogHelper.d(TAG, "initExtractor: ");
        return new VideoExtractor(path);
    }

    @Override
    boolean check() {
        LogHelper.d(TAG, "check: ");
        return mOutputSurface != null;
    }

    @Override
    void initSpecParams(MediaFormat format) {
        mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);

        mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

        // Overrides the base millisecond value with seconds using integer division: 10,500,000 µs
        // gives 10, which the base progress formula scales back by 1e6.
        mDuration = format.getLong(MediaFormat.KEY_DURATION)/1000000;
        try {
            // getInteger throws when the format has no frame rate, so the fallback below applies.
            mFps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }catch (Exception e) {
            mFps = 25;
        }

        LogHelper.d(TAG, "initSpecParams mVideoWidth: " + mVideoWidth
                + " mVideoHeight: " + mVideoHeight + " mDuration : "+mDuration
                + " Fps: "+mFps);
    }

    @Override
    boolean configCodec(MediaCodec mediaCodec, MediaFormat format) {
        LogHelper.d(TAG, "configCodec: configure");
        // Passing the surface makes releaseOutputBuffer(index, true) draw frames onto it.
        mediaCodec.configure(format, mOutputSurface, null, 0);

        return true;
    }

    @Override
    boolean initRender() {
        LogHelper.d(TAG, "initRender: ");

        return true;
    }

    @Override
    public int readBuffer(ByteBuffer byteBuffer) {
        // Always 0; the base input loop reads samples from the extractor directly, not through
        // this method.
        return 0;
    }
}
