/*
 * Holds the settings of one video effect as a mutable object: a type code from the FILTER_TYPE
 * constants, sticker placement, a color filter file, animation codes, transition geometry, and
 * timing for the clip it applies to. Only the constructor's name and type are required; every
 * other field keeps its initializer or Java default until a setter changes it. Equality and
 * hashing read only index, so the other settings never affect set or map lookups. Copies come from
 * clone, which is shallow, or from deepCopy, which round-trips the object through Java
 * serialization.
 */
package com.galviza.filter;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@Keep
public class VideoFilter implements Serializable, Cloneable {
    /**
     * These are the codes stored in type through the constructor or setType; nothing in this class
     * checks a value against them.
     */
    public static final int FILTER_TYPE_NONE = 0;
    public static final int FILTER_TYPE_COLOR = 1;
    public static final int FILTER_TYPE_ANIMATION = 2;
    public static final int FILTER_TYPE_OVERLAY = 3;
    public static final int FILTER_TYPE_ROTATE = 4;
    public static final int FILTER_TYPE_TRANSITION = 5;
    public static final int FILTER_TYPE_FLIP = 6;
    public static final int FILTER_TYPE_STICKER = 7;
    public static final int FILTER_TYPE_FONT = 8;   // 字体
    public static final int FILTER_TYPE_DYNAMICSTICKER = 9;
    public static final int TEXTURE_2D = 0;
    public static final int TEXTURE_OES = 1;

    /**
     * Compares only index, through TextUtils.equals, which also treats two nulls as equal; two
     * filters with index "a" but different types or stickers are therefore equal, and so are two
     * filters that both have no index.
     */
    public boolean equals(Object o) {
        if (o instanceof VideoFilter) {
            VideoFilter op = (VideoFilter)o;
            return TextUtils.equals(op.index, this.index);
        }
        return false;
    }

    /**
     * Kept in step with equals: equal indexes give equal hashes, and a null index gives 0, which
     * covers the null-equals-null case above.
     */
    public int hashCode() {
        return index == null ? 0 : index.hashCode();
    }
    // 类型
    private int type;
    /**
     * Each filter starts disabled until setEnabled(true) is called.
     */
    private boolean isEnabled = false;
    // 水印id
    private int stickerId = -1;
    // 背景水印id
    private int backStickerId;
    // 水印利用x,y的移动
    private float stickerPosX;
    private float stickerPosY;
    // 水印利用缩放系数
    private float stickerScaleX;
    /**
     * Both scale factors stay 0 until setStickerScale is called, because neither has an
     * initializer.
     */
    private float stickerScaleY;
    // 水印的旋转系数
    private float stickerRotate;
    // 水印路径
    private String stickerPath;
    // 动态贴纸路径合集
    private String [] dynamicStickerPaths;
    // 水印id合集
    private Integer[] stickerIds;
    // 水印路径合集
    private String[] stickerPaths;
    // 特效名
    private String name;
    
    private String resPath;
    
    /**
     * Sets both coordinates together; setStickerPosY can change Y alone.
     */
    public void setStickerPos(float x, float y) {
        this.stickerPosX = x;
        this.stickerPosY = y;
    }
    
    public void setStickerScale(float scaleX, float scaleY) {
        this.stickerScaleX = scaleX;
        this.stickerScaleY = scaleY;
    }

