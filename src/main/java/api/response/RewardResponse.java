/*
 * Gson-mapped envelope for a reward call, where code, msg and data fill the status, the message
 * and a RewardInfo holding one integer amount. pageIndex and pageSize are public and read directly
 * rather than through getters.
 */
package api.response;

import com.google.gson.annotations.SerializedName;

public class RewardResponse {

    @SerializedName("code")
    private int statusCode;

    @SerializedName("msg")
    private String message;

    @SerializedName("data")
    private RewardInfo payload;

    /**
     * These carry no SerializedName name, unlike the envelope fields.
     */
    public int pageIndex;
    public int pageSize;


    /**
     * Leaves payload null, so callers must check getPayload before reading an amount.
     */
    public RewardResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
    public RewardResponse() {

    }

    public int getStatusCode() {
        return statusCode;
    }

    public RewardInfo getPayload() {
        return payload;
    }

    /**
     * Holds only the integer under the amount key; it is 0 when the key is missing.
     */
    public static class RewardInfo{
        @SerializedName("amount")
        private int amount;

        public int getAmount() {
            return amount;
        }
    }
}
