/*
 * Binds the video quality choices from VideoQualityManager into a list, marking the current,
 * preferred and allowed definitions. setAllowedDefinitions should run before binding, because it
 * stores the allowed definitions and works out highestDefinition, which is the row that gets the
 * subtitle tip. onBindViewHolder reads the manager's current and preferred quality on every bind,
 * so rows need rebinding after either one changes. Definition type -1 means automatic throughout
 * and is always allowed.
 */
package quality;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.net.R;

import java.util.ArrayList;
import java.util.List;

import cn.BaseDataAdapter;
import quality2.VideoQualityManager;

public class QualityAdapter extends BaseDataAdapter<QualityViewHolder, List<Quality>, BaseDataAdapter.OnItemClickListener> {

    /**
     * Set as a side effect of binding the highestDefinition row and never cleared, so it stays
     * null until that row has been bound.
     */
    private Quality selectedQuality;
    ArrayList<Integer> allowedDefinitions;
    /**
     * Definition whose row shows the subtitle tip; set to Integer.MIN_VALUE when no tip should
     * show.
     */
    private int highestDefinition;

    /**
     * Only the automatic row changes, and only while automatic is current. Example: with a
     * preferred quality titled "720P", an item titled "Auto" shows "Auto(720P)".
     */
    private String getDisplayTitle(Quality item) {
        String title = item.getTitle();
        // -1 is the automatic definition
        if (VideoQualityManager.getInstance().getCurrentQuality().getDefinitionType() == -1
                && item.getDefinitionType() == -1) {
            Quality preferredQuality = VideoQualityManager.getInstance().getPreferredQualityLiveData().getValue();
            if (null != preferredQuality && preferredQuality.getDefinitionType() != -1
                    && !TextUtils.isEmpty(preferredQuality.getTitle())) {
                title = String.format("%s(%s)", title, preferredQuality.getTitle());
            }
        }
        return title;
    }

    /**
     * Allowed rows use colour cl32 and disallowed rows cl35. On Android P and later the font is
     * the regular family named by a string resource; on older versions it is the default typeface.
     */
    private void applyNormalStyle(QualityViewHolder holder, Context context, boolean allowed) {
        if (allowed) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.cl32));
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.cl35));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            holder.titleView.setTypeface(Typeface.create(context.getResources().getString(R.string.roboto_regular), Typeface.NORMAL));
        } else {
            holder.titleView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Same colour as an allowed row, but emphasised with the medium family on Android P and later,
     * or with bold on older versions.
     */
    private void applySelectedStyle(QualityViewHolder holder, Context context) {
        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.cl32));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            holder.titleView.setTypeface(Typeface.create(context.getResources().getString(R.string.roboto_medium), Typeface.NORMAL));
        } else {
            holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void onBindViewHolder(QualityViewHolder holder, int position) {
        Quality item = data.get(position);
        bindItemClick(holder.itemView, position);
        Quality currentQuality = VideoQualityManager.getInstance().getCurrentQuality();

        holder.titleView.setText(getDisplayTitle(item));

        Context context = holder.itemView.getContext();

        boolean allowed = isDefinitionAllowed(item.getDefinitionType());

        // Only the row that matches the current definition shows the icon, using its selected form
        // when that definition is allowed.
        if (currentQuality.getDefinitionType() == item.getDefinitionType()) {
            holder.iconView.setVisibility(View.VISIBLE);

            if (allowed) {
                holder.iconView.setImageResource(R.drawable.ic_quality_vip_selected);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_quality_vip);
            }
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.cl32));
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        // While automatic is current, the automatic row gets the emphasis; otherwise the row
        // matching the preferred quality from the manager's LiveData gets it, and that value may
        // be null.
        if (currentQuality.getDefinitionType() == -1) {
            if (currentQuality.getDefinitionType() == item.getDefinitionType()) {
                applySelectedStyle(holder, context);
            } else {
                applyNormalStyle(holder, context, allowed);
            }
        } else {
            Quality preferredQuality = VideoQualityManager.getInstance().getPreferredQualityLiveData().getValue();
            if (null != preferredQuality && preferredQuality.getDefinitionType() == item.getDefinitionType()) {
                applySelectedStyle(holder, context);
            } else {
                applyNormalStyle(holder, context, allowed);
            }
        }

        // Titles containing "360" get a trailing 360 icon, and every other row clears it, which
        // matters because views are recycled.
        holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.getTitle().contains("360") ? R.drawable.ic_video_360 : 0, 0);

        // While highestDefinition is Integer.MIN_VALUE, no real definition matches, so every
        // subtitle stays hidden.
        if (item.getDefinitionType() == highestDefinition) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(context.getString(R.string.video_quality_uncovered, item.getTitle()));
            selectedQuality = item;
        } else {
            holder.subtitleView.setText("");
            holder.subtitleView.setVisibility(View.GONE);
        }

        // True only when a fixed, non-automatic quality is current and this row is that quality.
        boolean selected = !(currentQuality.getDefinitionType() == -1 ||
                item.getDefinitionType() != currentQuality.getDefinitionType());

        // The indicator's selected state shows whether the definition is allowed, separate from
        // the visibility decided below.
        holder.selectedIndicator.setSelected(allowed);

        // Hidden on the subtitle row even when that row is the current one.
        holder.selectedIndicator.setVisibility(selected && (holder.subtitleView.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
    }

    @Override
    public QualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expose_video_quality_item, parent, false);
        return new QualityViewHolder(v);
    }


    @Override
    public int getItemCount() {
        // A null list, before any data is set, counts as empty.
        return data == null ? 0 : data.size();
    }

    /**
     * highestDefinition is reset to 0 on each call, then takes the largest value of the list
     * passed. Null entries are skipped.
     */
    public void setAllowedDefinitions(ArrayList<Integer> allowedDefinitions) {
        this.allowedDefinitions = allowedDefinitions;
        highestDefinition = 0;
        List<Quality> qualityList = VideoQualityManager.getInstance().getQualityList();

        if (allowedDefinitions != null) {
            for (Integer definition : allowedDefinitions) {
                if (definition != null) {
                    highestDefinition = Math.max(highestDefinition, definition);
                }
            }
        }

        if (qualityList != null) {
            // Only the first non-automatic entry is compared, and then the loop breaks. Example:
            // allowed [1, 2] with list [-1, 3, 2, 1] leaves highestDefinition at 2, so row 2 shows
            // the tip; allowed [1, 3] matches the first entry 3 and hides the tip.
            for (Quality item : qualityList) {
                if (item.getDefinitionType() == -1) {
                    continue;
                }
                if (highestDefinition == item.getDefinitionType()) {
                    highestDefinition = Integer.MIN_VALUE;//If all definitions are valid, do not display the tips
                }
                break;
            }
        }
    }

    /**
     * Automatic (-1) is always allowed; any other definition must be in the list, and a null list
     * allows none of them.
     */
    public boolean isDefinitionAllowed(int definition) {
        if (definition!= -1 && (null == allowedDefinitions ||!allowedDefinitions.contains(definition))) {
            return false;
        } else {
            return true;
        }
    }

    public Quality getSelectedQuality() {
        return selectedQuality;
    }
}
