/*
 * Wraps an API callback so that each request's outcome is handled at most once and can be dropped
 * when a newer request replaces it. A finished flag, set after the first handled success or error
 * or by isActiveRequest, turns later deliveries into no-ops.
 */
package com.talriza.chat.me.person;

import callback.ApiCallback;

public abstract class RequestCallback<T> extends ApiCallback<T> {
    private long requestId;
    private boolean finished = false;

    /**
     * True only for a non-null, unfinished callback whose id matches. A non-null callback with
     * another id, or one already finished, is marked finished. For example, a callback for id 5
     * checked against 6 returns false and then ignores its own later result.
     */
    public static boolean isActiveRequest(long requestId, RequestCallback callback) {
        if (null != callback) {
            if (!callback.isFinished()) {
                if (callback.getRequestId() == requestId) {
                    return true;
                }
            }
            callback.setFinished(true);
        }
        return false;
    }

    protected RequestCallback(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public void onError(int code, String message, int requestId) {
        // The base error handling runs even for a finished callback; only handleError is skipped.
        super.onError(code, message, requestId);
        if (isFinished()) {
            return;
        }
        handleError(code, message, requestId);
        setFinished(true);
    }

    @Override
    public void onSuccess(T data) {
        // Unlike onError, this does not call the base onSuccess.
        if (isFinished()) {
            return;
        }
        handleSuccess(data);
        setFinished(true);
    }

    public abstract void handleError(int code, String message, int requestId);

    public abstract void handleSuccess(T data);

    public long getRequestId() {
        return requestId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
