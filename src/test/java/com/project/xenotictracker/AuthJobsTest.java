/*
 * Drives whole account journeys through the real screens: starting the app, logging in,
 * registering and activating by texted code, resetting a forgotten password, logging out and
 * changing language before login. Each test builds its state through the Flow helpers, which start
 * activities, type, click and let the main looper run, and reads results back from
 * PreferenceHandler, the stored models and Tracker.SERVER, which records the texts it sends. The
 * pager page numbers the tests wait on are 1 for registering, 2 for logging in, 3 for the
 * forgotten password and 4 for activation. The static helpers chooseLanguage and register are
 * shared with the rules tests.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.project.xenotictracker.fragment.ForgotPasswordFragment;
import com.project.xenotictracker.fragment.GetActiveCodeFragment;
import com.project.xenotictracker.fragment.LoginFragment;
import com.project.xenotictracker.fragment.RegisterFragment;
import com.project.xenotictracker.fragment.SelectLanguageFragment;
import com.project.xenotictracker.fragment.SplashFragment;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.SmoothCheckBox;
import com.project.xenotictracker.widget.dialog.PopupMessageDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Start, log in, register, activate, forgot password, log out, language before login. */
@RunWith(AppTestRunner.class)
public class AuthJobsTest {

    /**
     * The demo account's phone; every test that logs in with it pairs it with "demo1234", and
     * other tests use it as a number the server already knows.
     */
    static final String DEMO = "09121234567";

    /** With a device chosen, reopening the app logs in again and lands on that device's live map. */
    @Test
    public void reopeningTheAppResumesTheSessionOnTheLiveMap() {
        Activity main = Flow.logIn(DEMO, "demo1234");
        // Ticks the first enabled, shown SmoothCheckBox under the content view, which selects one
        // device so that the reopened app has a device to resume on.
        firstEnabled(main.findViewById(android.R.id.content), SmoothCheckBox.class).performClick();
        // Gives the selection time to be stored before the app is restarted.
        Flow.settle(500);
        // The token is read before restarting so that the relogin on start can be shown to replace
        // it.
        String token = PreferenceHandler.getSecure(main);

        Activity again = Flow.start();
        assertTrue(again instanceof RoutingActivity);
        assertNotEquals(token, PreferenceHandler.getSecure(again));
        // Exactly the one ticked device must still be selected after the restart.
        assertEquals(1, DeviceInformation.getAllSelectedDevice(again).size());
    }

    /** The demo user logs in and the main screen lists their devices. */
    @Test
    public void logInOpensTheMainScreenWithTheUsersDevices() {
        Activity main = Flow.logIn(DEMO, "demo1234");
        assertTrue(main instanceof MainActivity);
        // The demo account has devices 1 to 4; id 5 is checked next to prove the list stops there.
        for (int id = 1; id <= 4; id++)
            assertNotNull(DeviceInformation.getDeviceWithId(main, id));
        assertNull(DeviceInformation.getDeviceWithId(main, 5));
        assertEquals("Demo", UserInfoModel.getAll(main).get(0).getFirstName());
    }

    /** The form reaches the server, which texts a code; the activation page waits for it. */
    @Test
    public void registeringOpensTheActivationPage() {
        String phone = Flow.newPhone();
        LoginActivity login = (LoginActivity) Flow.start();
        View code = register(login, phone, "reza@mail.example", "secret77");
        // Tracker.SERVER.lastSms returns the newest text sent to a phone, so this proves the form
        // reached the server.
        assertTrue(Tracker.SERVER.lastSms(phone).startsWith("Xenotic activation code"));
        // On the activation page the code field is shown and the phone field hidden, because the
        // phone is already known from the form.
        assertEquals(View.VISIBLE, code.findViewById(R.id.cod).getVisibility());
        assertEquals(View.GONE, code.findViewById(R.id.et_phone_number).getVisibility());
    }

    /** Back in the app after registering, the SMS fills the code in and the account opens. */
    @Test
    public void theTextedCodeActivatesTheAccount() {
        String phone = Flow.newPhone();
        register((LoginActivity) Flow.start(), phone, "reza@mail.example", "secret77");

        // Restarting after a registration that was never activated must land straight on the
        // activation page, which is pager item 4.
        LoginActivity again = (LoginActivity) Flow.start();
        assertEquals(4, again.pager.getCurrentItem());
        View code = Flow.fragment(again, GetActiveCodeFragment.class).getView();
        String text = Tracker.SERVER.lastSms(phone);
        // The text is delivered as a broadcast, as the SMS Retriever would deliver it, and the
        // page has to pick the code out of it by itself.
        sms(text);
        // The expected code is the text after the last space; for a text ending in " 482913" that
        // is "482913".
        assertEquals(text.substring(text.lastIndexOf(' ') + 1), ((TextView) code.findViewById(R.id.cod)).getText().toString());
        Flow.click(code, R.id.btn_sendNumber);
        // Login is asynchronous, so the test waits on the stored login flag before it asks which
        // activity follows.
        Tracker.waitFor(() -> PreferenceHandler.getIsLogin(again));

        Activity main = Flow.next(again);
        assertTrue(main instanceof MainActivity);
        assertEquals("reza@mail.example", UserInfoModel.getAll(main).get(0).getEmail());
    }

