/*
 * A callback that receives an element, an integer id and a checked state.
 */
package com.project.xenotictracker.adapter;

public interface AdapterClick<T> {
    void onClick(T element, int getPkId, boolean isChecked);
}
