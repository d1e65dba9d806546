/*
 * Shows a full-width sharing sheet pinned to the bottom of the screen and hands its share data to
 * ShareVideoMentor for WhatsApp, Facebook, link copying, or a cover download that is then shared
 * to Instagram. onCreate reads the arguments written by newInstance into shareData and resultCode,
 * and every later step reads those two fields. For the three link targets, a tap first plays a
 * click animation. fetchShortUrlAndShare then asks the server for a short URL, and shareToTarget
 * uses the long URL if that fails. Outcomes go through finishWithResult, which closes the sheet
 * and reports -1, 0 or 1 to the listener.
 */
package com.talriza.chat.ui.share;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.SimpleResponse;
import com.talriza.chat.utils.AnimUtils;

import java.io.File;

import app.base.page.BaseDialogFragment;
import app.util2.AndroidUtils;
import dialog.DownloadProgressDialog;
import json.JsonUtils;

public class ShareTargetFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Holds the request code from the arguments, not a share outcome. It is passed to the target
     * apps as their request code and handed back unchanged to the listener.
     */
    private int resultCode = 0;
    private ShareDataBase shareData = null;

    /**
     * Stays null unless setResultListener is called. While it is null, finishWithResult still
     * dismisses the sheet but no outcome is reported.
     */
    private ShareResultListener resultListener = null;

    /**
     * Returns null instead of a fragment when shareDesJS is null or empty, so callers must check
     * before showing it. The keys written here are the ones onCreate reads back.
     */
    public static ShareTargetFragment newInstance(String shareDesJS, int requestCode){
        if (TextUtils.isEmpty(shareDesJS)){
            LogUtils.error("share data is null");
            return null;
        }

        ShareTargetFragment f = new ShareTargetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("request_share_json_data", shareDesJS);
        bundle.putInt("request_share_target_result_code", requestCode);
        f.setArguments(bundle);
        return f;
    }

    public interface ShareResultListener{
        /**
         * handle share result.
         * @param resultCode request code for target app.
         * @param shareResult share result: -1 success, 0 cancelled, 1 failed.
         */
        public void handleShareResult(int resultCode, int shareResult);
    }

    public void setResultListener(ShareResultListener listener) {
        resultListener = listener;
    }

    /**
     * If the JSON under "request_share_json_data" yields null, shareData is rebuilt from the
     * separate "request_share_*" extras, and any of those may be absent and stay null. Without
     * getArguments(), shareData stays null and resultCode stays 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for the transparent
        // full-screen theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog_Background_Transparent);

        if (getArguments() != null){
            String shareDesJS = getArguments().getString("request_share_json_data");
            shareData = JsonUtils.fromJson(shareDesJS, ShareDataBase.class);

            if (shareData == null){
                shareData = new ShareDataBase();
                shareData.setDescription(getArguments().getString("request_share_desc"));
                shareData.setPictureUrl(getArguments().getString("request_share_cover"));
                shareData.setShareUrl(getArguments().getString("request_share_url"));
                shareData.setTitle(getArguments().getString("request_share_title"));
            }

            resultCode = getArguments().getInt("request_share_target_result_code");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_target_layout, container, false);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        view.findViewById(R.id.share_whatApps).setOnClickListener(this);
        view.findViewById(R.id.share_facebook).setOnClickListener(this);
        view.findViewById(R.id.share_download).setOnClickListener(this);
        view.findViewById(R.id.share_link).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadDialog != null){
            downloadDialog.dismissDialog(true);
            downloadDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only after super.onStart, so its attributes are changed here
        // rather than in onCreateView.
        Window window = getDialog().getWindow();
        if(window == null) return;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);

        // Making the window as wide as the screen, together with bottom gravity, turns the dialog
        // into a bottom sheet. A dim amount of 0.7 darkens the content behind it.
        layoutParams.width = AndroidUtils.getScreenWidth(getContext());
        layoutParams.dimAmount = 0.7f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.share_whatApps:
                // The share call is deferred to the animation's end callback, so the target app
                // opens only after the click feedback has played.
                AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.AnimationEndCallback() {
                    @Override
                    public void animationEnd(View view, Animator animator) {
                        shareWhatsApp(view, animator);
                    }
                });

                break;
            case R.id.share_facebook:
                AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.AnimationEndCallback() {
                    @Override
                    public void animationEnd(View view, Animator animator) {
                        shareFacebook(view, animator);
                    }
                });
                break;
            case R.id.share_link:
                AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.AnimationEndCallback() {
                    @Override
                    public void animationEnd(View view, Animator animator) {
                        copyLink(view, animator);
                    }
                });
                break;
            case R.id.share_download:
                // The download button skips the animation and passes the cover picture URL, which
                // is the file later shared to Instagram.
                downloadVideo(shareData.getPictureUrl());
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged here. Outcomes reach the listener through finishWithResult,
        // not through this method.
        LogUtils.info("ShareTargetFragment handle requestCode=" + requestCode +
                ", requestCode=" + resultCode);
    }

    private void shareFacebook(View view, Animator animator){
        // The shared code 1 is mapped to Facebook in shareToTarget. WhatsApp uses 4 and link
        // copying uses 2.
        fetchShortUrlAndShare(1);
    }

    private void shareWhatsApp(View view, Animator animator){
        fetchShortUrlAndShare(4);
    }

    private void copyLink(View view, Animator animator){
        fetchShortUrlAndShare(2);
    }

    public void downloadVideo(String coverUrl) {
        // Callback order: onTaskStart shows the progress dialog, onProgress updates it, and either
        // onComplete or onErrorCode closes it.
        FileDownloadManager.getInstance().download(coverUrl, new DownloadListener() {
            @Override
            public void onProgress(long total, long current, long speed) {
                if (downloadDialog != null) {
                    downloadDialog.setProgress((int) current);
                }
            }

            @Override
            public void onComplete(File file) {
                LogUtils.info("FileDownloadManager done");
                if (downloadDialog != null){
                    downloadDialog.dismissDialog(true);
                    downloadDialog = null;
                }

                // When getContext() is null, nothing is shared and the listener is not called.
                if (getContext() == null) return;
                // result is true once the Instagram intent has been started, so it maps to -1
                // (success); false maps to 1 (failed).
                boolean result = ShareVideoMentor.getInstance().shareImageToInstagram(
                        getActivity(), shareData.getTitle(), file, resultCode);
                finishWithResult(result ? -1 : 1);
            }

            @Override
            public void onErrorCode(int error) {
                LogUtils.info("FileDownloadManager error " + error);
                // Error 5 shows the save-failure message. Every other code shows the
                // network-unavailable message.
                if (error == 5){
                    showToast(R.string.base_share_save_fail);
                }else if(error == 4){
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                }else{
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                }

                // After an error, only the progress dialog is closed. The sheet stays open and the
                // listener gets no outcome, so the user can pick another target.
                if (downloadDialog != null){
                    downloadDialog.dismissDialog(true);
                    downloadDialog = null;
                }
            }

            @Override
            public void onTaskStart(AsyncTask task) {
                // Closing any earlier progress dialog first keeps only one on screen when
                // downloads start again.
                if (downloadDialog != null){
                    downloadDialog.dismissDialog(true);
                    downloadDialog = null;
                }

                downloadDialog = new DownloadProgressDialog();
                Bundle b = new Bundle();
                b.putString("video_cover_url", coverUrl);
                downloadDialog.setArguments(b);
                // Hands the running AsyncTask to the progress dialog along with the cover URL.
                downloadDialog.setTask(task);
                downloadDialog.show(getFragmentManager(), "DownloadProgressDialog");
            }
        });
    }

    /**
     * Shared by the download callbacks and onDestroy. It is reset to null each time the dialog is
     * closed, so no path closes it twice.
     */
    DownloadProgressDialog downloadDialog = null;

    /**
     * dismissAllowingStateLoss() is called before the listener, which receives the request code from newInstance with
     * -1, 0 or 1.
     */
    private void finishWithResult(int shareResult){
        dismissAllowingStateLoss();
        if (resultListener != null) {
            resultListener.handleShareResult(resultCode, shareResult);
        }
    }

    private void fetchShortUrlAndShare(final int shareType){
        // Without share data the tap does nothing and the sheet stays open.
        if (shareData == null) return;

        UseOkHttp http = new UseOkHttp();
        // Each target has its own long URL, selected by the same code that later picks the branch
        // in shareToTarget.
        final String longUrl = shareData.getShareUrl(shareType);

        http.getShortShareUrl(longUrl, shareType, (int closeType, int code, String reason, Object content, Object tag) -> {
            // Code 0 with a parsed non-null data string means the server returned a short URL. In
            // every other case the share still goes ahead with longUrl, so a failing shortener
            // never blocks sharing.
            if (code == 0){
                SimpleResponse<String> resp = SimpleResponse.fromJson((String) content, String.class);
                if (resp != null && resp.getData() != null){
                    shareToTarget(shareType, resp.getData());
                    return;
                }
            }

            shareToTarget(shareType, longUrl);
        });
    }


    // share targets: 1 Facebook, 2 copy link, 4 WhatsApp
    private void shareToTarget(int shareTarget, String shareUrl){
        // Both guards return silently. If the fragment was detached while the short URL was being
        // fetched, nothing is shared or reported.
        if (shareData == null) return;
        if (getContext() == null) return;

        switch (shareTarget){
            case 4:{
                boolean p = ShareVideoMentor.getInstance().shareTextToWhatsApp(getActivity(),
                        shareUrl, shareData.getTitle(), resultCode);
                // The statistics labels are "2" for WhatsApp, "1" for Facebook and "4" for copying
                // a link. They differ from the share codes, and each report carries the long URL
                // rather than the short one.
                StatisticsManager.reportSimpleItem(100064, "2",
                        shareData.getShareUrl(4));
                // p is true once WhatsApp is found installed, so -1 here means only that the share
                // was handed off.
                finishWithResult(p ? -1 : 1);
            }
            break;
            case 1:{

                // Passing this fragment attaches the Facebook dialog to it, and the callback below
                // reports the outcome once the user finishes in the dialog.
                boolean p = ShareVideoMentor.getInstance().shareLinkToFacebook(ShareTargetFragment.this,
                        shareData.getTitle(), shareData.getDescription(), shareData.getPictureUrl(),
                        shareUrl, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        finishWithResult(-1);
                    }

                    @Override
                    public void onCancel() {
                        finishWithResult(0);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        showToast(R.string.base_share_fail);
                        finishWithResult(1);
                    }
                });
                StatisticsManager.reportSimpleItem(100064, "1",
                        shareData.getShareUrl(1));
                // p is true as soon as the dialog has been shown, so the sheet closes and -1 is
                // reported right after show. The callback above can report again later.
                finishWithResult(p ? -1 : 1);
            }
            break;
            case 2:{
                // Copy link has no outcome to report, so dismissAllowingStateLoss() is called directly instead of
                // finishWithResult.
                ShareVideoMentor.getInstance().copyToClipboard(getContext(), shareUrl);
                showToast(R.string.base_share_copy_link_toast);
                StatisticsManager.reportSimpleItem(100064, "4",
                        shareData.getShareUrl(2));
                dismissAllowingStateLoss();
            }
            break;
        }
    }
}
