package app.storage2;

import android.content.Context;

import com.galviza.mctranscoder.strategy.DefaultVideoStrategies;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

/**
 * Prepares a picked video for the editor (VideoPreloader): start() transcodes a high-resolution
 * video down to 720x1280 into the cache, play() hands the video on as it is. The answer is
 * StringRes.onSuccess(path to edit); a cancelled transcode answers onError with CODE_CANCELED.
 */
public class PvLogParams {

    /** The code of a cancelled preparation (VideoSourcePreparer shows no toast for it). */
    public static final int CODE_CANCELED = 5;
    public static final int CODE_FAILED = -1;

    public interface StringRes {
        void onProgress(int percent);

        void onStart();

        void onError(Throwable throwable, int code);

        void onSuccess(String path);
    }

    private Context context;
    private StringRes listener;
    private String source;
    private Future<Void> task;
    private int runs;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(StringRes listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        source = path;
    }

    /** The video needs no transcode: it is used as it is. */
    public void play() {
        if (listener != null) {
            listener.onSuccess(source);
        }
    }

    /** Transcodes the video to 720x1280; progress 0..100, then onSuccess(output path). */
    public void start() {
        stop();
        final int run = ++runs;
        final String input = source;
        final File output = new File(context.getCacheDir(), "prepared_" + Integer.toHexString(input.hashCode()) + ".mp4");
        task = Transcoder.into(output.getAbsolutePath())
                .addDataSource(input)
                .setVideoTrackStrategy(DefaultVideoStrategies.for720x1280())
                .setListener(new TranscoderListener() {
                    @Override
                    public void onTranscodeProgress(double progress) {
                        if (listener != null) {
                            listener.onProgress((int) (progress * 100));
                        }
                    }

                    @Override
                    public void onTranscodeCompleted(int successCode) {
                        task = null;
                        if (listener != null) {
                            // SUCCESS_NOT_NEEDED: the input already fits, and no output was written.
                            listener.onSuccess(successCode == Transcoder.SUCCESS_NOT_NEEDED ? input : output.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onTranscodeCanceled() {
                        if (run != runs) {
                            return;
                        }
                        task = null;
                        output.delete();
                        if (listener != null) {
                            listener.onError(new CancellationException("transcode canceled"), CODE_CANCELED);
                        }
                    }

                    @Override
                    public void onTranscodeFailed(Throwable exception) {
                        task = null;
                        output.delete();
                        if (listener != null) {
                            listener.onError(exception, CODE_FAILED);
                        }
                    }
                })
                .transcode();
    }

    /** Cancels a running transcode. */
    public void stop() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /** The preparation is over (answered or given up): ready for the next video. */
    public void resume() {
        task = null;
        source = null;
    }
}
