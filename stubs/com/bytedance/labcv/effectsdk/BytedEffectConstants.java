// Stand-in for the ByteDance labcv effect SDK (a proprietary native effects engine, not available here):
// the constants its callers use.
package com.bytedance.labcv.effectsdk;

public final class BytedEffectConstants {
    private BytedEffectConstants() {
    }

    public enum Rotation {
        CLOCKWISE_ROTATE_0(0),
        CLOCKWISE_ROTATE_90(1),
        CLOCKWISE_ROTATE_180(2),
        CLOCKWISE_ROTATE_270(3);

        public final int id;

        Rotation(int id) {
            this.id = id;
        }
    }

    public enum PixlFormat {
        RGBA8888(0),
        BGR888(1),
        BGRA8888(2),
        RGB888(3);

        private final int value;

        PixlFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum IntensityType {
        Filter(12);

        private final int id;

        IntensityType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum PortraitMatting {
        BEF_PORTAITMATTING_LARGE_MODEL(0),
        BEF_PORTAITMATTING_SMALL_MODEL(1);

        private final int value;

        PortraitMatting(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
