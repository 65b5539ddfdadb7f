package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.project.xenotictracker.fragment.SplashFragment;

import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * The manifest's App starts (Firebase's default app, the stored language, Persian by default,
     * and its font), and a first run goes from the launcher's splash to the login screen's first page.
     */
    @Test
    public void firstRunReachesTheLoginScreen() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertEquals("fa", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TextView view = (TextView) LayoutInflater.from(ViewPumpContextWrapper.wrap(app)).inflate(R.layout.row_spn, null);
        assertSame(TypefaceUtils.load(app.getAssets(), "fonts/iransans_mobile_fa_num.ttf"), view.getTypeface());

        Activity activity = Flow.start();
        assertTrue(activity instanceof LoginActivity);
        assertNotNull(Flow.fragment((LoginActivity) activity, SplashFragment.class));
    }
}
