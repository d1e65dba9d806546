/*
 * Maps a time range onto a horizontally scrolling ruler, built from a list of tick items, one time
 * converter from a fixed ladder, and a pixel spacing between ticks. Pinch zoom arrives through
 * changeSize: decideAction either lets the spacing stretch between minSpace and maxSpace or steps
 * to a neighbouring converter and resets the spacing, and the view is then scrolled back to the
 * time it showed before. The scroll position is kept in ScaleFactor as a tick count, refreshed
 * from the view by syncScaleFactor, and the whole state round-trips through ScaleModel via toModel
 * and applyModel. Zoom does nothing until setView gives a view.
 */
package app.scale;

import android.util.Log;
import android.view.View;

import app.timeline.FrameTimeConverter;
import app.timeline.MillisTimeConverter;
import app.timeline.TimeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪显示的适配器
 */
public class ScaleAdapter {

    /**
     * Rebuilt on every unit or end change, one item per tick.
     */
    private final List<ScaleItem> items = new ArrayList<>();

    // 刻度的起始值
    private long startValue;
    // 刻度的结束值
    private long endValue;

    // 当前使用的时间单位
    private TimeConverter unit;
    // 可供选择的时间单位
    private final ArrayList<TimeConverter> units = new ArrayList<>();
    // 相邻刻度最大距离
    private int maxSpace = 30;
    // 相邻刻度最小距离
    private int minSpace = 15;
    // 每个刻度之间的距离
    private float pixelsPerScaler = maxSpace;
    // 当前刻度位置
    private ScaleFactor scaleFactor = new ScaleFactor();
    /**
     * A non-null view enables zoom; see setView.
     */
    private View view;
    // scale view是否禁用
    private boolean scaleDisabled = true;

    public ScaleAdapter() {
        initUnits();
    }

    /**
     * Ten converters, five frame-based then five millisecond-based, in zoom-step order; the
     * default is index 6, the millisecond converter built with 1.0.
     */
    private void initUnits() {
        units.add(new FrameTimeConverter(1.0F));
        units.add(new FrameTimeConverter(1.5F));
        units.add(new FrameTimeConverter(2.5F));
        units.add(new FrameTimeConverter(5.0F));
        units.add(new FrameTimeConverter(7.5F));

        units.add(new MillisTimeConverter(0.5F));
        units.add(new MillisTimeConverter(1.0F));
        units.add(new MillisTimeConverter(1.5F));
        units.add(new MillisTimeConverter(2.5F));
        units.add(new MillisTimeConverter(5.0F));
        unit = units.get(6);
    }

    /**
     * 0: 切换时间单位, 1: 保持不变, 2: 缩放刻度间距
     */
    private int decideAction(float scaleFactor) {
        // Example: spacing 30, maxSpace 30, factor 1.1 gives 33, which is not below 30, so the
        // unit steps to index 5 and 0 is returned. Spacing 20 with factor 0.9 gives 18, above
        // minSpace 15, so 2 is returned and only the spacing changes. At index 0 when zooming in,
        // or at the last index when zooming out, 1 is returned.
        int unitIndex = units.indexOf(unit);
        int pixelSpace = (int) (pixelsPerScaler * scaleFactor);
        Log.e("ScaleAdapter", "factor=" + scaleFactor + ", pixels=" + pixelSpace + ", maxSpace=" + maxSpace + ", minSpace=" + minSpace);

        if (scaleFactor > 1) {
            if (pixelSpace < maxSpace) {
                return 2;
            }
            int target = unitIndex - 1;
            if (target < 0 || units.isEmpty()) {
                return 1;
            }
            setUnit(units.get(target));
            return 0;

        } else if (!(scaleFactor >= 1)) {
            if (pixelSpace > minSpace) {
                return 2;
            }
            int target = unitIndex + 1;
            if (target >= units.size()) {
                return 1;
            }
            setUnit(units.get(target));
            return 0;
        } else {
            return 1;
        }
    }

    private void setUnit(TimeConverter unit) {
        this.unit = unit;
        rebuildItems();
    }

    /**
     * The tick count is the converter's value for the range plus one, so a range worth 4 gives 5
     * items typed 0,1,0,1,0, alternating big and small and starting with big. It uses the current
     * startValue and endValue, so those must be set first.
     */
    private void rebuildItems() {
        items.clear();
        long duration = getEndValue() - getStartValue();
        int size = (int)unit.toPixels(duration) + 1;
        for (int i = 0; i < size; ++i) {
            ScaleItem item = new ScaleItem();
            item.setType(i % 2 == 0 ? 0 : 1);
            item.setPosition(i);
            items.add(item);
        }
    }

    // region public func

    public void syncScaleFactor() {
        // Turns the view's scroll offset into a tick position; call it after scrolling, because
        // getCurrentValue reads this stored position and not the view.
        if (view == null)
            return;
        float currPosition = 0;
        if (pixelsPerScaler > 0)
            currPosition = view.getScrollX() / pixelsPerScaler;
        scaleFactor.setFactor(currPosition);
    }

    public void applyModel(ScaleModel model) {
        if (model != null) {
            // The range is assigned before setUnit so the rebuilt items cover it; the unit index
            // must lie within the ten-entry list, or get throws.
            startValue = model.getStartValue();
            endValue = model.getEndValue();
            setUnit(units.get(model.getUnitIndex()));
            maxSpace = model.getMaxSpace();
            minSpace = model.getMinSpace();
            pixelsPerScaler = model.getPixelsPerScaler();
            scaleFactor.setFactor(model.getCoursePosition());
        }
    }

