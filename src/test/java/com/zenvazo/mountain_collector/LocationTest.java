/*
 * Robolectric tests drive the current-location screen, the hut page and a mountain's area map
 * against the database that TestApp builds on first start. setUp grants fine location and switches
 * the GPS provider on for every test. startAt can plant a last known fix made by fix, then builds
 * the activity and idles so queued work has run. Fixes that arrive later go through
 * simulateLocation, followed by TestApp.idle. marker looks up map markers by title and fails the
 * test when a title is missing.
 */
package com.zenvazo.mountain_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.zenvazo.mountain_collector.activity.AreaInformationActivity;
import com.zenvazo.mountain_collector.activity.CurrentLocationActivity;
import com.zenvazo.mountain_collector.activity.PoiActivity;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Poi;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-15: current location, summits recorded there, trailheads, huts and the area map. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Each array holds latitude, longitude and altitude in metres, in the order fix reads them;
     * OKUHOTAKA is the summit point the recording test stands on.
     */
    private static final double[] KAMIKOCHI = {36.2516, 137.6378, 1500};
    private static final double[] OKUHOTAKA = {36.289167, 137.647778, 3190};
    /**
     * setUp sets these three again for each test, so no test sees another test's database or
     * location state.
     */
    private Application app;
    private LocationManager locationManager;
    private MountainCollectorDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.firstStart();
        db = TestApp.database();
        // The permission is granted on the application's shadow before any activity is built, so
        // the screen starts with fine location already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled here; the test for the settings offer switches it off again before
        // starting the activity.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * The array indexes map straight to the fields: 0 is latitude, 1 is longitude and 2 is
     * altitude. The fix is stamped with the current time so it reads as a fresh GPS reading.
     */
    private static Location fix(double[] at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        location.setAltitude(at[2]);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * With null, no last known location is planted, so the activity starts with no fix. setup()
     * runs the activity through create, start and resume, and idle then drains the work it posted.
     */
    private CurrentLocationActivity startAt(double[] at) throws Exception {
        if (at != null) shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(at));
        CurrentLocationActivity activity = Robolectric.buildActivity(CurrentLocationActivity.class).setup().get();
        TestApp.idle();
        return activity;
    }

    /**
     * This is a linear search on exact titles, and the first match wins. Because it throws when
     * nothing matches, a bare call such as marker(map, "Mt. Yari") works as an assertion that the
     * marker exists.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void nearbyPeaksTrailheadsAndHutsAroundThePositionWithThePanelAndTheNearestPeak() throws Exception {
        // At Kamikochi, the nearby peaks, the trailhead and the hut are all on the map, while
        // far-off Mt. Fuji is not.
        CurrentLocationActivity activity = startAt(KAMIKOCHI);
        GoogleMap map = TestApp.map(activity);
        marker(map, "Mt. Okuhotaka");
        marker(map, "Mt. Yari");
        assertTrue(marker(map, "Kamikochi").isVisible());
        assertTrue(marker(map, "Yarigatake Sanso").isVisible());
        for (Marker m : map.getMarkers()) assertFalse(m.getTitle(), m.getTitle().equals("Mt. Fuji"));
        // The first circle has a 50 m radius, which is the same distance the summit-recording test
        // uses to accept or refuse a log.
        assertEquals(50, map.getCircles().get(0).getRadius(), 0);
        TextView nearest = activity.findViewById(R.id.overview_mountain).findViewById(R.id.text_name);
        assertEquals("Mt. Okuhotaka", nearest.getText().toString());
        // A single polyline is expected around this fix.
        assertEquals(1, map.getPolylines().size());

        // Zooming out to level 8 hides the trailhead marker but keeps the peak marker visible.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomOut());
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 8));
        assertFalse(marker(map, "Kamikochi").isVisible());
        assertTrue(marker(map, "Mt. Yari").isVisible());

        // A new fix at the summit moves the circle's centre. The panel shows latitude to seven
        // decimals, so 36.289167 reads "36.2891670", and altitude as a whole number, "3190".
        shadowOf(locationManager).simulateLocation(fix(OKUHOTAKA));
        TestApp.idle();
        assertEquals(OKUHOTAKA[0], map.getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals("36.2891670", ((TextView) activity.findViewById(R.id.text_current_latitude)).getText().toString());
        assertEquals("3190", ((TextView) activity.findViewById(R.id.text_current_altitude)).getText().toString());
    }

    @Test
    public void withGpsOffTheSettingsAreOffered() throws Exception {
        // Turning GPS off before the activity starts makes the activity put up a dialog carrying
        // the GPS-alert message.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startAt(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_dialog_gps_alert), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aSummitWithin50mIsRecordedWithUndoAndFartherOrWithoutAFixIsNot() throws Exception {
        // The check runs on three activities: one with no fix, one at the summit and one at
        // Kamikochi. Without a fix, the button only raises a toast.
        CurrentLocationActivity none = startAt(null);
        none.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.text_dialog_position_not_get), ShadowToast.getTextOfLatestToast());
        // A fix that comes later sets up the map.
        shadowOf(locationManager).simulateLocation(fix(KAMIKOCHI));
        TestApp.idle();
        // The map is built later, from the first simulated fix, even though the activity started
        // without one.
        marker(TestApp.map(none), "Mt. Okuhotaka");

        CurrentLocationActivity atTop = startAt(OKUHOTAKA);
        atTop.findViewById(R.id.fab).performClick();
        TestApp.idle();
        // One log of the gps type is stored and a snackbar names the peak. Its undo action removes
        // the log again.
        assertEquals(1, db.getLogList(3).size());
        assertEquals(Log.Type.gps.ordinal(), db.getLogList(3).get(0).getType());
        assertEquals(app.getString(R.string.text_snackbar_log_registration) + "Mt. Okuhotaka", TestApp.snackbar(atTop.findViewById(R.id.root)));
        atTop.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestApp.idle();
        assertEquals(0, db.getLogList(3).size());

        // Kamikochi is several kilometres from the summit, so the log is refused, the snackbar
        // ends in " 50m", and the unfiltered log list stays empty.
        CurrentLocationActivity below = startAt(KAMIKOCHI);
        below.findViewById(R.id.fab).performClick();
        TestApp.idle();
        assertEquals(app.getString(R.string.text_snackbar_not_reach) + " 50m", TestApp.snackbar(below.findViewById(R.id.root)));
        assertEquals(0, db.getLogList().size());
        // The test ends by letting the refusal snackbar run out its time.
        TestApp.snackbarTimesOut();
    }

    @Test
    public void trailheadActionsIncludeNaviConAnswerFromItsWebApi() throws Exception {
        // Installing a package under this name makes the device appear to have the navigation app,
        // which the last menu item uses.
        PackageInfo navicon = new PackageInfo();
        navicon.packageName = "jp.co.denso.navicon.view";
        shadowOf(app.getPackageManager()).installPackage(navicon);
        // An answer longer than one 1024-byte read, whose name's first character spans bytes 1023 to 1025.
        String schema = "navicon://navicon.denso.co.jp/setPOI?ver=2.0&name1=上高地";
        // The padding is sized so that head, padding and the ASCII part of tail before 上 come to
        // exactly 1023 bytes. That places the three-byte UTF-8 character at bytes 1023 to 1025.
        String head = "{\"ret\":0,\"code\":0,\"message\":\"";
        String tail = "\",\"urlschema\":\"" + schema + "\"}";
        // Port 0 lets the system pick a free port, and route then sends the web API's host name to
        // that port.
        HttpServer api = Fixtures.serve(0, "application/json",
                (head + "a".repeat(1023 - head.length() - tail.indexOf('上')) + tail).getBytes(StandardCharsets.UTF_8));
        try {
            Fixtures.route("dev.navicon.com", api.getAddress().getPort());
            CurrentLocationActivity activity = startAt(KAMIKOCHI);
            GoogleMap map = TestApp.map(activity);
            map.clickMarker(marker(map, "Kamikochi"));
            TestApp.idle();
            // Each action is reached by clicking the trail overview again and choosing one item
            // from the menu.
            activity.findViewById(R.id.overview_trail).findViewById(R.id.container_overview).performClick();
            TestApp.chooseItem(app.getString(R.string.menu_yamakei));
            assertEquals("https://www.kamikochi.or.jp/", shadowOf(activity).getNextStartedActivity().getDataString());
            activity.findViewById(R.id.overview_trail).findViewById(R.id.container_overview).performClick();
            TestApp.chooseItem(app.getString(R.string.menu_position));
            // The geo URI carries the KAMIKOCHI latitude and longitude exactly as they appear in
            // the array.
            assertEquals("geo:36.2516,137.6378", shadowOf(activity).getNextStartedActivity().getDataString());
            activity.findViewById(R.id.overview_trail).findViewById(R.id.container_overview).performClick();
            TestApp.chooseItem(app.getString(R.string.menu_web_search_bussstop));
            assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("query").contains("上高地バスターミナル"));
            activity.findViewById(R.id.overview_trail).findViewById(R.id.container_overview).performClick();
            TestApp.chooseItem(app.getString(R.string.menu_navicon));
            Intent view = null;
            // The web API answer arrives in the background, so the test idles up to 100 times
            // until an activity has been started.
            for (int i = 0; i < 100 && view == null; i++) {
                TestApp.idle();
                view = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(schema, view.getDataString());
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            api.stop(0);
        }
    }

    @Test
    public void hutActionsOpenTheHutsPageWhichLeavesTheMountainHistoryAlone() throws Exception {
        // Tapping the hut marker fills the hut overview, whose menu offers the hut's official page
        // and its detail page.
        CurrentLocationActivity activity = startAt(KAMIKOCHI);
        GoogleMap map = TestApp.map(activity);
        map.clickMarker(marker(map, "Yarigatake Sanso"));
        TestApp.idle();
        activity.findViewById(R.id.overview_poi).findViewById(R.id.container_overview).performClick();
        TestApp.chooseItem(app.getString(R.string.menu_web_search_official));
        assertEquals("http://www.yarigatake.co.jp/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.overview_poi).findViewById(R.id.container_overview).performClick();
        TestApp.chooseItem(app.getString(R.string.menu_poi));
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The detail page is started with the hut under the extra "p", and that hut has id 1.
        assertEquals(1, ((Poi) page.getExtras().get("p")).getId());

        // PoiActivity is built from the very intent the menu started, so the page shows the same
        // hut: its name, a capacity of 650 and the default picture.
        PoiActivity poi = Robolectric.buildActivity(PoiActivity.class, page).setup().get();
        TestApp.idle();
        assertEquals("槍ヶ岳山荘", ((TextView) poi.findViewById(R.id.text_name)).getText().toString());
        assertEquals("650", ((TextView) poi.findViewById(R.id.text_capacity)).getText().toString());
        assertEquals(R.drawable.poi_picture_default, shadowOf(((ImageView) poi.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        // Opening the hut page records no mountain history.
        assertEquals(0, db.getHistoryCount());
    }

    @Test
    public void areaMapShowsTheMountainItsTrailheadsAndTheHutsInItsBox() throws Exception {
        // The mountain is passed under the extra "areainfo".
        Intent intent = new Intent(app, AreaInformationActivity.class).putExtra("areainfo", db.getMountain(4));
        AreaInformationActivity area = Robolectric.buildActivity(AreaInformationActivity.class, intent).setup().get();
        TestApp.frame(area);
        GoogleMap map = TestApp.map(area);
        // The area map shows the mountain, its trailhead and two huts, but not Kitadake Sanso.
        marker(map, "Mt. Yari");
        marker(map, "Kamikochi");
        marker(map, "Yarigatake Sanso");
        marker(map, "Hotakadake Sanso");
        for (Marker m : map.getMarkers()) assertFalse(m.getTitle().equals("Kitadake Sanso"));
        // Tapping the trailhead marker fills the trail overview with its name.
        map.clickMarker(marker(map, "Kamikochi"));
        TestApp.idle();
        assertEquals("Kamikochi", ((TextView) area.findViewById(R.id.overview_trail).findViewById(R.id.text_name)).getText().toString());
    }
}
