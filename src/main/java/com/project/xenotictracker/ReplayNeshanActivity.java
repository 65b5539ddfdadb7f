/*
 * Replays a device's recorded path on a map for a chosen start and end date and time. Persian or
 * platform pickers, chosen by language, fill shared date fields that setEndDate checks through
 * setDateForCompare and dateDifference. setData shows a loading dialog, and start calls
 * getLocation, which posts the playback request. A reply of two or more points goes to
 * initMarkers, which places markers, totals speed and distance, and hands the path to the shared
 * MapAnimatorNeshan instance. Two seek bars and the stop button then steer that animator through
 * the isReplay, isEndReplay and scrolling flags, while fused location updates keep myLocation
 * current.
 */
package com.project.xenotictracker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.project.xenotictracker.Test.MapAnimatorNeshan;
import com.project.xenotictracker.helper.AnimationHelper;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.helper.date.calendar.CivilDate;
import com.project.xenotictracker.helper.date.calendar.DateConverter;
import com.project.xenotictracker.helper.date.calendar.PersianDate;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.ReplayModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelperX3;
import com.project.xenotictracker.widget.PersianTextView;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.project.xenotictracker.widget.dialog.PopupMessageDialogFragment;
import com.rey.material.widget.Button;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both picker listener interfaces are implemented here, so onDateSet and onTimeSet serve the start
 * and the end field alike, and the isStart flag set by setStartDate or setEndDate decides which
 * one a callback fills.
 */
public class ReplayNeshanActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener , LocationListener, MapView.OnCameraIdleListener {

    // location updates interval - 1sec
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    // fastest updates interval - 1 sec
    // location updates will be received if another app is requesting the locations
    // than your app can handle
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    /**
     * Request code handed to startResolutionForResult when the location settings check asks the
     * user to change settings.
     */
    final int REQUEST_CODE = 123;
    /**
     * Zoom level that initMap applies when it first centres the camera on the device's stored
     * position.
     */
    private float zoomMapSetbyUser = 8f;
    /**
     * Largest allowed gap in whole days between start and end date, read from preferences in
     * onCreate and checked in getLocation and in both setEndDate paths.
     */
    private int weekInday = 0;
    /**
     * Index of the path step the animation has reached; onNextPolyLine adds one and pushes it to
     * sb_move, a finished drag sets it to the dragged index, and a replay after the end resets it
     * to 0.
     */
    private int currentIndexProgress = 0;
    /**
     * Latest progress of sb_move, kept so onStopTrackingTouch can snap the bar back to it and
     * restart from it.
     */
    private int progressIndex = 0;
    /**
     * Delay handed to the animator, computed as max + 50 - progress of the speed bar; with max
     * 500, progress 0 gives 550 and progress 500 gives 50, so moving right means faster playback.
     * 200 is used until the bar is first touched.
     */
    private int progressIndexMove = 200;
    /**
     * ARGB colour for the drawn route, with the alpha byte fixed to CC in onCreate.
     */
    private int colorLine;
    /**
     * Number of months back the start picker allows; miliSeconMonth turns it into a minimum date.
     */
    private int monat;
    private LocationCallback mLocationCallback;
    private RelativeLayout parent;
    private LinearLayout parent2;
    private LinearLayout header;
    private TextView txt, tvSpeed, tvClose, tvTitle, tvDeviceName, tvMuch, tvMedium, tvLow, tvDistance;
    private PersianTextView timeView, imeiDevice;
    private Button btnStop, btnDirection;
    private PersianTextView endDate;
    private ImageView menu;
    /**
     * MM.dd.yyyy forms of the start and end dates, written as a side effect of setDateForCompare
     * and read by dateDifference, so setDateForCompare must run first.
     */
    private String _date;
    private String _newDate;
    /**
     * Gregorian year, month (1-based) and day of the start date; the fields ending in 1 hold the
     * end date.
     */
    private int _year, _year1;
    private int _month, _month1;
    private int _day, _day1;
    private PersianTextView startDate;
    /**
     * Start date at local midnight in epoch milliseconds, used as the end picker's minimum and for
     * the same-day time check.
     */
    private long startTimeMiliSecond;
    /**
     * endDateMiliSecondPicked is the end date at local midnight; endDayCanPick is the moment
     * onCreate ran and is the latest end date accepted.
     */
    private long endDateMiliSecondPicked, endDayCanPick;
    /**
     * Milliseconds since midnight of the chosen end hour and minute, compared against
     * startHourMiliSecond when both dates fall on the same day.
     */
    private long endTimeMiliSecond;
    private boolean isStart;
    private String startTime, endTime;
    /**
     * Dates sent to the server, in Persian calendar year-month-day form regardless of the display
     * language.
     */
    private String startDateText;
    private String endDateText;
    /**
     * Times sent to the server as hour:minute:00 without zero padding, so 9:05 becomes "9:5:00";
     * both default to midnight.
     */
    private String startTimeText = "00:00:00", endTimeText = "00:00:00";
    /**
     * Id of the last point received, sent with each playback request; "0" until a replay has
     * loaded.
     */
    private String lasLocationId;
    /**
     * startHourMiliSecond is the start time of day in milliseconds; difTime holds the value
     * GeneralHelper.getTimeDif returns for each pair of consecutive points in initMarkers.
     */
    private long startHourMiliSecond, difTime = 0;
    /**
     * Start date in milliseconds, used as the earliest end date that passes validation.
     */
    private long startDayCanPickForEnd;
    private SeekBar seekBar;
    private SeekBar sb_move;
    /**
     * Running sum of GeneralHelper.distance over consecutive points, added to in initMarkers and
     * shown with two decimals.
     */
    private Double distancCount = 0.0;
    private Double startPositionLat;
    private Double startPositionLng;
    private Double lastPositionLat;
    private Double lastPositionLng;
    // Google client to interact with Google API
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;


