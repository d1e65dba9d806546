/*
 * Prepares duet material. It resolves a material video URL for a video id, gets a local copy of a
 * source video, and splits a local video into separate mp4 and aac files. No method returns its
 * result: each flow reports on its own LiveData. The progress stream carries both progress values
 * and negative error codes. loadVideoSource publishes a local path, which is the kind of input
 * prepareDuetMedia takes; prepareDuetMedia then publishes the mp4 and aac pair on getPairResult.
 */
package app.dialog4;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.hosts.HostUrls;
import app.retry.AppLoopViewModel;
import com.galviza.mobileffmpeg.util.Pair;
import com.galviza.lannetro.camera.utils.ReEncodeUtil;
import com.galviza.lannetro.media.utils.SDCardUtil;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.BaseResponse;
import com.talriza.chat.net.response.SimpleResponse;
import com.talriza.chat.utils.AccountManager;

import app.util2.FileUtils2;
import executor.AppExecutors;

import java.io.File;
import java.util.ArrayList;

public class DuetMaterialViewModel extends AppLoopViewModel {

    /**
     * Percent-style progress for loading and re-encoding. Negative values are failures: -77 means
     * an empty source, and download errors arrive as negative reasons from onErrorCode.
     */
    private MutableLiveData<Float> progress = new MutableLiveData<>();
    private MutableLiveData<String> localPath = new MutableLiveData<>();
    private MutableLiveData<Integer> intResult = new MutableLiveData<>();
    private MutableLiveData<Pair<String,String>> pairResult = new MutableLiveData<>();
    private MutableLiveData<BaseResponse> responseResult = new MutableLiveData<>();
    private MutableLiveData<DuetUrlBean> materialResult = new MutableLiveData<>();

    public DuetMaterialViewModel(Application application) {
        super(application);
    }

