/*
 * Callback for a list item click, given its id and position.
 */
package clip;

public interface ItemClickListener {
    void onItemClick(String id, int position);
}
