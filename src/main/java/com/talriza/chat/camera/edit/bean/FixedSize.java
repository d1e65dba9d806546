/*
 * Holds a fixed width and height as a canvas bean that always reports a pure color, with getColor
 * returning the width and getCanvasId returning the height.
 */
package com.talriza.chat.camera.edit.bean;

public class FixedSize extends VideoCanvasBean {
    public int width;
    public int height;

    public FixedSize(int width, int height) {
        super(null, -1, false);

        this.width = width;
        this.height = height;
    }

    @Override
    public int getColor() {
        return width;
    }

    @Override
    public int getCanvasId() {
        return height;
    }

    /**
     * Always true for this type.
     */
    @Override
    public boolean isPureColor() {
        return true;
    }
}
