/*
 * Declares sticker storage queries and writes, and builds merge helpers on top of them as default
 * methods. Each helper looks a sticker up by id through queryById and inserts it when no row comes
 * back. Otherwise it copies selected stored fields onto the incoming object and updates the row
 * with updateStickers. findById and findFirstByName reduce a query's list to its first element, or
 * to null.
 */
package app.sticker2;

import android.text.TextUtils;

import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.expose.camera.bean.Sticker;

import java.util.Collection;
import java.util.List;

public interface StickerDao {
    List<Sticker> queryAll();
    List<Sticker> queryById(int id);
    List<Sticker> queryByName(String name);
    List<Sticker> queryByPath(String path);
    List<Sticker> querySubStickers(int pid);
    List<Sticker> queryByKeyword(String keyword);

    void update(List<Sticker> stickerList);
    void updateStickers(Sticker... stickers);
    void insert(Sticker sticker);
    void updateTimestamp(int id, long timestamp);
    void updateUseTime(int id, long useTime);
    void deleteByName(String name);
    void deleteByPath(String path);

    /**
     * Failures are isolated per sticker: any exception, including a null element failing at getId,
     * is logged and the loop moves on to the next sticker. A null collection does nothing.
     */
    default void insertOrUpdateAll(Collection<Sticker> stickerList) {
        if (stickerList == null) {
            return;
        }
        for (Sticker sticker : stickerList) {
            try {
                List<Sticker> queryStickers = queryById(sticker.getId());
                if (queryStickers == null || queryStickers.isEmpty()) {
                    insert(sticker);
                } else {
                    Sticker dbSticker = queryStickers.get(0);
                    // The incoming use time is always replaced by the stored one before the
                    // update.
                    sticker.setUseTime(dbSticker.getUseTime());
                    List<Sticker> subList = dbSticker.getSubStickerBeanList();
                    // Sub stickers and the entry URL are carried over only when the stored row has
                    // a non-empty sub sticker list; otherwise the incoming values are written as
                    // they are.
                    if (subList != null && subList.size() > 0) {
                        sticker.setSubStickerBeanList(subList);
                        // 接口返回的入口地址为空或与icon相同时，沿用数据库中的地址
                        if (TextUtils.isEmpty(sticker.getChartletEntryUrl()) && !TextUtils.isEmpty(dbSticker.getChartletEntryUrl())) {
                            sticker.setChartletEntryUrl(dbSticker.getChartletEntryUrl());
                        } else if (!TextUtils.isEmpty(sticker.getChartletEntryUrl())) {
                            // Example: with icon "i", an incoming entry "i" and a stored entry
                            // "e", the result is "e". If the stored entry also equals "i", nothing
                            // changes. If the stored entry is empty, the incoming "i" is replaced
                            // by that empty value.
                            if (
                                    TextUtils.equals(sticker.getChartletEntryUrl(), sticker.getIcon())
                                            && !TextUtils.equals(sticker.getChartletEntryUrl(), dbSticker.getChartletEntryUrl())) {
                                sticker.setChartletEntryUrl(dbSticker.getChartletEntryUrl());
                            }
                        }
                    }
                    updateStickers(sticker);
                }
            } catch (Exception e) {
                LogUtils.errorWithTag("sticker", "insertOrUpdate err");
            }
        }
    }

    default void insertOrUpdate(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        try {
            // Unlike insertOrUpdateAll, only the path is carried over, and only when the incoming
            // one is null or empty; the use time and sub stickers stay as the caller gave them.
            Sticker dbSticker = findById(sticker.id);
            if (dbSticker != null) {
                if (TextUtils.isEmpty(sticker.getPath())) {
                    sticker.setPath(dbSticker.getPath());
                }
                updateStickers(sticker);
            } else {
                insert(sticker);
            }
        } catch (Exception e) {
            LogUtils.errorWithTag("sticker", "insertOrUpdate err");
        }
    }

    /**
     * Returns the first row of queryById, or null when the query returns null or an empty list.
     */
    default Sticker findById(int stickerId) {
        List<Sticker> stickerList = queryById(stickerId);
        if (stickerList == null || stickerList.isEmpty()) {
            return null;
        } else {
            return stickerList.get(0);
        }
    }

    default Sticker findFirstByName(String name) {
        List<Sticker> stickerList = queryByName(name);
        if (stickerList == null || stickerList.isEmpty()) {
            return null;
        } else {
            return stickerList.get(0);
        }
    }
}
