package com.galviza.lannetro.camera.utils;

/**
 * A width x height in pixels; ordered by area so a sorted set's last() is the largest.
 */
public class Size implements Comparable<Size> {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The size scaled down, keeping its ratio, so that neither side exceeds maxSize. */
    public static Size adjustedSize(int width, int height, int maxSize) {
        int longer = Math.max(width, height);
        if (maxSize <= 0 || longer <= maxSize) {
            return new Size(width, height);
        }
        float scale = (float) maxSize / longer;
        return new Size(Math.round(width * scale), Math.round(height * scale));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Size)) return false;
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int compareTo(Size another) {
        return width * height - another.width * another.height;
    }
}
