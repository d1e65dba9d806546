package api.response;

import json.JsonField2;
import model.UserProfile;

public class UserResponse {

    @JsonField2("code")
    private int statusCode;

    @JsonField2("data")
    private UserProfile payload;

    @JsonField2("msg")
    private String message;

    public UserResponse() {
    }

    /**
     * Builds a response without data, so getPayload returns null.
     */
    public UserResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public UserProfile getPayload() {
        return payload;
    }

    public String getMessage() {
        return message;
    }


}
