// Stand-in for QuadFlask colorpicker's com.flask.colorpicker.ColorPickerView (not served by any
// registry). Instead of a colour wheel: rows of a few colour swatches; tapping one selects it and
// tells the OnColorSelectedListener. Shown by ColorPickerDialogBuilder's dialog.
package com.flask.colorpicker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    /** The wheel's look in the real picker; this one always shows swatches. */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final int PER_ROW = 5;

    private final Integer[] colors;
    private final View[] swatches;
    private int selectedColor;

    /** Offers the colours given, the first one selected. */
    public ColorPickerView(Context context, Integer[] colors, final OnColorSelectedListener listener) {
        super(context);
        this.colors = colors;
        setOrientation(VERTICAL);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        int margin = size / 8;
        swatches = new View[colors.length];
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row);
            }
            final int color = colors[i];
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(String.format("#%08x", color));
            swatch.setOnClickListener(v -> {
                select(color);
                if (listener != null) listener.onColorSelected(color);
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatches[i] = swatch;
        }
        select(colors[0]);
    }

    private void select(int color) {
        selectedColor = color;
        for (int i = 0; i < colors.length; i++) {
            swatches[i].setAlpha(colors[i] == color ? 1f : 0.4f);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
