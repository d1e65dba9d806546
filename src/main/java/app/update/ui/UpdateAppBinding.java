/*
 * Binds the views of the home_activity_update_app layout to typed fields. inflate inflates the
 * layout without attaching it, attaches the root to the parent only on request, and passes it to
 * bind. bind looks up six child views by ID in a fixed order and fails on the first one that is
 * missing.
 */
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

public final class UpdateAppBinding implements ViewBinding {
    /**
     * Exposed only through getRoot.
     */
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

    /**
     * Only bind calls this, after every lookup has returned non-null.
     */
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
        // Inflated with attach set to false, so the returned view is the layout root itself; when
        // attachToParent is true, parent must be non-null.
        View root = layoutInflater.inflate(R.layout.home_activity_update_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return UpdateAppBinding.bind(root);
    }

    @NonNull
    public static UpdateAppBinding bind(@NonNull View view) {
        // id always holds the ID of the lookup in progress, so the message below names the first
        // view that was not found.
        int id = R.id.content;
        LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (contentLayout != null) {
            id = R.id.tv_new_version;
            TextView newVersionText = (TextView) ViewBindings.findChildViewById(view, id);
            if (newVersionText != null) {
                id = R.id.tv_update;
                TextView updateText = (TextView) ViewBindings.findChildViewById(view, id);
                if (updateText != null) {
                    id = R.id.update_app_close;
                    VsImageView closeButton = (VsImageView) ViewBindings.findChildViewById(view, id);
                    if (closeButton != null) {
                        id = R.id.update_app_logo;
                        VsImageView logoImage = (VsImageView) ViewBindings.findChildViewById(view, id);
                        if (logoImage != null) {
                            id = R.id.update_app_version_description;
                            TextView versionDescriptionText = (TextView) ViewBindings.findChildViewById(view, id);
                            if (versionDescriptionText != null) {
                                // The view passed in must be a ConstraintLayout, or the cast
                                // throws ClassCastException.
                                return new UpdateAppBinding(((ConstraintLayout) view), contentLayout, newVersionText, updateText, closeButton, logoImage, versionDescriptionText);
                            }
                        }
                    }
                }
            }
        }

        // getResourceName turns the numeric ID into its resource name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
