/*
 * Binds a list of color entries to square swatch items in a RecyclerView and reports taps to one
 * listener. Each entry's hex values become a drawable: one value gives a flat ColorDrawable,
 * several give a left-to-right oval gradient, and none gives no image. When the placeholder flag
 * is on, position 0 shows a fixed transparent-color image instead of its entry's drawable. The
 * click callback receives the entry at the tapped position from the same list.
 */
package app.camera.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.camera.edit.bean.TextEditorColorBean;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private List<TextEditorColorBean.DataBean> colors;
    private Context context;
    /**
     * Read only in onBindViewHolder, and setting it triggers no rebind, so a change affects only
     * items bound afterwards.
     */
    private volatile boolean enableEmptyColor = false;
    private ColorAdapter.OnColorClickListener listener;

    public ColorAdapter(Context context, List<TextEditorColorBean.DataBean> colors) {
        this.context = context;
        this.colors = colors;
    }

    /**
     * Prefixes '#' and parses the value, so "FF0000" becomes opaque red. Any parse failure falls
     * back to white, so one bad entry still draws a swatch.
     */
    private int hexStringToInt(String hexString) {
        int color = Color.WHITE;
        try {
            color = Color.parseColor("#" + hexString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    private void onItemClick(int position, View v) {
        if (listener != null) {
            listener.onColorClick(v, colors.get(position));
        }
    }

    /**
     * Returns null for a missing or empty value list, which leaves the ImageView blank. For two or
     * more values the colors keep list order, so the first value sits at the left edge of the
     * gradient.
     */
    private Drawable buildDrawable(TextEditorColorBean.DataBean element) {
        Drawable result = null;
        List<TextEditorColorBean.ColorValueListBean> values = element.getColorValueList();
        if (values == null || values.size() == 0) {
            return result;
        }

        if (values.size() == 1) {
            int color = hexStringToInt(values.get(0).getColorValue());
            result = new ColorDrawable(color);
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            int[] gradientColors = new int[values.size()];
            for (int i = 0; i < values.size(); i++) {
                gradientColors[i] = hexStringToInt(values.get(i).getColorValue());
            }
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            gradientDrawable.setColors(gradientColors);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            result = gradientDrawable;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.size();
    }

    /**
     * Bounds-checked access: returns null rather than throwing for a negative position, a position
     * past the end, or a null list.
     */
    public TextEditorColorBean.DataBean getItem(int position) {
        int size = colors == null ? 0 : colors.size();
        if (position < 0 || position >= size) {
            return null;
        }
        return colors.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        if (position == 0 && enableEmptyColor) {
            holder.colorImage.setImageResource(R.drawable.transparent_color_value);
        } else {
            Drawable result = buildDrawable(colors.get(position));
            holder.colorImage.setImageDrawable(result);
        }

        // The position is captured at bind time, so the click reports the entry that was at this
        // position when the item was bound.
        holder.root.setOnClickListener(v -> onItemClick(position, v));
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_editor_color, parent, false);
        return new ColorViewHolder(v);
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView colorImage;

        ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both views come from item_editor_color; the click goes on root and the drawable on
            // colorImage.
            root = itemView.findViewById(R.id.id_color_root);
            colorImage = itemView.findViewById(R.id.id_color_image);
        }
    }

    public void setPlaceholderEnabled(boolean enable) {
        enableEmptyColor = enable;
    }

    public void setOnColorClickListener(ColorAdapter.OnColorClickListener listener) {
        this.listener = listener;
    }

    public interface OnColorClickListener {
        void onColorClick(View v, TextEditorColorBean.DataBean element);
    }
}
