/*
 * Backs the video playback screen by driving a PersonFollowerRepository. Each public method sends
 * one request, such as play or view records, loading, liking, following, visibility, deleting,
 * sharing or notification handling, and the repository reports back through the single anonymous
 * callback built here. Every request and every callback is gated on isViewAttached(), except the
 * lottery call in finishTask2. onRelease hands cleanup to the repository's release().
 */
package com.talriza.chat.presenter;

import com.talriza.chat.model.PersonFollowerDataSource;
import com.talriza.chat.model.PersonFollowerRepository;
import com.talriza.chat.data.LotteryManager;
import com.talriza.chat.ui.view.PlayView;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayPresenter extends BasePresenter<PlayView> {

    /**
     * Almost every repository event is forwarded to the view method of the same name; only
     * onIdsLoaded is ignored.
     */
    private PersonFollowerRepository interactor = new PersonFollowerRepository(new PersonFollowerDataSource.PersonFollowerCallback() {
        @Override
        public void onUserUpdated(String userId) {
            if (isViewAttached()) {
                getView().onUserUpdated(userId);
            }
        }

        @Override
        public void onVideoUpdated(AfVideoInfo updated) {
            if (isViewAttached()) {
                getView().onVideoUpdated(updated);
            }
        }

        // onStarted and onFinished pass straight through, in whatever order the repository raises
        // them.
        @Override
        public void onStarted() {
            if (isViewAttached()) {
                getView().onStarted();
            }
        }

        @Override
        public void onFinished() {
            if (isViewAttached()) {
                getView().onFinished();
            }
        }

        @Override
        public void onCommentsLoaded(List<AfCommentInfo> commentInfoList) {
            if (isViewAttached()) {
                getView().onCommentsLoaded(commentInfoList);
            }
        }

        @Override
        public void onIdsLoaded(ArrayList<String> users) {

        }

        @Override
        public void onRequestResult(boolean success) {
            if (isViewAttached()) {
                getView().onRequestResult(success);
            }
        }

        // pos is dropped; the view gets only code and msg.
        @Override
        public void onError(int code, String msg, int pos) {
            if (isViewAttached()) {
                getView().onError(code, msg);
            }
        }

        @Override
        public void onVideoLiked(String videoId) {
            if (isViewAttached()) {
                getView().onVideoLiked(videoId);
            }
        }

        @Override
        public void onUserFollowed(String userId) {
            if (isViewAttached()) {
                getView().onUserFollowed(userId);
            }
        }

        @Override
        public void onVideoDeleted(String videoId) {
            if (isViewAttached()) {
                getView().onVideoDeleted(videoId);
            }
        }

        @Override
        public void onUserUnfollowed(String userId) {
            if (isViewAttached()) {
                getView().onUserUnfollowed(userId);
            }
        }

        @Override
        public void onNotificationRead(String notificationId) {
            if (isViewAttached()) {
                getView().onNotificationRead(notificationId);
            }
        }

        @Override
        public void onDeleted(boolean deleted) {
            if (isViewAttached()) {
                getView().onDeleted(deleted);
            }
        }

    });

    /**
     * Sends videoId, cate, pos and watchTime unchanged. Nothing is sent once the view has
     * detached, so a record made during teardown is lost.
     */
    public void recordPlay(String videoId, String cate, int pos, long watchTime) {
        if (isViewAttached()) {
            interactor.recordPlay(videoId, cate, pos, watchTime);
        }
    }
    public void recordView(String videoId, String cate, String search_id, String title, String permanent) {
        if (isViewAttached()) {
            interactor.recordView(videoId, cate, search_id, permanent);
        }
    }

    public void loadVideo(String searchId) {
        if (isViewAttached()) {
            interactor.loadVideo(searchId);
        }
    }

    /**
     * visible is passed through as an int with no range check.
     */
    public void setVisibility(String videoId, int visible) {
        if (isViewAttached()) {
            interactor.setVisibility(videoId, visible);
        }
    }

    /**
     * Passes the id to the repository's loadVideos under the same attached-view gate; any result
     * comes back through the callback rather than as a return value.
     */
    public void loadVideos(String videoId) {
        if (isViewAttached()) {
            interactor.loadVideos(videoId);
        }
    }

    public void likeVideo(String notificationId) {
        if (isViewAttached()) {
            interactor.likeVideo(notificationId);
        }
    }

    public void follow(String videoId) {
        if (isViewAttached()) {
            interactor.follow(videoId);
        }
    }

    public void readNotification(String notificationId) {
        if (isViewAttached()) {
            interactor.readNotification(notificationId);
        }
    }

    public void deleteVideo(String videoId) {
        if (isViewAttached()) {
            interactor.deleteVideo(videoId);
        }
    }

    /**
     * Order matters here: the lottery task is finished first and unconditionally, even with no
     * view attached, while the share request that follows is sent only if a view is attached.
     */
    public void finishTask2(String videoId) {
        LotteryManager.getInstance().finishTask(2, videoId);
        if (isViewAttached()) {
            interactor.shareVideo(videoId);
        }
    }

    public void clearNotification(String notificationId) {
        if (isViewAttached()) {
            interactor.clearNotification(notificationId);
        }
    }

    /**
     * Releases only the repository held here; nothing else is cleared.
     */
    @Override
    public void onRelease() {
        interactor.release();
    }
}
