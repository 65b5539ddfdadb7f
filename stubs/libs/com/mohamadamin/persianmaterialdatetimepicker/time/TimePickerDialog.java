// Stand-in for PersianMaterialDateTimePicker's time.TimePickerDialog (not served by any registry).
// A platform DialogFragment (shown with Activity.getFragmentManager()) holding two NumberPickers
// (hour 0-23, minute 0-59), opening on the time given to newInstance (always 24-hour). OK calls
// OnTimeSetListener with the chosen time, then the dialog is dismissed; Cancel or Back cancels it.
// The dismiss listener set here is called when the dialog is dismissed.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.NumberPicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private DialogInterface.OnDismissListener onDismissListener;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final RadialPickerLayout layout = new RadialPickerLayout(context);
        layout.setOrientation(RadialPickerLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        final NumberPicker hourPicker = picker(context, 0, 23, hourOfDay);
        final NumberPicker minutePicker = picker(context, 0, 59, minute);
        layout.addView(hourPicker);
        layout.addView(minutePicker);

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    hourOfDay = hourPicker.getValue();
                    minute = minutePicker.getValue();
                    if (listener != null) listener.onTimeSet(layout, hourOfDay, minute);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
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
}
