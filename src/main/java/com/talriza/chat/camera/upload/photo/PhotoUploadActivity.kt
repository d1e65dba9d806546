/*
 * Runs the screen where a user finishes a photo post: caption with mentions, up to six hashtags, a
 * public or private setting, a cover picture and a "save" checkbox. The screen then either
 * uploads, saves a local copy, or stores a draft. initArguments reads the AfUploadPhotoInfo from
 * the intent into uploadInfo, and initView and initData wire the views. Every later step writes
 * into that same uploadInfo object, along with selectedHashTags, videoSaved and publishType.
 * Posting goes through onClick, then startPublish, then the PublishViewModel check whose observer
 * calls postPhoto, which logs in or binds first if needed. doPostPhoto finally uploads and closes
 * the camera screens, and saving and drafting also end by calling exitAndPopCamera.
 */
package com.talriza.chat.camera.upload.photo

import logging.Logger2
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.page.BaseActivity
import app.clip2.PublishViewModel
import app.hashtag.HashTagCache
import app.hashtag.LengthExceedListener
import app.hashtag.LengthLimitFilter
import app.norvolin.ShareConfig
import app.storage2.EffectReportUtil
import adapter.HashTagNewAdapter
import app.util2.ResultCallback
import com.airbnb.lottie.LottieAnimationView
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.LogVideoParams
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.base.receiver.LanguageReceiver
import com.talriza.chat.camera.recorder.activity.mention.MentionActivity
import com.talriza.chat.camera.recorder.activity.mention.widget.MentionEditText
import com.talriza.chat.camera.recorder.activity.publish.PublishTopicActivity
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.camera.recorder.event.StopAllCameraEvent
import com.talriza.chat.camera.repository.PublishRepository
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.LocalStatusManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.HashTagInfo
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.data.uploadmanager.UploadDraftManager
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.activity.home.bean.MentionList
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.KeyboadUtils
import com.talriza.chat.utils.KeyboardVisibilityListener
import app.util2.ClickGuard
import app.util2.NetworkUtils2
import app.util2.ToastUtils2
import dialog.DownloadProgressDialog
import de.greenrobot.event.EventBus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import login.LoginLauncher
import testing.MonkeyDetector
import ui.publish.PublishAuthDialogFragment

class PhotoUploadActivity : BaseActivity(), View.OnClickListener{
    companion object {
        private val logTag = PhotoUploadActivity::class.java.simpleName
    }

    /**
     * Registered in registerMentionLauncher; its callback inserts the picked user into the caption
     * as a mention.
     */
    private var mentionLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set to the current time when saveVideo starts; the addLogPoint subscriber turns it into an
     * elapsed duration in milliseconds, reports it, then sets it back to 0.
     */
    private var startTime: Long = 0L

    /**
     * Inflated only while the cover-edit guide preference is unset; stays null otherwise, which
     * hideCoverLoading relies on.
     */
    private var coverStub: ViewStub? = null
    private var coverAnimation: LottieAnimationView? = null
    private var checkBoxLayout: RelativeLayout? = null
    private var mentionLayout: RelativeLayout? = null
    /**
     * Read from PublishRepository in initUploadInfo. With "A", posting goes straight to
     * startPublish and the checkbox decides whether a local copy is also kept. With any other
     * value, pressing post while unchecked and not yet saved only saves locally.
     */
    private var publishType = "A"

    private var publishSaveText: TextView? = null
    private var postButton: TextView? = null
    private var cancelView: View? = null
    private var topicView: View? = null

    private var topPanel: View? = null
    private var rightsLayout: View? = null
    private var rightsIcon: ImageView? = null
    private var rightsText: TextView? = null
    private var rightsArrow: ImageView? = null
    private var durationText: TextView? = null
    private var hashTagCountText: TextView? = null

    private var coverImage: ImageView? = null

    private var contentEditText: MentionEditText? = null

    private var countText: TextView? = null
    private var labelText: TextView? = null
    private var checkIcon: ImageView? = null
    private var saveCheckBox: CheckBox? = null
    private var backButton: ImageView? = null
    private var handler: Handler? = null

    private var clickLimiter: ClickGuard? = null

    private var coverEditLauncher: ActivityResultLauncher<Intent>? = null

    private var uploadInfo: AfUploadPhotoInfo? = null

    private var comeFrom: String? = null

    /**
     * 0 means public and 1 private, as handled by setVisibilityState; handed to the visibility
     * dialog so it opens on the current choice.
     */
    private var visibilityState = 0

    /**
     * Copied from uploadInfo.time in initUploadInfo and written back by fillUploadInfo before an
     * upload or draft save.
     */
    private var uploadTime: Long = 0

    /**
     * Set when the logged-in branch of postPhoto starts, so later postPhoto calls return early;
     * the logged-out branch clears it again.
     */
    private var postingInProgress: Boolean = false

    /**
     * Becomes true in onVideoSaved. saveVideo then shows a toast instead of saving twice, and the
     * post report value becomes 2 for non-"A" publish types.
     */
    private var videoSaved: Boolean = false
    private var mentionColorSpan: HashTagCache? = null

    private var languageReceiver: LanguageReceiver? = null

    private var loadingDialog: DownloadProgressDialog? = null

    /**
     * Created once, on the first onResume that passes the MonkeyDetector check.
     */
    private var keyboardHelper: KeyboardVisibilityListener? = null

    /**
     * Horizontal strip showing selectedHashTags; refreshHashTagList hides it whenever the list is
     * empty.
     */
    private var hashTagList: RecyclerView? = null
    private var hashTagAdapter: HashTagNewAdapter? = null

