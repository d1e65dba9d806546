/*
 * show either starts the dialog or, when it cannot, reports RESULT_CANCELED to the target straight
 * away, so the target hears back in both cases. onCreateDialog builds the layout in code, loads
 * the ad image and wires the two taps, both of which dismiss. onDismiss then sends RESULT_OK once
 * and drops the target.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.talriza.chat.room.ad.AdConfigHelper;
import com.tn.libad.impl.pdb.bean.PdbImg;
import com.tn.libad.impl.pdb.room.PdbAdInfo;

import android.content.DialogInterface;

/**
 * The home page's start popup ad: the ad's image over the page with a close mark. A tap on the image opens the ad
 * (AdConfigHelper, position START_POPUP); when the popup goes away the target fragment gets
 * onActivityResult(requestCode, RESULT_OK, null).
 */
public class AdRequestHelper extends DialogFragment {

    private PdbAdInfo adInfo;
    private Fragment target;
    private int requestCode;

    public static void show(FragmentManager fm, boolean cancelable, PdbAdInfo ad, int requestCode, Fragment target) {
        // Showing after the FragmentManager has saved its state would throw, so a saved state,
        // like a missing manager or ad, ends in an immediate cancel result.
        if (fm == null || ad == null || fm.isStateSaved()) {
            if (target != null) {
                target.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        AdRequestHelper dialog = new AdRequestHelper();
        dialog.adInfo = ad;
        dialog.target = target;
        dialog.requestCode = requestCode;
        // When not cancelable, back and outside taps do nothing, and the close mark or the image
        // is the only way out.
        dialog.setCancelable(cancelable);
        dialog.show(fm, "AdRequestHelper");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(requireContext());
        ImageView image = new ImageView(requireContext());
        image.setAdjustViewBounds(true);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(requireContext());
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the image and the close mark visible
            // over the page.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        PdbImg img = adInfo == null ? null : adInfo.getImg();
        if (img != null) {
            // A local copy of the image is preferred; the URL is used only when the local path is
            // null or empty.
            String source = !TextUtils.isEmpty(img.getLocalFile()) ? img.getLocalFile() : img.getUrl();
            // Glide.with(this) ties the load to this fragment's lifecycle.
            Glide.with(this).load(source).into(image);
        }
        close.setOnClickListener(v -> dismissAllowingStateLoss());
        image.setOnClickListener(v -> {
            if (target != null && adInfo != null) {
                AdConfigHelper.getInstance().showAdInFragment(target, adInfo, "START_POPUP");
            }
            // Dismissing here also triggers onDismiss, so the target receives RESULT_OK after the
            // ad was opened.
            dismissAllowingStateLoss();
        });
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (target != null) {
            target.onActivityResult(requestCode, Activity.RESULT_OK, null);
            // Cleared so that a later dismiss callback cannot deliver the result a second time.
            target = null;
        }
    }
}
