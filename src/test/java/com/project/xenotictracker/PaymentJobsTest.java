package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.project.xenotictracker.fragment.DialogLoder;
import com.project.xenotictracker.fragment.FragmentBuyAccount;
import com.project.xenotictracker.fragment.RechargeFragment;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.widget.dialog.BuyAccountDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.TrackerServer;

/** Buying or renewing a subscription, the emergency renewal, the SIM recharge and the payment return. */
@RunWith(AppTestRunner.class)
public class PaymentJobsTest {

    /** Device, price and bank from the server, the summary, Pay hands the payment page to the browser. */
    @Test
    public void buyHandsTheRenewalPaymentPageToTheBrowser() throws Exception {
        MainActivity main = Flow.loginAsDemo();
        String expiry = Tracker.SERVER.expireDate(1);
        View buy = menu(main, R.string.buy, FragmentBuyAccount.class);
        pick(buy, R.id.spinnerDevice, "Peugeot 405");
        prices(buy);
        Flow.click(buy, R.id.send);
        View summary = Flow.fragment(main, BuyAccountDialog.class).getView();
        assertTrue(text(summary, R.id.nameDevice).endsWith("Peugeot 405"));
        assertTrue(text(summary, R.id.txtPrice).contains("1635000 ") && text(summary, R.id.txtPrice).contains(" 9 "));
        assertTrue(text(summary, R.id.codeDevice).endsWith("358899051234561"));
        assertTrue(text(summary, R.id.payateway).endsWith(main.getString(R.string.b_1)));
        Flow.click(summary, R.id.btn_pay);
        String page = get(browsed());
        assertTrue(page.contains("Renewal of device 1 (Peugeot 405), price 1") && page.contains(">1635000<") && page.contains(">UNPAID<"));
        assertEquals(expiry, Tracker.SERVER.expireDate(1));
    }

    /** Buy without a device, emergency renewal of a valid device, and a price other than the first. */
    @Test
    public void buyScreenChecksAndTheChosenPrice() {
        MainActivity main = Flow.loginAsDemo();
        View buy = menu(main, R.string.buy, FragmentBuyAccount.class);
        Flow.click(buy, R.id.send);
        assertEquals(main.getString(R.string.please_specify_the_device), ShadowToast.getTextOfLatestToast());
        pick(buy, R.id.spinnerDevice, "Peugeot 405");
        Flow.click(buy, R.id.btn_renew);
        assertEquals(main.getString(R.string.device_cannot_renewed_emergency), ShadowToast.getTextOfLatestToast());
        Spinner prices = prices(buy);
        prices.performClick(); // the list of the device model's prices opens
        Flow.settle(500);
        assertEquals(2, prices.getCount());
        prices.setSelection(1, false);
        Flow.settle(500);
        Flow.click(buy, R.id.send);
        assertTrue(text(Flow.fragment(main, BuyAccountDialog.class).getView(), R.id.txtPrice).contains("926500 "));
    }

