/*
 * Shows a congratulation message, built from a user name and a like count, in a dialog fragment
 * whose window has no title, a transparent background and a light dim. show stores the name and
 * the count in the fragment arguments. onCreateView formats them into a string resource. The
 * dialog closes on an outside touch or on the close button, which reaches dismissAllowingStateLoss
 * through onCloseClicked and refreshSafely.
 */
package app.dialog5;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.base.page.BaseDialogFragment;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class CongratulationDialog extends BaseDialogFragment {

    private static final String TAG = "CongratulationDialog";

    /**
     * Returns null without showing anything when there is no manager or its state is saved.
     */
    public static CongratulationDialog show(FragmentManager fragmentManager,
                                            String userName, long likesNumber) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            LogUtils.errorWithTag(TAG, "fragmentManager is null or isStateSaved");
            return null;
        }

        CongratulationDialog dialog = new CongratulationDialog();
        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreateView, including their types: String and
        // long.
        bundle.putString("user_name", userName);
        bundle.putLong("likes_number", likesNumber);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This block runs only when the fragment is shown as a dialog. requestWindowFeature runs
        // first because it must come before the dialog's content is set.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);

            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                // The attributes are written back unchanged; setDimAmount then sets the dim level
                // of 0.2 directly on the window.
                window.setAttributes(params);
                window.setDimAmount(0.2F);
            }
        }

        View root = inflater.inflate(R.layout.dialog_congratulation, container, false);
        final View closeBtn = root.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(v -> onCloseClicked(v));

        if (getArguments() != null) {
            // A missing key gives 0 likes and the name "user"; Bundle.getString also returns that
            // fallback when a null name was stored.
            long likesNumber = getArguments().getLong("likes_number", 0L);
            String userName = getArguments().getString("user_name", "user");
            TextView message = root.findViewById(R.id.congratulation_message);
            // The count is grouped for the default locale before it is inserted: 1234567 becomes
            // 1,234,567 under an English locale and 1.234.567 under German. The name and the
            // formatted count are passed as the resource's format arguments, in that order.
            message.setText(
                    getString(R.string.common_congratulation_message,
                            userName, NumberFormat.getNumberInstance(Locale.getDefault()).format(likesNumber)));
        } else {
            LogUtils.errorWithTag(TAG, "argument is null");
        }
        return root;
    }

    private void onCloseClicked(View view) {
        refreshSafely();
    }

    @Override
    public void refreshSafely() {
        // dismissAllowingStateLoss lets a close tap that arrives after the host's state is saved
        // finish without throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
