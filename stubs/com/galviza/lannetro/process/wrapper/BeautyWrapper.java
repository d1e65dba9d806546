// Stand-in for the effect SDK's beauty renderer (the proprietary engine behind com.galviza.lannetro.process, not in the
// tree, not served): a plain engine that initialises and whose processTexture returns its input; the beauty settings
// are only kept.
package com.galviza.lannetro.process.wrapper;

public class BeautyWrapper {

    /** What onInit answers: the plain engine is ready. */
    public static final int BEAUTY_READY = 0;

    private float blurLevel;
    private float skinLevel;
    private float sharpness;
    private float filterIntensity;
    private float blurRadius;
    private float distanceFactor;
    private String filterPath;

    public int onInit() {
        return BEAUTY_READY;
    }

    public void onDestroy() {
    }

    public int processTexture(int inTextureId, int outTextureId, int textureStride) {
        return inTextureId;
    }

    public void setBlurBeautyLevel(float level) {
        blurLevel = level;
    }

    public void setSkinBeautyLevel(float level) {
        skinLevel = level;
    }

    public void setSharpness(float value) {
        sharpness = value;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    /** Keeps the path; without the engine no filter is loaded. */
    public boolean setFilter(String path) {
        filterPath = path;
        return false;
    }

    public void setBlurRadius(float radius) {
        blurRadius = radius;
    }

    public void setDistanceFactor(float factor) {
        distanceFactor = factor;
    }
}
