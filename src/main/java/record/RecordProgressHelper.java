package record;

/**
 * The recording length limit (15 s / 60 s tab) the record progress is measured against.
 */
public class RecordProgressHelper {

    private int maxDuration;

    public void setMaxDuration(int maxDurationMs) {
        this.maxDuration = maxDurationMs;
    }

    public int getMaxDuration() {
        return maxDuration;
    }
}
