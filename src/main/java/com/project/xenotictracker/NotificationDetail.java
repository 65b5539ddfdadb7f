/*
 * Shows one alarm on a screen with a Google map: its name, time, a localized message, an optional
 * speed line and a marker where it happened. onCreate binds the views, resets the notification
 * flags in PreferenceHandler and requests the map. Only when onMapReady fires does it read the
 * launching intent and call getDetail, so the map exists before any marker is placed. getDetail
 * fetches the alarm from the server, stores alarm, idDevice and alarmName, and calls fillData,
 * which fills the views and calls initMap. onBackPressed and finish decide where the user returns
 * and which exit animation plays.
 */
package com.project.xenotictracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationDetail extends BaseActivity implements OnMapReadyCallback {
    GoogleMap mGoogleMap;
    TextView title, time, titleMain, toolbar_main_close_icon, blog;
    ImageView toolbar_main_right_icon;
    /**
     * True when the intent's isFromNotification extra is set; it picks which id extra getDetail
     * receives and how onBackPressed leaves the screen.
     */
    private boolean isFrom;
    /**
     * Stays null when there is no longitude or the saved language is none of fa, en, ar or zh; the
     * speed step in fillData handles that null.
     */
    private String textBlog;
    private Alarm alarm;
    private String alarmName;
    private DialogFragment loadingDialog;
    /**
     * Set from the intent or from the server reply; fillData looks up the device name with it.
     */
    private Integer idDevice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; finish plays the matching reverse.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_notification_detail);
        toolbar_main_right_icon = findViewById(R.id.toolbar_main_right_icon);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        // Alarm loading starts in onMapReady, not here, because fillData's initMap draws on the
        // map this call delivers.
        mapFragment.getMapAsync(this);
        title = findViewById(R.id.title);
        time = findViewById(R.id.date);
        titleMain = findViewById(R.id.toolbar_main_title);
        toolbar_main_close_icon = findViewById(R.id.toolbar_main_close_icon);
        blog = findViewById(R.id.blog);
        toolbar_main_right_icon.setVisibility(View.GONE);
        titleMain.setText(R.string.message_details);
        // These run on every open, however the screen was launched: the notification flag is set,
        // the pending-notification flag is cleared and the stored notification alarm id is reset.
        PreferenceHandler.setIsFromNotification(this, true);
        PreferenceHandler.setOpenNotification(this, false);
        PreferenceHandler.setIdAlarmNotification(this, "");

    }

    /**
     * Called only from getDetail's callback, after alarm, idDevice and alarmName are set. If the
     * speed is not a whole number, for example "12.5", Integer.valueOf throws, and the catch in
     * onResponse skips the blog text and the close-button listener.
     */
    private void fillData() {
        DeviceInformation deviceInformation = DeviceInformation.getDeviceWithId(this, idDevice);
        // Without a longitude there is no marker and no location message; only the title, the time
        // and any speed line are shown.
        if (!TextUtils.isEmpty(alarm.getLongitude())) {
            initMap(deviceInformation.getDeviceName());
            // At most one of these four checks matches. Any other language leaves textBlog
            // unchanged.
            if (PreferenceHandler.getDefaultLanguage(this).equals("fa")) {
                textBlog = "شما یک اخطار " + alarmName + " برای دستگاه " + deviceInformation.getDeviceName() + " در نقطه ی مشخص شده در نقشه ی پایین صفحه دریافت کرده اید ";
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("en")) {
                textBlog = "You have received a warning " + alarmName + " for device " + deviceInformation.getDeviceName() + " at the point indicated in the map at the bottom of the page ";
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("ar")) {
                textBlog = "لقد تلقيت تحذيرًا " + alarmName + " للجهاز " + deviceInformation.getDeviceName() + " عند النقطة المحددة على الخريطة أسفل الصفحة ";
            }
            if (PreferenceHandler.getDefaultLanguage(this).equals("zh")) {
                textBlog = "您已收到设备 " + deviceInformation.getDeviceName() + " 的警告 " + alarmName + "，位置如页面底部地图所示 ";
            }
        }
        title.setText(alarmName);
        // The server time is read in this pattern, in the device's default time zone, and shown
        // through GeneralHelper.getPersianDateFromMillis. A missing or malformed value is caught
        // and leaves the time view unchanged.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(alarm.getCreatedAt());
            time.setText(GeneralHelper.getPersianDateFromMillis(date.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A speed of "0" adds nothing. A speed of "45" adds the your-speed text, 45 and the km/h
        // text, on a new line only if a location message came first.
        if (!TextUtils.isEmpty(alarm.getSpeed()) && Integer.valueOf(alarm.getSpeed()) != 0) {
            textBlog = (textBlog == null ? "" : textBlog + "\n") + getString(R.string.your_speed_moment) + alarm.getSpeed() + getString(R.string.km_h);
        }
        blog.setText(textBlog);
        // The listener is attached only here, so the close icon does nothing until an alarm has
        // loaded and this point is reached.
        toolbar_main_close_icon.setOnClickListener(e -> {
            finish();
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (getIntent() != null) {
            isFrom = getIntent().getBooleanExtra("isFromNotification", false);
            if (!isFrom) {
                alarm = (Alarm) getIntent().getSerializableExtra("item");
                alarmName = alarm.getAlarmMode(this);
                idDevice = getIntent().getIntExtra("idDevice", 0);
                getDetail(getIntent().getStringExtra("idAlarm"));
            } else {
                getDetail(getIntent().getStringExtra("id"));
            }
        }
    }

    /**
     * Places one marker at the alarm's coordinates and animates the camera there at zoom 14. The
     * coordinates are strings, so a non-numeric value throws NumberFormatException, which
     * onResponse catches, and the text views stay unfilled.
     */
    private void initMap(String name) {

        LatLng loc = new LatLng(Double.valueOf(alarm.getLatitude()), Double.valueOf(alarm.getLongitude()));
        mGoogleMap.addMarker(new MarkerOptions()
                .position(loc)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.start))
                .title(getString(R.string.start)));
        Log.e("initMap",alarm.getLongitude()+" "+alarm.getLatitude());
        CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(loc, 14.0f);
        mGoogleMap.animateCamera(zoom);
    }

    /**
     * Shows a loading dialog, then fetches the alarm asynchronously. The dialog is dismissed on
     * success and on failure; on failure nothing else happens, so the screen stays empty.
     */
    private void getDetail(String id) {
        loadingDialog = DialogHelper.showLoadingDialog(getSupportFragmentManager(), R.string.loading);
        ServiceHelper.getInstance().getAlarmDetail(id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loadingDialog.dismiss();
                    Gson gson = new Gson();
                    // A null body makes Gson return null, and the next line then throws; the catch
                    // leaves the screen unfilled.
                    alarm = gson.fromJson(response.body(), Alarm.class);
                    idDevice = alarm.getDeviceId();
                    alarmName = alarm.getAlarmMode(NotificationDetail.this);
                    fillData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opened from inside the app, back returns to the previous screen. Opened from a
        // notification, MainActivity starts as the root of a fresh task, because CLEAR_TASK
        // removes the existing one, and this screen finishes.
        if (!isFrom) {
            super.onBackPressed();
        } else {
            Intent myIntent = new Intent(this, MainActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }
}
