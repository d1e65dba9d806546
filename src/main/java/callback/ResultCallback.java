/*
 * Reports a plain success, or a failure with a code and message.
 */
package callback;

public interface ResultCallback {
    void onError(int code, String msg);
    void onSuccess();
}
