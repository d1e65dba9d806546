/*
 * Binds a layout that nests two coin sub-layouts, found by gold_login_layout and
 * gold_unlogin_layout, and wraps each in its own binding. bind resolves and binds the first before
 * it looks for the second, so an error inside CoinPocketBinding is thrown before the second child
 * is searched. inflateAndAttach inflates gold_common_coin_layout without attaching it and adds it
 * to the parent by hand when asked.
 */
package syritro.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tn.module.syritro.SyriTroId;
import com.tn.module.syritro.SyriTroLayout;

public final class GoldLoginBinding implements androidx.viewbinding.ViewBinding {

    private final FrameLayout root;
    public final CoinPocketBinding coinPocket;
    public final CoinInPocketBinding coinInPocket;

    private GoldLoginBinding(FrameLayout root, CoinPocketBinding coinPocket,
                             CoinInPocketBinding coinInPocket) {
        this.root = root;
        this.coinPocket = coinPocket;
        this.coinInPocket = coinInPocket;
    }

    public static GoldLoginBinding bind(View view) {
        int id;
        View coin_pocket;
        View coin_in_pocket;
        id = SyriTroId.gold_login_layout;
        // Returns null if the child is absent, which falls through to the error naming
        // gold_login_layout.
        coin_pocket = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (coin_pocket != null) {
            CoinPocketBinding binding_coinPocket = CoinPocketBinding.bind(coin_pocket);
            id = SyriTroId.gold_unlogin_layout;
            coin_in_pocket = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (coin_in_pocket != null) {
                CoinInPocketBinding binding_coinInPocket = CoinInPocketBinding.bind(coin_in_pocket);
                return new GoldLoginBinding((FrameLayout) view, binding_coinPocket,
                        binding_coinInPocket);
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static GoldLoginBinding inflateAndAttach(LayoutInflater inflater,
                                                    ViewGroup parent,
                                                    boolean attachToParent) {
        // With attach false, inflate returns the inflated root itself, which bind expects to be
        // the FrameLayout; the parent still supplies its layout params.
        View root = inflater.inflate(SyriTroLayout.gold_common_coin_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GoldLoginBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout params are not generated from a container.
        return inflateAndAttach(inflater, null, false);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
