/*
 * Shows the user's position on a map with the mountains, trailheads and points of interest that
 * lie within 30 km, and records a GPS log for a mountain when the floating button is pressed
 * within 50 m of its summit. onCreate prepares the location client and a tile provider, and
 * onResume fetches the last known location, calls initMap and then registers periodic updates.
 * Each update goes through onLocationChanged, which moves the reach circle, redraws the direction
 * line and feeds the overview panels. Marker taps, map clicks and camera changes share the
 * selection fields and markerObjectMap, which links each map marker to its model object. Choosing
 * a map type from the menu clears the map and runs initMap again to rebuild the circle and
 * markers.
 */
package com.zenvazo.mountain_collector.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zenvazo.mountain_collector.MapTileManager;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.customview.CurrentLocationView;
import com.zenvazo.mountain_collector.customview.MountainOverview;
import com.zenvazo.mountain_collector.customview.PoiOverview;
import com.zenvazo.mountain_collector.customview.TrailheadOverview;
import com.zenvazo.mountain_collector.customview.ZoomButton;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.model.Poi;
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

/**
 * Registered with the map as its own marker-click, map-click and camera listener inside initMap;
 * onLocationChanged is reached through the fused location callback built in
 * setCurrentLocationListener, not through a listener registration of this object.
 */
public class CurrentLocationActivity extends AppCompatActivity implements View.OnClickListener, LocationListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener {

    public static final int AROUND_DISTANCE = 15;
    /**
     * A zero stroke width leaves the reach circle with a fill only and no visible outline.
     */
    private static final float STROKE_WIDTH = 0F;
    /**
     * Radius of 30 km, in meters, used to pick which mountains, trailheads and points of interest
     * get markers, and the starting bound of the nearest-mountain search, so a mountain farther
     * than this can never be auto-selected.
     */
    private static final float SEARCH_THRESHOLD_METER = 30000; // [m]
    /**
     * A mountain counts as reached when the current fix is within 50 m of it; the same value is
     * the radius of the shaded circle, so the circle shows where pressing the button can record a
     * log.
     */
    private static final double REACH_THRESHOLD_METER = 50; // [m]

    // コード
    private final int REQUEST_LOCATION = 20;
    /**
     * Two code sets share these values: point kinds (manned 1, unmanned 2, rest 3, hotel 4, rest
     * room 11, tent 12, water 13) are compared with getType, and states (open 1, period 2, closed
     * 3) with getState, in setMarker.
     */
    public static final int TYPE_ROUND = 1;
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_MANNED = 1;
    public static final int TYPE_PERIOD = 2;
    public static final int TYPE_UNMANNED = 2;
    public static final int TYPE_ESCAPE = 2;
    public static final int TYPE_REST = 3;
    public static final int TYPE_CLOSED = 3;
    public static final int TYPE_HOTEL = 4;
    public static final int TYPE_REST_ROOM = 11;
    public static final int TYPE_TENT = 12;
    public static final int TYPE_WATER = 13;

    /**
     * Layer order on the map: the tile overlay is added at z 1, the reach circle at 2 and the
     * direction line at MAP_LAYER_DIRECTION (3), so the line is drawn above the circle, which is
     * drawn above the tiles.
     */
    private static final int MAP_LAYER_TILE = 1;
    private static final int MAP_LAYER_RADAR = 2;
    private static final int MAP_LAYER_DIRECTION = 3;

    public static final Double LATITUDE_DISTANCE = 0.0090133729745762;
    public static final Double LONGITDE_DISTANCE = 0.010966404715491394;

    /**
     * Zoom at or above which trailhead and point-of-interest markers are shown; static, so it is
     * shared by every instance of this activity.
     */
    private static float mZoomLevel = 9;
    /**
     * 1 when the last camera zoom was at least mZoomLevel, otherwise 0; setIconVisibility reads it
     * to show or hide the non-mountain markers.
     */
    private static int mZoomFlg = 0;

