package app.status;

import androidx.annotation.NonNull;

/**
 * Status notification callback.
 */
public interface StatusCallback {
    /**
     * Called with the status info.
     * @param statusInfo the info that describes the status
     */
    void onResult(@NonNull StatusInfo statusInfo);
}
