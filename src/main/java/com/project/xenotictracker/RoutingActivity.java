/*
 * Shows selected tracking devices as markers on a Google Map, draws each device's route as new
 * points arrive, and lists device details in a bottom panel. Device choices arrive as sticky
 * SendRoutingEvent posts ("main", "drawer", "remove"). These fill itemsShow, deviceInfoList,
 * locationIdMap and the request body jsonData. Once the map is ready, initMap places the markers
 * and schedules two timers. start() sends jsonData every 5 s and refreshes the bottom list;
 * startDevicesSync() refreshes marker icons from a device sync. Each position response goes
 * through createLine, which extends the routes and rewrites jsonData with the newest location ids.
 * stop() cancels both timers; onPause and finish call it, and onResume restarts the timers when
 * markers exist.
 */
package com.project.xenotictracker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.adapter.DeviceInfoRecyclerViewaAdapter;
import com.project.xenotictracker.adapter.DrawerRoutingAdapter;
import com.project.xenotictracker.event.SendRoutingEvent;
import com.project.xenotictracker.helper.AnimationHelper;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInfo;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.DeviceType;
import com.project.xenotictracker.model.GetLocationResponse;
import com.project.xenotictracker.model.LastLocation;
import com.project.xenotictracker.model.LocationDevices;
import com.project.xenotictracker.model.UpdateModel;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.sync.DeviceSync;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.project.xenotictracker.widget.dialog.DialogOneButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The interfaces route callbacks into this activity. The drawer adapter calls uncheck, the map
 * calls onMapReady and onMarkerClick, and the bottom list adapter calls getDeviceId. The
 * LocationListener methods only keep myLocation current.
 */
public class RoutingActivity extends BaseActivity implements DrawerRoutingAdapter.OnCheckedListener,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener, DeviceInfoRecyclerViewaAdapter.OnclickListener, LocationListener {

    private TextView close, description;
    private RecyclerView drawerList;
    private DrawerLayout drawerLayout;
    private EditText search;
    private FloatingActionButton swStyle, changeType, btn_location_me, btn_location_device, btn_zoom_in, btn_zoom_out, btn_traffic;
    private FloatingActionMenu fab_menu;
    private RelativeLayout downloadDialog;
    private ProgressBar progressDownload;
    /**
     * Zero means no device is chosen. A marker tap or a list tap sets it to a device pkId, and
     * from then on createLine moves the camera to that device's points on each response.
     */
    private int deviceIdForCamera = 0;
    /**
     * Id of the device that showLocationDevices centred last. It is compared with the next pick so
     * the same device is not shown twice in a row.
     */
    private int pastId = 0;
    /**
     * Filled lazily by devicesSync from the first stored user whenever it is null or not positive.
     */
    private Integer idUser = 0;
    private DeviceInfoRecyclerViewaAdapter deviceInfoRecyclerViewaAdapter;
    private RecyclerView recyclerView;
    private LinearLayout linear_scroll;
    private SliderPanel sliderPanel;
    /**
     * Item count of the bottom list adapter. It is set together with countDevices whenever the
     * adapter is built or refreshed, passed to sliderPanel.slide, and checked by
     * showLocationDevices before cycling.
     */
    private int listSize;
    private ImageButton btn_arrow;
    /**
     * Last known user position. It is written by the map's my-location listener, by
     * mLocationCallback and by onLocationChanged, and read by the locate-me button.
     */
    private Location myLocation;
    private RecyclerView.LayoutManager mLayoutManager;
    private Parcelable recyclerViewState;

    /**
     * appUrlDownload is set from each update-check response and opened by the permission and
     * activity-result handlers once storage access is granted.
     */
    private String appUrlDownload, sdCardPath = "/Android/data/com.project.xenotictracker/update/", mCurrentPhotoPath = "", appExtension = ".apk";
    private LocationCallback mLocationCallback;
    /**
     * IsFirstTime survives recreation through the saved state. While it is true, the next
     * non-empty position response takes the seeding branch in getLocation instead of createLine.
     * isHybrid and isLight mirror the map type and style so both can be reapplied and toggled.
     */
    private boolean isFromSplash = false, isHybrid = false, IsFirstTime = true, isLight = false;
    /**
     * image is scratch space for the icon chosen by the type switches in initMap and markersSync;
     * a type matching no case leaves the previous value in place. The underscore fields are
     * scratch space for building DeviceInfo rows.
     */
    private int image, _speed, _deviceId;
    private String _deviceName, _acc, _gps, _dateUpdate, _timeOffline;
    /**
     * The most recent camera update built from a device position; getLocation reuses it when
     * moving the camera after seeding.
     */
    private CameraUpdate cameraOption;
    /**
     * countDevices mirrors the bottom list size; while no device is chosen and it is at most one,
     * createLine makes the camera follow every point. countDevicesLocation is the cursor that
     * showLocationDevices walks backwards through the rows.
     */
    private static int countDevices, countDevicesLocation;
    /**
     * Zoom level copied from every camera change in onMapReady, so camera moves made by the code
     * keep the zoom the user last had. It starts at 16.
     */
    private float zoomMapSetbyUser = 16;

    /**
     * Marker whose info window was built most recently. getInfoContents hides and re-shows its
     * window to refresh it.
     */
    private static Marker markerSpeed;
    private android.os.Handler handler;

    /**
     * Device sync first runs 15000 ms after startDevicesSync and then every 5000 ms.
     */
    private static final int SYNC_DEVICES_DELAY = 15000;
    private static final int SYNC_DEVICES_PERIOD = 5000;
    /**
     * ARROW_DELAY is how long the arrow button stays disabled after a slide starts.
     */
    private static final int SLIDE_PANEL_DELAY = 500;
    private static final int ARROW_DELAY = 500;

    /**
     * timer drives position polling and tim_deviceSync drives the device sync. A non-null value
     * means that job is running, and the start methods return early in that case.
     */
    private Timer tim_deviceSync, timer;
    private TimerTask timTask_deviceSync, timerTask;
    private GoogleMap mGoogleMap;

    private Animation slideRight, slideLeft;
    private MapStyleOptions style;
    private TextView iconSearch;

