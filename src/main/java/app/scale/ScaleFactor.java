/*
 * Holds the ruler's scroll position in ticks, written and read by ScaleAdapter.
 */
package app.scale;

/**
 * 刻度因子
 */
public class ScaleFactor {
    // 当前滚动到的刻度位置（以刻度为单位）
    private float factor;

    public float getFactor() {
        return factor;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }
}
