/*
 * Runs a music search screen, publishing every outcome through LiveData fields. Typed text is
 * debounced on a main-looper Handler, then search resets paging and fetches page 1, while
 * continueSearch and requestCurrentPage fetch later pages of the same query. Each response is
 * parsed into SearchMusicBean and passed to a success or error handler. Both handlers drop any
 * response whose page index or query no longer matches the current state, then post an ObjectInfo
 * to searchResult. Calls that change stored query records set needsRefresh, and every search adds
 * an entry to effectTypeLog, which reportEffectStats sends and clears.
 */
package app.music

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talriza.chat.base.viewmodel.LoopRetryBean
import com.talriza.chat.camera.music.bean.SearchMusicBean
import com.talriza.chat.camera.music.database.db.QueryRecentHelper
import com.talriza.chat.camera.music.database.db.QueryRecentInfo
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId
import com.talriza.chat.camera.recorder.common.util.MusicQuery
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.utils.CommonUtils
import executor.AppExecutors
import app.hosts.HostUrls
import json.JsonUtils
import common.objectinfo.ObjectInfo
import app.retry.LoopViewModel
import app.util2.AndroidUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class MusicSearchViewModel : LoopViewModel() {

    private val selectedMusic = MutableLiveData<QueryRecentInfo>()
    private val addedMusic = MutableLiveData<QueryRecentInfo>()

    /**
     * Set to LOAD_STATE_LOADING (1) when search starts, and to LOAD_STATE_DONE (0) when a matching
     * response or a final error arrives.
     */
    private val loadState = MutableLiveData<Int>()

    private val clearHistoryEvent = MutableLiveData<Boolean>()
    private val closeEvent = MutableLiveData<Boolean>()

    private val searchResult = MutableLiveData<ObjectInfo>()

    private val loadingEvent = MutableLiveData<Boolean>()
    private val refreshEvent = MutableLiveData<Boolean>()
    private val emptyStateEvent = MutableLiveData<Boolean>()

    private val recentListLive = MutableLiveData<List<QueryRecentInfo>>()

    private val historyListLive = MutableLiveData<List<QueryRecentInfo>>()

    /**
     * The next page to request. search resets it to 1, and each accepted success adds one, so
     * after pages 1 and 2 load it is 3.
     */
    private var pageIndex = 0

    /**
     * The raw, unencoded text of the latest search. Responses for any other text are dropped.
     */
    private var currentQuery: String = ""

    private var fromHistory = false

    /**
     * The latest text from onQueryChanged, read by debounceHandler when the delayed message fires.
     */
    private var pendingQuery: String? = null

    // Starts the search for the pending query once the debounce delay has passed
    private val debounceHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Empty or null text starts no search, even when the message fires.
            if (MSG_SEARCH == msg.what && !TextUtils.isEmpty(pendingQuery)) {
                search(pendingQuery!!, false)
            }
        }
    }

    /**
     * Stays false until a record-changing call sets it. loadHistoryList clears it, so history is
     * reread only after a change.
     */
    private var needsRefresh = false

    fun getSelectedMusic(): LiveData<QueryRecentInfo> = selectedMusic

    fun getAddedMusic(): LiveData<QueryRecentInfo> = addedMusic

    fun getLoadState(): LiveData<Int> = loadState

    fun getClearHistoryEvent(): LiveData<Boolean> = clearHistoryEvent

    fun getCloseEvent(): LiveData<Boolean> = closeEvent

    fun getSearchResult(): LiveData<ObjectInfo> = searchResult

    fun getLoadingEvent(): LiveData<Boolean> = loadingEvent

    fun getRefreshEvent(): LiveData<Boolean> = refreshEvent

    fun getEmptyStateEvent(): LiveData<Boolean> = emptyStateEvent

    fun getRecentListLive(): LiveData<List<QueryRecentInfo>> = recentListLive

    fun getHistoryListLive(): LiveData<List<QueryRecentInfo>> = historyListLive

    /**
     * Goes through search, so it logs another effectTypeLog entry and restarts at page 1.
     */
    fun retrySearch() {
        search(currentQuery, fromHistory)
    }

    fun clearHistory() {
        needsRefresh = true
        QueryRecentHelper.clearAll()
        postResult(true, clearHistoryEvent)
    }

    fun saveRecent(info: QueryRecentInfo) {
        needsRefresh = true
        QueryRecentHelper.removeRecord(info)
        postResult(info, addedMusic)
    }

    fun closeSearch() {
        // closeSearch posts false and postClose posts true to the same closeEvent, so observers
        // tell the two apart by value.
        postResult(false, closeEvent)
        reportEffectStats()
    }

    fun postClose() {
        postResult(true, closeEvent)
    }

    fun removeHistory(s: String?) {
        // A null string is ignored and leaves the history marked as current.
        if (s != null) {
            needsRefresh = true
            QueryRecentHelper.addQuery(s)
        }
    }

    fun search(s: String, fromHistory: Boolean) {
        // Logged before any state changes, so every call, retries included, adds one entry.
        recordHistory(s, fromHistory)
        postResult(LOAD_STATE_LOADING, loadState)
        // Removing the queued message stops a debounced search for older text from firing after
        // this explicit search.
        debounceHandler.removeMessages(MSG_SEARCH)
        currentQuery = s
        this.fromHistory = fromHistory
        // Set before the request so that the page-1 response matches it in the handlers.
        pageIndex = 1
        requestMusicPage(s, MUSIC_VIDEO_TYPE, PAGE_SIZE, 1)
    }

    fun onQueryChanged(s: String?) {
        debounceHandler.removeMessages(MSG_SEARCH)
        // With no earlier text, oldLength is -1, so first input counts as growth. Typing "a" first
        // gives -1 to 1 and a 500 ms delay. Going from "ab" to "a" gives 2 to 1 and 1000 ms.
        val oldLength = if (pendingQuery == null) -1 else pendingQuery!!.length
        val newLength = if (s == null) 0 else s.length
        pendingQuery = s
        // The empty state shows at once, but a message is still queued, and the handler ignores
        // it.
        if (TextUtils.isEmpty(s)) {
            showEmptyState()
        }
        debounceHandler.sendEmptyMessageDelayed(MSG_SEARCH, debounceDelay(s, oldLength, newLength))
    }

    fun reportEffectStats() {
        // Serialised and cleared in one step, so each entry is reported only once.
        if (effectTypeLog.size > 0) {
            val json = JsonUtils.toJson(effectTypeLog)
            effectTypeLog.clear()
            StatisticsManager.getInstance().reportSimpleExtra2(100146, json)
        }
    }

    fun continueSearch(s: String) {
        // The same query continues at the stored next page. Any other query requests page 1 but
        // leaves currentQuery unchanged.
        if (currentQuery == s) {
            requestMusicPage(s, MUSIC_VIDEO_TYPE, PAGE_SIZE, pageIndex)
        } else {
            pageIndex = 1
            requestMusicPage(s, MUSIC_VIDEO_TYPE, PAGE_SIZE, 1)
        }
    }

    fun loadHistoryList() {
        if (needsRefresh) {
            needsRefresh = false
            // Records are read on the executor thread, and the list is handed back through
            // postResult.
            AppExecutors.getInstance().executor.execute {
                val list = QueryRecentHelper.getAllRecords()
                postResult(list, historyListLive)
            }
        }
    }

    fun loadRecentAsync() {
        // Unlike loadHistoryList, this reads every time and ignores needsRefresh.
        AppExecutors.getInstance().executor.execute {
            val list = QueryRecentHelper.getAllRecords()
            postResult(list, recentListLive)
        }
    }

    fun selectMusic(info: QueryRecentInfo) {
        postResult(info, selectedMusic)
    }

    private fun showEmptyState() {
        postResult(true, emptyStateEvent)
    }

    fun postLoading() {
        postResult(true, loadingEvent)
    }

    fun postRefresh() {
        postResult(true, refreshEvent)
    }

    fun requestCurrentPage() {
        // pageIndex names the next page not yet loaded, so this refetches a page that failed or
        // was never received.
        requestMusicPage(currentQuery, MUSIC_VIDEO_TYPE, PAGE_SIZE, pageIndex)
    }

    /**
     * Holds one entry per search: item_type is the query text and item_id is "history" or
     * "normal".
     */
    private val effectTypeLog = ArrayList<CameraEffectTypeId>()

    private fun recordHistory(s: String, fromHistory: Boolean) {
        val info = CameraEffectTypeId()
        info.item_type = s
        info.item_id = if (fromHistory) "history" else "normal"
        effectTypeLog.add(info)
    }

    fun reloadPage() {
        requestCurrentPage()
    }

    // Waits longer for short or shrinking queries before searching
    private fun debounceDelay(s: String?, oldLen: Int, newLen: Int): Long {
        // Growth is judged from the lengths. "hello" grown gives 400 ms, and "hello" shortened
        // gives 800 ms.
        val isInput = newLen > oldLen
        val len = s?.length ?: 0
        return if (len <= 1) {
            if (isInput) 500L else 1000L
        } else if (len < 3) {
            if (isInput) 300L else 500L
        } else if (len < 10) {
            if (isInput) 400L else 800L
        } else {
            if (isInput) 800L else 1000L
        }
    }

    companion object {
        /**
         * The LOAD_STATE values go to loadState, MSG_SEARCH is the what of the debounce message,
         * and FETCH_TYPE_SEARCH tags this fetch in retry calls.
         */
        private const val LOAD_STATE_DONE = 0
        private const val LOAD_STATE_LOADING = 1
        private const val PAGE_SIZE = 10
        private const val MUSIC_VIDEO_TYPE = 4
        private const val MSG_SEARCH = 12
        private const val FETCH_TYPE_SEARCH = 50
    }

    private fun requestMusicPage(
        query: String,
        dataType: Int,
        pageSize: Int,
        pageIndex: Int
    ) {
        var queryStr = query
        try {
            // Encoding keeps spaces and "&" in the text from breaking the URL. If encoding fails,
            // the raw query is sent.
            queryStr = URLEncoder.encode(query, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val url: String = (HostUrls.getBaseUrl()
                + "lannetro/search/v2/range"
                + "?query=" + queryStr
                + "&dataType=" + dataType
                + "&pageSize=" + pageSize
                + "&pageIndex=" + pageIndex)
        HttpUtils.getInstance().get(url, 50, object : HttpUtils.HttpCallback<Boolean>(true) {
            override fun onSuccess(response: String?) {
                // A null body or a body that fails to parse posts nothing, so loadState stays at
                // loading.
                if (response != null) {
                    val searchMusicInfo = JsonUtils.fromJson<SearchMusicBean>(response, SearchBeanType().type)
                    if (searchMusicInfo != null) {
                        if (searchMusicInfo.code == 0) {
                            // musicList may be null here. The success handler turns null into an
                            // empty list.
                            val items = searchMusicInfo.data?.musicList
                            handleSearchSuccess(items, pageIndex, query, searchMusicInfo.isHas_next)
                        } else {
                            handleSearchError(searchMusicInfo.code, searchMusicInfo.msg, pageIndex, query)
                        }
                    }
                }
            }

            override fun onError(code: Int, msg: String) {
                handleSearchError(code, msg, pageIndex, query)
            }
        })
    }

    private fun handleSearchError(code: Int, msg: String?, pageIndex: Int, query: String) {
        // pageIndex is the value captured when the request was sent. It is compared with the field
        // to drop responses from an earlier paging round.
        if (pageIndex == this@MusicSearchViewModel.pageIndex) {
            if (query == currentQuery) {
                // When the network is up, CommonUtils.isErrorCode accepts the code and shouldRetry
                // returns false, a LoopRetryBean is posted and nothing else is.
                if (AndroidUtils.isNetworkAvailable() && CommonUtils.isErrorCode(code) && !shouldRetry(
                        FETCH_TYPE_SEARCH
                    )
                ) {
                    postResult(LoopRetryBean(FETCH_TYPE_SEARCH), loopRetryData)
                    return
                }
                postResult(LOAD_STATE_DONE, loadState)
                val info = ObjectInfo()
                info.code = code
                // The message goes into vid, and the page and query go along, so observers know
                // which request failed.
                info.vid = msg
                info.position = pageIndex
                info.defInputTxt = query
                postResult(info, searchResult)
            }
        }
    }

    private fun handleSearchSuccess(
        items: List<MusicQuery.MediaEntity>?,
        pageIndex: Int,
        query: String,
        hasNext: Boolean
    ) {
        if (pageIndex == this@MusicSearchViewModel.pageIndex) {
            // Only a response for the exact current query is shown, as on the error path.
            if (query == currentQuery) {
                // The page advances only on success, so a failed page is requested again by
                // requestCurrentPage.
                this@MusicSearchViewModel.pageIndex = pageIndex + 1
                postResult(LOAD_STATE_DONE, loadState)
                val info = ObjectInfo()
                // Code 200 tells observers this is a success, as opposed to the error codes posted
                // by handleSearchError.
                info.code = 200
                info.`object` = items ?: ArrayList<MusicQuery.MediaEntity>()
                info.position = pageIndex
                info.defInputTxt = query
                info.hasNext = hasNext
                postResult(info, searchResult)
            }
        }
    }
}
