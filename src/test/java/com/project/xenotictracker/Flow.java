package com.project.xenotictracker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.project.xenotictracker.fragment.LoginFragment;
import com.project.xenotictracker.fragment.SplashFragment;
import com.project.xenotictracker.model.GtcTracker;
import com.project.xenotictracker.webservice.ServiceHelper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A user's way through the app under Robolectric: start it from the launcher, follow the screens it
 * opens, find a screen's fragments and views, type and press.
 */
final class Flow {

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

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
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            OPENED.add(controller);
            settle(6000);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends every screen the test opened, as leaving the app does, so that their timers stop before
     * the next test (AppTestRunner calls it after each test).
     */
    static void closeAll() {
        for (ActivityController<? extends Activity> controller : OPENED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        OPENED.clear();
        // A new process's event buses, and no Glide yet, for the next test: Robolectric keeps
        // static fields, screens still subscribed would answer its events, and the app sets Glide
        // up once per process.
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.project.xenotictracker.event.EventBus.class, "mInstance", null);
        org.robolectric.util.ReflectionHelpers.callStaticMethod(com.bumptech.glide.Glide.class, "tearDown");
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

    /** The phone on a connected network as the app's online check reads it (Robolectric's networks carry no type name). */
    static void online() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo network : manager.getAllNetworkInfo())
            org.robolectric.util.ReflectionHelpers.setField(network, "mTypeName",
                    network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    }

    /** The app's next calls to the server fail as on a dropped connection, or reach it again. */
    static void serverReachable(boolean reachable) {
        System.setProperty("tracker.base_url", reachable ? Tracker.SERVER.baseUrl() : "http://127.0.0.1:1/");
        org.robolectric.util.ReflectionHelpers.setStaticField(ServiceHelper.class, "instance", null);
    }

    /**
     * A first-run user, online, logs in as the demo user through the real login screen (splash
     * "Log in", phone, password, login button) and taps through the main screen's first-run tour;
     * returns the MainActivity.
     */
    static MainActivity loginAsDemo() {
        online();
        MainActivity main = (MainActivity) logIn("09121234567", "demo1234");
        dismissGuides(main);
        return main;
    }

    /** Logs in through the login screen (first page "Log in", phone, password, the button); returns the screen it opens. */
    static Activity logIn(String phone, String password) {
        return logIn((LoginActivity) start(), phone, password);
    }

    /** The same from this login screen. */
    static Activity logIn(LoginActivity login, String phone, String password) {
        click(fragment(login, SplashFragment.class).getView(), R.id.login);
        return enter(login, phone, password);
    }

    /** The login page's fields filled and sent; the screen it opens. */
    static Activity enter(LoginActivity login, String phone, String password) {
        View page = fragment(login, LoginFragment.class).getView();
        type(page, R.id.phone, phone);
        type(page, R.id.password, password);
        click(page, R.id.login);
        Tracker.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(login);
    }

    /** A phone number no user has yet. */
    static String newPhone() {
        return String.format(Locale.ROOT, "0939%07d", ThreadLocalRandom.current().nextInt(10_000_000));
    }

    /** A new, activated user of the server replacement with this password; returns its phone. */
    static String newUser(String password) {
        String phone = newPhone();
        GtcTracker cipher = new GtcTracker();
        try {
            ServiceHelper.getInstance().register(cipher.encrypt(phone), cipher.encrypt(password), "", "Test", "push",
                    "User", "android", "en").execute();
            String code = Tracker.SERVER.lastSms(phone).replaceAll("\\D", "");
            if (ServiceHelper.getInstance().activeUser(code).execute().code() != 200)
                throw new AssertionError("activation refused");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return phone;
    }

    /** Opens the main screen's drawer and presses the item with this title. */
    static void drawer(Activity main, String title) {
        click(main.findViewById(R.id.toolbar_main_right_icon), R.id.toolbar_main_right_icon);
        ListView list = main.findViewById(R.id.listview_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.drawerListItem_title);
            if (text != null && text.getText().toString().equals(title)) {
                click(row, R.id.txtRipple);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** A finger's tap (down, up) on the middle of the view, through its window (for views that act on touch). */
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

    /** Lets time pass on the main looper until the condition holds (replies arriving); fails after ten seconds. */
    static void until(java.util.function.BooleanSupplier condition) {
        Tracker.waitFor(() -> {
            settle(100);
            return condition.getAsBoolean();
        });
    }
}
