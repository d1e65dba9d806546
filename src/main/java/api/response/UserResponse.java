/*
 * Gson-mapped envelope whose code, data and msg keys fill the status code, a UserProfile payload
 * and the message.
 */
package api.response;

import com.google.gson.annotations.SerializedName;
import model.UserProfile;

public class UserResponse {

    @SerializedName("code")
    private int statusCode;

    @SerializedName("data")
    private UserProfile payload;

    @SerializedName("msg")
    private String message;

    public UserResponse() {
    }

    /**
     * Builds a response with a status and message but no profile, so getPayload returns null.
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
