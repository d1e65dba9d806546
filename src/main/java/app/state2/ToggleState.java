/*
 * Mutable holder for visibility and selection flags plus an index that starts at -1.
 */
package app.state2;

public class ToggleState {

    public boolean visible;
    public boolean selected;
    public int index;

    public ToggleState(boolean isVisible, boolean isSelected) {
        visible = isVisible;
        selected = isSelected;
        index = -1;
    }
}
