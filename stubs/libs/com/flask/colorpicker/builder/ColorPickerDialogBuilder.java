// Stand-in for QuadFlask colorpicker's com.flask.colorpicker.builder.ColorPickerDialogBuilder (not
// served by any registry). Builds a platform AlertDialog showing a ColorPickerView: the initial
// colour and a few others as swatches. The positive button hands the selected colour to its
// ColorPickerClickListener. wheelType, showAlphaSlider and density are accepted and have no
// effect on the swatches.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Each setter changes this one builder and returns it for chaining; build() makes the picker view
 * that the positive button reads, so it must run before that button can be pressed.
 */
public class ColorPickerDialogBuilder {
    private static final int[] OFFERED = {
            0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF009688,
            0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63, 0xFF795548,
            0xFF9E9E9E, 0xFF000000};

    private final Context context;
    private final AlertDialog.Builder builder;
    private int initialColor = OFFERED[0];
    private OnColorSelectedListener onColorSelectedListener;
    private ColorPickerView pickerView;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> {
            int color = pickerView.getSelectedColor();
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialog build() {
        // The LinkedHashSet keeps the initial colour first, so the view preselects it, and drops
        // its repeat: initialColor 0xFF4CAF50 gives 12 swatches, an unlisted colour 13.
        Set<Integer> colors = new LinkedHashSet<>();
        colors.add(initialColor);
        for (int color : OFFERED) colors.add(color);
        pickerView = new ColorPickerView(context, colors.toArray(new Integer[0]), onColorSelectedListener);
        builder.setView(pickerView);
        return builder.create();
    }
}
