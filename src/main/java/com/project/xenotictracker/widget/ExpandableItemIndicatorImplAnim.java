/*
 * Indicator strategy that inflates one image view into the host ExpandableItemIndicator. When
 * asked to animate, it loads a transition drawable and starts it; otherwise it shows a static
 * expand-less or expand-more icon. onInit must run before setExpandedState, because only onInit
 * sets the image view.
 */
package com.project.xenotictracker.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatImageView;

import com.project.xenotictracker.R;

class ExpandableItemIndicatorImplAnim extends ExpandableItemIndicator.Impl {

    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thiz) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_expandable_item_indicator, thiz, true);
        mImageView = thiz.findViewById(R.id.image_view);

    }

    @Override
    public void setExpandedState(boolean expanded, boolean animate) {
        if (animate) {
            final int imageResId = (expanded ? R.drawable.ic_expand_more_to_expand_less : R.drawable.ic_expand_less_to_expand_more);
            // The cast on the next line requires both transition drawables to implement
            // Animatable, or it throws ClassCastException. The drawable is then started because
            // setting it alone does not run the animation.
            mImageView.setImageResource(imageResId);
            ((Animatable) mImageView.getDrawable()).start();
        } else {
            final int imageResId = (expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
            mImageView.setImageResource(imageResId);
        }
    }
}
