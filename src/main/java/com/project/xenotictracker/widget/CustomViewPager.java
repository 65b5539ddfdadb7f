package com.project.xenotictracker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be limited to one direction or turned off. Only touch paging is
 * affected; setCurrentItem still moves to any page.
 */
public class CustomViewPager extends ViewPager {

    private SwipeDirection direction = SwipeDirection.all;
    private float initialX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The direction names the finger movement that may still page: left lets the finger move left
     * (towards the next page), right lets it move right (towards the previous page). A null
     * direction counts as all.
     */
    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction == null ? SwipeDirection.all : direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    /**
     * With left or right, a move is judged against the x of the last down event, so a drag that
     * turns back past its start is blocked from then on.
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        if (direction == SwipeDirection.all)
            return true;
        if (direction == SwipeDirection.none)
            return false;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialX = event.getX();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float diffX = event.getX() - initialX;
            if (diffX > 0 && direction == SwipeDirection.left)
                return false;
            if (diffX < 0 && direction == SwipeDirection.right)
                return false;
        }
        return true;
    }
}
