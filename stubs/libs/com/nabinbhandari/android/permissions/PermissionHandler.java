// Stand-in for com.nabinbhandari.android.permissions.PermissionHandler (not served by any
// registry): told the outcome of Permissions.check.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /** Every permission asked for is granted. */
    public abstract void onGranted();

    /** Some were refused: deniedPermissions lists them. Does nothing unless overridden. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
