/*
 * Gson-mapped response envelope whose JSON keys code, data and msg fill the status code, a
 * ClaimInfo payload and the message. The nested ClaimInfo reads only the boolean under
 * claimStatus.
 */
package api.response;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("code")
    private int statusCode;

    @SerializedName("data")
    private ClaimInfo payload;

    @SerializedName("msg")
    private String message;

    /**
     * Builds a response without a payload, so getPayload returns null for objects made this way.
     */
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
     * Payload for the data key; claimed stays false when claimStatus is absent from the JSON.
     */
    public static class ClaimInfo{
        @SerializedName("claimStatus")
        private boolean claimed;

        public boolean isClaimed() {
            return claimed;
        }
    }
}
