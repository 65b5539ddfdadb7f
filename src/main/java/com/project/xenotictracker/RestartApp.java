/*
 * Relaunches the given activity's component as a new task, applies the saved language to that
 * activity and to the application configuration, stores the server's language as the default, then
 * ends the process with System.exit(0).
 */
package com.project.xenotictracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.project.xenotictracker.helper.PreferenceHandler;

import java.util.Locale;

public class RestartApp {

    public static void restartThroughIntentCompatMakeRestartActivityTask(Context app, Activity compatActivity) {
        Intent intent = Intent.makeRestartActivityTask(compatActivity.getIntent().getComponent());
        app.startActivity(intent);
        LocaleUtils.setLocale(new Locale(PreferenceHandler.getDefaultLanguage(compatActivity)), compatActivity);
        LocaleUtils.updateConfig((Application) App.getAppContext(), compatActivity.getResources().getConfiguration());
        // This runs after the locale is applied, so the locale comes from the previous default,
        // while the server's value is what remains stored when the process exits.
        PreferenceHandler.setDefaultLanguage(App.getAppContext(), PreferenceHandler.getLangFromServer(compatActivity));
        System.exit(0);
    }
}
