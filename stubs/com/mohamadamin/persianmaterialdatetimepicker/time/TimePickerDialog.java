/*
 * Stand-in for the Persian date/time picker library's time dialog
 * (package com.mohamadamin.persianmaterialdatetimepicker.time).
 * A plain dialog with two NumberPickers (hour 0-23, minute 0-59) inside a RadialPickerLayout;
 * OK hands that layout and the chosen values to the listener. The hour picker always shows
 * 0-23, whatever the 24-hour flag says.
 */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.NumberPicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hour;
    private int minute;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker hourPicker = picker(0, 23, hour);
        final NumberPicker minutePicker = picker(0, 59, minute);

        final RadialPickerLayout layout = new RadialPickerLayout(getActivity());
        layout.addView(hourPicker);
        layout.addView(minutePicker);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    hourPicker.clearFocus();
                    minutePicker.clearFocus();
                    if (listener != null) {
                        listener.onTimeSet(layout, hourPicker.getValue(), minutePicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        return picker;
    }
}
