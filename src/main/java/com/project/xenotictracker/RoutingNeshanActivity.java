/*
 * Shows the selected tracked devices as markers on a Neshan map, polls their newest positions
 * every five seconds to draw a coloured route line per device, and keeps a bottom list and a side
 * drawer of devices in step with the map. onCreate wires the buttons, and onStart builds the map
 * through initLayoutReferences and initMap. initMap then posts start (position polling) and
 * startDevicesSync (icon refresh) on a delay. Selection changes arrive as sticky SendRoutingEvent
 * objects in getDevice, which edits jsonData, the JSON list of device ids and last location ids
 * sent with each poll, and restarts the timers. markersMap, linesHashMap, polylineHashMap,
 * locationIdMap and mapColor share one device id as key: getPkId for stored devices and
 * getDeviceId in poll replies. onPause stops location updates and both timers, and onStop drops
 * pending delayed posts.
 */
package com.project.xenotictracker;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.carto.core.ScreenBounds;
import com.carto.core.ScreenPos;
import com.carto.styles.LineStyleBuilder;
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

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.neshan.common.model.LatLng;
import org.neshan.common.model.LatLngBounds;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;
import org.neshan.mapsdk.model.Polyline;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Map marker taps come in through OnMarkerClicked, drawer unchecks through uncheck, bottom list
 * taps through getDeviceId, and platform location updates through onLocationChanged; these edit
 * deviceInfoList, move the camera or store myLocation.
 */
