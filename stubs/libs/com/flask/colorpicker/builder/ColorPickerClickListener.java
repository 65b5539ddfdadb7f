// Stand-in for QuadFlask colorpicker's com.flask.colorpicker.builder.ColorPickerClickListener (not
// served by any registry): told the chosen colour when the dialog's positive button is pressed.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /** allColors holds the chosen colour (this picker has a single colour slot). */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
