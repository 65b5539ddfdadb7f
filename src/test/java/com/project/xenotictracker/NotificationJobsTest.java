package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.project.xenotictracker.fragment.FragmentMoreNotification;
import com.project.xenotictracker.fragment.ListMessageFragment;
import com.project.xenotictracker.fragment.ListNewsFragment;
import com.project.xenotictracker.fragment.NotificationFragment;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Alarm messages by device, all alarms of one device, one alarm on the map, the news. */
@RunWith(AppTestRunner.class)
public class NotificationJobsTest {

    /** The bell lists each device's newest alarms under its name, as the server has them, and stores them. */
    @Test
    public void bellListsTheAlarmsOfEachDeviceAndStoresThem() {
        int raised = Tracker.SERVER.addAlarm(2, "01");
        MainActivity main = Flow.loginAsDemo();
        RecyclerView list = openMessages(main);

        assertEquals("هشدار اضطراری", text(row(list, header(list, "Samand X3") + 1), R.id.title));
        assertEquals(Integer.valueOf(2), stored(main, raised).getDeviceId());
        assertEquals(Integer.valueOf(raised), DeviceInformation.getDeviceWithId(main, 2).getLastAlarmId());
        // "Show all" only where the server holds more alarms than are listed under the header.
        int count = list.getAdapter().getItemCount();
        for (int p = 0, listed; p < count; p += listed + 1) {
            View header = row(list, p);
            for (listed = 0; p + 1 + listed < count && row(list, p + 1 + listed).findViewById(R.id.header) == null; listed++)
                ;
            boolean more = Integer.parseInt(text(header, R.id.tv_total_message)) > listed;
            assertEquals(more ? View.VISIBLE : View.GONE, header.findViewById(R.id.header_more).getVisibility());
        }
    }

