/*
 * Shows the sticker list in a RecyclerView and keeps each row in step with the shared download
 * singleton, which calls back with progress, errors and item changes that all end in a redraw of
 * the affected row. Binding draws the icon, selection border, download or progress indicator and
 * usage tag. A tap moves the selection, reports a statistic, and either hands the sticker to the
 * downloader or opens a store prompt when the sticker is unsupported. When the downloader reports
 * a change to the selected item, it is turned into an Effect and sent to the click listener.
 * setActivity, setPasterList and setRecyclerView must be called first: inflation needs the
 * activity, and refreshes are skipped while recyclerView is null.
 */
package com.talriza.chat.camera.recorder.fragment.effects.paster;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.faceunity.entity.Effect;
import com.talriza.chat.net.R;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.widget.view.PasterProgress;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.CommonUtils;

import java.util.List;

import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;
import app.editor2.ItemSelectFilter;

public class PasterAdapter extends RecyclerView.Adapter<PasterAdapter.PasterViewHolder> implements PasterListener,
        ListUpdateListener {

    private List<AfPasterInfo> pasterList;
    private ItemClickListener itemClickListener;
    private FragmentActivity activity;

    /**
     * List index of the highlighted sticker, -1 for none; a tap sets it to the tapped adapter
     * position minus one.
     */
    private int selectedPosition = -1;
    /**
     * Previous selection, used to redraw the old row, to restore the selection when a tap is
     * rejected, and to look up the id passed to selectionChecker.
     */
    private int lastPosition = -1;

    /**
     * Shared singleton; the constructor registers this adapter with it as source callback,
     * download listener and update listener.
     */
    private final PasterDowload downloader = PasterDowload.getInstance();
    /**
     * Read from the downloader once, in the constructor; rows whose info.id is in this list show
     * useTag.
     */
    private List<Integer> downloadedIds;
    private ItemSelectFilter selectionChecker;
    private RecyclerView recyclerView;

    public PasterAdapter() {
        downloader.setSourceCallback(this);
        downloader.addDownloadListener(this);
        downloader.addUpdateListener(this);
        downloadedIds = downloader.getFailedIds();
    }

    /**
     * Maps the sticker's type onto the Effect type: 4 becomes 11, 0 returns a fixed "none" effect
     * with none of the sticker's fields, any other value below 4 becomes 1, and values above 4
     * pass through. Example: type 2 gives 1, type 7 gives 7.
     */
    private Effect toEffect(AfPasterInfo info) {
        int type;
        if (info.type == 4) {
            type = 11;
        } else {
            if (info.type == 0) {
                return new Effect("none", "", "none", 1, 0,
                        "", 0, "", "", 1);
            }
            if (info.type < 4) {
                type = 1;
            } else {
                type = info.type;
            }
        }

        Effect effect = new Effect(
                info.name,
                info.icon,
                info.path,
                1,
                type,
                info.chartletDesc,
                info.id,
                info.chartletId,
                info.desc_image,
                info.is_beauty
        );
        // Only the non-"none" path copies music, effect-list and hashtag fields, which the
        // constructor does not take.
        effect.setFaceDetectNoticeType(info.faceDetectNoticeType);
        effect.musicPath = info.musicPath;
        effect.musicId = info.musicId;
        effect.efflist = info.effectList;
        effect.hashTagId = info.activityId;
        effect.hashTagTitle = info.activityTitle;
        return effect;
    }

    public class PasterViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageView icon;
        public ImageView downloadIcon;
        public ImageView useTag;
        public PasterProgress progressView;
        public View selectedBorder;

        public PasterViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            icon = itemView.findViewById(R.id.icon);
            selectedBorder = itemView.findViewById(R.id.selectedBorder);
            downloadIcon = itemView.findViewById(R.id.downloadIcon);
            useTag = itemView.findViewById(R.id.useTag);
            progressView = itemView.findViewById(R.id.progressView);
        }
    }


    /**
     * Errors and progress only trigger a redraw, because bindItem reads the progress straight from
     * the AfPasterInfo.
     */
    @Override
    public void onItemError(AfPasterInfo info, int pst) {
        refreshItem(pst);
    }

    @Override
    public void onProgressChanged(int pst, int progress) {
        refreshItem(pst);
    }

    @Override
    public void onListUpdated(List<AfPasterInfo> list, AfPasterInfo info) {
    }

    /**
     * Skipped while the RecyclerView is unset or computing layout, because RecyclerView throws if
     * notified during layout computation. Example: list position 3 redraws adapter item 4.
     */
    private void refreshItem(final int pst) {
        new StringBuilder().append("notifydata: ").append(pst);
        if (recyclerView != null && !recyclerView.isComputingLayout()) {
            // adapter positions are one ahead of list positions
            notifyItemChanged(pst + 1);
        }
    }

    /**
     * Forwards the effect only when the changed item is still the selection, so a result for a row
     * the user has left is not applied. The EffectInfo id is the list position, and visibility
     * mirrors isPasterUse.
     */
    @Override
    public void onItemChanged(AfPasterInfo info, int pst, boolean isVisible) {
        if (info != null && itemClickListener != null && selectedPosition == pst) {
            EffectInfo effectInfo = new EffectInfo();
            effectInfo.page = UIEditorPage.PASTER_FACE;
            effectInfo.effect = toEffect(info);
            effectInfo.setPath(info.path);
            effectInfo.id = pst;
            effectInfo.visible = info.isPasterUse;
            itemClickListener.onItemClick(effectInfo, pst);
        }
        if (isVisible)
            refreshItem(pst);
    }

    @Override
    public int getItemCount() {
        return pasterList == null ? 0 : pasterList.size();
    }

    @Override
    public PasterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored activity, so setActivity must come before the first layout.
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.am_active_item, parent, false);
        return new PasterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PasterViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Rows with an icon URL get full state; rows without one get a placeholder and only the
     * selection border.
     */
    private void bindItem(PasterViewHolder holder, int position) {
        AfPasterInfo info = pasterList.get(position);
        new StringBuilder().append("onBindViewHolder: ").append(position);
        if (pasterList.get(position).icon != null && !pasterList.get(position).icon.isEmpty()) {

            GlideUtil.loadQuick(holder.icon, info.icon, R.mipmap.icon_default_filter);

            // Each rebind of the selected row sends onPasterSelected to the downloader again,
            // including rebinds caused by progress refreshes.
            if (selectedPosition == position) {
                holder.selectedBorder.setVisibility(View.VISIBLE);
                AfPasterInfo selectedPaster = pasterList.get(selectedPosition);
                downloader.onPasterSelected(selectedPaster, selectedPosition);
            } else {
                holder.selectedBorder.setVisibility(View.GONE);
            }

            // The progress bar shows only when url is set and progress is above 0. Otherwise the
            // download icon shows only when path is empty and effectList is non-null but empty; a
            // null effectList shows neither. Example: url set with progress 40 shows the bar at
            // 40.
            if (TextUtils.isEmpty(info.url) || info.progress <= 0) {
                if (TextUtils.isEmpty(info.path)) {
                    if (info.effectList != null && info.effectList.size() == 0) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                    } else {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.GONE);
                    }
                } else {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                }
            } else {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setProgress(info.progress);
                // 有url的时，不需要下载图标
                holder.downloadIcon.setVisibility(View.GONE);
            }
        } else {
            holder.icon.setImageResource(R.drawable.icon_default_filter);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.selectedBorder.setVisibility(View.GONE);

            if (selectedPosition == position) {
                holder.selectedBorder.setVisibility(View.VISIBLE);
            } else {
                holder.selectedBorder.setVisibility(View.GONE);
            }
        }

        // The listener is replaced on each bind and reads the position at click time, so it stays
        // correct after items move.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pst = holder.getAdapterPosition();
                // Accepts adapter positions 1 to size, which also rejects NO_POSITION (-1).
                // Example: tapping adapter position 3 selects list index 2.
                if (pst >= 1
                        && pst <= pasterList.size()) {

                    // The filter is asked about the previous selection's id; when lastPosition is
                    // 0 or less, the check is skipped. If the filter refuses, the tap is ignored
                    // and the selection is unchanged.
                    if (lastPosition > 0 && selectionChecker != null &&
                            !selectionChecker.canSelect(pasterList.get(lastPosition).id))
                        return;

                    selectedPosition = pst - 1;
                    AfPasterInfo selectedPaster = pasterList.get(selectedPosition);
                    // Counts as downloaded when it has a path or a non-empty effect list. It is
                    // reported before the support check, so taps on unsupported stickers are
                    // counted too.
                    boolean downloaded;
                    if (TextUtils.isEmpty(selectedPaster.path)) {
                        if (null != selectedPaster.effectList && selectedPaster.effectList.size() > 0) {
                            downloaded = true;
                        } else {
                            downloaded = false;
                        }
                    } else {
                        downloaded = true;
                    }
                    StatisticsManager.reportSimpleItem(100166,
                            downloaded ? "1" : "0", selectedPaster.chartletId);

                    // Index 0 is accepted without a support check. On acceptance the sticker is
                    // marked used, sent to the downloader, and both the new and old rows are
                    // redrawn.
                    if (selectedPosition == 0 || CommonUtils.isSupportedPaster(selectedPaster)) {
                        selectedPaster.isPasterUse = true;
                        downloader.onPasterSelected(selectedPaster, selectedPosition);
                        refreshItem(selectedPosition);
                        if( lastPosition >= 0 )
                            refreshItem(lastPosition);
                        lastPosition = selectedPosition;
                    } else {
                        // For an unsupported sticker the selection reverts to lastPosition without
                        // redrawing any row, and isPasterUse stays untouched.
                        PasterDialogHelper dialogHelper = new PasterDialogHelper();
                        dialogHelper.showDialogByResId(activity, R.string.setting_liveness_no_case_tips,
                                 selectedPaster.chartletId);
                        selectedPosition = lastPosition;
                        return;
                    }
                }
            }
        });

        // 贴纸logo
        if (downloadedIds.size() > 0 && downloadedIds.contains(info.id)) {
            holder.useTag.setVisibility(View.VISIBLE);
        } else {
            holder.useTag.setVisibility(View.GONE);
        }
    }


    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Does not notify the adapter; the caller must do that.
     */
    public void setPasterList(List<AfPasterInfo> pasterList) {
        this.pasterList = pasterList;
    }

    public void setSelectionChecker(ItemSelectFilter filter) {
        selectionChecker = filter;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Sets the selection without notifying the downloader or redrawing rows. An in-range
     * unsupported sticker falls back to index 0. An out-of-range position or a null list stores
     * the position unchanged; for example, 5 in a list of 3 leaves no row bordered.
     */
    public void selectPaster(int position) {
        if (pasterList != null && pasterList.size() > position) {
            AfPasterInfo info = pasterList.get(position);
            if (!CommonUtils.isSupportedPaster(info)) {
                selectedPosition = 0;
                lastPosition = selectedPosition;
                return;
            }
            if (info != null)
                info.isPasterUse = true;
        }
        selectedPosition = position;
        lastPosition = selectedPosition;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Until this is set, refreshItem does nothing.
        this.recyclerView = recyclerView;
    }
}
