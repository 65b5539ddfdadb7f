package com.project.xenotictracker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Expand/collapse arrow of a device-list group row. The work is done by an {@link Impl}; the
 * animated one is always used, because its arrow drawables are animation lists, which run on every
 * supported API level.
 */
public class ExpandableItemIndicator extends FrameLayout {

    /**
     * onInit inflates the indicator's content into thiz; setExpandedState shows the arrow for the
     * given state, animating the change when asked.
     */
    static abstract class Impl {
        public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thiz);

        public abstract void setExpandedState(boolean expanded, boolean animate);
    }

    private Impl mImpl;

    public ExpandableItemIndicator(Context context) {
        super(context);
        onInit(context, null, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit(context, attrs, defStyleAttr);
    }

    protected void onInit(Context context, AttributeSet attrs, int defStyleAttr) {
        mImpl = new ExpandableItemIndicatorImplAnim();
        mImpl.onInit(context, attrs, defStyleAttr, this);
    }

    public void setExpandedState(boolean expanded, boolean animate) {
        mImpl.setExpandedState(expanded, animate);
    }
}
