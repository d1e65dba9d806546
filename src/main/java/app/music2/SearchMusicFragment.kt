/*
 * Shows a list of recent music entries and, in a child container over it, a MusicFragment holding
 * search results or an error state. Data arrives through LiveData from an activity-scoped
 * MusicSearchViewModel subscribed in onActivityCreated, and each observer switches between the
 * loading group, the recycler view and the child fragment. The child fragment is created on the
 * first search response and then reused; adding, showing and removing it go through child-fragment
 * transactions guarded by transactionPending. Every switch back to the list also asks the view
 * model to reload history, whose result refills the same adapter.
 */
package app.music2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.music.MusicSearchViewModel
import com.tn.lib.view.LoadingAnimView
import com.talriza.chat.R
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.music.adapter.RecentMusicAdapter
import com.talriza.chat.camera.music.database.db.QueryRecentInfo
import com.talriza.chat.camera.recorder.common.util.MusicQuery.MediaEntity
import common.objectinfo.ObjectInfo

class SearchMusicFragment : BaseFragment() {

    companion object {}

    private var viewModel: MusicSearchViewModel? = null

    private lateinit var recyclerView: RecyclerView

    private lateinit var loadingAnimView: LoadingAnimView

    private lateinit var loadingGroup: Group

    private var adapter: RecentMusicAdapter? = null

    private var musicFragment: MusicFragment? = null

    /**
     * Set only while a child transaction is built and committed, and cleared in finally, so a
     * commit that throws does not block later transactions.
     */
    private var transactionPending = false

    /**
     * Becomes true when the close event reports the cancel button as hidden; while true,
     * onSearchResult drops every response.
     */
    private var cancelBtnHidden = false

    override fun getPageId() = 83
    override fun getClsName() =
      "SearchMusicFragment"

    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View? {
        val view = View.inflate(
          context,
          R.layout.music_search_recently, null
        )
        bindViews(view)
        return view
    }

    private fun bindViews(view: View?) {
        view?.apply {
            recyclerView = findViewById(R.id.recycler_view)
            loadingAnimView = findViewById(R.id.progress_bar)
            loadingGroup = findViewById(R.id.progress_group)
        }
    }

    /**
     * Unregisters the child's callbacks and returns to the list, which also triggers a history
     * reload.
     */
    override fun onPause() {
        musicFragment?.let {
            stopMusicFragment(it)
        }
        super.onPause()
    }

    private fun stopMusicFragment(fragment: MusicFragment) {
        fragment.unregisterCallbacks()
        showRecyclerView()
    }

    override fun onStart() {
        super.onStart()
        musicFragment?.onStart()
    }

    override fun shouldTrackPv(): Boolean {
        return true
    }

    /**
     * When a page view may be reported, the recent list is reloaded only if neither the child
     * fragment nor the loading group is showing; otherwise effect stats are reported instead.
     */
    override fun trackPageView() {
        super.trackPageView()
        if (canReportPv()) {
            if (musicFragment?.isVisible == true) return
            if (loadingGroup.visibility == View.VISIBLE) return
            viewModel?.loadRecentAsync()
        } else {
            viewModel?.reportEffectStats()
        }
    }

