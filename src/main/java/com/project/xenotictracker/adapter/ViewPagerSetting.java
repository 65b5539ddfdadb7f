/*
 * Supplies the tab pager in SettingFragment. getItem builds a new tab fragment and gives it the
 * Bundle passed to the constructor, and getPageTitle reads each tab's label from string resources
 * through the stored context.
 */
package com.project.xenotictracker.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.project.xenotictracker.R;
import com.project.xenotictracker.fragment.AddDeviceFragment;
import com.project.xenotictracker.fragment.SettingFragmentNotification;

/**
 * SettingFragment's two tabs. Position 0 is AddDeviceFragment and position 1 is
 * SettingFragmentNotification. getCount is 2, so the null branches are never reached by the pager.
 */
public class ViewPagerSetting extends FragmentPagerAdapter {

    /**
     * The same Bundle object is set as the arguments of both tab fragments, so neither gets a copy
     * of its own.
     */
    private Bundle bundle;
    /**
     * Gives the tab titles; SettingFragment passes its activity.
     */
    private Context context;

    public ViewPagerSetting(FragmentManager fm, Bundle bundle, Context context) {
        super(fm);
        this.bundle = bundle;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // The pager calls getItem only when it has no fragment for that position yet.
        Fragment fragment = null;

        if (position == 0) {
            fragment = new AddDeviceFragment();
            fragment.setArguments(bundle);
        } else if (position == 1) {
            fragment = new SettingFragmentNotification();
            fragment.setArguments(bundle);
        } else {
            return null;
        }

        return fragment;

    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (position == 0) {
            return context.getResources().getString(R.string.device);

        } else {
            if (position == 1) {
                return context.getResources().getString(R.string.noti);

            } else {
                return null;
            }

        }
    }


    @Override
    public int getCount() {
        // Must match the positions that getItem and getPageTitle handle.
        return 2;
    }
}
