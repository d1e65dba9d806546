/*
 * Shows a bottom-sheet prompt with a user's avatar and a follow button. showFollowDialog stores
 * the avatar URL in the fragment arguments, registers the caller's listener and shows the dialog.
 * onCreateDialog reads that URL back, loads it into the head view and routes the button to
 * onClick. onClick forwards the tap to the caller's listener, reports an event and may dismiss.
 * onDismiss clears the image load started in onCreateDialog.
 */
package follow2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talriza.chat.R;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.utils.AccountManager;

import app.base.page.BaseDialogFragment;
import app.util2.AndroidUtils;

public class FollowDialog extends BaseDialogFragment implements View.OnClickListener {
    private AfHeadView headView;

    /**
     * Returns null without showing anything when manager is null. Otherwise the dialog it returns
     * is already showing under the tag "FollowPersonDialog". The listener is registered as the
     * positive listener, with no second listener, and onClick invokes it.
     */
    public static FollowDialog showFollowDialog(FragmentManager manager, String headUrl,
                                                View.OnClickListener listener) {
        if (manager == null) {
            return null;
        }

        FollowDialog dialog = new FollowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("avatar_url", headUrl);
        dialog.setArguments(bundle);
        dialog.setClickListeners(listener, null);
        dialog.show(manager, "FollowPersonDialog");
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonFollow) {
            // The caller's listener runs before the event report and the dismiss check, so the
            // dialog is still showing while it runs.
            positiveClickListener.onClick(view);
            // The event is reported on every tap; dismissAllowingStateLoss runs only for a logged-in account.
            StatisticsManager.reportEvent(100068, "13");
            if (AccountManager.getInstance().isLoggedIn()) {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the avatar load; headView is set only in onCreateDialog when a context exists, so this depends
        // on that branch having run.
        GlideUtil.clear(headView.getHeadView());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if(context != null) {
            BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.item_op_boost_follow_view, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if(window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                // lp is edited in place and only takes effect through the setAttributes call at
                // the end. Setting it to the full screen width makes the sheet span the display.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = AndroidUtils.getScreenWidth(getContext());
                window.setBackgroundDrawableResource(com.talriza.chat.net.R.color.transparent);
                // A dim amount of zero leaves the screen behind the sheet undimmed. With the
                // transparent window background, only the inflated layout draws.
                window.setDimAmount(0f);
                window.setAttributes(lp);
            }
            headView = view.findViewById(R.id.head_view);
            // Reads the URL that showFollowDialog stored under "avatar_url".
            GlideUtil.loadAvatar(headView.getHeadView(), getArguments().getString("avatar_url"));
            view.findViewById(R.id.buttonFollow).setOnClickListener(this);
            return dialog;
        }
        // Without a context, the base class builds the dialog, and none of the layout, avatar
        // loading or click wiring above takes place.
        return super.onCreateDialog(savedInstanceState);
    }
}
