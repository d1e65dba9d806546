package com.galviza.filter;

/**
 * A sticker placed over the video: one image (a text sticker saved as a bitmap, type 7) or an
 * image sequence (an animated sticker, type 9), with its centre position (fractions of the
 * canvas), scale, rotation and stacking order. The editors copy these into the VideoFilter
 * sticker fields (setStickerPath(s)/Pos/Scale/Rotate) before adding it to the clips.
 */
public class StickerFilter extends VideoFilter {
    private String bitmap;
    private String[] bitmaps;
    private float positionX;
    private float positionY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private int zOrder;

    public StickerFilter(String bitmap) {
        super("sticker", FILTER_TYPE_STICKER);
        this.bitmap = bitmap;
    }

    public StickerFilter(String[] bitmaps) {
        super("sticker", FILTER_TYPE_DYNAMICSTICKER);
        this.bitmaps = bitmaps;
    }

    public String getBitmap() {
        return bitmap;
    }

    public String[] getBitmaps() {
        return bitmaps;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }
}
