// Stand-in for the Neshan SDK's org.neshan.mapsdk.model.Marker (not served by any registry):
// a plain value (position, style, title, description, info-window state). MapView keeps the
// markers added to it.
package org.neshan.mapsdk.model;

import com.carto.styles.BalloonPopupStyle;
import com.carto.styles.MarkerStyle;

import org.neshan.common.model.LatLng;

public class Marker {
    private LatLng latLng;
    private MarkerStyle style;
    private BalloonPopupStyle infoWindowStyle;
    private String title;
    private String description;
    private boolean infoWindowShown;

    public Marker(LatLng latLng, MarkerStyle style) {
        this.latLng = latLng;
        this.style = style;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setStyle(MarkerStyle style) {
        this.style = style;
    }

    public Marker setTitle(String title) {
        this.title = title;
        return this;
    }

    public Marker setDescription(String description) {
        this.description = description;
        return this;
    }

    public void setInfoWindowStyle(BalloonPopupStyle infoWindowStyle) {
        this.infoWindowStyle = infoWindowStyle;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    // Read-back for tests.
    public String getTitle() {
        return title;
    }

    // Read-back for tests.
    public String getDescription() {
        return description;
    }
}
