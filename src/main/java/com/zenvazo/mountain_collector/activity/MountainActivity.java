/*
 * Shows the detail screen for one mountain. It takes a Mountain from the launching intent and
 * records a history entry. On each resume it reloads the mountain and the collections that include
 * it from the app database on a worker thread, then fills text views, the action bar, and the map
 * camera and marker on the UI thread. A floating button opens a date picker to add a manual log,
 * which a snackbar can undo and which may be preceded by an interstitial ad from adLoad. Menu
 * items and buttons pass the mountain's links, coordinates or name to other apps, and the
 * map-download item fetches tiles around the mountain on a worker thread, with mDownloadStep as
 * the state that thread shares with the UI thread.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zenvazo.mountain_collector.MapTileManager;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.Collection;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.model.TileInfo;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;
import com.zenvazo.mountain_collector.util.NaviCon;
import com.zenvazo.mountain_collector.util.NaviconManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for view clicks, map readiness and map clicks, so onClick and
 * onMapReady dispatch on view ids or register this instance rather than using separate listener
 * objects.
 */
public class MountainActivity extends AppCompatActivity implements
        View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {
    private static final String YAMAHODAI_URL = "jp.co.mapple.yamahodai://";
    private static final String YAMAHODAI_PACKAGE = "jp.co.mapple.yamahodai";
    private static final String YAMATOKOGEN_URL = "https://play.google.com/store/apps/details?id=jp.co.mapple.yamahodai";
    private static final String TAMAMUSUBI_PACKAGE = "jp.co.micware.Tamamusubi";
    private static final String TAMAMUSUBI_URL = "https://play.google.com/store/apps/details?id=jp.co.micware.Tamamusubi&hl=ja";

    /**
     * Intent extra key under which start stores the Mountain and getMountain reads it back; any
     * other launcher must put a Mountain under this key, or getMountain fails.
     */
    public static final String EXTRA_MOUNTAIN = "mountain";
    private static final String TAMAMUSUBI_LINK = "https://tamamusubi.com/apps?label=";

    /**
     * States of the tile download shared by downloadThread and its UI runnables: the worker sets
     * RUN and FINISH, the cancel handlers set CANCEL, an interrupted sleep sets ERROR, and only
     * the UI runnable returns the state to IDLE, which ends the worker loop.
     */
    private static final int DL_STATUS_IDLE = 0;
    private static final int DL_STATUS_RUN = 1;
    private static final int DL_STATUS_CANCEL = 2;
    private static final int DL_STATUS_FINISH = 3;

    private static final int DL_STATUS_ERROR = -1;

    /**
     * Inclusive zoom range walked by setDownloadTile, so tiles are collected for 12 zoom levels,
     * from 5 through 16.
     */
    private static final int GET_ZOOM_LEVEL_MIN = 5;
    private static final int GET_ZOOM_LEVEL_MAX = 16;
    /**
     * Distance handed to MapTileManager's distance-to-tile conversions in setDownloadTile to size
     * the box of tiles around the mountain at each zoom.
     */
    private static final int mMapGetDistance = 10;

    /**
     * Volatile because the worker thread polls it in a loop while the UI thread writes CANCEL or
     * IDLE to it.
     */
    private volatile int mDownloadStep;
    /**
     * Index into mTileList of the tile the worker handles next; reset to 0 when a download starts
     * and also read by the UI runnable to set the progress bar.
     */
    private int mDownloadIndex;
    /**
     * Mirrors the single checkbox in showStartDialog; while true, downloadManager skips tiles that
     * checkTileFile already reports present.
     */
    private boolean mDownloadFlg;
    /**
     * Rebuilt by setDownloadTile before each download; showDownloadDialog uses its size as the
     * progress maximum, and downloadManager marks entries as downloaded.
     */
    private List<TileInfo> mTileList;

    private Context context;
    /**
     * Last marker placed by setMarker, kept so that removeMarker can take it off the map before a
     * refresh adds a new one.
     */
    private Marker marker;
    /**
     * Holds a loaded ad until it is shown; null while none is loaded, in which case onFabClick
     * shows the snackbar straight away.
     */
    private InterstitialAd interstitial;

    /**
     * Packs the mountain into the intent under EXTRA_MOUNTAIN and launches with a scene-transition
     * bundle built from the calling activity.
     */
    public static void start(Activity activity, Mountain _mountain) {
        Intent intent = new Intent(activity, MountainActivity.class);
        intent.putExtra(EXTRA_MOUNTAIN, _mountain);
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mountain);
        context = this;
        MountainCollector mountainCollector = (MountainCollector) getApplication();
        MountainCollectorDatabase mountainCollectorDatabase = mountainCollector.getMountainCollectorDatabase();
        // Each creation of the activity, including a re-creation by the system, inserts a history
        // row with the mountain id and the current time.
        mountainCollectorDatabase.insertHistory(getMountain().getId(), System.currentTimeMillis());

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");
        // Reloading on every resume means changes made elsewhere, such as logs added or removed
        // from the log list screen, show up when the user comes back.
        updateData(this);

        // A new ad load starts on each resume; a successful load replaces whatever interstitial is
        // held.
        adLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity; every item, handled or not, still falls through to the
        // superclass call below.
        if (item.getItemId() == android.R.id.home) finish();
        else if (item.getItemId() == R.id.mountain_yamareco) onYamareco();
        else if (item.getItemId() == R.id.mountain_weather) onWeather();
        else if (item.getItemId() == R.id.mountain_volcano) onVolcano();
        else if (item.getItemId() == R.id.mountain_position) onPosition();
        else if (item.getItemId() == R.id.mountain_navicon) onNaviCon();
        else if (item.getItemId() == R.id.mountain_web_search) onWebSearch();
        else if (item.getItemId() == R.id.mountain_map_download) onMapDownload();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setIndoorEnabled(false);
        // context holds this activity, so the cast registers this instance as the map click
        // listener; any tap on the map then opens AreaInformationActivity.
        googleMap.setOnMapClickListener((MountainActivity) context);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        AreaInformationActivity.start(this, getMountain());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) onFabClick(this);
        else if (view.getId() == R.id.yamatokogen) onYamatoKogenClick();
        else if (view.getId() == R.id.tamamusubi) onTamamusubiClick();
        else if (view.getId() == R.id.button_log_list) onLogList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mountain_info, menu);
        Mountain mountain = getMountain();

        // Items for links the mountain does not have, stored as empty strings, are removed so the
        // matching handlers never parse an empty URI; the NaviCon item is kept only when
        // NaviCon.checkInstall reports the app present.
        if (mountain.getYamareco().equals("")) menu.removeItem(R.id.mountain_yamareco);
        if (mountain.getWeather().equals("")) menu.removeItem(R.id.mountain_weather);
        if (mountain.getVolcano().equals("")) menu.removeItem(R.id.mountain_volcano);
        if (!NaviCon.checkInstall(context)) menu.removeItem(R.id.mountain_navicon);

        return true;
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        ImageButton yamatokogen = findViewById(R.id.yamatokogen);
        yamatokogen.setOnClickListener(this);
        ImageButton tamamusubi = findViewById(R.id.tamamusubi);
        tamamusubi.setOnClickListener(this);
        RelativeLayout button_log_list = findViewById(R.id.button_log_list);
        button_log_list.setOnClickListener(this);

    }

    /**
     * Database reads run on a new thread, and all view updates are posted back with runOnUiThread,
     * because views may only be touched on the UI thread. The intent extra supplies only the id;
     * the fresh row supplies values such as the summit count that change after a log is added.
     */
    private void updateData(final Activity activity) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                final MountainCollector mountainCollector = (MountainCollector) getApplication();
                final MountainCollectorDatabase mountainCollectorDatabase = mountainCollector.getMountainCollectorDatabase();

                final Mountain mountain = mountainCollectorDatabase.getMountain(getMountain().getId());
                final List<Collection> collectionList =
                        mountainCollectorDatabase.getIncludedCollection(getMountain().getId());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
                        // The first branch shows the English name with the Japanese name as
                        // subtitle; the other shows the Japanese name with its reading as
                        // subtitle.
                        if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                            actionBar.setTitle(mountain.getEnglish());
                            actionBar.setSubtitle("(" + mountain.getName1() + ")");

                        } else {
                            actionBar.setTitle(mountain.getName1());
                            actionBar.setSubtitle("(" + mountain.getRuby1() + ")");
                        }

                        TextView text_name = findViewById(R.id.text_name);
                        text_name.setText(mountain.getName1());
                        TextView text_latitude = findViewById(R.id.text_latitude);
                        text_latitude.setText(Double.toString(mountain.getLatitude()));
                        TextView text_longitude = findViewById(R.id.text_longitude);
                        text_longitude.setText(Double.toString(mountain.getLongitude()));
                        TextView text_altitude = findViewById(R.id.text_altitude);
                        text_altitude.setText(Integer.toString(mountain.getAltitude()));
                        TextView text_summit_count = findViewById(R.id.text_summit_count);
                        text_summit_count.setText(Integer.toString(mountain.getReachSummitCount()));

                        // An empty second name is shown as three dashes; otherwise the name is
                        // shown with its reading in parentheses.
                        if (mountain.getName2().isEmpty()) {
                            TextView textName2 = findViewById(R.id.text_other_name);
                            textName2.setText("---");
                        }
                        else {
                            TextView textName2 = findViewById(R.id.text_other_name);
                            textName2.setText(mountain.getName2() + "(" + mountain.getRuby2() + ")");
                        }

                        LinearLayout linearLayout = findViewById(R.id.container_included_collection);
                        // Clearing first keeps repeated refreshes from stacking duplicate rows of
                        // collection names.
                        linearLayout.removeAllViews();
                        for (Collection collection: collectionList) {
                            TextView textView = new TextView(activity);
                            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                                textView.setText(collection.getEnglish());

                            } else {
                                textView.setText(collection.getName());
                            }
                            linearLayout.addView(textView);
                        }

                        // The camera and marker are redone on every refresh, so the marker icon
                        // follows the current summit count.
                        setCamera(mountain);
                        setMarker(mountain);

                    }
                });
            }
        })).start();
    }

    /**
     * The mountain comes from the launching intent, not the database, so its fields stay as they
     * were at launch; callers that need current values look it up again by id.
     */
    private Mountain getMountain() {
        return (Mountain) getIntent().getExtras().get(EXTRA_MOUNTAIN);
    }

    /**
     * The camera move is wrapped in a runnable passed to CommonUtil.onGlobalLayout with the root
     * view instead of being run directly, and it asks the fragment for the map again rather than
     * keeping a GoogleMap reference.
     */
    private void setCamera(final Mountain mountain) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final LatLng latLng = new LatLng(mountain.getLatitude(), mountain.getLongitude());

                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(
                        new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                // Centres on the mountain at zoom level 6 without animation.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6));
                            }
                        }
                );
            }
        };
        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    private void setMarker(final Mountain mountain) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(mountain.getLatitude(), mountain.getLongitude()));
                // The icon is chosen by summit count: above zero uses marker_summit, zero or less
                // uses marker_not_summit. For example, a count of 1 gives the summit icon.
                markerOptions.icon(
                        mountain.getReachSummitCount() > 0
                                ? BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.marker_summit))
                                : BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.marker_not_summit))
                );

                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(
                        new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                marker = googleMap.addMarker(markerOptions);
                            }
                        }
                );
            }
        };
        // The old marker is removed before the new one is queued, so a refresh such as undoing a
        // log never leaves two markers on the map.
        removeMarker();
        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    private void removeMarker() {
        if (marker == null) {
            return;
        }
        marker.remove();
    }

    private void onYamatoKogenClick() {
        if (checkInstallYamatoKogen()) {
            // Builds a deep link from YAMAHODAI_URL with the coordinates and zoom 11; for latitude
            // 35.5 and longitude 138.5 the query becomes ?ll=35.5,138.5&z=11.
            String fullUrl = YAMAHODAI_URL + "?ll=" + getMountain().getLatitude() + ",";
            fullUrl = fullUrl + getMountain().getLongitude() + "&z=11";
            Uri uri = Uri.parse(fullUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // The package check can pass while no activity accepts the link; that failure is
                // swallowed, so the tap does nothing.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // ignored
            }
        } else {
            // When the package is missing the store page opens instead; this startActivity has no
            // catch around it.
            Uri uri = Uri.parse(YAMATOKOGEN_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void onTamamusubiClick() {
        Uri uri;
        if (checkInstallTamamusubi()) {
            // The query carries the mountain name as label plus lat, lng and a lang of en or ja
            // chosen by the same language test used for titles, for example
            // label=name&lat=35.5&lng=138.5&lang=ja.
            String fullUrl = TAMAMUSUBI_LINK + getMountain().getName1();
            fullUrl = fullUrl + "&lat=" + getMountain().getLatitude();
            fullUrl = fullUrl + "&lng=" + getMountain().getLongitude();
            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                fullUrl = fullUrl + "&lang=en";
            } else {
                fullUrl = fullUrl + "&lang=ja";
            }
            uri = Uri.parse(fullUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // ignored
            }
        } else {
            uri = Uri.parse(TAMAMUSUBI_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void onFabClick(final Activity activity) {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Fab");

        // The picker opens on today's date, and the max date set below keeps the user from
        // choosing a future day.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The positive button means a chosen date, the negative button means an unknown
                // date, and the neutral button closes the dialog without recording.
                if (i == DialogInterface.BUTTON_POSITIVE || i == DialogInterface.BUTTON_NEGATIVE) {
                    final Mountain mountain = getMountain();
                    FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog Calendar Ok " + mountain.getName1());
                    final long id;
                    // Zero stays as the log time when the negative button is used, so a log with
                    // an unknown date is stored with time 0.
                    long time = 0;
                    if (i == DialogInterface.BUTTON_POSITIVE){
                        DatePickerDialog datePickerDialog = (DatePickerDialog)dialogInterface;
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0,0);
                        // Calendar.set leaves the milliseconds of the current instant in place, so
                        // subtracting them lands on exact midnight; if the calendar was created at
                        // .437 seconds, 437 ms are taken off.
                        time = calendar.getTimeInMillis() - calendar.get(Calendar.MILLISECOND);
                    }
                    MountainCollector mountainCollector = (MountainCollector) getApplication();
                    MountainCollectorDatabase mountainCollectorDatabase = mountainCollector.getMountainCollectorDatabase();
                    // checkLog returns 0 when no manual log exists for this mountain and time;
                    // only then is a new log inserted, so picking the same day twice, or choosing
                    // unknown twice, shows a toast instead.
                    long checkLog = mountainCollectorDatabase.checkLog(mountain.getId(), time, Log.Type.manual.ordinal());
                    if (checkLog == 0) {
                        mountainCollector = (MountainCollector) getApplication();
                        mountainCollectorDatabase = mountainCollector.getMountainCollectorDatabase();
                        // The returned row id is kept final so the snackbar's undo action can
                        // delete exactly this log.
                        id = mountainCollectorDatabase.insertLog(
                                mountain.getId(), time, mountain.getLatitude(), mountain.getLongitude(), Log.Type.manual.ordinal());
                        String message;
                        if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                            message = getResources().getString(R.string.text_snackbar_log_registration) + mountain.getEnglish();
                        } else {
                            message = mountain.getName1() + getResources().getString(R.string.text_snackbar_log_registration);
                        }
                        final Snackbar snackbar =
                                Snackbar.make(activity.findViewById(R.id.root), message, Snackbar.LENGTH_LONG);
                        // Undo deletes the inserted row by the id cast to int and refreshes the
                        // screen, which turns the marker and summit count back.
                        snackbar.setAction(getResources().getString(R.string.text_snackbar_undo), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MountainCollector mountainCollector = (MountainCollector) getApplication();
                                MountainCollectorDatabase mountainCollectorDatabase = mountainCollector.getMountainCollectorDatabase();
                                mountainCollectorDatabase.deleteLog((int) id);
                                updateData(activity);
                            }
                        });
                        snackbar.setActionTextColor(ContextCompat.getColor
                                (activity, R.color.colorAccent));
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor
                                (activity, R.color.colorSubWindow));

                        // With an ad loaded, the snackbar and refresh wait until the ad is
                        // dismissed; without one they happen at once in the else branch.
                        if(interstitial != null) {
                            interstitial.show((Activity) context);
                            interstitial.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // A shown ad is spent, so it is dropped until adLoad brings a new one.
                                            interstitial = null;
                                            // The dismissed ad is dropped and a new load starts,
                                            // so the next log can show another ad if the load
                                            // succeeds.
                                            adLoad();
                                            snackbar.show();
                                            updateData(activity);
                                        }
                                    }
                            );

                        } else {
                            snackbar.show();
                            updateData(activity);
                        }

                    } else {
                        // Shown when checkLog found a matching manual log; nothing is inserted.
                        Toast.makeText(context, getResources().getText(R.string.text_dialog_recorded_already), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // No date-set listener is given, because all three buttons are replaced by setButton calls
        // that route to onClickListener, which reads the date straight from the picker.
        DatePickerDialog dialog = new DatePickerDialog(this, null, year, month, date);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", onClickListener);
        // The negative button is relabelled with the unit_unknown string and records a log with
        // time 0 instead of cancelling.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.unit_unknown), onClickListener);
        // The neutral button carries the cancel label; onClickListener ignores it, so nothing is
        // saved.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.text_dialog_button_negative), onClickListener);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void onYamareco() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Yamareco");

        // Only reachable when the link is non-empty, since onCreateOptionsMenu removes the item
        // otherwise; the same holds for onWeather and onVolcano.
        Uri uri = Uri.parse(getMountain().getYamareco());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void onWeather() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Weather");

        Uri uri = Uri.parse(getMountain().getWeather());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void onVolcano() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Volcano");

        Uri uri = Uri.parse(getMountain().getVolcano());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void onPosition() {
        try {
            FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Position");

            Mountain mountain = getMountain();
            // Builds a geo URI such as geo:35.5,138.5 so that any map app can open the summit
            // position; any exception, including no app handling the URI, ends in an alert dialog.
            Uri uri = Uri.parse("geo:" + mountain.getLatitude() + "," + mountain.getLongitude());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            new AlertDialog.Builder( context )
                    .setTitle( "警告" )
                    .setMessage( "地図アプリがありません" )
                    .setPositiveButton( "OK", null )
                    .show();
        }
    }

    private void onNaviCon() {
        NaviconManager naviconManager = new NaviconManager();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick NaviCon");

        Mountain _mountain = getMountain();
        final LatLng latLng = new LatLng(_mountain.getLatitude(), _mountain.getLongitude());
        // NaviconManager receives the coordinates and the mountain name and handles handing them
        // to the NaviCon app.
        naviconManager.managerNaviCon(context, latLng, _mountain.getName1());
    }

    private void onWebSearch() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick WebSearch");

        Mountain _mountain = getMountain();

        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // The mountain's Japanese name is the search query; no app to handle the search is caught
        // here.
        intent.putExtra(SearchManager.QUERY, _mountain.getName1());
        startActivity(intent);
    }

    private void onMapDownload() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapDownload");

        MountainCollector mountainCollector = (MountainCollector) getApplication();
        MountainCollectorDatabase mountainCollectorDatabase = mountainCollector.getMountainCollectorDatabase();
        // The mountain is reloaded by id on the UI thread so the tile box is computed from stored
        // coordinates rather than the intent copy.
        final Mountain mountain = mountainCollectorDatabase.getMountain(getMountain().getId());

        showStartDialog(mountain);
    }

    private void onLogList() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Log");

        MountainCollector mountainCollector = (MountainCollector) getApplication();
        MountainCollectorDatabase mountainCollectorDatabase = mountainCollector.getMountainCollectorDatabase();
        // The log list gets the current database row rather than the launch-time copy.
        final Mountain mountain = mountainCollectorDatabase.getMountain(getMountain().getId());

        LogListActivity.start(this, mountain);
    }

    // タスクダウンロード開始ダイアログ表示
    private void showStartDialog(final Mountain mountain) {

        // マルチチョイスのリスト
        CharSequence[] items = {
                this.getResources().getString(R.string.text_dialog_map_not_download)
        };

        // マルチチョイスの初期値設定
        boolean[] checks = {
                true,
        };

        // mDownloadFlg is set to true before the dialog appears to match the checkbox's initial
        // checked state; if the user confirms without touching it, existing tiles are skipped.
        AlertDialog.Builder ad = new AlertDialog.Builder( this );
        mDownloadFlg = true;
        // アラートダイアログのタイトルを設定します
        ad.setTitle( R.string.text_dialog_map_download );
        // 表示するダイログアイテムを設定します
        DialogInterface.OnMultiChoiceClickListener listener =
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick( DialogInterface dialog,
                                         int which, boolean isChecked ) {
                        // The list has a single item, so only index 0 updates the flag.
                        switch( which ) {
                            case 0:
                                mDownloadFlg = isChecked;
                                break;
                        }
                    }
                };
        ad.setMultiChoiceItems( items, checks, listener );
        // アラートダイアログのOKボタンを設定します
        ad.setPositiveButton( "OK", new DialogInterface.OnClickListener(){
            public void onClick( DialogInterface dialog, int id ){
                FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog MapDownload Ok");
                // OKボタンクリック処理
                setDownloadTile(mountain);
                // setDownloadTile must run before showDownloadDialog, which sizes the progress bar
                // from mTileList; the download itself then runs on a new thread so the UI thread
                // stays free to update the dialog.
                final ProgressDialog progressDialog = showDownloadDialog();
                final Activity activity = MountainActivity.this;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadThread(activity, progressDialog);
                    }
                })).start();
            }
        } );
        // アラートダイアログのNEGATIVEボタンを設定します
        ad.setNegativeButton(getResources().getText(R.string.text_dialog_button_negative), new DialogInterface.OnClickListener(){
            public void onClick( DialogInterface dialog, int which ){
                // NEGATIVEボタンクリック処理
            }
        } );

        ad.create().show();
    }
    // タスクダウンロード表示
    private ProgressDialog showDownloadDialog() {
        // Builds the horizontal progress dialog whose maximum is the number of tiles; it assumes
        // mTileList was filled by setDownloadTile first.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.text_dialog_downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Touches outside are ignored so a stray tap does not cancel a long download.
        progressDialog.setCanceledOnTouchOutside(false);
        // The negative button below and the back key only set CANCEL. The worker and the UI
        // thread then close the dialog and report.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only the state changes here; downloading stops because the worker calls
                // downloadManager only while the state is RUN.
                mDownloadStep = DL_STATUS_CANCEL;
            }
        });
        progressDialog.setMax(mTileList.size());
        progressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.text_dialog_button_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog Downloading Cancel");
                        mDownloadStep = DL_STATUS_CANCEL;
                    }
                }
        );
        progressDialog.show();
        return progressDialog;
    }

    // タスク終了通知ダイアログ
    private void showFinishDialog(String message) {
        // The message is used as the title and OK just closes the dialog; it reports cancel,
        // finish or failure from the UI runnable in downloadThread.
        AlertDialog.Builder ad = new AlertDialog.Builder( this );
        // アラートダイアログのタイトルを設定します
        ad.setTitle( message );
        // アラートダイアログのOKボタンを設定します
        ad.setPositiveButton( "OK", new DialogInterface.OnClickListener(){
            public void onClick( DialogInterface dialog, int id ){
                // OKボタンクリック処理
            }
        } );
        ad.create().show();
    }

    // タイルダウンロードスレッド
    private void downloadThread(final Activity activity, final ProgressDialog dlg) {
        // 待機
        try {
            // Short pause before the state is set to RUN.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // ignored
        }

        // ダウンロード開始設定
        mDownloadStep = DL_STATUS_RUN;
        // Starting from index 0 means every tile in the freshly built list is visited in order,
        // beginning with the lowest zoom.
        mDownloadIndex = 0;

        // 待機状態がセットされるまでループ
        while (mDownloadStep != DL_STATUS_IDLE) {

            // The 1 ms sleep paces the polling loop; an interrupt turns into the ERROR state,
            // which the UI runnable reports as a failure.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                mDownloadStep = DL_STATUS_ERROR;
            }

            // ダウンロードステータスが、ダウンロード中かチェック
            if (mDownloadStep == DL_STATUS_RUN) {

                // Downloads the current tile with up to three attempts; when the index then
                // reaches the list size, for example 108 after tile 107, the state becomes FINISH.
                downloadManager();

                mDownloadIndex++;
                // タイル情報リスト数を上回ったかチェック
                if (mDownloadIndex >= mTileList.size()) {
                    // タスク終了をセット
                    mDownloadStep = DL_STATUS_FINISH;
                }
            }

            // UIスレッド制御
            activity.runOnUiThread(new Runnable() {
                // A runnable is posted on every loop pass, even while waiting for IDLE. Each reads
                // mDownloadStep when it runs, so once one has set IDLE, the runnables that run
                // after it fall to default and do nothing.
                @Override
                public void run() {
                    // While running, the bar is moved to the count of handled tiles; for the
                    // ending states a result dialog is shown, the progress dialog is dismissed,
                    // and IDLE is set, which lets the worker's while loop exit.
                    switch (mDownloadStep) {
                        case DL_STATUS_RUN:
                            // プログレス更新
                            dlg.setProgress(mDownloadIndex);
                            break;
                        // Reached from the negative button or the back key; the worker has already
                        // stopped calling downloadManager.
                        case DL_STATUS_CANCEL:
                            // 終了通知
                            showFinishDialog(getResources().getString(R.string.text_dialog_download_cancel));
                            // ダイアログを閉じる
                            dlg.dismiss();
                            // 待機状態へ
                            mDownloadStep = DL_STATUS_IDLE;
                            break;
                        case DL_STATUS_FINISH:
                            // プログレス更新
                            dlg.setProgress(mDownloadIndex);
                            // 終了通知
                            showFinishDialog(getResources().getString(R.string.text_dialog_download_finish));
                            // ダイアログを閉じる
                            dlg.dismiss();
                            // 待機状態へ
                            mDownloadStep = DL_STATUS_IDLE;
                            break;
                        // Set only when the worker's sleep is interrupted; failed tile downloads
                        // do not lead here.
                        case DL_STATUS_ERROR:
                            // エラー通知
                            showFinishDialog(getResources().getString(R.string.text_dialog_download_failure));
                            // ダイアログを閉じる
                            dlg.dismiss();
                            // 待機状態へ
                            mDownloadStep = DL_STATUS_IDLE;
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    // ダウンロードするタイルリストの選択
    private void setDownloadTile(final Mountain mountain) {
        // For each zoom the mountain's tile column and row are found, and a box symmetric around
        // that tile is filled with one TileInfo per tile, all starting as not downloaded.
        MapTileManager mapTileManager = new MapTileManager();

        mTileList = new ArrayList<TileInfo>();
        mTileList.clear();

        // 指定ズーム数のタイル数ループ処理
        for (int zoom = GET_ZOOM_LEVEL_MIN; zoom <= GET_ZOOM_LEVEL_MAX; zoom++) {
            int mapY = mapTileManager.LatToY(mountain.getLatitude(), zoom);
            int mapX = mapTileManager.LonToX(mountain.getLongitude(), zoom);

            int top;
            int bottom;
            int left;
            int right;
            // top must lie below mapY and right above mapX; when the distance conversion returns a
            // tile that is not beyond the centre, one tile past it is used, so each zoom covers at
            // least a 3 by 3 box.
            top = mapTileManager.LatDistanceToY(mountain.getLatitude(), mMapGetDistance, zoom);
            if (top >= mapY) top = mapY - 1;
            right = mapTileManager.LonDistanceToX(mountain.getLongitude(), mMapGetDistance, zoom);
            if (right <= mapX) right = mapX + 1;
            // left and bottom mirror right and top around the centre tile; with mapX 200 and right
            // 203, left is 197, and with mapY 100 and top 98, bottom is 102, giving 7 columns by 5
            // rows, 35 tiles at that zoom.
            left = mapX - (right - mapX);
            bottom = mapY + (mapY - top);

            // Rows are walked from top to bottom and columns from left to right, both inclusive,
            // so the download order follows zoom, then row, then column.
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    TileInfo ti = new TileInfo();
                    ti.setDownload(false);
                    ti.setZ(zoom);
                    ti.setX(x);
                    ti.setY(y);
                    mTileList.add(ti);
                }
            }
        }
    }

    // ダウンロードスレッドから呼び出されるダウンロードマネージャー
    private void downloadManager() {
        // Works on the tile at mDownloadIndex in place; the set calls write the same object back
        // into the list.
        TileInfo ti = mTileList.get(mDownloadIndex);
        MapTileManager mapTileManager = new MapTileManager();

        // ファイル存在チェック
        if (mDownloadFlg) {
            // With the checkbox on, a tile whose file already exists is marked downloaded and is
            // not fetched again.
            if (mapTileManager.checkTileFile(ti.getX(), ti.getY(), ti.getZ())) {
                ti.setDownload(true);
                mTileList.set(mDownloadIndex, ti);
            }
        }
        if (!ti.getDownload()) {
            // Up to three attempts, stopping at the first success; a tile that fails all three
            // keeps download false, and the caller still moves on to the next index.
            for (int i = 0; i < 3; i++) {
                if (mapTileManager.downloadTile(ti.getX(), ti.getY(), ti.getZ())) {
                    ti.setDownload(true);
                    mTileList.set(mDownloadIndex, ti);
                    break;
                }
            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which
     * turns into false; checkInstallTamamusubi does the same for its own package.
     */
    private boolean checkInstallYamatoKogen() {
        boolean findApplication = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(
                    YAMAHODAI_PACKAGE,
                    PackageManager.GET_META_DATA
            );
        } catch (PackageManager.NameNotFoundException e) {
            findApplication = false;
            e.printStackTrace();
        }
        return findApplication;
    }

    private boolean checkInstallTamamusubi() {
        boolean findApplication = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(
                    TAMAMUSUBI_PACKAGE,
                    PackageManager.GET_META_DATA
            );
        } catch (PackageManager.NameNotFoundException e) {
            findApplication = false;
            e.printStackTrace();
        }
        return findApplication;
    }

    /**
     * Loads an interstitial with the unit id from resources; on success it is kept in interstitial
     * for the next log registration.
     */
    private void adLoad() {
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        AdRequest adRequest = new  AdRequest.Builder().build();
        InterstitialAd.load(context, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull final InterstitialAd interAd) {
                        interstitial = interAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load starts a new request at once, with no count or delay, so
                        // loading repeats until one succeeds.
                        adLoad();
                    }
                }
        );
    }

}
