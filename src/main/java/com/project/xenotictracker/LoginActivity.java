/*
 * Hosts the login and registration pages in a pager that cannot be swiped, so pages change only
 * from code. A stored code flag opens page 4 directly. Back from any page other than 0 returns to
 * page 0, and from page 1 it first closes the guide and records it as seen. The pager's finish
 * callback closes every activity in the affinity. userLogOut clears the stored user data, then
 * resets the pager.
 */
package com.project.xenotictracker;

import android.os.Bundle;

import com.project.xenotictracker.adapter.LoginRegisterPager;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.NotificationModel;
import com.project.xenotictracker.model.TicketList;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.widget.CustomViewPager;
import com.project.xenotictracker.widget.SwipeDirection;

public class LoginActivity extends com.project.xenotictracker.BaseActivity {
    LoginRegisterPager loginRegisterPager;
    public CustomViewPager pager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginRegisterPager = new LoginRegisterPager(getSupportFragmentManager());
        loginRegisterPager.setLoginRegisterPagerListener(new LoginRegisterPager.LoginRegisterPagerListener() {
            @Override
            public void onFinsh() {
                LoginActivity.this.finishAffinity();
            }

            @Override
            public void onBack() {
            }
        });


        pager = (CustomViewPager) findViewById(R.id.pager);
        // With swiping disabled, navigation between pages depends entirely on setCurrentItem calls
        // from this activity and its pages.
        pager.setAllowedSwipeDirection(SwipeDirection.none);

        pager.setAdapter(loginRegisterPager);


        if (PreferenceHandler.getIsHasCode(this)) {
            // Page 4 is opened with a smooth scroll whenever a code has been stored, skipping the
            // first pages.
            pager.setCurrentItem(4, true);
        }
    }

    @Override
    public void onBackPressed() {

        // Page 1 may have a guide open: it is closed first, and the saved flag marks that guide as
        // already shown.
        if (pager.getCurrentItem() == 1) {
            loginRegisterPager.closeGuideView();
            PreferenceHandler.setGuideRegisterPagePasswordText(this, true);


        }
        // Only page 0 falls through to the default back behaviour, which ends this activity.
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
        } else
            super.onBackPressed();
    }


    /**
     * Clears the user, secure value, login flag, devices, alarms, tickets and notifications. Then
     * a new adapter rebuilds the pages from scratch, and the logout state is saved.
     */
    private void userLogOut() {
        UserInfoModel.clear(this);
        PreferenceHandler.setSecure(this, "");
        PreferenceHandler.setIsLogin(this, false);
        DeviceInformation.clear(this);
        Alarm.clear(this);
        TicketList.clear(this);
        NotificationModel.clear(this);


        pager.setAdapter(new LoginRegisterPager(getSupportFragmentManager()));
        PreferenceHandler.setLogOutState(this, true);

    }
}
