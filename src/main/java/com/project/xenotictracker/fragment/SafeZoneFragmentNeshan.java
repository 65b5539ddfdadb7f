/*
 * Lets the user place a circular safe zone for a tracked device on a Neshan map and sends it to
 * the web service, either as a new zone or as an edit of an existing fence. onCreateView reads the
 * arguments, seeds the centre from the stored fence or the last known location, wires the seek bar
 * and buttons, and then calls onMapReady directly, which sets the zoom, configures the map and
 * draws the first circles. After that, every camera move and every seek bar change redraws the
 * zone at the camera target and copies that target into Lat/Lng. Lat, Lng and rad are what send
 * passes to the server. The lifecycle calls initLocation in onStart, then startLocationUpdates in
 * onResume, then stopLocationUpdates in onPause; the fused updates keep myLocation current for the
 * locate-me button.
 */
package com.project.xenotictracker.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.carto.graphics.Color;
import com.carto.styles.LineStyle;
import com.carto.styles.LineStyleBuilder;
import com.github.clans.fab.FloatingActionButton;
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
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.LocationProvider;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.Fence;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.PersianTextView;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Circle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SafeZoneFragmentNeshan extends Fragment implements  LocationListener{

    /**
     * Request code passed to startResolutionForResult when location settings need the user's
     * consent, so the result reaches the activity under this code.
     */
    final int REQUEST_CODE = 123;
    private static final String TAG = SafeZoneFragmentNeshan.class.getName();
    FloatingActionButton swStyle;
    int style;
    private boolean isLight;
    private final  int DISTANCE=1000;
    private final int RADIUS=2000;
    private MapView mapView;
    FloatingActionButton btn_location_me, changeType, btn_zoom_in, btn_zoom_out;
    private Circle circle, circleh, centerCircle;
    private AppCompatSeekBar seekbar;
    private  PersianTextView tv_radius;
    /**
     * Zone radius in metres that send passes to the server; setDistance rewrites it in whole
     * kilometres whenever the seek bar changes.
     */
    private Integer rad=500;
    private DeviceInformation information;
    private String modeAlarm, nameOfZone;
    /**
     * Fence being edited, taken from the "info" argument; null means the send button adds a new
     * zone instead of editing one.
     */
    private Fence info;
    private  Button send;
    private Call<String> callAdd;
    /**
     * Alarm type, mode and zone name come from the stored fence when editing, and are overwritten
     * by the safe zone dialog's callback.
     */
    private Integer typeAlarm;
    private  DialogFragment loadingDialog;
    private  boolean isHybrid=false;
    /**
     * mainradius is the drawn zone radius in metres, centerCircleradius is the size of the centre
     * dot for the current zoom, and rc is the last value picked by setRadiusCenterCircle.
     */
    private  double mainradius,centerCircleradius,rc;
    /**
     * True only when an existing fence was passed in. It makes initMap centre on the fence and
     * makes onMapReady restore the exact stored radius.
     */
    private  boolean _New=false;
    private Location location, myLocation;
    /**
     * Zone centre as strings. setPosition overwrites both with the camera target on every redraw,
     * so send always uses the last drawn centre.
     */
    private  String Lat,Lng;
    private LatLng latLngCircle;
    /**
     * Initial zoom for initMap. It stays 7 for a new zone, and onMapReady replaces it from the
     * radius when editing.
     */
    private  float pervZoom=7;
    /**
     * radiusProg is the radius in metres used by setPosition to draw the zone; rangeSeekBar is the
     * starting seek bar value in kilometres.
     */
    private  int radiusProg,rangeSeekBar=1;

    public SafeZoneFragmentNeshan() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Applies the language stored in preferences as the default locale before the layout is
        // inflated. On API 16 and below, the locale is written into the resources' configuration
        // directly.
        Locale locale = new Locale(PreferenceHandler.getDefaultLanguage(getActivity()));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            config.setLocale(locale);
            getActivity().createConfigurationContext(config);
        } else {
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        View view = inflater.inflate(R.layout.fragment_safe_zone_neshan, container, false);
        mapView = (MapView) view.findViewById(R.id.map);
        // Records SafeZoneFragment's class name as the active fragment. onDestroyView resets it to
        // "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), SafeZoneFragment.class.getName());
        btn_location_me = (FloatingActionButton) view.findViewById(R.id.btn_location_me);
        btn_zoom_in = (FloatingActionButton) view.findViewById(R.id.btn_zoom_in);
        btn_zoom_out = (FloatingActionButton) view.findViewById(R.id.btn_zoom_out);
        swStyle=(FloatingActionButton) view.findViewById(R.id.btn_swStyle);
        changeType =(FloatingActionButton) view.findViewById(R.id.btn_changeType);
        seekbar=(AppCompatSeekBar)view.findViewById(R.id.seekBar);
        tv_radius=(PersianTextView)view.findViewById(R.id.tv_radius);

        // "item" carries the device, whose pkId is used when adding. "info" carries a fence to
        // edit and fills the centre, radius, alarm settings and name.
        if (getArguments() != null) {
            information = (DeviceInformation) getArguments().getSerializable("item");
            if (getArguments().getSerializable("info") != null) {
                _New=true;
                info = (Fence) getArguments().getSerializable("info");
                Lat = info.getLatitude();
                Lng = info.getLongitude();
                rad=info.getRadius();
                typeAlarm = info.getAlarmType();
                modeAlarm = info.getMode();
                nameOfZone=info.getFenceName();

            }
        }
        try {
            // When adding, the centre starts at the last location known to LocationProvider. If
            // there is none, Lat/Lng stay null and initMap later falls back to fixed coordinates.
            if (info == null) {
                LocationProvider locationProvider = LocationProvider.getInstance(getActivity());
                location = locationProvider.getLocation();
                if (location != null) {
                     _New=false;
                     double lat = location.getLatitude();
                     double lon = location.getLongitude();
                     Lat=String.valueOf(lat);
                     Lng=String.valueOf(lon);
                     tv_radius.setText(rangeSeekBar+" Km");
                     // Set before the change listener is registered below, so this does not
                     // trigger a redraw.
                     seekbar.setProgress(rangeSeekBar);
                }
                rad=500;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // setMin exists only from API 26. On older devices progress can reach 0, which the
        // listener treats as 1 km.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekbar.setMin(1);
        }
        // The range goes up to 101, but setRadius and setDistance clamp it to 100, so 101 behaves
        // like 100 km.
        seekbar.setMax(101);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 5 shows "5 Km", sets radiusProg and mainradius to 5000 and rad
                // to 5000, resizes the centre dot for the current zoom, and redraws both circles
                // at the camera target.
                progress = Math.max(progress, 1);
                mapView.removeCircle(centerCircle);
                mapView.removeCircle(circle);
                setRadius(progress);
                setDistance(progress);
                setRadiusCenterCircle(mapView.getZoom());
                setPosition(mapView.getCameraTargetPosition());
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        btn_location_me.setImageResource(R.drawable.ic_location_me);
        changeType.setImageResource(R.drawable.ic_layer_group);
        btn_zoom_in.setImageResource(R.drawable.ic_zoom_in);
        btn_zoom_out.setImageResource(R.drawable.ic_zoom_out);
        send=(Button)view.findViewById(R.id.send);
        // Shows the safe zone dialog 500 ms later on this thread's looper, prefilled with the
        // current alarm type, mode and name. Its callback stores the user's choices for send.
        new Handler().postDelayed(new Runnable () {
            @Override
            public void run() {
                DialogHelper.showSafeZoneDialog(
                        getFragmentManager(),
                        ((alarmType, mode, zoneName) -> {
                                    typeAlarm = alarmType;
                                    modeAlarm = mode;
                                    nameOfZone = zoneName;
                                    GeneralHelper.hideKeyboard(getActivity(), getView());
                                }
                        ),typeAlarm,modeAlarm,nameOfZone
                );
            }
        },500);

        // Refuses to send without a centre. Otherwise it adds a zone under the device's pkId when
        // no fence was given, or edits the fence by its id, always with rad in metres.
        send.setOnClickListener(view1 -> {
            if (TextUtils.isEmpty(Lat)) {
                Toaster.toast(
                        getActivity(),
                        getActivity().getResources().getString(R.string.please_specify_the_area)
                );
                return;
            }
            if(info==null){
                addSafeZone(Lat,Lng,information.getPkId(),typeAlarm,rad,modeAlarm);
            }
            else {
                deviceEditFence(Lat, Lng, info.getId(), typeAlarm, rad, modeAlarm);
            }
        });

        // Toggles between map styles 4 and 1 and swaps the icon. This state is separate from the
        // light/dark toggle in onMapReady.
        changeType.setOnClickListener( view1 -> {
            if(!isHybrid){
                isHybrid=true;
                mapView.setMapStyle(4);
                changeType.setImageResource(R.drawable.ic_layer_group_fill);
            }else {
                isHybrid=false;
                mapView.setMapStyle(1);
                changeType.setImageResource(R.drawable.ic_layer_group);
            }
        });
        btn_location_me.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myLocation is filled by the fused location callback or onLocationChanged. Until
                // the first fix arrives, the click only runs the location check and does not move
                // the camera.
                GeneralHelper.isLocation(getActivity());
                if (myLocation != null) {
                    LatLng currentLoc = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    mapView.moveCamera(currentLoc, 0F);
                    mapView.setZoom(15, 0.25f);
                }
            }
        });
        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapView.setZoom(mapView.getZoom() - 1, 0.3f);
            }
        });
        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapView.setZoom(mapView.getZoom() + 1, 0.3f);
            }
        });
        // Called synchronously here rather than from a map callback, so the views and arguments
        // above must already be set.
        onMapReady(mapView);
        return view;
    }

    /**
     * Shows a loading dialog and enqueues the add call with the stored zone name. A body of "OK"
     * navigates back, 502 or 400 shows the parsed server error, and anything else shows a generic
     * error. The dialog is dismissed in every path, including exceptions.
     */
    private void addSafeZone(String latitude, String longitude, Integer pkId, Integer alarmType, Integer rad, String mode) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        callAdd = ServiceHelper.getInstance().deviceAddFence(latitude, longitude, pkId, alarmType,rad, mode,this.nameOfZone);
        callAdd.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.body() != null) {
                        if (response.body().equals("OK")) {
                            getActivity().onBackPressed();
                        } else if (response.code()==502) {
                            Utility.parseErrorToast(response,getActivity());
                        }else if (response.code()==400) {
                            Utility.parseErrorToast(response,getActivity());
                        } else {
                            Toaster.toast(getActivity(), ErrorHandler.retrunEror("",getActivity()));
                        }
                    } else if (response.code()==502||response.code()==400) {
                        Utility.parseErrorToast(response,getActivity());
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("",getActivity()));
                    }
                    loadingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only dismisses the loading dialog; no message is shown to the
                // user.
                try {
                    loadingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


        });

    }
    /**
     * Same response handling as addSafeZone, but it sends the fence id rather than the device id
     * and dismisses the loading dialog before inspecting the response.
     */
    private void deviceEditFence(String latitude, String longitude, Integer id, Integer alarmType,Integer rad, String modeAlarm) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        callAdd = ServiceHelper.getInstance().deviceEditFence(latitude, longitude, id, alarmType,rad, modeAlarm,this.nameOfZone);
        callAdd.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loadingDialog.dismiss();
                    if (response.body() != null) {
                        if (response.body().equals("OK")) {
                            getActivity().onBackPressed();
                        } else if (response.code()==502) {
                            Utility.parseErrorToast(response,getActivity());
                        }else if (response.code()==400) {
                            Utility.parseErrorToast(response,getActivity());
                        } else {
                            Toaster.toast(getActivity(), ErrorHandler.retrunEror("",getActivity()));
                        }
                    } else if (response.code()==502||response.code()==400) {
                        Utility.parseErrorToast(response,getActivity());
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("",getActivity()));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Configures the map controls and the camera listeners, then places the camera at the fence or
     * starting centre with the given zoom and no animation.
     */
    private void initMap(float zoomLvl) {
        if (mapView != null) {
            try {
                mapView.setMyLocationEnabled(true);  //enable current location.
                mapView.getSettings().setMyLocationButtonEnabled(false);
                mapView .getSettings().setMapRotationEnabled(true);
                mapView .getSettings().setZoomControlsEnabled(false);
                mapView .getSettings().setMarkerClusteringEnabled(true);
                mapView.setOnCameraIdleListener(new MapView.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Only when one of the circle references is still null, it tries to remove
                        // both circles and logs any exception.
                        if(centerCircle==null||circle==null) {
                            try {
                                mapView.removeCircle(centerCircle);
                                mapView.removeCircle(circle);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }

                });
                mapView.setOnCameraMoveListener(new MapView.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        try {
                            if(centerCircle==null||circle==null) {
                                mapView.removeCircle(centerCircle);
                                mapView.removeCircle(circle);
                            }
                            setRadiusCenterCircle(mapView.getZoom());
                            setPosition(mapView.getCameraTargetPosition());
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                });
                mapView.setMapStyle(1);  //change style

                if(_New) {
                    mapView.moveCamera(new LatLng(Double.valueOf(Lat), Double.valueOf(Lng)), 0F);
                    mapView.setZoom(zoomLvl, 0);
                }else {

                    // With no stored or last known position, the camera starts at these fixed
                    // coordinates; setCircle uses the same values.
                    if(Lng==null||Lat==null) {
                        Lng = "52.7954279";
                        Lat = "33.829233";
                    }
                    mapView.moveCamera(new LatLng(Double.valueOf(Lat), Double.valueOf(Lng)), 0F);
                    mapView.setZoom(zoomLvl, 0);

                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                checkGooglePlayService();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Returns false and shows the update dialog when Play services is not reported as SUCCESS.
     */
    private boolean checkGooglePlayService() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        } else {
            return true;
        }
    }
    private void showUpdateGooglePlayServiceDialog() {
        DialogHelper.showDialog(
                getFragmentManager(), R.string.update_play_services_title,
                R.string.update_play_services_desc, R.string.ok,
                R.string.cancel, false, false, new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        try {
                            // Opens the Play services page in a market app. If no app can handle
                            // the intent, a toast is shown instead.
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(("market://details?id=com.google.android.gms"))
                            ));
                        } catch (ActivityNotFoundException e) {
                            Toaster.toast(getActivity(), R.string.no_market_installed, 1);
                            e.printStackTrace();
                        }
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
                }
        );
    }

    /**
     * Set in onMapReady to a callback that copies the latest fix into myLocation.
     */
    private LocationCallback mLocationCallback;

    public void onMapReady(MapView map) {
        mapView=map;
        // When editing, the zoom comes from the stored radius. At shared boundaries, the earlier
        // branch wins: 1000 m gives 13, 2500 m gives 11.5 and 15000 m gives 10.5, so the
        // 10000–20000 branch only catches 15001–20000. Radii above 120000 m get 30.
        if(info!=null){
            rad=info.getRadius();
            if(rad<=1000){
                pervZoom=13.0f;
            }
            else if (rad>=1000&&rad<=5000){
                pervZoom=11.5f;
            }
            else if (rad>=5000&&rad<=10000){
                pervZoom=11;
            }
            else if (rad>=10000&&rad<=15000){
                pervZoom=10.5f;
            }
            else if (rad>=10000&&rad<=20000){
                pervZoom=10;
            }
            else if (rad>=20000&&rad<=25000){
                pervZoom=9.5f;
            }
            else if (rad>=25000&&rad<=30000){
                pervZoom=9;
            }
            else if (rad>=30000&&rad<=35000){
                pervZoom=8.7f;
            }
            else if (rad>=35000&&rad<=40000){
                pervZoom=8.5f;
            }
            else if (rad>=40000&&rad<=45000){
                pervZoom=8.1f;
            }

            else if (rad>=45000&&rad<=50000){
                pervZoom=7.9f;
            }
            else if (rad>=50000&&rad<=55000){
                pervZoom=7.7f;
            }
            else if (rad>=55000&&rad<=60000){
                pervZoom=7.5f;
            }
            else if (rad>=60000&&rad<=65000){
                pervZoom=7.4f;
            }
            else if (rad>=65000&&rad<=75000){
                pervZoom=7.3f;
            }
            else if (rad>=75000&&rad<=80000){
                pervZoom=7.2f;
            }
            else if (rad>=80000&&rad<=85000){
                pervZoom=7.1f;
            }
            else if (rad>=85000&&rad<=90000){
                pervZoom=7.1f;
            }
            else if (rad>=90000&&rad<=95000){
                pervZoom=7.0f;
            }
            else if (rad>=95000&&rad<=100000){
                pervZoom=6.9f;
            }
            else if (rad>=100000&&rad<=105000){
                pervZoom=6.8f;
            }
            else if (rad>=105000&&rad<=110000){
                pervZoom=6.7f;
            }
            else if (rad>=110000&&rad<=115000){
                pervZoom=6.6f;
            }
            else if (rad>=115000&&rad<=120000){
                pervZoom=6.5f;
            }
            else {
                pervZoom=30f;
            }
        }
        initMap(pervZoom);
        // Chooses the day or night style from preferences and sets the matching icon. The click
        // handler flips between styles 1 and 2 and applies the new style to the map.
        if(!PreferenceHandler.getIsNight(getActivity())) {
            style = 1;
            swStyle.setImageResource(R.drawable.ic_moon);
            isLight=true;
        }else {
            style = 2;
            swStyle.setImageResource(R.drawable.ic_sun);
            isLight=false;
        }
        swStyle.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isLight) {
                    style = 1;
                    swStyle.setImageResource(R.drawable.ic_moon);
                    isLight=true;
                }
                else {
                    style = 2;
                    swStyle.setImageResource(R.drawable.ic_sun);
                    isLight=false;
                }
                mapView.setMapStyle(style);
            }
        });
        mLocationCallback=new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation=locationResult.getLastLocation();
            }
        };
       // When editing, setting the progress fires onProgressChanged if the value changes. That
       // redraws the circles and rewrites rad in whole kilometres, so the exact radius is restored
       // afterwards: 2500 m shows progress 2 and stays 2500. A new zone starts at 1 km, with rad
       // set to 1000.
       if(_New) {
           setCircle(rad);
           tv_radius.setText(rangeSeekBar+" Km");
           int exactRad = rad;
           seekbar.setProgress(rad/1000);
           rad = exactRad;
           radiusProg = exactRad;
           mainradius = exactRad;
           setPosition(mapView.getCameraTargetPosition());
           tv_radius.setText(rad/1000+" Km");
       }else {
          // For a new zone, this sets rad to 1000 and draws a 1 km circle at the starting centre.
          setDistance(rangeSeekBar);
          setCircle(rangeSeekBar*1000);
       }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops fused updates while paused; onResume starts them again.
        stopLocationUpdates();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Builds the clients and request here because startLocationUpdates in onResume and
        // stopLocationUpdates in onPause both use them.
        initLocation();
    }
    @Override
    public void onResume() {
        // Assumes the host is MainActivity. The guide icon is hidden while this screen is shown,
        // and onDetach makes it visible again.
        MainActivity activity = (MainActivity) getActivity();
        activity.icon_guide.setVisibility(View.GONE);
        startLocationUpdates();
        super.onResume();
    }
    @Override
    public void onDetach() {
        MainActivity activity = (MainActivity) getActivity();
        activity.icon_guide.setVisibility(View.VISIBLE);
        super.onDetach();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {

    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    public void onLocationChanged(Location location) {
        // Framework listener path. It writes the same field as the fused callback, and the most
        // recent write wins.
        myLocation=location;
    }
    /**
     * Draws the centre dot and the zone circle at Lat/Lng, using the current centerCircleradius
     * and the given radius, which also becomes mainradius and radiusProg. A null position falls
     * back to the same fixed coordinates as initMap.
     */
    private void setCircle(Integer radius) {
        // centerCircleradius is whatever setRadiusCenterCircle last stored. It keeps its initial 0
        // if that method has not run yet.
        try {
            mainradius = radius;
            radiusProg = radius;
            if(Lng==null||Lat==null){
                Lng="52.7954279";
                Lat="33.829233";
            }
             latLngCircle=new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
            final LatLng Position=new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
            final LatLng pos=new LatLng(Double.valueOf(Lat)-0.00475, Double.valueOf(Lng));
            LineStyleBuilder lineStyleBuilderCircle = new LineStyleBuilder();
            lineStyleBuilderCircle.setColor(new Color(0xFFff0000));
            lineStyleBuilderCircle.setWidth(0.5f);
            lineStyleBuilderCircle.setStretchFactor(0);
            centerCircle = new Circle(Position,centerCircleradius,new Color(0xffff0000),lineStyleBuilderCircle.buildStyle());
            mapView.addCircle(centerCircle);
            LineStyleBuilder lineStyleBuilderZoneCircle = new LineStyleBuilder();
            lineStyleBuilderZoneCircle.setColor(new Color(0xFFff0000));
            lineStyleBuilderZoneCircle.setWidth(0.5f);
            lineStyleBuilderZoneCircle.setStretchFactor(0);
            circle = new Circle(Position,(mainradius),new Color(getResources().getColor(R.color.transparent)),lineStyleBuilderZoneCircle.buildStyle());
            mapView.addCircle(circle);
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }
    }
    /**
     * Converts seek bar kilometres to the drawn radius, clamped to 100 km. Progress 3 shows "3 Km"
     * and sets radiusProg and mainradius to 3000.
     */
    private void setRadius(double progress) {
        int prog;
        prog = (int) progress;
        if (prog > 100) {
            prog = 100;
        }
        tv_radius.setText(prog + " Km");
        radiusProg = prog * 1000;
        mainradius = radiusProg;
    }
    /**
     * Picks the centre dot size in metres from the zoom, so the dot stays a similar size on
     * screen. Because ranges share endpoints, the earlier branch wins: zoom 12 gives 200 and zoom
     * 15 gives 50. Zooms between 7 and 7.5, below 2 or above 21 match nothing, so the previous rc
     * is kept.
     */
    private void setRadiusCenterCircle(double zoom) {
        if (zoom >= 2 && zoom <= 3 ) {
            rc =42000;
        } else if (zoom >= 3 && zoom <= 4 ) {
            rc =  18000;
        }
        else if (zoom >= 4 && zoom <= 5 ) {
            rc =  12000;
        }
       else if (zoom >= 5 && zoom <= 6 ) {
            rc =  6000;
        }
      else if (zoom >= 6 && zoom <= 7 ) {
            rc = 2000;
        }
        else if (zoom >= 7.5 && zoom <= 8.5 ) {
            rc = 1200;
        }
        else if (zoom >= 8.5 && zoom <= 9.5 ) {
            rc = 1000;
        }
        else if (zoom >= 9.5 && zoom <= 10.5 ) {
            rc = 600;
        }
        else if (zoom>= 10.5 && zoom <= 11 ) {
            rc=400;
        }
        else  if (zoom >= 11 && zoom <= 12 ) {
            rc = 200;
        }
        else if (zoom >= 12 && zoom <= 13 ) {
            rc = 100;
        }
        else if (zoom >= 13 && zoom <= 15) {
            rc = 50;
        }
        else if (zoom >= 15 && zoom <= 18) {
            rc = 20;
        }
        else if (zoom >= 18 && zoom <= 21) {
            rc = 10;
        }
        centerCircleradius=rc;
    }
    /**
     * Runs on the UI thread. It stores the position as the new centre and replaces both circles
     * there, using radiusProg for the zone and centerCircleradius for the dot. If the fragment is
     * detached, getActivity() is null and the exception is caught and logged.
     */
    private void setPosition(final LatLng latLng) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Lat=String.valueOf( latLng.getLatitude());
                    Lng=String.valueOf(latLng.getLongitude());
                    mapView.removeCircle(circle);
                    mapView.removeCircle(centerCircle);
                    circle = new Circle(latLng,radiusProg,new Color(0x220000FF),getLineStyle(0xffff0000,0.5f));
                    mapView.addCircle(circle);
                    centerCircle = new Circle(latLng,centerCircleradius,new Color(0xffff0000),getLineStyle(0xffff0000,0.5f));
                    mapView.addCircle(centerCircle);
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Sets the radius sent to the server from seek bar kilometres, clamped so rad never exceeds
     * 100000 m.
     */
    private void setDistance(int progress){
        int prog;
        prog=progress;
        if(prog>100){
            prog=100;
        }
        rad=prog*1000;
    }


        @Override
        public void onDestroyView() {
            // Resets the stored active fragment marker that onCreateView set.
            PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
            super.onDestroyView();
        }
    /**
     * Builds a circle outline with the given ARGB colour and width; a stretch factor of 0 keeps
     * the line unstretched.
     */
    private LineStyle getLineStyle (int color, float borderWidth) {
        final LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setColor(new Color(color));
        lineStyleBuilder.setWidth(borderWidth);
        lineStyleBuilder.setStretchFactor(0);
        return lineStyleBuilder.buildStyle();
    }
    private LocationRequest locationRequest;
    private SettingsClient settingsClient;
    private LocationCallback locationCallback;
    private LocationSettingsRequest locationSettingsRequest;
    private String lastUpdateTime;
    private Boolean mRequestingLocationUpdates;
    private FusedLocationProviderClient fusedLocationClient;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

    /**
     * Dividing by 1 makes the fastest interval equal the normal one, so updates are requested
     * every 1000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 1;

    /**
     * Creates the fused client and the settings client. The callback stores each fix in myLocation
     * together with its time, and the request asks for high accuracy every second.
     */
    private void initLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        settingsClient = LocationServices.getSettingsClient(getActivity());
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation=locationResult.getLastLocation();
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            }
        };
        mRequestingLocationUpdates = false;
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }
    /**
     * Checks the device settings before requesting updates. On success, updates are delivered on
     * the calling thread's looper, which is the main thread when called from onResume. The
     * listeners are bound to the activity, so they are removed when it stops.
     */
    private void startLocationUpdates() {
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // RESOLUTION_REQUIRED asks the user to change settings, with the result
                        // returned to the activity under REQUEST_CODE. SETTINGS_CHANGE_UNAVAILABLE
                        // logs the problem and shows a toast. Any other status is ignored.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(getActivity(), REQUEST_CODE);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);
                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        }


                    }
                });
    }
    /**
     * Unregisters the callback that startLocationUpdates registered; the completion result is not
     * inspected.
     */
    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }
}
