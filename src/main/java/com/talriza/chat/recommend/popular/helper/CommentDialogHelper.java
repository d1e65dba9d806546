/*
 * Runs a video's comment bottom sheet, which holds a list of top-level comments, a reply panel
 * that slides in over it for one comment's sub-comments, and a separate bottom input dialog where
 * comments and replies are typed. The constructor subscribes handlers to the presenter's and
 * action view model's LiveData. Events that carry an ObjectInfo first go through updateVideoState,
 * which swaps in the event's video and resets the saved request, and then open the sheet or the
 * input dialog. Each page request is saved in the request* fields so that retries and refreshes
 * can replay it. The reply target fields are set by adapter callbacks or a long-press and are
 * cleared after each submit, delete or cancel.
 */
package com.talriza.chat.recommend.popular.helper;

import logging.Logger;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tn.lib.view.DefaultView;
import com.tn.lib.view.LoadingAnimView;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.ConnectivitySnifferManager;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.KeyboardHeightObserver;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.TimeDisplayUtils;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import common.objectinfo.ObjectInfo;

import app.comment.CommentAdapter;
import app.comment.CommentAdapter2;
import app.comment.HeaderFooterAdapter;
import app.data.model.TimedTag;
import app.video.detail.PlayListViewModel;
import app.video.detail.VideoActionViewModel;

import de.greenrobot.event.EventBus;

import menu.MenuDialog;
import menu.MenuOption;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as listener for both adapters, both lists, the menu dialog and every click
 * in the sheet, so onClick and onMenuItemSelected tell their sources apart by view id or string
 * resource id. It is also its own LifecycleOwner, so observers bound to it follow the sheet's open
 * and closed state rather than the fragment's.
 */
