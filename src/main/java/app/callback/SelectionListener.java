/*
 * Reports that one item was selected or deselected.
 */
package app.callback;

public interface SelectionListener {
    void onSelectionChanged(String item, boolean isSelected);
}
