package com.galviza.filter;

/**
 * A colour (lookup-table) filter over a clip (VideoFilter of type FILTER_TYPE_COLOR); bitmapPath is the
 * lookup image.
 */
public class ColorFilter extends VideoFilter {
    private String bitmapPath;

    public ColorFilter() {
        super("color", FILTER_TYPE_COLOR);
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }
}
