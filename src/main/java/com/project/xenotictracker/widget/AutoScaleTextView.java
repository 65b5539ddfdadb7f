package com.project.xenotictracker.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text view that shrinks its text size until the text fits its width. The size set
 * in XML or with setTextSize is the largest it uses; it never goes below 8sp.
 */
public class AutoScaleTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private TextPaint testPaint;
    private float preferredTextSize;
    private float minTextSize;

    public AutoScaleTextView(Context context) {
        super(context);
        init();
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        testPaint = new TextPaint();
        preferredTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    /**
     * A size set from code becomes the new largest size, and the text is fitted again at once.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (testPaint == null)
            return;
        preferredTextSize = getTextSize();
        refitText(getText(), getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text, getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw)
            refitText(getText(), w);
    }

    /**
     * Does nothing until the view has a width (and while the superclass constructor is still
     * running, when the fields are not set yet).
     */
    private void refitText(CharSequence text, int width) {
        if (testPaint == null || width <= 0 || text == null)
            return;
        float available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0)
            return;
        String str = text.toString();
        float size = preferredTextSize;
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        while (size > minTextSize && testPaint.measureText(str) > available) {
            size = Math.max(minTextSize, size - 1f);
            testPaint.setTextSize(size);
        }
        if (size != getTextSize())
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
