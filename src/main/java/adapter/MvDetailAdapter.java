/*
 * Shows an id-deduplicated list of video entries in a RecyclerView, each with a cover, a title and
 * an optional hot or new badge. appendData adds only unseen ids and records them in a map; clear
 * resets the map together with the list, and so does appending a null list. Each bind takes the
 * next color from a cycling palette as the cover placeholder. The holder then loads the cover
 * through Glide and records load status in BitmapLogHelper. Clicks go through onItemClicked, which
 * lets the holder react before the shared click listener runs.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import app.recycler.BaseListAdapter;
import app.ui.holder.ViewCacheHolder;
import com.talriza.chat.R;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.CommonUtils;
import mv.creation.MvDetailCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvDetailAdapter extends BaseListAdapter<MvDetailAdapter.MvViewHolder, List<MvDetailInfo>> {
    private final Context context;
    /**
     * Mirrors the ids in data so appendData can skip duplicates; appendData and clear keep the two
     * in step.
     */
    private Map<String, MvDetailInfo> mvInfoById;
    /**
     * Placeholder palette from CommonUtils; a null array makes nextColor return 0, which bind
     * treats as no color.
     */
    private int[] colors;
    /**
     * Counts binds, not positions, so the color a cell gets depends on bind order and changes when
     * the cell is rebound.
     */
    private int index = 0;

    /**
     * Cycles through colors: with a five-color palette, the sixth call wraps back to colors[0].
     */
    private int nextColor() {
        if (colors != null) {
            return colors[index++ % colors.length];
        }
        return 0;
    }

    public MvDetailAdapter(Context context) {
        this.context = context;
        mvInfoById = new HashMap<>();
        colors = CommonUtils.getDefaultColorArray(context);
    }

    /**
     * Empties both the list and the id map, so videos seen earlier can be appended again
     * afterwards.
     */
    public void clear(){
        if (data != null) {
                    data.clear();
                }
        if (mvInfoById != null) {
                    mvInfoById.clear();
                }
        notifyDataSetChanged();
    }

    public MvDetailInfo getItem(int position){
        if (data != null && position >= 0 && position < data.size()) {
            return data.get(position);
                }
        return null;
    }

    /**
     * The holder's onItemBound hook runs first, then the adapter-wide click listener receives the
     * clicked view.
     */
    private void onItemClicked(MvViewHolder holder,
                               final MvDetailInfo mvBriefInfo,
                               View v) {
        holder.onItemBound(mvBriefInfo);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onBindViewHolder(MvViewHolder holder, int position) {
        bindItemClick(holder.clickView, position);

        final MvDetailInfo mvBriefInfo = data.get(position);
        // Every bind uses up one palette color, including a rebind of a recycled cell.
        holder.bind(mvBriefInfo, nextColor());
        // Tags the root view with the video id so the cell can be matched to its video without its
        // position.
        holder.itemView.setTag(mvBriefInfo.getMv_id());
        // Captures this holder and item, replacing any listener left on the recycled view by an
        // earlier bind.
        holder.clickView.setOnClickListener((View v) -> onItemClicked(holder, mvBriefInfo, v));
    }

    @Override
    public MvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv_detail, parent, false);

        return new MvViewHolder(vItem);
    }

    /**
     * 添加新的视频数据
     */
    public void appendData(List<MvDetailInfo> mvs) {
        // Does nothing while data is null. A null list clears everything and an empty list changes
        // nothing. Otherwise items are added in order, skipping nulls and ids already present;
        // e.g. appending a, b, a to a list holding b adds only a.
        if (data != null) {
            if (mvs != null) {
                if (mvs.size() > 0) {
                    for (MvDetailInfo mv : mvs) {
                        if (mv != null && !mvInfoById.containsKey(mv.getMv_id())) {
                            data.add(mv);
                            mvInfoById.put(mv.getMv_id(), mv);
                        }
                    }
                    // Notifies even when every incoming item was a duplicate.
                    notifyDataSetChanged();
                }
            } else {
                data.clear();
                mvInfoById.clear();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }


    /**
     * Caches the cover, title, badge and click target views found once in the item layout.
     */
    static class MvViewHolder extends ViewCacheHolder {
        public final View clickView;
        public final ImageView cover;
        private final TextView titleView;
        private TextView tipView;

        public MvViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            titleView = itemView.findViewById(R.id.title);
            tipView = itemView.findViewById(R.id.tip);
            clickView = itemView.findViewById(R.id.click_view);

        }

        public void bind(MvDetailInfo mvBriefInfo, int color) {
            // A color of 0 skips the placeholder, leaving whatever the recycled cover last showed
            // until a new image arrives.
            if (color != 0) {
                ColorDrawable colorDrawable = new ColorDrawable(color);
                setCoverColor(cover, color);
                cover.setImageDrawable(colorDrawable);
            }
            cover.setTag(mvBriefInfo);
            int icon = 0;

            // android_image_url takes priority over getPicture_url. With neither set, no image
            // request is made for this bind.
            if (!TextUtils.isEmpty(mvBriefInfo.android_image_url)) {
                // Each URL's status is recorded in BitmapLogHelper: reset to unloaded before the
                // request, then updated by the listener.
                BitmapLogHelper.INSTANCE.markUnloaded(mvBriefInfo.android_image_url);
                GlideHelper.getRequestManager(cover)
                        .load(mvBriefInfo.android_image_url)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoading(mvBriefInfo.android_image_url);
                                return false; // 返回true则imageView不会绑定该图片
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoaded(mvBriefInfo.android_image_url);
                                mvBriefInfo.bitmapShowTime = System.currentTimeMillis();
                                return false; // 返回true则imageView不会绑定该图片
                            }
                        })
                        .into(cover);
            } else if (!TextUtils.isEmpty(mvBriefInfo.getPicture_url())) {
                GlideUtil.loadMvCover(cover, mvBriefInfo.getPicture_url(), 0, true, new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        BitmapLogHelper.INSTANCE.markLoading(mvBriefInfo.getPicture_url());
                        return false;// 返回true则imageView不会绑定该图片
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        BitmapLogHelper.INSTANCE.markLoaded(mvBriefInfo.getPicture_url());
                        mvBriefInfo.bitmapShowTime = System.currentTimeMillis();
                        // Once the picture_url image is ready, the colored background set above is
                        // removed; the android_image_url path leaves it in place.
                        cover.setBackground(null);
                        return false; // 返回true则imageView不会绑定该图片
                    }
                });
            }
            titleView.setText(mvBriefInfo.getTitle());

            // The badge starts visible with the raw tip_type text and is then restyled or hidden
            // below.
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(mvBriefInfo.tip_type);
            // Any casing of hot gets the hot background and icon. Only the exact value HOT is
            // swapped for the string resource, so Hot keeps its own text.
            if ("hot".equalsIgnoreCase(mvBriefInfo.tip_type)) {
                if ("HOT".equals(mvBriefInfo.tip_type)){
                    tipView.setText(R.string.tab_tool_hot);
                }
                tipView.setBackgroundResource(R.drawable.bg_mv_tip_hot);
                tipView.setTag("hot");
                icon = R.drawable.ic_mv_icon_hot_small;
            } else {
                // Whether the item counts as new is computed once through MvDetailCache and cached
                // on the item, so later binds reuse it.
                if (null == mvBriefInfo.localIsNew) {
                    mvBriefInfo.localIsNew = MvDetailCache.isNewTip(mvBriefInfo);
                }
                if (mvBriefInfo.localIsNew) {
                    tipView.setText(R.string.mv_new);
                    tipView.setBackgroundResource(R.drawable.bg_mv_tip_new);
                    tipView.setTag("new");
                    icon = R.drawable.ic_mv_icon_new_small;
                } else {
                    tipView.setVisibility(View.GONE);
                    tipView.setTag("gone");
                }
            }
            // An icon of 0 clears any start drawable left from an earlier bind.
            tipView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);

        }

        private void setCoverColor(ImageView cover, int color) {
            cover.setBackgroundColor(color);
        }


        /**
         * Hook called from onItemClicked before the adapter's click listener; does nothing in this
         * class.
         */
        public void onItemBound(MvDetailInfo info) {

        }
    }

}
