/*
 * Shows an avatar image in a dialog fragment whose window has no title, a transparent background
 * and a dim, and which closes on an outside touch or a tap on the image. The static show method
 * may rewrite the avatar URL, packs the URL and a bitmap into the fragment arguments and shows the
 * dialog. onCreateView later reads those arguments back and hands them to GlideUtil to fill the
 * image view.
 */
package app.dialog5;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import app.base.page.BaseDialogFragment;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.TimeDisplayUtils;

public class AvatarDialog extends BaseDialogFragment {

    private static final String TAG = "AvatarDialog";

    /**
     * Returns null without showing anything when there is no manager or its state is saved, so
     * callers must handle a null result.
     */
    public static AvatarDialog show(FragmentManager fragmentManager, String avatarUrl, Bitmap bitmap) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            LogUtils.errorWithTag(TAG, "fragmentManager is null or isStateSaved");
            return null;
        }

        long ct = System.currentTimeMillis();
        try {
            // Only URLs with this exact prefix are rewritten: type=large becomes
            // height=1080&width=1080, and &t= plus the time formatted by TimeDisplayUtils is
            // appended, so ...?type=large turns into ...?height=1080&width=1080&t=<formatted
            // time>. A null avatarUrl throws inside the try and is swallowed, so null is stored
            // unchanged.
            if (avatarUrl.startsWith("http://graph.facebook.com/")) {
                String ts = TimeDisplayUtils.formatCompactDate(ct);
                avatarUrl = avatarUrl.replace("type=large", "height=1080&width=1080");
                avatarUrl = avatarUrl + "&t=" + ts;
            }
        } catch (Exception e) {
            // Ignored
        }

        AvatarDialog dialog = new AvatarDialog();
        Bundle bundle = new Bundle();
        // These keys must match the keys read back in onCreateView.
        bundle.putString("avatar_url", avatarUrl);
        bundle.putParcelable("bitmap", bitmap);
        dialog.setArguments(bundle);
        // show commits a fragment transaction, so onCreateView runs after this method has
        // returned, not before.
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog; requestWindowFeature has
        // to run before the dialog's content is set, which is why it runs first here.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);

            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0.6F;
            }
        }

        View root = inflater.inflate(R.layout.dialog_avatar, container, false);
        final ImageView avatarView = root.findViewById(R.id.avatar);
        if (getArguments() != null) {
            // A missing bitmap key gives a null bitmap inside the drawable; the drawable and the
            // possibly rewritten URL both go to GlideUtil.loadAvatar.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                    (Bitmap) getArguments().getParcelable("bitmap"));
            GlideUtil.loadAvatar(avatarView, getArguments().getString("avatar_url"), bitmapDrawable, null);
        } else {
            LogUtils.errorWithTag(TAG, "argument is null");
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image dismisses through refreshSafely and then clears the image
                // drawable.
                refreshSafely();
                avatarView.setImageDrawable(null);
            }
        });
        return root;
    }

    @Override
    public void refreshSafely() {
        // dismissAllowingStateLoss does not throw when the host's state is already saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
