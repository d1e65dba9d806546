/*
 * Mutable wrapper around one enabled flag, set when the object is built.
 */
package app.data.model;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
