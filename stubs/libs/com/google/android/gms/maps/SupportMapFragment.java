// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (play-services-maps is
// not in the build; a real one never calls onMapReady without the Google Play services app).
// An androidx Fragment, declared in layouts with
// <fragment android:name="com.google.android.gms.maps.SupportMapFragment">. Its view is a plain
// background; its map is a GoogleMap that keeps what the app puts on it.
// getMapAsync hands the map over once the fragment's view exists: posted to the main looper at
// once when the view already exists (it does right after setContentView / inflate for a layout
// fragment), otherwise posted when the view is created. So onMapReady always runs after the
// caller's current method (e.g. onCreate) has finished, never inside getMapAsync.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = new RelativeLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        // A hidden placeholder with id 1, where the screens look for the zoom controls
        // (getView().findViewById(1)) to hide and move them.
        View zoomControls = new View(inflater.getContext());
        zoomControls.setId(1);
        zoomControls.setVisibility(View.GONE);
        view.addView(zoomControls, new RelativeLayout.LayoutParams(0, 0));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) deliver(callback);
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) deliver(callback);
        else pending.add(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(this);
        final GoogleMap ready = map;
        mainHandler.post(() -> callback.onMapReady(ready));
    }
}
