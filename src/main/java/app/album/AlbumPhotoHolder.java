/*
 * Binds one photo row of the album list: a bold, enlarged date, a cover sized from the first
 * photo's ratio and scaled to the screen width, and a shadow block sized around that cover. The
 * constructor looks up the views, rounds the cover's corners and computes the width scale once.
 * bind then sets the content margin, the date, the cover and the shadow in that order, because the
 * shadow height is taken from the cover height that bindCover has just set. The first row
 * (position 0) gets extra top spacing in both the content and shadow margins.
 */
package app.album;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog3.RoundedOutlineProvider;

import com.talriza.chat.data.bean.PhotoAlbum;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.TimeDisplayUtils;

import app.util2.AndroidUtils;

import ratio.RatioUtils;

import java.math.BigDecimal;

public class AlbumPhotoHolder extends RecyclerView.ViewHolder {

    private ImageView coverImage;
    private TextView dateText;
    private Context context;
    private View shadowView;
    private RelativeLayout contentLayout;
    /**
     * Screen width divided by 720, rounded down to two decimals; it is set once in initScale and
     * applied to every cover size by scaleSize.
     */
    private float scale;

    public AlbumPhotoHolder(Context c, View itemView) {
        super(itemView);
        this.context = c;
        this.coverImage = itemView.findViewById(R.id.album_cover_view);
        this.dateText = itemView.findViewById(R.id.album_date_text);
        this.shadowView = itemView.findViewById(R.id.item_album_space_shadow);
        contentLayout = itemView.findViewById(R.id.item_content_layout);
        // Clips the cover to an outline with 8dp rounded corners, so the loaded image also shows
        // with rounded corners.
        coverImage.setOutlineProvider(new RoundedOutlineProvider(CommonUtils.dpToPx(context, 8.0F) ));
        coverImage.setClipToOutline(true);

        // A view with no background returns null here; an alpha of 102 out of 255 makes the shadow
        // 40% opaque.
        if(shadowView.getBackground() != null) {
            shadowView.getBackground().setAlpha(102);
        }

        initScale();
    }

    private void bindDate(String createTime, TextView dateText) {
        String dateStr = TimeDisplayUtils.formatMonthDay(createTime);
        int index = dateStr.indexOf("/");
        // When the formatted date has no slash, the text is set empty rather than shown unstyled.
        if (index == -1) {
            setDateText("", 0, dateText);
        } else {
            setDateText(dateStr, index, dateText);
        }

    }

    /**
     * Applies bold and a 26dp absolute size to the characters before the slash. For "12/05" the
     * index is 2, so "12" is large and bold while "/05" keeps the view's own style.
     */
    private void setDateText(String dateStr, int index, TextView dateText) {
        SpannableString spanString = new SpannableString(dateStr);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(AndroidUtils.dpToPxInt(context, 26));
        final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        spanString.setSpan(boldSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(span, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateText.setText(spanString);
    }

    private void setContentMargin(RelativeLayout contentLayout, int position) {
        // The cast needs contentLayout to be the view attached directly to the RecyclerView, whose
        // layout params are RecyclerView.LayoutParams; otherwise it throws ClassCastException.
        ViewGroup.MarginLayoutParams contentMlp = (RecyclerView.LayoutParams) contentLayout.getLayoutParams();
        int first = 24;
        // Position 0 gets a 24dp top margin and every other row is reset to 0, which matters
        // because a recycled holder keeps the margins from its earlier binds.
        if (isFirstItem(position)) {
            contentMlp.setMargins(0, AndroidUtils.dpToPxInt(context, first), 0, 0);
        } else {
           contentMlp.setMargins(0, AndroidUtils.dpToPxInt(context, 0), 0, 0);
        }
    }

    private void initScale() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080px-wide screen gives 1080 / 720 = 1.5, so a 400px design size becomes
        // 600px. ROUND_DOWN keeps the scale from rounding up past the exact ratio.
        scale = new BigDecimal(screenWidth).divide(new BigDecimal(720), 2, BigDecimal.ROUND_DOWN).floatValue();
    }

    /**
     * 图片控件实际宽高
     * */
    private int bindCover(PhotoAlbum album, ImageView coverImage) {
        // Only the first photo is used, so photoInfo must hold at least one entry or get(0)
        // throws. The returned size pair is read as width, then height.
        int[] ints = RatioUtils.getSizeForRatio(album.photoInfo.get(0).ratio_type);
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        mlp.width = scaleSize(ints[0]);
        mlp.height = scaleSize(ints[1]);
        coverImage.setLayoutParams(mlp);

        loadImage(album.photoInfo.get(0).normal.url, coverImage);
        // Returns the height that was just set, which bind passes on to setShadowLayout.
        return coverImage.getLayoutParams().height;
    }


    /**
     * 设置文字背景高度和边距
     * */
    private void setShadowLayout(int coverImageHeight, View shadowView, int position) {
        // first is the top offset in dp: 20 for position 0, otherwise 0. The shadow height is the
        // cover height plus 56 + 20 - first dp, so 56dp extra on the first row and 76dp on the
        // others.
        int first = 20;
        if (!isFirstItem(position)) {
            first = 0;
        }
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
        int secondary = 56;
        mlp.height =coverImageHeight + AndroidUtils.dpToPxInt(context, secondary + 20 - first);
        shadowView.setLayoutParams(mlp);

        // The left margin is always 27dp. The 20dp top margin applies only to the first row, and
        // other rows are set to 0 explicitly so a recycled row loses it.
        if (isFirstItem(position)) {
            mlp.setMargins(AndroidUtils.dpToPxInt(context, 27), AndroidUtils.dpToPxInt(context, first), 0, 0);
        } else {
            mlp.setMargins(AndroidUtils.dpToPxInt(context, 27), 0, 0, 0);
        }
    }

    public void bind(PhotoAlbum album, int position, PhotoAlbumAdapter adapter) {
        // A null album leaves the holder showing whatever it last bound.
        if (album == null)
            return;
        setContentMargin(contentLayout, position);
        bindDate(album.createTime, dateText);
        int coverImageHeight = bindCover(album, coverImage);
        setShadowLayout(coverImageHeight, shadowView, position);
    }

    private boolean isFirstItem(int position) {
        return position == 0 ;
    }

    private void loadImage(String url, ImageView coverImage) {
        GlideUtil.load(coverImage, url, R.color.color_fff1f1f1);
    }

    public int scaleSize(int oriSize) {
        // Multiplies by scale and truncates toward zero; for example, 333 * 1.5 = 499.5 becomes
        // 499.
        return (int) (oriSize * scale);
    }

}