    /**
     * Kept so the drawer and remove events can cancel a request that is still in flight before
     * rewriting jsonData.
     */
    private Call<String> callGetPositions;
    /**
     * The last parsed position response. updateBottomSheet reads it on the following timer tick.
     */
    private List<GetLocationResponse> fromJsonUpdate;
    /**
     * Rows of the bottom list, keyed by device id. Order matters: findDeviceOnMap swaps a chosen
     * row to index 0, and showLocationDevices picks rows by index.
     */
    private List<DeviceInfo> deviceInfoList;
    private ImageView menu;
    private UserInfoModel user;
    /**
     * itemsShow holds the devices to draw. initselectDevice collects the stored selected devices
     * on each "main" event. allDEviceItem holds every stored device and feeds the drawer adapter.
     */
    private List<DeviceInformation> itemsShow = new ArrayList<>(), initselectDevice = new ArrayList<>(), allDEviceItem = new ArrayList<>();
    /**
     * Every marker added by initMap, used to fit the camera around all of them.
     */
    private List<Marker> listMarkers = new ArrayList<>();
    /**
     * Devices whose connection flag is 1, gathered from onCreate and from "main" events.
     */
    private List<DeviceInformation> onlineDevice = new ArrayList<>();
    /**
     * All keyed by device pkId. mapColor holds the colour digits without '#'; "#CC" plus the last
     * six is a valid #AARRGGBB colour. locationIdMap holds the id of the last location seen.
     * markersMap holds the marker and markerOptionMap the options it was built from.
     * polylineHashMap holds the growing route options and linesHashMap the polyline currently on
     * the map.
     */
    private HashMap<Integer, String> mapColor = new HashMap<>();
    private HashMap<Integer, MarkerOptions> markerOptionMap = new HashMap<>();
    private HashMap<Integer, PolylineOptions> polylineHashMap = new HashMap<>();
    private HashMap<Integer, Integer> locationIdMap = new HashMap<>();
    private HashMap<Integer, Polyline> linesHashMap = new HashMap<>();
    private HashMap<Integer, Marker> markersMap = new HashMap<>();
    /**
     * JSON array of LocationDevices (device id and last location id) sent as the body of every
     * position request. It is null until a drawer or remove event writes it; the first-response
     * branch rebuilds it only when it is already non-empty, and createLine after every later one.
     */
    private String jsonData;
    /**
     * Shared Gson instance for position responses and for the request body.
     */
    private Gson gson = new Gson();
    /**
     * Rebuilt by every initDrawer call; the search box filters through whichever instance is
     * current.
     */
    private DrawerRoutingAdapter drawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored language becomes the default Locale and is put into a new Configuration. On
        // API 18 and up createConfigurationContext is used; on older releases the resources are
        // updated directly.
        Locale locale = new Locale(PreferenceHandler.getDefaultLanguage(this));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        Locale.setDefault(new Locale(locale.getLanguage()));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            config.setLocale(locale);
            this.createConfigurationContext(config);
        } else {
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        onConfigurationChanged(config);

        deviceInfoList = new ArrayList<>();
        handler = new android.os.Handler();
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_routation);

        TextView applicationTitle = findViewById(R.id.toolbar_main_title);

        // The Latin title font is set only when the stored language is English.
        if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en") ) {
            Typeface myTypeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            applicationTitle.setTypeface(myTypeface);
        }

        iconSearch = findViewById(R.id.iconSearch);
        close = findViewById(R.id.toolbar_main_close_icon);
        menu = findViewById(R.id.toolbar_main_right_icon);
        drawerList = findViewById(R.id.list);
        drawerLayout = findViewById(R.id.drawer_layout);
        search = findViewById(R.id.search);
        swStyle = findViewById(R.id.btn_swStyle);
        changeType = findViewById(R.id.btn_changeType);
        fab_menu = findViewById(R.id.fab_menu);
        btn_location_device = findViewById(R.id.btn_location_devices);
        btn_location_me = findViewById(R.id.btn_location_me);
        btn_zoom_in = findViewById(R.id.btn_zoom_in);
        btn_zoom_out = findViewById(R.id.btn_zoom_out);
        btn_traffic = findViewById(R.id.btn_traffic);
        downloadDialog = findViewById(R.id.downloadDialog);
        description = findViewById(R.id.description);
        progressDownload = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.recycler_deviceinfo);
        linear_scroll = findViewById(R.id.linear_bottom);
        btn_arrow = findViewById(R.id.btn_arrow);

        btn_location_device.setImageResource(R.drawable.ic_location_device);
        btn_location_me.setImageResource(R.drawable.ic_location_me);
        btn_traffic.setImageResource(R.drawable.ic_traffic_light);
        changeType.setImageResource(R.drawable.ic_layer_group);
        btn_zoom_in.setImageResource(R.drawable.ic_zoom_in);
        btn_zoom_out.setImageResource(R.drawable.ic_zoom_out);

        // A pending notification is marked as handled, and its stored alarm id is passed to
        // NotificationDetail, which opens on top of this screen.
        if (PreferenceHandler.getOpenNotification(this)) {
            PreferenceHandler.setIsFromNotification(this, true);
            Intent mIntent = new Intent(this, NotificationDetail.class);
            mIntent.putExtra("isFromNotification", true);
            mIntent.putExtra("id", PreferenceHandler.getIdAlarmNotification(this));
            RoutingActivity.this.startActivity(mIntent);
        }

        // Restoring the flag stops a recreated activity from seeding markers a second time from
        // its first response.
        if (savedInstanceState != null) {
            IsFirstTime = savedInstanceState.getBoolean("IsFirstTime");
        }

        // The first stored user is used by updateDialog; with no stored users, user stays null and
        // no update check is sent.
        if (UserInfoModel.getAll(this) != null) {
            this.user = UserInfoModel.getAll(RoutingActivity.this).get(0);
        }
        allDEviceItem = DeviceInformation.getAll(this);
        // isFromSplash is assigned inside the condition. Coming from the splash screen or from a
        // notification loads the stored selected devices, builds the drawer, and records each
        // device's colour and connection state.
        if (getIntent() != null && ((isFromSplash = getIntent().getBooleanExtra("isFromSplash", false)) || PreferenceHandler.getIsFromNotification(this))) {
            PreferenceHandler.setIsFromNotification(this, false);
            // This is read before addAll, so the cursor holds the earlier count, which is 0 on a
            // new activity.
            countDevicesLocation = itemsShow.size();
            itemsShow.addAll(DeviceInformation.getAllSelectedDevice(RoutingActivity.this));
            initDrawer(itemsShow, "main");
            for (DeviceInformation item : itemsShow) {
                mapColor.put(item.getPkId(), item.getColor());
                if (item.getIsConnected() == 1) {
                    onlineDevice.add(item);
                }
            }
        }

        // getDevice is a sticky subscriber, so an event posted before this registration is
        // delivered as soon as registration happens.
        if (!EventBus.getDefault().isRegistered(RoutingActivity.this)) {
            EventBus.getDefault().register(RoutingActivity.this);
        }

        // onMapReady runs later with the map. Until then mGoogleMap is null, and the map buttons
        // below depend on it.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Close runs the same back handling as the system back key, after the click animation.
        close.setOnClickListener(view -> AnimationHelper.clickAnimation(close, this:: onBackPressed));

        // Colours for every stored device are recorded so that createLine can colour the route of
        // any device in a response.
        for (DeviceInformation item : DeviceInformation.getAll(RoutingActivity.this)) {
            mapColor.put(item.getPkId(), item.getColor());
        }

        // Toggles between hybrid and normal map types. isHybrid is kept so initMap and onMapReady
        // can reapply the choice.
        changeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isHybrid) {
                    isHybrid = true;
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    changeType.setImageResource(R.drawable.ic_layer_group_fill);
                } else {
                    isHybrid = false;
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    changeType.setImageResource(R.drawable.ic_layer_group);
                }
            }
        });

        // The slide animations are loaded here; the listener on slideLeft does nothing in any
        // callback.
        slideRight = AnimationUtils.loadAnimation(this, R.anim.right_from_left);
        slideLeft = AnimationUtils.loadAnimation(this, R.anim.left_from_right);
        slideLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Toggling reads the map's own traffic state, so the icon follows the map rather than a
        // separate flag.
        btn_traffic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mGoogleMap.isTrafficEnabled()) {
                    mGoogleMap.setTrafficEnabled(false);
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light);
                } else {
                    mGoogleMap.setTrafficEnabled(true);
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light_fill2);
                }
            }
        });

        // Both slide callbacks re-enable the arrow after ARROW_DELAY. Together with the disable in
        // the arrow's click handler, this keeps a second tap from starting another slide before
        // the first finishes.
        sliderPanel = new SliderPanel(linear_scroll , btn_arrow);
        sliderPanel.setOnSlidePanelListener(new SliderPanel.SlidePanelListener() {
            @Override
            public void slideDown() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        btn_arrow.setEnabled(true);
                    }
                }, ARROW_DELAY);
            }

            @Override
            public void slideUp() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        btn_arrow.setEnabled(true);
                    }
                }, ARROW_DELAY);
            }
        });

        btn_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_arrow.setEnabled(false);
                sliderPanel.slide(listSize);
            }
        });
        btn_arrow.setClickable(true);
        // Each press centres the next device in the bottom list; see showLocationDevices.
        btn_location_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDevices();
            }
        });

        // GeneralHelper.isLocation runs first. The camera jumps to zoom 18 only when a position
        // has already been received.
        btn_location_me.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GeneralHelper.isLocation(RoutingActivity.this);
                if (myLocation != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 18);
                    mGoogleMap.animateCamera(cu);
                }
            }
        });
        // Zoom buttons step the current zoom by one level; zoomMapSetbyUser picks up the result
        // through the camera-change listener.
        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });
        // An update check runs on creation; onResume runs it again unless the show-update
        // preference says otherwise.
        updateDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("IsFirstTime", IsFirstTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the drawer list over all stored devices, with item as the checked ones, and wires the
     * menu button and the search box. Each "main" event calls it again, which replaces
     * drawerAdapter and re-attaches the listeners.
     */
    private void initDrawer(List<DeviceInformation> item, String map) {
        drawerList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        drawerList.setLayoutManager(llm);
        drawerList.setItemAnimator(new DefaultItemAnimator());
        // The cast requires allDEviceItem to be an ArrayList; it comes from
        // DeviceInformation.getAll or the initial field value.
        drawerAdapter = new DrawerRoutingAdapter((ArrayList<DeviceInformation>) allDEviceItem, this, item);
        drawerList.setAdapter(drawerAdapter);

        // The menu button closes an open drawer. Otherwise it opens the drawer, waiting 500 ms
        // first when the FAB menu must close. Opening the drawer also slides the bottom panel away
        // if it is showing.
        menu.setOnClickListener(view -> AnimationHelper.clickAnimation(menu, ()-> {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (fab_menu.isOpened()) {
                fab_menu.close(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(GravityCompat.START);
                        if (sliderPanel.isShowPanel()) {
                            sliderPanel.slide(listSize);
                        }
                    }
                }, 500);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
                if (sliderPanel.isShowPanel()) {
                    sliderPanel.slide(listSize);
                }
            }
        }));

        // Only afterTextChanged acts: the whole text is handed to the drawer adapter's filter on
        // every change.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                drawerAdapter.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * Only drops references here. The timers are cancelled through finish(), which runs stop() and
     * unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer = null;
        timTask_deviceSync = null;
        System.gc();
        finish();
    }

    /**
     * Starts polling positions: the first tick runs 5 s after this call, and later ticks follow
     * every 5 s at a fixed rate.
     */
    public void start() {
        // A non-null timer means polling is already running. stop() nulls it so a later start()
        // can schedule again.
        if (timer != null) {
            return;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Posted from the Timer thread to the UI thread. getLocation only enqueues the
                // request, so updateBottomSheet here works on the response stored by an earlier
                // round, not this one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLocation(jsonData);
                        updateBottomSheet(fromJsonUpdate);
                    }
                });
            }
        };

        // A new Timer thread is created each time, since a cancelled Timer cannot be reused.
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);

    }

    /**
     * Cancels both the position timer and the device-sync timer.
     */
    public void stop() {
        updateTableDevice();
    }

    /**
     * Sends one position request with data as the body and handles the reply on Retrofit's
     * callback. A 200 reply is a JSON array of GetLocationResponse. After the first round it goes
     * to createLine; the first non-empty round seeds marker positions and location ids instead.
     * Errors show a toast. Network failures are ignored, and the next timer tick simply sends
     * again.
     */
    private void getLocation(String data) {
        callGetPositions = ServiceHelper.getInstance().getLocationDevice(data);
        callGetPositions.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    // Only 200 is parsed; 400 goes to the shared error parser, and every other
                    // code gets a generic error toast.
                    if (response.code() == 200) {
                        Type listType = new TypeToken<List<GetLocationResponse>>() {
                        }.getType();

                        // The body is parsed twice: update is used here, and fromJsonUpdate is
                        // kept for updateBottomSheet on the next tick.
                        List<GetLocationResponse> update = gson.fromJson(response.body(), listType);
                        fromJsonUpdate = gson.fromJson(response.body(), listType);

                        // An empty array changes nothing, and IsFirstTime stays set for the next
                        // round.
                        if (update.size() != 0) {
                            // Seeding happens once: IsFirstTime is cleared even when jsonData is
                            // empty and nothing else runs.
                            if (!IsFirstTime) {
                                createLine(update);
                            } else {
                                IsFirstTime = false;
                                // For each device the last element of its location list is taken
                                // as current. For example, a list of three points uses index 2 for
                                // the id, the marker and the stored coordinates.
                                if (!TextUtils.isEmpty(jsonData)) {
                                    for (GetLocationResponse item : update) {
                                        Marker marker = markersMap.get(item.getDeviceId());
                                        // The id is recorded even for devices without a marker, so
                                        // they stay in the rebuilt request body.
                                        if (item.getLocation().size() != 0) {
                                            locationIdMap.put(item.getDeviceId(),item.getLocation().get(item.getLocation().size() - 1).getId());
                                        }
                                        // Only devices that already have a marker and have at
                                        // least one point are moved, used for the camera and
                                        // written back to storage.
                                        if (marker != null && item.getLocation().size() != 0) {
                                            marker.setPosition(new LatLng(
                                                    Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLatitude()),
                                                    Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLongitude()))
                                            );
                                            markersMap.put(item.getDeviceId(), marker);
                                            // When several devices qualify, the last one in the
                                            // response decides the camera target, kept at the
                                            // user's current zoom.
                                            cameraOption = CameraUpdateFactory.newLatLngZoom(
                                                    new LatLng(Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLatitude()),
                                                            (Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLongitude()))), zoomMapSetbyUser);
                                            // Stores the newest location id and coordinates so a
                                            // later "main" event starts from this point.
                                            DeviceInformation.updateLocationId(
                                                    RoutingActivity.this,
                                                    item.getLocation().get(item.getLocation().size() - 1).getId(),
                                                    item.getDeviceId(),
                                                    item.getLocation().get(item.getLocation().size() - 1).getLatitude(),
                                                    item.getLocation().get(item.getLocation().size() - 1).getLongitude()
                                            );
                                        }
                                    }

                                    // The body is rebuilt from all of locationIdMap, so devices
                                    // missing from this response keep their earlier ids.
                                    List<LocationDevices> locationDevices = new ArrayList<>();
                                    for (Map.Entry<Integer, Integer> entry : locationIdMap.entrySet()) {
                                        locationDevices.add(new LocationDevices(entry.getKey(), entry.getValue()));

                                    }
                                    if (locationDevices.size() != 0) {
                                        jsonData = gson.toJson(locationDevices);
                                    }

                                    // cameraOption may still hold an update from an earlier call
                                    // when no device in this response qualified.
                                    if (cameraOption != null) {
                                        mGoogleMap.moveCamera(cameraOption);
                                    }
                                }
                            }
                        }
                    } else {
                        // Parsing errors, such as a null body, land in the catch below and are
                        // only printed.
                        if (response.code() == 400) {
                            Utility.parseErrorToast(response, RoutingActivity.this);
                        } else {
                            Toaster.toast(RoutingActivity.this, ErrorHandler.retrunEror("" , RoutingActivity.this));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures, cancellations included, are ignored.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * The dp width is converted to pixels. Lines are geodesic, so long segments follow the earth's
     * curve, and points are added in list order.
     */
    private PolylineOptions createPolyline(Context context, ArrayList<LatLng> locationList, int width, int color) {
        PolylineOptions polyline = new PolylineOptions().width(dpToPx(context, width)).color(color).geodesic(true);
        for (LatLng point : locationList)
            polyline.add(point);
        return polyline;
    }

    /**
     * Scales by the screen's physical horizontal dpi over the 160 dpi baseline rather than by the
     * density bucket. For example, xdpi 320 gives a factor of 2, so 6 dp becomes 12 px, rounded to
     * the nearest pixel.
     */
    private int dpToPx(Context context, int dp) {
        float px = dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Refreshes speed and ignition state in the bottom rows from a stored response. A null update,
     * before the first reply, does nothing. Rows with no matching device in the response are left
     * unchanged.
     */
    private void updateBottomSheet(List<GetLocationResponse> update) {
        // For each device, later locations overwrite earlier ones, so the map ends up holding the
        // last location of each list.
        Map<Integer, LastLocation> lastLocationMap = new HashMap<>();
        if (update != null) {
            for (GetLocationResponse item : update) {
                for (final LastLocation lastLocations : item.getLocation()) {
                    lastLocationMap.put(item.getDeviceId(), lastLocations);
                }
            }
            // Ignition reads "on" only when the first two characters of the course string are both
            // 1. For example, "11…" gives on, while "10…" or "01…" gives off.
            String acc = getResources().getString(R.string.off);
            int j = 0;
            for (final DeviceInfo itemDeviceInfo : deviceInfoList) {
                final LastLocation lastLocations = lastLocationMap.get(itemDeviceInfo.getDeviceId());
                // j is the row's 0-based index.
                if (lastLocations != null) {
                    acc = getResources().getString(R.string.off);
                    if(Integer.parseInt(lastLocations.getCourse().substring(0,1)) == 1 &&
                            Integer.parseInt(lastLocations.getCourse().substring(1,2)) == 1 ){
                        acc = getResources().getString(R.string.on);
                    }
                    deviceInfoList.get(j).setDeviceAcc(acc);
                    // Speed arrives as a string and is parsed to an integer; a non-numeric value
                    // throws.
                    deviceInfoList.get(j).setSpeed(Integer.valueOf(lastLocations.getSpeed()));
                }
                j++;
            }
            // Adapter and view work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpdateRecyclerView(deviceInfoList);
                    if (deviceInfoRecyclerViewaAdapter != null) {
                        deviceInfoRecyclerViewaAdapter.setUpdate(deviceInfoList);
                    }
                }
            });
        }
    }

    /**
     * Extends each device's route with the points in this response, updates its bottom row and
     * moves its marker to the newest point. It also collects the newest location id per device
     * into the next request body. Polyline options accumulate every point received, and the drawn
     * line is replaced on each call.
     */
    private void createLine(List<GetLocationResponse> update) {
        // Accumulates across all devices in the response, not per device.
        List<LocationDevices> locationDevicesList = new ArrayList<>();
        for (GetLocationResponse item : update) {
            if (item.getLocation().size() != 0) {
                ArrayList<LatLng> polylinePoints = new ArrayList<>();
                for (final LastLocation lastLocations : item.getLocation()) {
                    // The camera follows each point in turn, so it ends on the newest one. When a
                    // device is chosen, only its points move the camera. With no device chosen,
                    // every point moves it, as long as the list holds at most one device.
                    if (deviceIdForCamera > 0) {
                        if (Integer.valueOf(item.getDeviceId()) == deviceIdForCamera){
                            cameraOption = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(lastLocations.getLatitude()), Double.valueOf(lastLocations.getLongitude())), zoomMapSetbyUser);
                            mGoogleMap.moveCamera(cameraOption);
                        }
                    } else if (countDevices <= 1) {
                        cameraOption = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(lastLocations.getLatitude()), Double.valueOf(lastLocations.getLongitude())), zoomMapSetbyUser);
                        mGoogleMap.moveCamera(cameraOption);
                    }
                    // Coordinates arrive as strings; Double.valueOf throws on text that is not a
                    // number.
                    polylinePoints.add(new LatLng(Double.valueOf(lastLocations.getLatitude()), Double.valueOf(lastLocations.getLongitude())));

                    // The matching row is overwritten once per point, so it ends with the values
                    // of the last point.
                    for (DeviceInfo itemDeviceInfo : deviceInfoList) {
                        if (itemDeviceInfo.getDeviceId() == Integer.valueOf(item.getDeviceId())) {
                            itemDeviceInfo.setSpeed(Integer.valueOf(lastLocations.getSpeed()));
                            itemDeviceInfo.setTimeOffline(itemDeviceInfo.getTimeOffline());
                            itemDeviceInfo.setGps(lastLocations.getGpsInformation());
                            itemDeviceInfo.setDeviceAcc(getString(R.string.off));
                            // Uses the same two-character ignition rule as updateBottomSheet.
                            if(Integer.valueOf(lastLocations.getCourse().substring(0,1)) == 1 &&
                                    Integer.valueOf(lastLocations.getCourse().substring(1,2)) == 1 ){
                                itemDeviceInfo.setDeviceAcc(getString(R.string.on));
                            }
                            itemDeviceInfo.setDateUpdate(lastLocations.getCreatedAt());
                        }
                    }
                }

                // This is always true in this branch, since every location adds one point.
                if (polylinePoints.size() != 0) {
                    PolylineOptions polylineOptions = null;
                    // A device seen for the first time gets new options in its colour with width 6
                    // dp. Later calls append to the stored options, so the route keeps every point
                    // since the activity started.
                    if (!polylineHashMap.containsKey(item.getDeviceId())) {
                        // "#CC" puts an alpha of 0xCC = 204 of 255 (about 80%) in front of the
                        // device colour's last six digits (RRGGBB; the stored colour may carry
                        // its own alpha, "ff3366ff"), giving "#CC3366FF". A missing colour throws.
                        String color = mapColor.get(item.getDeviceId());
                        polylineOptions = createPolyline(RoutingActivity.this, polylinePoints, 6, Color.parseColor("#CC" + color.substring(color.length() - 6)));
                    } else {
                        polylineOptions = polylineHashMap.get(item.getDeviceId());
                        polylineOptions.addAll(polylinePoints);
                    }

                    // The old Polyline is removed and a new one is drawn from the full options;
                    // without the removal the map would keep stacked copies of the route.
                    polylineHashMap.put(item.getDeviceId(), polylineOptions);
                    Polyline p = linesHashMap.get(item.getDeviceId());
                    if (p != null) {
                        p.remove();
                    }
                    Polyline polyline = mGoogleMap.addPolyline(polylineOptions);

                    linesHashMap.put(item.getDeviceId(), polyline);
                    // Records the newest location id of this device for the next request.
                    locationDevicesList.add(new LocationDevices(item.getDeviceId(), item.getLocation().get(item.getLocation().size() - 1).getId()));
                }
            } else {
                // A device with no new points keeps its earlier id, so it is still asked for next
                // time; with no earlier id it is left out.
                if (locationIdMap.containsKey(item.getDeviceId())) {
                    locationDevicesList.add(new LocationDevices(item.getDeviceId(), locationIdMap.get(item.getDeviceId())));
                }
            }
            // The check covers the whole accumulated list; the marker itself moves only when this
            // device brought points.
            if (locationDevicesList.size() != 0) {
                Marker marker = markersMap.get(item.getDeviceId());
                if (marker != null && item.getLocation().size() != 0) {
                    marker.setPosition(new LatLng(
                            Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLatitude()),
                            Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLongitude())));
                    markersMap.put(item.getDeviceId(), marker);
                    locationIdMap.put(item.getDeviceId(), item.getLocation().get(item.getLocation().size() - 1).getId());
                    DeviceInformation.updateLocationId(RoutingActivity.this, item.getLocation().get(item.getLocation().size() - 1).getId(), item.getDeviceId(),
                            item.getLocation().get(item.getLocation().size() - 1).getLatitude(), item.getLocation().get(item.getLocation().size() - 1).getLongitude());
                }
            }
        }
        // The next request asks for what came after these ids.
        if (locationDevicesList.size() != 0) {
            jsonData = gson.toJson(locationDevicesList);
        }

        Log.e("ORLAN", "******************************************************* END **************************************");
    }

    /**
     * Cancels the position timer and both sync objects and nulls them, so start() and
     * startDevicesSync() pass their guards again. Any exception is printed.
     */
    private void updateTableDevice() {
        try {
            timer.cancel();
            timer =null;
            timTask_deviceSync.cancel();
            tim_deviceSync.cancel();
            timTask_deviceSync =null;
            tim_deviceSync =null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the map and adds a marker plus a bottom row for each device not yet on the map.
     * It then frames the camera and schedules polling and device sync. The style loaded here is
     * stored in style; onMapReady applies it.
     */
    private void initMap(List<DeviceInformation> deviceInformation, String comeFrom) {    // with this method we will draw marker
        if (mGoogleMap != null) {
            // The night preference chooses the dark or light style and the matching toggle icon.
            if (!PreferenceHandler.getIsNight(this)) {
                style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
                swStyle.setImageResource(R.drawable.ic_moon);
                isLight = true;

            } else {
                style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
                swStyle.setImageResource(R.drawable.ic_sun);
                isLight = false;
            }
            try {
                // setMyLocationEnabled throws SecurityException without location permission. The
                // exception is logged, and the rest still runs, timer scheduling included.
                try {
                    mGoogleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
                // A single custom info window view is shared by every marker.
                mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

                if (isHybrid) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    changeType.setImageResource(R.drawable.ic_layer_group_fill);
                } else {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    changeType.setImageResource(R.drawable.ic_layer_group);
                }

                // Once any new device's id is found among the existing rows, the flag stays false
                // for the rest of the loop.
                boolean updateDeviceList = true;
                for (DeviceInformation item : deviceInformation) {

                    if (item.getIsConnected() == 1) {
                        // The icon depends on the device type and on whether the connection flag
                        // is 1; offline devices get the _offline variant.
                        switch (item.getDeviceType()) {
                            case "car":
                                image = R.mipmap.car;
                                break;
                            case "bus":
                                image = R.mipmap.bus;
                                break;
                            case "motor":
                                image = R.mipmap.motor;
                                break;
                            case "taxi":
                                image = R.mipmap.taxi;
                                break;
                            case "truck":
                                image = R.mipmap.truck;
                                break;
                            case "other":
                                image = R.mipmap.other;
                                break;
                        }
                    } else {
                        switch (item.getDeviceType()) {
                            case "car":
                                image = R.mipmap.car_offline;
                                break;
                            case "bus":
                                image = R.mipmap.bus_offline;
                                break;
                            case "motor":
                                image = R.mipmap.motor_offline;
                                break;
                            case "taxi":
                                image = R.mipmap.taxi_offline;
                                break;
                            case "truck":
                                image = R.mipmap.truck_offline;
                                break;
                            case "other":
                                image = R.mipmap.other_offline;
                                break;
                        }
                    }

                    if (!markersMap.containsKey(item.getPkId())) {      // if markers are not repeated
                        MarkerOptions options = new MarkerOptions()
                                .position(new LatLng(Double.valueOf(item.getLat()), Double.valueOf(item.getLng())))
                                .icon(BitmapDescriptorFactory.fromResource(image))
                                .title(item.getDeviceName());
                        Marker marker = mGoogleMap.addMarker(options);
                        listMarkers.add(marker);                            // to calculate the center of all markers in every step
                        markersMap.put(item.getPkId(), marker);
                        markerOptionMap.put(item.getPkId(), options);

                        _deviceName = item.getDeviceName();
                        _speed = Integer.valueOf(item.getSpeed());
                        _acc = item.getAcc();
                        _gps = item.getGps();
                        _dateUpdate = item.getDateUpdate();
                        _timeOffline = item.getTimeOffline();
                        _deviceId = item.getPkId();

                        DeviceInfo deviceInfo = new DeviceInfo(_deviceId, _deviceName, _acc, _dateUpdate, _timeOffline, _gps, _speed, item.getColor(), item.getDeviceModel(), item.getIsConnected(), item);

                        // Checks whether a row for this device already exists so the bottom list
                        // gets no duplicate.
                        for (DeviceInfo itemDeviceInfo : deviceInfoList) {
                            if (itemDeviceInfo.getDeviceId() == item.getPkId()){
                                updateDeviceList = false;
                            }
                        }

                        if (updateDeviceList) {
                            deviceInfoList.add(deviceInfo);
                        }

                    }
                }

                // The bottom adapter is rebuilt with the updated rows, which also refreshes
                // countDevices and listSize.
                setDeviceInfoRecyclerViewAdapter(deviceInfoList, " initMap ");
                // The loaded flag is set when the row count equals the number of devices passed
                // in; getDevice reads it to decide whether rows are rebuilt.
                if (deviceInfoList.size() == deviceInformation.size()){
                    PreferenceHandler.setIsLoad(RoutingActivity.this, true);
                }
                // A single device is centred at zoom 12 from its stored coordinates. Otherwise the
                // camera fits all markers and then settles on their centre at zoom 11.
                if (deviceInformation.size() == 1) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(deviceInformation.get(0).getLat()), Double.valueOf(deviceInformation.get(0).getLng())), 12));
                } else {
                    // With no markers at all, build() throws IllegalStateException. The catch
                    // below prints it, and the timers are then not scheduled from this call.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker m : listMarkers) {
                        builder.include(m.getPosition());
                    }
                    final LatLngBounds bounds = builder.build();
                    // The bounds are fitted into a 25 by 25 pixel area with 5 px padding. The
                    // second animation carries the callback that moves to the centre once it
                    // finishes.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 25, 25, 5);
                    mGoogleMap.animateCamera(cu);
                    mGoogleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(bounds.getCenter().latitude, bounds.getCenter().longitude), 11));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                // Polling starts 400 ms later and device sync 10 s later. onPause removes both
                // posts if they have not run yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, 400);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDevicesSync();
                    }
                }, 10000);

            } catch (NullPointerException e) {
                // A NullPointerException here leads to a check of Google Play services, which
                // offers an update dialog when they are unavailable.
                e.printStackTrace();
                checkGooglePlayService();
            } catch (SecurityException ignored) {
                ignored.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when Play services report SUCCESS; otherwise it shows the update dialog
     * and returns false.
     */
    private boolean checkGooglePlayService() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        }
        return true;
    }

    /**
     * Builds marker info windows from one view inflated once and refilled for each marker.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Created once in the constructor and reused, so only the marker shown last has its text
         * in it.
         */
        private View view;

        public CustomInfoWindowAdapter() {
            view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        /**
         * When the remembered marker's window is open, hiding and showing it again makes the map
         * refresh it. Returning null leaves the default contents.
         */
        @Override
        public View getInfoContents(Marker n) {
            if (null != markerSpeed && markerSpeed.isInfoWindowShown()) {
                markerSpeed.hideInfoWindow();
                markerSpeed.showInfoWindow();
            }
            return null;
        }

        @Override
        public View getInfoWindow(final Marker n) {
            // Remembers the marker so getInfoContents can refresh its window. A missing title or
            // snippet shows as empty text.
            markerSpeed = n;
            String title = n.getTitle();
            TextView tvTitle = view.findViewById(R.id.title);

            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText("");
            }
            String snippet = n.getSnippet();
            TextView tvSnippet = view.findViewById(R.id.snippet);
            if (snippet != null) {
                tvSnippet.setText(snippet);
            } else {
                tvSnippet.setText("");
            }

            return view;
        }
    }

    /**
     * Asks the user to update Google Play services. OK opens the store page through a market: URI;
     * when no app handles that URI, a toast is shown instead.
     */
    private void showUpdateGooglePlayServiceDialog() {
        DialogHelper.showDialog(getSupportFragmentManager(),
                R.string.update_play_services_title, R.string.update_play_services_desc,
                R.string.ok, R.string.cancel,
                false, false,
                new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.gms")));
                        } catch (ActivityNotFoundException e) { // if Google Play is not Installed on the device
                            Toaster.toast(RoutingActivity.this, R.string.no_market_installed, Toast.LENGTH_LONG);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSecondButtonClick() {
                    }

                    @Override
                    public void onDismissed() {
                    }

                    @Override
                    public void onThreeButtonClick() {

                    }
                }
        );
    }

    /**
     * Receives device choices as sticky events on the main thread. "main" rebuilds the shown set
     * and the rows. "drawer" adds a checked device to polling and the map. "remove" takes a device
     * off the body and the map. Sticky events are cleared at the end so they are not delivered
     * again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDevice(SendRoutingEvent sendRoutingEvent) {
        // isFrom must be non-null; a value other than the three handled ones only reaches the
        // sticky cleanup.
        if (sendRoutingEvent.isFrom.equals("main")) {

            // The event's list is used only when nothing is shown yet, for example when onCreate
            // did not load the stored selection.
            if (itemsShow.size() <= 0) {
                itemsShow.addAll(sendRoutingEvent.deviceList);
            }

            initselectDevice.addAll(DeviceInformation.getAllSelectedDevice(RoutingActivity.this));

            // When nothing is loaded yet or a device was edited, rows of the shown devices are
            // removed. The loop below then adds them again with fresh data. Removal runs from the
            // end so indexes stay valid.
            if (!PreferenceHandler.getIsLoad(RoutingActivity.this) || PreferenceHandler.getEditDevice(RoutingActivity.this)) {
                for (DeviceInformation shown : itemsShow) {
                    for (int i = deviceInfoList.size() - 1; i >= 0; i--) {
                        if (deviceInfoList.get(i).getDeviceId() == shown.getPkId()) {
                            deviceInfoList.remove(i);
                        }
                    }
                }
            }

            // The map keeps one entry per pkId, so duplicates in itemsShow update locationIdMap
            // and mapColor only once.
            Map<Integer, DeviceInformation> deviceList = new HashMap<>();
            for (DeviceInformation item : itemsShow) {
                deviceList.put(item.getPkId(), item);
                if (item.getIsConnected() == 1) {
                    onlineDevice.add(item);
                }
                if (!PreferenceHandler.getIsLoad(RoutingActivity.this) || PreferenceHandler.getEditDevice(RoutingActivity.this)) {

                    _deviceName = item.getDeviceName();
                    _speed = 0;
                    _acc = item.getAcc();
                    _gps = item.getGps();
                    _dateUpdate = item.getDateUpdate();
                    _timeOffline = item.getTimeOffline();
                    _deviceId = item.getPkId();

                    DeviceInfo deviceInfo = new DeviceInfo(_deviceId, _deviceName, _acc, _dateUpdate, _timeOffline, _gps, _speed, item.getColor(), item.getDeviceModel(), item.getIsConnected(), item);

                    deviceInfoList.add(deviceInfo);
                }
            }

            // Location ids and colours come from stored device data, so polling resumes from the
            // saved point.
            for (Map.Entry<Integer, DeviceInformation> entry : deviceList.entrySet()) {
                locationIdMap.put(entry.getValue().getPkId(), entry.getValue().getLocationId());
                mapColor.put(entry.getValue().getPkId(), entry.getValue().getColor());
            }

            // The edit flag is consumed here; the next "main" event rebuilds rows only if the
            // loaded flag is still unset.
            PreferenceHandler.setEditDevice(RoutingActivity.this, false);
            if (!PreferenceHandler.getIsLoad(RoutingActivity.this)) {
                setDeviceInfoRecyclerViewAdapter(deviceInfoList, " getDevice");
            }
            // The cursor starts at the size of the event's list, so the first press of the
            // locate-devices button shows the last row.
            countDevicesLocation = sendRoutingEvent.deviceList.size();
            initDrawer(itemsShow, "isFrom");

        } else if (sendRoutingEvent.isFrom.equals("drawer")) {
            // The cursor grows with the new device; showLocationDevices clamps it to the row count
            // anyway.
            countDevicesLocation++;
            List<LocationDevices> locationDevices = new ArrayList<>();
            // Polling is stopped and any request in flight is cancelled before the body changes,
            // so a late reply cannot overwrite the new body. initMap schedules polling again.
            stop();
            if (callGetPositions != null) {
                callGetPositions.cancel();
            }
            // The existing body is parsed back into a list, and the new device is appended with
            // its stored location id.
            if (!TextUtils.isEmpty(jsonData)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<LocationDevices>>() {
                }.getType();
                locationDevices = gson.fromJson(jsonData, listType);
            }
            // A device that is already in the body is appended again rather than replaced.
            locationDevices.add(new LocationDevices(sendRoutingEvent.device.getPkId(), sendRoutingEvent.device.getLocationId()));
            jsonData = gson.toJson(locationDevices);
            // Only ids not yet in locationIdMap are added, so ids learned from responses are kept.
            for (LocationDevices item : locationDevices) {
                if (!locationIdMap.containsKey(item.getDeviceId())) {
                    locationIdMap.put(item.getDeviceId(), item.getLastLocationId());
                }
            }
            // initMap adds markers only for devices without one and reschedules the timers after
            // 400 ms and 10 s.
            initMap(sendRoutingEvent.deviceList, "drawer");
        } else if (sendRoutingEvent.isFrom.equals("remove")) {
            // The cursor shrinks with the removed device.
            countDevicesLocation--;
            stop();
            if (callGetPositions != null) {
                callGetPositions.cancel();
            }
            // Removing a device drops it from locationIdMap and from the body; the stopped poll
            // and device sync restart at the end.
            if (locationIdMap.containsKey(sendRoutingEvent.device.getPkId())) {
                locationIdMap.remove(sendRoutingEvent.device.getPkId());
            }

            // Gson returns null for a null body string, so the null check starts an empty list
            // instead.
            Gson gson = new Gson();
            Type listType = new TypeToken<List<LocationDevices>>() {
            }.getType();
            List<LocationDevices> list = gson.fromJson(jsonData, listType);
            if (list == null) {
                list = new ArrayList<>();
            }

            // The device is appended and then every entry with its id is removed. The body ends up
            // with no entry for it, whether it held zero, one or several.
            list.add(new LocationDevices(sendRoutingEvent.device.getPkId(), sendRoutingEvent.device.getLocationId()));
            List<LocationDevices> delete = new ArrayList<>();
            for (LocationDevices item : list) {
                if (item.getDeviceId() == sendRoutingEvent.device.getPkId()) {
                    delete.add(item);
                }
            }
            list.removeAll(delete);
            jsonData = gson.toJson(list);

            // The marker leaves the map and markersMap; it stays in markerOptionMap unless the
            // line branch below runs.
            if (markersMap.containsKey(sendRoutingEvent.device.getPkId())) {
                markersMap.get(sendRoutingEvent.device.getPkId()).remove();
                markersMap.remove(sendRoutingEvent.device.getPkId());
            }
            // The clear-and-redraw below runs only when the device had a route drawn.
            if (linesHashMap.containsKey(sendRoutingEvent.device.getPkId())) {
                linesHashMap.get(sendRoutingEvent.device.getPkId()).remove();
                linesHashMap.remove(sendRoutingEvent.device.getPkId());
                polylineHashMap.remove(sendRoutingEvent.device.getPkId());
                markerOptionMap.remove(sendRoutingEvent.device.getPkId());
                // clear() removes every marker and line on the map. The remaining routes and
                // markers are therefore redrawn from the stored options, each marker at its last
                // position, and the new ones take the old ones' places in the maps.
                mGoogleMap.clear();
                for (Map.Entry<Integer, PolylineOptions> entry : polylineHashMap.entrySet()) {
                    linesHashMap.put(entry.getKey(), mGoogleMap.addPolyline(entry.getValue()));
                }
                for (Map.Entry<Integer, Marker> item : markersMap.entrySet()) {
                    MarkerOptions options = markerOptionMap.get(item.getKey());
                    // Each stored option is moved to the marker's last position before being
                    // re-added, so redrawn markers do not jump back to where they started.
                    options.position(new LatLng(item.getValue().getPosition().latitude, item.getValue().getPosition().longitude));
                    item.setValue(mGoogleMap.addMarker(options));
                }
            }
            // Both jobs restart right away; their guards hold because stop() nulled them.
            start();
            startDevicesSync();
        }


        // Every sticky event is dropped, so a later registration does not replay this selection.
        EventBus.getDefault().removeAllStickyEvents();
        SendRoutingEvent stickyEvent = EventBus.getDefault().getStickyEvent(SendRoutingEvent.class);
        if (null != stickyEvent) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Pending delayed starts from initMap are removed first so they cannot restart the timers
     * while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        stop();
    }

    /**
     * The timers restart only when markers already exist; before the first initMap, that call
     * schedules them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (markersMap != null && markersMap.size() != 0) {
            start();
            startDevicesSync();
        }
        // The update check repeats on each resume unless the show-update preference is set.
        if (!PreferenceHandler.getShowUpdate(this)) {
            updateDialog();
        }

    }

    /**
     * Stops both timers and unregisters from EventBus before the activity finishes.
     */
    @Override
    public void finish() {

        stop();
        EventBus.getDefault().unregister(RoutingActivity.this);
        super.finish();
    }

    /**
     * An open drawer is closed first. Otherwise the rows are cleared, the bottom panel slides away
     * if shown, and MainActivity is opened in place of this screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            deviceInfoList = new ArrayList<>();
            if (sliderPanel.isShowPanel()) {
                sliderPanel.slide(listSize);
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Both request codes lead to opening the update URL once storage access is available. 2296
     * checks all-files access on Android 11 and later, and shows a toast on older releases.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    downloadUpdateApplication(appUrlDownload);
                }
            } else {
                Toast.makeText(this, "برای بروزرسانی نیازبه دسترسی حافظه است", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == 10020) {
            // Read and write results are expected at indexes 0 and 1. Opening the URL needs both,
            // or all-files access on Android 11 and later.
            if (grantResults.length > 0) {
                boolean readExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED,
                        writeExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (readExternalStorage && writeExternalStorage) {
                    downloadUpdateApplication(appUrlDownload);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            downloadUpdateApplication(appUrlDownload);
                        }
                    } else {
                        Toast.makeText(this, "برای بروزرسانی نیازبه دسترسی حافظه است", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * Coming back from the 2296 request, the update URL is opened when all-files access was
     * granted on Android 11 and later; otherwise the memory toast is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    downloadUpdateApplication(appUrlDownload);
                } else {
                    Toast.makeText(this, getString(R.string.allow_memory), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Asks the server whether an update exists for this platform and version, passing the stored
     * user's pkId. When it does, a dialog offers the download, and its button opens the returned
     * URL.
     */
    private void updateDialog() {
        Integer updateCode = 100;

        // Without a stored user no request is sent.
        if (user != null) {

            ServiceHelper.getInstance().update("android", "2.1.49", updateCode, user.getPkId(), true, "Xenotic").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        UpdateModel model = new Gson().fromJson(response.body(), UpdateModel.class);
                        // The URL is stored before the status check, so permission handlers can
                        // use it later.
                        appUrlDownload = model.getUrl();
                        model.getUrl();
                        // status will be 100 if an update is available
                        if (model.getStatus().compareTo("100") == 0) {
                            DialogHelper.updateDialog(getSupportFragmentManager(), model.getWhatsNew(), new DialogOneButton() {
                                @Override
                                public void setOnSendText(String text) {
                                    downloadUpdateApplication(model.getUrl());
                                }

                                @Override
                                public void onClose() {
                                }
                            }, false);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Opens the URL with ACTION_VIEW, so another app such as a browser does the download. Without
     * a handler, startActivity throws ActivityNotFoundException.
     */
    private void downloadUpdateApplication(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Stores the map, places markers for itemsShow, and syncs the traffic, map type and style
     * icons with the current state. It also wires the style toggle, marker taps, location tracking
     * and zoom tracking.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // itemsShow may still be empty here; markers for later choices come from the "drawer"
        // event through initMap.
        initMap(itemsShow, "");
        if (mGoogleMap.isTrafficEnabled()) {
            btn_traffic.setImageResource(R.drawable.ic_traffic_light_fill2);
        } else {
            btn_traffic.setImageResource(R.drawable.ic_traffic_light);
        }

        if (isHybrid) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            changeType.setImageResource(R.drawable.ic_layer_group_fill);
        } else {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            changeType.setImageResource(R.drawable.ic_layer_group);
        }

        // The night preference is read and written back unchanged, and the matching style is
        // applied to the map.
        if (!PreferenceHandler.getIsNight(this)) {
            style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
            swStyle.setImageResource(R.drawable.ic_moon);
            PreferenceHandler.setIdNight(this, false);
            isLight = true;
        } else {
            style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
            swStyle.setImageResource(R.drawable.ic_sun);
            PreferenceHandler.setIdNight(this, true);
            isLight = false;

        }
        googleMap.setMapStyle(style);
        // Each tap flips between light and dark, stores the choice in the night preference and
        // applies the style.
        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLight) {
                    isLight = true;
                    style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.light);
                    PreferenceHandler.setIdNight(RoutingActivity.this, false);
                    swStyle.setImageResource(R.drawable.ic_moon);
                } else {
                    isLight = false;
                    style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.dark);
                    PreferenceHandler.setIdNight(RoutingActivity.this, true);
                    swStyle.setImageResource(R.drawable.ic_sun);
                }
                googleMap.setMapStyle(style);
            }
        });

        // Taps go to onMarkerClick.
        mGoogleMap.setOnMarkerClickListener(this);

        // Keeps myLocation current from the map's own location layer.
        mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                myLocation = location;
            }
        });

        // Copies the last location of each result into myLocation.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
            }
        };

        // Every camera move, by the user or the code, updates the zoom that later camera moves
        // reuse.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                zoomMapSetbyUser = cameraPosition.zoom;

            }
        });


    }


    @Override
    public void addFragment(boolean isReplace, Fragment currentFragment, Bundle bundle,
                            boolean addToBackStack, int viewId, String tag) {
        super.addFragment(isReplace, currentFragment, bundle, addToBackStack, viewId, tag);
    }

    /**
     * Keeps myLocation current from the platform location service.
     */
    @Override
    public void onLocationChanged(Location location) {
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
     * Returning true consumes the tap, so the map neither opens the info window nor centres on the
     * marker.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        findIdDevice(marker);
        return true;
    }

    /**
     * Finds the device behind a tapped marker by comparing positions in text form with every
     * marker in markersMap. Nothing happens while the bottom list is empty.
     */
    private void findIdDevice(Marker marker) {
        if (deviceInfoList.size() > 0) {
            int idDevice = 0;
            for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {
                // When two markers share a position, the one iterated last wins. When none
                // matches, the id stays 0.
                if (marker.getPosition().toString().equals(entry.getValue().getPosition().toString())) {
                    idDevice = entry.getKey();
                }
            }
            findDeviceOnMap(idDevice, "marker");
        }
    }

    /**
     * Finds the row for id, runs the marker-only remote dialog for model "2" devices, and moves
     * that row to the top of the bottom list.
     */
    private void findDeviceOnMap(int id, String from) {
        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (deviceInfoList.get(i).getDeviceId() == id) {
                // Remote control is offered only after a marker tap, and only while the device's
                // connect flag is 1; otherwise a not-connected toast appears.
                if (from.equals("marker") && deviceInfoList.get(i).getDeviceModel().equals("2")) {
                    if (deviceInfoList.get(i).getConnect() == 1) {
                        DialogHelper.showRemoteDialog(getSupportFragmentManager(), RoutingActivity.this, deviceInfoList.get(i).getDeviceInformation());
                    } else {
                        Toaster.toast(RoutingActivity.this, getString(R.string.connected_server));
                    }
                }
                int position = 0;
                // A row already at index 0 is left in place and does not change deviceIdForCamera.
                // For example, rows [A, B, C] with C tapped swap to [C, B, A], and C becomes the
                // camera target.
                if (i != position) {
                    position = deviceInfoList.indexOf(deviceInfoList.get(i));
                    deviceIdForCamera = deviceInfoList.get(i).getDeviceId();
                    Collections.swap(deviceInfoList, position, 0);
                    setDeviceInfoRecyclerViewAdapter(deviceInfoList, " on marker click");
                }
            }
        }
    }

    /**
     * Builds a new adapter over the rows and refreshes countDevices and listSize from it.
     */
    private void setDeviceInfoRecyclerViewAdapter(List<DeviceInfo> deviceInfoList, String from) {
        deviceInfoRecyclerViewaAdapter = new DeviceInfoRecyclerViewaAdapter(RoutingActivity.this, deviceInfoList);
        // Example: three rows give countDevices 3, so createLine stops following every point until
        // a device is chosen.
        countDevices = listSize = deviceInfoRecyclerViewaAdapter.getItemCount();


        LinearLayoutManager llm = new LinearLayoutManager(RoutingActivity.this) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
            }
        };
        // mLayoutManager only marks the first call; the recycler receives llm, and the setup runs
        // once.
        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(llm);
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.stopScroll();
            recyclerView.stopScroll();
            recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        }

        // The new adapter replaces the old one; scroll position is not kept across calls.
        recyclerView.setAdapter(deviceInfoRecyclerViewaAdapter);

    }

    /**
     * Pushes changed rows into the existing adapter. It expects setDeviceInfoRecyclerViewAdapter
     * to have created the adapter already.
     */
    private void setUpdateRecyclerView(List<DeviceInfo> deviceInfoList) {
        deviceInfoRecyclerViewaAdapter.setDeviceInfoList(deviceInfoList);
        countDevices = listSize = deviceInfoRecyclerViewaAdapter.getItemCount();
        recyclerView.setAdapter(deviceInfoRecyclerViewaAdapter);
        deviceInfoRecyclerViewaAdapter.notifyDataSetChanged();
    }

    /**
     * A tap on a bottom-list row: the camera moves to that device's marker at the current zoom,
     * createLine keeps following it, and its row moves to the top.
     */
    @Override
    public void getDeviceId(int deviceId) {
        for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {
            if (entry.getKey().equals(deviceId)) {
                deviceIdForCamera = deviceId;
                cameraOption = CameraUpdateFactory.newLatLngZoom(new LatLng(entry.getValue().getPosition().latitude, entry.getValue().getPosition().longitude), zoomMapSetbyUser);
                mGoogleMap.moveCamera(cameraOption);
                findDeviceOnMap(deviceId, "recycler");
            }
        }
    }

    /**
     * Each press centres the next device, walking backwards through the bottom rows and wrapping
     * around. With no rows, a toast says no device is selected.
     */
    private void showLocationDevices() {
        int id = 0;
        // The cursor is first clamped to the row count. For example, with 3 rows and a cursor of
        // 3, the presses pick indexes 2, 1, 0, then wrap back to 2.
        if(countDevicesLocation > deviceInfoList.size()){
            countDevicesLocation = deviceInfoList.size();
        }
        if (listSize > 0) {
            if (--countDevicesLocation < 0){
                countDevicesLocation = deviceInfoList.size() - 1;
            }
            if (countDevicesLocation >= 0) {
                id = deviceInfoList.get(countDevicesLocation).getDeviceId();
                // When the pick repeats the last shown device, the cursor jumps to the last row.
                // With one row the same device is shown again.
                if (pastId == id) {
                    countDevicesLocation = deviceInfoList.size() - 1;
                    id = deviceInfoList.get(countDevicesLocation).getDeviceId();
                }
                findDeviceOnMap(id, "showLocationDevices");
                // findDeviceOnMap above may have swapped the chosen row to index 0, so the cursor
                // walks a reordered list.
                for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {
                    if (entry.getKey().equals(id)) {
                        cameraOption = CameraUpdateFactory.newLatLngZoom(new LatLng(entry.getValue().getPosition().latitude, entry.getValue().getPosition().longitude), zoomMapSetbyUser);

                        mGoogleMap.moveCamera(cameraOption);
                    }
                }
                pastId = id;
            }
        } else {
            Toaster.toast(RoutingActivity.this, getString(R.string.no_device_selected));
        }
    }

    /**
     * Called by the drawer adapter when a device is unchecked; its rows are removed and the
     * adapter is rebuilt.
     */
    @Override
    public void uncheck(int pkId) {

        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (deviceInfoList.get(i).getDeviceId() == pkId) {
                deviceInfoList.remove(i);
            }
        }
        setDeviceInfoRecyclerViewAdapter(deviceInfoList, " uncheck");

    }

    /**
     * Updates marker icons to match each synced device's type and connection flag. Devices without
     * a marker are skipped, and no markers are added.
     */
    private void markersSync(List<DeviceType> deviceList) {
        if (mGoogleMap != null) {
            try {
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getIsConnected() == 1) {
                        switch (deviceList.get(i).getType()) {
                            case "car":
                                image = R.mipmap.car;
                                break;
                            case "bus":
                                image = R.mipmap.bus;
                                break;
                            case "motor":
                                image = R.mipmap.motor;
                                break;
                            case "taxi":
                                image = R.mipmap.taxi;
                                break;
                            case "truck":
                                image = R.mipmap.truck;
                                break;
                            case "other":
                                image = R.mipmap.other;
                                break;
                        }
                    } else {
                        switch (deviceList.get(i).getType()) {
                            case "car":
                                image = R.mipmap.car_offline;
                                break;
                            case "bus":
                                image = R.mipmap.bus_offline;
                                break;
                            case "motor":
                                image = R.mipmap.motor_offline;
                                break;
                            case "taxi":
                                image = R.mipmap.taxi_offline;
                                break;
                            case "truck":
                                image = R.mipmap.truck_offline;
                                break;
                            case "other":
                                image = R.mipmap.other_offline;
                                break;
                        }
                    }
                    // Only the icon changes; the marker keeps its position and title.
                    if (markersMap.containsKey(deviceList.get(i).getId())) {
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(image);
                        Marker selectedMarker = markersMap.get(deviceList.get(i).getId());
                        if (selectedMarker != null) {
                            selectedMarker.setIcon(icon);
                            markersMap.put(deviceList.get(i).getId(), selectedMarker);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                checkGooglePlayService();

            } catch (SecurityException ignored) {
                ignored.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the device-sync Timer thread. It creates a DeviceSync for the user and, when that
     * reports back, refreshes marker icons from its device list. Any exception, for example from
     * an empty user table, is printed and ends this tick.
     */
    private void devicesSync() {
        try {
            if (idUser == null || idUser <= 0) {
                this.idUser = UserInfoModel.getAll(App.getAppContext()).get(0).getPkId();
            }
            // A new DeviceSync is built on every tick.
            final DeviceSync deviceSync = new DeviceSync(RoutingActivity.this, idUser);
            deviceSync.sync();
            deviceSync.setOnSyncListener(new DeviceSync.onSyncListener() {
                @Override
                public void onSync() {
                    try {
                        markersSync(deviceSync.getDeviceList());
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts periodic device sync, unless tim_deviceSync shows it is already running; stop()
     * clears it.
     */
    public void startDevicesSync() {
        if (tim_deviceSync != null) {
            return;
        }
        timTask_deviceSync = new TimerTask() {
            @Override
            public void run() {
                devicesSync();
            }
        };

        tim_deviceSync = new Timer();
        // A fixed rate keeps the 5 s spacing even when a tick runs late.
        tim_deviceSync.scheduleAtFixedRate((timTask_deviceSync), SYNC_DEVICES_DELAY, SYNC_DEVICES_PERIOD);
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
