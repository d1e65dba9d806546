/*
 * A bottom dialog with three radio buttons for picking a duet option numbered 0, 1 or 2.
 * initContent inflates the layout and binds the buttons, show checks the button matching the mode
 * stored in AccountManager, and each change in the group is turned into its number for the one
 * OptionSelectListener, which also hears when the dialog is dismissed.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.dialog.BaseBottomDialog;
import com.talriza.chat.net.R;
import com.talriza.chat.utils.AccountManager;

public class OptionDialog extends BaseBottomDialog implements RadioGroup.OnCheckedChangeListener {

    private RadioButton radioFirst;
    private RadioButton radioSecond;
    private RadioButton radioThird;
    private OptionSelectListener dismissListener;

    public OptionDialog(Context context) {
        super(context);
    }

    private void setCheckedStates(boolean first, boolean second, boolean third) {
        radioFirst.setChecked(first);
        radioSecond.setChecked(second);
        radioThird.setChecked(third);
    }

    /**
     * Must run after setContentView, because the views are looked up in the dialog's content; it
     * also makes this dialog the group's listener.
     */
    private void bindViews(){
        RadioGroup optionGroup = findViewById(R.id.option_button_container);
        optionGroup.setOnCheckedChangeListener(this);
        radioFirst = (RadioButton) findViewById(R.id.rb_single);
        radioSecond = (RadioButton) findViewById(R.id.rb_double);
        radioThird = (RadioButton) findViewById(R.id.rb_yan);
    }

    /**
     * Stored mode 1 checks the second button, 2 the third, and any other value, such as 0 or 5,
     * the first. As this dialog listens to the group, checking a button here can also reach
     * onOptionSelected.
     */
    private void updateSelection(int option){
        switch (option){
            case 1:
                setCheckedStates(false, true, false);
                break;
            case 2:
                setCheckedStates(false, false, true);
                break;
            default:
                setCheckedStates(true, false, false);
                break;
        }
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.dialog_duet_options);
        bindViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(dismissListener != null){
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // An id not listed below keeps the value 0.
        int duet_option=0;
        switch (i){
            case R.id.rb_double:
                duet_option=1;
                break;
            case R.id.rb_yan:
                duet_option=2;
                break;
            case R.id.rb_single:
                duet_option=0;
                break;
        }
        if(dismissListener!=null){
            dismissListener.onOptionSelected(duet_option);
        }
    }

    @Override
    public void show() {
        super.show();
        int mode = AccountManager.getInstance().getDuetMode();
        updateSelection(mode);
    }

    public void setSelectionListener(OptionSelectListener listener){
        dismissListener = listener;
    }

    public static interface OptionSelectListener{
        void onDismiss();
        void onOptionSelected(int option);
    }
}
