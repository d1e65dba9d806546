/*
 * Loads video lists for six type codes and reports them to VideoListCallback. loadVideoList passes
 * 1 to the client and delivers results through onVideosAppended, while loadMoreVideoList passes 2
 * and delivers through onVideosLoaded. The clean flag is carried through each lambda unchanged.
 * Types 0, 1 and 2 call the invest, music collect and duet requests, and types 3, 4 and 5 all call
 * getAggVideoList, with 5, 6 and 7. Failures reach onStatus with a fixed third code per type: 26,
 * 46, 73, and 120 for the three agg types. Only a type 0 first load is de-duplicated, through
 * lastRequestKey.
 */
package presenter.list;

import android.text.TextUtils;

import com.talriza.chat.net.UseOkHttp;

import java.util.List;

import app.callback5.VideoListCallback;

public class VideoListPresenter {
    private UseOkHttp httpClient;
    private VideoListCallback listener;

    /**
     * Holds the key of the last type 0 first load that was sent. Null means nothing blocks the
     * next one.
     */
    private String lastRequestKey = null;

    public VideoListPresenter(VideoListCallback listener) {
        this.listener = listener;
        if(httpClient == null){
            httpClient = new UseOkHttp();
        }
    }

    /**
     * A type outside 0 to 5 sends no request and produces no callback.
     */
    public void loadVideoList(String singerId, String typeValue, int type, int pid, boolean clean) {
        if (type == 0) {
            // The four values are joined as text: singerId "s", typeValue "t", type 0 and pid 12
            // give "st012".
            String requestKey = singerId + typeValue + type + pid;
            // Skip a repeated request with the same parameters.
            if (!TextUtils.isEmpty(lastRequestKey) && requestKey.equals(lastRequestKey)) {
                return;
            }
            // The key is stored before the response arrives. An identical call is dropped while
            // the first is in flight and after it succeeds. A failure clears the key if it is
            // still the current one, so the same call can be retried.
            lastRequestKey = requestKey;
            // The lambdas capture this call's key, so the failure handler can tell whether a newer
            // request has taken its place.
            httpClient.getInvestVideoList(typeValue, pid, 1,
                list -> onInvestListLoaded(requestKey, clean, list),
                (code, err) -> onInvestListFailed(requestKey, code, err));
        } else if (type == 1) {
            httpClient.getMusicCollectVideoList(singerId, typeValue, pid,1,
                list -> onMusicCollectLoaded(clean, list),
                (code, err) -> onMusicCollectFailed(code, err));
        } else if (type == 2) {
            httpClient.getDuetVideoList(singerId, typeValue, pid, 1,
                list -> onDuetLoaded(clean, list),
                (code, err) -> onDuetFailed(code, err));
        } else if (type == 3) {
            httpClient.getAggVideoList(5, typeValue, pid, 1,
                list -> onAgg5Loaded(clean, list),
                (code, err) -> onAgg5Failed(code, err));
        } else if (type == 4) {
            httpClient.getAggVideoList(6, typeValue, pid, 1,
                list -> onAgg6Loaded(clean, list),
                (code, err) -> onAgg6Failed(code, err));
        } else if (type == 5) {
            httpClient.getAggVideoList(7, typeValue, pid, 1,
                list -> onAgg7Loaded(clean, list),
                (code, err) -> onAgg7Failed(code, err));
        }
    }

    private void onInvestListLoaded(String requestKey, boolean clean, List list) {
        // The key was stored when the request was sent. A newer type 0 call with a different
        // key may since have replaced it, so the key is left as it is.
        listener.onVideosAppended(list, clean);
    }

    private void onInvestListFailed(String requestKey, int code, String err) {
        // Example: request A fails after request B has stored its own key, so lastRequestKey holds
        // B's key and stays. The key is cleared only when A is still the current one.
        if (requestKey.equals(lastRequestKey)) {
            lastRequestKey = null;
        }
        // Both type 0 failure paths report 26, so onStatus cannot tell a first load from a load
        // more by this code.
        listener.onStatus(code, err, 26);
    }

    private void onAgg7Loaded(boolean clean, List list) {
        listener.onVideosAppended(list, clean);
    }

