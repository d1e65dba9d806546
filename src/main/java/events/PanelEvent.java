package events;

/**
 * EventBus event: an editor panel was hidden (or shown). EditorActivity returns to the editor when
 * a panel hides while the sticker mode is on.
 */
public class PanelEvent {

    private final boolean hidden;

    public PanelEvent(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
