// Stand-in for PersianMaterialDateTimePicker's time.RadialPickerLayout (not served by any
// registry): here simply the row that holds TimePickerDialog's hour and minute pickers, passed to
// OnTimeSetListener as its view.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.widget.LinearLayout;

public class RadialPickerLayout extends LinearLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
