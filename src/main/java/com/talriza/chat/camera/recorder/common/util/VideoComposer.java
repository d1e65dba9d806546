/*
 * Singleton that turns an edit-config JSON into a video. composeVideo stores the callback and
 * upload info and builds timestamped paths. startCompose then reads the config, checks the first
 * clip's source, starts a stall watchdog and submits exportVideo to the default executor.
 * exportVideo may first crop the chosen music, then runs the transcoder export. Export progress
 * feeds nowComposeProgress, and the export result stops the watchdog and reaches
 * handleExportResult, which calls finishCompose or the caller's error callback. When saving is
 * requested, finishCompose has WaterMarkComposer write a copy to createOutputPath, and that copy
 * reports through internalCallback. callback, uploadInfo, intermediatePath and the progress
 * counters live on the single instance and are overwritten by each composeVideo call.
 */
package com.talriza.chat.camera.recorder.common.util;

import logging.Logger2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.galviza.Clip;
import com.galviza.LannetroEditorConfig;
import com.galviza.LannetroTranscoder;
import com.galviza.mobileffmpeg.Statistics;
import com.galviza.mobileffmpeg.StatisticsCallback;
import com.galviza.mobileffmpeg.Transcoder;
import com.galviza.mobileffmpeg.util.ExecuteCallback;
import com.galviza.lannetro.ComposeCallBack;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.CacheDirs;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util2.FileUtils2;
import app.util2.ToastUtils2;

import executor.AppExecutors;
import app.storage2.EffectReportUtil;
import app.storage2.HandlerThreadManager;
import app.storage2.JsonFileReader;

public class VideoComposer {

    public static String composeTaskTag = "publish_compose";  //合成视频任务

    /**
     * With 2000 ms between checks and 15 checks, progress has to stay unchanged for about 30
     * seconds before the watchdog fails the compose.
     */
    private static long checkIntervalMs = 2000L;            //进度没有变化检测间隔毫秒值
    private static int maxStallChecks = 15;                 //进度变化检测次数，15
    /**
     * Read only in the watchdog's log line.
     */
    private static volatile int testCount;

    /**
     * True only while the watermarked album copy is being written. cancelCompose deletes
     * outputVideoPath only in that window.
     */
    private AtomicBoolean composing = new AtomicBoolean(false);

    private final int MSG_CHECK_PROGRESS = 1000;

    private ComposeCallBack callback;                       //封装合成回调信息。
    private HandlerThread progressThread;                   //进度当前进度检测线程
    private Handler progressHandler;                        //进度检测handler
    private volatile int preComposeProgress = 0;            //前一次合成进度
    private volatile int nowComposeProgress = 0;            //当前最新合成进度
    private volatile int checkProgressCount = 0;            //当前进度没有变化检测次，如果连续15次没有变化，则判定合成失败。

    private String outputVideoPath;                         //合成最终输出的视频文件

    private static volatile VideoComposer instance;
    /**
     * Set by composeVideo and cleared by handleExportResult, reset and clearComposing. isComposing
     * and checkConfigFile read it.
     */
    private volatile AtomicBoolean composeFlag = new AtomicBoolean(false);  //当前是否在合成的标志位

    private AfUploadVideoInfo uploadInfo;       //封装当前合成视频信息

    private long startTime;
    private String intermediatePath;            //当前合成的中间件输出文件

