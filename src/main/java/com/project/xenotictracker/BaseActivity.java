/*
 * Base class for the app's screens. Wrapping the base context with ViewPump lets the font
 * interceptor set up in App reach inflated views, and the constructor applies the locale settings
 * as soon as the activity object exists. addFragment is the shared way to navigate between
 * fragments inside R.id.content_frame, tagging each one and putting it on the back stack by name.
 */
package com.project.xenotictracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity {

    public BaseActivity() {
        super();
        // Initialize to ensure right locale
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Shows the fragment tagged backStateName. If a back-stack entry with that name exists, it is
     * popped back to at once and nothing new is created. Otherwise, 200 ms later, the fragment is
     * added on top (isAdd) or replaces the current one. modelAnimation 1 or 2 picks a slide set,
     * and any other value leaves the transition unanimated. new Handler() binds to the calling
     * thread's Looper, so this must be called on the main thread.
     */
    public void addFragment(boolean isAdd, final Fragment fragments, final Bundle arg,
                            final boolean needAnimation, final int modelAnimation, final String backStateName) {
        final FragmentManager manager = getSupportFragmentManager();
        // Flag 0 pops down to the named entry and leaves that entry itself on the stack.
        final boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The tag check also prevents a duplicate when a fragment with this tag is present
                // but has no back-stack entry.
                if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) { //fragment not in back stack, create it.
                    FragmentTransaction ft = manager.beginTransaction();
                    if (needAnimation) {
                        if (modelAnimation == 1) {
                            ft.setCustomAnimations(R.anim.slide_left, R.anim.wait_anim, R.anim.wait_anim, R.anim.slide_right);
                        } else if (modelAnimation == 2) {
                            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.fade_out, R.anim.fade_in
                                    , R.anim.slide_out_back_to_left);
                        }
                    }
                    if (isAdd) {
                        ft.add(R.id.content_frame, fragments, backStateName);
                    } else
                        ft.replace(R.id.content_frame, fragments, backStateName);
                    ft.addToBackStack(backStateName);
                    ft.commit();
                    if (arg != null)
                        fragments.setArguments(arg);
                }
            }
        }, 200);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
