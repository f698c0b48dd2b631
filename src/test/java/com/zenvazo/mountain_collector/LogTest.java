/*
 * Robolectric tests cover the log list, deleting and re-dating logs, a log's map and figures,
 * memos, the photo album and the single-photo viewer. NATIVE graphics mode makes bitmaps encode
 * and decode real pixels, which the photo assertions depend on. setUp fixes aug11 at local
 * midnight, and most tests insert logs at that time. takaoTrack writes a GPX file and inserts a
 * track log that points to it. Photos is registered under the MediaStore authority and answers the
 * album's image queries from its static FILES list.
 */
package com.zenvazo.mountain_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenvazo.mountain_collector.activity.LogActivity;
import com.zenvazo.mountain_collector.activity.LogAlbumActivity;
import com.zenvazo.mountain_collector.activity.LogListActivity;
import com.zenvazo.mountain_collector.activity.LogMemoActivity;
import com.zenvazo.mountain_collector.activity.PhotoActivity;
import com.zenvazo.mountain_collector.model.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 34-40: the log list, deleting and re-dating logs, a log's map, memo, photos and one photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogTest {
    private Application app;
    private MountainCollectorDatabase db;
    /**
     * This value is midnight local time on the test day, with no milliseconds, so that exact
     * equality checks on stored times hold.
     */
    private long aug11;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.firstStart();
        db = TestApp.database();
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.AUGUST, 11, 0, 0, 0);
        // Calendar.set leaves the milliseconds of "now" in place, so subtracting them gives
        // midnight exactly. For example, a reading ending in .437 becomes .000.
        aug11 = day.getTimeInMillis() - day.get(Calendar.MILLISECOND);
    }

    /** A GPX log of the Takao track, stored as the import stores it. */
    private Log takaoTrack() throws Exception {
        // The file name must match the last argument to insertLog, because the log finds its track
        // and its memo by that name.
        Fixtures.write(new File(app.getFilesDir(), "gpx"), "takao.gpx", Fixtures.track(Fixtures.TAKAO, true));
        long start = 1714698000000L;
        // The figures 130, 2540, 599 and 190 come back in the track test as "2" hours "10", "2.5",
        // "599" and "190". The log's own time is two hours after start, since 7,200,000 ms is 2 h,
        // and its mountain id is 8.
        int id = (int) db.insertLog(8, start + 7200000, 35.625, 139.243611, Log.Type.gpx.ordinal(), start, 130, 2540, 599, 190, "takao.gpx");
        return db.getLog(id);
    }

    @Test
    public void theLogListShowsAllOrOneMountainsLogsNewestFirstAndOpensALog() throws Exception {
        db.insertLog(1, aug11, 35.36, 138.72, Log.Type.manual.ordinal());
        // Three days plus nine hours after aug11 gives 2024/08/14 09:00, which is the newest log
        // and so comes first in the list.
        db.insertLog(2, aug11 + 86400000L * 3 + 3600000L * 9, 35.67, 138.24, Log.Type.gps.ordinal());
        takaoTrack();
        LogListActivity all = TestApp.start(LogListActivity.class, new Intent(app, LogListActivity.class));
        ListView list = all.findViewById(R.id.list_log);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("Mt. Kita", ((TextView) first.findViewById(R.id.text_mountain_name)).getText().toString());
        assertEquals("2024/08/14 09:00", ((TextView) first.findViewById(R.id.text_date_time)).getText().toString());
        assertEquals(app.getString(R.string.label_log_type_POINT), ((TextView) first.findViewById(R.id.label_log_type)).getText().toString());
        // The hand-made log at midnight shows only its date.
        assertEquals("2024/08/11", ((TextView) list.getChildAt(1).findViewById(R.id.text_date_time)).getText().toString());
        // The track log sits third in the newest-first order and is labelled as a track.
        assertEquals(app.getString(R.string.label_log_type_TRACK), ((TextView) list.getChildAt(2).findViewById(R.id.label_log_type)).getText().toString());
        // Tapping the track opens LogActivity with the log under the extra "log".
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(8, ((Log) open.getExtras().get("log")).getMountainId());

        // Passing a mountain under the extra "mountain" limits the list to that mountain's logs.
        LogListActivity fuji = TestApp.start(LogListActivity.class, new Intent(app, LogListActivity.class).putExtra("mountain", db.getMountain(1)));
        assertEquals(1, ((ListView) fuji.findViewById(R.id.list_log)).getAdapter().getCount());
    }

    @Test
    public void deletingALogTakesItsMemoAndUndoBringsBothBack() throws Exception {
        int id = (int) db.insertLog(2, aug11, 35.67, 138.24, Log.Type.gps.ordinal());
        db.insertMemoLog(id, "windy");
        LogListActivity activity = TestApp.start(LogListActivity.class, new Intent(app, LogListActivity.class));
        ListView list = activity.findViewById(R.id.list_log);
        // A long click opens the log's dialog, and its positive button deletes the log.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(0, db.getLogList().size());
        // Deleting the log also removes its memo.
        assertEquals(false, db.checkMemoLog(id, null));
        assertEquals(app.getString(R.string.text_snackbar_log_delete) + "Mt. Kita", TestApp.snackbar(activity.findViewById(R.id.root)));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestApp.idle();
        // Undo brings back the same id and the same memo text, and the list adapter shows the log
        // again.
        assertEquals(id, db.getLogList().get(0).getId());
        assertEquals("windy", db.getMemoLog(id));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aHandMadeLogsDateChangesOrBecomesUnknownWithUndo() throws Exception {
        int id = (int) db.insertLog(1, aug11, 35.36, 138.72, Log.Type.manual.ordinal());
        LogListActivity activity = TestApp.start(LogListActivity.class, new Intent(app, LogListActivity.class));
        ListView list = activity.findViewById(R.id.list_log);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The neutral button of the long-click dialog opens a date picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2023, Calendar.JULY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(db.getLog(id).getDateTime());
        assertEquals(2023, day.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, day.get(Calendar.MONTH));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestApp.idle();
        // Undo puts back the original time to the millisecond.
        assertEquals(aug11, db.getLog(id).getDateTime());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.frame(activity);
        assertEquals(0, db.getLog(id).getDateTime());
        assertEquals(app.getString(R.string.unit_unknown), ((TextView) list.getChildAt(0).findViewById(R.id.text_date_time)).getText().toString());
        TestApp.snackbarTimesOut();
    }

    @Test
    public void aTrackLogShowsItsRouteSummitsTrailheadsAndFigures() throws Exception {
        Log log = takaoTrack();
        LogActivity activity = TestApp.start(LogActivity.class, new Intent(app, LogActivity.class).putExtra("log", log));
        TestApp.frame(activity);
        GoogleMap map = TestApp.map(activity);
        // The route polyline has one point for each point of the TAKAO fixture.
        assertEquals(Fixtures.TAKAO.length, map.getPolylines().get(0).getPoints().size());
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        assertTrue(titles.toString(), titles.contains("Mt. Takao") && titles.contains("Takaosanguchi Station"));
        assertEquals("2.5", ((TextView) activity.findViewById(R.id.text_distance)).getText().toString());
        assertEquals("2" + app.getString(R.string.unit_hour) + "10", ((TextView) activity.findViewById(R.id.text_time)).getText().toString());
        assertEquals("599", ((TextView) activity.findViewById(R.id.text_highest_elevation)).getText().toString());
        assertEquals("190", ((TextView) activity.findViewById(R.id.text_lowest_elevation)).getText().toString());
        // The camera is zoomed past level 10 onto the track.
        assertTrue(map.getCameraPosition().zoom > 10);
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.map_satellite));
        TestApp.frame(activity);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // After switching to satellite, the map type is hybrid and the route is still drawn only
        // once.
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void aLogsMemoIsEditedAndKeptByLogIdOrByTrack() throws Exception {
        // The first part checks a memo kept by log id, and the second part a memo kept by track
        // file name.
        int id = (int) db.insertLog(2, aug11, 35.67, 138.24, Log.Type.manual.ordinal());
        LogActivity log = TestApp.start(LogActivity.class, new Intent(app, LogActivity.class).putExtra("log", db.getLog(id)));
        log.onOptionsItemSelected(((Toolbar) log.findViewById(R.id.toolbar)).getMenu().findItem(R.id.memo));
        Intent open = shadowOf(log).getNextStartedActivity();
        assertEquals(LogMemoActivity.class.getName(), open.getComponent().getClassName());

        LogMemoActivity memo = TestApp.start(LogMemoActivity.class, open);
        EditText text = memo.findViewById(R.id.memo);
        // The memo starts read-only.
        assertTrue(!text.isEnabled() || !text.isFocusableInTouchMode());
        android.view.MenuItem button = ((Toolbar) memo.findViewById(R.id.toolbar)).getMenu().findItem(R.id.button);
        // The first press of the toolbar button makes the memo editable and gives it focus, and
        // the second press saves it. Saving finishes in the background, so the test idles until
        // the memo exists.
        memo.onOptionsItemSelected(button);
        assertTrue(text.hasFocus());
        text.setText("Snow at the top");
        memo.onOptionsItemSelected(button);
        for (int i = 0; i < 20 && !db.checkMemoLog(id, null); i++) TestApp.idle();
        assertEquals("Snow at the top", db.getMemoLog(id));
        assertEquals(app.getString(R.string.text_toast_log_memo_save), ShadowToast.getTextOfLatestToast());

        Log track = takaoTrack();
        LogMemoActivity trackMemo = TestApp.start(LogMemoActivity.class, new Intent(app, LogMemoActivity.class).putExtra("log", track));
        ((EditText) trackMemo.findViewById(R.id.memo)).setText("Crowded");
        // For a track log, leaving through the home button saves the memo under the GPX file name.
        // A new memo screen for the same track then loads that text.
        android.view.MenuItem up = new org.robolectric.fakes.RoboMenuItem(android.R.id.home);
        trackMemo.onOptionsItemSelected(up);
        for (int i = 0; i < 20 && !"Crowded".equals(db.getMemoLog("takao.gpx")); i++) TestApp.idle();
        assertEquals("Crowded", db.getMemoLog("takao.gpx"));
        LogMemoActivity again = TestApp.start(LogMemoActivity.class, new Intent(app, LogMemoActivity.class).putExtra("log", track));
        assertEquals("Crowded", ((EditText) again.findViewById(R.id.memo)).getText().toString());
    }

    /** The device's photo index: it lists the files given to it, as MediaStore lists DATA paths. */
    public static class Photos extends ContentProvider {
        /**
         * This list is static and shared across tests, so each test that uses it clears it first.
         */
        static final List<String> FILES = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (uri.getPath().startsWith("/external")) for (String file : FILES) cursor.addRow(new Object[]{file});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The photo is a 40×20 JPEG, blue except for a red 20×20 square on its left. EXIF gets the
     * taken time and the orientation tag, and the method returns the file path.
     */
    private String photo(String name, String taken, int orientation) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1565C0);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, 0xFFD32F2F);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, taken);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
        exif.saveAttributes();
        return file.getPath();
    }

    @Test
    public void theAlbumShowsThePhotosTakenDuringTheLogAndOneOpensTurnedFullScreen() throws Exception {
        Photos.FILES.clear();
        // summit.jpg falls on the log's day, 2024/08/11, while later.jpg was taken weeks later, so
        // the album shows only the first.
        Photos.FILES.add(photo("summit.jpg", "2024:08:11 10:30:00", ExifInterface.ORIENTATION_TRANSPOSE));
        Photos.FILES.add(photo("later.jpg", "2024:09:01 10:30:00", ExifInterface.ORIENTATION_NORMAL));
        // Registering the provider under the MediaStore authority sends the album's queries to
        // Photos, and the storage state is set to mounted.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        int id = (int) db.insertLog(2, aug11, 35.67, 138.24, Log.Type.manual.ordinal());
        LogActivity log = TestApp.start(LogActivity.class, new Intent(app, LogActivity.class).putExtra("log", db.getLog(id)));
        log.onOptionsItemSelected(((Toolbar) log.findViewById(R.id.toolbar)).getMenu().findItem(R.id.album));
        LogAlbumActivity album = TestApp.start(LogAlbumActivity.class, shadowOf(log).getNextStartedActivity());
        // The grid adapter is set in the background, so the test idles up to 20 times until it
        // exists.
        for (int i = 0; i < 20 && ((GridView) album.findViewById(R.id.grid_photo)).getAdapter() == null; i++) TestApp.idle();
        TestApp.frame(album);
        GridView grid = album.findViewById(R.id.grid_photo);
        assertEquals(1, grid.getAdapter().getCount());
        // The subtitle joins the log's date, two spaces and the photo count.
        assertEquals("2024/08/11  " + app.getString(R.string.text_label_log_album_Number_of_Photos) + "1",
                ((Toolbar) album.findViewById(R.id.toolbar)).getSubtitle().toString());
        assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString().contains("2024:08:11 10:30:00"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(album).getNextStartedActivity();
        // Tapping a photo starts PhotoActivity with the file path under the extra "PHOTO".
        assertEquals(Photos.FILES.get(0), open.getStringExtra("PHOTO"));

        PhotoActivity photo = TestApp.start(PhotoActivity.class, open);
        it.sephiroth.android.library.imagezoom.ImageViewTouch image = photo.findViewById(R.id.imageView);
        // Decoded at a quarter of its size, then turned.
        assertEquals(5, image.getDrawable().getIntrinsicWidth());
        // 40×20 shrunk by four gives 10×5, and the transpose swaps that to 5×10. The transpose
        // maps (x, y) to (y, x), so the red left square becomes the top rows, and pixel (3, 3) is
        // red.
        assertEquals(10, image.getDrawable().getIntrinsicHeight());
        int topLeft = ((it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable) image.getDrawable()).getBitmap().getPixel(3, 3);
        assertTrue(Integer.toHexString(topLeft), android.graphics.Color.red(topLeft) > 150 && android.graphics.Color.blue(topLeft) < 100);
        // The viewer opens full screen.
        assertTrue((photo.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        // A tap in the centre, with down and up 40 ms apart and a second of idle time after,
        // clears the full-screen flag.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 40, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, photo.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A path with no file behind it makes the viewer show the "IMAGELOAD ERROR" toast.
        TestApp.start(PhotoActivity.class, new Intent(app, PhotoActivity.class).putExtra("PHOTO", new File(app.getCacheDir(), "gone.jpg").getPath()));
        assertEquals("IMAGELOAD ERROR", ShadowToast.getTextOfLatestToast());
    }
}
