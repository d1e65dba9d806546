/*
 * Binds the three child views of LayoutIds.incentives_activity_video_ad, plus the root cast to
 * ConstraintLayout, to final fields. inflate creates the hierarchy detached, attaches it when
 * asked, and calls bind. bind checks flContent, ivBack and tvTips in that order and throws
 * NullPointerException naming the first one missing.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tn.incentives.LayoutIds;
import com.tn.incentives.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class VideoAdBinding implements ViewBinding {
    public final FrameLayout flContent;

    public final AppCompatImageView ivBack;

    private final ConstraintLayout rootView;

    public final AppCompatTextView tvTips;

    private VideoAdBinding(@NonNull ConstraintLayout rootView,
                           @NonNull FrameLayout flContent,
                           @NonNull AppCompatImageView ivBack,
                           @NonNull AppCompatTextView tvTips) {
        this.rootView = rootView;
        this.flContent = flContent;
        this.ivBack = ivBack;
        this.tvTips = tvTips;
    }

    @NonNull
    public static VideoAdBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress; after a break it names the absent view.
        int id;
        missing_block: {
        id = ViewIds.fl_content;
        FrameLayout flContent = rootView.findViewById(id);
        if (flContent == null) break missing_block;
        id = ViewIds.iv_back;
        AppCompatImageView ivBack = rootView.findViewById(id);
        if (ivBack == null) break missing_block;
        id = ViewIds.tv_tips;
        AppCompatTextView tvTips = rootView.findViewById(id);
        if (tvTips == null) break missing_block;
        // All three lookups succeeded; the root cast throws ClassCastException if the root is
        // another view type.
        return new VideoAdBinding(
                (ConstraintLayout) rootView,
                flContent,
                ivBack, 
                tvTips
        );
}
    // Example: if fl_content is found and iv_back is not, tv_tips is never looked up and the
    // message names iv_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
       }

    @NonNull
    public static VideoAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so attaching stays under attachToParent; a true value needs a non-null
        // parent.
        View root = inflater.inflate(LayoutIds.incentives_activity_video_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoAdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
