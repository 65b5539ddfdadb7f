/*
 * Lets the user place a circular geofence for a tracked device on a Google map and submits it to
 * the web service, either as a new zone or as an edit of a fence passed in the arguments. The zone
 * center follows the camera target: each camera move rewrites Lat and Lng and recenters both
 * circles. The seek bar sets the radius in whole kilometres, stored in rad as metres. onCreateView
 * wires the views and reads the arguments, onMapReady picks a start zoom, styles the map and draws
 * the circles, and a delayed initMap moves the camera. Send calls the add or edit endpoint and
 * leaves the screen when the body is OK.
 */
package com.project.xenotictracker.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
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

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SafeZoneFragment extends Fragment implements OnMapReadyCallback, LocationListener {
    private final int DISTANCE = 1000;
    /**
     * Starting radius in metres of the solid center marker. setRadiusCenterCircle replaces it with
     * a zoom-dependent value once the camera moves.
     */
    private final int RADIUS = 2000;
    private GoogleMap mGoogleMap;
    private Circle circle, centerCircle;
    private Button send;
    /**
     * Seek bar start value in kilometres. The constructor sets it to 1 and the shown code never
     * changes it, so a new zone starts at 1 km.
     */
    private int rangeSeekBar;
    private Location location, myLocation;
    private AppCompatSeekBar seekbar;
    private PersianTextView tv_radius;
    /**
     * Zone radius in metres that is sent to the server. Seek bar changes set it to km × 1000
     * through setDistance.
     */
    private Integer rad = 500;
    /**
     * Fence being edited. When it is non-null, send calls the edit endpoint instead of the add
     * endpoint.
     */
    private Fence info;
    private DeviceInformation information;
    /**
     * Zone center as decimal strings. Each use parses them with Double.valueOf, and every camera
     * move replaces them with the camera target.
     */
    private String Lat, Lng;
    private Call<String> callAdd;
    private DialogFragment loadingDialog;
    /**
     * Current center-marker radius in metres. It is a field so that zoom levels outside every
     * listed range leave the previous value in place.
     */
    private double rc;
    /**
     * _New is true only when a fence came in the arguments. It decides whether onMapReady restores
     * the stored radius and whether initMap centers on that fence.
     */
    private boolean isHybrid = false, _New = false;
    /**
     * Zoom for the first camera move. It stays 7 unless the radius of an edited fence selects
     * another level in onMapReady.
     */
    private float pervZoom = 7;
    /**
     * typeAlarm, modeAlarm and nameOfZone come from the safe-zone dialog, are prefilled from an
     * edited fence, and are sent with both add and edit.
     */
    private Integer typeAlarm;
    private String modeAlarm;
    private boolean isLight;
    private String nameOfZone;

    private LocationCallback mLocationCallback;

    private MapStyleOptions style;

    FloatingActionButton btn_location_me, btn_zoom_in, btn_zoom_out, swStyle, changeType;

    public SafeZoneFragment() {
        this.rangeSeekBar = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the process default locale from the saved language preference before the layout is
        // inflated, so texts built afterwards use that language.
        Locale myLocale = new Locale(PreferenceHandler.getDefaultLanguage(getActivity()));
        Locale.setDefault(myLocale);
        Configuration configuration = new Configuration();
        if (Build.VERSION.SDK_INT > 16) {
            configuration.setLocale(myLocale);
            getActivity().createConfigurationContext(configuration);
        } else {
            configuration.locale = myLocale;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        final View rootView = inflater.inflate(R.layout.fragment_safe_zone, container, false);

        // The map is a child fragment inside this layout. If R.id.map were absent, the lookup
        // would return null and getMapAsync below would throw.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // Records this screen as the active fragment in preferences. onDestroyView resets the
        // value to "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), "com.project.xenotictracker.fragment.SafeZoneFragment");

        btn_location_me = rootView.findViewById(R.id.btn_location_me);
        btn_zoom_in = rootView.findViewById(R.id.btn_zoom_in);
        btn_zoom_out = rootView.findViewById(R.id.btn_zoom_out);
        swStyle = rootView.findViewById(R.id.btn_swStyle);
        changeType = rootView.findViewById(R.id.btn_changeType);

        seekbar = rootView.findViewById(R.id.seekBar);
        tv_radius = rootView.findViewById(R.id.tv_radius);

        // "item" supplies the DeviceInformation whose pkId a new zone is attached to. A non-null
        // "info" switches to edit mode and copies the fence's center, radius, alarm settings and
        // name.
        if (getArguments() != null) {
            information = (DeviceInformation) getArguments().getSerializable("item");
            if (getArguments().getSerializable("info") != null) {
                _New = true;
                info = (Fence) getArguments().getSerializable("info");
                Lat = info.getLatitude();
                Lng = info.getLongitude();
                rad = info.getRadius();
                typeAlarm = info.getAlarmType();
                modeAlarm = info.getMode();
                nameOfZone = info.getFenceName();
            }
        }
        try {
            // For a new zone only, the center starts at the last location from LocationProvider.
            // If there is none, Lat and Lng stay null, and setCircle or initMap later fill in
            // fixed fallback coordinates. The 500 set here is replaced by 1000 in onMapReady
            // through setDistance(1).
            if (info == null) {
                location = LocationProvider.getInstance(getActivity()).getLocation();
                if (location != null) {
                    _New = false;
                    Double lat = location.getLatitude();
                    Double lng = location.getLongitude();
                    Lat = String.valueOf(lat);
                    Lng = String.valueOf(lng);


                    tv_radius.setText(this.rangeSeekBar + " Km");
                    seekbar.setProgress(rangeSeekBar);
                }
                rad = 500;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // setMin exists only from API 26. On older devices progress can reach 0, which the
        // listener treats as 1 km.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekbar.setMin(1);
        }
        // The maximum is 101, but setRadius and setDistance both clamp to 100. The last step
        // therefore also reads 100 km: progress 101 shows "100 Km" and gives rad 100000.
        seekbar.setMax(101);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int doubleProgress, boolean b) {
                // This also fires for programmatic setProgress calls, not only for drags. Example:
                // progress 37 gives the label "37 Km", a circle of 37000 m and rad 37000.
                int km = Math.max(doubleProgress, 1);
                setRadius(km);
                setDistance(km);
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

        send = rootView.findViewById(R.id.send);
        // Opens the alarm settings dialog 4 seconds after the view is created. The values passed
        // in prefill it when editing, and its callback stores the chosen alarm type, mode and name
        // for the next send.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showSafeZoneDialog(getFragmentManager(), (alarmType, mode, zoneName) -> {
                    typeAlarm = alarmType;
                    modeAlarm = mode;
                    nameOfZone = zoneName;
                    GeneralHelper.hideKeyboard(getActivity(),getView());
                }, typeAlarm, modeAlarm,nameOfZone);
            }
        }, 4000);

        send.setOnClickListener(view -> {
            // Lat stays null only until setCircle or initMap fill in defaults. This toast
            // therefore appears when send is pressed before the map is ready and no device
            // location was found.
            if (TextUtils.isEmpty(Lat)) {
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.please_specify_the_area));
            } else {
                if (this.info == null) {
                    // rad is in metres here. A new zone is posted with the device pkId, while an
                    // edit addresses the fence id. Both methods also read nameOfZone from the
                    // field.
                    addSafeZone(Lat, Lng, information.getPkId(), typeAlarm, rad, modeAlarm);
                } else {
                    deviceEditFence(Lat, Lng, this.info.getId(), typeAlarm, rad, modeAlarm);

                }
            }

        });
        // Toggles between normal and hybrid map types and swaps the icon. Taps before the map is
        // ready are ignored.
        changeType.setOnClickListener(view -> {
            if (mGoogleMap == null) return;
            if (!isHybrid) {
                isHybrid = true;
                changeType.setImageResource(R.drawable.ic_layer_group_fill);
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                isHybrid = false;
                changeType.setImageResource(R.drawable.ic_layer_group);
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        });
        btn_location_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GeneralHelper.isLocation runs first. The camera moves to zoom 13 only when one
                // of the location listeners has already delivered a fix into myLocation.
                GeneralHelper.isLocation(getActivity());
                if (myLocation != null) {
                    LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 13);
                    mGoogleMap.animateCamera(update);
                }
            }
        });
        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGoogleMap == null) return;
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());

            }
        });
        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGoogleMap == null) return;
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());

            }
        });
        // Map setup waits for this callback. All circle drawing and camera moves go through
        // onMapReady.
        supportMapFragment.getMapAsync(this::onMapReady);
        return rootView;
    }

    private void addSafeZone(String lat, String lng, Integer deviceId, Integer alarmType, Integer rad, String mode) {
        // Shows a loading dialog and then enqueues the call asynchronously. On Android, Retrofit
        // delivers the callbacks on the main thread, so they can touch the views directly.
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        callAdd = ServiceHelper.getInstance().deviceAddFence(lat, lng, deviceId, alarmType, rad, mode, nameOfZone);
        callAdd.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.body() != null) {
                        // Only the exact body "OK" counts as success, and onBackPressed then
                        // leaves this screen. For other non-null bodies, status 502 or 400 is
                        // parsed by Utility.parseErrorToast, and any other status shows the
                        // generic ErrorHandler message.
                        if (response.body().equals("OK")) {
                            getActivity().onBackPressed();
                        } else if (response.code() == 502) {
                            Utility.parseErrorToast(response, getActivity());
                        } else if (response.code() == 400) {
                            Utility.parseErrorToast(response, getActivity());
                        } else {
                            Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));

                        }

                    } else if (response.code() == 502 || response.code() == 400) {
                        Utility.parseErrorToast(response, getActivity());
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                    }
                    // The dialog is dismissed after the result branches. If a branch throws, for
                    // example because the fragment has lost its activity, the catch still
                    // dismisses it.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    // A network failure only closes the dialog. No message is shown to the user.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void deviceEditFence(String lat, String lng, Integer FenceId, Integer alarmType, Integer rad, String mode) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        callAdd = ServiceHelper.getInstance().deviceEditFence(lat, lng, FenceId, alarmType, rad, mode, nameOfZone);
        callAdd.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Here the dismiss comes first, so an exception in the branches below cannot
                    // leave the loading dialog open.
                    loadingDialog.dismiss();
                    if (response.body() != null) {
                        if (response.body().equals("OK")) {
                            getActivity().onBackPressed();
                        } else if (response.code() == 502) {
                            Utility.parseErrorToast(response, getActivity());
                        } else if (response.code() == 400) {
                            Utility.parseErrorToast(response, getActivity());
                        } else {
                            Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));

                        }

                    } else if (response.code() == 502 || response.code() == 400) {
                        Utility.parseErrorToast(response, getActivity());
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                    }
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

    @SuppressLint("MissingPermission")
    private void initMap(float zoomLvl) {
        try {
            if (mGoogleMap != null) {
                try {
                    // setMyLocationEnabled throws SecurityException when location permission is
                    // missing. It is caught here so that the rest of the setup still runs.
                    mGoogleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
                mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                    }
                });
                // This listener drives zone placement. During every move, the marker radius
                // follows the zoom, and both circles plus Lat and Lng follow the camera center.
                // The saved center is therefore the map center at the last move.
                mGoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        try {
                            setRadiusCenterCircle((double) mGoogleMap.getCameraPosition().zoom);

                            setPosition(mGoogleMap.getCameraPosition().target);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // For an edit, the camera goes to the fence coordinates at pervZoom. Otherwise it
                // goes to the current Lat and Lng, using the same fixed fallback coordinates as
                // setCircle when none were set.
                if (_New) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(Lat), Double.valueOf(Lng)), zoomLvl);
                    mGoogleMap.animateCamera(update);
                } else {
                    if (Lng == null || Lat == null) {
                        Lng = "52.7954279";
                        Lat = "33.829233";
                    }
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(Lat), Double.valueOf(Lng)), zoomLvl);
                    mGoogleMap.animateCamera(update);
                }

            }
        } catch (NullPointerException e) {
            // A NullPointerException during setup is treated as a sign that Google Play services
            // may be unavailable. The check below then shows the update dialog if needed.
            e.printStackTrace();
            checkGooglePlayService();
        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkGooglePlayService() {
        // Returns true only when Play services report SUCCESS. Any other result shows the update
        // dialog and returns false.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        }
        return true;
    }

    private void showUpdateGooglePlayServiceDialog() {
        DialogHelper.showDialog(getFragmentManager(), R.string.update_play_services_title, R.string.update_play_services_desc, R.string.ok, R.string.cancel, false, false, new DialogButtonsClickListener() {
            @Override
            public void onFirstButtonClick() {
                try {
                    // Opens the Play Store page for Google Play services. If no app handles market
                    // URIs, ActivityNotFoundException is caught and shown as a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                } catch (ActivityNotFoundException e) {
                    Toaster.toast(getActivity(), R.string.no_market_installed, Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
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

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Stores the map for every other handler, chooses the start zoom, applies the style,
        // registers location listeners and draws the circles. The camera move itself is deferred
        // to initMap.
        this.mGoogleMap = googleMap;
        if (info != null) {

            // Chooses the start zoom from the stored radius in metres, zooming out for larger
            // zones. The chain is checked top-down, so a boundary value takes the earlier branch:
            // 1000 gives 13, 5000 gives 11.5, and 12000 gives 10.5. Radii above 120000 reach the
            // final else.
            rad = info.getRadius();

            if (rad <= 1000) {
                pervZoom = 13;
            } else if (rad >= 1000 && rad <= 5000) {
                pervZoom = 11.5f;
            } else if (rad >= 5000 && rad <= 10000) {
                pervZoom = 11;
            } else if (rad >= 10000 && rad <= 15000) {
                pervZoom = 10.5f;
            } else if (rad >= 10000 && rad <= 20000) {
                pervZoom = 10;
            } else if (rad >= 20000 && rad <= 25000) {
                pervZoom = 9.5f;
            } else if (rad >= 25000 && rad <= 30000) {
                pervZoom = 9;
            } else if (rad >= 30000 && rad <= 35000) {
                pervZoom = 8.7f;
            } else if (rad >= 35000 && rad <= 40000) {
                pervZoom = 8.5f;
            } else if (rad >= 40000 && rad <= 45000) {
                pervZoom = 8.1f;
            } else if (rad >= 45000 && rad <= 50000) {
                pervZoom = 7.9f;
            } else if (rad >= 50000 && rad <= 55000) {
                pervZoom = 7.7f;
            } else if (rad >= 55000 && rad <= 60000) {
                pervZoom = 7.5f;
            } else if (rad >= 60000 && rad <= 65000) {
                pervZoom = 7.4f;
            } else if (rad >= 65000 && rad <= 75000) {
                pervZoom = 7.3f;
            } else if (rad >= 75000 && rad <= 80000) {
                pervZoom = 7.2f;
            } else if (rad >= 80000 && rad <= 85000) {
                pervZoom = 7.1f;
            } else if (rad >= 85000 && rad <= 90000) {
                pervZoom = 7.1f;
            } else if (rad >= 90000 && rad <= 95000) {
                pervZoom = 7.0f;
            } else if (rad >= 95000 && rad <= 100000) {
                pervZoom = 6.9f;
            } else if (rad >= 100000 && rad <= 105000) {
                pervZoom = 6.8f;
            } else if (rad >= 105000 && rad <= 110000) {
                pervZoom = 6.7f;
            } else if (rad >= 110000 && rad <= 115000) {
                pervZoom = 6.6f;
            } else if (rad >= 115000 && rad <= 120000) {
                pervZoom = 6.5f;
            } else {
                pervZoom = 30;
            }
        }
        // initMap is posted 500 ms later instead of being called directly. The style and circles
        // below are therefore set up before the first camera move.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initMap(pervZoom);
            }
        }, 500);

        // The starting style follows the saved night preference. isLight records which style is
        // active so that swStyle can toggle to the other one.
        if (!PreferenceHandler.getIsNight(getActivity())) {
            style = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.light);
            swStyle.setImageResource(R.drawable.ic_moon);
            isLight = true;
        } else {
            style = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.dark);
            swStyle.setImageResource(R.drawable.ic_sun);
            isLight = false;
        }

        googleMap.setMapStyle(style);

        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLight) {
                    isLight = true;
                    style = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.light);
                    swStyle.setImageResource(R.drawable.ic_moon);
                } else {
                    isLight = false;
                    style = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.dark);
                    swStyle.setImageResource(R.drawable.ic_sun);
                }
                googleMap.setMapStyle(style);
            }
        });

        // Both this map listener and onLocationChanged write myLocation. btn_location_me reads
        // that value to recenter the map.
        mGoogleMap.setOnMyLocationChangeListener(
                new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        myLocation = location;
                    }
                });

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
            }
        };


        // For an edit, the circle is drawn with the stored radius. For a new zone, setDistance(1)
        // and setCircle(1000) give a 1 km zone, so rad becomes 1000 and replaces the 500 set in
        // onCreateView.
        if (_New) {
            setCircle(rad);
            tv_radius.setText(this.rangeSeekBar + " Km");
            // Integer division drops the metre remainder. If the progress changes, the listener
            // rewrites rad in whole kilometres, so the exact radius is restored afterwards: 2500
            // shows "2 Km" and stays 2500.
            Integer exactRad = rad;
            seekbar.setProgress(rad / 1000);
            rad = exactRad;
            circle.setRadius(rad);
            tv_radius.setText((rad / 1000) + " Km");
        } else {
            setDistance(this.rangeSeekBar);

            setCircle(this.rangeSeekBar * 1000);
        }
    }

    @Override
    public void onResume() {
        // Hides the shared guide icon on MainActivity while this screen is visible. onDetach makes
        // it visible again.
        MainActivity activity = (MainActivity) getActivity();
        MainActivity.icon_guide.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onDetach() {
        MainActivity activity = (MainActivity) getActivity();
        MainActivity.icon_guide.setVisibility(View.VISIBLE);
        super.onDetach();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {
        this.myLocation = location;
    }

    private void setCircle(Integer radius) {
        // Adds two circles at Lat/Lng: an opaque red center marker of RADIUS metres and the
        // translucent zone of radius metres. The fields keep the latest circles for later resizing
        // and recentering. A null map causes a NullPointerException, which is caught here.
        try {
            if (Lng == null || Lat == null) {
                Lng = "52.7954279";
                Lat = "33.829233";
            }
            LatLng latLng = new LatLng(Double.valueOf(Lat), Double.valueOf(Lng));
            LatLng latLngTitle = new LatLng(Double.valueOf(Lat) - 0.00475, Double.valueOf(Lng));
            CircleOptions centerCircleOptions = new CircleOptions();
            centerCircleOptions.center(latLng);
            centerCircleOptions.strokeColor(0xFFFF0000);
            centerCircleOptions.strokeWidth(2);
            centerCircleOptions.fillColor(0xFFFF0000);
            centerCircleOptions.radius(RADIUS);
            centerCircle = mGoogleMap.addCircle(centerCircleOptions);

            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latLng);
            circleOptions.strokeColor(0xFFFF0000);
            circleOptions.strokeWidth(2);
            circleOptions.fillColor(0x220000FF);
            circleOptions.radius(radius);
            circle = mGoogleMap.addCircle(circleOptions);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void setRadius(double radius) {
        // Clamps to 100 km before updating the label and the circle. circle stays null until
        // setCircle runs, so earlier progress changes only update the label. Example: 101 gives
        // "100 Km" and 100000 m.
        int km = (int) (radius > 100 ? 100 : radius);
        tv_radius.setText(km + " Km");
        if (circle != null) circle.setRadius(km * 1000);
    }

    // Picks the marker circle radius (in meters) for the current zoom level
    private void setRadiusCenterCircle(double radius) {
        // The argument is the camera zoom, not a radius, and the first matching range wins: zoom 3
        // gives 42000 and zoom 12.4 gives 100. Zooms outside every range (below 2, between 7 and
        // 7.5, above 21) keep the previous rc, which starts at 0. The caller's try catches a null
        // centerCircle.
        if (radius >= 2 && radius <= 3) rc = 42000;
        else if (radius >= 3 && radius <= 4) rc = 18000;
        else if (radius >= 4 && radius <= 5) rc = 12000;
        else if (radius >= 5 && radius <= 6) rc = 6000;
        else if (radius >= 6 && radius <= 7) rc = 2000;
        else if (radius >= 7.5 && radius <= 8.5) rc = 1200;
        else if (radius >= 8.5 && radius <= 9.5) rc = 1000;
        else if (radius >= 9.5 && radius <= 10.5) rc = 600;
        else if (radius >= 10.5 && radius <= 11) rc = 400;
        else if (radius >= 11 && radius <= 12) rc = 200;
        else if (radius >= 12 && radius <= 13) rc = 100;
        else if (radius >= 13 && radius <= 15) rc = 50;
        else if (radius >= 15 && radius <= 18) rc = 20;
        else if (radius >= 18 && radius <= 21) rc = 10;
        centerCircle.setRadius(rc);
    }

    private void setPosition(final LatLng latLng) {
        try {
            // runOnUiThread runs the block immediately when it is already on the UI thread, where
            // camera callbacks arrive. The stored strings become the center that send submits.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Lat = String.valueOf(latLng.latitude);
                    Lng = String.valueOf(latLng.longitude);
                    circle.setCenter(latLng);
                    centerCircle.setCenter(latLng);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDistance(int dis) {
        // Applies the same 100 km clamp as setRadius and stores the result in metres: 7 gives 7000
        // and 120 gives 100000.
        dis = dis > 100 ? 100 : dis;
        this.rad = dis * 1000;
    }

    @Override
    public void onDestroyView() {
        // Resets the active-fragment marker that onCreateView set for this screen.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }

}
