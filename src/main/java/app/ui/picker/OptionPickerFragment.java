/*
 * Dialog that lets the user pick one of three duet options, numbered 0, 1 and 2. On creation it
 * inflates the layout and binds the three radio buttons. It then checks the button that matches
 * the saved duet mode from AppPreferences. Each check change is mapped back to a number and passed
 * to the listener if one is set; the fragment does not save the choice itself.
 */
package app.ui.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import app.editor2.EffectDialog;
import com.talriza.chat.R;
import com.talriza.chat.utils.AppPreferences;

public class OptionPickerFragment extends EffectDialog implements RadioGroup.OnCheckedChangeListener {

    private OnOptionSelectedListener listener;
    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private RadioButton thirdRadio;

    /**
     * Values outside 0 to 2 leave the buttons as the layout set them; for example, a saved mode of
     * 1 checks only the second button.
     */
    private void applySelection(int option) {
        switch (option) {
            case 0:
                setCheckedStates(true, false, false);
                break;
            case 1:
                setCheckedStates(false, true, false);
                break;
            case 2:
                setCheckedStates(false, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * All three are set explicitly so only the requested button stays checked; bindViews must run
     * first or these fields are null.
     */
    private void setCheckedStates(boolean checkedFirst, boolean checkedSecond, boolean checkedThird) {
        firstRadio.setChecked(checkedFirst);
        secondRadio.setChecked(checkedSecond);
        thirdRadio.setChecked(checkedThird);
    }

    private void bindViews(View root) {
        RadioGroup group = root.findViewById(R.id.select_options);
        // The group listener is attached before the saved option is applied, so checking that
        // option may also report it to a listener already set.
        group.setOnCheckedChangeListener(this);
        firstRadio = root.findViewById(R.id.option_front);
        secondRadio = root.findViewById(R.id.option_behind);
        thirdRadio = root.findViewById(R.id.option_both);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_option_picker, container, false);
        bindViews(root);
        int selection = AppPreferences.getInstance().getDuetMode();
        applySelection(selection);
        return root;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the second and third buttons, including the first, maps to 0; for
        // example, option_both gives 2.
        int selected = 0;
        switch (checkedId) {
            case R.id.option_behind:
                selected = 1;
                break;
            case R.id.option_both:
                selected = 2;
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onOptionSelected(selected);
        }
    }

    public static OptionPickerFragment newInstance() {
        return new OptionPickerFragment();
    }

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int selected);
    }
}
