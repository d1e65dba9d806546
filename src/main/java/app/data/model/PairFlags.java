/*
 * Stores two booleans in first, second constructor order, with no accessors.
 */
package app.data.model;

public class PairFlags {
    private boolean second;
    private boolean first;

    public PairFlags(boolean first, boolean second) {
        this.second = second;
        this.first = first;
    }
}
