/*
 * Robolectric tests cover the main map: summit markers, walked meshes drawn as polygons, the
 * overview panel, map layers, zoom buttons and the menus that hide markers and meshes. setUp
 * stores one gps log at Mt. Fuji's summit and a traverse of the mesh that contains that point. It
 * then builds MainActivity from the first-start intent and takes its map, so every test begins
 * with one marker and one polygon.
 */
package com.zenvazo.mountain_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenvazo.mountain_collector.activity.MainActivity;
import com.zenvazo.mountain_collector.activity.MountainActivity;
import com.zenvazo.mountain_collector.customview.MountainOverview;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.util.GeoUtil;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 2-4: the main map's markers, meshes, overview, layers and zoom. */
@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    private MountainCollectorDatabase db;
    private MainActivity main;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        Intent intent = TestApp.firstStart();
        db = TestApp.database();
        db.insertLog(1, 1700000000000L, 35.360556, 138.727778, Log.Type.gps.ordinal());
        // The mesh is looked up from the secondary mesh code of the same coordinates as the log,
        // and the first mesh in that list is marked as traversed.
        db.insertTraverse(db.getMeshList(GeoUtil.convertLatLngToSecondaryMeshCode(new LatLng(35.360556, 138.727778))).get(0).getId(), 1700000000000L);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestApp.idle();
        map = TestApp.map(main);
    }

    @Test
    public void summitsAreMarkersAndWalkedMeshesPolygonsAndAMarkerTapLeadsToTheMountain() throws Exception {
        // With one summit logged, the action bar subtitle reads "(1/8)".
        assertEquals("(1/8)", String.valueOf(main.getSupportActionBar().getSubtitle()));
        assertEquals(1, map.getMarkers().size());
        Marker fuji = map.getMarkers().get(0);
        assertEquals("Mt. Fuji", fuji.getTitle());
        assertEquals(1, map.getPolygons().size());
        // The walked mesh is filled with the mesh colour from resources.
        assertEquals(ContextCompat.getColor(main, R.color.colorMesh), map.getPolygons().get(0).getFillColor());

        map.clickMarker(fuji);
        TestApp.idle();
        assertEquals("Mt. Fuji", ((TextView) main.findViewById(R.id.overview).findViewById(R.id.text_name)).getText().toString());
        assertEquals("3776", ((TextView) main.findViewById(R.id.overview).findViewById(R.id.text_altitude)).getText().toString());
        // The transition button opens MountainActivity for the shown mountain, with id 1 under the
        // extra "mountain".
        main.findViewById(R.id.fab_transition).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MountainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((Mountain) next.getExtras().get("mountain")).getId());
        // Clicking the map away from the marker closes the overview.
        map.clickMap(new LatLng(35, 138));
        assertFalse(((MountainOverview) main.findViewById(R.id.overview)).isOverviewShowing());
    }

    @Test
    public void layersChangeTheMapTypeAndOnlyGsiAddsTilesAndItsSign() throws Exception {
        TextView sign = main.findViewById(R.id.text_gsi_sign);
        shadowOf(main).clickMenuItem(R.id.map_gsi);
        TestApp.idle();
        // The GSI layer clears the base map to MAP_TYPE_NONE, adds one tile overlay and shows its
        // sign.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        assertEquals(1, map.getTileOverlays().size());
        assertEquals(View.VISIBLE, sign.getVisibility());
        // getTileUrl takes x, y and zoom, but the path is built as zoom/x/y: x 7, y 3, zoom 3
        // gives "/3/7/3.png".
        assertTrue(((com.google.android.gms.maps.model.UrlTileProvider) map.getTileOverlays().get(0).getTileProvider())
                .getTileUrl(7, 3, 3).toString().endsWith("/3/7/3.png"));

        // Switching to terrain removes the overlay and hides the sign, while the marker stays.
        shadowOf(main).clickMenuItem(R.id.map_terrain);
        TestApp.idle();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertEquals(0, map.getTileOverlays().size());
        assertFalse(sign.getVisibility() == View.VISIBLE);
        assertEquals(1, map.getMarkers().size());

        float zoom = map.getCameraPosition().zoom;
        main.findViewById(R.id.zoom_in).performClick();
        // Each zoom button changes the camera zoom by exactly one level.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.001);
        main.findViewById(R.id.zoom_out).performClick();
        assertEquals(zoom, map.getCameraPosition().zoom, 0.001);
    }

    @Test
    public void markerAndMeshMenusHideAndShowThem() throws Exception {
        // The menu items are made checkable and checked, and passed straight to
        // onOptionsItemSelected. The first selection hides the markers and the meshes.
        RoboMenuItem marker = new RoboMenuItem(R.id.menu_marker);
        marker.setCheckable(true);
        marker.setChecked(true);
        main.onOptionsItemSelected(marker);
        TestApp.frame(main);
        assertEquals(0, map.getMarkers().size());
        RoboMenuItem mesh = new RoboMenuItem(R.id.menu_traverse);
        mesh.setCheckable(true);
        mesh.setChecked(true);
        main.onOptionsItemSelected(mesh);
        TestApp.frame(main);
        assertEquals(0, map.getPolygons().size());

        // Selecting the same items a second time brings back the one marker and the one polygon.
        main.onOptionsItemSelected(marker);
        main.onOptionsItemSelected(mesh);
        TestApp.frame(main);
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getPolygons().size());
    }
}
