/*
 * Binds the four child views of LayoutIds.incentives_activity_tornetra_video_ad to final fields.
 * inflate builds the hierarchy without attaching, adds it to the parent when asked, and calls
 * bind. bind looks up each view by ViewIds in field order, throws NullPointerException naming the
 * first ID absent, and only then casts the root to ConstraintLayout.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tn.incentives.LayoutIds;
import com.tn.incentives.ViewIds;
import com.tn.libad.AdContentView;
import androidx.viewbinding.ViewBinding;

public final class TornetraVideoAdBinding implements ViewBinding {
    /**
     * Its type comes from com.tn.libad; a view with this ID but of another class makes bind fail
     * with ClassCastException.
     */
    public final AdContentView adContainer;

    public final ConstraintLayout clLoading;

    public final ProgressBar progressBar;

    private final ConstraintLayout rootView;

    public final AppCompatTextView tvLoadStatus;

    private TornetraVideoAdBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull AdContentView adContainer,
                                   @NonNull ConstraintLayout clLoading,
                                   @NonNull ProgressBar progressBar,
                                   @NonNull AppCompatTextView tvLoadStatus) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.clLoading = clLoading;
        this.progressBar = progressBar;
        this.tvLoadStatus = tvLoadStatus;
    }

    @NonNull
    public static TornetraVideoAdBinding bind(@NonNull View rootView) {
        // Updated before every lookup so a break leaves the failing ID here for the message.
        int id;
        missing_block: {
        id = ViewIds.ad_container;
        AdContentView adContainer = rootView.findViewById(id);
        if (adContainer == null) break missing_block;
        id = ViewIds.cl_loading;
        ConstraintLayout clLoading = rootView.findViewById(id);
        if (clLoading == null) break missing_block;
        id = ViewIds.progress_bar;
        ProgressBar progressBar = rootView.findViewById(id);
        if (progressBar == null) break missing_block;
        id = ViewIds.tv_load_status;
        AppCompatTextView tvLoadStatus = rootView.findViewById(id);
        if (tvLoadStatus == null) break missing_block;
        // Reached only after all four lookups are non-null; the root cast can still throw
        // ClassCastException.
        return new TornetraVideoAdBinding(
                (ConstraintLayout) rootView,
                adContainer,
                clLoading,
                progressBar,
                tvLoadStatus
        );
}
        // Example: with ad_container and cl_loading present but progress_bar absent, id is
        // ViewIds.progress_bar and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

    @NonNull
    public static TornetraVideoAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.incentives_activity_tornetra_video_ad, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TornetraVideoAdBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
