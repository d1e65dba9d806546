/*
 * Gives play list ViewModels a do-nothing implementation of both presenter listener interfaces, so
 * a subclass overrides only the answers it needs. The constructor hands the instance itself to a
 * VideoApiPresenter as its listener, so requests made through callbackHelper report back into
 * these methods on the same object.
 */
package app.video.detail;

import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;

import app.retry.LoopViewModel;
import app.video.request.ProgressActionListener;
import app.video.request.ResultActionListener;
import app.video.request.VideoApiPresenter;

import java.util.ArrayList;
import java.util.List;

public class BasePlayListViewModel extends LoopViewModel implements ProgressActionListener, ResultActionListener {


    /**
     * Set in the constructor; subclasses call it only after a null check.
     */
    protected VideoApiPresenter callbackHelper;

    public BasePlayListViewModel() {
        super();
        callbackHelper = new VideoApiPresenter(this);
    }

    /**
     * Every callback below is empty: an answer that a subclass does not override is dropped
     * without effect.
     */
    @Override
    public void onVideoLoaded(AfVideoInfo item) {

    }

    @Override
    public void onFriendLoaded(ChatFriendsData chatFriendsData) {

    }

    @Override
    public void onFinishedLoading() {

    }

    @Override
    public void onProgress(int type, String label, int postId) {

    }

    @Override
    public void onValueChanged(int status) {

    }

    @Override
    public void onDeleted(String url) {

    }

    @Override
    public void onListsUpdated(ArrayList<String> pushLists, ArrayList<String> followersLists) {

    }

    @Override
    public void onStateChanged(boolean loading, boolean more) {

    }

    @Override
    public void onCopied(String url) {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onUserClicked(String uid) {

    }

    @Override
    public void onToggled(boolean checked) {

    }

    @Override
    public void onRefreshStarted() {

    }

    @Override
    public void onLiked(String aUid) {

    }

    @Override
    public void onCommentLoaded(AfCommentInfo info) {

    }

    @Override
    public void onItemSelected(String url) {

    }

    @Override
    public void onCommentsLoaded(List<AfCommentInfo> commentInfos) {

    }

    @Override
    public void onShared(String mid) {

    }

    @Override
    public void onReported(String aUid, String anOtherUid, String content, int replayId) {

    }

    @Override
    public void onTick(int at) {

    }

    @Override
    public void onFollowed(String url) {

    }

    @Override
    public void onTagged(String url) {

    }

    @Override
    public void onMvLoaded(MvDetailInfo detailInfo) {

    }

    @Override
    public void onDuetLoaded(AfDuetInfo afDuetInfo) {

    }
}