    private void onAgg7Failed(int code, String err) {
        // Types 3, 4 and 5 all report 120, so the code alone does not show which agg list failed.
        listener.onStatus(code, err, 120);
    }

    private void onMusicCollectLoaded(boolean clean, List list) {
        listener.onVideosAppended(list, clean);
    }

    private void onMusicCollectFailed(int code, String err) {
        listener.onStatus(code, err, 46);
    }

    private void onDuetLoaded(boolean clean, List list) {
        listener.onVideosAppended(list, clean);
    }

    private void onDuetFailed(int code, String err) {
        listener.onStatus(code, err, 73);
    }

    private void onAgg5Loaded(boolean clean, List list) {
        listener.onVideosAppended(list, clean);
    }

    private void onAgg5Failed(int code, String err) {
        listener.onStatus(code, err, 120);
    }

    private void onAgg6Loaded(boolean clean, List list) {
        listener.onVideosAppended(list, clean);
    }

    private void onAgg6Failed(int code, String err) {
        listener.onStatus(code, err, 120);
    }

    /**
     * There is no de-duplication here: repeated calls each send a request, and lastRequestKey is
     * neither read nor changed.
     */
    public void loadMoreVideoList(String singerId, String typeValue, int type, int pid, boolean clean) {
        if (type == 0) {
            httpClient.getInvestVideoList(typeValue, pid, 2,
                list -> onInvestPageLoaded(clean, list),
                (code, err) -> onInvestPageFailed(code, err));
        } else if (type == 1) {
            httpClient.getMusicCollectVideoList(singerId, typeValue, pid,2,
                list -> onMusicCollectPageLoaded(clean, list),
                (code, err) -> onMusicCollectPageFailed(code, err));
        } else if (type == 2) {
            httpClient.getDuetVideoList(singerId, typeValue, pid, 2,
                list -> onDuetPageLoaded(clean, list),
                (code, err) -> onDuetPageFailed(code, err));
        } else if (type == 3) {
            httpClient.getAggVideoList(5, typeValue, pid, 2,
                list -> onAgg5PageLoaded(clean, list),
                (code, err) -> onAgg5PageFailed(code, err));
        } else if (type == 4) {
            httpClient.getAggVideoList(6, typeValue, pid, 2,
                list -> onAgg6PageLoaded(clean, list),
                (code, err) -> onAgg6PageFailed(code, err));
        } else if (type == 5) {
            httpClient.getAggVideoList(7, typeValue, pid, 2,
                list -> onAgg7PageLoaded(clean, list),
                (code, err) -> onAgg7PageFailed(code, err));
        }
    }

    private void onInvestPageLoaded(boolean clean, List list) {
        // Pages from load more go to onVideosLoaded, not to onVideosAppended as first loads do.
        listener.onVideosLoaded(list, clean);
    }

    private void onInvestPageFailed(int code, String err) {
        listener.onStatus(code, err, 26);
    }

    private void onAgg7PageLoaded(boolean clean, List list) {
        listener.onVideosLoaded(list, clean);
    }

    private void onAgg7PageFailed(int code, String err) {
        listener.onStatus(code, err, 120);
    }

    private void onMusicCollectPageLoaded(boolean clean, List list) {
        listener.onVideosLoaded(list, clean);
    }

    private void onMusicCollectPageFailed(int code, String err) {
        listener.onStatus(code, err, 46);
    }

    private void onDuetPageLoaded(boolean clean, List list) {
        listener.onVideosLoaded(list, clean);
    }

    private void onDuetPageFailed(int code, String err) {
        listener.onStatus(code, err, 73);
    }

    private void onAgg5PageLoaded(boolean clean, List list) {
        listener.onVideosLoaded(list, clean);
    }

    private void onAgg5PageFailed(int code, String err) {
        listener.onStatus(code, err, 120);
    }

    private void onAgg6PageLoaded(boolean clean, List list) {
        listener.onVideosLoaded(list, clean);
    }

    private void onAgg6PageFailed(int code, String err) {
        listener.onStatus(code, err, 120);
    }

}
