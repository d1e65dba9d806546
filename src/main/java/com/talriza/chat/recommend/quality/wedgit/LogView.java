/*
 * Shows a scrollable overlay of log lines, with a toggle button pinned in the top end corner.
 * Lines enter through addLog, which appends them to the list held by the adapter and scrolls to
 * the newest line, but only while the list is visible. Tapping the button flips the list between
 * shown and gone, notifies the optional listener and empties the log.
 */
package com.talriza.chat.recommend.quality.wedgit;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.BaseDataAdapter;

import app.util2.AndroidUtils;
import com.talriza.chat.net.R;
import com.talriza.chat.ui.customview.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class LogView extends FrameLayout {
    public static final String TAG_CLEAR = "#C";
    private RecyclerView recyclerView;
    private LogAdapter adapter;
    /**
     * Handed to the adapter in the constructor; addLog and clear change this list in place and
     * then notify the adapter rather than passing it a new list.
     */
    private List<String> logs = new ArrayList<>();
    private OnClickListener closeClickListener;

    public LogView(@NonNull Context context) {
        super(context);
        adapter = new LogAdapter();
        adapter.setData(logs);

        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.black_30_p));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The list takes the full width and a fixed height of 190dp, converted to pixels for the
        // current density.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AndroidUtils.dp2px(getContext(), 190));
        addView(recyclerView, lp);

        ImageView closeView = new MyImageView(context);
        closeView.setBackgroundResource(2131232086);
        LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.TOP | Gravity.END;
        addView(closeView, lp1);
        // Each tap toggles the list, and the first tap hides it because the list starts out
        // visible.
        closeView.setOnClickListener(this::toggleLogView);
    }

    /**
     * Clears the log on every toggle, so both hiding and reshowing leave an empty list. The
     * listener runs after the visibility has changed, so it can read the new state.
     */
    private void toggleLogView(@Nullable View view) {
        recyclerView.setVisibility(recyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (null != closeClickListener) {
            closeClickListener.onClick(view);
        }
        clear();
    }

    public void addLog(@Nullable List<String> msg) {
        // Messages that arrive while the list is gone are dropped, not buffered for later.
        if (View.VISIBLE != recyclerView.getVisibility()) {
            return;
        }
        if (null != msg && !msg.isEmpty()) {
            logs.addAll(msg);
            adapter.notifyDataSetChanged();
            if (logs.size() > 0) {
                // Jumps to the last index so the newest line stays in view; with 5 lines this
                // scrolls to position 4.
                recyclerView.scrollToPosition(logs.size() - 1);
            }
        }
    }

    public void clear() {
        logs.clear();
        adapter.notifyDataSetChanged();
    }

    public void setCloseClickListener(@Nullable OnClickListener l) {
        this.closeClickListener = l;
    }

    private static class LogViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;
        public TextView indexView;// 脚注log序号

        public LogViewHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.tv_log_message);
            indexView = (TextView) itemView.findViewById(R.id.tv_log_index);
        }
    }

    private static class LogAdapter extends BaseDataAdapter<LogViewHolder, List<String>, BaseDataAdapter.OnItemClickListener> {

        @Override
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131559174, parent, false);
            return new LogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LogViewHolder holder, int position) {
            String item = data.get(position);
            holder.messageView.setText(item);
            // The index shown is the zero-based adapter position, so the third line reads "2".
            holder.indexView.setText(String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            // A null data list yields zero rows instead of failing.
            return data == null ? 0 : data.size();
        }
    }
}
