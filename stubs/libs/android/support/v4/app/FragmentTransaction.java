/*
 * Stand-in for the support library's android.support.v4.app.FragmentTransaction (see Fragment.java).
 */
package android.support.v4.app;

public class FragmentTransaction {

    public FragmentTransaction add(Fragment fragment, String tag) {
        return this;
    }

    public int commitAllowingStateLoss() {
        return 0;
    }
}
