/*
 * Bridges the video detail screen to its data sources. Request methods forward to callbackHelper,
 * or run VideoRepository work on the AppExecutors executor. The overridden callbacks then wrap
 * each result and hand it to postResult with the matching holder. fetchDetail is the one Rx path:
 * only its latest subscription is kept, and it writes to responseData. Like and follow clicks
 * publish an event first, then either report the network as unavailable or call callbackHelper. If
 * the user is not logged in, they also record the action locally.
 */
package app.video.detail;

import androidx.lifecycle.MutableLiveData;

import app.feed4.ExposureItem;
import app.feed4.TagItem;
import app.sticker7.StickerRepository;
import app.video.repository.VideoRepository;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerServiceImpl;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.net.rx.RxBaseObserver;
import com.talriza.chat.net.rx.RxBaseResponse;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AccountManager;

import app.util2.NetworkUtils2;

import executor.AppExecutors;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Turns callbackHelper and repository results into MutableLiveData holders through postValue. The getters
 * below return these same instances, so observers and this class share them.
 */
public class VideoDetailViewModel extends BasePlayListViewModel {

    /**
     * Only the latest fetchDetail subscription is held; fetchDetail and cancelRequest dispose it.
     */
    private Disposable requestDisposable;
    private StickerRepository detailApi;
    /**
     * Copied into ExposureItem.index by onProgress. It stays 0 until setSourceType is called.
     */
    private int sourceType;

    private MutableLiveData<Boolean> likeStatus = new MutableLiveData<>();
    private MutableLiveData<Boolean> followStatus = new MutableLiveData<>();
    private MutableLiveData<Boolean> saveStatus = new MutableLiveData<>();
    private MutableLiveData<AfVideoInfo> videoInfo = new MutableLiveData<>();
    private MutableLiveData<String> message = new MutableLiveData<>();
    /**
     * Carries TagItems whose count tells the kind apart. Clicks post 10, onRefreshStarted posts 11
     * and onLiked posts 12. altActionEvent uses the same codes from onFollowClicked, onEmpty and
     * onUserClicked.
     */
    private MutableLiveData<TagItem> actionEvent = new MutableLiveData<>();
    private MutableLiveData<TagItem> altActionEvent = new MutableLiveData<>();
    /**
     * Receives progress items from onProgress and the offline marker from the click handlers (type
     * -99, count -1, tag set to the unavailable-network text).
     */
    private MutableLiveData<ExposureItem> pendingAction = new MutableLiveData<>();
    private MutableLiveData<RxBaseResponse> responseData = new MutableLiveData<>();
    private MutableLiveData<MvDetailInfo> mvDetail = new MutableLiveData<>();
    private MutableLiveData<AfDuetInfo> duetInfo = new MutableLiveData<>();
    private MutableLiveData<Integer> countData = new MutableLiveData<>();

    private void loadVideoStatus(AfVideoInfo info) {
        // Runs on the executor thread via submitLoadStatus, and the status lands in saveStatus.
        // onToggled also writes to saveStatus.
        postResult(VideoRepository.getInstance().loadStatus(info, ""), saveStatus);
    }

