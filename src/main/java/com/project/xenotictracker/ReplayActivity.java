/*
 * Replays a tracked device's recorded route on a Google map for a start and end date and time that
 * the user picks. The device arrives as a serialized DeviceInformation extra named "item". When
 * the language is "fa" the pickers are the Persian library dialogs, otherwise the platform
 * dialogs, and their callbacks fill shared fields that are read later: the text sent to the
 * server, the Gregorian year, month and day ints, and millisecond values used for checks. The
 * direction button runs setData, then start and getLocation, which request the playback, parse the
 * JSON into ReplayModel lists and pass them to initMarkers, and startAnim hands the route to
 * MapAnimator. Two seek bars and the stop button drive MapAnimator, with isReplay, isEndReplay and
 * the scroll flags recording whether playback is running, paused or finished. mGoogleMap is null
 * until onMapReady runs, and the map click handlers use it without a check.
 */
package com.project.xenotictracker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.project.xenotictracker.Test.MapAnimator;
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
import com.project.xenotictracker.widget.AutoScaleTextView;
import com.project.xenotictracker.widget.PersianTextView;
import com.project.xenotictracker.widget.Toaster;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplayActivity extends BaseActivity implements android.location.LocationListener, OnMapReadyCallback, com.google.android.gms.maps.GoogleMap.OnCameraChangeListener,
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    /**
     * Built in onMapReady; its only work is to copy each result's last location into myLocation.
     */
    private LocationCallback mLocationCallback;
    /**
     * Null until onMapReady; the zoom, map type and location buttons dereference it directly.
     */
    private GoogleMap mGoogleMap;
    /**
     * Start of the loaded route. updateUI sets it to null first, so each load adds a start marker
     * at the first item.
     */
    private Double startPositionLat, startPositionLng;
    /**
     * Times of day as "H:m:00" with no zero padding, e.g. 9:05 becomes "9:5:00". The request
     * appends them after the date text. Both start at "00:00:00", so they are never empty.
     */
    private String startTimeText = "00:00:00", endTimeText = "00:00:00";
    /**
     * True while the light raw style is applied; swStyle flips it and reloads the matching style.
     */
    private boolean isLight;
    private DeviceInformation information;
    /**
     * Route marker bitmap picked from the device type in onCreate; it stays null for any type the
     * switch does not list.
     */
    private Bitmap image;
    PersianTextView distance;
    AutoScaleTextView nameDevice;
    PersianTextView txtLow;
    PersianTextView txtMedium;
    PersianTextView txtMuch;
    PersianTextView timeView;
    PersianTextView txt;
    TextView close;
    TextView title;
    ImageView menu;
    SeekBar seekBar;
    /**
     * Second-to-last point of the last successful load; initError places the finish marker here
     * when it is set.
     */
    private Double lastPositionLat, lastPositionLng;
    /**
     * Positions of added markers; items are appended and nothing in this class removes them.
     */
    private List<LatLng> locationsMarker = new ArrayList<>();
    private DialogFragment loadingDialog;
    /**
     * colorLine is the route color with alpha 0xCC. monat is the number of months back the date
     * pickers allow, read from preferences.
     */
    private int colorLine, monat;
    /**
     * Thread that runs timerRunable; updateUI returns early if its interrupt flag is set.
     */
    private Thread worker;
    private Runnable timerRunable;
    private Location myLocation;
    private List<ReplayModel> stopMarkers = new ArrayList<>();
    LinearLayout parent2;
    LinearLayout header;
    RelativeLayout parent;
    PersianTextView imeiDevice;
    PersianTextView speedTextView;
    Button stop;
    private SupportMapFragment mapFrag;
    private boolean isReplay = false;
    private View zoomControls;
    private MapStyleOptions style;
    /**
     * Playback request currently in flight, kept so the back-press listener in cancelRequest can
     * cancel it.
     */
    private Call<String> calX3;
    /**
     * Starts at "0" and is sent with each playback request. After a successful load it holds the
     * id of the last returned item.
     */
    private String lasLocationId;
    private boolean isHybrid = false;
    /**
     * isScrollProgress is true while the user drags sb_move; isScrollProgressMove gates the speed
     * bar; isEndReplay is true after MapAnimator reports the end of the route.
     */
    private boolean isScrollProgress = false;
    private boolean isScrollProgressMove = false;
    private boolean isEndReplay = false;

    /** FAB **/
    FloatingActionButton swStyle;
    FloatingActionButton changeType;
    FloatingActionButton btn_location_me;
    FloatingActionButton btn_zoom_in;
    FloatingActionButton btn_zoom_out;
    Button directionBtn;
    PersianTextView startDate;
    PersianTextView endDate;
    /**
     * Tells the shared onDateSet and onTimeSet callbacks whether to write the start fields or the
     * end fields.
     */
    private Boolean isStart = true;
    SeekBar sb_move;
    FloatingActionMenu fab_menu;

    /**
     * Set by a picker's cancel listener so the following dismiss listener skips validation,
     * because a dismiss is delivered after a cancel as well as after a pick.
     */
    private boolean isCancel = false;

    /**
     * startHourMiliSecond and endTimeMiliSecond hold milliseconds since midnight of the picked
     * start and end times, e.g. 9:05 gives 32,700,000.
     */
    private long difTime = 0, startHourMiliSecond,
            endTimeMiliSecond;
    /**
     * Route length summed in initMarkers from GeneralHelper.distance over consecutive points.
     * Nothing in this class sets it back to zero.
     */
    private double distancCount = 0;
    /**
     * Zoom used for the first camera position and for the camera move after a route loads.
     */
    private float zoomMapSetbyUser = 12f;
    /**
     * Route points handed to MapAnimator. initMarkers adds every item except the last one.
     */
    private List<LatLng> latLngLocation = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The opening animation is set before setContentView, and the locale from preferences is
        // set as the JVM default so that locale-sensitive formatting later in this class follows
        // it.
        super.onCreate(savedInstanceState);
        /**
         * animation
         */
        overridePendingTransition(R.anim.slide_in_from_bottom,
                R.anim.fade_out);
        /**
         * language conversion
         */
        Locale locale = new Locale(PreferenceHandler.getDefaultLanguage(this));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        // On API 17 and later the locale goes through Configuration.setLocale and
        // createConfigurationContext. Older devices set the public locale field and push it with
        // updateConfiguration.
        if (Build.VERSION.SDK_INT > 16) {
            config.setLocale(locale);
            createConfigurationContext(config);
        } else {
            config.locale = locale;
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        }

        /**
         * UI initialize
         */
        setContentView(R.layout.activity_replay);
        txtLow = findViewById(R.id.txtLow);
        txtMedium = findViewById(R.id.txtMedium);
        txtMuch = findViewById(R.id.txtMuch);
        // English and Chinese text gets a smaller 12sp size in the speed legend labels.
        if (PreferenceHandler.getDefaultLanguage(this).equals("en") || PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
            txtMuch.setTextSize(12f);
            txtLow.setTextSize(12f);
            txtMedium.setTextSize(12f);
        }
        distance = findViewById(R.id.distance);
        nameDevice = findViewById(R.id.nameDevice);
        txt = findViewById(R.id.txt);
        close = findViewById(R.id.toolbar_main_close_icon);
        title = findViewById(R.id.toolbar_main_title);
        menu = findViewById(R.id.toolbar_main_right_icon);
        seekBar = findViewById(R.id.seekBar);
        // The speed bar runs 0 to 500. Its listener turns progress p into a delay of 550 - p, so
        // progress 0 gives 550 and 500 gives 50.
        seekBar.setMax(500);
        parent2 = findViewById(R.id.parent2);
        header = findViewById(R.id.header);
        parent = findViewById(R.id.parent);
        imeiDevice = findViewById(R.id.imeiDevice);
        speedTextView = findViewById(R.id.speed);
        stop = findViewById(R.id.stop);
        timeView = findViewById(R.id.timeView);
        endDate = findViewById(R.id.endDate);
        startDate = findViewById(R.id.startDate);
        directionBtn = findViewById(R.id.directionBtn);
        sb_move = findViewById(R.id.seekBar_move);
        fab_menu = findViewById(R.id.fab_menu);
        swStyle = findViewById(R.id.btn_swStyle);
        changeType = findViewById(R.id.btn_changeType);
        btn_location_me = findViewById(R.id.btn_location_me);
        btn_zoom_in = findViewById(R.id.btn_zoom_in);
        btn_zoom_out = findViewById(R.id.btn_zoom_out);
        startDate.setLongClickable(false);
        endDate.setLongClickable(false);
        // Read before any picker opens, because both setStartDate and setEndDate compute their
        // minimum date from it.
        monat = PreferenceHandler.getMmonat(this);
        mapFrag = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady. Any map work must wait for that callback.
        mapFrag.getMapAsync(this);

        // Latest pickable day, fixed at launch time. A picked date's midnight in milliseconds is
        // compared against it, so today passes and tomorrow fails.
        endDayCanPick = System.currentTimeMillis();

        // check Google Play services
        if (GeneralHelper.checkPlayServices(ReplayActivity.this))
            Utility.checkGooglePlayService(this);

        /** device passed in the intent **/
        if (getIntent() != null) {
            // Later lines read information without a null check, so the activity needs a
            // DeviceInformation under the "item" extra.
            information = (DeviceInformation) getIntent().getSerializableExtra("item");
        }
        // Maximum number of days allowed between the start and end dates, from preferences.
        // getLocation and the platform end picker compare against this cached value.
        weekInday = PreferenceHandler.getWeek(this);

        btn_location_me.setImageResource(R.drawable.ic_location_me);

        changeType.setImageResource(R.drawable.ic_layer_group);

        btn_zoom_in.setImageResource(R.drawable.ic_zoom_in);
        btn_zoom_out.setImageResource(R.drawable.ic_zoom_out);


        // Max stays 0 until a load sets it to the number of route segments.
        sb_move.setMax(0);

        /** color line */
        try {
            // The stored color is prefixed with "#CC" for 80% alpha, so "FF0000" gives
            // "#CCFF0000". If that fails to parse, the first two characters are dropped and the
            // rest is used, e.g. "0x00FF00" gives "#cc00FF00". Black is used when fewer than six
            // characters remain.
            colorLine = Color.parseColor("#CC" + information.getColor());
        } catch (IllegalArgumentException e) {
            String tempColor = information.getColor().substring(2, information.getColor().length());
            colorLine = Color.parseColor("#cc" + (tempColor.length() < 6 ? "000000":tempColor));
        }

        menu.setVisibility(View.INVISIBLE);
        // The first request for this screen asks from id "0".
        lasLocationId = "0";

        if (PreferenceHandler.getDefaultLanguage(this).equals("en") || PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
            TextView txtE = (TextView) findViewById(R.id.txt22);
            // English and Chinese use the bundled Aleo font at 12sp for the name, IMEI and one
            // label.
            Typeface face = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            txtE.setTypeface(face);
            nameDevice.setTypeface(face);
            imeiDevice.setTypeface(face);
            txtE.setTextSize(12f);
            nameDevice.setTextSize(12f);
            imeiDevice.setTextSize(12f);
        }
        nameDevice.setText(String.format(getString(R.string.device_names), information.getDeviceName()));
        imeiDevice.setText(information.getDeviceImei());
        title.setText(R.string.replay);

        // The press animation runs before onBackPressed.
        close.setOnClickListener(view -> AnimationHelper.clickAnimation(close, this::onBackPressed));

        // Maps the device type string to a marker bitmap. Case matters, so "Car" falls to default
        // and image stays null.
        switch (information.getDeviceType()){
            case "car":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.car);
                break;
            case "bus":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.bus);
                break;
            case "taxi":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.taxi);
                break;
            case "motor":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.motor);
                break;
            case "truck":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.truck);
                break;
            case "other":
                image = BitmapFactory.decodeResource(getResources(), R.mipmap.other);
                break;
            default:
                break;
        }

        /** seekBar progress controls replay speed */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Example: progress 300 gives 500 + 50 - 300 = 250. The value is stored on every
                // change, including setProgress(0) in buttonStop, which sets it to 550.
                progressIndexMove = seekBar.getMax() + 50 - progress;
                if (isScrollProgressMove && !isEndReplay && !isReplay) {
                    MapAnimator.getInstance(ReplayActivity.this).setTimeDelay(progressIndexMove);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The delay is pushed to MapAnimator on release only while playback is running,
                // not while paused or after the end.
                isScrollProgressMove = false;
                if (!isEndReplay && !isReplay)
                    MapAnimator.getInstance(ReplayActivity.this).setTimeDelay(progressIndexMove);

            }
        });


        /** stop button */
        stop.setOnClickListener(view -> buttonStop());

        /** map type (Hybrid, Normal) */
        changeType.setOnClickListener(view -> {
            // Toggles between the hybrid and normal map types, with the layer icon filled only in
            // hybrid mode.
            if (!isHybrid) {
                isHybrid = true;
                changeType.setImageResource(R.drawable.ic_layer_group_fill);
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                isHybrid = false;
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                changeType.setImageResource(R.drawable.ic_layer_group);
            }
        });

        /** seekBar progress seeks the replay position */
        sb_move.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reacts only to user drags. In the finished state (isEndReplay true, isReplay
                // false) it calls stausReplay, then stopStatus clears both flags, so the third
                // check also passes and stop runs in the same call.
                progressIndex = progress;
                if (isScrollProgress) {

                    if (!isReplay && isEndReplay)
                        MapAnimator.getInstance(ReplayActivity.this).stausReplay();

                    if (isEndReplay)
                        stopStatus();

                    if (!isEndReplay && !isReplay)
                        MapAnimator.getInstance(ReplayActivity.this).stop();

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The animation is halted as soon as a drag starts, so it does not move the seek
                // bar while the user moves it.
                isScrollProgress = true;
                MapAnimator.getInstance(ReplayActivity.this).stop();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isScrollProgress = false;
                // currentIndexProgress is synced to the dragged index so later onNextPolyLine
                // calls count on from there. The animator restarts at that index unless playback
                // is paused or finished.
                sb_move.setProgress(progressIndex);

                currentIndexProgress = progressIndex;
                if (!isEndReplay && !isReplay)
                    MapAnimator.getInstance(ReplayActivity.this).restart(progressIndex);

            }
        });

        btn_location_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera moves only after some location source has set myLocation, and it uses
                // a close zoom of 18.
                GeneralHelper.isLocation(ReplayActivity.this);
                if (myLocation != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 18f);
                    mGoogleMap.animateCamera(cu);
                }
            }
        });

        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        directionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the picked dates and, if valid, loads and plays the route.
                setData();
            }
        });

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStartDate();
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate();
            }
        });

    }

    @Override
    public void finish() {
        // MapAnimator's finalize is called explicitly. It is wrapped in a Throwable catch because
        // finalize declares Throwable. The closing animation is set after super.finish.
        super.finish();
        /**
         * animation
         */
        try {
            MapAnimator.getInstance(this).finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        overridePendingTransition(R.anim.fade_in,
                R.anim.slide_out_back_to_bottom);
        System.gc();
    }

    /**
     * Fetches only while no route has been loaded. Once informations holds items, later presses
     * just dismiss the loading dialog that setData opened.
     */
    public void start() {
        try {
            if(informations.size() == 0)
                getLocation();
            else
                loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds at midnight of picked days: the start day, the launch time (endDayCanPick), the
     * lower bound for the end day, and the picked end day.
     */
    private long startTimeMiliSecond, endDayCanPick, startDayCanPickForEnd, endDateMiliSecondPicked;
    /**
     * _date and _newDate are MM.dd.yyyy strings written by setDateForCompare. startDateText and
     * endDateText are the Persian-calendar y-m-d texts sent to the server. startTime and endTime
     * are the display texts.
     */
    private String _date, _newDate, startDateText, endDateText, startTime, endTime;
    /**
     * Gregorian year, month (1-based) and day of the start date, then of the end date (suffix 1),
     * plus the allowed day span.
     */
    private int _day, _day1, _year, _year1, _month, _month1,weekInday = 0;
    /**
     * setDateForCompare is called first only for its side effect of filling _date and _newDate.
     * Example: start and end three days apart give 3, which passes when weekInday is 7. A -1 parse
     * result also passes this check.
     */
    private void getLocation() {

        setDateForCompare(_year, _month, _day, _year1, _month1, _day1);

        int date = dateDifference(_date, _newDate);
        if ( date <= weekInday) {

            // Sends the device key, the start and end as date text plus a space plus time text,
            // and the last location id.
            calX3 = ServiceHelperX3.getInstance().devicePlayBack(true,
                    information.getPkId(), startDateText + " " + startTimeText, endDateText + " " + endTimeText, lasLocationId);
            calX3.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<ReplayModel>>(){}.getType();
                            // The body is parsed twice, so temp and initLocationSeekbar are
                            // separate lists of separate objects, and changing one does not touch
                            // the other.
                            List<ReplayModel> temp = gson.fromJson(response.body(), type);
                            initLocationSeekbar = gson.fromJson(response.body(), type);
                            // At least two points are needed: initMarkers reads the second-to-last
                            // item and divides by size - 1. With fewer points a toast is shown and
                            // nothing is drawn.
                            if(temp.size() >= 2){
                                // One seek step per segment, e.g. 10 points give a max of 9.
                                sb_move.setMax(temp.size() - 1);
                                initMarkers(temp, false);
                                header.setVisibility(View.VISIBLE);
                                changeType.setVisibility(View.VISIBLE);
                                swStyle.setVisibility(View.VISIBLE);
                                btn_location_me.setVisibility(View.VISIBLE);
                                btn_zoom_in.setVisibility(View.VISIBLE);
                                btn_zoom_out.setVisibility(View.VISIBLE);
                                fab_menu.setVisibility(View.VISIBLE);

                            } else {
                                loadingDialog.dismiss();
                                Toaster.toast(ReplayActivity.this, getString(R.string.path_playback));
                            }
                        } else {
                            // Both a non-200 code and any exception while handling a 200 go to
                            // initError with the same response.
                            initError(response);
                        }
                    } catch (Exception e) {
                        initError(response);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Over the allowed span: the dialog closes and a toast in the current language names
            // weekInday. No request is made.
            loadingDialog.dismiss();
            if (PreferenceHandler.getDefaultLanguage(this).equals("fa"))
                Toaster.toast(this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر "+ GeneralHelper.replaceToPersian(String.valueOf(weekInday)) +" روز می تواند باشد .");
            if (PreferenceHandler.getDefaultLanguage(this).equals("en"))
                Toaster.toast(this, "The interval between the start date and the end date "+ String.valueOf(weekInday)+" can be just one day.");
            if (PreferenceHandler.getDefaultLanguage(this).equals("ar"))
                Toaster.toast(this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم "+ GeneralHelper.replaceToPersian(String.valueOf(weekInday)) );
            if (PreferenceHandler.getDefaultLanguage(this).equals("zh"))
                Toaster.toast(this, "开始日期和结束日期之间的距离最大 "+ String.valueOf(weekInday)+" 日子还可以。");

        }
    }

    /**
     * Hides the header and two of the buttons, adds a finish marker at the previous load's
     * second-to-last point if one exists, then shows a toast. For 404 and 400 the message is
     * parsed from the response; other codes get a generic one.
     */
    private void initError(Response<String> response) {
        try {
            header.setVisibility(View.GONE);
            changeType.setVisibility(View.GONE);
            swStyle.setVisibility(View.GONE);
            if (lastPositionLat != null) {
                mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(lastPositionLat, lastPositionLng))
                        .icon(
                                BitmapDescriptorFactory.fromResource(R.mipmap.finish))
                        .title(getString(R.string.end)));

                locationsMarker.add(new LatLng(lastPositionLat, lastPositionLng));
            }
            if (response.code() == 404) {
                Utility.parseErrorToast(response, ReplayActivity.this);
            } else   if (response.code() == 400) {
                Utility.parseErrorToast(response, ReplayActivity.this);
            } else {
                Toaster.toast(ReplayActivity.this, ErrorHandler.retrunEror("", ReplayActivity.this));
            }

            loadingDialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<ReplayModel> informations = new ArrayList<>();
    private List<ReplayModel> initLocationSeekbar = new ArrayList<>();
    /**
     * The worker thread only checks its interrupt flag and posts the real work with runOnUiThread,
     * because map and view calls must run on the UI thread. isFromHistory is not read in this
     * method.
     */
    private void initMarkers(List<ReplayModel> items, boolean isFromHistory) {
        timerRunable = new Runnable() {
            private void updateUI() {
                if (worker.isInterrupted()) {
                    return;
                }
                runOnUiThread(() -> {
                    // Set to null so the check below always adds the start marker for this load.
                    startPositionLat = null;
                    // The camera moves to the last returned point.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(items.get(items.size() - 1).getLatitude(),
                                    items.get(items.size() -1).getLongitude()), zoomMapSetbyUser);
                    mGoogleMap.animateCamera(cu);

                    float speed = 0;
                    /** set start marker */
                    try {
                        if (startPositionLat == null) {
                            startPositionLat = items.get(0).getLatitude();
                            startPositionLng = items.get(0).getLongitude();
                            locationsMarker.add(new LatLng(startPositionLat, startPositionLng));
                            mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(startPositionLat,startPositionLng))
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.start))
                                    .title(getString(R.string.start)));
                        }

                        // Walks the size - 1 segments. Example with speeds 10.7, 20.2 and 30:
                        // speed = 10 + 20 = 30, and the average below is 30 / 2 = 15.00. Only the
                        // speed of the last point is left out of the sum.
                        for (int i = 0; i < items.size() - 1; i++) {
                            speed += items.get(i).getSpeed().intValue();
                            /** add points to List */
                            distancCount = distancCount + GeneralHelper.distance(items.get(i).getLatitude(), items.get(i).getLongitude(),
                                    items.get(i + 1).getLatitude(), items.get(i + 1).getLongitude());
                            latLngLocation.add(new LatLng(items.get(i).getLatitude(), items.get(i).getLongitude()));
                        }

                        lastPositionLng = items.get(items.size() - 2).getLongitude();
                        lastPositionLat = items.get(items.size() - 2).getLatitude();

                    } catch (Exception e) {
                    }

                    informations = items;
                    // Float division, formatted below with two decimals in the average speed text.
                    float averageSpeed = speed/(items.size() - 1);

                    speedTextView.setText(String.format(getResources().getString(R.string.average_speed), String.format("%.2f", averageSpeed)));
                    distance.setText(String.format(getResources().getString(R.string.distanceskm), String.format("%.2f", distancCount)));
                    // The next request for this screen will send this id.
                    lasLocationId = String.valueOf(items.get(items.size() - 1).getId());
                    // The date form is hidden and the replay panel is shown before the animation
                    // starts.
                    parent2.setVisibility(View.GONE);
                    parent.setVisibility(View.VISIBLE);

                    /** get last location end interrupt thread */
                    worker.interrupt();
                    startAnim(latLngLocation, distance, items);
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void run() {
                updateUI();
            }
        };
        worker = new Thread(timerRunable);
        worker.start();
    }

    /**
     * Both date texts must be non-empty. The loading dialog is shown before cancelRequest so the
     * back-press listener has a dialog to close, and only then does start begin the request.
     */
    public void setData() {
        if (TextUtils.isEmpty(startDateText)) {
            Toaster.toast(ReplayActivity.this,  getString(R.string.enter_start_date));
            return;
        } else if (TextUtils.isEmpty(endDateText)) {
            Toaster.toast(ReplayActivity.this, getString(R.string.enter_finishing_date));
            return;
        } else {
            loadingDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.pls_wait);
            cancelRequest();
            start();
        }
    }

    /**
     * Index of the segment now animated. onNextPolyLine increments it, a seek release sets it, and
     * buttonStop sets it back to 0.
     */
    int currentIndexProgress = 0;
    /**
     * Only records the position in locationsMarker; no marker is drawn on the map.
     */
    protected void addMarkerToMap(ReplayModel temp) {
        locationsMarker.add(new LatLng(Double.valueOf(temp.getLatitude()), Double.valueOf(temp.getLongitude())));
    }

    /**
     * A listener is attached only when DialogHelper holds a popup fragment. A back press closes
     * the loading dialog and cancels calX3 if it has been executed, and a pause just closes the
     * dialog.
     */
    private void cancelRequest() {
        if (DialogHelper.popupMessageDialogFragment != null) {
            DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                @Override
                public void onBackPress(boolean isBackPress) {
                    if (isBackPress) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        if (calX3.isExecuted()) {
                            calX3.cancel();
                        }
                    }
                }

                @Override
                public void onPause() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * isStart routes the shared callbacks to the start fields. Validation runs in the dismiss
     * listener, because the date callback sets startTimeMiliSecond before the dialog dismisses.
     */
    public void setStartDate() {
        isStart = true;
        isCancel = false;
        if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
            PersianCalendar persianCalendar = new PersianCalendar();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
            // The earliest day is now minus monat times 31 days, e.g. monat 3 allows 93 days back.
            datePickerDialog.setMinDate(new PersianCalendar(System.currentTimeMillis() - miliSeconMonth(monat)));
            datePickerDialog.show(getFragmentManager(), "DatepickerdialogStart");
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface p1) {
                    isCancel = true;
                }
            });
            // Skipped after a cancel. After a pick, the time picker opens only if the day is not
            // later than the launch day; otherwise the text is reset and the picker reopens.
            datePickerDialog.setOnDismissListener(dialog -> {
                if (!isCancel) {
                    if (startTimeMiliSecond <= endDayCanPick) {
                        // set start hour
                        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(ReplayActivity.this,
                                persianCalendar.getTime().getHours(), persianCalendar.getTime().getMinutes(), true);

                        timePickerDialog.show(getFragmentManager(),
                                "TimepickerdialogStart");
                        isCancel = false;
                    } else {
                        Toaster.toast(ReplayActivity.this, getString(R.string.maximum_today));
                        isCancel = false;
                        startDateText = "";
                        startTimeText = "";
                        setStartDate();
                        startDate.setText(getString(R.string.start_date));
                    }
                }
            });
        } else {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(this,
                    new android.app.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // DatePicker months are 0-based, so the value is shifted to 1..12
                            // before any text or parsing.
                            monthOfYear ++;
                            SimpleDateFormat simpleDate =  new SimpleDateFormat("MM.dd.yyyy");

                            if (isStart) {
                                _year = year;
                                _month = monthOfYear;
                                _day = dayOfMonth;

                                Date date = null;
                                try {
                                    // SimpleDateFormat parsing is lenient, so unpadded text such
                                    // as "3.5.yyyy" parses with the MM.dd.yyyy pattern.
                                    date = simpleDate.parse(_month
                                            + "." + _day + "."
                                            + _year);
                                    date = simpleDate.parse(_month + "."
                                            + _day + "."
                                            + _year);
                                    startTimeMiliSecond = date.getTime();

                                    // The server text is converted to the Persian calendar even in
                                    // this Gregorian picker, so both branches send the same
                                    // calendar to devicePlayBack.
                                    com.project.xenotictracker.helper.date.PersianCalendar c = new com.project.xenotictracker.helper.date.PersianCalendar(startTimeMiliSecond);
                                    // The text sent to the server is the picked day in the Persian
                                    // calendar. The visible text below stays Gregorian.
                                    startDateText = String.valueOf(c.getPersianYear()) + "-" + String.valueOf(c.getPersianMonth()) + "-" + String.valueOf(c.getPersianDay());

                                    String date_ = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
                                    startTime = "";
                                    startTime = startTime + date_;
                                    startDate.setText(startTime);

                                    // Midnight of the start day, which the end picker later
                                    // requires the end day to reach.
                                    startDayCanPickForEnd = date.getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, mYear, mMonth, mDay);

            Calendar cal = Calendar.getInstance();
            // The earliest selectable day is monat times 31 days before now, the same window as
            // the Persian branch.
            cal.setTimeInMillis(System.currentTimeMillis() - miliSeconMonth(monat));
            cal.add(Calendar.YEAR, 0);
            dialog.getDatePicker().setMinDate(cal.getTimeInMillis());

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface p1) {
                    isCancel = true;
                }
            });
            dialog.setOnDismissListener(dialog1 -> {
                if (!isCancel) {
                    if (startTimeMiliSecond <= endDayCanPick) {
                        // Single-element arrays that stay 0, so the platform time picker opens at
                        // 0:00 in 12-hour mode.
                        final int[] hour = new int[1];
                        final int[] minute = new int[1];

                        android.app.TimePickerDialog timepickerdialog = new android.app.TimePickerDialog(ReplayActivity.this,
                                new android.app.TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker p1, int hours, int minutes) {
                                        // Example: 9:05 gives startTimeText "9:5:00" and the
                                        // display text gets "-9:5:00" appended.
                                        startTimeText = String.valueOf(hours) + ":" + String.valueOf(minutes) + ":00";
                                        startTime = startTime + "-" + startTimeText;
                                        startDate.setText(startTime);

                                        // Milliseconds since midnight: 9:05 gives 9 × 3,600,000 +
                                        // 5 × 60,000 = 32,700,000.
                                        startHourMiliSecond = (hours * 60 * 60 * 1000) + (minutes * 60 * 1000);
                                    }
                                },hour[0], minute[0], false);
                        timepickerdialog.show();
                        isCancel = false;
                    } else {
                        Toaster.toast(ReplayActivity.this, getString(R.string.maximum_today));
                        isCancel = false;
                        startDateText = "";
                        startTimeText = "";
                        setStartDate();
                        startDate.setText(getString(R.string.start_date));
                    }
                }
            });
            dialog.show();
        }

    }

    /**
     * Formats the current time as HH:mm and parses it back, so seconds are dropped. Example: 14:30
     * gives 52,200,000. It returns 0 if parsing fails.
     */
    private long getTimeNowMill() {
        long timeNow = 0;
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try{
            Date parsedDate = sdf.parse(sdf.format(now));

            timeNow = (parsedDate.getHours() * 60 * 60 * 1000) + (parsedDate.getMinutes() * 60 * 1000);
        }catch(ParseException e){
            e.printStackTrace();
        }
        return timeNow;
    }


    /**
     * Needs a start date first. startTimeText starts as "00:00:00", so in practice only
     * startDateText blocks this path.
     */
    public void setEndDate() {
        if (!TextUtils.isEmpty(startDateText) && !TextUtils.isEmpty(startTimeText)) {
            isStart = false;
            isCancel = false;


            if (PreferenceHandler.getDefaultLanguage(this). equals("fa")) {
                PersianCalendar persianCalendar = new PersianCalendar();
                final DatePickerDialog dialog = DatePickerDialog.newInstance(this, persianCalendar.getPersianYear(),
                        persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                // The Persian end picker cannot go earlier than the start day.
                dialog.setMinDate(new PersianCalendar(startTimeMiliSecond));

                dialog.show(getFragmentManager(), "DatepickerdialogStart");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface p1) {
                        isCancel = true;

                    }
                });
                dialog.setOnDismissListener(dialog12 -> {
                    if (!isCancel) {
                        // setDateForCompare returns 1 when the start is after the end, so this
                        // branch rejects an end day earlier than the start and reopens the picker.
                        // It also refreshes _date and _newDate for dateDifference.
                        final int x = setDateForCompare(_year, _month, _day, _year1,
                                _month1, _day1);
                        if (x != 0 && x != -1) {
                            Toaster.toast(ReplayActivity.this, getString(R.string.end_date_must_after_start_date));
                            endDate.setText(getString(R.string.end_date));
                            isCancel = false;
                            setEndDate();
                        } else {
                            int result = dateDifference(_date, _newDate);
                            Log.e("TAG", "diff: " + result);
                            Log.e("TAG", "weekInday: " + weekInday);

                            // The checks are nested: the span must be at least 0 days, within the
                            // week preference, not after the launch day, and not before the start
                            // day. Each failure shows a toast, resets the text and reopens this
                            // picker.
                            if (result >= 0) {
                                if (result <= PreferenceHandler.getWeek(this)) {
                                    if (endDateMiliSecondPicked <= endDayCanPick) {
                                        if (endDateMiliSecondPicked >= startDayCanPickForEnd) {
                                            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(ReplayActivity.this,
                                                    persianCalendar.getTime().getHours(), persianCalendar.getTime().getMinutes(), true);
                                            timePickerDialog.show(getFragmentManager(), "TimepickerdialogStart");
                                            isCancel = false;
                                            timePickerDialog.setOnDismissListener(dialog1 -> {
                                                // Same-day ranges need the end time after the start
                                                // time. Example: start 9:05 (32,700,000) and end
                                                // 9:00 (32,400,000) is rejected, and so is an equal
                                                // time.
                                                if (startTimeMiliSecond == endDateMiliSecondPicked) {
                                                    if (endTimeMiliSecond <= startHourMiliSecond) {
                                                        Toaster.toast(ReplayActivity.this, getString(R.string.end_tim_must));
                                                        isCancel = false;
                                                        endDate.setText(getString(R.string.end_date));
                                                        setEndDate();
                                                    }
                                                }

                                            });
                                        } else {
                                            Toaster.toast(ReplayActivity.this, getString(R.string.least_select_start_date));
                                            isCancel = false;
                                            endDate.setText(getString(R.string.end_date));
                                            setEndDate();
                                        }
                                    } else {
                                        Toaster.toast(ReplayActivity.this, getString(R.string.maximum_today));
                                        endDate.setText(getString(R.string.end_date));
                                        isCancel = false;
                                        setEndDate();
                                    }
                                } else {
                                    if (PreferenceHandler.getDefaultLanguage(this).equals("fa"))
                                        Toaster.toast(this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر "+ GeneralHelper.replaceToPersian(String.valueOf(PreferenceHandler.getWeek(this))) +" روز می تواند باشد .");
                                    if (PreferenceHandler.getDefaultLanguage(this).equals("en"))
                                        Toaster.toast(this, "The interval between the start date and the end date "+ PreferenceHandler.getWeek(this)+" can be just one day.");
                                    if (PreferenceHandler.getDefaultLanguage(this).equals("ar"))
                                        Toaster.toast(this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم "+ GeneralHelper.replaceToPersian(String.valueOf(PreferenceHandler.getWeek(this))) );
                                    if (PreferenceHandler.getDefaultLanguage(this).equals("zh"))
                                        Toaster.toast(this, "开始日期和结束日期之间的距离最大 "+ PreferenceHandler.getWeek(this)+" 日子还可以。");

                                    endDate.setText(getString(R.string.end_date));
                                    isCancel = false;
                                    setEndDate();
                                }
                            } else {
                                if (PreferenceHandler.getDefaultLanguage(this).equals("fa"))
                                    Toaster.toast(this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر "+ GeneralHelper.replaceToPersian(String.valueOf(PreferenceHandler.getWeek(this))) +" روز می تواند باشد .");
                                if (PreferenceHandler.getDefaultLanguage(this).equals("en"))
                                    Toaster.toast(this, "The interval between the start date and the end date "+ PreferenceHandler.getWeek(this) +" can be just one day.");
                                if (PreferenceHandler.getDefaultLanguage(this).equals("ar"))
                                    Toaster.toast(this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم "+ GeneralHelper.replaceToPersian(String.valueOf(PreferenceHandler.getWeek(this))) );
                                if (PreferenceHandler.getDefaultLanguage(this).equals("zh"))
                                    Toaster.toast(this, "开始日期和结束日期之间的距离最大 "+ PreferenceHandler.getWeek(this) +" 日子还可以。");
                                endDate.setText(getString(R.string.end_date));
                                isCancel = false;
                                setEndDate();
                            }
                        }
                    }
                });
            } else {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(this,
                        new android.app.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The platform picker also uses 0-based months; after this shift
                                // the values are stored in the end fields.
                                monthOfYear ++;
                                SimpleDateFormat simpleDate =  new SimpleDateFormat("MM.dd.yyyy");

                                _year1 = year;
                                _month1 = monthOfYear;
                                _day1 = dayOfMonth;


                                Date date = null;
                                try {
                                    date = simpleDate.parse(_month1 + "."
                                            + _day1 + "."
                                            + _year1);
                                    // Midnight of the picked end day in the default time zone,
                                    // compared with endDayCanPick and startDayCanPickForEnd.
                                    endDateMiliSecondPicked = date.getTime();

                                    com.project.xenotictracker.helper.date.PersianCalendar c = new com.project.xenotictracker.helper.date.PersianCalendar(endDateMiliSecondPicked);
                                    // Same Persian-calendar server text as the start date, built
                                    // from the end day.
                                    endDateText = String.valueOf(c.getPersianYear()) + "-" + String.valueOf(c.getPersianMonth()) + "-" + String.valueOf(c.getPersianDay());

                                    String date_ = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
                                    endTime = "";
                                    endTime = endTime + date_;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Runs even when parsing failed, in which case endTime keeps its
                                // previous value.
                                endDate.setText(endTime);
                            }
                        }, mYear, mMonth, mDay);

                Calendar cal = Calendar.getInstance();
                // The end picker's earliest day is the monat window, not the start day. Ordering
                // against the start is enforced in the dismiss listener below.
                cal.setTimeInMillis(System.currentTimeMillis() - miliSeconMonth(monat));
                dialog.getDatePicker().setMinDate(cal.getTimeInMillis());

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface p1) {
                        isCancel = true;

                    }
                });
                dialog.setOnDismissListener(dialog1 -> {
                    if (!isCancel) {
                        final int[] hour = new int[1];
                        final int[] minute = new int[1];
                        // Same ordering check as the Persian branch. This branch also clears
                        // endDateText on rejection, so setData will ask for an end date.
                        final int x = setDateForCompare(_year, _month, _day, _year1,
                                _month1, _day1);
                        if (x != 0 && x != -1) {
                            Toaster.toast(ReplayActivity.this, getString(R.string.end_date_must_after_start_date));
                            endDate.setText(getString(R.string.end_date));
                            endDateText = "";
                            isCancel = false;
                            setEndDate();
                        } else {

                            int result = dateDifference(_date, _newDate);

                            if (result>=  0) {
                                // This branch compares against the cached weekInday, where the
                                // Persian branch rereads the preference.
                                if (result <= weekInday) {
                                    if (endDateMiliSecondPicked <= endDayCanPick) {
                                        if (endDateMiliSecondPicked >= startDayCanPickForEnd) {
                                            android.app.TimePickerDialog timepickerdialog = new android.app.TimePickerDialog(ReplayActivity.this,
                                                    new android.app.TimePickerDialog.OnTimeSetListener() {
                                                        @Override
                                                        public void onTimeSet(TimePicker p1, int hours, int minutes) {
                                                            endTimeText = String.valueOf(hours) + ":" + String.valueOf(minutes) + ":00";
                                                            endTime = endTime + "-" + endTimeText;
                                                            endDate.setText(endTime);

                                                            // Milliseconds since midnight of the end time,
                                                            // compared with startHourMiliSecond when both days
                                                            // match.
                                                            endTimeMiliSecond= (hours * 60 * 60 * 1000) + (minutes * 60 * 1000);

                                                        }
                                                    },
                                                    hour[0], minute[0], false);
                                            timepickerdialog.show();
                                            isCancel = false;
                                            // Runs after the time dialog closes. When start and
                                            // end fall on the same day, an end time not after the
                                            // start time clears the text and reopens the end
                                            // picker.
                                            timepickerdialog.setOnDismissListener(dialog12 -> {
                                                getTimeNowMill();
                                                if (startTimeMiliSecond == endDateMiliSecondPicked) {
                                                    if (endTimeMiliSecond <= startHourMiliSecond) {
                                                        Toaster.toast(ReplayActivity.this, getString(R.string.end_tim_must));
                                                        isCancel = false;
                                                        endDate.setText(getString(R.string.end_date));
                                                        setEndDate();
                                                    }
                                                }

                                            });
                                        } else {
                                            Toaster.toast(ReplayActivity.this, getString(R.string.least_select_start_date));
                                            isCancel = false;
                                            endDate.setText(getString(R.string.end_date));
                                            setEndDate();
                                        }
                                    } else {
                                        Toaster.toast(ReplayActivity.this, getString(R.string.maximum_today));
                                        endDate.setText(getString(R.string.end_date));
                                        isCancel = false;
                                        setEndDate();
                                    }
                                } else {
                                    if (PreferenceHandler.getDefaultLanguage(this).equals("fa"))
                                        Toaster.toast(this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر "+ GeneralHelper.replaceToPersian(String.valueOf(weekInday)) +" روز می تواند باشد .");
                                    if (PreferenceHandler.getDefaultLanguage(this).equals("en"))
                                        Toaster.toast(this, "The interval between the start date and the end date "+ String.valueOf(weekInday) +" can be just one day.");
                                    if (PreferenceHandler.getDefaultLanguage(this).equals("ar"))
                                        Toaster.toast(this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم "+ GeneralHelper.replaceToPersian(String.valueOf(weekInday)) );
                                    if (PreferenceHandler.getDefaultLanguage(this).equals("zh"))
                                        Toaster.toast(this, "开始日期和结束日期之间的距离最大 "+ String.valueOf(weekInday) +" 日子还可以。");

                                    endDate.setText(getString(R.string.end_date));
                                    isCancel = false;
                                    setEndDate();
                                }
                            } else {
                                if (PreferenceHandler.getDefaultLanguage(this).equals("fa"))
                                    Toaster.toast(this, "فاصله بین تاریخ شروع و تاریخ پایان حداکثر "+ GeneralHelper.replaceToPersian(String.valueOf(weekInday)) +" روز می تواند باشد .");
                                if (PreferenceHandler.getDefaultLanguage(this).equals("en"))
                                    Toaster.toast(this, "The interval between the start date and the end date "+ String.valueOf(weekInday) +" can be just one day.");
                                if (PreferenceHandler.getDefaultLanguage(this).equals("ar"))
                                    Toaster.toast(this, "يمكن أن يصل الفاصل الزمني بين تاريخ البدء وتاريخ الانتهاء إلى يوم "+ GeneralHelper.replaceToPersian(String.valueOf(weekInday)) );
                                if (PreferenceHandler.getDefaultLanguage(this).equals("zh"))
                                    Toaster.toast(this, "开始日期和结束日期之间的距离最大 "+ String.valueOf(weekInday) +" 日子还可以。");
                                endDate.setText(getString(R.string.end_date));
                                isCancel = false;
                                setEndDate();
                            }
                        }
                    }
                });
                dialog.show();


            }
        } else {
            Toaster.toast(this, getString(R.string.specify_start_date_first));
        }


    }

    /**
     * Without location permission setMyLocationEnabled throws a SecurityException. It is logged,
     * and the rest of the setup still runs. The camera starts at the device's reported position.
     */
    private void initMap() {
        if (mGoogleMap != null) {
            try {
                try {
                    mGoogleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                // remove the zoom buttons on map
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // Lat and lng are strings on DeviceInformation. A value that does not parse throws
                // NumberFormatException, which the general catch below logs.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(information.getLat()),
                        Double.parseDouble(information.getLng())), zoomMapSetbyUser));

                // Returning true consumes marker clicks, so the map's default info window and
                // camera move on tap are suppressed.
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return true;
                    }
                });
                /** hide zoom controls */
                zoomControls = mapFrag.getView().findViewById(1);
                if (zoomControls != null)
                    zoomControls.setVisibility(View.GONE);
                if (zoomControls != null &&
                        zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
                    params.setMargins(0, 0, 0,getResources().getDimensionPixelOffset(R.dimen.margin_zoom));
                }
            } catch (NullPointerException nullEx) {
                nullEx.printStackTrace();
                Utility.checkGooglePlayService(this);
            } catch (SecurityException se) {
                se.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until the map is ready. The listener advances sb_move by one per segment
     * through currentIndexProgress and switches to the finished state on onEnd. The distance
     * TextView is passed in as txtStopDetails.
     */
    private void startAnim(List<LatLng> latLngLocation, TextView txtStopDetails, List<ReplayModel> items) {
        if (mGoogleMap != null) {
            MapAnimator.getInstance(this).setOnMapAnimatorListener(new MapAnimator.OnMapAnimatorListener() {
                @Override
                public void onNextPolyLine() {
                    currentIndexProgress ++;
                    sb_move.setProgress(currentIndexProgress);
                }

                @Override
                public void onEnd() {
                    endReplay();
                }
            });
            MapAnimator.getInstance(ReplayActivity.this).animateRoute(txtStopDetails,
                    mGoogleMap,
                    latLngLocation,
                    initLocationSeekbar,
                    image,
                    colorLine,
                    items);
        }
    }

    private int dateDifference (String startDate_, String endDate_) {
        // whole days between two MM.dd.yyyy dates, -1 if they can't be parsed
        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yyyy");
        // Returned unchanged when either string fails to parse or is null.
        int diffInDays = -1;
        try {
            Date d1 = format.parse(startDate_);
            Date d2 = format.parse(endDate_);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // These parts are only printed; only the whole-day count is returned.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            // Integer division truncates toward zero, so exactly 3 days (259,200,000 ms) gives 3,
            // but a span one hour short of three days gives 2.
            long diffDays = diff / (24 * 60 * 60 * 1000);

            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");

            diffInDays = (int) diffDays;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diffInDays;
    }

    /**
     * Builds both dates from the int fields and formats them back as zero-padded MM.dd.yyyy into
     * _date and _newDate, which dateDifference reads. It returns 1 if the start is after the end,
     * -1 if before, and 0 if equal.
     */
    private int setDateForCompare(int year, int month, int day, int year1,
                                  int month1, int day1) {
        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yyyy");
        Date startDate = null;
        Date endDate = null;
        try {
            // Lenient parsing normalizes the unpadded text, so month 3 and day 5 are formatted
            // below as "03.05.yyyy".
            startDate = format.parse(month + "."+ day + "." + year);
            endDate = format.parse(month1 + "." + day1 + "." + year1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final java.util.Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        Date startDate_ = startCal.getTime();

        final java.util.Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        Date endDate_ = endCal.getTime();

        String start = format.format(startDate_);
        String end = format.format(endDate_);


        _date = start;
        _newDate = end;

        Date startDates = null;
        try {
            startDates = format.parse(start);
            endDate = format.parse(end);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean after = startDates.after(endDate);
        boolean before = startDates.before(endDate);
        boolean equals = startDates.equals(endDate);
        if (after) {
            return 1;
        } else if (before) {
            return -1;
        } else if (equals) {
            return 0;
        }

        // Reached only if none of after, before and equals is true; it is treated the same as
        // equal.
        return 0;


    }

    /**
     * Callback of the Persian date picker. Its month is 0-based too. The Persian y-m-d text is
     * kept for the server and the display, and the Gregorian conversion fills the int and
     * millisecond fields used by the checks.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        monthOfYear ++;

        SimpleDateFormat simpleDate =  new SimpleDateFormat("MM.dd.yyyy");
        // Persian to Gregorian conversion of the picked day; the Gregorian values are what get
        // parsed into milliseconds.
        CivilDate x = DateConverter.persianToCivil(new PersianDate(year, monthOfYear, dayOfMonth));

        if (isStart) {
            // In this branch the display text is also the Persian date, unlike the platform
            // picker, which shows the Gregorian date.
            startDateText = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
            startTime = "";
            startTime = startTime + startDateText;
            startDate.setText(startTime);

            Date date = null;
            try {
                date = simpleDate.parse(x.getMonth()
                        + "." + x.getDayOfMonth() + "."
                        + x.getYear());
                _year = x.getYear();
                _month = x.getMonth();
                _day = x.getDayOfMonth();

                // Midnight of the converted Gregorian day; it also becomes the lower bound for the
                // end day.
                startTimeMiliSecond = date.getTime();
                startDayCanPickForEnd = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            endDateText = String.valueOf(year) + "-" + String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
            endTime = "";
            endTime = endTime + endDateText;
            Date date = null;
            try {
                date = simpleDate.parse(x.getMonth()
                        + "." + x.getDayOfMonth() + "."
                        + x.getYear());

                _year1 = x.getYear();
                _month1 = x.getMonth();
                _day1 = x.getDayOfMonth();

                // Milliseconds of the converted end day, which the end checks compare with
                // endDayCanPick and startDayCanPickForEnd.
                endDateMiliSecondPicked = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            endDate.setText(endTime);
        }
    }

    /**
     * Callback of the Persian time picker. It writes the start or end time by isStart, in the same
     * "H:m:00" text and milliseconds since midnight as the platform pickers.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        if (isStart) {
            startTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
            startTime = startTime + "-" + startTimeText;
            startDate.setText(startTime);
            startHourMiliSecond = (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000);
        } else {
            endTimeText = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
            endTime = endTime + "-" + endTimeText;
            endDate.setText(endTime);
            endTimeMiliSecond = (hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The map field is set before initMap, which returns at once while the field is null.
        mGoogleMap = googleMap;
        initMap();
        // The night preference picks the dark style, and swStyle then shows the sun icon so a tap
        // switches back to light.
        if (!PreferenceHandler.getIsNight(this)) {
            style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
            swStyle.setImageResource(R.drawable.ic_moon);
            isLight = true;
        } else {
            style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
            swStyle.setImageResource(R.drawable.ic_sun);
            isLight = false;
        }
        googleMap.setMapStyle(style);

        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLight) {
                    isLight = true;
                    style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
                    swStyle.setImageResource(R.drawable.ic_moon);
                } else {
                    isLight = false;
                    style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
                    swStyle.setImageResource(R.drawable.ic_sun);
                }
                googleMap.setMapStyle(style);
            }
        });

        /** update my location **/
        mGoogleMap.setOnMyLocationChangeListener(new com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location arg0) {
                myLocation = arg0;
            }
        });

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
            }
        };

        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the lifecycle call in both onPause and onStop.
        Utility.hideSoftKeyBoard(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        Utility.hideSoftKeyBoard(this);
        super.onStop();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A third source that writes myLocation, for the platform LocationListener interface.
        myLocation = location;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * progressIndex is the last sb_move position. progressIndexMove is the animation delay, where
     * 200 matches speed-bar progress 350 under 550 - p.
     */
    int progressIndex, progressIndexMove = 200;
    /**
     * Three states. Finished: flags are cleared, the speed bar is set to 0 (delay 550 through its
     * listener), the index is reset and the route repeats. Running: it pauses. Paused: it resumes,
     * and the button goes back to red "stop".
     */
    private void buttonStop() {
        if (isEndReplay) {
            isEndReplay = false;
            isReplay = false;
            sb_move.setEnabled(true);
            sb_move.setFocusable(true);
            seekBar.setProgress(0);
            currentIndexProgress = 0;
            stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
            stop.setText(R.string.stop);
            MapAnimator.getInstance(this).repeat();
        } else if (!isReplay) {
            isReplay = true;
            stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn));
            stop.setText(R.string.continues);
            MapAnimator.getInstance(this).stop();
        } else {
            isReplay = false;
            sb_move.setEnabled(true);
            sb_move.setFocusable(true);
            stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red));
            stop.setText(R.string.stop);
            MapAnimator.getInstance(this).resumeTimer();
        }
    }

    /**
     * Called from MapAnimator's onEnd. The button change is posted with runOnUiThread, so it is
     * applied on the UI thread whichever thread calls this.
     */
    private void endReplay() {
        isReplay = false;
        isEndReplay = true;
        MapAnimator.getInstance(this).restartAll();

        ReplayActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn));
                stop.setText(R.string.replay);
            }
        });
    }

    /**
     * Clears both flags, then leaves the button and sb_move state to Utility.stopStatus.
     */
    private void stopStatus() {
        isEndReplay = false;
        isReplay = false;
        Utility.stopStatus(this, stop, sb_move);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation passes through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Calls finish, then sets the instance from getInstance back to a 500 delay and stops it,
        // so this screen's speed and run state are not left on it.
        finish();
        MapAnimator.getInstance(this).setTimeDelay(500);
        MapAnimator.getInstance(this).stop();
        super.onDestroy();
    }

    /**
     * Treats every month as 31 days. The long cast comes first, so the product is computed in
     * long: one month is 2,678,400,000 ms, more than the int maximum of 2,147,483,647.
     */
    private long miliSeconMonth(int month) {
        return (long) month * 31 * 24 * 60 * 60 * 1000;
    }

}
