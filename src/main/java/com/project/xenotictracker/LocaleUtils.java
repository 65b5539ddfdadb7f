package com.project.xenotictracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * Keeps the app's chosen locale and applies it to the application, to activities as they are
 * created, and to a context's resources.
 */
public final class LocaleUtils {

    private static Locale sLocale;

    private LocaleUtils() {
    }

    /**
     * Applies the locale to the application's resources. An activity's resources are shared with
     * every later activity built with the same override configuration, so they are left as they
     * are: changing them would show a later screen in this language instead of its own.
     */
    public static void setLocale(Locale locale, Context context) {
        sLocale = locale;
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Called from an activity's constructor, before its base context is attached: only an
     * override configuration can be applied there.
     */
    public static void updateConfig(ContextThemeWrapper wrapper) {
        if (sLocale != null) {
            Configuration configuration = new Configuration();
            configuration.setLocale(sLocale);
            wrapper.applyOverrideConfiguration(configuration);
        }
    }

    public static void updateConfig(Application app, Configuration configuration) {
        if (sLocale != null) {
            Configuration config = new Configuration(configuration);
            config.setLocale(sLocale);
            Resources resources = app.getBaseContext().getResources();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Starts the activity again from its own intent, so it is built in the current locale.
     */
    public static void restartActivity(Activity activity) {
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Starts the activity again as the root of a fresh task, clearing the screens above it.
     */
    public static void restartActivityFirst(Activity activity) {
        activity.startActivity(Intent.makeRestartActivityTask(activity.getIntent().getComponent()));
        activity.finish();
    }
}
