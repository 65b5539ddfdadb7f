package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.project.xenotictracker.fragment.EditProfileFragment;
import com.project.xenotictracker.fragment.FragmentContactUs;
import com.project.xenotictracker.fragment.SelectLanguageFragment;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.GtcTracker;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.dialog.ActiveCodeEditProfile;
import com.project.xenotictracker.widget.dialog.PopupMessageDialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Response;

/** Edit the profile, change the language, contact us. */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** PreferenceHandler keeps the last language set as a static default, which outlives a test: back to a new process's. */
    @After
    public void newProcessLanguage() {
        PreferenceHandler.setDefaultLanguage(app, "fa");
    }

    /**
     * The profile form with its harmless mistakes: an invalid e-mail and a five-character password
     * are refused on the screen; names and e-mail are saved, and the password retyped as it was
     * (shown with Persian digits) keeps the session; a changed password is saved and logs out to
     * the splash.
     */
    @Test
    public void editProfileSavesAndAChangedPasswordLogsOut() throws Exception {
        String phone = Flow.newUser("secret1");
        MainActivity main = (MainActivity) Flow.logIn(phone, "secret1");
        View form = openProfile(main);
        Flow.type(form, R.id.email, "neda@mail");
        Flow.click(form, R.id.submit);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.entered_email_not_valid)));
        Flow.type(form, R.id.email, "neda@mail.example");
        Flow.type(form, R.id.password, "12345");
        Flow.click(form, R.id.submit);
        assertEquals(main.getString(R.string.erro_password), ShadowToast.getTextOfLatestToast());

        Flow.type(form, R.id.password, "secret1");
        Flow.type(form, R.id.name, "Neda");
        Flow.click(form, R.id.submit);
        Tracker.waitFor(() -> main.getString(R.string.changes_successfully_recorded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Neda", UserInfoModel.getAll(main).get(0).getFirstName());
        assertTrue(PreferenceHandler.getIsLogin(main));
        String user = serverLogin(phone, "secret1").body();
        assertTrue(user, user.contains("\"firstName\":\"Neda\"") && user.contains("\"email\":\"neda@mail.example\""));

        form = openProfile(main);
        Flow.type(form, R.id.password, "newpass9");
        Flow.click(form, R.id.submit);
        Tracker.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(main.getString(R.string.you_need_login_again_after_changing_your_password), ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceHandler.getIsLogin(main));
        assertEquals(200, serverLogin(phone, "newpass9").code());
    }

    /**
     * The profile form with the password field cleared, at once and after a short one was refused:
     * the password stays as it was, the name is saved and the session goes on.
     */
    @Test
    public void aClearedPasswordIsKeptAndTheRestSaved() throws Exception {
        String phone = Flow.newUser("secret1");
        MainActivity main = (MainActivity) Flow.logIn(phone, "secret1");
        View form = openProfile(main);
        Flow.type(form, R.id.password, "");
        Flow.click(form, R.id.submit);
        Tracker.waitFor(() -> main.getString(R.string.changes_successfully_recorded).equals(ShadowToast.getTextOfLatestToast()));
        form = openProfile(main);
        Flow.type(form, R.id.password, "12345");
        Flow.click(form, R.id.submit);
        Flow.type(form, R.id.password, "");
        Flow.type(form, R.id.name, "Omid");
        Flow.click(form, R.id.submit);
        Tracker.waitFor(() -> main.getString(R.string.changes_successfully_recorded).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PreferenceHandler.getIsLogin(main));
        assertEquals("Omid", UserInfoModel.getAll(main).get(0).getFirstName());
        assertEquals(200, serverLogin(phone, "secret1").code());
    }

    /**
     * A changed phone: the code goes to the new number; resend is offered only after the
     * wait; a short code is refused on the dialog, a wrong one by the server; submitting again
     * reopens the dialog, and the right code stores the new phone and logs out. A form opened and
     * left before takes no part.
     */
    @Test
    public void aChangedPhoneNeedsTheCodeSentToIt() throws Exception {
        String phone = Flow.newUser("secret1");
        String newPhone = "0938" + phone.substring(4);
        MainActivity main = (MainActivity) Flow.logIn(phone, "secret1");
        openProfile(main);
        main.onBackPressed();
        Flow.settle(1000);
        View form = openProfile(main);
        Flow.type(form, R.id.phone, newPhone);
        Flow.click(form, R.id.submit);
        Tracker.waitFor(() -> Flow.fragment(main, ActiveCodeEditProfile.class) != null);
        assertEquals(main.getString(R.string.re_active_txt), ShadowToast.getTextOfLatestToast());
        String firstSms = Tracker.SERVER.lastSms(newPhone);
        assertNotNull(firstSms);
        View dialog = Flow.fragment(main, ActiveCodeEditProfile.class).getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_resend).getVisibility());

        Field wait = ActiveCodeEditProfile.class.getDeclaredField("TIME");
        wait.setAccessible(true);
        wait.setInt(null, 0);
        Tracker.waitFor(() -> dialog.findViewById(R.id.tv_resend).getVisibility() == View.VISIBLE);
        Flow.click(dialog, R.id.tv_resend);
        Tracker.waitFor(() -> dialog.findViewById(R.id.tv_timer).getVisibility() == View.VISIBLE);
        String code = Tracker.SERVER.lastSms(newPhone).replaceAll("\\D", "");
        assertNotEquals(firstSms, Tracker.SERVER.lastSms(newPhone));

        Flow.type(dialog, R.id.et_code, "12345");
        Flow.click(dialog, R.id.btn_send_save);
        assertEquals(main.getString(R.string.verification_code), ShadowToast.getTextOfLatestToast());
        Flow.type(dialog, R.id.et_code, code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : '9'));
        Flow.click(dialog, R.id.btn_send_save);
        Tracker.waitFor(() -> main.getString(R.string.verification_code_incorrect_try_again).equals(ShadowToast.getTextOfLatestToast()));

        Flow.click(form, R.id.submit);
        View again = Flow.fragment(main, ActiveCodeEditProfile.class).getView();
        Flow.type(again, R.id.et_code, code);
        Flow.click(again, R.id.btn_send_save);
        Tracker.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(newPhone, new GtcTracker().decrypt(PreferenceHandler.getUser(main)));
        assertEquals(200, serverLogin(newPhone, "secret1").code());
    }

    /**
     * English is stored, sent to the server and the main screen restarts in it, without the
     * drawer items that exist only in Persian; Persian after it brings them back, in Persian. The
     * profile form, opened after each restart, shows its layout-given button in that language.
     */
    @Test
    public void aNewLanguageIsStoredSentAndTheScreenRestartsInIt() throws Exception {
        String phone = Flow.newUser("secret1");
        MainActivity main = (MainActivity) Flow.logIn(phone, "secret1");
        String maps = main.getString(R.string.maps);
        assertTrue(drawerTitles(main).contains(maps));
        Activity english = chooseLanguage(main, R.id.rlative1);

        assertEquals("en", PreferenceHandler.getDefaultLanguage(main));
        assertTrue(serverLogin(phone, "secret1").body().contains("\"lang\":\"en\""));
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
        List<String> titles = drawerTitles(english);
        assertTrue(titles.contains("Languages"));
        assertFalse(titles.contains(english.getString(R.string.maps)));
        assertFalse(titles.contains(english.getString(R.string.recharge_sim_card)));
        assertEquals("Save", ((TextView) openProfile((MainActivity) english).findViewById(R.id.submit)).getText().toString());

        Activity persian = chooseLanguage(english, R.id.rlative3);
        titles = drawerTitles(persian);
        assertTrue(titles.contains("زبان‌ها"));
        assertTrue(titles.contains(maps));
        assertEquals("ذخیره", ((TextView) openProfile((MainActivity) persian).findViewById(R.id.submit)).getText().toString());
    }

    /**
     * After the screen turned, with the session ended on the server: the language page is
     * made again, and the refused change closes the loader and says so.
     */
    @Test
    public void theLanguagePageSurvivesATurnAndARefusedChangeClosesTheLoader() throws Exception {
        MainActivity main = (MainActivity) Flow.logIn(Flow.newUser("secret1"), "secret1");
        Flow.drawer(main, main.getString(R.string.languages));
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.recreate();
        Flow.settle(1000);
        MainActivity turned = (MainActivity) screen.get();
        ServiceHelper.getInstance().logout("push").execute();
        Flow.click(Flow.fragment(turned, SelectLanguageFragment.class).getView(), R.id.rlative1);
        Flow.click(Flow.fragment(turned, PopupMessageDialogFragment.class).getView(), R.id.popup_leftButton);
        Tracker.waitFor(() -> Flow.fragment(turned, PopupMessageDialogFragment.class) == null);
        assertEquals(turned.getString(R.string.failed_operation_please_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(turned.isFinishing());
    }

    /** The drawer's "Languages", this row confirmed; the main screen restarted. */
    private static Activity chooseLanguage(Activity main, int row) {
        Flow.drawer(main, main.getString(R.string.languages));
        Flow.click(Flow.fragment((MainActivity) main, SelectLanguageFragment.class).getView(), row);
        Flow.click(Flow.fragment((MainActivity) main, PopupMessageDialogFragment.class).getView(), R.id.popup_leftButton);
        Tracker.waitFor(main::isFinishing);
        Activity restarted = Flow.next(main);
        assertTrue(restarted instanceof MainActivity);
        return restarted;
    }

    /** A number is called and an e-mail written through the system's apps. */
    @Test
    public void contactUsCallsANumberAndWritesAnEmail() {
        MainActivity main = (MainActivity) Flow.logIn("09121234567", "demo1234");
        Flow.drawer(main, main.getString(R.string.contact_us));
        View page = Flow.fragment(main, FragmentContactUs.class).getView();
        Flow.click(page, R.id.number1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ((TextView) page.findViewById(R.id.number1)).getText(), call.getDataString());
        Flow.click(page, R.id.tv_email);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + ((TextView) page.findViewById(R.id.tv_email)).getText(), mail.getDataString());
    }

    /** The drawer's profile button: the edit-profile form. */
    private static View openProfile(MainActivity main) {
        Flow.click(main.findViewById(R.id.toolbar_main_right_icon), R.id.toolbar_main_right_icon);
        Flow.click(main.getWindow().getDecorView(), R.id.btnShowProfile);
        return Flow.fragment(main, EditProfileFragment.class).getView();
    }

    private static List<String> drawerTitles(Activity main) {
        ListView list = main.findViewById(R.id.listview_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.drawerListItem_title);
            if (title != null)
                titles.add(title.getText().toString());
        }
        return titles;
    }

    /** What the server replacement answers a login with these credentials. */
    private static Response<String> serverLogin(String phone, String password) throws Exception {
        GtcTracker cipher = new GtcTracker();
        return ServiceHelper.getInstance().login(cipher.encrypt(phone), cipher.encrypt(password), "push").execute();
    }
}
