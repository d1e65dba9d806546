/*
 * Immutable pair of an integer status code and a message string, set once in the constructor and
 * read back through the two getters.
 */
package app.status;

import androidx.annotation.NonNull;

/**
 * Status notification information.
 */
public class StatusInfo {

    private final int code;
    private final String message;

    /**
     * Create from status code and message.
     */
    public StatusInfo(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

}
