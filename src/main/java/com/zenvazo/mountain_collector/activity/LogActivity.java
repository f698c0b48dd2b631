/*
 * Shows one climbing log on a Google map. The toolbar text comes from the log passed in the
 * launching intent. A background thread loads the related mountains, their trailheads and any GPX
 * track points, and then the UI thread places markers, the route polyline and the camera. Marker
 * taps look up the tapped object in markerObjectMap to fill an overview panel, map taps hide the
 * panels, and camera changes show trailhead markers only at zoom 9 or closer through the static
 * mZoomFlg. Each map-type menu choice clears the map and reruns updateData, and every map access
 * waits on getMapAsync.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.zenvazo.mountain_collector.GpxFileManager;
import com.zenvazo.mountain_collector.MapTileManager;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.customview.MountainOverview;
import com.zenvazo.mountain_collector.customview.PoiOverview;
import com.zenvazo.mountain_collector.customview.TrailheadOverview;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.model.TrackPoint;
import com.zenvazo.mountain_collector.model.Trailhead;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own marker, map-click and camera listener; initMap registers it inside a map-ready
 * callback, so these callbacks fire only once the map exists.
 */
public class LogActivity extends AppCompatActivity implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraChangeListener {
    /**
     * Intent key for the Log; the memo and album screens are started with the same key.
     */
    public static final String EXTRA_LOG = "log";

    /**
     * z-index values: the GSI tile overlay at 1 sits below the route polyline at 2, so the track
     * stays drawn over the tiles.
     */
    private final static int MAP_LAYER_TILE = 1;
    private final static int MAP_LAYER_ROUTE = 2;
    /**
     * Corners of the box that the first camera move fits, before any log data has loaded.
     */
    private final static LatLng JAPAN_SOUTH_WEST = new LatLng(30.183156, 128.803306);
    private final static LatLng JAPAN_NORTH_EAST = new LatLng(46.134197, 146.249594);
    /**
     * Static, so it is shared by every LogActivity instance: 1 when the last camera zoom was at
     * least mZoomLevel, else 0.
     */
    private static int mZoomFlg = 0;
    /**
     * Zoom threshold; e.g. a camera at zoom 10.5 sets mZoomFlg to 1 and trailhead markers show,
     * while at 8 they hide.
     */
    private static float mZoomLevel = 9.0f;

    /**
     * Links each placed marker to the Mountain or Trailhead it stands for; setMarker fills it,
     * removeMarker clears it, and taps and zoom visibility read it.
     */
    private Map<Marker, Object> markerObjectMap;
    /**
     * Built in initMap and only attached to the map when the GSI layer is chosen.
     */
    private TileOverlayOptions mTileOption;
    private TileProvider mTileProvider;

    /**
     * Starts this screen with the log as the EXTRA_LOG extra; getLog needs that extra, because
     * without extras getExtras() returns null.
     */
    public static void start(Context context, Log log) {
        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra(EXTRA_LOG, log);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        // Created before initView and updateData, since setMarker and the marker callbacks read
        // it.
        markerObjectMap = new HashMap<>();
        // initView sets the toolbar and map synchronously; updateData then loads the log's data
        // off the UI thread.
        initView();
        updateData(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_log, menu);
        return true;
    }

