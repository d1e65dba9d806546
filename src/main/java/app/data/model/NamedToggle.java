/*
 * Immutable pair of a name and an enabled flag. The constructor takes the name first, and both
 * values are read through getters.
 */
package app.data.model;

public class NamedToggle {

    private boolean enabled;
    private String name;

    public NamedToggle(String name, boolean enabled) {
        this.enabled = enabled;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
