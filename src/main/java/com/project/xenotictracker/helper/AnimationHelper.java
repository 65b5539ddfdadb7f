/*
 * Plays a short press feedback on a view, shrinking it to 70% on both axes and back over 200 ms,
 * then runs an optional callback. Nothing is shared between calls, and failures are printed rather
 * than thrown.
 */
package com.project.xenotictracker.helper;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationHelper {

    public static void clickAnimation(View view, final Runnable animEndAction) {
        try {
            AnimatorSet set = new AnimatorSet();

            // Keyframes 1 → 0.7 → 1 leave the view at its original size when the animation ends.
            ObjectAnimator fadeAnim1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.7f, 1f);
            ObjectAnimator fadeAnim2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.7f, 1f);

            set.playTogether(fadeAnim1, fadeAnim2);
            set.setDuration(200);
            set.setInterpolator(new AccelerateDecelerateInterpolator());

            // The callback runs only after the scale animation finishes, so work such as
            // navigation starts after the press effect is seen. Its exceptions are printed and
            // swallowed.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        if (animEndAction != null) {
                            animEndAction.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            set.start();

        } catch (Exception e) {
            // If building or starting the animation throws, the callback is never run.
            e.printStackTrace();
        }
    }

}
