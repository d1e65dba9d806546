/*
 * Holds an enabled flag; construction also sets count to zero and value to null.
 */
package app.data.model;

public class FilterState {

    public int count;
    public boolean enabled;
    public Integer value;

    public FilterState(boolean enabled) {

        this.count = 0;
        this.value = null;
        this.enabled = enabled;
    }
}
