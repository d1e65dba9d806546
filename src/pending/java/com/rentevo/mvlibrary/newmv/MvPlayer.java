/*
 * Plays or exports an animation described by data.json under Global.loadPathPrefix. load reads the
 * composition and the optional sourceInfo.json, picks a renderer for the video or bitmap layers
 * behind and above, and builds one MvLayer with a texture for each image layer. Each frame clears
 * the target, lets the renderer decode and draw its background, draws the layers from last to
 * first, and then lets the renderer draw its overlay. In preview mode advanceFrame loops the
 * frames and drives looping background music. In other modes renderNextFrame draws into an
 * MvRecorder's encoder surface, saves one preview PNG and reports percent progress, and onComplete
 * notifies the PlaybackListener; setMode and setViewSize must be called before load.
 */
package com.rentevo.mvlibrary.newmv;

import static android.opengl.GLES30.GL_BLEND;
import static android.opengl.GLES30.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES30.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES30.GL_SRC_ALPHA;
import static android.opengl.GLES30.glBlendFunc;
import static android.opengl.GLES30.glClear;
import static android.opengl.GLES30.glClearColor;
import static android.opengl.GLES30.glEnable;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.model.layer.Layer;
import com.rentevo.mvlibrary.model.MVMode;
import com.galviza.lannetro.mv.model.OutputExtension;
import com.galviza.lannetro.mv.model.SourceInfo;
import com.rentevo.mvlibrary.newmv.decode.TimeSeekable;
import com.rentevo.mvlibrary.utils.BitmapUtils;
import com.rentevo.mvlibrary.utils.DensityUtils2;
import com.rentevo.mvlibrary.utils.FileUtils2;
import com.rentevo.mvlibrary.utils.JsonUtils;
import com.rentevo.mvlibrary.utils.ShaderUtils;
import com.rentevo.mvlibrary.utils.StorageUtils2;

