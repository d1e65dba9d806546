/*
 * Immutable carrier of one visible flag, fixed at construction and read through isVisible.
 */
package app.data.model;

public class VisibilityFlag {

    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public VisibilityFlag(boolean visible) {
        this.visible = visible;
    }
}
