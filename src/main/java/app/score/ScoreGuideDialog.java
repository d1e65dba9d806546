/*
 * Shows a fixed-size rating dialog and sends one statistics event per rating outcome or close.
 * newInstance stores the trigger type in the arguments and shows the dialog, onCreate reads it
 * back, onViewCreated binds the views and click listeners, and onStart sizes the window.
 * Submitting runs a click animation, then reads the rating: zero keeps the dialog open with a
 * warning, 1 to 4 open settings feedback, and higher values open the store page. The
 * dismissReported flag makes sure each close sends at most one "cancel" report.
 */
package app.score;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.talriza.chat.R;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.widget.ScoreRatingBar;

import java.util.Objects;

import app.base.page.BaseDialogFragment;

import app.util2.AndroidUtils;

public class ScoreGuideDialog extends BaseDialogFragment {
    private ImageView closeButton;
    private ScoreRatingBar ratingBar;
    private TextView submitButton;
    /**
     * Stays -1 until onCreate reads the arguments. Any value other than 1, 2 or 3 makes
     * reportRating send nothing.
     */
    private int triggerType = -1;
    /**
     * Set once dismissWithReason has decided the report, so onDismiss does not send another.
     */
    private boolean dismissReported;

    private void bindListeners() {
        closeButton.setOnClickListener(this::onCloseClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void openMarketPage() {
        if (getContext() == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getMarketUrl()));
            // resolveActivity returns null when no app can open the link, and then nothing happens
            // and the dialog is already closed.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("ScoreGuideDialog", "GoogleMarket Intent not found");
        }
    }

    private void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // 276dp wide with wrap-content height; the zero-colour background makes the window's own
        // frame transparent.
        params.width = AndroidUtils.dpToPxInt(getContext(), 276);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void bindViews(View rootView) {
        if (getDialog() != null) {
            // Only the close button or a submitted rating can close the dialog; touches outside it
            // do nothing.
            getDialog().setCanceledOnTouchOutside(false);
        }
        closeButton = rootView.findViewById(R.id.iv_dialog_score_guide_close);
        ratingBar = rootView.findViewById(R.id.rb_dialog_score_rating);
        submitButton = rootView.findViewById(R.id.tv_dialog_score_guide_rating_done);
    }

    private void onRatingSelected(View view, Animator ignored) {
        // Index 0 means no star is chosen, so item type "rate" is sent. For example, an index of 3
        // sends item type "3" and then opens settings.
        int rating = ratingBar.getCurrentIndex();
        String itemType = rating == 0 ? "rate" : String.valueOf(rating);
        reportRating(itemType);
        if (rating == 0) {
            showToast(R.string.dialog_score_guide_warning);
            return;
        }
        // Passing false skips the "cancel" report that a close through dismiss() sends.
        dismissWithReason(false);
        // A rating of 5 or more is the only case that goes to the store; 1 to 4 go to in-app
        // feedback.
        if (rating <= 4) {
            openSettings();
        } else {
            openMarketPage();
        }
    }

    private void reportRating(String item_type) {
        String itemId;
        // Maps trigger types 1, 2 and 3 to item ids "0", "1" and "2". For example, triggerType 2
        // sends item_id "1".
        switch (triggerType) {
            default:
                return;
            case 3:
                itemId = "2";
                break;
            case 2:
                itemId = "1";
                break;
            case 1:
                itemId = "0";
                break;
        }
        // Every report uses event type 100186 and differs only in item_id and item_type.
        Event1Min event = StatisticsManager.getInstance().createEventForType(100186);
        event.item_id = itemId;
        event.item_type = item_type;
        StatisticsManager.getInstance().sendOrQueue(event, false);
    }

    /**
     * Returns null when there is no manager. The trigger type is stored under "key_trigger_type",
     * and onCreate reads it back with a default of -1.
     */
    public static ScoreGuideDialog newInstance(FragmentManager parent, int triggerType) {
        if (parent == null) {
            return null;
        }
        ScoreGuideDialog dialog = new ScoreGuideDialog();
        Bundle args = new Bundle();
        args.putInt("key_trigger_type", triggerType);
        dialog.setArguments(args);
        // The dialog is shown before it is returned, so callers get an instance that is already on
        // screen.
        dialog.show(parent, "ScoreGuideDialog");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read the trigger type passed in the arguments
        Bundle args = getArguments();
        if (args != null) {
            triggerType = args.getInt("key_trigger_type", -1);
        }
    }

    public void dismissWithReason(boolean fromUser) {
        // The flag is set before super.dismiss() so that onDismiss, when it runs, skips its own
        // "cancel" report.
        dismissReported = true;
        super.dismiss();
        // When fromUser is false, a rating has already been reported, so nothing more is sent.
        if (fromUser) {
            reportRating("cancel");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog's window exists by then; applying the size earlier
        // would find no window.
        configureWindow();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        bindViews(rootView);
        bindListeners();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Covers closes that bypass dismissWithReason, such as the back key, so they still report
        // "cancel".
        if (!dismissReported) {
            reportRating("cancel");
        }
    }

    private String getMarketUrl() {
        Context context = getContext();
        // Reached only from openMarketPage after its own null check on the context.
        Objects.requireNonNull(context);
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    private void openSettings() {
        // Reads the index again, which matches the value checked in onRatingSelected.
        SettingsActivity.startScoreFeedback(getContext(), ratingBar.getCurrentIndex());
    }

    private void onCloseClick(View view) {
        // Goes through the overridden dismiss(), so closing here reports "cancel".
        dismiss();
    }

    private void onSubmitClick(View view) {
        // onRatingSelected is passed as the callback, so the rating is handled through the click
        // animation and not directly in this handler.
        AnimUtils.playClickAnimation(submitButton, getLifecycle(), this::onRatingSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_score_guide, container, false);
    }

    @Override
    public void dismiss() {
        // Any outside call to dismiss() counts as a user close and sends "cancel".
        dismissWithReason(true);
    }
}
