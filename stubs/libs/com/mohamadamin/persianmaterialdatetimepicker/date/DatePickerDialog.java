// Stand-in for PersianMaterialDateTimePicker's date.DatePickerDialog (not served by any registry).
// A platform DialogFragment (shown with Activity.getFragmentManager()) holding three
// NumberPickers (year, month 1-12, day) in the Persian calendar, opening on the date given to
// newInstance. OK calls OnDateSetListener with the chosen date (month 0-based, as newInstance takes
// it), then the dialog is dismissed; Cancel or Back cancels it. A date before setMinDate's is
// raised to that date. The cancel and dismiss listeners set here are called when the dialog is
// cancelled / dismissed (cancel first).
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** monthOfYear is 0-based (0 = Farvardin). */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month; // 0-based
    private int day;
    private PersianCalendar minDate;
    private DialogInterface.OnCancelListener onCancelListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public DatePickerDialog() {
    }

    /** year, monthOfYear (0-based) and dayOfMonth in the Persian calendar. */
    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setMinDate(PersianCalendar minDate) {
        this.minDate = minDate;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        onCancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final NumberPicker yearPicker = picker(context, year - 100, year + 100, year);
        final NumberPicker monthPicker = picker(context, 1, 12, month + 1);
        final NumberPicker dayPicker = picker(context, 1, daysInMonth(year, month), day);
        NumberPicker.OnValueChangeListener monthLength = (picker, oldValue, newValue) ->
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue() - 1));
        yearPicker.setOnValueChangedListener(monthLength);
        monthPicker.setOnValueChangedListener(monthLength);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);
        layout.addView(dayPicker);

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        dateSet(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    private void dateSet(int y, int m, int d) {
        if (minDate != null) {
            int minY = minDate.getPersianYear(), minM = minDate.getPersianMonth(), minD = minDate.getPersianDay();
            if (y < minY || (y == minY && (m < minM || (m == minM && d < minD)))) {
                y = minY;
                m = minM;
                d = minD;
            }
        }
        year = y;
        month = m;
        day = d;
        if (listener != null) listener.onDateSet(this, y, m, d);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) onCancelListener.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }

    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    /** Days in a Persian month (month 0-based), from the platform's ICU Persian calendar. */
    private static int daysInMonth(int year, int month) {
        android.icu.util.Calendar c = android.icu.util.Calendar.getInstance(
                new android.icu.util.ULocale("fa_IR@calendar=persian"));
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(android.icu.util.Calendar.DAY_OF_MONTH);
    }
}
