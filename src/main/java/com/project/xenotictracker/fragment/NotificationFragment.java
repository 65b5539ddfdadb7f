/*
 * Shows a notification screen with a badge and a tab pager: a messages tab always, plus a news tab
 * only when the default language is "fa". While its view exists, it is registered with EventBus
 * and its class name is stored as the active fragment in preferences. onDestroyView resets that
 * name to "first" and unregisters. A geolocation request started in onCreateView fills countryCode
 * in the background, and String events named "support" or "simcard" are re-posted once.
 */
package com.project.xenotictracker.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.project.xenotictracker.GeoLocation.ServicesManager;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.widget.Toaster;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment {
    SmartTabLayout tabIndicator;
    ViewPager pager;
    TextView tv_bage;
    String countryCode;
    String dataSimInfo;
    /**
     * Flips on each "support" or "simcard" event, so the copy this fragment re-posts and then
     * receives itself is ignored.
     */
    private boolean forwardedTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        PreferenceHandler.setActiveFragmentNow(getActivity(), NotificationFragment.class.getName());
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // this instance is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tabIndicator = view.findViewById(R.id.tabIndicator);
        pager = view.findViewById(R.id.pager);
        tv_bage = view.findViewById(R.id.tv_bage);
        // The badge follows the stored flag only at view creation; it is not updated later.
        if (PreferenceHandler.getBageNotification(getActivity()))
            tv_bage.setVisibility(View.VISIBLE);
        else
            tv_bage.setVisibility(View.GONE);



        // countryCode is set from a parsable 200 body, or to "IR" on a 403. On failure or an
        // unparsable body it keeps its previous value, null at first.
        ServicesManager.getInstance().geoLocationModelCall().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body()!= null || response.code() == 403){
                    if (response.code() == 200){
                        try {
                            String data=response.body().string();

                            JSONObject JsonObject = new JSONObject(data);
                            countryCode = JsonObject.getString("countryCode");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == 403){
                        countryCode = "IR";
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

        setTabStripStyle();


        return view;
    }



    @Override
    public void onDetach() {
        // Asks the host to show its direct button again. A host that is not MainActivity, or no
        // host at all, throws, and the exception is only logged.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setTabStripStyle() {
        // A NullPointerException anywhere in this block, such as when no context is attached,
        // skips the pager setup silently.
        try {
            Log.e("TAG", "LAN: "+PreferenceHandler.getLangFromServer(getContext()) );
            Log.e("TAG", "LAN: "+PreferenceHandler.getDefaultLanguage(getContext()) );
            List<String> titleList = new ArrayList<>();
            // Index 0 is always messages, and index 1 exists only for "fa". The adapter's page
            // count comes from this list.
            titleList.add(getActivity().getResources().getString(R.string.msg));
            if (PreferenceHandler.getDefaultLanguage(getContext()).equals("fa"))
                titleList.add(getActivity().getResources().getString(R.string.news));

            pager.setAdapter(new ListTypedAdapter(getChildFragmentManager(), titleList));

            pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.global_padding));
            pager.setOffscreenPageLimit(1);
            tabIndicator.setViewPager(pager);
            // Selects the first tab either way. With two titles this is item 0; with one it is -1,
            // which ViewPager clamps to 0.
            pager.setCurrentItem(titleList.size() - 2);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        // Reset to "first", so code reading this preference no longer sees this fragment as
        // active.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment does not exist yet, so the
     * online check runs at that moment.
     */
    private class ListTypedAdapter extends FragmentPagerAdapter {
        private List<String> titles = new ArrayList<>();

        public ListTypedAdapter(FragmentManager fm, List<String> titleList) {
            super(fm);
            this.titles = titleList;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // When offline, tab 0 shows a toast and a news list instead of messages.
                    // Positions 1 and beyond always get news.
                    if (GeneralHelper.isOnline(NotificationFragment.this.getContext()))
                        return new ListMessageFragment();
                    else {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.check_internet));
                        return new ListNewsFragment();
                    }
                case 1:
                    return new ListNewsFragment();
            }
            return new ListNewsFragment();
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Receives every String event. For "support" or "simcard", the first receipt sets
     * forwardedTitle to true and re-posts the same string. This fragment receives that copy too,
     * flips the flag back to false and returns, so each outside event is forwarded once. Trace:
     * false, "support" arrives, true, posted; the copy arrives, false, stops. Any other string
     * does nothing.
     */
    @Subscribe
    public void getEventTitle(String title) {
        if (title.equals("support") || title.equals("simcard")) {
            forwardedTitle = !forwardedTitle;
            if (!forwardedTitle)
                return;
        }

        if (title.equals("support"))
            EventBus.getDefault().post("support");

        if (title.equals("simcard"))
            EventBus.getDefault().post("simcard");

    }
}
