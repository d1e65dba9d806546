/*
 * Acts as the shared state of a video play list and the sheets opened over it, turning UI events
 * and VideoApiPresenter answers into many LiveData channels. UI code posts actions through the
 * post methods, and requests go through callbackHelper, whose answers arrive in the overridden
 * listener methods. playIndex is recorded when an item enters editing and is stamped on most
 * presenter answers as their position, so it must be set before those positions are meaningful.
 * The class also tracks consecutive playback to block the trending guide, and takes its first-time
 * trending guide path at most once.
 */
package app.video.detail;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import logging.Logger2;
import app.data.model.VideoLoadParams;
import app.feed4.ExposureItem;
import shareinfo.ShareActionInfo;
import app.feed4.VideoSlot;
import common.objectinfo.ObjectInfo;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.LotteryManager;
import com.talriza.chat.data.OperationActivityManager;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;
import de.greenrobot.event.EventBus;
import guide.MainGuideManager;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayListViewModel extends BasePlayListViewModel {

    private MutableLiveData<Integer> liveCount = new MutableLiveData<>();
    private MutableLiveData<Integer> liveIndex = new MutableLiveData<>();
    private MutableLiveData<Integer> liveState = new MutableLiveData<>();
    private MutableLiveData<Integer> liveStatus = new MutableLiveData<>();
    private MutableLiveData<Integer> liveMode = new MutableLiveData<>();
    private MutableLiveData<Integer> liveValue = new MutableLiveData<>();

    private MutableLiveData<VideoSlot> liveEditState = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> livePendingAction = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveOpenAction = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveSwitchAction = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveSwipeAction = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveScrollAction = new MutableLiveData<>();
    private MutableLiveData<ShareActionInfo> liveDuetState = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveLoadedVideo = new MutableLiveData<>();
    private MutableLiveData<Boolean> liveLoadFinished = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveSharedAction = new MutableLiveData<>();
    private MutableLiveData<ExposureItem> liveChatState = new MutableLiveData<>();
    /**
     * List position of the item that last entered editing through postEditState; -1 until then. It
     * is copied into the position of loaded videos, friend data, follows, shares, deletions and
     * progress items.
     */
    private int playIndex = -1;
    /**
     * Key of the video being tracked by trackConsecutiveIndex. It starts null, and
     * TextUtils.equals treats a null key as matching it.
     */
    private String lastTrackKey = null;
    private boolean playNewFeatureGuide = false;
    /**
     * Indexes of the current run of adjacent positions played for lastTrackKey, always ascending
     * in steps of 1.
     */
    private ArrayList<Integer> consecutiveIndexes = new ArrayList<>();
    /**
     * Becomes true once a run of three or more reaches a stop, and is reset to false when another
     * video starts playing.
     */
    private MutableLiveData<Boolean> liveGuideBlocked = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveFollowAction = new MutableLiveData<>();
    private MutableLiveData<Object> liveObjectEvent = new MutableLiveData<>();
    private MutableLiveData<Pair<Boolean, String>> livePair = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> livePageAction = new MutableLiveData<>();
    private MutableLiveData<String> liveSearchKey = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveFriendAction = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveLabelAction = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveCommentAction = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> liveItemAction = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> livePositionAction = new MutableLiveData<>();
    private MutableLiveData<List<AfCommentInfo>> liveCommentList = new MutableLiveData<>();
    private MutableLiveData<AfCommentInfo> liveComment = new MutableLiveData<>();
    private MutableLiveData<String> liveLikedId = new MutableLiveData<>();
    private MutableLiveData<Integer> liveChangedValue = new MutableLiveData<>();

    public LiveData<String> getLiveSearchKey() {
        return liveSearchKey;
    }

    /**
     * Sets the key with setValue, which LiveData allows only on the main thread, then asks the
     * presenter to dislikeVideo with the same id.
     */
    public void clearSearch(String mid) {
        liveSearchKey.setValue(mid);
        if (null != callbackHelper)
            callbackHelper.dislikeVideo(mid);
    }

    public LiveData<ObjectInfo> getLiveLabelAction() {
        return liveLabelAction;
    }

    public LiveData<String> getLiveLikedId() {
        return liveLikedId;
    }

    public LiveData<List<AfCommentInfo>> getLiveCommentList() {
        return liveCommentList;
    }

    public LiveData<AfCommentInfo> getLiveComment() {
        return liveComment;
    }

    public LiveData<ObjectInfo> getLivePositionAction() {
        return livePositionAction;
    }

    public LiveData<ObjectInfo> getLiveItemAction() {
        return liveItemAction;
    }

    public LiveData<Integer> getLiveChangedValue() {
        return liveChangedValue;
    }

    public LiveData<ObjectInfo> getLivePageAction() {
        return livePageAction;
    }

    public LiveData<ExposureItem> getLiveChatState() {
        return liveChatState;
    }

    /**
     * Exposes the mutable channel, so callers can set the pair directly.
     */
    public MutableLiveData<Pair<Boolean, String>> getLivePair() {
        return livePair;
    }

    public LiveData<Integer> getLiveValue() {
        return liveValue;
    }

    /**
     * Passes all five arguments unchanged to the presenter's getCommentList.
     */
    public void reportEvent(String lastUid, String lastLabel, String eventName, int progress, long timeStamp) {
        if (null != callbackHelper) {
            callbackHelper.getCommentList(lastUid,lastLabel, eventName, progress, timeStamp);
        }
    }
    public LiveData<ObjectInfo> getLiveCommentAction() {
        return liveCommentAction;
    }

    public LiveData<ObjectInfo> getLiveFriendAction() {
        return liveFriendAction;
    }

    public LiveData<Integer> getLiveStatus() {
        return liveStatus;
    }

    /**
     * playIndex moves only when editing starts. Example: postEditState(true, 4, v) then
     * postEditState(false, 7, v) posts slots for positions 4 and 7 but leaves playIndex at 4.
     */
    public void postEditState(boolean isEditing, int pos, AfVideoInfo video) {
        if (isEditing) {
            playIndex = pos;
        }
        VideoSlot item = new VideoSlot();
        item.selected = isEditing;
        item.position = pos;
        item.video = video;
        postResult(item, liveEditState);
    }

    public boolean isPlayNewFeature() {
        new StringBuilder().append("isPlayNewFeatureGuide=").append(playNewFeatureGuide);
        return playNewFeatureGuide;
    }

    /**
     * Forwards the id and progress unchanged to the presenter's postCommentLike.
     */
    public void reportProgress(String Uid, int progress) {
        if (null != callbackHelper)
            callbackHelper.postCommentLike(Uid, progress);
    }

    public LiveData<ShareActionInfo> getLiveDuetState() {
        return liveDuetState;
    }

    /**
     * Posts a new Object on each call, so every call is a value distinct from the last one and
     * works as a bare signal.
     */
    public void postObject() {
        postResult(new Object(), liveObjectEvent);
    }

    public LiveData<Object> getLiveObjectEvent() {
        return liveObjectEvent;
    }

    /**
     * 跟踪连续播放的视频，如果上下滑连续播放了3个及以上视频，则标记不再处理Trending指引
     *
     * @param key   视频标识
     * @param index 当前的列表播放下标
     */
    public void trackConsecutiveIndex(String key, int index, boolean isPlaying) {
        int lastIndex;
        // A different key starts tracking only if it is playing: the block is lifted, the run is
        // emptied and the key is remembered. A non-playing report for another video is ignored.
        if (!TextUtils.equals(key, lastTrackKey)) {
            if (isPlaying) {
                liveGuideBlocked.setValue(false);
                consecutiveIndexes.clear();
                lastTrackKey = key;
            } else {
                return;
            }
        } else {
            // Once the guide is blocked, reports for the same video change nothing until another
            // video plays.
            Boolean isShowingTrendingGuide = liveGuideBlocked.getValue();
            if (isShowingTrendingGuide != null && isShowingTrendingGuide)
                return;

            if (!isPlaying) {
                // A stop of the tracked video blocks the guide when the run holds at least three
                // indexes.
                if (consecutiveIndexes.size() >= 3) {
                    liveGuideBlocked.setValue(true);
                }
                return;
            }
        }

        if (consecutiveIndexes.size() > 0) {
            lastIndex = consecutiveIndexes.get(consecutiveIndexes.size() - 1);
        } else {
            lastIndex = -1;
        }

        // Example with key "a": playing indexes 0, 1 and 2 build [0, 1, 2], and a stop then blocks
        // the guide. A repeat of 2 leaves the run as it is, while a jump to 5 restarts it as [5].
        if (index == lastIndex + 1) {
            consecutiveIndexes.add(index);
        } else if (index != lastIndex) {
            consecutiveIndexes.clear();
            consecutiveIndexes.add(index);
        }
    }

    public LiveData<Boolean> getLiveGuideBlocked() {
        return liveGuideBlocked;
    }

    @Override
    public void onFollowed(String followClickFrom) {
        // Posts playIndex as the position, the argument in both data and object, and
        // currentPlayIndex as shareCount, which holds the last shared value given to
        // finishLotteryTask.
        ObjectInfo item = new ObjectInfo();
        item.position = playIndex;
        item.data = followClickFrom;
        item.object = followClickFrom;
        item.shareCount = currentPlayIndex;
        postResult(item, liveFollowAction);
    }

    public LiveData<ObjectInfo> getLiveFollowAction() {
        return liveFollowAction;
    }

    /**
     * author goes in data and the label goes in object, with the caller's position rather than
     * playIndex.
     */
    public void postLabelAction(String author, String lastLbal, int pos) {
        ObjectInfo item = new ObjectInfo();
        item.position = pos;
        item.data = author;
        item.object = lastLbal;
        postResult(item, liveLabelAction);
    }

    public void postItemAction(String bId, int pos) {
        ObjectInfo item = new ObjectInfo();
        item.position = pos;
        item.data = bId;
        postResult(item, liveItemAction);
    }

    /**
     * 根据当前的视频情况，在合适的条件下检查是否显示Trending新功能指引
     */
    public void handleTrendingGuide(final AfVideoInfo anAfVideoInfo) {

        // anAfVideoInfo must be non-null. For a video with an empty vid, or one that is metadata,
        // params with first argument 5 are posted only while the guide manager reports
        // "vid_trending_guide" as showing.
        if (TextUtils.isEmpty(anAfVideoInfo.vid) || anAfVideoInfo.isMetaData()) {
            if (MainGuideManager.Companion.getOrCreate().isShowingFor("vid_trending_guide")) {
                VideoLoadParams params = new VideoLoadParams(5, 3, "", 4, anAfVideoInfo);
                EventBus.getDefault().post(params);
            }
            return;
        }

        // After the first regular video, only scene types 3, 4 and 5 post the 5 params; other
        // videos post nothing.
        if (hasTrendingGuideShown) {
            if (anAfVideoInfo.sceneType == 3 || anAfVideoInfo.sceneType == 4 || anAfVideoInfo.sceneType == 5) {
                VideoLoadParams params = new VideoLoadParams(5, 3, "", 4, anAfVideoInfo);
                EventBus.getDefault().post(params);
            }
            return;
        }

        // Before that point, scene types 3 to 5 neither post nor mark the guide as shown, so the
        // next regular video still takes the first-time path.
        if (anAfVideoInfo.sceneType == 3 || anAfVideoInfo.sceneType == 4 || anAfVideoInfo.sceneType == 5) {
            return;
        }
        // Set before posting, so later calls take the branch above; nothing in this class resets
        // it.
        hasTrendingGuideShown = true;

        VideoLoadParams params = new VideoLoadParams(1, 3, "", 4, anAfVideoInfo);
        EventBus.getDefault().post(params);

        // 10秒后在主线程再检查一次指引状态
        Observable.just(0)
                .delay(10000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> postTrendingGuide(anAfVideoInfo, integer));
    }

    /**
     * Uses setValue, so it must run on the main thread. Observers of these three channels then
     * receive null, and so do observers attached later.
     */
    public void clearLiveData() {
        liveOpenAction.setValue(null);
        liveScrollAction.setValue(null);
        liveSwipeAction.setValue(null);
    }

    /**
     * The comment id is boxed into data, together with the caller's position.
     */
    public void postCommentAction(int commentId, int pos) {
        ObjectInfo item = new ObjectInfo();
        item.position = pos;
        item.data = commentId;
        postResult(item, liveCommentAction);
    }

    public void postPositionAction(int pos) {
        ObjectInfo item = new ObjectInfo();
        item.position = pos;
        postResult(item, livePositionAction);
    }

    /**
     * Forwards uid, shareLog, commentID and shareContent to the presenter's postComment.
     */
    public void reportPlayback(String uid,String shareLog, String commentID, String commentContent, String shareContent) {
        if(null != callbackHelper) {
            callbackHelper.postComment(uid,shareLog, commentID, shareContent);
        }
    }

    /**
     * Asks the presenter to delete the comment; the deleted id comes back through onTagged into
     * liveDeletedCommentId.
     */
    public void reportSearch(String commentId) {
        if(null != callbackHelper) {
            callbackHelper.deleteComment(commentId);
        }
    }

    public void requestCommonShareUrl(String videoId,int userId) {
        if(null != callbackHelper) {
            callbackHelper.getCommonShareUrl(videoId,userId);
        }
    }

    /**
     * Requests the share URL from the presenter, with no arguments.
     */
    public void stopPlayback() {
        if(null != callbackHelper) {
            callbackHelper.getShareUrl();
        }
    }

    public void requestVideoDetail(String videoId,int userId) {
        if(null != callbackHelper) {
            callbackHelper.getVideoDetail(videoId,userId);
        }
    }

    public void reportVideoAbuse(String autoId,int comment) {
        if(null != callbackHelper) {
            callbackHelper.reportVideo(autoId,comment);
        }
    }

    /**
     * Asks the presenter to delete the video; the answer comes back through onDeleted, carrying
     * the position playing at that moment.
     */
    public void reportLike(String autoId) {
        if(null != callbackHelper) {
            callbackHelper.deleteVideo(autoId);
        }
    }

    /**
     * isOpen is boxed into data; postOpenAction builds the same payload but posts it to
     * liveOpenAction.
     */
    public void postSwitchAction(boolean isOpen, int pos) {
        ObjectInfo item = new ObjectInfo();
        item.position = pos;
        item.data = isOpen;
        postResult(item, liveSwitchAction);
    }

    public void postOpenAction(boolean isOpen, int pos) {
        ObjectInfo item = new ObjectInfo();
        item.position = pos;
        item.data = isOpen;
        postResult(item, liveOpenAction);
    }

    /**
     * The page index goes in pageNo, not in position.
     */
    public void postPageAction(int pageIndex) {
        ObjectInfo item = new ObjectInfo();
        item.pageNo = pageIndex;
        postResult(item, livePageAction);
    }

    public LiveData<ObjectInfo> getLiveSwipeAction() {
        return liveSwipeAction;
    }

    public LiveData<ObjectInfo> getLiveOpenAction() {
        return liveOpenAction;
    }

    public LiveData<ObjectInfo> getLiveScrollAction() {
        return liveScrollAction;
    }

    public LiveData<ObjectInfo> getLivePendingAction() {
        return livePendingAction;
    }

    public LiveData<ObjectInfo> getLiveSwitchAction() {
        return liveSwitchAction;
    }

    public LiveData<ObjectInfo> getLiveLoadedVideo() {
        return liveLoadedVideo;
    }

    public LiveData<VideoSlot> getLiveEditState() {
        return liveEditState;
    }

    public boolean isTrendingGuideShown() {
        return hasTrendingGuideShown;
    }

    /**
     * Becomes true in handleTrendingGuide the first time a non-metadata video with a vid, outside
     * scene types 3 to 5, arrives.
     */
    private boolean hasTrendingGuideShown = false;

    /**
     * Pairs the loaded video with playIndex, so observers know which list item it belongs to.
     */
    @Override
    public void onVideoLoaded(AfVideoInfo item) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.data = item;
        objectInfo.position = playIndex;
        postResult(objectInfo, liveLoadedVideo);
    }

    @Override
    public void onLiked(String aUid) {
        postResult(aUid, liveLikedId);
    }

    @Override
    public void onCommentLoaded(AfCommentInfo info) {
        postResult(info, liveComment);
    }

    /**
     * Logs the data, then posts it on liveFriendAction with playIndex as the position.
     */
    @Override
    public void onFriendLoaded(ChatFriendsData chatFriendsData) {
        Logger2.instance.debug("PlayListViewModel", "chatFriendsData = " + chatFriendsData);
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = playIndex;
        objectInfo.data = chatFriendsData;
        postResult(objectInfo, liveFriendAction);
    }

    public LiveData<ObjectInfo> getLiveSharedAction() {
        return liveSharedAction;
    }

    // The comment bar's channels (the comment sheet posts, the video page's comment bar observes): share = the
    // sheet closed with an empty input, like = the draft text, play = a comment was posted and the input clears.
    private final MutableLiveData<ObjectInfo> liveDownloadState = new MutableLiveData<>();
    private final MutableLiveData<ObjectInfo> liveLikeState = new MutableLiveData<>();
    private final MutableLiveData<ObjectInfo> liveShareState = new MutableLiveData<>();
    private final MutableLiveData<ObjectInfo> liveFollowState = new MutableLiveData<>();
    private final MutableLiveData<ObjectInfo> livePlayState = new MutableLiveData<>();
    private final MutableLiveData<ObjectInfo> liveCommentCount = new MutableLiveData<>();
    private final MutableLiveData<ObjectInfo> liveKeyboardHeight = new MutableLiveData<>();
    private final MutableLiveData<Boolean> liveReportWarn = new MutableLiveData<>();
    private final MutableLiveData<String> liveDeletedCommentId = new MutableLiveData<>();

    public LiveData<ObjectInfo> getLiveDownloadState() {
        return liveDownloadState;
    }

    public LiveData<ObjectInfo> getLiveLikeState() {
        return liveLikeState;
    }

    public LiveData<ObjectInfo> getLiveShareState() {
        return liveShareState;
    }

    public LiveData<ObjectInfo> getLiveFollowState() {
        return liveFollowState;
    }

    public LiveData<ObjectInfo> getLivePlayState() {
        return livePlayState;
    }

    public LiveData<ObjectInfo> getLiveCommentCount() {
        return liveCommentCount;
    }

    public LiveData<ObjectInfo> getLiveKeyboardHeight() {
        return liveKeyboardHeight;
    }

    public LiveData<Boolean> getLiveReportWarn() {
        return liveReportWarn;
    }

    public LiveData<String> getLiveDeletedCommentId() {
        return liveDeletedCommentId;
    }

    // The answer of deleteComment: the deleted comment's id.
    @Override
    public void onTagged(String commentId) {
        postResult(commentId, liveDeletedCommentId);
    }

    /**
     * Filled only by onDeleted.
     */
    private final MutableLiveData<ObjectInfo> liveDeletedVideo = new MutableLiveData<>();

    /** A video deleted through deleteVideo (the share sheet): its id and the list position playing then. */
    public LiveData<ObjectInfo> deleteVideoSuccess() {
        return liveDeletedVideo;
    }

    // The answer of deleteVideo.
    @Override
    public void onDeleted(String videoId) {
        // The position is playIndex at the time the answer arrives, not at the time deleteVideo
        // was called.
        ObjectInfo item = new ObjectInfo();
        item.vid = videoId;
        item.position = playIndex;
        postResult(item, liveDeletedVideo);
    }

    /** The comment sheet closed with an empty input. */
    public void postPanelState(int position) {
        ObjectInfo item = new ObjectInfo();
        item.position = position;
        postResult(item, liveShareState);
    }

    /** The comment draft left in the input. */
    public void postInputText(String text, int position) {
        ObjectInfo item = new ObjectInfo();
        item.position = position;
        // The draft goes into both defInputTxt and data.
        item.defInputTxt = text;
        item.data = text;
        postResult(item, liveLikeState);
    }

    /** A comment was posted: the input clears. */
    public void postCommentSubmitted(int position) {
        ObjectInfo item = new ObjectInfo();
        item.position = position;
        postResult(item, livePlayState);
    }

    /** The new comment count of a video. */
    public void postCommentCount(String vid, String count, int position) {
        // The count stays the String it was given; vid lets observers skip counts for other
        // videos.
        ObjectInfo item = new ObjectInfo();
        item.vid = vid;
        item.data = count;
        item.position = position;
        postResult(item, liveCommentCount);
    }

    public void reportKeyboardHeight(int height, int position) {
        ObjectInfo item = new ObjectInfo();
        // The keyboard height travels in code.
        item.code = height;
        item.position = position;
        postResult(item, liveKeyboardHeight);
    }

    /**
     * The IM share result of the share-to-friends page (FriendActivity): the shared video or album id and the new share
     * count go to the same observers as onShared.
     */
    public void reportShare(String id, String result, int shareCount) {
        // Unlike onShared, this also fills data and shareCount. onShared sets only position and
        // vid, so observers can tell the two apart by those fields.
        ObjectInfo item = new ObjectInfo();
        item.position = playIndex;
        item.vid = id;
        item.data = result;
        item.shareCount = shareCount;
        postResult(item, liveSharedAction);
    }

    @Override
    public void onShared(String mid) {
        ObjectInfo item = new ObjectInfo();
        item.position = playIndex;
        item.vid = mid;
        postResult(item, liveSharedAction);
    }

    @Override
    public void onReported(String pUid, String lastUid, String content, int position) {
        // The four arguments go into a ShareActionInfo in the same order.
        postResult(new ShareActionInfo(pUid, lastUid, content, position), liveDuetState);
    }

    /**
     * Runs once on the main thread, ten seconds after handleTrendingGuide took its first-time
     * path, and posts the 5 params only if the guide is still showing. The throws clause matches
     * RxJava 3's Consumer, but any Exception is caught and reported here.
     */
    private static void postTrendingGuide(AfVideoInfo anAfVideoInfo, Integer integer) throws Throwable {
        try {
            if (MainGuideManager.Companion.getOrCreate().isShowingFor("vid_trending_guide")) {
                VideoLoadParams params = new VideoLoadParams(5, 3, "", 4, anAfVideoInfo);
                EventBus.getDefault().post(params);
            }
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }
    }

    @Override
    public void onProgress(int type, String label, int postId) {
        // Maps the presenter's progress onto an ExposureItem: label becomes tag, postId becomes
        // count, and playIndex fills index.
        ExposureItem item = new ExposureItem();
        item.type = type;
        item.tag = label;
        item.count = postId;
        item.index = playIndex;
        postResult(item, liveChatState);
    }

    /**
     * The url is ignored; this method and onFinishedLoading both post true to liveLoadFinished.
     */
    @Override
    public void onItemSelected(String url) {
        postResult(true, liveLoadFinished);
    }

    @Override
    public void onFinishedLoading() {
        postResult(true, liveLoadFinished);
    }

    public LiveData<Boolean> getLiveLoadFinished() {
        return liveLoadFinished;
    }

    public LiveData<Integer> getLiveIndex() {
        return liveIndex;
    }

    public LiveData<Integer> getLiveState() {
        return liveState;
    }

    public LiveData<Integer> getLiveMode() {
        return liveMode;
    }

    public LiveData<Integer> getLiveCount() {
        return liveCount;
    }

    /**
     * The lottery task and the activity report run on every call. Only when the presenter exists
     * is shared stored in currentPlayIndex, which onFollowed later copies into shareCount, and
     * passed on with the share report.
     */
    public void finishLotteryTask(String videoId, String platform, int shared) {
        LotteryManager.getInstance().finishTask(2, videoId);
        OperationActivityManager.getInstance().reportActivityEvent();
        if (null != callbackHelper){
            currentPlayIndex = shared;
            callbackHelper.reportShare(videoId, platform,shared);
        }
    }

    @Override
    public void onValueChanged(int status) {
        postResult(status, liveChangedValue);
    }

    @Override
    public void onCommentsLoaded(List<AfCommentInfo> commentInfos) {
        postResult(commentInfos, liveCommentList);
    }

    /**
     * Holds the last shared value from finishLotteryTask; it stays 0 until then.
     */
    private int currentPlayIndex;
}
