/*
 * Four swipe direction values: all, left, right and none.
 */
package com.project.xenotictracker.widget;

public enum SwipeDirection {
    all,
    left,
    right,
    none
}
