/*
 * Lets the user pick a cover for a photo upload by dragging along a ten-slot thumbnail strip or by
 * choosing from an album. onCreate reads the upload info and builds the views, then fills the
 * strip, mapping each slot to a photo with getCoverPath. Dragging calls onProgressChanged, which
 * turns the percent into a slot, updates selectedIndex and reloads both the floating preview and
 * the large cover image. Confirm returns selectedIndex as the result. An album pick instead passes
 * the album screen's result straight through.
 */
package com.talriza.chat.camera.upload.photo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.talriza.chat.R
import com.talriza.chat.base.receiver.LanguageReceiver
import com.talriza.chat.camera.edit.widget.CoverThumbView
import com.talriza.chat.camera.recorder.activity.editor.CoverAlbumActivity
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo
import com.talriza.chat.utils.AnimUtils
import com.talriza.chat.utils.ViewUtils
import kotlin.math.roundToInt
import app.base.page.BasePageActivity

class PhotoCoverEditActivity : BasePageActivity(), View.OnClickListener, CoverThumbView.OnPercentChangeListener {
    /**
     * Taken from the "upload_video_param" extra; when it is missing the activity finishes at once.
     */
    private var uploadInfo: AfUploadPhotoInfo? = null
    private var coverThumbView: CoverThumbView? = null
    /**
     * Index into mediaList of the current cover; getCoverPath overwrites it as a side effect, and
     * it is returned as "thumbnail_index".
     */
    private var selectedIndex: Int = 0
    private var albumButton: TextView? = null
    private var confirmView: View? = null
    private var backView: View? = null
    private var languageReceiver3: LanguageReceiver? = null
    private var albumLauncher: ActivityResultLauncher<Intent>? = null
    private var selectedCoverPath: String? = ""
    private var coverImageView: ImageView? = null

    /**
     * The receiver is created once and reused, and onDestroy unregisters it.
     */
    private fun registerLanguageReceiver() {
        if (languageReceiver3 == null) {
            languageReceiver3 = LanguageReceiver(this)
        }
        languageReceiver3!!.register()
    }


    private fun unregisterLanguageReceiver() {
        languageReceiver3?.unregister()
    }


    private fun bindListeners() {
        coverThumbView?.setOnPercentChangeListener(this)
        albumButton?.setOnClickListener(this)
        confirmView?.setOnClickListener(this)
        backView?.setOnClickListener(this)
    }


    /**
     * Sent when the album button is tapped.
     */
    private fun reportCoverConfirm() {
        val event = StatisticsManager.getInstance().createEventForType(100226)
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }

    private fun reportCoverDone() {
        val event = StatisticsManager.getInstance().createEventForType(100227)
        // item_type records whether the thumbnail strip reports any touch: "0" for none, "1"
        // otherwise.
        if (!coverThumbView!!.hasTouch()) {
            event.item_type = "0"
        } else {
            event.item_type = "1"
        }
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }

    private fun getCoverPath(slot: Int): String? {
        // An empty or missing list returns null before the index maths, so count - 1 is never
        // negative below.
        if (uploadInfo?.mediaList.isNullOrEmpty()) {
            return null
        }
        val count = uploadInfo?.mediaList?.size ?: 0
        // Uses index = slot * count / 10, capped at count - 1. With 4 photos, slot 7 gives 2.8,
        // which becomes 2. Slot 10 gives 4, which is capped at 3.
        selectedIndex = (slot * count / 10.0).toInt().coerceAtMost(count - 1)
        val mediaInfo = uploadInfo?.mediaList!![selectedIndex]
        // A crop path, when present, is preferred over the original file.
        return mediaInfo.cropFilePath?:mediaInfo.filePath
    }

    /**
     * The percent maps to slot percent * 10, rounded. For example, 0.34 gives slot 3 and 1.0 gives
     * slot 10.
     */
    override fun onProgressChanged(percent: Float) {
        val slot = percentToIndex(percent)
        val imagePath =getCoverPath(slot)
        selectedCoverPath = imagePath

        // Only an ImageView float image is updated; initFloatPlayer installs one.
        val floatImage = coverThumbView?.floatImage
        if (floatImage is ImageView) {
            // The tag holds the path last shown, so moving within the same slot skips reloading;
            // selectedIndex and selectedCoverPath are still updated before this return.
            if (floatImage.tag == imagePath) {
                return
            }
            floatImage.tag = imagePath
            Glide.with(this)
                .load(imagePath)
                .into(floatImage)
            // The large cover preview is loaded separately at ARGB_8888, while the small floating
            // image uses Glide's default format.
            Glide.with(this).load(imagePath)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(coverImageView!!)
        }
    }

