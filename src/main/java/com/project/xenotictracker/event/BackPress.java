/*
 * Carries a single public onBackPress boolean given to the constructor.
 */
package com.project.xenotictracker.event;

public class BackPress {
    public boolean onBackPress;

    public BackPress(boolean onBackPress){
        this.onBackPress = onBackPress;
    }
}
