/*
 * Declares the callbacks that a video-content request reports through: results of user actions
 * such as like, follow, share, report and delete, then load progress and list state, then each
 * kind of loaded content.
 */
package app.video.request;

import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;

import java.util.ArrayList;
import java.util.List;

public interface ContentActionListener {
    void onUserClicked(String userId);
    void onLiked(String videoId);
    void onFollowed(String followId);
    void onTagged(String tagId);
    void onListsUpdated(ArrayList<String> tagIdList, ArrayList<String> userIdList);
    void onShared(String videoId);
    void onCopied(String videoId);
    void onStateChanged(boolean success, boolean isHidden);
    void onReported(String videoId, String reasonCode, String reason, int resultCode);
    void onItemSelected(String itemId);
    void onDeleted(String videoId);
    void onToggled(boolean error);

    /**
     * Progress and list-state callbacks, kept apart from the per-action results above.
     */
    void onProgress(int progress, String desc, int mockMax);
    void onFinishedLoading();
    void onRefreshStarted();
    void onEmpty();

    /**
     * One callback for each kind of loaded item or list, each receiving the parsed bean.
     */
    void onVideoLoaded(AfVideoInfo videoInfo);
    void onDuetLoaded(AfDuetInfo duetInfo);
    void onCommentLoaded(AfCommentInfo commentInfo);
    void onMvLoaded(MvDetailInfo mvDetailInfo);
    void onCommentsLoaded(List<AfCommentInfo> commentList);
    void onFriendLoaded(ChatFriendsData chatFriends);
}
