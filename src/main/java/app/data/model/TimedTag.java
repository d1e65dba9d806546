/*
 * Stores a label string with a long timestamp, both private and set once.
 */
package app.data.model;

public class TimedTag {
    private String label;
    private long timestamp;

    public TimedTag(String label, long timestamp) {
        this.label = label;
        this.timestamp = timestamp;
    }
}
