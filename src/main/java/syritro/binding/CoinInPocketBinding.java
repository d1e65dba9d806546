/*
 * Binds a FrameLayout root to its three required children: an SVGA view, a circular progress bar
 * and an image view. bind looks for them in a fixed order and stops at the first one missing,
 * throwing a NullPointerException that names that child's resource. Otherwise it returns a holder
 * whose root and container fields both refer to the passed view.
 */
package syritro.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.tn.module.syritro.SyriTroId;
import com.tn.module.syritro.widget.CircularProgressBar;

public final class CoinInPocketBinding implements androidx.viewbinding.ViewBinding {

    private final FrameLayout root;
    public final SVGAImageView inPocketSvga;
    public final CircularProgressBar progressBar;
    public final AppCompatImageView redPacket;
    public final FrameLayout container;

    private CoinInPocketBinding(FrameLayout root, SVGAImageView in_pocket,
                                CircularProgressBar progress_bar, AppCompatImageView red_packet,
                                FrameLayout container) {
        this.root = root;
        this.inPocketSvga = in_pocket;
        this.progressBar = progress_bar;
        this.redPacket = red_packet;
        this.container = container;
    }

    public static CoinInPocketBinding bind(View view) {
        // Always holds the id searched last, so after a failed lookup it is the one reported in
        // the error.
        int id;
        SVGAImageView in_pocket;
        CircularProgressBar progress_bar;
        AppCompatImageView red_packet;
        id = SyriTroId.coin_in_pocket;
        in_pocket = (SVGAImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (in_pocket != null) {
            id = SyriTroId.coin_progress_view;
            progress_bar = (CircularProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (progress_bar != null) {
                id = SyriTroId.coin_red_packet;
                red_packet = (AppCompatImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (red_packet != null) {
                    // The root itself serves as container; a view that is not a FrameLayout fails
                    // here with ClassCastException.
                    FrameLayout container = (FrameLayout) view;
                    return new CoinInPocketBinding(
                            (FrameLayout) view,
                            in_pocket,
                            progress_bar,
                            red_packet,
                            container
                    );
                }
            }
        }
        // Example: if the progress bar is missing, id is still coin_progress_view and the message
        // gives that resource name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
