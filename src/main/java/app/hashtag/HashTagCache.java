package app.hashtag;

/**
 * The colour that #topic and @mention text takes in the publish caption.
 */
public class HashTagCache {
    private final int color;

    public HashTagCache(int color) {
        this.color = color;
    }
}
