package networking;

/**
 * Receives the outcome of a tagged request: code 0 with the body on success, otherwise the
 * error code and message with null data. extra is the value the request was tagged with.
 */
public interface ResultListener {
    void AfOnResult(int requestType, int code, String msg, Object data, Object extra);
}