    /**
     * Removes the album copy named by outputVideoPath. It does nothing when no output path has
     * been created yet.
     */
    private void deleteOutputVideo() {
        if (TextUtils.isEmpty(outputVideoPath)){
            return;
        }
        File file = new File(outputVideoPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Sums the clip durations and caps the total at 60000. For example, clips of 40000 and 30000
     * give 70000, which is cut to 60000, so progress reaches 100 at that point.
     */
    private long getTotalDuration(LannetroEditorConfig lannetroEditConfig) {

        List<Clip> clips = lannetroEditConfig.getClips();
        long total = 0L;
        for (Clip clip:clips){
            total = total + clip.getDuration();
        }
        if (total>60000L){
            total = 60000L;
        }

        return total;

    }

    /**
     * Double-checked locking on the volatile field creates the instance once. reset sets instance
     * to null, so the next call builds a fresh object.
     */
    public static VideoComposer getInstance(){

        if (instance == null){
            synchronized (VideoComposer.class){
                if (instance == null){
                    instance = new VideoComposer();
                }
            }
        }

        return instance;
    }


    private VideoComposer(){

    }

    /**
     * Logs the error, forwards it to the callback when one is given, and reports result "1" for
     * the current uploadInfo.
     */
    private void notifyComposeError(ComposeCallBack callback,int code,String error){
        Logger2.Companion.error("ComposeUtils", "compose error " + error + " code " + code);
        if (callback != null) {
            callback.onComposeError(error,code);
        }
        reportResult("1");
    }


    /**
     * Audio is kept only when the microphone is not disabled, the list is non-empty, and every
     * clip with a source has an audio track. Clips with an empty source are ignored. For example,
     * two clips where the second has no audio track give false.
     */
    private boolean canExportWithAudio(AfUploadVideoInfo uploadInfo, List<Clip> list) {
        boolean canExportWithAudio = true;
        if (!uploadInfo.mDisableMicPhone && list != null && !list.isEmpty()) {
            for (Clip clip : list) {
                if (!TextUtils.isEmpty(clip.getSource()) && !hasAudioTrack(clip.getSource())) {
                    canExportWithAudio = false;
                    break;
                }
            }
        } else {
            canExportWithAudio = false;
        }
        return canExportWithAudio;
    }

    /**
     * Receives only the watermark copy started in saveToAlbum, not the main export, so its
     * completion reports the album file.
     */
    private final ComposeCallBack internalCallback = new ComposeCallBack() {
        @Override
        public void onComposeStart(String videoPath) {
            LogUtils.debugWithTag("ComposeUtils", "onComposeStart: videoPath =" + videoPath);
        }

        @Override
        public void onComposeProgress(int progress) {
            LogUtils.infoWithTag("ComposeUtils", "onComposeProgress " + progress);
        }

        @Override
        public void onComposeError(String error,int code) {
            LogUtils.debugWithTag("ComposeUtils", "onComposeError: code =" + code);
            reportResult("1");
            // needSave is cleared on error so that saveToAlbum, which reads it, does not start
            // another copy for this upload.
            uploadInfo.needSave = false;
            composing.set(false);
        }

        @Override
        public void onComposeCompleted() {
            reportResult("0");
            // Broadcasts a media-scan request so the album copy at outputVideoPath is indexed.
            scanMediaFile(VshowApplication.getInstance(), outputVideoPath);
            if (uploadInfo != null) {
                if (uploadInfo.needSave) {
                    HandlerThreadManager.getInstance().getMainHandler().post(()-> ToastUtils2.getInstance().showToast(VshowApplication.getInstance(), R.string.toast_save_local_success));
                }
                uploadInfo.needSave = false;
            }
            composing.set(false);
        }
    };


    /**
     * The index argument is unused. The list holds the effect parameters first and the data log
     * second, and reportStatistics reads them by those positions.
     */
    private List buildStatisticsData(String result,Integer index) throws Throwable{
        List list = new ArrayList();
        String effectCommand = EffectReportUtil.buildEffectParams(uploadInfo, null, result, null, 0,true);
        String clip = uploadInfo.getDataLog();
        list.add(effectCommand);
        list.add(clip);
        return list;
    }

    private void reportStatistics(String logPathId,long time,String tag,List list) throws Throwable{
        if (list==null||list.size()<2){
            return;
        }
        // Turns startTime, last set by startCompose or saveToAlbum, into elapsed milliseconds for
        // the event, then zeroes it.
        startTime = System.currentTimeMillis() - startTime;
        StatisticsManager.onComposeEvent(100084, logPathId, time, (String)list.get(0), tag, (String)list.get(1), startTime);
        startTime = 0;
    }

    /**
     * 上报设置结果埋点。
     * @param result
     */
    @SuppressLint("CheckResult")
    private void reportResult(String result) {
        if (null == uploadInfo) return;
        long time = uploadInfo.time;
        String tag = uploadInfo.tag;
        String logPathId = uploadInfo.logPathId;
        // The data is built on the io scheduler and reported on the main thread. time, tag and
        // logPathId are captured now, but buildStatisticsData reads the uploadInfo field when it
        // runs.
        Observable.just(1).map(v -> buildStatisticsData(result,v)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                    reportStatistics(logPathId,time,tag,list);
                });
    }

    /**
     * Runs 300 ms after composeVideo on the compose worker thread. It reports 80001 when the
     * config or the intermediate path is missing and the compose is still running.
     */
    private void checkConfigFile(AfUploadVideoInfo uploadInfo){
        // The uploadInfo tested here is the one captured by composeVideo's runnable, while the
        // error goes to the current callback field.
        if (composeFlag.get() && (uploadInfo==null||uploadInfo.url_config==null||TextUtils.isEmpty(this.intermediatePath))){
            notifyComposeError(callback,80001,"config file missing");
        }
    }

    private void onExportProgress(LannetroEditorConfig editorConfig, Statistics statistics) {
        // Turns elapsed export time into a percentage, e.g. 15000 of a 60000 total gives 25. The
        // value also feeds the stall watchdog.
        nowComposeProgress = (int) (statistics.getTime() * 100 * 1.0f / getTotalDuration(editorConfig));
        if (callback != null) {
            callback.onComposeProgress(nowComposeProgress);
        }
    };


    private void onExportResult(final AfUploadVideoInfo uploadInfo, final String videoFile, boolean needSave, LannetroEditorConfig editorConfig,int error,String error2) {
        // The watchdog stops before the result is handled, so it cannot raise a stall error after
        // the export has finished.
        stopProgressCheck();
        handleExportResult(callback, uploadInfo, videoFile, needSave, error, error2, editorConfig);
    }

    private void exportVideo(String configPath, final AfUploadVideoInfo uploadInfo, final LannetroEditorConfig editorConfig, final String videoPath, String intermediatePath, final boolean needSave) {
        // The audio decision depends only on the clips' own tracks and the microphone flag, not on
        // whether music is chosen.
        final boolean canExportWithAudio = canExportWithAudio(uploadInfo, editorConfig.getClips());
        // The audio crop ends before the export starts: FFmpeg takes one async job at a time, so a
        // crop still running when the export adds its sound would refuse that step and leave no
        // video. choose_audio is replaced only when the crop returns 0.
        if (uploadInfo.isUploadMusicFile()) {
            final String musicAudioPath = CacheDirs.getComposeDir(VshowApplication.getInstance()) + System.currentTimeMillis() + ".aac";
            // The latch holds this worker thread until the crop's ExecuteCallback runs. It is
            // counted down on success and on failure alike.
            final java.util.concurrent.CountDownLatch cropped = new java.util.concurrent.CountDownLatch(1);
            Transcoder.cropAudio(uploadInfo.choose_audio, uploadInfo.m_start_time, uploadInfo.m_during_time, musicAudioPath,
                    new StatisticsCallback() {
                @Override
                public void apply(Statistics statistics) {
                }
            }, new ExecuteCallback() {
                @Override
                public void apply(int i, String s) {
                    if (i == 0) {
                        uploadInfo.choose_audio = musicAudioPath;
                    }
                    cropped.countDown();
                }
            });
            try {
                cropped.await();
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the export goes ahead, using whichever
                // choose_audio is set at that moment.
                Thread.currentThread().interrupt();
            }
        }
        // Progress goes to onExportProgress, and the result goes to onExportResult with the
        // videoPath passed into this method.
        LannetroTranscoder.getInstance().exportAll(configPath, canExportWithAudio, videoPath, intermediatePath, (Statistics statistics) -> {
            this.onExportProgress(editorConfig, statistics);
        }, (int error, String s)->{
                this.onExportResult(uploadInfo, videoPath, needSave, editorConfig, error, s);
        });
    }

    private void handleExportResult(ComposeCallBack callBack,AfUploadVideoInfo uploadInfo, String videoPath, boolean needSave,int error,String error2,LannetroEditorConfig config) {
        Logger2.Companion.info("ComposeUtils", "compose complete : " + error + " msg : " + error2);

        // videoFile is stored even on failure. restoreFrom later reads it back as the intermediate
        // path.
        uploadInfo.videoFile = videoPath;
        composeFlag.set(false);
        if (error == 0) {
            finishCompose(callBack,needSave, config);
        } else {
            // Unlike notifyComposeError, this call has no null check, so a caller must pass a
            // callback.
            callBack.onComposeError(error2,error);
        }
    }

    /**
     * The album copy is deleted only while it is being written. The transcoder export is cancelled
     * in either case, and the compose worker thread is released.
     */
    private void cancelCompose(){
        if (composing.get()){
            deleteOutputVideo();
        }
        LannetroTranscoder.getInstance().cancelExport();
        cancelTask();
    }

    private void scanMediaFile(Context context, String path) {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File videoFile = new File(path);
        Uri contentUri = Uri.fromFile(videoFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The HandlerThread is created once. Later calls only queue another check on the existing
     * handler.
     */
    private void startProgressCheck() {
        if (progressThread == null) {
            progressThread = new HandlerThread("loop:progress");
            progressThread.start();
            progressHandler = new Handler(progressThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MSG_CHECK_PROGRESS) {
                        LogUtils.debugWithTag("ComposeUtils", "startCheckProgress mPreComposeProgress = " + preComposeProgress + " mNowComposeProgress = " + nowComposeProgress);
                        if (preComposeProgress != nowComposeProgress) {
                            preComposeProgress = nowComposeProgress;
                            checkProgressCount = 0;
                        } else {
                            checkProgressCount++;
                            LogUtils.debugWithTag("ComposeUtils", "startCheckProgress " + "mCheckProgress = " + checkProgressCount + " mTestCount =" +testCount);
                            // Both conditions are needed. For example, progress stuck at 40 for 15
                            // checks fails the compose with code 99, while progress stuck at 0
                            // never does.
                            if (checkProgressCount >= maxStallChecks && preComposeProgress > 0) {
                                StatisticsManager.onEvent(200112);
                                if (callback != null) {
                                    if (uploadInfo!=null){
                                        uploadInfo.setUploadComposeError();
                                    }
                                    callback.onComposeError("compose error",99);
                                }
                                stopProgressCheck();
                                // reset clears the singleton and cancels the export after the
                                // error has been reported.
                                reset();
                                return;
                            }
                        }
                        // stopProgressCheck sets progressHandler to null, which ends this
                        // rescheduling loop.
                        if (progressHandler != null) {
                            sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, checkIntervalMs);
                        }
                    }
                }
            };
            progressHandler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, checkIntervalMs);
        } else {
            progressHandler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, checkIntervalMs);
        }

    }

    /**
     * composeVideo passes the intermediate .mp4 as videoPath and a timestamped directory as
     * intermediatePath, and exportAll receives them in that same order.
     */
    private void startCompose(ComposeCallBack callBack, final AfUploadVideoInfo uploadInfo, String videoPath , String intermediatePath, final boolean needSave, boolean dataAdded) {
        startTime = System.currentTimeMillis();
        String lannetroEditConfigPath = uploadInfo.url_config;
        final LannetroEditorConfig lannetroEditConfig = JsonFileReader.readJson(lannetroEditConfigPath, LannetroEditorConfig.class);
        //check source files
        if (lannetroEditConfig != null && lannetroEditConfig.getClips() != null && !lannetroEditConfig.getClips().isEmpty() && FileUtils2.fileExists(lannetroEditConfig.getClips().get(0).getSource())) {
            //启动进度检测
            Logger2.Companion.info("ComposeUtils", "startCompose  videoPath : " + videoPath);
            Logger2.Companion.info("ComposeUtils", "startCompose  intermediatePath : " + intermediatePath);
            // Uses the callback field set by composeVideo rather than the callBack parameter.
            notifyComposeStart(callback, videoPath);
            if (dataAdded) {
                // The draft entry makes isComposing report busy until the upload manager finishes
                // it.
                com.talriza.chat.data.uploadmanager.UploadDraftManager.INSTANCE.put(videoPath, uploadInfo);
            }
            startProgressCheck();
            AppExecutors.getInstance().getDefaultExecutor().submit(() -> exportVideo(lannetroEditConfigPath, uploadInfo, lannetroEditConfig, videoPath, intermediatePath, needSave));
        } else {
            // A missing or empty config, or a missing first-clip source, ends with error 1 before
            // the watchdog or the worker is started.
            handleExportResult(callback, uploadInfo, videoPath, needSave, 1, "file not exist", lannetroEditConfig);
        }
    }

    private void stopProgressCheck() {
        if (progressHandler != null) {
            // Removes pending checks and quits the looper, then zeroes the counters so the next
            // compose starts its stall count fresh.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        if (progressThread != null) {
            progressThread.quit();
            progressThread = null;
        }
        preComposeProgress = 0;
        nowComposeProgress = 0;
        checkProgressCount = 0;
    }

    private void saveToAlbum(LannetroEditorConfig lannetroEditConfig){
        // This reads uploadInfo.needSave, not finishCompose's needSave argument, so both must be
        // true for the copy to be written.
        if (uploadInfo.needSave) {
            startTime = System.currentTimeMillis();
            WaterMarkComposer composer = new WaterMarkComposer();
            // outputVideoPath is set before the copy starts so that internalCallback and
            // cancelCompose refer to this file.
            String outputPath = this.outputVideoPath=createOutputPath();
            composing.set(true);
            composer.addWatermarkWithOutputConfig(uploadInfo, intermediatePath, outputPath, internalCallback, lannetroEditConfig);
        }
    }

    private void ensureDir(String path){
        File file = new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
    }

    public void composeVideo(AfUploadVideoInfo uploadInfo, ComposeCallBack callback, boolean needSave, boolean dataAdded) {

        long currentTimeMillis = System.currentTimeMillis();
        this.callback = callback;
        VshowApplication context = VshowApplication.getInstance();
        // One timestamp names both the .mp4 and a sibling directory, e.g. <composeDir>123.mp4 and
        // <composeDir>123/.
        this.intermediatePath = CacheDirs.getComposeDir(context) + currentTimeMillis + ".mp4";
        String path = CacheDirs.getComposeDir(context) + currentTimeMillis + File.separator;
        //目标目录
        ensureDir(path);

        // The flag is set before startCompose, so the 300 ms check sees it unless
        // handleExportResult has already cleared it.
        composeFlag.set(true);
        this.uploadInfo=uploadInfo;
        Runnable runnable = ()-> checkConfigFile(uploadInfo);
        Logger2.Companion.info("ComposeUtils", "composeVideo: " + Thread.currentThread().getName());
        startCompose(this.callback, uploadInfo, intermediatePath,path,needSave, dataAdded);
        // checkConfigFile runs on the compose worker thread 300 ms after startCompose returns.
        getComposeTask().postDelayed(runnable,300);
    }


    public boolean hasAudioTrack(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }
        boolean hasAudioTrack = false;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // Only the value "yes" counts as an audio track. Any exception while opening the
            // source leaves the result false.
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            if (hasAudio != null && hasAudio.equals("yes")) {
                hasAudioTrack = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    // An exception from release is ignored so that the computed result is still
                    // returned.
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        return hasAudioTrack;
    }

    private HandlerThreadManager.WorkerThread getComposeTask() {
        return HandlerThreadManager.getInstance().obtainThread(composeTaskTag);
    }

    private void notifyComposeStart(ComposeCallBack callBack,String videoPath){
        if (callBack!=null){
            callBack.onComposeStart(videoPath);
        }
    }

    private void cancelTask() {
        HandlerThreadManager.getInstance().releaseThread(composeTaskTag);
    }

    public void reset() {
        // Clearing the instance means later getInstance calls get a new object, while this one
        // finishes its cancel.
        instance = null;
        composeFlag.set(false);
        cancelCompose();
    }

    /**
     * Only clears the flag. It does not stop the export or the watchdog.
     */
    public void clearComposing(){
        composeFlag.set(false);
    }

    /**
     * Builds DCIM/lannetro/<millis>.mp4 under external storage and creates its parent directories.
     */
    public String createDcimOutputPath() {
        String file = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + Environment.DIRECTORY_DCIM + File.separator + "lannetro" + File.separator + System.currentTimeMillis() + ".mp4";
        FileUtils2.createParentDirs(file);
        return file;
    }

    public String createOutputPath() {
        String path;
        // On Q and later the first external media directory is used, or the external cache
        // directory when there is none, and no directory is created. Earlier versions use
        // DCIM/Camera and create its parents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File dir = null;
            File[] externalMediaDirs = VshowApplication.getInstance().getExternalMediaDirs();
            File outDirForSdk29 = externalMediaDirs != null && externalMediaDirs.length > 0 ? externalMediaDirs[0] : null;
            if(outDirForSdk29 != null) {
                dir = outDirForSdk29;
            }else{
                dir = VshowApplication.getInstance().getExternalCacheDir();
            }
            path = dir+ File.separator + "Lannetro-" + System.currentTimeMillis() + ".mp4";
        } else {
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");
            path = dir + File.separator + System.currentTimeMillis() + ".mp4";
            FileUtils2.createParentDirs(path);
        }

        return path;
    }

    /**
     * The callback hears of completion for the intermediate file first. The album copy, when
     * requested, starts afterwards and reports through internalCallback.
     */
    public void finishCompose(ComposeCallBack callback,boolean needSave,LannetroEditorConfig lannetroEditorConfig){

        if (callback!=null){
            callback.onComposeCompleted();
        }

        if (needSave){
            saveToAlbum(lannetroEditorConfig);
        }
    }

    /**
     * Lets saveToAlbum work on an earlier compose: intermediatePath is taken from the videoFile
     * that handleExportResult stored.
     */
    public void restoreFrom(AfUploadVideoInfo afUploadVideoInfo) {
        this.uploadInfo=afUploadVideoInfo;
        this.intermediatePath=afUploadVideoInfo.videoFile;
    }

    public boolean isComposing() {
        // Also reports busy while the upload manager is handling an upload.
        return composeFlag.get() || com.talriza.chat.data.uploadmanager.UploadDraftManager.INSTANCE.hasPending();
    }
}
