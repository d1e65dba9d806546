/*
 * Shows a list of HelperInfo entries as rows with their description text and passes row clicks to
 * an optional listener. The list is kept by reference, and a null list gives zero rows.
 */
package app.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.me.setting.common.bean.HelperInfo;

import java.util.List;

public class HelperAdapter extends RecyclerView.Adapter<HelperAdapter.HelperViewHolder> {

    private List<HelperInfo> helpers;
    private OnHelperClickListener listener;

    public HelperAdapter(List<HelperInfo> helpers) {
        this.helpers = helpers;
    }

    /**
     * With no listener set, clicks do nothing; the entry is read from the list at click time, at
     * the position captured when the row was bound.
     */
    private void onItemClick(int position, View v) {

        if (listener != null) {
            listener.onHelperClick(helpers.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (helpers == null) {
            return 0;
        }

        return helpers.size();
    }

    @Override
    public void onBindViewHolder(HelperViewHolder holder, int position) {

        holder.titleView.setText(helpers.get(position).getDescription());

        // The lambda captures the position at bind time, which is the index later passed to the
        // listener.
        holder.container.setOnClickListener(v -> onItemClick(position, v));
    }

    @NonNull
    @Override
    public HelperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feedback_helper, parent, false);

        return new HelperViewHolder(view);
    }

    public void setListener(OnHelperClickListener listener) {
        this.listener = listener;
    }

    static class HelperViewHolder extends RecyclerView.ViewHolder {

        ViewGroup container;
        TextView titleView;
        ImageView iconView;

        HelperViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.helper_id);
            titleView = itemView.findViewById(R.id.helper_title_id);
            iconView = itemView.findViewById(R.id.helper_icon_id);
        }
    }

    /**
     * Receives the clicked entry together with its index in the list.
     */
    public interface OnHelperClickListener {

        void onHelperClick(HelperInfo info, int position);
    }
}
