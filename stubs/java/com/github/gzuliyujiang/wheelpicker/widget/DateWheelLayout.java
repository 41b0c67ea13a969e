/* Stand-in for com.github.gzuliyujiang.wheelpicker (not served): year, month and day wheels (NumberPickers) kept
 * within a start and an end date; changing the year or month refits the wheels after it. */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateWheelLayout extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private DateEntity startValue;
    private DateEntity endValue;
    private DateFormatter formatter;
    private boolean resetWhenLinkage = true;

    public DateWheelLayout(Context context) {
        super(context);
        yearWheel = addWheel();
        monthWheel = addWheel();
        dayWheel = addWheel();
    }

    private NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setOnValueChangedListener(this);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Without a default value the end date is selected. */
    public void setRange(DateEntity startValue, DateEntity endValue, DateEntity defaultValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        fit(yearWheel, startValue.getYear(), endValue.getYear(), yearWheel.getValue());
        setDefaultValue(defaultValue != null ? defaultValue : endValue);
    }

    public void setDefaultValue(DateEntity value) {
        select(value.getYear(), value.getMonth(), value.getDay());
    }

    /** 0 shows year, month and day; any other mode shows year and month. */
    public void setDateMode(int dateMode) {
        dayWheel.setVisibility(dateMode == 0 ? VISIBLE : GONE);
    }

    public void setDateFormatter(DateFormatter formatter) {
        this.formatter = formatter;
        for (NumberPicker wheel : new NumberPicker[]{yearWheel, monthWheel, dayWheel}) {
            fit(wheel, wheel.getMinValue(), wheel.getMaxValue(), wheel.getValue());
        }
    }

    /** When true, a new year selects the first month and day, a new month the first day. */
    public void setResetWhenLinkage(boolean resetWhenLinkage) {
        this.resetWhenLinkage = resetWhenLinkage;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker != dayWheel) {
            select(yearWheel.getValue(), resetWhenLinkage && picker == yearWheel ? 0 : monthWheel.getValue(),
                    resetWhenLinkage ? 0 : dayWheel.getValue());
        }
    }

    private void select(int year, int month, int day) {
        yearWheel.setValue(year);
        year = yearWheel.getValue();
        boolean first = year == startValue.getYear();
        boolean last = year == endValue.getYear();
        fit(monthWheel, first ? startValue.getMonth() : 1, last ? endValue.getMonth() : 12, month);
        month = monthWheel.getValue();
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        fit(dayWheel, first && month == startValue.getMonth() ? startValue.getDay() : 1,
                last && month == endValue.getMonth() ? endValue.getDay() : days, day);
    }

    /** The formatted texts go in as displayed values: NumberPicker's own formatter loses them in its input field. */
    private void fit(NumberPicker wheel, int min, int max, int value) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        if (formatter != null) {
            String[] texts = new String[max - min + 1];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = wheel == yearWheel ? formatter.formatYear(min + i)
                        : wheel == monthWheel ? formatter.formatMonth(min + i) : formatter.formatDay(min + i);
            }
            wheel.setDisplayedValues(texts);
        }
    }

    public int getSelectedYear() {
        return yearWheel.getValue();
    }

    public int getSelectedMonth() {
        return monthWheel.getValue();
    }

    public int getSelectedDay() {
        return dayWheel.getValue();
    }
}
