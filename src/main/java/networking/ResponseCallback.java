package networking;

/**
 * Receives the parsed body of a successful request.
 */
public interface ResponseCallback<T> {
    void onResult(T data);
}
