/*
 * Holds typed references to the views of the layout
 * LayoutIds.incentives_actiivty_tornetra_guide_click. inflate builds that hierarchy and hands the
 * root to bind, which finds seven child views by ViewIds, throws on the first one absent, and
 * casts the root to ConstraintLayout. Unlike the other fields, rootLayout is not looked up: it and
 * rootView are the same object.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tn.incentives.LayoutIds;
import com.tn.incentives.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class GuideClickBinding implements ViewBinding {
    public final ImageButton btnClose;

    public final LinearLayout clContent;

    private final ConstraintLayout rootView;

    /**
     * Same object as rootView, assigned from the root cast in bind rather than from a lookup.
     */
    public final ConstraintLayout rootLayout;

    public final AppCompatTextView tvCoin;

    public final AppCompatTextView tvDesc;

    public final AppCompatTextView tvNoted;

    public final AppCompatTextView tvTitle;

    public final AppCompatTextView tvUnit;

    private GuideClickBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnClose,
                              @NonNull LinearLayout clContent, @NonNull ConstraintLayout rootLayout,
                              @NonNull AppCompatTextView tvCoin, @NonNull AppCompatTextView tvDesc,
                              @NonNull AppCompatTextView tvNoted, @NonNull AppCompatTextView tvTitle,
                              @NonNull AppCompatTextView tvUnit) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.clContent = clContent;
        this.rootLayout = rootLayout;
        this.tvCoin = tvCoin;
        this.tvDesc = tvDesc;
        this.tvNoted = tvNoted;
        this.tvTitle = tvTitle;
        this.tvUnit = tvUnit;
    }

    @NonNull
    public static GuideClickBinding bind(@NonNull View rootView) {
        // Tracks the ID being looked up so the message after the block can name whichever one
        // failed.
        int id;
        missing_block: {
        id = ViewIds.btn_close;
        ImageButton btnClose = rootView.findViewById(id);
        if (btnClose == null) break missing_block;
        id = ViewIds.cl_content;
        LinearLayout clContent = rootView.findViewById(id);
        if (clContent == null) break missing_block;
        // The cast runs between lookups, so a root that is not a ConstraintLayout throws
        // ClassCastException here, before tv_coin and the rest are checked; id is not updated
        // because nothing can be missing at this step.
        ConstraintLayout rootLayout = (ConstraintLayout) rootView;

        id = ViewIds.tv_coin;
        AppCompatTextView tvCoin = rootView.findViewById(id);
        if (tvCoin == null) break missing_block;
        id = ViewIds.tv_desc;
        AppCompatTextView tvDesc = rootView.findViewById(id);
        if (tvDesc == null) break missing_block;
        id = ViewIds.tv_noted;
        AppCompatTextView tvNoted = rootView.findViewById(id);
        if (tvNoted == null) break missing_block;
        id = ViewIds.tv_title;
        AppCompatTextView tvTitle = rootView.findViewById(id);
        if (tvTitle == null) break missing_block;
        id = ViewIds.tv_unit;
        AppCompatTextView tvUnit = rootView.findViewById(id);
        if (tvUnit == null) break missing_block;
        // Both the first and fourth arguments are the cast root, so getRoot() and rootLayout
        // return the same view.
        return new GuideClickBinding((ConstraintLayout) rootView, btnClose, clContent,
            rootLayout, tvCoin, tvDesc, tvNoted, tvTitle, tvUnit);
        }
        // Example: if btn_close and cl_content are found but tv_coin is not, id equals
        // ViewIds.tv_coin and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

    @NonNull
    public static GuideClickBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attaching is done below when asked, and a
        // non-null parent is needed then.
        View root = inflater.inflate(LayoutIds.incentives_actiivty_tornetra_guide_click, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuideClickBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, leaving the caller to attach getRoot().
        return inflate(inflater, null, false);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
