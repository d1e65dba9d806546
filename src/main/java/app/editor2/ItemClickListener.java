/*
 * Called on an item click with that item's effect info and index, and returns a boolean.
 */
package app.editor2;

public interface ItemClickListener {
    boolean onItemClick(EffectInfo info,int index);
}
