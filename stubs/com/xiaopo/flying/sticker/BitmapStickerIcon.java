// Stand-in for StickerView (com.xiaopo.flying.sticker, not served): a round icon drawn at one corner of the selected sticker
// (gravity LEFT_TOP 0, RIGHT_TOP 1, LEFT_BOTTOM 2, RIGHT_BOTTOM 3) that runs a StickerIconEvent.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Unlike the library's BitmapStickerIcon, which is itself a drawable sticker and a
 * StickerIconEvent, this stub is a plain class that only draws and hit-tests a circle.
 */
public class BitmapStickerIcon {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    private final Drawable drawable;
    private final int gravity;
    private float x;
    private float y;
    private float radius = 30f;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public int getPosition() {
        return gravity;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.iconEvent = event;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public float getIconRadius() {
        return radius;
    }

    public void setIconRadius(float radius) {
        this.radius = radius;
    }

    void setCenter(float x, float y) {
        this.x = x;
        this.y = y;
    }

    boolean hit(float px, float py) {
        float dx = px - x;
        float dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }

    void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }
}
