/*
 * Binds one rounded video tile: cover image, view count, a new-video badge, and a tap that
 * publishes the video with its user id and the row's id list to the FollowingViewModel. The
 * cover's scale type is picked from the video's height-to-width ratio. It is applied when Glide
 * loads the cover over a placeholder colour chosen by position. The badge is inflated from a
 * ViewStub on first need and cached. The tile remembers its first layout params so the extra
 * margins given at position 0 can be undone when it is rebound elsewhere.
 */
package app.recommend.cards;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog3.RoundedOutlineProvider;
import app.following3.FollowingViewModel;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.net.R;
import com.talriza.chat.recommend.following.bean.UserVideosBean;
import com.talriza.chat.utils.CommonUtils;
import app.util2.AndroidUtils;

import java.util.ArrayList;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    private ImageView coverImage;
    private ImageView.ScaleType scaleType;
    private Context context;
    /**
     * Cycled by position in getPlaceholderColor; with six entries, position 7 uses the second.
     */
    private int[] placeholderColors = new int[]{
            R.color.bg_list_default_color1,
            R.color.bg_list_default_color2,
            R.color.bg_list_default_color3,
            R.color.bg_list_default_color4,
            R.color.bg_list_default_color5,
            R.color.bg_list_default_color6,};
    private TextView badgeText;
    private final ViewStub badgeStub;
    private final TextView viewCountText;
    /**
     * Captured on the first bind, before any position-0 margins are applied, and restored for
     * other positions.
     */
    private ViewGroup.LayoutParams defaultLayoutParams;

    public VideoViewHolder(@NonNull View view, Context context) {
        super(view);
        this.context = context;
        badgeStub = view.findViewById(R.id.plusOne_sub);
        viewCountText = view.findViewById(R.id.view_count_text);
        this.coverImage = view.findViewById(R.id.video_cover_image);
        // Clips both the tile and its cover to a 4dp rounded outline.
        view.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(view.getContext(), 4)));
        view.setClipToOutline(true);

        if (coverImage != null) {
            coverImage.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(view.getContext(), 4)));
            coverImage.setClipToOutline(true);
        }
    }


    public void bind(UserVideosBean video, FollowingViewModel listener, String userId, ArrayList<String> videoIds, int position) {
        if (video == null) {
            return;
        }
        // Must run before the position-0 branch replaces the params, so the stored value is the
        // tile's own.
        if (defaultLayoutParams == null) {
            defaultLayoutParams = itemView.getLayoutParams();
        }
        // The first tile gets a 16dp start margin and an 8dp end margin; other tiles keep their original layout params.
        if (position == 0) {
            // A new params object is built so that setMargins never changes the stored default.
            final ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(itemView.getLayoutParams());
            layoutParams.setMargins(AndroidUtils.dpToPxInt(context, 16), 0,
                    AndroidUtils.dpToPxInt(context, 8), 0);
            itemView.setLayoutParams(layoutParams);
        } else if (defaultLayoutParams != null && itemView.getLayoutParams() != defaultLayoutParams) {
            itemView.setLayoutParams(defaultLayoutParams);
        }
        setViewCount(video.viewcount);

        // Float division avoids integer truncation: 1920 over 1080 gives about 1.78, above 1.5, so
        // FIT_XY; 1280 over 1080 gives about 1.19, so FIT_CENTER. A zero width gives Infinity for
        // a positive height, which picks FIT_XY, and NaN for a zero height, which picks
        // FIT_CENTER.
        if (((float) video.heigh / video.width) > 1.5)
            scaleType = ImageView.ScaleType.FIT_XY;
        else
            scaleType = ImageView.ScaleType.FIT_CENTER;
        // A missing URL becomes an empty string so Uri.parse gets a non-null value.
        loadCover(video.img_url == null ? "" : video.img_url, position);
        // Captures this bind's video and id list, so a recycled tile opens the video it now shows.
        itemView.setOnClickListener(v -> onItemClicked(listener, video, userId, videoIds, v));
        if (video.isNew) {
            showBadge();
        } else {
            hideBadge();
        }
    }

    private int getPlaceholderColor(int position) {
        return placeholderColors[position % placeholderColors.length];
    }

    private void loadCover(String imageUrl, int position) {
        if (coverImage == null) {
            return;
        }
        coverImage.setScaleType(scaleType);
        coverImage.setVisibility(View.VISIBLE);
        RequestOptions.bitmapTransform(new RoundedCorners(AndroidUtils.dpToPxInt(context, 4)));
        // For samsung devices and URLs containing .jpeg, the request also sets
        // DecodeFormat.DEFAULT; otherwise both branches load the same way.
        if ((Build.MANUFACTURER.equalsIgnoreCase("samsung")) && (imageUrl != null) && (imageUrl.contains(".jpeg"))) {
            GlideHelper.getRequestManager(coverImage).load(Uri.parse(imageUrl))
                    .format(DecodeFormat.DEFAULT).placeholder(getPlaceholderColor(position)).into(coverImage);
        } else {
            GlideHelper.getRequestManager(coverImage).load(Uri.parse(imageUrl))
                    .placeholder(getPlaceholderColor(position)).into(coverImage);
        }
    }


    private void showBadge() {
        if (badgeText == null) {
            // As with the card's follow label, the stub inflates once. The badge is the root if it
            // is a TextView; otherwise it is plusOne_tv inside that root.
            final View stub = badgeStub.inflate();
            if (stub instanceof TextView) {
                badgeText = (TextView) stub;
            } else {
                badgeText = stub.findViewById(R.id.plusOne_tv);
            }
        }
        if (badgeText != null) {
            badgeText.setVisibility(View.VISIBLE);
        }
    }

    private void hideBadge() {
        if (badgeText != null) {
            badgeText.setVisibility(View.GONE);
        }
    }

    private void setViewCount(long visibleCount) {
        if (viewCountText != null) {
            viewCountText.setText(CommonUtils.formatCount(visibleCount));
        }
    }

    /**
     * Does nothing without a listener.
     */
    private static void onItemClicked(FollowingViewModel listener, UserVideosBean video, String userId, ArrayList videoIds, View v) {
        if (listener != null) {
            listener.publishVideoResult(video, userId, videoIds);
        }
    }
}