import app.mv.common.AppContext;
import common.Global;
import app.mv.common.ProgressListener;
import render.LayerRenderer;
import value.Keyframe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvPlayer implements TimeSeekable, ProgressListener {
    private LayerRenderer renderer;
    private MVMode mode;
    private List<MvLayer> layers=new ArrayList<>();
    private MvRecorder recorder;
    /**
     * Frame counter; it is a float, so currentFrame/totalFrames is a float division that gives
     * progress from 0 to 1.
     */
    private float currentFrame;
    /**
     * Comes from BitmapLoader's getStatus when that renderer is used, otherwise from the
     * composition's frame count.
     */
    private int totalFrames;
    /**
     * Next index into the external texture list for assets that have no fixed slot.
     */
    private int textureCursor=0;
    /**
     * Frame number saved as a PNG while recording; set from outputExtension in load or through
     * setPreviewFrame.
     */
    private int previewFrame;
    private String outputPath;

    public int videoWidth, videoHeight, viewWidth, viewHeight,frameRate;
    private PlaybackListener listener;

    /**
     * Keyed by asset file name, so layers that share an image share one GL texture; release
     * deletes each one.
     */
    private Map<String, Integer> textureCache = new HashMap<>();
    private MediaPlayer bgmPlayer;
    /**
     * Ensures the delayed music start is scheduled only once.
     */
    private boolean bgmStarted = false;
    /**
     * Maps asset file names to fixed slots in the external texture list.
     */
    private Map<String, Integer> sourceIndex;
    /**
     * new Handler() binds to the calling thread's Looper, so advanceFrame has to run on a thread
     * that has one.
     */
    private void startBgmDelayed() {
        if (bgmPlayer != null && !bgmStarted) {
            bgmStarted = true;
            new Handler().postDelayed(this::startBgm, 300);
        }
    }

    /**
     * Runs only when bg.mp3 exists; prepare is synchronous and looping is on, so preview playback
     * repeats it; a failure releases the player and leaves bgmPlayer null, which the scheduling
     * helpers check.
     */
    private void prepareBgm() {
        String bgmPath = Global.loadPathPrefix + "bg.mp3";
        if (FileUtils2.exists(bgmPath)) {
            try {
                bgmPlayer = new MediaPlayer();
                bgmPlayer.reset();
                bgmPlayer.setDataSource(bgmPath);
                bgmPlayer.setLooping(true);
                bgmPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                bgmPlayer.release();
                bgmPlayer = null;
            }
        }
    }

    /**
     * Needs frameRate and the video size, so load calls it only after reading the composition.
     */
    private void createRecorder(String startAudioPath) {
        recorder = new MvRecorder(startAudioPath);
        recorder.setFrameRate(frameRate);
        recorder.startEncoding(videoWidth, videoHeight);
    }

    /**
     * Returns -1 for a null asset; otherwise loads the image stored beside data.json under the
     * asset's directory and file name.
     */
    private int loadImageTexture(LottieImageAsset source) {
        if (source != null) {
            String sourcePath = Global.loadPathPrefix +source.getDirName()+source.getFileName();
            return createTexture(sourcePath, source.getWidth(), source.getHeight());
        }
        return -1;
    }

    public void setViewSize(int height, int width) {
        viewHeight = height;
        viewWidth = width;
    }

    /**
     * Preview loops by resetting the frame counter and rewinding the music; other modes report
     * completion. It is synchronized with renderNextFrame and resetPlayback so the counter is not
     * changed in the middle of a frame.
     */
    @Override
    public synchronized void onComplete() {

        if (mode == MVMode.MVPREVIEW) {
            currentFrame=0;
            restartBgmDelayed();
        }else{
            if (listener != null) listener.onPlaybackComplete();
        }
    }

    /**
     * Draws, then counts the frame and returns percent done, e.g. frame 49 of 100 becomes 50 after
     * the increment and returns 50.
     */
    public synchronized int renderNextFrame() {
        renderStep();
        currentFrame++;
        return (int) ((currentFrame * 100) / totalFrames);
    }

    /**
     * Makes the encoder surface current before drawing; the preview PNG is captured before
     * presentFrame swaps the finished frame into the encoder.
     */
    public void renderStep() {
        if (recorder != null) recorder.makeCurrent();
        drawFrame();
        if (recorder != null) {
            captureFrame();
            recorder.presentFrame();
        }
    }

    /**
     * Preview step. The counter wraps only after it passes totalFrames: with 100 frames, frame 101
     * is drawn once, then the counter is set to 0 and incremented, so the next drawn frame is 1.
     */
    public void advanceFrame() {
        startBgmDelayed();
        renderLayers();
        if (currentFrame > totalFrames) currentFrame = 0;
        currentFrame++;

    }

    /**
     * Returns the muxer's output path, or an empty string in preview, where no recorder exists.
     */
    public String getRecordedPath(){
        if (recorder!=null){
            return recorder.getAudioPath();
        }else{
            return "";
        }
    }

    /**
     * Only FileNotFoundException is caught, so a missing data.json leaves the player without a
     * renderer or layers.
     */
    public void load(String startAudioPath,List<String> GStextureList) {

        try {
            FileInputStream inputStream = new FileInputStream(Global.loadPathPrefix +"data.json" );
            SourceInfo sourceInfo = JsonUtils.readSourceInfo(Global.loadPathPrefix +"sourceInfo.json");
            if (sourceInfo != null) {
                sourceIndex=sourceInfo.sourceIndex;
            }
            LottieComposition composition = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, Global.loadPathPrefix +"data.json").getValue();
            // The composition bounds are converted from dp to px to get the output video size.
            videoWidth = (int) DensityUtils2.dp2px(AppContext.getContext(), composition.getBounds().right - composition.getBounds().left);
            videoHeight = (int) DensityUtils2.dp2px(AppContext.getContext(), composition.getBounds().bottom - composition.getBounds().top);
            // The frame rate is the rounded value of composition.h().
            frameRate = Math.round(composition.h());
            // Every mode except preview records, and the recorder needs the size and frame rate
            // read just above.
            if (mode != MVMode.MVPREVIEW) createRecorder(startAudioPath);
            if (sourceInfo != null && sourceInfo.textureInfos!=null) {
                // Bitmap-sequence sources supply their own frame count through getStatus;
                // otherwise the layers draw over LayerPlayerManager's video streams.
                this.renderer = new BitmapLoader(sourceInfo.textureInfos);
                this.totalFrames = this.renderer.getStatus();
            }else{
                this.renderer = new LayerPlayerManager();
            }
            if(sourceInfo!=null) {
                OutputExtension outputExtension = sourceInfo.outputExtension;
                if (outputExtension != null) {
                    this.previewFrame = outputExtension.previewFrame;
                }
            }
            // The decoder, the mode and, in preview, the size must reach the renderer before
            // stop(), which builds its streams from them.
            this.renderer.setDecoder(this);
            this.renderer.switchMode(mode);
            if (MVMode.MVPREVIEW == mode) {
                this.renderer.onVideoSizeChanged(viewHeight, viewWidth);
                prepareBgm();
            }
            this.renderer.stop();

            // Falls back to the composition's frame count when the renderer gave none.
            if (totalFrames <= 0) totalFrames = Math.round(composition.f());

            buildLayers(composition, GStextureList);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void buildLayers(LottieComposition composition, List<String> GStextureList) {
        Map<String, LottieImageAsset> imageAssets = composition.getImages();
        List<Layer> compositionLayers = composition.getLayers();
        if(compositionLayers == null) return;
        for (int i = 0; i < compositionLayers.size(); i++) {
            Layer layer = compositionLayers.get(i);
            // Only image layers become MvLayers; layers of any other type are skipped.
            if (layer.getLayerType() == Layer.LayerType.IMAGE) {
                MvLayer state = new MvLayer();
                LottieImageAsset source = imageAssets.get(layer.getRefId());
                int textureId = -1;
                if (source != null) {
                    textureId = resolveTexture(GStextureList, source.getFileName(), source);
                    // The asset's size becomes the layer canvas; with no asset, the texture stays
                    // -1 and the canvas stays 0.
                    state.setSize(source.getWidth(), source.getHeight());
                }
                state.setTextureId(textureId);
                state.parseLayer(layer);
                // The mode is set before the size calls because they check it.
                state.setMode(mode);
                state.setEncodeSize(videoWidth, videoHeight);
                if(mode == MVMode.MVPREVIEW){
                    state.setPreviewSize(viewHeight, this.viewWidth);
                }
                List<Keyframe<Float>> timeRangeKeyframe = layer.getInOutKeyframes();
                // With exactly three in/out keyframes the middle one is used; otherwise the first
                // one is used.
                int timeKeyframeIndex=0;
                if (timeRangeKeyframe.size() == 3) {
                    timeKeyframeIndex = 1;
                }
                Keyframe<Float> timeKeyframe = timeRangeKeyframe.get(timeKeyframeIndex);
                Float endTime = timeKeyframe.endFrame;
                // Without an end frame the range stays 0 to 0, so the layer is drawn only at frame
                // 0.
                if (endTime != null) {
                    state.setTimeRange(timeKeyframe.startFrame, endTime);
                }
                // Every layer shares the renderer, so gs-linked layers can hand their textures to
                // it.
                state.setOverlayRenderer(renderer);
                layers.add(state);
            }
        }
    }

    /**
     * Textures are cached by file name, so a repeated asset loads once, and without an external
     * list the asset's own image is used. A file with a sourceIndex slot takes that slot mod the
     * list size and moves the cursor there without advancing it; every other file takes the cursor
     * mod the size and advances it. E.g. with 2 textures and slot 5, the file gets index 1, the
     * next unslotted file also gets index 1, and the cursor ends at 2.
     */
    private int resolveTexture(List<String> GStextureList, String texturePath, LottieImageAsset source) {
        Integer cached = textureCache.get(texturePath);
        if (cached != null) {
            return cached;
        }

        // Fallback: if no external texture list is provided, load from asset.
        if (GStextureList == null || GStextureList.size()==0) {
            int textureId = loadImageTexture(source);
            textureCache.put(texturePath, textureId);
            return textureId;
        }
        if (sourceIndex != null) {
            Integer sourceIndexValue = sourceIndex.get(texturePath);
            if (sourceIndexValue != null) {
                textureCursor = sourceIndexValue;
                textureCursor = textureCursor % GStextureList.size();
                String sourcePath = GStextureList.get(textureCursor);
                int textureId = createTexture(sourcePath, source.getWidth(), source.getHeight());

                textureCache.put(texturePath, textureId);
                return textureId;
            }
        }

        textureCursor = textureCursor % GStextureList.size();
        String sourcePath = GStextureList.get(textureCursor);
        int textureId = createTexture(sourcePath, source.getWidth(), source.getHeight());

        textureCache.put(texturePath, textureId);
        textureCursor++;
        return textureId;
    }
    /**
     * The order sets the stacking: the renderer's background (pause), then the layers from last to
     * first so the first composition layer ends on top, then the renderer's overlay (start);
     * blending uses source alpha over the destination.
     */
    private void drawFrame() {
        glClearColor(0f, 0f, 0f, 1.0f);
        glClear(GL_COLOR_BUFFER_BIT);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        renderer.frameAvailable();
        renderer.pause();
        // E.g. frame 25 of 100 gives progress 0.25 for every layer's animation.
        float frameProgress = this.currentFrame/totalFrames;
        for (int i=layers.size()-1;i>=0;i--) {
            MvLayer layerState = layers.get(i);
            if (currentFrame>=layerState.getStartTime()&&currentFrame<=layerState.getEndTime()) {
                layerState.updateFrame(frameProgress,false);
            }else{
                layerState.updateFrame(frameProgress,true);
            }
        }
        renderer.start();
    }

    /**
     * Same sequence as drawFrame, used by the preview path in advanceFrame.
     */
    private void renderLayers() {
        glClearColor(0f, 0f, 0f, 1.0f);
        glClear(GL_COLOR_BUFFER_BIT);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        renderer.frameAvailable();
        renderer.pause();
        //使用堆栈结构层级重叠图片
        float frameProgress = this.currentFrame/totalFrames;
        for (int i=layers.size()-1;i>=0;i--) {
            MvLayer layerState = layers.get(i);
            if (currentFrame>=layerState.getStartTime()&&currentFrame<=layerState.getEndTime()) {
                layerState.updateFrame(frameProgress,false);
            }else{
                layerState.updateFrame(frameProgress,true);
            }
        }
        renderer.start();
    }
    private void captureFrame() {
        // Exact float equality works because the counter only steps by 1 from 0. The PNG goes into
        // an mv cache folder, named by the current time, and its path is kept for getOutputPath.
        if (currentFrame == previewFrame) {
            File cacheDir = new File(StorageUtils2.getCachePath(AppContext.getContext()) + File.separator + "mv");
            if (!cacheDir.exists()) cacheDir.mkdirs();
            outputPath = cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";
            recorder.saveFrame(new File(outputPath));
        }
    }
    /**
     * Decodes the file downsampled for w by h, applies BitmapUtils.transform, uploads the result
     * and recycles it; the returned id is what textureCache stores.
     */
    protected int createTexture(String path, int w, int h) {
        Bitmap source = BitmapUtils.decodeSampledBitmap(new File(path),w,h);
        Bitmap bitmap = BitmapUtils.transform(source, false, true, true);
        int id = ShaderUtils.loadTexture(bitmap);
        if(bitmap != null) {
            bitmap.recycle();
        }
        return id;
    }
    /**
     * Releases the recorder first, then the renderer's streams, the cached textures and the music.
     */
    public void release() {
        if(recorder!=null) recorder.release();
        if(renderer!=null)renderer.release();
        for (Integer textureId : textureCache.values()) {
            ShaderUtils.deleteTexture(textureId);
        }
        releaseBgm();
    }
    /**
     * Synchronized with rendering, so a reset cannot land in the middle of a frame; the renderer's
     * own reset runs as well.
     */
    public synchronized void resetPlayback() {
        currentFrame = 0;
        if (renderer != null) renderer.reset();
    }
    private void releaseBgm() {
        if (bgmPlayer != null) {
            if (bgmPlayer.isPlaying()) {
                bgmPlayer.stop();
            }
            bgmPlayer.reset();
            bgmPlayer.release();
        }
    }

    /**
     * Rewinds after 100 ms; the music is looping and keeps playing, so it does not need to be
     * started again.
     */
    private void restartBgmDelayed() {
        if (bgmPlayer != null) {
            new Handler().postDelayed(this::seekBgmToStart, 100);
        }
    }
    private void seekBgmToStart() { bgmPlayer.seekTo(0); }
    private void startBgm() { bgmPlayer.start(); }

    // ========== Getter / Setter ==========

    public void setPreviewFrame(int previewFrame) {
        this.previewFrame = previewFrame;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(long currentMs) {
        renderer.onTimeUpdate(currentMs);
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setMode(MVMode mode) {
        this.mode = mode;
    }

}
