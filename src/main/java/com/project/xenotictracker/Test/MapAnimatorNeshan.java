/*
 * Replays a recorded route on a Neshan MapView one point per timer tick. animateRoute stores the
 * route, the per-point ReplayModel details, the marker image and the line color, draws the first
 * point and starts a java.util.Timer. Each tick posts a step to the Activity's UI thread. That
 * step advances currentIndex, extends the polyline, swaps in a marker showing that point's speed
 * and date, and recenters the camera unless the user moved it. stop, restart, repeat, restartAll
 * and setTimeDelay all use the map, path and timer that animateRoute sets up.
 */
package com.project.xenotictracker.Test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.carto.graphics.Color;
import com.carto.styles.BalloonPopupStyle;
import com.carto.styles.BalloonPopupStyleBuilder;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.project.xenotictracker.App;
import com.project.xenotictracker.LineStyleBuilderXenotic;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.CalendarTool;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.ReplayModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;
import org.neshan.mapsdk.model.Polyline;

public class MapAnimatorNeshan {
    /**
     * Bitmap drawn for the tracking marker at every point, including after restart.
     */
    private Bitmap image;
    private static MapAnimatorNeshan mapAnimator;
    private static Activity activity;
    /**
     * Read at the same index as path, so it needs at least as many entries as the route has
     * points.
     */
    private List<ReplayModel> informations;
    /**
     * Volatile because the UI thread increments it while the timer thread compares it against the
     * last index.
     */
    private volatile int currentIndex = 0;
    /**
     * Route length captured in animateRoute; the timer ends the replay when currentIndex equals
     * this minus one.
     */
    private int totalSizeLocation = 0;
    /**
     * Line color as an int passed to Color, kept so restart and repeat can rebuild the line in the
     * same color.
     */
    private int colorLine = 0;
    /**
     * Milliseconds, used as both the first delay and the period of each new Timer.
     */
    private int TIME_DELAY = 1000;
    /**
     * Last camera zoom seen at or below 18, reapplied whenever the camera follows the marker.
     */
    private float zoom = 8;
    /**
     * Set by any camera move and cleared after one skipped follow, so a user move pauses the
     * look-ahead recentering for one tick.
     */
    private boolean isZoomTouch = false;
    /**
     * Set by any camera move and never reset in this class, so after the first move the tick no
     * longer recenters on the previous marker.
     */
    private boolean isZoomTouch1 = false;
    private Polyline foregroundPolyline;
    private Marker trackingMarker;
    private Marker stopMarker;
    private LineStyleBuilder optionsForeground;
    private List<LatLng> path;
    private ArrayList<LatLng> points;
    private MapView mapView;
    public OnMapAnimatorListener onMapAnimatorListener;
    /**
     * Replaced by each startTimer call, so cancel only reaches the most recently started timer.
     */
    private Timer timer;
    /**
     * animateRoute appends to this list without clearing it; only restart clears it.
     */
    ArrayList<LatLng> foregroundPoints = new ArrayList<>();
    /**
     * One balloon style, built in the constructor, shared by the info windows of the tracking and
     * finish markers.
     */
    BalloonPopupStyleBuilder builder;
    BalloonPopupStyle style;

    private MapAnimatorNeshan() {


        builder = new BalloonPopupStyleBuilder();
        builder.setVerticalOffset(70);
        builder.setHorizontalOffset(5);
        style = builder.buildStyle();
    }

    /**
     * One instance for the process; it works with the Activity of the latest call, so its texts
     * come in that screen's language.
     */
    public static MapAnimatorNeshan getInstance(Activity _activity) {
        if (mapAnimator == null) {
            mapAnimator = new MapAnimatorNeshan();
        }
        activity = _activity;
        return mapAnimator;
    }

    public void setOnMapAnimatorListener(OnMapAnimatorListener onMapAnimatorListener) {
        this.onMapAnimatorListener = onMapAnimatorListener;
    }

