// Stand-in for Android-PickerView (not served): a dialog with year, month and day wheels (NumberPickers)
// limited to the builder's range. Confirm hands the chosen date to OnTimeSelectListener; each wheel change
// goes to OnTimeSelectChangeListener. getTime() gives the wheels' date as "yyyy-MM-dd".
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView {
    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final LinearLayout root;

    public TimePickerView(TimePickerBuilder builder) {
        this.options = builder;
        Context context = builder.context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.bgColor != 0 ? builder.bgColor : Color.WHITE);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            returnData(v);
            dismiss();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = addWheel(context, wheels, builder.labelYear);
        monthPicker = addWheel(context, wheels, builder.labelMonth);
        dayPicker = addWheel(context, wheels, builder.labelDay);
        root.addView(wheels);

        Calendar start = builder.startDate;
        Calendar end = builder.endDate;
        yearPicker.setMinValue(start != null ? start.get(Calendar.YEAR) : 1900);
        yearPicker.setMaxValue(end != null ? end.get(Calendar.YEAR) : 2100);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        NumberPicker.OnValueChangeListener onChange = (picker, oldVal, newVal) -> {
            clampToRange();
            if (options.changeListener != null) {
                options.changeListener.onTimeSelectChanged(getDate());
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);
        setDate(Calendar.getInstance());

        // This stub always shows the picker as a Dialog at the bottom of the screen. By default,
        // Android-PickerView adds it to the activity's decor view and uses a dialog only when set
        // to.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(builder.outSideCancelable);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private NumberPicker addWheel(Context context, LinearLayout parent, String label) {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(options.cyclic);
        parent.addView(picker);
        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(label);
            // The centre colour only tints the labels in this stub. Android-PickerView applies it
            // to the selected item of each wheel.
            if (options.textColorCenter != 0) {
                text.setTextColor(options.textColorCenter);
            }
            parent.addView(text);
        }
        return picker;
    }

    /** Keeps the day within the month and the whole date within the builder's range. */
    private void clampToRange() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMaxValue(maxDay);
        if (dayPicker.getValue() > maxDay) {
            dayPicker.setValue(maxDay);
        }
        Calendar chosen = Calendar.getInstance();
        chosen.setTime(getDate());
        // A date outside the range is moved back to the nearest end in this stub.
        // Android-PickerView instead narrows the month and day wheels in the first and last years,
        // so such dates cannot be chosen.
        if (options.startDate != null && chosen.before(startOfDay(options.startDate))) {
            show(options.startDate);
        } else if (options.endDate != null && chosen.after(options.endDate)) {
            show(options.endDate);
        }
    }

    private static Calendar startOfDay(Calendar c) {
        Calendar d = Calendar.getInstance();
        d.clear();
        d.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return d;
    }

    private void show(Calendar date) {
        yearPicker.setValue(date.get(Calendar.YEAR));
        monthPicker.setValue(date.get(Calendar.MONTH) + 1);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(date.get(Calendar.DAY_OF_MONTH));
    }

    public void setDate(Calendar date) {
        if (date == null) {
            return;
        }
        show(date);
        clampToRange();
    }

    private Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        return c.getTime();
    }

    /** The wheels' date as yyyy-MM-dd. */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getDate());
    }

    public void returnData(View v) {
        if (options.selectListener != null) {
            options.selectListener.onTimeSelect(getDate(), v);
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
