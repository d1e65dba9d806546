/*
 * Binds the comment input layer of one feed item, video or image list, for a single adapter view
 * holder. updateLayer handles full binds only: it records the position and video and, on a
 * VideoListFragment where isState1() is false, inflates the item's ViewStub once. bindCommentLayer
 * then wires the resulting OutEditBinding to the page's "IComment" VideoInfoProvider. Three
 * LiveData streams from that provider reach the layer through observers that act only when the
 * event's position equals this holder's. onHolderRecycled detaches those observers.
 */
package com.tn.module.video.manager.item

import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.ui2.ImageListBinding
import app.ui2.OutEditBinding
import app.ui2.StubHolderBinding
import app.ui2.VideoItemBinding
import com.tn.module.video.ext.isState1
import com.tn.module.video.fragment.VideoListFragment
import com.tn.sdk.base.cache.FragmentCache
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import video.feed.VideoInfoProvider
import ad.model.FeedItem
import adapter2.LayerBinder
import common.objectinfo.ObjectInfo

class BottomCommentLayerManager(
    private val fragment: Fragment,
    private val adapterHolder: VideoFeedAdapter.ViewHolder
) : LayerBinder<StubHolderBinding> {

    private val logTag: String = "BottomCommentLayerManager"

    private var itemHolder: StubHolderBinding? = null
    private var layerBinding: OutEditBinding? = null
    private var commentTextWatcher: CommentTextWatcher? = null

    private var videoInfo: AfVideoInfo? = null

    private val commentService: VideoInfoProvider? by lazy {
        FragmentCache.getPageObject<VideoInfoProvider>(fragment, "IComment")
    }

    /**
     * Stays -1 until the first full bind; observers compare event positions against it.
     */
    private var position: Int = -1

    override fun getLayerIds(): List<Int> = listOf(2, 3)

    /**
     * Only VideoItemBinding and ImageListBinding carry a comment layer; any other item binding
     * returns null.
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): StubHolderBinding? {
        val binding = holder.binding
        when (binding) {
            is VideoItemBinding -> return binding.layerComment
            is ImageListBinding -> return binding.layerComment
        }
        return null
    }

    override fun updateLayer(context: Context, holder: VideoFeedAdapter.ViewHolder, binding: StubHolderBinding?, position: Int, multiItem: FeedItem, payload: PayloadState?) {
        // Payload updates are partial refreshes and leave the current layer as it is.
        if (payload != null) return
        itemHolder = binding
        // Cleared first, so an item without video info, or a host where the layer is skipped,
        // leaves no stale binding for the observers to edit.
        layerBinding = null
        this.position = position
        var videoInfo: AfVideoInfo? = null

        if (multiItem is FeedItem.VideoItem) {
            videoInfo = multiItem.videoItem
        } else if (multiItem is FeedItem.ImageListItem) {
            videoInfo = multiItem.videoItem
        }
        if (videoInfo != null) {
            this.videoInfo = videoInfo
            var avc: OutEditBinding? = null
            val f = fragment
            if (f is VideoListFragment && !f.isState1()) {
                // A ViewStub can be inflated only once, so the binding from the first inflate is
                // kept in the stub's tag and reused on later binds of the recycled view.
                if (binding?.stub?.tag != null) {
                    avc = binding.stub.tag as OutEditBinding?
                } else if (binding != null) {
                    binding.stub?.inflate()?.let { OutEditBinding.bind(it) }?.let {
                        binding.stub.tag = it
                        avc = it
                    }
                }
                layerBinding = avc
                bindCommentLayer(avc)
            }
        }
    }

    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        // These are the same observer instances registered in bindCommentLayer, so removing them
        // detaches this holder from all three streams.
        commentService?.getShareState()?.removeObserver(emptyObserver)
        commentService?.getLikeState()?.removeObserver(textObserver)
        commentService?.getPlayState()?.removeObserver(clearObserver)
    }

    /**
     * On a play-state event for this position it empties the input, makes it non-focusable and
     * hides the post button.
     */
    private val clearObserver = Observer<ObjectInfo?> {
        if (position == it?.position) {
            layerBinding?.editText?.setText("")
            layerBinding?.editText?.isFocusable = false
            layerBinding?.outPostButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides the counter and post button only if the input is already empty; typed text is left
     * visible.
     */
    private val emptyObserver = Observer<ObjectInfo?> {
        if (position == it?.position) {
            if (layerBinding?.editText?.text.isNullOrEmpty()) {
                layerBinding?.tipsText?.visibility = View.INVISIBLE
                layerBinding?.outPostButton?.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Copies the event data into the input only when it is a String; any other data is ignored.
     */
    private val textObserver = Observer<ObjectInfo?> {
        if (position == it?.position) {
            val data = it?.data
            if (data is String) {
                layerBinding?.editText?.setText(data as CharSequence?)
            }
        }
    }

    private fun bindCommentLayer(binding: OutEditBinding?) {
        if (binding == null) return
        // The observers are bound to the fragment's lifecycle, not the item view, which is why
        // onHolderRecycled must remove them explicitly.
        commentService?.getShareState()?.observe(fragment, emptyObserver)
        commentService?.getLikeState()?.observe(fragment, textObserver)
        commentService?.getPlayState()?.observe(fragment, clearObserver)
        // The whole layer is disabled for videos where isSecretVideo() is true.
        binding.getRoot().setEnabled(!(videoInfo?.isSecretVideo() == true)) //评论开关
        // Posting and tapping the layer both send the current text, or "" if there is none, with
        // the video and position; the provider decides what follows.
        binding.outPostButton.setOnClickListener { view: View? ->
            val content: String = binding.editText.getText()?.toString() ?: ""
            commentService?.onDownload(videoInfo, position, content)
        }
        binding.getRoot().setOnClickListener(View.OnClickListener { v: View? ->
            val content: String = binding.editText.getText()?.toString() ?: ""
            commentService?.onDelete(videoInfo, position, content)
        })
        var str: String? = ""
        // The input is prefilled with defInputTxt only when the last like-state value belongs to
        // this video's vid; otherwise it starts empty.
        commentService?.getLikeState()?.value?.let { shareData ->
            str = if (shareData.vid == videoInfo?.vid) shareData.defInputTxt else ""
        }
        binding.editText.setText(str ?: "")
        val watcher = CommentTextWatcher(binding)
        // Removing the earlier watcher first keeps rebinds of the same view from stacking watchers
        // that would each update the button.
        commentTextWatcher?.let { binding.editText.removeTextChangedListener(it) }
        binding.editText.addTextChangedListener(watcher)
        commentTextWatcher = watcher
    }

    internal class CommentTextWatcher(val bd: OutEditBinding) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            // An empty input hides and disables the post button and the counter.
            if (editable.length == 0) {
                bd.outPostButton.isEnabled = false
                bd.outPostButton.visibility = View.GONE
                bd.tipsText.visibility = View.GONE
            } else {
                // 判断是否是纯空格
                val s = editable.toString()
                // Scans inward from both ends past characters at or below ' ', in the same way as
                // trimming. For "  ab " the scan ends with st=2 and end=3, giving "ab". For "   "
                // st passes end and the slice is empty.
                var st = 0
                var end = s.length - 1
                var startFound = false
                while (st <= end) {
                    val ci = if (!startFound) s[st] else s[end]
                    if (!startFound) {
                        if (ci > ' ') {
                            startFound = true
                        } else {
                            st++
                        }
                    } else {
                        if (ci > ' ') {
                            break
                        }
                        end--
                    }
                }
                val charSq = s.subSequence(st, end + 1)
                // Text made only of spaces or control characters counts as empty, so it cannot be
                // posted.
                if (charSq.toString().isNotEmpty()) {
                    bd.outPostButton.isEnabled = true
                    bd.outPostButton.visibility = View.VISIBLE
                    bd.tipsText.visibility = View.VISIBLE
                } else {
                    bd.outPostButton.isEnabled = false
                    bd.outPostButton.visibility = View.GONE
                    bd.tipsText.visibility = View.GONE
                }
            }
            // The counter shows 200 minus the raw length, spaces included; five typed characters
            // show "195".
            bd.tipsText.text = (200 - editable.length).toString()
        }
    }

}
