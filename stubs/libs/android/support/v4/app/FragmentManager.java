/*
 * Stand-in for the support library's android.support.v4.app.FragmentManager (see Fragment.java).
 */
package android.support.v4.app;

public class FragmentManager {

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction();
    }

    public Fragment findFragmentByTag(String tag) {
        return null;
    }
}
