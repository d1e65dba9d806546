/*
 * Builds the notice dialog in code rather than from a layout: a title-less Dialog whose whole
 * content is one centred, white, 18sp TextView showing the subclass's string. It sits on a
 * translucent black window sized to the full screen. Subclasses supply only getHintRes.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A one-time notice over a feed page (gesture hints, network errors): its text on a dimmed full-screen layer; any tap
 * closes it.
 */
public abstract class GuideHintDialog extends DialogFragment {

    /** The hint's string resource. */
    protected abstract int getHintRes();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView hint = new TextView(requireContext());
        hint.setText(getHintRes());
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        hint.setGravity(Gravity.CENTER);
        // The text view fills the window, so a tap anywhere closes it; dismissAllowingStateLoss
        // lets this run even after the host saved its state.
        hint.setOnClickListener(v -> dismissAllowingStateLoss());
        dialog.setContentView(hint);
        Window window = dialog.getWindow();
        if (window != null) {
            // An alpha of 0x99 out of 0xFF gives black at about 60% opacity, so the page stays
            // faintly visible under the hint.
            window.setBackgroundDrawable(new ColorDrawable(0x99000000));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }
}
