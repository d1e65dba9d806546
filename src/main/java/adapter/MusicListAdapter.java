/*
 * Shows music entries in a recycler list and tracks one selected row. setSelectedPosition and
 * refreshPlayingItem call notifyItemChanged for the rows that need redrawing. onBindViewHolder
 * then renders each row from its MediaEntity flags: download progress, a playing animation with a
 * scrolling title, and a dim mask with border while downloading or playing. Rows come from the
 * inherited data list.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.talriza.chat.net.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.camera.widget.GradientBorder;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.ShapeImageView;
import com.tn.lib.view.YuanProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.camera.music.MusicPlayerListener;

import app.ui.holder.ViewCacheHolder;

import cn.BaseDataAdapter;
import cn.BaseListAdapter;

public class MusicListAdapter extends BaseListAdapter<MusicListAdapter.MusicViewHolder,
        List<MusicQuery.MediaEntity>, MusicPlayerListener> {
    private Context context;
    private List<MusicQuery.MediaEntity> musicList = new ArrayList<>();
    private Map<String, Object> tags = new HashMap<>();
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    public MusicListAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int position) {

        // The old row is redrawn only if one was selected, it differs from the new one and it is
        // still inside data. Moving from 2 to 5 refreshes rows 2 and 5; selecting 2 again
        // refreshes row 2 once.
        if (selectedPosition > -1 && selectedPosition != position &&
                selectedPosition < data.size()) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        if (selectedPosition < data.size()) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void refreshPlayingItem(int position) {
        // Redraws only the currently selected row, and only while it is inside data.
        if (selectedPosition == position) {
            if (position < data.size()) {
                notifyItemChanged(position);
            }
            LogUtils.debugWithTag(BaseDataAdapter.tagPrefix , "mOnlineMusicList  position+1 = "
                    +position+"1");
        }
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {

        // Both the cover and the whole row report clicks for this position.
        if (position>-1) {
            bindItemClick(holder.cover, position);
            bindItemClick(holder.itemView, position);
            MusicQuery.MediaEntity musicDetail = getData().get(position);
            GlideUtil.load(holder.cover, musicDetail.avatarUrl, R.drawable.bg_home_empty_view);
            holder.titleView.setText(musicDetail.title);
            // INVISIBLE rather than GONE keeps the bar's space, so the row layout does not shift
            // when a download starts or ends.
            if (musicDetail.isDownloading) {
                LogUtils.debugWithTag(BaseDataAdapter.tagPrefix , "mOnlineMusicList musicDetail.title = " + musicDetail.title  + "position = " + position);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(musicDetail.download_progress);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
            // A marquee only scrolls while the TextView is single-line, focusable and selected, so
            // all of these are set together for the playing row.
            if (musicDetail.is_playing && !musicDetail.isDownloading) {
                holder.playingIcon.setVisibility(View.VISIBLE);
                holder.titleView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
                holder.titleView.setFocusable(true);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.titleView.setSingleLine();
                holder.titleView.setFocusableInTouchMode(true);
                holder.titleView.setHorizontallyScrolling(true);
                holder.titleView.setSelected(true);
            } else {
                holder.playingIcon.setVisibility(View.INVISIBLE);
            }
            // The mask and border show for downloading or playing rows. Otherwise the title loses
            // focus and selection, which stops any marquee left over from a recycled row.
            if (musicDetail.isDownloading || musicDetail.is_playing) {
                holder.mask.setBackgroundColor(context.getResources().getColor(com.talriza.chat.net.R.color.black_30_p));
                holder.mask.setVisibility(View.VISIBLE);
                holder.border.setVisibility(View.VISIBLE);
            } else {
                holder.mask.setVisibility(View.GONE);
                holder.border.setVisibility(View.GONE);
                holder.titleView.setFocusable(false);
                holder.titleView.setSelected(false);
            }
        }

    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item_layout_copy, parent, false);

        return new MusicViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public boolean isEmpty2() {
        // Tolerates null data, unlike getItemCount, which calls data.size() directly.
        return data == null || ((List)data).isEmpty();
    }

    @Override
    public void replaceAll(List<MusicQuery.MediaEntity> list) {
        super.replaceAll(list);
    }


    static class MusicViewHolder extends ViewCacheHolder {
        public final ShapeImageView cover;
        private View mask;
        private final TextView titleView;
        private YuanProgressBar progressBar;
        private LottieAnimationView playingIcon;
        private GradientBorder border;

        /**
         * Child views are looked up by id once per holder and reused on every bind.
         */
        public MusicViewHolder(View v) {
            super(v);
            this.cover = (ShapeImageView) v.findViewById(R.id.cover);
            this.mask = v.findViewById(R.id.cover_mask);
            this.titleView = (TextView)v.findViewById(R.id.tv_music_title);
            this.progressBar = (YuanProgressBar)v.findViewById(R.id.progress_bar);
            this.playingIcon = (LottieAnimationView)v.findViewById(R.id.music_playing_icon);
            this.border = (GradientBorder)v.findViewById(R.id.cover_border);
        }
    }
}
