/*
 * ShareImpl connects a hosting Fragment to VideoFeedContract: it exposes view-model LiveData as
 * the contract's state streams and reacts to per-item action events (sticker, MV, duet, chat,
 * music, delete) by reporting statistics and opening recording or browsing screens. onItemSelected
 * has to run first, because it stores the current video and its position in requestCode, and each
 * event handler drops actions whose position differs. Share counts arrive over EventBus and are
 * republished through shareLiveData. The sticker and duet flows can each finish either directly or
 * after a detail request to mVideoDetailViewModel, whose observed responses re-enter
 * onStickerResponse and onDuetInfo.
 */
package com.talriza.chat.recommend.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.tn.lib.widget.toast.core.ToastController
import com.tn.lib.widget.toast.impl.ToastUtilImpl
import com.tn.module.video.fragment.VideoListFragment
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.log.LogUtils
import com.talriza.chat.camera.mvlist.MvListActivity
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper
import com.talriza.chat.collect.activity.MusicCollectActivity
import com.talriza.chat.collect.common.bean.AfMusicColletInfo
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.HashTagInfo
import com.talriza.chat.eventbusmodel.MeChangeInfo
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.net.R
import com.talriza.chat.net.rx.RxBaseResponse
import com.talriza.chat.recommend.popular.helper.ShareDialogHelper
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.CommonUtils
import de.greenrobot.event.EventBus
import app.data.model.FeedRequest
import app.data.model.ShareInfoEvent
import app.video.feed.VideoFeedContract
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import login.LoginLauncher
import common.objectinfo.ObjectInfo
import app.preload.VideoCacheFiles
import app.preload.VideoCacheManager
import navigation.PageRouter
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import app.video.detail.PermissionViewModel
import app.video.detail.PlayListViewModel
import app.video.detail.VideoDetailViewModel

/**
 * Must be constructed while the fragment has a view, because init observes through
 * viewLifecycleOwner, which throws IllegalStateException when no view exists.
 */
class ShareImpl(private val mFragment: Fragment) : VideoFeedContract {
  companion object;

  /**
   * All three view models come from ViewModelProvider(mFragment), so they are scoped to the
   * fragment; mPlayListViewModel and shareViewModel are also passed into ShareDialogHelper.
   */
  private val mPlayListViewModel =
    ViewModelProvider(mFragment).get(PlayListViewModel::class.java)
  private val shareViewModel =
    ViewModelProvider(mFragment).get(PermissionViewModel::class.java)
  private val mVideoDetailViewModel =
    ViewModelProvider(mFragment).get(VideoDetailViewModel::class.java)
  /**
   * Created lazily by whichever of onActivityResultHandled or onItemSelected runs first, then
   * reused.
   */
  private var shareDialogHelper: ShareDialogHelper? = null
  /**
   * Set only by onItemSelected; several handlers dereference it with !!, so they throw if an event
   * reaches them before any item was selected.
   */
  private var videoInfo: AfVideoInfo? = null
  /**
   * Carries the fromShare flag from recordSticker across the delay and the detail fetch to
   * onStickerResponse; reset after each navigation or response.
   */
  private var fromShareSticker = false
  /**
   * Set to 1 by setAction when a duet starts and reset to 0 after each sticker, MV or duet
   * navigation.
   */
  private var actionType = 0
  /**
   * True from startDuet until recordDuet runs; recordDuet reports extra_2 "2" while it is true and
   * "1" otherwise, then clears it.
   */
  private var duetPending: Boolean = false

  /**
   * Fed only by onEventMainThread and returned from getLoadState.
   */
  private val shareLiveData = MutableLiveData<ObjectInfo>()

  /**
   * Holds the position of the selected item, -1 until onItemSelected; every event handler compares
   * action.position against it.
   */
  private var requestCode = -1

  override fun getPlayState(): LiveData<ObjectInfo> {
    return mPlayListViewModel.livePageAction
  }

  override fun getLoadState(): LiveData<ObjectInfo> {
    return shareLiveData;
  }