    /** A tracker that has sent no position yet is kept at login, on the main screen and on reopening. */
    @Test
    public void aDeviceWithoutAPositionIsKeptAtLoginAndOnReopening() {
        String phone = Flow.newUser("secret77");
        // The device is added on the server before logging in and is given no position.
        int id = Tracker.SERVER.addDevice(phone, "New tracker");
        Activity main = Flow.logIn(phone, "secret77");
        assertTrue(main instanceof MainActivity);
        assertEquals("New tracker", DeviceInformation.getDeviceWithId(main, id).getDeviceName());

        // Restarting relogs in from the stored session; the device must come back through that
        // path too.
        Activity again = Flow.start();
        assertTrue(again instanceof MainActivity);
        assertEquals("32.4279", DeviceInformation.getDeviceWithId(again, id).getLat());
    }

    /** The same of an account being activated: the tracker is there once the texted code is entered. */
    @Test
    public void aDeviceWithoutAPositionIsThereOnceTheCodeIsEntered() {
        String phone = Flow.newPhone();
        LoginActivity login = (LoginActivity) Flow.start();
        View code = register(login, phone, "reza@mail.example", "secret77");
        // Here the device is added after registering but before the code is entered, so it has to
        // be fetched during activation.
        int id = Tracker.SERVER.addDevice(phone, "New tracker");
        // Stripping every non-digit leaves only the code, which holds only while the code is the
        // text's sole run of digits; "code 123456" becomes "123456".
        Flow.type(code, R.id.cod, Tracker.SERVER.lastSms(phone).replaceAll("\\D", ""));
        Flow.click(code, R.id.btn_sendNumber);
        Tracker.waitFor(() -> PreferenceHandler.getIsLogin(login));
        assertNotNull(DeviceInformation.getDeviceWithId(Flow.next(login), id));
    }

    /** The new password comes by SMS and opens the account. */
    @Test
    public void forgottenPasswordIsReplacedBySms() throws Exception {
        String phone = Flow.newUser("oldpass1");
        LoginActivity login = (LoginActivity) Flow.start();
        Flow.click(Flow.fragment(login, SplashFragment.class).getView(), R.id.login);
        Flow.click(Flow.fragment(login, LoginFragment.class).getView(), R.id.forgot);
        assertEquals(3, login.pager.getCurrentItem());
        View page = Flow.fragment(login, ForgotPasswordFragment.class).getView();
        Flow.type(page, R.id.mobile, phone);
        Flow.click(page, R.id.submit);
        // A successful reset moves the pager back to the login page, item 2.
        Tracker.waitFor(() -> login.pager.getCurrentItem() == 2);

        String sms = Tracker.SERVER.lastSms(phone);
        assertTrue(sms.startsWith("Xenotic new password"));
        // The new password is the last word of the text and must log in at once.
        assertTrue(Flow.enter(login, phone, sms.substring(sms.lastIndexOf(' ') + 1)) instanceof MainActivity);
    }

    /** Drawer, Log out, confirm: the session is gone here and on the server. */
    @Test
    public void loggingOutEndsTheSession() throws Exception {
        Activity main = Flow.logIn(DEMO, "demo1234");
        String token = PreferenceHandler.getSecure(main);
        ListView drawer = main.findViewById(R.id.listview_drawer);
        // The drawer only lays out rows that are on screen, and row searches laid-out children
        // only, so the list is scrolled to its last entry, where Log out sits.
        drawer.setSelection(drawer.getCount() - 1);
        Flow.settle(100);
        // The click goes to the row's txtRipple child, which carries the handler.
        row(drawer, main.getString(R.string.log_out)).findViewById(R.id.txtRipple).performClick();
        Flow.settle(1000);
        // The left button of the confirmation popup confirms the logout.
        Flow.click(Flow.fragment((MainActivity) main, PopupMessageDialogFragment.class).getView(), R.id.popup_leftButton);
        Tracker.waitFor(() -> !PreferenceHandler.getIsLogin(main));

        assertTrue(Flow.next(main) instanceof LoginActivity);
        assertTrue(DeviceInformation.getAll(main).isEmpty());
        assertTrue(UserInfoModel.getAll(main).isEmpty());
        // The token saved before logging out must now get 401 from the server, which proves the
        // session ended there and not only on the phone.
        assertEquals(401, ServiceHelper.getInstance().getDevice(1, token).execute().code());
    }

    /** English, confirmed, restarts the login screen in English; Persian after it, in Persian. */
    @Test
    public void languageChosenBeforeLoginRestartsTheScreen() {
        // The stored language is app-wide, so it is saved here and put back in finally to keep
        // later tests from starting in another language.
        String before = PreferenceHandler.getDefaultLanguage(RuntimeEnvironment.getApplication());
        try {
            LoginActivity login = (LoginActivity) Flow.start();
            // chooseLanguage returns the restarted screen; the second choice has to use it because
            // the first screen is replaced.
            login = chooseLanguage(login, R.id.rlative1, "en", "Language", "Log in");
            chooseLanguage(login, R.id.rlative3, "fa", "زبان", "ورود");
        } finally {
            PreferenceHandler.setDefaultLanguage(RuntimeEnvironment.getApplication(), before);
        }
    }

