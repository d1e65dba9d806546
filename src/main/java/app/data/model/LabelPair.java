/*
 * Stores two private strings, passed in first, second order, with no accessors.
 */
package app.data.model;

public class LabelPair {

    private String second;
    private String first;

    public LabelPair(String first, String second) {
        this.second = second;
        this.first = first;
    }
}
