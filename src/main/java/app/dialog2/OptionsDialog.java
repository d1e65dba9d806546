/*
 * A bottom sheet with three buttons that reports the user's choice through OptionsListener. The
 * constructor inflates the layout, finds the buttons, fills in their labels and sends every click
 * to onClick. Every click, handled or not, closes the sheet. setDontShowAgain stores the flag
 * later passed to onConfirm and switches between the two label sets.
 */
package app.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talriza.chat.net.R;

public class OptionsDialog extends BottomSheetDialog implements View.OnClickListener {

    private TextView confirmView;
    private TextView cancelView;

    private boolean dontShowAgain = false;
    private TextView thirdView;
    /**
     * May stay null: clicks then only dismiss the sheet without reporting anything.
     */
    private OptionsListener listener;

    public interface OptionsListener {
        void onConfirm(boolean dontShowAgain);

        void onCancel();
    }

    public OptionsDialog(Context context) {
        super(context, 2131951862);
        initDialog(context);
    }

    private void bindClickListeners() {
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        thirdView.setOnClickListener(this);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(2131558614, null);
        // The window is fetched before setContentView, so the animation style is set before any
        // content is attached.
        getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        setContentView(view);
        // bindViews must come before bindClickListeners, which dereferences the three fields it
        // fills.
        bindViews(view);
        bindClickListeners();
    }

    private void setDefaultLabels() {
        confirmView.setText(2131887029);
        cancelView.setText(2131887028);
        thirdView.setText(2131887027);
    }

    /**
     * The two label sets differ only in the confirm button's text; cancel and third share the same
     * strings.
     */
    private void setAltLabels() {
        confirmView.setText(2131887030);
        cancelView.setText(2131887028);
        thirdView.setText(2131887027);
    }

    private void bindViews(View view) {
        confirmView = view.findViewById(R.id.update_right_btn);
        cancelView = view.findViewById(R.id.update_cancel_btn);
        thirdView = view.findViewById(R.id.back_btn);

        setAltLabels();
    }

    @Override
    public void onClick(View v) {
        // The third button has no case, so clicking it just closes the sheet without calling
        // either listener method.
        switch (v.getId()) {
            case R.id.update_right_btn:
                if (listener != null) {
                    listener.onConfirm(dontShowAgain);
                }
                break;
            case R.id.update_cancel_btn:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
        // Runs after any listener call, including when the listener is null.
        dismiss();
    }

    /**
     * Only changes labels and the value sent to onConfirm; a sheet already showing updates its
     * text in place.
     */
    public void setDontShowAgain(boolean dontShowAgain) {
        this.dontShowAgain = dontShowAgain;
        if (dontShowAgain) {
            setAltLabels();
        } else {
            setDefaultLabels();
        }
    }

    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }
}
