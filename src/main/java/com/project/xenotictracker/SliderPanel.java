/*
 * Grows or shrinks a panel's height with a 450 ms animation each time slide is called, swaps the
 * button's arrow icon and tells a listener the new direction. The step size comes from the screen
 * height and from whether the list has more than one item. The amount added on a grow is kept in
 * grownBy, so the next shrink removes exactly that. A slide started while one is still animating
 * uses the previous target height as its base, so rapid taps do not drift.
 */
package com.project.xenotictracker;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.project.xenotictracker.widget.Toaster;

public class SliderPanel {
    private static final int HEIGHT = 550;
    private static final int HEIGHT_ONE_ROW = 240;
    private View slidingView;
    private ImageButton imageButton;
    /**
     * True means the next slide grows the panel.
     */
    private boolean swipUp = true;
    private boolean showPanel = false;
    private SlidePanelListener OnSlidePanelListener;
    private int height;
    private int initHeight;
    private int grownBy;
    /**
     * Kept so the next slide can tell whether an animation is still running and cancel it.
     */
    private ValueAnimator runningAnimator;
    private Animation slide_down, slide_up;

    public SliderPanel(View slidingView, ImageButton imageButton) {
        this.slidingView = slidingView;
        this.imageButton = imageButton;
        slide_down = AnimationUtils.loadAnimation(slidingView.getContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(slidingView.getContext(), R.anim.slide_up);
    }

    /**
     * Example: with heightPixels 2000, the step is 2000/5 + 60 = 460 for two or more items, and
     * 460/2 + 20 = 250 for one. A sizeOfList of 0 only shows a toast and changes no state, yet the
     * listener is still told the current direction. setOnSlidePanelListener must therefore be
     * called before any slide, or this throws NullPointerException.
     */
    public void slide(int sizeOfList) {
        // Mid-animation, the base is the last target, not the partial height. For example, after
        // growing from 240 toward 700, a tap halfway gives 700 - 460 = 240 as the new target.
        initHeight = (runningAnimator != null && runningAnimator.isRunning()) ? height : slidingView.getHeight();
        int heightScreen = slidingView.getContext().getResources().getDisplayMetrics().heightPixels / 5;
        heightScreen += 60;
        if (sizeOfList <= 1) {
            heightScreen /= 2;
            heightScreen += 20;
        }
        if (sizeOfList > 0) {
            // Shrinking subtracts the amount added by the last grow, so grow and shrink cancel
            // out even if sizeOfList changes in between.
            if (swipUp) {
                swipUp = false;
                showPanel = true;
                imageButton.setImageResource(R.drawable.main_home_foot_arrow_down);
                grownBy = heightScreen;
                if (sizeOfList > 1) {
                    height = initHeight + heightScreen;
                } else {
                    height = initHeight + heightScreen;
                }
            } else {
                imageButton.setImageResource(R.drawable.main_home_foot_arrow_up);
                swipUp = true;
                showPanel = false;
                if (sizeOfList > 1) {
                    height = initHeight - grownBy;
                } else {
                    height = initHeight - grownBy;
                }
            }
            if (runningAnimator != null) {
                runningAnimator.cancel();
            }
            // Starts from the current measured height, so a cancelled animation continues smoothly
            // from where it stopped.
            ValueAnimator slideAnimator = ValueAnimator.ofInt(slidingView.getMeasuredHeight(), height);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // get the value the interpolator is at
                    Integer value = (Integer) animation.getAnimatedValue();
                    // set the layout's height to the animated value
                    slidingView.getLayoutParams().height = value.intValue();
                    // force all layouts to see which ones are affected by
                    // this layouts height change
                    slidingView.setLayoutParams(slidingView.getLayoutParams());
                }
            });
            slideAnimator.setDuration(450);
            slideAnimator.start();
            runningAnimator = slideAnimator;
        } else {
            Toaster.toast(slidingView.getContext(), R.string.no_device_selected);
        }
        if (swipUp) {
            OnSlidePanelListener.slideDown();
        } else
            OnSlidePanelListener.slideUp();
    }

    /**
     * True after a grow and false after a shrink; a slide with an empty list leaves it unchanged.
     */
    public boolean isShowPanel() {
        return showPanel;
    }

    public void setOnSlidePanelListener(SlidePanelListener onSlidePanelListener) {
        this.OnSlidePanelListener = onSlidePanelListener;
    }

    public interface SlidePanelListener {
        void slideDown();

        void slideUp();
    }

}
