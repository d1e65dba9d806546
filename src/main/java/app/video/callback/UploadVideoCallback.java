/*
 * Callback with three outcome methods for a video upload (success, failure and cancellation), each
 * receiving the AfUploadVideoInfo concerned.
 */
package app.video.callback;

import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

public interface UploadVideoCallback {

    /**
     * 上传成功
     */
    void onUploadSuccess(AfUploadVideoInfo info);

    /**
     * 上传失败
     */
    void onUploadFailed(AfUploadVideoInfo info);

    /**
     * 上传取消
     */
    void onUploadCancelled(AfUploadVideoInfo info);
}
