package com.galviza;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.VideoFilter;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.common.TrackStatus;
import com.otaliastudios.transcoder.common.TrackType;
import com.galviza.mctranscoder.source.LannetroFilterDataSource;
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy;
import com.galviza.mctranscoder.strategy.DefaultVideoStrategies;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.otaliastudios.transcoder.validator.DefaultValidator;
import com.galviza.mobileffmpeg.Config;
import com.galviza.mobileffmpeg.FFmpeg;
import com.galviza.mobileffmpeg.MediaInformation;
import com.galviza.mobileffmpeg.Statistics;
import com.galviza.mobileffmpeg.StatisticsCallback;
import com.galviza.mobileffmpeg.Transcoder;
import com.galviza.mobileffmpeg.util.AsyncExecuteTask;
import com.galviza.mobileffmpeg.util.ExecuteCallback;
import com.galviza.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

/**
 * Holds one shared instance, obtained through getInstance, which runs the two export flows (export
 * and exportAll), the crop helpers they call, and stand-alone probes such as needCrop,
 * getVideoDuration and audioRms.
 */
public class LannetroTranscoder {

    private static final String TAG = LannetroTranscoder.class.getName();

    /**
     * Created lazily by getInstance; volatile so that a thread which sees it non-null also sees
     * the finished constructor.
     */
    private static volatile LannetroTranscoder sTranscoder;

    /**
     * Paths of the intermediate files written by the four-argument cropPrepare and by
     * adjustTransitionFilter; entries are only ever appended here.
     */
    private List<String> mCropCacheFiles = new ArrayList<>();

    private long mTotalDuration;

    /**
     * mCropCount and mCropTotalTime are increased by calcCropTime and never reset in this class,
     * so repeated calls add onto earlier totals.
     */
    private int mCropCount;

    private long mCropTotalTime;

	/**
	 * Set by the transcode validators to true when the video track is not being transcoded.
	 */
	private boolean mIsAudioOnly;

    /**
     * mTotalTime is the summed clip duration and mCropRate the crop share of progress; both are
     * written by the four-argument cropPrepare and read by exportAll's progress callback, so a
     * second export started before the first ends overwrites them.
     */
    private long mTotalTime;
    private float mCropRate;

    /**
     * Cache directory of the latest exportAll; its callbacks read this field when they fire, to
     * empty the directory.
     */
    private String mCacheDirectory;

    /**
     * True while the crop loop of the eight-argument cropPrepare runs.
     */
    private volatile boolean isCropping;

    /**
     * Set by executeAsync and cleared by ListenerWrapper after the result is delivered; cancel
     * only reaches FFmpeg while it is true.
     */
    private volatile boolean isTranscoding;

    /**
     * Future of the running otaliastudios transcode, replaced by every doTranscode call;
     * cancelExport cancels it with interruption.
     */
    private Future<Void> mTranscodeFuture;

    private LannetroTranscoder() { }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two racing first callers from each creating an instance.
     */
    public static LannetroTranscoder getInstance() {
        if (sTranscoder == null) {
            synchronized (LannetroTranscoder.class) {
                if (sTranscoder == null) {
                    sTranscoder = new LannetroTranscoder();
                }
            }
        }
        return sTranscoder;
    }

