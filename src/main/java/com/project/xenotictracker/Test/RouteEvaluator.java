/*
 * Serves as a LatLng TypeEvaluator that ignores the fraction and end value and returns a copy of
 * the start value. An animator using it therefore holds each segment's start point for the whole
 * segment. The listener is told once each time the start point changes in both coordinates.
 */
package com.project.xenotictracker.Test;

import android.animation.TypeEvaluator;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class RouteEvaluator implements TypeEvaluator<LatLng> {

    private OnRouteEvaluatorListener onRouteEvaluatorListener;
    private List<LatLng> latLngAll;
    /**
     * Starting at 0.0 means the first call notifies unless the start latitude or longitude is
     * exactly zero.
     */
    private Double lastLatitude = 000.0, lastLongitude = 000.0;
    private int currentIndex = -1;

    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {


        // Both coordinates must differ, so a move that keeps the same latitude or the same
        // longitude is not reported.
        if (lastLatitude.doubleValue() != startValue.latitude && lastLongitude.doubleValue() != startValue.longitude && onRouteEvaluatorListener != null) {

            currentIndex++;
            Log.e("********", "lat: " + startValue.latitude + " lng: " + startValue.longitude);
            onRouteEvaluatorListener.onNext(startValue.latitude, startValue.longitude, new LatLng(startValue.latitude, startValue.longitude));
        }
        // Updated even without a listener, so setting one later reports only the next change.
        lastLatitude = startValue.latitude;
        lastLongitude = startValue.longitude;
        return new LatLng(startValue.latitude, startValue.longitude);
    }

    public void setLatLngAll(List<LatLng> latLngAll) {
        this.latLngAll = latLngAll;
    }

    public void setOnRouteEvaluatorListener(OnRouteEvaluatorListener onRouteEvaluatorListener) {
        this.onRouteEvaluatorListener = onRouteEvaluatorListener;
    }

    public interface OnRouteEvaluatorListener {
        void onNext(Double lat,Double lng, LatLng last);
    }
}
