/*
 * Covers the validation and branching of the splash, permission, login, register, activation,
 * forgot-password and language screens. Each test drives the screens through Flow, checks toast
 * text with ShadowToast and the pager's current item, and reads stored state through
 * PreferenceHandler. Server-side changes, such as the client address it geolocates and a password
 * reset, are made through Tracker.SERVER or ServiceHelper before the screen acts on them. The
 * register helper from the jobs tests is reused to reach the activation page.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.project.xenotictracker.fragment.ForgotPasswordFragment;
import com.project.xenotictracker.fragment.GetActiveCodeFragment;
import com.project.xenotictracker.fragment.LoginFragment;
import com.project.xenotictracker.fragment.RegisterFragment;
import com.project.xenotictracker.fragment.SelectLanguageFragment;
import com.project.xenotictracker.fragment.SplashFragment;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.dialog.PopupMessageDialogFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The checks and branches the start and account screens rest on. */
@RunWith(AppTestRunner.class)
public class AuthRulesTest {

    /** The splash stores the country its address is in; the language a first run starts in stays Persian. */
    @Test
    public void splashStoresTheCountryApartFromTheLanguage() {
        // The server is told which client address to geolocate; it is reset to null in finally so
        // that later starts are not placed in this country.
        Tracker.SERVER.geoClientAddress("5.112.10.20");
        try {
            Activity login = Flow.start();
            assertEquals("IR", PreferenceHandler.getCountryCode(login));
            // The country code "IR" is stored, but a first run's language stays "fa"; the country
            // does not pick the language.
            assertEquals("fa", PreferenceHandler.getDefaultLanguage(login));
        } finally {
            Tracker.SERVER.geoClientAddress(null);
        }
    }

