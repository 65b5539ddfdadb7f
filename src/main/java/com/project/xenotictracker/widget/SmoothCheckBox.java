/*
 * Draws a checkbox with Canvas calls and keeps its state in one boolean. A click reaches
 * performClick, which toggles through setChecked; that is the one place the state changes, a
 * redraw is asked for and the listener is told. onDraw works out the box, stroke and tick again
 * from the current size and padding on every draw. A disabled view is drawn at lower alpha.
 */
package com.project.xenotictracker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.project.xenotictracker.R;

/**
 * A checkbox drawn by hand: an outlined box when unchecked, a filled box with a white tick when
 * checked. A click toggles it.
 */
public class SmoothCheckBox extends View {

    /**
     * Preferred size in dp; onMeasure turns it into pixels, for example 24 × density 3.0 = 72 px.
     */
    private static final int DEFAULT_SIZE_DP = 24;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path tick = new Path();
    private final int checkedColor;
    private final int uncheckedColor;
    private final float density;

    private boolean checked;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        checkedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        uncheckedColor = Color.parseColor("#9E9E9E");
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The listener is told only when the state really changes, whether the change came from a
     * click or from code.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked)
            return;
        this.checked = checked;
        // The state is stored before the listener runs, so isChecked inside the callback returns
        // the new value. A listener that sets it back re-enters setChecked and is told again.
        invalidate();
        if (listener != null)
            listener.onCheckedChanged(this, checked);
    }

    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Toggles before super.performClick, so any OnClickListener already sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * density);
        // resolveSize takes the exact spec size under EXACTLY, the smaller of 72 px and the limit
        // under AT_MOST, and 72 px when unspecified.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box is a square on the shorter padded side, centred along the longer one. Nothing is
        // drawn when padding leaves no room.
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (side <= 0)
            return;
        // The stroke grows with the square but is at least 1 px; a 72 px side gives 6 px.
        float stroke = Math.max(1f, side / 12f);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2f;
        // Inset by half the stroke, so the outline, which straddles the rectangle's edge, stays
        // inside the square.
        box.set(left + stroke / 2f, top + stroke / 2f, left + side - stroke / 2f, top + side - stroke / 2f);
        float radius = side / 8f;

        int alpha = isEnabled() ? 255 : 110;
        boxPaint.setStrokeWidth(stroke);
        if (checked) {
            boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            boxPaint.setColor(checkedColor);
            // setAlpha comes after setColor because setColor replaces the alpha as well; a
            // disabled box uses 110 of 255.
            boxPaint.setAlpha(alpha);
            canvas.drawRoundRect(box, radius, radius, boxPaint);

            tick.reset();
            // Tick points are fractions of the side. With side 72 at left 0 and top 0 they are
            // (18, 37.44), (30.96, 50.4) and (54.72, 24.48).
            tick.moveTo(left + side * 0.25f, top + side * 0.52f);
            tick.lineTo(left + side * 0.43f, top + side * 0.70f);
            tick.lineTo(left + side * 0.76f, top + side * 0.34f);
            tickPaint.setStrokeWidth(stroke * 1.3f);
            tickPaint.setAlpha(alpha);
            canvas.drawPath(tick, tickPaint);
        } else {
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setColor(uncheckedColor);
            boxPaint.setAlpha(alpha);
            canvas.drawRoundRect(box, radius, radius, boxPaint);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }
}
