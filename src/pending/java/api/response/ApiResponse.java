package api.response;

import json.JsonField2;

/**
 * The code, data and msg keys map to these fields. The two-argument constructor leaves payload
 * null.
 */
public class ApiResponse {

    @JsonField2("code")
    private int statusCode;

    @JsonField2("data")
    private ClaimInfo payload;

    @JsonField2("msg")
    private String message;

    public ApiResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public ApiResponse() {

    }

    public int getStatusCode() {
        return statusCode;
    }

    public ClaimInfo getPayload() {
        return payload;
    }

    public String getMessage() {
        return message;
    }

    /**
     * claimed keeps false unless the JSON sets claimStatus.
     */
    public static class ClaimInfo{
        @JsonField2("claimStatus")
        private boolean claimed;

        public boolean isClaimed() {
            return claimed;
        }
    }
}