    /**
     * Runs on the executor thread started by requestMaterial. If AccountManager has a URL cached
     * for this video id, no request is made. Otherwise the server reply is cached under the same
     * id before it is posted, so later calls skip the network.
     */
    private void fetchMaterial(String videoId) {
        String duetUrl = AccountManager.getInstance().getDuetVideoUrl(videoId);
        if (!TextUtils.isEmpty(duetUrl)) {
            postResult(new DuetUrlBean(duetUrl), materialResult);
            return;
        }
        String url = HostUrls.Companion.getBaseUrl() + "lannetro/video/duet/material-video?video_id=" + videoId;
        HttpUtils.getInstance().get(url, new HttpUtils.HttpCallback(true) {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                BaseResponse response = new BaseResponse();
                response.setCode(code);
                response.setMsg(msg);

                // Failures go to responseResult and never to materialResult, so observers of
                // getMaterial only see a bean that holds a URL.
                postResult(response, responseResult);
            }

            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                SimpleResponse<DuetUrlBean> response = SimpleResponse.fromJson(body, DuetUrlBean.class);
                if (response.getCode() == 0) {
                    DuetUrlBean data = response.getData();
                    // A success code with no payload is turned into an error with code -99, so it
                    // reaches observers the same way as a server failure.
                    if (data == null) {
                        onError(-99, response.getMsg());
                        return;
                    }
                    AccountManager.getInstance().saveDuetUrl(videoId, data.getDuetMaterialVideoUrl());
                    postResult(data, materialResult);
                } else {
                    onError(response.getCode(), response.getMsg());
                }
            }
        }, HttpUtils.PRIORITY, false, false, null, false,
                0);
    }

    /**
     * Returns where the file now lives: the target path if the rename or copy worked, otherwise
     * oldPath unchanged.
     */
    private String moveToTarget(String oldPath, File target) {
        String newPath = oldPath;
        File src = new File(oldPath);
        if (!src.renameTo(target)) {
            // rename failed: fall back to copy, keep the old path if that fails too
            if (FileUtils2.copyFileOverwrite(src, target)) {
                newPath = target.getAbsolutePath();
                FileUtils2.deleteFileQuietly(src);
            }
        } else {
            newPath = target.getAbsolutePath();
        }
        return newPath;
    }

    public void prepareDuetMedia(Context context, String inFile) {
        // Failures call postValue(null) directly because postResult drops null results, and
        // observers would never hear of the failure.
        if (null == inFile || null == context) {
            pairResult.postValue(null);
            return;
        }
        File source = new File(inFile);
        if (!source.exists()) {
            pairResult.postValue(null);
            return;
        }
        // Naming outputs by the source file's MD5 maps the same input to the same mp4/aac pair,
        // which lets the existence check below reuse earlier output. The timestamp fallback still
        // gives a unique name, but that output can never be reused.
        String name = UseOkHttp.getFileMD5(source);
        if (TextUtils.isEmpty(name)) {
            name = "" + System.currentTimeMillis();
        }
        // Only the directory matters here. Appending a file name makes getParentFile return the
        // directory itself even if the returned path ends with a separator.
        String baseUrl = SDCardUtil.getDuetVideoPath(context);
        String fullUrl = baseUrl + ".mp4";
        final File localDir = new File(fullUrl).getParentFile();

        final File targetMp4 = new File(localDir, name + ".mp4");
        final File targetAudio = new File(localDir, name + ".aac");
        // Both files must exist for a cache hit; if only one is present, the input is re-encoded
        // and both targets are written again.
        if (targetMp4.exists() && targetAudio.exists()) {
            postResult(new Pair<>(targetMp4.getAbsolutePath(),targetAudio.getAbsolutePath()), pairResult);
            ArrayList<String> list = new ArrayList<>();
            list.add(inFile);
            list.add(targetMp4.getAbsolutePath());
            list.add(targetAudio.getAbsolutePath());
            // The input and both outputs are handed to the auto-clean manager in the same way as
            // on the freshly encoded path below.
            VsAutoCleanManager.Companion.getInstance().getContentVideo().scheduleDuetClean(0, list, false);
            return;
        }
        // 98 marks loading as done and encoding as started; 100 is posted only when encoding
        // succeeds.
        progress.postValue(98f);
        ReEncodeUtil.reEncodeVideo(context, inFile, new ReEncodeUtil.ReEncodeListener() {
            @Override
            public void onSuccess(String outputVideo, String outputAudio, long duration) {
                progress.postValue(100f);
                // If a move fails, the encoder's own output path is posted instead. That path lies
                // outside localDir, so the next call's cache check will not find it.
                String mp4 = moveToTarget(outputVideo, targetMp4);
                String aac = moveToTarget(outputAudio, targetAudio);
                pairResult.postValue(new Pair<>(mp4, aac));
                ArrayList<String> list = new ArrayList<>();
                list.add(inFile);
                list.add(mp4);
                list.add(aac);
                VsAutoCleanManager.Companion.getInstance().getContentVideo().scheduleDuetClean(0, list, false);
            }

            @Override
            public void onFailed() {
                pairResult.postValue(null);
            }
        });
    }

    /**
     * Call this on the main thread: the empty-source and local-path branches use setValue, which
     * LiveData allows only there.
     */
    public void loadVideoSource(String flagSource) {
        if (null == flagSource || TextUtils.isEmpty(flagSource)) {
            progress.setValue(-77f);
            return;
        }
        // A source starting with "http" is downloaded and AccountManager records its local path.
        // Anything else is treated as a local path and published at once with progress 98.
        if (flagSource.startsWith("http")) {
            FileDownloadManager.getInstance().download(flagSource, new DownloadListener() {
                @Override
                public void onTaskStart(AsyncTask asyncTask) {
                    progress.postValue(0f);
                }

                @Override
                public void onComplete(File file) {
                    AccountManager.getInstance().saveDuetVideo(flagSource, file.getAbsolutePath());
                    localPath.postValue(file.getAbsolutePath());
                }

                @Override
                public void onProgress(long curLen, long totalLen, long kbps) {
                    progress.postValue(totalLen * 98f / 100);
                }

                @Override
                public void onErrorCode(int reason) {
                    // Positive reasons are bitwise-negated so they arrive negative: reason 5
                    // becomes ~5 = -6. Zero and negative reasons pass through unchanged, so reason
                    // 0 shows up as progress 0.
                    if (reason > 0) {
                        progress.postValue((float) (~reason));
                    } else {
                        progress.postValue((float) reason);
                    }
                }
            });
        } else {
            progress.postValue(98f);
            localPath.setValue(flagSource);
        }
    }

    public MutableLiveData<Integer> getIntResult() {
        return intResult;
    }

    public MutableLiveData<Pair<String,String>> getPairResult() {
        return pairResult;
    }

    public MutableLiveData<String> getLocalPath() {
        return localPath;
    }

    public MutableLiveData<Float> getProgress() {
        return progress;
    }

    public LiveData<BaseResponse> getResponse() {
        return responseResult;
    }
    public LiveData<DuetUrlBean> getMaterial() {
        return materialResult;
    }

    /**
     * Moves the cache lookup and network call off the calling thread; results arrive on
     * getMaterial or getResponse.
     */
    public void requestMaterial(String videoId) {
        AppExecutors.getInstance().getVsExecutor().submit(() -> fetchMaterial(videoId));
    }

    public void release() {
    }

    public void clearDownloads() {
        FileDownloadManager.getInstance().cancelAll();
    }
}
