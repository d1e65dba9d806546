/*
 * Draws one image layer of the animation each frame. parseLayer takes the layer's transform
 * animation and its gs key, and the sizes from setSize, setEncodeSize and setPreviewSize configure
 * the TransformFilter. On each frame, updateFrame moves the animation to the given progress, and
 * applyTransform turns position, scale, rotation, anchor and opacity into filter state. The result
 * is drawn straight to the current surface, or into a framebuffer whose texture goes to the
 * overlay renderer when that renderer holds a stream for the layer's gs key. setMode must run
 * before the size setters, which apply output sizes only in the matching mode.
 */
package com.rentevo.mvlibrary.newmv;

import android.graphics.PointF;
import android.text.TextUtils;

import com.airbnb.lottie.model.layer.Layer;
import com.rentevo.mvlibrary.model.MVMode;
import com.rentevo.mvlibrary.newmv.filter.GreenFilter;
import com.rentevo.mvlibrary.newmv.filter.TransformFilter;
import com.rentevo.mvlibrary.utils.TraceLog;

import animatable.AnimatableTransform;
import app.mv.common.AppContext;
import keyframe.KeyframeAnimation;
import keyframe.TransformAnimation;
import render.LayerRenderer;
import value.ScaleXY;

/**
 * 负责绘制某一个图层的逻辑类
 */
public class MvLayer {
    private MVMode mode;
    private int videoWidth=1,videoHeight=1;
    private Layer layer;
    private TransformAnimation animation;
    private TransformFilter transformFilter;
    private GreenFilter blendFilter;
    private int textureId;
    /**
     * Frame numbers from the layer's in/out keyframe; MvPlayer compares its frame counter against
     * them to decide whether the layer is drawn.
     */
    private float startTime,endTime;
    private float lastEndTime;
    private LayerRenderer overlayRenderer; // 叠加渲染器
    /**
     * gs_N key parsed from the layer name; it stays null when the name yields no index.
     */
    private String gsKey;
    /**
     * Channel letter after the colon in frame_m names, turned into an index by channelIndex.
     */
    private String channel;
    /**
     * Size of the layer's image asset, used as the canvas for scale and anchor.
     */
    private int canvasWidth, canvasHeight;
    public MvLayer(){
        transformFilter=new TransformFilter(AppContext.getContext());
        blendFilter=new GreenFilter(AppContext.getContext());
    }
    /**
     * Maps R, G and B to 0, 1 and 2; null, empty or any other value falls back to 1.
     */
    private int channelIndex(String channel) {
        if(TextUtils.isEmpty(channel))return 1;
        if ("R".equals(channel)) return 0;
        if ("G".equals(channel)) return 1;
        if ("B".equals(channel)) return 2;
        return 1;
    }
    /**
     * Divides by display density, e.g. 300 px at density 3.0 gives 100.
     */
    private float pxToDp(float pxValue) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    public void updateFrame(float progress, boolean isOutTime) {
        // A layer outside its time range, or one without a transform animation, is not drawn at
        // all this frame.
        if (animation != null&&!isOutTime) {
            //获取当前帧的绘制逻辑
            animation.setProgress(progress);
            applyTransform(isOutTime);
        }

    }