    /**
     * Path points handed to startAnim: every loaded point except the last one.
     */
    private List<LatLng> latLngLocation = new ArrayList<>();
    /**
     * Start point, every path point, and a finish point when initError finds a previous replay.
     */
    private List<LatLng> locationsMarker = new ArrayList<>();
    /**
     * Points where the gap to the next point exceeded the stop threshold and a park pin was drawn.
     */
    private List<ReplayModel> stopMarkers = new ArrayList<>();
    /**
     * Points of the loaded replay; once non-empty, start only dismisses the loading dialog and
     * makes no new request.
     */
    private List<ReplayModel> informations = new ArrayList<>();
    /**
     * Second parse of the same response body, passed to the animator together with the path.
     */
    private List<ReplayModel> initLocationSeekbar = new ArrayList<>();
    /**
     * Thread that runs timerRunable; the runnable returns at once if this thread has been
     * interrupted.
     */
    private Thread worker;
    private Location myLocation;
    /**
     * isReplay means the animation is paused, isEndReplay that it has finished, isScrollProgress
     * and isScrollProgressMove that the user is dragging the position or speed bar, isHybrid that
     * map style 4 is shown, and isCancel that the last date picker was cancelled rather than
     * confirmed.
     */
    private boolean isReplay = false, isHybrid = false,isScrollProgress=false,isScrollProgressMove=false,isEndReplay=false,isCancel=false;
    private Runnable timerRunable;
    private FloatingActionButton fabLocationMe, fabChangeType, fabZoomIn, fabZoomOut,fabSwStyle;
    private DeviceInformation information;
    /**
     * Vehicle icon for the animated marker, chosen from the device type in onCreate; it stays null
     * for a type the switch does not list.
     */
    private Bitmap image;
    private DialogFragment loadingDialog;
    private FloatingActionMenu fabMenu;

