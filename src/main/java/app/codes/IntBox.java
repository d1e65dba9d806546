/*
 * Holds a single int code, which only the constructor sets.
 */
package app.codes;

public class IntBox {
    private int code;

    public IntBox(int code) {
        this.code = code;
    }
}
