/*
 * Mutable loaded flag with no constructor arguments; it starts false by Java default.
 */
package app.data.model;

public class LoadFlag {
    public boolean loaded;
}
