/*
 * Indicator strategy that inflates the same indicator layout but ignores the animate flag. It
 * shows the static expand-less icon when expanded and expand-more when collapsed.
 */
package com.project.xenotictracker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatImageView;

import com.project.xenotictracker.R;

class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {

    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thiz) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_expandable_item_indicator, thiz, true);
        mImageView = thiz.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean expanded, boolean animate) {

        // mImageView comes from onInit, so this must not be called before initialisation.
        final int imageResId = (expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
        mImageView.setImageResource(imageResId);
    }
}
