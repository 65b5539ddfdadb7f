/*
 * Callback that reports a filter choice as the selected text, a banner URI and the item's
 * position.
 */
package com.project.xenotictracker.widget.dialog;

public interface FilterListener {
    void onFilterListenerSelected(String itemSelected, String bannerUri, Integer itemPosition);
}
