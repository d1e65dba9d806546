package app.video.request;

public interface ErrorListener {
    void onError(int code, String msg);

    /**
     * Empty default, so implementers need only onError.
     */
    default void onStatus(int code, String msg, int status) {}
}
