// Stand-in for com.nabinbhandari.android.permissions.Permissions (not served by any registry).
// check() asks the platform whether the permissions are granted; if all are, onGranted() is
// called at once. Otherwise, when the context is an Activity, a headless platform Fragment added
// to it asks for the missing ones with requestPermissions; when the answer comes back every
// permission is checked again, and onGranted() or onDenied(context, the still-missing ones) is
// called. A context that is not an Activity cannot ask: onDenied is called with the missing ones.
// The rationale and options are not used (the app always passes null).
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class Permissions {

    /** Options of the real helper (texts of its dialogs); none are used here. */
    public static class Options {
    }

    private Permissions() {
    }

    public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler) {
        ArrayList<String> missing = missing(context, permissions);
        if (missing.isEmpty()) {
            handler.onGranted();
        } else if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            fragment.toAsk = missing.toArray(new String[0]);
            fragment.handler = handler;
            ((Activity) context).getFragmentManager().beginTransaction()
                    .add(fragment, RequestFragment.class.getName())
                    .commitAllowingStateLoss();
        } else {
            handler.onDenied(context, missing);
        }
    }

    static ArrayList<String> missing(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** Asks for the missing permissions once, reports, and removes itself. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 4711;
        String[] permissions;
        String[] toAsk;
        PermissionHandler handler;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (handler == null) {
                // Re-created by the system without its caller: nothing to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(toAsk, REQUEST_CODE);
        }

        /** Its only request's answer (whatever the code): checks every permission again and reports. */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            if (handler == null) return;
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            ArrayList<String> missing = missing(activity, permissions);
            PermissionHandler h = handler;
            handler = null;
            if (missing.isEmpty()) h.onGranted();
            else h.onDenied(activity, missing);
        }
    }
}