    /**
     * Map-type items are marked checked by hand, and the default handling still runs and its
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.album) {
            onAlbumClick();
        } else if (item.getItemId() == R.id.memo) {
            onMemoClick();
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
     * Returning true consumes the tap, so the map skips its default centring and info window; both
     * are done here instead.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        final Double latitude, longitude;
        // A marker that is missing from the map, or mapped to another type, falls to the last
        // branch, which pans to latitude 0, longitude 0.
        Object markerObject = markerObjectMap.get(marker);
        MountainOverview mountainOverview = (MountainOverview) findViewById(R.id.overview_mountain);
        TrailheadOverview trailheadOverview = (TrailheadOverview) findViewById(R.id.overview_trail);
        PoiOverview poiOverview = (PoiOverview) findViewById(R.id.overview_poi);

        // マーカーの種類に応じてオーバービューを表示
        if (markerObject instanceof Mountain) {
            trailheadOverview.hide();
            Mountain mountain = (Mountain) markerObjectMap.get(marker);
            latitude = mountain.getLatitude();
            longitude = mountain.getLongitude();
            mountainOverview.setMountain(mountain);

        } else if (markerObject instanceof Trailhead) {
            mountainOverview.hide();
            Trailhead trailhead = (Trailhead) markerObjectMap.get(marker);
            latitude = trailhead.getLatitude();
            longitude = trailhead.getLongitude();
            trailheadOverview.setTrailhead(trailhead);

        } else {
            latitude = 0.0;
            longitude = 0.0;
        }

        // Opened by hand because returning true suppresses the default info window.
        marker.showInfoWindow();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            }
        });
        return true;

    }

    /**
     * Closes all three overviews and sets the map padding back to zero, so the whole map area is
     * usable again.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        MountainOverview mountainOverview = (MountainOverview) findViewById(R.id.overview_mountain);
        TrailheadOverview trailheadOverview = (TrailheadOverview) findViewById(R.id.overview_trail);
        PoiOverview poiOverview = (PoiOverview) findViewById(R.id.overview_poi);

        mountainOverview.hideWithAnimation();
        trailheadOverview.hideWithAnimation();
        poiOverview.hideWithAnimation();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setPadding(0, 0, 0, 0);
            }
        });
    }

    /**
     * Runs on every camera move; e.g. zooming from 8.5 to 9.0 flips mZoomFlg to 1, and
     * setIconVisibility then reveals every trailhead marker.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraPosition.zoom >= mZoomLevel) {
            mZoomFlg = 1;
        } else {
            mZoomFlg = 0;
        }
        setIconVisibility();
    }

    /**
     * Sets the toolbar text from the log type and shows or hides the figures panel; markers, route
     * and the real camera target arrive later through updateData.
     */
    private void initView() {
        Log log = getLog();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ログタイトルの設定
        if (log.getType() == Log.Type.gps.ordinal() || log.getType() == Log.Type.manual.ordinal()) {
            // Locales whose language is not Japanese get the English mountain name.
            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                getSupportActionBar().setTitle(log.getMountainEnglish());
            } else {
                getSupportActionBar().setTitle(log.getMountainName());
            }
        }

        // ログ日時の設定
        if (log.getType() != Log.Type.file.ordinal()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(log.getDateTime());
            if (log.getType() == Log.Type.gpx.ordinal()) {
                // Overrides the time set just above, since a gpx log is dated by its start time.
                calendar.setTimeInMillis(log.getStartTime());
                getSupportActionBar().setSubtitle(DateFormat.format(getResources().getString(R.string.date_time_format), calendar) + " ～");
            } else if (log.getType() == Log.Type.gps.ordinal()) {
                getSupportActionBar().setSubtitle(DateFormat.format(getResources().getString(R.string.date_time_format), calendar));
            } else {
                if (log.getDateTime() == 0) {
                    getSupportActionBar().setSubtitle(getResources().getString(R.string.unit_unknown));
                } else {
                    getSupportActionBar().setSubtitle(DateFormat.format(getResources().getString(R.string.date_format), calendar));
                }
            }
        }

        // マップの設定
        initMap(this);
        setCamera();

