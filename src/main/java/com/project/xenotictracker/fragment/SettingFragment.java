/*
 * Hosts the settings screen as tabs over a ViewPager whose pages come from ViewPagerSetting. The
 * fragment's own arguments bundle, carrying the "info" entry, goes to the adapter for its pages.
 * While its view exists, the fragment records its class name in preferences as the active
 * fragment, and it resets that value to "first" when the view is destroyed.
 */
package com.project.xenotictracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.project.xenotictracker.R;
import com.project.xenotictracker.adapter.ViewPagerSetting;
import com.project.xenotictracker.helper.PreferenceHandler;

public class SettingFragment extends Fragment {

    private View v;

    private ViewPagerSetting viewPagerSetting;


    private Context context;
    TabLayout tabLayout;
    ViewPager viewPager;
    private Bundle bundle;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frgment_settings, container, false);

        // This is cleared to "first" in onDestroyView, so the stored value tracks whether this
        // view is alive.
        PreferenceHandler.setActiveFragmentNow(getActivity(), SettingFragment.class.getName());

        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        // Arguments are required; a null bundle fails on the next line. bundle is the same object
        // getArguments returns, so "info" is written back into the caller's bundle, and that
        // bundle is what the adapter receives.
        bundle = getArguments();
        bundle.putSerializable("info" , getArguments().getSerializable("info"));
        setViewPager();

        return v;
    }

    /**
     * This is updated only by onPageScrolled below.
     */
    float tempPositionOffset = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setViewPager() {

        viewPagerSetting = new ViewPagerSetting(getChildFragmentManager(), bundle, getActivity());
        viewPager.setAdapter(viewPagerSetting);
        // Keeps one page on each side of the current page built and attached.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // Creates one tab per adapter page and keeps the tab selection and the swiped page in
        // step.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0, true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // The offset is recorded only while page 0 is the left page of the scroll, from
                // 0.0 up to just under 1.0 toward page 1.
                if (position == 0)
                    tempPositionOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                viewPagerSetting.getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        // Restores the "first" marker that replaces the name set in onCreateView.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
