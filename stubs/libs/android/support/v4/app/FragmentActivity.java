/*
 * Stand-in for the support library's android.support.v4.app.FragmentActivity (see Fragment.java):
 * Glide 3 tests a Context against it; no activity of the app is one.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager();
    }
}
