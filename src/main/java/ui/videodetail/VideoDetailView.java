/*
 * Callbacks through which a video detail screen receives loaded content (video, music detail,
 * title, tag, user, comments), the outcomes of actions such as follow, like, share, report, copy
 * and delete, and loading, message and error states. Every method is void, so implementations only
 * receive.
 */
package ui.videodetail;

import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

public interface VideoDetailView {

   void onVideoLoaded(AfVideoInfo videoInfo);

   void onMvLoaded(MvDetailInfo mvDetail);

   void onTitleLoaded(String title);

   void onStateChanged(boolean isOwner, boolean isInFavorite);

   void onCommentList(List<AfCommentInfo> list);

   /**
    * Follow and share outcomes arrive as a state string, while onLikeChanged gets a boolean.
    */
   void onFollowChanged(String networkResultState);

   void onLikeChanged(boolean success);

   void onShareDone(String networkResultState);

   void onTagLoaded(String tag);

   void onUserLoaded(String userId);

   void onCommentAdded(AfCommentInfo commentInfo);

   void onReportDone(String mVideoId, String mCurPlayTimeInS, String mLastVideoPos, int mPlayTimeLimit);

   void onCommentsLoaded(String festival);

   void onLoadStart();

   void onMessage(String message);

   void onError(int code, String msg);

   void onCopied(String link);

   void onLiked(String message);

   void onDeleted(String message);

   void onFinishedLoading();
}