    /**
     * Holds the callback registered with the fused client; onPause removes and nulls it so each
     * onResume registers a fresh one and updates stop while the activity is paused.
     */
    private LocationCallback locationCallback;
    /**
     * Set true in initView and cleared after the first map-ready run of initMap, so the zoom to
     * the user and the automatic selection of the nearest mountain happen once per activity
     * creation, not on every later initMap.
     */
    private boolean firstflg = false;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Latest fix; null until the last known location or the first update arrives, and initMap does
     * nothing while it is null.
     */
    private Location currentLocation;
    /**
     * Selected targets. onLocationChanged draws a line to each one that is set; a trailhead tap
     * clears poi, a point tap clears trailhead, a mountain tap clears both, and a map click clears
     * all three.
     */
    private Mountain currentMountain;
    private Trailhead trailhead;
    private Poi poi;
    /**
     * The one line drawn by setPolyLine. Because each call removes the previous line, when several
     * targets are set the later call in onLocationChanged wins: the point line replaces the
     * trailhead line, which replaces the mountain line.
     */
    private Polyline currentPolyLine;
    /**
     * Created by setCircle and re-centred on every fix in onLocationChanged; stays null until
     * initMap has run once.
     */
    private Circle thresholdCircle;
    /**
     * Links every marker added by setMarker to its Mountain, Trailhead or Poi. Tap handling, the
     * nearest-mountain search, the reach check and the zoom-based visibility all read it;
     * setMarker empties and rebuilds it.
     */
    private Map<Marker, Object> markerObjectMap;

    /**
     * Reused each time the Gsi layer is chosen; the tile provider is set on this same options
     * object before every overlay add.
     */
    private TileOverlayOptions mTileOption;       //国土地理院用
    private TileProvider mTileProvider;       //国土地理院用

