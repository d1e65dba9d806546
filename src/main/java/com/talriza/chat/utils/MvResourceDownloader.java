/*
 * Downloads an MV's material archive through ResourceDownloader, unzips it into a per-item folder,
 * records a statistics event for each outcome and mirrors progress on a bound progress bar.
 * Downloader callbacks post their view work to a main-looper Handler made on first use. Progress
 * and task-start are also passed straight to the caller's listener on the callback's own thread.
 * Failures reach the caller through onErrorCode, never through onError.
 */
package com.talriza.chat.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.rentevo.mvlibrary.utils.MediaFileUtils;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.DownloadRequest;
import com.talriza.chat.data.ResourceDownloader;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.UseOkHttp;
import com.tn.lib.view.YuanProgressBar;

import java.io.File;

/**
 * 用来下载Mv资源，并显示下载进度。
 */
public class MvResourceDownloader {

    private YuanProgressBar progressBar;
    private Handler handler;
    private MvDetailInfo mvDetail;

    /**
     * delay_time is the elapsed-realtime span since startTime, so changes to the wall clock do not
     * affect it.
     */
    private void reportDownloadEvent(long startTime, String type, String itemId, String reason) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100079);
        event.item_id = itemId;
        event.item_type = type;
        event.extra_1 = reason;
        event.delay_time = SystemClock.elapsedRealtime() - startTime;
        StatisticsManager.getInstance().sendOrQueue(event, true);
    }

    /**
     * A null progress changes only visibility. Values above 99 are clamped, so the bar never reads
     * 100%: finishDownload's updateProgress(100, false) sets 99% and then hides the bar.
     */
    private void updateProgress(Integer progress, boolean isVisible) {
        if (progressBar != null) {
            if (progress != null) {
                if (progress > 99) {
                    progress = 99;
                }
                progressBar.setProgress(progress);
                progressBar.setText(progress + "%");
            }
            boolean isHidden = progressBar.getVisibility() != View.VISIBLE;
            if (isVisible) {
                if (isHidden) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Detaches the bar so later updates are ignored; a running download still completes and calls
     * its listener.
     */
    public void reset() {
        this.progressBar = null;
        this.mvDetail = null;
    }

    public void bind(MvDetailInfo detail, YuanProgressBar progressBar) {
        if (mvDetail == null || mvDetail != detail) {
            mvDetail = detail;
        }
        if (this.progressBar == null || this.progressBar != progressBar) {
            this.progressBar = progressBar;
        }
    }

    public void download(MvDetailInfo detail, DownloadListener listener) {
        DownloadRequest request = new DownloadRequest(detail.getMaterial_url());

        request.useCache = true;
        request.resume = true;
        request.allowMobile = true;
        request.retryOnFail = true;
        // Material types above 3 are flagged as large files.
        request.largeFile = detail.getType() > 3;
        request.md5 = detail.getMd5();

        //创建文件夹，以md5来命名
        File mvResDir = new File(MediaFileUtils.getStorageDir(VshowApplication.getInstance(), false), "mvres");
        if (!mvResDir.exists()) {
            mvResDir.mkdirs();
        }
        // Without an md5, the folder is named by UseOkHttp.getStringMD5 of the material URL, so
        // the same URL always unzips to the same folder.
        File typeDir = new File(mvResDir, detail.getMd5()==null ? UseOkHttp.getStringMD5(detail.getMaterial_url()) : detail.getMd5());
        if (!typeDir.exists()) {
            typeDir.mkdirs();
        }
        request.unzipDir = typeDir.getAbsolutePath();
        request.unzip = true;

        // Taken before the request, so every reported delay covers the whole download.
        long startTime = SystemClock.elapsedRealtime();
        ResourceDownloader.getInstance().requestDownload(request, new DownloadListener() {
            @Override
            public void onError(int code, String message) {
                // Reported on the callback thread before the view work is posted; code 0 is logged
                // with type "2", any other code with "1".
                reportDownloadEvent(startTime, code == 0 ? "2" : "1", detail.getMv_id(), message);
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.post(() -> failDownload(listener, code));
            }

            @Override
            public void onProgress(long totalSize, long currentSize, long speed) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                // The bar gets currentSize cast to int and shows it with a % sign, while the
                // caller's listener gets the raw values.
                handler.post(() -> showProgress(currentSize));
                if (listener != null) {
                    listener.onProgress(totalSize, currentSize, speed);
                }
            }

            @Override
            public void onTaskStart(AsyncTask task) {
                if (listener != null) {
                    listener.onTaskStart(task);
                }
            }

            @Override
            public void onComplete(File resFile) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.post(() -> finishDownload(resFile, listener, startTime, detail));
            }

            private void failDownload(DownloadListener listener, int code) {
                hideProgress();
                if (listener != null) {
                    listener.onErrorCode(code);
                }
            }

            private void showProgress(long currentSize) {
                updateProgress((int)currentSize, true);
            }

            private void finishDownload(File resFile, DownloadListener listener, long startTime, MvDetailInfo detail) {
                // A completion without a file counts as a failure: the bar is hidden, the caller
                // gets code -1 and a failure event is sent.
                if (resFile == null) {
                    hideProgress();
                    if (listener != null) {
                        listener.onErrorCode(-1);
                    }
                    reportDownloadEvent(startTime, "1", detail.getMv_id(), "file is null.");
                    return;
                }
                reportDownloadEvent(startTime, "0", detail.getMv_id(), "success");
                // Tells the auto-clean manager about the new MV resource path before the caller is
                // notified.
                VsAutoCleanManager.Companion.getInstance().getResource().onMvPathChanged(true, resFile.getAbsolutePath());

                updateProgress(100, false);
                if (listener != null) {
                    listener.onComplete(resFile);
                }
            }
        });
    }

    /**
     * Hides the bar and keeps its last value.
     */
    private void hideProgress() {
        updateProgress(null, false);
    }
}
