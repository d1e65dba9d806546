/*
 * The constructor builds the whole view tree in code, top to bottom: a header with the title and
 * close mark, a 0..100 bar, the percentage text and the result button. setProgress is the one
 * input, clamping its value and driving all three. The close mark and a back press both reach
 * notifyClose, while dismiss() reports nothing; the listeners may be set at any time before use.
 */
package ui.publish;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talriza.chat.R;

/**
 * The network detection's progress dialog (NetDetectFragment): a bar with the percentage, a close
 * button (DialogActionListener.onClose; back does the same) and a "view results" button that
 * becomes usable when the detection reaches 100%.
 */
public class DetectProgressDialog {

    public interface DialogActionListener {
        void onClose();
    }

    private final Dialog dialog;
    private final ProgressBar bar;
    private final TextView percentText;
    private final TextView resultButton;
    private DialogActionListener actionListener;

    /**
     * Needs a fragment attached to a context, as requireContext throws otherwise.
     */
    public DetectProgressDialog(Fragment fragment) {
        Context context = fragment.requireContext();
        dialog = new Dialog(context);
        // Outside taps do nothing; back cancels the dialog and reports onClose.
        dialog.setCanceledOnTouchOutside(false);

        // 20 dp in pixels, reused for padding and margins; e.g. 60 px at density 3.
        int pad = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(context);
        title.setText(R.string.net_detect);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 lets the title take the free width, pushing the close mark to
        // the right.
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView close = new TextView(context);
        close.setText("\u00D7");
        close.setTextColor(Color.DKGRAY);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        close.setOnClickListener(v -> notifyClose());
        header.addView(close);
        root.addView(header);

        // The horizontal style gives a determinate bar; the default style is an indeterminate
        // spinner.
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = pad;
        root.addView(bar, barParams);

        percentText = new TextView(context);
        percentText.setTextColor(Color.DKGRAY);
        percentText.setGravity(Gravity.CENTER);
        root.addView(percentText);

        resultButton = new TextView(context);
        resultButton.setText(R.string.me_panel_setting_view_results);
        resultButton.setGravity(Gravity.CENTER);
        resultButton.setPadding(pad, pad / 2, pad, pad / 2);
        resultButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = pad;
        root.addView(resultButton, buttonParams);
        setResultEnabled(false);

        dialog.setContentView(root);
        // Fires on back press or cancel(), not on dismiss().
        dialog.setOnCancelListener(d -> notifyClose());
    }

    public void setProgress(int progress) {
        // E.g. 120 shows 100% and enables the button, -5 shows 0%; a lower value later disables it
        // again.
        int value = Math.max(0, Math.min(100, progress));
        bar.setProgress(value);
        percentText.setText(value + "%");
        setResultEnabled(value >= 100);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A disabled view ignores clicks, so the listener only fires once progress has reached 100.
     */
    public void setOnViewResultClickListener(View.OnClickListener listener) {
        resultButton.setOnClickListener(listener);
    }

    public void setDialogActionListener(DialogActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The close mark does not dismiss the dialog itself; the listener has to, and with none set a
     * tap does nothing.
     */
    private void notifyClose() {
        if (actionListener != null) {
            actionListener.onClose();
        }
    }

    private void setResultEnabled(boolean enabled) {
        resultButton.setEnabled(enabled);
        // Blue when the results can be viewed, grey while the detection runs.
        resultButton.setBackgroundColor(enabled ? Color.parseColor("#FF395CFF") : Color.parseColor("#FFB0B0B0"));
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
