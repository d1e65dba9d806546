/*
 * Decides, position by position, whether an item may be selected.
 */
package app.editor2;

public interface ItemSelectFilter {
    boolean canSelect(int pos);
}
