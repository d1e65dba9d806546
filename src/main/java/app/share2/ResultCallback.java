/*
 * Callback pair for a request: the raw response body on success, or an error code and message.
 */
package app.share2;

public interface ResultCallback {
    void onSuccess(String responseString);

    void onError(int code, String errMsg);
}
