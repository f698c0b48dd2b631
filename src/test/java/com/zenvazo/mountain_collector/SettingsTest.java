/*
 * Robolectric tests for SettingsActivity: record backups to a chosen document and to cloud storage
 * after sign-in, restores, erasing every record, the map tile cache, the version labels, and the
 * file browser's row icon. setUp points the mountain_collector.storage.dir property at a new
 * temporary folder, registers the docs provider and keeps the controller, so a test can recreate
 * the screen midway through a flow. records fills every backed-up table with values full of
 * commas, quotes, newlines and empty memos, plus a stored GPX file whose name contains a comma. It
 * then snapshots all rows with rows(). assertRecordsBack compares a restore against that snapshot.
 * The await helpers poll with TestApp.idle, because backups, restores and erasing finish later
 * than the clicks that start them.
 */
package com.zenvazo.mountain_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.zenvazo.mountain_collector.activity.DirListActivity;
import com.zenvazo.mountain_collector.activity.FileListActivity;
import com.zenvazo.mountain_collector.activity.SettingsActivity;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.util.GeoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 41-49: backups to a file and to cloud storage, sign-in, erasing, the tile cache, versions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private MountainCollectorDatabase db;
    /**
     * Kept so a test can recreate the activity. settings must then be replaced with the new
     * instance.
     */
    private org.robolectric.android.controller.ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    /**
     * Id of the manual log, which assertRecordsBack uses to check that its memo still follows it.
     */
    private int logId;
    /**
     * Snapshot from rows() taken by records, before any backup.
     */
    private String rows;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.firstStart();
        db = TestApp.database();
        // Cloud backups are written under this folder, and the cloud test looks for the uploaded
        // file here.
        System.setProperty("mountain_collector.storage.dir", Files.createTempDirectory("storage").toString());
        Robolectric.setupContentProvider(Fixtures.Documents.class, "docs");
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
        TestApp.idle();
    }

    private void records() throws Exception {
        // Three logs of the gps, manual and gpx types. The memo of the gpx log is keyed by its
        // file name and left empty.
        db.insertMemoLog((int) db.insertLog(2, 1700000000000L, 35.67, 138.24, Log.Type.gps.ordinal()), "Crater rim at dawn, very cold");
        logId = (int) db.insertLog(5, 1710000000000L, 35.85, 138.94, Log.Type.manual.ordinal());
        db.insertMemoLog(logId, "Said \"never again\",\nthen went back");
        db.insertLog(8, 1720000000000L, 35.625, 139.243611, Log.Type.gpx.ordinal(), 1719990000000L, 130, 2540, 599, 190, "walk, day 2.gpx");
        db.insertMemoLog("walk, day 2.gpx", "");
        db.insertTraverse(db.getMeshList(GeoUtil.convertLatLngToSecondaryMeshCode(new LatLng(35.674167, 138.238889))).get(0).getId(), 1700000000000L);
        int mylistId = (int) db.insertMylistCollection("Alps, North and South", "Day 1: \"Hut\", rain\nDay 2: summit");
        db.insertMylistCollectionMountain(mylistId, 3);
        db.insertMylistCollectionMountain(mylistId, 4);
        db.insertMylistCollection("Weekend", "");
        // The GPX file behind the gpx log, so the file store holds one name to back up and
        // restore.
        Fixtures.write(new File(app.getFilesDir(), "gpx"), "walk, day 2.gpx", Fixtures.track(Fixtures.TAKAO, true));
        rows = rows();
    }

    /** Every row of the tables that a backup holds, value by value. */
    private String rows() {
        StringBuilder rows = new StringBuilder();
        // Reads the database file straight from disk, read-only, in _id order, so restored rows
        // are compared as stored and not through the app's queries.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath("yamacole.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (String table : new String[]{"log", "traverse", "mylist_collection", "mylist_collection_mountain", "memo"}) {
            try (Cursor cursor = sql.query(table, null, null, null, null, null, "_id")) {
                while (cursor.moveToNext()) {
                    rows.append(table);
                    // Each value is prefixed with its cursor type code. A number restored as text
                    // would then differ, and a real NULL stays distinct from the text NULL.
                    for (int i = 0; i < cursor.getColumnCount(); i++) rows.append(" | ").append(cursor.isNull(i) ? "NULL" : cursor.getType(i) + ":" + cursor.getString(i));
                    rows.append('\n');
                }
            }
        }
        sql.close();
        return rows.toString();
    }

    /** The records come back row for row, and a hand-made log's memo still goes with its log. */
    private void assertRecordsBack() throws Exception {
        TestApp.idle();
        // No progress dialog may still be showing once the restore is done.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
        assertEquals(rows, rows());
        assertEquals(1, ((MountainCollector) app).getGpxFileManager().getNameList().size());
        // Deleting the manual log and its memo must leave no memo for that id, which shows the
        // restored memo is still tied to its log.
        Log manual = db.getLog(logId);
        db.deleteLog(logId);
        db.deleteLogMemo(manual);
        assertEquals(false, db.checkMemoLog(logId, null));
    }

    private void erase() throws Exception {
        settings.findViewById(R.id.button_record_erase).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.text_toast_record_erase_complete);
    }

    private void awaitToast(int text) throws Exception {
        // Waits up to 100 idle rounds for the toast, then asserts, so a wrong toast fails with
        // both texts shown.
        for (int i = 0; i < 100 && !app.getString(text).equals(ShadowToast.getTextOfLatestToast()); i++) TestApp.idle();
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private void awaitDialog(int message) throws Exception {
        // The same wait for a dialog message; String.valueOf turns a missing message into text
        // instead of throwing.
        for (int i = 0; i < 100 && !app.getString(message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); i++) {
            TestApp.idle();
        }
        assertEquals(app.getString(message), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** The system's sign-in screen runs and hands its result back, as for startActivityForResult. */
    private void signIn(int requestCode) throws Exception {
        // Takes the pending sign-in request, checks its request code and runs SignInActivity with
        // the same extras. The result code and data it sets are then handed back to the settings
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        Intent intent = new Intent(request.intent).setClass(app, SignInActivity.class);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        shadowOf(settings).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        TestApp.idle();
    }

    @Test
    public void recordsGoToABakFileAndComeBackTheSame() throws Exception {
        settings.findViewById(R.id.button_record_backup).performClick();
        // With nothing recorded, a backup only shows a toast and opens no picker.
        assertEquals(app.getString(R.string.text_toast_record_backup_none), ShadowToast.getTextOfLatestToast());

        records();
        File bak = new File(app.getCacheDir(), "mc_record.bak");
        // A content URI made from the bak file's path. The registered output stream sends anything
        // written to that URI into the file.
        Uri target = Uri.parse("content://docs" + bak.getPath());
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(target, () -> {
            try {
                return new FileOutputStream(bak);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        settings.findViewById(R.id.button_record_backup).performClick();
        ShadowActivity.IntentForResult create = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        // The backup picker creates a document and uses request code 2.
        assertEquals(2, create.requestCode);
        // The screen turns while the picker is open.
        settings = controller.recreate().get();
        // A chosen name ending in .zip is refused with a toast. The second result, with the bak
        // URI, is accepted.
        shadowOf(settings).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/records.zip")));
        assertEquals(app.getString(R.string.text_toast_record_bak_file), ShadowToast.getTextOfLatestToast());
        shadowOf(settings).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(target));
        awaitDialog(R.string.text_dialog_message_record_backup_complete);
        assertTrue(bak.length() > 0);

        // Erasing clears logs, mylists and stored GPX files, so the restore has to bring all of
        // them back.
        erase();
        assertEquals(0, db.getLogList().size());
        assertEquals(0, db.getMylistCollectionList().size());
        assertEquals(0, ((MountainCollector) app).getGpxFileManager().getNameList().size());

        settings.findViewById(R.id.button_record_restore).performClick();
        ShadowActivity.IntentForResult open = shadowOf(settings).getNextStartedActivityForResult();
        // The restore picker opens a document with request code 1, and the restore waits for the
        // confirm dialog.
        assertEquals(1, open.requestCode);
        shadowOf(settings).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Fixtures.document(bak)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.text_toast_record_restore_complete);
        assertRecordsBack();

        // A later backup without mylists brings none back, whatever an earlier one left behind.
        for (com.zenvazo.mountain_collector.model.MylistCollection mylist : db.getMylistCollectionList()) db.deleteMylistCollection(mylist.getId());
        settings.findViewById(R.id.button_record_backup).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(target));
        awaitDialog(R.string.text_dialog_message_record_backup_complete);
        erase();
        settings.findViewById(R.id.button_record_restore).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Fixtures.document(bak)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.text_toast_record_restore_complete);
        // Three logs came back, and assertRecordsBack deleted the manual one, which leaves 2.
        assertEquals(2, db.getLogList().size());
        assertEquals(0, db.getMylistCollectionList().size());
    }

    @Test
    public void recordsGoToCloudStorageUnderTheSignedInUserAndComeBack() throws Exception {
        settings.findViewById(R.id.button_server_restore).performClick();
        // A restore before any backup asks for sign-in with request code 124 and, once confirmed,
        // reports that there is no data.
        signIn(124);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.text_toast_record_restore_no_data);

        records();
        settings.findViewById(R.id.button_server_backup).performClick();
        // A backup asks for sign-in with request code 123 and uploads to uid/backup/mc_record.bak
        // under the storage folder.
        signIn(123);
        awaitDialog(R.string.text_dialog_message_record_backup_complete);
        String uid = FirebaseAuth.getInstance().getUid();
        assertTrue(new File(System.getProperty("mountain_collector.storage.dir"), uid + "/backup/mc_record.bak").isFile());

        erase();
        settings.findViewById(R.id.button_server_restore).performClick();
        signIn(124);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.text_toast_record_restore_complete);
        assertRecordsBack();

        // The login button signs the user out. Signing in again with request code 125 gives back
        // the same user id.
        settings.findViewById(R.id.button_server_login).performClick();
        TestApp.idle();
        assertNull(FirebaseAuth.getInstance().getUid());
        signIn(125);
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
    }

    @Test
    public void eraseRemovesEveryRecord() throws Exception {
        records();
        // A history entry is added as well, so the test checks that erasing clears history too.
        db.insertHistory(3, 1700000000000L);
        erase();
        assertEquals(0, db.getLogList().size());
        assertEquals(0, db.getTraverseCount());
        assertEquals(0, db.getHistoryCount());
        assertEquals(0, db.getMylistCollectionList().size());
        assertEquals(false, db.checkMemoLog(logId, null));
        assertEquals(0, ((MountainCollector) app).getGpxFileManager().getNameList().size());
    }

    @Test
    public void theTileCacheSizeShowsAndClearsAndTheVersionsAndTermsShow() throws Exception {
        // Made only to read the cache size after the clear.
        MapTileManager tiles = new MapTileManager();
        File tile = new File(android.os.Environment.getExternalStorageDirectory(), "com.zenvazo/cyberjapandata.gsi.go.jp/xyz/std/5/28/12.png");
        tile.getParentFile().mkdirs();
        // 2048 bytes in one tile file, shown as 2048 byte.
        Files.write(tile.toPath(), new byte[2048]);
        SettingsActivity shown = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestApp.idle();
        TextView size = shown.findViewById(R.id.text_map_size);
        assertEquals("2048 byte", size.getText().toString());
        shown.findViewById(R.id.button_map_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.text_settings_map_clear_finish);
        // The file is polled for up to 100 × 20 ms after the toast, before the cache size is read.
        for (int i = 0; i < 100 && tile.exists(); i++) Thread.sleep(20);
        assertEquals(0, tiles.getTileDataSize());

        assertEquals("Version 1.9.45", ((TextView) shown.findViewById(R.id.text_software_version)).getText().toString());
        assertEquals("Version 2026.12.01", ((TextView) shown.findViewById(R.id.text_database_version)).getText().toString());
        shown.findViewById(R.id.button_gsi_terms).performClick();
        assertEquals("http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html", shadowOf(shown).getNextStartedActivity().getDataString());
    }

    @Test
    public void theFolderAndFileBrowsersAreDeclaredScreens() throws Exception {
        // getActivityInfo throws when an activity is not declared in the manifest, so both calls
        // prove the screens exist.
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, DirListActivity.class), 0));
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, FileListActivity.class), 0));

        // A row that showed a folder and is reused for a file shows the file icon.
        com.zenvazo.mountain_collector.model.FileInfo folder = new com.zenvazo.mountain_collector.model.FileInfo(1);
        folder.setFileType(com.zenvazo.mountain_collector.model.FileInfo.TYPE_FOLDER);
        com.zenvazo.mountain_collector.adapter.FileListAdapter adapter = new com.zenvazo.mountain_collector.adapter.FileListAdapter(
                settings, java.util.Arrays.asList(folder, new com.zenvazo.mountain_collector.model.FileInfo(2)));
        android.widget.ListView list = new android.widget.ListView(settings);
        // The row built for the folder at position 0 is passed back as the convert view for the
        // file at position 1. The reused row must switch to the icon_file drawable.
        android.view.View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(R.drawable.icon_file, shadowOf(((android.widget.ImageView) row.findViewById(R.id.imageFile)).getDrawable()).getCreatedFromResId());
    }
}