    //neshan
    private MapView mapView;
    private View zoomControls;
    private int style;
    private boolean isLight;
    /**
     * Playback request in flight, kept so the back-press handler set in cancelRequest can cancel
     * it.
     */
    private Call<String> calX3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the saved language as the default locale before the layout is inflated, using
        // setLocale on newer SDKs and the older locale field otherwise.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        Locale locale = new Locale(PreferenceHandler.getDefaultLanguage(this));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            config.setLocale(locale);
            createConfigurationContext(config);
        } else {
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_replay_neshan);
        tvLow = findViewById(R.id.txtLow);
        tvMedium = findViewById(R.id.txtMedium);
        tvMuch = findViewById(R.id.txtMuch);
        // English and Chinese labels are shrunk to size 12, as are the device labels further down.
        if (PreferenceHandler.getDefaultLanguage(this).equals("en") || PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
            tvMuch.setTextSize(12);
            tvLow.setTextSize(12);
            tvMedium.setTextSize(12);
        }
        tvDistance = findViewById(R.id.distance);
        tvDeviceName = findViewById(R.id.nameDevice);
        txt = findViewById(R.id.txt);
        tvClose = findViewById(R.id.toolbar_main_close_icon);
        tvTitle = findViewById(R.id.toolbar_main_title);
        menu = findViewById(R.id.toolbar_main_right_icon);
        seekBar = findViewById(R.id.seekBar);
        // The speed bar's range of 0 to 500 sets the delay range worked out in its listener.
        seekBar.setMax(500);
        parent2 = findViewById(R.id.parent2);
        header = findViewById(R.id.header);
        parent = findViewById(R.id.parent);
        imeiDevice = findViewById(R.id.imeiDevice);
        tvSpeed = findViewById(R.id.speed);
        btnStop = findViewById(R.id.stop);
        timeView = findViewById(R.id.timeView);
        endDate = findViewById(R.id.endDate);
        startDate = findViewById(R.id.startDate);
        btnDirection = findViewById(R.id.directionBtn);
        sb_move = findViewById(R.id.seekBar_move);

        //neshan button
        fabMenu = findViewById(R.id.fab_menu);
        fabSwStyle = findViewById(R.id.btn_swStyle);
        fabChangeType = findViewById(R.id.btn_changeType);
        fabLocationMe = findViewById(R.id.btn_location_me);
        fabZoomIn = findViewById(R.id.btn_zoom_in);
        fabZoomOut = findViewById(R.id.btn_zoom_out);

        startDate.setLongClickable(false);
        endDate.setLongClickable(false);




        monat = PreferenceHandler.getMmonat(this);

        mapView = findViewById(R.id.map);


        // Captured once, so any end date after the moment the screen opened fails the "maximum
        // today" check.
        endDayCanPick = System.currentTimeMillis();


        if (GeneralHelper.checkPlayServices(this)) {
            checkGooglePlayService();

        }
        if (getIntent() != null) {

            // The device passed in the "item" extra; its colour, name, IMEI, type, id and position
            // are read below and in initMap and getLocation.
            information = (DeviceInformation) getIntent().getSerializableExtra("item");
        }
        weekInday = PreferenceHandler.getWeek(this);


        fabLocationMe.setImageResource(R.drawable.ic_location_me);
        fabChangeType.setImageResource(R.drawable.ic_layer_group);
        fabZoomIn.setImageResource(R.drawable.ic_zoom_in);
        fabZoomOut.setImageResource(R.drawable.ic_zoom_out);
        // The position bar has no range until a replay loads; getLocation sets its max to the
        // point count minus one.
        sb_move.setMax(0);

        // Builds the route colour by prefixing alpha CC; if parsing fails, the first two
        // characters are dropped and the rest used. For example "FF3366AA" gives "#CCFF3366AA",
        // which fails, then "3366AA" gives "#cc3366AA"; fewer than six remaining characters fall
        // back to black.
        try {
            colorLine = Color.parseColor("#CC" + information.getColor());
        } catch (IllegalArgumentException e) {
            String color = information.getColor().substring(2, information.getColor().length());
            if (color.length() < 6) {
                color = "000000";
            }
            colorLine = Color.parseColor("#cc" + color);
        }
        menu.setVisibility(View.INVISIBLE);
        lasLocationId = "0";
        if (PreferenceHandler.getDefaultLanguage(this).equals("en") || PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
            TextView txt22 = findViewById(R.id.txt22);
            Typeface typeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            txt22.setTypeface(typeface);
            tvDeviceName.setTypeface(typeface);
            imeiDevice.setTypeface(typeface);
            txt22.setTextSize(12);
            tvDeviceName.setTextSize(12);
            imeiDevice.setTextSize(12);
        }
        tvDeviceName.setText(String.format(getString(R.string.device_names), information.getDeviceName()));
        imeiDevice.setText(information.getDeviceImei());

        tvTitle.setText(getString(R.string.replay));
        tvClose.setOnClickListener(view -> {
            AnimationHelper.clickAnimation(tvClose, this::onBackPressed);
        });


        // Picks the moving-marker bitmap by device type string.
        switch (information.getDeviceType()) {
            case "motor":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.motor);
                break;
            case "taxi":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.taxi);
                break;
            case "bus":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.bus);
                break;
            case "truck":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.truck);
                break;
            case "car":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.car);
                break;
            case "other":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.other);
                break;
        }

        // playback speed: a higher progress gives a shorter delay
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                progressIndexMove = ((seekBar.getMax() + 50) - progress);
                // While the user drags, each change is pushed to the animator, but only when the
                // replay is neither paused nor finished; touch start and touch end push the
                // current delay as well.
                if (isScrollProgressMove && !isEndReplay && !isReplay) {
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).setTimeDelay(progressIndexMove);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isScrollProgressMove = true;
                if (!isEndReplay && !isReplay) {
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).setTimeDelay(progressIndexMove);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isScrollProgressMove = false;
                if (!isEndReplay && !isReplay) {
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).setTimeDelay(progressIndexMove);
                }
            }
        });
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        btnStop.setOnClickListener(view -> {
            buttonStop();
        });
        // Toggles between map style 4 and style 1 and swaps the filled and outline layer icons to
        // match.
        fabChangeType.setOnClickListener(view -> {
            if (!isHybrid) {
                isHybrid = true;
                mapView.setMapStyle(4);
                fabChangeType.setImageResource(R.drawable.ic_layer_group_fill);
            } else {
                isHybrid = false;
                mapView.setMapStyle(1);
                fabChangeType.setImageResource(R.drawable.ic_layer_group);
            }
        });
        sb_move.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressIndex = progress;
                if (isScrollProgress) {
                    if (isEndReplay) {
                        stopStatus();
                    }
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).restart(progressIndex);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isScrollProgress = true;
                // Tells the animator a drag has begun before any restart calls arrive.
                MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).startTouchProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the bar is snapped to the last dragged index and currentIndexProgress
                // is set so onNextPolyLine continues counting from there; the timer resumes only
                // if the user had not paused.
                isScrollProgress = false;
                sb_move.setProgress(progressIndex);
                currentIndexProgress = progressIndex;
                if (!isReplay)
                    MapAnimatorNeshan.getInstance(ReplayNeshanActivity.this).resumeTimer();

            }
        });


        fabLocationMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myLocation stays null until the first location fix arrives, in which case the
                // button only runs the GeneralHelper check and leaves the camera where it is.
                GeneralHelper.isLocation(ReplayNeshanActivity.this);

                if (myLocation != null) {
                    LatLng myLatLngLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    ReplayNeshanActivity.this.mapView.moveCamera(myLatLngLocation, 0);
                    ReplayNeshanActivity.this.mapView.setZoom(15, 0);
                }
            }
        });

        fabZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms one level in over 0.3 of animation time; the zoom-out button mirrors this
                // with minus one.
                ReplayNeshanActivity.this.mapView.setZoom(ReplayNeshanActivity.this.mapView.getZoom() + 1, .3f);

            }
        });

        fabZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplayNeshanActivity.this.mapView.setZoom(ReplayNeshanActivity.this.mapView.getZoom() - 1, .3f);

            }
        });
        btnDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The direction button is the only trigger shown for loading a replay.
                setData();
            }
        });
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStartDate();
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEndDate();
            }
        });

    }

    @Override
    public void finish() {
        // After the activity finishes, the shared animator is finalized so its work stops with the
        // screen; any error from that call is printed and ignored.
        super.finish();
        try {
            MapAnimatorNeshan.getInstance(this).finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
        System.gc();
    }

    /**
     * Requests points only when none are loaded; after the first successful replay, later calls
     * just close the loading dialog that setData opened.
     */
    public void start() {

        try {

            if (informations.size() == 0) {

                getLocation();
            } else {
                loadingDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMarkers(List<ReplayModel> items, boolean isFromHistory) {
        // The runnable runs on a new thread but immediately posts all of its work to the UI
        // thread, because it adds markers to the map and changes views.
        timerRunable = new Runnable() {
            @Override
            public void run() {
                updateUI();
            }

            private void updateUI() {
                if (worker.isInterrupted())
                    return;
                ReplayNeshanActivity.this.runOnUiThread(() -> {
                    // Reset to null so the check below always takes the first item as the start
                    // marker position.
                    startPositionLat = null;
                    float avrespeed = 0;
                    // Centres the camera on the last point at zoom 15.
                    LatLng myLatLngLocation = new LatLng(items.get(items.size() - 1).getLatitude(), items.get(items.size() - 1).getLongitude());
                    mapView.moveCamera(myLatLngLocation, 0);
                    mapView.setZoom(15, 0);
                    if (startPositionLat == null) {

                        startPositionLat = (items.get(0).getLatitude());
                        startPositionLng = (items.get(0).getLongitude());
                    }
                    locationsMarker.add(new LatLng(startPositionLat, startPositionLng));
                    MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
                    markStCr.setSize(20f);
                    markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.start)));
                    MarkerStyle markSt = markStCr.buildStyle();
                    Marker marker = new Marker(new LatLng((startPositionLat), (startPositionLng)), markSt);
                    marker.setTitle(getString(R.string.start));
                    mapView.addMarker(marker);

                    // The loop stops one short of the end because each step reads point i and
                    // point i + 1, so the last point is not added to latLngLocation.
                    for (int i = 0; i < items.size() - 1; i++) {

                        // Speeds are truncated to whole numbers before summing, so 10.7 counts as
                        // 10.
                        avrespeed += items.get(i).getSpeed().intValue();
                        distancCount += GeneralHelper.distance(items.get(i).getLatitude(), items.get(i).getLongitude(), items.get(i + 1).getLatitude(), items.get(i + 1).getLongitude());

                        // When the value GeneralHelper.getTimeDif returns for two consecutive
                        // points is above 2, point i gets a park pin; otherwise it is only added
                        // to locationsMarker.
                        difTime = GeneralHelper.getTimeDif(items.get(i).getEnglishDate(), items.get(i + 1).getEnglishDate());
                        if (difTime > 2) {

                            createPinStop(items.get(i));
                        } else {
                            addMarkerToMap(items.get(i));
                        }

                        latLngLocation.add(new LatLng((items.get(i).getLatitude()), (items.get(i).getLongitude())));
                    }

                    lastPositionLng = (items.get(items.size() - 1).getLongitude());
                    lastPositionLat = (items.get(items.size() - 1).getLatitude());

                    informations = items;

                    // Divides by the number of speeds summed; getLocation only calls this with two
                    // or more items, so the divisor is at least 1. Speeds 10 and 20 followed by a
                    // last point give 30 / 2 = 15.00.
                    avrespeed = avrespeed / (items.size() - 1);
                    tvSpeed.setText(String.format(getString(R.string.average_speed), String.format("%.2f", avrespeed)));
                    tvDistance.setText(String.format(getString(R.string.distanceskm), String.format("%.2f", distancCount)));
                    // Remembered and sent as the last id with the next playback request.
                    lasLocationId = String.valueOf(items.get(items.size() - 1).getId());


                    parent2.setVisibility(View.GONE);
                    parent.setVisibility(View.VISIBLE);


                    // Marks the worker as interrupted so the runnable's early return triggers if
                    // it ever runs again.
                    worker.interrupt();

                    // Starts the animation only after markers, totals and layout are in place; the
                    // loading dialog is closed afterwards.
                    startAnim(latLngLocation);
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                });
            }
        };
        worker = new Thread(timerRunable);
        worker.start();
    }

    /**
     * Both date texts must be set; otherwise a toast names the missing one and nothing is
     * requested.
     */
    public void setData() {
        if (TextUtils.isEmpty(startDateText)) {

            Toaster.toast(this, getString(R.string.enter_start_date));
            return;
        }
        if (TextUtils.isEmpty(endDateText)) {
            Toaster.toast(this, getString(R.string.enter_finishing_date));
            return;
        }

        // The loading dialog is created before cancelRequest so its back-press handler can dismiss
        // it.
        loadingDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.pls_wait);
        cancelRequest();

        start();
    }


    /**
     * Hooks the shared popup dialog, when present, so a back press closes loading and cancels
     * calX3 if it has been executed, and a pause of that popup closes loading. calX3 is read when
     * the event fires, so it refers to the request getLocation made by then.
     */
    private void cancelRequest() {

        if (DialogHelper.popupMessageDialogFragment != null) {

            DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                @Override
                public void onBackPress(boolean isBackPress) {
                    if (isBackPress) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (calX3.isExecuted()) {
                            calX3.cancel();
                        }
                    }

                }

                @Override
                public void onPause() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });

        }
    }

    private void getLocation() {

        // Refreshes _date and _newDate from the stored Gregorian fields, which dateDifference
        // needs.
        setDateForCompare(_year, _month, _day, _year1, _month1, _day1);

        int d = dateDifference(_date, _newDate);
        if (d <= weekInday) {
             // Sends the device id, the start and end as date plus time text, and the last id of
             // the previous replay.
             calX3 = ServiceHelperX3.getInstance().devicePlayBack(true, information.getPkId(), startDateText + " " + startTimeText, endDateText + " " + endTimeText, lasLocationId);

            calX3.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    try {
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            // The body is a JSON array of ReplayModel; it is parsed twice so the
                            // marker list and the animator list are separate objects.
                            Type type = new TypeToken<List<ReplayModel>>() {
                            }.getType();
                            List<ReplayModel> newstopMarkers = gson.fromJson(response.body(), type);
                            initLocationSeekbar = gson.fromJson(response.body(), type);


                            // Two points are the minimum because initMarkers works on pairs and
                            // divides by the count minus one; with fewer, the user sees a toast
                            // and no replay.
                            if (newstopMarkers.size() >= 2) {
                                sb_move.setMax(newstopMarkers.size() - 1);
                                initMarkers(newstopMarkers, false);
                                header.setVisibility(View.VISIBLE);
                                fabChangeType.setVisibility(View.VISIBLE);
                                fabSwStyle.setVisibility(View.VISIBLE);
                                fabLocationMe.setVisibility(View.VISIBLE);
                                fabZoomIn.setVisibility(View.VISIBLE);
                                fabZoomOut.setVisibility(View.VISIBLE);
                                fabMenu.setVisibility(View.VISIBLE);
                            }else {
                                loadingDialog.dismiss();
                                Toaster.toast(ReplayNeshanActivity.this, getString(R.string.path_playback));
                            }

                        } else {
                            // Any non-200 reply, or any exception while handling a 200 reply, goes
                            // through initError.
                            initError(response);
                        }

                    } catch (Exception e) {
                        initError(response);

                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // The range is too long; only the languages fa, en, ar and zh get a message, each
            // built with the allowed day count.
            loadingDialog.dismiss();

            if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
                Toaster.toast(this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("en")) {
                Toaster.toast(this, "The interval between the start date and the end date " + String.valueOf(weekInday) + " can be just one day.");
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
                Toaster.toast(this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)));
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
                Toaster.toast(this, "开始日期和结束日期之间的距离最大 " + String.valueOf(weekInday) + " 日子还可以。");
            }

        }


    }

    /**
     * Hides the replay header and style buttons, adds a finish marker where a previous replay
     * ended if there was one, shows a parsed server error for 404 and 400 or a general message
     * otherwise, and closes the loading dialog.
     */
    private void initError(Response<String> response) {
        try {
            header.setVisibility(View.GONE);
            fabChangeType.setVisibility(View.GONE);
            fabSwStyle.setVisibility(View.GONE);

            if (lastPositionLat != null) {
                MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
                markStCr.setSize(20f);
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.finish)));
                MarkerStyle markSt = markStCr.buildStyle();
                Marker marker = new Marker(new LatLng((lastPositionLat), (lastPositionLng)), markSt);
                marker.setTitle(getString(R.string.stop));
                mapView.addMarker(marker);
                locationsMarker.add(new LatLng((lastPositionLat), (lastPositionLng)));

            }


            if (response.code() == 404) {
                Utility.parseErrorToast(response, this);


            } else if (response.code() == 400) {
                Utility.parseErrorToast(response, this);

            } else {
                Toaster.toast(this, ErrorHandler.retrunEror("", this));
            }
            loadingDialog.dismiss();


        } catch (Exception e) {


            e.printStackTrace();
        }
    }

    /**
     * Records a point for locationsMarker only; no map marker is drawn here.
     */
    protected void addMarkerToMap(ReplayModel temp) {
        locationsMarker.add(new LatLng(Double.valueOf(temp.getLatitude()), Double.valueOf(temp.getLongitude())));
    }


    /**
     * Draws a park marker titled as a stop, described with the Persian date for fa and ar and the
     * English date otherwise, then records the point in locationsMarker and stopMarkers.
     */
    private void createPinStop(ReplayModel replayModel) {


        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(20f);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.park)));
        MarkerStyle markSt = markStCr.buildStyle();
        Marker marker = new Marker(new LatLng((replayModel.getLatitude()), (replayModel.getLongitude())), markSt);
        marker.setTitle(getString(R.string.stop));
        if (PreferenceHandler.getDefaultLanguage(this).equals("fa") || PreferenceHandler.getDefaultLanguage(this).equals("ar")) {

            marker.setDescription(replayModel.getPersianDate());
        } else {

            marker.setDescription(replayModel.getEnglishDate());

        }
        mapView.addMarker(marker);
        addMarkerToMap(replayModel);
        stopMarkers.add(replayModel);

    }

    /**
     * Opens the start date picker and chains a time picker on confirm. A start later than
     * endDayCanPick clears the start fields, shows a toast and reopens the picker.
     */
    public void setStartDate() {

        isStart = true;
        isCancel = false;
        if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
            PersianCalendar now = new PersianCalendar();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );
            // The earliest allowed start is monat months back at 31 days each; monat 2 gives 62
            // days before now.
            PersianCalendar persianCalendar = new PersianCalendar(System.currentTimeMillis() - miliSeconMonth(monat));
            datePickerDialog.setMinDate(persianCalendar);
            datePickerDialog.show(getFragmentManager(), "DatepickerdialogStart");

            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancel = true;
                }
            });
            // Cancel sets isCancel before the dismiss callback runs, so the time picker opens only
            // on a confirmed date; the check reads startTimeMiliSecond as filled by onDateSet.
            datePickerDialog.setOnDismissListener(dialog -> {
                if (!isCancel) {
                    if (startTimeMiliSecond <= endDayCanPick) {
                        TimePickerDialog tpd = TimePickerDialog.newInstance(
                                ReplayNeshanActivity.this,
                                now.getTime().getHours(),
                                now.getTime().getMinutes(),
                                true
                        );
                        tpd.show(getFragmentManager(), "TimepickerdialogStart");
                        isCancel=false;

                    } else {
                        Toaster.toast(ReplayNeshanActivity.this, getString(R.string.maximum_today));
                        isCancel=false;

                        // Clears the start so setData refuses to run, then reopens the picker by
                        // calling this method again.
                        startDateText = "";
                        startTimeText = "";
                        setStartDate();
                        startDate.setText(getString(R.string.start_date));


                    }

                }


            });
        } else {
            // For languages other than fa the platform picker is used; its month is 0-based, hence
            // the increment to 1-based below.
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(ReplayNeshanActivity.this, new android.app.DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    monthOfYear += 1;
                    SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
                    if (isStart) {
                        _year = year;
                        _month = monthOfYear;
                        _day = dayOfMonth;
                        Date date = null;
                        try {
                            date = sdf.parse(_month + "." + _day + "." + _year);
                            date = sdf.parse(_month + "." + _day + "." + _year);
                            // The picked day parsed in MM.dd.yyyy gives local midnight in
                            // milliseconds, used both as the start and as the lower bound for the
                            // end date.
                            startTimeMiliSecond = date.getTime();
                            com.project.xenotictracker.helper.date.PersianCalendar persianCalendar = new com.project.xenotictracker.helper.date.PersianCalendar(startTimeMiliSecond);

                            // The server text is the Persian calendar form of the picked day,
                            // while the display text keeps the Gregorian year-month-day.
                            startDateText = String.valueOf(persianCalendar.getPersianYear()) + "-" + String.valueOf(persianCalendar.getPersianMonth()) + "-" + String.valueOf(persianCalendar.getPersianDay());
                            String pickedDate = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
                            startTime = "";
                            startTime += pickedDate;
                            startDate.setText(startTime);
                            startDayCanPickForEnd = date.getTime();


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }, year, month, day);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis() - miliSeconMonth(monat));
            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancel = true;
                }
            });
            datePickerDialog.setOnDismissListener(dialog -> {
                if (!isCancel) {
                    // The platform time picker opens at 00:00 in 12-hour mode and appends the
                    // chosen time to the displayed start text.
                    if (startTimeMiliSecond <= endDayCanPick) {
                        int hour = 0;
                        int min = 0;
                        android.app.TimePickerDialog timePickerDialog = new android.app.TimePickerDialog(
                                this, new android.app.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {

                                startTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
                                startTime += "-" + startTimeText;
                                startDate.setText(startTime);
                                // Time of day in milliseconds; 14:30 gives 14 × 3,600,000 + 30 ×
                                // 60,000 = 52,200,000, which fits in an int since 23:59 gives
                                // 86,340,000.
                                startHourMiliSecond = ((hourOfDay) * 60 * 60 * 1000)+ ( minute * 60 * 1000);



                            }
                        }, hour, min, false);
                        timePickerDialog.show();
                        isCancel=false;


                    } else {
                        Toaster.toast(ReplayNeshanActivity.this, getString(R.string.maximum_today));
                        isCancel=false;

                        startDateText = "";
                        startTimeText = "";
                        setStartDate();
                        startDate.setText(getString(R.string.start_date));


                    }
                }
            });
            datePickerDialog.show();
        }

    }

    /**
     * Returns the current hour and minute as milliseconds since midnight, with seconds dropped, so
     * 09:15 gives 33,300,000; it returns 0 if parsing fails.
     */
    private long getTimeNowMill() {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date time = new Date();
        long mil=0;
        Date dateTime = null;
        try {
            dateTime = sdf.parse(sdf.format(time));
            mil = (dateTime.getHours()*60*60*1000)+(dateTime.getMinutes()*60*1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mil;
    }

    /**
     * Requires a start date and time first. After the end date is confirmed, checks in turn that
     * the end is not before the start, that the day gap is between 0 and weekInday, that the end
     * day is not after endDayCanPick and not before the start day. Each failure shows a toast,
     * resets the end label and reopens the picker by recursion.
     */
    public void setEndDate() {

        if (TextUtils.isEmpty(startDateText) || TextUtils.isEmpty(startTimeText)) {
            Toaster.toast(this, getString(R.string.specify_start_date_first));

            return;

        }
        isStart = false;
        isCancel=false;

        if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {

            PersianCalendar now = new PersianCalendar();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    this,
                    now.getPersianYear(),
                    now.getPersianMonth(),
                    now.getPersianDay()
            );
            // The Persian end picker cannot go earlier than the start day.
            PersianCalendar persianCalendar = new PersianCalendar(startTimeMiliSecond);
            datePickerDialog.setMinDate(persianCalendar);
            datePickerDialog.show(getFragmentManager(), "DatepickerdialogStart");
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancel = true;
                }
            });
            datePickerDialog.setOnDismissListener(dialog -> {
                if (!isCancel) {

                    // Compares the stored Gregorian start and end fields; 0 means the same day and
                    // -1 means the end is later, and only those pass.
                    int x = setDateForCompare(_year, _month, _day, _year1, _month1, _day1);

                    if (x == 0 || x == -1) {

                        int d = dateDifference(_date, _newDate);
                        if (d >= 0 && d <= weekInday) {
                            if (endDateMiliSecondPicked <=endDayCanPick ){
                                if (endDateMiliSecondPicked >= startDayCanPickForEnd){

                                TimePickerDialog tpd = TimePickerDialog.newInstance(
                                        ReplayNeshanActivity.this,
                                        now.getTime().getHours(),
                                        now.getTime().getMinutes(),
                                        true
                                );
                                tpd.show(getFragmentManager(), "TimepickerdialogStart");
                                isCancel=false;
                                // After the end time is chosen, a same-day replay whose end time
                                // is not after the start time is refused; start 10:00 (36,000,000)
                                // with end 09:30 (34,200,000) fails and the picker reopens.
                                tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(final DialogInterface dialog) {
                                        long endTime = endTimeMiliSecond;
                                        long  cuorrentTimeMil = getTimeNowMill();
                                        if (startTimeMiliSecond == endDateMiliSecondPicked) {
                                            if (endTimeMiliSecond <= startHourMiliSecond) {
                                                Toaster.toast(ReplayNeshanActivity.this, getString(R.string.end_tim_must));
                                                isCancel = false;
                                                endDate.setText(getString(R.string.end_date));
                                                setEndDate();

                                            }
                                        }
                                    }
                                });

                            }else {
                                    Toaster.toast(ReplayNeshanActivity.this,  getString(R.string.least_select_start_date));
                                    isCancel=false;

                                    endDate.setText(getString(R.string.end_date));
                                    setEndDate();

                                }
                        } else {
                                Toaster.toast(ReplayNeshanActivity.this,  getString(R.string.maximum_today));
                                endDate.setText(getString(R.string.end_date));
                                isCancel=false;
                                setEndDate();



                            }
                        } else {
                            if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
                                Toaster.toast(ReplayNeshanActivity.this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
                            }
                            if (PreferenceHandler.getDefaultLanguage(this).equals("en")) {
                                Toaster.toast(ReplayNeshanActivity.this, "The interval between the start date and the end date " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " can be just one day.");
                            }
                            if (PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
                                Toaster.toast(ReplayNeshanActivity.this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)));
                            }
                            if (PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
                                Toaster.toast(ReplayNeshanActivity.this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
                            }
                            endDate.setText(getString(R.string.end_date));
                            isCancel=false;
                            setEndDate();



                        }
                    } else {
                        Toaster.toast(ReplayNeshanActivity.this, getString(R.string.end_date_must_after_start_date));
                        endDate.setText(getString(R.string.end_date));
                        endDateText = "";
                        isCancel=false;
                        setEndDate();


                    }

                }

            });
        } else {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            // The platform end picker stores the Gregorian end fields, the end day's midnight in
            // milliseconds and the Persian server text, and shows the Gregorian date.
            android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(ReplayNeshanActivity.this, new android.app.DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Log.e("year", "" + year);
                    Log.e("month", "" + monthOfYear);
                    Log.e("dayOfMonth", "" + dayOfMonth);
                    monthOfYear += 1;
                    SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
                    _year1 = year;
                    _month1 = monthOfYear;
                    _day1 = dayOfMonth;

                    Log.e("_year1", "" + _year1);
                    Log.e("_month1", "" + _month1);
                    Log.e("_day1", "" + _day1);
                    Date date = null;
                    try {
                        date = sdf.parse(_month1 + "." + _day1 + "." + _year1);
                        endDateMiliSecondPicked = date.getTime();
                        com.project.xenotictracker.helper.date.PersianCalendar persianCalendar = new com.project.xenotictracker.helper.date.PersianCalendar(endDateMiliSecondPicked);
                        Log.e("_year1", "" + persianCalendar.getPersianYear());
                        Log.e("_month1", "" + persianCalendar.getPersianMonth());
                        Log.e("_day1", "" + persianCalendar.getPersianDay());
                        endDateText = String.valueOf( persianCalendar.getPersianYear()) + "-" + String.valueOf(persianCalendar.getPersianMonth()) + "-" + String.valueOf(persianCalendar.getPersianDay());
                        String pickedDate = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
                        Log.e("endDateText", "" + endDateText);
                        Log.e("dateShowEnd", "" + pickedDate);
                        endTime = "";
                        endTime += pickedDate;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    endDate.setText(endTime);

                }
            }, year, month, day);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis() - miliSeconMonth(monat));
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancel = true;
                }
            });
            // Runs the same chain of checks as the Persian path, using the fields the date
            // callback just stored, before opening a 12-hour time picker that starts at 00:00.
            datePickerDialog.setOnDismissListener(dialog -> {
                if (!isCancel) {
                    android.app.TimePickerDialog timePickerDialog = null;
                    int hour = 0;
                    int min = 0;
                    int x = setDateForCompare(_year, _month, _day, _year1, _month1, _day1);

                    if (x == 0 || x == -1) {
                        int d = dateDifference(_date, _newDate);
                        if (d >= 0 && d <= weekInday) {
                            if (endDateMiliSecondPicked <=endDayCanPick){
                                if (endDateMiliSecondPicked >= startDayCanPickForEnd) {

                                    timePickerDialog = new android.app.TimePickerDialog(
                                            this, new android.app.TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            endTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
                                            endTime += "-" + endTimeText;
                                            endDate.setText(endTime);
                                            // End time of day in milliseconds, compared with
                                            // startHourMiliSecond once the time dialog closes.
                                            endTimeMiliSecond=( (hourOfDay) * 60 * 60 * 1000) + (minute * 60 * 1000);


                                        }
                                    }, hour, min, false);
                                    timePickerDialog.show();
                                    isCancel=false;
                                    // Repeats the same-day rule: when the start and end days
                                    // match, an end time at or before the start time is refused
                                    // and the picker reopens.
                                    timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {
                                            long endTime = endTimeMiliSecond;
                                            long  cuorrentTimeMil = getTimeNowMill();
                                            if (startTimeMiliSecond == endDateMiliSecondPicked) {
                                                if (endTimeMiliSecond <= startHourMiliSecond) {
                                                    Toaster.toast(ReplayNeshanActivity.this, getString(R.string.end_tim_must));
                                                    isCancel = false;
                                                    endDate.setText(getString(R.string.end_date));
                                                    setEndDate();

                                                }
                                            }
                                        }
                                    });


                                }else {
                                    Toaster.toast(ReplayNeshanActivity.this,  getString(R.string.least_select_start_date));
                                    isCancel=false;

                                    endDate.setText(getString(R.string.end_date));
                                    setEndDate();

                                }
                            }else {
                                Toaster.toast(ReplayNeshanActivity.this,  getString(R.string.maximum_today));
                                endDate.setText(getString(R.string.end_date));
                                isCancel=false;
                                setEndDate();



                            }
                        } else {
                            if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
                                Toaster.toast(ReplayNeshanActivity.this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " روز می تواند باشد .");
                            }
                            if (PreferenceHandler.getDefaultLanguage(this).equals("en")) {
                                Toaster.toast(ReplayNeshanActivity.this, "The interval between the start date and the end date " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)) + " can be just one day.");
                            }
                            if (PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
                                Toaster.toast(ReplayNeshanActivity.this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم " + GeneralHelper.replaceToPersian(String.valueOf(weekInday)));
                            }
                            if (PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
                                Toaster.toast(ReplayNeshanActivity.this, "开始日期和结束日期之间的距离最大 " + String.valueOf(weekInday) + " 日子还可以。");
                            }
                            endDate.setText(getString(R.string.end_date));
                            isCancel=false;
                            setEndDate();



                        }


                    } else {
                        Log.e("date after", "date after ");
                        Toaster.toast(ReplayNeshanActivity.this, getString(R.string.end_date_must_after_start_date));
                        endDate.setText(getString(R.string.end_date));
                        endDateText = "";
                        isCancel=false;
                        setEndDate();

                    }

                }

            });
            datePickerDialog.show();
        }

    }


    /**
     * Turns on the my-location layer, turns off the SDK's own buttons and rotation, applies style
     * 1 and centres on the device's stored latitude and longitude at the initial zoom. A
     * NullPointerException leads to the Play services check; any other exception is only printed.
     */
    private void initMap() {
        if (mapView != null) {

            try {
                mapView.setMyLocationEnabled(true);
                mapView.getSettings().setMyLocationButtonEnabled(false);
                mapView.getSettings().setMapRotationEnabled(false);
                mapView.getSettings().setZoomControlsEnabled(false);

                mapView.setMapStyle(1);
                // The device position arrives as strings and is parsed here; a non-numeric value
                // throws and lands in the general catch.
                LatLng myLatLngCamera = new LatLng(Double.parseDouble(information.getLat()), Double.parseDouble(information.getLng()));
                mapView.moveCamera(myLatLngCamera, 0);
                mapView.setZoom(zoomMapSetbyUser, 0);

                mapView.setOnMarkerClickListener(new MapView.OnMarkerClickListener() {
                    @Override
                    public void OnMarkerClicked(Marker marker) {

                    }
                });
                zoomControls = findViewById(1);
                zoomControls.setVisibility(View.GONE);

                // keep the hidden zoom controls clear of the bottom edge
                if (zoomControls != null && zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams zoomLayoutParams = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
                    zoomLayoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.margin_zoom));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                checkGooglePlayService();

            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Registers the callbacks before starting the route: each finished segment moves sb_move one
     * step, and the end of the route switches to the replay state. The path, the full point list,
     * the vehicle icon and the route colour all go to the shared animator.
     */
    private void startAnim(List<LatLng> locationsMarker) {

        if (mapView != null) {

            MapAnimatorNeshan.getInstance(this).setOnMapAnimatorListener(new MapAnimatorNeshan.OnMapAnimatorListener() {
                @Override
                public void onNextPolyLine() {
                    currentIndexProgress++;
                    sb_move.setProgress(currentIndexProgress);
                }

                @Override
                public void onEnd() {
                    endReplay();
                }

            });
            MapAnimatorNeshan.getInstance(this).animateRoute(mapView, locationsMarker, initLocationSeekbar, image, colorLine);
        }
    }

    /**
     * Returns false and shows the update dialog when Play services reports anything but SUCCESS.
     */
    private boolean checkGooglePlayService() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        }

        return true;
    }

    /**
     * The first button opens the store page for the Play services package; without a store app a
     * long toast is shown.
     */
    private void showUpdateGooglePlayServiceDialog() {
        DialogHelper.showDialog(getSupportFragmentManager(),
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
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException anfe) {
                            Toaster.toast(ReplayNeshanActivity.this, R.string.no_market_installed, Toast.LENGTH_LONG);
                            anfe.printStackTrace();
                        }
                    }

                    @Override
                    public void onSecondButtonClick() {
                        //cancel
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
     * Parses both MM.dd.yyyy strings and returns the whole days between them, truncated, so dates
     * four days apart give 4 and a later first date gives a negative count. A parse failure
     * returns -1, which setEndDate rejects through its d >= 0 check.
     */
    private int dateDifference(String old_date, String new_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
        try {

            Date d1 = sdf.parse(old_date);
            Date d2 = sdf.parse(new_date);
            long diff = d2.getTime() - d1.getTime();
            // The hour, minute and second parts are only printed; the return value uses the day
            // count alone.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");


            return (int) diffDays;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return -1;
    }

    /**
     * Builds both dates from year, month and day, stores their normalised MM.dd.yyyy text in _date
     * and _newDate for dateDifference, and returns 1 when the first date is later, -1 when it is
     * earlier and 0 when they are equal.
     */
    private int setDateForCompare(int year, int month, int day, int year1, int month1, int day1) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
        Date date = null, date1 = null;
        try {
            date = sdf.parse(month + "." + day + "." + year);
            date1 = sdf.parse(month1 + "." + day1 + "." + year1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Date startDay = cal.getTime();

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date1);
        Date endDay = cal2.getTime();

        // Formatting after parsing pads month and day to two digits, so "3.5.2020"-style input
        // comes back in the fixed MM.dd.yyyy form.
        String fromDate = sdf.format(startDay);
        String toDate = sdf.format(endDay);


        Date fromDate0 = null;
        Date toDate0 = null;

        _date = fromDate;
        _newDate = toDate;
        try {
            fromDate0 = sdf.parse(fromDate);
            toDate0 = sdf.parse(toDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //if first date is after second  date
        boolean date1After2 = fromDate0.after(toDate0);
        // The before and equal checks run after the after check and overwrite it, so exactly one
        // of 1, -1 or 0 is returned.
        int result = date1After2 ? 1 : 0;

        boolean date1Before2 = fromDate0.before(toDate0);
        if (date1Before2) {

            result = -1;

        }

        boolean date1equals2 = fromDate0.equals(toDate0);
        if (date1equals2) {

            result = 0;

        }

        return result;


    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The Persian picker's month is treated as 0-based, so one is added before converting to a
        // Gregorian date with DateConverter.
        monthOfYear += 1;
        CivilDate civilDate = DateConverter.persianToCivil(new PersianDate(year, monthOfYear, dayOfMonth));

        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");

        // For the start, the Persian date is both the server text and the display text, and the
        // Gregorian fields and the midnight milliseconds are filled from the converted date.
        if (isStart) {
            startDateText = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
            startTime = "";
            startTime += startDateText;
            startDate.setText(startTime);
            Date date = null;
            try {
                date = sdf.parse(civilDate.getMonth() + "." + civilDate.getDayOfMonth() + "." + civilDate.getYear());
                _year = civilDate.getYear();
                _month = civilDate.getMonth();
                _day = civilDate.getDayOfMonth();
             startTimeMiliSecond= date.getTime();
              startDayCanPickForEnd=  date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }


        } else {
            // For the end, the same conversion fills the Gregorian end fields and
            // endDateMiliSecondPicked, which the dismiss checks in setEndDate read.
            endDateText = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
            endTime = "";
            endTime += endDateText;
            Date date = null;
            try {
                date = sdf.parse(civilDate.getMonth() + "." + civilDate.getDayOfMonth() + "." + civilDate.getYear());
                _year1 = civilDate.getYear();
                _month1 = civilDate.getMonth();
                _day1 = civilDate.getDayOfMonth();
                endDateMiliSecondPicked= date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            endDate.setText(endTime);

        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Appends the picked time to the matching display text and stores it as milliseconds since
        // midnight for the same-day comparison.
        if (isStart) {
            startTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
            startTime += "-" + startTimeText;
            startDate.setText(startTime);
            startHourMiliSecond = ((hourOfDay) * 60 * 60 * 1000) + (minute * 60 * 1000);

        } else {
            endTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
            endTime += "-" + endTimeText;
            endDate.setText(endTime);
            endTimeMiliSecond = ((hourOfDay) * 60 * 60 * 1000) + (minute * 60 * 1000);

        }

    }



    //neshan
    public void onMapReady(MapView mapView) {
        // onStart calls this with the map view taken from the layout. initMap has already applied
        // style 1; this records the night preference in style and the button icon, and the map
        // gets that style when the button is clicked.
        this.mapView = mapView;
        initMap();
        if (!PreferenceHandler.getIsNight(this)) {
            style = 1;
            fabSwStyle.setImageResource(R.drawable.ic_moon);
            isLight = true;

        } else {
            style = 2;
            fabSwStyle.setImageResource(R.drawable.ic_sun);
            isLight = false;

        }

        fabSwStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Style 1 is the light map and style 2 the night map; the icon shows the mode a
                // click switches to.
                if (!isLight) {
                    isLight = true;
                    style = 1;
                    fabSwStyle.setImageResource(R.drawable.ic_moon);

                } else {
                    isLight = false;
                    style = 2;
                    fabSwStyle.setImageResource(R.drawable.ic_sun);
                }

                ReplayNeshanActivity.this.mapView.setMapStyle(style);
            }
        });
        // Stores the latest fix in myLocation, like the callback built in initLocation.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                myLocation = locationResult.getLastLocation();
            }
        };

    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    protected void onPause() {
        // Location updates are removed on pause, matching startLocationUpdates in onResume.
        hideSoftKeyBoard();
        super.onPause();
        stopLocationUpdates();
    }
    @Override
    public void onStop() {
        hideSoftKeyBoard();
        super.onStop();

    }
    /**
     * When the keyboard is accepting text and no view has focus, the decor view's window token is
     * used to hide it.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isAcceptingText()) {
            View view = this.getCurrentFocus();
            if (view == null) view = getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        // Platform location callbacks also feed myLocation, which the my-location button reads.
        this.myLocation = location;
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * The button has three states: after the end it resets the position to 0 and repeats the
     * route; while running it pauses and shows Continue; while paused it resumes and shows Stop.
     */
    private void buttonStop() {

        if (isEndReplay) {
            isEndReplay = false;
            isReplay = false;
            sb_move.setEnabled(true);
            sb_move.setFocusable(true);
            sb_move.setProgress(0);
            currentIndexProgress = 0;

            btnStop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
            btnStop.setText(getResources().getString(R.string.stop));
            MapAnimatorNeshan.getInstance(this).repeat();

        } else {
            if (!isReplay) {

                isReplay = true;

                btnStop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn));
                btnStop.setText(R.string.Continues);
                MapAnimatorNeshan.getInstance(this).stop();
            } else {
                isReplay = false;
                sb_move.setEnabled(true);
                sb_move.setFocusable(true);

                btnStop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
                btnStop.setText(getString(R.string.stop));
                MapAnimatorNeshan.getInstance(this).resume();
            }
        }
    }

    private void endReplay() {
        // Restarts the animator so it is ready to repeat, sets the ended flags, and posts the
        // label change to the UI thread because this runs from the animator's onEnd callback.
        MapAnimatorNeshan.getInstance(this).restartAll();

        isReplay = false;
        isEndReplay = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnStop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn));
                btnStop.setText(getString(R.string.replay));
            }
        });
    }

    /**
     * Returns the flags and the button to the running state without touching the animator; used
     * when a drag begins after the replay has ended.
     */
    private void stopStatus() {
        isEndReplay = false;
        isReplay = false;
        sb_move.setEnabled(true);
        sb_move.setFocusable(true);
        btnStop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
        btnStop.setText(getString(R.string.stop));
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so inflated views pass through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    /**
     * Setting up location updates
     */
    private void initLocation() {


        // Builds the location client, settings client, callback and a one-second, high-accuracy
        // request; it must run before startLocationUpdates, which onStart and onResume ensure by
        // lifecycle order.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // location is received
                myLocation = locationResult.getLastLocation();
            }
        };

        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();

    }


    /**
     * Starting location updates
     * Check whether location settings are satisfied and then
     * location updates will be requested
     */
    private void startLocationUpdates() {

        // Updates are requested only after the settings check succeeds, and they are delivered on
        // the calling thread's looper.
        settingsClient
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i("ContentValues", "All location settings are satisfied.");


                        //noinspection MissingPermission
                        fusedLocationClient.requestLocationUpdates(locationRequest,
                                locationCallback, Looper.myLooper());

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure is cast to ApiException; a resolvable failure shows the
                        // system settings dialog under REQUEST_CODE, and an unchangeable one logs
                        // and shows a long toast.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i("ContentValues", "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult()
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(ReplayNeshanActivity.this, REQUEST_CODE);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i("ContentValues", "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e("ContentValues", errorMessage);

                                Toast.makeText(ReplayNeshanActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }


                    }
                });
    }

    /**
     * Removing location updates
     */
    public void stopLocationUpdates() {

        // Removes the callback registered by startLocationUpdates; it depends on initLocation
        // having set fusedLocationClient and locationCallback.
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }


    @Override
    public void onStart() {

        // Runs on every start, so the style button listener and location callback are rebuilt each
        // time the screen becomes visible; initLocation follows so onResume finds the clients
        // ready.
        onMapReady(mapView);
        super.onStart();

        initLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //start fetching current Location
        startLocationUpdates();
    }

    private long miliSeconDay(int day) {
        // Long literals keep the product from overflowing int; 1 day gives 86,400,000 ms.
        return 24L * 60L * 60L * 1000L * day;

    }

    private long miliSeconMonth(int months) {
        // Treats every month as 31 days; 1 month gives 2,678,400,000 ms, already above the int
        // maximum of 2,147,483,647, so long arithmetic is required.
        return 31L * 24L * 60L * 60L * 1000L * months;

    }

    public interface OnListener {
        void onCamera();

    }

}
