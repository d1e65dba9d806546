/*
 * Loads one page of duet videos for a tab and hands the outcome to the DuetTabCallback. A tab with
 * no category id is dropped without any callback. When offline, the failure callback runs at once
 * instead of the request. Otherwise one GET is sent through HttpUtils, and the anonymous callback
 * parses the body into a DuetDataListResponse. For page 1 only, it also reports timing and item
 * count to StatisticsManager under 100144.
 */
package app.presenter2;

import android.os.SystemClock;

import app.hosts.HostUrls;
import app.media.callback.DuetTabCallback;
import app.util2.NetworkUtils2;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.bean.DuetInfo;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.response.duet.DuetDataBean;
import com.talriza.chat.net.response.duet.DuetDataListResponse;
import com.talriza.chat.net.response.duet.DuetListBean;
import com.talriza.chat.net.response.duet.DuetTabBean;

import json.JsonUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class DuetListPresenter{
    private DuetTabCallback view;

    public DuetListPresenter(DuetTabCallback view) {
        this.view = view;
    }

    public void loadDuetList(final int pageId, final DuetTabBean duetTab, final int category_flag) {
        // A null tab and a tab without a category id are treated alike: the method returns and the
        // view gets no callback at all.
        Integer category_id = duetTab == null ? null : duetTab.getCategory_id();
        if (category_id == null) {
            return;
        }
        //如果在断网的情况下，直接走失败回调，不走接口
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            if (view != null) {
                view.onTabSelected(-99, "", 71, pageId, duetTab, category_flag);
            }
            return;
        }
        // Taken before the request is sent, so it serves both the error-path response-time report
        // and the last fallback for showTime.
        final long mStartTime = SystemClock.elapsedRealtime();
        String url = HostUrls.Companion.getTestApiHostLegacy() + "lannetro/video/duet/v2/aggslist?page_id=" + pageId + "&category_id=" + category_id + "&category_flag=" + category_flag;
        HttpUtils.getInstance().get(url, 71, new HttpUtils.HttpCallback(true) {
            @Override
            public void onError(int httpCode, String err) {
                if (view != null) {
                    view.onTabSelected(httpCode, err, 71, pageId, duetTab, category_flag);
                }
            }

            @Override
            public boolean onHookError(Response response) {
                // Only first-page loads are timed, so paging further down adds nothing to the
                // 100144 statistics.
                if (pageId == 1) {
                    StatisticsManager.getInstance().reportResponseTime(100144, mStartTime, response);
                }
                return false;
            }

            @Override
            public boolean onHookSuccess(Response response) {
                // Without a request or its headers the timing headers cannot be read, so the hook
                // returns false before the body is parsed.
                if (response == null) {
                    return false;
                }
                Request request =  response.request();
                if (request == null) {
                    return false;
                }

                if(request.headers() == null){
                    return false;
                }

                long showTime;
                String elapsedRealtime = request.header("X-Trassnet-Time");
                String currentUtc = request.header("X-Trassnet-Time2");
                // Long.parseLong throws NumberFormatException for a missing (null) header too, so
                // each absent or malformed header drops to the next source. With X-Trassnet-Time
                // "5000" and elapsedRealtime now 5300, showTime is 300 ms. Otherwise the
                // wall-clock header is measured against currentTimeMillis, and last, the time
                // since mStartTime.
                try {
                    showTime = Long.parseLong(elapsedRealtime);
                    showTime = SystemClock.elapsedRealtime() - showTime;

                } catch (NumberFormatException e) {
                    try {
                        showTime = Long.parseLong(currentUtc);
                        showTime = System.currentTimeMillis() - showTime;
                    } catch (NumberFormatException e1) {
                        showTime = SystemClock.elapsedRealtime() - mStartTime;
                    }
                }

                DuetDataListResponse categoryResponse = null;
                try {
                    // An IOException while reading the body only prints the stack trace and leaves
                    // categoryResponse null, which is then handled as an invalid response.
                    categoryResponse = JsonUtils.fromJson(response.body().string(), DuetDataListResponse.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An unreadable body still counts as a first-page load with an item count of "0",
                // and the view receives -100 with the same 71 tag used for network errors.
                if (categoryResponse == null) {
                    if (pageId == 1) {
                        StatisticsManager.getInstance().reportCost(100144, showTime, 0, "0", null);
                    }
                    view.onTabSelected(-100, "invalid response", 71, pageId, duetTab, category_flag);
                    return true;
                }
                // The view gets the full response first. The item count is then taken from data,
                // then duetList, then list, and any null link in that chain counts as 0 items.
                view.onDuetDataLoaded(categoryResponse, pageId, duetTab, category_flag);
                DuetDataBean data = categoryResponse.getData();
                DuetListBean duetList = data == null ? null : data.getDuetList();
                List<DuetInfo> list = duetList == null ? null : duetList.getList();
                if (pageId == 1) {
                    StatisticsManager.getInstance().reportCost(100144, showTime, 0, String.valueOf(list == null ? 0 : list.size()), null);
                }
                return true;
            }
        });
    }
}
