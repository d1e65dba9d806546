/*
 * Immutable carrier of one paused flag, fixed at construction and read through isPaused.
 */
package app.data.model;

public class PauseFlag {
    private boolean paused;

    public boolean isPaused() {
        return paused;
    }

    public PauseFlag(boolean paused) {
        this.paused = paused;
    }
}
