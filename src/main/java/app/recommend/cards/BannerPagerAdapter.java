/*
 * Supplies a ViewPager with banner pages built from a list of NetInfo entries. Each page inflates
 * item_recommend_banner, stores its child views in the adapter's fields through bindViews, then
 * fills them from the banner chosen by position modulo the list size, so the pages repeat in a
 * cycle. The page view itself is the key object the pager tracks. It is added to the container
 * when the page is instantiated and removed when the page is destroyed. Because the view fields
 * are shared, they always refer to the most recently instantiated page.
 */
package app.recommend.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.dialog3.RoundedOutlineProvider;
import app.following.bean.NetInfo;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.CommonUtils;
import app.util2.AndroidUtils;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<NetInfo> banners;
    private ImageView coverImage;
    private TextView titleText;
    private TextView countText;
    private TextView labelText;

    /**
     * Replaces the list reference and makes the pager rebuild its pages; a null or empty list
     * makes getCount return 0, so no page is created.
     */
    public void setBanners(List<NetInfo> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    // Effectively endless while there are banners; positions wrap around the banner list.
    @Override
    public int getCount() {
        return banners == null || banners.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View item = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_recommend_banner, container, false);
        bindViews(item);
        // Wraps the large pager position onto the list: with 3 banners, position 7 picks 7 % 3 =
        // 1. This needs a non-empty list, which holds because getCount reports 0 otherwise.
        final NetInfo banner = banners.get(position % banners.size());
        bindBanner(banner);
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private void bindViews(View item) {
        coverImage = item.findViewById(R.id.cover_image);
        titleText = item.findViewById(R.id.title_text);
        countText = item.findViewById(R.id.count_text);
        labelText = item.findViewById(R.id.text_view);

        coverImage.setClipToOutline(true);
        coverImage.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(item.getContext(), 2),
                3));
    }

    /**
     * Writes into whichever page bindViews processed last; a null banner leaves those views
     * unchanged.
     */
    public void bindBanner(NetInfo banner) {
        if (banner == null) {
            return;
        }
        GlideUtil.load(coverImage, banner.getImageResId());
        titleText.setText(String.valueOf(banner.getCollectNum()));
        countText.setText(CommonUtils.formatCount(banner.getLikeNum()));
        labelText.setText(banner.getDescResId());
    }
}
