/*
 * Crash screen opened by App after an uncaught exception. It shows an error dialog with two
 * choices. Close sends the user to the home screen and kills the process. Go to app starts
 * SplashActivity so the app begins again from its entry screen. The remaining dialog callbacks do
 * nothing.
 */
package com.project.xenotictracker;

import android.content.Intent;
import android.os.Bundle;

import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;

public class ExceptionActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String message = getString(R.string.error_happend1);
        DialogHelper.showDialog(getSupportFragmentManager(),
                getString(R.string.error),
                message,
                getString(R.string.close),
                getString(R.string.go_to_app),
                false,
                false,
                new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        // NEW_TASK makes the launcher open in its own task rather than inside this
                        // one.
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        // The process ends here, so the user's next launch starts cold.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        ExceptionActivity.this.finish();

                    }

                    @Override
                    public void onSecondButtonClick() {
                        // Only this screen is finished; SplashActivity runs in the same process.
                        startActivity(new Intent(ExceptionActivity.this, SplashActivity.class));
                        ExceptionActivity.this.finish();
                    }

                    @Override
                    public void onThreeButtonClick() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
    }


}
