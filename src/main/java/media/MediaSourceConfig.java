package media;

/**
 * Settings that travel with a player media source as its tag (SpeedVideoCropActivity): how many
 * times a failed load of the source is retried.
 */
public class MediaSourceConfig {

    private int retryCount;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
