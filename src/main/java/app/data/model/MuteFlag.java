/*
 * Immutable carrier of one muted flag, fixed at construction and read through isMuted.
 */
package app.data.model;

public class MuteFlag {

    private boolean muted;


    public boolean isMuted() {
        return muted;
    }

    public MuteFlag(boolean muted) {
        this.muted = muted;
    }
}