    /** The expired truck is renewed for a few days by the server, and only once a year. */
    @Test
    public void emergencyRenewalOfTheExpiredTruck() throws Exception {
        Map<String, Object> seeded = truck(null);
        try {
            MainActivity main = Flow.loginAsDemo();
            View buy = menu(main, R.string.buy, FragmentBuyAccount.class);
            pick(buy, R.id.spinnerDevice, "Old truck");
            Flow.click(buy, R.id.btn_renew);
            Tracker.waitFor(() -> main.getString(R.string.emergency_extension_was_successful).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(expiry(4).isAfter(ZonedDateTime.now()));
            Flow.click(buy, R.id.btn_renew);
            Tracker.waitFor(() -> main.getString(R.string.emergency_renewal_once_year).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            truck(seeded);
        }
    }

    /**
     * The session ends on the server once the buy screen is up: the failed price list shows the
     * loader again, a failed emergency renewal is not reported as done, and the recharge screen's
     * failed bank list offers retry, then close.
     */
    @Test
    public void failedRepliesOnThePaymentScreens() throws Exception {
        MainActivity main = Flow.loginAsDemo();
        View buy = menu(main, R.string.buy, FragmentBuyAccount.class);
        post("api/logout", "token=" + URLEncoder.encode(PreferenceHandler.getSecure(main), "UTF-8"));
        pick(buy, R.id.spinnerDevice, "Old truck");
        Tracker.waitFor(() -> loader().isShowing() && failed(loader()));
        Flow.click(loader().getWindow().getDecorView(), R.id.loder_close);
        assertFalse(loader().isShowing());
        Flow.click(buy, R.id.btn_renew);
        Tracker.waitFor(() -> main.getString(R.string.emergency_renewal_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(expiry(4).isAfter(ZonedDateTime.now()));

        menu(main, R.string.recharge_sim_card, RechargeFragment.class);
        Dialog loader = loader();
        assertTrue(loader.isShowing() && failed(loader));
        loader.findViewById(R.id.loder_retry).performClick();
        assertFalse(failed(loader));
        Tracker.waitFor(() -> failed(loader));
        Flow.click(loader.getWindow().getDecorView(), R.id.loder_close);
        assertFalse(loader.isShowing());
    }

    /** In the Persian drawer: SIM numbers that are too short or not 09…, then a recharge paid through the browser. */
    @Test
    public void rechargeSimHandsThePaymentPageToTheBrowser() throws Exception {
        MainActivity main = Flow.loginAsDemo();
        View recharge = menu(main, R.string.recharge_sim_card, RechargeFragment.class);
        assertEquals("09121110001", text(recharge, R.id.et_phoneNumber));
        Flow.type(recharge, R.id.et_phoneNumber, "0912");
        Flow.click(recharge, R.id.btn_buy);
        assertEquals(main.getString(R.string.device_phone_number), ShadowToast.getTextOfLatestToast());
        Flow.type(recharge, R.id.et_phoneNumber, "19121110001");
        Flow.click(recharge, R.id.btn_buy);
        assertEquals(main.getString(R.string.phone_number_not_valid), ShadowToast.getTextOfLatestToast());
        Flow.click(recharge, R.id.radio_hamrahaval);
        pick(recharge, R.id.sp_price, "10000 تومان");
        pick(recharge, R.id.sp_deviceName, "Samand X3");
        Flow.click(recharge, R.id.btn_buy);
        String page = get(browsed());
        assertTrue(page.contains("SIM recharge MCI 09351110002") && page.contains(">10000<") && page.contains(">UNPAID<"));
    }

    /** After the screen turned: the recharge screen is made again and still hands its payment page to the browser. */
    @Test
    public void rechargeSimSurvivesATurn() throws Exception {
        MainActivity main = Flow.loginAsDemo();
        menu(main, R.string.recharge_sim_card, RechargeFragment.class);
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.recreate();
        MainActivity turned = (MainActivity) screen.get();
        Tracker.waitFor(() -> ((Spinner) Flow.fragment(turned, RechargeFragment.class).getView().findViewById(R.id.sp_bank)).getCount() > 0);
        Flow.settle(1000);
        Flow.click(Flow.fragment(turned, RechargeFragment.class).getView(), R.id.btn_buy);
        assertTrue(get(browsed()).contains("SIM recharge MTN 09121110001"));
    }

    /** The page's link back opens the main screen, which tells a paid payment only, and a broken link. */
    @Test
    public void paymentReturnShowsTheOutcome() throws Exception {
        MainActivity main = Flow.loginAsDemo();
        View recharge = menu(main, R.string.recharge_sim_card, RechargeFragment.class);
        Flow.click(recharge, R.id.btn_buy);
        String url = browsed();
        ShadowToast.reset();
        back(get(url));
        assertNull(ShadowToast.getTextOfLatestToast());
        Tracker.SERVER.markPaid(url.substring(url.lastIndexOf('/') + 1));
        back(get(url));
        assertEquals(main.getString(R.string.payments_successfully), ShadowToast.getTextOfLatestToast());
        back("href=\"xenotic://payment?status=1000\"");
        assertEquals(main.getString(R.string.payment_failed), ShadowToast.getTextOfLatestToast());
    }

    // ---- the user's way, and what the browser sees --------------------------------------------

    /** Opens the drawer, scrolls to the item and presses it; the screen it shows, once its lists loaded. */
    private static View menu(MainActivity main, int title, Class<? extends androidx.fragment.app.Fragment> screen) {
        Flow.click(main.findViewById(R.id.parent).getRootView(), R.id.toolbar_main_right_icon);
        ListView list = main.drawerList;
        for (int i = 0; i < main.drawerAdapter.getCount(); i++)
            if (main.drawerAdapter.getItem(i).getTitleRes() == title)
                list.setSelection(i);
        Flow.settle(300);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.drawerListItem_title);
            if (row != null && row.getText().toString().equals(main.getString(title)))
                list.getChildAt(i).findViewById(R.id.txtRipple).performClick();
        }
        Flow.settle(1000);
        Tracker.waitFor(() -> Flow.fragment(main, screen) != null && loader() != null && (!loader().isShowing() || failed(loader())));
        return Flow.fragment(main, screen).getView();
    }

    /** The payment screens' loader last shown. */
    private static Dialog loader() {
        Dialog loader = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof DialogLoder)
                loader = d;
        return loader;
    }

    /** The loader shows its failed state: the message and the retry and close buttons. */
    private static boolean failed(Dialog loader) {
        return loader.findViewById(R.id.loder_buttons).getVisibility() == View.VISIBLE
                && loader.getContext().getString(R.string.failed_operation_please_try_again).equals(text(loader.getWindow().getDecorView(), R.id.loder_message));
    }

    /**
     * Chooses the spinner's row showing this text; the spinner tells its listener once laid out
     * (setSelection(int) under Robolectric would tell it twice).
     */
    private static void pick(View root, int spinner, String row) {
        Spinner s = root.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++)
            if (row.equals(String.valueOf(s.getItemAtPosition(i))))
                s.setSelection(i, false);
        Flow.settle(1000);
        assertEquals(row, String.valueOf(s.getSelectedItem()));
    }

