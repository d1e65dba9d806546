/*
 * Pairs an ascending flag with an int mode. isDescending checks for mode 3 and isByDate for mode
 * 1, and neither reads ascending.
 */
package app.data.model;

public class SortState {
    public boolean ascending;
    public int mode;

    public SortState(boolean ascending, int mode) {
        this.ascending = ascending;
        this.mode = mode;
    }

    public boolean isDescending(){
        return mode == 3;
    }

    public boolean isByDate(){
        return mode == 1;
    }
}
