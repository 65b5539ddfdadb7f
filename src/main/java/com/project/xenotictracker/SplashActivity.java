/*
 * Runs the launch screen. It plays a two-stage logo animation, sets a day or night flag from
 * today's sunrise and sunset, asks for runtime permissions, and then routes the user onward.
 * Alongside this, onCreate sends separate requests for the device country, the server-side
 * language and the advertising ID, and none of them holds up navigation. Routing goes from start
 * to getInformation, which logs in again with stored credentials, then to getDevice, which
 * refreshes the stored device table, and finally opens the login, main or routing screen.
 * Notification extras read at creation set notificationClick, which getDevice later reads when it
 * picks the next screen.
 */
package com.project.xenotictracker;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.project.xenotictracker.GeoLocation.ServicesManager;
import com.project.xenotictracker.adapter.LoginRegisterPager;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.model.DeviceInfoResponse;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.LoginModelTest;
import com.project.xenotictracker.model.LoginResModel;
import com.project.xenotictracker.model.NotificationModel;
import com.project.xenotictracker.model.TicketList;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.CustomViewPager;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared state: notificationClick is set in onCreate and read and cleared in getDevice. The
 * credential fields are filled in getInformation and written back to preferences after a
 * successful login.
 */
public class SplashActivity extends BaseActivity {
    private ImageView logo;
    private TextView txtLogo;
    private TextView tvVersion;
    /**
     * Moved to its first page by onEvent when a sticky "login" string event arrives.
     */
    public CustomViewPager pager;
    /**
     * Main-thread handler, used only to delay finish after the cancel button of the no-internet
     * dialog.
     */
    private final Handler handler = new Handler();
    /**
     * Starts empty and changes only on a 200 reply that carries a countryCode field, or on a 403.
     */
    private String countryCode = "";
    /**
     * Set when the launch intent carries a recognised notification key. getDevice reads it to send
     * the user to MainActivity instead of a routing screen.
     */
    private boolean notificationClick = false;

    /**
     * Pause, in milliseconds, between the logo landing and the logo text's bounce being posted.
     */
    private static final int DELAY = 200;
    /**
     * Wait before the logo's landing animation begins.
     */
    private static final int LOGO_DELAY = 300;
    /**
     * Length of the landing animation. With the two delays, the text bounce starts no sooner than
     * 300 + 1000 + 200 = 1500 ms after startSplashActivity.
     */
    private static final int DURATION_DELAY = 1000;
    /**
     * Delay before finishing when the user cancels the no-internet dialog.
     */
    private static final int SPLASH_PAGE_DELAY = 800;

    /**
     * Codes compared by name; getDevice compares 400 and 404 as literals.
     */
    private static final int RESPONSE_CODE_200 = 200;
    private static final int RESPONSE_CODE_403 = 403;

    /**
     * Loaded from preferences before the silent login and saved back unchanged when it succeeds.
     */
    private String fireBaseToken;
    private String passwordStr;
    private String phoneStr;

