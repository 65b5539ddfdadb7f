/*
 * Sets up process-wide state when the app starts. It keeps itself in a static field for global
 * context access and configures image loading, the default font and push-message tokens. It then
 * applies the stored language to the configuration and installs a crash handler that reports the
 * error and restarts the user on a crash screen. onCreate assigns instance before anything else
 * runs, because the font, token and locale steps all reach the context through getAppContext.
 */
package com.project.xenotictracker;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.firebase.messaging.FirebaseMessaging;
import com.project.xenotictracker.helper.ImageLoaderHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.webservice.IRestServiceException;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class App extends Application {

    public static final String ANDROID_CHANNEL_ID = "com.project.xenotictracker.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";

    public static final String IOS_CHANNEL_ID = "com.project.xenotictracker.IOS";
    public static final String IOS_CHANNEL_NAME = "IOS CHANNEL";
    private NotificationManager mManager;

    public static final String LAT = "32.4279";
    public static final String LNG = "53.6880";

    /**
     * Log or request TAG
     */
    private static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoaderHelper.globalConfiguration(this);


        // Any language other than "fa" or "ar" uses iran_sansmobile.ttf, while "fa" and "ar" use
        // the numeral-variant font. For example, "en" takes the first branch and "fa" takes the
        // else branch.
        if (!PreferenceHandler.getDefaultLanguage(getAppContext()).equals("fa")
                && !PreferenceHandler.getDefaultLanguage(getAppContext()).equals("ar")) {
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/iran_sansmobile.ttf").setFontAttrId(R.attr.fontPath).build()))
                    .build());
        }else{
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/iransans_mobile_fa_num.ttf").setFontAttrId(R.attr.fontPath).build()))
                    .build());
        }

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // The token arrives asynchronously, so the listener runs after onCreate has returned. On
        // failure it only logs, and whatever token was stored before stays in preferences.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.e("GET TOKEN", "Fetching FCM registration token failed", task.getException());
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            PreferenceHandler.setFirebaseToken(getAppContext(), token);
            Log.e("GET TOKEN : ", "token received");
        });
        // The stored language is set as the locale first, then pushed into the current
        // configuration. Calling onConfigurationChanged passes the same configuration through the
        // override below once more.
        LocaleUtils.setLocale(new Locale(PreferenceHandler.getDefaultLanguage(this)), getAppContext());
        LocaleUtils.updateConfig(this, getBaseContext().getResources().getConfiguration());
        onConfigurationChanged(getBaseContext().getResources().getConfiguration());
        // Replaces the handler for every thread in the process, and crashed ends the process
        // without ever returning.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed(e));
    }

    /**
     * An uncaught exception ends the program: its report goes to the crash logger (on a thread of
     * its own, waited for), the crash screen opens in a new task and the process ends.
     */
    private void crashed(Throwable e) {
        // getActiveNetworkInfo gives null when nothing is connected, and the report then says
        // "none" for the network type.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The base URL can be overridden through the "tracker.base_url" system property and
        // otherwise comes from BuildConfig.BASE_URL. The scalars converter lets the call return
        // its body as a plain String.
        Call<String> report = new Retrofit.Builder()
                .baseUrl(System.getProperty("tracker.base_url", BuildConfig.BASE_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(IRestServiceException.class)
                .sendException(Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT), Build.MODEL,
                        network == null ? "none" : network.getTypeName(), BuildConfig.VERSION_NAME,
                        String.valueOf(BuildConfig.VERSION_CODE), Log.getStackTraceString(e));
        // execute() blocks, so the request runs on its own thread, and an IOException is dropped
        // so that a failed report cannot stop the crash flow.
        Thread sender = new Thread(() -> {
            try {
                report.execute();
            } catch (IOException ignored) {
            }
        });
        sender.start();
        try {
            // The wait is capped at 5000 ms. If the report has not finished by then, the crash
            // screen still opens and the process is killed.
            sender.join(5000);
        } catch (InterruptedException ignored) {
        }
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, and
        // CLEAR_TASK removes whatever activities were left in that task.
        startActivity(new Intent(this, ExceptionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Stays null until onCreate runs, and getAppContext throws a NullPointerException if it is
     * called before then.
     */
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, right after the base context is attached, so secondary dex
        // files are loaded before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change is passed to LocaleUtils together with this application.
        LocaleUtils.updateConfig(this, newConfig);
    }

    /**
     * Looks up the system service lazily on first use and returns the cached instance afterwards.
     */
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

}
