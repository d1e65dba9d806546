/*
 * Serializable state of one text or sticker overlay in the editor: its text, time range, edit-box
 * geometry, rotation, scale, position, sticker source, typeface and three color styles. Everything
 * is plain get/set access, so fields stay at their defaults until a caller sets them. A new bean
 * has scale 1, text size -1, a percent center of (0.5, 0.5) and a null center point. clone builds
 * an independent copy field by field, making new PointF objects and cloning each non-null color,
 * so moving or recoloring the copy leaves the source unchanged.
 */
package com.talriza.chat.camera.edit.bean;

import android.graphics.PointF;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class TextEditorBean implements Serializable, Cloneable {
    private String mText;                               //文字
    /**
     * Start and end of the overlay's time range; clone copies both, and nothing here checks that
     * the start comes before the end.
     */
    private long mStartTime;
    private long mEndTime;
    private long mId;                                   //独立id

    private int mEditWidth;                             //界面上的编辑框宽度（像素）
    private int mOriginWidth;                           //编辑框默认宽度
    private int mOriginHeight;                          //编辑框默认高度
    private int mEditLeft;                              //界面上的编辑框左边距离屏幕左侧的宽度
    private int mEditPosition;                          //第几个字符开始的位置
    private int mEditParentWidth;
    private float mDegree;                              //角度
    private float mScale = 1;
    /**
     * Per-axis scale factors, unlike mScale, start at 0 rather than 1, so a fresh bean has zero X
     * and Y scale until they are set.
     */
    private float mScaleX;
    private float mScaleY;
    /**
     * Absolute center of the overlay; it starts null and must be set before clone, which passes it
     * to the PointF copy constructor.
     */
    private PointF mCenterPoint;
    /**
     * Unlike the absolute center, this defaults to the middle (0.5, 0.5), and clone keeps a null
     * here as null.
     */
    private PointF mPercentCenterPoint = new PointF((float) 0.5, (float) 0.5);   //百分比中心点
    private boolean isDynamicSticker;
    private boolean isSticker = false;
    private int mStickerId;
    private String mStickerPath;
    private String mStickerCoverUrl;
    private int mTypefaceIndex;                         //字体下标

    private String mTextBitmapPath;

    /**
     * Starts at -1 and keeps that value until setTextSize stores another; clone copies it
     * unchanged.
     */
    private float mTextSize = -1;


    /**
     * Color styles for background, fill and stroke; any may be null, and clone copies only the
     * non-null ones.
     */
    private TextEditorColorBean.DataBean mTextBackgroundColor;
    private TextEditorColorBean.DataBean mTextColor;
    private TextEditorColorBean.DataBean mTextStrokeColor;

    @Override
    public Object clone() {
        // Builds the copy through the setters rather than super.clone, so a field added to this
        // class is left at its default in the copy unless a line is added here.
        TextEditorBean bean = new TextEditorBean();
        bean.setId(mId);
        bean.setText(mText);
        bean.setEditWidth(mEditWidth);
        bean.setEditPosition(mEditPosition);
        bean.setEditLeft(mEditLeft);
        bean.setDegree(mDegree);
        bean.setScale(mScale);
        bean.setScaleX(mScaleX);
        bean.setScaleY(mScaleY);
        // A new PointF keeps the copy's center apart from this bean's, so dragging one overlay
        // does not move the other.
        bean.setCenterPoint(new PointF(mCenterPoint));
        // The percent center gets the same separate copy, with a null check because
        // setPercentCenterPoint accepts null.
        bean.setPercentCenterPoint(null == mPercentCenterPoint ? null : new PointF(mPercentCenterPoint.x, mPercentCenterPoint.y));
        bean.setSticker(isSticker);
        bean.setStickerId(mStickerId);
        bean.setStickerPath(mStickerPath);
        bean.setStickerCoverUrl(mStickerCoverUrl);
        bean.setTextBitmapPath(mTextBitmapPath);
        bean.setTextSize(mTextSize);
        bean.setStartTime(mStartTime);
        bean.setEndTime(mEndTime);
        bean.setOriginWidth(mOriginWidth);
        bean.setOriginHeight(mOriginHeight);
        bean.setEditParentWidth(mEditParentWidth);
        bean.setDynamicSticker(isDynamicSticker);

        // Each color bean is cloned on its own, so the copy gets a new DataBean whose color list
        // is a new list of the same ColorValueListBean items; the colorListResult array is not
        // carried over.
        if (null != mTextBackgroundColor) {
            bean.setTextBackgroundColor(mTextBackgroundColor.clone());
        }
        if (null != mTextColor) {
            bean.setTextColor(mTextColor.clone());
        }
        if (null != mTextStrokeColor) {
            bean.setTextStrokeColor(mTextStrokeColor.clone());
        }
        bean.setTypefaceIndex(mTypefaceIndex);
        return bean;
    }

    /**
     * Returns the stored PointF itself, so changing its x or y changes this bean.
     */
    public PointF getCenterPoint() {
        return mCenterPoint;
    }

    public float getDegree() {
        return mDegree;
    }

    public int getEditLeft() {
        return mEditLeft;
    }

    public int getEditParentWidth() {
        return mEditParentWidth;
    }

    public int getEditPosition() {
        return mEditPosition;
    }

    public int getEditWidth() {
        return mEditWidth;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getId() {
        return mId;
    }

    public int getOriginHeight() {
        return mOriginHeight;
    }

    public int getOriginWidth() {
        return mOriginWidth;
    }

    public PointF getPercentCenterPoint() {
        return mPercentCenterPoint;
    }

    public float getScale() {
        return mScale;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getStickerCoverUrl() {
        return mStickerCoverUrl;
    }

    public int getStickerId() {
        return mStickerId;
    }

    public String getStickerPath() {
        return mStickerPath;
    }

    public String getText() {
        return mText;
    }

    public TextEditorColorBean.DataBean getTextBackgroundColor() {
        return mTextBackgroundColor;
    }

    public String getTextBitmapPath() {
        return mTextBitmapPath;
    }

    public TextEditorColorBean.DataBean getTextColor() {
        return mTextColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public TextEditorColorBean.DataBean getTextStrokeColor() {
        return mTextStrokeColor;
    }

    public int getTypefaceIndex() {
        return mTypefaceIndex;
    }

    public boolean isDynamicSticker() {
        return isDynamicSticker;
    }

    public boolean isSticker() {
        return isSticker;
    }

    /**
     * Stores the caller's PointF without copying, so later changes to that object show up here.
     */
    public void setCenterPoint(PointF centerPoint) {
        mCenterPoint = centerPoint;
    }

    public void setDegree(float degree) {
        mDegree = degree;
    }

    public void setDynamicSticker(boolean dynamicSticker) {
        isDynamicSticker = dynamicSticker;
    }

    public void setEditLeft(int editLeft) {
        mEditLeft = editLeft;
    }

    public void setEditParentWidth(int editParentWidth) {
        mEditParentWidth = editParentWidth;
    }

    public void setEditPosition(int editPosition) {
        mEditPosition = editPosition;
    }

    public void setEditWidth(int editWidth) {
        mEditWidth = editWidth;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setOriginHeight(int originHeight) {
        mOriginHeight = originHeight;
    }

    public void setOriginWidth(int originWidth) {
        mOriginWidth = originWidth;
    }

    /**
     * Accepts null, which clone passes through as null.
     */
    public void setPercentCenterPoint(PointF percentCenterPoint) {
        mPercentCenterPoint = percentCenterPoint;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setScaleX(float scaleX) {
        mScaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setSticker(boolean sticker) {
        isSticker = sticker;
    }

    public void setStickerCoverUrl(String stickerCoverUrl) {
        mStickerCoverUrl = stickerCoverUrl;
    }

    public void setStickerId(int stickerId) {
        mStickerId = stickerId;
    }

    public void setStickerPath(String stickerPath) {
        mStickerPath = stickerPath;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextBackgroundColor(TextEditorColorBean.DataBean textBackgroundColor) {
        mTextBackgroundColor = textBackgroundColor;
    }

    public void setTextBitmapPath(String textBitmapPath) {
        mTextBitmapPath = textBitmapPath;
    }

    public void setTextColor(TextEditorColorBean.DataBean textColor) {
        mTextColor = textColor;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void setTextStrokeColor(TextEditorColorBean.DataBean textStrokeColor) {
        mTextStrokeColor = textStrokeColor;
    }

    public void setTypefaceIndex(int typefaceIndex) {
        mTypefaceIndex = typefaceIndex;
    }

}
