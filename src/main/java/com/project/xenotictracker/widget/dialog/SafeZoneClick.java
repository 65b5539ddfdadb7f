/*
 * Receives the safe-zone dialog's chosen type, mode and name on submit.
 */
package com.project.xenotictracker.widget.dialog;

public interface SafeZoneClick {
    void OnClickListiner(Integer selectedType, String mode, String nameTxt);
}