    /**
     * Asks FFmpeg for the media information within timeout and returns its duration, or 0 when no
     * information came back, so a result of 0 cannot tell an unreadable file from an empty one.
     */
    public long getFileDuration(String filePath, long timeout) {
        MediaInformation mMediaInformation = FFmpeg.getMediaInformation(filePath, timeout);
        if (mMediaInformation != null) {
            return mMediaInformation.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Stops an FFmpeg command started by executeAsync; when nothing is marked as running, the call
     * does nothing.
     */
    public void cancel() {
        if (isTranscoding) {
            FFmpeg.cancel();
        }
    }

    /**
     * Calls the galviza Transcoder's cancel, then cancels the library transcode Future with
     * interruption; a null Future, before any transcode has started, is skipped.
     */
    public void cancelExport() {
        Transcoder.cancel();
        if (mTranscodeFuture != null) {
            mTranscodeFuture.cancel(true);
        }
    }

    /**
     * 提取音频pcm数据
     *
     * @param inputPath
     * @param sampleRate    每秒采集数据的次数
     * @param outputFile
     * @return 每个时间间隔的pcm数据平均幅值
     */
    public synchronized Double[] audioRms(String inputPath, float sampleRate, String outputFile) {
        // convertAudio writes the input's audio as raw mono unsigned 8-bit samples at 8000 Hz, so
        // each byte of outputFile is one sample; a negative FFmpeg result returns null.
        if (convertAudio(inputPath, outputFile) < 0) {
            return null;
        }
        List<Double> peakValueList = new ArrayList<>();
        File pcmFile = new File(outputFile);
        // Bytes per window are 8000 samples per second divided by the requested windows per
        // second. For example, sampleRate 10 gives 800 bytes, a tenth of a second, and sampleRate
        // 3 gives round(2666.7) = 2667. A sampleRate above 16000 rounds to 0, read then returns 0,
        // and the result is an empty array.
        int bufferSize = Math.round(8000 / sampleRate);
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(pcmFile))) {
            byte[] buffer = new byte[bufferSize]; // 每个时间间隔读取的长度，一秒采样8000次
            int len;
            // Each read yields at most one window, and the last one may be shorter, so len rather
            // than the buffer size is passed on.
            while ((len = in.read(buffer)) > 0) {
                //单独处理每个 buffer 读取的字节
                double rms = calculatePeakAndRms(buffer, len);
                peakValueList.add(rms);
            }
        } catch (FileNotFoundException e) {
            // An I/O failure stops reading but still returns the values gathered so far, not null.
            e.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        Logger.i("audioRms--->" + peakValueList.size());
        // toArray with a presized array fills and returns ret itself; an empty file gives a
        // zero-length array.
        Double[] ret = new Double[peakValueList.size()];
        return peakValueList.toArray(ret);
    }

    /**
     * Returns the mean distance of the first len unsigned samples from the value 127, scaled by
     * 127: byte 127 gives 0, byte 0 gives 1.0 and byte 255 gives 128/127, about 1.008. For
     * example, samples 127 and 0 give (0 + 1.0) / 2 = 0.5. The caller only passes len > 0, so the
     * division is never by zero.
     */
    private double calculatePeakAndRms(byte[] data, int len) {
        double sum = 0;
        for (int i = 0; i < len; i++) {
            // Masking with 0xff turns Java's signed byte back into its unsigned 0..255 value; for
            // example, -1 becomes 255.
            int sh = data[i] & 0xff;
            //取到的averageSh不小于0
            int averageSh = Math.abs(sh - 127);
			float tempValue = averageSh / 127.0f;
            sum += Math.abs(tempValue);
        }
        return sum / len;
    }

    /**
     * Builds an FFmpeg argument list that downmixes to one channel, resamples to 8000 Hz, takes
     * the audio of input 0, encodes it as unsigned 8-bit PCM into a headerless raw data file, and
     * overwrites outputPath if it exists. Returns FFmpeg.execute's code.
     */
    private int convertAudio(String inputPath, String outputPath) {
        List<String> cmd = new ArrayList<>();
        cmd.add("-i");
        cmd.add(inputPath);
        cmd.add("-ac");
        cmd.add("1");
        cmd.add("-filter:a");
        cmd.add("aresample=8000");

        // Output parameters
        cmd.add("-map");
        cmd.add("0:a");
        cmd.add("-c:a");
        cmd.add("pcm_u8");
        cmd.add("-f");
        cmd.add("data");
        cmd.add("-y");
        cmd.add(outputPath);
        String[] cmdArray = cmd.toArray(new String[0]);
        return FFmpeg.execute(cmdArray);
    }

    /**
     * 视频裁剪并导出，通过回调监听进度和结果。
     * @param config  配置
     * @param hasAudio 是否包含音频
     * @param outputPath 输出的文件
     * @param useSoftwareAudioDecoder 是否使用软解
     * @param cacheDir 缓存文件夹
     * @param statisticsCallback 进度监听statisticsCallback
     * @param executeCallback  结果监听executeCallback
     */
    public int export(String config, boolean hasAudio,
                             String outputPath,
                             boolean useSoftwareAudioDecoder,
                             String cacheDir,
                             StatisticsCallback statisticsCallback,
                             final ExecuteCallback executeCallback) {
        // An empty or null config returns -1 at once, before any callback is called.
        if (TextUtils.isEmpty(config)) {
            return -1;
        }
        // The transcode always goes to transcode.mp4 in cacheDir; only the background music and
        // merge steps write outputPath.
        String dstFile = String.format(Locale.ENGLISH, "%s/transcode.mp4", cacheDir);
        // Gson builds the config from the JSON, and the Clip objects it creates are later changed
        // in place by the crop steps.
        LannetroEditorConfig lannetroEditorConfig = new Gson().fromJson(config, LannetroEditorConfig.class);
        List<Clip> clips = lannetroEditorConfig.getClips();
        long totalTime = 0;
        for (Clip clip : clips) {
            long duration = clip.getDuration();
            totalTime += duration;
        }

        // Runs all crops synchronously on this thread and then starts the asynchronous transcode;
        // 0 only means the work was started, and the outcome, including crop failures, reaches
        // executeCallback.
        cropPrepare(lannetroEditorConfig, hasAudio, cacheDir, dstFile, outputPath, useSoftwareAudioDecoder, statisticsCallback, executeCallback);

        return 0;
    }

    /**
     * True when either side exceeds 1280 or any rotation is set: 1920x1080 at 0 degrees is true,
     * 720x1280 at 0 is false, and 720x1280 at 90 is true.
     */
    public boolean checkVideoMetaData(int videoWidth, int videoHeight, int videoRotation) {
		if (videoWidth > 1280 || videoHeight > 1280 || videoRotation != 0) {
			return true;
		}
		return false;
	}

    /**
     * Counts and sums the clips that need cropping, using the same test as cropPrepare, and
     * subtracts the transition duration for clips with a head transition; the totals are added to
     * mCropCount and mCropTotalTime on top of their current values.
     */
    private long calcCropTime(List<Clip> clips) {
        for (Clip clip : clips) {
            long duration = getVideoDuration(clip.getSource());
            if (clip.getStartTime() != 0 || clip.getPlaySpeed() != 1 || clip.getDuration() / 1000 != duration / 1000 || (clip.isHeadHasTransition() && !clip.getIsCropped())) {
                mCropCount++;
                mCropTotalTime += clip.getDuration();
                if (clip.isHeadHasTransition()) {
                    mCropTotalTime -= clip.getTransitionDuration();
                }
            }
        }
        return mCropTotalTime;
    }

    /**
     * Crops each play clip that needs it on the calling thread while a timer reports progress.
     * Unless a crop failed, it then starts the asynchronous transcode, whose listener finishes the
     * export with music, a merge or a direct result.
     */
    private void cropPrepare(LannetroEditorConfig lannetroEditorConfig, boolean hasAudio, String cacheDir, String dstFile, String outputPath, boolean useSoftwareAudioDecoder, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        long maxPlayDuration = lannetroEditorConfig.getMaxPlayDuration();

        // getAllPlayClip may shorten the last kept clip in place when maxPlayDuration cuts through
        // it.
        List<Clip> playClips = getAllPlayClip(lannetroEditorConfig.getClips(), maxPlayDuration);
        List<String> croppedFiles = new ArrayList<>();
        long cropDuration = 0;
        long totalDuration = 0;
        int cropCount = 0;

        for (Clip clip : playClips) {
            long totalTime1 = clip.getDuration();
            totalDuration += totalTime1;
            long duration = getVideoDuration(clip.getSource());
            // 需要裁剪的时间
            if (clip.getStartTime() != 0 || clip.getPlaySpeed() != 1 || clip.getDuration() / 1000 != duration / 1000 || (clip.isHeadHasTransition() && !clip.getIsCropped())) {
                cropCount++;
                cropDuration += clip.getDuration();
                if (clip.isHeadHasTransition()) {
                    cropDuration -= clip.getTransitionDuration();
                }
            }
        }
        // A one-element array, so that the timer task and the listener, both anonymous classes,
        // can share and change a tick count that a captured local variable could not hold.
        int[] tmpCount = {0};
        // Crop share of the progress scale is cropped time over total plus cropped time. For
        // example, 20000 ms in all with 5000 ms to crop gives 5000 / 25000 = 0.2, leaving 0.8 for
        // the transcode.
        float cropRate = (float) cropDuration / (totalDuration + cropDuration);
        float transcodeRate = 1 - cropRate;
        final long finalTotalDuration = totalDuration;
        boolean hasError = false;

        if (cropCount > 0) {
            isCropping = true;
            Timer timer = new Timer();
            // Fires at once and then every second on a background Timer thread while the crops
            // below block this thread. The reported time is ticks × 1000 × cropRate, capped at
            // half the total: with cropRate 0.2, 3 ticks report 600, and with a total of 20000 the
            // report never exceeds 10000.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int value = (int) (1000 * tmpCount[0] * cropRate);
                    Statistics statistics = new Statistics();
                    statistics.setTime(value > (int) (finalTotalDuration * 0.5) ? (int) (finalTotalDuration * 0.5) : value);
                    statisticsCallback.apply(statistics);
                    tmpCount[0]++;
                }
            }, 0, 1000);

