/*
 * Gives typed, final references to the views of one layout so callers skip repeated lookups.
 * Either inflate overload builds the hierarchy from LayoutIds.incentives_activity_download_app and
 * passes its root to bind. bind finds the nine child views by their ViewIds, checks each in turn
 * and throws on the first one absent. The constructor is private and is called only from bind, so
 * every instance has passed those checks, and the root must be a ConstraintLayout because bind
 * casts it.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.tn.incentives.LayoutIds;
import com.tn.incentives.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class DownloadAppBinding implements ViewBinding {
    public final AppCompatImageButton btnVoice;

    public final ConstraintLayout clDownload;

    public final FrameLayout flVideo;

    public final AppCompatImageView ivBack;

    public final ShapeableImageView ivIcon;

    /**
     * Kept private and exposed through getRoot; it is the view handed to bind, cast to
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final AppCompatTextView tvAppDesc;

    public final AppCompatTextView tvAppName;

    public final AppCompatTextView tvDownload;

    public final AppCompatTextView tvTips;

    private DownloadAppBinding(@NonNull ConstraintLayout rootView,
                               @NonNull AppCompatImageButton btnVoice,
                               @NonNull ConstraintLayout clDownload,
                               @NonNull FrameLayout flVideo,
                               @NonNull AppCompatImageView ivBack,
                               @NonNull ShapeableImageView ivIcon,
                               @NonNull AppCompatTextView tvAppDesc,
                               @NonNull AppCompatTextView tvAppName,
                               @NonNull AppCompatTextView tvDownload,
                               @NonNull AppCompatTextView tvTips) {
        this.rootView = rootView;
        this.btnVoice = btnVoice;
        this.clDownload = clDownload;
        this.flVideo = flVideo;
        this.ivBack = ivBack;
        this.ivIcon = ivIcon;
        this.tvAppDesc = tvAppDesc;
        this.tvAppName = tvAppName;
        this.tvDownload = tvDownload;
        this.tvTips = tvTips;
    }

    @NonNull
    public static DownloadAppBinding bind(@NonNull View rootView) {
        // Set before each lookup, so when the block is left early it still holds the ID that
        // failed and the message can name it.
        int id;
        // Every successful path returns from inside this labeled block; a null lookup breaks out,
        // so the lines after it run only for a missing view.
        missing_block: {
        id = ViewIds.btn_voice;
        // findViewById searches rootView and its descendants; a found view of another class fails
        // this assignment with ClassCastException rather than being treated as missing.
        AppCompatImageButton btnVoice = rootView.findViewById(id);
        if (btnVoice == null) break missing_block;
        id = ViewIds.cl_download;
        ConstraintLayout clDownload = rootView.findViewById(id);
        if (clDownload == null) break missing_block;
        id = ViewIds.fl_video;
        FrameLayout flVideo = rootView.findViewById(id);
        if (flVideo == null) break missing_block;
        id = ViewIds.iv_back;
        AppCompatImageView ivBack = rootView.findViewById(id);
        if (ivBack == null) break missing_block;
        id = ViewIds.iv_icon;
        ShapeableImageView ivIcon = rootView.findViewById(id);
        if (ivIcon == null) break missing_block;
        id = ViewIds.tv_app_desc;
        AppCompatTextView tvAppDesc = rootView.findViewById(id);
        if (tvAppDesc == null) break missing_block;
        id = ViewIds.tv_app_name;
        AppCompatTextView tvAppName = rootView.findViewById(id);
        if (tvAppName == null) break missing_block;
        id = ViewIds.tv_download;
        AppCompatTextView tvDownload = rootView.findViewById(id);
        if (tvDownload == null) break missing_block;
        id = ViewIds.tv_tips;
        AppCompatTextView tvTips = rootView.findViewById(id);
        if (tvTips == null) break missing_block;
        // The root cast runs only after all nine lookups succeed, and throws ClassCastException if
        // the root is not a ConstraintLayout.
        return new DownloadAppBinding(
                (ConstraintLayout) rootView,
                btnVoice,
                clDownload,
                flVideo,
                ivBack,
                ivIcon,
                tvAppDesc,
                tvAppName,
                tvDownload,
                tvTips
        );
}
        // Example: if only tv_tips is absent, the first eight lookups pass, id equals
        // ViewIds.tv_tips, and the message ends with that ID's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

    @NonNull
    public static DownloadAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets a non-null parent supply layout params,
        // while attaching is left to the next step.
        View root = inflater.inflate(LayoutIds.incentives_activity_download_app, parent, false);
        if (attachToParent) {
            // A true attachToParent needs a non-null parent, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DownloadAppBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no layout params from one, and the caller must attach
        // getRoot() itself.
        return inflate(inflater, null, false);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
