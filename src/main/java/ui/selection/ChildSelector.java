/*
 * Remembers which child of a ViewGroup is selected and remaps the drawing order so that child is
 * drawn last.
 */
package ui.selection;

import android.view.View;
import android.view.ViewGroup;

public class ChildSelector {

    /**
     * Starts at 0, so before selectChild runs, the first child is already moved to the end.
     */
    private int selectedIndex;

    public void selectChild(ViewGroup parent,View child){
        selectedIndex = parent.indexOfChild(child);
        if(selectedIndex!= -1){
            parent.postInvalidate();
        }
    }

    // Drawing order that moves the selected child to the last position, so it is drawn on top.
    public int computeSelectionIndex(int childrenCount, int index){
        // With 4 children and selected 1, index 3 returns 1, index 1 returns 3, and the others are
        // unchanged.
        if(selectedIndex!= -1) {
            if (index == childrenCount - 1) {
                if (selectedIndex > childrenCount - 1) {
                    selectedIndex = childrenCount - 1;
                }
                return selectedIndex;
            }
            if(index == selectedIndex){
                return childrenCount - 1;
            }
        }
        if(childrenCount <= index){
            return childrenCount - 1;
        }
        return index;
    }
}
