/*
 * Runs the main screen after login: a three-tab pager of the user's devices (all, online,
 * offline), a navigation drawer whose entries either load a fragment into the content frame or
 * start another activity, and toolbar buttons for notifications, adding a device and routing.
 * onCreate wires the views, handles payment-return and pending-notification intents, registers
 * three local broadcast receivers that rebuild the pager on a chosen tab, fetches devices and
 * starts the first-run guide chain. Each fetch replaces the stored DeviceInformation rows and
 * rebuilds the tabs, and onResume starts a 60-second timer that repeats the fetch while showGuide
 * is true. Child fragments report selection and navigation through EventBus events.
 */
package com.project.xenotictracker;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.project.xenotictracker.adapter.DrawerAdapter;
import com.project.xenotictracker.event.EventSetOffline;
import com.project.xenotictracker.event.ProfileEdit;
import com.project.xenotictracker.event.SendDate;
import com.project.xenotictracker.event.SendDeviceEvent;
import com.project.xenotictracker.event.SendGuideIcon;
import com.project.xenotictracker.event.SendRemoveDevice;
import com.project.xenotictracker.event.SendRoutingEvent;
import com.project.xenotictracker.event.SendSelectDevice;
import com.project.xenotictracker.event.SkipGuide;
import com.project.xenotictracker.fragment.AddDeviceFragment;
import com.project.xenotictracker.fragment.AddTicketFragment;
import com.project.xenotictracker.fragment.AllDeviceFragment;
import com.project.xenotictracker.fragment.ControlFragment;
import com.project.xenotictracker.fragment.EditProfileFragment;
import com.project.xenotictracker.fragment.FragmentBuyAccount;
import com.project.xenotictracker.fragment.FragmentContactUs;
import com.project.xenotictracker.fragment.FragmentManualRouting;
import com.project.xenotictracker.fragment.ListOfSafeZoneFragment;
import com.project.xenotictracker.fragment.ListOfTicket;
import com.project.xenotictracker.fragment.NotificationFragment;
import com.project.xenotictracker.fragment.OfflineFragment;
import com.project.xenotictracker.fragment.OnlineDeviceFragment;
import com.project.xenotictracker.fragment.RechargeFragment;
import com.project.xenotictracker.fragment.SelectLanguageFragment;
import com.project.xenotictracker.fragment.SettingFragment;
import com.project.xenotictracker.guide.GuideView;
import com.project.xenotictracker.helper.AnimationHelper;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.model.AllSelectedDevice;
import com.project.xenotictracker.model.DeviceInfoResponse;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.MenuItem;
import com.project.xenotictracker.model.NotificationModel;
import com.project.xenotictracker.model.TicketList;
import com.project.xenotictracker.model.UpdateModel;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.PersianTextView;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.project.xenotictracker.widget.dialog.DialogOneButton;
import com.rey.material.widget.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also receives date-picker results: onDateSet turns the chosen date into a SendDate event on the
 * default EventBus, so whichever subscriber asked for the date gets it without a direct reference
 * to this activity.
 */
