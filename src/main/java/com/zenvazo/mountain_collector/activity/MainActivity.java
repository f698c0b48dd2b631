/*
 * Shows a map of summited mountains and traversed mesh areas, and turns GPX tracks into climb
 * logs. A track can arrive from the document picker, from the launching intent's data URI, or as a
 * download from an http or https URI. It is saved by GpxFileManager, parsed into track points, and
 * matched against mountains in two passes: a bounding-box filter, then a per-point distance test.
 * The matches are written through MountainCollectorDatabase and LogActivity opens. updateData
 * reads the data on a worker thread and redraws markers and merged mesh polygons on the UI thread,
 * keeping them in markerMountainMap and polygonMeshList so each redraw can first remove them. At
 * creation it can also offer to re-check stored tracks against newly counted mountains, show a
 * remote notice, and request location and storage permissions.
 */
package com.zenvazo.mountain_collector.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ch.berta.fabio.fabspeeddial.FabMenu;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenvazo.mountain_collector.GpxFileManager;
import com.zenvazo.mountain_collector.MapTileManager;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.customview.MCNavigationDrawer;
import com.zenvazo.mountain_collector.customview.MountainOverview;
import com.zenvazo.mountain_collector.customview.ZoomButton;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Mesh;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.model.TrackPoint;
import com.zenvazo.mountain_collector.model.Traverse;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;
import com.zenvazo.mountain_collector.util.GeoUtil;
import com.zenvazo.mountain_collector.util.RestUtil;
import com.zenvazo.mountain_collector.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the map's marker, click and long-click listener in initMap, and as the click
 * listener of the four floating buttons in initView, so each of these callbacks runs on the UI
 * thread.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {

    /**
     * Padding in degrees added to every side of a track's bounding box before mountains are picked
     * as candidates; a track spanning latitude 35.50 to 35.60 searches 35.49 to 35.61.
     */
    private static final double ROUGH_MATCH_THRESHOLD = 0.01;

    /**
     * A track point must lie closer than this to a mountain's position, as measured by
     * CommonUtil.getDistance, for the mountain to count as reached; getAccurateMatchLogList also
     * starts its running minimum at the same value, 100.
     */
    private static final float SUMMIT_THRESHOLD_METER = 100;

    /**
     * Corners of the box that setCamera frames at start-up, given south-west first and north-east
     * second as the LatLngBounds constructor requires.
     */
    private static final LatLng JAPAN_SOUTH_WEST = new LatLng(30.183156, 128.803306);
    private static final LatLng JAPAN_NORTH_EAST = new LatLng(46.134197, 146.249594);

    private Context context;
    /**
     * Maps each marker drawn by setMarker back to its mountain so onMarkerClick can fill the
     * overview; it is filled inside map callbacks and emptied by removeMarker before each redraw.
     */
    private Map<Marker, Mountain> markerMountainMap;
    /**
     * Polygons drawn by setTraverse, kept so removeTraverse can take them off the map before the
     * next redraw.
     */
    private List<Polygon> polygonMeshList;

    /**
     * Toggled from the options menu; when false, setMarker or setTraverse removes what is drawn
     * and adds nothing new.
     */
    private boolean mMarkerVisible = true;
    private boolean mTraverseVisible = true;

    /**
     * Z-indexes that keep the tile overlay beneath the mesh polygons, which setTraverse draws at
     * MAP_LAYER_MESH.
     */
    private static final int MAP_LAYER_TILE = 1;
    private static final int MAP_LAYER_MESH = 2;
    /**
     * Built once in initMap and reused each time onGsiClick adds the overlay again, because
     * googleMap.clear() removes it on every map type change.
     */
    private TileOverlayOptions mTileOption;
    private TileProvider mTileProvider;

    /**
     * Request codes passed to requestPermissions by checkPermission and told apart in
     * onRequestPermissionsResult: the combined request, location only, and storage only.
     */
    private final int REQUEST_MULTI_PERMISSIONS = 10;
    private final int REQUEST_LOCATION = 20;
    private final int REQUEST_STORAGE = 30;

    /**
     * readGpxFile accepts a display name only when it splits on dots into more than
     * SPLIT_FILE_COUNT parts and the last part equals GPX_EXTEND exactly, so the check is
     * case-sensitive.
     */
    private final String GPX_EXTEND = "gpx";
    private final int SPLIT_FILE_COUNT = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 1 is the one onAddGpxClick passes with its document picker intent; a
        // cancelled pick or a result with no URI records nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = resultData.getData();
            if(uri != null){
                readGpxFile(uri);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept so anonymous inner classes, such as the record threads, the search listener and the
        // polygon callbacks, can reach this activity as a Context.
        context = this;

        // Both collections are created before anything can draw onto the map or remove from it.
        markerMountainMap = new HashMap<>();
        polygonMeshList = new ArrayList<>();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        MCNavigationDrawer navigationView = findViewById(R.id.yamacole_nav_view);

        navigationView.setDrawerLayout(drawer);

        // initView must run before updateData, because it sets the support action bar whose
        // subtitle updateData writes.
        initView();

        // Shows the re-check dialog only when the stored mountain counts differ.
        checkUpdateDatabase();

        checkPermission();

        // The remote notice is fetched only when the device language is Japanese.
        if(Locale.getDefault().getLanguage() == Locale.JAPANESE.getLanguage()) {
            noticeManager();
        }

        // A GPX file opened from another app arrives as the intent data, and readGpxFile checks
        // its display name through the content resolver before recording it; analyseIntent reads
        // the same data again in onResume and then clears it.
        Uri uri = getIntent().getData();
        if(uri != null){
            readGpxFile(uri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");

        // Redraws on every resume, so changes made while this activity was paused show up in the
        // markers, polygons and subtitle count.
        updateData(this);

        setImmersiveMode();

        // analyseIntent clears the intent data after reading it, so a later resume does not handle
        // the same URI again.
        analyseIntent();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Looks up the mountain that setMarker stored for this marker.
        final Mountain mountain = markerMountainMap.get(marker);

        ((MountainOverview)findViewById(R.id.overview)).setMountain(mountain);

        // Returning true below consumes the event, so the map does not run its default centering
        // and info window; both are done here instead, with an animated camera move.
        marker.showInfoWindow();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback(){
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mountain.getLatitude(), mountain.getLongitude())));
            }
        });

        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        ((MountainOverview) findViewById(R.id.overview)).hideWithAnimation();

        // Clears any map padding so the map uses its whole view again once the overview is hidden.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback(){
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setPadding(0,0,0,0);
            }
        });
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        MountainCollectorDatabase mcDB = ((MountainCollector)getApplication()).getMountainCollectorDatabase();

        // The long press selects traverses by the secondary mesh code of the pressed point; every
        // stored traverse with that code gets its own confirmation dialog, and a press outside all
        // traversed meshes does nothing.
        int meshCode = GeoUtil.convertLatLngToSecondaryMeshCode(latLng);

        for(final Traverse traverse : mcDB.getTraverseList()){
            if(traverse.getMeshCode() == meshCode){
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.text_dialog_title_record_erase);
                dialog.setMessage(getResources().getText(R.string.text_dialog_area_erase) + traverse.getMeshName());
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((MountainCollector)getApplication()).getMountainCollectorDatabase().deleteTraverse(traverse.getId());
                        // Refreshes markers, polygons and counts once the row is deleted.
                        updateData(MainActivity.this);
                    }
                });
                dialog.setNegativeButton(getResources().getText(R.string.text_dialog_button_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                dialog.create().show();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Ids of the four floating action buttons registered in initView; clicks on any other view
        // are ignored.
        if(view.getId() == R.id.add_gpx){
            onAddGpxClick();
        }
        else if(view.getId() == R.id.add_gps){
            onAddGpsClick();
        }
        else if(view.getId() == R.id.add_list){
            onAddListClick();
        }
        else if(view.getId() == R.id.add_history){
            onAddHistoryClick();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu resources are inflated into the same menu, so the map type items, the
        // visibility toggles and the search action appear together.
        getMenuInflater().inflate(R.menu.main, menu);
        getMenuInflater().inflate(R.menu.main_action, menu);

        MenuItem searchMenu = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchMenu.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FlurryLogger.logEvent(getClass().getSimpleName() + " onQuerySubmit " + query);
                // Saves the query for recent suggestions under the given authority string with
                // mode 1, then opens the mountain list filtered by it; returning false leaves
                // SearchView free to run its default submit handling.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                        ".provider.MCSearchSuggestionsProvider", 1);
                suggestions.saveRecentQuery(query, null);
                MountainListActivity.start(MainActivity.this, query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.map_normal){
            onNormalClick(item);
        }
        else if(item.getItemId() == R.id.map_satellite){
            onSatelliteClick(item);
        }
        else if(item.getItemId() == R.id.map_terrain){
            onTerrainClick(item);
        }
        else if(item.getItemId() == R.id.map_gsi){
            onGsiClick(item);
        }
        else if(item.getItemId() == R.id.menu_marker){
            onMenuMarkerClick(item);
        }
        else if(item.getItemId() == R.id.menu_traverse){
            onMenuTraverseClick(item);
        }

        // Every item still reaches the superclass, and its result is what gets returned, including
        // for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The combined request is judged per permission name. Only ACCESS_FINE_LOCATION and the
        // storage permission (READ_MEDIA_IMAGES from API 33) results lead to a toast here.
        if (requestCode == REQUEST_MULTI_PERMISSIONS) {
            // 拒否された時の対応
            if (grantResults.length > 0) {
                for (int i = 0; i< permissions.length; i++) {
                    if( permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(this, getResources().getString(R.string.text_toast_location_dont_use), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if( permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.READ_MEDIA_IMAGES)){
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(this, getResources().getString(R.string.text_toast_backup_dont_use), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_LOCATION) {
            // A single-permission request is judged by its first result only; an empty result
            // array, which the platform delivers when the request is interrupted, shows no toast.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.text_toast_location_dont_use), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.text_toast_backup_dont_use), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton addGpx = findViewById(R.id.add_gpx);
        addGpx.setOnClickListener(this);
        FloatingActionButton addGps = findViewById(R.id.add_gps);
        addGps.setOnClickListener(this);
        FloatingActionButton addList = findViewById(R.id.add_list);
        addList.setOnClickListener(this);
        FloatingActionButton addHistory = findViewById(R.id.add_history);
        addHistory.setOnClickListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows drawer movement, and syncState sets the toolbar icon to match the
        // drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // initMap and setCamera only queue work for when the map is ready; setCamera additionally
        // routes its work through CommonUtil.onGlobalLayout.
        initMap(this);
        setCamera();

        AdView mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        // Loads a banner into the layout's adView with a default request.
        mAdView.loadAd(adRequest);

        // Walks the views under fab_menu and makes each TextView single-line, keeping every
        // speed-dial label on one line.
        ViewUtil.recursion(findViewById(R.id.fab_menu), new ViewUtil.RecursionAction() {
            @Override
            public void run(View childView) {
                if (childView instanceof TextView) {
                    ((TextView)childView).setSingleLine(true);
                }
            }
        });
    }

    private void initMap(final Context context){
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(false); // 現在地ボタンの無効化
                googleMap.setIndoorEnabled(false); // インドアマップ無効化
                googleMap.getUiSettings().setMapToolbarEnabled(false); // マップツールバーを無効化
                // These casts require the context argument to be a MainActivity; initView passes
                // this.
                googleMap.setOnMarkerClickListener((MainActivity) context);
                googleMap.setOnMapClickListener((MainActivity) context);
                googleMap.setOnMapLongClickListener((MainActivity) context);
                ((ZoomButton)findViewById(R.id.zoom_button)).setGoogleMap(googleMap);
                // Shows the tile sign only if the map type is already MAP_TYPE_NONE at the moment
                // the map becomes ready.
                setGsiSignVisibility(googleMap.getMapType());
            }
        });

        // Created here rather than inside the callback, so onGsiClick can use them whenever it
        // runs.
        mTileOption = new TileOverlayOptions();
        mTileProvider = setTileProvider();
    }

    private void updateData(final Activity activity){
        MountainCollectorDatabase mcDB = ((MountainCollector)getApplication()).getMountainCollectorDatabase();

        // The subtitle reads (summited/total), for example (12/350) for 12 summited mountains out
        // of 350.
        String summitCount = "(" + mcDB.getSummitMountainCount() + "/" + mcDB.getMountainCount() + ")";
        ((AppCompatActivity)activity).getSupportActionBar().setSubtitle(summitCount);

        // Database reads run on a new thread and drawing is posted back with runOnUiThread,
        // because markers, polygons and views may only change on the UI thread.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase mcDB = ((MountainCollector)getApplication()).getMountainCollectorDatabase();

                final List<Mountain> mountainList = mcDB.getReachSummitMountainList();
                final List<Traverse> traverseList = mcDB.getTraverseList();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setMarker and setTraverse each remove what they drew before and then
                        // queue the new drawing.
                        setMarker(mountainList);
                        setTraverse(traverseList);

                        ((MCNavigationDrawer)activity.findViewById(R.id.yamacole_nav_view)).updateData();
                        ((MountainOverview)activity.findViewById(R.id.overview)).updateData();
                    }
                });
            }
        };

        // Each call starts its own thread, and nothing here waits for it to finish.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void analyseIntent(){
        final Uri uri = getIntent().getData();
        // The data is cleared before any early return, so the same intent data is never handled
        // twice, even when its scheme is missing or unsupported.
        getIntent().setData(null); //getIntent().getData()を初期化

        if (uri == null) {
            return;
        }

        if (uri.getScheme() == null) {
            return;
        }

        // Only file, http and https are acted on here; content URIs and every other scheme fall to
        // default and are ignored.
        switch (uri.getScheme()) {
            case "file" :
                FlurryLogger.logEvent(getClass().getSimpleName() + " Intent " + uri.getPath());
                // A file URI is recorded straight from its path, without the extension check that
                // readGpxFile applies.
                final File file = new File(uri.getPath());
                record(file);
                break;
            case "http" :
                // FALL THROUGH
            case "https" :
                FlurryLogger.logEvent(getClass().getSimpleName() + " Intent " + uri.getPath());
                // The download runs on a worker thread because RestUtil.httpGetFile fetches over
                // the network; recording is posted back to the UI thread because record shows a
                // dialog.
                final Runnable run = new Runnable(){
                    @Override
                    public void run() {
                        try {
                            String cachePath = ((MountainCollector) getApplication()).getGpxFileManager().getCachePath();
                            // The cache file is named after the URI's last path segment;
                            // String.valueOf turns a missing segment into the text "null".
                            File cacheFile = new File(cachePath, String.valueOf(uri.getLastPathSegment()));
                            // A segment such as ".." resolves to a path outside the cache
                            // directory, so it is dropped before any download starts.
                            if (!isInsideDirectory(cacheFile, new File(cachePath))) {
                                return;
                            }
                            final File file = RestUtil.httpGetFile(new URL(uri.toString()), cachePath + "/" + cacheFile.getName());
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    record(file);
                                }
                            });
                        } catch (MalformedURLException exception) {
                            // A URI that cannot become a URL is only logged; no dialog or toast is
                            // shown.
                            exception.printStackTrace();
                        }
                    }
                };
                new Thread(run).start();
                break;
            default :
                break;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that a sibling directory such as cache2 does not pass as being inside cache. Any
     * IOException counts as outside.
     */
    private boolean isInsideDirectory(File file, File directory){
        try {
            String basePath = directory.getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Records a track from a local file. It shows a non-cancellable progress dialog, then on a
     * worker thread saves a copy through GpxFileManager.save, parses it and writes the logs. The
     * saved copy is deleted when the track fails checkTrack or when recordLog inserts nothing new.
     */
    private void record(final File file){
        final ProgressDialog dlg = new ProgressDialog(context);
        dlg.setMessage(getResources().getString(R.string.text_dialog_record_progress));
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase mcDB = ((MountainCollector)getApplication()).getMountainCollectorDatabase();
                GpxFileManager gpxFileManager = ((MountainCollector)getApplication()).getGpxFileManager();

                String filePath = gpxFileManager.save(file);

                List<TrackPoint> trackPointList = gpxFileManager.getTrackPointList(filePath);
                // An empty track, or one whose first point has time 0, is rejected; the getTrack
                // helpers read the first and last points and need a non-empty list.
                if(!checkTrack(trackPointList)){
                    dlg.cancel();
                    gpxFileManager.delete(filePath);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getText(R.string.text_dialog_gpx_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // recordLog returns false when every match already exists; by then LogActivity has
                // already opened for the existing log, and only the duplicate copy of the file is
                // removed.
                if(!recordLog(mcDB, trackPointList, filePath)){
                    gpxFileManager.delete(filePath);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getText(R.string.text_dialog_recorded_already), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                dlg.cancel();
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Same flow as record(File), but GpxFileManager.save reads the document through the URI and
     * the context, as used for picker results and other URIs passed to readGpxFile.
     */
    private void record(final Uri uri){
        final ProgressDialog dlg = new ProgressDialog(context);
        dlg.setMessage(getResources().getString(R.string.text_dialog_record_progress));
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase mcDB = ((MountainCollector)getApplication()).getMountainCollectorDatabase();
                GpxFileManager gpxFileManager = ((MountainCollector)getApplication()).getGpxFileManager();

                String filePath = gpxFileManager.save(uri, context);

                List<TrackPoint> trackPointList = gpxFileManager.getTrackPointList(filePath);
                if(!checkTrack(trackPointList)){
                    dlg.cancel();
                    gpxFileManager.delete(filePath);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getText(R.string.text_dialog_gpx_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                if(!recordLog(mcDB, trackPointList, filePath)){
                    gpxFileManager.delete(filePath);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getText(R.string.text_dialog_recorded_already), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                dlg.cancel();
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * A first point with time 0 fails, since the start time and duration stored with each log come
     * from point times.
     */
    private boolean checkTrack(List<TrackPoint> trackPointList){
        if(trackPointList.size() < 1){
            return false;
        }

        if(trackPointList.get(0).getTime() == 0){
            return false;
        }

        return true;
    }

    /**
     * Writes one traverse per distinct mesh id, each dated by the first track point that fell into
     * that mesh.
     */
    private void recordTraverse(MountainCollectorDatabase mcDB, List<TrackPoint> trackPointList){
        for(Traverse traverse : getTraverseList(trackPointList)){
            mcDB.insertTraverse(traverse.getMeshId(), traverse.getDateTime());
        }
    }

    /**
     * Returns true when at least one new log row was inserted. When mountains match, each match
     * not already stored for that mountain, date and type gets a row that also carries the
     * whole-track statistics. With no matches, a single file-type row with mountain id, date and
     * position all 0 is added, unless a row with the same statistics already exists.
     */
    private boolean recordLog(MountainCollectorDatabase mcDB, List<TrackPoint> trackPointList, String gpx){
        List<Mountain> roughMatchMountainList = getRoughMatchMountainList(trackPointList, null);
        List<Log> logList = getAccurateMatchLogList(trackPointList, roughMatchMountainList);

        long startTime = getTrackStartTime(trackPointList);
        int timeMin = getTrackTime(trackPointList);
        int distance = getTrackDistance(trackPointList);
        int highestElevation = getTrackHighestElevation(trackPointList);
        int lowestElevation = getTrackLowestElevation(trackPointList);

        long insertedLogId = 0;
        boolean isRecord = false;
        if(logList.size() > 0){
            for(Log log : logList){
                // checkLog returns 0 when no such log exists and otherwise the existing id, which
                // is kept so LogActivity can still open it.
                insertedLogId = mcDB.checkLog(log.getMountainId(), log.getDateTime(), log.getType());
                if(insertedLogId == 0){
                    insertedLogId = mcDB.insertLog(log.getMountainId(), log.getDateTime(), log.getLatitude(), log.getLongitude(),
                            log.getType(), startTime, timeMin, distance, highestElevation, lowestElevation, gpx);
                    isRecord = true;
                }
            }
        }
        else{
            insertedLogId = mcDB.checkLog(startTime, timeMin, distance, highestElevation, lowestElevation);
            if(insertedLogId == 0) {
                insertedLogId = mcDB.insertLog(0, 0, 0, 0, Log.Type.file.ordinal(), startTime, timeMin, distance, highestElevation, lowestElevation, gpx);
                isRecord = true;
            }
        }

        // Traverses are stored only for tracks that produced a new log, so importing the same file
        // again adds no duplicate traverses.
        if(isRecord){
            recordTraverse(mcDB, trackPointList);
        }

        // With several matches, insertedLogId holds the id from the last one, so LogActivity shows
        // that mountain's log; it also opens when the log already existed.
        LogActivity.start(MainActivity.this, mcDB.getLog((int)insertedLogId));

        return isRecord;
    }

    /**
     * Walks the points in order and keeps the first point seen in each mesh: for points lying in
     * meshes A, A, B, A, the result is A dated at point 1 and B dated at point 3. One mesh code
     * can map to several mesh rows, and each row is kept once, by id.
     */
    private List<Traverse> getTraverseList(List<TrackPoint> trackPointList){
        MountainCollectorDatabase mcDB = ((MountainCollector)getApplication()).getMountainCollectorDatabase();

        List<Traverse> traverseList = new ArrayList<>();
        Set<Integer> preMeshIdSet = new HashSet<>();
        for(TrackPoint point : trackPointList){
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());

            int code = GeoUtil.convertLatLngToSecondaryMeshCode(latLng);

            List<Mesh> meshList = mcDB.getMeshList(code);

            for(Mesh mesh : meshList){
                Integer meshId = mesh.getId();

                if(preMeshIdSet.contains(meshId)){
                    continue;
                }
                preMeshIdSet.add(meshId);

                Traverse traverse = new Traverse();
                traverse.setMeshId(mesh.getId());
                traverse.setDateTime(point.getTime());
                traverse.setMeshCode(mesh.getCode());
                traverse.setMeshName(mesh.getName());

                traverseList.add(traverse);
            }
        }

        return traverseList;
    }

    /**
     * Picks candidate mountains cheaply before the distance checks: all mountains, or a copy of
     * the given list, filtered to the track's bounding box widened by ROUGH_MATCH_THRESHOLD on
     * each side. pointList must not be empty, because LatLngBounds.Builder.build fails when no
     * point was included.
     */
    private List<Mountain> getRoughMatchMountainList(List<TrackPoint> pointList, List<Mountain> mountainList){
        MountainCollectorDatabase mcDB = ((MountainCollector)getApplication()).getMountainCollectorDatabase();

        List<Mountain> baseMountainList;
        if(mountainList == null) {
            baseMountainList = mcDB.getMountainList();
        }
        else{
            baseMountainList = new ArrayList<>();
            baseMountainList.addAll(mountainList);
        }

        List<Mountain> roughMatchMountainList = new ArrayList<>();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng latLng;
        for (TrackPoint latLngPoint : pointList) {
            latLng = new LatLng(latLngPoint.getLatitude(), latLngPoint.getLongitude());
            builder.include(latLng);
        }

        LatLngBounds bounds = builder.build();
        LatLng southWest = bounds.southwest;
        LatLng northEast = bounds.northeast;

        // Widens the box in degrees on both axes; for example, a south-west corner of 35.50,
        // 138.70 becomes 35.49, 138.69.
        LatLng southWest2 = new LatLng(southWest.latitude - ROUGH_MATCH_THRESHOLD, southWest.longitude - ROUGH_MATCH_THRESHOLD);
        LatLng northEast2 = new LatLng(northEast.latitude + ROUGH_MATCH_THRESHOLD, northEast.longitude + ROUGH_MATCH_THRESHOLD);
        LatLngBounds boundsEx = new LatLngBounds(southWest2, northEast2);

        //拡張した範囲内の山を抽出
        for (Mountain mountain : baseMountainList) {
            latLng = new LatLng(mountain.getLatitude(), mountain.getLongitude());
            if(boundsEx.contains(latLng)){
                roughMatchMountainList.add(mountain);
            }
        }

        return roughMatchMountainList;
    }

    /**
     * For each candidate mountain, keeps the track point closest to it among those within
     * SUMMIT_THRESHOLD_METER and turns it into a gpx-type Log with that point's time and position.
     * With point distances of 120, 80, 60 and 90, the log uses the point at 60; a mountain with no
     * point under 100 produces no log.
     */
    private List<Log> getAccurateMatchLogList(List<TrackPoint> pointList, List<Mountain> mountainList) {
        List<Log> accurateMatchLogList = new ArrayList<>();

        // 近似した山を含まれるトラックポイントと山の距離を計算して
        // 閾値以下の山を登頂と判断
        for (Mountain mountain : mountainList) {
            // Because the minimum starts at the threshold value, the first qualifying point always
            // passes both tests.
            float minDistance = 100;
            Log type = null;
            for (TrackPoint LatLngPoint : pointList) {
                float distance = CommonUtil.getDistance(mountain.getLatitude(), mountain.getLongitude(),
                        LatLngPoint.getLatitude(), LatLngPoint.getLongitude());
                if (distance < SUMMIT_THRESHOLD_METER && distance < minDistance) {
                    // The Log is created at the first qualifying point; later, closer points only
                    // overwrite its time and position.
                    if(type == null){
                        type = new Log();
                        type.setType(Log.Type.gpx.ordinal());
                        type.setMountainId(mountain.getId());
                        type.setMountainName(mountain.getName1());
                    }

                    type.setDateTime(LatLngPoint.getTime());
                    type.setLatitude(LatLngPoint.getLatitude());
                    type.setLongitude(LatLngPoint.getLongitude());

                    minDistance = distance;
                }
            }

            if(type != null) {
                accurateMatchLogList.add(type);
            }
        }

        return accurateMatchLogList;
    }

    private long getTrackStartTime(List<TrackPoint> pointList){
        return pointList.get(0).getTime();
    }

    /**
     * Returns whole minutes between the first and last point times, given in milliseconds and
     * truncated: 1,000,000 to 4,630,000 ms is 3,630,000 ms, which is 3,630 s and 60 minutes.
     */
    private int getTrackTime(List<TrackPoint> pointList){
        long startTime = pointList.get(0).getTime();
        long endTime = pointList.get(pointList.size() - 1).getTime();

        return (int)((endTime - startTime) / 1000 / 60);
    }

    /**
     * Sums the distances between consecutive points, truncated by the cast: legs of 120.4 and 80.9
     * give 201, and a single point gives 0.
     */
    private int getTrackDistance(List<TrackPoint> pointList){
        float distance = 0;
        TrackPoint preTrackPoint = null;
        for(TrackPoint point : pointList){
            if(preTrackPoint != null){
                distance += CommonUtil.getDistance(preTrackPoint.getLatitude(), preTrackPoint.getLongitude(),
                        point.getLatitude(), point.getLongitude());
            }
            preTrackPoint = point;
        }

        return (int)distance;
    }

    /**
     * Starts at 0.0, so a track whose elevations all lie below zero reports 0; the maximum is
     * truncated, so 1234.9 becomes 1234.
     */
    private int getTrackHighestElevation(List<TrackPoint> pointList){
        Double highest = 0.0;
        for(TrackPoint point : pointList){
            if(point.getElevation() > highest){
                highest = point.getElevation();
            }
        }

        return highest.intValue();
    }

    /**
     * Starts at 10000.0, so a track whose points all lie above that reports 10000; the minimum is
     * truncated in the same way as the highest elevation.
     */
    private int getTrackLowestElevation(List<TrackPoint> pointList){
        Double lowest = 10000.0;
        for(TrackPoint point : pointList){
            if(point.getElevation() < lowest){
                lowest = point.getElevation();
            }
        }

        return lowest.intValue();
    }

    /**
     * Hides the navigation bar in sticky immersive mode; this is applied again on every onResume.
     */
    private void setImmersiveMode(){
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * newLatLngBounds with only a padding needs the map view to have a size, so the camera move is
     * handed to CommonUtil.onGlobalLayout with the drawer layout; the 100 is the padding in
     * pixels.
     */
    private void setCamera(){
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final LatLngBounds bounds = new LatLngBounds(JAPAN_SOUTH_WEST, JAPAN_NORTH_EAST);
                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback(){
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                        googleMap.moveCamera(cameraUpdate);
                    }
                });
            }
        };

        CommonUtil.onGlobalLayout(findViewById(R.id.drawer_layout), runnable);
    }

    /**
     * Removes the existing markers at once, then, through CommonUtil.onGlobalLayout, adds one
     * marker per mountain unless markers are hidden. The summit icon is decoded once and shared by
     * all markers. Titles use the English name unless the device language is Japanese, in which
     * case name1 is used.
     */
    private void setMarker(final List<Mountain> mountainList){
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(!isMarkerVisible()){
                    return;
                }

                final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.marker_summit));

                for (final Mountain mountain : mountainList) {
                    final MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(mountain.getLatitude(), mountain.getLongitude()));

                    options.icon(descriptor);
                    if(Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()){
                        options.title(mountain.getEnglish());
                    }
                    else {
                        options.title(mountain.getName1());
                    }

                    // Each marker is added in its own getMapAsync callback, and the Marker object
                    // only exists there, so markerMountainMap is filled inside these callbacks.
                    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            Marker marker = googleMap.addMarker(options);

                            markerMountainMap.put(marker, mountain);
                        }
                    });
                }
            }
        };

        removeMarker();

        CommonUtil.onGlobalLayout(findViewById(R.id.drawer_layout), runnable);
    }

    /**
     * Removes every marker from the map and forgets it; a null map is tolerated.
     */
    private void removeMarker(){
        if(markerMountainMap == null){
            return;
        }

        for(Map.Entry<Marker, Mountain> entry : markerMountainMap.entrySet()){
            entry.getKey().remove();
        }

        markerMountainMap.clear();
    }

    /**
     * Turns the traverse list into merged polygons. Each pass of the loop hands the list's first
     * traverse to setTraversePolygon, which removes that entry and every traverse it merges, so
     * the list shrinks until it is empty. The list passed in is emptied in the process.
     */
    private void setTraverse(final List<Traverse> traverseList){
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(!isTraverseVisible()){
                    return;
                }

                while(true){
                    if(traverseList.size() <= 0){
                        break;
                    }

                    final Traverse traverse = traverseList.get(0);
                    // A null entry stops drawing for the rest of the list.
                    if(traverse == null){
                        break;
                    }

                    // points is computed here, before the map callback runs, because later passes
                    // keep changing traverseList.
                    final List<LatLng> points = setTraversePolygon(traverse.getMeshCode(), traverseList);

                    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // Drawn at MAP_LAYER_MESH, above the tile overlay at MAP_LAYER_TILE,
                            // with no stroke and the colorMesh fill.
                            PolygonOptions options = new PolygonOptions().zIndex(MAP_LAYER_MESH);
                            options.addAll(points);
                            options.fillColor(ContextCompat.getColor(context, R.color.colorMesh));
                            options.strokeWidth(0);

                            Polygon polygon = googleMap.addPolygon(options);

                            polygonMeshList.add(polygon);
                        }
                    });
                }
            }
        };

        removeTraverse();

        CommonUtil.onGlobalLayout(findViewById(R.id.drawer_layout), runnable);
    }

    private void removeTraverse(){
        for(Polygon polygon : polygonMeshList){
            polygon.remove();
        }

        polygonMeshList.clear();
    }

    /**
     * Builds one polygon outline from the start mesh plus the traverses joined to it: first the
     * run of neighbours in the start mesh's row, then, for each of those codes, the run of
     * neighbours in its column. Every merged traverse is removed from traverseList. The outline
     * walks the top edges forward and collects the bottom edges in reverse, adding corner pairs
     * only where neighbouring columns differ in height.
     */
    private List<LatLng> setTraversePolygon(long startCode, List<Traverse> traverseList){
        List<LatLng> points = new ArrayList<LatLng>();
        List<LatLng> endPoints = new ArrayList<LatLng>();

        List<Long> polygonCodeList = new ArrayList<Long>();
        List<Long> nextPolygonCodeList = new ArrayList<Long>();

        // The two returned points are passed to createRect as its south-west and north-east
        // arguments.
        LatLng[] latLngArray = GeoUtil.convertSecondaryMeshCodeToLatLng(startCode);
        List<LatLng> latLngList = createRect(latLngArray[0], latLngArray[1]);

        List<LatLng> preLatLngList = createRect(latLngArray[0], latLngArray[1]);

        // The start traverse is always at index 0, because setTraverse takes it from there.
        traverseList.remove(0);

        polygonCodeList.add(startCode);
        // The start code comes first, followed by the sorted codes merged on either side of it in
        // its row.
        polygonCodeList.addAll(setTraversePolygonEastAndWest(startCode, traverseList, latLngList));

        for(Long code : polygonCodeList) {
            LatLng[] codeLatLngArray = GeoUtil.convertSecondaryMeshCodeToLatLng(code);
            List<LatLng> codeLatLngList = createRect(codeLatLngArray[0], codeLatLngArray[1]);

            nextPolygonCodeList.add(code);
            // Passing codeLatLngList lets setTraversePolygonSouthAndNorth stretch this rectangle's
            // north and south corners to the ends of the column, so the corners used below belong
            // to the whole column.
            nextPolygonCodeList.addAll(setTraversePolygonSouthAndNorth(code, traverseList, codeLatLngList));

            // The first column opens the outline with its south-west and north-west corners.
            if(polygonCodeList.indexOf(code) == 0){
                points.add(codeLatLngList.get(0));
                points.add(codeLatLngList.get(1));
            }
            else{
                // Where the previous column's top differs from this one's, the outline steps from
                // the previous north-east corner to this north-west corner; equal tops need no
                // extra points.
                if(preLatLngList.get(2).latitude != codeLatLngList.get(1).latitude){
                    points.add(preLatLngList.get(2));
                    points.add(codeLatLngList.get(1));
                }
                // Bottom steps are inserted at the front of endPoints, so they come out in reverse
                // order when appended after the last column.
                if(preLatLngList.get(3).latitude != codeLatLngList.get(0).latitude){
                    endPoints.add(0, preLatLngList.get(3));
                    endPoints.add(0, codeLatLngList.get(0));
                }
            }

            // At the last code, the outline turns down the far side and returns along the
            // collected bottom steps. For columns A then B, where B is one mesh taller at the top,
            // the points are A south-west, A north-west, A north-east, B north-west, B north-east
            // and B south-east, and the polygon closes back to A south-west.
            if(polygonCodeList.lastIndexOf(code) == polygonCodeList.size() - 1){
                points.add(codeLatLngList.get(2));
                points.add(codeLatLngList.get(3));
                points.addAll(endPoints);

                break;
            }

            // This column becomes the previous one for the next step comparison.
            preLatLngList = codeLatLngList;
        }


        return points;
    }

    /**
     * Follows the neighbour chain in one direction from baseCode, then in the other direction.
     * Each matching traverse is recorded, removed from traverseList, and has its rectangle's
     * corners copied into latLngList. The returned codes are sorted in ascending order.
     */
    private List<Long> setTraversePolygonEastAndWest(long baseCode, List<Traverse> traverseList, List<LatLng> latLngList){
        List<Long> polygonList = new ArrayList<Long>();

        long adjacentCode = baseCode;
        // Matches in direction 2 replace corners 2 and 3, the north-east and south-east, so they
        // extend the rectangle on that side.
        adjacentCode = GeoUtil.getAdjacentSecondaryMeshCode(adjacentCode, 2);
        for(int i = 0; i < traverseList.size(); i++){
            Traverse traverse = traverseList.get(i);
            if(traverse.getMeshCode() == adjacentCode){
                polygonList.add(adjacentCode);

                LatLng[] latLngArray = GeoUtil.convertSecondaryMeshCodeToLatLng(adjacentCode);
                List<LatLng> adjacentLatLngList = createRect(latLngArray[0], latLngArray[1]);
                latLngList.set(2, adjacentLatLngList.get(2));
                latLngList.set(3, adjacentLatLngList.get(3));

                // After the removal, i-- makes the loop look at the same index again, which now
                // holds the next entry; the search for the following neighbour continues from
                // there instead of restarting at 0.
                traverseList.remove(i);

                adjacentCode = GeoUtil.getAdjacentSecondaryMeshCode(adjacentCode, 2);
                i--;
            }
        }

        adjacentCode = baseCode;
        // Matches in direction 3 replace the south-west and north-west corners, extending the
        // rectangle on the other side.
        adjacentCode = GeoUtil.getAdjacentSecondaryMeshCode(adjacentCode, 3);
        for(int i = 0; i < traverseList.size(); i++){
            Traverse traverse = traverseList.get(i);
            if(traverse.getMeshCode() == adjacentCode){
                polygonList.add(adjacentCode);

                LatLng[] latLngArray = GeoUtil.convertSecondaryMeshCodeToLatLng(adjacentCode);
                List<LatLng> adjacentLatLngList = createRect(latLngArray[0], latLngArray[1]);
                latLngList.set(0, adjacentLatLngList.get(0));
                latLngList.set(1, adjacentLatLngList.get(1));

                traverseList.remove(i);

                adjacentCode = GeoUtil.getAdjacentSecondaryMeshCode(adjacentCode, 3);
                i--;
            }
        }

        Collections.sort(polygonList);

        return polygonList;
    }

    /**
     * Same chain-following as setTraversePolygonEastAndWest, but matches in direction 0 replace
     * the north-west and north-east corners and matches in direction 1 replace the south-west and
     * south-east corners, stretching latLngList to the column's full height.
     */
    private List<Long> setTraversePolygonSouthAndNorth(long baseCode, List<Traverse> traverseList, List<LatLng> latLngList){
        List<Long> polygonList = new ArrayList<Long>();

        long adjacentCode = baseCode;
        adjacentCode = GeoUtil.getAdjacentSecondaryMeshCode(adjacentCode, 0);
        for(int i = 0; i < traverseList.size(); i++){
            Traverse traverse = traverseList.get(i);
            if(traverse.getMeshCode() == adjacentCode){
                polygonList.add(adjacentCode);

                LatLng[] latLngArray = GeoUtil.convertSecondaryMeshCodeToLatLng(adjacentCode);
                List<LatLng> adjacentLatLngList = createRect(latLngArray[0], latLngArray[1]);
                latLngList.set(1, adjacentLatLngList.get(1));
                latLngList.set(2, adjacentLatLngList.get(2));

                traverseList.remove(i);

                adjacentCode = GeoUtil.getAdjacentSecondaryMeshCode(adjacentCode, 0);
                i--;
            }
        }

        adjacentCode = baseCode;
        adjacentCode = GeoUtil.getAdjacentSecondaryMeshCode(adjacentCode, 1);
        for(int i = 0; i < traverseList.size(); i++){
            Traverse traverse = traverseList.get(i);
            if(traverse.getMeshCode() == adjacentCode){
                polygonList.add(adjacentCode);

                LatLng[] latLngArray = GeoUtil.convertSecondaryMeshCodeToLatLng(adjacentCode);
                List<LatLng> adjacentLatLngList = createRect(latLngArray[0], latLngArray[1]);
                latLngList.set(0, adjacentLatLngList.get(0));
                latLngList.set(3, adjacentLatLngList.get(3));

                traverseList.remove(i);

                adjacentCode = GeoUtil.getAdjacentSecondaryMeshCode(adjacentCode, 1);
                i--;
            }
        }

        Collections.sort(polygonList);

        return polygonList;
    }

    /**
     * Every polygon method indexes corners in this order: south-west, north-west, north-east,
     * south-east. Arrays.asList gives a fixed-size list whose set calls write through, which the
     * neighbour methods use to move corners.
     */
    private List<LatLng> createRect(LatLng southWest, LatLng northEast){
        return Arrays.asList(
                /*south west*/
                southWest,
                /*north west*/
                new LatLng(northEast.latitude, southWest.longitude),
                /*north east*/
                northEast,
                /*south east*/
                new LatLng(southWest.latitude, northEast.longitude)
        );
    }

    /**
     * Closes the speed-dial menu and opens the system document picker for any MIME type; the
     * result comes back to onActivityResult with request code 1, where readGpxFile checks the
     * extension.
     */
    private void onAddGpxClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick AddGpx");

        FabMenu menu = (FabMenu) findViewById(R.id.fab_menu);
        menu.close();

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        startActivityForResult(intent, 1);
    }

    private void onAddGpsClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick AddGps");

        FabMenu menu = (FabMenu) findViewById(R.id.fab_menu);
        menu.close();
        startActivity(new Intent(this, CurrentLocationActivity.class));
    }

    private void onAddListClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick AddList");

        FabMenu menu = (FabMenu) findViewById(R.id.fab_menu);
        menu.close();
        startActivity(new Intent(this, CollectionListActivity.class));
    }

    private void onAddHistoryClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick AddHistory");

        FabMenu menu = (FabMenu) findViewById(R.id.fab_menu);
        menu.close();
        MountainListActivity.start(this);
    }

    /**
     * Each map type handler clears the whole map, including markers, polygons and tile overlays,
     * then sets the type and redraws through updateData.
     */
    private void onNormalClick(MenuItem item){
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapNormal");

        item.setChecked(true);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(MainActivity.this);
            }
        });
    }

    private void onSatelliteClick(MenuItem item){
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapSatellite");

        item.setChecked(true);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(MainActivity.this);
            }
        });
    }

    private void onTerrainClick(MenuItem item){
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapTerrain");

        item.setChecked(true);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(MainActivity.this);
            }
        });
    }

    private void onGsiClick(MenuItem item){
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapGsi");

        item.setChecked(true);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                // The tile overlay is added again after clear, and MAP_TYPE_NONE leaves it as the
                // only base map.
                googleMap.addTileOverlay(mTileOption.tileProvider(mTileProvider).zIndex(MAP_LAYER_TILE));
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(MainActivity.this);
            }
        });
    }

    /**
     * Flips the checked state and redraws; setMarker removes the current markers before it checks
     * visibility, so hiding removes them and showing reloads them from the database.
     */
    private void onMenuMarkerClick(MenuItem item){
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Marker");

        boolean visible = !item.isChecked();
        item.setChecked(visible);

        setMarkerVisible(visible);
        setMarker(((MountainCollector) getApplication()).getMountainCollectorDatabase().getReachSummitMountainList());
    }

    private void onMenuTraverseClick(MenuItem item){
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Traverse");

        boolean visible = !item.isChecked();
        item.setChecked(visible);

        setTraverseVisible(visible);
        setTraverse(((MountainCollector) getApplication()).getMountainCollectorDatabase().getTraverseList());
    }

    private void setMarkerVisible(boolean visible){
        mMarkerVisible = visible;
    }

    private void setTraverseVisible(boolean visible){
        mTraverseVisible = visible;
    }

    private boolean isMarkerVisible(){
        return mMarkerVisible;
    }

    private boolean isTraverseVisible(){
        return mTraverseVisible;
    }

    /**
     * The sign TextView is shown only for MAP_TYPE_NONE, the type used together with the tile
     * overlay; INVISIBLE keeps its space in the layout.
     */
    private void setGsiSignVisibility(int mapType){
        TextView gsiSign = (TextView) findViewById(R.id.text_gsi_sign);
        if(mapType == GoogleMap.MAP_TYPE_NONE){
            gsiSign.setVisibility(View.VISIBLE);
        }
        else{
            gsiSign.setVisibility(View.INVISIBLE);
        }
    }

    private TileProvider setTileProvider(){
        TileProvider provider;
        // Serves 256 by 256 tiles whose URLs come from MapTileManager.getTilePath for each x, y
        // and zoom; a malformed URL throws AssertionError instead of returning null.
        provider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                MapTileManager mapTileManager = new MapTileManager();
                String mapUrl = mapTileManager.getTilePath(x, y, z);

                try {
                    return new URL(mapUrl);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };

        return provider;
    }

    /**
     * Compares the stored old and new mountain counts. When they differ, it lists the collections
     * numbered old_collection_count + 1 through new_collection_count and offers to re-check every
     * stored GPX file against mountains old_mountain_count + 1 through new_mountain_count. Yes and
     * No both store the new counts, so the dialog does not return; Later stores nothing, so it
     * shows again on the next onCreate.
     */
    private void checkUpdateDatabase(){
        final MountainCollectorDatabase mcDB = ((MountainCollector)getApplication()).getMountainCollectorDatabase();

        SharedPreferences pref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        // All four counts default to 0, so the dialog appears only once stored values differ.
        final int new_mountain_count = pref.getInt("new_ver_mountain_count", 0);
        final int old_mountain_count = pref.getInt("old_ver_mountain_count", 0);
        final int new_collection_count = pref.getInt("new_ver_collection_count", 0);
        int old_collection_count = pref.getInt("old_ver_collection_count", 0);

        if(old_mountain_count != new_mountain_count){
            final List<String> fileList = ((MountainCollector)getApplication()).getGpxFileManager().getNameList();

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.text_dialog_title_update_summit));
            String message = getResources().getString(R.string.text_dialog_message_update_collection1);
            // With 5 old and 7 new collections, collections 6 and 7 are listed, each on its own
            // line in the form [ name ].
            for(int i = old_collection_count + 1; i <= new_collection_count; i++){
                message += "[ ";
                if(Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()){
                    message += mcDB.getCollection(i).getEnglish();
                }
                else{
                    message += mcDB.getCollection(i).getName();
                }
                message += " ]";
                message += "\n";
            }
            message += getResources().getString(R.string.text_dialog_message_update_collection2);
            message += getResources().getString(R.string.text_dialog_message_update_collection3);
            dialog.setMessage(message);
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog CheckDBUpdate Yes");

                    final ProgressDialog dlg = showSummitCheckDialog(fileList);

                    final Activity activity = MainActivity.this;

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            checkSummit(activity, dlg, fileList, old_mountain_count + 1, new_mountain_count);
                            // The counts are saved only after checkSummit returns on the worker
                            // thread.
                            editor.putInt("old_ver_mountain_count", new_mountain_count);
                            editor.putInt("old_ver_collection_count", new_collection_count);
                            editor.commit();
                        }
                    };

                    new Thread(runnable).start();
                }
            });
            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog CheckDBUpdate No");

                    editor.putInt("old_ver_mountain_count", new_mountain_count);
                    editor.putInt("old_ver_collection_count", new_collection_count);
                    editor.commit();
                }
            });
            dialog.setNeutralButton(R.string.text_dialog_button_update_after, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog CheckDBUpdate After");

                }
            });

            dialog.create().show();
        }
    }

    /**
     * A horizontal progress dialog whose maximum is the number of stored GPX files; checkSummit
     * advances it.
     */
    private ProgressDialog showSummitCheckDialog(List<String> fileList){
        final ProgressDialog dlg = new ProgressDialog(this);
        dlg.setMessage(getResources().getString(R.string.text_dialog_message_update_checking));
        dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setMax(fileList.size());

        dlg.show();

        return dlg;
    }

    /**
     * Lists the newly inserted logs. Non-Japanese text puts the added label before the count and
     * Japanese text puts it after, followed by one mountain name per line; an empty list shows the
     * none message instead.
     */
    private void showFinishDialog(List<Log> logList){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.text_dialog_title_update_summit);

        String message = "";
        if(logList.size() == 0){
            dialog.setMessage(R.string.text_dialog_message_update_none);
        }
        else{
            if(Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()){
                message += getResources().getString(R.string.text_dialog_message_update_added);
                message += Integer.toString(logList.size()) + "\n";

                for(Log log : logList){
                    message += log.getMountainEnglish();
                    message += "\n";
                }
            }
            else{
                message += Integer.toString(logList.size());
                message += getResources().getString(R.string.text_dialog_message_update_added);

                for(Log log : logList){
                    message += log.getMountainName();
                    message += "\n";
                }
            }

            dialog.setMessage(message);
        }

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        dialog.create().show();
    }

    /**
     * Runs on the worker thread started from checkUpdateDatabase. For each stored file that passes
     * checkTrack, updateLog adds logs for the newly counted mountains only, and the progress is
     * set to that file's 0-based index, so a list of 10 files ends at 9 unless the last file is
     * skipped. Files that fail checkTrack are skipped without a progress update.
     */
    private void checkSummit(Activity activity, final ProgressDialog dlg, List<String> fileList, int start, int end){
        MountainCollectorDatabase mcDB = ((MountainCollector)getApplication()).getMountainCollectorDatabase();
        GpxFileManager gpxFileManager = ((MountainCollector)getApplication()).getGpxFileManager();
        List<Mountain> mountainList = mcDB.getMountainList(start, end);
        final List<Log> logList = new ArrayList<>();
        for(int i = 0; i < fileList.size(); i++){
            String filePath = fileList.get(i);
            List<TrackPoint> trackPointList = gpxFileManager.getTrackPointList(filePath);
            if(!checkTrack(trackPointList)){
                continue;
            }

            logList.addAll(updateLog(mcDB, trackPointList, fileList.get(i), mountainList));

            final int checkCount = i;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dlg.setProgress(checkCount);
                }
            });
        }

        // Dismisses the progress dialog before the summary dialog is posted to the UI thread.
        dlg.cancel();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFinishDialog(logList);
            }
        });
    }

    /**
     * Works like recordLog but is limited to the given mountains: it adds no file-type row when
     * nothing matches, stores no traverses and opens no LogActivity. It returns only the rows
     * inserted now, reloaded with getLog so the summary can show mountain names.
     */
    private List<Log> updateLog(MountainCollectorDatabase mcDB, List<TrackPoint> trackPointList, String gpx, List<Mountain> mountainList){
        List<Mountain> roughMatchMountainList = getRoughMatchMountainList(trackPointList, mountainList);
        List<Log> logList = getAccurateMatchLogList(trackPointList, roughMatchMountainList);
        List<Log> insertedLogList = new ArrayList<>();

        long startTime = getTrackStartTime(trackPointList);
        int timeMin = getTrackTime(trackPointList);
        int distance = getTrackDistance(trackPointList);
        int highestElevation = getTrackHighestElevation(trackPointList);
        int lowestElevation = getTrackLowestElevation(trackPointList);

        if(logList.size() > 0) {
            for (Log log : logList) {
                long insertedLogId = mcDB.checkLog(log.getMountainId(), log.getDateTime(), log.getType());
                if (insertedLogId == 0) {
                    insertedLogId = mcDB.insertLog(log.getMountainId(), log.getDateTime(), log.getLatitude(), log.getLongitude(),
                            log.getType(), startTime, timeMin, distance, highestElevation, lowestElevation, gpx);
                    Log insertedLog = mcDB.getLog((int)insertedLogId);
                    insertedLogList.add(insertedLog);
                }
            }
        }

        return insertedLogList;
    }

    /**
     * Fetches the notice on a worker thread: it POSTs to url_notice through
     * RestUtil.httpGetBuffer, reads version and url from the JSON reply, and passes them to
     * checkNotice on the UI thread. A null reply or unparsable JSON shows nothing.
     */
    private void noticeManager(){
        final Activity activity = this;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(getResources().getString(R.string.url_notice));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }

                String buffer = RestUtil.httpGetBuffer(url, "POST");
                if(buffer == null){
                    return;
                }

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(buffer);
                    final int ver = jsonObject.getInt("version");
                    final String newsUrl = jsonObject.getString("url");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkNotice(ver, newsUrl);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Shows the notice page in a WebView when its version is above the stored one, or when none is
     * stored. OK stores nothing, so the notice returns on the next start; the neutral button
     * stores the version. With 3 stored, a new version of 3 shows nothing and a new version of 4
     * shows the notice.
     */
    private void checkNotice(final int new_notice_ver, String url){
        SharedPreferences pref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        final int notice_ver = pref.getInt("notice_version", 0);

        if(notice_ver < new_notice_ver || notice_ver == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.text_dialog_title_notice));
            WebView webView = new WebView(context);
            webView.loadUrl(url);
            builder.setView(webView);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setNeutralButton(getResources().getString(R.string.text_dialog_button_not_show), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putInt("notice_version", new_notice_ver);
                    editor.commit();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Takes the display name from the content resolver: hike.gpx splits into hike and gpx and is
     * recorded, while hike, hike.GPX or hike.txt only show a toast. A null cursor does nothing.
     */
    private void readGpxFile(Uri uri){
        final Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            String fileName = cursor.getString(nameIndex);
            String splitItems[] = fileName.split("\\.");
            String extend;
            if(SPLIT_FILE_COUNT < splitItems.length) {
                extend = splitItems[splitItems.length - 1];
                if (extend.equals(GPX_EXTEND)) {
                    record(uri);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.text_toast_not_gpx_file), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(this, getResources().getString(R.string.text_toast_not_gpx_file), Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
    }

    /**
     * Asks only for what is missing: one combined request when both permissions are missing,
     * otherwise a single request for the one that is missing. From API 33 the storage permission
     * is READ_MEDIA_IMAGES, and before that it is READ_EXTERNAL_STORAGE; the request code selects
     * the branch in onRequestPermissionsResult.
     */
    private void checkPermission(){
        if (Build.VERSION.SDK_INT >= 33) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // Permissionが未許可だった時のみ許可をリクエストするダイアログを表示
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_MULTI_PERMISSIONS);
            }
            else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permissionが未許可だった時のみ許可をリクエストするダイアログを表示
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }
            else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // Permissionが未許可だった時のみ許可をリクエストするダイアログを表示
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_STORAGE);
            }
        }
        else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permissionが未許可だった時のみ許可をリクエストするダイアログを表示
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_MULTI_PERMISSIONS);
            }
            else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permissionが未許可だった時のみ許可をリクエストするダイアログを表示
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }
            else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permissionが未許可だった時のみ許可をリクエストするダイアログを表示
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            }
        }
    }
}
