/*
 * Shows one mountain's surroundings on a Google map: the mountain, its trailheads and the points
 * of interest inside a box around them, each as a marker that opens a matching overview panel when
 * tapped. start puts the Mountain in the Intent, and onCreate reads it back, sets up the toolbar
 * and map listeners, and builds modelList from the database. Each onResume and each map-type
 * change then fits the camera and re-adds markers from that list through updateData.
 * markerObjectMap ties each marker to its model for taps and zoom changes, and map work runs
 * inside getMapAsync callbacks once the map is ready.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.zenvazo.mountain_collector.MapTileManager;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.customview.MountainOverview;
import com.zenvazo.mountain_collector.customview.PoiOverview;
import com.zenvazo.mountain_collector.customview.TrailheadOverview;
import com.zenvazo.mountain_collector.customview.ZoomButton;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.model.Poi;
import com.zenvazo.mountain_collector.model.Trailhead;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own listener for marker taps, map taps and camera moves; initMap registers it on the
 * map by casting the Context it is given back to this class.
 */
public class AreaInformationActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener {
    public static final String EXTRA_AREAINFO = "areainfo";

    /**
     * Values compared with Poi.getType in setMarker to pick a hut, refuge or rest area icon;
     * TYPE_HOTEL needs no state.
     */
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_PERIOD = 2;
    public static final int TYPE_REST = 3;
    public static final int TYPE_HOTEL = 4;

    /**
     * Values compared with Poi.getState, not getType, so they can share the numbers 1 to 3 with
     * the type group above.
     */
    public static final int TYPE_MANNED = 1;
    public static final int TYPE_UNMANNED = 2;
    public static final int TYPE_CLOSED = 3;

    /**
     * Further Poi.getType values for single-icon points that ignore the state.
     */
    public static final int TYPE_REST_ROOM = 11;
    public static final int TYPE_TENT = 12;
    public static final int TYPE_WATER = 13;

    /**
     * Step sizes for the search box in initialData: the mountain gets ten steps on each side and
     * each trailhead two.
     */
    public static final Double LATITUDE_DISTANCE = 0.009013372974576200;
    public static final Double LONGITDE_DISTANCE = 0.010966404715491394;
    /**
     * Box edges filled by initialData and passed to the POI query; they start at zero until then.
     */
    public double maxlatitude = 0;
    public double minlatitude = 0;
    public double maxlongitude = 0;
    public double minlongitude = 0;


    private static final int MAP_LAYER_TILE = 1;
    /**
     * Static, so the flag and threshold are shared by every instance: 1 when the camera zoom is at
     * least mZoomLevel, else 0, and setIconVisibility and setMarker read it to show or hide
     * non-mountain markers.
     */
    private static int mZoomFlg = 0;
    private static float mZoomLevel = 9;
    /**
     * Built once in initMap and reused each time the tile layer is chosen in onGsiClick.
     */
    private TileOverlayOptions mTileOption;
    private TileProvider mTileProvider;
    /**
     * Maps each marker on screen to the Mountain, Trailhead or Poi it shows; filled only inside
     * map callbacks and emptied by removeMarker.
     */
    private Map<Marker, Object> markerObjectMap;
    /**
     * Trailheads first, then POIs, then the mountain last, as built by initialData.
     */
    private List<Object> modelList;
    private Mountain mountain;
    /**
     * Set true at the end of initView so setCamera fits the bounds only the first time; later
     * resumes and map-type changes keep the user's camera.
     */
    private boolean firstflg = false;

    /**
     * Starts this screen with a scene transition, storing the mountain under EXTRA_AREAINFO for
     * getMountain to read back.
     */
    public static void start(Activity activity, Mountain mountain) {
        Intent intent = new Intent(activity, AreaInformationActivity.class);
        intent.putExtra(EXTRA_AREAINFO, mountain);
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_information);
        // The mountain has to be read before initView, which puts its names in the toolbar, and
        // before initialData, which centres the search box on it.
        mountain = getMountain();
        markerObjectMap = new HashMap<>();

