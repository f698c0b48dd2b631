/*
 * Drives the settings screen: it shows the app and database versions and the size of cached map
 * tiles, and runs record backup, restore and erase, either to a document the user chooses or to
 * Firebase Storage under the signed-in user's id. A backup takes two steps: a button handler first
 * fills fileList from the database backup and the GPX file list, then a picker or FirebaseUI
 * sign-in returns through onActivityResult, which calls backupDatabase or backupServer to zip that
 * list. A restore goes through a confirmation dialog, clears old backup files, expands the archive
 * into the files directory and only then asks the database to restore. Slow work runs on plain
 * threads behind non-cancellable progress dialogs, and results come back to the screen through
 * runOnUiThread.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenvazo.mountain_collector.GpxFileManager;
import com.zenvazo.mountain_collector.MapTileManager;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;
import com.zenvazo.mountain_collector.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 設定画面（アクティビティ）
 */
public class SettingsActivity  extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity so that anonymous listeners and worker runnables can build dialogs and
     * toasts through SettingsActivity.this.context.
     */
    private Context context;

    /**
     * Request codes for the two document pickers; onActivityResult tells them apart from the
     * sign-in codes, so all five request codes must stay distinct.
     */
    private final int ACTIVITY_RESULT_EVENT_FILE_SELECT = 1;
    private final int ACTIVITY_RESULT_EVENT_FOLDER_SELECT = 2;
    /**
     * Files to pack into the next backup. onRecordBackup or onServerBackup fills it, and it is
     * read later, after the picker or sign-in has returned, together with the files-directory
     * prefix.
     */
    private List<String> fileList;
    /**
     * One name serves three uses: the suggested title in the create-document picker, the zip
     * written to the cache directory before upload, and the server object that restoreServer
     * downloads, so changing it also changes where server restores look.
     */
    private final String BACKUP_FILE = "mc_record.bak";
    /**
     * Compared case-sensitively with the text after the last dot of a picked document's display
     * name.
     */
    private static final String BAK_EXTEND = "bak";
    private final int SPLIT_FILE_COUNT = 1;
    /**
     * The code passed to loginStart decides what onActivityResult does after sign-in: a server
     * backup, a server restore, or nothing.
     */
    private static final int RC_SIGN_IN_BACKUP = 123;
    private static final int RC_SIGN_IN_RESTORE = 124;
    private static final int RC_SIGN_OUT = 125;
    /**
     * Used only for getUid when building Storage paths, which happens after FirebaseUI sign-in has
     * succeeded.
     */
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        this.context = this;
        this.fileList = new ArrayList<String>();
        // The list made before the picker or sign-in opened is kept when the screen is recreated.
        if (savedInstanceState != null)
            this.fileList.addAll(savedInstanceState.getStringArrayList("fileList"));
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putStringArrayList needs an ArrayList, so the list is copied into one; onCreate reads it
        // back under the same key.
        outState.putStringArrayList("fileList", new ArrayList<String>(this.fileList));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs one analytics event each time the screen comes back to the foreground.
        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");

        // Runs on every resume, not only once, so returning from a picker or sign-in also rebinds
        // the buttons and counts the map tile size again.
        this.initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        // Each clickable row is a RelativeLayout wired to this listener in initView; other ids
        // fall through with no action.
        if (view.getId() == R.id.button_map_delete) {
            this.onMapClearClick();
        } else if (view.getId() == R.id.button_gsi_terms) {
            this.onGsiTermsClick();
        } else if (view.getId() == R.id.button_record_backup) {
            this.onRecordBackup();
        } else if (view.getId() == R.id.button_record_restore) {
            this.onRecordRestore();
        } else if (view.getId() == R.id.button_record_erase) {
            this.onRecordErase();
        } else if (view.getId() == R.id.button_server_backup) {
            this.onServerBackup();
        } else if (view.getId() == R.id.button_server_restore) {
            this.onServerRestore();
        } else if (view.getId() == R.id.button_server_login) {
            this.onServerLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Restore path: the user picked an existing document from the open-document picker started
        // in onRecordRestore.
        if (requestCode == ACTIVITY_RESULT_EVENT_FILE_SELECT && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                ContentResolver resolver = getContentResolver();
                // A content URI does not carry the file name, so the provider's display-name
                // column is queried to check the extension.
                Cursor cursor = resolver.query(uri, null, null, null, null);
                cursor.moveToFirst();

                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                String[] nameArray = displayName.split("\\.");

                // Splitting on dots, "mc_record.bak" gives two parts ending in bak and passes;
                // "bak" alone gives one part and "record.bak.zip" ends in zip, so both get the
                // not-a-backup toast.
                if (1 < nameArray.length && nameArray[nameArray.length - 1].equals(BAK_EXTEND)) {
                    this.restoreDatabase(uri);
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.text_toast_not_backup_file), Toast.LENGTH_SHORT).show();
                }

                cursor.close();
            }
        }

        // Backup path: the user may have renamed the document in the create-document picker, so
        // the same extension check runs before fileList is written into it.
        if (requestCode == ACTIVITY_RESULT_EVENT_FOLDER_SELECT && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                ContentResolver resolver = this.getContentResolver();
                Cursor cursor = resolver.query(uri, null, null, null, null);
                cursor.moveToFirst();

                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                String[] nameArray = displayName.split("\\.");

                if (1 < nameArray.length && nameArray[nameArray.length - 1].equals(BAK_EXTEND)) {
                    FlurryLogger.logEvent(getClass().getSimpleName() + " onActivityResult Backup " + displayName);
                    // fileList here is the list onRecordBackup built before the picker opened, or
                    // the copy restored in onCreate if the screen was recreated meanwhile.
                    this.backupDatabase(uri);
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.text_toast_record_bak_file), Toast.LENGTH_SHORT).show();
                }

                cursor.close();
            }
        }

        // The sign-in outcome is judged only by resultCode, so a cancelled or failed sign-in
        // leaves the screen as it was.
        if (requestCode == RC_SIGN_IN_BACKUP) {
            IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                // Successfully signed in
                String path = this.getCacheDir() + "/" + BACKUP_FILE;
                this.backupServer(path);
            }
        }

        if (requestCode == RC_SIGN_IN_RESTORE) {
            IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                // Successfully signed in
                String path = this.getCacheDir() + "/" + BACKUP_FILE;
                // A server restore needs no fileList, so unlike a backup it goes straight from
                // sign-in to the confirmation dialog.
                this.restoreServer(path);
            }
        }

        // After the sign-out and new sign-in from onServerLogin, the result is only parsed; the
        // account now signed in supplies the uid for later server backups and restores.
        if (requestCode == RC_SIGN_OUT) {
            IdpResponse.fromResultIntent(data);
        }
    }

    /**
     * Binds the toolbar and all eight setting rows to onClick and refreshes the three information
     * labels.
     */
    private void initView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Shows the up arrow that onOptionsItemSelected handles.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.setSoftwareVersion();
        this.setDatabaseVersion();
        this.setMapDataSize();

        RelativeLayout buttonMapDelete = (RelativeLayout) this.findViewById(R.id.button_map_delete);
        buttonMapDelete.setOnClickListener(this);

        RelativeLayout buttonGsiTerms = (RelativeLayout) this.findViewById(R.id.button_gsi_terms);
        buttonGsiTerms.setOnClickListener(this);

        RelativeLayout buttonRecordBackup = (RelativeLayout) this.findViewById(R.id.button_record_backup);
        buttonRecordBackup.setOnClickListener(this);

        RelativeLayout buttonRecordRestore = (RelativeLayout) this.findViewById(R.id.button_record_restore);
        buttonRecordRestore.setOnClickListener(this);

        RelativeLayout buttonRecordErase = (RelativeLayout) this.findViewById(R.id.button_record_erase);
        buttonRecordErase.setOnClickListener(this);

        RelativeLayout buttonServerBackup = (RelativeLayout) this.findViewById(R.id.button_server_backup);
        buttonServerBackup.setOnClickListener(this);

        RelativeLayout buttonServerRestore = (RelativeLayout) this.findViewById(R.id.button_server_restore);
        buttonServerRestore.setOnClickListener(this);

        RelativeLayout buttonServerLogin = (RelativeLayout) this.findViewById(R.id.button_server_login);
        buttonServerLogin.setOnClickListener(this);
    }

    private void setSoftwareVersion() {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // Stays empty if the package lookup fails, which leaves the version label blank.
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo( packageName, PackageManager.GET_ACTIVITIES);
            versionName = "Version " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView textViewSoftwareVersion = (TextView) this.findViewById(R.id.text_software_version);
        textViewSoftwareVersion.setText(versionName);
    }

    private void setDatabaseVersion() {

        // CommonUtil.getDatabaseVersion supplies the value shown after "Version ".
        String databaseVersion = "Version " + CommonUtil.getDatabaseVersion(this);
        TextView textViewDatabaseVersion = (TextView)this.findViewById(R.id.text_database_version);
        textViewDatabaseVersion.setText(databaseVersion);
    }

    private void setMapDataSize() {

        TextView textViewMapDataSize = (TextView) this.findViewById(R.id.text_map_size);
        // A placeholder text appears at once, because the real size is only known when the
        // background thread finishes.
        textViewMapDataSize.setText(this.getResources().getText(R.string.text_settings_calc));

        final TextView textView = textViewMapDataSize;
        final Activity activity = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MapTileManager mtm = new MapTileManager();
                // Walking the tile data can be slow, so it runs off the main thread; only the
                // setText goes back through runOnUiThread.
                final long dirSize = mtm.getTileDataSize();

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        String size = Long.toString(dirSize) + " byte";

                        // The MB figure appears only from 1,048,576 bytes upward and is truncated
                        // by integer division: 5,242,880 shows "5242880 byte (5MB)", 1,572,864
                        // shows "(1MB)", and 1,000,000 shows bytes only.
                        if (1024 * 1024 <= dirSize) {
                            size += " (" + Long.toString(dirSize / (1024 * 1024)) +"MB)";
                        }

                        textView.setText(size);
                    }
                });
            }
        }).start();
    }

    private void onMapClearClick() {

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapClear");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_settings_title_map_clear);
        // Tile deletion starts only after the user confirms; the negative button just closes the
        // dialog.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog Delete Ok");

                // The progress dialog cannot be cancelled, so the screen stays blocked until the
                // worker thread's UI runnable dismisses it.
                final ProgressDialog dlg = showRemoveDialog();
                final Activity activity = (Activity)SettingsActivity.this;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MapTileManager mtm = new MapTileManager();
                        // Removal runs on its own thread; the dismiss, the toast and the new size
                        // count all go back to the UI thread afterwards.
                        mtm.removeTileData();
                        
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();

                                Toast.makeText(activity, SettingsActivity.this.getResources().getString(R.string.text_settings_map_clear_finish), Toast.LENGTH_SHORT).show();
                                // Counts the size again so the label shows the store after
                                // removal.
                                SettingsActivity.this.setMapDataSize();
                            }
                        });
                    }
                }).start();
            }
        });

        builder.setNegativeButton(this.getResources().getText(R.string.text_dialog_button_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        builder.create().show();
    }

    private ProgressDialog showRemoveDialog() {

        // Returned already showing and not cancellable; the caller owns it and must dismiss it
        // when its work ends.
        ProgressDialog dlg = new ProgressDialog(this);

        dlg.setMessage(SettingsActivity.this.getResources().getString(R.string.text_settings_remove));
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

        dlg.show();

        return dlg;
    }

    private void onGsiTermsClick() {

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick GsiTerms");

        // Opens the external terms page in whichever app handles ACTION_VIEW for this URI.
        Uri uri = Uri.parse("http://www.gsi.go.jp/kikakuchousei/kikakuchousei40182.html");
        Intent internet = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(internet);
    }

    private void onRecordBackup() {

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick RecordBackup");

        MountainCollectorDatabase mcd = ((MountainCollector)this.getApplication()).getMountainCollectorDatabase();
        GpxFileManager gpxFileManager = ((MountainCollector)this.getApplication()).getGpxFileManager();

        // Replaces fileList with the list returned by the database backup and then appends the GPX
        // files, so each press starts from a fresh list instead of adding to the previous one.
        this.fileList = mcd.backupDatabase();
        fileList.addAll(gpxFileManager.getFileList());

        // With nothing to save, no picker opens and the method stops here.
        if (fileList.size() == 0) {
            Toast.makeText(context, this.getResources().getString(R.string.text_toast_record_backup_none), Toast.LENGTH_SHORT).show();
            return;
        }

        // The create-document picker lets the user choose both the folder and the name; its result
        // comes back under ACTION_RESULT_EVENT_FOLDER_SELECT.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // ＋αで付加情報を設定
        intent.putExtra(Intent.EXTRA_TITLE, BACKUP_FILE);
        // ＋αで、ファイルタイプを指定
        intent.setType("application/x-trash");
        // インテント発行
        startActivityForResult(intent, ACTIVITY_RESULT_EVENT_FOLDER_SELECT);
    }

    private void onRecordRestore() {

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick RecordRestore");

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Uses the same MIME type as the create-document request in onRecordBackup, so both
        // pickers filter on the type that backups are saved as.
        intent.setType("application/x-trash");

        // The chosen document must still pass the .bak name check in onActivityResult before
        // restoreDatabase is offered.
        startActivityForResult(intent, ACTIVITY_RESULT_EVENT_FILE_SELECT);
    }

    private void onRecordErase() {

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick RecordErase");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_dialog_title_record_erase);
        builder.setMessage(R.string.text_dialog_message_record_erase);

        // The database and the GPX files are erased only after the user confirms in this dialog.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Not cancellable, so the screen cannot be used while the erase runs.
                final ProgressDialog dlg = new ProgressDialog(SettingsActivity.this.context);
                dlg.setMessage(SettingsActivity.this.getResources().getString(R.string.text_dialog_message_record_erasing));
                dlg.setCanceledOnTouchOutside(false);
                dlg.setCancelable(false);
                dlg.show();

                final Activity activity = (Activity)SettingsActivity.this;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MountainCollectorDatabase mcd = ((MountainCollector)SettingsActivity.this.getApplication()).getMountainCollectorDatabase();
                        // The database is deleted first, then the GPX files; the completion toast
                        // is posted only after both calls return.
                        mcd.deleteDatabase();

                        GpxFileManager gpxFileManager = ((MountainCollector)SettingsActivity.this.getApplication()).getGpxFileManager();
                        gpxFileManager.delete();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                Toast.makeText(SettingsActivity.this.context, SettingsActivity.this.getResources().getString(R.string.text_toast_record_erase_complete), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
        });

        builder.setNegativeButton(this.getResources().getText(R.string.text_dialog_button_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        builder.create().show();
    }

    private void onServerBackup() {

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick ServerBackup");

        MountainCollectorDatabase mcd = ((MountainCollector)this.getApplication()).getMountainCollectorDatabase();
        GpxFileManager gpxFileManager = ((MountainCollector)this.getApplication()).getGpxFileManager();

        // Builds the list the same way as onRecordBackup; it must be ready before sign-in, because
        // backupServer reads it only after onActivityResult.
        this.fileList = mcd.backupDatabase();
        fileList.addAll(gpxFileManager.getFileList());

        if (fileList.size() == 0) {
            Toast.makeText(context, this.getResources().getString(R.string.text_toast_record_backup_none), Toast.LENGTH_SHORT).show();
            return;
        }

        // The zip and upload start in onActivityResult, once sign-in returns RESULT_OK.
        this.loginStart(RC_SIGN_IN_BACKUP);
    }

    private void loginStart(int code) {

        // The sign-in screen offers email and Google accounts, and the request code comes back
        // unchanged to onActivityResult.
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build(),
                new AuthUI.IdpConfig.GoogleBuilder().build()
        );

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setLogo(R.drawable.logo_mountain_collector_splash)
                        .build(),
                code
        );
    }

    private void onServerRestore() {

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick ServerRestore");

        // Nothing is checked locally; whether a server backup exists shows only when the download
        // fails in restoreServer.
        this.loginStart(RC_SIGN_IN_RESTORE);
    }

    private void onServerLogin() {

        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick ServerLogin");

        // Signs out first, so the sign-in screen that follows lets the user choose an account
        // again even if one was already signed in.
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs on completion whether or not the sign-out succeeded.
                        loginStart(RC_SIGN_OUT);
                    }
                });
    }

    /**
     * Called from onActivityResult after the name check; it zips fileList into the chosen document
     * on a worker thread and reports the outcome in a dialog.
     */
    private void backupDatabase(Uri uri) {

        final ProgressDialog dialog = new ProgressDialog(this.context);
        dialog.setMessage(this.getResources().getString(R.string.text_dialog_message_record_saving));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                ZipUtil util = new ZipUtil(SettingsActivity.this.context);
                String filePrefix = SettingsActivity.this.context.getFilesDir() + "/";
                // compress receives fileList, the destination URI and the files-directory prefix,
                // and its boolean picks the completion or failure message below.
                final boolean ret = util.compress(fileList, SettingsActivity.this.context, uri, filePrefix);

                SettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this.context);
                        builder.setTitle(R.string.text_dialog_title_record_backup);
                        builder.setPositiveButton("OK", null);

                        if (ret == true) {
                            builder.setMessage(SettingsActivity.this.getResources().getString(R.string.text_dialog_message_record_backup_complete));
                        } else {
                            builder.setMessage(SettingsActivity.this.getResources().getString(R.string.text_dialog_message_record_backup_failed));
                        }

                        builder.create().show();
                    }
                });

                // The progress dialog is closed once compress has returned and the result dialog
                // has been posted.
                dialog.cancel();
            }
        }).start();
    }

    private void restoreDatabase(Uri uri) {

        // The user must confirm before any file is touched.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.text_dialog_title_record_restore);
        builder.setMessage(R.string.text_dialog_message_record_restore);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog Restore Ok");

                final ProgressDialog dlg = new ProgressDialog(SettingsActivity.this.context);
                dlg.setMessage(SettingsActivity.this.getResources().getString(R.string.text_dialog_message_record_restoring));
                dlg.setCanceledOnTouchOutside(false);
                dlg.setCancelable(false);
                dlg.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ZipUtil util = new ZipUtil(SettingsActivity.this.context);
                        String filePrefix = SettingsActivity.this.context.getFilesDir() + "/";

                        MountainCollectorDatabase mcd = ((MountainCollector)SettingsActivity.this.getApplication()).getMountainCollectorDatabase();
                        // Order matters: old backup files are cleared, the archive is expanded
                        // into the files directory, and only then does restoreDatabase run on what
                        // was expanded.
                        mcd.deleteBackupFiles();

                        util.expand(SettingsActivity.this.context, uri, filePrefix);

                        mcd.restoreDatabase();

                        SettingsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingsActivity.this.context, SettingsActivity.this.getResources().getString(R.string.text_toast_record_restore_complete), Toast.LENGTH_SHORT).show();
                            }
                        });

                        dlg.cancel();
                    }
                }).start();
            }
        });

        builder.setNegativeButton(this.getResources().getText(R.string.text_dialog_button_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        builder.create().show();
    }

    /**
     * Zips fileList into backupPath on a worker thread, then uploads that file; every path ends by
     * closing the progress dialog and calling recordResultDialog.
     */
    private void backupServer(String backupPath) {

        final ProgressDialog dialog = new ProgressDialog(this.context);
        dialog.setMessage(this.getResources().getString(R.string.text_dialog_message_record_saving));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // Final copy so that the anonymous runnable can read the path.
        final String path = backupPath;
        new Thread(new Runnable() {
            @Override
            public void run() {

                ZipUtil util = new ZipUtil(SettingsActivity.this.context);
                String filePrefix = SettingsActivity.this.context.getFilesDir() + "/";

                // Compression happens on the worker thread, and the upload starts only if it
                // succeeds.
                if (util.compress(fileList, path, filePrefix) == true) {
                    // Get a storage reference from our app
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    StorageReference storageRef = storage.getReference();

                    Uri file = Uri.fromFile(new File(path));
                    // The object path is the uid, then "/backup/", then "mc_record.bak", so there
                    // is one object per account and each upload overwrites that account's previous
                    // server backup.
                    StorageReference upRef = storageRef.child(mAuth.getUid() + "/backup/" + file.getLastPathSegment());
                    UploadTask uploadTask = upRef.putFile(file);

                    // These listeners have no executor, so they run on the main thread; each
                    // closes the progress dialog and reports through recordResultDialog.
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle unsuccessful uploads
                            dialog.cancel();
                            SettingsActivity.this.recordResultDialog(false);
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            dialog.cancel();
                            SettingsActivity.this.recordResultDialog(true);
                        }
                    });
                } else {
                    // Todo 戻り値の保存ができなかった場合の対応
                    dialog.cancel();
                    // Compression failed, so no upload is attempted and the failure dialog is
                    // shown.
                    SettingsActivity.this.recordResultDialog(false);
                }
            }
        }).start();
    }

    /**
     * Posts through runOnUiThread, so it can be called from the worker thread as well as from
     * upload callbacks; it uses the same title and messages as the local backup result.
     */
    private void recordResultDialog(final boolean result) {
        SettingsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this.context);
                builder.setTitle(R.string.text_dialog_title_record_backup);
                builder.setPositiveButton("OK", null);

                if (result == true) {
                    builder.setMessage(SettingsActivity.this.getResources().getString(R.string.text_dialog_message_record_backup_complete));
                } else {
                    builder.setMessage(SettingsActivity.this.getResources().getString(R.string.text_dialog_message_record_backup_failed));
                }

                builder.create().show();
            }
        });
    }

    private void restoreServer(final String path) {

        // Same confirmation as the local restore; nothing is downloaded until the user agrees.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.text_dialog_title_record_restore);
        builder.setMessage(R.string.text_dialog_message_record_restore);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog Restore Ok");

                final ProgressDialog dlg = new ProgressDialog(SettingsActivity.this.context);
                dlg.setMessage(SettingsActivity.this.getResources().getString(R.string.text_dialog_message_record_restoring));
                dlg.setCanceledOnTouchOutside(false);
                dlg.setCancelable(false);
                dlg.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        StorageReference storageRef = storage.getReference();
                        // Reads the fixed object that backupServer writes for the signed-in uid.
                        StorageReference fileRef = storageRef.child(mAuth.getUid() + "/backup/" + BACKUP_FILE);

                        try {
                            // Downloads into a uniquely named temp file in the cache directory,
                            // which is deleted after expanding or on failure.
                            final File localFile = File.createTempFile("mc_record", ".bak", SettingsActivity.this.context.getCacheDir());
                            // This listener runs on a pool thread, so the unpacking and database
                            // restore below stay off the main thread.
                            fileRef.getFile(localFile).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                                    ZipUtil util = new ZipUtil(SettingsActivity.this.context);
                                    String filePrefix = SettingsActivity.this.context.getFilesDir() + "/";

                                    MountainCollectorDatabase mcd = ((MountainCollector)SettingsActivity.this.getApplication()).getMountainCollectorDatabase();
                                    // Same order as the local restore: clear old backup files,
                                    // expand the downloaded zip, then restore the database.
                                    mcd.deleteBackupFiles();

                                    util.expand(localFile.getPath(), filePrefix);
                                    // The temp file is removed right after expanding, before the
                                    // database restore runs.
                                    localFile.delete();

                                    mcd.restoreDatabase();

                                    SettingsActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SettingsActivity.this.context, SettingsActivity.this.getResources().getString(R.string.text_toast_record_restore_complete), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    dlg.cancel();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {

                                    // On failure the temp file is deleted, the toast text is
                                    // chosen from the Storage error code, and then the progress
                                    // dialog closes.
                                    localFile.delete();
                                    int code = ((StorageException) exception).getErrorCode();
                                    final int errorCode = code;
                                    SettingsActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // -13010: no backup object on the server
                                            if (errorCode == -13010) {
                                                Toast.makeText(SettingsActivity.this.context, SettingsActivity.this.getResources().getString(R.string.text_toast_record_restore_no_data), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(SettingsActivity.this.context, SettingsActivity.this.getResources().getString(R.string.text_toast_record_restore_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    dlg.cancel();
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the temp file cannot be created, no download starts and the
                            // dialog closes without showing any message.
                            dlg.cancel();
                        }
                    }
                }).start();
            }
        }).setNegativeButton(this.getResources().getText(R.string.text_dialog_button_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        builder.create().show();
    }
}
