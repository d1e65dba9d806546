/*
 * Keeps one process-wide adapter that prepares clips for export. The clips are cloned, and each
 * copy gets its rotation, width and height from the media file's metadata. Callers then set canvas
 * and output sizes and add transitions, and finally build the export JSON. init runs this
 * preparation on a new thread and blocks on lock until mClips is published. asyncInitClips does
 * the same work but returns a Future and never stores the result. The setters return -1 until init
 * has finished, and release clears the clips and sizes, so init must run again.
 */
package com.galviza.utils;

import android.media.MediaMetadataRetriever;

import com.galviza.Clip;
import com.galviza.LannetroEditorConfig;
import com.galviza.filter.TransitionFilter;
import com.galviza.filter.VideoFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 导出配置文件适配器
 */
public final class TranscodeConfigAdapter {
    private static final String TAG = "TS/export";
    /**
     * Zero-length array used only as the monitor that guards mClips: initClips notifies on it and
     * waitUntilAdapterCreated waits on it.
     */
    private byte[] lock = new byte[0];
    /**
     * Null means not initialized or released; the setters and addTransitionFilter return -1 in
     * that state.
     */
    private Clip[] mClips;

    // 画布宽高
    private int mBackgroundWidth;
    private int mBackgroundHeight;

    // 输出分辨率宽高
    private int mOutputWidth;
    /**
     * Zero means unset, and exportJsonStr then uses the canvas size.
     */
    private int mOutputHeight;


    private TranscodeConfigAdapter() {
    }

    private static class TranscodeConfigAdapterHolder {
        /**
         * Created only when getInstance first touches the holder; class initialization guarantees
         * a single instance.
         */
        private static final TranscodeConfigAdapter sInstance = new TranscodeConfigAdapter();
    }

    /**
     * 初始化适配器
     *
     * @param clips 待预处理的Clip，在其它线程中处理，调用线程等待完成
     */
    public void init(Clip[] clips) {
        // Clearing first makes the wait below block for this call's result instead of returning at
        // once with clips from an earlier init.
        synchronized (lock) { mClips = null; }
        Runnable runnable = () -> {
            initClips(clips);
        };
        new Thread(runnable).start();
        waitUntilAdapterCreated();
    }

    /**
     * 异步模式
     */
    public Future<Clip[]> asyncInitClips(Clip[] clips){
        FutureTask<Clip[]> future = new FutureTask<>(() -> {
            // Metadata is written into the cloned array and returned through the Future; mClips is
            // left alone, so the setters keep working on the last init result.
            Clip[] newVideoModelS = SerializationUtils.clone(clips);
            for (Clip newVideoModel : newVideoModelS) {
                getVideoInfo(newVideoModel);
            }
            return newVideoModelS;
        });
        Thread thread = new Thread(future);
        thread.start();
        return future;
    }

    private void initClips(Clip[] clips) {
        synchronized (lock) {
            // The lock is held for the whole metadata pass, so the waiter cannot see a half-filled
            // array; if the waiter takes the lock first, its wait releases it.
            Clip[] newVideoModelS = SerializationUtils.clone(clips);
            for (Clip newVideoModel : newVideoModelS) {
                getVideoInfo(newVideoModel);
            }
            mClips = newVideoModelS;
            lock.notifyAll();
        }
    }

    private void getVideoInfo(Clip model) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure, such as an unreadable source or a missing metadata key that makes
            // parseInt throw, is caught and logged. The clip then keeps its previous rotation and
            // size, and the loop moves on to the next clip.
            retriever.setDataSource(model.getSource());

            int videoRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            model.setVideoRotation(videoRotation);
            model.setWidth(w);
            model.setHeight(h);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally so the retriever's native resources are freed even when reading
                // metadata fails.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 释放适配器
     */
    public void release() {
        // After this, the setters return -1 and exportJsonStr passes null clips until init runs
        // again.
        if (mClips != null) {
            mClips = null;
        }
        mBackgroundHeight = 0;
        mBackgroundWidth = 0;
        mOutputHeight = 0;
        mOutputWidth = 0;

    }

