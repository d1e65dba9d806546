/*
 * Binds a cover layout with a FrameLayout root, exposing a cover frame, a tips column, an open
 * button and top and bottom views. Only bind is provided, so callers inflate the layout themselves
 * and pass its root. bind resolves five children or throws.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.video.res.VideoIdRes;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UnavailableCoverBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final FrameLayout cover;

    public final LinearLayout tips;

    public final TextView openButton;

    public final View topView;

    public final View bottomView;

    private UnavailableCoverBinding(FrameLayout rootView, FrameLayout cover,
                                    LinearLayout tips, TextView openButton, View topView,
                                    View bottomView) {
        this.rootView = rootView;
        this.cover = cover;
        this.tips = tips;
        this.openButton = openButton;
        this.topView = topView;
        this.bottomView = bottomView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Checks run in the order ln_iv_cover, ln_li_tips, ln_unavailable_open_btn, ln_v_top,
     * lv_v_bottom. Each check is nested, so a lookup runs only after the earlier ones succeed.
     * Example: a layout lacking only ln_v_top throws naming that ID.
     */
    public static UnavailableCoverBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = VideoIdRes.ln_iv_cover;
            FrameLayout ivCover = ViewBindings.findChildViewById(rootView, id);
            if (ivCover != null) {
                id = VideoIdRes.ln_li_tips;
                LinearLayout liTips = ViewBindings.findChildViewById(rootView, id);
                if (liTips != null) {
                    id = VideoIdRes.ln_unavailable_open_btn;
                    TextView openBtn = ViewBindings.findChildViewById(rootView, id);
                    if (openBtn != null) {
                        id = VideoIdRes.ln_v_top;
                        View v_top = ViewBindings.findChildViewById(rootView, id);
                        if (v_top != null) {
                            id = VideoIdRes.lv_v_bottom;
                            View v_bottom = ViewBindings.findChildViewById(rootView, id);
                            if (v_bottom != null) {
                                // The root is cast to FrameLayout only here, after all lookups, so
                                // a wrong root type fails only once every child was found.
                                return new UnavailableCoverBinding((FrameLayout) rootView, ivCover,
                                        liTips, openBtn, v_top, v_bottom);
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
