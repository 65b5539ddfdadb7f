/*
 * Callback invoked with a view when a guide button is dismissed.
 */
package com.project.xenotictracker.guide;

import android.view.View;

public interface BtnListener {

    void onDismiss(View view);

}
