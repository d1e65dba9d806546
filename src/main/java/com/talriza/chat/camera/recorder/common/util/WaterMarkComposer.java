/*
 * Works out where a watermark image and a user text line go on a video, then hands them to
 * Transcoder.addLannetroLogo. There are two layouts. addWatermarkWithOutputConfig anchors the mark
 * to the bottom-right of the full frame, scaled against a 540-wide frame, and addSquareWatermark
 * anchors it inside the centred square. The other public methods only pick the input file or a
 * null config and delegate to one of these two. Each of the two stores its callback in the shared
 * field first, and the transcoder lambdas send progress and results back through that field.
 */
package com.talriza.chat.camera.recorder.common.util;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.galviza.LannetroEditorConfig;
import com.galviza.mobileffmpeg.Statistics;
import com.galviza.mobileffmpeg.Transcoder;
import com.galviza.lannetro.ComposeCallBack;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

/**
 * Draws the watermark image and the user text onto a video through Transcoder.addLannetroLogo.
 * Progress and results go to the callback stored by the latest call, so a later call takes over
 * the reports of an earlier one.
 */
public class WaterMarkComposer {
    /**
     * Written by addWatermarkWithOutputConfig and addSquareWatermark before their checks; the four
     * report methods read it and skip reporting when it is null.
     */
    private ComposeCallBack callback;

    /**
     * Width in pixels of the text with a default Paint at the given size; an empty text measures
     * zero, so the wordmark width then decides the anchor.
     */
    private float measureTextWidth(String text, int textSize) {
        // 首先创建一个Paint画笔对象
        Paint paint = new Paint();
        // 设置画笔中的文字大小
        paint.setTextSize(textSize);
        // 调用Paint.measureText(String text)方法来计算文字的宽度
        return paint.measureText(text);
    }

    /**
     * Percent done is the transcoder time times 100 over the video time; 2500 against a video time
     * of 10000 gives 25. There is no zero check here because addWatermarkWithOutputConfig refuses
     * a zero time before starting.
     */
    private void reportProgress(AfUploadVideoInfo videoInfo, Statistics statistics) {
        Log.e("VsWaterMark", "bitrate " + statistics.getBitrate());

        if (callback != null) {
            float final_progress = statistics.getTime()*100/videoInfo.time;
            callback.onComposeProgress((int) final_progress);
        }
    }

    /**
     * Result 0 means success, and any other code goes to onComposeError together with the message.
     */
    private void reportResult(int result, String message) {
        Log.e("VsWaterMark", "return " + result + ", " + message);
        if (callback != null) {
            if (result != 0) {
                callback.onComposeError(message, result);
            } else {
                callback.onComposeCompleted();
            }
        }
    }

    private void reportLogoProgress(AfUploadVideoInfo videoInfo, Statistics statistics) {
        Log.e("VsWaterMark", "bitrate " + statistics.getBitrate());

        // The time check is needed here because addSquareWatermark starts even when the video time
        // is zero.
        if (callback != null && videoInfo.time != 0) {
            float final_progress = statistics.getTime()*100/videoInfo.time;
            callback.onComposeProgress((int) final_progress);
        }
    }

    private void reportLogoResult(int result, String message) {
        Log.e("VsWaterMark", "return " + result + ", " + message);
        if (callback != null) {
            if (result != 0) {
                callback.onComposeError(message, result);
            } else {
                callback.onComposeCompleted();
            }
        }
    }

    /**
     * A null input file is reported to the given callback directly, without storing it in the
     * field, so composeCallBack must be non-null on that path.
     */
    public void addWatermarkWithConfig(
            AfUploadVideoInfo videoInfo,
            String outputFile,
            ComposeCallBack composeCallBack,
            LannetroEditorConfig config
    ) {
        String videoFile = videoInfo.videoFile;
        if (videoFile == null) {
            composeCallBack.onComposeError("videoFile file is null", 99);
        } else {
            addWatermarkWithOutputConfig(videoInfo, videoFile, outputFile, composeCallBack, config);
        }
    }

