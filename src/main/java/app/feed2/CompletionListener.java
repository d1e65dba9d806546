/*
 * Callback reporting that work finished, or failed with code and message.
 */
package app.feed2;

public interface CompletionListener {
    void onComplete();

    void onError(int errorCode, String errorMessage);
}