            // num counts every play clip, cropped or not, so each cropped-N name follows the
            // clip's position in the list.
            int num = 0;
            for (Clip clip : playClips) {
                long duration = getVideoDuration(clip.getSource());
                if (clip.getStartTime() != 0 || clip.getPlaySpeed() != 1 || clip.getDuration() / 1000 != duration / 1000 || (clip.isHeadHasTransition() && !clip.getIsCropped())) {
                    String croppedFile = String.format(Locale.ENGLISH, "%s/cropped-%d.mp4", cacheDir, num);
                    croppedFiles.add(croppedFile);
                    long startTime = clip.getStartTime();
                    if (clip.isHeadHasTransition()) {
                        // With a head transition, the cut starts later by the transition's source
                        // length, transitionDuration × transitionPlaySpeed, for example 1000 × 1.5
                        // = 1500 ms. Type-5 filters of a clip that also has a tail transition move
                        // back by the same amount.
                        startTime = (long) (startTime + clip.getTransitionDuration() * clip.getTransitionPlaySpeed());
                        if (clip.isTailHasTransition()) {
                            List<VideoFilter> videoFilters = clip.getVideoFilters();
                            for (VideoFilter videoFilter : videoFilters) {
                                if (videoFilter.getType() == 5) {
                                    videoFilter.setStartTime(videoFilter.getStartTime() - (long) (clip.getTransitionDuration() * clip.getTransitionPlaySpeed()));
                                }
                            }
                        }
                    }
                    // Fills the clip's width, height and rotation from its source file before they
                    // are passed to doCrop.
                    getVideoInfo(clip);
                    int ret = Transcoder.doCrop(clip.getSource(), clip.getWidth(), clip.getHeight(),
                            0, clip.getPlaySpeed(), (int) startTime, (int) (clip.getDuration()), hasAudio, croppedFile);
                    // A failed crop reports -1 for that clip, but the loop continues, so
                    // executeCallback can be called once per failed clip, and no transcode is
                    // started afterwards.
                    if (ret < 0) {
                        executeCallback.apply(-1, String.format("crop video %s failed", clip.getSource()));
                        hasError = true;
                    } else {
                        // The clip now points at the file cut from startTime with its speed passed
                        // to doCrop, so filter times are divided by the speed and the start is
                        // reset to 0. For example, speed 2 turns a filter at 4000 ms lasting 2000
                        // ms into one at 2000 ms lasting 1000 ms. The clip's own duration is kept
                        // as it was.
                        clip.setCropped(true);
                        clip.setCroppedSource(croppedFile);
                        clip.setSource(croppedFile);
                        List<VideoFilter> videoFilters = clip.getVideoFilters();
                        for (VideoFilter videoFilter : videoFilters) {
                            float speed = clip.getPlaySpeed();
                            if (speed > 0) {
                                videoFilter.setStartTime((long) (videoFilter.getStartTime() / speed));
                                videoFilter.setDuration((long) (videoFilter.getDuration() / speed));
                            }
                        }
                        clip.setStartTime(0);
                    }
                }

                // num is advanced before transition files are named, so cropped-transition-N uses
                // the following clip's position.
                num++;
                // For a tail transition, each type-5 filter whose transition file starts at a
                // nonzero offset gets that file cut from the offset for transitionDuration ×
                // transitionPlaySpeed, so the filter can then read it from 0; filters already at
                // offset 0 are skipped.
                if (clip.isTailHasTransition()) {
                    List<VideoFilter> videoFilters = clip.getVideoFilters();
                    for (VideoFilter videoFilter : videoFilters) {
                        if (videoFilter.getType() == 5) {
                            if (videoFilter.getTransitionOffset() == 0) {
                                continue;
                            }
                            String croppedFile = String.format(Locale.ENGLISH, "%s/cropped-transition-%d.mp4", cacheDir, num);
                            croppedFiles.add(croppedFile);
                            int ret = Transcoder.doCrop(videoFilter.getTransitionFile(), clip.getWidth(), clip.getHeight(), 0,
                                    1, (int) videoFilter.getTransitionOffset(), (int) (clip.getTransitionDuration() * clip.getTransitionPlaySpeed()), hasAudio, croppedFile);
                            // A failed transition cut is not reported; the filter keeps its
                            // original file and offset.
                            if (ret == 0) {
                                videoFilter.setTransitionFile(croppedFile);
                                videoFilter.setTransitionOffset(0);
                            }
                        }
                    }
                }
            }

