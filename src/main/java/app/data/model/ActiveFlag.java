/*
 * Mutable holder for a single active flag, set at construction.
 */
package app.data.model;

public class ActiveFlag {

    public boolean active;

    public ActiveFlag(boolean active) {
        this.active = active;
    }
}
