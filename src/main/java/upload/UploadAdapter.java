/*
 * Shows a list of video uploads in a RecyclerView and forwards taps to an UploadVideoCallback. A
 * row being handled shows only a progress bar and percentage. Any other row shows its title,
 * optional activity title and its buttons. The owner keeps the list in sync through addItem,
 * removeItem, setItems and updateItem. These match entries with equals and refresh the whole list.
 */
package upload;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.video.callback.UploadVideoCallback;

import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import app.util2.AndroidUtils;
import app.util2.ClickGuard;

import java.util.ArrayList;
import java.util.List;

import app.norvolin.NorvoLinMapping;

import app.storage2.EffectReportUtil;

import app.dialog3.RoundedOutlineProvider;

/**
 * 上传视频 item 适配器
 */
public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.ViewHolder> {
    /**
     * A separate list filled from the constructor argument, which must not be null. setItems
     * refills this same object, so the reference returned by getItems stays valid.
     */
    private List<AfUploadVideoInfo> items = new ArrayList<>();
    private Context context;
    private UploadVideoCallback actionListener;
    private ClickGuard clickGuard;

    public UploadAdapter(List<AfUploadVideoInfo> items, Context context, UploadVideoCallback actionListener, ClickGuard clickGuard) {
        this.items.addAll(items);
        this.context = context;
        this.actionListener = actionListener;
        this.clickGuard = clickGuard;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView deleteButton;
        ImageView moreButton;
        TextView titleView;
        TextView progressText;
        ProgressBar progressBar;
        TextView activityTitleView;
        TextView activityTagView;
        RelativeLayout itemLayout;
        /**
         * Colors taken from the layout, so a recycled row that showed the grey empty-title color
         * can be set back.
         */
        ColorStateList defaultTitleColors;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            // Clips the thumbnail to a 4dp rounded outline.
            thumbnail.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(itemView.getContext(), 4)));
            thumbnail.setClipToOutline(true);
            deleteButton = itemView.findViewById(R.id.delete_button);
            moreButton = itemView.findViewById(R.id.upload_more_btn);
            titleView = itemView.findViewById(R.id.upload_item_desp);
            defaultTitleColors = titleView.getTextColors();
            progressText = itemView.findViewById(R.id.base_upload_progress_text);
            progressBar = itemView.findViewById(R.id.base_upload_progress);
            activityTitleView = itemView.findViewById(R.id.upload_activity_title);
            activityTagView = itemView.findViewById(R.id.upload_activity_tag);
            itemLayout = itemView.findViewById(R.id.upload_item_layout);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_video_item, parent, false);
        return new ViewHolder(view);
    }
    /**
     * The context must be an Activity, or the cast fails. The method walks up getParent to the
     * top-level activity and shows nothing if that activity is finishing. Only the positive button
     * does anything: it calls onUploadCancelled.
     */
    private void showDeleteDialog(final AfUploadVideoInfo info, View v) {
        Activity mActivity = null;
        mActivity = (Activity) context;
        while (null != mActivity.getParent()) {
            mActivity = mActivity.getParent();
        }
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder()
                .setTitle(context.getString(R.string.base_delete_tips_title_upload_fail))
                .setNegativeText(context.getString(R.string.no))
                .setPositiveText(context.getString(R.string.yes))
                .setNegativeBackground(R.drawable.libui_sub_btn2_selector)
                .setNegativeTextColor(context.getResources().getColor(R.color.cl32))
                .setPositiveBackground(R.drawable.libui_sub_btn2_selector)
                .setPositiveTextColor(context.getResources().getColor(R.color.cl32));
        builder.setListener(new DialogListener() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                actionListener.onUploadCancelled(info);
            }
        }).build().showDialog(context, "delete_dialog");
    }

    /**
     * Taps that clickGuard counts as fast repeats are dropped. The delete button is not clickable
     * while onUploadSuccess runs, then the click is reported with the info's hashtags, save type
     * and source.
     */
    private void onItemClick(int position, ViewHolder holder, View view) {
        if(clickGuard.isFastClick(view)){
            return;
        }else {
            final AfUploadVideoInfo info = items.get(position);
            holder.deleteButton.setClickable(false);
            actionListener.onUploadSuccess(info);
            holder.deleteButton.setClickable(true);
            reportUploadClick(EffectReportUtil.buildHashTagParams(info.hashTags, null), info.postSaveType, info.mvFromType);
        }
    }

    private void onDeleteClick(int position, View view) {
        final AfUploadVideoInfo info = items.get(position);
        actionListener.onUploadFailed(info);
    }

    /**
     * Builds event type 100020. extra is set only for a non-null hash_tag, and extra_2 only for a
     * non-empty mv_source. data is "close_network" only when mv_source is "no_net_popular",
     * otherwise "normal".
     */
    private void reportUploadClick(String hash_tag, int publish_as, String mv_source) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100020);
        if (hash_tag != null) {
            event.extra = hash_tag;
        }
        event.extra_1 = String.valueOf(publish_as);
        if (!TextUtils.isEmpty(mv_source)) {
            event.extra_2 = String.valueOf(NorvoLinMapping.MvFromTypeMapper.toFromCode(mv_source));
        }
        event.data = "no_net_popular".equals(mv_source) ? "close_network" : "normal";
        StatisticsManager.getInstance().sendOrQueue(event, true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AfUploadVideoInfo info = items.get(position);
        // A row being handled hides both buttons and removes the row click listener. Progress 42,
        // for example, sets the bar to 42 and the text to "42%".
        if (info.isUnderHandling()) {
            holder.titleView.setText(R.string.base_upload_tip);
            holder.titleView.setTextColor(holder.defaultTitleColors);
            holder.activityTagView.setVisibility(View.GONE);
            holder.activityTitleView.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(info.getPostProgress());
            holder.progressText.setText(info.getPostProgress() + "%");
            holder.moreButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(null);
        } else {
            // An empty title shows blank text in grey and hides both activity views, whatever
            // activity_title holds.
            if (TextUtils.isEmpty(info.title)) {
                holder.titleView.setText("");
                holder.titleView.setTextColor(context.getResources().getColor(R.color.color_747474));
                holder.activityTagView.setVisibility(View.GONE);
                holder.activityTitleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setText(info.title);
                holder.titleView.setTextColor(holder.defaultTitleColors);
                if (!TextUtils.isEmpty(info.activity_title)) {
                    holder.activityTagView.setVisibility(View.VISIBLE);
                    holder.activityTitleView.setVisibility(View.VISIBLE);
                    holder.activityTitleView.setText(info.activity_title);
                } else {
                    holder.activityTagView.setVisibility(View.GONE);
                    holder.activityTitleView.setVisibility(View.GONE);
                }
            }
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
            // The delete button is shown only when the file can still be uploaded or the entry is
            // a draft.
            boolean needShowDeleteLayout = info.canUploadFile() || info.isDraft();
            holder.deleteButton.setVisibility(needShowDeleteLayout ? View.VISIBLE : View.GONE);
            // More opens the confirm dialog that leads to onUploadCancelled. The delete button
            // runs onItemClick, which leads to onUploadSuccess. The row runs onDeleteClick, which
            // leads to onUploadFailed. Each lambda uses the position captured at bind time.
            holder.moreButton.setOnClickListener(v -> {
                showDeleteDialog(info, v);
            });
            holder.deleteButton.setOnClickListener(v -> {
                onItemClick(position, holder, v);
            });
            holder.itemLayout.setOnClickListener(v -> {
                onDeleteClick(position, v);
            });
        }
        // The thumbnail loads only when a picture file exists, with the given color as
        // placeholder.
        if (info.getPicFile() != null) {
            GlideUtil.loadFile(holder.thumbnail, info.getPicFile(), R.color.color_1a1d2f);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 添加一个item
     */
    public void addItem(AfUploadVideoInfo item) {
        // An equal entry is replaced in place. A new item goes to the top: adding C to [A, B]
        // gives [C, A, B], then the whole list refreshes.
        if (items == null || item == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i))) {
                items.set(i, item);
                return;// 不能够继续执行notifyDataSetChanged
            }
        }
        items.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * 删除一个item
     */
    public void removeItem(AfUploadVideoInfo item) {
        if (items == null) {
            return;
        }
        // Only the first equal entry is removed; the list refreshes only when one is found.
        for (int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i))) {
                items.remove(i);
                notifyDataSetChanged();
                return;// 不能够继续执行notifyDataSetChanged
            }
        }
    }

    public void setItems(List<AfUploadVideoInfo> items) {
        if (this.items == null || items == null) {
            return;
        }
        // Clearing and refilling keeps the same list object instead of swapping in the caller's
        // list.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void updateItem(AfUploadVideoInfo item) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // Copies only progress and status onto the stored entry and keeps its other fields. An
            // entry whose upload is done is removed.
            if (item.equals(items.get(i))) {
                items.get(i).setPostProgress(item.getPostProgress());
                items.get(i).setStatus(item.getStatus());
                if(item.isUploadDone()){
                    items.remove(i);
                }
                break;
            }
        }
        // Runs even when no entry matched.
        notifyDataSetChanged();
    }

    public List<AfUploadVideoInfo> getItems() {
        // Returns the live list; changes made through it skip the adapter's refresh.
        return items;
    }
}
