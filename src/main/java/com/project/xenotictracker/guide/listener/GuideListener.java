/*
 * Single callback, onDismiss, which is handed the dismissed View.
 */
package com.project.xenotictracker.guide.listener;

import android.view.View;

public interface GuideListener {
    public void onDismiss(View view);
}
