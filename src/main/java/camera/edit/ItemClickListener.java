/*
 * Callback that receives the view clicked within an item.
 */
package camera.edit;

import android.view.View;

public interface ItemClickListener {

    /*点击 item*/
    void onItemClick(View view);
}