    /**
     * Object.clone copies fields one by one, so the clone shares the stickerIds and
     * dynamicStickerPaths arrays with this object, and changing an element through one shows in
     * the other; use deepCopy when the arrays must be separate.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Writes this object to an in-memory byte buffer and reads it back, which builds new arrays
     * along with the new filter; any stream or class-loading failure propagates as the declared
     * Exception. This works because every field is a primitive, a String, or an array of String or
     * Integer, and all of these are serializable.
     */
    public VideoFilter deepCopy() throws Exception
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        ObjectOutputStream oos = new ObjectOutputStream(bo);
        oos.writeObject(this);
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bi);
        return (VideoFilter)ois.readObject();
    }

    // 索引
    private String index;
    // 色彩渲染滤镜文件
    private String colorFilter;
    // 动画效果
    private int animationType;
    // 动画
    private int mAnimationType = 0;

    /**
     * Reads animationType. That field is separate from mAnimationType, which sits behind
     * getAnimationType and setAnimationType, so a value set through one pair is never seen through
     * the other.
     */
    public int getAnimation() {
        return animationType;
    }

    public void setAnimation(int animation) {
        this.animationType = animation;
    }

    private int frameIndex;
    // 转场资源文件
    private String transitionFile;

    /**
     * 资源ID color|pic等
     */
    private int resID;
    // 开始时间
    private long startTime;
    // 持续时间
    private long duration;
    // 转场偏移
    private long transitionOffset;
    // 对哪个片段生效
    private int clipIndex;
    
    public void setType(int type) {
        this.type = type;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public void setStickerPosY(float stickerPosY) {
        this.stickerPosY = stickerPosY;
    }

    public void setStickerRotate(float stickerRotate) {
        this.stickerRotate = stickerRotate;
    }

    public void setStickerPaths(String[] stickerPaths) {
    	this.dynamicStickerPaths = stickerPaths;
    }
    
    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to its elements are
     * visible through getStickerIds.
     */
    public void setStickerIds(Integer[] stickerIds) {
        this.stickerIds = stickerIds;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Index is the only field that equals and hashCode read; changing it while the filter is held
     * in a HashSet or used as a HashMap key leaves it in the wrong hash bucket.
     */
    public void setIndex(String index) {
        this.index = index;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setTransitionFile(String transitionFile) {
        this.transitionFile = transitionFile;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTransitionOffset(long transitionOffset) {
        this.transitionOffset = transitionOffset;
    }

    public void setColorFilter(String colorFilter) {
        this.colorFilter = colorFilter;
    }

    public void setClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
    }

    public void setDynamicStickerPaths(String[] stickerPaths) {
    	this.dynamicStickerPaths = stickerPaths;
    }
    // 此滤镜对应转场
    private int transitionModel;
    // 次要片段的平移旋转缩放
    private float transitionMinorTranslateX, transitionMinorTranslateY, transitionMinorRotation, transitionMinorScale;
    // 转场目标的宽、高
    private int transitionToWidth, transitionToHeight;

    public void setTransitionModel(int transitionModel) {
        this.transitionModel = transitionModel;
    }

    public void setTransitionMinorTranslateX(float transitionMinorTranslateX) {
        this.transitionMinorTranslateX = transitionMinorTranslateX;
    }

    public void setTransitionMinorTranslateY(float transitionMinorTranslateY) {
        this.transitionMinorTranslateY = transitionMinorTranslateY;
    }

    public void setTransitionMinorRotation(float transitionMinorRotation) {
        this.transitionMinorRotation = transitionMinorRotation;
    }

    public void setTransitionMinorScale(float transitionMinorScale) {
        this.transitionMinorScale = transitionMinorScale;
    }

    public void setTransitionToWidth(int transitionToWidth) {
        this.transitionToWidth = transitionToWidth;
    }

    public void setTransitionToHeight(int transitionToHeight) {
        this.transitionToHeight = transitionToHeight;
    }

    /**
     * Writes mAnimationType, not the animationType field that setAnimation writes.
     */
    public void setAnimationType(int animationType) {
        this.mAnimationType = animationType;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public int getStickerId() {
        return stickerId;
    }

    public float getStickerPosX() {
        return stickerPosX;
    }

    public float getStickerPosY() {
        return stickerPosY;
    }

    public float getStickerScaleX() {
        return stickerScaleX;
    }

    public float getStickerScaleY() {
        return stickerScaleY;
    }

    public float getStickerRotate() {
        return stickerRotate;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public String[] getDynamicStickerPaths() {
    	return dynamicStickerPaths;
    }
    public Integer[] getStickerIds() {
        return stickerIds;
    }

    public String getResPath() {
        return resPath;
    }

    public String getName() {
        return name;
    }

    public String getIndex() {
        return index;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public String getTransitionFile() {
        return transitionFile;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getTransitionOffset() {
        return transitionOffset;
    }

    public String getColorFilter() {
        return colorFilter;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    /**
     * Returns the transitionModel set by setTransitionModel, which defaults to 0.
     */
    public int getTransition() {
        return transitionModel;
    }

    public float getTransitionMinorTranslateX() {
        return transitionMinorTranslateX;
    }

    public float getTransitionMinorTranslateY() {
        return transitionMinorTranslateY;
    }

    public float getTransitionMinorRotation() {
        return transitionMinorRotation;
    }

    public float getTransitionMinorScale() {
        return transitionMinorScale;
    }

    public int getTransitionToWidth() {
        return transitionToWidth;
    }

    public int getTransitionToHeight() {
        return transitionToHeight;
    }

    public int getAnimationType() {
        return mAnimationType;
    }

    public int getResID() {
        return resID;
    }

    /**
     * This is the only constructor. A new filter has stickerId -1, isEnabled false, 0 for the
     * other numeric fields, and null for the other reference fields.
     */
    public VideoFilter(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Unlike stickerId, which starts at -1, backStickerId has no initializer and starts at 0.
     */
    public void setBackStickerId(int id) {
        backStickerId = id;
    }

    public int getBackStickerId() {
        return backStickerId;
    }
}