public class CommentDialogHelper
        extends BaseFragmentHelper
        implements View.OnClickListener, CommentAdapter.CommentActionListener, AfRecyclerView.LoadingListener, CommentAdapter2.ActionListener, MenuDialog.ItemListener, LifecycleOwner {
    /**
     * True while the reply panel is open. Loaded pages, deletions and new comments go to
     * replyAdapter when it is set and to commentAdapter when it is not. showReplyPanel sets it,
     * and hideReplyPanel and showBottomSheet reset it.
     */
    private boolean inReplyMode = false;
    /**
     * Computed by updateVideoState before the new video replaces the old one. When it is true,
     * showBottomSheet keeps the reply target and the typed text; when it is false, both are
     * cleared.
     */
    private boolean sameVideo;
    private PlayListViewModel presenter;
    private BottomSheetDialog commentDialog;

    private View sendButton;
    private RelativeLayout replyPanel;
    private AfRecyclerView commentList;
    private TextView countText;
    private ImageView backButton;
    private AfHeadView headView;
    private ImageView investIcon;
    private TextView authorTag;
    private TextView contentText;
    private TextView nameText;
    private TextView timeText;
    private TextView titleText;
    private EditText inputEdit;
    private AfRecyclerView replyList;
    private ViewStub emptyStub;
    private CommentAdapter commentAdapter;
    private CommentAdapter2 replyAdapter;
    private HeaderFooterAdapter commentWrapperAdapter;
    private HeaderFooterAdapter replyWrapperAdapter;
    private DefaultView defaultView;
    private LoadingAnimView loadingAnimView;
    private FrameLayout loadingLayout;
    private LinearLayoutManager layoutManager;
    private ImageView noticeImage;
    /**
     * Root comment of the open reply panel, set by showReplyPanel. Avatar and name clicks use it,
     * reply paging uses its comment_id, and submits in reply mode without an explicit replyTarget
     * use it.
     */
    private AfCommentInfo selectedComment;
    /**
     * Mirrors the persisted long-click flag. Once it is true, the notice image stays hidden and is
     * not shown again for first pages.
     */
    private boolean tipShown = false;
    private Dialog replyDialog;
    private EditText replyEdit;
    private TextView dialogCountText;
    private ImageView dialogSendButton;

    /**
     * Package-visible so PinConfirmListener can set it before reloading. onCommentsLoaded uses it
     * once to scroll the main list to the top and then resets it.
     */
    boolean needScrollToTop = false;

    private AfVideoInfo videoInfo;
    /**
     * Default input text from the last event. It prefills replyEdit and is the last fallback for
     * submitComment's content when neither edit field exists.
     */
    private String draftText;
    /**
     * Sticky comment id from the last event. requestComments sends it as the cursor only on new
     * loads, and dismissBottomSheet clears it.
     */
    private String cursorId;
    /**
     * requestVideoId through requestTime hold the arguments of the last request. retryRequest and
     * onRefresh replay them as they are, and updateVideoState resets them to empty strings, page
     * size 10 and time 0.
     */
    private String requestVideoId;
    private String requestParentId;
    private String requestCursor;
    private int requestPageSize;
    private long requestTime;
    /**
     * Cleared when a page comes back with fewer than 10 rows, which makes onLoadMore end the
     * spinner without asking for more. hasMoreReplies plays the same role for the reply list.
     */
    private boolean hasMoreComments;
    private boolean hasMoreReplies;
    private String copyText = "";

    /**
     * Paging key for the main list and package-visible for PinResultObserver. Zero means the next
     * page loaded is a first page and replaces the rows already shown. Otherwise it holds the
     * created_time of the last row loaded.
     */
    long lastCreatedTime = 0;
    /**
     * Paging key for the reply list. showReplyPanel resets it to 0, and each loaded reply page
     * sets it through CommonUtils.getLatestCommentTime.
     */
    private long replyLastCreatedTime = 0;

    // reply target
    private String replyToUserId = "";
    private String replyToName = "";
    private String replyToIconUrl = "";
    /**
     * Comment being answered or acted on, together with replyToUserId, replyToName and
     * replyToIconUrl. Null means a new top-level comment, or in reply mode a reply to
     * selectedComment. It is package-visible because PinConfirmListener reads its comment_id.
     */
    AfCommentInfo replyTarget;

    /**
     * Shared 5-second throttle for both submit paths: submitComment and pressing Enter in
     * replyEdit.
     */
    private long lastSubmitTime;

    /**
     * State of the keyboard retries. -1 means idle or done, and 0 to 9 counts failed attempts to
     * show the keyboard. showReplyDialog arms it at 0, and it goes back to -1 when the keyboard
     * appears.
     */
    private int hintRetryCount = -1;

    /**
     * Holds the text written back into replyEdit when a lone newline is stripped.
     */
    private String pendingText = "";

    /**
     * Driven by hand in showBottomSheet and dismissBottomSheet, and returned from getLifecycle, so
     * it is also the lifecycle given to CommentAdapter and to the connectivity observer.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * The LiveData observers are bound to the fragment, so they stay registered across every open
     * and close of the sheet. Each handler therefore checks for views that may not be bound yet,
     * or filters events by position against the inherited type field.
     */
    public CommentDialogHelper(Fragment fragment, PlayListViewModel presenter,
                               VideoActionViewModel actionViewModel) {
        this.presenter = presenter;
        this.fragment = fragment;
        presenter.getLiveCommentList().observe(fragment, this::onCommentsLoaded);
        presenter.getLiveChangedValue().observe(fragment, this::onCommentCountChanged);
        presenter.getLiveComment().observe(fragment, this::onCommentAdded);
        presenter.getLiveReportWarn().observe(fragment, this::showFlagToast);
        presenter.getLiveDeletedCommentId().observe(fragment, this::onCommentPosted);
        actionViewModel.getInputState().observe(fragment, this::onShowCommentEvent);
        actionViewModel.getVideoState().observe(fragment, this::onVideoRemoved);
        actionViewModel.getErrorState().observe(fragment, this::onNetworkStateChange);
        actionViewModel.getDraftState().observe(fragment, this::onReplyEvent);
        actionViewModel.getTextState().observe(fragment, this::onSubmitEvent);
        actionViewModel.getLoopRetryData().observe(fragment, this::onLoopRetry);
    }

    /**
     * Clearing cursorId keeps a later new load from sending the old sticky comment. Moving the
     * registry through PAUSE, STOP and DESTROY removes any LiveData observers bound to this
     * helper, as with any destroyed LifecycleOwner.
     */
    public void dismissBottomSheet() {
        if (isSheetShowing()) {
            commentDialog.dismiss();
        }
        cursorId = null;
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    /**
     * video they deleted
     */
    private void onVideoRemoved(ObjectInfo info) {
        // The sheet closes only when the removed video sits at this helper's position and its vid
        // equals the open video's vid.
        if (info == null) {
            return;
        }
        int position = info.position;
        if (info.data instanceof AfVideoInfo
                && type == position
                && videoInfo != null) {
            AfVideoInfo aiinfo = (AfVideoInfo) info.data;
            if (TextUtils.equals(aiinfo.vid, videoInfo.vid)) {
                dismissBottomSheet();
            }
        }
    }

    /**
     * Receives the id of a deleted comment from getLiveDeletedCommentId, and an empty id does
     * nothing. Each removeComment call returns the updated comment count, which is written back
     * into videoInfo and pushed to CacheManager.
     */
    private void onCommentPosted(String id) {
        if(!TextUtils.isEmpty(id)){
            showToast(R.string.base_delete_comment_success);
            if (!inReplyMode) {
                // A replyTarget with a parent_id is a sub-comment, so it is removed from under its
                // root. Otherwise the id itself is a root comment and is removed with an empty
                // child id.
                if(replyTarget != null && !TextUtils.isEmpty(replyTarget.parent_id)){
                    // delete subcomment
                    videoInfo.comment_count = commentAdapter.removeComment(replyTarget.parent_id, id,videoInfo.comment_count);
                }else {
                    // delete rootcomment
                    videoInfo.comment_count = commentAdapter.removeComment(id,"",videoInfo.comment_count);

                }
                commentWrapperAdapter.notifyDataSetChanged();
                CacheManager.getInstance()
                        .updateVideoCounts(videoInfo.vid, videoInfo.viewcount, videoInfo.likecount, videoInfo.sharecount, videoInfo.comment_count);
            } else {
                // In reply mode a sub-comment is also removed from the main list, so the collapsed
                // thread matches the panel. The reply list's removal then gives the final count.
                if(replyTarget != null && !TextUtils.isEmpty(replyTarget.parent_id)){
                    // delete subcomment
                    videoInfo.comment_count = commentAdapter.removeComment(replyTarget.parent_id, id,videoInfo.comment_count);
                }
                videoInfo.comment_count = replyAdapter.removeComment(id,videoInfo.comment_count);
                replyWrapperAdapter.notifyDataSetChanged();
                commentWrapperAdapter.notifyDataSetChanged();

                CacheManager.getInstance()
                        .updateVideoCounts(videoInfo.vid, videoInfo.viewcount, videoInfo.likecount, videoInfo.sharecount, videoInfo.comment_count);
            }
            // The title is refreshed only outside reply mode. The count is still posted to the
            // presenter in either mode.
            refreshCommentCount(inReplyMode);
            clearReplyTarget();
        }
    }

    // comment loaded result
    private void onCommentsLoaded(List<AfCommentInfo> comments) {
        // commentList is bound only after the sheet has been built, so pages arriving before the
        // first show are dropped.
        if (commentList == null) {
            return;
        }
        hideDefaultView();
        if (!inReplyMode) {
            // normal comment mode
            if (comments.size() > 0) {
                // lastCreatedTime is 0 only before the first page of an opening or a pin reload,
                // so the old rows are cleared and the new page replaces them rather than being
                // appended.
                if (lastCreatedTime == 0 && commentAdapter != null && commentAdapter.getItemCount() > 0) {
                    // first page replaces the old data
                    commentAdapter.clearComments();
                }
                // The long-press notice is shown only for a non-empty first page while the tip has
                // not yet been dismissed. Any later page hides it.
                if (lastCreatedTime == 0 && commentAdapter != null && comments.size() > 0 && !tipShown
                        && noticeImage != null) {
                    noticeImage.setVisibility(View.VISIBLE);
                } else {
                    if (noticeImage != null) {
                        noticeImage.setVisibility(View.GONE);
                    }
                }
                this.commentList.completeRefresh();
                this.commentList.completeLoadMore();

                commentAdapter.appendComments(comments);
                // The next page starts after the created_time of the last row. For rows with times
                // 900, 800 and 0 that is 800, because rows whose time is not positive are skipped.
                lastCreatedTime = getLastCreatedTime(comments);
                hasMoreComments = true;
                commentWrapperAdapter.notifyDataSetChanged();
            } else if (!tipShown) {
                if (lastCreatedTime == 0 && commentAdapter != null && comments.size() > 0
                        && noticeImage != null) {
                    noticeImage.setVisibility(View.VISIBLE);
                } else {
                    if (noticeImage != null) {
                        noticeImage.setVisibility(View.GONE);
                    }
                }
            }

            // had no more data
            if (comments.size() < 10) {
                hasMoreComments = false;
                this.commentList.completeRefresh();
                this.commentList.completeLoadMore();
                this.commentList.setLoadMoreEnabled(false);
                if (this.commentWrapperAdapter.getItemCount() > 0 && this.commentWrapperAdapter.getFooterCount() == 0 && commentWrapperAdapter.getItemCount() < 10) {
                    View footer_view = LayoutInflater.from(getContext()).inflate(R.layout.comment_normal_footer_view, null);
                    this.commentWrapperAdapter.addFooter(footer_view);
                }
                // With no rows at all, the lazily inflated empty view shows the no-comments text
                // in place of the list.
                if (this.commentWrapperAdapter.getItemCount() == 0) {
                    DefaultView defaultView = getDefaultView();
                    if (defaultView != null) {
                        defaultView.setGravity(Gravity.CENTER);
                        defaultView.setPadding(0, 0, 0, 0);
                        defaultView.setVisibility(View.VISIBLE);
                        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_DES);
                        defaultView.setDescText(defaultView.getResources().getString(R.string.base_short_video_comment_empty_tip));
                    }
                }
            }
        } else {
            // replymode
            if (comments.size() > 0) {
                // The same first-page rule applies to replies, using replyLastCreatedTime.
                if (replyLastCreatedTime == 0 && replyAdapter != null && replyAdapter.getItemCount() > 0) {
                    // first page replaces the old data
                    replyAdapter.clear();
                }
                this.replyList.completeRefresh();
                this.replyList.completeLoadMore();
                replyAdapter.appendComments(comments);
                replyLastCreatedTime = CommonUtils.getLatestCommentTime(comments);
                hasMoreReplies = true;
                replyWrapperAdapter.notifyDataSetChanged();
            }

            // had no more data
            if (comments.size() < 10) {
                hasMoreReplies = false;
                this.replyList.completeRefresh();
                this.replyList.completeLoadMore();
                this.replyList.setLoadMoreEnabled(false);
                // Unlike the main list, the reply list gets a footer whenever it has none, even if
                // it is empty.
                if (this.replyWrapperAdapter.getFooterCount() == 0) {
                    View footer_view = LayoutInflater.from(getContext()).inflate(R.layout.comment_normal_footer_view, null);
                    this.replyWrapperAdapter.addFooter(footer_view);
                }
            }
        }
        // needScrollToTop is set only by a pin or unpin confirmation. The list jumps to the top so
        // the reloaded order is seen from the start, and the flag is then reset.
        if (needScrollToTop) {
            commentList.hideNoUse(true);
            ((RecyclerView) commentList).scrollToPosition(0);
            needScrollToTop = false;
        } else {
            commentList.hideNoUse(false);
        }
    }

    private void onCommentCountChanged(Integer newCommentCount) {
        if (newCommentCount != null && videoInfo != null) {
            videoInfo.comment_count = newCommentCount.intValue();
            refreshCommentCount(false);
        }
    }

    /**
     * A new load sends the sticky cursorId and the given time; other loads send an empty cursor.
     * For example, showBottomSheet calls it with an empty parent, true and 0, while onLoadMore
     * calls it with an empty parent, false and lastCreatedTime. The arguments are stored before
     * the call so retryRequest and onRefresh can repeat it.
     */
    final void requestComments(String parentCommentId, boolean isNewLoad, long t) {
        String cursor = isNewLoad ? cursorId : "";
        requestVideoId = videoInfo.vid;
        requestParentId = parentCommentId;
        requestCursor = cursor;
        requestPageSize = 10;
        requestTime = t;
        presenter.reportEvent(requestVideoId, requestParentId, requestCursor, requestPageSize, requestTime);
    }

    /**
     * The stub is inflated on first use. Any exception, such as inflating a stub that has already
     * been replaced, is swallowed and can leave the result null, so every caller checks for null.
     */
    private DefaultView getDefaultView() {
        if (defaultView == null) {
            try {
                defaultView = emptyStub.inflate().findViewById(R.id.default_view);
            } catch (Exception ignored) {
            }
        }
        return defaultView;
    }

    /**
     * Scans from the end and returns the first positive created_time it finds. An empty or null
     * list, or one with no positive times, gives 0, which the next load then treats as a first
     * page.
     */
    private long getLastCreatedTime(List<AfCommentInfo> datas) {
        if (datas != null && !datas.isEmpty()) {
            for (int i = datas.size() - 1; i >= 0; i--) {
                if (datas.get(i) != null && datas.get(i).created_time > 0) {
                    return datas.get(i).created_time;
                }
            }
        }
        return 0;
    }

    private void showFlagToast(Boolean flagInfo) {
        if (flagInfo != null && flagInfo) {
            showToast(R.string.base_video_comment_detail_report_warn_content);
        }
    }

    /**
     * Acts only while the sheet is up and bound. When the list is empty it also shows a retry tip
     * and watches connectivity with this helper as owner, so onNetworkConnected reloads once a
     * connection returns. That observer is removed again on refresh or dismiss.
     */
    private void showNetworkError() {
        if (isSheetShowing() && commentAdapter != null && commentList != null) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            commentList.completeLoadMore();
            commentList.completeRefresh();
            commentWrapperAdapter.notifyDataSetChanged();
            clearReplyTarget();
            if (commentWrapperAdapter.getItemCount() == 0) {
                DefaultView defaultView = getDefaultView();
                if (defaultView != null) {
                    defaultView.setGravity(Gravity.CENTER);
                    defaultView.setPadding(0, 0, 0, 0);
                    defaultView.setVisibility(View.VISIBLE);
                    defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_DESC_TIP);
                    defaultView.setDescText(getResString(R.string.foryou_home_network_err_tip).replaceAll("\n", ""));
                    defaultView.setTipOperationText(getResString(R.string.base_category_retry));
                    defaultView.setTipOperationClickListener(this::onEmptyTipClick);
                    ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData()
                            .observe(this, aBoolean -> onNetworkConnected(aBoolean));
                }
            }
        }
    }

    private void hideDefaultView() {
        if (defaultView != null && defaultView.getVisibility() != View.GONE) {
            defaultView.setVisibility(View.GONE);
        }
    }

    /**
     * Resetting replyLastCreatedTime makes the first reply page replace the sub-comments the
     * adapter starts with.
     */
    private void showReplyPanel(AfCommentInfo comment) {
        replyLastCreatedTime = 0;
        //reset bean
        selectedComment = comment;
        //show animation
        replyPanel.setVisibility(View.VISIBLE);
        Animation animIn = AnimationUtils.loadAnimation(getContext(), com.talriza.chat.net.R.anim.base_anim_in);
        replyPanel.startAnimation(animIn);
        //set title
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.base_comment_reply);
        //set headview
        GlideUtil.loadAvatar(headView.getHeadView(), selectedComment.avatar_url);
        // Falls back to user type 0 for a missing comment, and type 0 also hides the head view's
        // flag.
        headView.setvip(selectedComment == null ? 0 : selectedComment.userType, AfHeadView.TYPE_VIDEO_DETAIL);
        if(selectedComment != null && selectedComment.userType == 0){
            headView.getFlagView().setVisibility(View.GONE);
        }
        headView.setOnClickListener(this::onAvatarClick);
        if (!TextUtils.isEmpty(selectedComment.getUser().invest_icon_url)) {
            GlideUtil.loadQuick(investIcon, selectedComment.getUser().invest_icon_url,0);
            investIcon.setVisibility(View.VISIBLE);
        } else {
            investIcon.setVisibility(View.GONE);
        }
        if (isOwnComment(selectedComment.display_id, selectedComment.user_id)) {
            authorTag.setVisibility(View.VISIBLE);
        } else {
            authorTag.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(selectedComment.content)) {
            contentText.setText(selectedComment.content);
        } else {
            contentText.setText("");
        }
        if (!TextUtils.isEmpty(selectedComment.name)) {
            nameText.setText(selectedComment.name);
        } else {
            nameText.setText("");
        }
        nameText.setOnClickListener(this::onNameClick);
        // created_time is stored at one million units per millisecond (see onCommentAdded), so
        // dividing by 1,000,000 gives milliseconds. For example, 5,000,000,000 becomes 5,000 ms.
        timeText.setText(
                TimeDisplayUtils
                        .formatDateTime(Long
                                .valueOf((long) (selectedComment.created_time / 1000000.0))
                        )
        );

        //set reply recyclerview
        replyAdapter = new CommentAdapter2(selectedComment,
                selectedComment.subcommentInfoList,
                videoInfo.mUserinfo.id,
                videoInfo.mUserinfo.userid,
                getContext());
        replyAdapter.setListener(this);
        replyWrapperAdapter = new HeaderFooterAdapter(replyAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        replyList.setLayoutManager(llm);
        replyList.setAdapter(replyWrapperAdapter);
        replyList.setRefreshEnabled(false);
        replyList.setLoadMoreEnabled(true);
        replyList.setLoadingListener(this);
        inReplyMode = true;

        // The first reply page asks for the selected comment's sub-comments with an empty cursor
        // and time 0.
        requestComments(selectedComment.comment_id,false,replyLastCreatedTime);

        // The main list is hidden 301 ms after the panel starts its entering animation rather than
        // at once. hideReplyPanel makes it visible again.
        new Handler().postDelayed(()-> {
            hideRecycler();
        }, 301);

    }

    /**
     * The input dialog is shown first because it may create a new replyEdit, and the hint must go
     * on that instance. The name is preferred for the hint, with the user id as fallback; when
     * both are empty the hint is left unchanged and focus is not requested here.
     */
    private void setReplyTarget(String userId, String userName, String iconUrl, AfCommentInfo commentInfo) {
        showReplyDialog();
        replyTarget = commentInfo;
        replyToUserId = userId;
        replyToName = userName;
        replyToIconUrl = iconUrl;
        if (!TextUtils.isEmpty(replyToName)) {
            replyEdit.setHint(getContext().getResources().getString(R.string.base_video_comment_detail_reply) + ":" + replyToName);
            replyEdit.requestFocus();
        } else if (!TextUtils.isEmpty(replyToUserId)) {
            replyEdit.setHint(getContext().getResources().getString(R.string.base_video_comment_detail_reply) + ":" + replyToUserId);
            replyEdit.requestFocus();
        }

    }

    /**
     * A new dialog is built on every opening. SOFT_INPUT_ADJUST_NOTHING keeps the keyboard from
     * resizing the sheet, since typing happens in the separate input dialog, and a dim amount of 0
     * leaves the video behind it undimmed.
     */
    private void createBottomSheet() {
        commentDialog = new BottomSheetDialog(getContext(), R.style.base_bottom_sheet_style);

        Window window = commentDialog.getWindow();
        if(window != null){
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            window.setDimAmount(0);
        }

        commentDialog.setOnDismissListener(this::onBottomSheetDismiss);
        commentDialog.setContentView(R.layout.comment_util_layout_video_comment);
        //handle backkey event
        commentDialog.setOnKeyListener(this::onBackKey);
        try {
            if(window != null){
                // Peek height is set on the material bottom-sheet container. Any failure to find
                // it is ignored and the default behaviour is kept.
                View bottomSheet = window.findViewById(com.tornetra.common.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setPeekHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.common_45));
            }
        } catch (Exception ignore) {
        }
    }

    private void bindBottomSheetViews(BottomSheetDialog dialog) {
        // The main input is made non-focusable, so tapping it only reaches onClick, which opens
        // the separate input dialog where typing actually happens.
        tipShown = AppPreferences.getInstance().isLongClick();
        RelativeLayout comment_empty_layout = dialog.findViewById(R.id.bottom_comment_wrapper);
        sendButton = dialog.findViewById(R.id.comment_send);
        inputEdit = dialog.findViewById(R.id.edit_input);

        if(inputEdit != null){
            inputEdit.setClickable(false);
            inputEdit.setFocusable(false);
        }

        ImageView closeButton = dialog.findViewById(com.talriza.chat.net.R.id.iv_close);
        titleText = dialog.findViewById(R.id.tv_count);
        this.noticeImage = dialog.findViewById(R.id.iv_notice);
        commentList = dialog.findViewById(R.id.recyclerView);
        this.countText = dialog.findViewById(R.id.input_count);
        replyPanel = dialog.findViewById(R.id.rl_reply);
        backButton = dialog.findViewById(R.id.iv_back);
        headView = dialog.findViewById(R.id.headView);
        investIcon = dialog.findViewById(R.id.iv_invest_icon);
        authorTag = dialog.findViewById(R.id.myself);
        contentText = dialog.findViewById(R.id.tv_content);
        nameText = dialog.findViewById(R.id.tv_name);
        timeText = dialog.findViewById(R.id.tv_uptime);
        replyList = dialog.findViewById(R.id.recyclerView2);

        emptyStub = dialog.findViewById(R.id.view_array_empty_content);
        defaultView = dialog.findViewById(R.id.default_view);

        loadingAnimView = dialog.findViewById(R.id.base_loading_anim_view);
        loadingLayout = dialog.findViewById(R.id.fl_loading);

        if (comment_empty_layout != null) {
            comment_empty_layout.setOnClickListener(this);
        }
        inputEdit.setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The send button stays disabled for empty or whitespace-only text, and the counter
            // shows what is left of 200 characters. For example, 37 characters show 163.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < 1) {
                    sendButton.setEnabled(false);
                } else {
                    if (countText.getVisibility() != View.VISIBLE) {
                        countText.setVisibility(View.VISIBLE);
                    }
                    if (sendButton.getVisibility() != View.VISIBLE) {
                        sendButton.setVisibility(View.VISIBLE);
                    }
                    if (s.toString().trim().length() > 0) {
                        sendButton.setEnabled(true);
                    } else {
                        sendButton.setEnabled(false);
                    }
                }
                countText.setText(String.valueOf(200 - s.length()));

            }
        });
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        commentList.setLayoutManager(layoutManager);

        List<AfCommentInfo> datas = new ArrayList<>();
        // The adapter starts empty and gets the video owner's ids so it can mark the owner's
        // comments. It shares this helper's lifecycle.
        commentAdapter = new CommentAdapter(datas,
                videoInfo.mUserinfo.id,
                videoInfo.mUserinfo.userid,
                getContext(),
                getLifecycle());
        commentAdapter.setListener(this);
        commentWrapperAdapter = new HeaderFooterAdapter(commentAdapter);
        commentList.setAdapter(commentWrapperAdapter);
        commentList.setDeviation(1);
        commentList.setRefreshEnabled(false);
        commentList.setLoadMoreEnabled(true);
        commentList.setLoadingListener(this);
        commentList.setEmptyView(R.layout.base_default_empty_view, ViewGroup.GONE, View.VISIBLE);
        backButton.setOnClickListener(this);

        replyList.setRefreshEnabled(false);
        replyList.setLoadMoreEnabled(true);
        replyList.setLoadingListener(this);

        commentList.setDeviation(1);
        // Scrolling past the first two positions counts as having seen the long-press tip. This is
        // persisted once through markLongClick and hides the notice.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (layoutManager.findFirstVisibleItemPosition() > 1) {
                    if (!tipShown) {
                        AppPreferences.getInstance().markLongClick();
                        tipShown = true;
                        if (noticeImage != null) {
                            noticeImage.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * A comment is the video owner's when its display id matches the owner's id or its user id
     * matches the owner's userid. Either match is enough.
     */
    private boolean isOwnComment(String displayId, String userId) {
        return TextUtils.equals(videoInfo.mUserinfo.id, displayId) || TextUtils.equals(videoInfo.mUserinfo.userid, userId);
    }

    /**
     * With no network, the retry tip opens the system settings; otherwise it reloads the last
     * request.
     */
    private void onEmptyTipClick(View v) {
        StatisticsManager.reportEvent(100081);
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()), "none")) {
            CommonUtils.openSettings(getContext());
        } else {
            onRefresh();
        }
    }

    /**
     * Connectivity updates reload only on true, and onRefresh then removes this observer.
     */
    private void onNetworkConnected(Boolean type) {
        if (type) {
            onRefresh();
        }
    }

    /**
     * Profiles open for anyone except the signed-in user, whose user code is compared with the
     * comment's user_id. onNameClick applies the same rule.
     */
    private void onAvatarClick(View v) {
        if (!TextUtils.equals(selectedComment.user_id,
                CacheManager.getInstance().getUserCode())) {
            PersonActivity.startPersonPageDefault(getContext(), selectedComment.getUser());
        }
    }

    private void onNameClick(View v) {
        if (!TextUtils.equals(selectedComment.user_id,
                CacheManager.getInstance().getUserCode())) {
            PersonActivity.startPersonPageDefault(getContext(), selectedComment.getUser());
        }
    }

    /**
     * Posts panel state 2, where showBottomSheet posts 1. Connectivity observers bound to this
     * helper are removed so a closed sheet does not reload.
     */
    private void onBottomSheetDismiss(DialogInterface dialog) {
        presenter.postPanelState(2);
        ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData()
                .removeObservers(this);
    }

    /**
     * Only the key-down of Back is handled. In reply mode it closes just the reply panel and
     * consumes the key; otherwise false lets the dialog's default Back handling run.
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (commentDialog.isShowing()) {//show comment
                if (inReplyMode) {
                    hideReplyPanel();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Retries run only when the event is for this helper's position, the helper's own lifecycle is
     * resumed (the sheet is open) and the sheet is showing.
     */
    private void onLoopRetry(LoopRetryBean bean) {
        if (bean != null) {
            if (bean.getRetry() && type == bean.getType()) {
                if (AndroidUtils.isLifecycleResumed(getLifecycle()) && isSheetShowing()) {
                    retryRequest();
                }
            }
        }
    }

    /**
     * Events for other positions are ignored. Code -99 shows the network error state. Any matching
     * event re-enables the dialog send button so the user can try again.
     */
    private void onNetworkStateChange(ObjectInfo info) {
        if (info == null) {
            return;
        }
        int position = info.position;
        int code = info.code;
        if (type != position) {
            return;
        }
        if (code == -99) {
            showNetworkError();
        }
        if (dialogSendButton != null) {
            dialogSendButton.setEnabled(true);
        }
    }


    /**
     * updateVideoState returns true when the event has no video, and then nothing is submitted.
     */
    private void onSubmitEvent(ObjectInfo info) {
        if(updateVideoState(info)){
            return;
        }

        submitComment();
    }

    /**
     * lastSubmitTime is updated before the network and login checks, so even a failed attempt
     * starts the 5-second window. For example, an offline tap at 0 s shows the offline toast, and
     * a tap at 3 s only shows the wait tip, or the login prompt if signed out.
     */
    private void submitComment() {
        long now = System.currentTimeMillis();
        if (now - lastSubmitTime > 5 * 1000) {
            lastSubmitTime = now;
            if (NetworkUtils2.isNetworkAvailable(getContext())) {
                if (AppPreferences.getInstance().isLoggedIn()) {
                    // upload comment
                    String content;
                    // take the text from whichever edit exists
                    if (inputEdit != null) {
                        content = inputEdit.getText().toString().trim();
                    } else if (replyEdit != null) {
                        content = replyEdit.getText().toString().trim();
                    } else {
                        content = draftText;
                    }
                    // Replies always attach to a root comment. A sub-comment target gives its
                    // parent_id, and a root target gives its own comment_id, while the replied-to
                    // user comes from the replyTo fields.
                    if (replyTarget != null) {
                        String parentCommentId = !TextUtils.isEmpty(replyTarget.parent_id) ? replyTarget.parent_id : replyTarget.comment_id;
                        presenter.reportPlayback(videoInfo.vid,
                                parentCommentId,
                                replyToUserId,
                                replyToName,
                                content);
                        // The dialog's send button and counter are hidden until onCommentAdded or
                        // onNetworkStateChange re-enables the button.
                        if (dialogSendButton != null) {
                            dialogSendButton.setEnabled(false);
                            dialogCountText.setVisibility(View.GONE);
                            dialogSendButton.setVisibility(View.GONE);
                        }
                    } else {
                        // With no explicit target in reply mode, the reply goes to the panel's
                        // selected comment and its author.
                        if (inReplyMode) {
                            String parentCommentId = !TextUtils.isEmpty(selectedComment.parent_id) ? selectedComment.parent_id : selectedComment.comment_id;
                            presenter.reportPlayback(videoInfo.vid,
                                    parentCommentId,
                                    selectedComment.user_id,
                                    selectedComment.name,
                                    content);
                            if (dialogSendButton != null) {
                                dialogSendButton.setEnabled(false);
                                dialogCountText.setVisibility(View.GONE);
                                dialogSendButton.setVisibility(View.GONE);
                            }
                        } else {
                            // Empty parent, user and name fields make this a top-level comment.
                            presenter.reportPlayback(videoInfo.vid,
                                    "",
                                    "",
                                    "",
                                    content);
                            if (dialogSendButton != null) {
                                dialogSendButton.setEnabled(false);
                                dialogCountText.setVisibility(View.GONE);
                                dialogSendButton.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // Signed-out users see the login prompt tagged as a post or a reply, depending
                    // on whether a reply target is set.
                    if (replyTarget == null) {
                        showDialog("video_commit_post");
                    } else {
                        showDialog("video_commit_reply");
                    }
                }
            } else {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            }
        } else {
            // Within the 5-second window, signed-in users only get a wait tip, and nothing is
            // sent.
            if (AppPreferences.getInstance().isLoggedIn()) {
                showToast(R.string.base_video_comment_detail_wait_tip);
            } else {
                if (replyTarget == null) {
                    showDialog("video_commit_post");
                } else {
                    showDialog("video_commit_reply");
                }
            }
        }
    }

    /**
     * Called with the comment just created. The count is raised by 1 and cached before any list is
     * touched, and an empty list gets its footer and loses its empty view.
     */
    private void onCommentAdded(AfCommentInfo info) {
        if (info != null && videoInfo != null) {
            videoInfo.comment_count += 1;
            CacheManager.getInstance()
                    .updateVideoCounts(videoInfo.vid, videoInfo.viewcount,
                            videoInfo.likecount, videoInfo.sharecount,
                            videoInfo.comment_count);
            hideDefaultView();
            if (commentWrapperAdapter != null
                    && commentWrapperAdapter.getFooterCount() == 0
                    && commentWrapperAdapter.getItemCount() < 10) {
                View footer_view = LayoutInflater.from(getContext()).inflate(R.layout.comment_normal_footer_view, null);
                commentWrapperAdapter.addFooter(footer_view);
            }
            // Fields the received comment leaves empty are filled from the signed-in user and the
            // stored reply target, so it can be shown at once. A missing created_time becomes the
            // current milliseconds times 1,000,000; for example, 1,234 ms gives 1,234,000,000.
            if (replyTarget != null) {
                if (TextUtils.isEmpty(info.video_id)) {
                    info.video_id = videoInfo.vid;
                }
                if (info.created_time <= 0) {
                    info.created_time = System.currentTimeMillis() * 1000000L;
                }
                if (TextUtils.isEmpty(info.user_id)) {
                    info.user_id = CacheManager.getInstance().getUserInfo().userid;
                }
                if (TextUtils.isEmpty(info.name)) {
                    info.name = CacheManager.getInstance().getUserInfo().name;
                }
                if (TextUtils.isEmpty(info.replyed_user_name)) {
                    info.replyed_user_name = replyToName;
                }
                if (TextUtils.isEmpty(info.activity_icon_item_id)) {
                    info.activity_icon_item_id = CacheManager.getInstance().getUserInfo().invest_icon_id;
                }
                if (TextUtils.isEmpty(info.activity_icon_item_url)) {
                    info.activity_icon_item_url = CacheManager.getInstance().getUserInfo().invest_icon_url;
                }
                if (TextUtils.isEmpty(info.replyed_user_id)) {
                    info.replyed_user_id = replyToUserId;
                }
                if (TextUtils.isEmpty(info.replyed_activity_icon_item_url)) {
                    info.replyed_activity_icon_item_url = replyToIconUrl;
                }
                if (TextUtils.isEmpty(info.replyed_user_display_id)) {
                    info.replyed_user_display_id = replyTarget.display_id;
                }
                if (TextUtils.isEmpty(info.content)) {
                    info.content = inputEdit.getText().toString().trim();
                }
                if (TextUtils.isEmpty(info.avatar_url)) {
                    info.avatar_url = CacheManager.getInstance().getUserInfo().getSmallAvatarUrl();
                }

                if (TextUtils.isEmpty(info.parent_id)) {
                    info.parent_id = replyTarget.comment_id;
                }

                if (!inReplyMode) {
                    // In the main list the reply goes under its root: the target's parent_id for a
                    // sub-comment, or its comment_id for a root.
                    String pid = !TextUtils.isEmpty(replyTarget.parent_id) ? replyTarget.parent_id : replyTarget.comment_id;
                    commentAdapter.addReply(pid, info);
                    commentWrapperAdapter.notifyDataSetChanged();
                    String tmpCommentFormat = getResString(R.string.base_comment_detail_count_title_text);
                    String tmpCommentFormat1 = getResString(R.string.base_comment_detail_count_title_text_more);

                    String commentTxt;
                    // A count above 1 uses the plural title format and 0 or 1 the singular one.
                    // Here the raw number is used, without formatCount.
                    if (videoInfo.comment_count > 1) {
                        commentTxt = tmpCommentFormat1.replace("{$commentcount}", videoInfo.comment_count + "");
                    } else {
                        commentTxt = tmpCommentFormat.replace("{$commentcount}", videoInfo.comment_count + "");
                    }
                    titleText.setText(commentTxt);
                } else {
                    replyAdapter.addComment(info);
                    replyWrapperAdapter.notifyDataSetChanged();
                }
            } else {
                // A top-level comment is inserted only while the main input still holds non-blank
                // text. Otherwise it is counted but not added to any list.
                if (inputEdit != null && !(TextUtils.isEmpty(inputEdit.getText().toString().trim()))) {
                    if (TextUtils.isEmpty(info.video_id)) {
                        info.video_id = videoInfo.vid;
                    }
                    if (info.created_time <= 0) {
                        info.created_time = System.currentTimeMillis() * 1000000L;
                    }
                    if (TextUtils.isEmpty(info.user_id)) {
                        info.user_id = CacheManager.getInstance().getUserInfo().userid;
                    }
                    if (TextUtils.isEmpty(info.name)) {
                        info.name = CacheManager.getInstance().getUserInfo().name;
                    }
                    if (TextUtils.isEmpty(info.avatar_url)) {
                        info.avatar_url = CacheManager.getInstance().getUserInfo().getSmallAvatarUrl();
                    }
                    if (TextUtils.isEmpty(info.content)) {
                        info.content = inputEdit.getText().toString().trim();
                    }
                    if (TextUtils.isEmpty(info.activity_icon_item_id)) {
                        info.activity_icon_item_id = CacheManager.getInstance().getUserInfo().invest_icon_id;
                    }
                    if (TextUtils.isEmpty(info.activity_icon_item_url)) {
                        info.activity_icon_item_url = CacheManager.getInstance().getUserInfo().invest_icon_url;
                    }
                    if (!inReplyMode) {
                        commentAdapter.addTopComment(info);
                        commentWrapperAdapter.notifyDataSetChanged();
                        String tmpCommentFormat = getResString(R.string.base_comment_detail_count_title_text);
                        String tmpCommentFormat1 = getResString(R.string.base_comment_detail_count_title_text_more);
                        String commentTxt;
                        if (videoInfo.comment_count > 1) {
                            commentTxt = tmpCommentFormat1.replace("{$commentcount}", videoInfo.comment_count + "");
                        } else {
                            commentTxt = tmpCommentFormat.replace("{$commentcount}", videoInfo.comment_count + "");
                        }
                        titleText.setText(commentTxt);
                        // scoll to top
                        ((RecyclerView) commentList).scrollToPosition(0);
                    } else {
                        replyAdapter.addComment(info);
                        replyWrapperAdapter.notifyDataSetChanged();
                        ((RecyclerView) replyList).scrollToPosition(0);
                    }
                }
            }

            // The input is cleared and made non-focusable again, so a later tap opens the input
            // dialog instead of typing in the sheet.
            if (inputEdit != null) {
                inputEdit.setText("");
                inputEdit.setFocusable(false);
            }

            if (replyDialog != null && replyDialog.isShowing()) {
                replyDialog.dismiss();
            }
            // broadcast the new comment count of the video
            EventBus.getDefault().post(new TimedTag(videoInfo.vid, videoInfo.comment_count));

            if (dialogSendButton != null) {
                dialogSendButton.setEnabled(true);
            }
            if (presenter != null) presenter.postCommentSubmitted(type);
            showToast(R.string.base_video_comment_detail_submit_success);

            refreshCommentCount(inReplyMode);
            clearReplyTarget();
        }
    }

    /**
     * The title changes only outside reply mode, because the panel title shows the reply text
     * instead. formatCount is used for both the title and the count posted to the presenter.
     */
    private void refreshCommentCount(boolean inReplyMode) {
        if (titleText != null && videoInfo != null && !inReplyMode) {
            // refresh comment tag
            String tmpCommentFormat = getResString(R.string.base_comment_detail_count_title_text);
            String tmpCommentFormat1 = getResString(R.string.base_comment_detail_count_title_text_more);

            String commentTxt;
            if (videoInfo.comment_count > 1) {
                commentTxt = tmpCommentFormat1.replace("{$commentcount}", "" + CommonUtils.formatCount(videoInfo.comment_count));
            } else {
                commentTxt = tmpCommentFormat.replace("{$commentcount}", "" + CommonUtils.formatCount(videoInfo.comment_count));
            }
            titleText.setText(commentTxt);
        }
        // The formatted count is posted even while the reply panel is open.
        if (presenter != null && videoInfo != null) presenter.postCommentCount(CommonUtils.formatCount(videoInfo.comment_count), videoInfo.vid, type);
    }

    // repeat the last comment request
    private void retryRequest() {
        // Repeats the saved request exactly, including its cursor and time. A missing presenter
        // falls back to the error state.
        if (presenter != null) {
            presenter.reportEvent(requestVideoId, requestParentId, requestCursor, requestPageSize, requestTime);
        } else {
            showNetworkError();
        }
    }

    /**
     * onCommentLongPress passes isSource as showPin and isPinned as canPin. Opening the menu also
     * counts as having seen the long-press tip.
     */
    private void showCommentMenu(boolean showPin, boolean canPin) {
        if (!tipShown) {
            AppPreferences.getInstance().markLongClick();
            tipShown = true;
            if (noticeImage != null) {
                noticeImage.setVisibility(View.GONE);
            }
        }
        List<MenuOption> options = new ArrayList<>();
        options.add(new MenuOption(R.string.base_video_comment_detail_reply, com.talriza.chat.net.R.color.cl32));
        // Pin and unpin are offered only for root comments, where parent_id is empty, and showPin
        // chooses which of the two labels appears.
        if (canPin && TextUtils.isEmpty(replyTarget.parent_id)) {
            if (showPin) {
                options.add(new MenuOption(R.string.base_video_comment_detail_pin_tip, com.talriza.chat.net.R.color.cl32));
            } else {
                options.add(new MenuOption(R.string.base_video_comment_detail_unpin_tip, com.talriza.chat.net.R.color.cl32));
            }
        }
        options.add(new MenuOption(R.string.copy, com.talriza.chat.net.R.color.cl32));
        // The blocklist entry, which onMenuItemSelected turns into a delete confirmation, appears
        // only for signed-in users who own the video or wrote the comment.
        if (AppPreferences.getInstance().isLoggedIn()) {
            // only the video owner or the comment author may delete
            if (replyTarget != null && !TextUtils.isEmpty(replyTarget.comment_id)
                    && (AppPreferences.isCurrentUser(videoInfo.mUserinfo)
                    || AppPreferences.getInstance().getUserId().equals(replyTarget.user_id))) {
                options.add(new MenuOption(R.string.base_video_comment_detail_blocklist, com.talriza.chat.net.R.color.cl22));
            }
        }
        options.add(new MenuOption(com.talriza.chat.net.R.string.cancel, com.talriza.chat.net.R.color.cl34));
        MenuDialog menuDialog = new MenuDialog(getActivity(), options, replyToName);
        menuDialog.setItemListener(this);
        menuDialog.show();
    }

    /**
     * Nothing happens without a video or an activity, or while the sheet is already open. A
     * different video drops the previous reply target.
     */
    private void showBottomSheet() {
        if (videoInfo == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (isSheetShowing()) {
            return;
        }
        if (!sameVideo) {
            clearReplyTarget();
        }
        // A fresh dialog and a fresh set of views are bound on every opening. The reset to list
        // mode and lastCreatedTime 0 make the first page replace anything shown before.
        createBottomSheet();
        bindBottomSheetViews(commentDialog);

        commentList.setVisibility(View.VISIBLE);
        replyPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        refreshCommentCount(false);
        inReplyMode = false;
        lastCreatedTime = 0;
        // For the same video, text typed earlier keeps its send button active; for another video,
        // the text is cleared.
        if (sameVideo) {
            if (sendButton != null && inputEdit != null && inputEdit.getText() != null && inputEdit.getText().length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setEnabled(true);
            }
        } else {
            if (inputEdit != null && inputEdit.getText() != null && inputEdit.getText().length() > 0) {
                inputEdit.setText("");
            }
        }
        if (commentList != null) {
            commentList.setLoadingViewEnable(true);
        }
        // The first page is requested with the sticky cursor and time 0, and the panel is then
        // marked open with state 1.
        requestComments("",true,lastCreatedTime);
        if (presenter != null) presenter.postPanelState(1);

        if (commentDialog != null) {
            // The lifecycle is raised to RESUMED before the dialog shows, so onLoopRetry's resumed
            // check passes and observers bound to this helper become active.
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            commentDialog.show();
        }
    }

    // show the comment sheet for the event's video
    private void onShowCommentEvent(ObjectInfo info) {
        // Logs the event, then keeps its video. An event without a video leaves the sheet closed.
        Logger.INSTANCE.info("CommentDialogHelper", "showComment info = " + info.toString());
        if(updateVideoState(info)){
            return;
        }
        showBottomSheet();
    }

    /**
     * While a dialog is showing it is reused. Otherwise a new one is built, which replaces
     * replyEdit, dialogSendButton and dialogCountText with new views.
     */
    private void showReplyDialog() {
        if (replyDialog != null && replyDialog.isShowing()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        replyDialog = new BottomSheetDialog(getActivity(), R.style.base_buttom_dialog);
        replyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.comment_util_popup_layout_edit_text, null);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        replyDialog.setContentView(dialogContent, params);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Window window = replyDialog.getWindow();
        if(window != null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The window is stretched to the full display width and pinned to the bottom.
            layoutParams.width = wm.getDefaultDisplay().getWidth();
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(com.talriza.chat.net.R.style.bottom_dialog_animation);
        }
        dialogCountText = dialogContent.findViewById(R.id.input_count);
        dialogSendButton = dialogContent.findViewById(R.id.comment_send);
        dialogSendButton.setEnabled(false);
        dialogCountText.setVisibility(View.GONE);
        dialogSendButton.setOnClickListener(this);

        replyEdit = dialogContent.findViewById(R.id.edit_input);
        // The text colour is set only when the comment sheet is not open behind the dialog.
        if (commentDialog == null || !commentDialog.isShowing()) {
            replyEdit.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl32));
        }

        // observe keyboard change event
        KeyboardHeightObserver.register(getActivity(), new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // The keyboard is up, so the layout-driven retries in tryShowKeyboard stop.
                hintRetryCount = -1;
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // When the keyboard closes with an empty main input, the reply target is dropped
                // and the main hint reset. The height is reported to the presenter and the input
                // dialog closes as well.
                if (inputEdit != null && TextUtils.isEmpty(inputEdit.getText())) {
                    countText.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                    replyToUserId = "";
                    replyToName = "";
                    replyToIconUrl = "";
                    replyTarget = null;
                    inputEdit.setHint(R.string.base_comment);
                }
                if (presenter != null) {
                    presenter.reportKeyboardHeight(keyboardHeight, type);
                }
                if (replyDialog.isShowing()) {
                    replyDialog.dismiss();
                }
            }
        });

        // Typing is capped at 200 characters, the same limit the counters count down from.
        replyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // a single newline was typed
                if (count == 1 && "\n".equals(s.toString().substring(start, start + count))) {
                    // the text is only the newline: strip it
                    if ("\n".equals(s.toString())) {
                        String beDeletedText = s.toString();
                        beDeletedText = beDeletedText.replace("\n", "");

                        // Preserve cursor position
                        int currentCursorPosition = replyEdit.getSelectionStart();

                        pendingText = beDeletedText;

                        replyEdit.setText(pendingText);

                        // Restore cursor
                        if (currentCursorPosition > 0) {
                            replyEdit.setSelection(currentCursorPosition - 1);
                        }
                    } else {
                        // Enter pressed: submit
                        String text = replyEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            if (NetworkUtils2.isNetworkAvailable(getContext())) {
                                if (!AppPreferences.getInstance().isLoggedIn()) {
                                    showDialog("video_commit_post");
                                    return;
                                } else {
                                    // Unlike submitComment, this path updates lastSubmitTime only
                                    // after the network and login checks pass, so offline or
                                    // signed-out presses do not start the 5-second window.
                                    long now = System.currentTimeMillis();
                                    if (now - lastSubmitTime > 1000 * 5) {
                                        lastSubmitTime = now;
                                        if (replyTarget != null) {
                                            String parentCommentId = !TextUtils.isEmpty(replyTarget.parent_id) ? replyTarget.parent_id : replyTarget.comment_id;
                                            presenter.reportPlayback(videoInfo.vid,
                                                    parentCommentId,
                                                    replyToUserId,
                                                    replyToName,
                                                    text);
                                        } else {
                                            String parentCommentId;
                                            // With no target in reply mode, the selected comment
                                            // supplies the root id and the replied-to user.
                                            if (inReplyMode && selectedComment != null) {
                                                // submit: parent_id -> rootCommentID
                                                // submit: comment_id -> targetCommentID
                                                parentCommentId = !TextUtils.isEmpty(selectedComment.parent_id) ? selectedComment.parent_id : selectedComment.comment_id;
                                                String targetCommentID = selectedComment.user_id;
                                                String targetCommentUserName = selectedComment.name;
                                                presenter.reportPlayback(videoInfo.vid,
                                                        parentCommentId,
                                                        targetCommentID,
                                                        targetCommentUserName,
                                                        text);
                                            } else {
                                                presenter.reportPlayback(videoInfo.vid,
                                                        "",
                                                        "",
                                                        "",
                                                        text);
                                            }
                                        }
                                        if (dialogSendButton != null) {
                                            dialogSendButton.setEnabled(false);
                                            dialogSendButton.setVisibility(View.GONE);
                                        }
                                        if (dialogCountText != null) {
                                            dialogCountText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        showToast(R.string.base_video_comment_detail_wait_tip);
                                    }
                                }
                            } else {
                                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button and counter show only while non-blank text exists. A
                // whitespace-only entry hides them both.
                if (s.length() < 1) {
                    dialogSendButton.setEnabled(false);
                    dialogSendButton.setVisibility(View.GONE);
                    dialogCountText.setVisibility(View.GONE);
                } else {
                    if (dialogCountText.getVisibility() != View.VISIBLE) {
                        dialogCountText.setVisibility(View.VISIBLE);
                    }
                    if (dialogSendButton.getVisibility() != View.VISIBLE) {
                        dialogSendButton.setVisibility(View.VISIBLE);
                    }
                    if (s.toString().trim().length() > 0) {
                        dialogSendButton.setEnabled(true);
                        dialogSendButton.setVisibility(View.VISIBLE);
                        dialogCountText.setVisibility(View.VISIBLE);
                    } else {
                        dialogSendButton.setEnabled(false);
                        dialogSendButton.setVisibility(View.GONE);
                        dialogCountText.setVisibility(View.GONE);
                    }
                }
                dialogCountText.setText(String.valueOf(200 - s.length()));
                // Text is mirrored into inputEdit, so submitComment, which reads inputEdit first,
                // and onCommentAdded see what was typed here. The trimmed text is also posted to
                // the presenter for this position.
                if (inputEdit != null) {
                    if (!inputEdit.getText().equals(s)) {
                        inputEdit.setText(s);
                    }
                }

                if (presenter != null) {
                    presenter.postInputText(s.toString().trim(), type);
                }
            }
        });

        // The event's draft is prefilled with the cursor at its end, and any error while placing
        // the cursor is only reported.
        if (!TextUtils.isEmpty(draftText)) {
            String tmp = draftText;
            replyEdit.setText(tmp);
            try {
                // set cursor to end
                replyEdit.setSelection(tmp.length());
            } catch (Exception ex) {
                LogUtils.reportThrowable(ex);
            }
        }

        // Every layout pass calls tryShowKeyboard, 120 ms later above Android 10, and the attempts
        // stop once hintRetryCount leaves the range 0 to 9.
        replyEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    // above Android 10 the keyboard is requested after a short delay
                    replyEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryShowKeyboard();
                        }
                    }, 120);
                } else {
                    tryShowKeyboard();
                }
            }
        });
        // try to show keyboard
        hintRetryCount = 0;
        if (replyEdit != null) {
            replyEdit.requestFocus();
        }
        replyDialog.show();
    }

    private void onReplyEvent(ObjectInfo info){
        if(updateVideoState(info)){
            return;
        }

        // show reply dialog
        showReplyDialog();
    }

    /**
     * Each failed showSoftInput raises the count. Three failures leave it at 3, and a success sets
     * -1. After 10 failures it stays at 10 and no more attempts are made. A missing context or
     * manager also stops the retries.
     */
    private void tryShowKeyboard() {
        // retried on each layout pass, at most 10 times, until the keyboard shows
        if (hintRetryCount >= 0 && hintRetryCount < 10) {
            if (getContext() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && replyEdit != null) {
                    if (inputMethodManager.showSoftInput(replyEdit, 0)) {
                        hintRetryCount = -1;
                    } else {
                        hintRetryCount++;
                    }
                } else {
                    hintRetryCount = -1;
                }

            } else {
                hintRetryCount = -1;
            }
        }
    }

    /**
     * The pin menu option calls this with true, which sends pin value 1, and unpin calls it with
     * false, which sends 0. Each gets its own title text.
     */
    private void showDeleteDialog(boolean isPin) {
        int pin = 0;
        String txt;
        if (isPin) {
            pin = 1;
            txt = getResString(R.string.delete_comment_tip);
        } else {
            pin = 0;
            txt = getResString(R.string.unpin_comment_tip);
        }
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
            // Signed-out users, or a missing target or comment id, get the login prompt and the
            // target is cleared.
            if (!AppPreferences.getInstance().isLoggedIn()
                    || replyTarget == null || TextUtils.isEmpty(replyTarget.comment_id)) {
                showDialog("");
                clearReplyTarget();
            } else {
                Activity context = getActivity();
                // The dialog is shown on the root parent activity, and only if that activity is
                // not finishing. PinConfirmListener runs the request on confirm.
                while (context != null && context.getParent() != null) {
                    context = context.getParent();
                }

                if (context != null && !context.isFinishing()) {
                    AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder();
                    AlertDialogBuilder.Builder alertDialog = builder.setTitle(txt)
                            .setNegativeText(context.getString(com.talriza.chat.net.R.string.cancel))
                            .setPositiveText(context.getString(com.talriza.chat.net.R.string._ok))
                            .setPositiveBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                            .setPositiveTextColor(ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.libui_sub_btn2_text_color_selector))
                            .setListener(new PinConfirmListener(this,pin,isPin));
                    alertDialog.build().showSafely(context, "delete_dialog");
                }
            }
        } else {
            showToast(R.string.base_category_network_error);
            clearReplyTarget();
        }
    }

    /**
     * reset loading view status
     *
     * @param show status
     */
    final void setLoadingVisible(boolean show) {
        // Package-visible for the pin classes. Both views are null-checked because they exist only
        // after the sheet is bound.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (loadingAnimView != null) {
            if (show) {
                loadingAnimView.playAnimation();
            } else {
                loadingAnimView.cancelAnimation();
            }
        }
    }

    private void hideRecycler(){
        commentList.setVisibility(View.GONE);
    }

    // hide reply panel
    private void hideReplyPanel() {
        // The main list is shown again before the panel animates out. The count refresh replaces
        // the reply title with the comment count.
        commentList.setVisibility(View.VISIBLE);
        replyPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        Animation animOut = AnimationUtils.loadAnimation(getContext(), com.talriza.chat.net.R.anim.base_anim_out);
        replyPanel.startAnimation(animOut);

        inReplyMode = false;
        refreshCommentCount(false);
    }


    /**
     * Stores the event's video and request state; returns true when the event carries no video.
     */
    private boolean updateVideoState(ObjectInfo info){
        if (info == null) {
            return false;
        }
        AfVideoInfo tmpVideo = null;
        if (info.data instanceof AfVideoInfo) {
            tmpVideo = (AfVideoInfo) info.data;
        }
        // sameVideo is true only when the event has the same position and the same vid as the
        // current video. It is computed before videoInfo and type are overwritten.
        sameVideo = type == info.position
                && videoInfo != null
                && tmpVideo != null
                && TextUtils.equals(tmpVideo.vid, videoInfo.vid);
        // draft text
        draftText = info.defInputTxt;
        videoInfo = tmpVideo;
        type = info.position;
        cursorId = info.stickyCommentId;
        // The saved request is reset, so a retry before the next request sends empty ids.
        requestVideoId = "";
        requestParentId = "";
        requestCursor = "";
        requestPageSize = 10;
        requestTime = 0;

        return videoInfo == null;
    }

    // clear reply target
    private void clearReplyTarget() {
        // All four reply fields are reset together, so the next submit is a top-level comment
        // unless reply mode supplies selectedComment.
        replyToUserId = "";
        replyToName = "";
        replyTarget = null;
        replyToIconUrl = "";
    }

    @Override
    public void onCommentLongPress(View view, String replyToUserId, String replyToName, String replyToUserIcon, AfCommentInfo commentInfo, String copyTxt, boolean isSource, boolean isPinned) {
        // The target and copy text are stored before the menu opens, because the menu's handlers
        // read them.
        this.replyToUserId = replyToUserId;
        this.replyToName = replyToName;
        this.replyToIconUrl = replyToUserIcon;
        this.copyText = copyTxt;
        this.replyTarget = commentInfo;
        showCommentMenu(isSource, isPinned);
    }

    // LoadingListener
    @Override
    public void onRefresh() {
        // An empty saved parent id means the last request was for the main list; otherwise it was
        // for the reply list. That list shows its loading view, the saved request is replayed and
        // the connectivity observer is removed.
        hideDefaultView();
        if (presenter != null && commentList != null) {
            if(TextUtils.isEmpty(requestParentId)){
                commentList.showLoadingView();
                commentAdapter.notifyDataSetChanged();
                commentWrapperAdapter.notifyDataSetChanged();
            }else {
                replyList.showLoadingView();
                replyAdapter.notifyDataSetChanged();
                replyWrapperAdapter.notifyDataSetChanged();
            }
            presenter.reportEvent(requestVideoId, requestParentId, requestCursor, requestPageSize, requestTime);
        }
        ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData()
                .removeObservers(this);
    }

    @Override
    public void onLoadMore() {

        // Each mode pages with its own key. When nothing is left, only the spinner is ended, and
        // offline it ends with a toast.
        if(!inReplyMode){
            if (hasMoreComments) {
                if (NetworkUtils2.isNetworkAvailable(getContext())) {
                    requestComments("",false,lastCreatedTime);
                } else {
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                    commentList.completeLoadMore();
                }
            } else {
                this.commentList.completeLoadMore();
                if(replyList != null){
                    this.replyList.completeLoadMore();
                }
            }
        }else {
            if (hasMoreReplies) {
                if (NetworkUtils2.isNetworkAvailable(getContext())) {
                    requestComments(selectedComment.comment_id,false,replyLastCreatedTime);
                } else {
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                    this.replyList.completeLoadMore();
                }
            } else {
                this.replyList.completeLoadMore();
            }
        }

    }

    /**
     * Releasing closes the input dialog, clears image loads in the panel header, then dismisses
     * the sheet, which also destroys the helper's lifecycle.
     */
    public void release() {
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.dismiss();
        }
        if (headView != null && headView.getHeadView() != null) {
            GlideUtil.clear(headView.getHeadView());
        }
        if (investIcon != null) {
            GlideUtil.clear(investIcon);
        }
        dismissBottomSheet();
        ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData().removeObservers(this);
    }

    @Override
    public void onLikeChanged(boolean liked, String commentInfo) {
        // Likes need sign-in: a like sends 1 and an unlike sends 2.
        if (AppPreferences.getInstance().isLoggedIn()) {
            presenter.reportProgress(commentInfo, liked ? 1 : 2);
        } else {
            showDialog("video_commit_like");
        }

    }

    @Override
    public void onMenuItemSelected(MenuOption item) {
        // The branch is chosen by the string resource id of the option picked.
        switch (item.getTextRes()) {
            case com.talriza.chat.net.R.string.cancel:
                // cancel menu
                clearReplyTarget();
                break;
            case R.string.base_video_comment_detail_reply: {
                // check login status
                if (TextUtils.isEmpty(AppPreferences.getInstance().getLoginToken())) {
                    showDialog("video_commit_reply");
                } else {
                    // show reply dialog
                    showReplyDialog();
                    if (!TextUtils.isEmpty(replyToName)) {
                        replyEdit.setHint(getContext().getResources().getString(R.string.base_video_comment_detail_reply) + ":" + replyToName);
                        replyEdit.requestFocus();
                    } else if (!TextUtils.isEmpty(replyToUserId)) {
                        replyEdit.setHint(getContext().getResources().getString(R.string.base_video_comment_detail_reply) + ":" + replyToUserId);
                        replyEdit.requestFocus();
                    }
                }
                break;
            }
            case R.string.copy:{
                // With empty copy text nothing happens, and the target is kept.
                if(!TextUtils.isEmpty(copyText)){
                    ClipData data = ClipData.newPlainText("Simple test", copyText);
                    ClipboardManager manager = (ClipboardManager)
                            VshowApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (manager != null) manager.setPrimaryClip(data);
                    showToast(R.string.base_copied);
                    clearReplyTarget();
                }
                break;
            }
            case R.string.hide:{
                // call interface
                clearReplyTarget();
                presenter.clearSearch(videoInfo.vid);
                break;
            }
            case R.string.base_video_comment_detail_report: {
                // call interface
                clearReplyTarget();
                presenter.reportVideoAbuse(videoInfo.vid,1);
                break;
            }
            case R.string.clear_all:{
                clearReplyTarget();
                if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                } else {
                    if (!AppPreferences.getInstance().isLoggedIn()) {
                        showDialog("");
                    } else {
                        Activity context = getActivity();
                        while (context != null && context.getParent() != null) {
                            context = context.getParent();
                        }
                        if (context != null && !context.isFinishing()) {
                            new AlertDialog.Builder(context)
                                    .setMessage(R.string.base_comment_remove_confirm_prompt)
                                    .setPositiveButton(getResString(com.talriza.chat.net.R.string.ok), this::onClearAllConfirm)
                                    .setNegativeButton(getResString(com.talriza.chat.net.R.string.cancel),
                                            CommentDialogHelper::onCancelBtnClick)
                                    .show();
                        }
                    }
                }
               break;
            }
            case R.string.base_video_comment_detail_blocklist: {
                // check login status
                if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                    clearReplyTarget();
                } else {
                    // Signed-out users, or a missing target or comment id, get the login prompt.
                    // Otherwise a confirmation is shown whose onLeftClick sends the comment id to
                    // presenter.reportSearch.
                    if (!AppPreferences.getInstance().isLoggedIn()
                            || replyTarget == null || TextUtils.isEmpty(replyTarget.comment_id)) {
                        showDialog("");
                        clearReplyTarget();
                    } else {
                        Activity context = getActivity();
                        while (context != null && context.getParent() != null) {
                            context = context.getParent();
                        }

                        if (context != null && !context.isFinishing()) {
                            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder();
                            AlertDialogBuilder.Builder alertDialog = builder.setTitle(context.getString(R.string.base_comment_remove_confirm_prompt))
                                    .setNegativeText(context.getString(R.string.yes))
                                    .setPositiveText(context.getString(com.talriza.chat.net.R.string.no))
                                    .setPositiveBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                                    .setPositiveTextColor(ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.libui_sub_btn2_text_color_selector))
                                    .setListener(new DialogListener() {
                                        @Override
                                        public void onLeftClick() {
                                            if(replyTarget != null && !TextUtils.isEmpty(replyTarget.comment_id)){
                                                presenter.reportSearch(replyTarget.comment_id);
                                            }else {
                                                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                                                clearReplyTarget();
                                            }
                                        }

                                        @Override
                                        public void onRightClick() {
                                            // nothing to do
                                        }
                                    });

                            alertDialog.build().showSafely(context, "delete_dialog");
                        }
                    }
                }
                break;
            }
            case R.string.base_video_comment_detail_pin_tip:
                showDeleteDialog(true);
                break;
            case R.string.base_video_comment_detail_unpin_tip:
                showDeleteDialog(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks within 1000 ms of the previous click on the same view are dropped.
        if (AndroidUtils.isRepeatedClick(v, 1000)) {
            return;
        }
        switch (v.getId()) {
            case com.talriza.chat.net.R.id.iv_close:
                // Close and back run only after the click animation has ended.
                AnimUtils.animateClick(v, this::onCloseAnimEnd);
                break;
            case R.id.bottom_comment_wrapper:
            case R.id.edit_input:
                showReplyDialog();
                break;
            case R.id.comment_send:
                // check login status
                submitComment();
                break;
            case R.id.iv_back:
                AnimUtils.animateClick(v, this::onBackAnimEnd);
                break;
            default:
                break;
        }
    }

    /**
     * False before the first show and after any dismissal.
     */
    private boolean isSheetShowing() {
        return commentDialog != null
                && commentDialog.isShowing();
    }

    private void onCloseAnimEnd(View v, Animator anim) {
        dismissBottomSheet();
    }

    private void onBackAnimEnd(View v, Animator anim) {
        hideReplyPanel();
    }

    private static void onCancelBtnClick(DialogInterface dialog, int i) {
        // cancel
    }

    private void onClearAllConfirm(DialogInterface dialog, int which) {
       // Sends the open video's vid to presenter.reportLike.
       presenter.reportLike(videoInfo.vid);
    }

    // comment operation callback
    @Override
    public void onItemClick(CommentAdapter2.CommentViewHolder holder, String userId, String userName, String userIcon, AfCommentInfo commentInfo) {
        // Tapping a reply, a comment or a reply button only sets the target and opens the input
        // dialog; the submit happens later.
        setReplyTarget(userId, userName, userIcon, commentInfo);
    }

    @Override
    public void onCommentClick(View view, String userId, String userName, String userIcon, AfCommentInfo commentInfo, int position) {
        setReplyTarget(userId, userName, userIcon, commentInfo);
    }

    @Override
    public void onMoreRepliesClick(CommentAdapter.CommentViewHolder holder, AfCommentInfo commentInfo) {
        // Opens the reply panel for a comment that has more replies to load.
        if (commentInfo != null) {
            showReplyPanel(commentInfo);
        }
    }

    @Override
    public void onReplyClick(CommentAdapter.CommentViewHolder holder, String userId, String userName, String userIcon, AfCommentInfo commentInfo) {
        setReplyTarget(userId, userName, userIcon, commentInfo);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        // The same registry is handed to CommentAdapter and to connectivity observers, so all of
        // them stop when the sheet is dismissed.
        return lifecycleRegistry;
    }
}
