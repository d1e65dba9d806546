/*
 * Immutable carrier of one boolean, fixed at construction and read through getValue.
 */
package app.data.model;

public class ToggleState {

    private boolean value;

    public boolean getValue() {
        return value;
    }

    public ToggleState(boolean value) {
        this.value = value;
    }
}
