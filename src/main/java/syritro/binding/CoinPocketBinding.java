/*
 * Wraps a FrameLayout whose children must include a pocket SVGA view, a circular progress bar and
 * a red packet image. bind searches for them in that order. The first one absent ends the search,
 * and its resource name goes into a NullPointerException. On success the same root view is stored
 * twice, as root and as container, alongside the three children.
 */
package syritro.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.tn.module.syritro.SyriTroId;
import com.tn.module.syritro.widget.CircularProgressBar;

public final class CoinPocketBinding implements androidx.viewbinding.ViewBinding {

    private final FrameLayout root;
    public final SVGAImageView pocketSvga;
    public final CircularProgressBar progressBar;
    public final AppCompatImageView redPacket;
    public final FrameLayout container;

    private CoinPocketBinding(FrameLayout root, SVGAImageView pocketSvga,
                              CircularProgressBar progressBar, AppCompatImageView redPacket,
                              FrameLayout container) {
        this.root = root;
        this.pocketSvga = pocketSvga;
        this.progressBar = progressBar;
        this.redPacket = redPacket;
        this.container = container;
    }

    public static CoinPocketBinding bind(View view) {
        // Updated before each lookup, so when a search returns null it already names the child
        // that failed.
        int id;
        SVGAImageView pocket_svga;
        CircularProgressBar progress_bar;
        AppCompatImageView red_packet;
        // The pocket view is checked first; if it is missing, the other two ids are never
        // searched.
        id = SyriTroId.coin_common_pocket_svga;
        pocket_svga = (SVGAImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (pocket_svga != null) {
            id = SyriTroId.coin_progress_view;
            progress_bar = (CircularProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (progress_bar != null) {
                id = SyriTroId.coin_red_packet;
                red_packet = (AppCompatImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (red_packet != null) {
                    // Because the cast comes here, a root that is not a FrameLayout is only
                    // rejected after all three children are found.
                    FrameLayout container = (FrameLayout) view;
                    return new CoinPocketBinding(
                            (FrameLayout) view,
                            pocket_svga,
                            progress_bar,
                            red_packet,
                            container
                    );
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
