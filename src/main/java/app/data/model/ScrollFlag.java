/*
 * Mutable scrolled flag that starts false and takes no constructor arguments.
 */
package app.data.model;

public class ScrollFlag {
    public boolean scrolled = false;
}
