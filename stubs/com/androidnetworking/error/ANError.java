// Stand-in for Fast Android Networking (not served by the registry): the error a request delivers.
// errorDetail is "connectionError", "requestCancelledError" or "responseFromServerError" (HTTP >= 400,
// with the response, its code and its body text).
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String REQUEST_CANCELLED_ERROR = "requestCancelledError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";

    private String errorBody;
    private int errorCode = 0;
    private String errorDetail;
    private Response response;

    public ANError() {
    }

    public ANError(Response response) {
        this.response = response;
        this.errorCode = response.code();
        this.errorDetail = RESPONSE_FROM_SERVER_ERROR;
    }

    public ANError(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.errorDetail = CONNECTION_ERROR;
    }

    public ANError(String message) {
        super(message);
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public Response getResponse() {
        return response;
    }
}
