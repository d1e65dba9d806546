/*
 * Holds a snapshot of ScaleAdapter's state: the time range, the index of its converter, the
 * spacing bounds, the current spacing and the tick position. ScaleAdapter.toModel fills it and
 * applyModel writes it back, so a saved model only restores correctly against the same converter
 * ordering. toString lists every field for logging.
 */
package app.scale;

/**
 * 裁剪Model
 */
public class ScaleModel {
    // 起始值
    private long mStartValue;

    // 结束值
    private long mEndValue;

    // 当前时间单位的索引
    private int mCurrSizeParamIndex;

    // 最大间距
    private int mMaxSpace;

    // 最小间距
    private int mMinSpace;

    // 刻度间的距离
    private float mPixelsPerScaler;

    // 当前刻度位置
    private float mCoursePosition;

    public void setStartValue(long time) {
        this.mStartValue = time;
    }

    public void setEndValue(long time) {
        this.mEndValue = time;
    }

    /**
     * Index into ScaleAdapter's converter list; applyModel reads it with get, so it must lie
     * between 0 and 9.
     */
    public void setUnitIndex(int unitIndex) {
        this.mCurrSizeParamIndex = unitIndex;
    }

    public void setMaxSpace(int mMaxSpace) {
        this.mMaxSpace = mMaxSpace;
    }

    public void setMinSpace(int mMinSpace) {
        this.mMinSpace = mMinSpace;
    }

    public void setPixelsPerScaler(float pixelsPerScaler) {
        this.mPixelsPerScaler = pixelsPerScaler;
    }

    /**
     * Tick position that applyModel puts back into ScaleFactor.
     */
    public void setCoursePosition(float coursePosition) {
        this.mCoursePosition = coursePosition;
    }

    public long getStartValue() {
        return mStartValue;
    }

    public long getEndValue() {
        return mEndValue;
    }

    public int getUnitIndex() {
        return mCurrSizeParamIndex;
    }

    public int getMaxSpace() {
        return mMaxSpace;
    }

    public int getMinSpace() {
        return mMinSpace;
    }

    public float getPixelsPerScaler() {
        return mPixelsPerScaler;
    }

    public float getCoursePosition() {
        return mCoursePosition;
    }

    @Override
    public String toString() {
        return "ScaleModel{" +
                "mStartValue=" + mStartValue +
                ", mEndValue=" + mEndValue +
                ", mCurrSizeParamIndex=" + mCurrSizeParamIndex +
                ", mMaxSpace=" + mMaxSpace +
                ", mMinSpace=" + mMinSpace +
                ", mPixelsPerScaler=" + mPixelsPerScaler +
                ", mCoursePosition=" + mCoursePosition +
                '}';
    }
}
