package app.video.request;

public interface ErrorListener {
    /**
     * Empty default: presenters report through onStatus, and some implementers take only that.
     */
    default void onError(int code, String msg) {}

    /**
     * Empty default, so implementers need only one of the two.
     */
    default void onStatus(int code, String msg, int status) {}
}
