/*
 * Lets the user search hashtags and pick one, either from the results or the typed word itself, to
 * add to the tags passed in through the intent. Typing is debounced through a main-looper Handler
 * before searchFromQuery asks HashTagsViewModel for results. Results come back as LiveData to
 * handleSearchResult, which marks already-chosen tags and hands them to the adapter. A 30-second
 * timeout message ends the spinner if no result or error arrives. Choosing a new tag posts it on
 * EventBus and to the view model, then closes the screen after 500 ms; initData must run before
 * initView because initView uses the views it looks up.
 */
package com.talriza.chat.camera.recorder.activity.publish

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.page.BaseActivity
import com.tn.lib.view.LoadingAnimView
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.viewmodel.LoopRetryBean
import com.talriza.chat.camera.viewmodel.HashTagRetryBean
import com.talriza.chat.data.bean.HashTagInfo
import com.talriza.chat.ui.activity.home.bean.OnErrorBean
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import com.talriza.chat.utils.AnimUtils
import com.talriza.chat.utils.KeyboadUtils
import app.util2.NetworkUtils2
import app.util2.ResultCallback
import de.greenrobot.event.EventBus
import adapter.HashTagSearchAdapter
import logging.Logger2
import app.hashtag.LengthExceedListener
import app.hashtag.LengthLimitFilter
import app.mv.HashTagsViewModel
import java.util.ArrayList
import java.util.regex.Pattern

/**
 * Hosts the tag search page and acts as its own click, load-more and query-text listener.
 */