            // Stopping the timer freezes tmpCount, and the transcode listener keeps using its last
            // value as the crop-phase part of progress.
            timer.cancel();

        }
        isCropping = false;

            // Listener for the asynchronous transcode; each end state releases the shared
            // AnimatedBackground before reporting.
            TranscoderListener listener = new TranscoderListener() {
                @Override
                public void onTranscodeCompleted(int exportTotalTime) {
                    AnimatedBackground.getInstance().release();

                    // Zero marks success. Background music is added only when the transcode
                    // carried no audio of its own. The code passed on is the addBGMusic result.
                    if (exportTotalTime == 0 && !TextUtils.isEmpty(lannetroEditorConfig.getBgMusicFile()) && !hasAudio) {
                        Transcoder.addBGMusic(dstFile, lannetroEditorConfig.getBgMusicFile(),
                                lannetroEditorConfig.getOriginVolume(), lannetroEditorConfig.getBgMusicStartTime(),
                                lannetroEditorConfig.getBgMusicVolume(), false,
                                outputPath, new StatisticsCallback() {
                                    @Override
                                    public void apply(Statistics statistics) {
                                        // do nothing here
                                    }
                                }, new ExecuteCallback() {
                                    @Override
                                    public void apply(int returnCode, String result) {
                                        executeCallback.apply(returnCode, null);
                                    }

                                });
                    } else {
                        // On the software-decoder path the transcode held no audio, so
                        // mergeAudioVideo combines it with the clips' audio into outputPath. The
                        // merge's progress always reports the full total, and its final call
                        // passes exportTotalTime, which is 0 here, not the merge's code. Without
                        // the software decoder, the result stays in dstFile.
                        if (exportTotalTime == 0) {
                            if (useSoftwareAudioDecoder) {
                                    mergeAudioVideo(lannetroEditorConfig, dstFile, cacheDir, outputPath, new StatisticsCallback() {
                                        @Override
                                        public void apply(Statistics statistics) {
                                            Statistics statistics1 = new Statistics();
                                            statistics1.setTime((int) (finalTotalDuration));
                                            statisticsCallback.apply(statistics1);
                                        }
                                    }, new ExecuteCallback() {
                                        @Override
                                        public void apply(int returnCode, String result) {
                                            executeCallback.apply(exportTotalTime, null);
                                        }

                                    });
                            } else {
                                executeCallback.apply(exportTotalTime, null);
                            }
                        } else {
                            executeCallback.apply(exportTotalTime, null);
                        }

                    }
                }

                // Cancel and failure both report -1 and differ only in the message text.
                @Override
                public void onTranscodeCanceled() {
                	AnimatedBackground.getInstance().release();
                    executeCallback.apply(-1, "MCTranscode cancel");
                }

                @Override
                public void onTranscodeFailed(Throwable exception) {
                	AnimatedBackground.getInstance().release();
                    executeCallback.apply(-1, "MCTranscode failed");
                }

                // Progress joins the frozen crop part, capped at half the total, with the
                // transcode share, progress × total × transcodeRate, and caps the sum at the
                // total. For example, total 20000, cropRate 0.2 and 10 ticks give 2000, and
                // progress 0.5 adds 0.5 × 20000 × 0.8 = 8000, so 10000 is reported. With the
                // software decoder this is scaled to 90%, giving 9000.
                @Override
                public void onTranscodeProgress(double progress) {
                    Statistics statistics = new Statistics();
                    int value = (int) (1000 * tmpCount[0] * cropRate);
                    long time = Math.min((value > (int) (finalTotalDuration * 0.5) ? (int) (finalTotalDuration * 0.5) : value)
                            + (int) (progress * finalTotalDuration * transcodeRate), finalTotalDuration);
					if (useSoftwareAudioDecoder) {
						statistics.setTime((int) (time * 0.9));
					} else {
						statistics.setTime((int) time);
					}
                    statisticsCallback.apply(statistics);

                }
            };
            // Crop failures were already reported, so nothing is started. Both branches pass a
            // flag equal to useSoftwareAudioDecoder, since the first branch is taken only when
            // that flag is false.
            if (!hasError) {
                if (lannetroEditorConfig.getBgMusicFile() != null && !useSoftwareAudioDecoder) {
                    doTranscode(lannetroEditorConfig, dstFile, false, listener);
                } else {
                    doTranscode(lannetroEditorConfig, dstFile, useSoftwareAudioDecoder, listener);
                }
            }
    }

    /**
     * Builds and starts a transcode into dstFile from every clip in the config, in list order,
     * each with its filters, background and transform settings. With the software decoder, no
     * audio sources or audio strategy are added, so the result is video only. The Future returned
     * by transcode is stored for cancelExport.
     */
    private void doTranscode(LannetroEditorConfig lannetroEditorConfig, String dstFile, boolean useSoftwareAudioDecoder, TranscoderListener listener) {
        TranscoderOptions.Builder into = com.otaliastudios.transcoder.Transcoder.into(dstFile);
        // Output size is rounded down to even numbers, so 721 becomes 720. The video strategy's exact
        // size is the output resolution.
        final DefaultVideoStrategy videoStrategy = DefaultVideoStrategies.lannetroResolution(lannetroEditorConfig.getOutputWidth()/2*2,
                lannetroEditorConfig.getOutputHeight()/2*2, lannetroEditorConfig.getBitRate(), lannetroEditorConfig.getKeyInterval());

        // A value of -1 for channels and sample rate keeps each input's own values.
        final DefaultAudioStrategy audioStrategy = DefaultAudioStrategy.builder()
                .channels(-1)
                .sampleRate(-1)
                .build();

        List<Clip> clips = lannetroEditorConfig.getClips();
        // The running sum of the earlier clips' durations places each clip on the output timeline:
        // durations 3000 and 5000 give offsets 0 and 3000.
        long videoTimeOffsetUs = 0L;
        for (Clip clip : clips) {
            LannetroFilterDataSource videoModel = new LannetroFilterDataSource(clip.getSource(),
                    clip.getStartTime(), clip.getDuration(),
                    videoTimeOffsetUs, lannetroEditorConfig.getColorBitmap(), clip.getVideoFilters());
            videoModel.setBackgroundBitmap(lannetroEditorConfig.getBackgroundBitmap());
            videoModel.setBackgroundEnableBlur(lannetroEditorConfig.isBlurBackground());
            videoModel.setBackgroundAnimatedDir(clip.getAnimBackground());
            videoModel.setPlaySpeed(clip.getPlaySpeed());
            videoModel.setBackgroundWidth(lannetroEditorConfig.getBackgroundWidth());
            videoModel.setBackgroundHeight(lannetroEditorConfig.getBackgroundHeight());
            videoModel.setPosition(clip.getTranslateX(), clip.getTranslateY());
            videoModel.setScale(clip.getScale());
            videoModel.setRotation(clip.getRotation());
            into.addDataSource(TrackType.VIDEO, videoModel);
            videoTimeOffsetUs += clip.getDuration();
            if (!useSoftwareAudioDecoder) {
                // Each clip also feeds its own audio as a separate source, so video and audio
                // sources stay in the same clip order.
                into.addDataSource(TrackType.AUDIO, new LannetroFilterDataSource(clip.getSource()));
            }
        }
        if (!useSoftwareAudioDecoder) {
            mTranscodeFuture = into.setListener(listener)
                    .setVideoTrackStrategy(videoStrategy)
                    .setAudioTrackStrategy(audioStrategy)
					.setValidator(new DefaultValidator() {
						// Records in mIsAudioOnly whether the video track is left untranscoded,
						// then leaves the accept-or-reject decision to the default validator.
						@Override
						public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
							mIsAudioOnly = !videoStatus.isTranscoding();
							return super.validate(videoStatus, audioStatus);
						}
					})
                    .transcode();
        } else {
            // The audio strategy is omitted here because no audio source was added.
            mTranscodeFuture = into.setListener(listener)
                    .setVideoTrackStrategy(videoStrategy)
                    .setValidator(new DefaultValidator() {
						@Override
						public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
							mIsAudioOnly = !videoStatus.isTranscoding();
							return super.validate(videoStatus, audioStatus);
						}
                    })
                    .transcode();
        }
    }

    /**
     * Same as the four-argument doTranscode, but it builds the sources from the given clips
     * instead of the config's list, so exportAll can pass the play clips that cropping rewrote.
     */
    private void doTranscode(LannetroEditorConfig lannetroEditorConfig, List<Clip> clips, String dstFile, boolean useSoftwareAudioDecoder, TranscoderListener listener) {
        TranscoderOptions.Builder into = com.otaliastudios.transcoder.Transcoder.into(dstFile);
        final DefaultVideoStrategy videoStrategy = DefaultVideoStrategies.lannetroResolution(lannetroEditorConfig.getOutputWidth()/2*2,
                lannetroEditorConfig.getOutputHeight()/2*2, lannetroEditorConfig.getBitRate(), lannetroEditorConfig.getKeyInterval());

        final DefaultAudioStrategy audioStrategy = DefaultAudioStrategy.builder()
                .channels(-1)
                .sampleRate(-1)
                .build();

        long videoTimeOffsetUs = 0L;
        for (Clip clip : clips) {
            LannetroFilterDataSource videoModel = new LannetroFilterDataSource(clip.getSource(),
                    clip.getStartTime(), clip.getDuration(),
                    videoTimeOffsetUs, lannetroEditorConfig.getColorBitmap(), clip.getVideoFilters());
            videoModel.setBackgroundBitmap(lannetroEditorConfig.getBackgroundBitmap());
            videoModel.setBackgroundEnableBlur(lannetroEditorConfig.isBlurBackground());
            videoModel.setBackgroundAnimatedDir(clip.getAnimBackground());
            videoModel.setPlaySpeed(clip.getPlaySpeed());
            videoModel.setBackgroundWidth(lannetroEditorConfig.getBackgroundWidth());
            videoModel.setBackgroundHeight(lannetroEditorConfig.getBackgroundHeight());
            videoModel.setPosition(clip.getTranslateX(), clip.getTranslateY());
            videoModel.setScale(clip.getScale());
            videoModel.setRotation(clip.getRotation());
            into.addDataSource(TrackType.VIDEO, videoModel);
            videoTimeOffsetUs += clip.getDuration();
            if (!useSoftwareAudioDecoder) {
                into.addDataSource(TrackType.AUDIO, new LannetroFilterDataSource(clip.getSource()));
            }
        }
        if (!useSoftwareAudioDecoder) {
            mTranscodeFuture = into.setListener(listener)
                    .setVideoTrackStrategy(videoStrategy)
                    .setAudioTrackStrategy(audioStrategy)
					.setValidator(new DefaultValidator() {
						@Override
						public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
							mIsAudioOnly = !videoStatus.isTranscoding();
							return super.validate(videoStatus, audioStatus);
						}
					})
                    .transcode();
        } else {
            mTranscodeFuture = into.setListener(listener)
                    .setVideoTrackStrategy(videoStrategy)
                    .setValidator(new DefaultValidator() {
						@Override
						public boolean validate(TrackStatus videoStatus, TrackStatus audioStatus) {
							mIsAudioOnly = !videoStatus.isTranscoding();
							return super.validate(videoStatus, audioStatus);
						}
                    })
                    .transcode();
        }
    }

    /**
     * @param config     json配置文件
     * @param executeCallback 执行结果
     */
    public int export(File config,
                             boolean hasAudio,
                             String outputPath,
                             boolean useSoftwareAudioDecoder,
                             String cacheDir,
                             StatisticsCallback statisticsCallback,
                             final ExecuteCallback executeCallback) {

        // Reads the whole file as text in 1024-character chunks using the platform default
        // charset; any exception, including a missing file, returns -1 before a callback is
        // called.
        StringBuffer sb = new StringBuffer("");
        try (InputStreamReader is = new InputStreamReader(new FileInputStream(config))) {
            char[] buffer = new char[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, length));
            }
        } catch (Exception e) {
            Log.e(TAG, "read configure file: ", e);
            return -1;
        }
        // Delegates to the string export, which also returns -1 for an empty file.
        return export(sb.toString(), hasAudio, outputPath, useSoftwareAudioDecoder, cacheDir, statisticsCallback, executeCallback);
    }

    /**
     * Resets FFmpeg statistics and installs statisticsCallback before marking the run active, then
     * runs the command on the shared AsyncTask thread pool, with the result going to
     * executeCallback.
     */
    private void executeAsync(StatisticsCallback statisticsCallback, final ExecuteCallback executeCallback, String[] command) {
        AsyncExecuteTask asyncExecuteTask = new AsyncExecuteTask(executeCallback);
        Config.resetStatistics();
        Config.enableStatisticsCallback(statisticsCallback);
        isTranscoding = true;
        asyncExecuteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, command);
    }

    /**
     * Plain holder of three paths plus offset, speed, loop and duration values, all accessed
     * through getters and setters; the fields other than the three paths start at 0 or false.
     */
    public static class StickerMusic {
        private String videoPath;
        private String musicPath;
        private String outputFile;
        private long startOffset;
        private long repeatOffset;
        private float speed;
        private boolean needLoop;
        private long totalDuration;


        public StickerMusic(String musicPath, String videoPath, String outputFile) {
            this.musicPath = musicPath;
            this.videoPath = videoPath;
            this.outputFile = outputFile;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getMusicPath() {
            return musicPath;
        }

        public void setMusicPath(String musicPath) {
            this.musicPath = musicPath;
        }

        public String getOutputFile() {
            return outputFile;
        }

        public void setOutputFile(String outputFile) {
            this.outputFile = outputFile;
        }

        public long getStartOffset() {
            return startOffset;
        }

        public void setStartOffset(long startOffset) {
            this.startOffset = startOffset;
        }

        public long getRepeatOffset() {
            return repeatOffset;
        }

        public void setRepeatOffset(long repeatOffset) {
            this.repeatOffset = repeatOffset;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public boolean isNeedLoop() {
            return needLoop;
        }

        public void setNeedLoop(boolean needLoop) {
            this.needLoop = needLoop;
        }

        public long getTotalDuration() {
            return totalDuration;
        }

        public void setTotalDuration(long totalDuration) {
            this.totalDuration = totalDuration;
        }
    }


    /**
     * Full export from a config file path: it crops clips and moves transitions synchronously,
     * transcodes video only, then adds music or merges audio into outputPath, and empties cacheDir
     * on every end path. It returns -1 only when the file cannot be read; a crop failure returns 0
     * and is reported through executeCallback.
     */
    public int exportAll(String conf, boolean hasAudio,
                         String outputPath,
                         String cacheDir, final StatisticsCallback statisticsCallback, final ExecuteCallback executeCallback) {
        // Stored first because every callback below reads mCacheDirectory, not cacheDir, when
        // emptying the directory.
        mCacheDirectory = cacheDir;
        StringBuffer sb = new StringBuffer("");
        final String dstFile = String.format(Locale.ENGLISH, "%s/transcode.mp4", cacheDir);
        try {
            // Here conf is a file path, not JSON text.
            InputStreamReader is = new InputStreamReader(new FileInputStream(conf));
            char[] buffer = new char[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, length));
            }
            is.close();
        } catch (Exception e) {
            Log.e(TAG, "read configure file: ", e);
            return -1;
        }
        final LannetroEditorConfig lannetroEditorConfig = new Gson().fromJson(sb.toString(), LannetroEditorConfig.class);
        // Blocks while the crops run; null means a crop or transition cut failed.
        List<Clip> clips = cropPrepare(lannetroEditorConfig, cacheDir, hasAudio, statisticsCallback);
        if (clips == null) {
            executeCallback.apply(-1, "crop video failed");
            removeCacheDir(mCacheDirectory);
            return 0;
        }
        // Passing true keeps audio out of the transcode; it is added back by addBGMusic or
        // mergeAudioVideo.
        doTranscode(lannetroEditorConfig, clips, dstFile, true, new TranscoderListener() {
            @Override
            public void onTranscodeCompleted(int successCode) {
                AnimatedBackground.getInstance().release();

                // Background music replaces the audio only when the caller said the clips have
                // none. Otherwise mergeAudioVideo combines the clips' audio, plus music if
                // configured, with the video. Either step writes outputPath and forwards its own
                // return code.
                if (successCode == 0 && !hasAudio && !TextUtils.isEmpty(lannetroEditorConfig.getBgMusicFile())) {
                    Transcoder.addBGMusic(dstFile, lannetroEditorConfig.getBgMusicFile(),
                            lannetroEditorConfig.getOriginVolume(), lannetroEditorConfig.getBgMusicStartTime(),
                            lannetroEditorConfig.getBgMusicVolume(), false,
                            outputPath, new StatisticsCallback() {
                                @Override
                                public void apply(Statistics statistics) {
                                    // do nothing here
                                }
                            }, new ExecuteCallback() {
                                @Override
                                public void apply(int returnCode, String result) {
                                    executeCallback.apply(returnCode, null);
                                    // The cache directory is emptied only after the caller has its
                                    // result.
                                    removeCacheDir(mCacheDirectory);
                                }

                            });
                } else {
                    if (successCode == 0) {
                            mergeAudioVideo(lannetroEditorConfig, dstFile, cacheDir, outputPath, new StatisticsCallback() {
                                        @Override
                                        public void apply(Statistics statistics) {

                                        }
                                    }, new ExecuteCallback() {
                                        @Override
                                        public void apply(int returnCode, String result) {
                                            executeCallback.apply(returnCode, null);
                                            removeCacheDir(mCacheDirectory);
                                        }

                                    });
                    } else {
                        executeCallback.apply(successCode, null);
                        removeCacheDir(mCacheDirectory);
                    }
                }

            }

            @Override
            public void onTranscodeCanceled() {
				AnimatedBackground.getInstance().release();
                executeCallback.apply(-1, "MCTranscode cancel");
                removeCacheDir(mCacheDirectory);
            }

            @Override
            public void onTranscodeFailed(Throwable exception) {
				AnimatedBackground.getInstance().release();
                executeCallback.apply(-1, "MCTranscode failed");
                removeCacheDir(mCacheDirectory);
            }

            @Override
            public void onTranscodeProgress(double progress) {
                Statistics statistics = new Statistics();
                // Adds the crop share to the transcode's part of the rest, then multiplies by the
                // total: with cropRate 0.2, total 20000 and progress 0.5 this gives (0.2 + 0.5 ×
                // 0.8) × 20000 = 12000.
                statistics.setTime((int) ((mCropRate + progress * (1 - mCropRate)) * mTotalTime));
                statisticsCallback.apply(statistics);
            }
        });
        return 0;
    }

    /**
     * 裁剪需要裁剪的clip，并处理转场，失败时返回null
     */
    private List<Clip> cropPrepare(LannetroEditorConfig lannetroEditorConfig, String cacheDir, boolean hasAudio, StatisticsCallback statisticsCallback) {
        long maxPlayDuration = lannetroEditorConfig.getMaxPlayDuration();
        List<Clip> playClips = getAllPlayClip(lannetroEditorConfig.getClips(), maxPlayDuration);
        long cropDuration = 0;
        long totalDuration = 0;
        for (Clip clip : playClips) {
            long duration = getVideoDuration(clip.getSource());
            totalDuration += clip.getDuration();
            // For the progress estimate, a clip also counts as cropped when it has a tail
            // transition, because adjustTransitionFilter may cut its end off for the next clip.
            if (clip.getStartTime() != 0 || clip.getPlaySpeed() != 1 || clip.getDuration() / 1000 != duration / 1000 || clip.isTailHasTransition()) {
                cropDuration += clip.getDuration();
            }
        }
        // Uses the same share formula as the export path, so 5000 ms to crop out of 20000 gives
        // 0.2; both values are kept in fields for exportAll's progress callback.
        mCropRate = cropDuration * 1.0f / (cropDuration + totalDuration);
        mTotalTime = totalDuration;
        Timer timer = new Timer();
        // Reports count × 1000 × mCropRate every second, capped at the whole crop share mCropRate
        // × mTotalTime, for example 4000 for 0.2 of 20000.
        timer.scheduleAtFixedRate(new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                Statistics statistics = new Statistics();
                statistics.setTime((int) Math.min(count * 1000 * mCropRate, mCropRate * mTotalTime));
                statisticsCallback.apply(statistics);
                count++;
            }
        }, 0, 1000);
        // ret keeps its last value across clips; when a clip skips cropping it still holds 0,
        // since any nonzero value returns at once.
        int ret = 0;
        int num = 0;
        for (Clip clip : playClips) {
            long duration = getVideoDuration(clip.getSource());
            float speed = clip.getPlaySpeed();
            // && binds tighter than ||, so this reads as (speed above 0 and not 1) or a nonzero
            // start or a whole-second length mismatch; a speed of 0 or below never triggers a crop
            // on its own.
            if (speed > 0 && speed != 1 || clip.getStartTime() != 0 || clip.getDuration() / 1000 != duration / 1000) {
                String croppedFile = String.format(Locale.ENGLISH, "%s/cropped-%d.mp4", cacheDir, num);
                mCropCacheFiles.add(croppedFile);
                ret = cropClip(clip, hasAudio, croppedFile);
            }
            if (ret != 0) {
                timer.cancel();
                return null;
            }
            // The transition is only moved when a next clip exists; the last clip's tail
            // transition is left as it is.
            if (clip.isTailHasTransition() && num < playClips.size() - 1) {
                ret = adjustTransitionFilter(playClips.get(num + 1), clip, num, hasAudio, cacheDir);
            }
            if (ret != 0) {
                timer.cancel();
                return null;
            }
            num++;
        }
        // After all crops, the full crop share is reported once, so progress stands at mCropRate ×
        // mTotalTime before the transcode listener takes over.
        Statistics statistics = new Statistics();
        statistics.setTime((int) (mCropRate * mTotalTime));
        statisticsCallback.apply(statistics);
        timer.cancel();
        if (ret != 0) {
            return null;
        }
        return playClips;
    }

    /**
     * 裁剪单个clip，按播放速度调整滤镜和clip的时间
     */
    private int cropClip(Clip clip, boolean hasAudio, String croppedFile) {
        // Cuts the clip from its start, for its duration, at its play speed into croppedFile. On
        // success the clip's filter times and duration are divided by the speed and its start
        // becomes 0; for example, speed 2 turns duration 6000 into 3000 and a filter at 1000
        // lasting 2000 into one at 500 lasting 1000. On failure the clip is left unchanged and the
        // code is returned.
        float speed = clip.getPlaySpeed();
        getVideoInfo(clip);
        int ret = Transcoder.doCrop(clip.getSource(), clip.getWidth(), clip.getHeight(), 0, speed,
                (int) clip.getStartTime(), (int) clip.getDuration(), hasAudio, croppedFile);
        if (ret == 0) {
            clip.setCropped(true);
            // croppedSource is read before setSource, so it holds the original file path.
            clip.setCroppedSource(clip.getSource());
            clip.setSource(croppedFile);
            for (VideoFilter videoFilter : clip.getVideoFilters()) {
                if (speed > 0 && speed != 1) {
                    videoFilter.setStartTime((long) (videoFilter.getStartTime() / speed));
                    videoFilter.setDuration((long) (videoFilter.getDuration() / speed));
                }
            }
            clip.setStartTime(0);
            if (speed > 0 && speed != 1) {
                clip.setDuration((long) (clip.getDuration() / speed));
            }
        }
        return ret;
    }

    /**
     * 将当前clip尾部的转场片段裁剪出来，交给下一个clip使用
     */
    private int adjustTransitionFilter(Clip nextClip, Clip clip, int index, boolean hasAudio, String cacheDir) {
        // Only runs when the next clip opens with a transition, and only the current clip's first
        // filter is examined; any other case returns 0 without changes.
        if (nextClip.isHeadHasTransition()) {
            // 只检查第一个滤镜
            Iterator<VideoFilter> iterator = clip.getVideoFilters().iterator();
            if (iterator.hasNext()) {
                VideoFilter videoFilter = iterator.next();
                if (videoFilter.getType() == 5) {
                    // A random suffix from 0 to 9999 separates names that share an index; the path
                    // is recorded in mCropCacheFiles.
                    String transitionFile = String.format(Locale.ENGLISH, "%s/cropped-transition-%d-%d.mp4", cacheDir, index,
                            new Random().nextInt(10000));
                    mCropCacheFiles.add(transitionFile);
                    // Cuts the last filter-duration of the clip at speed 1 as the transition file,
                    // for example from 7000 ms for 1000 ms of an 8000 ms clip.
                    if (Transcoder.doCrop(clip.getSource(), clip.getWidth(), clip.getHeight(), 0, 1,
                            (int) (clip.getDuration() - videoFilter.getDuration()), (int) videoFilter.getDuration(), hasAudio, transitionFile) == 0) {
                        videoFilter.setTransitionFile(transitionFile);
                        videoFilter.setStartTime(0);
                        videoFilter.setTransitionOffset(0);
                        // The filter moves to the next clip, starting at 0 and reading the tail
                        // file from its beginning, and it is removed from this clip below.
                        nextClip.addVideoFilter(videoFilter);
                        String croppedFile = String.format(Locale.ENGLISH, "%s/croppedtrans-%d-%d.mp4", cacheDir, index,
                                new Random().nextInt(10000));
                        // The remaining head, from 0 to the duration minus the filter duration,
                        // becomes this clip's new source: 8000 minus 1000 leaves 7000 ms. The clip
                        // is switched before ret is examined, and ret decides what the caller
                        // sees.
                        int ret = Transcoder.doCrop(clip.getSource(), clip.getWidth(), clip.getHeight(), 0, 1,
                                0, (int) (clip.getDuration() - videoFilter.getDuration()), hasAudio, croppedFile);
                        mCropCacheFiles.add(croppedFile);
                        clip.setCroppedSource(clip.getSource());
                        clip.setCropped(true);
                        clip.setSource(croppedFile);
                        clip.setDuration(clip.getDuration() - videoFilter.getDuration());
                        clip.removeVideoFilter(videoFilter);
                        String mixFile = String.format(Locale.ENGLISH, "%s/croppedtrans-mix-%d-%d.mp4", cacheDir, index + 1,
                                new Random().nextInt(10000));
                        // Mixes the tail's audio into the next clip's source; if the mix fails,
                        // the next clip keeps its source and no error is returned.
                        if (Transcoder.mixTransitionAudio(nextClip.getSource(), transitionFile, mixFile) == 0) {
                            nextClip.setSource(mixFile);
                        }
                        mCropCacheFiles.add(mixFile);
                        return ret;
                    }
                    // Only a failed tail cut returns -1 here.
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * All three values are parsed before any is stored, so missing metadata, which makes parseInt
     * throw, leaves the clip's earlier width, height and rotation in place; the retriever is
     * released either way.
     */
    private void getVideoInfo(Clip clip) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clip.getSource());
            int videoRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            clip.setVideoRotation(videoRotation);
            clip.setWidth(videoWidth);
            clip.setHeight(videoHeight);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes each direct child of cacheDir and keeps the directory itself; File.delete fails
     * without an exception on a non-empty subdirectory, so nested content stays.
     */
    private void removeCacheDir(String cacheDir) {
        File dir =  new File(cacheDir);
        if(dir.isDirectory()){ //判断所给的是不是文件夹，不是的话啥都不做
            String children[] = dir.list();//获取文件夹里面所有文件的名字
            for(int i = 0;i < children.length;i++){
                File file = new File(dir,children[i]);//把这些文件的名字转换成 Java里面的File格式
                file.delete();//删除文件
            }
        }
    }

	/**
	 * Merge transcoded video and audio
	 * @param config  vskitconfig
	 * @param source     video only file
	 * @param cacheDir   使用cacheDir作为大的音频文件缓存
	 * @param outFile    最终输出文件
	 * @param progressListener    进度监听器
	 * @param finishListener    结果监听器
	 */
	private void mergeAudioVideo(LannetroEditorConfig config, String source,  String cacheDir, String outFile,
								 final StatisticsCallback progressListener,
								 final ExecuteCallback finishListener){
		// Collects each clip's current source, which after cropping is the cut file, in list
		// order, and passes them, the video-only file and the music settings to the Transcoder
		// merge; the volume arguments come in music-then-origin order.
		List<Clip> clips = config.getClips();
		List<String> sourceFiles  = new ArrayList<>();
		for (Clip clip : clips) {
			sourceFiles.add(clip.getSource());
		}
		Transcoder.mergeAudioVideo(sourceFiles, source, config.getBgMusicFile(), config.getBgMusicVolume(),
				config.getOriginVolume(), config.getBgMusicStartTime(), cacheDir,
				outFile, progressListener, finishListener);
	}

    /**
     * Wraps an ExecuteCallback so that the active flag read by cancel is cleared right after the
     * caller's callback returns; beforeReturn is an empty hook, and the statistics callback is
     * handed back unchanged.
     */
    private class ListenerWrapper {
        private ExecuteCallback executeCallback;
        private StatisticsCallback statisticsCallback;

        ListenerWrapper(StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
            this.statisticsCallback = statisticsCallback;
            this.executeCallback = executeCallback;
        }

        /**
         * The caller sees the result while isTranscoding is still true, and only then is the flag
         * cleared.
         */
        void wrapReturnApply(int returnCode, String failureMessage) {
            beforeReturn(returnCode, failureMessage);
            executeCallback.apply(returnCode, failureMessage);
            afterReturn(returnCode, failureMessage);
        }

        private void afterReturn(int returnCode, String failureMessage) {
            isTranscoding = false;
        }

        private void beforeReturn(int returnCode, String failureMessage) {

        }

        public ExecuteCallback getWrapExecuteCallback() {
            return new ExecuteCallback() {
                @Override
                public void apply(int returnCode, String failureMessage) {
                    wrapReturnApply(returnCode, failureMessage);
                }
            };
        }

        public StatisticsCallback getWrapStaticsCallback() {
            return statisticsCallback;
        }
    }

    /**
     * Reads size and rotation from a retriever that the caller has already pointed at a file and
     * still owns, so it is not released here. Returns {1 or 2, rotation, width, height} from
     * checkVideoMetaData, for example {1, 0, 1920, 1080}, or {3, 0, 0, 0} when any value is
     * missing or not a number.
     */
    public int[] needCrop(MediaMetadataRetriever retriever) {
        int videoWidth;
        int videoHeight;
        int videoRotation;
        try {
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            Log.e(TAG, "check if need crop failed!");
            // 检查出现异常直接返回3
            return new int[] {3, 0, 0, 0};
        }
        return checkVideoMetaData(videoWidth, videoHeight, videoRotation) ? new int[] {1, videoRotation, videoWidth, videoHeight} :
                new int[] {2, videoRotation, videoWidth, videoHeight};
    }

    
    /**
     * 这里检查前提是，从第一个clip到最后一个clip应该连续
     * @param clips
     * @return
     */
    private List<Clip> getAllPlayClip(List<Clip> clips, long maxPlayDuration) {
        // A limit of 0 or below returns the caller's own list; otherwise a new list is built.
        if (maxPlayDuration <= 0) {
            return clips;
        }
        long totalTime = 0;
        List<Clip> newClips = new ArrayList<>();
        int clipIndex = 0;
        for (Clip clip : clips) {
            // clipIndex advances only on the branch that continues, so it always matches the
            // position of clip.
            long plusTime = getClipPlayDuration(clips, clipIndex);
            plusTime += totalTime;
            // Clips that end before the limit are kept whole; one ending exactly at the limit is
            // kept and ends the list; the one that crosses it is shortened in place and ends the
            // list.
            if (maxPlayDuration > plusTime) {
                clipIndex++;
                newClips.add(clip);
                totalTime = plusTime;
            } else if (maxPlayDuration == plusTime){
                newClips.add(clip);
                break;
            } else {
                // Remaining play time is turned back into source time by the speed, plus the head
                // transition's source length. For example, with a limit of 10000, 6000 already
                // played and a clip at speed 2 crossing the limit, (10000 − 6000) × 2 = 8000, and
                // a 500 ms transition at speed 1 makes it 8500.
                long newDuration = (long) ((maxPlayDuration - totalTime) * clips.get(clipIndex).getPlaySpeed());
                if (clip.isHeadHasTransition()) {
                    newDuration += (long) (clips.get(clipIndex).getTransitionDuration() * clips.get(clipIndex).getTransitionPlaySpeed());
                }
                clip.setDuration(newDuration);
                newClips.add(clip);
                break;
            }
        }
        // When all clips fit under the limit, every one is returned.
        return newClips;
    }

    /**
     *
     * @param clips
     * @param index
     * @return 返回对应clip的实际播放时间
     */
    private long getClipPlayDuration(List<Clip> clips, int index) {
        // An index outside the list returns -1.
        if (index < 0 || index > (clips.size() - 1)) {
            return -1;
        }
        long duration = clips.get(index).getDuration();
        float speed  = 0;
        long transitionDuration = 0;
        // A head transition's length, divided by the previous clip's speed, is taken off first,
        // and the result is then divided by this clip's speed. For example, duration 5000,
        // previous speed 2 and transition 1000 give 5000 − 500 = 4500, and an own speed of 1.5
        // gives 3000. Speeds of 0 or below skip the division.
        if (index > 0 && clips.get(index).isHeadHasTransition()) {
            speed =  clips.get(index - 1).getPlaySpeed();
            transitionDuration = clips.get(index - 1).getTransitionDuration();
        }
        if (speed > 0) {
            duration -= transitionDuration / speed;
        }
        if (clips.get(index).getPlaySpeed() > 0) {
            duration = (long) (duration / clips.get(index).getPlaySpeed());
        }
        return duration;
    }

    /**
     * Hands the config file to the Transcoder's convertToVideo with a fixed third argument of 15.
     */
    public void convertToVideo(String configFile, long timeout, String outputPath,
                               Context context, StatisticsCallback statisticsCallback, ExecuteCallback executeCallback) {
        Transcoder.convertToVideo(configFile, timeout, 15, outputPath, context, statisticsCallback, executeCallback);
    }

    /**
     * Deletes each listed path that exists; a null list does nothing, and failed deletes are
     * ignored.
     */
    private void removeCachedFiles(List<String> files) {
        if (files != null) {
            for (String file : files) {
                File f = new File(file);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Returns the container duration in milliseconds from Android metadata. Nothing is caught, so
     * a bad path or a missing duration, which makes parseLong throw, reaches the caller after the
     * retriever is released.
     */
    public long getVideoDuration(String file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Long duration;
        try {
            retriever.setDataSource(file);
            duration  = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                // A failure while releasing is ignored.
                retriever.release();
            } catch (Exception e) {

            }
        }
        return duration;
    }



    /**
     * 计算是否需要裁剪，返回 {结果, 旋转角度, 宽, 高}
     * 结果3表示计算出错
     * 结果1表示宽或高超过1280或有旋转
     * 结果2表示其他情况
     */
    public int[] needCrop(String videoPath) {
        int videoWidth;
        int videoHeight;
        int videoRotation;
        // Opens the path itself and always releases the retriever, unlike the overload that takes
        // a retriever; for example, 720x1280 at rotation 90 gives {1, 90, 720, 1280}.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            Log.e(TAG, "check if need crop failed!");
            // 检查出现异常直接返回3
            return new int[] {3, 0, 0, 0};
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {

            }
        }
        return checkVideoMetaData(videoWidth, videoHeight, videoRotation) ? new int[] {1, videoRotation, videoWidth, videoHeight} :
                new int[] {2, videoRotation, videoWidth, videoHeight};
    }
}
