// Stand-in for the ByteDance labcv effect SDK (a proprietary native engine, not available here): portrait
// matting that produces no mask (detectMatting returns null).
package com.bytedance.labcv.effectsdk;

import android.content.Context;

import java.nio.ByteBuffer;

public class PortraitMatting {
    public int init(Context context, String modelPath, BytedEffectConstants.PortraitMatting model, String licensePath) {
        return 0;
    }

    public MattingMask detectMatting(ByteBuffer buffer, BytedEffectConstants.PixlFormat format, int width, int height,
            int stride, BytedEffectConstants.Rotation rotation, boolean flip) {
        return null;
    }

    public void release() {
    }

    public static class MattingMask {
        private final int width;
        private final int height;
        private final byte[] buffer;

        public MattingMask(int width, int height, byte[] buffer) {
            this.width = width;
            this.height = height;
            this.buffer = buffer;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public byte[] getBuffer() {
            return buffer;
        }
    }
}
