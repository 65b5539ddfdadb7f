/*
 * Stand-in for the support library's android.support.v4.app.Fragment, which no registry serves:
 * Glide 3 names it in its API (Glide.with overloads, SupportRequestManagerFragment). The app uses
 * androidx, so Glide never takes this path; only the members Glide calls exist.
 */
package android.support.v4.app;

import android.app.Activity;

public class Fragment {

    public Fragment() {
    }

    public FragmentActivity getActivity() {
        return null;
    }

    public FragmentManager getChildFragmentManager() {
        return new FragmentManager();
    }

    public Fragment getParentFragment() {
        return null;
    }

    public void onAttach(Activity activity) {
    }

    public void onDetach() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
