/*
 * Replays a recorded route on a GoogleMap. animateRoute draws the first point, places a tracking
 * marker and starts a java.util.Timer. Each TIME_DELAY ms the timer posts a step to the UI thread,
 * which adds one point to the foreground polyline, moves the marker and its info text, and moves
 * the camera. A time gap above 2 between consecutive records adds a parking marker, whose position
 * is kept in stopMarkers so restart can redraw the ones that remain. restart, repeat, stop,
 * setTimeDelay and restartAll work on the same state, so animateRoute must run first to set the
 * map, path and polyline.
 */
package com.project.xenotictracker.Test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.CalendarTool;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.ReplayModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapAnimator {
    /**
     * Static and replaced on every getInstance call; used for resources, the language setting and
     * runOnUiThread.
     */
    private static Activity activity;
    private static MapAnimator mapAnimator;
    TextView distanceRoute;
    /**
     * Read only by stausReplay, whose index it sets from this list's size.
     */
    List<ReplayModel> itemsRoute;
    /**
     * Set to the same list as itemsRoute in animateRoute; each step reads the entry at the current
     * index and the one after it to detect stops.
     */
    List<ReplayModel> itemsRoute2 = new ArrayList<>();
    private List<LatLng> points;
    private GoogleMap mGoogleMap;
    private Polyline foregroundPolyline;
    /**
     * Keeps the same points as the drawn line, because restart takes a prefix of these points to
     * rebuild the line when seeking backwards.
     */
    private PolylineOptions optionsForeground;
    private Marker trackingMarker, stopMarker;
    /**
     * Indexed by currentIndex together with informations, so informations needs at least as many
     * entries as path.
     */
    private List<LatLng> path;
    private List<ReplayModel> informations;
    private Bitmap image;
    private CameraUpdate cameraUpdate;
    /**
     * Index of the last point drawn. It is changed on the UI thread and read on the Timer thread.
     */
    private int currentIndex = 0;
    private int totalSizeLocation = 0;
    private int colorBackground = Color.parseColor("#66000000");
    private int colorLine = 0;
    public OnMapAnimatorListener onMapAnimatorListener;
    private long difTime = 0;
    /**
     * Milliseconds, used by startTimer both as the first delay and as the period.
     */
    private volatile int TIME_DELAY = 500;
    /**
     * Zoom level for every camera move; it starts at 18 and follows user zooms up to 18.
     */
    private float zoom = 18;
    private Timer timer = null;
    /**
     * Two flags because a step makes two camera moves, and each move clears its own flag. One user
     * gesture therefore skips both moves of the next step.
     */
    private boolean isZoomTouch = false, isZoomTouch1 = false;
    private MapAnimator() {
    }
    private Handler handler = new Handler();
    /**
     * Positions of the parking markers added so far; restart filters this list and redraws it
     * after clearing the map.
     */
    private List<LatLng> stopMarkers = new ArrayList<>();
    /**
     * One instance for the process; it works with the activity of the latest call, so its texts
     * come in that screen's language.
     */
    public static MapAnimator getInstance(Activity activity) {

        if (mapAnimator == null) {
            mapAnimator = new MapAnimator();
        }
        MapAnimator.activity = activity;
        return mapAnimator;
    }

    public void setOnMapAnimatorListener(OnMapAnimatorListener onMapAnimatorListener) {
        this.onMapAnimatorListener = onMapAnimatorListener;
    }

    /**
     * path and informations must not be empty, since index 0 of both is read here. The polyline
     * starts with path's first point and currentIndex restarts at 0. The first timer step
     * therefore draws point 1.
     */
    public void animateRoute(TextView distanceRoute, final GoogleMap googleMap, final List<LatLng> path, List<ReplayModel> informations,
                             Bitmap image, int colorLine, List<ReplayModel> itemsRoute) {
        this.itemsRoute = itemsRoute;
        this.distanceRoute = distanceRoute;
        this.mGoogleMap = googleMap;
        this.informations = informations;
        this.image = image;
        this.colorLine = colorLine;
        // A camera move started by a user gesture marks the camera as user-moved, so the next tick
        // skips its own follow. A zoom up to 18 is remembered for later moves. Above 18 the zoom
        // controls are disabled and the stored zoom is kept.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraPosition.zoom <= 18) {
                    zoom = cameraPosition.zoom;
                } else {
                    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                }
            }
        });
        // Registering an empty click listener replaces any earlier one, so clicks on the map do
        // nothing during the replay.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });
        mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isZoomTouch = true;
                    isZoomTouch1 = true;
                }
            }
        });
        this.path = path;
        this.itemsRoute2 = itemsRoute;
        totalSizeLocation = path.size();
        currentIndex = 0;
        optionsForeground = new PolylineOptions();
        optionsForeground.color(colorLine);
        optionsForeground.width(5);
        optionsForeground.add(path.get(0));
        foregroundPolyline = googleMap.addPolyline(optionsForeground);

        // For "fa" or "ar" the digits become Persian and the date goes through ConvertPersinDate.
        // For any other language the digits stay ASCII and the raw date is shown.
        if (!PreferenceHandler.getDefaultLanguage(activity).equals("fa") && !PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            trackingMarker = googleMap.addMarker(new MarkerOptions()
                    .position(path.get(0))
                    .title(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setEnglishNumbers(informations.get(0).getEnglishDate()))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        } else {
            trackingMarker = googleMap.addMarker(new MarkerOptions()
                    .position(path.get(0))
                    .title(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setPersianNumbers(ConvertPersinDate(informations.get(0).getEnglishDate())))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        }
        // Opens the speed and date bubble at once, without waiting for a tap.
        trackingMarker.showInfoWindow();
        startTimer();
    }

    public void startTimer() {
        // Each call cancels an earlier Timer and creates a new one.
        if (timer != null) timer.cancel();
        timer = new Timer();
        try {

            // Repeats every TIME_DELAY ms after an initial TIME_DELAY ms until the end check
            // cancels it. An exception from schedule, such as a non-positive period, is swallowed,
            // so no task runs.
            timer.schedule(new TimerTask() {
                @Override
                public synchronized void run() {
                    // Runs on the Timer thread, while currentIndex advances on the UI thread and
                    // may pass the last point between two runs. The end cancels the timer; only
                    // with a listener are onEnd and the finish marker done.
                    if (currentIndex >= totalSizeLocation - 1) {
                        timer.cancel();
                        if (onMapAnimatorListener != null) {
                            onMapAnimatorListener.onEnd();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    stopMarker = mGoogleMap.addMarker(new MarkerOptions()
                                            .position(path.get(totalSizeLocation - 1))
                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.finish))
                                            .title(activity.getResources().getString(R.string.end)));

                                }
                            });
                        }
                    } else {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onMapAnimatorListener != null) onMapAnimatorListener.onNextPolyLine();

                                // The index moves before path is read, so each step draws the next
                                // point. With 10 points the steps draw indices 1 to 9.
                                currentIndex++;

                                if (!isZoomTouch1) {

                                    try {
                                        // The marker is still at the previous point here because
                                        // editSettingsMarker runs later in this step, so the
                                        // animation starts from where the marker was.
                                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(trackingMarker.getPosition(), zoom);
                                        mGoogleMap.animateCamera(cameraUpdate);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    isZoomTouch1 = false;
                                }

                                try {

                                    // The points are read, extended and written back with
                                    // setPoints, so the drawn line grows by one point each step.
                                    points = foregroundPolyline.getPoints();
                                    points.add(path.get(currentIndex));
                                    // DifTime reads index currentIndex + 1, so the check is
                                    // skipped at the last record. With 10 records, index 9 gets no
                                    // stop test.
                                    if (currentIndex + 1 < itemsRoute2.size()) {
                                        difTime = DifTime(currentIndex, itemsRoute2);
                                        if (difTime > 2) AddMarkerStop(currentIndex, itemsRoute2);
                                    }
                                    foregroundPolyline.setPoints(points);
                                    // Keeps optionsForeground in step with the drawn line for
                                    // later seeks.
                                    optionsForeground.add(path.get(currentIndex));


                                } catch (Exception e) {
                                }

                                try {
                                    editSettingsMarker(currentIndex, image);

                                } catch (Exception ex) {
                                }

                                try {
                                    if (!isZoomTouch) {
                                        // Moves the camera one point ahead of the marker, or onto
                                        // it at the last point. With 10 points, index 4 targets
                                        // point 5 and index 9 targets point 9.
                                        if (path.size() == currentIndex + 1) {
                                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex), zoom));
                                        } else {
                                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex + 1), zoom));
                                        }

                                    } else {
                                        isZoomTouch = false;
                                    }

                                } catch (Exception e) {
                                }
                            }
                        });


                    }


                }
            }, TIME_DELAY, TIME_DELAY);

        } catch (Exception e) {
        }

    }

    /**
     * Seeks the replay to index progresss. A smaller index rebuilds the map up to that point, a
     * larger one appends the skipped points, and an equal index only restarts the timer.
     */
    public void restart(int progresss) {

        if (progresss < currentIndex) {

            // subList(0, progresss + 1) keeps indices 0..progresss. For example, progresss 5 keeps
            // the first six points.
            foregroundPolyline.setPoints(optionsForeground.getPoints().subList(0, progresss + 1));

            List<LatLng> i = optionsForeground.getPoints().subList(0, progresss + 1);
            List<LatLng> t = new ArrayList<>();

            // keep only the stop markers that lie on the remaining part of the route
            for (LatLng te : stopMarkers) {
                // contains compares LatLng by value. Only stop positions equal to a kept route
                // point survive, and AddMarkerStop takes those positions from the records' own
                // coordinates.
                if (i.contains(te)) {
                    t.add(te);
                }

            }

            stopMarkers = t;
            // clear removes every marker and polyline, the tracking and finish markers included.
            // That is why the stops, the line and the tracking marker are added again below.
            mGoogleMap.clear();
            for (LatLng latLng : stopMarkers) {
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.park)));
            }


            optionsForeground = new PolylineOptions();
            optionsForeground.color(colorLine);
            optionsForeground.width(5);
            optionsForeground.addAll(i);
            foregroundPolyline = mGoogleMap.addPolyline(optionsForeground);
            currentIndex = progresss;
            // This marker is built with Persian digits and a converted date whatever the language.
            // The editSettingsMarker call after it then sets the title and snippet for the current
            // language.
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(path.get(this.currentIndex))
                    .title(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(this.currentIndex).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setPersianNumbers(ConvertPersinDate(informations.get(this.currentIndex).getEnglishDate())))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
            editSettingsMarker(currentIndex, image);
            if (path.size() == currentIndex + 1) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex), zoom));
            } else {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex + 1), zoom));
            }


        }

        if (progresss > currentIndex) {
            // Appends the skipped points and tests each gap. With currentIndex 3 and progresss 7,
            // points 3 to 6 are added and currentIndex becomes 6, so the next step draws point 7.
            // A progresss of 0 here cannot happen, but the clamp keeps the index at least 0.
            for (int i = currentIndex; i < progresss; i++) {
                optionsForeground.add(path.get(i));
                difTime = DifTime(i, itemsRoute2);
                if (difTime > 2) AddMarkerStop(i, itemsRoute2);
            }
            currentIndex = progresss - 1;
            if (currentIndex < 0) {
                currentIndex = 0;
            }

            cameraUpdate = CameraUpdateFactory.newLatLngZoom(path.get(currentIndex), zoom);
            mGoogleMap.animateCamera(cameraUpdate);
            // foregroundPolyline now refers to a new polyline with every point in
            // optionsForeground, which later steps extend.
            foregroundPolyline = mGoogleMap.addPolyline(optionsForeground);

            editSettingsMarker(currentIndex, image);

            if (path.size() == currentIndex + 1) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex), zoom));
            } else {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(path.get(currentIndex + 1), zoom));
            }

        }
        // Every branch ends here, so a seek always resumes playback at the current TIME_DELAY.
        startTimer();

    }


    public void resumeTimer() {
        startTimer();
    }

    /**
     * Needs a timer from an earlier startTimer. Marker removal is posted to the UI thread, where
     * the map objects are changed.
     */
    public void restartAll() {
        timer.cancel();
        currentIndex = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trackingMarker.remove();
            }
        });
    }

    public void repeat() {
        mGoogleMap.clear();
        foregroundPolyline.remove();
        // stopMarker is set only once a run has reached its end with a listener attached, so
        // repeat needs such a finished run first.
        stopMarker.remove();


        stopMarkers.clear();

        optionsForeground.getPoints().clear();
        optionsForeground = null;
        optionsForeground = new PolylineOptions();
        optionsForeground.color(colorLine);
        optionsForeground.width(5);


        // Rebuilds the same start state as animateRoute on the existing map and listeners, then
        // starts stepping again.
        optionsForeground.add(path.get(0));
        foregroundPolyline = mGoogleMap.addPolyline(optionsForeground);
        if (!PreferenceHandler.getDefaultLanguage(activity).equals("fa") && !PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(path.get(0))
                    .title(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setEnglishNumbers(informations.get(0).getEnglishDate()))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        } else {
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(path.get(0))
                    .title(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(0).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setPersianNumbers(ConvertPersinDate(informations.get(0).getEnglishDate())))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        }
        trackingMarker.showInfoWindow();

        startTimer();
    }

    public void stop() {
        timer.cancel();
    }

    public  void endTouchProgress(int position){
        restart(position);
    }


    /**
     * progress is the new period in milliseconds. The cancel is wrapped so a missing timer is
     * tolerated before startTimer creates a new one.
     */
    public void setTimeDelay(int progress) {

        TIME_DELAY = progress;

        try {
            timer.cancel();
        } catch (Exception ex) {

        }

        startTimer();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        System.gc();
    }

    /**
     * Needs i + 1 < items.size(). The value is whatever GeneralHelper.getTimeDif returns for the
     * two records' English dates, compared against 2 by the callers.
     */
    private long DifTime(int i, List<ReplayModel> items) {

        return GeneralHelper.getTimeDif((items.get(i)).getEnglishDate(), (items.get(i + 1)).getEnglishDate());
    }

    /**
     * Adds a parking marker at the record's own coordinates, titled with the stop text and showing
     * its Persian date. Its position is also saved in stopMarkers for later seeks.
     */
    private void AddMarkerStop(int index, List<ReplayModel> items) {
        LatLng latlng = new LatLng((items.get(index)).getLatitude(), (items.get(index)).getLongitude());

        mGoogleMap.addMarker(new MarkerOptions()
                .position(latlng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.park))
                .title(activity.getResources().getString(R.string.stop))
                .snippet(items.get(index).getPersianDate()));
        stopMarkers.add(latlng);
    }

    /**
     * Moves the one tracking marker to path[_index] and rewrites its speed and date text from
     * informations[_index] in the current language's digits. Unlike updatePolyLine, it adds no new
     * marker.
     */
    private void editSettingsMarker(int _index, Bitmap image) {

        trackingMarker.setPosition(path.get(_index));
        trackingMarker.setIcon(BitmapDescriptorFactory.fromBitmap(image));


        if (!PreferenceHandler.getDefaultLanguage(activity).equals("fa") && !PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            trackingMarker.setTitle(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(_index).getSpeed()))));
            trackingMarker.setSnippet(activity.getResources().getString(R.string.date) + " " + setEnglishNumbers(informations.get(_index).getEnglishDate()));
        } else {
            trackingMarker.setTitle(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(_index).getSpeed()))));
            trackingMarker.setSnippet(activity.getResources().getString(R.string.date) + " " + setPersianNumbers(ConvertPersinDate(informations.get(_index).getEnglishDate())));
        }
        trackingMarker.showInfoWindow();

    }


    /**
     * Expects a date, a single space and a time, with the date written as year-month-day separated
     * by dashes. The three numbers go to CalendarTool and the time part is appended unchanged. A
     * missing time part throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
     * NumberFormatException.
     */
    public String ConvertPersinDate(String enDate) {
        String[] sp = enDate.split(" ");

        String[] date = sp[0].split("-");
        CalendarTool cal = new CalendarTool(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]));
        String _result = cal.getIranianDate() + " " + sp[1];

        return _result;
    }

    /**
     * Replaces each ASCII digit with the Persian digit of the same value, for fa and ar displays.
     */
    private String setPersianNumbers(String value) {
        value = value.replace(" ", " ");
        value = value.replace("0", "۰");
        value = value.replace("1", "۱");
        value = value.replace("2", "۲");
        value = value.replace("3", "۳");
        value = value.replace("4", "۴");
        value = value.replace("5", "۵");
        value = value.replace("6", "۶");
        value = value.replace("7", "۷");
        value = value.replace("8", "۸");
        value = value.replace("9", "۹");
        return value;
    }

    /**
     * Turns the Persian digits one to nine back into ASCII digits before English display.
     */
    private String setEnglishNumbers(String value) {

        value = value.replace(".", "0");
        value = value.replace("۱", "1");
        value = value.replace("۲", "2");
        value = value.replace("۳", "3");
        value = value.replace("۴", "4");
        value = value.replace("۵", "5");
        value = value.replace("۶", "6");
        value = value.replace("۷", "7");
        value = value.replace("۸", "8");
        value = value.replace("۹", "9");
        return value;
    }

    /**
     * Jumps the index to the last record, so the next timer run meets the end check and finishes
     * when itemsRoute is as long as path.
     */
    public void stausReplay() {

        currentIndex = itemsRoute.size() - 1;
    }


    /**
     * A second stepping chain that does not use the Timer. A worker thread posts a step to the
     * main looper 500 ms later. Each finished camera animation draws the point and schedules the
     * next step, so the steps never overlap.
     */
    public void startTimer1() {
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The end test uses equality, so the chain ends only when the index lands
                        // exactly on the last point.
                        if (currentIndex == totalSizeLocation - 1) {
                            if (onMapAnimatorListener != null) {
                                onMapAnimatorListener.onEnd();
                                timer.cancel();

                                stopMarker = mGoogleMap.addMarker(new MarkerOptions()
                                        .position(path.get(totalSizeLocation - 1))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.finish))
                                        .title(activity.getResources().getString(R.string.end)));

                            }
                        } else {
                            if (onMapAnimatorListener != null)
                                onMapAnimatorListener.onNextPolyLine();
                            currentIndex++;
                            // This targets the point two ahead of the new index, or the last point
                            // when fewer remain.
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(path.get(Math.min(currentIndex + 2, totalSizeLocation - 1)), zoom);
                            mGoogleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    updatePolyLine(path.get(currentIndex));
                                    startTimer1();
                                }

                                @Override
                                public void onCancel() {
                                    // The next step is posted 500 ms later, so the decrement below
                                    // runs first. The cancelled step's index is then retried.
                                    startTimer1();
                                    currentIndex--;
                                }
                            });


                        }
                    }


                }, 500);
            }
        });

        workerThread.start();
    }

    /**
     * Adds a new tracking marker at _target on each call, with text from
     * informations[currentIndex]. It also appends _target to both the drawn line and
     * optionsForeground.
     */
    public void updatePolyLine(LatLng _target) {

        if (!PreferenceHandler.getDefaultLanguage(activity).equals("fa") && !PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(_target)
                    .title(setEnglishNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setEnglishNumbers(informations.get(currentIndex).getEnglishDate()))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        } else {
            trackingMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(_target)
                    .title(setPersianNumbers(String.format(activity.getResources().getString(R.string.speed), String.format("%d", informations.get(currentIndex).getSpeed()))))
                    .snippet(activity.getResources().getString(R.string.date) + setPersianNumbers(ConvertPersinDate(informations.get(currentIndex).getEnglishDate())))
                    .icon(BitmapDescriptorFactory.fromBitmap(image)));
        }
        trackingMarker.showInfoWindow();
        points = foregroundPolyline.getPoints();
        points.add(_target);
        foregroundPolyline.setPoints(points);
        optionsForeground.add(_target);

    }

    /**
     * In startTimer, onNextPolyLine runs on the UI thread and onEnd on the Timer thread. In
     * startTimer1, both run on the main thread.
     */
    public interface OnMapAnimatorListener {
        void onNextPolyLine();

        void onEnd();
    }
}