    /** A refused permission sends the user to the app's settings; allowed there, the app goes on. */
    @Test
    public void refusedPermissionsAreAskedForAgainFromSettings() {
        // Starting from the launch intent opens the splash, which asks for permissions before
        // going on.
        Activity splash = Flow.open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Robolectric records a permission request as an activity started for result, so the
        // request and its permission names can be read back from it.
        IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        // Each -1 is PackageManager.PERMISSION_DENIED, so all five requested permissions come back
        // refused.
        shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, -1, -1, -1, -1}));
        Flow.settle(500);
        // The left button of the popup that follows the refusal opens the app's settings page.
        Flow.click(Flow.fragment((SplashActivity) splash, PopupMessageDialogFragment.class).getView(), R.id.popup_leftButton);
        // The settings page must be started for a result, so that the splash hears when the user
        // returns from it.
        IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;

        // Granting the five permissions stands in for the user allowing them on the settings page;
        // the queue of started activities is drained first, so Flow.next sees only what follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // Settings returns RESULT_CANCELED, so the splash has to check the permissions again
        // itself rather than rely on the result code.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Flow.next(splash) instanceof LoginActivity);
    }

    /** A stored session the server refuses (password reset elsewhere) opens a login screen that works. */
    @Test
    public void refusedReloginOpensTheLoginScreen() throws Exception {
        String phone = Flow.newUser("first111");
        Flow.logIn(phone, "first111");
        // Resetting the password on the server makes the stored session out of date.
        ServiceHelper.getInstance().newPassword(phone).execute();

        Activity again = Flow.start();
        assertTrue(again instanceof LoginActivity);
        // The refused relogin must clear the login flag and the stored user, not just show the
        // login screen.
        assertFalse(PreferenceHandler.getIsLogin(again));
        assertTrue(UserInfoModel.getAll(again).isEmpty());
        // Tapping Login must reach the login page, item 2, which proves the screen is usable.
        Flow.click(Flow.fragment((LoginActivity) again, SplashFragment.class).getView(), R.id.login);
        assertEquals(2, ((LoginActivity) again).pager.getCurrentItem());
    }

    /** Empty fields, a wrong password and an unknown number are refused with their messages. */
    @Test
    public void loginAndForgotPasswordRefuseBadInput() {
        LoginActivity login = (LoginActivity) Flow.start();
        Flow.click(Flow.fragment(login, SplashFragment.class).getView(), R.id.login);
        View page = Flow.fragment(login, LoginFragment.class).getView();
        // With both fields empty the first check fires; with only the phone typed, the password
        // check fires next.
        Flow.click(page, R.id.login);
        assertEquals(login.getString(R.string.enter_number_password), ShadowToast.getTextOfLatestToast());
        Flow.type(page, R.id.phone, AuthJobsTest.DEMO);
        Flow.click(page, R.id.login);
        assertEquals(login.getString(R.string.pleaseInsertPassword), ShadowToast.getTextOfLatestToast());
        // "demo12345" is the demo password with one extra character, so it is refused by the
        // server, and the test waits for that asynchronous toast.
        Flow.type(page, R.id.password, "demo12345");
        Flow.click(page, R.id.login);
        Tracker.waitFor(() -> login.getString(R.string.password_entered_incorrect).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferenceHandler.getIsLogin(login));

        Flow.click(page, R.id.forgot);
        View forgot = Flow.fragment(login, ForgotPasswordFragment.class).getView();
        Flow.click(forgot, R.id.submit);
        // An empty phone on the forgot page is refused locally, without the loading popup.
        assertNull(Flow.fragment(login, PopupMessageDialogFragment.class));
        // A number the server does not know keeps the user on the forgot page, item 3.
        Flow.type(forgot, R.id.mobile, "09990000000");
        Flow.click(forgot, R.id.submit);
        Tracker.waitFor(() -> login.getString(R.string.phone_number_not_available).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, login.pager.getCurrentItem());
    }

    /** A five-character password is refused before sending; a registered phone is refused by the server. */
    @Test
    public void registrationRefusesAShortPasswordAndATakenPhone() {
        String phone = Flow.newPhone();
        LoginActivity login = (LoginActivity) Flow.start();
        Flow.online();
        Flow.click(Flow.fragment(login, SplashFragment.class).getView(), R.id.register);
        View page = Flow.fragment(login, RegisterFragment.class).getView();
        Flow.type(page, R.id.name, "Reza");
        Flow.type(page, R.id.family, "Karimi");
        Flow.type(page, R.id.mobileNumber, phone);
        // Five characters are one short; the local refusal is proved by the server having sent no
        // text to this phone.
        Flow.type(page, R.id.password, "12345");
        Flow.click(page, R.id.register);
        assertEquals(login.getString(R.string.password_must_least_characters_long), ShadowToast.getTextOfLatestToast());
        assertNull(Tracker.SERVER.lastSms(phone));

        Flow.type(page, R.id.mobileNumber, AuthJobsTest.DEMO);
        // Six characters pass the local check, so the duplicate demo phone must be refused by the
        // server and the pager stays on the register page, item 1.
        Flow.type(page, R.id.password, "123456");
        Flow.click(page, R.id.register);
        Tracker.waitFor(() -> login.getString(R.string.duplicate_phone_number).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, login.pager.getCurrentItem());
    }

    /** On the register page of a screen rebuilt (turned), Back still goes to the first page. */
    @Test
    public void backFromARebuiltRegisterPageGoesToTheFirstPage() {
        // The activity is built directly rather than through Flow.start so that recreate can be
        // called on its controller, and it is torn down in finally.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        try {
            Flow.click(Flow.fragment(screen.get(), SplashFragment.class).getView(), R.id.register);
            screen.recreate();
            Flow.settle(1000);
            LoginActivity login = screen.get();
            assertEquals(1, login.pager.getCurrentItem());
            // Back from the recreated register page must return to the splash page, item 0.
            login.onBackPressed();
            assertEquals(0, login.pager.getCurrentItem());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /** After registering: no code, a wrong code, then "send again" once the countdown is over. */
    @Test
    public void activationRefusesBadCodesAndResendsTheCode() throws Exception {
        String phone = Flow.newPhone();
        LoginActivity login = (LoginActivity) Flow.start();
        // An empty email is accepted when registering.
        View page = AuthJobsTest.register(login, phone, "", "secret77");
        // Sending with no code is refused locally; "000000" reaches the server and is refused
        // there, leaving the user logged out.
        Flow.click(page, R.id.btn_sendNumber);
        assertEquals(login.getString(R.string.please_enter_the_activation_code), ShadowToast.getTextOfLatestToast());
        Flow.type(page, R.id.cod, "000000");
        Flow.click(page, R.id.btn_sendNumber);
        Tracker.waitFor(() -> login.getString(R.string.verification_code_incorrect_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferenceHandler.getIsLogin(login));

        String first = Tracker.SERVER.lastSms(phone);
        // TIME is a private static field, so it is reached by reflection and set with a null
        // target.
        Field time = GetActiveCodeFragment.class.getDeclaredField("TIME");
        time.setAccessible(true);
        time.setInt(null, 0);                 // the 90 s countdown (a wall-clock timer) is over
        // Once the countdown ends, the retry control appears; tapping it sends a new text and
        // shows the timer again.
        Tracker.waitFor(() -> page.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        Flow.click(page, R.id.retry);
        Tracker.waitFor(() -> page.findViewById(R.id.tv_timer).getVisibility() == View.VISIBLE);
        // A new code must have been texted, so the latest text differs from the first.
        assertNotEquals(first, Tracker.SERVER.lastSms(phone));
    }

    /** From the first page: a short number is refused; an already active one is sent to the login page. */
    @Test
    public void activationFromTheFirstPageChecksThePhone() {
        LoginActivity login = (LoginActivity) Flow.start();
        // Opened from the splash, the activation page asks for the phone first, so the code field
        // is hidden.
        Flow.click(Flow.fragment(login, SplashFragment.class).getView(), R.id.gotoCod);
        View page = Flow.fragment(login, GetActiveCodeFragment.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.cod).getVisibility());
        // A ten-digit number is refused locally; the eleven-digit demo number passes that check.
        Flow.type(page, R.id.et_phone_number, "0912123456");
        Flow.click(page, R.id.submit);
        assertEquals(login.getString(R.string.please_enter_the_username_number_owner_mobile), ShadowToast.getTextOfLatestToast());
        Flow.type(page, R.id.et_phone_number, AuthJobsTest.DEMO);
        Flow.click(page, R.id.submit);
        // The server reports the account as already active, and the page sends the user to login,
        // item 2.
        Tracker.waitFor(() -> login.pager.getCurrentItem() == 2);
        assertEquals(login.getString(R.string.account_already_activated), ShadowToast.getTextOfLatestToast());
    }

    /** The saved language's row does nothing; cancelling another keeps the saved one checked. */
    @Test
    public void cancellingALanguageKeepsTheSavedOne() {
        LoginActivity login = (LoginActivity) Flow.start();
        Flow.click(Flow.fragment(login, SplashFragment.class).getView(), R.id.gotoLang);
        View page = Flow.fragment(login, SelectLanguageFragment.class).getView();
        String saved = PreferenceHandler.getDefaultLanguage(login);
        // rlative3 is the row of the saved language, so tapping it opens no confirmation popup.
        Flow.click(page, R.id.rlative3);
        assertNull(Flow.fragment(login, PopupMessageDialogFragment.class));
        Flow.click(page, R.id.rlative4);
        // The right button of the popup cancels the change.
        Flow.click(Flow.fragment(login, PopupMessageDialogFragment.class).getView(), R.id.popup_rightButton);
        Flow.settle(1000);
        // Cancelling must put the check back on the saved row, rbCheck3, and take it off rbCheck4.
        assertTrue(((RadioButton) page.findViewById(R.id.rbCheck3)).isChecked());
        assertFalse(((RadioButton) page.findViewById(R.id.rbCheck4)).isChecked());
        assertEquals(saved, PreferenceHandler.getDefaultLanguage(login));
        // No restart was started, so the activity is not finishing.
        assertFalse(login.isFinishing());
    }
}