    public void applyTransform(boolean isOutTime) {

        // Matrices are reset at the start of every call, so each frame's transform is built from
        // scratch.
        transformFilter.resetMatrices();
        transformFilter.updateProjection();
        KeyframeAnimation<?, PointF> positionKeyframe = animation.getPosition();
        KeyframeAnimation<Float, Float> rotationKeyframe = animation.getRotation();
        KeyframeAnimation<PointF, PointF> anchorKeyframe = animation.getAnchorPoint();
        KeyframeAnimation opacityKeyframe = animation.getOpacity();
        // Opacity is read as an Integer percentage: 0 ends the method before anything is drawn,
        // and 50 becomes alpha 0.5.
        if(opacityKeyframe!=null){
            if(((Integer) opacityKeyframe.getValue())==0){
                return;
            }else{
                transformFilter.setAlpha(((Integer) opacityKeyframe.getValue()*1.0f)/100);
            }
        }
        KeyframeAnimation<ScaleXY, ScaleXY> scaleKeyframe = animation.getScale();
        // The default scale is canvas width over video width, e.g. a 540-wide asset in a 1080-wide
        // video gives 0.5; a scale keyframe multiplies its own factor into the same ratio.
        float scaleX = canvasWidth*1.0f/videoWidth;
        float scaleY = canvasHeight*1.0f/videoWidth;
        if (scaleKeyframe!= null) {
            if (scaleKeyframe.getValue() != null) {
                scaleX=scaleKeyframe.getValue().getScaleX()*canvasWidth/videoWidth;
                scaleY=scaleKeyframe.getValue().getScaleY()*canvasHeight/videoWidth;
            }
        }
        transformFilter.setVertexSize(scaleX,scaleY);
        if (positionKeyframe.getValue() != null) {
            //先归一化，再根据设备的aspectRatio调整Y
            float x = normalizeX(pxToDp(positionKeyframe.getValue().x));
            float y = normalizeY(pxToDp(positionKeyframe.getValue().y))*videoHeight/videoWidth;
            transformFilter.setTranslation(x, y);
        }
        if (rotationKeyframe != null) {
            if (rotationKeyframe.getValue() != null) {
                transformFilter.setRotation(-rotationKeyframe.getValue(), 0, 0, 1.0f);
            }
        }
        float anchorX = 0, anchorY = 0;
        if (anchorKeyframe != null) {
            if (anchorKeyframe.getValue() != null) {
                float anchorDpX = pxToDp(anchorKeyframe.getValue().x);
                float anchorDpY = pxToDp(anchorKeyframe.getValue().y);
                // 锚点按画布尺寸归一化
                anchorX = (anchorDpX - canvasWidth / 2) / (canvasWidth / 2);
                anchorY = -(anchorDpY - canvasHeight / 2) / (canvasHeight / 2);
            }
        }
        // The normalized anchor, scaled by the layer scale, is passed as a second translation
        // after the position one; e.g. a 540-wide canvas with anchor 270 dp gives anchorX 0 and no
        // shift.
        transformFilter.setTranslation(-anchorX * scaleX, -anchorY * scaleY);


        // A layer with a cached gs stream is drawn into a framebuffer and handed to the renderer
        // instead of the screen; canPlay layers also pass their R/G/B channel index as onError's
        // extra argument; all other layers draw directly.
        if (overlayRenderer != null &&overlayRenderer.isCached(gsKey)) {
            int gsTexture=transformFilter.drawToFrameBuffer(textureId);
            overlayRenderer.onInfo(gsTexture, gsKey);
        }else if(overlayRenderer != null &&overlayRenderer.canPlay(gsKey)) {
            int gsTexture=transformFilter.drawToFrameBuffer(textureId);
            int channelIndex=channelIndex(channel);
            overlayRenderer.onError(gsTexture, gsKey, channelIndex);
        }else{
            transformFilter.draw(textureId);
        }
        TraceLog.trace("layer");
    }
    /**
     * Called with the image asset's size, which becomes the canvas used for scale and anchor.
     */
    public void setSize(int width, int height) {
        canvasWidth=width;
        canvasHeight=height;
        transformFilter.setInputSize(width, height);
    }
    public void parseLayer(Layer layer) {
         this.layer = layer;
         AnimatableTransform ks = layer.getTransform();
         if (ks != null) {
             animation=ks.createAnimation();
         }

        try {
            String layerName = layer.getName();
            // For frame_m names, the text from index 8 up to the colon is the index and the rest
            // is the channel, e.g. frame_m_2:R gives gs_2 and R; a name without a colon throws,
            // the exception is caught, and gsKey stays null.
            if(layerName.contains("frame_m")){
                int startIndex=8;
                int endIndex = layerName.indexOf(":");
                String gsIndex=layerName.substring(startIndex,endIndex);
                if(!TextUtils.isEmpty(gsIndex)){
                    gsKey = "gs_" + gsIndex;
                    channel=layerName.substring(layerName.indexOf(":")+1);
                }
            }else{
                // Other names use the text after the last underscore, e.g. img_4 gives gs_4; a
                // non-numeric tail throws NumberFormatException, which is caught below, and no key
                // is set.
                int gsIndex = Integer.parseInt(layerName.substring(layerName.lastIndexOf("_") + 1));
                if (gsIndex > -1) {
                    gsKey = "gs_" + gsIndex;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect only in preview mode, so setMode must be called first.
     */
    public void setPreviewSize(int width, int height) {
        if (MVMode.MVPREVIEW==mode){
            transformFilter.onOutputSizeChanged(width, height);
            transformFilter.setDisplaySize(width,height);
        }
    }
    /**
     * The video size is always stored for scaling and normalizing, but the filter output is
     * resized only in encode mode.
     */
    public void setEncodeSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (MVMode.MVENCODE==mode){
            transformFilter.onOutputSizeChanged(width, height);
            transformFilter.setDisplaySize(width,height);
        }
    }
    public void setTimeRange(float start,float end){
        startTime = start;
        endTime=end;
        lastEndTime=end;
    }
    public float getEndTime(){
        return endTime;
    }
    public float getStartTime(){
        return startTime;
    }
    public void setMode(MVMode mode) {
        this.mode = mode;
    }
    public void setTextureId(int id){
        textureId = id;
    }
    public void setOverlayRenderer(LayerRenderer player) {
        this.overlayRenderer = player;
    }

    /**
     * Maps 0..videoWidth to -1..1 using the integer half width, e.g. width 1080: x 0 gives -1, x
     * 540 gives 0, x 1080 gives 1.
     */
    protected float normalizeX(float x) {
        return (x - videoWidth / 2) / (videoWidth / 2);
    }

    /**
     * Same mapping for y, but flipped, so y 0 gives 1 and y videoHeight gives -1.
     */
    protected float normalizeY(float y) {
        return (videoHeight / 2 - y) / (videoHeight / 2);
    }

}
