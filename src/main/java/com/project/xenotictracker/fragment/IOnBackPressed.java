/*
 * Declares a single callback for back presses that returns a boolean.
 */
package com.project.xenotictracker.fragment;

public interface IOnBackPressed {
    boolean onBackPressed();
}
