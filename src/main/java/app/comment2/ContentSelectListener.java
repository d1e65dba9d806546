/*
 * Callback for a content label being selected or deselected, identified by group number and tag
 * flag, plus a nested callback for loaded tags, items, galas info or failures.
 */
package app.comment2;

import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.activity.home.bean.SelectedContentLabelGroup;

import java.util.List;

import app.recycler.PopularItem;

public interface ContentSelectListener {

    void onSelected(int groupNum, boolean isTag, boolean selected, SelectedContentLabelGroup info);


    interface Callback2 {
        void onTagsLoaded(List<String> list);

        void onItemsLoaded(List<PopularItem> list, Object extra);

        void onFailure(int errorCode, String msg, int requestCode);

        void onGalasLoaded(GalasInfo model);
    }
}
