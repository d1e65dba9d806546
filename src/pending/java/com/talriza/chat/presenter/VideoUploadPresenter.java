/*
 * Relays upload events from an UploadRepository to a video-upload view. Progress updates are
 * thinned out through the shared uploadProgress field, which onUploadComplete and onUploadFailed
 * reset to 0 for the next upload. Upload errors, completions, failures and thinned progress reach
 * the view only while it is attached, and the other callbacks are ignored.
 */
package com.talriza.chat.presenter;

import android.app.Activity;

import com.talriza.chat.model.UploadDataSource;
import com.talriza.chat.model.UploadRepository;
import com.talriza.chat.ui.view.VideoUploadView;
import com.talriza.chat.ui.activity.home.bean.AfNotificationInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoUploadPresenter extends BasePresenter<VideoUploadView> {

    /**
     * Holds the last progress value forwarded to the view; it is 0 before any update for the
     * current upload.
     */
    private int uploadProgress = 0;
    private Activity activity;

    private UploadRepository uploader = new UploadRepository(new UploadDataSource.UploadCallback() {
        @Override
        public void onVideoListLoaded(ArrayList<Object> videoList) {

        }

        @Override
        public void onNotificationsLoaded(List<AfNotificationInfo> videoList) {

        }

        @Override
        public void onUploadError(int code, String msg, Object videoInfo) {
            if(isViewAttached()) {
                // videoInfo must be an AfUploadVideoInfo or null, or the cast throws
                // ClassCastException.
                getView().onUploadError(code, msg, (AfUploadVideoInfo) videoInfo);
            }
        }

        @Override
        public void onError(int code, String msg) {

        }

        @Override
        public void onUploadComplete(Object videoInfo) {
            // Resetting here stops the next upload's early progress from being compared against
            // this finished upload's last value.
            uploadProgress = 0;
            if (isViewAttached()) {
                getView().onUploadComplete((AfUploadVideoInfo) videoInfo);
            }
        }

        @Override
        public void onUploadFailed(Object error, String videoId) {
            uploadProgress = 0;
            if (isViewAttached()) {
                getView().onUploadFailed((AfUploadVideoInfo) error, videoId);
            }
        }

        @Override
        public void onCountChanged(int code, int total) {

        }

        @Override
        public void onProgress(int progress, Object videoInfo) {
            // Only forward progress once it has advanced by at least 10 since the last update
            if (progress - uploadProgress >= 10 ) {
                // Example: starting from 0, a progress of 7 is skipped, 12 is forwarded and
                // stored, then 20 is skipped and 22 is forwarded. The stored value advances even
                // when no view is attached.
                uploadProgress = progress;

                if(isViewAttached()) {
                    getView().onProgress(progress, (AfUploadVideoInfo) videoInfo);
                }
            }
        }
    });

    public VideoUploadPresenter() {
    }

    public VideoUploadPresenter(Activity activity) {
        this();
        this.activity = activity;
    }

}