    /** "show all" appears when the server holds more alarms than the list shows, and pages through every one. */
    @Test
    public void showAllPagesThroughEveryAlarmOfTheDevice() {
        for (int i = 0; i < 11; i++)
            Tracker.SERVER.addAlarm(1, "09");
        MainActivity main = Flow.loginAsDemo();
        RecyclerView list = openMessages(main);

        int header = header(list, "Peugeot 405");
        View headerRow = row(list, header);
        int total = Integer.parseInt(text(headerRow, R.id.tv_total_message));
        assertEquals(View.VISIBLE, headerRow.findViewById(R.id.header_more).getVisibility());
        Flow.click(headerRow, R.id.header_more);

        FragmentMoreNotification more = Flow.fragment(main, FragmentMoreNotification.class);
        assertEquals("Peugeot 405", text(more.getView(), R.id.tv_label));
        RecyclerView all = more.getView().findViewById(R.id.list);
        for (int page = 0; page <= total / 10; page++) {
            all.scrollToPosition(all.getAdapter().getItemCount() - 1);
            Flow.settle(1000);
        }
        assertEquals(total, all.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.no_more__messages), ShadowToast.getTextOfLatestToast());
    }

    /** With a dropped connection: a page lost to the network is asked for again on the next scroll. */
    @Test
    public void showAllAsksAgainForAPageLostToTheNetwork() {
        for (int i = 0; i < 11; i++)
            Tracker.SERVER.addAlarm(3, "0E");
        MainActivity main = Flow.loginAsDemo();
        RecyclerView list = openMessages(main);
        Flow.click(row(list, header(list, "Honda motorcycle")), R.id.header_more);
        RecyclerView all = Flow.fragment(main, FragmentMoreNotification.class).getView().findViewById(R.id.list);
        int firstPage = all.getAdapter().getItemCount();

        Flow.serverReachable(false);
        try {
            all.scrollToPosition(firstPage - 1);
            Flow.until(() -> main.getString(R.string.check_internet).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Flow.serverReachable(true);
        }
        all.scrollToPosition(0);
        Flow.settle(300);
        all.scrollToPosition(firstPage - 1);
        Flow.until(() -> all.getAdapter().getItemCount() > firstPage);
    }

    /** An alarm of the list opens on the Google map at its place, named by its kind and device. */
    @Test
    public void anAlarmOfTheListOpensOnTheMap() {
        int raised = Tracker.SERVER.addAlarm(2, "06");
        MainActivity main = Flow.loginAsDemo();
        RecyclerView list = openMessages(main);
        View first = row(list, header(list, "Samand X3") + 1);
        first.performClick();

        NotificationDetail detail = (NotificationDetail) Flow.next(main);
        Alarm shown = stored(main, raised);
        com.google.android.gms.maps.model.LatLng at = detail.mGoogleMap.getMarkers().get(0).getPosition();
        assertEquals(Double.parseDouble(shown.getLatitude()), at.latitude, 1e-9);
        assertEquals(Double.parseDouble(shown.getLongitude()), at.longitude, 1e-9);
        assertEquals("هشدار سرعت غیرمجاز", text(detail.getWindow().getDecorView(), R.id.title));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.blog).contains("Samand X3"));
    }

    /** In Chinese: the alarm's message is a Chinese sentence, not the Persian one. */
    @Test
    public void anAlarmOpensWithAChineseMessageInChinese() {
        Tracker.SERVER.addAlarm(2, "06");
        MainActivity main = Flow.loginAsDemo();
        PreferenceHandler.setDefaultLanguage(main, "zh");
        try {
            RecyclerView list = openMessages(main);
            row(list, header(list, "Samand X3") + 1).performClick();
            NotificationDetail detail = (NotificationDetail) Flow.next(main);
            assertTrue(text(detail.getWindow().getDecorView(), R.id.blog).startsWith("您已收到设备 "));
        } finally {
            PreferenceHandler.setDefaultLanguage(main, "fa");
        }
    }

    /** The drawer's messages item, red after a push, is no longer red once the messages are opened from it. */
    @Test
    public void openingMessagesFromTheDrawerClearsTheRedItem() {
        PreferenceHandler.setBageNotification(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Flow.loginAsDemo();
        Flow.drawer(main, main.getString(R.string.notif));
        Flow.settle(1000);
        for (int i = 0; i < main.drawerList.getAdapter().getCount(); i++) {
            View row = main.drawerList.getAdapter().getView(i, null, main.drawerList);
            TextView title = row.findViewById(R.id.drawerListItem_title);
            if (title != null && main.getString(R.string.notif).contentEquals(title.getText()))
                assertNotEquals(Color.parseColor("#ff004d"), ((TextView) row.findViewById(R.id.drawerListItem_icon)).getCurrentTextColor());
        }
    }

    /** The news tab (Persian) lists the server's news, stores them, and opens one. */
    @Test
    public void newsTabStoresTheNewsAndOpensOne() {
        MainActivity main = Flow.loginAsDemo();
        openMessages(main);
        SmartTabLayout tabs = Flow.fragment(main, NotificationFragment.class).getView().findViewById(R.id.tabIndicator);
        assertEquals(main.getString(R.string.news), ((TextView) tabs.getTabAt(1)).getText().toString());
        tabs.getTabAt(1).performClick();
        Flow.settle(1000);
        ListNewsFragment news = Flow.fragment(main, ListNewsFragment.class);
        RecyclerView list = news.getView().findViewById(R.id.recyclerview);
        View first = row(list, 0);
        String subject = text(first, R.id.title);
        assertEquals("Xenotic 2.1 is out", subject);
        assertEquals(list.getAdapter().getItemCount(), News.getAll(main).size());
        assertEquals(3, PreferenceHandler.getLastNewsId(main));
        first.findViewById(R.id.parent).performClick();
        FragmentDetailNotification detail = (FragmentDetailNotification) Flow.next(main);
        assertEquals(subject, text(detail.getWindow().getDecorView(), R.id.news_subject));
    }

    // ---- the user's ways through the lists --------------------------------------------------

    /** The toolbar bell, then the messages tab's list once the server's reply arrived. */
    private static RecyclerView openMessages(MainActivity main) {
        Flow.click(main.getWindow().getDecorView(), R.id.toolbar_main_left_icon);
        Flow.settle(2000);
        ListMessageFragment messages = Flow.fragment(main, ListMessageFragment.class);
        RecyclerView list = messages.getView().findViewById(R.id.recyclerview);
        Tracker.waitFor(() -> list.getAdapter() != null);
        Flow.settle(500);
        return list;
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Flow.settle(300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the section header that names this device. */
    private static int header(RecyclerView list, String device) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            TextView name = row(list, p).findViewById(R.id.header);
            if (name != null && device.contentEquals(name.getText()))
                return p;
        }
        throw new AssertionError("no header " + device);
    }

    /** The stored alarm of this server id. */
    private static Alarm stored(MainActivity main, int id) {
        for (Alarm a : Alarm.getAll(main))
            if (a.getId().equals(String.valueOf(id)))
                return a;
        throw new AssertionError("alarm " + id + " not stored");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
