package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppTest {

    /** The manifest's App starts: Firebase's default app, the stored language (Persian by default) and its font. */
    @Test
    public void appStartsWithFirebaseLocaleAndFont() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertEquals("fa", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        TextView view = (TextView) LayoutInflater.from(ViewPumpContextWrapper.wrap(app))
                .inflate(R.layout.row_spn, null);
        assertSame(TypefaceUtils.load(app.getAssets(), "fonts/iransans_mobile_fa_num.ttf"), view.getTypeface());
    }
}
