/*
 * Drives the app's Firebase messaging service under Robolectric with hand-built RemoteMessages,
 * then checks which notification it posts and which screen that notification's tap opens. push
 * builds a message with a notification payload plus one id entry. receive runs a freshly created
 * service on it and returns the first notification the shadow NotificationManager holds, and Flow
 * follows the intent saved in the content PendingIntent into the next activity. Alarms are first
 * added on Tracker.SERVER so the id in the push resolves to a stored record. Four of the five
 * tests log in first, and the one that does not checks that a logged-out notification gets no tap
 * action.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.project.xenotictracker.firebase.MyFirebaseMessagingService;
import com.project.xenotictracker.fragment.AddTicketFragment;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.widget.dialog.DialogMap;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A push handed to the app as Firebase hands it, the notification it posts and what its tap opens. */
@RunWith(AppTestRunner.class)
public class PushJobsTest {

    /** An alarm push's tap shows that alarm on the map the user chose; each push replaces the last. */
    @Test
    public void alarmPushTapOpensThatAlarmOnTheChosenMap() {
        MainActivity main = Flow.loginAsDemo();
        // Taps the toolbar's right icon, which brings up the drawer list that the loop below
        // scans.
        Flow.click(main.getWindow().getDecorView(), R.id.toolbar_main_right_icon);
        // Rows are matched by the localized maps label rather than by position, so the order of
        // drawer entries does not matter.
        for (View row : rows(main.drawerList))
            if (main.getString(R.string.maps).contentEquals(((TextView) row.findViewById(R.id.drawerListItem_title)).getText()))
                Flow.click(row, R.id.txtRipple);
        // Choosing Neshan in the map dialog is what makes the alarm tap below open
        // NotificationDetailNeshan instead of the Google map screen.
        View dialog = Flow.fragment(main, DialogMap.class).getView();
        Flow.click(dialog, R.id.neshan);
        Flow.click(dialog, R.id.send);

        // Two alarms are pushed in turn, and receive returns only the first notification present,
        // so reading "Low battery" from it shows that the second post replaced the first.
        receive(push("alarmId", String.valueOf(Tracker.SERVER.addAlarm(1, "02")), "Peugeot 405", "Power cut"));
        Notification shown = receive(push("alarmId", String.valueOf(Tracker.SERVER.addAlarm(1, "0E")), "Peugeot 405", "Low battery"));
        assertEquals("Low battery", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent gives the Intent wrapped by the content PendingIntent, and Flow.follow
        // starts it and returns the activity it opened.
        NotificationDetailNeshan detail = (NotificationDetailNeshan) Flow.follow(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("هشدار کمبود باتری", text(detail, R.id.title));
        // The Neshan map shows exactly one marker, the alarm's own.
        assertEquals(1, detail.mapView.getMarkers().size());
        // Back from the detail screen must lead to MainActivity, which is checked through the next
        // started activity.
        detail.onBackPressed();
        assertTrue(Flow.next(detail) instanceof MainActivity);
    }

    /** A news push's tap shows that news item; a ticket push's tap opens the ticket in the main screen. */
    @Test
    public void newsAndTicketPushTapsOpenTheirItem() {
        Flow.loginAsDemo();
        Notification news = receive(push("newsId", "2", "Service window", "The service will be updated on Friday."));
        // A news notification's tap opens an activity that shows the item's subject and text in
        // its news fields.
        Activity item = Flow.follow(shadowOf(news.contentIntent).getSavedIntent());
        assertEquals("Service window", text(item, R.id.news_subject));
        assertEquals("The service will be updated on Friday.", text(item, R.id.news_text));

        Notification ticket = receive(push("ticket", "1", "Device 3 is offline", "Support answered your ticket"));
        // A ticket tap opens MainActivity itself, which must then host AddTicketFragment with the
        // ticket's title in its name field and a non-empty message list.
        MainActivity main = (MainActivity) Flow.follow(shadowOf(ticket.contentIntent).getSavedIntent());
        View screen = Flow.fragment(main, AddTicketFragment.class).getView();
        assertEquals("Device 3 is offline", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertTrue(((RecyclerView) screen.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
    }

    /** Opened from a notification Firebase put in the tray, the splash and the main screen open the alarm or the news item. */
    @Test
    public void trayTapOpensTheItemThroughSplashAndMain() {
        Application app = RuntimeEnvironment.getApplication();
        Flow.loginAsDemo();
        // No push is received here; a launcher intent carrying the alarmId extra starts the app
        // the way a tray notification does, and following it passes through the splash and main
        // screens to the detail activity.
        Intent alarm = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // addAlarm returns the new alarm's id, which is put as a string because push data values
        // are strings.
        alarm.putExtra("alarmId", String.valueOf(Tracker.SERVER.addAlarm(2, "03")));
        NotificationDetail detail = (NotificationDetail) Flow.follow(alarm);
        assertEquals("هشدار لرزش", text(detail, R.id.title));

        Intent news = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        news.putExtra("newsId", "3");
        Activity item = Flow.follow(news);
        assertTrue(item instanceof FragmentDetailNotification);
        assertEquals("تخفیف تمدید سالانه", text(item, R.id.news_subject));
    }

    /** A data-only push shows nothing; logged out, the tap opens nothing; without the permission nothing is posted. */
    @Test
    public void pushesThatShowOrOpenNothing() {
        // The permission is granted first, so when nothing is posted below the cause is the
        // missing payload and not a denied permission.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Built without the gcm.n.* entries, the message has no notification payload, so the
        // service must post nothing and leave the badge flag false.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("xenotic").addData("alarmId", "1").build());
        assertTrue(notifications().isEmpty());
        assertFalse(PreferenceHandler.getBageNotification(app));

        // No login has happened in this test, so the news notification is posted with no content
        // intent, yet the badge flag is still set.
        Notification loggedOut = receive(push("newsId", "1", "Xenotic 2.1 is out", "Safe zones can now alert you by SMS."));
        assertNull(loggedOut.contentIntent);
        assertTrue(PreferenceHandler.getBageNotification(app));

        // The tray is cleared because receive returns the first notification present, and a
        // leftover one would hide the null expected once the permission is denied.
        app.getSystemService(NotificationManager.class).cancelAll();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(receive(push("newsId", "1", "Xenotic 2.1 is out", "Safe zones can now alert you by SMS.")));
    }

    /** On Android 11, which has no notification permission: an alarm push is posted and its tap opens the alarm. */
    @Test
    public void onAndroid11AnAlarmPushIsPostedAndItsTapOpensIt() {
        Flow.loginAsDemo();
        // The permission is denied, yet on the older release the service still posts, since
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // SDK_INT is a static final field that is patched through reflection, and the saved level
        // is restored in finally so later tests in the same process see the real value.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        Notification shown;
        try {
            shown = receive(push("alarmId", String.valueOf(Tracker.SERVER.addAlarm(2, "03")), "Samand X3", "Vibration"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNotNull(shown);
        NotificationDetail detail = (NotificationDetail) Flow.follow(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("هشدار لرزش", text(detail, R.id.title));
    }

    // ---- Firebase's side ------------------------------------------------------------------

    /** A message with a notification payload (title, body) and one data entry, as Firebase builds it. */
    private static RemoteMessage push(String key, String id, String title, String body) {
        // The gcm.n.e flag, title and body are the keys RemoteMessage reads its notification
        // payload from, and the key/id pair is the data entry that the app routes on.
        return new RemoteMessage.Builder("xenotic").addData("gcm.n.e", "1").addData("gcm.n.title", title)
                .addData("gcm.n.body", body).addData(key, id).build();
    }

    /** Hands the message to the app's messaging service; returns the notification then shown, or null. */
    private static Notification receive(RemoteMessage message) {
        // A new service instance is built through Robolectric for each message, so its onCreate
        // runs before onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        List<Notification> posted = notifications();
        // When several notifications are present, only the first is returned and the rest are
        // ignored.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static List<Notification> notifications() {
        // Returns everything the shadow NotificationManager currently holds, including
        // notifications from earlier receive calls in the same test.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static List<View> rows(ViewGroup list) {
        List<View> rows = new java.util.ArrayList<>();
        // Only children that contain a drawer title view count as rows, so other views in the
        // drawer list are skipped.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.drawerListItem_title) != null)
                rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(Activity screen, int id) {
        // The cast is not checked, so the id must name a TextView in the activity's hierarchy.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
