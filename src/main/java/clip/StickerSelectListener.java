/*
 * Callback reporting a sticker's range handle, selection state and duration.
 */
package clip;

import app.rangeseek.RangeHandle;

public interface StickerSelectListener {
    void onStickerSelected(RangeHandle range, boolean isSelected, int duration);
}
