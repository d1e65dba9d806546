/*
 * Callback for a duet tab list: one method delivers a loaded page of duet data for a tab, the
 * other reports a tab selection.
 */
package app.media.callback;

import com.talriza.chat.net.response.duet.DuetDataListResponse;
import com.talriza.chat.net.response.duet.DuetTabBean;

public interface DuetTabCallback {

    void onDuetDataLoaded(DuetDataListResponse girlListBean, int cursorId, DuetTabBean tabBean, int pos);

    void onTabSelected(int id, String catName, int pid, int cursorId, DuetTabBean tabBean, int pos);
}