public class RoutingNeshanActivity extends BaseActivity implements MapView.OnMarkerClickListener,DrawerRoutingAdapter.OnCheckedListener, DeviceInfoRecyclerViewaAdapter.OnclickListener, LocationListener {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Request code handed to the location-settings resolution dialog started in
     * startLocationUpdates.
     */
    final int REQUEST_CODE = 123;
    private boolean isSatellite = false;
    private boolean isFromSplash = false;
    private LocationCallback locationCallback;
    private String lastUpdateTime;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private SettingsClient settingsClient;
    /**
     * Both intervals are 1000 ms, so the fused provider is asked for a high-accuracy position
     * about once a second while location updates are running.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    /**
     * True until the first non-empty poll reply. That reply only repositions markers and rebuilds
     * jsonData, and later replies go to createLine. The value is kept across recreation through
     * onSaveInstanceState.
     */
    private boolean IsFirstTime = true;
    private DrawerRoutingAdapter drawerAdapter;
    private TextView toolbar_main_title, close, iconSearch;
    private RecyclerView drawerList;
    private DrawerLayout drawerLayout;
    private EditText search;
    /**
     * Scratch fields refilled for each DeviceInfo built in initMap and getDevice; their values are
     * read only right after being set.
     */
    private String _deviceName, _acc, _dateUpdate, _timeOffline, _gps;
    private int _speed, _deviceId;
    private RecyclerView recyclerView;
    private DeviceInfoRecyclerViewaAdapter deviceInfoRecyclerViewaAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Parcelable recyclerViewState;
    private List<DeviceInfo> deviceInfoList;
    private FloatingActionMenu fab_menu;
    private RelativeLayout downloadDialog;
    private MapView mapView;
    private Marker marker;
    private FloatingActionButton swStyle, changeType, btn_location_device, btn_location_me, btn_zoom_in, btn_zoom_out, btn_traffic;
    private TextView description;
    private ProgressBar progressDownload;
    private Location myLocation;
    private LocationCallback mLocationCallback;
    /**
     * Static, so the value outlives this activity instance and is seen by a later one. It mirrors
     * the bottom list item count and, in createLine, decides whether the camera follows polled
     * points when no device was picked.
     */
    private static int countDevices;
    /**
     * Static cursor into deviceInfoList for the locate-devices button. showLocationDevices lowers
     * it by one per press, and getDevice raises or lowers it by one as devices are added or
     * removed.
     */
    private static int countDevicesLocation;
    /**
     * Item count of the bottom list adapter, passed to sliderPanel.slide and checked by
     * showLocationDevices before it cycles.
     */
    private int listSize;
    private ImageView menu;
    private String appExtension = ".apk";
    private String sdCardPath = "/Android/data/com.project.xenotictracker/update/";
    private String mCurrentPhotoPath = "";
    /**
     * Device the camera follows in createLine. A value of 0 means none was picked, and the follow
     * then depends on countDevices.
     */
    private int deviceIdForCamera = 0;
    private String appUrlDownload;
    private int test = 0;
    /**
     * Device id centred by the previous locate press, so the next press can skip past it.
     */
    private int pastId = 0;
    private Integer idUser = 0;
    /**
     * Starts at 16 and is overwritten whenever the camera goes idle, so recentring from buttons,
     * list taps and createLine keeps the user's zoom.
     */
    private float zoomMapSetbyUser = 16f;
    private LinearLayout linear_scroll;
    private ImageButton btn_arrow;
    private SliderPanel sliderPanel;
    private Animation slideLeft;
    private Animation slideRight;
    private long fileSize = -1;
    /**
     * Latest position request. getDevice cancels it before rewriting jsonData, and a cancelled
     * call reports to the empty onFailure, so a reply not yet delivered for the old selection is
     * dropped.
     */
    private Call<String> callGetPositions;
    private Gson gson = new Gson();
    /**
     * Parsed list from the most recent 200 poll reply, read by the timer for updateBottomSheet; it
     * stays null until such a reply arrives.
     */
    private List<GetLocationResponse> fromJsonUpdate;
    /**
     * Devices selected for display, filled from storage in onCreate or from the "main" event and
     * drawn by initMap from onStart.
     */
    private List<DeviceInformation> itemsShow = new ArrayList<>();
    /**
     * Devices from DeviceInformation.getAll, given to the drawer adapter as its full list next to
     * the selected ones.
     */
    private List<DeviceInformation> allDEviceItem = new ArrayList<>();
    private List<DeviceInformation> initselectDevice = new ArrayList<>();
    /**
     * Markers added by initMap, in creation order; their coordinates give the bounding box that
     * frames several devices.
     */
    private List<Marker> listMarkers = new ArrayList<>();
    private List<DeviceInformation> onlineDevice = new ArrayList<>();
    /**
     * Holds the same Marker objects that initMap puts into markersMap; the "remove" branch of
     * getDevice uses it to take markers off the map and add them back.
     */
    private HashMap<Integer, Marker> markerOptionMap = new HashMap<>();
    private String appLink;
    /**
     * JSON array of LocationDevices, one device id and last location id per device, sent with each
     * poll. It starts empty; the "drawer" and "remove" events edit it, and the first poll reply
     * and createLine rebuild it from the reply.
     */
    private String jsonData;
    /**
     * Icon resource chosen per device in initMap and markersSync. A device type outside the six
     * cases keeps whatever icon the previous device used.
     */
    private int image;
    int style;
    /**
     * True while the day style 1 is set; it decides which style the sun/moon button switches to
     * next.
     */
    private boolean isLight;
    private TimerTask timTask_deviceSync;
    private Timer tim_deviceSync;
    private UserInfoModel user;
    private String version;
    /**
     * Line style and point list per device. They are kept so that lines can be rebuilt when
     * another device's line is removed.
     */
    private HashMap<Integer, PolyLineOptionsNeshan> polylineHashMap = new HashMap<>();
    /**
     * Last location id known per device; createLine and the first reply write these ids back into
     * jsonData.
     */
    private HashMap<Integer, Integer> locationIdMap = new HashMap<>();
    /**
     * Polyline currently on the map per device; the old one is removed before a new one is added.
     */
    private HashMap<Integer, Polyline> linesHashMap = new HashMap<>();
    private HashMap<Integer, Marker> markersMap = new HashMap<>();
    /**
     * Colour string per device, read by createLine when the device gets its first line.
     */
    private HashMap<Integer, String> mapColor = new HashMap<>();
    /**
     * Created with the activity, so it posts to the main thread; onStop clears its pending start
     * and sync posts.
     */
    private Handler handler = new Handler();
    /**
     * Position poll timer. While it is non-null, start returns at once.
     */
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal and full screen are requested before setContentView, which Android
        // requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        deviceInfoList = new ArrayList<>();
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_user_location);
        toolbar_main_title = findViewById(R.id.toolbar_main_title);
        // With English as the UI language the title gets the Aleo font; other languages keep the
        // layout font.
        if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
            Typeface typeAleoRegular = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            toolbar_main_title.setTypeface(typeAleoRegular);
        }
        iconSearch = findViewById(R.id.iconSearch);
        close = findViewById(R.id.toolbar_main_close_icon);
        menu = findViewById(R.id.toolbar_main_right_icon);
        drawerList = findViewById(R.id.list);
        drawerLayout = findViewById(R.id.drawer_layout);
        search = findViewById(R.id.search);
        fab_menu = findViewById(R.id.fab_menu);
        swStyle = findViewById(R.id.btn_swStyle);
        changeType = findViewById(R.id.btn_changeType);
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
        // A pending notification opens NotificationDetailNeshan on top. The flag set here makes
        // the branch below also load the selected devices from storage.
        if (PreferenceHandler.getOpenNotification(this)) {
            PreferenceHandler.setIsFromNotification(this, true);
            Intent intent = new Intent(this, NotificationDetailNeshan.class);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("id", PreferenceHandler.getIdAlarmNotification(this));
            startActivity(intent);
        }
        // Restores whether the first poll reply was handled, so a recreated activity sends its
        // next reply straight to createLine.
        if (savedInstanceState != null) {
            IsFirstTime = savedInstanceState.getBoolean("IsFirstTime");
        }
        // The first stored user supplies the id for the update check. user stays null when getAll
        // returns null, and updateDialog then sends nothing.
        if (UserInfoModel.getAll(this) != null) {
            user = UserInfoModel.getAll(this).get(0);
        }
        allDEviceItem = DeviceInformation.getAll(this);
        if (getIntent() != null) {
            isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);
            // Coming from the splash screen or a notification, the selection is read from storage
            // here rather than from a "main" event. Colours and online state are then recorded for
            // each selected device.
            if (isFromSplash || PreferenceHandler.getIsFromNotification(this)) {
                PreferenceHandler.setIsFromNotification(this, false);
                // itemsShow is still empty at this point, so the cursor starts at 0.
                countDevicesLocation = itemsShow.size();
                itemsShow.addAll(DeviceInformation.getAllSelectedDevice(this));
                initDrawer(itemsShow, "main");
                for (DeviceInformation deviceInformation : itemsShow) {
                    mapColor.put(deviceInformation.getPkId(), deviceInformation.getColor());
                    if (deviceInformation.getIsConnected() == 1) {
                        onlineDevice.add(deviceInformation);
                    }
                }
            }
        }
        // Registering delivers a pending sticky SendRoutingEvent to getDevice. The check avoids
        // the exception EventBus throws on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        close.setOnClickListener(v -> AnimationHelper.clickAnimation(close, this::onBackPressed));
        // Colours are taken for all stored devices, not just the selected ones, so a device added
        // later from the drawer already has a line colour.
        List<DeviceInformation> deviceInformationList = DeviceInformation.getAll(this);
        for (DeviceInformation deviceInformation : deviceInformationList) {
            mapColor.put(deviceInformation.getPkId(), deviceInformation.getColor());
        }
        // Style 4 is used while isSatellite is set and style 1 otherwise. While it is set, the
        // day/night button below does nothing.
        changeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSatellite) {
                    mapView.setMapStyle(4);
                    changeType.setImageResource(R.drawable.ic_layer_group_fill);
                    isSatellite = true;
                } else {
                    mapView.setMapStyle(1);
                    changeType.setImageResource(R.drawable.ic_layer_group);
                    isSatellite = false;
                }
            }
        });
        // Flips between styles 1 and 2, swaps the icon and stores the choice with setIdNight. It
        // has no effect while the satellite style is on.
        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSatellite) {
                    if (!isLight) {
                        style = 1;
                        swStyle.setImageResource(R.drawable.ic_moon);
                        PreferenceHandler.setIdNight(RoutingNeshanActivity.this, false);
                        isLight = true;
                    } else {
                        style = 2;
                        swStyle.setImageResource(R.drawable.ic_sun);
                        PreferenceHandler.setIdNight(RoutingNeshanActivity.this, true);
                        isLight = false;
                    }
                    mapView.setMapStyle(style);
                }
            }
        });
        slideRight = AnimationUtils.loadAnimation(this,
                R.anim.right_from_left);
        slideLeft = AnimationUtils.loadAnimation(this,
                R.anim.left_from_right);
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
        btn_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapView.isTrafficEnabled()) {
                    mapView.setTrafficEnabled(false);
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light);
                } else {
                    mapView.setTrafficEnabled(true);
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light_fill2);
                }
            }
        });
        // After each slide the arrow is re-enabled 500 ms later. The click handler disables it
        // first, so taps made during a slide are ignored.
        sliderPanel = new SliderPanel(linear_scroll, btn_arrow);
        sliderPanel.setOnSlidePanelListener(new SliderPanel.SlidePanelListener() {
            @Override
            public void slideUp() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_arrow.setEnabled(true);
                    }
                }, 500);
            }

            @Override
            public void slideDown() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_arrow.setEnabled(true);
                    }
                }, 500);
            }
        });
        btn_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_arrow.setEnabled(false);
                RoutingNeshanActivity.this.sliderPanel.slide(listSize);
            }
        });
        btn_arrow.setClickable(true);
        btn_location_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDevices();
            }
        });
        btn_location_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres at zoom 18 on the newest position from the location callbacks; before
                // the first one arrives the camera does not move.
                GeneralHelper.isLocation(RoutingNeshanActivity.this);
                if (myLocation != null) {
                    LatLng userLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    mapView.moveCamera(userLocation, 0);
                    mapView.setZoom(18f, 0);
                }
            }
        });

        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one zoom level from the current one.
                mapView.setZoom(mapView.getZoom() + 1, 0);
            }
        });

        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 mapView.setZoom(mapView.getZoom() - 1, 0);
            }
        });
        // onResume calls this too, so a fresh launch sends the update check twice.
        updateDialog();
    }

    /**
     * Cycles the camera backwards through deviceInfoList, one device per press. With three devices
     * and the cursor at 3, presses pick indexes 2, 1 and 0 and then wrap to 2. findDeviceOnMap
     * moves each picked device to index 0, so the index walks a list whose order keeps changing. A
     * pick equal to pastId jumps to the last index instead.
     */
    private void showLocationDevices() {
        // Clamps the cursor after devices were taken out of the list.
        if (countDevicesLocation > deviceInfoList.size()) {
            countDevicesLocation = deviceInfoList.size();
        }
        if (listSize > 0) {
            countDevicesLocation--;
            if (countDevicesLocation < 0) {
                countDevicesLocation = deviceInfoList.size() - 1;
            }
            // False only when the list is empty, where wrapping gives -1.
            if (countDevicesLocation >= 0) {
                int id = deviceInfoList.get(countDevicesLocation).getDeviceId();
                if (pastId == id) {
                    countDevicesLocation = deviceInfoList.size() - 1;
                    id = deviceInfoList.get(countDevicesLocation).getDeviceId();
                }
                findDeviceOnMap(id, "showLocationDevices");
                // Centres on the marker stored for that id at the user's last zoom; without a
                // marker for it the camera stays where it is.
                for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {
                    if (entry.getKey().equals(id)) {
                        mapView.moveCamera(new LatLng(entry.getValue().getLatLng().getLatitude(), entry.getValue().getLatLng().getLongitude()), 0);
                        mapView.setZoom(zoomMapSetbyUser, 0);
                    }
                }
                pastId = id;
            }
        } else {
            Toaster.toast(this, getString(R.string.no_device_selected));
        }
    }

    /**
     * Looks up a device in the bottom list by id. For a marker tap on a device whose model is "2",
     * it first opens the remote dialog if getConnect is 1 and otherwise shows a not-connected
     * toast. An id with no match changes nothing.
     */
    private void findDeviceOnMap(int id, String from) {
        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (deviceInfoList.get(i).getDeviceId() == id) {
                if (from.equals("marker") && deviceInfoList.get(i).getDeviceModel().equals("2")) {
                    if (deviceInfoList.get(i).getConnect() == 1) {
                        DialogHelper.showRemoteDialog(getSupportFragmentManager(), this, deviceInfoList.get(i).getDeviceInformation());
                    } else {
                        Toaster.toast(this, getString(R.string.connected_server));
                    }
                }
                // The entry at index 0 needs no move. For any other, the two entries swap places,
                // deviceIdForCamera is set so createLine follows this device, and a new adapter is
                // built.
                if (i != 0) {
                    // Move the selected device to the top of the bottom list
                    DeviceInfo item = deviceInfoList.get(i);
                    int secondPosition = deviceInfoList.indexOf(item);
                    deviceIdForCamera = deviceInfoList.get(i).getDeviceId();
                    Collections.swap(deviceInfoList, 0, secondPosition);
                    setDeviceInfoRecyclerViewAdapter(deviceInfoList, " on marker click");
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("IsFirstTime", IsFirstTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the drawer list from the stored devices and the selected ones, and binds the menu
     * icon and the search box. It runs from onCreate and from the "main" event, so it can run
     * twice. Each call adds another search watcher, and each watcher filters whichever adapter
     * drawerAdapter holds when the text changes.
     */
    private void initDrawer(List<DeviceInformation> items, String from) {
        drawerList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        drawerList.setLayoutManager(manager);
        drawerList.setItemAnimator(new DefaultItemAnimator());
        drawerAdapter = new DrawerRoutingAdapter((ArrayList) allDEviceItem, this, items);
        drawerList.setAdapter(drawerAdapter);
        menu.setOnClickListener(view -> AnimationHelper.clickAnimation(menu, () -> {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                // An open floating menu is closed first and the drawer opens 500 ms later. In both
                // paths an open bottom panel is slid shut.
                if (fab_menu.isOpened()) {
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
            }
        }));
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

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the background re-runs initMap. Existing markers
        // are kept, and the timers stopped in onPause are posted again.
        initLayoutReferences();
        // startLocationUpdates in onResume uses the clients and request built here. onStart comes
        // before onResume, so they exist by then.
        initLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocationUpdates();
        updateDialog();
    }

    public void start() {
        // Returns early while a poll timer exists, so the several callers cannot stack timers;
        // updateTableDevice clears the field.
        if (timer != null) {
            return;
        }
        // Runs on the Timer's own thread, not the main thread, so updateBottomSheet is posted to
        // the main thread. It reads fromJsonUpdate, which holds the list from the last completed
        // response, not from the call enqueued just before it, because enqueue returns before any
        // reply arrives.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                getLocation(jsonData);
                runOnUiThread(() -> updateBottomSheet(fromJsonUpdate));
            }
        };
        timer = new Timer();
        // First poll 5 s after start, then every 5 s. At a fixed rate, runs delayed by a busy
        // timer thread are made up back to back.
        timer.scheduleAtFixedRate(timerTask, 5 * 1000L, 5 * 1000L);

    }

    /**
     * Sends jsonData and handles the reply on the main thread, where Retrofit delivers callbacks
     * on Android. A 200 reply is parsed twice into two separate lists: items drives the map here,
     * and fromJsonUpdate is kept for the bottom sheet.
     */
    private void getLocation(String json) {
        callGetPositions = ServiceHelper.getInstance().getLocationDevice(json);
        callGetPositions.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        java.lang.reflect.Type type = new TypeToken<List<GetLocationResponse>>() {
                        }.getType();
                        List<GetLocationResponse> items = gson.fromJson(response.body(), type);
                        fromJsonUpdate = gson.fromJson(response.body(), type);
                        // An empty list changes nothing, and IsFirstTime stays true for the next
                        // reply.
                        if (items.size() != 0) {
                            if (!IsFirstTime) {
                                createLine(items);
                            } else {
                                IsFirstTime = false;
                                // With an empty jsonData, the first reply only clears IsFirstTime.
                                if (!TextUtils.isEmpty(jsonData)) {
                                    LatLng userLocation = null;
                                    // The last entry of a device's location list is taken as its
                                    // current position, and its id as the last location id.
                                    for (GetLocationResponse data : items) {
                                        Marker marker = markersMap.get(data.getDeviceId());
                                        if (data.getLocation().size() != 0) {
                                            // Recorded even when the device has no marker, so the
                                            // id still reaches jsonData below.
                                            locationIdMap.put(data.getDeviceId(), data.getLocation().get(data.getLocation().size() - 1).getId());
                                        }
                                        if (marker != null && data.getLocation().size() != 0) {
                                            LatLng newPos = new LatLng(
                                                    Double.parseDouble(data.getLocation().get(data.getLocation().size() - 1).getLatitude()),
                                                    Double.parseDouble(data.getLocation().get(data.getLocation().size() - 1).getLongitude())
                                            );
                                            marker.setLatLng(newPos);
                                            markersMap.put(data.getDeviceId(), marker);
                                            userLocation = new LatLng(Double.parseDouble(data.getLocation().get(data.getLocation().size() - 1).getLatitude()),
                                                    Double.parseDouble(data.getLocation().get(data.getLocation().size() - 1).getLongitude()));
                                            DeviceInformation.updateLocationId(RoutingNeshanActivity.this, data.getLocation().get(data.getLocation().size() - 1).getId(),
                                                    data.getDeviceId(), data.getLocation().get(data.getLocation().size() - 1).getLatitude(), data.getLocation().get(data.getLocation().size() - 1).getLongitude()
                                            );
                                        }
                                    }
                                    List<LocationDevices> locationDevices = new ArrayList<>();
                                    for (Map.Entry<Integer, Integer> location : locationIdMap.entrySet()) {
                                        locationDevices.add(new LocationDevices(location.getKey(), location.getValue()));
                                    }
                                    if (locationDevices.size() != 0) {
                                        jsonData = gson.toJson(locationDevices);
                                    }
                                    // userLocation ends as the position of the last device in the
                                    // reply that had both a marker and locations. With no such
                                    // device, only the zoom changes.
                                    if (userLocation != null) {
                                        mapView.moveCamera(userLocation, 0);
                                    }
                                    mapView.setZoom(zoomMapSetbyUser, 0);
                                }
                            }
                        }
                    } else if (response.code() == 400) {
                        Utility.parseErrorToast(response, RoutingNeshanActivity.this);
                    } else {
                        Toaster.toast(RoutingNeshanActivity.this, ErrorHandler.retrunEror("", RoutingNeshanActivity.this));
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

    @Override
    protected void onPause() {
        super.onPause();
        // Both timers stop here. They are posted again by initMap from onStart, or started by a
        // "drawer" or "remove" event; onResume does not restart them.
        stopLocationUpdates();
        stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops initMap's delayed start and startDevicesSync posts that have not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    private void initLayoutReferences() {
        initViews();
        onMapReady();
    }

    /**
     * Not a map SDK callback: initLayoutReferences calls it right after the map view is found. It
     * draws the markers, then reapplies traffic, layer and day/night state and sets the listeners.
     */
    public void onMapReady() {
        initMap(itemsShow, "");
        if (mapView.isTrafficEnabled()) {
            btn_traffic.setImageResource(R.drawable.ic_traffic_light_fill2);
        } else {
            btn_traffic.setImageResource(R.drawable.ic_traffic_light);
        }
        if (isSatellite) {
            mapView.setMapStyle(4);
            changeType.setImageResource(R.drawable.ic_layer_group_fill);
        } else {
            mapView.setMapStyle(1);
            changeType.setImageResource(R.drawable.ic_layer_group);
        }
        // The stored night flag picks style 2 with a sun icon; otherwise style 1 with a moon icon
        // is used.
        if (!PreferenceHandler.getIsNight(this)) {
            style = 1;
            swStyle.setImageResource(R.drawable.ic_moon);
            PreferenceHandler.setIdNight(this, false);
            mapView.setMapStyle(style);
            isLight = true;
        } else {
            style = 2;
            swStyle.setImageResource(R.drawable.ic_sun);
            PreferenceHandler.setIdNight(this, true);
            mapView.setMapStyle(style);
            isLight = false;
        }
        mapView.setOnMarkerClickListener(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
            }
        };
        // Stores the zoom each time the camera stops, so later centring reuses it.
        mapView.setOnCameraIdleListener(new MapView.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                zoomMapSetbyUser = mapView.getZoom();
            }
        });
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.map);
    }

    /**
     * Adds a marker and a bottom list entry for each device not yet on the map, frames the camera,
     * then posts start after 400 ms and startDevicesSync after 10 s. A device already in
     * markersMap is skipped, so repeated calls from onStart and the "drawer" event add only new
     * devices.
     */
    private void initMap(List<DeviceInformation> items, String from) {
        if (mapView != null) {
            try {
                mapView.setMyLocationEnabled(true);
                mapView.getSettings().setMyLocationButtonEnabled(false);
                mapView.getSettings().setMapRotationEnabled(false);
                mapView.getSettings().setZoomControlsEnabled(false);
                if (isSatellite) {
                    isSatellite = true;
                    mapView.setMapStyle(4);
                    changeType.setImageResource(R.drawable.ic_layer_group_fill);
                } else {
                    isSatellite = false;
                    mapView.setMapStyle(1);
                    changeType.setImageResource(R.drawable.ic_layer_group);
                }
                for (DeviceInformation device : items) {
                    // Connected devices get the normal icon for their type, others the offline
                    // one.
                    if (device.getIsConnected() == 1) {
                        switch (device.getDeviceType()) {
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
                        switch (device.getDeviceType()) {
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
                    // The primary key is the marker key, and the new list entry gets the same id;
                    // speed is parsed as an integer.
                    if (!markersMap.containsKey(device.getPkId())) {
                        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
                        markStCr.setSize(30f);
                        markStCr.setBitmap(
                                BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), image)));
                        MarkerStyle markSt = markStCr.buildStyle();
                        marker = new Marker(new LatLng(Double.valueOf(device.getLat()), Double.valueOf(device.getLng())), markSt);
                        mapView.addMarker(marker);
                        listMarkers.add(marker);
                        markersMap.put(device.getPkId(), marker);
                        markerOptionMap.put(device.getPkId(), marker);
                        _deviceName = device.getDeviceName();
                        _speed = Integer.valueOf(device.getSpeed());
                        _acc = device.getAcc();
                        _gps = device.getGps();
                        _dateUpdate = device.getDateUpdate();
                        _timeOffline = device.getTimeOffline();
                        _deviceId = device.getPkId();
                        DeviceInfo anItem = new DeviceInfo(_deviceId, _deviceName, _acc, _dateUpdate, _timeOffline, _gps, _speed, device.getColor(), device.getDeviceModel(), device.getIsConnected(), device);
                        // A device that already has a list entry, for example one added by the
                        // "main" event, is not added twice.
                        boolean isAdd = true;
                        for (DeviceInfo item : deviceInfoList) {
                            if (item.getDeviceId() == device.getPkId()) {
                                isAdd = false;
                            }
                        }
                        if (isAdd) {
                            deviceInfoList.add(anItem);
                        }
                    }
                }
                setDeviceInfoRecyclerViewAdapter(deviceInfoList, " initMap ");
                // IsLoad is set once every device passed in has a list entry. With it set, the
                // "main" event leaves the existing entries alone unless a device was edited.
                if (deviceInfoList.size() == items.size()) {
                    PreferenceHandler.setIsLoad(this, true);
                }
                // One device: centre on it at zoom 12. Several: fit the box spanned by the markers
                // in listMarkers, which happens only when that list holds at least two.
                if (items.size() == 1) {
                    mapView.moveCamera(new LatLng(Double.valueOf(items.get(0).getLat()), Double.valueOf(items.get(0).getLng())), 0);
                    mapView.setZoom(12f, 0);
                } else {
                    // Fit the camera to the bounding box of all markers
                    double maxLat = -Double.MAX_VALUE;
                    double maxLng = -Double.MAX_VALUE;
                    double minLat = Double.MAX_VALUE;
                    double minLng = Double.MAX_VALUE;
                    double avgLat = 0;
                    double avgLong = 0;
                    for (Marker outlet : listMarkers) {
                        LatLng latLng = new LatLng(outlet.getLatLng().getLatitude(), outlet.getLatLng().getLongitude());
                        minLat = Math.min(latLng.getLatitude(), minLat);
                        minLng = Math.min(latLng.getLongitude(), minLng);

                        maxLat = Math.max(latLng.getLatitude(), maxLat);
                        maxLng = Math.max(latLng.getLongitude(), maxLng);

                        avgLat += outlet.getLatLng().getLatitude();
                        avgLong += outlet.getLatLng().getLongitude();
                    }
                    if (listMarkers.size() > 1) {
                        mapView.moveToCameraBounds(
                                new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng)),
                                new ScreenBounds(new ScreenPos(0, 0), new ScreenPos(mapView.getWidth(), mapView.getHeight())),
                                true, 0.5f);
                    }
                }
                // These posts are skipped when an exception is caught below, for example for a
                // coordinate or speed that is not a number. The timers then start only through
                // another call.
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
     * Builds the fused client, the settings client, a callback that stores the newest position and
     * its time, and a 1 s high-accuracy request wrapped in a settings request.
     */
    private void initLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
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
     * Checks that the device location settings meet the request. On success, updates are requested
     * on the calling thread's looper, the main one here. Listeners added with the activity are
     * removed when it stops.
     */
    private void startLocationUpdates() {
        settingsClient
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        fusedLocationClient.requestLocationUpdates(locationRequest,
                                locationCallback, Looper.myLooper());
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A RESOLUTION_REQUIRED status opens the system dialog to turn location on. Other
                // status codes leave updates off until the next onResume.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(RoutingNeshanActivity.this, REQUEST_CODE);
                        } catch (IntentSender.SendIntentException sie) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                }
            }
        });
    }

    public void stopLocationUpdates() {
        // Removes the fused callback; the completion result is not used.
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Bottom list tap: centres on that device's marker at the user's zoom, makes createLine follow
     * it and moves it to the top of the list. A device without a marker changes nothing.
     */
    @Override
    public void getDeviceId(int deviceId) {
        for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {
            if (entry.getKey().equals(deviceId)) {
                deviceIdForCamera = deviceId;
                mapView.moveCamera(new LatLng(entry.getValue().getLatLng().getLatitude(), entry.getValue().getLatLng().getLongitude()), 0);
                mapView.setZoom(zoomMapSetbyUser, 0);
                findDeviceOnMap(deviceId, "recycler");
            }
        }
    }

    /**
     * Drawer uncheck: removes the device from the bottom list and rebuilds the adapter. This
     * method leaves the map as it is.
     */
    @Override
    public void uncheck(int PKId) {
        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (deviceInfoList.get(i).getDeviceId() == PKId) {
                deviceInfoList.remove(i);
            }
        }
        setDeviceInfoRecyclerViewAdapter(deviceInfoList, " uncheck");
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        myLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    @Override
    protected void onDestroy() {
        // The finish() call below runs stop and unregisters from EventBus. System.gc is only a
        // request to the runtime.
        super.onDestroy();
        timer = null;
        timTask_deviceSync=null;
        System.gc();
        finish();
    }

    @Override
    public void finish() {
        stop();
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    /**
     * Cancels the poll and sync timers through updateTableDevice.
     */
    public void stop() {
        updateTableDevice();
    }

    /**
     * The width is converted from dp to pixels, and the colour is an ARGB int; stretch factor 0 is
     * passed to the line style.
     */
    private PolyLineOptionsNeshan createPolyline(Context mContext, ArrayList<LatLng> locationList, int width, int color) {
        LineStyleBuilder lineStCr = new LineStyleBuilder();
        lineStCr.setColor(new com.carto.graphics.Color(color));
        lineStCr.setWidth(dpToPx(mContext, width));
        lineStCr.setStretchFactor(0);
        return new PolyLineOptionsNeshan(lineStCr, locationList);
    }

    /**
     * Scales by the horizontal physical dpi over 160 (DENSITY_DEFAULT), not by the density bucket.
     * With xdpi 320, 6 dp gives Math.round(6 * 2.0) = 12 px.
     */
    private int dpToPx(Context context, int dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Handles each non-empty poll reply after the first. It redraws each device's line from the
     * reply's points and updates its marker, its list entry and the stored last location id. It
     * also rebuilds jsonData from the reply, so a selected device missing from the reply is left
     * out of the new jsonData.
     */
    private void createLine(List<GetLocationResponse> items) {
        List<LocationDevices> locationDevices = new ArrayList<>();
        for (GetLocationResponse item : items) {
            if (item.getLocation().size() != 0) {
                ArrayList<LatLng> list = new ArrayList<>();
                for (LastLocation location : item.getLocation()) {
                    // With a device picked, the camera steps to each of its points and ends on the
                    // last one. With none picked and at most one list entry, the points of every
                    // device in the reply move the camera, so it ends on the last device's last
                    // point.
                    if (deviceIdForCamera > 0) {
                        if (item.getDeviceId() == deviceIdForCamera) {
                            mapView.moveCamera(new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())), 0);
                            mapView.setZoom(zoomMapSetbyUser, 0);
                        }
                    } else if (countDevices <= 1) {
                        mapView.moveCamera(new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())), 0);
                        mapView.setZoom(zoomMapSetbyUser, 0);
                    }
                    list.add(new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())));
                    for (DeviceInfo deviceInfo : deviceInfoList) {
                        if (deviceInfo.getDeviceId() == item.getDeviceId()) {
                            // A device's list entry takes the values of each point in turn, so
                            // after the loop it shows the reply's last point.
                            deviceInfo.setSpeed(Integer.valueOf(location.getSpeed()));
                            deviceInfo.setTimeOffline(deviceInfo.getTimeOffline());
                            deviceInfo.setGps(location.getGpsInformation());
                            deviceInfo.setDeviceAcc(getString(R.string.off));
                            // The first two characters of course must be digits: "11" shows on,
                            // while "10" or "01" shows off. A shorter string or a non-digit
                            // throws, which getLocation catches, skipping the rest of the reply.
                            int relayNumber = Integer.valueOf(location.getCourse().substring(0, 1));
                            int digital = Integer.valueOf(location.getCourse().substring(1, 2));
                            if (relayNumber == 1 && digital == 1) {
                                deviceInfo.setDeviceAcc(getString(R.string.on));
                            }
                            deviceInfo.setDateUpdate(location.getCreatedAt());
                        }
                    }
                }
                if (list.size() != 0) {
                    PolyLineOptionsNeshan options;
                    if (!polylineHashMap.containsKey(item.getDeviceId())) {
                        // The alpha byte CC (204 of 255, about 80% opacity) is prefixed to the
                        // stored colour's last six digits, so "FF0000" or "ffff0000" becomes
                        // "#CCFF0000". A device with no entry in mapColor throws, and the catch in
                        // getLocation ends this response's processing.
                        String color = mapColor.get(item.getDeviceId());
                        options = createPolyline(this, list, 6, android.graphics.Color.parseColor("#CC" + color.substring(color.length() - 6)));
                    } else {
                        // The stored options keep the line's colour and are given this reply's
                        // points.
                        options = polylineHashMap.get(item.getDeviceId());
                        options.setPoints(list);
                    }
                    polylineHashMap.put(item.getDeviceId(), options);
                    Polyline polyline = linesHashMap.get(item.getDeviceId());
                    // The old line is removed before the new one is added, so a device has one
                    // line on the map at a time.
                    if (polyline != null) {
                        mapView.removePolyline(polyline);
                    }
                    // A new Polyline is built from the stored points and a freshly built style.
                    polyline = new Polyline(options.getPoints(), options.getLineStyleBuilder().buildStyle());
                    mapView.addPolyline(polyline);
                    linesHashMap.put(item.getDeviceId(), polyline);
                    locationDevices.add(new LocationDevices(item.getDeviceId(),
                            item.getLocation().get(item.getLocation().size() - 1).getId()));
                }
            } else {
                // A device with no new points keeps its previous last location id in jsonData, if
                // one is known.
                if (locationIdMap.containsKey(item.getDeviceId())) {
                    locationDevices.add(new LocationDevices(item.getDeviceId(), locationIdMap.get(item.getDeviceId())));
                }
            }
            // Rebuilt after each item, so after the loop it covers every processed device that
            // contributed an id.
            if (locationDevices.size() != 0) {
                jsonData = gson.toJson(locationDevices);
            } else {
                Log.e("createLine", "data list is null");
            }
            Marker marker = markersMap.get(item.getDeviceId());
            // The marker moves to the newest point, and that point's id is saved both in
            // locationIdMap and in storage.
            if (marker != null && item.getLocation().size() != 0) {
                LatLng newPos = new LatLng(
                        Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLatitude()),
                        Double.parseDouble(item.getLocation().get(item.getLocation().size() - 1).getLongitude())
                );
                marker.setLatLng(newPos);
                markersMap.put(item.getDeviceId(), marker);
                locationIdMap.put(item.getDeviceId(), item.getLocation().get(item.getLocation().size() - 1).getId());
                DeviceInformation.updateLocationId(this, item.getLocation().get(item.getLocation().size() - 1).getId(),
                        item.getDeviceId(), item.getLocation().get(item.getLocation().size() - 1).getLatitude(), item.getLocation().get(item.getLocation().size() - 1).getLongitude()
                );
            }
        }
        Log.e("createLine", "******************************************************* END **************************************");
        // Needs the adapter built by setDeviceInfoRecyclerViewAdapter. If none exists yet, the
        // null pointer is caught in getLocation.
        setUpdateRecyclerView(deviceInfoList);
        if (deviceInfoRecyclerViewaAdapter != null) {
            deviceInfoRecyclerViewaAdapter.setUpdate(deviceInfoList);
        }
        test++;
    }

    /**
     * Cancels the poll timer first and then the sync timer. A null field is skipped. Clearing timer
     * allows start to create a new poll timer.
     */
    private void updateTableDevice() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            if (timTask_deviceSync != null) {
                timTask_deviceSync.cancel();
            }
            if (tim_deviceSync != null) {
                tim_deviceSync.cancel();
            }
            timTask_deviceSync = null;
            tim_deviceSync = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the list is cleared, the panel is slid shut,
        // and MainActivity is started before finishing, which also stops the timers.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            deviceInfoList = new ArrayList<>();
            if (sliderPanel.isShowPanel()) {
                sliderPanel.slide(listSize);
            }
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds the .apk path from appLink and opens the package installer. From Android 7 (N) a
     * FileProvider content URI is used; older versions take a file URI.
     */
    private void installApp() {
        File file = createAppFile(String.format("%s%s", appLink, appExtension));
        Intent intent;
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            uri = FileProvider.getUriForFile(this, "com.project.xenotictracker.provider", file);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The flags start the installer in a new task, clear activities above it and let it read
        // the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        finish();
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; nothing is downloaded inside this
     * activity.
     */
    private void downloadUpdateApplication(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Returns the text after the last slash. When hasExtention is false, the part from the last
     * dot is also removed, so "a/b/app.apk" gives "app", and "app.apk" otherwise. With no dot and
     * hasExtention false, substring(0, -1) throws.
     */
    public String getFileName(String filePath, boolean hasExtention) {
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (!hasExtention){
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * Places the file under sdCardPath on external storage, named from the URL's base name and
     * extension. A file: URI string of it is recorded in mCurrentPhotoPath.
     */
    private File createAppFile(String url) {
        String fileName = getFileName(url,false);
        String fileExtension = getFileExtension(url);
        File f = null;
        File sdCard = Environment.getExternalStorageDirectory();
        f = new File(sdCard, (sdCardPath + fileName + "." + fileExtension));
        mCurrentPhotoPath = ("file:" + f.getAbsolutePath());
        return f;
    }

    /**
     * Returns the text after the last dot. With no dot the whole path comes back, since
     * lastIndexOf gives -1 and the substring starts at 0.
     */
    public String getFileExtension(String filePath) {
        return filePath.substring(filePath.lastIndexOf(".") + 1);
    }

    /**
     * Builds a new adapter over the given list and records its item count in both countDevices and
     * listSize.
     */
    private void setDeviceInfoRecyclerViewAdapter(List<DeviceInfo> deviceInfoList, String where) {
        deviceInfoRecyclerViewaAdapter = new DeviceInfoRecyclerViewaAdapter(this, deviceInfoList);
        countDevices = listSize = deviceInfoRecyclerViewaAdapter.getItemCount();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
            }
        };
        // mLayoutManager only marks that setup ran. The layout manager actually attached is the
        // anonymous one, and it is set on the first call only.
        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.stopScroll();
            recyclerView.stopScroll();
            recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        }
        // runOnUiThread runs the action at once on the main thread and posts it when called from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(deviceInfoRecyclerViewaAdapter);
            }
        });
    }

    /**
     * Feeds the list to the existing adapter and attaches it again. The adapter must already
     * exist.
     */
    private void setUpdateRecyclerView(List<DeviceInfo> deviceInfoList) {
        deviceInfoRecyclerViewaAdapter.setDeviceInfoList(deviceInfoList);
        countDevices = listSize = deviceInfoRecyclerViewaAdapter.getItemCount();
        recyclerView.setAdapter(deviceInfoRecyclerViewaAdapter);
    }

    /**
     * Runs on the sync timer's thread. The user id is read from the first stored user when not yet
     * known. The sync result goes to markersSync, and SQLite errors there are only logged.
     */
    private void devicesSync() {
        try {
            if (idUser == null || idUser <= 0) {
                idUser = UserInfoModel.getAll(App.getAppContext()).get(0).getPkId();
            }
            DeviceSync deviceSync = new DeviceSync(this, idUser);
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

    // Periodically syncs the device list and refreshes the marker icons
    public void startDevicesSync() {
        // Returns early while a sync timer exists. The first sync runs 15 s after the call and
        // then every 5 s; with initMap's 10 s post, that is about 25 s after the map is built.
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
        tim_deviceSync.scheduleAtFixedRate(timTask_deviceSync, 15 * 1000L, 5 * 1000L);
    }

    /**
     * Returns false and offers the Play services update dialog when the availability check does
     * not report SUCCESS.
     */
    private boolean checkGooglePlayService() {

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        }
        return true;
    }

    /**
     * The first button opens the Play services page in the store app, and a toast is shown when no
     * store app exists. The other buttons do nothing.
     */
    private void showUpdateGooglePlayServiceDialog() {
        DialogHelper.showDialog(getSupportFragmentManager(), R.string.update_play_services_title, R.string.update_play_services_desc, R.string.ok, R.string.cancel, false, false, new DialogButtonsClickListener() {
            @Override
            public void onFirstButtonClick() {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                } catch (ActivityNotFoundException e) {
                    Toaster.toast(RoutingNeshanActivity.this, R.string.no_market_installed, Toast.LENGTH_LONG);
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
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sticky subscriber on the main thread, so an event posted before this activity registered is
     * still delivered on registration. isFrom "main" sets up the initial selection, "drawer" adds
     * event.device, and "remove" takes it off the map. Other values only clear the sticky events.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDevice(SendRoutingEvent event) {
        if (event.isFrom.equals("main")) {
            // If itemsShow was already filled in onCreate from storage, it is kept and the event's
            // list is not added.
            if (itemsShow.size() <= 0) {
                itemsShow.addAll(event.deviceList);
            }
            initselectDevice.addAll(DeviceInformation.getAllSelectedDevice(this));
            // When the list was fully loaded before and no device was edited, the existing entries
            // stay. Otherwise the entries of the shown devices are dropped and rebuilt below with
            // speed 0.
            if (PreferenceHandler.getIsLoad(this) && !PreferenceHandler.getEditDevice(this)) {
            } else {
                for (DeviceInformation shown : itemsShow) {
                    for (int i = deviceInfoList.size() - 1; i >= 0; i--) {
                        // Walks backwards so that a removal does not skip the next entry.
                        if (deviceInfoList.get(i).getDeviceId() == shown.getPkId()) {
                            deviceInfoList.remove(i);
                        }
                    }
                }
            }
            // mapSelect drops duplicate ids, so each device writes one location id and one colour.
            Map<Integer, DeviceInformation> mapSelect = new HashMap<>();
            for (DeviceInformation item : itemsShow) {
                mapSelect.put(item.getPkId(), item);
                if (item.getIsConnected() == 1) {
                    onlineDevice.add(item);
                }
                if (PreferenceHandler.getIsLoad(this) && !PreferenceHandler.getEditDevice(this)) {
                } else {
                    _deviceName = item.getDeviceName();
                    _speed = 0;
                    _acc = item.getAcc();
                    _gps = item.getGps();
                    _dateUpdate = item.getDateUpdate();
                    _timeOffline = item.getTimeOffline();
                    _deviceId = item.getPkId();
                    DeviceInfo anItem = new DeviceInfo(_deviceId, _deviceName, _acc, _dateUpdate, _timeOffline, _gps, _speed, item.getColor(), item.getDeviceModel(), item.getIsConnected(), item);
                    deviceInfoList.add(anItem);
                }
            }
            for (Map.Entry<Integer, DeviceInformation> entry : mapSelect.entrySet()) {
                locationIdMap.put(entry.getValue().getPkId(), entry.getValue().getLocationId());
                mapColor.put(entry.getValue().getPkId(), entry.getValue().getColor());
            }
            PreferenceHandler.setEditDevice(this, false);
            // A new adapter is built only while IsLoad is unset; otherwise the adapter from
            // initMap stays.
            if (!PreferenceHandler.getIsLoad(this)) {
                setDeviceInfoRecyclerViewAdapter(deviceInfoList, " getDevice");
            }
            countDevicesLocation = event.deviceList.size();
            initDrawer(itemsShow, "isFrom");
        } else if (event.isFrom.equals("drawer")) {
            // Adding a device stops polling and cancels the pending call while jsonData is
            // rewritten. initMap then adds the marker and posts the timers again.
            countDevicesLocation++;
            List<LocationDevices> devices = new ArrayList<>();
            stop();
            if (callGetPositions != null) {
                callGetPositions.cancel();
            }
            if (!TextUtils.isEmpty(jsonData)) {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<List<LocationDevices>>() {
                }.getType();
                devices = gson.fromJson(jsonData, type);
            }
            // The new device is appended with its stored last location id; locationIdMap keeps an
            // id it already had.
            devices.add(new LocationDevices(event.device.getPkId(), event.device.getLocationId()));
            jsonData = gson.toJson(devices);
            for (LocationDevices locationDevices : devices) {
                if (!locationIdMap.containsKey(locationDevices.getDeviceId())) {
                    locationIdMap.put(locationDevices.getDeviceId(), locationDevices.getLastLocationId());
                }
            }
            initMap(event.deviceList, "drawer");
        } else if (event.isFrom.equals("remove")) {
            // Removing a device takes its id out of locationIdMap and jsonData, and its marker and
            // line off the map.
            countDevicesLocation--;
            stop();
            if (callGetPositions != null) {
                callGetPositions.cancel();
            }
            if (locationIdMap.containsKey(event.device.getPkId())) {
                locationIdMap.remove(event.device.getPkId());
            }
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<LocationDevices>>() {
            }.getType();
            List<LocationDevices> locationDevices = new ArrayList<>();
            if (!TextUtils.isEmpty(jsonData)) {
                locationDevices = gson.fromJson(jsonData, type);
            }
            // The device is appended, and then every entry with its id is collected and removed,
            // so jsonData ends up without it whether or not it was listed.
            locationDevices.add(new LocationDevices(event.device.getPkId(), event.device.getLocationId()));
            List<LocationDevices> devices = new ArrayList<>();
            for (LocationDevices location : locationDevices) {
                if (location.getDeviceId() == event.device.getPkId()) {
                    devices.add(location);
                }
            }
            locationDevices.removeAll(devices);
            jsonData = gson.toJson(locationDevices);
            if (markersMap.containsKey(event.device.getPkId())) {
                Marker marker = markersMap.get(event.device.getPkId());
                mapView.removeMarker(marker);
                markersMap.remove(event.device.getPkId());
            }
            // If the device had a line, the remaining lines are redrawn from polylineHashMap, and
            // the remaining markers are removed and added again at their current positions.
            if (linesHashMap.containsKey(event.device.getPkId())) {
                Polyline line = linesHashMap.get(event.device.getPkId());
                mapView.removePolyline(line);
                linesHashMap.remove(event.device.getPkId());
                polylineHashMap.remove(event.device.getPkId());
                markerOptionMap.remove(event.device.getPkId());
                for (Map.Entry<Integer, PolyLineOptionsNeshan> entry : polylineHashMap.entrySet()) {
                    Polyline oldLine = linesHashMap.get(entry.getKey());
                    if (oldLine != null) {
                        mapView.removePolyline(oldLine);
                    }
                    Polyline polyline = new Polyline(entry.getValue().getPoints(), entry.getValue().getLineStyleBuilder().buildStyle());
                    mapView.addPolyline(polyline);
                    linesHashMap.put(entry.getKey(), polyline);
                }
                for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {
                    Marker marker1 = markerOptionMap.get(entry.getKey());
                    marker1.setLatLng(new LatLng(entry.getValue().getLatLng().getLatitude(), entry.getValue().getLatLng().getLongitude()));
                    mapView.removeMarker(marker1);
                    mapView.addMarker(marker1);
                }
            }
            // Restarted directly rather than through initMap, so the first poll comes 5 s later
            // and the first sync 15 s later.
            start();
            startDevicesSync();
        }
        // Clears sticky events so that a later registration, such as after recreation, does not
        // replay this event.
        EventBus.getDefault().removeAllStickyEvents();
        SendRoutingEvent event1 = EventBus.getDefault().getStickyEvent(SendRoutingEvent.class);
        if (event1 != null) {
            EventBus.getDefault().removeStickyEvent(event1);
        }
    }

    /**
     * Refreshes marker icons from the sync result, online or offline per device type, for devices
     * that already have a marker under getId. Marker positions are not changed.
     */
    private void markersSync(List<DeviceType> list) {
        if (mapView != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIsConnected() == 1) {
                        switch (list.get(i).getType()) {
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
                        switch (list.get(i).getType()) {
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
                    if (markersMap.containsKey(list.get(i).getId())) {
                        Marker marker = markersMap.get(list.get(i).getId());
                        if (marker != null) {
                            MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
                            markStCr.setSize(30f);
                            markStCr.setBitmap(
                                    BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), image)));
                            MarkerStyle markSt = markStCr.buildStyle();
                            marker.setStyle(markSt);
                            markersMap.put(list.get(i).getId(), marker);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the tapped marker's device by comparing coordinate strings with each stored marker.
     * Two markers at the same spot resolve to whichever the map iterates last. With no match the
     * id stays 0, which findDeviceOnMap matches only if a list entry has id 0.
     */
    private void findIdDevice(Marker marker) {
        if (deviceInfoList.size() > 0) {
            int id = 0;
            for (Map.Entry<Integer, Marker> entry : markersMap.entrySet()) {
                if (marker.getLatLng().toString().equals(entry.getValue().getLatLng().toString())) {
                    id = entry.getKey();
                }
            }
            findDeviceOnMap(id, "marker");
        }
    }

    @Override
    public void OnMarkerClicked(Marker marker) {
        findIdDevice(marker);
    }

    /**
     * Delegates unchanged to BaseActivity.
     */
    @Override
    public void addFragment(boolean isSub, Fragment fragment, Bundle bdl, boolean transition, int layoutId, String tag) {
        super.addFragment(isSub, fragment, bdl, transition, layoutId, tag);
    }


    /**
     * Runs on the main thread from the poll timer with the latest parsed reply. Before the first
     * 200 reply the list is null and nothing changes. It sets on/off and speed for entries whose
     * device is in the reply.
     */
    private void updateBottomSheet(List<GetLocationResponse> list) {
        LastLocation item;
        Map<Integer, LastLocation> hashMap = new HashMap<>();
        int index = 0;
        String status;
        if (list != null) {
            // Keep only the latest location of each device
            for (GetLocationResponse info : list) {
                for (LastLocation location : info.getLocation()) {
                    hashMap.put(info.getDeviceId(), location);
                }
            }
            for (DeviceInfo data : deviceInfoList) {
                item = hashMap.get(data.getDeviceId());
                if (item != null) {
                    status = getResources().getString(R.string.off);
                    // Same rule as createLine: "11" at the start of course means on. There is no
                    // catch here, so a short or non-digit course throws out of this method.
                    if (Integer.parseInt(item.getCourse().substring(0, 1)) == 1 && Integer.parseInt(item.getCourse().substring(1, 2)) == 1) {
                        status = getResources().getString(R.string.on);
                    }
                    // index moves in step with the for-each loop, so this entry is data itself.
                    deviceInfoList.get(index).setDeviceAcc(status);
                    deviceInfoList.get(index).setSpeed(Integer.valueOf(item.getSpeed()));
                }
                index++;
            }
            // Already on the main thread, so runOnUiThread runs this at once.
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
     * Sends the app's version details and user id to the update service when a user is known. A
     * reply with status "100" shows the what's-new dialog, whose button opens the download URL.
     * Other replies and failures show nothing. The URL is kept in appUrlDownload for the
     * storage-permission paths below.
     */
    private void updateDialog() {
        String appVersion = "2.1.49";
        Integer appVersionCode = 100;
        String appFlavor = "Xenotic";
        if (user != null) {
            ServiceHelper.getInstance().update("android", appVersion, appVersionCode, user.getPkId(), true, appFlavor).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        Gson gson = new Gson();
                        UpdateModel model = gson.fromJson(response.body(), UpdateModel.class);
                        appUrlDownload = model.getUrl();
                        if (model.getStatus().compareTo("100") == 0) {
                            DialogOneButton dialogOneButton = new DialogOneButton() {
                                @Override
                                public void setOnSendText(String text) {
                                    downloadUpdateApplication(model.getUrl());
                                }

                                @Override
                                public void onClose() {
                                }
                            };
                            DialogHelper.updateDialog(getSupportFragmentManager(), model.getWhatsNew(), dialogOneButton, false);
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
     * Request code 10020 reads grantResults[0] and [1], so it expects two permissions in the
     * request. With both granted the download opens. Otherwise, on Android 11 (R) and later,
     * all-files access alone is enough, and older versions show a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10020: {
                if (grantResults.length > 0) {
                    boolean writeStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (writeStorage && readStorage) {
                        downloadUpdateApplication(appUrlDownload);
                    } else {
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
            break;
            // Request code 2296 goes straight to the all-files access check on Android 11 and
            // later.
            case 2296: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        downloadUpdateApplication(appUrlDownload);
                    }
                } else {
                    Toast.makeText(this, "برای بروزرسانی نیازبه دسترسی حافظه است", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2296:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        downloadUpdateApplication(appUrlDownload);
                    } else {
                        Toast.makeText(this, getString(R.string.allow_memory), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
