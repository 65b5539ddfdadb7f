/*
 * Shows a Google map where the user types a latitude and longitude and taps a button to drop a
 * marker there and zoom in. Floating buttons switch map type, traffic, light or dark style, zoom,
 * and jump to the current location. The map arrives later through onMapReady, which stores it in
 * mGoogleMap, applies fixed settings in initMap, picks a style from the saved night preference and
 * starts tracking the user's position into myLocation. myLocation is written from three places:
 * the map's my-location listener, a location callback and the LocationListener method. A Google
 * Play services check can show a dialog that opens the store page.
 */
package com.project.xenotictracker.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

/**
 * Implements OnMapReadyCallback to receive the map asynchronously, and LocationListener so
 * platform location updates can be stored in myLocation.
 */
public class FragmentManualRouting extends Fragment implements OnMapReadyCallback, LocationListener {
    private SupportMapFragment mapView;
    private GoogleMap mGoogleMap;
    /**
     * sourceMarker refers to the marker added by the most recent direction tap. Earlier markers
     * stay on the map.
     */
    private Marker desMarker, sourceMarker;
    FloatingActionButton swStyle, changeType, btn_traffic, btn_location_me, btn_zoom_in, btn_zoom_out;
    private MapStyleOptions style;
    double destinationLang, destinationLat;
    /**
     * Latest known position. It stays null until the first update, and until then the location
     * button does nothing.
     */
    private Location myLocation;
    EditText lat, lng;
    /**
     * isLight records which style is applied, so swStyle flips to the other one. isHybrid plays
     * the same role for the map type.
     */
    private boolean isLight;
    private boolean isHybrid = false;
    /**
     * Assigned in onMapReady. It stores the last location of each result it receives.
     */
    private LocationCallback mLocationCallback;


    public FragmentManualRouting() {
        // Required empty public constructor
    }