    /**
     * The country lookup is queued before setContentView, so it runs while the animation plays.
     * EventBus registration, the topic subscription and notification parsing all happen before the
     * views are bound. startSplashActivity then begins the chain that eventually leaves the
     * screen.
     */
    @SuppressLint({"CommitTransaction", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // new transition for splash
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);

        //  Set Device Country
        ServicesManager.getInstance().geoLocationModelCall().enqueue(new Callback<ResponseBody>() {
            // Retrofit delivers this on the main thread. The result is only stored and never
            // awaited, so the splash flow goes on whatever this returns.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null || response.code() == RESPONSE_CODE_403) {
                    // Only 200 and 403 change the stored country code. A 403 stores "IR". Any
                    // other code, or a 200 with a null body, leaves the previously stored value as
                    // it was.
                    if (response.code() == RESPONSE_CODE_200) {
                        try {
                            // The body can be read only once, so its text is kept and parsed from
                            // the local copy. A missing countryCode key throws JSONException,
                            // which is logged and leaves the stored value untouched.
                            String countryModel = response.body().string();
                            JSONObject jsonObject = new JSONObject(countryModel);
                            countryCode = jsonObject.getString("countryCode");
                            PreferenceHandler.setCountryCode(SplashActivity.this, countryCode);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == RESPONSE_CODE_403) {
                        countryCode = "IR";
                        PreferenceHandler.setCountryCode(SplashActivity.this, countryCode);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only shows the generic error toast; the animation and
                // routing go on as usual.
                Toaster.toast(SplashActivity.this, ErrorHandler.retrunEror("", SplashActivity.this));
            }
        });

        setContentView(R.layout.activity_splash);
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Subscribes this install to the "all" messaging topic on every launch. The outcome of the
        // call is not observed.
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        // Runs before the animation chain, so notificationClick is already set by the time
        // getDevice decides where to go.
        getIntentNotification();

        pager = findViewById(R.id.pager);
        logo = findViewById(R.id.logo);
        txtLogo = findViewById(R.id.logo_txt);
        tvVersion = findViewById(R.id.tv_version);
        txtLogo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Aleo-Regular.otf"));
        txtLogo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Aleo-Regular.otf"));
        // Starts the animation chain that ends in initPermission or start.
        startSplashActivity();
        getGoogleAdsId();
        // Sends the stored default language to the server on each launch.
        changeLanguageServer(PreferenceHandler.getDefaultLanguage(this));
        tvVersion.setText("2.1.49");
    }

    /**
     * Shown when the login or device request fails at the transport level. Retry calls start,
     * which re-reads the login flag and repeats the whole request chain. Cancel closes the splash
     * after SPLASH_PAGE_DELAY.
     */
    private void checkInternet() {
        DialogHelper.showDialog(getSupportFragmentManager(),
                getString(R.string.internet), getString(R.string.internetCheck),
                getString(R.string.icon_pin), getString(R.string.no_data_retry),
                getString(R.string.cancel), false, false,
                new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        start();
                    }

                    @Override
                    public void onSecondButtonClick() {
                        // Goes through the overridden finish, so the exit transition still plays.
                        handler.postDelayed(SplashActivity.this::finish, SPLASH_PAGE_DELAY);
                    }

                    @Override
                    public void onThreeButtonClick() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
    }

    /**
     * Fire-and-forget: both callbacks are empty, so neither a failed request nor a server error
     * changes anything here. The token and user id are whatever was stored before this launch's
     * login runs, because this is called from onCreate.
     */
    private void changeLanguageServer(String language) {
        ServiceHelper.getInstance()
                .changeLang(PreferenceHandler.getSecure(this), PreferenceHandler.getUserId(this), language)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * Chains two YoYo animations. After LOGO_DELAY the logo lands over DURATION_DELAY, and only
     * when that ends is the text's bounce posted, DELAY later. The end of the text bounce is the
     * only place that moves the splash forward.
     */
    private void startSplashActivity() {
        logo.postDelayed(() -> YoYo.with(Techniques.Landing)
                .duration(DURATION_DELAY)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation, boolean isReverse) {
                        // The two-argument start and end overloads forward to the interface
                        // defaults, which call the one-argument versions below.
                        Animator.AnimatorListener.super.onAnimationStart(animation, isReverse);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        Animator.AnimatorListener.super.onAnimationEnd(animation, isReverse);
                    }

                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is set as the landing begins, so the logo appears together
                        // with its animation.
                        logo.setVisibility(View.VISIBLE);
                    }

                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Posted from the logo's end callback, so the text never starts bouncing
                        // before the logo has landed.
                        txtLogo.postDelayed(() -> YoYo.with(Techniques.BounceIn)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        // The text is shown at the start of its bounce, matching
                                        // the way the logo is revealed.
                                        txtLogo.setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        try {
                                            //set Type Of Theme(Shab And Rooz)
                                            Location location = new Location("32.4279", "53.6880");
                                            // The calculator uses fixed coordinates and the time
                                            // zone id "Iran", whatever the phone's position. It
                                            // returns times as "HH:mm" strings, which the split
                                            // below relies on.
                                            SunriseSunsetCalculator sunriseSunsetCalculator = new SunriseSunsetCalculator(location, "Iran");
                                            String officialSunriseForDate = sunriseSunsetCalculator.getOfficialSunriseForDate(Calendar.getInstance());
                                            String officialSunsetForDate = sunriseSunsetCalculator.getOfficialSunsetForDate(Calendar.getInstance());

                                            Calendar c = Calendar.getInstance();
                                            // Formats the current local time the same way, so the
                                            // hour sits at index 0 after splitting.
                                            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                                            String formattedDate = df.format(c.getTime());
                                            String[] items = formattedDate.split(":");

                                            String[] itemsSunrise = officialSunriseForDate.split(":");
                                            String[] itemsSunset = officialSunsetForDate.split(":");

                                            int hourNow = Integer.parseInt(items[0]);

                                            int hourItemsSunrise = Integer.parseInt(itemsSunrise[0]);

                                            int hourItemsSunset = Integer.parseInt(itemsSunset[0]);

                                            // Only hours are compared, and both ends are
                                            // inclusive. With sunrise "05:42", sunset "19:10" and
                                            // the time 19:55, hourNow is 19, which lies within
                                            // 5..19, so the night flag is false. At 20:05 it
                                            // becomes true.
                                            if (hourNow >= hourItemsSunrise && hourNow <= hourItemsSunset) {
                                                PreferenceHandler.setIdNight(SplashActivity.this, false);
                                            } else {
                                                PreferenceHandler.setIdNight(SplashActivity.this, true);
                                            }
                                        } catch (Exception e) {
                                            // Any parse or calculation error is logged, and the
                                            // night flag keeps its previously stored value.
                                            e.printStackTrace();
                                        } finally {
                                            // The finally block moves the flow on whether or not
                                            // the theme flag was set. Before Android M,
                                            // permissions are granted at install time, so the
                                            // runtime check is skipped and start runs directly.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                initPermission();
                                            } else {
                                                start();
                                            }
                                        }
                                    }

                                }).playOn(txtLogo), DELAY);
                    }

                }).playOn(logo), LOGO_DELAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 700 is the app-details settings screen opened from the denied dialog. On return,
        // the permissions are checked again, so the loop repeats until they are all granted or the
        // user cancels the dialog.
        if (requestCode == 700) {
            initPermission();
        }
    }

    private void initPermission() {
        // POST_NOTIFICATIONS is added only on API 33 and above, where it is a runtime permission.
        // Granting every listed permission leads to start. Any denial shows a dialog whose OK
        // button opens this app's settings page.
        Permissions.check(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS} : new String[]{Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, /*rationale*/null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                start();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                DialogHelper.showDialog(getSupportFragmentManager(),
                        getString(R.string.permistion_title), getString(R.string.permistion_description),
                        getString(R.string.icon_pin), getString(R.string.ok), getString(R.string.cancel), false, false,
                        new DialogButtonsClickListener() {
                            @Override
                            public void onFirstButtonClick() {
                                // Opens this app's details page in system settings. Request code
                                // 700 ties the return to onActivityResult.
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 700);
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }

                            @Override
                            public void onThreeButtonClick() {

                            }

                            @Override
                            public void onDismissed() {

                            }
                        });
            }
        });
    }

    //start App
    private void start() {
        // Cleared each time the flow starts, including on a retry from checkInternet.
        PreferenceHandler.setShowUpdate(SplashActivity.this, false);
        // Without a stored login the user goes straight to LoginActivity. finishAffinity also
        // closes any activities below this one in the same task.
        if (!PreferenceHandler.getIsLogin(SplashActivity.this)) {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            this.finish();
            finishAffinity();
        } else {
            getInformation();
        }
    }

    /**
     * Logs in again with the phone, password and Firebase token saved by an earlier login. On 200
     * it refreshes the stored user row, token, playback limits and user id, and only then calls
     * getDevice, which depends on that user row. A non-200 reply or any exception logs the user
     * out. A transport failure shows checkInternet instead and leaves stored data as it is.
     */
    private void getInformation() {
        passwordStr = PreferenceHandler.getPassword(SplashActivity.this);
        phoneStr = PreferenceHandler.getUser(SplashActivity.this);
        fireBaseToken = PreferenceHandler.getFirebaseToken(SplashActivity.this);
        //login
        ServiceHelper.getInstance().login(phoneStr, passwordStr, fireBaseToken).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> res) {
                try {
                    if (res.code() == RESPONSE_CODE_200) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<LoginResModel>() {
                        }.getType();
                        // If getUserInfo comes back null, the calls below throw and the catch logs
                        // the user out.
                        LoginResModel loginResModel = gson.fromJson(res.body(), type);

                        Type typeTest = new TypeToken<LoginModelTest>() {
                        }.getType();
                        LoginModelTest loginModelTest = gson.fromJson(res.body(), typeTest);

                        // The user row is stored before getDevice, which reads the first stored
                        // user to get its id.
                        UserInfoModel.insert(SplashActivity.this, loginResModel.getUserInfo());
                        PreferenceHandler.setSecure(SplashActivity.this, loginResModel.getToken());
                        PreferenceHandler.setMonat(SplashActivity.this, loginResModel.getPlayBackMonthCount());
                        PreferenceHandler.setUser(SplashActivity.this, phoneStr);
                        PreferenceHandler.setPassword(SplashActivity.this, passwordStr);
                        PreferenceHandler.setWeek(SplashActivity.this, loginResModel.getPlayBackMaxWeek());
                        PreferenceHandler.setUserId(SplashActivity.this, loginResModel.getUserInfo().getPkId());
                        getDevice();
                    } else {
                        // Any non-200 login response, or a parse failure below, drops every stored
                        // session table and opens the login screen.
                        userLogOut();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    userLogOut();
                }
            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    // Any exception while showing the dialog is only logged.
                    checkInternet();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empties the user, device, alarm, ticket and notification tables, blanks the token and clears
     * the login flag, so the next launch's start goes straight to LoginActivity. Unlike start, it
     * calls only finish, not finishAffinity.
     */
    private void userLogOut() {
        // Clear stored user data
        UserInfoModel.clear(this);
        PreferenceHandler.setSecure(this, "");
        PreferenceHandler.setIsLogin(this, false);
        DeviceInformation.clear(this);
        Alarm.clear(this);
        TicketList.clear(this);
        NotificationModel.clear(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void getDevice() {
        // Needs at least one stored user and uses the id of the first row. With an empty table,
        // get(0) throws inside getInformation's try block, whose catch turns it into a logout.
        List<UserInfoModel> list = UserInfoModel.getAll(App.getAppContext());
        int userId = list.get(0).getPkId();
        ServiceHelper.getInstance().getDevice(userId, PreferenceHandler.getSecure(SplashActivity.this)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any exception while parsing or storing lands in the catch below. That includes
                // the null body Retrofit gives for a non-2xx reply, which leaves nothing to
                // iterate.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DeviceInfoResponse>>() {
                    }.getType();
                    List<DeviceInfoResponse> deviceInfoAllResponse = gson.fromJson(response.body(), type);
                    List<DeviceInformation> devices = new ArrayList<>();

                    for (DeviceInfoResponse deviceInfoResponse : deviceInfoAllResponse) {
                        if (deviceInfoResponse.getLastLocation() != null) {
                            String accStatus = getString(R.string.off);
                            // ACC reads as on only when the first two characters of the course
                            // string are both the digit 1. A course of "11..." gives on; "10..."
                            // or "01..." gives off. A course shorter than two characters, or one
                            // with non-digits there, throws and sends the whole response to the
                            // catch.
                            if (Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(0, 1)) == 1 && Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(1, 2)) == 1) {
                                accStatus = getString(R.string.on);
                            }
                            DeviceInformation deviceInformation = new DeviceInformation(
                                    deviceInfoResponse.getId(),
                                    deviceInfoResponse.getUserId(),
                                    deviceInfoResponse.getDeviceName(),
                                    deviceInfoResponse.getDeviceModel(),
                                    deviceInfoResponse.getDeviceType(),
                                    deviceInfoResponse.getDeviceImei(),
                                    deviceInfoResponse.getDevicePhone(),
                                    deviceInfoResponse.getCarPelak(),
                                    deviceInfoResponse.getCarOwner(),
                                    deviceInfoResponse.getCarOwnerPhone(),
                                    deviceInfoResponse.getCarOwnerCellPhone(),
                                    deviceInfoResponse.getColor(),
                                    deviceInfoResponse.getExpireDate(),
                                    deviceInfoResponse.getDeviceIp(),
                                    deviceInfoResponse.getDevicePort(),
                                    deviceInfoResponse.getIsConnected(),
                                    deviceInfoResponse.getLastLocation().getId(),
                                    deviceInfoResponse.getLastLocation().getLatitude(),
                                    deviceInfoResponse.getLastLocation().getLongitude(),
                                    deviceInfoResponse.getExpire(),
                                    deviceInfoResponse.getLastLocation().getSpeed(),
                                    deviceInfoResponse.getLastLocation().getUpdatedAt(),
                                    deviceInfoResponse.getLastLocation().getGpsInformation(),
                                    accStatus,
                                    deviceInfoResponse.getStaticTime(),
                                    deviceInfoResponse.getInFreeSupport());
                            // These setters overwrite gps, acc, speed and the update date on the
                            // new object. Acc is recomputed with the same two-digit test, and the
                            // update date comes from createdAt, not updatedAt.
                            deviceInformation.setGps(deviceInfoResponse.getLastLocation().getGpsInformation());
                            deviceInformation.setAcc(getString(R.string.off));
                            if (Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(0, 1)) == 1 && Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(1, 2)) == 1) {
                                deviceInformation.setAcc(getString(R.string.on));
                            }
                            deviceInformation.setSpeed(deviceInfoResponse.getLastLocation().getSpeed());
                            deviceInformation.setDateUpdate(deviceInfoResponse.getLastLocation().getCreatedAt());
                            // The existing row, read before the table is cleared below, supplies
                            // the last alarm id and the selection. A device stays selected only if
                            // its stored row was selected and not expired. Devices new to the list
                            // keep whatever selection the constructor gives them.
                            DeviceInformation information = DeviceInformation.getDeviceWithId(SplashActivity.this, deviceInfoResponse.getId());
                            if (information != null) {
                                deviceInformation.setLastAlarmId(information.getLastAlarmId());
                                if (information.getSelected()) {
                                    if (!information.getExpire()) {
                                        deviceInformation.setSelected(true);
                                    } else {
                                        deviceInformation.setSelected(false);
                                    }
                                } else {
                                    deviceInformation.setSelected(false);
                                }
                            }
                            devices.add(deviceInformation);
                        } else {
                            String accStatus = getString(R.string.off);
                            // lastLocation is null in this branch, so the check short-circuits and
                            // acc is always off.
                            if (deviceInfoResponse.getLastLocation() != null && Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(0, 1)) == 1 && Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(1, 2)) == 1) {
                                accStatus = getString(R.string.on);
                            }
                            // Without a location, the row gets location id 0, the same fixed
                            // coordinates used for the sunrise calculation, speed "0", and null
                            // update time and GPS data.
                            DeviceInformation deviceInformation = new DeviceInformation(
                                    deviceInfoResponse.getId(),
                                    deviceInfoResponse.getUserId(),
                                    deviceInfoResponse.getDeviceName(),
                                    deviceInfoResponse.getDeviceModel(),
                                    deviceInfoResponse.getDeviceType(),
                                    deviceInfoResponse.getDeviceImei(),
                                    deviceInfoResponse.getDevicePhone(),
                                    deviceInfoResponse.getCarPelak(),
                                    deviceInfoResponse.getCarOwner(),
                                    deviceInfoResponse.getCarOwnerPhone(),
                                    deviceInfoResponse.getCarOwnerCellPhone(),
                                    deviceInfoResponse.getColor(),
                                    deviceInfoResponse.getExpireDate(),
                                    deviceInfoResponse.getDeviceIp(),
                                    deviceInfoResponse.getDevicePort(),
                                    deviceInfoResponse.getIsConnected(),
                                    0,
                                    "32.4279",
                                    "53.6880",
                                    deviceInfoResponse.getExpire(),
                                    "0",
                                    null,
                                    null,
                                    accStatus,
                                    deviceInfoResponse.getStaticTime(),
                                    deviceInfoResponse.getInFreeSupport());
                            DeviceInformation information = DeviceInformation.getDeviceWithId(SplashActivity.this, deviceInfoResponse.getId());
                            if (information != null) {
                                deviceInformation.setLastAlarmId(information.getLastAlarmId());
                                if (information.getSelected()) {
                                    if (!information.getExpire()) {
                                        deviceInformation.setSelected(true);
                                    } else {
                                        deviceInformation.setSelected(false);
                                    }
                                } else {
                                    deviceInformation.setSelected(false);
                                }
                            }
                            devices.add(deviceInformation);
                        }
                    }
                    // The list replaces the table rather than merging into it: rows for devices
                    // the server no longer returns are dropped. Clearing must come after the
                    // getDeviceWithId lookups above, which read the old rows.
                    DeviceInformation.clear(SplashActivity.this);
                    DeviceInformation.insert(SplashActivity.this, devices);
                    // No selected device leads to MainActivity. Otherwise a notification launch
                    // also opens MainActivity and resets the flag, while a normal launch opens the
                    // routing screen chosen by the default-map preference, marked with
                    // isFromSplash.
                    if (DeviceInformation.getAllSelectedDevice(SplashActivity.this).size() == 0) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    } else {
                        //check open by notification
                        if (notificationClick) {
                            notificationClick = false;
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        } else {
                            //check default map: routing google or routing neshan
                            if (PreferenceHandler.getDefaultMap(SplashActivity.this)) {
                                Intent intent = new Intent(SplashActivity.this, RoutingActivity.class);
                                intent.putExtra("isFromSplash", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SplashActivity.this, RoutingNeshanActivity.class);
                                intent.putExtra("isFromSplash", true);
                                startActivity(intent);
                            }
                        }
                    }
                    // Reached after any of the branches above; the overridden finish plays the
                    // exit transition.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // For 404 and 400 the user still reaches MainActivity and the server's
                        // error message is toasted. Other codes only toast the generic error and
                        // leave the splash on screen.
                        if (response.code() == 404) {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                            Utility.parseErrorToast(response, SplashActivity.this);
                        } else if (response.code() == 400) {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                            Utility.parseErrorToast(response, SplashActivity.this);
                        } else {
                            Toaster.toast(SplashActivity.this, ErrorHandler.retrunEror("", SplashActivity.this));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure offers the retry dialog instead of logging the user out.
                checkInternet();
            }
        });
    }

    /**
     * Every call to finish in this class, including those in userLogOut, getDevice and the delayed
     * cancel, plays the fade and slide-back transition.
     */
    @Override
    public void finish() {
        super.finish();
        // transition for finish splash
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }

    /**
     * Fetches the advertising ID on a background thread. Each Play services or I/O failure is
     * logged and leaves adInfo null. The NullPointerException from reading it is then caught, so
     * the task returns null instead of failing.
     */
    public void getGoogleAdsId() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String id = null;
                try {
                    id = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return id;
            }

            @Override
            protected void onPostExecute(String advertId) {
            }
        };
        task.execute();
    }

    /**
     * Scans the launch extras for notification keys. alarmId stores its value as text. newsId and
     * ticket must hold integer text, because Integer.valueOf throws otherwise, and ticket also
     * stores the "subject" extra cast to String. Each match sets notificationClick and a matching
     * open flag in preferences.
     */
    private void getIntentNotification() {
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                //get id Alarm
                if (key.equals("alarmId")) {
                    notificationClick = true;
                    PreferenceHandler.setOpenNotification(SplashActivity.this, true);
                    PreferenceHandler.setIdAlarmNotification(SplashActivity.this, String.valueOf(value));
                } else if (key.equals("newsId")) {
                    notificationClick = true;
                    PreferenceHandler.setOpenNewsNotification(SplashActivity.this, true);
                    PreferenceHandler.setIdNewsNotification(SplashActivity.this, Integer.valueOf(String.valueOf(value)));
                } else if (key.equals("ticket")) {
                    notificationClick = true;
                    PreferenceHandler.setOpenTicketNotification(SplashActivity.this, true);
                    PreferenceHandler.setIdTicketNotification(SplashActivity.this, Integer.valueOf(String.valueOf(value)));
                    PreferenceHandler.setSubjectTicketNotification(SplashActivity.this, (String) getIntent().getExtras().get("subject"));
                }

            }

        }
    }

    @Override
    public void onDestroy() {
        // Unregisters without a check, pairing with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Sticky main-thread subscriber: a "login" string posted before or after registration
     * smooth-scrolls the pager to its first page. Other strings are ignored.
     */
    @SuppressLint("RestrictedApi")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final String event) {
        if (event.equals("login")) {
            pager.setCurrentItem(0, true);
        }
    }


}
