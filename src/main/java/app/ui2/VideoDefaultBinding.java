/*
 * Binds a RelativeLayout-rooted default layout holding one tips TextView. inflate creates it from
 * VideoLayoutRes.video_fragment_default, and bind resolves tv_default or throws.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoDefaultBinding implements ViewBinding {

    private final RelativeLayout root;

    public final TextView defaultTipsText;

    private VideoDefaultBinding(RelativeLayout root, TextView defaultTipsText) {
        this.root = root;
        this.defaultTipsText = defaultTipsText;
    }

    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    public static VideoDefaultBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        // attachToRoot is false so the layout root, not parent, is returned and bound; parent must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(VideoLayoutRes.video_fragment_default, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With one required child there is no labeled chain. A null result throws at once, naming
     * tv_default; otherwise the root is cast to RelativeLayout.
     */
    public static VideoDefaultBinding bind(View rootView) {
        int id = VideoIdRes.tv_default;
        TextView tvDefault = ViewBindings.findChildViewById(rootView, id);
        if (tvDefault == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new VideoDefaultBinding((RelativeLayout) rootView, tvDefault);
    }

}