    /**
     * The rey material Button, bound by an explicit cast in onCreateView.
     */
    Button directionBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_routing, container, false);
        lat = view.findViewById(R.id.lat);
        lng = view.findViewById(R.id.lng);
        directionBtn = (Button) view.findViewById(R.id.directionBtn);
        btn_location_me = view.findViewById(R.id.btn_location_me);
        btn_zoom_in = view.findViewById(R.id.btn_zoom_in);
        btn_zoom_out = view.findViewById(R.id.btn_zoom_out);
        btn_traffic = view.findViewById(R.id.btn_traffic);
        swStyle = view.findViewById(R.id.btn_swStyle);
        changeType = view.findViewById(R.id.btn_changeType);
        // The map is a child fragment in this layout. getMapAsync delivers the map later through
        // onMapReady. Until then mGoogleMap is null, and the click handlers below that use it
        // ignore taps.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);

        // The icons start in their "off" form, matching the normal map type and disabled traffic
        // set in initMap.
        btn_location_me.setImageResource(R.drawable.ic_location_me);
        btn_traffic.setImageResource(R.drawable.ic_traffic_light);
        changeType.setImageResource(R.drawable.ic_layer_group);
        btn_zoom_in.setImageResource(R.drawable.ic_zoom_in);
        btn_zoom_out.setImageResource(R.drawable.ic_zoom_out);
        // When the GeneralHelper check passes, checkGooglePlayService checks availability itself
        // and shows the update dialog if the result is not SUCCESS.
        if (GeneralHelper.checkPlayServices(getActivity())) {
            checkGooglePlayService();
        }
        directionBtn.setOnClickListener(v -> {
            // Both fields must be non-empty. Each value is parsed as decimal degrees, for example
            // "35.7" and "51.4". A non-numeric value makes parseDouble throw
            // NumberFormatException, and the tap then places no marker.
            if(mGoogleMap != null && !TextUtils.isEmpty(lat.getText().toString()) &&  !TextUtils.isEmpty(lng.getText().toString())) {
                try {
                double directionLat = Double.parseDouble(lat.getText().toString());
                double directionLng = Double.parseDouble(lng.getText().toString());

                // Each valid tap adds a new marker with the park icon. No earlier marker is
                // removed.
                sourceMarker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(directionLat, directionLng))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.park)));
                // Zoom 17 shows street detail around the entered point.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(directionLat, directionLng),17));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every tap, so the keyboard closes even when no marker was added.
            GeneralHelper.hideKeyboard(getActivity(),view);
        });

        changeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGoogleMap == null) {
                    return;
                }
                // The first tap switches to hybrid and fills the icon. The next tap restores the
                // normal type and outline icon.
                if (!isHybrid) {
                    isHybrid = true;
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    changeType.setImageResource(R.drawable.ic_layer_group_fill);
                } else {
                    isHybrid = false;
                    changeType.setImageResource(R.drawable.ic_layer_group);
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

            }
        });

        btn_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleMap == null) {
                    return;
                }
                // Reads traffic state from the map rather than a field, so the icon always follows
                // the map's actual setting.
                if (mGoogleMap.isTrafficEnabled()) {
                    mGoogleMap.setTrafficEnabled(false);
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light);
                } else {
                    btn_traffic.setImageResource(R.drawable.ic_traffic_light_fill2);
                    mGoogleMap.setTrafficEnabled(true);
                }

            }
        });


        btn_location_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GeneralHelper.isLocation runs on every tap. The camera moves only once a
                // position has been recorded, zooming to 18 around it.
                GeneralHelper.isLocation(getActivity());
                if (myLocation != null) {
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(
                            myLocation.getLatitude(), myLocation.getLongitude()), 18);
                    mGoogleMap.animateCamera(center);
                }
            }
        });

        btn_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleMap == null) {
                    return;
                }
                // zoomIn and zoomOut animate one zoom level per tap.
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        btn_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleMap == null) {
                    return;
                }
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });




        return view;
    }

    /**
     * Called from onMapReady after mGoogleMap is set. It does nothing if the map is still null.
     */
    private void initMap() {
        try {
            if (mGoogleMap != null) {
                try {
                    // This throws SecurityException without location permission. The exception
                    // is logged, and the remaining settings in this block are still applied.
                    try {
                        mGoogleMap.setMyLocationEnabled(true);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    // The built-in my-location and zoom controls are hidden because the floating
                    // buttons provide these actions. Rotation gestures stay on.
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
                    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    // Jumps without animation to a fixed start point at zoom 14 before any user
                    // position is known.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6961, 51.4231), 14));


                    // Returning false lets the map still perform its default centering after
                    // GeneralHelper.isLocation runs.
                    mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            GeneralHelper.isLocation(getActivity());

                            return false;
                        }
                    });

                } catch (NullPointerException exception) {
                    // A null reference during setup triggers a Play services re-check, which shows
                    // the update dialog if services are unavailable.
                    exception.printStackTrace();
                    checkGooglePlayService();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Returns true only for SUCCESS. Any other status shows the update dialog and returns false.
     */
    private boolean checkGooglePlayService() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (status != ConnectionResult.SUCCESS) {
            showUpdateGooglePlayServiceDialog();
            return false;
        }
        return true;
    }

    private void showUpdateGooglePlayServiceDialog() {
        // Offers to open the store listing for Google Play services when the device's copy is
        // unusable.
        DialogHelper.showDialog(getChildFragmentManager(), R.string.update_play_services_title, R.string.update_play_services_desc,
                R.string.ok, R.string.cancel, false, false, new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException e) {
                            Toaster.toast(getContext(), R.string.no_market_installed, 1);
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
                });
    }

    /**
     * Stores the map first, because initMap and every click handler read mGoogleMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        initMap();
        // A false night preference loads the light style and shows the moon icon, whose tap
        // switches to dark. Otherwise the dark style and sun icon are used.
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


        // This listener is attached only here, so tapping the style button before the map is ready
        // does nothing.
        swStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLight) {
                    isLight = true;
                    style = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.light);
                    swStyle.setImageResource(R.drawable.ic_moon);
                } else {
                    isLight = false;
                    style = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.dark);
                    swStyle.setImageResource(R.drawable.ic_sun);
                }
                // Uses the googleMap parameter, the same object stored in mGoogleMap.
                googleMap.setMapStyle(style);
            }
        });

        // Reports the my-location layer's position, which initMap enables. If that call failed
        // with SecurityException, this listener receives no updates.
        mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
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

    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites myLocation with each platform update, in the same way as the map listener.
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
}
