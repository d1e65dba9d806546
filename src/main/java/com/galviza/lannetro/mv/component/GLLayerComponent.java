/*
 * Builds and draws the picture and video layers of a Lottie composition. onInitParameters walks
 * the composition's layers. Each accepted image-kind layer gets a GLLayerContainer carrying its
 * texture, an optional video player, a frame range, a parent null layer and a blend from the
 * factory. Null layers are stored by id so later layers can use them as parents. processTexture
 * then blends each container's output over a running buffer that starts as the background. An
 * internal listener counts prepare and release reports and notifies the OnMovieStateListener once
 * per cycle. onInitParameters must run before processTexture, and release empties every list.
 */
package com.galviza.lannetro.mv.component;

import com.airbnb.lottie.value.Keyframe;

import android.content.Context;
import android.util.Log;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.LayerFields;
import com.galviza.lannetro.mv.blend.GLImageBlendBase;
import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.factory.GLImageBlendFactory;
import com.galviza.lannetro.mv.render.GLLayerContainer;
import com.galviza.lannetro.mv.render.GLNullLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLLayerComponent {
    private final Context mContext;
    private final LottieComposition mLottieComposition;
    /**
     * This total frame count turns the current frame into progress in processTexture.
     */
    private final int mVideoFrame;
    private final GLTextureComponent mGLTextureComponent;
    private final GLMultiColorComponent mMultiColorComponent;
    private final List<String> mBitmaps;
    /**
     * This list and mLayerBlendGroup are parallel: both are appended together, and the blend at
     * index i draws the container at index i.
     */
    private final List<GLLayerContainer> mGLLayerContainers = new ArrayList<>();
    private final List<GLImageBlendBase> mLayerBlendGroup = new ArrayList<>();
    /**
     * The map is filled during the same loop that reads it, so a layer finds its parent only if
     * that null layer comes earlier in the composition.
     */
    private final Map<Long, GLNullLayer> mGLNullLayerMap = new HashMap<>();
    private OnMovieStateListener mOnMovieStateListener = null;

    private int movieNums = 0;
    private int movieReleaseNums = 0;
    /**
     * Set to Integer.MAX_VALUE while layers are being read and to the real count of reporting
     * layers afterwards.
     */
    private int movieNumsMax;
    private boolean prepareOnce = false;
    private boolean releaseOnce = false;
    public static final int HAS_NO_CORRECT_ID = -1;
    /**
     * loadTexture returns this value when a layer's image is replaced by a video.
     */
    public static final int HAS_REPLACE_VIDEO = -2;
    /**
     * Counts photo layers. release sends one release report per container while this is above
     * zero.
     */
    private int photoReleaseNums = 0;

    private final OnMovieListener mOnMovieListener = new OnMovieListener() {
        @Override
        public void onPlayerPrepared() {
            // Photo layers count here immediately, video layers when their player reports.
            // moviePrepareSucess fires once per onInitParameters, when the count reaches the
            // number of layers that report. With none it fires when onInitParameters ends.
            movieNums++;
            notifyPreparedIfAllReported();
        }

        // movieRelease fires once per cycle, when the reports reach movieNumsMax; the count then
        // resets and releaseOnce blocks repeats until release clears it.
        @Override
        public void onPlayerReleased() {
            movieReleaseNums ++;
            if (movieReleaseNums < movieNumsMax) {
                return;
            }
            if (mOnMovieStateListener != null && !releaseOnce) {
                mOnMovieStateListener.movieRelease();
                movieReleaseNums = 0;
                releaseOnce = true;
            }
        }
    };

    public GLLayerComponent(Builder builder) {
        this.mContext = builder.context;
        this.mLottieComposition = builder.lottieComposition;
        this.mVideoFrame = builder.totalVideoFrame;
        this.mGLTextureComponent = builder.textureComponent;
        this.mMultiColorComponent = builder.colorComponent;
        this.mBitmaps = builder.bitmaps;
        this.mOnMovieStateListener = builder.listener;
    }

    public synchronized void onInitParameters(int imageWith, int imageHeight) {
        Map<String, LottieImageAsset> imageMap = mLottieComposition.getImages();
        List<Layer> lottieLayerModels = mLottieComposition.getLayers();
        // Clearing both flags lets this init cycle send its own prepare and release notifications.
        prepareOnce = false;
        releaseOnce = false;
        // The real count of reporting layers is only known after the loop, so the prepare callback
        // is held back until then.
        movieNumsMax = Integer.MAX_VALUE;
        int reportingLayers = 0;
        for (int n = 0, size = lottieLayerModels.size(); n < size; n++) {
            Layer layerModel = lottieLayerModels.get(n);
            if (layerModel.getLayerType() == Layer.LayerType.IMAGE ||
                    layerModel.getLayerType().ordinal() == 9) {
                GLLayerContainer container = new GLLayerContainer(mContext);
                container.setColorComponent(mMultiColorComponent);
                LottieImageAsset imageModel =
                        imageMap.get(LayerFields.getRefId(layerModel));
                // The id stays -1 when the layer's asset is missing from the image map, but the
                // container is still initialised and added.
                int textureId = -1;
                if (imageModel != null) {
                    textureId = mGLTextureComponent.loadTexture(mBitmaps,
                            imageModel.getFileName(), imageModel);
                    // A layer takes the video path only when loadTexture reports a replacement
                    // video and the layer name contains "frame" or "video". Otherwise it counts as
                    // a photo, even with a replacement result.
                    if (textureId == HAS_REPLACE_VIDEO
                            && (LayerFields.getName(layerModel).contains("frame") || LayerFields.getName(layerModel).contains("video"))){
                        int textureIndex = mGLTextureComponent.getTextureIndex(mBitmaps,imageModel.getFileName());
                        // An index of -1 only logs: the container gets no movie and is not counted
                        // toward movieNumsMax.
                        if (textureIndex != -1) {
                            String videoPath = "";
                            // For index -3 the path comes from the texture component instead of
                            // the list entry, with no time range or corner points.
                            if (textureIndex == -3) {
                                videoPath = mGLTextureComponent.getMoviePath(imageModel);
                                GLMovieComponent movieComponent = new GLMovieComponent(videoPath, mContext);
                                movieComponent.setMovieListener(mOnMovieListener);
                                movieComponent.setStatus(false);
                                container.setMovieComponent(movieComponent);
                            } else {
                                // Entry layout: path@~&start:end@x,y;x,y;x,y;x,y;
                                String mMovieString = mBitmaps.get(textureIndex);
                                if (mMovieString.contains("@~&")) {
                                    videoPath = mMovieString.substring(0,mMovieString.indexOf("@~&"));
                                } else {
                                    videoPath = mMovieString;
                                }
                                GLMovieComponent movieComponent = new GLMovieComponent(videoPath, mContext);
                                movieComponent.setMovieListener(mOnMovieListener);
                                if (mMovieString.contains("@~&")) {
                                    movieComponent.setStatus(true);
                                    mMovieString = mMovieString.substring(mMovieString.indexOf("@~&") + 3);
                                    // For example, "a.mp4@~&10:50@0,0;1,0;0,1;1,1;" gives path
                                    // a.mp4, start 10, end 50, and points (0,0) (1,0) (0,1) (1,1).
                                    // Each of the four points must end with ';', or substring
                                    // throws.
                                    String timeScaleString = mMovieString.substring(0, mMovieString.indexOf("@"));
                                    long StartFrame = Long.parseLong(timeScaleString.substring(0, timeScaleString.indexOf(":")));
                                    long EndFrame = Long.parseLong(timeScaleString.substring(timeScaleString.indexOf(":") + 1));
                                    movieComponent.setTimeScale(StartFrame,EndFrame);
                                    mMovieString = mMovieString.substring(mMovieString.indexOf("@") + 1);
                                    int m = 0;
                                    float[] FragmentScalePoint = new float[8];
                                    while (m < 4) {
                                        String pointInfoString = mMovieString.substring(0,mMovieString.indexOf(";"));
                                        float x = Float.parseFloat(pointInfoString.substring(0,pointInfoString.indexOf(",")));
                                        float y = Float.parseFloat(pointInfoString.substring(pointInfoString.indexOf(",") + 1));
                                        FragmentScalePoint[m * 2] = x;
                                        FragmentScalePoint[m * 2 + 1] = y;
                                        m++;
                                        mMovieString = mMovieString.substring(mMovieString.indexOf(";") + 1);
                                    }
                                    for (int i = 0; i < 8; i++){
                                        Log.e("onInitParameters", "##############onInitParameters: " + FragmentScalePoint[i] + " n: " + i + " length: " + FragmentScalePoint.length);
                                    }
                                    movieComponent.setFragmentScale(FragmentScalePoint);
                                } else {
                                    movieComponent.setStatus(false);
                                }
                                container.setMovieComponent(movieComponent);
                            }
                            container.initMoviePlay();
                            // A video layer counts as reporting only after its movie component is
                            // attached and playback is initialised.
                            reportingLayers++;
                            container.setVideoSize(imageModel.getWidth(),
                                    imageModel.getHeight());
                        } else {
                            Log.e("GLLayerComponent", "onInitParameters has no correct textureIndex! ");
                        }
                    } else {
                        // A photo layer reports at once. movieNumsMax is still Integer.MAX_VALUE
                        // here, so this cannot fire the prepare callback early.
                        OnMovieListener tmpOnMovieListener = mOnMovieListener;
                        reportingLayers++;
                        if (tmpOnMovieListener != null) {
                            tmpOnMovieListener.onPlayerPrepared();
                        }
                        photoReleaseNums++;
                    }
                    container.setImageSize(imageModel.getWidth(),
                            imageModel.getHeight());
                }
                container.onInit(layerModel, imageWith, imageHeight);
                container.setTextureId(textureId);

                List<Keyframe<Float>> keyframes = LayerFields.getInOutKeyframes(layerModel);
                int keyframeCnt = keyframes.size();
                // With three in/out keyframes the middle one is used; otherwise the first.
                Keyframe firstKeyframe = keyframes.get((keyframeCnt == 3) ? 1 : 0);
                if (firstKeyframe.endFrame != null) {
                    container.setStartAndEndFrame(firstKeyframe.startFrame, firstKeyframe.endFrame);
                    // The count is inclusive: start 0 and end 99 give 100 frames.
                    container.setToltalFrame((int) (firstKeyframe.endFrame - firstKeyframe.startFrame + 1));
                }
                long parentId = LayerFields.getParentId(layerModel);
                // Only a positive parent id is looked up. If the parent is absent, the map returns
                // null and that null is passed on.
                if (parentId > 0 && mGLNullLayerMap.size() > 0) {
                    container.setNullLayer(mGLNullLayerMap.get(parentId));
                }
                mGLLayerContainers.add(container);

                int type = LayerFields.getBlendMode(layerModel);
                mLayerBlendGroup.add(GLImageBlendFactory.getBlendModeType(type));
            } else if (layerModel.getLayerType() == Layer.LayerType.NULL) {
                GLNullLayer glNullLayer = new GLNullLayer(layerModel);
                List<Keyframe<Float>> keyframes = LayerFields.getInOutKeyframes(layerModel);
                int keyframeCnt = keyframes.size();
                Keyframe firstKeyframe = keyframes.get((keyframeCnt == 3) ? 1 : 0);
                if (firstKeyframe.endFrame != null) {
                    glNullLayer.setStartFrame(firstKeyframe.startFrame);
                    glNullLayer.setEndFrame(firstKeyframe.endFrame);
                }
                mGLNullLayerMap.put(layerModel.getId(), glNullLayer);
            }
        }
        // If every photo has already reported, the callback fires here. With no reporting layers
        // it fires immediately, since movieNums is at least 0.
        movieNumsMax = reportingLayers;
        notifyPreparedIfAllReported();
    }

    private void notifyPreparedIfAllReported() {
        if (movieNums >= movieNumsMax && mOnMovieStateListener != null && !prepareOnce) {
            mOnMovieStateListener.moviePrepareSucess();
            movieNums = 0;
            prepareOnce = true;
        }
    }

    public FrameBuffer processTexture(FramebufferCache frameBufferCache, float currentFrame,
                                      FrameBuffer srcBuffer, FrameBuffer backgroundBuffer,
                                      int imageWith, int imageHeight, float[] mvpMatrix) {
        // For example, frame 30 of 120 gives progress 0.25.
        float progress = currentFrame / mVideoFrame;
        FrameBuffer tempBuffer = backgroundBuffer;
        GLLayerContainer tempContainer;
        int layerSize = mGLLayerContainers.size() - 1;
        // Containers are visited from last to first, so the composition's first layer is blended
        // last onto the running buffer.
        for (int i = layerSize; i >= 0; i--) {
            tempContainer = mGLLayerContainers.get(i);
            boolean isFrameOutOfRange = false;
            // A frame before the start or at or after the end is out of range. The container is
            // still called and receives the flag.
            if (currentFrame < tempContainer.getStartFrame()) {
                isFrameOutOfRange = true;
            } else if (currentFrame >= tempContainer.getEndFrame()) {
                isFrameOutOfRange = true;
            }
            FrameBuffer preBuffer = tempContainer.processTexture(frameBufferCache, progress, srcBuffer,
                    isFrameOutOfRange, mvpMatrix, currentFrame);
            // A null result skips blending and keeps the running buffer as it is.
            if (preBuffer != null) {
                tempBuffer = mLayerBlendGroup.get(i).drawFrameOffScreen(frameBufferCache,tempBuffer ,
                        preBuffer, imageWith, imageHeight, mvpMatrix);
            }
        }
        return tempBuffer;
    }

    /**
     * Each container release sends one release report while photo layers remain, which moves the
     * count toward movieNumsMax and the movieRelease notification.
     */
    public synchronized void release() {
        releaseOnce = false;
        for (GLLayerContainer item: mGLLayerContainers) {
            item.release();
            if (photoReleaseNums > 0) {
                if (mOnMovieListener != null) {
                    mOnMovieListener.onPlayerReleased();
                    Log.e("GLLayerComponent", "########################release----> " + photoReleaseNums);
                    photoReleaseNums--;
                }
            }
        }
        mGLLayerContainers.clear();
        for (GLImageBlendBase item: mLayerBlendGroup) {
            item.release();
        }
        mLayerBlendGroup.clear();
        // Only the lists and the map are emptied here. The prepare count and flags are reset by
        // the next onInitParameters.
        mGLNullLayerMap.clear();
    }

    public static class Builder {
        public Context context;
        public LottieComposition lottieComposition;
        public int totalVideoFrame;
        public GLTextureComponent textureComponent;
        public GLMultiColorComponent colorComponent;
        public List<String> bitmaps;
        public OnMovieStateListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLottieComposition(LottieComposition composition) {
            this.lottieComposition = composition;
            return this;
        }

        public Builder setVideoFrame(int videoFrame) {
            this.totalVideoFrame = videoFrame;
            return this;
        }

        public Builder setGLTextureComponent(GLTextureComponent component) {
            this.textureComponent = component;
            return this;
        }

        public Builder setGLMultiColorComponent(GLMultiColorComponent colorComponent) {
            this.colorComponent = colorComponent;
            return this;
        }

        public Builder setImageResource(List<String> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public Builder setMovieStateListener (OnMovieStateListener listener) {
            this.listener = listener;
            return this;
        }

        public GLLayerComponent build() {
            return new GLLayerComponent(this);
        }
    }
}
