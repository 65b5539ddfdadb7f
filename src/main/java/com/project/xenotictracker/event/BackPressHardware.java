/*
 * Same shape as BackPress: one public onBackPress flag from the constructor.
 */
package com.project.xenotictracker.event;

public class BackPressHardware {
    public boolean onBackPress;

    public BackPressHardware(boolean onBackPress) {
        this.onBackPress = onBackPress;
    }
}
