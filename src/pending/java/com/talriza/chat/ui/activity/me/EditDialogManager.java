/*
 * Runs two reusable dialogs for an edit screen: a bottom sheet with three text options, relabelled
 * for either gender or picture-source choices, and a plain dialog relabelled as an unsaved-changes
 * prompt or a save-failed notice. The constructor builds both once, so the show methods only swap
 * texts and visibilities on the same views. Each show call displays its dialog only while the
 * resumed flag is set, which the lifecycle callbacks toggle. Every click goes through one handler
 * that forwards to the ActionListener and closes the dialogs.
 */
package com.talriza.chat.ui.activity.me;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talriza.chat.R;

public class EditDialogManager implements LifecycleObserver, View.OnClickListener {

    private final Activity activity;
    private TextView firstOption;
    private TextView secondOption;
    private TextView thirdOption;
    /**
     * Last type given to showDialogForType, echoed back with each option click; calling
     * showGenderDialog or showGalleryDialog directly leaves it unchanged.
     */
    private int editType;
    /**
     * Despite the name, this bottom sheet also carries the picture-source options.
     */
    private BottomSheetDialog genderDialog;

    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private View buttonLayout;
    private Dialog saveDialog;
    private ActionListener listener;

    public EditDialogManager(Activity activity, ActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Both dialogs are built here, so the show methods and onClick can use their views without
        // null checks.
        initSaveDialog();
        initGenderDialog();
    }

    private void initSaveDialog() {
        saveDialog = new Dialog(activity);
        saveDialog.setContentView(R.layout.dialog_edit_save);

        titleView = saveDialog.findViewById(R.id.tv_title);
        contentView = saveDialog.findViewById(R.id.tv_content);
        okButton = saveDialog.findViewById(R.id.tv_ok);
        TextView yesButton = saveDialog.findViewById(R.id.tv_yes);
        TextView noButton = saveDialog.findViewById(R.id.tv_no);
        buttonLayout = saveDialog.findViewById(R.id.ll_yes);

        okButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    // 10 picks the gender options, 20 the picture source options
    public void showDialogForType(int type) {
        this.editType = type;
        if (10 == editType) {
            showGenderDialog();
        } else if (20 == editType) {
            showGalleryDialog();
        }
    }

    public void showGenderDialog() {
        firstOption.setText(R.string.female);
        secondOption.setText(R.string.male);
        thirdOption.setText(R.string.cancel);
        if (resumed) {
            genderDialog.show();
        }
    }

    private void initGenderDialog() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_gender, null);
        firstOption = contentView.findViewById(R.id.tv_first);
        secondOption = contentView.findViewById(R.id.tv_second);
        thirdOption = contentView.findViewById(R.id.tv_third);
        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        thirdOption.setOnClickListener(this);
        genderDialog = new BottomSheetDialog(activity, R.style.BottomDialog);
        genderDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        genderDialog.setContentView(contentView);
    }

    public void showGalleryDialog() {
        firstOption.setText(R.string.choose_form_gallery);
        secondOption.setText(R.string.take_picture);
        thirdOption.setText(R.string.cancel);
        if (resumed) {
            genderDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves both dialogs, telling buttons apart by view id.
        switch (view.getId()) {
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onRetry();
                }
                saveDialog.dismiss();
                break;
            case R.id.tv_yes:
                if (listener != null) {
                    listener.onSave();
                }
                saveDialog.dismiss();
                break;
            case R.id.tv_no:
                if (listener != null) {
                    listener.onDiscard();
                }
                saveDialog.dismiss();
                break;
            case R.id.tv_first:
                if (listener != null) {
                    // After showDialogForType(10), tapping the first option calls
                    // onOptionSelected(10, 0, text of the female label); the second option sends
                    // index 1.
                    listener.onOptionSelected(editType, 0, firstOption.getText().toString());
                }
                break;
            case R.id.tv_second:
                if (listener != null) {
                    listener.onOptionSelected(editType, 1, secondOption.getText().toString());
                }
                break;
            // The third (cancel) option falls into default: no callback, only the dismiss below.
            case R.id.tv_third:
            default:
                break;
        }
        // Runs after every case, the save-dialog buttons included, so any click also closes the
        // bottom sheet.
        genderDialog.dismiss();
    }

    public void showUnsavedDialog() {
        titleView.setText(R.string.edit_unsaved);
        // The title gets its text but stays hidden, so the unsaved prompt shows only the tips and
        // the yes/no row.
        titleView.setVisibility(View.GONE);

        contentView.setText(R.string.edit_unsaved_tips);

        okButton.setVisibility(View.GONE);
        // The yes/no row takes the place of the single OK button.
        buttonLayout.setVisibility(View.VISIBLE);
        if (resumed) {
            saveDialog.show();
        }
    }

    public void showSaveFailedDialog() {
        titleView.setText(R.string.edit_save_failed);
        titleView.setVisibility(View.VISIBLE);

        contentView.setText(R.string.edit_save_failed_tips);

        okButton.setVisibility(View.VISIBLE);
        // The reverse of the unsaved layout: a visible title and a single OK button that triggers
        // onRetry.
        buttonLayout.setVisibility(View.GONE);
        if (resumed) {
            saveDialog.show();
        }
    }

    /**
     * Starts false and only onResume sets it, with onPause clearing it; a show request made while
     * false is dropped, not queued for later.
     */
    private boolean resumed = false;

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(LifecycleOwner owner) {
        resumed = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(LifecycleOwner owner) {
        resumed = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event) {
    }

    /**
     * onSave and onDiscard come from the unsaved prompt, onRetry from the failed notice, and
     * onOptionSelected from the first two bottom-sheet options.
     */
    public interface ActionListener {
        void onSave();

        void onDiscard();

        void onOptionSelected(int type, int option, String optionText);

        void onRetry();
    }
}
