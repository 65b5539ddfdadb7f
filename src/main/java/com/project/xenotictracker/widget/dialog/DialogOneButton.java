/*
 * Callbacks through which a one-button dialog hands back sent text and reports closing.
 */
package com.project.xenotictracker.widget.dialog;

public interface DialogOneButton {
   void setOnSendText(String text);
   void onClose();
}