    public void addWatermarkWithOutputConfig(
            AfUploadVideoInfo videoInfo,
            String videoFile,
            String outputFile,
            ComposeCallBack composeCallBack,
            LannetroEditorConfig config
    ) {
        // Stored before validation, so even a refused call replaces the callback of an earlier
        // compose.
        callback = composeCallBack;
        if (videoFile == null) {
            composeCallBack.onComposeError("videoFile file is null", 99);
            return;
        }
        if (videoInfo.time == 0) {
            composeCallBack.onComposeError("videoFile file is err", 100);
            return;
        }

        int output_width = videoInfo.width;
        int output_height = videoInfo.height;
        if (config != null) {
            // The config size is used only when both sides are non-zero; a config with just a
            // width keeps the video's own size.
            if (config.getOutputWidth() != 0 && config.getOutputHeight() != 0) {
                output_width = config.getOutputWidth();
                output_height = config.getOutputHeight();
            }
        }
        // If either side is still zero, the fallback is 544x960 rather than a partly zero frame.
        if (output_width == 0 || output_height  == 0) {
            output_width = 544;
            output_height = 960;
        }
        String fontText = "";

        // The text stays empty without a userId. A lannetroId replaces the "ID:" text, but only when
        // a userId is also set.
        if (!TextUtils.isEmpty(videoInfo.userId)) {
            fontText = "ID:" + videoInfo.userId;
            if (!TextUtils.isEmpty(videoInfo.lannetroId)) {
                fontText = "@ " + videoInfo.lannetroId;
            }
        }


        // Every size scales with width over 540; a 1080-wide output gives 2.0, so margin_16 is 32
        // and the wordmark is 264x108.
        float sizeNumber = ((float) output_width) / (float) 540;
        int margin_16 = (int) (sizeNumber * 16);
        int wordmark_width = (int) (sizeNumber * 132);
        int wordmark_heigth = (int) (sizeNumber * 54);
        // The anchor is as wide as the wider of the wordmark and the text, so a long ID pushes the
        // mark left instead of past the right edge.
        int targetWidth = (int) Math.max(wordmark_width, measureTextWidth(fontText, margin_16));
        // With 1080 wide and a narrow text: 1080 - 264 - 32 = 784.
        int bottomX = output_width - targetWidth - margin_16;
        Log.e("VsWaterMark", "right point " + bottomX);

        // With 1920 high: 1920 - 108 - 32 = 1780.
        int bottomY = output_height - wordmark_heigth - margin_16;
        Log.e("VsWaterMark", "bottom point " + bottomY);
        String waterMarkFile = LannetroResourceInstaller.getWatermarkPath();
        Log.e("VsWaterMark", "water mark: " + waterMarkFile
                + ", video file:" + videoFile + ", text:'" + fontText + "'");
        // The two margin_16 values after the font size fill the slots that addSquareWatermark
        // fills with its top-left offsets, and the last y is raised by margin_16 + 8, so 1780
        // becomes 1740 in the example above.
        Transcoder.addLannetroLogo(
                videoFile,
                waterMarkFile,
                5, //number of repeats in the output video
                wordmark_width, wordmark_heigth, //water mark info
                margin_16, //text font size
                margin_16,
                margin_16,
                bottomX,
                bottomY - (margin_16 + 8),
                fontText,
                outputFile,
                (statistics) -> reportProgress(videoInfo, statistics),
                (result, message) -> reportResult(result, message));
    }

    public void addWatermarkFromInfo(AfUploadVideoInfo videoInfo, String outputFile,
                                     ComposeCallBack composeCallBack) {
        String videoFile = videoInfo.videoFile;
        if (videoFile == null) {
            composeCallBack.onComposeError("videoFile file is null", 99);
        } else {
            // Unlike addWatermarkWithConfig, a non-null file goes to the square layout, which
            // checks null again but allows a null callback.
            addSquareWatermark(videoInfo, videoFile, outputFile, composeCallBack);
        }
    }

