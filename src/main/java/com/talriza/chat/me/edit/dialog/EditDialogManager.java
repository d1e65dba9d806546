/*
 * Builds two pop-ups for an Activity when constructed and sends every click on them to one
 * EditCallback. The first is a plain Dialog with dismiss, cancel and delete buttons. The second is
 * a BottomSheetDialog with two option rows and a cancel row. setType stores a menu type and, for
 * 10 or 20, fills the sheet's labels and opens it, but only while the resumed flag is true. The
 * ON_RESUME and ON_PAUSE handlers set and clear that flag, so this object must observe a Lifecycle
 * or menus are filled but never shown.
 */
package com.talriza.chat.me.edit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talriza.chat.net.R;

public class EditDialogManager implements View.OnClickListener, LifecycleObserver {

    private Activity activity;
    private Dialog dialog;
    private BottomSheetDialog sheetDialog;
    private EditCallback callback;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvDismiss;
    private View divider;
    private TextView tvOptionOne;
    private TextView tvOptionTwo;
    private TextView tvOptionCancel;

    /**
     * Set only by the lifecycle handlers, and checked before every sheet.show(), so the sheet is
     * not opened while the owner is paused. It is false until the first ON_RESUME.
     */
    private boolean resumed;
    /**
     * Holds the last value given to setType, which is 0 before any call. It is passed back
     * unchanged as the first argument of onOptionSelected, so an option click reports which menu
     * it came from.
     */
    private int type;


    /**
     * Both pop-ups are built here, so the label and button fields are non-null before any show
     * method or click arrives. The callback may be null; every click path checks for that.
     */
    public EditDialogManager(Activity activity, EditCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.initDialog();
        this.initSheet();
    }

    private void initDialog() {
        this.dialog = new Dialog(activity);
        this.dialog.setContentView(2131558932);

        this.tvTitle = this.dialog.findViewById(R.id.tv_title);
        this.tvMessage = this.dialog.findViewById(R.id.tv_message);
        this.tvDismiss = this.dialog.findViewById(R.id.tv_dismiss);
        // The cancel and delete buttons are needed only to attach listeners, so they are not kept
        // as fields.
        TextView tvCancel = this.dialog.findViewById(R.id.tv_cancel);
        TextView tvDelete = this.dialog.findViewById(R.id.tv_delete);
        this.divider = this.dialog.findViewById(R.id.divider_center);

        this.tvDismiss.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    private void initSheet() {
        View view = LayoutInflater.from(activity).inflate(2131558613, null);
        this.tvOptionOne = view.findViewById(R.id.tv_option_1);
        this.tvOptionTwo = view.findViewById(R.id.tv_option_2);
        this.tvOptionCancel = view.findViewById(R.id.tv_option_cancel_2);

        this.tvOptionOne.setOnClickListener(this);
        this.tvOptionTwo.setOnClickListener(this);
        this.tvOptionCancel.setOnClickListener(this);

        // The sheet is created with a style resource, and its window animation is replaced before
        // the content view is set.
        this.sheetDialog = new BottomSheetDialog(activity, 2131951862);
        this.sheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

        this.sheetDialog.setContentView(view);
    }

    /**
     * Types other than 10 and 20 are stored but show nothing. For example, setType(20) fills the
     * second set of labels, then opens the sheet if resumed.
     */
    public void setType(int type) {
        this.type = type;
        if(10 == type) {
            showFirstMenu();
        }else if(20 == type) {
            showSecondMenu();
        }
    }

    /**
     * Relabels the existing rows instead of inflating new ones, so each call reuses the same
     * sheet.
     */
    public void showFirstMenu() {
        this.tvOptionOne.setText(2131886567);
        this.tvOptionTwo.setText(2131886869);
        this.tvOptionCancel.setText(R.string.cancel);
        if (resumed) {
            this.sheetDialog.show();
        }
    }

    public void showSecondMenu() {
        this.tvOptionOne.setText(2131886295);
        this.tvOptionTwo.setText(2131887517);
        this.tvOptionCancel.setText(R.string.cancel);
        if(resumed) {
            this.sheetDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id picks the action. Two ids report an option row with position 0 or
        // 1. Three ids call onConfirm, onDelete or onCancel and close the dialog. Ids not listed
        // reach only the sheet dismissal below.
        switch (v.getId()) {
            case 2131364260:{
                if(callback != null) {
                    // The label is read at click time, so the callback gets whatever text the last
                    // show method set.
                    callback.onOptionSelected(this.type, 0, this.tvOptionOne.getText().toString());
                }
                break;
            }
            case 2131364371: {
                if(callback != null) {
                    callback.onOptionSelected(this.type, 1, this.tvOptionTwo.getText().toString());
                }
                break;
            }
            case 2131364332: {
                if (callback != null) callback.onConfirm();
                dialog.dismiss();
                break;
            }
            case 2131364323: {
                if (callback != null) callback.onDelete();
                dialog.dismiss();
                break;
            }
            case 2131364438: {
                if (callback != null) callback.onCancel();
                dialog.dismiss();
                break;
            }
        }
        // Runs after every branch, so any click on either pop-up also closes the sheet.
        this.sheetDialog.dismiss();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(LifecycleOwner owner) {
        this.resumed = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(LifecycleOwner owner) {
        this.resumed = false;

    }


    /**
     * Receives all user choices. The three no-argument methods come from the plain dialog's
     * buttons; onOptionSelected comes from the sheet rows.
     */
    public interface EditCallback {

        void onConfirm();

        void onCancel();

        void onDelete();

        /**
         * type is the value last passed to setType, position is 0 for the first row and 1 for the
         * second, and option is that row's displayed text.
         */
        void onOptionSelected(int type, int position, String option);
    }
}
