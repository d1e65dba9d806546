/*
 * Callback contract through which content loading reports loaded tags, items with an extra object,
 * generic lists, galas info, or a failure with its request code.
 */
package app.comment2;

import com.talriza.chat.data.bean.GalasInfo;

import java.util.List;

import app.recycler.PopularItem;

public interface ContentListener {

    void onTagsLoaded(List<String> list);

    void onItemsLoaded(List<PopularItem> list, Object extra);

    void onListLoaded(List<?> list);

    void onFailure(int errorCode, String msg, int requestCode);

    void onGalasLoaded(GalasInfo model);
}
