/*
 * Static helper that shows a coach-mark GuideView pointing at a target view. The guide has
 * automatic placement, closes on a tap anywhere and uses fixed text sizes of 12 for the content
 * and 14 for the title. Each dismiss callback is forwarded to the matching caller listener.
 * Neither listener is null-checked, so a null one throws when its callback fires.
 */
package com.project.xenotictracker;

import android.content.Context;
import android.view.View;

import com.project.xenotictracker.guide.BtnListener;
import com.project.xenotictracker.guide.GuideView;

import com.project.xenotictracker.guide.config.DismissType;
import com.project.xenotictracker.guide.config.Gravity;
import com.project.xenotictracker.guide.listener.GuideListener;

public class GuidePage {
    public static GuideView show(Context c, View v, String title, String desc, final onGuideListener listener, final onBtnListener btnListener) {
        GuideView guideView = new GuideView.Builder(c)
                .setTitle(title)
                .setContentText(desc)
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.anywhere)
                .setTargetView(v)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setBtnListener(new BtnListener() {
                    @Override
                    public void onDismiss(View view) {
                        btnListener.onDismiss(view);
                    }
                })
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        listener.onDismiss(view);
                    }
                })
                .build();
        // Returns whatever GuideView.show() returns, so callers can keep the guide and close it
        // later.
        return guideView.show();
    }


    /**
     * Separate interfaces let a caller tell a dismissal reported through the guide listener from
     * one reported through the button listener.
     */
    public interface onGuideListener {
        void onDismiss(View view);
    }

    public interface onBtnListener {
        void onDismiss(View view);
    }
}
