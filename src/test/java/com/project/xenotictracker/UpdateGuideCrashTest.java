package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.xenotictracker.guide.GuideMessageView;
import com.project.xenotictracker.guide.GuideView;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.widget.dialog.PopupMessageDialogFragment;
import com.project.xenotictracker.widget.dialog.UpdateDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.TrackerServer;

/** The update check, the guided tours and the crash screen. */
@RunWith(AppTestRunner.class)
public class UpdateGuideCrashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A skipped tour is remembered in a static, which outlives a test: back to a new process's. */
    @After
    public void newProcessTours() {
        GuideMessageView.unGuide = false;
    }

    /**
     * With nothing newer the automatic check is silent and the drawer's "Update" says so;
     * a newer version is offered at the next start (a dialog that only its buttons close), by the
     * drawer (closable) and on the live map; "confirm" opens the download, "Google Play" the store.
     */
    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        MainActivity main = (MainActivity) Flow.logIn("09121234567", "demo1234");
        assertNull(Flow.fragment(main, UpdateDialog.class));
        Flow.drawer(main, main.getString(R.string.update));
        assertEquals(main.getString(R.string.update_txt), ShadowToast.getTextOfLatestToast());
        assertNull(Flow.fragment(main, UpdateDialog.class));

        Tracker.SERVER.publishVersion(101, "2.1.50", "New maps", false);
        try {
            main = (MainActivity) Flow.start();
            UpdateDialog automatic = Flow.fragment(main, UpdateDialog.class);
            assertFalse(automatic.isCancelable());
            assertEquals("New maps", ((TextView) automatic.getView().findViewById(R.id.description)).getText().toString());
            Flow.click(automatic.getView(), R.id.confirm);
            Intent download = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(Tracker.SERVER.baseUrl() + "download/xenotic-2.1.50.apk", download.getDataString());
            assertNull(Flow.fragment(main, UpdateDialog.class));

            Flow.drawer(main, main.getString(R.string.update));
            UpdateDialog manual = Flow.fragment(main, UpdateDialog.class);
            assertTrue(manual.isCancelable());
            Flow.click(manual.getView(), R.id.btn_google_play);
            assertEquals("market://details?id=com.project.xenotictracker", shadowOf(app).getNextStartedActivity().getDataString());
            Flow.click(manual.getView(), R.id.parentAll);
            assertNull(Flow.fragment(main, UpdateDialog.class));

            main.findViewById(R.id.l_checkbox).performClick();
            Flow.click(main.findViewById(R.id.directionBtn), R.id.directionBtn);
            Activity map = Flow.next(main);
            assertTrue(map instanceof RoutingActivity);
            assertNotNull(Flow.fragment((RoutingActivity) map, UpdateDialog.class));
        } finally {
            withdrawLatestVersion();
        }
    }

    /**
     * The login screen's tour shows its whole text; a tap goes on to the next step, "skip"
     * ends the tour and marks every step seen. The main screen's tour runs once through all its
     * steps, is not shown again, and the "?" icon replays it.
     */
    @Test
    public void toursShowOnceSkipAndReplay() {
        GuideMessageView.unGuide = false;
        LoginActivity login = (LoginActivity) Flow.start();
        GuideView tour = guide(login);
        assertEquals(login.getString(R.string.guide_login_button_title), title(tour));
        TextView text = (TextView) tour.getmMessageView().getChildAt(1);
        assertTrue(text.getPaint().measureText(text.getText().toString()) <= text.getWidth());
        tap(tour);
        assertEquals(login.getString(R.string.guide_activation_button_title), title(guide(login)));
        guide(login).getmMessageView().getBtn_skip().performClick();
        Flow.settle(1000);
        assertNull(guide(login));
        assertTrue(PreferenceHandler.getGuideFirstPageSignButton(login) && PreferenceHandler.getGuideFirstPageLanguageButton(login));

        MainActivity main = (MainActivity) Flow.logIn(login, "09121234567", "demo1234");
        List<String> steps = new ArrayList<>();
        for (GuideView step = guide(main); step != null && steps.size() < 20; step = guide(main)) {
            steps.add(title(step));
            tap(step);
        }
        assertEquals(main.getString(R.string.guide_notification_title), steps.get(0));
        assertEquals(main.getString(R.string.guide_direction_title), steps.get(steps.size() - 1));
        assertNull(guide(Flow.open(new Intent(main, MainActivity.class))));

        Flow.click(main.findViewById(R.id.tv_guide), R.id.tv_guide);
        assertEquals(main.getString(R.string.guide_notification_title), title(guide(main)));
    }

    /**
     * An uncaught exception is reported to the server, ends the process and opens the crash
     * screen, whose buttons go back to the app or close it.
     */
    @Test
    public void anUncaughtExceptionIsReportedAndOpensTheCrashScreen() {
        Flow.start();
        String mark = "boom-" + System.nanoTime();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(mark));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Map<String, String> report = null;
        for (Map<String, String> r : Tracker.SERVER.crashReports())
            if (r.get("Crash_Details").contains(mark))
                report = r;
        assertEquals("2.1.49", report.get("App_Version"));
        assertEquals("100", report.get("App_Version_Code"));

        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), crash.getComponent().getClassName());
        View dialog = Flow.fragment((ExceptionActivity) Flow.open(crash), PopupMessageDialogFragment.class).getView();
        assertEquals(app.getString(R.string.error_happend1), ((TextView) dialog.findViewById(R.id.popup_description)).getText().toString());
        Flow.click(dialog, R.id.popup_rightButton);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        dialog = Flow.fragment((ExceptionActivity) Flow.open(crash), PopupMessageDialogFragment.class).getView();
        Flow.click(dialog, R.id.popup_leftButton);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** The overlay of the tour step on this screen, or null. */
    private static GuideView guide(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        GuideView found = null;
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof GuideView)
                found = (GuideView) decor.getChildAt(i);
        return found;
    }

    private static String title(GuideView step) {
        return ((TextView) step.getmMessageView().getChildAt(0)).getText().toString();
    }

    /** A tap on the overlay. */
    private static void tap(GuideView step) {
        long now = SystemClock.uptimeMillis();
        step.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        step.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Flow.settle(1000);
    }

    /** The server replacement's state outlives this test: the version published here goes again. */
    private static void withdrawLatestVersion() throws Exception {
        Field field = TrackerServer.class.getDeclaredField("state");
        field.setAccessible(true);
        Object state = field.get(Tracker.SERVER);
        synchronized (state) {
            Field versions = state.getClass().getDeclaredField("versions");
            versions.setAccessible(true);
            List<?> list = (List<?>) versions.get(state);
            list.remove(list.size() - 1);
        }
    }
}