    private void waitUntilAdapterCreated() {
        synchronized (lock) {
            // The condition is checked again after every wake-up. An interrupt does not end the
            // wait; it only loops back to the check.
            while (mClips == null) {
                try {
                    Logger.w(TAG, "调用线程挂起，等待Clips预处理在其它线程创建完成");
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        Logger.i(TAG, "Clips预处理完成，等待Clips预处理创建的线程被唤醒");
    }

    /**
     * 单例获取接口
     *
     * @return 适配器实例
     */
    public static TranscodeConfigAdapter getInstance() {
        return TranscodeConfigAdapterHolder.sInstance;
    }


    /**
     * 设置画幅宽高，必须要设置
     */
    public int setBackgroundSize(int width, int height) {
        if (mClips == null)
            return -1;
        // The size goes onto every clip and into the fields that exportJsonStr copies into the
        // config.
        Arrays.stream(mClips).forEach(videoModel -> {
            videoModel.setBackgroundWidth(width);
            videoModel.setBackgroundHeight(height);
        });
        mBackgroundWidth = width;
        mBackgroundHeight = height;
        return 0;
    }

    /**
     * 设置导出视频分辨率：不设置的话，导出分辨率和画幅一致
     */
    public int setOutputSize(int width, int height) {
        if (mClips == null)
            return -1;
        this.mOutputWidth = width;
        this.mOutputHeight = height;
        return 0;
    }

    /**
     * 导出json配置文件字符串
     *
     * @param outputPath        导出视频路径
     * @param inputProjectPath  工程配置文件路径
     * @param outputProjectPath 工程文件导出路径
     */
    public String exportJsonStr(String outputPath, String inputProjectPath, String outputProjectPath, boolean headVideoUseBackGround, float bitRate) {
        LannetroEditorConfig lannetroEditorConfig = new LannetroEditorConfig(outputPath, inputProjectPath, outputProjectPath, headVideoUseBackGround, bitRate, mClips);
        lannetroEditorConfig.setBackgroundWidth(mBackgroundWidth);
        lannetroEditorConfig.setBackgroundHeight(mBackgroundHeight);
        //未设置输出宽高时使用画幅宽高
        lannetroEditorConfig.setOutputWidth(mOutputWidth == 0 ? mBackgroundWidth : mOutputWidth);
        lannetroEditorConfig.setOutputHeight(mOutputHeight == 0 ? mBackgroundHeight : mOutputHeight);
        return lannetroEditorConfig.exportJson();
    }

    public int addTransitionFilter(int index, String resPath, int type, long duration) {
        // A transition needs a following clip, so with 3 clips only indexes 0 and 1 are accepted.
        if (mClips == null || index < 0 || index >= mClips.length - 1) {
            return -1;
        }
        List<VideoFilter> needRemoveFilters = new ArrayList<>();
        List<VideoFilter> tempFilters = mClips[index].getVideoFilters();
        // Earlier transitions on this clip are collected and removed afterwards, because removing
        // during the for-each would throw ConcurrentModificationException; the clip ends with only
        // the new one.
        for (VideoFilter filter : tempFilters) {
            // 5: 转场滤镜
            if (filter.getType() == 5) {
                needRemoveFilters.add(filter);
            }
        }
        if (needRemoveFilters.size()>0){
            tempFilters.removeAll(needRemoveFilters);
        }
        VideoFilter transition = new TransitionFilter();
        // The transition ends where the clip ends: a clip duration of 5000 with duration 1000
        // gives a start of 4000.
        transition.setStartTime(mClips[index].getDuration() - duration);
        transition.setDuration(duration);
        transition.setTransitionModel(type);
        // The incoming clip's source, metadata size and placement are copied in, so the filter can
        // draw that clip.
        transition.setTransitionFile(mClips[index + 1].getSource());
        transition.setTransitionToWidth(mClips[index + 1].getWidth());
        transition.setTransitionToHeight(mClips[index + 1].getHeight());
        transition.setTransitionMinorTranslateX(mClips[index + 1].getTranslateX());
        transition.setTransitionMinorTranslateY(mClips[index + 1].getTranslateY());
        transition.setTransitionMinorRotation(mClips[index + 1].getRotation());
        transition.setTransitionMinorScale(mClips[index + 1].getScale());
        transition.setIndex(UUID.randomUUID().toString());
        mClips[index].addVideoFilter(transition);
        // 标记前后两个Clip有转场
        mClips[index].setTailHasTransition(true);
        // A later call for index - 1 sets this clip's transition duration again, to that
        // transition's value.
        mClips[index].setTransitionDuration(duration);
        mClips[index+1].setHeadHasTransition(true);
        mClips[index+1].setTransitionDuration(duration);
        return 0;
    }
}
