package effect;

/**
 * The recorder's effect playback state: the page pauses it when it goes to the background.
 */
public class EffectHelper {

    private boolean paused;

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }
}