        initView();
        initialData(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");
        // Runs after onCreate on the first show, so modelList is already built; on later resumes
        // it redraws the markers from the same list without querying again.
        updateData(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each map-type item applies its change asynchronously and then checks itself; the home
        // item only closes the screen.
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
    public void onClick(View view) {
    }

    /**
     * Applies the same three settings that initMap applies in its own callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMyLocationEnabled(false);
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Looks up the model behind the tapped marker and shows the overview panel for its type
        // while hiding the other two.
        Object object = markerObjectMap.get(marker);
        final MountainOverview overview = (MountainOverview) findViewById(R.id.overview_mountain);
        final TrailheadOverview trailHeadOverview = (TrailheadOverview) findViewById(R.id.overview_trail);
        final PoiOverview poiOverview = (PoiOverview) findViewById(R.id.overview_poi);

        Double latitude = 0.0;
        Double longitude = 0.0;
        if (object instanceof Mountain) {
            trailHeadOverview.hide();
            poiOverview.hide();
            Mountain mountain = (Mountain) markerObjectMap.get(marker);
            latitude = mountain.getLatitude();
            longitude = mountain.getLongitude();
            overview.setMountain(mountain);
        } else if (object instanceof Trailhead) {
            overview.hide();
            poiOverview.hide();
            Trailhead trailhead = (Trailhead) markerObjectMap.get(marker);
            latitude = trailhead.getLatitude();
            longitude = trailhead.getLongitude();
            trailHeadOverview.setTrailhead(trailhead);
        } else if (object instanceof Poi) {
            overview.hide();
            trailHeadOverview.hide();
            Poi poi = (Poi) markerObjectMap.get(marker);
            latitude = poi.getLatitude();
            longitude = poi.getLongitude();
            poiOverview.setPoi(poi);
        }
        // Returning true below consumes the tap, which stops the map from showing the info window
        // and moving the camera on its own, so both happen here instead.
        marker.showInfoWindow();

        // Copied into final locals so the callback below can capture them.
        final Double finalLatitude = latitude;
        final Double finalLongitude = longitude;

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mGoogleMap) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(finalLatitude, finalLongitude)));
            }
        });
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map hides all three panels and clears any map padding.
        final MountainOverview overview = (MountainOverview) findViewById(R.id.overview_mountain);
        final TrailheadOverview trailHeadOverview = (TrailheadOverview) findViewById(R.id.overview_trail);
        final PoiOverview poiOverview = (PoiOverview) findViewById(R.id.overview_poi);
        overview.hideWithAnimation();
        trailHeadOverview.hideWithAnimation();
        poiOverview.hideWithAnimation();
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mGoogleMap) {
                mGoogleMap.setPadding(0, 0, 0, 0);
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Example: with mZoomLevel 9, a camera at zoom 8.5 sets the flag to 0 and hides trailhead
        // and POI markers, while zoom 9 or more shows them again.
        if (cameraPosition.zoom >= mZoomLevel) {
            mZoomFlg = 1;
        } else {
            mZoomFlg = 0;
        }
        setIconVisibility();
    }

    private void initView() {
        // Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Picks the English name with the Japanese name in brackets, or in the Japanese locale the
        // Japanese name with its reading.
        if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
            getSupportActionBar().setTitle(mountain.getEnglish());
            getSupportActionBar().setSubtitle("(" + mountain.getName1() + ")");
        } else {
            getSupportActionBar().setTitle(mountain.getName1());
            getSupportActionBar().setSubtitle("(" + mountain.getRuby1() + ")");
        }

        initMap(this);
        firstflg = true;
    }

    /**
     * The map callback wires the listeners and zoom button once the map exists, while the tile
     * provider is made at once so onGsiClick can use it later.
     */
    private void initMap(final Context context) {
        // Google Map
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(false);
                googleMap.setIndoorEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                // The Context is always this activity, since initView passes this.
                googleMap.setOnMarkerClickListener((AreaInformationActivity)context);
                googleMap.setOnMapClickListener((AreaInformationActivity)context);
                googleMap.setOnCameraChangeListener((AreaInformationActivity)context);

                // Set ZoomButton
                ZoomButton zoomButton = (ZoomButton) findViewById(R.id.zoom_button);
                zoomButton.setGoogleMap(googleMap);

                // Set Gsi Sign Visibility
                setGsiSignVisibility(googleMap.getMapType());

                MapFragment fragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));

            }
        });

        // MapLayer
        mTileOption = new TileOverlayOptions();
        mTileProvider = setTileProvider();
    }

    private void initialData(Activity activity) {
        if(modelList != null){
            modelList.clear();
        }

        // A new list replaces the old one, so data is read fresh each time this runs.
        modelList = new ArrayList<>();

        MountainCollectorDatabase db = ((MountainCollector) getApplication()).getMountainCollectorDatabase();
        List<Trailhead> list = db.getTrailheadList(mountain);

        // The box starts as the mountain's point widened by ten steps each way. Example: for a
        // mountain at latitude 36.0, minlatitude becomes about 35.90987 and maxlatitude about
        // 36.09013.
        maxlatitude = mountain.getLatitude();
        minlatitude = mountain.getLatitude();
        maxlongitude = mountain.getLongitude();
        minlongitude = mountain.getLongitude();


        minlatitude = minlatitude - LATITUDE_DISTANCE*10;
        maxlatitude = maxlatitude + LATITUDE_DISTANCE*10;
        minlongitude = minlongitude - LONGITDE_DISTANCE*10;
        maxlongitude = maxlongitude + LONGITDE_DISTANCE*10;

        // Each trailhead widens the box only where it plus two steps lies outside it. Example: a
        // trailhead at latitude 36.1 gives 36.1 plus about 0.01803, near 36.11803, which beats
        // 36.09013 and becomes the new maxlatitude.
        for (Trailhead t : list) {
            modelList.add(t);
            if (maxlatitude < t.getLatitude() + LATITUDE_DISTANCE*2) {
                maxlatitude = t.getLatitude() + LATITUDE_DISTANCE*2;
            }
            if (minlatitude > t.getLatitude() - LATITUDE_DISTANCE*2) {
                minlatitude = t.getLatitude() - LATITUDE_DISTANCE*2;
            }
            if (maxlongitude < t.getLongitude() + LONGITDE_DISTANCE*2) {
                maxlongitude = t.getLongitude() + LONGITDE_DISTANCE*2;
            }
            if (minlongitude > t.getLongitude() - LONGITDE_DISTANCE*2) {
                minlongitude = t.getLongitude() - LONGITDE_DISTANCE*2;
            }
        }

        // POIs are queried only after every trailhead has widened the box, so points near an
        // outlying trailhead are included too.
        List<Poi> plist = db.getPoiList(minlatitude, maxlatitude, minlongitude, maxlongitude);
        for(Poi p : plist){
            modelList.add(p);
        }
        // The mountain always goes in, so modelList has at least one entry and setCamera's
        // single-entry case means no trailheads or POIs were found.
        modelList.add(mountain);
    }

    /**
     * Used from onResume and from the four map-type handlers, which first clear the map; both
     * steps read the same modelList.
     */
    private void updateData(Activity activity) {
        setCamera(modelList);
        setMarker(modelList);
    }

    /**
     * Mountain markers are never touched and stay visible; the rest follow the zoom flag set by
     * onCameraChange.
     */
    private void setIconVisibility(){
        for (Marker marker : markerObjectMap.keySet()) {
            Object object = markerObjectMap.get(marker);
            if (!(object instanceof Mountain)) {
                if(mZoomFlg == 1){
                    marker.setVisible(true);
                }else{
                    marker.setVisible(false);
                }
            }
        }
    }

    private Mountain getMountain() {
        Bundle extras = getIntent().getExtras();
        // Reads back the Mountain that start stored under EXTRA_AREAINFO.
        return (Mountain) extras.get(EXTRA_AREAINFO);
    }

    /**
     * The work runs as a Runnable handed to CommonUtil.onGlobalLayout with the root view, since
     * fitting bounds with padding needs the map view to have its size.
     */
    private void setCamera(final List<Object> modelList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (modelList.size() == 0) {
                    return;
                }

                // A lone entry is the mountain, so the camera centres on it at zoom 10 on every
                // call, whatever firstflg holds.
                if (modelList.size() == 1) {
                    final LatLng latlng = new LatLng(mountain.getLatitude(), mountain.getLongitude());
                    ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 10));
                        }
                    });
                } else {
                    // Otherwise the bounds grow to cover every model, and the camera fits them
                    // with 100 pixels of padding only while firstflg is still true.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Object m : modelList) {
                        if (m instanceof Mountain) {
                            Mountain mo = (Mountain) m;
                            builder.include(new LatLng(mo.getLatitude(), mo.getLongitude()));
                        } else if (m instanceof Trailhead) {
                            Trailhead trailhead = (Trailhead) m;
                            builder.include(new LatLng(trailhead.getLatitude(), trailhead.getLongitude()));
                        } else if (m instanceof Poi) {
                            Poi poi = (Poi) m;
                            builder.include(new LatLng(poi.getLatitude(), poi.getLongitude()));
                        }
                    }
                    final LatLngBounds bounds = builder.build();
                    ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            if(firstflg){
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds ,100));
                                firstflg = false;
                            }
                        }
                    });
                }
            }
        };
        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * One MarkerOptions per model, each added in its own map callback; the callback stores the
     * marker and model in markerObjectMap.
     */
    private void setMarker(List<Object> modelList) {
        // The old markers go before the new ones are asked for, so a map that delivers at once
        // keeps the new ones.
        removeMarker();
        for (Object model : modelList) {
            final MarkerOptions options = new MarkerOptions();
            if (model instanceof Mountain) {
                Mountain mountain = (Mountain) model;
                options.position(new LatLng(mountain.getLatitude(), mountain.getLongitude()));

                Bitmap bitmap;
                // A mountain with at least one summit gets the summit icon, otherwise the
                // not-summit icon.
                if (mountain.getReachSummitCount() > 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_summit);
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_not_summit);
                }
                options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                    options.title(mountain.getEnglish());
                } else {
                    String title = mountain.getName1();
                    // In the Japanese locale the title adds the mountain's info text after a space
                    // when it is not null.
                    if (mountain.getInfo() != null) {
                        title = title + " " + mountain.getInfo();
                    }
                    options.title(title);
                }
            } else if (model instanceof Trailhead) {
                Trailhead trailhead = (Trailhead) model;
                options.position(new LatLng(trailhead.getLatitude(), trailhead.getLongitude()));

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.entrance_icon_76px);
                options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                    options.title(trailhead.getEnglish());
                } else {
                    options.title(trailhead.getName1());
                }
            } else if (model instanceof Poi) {
                Poi poi = (Poi) model;
                options.position(new LatLng(poi.getLatitude(), poi.getLongitude()));

                // The first hut icon is the default and stays for any type and state pair the
                // checks below do not match, for example TYPE_OPEN with TYPE_MANNED.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hut1_icon_76px);

                if (poi.getType() == TYPE_OPEN) {
                    if (poi.getState() == TYPE_UNMANNED) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hut2_icon_76px);
                    } else if (poi.getState() == TYPE_CLOSED) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hut3_icon_76px);
                    }
                } else if (poi.getType() == TYPE_PERIOD) {
                    if (poi.getState() == TYPE_MANNED) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.refuge_hut1_icon_76px);
                    } else if (poi.getState() == TYPE_UNMANNED) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.refuge_hut2_icon_76px);
                    }
                } else if (poi.getType() == TYPE_REST) {
                    if (poi.getState() == TYPE_MANNED) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rest_area1_icon_76px);
                    } else if (poi.getState() == TYPE_UNMANNED) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rest_area2_icon_76px);
                    }
                } else if (poi.getType() == TYPE_HOTEL) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hotel_icon_76px);
                } else if (poi.getType() == TYPE_REST_ROOM) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toilet_icon_76px);
                } else if (poi.getType() == TYPE_TENT) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tent_icon_76px);
                } else if (poi.getType() == TYPE_WATER) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_place_icon_76px);
                }
                options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                    options.title(poi.getEnglish());
                } else {
                    options.title(poi.getName());
                }
            } else {
                // A model of any other type ends the loop, so entries after it get no marker.
                break;
            }

            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    Marker marker = googleMap.addMarker(options);
                    markerObjectMap.put(marker, model);
                    // Trailhead and POI markers follow the zoom flag from the start.
                    if (!(model instanceof Mountain)) marker.setVisible(mZoomFlg == 1);
                }
            });
        }
    }

    /**
     * Takes each marker off the map and then empties the map of markers to models; returns at once
     * if the map field was never made.
     */
    private void removeMarker() {
        if (markerObjectMap == null) {
            return;
        }
        Iterator<Map.Entry<Marker, Object>> iterator = markerObjectMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Marker, Object> entry = iterator.next();
            Marker marker = entry.getKey();
            marker.remove();
        }
        markerObjectMap.clear();
    }


    /**
     * Each map-type handler clears everything on the map, sets the new type, updates the notice
     * and then rebuilds markers through updateData.
     */
    private void onNormalClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapNormal");
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Set Gsi Sign Visibility
                setGsiSignVisibility(googleMap.getMapType());
                updateData(AreaInformationActivity.this);
            }
        });
    }

    private void onSatelliteClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapSatellite");

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // Set Gsi Sign Visibility
                setGsiSignVisibility(googleMap.getMapType());
                updateData(AreaInformationActivity.this);
            }
        });
    }

    private void onTerrainClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapTerrain");

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                // Set Gsi Sign Visibility
                setGsiSignVisibility(googleMap.getMapType());
                updateData(AreaInformationActivity.this);
            }
        });
    }

    private void onGsiClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapGsi");

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                // The tile layer goes on at zIndex MAP_LAYER_TILE and the base type becomes
                // MAP_TYPE_NONE, so only the tiles show beneath the markers.
                googleMap.addTileOverlay(mTileOption.tileProvider(mTileProvider).zIndex(MAP_LAYER_TILE));
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                // Set Gsi Sign Visibility
                setGsiSignVisibility(googleMap.getMapType());
                updateData(AreaInformationActivity.this);
            }
        });
    }

    private void setGsiSignVisibility(int type) {
        TextView textView = (TextView) findViewById(R.id.text_gsi_sign);
        if (type == GoogleMap.MAP_TYPE_NONE) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Builds a 256 by 256 pixel URL tile source whose address for each x, y and zoom comes from
     * MapTileManager.getTilePath.
     */
    private TileProvider setTileProvider() {
        return new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                String mapTilePath = new MapTileManager().getTilePath(x, y, z);
                URL url = null;
                try {
                    url = new URL(mapTilePath);
                } catch (MalformedURLException e) {
                    // A path that is not a valid URL becomes an AssertionError instead of
                    // returning null.
                    throw new AssertionError(e);
                }
                return url;
            }
        };
    }
}
