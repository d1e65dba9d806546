/*
 * Callback for MV detail lists: loaded pages with a more flag and page size, a selected entry,
 * refreshed data and request failures.
 */
package app.media.callback;

import com.talriza.chat.data.bean.MvDetailInfo;

import java.util.List;

public interface MvDetailCallback {

    void onMvDetailsLoaded(List<MvDetailInfo> result, boolean more, int pageSize);

    void onMvDetailSelected(MvDetailInfo mvDetailInfo);

    void onMvDetailsRefreshed(List<MvDetailInfo> datas);

    void onMvRequestFailed(int code, int errorCode, String msg);
}
