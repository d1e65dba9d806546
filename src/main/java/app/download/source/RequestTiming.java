/*
 * Records how a download request ended. The constructor fixes the time elapsed since the request
 * started, and the caller fills in stage, error code, message, result code and deadline through
 * setters afterwards. Nothing is validated, and the int and long fields read 0 until they are set.
 */
package app.download.source;

import android.os.SystemClock;

public class RequestTiming {
    private long elapsedTime;

    private int stage;

    private int errorCode;

    private String message;

    private DownLoadSource request;

    private int resultCode;

    private long deadline;

    public RequestTiming(DownLoadSource request) {
        this.request = request;
        // Measured once, here, against SystemClock.elapsedRealtime(), so getStartTime must come
        // from the same clock; creating this object later yields a larger value.
        elapsedTime = SystemClock.elapsedRealtime() - request.getStartTime();
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public int getStage() {
        return stage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public DownLoadSource getRequest() {
        return request;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
