/*
 * Caches a friends-list row's container and name views, looked up once by id when the holder is
 * created.
 */
package app.friends.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;

public class NoPhoneViewHolder extends RecyclerView.ViewHolder {
    View container;
    TextView nameView;

    public NoPhoneViewHolder(View root) {
        super(root);
        container = root.findViewById(R.id.vw_friends_nophone);
        nameView = root.findViewById(R.id.tv_friends_search_name);
    }
}
