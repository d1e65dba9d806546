/*
 * Base for timeline converters between milliseconds and pixels. Each subclass decides what unit
 * scale counts per pixel and how labels look.
 */
package app.timeline;

public abstract class TimeConverter {
    protected float scale;

    public TimeConverter(float scale) {
        this.scale = scale;
    }

    /**
     * 根据时长计算像素长度
     */
    public abstract float toPixels(long time);

    /**
     * 根据时长格式化时间
     */
    public abstract String formatTime(long time);

    /**
     * 获取像素缩放比例
     */
    public float getScale() {
        return scale;
    }

    /**
     * 像素长度转换为时长
     */
    public abstract long toTime(float px);


}
