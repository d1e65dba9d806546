/*
 * Declares storage for RearSticker rows looked up by chartlet id, plus a default upsert built from
 * the lookup, insert and update.
 */
package app.sticker;

import android.text.TextUtils;

import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.edit.bean.RearSticker;

import java.util.List;

public interface RearStickerDao {

    void insert(RearSticker rearSticker);

    void update(RearSticker... rearStickers);

    /**
     * Null input is ignored, and an empty incoming resource address is filled from the stored row.
     * Any exception is logged and swallowed, so callers get no failure signal.
     */
    default void insertOrUpdate(RearSticker rearSticker) {
        try {
            if (null == rearSticker) {
                return;
            }
            RearSticker sticker = getByChartletId(rearSticker.getChartletId());
            if (null != sticker) {
                if (TextUtils.isEmpty(rearSticker.getResourceAddress())) {
                    rearSticker.setResourceAddress(sticker.getResourceAddress());
                }
                // The update matches on the id of the row found above.
                rearSticker.setId(sticker.getId());
                update(rearSticker);
            } else {
                insert(rearSticker);
            }
        } catch (Exception e) {
            LogUtils.errorWithTag("sticker", "insertOrUpdate err e.getMessage()" + e.getMessage());
        }

    }

    RearSticker getByChartletId(int chartletId);

    List<RearSticker> getAll();

}
