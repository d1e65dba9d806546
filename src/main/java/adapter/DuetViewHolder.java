/*
 * Holds the views of one duet grid cell and fills them from a DuetInfo. The constructor looks up
 * the child views and clips the thumbnail to a rounded outline. bind picks the thumbnail's aspect
 * ratio and scale type from the video's camera type and shape. It loads the cover through Glide
 * with a position-based colour placeholder, recording load states in BitmapLogHelper. It then sets
 * the title, the label badge, the optional category and the join-count text.
 */
package adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talriza.chat.net.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.bean.DuetInfo;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.utils.CommonUtils;

import app.util2.AndroidUtils;

import app.dialog3.RoundedOutlineProvider;

import app.ui.holder.ViewCacheHolder;

public class DuetViewHolder extends ViewCacheHolder{
    public final ImageView thumbnail;
    public final TextView title;
    public final TextView count;
    public final View container;

    private final TextView label;
    private final TextView category;

    /**
     * Placeholder palette; pickColor cycles through it by adapter position, so neighbouring cells
     * get different colours.
     */
    private static int[] RANDOM_COLORS = new int[] {
            com.talriza.chat.net.R.color.random_col_1,
            com.talriza.chat.net.R.color.random_col_2,
            com.talriza.chat.net.R.color.random_col_3,
            com.talriza.chat.net.R.color.random_col_4,
            com.talriza.chat.net.R.color.random_col_5,
            com.talriza.chat.net.R.color.random_col_6,
    };

    public DuetViewHolder(View v) {
        super(v);
        this.thumbnail = v.findViewById(R.id.cover);
        this.title = v.findViewById(R.id.tv_title);
        this.count = v.findViewById(R.id.count);
        this.container = v.findViewById(R.id.bottom);
        this.label = v.findViewById(R.id.label);
        this.category = v.findViewById(R.id.category);

        // The outline provider uses a 5dp radius; setClipToOutline makes the drawn image actually
        // follow that outline.
        thumbnail.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dp2px(v.getContext(), 5), 3));
        thumbnail.setClipToOutline(true);
    }

    public void bind(final DuetInfo duetInfo, int position, boolean showCategory) {
        // duetInfo itself must be non-null; only its video detail may be missing.
        if (duetInfo.duet_hottest_video_detail != null) {
            ViewGroup.LayoutParams params = this.thumbnail.getLayoutParams();
            // Only camera type 3 with a portrait video takes the tall 170:302 ratio with FIT_XY,
            // e.g. width 720 and heigh 1280. Everything else gets 170:151 with CENTER_CROP. The
            // ratio is applied only when the parent is a ConstraintLayout.
            if (duetInfo.duet_hottest_video_detail.duetCameraType == 3
                    && duetInfo.duet_hottest_video_detail.width < duetInfo.duet_hottest_video_detail.heigh) {
                if (params instanceof ConstraintLayout.LayoutParams) {
                    ((ConstraintLayout.LayoutParams) params).dimensionRatio = "170:302";
                }
                this.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            }else {
                if (params instanceof ConstraintLayout.LayoutParams) {
                    ((ConstraintLayout.LayoutParams) params).dimensionRatio = "170:151";
                }
                this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            final String url = duetInfo.duet_hottest_video_detail.popular_picture_url;
            // Samsung devices loading a URL containing ".jpeg" take a branch that sets
            // DecodeFormat.DEFAULT explicitly; all other loads use the request manager's
            // configured format. This branch is reached only with a non-null url.
            if("samsung".equalsIgnoreCase(Build.MANUFACTURER) && null != url && url.contains(".jpeg")){
                // Each load is first marked unloaded. A failure marks it loading, and a success
                // marks it loaded and stamps bitmapShowTime on the bound DuetInfo.
                BitmapLogHelper.INSTANCE.markUnloaded(url);
                GlideHelper.getRequestManager(this.thumbnail)
                        .load(Uri.parse(url))
                        .format(DecodeFormat.DEFAULT)
                        .placeholder(pickColor(position))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoading(url);
                                // Returning false from a Glide listener lets Glide carry on with
                                // its normal target handling instead of consuming the event.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoaded(url);
                                duetInfo.bitmapShowTime = System.currentTimeMillis();
                                return false;
                            }
                        })
                        .into(this.thumbnail);
            }else {
                BitmapLogHelper.INSTANCE.markUnloaded(url);
                GlideHelper.getRequestManager(this.thumbnail)
                        .load(url == null ? null : Uri.parse(url))
                        .placeholder(pickColor(position))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoading(url);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoaded(url);
                                duetInfo.bitmapShowTime = System.currentTimeMillis();
                                return false;
                            }
                        })
                        .into(this.thumbnail);
            }
        } else {
            // Without video detail the cell falls back to the default ratio and scale. It clears
            // any Glide request still tied to this recycled view, so an earlier load cannot
            // overwrite the colour set next.
            ViewGroup.LayoutParams params = this.thumbnail.getLayoutParams();
            if (params instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) params).dimensionRatio = "170:151";
            }
            this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideHelper.getRequestManager(this.thumbnail).clear(this.thumbnail);
            this.thumbnail.setImageResource(pickColor(position));
        }
        this.title.setText(duetInfo.duet_title);
        // The label is hidden when empty. "new" and "hot" (any case) get their own icon and
        // background, and any other text gets the recommended style.
        if (TextUtils.isEmpty(duetInfo.duet_label)) {
            label.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            label.setText(duetInfo.duet_label);
            int iconId;
            if ("new".equalsIgnoreCase(duetInfo.duet_label)) {
                iconId = R.mipmap.ic_duet_new;
                label.setBackgroundResource(R.drawable.bg_duet_label_new);
            } else if ("hot".equalsIgnoreCase(duetInfo.duet_label)) {
                iconId = R.mipmap.ic_duet_hot;
                label.setBackgroundResource(R.drawable.bg_duet_label_hot);
            } else {
                iconId = R.mipmap.ic_duet_recommend;
                label.setBackgroundResource(R.drawable.bg_duet_label_recommended);
            }
            // The icon is set on the start side, so it follows the layout direction.
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0);
        }
        // Category text appears only when showCategory is true and the title is non-empty.
        if (TextUtils.isEmpty(duetInfo.duet_category_title) || !showCategory) {
            category.setVisibility(View.GONE);
        } else {
            category.setText(duetInfo.duet_category_title);
            category.setVisibility(View.VISIBLE);
        }
        // The {$joincount} token in the string resource is replaced with the formatted count; a
        // count of zero or below clears the text.
        if (duetInfo.duet_join_num > 0) {
            String text = VshowApplication.getInstance().getResources()
                    .getString(R.string.duet_join_num);
            text = text.replace("{$joincount}", CommonUtils.formatCount(duetInfo.duet_join_num));
            this.count.setText(text);
        } else {
            this.count.setText(null);
        }
    }

    /**
     * Position 8 with 6 colours picks index 2.
     */
    private int pickColor(final int position) {
        return RANDOM_COLORS[position % RANDOM_COLORS.length];
    }
}
