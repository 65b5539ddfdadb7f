/*
 * Static helpers used across the app: opening the store page and location settings, checking Play
 * Services, network and location state, validating emails and phone numbers, and computing time
 * differences and great-circle distances. Others format times as relative text, Persian-calendar
 * dates or Gregorian strings. No state is kept between calls. Some methods cast the Context to
 * Activity or FragmentActivity to show dialogs or finish the screen, so those callers must pass
 * one. Phone checks come in three strengths: length plus pattern, pattern only, and length only.
 */
package com.project.xenotictracker.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.date.PersianCalendar;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralHelper {

    public final static boolean isUpdateFromGooglePlay = false;
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static final String ENGLISH_PATTERN =
            "^[_A-Za-z0-9-\\+]";

    /**
     * It tries the store app's market URI first. If no activity can handle it, it falls back to
     * the store's web page in a browser.
     */
    public static void updateFromGooglePlay(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void showGpsSettings(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On failure it shows Google's resolution dialog when the user can fix the problem, and
     * otherwise finishes the activity; both paths return false. The Context must be an Activity,
     * or the cast throws.
     */
    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog((Activity) context, result, 9000).show();
            } else {
                ((Activity) context).finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Both strings must be "yyyy-MM-dd HH:mm:ss". The result is Time2 minus Time1 in whole
     * minutes, truncated toward zero, so 10:00:00 and 10:01:30 on the same day give 1. It is
     * negative when Time2 is earlier, and 0 when either string fails to parse.
     */
    public static long getTimeDif(String Time1, String Time2) {
        Date d1 = null;
        Date d2 = null;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            d1 = format.parse(Time1);
            d2 = format.parse(Time2);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        long diff = (d2.getTime() - d1.getTime()) / 60000;//Convert minutes

        return diff;
    }

    /**
     * Null gives false. Otherwise the whole string must match EMAIL_PATTERN, so an empty or blank
     * string fails there.
     */
    public static boolean emailValidtion(String target) {
        if (target == null || target == "" || target == " ") {
            return false;
        } else {
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(target);
            return matcher.matches();
        }
    }

    public static boolean isValidMobile(String phone) {
        return true;
    }

    public static boolean isGPSon(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The thresholds are checked from smallest up. Under a minute gives "right now", and this
     * includes future times, whose difference is negative. Under an hour and under a day give
     * whole minutes or hours, truncated, so 90 minutes reads as 1 hour. Under two days gives
     * "yesterday".
     */
    public static String getComparedDate(Context context, long time) {
        String text = "";
        long current = System.currentTimeMillis();
        long diff = ((current - time));

        if (diff < 1000 * 60) {
            text = context.getResources().getString(R.string.right_now);
        } else if (diff < 1000 * 60 * 60) {
            text = context.getResources().getString(R.string.some_minutes_ago, String.valueOf(diff / (1000 * 60)));
        } else if (diff < 1000 * 60 * 60 * 24) {
            text = context.getResources().getString(R.string.some_hours_ago, String.valueOf(diff / (1000 * 60 * 60)));
        }else if(diff < 1000 * 60 * 60 * 24 * 2){
            text = context.getResources().getString(R.string.yesterday);
        } else if (diff < 1000 * 60 * 60 * 24 * 4 && diff > 1000 * 60 * 60 * 24 * 3) {
            text = context.getResources().getString(R.string.some_days_ago, String.valueOf(diff / (1000 * 60 * 60 * 24)));
        } else {
            text = GeneralHelper.getDateString((time));
        }

        return text;

    }

    /**
     * Each ASCII digit is mapped to its Persian digit, so "12" becomes "۱۲"; other characters are
     * left as they are. Null is returned unchanged.
     */
    public static String replaceToPersian(String number) {
        if (number != null)
            return number.replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹");
        else
            return number;
    }

    /**
     * The date is formatted in a fixed GMT+4:30 offset, not the device zone, so the day boundary
     * follows that offset. The year, month and day are then cut from fixed positions of
     * "yyyy-MM-dd" and handed to CalendarTool, whose getIranianDate string is returned.
     */
    public static String getDateString(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+4:30"));
        String dateFormatted = format.format(date);
        int year = Integer.valueOf(dateFormatted.substring(0, 4));
        int month = Integer.valueOf(dateFormatted.substring(5, 7));
        int day = Integer.valueOf(dateFormatted.substring(8, 10));

        CalendarTool calendarTool = new CalendarTool(year, month, day);

        return calendarTool.getIranianDate();
    }


    /**
     * Lengths outside 9..11 are rejected first; a null phone throws. Types 0 and 1 run the same
     * chain and differ only in the required second digit, 9 or 7. Types 2 and 3 are exact
     * patterns. Any other type passes once the length check is met.
     */
    public static boolean isValidMobile(String phone, int phoneType) {

        if ( phone.length() < 9 || phone.length() > 11 ) {
            return false;
        } else {
            if (phoneType == 0) {

                // Traced for type 0: "09123456789" starts with 0, matches 0 plus ten digits and
                // has 9 second, so it passes. "0912345678" starts with 0 but has only ten
                // characters, so the second check rejects it.
                if (!((phone.substring(0, 1).equals("0") || phone.matches("[0-9]{10}")))) {
                    return false;
                } else if (phone.substring(0, 1).equals("0") && !phone.matches("0[0-9]{10}")) {
                    return false;
                } else if (!(phone.substring(1, 2).equals("9") || phone.matches("[0-9]{10}"))) {
                    return false;
                } else if (phone.substring(1, 2).equals("9") && !phone.matches("0[0-9]{10}")) {
                    return false;
                }
            }
            if (phoneType == 1) {

                if (!((phone.substring(0, 1).equals("0") || phone.matches("[0-9]{10}")))) {
                    return false;
                } else if (phone.substring(0, 1).equals("0") && !phone.matches("0[0-9]{10}")) {
                    return false;
                } else if (!(phone.substring(1, 2).equals("7") || phone.matches("[0-9]{10}"))) {
                    return false;
                } else if (phone.substring(1, 2).equals("7") && !phone.matches("0[0-9]{10}")) {
                    return false;
                }
            }
            // Type 2 needs "07" plus eight digits and type 3 needs "055" plus seven, both exactly
            // ten characters in total.
            if(phoneType == 2){
                return phone.matches("07[0-9]{8}");
            }
            if(phoneType == 3){
                return phone.matches("055[0-9]{7}");
            }
            return true;
        }

    }

    /**
     * Same rules as isValidMobile without the length check. An empty string makes substring throw
     * StringIndexOutOfBoundsException for types 0 and 1.
     */
    public static boolean isValidMobilePattern(String phone, int phoneType) {

            if (phoneType == 0) {

                if (!((phone.substring(0, 1).equals("0") || phone.matches("[0-9]{10}")))) {
                    return false;
                } else if (phone.substring(0, 1).equals("0") && !phone.matches("0[0-9]{10}")) {
                    return false;
                } else if (!(phone.substring(1, 2).equals("9") || phone.matches("[0-9]{10}"))) {
                    return false;
                } else if (phone.substring(1, 2).equals("9") && !phone.matches("0[0-9]{10}")) {
                    return false;
                }
            }
            if (phoneType == 1) {

                if (!((phone.substring(0, 1).equals("0") || phone.matches("[0-9]{10}")))) {
                    return false;
                } else if (phone.substring(0, 1).equals("0") && !phone.matches("0[0-9]{10}")) {
                    return false;
                } else if (!(phone.substring(1, 2).equals("7") || phone.matches("[0-9]{10}"))) {
                    return false;
                } else if (phone.substring(1, 2).equals("7") && !phone.matches("0[0-9]{10}")) {
                    return false;
                }
            }

            if(phoneType == 2){

                return phone.matches("07[0-9]{8}");
            }

            if(phoneType == 3){

                return phone.matches("055[0-9]{7}");
            }

            return true;



    }

    /**
     * Checks length only (10 or 11 characters); the content is not checked to be digits.
     */
    public static boolean isValidMobile2(String phone) {

        return phone.length() >= 10 && phone.length() <= 11;

    }

    /**
     * Online means at least one network whose type name is WIFI or MOBILE reports connected, and
     * other network types are not counted. A NullPointerException, for example from a missing
     * service or list, is treated as offline.
     */
    public static boolean isOnline(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();

            boolean wifiConnected = false;
            boolean mobileConnected = false;

            for (NetworkInfo networkInfo : netInfo) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfo.isConnected())
                        wifiConnected = true;
                }

                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfo.isConnected())
                        mobileConnected = true;
                }
            }
            connected = wifiConnected || mobileConnected;
        } catch (NullPointerException ex) {
            connected = false;
        }
        return connected;
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, with inputs in degrees and
     * the result in kilometres. One degree of latitude along a meridian gives about 111.19 km.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {

        int R = 6371; // km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return R * c;
    }


    /**
     * Scales by the display density and rounds to the nearest pixel, so 16 dp at density 2.0 gives
     * 32.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The view only supplies the window token the keyboard is attached to. Any failure, such as a
     * null view, is printed and ignored.
     */
    public static void hideKeyboard(Context context, View view){
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }


    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }


    /**
     * Each provider is queried separately, and an exception counts as disabled. The result is true
     * when either GPS or network location is on.
     */
    public static boolean isLocation(Context context) {
        LocationManager service = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = false;
        try {
            enabledGPS = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        boolean enabledNetwork = false;
        try {
            enabledNetwork = service
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        // With both providers off, a yes/no dialog is shown, where "yes" opens the location
        // settings and the other callbacks do nothing. The method returns false right away without
        // waiting for the user, and the Context must be a FragmentActivity.
        if (!enabledGPS && !enabledNetwork) {// isEnable GPS or not

            DialogHelper.showDialog(((FragmentActivity) context).getSupportFragmentManager(),
                    context.getResources().getString(R.string.location_finder),
                    context.getResources().getString(R.string.your_phone_location_is_off),
                    context.getString(R.string.icon_pin), context.getResources().getString(R.string.yes),
                    context.getResources().getString(R.string.no), false, false, new DialogButtonsClickListener() {
                        @Override
                        public void onFirstButtonClick() {
                            Intent myIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(myIntent);
                        }

                        @Override
                        public void onDismissed() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }

                        @Override
                        public void onThreeButtonClick() {

                        }
                    });

        }
        if (enabledGPS || enabledNetwork) {
            return true;
        }
        return false;
    }

    /**
     * Fields are joined without zero padding, so 9 hours 5 minutes is written "9:5". The hour and
     * minute come from Date in the device's default time zone.
     */
    public static String getPersianDateFromMillis(long date) {
        PersianCalendar calendar = new PersianCalendar(date);
        return String.valueOf(calendar.getPersianYear())+ "/"+
                String.valueOf(calendar.getPersianMonth())+ "/"+
                String.valueOf(calendar.getPersianDay()) + " "+
                String.valueOf(calendar.getTime().getHours()) + ":"+
                String.valueOf(calendar.getTime().getMinutes());

    }

    /**
     * Uses the device's default locale and time zone. Month and day are unpadded while hours and
     * minutes are two digits on a 24-hour clock.
     */
    public static String getEnglishDateFromMili(long date){
        String dateFormat = "M/d/yyyy HH:mm";
        DateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return formatter.format(calendar.getTime());
    }

}
