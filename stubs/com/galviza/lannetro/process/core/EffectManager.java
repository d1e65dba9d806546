// Stand-in for the effect SDK's editor renderer (the proprietary engine behind com.galviza.lannetro.process, not in the
// tree, not served): a plain engine that initialises, passes frames through unchanged (each draw returns its input
// texture) and only keeps the effect settings it is handed.
package com.galviza.lannetro.process.core;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class EffectManager {

    /** What onInitEffect answers: the plain engine is ready. */
    public static final int EFFECT_READY = 0;

    private final Map<Integer, Bitmap> effects = new HashMap<>();
    private int nextEffectId = 1;
    private String filterPath;
    private String storyboardLeft;
    private String storyboardRight;
    private String stickerPath;
    private Bitmap background;
    private String backgroundPath;
    private boolean blur;

    public int onInitEffect() {
        return EFFECT_READY;
    }

    public void onDestroy() {
        effects.clear();
        background = null;
    }

    /**
     * Hands back the input texture id untouched, so no effect is drawn, where the engine renders
     * the effects onto the frame.
     */
    public int onProcessTexture(int textureId, int width, int height) {
        return textureId;
    }

    public int onDrawFrame(int textureId, int width, int height) {
        return textureId;
    }

    /**
     * Gives back the input texture and never writes the output texture, so the output size
     * arguments go unused.
     */
    public int onDrawFrame(int inputTextureId, int inputWidth, int inputHeight,
                           int outputTextureId, int outputWidth, int outputHeight) {
        return inputTextureId;
    }

    public int onDrawMattingMask(int textureId, int maskTextureId, int width, int height) {
        return textureId;
    }

    public void setMattingMaskSize(int width, int height) {
    }

    public void setInputTextureType(int type) {
    }

    /**
     * Only records the path and always answers false, since without the engine no filter is
     * loaded; setStoryboardFilter and setEffectSticker do the same.
     */
    public boolean setFilter(String path) {
        filterPath = path;
        return false;
    }

    public void setFilterForBitmap(Bitmap bitmap) {
    }

    public void updateFilterIntensity(float intensity) {
    }

    public boolean setStoryboardFilter(String left, String right) {
        storyboardLeft = left;
        storyboardRight = right;
        return false;
    }

    public void updateStoryboardIntensity(float intensity, float intensitySecond) {
    }

    public void updateStoryboardProcess(float process) {
    }

    public boolean setEffectSticker(String path) {
        stickerPath = path;
        return false;
    }

    /** Keeps the bitmap and answers its effect id. */
    public int addEffect(Bitmap bitmap) {
        int id = nextEffectId++;
        effects.put(id, bitmap);
        return id;
    }

    public void removeEffect(int effectId) {
        effects.remove(effectId);
    }

    /**
     * This placement setter and the ones below with empty bodies drop their arguments, where the
     * engine would move, turn, scale or hide the effect or video.
     */
    public void setEffectCenterPosition(int effectId, float x, float y) {
    }

    public void setEffectRotation(int effectId, float rotation) {
    }

    public void setEffectScaleRatio(int effectId, float ratioX, float ratioY) {
    }

    public void setEffectVisibility(int effectId, boolean visible) {
    }

    public void onSelectedEffect(int type) {
    }

    public void updateEffectParams(double progressPercent, double positionRatio) {
    }

    public void onSelectTransition(int type) {
    }

    public void updateTransitionProgress(float progress) {
    }

    public void setBackground(String path) {
        backgroundPath = path;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
    }

    public void setBackgroundSize(int width, int height) {
    }

    public void enableBlur(boolean enable) {
        blur = enable;
    }

    public void setVideoCenterPosition(float x, float y) {
    }

    public void setVideoRotation(float rotation) {
    }

    public void setVideoScaleRatio(float ratioX, float ratioY) {
    }

    public void setMinorVideoCenterPosition(float x, float y) {
    }

    public void setMinorVideoRotation(float rotation) {
    }

    public void setMinorVideoScaleRatio(float ratioX, float ratioY) {
    }
}
