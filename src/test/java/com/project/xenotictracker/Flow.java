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

    /**
     * Names the phone's networks as Android does (Robolectric's carry no type name, which
     * GeneralHelper.isOnline reads): mobile data, connected as Robolectric has it, and Wi-Fi.
     */
    static void online() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (android.net.NetworkInfo info : manager.getAllNetworkInfo())
            org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    }

    /** A finger's tap on the middle of the view, through its window (for views that act on touch). */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(1000);
    }

    /** Taps each guided-tour overlay away, as a user going through the tour does. */
    static void dismissGuides(Activity activity) {
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        for (int taps = 0; taps < 30; taps++) {
            View guide = null;
            for (int i = 0; i < decor.getChildCount(); i++)
                if (decor.getChildAt(i) instanceof com.project.xenotictracker.guide.GuideView)
                    guide = decor.getChildAt(i);
            if (guide == null)
                return;
            tap(guide);
        }
    }

    /** The view with this id showing this text, or null. */
    static View withText(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) root).getChildAt(i), id, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * From the launcher through the login screen, as the demo user, to the main screen (online;
     * its first-run tour tapped through).
     */
    static MainActivity loginToMain() {
        // A new process's event buses: Robolectric keeps static fields, and so earlier tests'
        // screens, still subscribed, would answer this test's events.
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.project.xenotictracker.event.EventBus.class, "mInstance", null);
        online();
        LoginActivity login = (LoginActivity) start();
        click(fragment(login, com.project.xenotictracker.fragment.SplashFragment.class).getView(), R.id.login);
        View form = fragment(login, com.project.xenotictracker.fragment.LoginFragment.class).getView();
        type(form, R.id.phone, "09121234567");
        type(form, R.id.password, "demo1234");
        click(form, R.id.login);
        Tracker.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) next(login);
        dismissGuides(main);
        return main;
    }

    /** Lets time pass on the main looper until the condition holds (replies arriving); fails after ten seconds. */
    static void until(java.util.function.BooleanSupplier condition) {
        Tracker.waitFor(() -> {
            settle(100);
            return condition.getAsBoolean();
        });
    }
}
