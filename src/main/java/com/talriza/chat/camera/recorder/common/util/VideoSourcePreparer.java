/*
 * Prepares a video source while driving a ProgressView. bind stores the view, lifecycle and
 * listener, then loadSource either downloads an "http" source through FileDownloadManager or hands
 * a local path straight to VideoPreloader. A finished download is also handed to the preloader.
 * Both paths report into internalListener, which updates the view, forwards each event to the
 * caller's listener, and calls stopProcessing on success or error. Until the preloader's onStart
 * fires, its progress i is mapped to 80 + 0.2·i, e.g. 50 becomes 90. After onStart it passes
 * through unchanged.
 */
package com.talriza.chat.camera.recorder.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.talriza.chat.R;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;

import java.io.File;

import app.util2.ToastUtils2;

import app.storage2.PvLogParams;
import app.storage2.VideoPreloader;

import ui.publish.ProgressView;

/**
 * 网络地址的视频先下载，本地文件直接交给 VideoPreloader 处理，
 * 并在 ProgressView 上显示进度
 */
public class VideoSourcePreparer {

    private VideoPreloader videoProcessor;

    private Context context;

    private ProgressListener listener;

    private ProgressListener internalListener;

    private ProgressView progressView;

    private Lifecycle lifecycle;

    public VideoSourcePreparer(Context context) {

        this.context=context;

        this.internalListener=new ProgressListener() {

            @Override
            public void onProgress(float v) {

                // A progress of 99 is shown as 100 so the bar appears full. Other values are
                // truncated, e.g. 98.9 shows 98.
                if (((int) v) == 99) {
                    progressView.setProgress(100);
                } else {
                    progressView.setProgress((int) v);
                }
                if (listener!=null){
                    listener.onProgress(v);
                }
            }

            @Override
            public void onError(int i) {

                if (listener!=null){
                    listener.onError(i);
                }

                // Runs after the caller's onError, then hides the view. Every callback here
                // dereferences progressView, so bind must have run first.
                stopProcessing();
                progressView.hide();


                // Code 5 suppresses the toast. Every other code, including -77 for an empty
                // source, shows the play-error message.
                if (i!= 5){
                    ToastUtils2.getInstance().showToastWithLifecycle(lifecycle, VideoSourcePreparer.this.context, R.string.community_play_error);
                }

            }

            // Empty: the cancel button reaches the caller through onCancelClicked instead.
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(String path) {
                progressView.hide();
                if (listener!=null){
                    listener.onSuccess(path);
                }
                stopProcessing();
            }

            @Override
            public void onStart() {
                progressView.show();

                if (listener!=null){
                    listener.onStart();
                }
            }
        };
        PvLogParams.StringRes callback = new PvLogParams.StringRes() {

            boolean isDownload;

            @Override
            public void onProgress(int i) {
                if (!isDownload){//对于非下载则
                    internalListener.onProgress(80+20*(float) i /100);
                }else {
                    internalListener.onProgress((float) i);
                }
            }

            @Override
            public void onStart() {
                // From this point on, progress values are passed through unscaled.
                isDownload=true;
                internalListener.onStart();
                internalListener.onProgress(0);
            }

            @Override
            public void onError(Throwable throwable, int i) {
                internalListener.onError(i);
            }

            @Override
            public void onSuccess(String s) {
                internalListener.onSuccess(s);
            }
        };
        this.videoProcessor = new VideoPreloader(context, callback);
    }

    private void loadSource(String source) {

        // TextUtils.isEmpty also covers null. An empty source reports -77 and starts nothing.
        if (source == null || TextUtils.isEmpty(source)) {
            if (internalListener!=null){
                internalListener.onError(-77);
            }
            return;
        }

        // Any source starting with "http", "https" included, is downloaded first.
        if (source.startsWith("http")) {
            FileDownloadManager.getInstance().download(source, this.downloadCallback);
        }else {
            this.videoProcessor.prepareVideo(source,false);
        }
    }

    private DownloadListener downloadCallback= new DownloadListener() {

        boolean isStarted;

        @Override
        public void onProgress(long curSize, long totalSize, long speed) {
            if (internalListener!=null){
                internalListener.onProgress(totalSize*80F/100);
            }
        }

        @Override
        public void onComplete(File file) {
            if (internalListener!=null){
                // isStarted is true once onTaskStart has run and goes in as prepareVideo's second
                // argument, while local sources pass false.
                videoProcessor.prepareVideo(file.getAbsolutePath(),isStarted);
            }
        }

        @Override
        public void onErrorCode(int code) {
            if (internalListener!=null){
                internalListener.onError(code);
            }
        }

        @Override
        public void onTaskStart(AsyncTask task) {
            isStarted=true;
            if (internalListener!=null){
                internalListener.onStart();
                internalListener.onProgress(0);
            }
        }

    };


    /**
     * The context passed here replaces the constructor's context for toasts. Calling bind again
     * rebinds the view and starts another load.
     */
    public void bind(ProgressView progressView, Context context, Lifecycle lifecycle, String source, ProgressListener progressListener){

        this.context = context;
        this.lifecycle = lifecycle;
        this.listener=progressListener;
        this.progressView=progressView;
        this.progressView.setOnCancelClickListener((view)-> {
            onCancelClicked(view);
        });

        loadSource(source);

    }

    /**
     * Only notifies the caller. The download and the preloader keep running until the caller calls
     * release.
     */
    private void onCancelClicked(View view){
        if (listener!=null){
            listener.onCancel();}

    }

    public void stopProcessing(){
        if (this.videoProcessor !=null){
            this.videoProcessor.resume();
        }
    }

    /**
     * Hides the view, calls cancelAll on the shared FileDownloadManager instance, and stops the
     * preloader.
     */
    public void release() {
        if (this.progressView != null){
            progressView.hide();
        }
        FileDownloadManager.getInstance().cancelAll();
        if (this.videoProcessor != null){
            this.videoProcessor.stop();
        }

    }

    /**
     * Progress values arrive as percentages, and onError receives codes from the downloader, the
     * preloader or -77.
     */
    public interface ProgressListener{

        void onSuccess(String s);

        void onError(int i);

        void onCancel();

        void onStart();

        void onProgress(float v);
    }

}
