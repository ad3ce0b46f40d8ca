/*
 * Stand-in for AndroidPicker's WheelPicker DatePicker (com.github.gzuliyujiang.wheelpicker), not
 * served by any registry reachable here: it hands on to android.app.DatePickerDialog. Months are
 * 1..12 here, as in the picker library, and 0..11 in DatePickerDialog.
 */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.DatePickerDialog;

import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;

import java.util.Calendar;

public class DatePicker {
    private final Activity activity;
    private OnDatePickedListener onDatePickedListener;
    private final Calendar defaultDate = Calendar.getInstance();

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.onDatePickedListener = listener;
    }

    /** The date selected when the picker opens; month 1..12. */
    public void setDefaultValue(int year, int month, int day) {
        defaultDate.set(year, month - 1, day);
    }

    public void show() {
        new DatePickerDialog(activity, (view, year, month, day) -> {
            if (onDatePickedListener != null) {
                onDatePickedListener.onDatePicked(year, month + 1, day);
            }
        }, defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                defaultDate.get(Calendar.DAY_OF_MONTH)).show();
    }
}
