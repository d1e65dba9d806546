/*
 * RecyclerView adapter that lists Makeups as cover tiles and reports selection to a
 * ResultCallback. The cover and title backgrounds of each tile are chosen from the item's
 * category. Taps, selectItem and selectById all go through notifySelected, which sends the item's
 * type, its index and the item itself to the listener. The adapter never sets isSelected itself,
 * so a tile's look changes only after the data changes and its row is rebound. Rows are inflated
 * into MakeupHolder and drawn by onBindViewHolder from isSelected, isAllOpen and downStatus.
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
import java.util.List;

import app.util2.AndroidUtils;
import app.util2.ResultCallback;

public class MakeupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A weak reference, so the adapter does not keep the passed Context alive; it may already be
     * cleared when rows are created.
     */
    private WeakReference<Context> contextRef;
    /**
     * Held as the caller's own list, so outside changes to it show on screen after a notify.
     */
    private List<Makeups> makeups;

    private ResultCallback listener;

    // cover background per category
    private int[] coverBackgrounds = new int[]{
            2131230936,
            2131230939,
            2131230932,
            2131230930,
            2131230924,
            2131230934,
            2131230928,
            2131230942,
            2131230922,
            2131230926,
    };

    // title background per category
    private int[] titleBackgrounds = new int[]{
            2131230937,
            2131230940,
            2131230933,
            2131230931,
            2131230925,
            2131230935,
            2131230929,
            2131230943,
            2131230923,
            2131230927,
    };

    /**
     * The list may be null; getItemCount then reports 0 until setMakeups supplies one.
     */
    public MakeupAdapter(Context context, List<Makeups> makeups) {
        this.contextRef = new WeakReference<>(context);
        this.makeups = makeups;
    }

    /**
     * Shared exit for taps and for selection made in code; an out-of-range index or a missing
     * listener is ignored without any signal.
     */
    private void notifySelected(int index) {
        if(listener != null && index >= 0 && index < makeups.size()){
            listener.onResult(makeups.get(index).type, index, makeups.get(index));
        }
    }

    public Makeups getMakeup(int position) {
        if (position >= 0 && position < getItemCount()) {
            return makeups.get(position);
        }
        return null;
    }

    /**
     * Reports only an item that is not already selected, so selecting the current item again sends
     * nothing.
     */
    public void selectItem(int position){
        if (position >= 0 && position < getItemCount()) {
            Makeups item = makeups.get(position);
            if(!item.isSelected){
                notifySelected(position);
            }
        }
    }

    /**
     * Scans in list order and reports the first item whose id matches, whether or not it is
     * already selected; if nothing matches, nothing is reported.
     */
    public void selectById(int id){
        if(makeups == null)return;
        for (int i = 0; i < makeups.size(); i++) {
            if(id == makeups.get(i).id){
                notifySelected(i);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MakeupHolder h = (MakeupHolder) holder;
        Makeups makeup = makeups.get(position);
        // Tags the row view with its own holder, so code that holds only the view can reach it.
        h.itemView.setTag(holder);
        h.itemView.setOnClickListener(v -> {
            // Reports the position captured when this row was bound.
            onItemClick(position,v);
        });
        GlideUtil.loadRoundCornerWithCenterCrop(h.cover, makeup.androidCover, 0, 4);
        // An & in a title becomes a line break; a null or empty title shows as blank.
        h.title.setText(TextUtils.isEmpty(makeup.title) ? "" : makeup.title.replace("&", "\n"));

        // the last digit of the category picks the background pair
        int i = Math.max((makeup.category % 10), 1) - 1;
        // Example: category 23 gives 23 % 10 = 3, so index 2. Categories 10 and 11 both give index
        // 0, because max lifts a remainder of 0, or any negative remainder, up to 1. The result is
        // at most 8, which falls inside both arrays.
        if(i < coverBackgrounds.length && i < titleBackgrounds.length){
            h.cover.setBackgroundResource(coverBackgrounds[i]);
            h.title.setBackgroundResource(titleBackgrounds[i]);
        }

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) h.cover.getLayoutParams();
        // A selected item in an all-open list moves its cover up. The margins swap from 10dp top
        // and 0 bottom to 0 top and 10dp bottom, so their sum stays 10dp.
        lp.topMargin = SizeUtils.dp2px(makeup.isAllOpen && makeup.isSelected ? 0 : 10);
        lp.bottomMargin = SizeUtils.dp2px(makeup.isAllOpen && makeup.isSelected ? 10 : 0);
        h.cover.setLayoutParams(lp);

        // Reset first because holders are reused; only a selected item with downStatus 1 or 2
        // shows the spinner.
        h.progress.setVisibility(View.GONE);
        if (makeup.isSelected) {
            if (makeup.downStatus == 1
                    || makeup.downStatus == 2) {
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
        View view = inflater.inflate(2131558888, parent, false);
        return new MakeupHolder(view);
    }

    /**
     * The argument must not be null. An empty list is stored and also refreshes, so rows
     * already on screen are cleared.
     */
    public void setMakeups(List<Makeups> makeups) {
        this.makeups = makeups;
        notifyDataSetChanged();
    }

    private void onItemClick(final int position, View view) {
        notifySelected(position);
    }

    @Override
    public int getItemCount() {
        return makeups == null ? 0 : makeups.size();
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    private static class MakeupHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        ProgressBar progress;

        public MakeupHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(2131362986);
            title = itemView.findViewById(2131364300);
            progress = itemView.findViewById(2131363512);
            // Tints the indeterminate spinner opaque white.
            progress.setIndeterminateTintList(ColorStateList.valueOf(0xFFFFFFFF));
        }
    }
}
