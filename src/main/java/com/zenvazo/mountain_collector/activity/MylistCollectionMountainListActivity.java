/*
 * Shows the mountains of one saved collection, or of a search, as a list over a Google map with
 * one marker per mountain. checkView reads the intent extras and picks the mode: a query extra
 * gives search mode, a mountain id gives single-result mode, and otherwise collection mode is
 * used. It also sets the collection id, query and mountain id fields, which initView then relies
 * on when it builds the toolbar, the list, drag and swipe handling and the map. Each onResume
 * calls updateData, which reads rows on a background thread and then, on the UI thread, sets the
 * title and subtitle, hands the list to the adapter and rebuilds the markers. In collection mode,
 * dragging a row reorders it and swiping left removes it, and both write to the database; in the
 * search modes, a marker tap asks whether to add that mountain to the collection.
 */
package com.zenvazo.mountain_collector.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.zenvazo.mountain_collector.RecyclerList.DividerItemDecoration;
import com.zenvazo.mountain_collector.RecyclerList.RecyclerItemClickListener;
import com.zenvazo.mountain_collector.adapter.MyCollectionMountainListAdapter;
import com.zenvazo.mountain_collector.customview.MountainOverview;
import com.zenvazo.mountain_collector.customview.ZoomButton;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.model.MylistCollection;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;
import com.zenvazo.mountain_collector.util.Search;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as its own listener for the floating button, the map's click and marker callbacks, and
 * list item clicks, which is why initMap can register this instance with the map by casting the
 * context.
 */
