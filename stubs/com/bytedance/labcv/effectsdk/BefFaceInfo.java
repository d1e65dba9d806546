// Stand-in for the ByteDance labcv effect SDK (a proprietary native engine, not available here): a face
// detection result. The stand-in detects no faces, so the arrays are empty.
package com.bytedance.labcv.effectsdk;

public class BefFaceInfo {
    private Face106[] face106s = new Face106[0];
    private FaceAttri[] attris = new FaceAttri[0];

    public Face106[] getFace106s() {
        return face106s;
    }

    public FaceAttri[] getAttris() {
        return attris;
    }

    public static class FaceRect {
        private int left;
        private int top;
        private int right;
        private int bottom;

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }

        @Override
        public String toString() {
            return "FaceRect{" + left + ", " + top + ", " + right + ", " + bottom + "}";
        }
    }

    public static class Face106 {
        private FaceRect rect = new FaceRect();
        private float yaw;
        private float pitch;
        private float roll;

        public FaceRect getRect() {
            return rect;
        }

        public float getYaw() {
            return yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public float getRoll() {
            return roll;
        }
    }

    public static class FaceAttri {
        private float age;
        private float boy_prob;
        private float attractive;
        private int skintone;

        public float getAge() {
            return age;
        }

        public float getBoy_prob() {
            return boy_prob;
        }

        public float getAttractive() {
            return attractive;
        }

        public int getSkintone() {
            return skintone;
        }
    }
}
