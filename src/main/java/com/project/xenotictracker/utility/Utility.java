/*
 * Static helpers shared by activities: an API-level check, keyboard hiding, resetting a stop
 * control, building map markers, and error reporting. checkGooglePlayService asks the Play
 * services library for a status. On any non-zero result it shows a dialog whose first button opens
 * the store page for Play services. parseErrorToast reads a failed Retrofit response's error body
 * as text, passes it to ErrorHandler.retrunEror, and toasts the message that comes back.
 */
package com.project.xenotictracker.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.carto.graphics.Bitmap;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.project.xenotictracker.R;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import java.io.IOException;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.model.Marker;

import retrofit2.Response;

public class Utility {

    /**
     * True when the running API level is at or above sdk; on an API 26 device, 26 gives true and
     * 28 gives false.
     */
    public static boolean isAtLeastVersion(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * Puts the move seek bar back in an enabled, focusable state and shows the red stop button
     * with the stop label.
     */
    public static void stopStatus(Activity activity, Button stop, SeekBar sb_move) {
        sb_move.setEnabled(true);
        sb_move.setFocusable(true);
        stop.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_btn_red));
        stop.setText(R.string.stop);
    }

    public static void hideSoftKeyBoard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no text editor is connected to the input method there is no keyboard to hide, so it
        // returns early.
        if (!inputMethodManager.isAcceptingText()) return;
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token for the hide request.
        if (view == null) view = activity.getWindow().getDecorView();
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showUpdateGooglePlayServiceDialog(final Activity activity) {
        // The cast below needs an AppCompatActivity; passing any other Activity throws
        // ClassCastException.
        DialogHelper.showDialog(
                ((AppCompatActivity) activity).getSupportFragmentManager(),
                R.string.update_play_services_title,
                R.string.update_play_services_desc,
                R.string.ok,
                R.string.cancel,
                false,
                false,
                new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        try {
                            // The market scheme is handled by an installed store app, which opens
                            // the Play services listing.
                            activity.startActivity(
                                    new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.google.android.gms"))
                            );
                        } catch (ActivityNotFoundException e) {
                            // With no app able to handle the market link, the user gets a long
                            // toast instead of a crash.
                            Toaster.toast(activity, R.string.no_market_installed, Toast.LENGTH_LONG);
                            e.printStackTrace();
                        }
                    }

                    // Only the first button acts; the second-button, third-button and dismiss
                    // callbacks do nothing here.
                    @Override
                    public void onSecondButtonClick() {

                    }

                    @Override
                    public void onThreeButtonClick() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                }
        );
    }

    public static boolean checkGooglePlayService(Activity activity) {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Zero is ConnectionResult.SUCCESS. Every other status, whether services are missing,
        // outdated or disabled, gets the same update dialog and a false result.
        if (errorCode == 0)
            return true;
        else {
            showUpdateGooglePlayServiceDialog(activity);
            return false;
        }
    }

    /**
     * Each call builds a fresh style from its own builder; size and bitmap are set before
     * buildStyle so the style carries them.
     */
    public static Marker createMarker(com.carto.graphics.Bitmap image, Float size, LatLng location, String title) {
        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(size);
        markStCr.setBitmap(image);
        MarkerStyle markSt = markStCr.buildStyle();
        Marker marker = new Marker(location, markSt);
        marker.setTitle(title);
        return marker;

    }

    public static void parseErrorToast(Response<String> response, Activity activity) {
        // Starts as "". If reading the body fails, retrunEror takes the empty-input path and
        // this method toasts the default failure message.
        String responseString = "";
        // A null response and a response with no error body both pass "" and so toast the default
        // failure message.
        if (response != null) {
            if (response.errorBody() != null) {
                try {
                    // An empty body stays "", so it takes the empty-input path rather than the
                    // parse path.
                    responseString = response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A non-JSON body, such as an HTML error page, makes retrunEror toast its own
                // failure message and then return the default one, so two toasts appear.
                Toaster.toast(activity, ErrorHandler.retrunEror(responseString, activity));

            } else Toaster.toast(activity, ErrorHandler.retrunEror("", activity));
        } else Toaster.toast(activity, ErrorHandler.retrunEror("", activity));
    }


}
