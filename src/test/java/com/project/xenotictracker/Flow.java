package com.project.xenotictracker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's way through the app under Robolectric: start it from the launcher, follow the screens it
 * opens, find a screen's fragments and views, type and press.
 */
final class Flow {

    private Flow() {
    }

    /** Lets posted work and animations run for the given virtual time, and replies arrive. */
    static void settle(int millis) {
        for (int t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity, as a user who allows the permissions the splash asks for starts it. */
    static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the intent's activity and each one it opens in turn; returns the last, settled. */
    static Activity follow(Intent intent) {
        Activity activity = null;
        while (intent != null) {
            activity = open(intent);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return activity;
    }

    /** The next activity the app started, settled; or the given one when none was started. */
    static Activity next(Activity current) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? current : follow(intent);
    }

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle(6000);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The added fragment of this type, searched through the child fragments too; null when none. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded())
                return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null)
                return inner;
        }
        return null;
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle(1000);
    }

    /** The main screen, after the demo user logged in through the splash page and the login form. */
    static MainActivity login() {
        return login((LoginActivity) start());
    }

    /** The same from an open login screen (its splash page showing). */
    static MainActivity login(LoginActivity login) {
        click(fragment(login, com.project.xenotictracker.fragment.SplashFragment.class).getView(), R.id.login);
        View form = fragment(login, com.project.xenotictracker.fragment.LoginFragment.class).getView();
        type(form, R.id.phone, "09121234567");
        type(form, R.id.password, "demo1234");
        click(form, R.id.login);
        Tracker.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (MainActivity) next(login);
    }
}
