/*
 * Binds a FrameLayout that holds six required children: a progress bar, a red packet image, award
 * and egg SVGA views, a gold FrameLayout and a round text view. bind checks them in that order
 * through nested tests. The error reports only the first one absent, and the ones after it are
 * never searched. The root is cast once and passed as both root and container.
 */
package syritro.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.tn.module.syritro.SyriTroId;
import com.tn.module.syritro.widget.CircularProgressBar;

public final class CoinSurpriseBinding implements androidx.viewbinding.ViewBinding {

    /**
     * In every instance built by bind, root and container refer to the same view.
     */
    private final FrameLayout root;
    public final CircularProgressBar progressBar;
    public final AppCompatImageView redPacket;
    public final SVGAImageView surpriseAward;
    public final SVGAImageView surpriseEgg;
    public final FrameLayout container;
    public final FrameLayout surpriseGoldView;
    public final AppCompatTextView surpriseRoundText;

    private CoinSurpriseBinding(FrameLayout root, CircularProgressBar progressBar,
                                AppCompatImageView redPacket, SVGAImageView surpriseAward,
                                SVGAImageView surpriseEgg, FrameLayout container,
                                FrameLayout surpriseGoldView, AppCompatTextView surpriseRoundText) {
        this.root = root;
        this.progressBar = progressBar;
        this.redPacket = redPacket;
        this.surpriseAward = surpriseAward;
        this.surpriseEgg = surpriseEgg;
        this.container = container;
        this.surpriseGoldView = surpriseGoldView;
        this.surpriseRoundText = surpriseRoundText;
    }

    public static CoinSurpriseBinding bind(View view) {
        // Tracks the id of the child being searched, so the final error message names whichever
        // lookup failed.
        int id;
        CircularProgressBar progress_bar;
        AppCompatImageView red_packet;
        SVGAImageView surprise_award;
        SVGAImageView surprise_egg;
        FrameLayout container;
        FrameLayout surprise_gold_view;
        AppCompatTextView surprise_round_text;
        id = SyriTroId.coin_progress_view;
        progress_bar = (CircularProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (progress_bar != null) {
            id = SyriTroId.coin_red_packet;
            red_packet = (AppCompatImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (red_packet != null) {
                id = SyriTroId.coin_surprise_award_svga;
                surprise_award = (SVGAImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (surprise_award != null) {
                    id = SyriTroId.coin_surprise_egg_svga;
                    surprise_egg = (SVGAImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                    if (surprise_egg != null) {
                        // The cast sits between the egg and gold lookups, so a root of the wrong
                        // class throws ClassCastException only after the first four children are
                        // found.
                        container = (FrameLayout) view;
                        // Example: if every child is present except surprise_gold_view, id stays
                        // at that value and the thrown message names it; surprise_round_tv is
                        // never looked up.
                        id = SyriTroId.surprise_gold_view;
                        surprise_gold_view = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                        if (surprise_gold_view != null) {
                            id = SyriTroId.surprise_round_tv;
                            surprise_round_text = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                            if (surprise_round_text != null) {
                                // container is passed twice because the same view fills both the
                                // root and container fields.
                                return new CoinSurpriseBinding(
                                        container,
                                        progress_bar,
                                        red_packet,
                                        surprise_award,
                                        surprise_egg,
                                        container,
                                        surprise_gold_view,
                                        surprise_round_text
                                );
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returns null; a successful bind returns from inside the
        // innermost check.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
