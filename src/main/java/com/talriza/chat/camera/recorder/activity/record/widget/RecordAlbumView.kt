/*
 * Shows the latest media item's thumbnail in the record screen's album button and toggles that
 * button around recording. The constructors inflate the layout into this view and then look up the
 * child views, so every other method relies on that inflation. changeMediaPic either loads a saved
 * thumbnail file through Glide or, for an mp4 with no usable thumbnail, asks ThumbnailGenerator
 * for a frame. It hides the thumbnail when there is no media item, and onResume passes it the
 * application's current item. The other public methods set the album layout's visibility for the
 * recording, duet and hidden states.
 */
package com.talriza.chat.camera.recorder.activity.record.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.recorder.common.media.ThumbnailGenerator
import com.talriza.chat.net.R
import com.talriza.chat.net.glide.GlideUtil
import app.util2.AndroidUtils
import java.io.File
import app.dialog3.RoundedOutlineProvider

class RecordAlbumView : FrameLayout {
    private var albumLayout: RelativeLayout? = null
    private var imageView: ImageView? = null
    private var thumbnailView: ImageView? = null
    private var progressView: CircleProgress? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.record_publish_album, this, true)
        init()
    }

    fun changeMediaPic(mediaInfo: MediaInfo?) {
        // Returns early once the host activity is finishing or destroyed, so no image load starts
        // against a dead activity.
        if (context == null || (context as FragmentActivity).isDestroyed || (context as FragmentActivity).isFinishing) {
            return
        }
        if (albumLayout == null) {
            return
        }
        mediaInfo?.let {
            // A thumbnail file that exists on disk wins. Only when it is missing does an mp4
            // filePath lead to generating a frame, and any other item leaves the current thumbnail
            // as it was.
            if (it.thumbnailPath != null && fileExists(it.thumbnailPath)) {
                showThumbnail("file://" + it.thumbnailPath)
            } else if (isMp4Path(it.filePath)) {
                ThumbnailGenerator(context).loadThumbnail(
                    it.type,
                    it.id,
                    0
                ) { key, bitmap ->
                    if (key == ThumbnailGenerator.makeKey(
                            it.type,
                            it.id
                        )
                    ) {
                        // The key check drops a bitmap whose type and id do not match this item.
                        // The view is then drawn only if its activity is still alive, with the
                        // same 3 dp rounded clip that showThumbnail uses.
                        thumbnailView?.let {
                            if (!AndroidUtils.isActivityDestroyed(it.context)) {
                                it.visibility = View.VISIBLE
                                GlideUtil.loadBitmap(
                                    thumbnailView, bitmap,
                                    R.color.transparent
                                )
                                thumbnailView?.outlineProvider =
                                    RoundedOutlineProvider(AndroidUtils.dpToPxInt(context, 3).toFloat())
                                thumbnailView?.clipToOutline = true
                            }
                        }

                    }
                }
            }
        } ?: run {
            showThumbnail(null)
        }
    }

    /**
     * A null or empty path hides the view. Otherwise Glide center-crops the image into it, and the
     * outline clips it to corners of 3 dp converted to pixels.
     */
    private fun showThumbnail(thumbnailPath: String?) {
        if (!TextUtils.isEmpty(thumbnailPath)) {
            thumbnailView?.let {
                it.visibility = View.VISIBLE
                Glide.with(it)
                    .load(thumbnailPath)
                    .centerCrop()
                    .into(it)
                it.outlineProvider = RoundedOutlineProvider(AndroidUtils.dpToPxInt(context, 3).toFloat())
                it.clipToOutline = true
            }
        } else {
            thumbnailView?.visibility = View.GONE
        }
    }

    fun handleRecordStart() {
        albumLayout?.visibility = View.GONE
    }

    fun handleRecordStop(whichToDisplay: Int) {
        // Only 0 shows the album button again; any other value keeps it hidden.
        if (whichToDisplay == 0) {
            albumLayout?.visibility = View.VISIBLE
        } else {
            albumLayout?.visibility = View.GONE
        }
    }

    fun onResume() {
        if (VshowApplication.getInstance().mediaInfo != null) {
            changeMediaPic(VshowApplication.getInstance().mediaInfo)
        } else {
            changeMediaPic(VshowApplication.getInstance().mediaInfo)
        }
    }

    fun showMusicView() {
        albumLayout?.visibility = View.VISIBLE
    }

    fun init() {
        albumLayout = findViewById(R.id.album_btn_layout)
        imageView = findViewById(R.id.album_btn)
        thumbnailView = findViewById(R.id.thumbnail)
        progressView = findViewById(R.id.progress)
    }

    fun hideAllView() {
        albumLayout?.visibility = View.GONE
    }

    fun displayTakePhotoAnim() {
    }

    fun initDuetView() {
        albumLayout?.visibility = View.GONE
    }

    private fun isMp4Path(path: String?): Boolean {
        // The suffix test is case-sensitive: "clip.mp4" passes, while ".mp4" and "clip.MP4" do
        // not.
        return path != null && !path.startsWith(".") && path.endsWith(".mp4")
    }

    private fun fileExists(path: String?): Boolean {
        return if (path == null) false else File(path).exists()
    }
}
