// Stand-in for QuadFlask colorpicker's com.flask.colorpicker.OnColorSelectedListener (not served by
// any registry): told each time the user taps a colour.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
