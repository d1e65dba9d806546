// Stand-in for the Aliyun short-video SDK (proprietary, not served): what the encoder reports about itself.
package com.aliyun.svideo.sdk.external.struct.encoder;

public class EncoderInfo {
    private final String codec;

    public EncoderInfo(String codec) {
        this.codec = codec;
    }

    public String getCodec() {
        return codec;
    }

    @Override
    public String toString() {
        return "EncoderInfo{codec=" + codec + "}";
    }
}