    override fun onStop() {
        super.onStop()
        musicFragment?.pauseOrPlay()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            // The view model is scoped to the host activity, so any caller using that activity as
            // owner gets the same instance.
            viewModel = ViewModelProvider(it).get(MusicSearchViewModel::class.java)
            // Observers are tied to viewLifecycleOwner, so they stop receiving once this
            // fragment's view is destroyed.
            viewModel?.getRecentListLive()?.observe(viewLifecycleOwner, {
                onMusicListLoaded(it)
            })
            viewModel?.getHistoryListLive()?.observe(viewLifecycleOwner, {
                updateMusicList(it)
            })
            viewModel?.getLoadState()?.observe(viewLifecycleOwner, {
                onLoadStatusChanged(it)
            })
            viewModel?.getSearchResult()?.observe(viewLifecycleOwner, {
                onSearchResult(it)
            })
            viewModel?.getAddedMusic()?.observe(viewLifecycleOwner, {
                addItem(it)
            })
            viewModel?.getCloseEvent()?.observe(viewLifecycleOwner, {
                onCancelButtonChanged(it)
            })

            viewModel?.getClearHistoryEvent()?.observe(viewLifecycleOwner, {
                resetAdapter(it)
            })

            viewModel?.getEmptyStateEvent()?.observe(viewLifecycleOwner, {
                onRetryVisible(it)
            })
        }
    }


    /**
     * Passes each emitted entry to the adapter's removeItem; a null emission does nothing.
     */
    private fun addItem(item: QueryRecentInfo?) {
        item?.let {
            adapter?.removeItem(it)
        }
    }

    /**
     * If the list is hidden, it switches back from the child fragment first, then refreshes the
     * adapter.
     */
    private fun onMusicListLoaded(list: List<QueryRecentInfo>?) {
        if (recyclerView.visibility != View.VISIBLE) {
            showRecyclerView()
            musicFragment?.let {
                hideFragment(it)
            }
        }
        updateMusicList(list)
    }


    /**
     * Null is ignored. False removes the child fragment, shows the list and sets cancelBtnHidden
     * to true, so later search results are dropped until a true value clears the flag.
     */
    private fun onCancelButtonChanged(cancelBtnIsVisible: Boolean?) {
        if (null != cancelBtnIsVisible) {
            if (!cancelBtnIsVisible) {
                musicFragment?.let {
                    hideFragment(it)
                }
                showRecyclerView()
            }
            cancelBtnHidden = !cancelBtnIsVisible
        }
    }

    private fun onLoadStatusChanged(status: Int?) {
        status?.let {
            // 1: loading
            if (it == 1) {
                musicFragment?.let {
                    hideFragment(it)
                }
                showLoading()
            } else {
                showRecyclerView()
            }
        }
    }

    /**
     * Acts only on true while the list is hidden, and only if a child fragment exists; then it
     * removes the child and shows the list.
     */
    private fun onRetryVisible(visible: Boolean?) {
        if (visible == true) {
            if (recyclerView.visibility == View.VISIBLE) {
                return
            }
            musicFragment?.let {
                hideFragment(it)
                showRecyclerView()
            }
        }
    }

    private fun onSearchResult(response: ObjectInfo?) {
        if (!isVisible || cancelBtnHidden) return
        response?.let {
            val code = it.code
            // Code 200 shows the result list; any other code opens the error state carrying that
            // code.
            if (code == 200) {
                showResultFragment(it.`object`, it.position, it.defInputTxt, it.hasNext)
            } else {
                showErrorFragment(code, it.vid, it.position, it.defInputTxt)
            }
        }
    }

    /**
     * Removes the child rather than hiding it, and only when it is visible. An
     * IllegalStateException from commit is swallowed, and the list is shown either way, which
     * reloads history.
     */
    private fun hideFragment(fragment: MusicFragment) {
        if (fragment.isVisible) {
            if (!transactionPending) {
                transactionPending = true
                try {
                    childFragmentManager.beginTransaction()
                      .remove(fragment)
                      .commit()
                } catch (e: IllegalStateException) {
                    // commit not possible in current state, ignored
                } finally {
                    transactionPending = false
                }
            }
        }
        showRecyclerView()
    }

    /**
     * Adds the child if it is not yet added, or shows it if it is added but hidden. The list is
     * hidden in every case, even when no transaction was committed.
     */
    private fun showFragment(fragment: MusicFragment) {
        if (!fragment.isAdded) {
            if (!transactionPending) {
                transactionPending = true
                try {
                    childFragmentManager.beginTransaction()
                      .add(R.id.container, fragment)
                      .commit()
                } catch (e: IllegalStateException) {
                    // commit not possible in current state, ignored
                } finally {
                    transactionPending = false
                }
            }
        } else {
            if (!fragment.isVisible) {
                if (!transactionPending) {
                    transactionPending = true
                    try {
                        childFragmentManager.beginTransaction()
                          .show(fragment)
                          .commit()
                    } catch (e: IllegalStateException) {
                        // commit not possible in current state, ignored
                    } finally {
                        transactionPending = false
                    }
                }
            }
        }

        recyclerView.visibility = View.GONE

    }

    /**
     * Besides switching visibility, this calls loadHistoryList, whose LiveData result reaches
     * updateMusicList.
     */
    private fun showRecyclerView() {
        loadingGroup.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        viewModel?.loadHistoryList()
    }

    private fun showLoading() {
        loadingGroup.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showErrorFragment(code: Int, vid: String?, position: Int, defInputTxt: String?) {
        // Reuses the existing child fragment when there is one; a new one gets its list type set
        // before use.
        musicFragment = musicFragment ?: MusicFragment().also {
            it.setListType(-251)
        }
        musicFragment?.let {
            it.onLoadFailed(code)
            showFragment(it)
        }
    }

    private fun showResultFragment(
      data: Any?,
      position: Int,
      defInputTxt: String?,
      hasNext: Boolean
    ) {
        // Data that is not a List is ignored; elements that are not MediaEntity are dropped, so
        // [entity, "x", entity] gives a list of two.
        if (data is List<*>) {
            val list = ArrayList<MediaEntity>()
            for (item in data) {
                if (item is MediaEntity) {
                    list.add(item)
                }
            }

            // A new child gets its list type before its first updateList; an existing one receives
            // only the new list.
            if (null == musicFragment) {
                musicFragment = MusicFragment().also {
                    it.setListType(-251)
                    it.updateList(list, position, hasNext, defInputTxt)
                }
            } else {
                musicFragment?.updateList(list, position, hasNext, defInputTxt)
            }

            showFragment(musicFragment!!)
        }
    }


    /**
     * The first non-null list creates the adapter and layout manager; later lists replace its
     * items. If context is null, the adapter stays null and the next list tries again.
     */
    private fun updateMusicList(list: List<QueryRecentInfo>?) {
        list?.let {
            if (adapter == null) {
                adapter = context?.let {
                    RecentMusicAdapter(
                      it,
                      viewModel,
                      list
                    )
                }
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.adapter = adapter
            } else {
                adapter!!.setItems(list)
            }
        }
    }

    /**
     * A true clear-history event empties the adapter by passing null to setItems.
     */
    private fun resetAdapter(visible: Boolean?) {
        if (true == visible) {
            adapter?.setItems(null)
        }
    }
}
