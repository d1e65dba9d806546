package app.scale;

/**
 * 刻度
 */
public class ScaleItem {

    // 刻度类型(0: 大, 1: 小)
    private int type;

    // 刻度位置index
    private int position;

    /**
     * 刻度位置
     *
     * @return position
     */
    public int getPosition() {
        return position;
    }

    /**
     * 刻度的类型（大或小）
     *
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * 刻度位置index
     *
     * @param position index
     */
    void setPosition(int position) {
        // Package-private, so positions are set within app.scale; ScaleAdapter numbers them from
        // 0.
        this.position = position;
    }

    /**
     * 刻度的类型（大或小）
     *
     * @param type 类型
     */
    public void setType(int type) {
        // ScaleAdapter gives even positions 0 and odd positions 1.
        this.type = type;
    }

}