    /**
     * Places the mark inside the centred square whose side is min(width, height), scaled from 540
     * on that side. Unlike addWatermarkWithOutputConfig, it does not refuse a zero time (it then
     * reports no progress), has no fallback size, and allows a null callback.
     */
    public void addSquareWatermark(AfUploadVideoInfo videoInfo, String videoFile, String outputFile, ComposeCallBack composeCallBack) {
        callback = composeCallBack;
        if (videoFile == null) {
            if (composeCallBack != null) {
                composeCallBack.onComposeError("videoFile file is null", 99);
            }
            return;
        }

        int output_width = videoInfo.width;
        int output_height = videoInfo.height;

        // The square's side is the shorter frame side, and everything is scaled from 540 on that
        // side.
        int min = Math.min(output_width, output_height);
        int endX = output_width;
        int endY = output_height;
        float sizeNumber = (float) min * 1.0f / (float) 540;

        String fontText = "";

        if (!TextUtils.isEmpty(videoInfo.userId)) {
            fontText = "ID:" + videoInfo.userId;
            if (!TextUtils.isEmpty(videoInfo.lannetroId)) {
                fontText = "@ " + videoInfo.lannetroId;
            }
        }
        // For 1080x1920: min 1080, scale 2.0, wordmark 256x100, right inset 64, bottom inset 48,
        // text size 32.
        int wordmark_width = (int) (sizeNumber * 128);
        int wordmark_heigth = (int) (sizeNumber * 50);
        int bottomRight = (int) (sizeNumber * 32);
        int bottomButton = (int) (sizeNumber * 24);
        // The square is centred, so in the example startX is 0 and startY is (1920 - 1080) / 2 =
        // 420.
        int startX = (endX - min) / 2;
        int startY = (endY - min) / 2;
        int textSize =  (int)(sizeNumber * 16);
        int targetWidth = (int) Math.max(wordmark_width, measureTextWidth(fontText,
                textSize ));
        // Example: 0 + 1080 - 256 - 64 = 760 when the text is narrower than the wordmark.
        int bottomX = startX + min - targetWidth - bottomRight;
        // The 16 and 8 are not scaled: 420 + 1080 - 16 - 8 - 48 - 100 = 1328.
        int bottomY = startY + min - 16 - 8 - bottomButton - wordmark_heigth;
        String waterMarkFile = LannetroResourceInstaller.getWatermarkPath();
        Log.e("VsWaterMark", "targetWidth " + targetWidth);
        Log.e("VsWaterMark", "bottomX " + bottomX);
        Log.e("VsWaterMark", "bottomY " + bottomY);
        Log.e("VsWaterMark", "water mark: " + waterMarkFile
                + ", video file:" + videoFile + ", text:'" + fontText + "'");
        // The top-left point is the square corner plus the insets, 64 and 468 in the example.
        Transcoder.addLannetroLogo(
                videoFile,
                waterMarkFile,
                5, //number of repeats in the output video
                wordmark_width,
                wordmark_heigth,
                textSize, //text font size
                startX + bottomRight,
                startY + bottomButton,//top and left margin
                bottomX,
                bottomY,
                fontText,
                outputFile,
                (statistics) -> reportLogoProgress(videoInfo, statistics),
                (result, message) -> reportLogoResult(result, message));
    }

    public void addWatermarkDefault(AfUploadVideoInfo videoInfo,
                                    String videoFile,
                                    ComposeCallBack composeCallBack) {
        // The second argument is passed on as the output path; the input is always
        // videoInfo.videoFile.
        addWatermarkWithConfig(videoInfo, videoFile, composeCallBack, null);
    }

    public void addWatermarkWithOutput(AfUploadVideoInfo videoInfo,
                                       String videoFile,
                                       String outPutFile,
                                       ComposeCallBack composeCallBack) {
        // With a null config, the video's own size is used, falling back to 544x960 when a side is
        // zero.
        addWatermarkWithOutputConfig(videoInfo, videoFile, outPutFile, composeCallBack, null);
    }
}
