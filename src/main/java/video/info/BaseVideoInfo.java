/*
 * Holds values fixed at construction; VideoInfoExtractor fills it from the file's metadata and
 * passes 0 for any value it cannot read, so 0 means unknown.
 */
package video.info;

/**
 * Size, rotation and length of a video file, as its metadata gives them.
 */
public class BaseVideoInfo {
    private final String path;
    private final int width;
    private final int height;
    /**
     * Degrees as the metadata reports them; width and height are not swapped for it.
     */
    private final int rotation;
    /** In milliseconds. */
    private final long duration;

    public BaseVideoInfo(String path, int width, int height, int rotation, long duration) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public long getDuration() {
        return duration;
    }
}