        FrameLayout gpxData = (FrameLayout) findViewById(R.id.gpx_data);
        // Only gpx and file logs carry track figures; setMapPadding uses the same type test to add
        // this panel's height as bottom padding.
        if (log.getType() == Log.Type.gpx.ordinal() || log.getType() == Log.Type.file.ordinal()) {
            // gpxログの場合以下のデータを表示
            gpxData.setVisibility(View.VISIBLE);
        } else {
            gpxData.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the figures panel from the log's stored totals and draws the route from the GPX file
     * named in the log; it is called from the map-ready callback in updateData.
     */
    private void initGpxView(Log log) {
        MountainCollector mountainCollector = (MountainCollector) getApplication();
        GpxFileManager gpxFileManager = mountainCollector.getGpxFileManager();
        // Reads the track again here on the UI thread, apart from the list that updateData loaded
        // in the background.
        List<TrackPoint> trackPointList = gpxFileManager.getTrackPointList(log.getGpxName());

        // Gpxログデータの設定
        TextView textDistance = (TextView) findViewById(R.id.text_distance);
        // If the distance is an integer, 12345 becomes 123 after the first division and 12.3 after
        // the second, i.e. one decimal with the rest dropped.
        textDistance.setText(Float.toString(log.getDistance() / 100 / 10.0f));
        TextView textTime = (TextView) findViewById(R.id.text_time);
        // Times under 60 show as the bare number; otherwise hours and remainder, e.g. 135 shows as
        // 2, the hour unit, then 15.
        if (log.getTime() / 60 == 0) {
            textTime.setText(Integer.toString(log.getTime()));
        } else {
            textTime.setText(Integer.toString(log.getTime() / 60) + getResources().getString(R.string.unit_hour) + Integer.toString(log.getTime() % 60));
        }
        TextView textHighestElevation = (TextView) findViewById(R.id.text_highest_elevation);
        textHighestElevation.setText(Integer.toString(log.getHighestElevation()));
        TextView textLowestElevation = (TextView) findViewById(R.id.text_lowest_elevation);
        textLowestElevation.setText(Integer.toString(log.getLowestElevation()));
        setRoute(this, trackPointList);
    }

    /**
     * The cast of context to LogActivity means callers must pass this activity.
     */
    private void initMap(final Context context) {
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(false);
                googleMap.setIndoorEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setOnMarkerClickListener((LogActivity) context);
                googleMap.setOnMapClickListener((LogActivity) context);
                googleMap.setOnCameraChangeListener((LogActivity) context);
                setGsiSignVisibility(googleMap.getMapType());
            }
        });
        // Prepared here so onGsiClick can attach the tile layer without building the provider
        // again.
        mTileOption = new TileOverlayOptions();
        mTileProvider = setTileProvider();
    }

    /**
     * Reads the database and the GPX file on a new thread, then moves to the UI thread and waits
     * for the map before drawing. Each map-type change calls this again, so every change starts a
     * fresh thread and a full redraw.
     */
    private void updateData(final Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MountainCollector mainActivity = (MountainCollector) getApplication();
                MountainCollectorDatabase db = mainActivity.getMountainCollectorDatabase();
                GpxFileManager gpxFileManager = mainActivity.getGpxFileManager();
                final Log log = getLog();
                // The list depends on the log type; file logs get an empty list, so they get no
                // mountain or trailhead markers.
                final List<Mountain> mountainList = getMountainList(log);
                // 登山口情報
                List<Trailhead> trailheadList = new ArrayList<>();
                for (Mountain mountain : mountainList) {
                    // 山毎の登山口情報
                    trailheadList.addAll(db.getTrailheadList(mountain));
                }
                final List<TrackPoint> trackPointList = gpxFileManager.getTrackPointList(log.getGpxName());
                // Mountains are added before trailheads, and setMarker walks this list in that
                // order.
                final List<Object> objectList = new ArrayList<>();
                objectList.addAll(mountainList);
                objectList.addAll(trailheadList);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                        // The fragment can be gone if the activity was torn down while the thread
                        // ran; then nothing is drawn.
                        if (mapFragment == null) {
                            return;
                        }
                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(final GoogleMap googleMap) {
                                if (log.getType() != Log.Type.file.ordinal()) {
                                    setMarker(googleMap, objectList);
                                }
                                // Selects a mountain marker as if it were tapped, which opens its
                                // overview and starts a pan that the camera call below then
                                // replaces.
                                Marker mountainMarker = searchMountainMarker();
                                if (mountainMarker != null) {
                                    onMarkerClick(mountainMarker);
                                }

                                // gpx and file logs frame the whole track and fill the figures
                                // panel; gps and manual logs zoom to their single mountain, so
                                // get(0) needs that list to hold one.
                                if (log.getType() == Log.Type.gpx.ordinal() || log.getType() == Log.Type.file.ordinal()) {
                                    setCamera(trackPointList);
                                    initGpxView(log);
                                } else {
                                    setCamera(mountainList.get(0));
                                }
                            }
                        });
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Only non-mountain markers change; mountain markers stay visible at every zoom.
     */
    private void setIconVisibility() {
        Set<Marker> keys = markerObjectMap.keySet();
        Object object;
        for (Marker marker : keys) {
            object = markerObjectMap.get(marker);
            if (!(object instanceof Mountain)) {
                if (mZoomFlg == 1) {
                    marker.setVisible(true);
                } else {
                    marker.setVisible(false);
                }
            }
        }
    }

    /**
     * Builds the polyline from the track points in order, then waits for layout of the root view
     * through CommonUtil.onGlobalLayout before adding it to the map.
     */
    private void setRoute(final Activity activity, final List<TrackPoint> trackPointList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PolylineOptions routeOption = new PolylineOptions();
                for (TrackPoint trackPoint : trackPointList) {
                    routeOption.add(new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude()));
                }
                // ルートの表示設定
                routeOption.color(ContextCompat.getColor(activity, R.color.colorAccent));
                // Width 8 in the accent colour; z-index 2 keeps the route above the GSI tiles.
                routeOption.width(8);
                routeOption.zIndex(MAP_LAYER_ROUTE);

                MapFragment mapFragment = (MapFragment) getFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.addPolyline(routeOption);
                    }
                });
            }
        };
        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    /**
     * newLatLngBounds with only a padding needs the map view to have its size, so this waits for
     * layout of the root view first; the 10-pixel padding keeps the box off the edges.
     */
    private void setCamera() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final LatLngBounds latLngBounds = new LatLngBounds(JAPAN_SOUTH_WEST, JAPAN_NORTH_EAST);
                MapFragment mapFragment = (MapFragment) getFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
                    }
                });
            }
        };
        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    /**
     * Padding is set first, adding the overview height when that panel is open, so the mountain is
     * centred in the uncovered area at zoom 6.
     */
    private void setCamera(final Mountain mountain) {
        final LatLng latLng = new LatLng(mountain.getLatitude(), mountain.getLongitude());
        setMapPadding(0, 0, 0, 0);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6.0f));
            }
        });
    }

    /**
     * Fits every track point with a 100-pixel margin inside the padded area. With an empty list
     * the builder has no points, and build() then throws IllegalStateException.
     */
    private void setCamera(List<TrackPoint> trackPointList) {
        final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

        for (TrackPoint trackPoint : trackPointList) {
            latLngBoundsBuilder.include(new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude()));
        }
        final LatLngBounds latLngBounds = latLngBoundsBuilder.build();
        setMapPadding(0, 0, 0, 0);

        // トラック全体が収まるようにカメラを移動
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
            }
        });
    }

    /**
     * Removes the old markers and then adds one marker per object in list order; an object of
     * neither type ends the loop and skips everything after it.
     */
    private void setMarker(GoogleMap googleMap, List<Object> objectList) {
        BitmapDescriptor bitmapDescriptor;
        removeMarker();
        for (Object object : objectList) {
            MarkerOptions markerOptions = new MarkerOptions();
            if (object instanceof Mountain) {
                Mountain mountain = (Mountain) object;
                markerOptions.position(new LatLng(mountain.getLatitude(), mountain.getLongitude()));

                // Summitのチェックがついてるかどうか
                if (mountain.getReachSummitCount() > 0) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_summit));
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_not_summit));
                }
                markerOptions.icon(bitmapDescriptor);

                // 言語設定により山の名前表示変更
                if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                    markerOptions.title(mountain.getEnglish());
                } else {
                    String mountainName;
                    mountainName = mountain.getName1();
                    // In Japanese the title is the first name plus the info text, joined by a
                    // space, when info is not null.
                    if (mountain.getInfo() != null) {
                        mountainName = mountainName + " " + mountain.getInfo();
                    }
                    markerOptions.title(mountainName);
                }
                Marker marker = googleMap.addMarker(markerOptions);
                markerObjectMap.put(marker, mountain);
            } else if (object instanceof Trailhead) {
                Trailhead trailhead = (Trailhead) object;
                markerOptions.position(new LatLng(trailhead.getLatitude(), trailhead.getLongitude()));
                // 登山口のアイコン
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.entrance_icon_76px));
                markerOptions.icon(bitmapDescriptor);

                if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                    markerOptions.title(trailhead.getEnglish());
                } else {
                    markerOptions.title(trailhead.getName1());
                }

                // ズームの大きさで判定
                markerOptions.visible(false);
                Marker marker = googleMap.addMarker(markerOptions);
                markerObjectMap.put(marker, trailhead);
            } else {
                break;
            }
        }
    }

    /**
     * Takes each tracked marker off the map and empties the lookup, so old markers no longer
     * resolve on a tap.
     */
    private void removeMarker() {
        if (markerObjectMap == null) {
            return;
        }
        for (Map.Entry<Marker, Object> entry : markerObjectMap.entrySet()) {
            entry.getKey().remove();
        }
        markerObjectMap.clear();
    }

    /**
     * Walks the HashMap, whose order is unspecified, and stops at the first Mountain. With no
     * mountain it returns the last marker visited, and null only when the map is empty.
     */
    private Marker searchMountainMarker() {
        Marker mountainMarker = null;
        for (Map.Entry<Marker, Object> entry : markerObjectMap.entrySet()) {
            mountainMarker = entry.getKey();
            if (markerObjectMap.get(mountainMarker) instanceof Mountain) {
                break;
            }
        }
        return mountainMarker;
    }

    /**
     * Reads the Log from the launching intent's extras on every call.
     */
    private Log getLog() {
        Intent intent = getIntent();
        return (Log) intent.getExtras().get(EXTRA_LOG);
    }

    /**
     * gps and manual logs hold one mountain id; a gpx log gathers the mountain of every log
     * imported from the same GPX file name; file logs return an empty list.
     */
    private List<Mountain> getMountainList(Log log) {
        MountainCollector mountainCollector = (MountainCollector) getApplication();
        MountainCollectorDatabase db = mountainCollector.getMountainCollectorDatabase();
        List<Mountain> mountainList = new ArrayList<>();
        if (log.getType() == Log.Type.gps.ordinal() ||
                log.getType() == Log.Type.manual.ordinal()) {
            // GpsやManualの場合mountainIdと登山データは1対1の関係
            mountainList.add(db.getMountain(log.getMountainId()));
        } else if (log.getType() == Log.Type.gpx.ordinal()) {
            // 同じGpxファイルからインポートした複数の登山データ
            for (Log sameGpsLog : db.getSameGpxLogList(log.getGpxName())) {
                mountainList.add(db.getMountain(sameGpsLog.getMountainId()));
            }
        }
        return mountainList;
    }

    /**
     * Values given are added to the area covered by the open mountain overview and, for gpx and
     * file logs, the figures panel. Example: an overview 300 px high makes the top padding 300.
     */
    private void setMapPadding(int left, int top, int right, int bottom) {
        MountainOverview overviewMountain = (MountainOverview) findViewById(R.id.overview_mountain);
        Log log = getLog();
        // オーバービューの幅及び高さを追加
        if (overviewMountain.isOverviewShowing()) {
            top = top + overviewMountain.getOverviewHeight();
        }

        // Gpxレイアウトが表示されている場合その高さを追加
        if (log.getType() == Log.Type.gpx.ordinal() || log.getType() == Log.Type.file.ordinal()) {
            FrameLayout gpxLayout = (FrameLayout) findViewById(R.id.gpx_data);
            // gpx and file logs both show the panel, so both add its height here.
            bottom = bottom + gpxLayout.getHeight();
        }
        // The parameters are reassigned above, so these final copies are what the anonymous
        // callback can capture.
        final int padding_left, padding_top, padding_right, padding_bottom;
        padding_left = left;
        padding_top = top;
        padding_right = right;
        padding_bottom = bottom;
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setPadding(padding_left, padding_top, padding_right, padding_bottom);
            }
        });
    }

    /**
     * Each map-type handler clears markers, polylines and overlays, switches the base map, updates
     * the attribution label and reloads through updateData to redraw them.
     */
    private void onNormalClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapNormal");
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(LogActivity.this);
            }
        });
    }

    private void onSatelliteClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapSatellite");
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                // HYBRID shows satellite imagery together with labels.
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(LogActivity.this);
            }
        });
    }

    private void onTerrainClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapTerrain");
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(LogActivity.this);
            }
        });
    }

    private void onGsiClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapGsi");
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                // The tile layer is added and the base map set to NONE, so only the GSI tiles show
                // beneath the markers and route. mTileOption is reused, so each call sets the same
                // provider and z-index on it again.
                googleMap.addTileOverlay(mTileOption.tileProvider(mTileProvider).zIndex(MAP_LAYER_TILE));
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                setGsiSignVisibility(googleMap.getMapType());
                updateData(LogActivity.this);
            }
        });
    }

    /**
     * The attribution text shows only for MAP_TYPE_NONE, which onGsiClick uses for the tile layer;
     * INVISIBLE keeps its space in the layout.
     */
    private void setGsiSignVisibility(int mapType) {
        TextView mTextGsiSign = (TextView) findViewById(R.id.text_gsi_sign);
        // 国土地理院の場合出典表示を行う
        if (mapType == GoogleMap.MAP_TYPE_NONE) {
            mTextGsiSign.setVisibility(View.VISIBLE);
        } else {
            mTextGsiSign.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tiles are 256 by 256, and their URLs come from MapTileManager for each x, y and zoom.
     * getTileUrl runs for each tile and creates a new manager every time, and a malformed path
     * throws AssertionError instead of returning null.
     */
    private TileProvider setTileProvider() {
        return new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                MapTileManager mapTileManager = new MapTileManager();
                String tilePath = mapTileManager.getTilePath(x, y, z);
                URL url = null;
                try {
                    url = new URL(tilePath);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
                return url;
            }
        };
    }

    /**
     * Passes the same Log on to the memo screen under EXTRA_LOG.
     */
    private void onMemoClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Log Memo Start");
        Log log = getLog();
        Intent intent = new Intent(this, LogMemoActivity.class);
        intent.putExtra(EXTRA_LOG, log);
        startActivity(intent);
    }

    /**
     * Passes the same Log on to the album screen under EXTRA_LOG.
     */
    private void onAlbumClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Log Album Start");
        Log log = getLog();
        Intent intent = new Intent(this, LogAlbumActivity.class);
        intent.putExtra(EXTRA_LOG, log);
        startActivity(intent);
    }
}
