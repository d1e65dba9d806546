/*
 * Holds the outcome of a login attempt: a status code and message, a boxed success flag filled by
 * Gson, whether the result came from cache, and optionally the raw JSON reply and an access token.
 */
package app.login;

import com.facebook.AccessToken;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class LoginResult {
    public AccessToken token;
    public int code;
    public String message;
    /**
     * Carries the key "data" in its SerializedName annotation.
     */
    @SerializedName(value = "data")
    public Boolean succeeded;
    public boolean cached;
    public JSONObject json;

    public LoginResult(int code, String message, boolean succeeded, boolean cached, JSONObject json, AccessToken token) {
        this.code = code;
        this.message = message;
        this.succeeded = succeeded;
        this.cached = cached;
        this.json = json;
        this.token = token;
    }

    /**
     * Leaves json and token null, so callers using this form must not read them.
     */
    public LoginResult(int code, String message, boolean succeeded, boolean cached) {
        this.code = code;
        this.message = message;
        this.succeeded = succeeded;
        this.cached = cached;
    }
}
