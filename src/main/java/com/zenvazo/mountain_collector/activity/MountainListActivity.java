/*
 * Shows a set of mountains as markers on a Google Map, with a list over the map that can be
 * toggled on and off. The three start overloads choose the set: a collection, a search query, or
 * the climbing history when neither extra is given. onCreate picks the view mode and initView
 * wires the toolbar, floating button, list, map and ad, then frames the camera. Each onResume runs
 * updateData, which reads the database on a worker thread and then fills the title, the list
 * adapter and the markers on the UI thread. markerMountainMap links each marker back to its
 * mountain so that marker taps can fill the overview panel.
 */
package com.zenvazo.mountain_collector.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenvazo.mountain_collector.MapTileManager;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.adapter.MountainListAdapter;
import com.zenvazo.mountain_collector.customview.MountainOverview;
import com.zenvazo.mountain_collector.customview.ZoomButton;
import com.zenvazo.mountain_collector.model.Collection;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;
import com.zenvazo.mountain_collector.util.Search;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MountainListActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, AdapterView.OnItemClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

    /**
     * Intent extra keys. History mode is detected by the absence of both the collection and query
     * extras, not by the value stored under EXTRA_HISTORY.
     */
    public static final String EXTRA_COLLECTION = "collection";
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_HISTORY = "history";

    /**
     * VIEW_MODE_SEARCH covers both query and history launches; updateData tells them apart by
     * whether the query extra is null.
     */
    private final int VIEW_MODE_COLLECTION = 0;
    private final int VIEW_MODE_SEARCH = 1;
    private int mViewMode;

    /**
     * Filled inside setMarker's map callbacks, read by onMarkerClick, and emptied by removeMarker
     * before each new set of markers is added.
     */
    private Map<Marker, Mountain> markerMountainMap;

    // タイルレイヤの優先順位
    private static final int MAP_LAYER_TILE = 1;
    private TileProvider mTileProvider;
    private TileOverlayOptions mTileOption;

    /**
     * Corners of the fixed box the camera frames in search and history mode, where there is no
     * collection to take bounds from.
     */
    private static final LatLng JAPAN_SOUTH_WEST = new LatLng(30.183156, 128.803306);
    private static final LatLng JAPAN_NORTH_EAST = new LatLng(46.134197, 146.249594);

    /**
     * Opens the screen in collection mode, with a scene transition from the calling activity.
     */
    public static void start(Activity activity, Collection collection) {
        Intent intent = new Intent(activity, MountainListActivity.class);
        intent.putExtra(EXTRA_COLLECTION, collection);
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * Opens the screen in search mode; a non-null query makes updateData search the database for
     * it.
     */
    public static void start(Activity activity, String query) {
        Intent intent = new Intent(activity, MountainListActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * Opens the screen in history mode; only the key's presence distinguishes this launch, since
     * no query or collection extra is set.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MountainListActivity.class);
        intent.putExtra(EXTRA_HISTORY, "");
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * The mode must be set before initView, because the worker thread started there reads
     * mViewMode. getCollection expects an extras bundle, and each start overload puts one in the
     * intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mountain_list);

        markerMountainMap = new HashMap<>();

        if (getCollection() == null) {
            mViewMode = VIEW_MODE_SEARCH;
        } else {
            mViewMode = VIEW_MODE_COLLECTION;
        }

        initView();
    }

    /**
     * Data is reloaded on every resume, so the title counts, list and markers always reflect the
     * current database, not the state at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FlurryLogger.logEvent(getClass().getSimpleName() + " " + "onResume");
        updateData(this);
        MountainOverview overView = findViewById(R.id.overview);
        overView.updateData();
    }

    /**
     * Each map-type item marks itself checked after switching the map; the home arrow closes the
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.map_normal) {
            onNormalClick();
            item.setChecked(true);
        } else if (item.getItemId() == R.id.map_satellite) {
            onSatelliteClick();
            item.setChecked(true);
        } else if (item.getItemId() == R.id.map_terrain) {
            onTerrainClick();
            item.setChecked(true);
        } else if (item.getItemId() == R.id.map_gsi) {
            onGsiClick();
            item.setChecked(true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns off the my-location layer, indoor maps and the map toolbar, the same settings that
     * initMap's own callback applies.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMyLocationEnabled(false);
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Returning true consumes the tap, which stops the Maps default of centring and opening the
     * info window. Both are therefore done here: the info window is shown directly and the camera
     * is animated to the mountain's coordinates.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        final Mountain mountain = markerMountainMap.get(marker);
        MountainOverview overView = findViewById(R.id.overview);
        overView.setMountain(mountain);
        marker.showInfoWindow();

        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mountain.getLatitude(), mountain.getLongitude())));
            }
        });
        return true;
    }

    /**
     * A tap on empty map hides the overview panel and resets the map padding to zero on all four
     * sides.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        MountainOverview overView = findViewById(R.id.overview);
        overView.hideWithAnimation();
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setPadding(0, 0, 0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            onFabClick(v);
        }
    }

    /**
     * The tapped row's mountain comes from the list's own adapter, so the position always matches
     * the list currently shown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        MountainListAdapter adapter = (MountainListAdapter) listView.getAdapter();
        Mountain mountain = (Mountain) adapter.getItem(position);

        FlurryLogger.logEvent(getClass().getSimpleName() + " " + "onClickItem" + " " + mountain.getName1());

        MountainActivity.start(this, mountain);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    /**
     * The list starts INVISIBLE, so the map shows first and the floating button reveals the list
     * later.
     */
    private void initView() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        final ListView listView = findViewById(R.id.list_mountain);
        listView.setVisibility(View.INVISIBLE);
        listView.setOnItemClickListener(this);

        initMap(this);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The camera is framed off the main thread. Collection mode needs a database read to learn
        // its mountains' bounds, while search and history use the fixed Japan box.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mViewMode == VIEW_MODE_COLLECTION) {
                    MountainCollectorDatabase database = ((MountainCollector) getApplication()).getMountainCollectorDatabase();
                    // The collection is read back from the database by the id carried in the
                    // intent, and its mountains are listed by that id.
                    final List<Mountain> mountainList = database.getMountainList(database.getCollection(getCollection().getId()).getId());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCamera(mountainList);
                        }
                    });
                } else {
                    setCamera();
                }
            }
        });
        thread.start();
    }

    /**
     * The context passed in is this activity, which the callback casts back to register it for
     * marker and map clicks. The zoom button receives the map, and the GSI attribution is synced
     * to the starting map type.
     */
    private void initMap(Context context) {
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        final Context fContext = context;
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(false);
                googleMap.setIndoorEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setOnMarkerClickListener((MountainListActivity)fContext);
                googleMap.setOnMapClickListener((MountainListActivity)fContext);
                ZoomButton zoomButton = (ZoomButton) findViewById(R.id.zoom_button);
                zoomButton.setGoogleMap(googleMap);
                setGsiSignVisibility(googleMap.getMapType());
            }
        });

        // The tile options and provider are built once here and reused each time the GSI layer is
        // chosen.
        mTileOption = new TileOverlayOptions();
        mTileProvider = setTileProvider();
    }

    /**
     * The database work runs on a new thread, and all view changes are posted back through
     * runOnUiThread. Each call starts another thread, so resumes and map-type switches can
     * overlap.
     */
    private void updateData(final Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase database = ((MountainCollector) getApplication()).getMountainCollectorDatabase();
                String title = null;
                String subTitle = null;

                Search search = new Search();
                List<Mountain> mountainList;
                if (mViewMode == VIEW_MODE_COLLECTION) {
                    final Collection collection = database.getCollection(getCollection().getId());
                    mountainList = database.getMountainList(collection.getId());

                    // Non-Japanese locales show the collection's English name; otherwise its
                    // Japanese name is used.
                    if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                        title = collection.getEnglish();
                    } else {
                        title = collection.getName();
                    }
                    // The subtitle is the reached-summit count over the total. For example, 12
                    // summited out of 100 gives "(12/100)".
                    subTitle = "(" + collection.getReachSummitCount() + "/" + collection.getMountainCount() + ")";
                } else {
                    // A null query means history mode, handled in the else branch below.
                    final String searchText = getSearchString();
                    if (searchText != null) {
                        title = searchText;
                        // The raw query is normalised by Search first, so the fixed-name checks
                        // below compare against the converted text, not what the user typed.
                        String convertedQuery = search.convertSearchString(title);
                        String[] splitQuery = search.overlapWordString(convertedQuery);

                        // 三百名山・二百名山・全ての指定は一覧をまとめて取得する
                        if (convertedQuery.equals("日本三百名山")
                                || convertedQuery.equals("三百名山")
                                || convertedQuery.equals("日本300名山")
                                || convertedQuery.equals("300名山")
                                || convertedQuery.equals("日本３００名山")
                                || convertedQuery.equals("３００名山")) {
                            // A query naming the three-hundred set merges the lists for ids 1, 2
                            // and 3 into one result.
                            mountainList = database.getMountainList(1);
                            mountainList.addAll(database.getMountainList(2));
                            mountainList.addAll(database.getMountainList(3));
                        } else if (convertedQuery.equals("日本二百名山")
                                || convertedQuery.equals("二百名山")
                                || convertedQuery.equals("日本200名山")
                                || convertedQuery.equals("200名山")
                                || convertedQuery.equals("日本２００名山")
                                || convertedQuery.equals("２００名山")) {
                            // A query naming the two-hundred set merges the lists for ids 1 and 2.
                            mountainList = database.getMountainList(1);
                            mountainList.addAll(database.getMountainList(2));
                        } else if (convertedQuery.equals("全て") || convertedQuery.equals("all")) {
                            mountainList = database.getMountainAll();
                        } else {
                            // Any other query is split into words by overlapWordString and matched
                            // through the array overload of getMountainList.
                            mountainList = database.getMountainList(splitQuery);
                        }

                        // Search results carry no collection summary, so the reached count is
                        // found here. For example, 3 results with 2 summited gives "(2/3)".
                        int count = 0;
                        for (Mountain tmpMountain : mountainList) {
                            if (tmpMountain.getReachSummitCount() > 0) {
                                count++;
                            }
                        }
                        subTitle = "(" + count + "/" + mountainList.size() + ")";
                    } else {
                        // History mode titles the screen from a string resource and builds its
                        // subtitle the same way from getHistoryList.
                        title = getResources().getString(R.string.title_activity_mountain_list_history);
                        mountainList = database.getHistoryList();
                        int count = 0;
                        for (Mountain tmpMountain : mountainList) {
                            if (tmpMountain.getReachSummitCount() > 0) {
                                count++;
                            }
                        }
                        subTitle = "(" + count + "/" + mountainList.size() + ")";
                    }
                }

                // Final copies are made so the UI runnable below can capture these values.
                final List<Mountain> fMountainList = mountainList;
                final String fTitle = title;
                final String fSubTitle = subTitle;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                        actionBar.setTitle(fTitle);
                        actionBar.setSubtitle(fSubTitle);

                        ListView listView = findViewById(R.id.list_mountain);
                        MountainListAdapter adapter = (MountainListAdapter) listView.getAdapter();

                        // The adapter is created on the first load only; later loads reuse it and
                        // just swap in the new list.
                        if (adapter == null) {
                            adapter = new MountainListAdapter(activity, fMountainList);
                            listView.setAdapter(adapter);
                        }

                        adapter.updateMountainList(fMountainList);
                        // Markers are rebuilt from the same list the adapter shows, so the map and
                        // the list stay in step.
                        setMarker(fMountainList);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returns null when the screen was opened with a query or for history.
     */
    private Collection getCollection() {
        Bundle bundle = getIntent().getExtras();
        return (Collection) bundle.get(EXTRA_COLLECTION);
    }

    /**
     * Returns null in history mode, which updateData uses to pick the history branch.
     */
    private String getSearchString() {
        return getIntent().getStringExtra(EXTRA_QUERY);
    }

    /**
     * Frames every mountain in the list with 100 px padding. The move waits for global layout
     * because newLatLngBounds with padding needs a measured map view. An empty list makes
     * LatLngBounds.Builder.build throw.
     */
    private void setCamera(final List<Mountain> mountainList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Mountain mountain : mountainList) {
                    LatLng latLng = new LatLng(mountain.getLatitude(), mountain.getLongitude());
                    builder.include(latLng);
                }
                final LatLngBounds bounds = builder.build();
                MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                fm.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    }
                });
            }
        };
        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    /**
     * Same deferred framing, but with the constant Japan corners instead of data-derived bounds.
     */
    private void setCamera() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final LatLngBounds bounds = new LatLngBounds(JAPAN_SOUTH_WEST, JAPAN_NORTH_EAST);
                MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                fm.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    }
                });
            }
        };
        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    /**
     * Old markers are removed right away, and the new ones are added once layout is done. The two
     * icon bitmaps are decoded once per call and shared by all markers.
     */
    private void setMarker(final List<Mountain> mountainList) {
        Runnable runnable = new Runnable() {
            @SuppressWarnings("SuspiciousNameCombination")
            @Override
            public void run() {
                Bitmap summitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_summit);
                Bitmap notSummitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_not_summit);
                final BitmapDescriptor summitMarker = BitmapDescriptorFactory.fromBitmap(summitBitmap);
                final BitmapDescriptor notSummitMarker = BitmapDescriptorFactory.fromBitmap(notSummitBitmap);
                for (final Mountain mountain : mountainList) {
                    final MarkerOptions option = new MarkerOptions();
                    option.position(new LatLng(mountain.getLatitude(), mountain.getLongitude()));
                    // The icon shows whether the mountain has been summited at least once.
                    if (mountain.getReachSummitCount() > 0) {
                        option.icon(summitMarker);
                    } else {
                        option.icon(notSummitMarker);
                    }

                    // Non-Japanese locales title the marker with the English name. Japanese
                    // locales use name1, with the info text appended after a space when present,
                    // e.g. name1 "A" and info "B" give "A B".
                    if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                        option.title(mountain.getEnglish());
                    } else {
                        String markerTitle = null;
                        if (mountain.getInfo() != null) {
                            markerTitle = mountain.getName1() + " " + mountain.getInfo();
                        } else {
                            markerTitle = mountain.getName1();
                        }

                        option.title(markerTitle);
                    }

                    // Each marker is added in its own map callback, and the marker is stored
                    // against its mountain so onMarkerClick can find the mountain later.
                    MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                    fm.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            Marker marker = googleMap.addMarker(option);
                            markerMountainMap.put(marker, mountain);
                        }
                    });
                }
            }
        };
        removeMarker();
        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    /**
     * Removes every recorded marker from the map, then empties the lookup so a stale marker cannot
     * resolve to a mountain.
     */
    private void removeMarker() {
        if (markerMountainMap == null) {
            return;
        }
        for (Map.Entry<Marker, Mountain> markerMountainEntry : markerMountainMap.entrySet()) {
            markerMountainEntry.getKey().remove();
        }
        markerMountainMap.clear();
    }

    private void onFabClick(View view) {
        FlurryLogger.logEvent(getClass().getSimpleName() + " " + "onClick" + " " + "Fab");
        displayToggle(view);
    }

    /**
     * Before Lollipop the list visibility is flipped without animation. After the toggle the
     * button icon shows the view that the next tap will switch to. Only VISIBLE and INVISIBLE are
     * handled, the two states this class sets.
     */
    private void displayToggle(View view) {
        if (CommonUtil.isRunningLollipopAndHigher()) {
            displayToggleWithReveal(view);
        } else {
            View targetView = findViewById(R.id.list_mountain);
            int visibility = targetView.getVisibility();
            switch (visibility) {
                case View.VISIBLE:
                    targetView.setVisibility(View.INVISIBLE);
                    FloatingActionButton fab = findViewById(R.id.fab);
                    fab.setImageResource(R.drawable.icon_toggle_list);
                    break;
                case View.INVISIBLE:
                    targetView.setVisibility(View.VISIBLE);
                    FloatingActionButton fab2 = findViewById(R.id.fab);
                    fab2.setImageResource(R.drawable.icon_toggle_map);
                    break;
            }
        }
    }

    /**
     * The reveal circle is centred on the tapped button. Its y is shifted up by the status bar and
     * toolbar heights to move it into the list's coordinates, which relies on the list sitting
     * just below them.
     */
    @SuppressLint("NewApi")
    private void displayToggleWithReveal(View view) {
        final View targetView = findViewById(R.id.list_mountain);
        int centerX = (view.getLeft() + view.getRight()) / 2;
        int centerY = (view.getTop() + view.getBottom()) / 2 - CommonUtil.getStatusBarHeight(this) - findViewById(R.id.toolbar).getHeight();
        // The radius is twice the list's larger side, so the circle surely covers the whole view.
        // For example, 1080 by 1600 gives 3200.
        float finalRadius = Math.max(targetView.getWidth(), targetView.getHeight()) * 2.0f;
        int visibility = targetView.getVisibility();
        switch (visibility) {
            case View.VISIBLE:
                // When hiding, the circle shrinks to zero and the list becomes INVISIBLE only when
                // the animation ends, since a hidden view would not show the animation.
                Animator animator = ViewAnimationUtils.createCircularReveal(targetView, centerX, centerY, finalRadius, 0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        targetView.setVisibility(View.INVISIBLE);
                    }
                });
                animator.setDuration(500);
                animator.start();
                FloatingActionButton fab = findViewById(R.id.fab);
                fab.setImageResource(R.drawable.icon_toggle_list);
                break;
            case View.INVISIBLE:
                // When showing, the list must be made VISIBLE before the circle grows from zero,
                // or nothing would appear.
                targetView.setVisibility(View.VISIBLE);
                ViewAnimationUtils.createCircularReveal(targetView, centerX, centerY, 0, finalRadius).setDuration(500).start();
                FloatingActionButton fab2 = findViewById(R.id.fab);
                fab2.setImageResource(R.drawable.icon_toggle_map);
                break;
        }
    }

    /**
     * clear() removes every marker and overlay, including a GSI tile layer, so updateData is
     * called to load the data again and redraw the markers on the new map type.
     */
    private void onNormalClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " " + "onClick" + " " + "MapNormal");
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(MountainListActivity.this);
            }
        });
    }

    /**
     * The satellite choice uses the hybrid type, which draws labels on top of the imagery. As with
     * the other map types, the map is cleared and the data is reloaded.
     */
    private void onSatelliteClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " " + "onClick" + " " + "MapSatellite");
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(MountainListActivity.this);
            }
        });
    }

    /**
     * Switches to terrain, clearing the map first and then redrawing the markers through
     * updateData.
     */
    private void onTerrainClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " " + "onClick" + " " + "MapTerrain");
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(MountainListActivity.this);
            }
        });
    }

    /**
     * Google base tiles are turned off with MAP_TYPE_NONE, so only the GSI tile overlay shows
     * under the markers. The overlay is added again after clear() because clear() removes it.
     */
    private void onGsiClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " " + "onClick" + " " + "MapGsi");
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.addTileOverlay(
                        mTileOption.tileProvider(mTileProvider).zIndex(MAP_LAYER_TILE));
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(MountainListActivity.this);
            }
        });
    }

    /**
     * The GSI attribution text is shown only while the map type is NONE, which only the GSI choice
     * sets.
     */
    private void setGsiSignVisibility(int mapType) {
        TextView gsiSign = (TextView) findViewById(R.id.text_gsi_sign);
        if (mapType == GoogleMap.MAP_TYPE_NONE) {
            gsiSign.setVisibility(View.VISIBLE);
        } else {
            gsiSign.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a provider for 256 by 256 pixel tiles, whose URLs come from MapTileManager for each
     * x, y and zoom. A new manager is created for every tile request, and a malformed URL is
     * rethrown as an AssertionError.
     */
    private TileProvider setTileProvider() {
        TileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                MapTileManager manager = new MapTileManager();
                String urlString = manager.getTilePath(x, y, z);
                try {
                    return new URL(urlString);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
        return tileProvider;
    }
}