public class MylistCollectionMountainListActivity extends AppCompatActivity
        implements View.OnClickListener, OnMapReadyCallback, AdapterView.OnItemClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

    /**
     * Intent extra key for the collection id, stored as an int and read by getIntentCollectionId;
     * all three start overloads set it.
     */
    public static final String EXTRA_MY_COLLECTION = "mycollection";
    /**
     * Key for a single mountain id; when it is present and no query is given, checkView chooses
     * single-result mode.
     */
    public static final String EXTRA_MOUNTAIN = "mountain";
    /**
     * Key for the search text; checkView tests it first, so it wins over a mountain id when both
     * are set.
     */
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_BRIDGE_MYCOLLECTION_ID = "mycollection_id";
    /**
     * Z-index given to the tile overlay that onGsiClick adds.
     */
    private static final int MAP_LAYER_TILE = 1;
    //Japan bound.
    private static final LatLng JAPAN_SOUTH_WEST = new LatLng(30.183156, 128.803306);
    private static final LatLng JAPAN_NORTH_EAST = new LatLng(46.134197, 146.249594);
    /**
     * Rows currently shown and marked; updateData and deleteMountain replace it from background
     * threads, while moveMountain and onSwiped change it in place on the UI thread.
     */
    private List<Mountain> mountainList;
    /**
     * Lets onMarkerClick find the mountain behind a tapped marker; removeMarker empties it before
     * new markers are added, and each new marker is put in as the map adds it.
     */
    private Map<Marker, Mountain> markerMountainMap;
    /**
     * updateData reassigns this from the RecyclerView's attached adapter and creates and attaches
     * a new one when none is attached yet, so the instance built in initView is replaced on the
     * first load.
     */
    private MyCollectionMountainListAdapter adapter;
    private SearchView searchView;
    /**
     * Built once in initMap and reused each time the tile layer is chosen.
     */
    private TileProvider mTileProvider;
    private TileOverlayOptions mTileOption;
    private Context context;
    private final int VIEW_MODE_COLLECTION = 0;
    private final int VIEW_MODE_SEARCH = 1;
    private final int VIEW_MODE_SEARCHRESULTS = 2;
    /**
     * Set to collection mode in onCreate, then overwritten by checkView; it decides whether drag
     * handling is attached, where the title comes from, and whether taps offer adding a mountain.
     */
    private int mViewMode;
    private final int MENU_ITEM_ID_DELETE = 0;
    private int dragStartPosition;
    private int stockPosition;

    /**
     * Returned by the extra getters when an extra is missing or has the wrong type, and stored in
     * mountain_id for modes that have no single mountain.
     */
    private final int CODE_ERROR = -1;
    /**
     * Read from the extras in every mode, so adds in the search modes go to the collection that
     * started the search; it is -1 when the extra is missing.
     */
    private int collection_id;
    /**
     * Set only in search mode; updateData reads the search text again through getSearchString
     * rather than from this field.
     */
    private String query;
    /**
     * The one mountain listed in single-result mode; CODE_ERROR in the other modes.
     */
    private int mountain_id;

    /**
     * Opens collection mode: only the collection id is put, so checkView finds neither a query nor
     * a mountain id.
     */
    public static void start(Activity activity, MylistCollection mylistCollection) {
        final Intent intent = new Intent(activity, MylistCollectionMountainListActivity.class);
        intent.putExtra(EXTRA_MY_COLLECTION, mylistCollection.getId());
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * Opens search mode for a collection; the search view calls it, so each submitted query starts
     * a new instance of this screen.
     */
    public static void start(Activity activity, String query, int mycollection_id) {
        final Intent intent = new Intent(activity, MylistCollectionMountainListActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_MY_COLLECTION,mycollection_id);
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * Opens single-result mode for one mountain, keeping the collection id so that an add made
     * from that screen goes into that collection.
     */
    public static void start(Activity activity, Mountain mountain, int mycollection_id) {
        final Intent intent = new Intent(activity, MylistCollectionMountainListActivity.class);
        intent.putExtra(EXTRA_MOUNTAIN, mountain.getId());
        intent.putExtra(EXTRA_MY_COLLECTION,mycollection_id);
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylist_mountain_list);
        context = this;

        //View mode.
        mViewMode = VIEW_MODE_COLLECTION;

        // Must run before initView, which reads mViewMode to decide on drag handling and reads
        // collection_id for the first camera load.
        checkView();

        // Created before any marker can be added; removeMarker also returns early while this is
        // still null.
        markerMountainMap = new HashMap<Marker, Mountain>();

        //Init view.
        initView();
    }

    /**
     * Reloads rows, markers and the overview each time the screen returns. clearView also calls it
     * after a drag or swipe, so the list is read back from the database once the gesture ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");

        updateData(this);

        //set data.
        ((MountainOverview) findViewById(R.id.overview)).updateData();
    }

    /**
     * Applies the same map settings as the callback in initMap.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        map.setMyLocationEnabled(false);
        map.setIndoorEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Shows the tapped mountain in the overview, opens its info window and pans the camera to it,
     * then in the search modes offers to add it. Returning true tells the map the tap is consumed,
     * so the map's default centring and info window do not run; that is why both are done here.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        final Mountain mountain = markerMountainMap.get(marker);
        MountainOverview overview = (MountainOverview) findViewById(R.id.overview);
        overview.setMountain(mountain);

        marker.showInfoWindow();

        //move camera.
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mountain.getLatitude(), mountain.getLongitude())));
            }
        });


        onViewChange(mountain);

        return true;
    }

    /**
     * A tap on empty map hides the overview panel and sets the map padding back to zero on every
     * side.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        //hide overview.
        ((MountainOverview) findViewById(R.id.overview)).hideWithAnimation();

        //reset map padding.
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.setPadding(0, 0, 0, 0);
            }
        });
    }

    /**
     * Only the floating button is handled; clicks on other views are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            onFabClick(view);
        }
    }

    /**
     * Gets the mountain through the parent's adapter, cast to the collection list adapter, and
     * offers to add it in the search modes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Mountain mountain = (Mountain)((MyCollectionMountainListAdapter) ((ListView)parent).getAdapter()).getItem(position);
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClickItem " + mountain.getName1());

        onViewChange(mountain);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map-type items and the search item are inflated into the same menu, so both appear
        // in the one toolbar.
        getMenuInflater().inflate(R.menu.map, menu);

        getMenuInflater().inflate(R.menu.mylist_search, menu);

        //init search field.
        final MenuItem menuItem = menu.findItem(R.id.mylist_action_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_mylist_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FlurryLogger.logEvent(getClass().getSimpleName() + " onQuerySubmit " + query);

                // Stores the submitted text as a recent suggestion under that authority, then
                // opens a search screen for the same collection; returning false leaves the
                // SearchView's own submit handling in place.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                        ".provider.MCSearchSuggestionsProvider", 1);
                suggestions.saveRecentQuery(query, null);
                start(MylistCollectionMountainListActivity.this , query, collection_id);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When focus is lost, the field collapses and its text is cleared, so the next
                // open starts empty.
                if (!hasFocus) {
                    menuItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; each map-type item also marks itself checked; every
        // item then still goes to super.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void initView() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        //Mountain list.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_mountain);
        // Holders of view type 0 are not kept in the pool, so each row that scrolls in is bound to
        // a new holder and not to a reused one.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        adapter = new MyCollectionMountainListAdapter(context, mountainList);
        //draggable.
        if (mViewMode == VIEW_MODE_COLLECTION) {
            ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    // moveMountain calls the database synchronously here on the UI thread, once
                    // for each row the dragged item passes.
                    moveMountain(fromPosition, toPosition);

                    stockPosition = fromPosition;
                    // Updates the on-screen order at once; moveMountain has already swapped the
                    // list and written the step.
                    adapter.notifyItemMoved(fromPosition, toPosition);
                    // Returning true accepts the step, so the helper goes on dragging from the new
                    // position.
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    int position = viewHolder.getAdapterPosition();
                    // The id is read and the row taken out of the shown list before the adapter is
                    // told of the removal; the row itself is deleted on a background thread and the
                    // list reloaded afterwards.
                    deleteMountain(mountainList.get(position).getId());
                    mountainList.remove(position);
                    adapter.notifyItemRemoved(position);
                }

                // Runs when a drag or swipe starts and again when it ends; each time it copies the
                // source position of the latest move step into dragStartPosition.
                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);

                    dragStartPosition = stockPosition;
                }

                // Runs after the touched row is released; calling onResume reloads rows and
                // markers from the database, so the list shows the stored order or deletion.
                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    onResume();
                }
            };
            new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        }
        // The list starts hidden behind the map; the floating button toggles it.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Reads from the adapter that the field holds at tap time, which
                        // updateData set from the RecyclerView; in every mode, a row tap opens
                        // MountainActivity for that mountain.
                        final Mountain mountain = (Mountain) adapter.getItem(position);
                        FlurryLogger.logEvent(getClass().getSimpleName() + " onClickItem " + mountain.getName1());

                        MountainActivity.start((Activity)context, mountain);
                    }
                }));
        //Init map view.
        initMap(this);

        // The list is loaded off the UI thread only to place the initial camera; markers and rows
        // come from updateData() in onResume(), so it is kept apart from their list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase db = ((MountainCollector) getApplication()).getMountainCollectorDatabase();
                // A local list that hides the field, so this load does not touch the rows that
                // updateData fills.
                final List<Mountain> mountainList = db.getMountainList_mycollection(collection_id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //no mountains: show whole Japan, otherwise fit all mountains.
                        if (mountainList.size() <= 0) {
                            setCamera();
                        } else {
                            setCamera(mountainList);
                        }
                        // The hint toast is shown in collection and single-result modes but not in
                        // search mode.
                        if(mViewMode != VIEW_MODE_SEARCH) {
                            Toast.makeText(context, getString(R.string.text_toast_add_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Checks the query extra first, then the mountain id. For example, extras {query "x", mountain
     * 5} give search mode with mountain_id -1, while {mountain 5} alone gives single-result mode
     * with mountain_id 5. The collection id is read in all three branches.
     */
    private void checkView(){
        if(getQuery() != null){
            collection_id = getIntentCollectionId();
            query = getQuery();
            mountain_id = CODE_ERROR;
            mViewMode = VIEW_MODE_SEARCH;
        } else if(getMountainId() != CODE_ERROR) {
            collection_id = getIntentCollectionId();
            query = null;
            mountain_id = getMountainId();
            mViewMode = VIEW_MODE_SEARCHRESULTS;
        } else {
            collection_id = getIntentCollectionId();
            query = null;
            mountain_id = CODE_ERROR;
            mViewMode = VIEW_MODE_COLLECTION;
        }
    }

    private int getCollectionId(){
        return collection_id;
    }

    /**
     * A missing extras bundle or key makes the unboxing throw, and an extra of another type fails
     * the cast; both are caught and turned into CODE_ERROR.
     */
    private int getIntentCollectionId() {
        try {
            return (int) getIntent().getExtras().get(EXTRA_MY_COLLECTION);
        } catch(Exception e){
            return CODE_ERROR;
        }
    }

    /**
     * Returns null when there are no extras, no key, or a value that is not a String, because the
     * cast failure is caught.
     */
    private String getQuery(){
        try {
            return (String) getIntent().getExtras().get(EXTRA_QUERY);
        } catch(Exception e){
            return null;
        }
    }

    /**
     * Follows the same rule as getIntentCollectionId: an absent or mistyped extra gives
     * CODE_ERROR.
     */
    private int getMountainId() {
        try {
            return (int) getIntent().getExtras().get(EXTRA_MOUNTAIN);
        } catch(Exception e){
            return CODE_ERROR;
        }
    }

    /**
     * The cast in the callback needs context to be this activity, and initView passes this. Once
     * the map is ready, it is handed to the zoom button and the tile-source sign is shown or
     * hidden for its current type.
     */
    private void initMap(final Context context) {
        //Set mapview.
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.setMyLocationEnabled(false);
                map.setIndoorEnabled(false);
                map.getUiSettings().setMapToolbarEnabled(false);
                map.setOnMarkerClickListener((MylistCollectionMountainListActivity) context);
                map.setOnMapClickListener((MylistCollectionMountainListActivity) context);

                ((ZoomButton) findViewById(R.id.zoom_button)).setGoogleMap(map);
                setGsiSignVisibility(map.getMapType());
            }
        });

        // Built now so that onGsiClick can attach the same provider each time the tile layer is
        // chosen.
        mTileOption = new TileOverlayOptions();
        mTileProvider = setTileProvider();
    }

    /**
     * Reads on a new thread and applies the result on the UI thread. The subtitle is
     * "(summited/total)": in collection mode both counts come from the collection record, while in
     * the other modes they are counted over the loaded list. For example, three mountains, one
     * with a reach count above zero, give "(1/3)".
     */
    private void updateData(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase db = ((MountainCollector) getApplication()).getMountainCollectorDatabase();

                final String title;
                final String subTitle;
                final Search search = new Search();
                if(mViewMode == VIEW_MODE_COLLECTION) {
                    final MylistCollection mylistCollection = db.getMylistCollectionList(getCollectionId());
                    mountainList = db.getMountainList_mycollection(getCollectionId());
                    title = mylistCollection.getName();
                    subTitle = "(" + mylistCollection.getReachSummitCount() + "/" + mylistCollection.getMountainCount() + ")";
                } else {
                    if (mViewMode == VIEW_MODE_SEARCHRESULTS) {
                        // No query extra is set; the mountain whose id was given is listed under
                        // its own name.
                        Mountain mountain = db.getMountain(mountain_id);
                        title = getMountainName(mountain);
                        // Wrapped in an ArrayList because Arrays.asList is fixed-size, and the
                        // list may later be changed in place.
                        mountainList = new ArrayList<Mountain>(Arrays.asList(mountain));
                    } else {
                        // The raw query becomes the title, and the Search helper turns it into the
                        // word array passed to getMountainList.
                        title = getSearchString();
                        String searchText = search.convertSearchString(title);
                        String[] wordList = search.overlapWordString(searchText);
                        mountainList = db.getMountainList(wordList);
                    }
                    int count = 0;
                    // Counts mountains reached at least once; a reach count of zero or less is not
                    // counted.
                    for(Mountain m : mountainList){
                        if(m.getReachSummitCount() > 0) {
                            count++;
                        }
                    }
                    subTitle = "(" + count + "/" + mountainList.size() + ")";
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                        actionBar.setTitle(title);
                        actionBar.setSubtitle(subTitle);

                        //update mountain list data.
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_mountain);
                        // A null adapter means this is the first load, so one is made from the
                        // fresh list and attached to the view.
                        adapter = (MyCollectionMountainListAdapter)recyclerView.getAdapter();
                        if(adapter == null) {
                            adapter = new MyCollectionMountainListAdapter(activity, mountainList);
                            recyclerView.setAdapter(adapter);
                        }
                        // Runs on every load, including right after the adapter was just built
                        // from the same list.
                        adapter.updateMountainList(mountainList);

                        //update marker.
                        setMarker(mountainList);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the query extra directly, which is the same value checkView stored in query in search
     * mode.
     */
    private String getSearchString(){
        return getIntent().getStringExtra(EXTRA_QUERY);
    }


    /**
     * The list must hold at least one mountain, because LatLngBounds.Builder.build throws when no
     * point was included; initView checks the size first. The move is run through
     * CommonUtil.onGlobalLayout on the root view, since a bounds camera update needs the map view
     * to have a size. The 100 is padding in pixels around the bounds.
     */
    private void setCamera(final List<Mountain> mountainList){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                for (Mountain mountain: mountainList) {
                    boundsBuilder.include(new LatLng(mountain.getLatitude(), mountain.getLongitude()));
                }
                final LatLngBounds bounds = boundsBuilder.build();

                //Set mapview.
                MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    }
                });
            }
        };

        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    /**
     * Fits the fixed box made of the two corner constants, with the same 100 px padding and the
     * same layout wait as the list version.
     */
    private void setCamera(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final LatLngBounds bounds = new LatLngBounds(JAPAN_SOUTH_WEST, JAPAN_NORTH_EAST);

                //Set mapview.
                MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    }
                });
            }
        };

        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    /**
     * Old markers are removed at once, before the new ones are scheduled. The two icon bitmaps are
     * decoded once for the whole list, and each marker is added when the map is ready and recorded
     * in markerMountainMap. Mountains reached at least once get the summit icon. The title is the
     * English name unless the default language is Japanese, the same rule as getMountainName.
     */
    private void setMarker(final List<Mountain> mountainList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //bitmap.
                //summit.
                Bitmap summit = BitmapFactory.decodeResource(getResources(), R.drawable.marker_summit);
                //not summit.
                Bitmap notSummit = BitmapFactory.decodeResource(getResources(), R.drawable.marker_not_summit);
                //init descriptor.
                final BitmapDescriptor summitDescriptor = BitmapDescriptorFactory.fromBitmap(summit);
                final BitmapDescriptor notSummitDescriptor = BitmapDescriptorFactory.fromBitmap(notSummit);
                for (final Mountain mountain: mountainList) {
                    final MarkerOptions markerOptions = new MarkerOptions();

                    //set marker position.
                    markerOptions.position(new LatLng(mountain.getLatitude(), mountain.getLongitude()));
                    if(mountain.getReachSummitCount() > 0){
                        markerOptions.icon(summitDescriptor);
                    } else {
                        markerOptions.icon(notSummitDescriptor);
                    }
                    if(Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()){
                        markerOptions.title(mountain.getEnglish());
                    } else {
                        markerOptions.title(mountain.getName1());
                    }

                    MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            markerMountainMap.put(map.addMarker(markerOptions), mountain);
                        }
                    });
                }
            }
        };
        removeMarker();

        CommonUtil.onGlobalLayout(findViewById(R.id.root), runnable);
    }

    /**
     * Takes each recorded marker off the map and then empties the lookup table, so no tap can
     * resolve to a mountain that is no longer shown.
     */
    private void removeMarker(){
        if(markerMountainMap == null) {
            return;
        }

        for (Map.Entry<Marker, Mountain> entry : markerMountainMap.entrySet()) {
            entry.getKey().remove();
        }
        markerMountainMap.clear();
    }

    private void onFabClick(View view) {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Fab");

        // Without circular reveal support, the toggle only makes the list visible and shows the
        // map icon.
        displayToggle(view);
    }

    private void displayToggle(View view) {
        if (CommonUtil.isRunningLollipopAndHigher()) {
            displayToggleWithReveal(view);
        } else {
            findViewById(R.id.list_mountain).setVisibility(View.VISIBLE);
            ((FloatingActionButton) findViewById(R.id.fab)).setImageResource(R.drawable.icon_toggle_map);
        }
    }

    /**
     * The reveal is centred on the floating button, moved up by the status bar and toolbar
     * heights. For example, a button spanning x 900 to 1060 and y 1700 to 1860, with a 63 px
     * status bar and a 147 px toolbar, gives cx 980 and cy 1570. The radius is twice the longer
     * side, which is more than the diagonal, so the circle covers the whole list from any centre:
     * a 1080 by 1600 list gives 3200.
     */
    private void displayToggleWithReveal(View view) {
        final View target = findViewById(R.id.list_mountain);

        final int cx = (view.getLeft() + view.getRight()) / 2;
        final int cy = ((view.getTop() + view.getBottom()) / 2) - CommonUtil.getStatusBarHeight(this) - findViewById(R.id.toolbar).getHeight();
        final float finalRadius = Math.max(target.getWidth(), target.getHeight()) * 2.0f;

        final int visibility = target.getVisibility();
        switch (visibility) {
            case View.VISIBLE:
                // Shrinks the list to nothing and hides it only when the animation ends; the
                // button icon changes right away.
                Animator anim = ViewAnimationUtils.createCircularReveal(target, cx, cy, finalRadius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setVisibility(View.INVISIBLE);
                    }
                });

                anim.setDuration(500);
                anim.start();

                ((FloatingActionButton) findViewById(R.id.fab)).setImageResource(R.drawable.icon_toggle_list);
                break;
            case View.INVISIBLE:
                // The list must be visible before the growing reveal starts, or nothing would be
                // drawn; a view that is GONE matches neither case and is left as it is.
                target.setVisibility(View.VISIBLE);
                ViewAnimationUtils.createCircularReveal(target, cx, cy, 0, finalRadius).setDuration(500).start();

                ((FloatingActionButton) findViewById(R.id.fab)).setImageResource(R.drawable.icon_toggle_map);
                break;
        }
    }

    private void onNormalClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapNormal");

        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // clear removes every marker and any tile overlay, which is why the data is
                // reloaded afterwards to put the markers back.
                map.clear();

                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                setGsiSignVisibility(map.getMapType());

                updateData(MylistCollectionMountainListActivity.this);
            }
        });
    }

    private void onSatelliteClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapSatellite");

        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.clear();

                // Hybrid mode shows satellite imagery with labels on top.
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                setGsiSignVisibility(map.getMapType());

                updateData(MylistCollectionMountainListActivity.this);
            }
        });
    }

    private void onTerrainClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapTerrain");

        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.clear();

                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                setGsiSignVisibility(map.getMapType());

                updateData(MylistCollectionMountainListActivity.this);
            }
        });
    }

    private void onGsiClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick MapGsi");

        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.clear();

                // Adds the tile overlay above the base map and sets the map type to none, so only
                // the tiles are drawn under the markers.
                map.addTileOverlay(mTileOption.tileProvider(mTileProvider).zIndex(MAP_LAYER_TILE));
                map.setMapType(GoogleMap.MAP_TYPE_NONE);

                setGsiSignVisibility(map.getMapType());

                updateData(MylistCollectionMountainListActivity.this);
            }
        });
    }

    /**
     * Type 0 is GoogleMap.MAP_TYPE_NONE, which only the tile layer uses, so the tile-source sign
     * shows only with that layer.
     */
    private void setGsiSignVisibility(int mapType) {
        TextView gsiSign = (TextView) findViewById(R.id.text_gsi_sign);
        if (mapType == 0) {
            gsiSign.setVisibility(View.VISIBLE);
        } else {
            gsiSign.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds URLs for 256 px square tiles from MapTileManager's path for each x, y and zoom; a
     * malformed path is rethrown as an AssertionError.
     */
    private TileProvider setTileProvider() {
        return new UrlTileProvider(256, 256) {

            @Override
            public URL getTileUrl(int x, int y, int z) {

                String url = new MapTileManager().getTilePath(x, y, z);
                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    /**
     * Checks for the mountain and inserts it on a background thread, then shows a toast on the UI
     * thread with the mountain's name followed by an "already added" or an "added" message. The
     * shown list is not reloaded.
     */
    private void addMountainList(final Activity activity ,final Mountain mountain){
        new Thread(new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase db = ((MountainCollector) getApplication()).getMountainCollectorDatabase();
                if (db.checkMylistMountain(collection_id, mountain.getId())) {
                    //already add mountain.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                                Toast.makeText(context, mountain.getEnglish() + getString(R.string.text_toast_add_error_mountain), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, mountain.getName1() + getString(R.string.text_toast_add_error_mountain), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    db.insertMylistCollectionMountain(collection_id, mountain.getId());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                                Toast.makeText(context, mountain.getEnglish() + getString(R.string.text_toast_add_mountain), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, mountain.getName1() + getString(R.string.text_toast_add_mountain), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * In collection mode a tap does nothing here; in both search modes it opens a confirm dialog,
     * and OK adds the mountain to collection_id.
     */
    private void onViewChange(final Mountain mountain){
        switch (mViewMode){
            case VIEW_MODE_COLLECTION:
                break;
            case VIEW_MODE_SEARCH:
            case VIEW_MODE_SEARCHRESULTS:
                final Activity activity = this;
                new AlertDialog.Builder(this)
                        .setTitle(getMountainName(mountain))
                        .setMessage(R.string.text_dialog_message_add_mountain)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addMountainList(activity, mountain);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                break;
        }
    }

    /**
     * Gives the English name unless the default locale's language is Japanese, in which case name1
     * is used.
     */
    private String getMountainName(Mountain mountain){
        if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
            return mountain.getEnglish();
        } else {
            return mountain.getName1();
        }
    }

    /**
     * Deletes the link on a background thread and stores the list the database returns, then calls
     * updateData, which reads the rows, title and counts again.
     */
    private void deleteMountain(final int mountain_id){
        final Activity activity = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MountainCollectorDatabase db = ((MountainCollector) getApplication()).getMountainCollectorDatabase();
                mountainList = db.deleteMylistMountain(mountain_id, collection_id);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateData(activity);
                    }
                });
            }
        }).start();
    }

    /**
     * For example, dragging A down in [A, B, C] first calls (0, 1): the ids are A and B, the list
     * becomes [B, A, C], and (A, 0, B, 1) is written. The next call is (1, 2): the ids are A and
     * C, and the list becomes [B, C, A].
     */
    private void moveMountain(final int position, final int toPosition){
        // Both ids are taken from the shown list, which takes the same swap at once, so the next
        // step of a drag reads the order it left. Each step is written before the next comes, so
        // the reload after the drag reads the final order.
        final int mountain_id = mountainList.get(position).getId();
        final int toMountain_id = mountainList.get(toPosition).getId();
        Collections.swap(mountainList, position, toPosition);
        MountainCollectorDatabase db = ((MountainCollector) getApplication()).getMountainCollectorDatabase();
        // Passes the moved mountain with its old position, followed by the mountain it traded
        // places with and that one's old position.
        db.moveMylistMountain(collection_id, mountain_id, position, toMountain_id, toPosition);
    }
}
