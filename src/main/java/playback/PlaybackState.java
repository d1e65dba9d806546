package playback;

/**
 * The playback position shared across a quality switch: the player that switches records where it was, and the page
 * that restarts with the new quality resumes there.
 */
public final class PlaybackState {

    private static final PlaybackState INSTANCE = new PlaybackState();

    private volatile long position;

    private PlaybackState() {
    }

    public static PlaybackState getInstance() {
        return INSTANCE;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
