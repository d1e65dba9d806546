/*
 * Mutable holder for one int position, given when the object is built.
 */
package app.data.model;

public class PositionHolder {

    public int position;


    public PositionHolder(int position) {
        this.position = position;
    }
}
