/*
 * Replays a recorded vehicle track on a Google map with two seek bars: one picks the playback
 * speed and the other shows and sets the playback position. onCreate wires the views and asks for
 * the map asynchronously. Once the map has loaded, startAnim parses the embedded track text into
 * ReplayModel records. initMarkers turns those records into a start marker, stop pins, a point
 * list, average-speed and distance labels and a red polyline, and the MapAnimator from getInstance
 * is then handed the points and records to animate. The field index holds the playback position:
 * the listener's onNextPolyLine advances it and a finished drag on sb_move overwrites it.
 */
package com.project.xenotictracker.Test;

import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.model.ReplayModel;
import com.project.xenotictracker.widget.PersianTextView;
import com.rey.material.widget.Button;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Work happens in callback order: onCreate first, then onMapReady when the fragment's map exists,
 * then the map-loaded callback, which starts the replay; no map call is made before onMapReady has
 * stored mGoogleMap.
 */
public class MainTestMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    GoogleMap mgoogleMap;
    SeekBar sb_speed,sb_move;
    Button stop;
    PersianTextView timeView;
    TextView distance, speedTextView;

    private List<LatLng> bangaloreRoute;

    /**
     * POINT_A equals the first bangaloreRoute point and POINT_B equals its fifteenth and sixteenth
     * points; together they only frame the first camera move in onMapLoaded.
     */
    private static final LatLng POINT_A = new LatLng(12.922294704121231, 77.61939525604248);
    private static final LatLng POINT_B = new LatLng(12.933065305628435, 77.62390136718749);
    private GoogleMap mGoogleMap;
    private PolylineOptions polylineOptions;
    private Polyline polyline;

    private String lasLocationId;
    private Double startPositionLat, startPositionLng, lastPositionLng, lastPositionLat;
    /**
     * Static, so the last value chosen on the speed bar outlives this activity instance;
     * setSeekBar writes 500, 250 or 100 for speed-bar progress 0, 1 or 2.
     */
    private static int SPEED_VALUE = 500;

    /**
     * Latitudes paired by index with lng; setLatLng reads lng[i] for every i below lat.length, so
     * lng must be at least as long as this array.
     */
    private double[] lat = {35.718753, 35.720082, 35.720153, 35.720402, 35.720887, 35.721413, 35.72184, 35.722049,
            35.722107, 35.72208, 35.722096, 35.722107, 35.722089, 35.721967, 35.721809, 35.721362, 35.721016, 35.72076,
            35.720844, 35.720233, 35.719547, 35.718696, 35.717964, 35.717029, 35.715916, 35.714698, 35.713649,
            35.712907, 35.712467, 35.711747, 35.710811, 35.710149, 35.709633, 35.708973, 35.708324, 35.707638,
            35.707249, 35.706887, 35.706744, 35.7066, 35.706313, 35.706069, 35.705627, 35.705078, 35.704571, 35.704078,
            35.70338, 35.703124, 35.7033, 35.703262, 35.702836, 35.70234, 35.702282, 35.702553, 35.702773, 35.702633,
            35.702229, 35.702213, 35.702091, 35.702122, 35.702122, 35.702122, 35.702071, 35.701951, 35.701878,
            35.701904, 35.701724, 35.70176, 35.701816, 35.701842, 35.701858, 35.701782, 35.701809, 35.701809, 35.701858,
            35.701831, 35.701862, 35.701878, 35.701851, 35.701882, 35.701884, 35.701964, 35.702884, 35.703189,
            35.703476, 35.703727, 35.704056, 35.704304, 35.704269, 35.704093, 35.703789, 35.702462, 35.701356, 35.70068,
            35.699931, 35.6986, 35.697198, 35.695698, 35.694398, 35.693416, 35.692191, 35.690738, 35.689202, 35.687724,
            35.686264, 35.685009, 35.683724, 35.682411, 35.680936, 35.679509, 35.678013, 35.676593, 35.675342,
            35.673778, 35.672707, 35.671864, 35.670529, 35.668896, 35.667127, 35.665718, 35.664344, 35.663109,
            35.661756, 35.660644, 35.660198, 35.659862, 35.659862, 35.660118, 35.660202, 35.660096, 35.660144,
            35.660427, 35.660687, 35.660836, 35.661582, 35.662273, 35.662869, 35.662944, 35.662667, 35.662411,
            35.662438, 35.662658, 35.662536, 35.662727, 35.662709, 35.662082, 35.662471, 35.661709, 35.661809,
            35.661464, 35.660804, 35.660942, 35.662509, 35.661464, 35.660678, 35.66088, 35.661176, 35.661729, 35.661907,
            35.66204, 35.662289, 35.662442, 35.662509, 35.662709, 35.662709, 35.662709, 35.662631, 35.66246, 35.662124,
            35.661831, 35.661747, 35.661618, 35.661442, 35.660824, 35.660598, 35.659867, 35.659776, 35.659336, 35.659,
            35.658909, 35.658787, 35.658733, 35.65916, 35.65968, 35.659329, 35.658893, 35.65886, 35.658958, 35.659104,
            35.659213, 35.659387, 35.659798, 35.660102, 35.660611, 35.660853, 35.6614, 35.66162, 35.661938, 35.662171,
            35.662373, 35.662469, 35.662673, 35.662673, 35.70198};
    private double[] lng = {51.456764, 51.450764, 51.450569, 51.450156, 51.450373, 51.450618, 51.450884, 51.451373,
            51.451164, 51.450662, 51.45016, 51.449413, 51.448756, 51.448444, 51.448342, 51.448729, 51.448649, 51.44848,
            51.448587, 51.448107, 51.447738, 51.447422, 51.4472, 51.446907, 51.446387, 51.445764, 51.445253, 51.444867,
            51.444636, 51.44428, 51.443667, 51.443182, 51.442791, 51.442213, 51.441667, 51.441031, 51.44064, 51.439942,
            51.439813, 51.439827, 51.44, 51.440031, 51.439884, 51.439689, 51.439462, 51.439249, 51.439, 51.438818,
            51.438231, 51.437924, 51.437867, 51.437702, 51.437556, 51.436751, 51.435987, 51.435831, 51.435613,
            51.435684, 51.435969, 51.435889, 51.435889, 51.435889, 51.435947, 51.435871, 51.435253, 51.434507,
            51.434671, 51.435231, 51.435671, 51.436049, 51.43632, 51.436733, 51.437564, 51.438227, 51.439044, 51.440298,
            51.440876, 51.442098, 51.443351, 51.444631, 51.445751, 51.447022, 51.451556, 51.45276, 51.453613, 51.454596,
            51.45576, 51.456738, 51.457022, 51.457284, 51.457364, 51.457196, 51.457067, 51.456991, 51.456982, 51.456876,
            51.456747, 51.456529, 51.456493, 51.45668, 51.456982, 51.457031, 51.457044, 51.457453, 51.45836, 51.45928,
            51.459898, 51.460133, 51.45992, 51.459507, 51.459129, 51.459018, 51.4594, 51.460578, 51.46184, 51.463338,
            51.464453, 51.464982, 51.46468, 51.463902, 51.46312, 51.462436, 51.461742, 51.461102, 51.459853, 51.459316,
            51.458876, 51.458662, 51.458849, 51.459618, 51.459676, 51.45992, 51.460733, 51.461053, 51.461489, 51.461858,
            51.46216, 51.462302, 51.462942, 51.463573, 51.464004, 51.464182, 51.464071, 51.464071, 51.464227, 51.464973,
            51.464076, 51.465982, 51.465902, 51.465862, 51.46464, 51.465044, 51.464071, 51.465902, 51.464622, 51.464951,
            51.465413, 51.465982, 51.465716, 51.465129, 51.464613, 51.464111, 51.464071, 51.464191, 51.464191,
            51.464191, 51.464124, 51.464147, 51.464884, 51.465853, 51.465978, 51.465978, 51.465844, 51.464933,
            51.464867, 51.465111, 51.465009, 51.463769, 51.462662, 51.462622, 51.46272, 51.462947, 51.464182, 51.465862,
            51.467507, 51.468587, 51.468871, 51.46908, 51.469067, 51.468889, 51.467813, 51.466236, 51.465404, 51.465013,
            51.465129, 51.466022, 51.4662, 51.465462, 51.464636, 51.464098, 51.464076, 51.464178, 51.464178, 51.436013};
    /**
     * Coordinates as text, paired by index with lng_s; each entry is a plain decimal with six
     * fractional digits.
     */
    private String[] lat_s = {"35.718753", "35.718753", "35.720082", "35.720153", "35.720402", "35.720887", "35.721413",
            "35.721840", "35.722049", "35.722107", "35.722080", "35.722096", "35.722107", "35.722089", "35.721967",
            "35.721809", "35.721362", "35.721016", "35.720760", "35.720844", "35.720233", "35.719547", "35.718696",
            "35.717964", "35.717029", "35.715916", "35.714698", "35.713649", "35.712907", "35.712467", "35.711747",
            "35.710811", "35.710149", "35.709633", "35.708973", "35.708324", "35.707638", "35.707249", "35.706887",
            "35.706744", "35.706600", "35.706313", "35.706069", "35.705627", "35.705078", "35.704571", "35.704078",
            "35.703380", "35.703124", "35.703300", "35.703262", "35.702836", "35.702340", "35.702282", "35.702553",
            "35.702773", "35.702633", "35.702229", "35.702213", "35.702091", "35.702122", "35.702122", "35.702122",
            "35.702071", "35.701951", "35.701878", "35.701904", "35.701724", "35.701760", "35.701816", "35.701842",
            "35.701858", "35.701782", "35.701809", "35.701809", "35.701858", "35.701831", "35.701862", "35.701878",
            "35.701851", "35.701882", "35.701884", "35.701964", "35.702884", "35.703189", "35.703476", "35.703727",
            "35.704056", "35.704304", "35.704269", "35.704093", "35.703789", "35.702462", "35.701356", "35.700680",
            "35.699931", "35.698600", "35.697198", "35.695698", "35.694398", "35.693416", "35.692191", "35.690738",
            "35.689202", "35.687724", "35.686264", "35.685009", "35.683724", "35.682411", "35.680936", "35.679509",
            "35.678013", "35.676593", "35.675342", "35.673778", "35.672707", "35.671864", "35.670529", "35.668896",
            "35.667127", "35.665718", "35.664344", "35.663109", "35.661756", "35.660644", "35.660198", "35.659862",
            "35.659862", "35.660118", "35.660202", "35.660096", "35.660144", "35.660427", "35.660687", "35.660836",
            "35.661582", "35.662273", "35.662869", "35.662944", "35.662667", "35.662411", "35.662438", "35.662658",
            "35.662536", "35.662727", "35.662709", "35.662082", "35.662471", "35.661709", "35.661809", "35.661464",
            "35.660804", "35.660942", "35.661464", "35.660678", "35.660880", "35.661176", "35.661729", "35.661907",
            "35.662040", "35.662289", "35.662442", "35.662509", "35.662509", "35.662709", "35.662709", "35.662709",
            "35.662631", "35.662460", "35.662124", "35.661831", "35.661747", "35.661618", "35.661442", "35.660824",
            "35.660598", "35.659867", "35.659776", "35.659336", "35.659000", "35.658909", "35.658787", "35.658733",
            "35.659160", "35.659680", "35.659329", "35.658893", "35.658860", "35.658958", "35.659104", "35.659213",
            "35.659387", "35.659798", "35.660102", "35.660611", "35.660853", "35.661400", "35.661620", "35.661938",
            "35.662171", "35.662373", "35.662469", "35.662673", "35.662673", "35.701980", "35.702427"};
    private String[] lng_s = {"51.456764", "51.456764", "51.450764", "51.450569", "51.450156", "51.450373", "51.450618",
            "51.450884", "51.451373", "51.451164", "51.450662", "51.450160", "51.449413", "51.448756", "51.448444",
            "51.448342", "51.448729", "51.448649", "51.448480", "51.448587", "51.448107", "51.447738", "51.447422",
            "51.447200", "51.446907", "51.446387", "51.445764", "51.445253", "51.444867", "51.444636", "51.444280",
            "51.443667", "51.443182", "51.442791", "51.442213", "51.441667", "51.441031", "51.440640", "51.439942",
            "51.439813", "51.439827", "51.440000", "51.440031", "51.439884", "51.439689", "51.439462", "51.439249",
            "51.439000", "51.438818", "51.438231", "51.437924", "51.437867", "51.437702", "51.437556", "51.436751",
            "51.435987", "51.435831", "51.435613", "51.435684", "51.435969", "51.435889", "51.435889", "51.435889",
            "51.435947", "51.435871", "51.435253", "51.434507", "51.434671", "51.435231", "51.435671", "51.436049",
            "51.436320", "51.436733", "51.437564", "51.438227", "51.439044", "51.440298", "51.440876", "51.442098",
            "51.443351", "51.444631", "51.445751", "51.447022", "51.451556", "51.452760", "51.453613", "51.454596",
            "51.455760", "51.456738", "51.457022", "51.457284", "51.457364", "51.457196", "51.457067", "51.456991",
            "51.456982", "51.456876", "51.456747", "51.456529", "51.456493", "51.456680", "51.456982", "51.457031",
            "51.457044", "51.457453", "51.458360", "51.459280", "51.459898", "51.460133", "51.459920", "51.459507",
            "51.459129", "51.459018", "51.459400", "51.460578", "51.461840", "51.463338", "51.464453", "51.464982",
            "51.464680", "51.463902", "51.463120", "51.462436", "51.461742", "51.461102", "51.459853", "51.459316",
            "51.458876", "51.458662", "51.458849", "51.459618", "51.459676", "51.459920", "51.460733", "51.461053",
            "51.461489", "51.461858", "51.462160", "51.462302", "51.462942", "51.463573", "51.464004", "51.464182",
            "51.464071", "51.464071", "51.464227", "51.464973", "51.464076", "51.465982", "51.465902", "51.465862",
            "51.464640", "51.465044", "51.465902", "51.464622", "51.464951", "51.465413", "51.465982", "51.465716",
            "51.465129", "51.464613", "51.464111", "51.464071", "51.464071", "51.464191", "51.464191", "51.464191",
            "51.464124", "51.464147", "51.464884", "51.465853", "51.465978", "51.465978", "51.465844", "51.464933",
            "51.464867", "51.465111", "51.465009", "51.463769", "51.462662", "51.462622", "51.462720", "51.462947",
            "51.464182", "51.465862", "51.467507", "51.468587", "51.468871", "51.469080", "51.469067", "51.468889",
            "51.467813", "51.466236", "51.465404", "51.465013", "51.465129", "51.466022", "51.466200", "51.465462",
            "51.464636", "51.464098", "51.464076", "51.464178", "51.464178", "51.436013", "51.436236"};

    /**
     * Recorded track as text, 33 records in time order, each with id, latitude, longitude, speed,
     * gpsInfo and two timestamps; names are joined with = and values sit in single quotes, which
     * Gson's lenient reading accepts, and parse turns each brace into one ReplayModel.
     */
    private String locations="[{id=114372780, latitude='35.686611', longitude='51.428142', speed='34', gpsInfo='8', persianDate='۰۹:۳۸:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:38:00'},{id=114373022, latitude='35.686389', longitude='51.427302', speed='23', gpsInfo='9', persianDate='۰۹:۳۸:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:38:00'},{id=114373280, latitude='35.686302', longitude='51.426556', speed='23', gpsInfo='9', persianDate='۰۹:۳۸:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:38:00'},{id=114373505, latitude='35.686269', longitude='51.426058', speed='16', gpsInfo='9', persianDate='۰۹:۳۹:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:39:00'},{id=114373789, latitude='35.686122', longitude='51.425587', speed='13', gpsInfo='9', persianDate='۰۹:۳۹:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:39:00'},{id=114374124, latitude='35.685967', longitude='51.424827', speed='25', gpsInfo='9', persianDate='۰۹:۳۹:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:39:00'},{id=114374307, latitude='35.686009', longitude='51.424338', speed='13', gpsInfo='9', persianDate='۰۹:۳۹:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:39:00'},{id=114374546, latitude='35.685893', longitude='51.423636', speed='31', gpsInfo='9', persianDate='۰۹:۳۹:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:39:00'},{id=114374781, latitude='35.685547', longitude='51.42264', speed='31', gpsInfo='9', persianDate='۰۹:۳۹:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:39:00'},{id=114375016, latitude='35.685413', longitude='51.421524', speed='27', gpsInfo='10', persianDate='۰۹:۴۰:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:40:00'},{id=114375296, latitude='35.685353', longitude='51.420809', speed='14', gpsInfo='8', persianDate='۰۹:۴۰:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:40:00'},{id=114375398, latitude='35.685669', longitude='51.420604', speed='25', gpsInfo='8', persianDate='۰۹:۴۰:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:40:00'},{id=114375707, latitude='35.686484', longitude='51.420467', speed='21', gpsInfo='8', persianDate='۰۹:۴۰:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:40:00'},{id=114376475, latitude='35.68666', longitude='51.420978', speed='0', gpsInfo='10', persianDate='۰۹:۴۰:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:40:00'},{id=114380787, latitude='35.686649', longitude='51.420676', speed='12', gpsInfo='13', persianDate='۰۹:۴۳:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:43:00'},{id=114381028, latitude='35.687398', longitude='51.420498', speed='32', gpsInfo='13', persianDate='۰۹:۴۴:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:44:00'},{id=114381572, latitude='35.688256', longitude='51.42064', speed='16', gpsInfo='12', persianDate='۰۹:۴۴:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:44:00'},{id=114382019, latitude='35.688271', longitude='51.421947', speed='7', gpsInfo='10', persianDate='۰۹:۴۴:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:44:00'},{id=114382795, latitude='35.688049', longitude='51.422573', speed='7', gpsInfo='9', persianDate='۰۹:۴۵:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:45:00'},{id=114383207, latitude='35.688167', longitude='51.423578', speed='14', gpsInfo='9', persianDate='۰۹:۴۵:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:45:00'},{id=114383290, latitude='35.688084', longitude='51.423907', speed='16', gpsInfo='11', persianDate='۰۹:۴۵:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:45:00'},{id=114383538, latitude='35.687642', longitude='51.42404', speed='7', gpsInfo='11', persianDate='۰۹:۴۵:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:45:00'},{id=114383686, latitude='35.687669', longitude='51.424258', speed='15', gpsInfo='11', persianDate='۰۹:۴۵:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:45:00'},{id=114384014, latitude='35.687893', longitude='51.424982', speed='29', gpsInfo='10', persianDate='۰۹:۴۶:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:46:00'},{id=114384298, latitude='35.688129', longitude='51.425676', speed='13', gpsInfo='11', persianDate='۰۹:۴۶:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:46:00'},{id=114384477, latitude='35.688287', longitude='51.426124', speed='14', gpsInfo='11', persianDate='۰۹:۴۶:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:46:00'},{id=114384739, latitude='35.68842', longitude='51.426578', speed='10', gpsInfo='11', persianDate='۰۹:۴۶:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:46:00'},{id=114384982, latitude='35.688236', longitude='51.426831', speed='14', gpsInfo='12', persianDate='۰۹:۴۶:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:46:00'},{id=114385451, latitude='35.68782', longitude='51.426813', speed='11', gpsInfo='12', persianDate='۰۹:۴۷:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:47:00'},{id=114385761, latitude='35.6875', longitude='51.426987', speed='10', gpsInfo='11', persianDate='۰۹:۴۷:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:47:00'},{id=114386616, latitude='35.687158', longitude='51.427756', speed='10', gpsInfo='10', persianDate='۰۹:۴۷:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:47:00'},{id=114386813, latitude='35.687191', longitude='51.428084', speed='14', gpsInfo='10', persianDate='۰۹:۴۷:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:47:00'},{id=114387055, latitude='35.686996', longitude='51.428538', speed='14', gpsInfo='9', persianDate='۰۹:۴۸:۰۰ ۱۳۹۹/۰۷/۱۵', englishDate='2020-10-06 09:48:00'}]";

    /**
     * Points for the polyline and for MapAnimator; initMarkers puts the first record here twice,
     * once as the start point and once as a regular point.
     */
    private List<LatLng> locationsMarker = new ArrayList<>();
    /**
     * Set by initMarkers to the very list that was parsed, then passed to animateRoute as its last
     * argument.
     */
    private List<ReplayModel> informations = new ArrayList<>();
    /**
     * Records whose gap to the next record exceeded 2 by GeneralHelper.getTimeDif; each also has a
     * pin on the map.
     */
    private List<ReplayModel> stopMarkers = new ArrayList<>();
    /**
     * A second, independent parse of the same text; its size fixes the position bar's maximum, so
     * every progress value is an index into it.
     */
    private List<ReplayModel> initLocationSeekbar = new ArrayList<>();

    /**
     * Zoom used when initMarkers first aims the camera at the last record.
     */
    private float zoomMapSetbyUser = 12;
    /**
     * Running total from GeneralHelper.distance; it is never reset, so a second replay adds onto
     * the first total.
     */
    private double distancCount = 0;

    private long difTime=0;
    /**
     * Both are taken from fixed positions 11 and 10 of locationsMarker by getEndLatLng and
     * getBeginLatLng.
     */
    private LatLng endLatLng = null;
    private LatLng beginLatLng=null;

    /**
     * One builder shared by every nextLine3 call, so its point list only grows.
     */
    private PolylineOptions polylineOptions1 = new PolylineOptions();
    private List<LatLng> latLngList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply every id looked up below; findViewById returns null for a missing
        // one and the casts then yield null fields.
        setContentView(R.layout.activity_main_test_map);
        sb_speed = (SeekBar)findViewById(R.id.seekBar_speed);
        sb_move =(SeekBar)findViewById(R.id.seekBar_move);
        stop = (Button)findViewById(R.id.stop);
        timeView = (PersianTextView) findViewById(R.id.timeView);
        distance =  (TextView)findViewById(R.id.distance);
        speedTextView =  (TextView)findViewById(R.id.speed);


        // getMapAsync delivers onMapReady later, so createRoute and setSeekBar below run before
        // any map exists.
        SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.mapTest);
        mapFragment.getMapAsync(this);
        createRoute();
        setSeekBar();
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // progress mirrors the bar on every change, including the setProgress calls made from
        // onNextPolyLine, where the fromUser flag is false.
        sb_move.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.e("onProgressChanged","i: "+ i) ;
                progress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is told to stop as soon as a drag begins, so callbacks do not keep
                // moving the bar under the finger.
                MapAnimator.getInstance(MainTestMapActivity.this).stop();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-applies the value last seen in onProgressChanged, which is where the drag
                // ended.
                sb_move.setProgress(progress);
                // Syncing index here makes the next onNextPolyLine continue from the dragged
                // position instead of the old one; without it, the bar would jump back after the
                // first callback.
                index = progress;
                // The dragged position is handed back to MapAnimator so playback can resume there.
                MapAnimator.getInstance(MainTestMapActivity.this).endTouchProgress(progress);
            }
        });
    }
    private boolean isStop = false;
    /**
     * Playback position shared by the animator listener and the position-bar listener; it is
     * raised by one per onNextPolyLine call.
     */
    private int index = 0;
    /**
     * Last value reported by the position bar, read when a drag ends.
     */
    private int progress = 0;
    private boolean lineT = false;

    /**
     * Zips two coordinate arrays into LatLng points by index; for arrays {1, 2} and {3, 4} the
     * result is (1,3), (2,4). An empty lat array gives an empty list.
     */
    private List<LatLng> setLatLng(double[] lat, double[] lng) {
        List<LatLng> list = new ArrayList<>();
        for (int i=0; i<lat.length ; i++) {
            LatLng latLng = new LatLng(lat[i], lng[i]);
            list.add(latLng);
        }
        return list;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field because startAnim, initMarkers and nextLine3 all draw through it; before
        // this runs the field is null.
        mGoogleMap = googleMap;

        // Framing with newLatLngBounds and padding needs the map to have a laid-out size, so the
        // bounds move waits for the map-loaded callback.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(POINT_A);
                builder.include(POINT_B);
                LatLngBounds bounds = builder.build();
                int padding = 200; // offset from edges of the map in pixels
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                mGoogleMap.moveCamera(cameraUpdate);
                // After the instant jump to the bounds, the zoom is eased to 15 over 2000 ms with
                // no completion callback; startAnim then starts at once rather than after the
                // zoom.
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                startAnim();
            }
        });

    }

    /**
     * Parses the track, draws it and starts playback; it only does anything once mGoogleMap is
     * set.
     */
    private void startAnim() {
        if (mGoogleMap != null) {
            // Registered before animateRoute so the first onNextPolyLine already has a listener to
            // reach.
            MapAnimator.getInstance(this).setOnMapAnimatorListener(new MapAnimator.OnMapAnimatorListener() {
                @Override
                public void onNextPolyLine(){
                    // Each callback moves the position by one; setProgress clamps to the bar's
                    // range, so values past the maximum leave the bar at its end.
                    index++;
                    sb_move.setProgress(index);
                }
                @Override
                public void onEnd() {
                }
            });
            // The recorded route is drawn, then played back.
            parse(locations);
            // For the 33 embedded records this sets the maximum to 32, so positions run 0 to 32
            // and match the indexes of initLocationSeekbar.
            sb_move.setMax(initLocationSeekbar.size() - 1);
            // Receives the distance label, the map, the point list, the separately parsed records,
            // the car bitmap decoded from resources, red as the colour and the records that
            // initMarkers stored.
            MapAnimator.getInstance(this).animateRoute(distance, mGoogleMap, locationsMarker, initLocationSeekbar,
                    BitmapFactory.decodeResource(getResources(), R.mipmap.car), Color.RED, informations);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it reruns the whole of startAnim, which
     * appends to the same point list and distance total rather than starting from empty ones.
     */
    public void resetAnimation(View view) {
        startAnim();
    }
    /**
     * Maps speed-bar positions 0, 1 and 2 to time delays 3, 2 and 1, so a higher position means a
     * shorter delay; any other position changes neither the delay nor SPEED_VALUE.
     */
    private void setSeekBar(){
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                switch (i) {
                    case 0:
                        MapAnimator.getInstance(MainTestMapActivity.this).setTimeDelay(3);
                        SPEED_VALUE = 500;
                        break;
                    case 1:
                        MapAnimator.getInstance(MainTestMapActivity.this).setTimeDelay(2);
                        SPEED_VALUE = 250;
                        break;
                    case 2:
                        MapAnimator.getInstance(MainTestMapActivity.this).setTimeDelay(1);
                        SPEED_VALUE = 100;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Walks consecutive record pairs to build the point list, stop pins, the speed sum and the
     * distance total, then fills both labels and draws the polyline. It needs at least one record,
     * and at least 11 for getBeginLatLng to find its point; with n records of two or more,
     * locationsMarker gains exactly n points.
     */
    private void initMarkers(List<ReplayModel> items,boolean b) {
        // Clearing this makes the first pass of the loop place the start marker; startPositionLng
        // is overwritten in the same branch, so it needs no reset.
        startPositionLat = null;
        // The camera aims at the last record; an empty list fails here with
        // IndexOutOfBoundsException before any drawing.
        LatLng end = new LatLng(items.get(items.size()-1).getLatitude(),items.get(items.size()-1).getLongitude());
        Log.e("ReplayActivity","updateUI zoom: "+   zoomMapSetbyUser) ;
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(end, zoomMapSetbyUser);
        mGoogleMap.animateCamera(location);
        Log.e("updateUI","items.size:"   + items.size()) ;

        int speedAccum = 0;
        // The bound is size minus one because each pass also reads record i + 1; the last record
        // adds only its speed, after the loop.
        for (int i = 0; i <items.size()-1 ; i++) {
            if (startPositionLat == null) {
                startPositionLat = items.get(i).getLatitude();
                startPositionLng = items.get(i).getLongitude();
                locationsMarker.add(new LatLng(startPositionLat, startPositionLng));
                mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(startPositionLat, startPositionLng))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.start))
                        .title("شروع"));
            }

            // Each item adds its own speed once; the last item is added after the loop. Speeds
            // 10, 20, 30 give 10+20+30 = 60, and 60 / 3 = 20 with integer division.
            speedAccum += items.get(i).getSpeed();

            // Adds the leg from record i to record i + 1; for 33 records that is 32 legs.
            distancCount += GeneralHelper.distance(items.get(i).getLatitude(), items.get(i).getLongitude(), items.get(i + 1).getLatitude(), items.get(i + 1).getLongitude());

            // Only the gap that follows record i decides whether record i becomes a stop.
            difTime = GeneralHelper.getTimeDif(items.get(i).getEnglishDate(),items.get(i+1).getEnglishDate());

            // A stop record gets a pin and is also added to the point list inside createPinStop,
            // so the drawn path still passes through it; every other record only joins the point
            // list.
            if(difTime > 2) {
                createPinStop(items.get(i));
            }
            else
            addMarkerToMap(items.get(i));

            // Logs the values from the previous pass before they are replaced below; on the very
            // first pass they are still null.
            Log.e("markerInit","lan:"+lastPositionLng+"   lat:"+lastPositionLat);
            // After the loop these hold the last record's position.
            lastPositionLng = items.get(i+1).getLongitude();
            lastPositionLat = items.get(i+1).getLatitude();
        }

        speedAccum += items.get(items.size() - 1).getSpeed();
        informations = items;
        // For the embedded track the 33 speeds sum to 561, so the mean is 561 / 33 = 17; division
        // by zero cannot occur here because an empty list already failed above.
        int meanSpeed = speedAccum / items.size();
        // The %s is filled with the mean below, so a mean of 17 gives the label text with 17 in
        // front of km.
        String userInfotText = "       " + "%skm :" + "سرعت متوسط";
        String meanSpeedText = String.format("%d", meanSpeed);
        userInfotText = String.format(userInfotText, meanSpeedText);
        speedTextView.setText(userInfotText);

        userInfotText = "مسافت: %sKm";
        // Two decimals with Formatter rounding, so a total of 3.456 becomes "3.46".
        String distanceText = String.format("%.2f", distancCount);
        userInfotText = String.format(userInfotText, distanceText);
        distance.setText(userInfotText);

        // Id of the last record, kept as text.
        lasLocationId = String.valueOf(items.get(items.size()-1).getId());
        // Both points come from fixed positions in locationsMarker, so these two calls need it to
        // hold at least 11 points.
        endLatLng = getEndLatLng();
        beginLatLng = getBeginLatLng();
        // Draws the path through every collected point, one nextLine3 call per point.
        createLine(locationsMarker);
    }

    /**
     * Position 11 is used only when 11 < size - 1, that is with 13 or more points; with 33 points
     * it returns position 11, while with 11 or 12 it falls back to position 10, the same point
     * getBeginLatLng returns.
     */
    private  LatLng getEndLatLng(){
        if(11<locationsMarker.size()-1)
            return locationsMarker.get(11);

        return locationsMarker.get(10);
    }
    private  LatLng getBeginLatLng(){
        return locationsMarker.get(10);
    }
    /**
     * Adds a pin whose snippet is the record's Persian date, then adds the record to the point
     * list and to stopMarkers.
     */
    private void createPinStop(ReplayModel model) {
        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(model.getLatitude(), model.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.park))
                .title("توقف")
                .snippet(model.getPersianDate()));
        addMarkerToMap(model);
        stopMarkers.add(model);
    }
    /**
     * Only appends the record's position to locationsMarker; no map marker is created here.
     */
    protected void addMarkerToMap( ReplayModel temp){
        locationsMarker.add(new LatLng(Double.valueOf(temp.getLatitude()),Double.valueOf(temp.getLongitude())));
    }

    /**
     * Reads the text twice so that initLocationSeekbar holds its own ReplayModel objects, separate
     * from those passed to initMarkers.
     */
    private void parse(String str) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ReplayModel>>() {}.getType();
        List<ReplayModel> items = gson.fromJson(str,listType);
        initLocationSeekbar = gson.fromJson(str,listType);
        initMarkers(items, false);
    }

    /**
     * The parameter name shadows the latLngList field, so inside this loop latLngList means the
     * list passed in, normally locationsMarker.
     */
    private void createLine(List<LatLng> latLngList){
        for (LatLng latLng1: latLngList) {
            nextLine3(latLng1);
        }
    }

    /**
     * Adds one point to the shared builder and puts a new Polyline on the map holding every point
     * added so far. With 33 points this leaves 33 overlapping polylines, the longest with 33
     * points, and 1 + 2 + ... + 33 = 561 points drawn in all.
     */
    private void nextLine3(LatLng latLng) {
        polylineOptions1.color(Color.RED);
        polylineOptions1.width(5);
        polylineOptions1.add(latLng);
        // Only the newest Polyline stays referenced; the earlier ones remain on the map.
        polyline = mGoogleMap.addPolyline(polylineOptions1);

        // Here latLngList is the field, which grows by one for each point drawn.
        latLngList.add(latLng);
        // Jumps without animation, so after createLine the camera sits on the last point at zoom
        // 16.
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 16);
        mGoogleMap.moveCamera(location);

        GoogleMap.OnPolylineClickListener onPolylineClickListener = new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {

            }
        };

        GoogleMap.OnPolygonClickListener onPolygonClickListener = new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {

            }
        };

        // Setting a listener replaces the one set by the previous call, so only one polyline
        // listener and one polygon listener are active at a time.
        mGoogleMap.setOnPolylineClickListener(onPolylineClickListener);
        mGoogleMap.setOnPolygonClickListener(onPolygonClickListener);
    }

    /**
     * Fills bangaloreRoute with a fixed point list, reusing and clearing the list if it already
     * exists so a repeat call does not double it.
     */
    private void createRoute() {
            if (bangaloreRoute == null) {
                bangaloreRoute = new ArrayList<>();
            } else {
                bangaloreRoute.clear();
            }
            bangaloreRoute.add(new LatLng(12.922294704121231, 77.61939525604248));
            bangaloreRoute.add(new LatLng(12.924637088068884, 77.6180648803711));
            bangaloreRoute.add(new LatLng(12.925557304321782, 77.6200819015503));
            bangaloreRoute.add(new LatLng(12.927104933097784, 77.62081146240234));
            bangaloreRoute.add(new LatLng(12.928234277770715, 77.62111186981201));
            bangaloreRoute.add(new LatLng(12.92990737159723, 77.6218843460083));
            bangaloreRoute.add(new LatLng(12.9337554448302, 77.62342929840088));
            bangaloreRoute.add(new LatLng(12.9346338010532, 77.62390136718749));
            bangaloreRoute.add(new LatLng(12.935177543831987, 77.62437343597412));
            bangaloreRoute.add(new LatLng(12.934487408564122, 77.62561798095703));
            bangaloreRoute.add(new LatLng(12.934320102757125, 77.62589693069457));
            bangaloreRoute.add(new LatLng(12.933860011209374, 77.62572526931763));
            bangaloreRoute.add(new LatLng(12.934550148212828, 77.62460947036743));
            bangaloreRoute.add(new LatLng(12.933379005502244, 77.62398719787598));
            bangaloreRoute.add(new LatLng(12.933065305628435, 77.62390136718749));
            bangaloreRoute.add(new LatLng(12.933065305628435, 77.62390136718749));
            bangaloreRoute.add(new LatLng(12.932628, 77.623702));
            bangaloreRoute.add(new LatLng(12.932428, 77.623656));
            bangaloreRoute.add(new LatLng(12.932432, 77.623537));
            bangaloreRoute.add(new LatLng(12.932045, 77.623392));
            bangaloreRoute.add(new LatLng(12.93194, 77.623633));
            bangaloreRoute.add(new LatLng(12.931743, 77.624115));
            bangaloreRoute.add(new LatLng(12.931596, 77.624505));
            bangaloreRoute.add(new LatLng(12.93092, 77.624194));
            bangaloreRoute.add(new LatLng(12.930679, 77.624819));
            bangaloreRoute.add(new LatLng(12.928566, 77.624126));
            bangaloreRoute.add(new LatLng(12.928335, 77.624731));
            bangaloreRoute.add(new LatLng(12.930552, 77.625525));
            bangaloreRoute.add(new LatLng(12.93039, 77.627478));
            bangaloreRoute.add(new LatLng(12.931342, 77.627553));
            bangaloreRoute.add(new LatLng(12.932105, 77.627623));
            bangaloreRoute.add(new LatLng(12.931701, 77.62792));
            bangaloreRoute.add(new LatLng(12.931162, 77.628214));
            bangaloreRoute.add(new LatLng(12.93078, 77.628453));
        // The 34 points above give an initial max of 34; startAnim then sets it from the parsed
        // route.
        sb_move.setMax(bangaloreRoute.size());
    }

    /**
     * Configures a ValueAnimator from 0 to 1 with a linear interpolator, so the fraction grows in
     * proportion to elapsed time; INFINITE with RESTART jumps back to 0 after each pass. It is not
     * started within this method.
     */
    private void createRoute1() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });

    }
}
