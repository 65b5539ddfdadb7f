/*
 * Callback set with one method per dialog button and one for dismissal.
 */
package com.project.xenotictracker.widget.dialog;

public interface DialogButtonsClickListener {
    void onFirstButtonClick();

    void onThreeButtonClick();

    void onSecondButtonClick();

    void onDismissed();

}
