/*
 * Builds a white card with rounded corners that stacks a title, a content text and a skip link, in
 * the order they are added. All sizes are given in dp and converted to pixels with the display
 * density. GuideView fills in the texts and attaches the skip click through getBtn_skip. onMeasure
 * caps the card's width so long content wraps inside the card instead of spreading across the
 * screen.
 */
package com.project.xenotictracker.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.project.xenotictracker.R;

/**
 * The message box of a guide overlay: title, text and a skip button. Built in code; the overlay
 * ({@link GuideView}) wires the skip button.
 */
public class GuideMessageView extends LinearLayout {

    /**
     * Set when the user skips a tour, and never cleared. The screens read it when a tour is
     * dismissed to tell a skip from a normal dismissal.
     */
    public static boolean unGuide;

    /**
     * Converted to pixels once, in the constructor: at density 2.0, 300 dp becomes 600 px.
     */
    private static final int MAX_WIDTH_DP = 300;

    private final TextView mTitleTextView;
    private final TextView mContentTextView;
    private final TextView btn_skip;
    private final int maxWidth;

    public GuideMessageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // At density 1.5, this gives 21 px. The bottom edge gets half of it (10 px, from integer
        // division), because the skip link below carries its own vertical padding.
        int padding = Math.round(14 * density);
        maxWidth = Math.round(MAX_WIDTH_DP * density);

        setOrientation(VERTICAL);
        setPadding(padding, padding, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        setBackground(background);

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.parseColor("#212121"));
        mTitleTextView.setTypeface(mTitleTextView.getTypeface(), Typeface.BOLD);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(Color.parseColor("#424242"));
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margin stays even when setTitle hides the title.
        contentParams.topMargin = Math.round(4 * density);
        addView(mContentTextView, contentParams);

        btn_skip = new TextView(context);
        btn_skip.setText(R.string.guide_skip);
        btn_skip.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        btn_skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The left padding widens the tap area. The right padding is 0, so the link lines up with
        // the card's own right padding.
        btn_skip.setPadding(padding, padding / 2, 0, padding / 2);
        btn_skip.setClickable(true);
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // END puts the link at the right edge in left-to-right layouts and at the left edge in
        // right-to-left ones.
        skipParams.gravity = Gravity.END;
        addView(btn_skip, skipParams);
    }

    /**
     * An empty title hides the title line.
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
        // TextUtils.isEmpty is also true for null, so a null title hides the line too.
        mTitleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContentText(String text) {
        // The content line is never hidden, even when the text is empty.
        mContentTextView.setText(text);
    }

    /**
     * Sizes are in sp.
     */
    public void setTitleTextSize(int size) {
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setContentTextSize(int size) {
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * No click listener is set here; whoever calls this attaches one.
     */
    public TextView getBtn_skip() {
        return btn_skip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Either case is turned into AT_MOST maxWidth: an unspecified width, or an offer wider
        // than the cap in any mode. At density 3, an offer of AT_MOST 1080 px becomes AT_MOST 900
        // px. An offer of 720 px keeps its own mode and size.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width > maxWidth)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
