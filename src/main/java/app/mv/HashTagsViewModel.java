/*
 * Searches hashtags over HTTP on a background HandlerThread and publishes results, errors and
 * retry requests through LiveData. search and searchNextPage go through startSearch, which records
 * the expected answer in lastResult and queues doSearch with a 300 ms delay that replaces any task
 * still queued. requestHashTags keeps each in-flight ANRequest in requestCache under
 * "query#pageId". finishRequest posts a response only if it matches lastResult. Failures go to
 * postSearchResult, which either emits a loop-retry bean or falls back to a one-tag result built
 * from the query.
 */
package app.mv;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.viewmodel.HashTagRetryBean;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;
import com.talriza.chat.utils.CommonUtils;

import com.google.gson.annotations.SerializedName;
import app.hosts.HostUrls;
import json.JsonUtils;
import app.retry.LoopViewModel;
import app.util2.AndroidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class HashTagsViewModel extends LoopViewModel {

    private MutableLiveData<HashTagSearchResult> searchResult = new MutableLiveData<>();

    private MutableLiveData<HashTagInfo> hashTagInfo = new MutableLiveData<>();

    private MutableLiveData<OnErrorBean> errorData = new MutableLiveData<>();

    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Up to 10 parsed results, keyed like requestCache; finishRequest writes every non-null result
     * here, matched or not.
     */
    private volatile LruCache<CharSequence, HashTagSearchResult> resultCache;
    /**
     * Requests still in flight, capped at 5 entries; an entry is removed when its request finishes
     * or when all pending requests are cancelled.
     */
    private volatile LruCache<CharSequence, ANRequest> requestCache;
    /**
     * Describes the newest search (its hashTags stay null); only responses with the same query and
     * pageId reach searchResult.
     */
    private volatile HashTagSearchResult lastResult;

    /**
     * Gson fills hasNext and hashTags from "has_next" and "data"; query, page and pageId are then
     * overwritten with the values the request was sent with.
     */
    public static class HashTagSearchResult {
        public String query;
        public int page;
        public int pageId;
        @SerializedName(value = "has_next")
        public boolean hasNext;
        @SerializedName(value = "data")
        public List<HashTagInfo> hashTags;

        HashTagSearchResult(List<HashTagInfo> hashTags, String query, int page, int pageId) {
            this.hashTags = hashTags;
            this.query = query;
            this.page = page;
            this.pageId = pageId;
        }
    }

    public HashTagsViewModel() {
        // With the default sizeOf each entry counts as 1, so these caches hold 10 and 5 entries.
        resultCache = new LruCache(10);
        requestCache = new LruCache(5);
        lastResult = null;
    }

    private String buildCacheKey(String query, int pageId) {
        // For example query "cat" with pageId 2 gives the key "cat#2".
        return query + "#" + pageId;
    }

    /**
     * Sends nothing itself; it feeds the fixed code -99 into postSearchResult, so the outcome
     * depends on isErrorCode, network availability and shouldRetry.
     */
    private void retrySearch(final String query, int page, int pageId) {
        postSearchResult(query, page, pageId,
                -99, "network error");
    }

    /**
     * Only the result matched with the last search can be posted
     */
    private boolean isLastResultMatch(String query, int pageId) {
        // TextUtils.equals treats two nulls as equal; with lastResult ("cat", pageId 2), ("cat",
        // 2) matches and ("cat", 1) does not.
        if (lastResult == null) {
            return false;
        }

        if (!TextUtils.equals(query, lastResult.query)) {
            return false;
        }

        return pageId == lastResult.pageId;
    }

    /**
     * Synchronized so the thread is created once. Each call removes every still-queued task before
     * posting, so a burst of calls within 300 ms runs only the last one; a task already running is
     * not stopped.
     */
    public synchronized void postToWorker(Runnable task) {
        if (handler == null) {
            handlerThread = new HandlerThread("HashTagVM");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        handler.postDelayed(task, 300);
    }

    public void scheduleSearch(CharSequence query, int page, int pageId) {
        // Calls toString on the query, so the query must not be null here.
        final String word = query.toString();
        postToWorker(() -> retrySearch(word, page, pageId));
    }

    /**
     * A pageId of 1 or more advances it, e.g. 2 becomes 3. Otherwise the last query is restarted
     * at page id 1. It returns false only when there is no previous search to restart.
     */
    public boolean searchNextPage(String query, int page, int pageId) {
        if (pageId >= 1) {
            startSearch(query, page, pageId + 1);
            return true;
        }

        if (lastResult != null) {
            startSearch(lastResult.query, lastResult.page, 1);
            return true;
        }

        LogUtils.debugWithTag("HashTagsViewModel", "last search is empty with page " + pageId);
        return false;
    }

    public void search(CharSequence query, int page) {
        if (query == null) {
            // A null query becomes an empty query with page 0, which requests the unfiltered list.
            startSearch("", 0, 1);
        } else {
            startSearch(query.toString(), page, 1);
        }
    }

    private void startSearch(String query, int page, int pageId) {
        ANRequest request = requestCache.get(buildCacheKey(query, pageId));
        // lastResult is replaced before the request is queued, so any response still outstanding
        // for an older query or page is no longer posted.
        lastResult = new HashTagSearchResult(null, query, page, pageId);
        // When 5 requests are pending, all of them are cancelled and evicted; their onError then
        // finds no cache entry in finishRequest and stops without posting.
        if (requestCache.size() >= requestCache.maxSize()) {
            LogUtils.warnWithTag("HashTagsViewModel", "concurrent search requests limit, clear pending request");
            cancelPendingRequests();
        }
        postToWorker(() -> doSearch(query, page, pageId));
    }

    private void requestHashTags(String query, int page, int pageId) {
        String url = UseOkHttp.getServiceUrl("lannetro/video/activity/list", HostUrls.Companion.getBaseUrl());

        // query and page_id are appended only for a non-empty query, so the unfiltered list is
        // requested with the same URL for every pageId.
        if (!TextUtils.isEmpty(query)) {
            url += "&query=" + Uri.encode(query) + "&page_id=" + pageId;
        }

        ANRequest request = HttpUtils.getInstance().get(url, new HttpUtils.HttpCallback<Boolean>() {
            @Override
            public Boolean parseResponse(String response) {
                HashTagSearchResult result = JsonUtils.fromJson(response, HashTagSearchResult.class);

                // An unparsable body is routed through onError, which removes the request and
                // falls through to postSearchResult.
                if (result == null) {
                    onError(-99, "");
                    return Boolean.TRUE;
                }
                result.query = query;
                result.page = page;
                result.pageId = pageId;
                // Matching in finishRequest uses the sent query and pageId, not whatever the
                // server echoed.
                finishRequest(result.query, result.pageId, result);
                return Boolean.TRUE;
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (finishRequest(query, pageId, null)) {
                    LogUtils.warnWithTag("HashTagsViewModel", "request is canceled, do nothing");
                    return;
                }
                // retry
                postSearchResult(query, page, pageId,
                        errorCode, msg);
            }
        }, Priority.IMMEDIATE, false, false, null, true);
        // Stored so that finishRequest and cancelPendingRequests can find it; a second request
        // with the same key replaces the first.
        requestCache.put(buildCacheKey(query, pageId), request);
    }

    private void cancelPendingRequests() {
        if (requestCache != null) {
            // Iterates a snapshot copy, so cancelling cannot disturb the cache's own map before
            // evictAll empties it.
            Collection<ANRequest> requests = requestCache.snapshot().values();
            Iterator<ANRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                ANRequest request = iterator.next();
                request.cancel(true);
            }
            requestCache.evictAll();
        }
    }

    /**
     * @param result the post result, <code>null</code> and request is canceled are treated as error
     * @return <code>true</code> if this request has been canceled, <code>false</code> otherwise
     */
    private boolean finishRequest(String query, int pageId, HashTagSearchResult result) {
        String key = buildCacheKey(query, pageId);
        ANRequest request = requestCache.remove(key);
        // A request missing from the cache counts as cancelled, which covers those removed by
        // cancelPendingRequests.
        boolean canceled = (request == null || request.isCanceled());

        // post result
        if (isLastResultMatch(query, pageId)) {
            if (result == null || canceled) {
                LogUtils.errorWithTag("HashTagsViewModel", "HashTagsSearchResult is null or isCanceled");
            } else {
                postResult(result, searchResult);
            }
        } else {
            LogUtils.errorWithTag("HashTagsViewModel", "can not match word " + query + " for page " + pageId);
        }

        // cache result
        if (result != null) {
            // Cached even when stale or the request was cancelled, as long as a result was parsed.
            resultCache.put(key, result);
        }
        return canceled;
    }

    private void doSearch(String query, int page, int pageId) {
        requestHashTags(query, page, pageId);
    }

    /**
     * Fallback result holding one HashTagInfo made from the typed text, e.g. "cat" gives a single
     * tag "cat"; empty text gives null.
     */
    private HashTagSearchResult buildResult(String query,
                                            int page,
                                            int pageId) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        List<HashTagInfo> list = new ArrayList<>();
        list.add(new HashTagInfo(query));
        return new HashTagSearchResult(list, query, page, pageId);
    }

    private void postSearchResult(String query, int page, int pageId,
                                  int errorCode, String msg) {
        // The retry bean is emitted only for an error code while the network is up and
        // shouldRetry(101) is false; it carries the query, page and pageId so the search can be
        // repeated.
        if (CommonUtils.isErrorCode(errorCode) &&
                AndroidUtils.isNetworkAvailable() &&
                !shouldRetry(101)) {
            postResult(new LoopRetryBean(101, true,
                            new HashTagRetryBean(query, page, pageId)),
                    loopRetryData);
        } else {
            // This fallback posts straight to searchResult without the lastResult check that
            // finishRequest applies.
            HashTagSearchResult result = buildResult(query, page, pageId);
            if (result != null) {
                postResult(result, searchResult);
            } else {
                postResult(new OnErrorBean(errorCode, msg), errorData);
            }
        }
    }

    public void postHashTag(HashTagInfo hashTag) {
        postResult(hashTag, hashTagInfo);
    }

    public MutableLiveData<OnErrorBean> getErrors() {
        return errorData;
    }

    public LiveData<HashTagSearchResult> getSearchResult() {
        return searchResult;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels in-flight requests first, then drops cached results, removes queued tasks and
        // quits the worker thread.
        cancelPendingRequests();
        if (resultCache != null) {
            resultCache.evictAll();
            resultCache = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }
}
