/*
 * Drives the collection list, mountain list and mountain screens under Robolectric against the
 * database that the first start builds, plus one manual summit log of mountain 1 added before each
 * test. Helpers open the collection list on a pager page, find that page's attached fragment list
 * and a row by its shown name. The tests then click, open context menus and dialogs, and check
 * toolbars, toasts, snackbars, started intents and database rows. The tile test serves one image
 * body from a local HTTP server, routes the tile host's https requests to it and waits for the
 * finish dialog.
 */
package com.zenvazo.mountain_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.zenvazo.mountain_collector.activity.AreaInformationActivity;
import com.zenvazo.mountain_collector.activity.CollectionListActivity;
import com.zenvazo.mountain_collector.activity.LogListActivity;
import com.zenvazo.mountain_collector.activity.MountainActivity;
import com.zenvazo.mountain_collector.activity.MountainListActivity;
import com.zenvazo.mountain_collector.activity.MylistCollectionActivity;
import com.zenvazo.mountain_collector.fragment.CollectionListFragment;
import com.zenvazo.mountain_collector.model.Collection;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Mountain;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-25: collections, their links and copies, mountain lists, search, history and a mountain's page. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private Application app;
    private MountainCollectorDatabase db;

    /**
     * Runs before each test, so each one starts from a freshly built database with exactly one
     * summit logged.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.firstStart();
        db = TestApp.database();
        // This single log of mountain 1 is why progress strings read "(1/...)" and the first list
        // row shows a summit count of 1.
        db.insertLog(1, 1700000000000L, 35.36, 138.72, Log.Type.manual.ordinal());
    }

    /**
     * Jumps the pager without animation, then lets the frame run so the chosen page's fragment and
     * list are laid out before the helpers look for them.
     */
    private CollectionListActivity collections(int tab) throws Exception {
        CollectionListActivity activity = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(tab, false);
        TestApp.frame(activity);
        return activity;
    }

    /**
     * Tab ids in the fragment arguments count from 1 while pager positions count from 0, hence tab
     * + 1. Only fragments the pager has attached are searched, so a page far from the current one
     * raises the error.
     */
    private static ListView list(CollectionListActivity activity, int tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((com.zenvazo.mountain_collector.model.Tab) fragment.getArguments().getParcelable("tab")).getId() == tab + 1) {
                return fragment.getView().findViewById(R.id.list_collection);
            }
        }
        throw new AssertionError("tab " + tab + " not attached");
    }

    /**
     * Only rows currently laid out as children are searched, so a row scrolled out of view is not
     * found.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void tabsListCollectionsWithMedalsAndHintsAndTheVolcanoTabExplainsItself() throws Exception {
        CollectionListActivity activity = collections(0);
        assertEquals(db.getTabCount(), ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        ListView all = list(activity, 0);
        // The first tab lists all five collections.
        assertEquals(5, all.getAdapter().getCount());
        View famous = row(all, "100 Famous Japanese Mountains");
        // Mountain 1 is the only climbed one, giving one of six.
        assertEquals("(1/6)", ((TextView) famous.findViewById(R.id.text_progress)).getText().toString());
        // Each medal tap shows a toast hinting at that medal's level, checked here for bronze,
        // gold and none.
        famous.findViewById(R.id.container_medal).performClick();
        assertEquals(app.getString(R.string.text_collection_medal_bronze_hint), ShadowToast.getTextOfLatestToast());
        row(all, "Active volcanoes of Japan").findViewById(R.id.container_medal).performClick();
        assertEquals(app.getString(R.string.text_collection_medal_gold_hint), ShadowToast.getTextOfLatestToast());
        row(all, "Mountains of Kanto").findViewById(R.id.container_medal).performClick();
        assertEquals(app.getString(R.string.text_collection_medal_none_hint), ShadowToast.getTextOfLatestToast());
        // The info button is hidden on the first tab but shown on the volcano tab below.
        assertEquals(View.GONE, ((View) all.getParent()).findViewById(R.id.fab).getVisibility());

        CollectionListActivity volcanoes = collections(4);
        ListView list = list(volcanoes, 4);
        assertEquals(1, list.getAdapter().getCount());
        ((View) list.getParent()).findViewById(R.id.fab).performClick();
        // On the volcano tab the button opens an explanatory dialog.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void contextMenuOpensTheCollectionsLinksAndCopiesItIntoAMylist() throws Exception {
        CollectionListActivity activity = collections(0);
        ListView all = list(activity, 0);
        // The context menu is opened for the row's view and an item chosen by its shown title.
        all.showContextMenuForChild(row(all, "100 Famous Japanese Mountains"));
        TestApp.chooseItem(app.getString(R.string.menu_amazon));
        // The first item opens the collection's web link as a view intent; the next block checks
        // the official page link.
        assertEquals("https://www.amazon.co.jp/dp/4101222018", shadowOf(activity).getNextStartedActivity().getDataString());

        all.showContextMenuForChild(row(all, "300 Famous Japanese Mountains"));
        TestApp.chooseItem(app.getString(R.string.menu_official));
        assertEquals("https://www.jac.or.jp/", shadowOf(activity).getNextStartedActivity().getDataString());

        all.showContextMenuForChild(row(all, "Mountains of Kanto"));
        // Copying a collection into a mylist stores it under the collection's stored name, which
        // differs from the row's shown label, together with its four mountains.
        TestApp.chooseItem(app.getString(R.string.menu_mylist));
        assertEquals(app.getString(R.string.text_toast_add_mylist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getMylistCollectionList().size());
        assertEquals("関東の山", db.getMylistCollectionList().get(0).getName());
        assertEquals(4, db.getMountainList_mycollection(db.getMylistCollectionList().get(0).getId()).size());
    }

    @Test
    public void editingAMylistFromItsTabDoesNotCopyACollection() throws Exception {
        // The mylist is created directly in the database, so the mylist tab has one row to open a
        // menu on.
        int mylist = (int) db.insertMylistCollection("Weekend", "near Tokyo");
        CollectionListActivity activity = collections(2);
        ListView mylists = list(activity, 2);
        mylists.showContextMenuForChild(row(mylists, "Weekend"));
        TestApp.chooseItem(app.getString(R.string.text_mylist_edit));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MylistCollectionActivity.class.getName(), edit.getComponent().getClassName());
        // Editing only starts the editor; no copy is added, unlike the copy item in the test
        // above.
        assertEquals(1, db.getMylistCollectionList().size());
    }

    @Test
    public void aCollectionsMountainsShowOnTheMapAndInTheToggledList() throws Exception {
        // The collection travels as an intent extra, read back from the database by id.
        Intent intent = new Intent(app, MountainListActivity.class).putExtra("collection", db.getCollection(1));
        MountainListActivity activity = TestApp.start(MountainListActivity.class, intent);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("100 Famous Japanese Mountains", toolbar.getTitle().toString());
        assertEquals("(1/6)", toolbar.getSubtitle().toString());
        GoogleMap map = TestApp.map(activity);
        // One marker is placed for each of the collection's six mountains.
        assertEquals(6, map.getMarkers().size());

        ListView list = activity.findViewById(R.id.list_mountain);
        // The list starts hidden behind the map; the button shows it and the frame lays out its
        // rows.
        assertFalse(list.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.fab).performClick();
        TestApp.frame(activity);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.text_summit_count)).getText().toString());
        // The row at position 1 holds mountain 2, so the list is in that order here.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MountainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((Mountain) next.getExtras().get("mountain")).getId());
    }

    @Test
    public void searchFindsNamesAndTheFamousSetsAndAll() throws Exception {
        // Each case pairs a query with the subtitle it must yield; the set names and "all" give
        // wider results than a plain name.
        String[][] cases = {{"Fuji", "(1/1)"}, {"300名山", "(1/8)"}, {"200名山", "(1/7)"}, {"all", "(1/8)"}};
        for (String[] c : cases) {
            MountainListActivity activity = TestApp.start(MountainListActivity.class, new Intent(app, MountainListActivity.class).putExtra("query", c[0]));
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            assertEquals(c[0], toolbar.getTitle().toString());
            // The query is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], toolbar.getSubtitle().toString());
        }
        // An empty query converts to an empty string rather than failing.
        assertEquals("", new com.zenvazo.mountain_collector.util.Search().convertSearchString(""));
    }

    @Test
    public void aMountainsPageShowsItsFactsAndIsRecordedInTheHistory() throws Exception {
        // Mountain 2 is opened before mountain 1 so both are in the history, mountain 1 most
        // recently.
        MountainActivity kita = TestApp.start(MountainActivity.class, new Intent(app, MountainActivity.class).putExtra("mountain", db.getMountain(2)));
        MountainActivity fuji = TestApp.start(MountainActivity.class, new Intent(app, MountainActivity.class).putExtra("mountain", db.getMountain(1)));
        assertEquals("富士山", ((TextView) fuji.findViewById(R.id.text_name)).getText().toString());
        assertEquals("3776", ((TextView) fuji.findViewById(R.id.text_altitude)).getText().toString());
        assertEquals("1", ((TextView) fuji.findViewById(R.id.text_summit_count)).getText().toString());
        // A mountain with no other name shows three dashes.
        assertEquals("---", ((TextView) fuji.findViewById(R.id.text_other_name)).getText().toString());
        // One child view for each collection that includes the mountain.
        assertEquals(2, ((LinearLayout) fuji.findViewById(R.id.container_included_collection)).getChildCount());
        GoogleMap mini = TestApp.map(fuji);
        assertEquals(new LatLng(35.360556, 138.727778), mini.getMarkers().get(0).getPosition());
        // Any tap on the small map opens the area information screen.
        mini.clickMap(new LatLng(35, 138));
        assertEquals(AreaInformationActivity.class.getName(), shadowOf(fuji).getNextStartedActivity().getComponent().getClassName());
        fuji.findViewById(R.id.button_log_list).performClick();
        Intent logs = shadowOf(fuji).getNextStartedActivity();
        assertEquals(LogListActivity.class.getName(), logs.getComponent().getClassName());
        assertEquals(1, ((Mountain) logs.getExtras().get("mountain")).getId());

        // The history mode is chosen by the presence of the extra; its value is not used here.
        MountainListActivity history = TestApp.start(MountainListActivity.class, new Intent(app, MountainListActivity.class).putExtra("history", ""));
        ListView list = history.findViewById(R.id.list_mountain);
        assertEquals(app.getString(R.string.title_activity_mountain_list_history), ((Toolbar) history.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
        // The mountain opened last comes first.
        assertEquals(1, ((Mountain) list.getAdapter().getItem(0)).getId());
        assertEquals(2, ((Mountain) list.getAdapter().getItem(1)).getId());
    }

    @Test
    public void aSummitByHandWithADateOrUnknownWithUndoAndNoTwice() throws Exception {
        MountainActivity kita = TestApp.start(MountainActivity.class, new Intent(app, MountainActivity.class).putExtra("mountain", db.getMountain(2)));
        kita.findViewById(R.id.fab).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A date is chosen, and the positive button records a manual log with it; only year and
        // day are compared, in the default time zone.
        dialog.updateDate(2024, Calendar.AUGUST, 11);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Log log = db.getLogList(2).get(0);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(log.getDateTime());
        assertEquals(2024, day.get(Calendar.YEAR));
        assertEquals(11, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(Log.Type.manual.ordinal(), log.getType());
        // The snackbar text is a fixed prefix followed by the mountain's English name.
        assertEquals(app.getString(R.string.text_snackbar_log_registration) + "Mt. Kita", TestApp.snackbar(kita.findViewById(R.id.root)));

        kita.findViewById(R.id.fab).performClick();
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, Calendar.AUGUST, 11);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Recording the same date again is refused with a toast and no second log.
        assertEquals(app.getString(R.string.text_dialog_recorded_already), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getLogList(2).size());

        // The negative button records a summit with an unknown date, stored as date-time 0 and
        // listed after the dated log.
        kita.findViewById(R.id.fab).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertEquals(2, db.getLogList(2).size());
        assertEquals(0, db.getLogList(2).get(1).getDateTime());
        // The snackbar's undo action deletes that undated log again.
        kita.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestApp.idle();
        assertEquals(1, db.getLogList(2).size());

        // The neutral button leaves the log list unchanged.
        kita.findViewById(R.id.fab).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        assertEquals(1, db.getLogList(2).size());
    }

    @Test
    public void theMountainMenuLinksWhatItHasAndThePartnerApps() throws Exception {
        MountainActivity kita = TestApp.start(MountainActivity.class, new Intent(app, MountainActivity.class).putExtra("mountain", db.getMountain(2)));
        android.view.Menu menu = ((Toolbar) kita.findViewById(R.id.toolbar)).getMenu();
        // Mountain 2 gets the weather item but neither the volcano item nor the navigation item.
        assertNotNull(menu.findItem(R.id.mountain_weather));
        assertEquals(null, menu.findItem(R.id.mountain_volcano));
        assertEquals(null, menu.findItem(R.id.mountain_navicon));
        // The partner site link carries the mountain's id.
        kita.onOptionsItemSelected(menu.findItem(R.id.mountain_yamareco));
        assertEquals("https://www.yamareco.com/modules/yamainfo/ptinfo.php?ptid=2", shadowOf(kita).getNextStartedActivity().getDataString());
        kita.onOptionsItemSelected(menu.findItem(R.id.mountain_position));
        // The position item opens a geo URI with the mountain's coordinates.
        assertEquals("geo:35.674167,138.238889", shadowOf(kita).getNextStartedActivity().getDataString());
        kita.onOptionsItemSelected(menu.findItem(R.id.mountain_web_search));
        // A web search is started with the mountain's Japanese name as the query.
        assertEquals("北岳", shadowOf(kita).getNextStartedActivity().getStringExtra("query"));
        kita.findViewById(R.id.yamatokogen).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.mapple.yamahodai", shadowOf(kita).getNextStartedActivity().getDataString());
        // Without the partner app installed, its button opens the app's store page.
        kita.findViewById(R.id.tamamusubi).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.micware.Tamamusubi&hl=ja", shadowOf(kita).getNextStartedActivity().getDataString());
        android.content.pm.PackageInfo partner = new android.content.pm.PackageInfo();
        partner.packageName = "jp.co.micware.Tamamusubi";
        // Once a package of that name is installed, the same button opens a link carrying the
        // mountain's name and coordinates.
        shadowOf(app.getPackageManager()).installPackage(partner);
        kita.findViewById(R.id.tamamusubi).performClick();
        assertTrue(shadowOf(kita).getNextStartedActivity().getDataString().startsWith("https://tamamusubi.com/apps?label=北岳&lat=35.674167"));

        MountainActivity fuji = TestApp.start(MountainActivity.class, new Intent(app, MountainActivity.class).putExtra("mountain", db.getMountain(1)));
        android.view.Menu fujiMenu = ((Toolbar) fuji.findViewById(R.id.toolbar)).getMenu();
        // Mountain 1 does have the volcano item, whose link ends with this mountain's page.
        fuji.onOptionsItemSelected(fujiMenu.findItem(R.id.mountain_volcano));
        assertTrue(shadowOf(fuji).getNextStartedActivity().getDataString().endsWith("/314.html"));
    }

    @Test
    public void tilesAroundTheMountainAreDownloadedForOfflineUse() throws Exception {
        byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // Port 0 lets the system pick a free port; every path returns the same image body.
        HttpServer tiles = Fixtures.serve(0, "image/png", png);
        try {
            // Https requests for the tile host now go to the local server, so the download needs
            // no network.
            Fixtures.route("cyberjapandata.gsi.go.jp", tiles.getAddress().getPort());
            // Mountain 8 is the Takao summit whose coordinates are checked below.
            MountainActivity takao = TestApp.start(MountainActivity.class, new Intent(app, MountainActivity.class).putExtra("mountain", db.getMountain(8)));
            takao.onOptionsItemSelected(((Toolbar) takao.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mountain_map_download));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            // Confirming the download dialog starts fetching tiles.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.idle();
            // Idles up to 3000 times until the finish dialog shows, so a stalled download fails
            // the assertion instead of hanging.
            for (int i = 0; i < 3000 && !finished(); i++) TestApp.idle();
            assertEquals(app.getString(R.string.text_dialog_download_finish), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            MapTileManager tilesManager = new MapTileManager();
            // Tiles covering the summit must exist at zoom 16 and at zoom 5, and the stored size
            // must be above zero.
            assertTrue(tilesManager.checkTileFile(tilesManager.LonToX(139.243611, 16), tilesManager.LatToY(35.625, 16), 16));
            assertTrue(tilesManager.checkTileFile(tilesManager.LonToX(139.243611, 5), tilesManager.LatToY(35.625, 5), 5));
            assertTrue(tilesManager.getTileDataSize() > 0);
        } finally {
            // The server is stopped even when an assertion fails, freeing its port.
            tiles.stop(0);
        }
    }

    /**
     * True only when the latest alert dialog has the finish title; it checks for no dialog yet and
     * for a dialog without a title, which the shadow reports as null.
     */
    private boolean finished() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && shadowOf(latest).getTitle() != null
                && app.getString(R.string.text_dialog_download_finish).equals(shadowOf(latest).getTitle().toString());
    }
}