  override fun getRefreshState(): LiveData<ObjectInfo> {
    return mPlayListViewModel.deleteVideoSuccess()
  }

  /**
   * Returns the same stream that init observes with ClickDislikeObserver.
   */
  override fun getErrorMessage(): LiveData<String> {
    return mPlayListViewModel.liveSearchKey;
  }

  override fun getEvents(): LiveData<ObjectInfo> {
    return mPlayListViewModel.liveSharedAction
  }

  /**
   * Replaced by onDuetInfo with a single activity tag; recordDuet drops entries with showType 2
   * before passing them on.
   */
  private var hashTags: MutableList<HashTagInfo> = ArrayList()

  init {
    // Registration lasts for the whole fragment lifecycle and is undone on ON_DESTROY, while most
    // LiveData observers below end with the view lifecycle.
    EventBus.getDefault().register(this)
    mFragment.lifecycle.addObserver(object : LifecycleEventObserver {
      override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
          EventBus.getDefault().unregister(this@ShareImpl)
        }
      }
    })
    mPlayListViewModel.liveOpenAction.observe(mFragment.viewLifecycleOwner, Observer {
      onStickerEvent(it)
    })
    mPlayListViewModel.liveSwipeAction.observe(mFragment.viewLifecycleOwner, Observer {
      onMvEvent(it)
    })
    mPlayListViewModel.liveSwitchAction.observe(mFragment.viewLifecycleOwner, Observer {
      onDuetEvent(it)
    })
    mPlayListViewModel.liveScrollAction.observe(mFragment.viewLifecycleOwner, Observer {
      onChatEvent(it)
    })
    mPlayListViewModel.livePendingAction.observe(mFragment.viewLifecycleOwner, Observer {
      onMusicEvent(it)
    })
    mPlayListViewModel.deleteVideoSuccess().observe(mFragment.viewLifecycleOwner, Observer {
      onDeleteVideo(it)
    })
    // These two streams are observed with the fragment itself as owner, so they stay active across
    // view recreation until the fragment is destroyed.
    mVideoDetailViewModel.responseData.observe(mFragment, Observer {
      onStickerResponse(it)
    })
    mVideoDetailViewModel.duetInfo.observe(mFragment, Observer {
      onDuetInfo(it)
    })
    mPlayListViewModel.liveSearchKey.observe(mFragment.viewLifecycleOwner, ClickDislikeObserver())
  }

  /**
   * True for the popular tab, which changes the source string given to RecordDuetVideoActivity and
   * navigateSticker.
   */
  private fun isMainTabPopular(): Boolean {
    val f = this.mFragment
    return f is VideoListFragment && f.pageType == 1
  }

  /**
   * True only when a user is active and the selected video belongs to that user.
   */
  private fun isLoggedInOwner(): Boolean {
    if (AppPreferences.getInstance().isActive) {
      if (videoInfo != null
        && AppPreferences.isCurrentUser(videoInfo?.mUserinfo)
      ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Own videos are ignored without reporting. The counter event is sent before the activity,
   * attachment and network checks, so it is counted even when the chat is then refused.
   */
  private fun onChatClicked() {
    val video = videoInfo
    if (video == null) return
    if (isLoggedInOwner()) return
    StatisticsManager.reportCounterEvent(
      100274,
      video.onlineStatus, video.vid, video.recommendId, video.recommendAlgorithm
    )
    if (activity == null) return
    if (!isFragmentAdded()) return
    if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
      ToastController.showResource(R.string.base_network_unavailable)
      return
    }
    if (AppPreferences.getInstance().isActive) {
      showStickerHint()
    } else {
      openChat("page_player_chat")
    }
  }

  /**
   * The Boolean check only gates the call; the flag's value is not used here.
   */
  private fun onChatEvent(action: ObjectInfo?) {
    if (action == null) return
    if (requestCode != action.position) return
    if (action.data is Boolean) {
      onChatClicked()
    }
  }

  private fun onDuetEvent(action: ObjectInfo?) {
    if (action == null) return
    if (requestCode != action.position) return
    if (action.data is Boolean) {
      startDuet()
    }
  }

  /**
   * For a video that is itself a duet, the recorded source is the inner video: if video B wraps A,
   * duetId is A.vid and vid is B.vid.
   */
  private fun startDuet() {
    duetPending = true
    val video = videoInfo!!
    val duet = if (video.mDuetViedoinfo != null) video.mDuetViedoinfo else video
    val duetId = duet.vid
    val vid = video.vid
    StatisticsManager.reportDuetEvent(
      100069,
      duetId,
      vid,
      null,
      video.recommendId,
      video.recommendAlgorithm,
      "0"
    )
    if (this.activity == null) return
    if (!isFragmentAdded()) return
    // setAction always returns true, so this branch always runs once the fragment is attached.
    if (setAction(1)) {
      val detailId = videoInfo?.mDuetViedoinfo?.vid
      // Without an inner duet id the recording starts at once; otherwise the inner vid goes to
      // updateTitle, and recordDuet is reached later through the duetInfo observer.
      if (detailId.isNullOrEmpty()) {
        if (videoInfo != null) {
          prepareDuetRecord()
        }
        recordDuet()
      } else {
        mVideoDetailViewModel.updateTitle(videoInfo?.mDuetViedoinfo?.vid)
      }
    }
  }

  private fun onMusicEvent(action: ObjectInfo?) {
    if (action == null) return
    if (requestCode != action.position) return
    if (action.data is Boolean) {
      openMusicCollect()
    }
  }

  /**
   * The statistics are sent only when music_detail exists; the take-down check that follows still
   * dereferences videoInfo with !!.
   */
  private fun openMusicCollect() {
    videoInfo?.let {
      it.music_detail?.let {
        StatisticsManager.reportStringExtra(
          100096,
          null,
          it.music_id,
          null,
          videoInfo!!.vid
        )
        reportEvent(it.music_id.toString(), "4", "1", "2")
      }
    }
    if (AndroidUtils.containsInt(videoInfo!!.video_status, 1, 2)) {
      ToastController.showResource(R.string.base_video_take_down)
      return
    }
    val activity = this.activity
    // When the hosting list activity reports isFromMusic, it is finished instead of stacking a new
    // MusicCollectActivity.
    if (activity is NewPlayVideoListActivity) {
      if (activity.isFromMusic()) {
        activity.finish()
        return
      }
    }
    if (activity != null && isFragmentAdded()) {
      MusicCollectActivity.launch(activity, videoInfo!!.music_detail)
      AppPreferences.getInstance().setMusicGuide(false)
    }
  }

  private fun onDeleteVideo(action: ObjectInfo?) {
    if (action == null) return
    if (requestCode != action.position) return
    ToastController.showResource(R.string.base_successfully_deleted)
    // When the cache no longer holds the video, a bare AfVideoInfo carrying only the vid stands
    // in, so the FeedRequest and the clean-up scheduling still identify it.
    var video = CacheManager.getInstance().getVideo(action.vid)
    if (video == null) {
      video = AfVideoInfo()
      video.vid = action.vid
    }
    CacheManager.getInstance().removeVideo(action.vid)
    val feedRequest = FeedRequest("", 5, video)
    EventBus.getDefault().post(feedRequest)
    VsAutoCleanManager.getInstance().getContentVideo().scheduleClearVideo(video)
    EventBus.getDefault().post(MeChangeInfo.createSilentUpload())
    // isLiked is read from the currently selected video, not from the deleted one looked up above.
    if (videoInfo!!.isLiked) {
      EventBus.getDefault().post(MeChangeInfo.evaluateVideoFailed())
    }
  }

  private fun onDuetInfo(info: AfDuetInfo?) {
    if (info == null) return
    // Either an activity id or a title is enough to build a tag; it replaces any previous tags
    // with a single entry of showType 0.
    if (!TextUtils.isEmpty(info.activity_id) || !TextUtils.isEmpty(info.activity_title)) {
      val hasTag = HashTagInfo(info.activity_id, info.activity_title, 0)
      hashTags = ArrayList()
      hashTags.add(hasTag)
    } else {
      prepareDuetRecord()
    }
    recordDuet()
  }

  private fun prepareDuetRecord() {}

  /**
   * Returns without effect when the activity is gone or no video is selected.
   */
  private fun recordDuet() {
    val activity = this.activity ?: return
    val video = videoInfo ?: return
    val videoInfo: AfVideoInfo = video
    var videoPath = videoInfo.url
    var duetId = videoInfo.vid
    val duration = videoInfo.duration

    val musicDetail: AfMusicColletInfo? = videoInfo.music_detail
    var musicId: String? = musicDetail?.music_id
    var videoStatus: Int = videoInfo.video_status
    val duetCameraType = videoInfo.duetCameraType
    // An inner duet video overrides the path, id, music and status, while duration and camera type
    // stay those of the outer video.
    if (videoInfo.mDuetViedoinfo != null) {
      videoPath = videoInfo.mDuetViedoinfo.url
      duetId = videoInfo.mDuetViedoinfo.vid
      musicId = videoInfo.mDuetViedoinfo.music_detail?.music_id
      videoStatus = videoInfo.mDuetViedoinfo.video_status
    }
    // The cached file is used only when its length equals the stored length: stored 2048 and file
    // 2048 gives the local path, while a partial 1024-byte file keeps the network URL.
    val onlineAudioCacheFile = VideoCacheManager.getInstance().getStoredLengthForUrl(videoPath)
    if (onlineAudioCacheFile > 0) {
      val localCacheFile = VideoCacheFiles.getCacheFileForUrl(videoPath)
      if (localCacheFile.exists() && localCacheFile.length() == onlineAudioCacheFile) {
        videoPath = localCacheFile.absolutePath
      }
    }
    // While composing, only a toast is shown, but markIntoDuet and the actionType reset below
    // still run.
    if (VideoComposer.getInstance().isComposing) {
      ToastController.showResource(R.string.video_op_while_composing)
    } else {
      reportEvent(
        duetId, "1", "0", if (duetPending) "2" else "1"
      )
      duetPending = false
      val filteredTags = java.util.ArrayList<HashTagInfo>()
      for (tag in hashTags) {
        if (tag.showType != 2) {
          filteredTags.add(tag)
        }
      }
      // The two launches differ only in the source string, "mainTab" or "play_duet".
      if (isMainTabPopular()) {
        RecordDuetVideoActivity.startDuetVideoWithoutInfo(
          mFragment.lifecycle,
          activity,
          null,
          duetId,
          duration.toFloat(),
          musicId,
          filteredTags,
          videoStatus,
          "mainTab",
          true,
          duetCameraType,
          ComeFrom.PLAY_PAGE_DUET, video.mUserinfo.userId
        )
      } else {
        RecordDuetVideoActivity.startDuetVideoWithoutInfo(
          mFragment.lifecycle,
          activity,
          null,
          duetId,
          duration.toFloat(),
          musicId,
          filteredTags,
          videoStatus,
          "play_duet",
          true,
          duetCameraType,
          ComeFrom.PLAY_PAGE_DUET, video.mUserinfo.userId
        )
      }
    }
    AppPreferences.getInstance().markIntoDuet()
    actionType = 0
  }

  private fun onMvEvent(action: ObjectInfo?) {
    if (action == null) return
    if (requestCode != action.position) return
    if (action.data is Boolean) {
      val fromShare = action.data as Boolean
      openMv(fromShare)
    }
  }

  /**
   * The composing check resets actionType first, so the reset happens even when no screen opens.
   */
  private fun openMv(fromShare: Boolean?) {
    if (fromShare == null || videoInfo == null) return
    if (this.activity == null) return
    actionType = 0
    if (VideoComposer.getInstance().isComposing) {
      ToastUtilImpl.instance
        .showResource(R.string.video_op_while_composing)
      return
    }
    val video = videoInfo as AfVideoInfo
    val mvId = video.mvId
    val comeFromUI = if (fromShare) "play_mv_share_ui" else "play_mv_left_icon"
    // item_type is "5" for cut-type MVs and "2" otherwise; with no mv_detail nothing is reported,
    // but navigation still happens.
    if (video.mv_detail != null) {
      if (video.mv_detail.isMvCutType) {
        reportEvent(
          mvId.toString(), "5", "0", if (fromShare) "2" else "1"
        )
      } else {
        reportEvent(
          mvId.toString(), "2", "0", if (fromShare) "2" else "1"
        )
      }
    }
    //jump
    MvListActivity.start(
      mFragment, comeFromUI, mvId, null,
      if (fromShare) ComeFrom.SHARE_SAME_MV else ComeFrom.RECORD_SAME_MV
    )
  }

  private fun onStickerEvent(action: ObjectInfo?) {
    if (action == null) return
    if (requestCode != action.position) return
    if (action.data is Boolean) {
      val fromShare = action.data as Boolean
      recordSticker(fromShare)
    }
  }

  /**
   * Two statistics are sent before the support check, so an unsupported sticker is still counted.
   * Only then is the dialog shown and the method left.
   */
  private fun recordSticker(fromShare: Boolean) {
    val video = videoInfo ?: return
    val charletId = video.charletId
    StatisticsManager.reportTypeEvent(
      100082,
      if (fromShare) "2" else "1", "" + charletId,
      video.vid,
      video.recommendId,
      video.recommendAlgorithm
    )
    //统计
    reportEvent(
      charletId.toString(), "3", if (fromShare) "0" else "1", if (fromShare) "2" else "1"
    )
    val isSupportSticker: Boolean = CommonUtils.isSupportedPaster(video.chartlet_detail)
    if (!isSupportSticker) {
      val helper = PasterDialogHelper()
      helper.showDialogByResId(
        mFragment.activity,
        R.string.video_paster_not_support_title,
        video.chartlet_detail?.chartletId
      )
      return
    }
    // The coroutine runs on lifecycleScope, so the delayed step is cancelled if the fragment is
    // destroyed first.
    mFragment.lifecycleScope.launch {
      fromShareSticker = fromShare
      // After one second, navigation happens only if the fragment is still added. fetchDetail runs
      // only when no navigation happened.
      delay(1000L)
      if (mFragment.isAdded) {
        mVideoDetailViewModel.cancelRequest()
        val router = PageRouter()
        router.navigateStickerFromFragment(
          mFragment,
          "play_sticker",
          null,
          charletId,
          if (fromShareSticker) ComeFrom.SHARE_SAME_STICKER else ComeFrom.RECORD_SAME_STICKER
        )
        actionType = 0
        fromShareSticker = false
        return@launch
      }
      // The result comes back through responseData to onStickerResponse, which reads
      // fromShareSticker set above.
      mVideoDetailViewModel.fetchDetail(charletId)
    }
  }

  /**
   * The event always carries the selected video's id, recommend id and algorithm. Null or empty
   * arguments leave their fields unset; a sticker from share, for example, sets item_type "3",
   * extra_1 "0" and extra_2 "2".
   */
  fun reportEvent(item_id: String?, item_type: String?, extra_1: String?, extra_2: String?) {
    val min = StatisticsManager.getInstance().createEventForType(100296)
    min.video_id = videoInfo?.vid
    min.rec_id = videoInfo?.recommendId
    min.alg = videoInfo?.recommendAlgorithm
    if (!TextUtils.isEmpty(item_id)) {
      min.item_id = item_id
    }
    if (!TextUtils.isEmpty(item_type)) {
      min.item_type = item_type
    }
    if (!TextUtils.isEmpty(extra_1)) {
      min.extra_1 = extra_1
    }
    if (!TextUtils.isEmpty(extra_2)) {
      min.extra_2 = extra_2
    }
    StatisticsManager.getInstance().reportEvent(min, true)
  }

  /**
   * Wraps the result into an ObjectInfo tagged with the item position and forwards it to the
   * dialog helper.
   */
  override fun onActivityResultHandled(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
    position: Int
  ) {
    val action = ObjectInfo()
    action.position = position
    action.data = data
    action.requestCode = requestCode
    action.resultCode = resultCode
    if (shareDialogHelper == null) {
      shareDialogHelper = ShareDialogHelper(mFragment, mPlayListViewModel, shareViewModel)
    }
    shareDialogHelper?.onActivityResultEvent(action)
  }

  /**
   * This has to precede the item's action events: it stores the video and sets requestCode to the
   * position the handlers compare against, then posts the edit state and forwards the video to the
   * dialog helper.
   */
  override fun onItemSelected(droppable: AfVideoInfo, position: Int) {
    videoInfo = droppable
    requestCode = position
    val action = ObjectInfo()
    action.position = position
    action.data = droppable
    mPlayListViewModel.postEditState(true, position, droppable)
    if (shareDialogHelper == null) {
      shareDialogHelper = ShareDialogHelper(mFragment, mPlayListViewModel, shareViewModel)
    }
    shareDialogHelper?.onShareDataEvent(action)
  }

  /**
   * With EventBus 2, the onEventMainThread name makes delivery happen on the main thread, where
   * setting value is allowed; only shareCount and vid are copied.
   */
  fun onEventMainThread(info: ShareInfoEvent) {
    val action = ObjectInfo()
    action.shareCount = info.shareCount
    action.vid = info.vid
    shareLiveData.value = action
  }

  private fun isFragmentAdded(): Boolean {
    return mFragment.isAdded
  }

  private val activity: Activity?
    get() = mFragment.activity

  private fun setAction(action: Int): Boolean {
    this.actionType = action
    return true
  }

  /**
   * Does nothing when the fragment has lost its activity or is no longer added.
   */
  private fun openChat(comeFrom: String) {
    val activity = this.activity ?: return
    if (!isFragmentAdded()) return
    LoginLauncher.startLikeLoginIfOnline(activity, comeFrom)
  }

  /**
   * A null response only clears the flag. The finally block clears fromShareSticker on every other
   * path too, including a failure, which is reported through LogUtils.
   */
  private fun onStickerResponse(it: RxBaseResponse<*>?) {
    if (it == null) {
      fromShareSticker = false
      return
    }
    try {
      mVideoDetailViewModel.cancelRequest()
      val router: PageRouter = PageRouter()
      // For these codes, the server message is shown and the sticker page opens with chartlet id
      // 0. Any other code opens it with the selected video's charletId.
      if (it.code == 210403
        || it.code == 210402
        || it.code == 210405
      ) {
        ToastUtilImpl.instance.showMessage(it.msg)
        router.navigateSticker(
          mFragment.activity,
          "play_sticker",
          if (isMainTabPopular()) "mainTabPopular" else null,
          null,
          0, 0,
          if (fromShareSticker) ComeFrom.SHARE_SAME_STICKER else ComeFrom.RECORD_SAME_STICKER
        )
        actionType = 0
      } else {
        router.navigateSticker(
          mFragment.activity,
          "play_sticker",
          if (isMainTabPopular()) "mainTabPopular" else null,
          null,
          videoInfo!!.charletId,
          0,
          if (fromShareSticker) ComeFrom.SHARE_SAME_STICKER else ComeFrom.RECORD_SAME_STICKER
        )
        actionType = 0
      }
    } catch (e: Exception) {
      LogUtils.reportThrowable(e)
    } finally {
      fromShareSticker = false
    }
  }

  @SuppressLint("StringFormatInvalid")
  private fun showStickerHint() {
  }

  /**
   * The cast matches liveSearchKey, which getErrorMessage exposes as LiveData<String>.
   */
  class ClickDislikeObserver<T> : Observer<T> {
    override fun onChanged(t: T) {
      val reason = t as String
    }
  }
}
