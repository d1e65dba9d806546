package app.update.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tn.lib.view.VsImageView;
import com.transsion.updatesdk.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of home_activity_update_app, looked up once by their IDs.
 */
public final class UpdateAppBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView newVersionText;
    @NonNull
    public final TextView updateText;
    @NonNull
    public final VsImageView closeButton;
    @NonNull
    public final VsImageView logoImage;
    @NonNull
    public final TextView versionDescriptionText;

    private UpdateAppBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout contentLayout, @NonNull TextView newVersionText, @NonNull TextView updateText, @NonNull VsImageView closeButton, @NonNull VsImageView logoImage, @NonNull TextView versionDescriptionText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.newVersionText = newVersionText;
        this.updateText = updateText;
        this.closeButton = closeButton;
        this.logoImage = logoImage;
        this.versionDescriptionText = versionDescriptionText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static UpdateAppBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates without attaching, then attaches by hand when asked. attachToParent set
        // to true therefore requires a non-null parent.
        View layoutHomeActivityUpdateApp2 = layoutInflater.inflate(R.layout.home_activity_update_app, parent, false);
        if (attachToParent) {
            parent.addView(layoutHomeActivityUpdateApp2);
        }

        return UpdateAppBinding.bind(layoutHomeActivityUpdateApp2);
    }

    @NonNull
    public static UpdateAppBinding bind(@NonNull View view) {
        // id always holds the ID last looked up, so the exception names the first view that is
        // missing.
        int id = R.id.content;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = R.id.tv_new_version;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.tv_update;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView2 != null) {
                    id = R.id.update_app_close;
                    VsImageView vsImageView = (VsImageView) ViewBindings.findChildViewById(view, id);
                    if (vsImageView != null) {
                        id = R.id.update_app_logo;
                        VsImageView vsImageView3 = (VsImageView) ViewBindings.findChildViewById(view, id);
                        if (vsImageView3 != null) {
                            id = R.id.update_app_version_description;
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView3 != null) {
                                // The view passed in must be the layout root, since it is cast to
                                // ConstraintLayout.
                                return new UpdateAppBinding(((ConstraintLayout) view), linearLayout, textView, textView2, vsImageView, vsImageView3, textView3);
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a required child is absent; the resource name makes the failure
        // readable.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
