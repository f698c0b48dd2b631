/*
 * Shows a splash layout that matches the screen orientation. After a one-second delay, it runs
 * start-up work on a background thread. That work brings each bundled database table up to the
 * version reported by CommonUtil, keeping the last applied version of each table in the "settings"
 * preferences, and then checks Google Play services. Only when that check succeeds is the launch
 * intent's data URI forwarded to MainActivity and the splash finished. Otherwise the splash stays
 * up, and for three specific result codes an error dialog is posted to the main thread.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.database.CollectionColumns;
import com.zenvazo.mountain_collector.model.database.CollectionMountainColumns;
import com.zenvazo.mountain_collector.model.database.MeshColumns;
import com.zenvazo.mountain_collector.model.database.MountainColumns;
import com.zenvazo.mountain_collector.model.database.PoiColumns;
import com.zenvazo.mountain_collector.model.database.TabColumns;
import com.zenvazo.mountain_collector.model.database.TrailheadColumns;
import com.zenvazo.mountain_collector.model.database.TrailheadLinkColumns;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. The worker thread uses it to show the Play services dialog, which must run on the UI
     * thread.
     */
    final private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: in");

        // スプラッシュ用レイアウトを表示
        int orientation = getResources().getConfiguration().orientation;
        // Only portrait and landscape choose a layout. For any other orientation value no content
        // view is set here.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setContentView(R.layout.activity_splash_portrait);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setContentView(R.layout.activity_splash_landscape);
                break;
            default:
                break;
        }

        // 非同期処理を1000ms遅らせる
        new Handler().postDelayed(new Runnable() {
            // Runs on the main thread after 1000 ms, because the Handler posting it is created in
            // onCreate. The slow database work is then handed to a new thread so the UI is not
            // blocked.
            @Override
            public void run() {
                // スレッド処理
                new Thread(new Runnable() {
                    // Order matters here. Tables are updated before the Play services check, so
                    // the update runs even on devices where the check later fails and MainActivity
                    // is never started.
                    @Override
                    public void run() {
                        // データベース更新
                        checkDatabaseUpdate();

                        // GooglePlayService確認
                        boolean checkGoogleService = checkGooglePlayService();

                        // On failure nothing more happens on this thread. The activity is neither
                        // forwarded nor finished, so the user stays on the splash screen, with an
                        // error dialog only for the codes handled in checkGooglePlayService.
                        if (checkGoogleService) {
                            // メインアクティビティ呼び出し
                            startMainActivity();

                            // スプラッシュアクティビティを終了
                            finish();
                        }
                    }
                }).start();
            }
        }, 1000);
    }

    /**
     * When this callback is delivered the activity is not recreated, so the layout is swapped by
     * hand. Orientations other than landscape and portrait keep the current layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: in( " + newConfig + ")");

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向きの場合
            setContentView(R.layout.activity_splash_landscape);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 縦向きの場合
            setContentView(R.layout.activity_splash_portrait);
        }
    }

    /**
     * メインアクティビティの呼び出し
     */
    private void startMainActivity() {
        // Forwards the URI that launched this activity so MainActivity can act on it. An intent
        // without data starts MainActivity plainly.
        Uri data = getIntent().getData();
        // The URI is read before it is cleared. Afterwards getIntent().getData() on this activity
        // returns null, so the same URI is not handed on a second time.
        getIntent().setData(null); // Intentからスキームを削除する
        Intent intent = new Intent(this, MainActivity.class);
        if (data != null) {
            intent.setData(data);
        }
        startActivity(intent);
    }

    /**
     * GooglePlayServiceのチェック
     */
    private boolean checkGooglePlayService() {
        // Called from the worker thread. Only the int result is used here, and the dialog itself
        // is deferred to mHandler.
        int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // SUCCESS is the only result that returns true. Any code other than the three listed below
        // returns false with no logging and no dialog.
        if (ret == ConnectionResult.SUCCESS) {
            // 成功
            return true;
        } else if(ret == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || ret == ConnectionResult.SERVICE_MISSING
                || ret == ConnectionResult.SERVICE_DISABLED){
            // Records the raw result code as an event named "SplashActivity GoogleServiceError =
            // <code>".
            FlurryLogger.logEvent(this.getClass().getSimpleName() + " GoogleServiceError = " + Integer.toString(ret));

            // showErrorDialogFragment touches the UI, so it is queued on the main-thread handler.
            // The anonymous class can capture ret because ret is never reassigned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleApiAvailability.getInstance().showErrorDialogFragment(SplashActivity.this, ret, 0);
                }
            });
            // Returns false at once; the dialog is only queued at this point and appears later on
            // the UI thread.
            return false;
        }

        return false;
    }

    /**
     * データベースアップデートのチェック及び実行
     *
     * Splash画面でデータベースアップデートの確認を行う。
     * - 確認対象はMountain、Collection、CollectionMountain、Mesh、Tab、Trailhead、TrailheadLink、Poiの各テーブル。
     *
     * デバッグなどの都合上、以下の機能を組み込んである。
     * - MountainとCollectionの旧バージョンと新バージョンの件数をPreferenceに格納
     */
    private void checkDatabaseUpdate() {
        // Runs on the worker thread. One Editor is reused for all eight tables, and each commit
        // writes every pending put synchronously. After the tables, checkMylist, checkMemo and
        // checkDatabase run on every launch, whatever the versions.
        MountainCollectorDatabase mCDB = ((MountainCollector) getApplication()).getMountainCollectorDatabase();
        SharedPreferences sharedPreferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String tableName;
        String preVersion;
        String assetVersion;

        // ================================================================================
        // Mountainデータベースアップデート
        // ================================================================================
        tableName = MountainColumns.TABLE_NAME;
        // A missing key reads as "0.0", which the first four tables treat as a fresh install.
        preVersion = sharedPreferences.getString(tableName, "0.0");
        assetVersion = getDatabaseVersion(tableName);

        // 新規ユーザー対策
        if (preVersion.equals("0.0")) {
            // デバッグ用
            int mtnCount = mCDB.getMountainCount();
            // On a fresh install nothing is migrated, so the old and new debug counts hold the
            // same value.
            editor.putInt("old_ver_mountain_count", mtnCount);
            editor.putInt("new_ver_mountain_count", mtnCount);

            // アプリアップデート
            editor.putString(tableName, assetVersion);
            // Only the asset version is recorded on this branch; updateMountain is not run.
            editor.commit();
        }
        // データベースアップデート実行
        else if (!preVersion.equals(assetVersion)) {
            // Example: stored "1.2", asset "1.3". The count is stored before and after
            // updateMountain, and then "1.3" is saved. If updateMountain throws, the version is
            // never committed, so the next launch tries again.
            FlurryLogger.logEvent(this.getClass().getSimpleName() + " DatabaseUpdate Mountain");

            // デバッグ用
            editor.putInt("old_ver_mountain_count", mCDB.getMountainCount());

            // データベースアップデート実行
            mCDB.updateMountain();

            // アプリアップデート
            editor.putInt("new_ver_mountain_count", mCDB.getMountainCount());
            // Because the version is saved after the update, equal versions on the next launch
            // skip this block.
            editor.putString(tableName, assetVersion);
            editor.commit();
        }

        // ================================================================================
        // Collectionデータベースアップデート
        // ================================================================================
        tableName = CollectionColumns.TABLE_NAME;
        // Follows the same scheme as Mountain, with the collection counts kept under their own
        // debug keys.
        preVersion = sharedPreferences.getString(tableName, "0.0");
        assetVersion = getDatabaseVersion(tableName);

        // 新規ユーザー対策
        if (preVersion.equals("0.0")) {
            // デバッグ用
            int colCount = mCDB.getCollectionCount();
            editor.putInt("old_ver_collection_count", colCount);
            editor.putInt("new_ver_collection_count", colCount);

            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        }
        // データベースアップデート実行
        else if (!preVersion.equals(assetVersion)) {
            FlurryLogger.logEvent(this.getClass().getSimpleName() + " DatabaseUpdate Collection");

            // デバッグ用
            editor.putInt("old_ver_collection_count", mCDB.getCollectionCount());

            // データベースアップデート実行
            mCDB.updateCollection();

            // アプリアップデート
            editor.putInt("new_ver_collection_count", mCDB.getCollectionCount());
            editor.putString(tableName, assetVersion);
            editor.commit();
        }

        // ================================================================================
        // CollectionMountainデータベースアップデート
        // ================================================================================
        tableName = CollectionMountainColumns.TABLE_NAME;
        // CollectionMountain and Mesh follow the same fresh-install rule, but store no debug
        // counts.
        preVersion = sharedPreferences.getString(tableName, "0.0");
        assetVersion = getDatabaseVersion(tableName);

        // 新規ユーザー対策
        if (preVersion.equals("0.0")) {
            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        }
        // データベースアップデート実行
        else if (!preVersion.equals(assetVersion)) {
            FlurryLogger.logEvent(this.getClass().getSimpleName() + " DatabaseUpdate CollectionMountain");

            // データベースアップデート実行
            mCDB.updateCollectionMountain();

            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        }

        // ================================================================================
        // Meshデータベースアップデート
        // ================================================================================
        tableName = MeshColumns.TABLE_NAME;
        preVersion = sharedPreferences.getString(tableName, "0.0");
        assetVersion = getDatabaseVersion(tableName);

        // 新規ユーザー対策
        if (preVersion.equals("0.0")) {
            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        }
        // データベースアップデート実行
        else if (!preVersion.equals(assetVersion)) {
            FlurryLogger.logEvent(this.getClass().getSimpleName() + " DatabaseUpdate Mesh");

            // データベースアップデート実行
            mCDB.updateMesh();

            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        }

        // ================================================================================
        // Tabデータベースアップデート
        // ================================================================================
        tableName = TabColumns.TABLE_NAME;
        // The remaining four tables test for a version mismatch first. So a missing key ("0.0")
        // with a different asset version runs the update, unlike the four tables above.
        preVersion = sharedPreferences.getString(tableName, "0.0");
        assetVersion = getDatabaseVersion(tableName);

        // The else branch is reached only when the stored and asset versions are both "0.0". It
        // rewrites that same value.
        if (!preVersion.equals(assetVersion)) {
            FlurryLogger.logEvent(this.getClass().getSimpleName() + " DatabaseUpdate Tab");

            // データベースアップデート実行
            mCDB.updateTab();

            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        } else if (preVersion.equals("0.0")) {
            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        }

        // ================================================================================
        // Trailheadデータベースアップデート
        // ================================================================================
        tableName = TrailheadColumns.TABLE_NAME;
        preVersion = sharedPreferences.getString(tableName, "0.0");
        assetVersion = getDatabaseVersion(tableName);

        // Same order as Tab: any mismatch, including a missing key, runs updateTrailhead before
        // the version is saved.
        if (!preVersion.equals(assetVersion)) {
            FlurryLogger.logEvent(this.getClass().getSimpleName() + " DatabaseUpdate Trailhead");

            // データベースアップデート実行
            mCDB.updateTrailhead();

            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        } else if (preVersion.equals("0.0")) {
            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        }

        // ================================================================================
        // Trailheadlinkデータベースアップデート
        // ================================================================================
        tableName = TrailheadLinkColumns.TABLE_NAME;
        preVersion = sharedPreferences.getString(tableName, "0.0");
        assetVersion = getDatabaseVersion(tableName);

        // Same order again: a mismatch runs updateTrailheadlink, and only then is the new version
        // committed.
        if (!preVersion.equals(assetVersion)) {
            FlurryLogger.logEvent(this.getClass().getSimpleName() + " DatabaseUpdate TrailheadLink");

            // データベースアップデート実行
            mCDB.updateTrailheadlink();

            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        } else if (preVersion.equals("0.0")) {
            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        }

        // ================================================================================
        // POIデータベースアップデート
        // ================================================================================
        tableName = PoiColumns.TABLE_NAME;
        preVersion = sharedPreferences.getString(tableName, "0.0");
        assetVersion = getDatabaseVersion(tableName);

        // The last table in the sequence. A mismatch runs updatePoi before the mylist, memo and
        // database checks that follow it.
        if (!preVersion.equals(assetVersion)) {
            FlurryLogger.logEvent(this.getClass().getSimpleName() + " DatabaseUpdate Poi");

            // データベースアップデート実行
            mCDB.updatePoi();

            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        } else if (preVersion.equals("0.0")) {
            // アプリアップデート
            editor.putString(tableName, assetVersion);
            editor.commit();
        }

        // 01_マイリスト_チェック
        mCDB.checkMylist();
        // 02_ログメモ_チェック
        mCDB.checkMemo();
        // 99_データベース_チェック
        mCDB.checkDatabase();

    }

    /**
    * CommonUtilからバージョンを取り出す
    *
    * @param tableName : データベースのテーブル名
    */
    private String getDatabaseVersion(String tableName) {
        // Looked up once per table. The result is compared as an exact string, so "1.10" and "1.1"
        // count as different versions and trigger an update.
        return CommonUtil.getDatabaseVersion(this, tableName);
    }

}
