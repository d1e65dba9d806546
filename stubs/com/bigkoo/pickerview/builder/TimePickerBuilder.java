// Stand-in for Android-PickerView (not served): configures a year/month/day TimePickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener selectListener;
    public OnTimeSelectChangeListener changeListener;
    public Calendar startDate;
    public Calendar endDate;
    public int dividerColor;
    public int textColorCenter;
    public int bgColor;
    public boolean cyclic;
    public boolean outSideCancelable = true;
    public String labelYear = "";
    public String labelMonth = "";
    public String labelDay = "";

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public TimePickerBuilder setRangeDate(Calendar start, Calendar end) {
        this.startDate = start;
        this.endDate = end;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    /**
     * This stub stores the colour, but TimePickerView never reads it. Android-PickerView draws the
     * lines around the selected row in this colour.
     */
    public TimePickerBuilder setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        this.textColorCenter = color;
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        this.bgColor = color;
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    /** Labels after year, month, day, hours, minutes, seconds (only the first three are shown). */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins,
            String seconds) {
        this.labelYear = year;
        this.labelMonth = month;
        this.labelDay = day;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
