package app.hashtag;

/**
 * Told when typed or pasted text was cut to fit a LengthLimitFilter.
 */
public interface LengthExceedListener {
    void onLengthExceed();
}
