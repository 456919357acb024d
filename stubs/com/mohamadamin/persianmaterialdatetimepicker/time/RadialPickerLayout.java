/*
 * Stand-in for the Persian date/time picker library's time picker view
 * (package com.mohamadamin.persianmaterialdatetimepicker.time).
 * A plain horizontal LinearLayout that holds the time dialog's pickers; it is the view passed to
 * TimePickerDialog.OnTimeSetListener.onTimeSet.
 */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.widget.LinearLayout;

public class RadialPickerLayout extends LinearLayout {

    public RadialPickerLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