    public ScaleModel toModel() {
        ScaleModel model = new ScaleModel();
        model.setStartValue(startValue);
        model.setEndValue(endValue);
        model.setUnitIndex(units.indexOf(unit));
        model.setMaxSpace(maxSpace);
        model.setMinSpace(minSpace);
        model.setPixelsPerScaler(pixelsPerScaler);
        model.setCoursePosition(scaleFactor.getFactor());
        return model;
    }

    public long getItemStartValue(ScaleItem item) {
        // Returns -1 for a null item or when the converter throws IllegalArgumentException.
        if (item == null) {
            return -1;
        }
        try {
            return getStartValue() + unit.toTime(item.getPosition());
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    public String getItemLabel(ScaleItem item) {
        if (item == null) {
            return null;
        }
        try {
            long itemStart = getStartValue() + unit.toTime(item.getPosition());
            return unit.formatTime(itemStart);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // 返回对应时间的相对长度
    public float toUnitValue(long time) {
        if (unit != null) {
            return unit.toPixels(time);
        }
        return 0;
    }
    /**
     * 将时钟转换成像素
     *
     * @param time 时间
     * @return 对应的像素
     */
    public int toPixels(long time) {
        // The converter's value times pixels per tick, truncated; for example a value of 4 at
        // spacing 30 gives 120.
        return (int) (unit.toPixels(time) * pixelsPerScaler);
    }

    /**
     * 将像素转换成时间
     *
     * @param pixels 像素位置
     * @return 对应的时间
     */
    public long pixelsToValue(float pixels) {
        // Inverse of toPixels, offset by startValue.
        return getStartValue() + unit.toTime(pixels / pixelsPerScaler);
    }

    /**
     * 将像素转换成时间
     *
     * @param pixels 像素位置
     * @return 对应的时间，受限于刻度的结束值
     */
    public long pixelsToValueClamped(float pixels) {
        // Any pixel position at or past the ruler's full length returns endValue.
        if (toUnitValue(getEndValue() - getStartValue()) * getPixelsPerScaler() <= pixels) {
            return getEndValue();
        }
        return pixelsToValue(pixels);
    }
    /**
     * Resize
     *
     * @param scaleFactor scale
     */
    public void changeSize(float scaleFactor) {
        // Does nothing while scaleDisabled is true: from the start until setView gives a view.
        if (scaleDisabled) {
            Log.e("ScaleAdapter", "scaleView is disabled.");
            return;
        }
        // 当前滚动的时间位置
        long curScrollValue = getCurrentValue();

        int act = decideAction(scaleFactor);

        if (act == 1) { // keep rule

        } else if (act == 0) { // change ruler
            // After a unit step the spacing restarts at the opposite bound: minSpace when zooming
            // in, maxSpace when zooming out.
            if (scaleFactor > 1) {
                pixelsPerScaler = getMinSpace();
            } else {
                pixelsPerScaler = getMaxSpace();
            }
        } else {
            scalePixels(scaleFactor);
        }

        // The position is restored through toPixels with the new unit and spacing; the stored
        // ScaleFactor is left for syncScaleFactor to update.
        if (act != 1) {
            view.invalidate();
            view.scrollTo(toPixels(curScrollValue - getStartValue()), 0);
        }
        Log.e("ScaleAdapter", "changeSize return action=" + act + ", pixelsPerScaler=" + pixelsPerScaler + " UnitValue=" + unit.getScale());
    }

    /**
     * 缩放刻度间的距离
     *
     * @param scaleFactor 放大倍数
     */
    private void scalePixels(float scaleFactor) {
        pixelsPerScaler *= scaleFactor;
    }

    // endregion

    // region getter and setter

    /**
     * 刻度的结束值
     *
     * @return endValue
     */
    public long getEndValue() {
        return endValue;
    }

    /**
     * 刻度的结束值
     *
     * @param endValue 长度
     */
    public void setEndValue(long endValue) {
        if(unit!=null) {
            this.endValue = endValue;
        }
        rebuildItems();
    }

    /**
     * 刻度的起始值
     *
     * @return startValue
     */
    public long getStartValue() {
        return startValue;
    }

    /**
     * 刻度间的最大间距(像素)
     *
     * @param maxSpace 最大间距
     */
    public void setMaxSpace(int maxSpace) {
        // Also resets the current spacing to the new maximum, which setMinSpace does not do.
        this.maxSpace = maxSpace;
        pixelsPerScaler = maxSpace;
    }

    /**
     * 刻度间的距离（像素）
     *
     * @return space
     */
    public float getPixelsPerScaler() {
        return pixelsPerScaler;
    }

    private int getMaxSpace() {
        return maxSpace;
    }

    public void setView(View view) {
        this.view = view;
        scaleDisabled = view == null;
    }

    /**
     * 当前刻度的值
     *
     * @return currentValue
     */
    public long getCurrentValue() {
        // Depends on the stored ScaleFactor position, set by syncScaleFactor or applyModel.
        return getStartValue() + unit.toTime(scaleFactor.getFactor());
    }

    /**
     * 刻度长度
     *
     * @return courseLength
     */
    public float getCoursePosition() {
        // Returns the converter value of the whole range from start to end, not the scroll
        // position.
        return toUnitValue(getEndValue() - getStartValue());
    }

    /**
     * 获取刻度集
     *
     * @return items
     */
    public List<ScaleItem> getItems() {
        return items;
    }

    /**
     * 刻度间的最小间距(像素)
     *
     * @return minSpace
     */
    private int getMinSpace() {
        return minSpace;
    }

    /**
     * 刻度间的最小间距(像素)
     *
     * @param minSpace 最小间距
     */
    public void setMinSpace(int minSpace) {
        this.minSpace = minSpace;
    }

    // endregion
}