    /** The buy screen's price list, once the chosen device's prices arrived. */
    private static Spinner prices(View buy) {
        Spinner prices = buy.findViewById(R.id.sp_namePrice);
        Tracker.waitFor(() -> prices.getCount() > 0);
        Flow.settle(500);
        return prices;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The address the app handed to the browser. */
    private static String browsed() {
        Application app = RuntimeEnvironment.getApplication();
        Tracker.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith(Tracker.SERVER.baseUrl() + "pay/"));
        return intent.getDataString();
    }

    /** The browser follows the page's link back to the app: the activity the system resolves for it opens. */
    private static void back(String page) {
        Matcher m = Pattern.compile("href=\"(xenotic:[^\"]*)\"").matcher(page);
        assertTrue(m.find());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m.group(1).replace("&amp;", "&"))).addCategory(Intent.CATEGORY_BROWSABLE);
        Application app = RuntimeEnvironment.getApplication();
        String activity = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), activity);
        Flow.open(intent.setClassName(app, activity));
    }

    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A request to the server from outside the app (here: the app's session ends). */
    private static void post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Tracker.SERVER.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static ZonedDateTime expiry(int device) {
        return LocalDateTime.parse(Tracker.SERVER.expireDate(device), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .atZone(ZoneId.of("Asia/Tehran"));
    }

    /**
     * The seed's only expired device is the truck; an emergency renewal gives it days of service
     * for the rest of the JVM. Returns its renewal state (null: reads it), or puts a read one back,
     * so that other tests still find it expired.
     */
    private static Map<String, Object> truck(Map<String, Object> restore) throws ReflectiveOperationException {
        Field state = TrackerServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(Tracker.SERVER);
        Field devices = s.getClass().getDeclaredField("devices");
        devices.setAccessible(true);
        synchronized (s) {
            Object truck = ((Map<?, ?>) devices.get(s)).get(4);
            Map<String, Object> values = new java.util.HashMap<>();
            for (String name : new String[] {"expireAt", "lastEmergencyRenew", "updatedAt"}) {
                Field f = truck.getClass().getDeclaredField(name);
                f.setAccessible(true);
                if (restore == null)
                    values.put(name, f.get(truck));
                else
                    f.set(truck, restore.get(name));
            }
            return values;
        }
    }
}