    public void fetchDetail(int page) {
        // Looked up on the first fetch and reused afterwards.
        if (detailApi == null) {
            detailApi = StickerServiceImpl.getInstance();
        }
        // Disposing the previous request means only the newest page can deliver into responseData.
        // Without it, a slower older page could overwrite a newer one.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }

        // The work runs on the io scheduler and results are observed on the main thread. Because
        // of that, the callbacks can use setValue directly.
        detailApi.loadStickerPage(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxBaseObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Kept so the next fetchDetail or cancelRequest can stop this request.
                        requestDisposable = d;
                    }

                    @Override
                    protected void onFail(RxBaseResponse response) {
                        // Failure and success share one holder; observers tell them apart from the
                        // response itself.
                        responseData.setValue(response);
                    }

                    @Override
                    protected void onSuccess(RxBaseResponse response) {
                        responseData.setValue(response);
                    }
                });
    }

    public void sendMessage(String vid) {
        // This and the other request forwarders do nothing when callbackHelper is null; any result
        // comes back through one of the overridden callbacks.
        if (callbackHelper != null) {
            callbackHelper.unfollow(vid);
        }
    }

    public void updateTitle(String vid) {
        if (callbackHelper != null) {
            callbackHelper.getDuetDetail(vid);
        }
    }

    public void showHint(String vid) {
        if (callbackHelper != null) {
            callbackHelper.getMvDetail(vid);
        }
    }

    public void release() {
        if (callbackHelper != null) {
            callbackHelper.getShareUrl();
        }
    }

    public void showTextAt(String format, int duration) {
        if (callbackHelper != null) {
            callbackHelper.getVideoDetail(format, duration);
        }
    }

    @Override
    public void onRefreshStarted() {
        TagItem tagItem = new TagItem();
        tagItem.count = 11;
        postResult(tagItem, actionEvent);
    }

    public void onLikeClicked(AfVideoInfo info, int index) {
        TagItem tagItem = new TagItem();
        // Sends the like count as text, for example likecount 5 becomes name "5", with count 10.
        // It is posted before the network check, so the event fires even offline.
        tagItem.name = "" + info.likecount;
        tagItem.count = 10;
        postResult(tagItem, actionEvent);
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            ExposureItem item = new ExposureItem();
            item.type = -99;
            item.tag = VshowApplication.getInstance().getNetworkUnavailableText();
            item.count = -1;
            // The caller's index travels with the offline marker so the screen knows which item
            // the failed click belonged to.
            item.index = index;
            postResult(item, pendingAction);
        } else {
            if (callbackHelper != null) {
                callbackHelper.likeVideo(info.vid);
            }
        }
        // Runs whatever the network state, so when not logged in the like is recorded locally even
        // offline.
        if (!AccountManager.getInstance().isLoggedIn()) {
            submitLike(info);
        }
    }

    @Override
    public void onProgress(int state, String key, int value) {
        ExposureItem item = new ExposureItem();
        item.type = state;
        item.tag = key;
        item.count = value;
        // Here index holds sourceType, not an item position as in the offline markers.
        item.index = sourceType;
        postResult(item, pendingAction);
    }

    public void showNotice(String format, int mode) {
        if (callbackHelper != null) {
            callbackHelper.switchVideoPin(format, mode);
        }
    }

    public void onFollowClicked(AfVideoInfo info, int n) {
        // A null info returns before anything is posted, unlike onLikeClicked, which reads info
        // right away.
        if (info == null) {
            return;
        }
        TagItem tagItem = new TagItem();
        tagItem.name = "" + info.likecount;
        tagItem.count = 10;
        // Same flow as onLikeClicked, but it posts to altActionEvent, calls unlikeVideo and
        // records through submitFollow.
        postResult(tagItem, altActionEvent);
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            ExposureItem exposure = new ExposureItem();
            exposure.type = -99;
            exposure.tag = VshowApplication.getInstance().getNetworkUnavailableText();
            exposure.count = -1;
            exposure.index = n;
            postResult(exposure, pendingAction);
        } else {
            if (callbackHelper != null) {
                callbackHelper.unlikeVideo(info.vid);
            }
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            submitFollow(info);
        }
    }

    @Override
    public void onStateChanged(boolean liked, boolean followed) {
        // Both flags are posted separately, like first and then follow.
        postResult(liked, likeStatus);
        postResult(followed, followStatus);
    }

    @Override
    public void onUserClicked(String vid) {
        TagItem tagItem = new TagItem();
        tagItem.name = vid;
        tagItem.count = 12;
        postResult(tagItem, altActionEvent);
    }

    @Override
    public void onLiked(String format) {
        TagItem tagItem = new TagItem();
        tagItem.name = format;
        tagItem.count = 12;
        postResult(tagItem, actionEvent);
    }

    @Override
    public void onEmpty() {
        TagItem tagItem = new TagItem();
        tagItem.count = 11;
        postResult(tagItem, altActionEvent);
    }

    @Override
    public void onToggled(boolean b) {
        postResult(b, saveStatus);
    }

    public void cancelRequest() {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    @Override
    public void onCopied(String url) {
        postResult(url, message);
    }

    @Override
    public void onDeleted(String vid) {

    }

    @Override
    public void onVideoLoaded(AfVideoInfo info) {
        // Each load callback forwards its payload unchanged into the matching holder.
        postResult(info, videoInfo);
    }

    @Override
    public void onMvLoaded(MvDetailInfo info) {
        postResult(info, mvDetail);
    }

    @Override
    public void onTick(int milliseconds) {
        // Each tick replaces the previous value in countData.
        postResult(milliseconds, countData);
    }

    @Override
    public void onDuetLoaded(AfDuetInfo info) {
        postResult(info, duetInfo);
    }

    public void notifyText(String vid) {
        if (callbackHelper != null) {
            callbackHelper.checkFollowStatus(vid);
        }
    }

    public void onVideoAction(AfVideoInfo info) {
        // When logged in, the status comes back through callbackHelper callbacks. Otherwise it is
        // read from VideoRepository on the app executor and ends up in saveStatus.
        if (AccountManager.getInstance().isLoggedIn()) {
            if (callbackHelper != null) {
                callbackHelper.checkLikeStatus(info.vid);
            }
        } else {
            submitLoadStatus(info);
        }
    }

    private static void recordLike(AfVideoInfo afVideoInfo) {
        VideoRepository.getInstance().recordLike(afVideoInfo, "");
    }

    private static void recordFollow(AfVideoInfo afVideoInfo) {
        VideoRepository.getInstance().recordFollow(afVideoInfo, "");
    }

    private void submitLike(AfVideoInfo info) {
        // Moves the VideoRepository write off the calling thread; the click handlers return
        // without waiting for it.
        AppExecutors.getInstance().getExecutor().submit(() -> {
            recordLike(info);
        });
    }

    private void submitFollow(AfVideoInfo info) {
        AppExecutors.getInstance().getExecutor().submit(() -> {
            recordFollow(info);
        });
    }

    private void submitLoadStatus(AfVideoInfo info) {
        AppExecutors.getInstance().getExecutor().submit(() -> {
            loadVideoStatus(info);
        });
    }

    public MutableLiveData<Boolean> getLikeStatus() {
        return likeStatus;
    }

    public MutableLiveData<Boolean> getFollowStatus() {
        return followStatus;
    }

    public MutableLiveData<Boolean> getSaveStatus() {
        return saveStatus;
    }

    public MutableLiveData<AfDuetInfo> getDuetInfo() {
        return duetInfo;
    }

    public MutableLiveData<ExposureItem> getPendingAction() {
        return pendingAction;
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    public MutableLiveData<TagItem> getActionEvent() {
        return actionEvent;
    }

    public MutableLiveData<MvDetailInfo> getMvDetail() {
        return mvDetail;
    }

    public MutableLiveData<Integer> getCountData() {
        return countData;
    }

    /**
     * Holds both the success and failure responses of the most recent fetchDetail.
     */
    public MutableLiveData<RxBaseResponse> getResponseData() {
        return responseData;
    }

    public MutableLiveData<TagItem> getAltActionEvent() {
        return altActionEvent;
    }

    public MutableLiveData<AfVideoInfo> getVideoInfo() {
        return videoInfo;
    }

    public void setSourceType(int sourceType) {
        // Affects only onProgress items posted after this call.
        this.sourceType = sourceType;
    }
}
