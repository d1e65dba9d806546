package callback;

import im.callback.ErrorCallback;
import networking.ResponseCallback;

/**
 * One object for both outcomes of a request: it is handed to UseOkHttp as the success and the
 * failure callback. The request code set before the call comes back with every failure.
 */
public abstract class ApiCallback<T> implements ResponseCallback<T>, ErrorCallback {
    private int requestCode;

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onResult(T data) {
        onSuccess(data);
    }

    @Override
    public void onError(int code, String errMsg) {
        onFailure(code, errMsg, requestCode);
    }

    /** Reports a failed request: its status first, then the error. */
    public void onFailure(int code, String message, int requestCode) {
        onStatus(code, message, requestCode);
        onError(code, message, requestCode);
    }

    public void onSuccess(T data) {
    }

    public void onError(int code, String message, int requestCode) {
    }

    public void onStatus(int status, String message, int requestCode) {
    }
}
