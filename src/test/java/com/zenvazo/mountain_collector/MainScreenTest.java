/*
 * Robolectric tests that drive MainActivity from a fresh first start: search and its remembered
 * queries, GPX import, erasing a walked area on the map, re-checking stored tracks after an
 * update, the notice, and the drawer. Each test starts the screen with startMain, then acts the
 * way the system would, by clicking views, long-pressing the map or feeding back picker results.
 * It then checks the intents that were started, the dialogs, the toasts, the database and the GPX
 * file store. GPX imports finish on a worker thread, so tests poll with TestApp.idle for the log
 * screen or a toast rather than asserting at once. A changed default locale is restored and any
 * test HTTP server is stopped in a finally block.
 */
package com.zenvazo.mountain_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;
import com.zenvazo.mountain_collector.activity.CollectionListActivity;
import com.zenvazo.mountain_collector.activity.LogActivity;
import com.zenvazo.mountain_collector.activity.LogListActivity;
import com.zenvazo.mountain_collector.activity.MainActivity;
import com.zenvazo.mountain_collector.activity.MountainListActivity;
import com.zenvazo.mountain_collector.activity.SettingsActivity;
import com.zenvazo.mountain_collector.activity.SplashActivity;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.util.GeoUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-10: search, GPX import, erasing a walked area, re-checking tracks, the notice, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set again in setUp before every test, so each test starts from the state TestApp.firstStart
     * leaves and launches MainActivity with the intent it returns.
     */
    private Application app;
    private Intent mainIntent;
    private MountainCollectorDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mainIntent = TestApp.firstStart();
        db = TestApp.database();
    }

    /**
     * setup runs create, start and resume. The extra idle lets work posted during start-up run
     * before the caller looks at views, dialogs or started intents.
     */
    private MainActivity startMain(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestApp.idle();
        return main;
    }

    /** Waits for the import's worker thread to open the log screen; returns the log it shows. */
    private Log awaitLogScreen(Activity main) throws Exception {
        // Polls for up to 100 idle rounds. Each started intent is taken off the queue, and one
        // without a component is dropped so the loop keeps waiting. The first intent that has a
        // component must name LogActivity, otherwise the assertion fails instead of waiting.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                assertEquals(LogActivity.class.getName(), next.getComponent().getClassName());
                // The log travels in the extras under the key log; the cast fails if that key
                // holds anything else.
                return (Log) next.getExtras().get("log");
            }
            TestApp.idle();
        }
        throw new AssertionError("no log screen");
    }

    @Test
    public void searchOpensResultsAndTheProviderRemembersTheQuery() throws Exception {
        MainActivity main = startMain(mainIntent);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, and the activity answers by starting
        // MountainListActivity with the text in the query extra.
        search.setQuery("Fuji", true);
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(MountainListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("Fuji", results.getStringExtra("query"));

        // The suggestions provider has to be registered by hand under its authority before
        // anything in the test can save to it or query it.
        Robolectric.setupContentProvider(com.zenvazo.mountain_collector.provider.MCSearchSuggestionsProvider.class,
                ".provider.MCSearchSuggestionsProvider");
        new SearchRecentSuggestions(app, ".provider.MCSearchSuggestionsProvider", 1).saveRecentQuery("Kita", null);
        TestApp.idle();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://.provider.MCSearchSuggestionsProvider/search_suggest_query"), null, null, new String[]{"Ki"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Kita", cursor.getString(cursor.getColumnIndex("suggest_text_1")));
        }
    }

    @Test
    public void pickedGpxGivesASummitLogAndWalkedMeshesOnceAndAnUntimedTrackIsRefused() throws Exception {
        // Registering Fixtures.Documents under docs lets the activity open the content URIs that
        // Fixtures.document builds for picked files.
        Robolectric.setupContentProvider(Fixtures.Documents.class, "docs");
        MainActivity main = startMain(mainIntent);
        main.findViewById(R.id.add_gpx).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Results are handed back with the same intent and request code 1, so onActivityResult
        // treats them as the GPX pick.
        assertEquals(1, picker.requestCode);

        // The true flag gives the track timestamps. The untimed track later uses false and must be
        // refused.
        File gpx = Fixtures.write(app.getCacheDir(), "takao.gpx", Fixtures.track(Fixtures.TAKAO, true));
        Intent picked = new Intent().setData(Fixtures.document(gpx));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        Log log = awaitLogScreen(main);
        // One import gives exactly one summit log for mountain 8, at least one walked mesh, and
        // one stored GPX file name.
        assertEquals(8, log.getMountainId());
        assertEquals(1, db.getLogList().size());
        assertTrue(db.getTraverseCount() > 0);
        assertEquals(1, ((MountainCollector) app).getGpxFileManager().getNameList().size());

        // The same document again still opens the log screen, but it only toasts that the track is
        // recorded already. The log count stays at 1.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        awaitLogScreen(main);
        // The worker opens the log screen before it posts the toast.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) TestApp.idle();
        assertEquals(app.getString(R.string.text_dialog_recorded_already), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getLogList().size());

        File untimed = Fixtures.write(app.getCacheDir(), "untimed.gpx", Fixtures.track(Fixtures.TAKAO, false));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Fixtures.document(untimed)));
        // The recorded-already toast is still the latest, so the loop waits until a different
        // toast replaces it before checking for the GPX error text.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.text_dialog_recorded_already)); i++) TestApp.idle();
        assertEquals(app.getString(R.string.text_dialog_gpx_error), ShadowToast.getTextOfLatestToast());
        // A file that can't be copied gives no name.
        assertNull(((MountainCollector) app).getGpxFileManager().save(new File(app.getCacheDir(), "gone.gpx")));
    }

    @Test
    public void gpxLinksFromOtherAppsComeThroughTheSplash() throws Exception {
        File gpx = Fixtures.write(app.getCacheDir(), "file.gpx", Fixtures.track(Fixtures.TAKAO, true));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx));
        // TestApp.runSplash returns the intent the splash forwards. It must still carry the file
        // URI, and starting MainActivity with it runs the same import as a picked file.
        Intent forwarded = TestApp.runSplash(Robolectric.buildActivity(SplashActivity.class, view).setup().get());
        assertEquals(Uri.fromFile(gpx), forwarded.getData());
        assertEquals(8, awaitLogScreen(startMain(forwarded)).getMountainId());

        // Each row holds a latitude, a longitude and a third value, in the form Fixtures.track
        // takes.
        double[][] other = {{35.62, 139.30, 300}, {35.61, 139.31, 320}};
        // Port 0 lets the server take any free port, which is read back from getAddress to build
        // the link.
        HttpServer server = Fixtures.serve(0, "application/gpx+xml", Fixtures.track(other, true).getBytes(StandardCharsets.UTF_8));
        try {
            Uri link = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/walk.gpx");
            // A web link sent straight to MainActivity is downloaded and imported as a
            // Log.Type.file log. The store then holds 2 names: the file from the splash import
            // earlier in this test, and this one.
            Log log = awaitLogScreen(startMain(new Intent(Intent.ACTION_VIEW, link).setClass(app, MainActivity.class)));
            assertEquals(Log.Type.file.ordinal(), log.getType());
            assertEquals(2, ((MountainCollector) app).getGpxFileManager().getNameList().size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void longPressOnAWalkedMeshErasesIt() throws Exception {
        LatLng takao = new LatLng(35.625, 139.243611);
        // Marks the first mesh in the secondary mesh that contains the point as walked, so the map
        // draws one polygon that the long-press can hit.
        db.insertTraverse(db.getMeshList(GeoUtil.convertLatLngToSecondaryMeshCode(takao)).get(0).getId(), 1700000000000L);
        MainActivity main = startMain(mainIntent);
        TestApp.map(main).longClickMap(takao);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the start of the message is checked, because the erase text is followed by more
        // detail.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(app.getString(R.string.text_dialog_area_erase)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the database row and the drawn polygon must be gone after the frame settles.
        TestApp.frame(main);
        assertEquals(0, db.getTraverseCount());
        assertEquals(0, TestApp.map(main).getPolygons().size());
    }

    @Test
    public void afterAnUpdateStoredTracksAreCheckedForTheNewMountains() throws Exception {
        // Old counts of 7 mountains and 4 collections against new counts of 8 and 5 make start-up
        // treat this as an update. commit writes synchronously, so the values are in place before
        // MainActivity reads them.
        app.getSharedPreferences("settings", 0).edit().putInt("old_ver_mountain_count", 7).putInt("new_ver_mountain_count", 8)
                .putInt("old_ver_collection_count", 4).putInt("new_ver_collection_count", 5).commit();
        // A track already stored under files/gpx is what gets checked again for the added
        // mountain.
        Fixtures.write(new File(app.getFilesDir(), "gpx"), "stored.gpx", Fixtures.track(Fixtures.TAKAO, true));
        MainActivity main = startMain(mainIntent);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("[ Active volcanoes of Japan ]"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for up to 100 idle rounds until a dialog other than the question appears, which is
        // the finish report.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == ask; i++) TestApp.idle();
        String finish = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The report is the added text, the count of new summits, then each mountain name on its
        // own line. Here that is one line, for Mt. Takao.
        assertEquals(app.getString(R.string.text_dialog_message_update_added) + "1\nMt. Takao\n", finish);
        assertEquals(8, db.getLogList().get(0).getMountainId());
        // The old mountain count is raised to the new one, so a later start does not ask again.
        assertEquals(8, app.getSharedPreferences("settings", 0).getInt("old_ver_mountain_count", 0));
    }

    @Test
    public void japaneseUsersSeeTheNoticeUntilTheyDeclineIt() throws Exception {
        Locale locale = Locale.getDefault();
        // The server answers on the fixed port 8089 with a notice of version 3, and the URL inside
        // it points back at the same server.
        HttpServer server = Fixtures.serve(8089, "application/json",
                "{\"version\": 3, \"url\": \"http://127.0.0.1:8089/news.html\"}".getBytes(StandardCharsets.UTF_8));
        try {
            Locale.setDefault(Locale.JAPAN);
            startMain(mainIntent);
            AlertDialog notice = null;
            for (int i = 0; i < 100 && notice == null; i++) {
                TestApp.idle();
                notice = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertEquals(app.getString(R.string.text_dialog_title_notice), shadowOf(notice).getTitle().toString());
            // The neutral button declines the notice, which stores its version, 3, under
            // notice_version.
            notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            TestApp.idle();
            assertEquals(3, app.getSharedPreferences("settings", 0).getInt("notice_version", 0));
        } finally {
            Locale.setDefault(locale);
            server.stop(0);
        }
    }

    @Test
    public void drawerShowsFiguresAndOpensEachPlace() throws Exception {
        // Two manual logs on the same mountain should read as 1 mountain, 2 summits, and no walked
        // meshes out of the total mesh count.
        db.insertLog(1, 1700000000000L, 35.36, 138.72, Log.Type.manual.ordinal());
        db.insertLog(1, 1710000000000L, 35.36, 138.72, Log.Type.manual.ordinal());
        MainActivity main = startMain(mainIntent);
        assertEquals("1", ((TextView) main.findViewById(R.id.text_summit_mountain_count)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.text_summit_count)).getText().toString());
        assertEquals("0/" + db.getMeshCount(), ((TextView) main.findViewById(R.id.text_traverse_count)).getText().toString());

        // Rows and screens are paired by index: each drawer row must start the screen at the same
        // position.
        int[] rows = {R.id.collection, R.id.log, R.id.history, R.id.settings};
        Class<?>[] screens = {CollectionListActivity.class, LogListActivity.class, MountainListActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.contact).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The contact mail is an ACTION_SEND whose text carries the software version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Software [ver.1.9.45]"));
        main.findViewById(R.id.hp).performClick();
        assertEquals(app.getString(R.string.hp_address), shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.license).performClick();
        assertEquals(app.getString(R.string.nav_license_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        main.findViewById(R.id.add_gps).performClick();
        // The class is named by its string, since the test does not import it.
        assertEquals("com.zenvazo.mountain_collector.activity.CurrentLocationActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
