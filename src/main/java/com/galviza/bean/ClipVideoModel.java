/*
 * Holds the editing parameters for one clip on the timeline: its index, position, scale, rotation,
 * background size and background image or blur choice. The constructor is private, so a model is
 * made only through the nested Builder. Each Builder setter writes straight into the single model
 * that Builder created and returns the Builder for chaining. Fields that are never set keep their
 * defaults: position 0.5 on both axes, scale 1, both scale ratios 1, and rotation -1, meaning not
 * rotated.
 */
package com.galviza.bean;

/**
 * <p>视频剪辑相关参数</p>
 * 包括背景模糊；画面移动；画面缩放等.
 */
public class ClipVideoModel {
    /**
     * 用户编辑的视频在时间轴上的下标
     */
    public int index;
    /**
     * 画面平移距离（相对于背景尺寸）
     */
    public float translateX = 0.5f, translateY = 0.5f;
    /**
     * 视频背景长、宽，可能存在不确定性
     */
    public int bgWidth, bgHeight;
    /**
     * 编辑的视频长、宽
     */
    public int videoWidth, videoHeight;
    /**
     * 视频画面放大倍数
     */
    public float videoScale = 1.0f;
    /**
     * 视频画面选择角度，0 < videoRotation <= 360
     * 值为 -1 时，表示视频没有编辑旋转操作
     */
    public float videoRotation = -1.0f;
    /**
     * 根据背景模糊状态来设置背景
     * 1、背景模糊，不传bgBmp，则为高斯模糊
     * 2、背景模糊，传入bgBmp
     * 3、不模糊，传入bgBmp
     */
    public boolean enableBgBlur;
    /**
     * Path of the background image. It is stored together with enableBgBlur by Builder.background,
     * and together they select one of the three cases listed above.
     */
    public String bgBmp;

    /**
     * 视频画面的横纵缩放比例
     */
    public float horScaleRatio = 1.0f, verScaleRatio = 1.0f;

    @Override
    public String toString() {
        // Lists every field. bgBmp is wrapped in quotes, so a missing path prints as 'null'.
        return "ClipVideoModel{" +
                "index=" + index +
                ", translateX=" + translateX +
                ", translateY=" + translateY +
                ", bgWidth=" + bgWidth +
                ", bgHeight=" + bgHeight +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", videoScale=" + videoScale +
                ", videoRotation=" + videoRotation +
                ", enableBgBlur=" + enableBgBlur +
                ", bgBmp='" + bgBmp + '\'' +
                ", horScaleRatio=" + horScaleRatio +
                ", verScaleRatio=" + verScaleRatio +
                '}';
    }

    /**
     * 不允许外部直接new操作
     */
    private ClipVideoModel() {
    }

    /**
     * Setters may be called in any order and as often as needed, and the last call wins. Values
     * are stored exactly as passed, with no range checks.
     */
    public static class Builder {
        /**
         * Created once in the constructor. It is the same object that build() later returns.
         */
        private ClipVideoModel model;

        public Builder() {
            this.model = new ClipVideoModel();
        }

        /**
         * 设置第index条视频
         *
         * @param index 视频片段对应的时间轴下标
         */
        public Builder clipIndex(int index) {
            model.index = index;
            return this;
        }

        /**
         * 画面移动的距离（相对于背景尺寸而言）
         */
        public Builder position(float x, float y) {
            // Both values are fractions of the background size, not pixels. Calling position(0.5f,
            // 0.5f) restores the defaults.
            model.translateX = x;
            model.translateY = y;
            return this;
        }

        /**
         * 视频背景宽高
         */
        public Builder backgroundSize(int bgWidth, int bgHeight) {
            model.bgWidth = bgWidth;
            model.bgHeight = bgHeight;
            return this;
        }

        /**
         * 视频旋转度数[0~360]
         */
        public Builder rotation(float videoRotation) {
            // Stored unchanged. Passing -1 restores the marker meaning the clip has no rotation
            // edit.
            model.videoRotation = videoRotation;
            return this;
        }

        /**
         * 用户编辑的视频尺寸
         */
        public Builder videoSize(int videoWidth, int videoHeight) {
            model.videoWidth = videoWidth;
            model.videoHeight = videoHeight;
            return this;
        }

        /**
         * 视频画面放大倍数
         */
        public Builder scale(float videoScale) {
            // Applies to the whole frame, separately from the per-axis factors set by
            // videoScaleRatio.
            model.videoScale = videoScale;
            return this;
        }

        /**
         * 设置背景模糊状态与背景图片
         *
         * @param enableBgBlur 是否开启背景模糊
         * @param bmp          背景图片的路径
         */
        public Builder background(boolean enableBgBlur, String bmp) {
            // Passing enableBgBlur true with a null bmp selects the first case in the field
            // comment.
            model.enableBgBlur = enableBgBlur;
            model.bgBmp = bmp;
            return this;
        }


        /**
         * 视频画面的横纵缩放比例
         *
         * @param horScaleRatio 横向缩放比例
         * @param verScaleRatio 竖向缩放比例
         */
        public Builder videoScaleRatio(float horScaleRatio, float verScaleRatio) {
            // The two ratios are independent, so unequal values stretch the frame along one axis.
            model.horScaleRatio = horScaleRatio;
            model.verScaleRatio = verScaleRatio;
            return this;
        }

        public ClipVideoModel build() {
            // Returns the Builder's own instance, not a copy. Setters called after build therefore
            // change a model that has already been handed out.
            return this.model;
        }
    }
}