public class MainActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Drawer tags name each menu target and double as values for lastTag; selectMenu compares the
     * incoming tag with lastTag to decide whether the content frame and back stack must be cleared
     * before the new target is shown.
     */
    private static final String TAG_HOME = "TAG_HOME";
    private static final String TAG_MESSAGE = "TAG_MESSAGE";
    private static final String TAG_ROUT = "TAG_ROUT";
    private static final String TAG_PROFILE = "TAG_PROFILE";
    private static final String TAG_MAP = "TAG_MAP";
    private static final String TAG_UPDATE = "TAG_UPDATE";
    private static final String TAG_BUY = "TAG_BUY";
    private static final String TAG_EXIT = "TAG_EXIT";
    private static final String TAG_BACK_UP = "TAG_BACK_UP";
    private static final String TAG_LANGUAGE = "TAG_LANGUAGE";
    private static final String TAG_EDIT = "TAG_EDIT";
    private static final String TAG_DIRICTION = "TAG_DIRICTION";
    private static final String TAG_RECHARGE_SIM_CARD = "TAG_RECHARGE_SIM_CARD";
    private static final String TAG_CONTACT_US = "TAG_CONTACT_US";

    /**
     * Gravity.START resolves to the left edge in left-to-right layouts and the right edge in
     * right-to-left layouts, so the same constant opens the drawer from the correct side for both
     * the Persian and English interfaces.
     */
    private final int DRAWER_POSITION = Gravity.START;

    /**
     * Filled by createMenu before initDrawer hands it to DrawerAdapter; a list index is what
     * DrawerItemClickListener turns back into a tag, so the order of the add calls decides which
     * entry a tap reaches.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private DrawerLayout drawerLayout;
    public ListView drawerList;
    private RoundedImageView profilePicHolder;
    private PersianTextView profileName;
    private PersianTextView profileNickName;
    public DrawerAdapter drawerAdapter;
    /**
     * -1 means no drawer entry is highlighted yet; selectMenu stores the tapped position here, and
     * initDrawer passes the current value to the adapter when it builds it.
     */
    private int drawerLastPosition = -1;
    private Handler handler = new Handler();
    private TextView iconRight;
    private TextView iconLeft;
    private TextView title;
    private FrameLayout frame;
    private TextView directionBtn;
    private FloatingActionButton add;
    private int idUser;
    /**
     * A single instance that the pager returns for page 0 every time and that guideMenuTour calls
     * continueGuide on, so the guide reaches the very fragment on screen; pages 1 and 2 are built
     * fresh by the adapter.
     */
    private AllDeviceFragment allDeviceFragment = new AllDeviceFragment();
    /**
     * The current device selection used for routing: seeded from the stored selection in onCreate,
     * replaced wholesale by a SendDeviceEvent with an empty isFrom, and handed to the routing
     * activity by the route button and the routing menu entry.
     */
    private List<DeviceInformation> deviceSelected = new ArrayList<>();
    /**
     * Maintained by the ASYNC addDevice and removeddDevice subscribers from SendSelectDevice and
     * SendRemoveDevice events, by looking each id up in the device store.
     */
    private List<DeviceInformation> selectedDevices = new ArrayList<>();
    /**
     * Filled once in onCreate with the stored selected devices.
     */
    private List<DeviceInformation> addAllSelectDevice = new ArrayList<>();
    /**
     * The task and timer are created together in start(); a non-null timer is what start() treats
     * as already running, so a second onResume does not schedule a second poll.
     */
    private TimerTask timerTask;
    private ViewPager pager;
    private SmartTabLayout tabIndicator;
    /**
     * True while the drawer is open and false after it closes, set by the drawer listener in
     * initDrawer.
     */
    public boolean direction;
    public UserInfoModel user;
    /**
     * The last navigation target; starts at TAG_HOME, is set by the toolbar buttons and device
     * events, and is overwritten at the end of every selectMenu call.
     */
    private String lastTag = TAG_HOME;
    private RelativeLayout parent;
    private RelativeLayout downloadDialog;
    private ProgressBar progressDownload;
    private String fireBaseToken;
    private int deviceCount = 0;
    /**
     * Title text saved each time a drawer entry sets the toolbar title, so getProfileEdit can put
     * it back after the profile editor changes the title.
     */
    String pastText = "";
    private TextView description;
    /**
     * URL from the latest update response; kept in a field because the storage-permission
     * callbacks arrive later and need it to start the download.
     */
    private String appUrlDownload = "";
    private Timer timer;
    /**
     * Fragment that was in the content frame at the moment the notification list was opened from
     * the toolbar; onBackPressed reads its tag to restore the matching toolbar title.
     */
    private Fragment currentFrag = null;
    /**
     * Static, so the field holds the guide icon of the most recently created instance and can be
     * reached without an activity reference.
     */
    static public TextView icon_guide;
    /**
     * When false, the timer skips its fetch and SendDeviceEvent navigation is ignored; the guide
     * steps switch it on and off while a highlight is showing, and SkipGuide clears it.
     */
    private boolean showGuide = false;
    private GuideView guideView;
    /**
     * Set when the activity was opened for a ticket notification; choosing Home then pops that
     * ticket fragment once through onBackPressedManually and clears the flag.
     */
    private boolean showNotificationTicketDetail = false;
    /**
     * Prevents a second tap on the guide icon from restarting the tour while one is running;
     * cleared when the final direction step is dismissed or the guide is skipped.
     */
    private boolean showagain = false;
    AppUpdateManager appUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the entry transition; finish() plays the reverse pair on exit.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // If the preference says no update prompt has been shown, ask the server; user is still
        // unassigned on a new instance at this point, and updateDialog sends nothing while user is
        // null.
        Boolean isUpdate = PreferenceHandler.getShowUpdate(MainActivity.this);
        if (!isUpdate) {
            PreferenceHandler.setShowUpdate(MainActivity.this, false);
            updateDialog(true);
        }
        tabIndicator = findViewById(R.id.tabIndicator);
        frame = findViewById(R.id.frame);
        directionBtn = findViewById(R.id.directionBtn);
        pager = (ViewPager) findViewById(R.id.pager);
        // Records the scroll offset only while page 0 is moving, into tempPositionOffset.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    tempPositionOffset = positionOffset;
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        add = findViewById(R.id.add);
        iconRight = findViewById(R.id.toolbar_main_right_icon);
        iconLeft = findViewById(R.id.toolbar_main_left_icon);
        title = findViewById(R.id.toolbar_main_title);
        // English gets an asset font on the toolbar title; other languages keep the default
        // typeface.
        if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
            Typeface tf = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            title.setTypeface(tf);
        }
        parent = findViewById(R.id.parent);
        downloadDialog = findViewById(R.id.downloadDialog);
        description = findViewById(R.id.description);
        progressDownload = findViewById(R.id.progress);
        icon_guide = findViewById(R.id.tv_guide);
        Intent intent = getIntent();
        intent.getAction();
        // A payment return reaches this screen as a data URI: with either the status or authority
        // query parameter missing a failure toast is shown, and a status of "1000" shows success.
        // On a normal launch there is no data URI, the first call throws, and the catch swallows
        // it, so no toast appears.
        Uri data = intent.getData();
        try {

            if (data.getQueryParameter("status") == null || data.getQueryParameter("authority") == null) {
                Toaster.toast(getApplication(), getString(R.string.payment_failed));
            } else {
                if (data.getQueryParameter("status").equals("1000")) {
                    Toaster.toast(getApplication(), getString(R.string.payments_successfully));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The first stored user record becomes user, which updateDialog, the profile button and
        // the drawer header read.
        if (UserInfoModel.getAll(this) != null) {
            this.user = UserInfoModel.getAll(this).get(0);
        }
        // Pending-notification flags in preferences are checked in order and the first one set
        // wins: an alarm opens one of two detail activities chosen by getDefaultMap, news opens
        // its detail activity, and a ticket opens AddTicketFragment inside this activity with the
        // stored subject and id.
        if (PreferenceHandler.getOpenNotification(this)) {
            Intent intent1;
            if(PreferenceHandler.getDefaultMap(this)) {
                 intent1 = new Intent(MainActivity.this, NotificationDetail.class);
            }else {
                 intent1 = new Intent(MainActivity.this, NotificationDetailNeshan.class);
            }

            intent1.putExtra("isFromNotification", true);
            intent1.putExtra("id", PreferenceHandler.getIdAlarmNotification(this));
            startActivity(intent1);
        } else if (PreferenceHandler.getOpenNewsNotification(this)) {
            Intent intent1 = new Intent(MainActivity.this, FragmentDetailNotification.class);
            intent1.putExtra("isFromNotification", true);
            intent1.putExtra("newsId", PreferenceHandler.getIdNewsNotification(this));
            startActivity(intent1);
        } else if(PreferenceHandler.getOpenTicketNotification(this)){
            icon_guide.setVisibility(View.GONE);
            showNotificationTicketDetail = true;
            addFragment(false,new AddTicketFragment(true,PreferenceHandler.getSubjectTicketNotification(this),PreferenceHandler.getIdTicketNotification(this)),
                    null, true, 1, getString(R.string.add_ticket_fm));
        }
        // The user id sent with every device fetch.
        idUser = UserInfoModel.getAll(App.getAppContext()).get(0).getPkId();
        // The tabs are built before the first fetch so they show the stored devices at once; the
        // menu list must be filled before initDrawer creates the adapter over it.
        setTabStripStyle();
        title.setText(getString(R.string.list_of_device));
        createMenu();
        initDrawer();


        // Each of the three receivers rebuilds the pager when its action string is broadcast
        // locally: "OnlineDeviceFragment" lands on page 1, "AllDeviceFragment" on page 0 and
        // "OfflineDeviceFragment" on page 2. onDestroy unregisters all three.
        LocalBroadcastManager.getInstance(this).registerReceiver(getAlarmListenerBroadcastReceiver,
                new IntentFilter("OnlineDeviceFragment"));

        LocalBroadcastManager.getInstance(this).registerReceiver(getAlarmListenerBroadcastReceiverOne,
                new IntentFilter("AllDeviceFragment"));

        LocalBroadcastManager.getInstance(this).registerReceiver(getAlarmListenerBroadcastReceiverTwo,
                new IntentFilter("OfflineDeviceFragment"));


        // deviceSelected and addAllSelectDevice are filled by two separate reads of the stored
        // selection, so they are distinct lists.
        deviceSelected = DeviceInformation.getAllSelectedDevice(this);
        addAllSelectDevice.addAll(DeviceInformation.getAllSelectedDevice(this));
        deviceCount = DeviceInformation.getAll(this).size();
        // The route button proceeds when the local selection or any AllSelectedDevice count (all,
        // online, offline tab) is non-zero. With no local selection and the edit-device preference
        // set it still refuses; each refusal recounts stored devices so it can tell "none
        // selected" from "add a device first". On success the selection goes out as a sticky
        // SendRoutingEvent, so the routing activity can pick it up after it registers, and this
        // activity finishes.
        directionBtn.setOnClickListener(v -> {
            lastTag = TAG_DIRICTION;
            deviceCount = DeviceInformation.getAll(this).size();
            if (deviceSelected.size() > 0 || (AllSelectedDevice.getSizeAll() > 0 || AllSelectedDevice.getSizeOffline() > 0 || AllSelectedDevice.getSizeOnline() > 0)) {
                if(deviceSelected.size() == 0 && PreferenceHandler.getEditDevice(this)){
                    if (deviceCount > 0) {
                        Toaster.toast(this, R.string.no_device_selected);
                    } else {
                        Toaster.toast(this, R.string.device_first);
                    }
                }else {
                    icon_guide.setVisibility(View.GONE);
                    PreferenceHandler.setIsFromNotification(this, true);
                    EventBus.getDefault().postSticky(new SendRoutingEvent(null, deviceSelected, "main"));
                    startActivity(PreferenceHandler.getDefaultMap(this) ? new Intent(this, RoutingActivity.class) : new Intent(this, RoutingNeshanActivity.class));
                    finish();
                }
            } else {
                if (deviceCount > 0) {
                    Toaster.toast(this,  getString(R.string.no_device_select));
                } else {
                    Toaster.toast(this, getString(R.string.device_first));
                }
            }
        });
        // Opens the add-device fragment over the device list and marks lastTag as TAG_EDIT, so the
        // next drawer choice clears it from the content frame.
        add.setOnClickListener(v -> {
            title.setText(R.string.add_device);
            icon_guide.setVisibility(View.GONE);
            addFragment(
                    true,
                    new AddDeviceFragment(true),
                    null, true,
                    1,
                    getString(R.string.add_device_fragment)
            );
            lastTag = TAG_EDIT;
        });
        // With user now assigned, this update check can reach the server; getDevice then loads
        // devices right away, since the timer's first run waits 60 seconds.
        updateDialog(true);
        getDevice();
        showGuide = true;
        // The first-run tour runs only while the first-login flag is unset and the activity has
        // not already started it; the restart flag is set at once so a recreated activity does not
        // start it again. It resumes at the first step not yet marked done: alert icon, menu icon,
        // add device, direction button.
        if (!PreferenceHandler.getFirstLogin(this)) {

            if (!PreferenceHandler.getRestartMain(this)) {
                PreferenceHandler.setRestartMain(this, true);
                if (!PreferenceHandler.getGuideMainPageAlertNotification(this)) {
                    guideAlertNotificationTour();
                } else if (!PreferenceHandler.getGuideMainPageMenuIcon(this)) {
                    guideMenuTour();
                } else if (!PreferenceHandler.getGuideMainPageAddDevice(this)) {
                    guideAddDeviceTour();
                } else if (!PreferenceHandler.getGuideMainPageDirectionButton(this)) {
                    guideDiectionButtonTour();
                }
            } else {
                showGuide = true;
            }
        }
        // The project's own bus emits when a child screen wants the add-device highlight back;
        // results are observed on the main thread because GuidePage.show touches views. If that
        // step is already done, showGuide is cleared.
        com.project.xenotictracker.event.EventBus.getInstance().getShowGuideBackAddDeviceSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer i) {
                if (!PreferenceHandler.getGuideMainPageAddDevice(MainActivity.this)) {
                    guideAddDeviceTour();
                } else {
                    showGuide = false;
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Step one of the tour highlights the notification icon; dismissing it marks the step done and
     * chains straight into the menu step.
     */
    private void guideAlertNotificationTour() {
        showGuide = true;
        GuidePage.show(this,
                iconLeft,
                getString(R.string.guide_notification_title),
                getString(R.string.guide_notification_description),

                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        PreferenceHandler.setGuideMainPageAlertNotification(MainActivity.this, true);
                        showGuide = false;
                        guideMenuTour();
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View view) {

                    }
                });
    }

    /**
     * Step two highlights the drawer icon. On dismiss, with devices known (deviceCount from
     * onCreate or the last route tap) and the select-device step not done, the tour moves into
     * AllDeviceFragment through its static selectSmoothGuide flag and continueGuide; with no
     * devices it goes to the add-device step. With devices and the select-device step already
     * done, the chain stops here.
     */
    private void guideMenuTour() {
        GuidePage.show(this,
                iconRight,
                getString(R.string.guide_open_menu_title),
                getString(R.string.guide_open_menu_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        PreferenceHandler.setGuideMainPageMenuIcon(MainActivity.this, true);
                        if (deviceCount > 0) {
                            if(!PreferenceHandler.getGuideMainPageSelectDevice(MainActivity.this)) {
                                AllDeviceFragment.selectSmoothGuide = true;
                                allDeviceFragment.continueGuide();
                            }
                        }else {
                            guideAddDeviceTour();
                        }
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View view) {

                    }
                });
    }

    /**
     * Step three highlights the add button; showGuide is true while it is up, and dismissing it
     * clears showGuide, marks the step done and moves on to the direction button.
     */
    private void guideAddDeviceTour() {
        showGuide = true;
        GuidePage.show(this,
                add,
                getString(R.string.guide_add_device_title),
                getString(R.string.guide_add_device_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        showGuide = false;
                        PreferenceHandler.setGuideMainPageAddDevice(MainActivity.this, true);
                        guideDiectionButtonTour();
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View view) {

                    }
                });
    }

    /**
     * The last step highlights the route button. Its dismiss turns polling and device navigation
     * back on, lets the guide icon restart the tour, resets the profile-menu guide so it shows the
     * next time the drawer opens, and records first login and this step as done.
     */
    private void guideDiectionButtonTour() {
        showGuide = true;
        GuidePage.show(this,
                directionBtn,
                getString(R.string.guide_direction_title),
                getString(R.string.guide_direction_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        showGuide = true;
                        showagain = false;
                        PreferenceHandler.setGuideProfileMenu(MainActivity.this, false);
                        PreferenceHandler.setFirstLogin(MainActivity.this, true);
                        PreferenceHandler.setGuideMainPageDirectionButton(MainActivity.this, true);
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View view) {

                    }
                });
    }

    /**
     * Safe to call on every onResume: once a timer exists nothing new is scheduled. The first run
     * comes 60000 ms after scheduling and then every 60000 ms; runs happen on the timer's own
     * thread, where getDevice only enqueues the call.
     */
    public void start() {
        if (timer != null) {
            return;
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (showGuide) {
                    getDevice();
                }
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 60000, 60000);
    }

    /**
     * Fetches the user's devices with the stored secure token. A 200 body is a JSON array of
     * DeviceInfoResponse; each item becomes a DeviceInformation row, the whole stored table is
     * replaced, and the tabs are rebuilt. 204 sends the user to login, 400 and 404 show the
     * server's error, other codes a generic error, and a transport failure is ignored.
     */
    private void getDevice() {
        ServiceHelper.getInstance().getDevice(idUser, PreferenceHandler.getSecure(MainActivity.this)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Entered when a body exists or the code is not 200; a 200 with no body skips all
                // handling.
                if (response.body() != null || response.code() != 200) {
                    if (response.code() == 200) {
                        try {
                            Gson gson = new Gson();
                            // TypeToken captures List<DeviceInfoResponse> as a runtime Type so
                            // Gson can build a typed list instead of generic maps.
                            Type type = new TypeToken<List<DeviceInfoResponse>>() {
                            }.getType();
                            List<DeviceInfoResponse> deviceInfoResponses = gson.fromJson(response.body(), type);
                            List<DeviceInformation> list = new ArrayList<>();

                            for (DeviceInfoResponse info : deviceInfoResponses) {

                                // The first two characters of the course string are read as
                                // digits: the first is ACC and the second ignition, and the status
                                // reads "on" only when both are 1. For example "11..." gives on
                                // and "10..." off. A non-digit or a course shorter than two
                                // characters throws, and the catch below then empties the stored
                                // list.
                                if (info.getLastLocation() != null) {
                                    String flagInt = getResources().getString(R.string.off);
                                    int ACC = Integer.valueOf(info.getLastLocation().getCourse().
                                            substring(0, 1));

                                    int ignition = Integer.valueOf(info.getLastLocation().getCourse().
                                            substring(1, 2));

                                    if (ACC == 1 && ignition == 1) {
                                        flagInt = getResources().getString(R.string.on);
                                    }
                                    DeviceInformation deviceInformation = new DeviceInformation(info.getId()
                                            , info.getUserId()
                                            , info.getDeviceName()
                                            , info.getDeviceModel()
                                            , info.getDeviceType()
                                            , info.getDeviceImei()
                                            , info.getDevicePhone()
                                            , info.getCarPelak()
                                            , info.getCarOwner()
                                            , info.getCarOwnerPhone()
                                            , info.getCarOwnerCellPhone()
                                            , info.getColor()
                                            , info.getExpireDate()
                                            , info.getDeviceIp()
                                            , info.getDevicePort()
                                            , info.getIsConnected()
                                            , info.getLastLocation().getId()
                                            , info.getLastLocation().getLatitude()
                                            , info.getLastLocation().getLongitude()
                                            , info.getExpire()
                                            , info.getLastLocation().getSpeed()
                                            , info.getLastLocation().getUpdatedAt()
                                            , info.getLastLocation().getGpsInformation(), flagInt, info.getStaticTime(), info.getInFreeSupport());
                                    // Values that only exist locally are carried over from the
                                    // stored row with the same id: the last alarm id, and the
                                    // selection, which survives only if the device was selected
                                    // and the old row was not expired. A device not stored before
                                    // keeps the selection the constructor gives it.
                                    DeviceInformation deviceInformationOld = DeviceInformation.getDeviceWithId(MainActivity.this, info.getId());
                                    if (deviceInformationOld != null) {
                                        deviceInformation.setLastAlarmId(deviceInformationOld.getLastAlarmId());
                                        if (deviceInformationOld.getSelected() && !deviceInformationOld.getExpire()) {
                                            deviceInformation.setSelected(true);
                                        } else {
                                            deviceInformation.setSelected(false);
                                        }
                                    }
                                    list.add(deviceInformation);
                                } else {
                                    String flagInt = getResources().getString(R.string.off);
                                    // In this branch the last location is null, so both ternaries
                                    // give 0 and the status stays off; location id 0, speed "0"
                                    // and null time and GPS values fill the remaining fields.
                                    int ACC = info.getLastLocation() == null ? 0 : Integer.valueOf(info.getLastLocation().getCourse().
                                            substring(0, 1));

                                    int ignition = info.getLastLocation() == null ? 0 : Integer.valueOf(info.getLastLocation().getCourse().
                                            substring(1, 2));

                                    if (ACC == 1 && ignition == 1) {
                                        flagInt = getResources().getString(R.string.on);
                                    }
                                    // default coordinates used when no last location is known
                                    DeviceInformation deviceInformation = new DeviceInformation(info.getId()
                                            , info.getUserId()
                                            , info.getDeviceName()
                                            , info.getDeviceModel()
                                            , info.getDeviceType()
                                            , info.getDeviceImei()
                                            , info.getDevicePhone()
                                            , info.getCarPelak()
                                            , info.getCarOwner()
                                            , info.getCarOwnerPhone()
                                            , info.getCarOwnerCellPhone()
                                            , info.getColor()
                                            , info.getExpireDate()
                                            , info.getDeviceIp()
                                            , info.getDevicePort()
                                            , info.getIsConnected()
                                            , 0
                                            , "32.4279"
                                            , "53.6880"
                                            , info.getExpire()
                                            , "0"
                                            , null
                                            , null, flagInt, info.getStaticTime(), info.getInFreeSupport());
                                    // Same carry-over of last alarm id and selection as for
                                    // devices with a known location.
                                    DeviceInformation deviceInformationOld = DeviceInformation.getDeviceWithId(MainActivity.this, info.getId());
                                    if (deviceInformationOld != null) {

                                        deviceInformation.setLastAlarmId(deviceInformationOld.getLastAlarmId());
                                        if (deviceInformationOld.getSelected() && !deviceInformationOld.getExpire()) {
                                            deviceInformation.setSelected(true);
                                        } else {
                                            deviceInformation.setSelected(false);
                                        }
                                    }
                                    list.add(deviceInformation);
                                }
                            }
                            // The table is cleared and rewritten as a whole, so a device the
                            // server no longer returns disappears from every tab.
                            DeviceInformation.clear(MainActivity.this);
                            DeviceInformation.insert(MainActivity.this, list);
                            // Rebuilding the tabs is posted 200 ms later on handler, which was
                            // created on the main thread, so the pager is touched on the UI
                            // thread.
                            handler.postDelayed(() -> setTabStripStyle(), 200);

                        } catch (Exception e) {
                            // Any failure while parsing or converting leaves the device table
                            // empty rather than half written, and the tabs are rebuilt to show
                            // that.
                            try {
                                List<DeviceInformation> list = new ArrayList<>();
                                DeviceInformation.clear(MainActivity.this);
                                DeviceInformation.insert(MainActivity.this, list);
                                handler.postDelayed(() -> setTabStripStyle(), 200);

                                e.printStackTrace();
                            } catch (Exception eight) {
                                eight.printStackTrace();
                            }
                        }
                    } else if (response.code() == 204) {
                        // The login screen is started on top; this activity is not finished here.
                        Toaster.toast(MainActivity.this, getResources().getString(R.string.invalid_user));
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    } else if (response.code() == 404) {
                        Utility.parseErrorToast(response, MainActivity.this);
                    } else if (response.code() == 400) {
                        Utility.parseErrorToast(response, MainActivity.this);
                    } else {
                        Toaster.toast(MainActivity.this, ErrorHandler.retrunEror("", MainActivity.this));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Sticky, so a status change posted before this activity registered is still delivered on the
     * main thread. A non-null device id sets that device's stored connection status to 1 or 0 and
     * rebuilds the tabs. removeAllStickyEvents clears every sticky event on the default bus, of
     * any type, so the lookup after it finds nothing left.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getEventOffline(EventSetOffline eventSetOffline) {
        if (eventSetOffline.deviceId != null) {
            if (eventSetOffline.status) {
                DeviceInformation.updateStatus(this, 1, eventSetOffline.deviceId);
            } else {
                DeviceInformation.updateStatus(this, 0, eventSetOffline.deviceId);
            }
            setTabStripStyle();
        }
        EventBus.getDefault().removeAllStickyEvents();
        EventSetOffline stickyEvent = EventBus.getDefault().getStickyEvent(EventSetOffline.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

    }


    public void showDirectBtn() {
        directionBtn.setVisibility(View.VISIBLE);
    }

    public void setTitleToolbar(String title) {
        this.title.setText(title);
    }


    /**
     * Must run after createMenu, because the adapter is built over menuItems here. Besides the
     * drawer list it wires the profile button, the guide icon, the notification icon, the drawer
     * open and close callbacks and the menu icon.
     */
    public void initDrawer() {
        drawerList = findViewById(R.id.listview_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        com.rey.material.widget.TextView btnShowProfile = findViewById(R.id.btnShowProfile);
        profilePicHolder = findViewById(R.id.profilePicHolder);
        profileName = findViewById(R.id.profileName);
        profileNickName = findViewById(R.id.profileNickName);
        drawerAdapter = new DrawerAdapter(this, menuItems);
        drawerList.setAdapter(drawerAdapter);
        drawerAdapter.setOnItemClickListener(new DrawerItemClickListener());
        // Restores the highlighted entry; -1 on a fresh activity highlights none.
        drawerAdapter.setSelectedPosition(drawerLastPosition);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_derawer,
                null, false);
        PersianTextView version = footerView.findViewById(R.id.version);
        // The same version literal is sent by updateDialog, so the two need to change together.
        version.setText((getString(R.string.version) + " 2.1.49"));
        drawerList.addFooterView(footerView);
        // The stored user goes to EditProfileFragment under the key "item"; lastTag becomes
        // TAG_PROFILE so the next drawer choice clears the editor first.
        btnShowProfile.setOnClickListener(v -> {
            icon_guide.setVisibility(View.GONE);
            title.setText(getString(R.string.edit_info));
            Bundle bundle = new Bundle();
            lastTag = TAG_PROFILE;
            bundle.putSerializable("item", user);
            addFragment(true,
                    new EditProfileFragment(),
                    bundle,
                    true,
                    1,
                    getString(R.string.edit_profile_fragment)
            );

            drawerLayout.closeDrawers();
        });
        // The click runs after the icon's click animation. The tour restarts only when no restart
        // is in progress, and the pager jumps to page 0 first so the highlights point at the
        // device list.
        icon_guide.setOnClickListener(v -> {
            AnimationHelper.clickAnimation(icon_guide, () -> {
                if (!showagain) {

                    showagain = true;
                    pager.setCurrentItem(0, true);

                    // The stored active-fragment name picks which tour to run. The device list
                    // (its class name, "first" or empty) resets four step flags; because the alert
                    // flag was just cleared, the chain always starts at the alert step. The ticket
                    // and safe-zone lists get an action on the project bus and run their own
                    // tours. onPause stores "finish", which matches none of these.
                    if (PreferenceHandler.getActiveFragmentNow(MainActivity.this).equals(AllDeviceFragment.class.getName()) || PreferenceHandler.getActiveFragmentNow(MainActivity.this).equals("first") || PreferenceHandler.getActiveFragmentNow(MainActivity.this).equals("")) {
                        PreferenceHandler.setGuideMainPageAlertNotification(MainActivity.this, false);
                        PreferenceHandler.setGuideMainPageSelectDevice(MainActivity.this, false);
                        PreferenceHandler.setGuideMainPageAddDevice(MainActivity.this, false);
                        PreferenceHandler.setGuideMainPageDeviceMenu(MainActivity.this, false);
                        if (!PreferenceHandler.getGuideMainPageAlertNotification(MainActivity.this)) {
                            guideAlertNotificationTour();
                        } else if (!PreferenceHandler.getGuideMainPageMenuIcon(MainActivity.this)) {
                            guideMenuTour();
                        } else if (!PreferenceHandler.getGuideMainPageAddDevice(MainActivity.this)) {
                            guideAddDeviceTour();
                        } else if (!PreferenceHandler.getGuideMainPageDirectionButton(MainActivity.this)) {
                            guideDiectionButtonTour();
                        }
                    } else if (PreferenceHandler.getActiveFragmentNow(MainActivity.this).equals(ListOfTicket.class.getName())) {
                        com.project.xenotictracker.event.EventBus.getInstance().postShowGuideAgainTicketAction(com.project.xenotictracker.event.EventBus.ACTION_AGAIN_SHOW_GUIDE_TICKET);
                    } else if (PreferenceHandler.getActiveFragmentNow(MainActivity.this).equals(ListOfSafeZoneFragment.class.getName())) {
                        com.project.xenotictracker.event.EventBus.getInstance().postShowGuideAgainSafeZoneAction(com.project.xenotictracker.event.EventBus.ACTION_AGAIN_SHOW_GUIDE_SAFEZONE);
                    }
                }
            });
        });
        // Notifications open only while online; the fragment in the content frame is captured
        // first so back navigation can restore its title.
        iconLeft.setOnClickListener(v -> {
            AnimationHelper.clickAnimation(iconLeft, () -> {
                if (GeneralHelper.isOnline(getApplication())) {
                    icon_guide.setVisibility(View.GONE);
                    title.setText(R.string.notifications);
                    currentFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    lastTag = TAG_MESSAGE;
                    addFragment(true,
                            new NotificationFragment(),
                            null,
                            true,
                            1,
                            getString(R.string.notification_fragment)
                    );
                } else {
                    Toaster.toast(this, getString(R.string.check_internet));
                }
            });
        });
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            // Each time the drawer opens, the list scrolls to the top and the header name and
            // phone are reread from the stored user; any failure there is only logged. The profile
            // guide is shown on an open while its preference is unset.
            @Override
            public void onDrawerOpened(View drawerView) {
                direction = true;
                drawerList.setSelection(0);

                try {
                    user = UserInfoModel.getAll(MainActivity.this).get(0);
                    String name = user.getFirstName() + " " + user.getLastName();
                    profileName.setText(name);
                    String phone = user.getCellPhone();
                    profileNickName.setText(phone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!PreferenceHandler.getGuideProfileMenu(MainActivity.this))
                {
                    guideView= GuidePage.show(MainActivity.this,
                            btnShowProfile,
                            getString(R.string.guide_profile_menu_title),
                            getString(R.string.guide_profile_menu_description),
                            new GuidePage.onGuideListener() {
                                @Override
                                public void onDismiss(View view) {
                                    PreferenceHandler.setGuideProfileMenu(MainActivity.this, true);
                                }
                            },
                            new GuidePage.onBtnListener() {
                                @Override
                                public void onDismiss(View view) {

                                }
                            });
                }
            }

            // Closing resets the adapter's item views. Once any profile guide has been shown,
            // guideView is non-null and every close marks that guide as seen, so it counts as seen
            // even if the user closed the drawer without dismissing it.
            @Override
            public void onDrawerClosed(View drawerView) {
                direction = false;
                drawerAdapter.resetAllViews(menuItems);
                if (guideView != null)
                {
                    PreferenceHandler.setGuideProfileMenu(MainActivity.this, true);

                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // The keyboard is hidden first, so an input field under the drawer does not keep it open
        // over the menu.
        iconRight.setOnClickListener(v -> {
            hideSoftKeyBoard();
            if (drawerLayout.isDrawerOpen(DRAWER_POSITION)) {
                drawerLayout.closeDrawer(DRAWER_POSITION);
            } else {
                drawerLayout.openDrawer(DRAWER_POSITION);
            }
        });
    }

    /**
     * hideSoftInputFromWindow needs a window token; when nothing has focus the decor view supplies
     * one.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            View view = getCurrentFocus();
            if (view == null) view = getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds "year-month-day" by plain concatenation with no zero padding, so year 1402, month 5
     * and day 9 give "1402-5-9"; month is passed on exactly as the picker reports it.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        EventBus.getDefault().post(new SendDate("" + year + "-" + monthOfYear + "-" + dayOfMonth));
    }

    /**
     * The add order fixes drawer positions. The map and SIM-recharge entries exist only when the
     * language is "fa", so the same position points at different tags in Persian and English.
     */
    private void createMenu() {
        menuItems.add(new MenuItem(TAG_HOME, R.string.home, R.string.icon_home, R.color.black_light));
        menuItems.add(new MenuItem(TAG_ROUT, R.string.routing, R.string.icon_rout, R.color.black_light));
        menuItems.add(new MenuItem(TAG_DIRICTION, R.string.direction, R.string.icon_pin, R.color.black_light));
        if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
            PreferenceHandler.setCountryCode(this, PreferenceHandler.getCountryCode(this));
            menuItems.add(new MenuItem(TAG_MAP, R.string.maps, R.string.icon_map, R.color.black_light));
        }
        menuItems.add(new MenuItem(TAG_LANGUAGE, R.string.languages, R.string.icon_language, R.color.black_light));
        // When the badge flag is set, the notification entry gets the bell icon and a highlight
        // color, and the flag is cleared at once, so the next menu build shows the plain icon.
        if (PreferenceHandler.getBageNotification(this)) {
            menuItems.add(new MenuItem(TAG_MESSAGE, R.string.notif, R.string.icon_notif_bells, Color.parseColor("#ff004d")));
            PreferenceHandler.setBageNotification(this, false);
        } else {
            menuItems.add(new MenuItem(TAG_MESSAGE, R.string.notif, R.string.icon_notif, R.color.black_light));
        }
        menuItems.add(new MenuItem(TAG_BACK_UP, R.string.support, R.string.icon_headphone, R.color.black_light));

        if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
            menuItems.add(new MenuItem(TAG_RECHARGE_SIM_CARD, R.string.recharge_sim_card, R.string.icon_recharge, R.color.black_light));
        }
        menuItems.add(new MenuItem(TAG_BUY, R.string.buy, R.string.icon_money, R.color.black_light));
        menuItems.add(new MenuItem(TAG_UPDATE, R.string.update, R.string.icon_upload, R.color.black_light));
        menuItems.add(new MenuItem(TAG_CONTACT_US, R.string.contact_us, R.string.icon_contact_us, R.color.black_light));
        menuItems.add(new MenuItem(TAG_EXIT, R.string.log_out, R.string.icon_power, R.color.black_light));
    }

    /**
     * Both request codes lead to downloadUpdateApplication with the saved URL. Under 2296, Android
     * R and later need all-files access and older versions only see a toast; under 10020 both read
     * and write grants start the download, otherwise R and later still download when all-files
     * access is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2296: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        downloadUpdateApplication(appUrlDownload);
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.allow_memory_update_app), Toast.LENGTH_SHORT).show();

                }
                return;
            }
            case 10020: {
                if (grantResults.length > 0) {
                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readAccepted && writeAccepted) {
                        downloadUpdateApplication(appUrlDownload);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (Environment.isExternalStorageManager()) {
                                downloadUpdateApplication(appUrlDownload);
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.allow_memory_update_app), Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when the user returns from the screen opened with request code 2296: on Android R and
     * later the download starts if all-files access is now granted, otherwise a toast asks for
     * storage access.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2296: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        downloadUpdateApplication(appUrlDownload);
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.allow_memory), Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            }
        }
    }

    /**
     * Asks the update service about this version; nothing is sent while user is null. The returned
     * URL is saved for the permission callbacks. A status of "100" shows the update dialog once,
     * guarded by the show-update preference, and its button opens the URL; any other status toasts
     * only on a manual check (isAuto false). Parse errors are only logged.
     */
    private void updateDialog(Boolean isAuto) {
        if (user != null) {
            ServiceHelper.getInstance().update("android", "2.1.49", 100, user.getPkId(), true,
                    "Xenotic").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        UpdateModel model = new Gson().fromJson(response.body(), UpdateModel.class);
                        appUrlDownload = model.getUrl();
                        model.getUrl();
                        if (model.getStatus().compareTo("100") == 0) {
                            // The preference is set before the dialog opens, so later automatic
                            // checks skip the dialog until choosing Update in the drawer clears
                            // it.
                            Boolean open = PreferenceHandler.getShowUpdate(MainActivity.this);
                            if (!open) {
                                PreferenceHandler.setShowUpdate(MainActivity.this, true);
                                DialogHelper.updateDialog(getSupportFragmentManager(), model.getWhatsNew(), new DialogOneButton() {
                                    @Override
                                    public void setOnSendText(String text) {
                                        downloadUpdateApplication(model.getUrl());
                                    }

                                    @Override
                                    public void onClose() {

                                    }
                                }, isAuto);
                            }
                        } else {
                            if (isAuto == false) {
                                Toaster.toast(MainActivity.this, getString(R.string.update_txt));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Closes a loading dialog left by another request, if any.
                    try {
                        if (loaderDialog != null) {
                            loaderDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Confirmation dialog; only the first button acts, and it runs logOut.
     */
    private void exitDialog() {
        fireBaseToken = PreferenceHandler.getFirebaseToken(MainActivity.this);
        DialogHelper.showDialog(getSupportFragmentManager(), R.string.log_out, R.string.log_out_description,
                getString(R.string.yes), getString(R.string.cancel), false, false,
                new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        logOut();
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

    /**
     * Shows a loading dialog and sends the stored Firebase token to the logout service. When the
     * body equals the ok_res string, local tables, credentials and login flags are cleared,
     * notifications cancelled, polling stopped and login started with the whole task finished.
     * Other answers show the server's error, and any exception in this handler, such as a null
     * body, is shown through parseErrorToast.
     */
    public void logOut() {
        fireBaseToken = PreferenceHandler.getFirebaseToken(MainActivity.this);
        loaderDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.pls_wait);
        ServiceHelper.getInstance().logout(fireBaseToken).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loaderDialog.dismiss();
                    if (response.body().equals(getString(R.string.ok_res))) {
                        UserInfoModel.clear(MainActivity.this);
                        Alarm.clear(MainActivity.this);
                        TicketList.clear(MainActivity.this);
                        DeviceInformation.clear(MainActivity.this);
                        NotificationModel.clear(MainActivity.this);
                        PreferenceHandler.setSecure(MainActivity.this, "");
                        PreferenceHandler.setIsLogin(MainActivity.this, false);
                        PreferenceHandler.setIsHasCode(MainActivity.this, false);
                        PreferenceHandler.setIsRegister(MainActivity.this, false);
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        timerTask.cancel();
                        timer.cancel();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                        finishAffinity();
                        finishActivity(1);
                    } else if (response.code() == 502) {
                        Utility.parseErrorToast(response, MainActivity.this);
                    } else if (response.code() == 400) {
                        Utility.parseErrorToast(response, MainActivity.this);
                    } else {
                        Toaster.toast(MainActivity.this, ErrorHandler.retrunEror("", MainActivity.this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.parseErrorToast(response, MainActivity.this);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    if (loaderDialog != null) {
                        loaderDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toaster.toast(MainActivity.this, getString(R.string.check_internet));
            }
        });
    }

    /**
     * Closes the drawer, clears the previous screen when the target differs from lastTag, then
     * acts on the tag. Entries that show a fragment set the toolbar title and save it to pastText
     * first. At the end the tag and position are recorded and the entry is highlighted.
     */
    public void selectMenu(final String tag, int position) {
        String title;
        drawerLayout.closeDrawer(DRAWER_POSITION);
        // The manager field holds the support fragment in the content frame, and clearing happens
        // only when there is one.
        manager = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        if (!lastTag.equals(tag)) {
            if (manager != null) {
                try {
                    // getFragmentManager() is the platform fragment manager, a separate one from
                    // the support manager queried just above.
                    if (getFragmentManager().findFragmentById(R.id.content_frame) != null)
                    {
                        getFragmentManager().beginTransaction().remove(getFragmentManager().
                                findFragmentById(R.id.content_frame)).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // popBackStack is asynchronous, so the loop enqueues one pop for each entry
                    // counted when it starts; the finally block runs these pops even if the
                    // removal above throws.
                    for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                        fm.popBackStack();
                    }
                }
            }
        } else {
            drawerLayout.closeDrawer(DRAWER_POSITION);
        }
        switch (tag) {
            case TAG_BUY: {
                // Buying needs at least one stored device; otherwise a renew toast is shown
                // instead.
                if (DeviceInformation.getAll(this).size() > 0) {
                    icon_guide.setVisibility(View.GONE);
                    title = getString(R.string.buy);
                    this.title.setText(title);
                    pastText = this.title.getText().toString();
                    addFragment(true,
                            new FragmentBuyAccount(),
                            null, true, 1,
                            getString(R.string.fragment_buy));
                } else {
                    Toaster.toast(this, getString(R.string.renew_your_device));
                }
                break;
            }
            case TAG_MAP: {
                DialogHelper.showMapDialog(getSupportFragmentManager());
                break;
            }
            // The support ticket list has its own tour, so the guide icon stays visible here.
            case TAG_BACK_UP: {
                icon_guide.setVisibility(View.VISIBLE);
                title = getString(R.string.support);
                this.title.setText(title);
                pastText = this.title.getText().toString();
                addFragment(true,
                        new ListOfTicket(),
                        null,
                        true,
                        1,
                        getString(R.string.list_of_ticket_fm));
                break;
            }
            case TAG_LANGUAGE: {
                icon_guide.setVisibility(View.GONE);
                title = getString(R.string.language);
                this.title.setText(title);
                pastText = this.title.getText().toString();
                // The language fragment is added 250 ms later, after the drawer has started
                // closing and the pops queued above have been run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFragment(
                                true,
                                new SelectLanguageFragment(false),
                                null,
                                true,
                                1,
                                getString(R.string.select_language_fragment));
                    }
                }, 250);
                break;
            }
            case TAG_DIRICTION: {
                title = getString(R.string.direction);
                this.title.setText(title);
                pastText = this.title.getText().toString();
                addFragment(true,
                        new FragmentManualRouting(),
                        null,
                        true,
                        1,
                        getString(R.string.manual_routing));
                break;
            }
            case TAG_RECHARGE_SIM_CARD: {
                if (GeneralHelper.isOnline(this)) {
                    if (DeviceInformation.getAll(this).size() > 0) {
                        icon_guide.setVisibility(View.GONE);
                        // Both values set here are overwritten with the tag when the method ends.
                        lastTag = "tag_recharge";
                        this.title.setText(R.string.charge_sim);
                        lastTag = "tag_safe";
                        pastText = this.title.getText().toString();
                        addFragment(true,
                                new RechargeFragment(this),
                                null,
                                true,
                                1,
                                getString(R.string.list_charge_fragment));
                    } else {
                        Toaster.toast(this, getString(R.string.charge_sim_card));
                    }
                } else {
                    Toaster.toast(this, getString(R.string.check_internet));
                }
                break;
            }
            case TAG_EXIT: {
                exitDialog();
                break;
            }

            case TAG_CONTACT_US: {
                icon_guide.setVisibility(View.GONE);
                title = getString(R.string.contact_us);
                this.title.setText(title);
                pastText = this.title.getText().toString();
                addFragment(true,
                        new FragmentContactUs(),
                        null,
                        true,
                        1,
                        getString(R.string.fragment_contactus));
                break;
            }

            case TAG_UPDATE: {
                // Clearing the show-update flag lets the dialog appear again for this manual
                // check.
                PreferenceHandler.setShowUpdate(MainActivity.this, false);
                title = getString(R.string.list_of_device);
                this.title.setText(title);
                pastText = this.title.getText().toString();
                updateDialog(false);
                break;
            }

            case TAG_HOME: {
                // When the screen was opened for a ticket notification, Home first pops that
                // ticket fragment.
                if (showNotificationTicketDetail) {
                    onBackPressedManually();
                    showNotificationTicketDetail = false;
                }
                icon_guide.setVisibility(View.VISIBLE);
                title = getString(R.string.list_of_device);
                this.title.setText(title);
                pastText = this.title.getText().toString();
                showDirectBtn();
                break;
            }
            case TAG_ROUT: {
                // Routing needs a non-empty selection; the selection travels as a sticky event and
                // this activity finishes, the same as the route button.
                if (deviceSelected != null && deviceSelected.size() > 0) {
                    EventBus.getDefault().postSticky(new SendRoutingEvent(null, deviceSelected, "main"));
                    startActivity(PreferenceHandler.getDefaultMap(this) ? new Intent(this, RoutingActivity.class) : new Intent(this, RoutingNeshanActivity.class));
                    finish();
                } else {
                    title = getString(R.string.list_of_device);
                    this.title.setText(title);
                    pastText = this.title.getText().toString();
                    Toaster.toast(this, getString(R.string.no_device_selected));
                }
                break;
            }
            case TAG_MESSAGE: {
                if (GeneralHelper.isOnline(getApplication())) {
                    icon_guide.setVisibility(View.GONE);
                    title = getString(R.string.notifications);
                    this.title.setText(title);
                    pastText = this.title.getText().toString();
                    // Opening notifications clears the badge: the menu entry goes back to the
                    // normal color and the preference flag is reset.
                    for (MenuItem item : menuItems) {
                        if (TAG_MESSAGE.equals(item.getTag())) item.setColorRes(R.color.black_light);
                    }
                    PreferenceHandler.setBageNotification(this, false);
                    addFragment(true, new NotificationFragment(),
                            null, true, 1,
                            getString(R.string.notification_fragment));
                } else {
                    Toaster.toast(this, getString(R.string.check_internet));

                }
                break;
            }
        }
        // Runs for every tag, so a lastTag set inside a case is replaced by the tag itself.
        lastTag = tag;
        drawerLastPosition = position;
        drawerList.setItemChecked(position, true);
        drawerAdapter.setSelectedPosition(position);
    }

    /**
     * The pager adapter: the page count comes from the title list (three here), page 0 is the
     * shared allDeviceFragment, 1 is a new online list and 2 a new offline list.
     * FragmentPagerAdapter calls getItem only when no fragment for that position is already
     * attached.
     */
    private class ListTypedAdapter extends FragmentPagerAdapter {
        private List<String> titles;

        public ListTypedAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return allDeviceFragment;
                case 1:
                    return new OnlineDeviceFragment();
                case 2:
                    return new OfflineFragment();
            }
            // Any index outside 0 to 2 also yields an offline list.
            return new OfflineFragment();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Binding a fresh adapter is how the fetch and the "AllDeviceFragment" broadcast refresh the
     * tabs; this variant selects page 0 and only logs nothing on failure. An offscreen limit of 1
     * keeps only the pages next to the current one alive, so page 2 is not kept while page 0 is
     * shown.
     */
    private void setTabStripStyle() {
        List<String> deviceType = new ArrayList<>();
        deviceType.add(getString(R.string.all_device));
        deviceType.add(getString(R.string.online));
        deviceType.add(getString(R.string.offline));

        try {
            ListTypedAdapter listTypedAdapter = new ListTypedAdapter(getSupportFragmentManager(), deviceType);
            pager.setAdapter(listTypedAdapter);
            pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.global_padding));
            pager.setOffscreenPageLimit(1);
            tabIndicator.setViewPager(pager);
            pager.setCurrentItem(0);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                    listTypedAdapter.getItem(i);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same rebuild with page size-2, that is page 1 (online), selected; used by the
     * "OnlineDeviceFragment" broadcast and, unlike setTabStripStyle, not wrapped in a try block.
     */
    private void setTabStripStyleSecond() {
        List<String> deviceType = new ArrayList<>();
        deviceType.add(getString(R.string.all_device));
        deviceType.add(getString(R.string.online));
        deviceType.add(getString(R.string.offline));
        ListTypedAdapter listTypedAdapter = new ListTypedAdapter(getSupportFragmentManager(), deviceType);
        pager.setAdapter(listTypedAdapter);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.global_padding));
        pager.setOffscreenPageLimit(1);
        tabIndicator.setViewPager(pager);
        pager.setCurrentItem(deviceType.size() - 2);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                listTypedAdapter.getItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Same rebuild with page size-1, that is page 2 (offline), selected; used by the
     * "OfflineDeviceFragment" broadcast.
     */
    private void setTabStripStyleThree() {
        List<String> deviceType = new ArrayList<>();
        deviceType.add(getString(R.string.all_device));
        deviceType.add(getString(R.string.online));
        deviceType.add(getString(R.string.offline));
        ListTypedAdapter listTypedAdapter = new ListTypedAdapter(getSupportFragmentManager(), deviceType);
        pager.setAdapter(listTypedAdapter);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.global_padding));
        pager.setOffscreenPageLimit(1);
        tabIndicator.setViewPager(pager);
        pager.setCurrentItem(deviceType.size() - 1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                listTypedAdapter.getItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The download is handed to whichever app handles an ACTION_VIEW for this URL.
     */
    private void downloadUpdateApplication(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * A SendGuideIcon event hides the guide icon; the SendGuideIconVisibility event below shows it
     * again.
     */
    @Subscribe
    public void getEvent(SendGuideIcon selected) {
        icon_guide.setVisibility(View.GONE);
    }

    /**
     * Skipping the tour stops polling and device navigation, allows the guide icon to start the
     * tour again, and sets the restart flag so onCreate does not start the tour again.
     */
    @Subscribe
    public void getEventSkipGuide(SkipGuide guide) {
        showGuide = false;
        showagain = false;
        PreferenceHandler.setRestartMain(this, true);
    }

    @Subscribe
    public void getEvent(SendGuideIcon.SendGuideIconVisibility showMant) {
        icon_guide.setVisibility(View.VISIBLE);
    }

    /**
     * ASYNC delivery runs on EventBus's background pool, which keeps the store lookup off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void addDevice(SendSelectDevice deviceInformation) {
        DeviceInformation deviceInformation1 = DeviceInformation.getDeviceWithId(this, deviceInformation.getPkId());
        selectedDevices.add(deviceInformation1);
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void removeddDevice(SendRemoveDevice deviceInformation) {
        DeviceInformation deviceInformation1 = DeviceInformation.getDeviceWithId(this, deviceInformation.getPkId());
        selectedDevices.remove(deviceInformation1);
    }

    /**
     * Puts back the title saved by the last drawer choice; failures are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getProfileEdit(ProfileEdit profileEdit) {
        try {
            title.setText(pastText);
        } catch (Exception e) {
        }
    }

    /**
     * Acts only for a device that is not expired and has an expiry date. isFrom picks the screen:
     * settings, control, the safe-zone list or the replay activity, each only while showGuide is
     * true, with control and safe zone also requiring isConnected == 1. An empty isFrom means a
     * selection change, and the event's device list replaces deviceSelected. Otherwise a toast
     * says expired (date present) or connection to the server (no date).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDevice(SendDeviceEvent deviceInformation) {
        if (!deviceInformation.device.getExpire() && deviceInformation.device.getExpireDate() != null) {
            if (!TextUtils.isEmpty(deviceInformation.isFrom)) {
                switch (deviceInformation.isFrom) {
                    case "setting": {
                        if (showGuide) {
                            icon_guide.setVisibility(View.GONE);
                            title.setText(R.string.setting);
                            lastTag = TAG_EDIT;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", deviceInformation.device);
                            addFragment(true,
                                    new SettingFragment(),
                                    bundle,
                                    true,
                                    1,
                                    getString(R.string.setting_fragment)
                            );
                        }
                        break;
                    }
                    case "control": {
                        if (showGuide) {
                            if (deviceInformation.device.getIsConnected() == 1) {
                                icon_guide.setVisibility(View.GONE);
                                title.setText(R.string.control);
                                lastTag = "tag_control";
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("item", deviceInformation.device);
                                addFragment(true, new ControlFragment(),
                                        bundle,
                                        true,
                                        1,
                                        getString(R.string.control_fragment));
                            } else {
                                Toaster.toast(this, getString(R.string.device_offline));
                            }
                        }
                        break;
                    }
                    case "safe": {
                        if (showGuide) {
                            if (deviceInformation.device.getIsConnected() == 1) {
                                title.setText(R.string.safe_zone);
                                lastTag = "tag_safe";
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("item", deviceInformation.device);

                                addFragment(true,
                                        new ListOfSafeZoneFragment(),
                                        bundle,
                                        true,
                                        1,
                                        getString(R.string.list_safe_fragment));

                            } else {
                                Toaster.toast(this, getString(R.string.device_offline));
                            }
                        }
                        break;
                    }
                    case "replay": {
                        if (showGuide) {
                            lastTag = "tag_replay";
                            // The replay activity type follows the same map preference as routing;
                            // the device is passed under "item".
                            Intent intent = PreferenceHandler.getDefaultMap(this) ? new Intent(this, ReplayActivity.class) : new Intent(this, ReplayNeshanActivity.class);
                            intent.putExtra("item",
                                    deviceInformation.device);
                            startActivity(intent);
                        }
                        break;
                    }
                }
            } else {
                deviceSelected.clear();
                deviceSelected.addAll(deviceInformation.deviceList);
            }
        } else {
            if (deviceInformation.device.getExpireDate() != null) {
                Toaster.toast(this, getString(R.string.device_expired));
            } else {
                Toaster.toast(this, getString(R.string.connected_server));
            }
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // While the download panel is visible, back only shows a toast; an open drawer is
            // closed before anything is popped.
            if (downloadDialog.getVisibility() != View.VISIBLE) {
                if (drawerLayout.isDrawerOpen(DRAWER_POSITION)) {
                    drawerLayout.closeDrawer(DRAWER_POSITION);
                } else {
                    final FragmentManager fm = getSupportFragmentManager();
                    Fragment fragment;
                    fragment = manager = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    // Leaving the notification list, the title is set from the tag of the fragment
                    // it covered; a tag not listed leaves the title unchanged.
                    if (fragment instanceof NotificationFragment) {
                        if (currentFrag != null) {
                            switch (currentFrag.getTag().toString()) {
                                case "AddDeviceFragment":
                                    title.setText(getString(R.string.add_device));
                                    break;
                                case "ListOfSafeZoneFragment":
                                    title.setText(getString(R.string.safe_zone));
                                    break;
                                case "SafeZoneFragment":
                                    title.setText(getString(R.string.safe_zone));
                                    break;
                                case "SafeZoneFragmentNeshan":
                                    title.setText(getString(R.string.safe_zone));
                                    break;
                                case "listchargefragment":
                                    title.setText(getString(R.string.charge_sim));
                                    break;
                                case "ListOfTicket":
                                    title.setText(getString(R.string.support));
                                    break;
                                case "AddTicketFragment":
                                    title.setText(getString(R.string.guide_add_device_title));
                                    break;
                                case "SettingFragment":
                                    title.setText(getString(R.string.setting));
                                    break;
                                case "ControlFragment":
                                    title.setText(getString(R.string.control));
                                    break;
                                case "EditProfileFragment":
                                    title.setText(getString(R.string.edit_info));
                                    break;
                                case "FragmentBuyAccount":
                                    title.setText(getString(R.string.buy));
                                    break;
                                case "selectLanguageFragment":
                                    title.setText(getString(R.string.select_language));
                                    break;
                                case "FragmentContactUs":
                                    title.setText(getString(R.string.contact_us));
                                    break;
                            }
                        }
                    }
                    // With exactly one entry left, this press returns to the device list, so the
                    // route button, the title and the guide icon are restored before
                    // super.onBackPressed pops the entry.
                    if (fm.getBackStackEntryCount() == 1) {
                        showDirectBtn();
                        if (getFragmentManager().findFragmentById(R.id.content_frame) != null) {
                            getFragmentManager().beginTransaction().remove(getFragmentManager().
                                    findFragmentById(R.id.content_frame)).commit();
                        }
                        String title = getString(R.string.list_of_device);
                        this.title.setText(title);
                        icon_guide.setVisibility(View.VISIBLE);
                    }
                    super.onBackPressed();
                }
            } else {
                Toaster.toast(this, getString(R.string.currently_updated));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // goes back to the device list when only one fragment is on the back stack
    protected void onBackPressedManually() {
        try {
            if (downloadDialog.getVisibility() != View.VISIBLE) {
                final FragmentManager fm = getSupportFragmentManager();
                manager = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // Acts only when exactly one back-stack entry exists; with none or several it does
                // nothing. It repeats onBackPressed's return to the list without its drawer and
                // notification-title handling.
                if (fm.getBackStackEntryCount() == 1) {
                    showDirectBtn();
                    if (getFragmentManager().findFragmentById(R.id.content_frame) != null) {
                        getFragmentManager().beginTransaction().remove(getFragmentManager().
                                findFragmentById(R.id.content_frame)).commit();
                    }
                    String title = getString(R.string.list_of_device);
                    this.title.setText(title);
                    icon_guide.setVisibility(View.VISIBLE);
                    super.onBackPressed();
                }
            } else {
                Toaster.toast(this, getString(R.string.currently_updated));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs many times, and registering twice would throw, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Boolean isUpdate = PreferenceHandler.getShowUpdate(MainActivity.this);
        if (!isUpdate) {
            updateDialog(true);
        }
        // Starts polling; a no-op when the timer already exists.
        start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // "finish" matches none of the names the guide icon checks, so its tap does nothing until
        // a fragment records itself again. Unregistering means events posted while paused are
        // missed, except sticky ones, which arrive on the next register.
        PreferenceHandler.setActiveFragmentNow(this, "finish");
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceHandler.setActiveFragmentNow(this, "finish");
        // The poll belongs to this screen: it stops with it.
        if (timer != null)
            timer.cancel();
        // Pairs with the three registrations in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getAlarmListenerBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getAlarmListenerBroadcastReceiverOne);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getAlarmListenerBroadcastReceiverTwo);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Plays the exit transition that mirrors the one in onCreate.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so its interceptors can adjust views as they are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Delays the drawer action by two nested posts of 100 and 400 ms, about 500 ms in all, before
     * selectMenu runs with the tag at the tapped position in menuItems.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        Handler handler2 = new Handler();

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (handler2 == null) {
                handler2 = new Handler();
            }
            handler2.postDelayed(() -> {
                handler2.postDelayed(() -> {
                    selectMenu(menuItems.get(position).getTag(), position);
                }, 400);
            }, 100);
        }
    }

    /**
     * Rebuilds the tabs with page 1 selected.
     */
    private BroadcastReceiver getAlarmListenerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTabStripStyleSecond();
        }

    };
    /**
     * Rebuilds the tabs with page 0 selected.
     */
    private BroadcastReceiver getAlarmListenerBroadcastReceiverOne = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            setTabStripStyle();


        }

    };
    /**
     * Rebuilds the tabs with page 2 selected.
     */
    private BroadcastReceiver getAlarmListenerBroadcastReceiverTwo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTabStripStyleThree();
        }

    };
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared by logOut, which creates it, and updateDialog's failure path, which only dismisses it
     * when present.
     */
    private DialogFragment loaderDialog;
    /**
     * Set to the support fragment in the content frame by selectMenu and both back handlers.
     */
    private Fragment manager;
    /**
     * Written by the listener added in onCreate, only while page 0 is scrolling.
     */
    float tempPositionOffset;
}