class PublishTopicActivity : BaseActivity(), View.OnClickListener,
    AfRecyclerView.LoadingListener, SearchView.OnQueryTextListener {

    private val TAG = "PublishTopicActivity"

    private var backView: ImageView? = null
    private var titleView: TextView? = null
    private var doneView: TextView? = null
    private var searchView: SearchView? = null
    private var recyclerView: AfRecyclerView? = null
    private var clPublishTopic: View? = null
    private var topicLoadingView: com.tn.lib.view.LoadingAnimView? = null

    private var adapter: HashTagSearchAdapter? = null
    /**
     * Whether the last search result reported another page; onLoadMore only asks for more while
     * this is true.
     */
    private var hasMore = false
    /**
     * Becomes true once a next page has been requested and is reset by every new search, so the
     * no-more footer only appears after paging.
     */
    private var loadingMore = false

    /**
     * The trimmed query of the latest search; onLoadFinished offers it as a tag when nothing is
     * found.
     */
    private var searchWord: String? = null

    /**
     * Created in initView on the main looper, so every message below is handled on the UI thread.
     */
    private var handler: Handler? = null
    /**
     * Sent 30 s after each search and removed when a result arrives.
     */
    private val timeoutWhat = 1001
    /**
     * Debounce message for query edits; each edit replaces the pending one.
     */
    private val searchWhat = 1002
    private var viewModel: HashTagsViewModel? = null
    /**
     * Tags chosen so far, seeded from the intent; it is both the duplicate check and the source of
     * the selected marks.
     */
    private var selectedTags: MutableList<HashTagInfo?> = ArrayList()
    /**
     * Makes sure the search box grabs focus only on the first resume.
     */
    private var focusRequested = false

    /**
     * The observers are kept in fields so onDestroy can remove exactly these instances.
     */
    private val searchResultObserver =
        Observer<HashTagsViewModel.HashTagSearchResult?> { r -> r?.let { handleSearchResult(it) } }
    private val errorObserver = Observer<OnErrorBean?> { error -> error?.let { onError(it) } }
    private val loopRetryObserver = Observer<LoopRetryBean> { bean -> loopRetry(bean) }

    override fun initArguments(bundle: Bundle?) {
        setTranslucentStatus(true, true)
        setContentView(R.layout.activity_publish_tpoic)
        // With no extra, the list starts empty rather than null.
        selectedTags = intent.getParcelableArrayListExtra<HashTagInfo>("hashTagInfoList")
            ?: ArrayList()
    }


    override fun initData(bundle: Bundle?) {
        backView = findViewById(R.id.back_img)
        titleView = findViewById(R.id.toolbar_title)
        searchView = findViewById(R.id.search_view)
        doneView = findViewById(R.id.publish)
        recyclerView = findViewById(R.id.record_list)
        clPublishTopic = findViewById(R.id.clPublishTopic)
        topicLoadingView = findViewById(R.id.publish_topic_loading)

        // This view has no branch in onClick, so tapping it only hides the keyboard.
        clPublishTopic?.setOnClickListener(this)
        backView?.setOnClickListener(this)
        doneView?.setOnClickListener(this)
    }

    override fun isPageLogEnabled(): Boolean {
        return true
    }

    override fun getPageId(): Int {
        return 107
    }

    override fun initView(bundle: Bundle?) {
        handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
            handleMessage(msg)
        })

        initViewModel()
        initSearchView()
        initRecyclerView()
        searchFromQuery()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the box takes focus; on later resumes focus is cleared.
        if (!focusRequested) {
            searchView?.isFocusable = true
            searchView?.isFocusableInTouchMode = true
            searchView?.requestFocus()
            focusRequested = true
        } else {
            searchView?.clearFocus()
        }
        startConnectivityWatch()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initRecyclerView() {
        adapter = HashTagSearchAdapter()
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.setRefreshEnabled(false)
        recyclerView?.setLoadingListener(this)
        recyclerView?.setLoadMoreEnabled(true)
        recyclerView?.setNoMore(false)
        // Returns false so the list still scrolls; the keyboard is only hidden when the finger
        // lifts.
        recyclerView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                KeyboadUtils.hideKeyboard(baseContext, this)
            }
            false
        }
        adapter?.setListener(object : ResultCallback {
            override fun onResult(type: Int, position: Int, result: Any?) {
                KeyboadUtils.hideKeyboard(baseContext, this@PublishTopicActivity)
                // A tap is accepted only while the list holds six or fewer tags; otherwise a toast
                // refuses it.
                if (selectedTags.size <= 6) {
                    val info = result as HashTagInfo
                    info.isSelected = true
                    var isSame = false

                    // Names are compared ignoring case, so with "Cat" already chosen a tap on
                    // "cat" shows the duplicate toast.
                    for (h in selectedTags) {
                        if (h?.name != null && h.name!!.equals(info.name, ignoreCase = true)) {
                            isSame = true
                        }
                    }
                    if (!isSame) {
                        selectedTags.add(info)
                        viewModel?.postHashTag(info)
                        adapter?.notifyDataSetChanged()
                        EventBus.getDefault().post(info)
                        // The delay leaves the selected state visible for half a second before the
                        // page closes.
                        recyclerView?.postDelayed({ finish() }, 500)
                    } else {
                        adapter?.notifyDataSetChanged()
                        showToast(R.string.home_text_same_hashtag)
                    }

                } else {
                    showToast(R.string.upload_publish_tag_more)
                }
            }
        })
    }

    private fun initSearchView() {
        val searchEditText =
            searchView?.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)!!

        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.color_999999))
        // Filters run in order: the 30-character cap first, then filterInput on whatever passes
        // it.
        searchEditText.filters = arrayOf<InputFilter>(
            LengthLimitFilter(
                HASH_TAG_CONTENT_LENGTH_MAX,
                object : LengthExceedListener {
                    override fun onLengthExceed() {
                        showToast(R.string.hash_tag_hint)
                    }
                }),
            InputFilter { source, start, end, dest, dstart, dend ->
                filterInput(source, start, end, dest, dstart, dend)
            }
        )

        searchEditText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        searchEditText.textDirection = View.TEXT_DIRECTION_LOCALE

        searchEditText.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }
        searchView?.setOnQueryTextListener(this)
    }

    /**
     * 话题中不允许的字符：字母、数字、下划线和常用表情以外的字符
     */
    private val invalidCharPattern =
        Pattern.compile("[^\\p{L}\\p{N}_\\uD83C\\uDF00-\\uD83D\\uDE4F\\uD83D\\uDE80-\\uD83D\\uDEFF\\uD83E\\uDD00-\\uD83E\\uDDFF]")

    /**
     * Follows the InputFilter contract, where returning null keeps the typed text and a returned
     * string replaces it.
     */
    private fun filterInput(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        var result: CharSequence? = source
        if (source.isNotEmpty()) {
            //不可用字符及emojo表情
            val replace = source.toString().replace(invalidCharPattern.toRegex(), "")
            if (replace.isEmpty()) {
                showToast(R.string.input_non_topic_tips)
            }
            // Typing "ab#c" returns "abc"; a pure "#" returns "" with a toast; "abc" returns null
            // and is kept unchanged.
            result = if (replace.length == source.length) {
                null
            } else {
                replace
            }
        }
        return result
    }

    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Both the keyboard search action and a hardware Enter start a search right away.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            KeyboadUtils.hideKeyboard(baseContext, this)
            searchFromQuery()
            return true
        }
        return false
    }


    private val HASH_TAG_CONTENT_LENGTH_MAX = 30
    /**
     * Resets paging, empties the list and restarts the search from page one.
     */
    private fun searchFromQuery() {
        loadingMore = false
        recyclerView?.setNoMore(false)
        recyclerView?.setLoadMoreEnabled(true)
        adapter?.hashTags?.clear()
        adapter?.notifyDataSetChanged()

        val queryStr = searchView?.query.toString()
        // Trimming drops every character at or below a space, so a query of only spaces becomes
        // "".
        searchWord = queryStr.trim { it <= ' ' }

        // The spinner appears only when online; offline, the request is queued instead.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            showLoading()
        }
        requestHashTags(searchWord, HASH_TAG_LIST_COUNT, 1)
        // Arms the 30 s fallback that calls onLoadFinished if nothing comes back.
        startTimeout()
    }

    private val HASH_TAG_LIST_COUNT = 20
    /**
     * Searches of 100 or more inputs, or words over 30 characters, are dropped after a warning and
     * never reach the view model.
     */
    private fun requestHashTags(search: CharSequence?, start: Int, inputLen: Int) {
        Logger2.debug(TAG, "showHashTagListView $search, start=$start, len=$inputLen")
        if (inputLen >= 100) {
            Logger2.warn(TAG, "inputLen exceed")
            return
        }
        if (search != null && search.length > HASH_TAG_CONTENT_LENGTH_MAX) {
            Logger2.warn(TAG, "searchWord exceed")
            return
        }

        // Online searches run at once; offline ones go to scheduleSearch with 0.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            viewModel?.search(search, start)
        } else {
            viewModel?.scheduleSearch(search, start, 0)
        }

    }

    /**
     * Cancels the timeout first so a late timeout cannot clear a list that just arrived.
     */
    private fun handleSearchResult(r: HashTagsViewModel.HashTagSearchResult) {
        handler?.removeMessages(timeoutWhat)
        Logger2.info(TAG, "search result r==$r")
        // Marks use an exact, case-sensitive name match, while the duplicate check on tap ignores
        // case.
        r.hashTags?.forEach {
            it.isSelected = false
            selectedTags.forEach { tag ->
                if (tag?.name != null && tag.name == it.name) {
                    it.isSelected = true
                }
            }
        }

        hasMore = r.hasNext
        adapter?.applyResult(r)
        // With hasMore false and loadingMore true, the footer shows no more and paging stops; a
        // first page with no next keeps load-more enabled.
        recyclerView?.setNoMore(!hasMore && loadingMore)
        recyclerView?.setLoadMoreEnabled(!(!hasMore && loadingMore))
        onLoadFinished()
    }

    private fun showLoading() {
        // The visibility checks keep repeated calls from restarting or cancelling the animation
        // twice.
        if (topicLoadingView?.visibility != View.VISIBLE) {
            topicLoadingView?.visibility = View.VISIBLE
            topicLoadingView?.bringToFront()
            topicLoadingView?.playAnimation()
        }
    }

    private fun hideLoading() {
        if (topicLoadingView?.visibility == View.VISIBLE) {
            topicLoadingView?.visibility = View.GONE
            topicLoadingView?.cancelAnimation()
        }
    }

    /**
     * Called after a result, an error or the timeout; it ends the load-more state and hides the
     * spinner.
     */
    private fun onLoadFinished() {
        val list = adapter?.hashTags
        if (list != null && list.size == 0) {
            if (!NetworkUtils2.isNetworkAvailable(this)) {
                showToast(R.string.base_network_unavailable)
            }
            // An empty result with a typed word shows that word as the only entry, so it can still
            // be chosen as a new tag.
            if (!TextUtils.isEmpty(searchWord)) {
                adapter?.hashTags?.add(HashTagInfo(searchWord.orEmpty()))
                adapter?.notifyDataSetChanged()
            }
        }
        recyclerView?.completeLoadMore()
        recyclerView?.completeRefresh()
        hideLoading()
    }

    /**
     * Always returns true, so no message is passed on to the Handler's own handleMessage.
     */
    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            timeoutWhat -> {
                onLoadFinished()
                // A timeout also clears any pending debounced search along with every other
                // message.
                handler?.removeCallbacksAndMessages(null)
            }
            searchWhat -> {
                handler?.removeMessages(timeoutWhat)
                searchFromQuery()
            }
        }
        return true
    }


    /**
     * Every click first hides the keyboard; the publish view finishes only after its click
     * animation.
     */
    override fun onClick(v: View) {
        KeyboadUtils.hideKeyboard(baseContext, this)
        when (v.id) {
            R.id.back_img -> finish()
            R.id.publish ->
                AnimUtils.playClickAnim(v, lifecycle) { _, _ -> finish() }
        }
    }

    /**
     * Removing the Handler messages stops a pending search or timeout from running on a destroyed
     * page.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeConnectivityObserver()
        hideLoading()
        handler?.removeCallbacksAndMessages(null)
        KeyboadUtils.hideKeyboard(baseContext, this)
        viewModel?.searchResult?.removeObserver(searchResultObserver)
        viewModel?.errors?.removeObserver(errorObserver)
        viewModel?.loopRetryData?.removeObserver(loopRetryObserver)
    }

    /**
     * Paging continues from the adapter's keyword, total and page; without an adapter it sends
     * total -1 and page 0.
     */
    override fun onLoadMore() {
        if (hasMore) {
            loadingMore = true
            viewModel?.searchNextPage(
                adapter?.keyword,
                adapter?.total ?: -1,
                adapter?.page ?: 0
            )
        } else {
            recyclerView?.completeLoadMore()
            recyclerView?.completeRefresh()
        }
    }

    override fun onRefresh() {

    }

    override fun onConnectivityAvailable() {
        super.onConnectivityAvailable()
        searchFromQuery()
    }

    override fun onConnectivityUnAvailable() {
        super.onConnectivityUnAvailable()
    }

    private fun onError(bean: OnErrorBean) {
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            showToast(R.string.base_network_unavailable)
        }
        onLoadFinished()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[HashTagsViewModel::class.java]
        viewModel?.searchResult?.observe(this, searchResultObserver)
        viewModel?.errors?.observe(this, errorObserver)
        viewModel?.loopRetryData?.observe(this, loopRetryObserver)
    }

    /**
     * Acts only on retries of type 101 whose payload is a HashTagRetryBean.
     */
    override fun onRefreshData(bean: LoopRetryBean?) {
        if (bean != null && bean.retry && 101 == bean.type) {
            if (bean.any is HashTagRetryBean) {
                viewModel?.let {
                    // When the adapter exists its paging state wins; the stored retry word, start
                    // index and page are used only without it.
                    if (adapter != null) {
                        it.searchNextPage(
                            adapter!!.keyword,
                            adapter!!.total,
                            adapter!!.page
                        )
                    } else {
                        val rb = bean.any as HashTagRetryBean
                        it.searchNextPage(rb.word, rb.startIndex, rb.page)
                    }
                }
            }
        }
    }

    override fun onQueryTextSubmit(newText: String?): Boolean {
        searchFromQuery()
        return true
    }

    /**
     * Each keystroke restarts the 500 ms wait, so a search runs only after typing pauses.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        handler?.removeMessages(searchWhat)
        handler?.sendEmptyMessageDelayed(searchWhat, 500)
        return true
    }

    /**
     * Pairs with the removal in handleSearchResult; it must be armed after the request is sent.
     */
    private fun startTimeout() {
        handler?.sendEmptyMessageDelayed(timeoutWhat, 30000L)
    }

    fun getRecyclerView(): AfRecyclerView? {
        return recyclerView
    }

    /**
     * Replaces the view reference only, without setting a click listener on the new view.
     */
    fun setCl_publish_topic(view: View?) {
        clPublishTopic = view
    }

}
