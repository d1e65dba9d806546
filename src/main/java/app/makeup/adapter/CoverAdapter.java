/*
 * RecyclerView adapter that shows a list of Makeups as cover tiles, each with a title and a
 * progress spinner, and reports taps to a ResultCallback. setMakeups fills the list,
 * onCreateViewHolder inflates each row into a CoverHolder, and onBindViewHolder draws one item
 * from its isSelected, isAllOpen and downStatus fields. A click sends the item's type, its
 * position and the item itself to the listener. The adapter never changes selection or download
 * state itself.
 */
package app.makeup.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.net.glide.GlideUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util2.AndroidUtils;
import app.util2.ResultCallback;

public class CoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A weak reference, so the adapter does not keep the passed Context alive; it may already be
     * cleared by the time rows are created.
     */
    private WeakReference<Context> contextRef;
    private List<Makeups> makeups;

    private ResultCallback listener;

    public CoverAdapter(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * The position is the one captured at bind time. The range check against the current list
     * stops a stale position from being reported after the list shrinks, and nothing is sent
     * without a listener.
     */
    private void onItemClick(final int position, Makeups makeup, View view) {
        if(listener != null && position >= 0 && position < makeups.size()){
            listener.onResult(makeup.type, position, makeup);
        }
    }

    public Makeups getMakeup(int position) {
        if (position >= 0 && position < getItemCount()) {
            return makeups.get(position);
        }
        return null;
    }

    /**
     * Null or empty input leaves the current items in place. For example, with 3 items stored,
     * setMakeups(empty list) skips the replace branch and only refreshes those 3 rows. With
     * nothing stored yet, it returns without any notify.
     */
    public void setMakeups(List<Makeups> makeups) {
        if(null == this.makeups) {
            this.makeups = new ArrayList<>();
        }
        if (null != makeups && !makeups.isEmpty()) {
            // The full-change notify falls between clear and addAll, and the range notify at the
            // end then refreshes the new rows.
            this.makeups.clear();
            notifyDataSetChanged();
            this.makeups.addAll(makeups);
        }
        if(this.makeups.isEmpty()){
            return;
        }
        notifyItemRangeChanged(0, this.makeups.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CoverHolder h = (CoverHolder) holder;
        Makeups mAarEffect = makeups.get(position);
        // Tags the row view with its own holder, so code that holds only the view can reach it.
        h.itemView.setTag(holder);
        h.itemView.setOnClickListener(v -> onItemClick(position, mAarEffect, v));
        GlideUtil.loadRoundCornerWithCenterCrop(h.cover, mAarEffect.androidCover, 0, 4);
        // An & in a title becomes a line break, so "Soft&Glow" shows on two lines; a null or empty
        // title shows as blank.
        h.title.setText(TextUtils.isEmpty(mAarEffect.title) ? "" : mAarEffect.title.replace("&", "\n"));

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) h.cover.getLayoutParams();
        // A selected item in an all-open list moves its cover up. The margins swap from 8dp top
        // and 0 bottom to 0 top and 8dp bottom, so their sum stays 8dp.
        lp.topMargin = SizeUtils.dp2px(mAarEffect.isAllOpen && mAarEffect.isSelected ? 0 : 8);
        lp.bottomMargin = SizeUtils.dp2px(mAarEffect.isAllOpen && mAarEffect.isSelected ? 8 : 0);
        h.cover.setLayoutParams(lp);

        // Reset first because holders are reused; only a selected item with downStatus 1 or 2
        // shows the spinner.
        h.progress.setVisibility(View.GONE);
        if (mAarEffect.isSelected) {
            if (mAarEffect.downStatus == 1
                    || mAarEffect.downStatus == 2) {
                h.progress.setVisibility(View.VISIBLE);
            } else {
                h.progress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If the reference is null or cleared, null is handed to AndroidUtils.getAppContext, which
        // resolves the context used for inflating.
        Context context = AndroidUtils.getAppContext(contextRef != null ? contextRef.get() : null);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(2131558889, parent, false);
        return new CoverHolder(view);
    }

    @Override
    public int getItemCount() {
        return makeups == null ? 0 : makeups.size();
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    private static class CoverHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        ProgressBar progress;

        public CoverHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(2131362986);
            title = itemView.findViewById(2131364300);
            progress = itemView.findViewById(2131363512);
            // Tints the indeterminate spinner opaque white.
            progress.setIndeterminateTintList(ColorStateList.valueOf(0xFFFFFFFF));
        }
    }
}
