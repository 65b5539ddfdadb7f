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

    /** A finger's tap at the centre of the view, through the activity's window as a user's touch. */
    static void tap(Activity activity, View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(1000);
    }

    /** The first shown text view under root whose text is the given one; null when none. */
    static TextView shown(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText()))
            return (TextView) root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Logs in through the login screen (splash page "Log in", phone, password, login button) and
     * taps through the main screen's first-run tour; returns the main screen.
     */
    static MainActivity logIn(String phone, String password) {
        LoginActivity login = (LoginActivity) start();
        click(fragment(login, com.project.xenotictracker.fragment.SplashFragment.class).getView(), R.id.login);
        View form = fragment(login, com.project.xenotictracker.fragment.LoginFragment.class).getView();
        type(form, R.id.phone, phone);
        type(form, R.id.password, password);
        click(form, R.id.login);
        Tracker.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) next(login);
        View tour;
        while ((tour = find(main.getWindow().getDecorView(), com.project.xenotictracker.guide.GuideView.class)) != null) {
            tap(main, tour);
            settle(1000);
        }
        return main;
    }

    private static View find(View root, Class<?> type) {
        if (type.isInstance(root))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The phone is online as the app checks it (GeneralHelper.isOnline reads the networks' type
     * names, which Robolectric's network infos lack): its networks get their names, the mobile one
     * being connected.
     */
    static void online() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (android.net.NetworkInfo network : manager.getAllNetworkInfo())
            org.robolectric.util.ReflectionHelpers.setField(network, "mTypeName",
                    network.getType() == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    }

    /**
     * The user leaves the screen for good: pause, stop, destroy (its fragments with it). The app's
     * event buses are static and Robolectric keeps static fields between tests, so a screen left
     * running would still take the next test's events (its tour, its device-menu taps).
     */
    static void close(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        settle(100);
    }
}
