package com.project.xenotictracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: `mvn -q test -Dtest=AppLauncher`. Starts the tracker server replacement,
 * points the app at it, starts the launcher activity as a first run (the user allows the
 * permissions the splash asks for), follows the screens it opens while they settle, then writes
 * the last screen to target/screenshots/start.png and prints the texts it shows; then goes through
 * the language page in three languages. Not named *Test,
 * so a plain `mvn test` skips it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("tracker server replacement: " + Tracker.SERVER.baseUrl());
        Activity activity = Flow.start();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        screenshot(activity, new File("target/screenshots/start.png"));
    }

    /** The splash's language page then chooses English, Arabic and Persian in turn; each restarted screen is written and printed. */
    @Test
    public void languages() throws Exception {
        LoginActivity login = (LoginActivity) Flow.start();
        String[][] choices = {{"en", "Language", "Log in"}, {"ar", "اللغة", "تسجيل الدخول"}, {"fa", "زبان", "ورود"}};
        int[] rows = {R.id.rlative1, R.id.rlative2, R.id.rlative3};
        for (int i = 0; i < rows.length; i++) {
            login = AuthJobsTest.chooseLanguage(login, rows[i], choices[i][0], choices[i][1], choices[i][2]);
            System.out.println("screen in " + choices[i][0] + ":");
            screenshot(login, new File("target/screenshots/start-" + choices[i][0] + ".png"));
        }
    }

    /** The window's pixels as a PNG, and the texts on the screen. */
    static void screenshot(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