    /**
     * Creates the state later methods depend on: the marker map before any marker is added, and
     * the fused client before onResume registers updates and onPause removes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_location);

        markerObjectMap = new HashMap<>();

        mTileOption = new TileOverlayOptions();
        mTileProvider = setTileProvider();

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");

        checkGpsService();
        initGoogleApiClient(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }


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

    @Override
    public void onLocationChanged(Location location) {
        // Without a cached location at start, the map is initialised at the first fix.
        boolean firstFix = currentLocation == null;
        currentLocation = location;
        if (firstFix) initMap(this);

        // Captured as a final value so the asynchronous map callback sees this fix even if a newer
        // one arrives first.
        final LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());


        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Removing first means no line is left behind when no target is selected.
                removePolyLine();

                // The circle exists only after initMap has drawn it; until then this step is
                // skipped.
                if (thresholdCircle != null) {
                    thresholdCircle.setCenter(currentLatLng);
                }
                if (currentMountain != null) {
                    setPolyLine(
                            map,
                            currentLatLng,
                            new LatLng(currentMountain.getLatitude(), currentMountain.getLongitude())
                    );
                }
                if (trailhead != null) {
                    setPolyLine(
                            map,
                            currentLatLng,
                            new LatLng(trailhead.getLatitude(), trailhead.getLongitude())
                    );
                }
                if (poi != null) {
                    setPolyLine(
                            map,
                            currentLatLng,
                            new LatLng(poi.getLatitude(), poi.getLongitude())
                    );
                }
            }
        });

        ((MountainOverview) findViewById(R.id.overview_mountain)).setLocation(location);
        ((TrailheadOverview) findViewById(R.id.overview_trail)).setLocation(location);
        ((PoiOverview) findViewById(R.id.overview_poi)).setLocation(location);
        ((CurrentLocationView) findViewById(R.id.current_location)).setLocation(location);
        // All zeros are passed; setMapPadding adds the heights of the panels that are showing,
        // which can change once they receive the new location.
        setMapPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        Object object = markerObjectMap.get(marker);
        final TrailheadOverview trailheadOverview = (TrailheadOverview) findViewById(R.id.overview_trail);
        final MountainOverview mountainOverview = (MountainOverview) findViewById(R.id.overview_mountain);
        final PoiOverview poiOverview = (PoiOverview) findViewById(R.id.overview_poi);
        final LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        // Trailhead tap. The camera is fitted to the marker and the user with 200 px of padding
        // once the map is ready.
        if (object instanceof Trailhead) {
            trailhead = (Trailhead) object;
            marker.showInfoWindow();

            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    setPolyLine(
                            map,
                            currentLatLng,
                            new LatLng(trailhead.getLatitude(), trailhead.getLongitude())
                    );
                    setMapPadding(0, 0, 0, 0);

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(marker.getPosition());
                    builder.include(currentLatLng);
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
                }
            });
            // Only the trailhead panel stays visible; clearing poi stops onLocationChanged from
            // drawing a line to a previously chosen point.
            mountainOverview.hide();
            poiOverview.hide();
            trailheadOverview.setTrailhead(trailhead);
            poi = null;

            return true;
        }
        // Point tap, handled the same way as a trailhead tap but with the point panel and clearing
        // trailhead.
        if (object instanceof Poi) {
            poi = (Poi) object;
            marker.showInfoWindow();

            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    setPolyLine(
                            map,
                            currentLatLng,
                            new LatLng(poi.getLatitude(), poi.getLongitude())
                    );
                    setMapPadding(0, 0, 0, 0);

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(marker.getPosition());
                    builder.include(currentLatLng);
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
                }
            });
            mountainOverview.hide();
            trailheadOverview.hide();
            poiOverview.setPoi(poi);
            trailhead = null;

            return true;
        }
        // A mountain tap clears the other two selections so later updates draw only the mountain
        // line.
        if (object instanceof Mountain) {
            trailhead = null;
            poi = null;
        }

        // Trailhead and point taps have returned above, so the value here is a Mountain or null.
        currentMountain = (Mountain) markerObjectMap.get(marker);
        if (currentMountain == null)
            return false;
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                setPolyLine(
                        map,
                        currentLatLng,
                        new LatLng(currentMountain.getLatitude(), currentMountain.getLongitude())
                );
                setMapPadding(0, 0, 0, 0);

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(marker.getPosition());
                builder.include(currentLatLng);
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
            }
        });

        Mountain mountain = (Mountain) markerObjectMap.get(marker);
        if (mountain == null)
            return false;

        // The mountain panel is filled before setLocation so it can show distance data against the
        // current fix.
        trailheadOverview.hide();
        poiOverview.hide();
        mountainOverview.setMountain(mountain);
        marker.showInfoWindow();

        if (currentLocation != null) {
            mountainOverview.setLocation(currentLocation);
        }

        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        currentMountain = null;
        poi = null;
        trailhead = null;
        removePolyLine();

        MountainOverview mountainOverview = (MountainOverview) findViewById(R.id.overview_mountain);
        TrailheadOverview trailheadOverview = (TrailheadOverview) findViewById(R.id.overview_trail);
        PoiOverview poiOverview = (PoiOverview) findViewById(R.id.overview_poi);
        mountainOverview.hideWithAnimation();
        trailheadOverview.hideWithAnimation();
        poiOverview.hideWithAnimation();
        setMapPadding(0, 0, 0, 0);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraPosition.zoom >= mZoomLevel) {
            mZoomFlg = 1;
        } else {
            mZoomFlg = 0;
        }

        setIconVisibility();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            onFabClick();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    /**
     * Sets up the toolbar and button, asks for fine location if not granted, and arms firstflg for
     * the first initMap run.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        checkPermission();
        firstflg = true;

    }

    /**
     * Needs fine or coarse permission. Updates are registered even when there is no cached last
     * location, and the first fix then initialises the map. The listener is tied to this
     * activity's lifecycle.
     */
    @SuppressLint("MissingPermission")
    private void initGoogleApiClient(final Context context) {
        // Continues when either fine or coarse location is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationProviderClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // The last known location may be null, for instance right after a device restart;
                // then the map waits for the first update instead.
                if (task.isSuccessful() && task.getResult() != null) {
                    currentLocation = task.getResult();
                    initMap(context);
                }
                // Called on both success and failure, so updates are always requested once this
                // fetch completes.
                setCurrentLocationListener();
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void initMap(final Context context) {
        if (currentLocation == null)
            return;
        final LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());


        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Shows the map's own position dot; the location-button and map toolbar are turned
                // off so only this activity's controls move the camera.
                map.setMyLocationEnabled(true);
                map.setIndoorEnabled(false);

                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setMapToolbarEnabled(false);
                uiSettings.setMyLocationButtonEnabled(false);

                setCircle(context, map);

                // Each list is filtered against the position at this call; the markers stay as
                // they are until initMap or a log change loads them again.
                List<Mountain> mountainList = getVicinityMountainList(currentLatLng);
                List<Trailhead> trailheadList = getVicinityTrailheadList(currentLatLng);
                List<Poi> poiList = getVicinityPoiList(currentLatLng);
                setMarker(map, mountainList, trailheadList, poiList);

                map.setOnMarkerClickListener((CurrentLocationActivity) context);
                map.setOnMapClickListener((CurrentLocationActivity) context);
                map.setOnCameraChangeListener((CurrentLocationActivity) context);
                ((ZoomButton) findViewById(R.id.zoom_button)).setGoogleMap(map);
                // Keeps the attribution text in step with the map type after a rebuild.
                setGsiSignVisibility(map.getMapType());


                //現在地周辺の山頂表示
                if (firstflg == true) {
                    // Zoom 18 is set first; the onMarkerClick call that follows animates the
                    // camera out to fit the user and the nearest mountain.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18));

                    Marker marker = searchNearestMountainMarker(currentLocation);
                    onMarkerClick(marker);

                    firstflg = false;
                }
            }
        });
    }

    private Marker searchNearestMountainMarker(Location location) {
        // Returns the mountain marker nearest to the location, or null when none is strictly
        // closer than 30 km. For mountains at 12 km and 4 km the 4 km marker is returned. Because
        // the comparison is strict, on equal distances the first one met in the HashMap's
        // iteration order is kept, and that order is not fixed.
        float shortestDistance = SEARCH_THRESHOLD_METER;
        Marker marker = null;

        for (Map.Entry<Marker, Object> entry : markerObjectMap.entrySet()) {
            if (entry.getValue() instanceof Mountain) {
                Mountain mountain = (Mountain) entry.getValue();
                float distance = CommonUtil.getDistance(
                        location.getLatitude(), location.getLongitude(),
                        mountain.getLatitude(), mountain.getLongitude()
                );
                if (distance < shortestDistance) {
                    shortestDistance = distance;
                    marker = entry.getKey();
                }
            }
        }
        return marker;
    }

    @SuppressLint("MissingPermission")
    private void setCurrentLocationListener() {
        LocationRequest request = new LocationRequest.Builder(1000)
                .setIntervalMillis(1000)
                .setMinUpdateDistanceMeters(16)
                .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                .build();

        if (getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName())
                == PackageManager.PERMISSION_GRANTED) {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Only the most recent location of a batch is passed on; earlier ones in the
                    // same result are ignored.
                    onLocationChanged(locationResult.getLastLocation());
                }
            };
            // Delivered on the main looper so the callback can update views and the map directly.
            fusedLocationProviderClient.requestLocationUpdates(
                    request, locationCallback, Looper.getMainLooper()
            );
        }
    }

    private void setCircle(Context context, GoogleMap map) {
        // Removes the previous circle before adding, so a rebuild leaves one circle of 50 m
        // centred on currentLocation.
        removeCircle();
        thresholdCircle = map.addCircle(
                new CircleOptions()
                        .center(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                        .strokeColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .radius(REACH_THRESHOLD_METER)
                        .strokeWidth(STROKE_WIDTH)
                        .fillColor(ContextCompat.getColor(context, R.color.colorAccentTransparent_80))
                        .zIndex(2F)
        );
    }

    private void removeCircle() {
        // The reference is kept; setCircle replaces it with the new circle right after.
        if (thresholdCircle == null)
            return;
        thresholdCircle.remove();
    }

    private List<Mountain> getVicinityMountainList(LatLng currentLatLng) {
        // Loads every mountain from the application's database on each call and keeps those at
        // most 30 km away; the bound is inclusive, so a mountain at exactly 30000 m gets a marker.
        MountainCollectorDatabase mountainCollectorDatabase = ((MountainCollector) this.getApplication()).getMountainCollectorDatabase();
        List<Mountain> mountainList = mountainCollectorDatabase.getMountainList();
        List<Mountain> vicinityList = new ArrayList<>();
        for (Mountain mountain : mountainList) {
            float distance = CommonUtil.getDistance(
                    currentLatLng.latitude, currentLatLng.longitude,
                    mountain.getLatitude(), mountain.getLongitude()
            );
            if (distance <= SEARCH_THRESHOLD_METER) {
                vicinityList.add(mountain);
            }
        }

        return vicinityList;
    }

    private List<Trailhead> getVicinityTrailheadList(LatLng currentLatLng) {
        // Same filter as getVicinityMountainList, applied to trailheads.
        MountainCollectorDatabase mountainCollectorDatabase = ((MountainCollector) this.getApplication()).getMountainCollectorDatabase();
        List<Trailhead> trailheadList = mountainCollectorDatabase.getTrailheadList();
        List<Trailhead> vicinityList = new ArrayList<>();
        for (Trailhead trailhead : trailheadList) {
            float distance = CommonUtil.getDistance(
                    currentLatLng.latitude, currentLatLng.longitude,
                    trailhead.getLatitude(), trailhead.getLongitude()
            );
            if (distance <= SEARCH_THRESHOLD_METER) {
                vicinityList.add(trailhead);
            }
        }

        return vicinityList;
    }

    private List<Poi> getVicinityPoiList(LatLng currentLatLng) {
        // Same filter as getVicinityMountainList, applied to points of interest.
        MountainCollectorDatabase mountainCollectorDatabase = ((MountainCollector) this.getApplication()).getMountainCollectorDatabase();
        List<Poi> poiList = mountainCollectorDatabase.getPoiList();
        List<Poi> vicinityList = new ArrayList<>();
        for (Poi poi : poiList) {
            float distance = CommonUtil.getDistance(
                    currentLatLng.latitude, currentLatLng.longitude,
                    poi.getLatitude(), poi.getLongitude()
            );
            if (distance <= SEARCH_THRESHOLD_METER) {
                vicinityList.add(poi);
            }
        }

        return vicinityList;
    }

    private void setMarker(GoogleMap map, List<Mountain> mountainList, List<Trailhead> trailheadList, List<Poi> poiList) {
        // Replaces all markers. Mountains get the summit icon when reached at least once and the
        // other icon otherwise; point icons follow type and state, where hotel, rest room, tent
        // and water ignore state. New markers start visible, and setIconVisibility applies the
        // zoom rule only on the next camera change.
        removeMarker();

        Bitmap summitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_summit);
        Bitmap notSummitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_not_summit);
        Bitmap trailheadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.entrance_icon_76px);
        // Kept across POIs: an unmatched type/state reuses the previous icon
        Bitmap poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hut1_icon_76px);

        BitmapDescriptor summit = BitmapDescriptorFactory.fromBitmap(summitBitmap);
        BitmapDescriptor notSummit = BitmapDescriptorFactory.fromBitmap(notSummitBitmap);

        for (Mountain mountain : mountainList) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(mountain.getLatitude(), mountain.getLongitude()));
            if (mountain.getReachSummitCount() > 0) {
                options.icon(summit);
            } else {
                options.icon(notSummit);
            }
            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                options.title(mountain.getEnglish());
            } else {
                options.title(mountain.getName1());
            }
            // The marker returned by the map becomes the key, which is how a tap is traced back to
            // its model object.
            markerObjectMap.put(map.addMarker(options), mountain);
        }
        for (Trailhead trailheadPoint : trailheadList) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(trailheadPoint.getLatitude(), trailheadPoint.getLongitude()));
            options.icon(BitmapDescriptorFactory.fromBitmap(trailheadBitmap));
            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                options.title(trailheadPoint.getEnglish());
            } else {
                options.title(trailheadPoint.getName1());
            }
            markerObjectMap.put(map.addMarker(options), trailheadPoint);
        }
        for (Poi poi : poiList) {
            // For example type 2 with state 2 selects the second refuge-hut icon, and type 1 with
            // state 3 the third hut icon.
            if (poi.getType() == TYPE_MANNED) {
                if (poi.getState() == TYPE_OPEN) {
                    poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hut1_icon_76px);
                } else if (poi.getState() == TYPE_PERIOD) {
                    poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hut2_icon_76px);
                } else if (poi.getState() == TYPE_CLOSED) {
                    poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hut3_icon_76px);
                }
            } else if (poi.getType() == TYPE_UNMANNED) {
                if (poi.getState() == TYPE_OPEN) {
                    poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.refuge_hut1_icon_76px);
                } else if (poi.getState() == TYPE_PERIOD) {
                    poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.refuge_hut2_icon_76px);
                }
            } else if (poi.getType() == TYPE_REST) {
                if (poi.getState() == TYPE_OPEN) {
                    poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rest_area1_icon_76px);
                } else if (poi.getState() == TYPE_PERIOD) {
                    poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rest_area2_icon_76px);
                }
            } else if (poi.getType() == TYPE_HOTEL) {
                poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hotel_icon_76px);
            } else if (poi.getType() == TYPE_REST_ROOM) {
                poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toilet_icon_76px);
            } else if (poi.getType() == TYPE_TENT) {
                poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tent_icon_76px);
            } else if (poi.getType() == TYPE_WATER) {
                poiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_place_icon_76px);
            }

            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(poi.getLatitude(), poi.getLongitude()));
            options.icon(BitmapDescriptorFactory.fromBitmap(poiBitmap));
            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                options.title(poi.getEnglish());
            } else {
                options.title(poi.getName());
            }
            markerObjectMap.put(map.addMarker(options), poi);
        }
    }

    private void removeMarker() {
        // Removes each marker from the map and empties the map of links so a stale marker cannot
        // resolve to an object.
        if (markerObjectMap == null)
            return;

        for (Map.Entry<Marker, Object> entry : markerObjectMap.entrySet()) {
            Marker marker = entry.getKey();
            marker.remove();
        }

        markerObjectMap.clear();
    }

    private void setPolyLine(GoogleMap map, LatLng currentLatLng, LatLng targetLatLng) {
        // Draws a straight two-point line from the user to the target at the direction layer,
        // replacing any previous line.
        removePolyLine();
        PolylineOptions options = new PolylineOptions();
        options.add(currentLatLng);
        options.add(targetLatLng);
        options.color(ContextCompat.getColor(this, R.color.colorAccentTransparent_20));
        options.zIndex(MAP_LAYER_DIRECTION);
        currentPolyLine = map.addPolyline(options);
    }

    private void removePolyLine() {
        // The reference is kept after removal; the next setPolyLine replaces it.
        if (currentPolyLine == null)
            return;
        currentPolyLine.remove();
    }

    private void onFabClick() {
        // Without a fix there is nothing to measure, so a toast is shown and nothing is recorded.
        if (currentLocation == null) {
            Context context = this;
            CharSequence message = getResources().getText(R.string.text_dialog_position_not_get);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }

        LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        MountainCollector mountainCollector = (MountainCollector) getApplication();
        MountainCollectorDatabase mountainCollectorDatabase = mountainCollector.getMountainCollectorDatabase();
        // Stays at -1 unless an insert happens; any value at or below zero leads to the
        // not-reached message below.
        long logId = -1;

        // Only mountain markers are checked; trailhead and point entries are skipped.
        for (Map.Entry<Marker, Object> entry : markerObjectMap.entrySet()) {
            if ((entry.getValue() instanceof Trailhead) || (entry.getValue() instanceof Poi)) {
				continue;
			}
            Mountain mountain = (Mountain) entry.getValue();
            double distance = CommonUtil.getDistance(
                    latLng.latitude, latLng.longitude,
                    mountain.getLatitude(), mountain.getLongitude()
            );

            // Every mountain within 50 m is recorded in one press, and logId keeps the id of the
            // last one inserted.
            if (distance <= REACH_THRESHOLD_METER) {
                // 記録日時
                Calendar calendar = Calendar.getInstance();
                // Seconds are set to zero, but Calendar.set keeps the millisecond field, so it is
                // subtracted next. For 10:15:42.378 the set gives 10:15:00.378 and the subtraction
                // gives 10:15:00.000, so presses within the same minute share one logDate.
                calendar.set(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        0);
                long logDate = calendar.getTimeInMillis() - calendar.get(Calendar.MILLISECOND);

                MountainCollector collector = (MountainCollector) getApplication();
                MountainCollectorDatabase database = collector.getMountainCollectorDatabase();

                // 既に記録されていたらINSERTしない
                if (database.checkLog(mountain.getId(), logDate, Log.Type.gps.ordinal()) == 0) {
                    logId = mountainCollectorDatabase.insertLog(
                            mountain.getId(),
                            logDate,
                            mountain.getLatitude(),
                            mountain.getLongitude(),
                            Log.Type.gps.ordinal()
                    );

                    // Reloads the markers from the database after the insert so they are rebuilt
                    // with the current data.
                    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                            List<Mountain> mountainList = getVicinityMountainList(latLng);
                            List<Trailhead> trailheadList = getVicinityTrailheadList(latLng);
                            List<Poi> poiList = getVicinityPoiList(latLng);
                            setMarker(map, mountainList, trailheadList, poiList);
                        }
                    });
                } else {
                    // On an existing record the method returns at once with a toast, skipping the
                    // remaining mountains and the snackbar.
                    Context context = this;
                    CharSequence message = getResources().getText(R.string.text_dialog_recorded_already);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }



        // Shows a snackbar naming the recorded mountain, with an undo action.
        if (logId > 0) {
            final Log log = mountainCollectorDatabase.getLog((int) logId);
            FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Fab " + log.getMountainName());

            String message;
            // Word order of the message follows the language: the text precedes the English name,
            // and the Japanese name precedes the text.
            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                message = getResources().getString(R.string.text_snackbar_log_registration) + log.getMountainEnglish();
            } else {
                message = log.getMountainName() + getResources().getString(R.string.text_snackbar_log_registration);
            }
            Snackbar snackbar = Snackbar.make(findViewById(R.id.root), message, Snackbar.LENGTH_LONG);
            // Undo deletes the logged entry by its id and reloads the markers; only the last
            // inserted log is covered when one press recorded several.
            snackbar.setAction(getResources().getString(R.string.text_snackbar_undo), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryLogger.logEvent(getClass().getSimpleName() + " onClickSnackbar Cancel " + log.getMountainName());
                    MountainCollector mountainCollector = (MountainCollector) getApplication();
                    MountainCollectorDatabase mountainCollectorDatabase = mountainCollector.getMountainCollectorDatabase();
                    mountainCollectorDatabase.deleteLog(log.getId());


                    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                            List<Mountain> mountainList = getVicinityMountainList(latLng);
                            List<Trailhead> trailheadList = getVicinityTrailheadList(latLng);
                            List<Poi> poiList = getVicinityPoiList(latLng);
                            setMarker(map, mountainList, trailheadList, poiList);
                        }
                    });
                }
            });
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorSubWindow));
            snackbar.show();

        } else {
            FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Fab NotMountain");

            String message;
            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                // Builds the not-reached message with the 50 m threshold, placing the distance
                // after or before the text according to the language.
                message = getResources().getString(R.string.text_snackbar_not_reach) + (" " + Integer.toString((int) REACH_THRESHOLD_METER) + "m");
            } else {
                message = Integer.toString((int) REACH_THRESHOLD_METER) + getResources().getString(R.string.text_snackbar_not_reach);
            }
            Snackbar snackbar = Snackbar.make(findViewById(R.id.root), message, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorSubWindow));
            snackbar.show();
        }
    }

    private void onNormalClick() {
        // Clearing the map removes the markers, circle, line and any tile overlay; initMap then
        // draws the circle and markers again, and does nothing while there is no fix.
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapNormal");
        final Context context = this;
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.clear();
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                setGsiSignVisibility(map.getMapType());
                initMap(context);
            }
        });
    }

    private void onSatelliteClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapSatellite");
        final Context context = this;
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.clear();
                // The satellite option uses the hybrid type, which lays roads and labels over the
                // imagery.
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                setGsiSignVisibility(map.getMapType());
                initMap(context);
            }
        });
    }

    private void onTerrainClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapTerrain");
        final Context context = this;
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.clear();
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                setGsiSignVisibility(map.getMapType());
                initMap(context);
            }
        });
    }

    private void onGsiClick() {
        // Adds the custom tile overlay at z 1 and sets the base type to none, so only these tiles
        // appear beneath the markers and the attribution text becomes visible.
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapGsi");
        final Context context = this;
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.clear();
                map.addTileOverlay(mTileOption.tileProvider(mTileProvider).zIndex(1));
                map.setMapType(GoogleMap.MAP_TYPE_NONE);
                setGsiSignVisibility(map.getMapType());
                initMap(context);
            }
        });
    }

    private void setGsiSignVisibility(int mapType) {
        // The text is shown only for MAP_TYPE_NONE, which only the Gsi option sets; INVISIBLE
        // keeps its layout space when hidden.
        TextView textView = (TextView) findViewById(R.id.text_gsi_sign);
        if (mapType == GoogleMap.MAP_TYPE_NONE) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    private TileProvider setTileProvider() {
        // Serves 256 by 256 tiles whose URL comes from MapTileManager for each x, y and zoom; a
        // path that is not a valid URL throws AssertionError instead of returning null.
        TileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                MapTileManager tiles = new MapTileManager();
                String s = tiles.getTilePath(x, y, z);
                URL url = null;
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
                return url;
            }
        };
        return tileProvider;
    }

    private void setMapPadding(final int left, int top, final int right, int bottom) {
        // Adds the heights of the mountain panel parts that are showing to the top and the
        // current-location view to the bottom, so camera fits and map controls avoid the covered
        // areas. Top and bottom are copied into final values because the callback needs them after
        // they were changed.
        MountainOverview mountainOverview = (MountainOverview) findViewById(R.id.overview_mountain);
        CurrentLocationView currentLocationView = (CurrentLocationView) findViewById(R.id.current_location);

        if (mountainOverview.isOverviewShowing()) {
            top += mountainOverview.getOverviewHeight();
        }
        if (mountainOverview.isRelativeValueShowing()) {
            top += mountainOverview.getRelativeValueHeight();
        }
        if (currentLocationView.isShowing()) {
            bottom += currentLocationView.getHeight();
        }

        final int topPadding = top;
        final int bottomPadding = bottom;

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.setPadding(left, topPadding, right, bottomPadding);
            }
        });
    }

    private void checkGpsService() {
        // Checks only the GPS provider, so the dialog appears even when another location provider
        // is on. The dialog cannot be dismissed by tapping outside; it offers to open the location
        // settings or to cancel.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }

        FlurryLogger.logEvent(getClass().getSimpleName() + " GPS OFF");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getText(R.string.text_dialog_gps_alert))
                .setCancelable(false)
                .setPositiveButton(
                        getResources().getText(R.string.text_dialog_button_gps_setting),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog GPS setting");
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }
                );
        alertDialog.setNegativeButton(
                getResources().getText(R.string.text_dialog_button_negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FlurryLogger.logEvent(getClass().getSimpleName() + " onClickDialog GPS cancel");
                        dialog.cancel();
                    }
                }
        );
        alertDialog.create().show();
    }

    private void checkPermission() {
        //パーミッションの確認
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //許可をもらっていない場合の処理
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    private void setIconVisibility() {
        // Mountain markers are never touched; every other marker is shown when mZoomFlg is 1 and
        // hidden otherwise.
        for (Marker marker : markerObjectMap.keySet()) {
            if (!(markerObjectMap.get(marker) instanceof Mountain)) {
                if (mZoomFlg == 1) {
                    marker.setVisible(true);
                } else {
                    marker.setVisible(false);
                }
            }
        }
    }
}