    /** After the screen turned on the language page: the page is made again, and English, confirmed, still restarts the login screen in English. */
    @Test
    public void languagePageBeforeLoginSurvivesATurn() {
        String before = PreferenceHandler.getDefaultLanguage(RuntimeEnvironment.getApplication());
        try {
            LoginActivity login = (LoginActivity) Flow.start();
            Flow.click(Flow.fragment(login, SplashFragment.class).getView(), R.id.gotoLang);
            // Robolectric keeps the activity's controller in the shadow's private "controller"
            // field, and recreate on it stands in for a rotation.
            ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(login), "controller");
            screen.recreate();
            Flow.settle(1000);
            // After recreate, get returns the new activity instance; the old reference must not be
            // used again.
            LoginActivity turned = (LoginActivity) screen.get();
            Flow.click(Flow.fragment(turned, SelectLanguageFragment.class).getView(), R.id.rlative1);
            Flow.click(Flow.fragment(turned, PopupMessageDialogFragment.class).getView(), R.id.popup_leftButton);
            Flow.settle(1000);
            Activity restarted = Flow.next(turned);
            assertTrue(restarted instanceof LoginActivity && restarted != turned);
            assertEquals("Log in", ((TextView) restarted.findViewById(R.id.login)).getText().toString());
        } finally {
            PreferenceHandler.setDefaultLanguage(RuntimeEnvironment.getApplication(), before);
        }
    }

    /** The splash's language page, this row confirmed; the restarted login screen shows its buttons (the code's and the layout's) in that language. */
    static LoginActivity chooseLanguage(LoginActivity login, int row, String language, String button, String loginButton) {
        // rlative1 picks "en" and rlative3 picks "fa"; the popup's left button confirms the
        // choice, and the settle lets the restart happen.
        Flow.click(Flow.fragment(login, SplashFragment.class).getView(), R.id.gotoLang);
        Flow.click(Flow.fragment(login, SelectLanguageFragment.class).getView(), row);
        Flow.click(Flow.fragment(login, PopupMessageDialogFragment.class).getView(), R.id.popup_leftButton);
        Flow.settle(1000);

        // The choice is stored before the restart, so the old activity's preferences already show
        // it.
        assertEquals(language, PreferenceHandler.getDefaultLanguage(login));
        Activity restarted = Flow.next(login);
        assertTrue(restarted instanceof LoginActivity);
        // The restarted screen's resources must carry the new locale; checking both button texts
        // covers a string set from code and a string set by the layout.
        assertEquals(language, restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(button, ((TextView) restarted.findViewById(R.id.gotoLang)).getText().toString());
        assertEquals(loginButton, ((TextView) restarted.findViewById(R.id.login)).getText().toString());
        return (LoginActivity) restarted;
    }

    // ---- the ways there ---------------------------------------------------------------------

    /** First page, Register, the form sent; the activation page it moves to. */
    static View register(LoginActivity login, String phone, String email, String password) {
        Flow.online();
        Flow.click(Flow.fragment(login, SplashFragment.class).getView(), R.id.register);
        View page = Flow.fragment(login, RegisterFragment.class).getView();
        Flow.type(page, R.id.name, "Reza");
        Flow.type(page, R.id.family, "Karimi");
        Flow.type(page, R.id.mobileNumber, phone);
        Flow.type(page, R.id.email, email);
        Flow.type(page, R.id.password, password);
        Flow.click(page, R.id.register);
        // A form the server accepts moves the pager to the activation page, item 4; the test waits
        // for that because the request is asynchronous.
        Tracker.waitFor(() -> login.pager.getCurrentItem() == 4);
        return Flow.fragment(login, GetActiveCodeFragment.class).getView();
    }

    /** The SMS Retriever hands the app a text message. */
    static void sms(String text) {
        // Success status plus message text is the same extra pair an SMS Retriever result carries,
        // so the app's receiver treats the text as a retrieved SMS.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text));
        // Lets the receiver run and fill in the code before the caller checks it.
        Flow.settle(100);
    }

    static View row(ListView list, String title) {
        // Only rows that are currently laid out are searched, so the row has to be on screen
        // before this is called.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.drawerListItem_title);
            // contentEquals compares the title as characters, so a styled or spanned CharSequence
            // still matches.
            if (t != null && title.contentEquals(t.getText()))
                return list.getChildAt(i);
        }
        // Failing with the title named makes a missing row clear in the test report.
        throw new AssertionError("no row " + title);
    }

    /**
     * Searches the view tree depth first, checking each view before its children, and returns the
     * first view of the type that is both enabled and shown, or null if there is none.
     */
    static <T extends View> T firstEnabled(View view, Class<T> type) {
        // isShown also requires every ancestor to be visible, so a control on a hidden page is
        // skipped.
        if (type.isInstance(view) && view.isEnabled() && view.isShown())
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstEnabled(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