    /**
     * path must hold at least one point, because its first point is read right away. Passing a
     * route resets the drawing state and currentIndex.
     */
    public void animateRoute(MapView mapView, List<LatLng> bangaloreRoute, List<ReplayModel> informations, Bitmap image, int red) {
        this.mapView = mapView;
        this.informations = informations;
        this.image = image;
        colorLine = red;
        // Zoom levels above 18 are not stored; controls are disabled instead. For example, zooming
        // to 19 keeps the previous stored value, say 15, for following.
        mapView.setOnCameraIdleListener(new MapView.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                if (MapAnimatorNeshan.this.mapView.getZoom() <= 18) {
                    zoom = MapAnimatorNeshan.this.mapView.getZoom();

                } else {
                    MapAnimatorNeshan.this.mapView.getSettings().setZoomControlsEnabled(false);

                }
            }
        });


        mapView.setOnMapClickListener(new MapView.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }
        });
        // Camera moves set both flags, and the tick checks them to avoid pulling the camera away
        // from where the user put it.
        mapView.setOnCameraMoveListener(new MapView.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                isZoomTouch = true;
                isZoomTouch1 = true;

            }
        });

        this.path = bangaloreRoute;
        totalSizeLocation = bangaloreRoute.size();
        currentIndex = 0;


        // Only this first drawing uses LineStyleBuilderXenotic; restart and repeat rebuild with a
        // plain LineStyleBuilder.
        optionsForeground = new LineStyleBuilderXenotic();
        optionsForeground.setColor(new Color(red));
        optionsForeground.setWidth(5);


        ArrayList<LatLng> latLngs = new ArrayList<>();
        foregroundPoints.add(path.get(0));
        latLngs.add(path.get(0));
        foregroundPolyline = new Polyline(latLngs, optionsForeground.buildStyle());
        mapView.addPolyline(foregroundPolyline);
        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(20);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(image));
        MarkerStyle markSt = markStCr.buildStyle();
        mapView.moveCamera(path.get(0),1);
        trackingMarker = new Marker(path.get(0), markSt).setTitle("jsjhsjhwsjhdjs");
        trackingMarker.setStyle(markSt);
        // For "fa" or "ar", digits become Persian and the date is converted to the Iranian
        // calendar; otherwise digits are Latin and the raw date string is shown.
        if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            // The speed is formatted with %d, so getSpeed must return an integral value or
            // String.format throws.
            trackingMarker.setTitle(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))));
            trackingMarker.setDescription(activity.getResources().getString(R.string.date) + " " + setPersianNumbers(ConvertPersinDate(informations.get(0).getEnglishDate())));
        } else {
            trackingMarker.setTitle(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))));
            trackingMarker.setDescription(activity.getResources().getString(R.string.date) + " " + setEnglishNumbers(informations.get(0).getEnglishDate()));
        }
        trackingMarker.showInfoWindow();
        mapView.addMarker(trackingMarker);

        trackingMarker.setInfoWindowStyle(style);
        trackingMarker.showInfoWindow();
        // The first tick fires TIME_DELAY milliseconds later and moves to index 1.
        startTimer();
    }

    public void startTimer() {
        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public synchronized void run() {
                // The end branch cancels the timer. Only when a listener is set does it also
                // place the finish marker on the last point.
                if (currentIndex == (totalSizeLocation - 1)) {
                    //we have reached to the destination

                    timer.cancel();
                    // onEnd runs on the timer thread, not the UI thread; only the finish marker is
                    // posted to the UI thread.
                    if (onMapAnimatorListener != null) {
                        onMapAnimatorListener.onEnd();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
                                markStCr.setSize(20);

                                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(App.getAppContext().getResources(), R.mipmap.finish)));

                                MarkerStyle markSt = markStCr.buildStyle();
                                // Placed on the route's last point, with the shared balloon style
                                // and the localized end label.
                                stopMarker = new Marker(path.get(totalSizeLocation - 1), markSt);
                                stopMarker.setStyle(markSt);
                                stopMarker.setTitle(activity.getResources().getString(R.string.end));


                                stopMarker.setInfoWindowStyle(style);

                                mapView.addMarker(stopMarker);

                            }
                        });

                    }
                } else {


                    // Map objects are only touched inside this posted Runnable. Runnables from
                    // earlier ticks may still be waiting in the queue.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked on the UI thread because queued steps can reach the last
                            // index first; without this, currentIndex would pass the end and
                            // path.get would throw.
                            if (currentIndex >= totalSizeLocation - 1) {
                                return;
                            }
                            if (onMapAnimatorListener != null) {
                                onMapAnimatorListener.onNextPolyLine();
                            }


                            currentIndex++;

                            if (trackingMarker != null) {

                                // The previous marker is removed before its replacement is built,
                                // so only one tracking marker shows.
                                mapView.removeMarker(trackingMarker);
                                trackingMarker.hideInfoWindow();
                            }
                            // trackingMarker still holds the previous point here, so this centers
                            // on where the marker was before this step.
                            if (!isZoomTouch1) {
                                try {
                                    mapView.moveCamera(trackingMarker.getLatLng(), 0);

                                    mapView.setZoom(zoom, 0);
                                } catch (Exception e) {

                                }
                            }

                            try {

                                // foregroundPoints mirrors the drawn points so the line can be
                                // rebuilt later without reading them back from the map.
                                points = foregroundPolyline.getPoints();
                                // The line is removed and re-added with one more point rather than
                                // edited in place. Failures are only logged, so the marker update
                                // below still runs.
                                points.add(path.get(currentIndex));

                                mapView.removePolyline(foregroundPolyline);
                                foregroundPolyline = new Polyline(points, optionsForeground.buildStyle());
                                mapView.addPolyline(foregroundPolyline);
                                foregroundPoints.add(path.get(currentIndex));
                            } catch (Exception e) {
                                Log.e("test e",""+e);

                            }
                            try {
                                MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
                                markStCr.setSize(20);

                                // If the bitmap cannot be set, the marker is still built with the
                                // default style.
                                try {
                                    markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(image));
                                } catch (Exception e) {


                                }

                                MarkerStyle markSt = markStCr.buildStyle();
                                // Marker and info window both use currentIndex, so the speed and
                                // date shown belong to the point just drawn.
                                trackingMarker = new Marker(path.get(currentIndex), markSt).setTitle("jsjhsjhwsjhdjs");
                                trackingMarker.setStyle(markSt);
                                if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
                                    trackingMarker.setTitle(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))));
                                    trackingMarker.setDescription(activity.getResources().getString(R.string.date) + " " + setPersianNumbers(ConvertPersinDate(informations.get(currentIndex).getEnglishDate())));
                                } else {
                                    trackingMarker.setTitle(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))));
                                    trackingMarker.setDescription(activity.getResources().getString(R.string.date) + " " + setEnglishNumbers(informations.get(currentIndex).getEnglishDate()));
                                }
                                trackingMarker.setInfoWindowStyle(style);

                                mapView.addMarker(trackingMarker);
                                trackingMarker.showInfoWindow();
                            } catch (Exception e) {

                            }

                            try {
                                if (!isZoomTouch) {

                                    // Looks one point ahead. With 10 points and currentIndex 3 the
                                    // camera centers on point 4; at the last point it centers on
                                    // that point itself.
                                    if (path.size() == currentIndex + 1) {
                                        mapView.moveCamera(path.get(currentIndex), 0);

                                        mapView.setZoom(zoom, 0);
                                    } else {
                                        mapView.moveCamera(path.get(currentIndex + 1), 0);

                                        mapView.setZoom(zoom, 0);
                                    }
                                } else {
                                    // Skips this one follow and clears the flag, so following
                                    // resumes on the next tick unless the camera moves again.
                                    isZoomTouch = false;
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                }
            }
        };
        // Fixed-delay schedule: first run after TIME_DELAY milliseconds, then every TIME_DELAY
        // after each run.
        timer.schedule(timerTask, TIME_DELAY, TIME_DELAY);
    }

    /**
     * Redraws the line and marker as if the replay had reached lastIndex points, without starting
     * the timer. The caller resumes the timer separately.
     */
    public void restart(int lastIndex) {

        mapView.removePolyline(foregroundPolyline);
        mapView.removeMarker(trackingMarker);


        optionsForeground = null;
        foregroundPoints.clear();
        optionsForeground = new LineStyleBuilder();
        optionsForeground.setColor(new Color(colorLine));
        optionsForeground.setWidth(5);
        // Zero is treated as two, so the line has a segment. With a long route, lastIndex 0 draws
        // points 0 and 1 and sets currentIndex to 1.
        if (lastIndex == 0) {
            lastIndex = 2;
        }
        // Clamped so the loop below only reads indexes below path.size().
        if (lastIndex > path.size()) {
            lastIndex = path.size();
        }
        for (int i = 0; i < lastIndex; i++) {
            if (path.size() == i) {
                i--;
            } else {
                if (i > path.size()) {
                    break;
                }
            }
            foregroundPoints.add(path.get(i));
        }


        // The last drawn point becomes current. For example, lastIndex 5 draws points 0 to 4, sets
        // currentIndex 4, and the next tick adds point 5. A negative lastIndex draws nothing and
        // leaves currentIndex at 0.
        currentIndex = lastIndex - 1;
        if (currentIndex < 0)
            currentIndex = 0;


        mapView.moveCamera(path.get(currentIndex), 0);

        mapView.setZoom(zoom, 0);

        foregroundPolyline = new Polyline(foregroundPoints, optionsForeground.buildStyle());
        mapView.addPolyline(foregroundPolyline);

        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(20);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(image));
        MarkerStyle markSt = markStCr.buildStyle();
        // Uses the same language rule as animateRoute for the speed and date text.
        if (PreferenceHandler.getDefaultLanguage(activity).equals("fa") || PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            trackingMarker = new Marker(path.get(currentIndex), markSt).setTitle(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed())))).setDescription(activity.getResources().getString(R.string.date) + " " + setPersianNumbers(ConvertPersinDate(informations.get(currentIndex).getEnglishDate())));
        } else {
            trackingMarker = new Marker(path.get(currentIndex), markSt).setTitle(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed())))).setDescription(activity.getResources().getString(R.string.date) + " " + setEnglishNumbers(informations.get(currentIndex).getEnglishDate()));
        }
        trackingMarker.setInfoWindowStyle(style);
        trackingMarker.setStyle(markSt);
        mapView.addMarker(trackingMarker);
        trackingMarker.showInfoWindow();
        // Uses the same one-point look-ahead as the timer step.
        if (path.size() == currentIndex + 1) {
            mapView.moveCamera(path.get(currentIndex), 0);

            mapView.setZoom(zoom, 0);
        } else {
            mapView.moveCamera(path.get(currentIndex + 1), 0);

            mapView.setZoom(zoom, 0);
        }
    }

    /**
     * Continues from the current currentIndex and does not cancel any timer already running.
     */
    public void resumeTimer() {


        startTimer();

    }

    /**
     * Stops ticking and rewinds the index. Only the tracking marker is removed, on the UI thread;
     * the drawn line and foregroundPoints remain.
     */
    public void restartAll() {
        timer.cancel();


        currentIndex = 0;


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapView.removeMarker(trackingMarker);
                trackingMarker.hideInfoWindow();
            }
        });

    }

    /**
     * Same as resumeTimer: starts a new timer from the current index.
     */
    public void resume() {


        startTimer();

    }


    /**
     * Removes the current line and the finish marker and draws a one-point line at the route
     * start. currentIndex is left unchanged, so replay begins from the start only if something
     * such as restartAll has already set it to 0.
     */
    public void repeat() {
        mapView.removePolyline(foregroundPolyline);

        mapView.removeMarker(stopMarker);

        optionsForeground = null;
        optionsForeground = new LineStyleBuilder();
        optionsForeground.setColor(new Color(colorLine));
        optionsForeground.setWidth(5);

        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(path.get(0));

        optionsForeground.buildStyle();

        foregroundPolyline = new Polyline(latLngs, optionsForeground.buildStyle());
        mapView.addPolyline(foregroundPolyline);
        startTimer();
    }

    /**
     * Only cancels the timer; index, line and marker stay, so resume continues from the same
     * point.
     */
    public void stop() {

        timer.cancel();


    }

    /**
     * Cancels the timer and swallows any exception, such as when no timer has been started yet.
     */
    public void startTouchProgress() {
        try {
            timer.cancel();
        } catch (Exception e) {

        }

    }

    /**
     * The new period takes effect by cancelling and starting a new timer, so this also restarts a
     * paused replay.
     */
    public void setTimeDelay(int TIME_DELAY) {
        this.TIME_DELAY = TIME_DELAY;
        try {
            timer.cancel();
        } catch (Exception e) {

        }
        startTimer();
    }

    public interface OnMapAnimatorListener {
        void onEnd();

        void onNextPolyLine();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        System.gc();
    }


    /**
     * Maps each ASCII digit to its Persian digit for display.
     */
    private String setPersianNumbers(String string) {
        return string.replace(" ", " ").replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹");
    }

    /**
     * Maps Persian digits one to nine back to ASCII and replaces every "." with "0".
     */
    private String setEnglishNumbers(String string) {
        return string.replace(".", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4").replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9");
    }

    /**
     * Expects the date, a space, then the time, with the date written as year-month-day separated
     * by "-". A string without a space throws ArrayIndexOutOfBoundsException, and non-numeric
     * parts throw NumberFormatException.
     */
    public String ConvertPersinDate(String timeStamp) {
        String adate = timeStamp.split(" ")[0];
        String atime = timeStamp.split(" ")[1];

        String[] m = adate.split("-");
        CalendarTool cal = new CalendarTool(Integer.valueOf(m[0]), Integer.valueOf(m[1]), Integer.valueOf(m[2]));

        // The time part is appended unchanged after the converted date.
        String result = cal.getIranianDate() + " " + atime;

        return result;


    }
}