    /**
     * Updates during a drag take the same path as the final position, so the preview follows the
     * finger.
     */
    override fun onProgressChanging(percent: Float) {
        onProgressChanged(percent)
    }

    override fun onClick(v: View) {
        if (v == confirmView) {
            // Ignores confirm once finishing has begun, so a second tap cannot set the result
            // again.
            if (isFinishing) {
                return
            }
            // The result is set and reported only after the click animation's callback runs.
            AnimUtils.animateClick(confirmView) { _, _ ->
                finishWithThumbnail()
                reportCoverDone()
            }

        } else if (v == albumButton) {
            openAlbum()
            reportCoverConfirm()
        } else if (v == backView) {
            onBackPressed()
        }
    }

    override fun isLogEnabled(): Boolean {
        return true
    }


    private var coverDuration: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed extra leaves uploadInfo null and skips all view setup.
        uploadInfo =
                intent?.getSerializableExtra("upload_video_param") as AfUploadPhotoInfo?
        if (uploadInfo == null) {
            finish()
        }else{
            setTranslucentStatus(true, false)
            setContentView(R.layout.activity_photo_cover_edit)
            initViews()
            computeCoverDuration()
            registerLanguageReceiver()
            bindListeners()
            loadCoverThumbs()
        }
        // Registered in onCreate in both branches; AndroidX requires registration before the
        // activity is started.
        albumLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                    onAlbumResult(result)
                }
    }

    override fun getPageId(): Int {
        return 11
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterLanguageReceiver()
    }

    /**
     * Counts 5000 ms per photo, so 4 photos give 20000.
     */
    private fun getTotalDurationMs(): Long {
        val size: Int = uploadInfo?.mediaList?.size ?: 0
        return size * 5000L
    }

    private fun computeCoverDuration() {
        // One tenth of the total, so 4 photos give 20000 / 10 = 2000.
        coverDuration = (getTotalDurationMs() * 1.0/ 10).toInt().toLong()
    }

    private fun setupStatusBar() {
        ViewUtils.setActivityActionClick(this, this)
        ViewUtils.setActivityLabelText(this, "")
        ViewUtils.setActivityActionVisibilityAndClick(this, View.VISIBLE, this)
        ViewUtils.clearContainer(this)
    }


    private fun percentToIndex(percent: Float): Int {
        // roundToInt rounds halves up, so 0.25 gives 2.5 and then slot 3.
        return (percent * 10).roundToInt()
    }

    private fun initViews() {
        confirmView = findViewById<View>(R.id.iv_confirm)
        backView = findViewById<View>(com.talriza.chat.net.R.id.iv_back)
        coverThumbView = findViewById<View>(R.id.cover_thumb_view) as CoverThumbView?
        albumButton = findViewById<View>(R.id.tv_album) as TextView?
        coverImageView = findViewById<View>(R.id.iv_cover_image) as ImageView?

        setupStatusBar()
        // Must run after coverThumbView is found, because it dereferences it.
        initFloatPlayer()
    }

    private fun initFloatPlayer() {
        val imageView = ImageView(this)
        // Creates the floating ImageView that onProgressChanged later finds as
        // coverThumbView.floatImage.
        coverThumbView!!.initFloatPlayer(imageView)
    }

    private fun loadCoverThumbs() {
        // Fills ten slots, which assumes imageViewList has at least ten views. With 4 photos,
        // slots 0-2 show photo 0, 3-4 photo 1, 5-7 photo 2 and 8-9 photo 3.
        for (i in 0 until 10) {
            val imagePath = getCoverPath(i)
            // Slot 0 also seeds the large cover preview as the default choice.
            if (i == 0){
                Glide.with(this).load(imagePath)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(coverImageView!!)
                selectedIndex = i
                selectedCoverPath = imagePath
            }
            Glide.with(this).load(imagePath)
                .into(coverThumbView!!.imageViewList[i])

        }
    }

    private fun openAlbum() {
        // The album screen is opened for a result, which onAlbumResult handles.
        val intent = Intent(this, CoverAlbumActivity::class.java)
        intent.putExtra("requestMedia", true)
        albumLauncher?.launch(intent)
    }

    private fun finishWithThumbnail() {
        val intent = Intent()
        // Only the chosen index is returned; the caller maps it back to its media list.
        intent.putExtra("thumbnail_index", selectedIndex)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onAlbumResult(result: ActivityResult?) {
        // A cancelled or empty album result keeps the editor open.
        if (result == null || result.resultCode != Activity.RESULT_OK) {
            return
        }
        // The album's data becomes this activity's result unchanged.
        setResult(Activity.RESULT_OK, result.data)
        finish()
    }
}
