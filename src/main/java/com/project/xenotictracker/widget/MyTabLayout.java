/*
 * SmartTabLayout subclass that adds no behaviour of its own: it has a single Context constructor,
 * and its tab-view factory returns the parent's view unchanged.
 */
package com.project.xenotictracker.widget;

import android.content.Context;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MyTabLayout extends SmartTabLayout {

    public MyTabLayout(Context context) {
        super(context);
    }

    @Override
    protected TextView createDefaultTabView(CharSequence title) {
        return super.createDefaultTabView(title);
    }
}
