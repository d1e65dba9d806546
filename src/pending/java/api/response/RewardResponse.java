package api.response;

import json.JsonField2;

public class RewardResponse {

    @JsonField2("code")
    private int statusCode;

    @JsonField2("msg")
    private String message;

    @JsonField2("data")
    private RewardInfo payload;

    /**
     * These carry no JsonField2 name, unlike the envelope fields.
     */
    public int pageIndex;
    public int pageSize;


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

    public static class RewardInfo{
        /**
         * amount keeps 0 unless the JSON sets it.
         */
        @JsonField2("amount")
        private int amount;

        public int getAmount() {
            return amount;
        }
    }
}