    /**
     * Assigned in initUploadInfo; doPostPhoto, saveVideo and saveUploadDraft read it, and Kotlin
     * throws UninitializedPropertyAccessException if any of them runs before that assignment.
     */
    private lateinit var uploadViewModel: PhotoUploadViewModel

    private var viewModel: PublishViewModel?= null

    /**
     * Kept as a field so unobservePublish can remove the exact instance that initView registered.
     */
    private val publishObserver = Observer<PublishRepository.CheckResult> { result ->
        onPublishResult(result)
    }

    override fun isPageLogEnabled(): Boolean {
        return true
    }

    override fun getPageId(): Int {
        return 13
    }

    override fun finish() {
        super.finish()
    }

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, which is why
     * the cover launcher is created here rather than on click.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        coverEditLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCoverEdited(result)
        }
    }

    /**
     * If the result carries no Intent, nothing changes. Otherwise the chosen thumbnail and its
     * index are stored in uploadInfo, and the index is -1 when the extra is absent. The guide is
     * then hidden and the cover is reloaded from uploadInfo.getCoverPath, so the image reflects
     * the new choice.
     */
    private fun onCoverEdited(result: ActivityResult?) {
        result?.data?.let { data ->
            val coverMedia = data.getSerializableExtra("thumbnail") as MediaInfo?
            val coverIndex = data.getIntExtra("thumbnail_index", -1)
            uploadInfo?.coverMedia = coverMedia
            uploadInfo?.coverIndex = coverIndex
            val coverPath = uploadInfo?.getCoverPath()
            hideCoverLoading()
            GlideUtil.load(coverImage, coverPath, 0)
        }
    }

    /**
     * The guide is inflated only until the preference is set, which happens in hideCoverLoading
     * after a cover edit returns data.
     */
    private fun initCoverStub() {
        if (!AppPreferences.getInstance().isPublishCoverEditGuideShown()) {
            coverStub = findViewById(R.id.cl_publish_cover_edit_stub)
            val contentView = coverStub?.inflate()
            coverAnimation = contentView?.findViewById(R.id.ctv_cover_edit_animation_view)
        }
    }

    /**
     * Marks the guide as shown even when it was never inflated; the view work runs only if the
     * stub exists.
     */
    private fun hideCoverLoading() {
        AppPreferences.getInstance().setPublishCoverEditGuide(true)
        if (coverStub != null) {
            coverStub?.visibility = View.GONE
            coverAnimation?.apply {
                visibility = View.GONE
                pauseAnimation()
            }
        }
    }


    /**
     * Runs only when come_from is "draftvideo". The update button is detached from its top
     * constraint, relabelled and made to act like Back, and the saved title is copied into the
     * caption field.
     */
    private fun initDraftEdit() {
        if (isDraftVideo()) {
            val postView: TextView = findViewById(R.id.tv_publish_draft_update)
            postView.setText(R.string.publish_commit_update)

            val postParams = postView.layoutParams as ConstraintLayout.LayoutParams
            postParams.topToTop = ConstraintLayout.LayoutParams.UNSET
            postView.layoutParams = postParams

            val uploadParam = uploadInfo
            if (!TextUtils.isEmpty(uploadParam?.title)) {
                contentEditText?.setText(uploadParam?.title)
            }

            postView.setOnClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * The activity topic, when uploadInfo has an activity_title, goes in first with recommendType
     * 7, followed by the stored hashtags. Since addHashTag caps the list at six, an activity topic
     * plus six stored tags keeps only the topic and the first five tags.
     */
    private fun initHashTags() {
        val param = uploadInfo
        if (!TextUtils.isEmpty(param?.activity_title)) {
            val activityInfo = HashTagInfo(param?.tag, param?.activity_title, 0)
            activityInfo.recommendType = 7
            addHashTag(activityInfo)
        }

        param?.hashTags?.apply {
            for (tag in this) {
                addHashTag(tag)
            }
        }
    }

    /**
     * Subscribes to the publish check before any click can call startPublish, then applies draft
     * data, hashtags, text limits, checkbox options and the cover guide.
     */
    override fun initView(bundle: Bundle?) {
        viewModel = ViewModelProvider(this)[PublishViewModel::class.java]
        viewModel?.getPublishResult()?.observe(this@PhotoUploadActivity, publishObserver)

        initDraftEdit()

        initHashTags()

        setupEditText()

        setupPublishOptions()

        applyFakeBold()

        initCoverStub()
        setupKeyboardListener()
        registerMentionLauncher()

        // Clears the saved flag whenever the views are initialised, so a fresh screen can save
        // once.
        videoSaved = false
    }

    /**
     * Runs once, on the first layout of the back button: the listener removes itself, then sets
     * LocalStatusManager's flag when a network is available and the flag is not already set.
     */
    private fun setupKeyboardListener() {
        val backRoot = findViewById<View>(R.id.iv_publish_back)
        backRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                backRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val map =
                    NetworkUtils2.isNetworkAvailable(baseContext)
                if (map){
                    if (!LocalStatusManager.getInstance().isFlag512){
                        LocalStatusManager.getInstance().setFlag512()
                    }
                }
            }
        })
    }

    /**
     * Only results with resultCode 10101 are handled. The user is inserted only if the caption
     * length plus the user's name stays under 100. For example, 90 characters plus a 10-character
     * name reaches 100, so a toast is shown instead. The !! throws if the extra is missing.
     */
    private fun registerMentionLauncher(){
        mentionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 10101) {
                result.data?.apply {
                    val serializableExtra = getSerializableExtra("mention_user_info")
                    val user = serializableExtra as AfUserInfo?
                    contentEditText?.text?.let{
                        val totalLength = it.length + user!!.name.length
                        if (totalLength >= 100) {
                            contentEditText?.post {
                                showToast(getString(R.string.publish_text_exceed, 100))
                            }
                        }else{
                            contentEditText?.addMention(user)
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies fake bold only to views that have already been looked up; a null view is skipped.
     */
    private fun applyFakeBold() {
        publishSaveText?.apply {
            paint.isFakeBoldText = true
        }
        labelText?.apply {
            paint.isFakeBoldText = true
        }
    }

    /**
     * If the intent lacks "upload_video_param", uploadInfo stays null and most later steps become
     * no-ops through the safe calls. When it is present, its time is cached and setUploadId is
     * called on it.
     */
    private fun initUploadInfo(intent: Intent) {
        uploadViewModel = ViewModelProvider(this)[PhotoUploadViewModel::class.java]
        publishType = PublishRepository.getPublishPostType()

        if (intent.getSerializableExtra("upload_video_param") != null) {
            uploadInfo =
                intent.getSerializableExtra("upload_video_param") as AfUploadPhotoInfo
        }

        if (intent.getStringExtra("come_from") != null) {
            comeFrom = intent.getStringExtra("come_from")
        }

        uploadInfo?.apply {
            uploadTime = time
            setUploadId()
        }
    }

    private fun isDraftVideo(): Boolean {
        return TextUtils.equals(comeFrom, "draftvideo")
    }

    /**
     * Looks up the views and attaches this activity as their click listener; ClickGuard is bound
     * to the lifecycle and is used in onClick to drop rapid repeat taps.
     */
    override fun initData(bundle: Bundle?) {

        clickLimiter = ClickGuard(lifecycle)

        backButton = findViewById(R.id.iv_publish_back)
        backButton?.setOnClickListener(this)

        coverImage = findViewById(R.id.iv_publish_cover)
        coverImage?.setOnClickListener(this)

        findViewById<View>(R.id.tv_publish_post).setOnClickListener(this)

        cancelView = findViewById(R.id.tv_publish_tab0)
        cancelView?.setOnClickListener(this)

        publishSaveText = findViewById(R.id.tv_publish_draft_video_save)
        // The save label and the checkbox text both depend on publishType, which initUploadInfo
        // must already have set.
        publishSaveText?.setText(if (publishType == "A") R.string.publish_draft_video_save else R.string.common_publish)
        labelText = findViewById(R.id.tv_publish_content_save)
        checkIcon = findViewById(R.id.iv_publish_free_check)

        saveCheckBox = findViewById(R.id.cb_publish_video_check)
        checkBoxLayout = findViewById(R.id.rl_publish_video_check)
        postButton = findViewById(R.id.tv_publish_video_check)
        postButton?.setText(if (publishType == "A") R.string.publish_save_video else R.string.publish_save_and_posting)

        topicView = findViewById(R.id.tv_publish_tag)
        topicView?.setOnClickListener(this)

        findViewById<View>(R.id.tv_publish_save_draft).setOnClickListener(this)

        mentionLayout = findViewById(R.id.rl_mention_layout)
        mentionLayout?.setOnClickListener(this)

        countText = findViewById(R.id.tv_publish_content_count)
        mentionColorSpan = HashTagCache(
            resources.getColor(com.talriza.chat.net.R.color.color_7C66FF)
        )

        contentEditText = findViewById(R.id.et_publish_content)
        // Shows the starting count, for example "0/100" for an empty caption.
        countText?.text = formatCountText(contentEditText?.text?.length ?: 0)

        topPanel = findViewById(R.id.cl_publish_video_setting)
        rightsArrow = findViewById(R.id.iv_publish_video_rights_arrow)

        rightsLayout = findViewById(R.id.tv_publish_video_rights_setting)
        rightsText = findViewById(R.id.tv_publish_video_rights)
        rightsIcon = findViewById(R.id.iv_publish_video_rights)
        durationText = findViewById(R.id.tv_publish_video_duration)
        hashTagCountText = findViewById(R.id.tv_publish_video_tag_counts)
        rightsLayout?.setOnClickListener(this)

        // Restores the stored visibility, falling back to public (0) when uploadInfo or its value
        // is absent.
        setVisibilityState(uploadInfo?.visibility ?: 0)

        contentEditText?.setHint(R.string.publish_edit_caption)

        hashTagList = findViewById(R.id.rv_select_search_user)
        val layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL, false
        )
        hashTagList?.layoutManager = layoutManager
        hashTagList?.setHasFixedSize(true)
        hashTagAdapter = HashTagNewAdapter()
        // Action 1 from the adapter removes the tapped tag. Every action then refreshes the strip
        // and hides the keyboard.
        hashTagAdapter?.listener = object : ResultCallback {
            override fun onResult(action: Int, eventSrc: Int, params: Any?) {
                KeyboadUtils.hideKeyboard(this@PhotoUploadActivity, this@PhotoUploadActivity)
                val hashTagInfo = params as HashTagInfo
                if (action == 1) {
                    selectedHashTags.remove(hashTagInfo)
                }
                refreshHashTagList(hashTagInfo)
            }
        }
        hashTagList?.adapter = hashTagAdapter

        val coverPath = uploadInfo?.getCoverPath()
        GlideUtil.load(coverImage, coverPath, 0)
    }

    /**
     * Sets the layout and reads the intent first, so that uploadInfo exists before its files are
     * excluded from auto-clean. The EventBus registration is paired with the unregister in
     * onDestroy.
     */
    override fun initArguments(bundle: Bundle?) {
        setTranslucentStatus(true, true)
        setContentView(R.layout.activity_vs_photo_publish)
        handler = Handler(Looper.getMainLooper())
        initUploadInfo(intent)
        registerLanguageReceiver()
        EventBus.getDefault().register(this)
        uploadInfo?.let {
            VsAutoCleanManager.getInstance().getDemoVideo().addExcludePath(it.picFile)
            VsAutoCleanManager.getInstance().getDemoVideo().addExcludePath(it.videoFile)
        }
    }

    /**
     * On ACTION_DOWN outside the focused caption field, the keyboard is hidden; the event is
     * always passed on so the touch still reaches its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isTouchOutsideEditText(view, ev)) {
                hideKeyboard(view?.windowToken)
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Uses strict inequalities, so a touch exactly on an edge counts as outside. For a view at
     * window x=10 with width 100, only x from just above 10 to just below 110 is inside.
     */
    private fun isTouchInside(v: View, ev: MotionEvent): Boolean {
        val location = intArrayOf(0, 0)
        v.getLocationInWindow(location)
        val top = location[1]
        val bottom = top + v.height
        val left = location[0]
        val right = left + v.width
        val isTouchX = (ev.x > left) && (ev.x < right)
        val isTouchY = (ev.y > top) && (ev.y < bottom)
        return (isTouchX && isTouchY)
    }

    /**
     * Only the caption field counts; any other focused view, or none, returns false.
     */
    private fun isTouchOutsideEditText(v: View?, ev: MotionEvent): Boolean {
        if (v == null) {
            return false
        }

        return ((v == contentEditText) && !isTouchInside(v, ev))
    }

    /**
     * Hides the keyboard only when a window token exists and the input method is active on the
     * caption field.
     */
    private fun hideKeyboard(binderToken: IBinder?) {
        if (binderToken != null) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null) {
                if (imm.isActive(contentEditText)) {
                    imm.hideSoftInputFromWindow(binderToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
    }

    /**
     * For the login request, success posts right away. On failure, publishType "A" saves locally
     * only if the checkbox is checked, and other types save unless already saved. Request 104
     * comes from the bind flow in postPhoto and posts whatever the result code is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ShareConfig.REQUEST_CODE_LOGIN) {
            if (resultCode != RESULT_OK) {
                if (publishType == "A") {
                    if (saveCheckBox?.isChecked == true) {
                        saveVideo()
                    }
                }else if (!videoSaved) {
                    saveVideo()
                }
            } else {
                doPostPhoto()
            }
        } else if (requestCode == 104) {
            doPostPhoto()
        }
    }

    /**
     * One specific device model gets a 3800 ms guard on every view, the post button 2000 ms, and
     * everything else the ClickGuard default. A click caught by the guard is dropped before any
     * other work runs.
     */
    override fun onClick(v: View) {
        if (VshowApplication.osInfo.getModelNumber() == "TECNO KB3") {
            if(clickLimiter?.isRapidClickOn(v , 3800) == true) return
        }else if (v.id == R.id.tv_publish_post) {
            if (clickLimiter?.isRapidClickOn(v, 2000) == true) return
        }else if(clickLimiter?.isRapidClickView(v) ==true) return

        clearHashTagSelection()

        when {
            // The cancel tab does nothing beyond the click guard and clearing the hashtag
            // highlight above.
            v == cancelView -> {
            }
            v == backButton -> {
                onBackPressed()
            }
            // Opens the cover editor with the current uploadInfo; onCoverEdited applies the
            // result.
            v == coverImage && !MonkeyDetector.isUserMonkey() -> {
                val intent = Intent(this, PhotoCoverEditActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("upload_video_param", uploadInfo)
                intent.putExtras(bundle)
                coverEditLauncher?.launch(intent)
            }
            v.id == R.id.tv_publish_post -> {
                Logger2.instance.debug(
                    logTag,
                    "onClick postVideo vid= ${uploadInfo?.videoFile} publishType= $publishType isLogin= ${AppPreferences.getInstance().isLoggedIn()} videoSaved= $videoSaved videoCheckBox= ${saveCheckBox?.isChecked}"
                )
                // Records the post time as the auto-clean cutoff before any publish or save work
                // starts.
                VsAutoCleanManager.getInstance().getDemoVideo().setCutoffTime(System.currentTimeMillis())
                if (publishType == "A") {
                    startPublish()
                } else {
                    if (!videoSaved && saveCheckBox?.isChecked != true) {
                        saveVideo()
                    } else {
                        startPublish()
                    }
                }
            }
            // Drafts require login; otherwise the login page is started with the "save_video"
            // source.
            v.id == R.id.tv_publish_save_draft -> {
                if (AppPreferences.getInstance().isLoggedIn()) {
                    onSaveClick()
                } else {
                    LoginLauncher.startLikeLoginIfOnline(this, "save_video")
                }
            }
            v == topicView -> {
                // Blocks the topic picker at six tags. A tag picked there comes back through
                // onEventMainThread, not an activity result.
                if (selectedHashTags.size >= 6) {
                    showToast(R.string.publish_hashtag_exceed)
                    return
                }
                val intent = Intent(this, PublishTopicActivity::class.java)
                intent.putParcelableArrayListExtra("hashTagInfoList", selectedHashTags)
                startActivity(intent)
            }
            v == rightsLayout -> {
                showPublishAuthDialog()
            }
            v == mentionLayout -> {
                openMentionPage()
            }
        }
    }

    /**
     * Holds up to six tags with unique names, compared case-insensitively, as enforced by
     * addHashTag; fillUploadInfo assigns this list to uploadInfo.hashTags.
     */
    private var selectedHashTags: ArrayList<HashTagInfo> = arrayListOf()

    /**
     * An empty caption becomes "" rather than null. The separate activity title and tag are
     * cleared because initHashTags already turned that topic into a hashtag entry.
     */
    private fun fillUploadInfo(uploadInfo: AfUploadPhotoInfo?) {
        val contents = contentEditText?.text
        if (!TextUtils.isEmpty(contents)) {
            uploadInfo?.title = contents.toString()
        } else {
            uploadInfo?.title = ""
        }
        uploadInfo?.hashTags = selectedHashTags
        uploadInfo?.activity_title = ""
        uploadInfo?.tag = ""
        uploadInfo?.time = uploadTime
    }

    /**
     * Mentions and caption are copied into uploadInfo before upload, so the upload carries the
     * final text. Any draft with the same uuid is removed so the post does not also stay as a
     * draft. The screen closes afterwards whether or not a local copy was requested.
     */
    private fun doPostPhoto(){
        Logger2.instance.debug(logTag, "doPostPhoto")
        uploadInfo?.userId = CacheManager.getInstance().userInfo.id
        uploadInfo?.lannetroId = CacheManager.getInstance().userInfo.lannetro_id

        collectMentionList()
        fillUploadInfo(uploadInfo)
        UploadDraftManager.remove(uploadInfo?.uuid)

        uploadViewModel.upload(uploadInfo)

        if (saveCheckBox?.isChecked == true) {
            saveVideo()
        }
        exitAndPopCamera()
    }


    /**
     * startTime is set before the videoSaved check, so the timer restarts even when the save is
     * refused. User ids are attached only when logged in. The UI is switched to saved, the app's
     * media files are removed through the view model, and the save is logged with path id "0".
     */
    private fun saveVideo() {
        startTime = System.currentTimeMillis()
        if (videoSaved) {
            showToast(R.string.save_video_failed)
            return
        }
        Logger2.instance.debug(logTag, "saveVideo")
        StatisticsManager.reportSimpleLaunch(100083)
        enableSaveMode()
        if (AppPreferences.getInstance().isLoggedIn()) {
            uploadInfo?.userId = CacheManager.getInstance().userInfo.id
            uploadInfo?.lannetroId = CacheManager.getInstance().userInfo.lannetro_id
        }

        onVideoSaved()
        uploadViewModel.removeAppMediaFiles(uploadInfo)
        addLogPoint("0")
    }

    /**
     * Both a broadcast and a StopAllCameraEvent are sent so receivers of either close their camera
     * screens; finish is skipped if the activity is already finishing.
     */
    private fun exitAndPopCamera() {
        Logger2.instance.debug(logTag,"sendPopAllCameraActivity")
        val intent = Intent("action_pop_camera_activity")
        sendBroadcast(intent)
        val mStopAllCameraEvent = StopAllCameraEvent()
        EventBus.getDefault().post(mStopAllCameraEvent)
        if (!isFinishing) {
            finish()
        }
    }

    /**
     * Besides updating the UI, clears uploadInfo.needSave so the offline fallback in postPhoto
     * does not save a second time.
     */
    fun onVideoSaved() {
        showSavedState()
        videoSaved = true
        uploadInfo?.needSave = false
        dismissLoading()
        showSaveCompleteHint()
    }

    /**
     * Reuses one receiver instance, so repeated calls register the same object.
     */
    private fun registerLanguageReceiver() {
        if (languageReceiver == null) {
            languageReceiver = LanguageReceiver(this)
        }
        languageReceiver?.register()
    }

    private fun unregisterLanguageReceiver() {
        languageReceiver?.unregister()
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
    }

    /**
     * Undoes what initArguments and initView set up: pending handler callbacks, the receiver, the
     * publish observer and the EventBus subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        dismissLoading()
        unregisterLanguageReceiver()
        unobservePublish()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Clears tag highlights and hides the keyboard on every resume; the keyboard listener then
     * clears highlights again whenever the keyboard appears.
     */
    override fun onResume() {
        super.onResume()
        clearHashTagSelection()
        KeyboadUtils.hideKeyboard(this, this@PhotoUploadActivity)
        if (!MonkeyDetector.isUserMonkey()) {
            if (keyboardHelper == null) {
                keyboardHelper = KeyboardVisibilityListener(this)
            }
            keyboardHelper?.setListener { visible, _ ->
                if (visible) clearHashTagSelection()
            }
        }
    }

    /**
     * Skipped once the activity is finishing or destroyed. CLEAR_TOP with SINGLE_TOP brings an
     * existing MainTabActivity forward instead of stacking a new one, and auto-clean is resumed
     * when the link is used.
     */
    private fun showSaveCompleteHint() {
        if (isFinishing||isDestroyed) {
            return
        }
        showToast(R.string.draft_save_complete)
        val tvGoToDraft = findViewById<TextView>(R.id.tv_go_to_draft)
        tvGoToDraft.visibility = View.VISIBLE
        tvGoToDraft.setOnClickListener {
            val intent = Intent(this, MainTabActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)

            VsAutoCleanManager.getInstance().getDemoVideo().setCleanSuspended(false)
        }
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread; this receives
     * tags picked in PublishTopicActivity.
     */
    fun onEventMainThread(info: HashTagInfo) {
        addHashTag(info)
    }

    /**
     * The hashtag string is attached only when it is non-null; savePost is sent as text, for
     * example "2" after an earlier local save.
     */
    private fun reportPostClick(hashtag: String?, savePost: Int) {
        val simpleEventNew: Event1Min =
            StatisticsManager.getInstance().createEventForType(100020)
        if (null != hashtag) {
            simpleEventNew.extra = hashtag
        }
        simpleEventNew.extra_1 = savePost.toString()
        simpleEventNew.data = "normal"
        StatisticsManager.getInstance().sendOrQueue(simpleEventNew, true)
    }

    /**
     * Only 0 and 1 update the label, icon and logP_rights; any other value is stored in
     * visibilityState without changing the UI.
     */
    private fun setVisibilityState(state: Int) {
        when (state) {
            0 -> {
                rightsText?.setText(R.string.publish_rights_text_public)
                rightsIcon?.setImageResource(R.drawable.publish_permission_public)
                uploadInfo?.logP_rights = "0"
            }
            1 -> {
                rightsText?.setText(R.string.publish_rights_text_private)
                rightsIcon?.setImageResource(R.drawable.publish_permission_private)
                uploadInfo?.logP_rights = "1"
            }
        }
        visibilityState = state
    }

    private fun showPublishAuthDialog() {
        // A choice updates both the on-screen state and uploadInfo's stored visibility.
        val authDialog = PublishAuthDialogFragment.newInstance(visibilityState)
        authDialog.setAuthListener(object : PublishAuthDialogFragment.AuthListener {
            override fun onAuthSelected(auth: Int) {
                setVisibilityState(auth)
                uploadInfo?.setVisibility(auth)
            }
        })
        authDialog.show(supportFragmentManager, "PublishAuthDialog")
    }

    private fun unobservePublish(){
        viewModel?.getPublishResult()?.removeObserver(publishObserver)
    }

    // A logged-in user goes through the server check, whose observer calls postPhoto; otherwise
    // postPhoto starts the login flow. Before the pictures are zipped the post has no file yet, so
    // the first picture is checked (an empty path counts as a reset, which clears the user).
    private fun startPublish() {
        val first = uploadInfo?.mediaList?.firstOrNull()
        // For example, an empty videoFile and a first media item with no crop path resolves to
        // that item's filePath.
        val path = uploadInfo?.videoFile?.takeIf { it.isNotEmpty() } ?: first?.cropFilePath ?: first?.filePath ?: ""
        if (AppPreferences.getInstance().isLoggedIn()) viewModel?.startPublish(path) else postPhoto()
    }

    /**
     * A null result is ignored. An invalid result shows its message, if any, and calls onAppStart,
     * but postPhoto still runs in both the valid and invalid cases.
     */
    private fun onPublishResult(result: PublishRepository.CheckResult?){
        if(result == null) return
        if(!result.isValid){
            if(!TextUtils.isEmpty(result.msg)) {
                ToastUtils2.getInstance().showMessage(lifecycle, VshowApplication.getInstance(), result.msg)
            }
            VshowApplication.getInstance().onAppStart()
        }
        postPhoto()
    }

    /**
     * Marks the dialog as dismissable and drops the reference, so calling it again is harmless.
     */
    private fun dismissLoading(){
        loadingDialog?.isDismissable = true
        loadingDialog = null
    }

    /**
     * Collects the mentions in the caption into the upload info.
     */
    private fun collectMentionList(){
        // Rebuilds the list from scratch on each call, copying each span's start, length and user.
        // The !! throws if the caption view was never found.
        val selectMentionList = arrayListOf<MentionList>()
        contentEditText!!.getMentionList().forEach {
            val afMentionUserInfo = MentionList().apply {
                start = it.start
                len = it.length
                userId = it.userId
                userName = it.userName
            }
            selectMentionList.add(afMentionUserInfo)
        }
        uploadInfo?.mention_list = selectMentionList
    }

    /**
     * Swaps the checkbox for a tick, greys the label and removes both toggle listeners, so the
     * save choice can no longer change.
     */
    private fun showSavedState() {
        checkIcon?.visibility = View.VISIBLE
        saveCheckBox?.visibility = View.GONE
        postButton?.setTextColor(ContextCompat.getColor(this, com.talriza.chat.net.R.color.color_999999))
        postButton?.setText(R.string.publish_saved)
        postButton?.setOnClickListener(null)
        checkBoxLayout?.setOnClickListener(null)
        publishSaveText?.setText(R.string.publish_video_saved)
    }

    private fun onSaveClick() {
        // postSaveType is 0 when the checkbox is checked and 1 otherwise; any old draft with this
        // uuid is removed before the new one is written.
        uploadInfo?.postSaveType = if (saveCheckBox?.isChecked == true) 0 else 1
        uploadInfo?.mvFromType = null

        UploadDraftManager.remove(uploadInfo?.uuid)
        saveUploadDraft()
    }

    /**
     * Mentions need login; otherwise the login page opens with the "video_follow" source.
     */
    private fun openMentionPage() {
        if (AppPreferences.getInstance().isLoggedIn()) {
            val intent = Intent(this, MentionActivity::class.java)
            mentionLauncher?.launch(intent)
        } else {
            LoginLauncher.startLikeLoginIfOnline(this, "video_follow")
        }
    }

    /**
     * For example, a count of 42 gives "42/100".
     */
    private fun formatCountText(count : Int):String{
        return "$count/100"
    }

    /**
     * After replacing the adapter data, scrolls to the entry whose name matches the given tag,
     * ignoring case. A tag that was just removed has no match, so the list does not scroll. The
     * header switches to its "max" text and grey color at six tags.
     */
    private fun refreshHashTagList(hashTagInfo: HashTagInfo?) {
        hashTagList?.visibility = if (selectedHashTags.isEmpty()) View.GONE else View.VISIBLE
        hashTagAdapter?.replaceHashTags(selectedHashTags)
        //滚动到对应的item
        if (!selectedHashTags.isNullOrEmpty()) {
            selectedHashTags.forEachIndexed { index, hashTagInfo2 ->
                if (hashTagInfo != null && !TextUtils.isEmpty(hashTagInfo.name) && hashTagInfo.name.equals(
                        hashTagInfo2.name,
                        true
                    )
                ) {
                    hashTagList?.smoothScrollToPosition(index)
                }
            }
        }

        val selectedCount = selectedHashTags.size
        val reachMax = selectedCount >= 6

        hashTagCountText?.text = if (reachMax){ getString(R.string.publish_topics_with_max) }else{ getString(R.string.publish_topics) }
        hashTagCountText?.setTextColor(
            ContextCompat.getColor(this,
            if (reachMax){ com.talriza.chat.net.R.color.color_999999 }else{ com.talriza.chat.net.R.color.color_666666 }
        ))
    }

    /**
     * Stops while a video is being composed. The report value is 0 when checked and 1 when
     * unchecked; for non-"A" types it becomes 2 once saved. Logged-in users with at least one
     * published video go through the bind flow (request 104) before doPostPhoto. Logged-out users
     * get the login flow; if that is not started and there is no network, a pending local save
     * runs. The click guard is then reset so the button can be tapped again.
     */
    private fun postPhoto() {
        Logger2.instance.debug(logTag, "postPhoto")
        if (!checkNotBlocked()) {
            return
        }
        enableSaveMode()
        val hashTagParams = EffectReportUtil.buildHashTagParams(selectedHashTags, null)
        var saveCheckBoxInt = if (saveCheckBox?.isChecked == true) 0 else 1

        if (publishType == "A") {
            addCameraEffect("$saveCheckBoxInt", LogVideoParams.T_SAVED_SELECTED.desc)
        } else {
            if (videoSaved) {
                saveCheckBoxInt = 2
            }
            addCameraEffect("$saveCheckBoxInt", LogVideoParams.T_POST_SELECTED.desc)
        }
        if (selectedHashTags.isNotEmpty()) {
            addCameraEffect(selectedHashTags.size.toString(), LogVideoParams.T_HASHTAG.desc)
        }

        uploadInfo?.postSaveType = saveCheckBoxInt
        reportPostClick(hashTagParams, saveCheckBoxInt)

        if (AppPreferences.getInstance().isLoggedIn()) {
            if (postingInProgress) {
                return
            }
            postingInProgress = true

            val userInfo = CacheManager.getInstance().userInfo
            val videoNumber = userInfo.publishedVideoNumber

            if (LoginLauncher.isLoggedIn() && videoNumber >= 1) {
                LoginLauncher.startBindForResult(this, 104, "publish_video")
            } else {
                doPostPhoto()
            }
        } else {
            if (!LoginLauncher.startLikeLoginForResult(this, ShareConfig.REQUEST_CODE_LOGIN, "publish_video") &&
                !NetworkUtils2.isNetworkAvailable(this)){
                if (uploadInfo?.needSave == true) {
                    saveVideo()
                }
            }
            postingInProgress = false
            clickLimiter?.resetTimeAndView()
        }
    }

    /**
     * A draft needs at least one media item; the caption and mentions are copied in first, and a
     * missing uuid is passed as "".
     */
    private fun saveUploadDraft() {
        if (uploadInfo?.mediaList.isNullOrEmpty()) {
            showToast(R.string.draft_fail)
            return
        }
        collectMentionList()
        fillUploadInfo(uploadInfo)
        uploadViewModel.saveDraft(uploadInfo?.uuid ?: "", uploadInfo)
        showToast(R.string.draft_success)
        exitAndPopCamera()
    }


    private fun enableSaveMode() {
        AppPreferences.getInstance().markSavePostVideo()
    }

    /**
     * Returns false while a video is still being composed.
     */
    private fun checkNotBlocked(): Boolean{
        // if video composing, block with publish toast
        val videoComposer = VideoComposer.getInstance()
        if (videoComposer.isComposing) {
            ToastUtils2.getInstance().show(VshowApplication.getInstance(), R.string.camera_publish_block)
            return false
        }
        return true
    }

    /**
     * The filter caps the caption at 100 characters and shows a toast when input is cut off. The
     * cursor moves to the end of any prefilled text, and the watcher keeps the "n/100" counter
     * current.
     */
    private fun setupEditText() {
        contentEditText?.filters =
            arrayOf<InputFilter>(LengthLimitFilter(100, object : LengthExceedListener {
                override fun onLengthExceed() {
                    showToast(getString(R.string.publish_text_exceed, 100))
                }
            }))

        contentEditText?.setSelection(contentEditText?.editableText?.length ?: 0)

        contentEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                countText?.text = formatCountText(text?.length ?: 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        countText?.text = formatCountText(contentEditText?.text?.length ?: 0)
        contentEditText?.setMentionTextColor(Color.parseColor("#4C9FFE"))
    }

    /**
     * Finds the entry for item_type, creating the list and entry when absent, and overwrites its
     * id. Calling it twice with the same type leaves one entry holding the second id. If several
     * entries share a type, the last one is the one updated.
     */
    private fun addCameraEffect(item_id: String, item_type: String) {
        val paramMap = uploadInfo
        if (paramMap != null) {
            if (paramMap.mCameraEffect == null) {
                paramMap.mCameraEffect = mutableListOf<CameraEffectTypeId>()
            }

            var cameraEffect: CameraEffectTypeId? = null
            for (effect in paramMap.mCameraEffect) {
                if (TextUtils.equals(effect.item_type, item_type)) {
                    cameraEffect = effect
                }
            }

            if (cameraEffect == null) {
                cameraEffect = CameraEffectTypeId()
                paramMap.mCameraEffect.add(cameraEffect)
            }

            cameraEffect.item_id = item_id
            cameraEffect.item_type = item_type
        }

    }

    /**
     * Tags are ignored once six are held or when one with the same name, ignoring case, already
     * exists. The list is refreshed even then, so a duplicate still scrolls to the existing entry.
     */
    private fun addHashTag(hashTag: HashTagInfo?) {
        Logger2.instance.debug(logTag, "onSelectSearchHashTags info===" + hashTag)
        if (hashTag == null) return
        if (selectedHashTags.size < 6){
            var hasSame = false
            for (info in selectedHashTags) {
                if (!TextUtils.isEmpty(info.name) && info.name.equals(hashTag.name, ignoreCase = true)) {
                    hasSame = true
                    break
                }
            }
            if (!hasSame) {
                selectedHashTags.add(hashTag)
            }
        }
        refreshHashTagList(hashTag)
    }

    /**
     * Both the label and the row toggle the checkbox. For "A", needSave follows the checkbox and
     * is remembered in preferences; for other types needSave stays true. The initial isChecked
     * assignment fires the listener only when the value actually changes.
     */
    private fun setupPublishOptions() {
        postButton?.setOnClickListener {
            saveCheckBox?.isChecked = !saveCheckBox!!.isChecked
        }

        checkBoxLayout?.setOnClickListener {
            saveCheckBox?.isChecked = !saveCheckBox!!.isChecked
        }

        saveCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            postButton?.setTextColor(if (isChecked) {
                ContextCompat.getColor(applicationContext, com.talriza.chat.net.R.color.color_7C66FF)
            } else {
                ContextCompat.getColor(applicationContext, com.talriza.chat.net.R.color.color_333333)
            })
            if (publishType == "A") {
                publishSaveText?.setText(if (isChecked) {
                    R.string.publish_draft_video_save
                } else {
                    R.string.publish_save_to_local
                })
                uploadInfo?.needSave = isChecked
                AppPreferences.getInstance().setPublishSaveVideoFlag(isChecked)
            } else {
                uploadInfo?.needSave = true
                publishSaveText?.setText(if (isChecked) {
                    R.string.common_publish
                } else {
                    R.string.common_publish_and_save
                })
            }
            clearHashTagSelection()
        }

        if (publishType == "A") {
            saveCheckBox?.isChecked = AppPreferences.getInstance().isPublishSaveVideo()
            publishSaveText?.setText(if (saveCheckBox?.isChecked == true) R.string.publish_draft_video_save else R.string.publish_save_to_local)
        } else {
            saveCheckBox?.isChecked = true
            uploadInfo?.needSave = true
        }
    }

    /**
     * Clears only the highlight flag on each tag; the tags themselves stay selected.
     */
    private fun clearHashTagSelection() {
        if (selectedHashTags.isNotEmpty()) {
            for (hashTagInfo in selectedHashTags) {
                hashTagInfo.isClicked = false
            }
            hashTagAdapter?.replaceHashTags(selectedHashTags)
        }
    }

    /**
     * Save post video log point generation
     * @param logPathId String passed on to the effect report
     */
    @SuppressLint("CheckResult")
    private fun addLogPoint(logPathId: String) {
        // Returns when there is no uploadInfo. An empty logPathId is filled from getPathID when
        // hadPathId reports one, and is also stored back into uploadInfo.
        val info = uploadInfo ?: return
        val videoDuring = info.time
        var finalLogPathId = info.logPathId
        val activityId = info.tag
        if (TextUtils.isEmpty(finalLogPathId)) {
            if (hadPathId()) {
                finalLogPathId = getPathID()
                info.logPathId = finalLogPathId
            }
        }
        // The map step runs on the io scheduler and updates uploadInfo's effect list; the result
        // list is handled on the main thread.
        Flowable.just<Int>(1)
            .map(object : Function<Int, List<String>> {
                override fun apply(posit: Int): List<String> {
                    val list: MutableList<String> = ArrayList()
                    // Same 0, 1 and 2 rule as postPhoto, so a save and a post report the choice
                    // the same way.
                    var saveCheckBoxInt = if (saveCheckBox?.isChecked == true) 0 else 1
                    if (publishType == "A") {
                        addCameraEffect("$saveCheckBoxInt", LogVideoParams.T_SAVED_SELECTED.desc)
                    } else {
                        if (videoSaved) {
                            saveCheckBoxInt = 2
                        }
                        addCameraEffect("$saveCheckBoxInt", LogVideoParams.T_POST_SELECTED.desc)
                    }

                    val effectTag = EffectReportUtil.buildEffectParamsWithTag(uploadInfo, null, logPathId, null, 0, true, saveCheckBoxInt.toString())
                    // Index 0 carries the effect parameters, or "" when they are empty or null;
                    // index 1 carries the data log, or "" when absent.
                    list.add(if (TextUtils.isEmpty(effectTag)) "" else effectTag)
                    list.add(uploadInfo?.getDataLog()?:"")
                    return list
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { strings ->
                    startTime = System.currentTimeMillis() - startTime
                    // At this point startTime holds the elapsed save time in milliseconds rather
                    // than a timestamp. Errors from the chain are only logged.
                    StatisticsManager.reportSessionBuffer(
                        100084,
                        finalLogPathId,
                        videoDuring,
                        strings[0],
                        activityId,
                        strings[1],
                        startTime
                    )
                    startTime = 0
                },
                { throwable -> LogUtils.info(throwable.message) })
    }
}
