/*
 * Binds the surprise coin layout. The child found by gold_sup_layout is wrapped as a
 * CoinSurpriseBinding, and the one found by gold_sup_unlogin_layout as a CoinInPocketBinding. The
 * first is bound before the second is even searched, so its own missing-child errors come first.
 * inflateAndAttach inflates gold_surprise_coin_layout and adds it to the parent only when
 * attachToParent is true.
 */
package syritro.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tn.module.syritro.SyriTroId;
import com.tn.module.syritro.SyriTroLayout;

public final class GoldSupBinding implements androidx.viewbinding.ViewBinding {

    private final FrameLayout root;
    public final CoinSurpriseBinding surpriseView;
    public final CoinInPocketBinding coinInPocket;

    private GoldSupBinding(FrameLayout root, CoinSurpriseBinding surpriseView,
                           CoinInPocketBinding coinInPocket) {
        this.root = root;
        this.surpriseView = surpriseView;
        this.coinInPocket = coinInPocket;
    }

    public static GoldSupBinding bind(View view) {
        int id;
        View surprise_view;
        View coin_in_pocket;
        id = SyriTroId.gold_sup_layout;
        surprise_view = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (surprise_view != null) {
            CoinSurpriseBinding binding_surpriseView = CoinSurpriseBinding.bind(surprise_view);
            id = SyriTroId.gold_sup_unlogin_layout;
            coin_in_pocket = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (coin_in_pocket != null) {
                CoinInPocketBinding binding_coinInPocket = CoinInPocketBinding.bind(coin_in_pocket);
                // The root is cast here, after both nested bindings succeed; a root that is not a
                // FrameLayout throws ClassCastException.
                return new GoldSupBinding((FrameLayout) view, binding_surpriseView, binding_coinInPocket);
            }
        }
        // id holds the last outer lookup, so the message names gold_sup_layout or
        // gold_sup_unlogin_layout.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static GoldSupBinding inflateAndAttach(LayoutInflater inflater,
                                                  ViewGroup parent,
                                                  boolean attachToParent) {
        View root = inflater.inflate(SyriTroLayout.gold_surprise_coin_layout, parent, false);
        // Calling this with a null parent and attachToParent true would throw
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GoldSupBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
