package app.api;

/**
 * Outcome of a statistics report upload: onSuccess with the response, or onFailure with the
 * server's code and message.
 */
public interface ReportCallback {
    void onSuccess(String response);

    void onFailure(String errCode, String errMsg);
}
