/*
 * Audio variant of BaseDecoder: it supplies an AudioExtractor, reads the channel count and PCM
 * encoding from the track format, and configures MediaCodec with no output surface. It then
 * records the sample rate from the codec's output format. Its check and initRender steps always
 * succeed, so a prepare failure for audio comes from the shared base steps or the codec setup.
 */
package com.galviza.lannetro.media.decode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.galviza.lannetro.media.extractor.AudioExtractor;
import com.galviza.lannetro.media.extractor.IExtractor;
import com.galviza.lannetro.media.utils.RenderEnum;
import com.galviza.lannetro.effect.log.LogHelper;

import java.nio.ByteBuffer;

public class AudioDecoder extends BaseDecoder {
    private final String TAG = "AudioDecoder";
    /**
     * 音频采样率
     */
    private int mSampleRate = -1;
    /**
     * 音频通道数
     */
    private int mChannels = -1;
    /**
     * PCM 编码位
     */
    private int mPCMEncodeBit = AudioFormat.ENCODING_PCM_16BIT;

    public AudioDecoder(IDecoderListener decoderListener, String path, RenderEnum render) {
        super(decoderListener, path, render);
    }

    @Override
    IExtractor initExtractor(String path) {
        LogHelper.d(TAG, "initExtractor: ");
        return new AudioExtractor(path);
    }

    @Override
    boolean check() {
        LogHelper.d(TAG, "check: ");
        return true;
    }

    @Override
    void initSpecParams(MediaFormat format) {

        // A missing channel count throws here and is swallowed, so mChannels stays -1, the PCM
        // encoding keeps its 16-bit default, and prepare still continues.
        try {
            //通道数量
            mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Formats without an explicit PCM encoding are treated as 16-bit PCM.
            if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                LogHelper.d(TAG, "initSpecParams containsKey: KEY_PCM_ENCODING");
                mPCMEncodeBit = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
            } else {
                LogHelper.d(TAG, "initSpecParams not containsKey: KEY_PCM_ENCODING");
                mPCMEncodeBit = AudioFormat.ENCODING_PCM_16BIT;
            }
        } catch (Exception e) {
            LogHelper.d(TAG, "initSpecParams Exception : " + e.getMessage());
        }

        LogHelper.d(TAG, "initSpecParams mChannels: " + mChannels
                + " mPCMEncodeBit: " + mPCMEncodeBit);
    }

    @Override
    boolean configCodec(MediaCodec mediaCodec, MediaFormat format) {
        LogHelper.d(TAG, "configCodec: ");
        // No surface is passed, so decoded audio stays in the codec's output buffers.
        mediaCodec.configure(format, null, null, 0);
        MediaFormat outputFormat = mediaCodec.getOutputFormat();
        // getInteger throws if the key is absent; initCodec catches that and makes prepare fail.
        mSampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        LogHelper.d(TAG, "configCodec sample rate: " + mSampleRate);
        return true;
    }

    @Override
    boolean initRender() {
        LogHelper.d(TAG, "initRender mChannels: " + mChannels);
        return true;
    }

    @Override
    public int readBuffer(ByteBuffer byteBuffer) {
        // The base input loop calls mExtractor.readBuffer directly, so this override is not used
        // by the decode loop itself.
        return mExtractor.readBuffer(byteBuffer);
    }
}
